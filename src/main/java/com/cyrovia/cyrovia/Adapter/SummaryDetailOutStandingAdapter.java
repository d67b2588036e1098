/*
 * Lists customers with an outstanding balance, each row showing the name, the balance formatted in
 * currency and a letter icon generated from the name. There is a single row type, and the
 * collector line of the shared layout is hidden once when each holder is built. Tapping a row
 * opens the customer detail screen for that entry, using the position stored by the latest bind.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailItem;
import com.cyrovia.cyrovia.util.TextDrawable;

import java.util.List;

public class SummaryDetailOutStandingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<SummaryDetailItem> customerList;
    private final Activity activity;
    public SparseBooleanArray mSelectedItemsIds;

    class CustomerViewHolder extends RecyclerView.ViewHolder {

        private final TextView plftvbalanceamt, listitemCustNametextview;
        private final AppCompatImageView listitemicon;
        MyOnClick myOnClick;

        CustomerViewHolder(View itemView, MyOnClick myOnClick) {
            super(itemView);

            plftvbalanceamt = itemView.findViewById(R.id.plf_tv_balance_amt);
            listitemCustNametextview = itemView.findViewById(R.id.list_item_CustName_textview);
            // Kept only as a local because it is hidden once below and never touched again.
            TextView tv_collected_by = itemView.findViewById(R.id.tv_collected_by);
            listitemicon = itemView.findViewById(R.id.list_item_icon);
            this.myOnClick = myOnClick;
            itemView.setOnClickListener(this.myOnClick);
            // Hidden at creation and never set later, so the layout's collector line does not
            // appear in any row.
            tv_collected_by.setVisibility(View.GONE);
        }


    }

    class MyOnClick implements View.OnClickListener {
        int position = 0;

        /**
         * Called from onBindViewHolder so the listener follows the holder to its new position when
         * views are recycled.
         */
        void updatePosition(int i) {
            position = i;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, CustomerDetailNewActivity.class);
            // The entry id goes through Utility.getLocalIdCus before being sent under
            // Utility.CUSTOMER_EXTRA_TAG, alongside the name.
            intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, Utility.getLocalIdCus(customerList.get(position).getId()));
            intent.putExtra("customer_name", customerList.get(position).getName());
            activity.startActivity(intent);
        }
    }


    public SummaryDetailOutStandingAdapter(Activity activity, List<SummaryDetailItem> customerList) {
        this.activity = activity;
        this.customerList = customerList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same layout, and each holder gets its own listener.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_customer_summary, parent, false);
        return new CustomerViewHolder(itemView, new MyOnClick());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            CustomerViewHolder customerHolder=(CustomerViewHolder) holder;
            customerHolder.myOnClick.updatePosition(position);
            customerHolder.listitemCustNametextview.setText(customerList.get(position).getName());
            customerHolder.plftvbalanceamt.setText(Utility.format_amount_in_cur(customerList.get(position).getBalanceAmount()));
            TextDrawable drawable = Utility.getIconResourceForName(customerList.get(position).getName());
            customerHolder.listitemicon.setImageDrawable(drawable);
        } catch (Exception e) {
            // A failure while binding is logged, and the row keeps whatever it showed before.
            Log.d("Exception", e.toString());
        }
    }


    @Override
    public int getItemCount() {
        return customerList.size();
    }
}
