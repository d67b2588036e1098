/*
 * Holds one profile record read from JSON with Gson. Each field's @SerializedName gives its JSON
 * key, so the Java name can differ from the key: bill_frequency fills billFrequency, and
 * address_proof_back is reached through getAddressProofImg_back. Gson writes the private fields
 * directly, the getters hand the values to callers, and the setters let callers change a loaded
 * record in place. No field is checked, parsed or converted here, so dates, coordinates and image
 * references stay as the text received and flags stay as the ints received. toString prints a
 * fixed selection of the fields for logging.
 */
package com.cyrovia.cyrovia.model.ProfileModelNew;

import com.google.gson.annotations.SerializedName;
import com.cyrovia.cyrovia.model.OfficeTimingModel;

import java.util.List;

/**
 * The class has only the implicit no-argument constructor, so Gson creates instances through it
 * and the field initializers below run before any JSON value is written. A key missing from the
 * JSON keeps the initializer value, or else the Java default of 0 for ints and null for Strings
 * and the list.
 */
public class Data {

    /**
     * Starts at 1 rather than 0, so a response without agent_status reads as 1 through
     * getAgent_status. A value present in the JSON replaces it.
     */
    @SerializedName("agent_status")
    private int agent_status = 1;
    /**
     * The whole area_list value is kept as one raw String, and nothing in this class splits it
     * into separate entries.
     */
    @SerializedName("area_list")
    private String area_list;
    /**
     * An int with no initializer, so a response that leaves out customers_limit gives 0, and
     * callers cannot tell an absent limit from a sent limit of zero. The same holds for every
     * other int field here except agent_status.
     */
    @SerializedName("customers_limit")
    private int customers_limit;
    @SerializedName("billing_type_flag")
    private int billing_type_flag;
    @SerializedName("web_dashboard_yn")
    private int web_dashboard_yn;
    /**
     * The PAN and bank values are Strings, so a value sent as a JSON string, leading zeros
     * included, is kept exactly as sent. No length or format check happens in this class.
     */
    @SerializedName("pan_card_no")
    private String pan_card_no;
    @SerializedName("bank_acc_name")
    private String bank_acc_name;
    @SerializedName("bank_acc_no")
    private String bank_acc_no;
    @SerializedName("bank_ifsc")
    private String bank_ifsc;
    /**
     * The explicit 0 gives the same result as the int default, so an absent key and a sent 0 look
     * alike to callers; sms_wallet_auth_active below behaves the same way.
     */
    @SerializedName("data_show_on_date_range")
    private int data_show_on_date_range = 0;
    /**
     * Held as text in whatever format the JSON uses. Callers that compare or sort plan end dates
     * must parse the text themselves.
     */
    @SerializedName("plan_end_date")
    private String plan_end_date;
    @SerializedName("invoice_pre_fix")
    private String invoice_pre_fix;
    /**
     * mobileNo has a getter but no setter, so once loaded it can only be changed by
     * reflection-based code such as Gson. The same holds for rating_by_user, feedback,
     * playstore_rating, parent_name and parent_number.
     */
    @SerializedName("mobileNo")
    private String mobileNo;
    @SerializedName("grace_period")
    private int grace_period;
    @SerializedName("mso")
    private String mso;
    @SerializedName("sms_wallet_auth_active")
    private int sms_wallet_auth_active = 0;
    @SerializedName("rating_by_user")
    private int rating_by_user;
    @SerializedName("feedback")
    private String feedback;
    /**
     * From here on most Java names are camelCase while their keys stay snake_case. The annotation
     * string, not the field name, decides the key, so a field can be renamed without affecting the
     * mapping, but editing the string stops the value from loading.
     */
    @SerializedName("bill_frequency")
    private int billFrequency;
    @SerializedName("office_contact_no")
    private String officeContactNo;
    @SerializedName("nominee_name")
    private String nomineeName;
    @SerializedName("vendor_gst_no")
    private String vendorGstNo;
    @SerializedName("send_msg")
    private int sendMsg;
    @SerializedName("bill_type")
    private int billType;
    @SerializedName("state")
    private String state;
    @SerializedName("pan_img")
    private String panImg;
    @SerializedName("email_address")
    private String email_address;
    @SerializedName("pincode")
    private String pincode;
    @SerializedName("paytm")
    private String paytm;
    @SerializedName("address")
    private String address;
    @SerializedName("vpa")
    private String vpa;
    /**
     * office_timing must be a JSON array whose elements Gson maps to OfficeTimingModel. When the
     * key is absent the field stays null rather than becoming an empty list, so code that iterates
     * it needs a null check.
     */
    @SerializedName("office_timing")
    private List<OfficeTimingModel> officeTiming;
    @SerializedName("sms_shoot_days")
    private int smsShootDays;
    @SerializedName("profile_img")
    private String profileImg;
    /**
     * Both coordinates arrive in this one String. Nothing here splits or parses them into numbers.
     */
    @SerializedName("lat_lng")
    private String latLng;
    @SerializedName("nominee_relation")
    private String nomineeRelation;
    @SerializedName("banner_img")
    private String bannerImg;
    @SerializedName("address_proof_img")
    private String addressProofImg;
    /**
     * The field is named after its JSON key, but its getter and setter are named
     * getAddressProofImg_back and setAddressProofImg_back.
     */
    @SerializedName("address_proof_back")
    private String address_proof_back;
    @SerializedName("playstore_rating")
    private int playstore_rating;

