/*
 * Paged form of the customer list reply. The customers come wrapped in a Customers object that
 * holds one page of CustomerAtServer rows and paging numbers, alongside the inventory list, Meta
 * and a deleted int array.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;
import java.util.List;

public class CustomerGetResponsePagination implements Serializable {

    public int[] getDeleted() {
        return deleted;
    }

    private int deleted[];

    /**
     * The hardware_detail getter and setter map onto the inventory field.
     */
    public List<SetTopBoxDetail> getHardware_detail() {
        return inventory;
    }

    public void setHardware_detail(List<SetTopBoxDetail> hardware_detail) {
        this.inventory = hardware_detail;
    }

    private List<SetTopBoxDetail> inventory;

    private Customers customers;
    private Meta meta;



    public Customers getCustomers() {
        return customers;
    }

    public void setCustomers(Customers customers) {
        this.customers = customers;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }


    /**
     * Customers is an inner, non-static class, so each instance is tied to an enclosing
     * CustomerGetResponsePagination.
     */
    public class Customers {

        List<CustomerAtServer> data;
        int last_page;
        int current_page;

        public List<CustomerAtServer> getData() {
            return data;
        }

        public void setData(List<CustomerAtServer> data) {
            this.data = data;
        }

        /**
         * getTotal and setTotal read and write last_page, so a reply with last_page 4 gives
         * getTotal() == 4; current_page has no accessor.
         */
        public int getTotal() {
            return last_page;
        }

        public void setTotal(int total) {
            this.last_page = total;
        }


    }
}
