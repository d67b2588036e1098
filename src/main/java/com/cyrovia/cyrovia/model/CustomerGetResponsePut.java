/*
 * Holds a reply carrying a list of customers and a list of SetTopBoxDetail inventory entries, plus
 * a max_version number, each exposed by a plain getter and setter.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;
import java.util.List;

public class CustomerGetResponsePut implements Serializable {

    private List<CustomerAtServer> customers;
    private List<SetTopBoxDetail> inventory;

    public int getMax_version() {
        return max_version;
    }

    public void setMax_version(int max_version) {
        this.max_version = max_version;
    }

    /**
     * max_version is an int that stays 0 until it is set.
     */
    private int max_version;

    public List<SetTopBoxDetail> getInventory() {
        return inventory;
    }

    public void setInventory(List<SetTopBoxDetail> inventory) {
        this.inventory = inventory;
    }

    public void setCustomers(List<CustomerAtServer> customers) {
        this.customers = customers;
    }

    public List<CustomerAtServer> getCustomers() {
        return customers;
    }

}
