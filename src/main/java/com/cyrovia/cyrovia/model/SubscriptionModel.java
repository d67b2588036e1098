/*
 * Read-only view of one subscription: the constructor sets all six values and only getters follow,
 * so an instance does not change after construction. Every value is boxed, so any of them can be
 * null.
 */
package com.cyrovia.cyrovia.model;

public class SubscriptionModel {

    private Integer id;
    private String startDate;
    private String endDate;
    private Integer active_yn;
    private String product_name;
    private Float quantity;

    public SubscriptionModel(Integer id, String start_date, String end_date, Integer active_yn, String product_name, Float quantity) {
        this.id = id;
        this.startDate = start_date;
        this.endDate = end_date;
        this.active_yn = active_yn;
        this.product_name = product_name;
        this.quantity = quantity;
    }


    public Integer getId() {
        return id;
    }


    public String getStart() {
        return startDate;
    }

    public String getEnd() {
        return endDate;
    }

    public Integer getActiveYn() {
        return active_yn;
    }

    /**
     * Returns product_name. getStart and getEnd likewise return startDate and endDate under
     * shorter names.
     */
    public String getTitle() {
        return product_name;
    }

    public Float getQty() {
        return quantity;
    }
}
