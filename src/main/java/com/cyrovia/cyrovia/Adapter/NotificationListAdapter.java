/*
 * Shows server notifications in a ListView, mixing dated header rows with message rows that carry
 * an icon, text and a time. Rows come from notificationAtServerList, where each entry flags itself
 * as a header, and getItemViewType picks the layout from that flag. ItemFilter searches the
 * untouched originalList by message text on Filter's worker thread. publishResults then swaps in
 * the matching list and refreshes the view. Both lists start as the same reference, so until a
 * filter runs the adapter shows exactly the list the caller passed in.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.NotificationAtServer;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends BaseAdapter implements Filterable {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private final LayoutInflater mInflater;

    /**
     * The list actually displayed. publishResults replaces it with each filter result, so it may
     * be a subset of originalList.
     */
    private List<NotificationAtServer> notificationAtServerList = new ArrayList<>();

    /**
     * The full unfiltered set. Filtering always reads from here, so a new search can bring back
     * rows that an earlier, narrower search dropped.
     */
    private List<NotificationAtServer> originalList;

    private final ItemFilter mFilter = new ItemFilter();

    public NotificationListAdapter(Context context, List<NotificationAtServer> notificationAtServMsgList) {
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.notificationAtServerList = notificationAtServMsgList;
        this.originalList = notificationAtServMsgList;
    }

    /**
     * ListView uses this together with getViewTypeCount so that a recycled view is only handed
     * back for a row of the same type. That keeps the ViewHolder read from the tag in getView
     * matching the inflated layout.
     */
    public int getItemViewType(int position) {
        return notificationAtServerList.get(position).isHeader() ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, which are TYPE_ITEM
        // and TYPE_SEPARATOR.
        return 2;
    }

    public int getCount() {
        if (notificationAtServerList != null)
            return notificationAtServerList.size();
        return 0;
    }

    public NotificationAtServer getItem(int position) {
        return notificationAtServerList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);

        // A fresh view inflates the layout for its type and caches its child views in the tag, so
        // later binds of a recycled view skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.list_item_notification, parent, false);
                    holder.iconView = convertView.findViewById(R.id.li_nf_list_item_icon);
                    holder.textView = convertView.findViewById(R.id.li_nf_tv_message);
                    holder.li_nf_tv_date = convertView.findViewById(R.id.li_nf_tv_date);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.list_item_header_group, parent, false);
                    holder.textView = convertView.findViewById(R.id.ListHeader);
                    break;
            }
            if (convertView != null) convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind of a message row sets the text, the icon and the date, so nothing is left
        // over from the row a recycled view showed before.
        if (type == TYPE_ITEM) {
            holder.textView.setText(notificationAtServerList.get(position).getMessage());
            int notificationTrigger = notificationAtServerList.get(position).getType();
            // Trigger codes 1 to 6 each select an icon. Any other code clears the image.
            if (notificationTrigger == 1) {
                holder.iconView.setImageResource(R.drawable.drawable_payment);
            } else if (notificationTrigger == 2) {
                holder.iconView.setImageResource(R.drawable.drawable_bill);
            } else if (notificationTrigger == 3) {
                holder.iconView.setImageResource(R.drawable.drawable_plus);
            } else if (notificationTrigger == 4) {
                holder.iconView.setImageResource(R.drawable.drawable_minus);
            } else if (notificationTrigger == 5) {
                holder.iconView.setImageResource(R.drawable.drawable_delete);
            } else if (notificationTrigger == 6) {
                holder.iconView.setImageResource(R.drawable.rupee);
            } else {
                holder.iconView.setImageDrawable(null);
            }
            // The record timestamp is turned into display text by Utility.get_time_from_timestamp.
            String date = Utility.get_time_from_timestamp(notificationAtServerList.get(position).getRecord_timestamp());
            holder.li_nf_tv_date.setText(date);

        } else if (type == TYPE_SEPARATOR) {
            String headerName = notificationAtServerList.get(position).getShowTime();
            // A header with no time text falls back to a fixed date string instead of showing an
            // empty header.
            if (headerName.isEmpty()) {
                headerName = "01-JAN-2001";
            }
            holder.textView.setText(headerName);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView textView, li_nf_tv_date;
        AppCompatImageView iconView;

    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The search is case-insensitive because both the constraint and each message are
            // lowercased before the substring test. An empty constraint is contained in every
            // string, so it keeps every row whose message is not null.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final List<NotificationAtServer> list = originalList;

            int count = list.size();
            final ArrayList<NotificationAtServer> nlist = new ArrayList<>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getMessage();
                // Rows with a null message never match any constraint. This applies to header rows
                // as well, since they are tested the same way.
                if (filterableString != null && filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Replacing the displayed list and notifying makes getCount and
            // getView read the filtered rows, while originalList is left as it was for the next
            // search.
            notificationAtServerList = (List<NotificationAtServer>) results.values;
            notifyDataSetChanged();
        }

    }
}
