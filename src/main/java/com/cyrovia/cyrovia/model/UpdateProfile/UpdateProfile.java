/*
 * Holds the profile settings that Gson reads from or writes to JSON, one private field per key
 * named in its @SerializedName annotation. Gson fills the fields by reflection, so the accessor
 * pairs serve only app code. A getter returns exactly what Gson or a setter last stored, with no
 * checks or conversion. The int fields stay 0 when their key is missing or null, while the String
 * and list fields stay null.
 */
package com.cyrovia.cyrovia.model.UpdateProfile;

import com.google.gson.annotations.SerializedName;
import com.cyrovia.cyrovia.model.OfficeTimingModel;

import java.util.List;

public class UpdateProfile{

	/**
	 * JSON keys must match these annotation strings exactly. Renaming a Java field changes nothing
	 * on the wire, but changing an annotation value changes the key that is read and written.
	 */
	@SerializedName("address")
	private String address;

	/**
	 * If the JSON value here cannot be read as an int, such as a non-numeric string, Gson's whole
	 * parse fails rather than leaving this field at 0.
	 */
	@SerializedName("bill_frequency")
	private int billFrequency;

	@SerializedName("bill_type")
	private int billType;

	@SerializedName("city")
	private String city;

	@SerializedName("country")
	private String country;

	/**
	 * The field keeps the snake_case spelling of its JSON key, which is why its accessors are
	 * named getData_show_on_date_range and setData_show_on_date_range.
	 */
	@SerializedName("data_show_on_date_range")
	private int data_show_on_date_range;

	@SerializedName("distributor_name")
	private String distributorName;

	@SerializedName("generate_bill")
	private int generateBill;

	@SerializedName("gst_type")
	private int gstType;

	@SerializedName("lat_lng")
	private String latLng;

	@SerializedName("mso")
	private String mso;

	@SerializedName("name")
	private String name;

	@SerializedName("nominee_address")
	private String nomineeAddress;

	@SerializedName("nominee_mobile")
	private String nomineeMobile;

	@SerializedName("nominee_name")
	private String nomineeName;

	@SerializedName("nominee_relation")
	private String nomineeRelation;

	@SerializedName("office_contact_no")
	private String officeContactNo;

	/**
	 * Gson builds one OfficeTimingModel per element of the office_timing array. An empty array
	 * gives an empty list, and a missing key leaves the field null.
	 */
	@SerializedName("office_timing")
	private List<OfficeTimingModel> officeTiming;

	@SerializedName("paytm")
	private String paytm;

	/**
	 * Because the field is a String, a value sent as the JSON string "00123" keeps its leading
	 * zeros, which an int field would drop.
	 */
	@SerializedName("pincode")
	private String pincode;

	@SerializedName("send_msg")
	private int sendMsg;

	@SerializedName("signature_text")
	private String signatureText;

	@SerializedName("sms_shoot_days")
	private String smsShootDays;

	@SerializedName("state")
	private String state;

	@SerializedName("vendor_gst_no")
	private String vendorGstNo;

	@SerializedName("vpa")
	private String vpa;

	public String getMso() {
		return mso;
	}

	public void setMso(String mso) {
		this.mso = mso;
	}

	public int getData_show_on_date_range() {
		return data_show_on_date_range;
	}

	public void setData_show_on_date_range(int data_show_on_date_range) {
		this.data_show_on_date_range = data_show_on_date_range;
	}

	public void setPincode(String pincode){
		this.pincode = pincode;
	}

	public String getPincode(){
		return pincode;
	}

	public void setBillFrequency(int billFrequency){
		this.billFrequency = billFrequency;
	}

	public int getBillFrequency(){
		return billFrequency;
	}

	public void setAddress(String address){
		this.address = address;
	}

	public String getAddress(){
		return address;
	}

	public void setOfficeContactNo(String officeContactNo){
		this.officeContactNo = officeContactNo;
	}

	public String getOfficeContactNo(){
		return officeContactNo;
	}

	public void setVpa(String vpa){
		this.vpa = vpa;
	}

	public String getVpa(){
		return vpa;
	}

	public void setNomineeName(String nomineeName){
		this.nomineeName = nomineeName;
	}

