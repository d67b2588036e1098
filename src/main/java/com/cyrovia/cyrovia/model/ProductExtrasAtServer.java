/*
 * Extras record for one product: start and end dates, plus delivery charge and discount, each as
 * an amount and a percentage. fromCursor reads one local row into the private constructor.
 * getContentValues writes it back with both dates and fresh create and update timestamps.
 * ProductExtraInsertRequest.isequal reads its four amount getters to decide whether its own values
 * match.
 */
package com.cyrovia.cyrovia.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrovia.cyrovia.NewsPaper.Utility;

import java.io.Serializable;

public class ProductExtrasAtServer implements Serializable {
    
	private int product_id;
	private String start_date;
    private String end_date;

	private double delivery_charge_in_cur;
	private double delivery_charge_in_perc;
	private double product_discount_in_cur;
	private double product_discount_in_perc;
	
	public ProductExtrasAtServer(){
		
	}
	
	/**
	 * Private, so filled instances come only from fromCursor. The no-argument constructor leaves
	 * both dates null and all amounts at 0.
	 */
	private ProductExtrasAtServer (  
			int pid , 
			String s_date ,
			String e_date ,
			double del_cur,
			double del_perc,
			double dis_cur, 
			double dis_perc){
		
		product_id = pid;
		start_date = s_date;
		end_date = e_date;
		delivery_charge_in_cur = del_cur;
		delivery_charge_in_perc = del_perc;
		product_discount_in_cur = dis_cur;
		product_discount_in_perc = dis_perc;
		
		
	}
	
	/**
	 * Column names differ from the field names: delivery_in_cur and its siblings feed the
	 * delivery_charge_* and product_discount_* fields. All seven columns must be present in the
	 * cursor.
	 */
	public static ProductExtrasAtServer fromCursor(Cursor cursor){
		
		int pid = cursor.getInt(cursor.getColumnIndex("product_id"));
		String s_date = cursor.getString(cursor.getColumnIndex("start_date"));
		String e_date = cursor.getString(cursor.getColumnIndex("end_date"));
		
		double del_cur = cursor.getDouble(cursor.getColumnIndex("delivery_in_cur"));
		double del_perc= cursor.getDouble(cursor.getColumnIndex("delivery_in_perc"));
		double dis_cur= cursor.getDouble(cursor.getColumnIndex("discount_in_cur"));
		double dis_perc= cursor.getDouble(cursor.getColumnIndex("discount_in_perc"));
		
		return new ProductExtrasAtServer (  
				pid ,
				s_date,
				e_date,
				del_cur,
				del_perc,
				dis_cur, 
				dis_perc);
	
		
	}
	
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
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
	public int getProduct_id() {
		return product_id;
	}
	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}
	
	/**
	 * Unlike ProductExtraInsertRequest.getContentValues, this includes start_date, end_date and
	 * both timestamps. Both timestamps take the current date-time at the moment of the call.
	 */
	public ContentValues getContentValues(){
		
		ContentValues values  = new ContentValues();
		
		values.put("product_id", product_id);
		values.put("delivery_in_cur",   delivery_charge_in_cur);
		values.put("delivery_in_perc",   delivery_charge_in_perc);
		values.put("discount_in_cur",   product_discount_in_cur);
		values.put("discount_in_perc",   product_discount_in_perc);
	    
		values.put("start_date",   start_date);
		values.put("end_date",   end_date);
		
		values.put("create_timestamp",   Utility.getCurrentDateTime());
		values.put("upd_timestamp",   Utility.getCurrentDateTime());
		
		return values;
		
	}
	
}
