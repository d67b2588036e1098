/*
 * Backs a list or autocomplete dropdown of contacts, where each row shows a name, a mobile number
 * and an optional photo. Filtering runs through the inner ItemFilter. performFiltering matches
 * queries against originalData, by name or by number depending on isName. publishResults then
 * swaps the matches into filteredData and refreshes the view. getCount, getItem and getView all
 * read filteredData, while originalData keeps the full list, so each new query filters the
 * complete set rather than the previous result.
 */
package com.cyrovia.cyrovia.Adapter;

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

public class ContactAdapter extends BaseAdapter implements Filterable {
    /**
     * Starts as the same list object as filteredData but is never reassigned, so it remains the
     * full set that every query is matched against.
     */
    private List<ContactModel> originalData = null;
    /**
     * Replaced by the new list from publishResults after each filter pass; every row, count and
     * item lookup comes from this field.
     */
    private List<ContactModel> filteredData = null;
    private final ItemFilter mFilter = new ItemFilter();
    /**
     * Chosen once at construction: true makes both matching and result-to-text conversion use the
     * name, false makes them use the mobile number.
     */
    private final boolean isName;

    // Constructor
    public ContactAdapter(List<ContactModel> filteredData, boolean isName) {
        this.filteredData = filteredData;
        this.originalData = filteredData;
        this.isName = isName;
    }

    @Override
    public int getCount() {
        // A null list yields an empty adapter instead of throwing.
        return filteredData != null ? filteredData.size() : 0;
    }

    @Override
    public ContactModel getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so the same id can refer to a different
        // contact after a new filter is applied.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // check if the view already exists
        // if so, no need to inflater and findViewByID again!
        if (convertView == null) {

            // inflate the contact_list_item.xml layout
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);

            // store the holder with the view
            viewHolder = new ViewHolder();
            viewHolder.tvMobileNumber = convertView.findViewById(R.id.tvMobileNumber);
            viewHolder.tvName =  convertView.findViewById(R.id.tvName);
            viewHolder.imgProfile = convertView.findViewById(R.id.imgProfile);
            // The tag keeps the holder with the row, so a recycled row skips the three
            // findViewById lookups.
            convertView.setTag(viewHolder);

        } else {
            // reuse the holder stored with convertView instead of calling findViewById() again
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // set the name, mobile number and photo of the item

        viewHolder.tvName.setText(filteredData.get(position).getName());
        viewHolder.tvMobileNumber.setText(filteredData.get(position).getMobileNumber());
        // Clearing the image when there is no photo URI stops a recycled row from still showing
        // the previous contact's photo.
        if (filteredData.get(position).getPhotoURI() != null)
            viewHolder.imgProfile.setImageURI(filteredData.get(position).getPhotoURI());
        else
            viewHolder.imgProfile.setImageDrawable(null);

        // return the view
        return convertView;
    }

    static class ViewHolder {
        TextView tvMobileNumber;
        TextView tvName;
        ImageView imgProfile;
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Filter uses this to get the text for a chosen result, such as the text an
            // autocomplete field fills in: the contact's name when isName is set, otherwise its
            // mobile number.
            if (isName)
                return ((ContactModel) resultValue).getName();
            else
                return ((ContactModel) resultValue).getMobileNumber();

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The query is lowercased once and each candidate is lowercased in the loop, so "AN"
            // matches "Anita".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<ContactModel> list = originalData;
            int count = list.size();
            // Sized to the full list, which is the most matches a query can produce.
            final List<ContactModel> nlist = new ArrayList<>(count);

            try {
                for (int i = 0; i < count; i++) {
                    // Matching is a case-insensitive substring test on the name when isName is
                    // set, otherwise on the mobile number. For example, "98" matches "+91 98xxxx".
                    if ((isName ? list.get(i).getName() : list.get(i).getMobileNumber()).toLowerCase().contains(filterString)) {
                        nlist.add(list.get(i));
                    }
                }
            } catch (NumberFormatException ex) {
                for (int i = 0; i < count; i++) {
                    if (list.get(i).getName().toLowerCase().contains(filterString)) {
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
            // Filter calls this on the UI thread after performFiltering has run on a worker
            // thread; the cast relies on values being the ArrayList built in performFiltering.
            filteredData = (ArrayList<ContactModel>) results.values;
            notifyDataSetChanged();
        }

    }
}
