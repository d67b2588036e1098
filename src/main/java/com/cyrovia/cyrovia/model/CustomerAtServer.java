/*
 * Holds one customer account as received from the server, with contact, billing, balance, tax and
 * location data, and moves it in and out of a local database table. getContentValues turns the
 * fields into column values for an insert or update. It tags each row as coming from the server
 * and stamps its create and update times with the current time. fromCursor and fromCursorCable
 * rebuild an instance from those same columns through the private all-field constructor. The cable
 * variant also builds the set-top box list from a second cursor, so any column rename must be made
 * in the writer and in both readers together.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Because the class is Serializable, every field type must also be serializable for an instance to
 * serialize without error, including the elements of the SetTopBoxDetail and DocumentSendData
 * lists.
 */
public class CustomerAtServer implements Serializable {

    /**
     * This is the server's customer id, not a local row key; it is written to and read back from
     * the server_cid column.
     */
    private int id;
    /**
     * Written to and read from the full_name column, not a column called name.
     */
    private String name;
    private String bill_name;
    private String mobile1;
    private String mobile2;
    private String email;
    private String locality;
    private String delivery_address;
    private String billing_address;
    private String last_bill_date;
    private double last_bill_amount;
    private String last_payment_timestamp;
    private double last_payment_amount;
    private double balance_amount;
    /**
     * Kept as a double even though it is a sequence number; it is stored in the seq_no column and
     * read back with getDouble, so the type must match on both paths.
     */
    private double sequence_no;
    private double unbilled_amount;
    /**
     * Maps to the unbilled_date column; the field and column names are swapped relative to each
     * other.
     */
    private String date_unbilled;
    private String last_payment_mode;
    private int bill_type;
    private int bill_frequency;
    private int generate_bill;
    private int is_paid_online;
    /**
     * Maps to the customer_delivery_charge_in_cur column.
     */
    private double delivery_charge_in_cur;
    private int active_yn;
    /**
     * Maps to the status_date column, so it is a status date rather than a generic one.
     */
    private String date;
    private double security_deposit;
    private String gst_no;
    private int igst_applicable;
    private String due_date;
    /**
     * The public constructor and both cursor factories set this to a non-null list, and there is
     * no setter. getContentValues does not write it, so set-top box data never reaches the
     * customer row through this class.
     */
    private List<SetTopBoxDetail> hardware_details;
    private String customer_code;
    private String remark;
    private String follow_up_comments;
    private String follow_up_date;
    private double latitude;
    private double longitude;

    /**
     * Every field except hardware_details keeps its Java default here: numbers are 0, strings are
     * null and docs_img_url is null until its setter is called.
     */
    public CustomerAtServer() {
        hardware_details = new ArrayList<>();
    }

