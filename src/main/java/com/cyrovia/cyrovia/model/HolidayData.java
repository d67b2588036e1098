/*
 * Holds a status code, a message and a list of CustomerStatusResponse items in package-private
 * fields, with getters but no setters.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class HolidayData {

    int status_code;
    String message;
    List<CustomerStatusResponse> data;

    public int getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }

    public List<CustomerStatusResponse> getData() {
        return data;
    }
}
