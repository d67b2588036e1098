/*
 * Drives a RecyclerView of area-wise product subscriptions, where area header rows and product
 * rows share one flat list. getItemViewType treats an entry with a non-empty area name as a
 * product row (type 1) and any other entry as a header (type 0). Product rows show the product
 * name and quantity. Tapping a product that has items copies them into the shared Utility.items
 * and opens AreaWiseSubscriptionCustomerList with the area and product names as extras. Each
 * CustomerViewHolder owns one MyOnClick whose position is reset on every bind, so a click always
 * refers to the entry currently shown.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.AreaWiseSubscriptionCustomerList;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AreaStatsResoponse;
import com.cyrovia.cyrovia.model.AreaSubscription;

import java.util.ArrayList;
import java.util.List;

public class AreawiseSubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    public SparseBooleanArray mSelectedItemsIds;
    private List<AreaSubscription> areaSubscriptions = new ArrayList<>();

    public AreawiseSubscriptionAdapter(Activity activity, List<AreaSubscription> areaSubscriptions) {
        this.activity = activity;
        this.areaSubscriptions = areaSubscriptions;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 0 is a header, matching getItemViewType for entries with an empty or null area
        // name.
        if (viewType == 0) {
            View headerView = LayoutInflater.from(activity).inflate(R.layout.list_item_header_subscription, parent, false);
            return new SectionViewHolder(headerView);

        } else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_areawise_subscription, parent, false);
            return new CustomerViewHolder(itemView, new MyOnClick());

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof SectionViewHolder)) {
            try {

                CustomerViewHolder plfViewHolder = (CustomerViewHolder) holder;
                // A quantity of -1 shows the quantity label in red with the expand icon hidden;
                // any other value shows the number in black. Both branches set every color and the
                // visibility, because a recycled holder still carries the previous row's state.
                if (areaSubscriptions.get(position).getQty() == -1) {
                    plfViewHolder.plftvbalanceamt.setText(activity.getString(R.string.quantity));
                    plfViewHolder.plftvbalanceamt.setTextColor(Color.RED);
                    plfViewHolder.listitemCustNametextview.setTextColor(Color.RED);
                    plfViewHolder.expand.setVisibility(View.GONE);
                } else {
                    plfViewHolder.plftvbalanceamt.setTextColor(Color.BLACK);
                    plfViewHolder.listitemCustNametextview.setTextColor(Color.BLACK);
                    plfViewHolder.plftvbalanceamt.setText(String.valueOf(areaSubscriptions.get(position).getQty()));
                    plfViewHolder.expand.setVisibility(View.VISIBLE);
                }
                plfViewHolder.listitemCustNametextview.setText(areaSubscriptions.get(position).getProduct_name());
                // The position is reset on each bind so the shared listener follows the entry this
                // holder now shows.
                plfViewHolder.myOnClick.updatePosition(position);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        } else {
            // Headers take their label from getName, not getAreaName; a null, empty or "bl@nk"
            // name shows the no-billing-area string instead.
            String areaName = areaSubscriptions.get(position).getName();
            if (areaName == null || areaName.isEmpty() || areaName.equalsIgnoreCase("bl@nk")) {
                areaName = activity.getString(R.string.no_billing_area);
            }
            try {
                ((SectionViewHolder) holder).textHeaderView.setText(areaName);

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    @Override
    public int getItemCount() {
        return areaSubscriptions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a product row and type 0 a header, so onCreateViewHolder and onBindViewHolder
        // split on the same test.
        return !TextUtils.isEmpty(areaSubscriptions.get(position).getAreaName()) ? 1 : 0;
    }


    class CustomerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView expand;
        private final TextView plftvbalanceamt;
        private final TextView listitemCustNametextview;
        MyOnClick myOnClick;

        /**
         * The click listener is created once per holder and attached to the whole row.
         */
        CustomerViewHolder(View itemView, MyOnClick myOnClick) {
            super(itemView);
            plftvbalanceamt = itemView.findViewById(R.id.plf_tv_balance_amt);
            listitemCustNametextview = itemView
                    .findViewById(R.id.list_item_CustName_textview);
            expand = itemView.findViewById(R.id.expand);
            this.myOnClick = myOnClick;
            itemView.setOnClickListener(this.myOnClick);
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView textHeaderView;

        SectionViewHolder(View itemView) {
            super(itemView);
            textHeaderView = itemView.findViewById(R.id.ListHeader);
        }
    }

    class MyOnClick implements View.OnClickListener {
        int position = 0;

        void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reads the entry at the position recorded by the last onBindViewHolder for this
            // holder.
            AreaSubscription areaSubscription = areaSubscriptions.get(position);
            if (areaSubscription.getItems() != null && !areaSubscription.getItems().isEmpty()) {
                // Utility.items is a static list, so it is cleared and refilled with this
                // product's items before the next screen starts and reads it. A product with null
                // or no items does nothing when tapped.
                Utility.items.clear();
                ArrayList<AreaStatsResoponse.Items> list = areaSubscription.getItems();
                Intent intent = new Intent(activity, AreaWiseSubscriptionCustomerList.class);
                Utility.items.addAll(list);
                intent.putExtra("areaName", areaSubscription.getAreaName());
                intent.putExtra("productName", areaSubscription.getProduct_name());
                activity.startActivity(intent);
            }

        }
    }

}
