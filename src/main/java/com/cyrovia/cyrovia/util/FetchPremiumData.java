/*
 * Holds one premium offer's name, full price, discounted price and validity text. The constructor
 * sets every field and no setter exists, so a built instance keeps these values.
 */
package com.cyrovia.cyrovia.util;

public class FetchPremiumData {
    private String premiumName;
    private int actualPrice;
    private int discountPrice;
    private String validity;

    public FetchPremiumData(String premiumName, int actualPrice, int discountPrice, String validity) {
        this.premiumName = premiumName;
        this.actualPrice = actualPrice;
        this.discountPrice = discountPrice;
        this.validity = validity;
    }

    public String getPremiumName() {
        return premiumName;
    }

    public int getActualPrice() {
        return actualPrice;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public String getValidity() {
        return validity;
    }
}
