/*
 * Holds the editable fields of one customer record, with text fields defaulting to empty strings
 * and numbers to zero until set through the setters or the long constructor. createClone copies
 * every field into a new instance, so later setter calls on the copy leave the source unchanged.
 * equals and hashCode judge two requests by id, sequence number and the name, contact and address
 * texts only. getContentValue turns the fields into Android ContentValues keyed by database column
 * names, some of which differ from the field names.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

public class CustomerUpdateRequest implements Serializable,Cloneable {

    private int id;
    private int bill_type;
    private int bill_frequency;
    private double security_deposit;
    /**
     * Stored as a double, so it is compared with Double.compare in equals and hashed through its
     * bit pattern in hashCode.
     */
    private double sequence_no;
    private  String name= "";
    private String bill_name="";
    private String mobile1="";
    private String mobile2="";
    private String email="";
    private String locality="";
    private String gst_no="";
    /**
     * The field name is spelled "cutomer", but getContentValue writes it under the column
     * "customer_delivery_charge_in_cur".
     */
    private double cutomer_delivery_charge_in_cur;
    private int active_yn;
    /**
     * Written to the "status_date" column by getContentValue, not to a column named "date".
     */
    private String date="";
    /**
     * Has a setter but no getter, so createClone reads this field directly; the long constructor
     * leaves it empty unless setCustomer_code is called afterwards.
     */
    private String customer_code="";
    private int generate_bill;

    /**
     * Both fields are declared together and both start as empty strings.
     */
    private String delivery_address="",remark="";
    private String billing_address="";
    private int igst_applicable;


    public CustomerUpdateRequest() {
    }

    public String getGst_no() {
        return gst_no;
    }

    public void setGst_no(String gst_no) {
        this.gst_no = gst_no;
    }

    public int getIgst_applicable() {
        return igst_applicable;
    }

    public void setIgst_applicable(int igst_applicable) {
        this.igst_applicable = igst_applicable;
    }

    public double getCutomer_delivery_charge_in_cur() {
        return cutomer_delivery_charge_in_cur;
    }

    public void setCutomer_delivery_charge_in_cur(double cutomer_delivery_charge_in_cur) {
        this.cutomer_delivery_charge_in_cur = cutomer_delivery_charge_in_cur;
    }

    public int getActive_yn() {
        return active_yn;
    }

    public void setActive_yn(int active_yn) {
        this.active_yn = active_yn;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getSecurity_deposit() {
        return security_deposit;
    }

    public void setSecurity_deposit(double security_deposit) {
        this.security_deposit = security_deposit;
    }

    public int getBill_type() {
        return bill_type;
    }

    public void setBill_type(int bill_type) {
        this.bill_type = bill_type;
    }

    public int getBill_frequency() {
        return bill_frequency;
    }

    public void setBill_frequency(int bill_frequency) {
        this.bill_frequency = bill_frequency;
    }

    public double getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(double sequence_no) {
        this.sequence_no = sequence_no;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBill_name() {
        return bill_name;
    }

    public void setBill_name(String bill_name) {
        this.bill_name = bill_name;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBilling_address() {
        return billing_address;
    }

    public void setBilling_address(String billing_address) {
        this.billing_address = billing_address;
    }

    public int getGenerate_bill() {
        return generate_bill;
    }

    public void setGenerate_bill(int generate_bill) {
        this.generate_bill = generate_bill;
    }

    /**
     * The parameters come in a different order from the fields: bill_address fills
     * billing_address, customer_delivery_charge fills cutomer_delivery_charge_in_cur and deposite
     * fills security_deposit.
     */
    public CustomerUpdateRequest(int id, int bill_type, int bill_frequency, String name, String remark, String bill_name, String mobile1, String mobile2, String email, String locality, String delivery_address,String bill_address, double sequence_no, List<String>daily, List<String>alternative,List<String>closed, String gst_no,int igst_applicable,double customer_delivery_charge, int active_yn, String date,double deposite,int generate_bill) {
        this.id = id;

        this.bill_type = bill_type;
        this.bill_frequency=bill_frequency;
        this.name = name;
        this.remark= remark;
        this.bill_name = bill_name;
        this.mobile1 = mobile1;
        this.mobile2 = mobile2;
        this.email = email;
        this.locality = locality;
        this.delivery_address= delivery_address;
        this.billing_address=bill_address;
        this.sequence_no=sequence_no;

        this.gst_no = gst_no;
        this.igst_applicable = igst_applicable;
        this.cutomer_delivery_charge_in_cur=customer_delivery_charge;
        this.active_yn = active_yn;
        this.date=date;
        this.security_deposit=deposite;
        this.generate_bill = generate_bill;
    }

    /**
     * Builds the copy with the no-argument constructor and then copies each of the twenty fields
     * through its setter. Sharing the String references is enough because strings are immutable,
     * so editing the clone never changes the source. A null argument throws a NullPointerException
     * on the first getter call.
     */
    public static CustomerUpdateRequest createClone(CustomerUpdateRequest customerUpdateRequest){

        CustomerUpdateRequest clone = new CustomerUpdateRequest();
        clone.setId(customerUpdateRequest.getId());

        clone.setBill_type(customerUpdateRequest.getBill_type());
        clone.setBill_frequency(customerUpdateRequest.getBill_frequency());
        clone.setName(customerUpdateRequest.getName());
        clone.setRemark(customerUpdateRequest.getRemark());
        clone.setBill_name(customerUpdateRequest.getBill_name());
        clone.setMobile1(customerUpdateRequest.getMobile1());
        clone.setMobile2(customerUpdateRequest.getMobile2());
        clone.setEmail(customerUpdateRequest.getEmail());
        clone.setLocality(customerUpdateRequest.getLocality());
        clone.setDelivery_address(customerUpdateRequest.getDelivery_address());
        clone.setBilling_address(customerUpdateRequest.getBilling_address());
        clone.setSequence_no(customerUpdateRequest.getSequence_no());
        clone.setGst_no(customerUpdateRequest.getGst_no());
        clone.setIgst_applicable(customerUpdateRequest.getIgst_applicable());
        clone.setCutomer_delivery_charge_in_cur(customerUpdateRequest.getCutomer_delivery_charge_in_cur());
        clone.setActive_yn(customerUpdateRequest.getActive_yn());
        clone.setDate(customerUpdateRequest.getDate());
        clone.setSecurity_deposit(customerUpdateRequest.getSecurity_deposit());
        clone.setCustomer_code(customerUpdateRequest.customer_code);
        clone.setGenerate_bill(customerUpdateRequest.getGenerate_bill());
        return  clone;
    }

    /**
     * The getClass check means an instance of a subclass is never equal to this class. Only id,
     * sequence_no and eight text fields are compared, so two requests that differ only in bill
     * type, frequency, GST number, remark, charge, deposit, flags or date count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomerUpdateRequest customerRequest = (CustomerUpdateRequest) o;

        if (id != customerRequest.id) return false;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike the ==
        // operator.
        if (Double.compare(customerRequest.sequence_no, sequence_no) != 0) return false;
        // Each text check is null-safe: a null field equals only a null field, and otherwise
        // String.equals decides.
        if (name != null ? !name.equals(customerRequest.name) : customerRequest.name != null)
            return false;
        if (bill_name != null ? !bill_name.equals(customerRequest.bill_name) : customerRequest.bill_name != null)
            return false;
        if (mobile1 != null ? !mobile1.equals(customerRequest.mobile1) : customerRequest.mobile1 != null)
            return false;
        if (mobile2 != null ? !mobile2.equals(customerRequest.mobile2) : customerRequest.mobile2 != null)
            return false;
        if (email != null ? !email.equals(customerRequest.email) : customerRequest.email != null)
            return false;
        if (locality != null ? !locality.equals(customerRequest.locality) : customerRequest.locality != null)
            return false;
        if (delivery_address != null ? !delivery_address.equals(customerRequest.delivery_address) : customerRequest.delivery_address != null)
            return false;
        if (customer_code != null ? !customer_code.equals(customerRequest.customer_code) : customerRequest.customer_code != null)
            return false;
        return billing_address != null ? billing_address.equals(customerRequest.billing_address) : customerRequest.billing_address == null;

    }

    public void setCustomer_code(String customer_code) {
        this.customer_code = customer_code;
    }

    /**
     * Folds id, seven of the texts and sequence_no with the usual multiply-by-31 scheme, letting
     * int overflow wrap. Every field it reads is also compared in equals, so equal objects get
     * equal hashes. A null text adds 0 at its step, and sequence_no 0.0 has bits 0, so the last
     * step then only multiplies by 31.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (bill_name != null ? bill_name.hashCode() : 0);
        result = 31 * result + (mobile1 != null ? mobile1.hashCode() : 0);
        result = 31 * result + (mobile2 != null ? mobile2.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (locality != null ? locality.hashCode() : 0);
        result = 31 * result + (delivery_address != null ? delivery_address.hashCode() : 0);
        result = 31 * result + (billing_address!= null ? billing_address.hashCode() : 0);
        temp = Double.doubleToLongBits(sequence_no);
        // Folds the 64-bit pattern into an int by XOR-ing its high and low halves, the same way
        // Double.hashCode does.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Returns a new ContentValues on each call with nineteen entries. id and customer_code are not
     * included, so the map never carries the record's identity. The ints are stored as Integer and
     * the doubles as Double.
     */
    public ContentValues getContentValue() {

        ContentValues values = new ContentValues();
        // The key is "full_name", not "name", and sequence_no below goes under "seq_no".
        values.put("full_name", name);
        values.put("bill_name", bill_name);
        values.put("locality", locality);
        values.put("mobile1", mobile1);
        values.put("mobile2", mobile2);
        values.put("delivery_address", delivery_address);
        values.put("billing_address", billing_address);
        values.put("email", email);
        values.put("seq_no", sequence_no);
        values.put("bill_type", bill_type);
        values.put("bill_frequency", bill_frequency);
        values.put("customer_delivery_charge_in_cur", cutomer_delivery_charge_in_cur);
        values.put("active_yn", active_yn);
        values.put("status_date", date);
        values.put("security_deposit", security_deposit);
        values.put("gst_no", gst_no);
        values.put("igst_applicable", igst_applicable);
        values.put("generate_bill", generate_bill);
        values.put("remark", remark);
        return values;
    }
}
