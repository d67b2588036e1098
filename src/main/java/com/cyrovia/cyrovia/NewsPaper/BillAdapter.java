/*
 * A list adapter that shows one bill line per row, each row showing a product name, a day count
 * and an amount, and it can expand to show delivery and GST details. Rows come either from the
 * constructor, which stores the result of cloneMe for each product, or from addEditBillItem, which
 * builds new rows from edited items. getView inflates or reuses a row, resets it to the collapsed
 * look, fills its texts and attaches a click listener. Each tap on the row flips it between the
 * collapsed and expanded views. The visibility of the delivery label serves as the only record of
 * which view a row is in.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.Balance.EditBillItem;
import com.cyrovia.cyrovia.model.BillGetResponse;

import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and indexed directly by row position; getList hands this same list out.
     */
    private final List<BillGetResponse.Product_Total> objects = new ArrayList<>();
    /**
     * getView needs this for the inflater and for string resources, and only the two-argument
     * constructor sets it.
     */
    private Context mContext;

    public BillAdapter() {
    }

    /**
     * A null list leaves the adapter empty, and each stored row is the result of cloneMe rather
     * than the caller's element.
     */
    public BillAdapter(Context mContext, List<BillGetResponse.Product_Total> mObjects) {
        this.mContext = mContext;
        if(mObjects != null){
            for (BillGetResponse.Product_Total pT : mObjects){
                objects.add(pT.cloneMe());
            }
        }
    }

    /**
     * Appends one row per edited item, with net and gross both set to the item's amount so the row
     * shows the same figure collapsed or expanded; items must not be null, and
     * notifyDataSetChanged makes the list redraw with the new rows.
     */
    public void addEditBillItem(List<EditBillItem> items) {
        for (int i = 0; i < items.size(); i++) {
            EditBillItem item = items.get(i);
            BillGetResponse.Product_Total pt = new BillGetResponse.Product_Total();
            pt.setProduct_name(item.getItemName());
            pt.setNet_amount(item.getAmount());
            pt.setGross_amount(item.getAmount());
            objects.add(pt);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it is not stable once the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final ViewHolder holder;
        final BillGetResponse.Product_Total item = (BillGetResponse.Product_Total) getItem(i);

        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Detail views are hidden when a row is first inflated, and a recycled view is reset
        // to the collapsed state below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_product_subtotal, viewGroup, false);
            holder = new ViewHolder();

            holder.tv_product_name = convertView.findViewById(R.id.lips_tv_product_name);
            holder.add_button = convertView.findViewById(R.id.add_button);
            holder.tv_delivery_text = convertView.findViewById(R.id.delivery_text);
            holder.tv_delivery_amt = convertView.findViewById(R.id.delivery);
            holder.net_amt = convertView.findViewById(R.id.net);
            holder.tv_no_days = convertView.findViewById(R.id.tv_no_days);
            holder.gst_amt = convertView.findViewById(R.id.gst);
            holder.gst_text = convertView.findViewById(R.id.gst_text);
            // Keeps the layout's own delivery label so that a recycled row that was relabelled as
            // a discount can get its label back later in this method.
            holder.delivery_label = holder.tv_delivery_text.getText();

            holder.main_ll = convertView.findViewById(R.id.main_ll);
            holder.tv_delivery_amt.setVisibility(View.INVISIBLE);
            holder.tv_delivery_text.setVisibility(View.INVISIBLE);

            holder.gst_amt.setVisibility(View.INVISIBLE);
            holder.gst_text.setVisibility(View.INVISIBLE);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may come back expanded, so every bind resets it to the collapsed look
        // before the click listener reads the visibility as its state.
        holder.tv_delivery_amt.setVisibility(View.INVISIBLE);
        holder.tv_delivery_text.setVisibility(View.INVISIBLE);
        holder.gst_amt.setVisibility(View.INVISIBLE);
        holder.gst_text.setVisibility(View.INVISIBLE);
        holder.tv_delivery_amt.setText("");
        holder.add_button.setImageResource(R.drawable.add_button_black);

        // Tapping the row toggles between the net amount and the gross amount with delivery and GST details
        holder.main_ll.setOnClickListener((View view) -> {
            // Visible delivery label means the row is expanded, so this branch collapses it.
            if (holder.tv_delivery_text.getVisibility() == View.VISIBLE) {
                holder.tv_delivery_amt.setVisibility(View.INVISIBLE);
                holder.tv_delivery_text.setVisibility(View.INVISIBLE);
                holder.gst_amt.setVisibility(View.INVISIBLE);
                holder.gst_text.setVisibility(View.INVISIBLE);
                if (item != null) {
                    holder.net_amt.setText(Utility.format_amount_in_cur(item.getNet_amount()));
                    holder.tv_delivery_amt.setText("");
                    holder.gst_amt.setText(Utility.format_amount_in_cur(item.getGst()));
                    if(item.getDelivery() < 0){
                        holder.tv_delivery_text.setText(mContext.getString(R.string.discount));
                    }
                }
                holder.add_button.setImageResource(R.drawable.add_button_black);

            }
            else {
                holder.add_button.setImageResource(R.drawable.black_minus);
                holder.tv_delivery_amt.setVisibility(View.VISIBLE);
                holder.tv_delivery_text.setVisibility(View.VISIBLE);
                holder.gst_amt.setVisibility(View.VISIBLE);
                holder.gst_text.setVisibility(View.VISIBLE);
                if (item != null) {
                    // When the row is expanded, the amount field shows gross instead of net; with
                    // net 100 and gross 130, the row shows 100 collapsed and 130 after a tap.
                    holder.net_amt.setText(Utility.format_amount_in_cur(item.getGross_amount()));
                    holder.tv_delivery_amt.setText(Utility.format_amount_in_cur(item.getDelivery()));
                    holder.gst_amt.setText(Utility.format_amount_in_cur(item.getGst()));
                    if(item.getDelivery() < 0){
                        holder.tv_delivery_text.setText(mContext.getString(R.string.discount));
                    }
                }
            }
        });

        if (item != null) {
            // Zero days is shown as a dash rather than 0.
            if (item.getNo_days() == 0) holder.tv_no_days.setText("-");
            else holder.tv_no_days.setText(String.valueOf(item.getNo_days()));
            holder.net_amt.setText(Utility.format_amount_in_cur(item.getNet_amount()));
            holder.tv_product_name.setText(item.getProduct_name());
            holder.gst_amt.setText(Utility.format_amount_in_cur(item.getGst()));
            // A negative delivery goes under the discount label: delivery -20 reads as a discount,
            // and expanding the row shows the formatted -20 beside it.
            if(item.getDelivery() < 0){
                holder.tv_delivery_text.setText(mContext.getString(R.string.discount));
            } else {
                holder.tv_delivery_text.setText(holder.delivery_label);
            }
            // For any country code other than +91, the GST label becomes the generic tax string.
            if(!Utility.getCountryCode().equalsIgnoreCase("+91")){
                holder.gst_text.setText(mContext.getString(R.string.tax));
            }
        }

        return convertView;
    }

    /**
     * Returns the live list, not a copy, and changes made through it reach the list view only once
     * the adapter is notified.
     */
    public List<BillGetResponse.Product_Total> getList() {
        return objects;
    }

    private static class ViewHolder {
        TextView tv_product_name;
        TextView tv_delivery_amt;
        TextView tv_delivery_text;
        CharSequence delivery_label;
        TextView tv_no_days;
        TextView net_amt;
        TextView gst_amt;
        TextView gst_text;
        ImageView add_button;
        LinearLayout main_ll;
    }
}
