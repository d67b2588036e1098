/*
 * Bundles a product name with a SubscriptionAtServer so both travel together. SubscriptionAtServer
 * is also Serializable, so the pair can be serialized as one object.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;

public class SubscriptionTransfer implements Serializable {

   private String product_name;

   private SubscriptionAtServer subscriptionAtServer;

    public SubscriptionTransfer(String product_name, SubscriptionAtServer subscriptionAtServer) {
        this.product_name = product_name;
        this.subscriptionAtServer = subscriptionAtServer;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public SubscriptionAtServer getSubscriptionAtServer() {
        return subscriptionAtServer;
    }

    public void setSubscriptionAtServer(SubscriptionAtServer subscriptionAtServer) {
        this.subscriptionAtServer = subscriptionAtServer;
    }

    /**
     * Embeds the nested object's own toString, with its ids, quantity and dates, so a single line
     * shows the whole pair.
     */
    @Override
    public String toString() {
        return "SubscriptionTransfer{" +
                "product_name='" + product_name + '\'' +
                ", subscriptionAtServer=" + subscriptionAtServer +
                '}';
    }
}
