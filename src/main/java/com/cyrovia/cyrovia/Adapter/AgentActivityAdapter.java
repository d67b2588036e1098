/*
 * Shows an agent activity log in a ListView, with date header rows and entry rows in one list.
 * Callers append items in display order through addItem or addSectionHeaderItem, and the second
 * one records the new index in sectionHeader so getItemViewType can choose the header layout.
 * getView reuses convertView through a per-type ViewHolder. Headers show the formatted date of
 * their record timestamp; entries show the message, an icon chosen by type code and the time.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AgentActivity.AgentActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AgentActivityAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private final List<AgentActivity> resultList = new ArrayList<>();
    /**
     * Positions of header rows. These stay correct only because items are appended and never
     * inserted or removed.
     */
    private final TreeSet<Integer> sectionHeader = new TreeSet<>();

    private final LayoutInflater mInflater;


    public AgentActivityAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final AgentActivity item) {
        resultList.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final AgentActivity item) {
        resultList.add(item);
        // Size minus one is the index of the item just appended.
        sectionHeader.add(resultList.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public AgentActivity getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final int type = getItemViewType(position);
        final ViewHolder viewHolder;

        // The ListView only hands back a convertView of the same view type, because
        // getViewTypeCount reports 2, so the cached holder always matches the layout it was built
        // for.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    view = mInflater.inflate(R.layout.list_item_notification, null);
                    viewHolder.iconView = view.findViewById(R.id.li_nf_list_item_icon);
                    viewHolder.textView = view.findViewById(R.id.li_nf_tv_message);
                    viewHolder.li_nf_tv_date = view.findViewById(R.id.li_nf_tv_date);
                    break;
                case TYPE_SEPARATOR:
                    view = mInflater.inflate(R.layout.list_item_header_group, null);
                    viewHolder.textView = view.findViewById(R.id.ListHeader);
                    break;
                default:
                    break;
            }
            // The default case leaves view null; getItemViewType returns only 0 or 1, so in
            // practice one of the two layouts is always inflated.
            if (view != null) {
                view.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case TYPE_SEPARATOR: {
                final String currentDate = resultList.get(position).getRecordTimestamp();
                String dateTime = "";
                try {
                    // If formatting throws, dateTime stays empty and the fixed "01-JAN-2001" label
                    // is shown; the same label appears if formatting returns an empty string.
                    dateTime = Utility.format_date_ui_from_timestamp(currentDate);
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
                viewHolder.textView.setText(dateTime.isEmpty() ? "01-JAN-2001" : dateTime);
            }
            break;
            case TYPE_ITEM: {
                viewHolder.textView.setText(resultList.get(position).getMessage());
                // Type codes 1 to 6 select an icon. Any other code clears the image, so a
                // recycled view shows no icon from an earlier row.
                if (resultList.get(position).getType() == 1) {
                    viewHolder.iconView.setImageResource(R.drawable.drawable_payment);
                } else if (resultList.get(position).getType() == 2) {
                    viewHolder.iconView.setImageResource(R.drawable.drawable_bill);
                } else if (resultList.get(position).getType() == 3) {
                    viewHolder.iconView.setImageResource(R.drawable.drawable_plus);
                } else if (resultList.get(position).getType() == 4) {
                    viewHolder.iconView.setImageResource(R.drawable.drawable_minus);
                } else if (resultList.get(position).getType() == 5) {
                    viewHolder.iconView.setImageResource(R.drawable.drawable_delete);
                } else if (resultList.get(position).getType() == 6) {
                    viewHolder.iconView.setImageResource(R.drawable.rupee);
                } else {
                    viewHolder.iconView.setImageDrawable(null);
                }
                final String currentDate = resultList.get(position).getRecordTimestamp();

                String dateTime = "";
                // No exception handling here; the time text is shown exactly as the utility
                // returns it.
                dateTime = Utility.get_time_from_timestamp(currentDate);


                viewHolder.li_nf_tv_date.setText(dateTime);
            }
            break;
            default:
                break;
        }
        return view;
    }

    /**
     * Header rows fill only textView, so iconView and li_nf_tv_date stay null in their holders and
     * are read only for entry rows.
     */
    static class ViewHolder {
        AppCompatImageView iconView;
        TextView textView;
        TextView li_nf_tv_date;
    }

}