    /**
     * Returns the stored list itself, so any element a caller adds or removes changes this
     * customer's data directly.
     */
    public List<SetTopBoxDetail> getHardware_details() {
        return hardware_details;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public double getDelivery_charge_in_cur() {
        return delivery_charge_in_cur;
    }

    public void setDelivery_charge_in_cur(double delivery_charge_in_cur) {
        this.delivery_charge_in_cur = delivery_charge_in_cur;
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

    /**
     * Neither constructor sets this list, and neither getContentValues nor the cursor factories
     * use it. It stays null unless setDocs_img_url is called.
     */
    private List<DocumentSendData> docs_img_url;

    public List<DocumentSendData> getDocs_img_url() {
        return docs_img_url;
    }

    public void setDocs_img_url(List<DocumentSendData> docs_img_url) {
        this.docs_img_url = docs_img_url;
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
    public String getCustomer_code() {
        return customer_code;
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

    public int getIs_paid_online() {
        return is_paid_online;
    }

    public void setIs_paid_online(int is_paid_online) {
        this.is_paid_online = is_paid_online;
    }

    public String getBilling_address() {
        return billing_address;
    }

    public void setBilling_address(String billing_address) {
        this.billing_address = billing_address;
    }

    public String getLast_bill_date() {
        return last_bill_date;
    }

    public void setLast_bill_date(String last_bill_date) {
        this.last_bill_date = last_bill_date;
    }

    public double getLast_bill_amount() {
        return last_bill_amount;
    }

    public void setLast_bill_amount(double last_bill_amount) {
        this.last_bill_amount = last_bill_amount;
    }

    public String getLast_payment_timestamp() {
        return last_payment_timestamp;
    }

    public void setLast_payment_timestamp(String last_payment_timestamp) {
        this.last_payment_timestamp = last_payment_timestamp;
    }

    public double getLast_payment_amount() {
        return last_payment_amount;
    }

    public void setLast_payment_amount(double last_payment_amount) {
        this.last_payment_amount = last_payment_amount;
    }

    public double getBalance_amount() {
        return balance_amount;
    }

    public void setBalance_amount(double balance_amount) {
        this.balance_amount = balance_amount;
    }


    /**
     * Builds one row of column values, renaming several fields on the way: name goes to full_name,
     * id to server_cid and date to status_date. This method has a side effect: it normalises
     * last_payment_mode on the object itself before writing it. hardware_details and docs_img_url
     * are not included.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("full_name", this.name);
        values.put("remark", this.remark);
        values.put("bill_name", this.bill_name);
        values.put("mobile1", this.mobile1);
        values.put("mobile2", this.mobile2);
        values.put("email", this.email);
        values.put("locality", this.locality);
        values.put("delivery_address", this.delivery_address);
        values.put("billing_address", this.billing_address);
        values.put("last_bill_date", this.last_bill_date);
        values.put("last_bill_amount", this.last_bill_amount);
        values.put("last_payment_timestamp", this.last_payment_timestamp);
        values.put("last_payment_amount", this.last_payment_amount);
        values.put("balance_amount", this.balance_amount);

        // The server id goes into server_cid, and addition_source is set to Utility.SERVER so the
        // local row records that it came from the server.
        values.put("server_cid", this.id);
        values.put("addition_source", Utility.SERVER);

        // Both timestamps are set to the current time on every call. If these values are used for
        // an update rather than an insert, create_timestamp is overwritten as well.
        values.put("create_timestamp", Utility.getCurrentDateTime());
        values.put("upd_timestamp", Utility.getCurrentDateTime());
        values.put("seq_no", this.sequence_no);

        values.put("unbilled_amount", this.unbilled_amount);
        values.put("unbilled_date", this.date_unbilled);
        // The field itself is rewritten, not just the stored value. A null or empty mode becomes
        // "CASH", and " UPI " becomes "UPI". The emptiness check runs before trimming, so a mode
        // made only of spaces, such as "  ", ends up as "" rather than "CASH".
        if (this.last_payment_mode == null || this.last_payment_mode.isEmpty()) {
            this.last_payment_mode = "CASH";
        } else {
            this.last_payment_mode = this.last_payment_mode.trim();
        }
        values.put("last_payment_mode", this.last_payment_mode);


        values.put("bill_type", this.bill_type);
        values.put("bill_frequency", this.bill_frequency);
        values.put("generate_bill", this.generate_bill);
        values.put("is_paid_online", this.is_paid_online);

        values.put("customer_delivery_charge_in_cur", this.delivery_charge_in_cur);
        values.put("active_yn", this.active_yn);
        values.put("status_date", this.date);
        values.put("security_deposit", this.security_deposit);
        values.put("gst_no", this.gst_no);

        values.put("igst_applicable", this.igst_applicable);
        values.put("due_date", this.due_date);
        values.put("customer_code", this.customer_code);

        values.put("follow_up_date", this.follow_up_date);
        values.put("follow_up_comments", this.follow_up_comments);

        // Coordinates that were never set are written as 0.0, not as null.
        values.put("latitude", this.latitude);
        values.put("longitude", this.longitude);
        return values;
    }

    public double getUnbilled_amount() {
        return unbilled_amount;
    }

    public void setUnbilled_amount(double unbilled_amount) {
        this.unbilled_amount = unbilled_amount;
    }

    public String getDate_unbilled() {
        return date_unbilled;
    }

    public void setDate_unbilled(String date_unbilled) {
        this.date_unbilled = date_unbilled;
    }

    public double getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(double sequence_no) {
        this.sequence_no = sequence_no;
    }

    public String getLast_payment_mode() {
        return last_payment_mode;
    }

    public void setLast_payment_mode(String last_payment_mode) {
        this.last_payment_mode = last_payment_mode;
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

    public int getGenerate_bill() {
        return generate_bill;
    }

    public void setGenerate_bill(int generate_bill) {
        this.generate_bill = generate_bill;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFollow_up_date() {
        return follow_up_date;
    }

    public void setFollow_up_date(String follow_up_date) {
        this.follow_up_date = follow_up_date;
    }

    public String getFollow_up_comments() {
        return follow_up_comments;
    }

    public void setFollow_up_comments(String follow_up_comments) {
        this.follow_up_comments = follow_up_comments;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Reads only the cursor's current row, so the caller must have moved it onto a valid row
     * first. getColumnIndexOrThrow throws if any named column is missing from the query. The
     * result always has an empty hardware list and a null docs_img_url. The cursor is not moved or
     * closed here.
     */
    public static CustomerAtServer fromCursor(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndexOrThrow("server_cid"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("full_name"));
        String bill_name = cursor.getString(cursor.getColumnIndexOrThrow("bill_name"));
        String mobile1 = cursor.getString(cursor.getColumnIndexOrThrow("mobile1"));
        String remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));
        String mobile2 = cursor.getString(cursor.getColumnIndexOrThrow("mobile2"));
        String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        String locality = cursor.getString(cursor.getColumnIndexOrThrow("locality"));
        String delivery_address = cursor.getString(cursor.getColumnIndexOrThrow("delivery_address"));
        String billing_address = cursor.getString(cursor.getColumnIndexOrThrow("billing_address"));
        String last_bill_date = cursor.getString(cursor.getColumnIndexOrThrow("last_bill_date"));
        double last_bill_amount = cursor.getDouble(cursor.getColumnIndexOrThrow("last_bill_amount"));
        String last_payment_timestamp = cursor.getString(cursor.getColumnIndexOrThrow("last_payment_timestamp"));
        double last_payment_amount = cursor.getDouble(cursor.getColumnIndexOrThrow("last_payment_amount"));
        double balance_amount = cursor.getDouble(cursor.getColumnIndexOrThrow("balance_amount"));
        double seq_no = cursor.getDouble(cursor.getColumnIndexOrThrow("seq_no"));
        double unbilled_amount = cursor.getDouble(cursor.getColumnIndexOrThrow("unbilled_amount"));
        String date_unbilled = cursor.getString(cursor.getColumnIndexOrThrow("unbilled_date"));
        String last_payment_mode = cursor.getString(cursor.getColumnIndexOrThrow("last_payment_mode"));

        int bill_type = cursor.getInt(cursor.getColumnIndexOrThrow("bill_type"));
        int bill_frequency = cursor.getInt(cursor.getColumnIndexOrThrow("bill_frequency"));
        int generate_bill = cursor.getInt(cursor.getColumnIndexOrThrow("generate_bill"));
        int is_paid_online = cursor.getInt(cursor.getColumnIndexOrThrow("is_paid_online"));
        double delivery_charge = cursor.getDouble(cursor.getColumnIndexOrThrow("customer_delivery_charge_in_cur"));
        int active_yn = cursor.getInt(cursor.getColumnIndexOrThrow("active_yn"));
        String date = cursor.getString(cursor.getColumnIndexOrThrow("status_date"));
        double security_deposit = cursor.getDouble(cursor.getColumnIndexOrThrow("security_deposit"));
        String gst_no = cursor.getString(cursor.getColumnIndexOrThrow("gst_no"));
        String due_date = cursor.getString(cursor.getColumnIndexOrThrow("due_date"));
        String customer_code = cursor.getString(cursor.getColumnIndexOrThrow("customer_code"));
        int igst_applicable = cursor.getInt(cursor.getColumnIndexOrThrow("igst_applicable"));
        String follow_up_date = cursor.getString(cursor.getColumnIndexOrThrow("follow_up_date"));
        String follow_up_comments = cursor.getString(cursor.getColumnIndexOrThrow("follow_up_comments"));

        double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));

        // Arguments follow the private constructor's order, with remark third, not the field
        // declaration order. A new, empty hardware list is passed for each call.
        return new CustomerAtServer(id, name, remark, bill_name, mobile1, mobile2, email, locality, delivery_address, billing_address, last_bill_date, last_bill_amount, last_payment_timestamp, last_payment_amount, balance_amount,
                seq_no, unbilled_amount, date_unbilled, last_payment_mode, bill_type, bill_frequency, generate_bill, is_paid_online, delivery_charge, active_yn, date, security_deposit, gst_no, igst_applicable, due_date,
                new ArrayList<>(), customer_code,follow_up_date, follow_up_comments,latitude,longitude);
    }

