/*
 * Shows channel requests as list rows, each with the customer's name and a status label, and
 * routes taps to other screens. getView builds every row from the Datum at its position: tapping
 * the row opens AddSubscriptionActivity with that request's data, and tapping the call icon opens
 * the dialer for the customer's mobile number. clearList swaps in an empty list and asks the
 * attached list view to redraw.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.ChannelRequestModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelRequestCustomerListAdapter extends BaseAdapter {

    private List<ChannelRequestModel.Datum> subscriptionList = new ArrayList<>();
    private final LayoutInflater layoutInflater;
    private final Activity activity;

    public ChannelRequestCustomerListAdapter(List<ChannelRequestModel.Datum> pSubscriptionList, Activity activity) {
        this.subscriptionList = pSubscriptionList;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);

    }

    /**
     * Assigns a fresh empty list instead of emptying the current one, so the list passed to the
     * constructor is left untouched; getCount then returns 0.
     */
    public void clearList() {
        subscriptionList = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subscriptionList.size();
    }

    @Override
    public Object getItem(int position) {
        return subscriptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View root = layoutInflater.inflate(R.layout.item_subscribed, null);

        ImageView iv_icon = root.findViewById(R.id.iv_call);
        TextView tv_vendor_name = root.findViewById(R.id.tv_vendor_name);
        ChannelRequestModel.Datum datum = subscriptionList.get(position);
        // Status 1 reads as Approved and any other value as Open; for status 1 and customer name X
        // the row text becomes "X - ( Approved ) ".
        String status = datum.getStatus() == 1 ? "Approved" : "Open";
        tv_vendor_name.setText(datum.getCustomerName() + " - " + "( " + status + " ) ");
        root.setOnClickListener(v -> {
            Intent intent = new Intent(activity, AddSubscriptionActivity.class);
            // Passes the request JSON, request id, customer name and customer id under the keys
            // list, requestId, name and id; the request JSON object must be Serializable or this
            // cast throws ClassCastException.
            intent.putExtra("list", (Serializable) subscriptionList.get(position).getRequestJson());
            intent.putExtra("requestId", subscriptionList.get(position).getId());
            intent.putExtra("name", subscriptionList.get(position).getCustomerName());
            intent.putExtra("id", subscriptionList.get(position).getCustomerId());
            activity.startActivity(intent);
        });
        iv_icon.setOnClickListener(v -> {
            try {
                // ACTION_DIAL only fills the number into the dialer; any exception from starting
                // it, such as no app handling the intent, is logged and the tap has no other
                // effect.
                String phone = datum.getCustomerMobile();
                String url = "tel:" + phone;
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        });

        return root;
    }
}
