package com.cyrovia.cyrovia.model.WholePaymentModeNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One billing area of a day: its payments per mode and their totals. The server sends "bl@nk"
 * as the area of customers without one.
 */
public class Datum_ {

    @SerializedName("area")
    @Expose
    private String area;
    @SerializedName("mode")
    @Expose
    private List<Mode> mode = null;
    @SerializedName("mode_total")
    @Expose
    private ModeTotal modeTotal;

    public String getArea() {
        return area;
    }

    public List<Mode> getMode() {
        return mode;
    }

    public ModeTotal getModeTotal() {
        return modeTotal;
    }
}
