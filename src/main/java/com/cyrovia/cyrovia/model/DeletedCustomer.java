/*
 * Carries a list of CustomerAtServer records. The setter stores the given reference, and the
 * getter returns it.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class DeletedCustomer {
    private List<CustomerAtServer> customers;

    public List<CustomerAtServer> getCustomers() {
        return customers;
    }

    public void setCustomers(List<CustomerAtServer> customers) {
        this.customers = customers;
    }
}
