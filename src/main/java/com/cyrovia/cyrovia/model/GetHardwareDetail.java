/*
 * Carries a list of SetTopBoxDetail entries in the field inventory, with a plain getter and
 * setter.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class GetHardwareDetail {

    List<SetTopBoxDetail> inventory;

    public List<SetTopBoxDetail> getInventory() {
        return inventory;
    }

    public void setInventory(List<SetTopBoxDetail> inventory) {
        this.inventory = inventory;
    }
}
