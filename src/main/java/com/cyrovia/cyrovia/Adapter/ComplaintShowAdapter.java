/*
 * Shows the comments of one complaint in a RecyclerView, using the same progress-bar footer scheme
 * as the complaint list. The footer is the item at the position equal to the list size. stopFooter
 * and showFooter switch it off and on, reporting the removal or insertion at that position. Each
 * comment row shows the comment text, a date header only where the day changes from the row above,
 * the time taken from after the first space of the creation timestamp, and a "By" line when a user
 * name is present.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.GetComplaintCommentResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ComplaintShowAdapter extends RecyclerView.Adapter<ComplaintShowAdapter.MyViewHolder> implements Filterable {
    private Activity activity;
    private List<GetComplaintCommentResponse.Comments> arrayListBigger;
    private boolean isShowFooter = true;

    @Override
    public int getItemViewType(int position) {
        // With 5 comments, position 5 is the footer.
        if (position == arrayListBigger.size())
            return 1;
        return 0;
    }


    public ComplaintShowAdapter(Activity activity, List<GetComplaintCommentResponse.Comments> arrayListBigger) {
        this.activity = activity;
        // The caller's list object is stored as it is, and addAll appends to that list.
        this.arrayListBigger = arrayListBigger;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void stopFooter() {
        if (isShowFooter) {
            isShowFooter = false;
            // The footer sits at the list size. The flag guard stops a repeated call from
            // reporting a second change.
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
                    .inflate(R.layout.item_comment, parent, false);
            return new MyViewHolder(itemView);
        } else {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            return new MyViewHolder(progressBar);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolderObject, final int position) {
        if (position != arrayListBigger.size()) {
            viewHolderObject.tv_cmessage.setText(arrayListBigger.get(position).getComments());

            // Only the day part before the first space is compared. A match with the row above
            // hides the date and top divider.
            if ((position > 0) && (arrayListBigger.get(position - 1).getCreated_at().split(" ")[0].equalsIgnoreCase(arrayListBigger.get(position).getCreated_at().split(" ")[0]))) {
                viewHolderObject.tv_date.setVisibility(View.GONE);
                viewHolderObject.viewTop.setVisibility(View.GONE);
            } else {
                viewHolderObject.tv_date.setVisibility(View.VISIBLE);
                viewHolderObject.viewTop.setVisibility(View.VISIBLE);
            }

            DateGeneral d = new DateGeneral();
            d.setFromDbDate(arrayListBigger.get(position).getCreated_at().split(" ")[0]);
            try {
                viewHolderObject.tv_date.setText(d.format_date_ui());
                // The time is the part of the timestamp after the first space. It is set only if
                // the date above formatted without an exception.
                viewHolderObject.tv_time.setText(arrayListBigger.get(position).getCreated_at().split(" ")[1]);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A null or empty user name hides the "By" line, so a recycled row does not keep an
            // earlier name.
            if (arrayListBigger.get(position).getUser_name() != null && !arrayListBigger.get(position).getUser_name().isEmpty()) {
                viewHolderObject.tv_by.setText("By " + arrayListBigger.get(position).getUser_name());
                viewHolderObject.tv_by.setVisibility(View.VISIBLE);
            } else {
                viewHolderObject.tv_by.setVisibility(View.GONE);
            }
        }
    }


    public void clearList() {
        // The list is replaced with a new empty one, which detaches the adapter from the caller's
        // list.
        arrayListBigger = new ArrayList<>();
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


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_date;
        private final TextView tv_cmessage;
        private final RelativeLayout rl_main;
        private final View viewTop;
        private final TextView tv_time;
        private final TextView tv_by;

        // ViewHolder pattern
        MyViewHolder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_cmessage = itemView.findViewById(R.id.tv_cmessage);
            rl_main = itemView.findViewById(R.id.rl_main);
            viewTop = itemView.findViewById(R.id.viewTop);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_by = itemView.findViewById(R.id.tv_by);
        }
    }

    public void addAll(List<GetComplaintCommentResponse.Comments> complaints) {
        arrayListBigger.addAll(complaints);
        notifyDataSetChanged();
    }
}
