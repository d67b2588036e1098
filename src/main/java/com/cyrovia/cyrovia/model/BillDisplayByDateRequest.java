/*
 * Builds the body of a bill-by-date request: customer_id and to_date always, and from_date and
 * period only through the four-argument constructor.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillDisplayByDateRequest {

    @SerializedName("customer_id")
    @Expose
    private final int customerId;
    @SerializedName("to_date")
    @Expose
    private final String toDate;
    @SerializedName("from_date")
    @Expose
    private String fromDate;
    /**
     * Months as an int for cable/ISP/rent bills, or "" when there is none.
     */
    @SerializedName("period")
    @Expose
    private Object period;

    /**
     * Leaves fromDate and period null; Gson skips null fields by default, so the body then carries
     * only customer_id and to_date.
     */
    public BillDisplayByDateRequest(int customerId, String toDate) {
        this.customerId = customerId;
        this.toDate = toDate;
    }

    public BillDisplayByDateRequest(int customerId, String toDate, String fromDate, Object period) {
        this.customerId = customerId;
        this.toDate = toDate;
        this.fromDate = fromDate;
        this.period = period;
    }
}
