package com.cyrovia.cyrovia.model;

import java.util.ArrayList;

/**
 * One row of the area-wise subscription list, built on the device: an area header (empty
 * areaName), a column-title row (qty -1) or a product row with its customers.
 */
public class AreaSubscription {

    private String areaName;
    private String name;
    private String product_name;
    private double qty;
    private ArrayList<AreaStatsResoponse.Items> items;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public ArrayList<AreaStatsResoponse.Items> getItems() {
        return items;
    }

    public void setItems(ArrayList<AreaStatsResoponse.Items> items) {
        this.items = items;
    }
}
