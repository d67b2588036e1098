/*
 * Calendar day cell with four looks, each set by an explicit call. Current and selected days get a
 * drawable background with white text, normal days get black text on white, and hidden days get
 * white text on white. The hidden look keeps the number in the layout but makes it invisible. Each
 * call overwrites both colors, and no state is kept.
 */
package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyrovia.cyrovia.R;

public class DayTextView extends AppCompatTextView{

	public DayTextView(Context context) {
		super(context);
		 
	}
	public DayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
      
    }
	
	 public DayTextView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	       
	    }
	 public void markAsCurrentDay(){
		 setBackgroundResource(R.drawable.current_date_bg);
		 setTextColor(Color.WHITE);
	 }
	 public void markAsSelectedDay(){
		 setBackgroundResource(R.drawable.select_date_bg);
		 setTextColor(Color.WHITE);
	 }
	 
	 public void markAsNoramlDay(){
		 setBackgroundColor(Color.WHITE);
		 setTextColor(Color.BLACK);
	 }
	 public void dontShow(){
		
		 setBackgroundColor(Color.WHITE);
		 setTextColor(Color.WHITE);
	 }
	 
}
