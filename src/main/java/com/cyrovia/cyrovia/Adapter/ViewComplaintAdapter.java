/*
 * Lists complaints in a RecyclerView with an optional progress-bar footer after the last item. The
 * footer occupies position data.size(): getItemCount adds one for it while isShowFooter is true,
 * getItemViewType returns 1 there, and onCreateViewHolder builds a bare ProgressBar for that type.
 * stopFooter and showFooter flip the flag and issue a single remove or insert notification at that
 * position. addAll appends further results and refreshes the whole list.
 */
package com.cyrovia.cyrovia.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.GetComplaintsResponse;

import java.util.ArrayList;
import java.util.List;

public class ViewComplaintAdapter extends RecyclerView.Adapter<ViewComplaintAdapter.MyViewHolder > implements Filterable {

    private List<GetComplaintsResponse.Complaints> data = new ArrayList<>();

    /**
     * Starts true, so a new adapter shows only the loading footer until data arrives.
     */
    private boolean isShowFooter = true;

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 complaints, positions 0 to 4 are items and position 5 is the footer.
        if(position == data.size()){
            return 1;
        }
        return 0;
    }

    public void stopFooter(){
        // The guard stops a repeated call from notifying a removal that has already happened.
        if(isShowFooter) {
            isShowFooter = false;
            notifyItemRemoved(data.size());
        }
    }
    public void showFooter(){
        if(!isShowFooter) {
            isShowFooter = true;
            notifyItemInserted(data.size());
        }
    }



    @Override
    public ViewComplaintAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a complaint row. Any other type gets a bare ProgressBar, whose holder
        // finds no text views because findViewById on a childless view returns null for these ids.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complaint, parent, false);
            return new ViewComplaintAdapter.MyViewHolder(itemView, new MyClickListener());
        } else {
            ProgressBar bar = new ProgressBar(parent.getContext());
            return new ViewComplaintAdapter.MyViewHolder(bar, new MyClickListener());
        }
    }

    @Override
    public void onBindViewHolder(ViewComplaintAdapter.MyViewHolder holder, int position) {
        // Skips binding on the footer position, whose holder has no text views.
        if(position != data.size()){
            holder.tvcname.setText(data.get(position).getName());
            holder.myClickListener.updatePositon(position);
            holder.tv_complaintNo.setText(String.valueOf(data.get(position).getId()));

        }

    }

    public void clearList() {
        // Replaces the list instead of clearing it; the footer flag is left as it was.
        data = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(isShowFooter){
            return data.size() + 1;
        }else {
            return data.size();
        }
    }
    public void addAll(List<GetComplaintsResponse.Complaints> moveResults) {
        // Appends to the current data and then issues a full refresh rather than a range insert.
        data.addAll(moveResults);
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvcname;MyClickListener myClickListener;
        private final TextView tv_complaintNo;

        MyViewHolder(View itemView, MyClickListener myClickListener) {
            super(itemView);
            tvcname= itemView.findViewById(R.id.tv_cname);
            tv_complaintNo=itemView.findViewById(R.id.tv_complaintNo);
            this.myClickListener=myClickListener;
        }
    }
    private static class MyClickListener implements View.OnClickListener {

        int position;
        @Override
        public void onClick(View v) {

        }


        void updatePositon(int position) {
            this.position=position;
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
