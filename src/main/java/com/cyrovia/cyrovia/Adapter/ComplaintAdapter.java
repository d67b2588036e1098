/*
 * Lists complaints in a RecyclerView, with an optional progress-bar footer after the last row for
 * paged loading. arrayListBigger holds the rows on screen, and menuItems holds every complaint
 * added so far, from which filterSTR rebuilds the shown rows. The footer sits at the position
 * equal to the shown list size: getItemViewType returns 1 there, onCreateViewHolder builds a bare
 * ProgressBar, and onBindViewHolder skips it. Each complaint row shows name, number and message,
 * plus a date header only where the day differs from the row above. Tapping a row opens
 * ComplaintDetailActivity.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewUI.ComplaintDetailActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.GetComplaintsResponse;
import com.cyrovia.cyrovia.util.TextDrawable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ComplaintAdapter  extends RecyclerView.Adapter<ComplaintAdapter.MyViewHolder> implements Filterable {
    private final Activity activity;
    /**
     * The constructor stores the caller's list object itself, so filterSTR and addAll change that
     * list.
     */
    private List<GetComplaintsResponse.Complaints> arrayListBigger;
    private boolean isShowFooter = true;
    private List<GetComplaintsResponse.Complaints> menuItems;

    @Override
    public int getItemViewType(int position) {
        // With 10 complaints, positions 0 to 9 are rows and position 10 is the footer.
        if (position == arrayListBigger.size())
            return 1;
        return 0;
    }


    public ComplaintAdapter(Activity activity, List<GetComplaintsResponse.Complaints> arrayListBigger) {
        this.activity = activity;
        this.arrayListBigger = arrayListBigger;
        menuItems = new ArrayList<>();
        // This is a separate copy, so clearing the shown list during filtering keeps every
        // complaint available.
        menuItems.addAll(arrayListBigger);
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void stopFooter() {
        if (isShowFooter) {
            isShowFooter = false;
            // The footer's position is the list size. The flag guard stops a second removal or
            // insertion from being reported.
            notifyItemRemoved(arrayListBigger.size());
        }
    }

    public void showFooter() {
        if (!isShowFooter) {
            isShowFooter = true;
            notifyItemInserted(arrayListBigger.size());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_complaint, parent, false);
            return new MyViewHolder(itemView);
        } else {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            // No layout is inflated for the footer, so the holder's lookups by id find nothing.
            // This holds only because onBindViewHolder never touches those fields at the footer
            // position.
            return new MyViewHolder(progressBar);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolderObject, final int position) {
        if (position != arrayListBigger.size()) {
            viewHolderObject.tvcname.setText("Name: " + arrayListBigger.get(position).getName());

            // Drawable
            TextDrawable drawable = Utility.getIconResourceForName(arrayListBigger.get(position).getName());
            viewHolderObject.list_item_icon.setImageDrawable(drawable);

            viewHolderObject.tv_complaintNo.setText("Complaint No: "+arrayListBigger.get(position).getId());
            viewHolderObject.tv_cmessage.setText("Complaint: "+arrayListBigger.get(position).getMessage());

            // Only the part before the first space is compared. A row whose day matches the row
            // above hides its date and top divider, so a header appears only where the day changes
            // between neighbouring rows.
            if ((position > 0) && (arrayListBigger.get(position - 1).getCreatedAt().split(" ")[0].equalsIgnoreCase(arrayListBigger.get(position).getCreatedAt().split(" ")[0]))) {
                viewHolderObject.tv_date.setVisibility(View.GONE);
                viewHolderObject.viewTop.setVisibility(View.GONE);
            } else {
                viewHolderObject.tv_date.setVisibility(View.VISIBLE);
                viewHolderObject.viewTop.setVisibility(View.VISIBLE);
            }


            DateGeneral d = new DateGeneral();
            d.setFromDbDate(arrayListBigger.get(position).getCreatedAt().split(" ")[0]);
            try {
                // On a parse failure the error is logged, and the date view keeps whatever text it
                // last had.
                viewHolderObject.tv_date.setText(d.format_date_ui());
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            viewHolderObject.rl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ComplaintDetailActivity.class);
                    // The intent carries no extras. The tapped complaint is handed over through
                    // the static field Utility.dat, using the position captured when the row was
                    // bound.
                    Utility.dat = arrayListBigger.get(position);
                    activity.startActivity(intent);
                }
            });

        }
    }


    public void clearList() {
        // Both lists are replaced with new empty lists, which detaches the adapter from the
        // caller's list.
        arrayListBigger = new ArrayList<>();
        menuItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (isShowFooter) {
            // The extra item is the footer.
            return this.arrayListBigger.size() + 1;
        }
        return arrayListBigger.size();
    }


    public void filterSTR(String charText) {
        // The text is lower-cased with the default locale, the same way each field is lower-cased
        // below. An empty string restores every complaint.
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.isEmpty()) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (GetComplaintsResponse.Complaints wp : menuItems) {
                // The name is always checked. The second field checked is the customer number when
                // it is non-empty, otherwise the email when it is non-empty. For example, "ab"
                // matches a complaint named "Abel" whichever second field it has.
                if (wp.getCustomer_no() != null && !wp.getCustomer_no().isEmpty()) {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getCustomer_no().toLowerCase(Locale.getDefault()).contains(charText)) {
                        arrayListBigger.add(wp);
                    }
                } else if (wp.getEmail() != null && !wp.getEmail().isEmpty()) {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getEmail().toLowerCase(Locale.getDefault()).contains(charText)) {
                        arrayListBigger.add(wp);
                    }
                } else {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        arrayListBigger.add(wp);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvcname;
        private final TextView tv_complaintNo;
        private final TextView tv_date;
        private final TextView tv_cmessage;
        private final RelativeLayout rl_main;
        private final AppCompatImageView list_item_icon;
        private final View viewTop;

        // ViewHolder pattern
        MyViewHolder(View itemView) {
            super(itemView);
            tvcname = itemView.findViewById(R.id.tv_cname);
            tv_complaintNo = itemView.findViewById(R.id.tv_complaintNo);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_cmessage = itemView.findViewById(R.id.tv_cmessage);
            rl_main = itemView.findViewById(R.id.rl_main);
            list_item_icon = itemView.findViewById(R.id.list_item_icon);
            viewTop = itemView.findViewById(R.id.viewTop);
        }
    }

    public void addAll(List<GetComplaintsResponse.Complaints> complaints) {
        // New complaints go into both lists so that a later filterSTR can find them.
        arrayListBigger.addAll(complaints);
        menuItems.addAll(complaints);
        notifyDataSetChanged();
    }
}
