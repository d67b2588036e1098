/*
 * Builds a subscription list item from one of five sources: a database cursor, a monthly
 * subscription product, a next-subscription product, or product data with or without a start date.
 * It also holds UI state such as expansion and already-subscribed. Each source supplies either the
 * local id (id) or the server id (server_id), and the other is looked up through
 * ProductLocalServer maps, so the id a constructor reads first must be set before that lookup.
 * server_id and serverId are separate fields, filled from different sources depending on the
 * constructor. Equality and hashing use only id, while isSame also compares quantity.
 */
package com.cyrovia.cyrovia.model;

import android.content.Context;
import android.database.Cursor;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.io.Serializable;

public class Subscriptions implements Serializable {

    private int id;
    private int server_id;
    private int serverId;
    private int isBouquet;
    private String productName;
    private Float quantity;
    private DateGeneral startDate;
    private boolean isExpanded = false;
    private double productPrice;
    private boolean isAlereadySubscribed = false;

    //default
    public Subscriptions() {
    }

    //from cursor
    public Subscriptions(Cursor cursor) {
        // id must be set first, because both getProductServerId and Utility.getProductName read
        // it.
        this.setId(cursor.getInt(cursor.getColumnIndex("product_id")));
        this.setServer_id(getProductServerId(MyApplication.getApp()));
        this.setProductName(Utility.getProductName(this.id));
        this.setQuantity(cursor.getFloat(cursor.getColumnIndex("qty")));
        DateGeneral dateGeneral = new DateGeneral();
        dateGeneral.setFromDbDate(cursor.getString(cursor.getColumnIndex("start_date")));
        this.setStartDate(dateGeneral);
        this.setExpanded(false);
        // Only this cursor constructor marks the item as already subscribed; every other
        // constructor leaves that flag false. Here server_id comes from the id mapping, while
        // serverId comes from the server_pid column.
        this.setAlereadySubscribed(true);
        this.setIsBouquet(cursor.getInt(cursor.getColumnIndex("is_bouquet")));
        this.setProductPrice(cursor.getDouble(cursor.getColumnIndex("channel_price")));
        this.setServerId(cursor.getInt(cursor.getColumnIndex("server_pid")));
    }

    public Subscriptions(GetMonthSubscriptionResponse.Datum.Product monthSubscriptionData) {
        this.setId(monthSubscriptionData.getId());
        this.setServer_id(getProductServerId(MyApplication.getApp()));
        this.setProductName(monthSubscriptionData.getTitle());
        this.setQuantity(monthSubscriptionData.getQty());
        this.setStartDate(new DateGeneral());
        this.setExpanded(false);
        this.setServerId(getProductServerId(MyApplication.getApp()));
    }

    public Subscriptions(GetSubscriptionResponse.Product nextSubscription) {
        this.setServer_id(nextSubscription.getProductId());
        // The order is reversed here: server_id is set from the response first, because
        // getProductLocalId maps it back to the local id.
        this.setId(getProductLocalId(MyApplication.getApp()));
        this.setProductName(nextSubscription.getName());
        this.setQuantity(nextSubscription.getQty());
        this.setStartDate(new DateGeneral());
        this.setExpanded(false);
        this.setServerId(nextSubscription.getProductId());
    }


    public Subscriptions(productData product) {
        this.setId(product.getId());
        this.setIsBouquet(product.getIsBouquet());
        this.setServer_id(getProductServerId(MyApplication.getApp()));
        this.setProductName(product.getProductName());
        // Quantity starts at -1f rather than null in both product-data constructors.
        this.setQuantity(-1f);
        this.setStartDate(new DateGeneral());
        this.setExpanded(false);
        this.setProductPrice(product.getPrice());
        this.setServerId(getProductServerId(MyApplication.getApp()));
    }

    public Subscriptions(productData product, String startDate) {
        this.setId(product.getId());
        this.setIsBouquet(product.getIsBouquet());
        this.setServer_id(getProductServerId(MyApplication.getApp()));
        this.setProductName(product.getProductName());
        this.setQuantity(-1f);
        DateGeneral dateGeneral = new DateGeneral();
         dateGeneral.setFromDbDate(startDate);
        this.setStartDate(dateGeneral);
        this.setProductPrice(product.getPrice());
        // Unlike the one-argument product constructor, serverId here comes from the product
        // itself, while server_id still comes from the id mapping.
        this.setServerId(product.getServerId());
        this.setExpanded(false);

    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public boolean isAlereadySubscribed() {
        return isAlereadySubscribed;
    }

    public void setAlereadySubscribed(boolean alereadySubscribed) {
        isAlereadySubscribed = alereadySubscribed;
    }

    /**
     * Looks up the current id in the local-to-server map from a new ProductLocalServer. It reads
     * the id field, so callers must set id before calling it.
     */
    private int getProductServerId(Context context) {

        return new ProductLocalServer().IDLocaltoServer(context).get(id);

    }

    public int getIsBouquet() {
        return isBouquet;
    }

    public void setIsBouquet(int isBouquet) {
        this.isBouquet = isBouquet;
    }

    public int getServer_id() {
        return server_id;
    }

    public void setServer_id(int server_id) {
        this.server_id = server_id;
    }

    private int getProductLocalId(Context context) {
        return new ProductLocalServer().IDServertoLocal(context).get(server_id);

    }

    /**
     * True when the ids match and the quantities are equal by Float.equals, or both are null. For
     * example, id 5 with 2.0 against id 5 with 2.0 gives true. Id 5 with 2.0 against id 5 with 3.0
     * gives false, although equals would return true for that pair.
     */
    public boolean isSame(Subscriptions item) {
        return this.getId() == item.getId() && (this.getQuantity() == null ? item.getQuantity() == null : this.getQuantity().equals(item.getQuantity()));
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }


    public DateGeneral getStartDate() {
        return startDate;
    }

    public void setStartDate(DateGeneral startDate) {
        this.startDate = startDate;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public Float getQuantity() {
        return quantity;
    }

    public void setQuantity(Float quantity) {
        this.quantity = quantity;
    }

    @Override
    public boolean equals(Object obj) {
        return this.id == ((Subscriptions) obj).id;
    }

    /**
     * Hashes only id, matching equals; for example, id 7 gives 31 * 1 + 7 = 38.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }
}
