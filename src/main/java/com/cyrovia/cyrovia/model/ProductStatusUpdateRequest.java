/*
 * Request body that sends a product status change as product_id, status and date; Gson reads the
 * private fields directly.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductStatusUpdateRequest {

    /**
     * The Java name pid differs from the JSON key product_id; renaming the field leaves the wire
     * key unchanged, but editing the annotation changes it.
     */
    @SerializedName("product_id")
    @Expose
    private int pid;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("date")
    @Expose
    private String date;

    public ProductStatusUpdateRequest() {
    }

    public ProductStatusUpdateRequest(int pid, int status, String date) {
        this.pid = pid;
        this.status = status;
        this.date = date;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
