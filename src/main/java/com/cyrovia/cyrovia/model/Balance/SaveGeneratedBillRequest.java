/*
 * Carries a generated bill's date range, items total, customer id, item list and period as one
 * request object, with Gson's SerializedName mapping each field to a snake_case JSON key. All
 * values come in through the constructor, and all but period can be replaced through setters
 * afterwards.
 */
package com.cyrovia.cyrovia.model.Balance;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SaveGeneratedBillRequest {

    @SerializedName("from_date")
    private String fromDate;

    /**
     * A boxed Double, so the total can be null, unlike the primitive customerId.
     */
    @SerializedName("items_total")
    private Double itemsTotal;

    @SerializedName("to_date")
    private String toDate;

    @SerializedName("customer_id")
    private int customerId;

    @SerializedName("items")
    private List<EditBillItem> items;

    /**
     * Final with no getter or setter, so the value given at construction is the only one it ever
     * holds; the declared type Object accepts any value the caller passes.
     */
    @SerializedName("period")
    private final Object period;

    /**
     * The parameter order differs from the field order: itemsTotal comes first, then fromDate and
     * toDate, so callers must follow this signature and not the field layout.
     */
    public SaveGeneratedBillRequest(Double itemsTotal, String fromDate, String toDate, int customerId, List<EditBillItem> items, Object period) {
        this.itemsTotal = itemsTotal;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.customerId = customerId;
        this.items = items;
        this.period = period;
    }

    public Double getItemsTotal() {
        return itemsTotal;
    }

    public void setItemsTotal(Double itemsTotal) {
        this.itemsTotal = itemsTotal;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public List<EditBillItem> getItems() {
        return items;
    }

    public void setItems(List<EditBillItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // Lists every field except period.
        return
                "SaveGeneratedBillRequest{" +
                        "items_total = '" + itemsTotal + '\'' +
                        ",from_date = '" + fromDate + '\'' +
                        ",to_date = '" + toDate + '\'' +
                        ",customer_id = '" + customerId + '\'' +
                        ",items = '" + items + '\'' +
                        "}";
    }
}
