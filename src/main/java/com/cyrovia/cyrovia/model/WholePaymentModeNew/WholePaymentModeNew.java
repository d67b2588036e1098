/*
 * Top level of the per-mode payment reply: a list of Datum entries plus a TotalList. The list is
 * null, not empty, when the JSON has no data key.
 */
package com.cyrovia.cyrovia.model.WholePaymentModeNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WholePaymentModeNew {

    @SerializedName("data")
    @Expose
    private List<Datum> data = null;
    @SerializedName("total_list")
    @Expose
    private TotalList totalList;

    public List<Datum> getData() {
        return data;
    }

    public TotalList getTotalList() {
        return totalList;
    }
}