    /**
     * Reads the customer from the current row of cursor_customer, which the caller must position.
     * It then walks cursor_hardware_data with moveToNext from its current position to the end, so
     * that cursor should start before its first row. The hardware cursor ends up past its last
     * row, and neither cursor is closed here.
     */
    public static CustomerAtServer fromCursorCable(Cursor cursor_customer, Cursor cursor_hardware_data) {

        int id = cursor_customer.getInt(cursor_customer.getColumnIndexOrThrow("server_cid"));
        String name = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("full_name"));
        String bill_name = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("bill_name"));
        String mobile1 = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("mobile1"));
        String mobile2 = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("mobile2"));
        String email = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("email"));
        String locality = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("locality"));
        String delivery_address = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("delivery_address"));
        String billing_address = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("billing_address"));
        String last_bill_date = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("last_bill_date"));
        double last_bill_amount = cursor_customer.getDouble(cursor_customer.getColumnIndexOrThrow("last_bill_amount"));
        String last_payment_timestamp = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("last_payment_timestamp"));
        double last_payment_amount = cursor_customer.getDouble(cursor_customer.getColumnIndexOrThrow("last_payment_amount"));
        double balance_amount = cursor_customer.getDouble(cursor_customer.getColumnIndexOrThrow("balance_amount"));
        double seq_no = cursor_customer.getDouble(cursor_customer.getColumnIndexOrThrow("seq_no"));
        double unbilled_amount = cursor_customer.getDouble(cursor_customer.getColumnIndexOrThrow("unbilled_amount"));
        String date_unbilled = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("unbilled_date"));
        String last_payment_mode = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("last_payment_mode"));

        String remark = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("remark"));
        int bill_type = cursor_customer.getInt(cursor_customer.getColumnIndexOrThrow("bill_type"));
        int bill_frequency = cursor_customer.getInt(cursor_customer.getColumnIndexOrThrow("bill_frequency"));
        int generate_bill = cursor_customer.getInt(cursor_customer.getColumnIndexOrThrow("generate_bill"));
        int is_paid_online = cursor_customer.getInt(cursor_customer.getColumnIndexOrThrow("is_paid_online"));
        double delivery_charge = cursor_customer.getDouble(cursor_customer.getColumnIndexOrThrow("customer_delivery_charge_in_cur"));
        int active_yn = cursor_customer.getInt(cursor_customer.getColumnIndexOrThrow("active_yn"));
        String date = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("status_date"));
        double security_deposit = cursor_customer.getDouble(cursor_customer.getColumnIndexOrThrow("security_deposit"));
        String gst_no = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("gst_no"));
        String due_date = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("due_date"));
        String customer_code = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("customer_code"));
        int igst_applicable = cursor_customer.getInt(cursor_customer.getColumnIndexOrThrow("igst_applicable"));
        String follow_up_date = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("follow_up_date"));
        String follow_up_comments = cursor_customer.getString(cursor_customer.getColumnIndexOrThrow("follow_up_comments"));
        double latitude = cursor_customer.getDouble(cursor_customer.getColumnIndexOrThrow("latitude"));
        double longitude = cursor_customer.getDouble(cursor_customer.getColumnIndexOrThrow("longitude"));


        List<String> stbNumber = new ArrayList<>();
        List<String> cardNumber = new ArrayList<>();
        List<String> name_of_stb = new ArrayList<>();
        List<String> membership_number = new ArrayList<>();
        // Each hardware row adds exactly one entry to each of the four lists, replacing a null
        // column with "". Each column is read twice: once for the null test and once for the
        // value.
        while (cursor_hardware_data.moveToNext()) {
            stbNumber.add(cursor_hardware_data.getString(cursor_hardware_data.getColumnIndexOrThrow("stb_no")) == null ? "" : cursor_hardware_data.getString(cursor_hardware_data.getColumnIndexOrThrow("stb_no")));
            cardNumber.add(cursor_hardware_data.getString(cursor_hardware_data.getColumnIndexOrThrow("card_no")) == null ? "" : cursor_hardware_data.getString(cursor_hardware_data.getColumnIndexOrThrow("card_no")));
            name_of_stb.add(cursor_hardware_data.getString(cursor_hardware_data.getColumnIndexOrThrow("stb_name")) == null ? "" : cursor_hardware_data.getString(cursor_hardware_data.getColumnIndexOrThrow("stb_name")));
            membership_number.add(cursor_hardware_data.getString(cursor_hardware_data.getColumnIndexOrThrow("membership_no")) == null ? "" : cursor_hardware_data.getString(cursor_hardware_data.getColumnIndexOrThrow("membership_no")));
        }
        List<SetTopBoxDetail> hardware_data_list = new ArrayList<>();
        // Because the loop above adds to all four lists for every row, they always have the same
        // length, so max_size equals the number of hardware rows. For example, three rows give
        // max_size 3 and three SetTopBoxDetail objects. The size checks below would only supply ""
        // if the lengths ever differed.
        int max_size = Math.max(name_of_stb.size(),Math.max(stbNumber.size(),cardNumber.size()));
        for (int i=0;i<max_size;i++){

            String stb_name_hard = name_of_stb.size() > i ? name_of_stb.get(i) : "";
            String stb_no_hard = stbNumber.size() > i ? stbNumber.get(i) : "";
            String card_no_hard = cardNumber.size() > i ? cardNumber.get(i): "";
            String membership_no_hard = membership_number.size() > i ? membership_number.get(i) : "";
            // The values are passed in the order name, set-top box number, card number, membership
            // number. That order must match SetTopBoxDetail's constructor parameters.
            hardware_data_list.add(new SetTopBoxDetail(stb_name_hard,stb_no_hard,card_no_hard, membership_no_hard));
        }

        return new CustomerAtServer(id, name, remark, bill_name, mobile1, mobile2, email, locality, delivery_address, billing_address, last_bill_date, last_bill_amount, last_payment_timestamp, last_payment_amount, balance_amount,
                seq_no, unbilled_amount, date_unbilled, last_payment_mode, bill_type, bill_frequency, generate_bill, is_paid_online, delivery_charge, active_yn, date, security_deposit, gst_no, igst_applicable, due_date, hardware_data_list, customer_code,follow_up_date, follow_up_comments,latitude,longitude);
    }

    /**
     * Used only by the two cursor factories. Its parameter order places remark third, unlike the
     * field order, so each call site must list its arguments in this exact sequence.
     */
    private CustomerAtServer(int id, String name, String remark, String bill_name, String mobile1, String mobile2, String email, String locality, String delivery_address, String billing_address, String last_bill_date, double last_bill_amount,
                             String last_payment_timestamp, double last_payment_amount, double balance_amount, double sequence_no, double unbilled_amount, String date_unbilled, String last_payment_mode, int bill_type, int bill_frequency, int generate_bill,
                             int is_paid_online, double delivery_charge_in_cur, int active_yn, String date, double security_deposit, String gst_no, int igst_applicable, String due_date, List<SetTopBoxDetail> hardware_details, String customer_code, String follow_up_date,
                             String follow_up_comments,double latitude,double longitude) {
        this.hardware_details = new ArrayList<>();
        this.id = id;
        this.name = name;
        this.bill_name = bill_name;
        this.mobile1 = mobile1;
        this.mobile2 = mobile2;
        this.email = email;
        this.locality = locality;
        this.delivery_address = delivery_address;
        this.billing_address = billing_address;
        this.last_bill_date = last_bill_date;
        this.last_bill_amount = last_bill_amount;
        this.last_payment_timestamp = last_payment_timestamp;
        this.last_payment_amount = last_payment_amount;
        this.balance_amount = balance_amount;

        this.sequence_no = sequence_no;
        this.unbilled_amount = unbilled_amount;
        this.date_unbilled = date_unbilled;
        this.last_payment_mode = last_payment_mode;

        this.bill_type = bill_type;
        this.bill_frequency = bill_frequency;
        this.generate_bill = generate_bill;
        this.is_paid_online = is_paid_online;

        this.delivery_charge_in_cur = delivery_charge_in_cur;
        this.active_yn = active_yn;
        this.date = date;
        this.security_deposit = security_deposit;
        this.gst_no = gst_no;
        this.igst_applicable = igst_applicable;
        this.due_date = due_date;
        // Stores the caller's list object directly, replacing the empty list created at the top of
        // this constructor. Both factories pass a list built just for this instance.
        this.hardware_details = hardware_details;
        this.customer_code = customer_code;
        this.remark = remark;
        this.follow_up_comments = follow_up_comments;
        this.follow_up_date = follow_up_date;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
