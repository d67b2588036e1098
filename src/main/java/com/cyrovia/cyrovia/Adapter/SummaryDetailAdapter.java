/*
 * Renders a summary list that mixes date headers and customer rows in one sequence. An entry with
 * an empty name becomes a header showing its date, and any other entry becomes a customer row. The
 * id given at construction decides what a customer row shows: follow-up comments for 18, bill
 * amount with pending balance for 11, bill amount with last payment for 12, and paid or balance
 * amount otherwise. Each row holder owns a click listener whose position is refreshed on every
 * bind, and a tap opens a customer detail screen chosen by the user's role.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ShopCustomerDetailActivity;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetail;
import com.cyrovia.cyrovia.util.TextDrawable;

import java.text.ParseException;
import java.util.List;

public class SummaryDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<SummaryDetail> customerList;
    private final Activity activity;
    /**
     * Report kind that selects the row variant; onBindViewHolder compares it against 11, 12 and
     * 18.
     */
    private final int id;
    public SparseBooleanArray mSelectedItemsIds;

    static class SectionViewHolder extends RecyclerView.ViewHolder {

        final TextView textHeaderView;

        SectionViewHolder(View itemView) {
            super(itemView);
            textHeaderView = itemView.findViewById(R.id.ListHeader);
        }
    }

    class CustomerViewHolder extends RecyclerView.ViewHolder {

        private final TextView plftvbalanceamt, listitemCustNametextview, tv_collected_by, tv_prev_bal,plf;
        private final AppCompatImageView listitemicon;
        MyOnClick myOnClick;

        CustomerViewHolder(View itemView, MyOnClick myOnClick) {
            super(itemView);

            plftvbalanceamt = itemView.findViewById(R.id.plf_tv_balance_amt);
            listitemCustNametextview = itemView.findViewById(R.id.list_item_CustName_textview);
            tv_collected_by = itemView.findViewById(R.id.tv_collected_by);
            listitemicon = itemView.findViewById(R.id.list_item_icon);
            tv_prev_bal = itemView.findViewById(R.id.tv_prev_bal);
            plf = itemView.findViewById(R.id.plf);

            this.myOnClick = myOnClick;
            itemView.setOnClickListener(this.myOnClick);
        }


    }

    /**
     * One instance per customer holder. It reads the entry at the position stored by the holder's
     * latest bind, so a reused holder opens the customer it now shows.
     */
    class MyOnClick implements View.OnClickListener {
        int position = 0;

        void updatePosition(int i) {
            position = i;
        }

        @Override
        public void onClick(View view) {
            // Role "4" goes to the shop detail screen under the "customer_data" key, and every
            // other role goes to the general detail screen under Utility.CUSTOMER_EXTRA_TAG. Both
            // pass the entry id through Utility.getLocalIdCus and also send the name.
            if (SharedPreferencesManager.getRole().equals("4")) {
                Intent intent = new Intent(activity, ShopCustomerDetailActivity.class);
                intent.putExtra("customer_data", Utility.getLocalIdCus(customerList.get(position).getId()));
                intent.putExtra("customer_name", customerList.get(position).getName());
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, CustomerDetailNewActivity.class);
                intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, Utility.getLocalIdCus(customerList.get(position).getId()));
                intent.putExtra("customer_name", customerList.get(position).getName());
                activity.startActivity(intent);
            }
        }
    }

    public SummaryDetailAdapter(Activity activity, List<SummaryDetail> customerList, int id) {
        this.activity = activity;
        this.customerList = customerList;
        this.id = id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 0 comes from getItemViewType for nameless entries and gets the header layout.
        // Anything else gets a customer row with its own listener.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_header_group, parent, false);
            return new SectionViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_customer_summary, parent, false);
        return new CustomerViewHolder(itemView, new MyOnClick());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SectionViewHolder) {
            // The record timestamp is preferred, and generated_on is used only when it is null. A
            // ParseException from formatting is logged and the header keeps whatever text it had.
            DateGeneral date = DateGeneral.getDateFromDbDateTime(customerList.get(position).getRecordTimestamp()==null? customerList.get(position).getGenerated_on():customerList.get(position).getRecordTimestamp());
            try {
                ((SectionViewHolder) holder).textHeaderView.setText(date.format_date_ui());
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        } else {
            try {
                CustomerViewHolder customerHolder = (CustomerViewHolder) holder;

                // For id 18 the secondary line carries follow-up comments, cleared when there are
                // none, and the amount is hidden.
                if (id == 18) {
                    if (customerList.get(position).getFollow_up_comments()!=null && !customerList.get(position).getFollow_up_comments().isEmpty())
                        customerHolder.tv_collected_by.setText(customerList.get(position).getFollow_up_comments());
                    else
                        customerHolder.tv_collected_by.setText("");
                    customerHolder.plftvbalanceamt.setVisibility(View.GONE);
                }else {
                    customerHolder.tv_collected_by.setText(customerList.get(position).getCollectedBy() == null ? customerList.get(position).getGenerated_by() : customerList.get(position).getCollectedBy());
                    customerHolder.plftvbalanceamt.setVisibility(View.VISIBLE);
                }
                // Visibility follows the text just set in either branch. Empty comments, or a
                // missing collector and generator, hide the line instead of leaving a blank gap.
                if (customerHolder.tv_collected_by.getText().toString().isEmpty())
                    customerHolder.tv_collected_by.setVisibility(View.GONE);
                else
                    customerHolder.tv_collected_by.setVisibility(View.VISIBLE);

                customerHolder.listitemCustNametextview.setText(customerList.get(position).getName());

                // Ids 11 and 12 show the extra label and the bill amount. Other ids show the paid
                // amount, falling back to the balance when paid is null, and hide the label.
                if (id == 11 || id == 12) {
                    customerHolder.plf.setVisibility(View.VISIBLE);
                    customerHolder.plftvbalanceamt.setText(Utility.format_amount_in_cur(customerList.get(position).getBill_amount()));
                } else {
                    customerHolder.plftvbalanceamt.setText(Utility.format_amount_in_cur((customerList.get(position).getPaidAmount()==null?customerList.get(position).getBalance_amount():customerList.get(position).getPaidAmount())));
                    customerHolder.plf.setVisibility(View.GONE);
                }
                // The secondary amount line shows the pending balance for 11 and the last payment
                // for 12, and is hidden for all other ids so a recycled holder never keeps a stale
                // value.
                if (id == 11) {
                    String sb = activity.getString(R.string.pending) + ": " + Utility.format_amount_in_cur(customerList.get(position).getBalance_amount());
                    customerHolder.tv_prev_bal.setText(sb);
                    customerHolder.tv_prev_bal.setVisibility(View.VISIBLE);
                } else if (id == 12) {
                    String sb = activity.getString(R.string.lastPayment) + ": " + Utility.format_amount_in_cur(customerList.get(position).getLast_payment_amount());
                    customerHolder.tv_prev_bal.setText(sb);
                    customerHolder.tv_prev_bal.setVisibility(View.VISIBLE);
                } else {
                    customerHolder.tv_prev_bal.setVisibility(View.GONE);
                }
                // Must run on every bind, since holders are reused for different positions and the
                // listener reads this value at tap time.
                customerHolder.myOnClick.updatePosition(position);
                TextDrawable drw = Utility.getIconResourceForName(customerList.get(position).getName());
                customerHolder.listitemicon.setImageDrawable(drw);

            } catch (Exception e) {
                // Any failure is logged, and the row keeps what was bound before the error.
                Log.d("Exception", e.toString());
            }
        }
    }

    @Override
    public int getItemCount() {
        return customerList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty is true for both null and "", so any entry without a name is treated
        // as a section header (type 0).
        if (TextUtils.isEmpty(customerList.get(position).getName()))
            return 0;
        else
            return 1;
    }
}
