/*
 * Holds extra charges for one product: a product id, a start and end date, and four delivery and
 * discount amounts. fromCursor builds one from a local row. isequal compares its amounts with a
 * ProductExtrasAtServer. checkAllZero reports whether every amount is zero. getContentValues
 * writes only the id and amounts, so the dates never reach a row from here.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class ProductExtraInsertRequest implements  Serializable {



    private int product_id;
    /**
     * Starts as Utility.LOW_DATE. Field initializers run before either constructor body, so a
     * no-argument instance keeps this value until setDate changes it.
     */
    private String start_date = Utility.LOW_DATE;
    /**
     * No constructor, getter or setter touches end_date, so it stays Utility.HIGH_DATE for every
     * instance.
     */
    private String end_date = Utility.HIGH_DATE;


    private double delivery_charge_in_cur;
    private double delivery_charge_in_perc;
    private double product_discount_in_cur;
    private double product_discount_in_perc;

    public ProductExtraInsertRequest(){
    }

    /**
     * Private; only fromCursor calls it. end_date is not a parameter, so it keeps its initial
     * value.
     */
    private ProductExtraInsertRequest (
            int product_id,
            String start_date,
            double delivery_cur,
            double delivery_perc,
            double discount_cur,
            double discount_per){

        this.product_id = product_id;
        this.start_date = start_date;
        this.delivery_charge_in_cur = delivery_cur;
        this.delivery_charge_in_perc = delivery_perc;
        this.product_discount_in_cur = discount_cur;
        this.product_discount_in_perc = discount_per;

    }

    /**
     * Reads product_id, start_date and the four amounts by column name, so the cursor must hold
     * those columns. The amounts come from the delivery_in_* and discount_in_* columns, whose
     * names differ from the field names.
     */
    public static ProductExtraInsertRequest fromCursor(Cursor cursor){
        int product_id = cursor.getInt(cursor.getColumnIndex("product_id"));
        String start_date = cursor.getString(cursor.getColumnIndex("start_date"));
        double delivery_cur = cursor.getDouble(cursor.getColumnIndex("delivery_in_cur"));
        double delivery_perc = cursor.getDouble(cursor.getColumnIndex("delivery_in_perc"));
        double discount_cur = cursor.getDouble(cursor.getColumnIndex("discount_in_cur"));
        double discount_per = cursor.getDouble(cursor.getColumnIndex("discount_in_perc"));



        return new ProductExtraInsertRequest(
                product_id,
                        start_date,
                        delivery_cur,
                        delivery_perc,
                        discount_cur,
                        discount_per);
    }


    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    /**
     * Named getDate but reads start_date; setDate below writes the same field.
     */
    public String getDate() {
        return start_date;
    }

    public void setDate(String date) {
        this.start_date = date;
    }

    public double getDelivery_charge_in_cur() {
        return delivery_charge_in_cur;
    }

    public void setDelivery_charge_in_cur(double delivery_charge_in_cur) {
        this.delivery_charge_in_cur = delivery_charge_in_cur;
    }

    public double getDelivery_charge_in_perc() {
        return delivery_charge_in_perc;
    }

    public void setDelivery_charge_in_perc(double delivery_charge_in_perc) {
        this.delivery_charge_in_perc = delivery_charge_in_perc;
    }

    public double getProduct_discount_in_cur() {
        return product_discount_in_cur;
    }

    public void setProduct_discount_in_cur(double product_discount_in_cur) {
        this.product_discount_in_cur = product_discount_in_cur;
    }

    public double getProduct_discount_in_perc() {
        return product_discount_in_perc;
    }

    public void setProduct_discount_in_perc(double product_discount_in_perc) {
        this.product_discount_in_perc = product_discount_in_perc;
    }

    /**
     * Compares only the four amounts, using exact double equality; product id and dates are
     * ignored. For example, 10.0 against 10.0 matches, but 0.1+0.2 against 0.3 does not, and the
     * method returns false.
     */
    public boolean isequal(ProductExtrasAtServer pe) {
        if(delivery_charge_in_cur != pe.getDelivery_charge_in_cur()	           ) return false;
        if(delivery_charge_in_perc != pe.getDelivery_charge_in_perc()	       ) return false;
        if(product_discount_in_cur != pe.getProduct_discount_in_cur()	       ) return false;
        if(product_discount_in_perc != pe.getProduct_discount_in_perc()	       ) return false;

        return true;
    }

    /**
     * Holds the product id and four amounts under the same column names fromCursor reads. The
     * start date, end date and timestamps are left out.
     */
    public ContentValues getContentValues() {
        ContentValues values  = new ContentValues();

        values.put("product_id", product_id);
        values.put("delivery_in_cur",   delivery_charge_in_cur);
        values.put("delivery_in_perc",   delivery_charge_in_perc);
        values.put("discount_in_cur",   product_discount_in_cur);
        values.put("discount_in_perc",   product_discount_in_perc);

        return values;
    }
    /**
     * Returns false at the first non-zero amount. -0.0 compares equal to 0, so it counts as zero
     * here.
     */
    public boolean checkAllZero(){
        if(delivery_charge_in_cur!=0) return  false;
        if(delivery_charge_in_perc!=0) return  false;
        if(product_discount_in_cur!=0) return  false;
        if(product_discount_in_perc!=0) return  false;
        return true;
    }
}
