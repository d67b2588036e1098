package com.cyrovia.cyrovia.model.SummaryDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One customer's quantity on one date, an entry of SummaryDetail.items in the today-sale reports.
 */
public class DatesData {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("customer_name")
    @Expose
    private String customer_name;
    @SerializedName("quantity")
    @Expose
    private int quantity;

    public String getDate() {
        return date;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public int getQuantity() {
        return quantity;
    }
}
