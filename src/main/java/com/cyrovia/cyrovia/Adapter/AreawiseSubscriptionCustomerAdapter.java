/*
 * Shows one row per area statistics item, with the customer's name and a quantity, both in black
 * text. The list given to the constructor is kept as is, so its size gives the row count and each
 * row reads its item by position. onCreateViewHolder inflates the row layout and keeps its two
 * text views in CustomerViewHolder, and onBindViewHolder fills them.
 */
package com.cyrovia.cyrovia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AreaStatsResoponse;

import java.util.ArrayList;
import java.util.List;

public class AreawiseSubscriptionCustomerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Declare Variables
    private final Activity activity;
    public SparseBooleanArray mSelectedItemsIds;

    /**
     * Assigned straight from the constructor argument, so any later change the caller makes to
     * this list is what the adapter reads. It must not be null, or getItemCount throws.
     */
    private ArrayList<AreaStatsResoponse.Items> areaSubscriptions;

    public AreawiseSubscriptionCustomerAdapter(Activity activity, ArrayList<AreaStatsResoponse.Items> areaSubscriptions) {
        List<AreaStatsResoponse.Items> mItems = new ArrayList<>();
        this.activity = activity;
        this.areaSubscriptions = areaSubscriptions;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_areawise_customer_subscription, parent, false);
        return new CustomerViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as a position past the list's end, is only logged. The
        // row then keeps whatever text an earlier bind gave it.
        try {


            final AreawiseSubscriptionCustomerAdapter.CustomerViewHolder mHolder = (AreawiseSubscriptionCustomerAdapter.CustomerViewHolder) holder;

            mHolder.plftvbalanceamt.setTextColor(Color.BLACK);
            mHolder.listitemCustNametextview.setTextColor(Color.BLACK);
            // The quantity goes through String.valueOf, with no number or currency formatting.
            mHolder.plftvbalanceamt.setText(String.valueOf(areaSubscriptions.get(position).getQty()));
            mHolder.listitemCustNametextview.setText(areaSubscriptions.get(position).getCustomer_name());


        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return areaSubscriptions.size();
    }


    // ViewHolder Class
    static class CustomerViewHolder extends RecyclerView.ViewHolder {
        private final TextView
                plftvbalanceamt,
                listitemCustNametextview;


        CustomerViewHolder(View view) {
            super(view);
            // Looked up once per inflated row and reused on every later bind of that row.
            this.plftvbalanceamt = view.findViewById(R.id.plf_tv_balance_amt);
            this.listitemCustNametextview = view.findViewById(R.id.list_item_CustName_textview);

        }
    }
}
