/*
 * Lists server-side customers with their unbilled amount and a letter icon built from the name,
 * and narrows the list by a text query. The full list stays in mCustomerList, while mFilteredList
 * is what is shown and indexed. It starts as the same list object and is replaced by each
 * published filter result. A click passes the row position to the listener, which getItem resolves
 * against the shown list.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.util.TextDrawable;

import java.util.ArrayList;

public class Recycle_shopCustomer_ListAdapter extends RecyclerView.Adapter<Recycle_shopCustomer_ListAdapter.HomeHolder> implements Filterable {
    private final Activity ac;
    private final ArrayList<CustomerAtServer> mCustomerList;
    /**
     * Binding, item count and getItem all read this list, so every position refers to the filtered
     * view and not to mCustomerList.
     */
    private ArrayList<CustomerAtServer> mFilteredList;
    private MyClickListener myClickListener;

    public Recycle_shopCustomer_ListAdapter(Activity ac, ArrayList<CustomerAtServer> list) {
        this.ac = ac;
        this.mCustomerList = list;
        mFilteredList = mCustomerList;
    }

    public CustomerAtServer getItem(int position) {
        return mFilteredList.get(position);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public class HomeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView list_item_icon;
        private final TextView tvshopCustomerAmount;
        private final TextView tvshopCustomerName;
        private final TextView tv_due;

        HomeHolder(View itemView) {
            super(itemView);
            list_item_icon = itemView.findViewById(R.id.list_item_icon);
            tvshopCustomerAmount = itemView.findViewById(R.id.tv_shopCustomerAmount);
            tvshopCustomerName = itemView.findViewById(R.id.tv_shopCustomerName);
            tv_due = itemView.findViewById(R.id.tv_due);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes mFilteredList, the list shown; getItem gives its customer.
            myClickListener.onItemClick(getPosition(), v);
        }
    }

    @Override
    public HomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_customer_list, parent, false);
        return new HomeHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeHolder holder, int position) {
        holder.tvshopCustomerName.setText(mFilteredList.get(position).getName());
        holder.tvshopCustomerAmount.setText(Utility.format_amount_in_cur(mFilteredList.get(position).getUnbilled_amount()));
        holder.tvshopCustomerAmount.setTextColor(Utility.get_color_for_tv(mFilteredList.get(position).getUnbilled_amount(), ac));

        // A zero amount hides the due label. A negative amount shows advance and a positive one
        // shows outstanding, with the amount colour coming from Utility.get_color_for_tv.
        if (mFilteredList.get(position).getUnbilled_amount() == 0) {
            holder.tv_due.setVisibility(View.GONE);
        } else {
            holder.tv_due.setText(mFilteredList.get(position).getUnbilled_amount() < 0 ? R.string.advance : R.string.outstanding);
            holder.tv_due.setVisibility(View.VISIBLE);
        }

        TextDrawable textDrawable = Utility.getIconResourceForName(mFilteredList.get(position).getName());
        holder.list_item_icon.setImageDrawable(textDrawable);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list is held, so the view shows no rows.
        if (mFilteredList == null)
            return 0;
        else
            return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query and each field are lowercased, so matching ignores case. For example,
                // "ab" matches a customer named "Abc Store".
                String charString = charSequence.toString().toLowerCase();
                ArrayList<CustomerAtServer> resultList;
                if (charString.isEmpty()) {
                    // An empty query hands back the original list object itself, so the shown list
                    // becomes mCustomerList again.
                    resultList = mCustomerList;
                } else {
                    ArrayList<CustomerAtServer> filteredList = new ArrayList<>();
                    for (CustomerAtServer customer : mCustomerList) {
                        // A customer matches on name, delivery address or first mobile number. All
                        // three getters are dereferenced, so each must return a non-null string.
                        if (customer.getName().toLowerCase().contains(charString) || customer.getDelivery_address().toLowerCase().contains(charString) || customer.getMobile1().toLowerCase().contains(charString)) {
                            filteredList.add(customer);
                        }
                    }
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                filterResults.count = resultList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The Filter framework calls publishResults on the UI thread after
                // performFiltering ran on a worker thread, so the shown list is swapped and
                // redrawn here.
                mFilteredList = (ArrayList<CustomerAtServer>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
