/*
 * Holds a list of ObjDate entries in a field named data.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class ListObj {

    private List<ObjDate> data;

    public List<ObjDate> getData() {
        return data;
    }

    public void setData(List<ObjDate> data) {
        this.data = data;
    }
}
