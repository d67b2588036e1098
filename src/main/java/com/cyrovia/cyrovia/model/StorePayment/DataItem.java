/*
 * Holds one payment record read from or written to JSON by Gson. Each @SerializedName ties a
 * snake_case JSON key to a field, and the getters and setters read and write those fields with no
 * checks. Gson fills the fields by reflection through the implicit no-argument constructor, so the
 * setters are not called while parsing. The numeric fields are primitives, so a missing or null
 * key leaves them at 0 rather than null, while the String and Object fields stay null.
 */
package com.cyrovia.cyrovia.model.StorePayment;

import com.google.gson.annotations.SerializedName;

public class DataItem{

	@SerializedName("comment")
	private String comment;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@SerializedName("image_url")
	private String image_url;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	/**
	 * Kept as an int, so a JSON value such as 1 maps directly, while a fractional value such as
	 * 1.5 makes Gson fail the whole parse.
	 */
	@SerializedName("payment_mode")
	private int paymentMode;

	public void setPaymentMode(int paymentMode){
		this.paymentMode = paymentMode;
	}

	public int getPaymentMode() {
		return paymentMode;
	}

	@SerializedName("local_id")
	private int localId;

	public void setLocalId(int localId){
		this.localId = localId;
	}

	public int getLocalId() {
		return localId;
	}

	@SerializedName("signature")
	private String signature;

	public void setSignature(String signature){
		this.signature = signature;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Money amounts here are binary doubles, so a value like 0.1 is held only approximately;
	 * adding 0.1 and 0.2 gives 0.30000000000000004, which matters if these amounts are summed or
	 * compared for equality.
	 */
	@SerializedName("discount_amount")
	private double discountAmount;

	public void setDiscountAmount(double discountAmount){
		this.discountAmount = discountAmount;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	@SerializedName("payment_amount")
	private double paymentAmount;

	public void setPaymentAmount(double paymentAmount){
		this.paymentAmount = paymentAmount;
	}

	public double getPaymentAmount() {
		return paymentAmount;
	}

	@SerializedName("created_at")
	private String createdAt;

	public void setCreatedAt(String createdAt){
		this.createdAt = createdAt;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	@SerializedName("version_number")
	private int versionNumber;

	public void setVersionNumber(int versionNumber){
		this.versionNumber = versionNumber;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	/**
	 * Typed as Object, so Gson keeps whatever JSON value arrives: null stays null, a string
	 * becomes a String, a number a Double and a JSON object a map, and callers must check the
	 * runtime type before casting.
	 */
	@SerializedName("deleted_at")
	private Object deletedAt;

	public void setDeletedAt(Object deletedAt){
		this.deletedAt = deletedAt;
	}

	public Object getDeletedAt() {
		return deletedAt;
	}

	@SerializedName("updated_at")
	private String updatedAt;

	public void setUpdatedAt(String updatedAt){
		this.updatedAt = updatedAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	@SerializedName("paid_amount")
	private double paidAmount;

	public void setPaidAmount(double paidAmount){
		this.paidAmount = paidAmount;
	}

	public double getPaidAmount() {
		return paidAmount;
	}

	/**
	 * Same Object typing as deletedAt, so the same runtime type check is needed before any cast.
	 */
	@SerializedName("paymentable_type")
	private Object paymentableType;

	public void setPaymentableType(Object paymentableType){
		this.paymentableType = paymentableType;
	}

	public Object getPaymentableType() {
		return paymentableType;
	}

	@SerializedName("id")
	private int id;

	public void setId(int id){
		this.id = id;
	}

	public int getId() {
		return id;
	}

	@SerializedName("source_id")
	private int sourceId;

	public void setSourceId(int sourceId){
		this.sourceId = sourceId;
	}

	public int getSourceId() {
		return sourceId;
	}

	@SerializedName("customer_id")
	private int customerId;

	public void setCustomerId(int customerId){
		this.customerId = customerId;
	}

	public int getCustomerId() {
		return customerId;
	}

	@SerializedName("paymentable_id")
	private int paymentableId;

	public void setPaymentableId(int paymentableId){
		this.paymentableId = paymentableId;
	}

	public int getPaymentableId() {
		return paymentableId;
	}

	@SerializedName("record_timestamp")
	private String recordTimestamp;

	public void setRecordTimestamp(String recordTimestamp){
		this.recordTimestamp = recordTimestamp;
	}

	public String getRecordTimestamp() {
		return recordTimestamp;
	}

	/**
	 * Prints every mapped field except comment and image_url, each value wrapped in single quotes;
	 * a null reference field prints as the word null.
	 */
	@Override
 	public String toString(){
		return 
			"DataItem{" + 
			"payment_mode = '" + paymentMode + '\'' + 
			",local_id = '" + localId + '\'' + 
			",signature = '" + signature + '\'' + 
			",discount_amount = '" + discountAmount + '\'' + 
			",payment_amount = '" + paymentAmount + '\'' + 
			",created_at = '" + createdAt + '\'' + 
			",version_number = '" + versionNumber + '\'' + 
			",deleted_at = '" + deletedAt + '\'' + 
			",updated_at = '" + updatedAt + '\'' + 
			",paid_amount = '" + paidAmount + '\'' + 
			",paymentable_type = '" + paymentableType + '\'' + 
			",id = '" + id + '\'' + 
			",source_id = '" + sourceId + '\'' + 
			",customer_id = '" + customerId + '\'' + 
			",paymentable_id = '" + paymentableId + '\'' + 
			",record_timestamp = '" + recordTimestamp + '\'' + 
			"}";
		}
}