    @SerializedName("name")
    private String name;
    @SerializedName("gst_type")
    private int gstType;
    @SerializedName("nominee_address")
    private String nomineeAddress;
    @SerializedName("parent_name")
    private String parent_name;
    @SerializedName("parent_number")
    private String parent_number;
    @SerializedName("distributor_name")
    private String distributorName;
    @SerializedName("signature_text")
    private String signatureText;
    @SerializedName("nominee_mobile")
    private String nomineeMobile;
    @SerializedName("generate_bill")
    private int generateBill;
    @SerializedName("did")
    private int did;

    @SerializedName("message_name")
    private String message_name;
    @SerializedName("message_number")
    private String message_number;
    @SerializedName("sms_display_name")
    private String sms_display_name;
    @SerializedName("sms_number")
    private String sms_number;
    /**
     * There are two separate keys here. is_attached_to_nodal is kept as a String and
     * is_attached_to_nodal_status as an int. Each has its own accessors, and neither value is
     * derived from or kept in step with the other.
     */
    @SerializedName("is_attached_to_nodal")
    private String isAttachedToNodal;
    @SerializedName("is_attached_to_nodal_status")
    private int is_attached_to_nodal_status;
    @SerializedName("freshchat_restore_id")
    private String freshChatRestoreId;

    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;

    @SerializedName("referrer_code")
    private String referrer_code;



    /**
     * Returns 1 for a record whose JSON had no agent_status, because of the field initializer, and
     * otherwise the int Gson read.
     */
    public int getAgent_status() {
        return agent_status;
    }

    public String getArea_list() {
        return area_list;
    }

    public void setArea_list(String area_list) {
        this.area_list = area_list;
    }

    public void setAgent_status(int agent_status) {
        this.agent_status = agent_status;
    }

    public int getCustomers_limit() {
        return customers_limit;
    }

    public void setCustomers_limit(int customers_limit) {
        this.customers_limit = customers_limit;
    }
    public int getBilling_type_flag() {
        return billing_type_flag;
    }

    public void setBilling_type_flag(int billing_type_flag) {
        this.billing_type_flag = billing_type_flag;
    }
    public int getWeb_dashboard_yn() {
        return web_dashboard_yn;
    }

    public void setWeb_dashboard_yn(int web_dashboard_yn) {
        this.web_dashboard_yn = web_dashboard_yn;
    }

    public int getGrace_period() {
        return grace_period;
    }

    public void setGrace_period(int grace_period) {
        this.grace_period = grace_period;
    }