	public String getNomineeName(){
		return nomineeName;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getOfficeTiming,
	 * and changes made through the getter alter this object.
	 */
	public void setOfficeTiming(List<OfficeTimingModel> officeTiming){
		this.officeTiming = officeTiming;
	}

	public List<OfficeTimingModel> getOfficeTiming(){
		return officeTiming;
	}

	public void setSmsShootDays(String smsShootDays){
		this.smsShootDays = smsShootDays;
	}

	public String getSmsShootDays(){
		return smsShootDays;
	}

	public void setVendorGstNo(String vendorGstNo){
		this.vendorGstNo = vendorGstNo;
	}

	public String getVendorGstNo(){
		return vendorGstNo;
	}

	public void setLatLng(String latLng){
		this.latLng = latLng;
	}

	public String getLatLng(){
		return latLng;
	}

	public void setSendMsg(int sendMsg){
		this.sendMsg = sendMsg;
	}

	public int getSendMsg(){
		return sendMsg;
	}

	public void setNomineeRelation(String nomineeRelation){
		this.nomineeRelation = nomineeRelation;
	}

	public String getNomineeRelation(){
		return nomineeRelation;
	}

	public void setGstType(int gstType){
		this.gstType = gstType;
	}

	public int getGstType(){
		return gstType;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setNomineeAddress(String nomineeAddress){
		this.nomineeAddress = nomineeAddress;
	}

	public String getNomineeAddress(){
		return nomineeAddress;
	}

	public void setBillType(int billType){
		this.billType = billType;
	}

	public int getBillType(){
		return billType;
	}

	public void setPaytm(String paytm){
		this.paytm = paytm;
	}

	public String getPaytm(){
		return paytm;
	}

	public void setSignatureText(String signatureText){
		this.signatureText = signatureText;
	}

	public String getSignatureText(){
		return signatureText;
	}

	public void setDistributorName(String distributorName){
		this.distributorName = distributorName;
	}

	public String getDistributorName(){
		return distributorName;
	}

	public void setState(String state){
		this.state = state;
	}

	public String getState(){
		return state;
	}

	public void setNomineeMobile(String nomineeMobile){
		this.nomineeMobile = nomineeMobile;
	}

	public String getNomineeMobile(){
		return nomineeMobile;
	}

	public void setGenerateBill(int generateBill){
		this.generateBill = generateBill;
	}

	public int getGenerateBill(){
		return generateBill;
	}

	/**
	 * The country and city accessors come after the others but map like any other field, and their
	 * position has no effect on the JSON.
	 */
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Fields appear in their own order, and every value is wrapped in single quotes, numbers
	 * included: billFrequency 3 prints as bill_frequency = '3', and a null name prints as name =
	 * 'null'. mso, data_show_on_date_range, city and country are not printed, so they cannot be
	 * checked from this output.
	 */
	@Override
 	public String toString(){
		return 
			"UpdateProfile{" + 
			"pincode = '" + pincode + '\'' + 
			",bill_frequency = '" + billFrequency + '\'' + 
			",address = '" + address + '\'' + 
			",office_contact_no = '" + officeContactNo + '\'' + 
			",vpa = '" + vpa + '\'' + 
			",nominee_name = '" + nomineeName + '\'' + 
			",office_timing = '" + officeTiming + '\'' + 
			",sms_shoot_days = '" + smsShootDays + '\'' + 
			",vendor_gst_no = '" + vendorGstNo + '\'' + 
			",lat_lng = '" + latLng + '\'' + 
			",send_msg = '" + sendMsg + '\'' + 
			",nominee_relation = '" + nomineeRelation + '\'' + 
			",gst_type = '" + gstType + '\'' + 
			",name = '" + name + '\'' + 
			",nominee_address = '" + nomineeAddress + '\'' + 
			",bill_type = '" + billType + '\'' + 
			",paytm = '" + paytm + '\'' + 
			",signature_text = '" + signatureText + '\'' + 
			",distributor_name = '" + distributorName + '\'' + 
			",state = '" + state + '\'' + 
			",nominee_mobile = '" + nomineeMobile + '\'' + 
			",generate_bill = '" + generateBill + '\'' +
			"}";
		}
}
