package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The bank account and UPI id that online payments of the business are settled to. The keys are
 * the ones the login and profile answers use for the same values.
 */
public class Credentials {

    @SerializedName("bank_acc_name")
    @Expose
    private String bank_acc_name;
    @SerializedName("bank_acc_no")
    @Expose
    private String bank_acc_no;
    @SerializedName("bank_ifsc")
    @Expose
    private String bank_ifsc;
    @SerializedName("vpa")
    @Expose
    private String vpa;

    public Credentials(String bank_acc_name, String bank_acc_no, String bank_ifsc, String vpa) {
        this.bank_acc_name = bank_acc_name;
        this.bank_acc_no = bank_acc_no;
        this.bank_ifsc = bank_ifsc;
        this.vpa = vpa;
    }
}
