/*
 * Holds a vendor profile as plain fields with getters and setters and no logic of its own.
 * Settings such as bill type, bill frequency, GST type, send_msg and generate_bill are ints, and
 * any field never set stays null or 0. The Meta object is held as given, by reference.
 */
package com.cyrovia.cyrovia.model;

public class ProfileModel {
    /**
     * Earnings is kept as text, so callers must parse it before doing any arithmetic with it.
     */
    private String earnings;
    private String paytm;
    private Meta meta;
    private String vpa;
    private String signature_text;
    private String name;
    private int did;
    private int bill_type;
    private int bill_frequency;
    private int gst_type;
    private int send_msg;
    private int generate_bill;
    private String vendor_gst_no;
    private String sms_display_name;
    private String sms_number;


    /**
     * getVendor_gst_no and getGstNumber read the same vendor_gst_no field, so a value written
     * through either setter is seen by both getters.
     */
    public String getVendor_gst_no() {
        return vendor_gst_no;
    }

    public void setVendor_gst_no(String vendor_gst_no) {
        this.vendor_gst_no = vendor_gst_no;
    }

    public String getSms_number() {
        return sms_number;
    }

    public void setSms_number(String sms_number) {
        this.sms_number = sms_number;
    }

    public String getSms_display_name() {
        return sms_display_name;
    }

    public void setSms_display_name(String sms_display_name) {
        this.sms_display_name = sms_display_name;
    }

    public int getSend_msg() {
        return send_msg;
    }

    public void setSend_msg(int send_msg) {
        this.send_msg = send_msg;
    }

    public int getGst_type() {
        return gst_type;
    }

    public void setGst_type(int gst_type) {
        this.gst_type = gst_type;
    }

    public int getBill_frequency() {
        return bill_frequency;
    }

    public void setBill_frequency(int bill_frequency) {
        this.bill_frequency = bill_frequency;
    }

    public int getBill_type() {
        return bill_type;
    }

    public void setBill_type(int bill_type) {
        this.bill_type = bill_type;
    }

    /**
     * Alias of getVendor_gst_no over the same field.
     */
    public String getGstNumber() {
        return vendor_gst_no;
    }

    /**
     * Alias of setVendor_gst_no, and it overwrites whatever that setter stored.
     */
    public void setGstNumber(String vendor_gst_no) {
        this.vendor_gst_no = vendor_gst_no;
    }

    public int getGenerate_bill() {
        return generate_bill;
    }

    public void setGenerate_bill(int generate_bill) {
        this.generate_bill = generate_bill;
    }


    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignature_text() {
        return signature_text;
    }

    public void setSignature_text(String signature_text) {
        this.signature_text = signature_text;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    public String getPaytm() {
        return paytm;
    }

    public void setPaytm(String paytm) {
        this.paytm = paytm;
    }

    public String getEarnings() {
        return earnings;
    }

    public void setEarnings(String earnings) {
        this.earnings = earnings;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

}