    public String getEmail_address() {
        return email_address;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public String getPan_card_no() {
        return pan_card_no;
    }

    public void setPan_card_no(String pan_card_no) {
        this.pan_card_no = pan_card_no;
    }

    public String getBank_acc_name() {
        return bank_acc_name;
    }

    public void setBank_acc_name(String bank_acc_name) {
        this.bank_acc_name = bank_acc_name;
    }

    public String getBank_acc_no() {
        return bank_acc_no;
    }

    public void setBank_acc_no(String bank_acc_no) {
        this.bank_acc_no = bank_acc_no;
    }

    public String getBank_ifsc() {
        return bank_ifsc;
    }

    public void setBank_ifsc(String bank_ifsc) {
        this.bank_ifsc = bank_ifsc;
    }

    /**
     * Returns 0 both when data_show_on_date_range was absent and when 0 was sent.
     */
    public int getData_show_on_date_range() {
        return data_show_on_date_range;
    }

    public void setData_show_on_date_range(int data_show_on_date_range) {
        this.data_show_on_date_range = data_show_on_date_range;
    }

    public String getInvoice_pre_fix() {
        return invoice_pre_fix;
    }

    public void setInvoice_pre_fix(String invoice_pre_fix) {
        this.invoice_pre_fix = invoice_pre_fix;
    }

    public String getPlan_end_date() {
        return plan_end_date;
    }

    public void setPlan_end_date(String plan_end_date) {
        this.plan_end_date = plan_end_date;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    /**
     * Returns 0 when sms_wallet_auth_active was absent, the same as an explicit 0.
     */
    public int getSms_wallet_auth_active() {
        return sms_wallet_auth_active;
    }

    public void setSms_wallet_auth_active(int sms_wallet_auth_active) {
        this.sms_wallet_auth_active = sms_wallet_auth_active;
    }

    public String getMso() {
        return mso;
    }

    public void setMso(String mso) {
        this.mso = mso;
    }

    /**
     * rating_by_user and playstore_rating are read-only here and read 0 when their keys are
     * missing.
     */
    public int getRating_by_user() {
        return rating_by_user;
    }

    public String getFeedback() {
        return feedback;
    }

    public int getPlaystore_rating() {
        return playstore_rating;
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

    public String getMessage_name() {
        return message_name;
    }

    public void setMessage_name(String message_name) {
        this.message_name = message_name;
    }

    public String getMessage_number() {
        return message_number;
    }

    public void setMessage_number(String message_number) {
        this.message_number = message_number;
    }

    public int getBillFrequency() {
        return billFrequency;
    }

    public void setBillFrequency(int billFrequency) {
        this.billFrequency = billFrequency;
    }

    public String getOfficeContactNo() {
        return officeContactNo;
    }

    public void setOfficeContactNo(String officeContactNo) {
        this.officeContactNo = officeContactNo;
    }

    public String getNomineeName() {
        return nomineeName;
    }

    public void setNomineeName(String nomineeName) {
        this.nomineeName = nomineeName;
    }

    public String getVendorGstNo() {
        return vendorGstNo;
    }

    public void setVendorGstNo(String vendorGstNo) {
        this.vendorGstNo = vendorGstNo;
    }

    public int getSendMsg() {
        return sendMsg;
    }

    public void setSendMsg(int sendMsg) {
        this.sendMsg = sendMsg;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPanImg() {
        return panImg;
    }

    public void setPanImg(String panImg) {
        this.panImg = panImg;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through the result
     * changes this record. The result may be null.
     */
    public List<OfficeTimingModel> getOfficeTiming() {
        return officeTiming;
    }

    /**
     * Stores the caller's list reference as it is, null included. Later changes the caller makes
     * to that list show through getOfficeTiming.
     */
    public void setOfficeTiming(List<OfficeTimingModel> officeTiming) {
        this.officeTiming = officeTiming;
    }

    public int getSmsShootDays() {
        return smsShootDays;
    }

    public void setSmsShootDays(int smsShootDays) {
        this.smsShootDays = smsShootDays;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public String getNomineeRelation() {
        return nomineeRelation;
    }

    public void setNomineeRelation(String nomineeRelation) {
        this.nomineeRelation = nomineeRelation;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getAddressProofImg() {
        return addressProofImg;
    }

    public void setAddressProofImg(String addressProofImg) {
        this.addressProofImg = addressProofImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGstType() {
        return gstType;
    }

    public void setGstType(int gstType) {
        this.gstType = gstType;
    }

    public String getNomineeAddress() {
        return nomineeAddress;
    }

    public void setNomineeAddress(String nomineeAddress) {
        this.nomineeAddress = nomineeAddress;
    }

    public String getPaytm() {
        return paytm;
    }

    public void setPaytm(String paytm) {
        this.paytm = paytm;
    }

    public String getDistributorName() {
        return distributorName;
    }

    public void setDistributorName(String distributorName) {
        this.distributorName = distributorName;
    }

    public String getSignatureText() {
        return signatureText;
    }

    public void setSignatureText(String signatureText) {
        this.signatureText = signatureText;
    }

    public String getNomineeMobile() {
        return nomineeMobile;
    }

    public void setNomineeMobile(String nomineeMobile) {
        this.nomineeMobile = nomineeMobile;
    }

    public int getGenerateBill() {
        return generateBill;
    }

    public void setGenerateBill(int generateBill) {
        this.generateBill = generateBill;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getIsAttachedToNodal() {
        return isAttachedToNodal;
    }

    public void setIsAttachedToNodal(String isAttachedToNodal) {
        this.isAttachedToNodal = isAttachedToNodal;
    }

    public int getIs_attached_to_nodal_status() {
        return is_attached_to_nodal_status;
    }

    public void setIs_attached_to_nodal_status(int is_attached_to_nodal_status) {
        this.is_attached_to_nodal_status = is_attached_to_nodal_status;
    }

    public String getFreshChatRestoreId() {
        return freshChatRestoreId;
    }

    public void setFreshChatRestoreId(String freshChatRestoreId) {
        this.freshChatRestoreId = freshChatRestoreId;
    }
    /**
     * parent_name and parent_number have getters only, so callers can read but not change them.
     */
    public String getParent_name() {
        return parent_name;
    }

    public String getParent_number() {
        return parent_number;
    }

    /**
     * Reads the field filled from the JSON key address_proof_back. The setter below writes that
     * same field.
     */
    public String getAddressProofImg_back() {
        return address_proof_back;
    }

    public void setAddressProofImg_back(String addressProofImg_back) {
        this.address_proof_back = addressProofImg_back;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Prints a fixed set of fields. agent_status, the bank and PAN number fields, mobileNo,
     * email_address, city and country are among those that never appear.
     */
    @Override
    public String toString() {
        // String values print inside single quotes, and a null String prints as 'null'. paytm is
        // the one String printed without quotes, so a record with only name A set gives ...,
        // name='A', gstType=0, nomineeAddress='null', paytm=null, .... officeTiming prints through
        // the List's own toString, which wraps each element's toString in brackets, or prints
        // null.
        return
                "Data{" +
                        "billFrequency=" + billFrequency +
                        ", officeContactNo='" + officeContactNo + '\'' +
                        ", nomineeName='" + nomineeName + '\'' +
                        ", vendorGstNo='" + vendorGstNo + '\'' +
                        ", sendMsg=" + sendMsg +
                        ", billType=" + billType +
                        ", state='" + state + '\'' +
                        ", panImg='" + panImg + '\'' +
                        ", pincode='" + pincode + '\'' +
                        ", address='" + address + '\'' +
                        ", vpa='" + vpa + '\'' +
                        ", officeTiming=" + officeTiming +
                        ", smsShootDays=" + smsShootDays +
                        ", profileImg='" + profileImg + '\'' +
                        ", latLng='" + latLng + '\'' +
                        ", nomineeRelation='" + nomineeRelation + '\'' +
                        ", bannerImg='" + bannerImg + '\'' +
                        ", addressProofImg='" + addressProofImg + '\'' +
                        ", name='" + name + '\'' +
                        ", gstType=" + gstType +
                        ", nomineeAddress='" + nomineeAddress + '\'' +
                        ", paytm=" + paytm +
                        ", distributorName='" + distributorName + '\'' +
                        ", signatureText='" + signatureText + '\'' +
                        ", nomineeMobile='" + nomineeMobile + '\'' +
                        ", isAttachedToNodal='" + isAttachedToNodal + '\'' +
                        ", generateBill=" + generateBill +
                        ", did=" + did +
                        "}";
    }
}
