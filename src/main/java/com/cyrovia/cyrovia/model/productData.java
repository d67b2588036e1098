/*
 * Describes a product by id and name, optionally with a bouquet flag, price, server id, GST value
 * and a checked state. Five constructors fill different subsets of these fields, and any field a
 * constructor does not take stays 0, 0.0 or false. Every field except gst has a setter, so gst can
 * only come from its constructor.
 */
package com.cyrovia.cyrovia.model;

public class productData {


    private int id, isBouquet, serverId;
    private String productName;
    private double price, gst;
    private boolean isChecked; // Indicates whether the product is selected/checked.

    /**
     * This and the next constructor share their first five parameters and differ only in the
     * sixth: a boolean picks this one and sets isChecked, leaving gst at 0.0.
     */
    public productData(int id, String productName, int isBouquet, double price, int serverId, boolean isChecked) {
        this.id = id;
        this.productName = productName;
        this.isBouquet = isBouquet;
        this.price = price;
        this.serverId = serverId;
        this.isChecked = isChecked;
    }


    /**
     * An int sixth argument widens to double but not to boolean, so productData(1, "x", 0, 10.0,
     * 5, 1) picks this one and sets gst to 1.0 with isChecked false.
     */
    public productData(int id, String productName, int isBouquet, double price, int serverId, double gst) {
        this.id = id;
        this.productName = productName;
        this.isBouquet = isBouquet;
        this.price = price;
        this.serverId = serverId;
        this.gst = gst;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Returns 0.0 for every object not built with the gst constructor.
     */
    public double getGst() {
        return gst;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    /**
     * Leaves serverId and gst at 0 and isChecked false.
     */
    public productData(int id, String productName, int isBouquet, double price) {
        this.id = id;
        this.productName = productName;
        this.isBouquet = isBouquet;
        this.price = price;

    }

    /**
     * Price is left at 0.0 as well as serverId and gst.
     */
    public productData(int id, String productName, int isBouquet) {
        this.id = id;
        this.productName = productName;
        this.isBouquet = isBouquet;
    }

    public int getIsBouquet() {
        return isBouquet;
    }

    public void setIsBouquet(int isBouquet) {
        this.isBouquet = isBouquet;
    }

    /**
     * isBouquet and price start at 0 here; use the setters to fill them.
     */
    public productData(int id, String productName) {
        this.id = id;
        this.productName = productName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
