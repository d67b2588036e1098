/*
 * Holds one vendor's settings record: payment identifiers (paytm, vpa), location, GST number, int
 * billing and message flags, office timings and message text fields. Every accessor only reads or
 * writes a field, with no validation. Several accessor pairs write the same field: the sms and
 * message accessors share message_number and message_name, getGstNumber shares vendor_gst_no, and
 * the auto_message accessors share send_msg. When two aliased setters are both called, the later
 * call decides the stored value.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class BhimPaytmModel {
    /**
     * All String fields start as null. message_number and message_name each back two accessor
     * pairs, and vendor_gst_no backs two.
     */
    private String paytm, vpa,name,city,state,country, distributor_name, mso, message_number, message_name, office_contact_no, vendor_gst_no, address;
    /**
     * The int flags are 0 until set, and no setter checks their range or allowed values.
     */
    private int gst_type, generate_bill,bill_frequency,bill_type,data_show_on_date_range, send_msg, billing_type_flag;
    private int update_all_billing_detail;

    public String getDistributor_name() {
        return distributor_name;
    }

    public String getMso() {
        return mso;
    }

    public void setMso(String mso) {
        this.mso = mso;
    }

    public int getBilling_type_flag() {
        return billing_type_flag;
    }

    public void setBilling_type_flag(int billing_type_flag) {
        this.billing_type_flag = billing_type_flag;
    }

    public int getUpdate_all_billing_detail() {
        return update_all_billing_detail;
    }

    public void setUpdate_all_billing_detail(int update_all_billing_detail) {
        this.update_all_billing_detail = update_all_billing_detail;
    }

    public void setDistributor_name(String distributor_name) {
        this.distributor_name = distributor_name;
    }

    /**
     * Reads message_number, the same field as getMessage_mobile. setSms_number and
     * setMessage_mobile therefore overwrite each other.
     */
    public String getSms_number() {
        return message_number;
    }

    public void setSms_number(String sms_number) {
        this.message_number = sms_number;
    }

    /**
     * Shares message_name with getMessage_name and setMessage_name, so either setter changes what
     * both getters return.
     */
    public String getSms_display_name() {
        return message_name;
    }

    public void setSms_display_name(String sms_display_name) {
        this.message_name = sms_display_name;
    }

    public String getOffice_contact_no() {
        return office_contact_no;
    }

    public void setOffice_contact_no(String office_contact_no) {
        this.office_contact_no = office_contact_no;
    }

    public int getSend_msg() {
        return send_msg;
    }

    public void setSend_msg(int send_msg) {
        this.send_msg = send_msg;
    }

    public String getVendor_gst_no() {
        return vendor_gst_no;
    }

    public void setVendor_gst_no(String vendor_gst_no) {
        this.vendor_gst_no = vendor_gst_no;
    }

    public String getMessage_mobile() {
        return message_number;
    }

    public void setMessage_mobile(String message_mobile) {
        this.message_number = message_mobile;
    }

    public String getMessage_name() {
        return message_name;
    }

    public void setMessage_name(String message_name) {
        this.message_name = message_name;
    }

    /**
     * Returns the stored list reference itself, or null if setOffice_timing was never called. The
     * backing field is declared just below these accessors.
     */
    public List<OfficeTimingModel> getOffice_timing() {
        return office_timing;
    }

    public void setOffice_timing(List<OfficeTimingModel> office_timing) {
        this.office_timing = office_timing;
    }

    private List<OfficeTimingModel> office_timing;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The shoot days are kept as one unparsed String, and nothing here checks their format.
     */
    private String sms_shoot_days;

    public String getSms_shoot_days() {
        return sms_shoot_days;
    }

    public void setSms_shoot_days(String sms_shoot_days) {
        this.sms_shoot_days = sms_shoot_days;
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
     * A second name for vendor_gst_no. setGstNumber("X") makes getVendor_gst_no() return "X" as
     * well.
     */
    public String getGstNumber() {
        return vendor_gst_no;
    }

    public void setGstNumber(String vendor_gst_no) {
        this.vendor_gst_no = vendor_gst_no;
    }

    public int getGenerate_bill() {
        return generate_bill;
    }

    public void setGenerate_bill(int generate_bill) {
        this.generate_bill = generate_bill;
    }

    /**
     * Despite its "is" prefix, this returns the int send_msg, the same value as getSend_msg.
     * setAuto_message writes that same field.
     */
    public int isAuto_message() {
        return send_msg;
    }

    public void setAuto_message(int auto_message) {
        this.send_msg = auto_message;
    }

    /**
     * Signature text has only a plain getter and setter and is null until set.
     */
    private String signature_text;
    public String getSignature_text() {
        return signature_text;
    }

    public void setSignature_text(String signature_text) {
        this.signature_text = signature_text;
    }

    public String getPaytm() {
        return paytm;
    }

    public void setPaytm(String paytm) {
        this.paytm = paytm;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * This int flag is stored as given, with 0 as the default.
     */
    public int getData_show_on_date_range() {
        return data_show_on_date_range;
    }

    public void setData_show_on_date_range(int data_show_on_date_range) {
        this.data_show_on_date_range = data_show_on_date_range;
    }
}
