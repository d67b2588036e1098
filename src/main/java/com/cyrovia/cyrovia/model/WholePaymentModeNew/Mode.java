/*
 * One payment mode within a billing area: its name, amount and count. Both numbers are Float, so
 * they stay null when the server omits them.
 */
package com.cyrovia.cyrovia.model.WholePaymentModeNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mode {

    @SerializedName("mode")
    @Expose
    private String mode;
    @SerializedName("amount")
    @Expose
    private Float amount;
    @SerializedName("count")
    @Expose
    private Float count;

    public String getMode() {
        return mode;
    }

    public Float getAmount() {
        return amount;
    }

    public Float getCount() {
        return count;
    }
}
