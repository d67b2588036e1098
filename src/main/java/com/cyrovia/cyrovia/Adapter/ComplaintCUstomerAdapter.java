/*
 * Backs a list or autocomplete view of contacts that can be filtered by name or mobile number. The
 * list given to the constructor is both the original data and the first filtered data. ItemFilter
 * builds a new list from originalData, and publishResults swaps that list in as filteredData for
 * getCount, getItem and getView. convertResultToString decides, by isName, whether choosing a
 * contact puts its name or its number into the input.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

public class ComplaintCUstomerAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private List<ContactModel> originalData = null;
    private List<ContactModel> filteredData = null;
    private final ItemFilter mFilter = new ItemFilter();
    private final boolean isName;

    public ComplaintCUstomerAdapter(Context context, List<ContactModel> filteredData, boolean isName) {
        this.filteredData = filteredData;
        // This is the same list object as filteredData. Filtering never changes it; it only
        // replaces filteredData.
        originalData = filteredData;
        this.context = context;
        this.isName = isName;
    }

    public int getCount() {
        // A null list counts as empty.
        if (filteredData != null)
            return filteredData.size();
        else
            return 0;
    }

    public ContactModel getItem(int position) {
        return filteredData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.contact_list_item, parent, false);

            holder = new ViewHolder();
            holder.tvMobileNumber = convertView.findViewById(R.id.tvMobileNumber);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.imgProfile = convertView.findViewById(R.id.imgProfile);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(filteredData.get(position).getName());
        // A number of "0" hides the number view. The text is still set below.
        if (filteredData.get(position).getMobileNumber().equalsIgnoreCase("0")) {
            holder.tvMobileNumber.setVisibility(View.GONE);
        } else {
            holder.tvMobileNumber.setVisibility(View.VISIBLE);
        }
        holder.tvMobileNumber.setText(filteredData.get(position).getMobileNumber());
        // With no photo URI, the image is cleared so a recycled view shows no earlier photo.
        if (filteredData.get(position).getPhotoURI() != null)
            holder.imgProfile.setImageURI(filteredData.get(position).getPhotoURI());
        else
            holder.imgProfile.setImageDrawable(null);

        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvMobileNumber;
        ImageView imgProfile;
    }

    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            String str;
            // When isName is true the chosen contact's name goes into the input; otherwise its
            // mobile number does.
            if (isName) {
                str = ((ContactModel) resultValue).getName();
            } else {
                str = ((ContactModel) resultValue).getMobileNumber();
            }
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The name is matched without regard to case, and the number is matched as a plain
            // substring. For example, "98" matches any number containing 98 and any name
            // containing 98.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            List<ContactModel> list = originalData;
            int count = list.size();
            // The capacity is set to the full list size, the most that can match.
            final ArrayList<ContactModel> nlist = new ArrayList<>(count);
            String filterableString;
            String m_NumberString;

            try {
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i).getName();
                    m_NumberString = list.get(i).getMobileNumber();
                    if (filterableString.toLowerCase().contains(filterString) || m_NumberString.contains(filterString)) {
                        nlist.add(list.get(i));
                    }
                }
            } catch (NumberFormatException e) {
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i).getName();
                    m_NumberString = list.get(i).getMobileNumber();
                    if (filterableString.toLowerCase().contains(filterString) || m_NumberString.contains(filterString)) {
                        nlist.add(list.get(i));
                    }
                }
            }
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Each filter pass swaps in a new list and redraws, while originalData stays whole for
            // the next pass.
            filteredData = (ArrayList<ContactModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
