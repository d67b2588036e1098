/*
 * Carries one set-top box record between server JSON, which Gson reads through the SerializedName
 * keys, and the local database. fromCursor builds a record from a local row. getContentValues
 * turns a server record into a local row and looks up the customer's local id on the way. That
 * lookup queries the database through DbHelper.instance, so it must be set before getContentValues
 * is called.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.data.DbHelper;

import java.io.Serializable;

public class SetTopBoxDetail implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("customer_id")
    @Expose
    private int customer_id;

    /**
     * JSON keys differ from the field names: card_mac fills card_no, stb_ip fills stb_no and
     * stb_name_router fills stb_name.
     */
    @SerializedName("card_mac")
    @Expose
    private String card_no;

    @SerializedName("stb_ip")
    @Expose
    private String stb_no;

    @SerializedName("stb_name_router")
    @Expose
    private String stb_name;

    @SerializedName("membership_no")
    @Expose
    private String membership_no;

    /**
     * Takes name, number, card, membership, while the five-argument constructor takes card,
     * number, name, membership after the customer id. All four are Strings, so swapped arguments
     * compile and mix up the values.
     */
    public SetTopBoxDetail(String stb_name, String stb_no, String card_no, String membership_no) {
        this.stb_name = stb_name;
        this.stb_no = stb_no;
        this.card_no = card_no;
        this.membership_no = membership_no;
    }

    public SetTopBoxDetail() {
    }

    public SetTopBoxDetail(int customer_id, String card_no, String stb_no, String stb_name, String membership_no) {
        this.customer_id = customer_id;
        this.card_no = card_no;
        this.stb_no = stb_no;
        this.stb_name = stb_name;
        this.membership_no = membership_no;
    }


    /**
     * Reads only the four text columns, so id and customer_id stay 0 in the result.
     */
    public static SetTopBoxDetail fromCursor(Cursor cursor) {

        String card_no = cursor.getString(cursor.getColumnIndex("card_no"));
        String stb_no = cursor.getString(cursor.getColumnIndex("stb_no"));
        String stb_name = cursor.getString(cursor.getColumnIndex("stb_name"));
        String membership_no = cursor.getString(cursor.getColumnIndex("membership_no"));

        SetTopBoxDetail setTopBoxDetail = new SetTopBoxDetail(stb_name, stb_no, card_no, membership_no);

        return setTopBoxDetail;
    }

    public int getId() {
        return id;
    }

    /**
     * server_id gets the record id and c_server_id the customer's server id. c_id gets the local
     * customer row found by getCustomerLocalId, which is 0 when no local customer has that server
     * id.
     */
    public ContentValues getContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("server_id", id);
        contentValues.put("c_id", getCustomerLocalId(customer_id));
        contentValues.put("c_server_id", customer_id);
        // TextUtils.isEmpty treats null and "" alike, so each missing text is stored as an empty
        // string rather than SQL NULL.
        contentValues.put("stb_name", TextUtils.isEmpty(stb_name) ? "" : stb_name);
        contentValues.put("stb_no", TextUtils.isEmpty(stb_no) ? "" : stb_no);
        contentValues.put("card_no", TextUtils.isEmpty(card_no) ? "" : card_no);
        contentValues.put("membership_no", TextUtils.isEmpty(membership_no) ? "" : membership_no);

        contentValues.put("addition_source", Utility.SERVER);

        return contentValues;
    }

    // Looks up the local row id of the customer with the given server id; 0 if not found.
    private int getCustomerLocalId(int c_id) {

        int cid = 0;
        Cursor cursor1 = DbHelper.instance.getWritableDatabase().rawQuery("SELECT _id FROM customer where server_cid = " + c_id, null);

        // If several customers share the server id, the first returned row's _id is used.
        if (cursor1 != null && cursor1.getCount() > 0) {
            cursor1.moveToFirst();
            cid = cursor1.getInt(cursor1.getColumnIndex("_id"));
        }
        cursor1.close();

        return cid;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public String getSetTopBoxName() {
        return stb_name;
    }

    public String getSetTopBoxNumber() {
        return stb_no;
    }

    public String getMembership_no() {
        return membership_no;
    }

    public String getCardNumber() {
        return card_no;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public void setStb_no(String stb_no) {
        this.stb_no = stb_no;
    }

    public void setStb_name(String stb_name) {
        this.stb_name = stb_name;
    }

    public void setMembership_no(String membership_no) {
        this.membership_no = membership_no;
    }
}
