/*
 * Product record that moves between the local product table and the server. fromCursor reads one
 * row into the private all-field constructor. getContentValues builds the values for inserting a
 * new row and stamps its source and both timestamps. getUpdateContentValues builds the values for
 * an existing row and leaves its source and creation time alone. language_id and category_id are
 * boxed Integers that neither the cursor nor the content values touch, so they stay null unless
 * set.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class ProductAtServer implements Serializable {
    private int id;
    private String name;
    private String hsn_code;
    private String description;
    /**
     * Two accessor pairs share this field: getDelivery_charge_in_cur/setDelivery_charge_in_cur and
     * getDelivery_in_cur/setDelivery_in_cur read and write the same value.
     */
    private double delivery_charge_in_cur;
    private int active_yn;
    private String date;
    private double gst;
    private String genre;
    private String hd_sd;
    private String pay_fta;
    private int is_bouquet;
    /**
     * Kept as one string and copied to and from the child_ids column as it is; nothing here parses
     * it.
     */
    private String child_ids;
    private double channel_price;
    /**
     * Written by both setBroadcaster and setBroadCaster, and read only by getBroadCaster.
     */
    private String broadcaster;
    // Set only by the water plan name screen; left null, and so out of the request, elsewhere.
    private Integer language_id;
    /**
     * Has a getter and setter but no column, so this class never loads it from or saves it to the
     * database.
     */
    private Integer category_id;

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    /**
     * Outside the cursor path, only setProduct_code writes it. There is no getter, so the value
     * leaves the object only through the content values.
     */
    private String product_code;

    public void setBroadcaster(String broadcaster) {
        this.broadcaster = broadcaster;
    }

    public String getBroadCaster() {
        return broadcaster;
    }

    public void setBroadCaster(String bc) {
        this.broadcaster = bc;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getChild_ids() {
        return child_ids;
    }

    public void setChild_ids(String child_ids) {
        this.child_ids = child_ids;
    }

    public String getHd_sd() {
        return hd_sd;
    }

    public void setHd_sd(String hd_sd) {
        this.hd_sd = hd_sd;
    }

    public String getPay_fta() {
        return pay_fta;
    }

    public void setPay_fta(String pay_fta) {
        this.pay_fta = pay_fta;
    }

    public ProductAtServer() {
    }

    /**
     * Private, so a record with every column filled comes only from fromCursor; other callers
     * start from the empty constructor and use setters. The hsn parameter comes last, after
     * product_code.
     */
    private ProductAtServer(String name, String description, int id,
                            double delivery_charge_in_cur, int active_yn, String date,
                            double gst, String genre, String hd_sd, String pay_fta,
                            int is_bouquet, String child_ids, double channel_price, String broadcaster, String product_code,
                            String hsn) {
        this.name = name;
        this.description = description;
        this.id = id;
        this.delivery_charge_in_cur = delivery_charge_in_cur;
        this.active_yn = active_yn;
        this.date = date;
        this.gst = gst;
        this.genre = genre;
        this.hd_sd = hd_sd;
        this.pay_fta = pay_fta;
        this.is_bouquet = is_bouquet;
        this.child_ids = child_ids;
        this.channel_price = channel_price;
        this.broadcaster = broadcaster;
        this.product_code = product_code;
        this.hsn_code = hsn;

    }

    public double getDelivery_charge_in_cur() {
        return delivery_charge_in_cur;
    }

    public void setDelivery_charge_in_cur(double delivery_charge_in_cur) {
        this.delivery_charge_in_cur = delivery_charge_in_cur;
    }

    public int getIs_bouquet() {
        return is_bouquet;
    }

    public void setIs_bouquet(int is_bouquet) {
        this.is_bouquet = is_bouquet;
    }

    public double getGst() {
        return gst;
    }

    public void setGst(double gst) {
        this.gst = gst;
    }

    public double getDelivery_in_cur() {
        return delivery_charge_in_cur;
    }

    public void setDelivery_in_cur(double delivery_charge_in_cur) {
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

    public String getHsn_code() {
        return hsn_code;
    }

    public void setHsn_code(String hsn_code) {
        this.hsn_code = hsn_code;
    }

    /**
     * Looks up each column by name, so the cursor must hold all sixteen columns read here. The
     * caller positions it on a row first. The id comes from server_pid and the date from
     * status_date, the same names getContentValues writes.
     */
    public static ProductAtServer fromCursor(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("product_name"));
        String description = cursor.getString(cursor.getColumnIndex("product_desc"));
        int id = cursor.getInt(cursor.getColumnIndex("server_pid"));
        int active_yn = cursor.getInt(cursor.getColumnIndex("active_yn"));
        double delivery_charge_in_cur = cursor.getDouble(cursor.getColumnIndex("delivery_charge_in_cur"));
        double gst = cursor.getDouble(cursor.getColumnIndex("gst"));
        String date = cursor.getString(cursor.getColumnIndex("status_date"));
        String genre = cursor.getString(cursor.getColumnIndex("genre"));
        String hd_sd = cursor.getString(cursor.getColumnIndex("hd_sd"));
        String pay_fta = cursor.getString(cursor.getColumnIndex("pay_fta"));
        String child_ids = cursor.getString(cursor.getColumnIndex("child_ids"));
        int is_bouquet = cursor.getInt(cursor.getColumnIndex("is_bouquet"));
        double channel_price = cursor.getDouble(cursor.getColumnIndex("channel_price"));
        String broadcaster = cursor.getString(cursor.getColumnIndex("broadcaster"));
        String product_code = cursor.getString(cursor.getColumnIndex("product_code"));
        String hsn_code = cursor.getString(cursor.getColumnIndex("hsn_code"));


        return new ProductAtServer(
                name,
                description,
                id,
                delivery_charge_in_cur,
                active_yn,
                date,
                gst,
                genre,
                hd_sd,
                pay_fta,
                is_bouquet,
                child_ids,
                channel_price,
                broadcaster, product_code, hsn_code);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Covers only id, name, description, delivery charge, active flag and date. Genre, prices,
     * codes and the other fields do not appear in the output.
     */
    @Override
    public String toString() {
        return "ProductAtServer{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", delivery_charge_in_cur=" + delivery_charge_in_cur +
                ", active_yn=" + active_yn +
                ", date='" + date + '\'' +
                '}';
    }

    /**
     * Values for inserting a new row: every column fromCursor reads, plus addition_source set to
     * Utility.SERVER and both timestamps set to the current date-time.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("product_name", name);
        values.put("product_desc", description);
        values.put("server_pid", id);
        values.put("delivery_charge_in_cur", delivery_charge_in_cur);
        values.put("active_yn", active_yn);
        values.put("status_date", date);
        values.put("addition_source", Utility.SERVER);
        values.put("create_timestamp", Utility.getCurrentDateTime());
        values.put("upd_timestamp", Utility.getCurrentDateTime());
        values.put("gst", gst);
        values.put("pay_fta", pay_fta);
        values.put("genre", genre);
        values.put("hd_sd", this.hd_sd);
        values.put("is_bouquet", is_bouquet);
        values.put("child_ids", child_ids);
        values.put("channel_price", channel_price);
        values.put("broadcaster", broadcaster);
        values.put("product_code", product_code);
        values.put("hsn_code", hsn_code);
        return values;
    }

    /**
     * Values for updating an existing row: the same product columns as getContentValues, with only
     * upd_timestamp refreshed. addition_source and create_timestamp are left out, so the row keeps
     * the source and creation time it was inserted with.
     */
    public ContentValues getUpdateContentValues() {
        ContentValues values = new ContentValues();

        values.put("product_name", name);
        values.put("product_desc", description);
        values.put("delivery_charge_in_cur", delivery_charge_in_cur);
        values.put("active_yn", active_yn);
        values.put("status_date", date);
        values.put("server_pid", id);
        values.put("upd_timestamp", Utility.getCurrentDateTime());
        values.put("gst", gst);
        values.put("pay_fta", pay_fta);
        values.put("genre", genre);
        values.put("hd_sd", this.hd_sd);
        values.put("is_bouquet", is_bouquet);
        values.put("child_ids", child_ids);
        values.put("channel_price", channel_price);
        values.put("broadcaster", broadcaster);
        values.put("product_code", product_code);
        values.put("hsn_code", hsn_code);
        return values;
    }

    /**
     * Takes an int and boxes it, so once this is called the field is no longer null.
     */
    public void setLanguage_id(int language_id) {
        this.language_id = language_id;
    }

    /**
     * Returns null until setCategory_id is called, because the field is a boxed Integer with no
     * initial value.
     */
    public Integer getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public double getChannel_price() {
        return channel_price;
    }

    public void setChannel_price(double ch_price) {
        this.channel_price = ch_price;
    }
}
