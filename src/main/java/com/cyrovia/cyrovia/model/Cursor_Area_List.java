/*
 * Holds an area, product and subscription as read-only Strings. The constructor takes area first,
 * which differs from the order in which the fields are declared.
 */
package com.cyrovia.cyrovia.model;

public class Cursor_Area_List {
    private String product,  subscription, area ;

    public Cursor_Area_List(String area, String product, String subscription) {
        this.area = area;
        this.product = product;
        this.subscription = subscription;
    }

    public String getArea() {
        return area;
    }

    public String getProduct() {
        return product;
    }

    public String getSubscription() {
        return subscription;
    }
}
