/*
 * Binds each product-rate cursor row into a list item that shows a frequency label and a
 * currency-formatted amount. newView inflates the row once and stores its two TextViews in a
 * ViewHolder tag. bindView reads that holder back for every row it fills. The label is looked up
 * in the frequency_array resource by the row's frequency_id, except when the stored role is "16",
 * where one fixed entry is shown for every row.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.cyrovia.cyrovia.R;

public class ProductRateDisplayAdapter extends CursorAdapter {

    public ProductRateDisplayAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_product_rate,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        // A frequency_id outside frequency_array is only logged. The row then shows its amount with
        // an empty frequency.
        viewHolder.freq_name.setText("");
        // The amount is set before the try block, so it is already on screen if a frequency lookup
        // throws.
        viewHolder.val.setText(Utility.format_amount_in_cur(cursor.getDouble(ProductRateDisplayFragment.COL_RATE_AMOUNT)));
        boolean isRole16 = SharedPreferencesManager.getRole().equalsIgnoreCase("16");
        try{

        int frequency_id = cursor.getInt(ProductRateDisplayFragment.COL_FREQUENCY_ID);

        String frequencyString = "";
        // Only ids 1 to 31 go through Html.fromHtml, which renders any markup in those entries to
        // plain text. Other ids use the raw entry, and a negative or too-large id throws there.
        if(!isRole16 && frequency_id>=1 && frequency_id<=31)
        {
            frequencyString = String.valueOf(Html.fromHtml(context.getResources().getStringArray(R.array.frequency_array)[frequency_id]));
        }
        else if(!isRole16){
            frequencyString = context.getResources().getStringArray(R.array.frequency_array)[frequency_id];
        }

        if(isRole16){
            // For role 16 the frequency_id is never used as an index, so entry 51 is the only
            // lookup that can throw.
            viewHolder.freq_name.setText(context.getResources().getStringArray(R.array.frequency_array)
                    [51]);

            String amount =Utility.format_amount_in_cur(cursor.getDouble(ProductRateDisplayFragment.COL_RATE_AMOUNT));
            viewHolder.val.setText(amount);
        }
        else{
            viewHolder.freq_name.setText(frequencyString);

            String amount =Utility.format_amount_in_cur(cursor.getDouble(ProductRateDisplayFragment.COL_RATE_AMOUNT));
            viewHolder.val.setText(amount);
        }
        }catch (ArrayIndexOutOfBoundsException e){
            Log.d("Exception",e.toString());
        }

    }

    static class ViewHolder{
        final TextView freq_name;
        final TextView val;
        /**
         * The lookups run once per inflated view, and bindView reuses the views through the tag.
         */
        ViewHolder(View view){
            freq_name = view.findViewById(R.id.pdf_li_tv_rate_freq);
            val = view.findViewById(R.id.pdf_li_tv_rate_value);
        }
    }
}
