/*
 * Holds a payment prepared for display, including the customer name and last bill, with read-only
 * getters except for the image URL.
 */
package com.cyrovia.cyrovia.model;

import android.text.TextUtils;

public class PaymentDisplay {


    private int id;
    private String customer_name;
    private String comment;
    private double payment_amount;
    private String payment_mode;
    private String record_timestamp;
    private String source_name;
    private double paid_amount;
    private double discount_amount;
    private String last_bill;

    private String image_url;

    public String getLast_bill() {
        return last_bill;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    /**
     * The double fields are boxed into Double on return, so callers always get a non-null object,
     * even when the value is 0.
     */
    public Double getPayment_amount() {
        return payment_amount;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public String getRecord_timestamp() {
        return record_timestamp;
    }

    public String getSource_name() {
        return source_name;
    }

    public Double getPaid_amount() {
        return paid_amount;
    }

    public Double getDiscount_amount() {
        return discount_amount;
    }

    public int getId() {
        return id;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so this never returns null: a null comment
     * comes back as "".
     */
    public String getComment() {
        if (TextUtils.isEmpty(comment))
            return "";

        return comment;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
