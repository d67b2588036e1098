/*
 * Carries one server reply holding a list of CustomerAtServer entries, a list of SetTopBoxDetail
 * inventory entries, a Meta object, a total count and an int array named deleted.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;
import java.util.List;

public class CustomerGetResponse implements Serializable {

    public int[] getDeleted() {
        return deleted;
    }

    private int deleted[];

    /**
     * The hardware_detail getter and setter read and write the inventory field; no field named
     * hardware_detail exists.
     */
    public List<SetTopBoxDetail> getHardware_detail() {
        return inventory;
    }

    public void setHardware_detail(List<SetTopBoxDetail> hardware_detail) {
        this.inventory = hardware_detail;
    }

    private List<SetTopBoxDetail> inventory;

    private List<CustomerAtServer> customers;
    private Meta meta;
    /**
     * total starts at 0 and keeps that value until setTotal is called; deleted has a getter but no
     * setter.
     */
    private int total = 0;

    public List<CustomerAtServer> getCustomers() {
        return customers;
    }

    public void setCustomers(List<CustomerAtServer> customers) {
        this.customers = customers;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
