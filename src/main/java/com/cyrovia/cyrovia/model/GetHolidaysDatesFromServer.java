/*
 * Groups a list of EachHolidayPair entries with an ErrorObject and a Meta; each is stored as given
 * and reached through its own getter and setter, and none is checked here.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class GetHolidaysDatesFromServer {
    private List<EachHolidayPair> data;

    private ErrorObject errorObject;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    private Meta meta;


    public List<EachHolidayPair> getData() {
        return data;
    }

    public void setData(List<EachHolidayPair> data) {
        this.data = data;
    }

    public ErrorObject getErrorObject() {
        return errorObject;
    }

    public void setErrorObject(ErrorObject errorObject) {
        this.errorObject = errorObject;
    }

}
