/*
 * Renders a flat list of product stats as a grouped RecyclerView. An entry with a non-empty area
 * name becomes a section header, and every other entry becomes a row of customer, product and
 * quantity. getItemViewType picks the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it according to which holder class it receives. Entries flagged by isRow
 * are drawn as a red column-title row instead of data. Each customer row owns a MyOnClick listener
 * whose stored position is refreshed on every bind.
 */
package com.cyrovia.cyrovia.Adapter;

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
import com.cyrovia.cyrovia.model.ProductStatsResponse;

import java.util.List;

public class CustomerProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public SparseBooleanArray mSelectedItemsIds;
    /**
     * Used both to inflate the layouts and to look up the string resources for titles and labels.
     */
    private final Activity activity;
    private final List<ProductStatsResponse.ProductData> areaSubscriptions;

    public CustomerProductAdapter(final Activity activity, List<ProductStatsResponse.ProductData> modelItems) {
        this.activity = activity;
        this.areaSubscriptions = modelItems;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for entries that carry an area name, so these get the
        // header layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.list_item_header_subscription, parent, false);
            return new SectionViewHolder(view);
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.item_customer_product, parent, false);

        // Each holder gets its own listener, kept in the holder so that onBindViewHolder can
        // update the position it refers to.
        return new CustomerViewHolder(view, new MyOnClick());
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // If the view holder is a section view holder, cast it to section view holder and set the header view
        if (holder instanceof SectionViewHolder) {
            String headerTitle = areaSubscriptions.get(position).getAreaName();
            // A null or empty area name, or "bl@nk" in any letter case, is shown as the localized
            // no-billing-area text.
            if(headerTitle== null|| headerTitle.isEmpty() || headerTitle.equalsIgnoreCase("bl@nk")){
                headerTitle= activity.getString(R.string.no_billing_area);
            }
            try {
                ((SectionViewHolder) holder).textHeaderView.setText(headerTitle);
            }catch (Exception ex){
                Log.d("Exception", ex.toString());
            }

            return;
        }
        try {
            CustomerViewHolder customerViewHolder = (CustomerViewHolder) holder;
            // A flagged entry prints the column titles (customer name, quantity, product) in red
            // instead of its data.
            if (areaSubscriptions.get(position).isRow()) {
                customerViewHolder.tv_customerName.setText(activity.getString(R.string.customer_name));
                customerViewHolder.tv_customerName.setTextColor(Color.RED);
                customerViewHolder.tv_quantity.setText(activity.getString(R.string.quantity));
                customerViewHolder.tv_quantity.setTextColor(Color.RED);
                customerViewHolder.tv_productName.setText(activity.getString(R.string.product));
                customerViewHolder.tv_productName.setTextColor(Color.RED);
            } else {

                // The text colour is set in both branches because holders are recycled; without
                // this, a holder that last showed the red title row would keep red text when it
                // displays a data row.
                customerViewHolder.tv_customerName.setTextColor(Color.BLACK);
                customerViewHolder.tv_customerName.setText(areaSubscriptions.get(position).getCustomer_name());
                customerViewHolder.tv_productName.setText(areaSubscriptions.get(position).getProduct_name());
                customerViewHolder.tv_productName.setTextColor(Color.BLACK);
                customerViewHolder.tv_quantity.setText(String.valueOf(areaSubscriptions.get(position).getQty()));
                customerViewHolder.tv_quantity.setTextColor(Color.BLACK);
            }
            // Keeps the listener's position in step with whichever entry this recycled holder now
            // shows.
            customerViewHolder.myOnClick.updatePosition(position);
        }catch (Exception ex){
            Log.d("Exception", ex.toString());
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return areaSubscriptions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, "North" gives 0 (header), while null or "" gives 1 (customer row); a blank
        // string such as " " is not empty and so becomes a header.
        if (areaSubscriptions.get(position).getAreaName() != null && !areaSubscriptions.get(position).getAreaName().isEmpty())
            return 0;
        else {
            return 1;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView textHeaderView;

        SectionViewHolder(View itemView) {
            super(itemView);
            textHeaderView = itemView.findViewById(R.id.ListHeader);
        }
    }

    static class CustomerViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_productName;
        private final TextView tv_customerName;

        private final TextView tv_quantity;
        MyOnClick myOnClick;

        CustomerViewHolder(View view, MyOnClick myOnClick) {
            super(view);
            tv_productName = view.findViewById(R.id.tv_productName);
            tv_customerName = view.findViewById(R.id.tv_customerName);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            this.myOnClick =  myOnClick;
            view.setOnClickListener(myOnClick);
        }
    }

    static class MyOnClick implements View.OnClickListener {
        /**
         * Holds the adapter position most recently bound to this row, and stays 0 until the first
         * bind.
         */
        int position = 0;

        void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
