/*
 * Shows a list of set-top box records as rows with the box number, name, card number and
 * membership number. Taps on a row's delete icon and taps on the whole row both go to one optional
 * listener; the icon reports the position and the tapped view, and the row reports the position
 * and the record at it. The adapter keeps the caller's list reference and reads from it at bind
 * time and again at click time.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.SetTopBoxDetail;

import java.util.List;

public class Recycle_Cable_SetupBoxNumber_ListAdapter extends RecyclerView.Adapter<Recycle_Cable_SetupBoxNumber_ListAdapter.HomeHolder> {

    private final List<SetTopBoxDetail> setupBoxNumberList;
    /**
     * Stays null until setOnItemClickListener is called; while it is null, both kinds of tap are
     * ignored.
     */
    private MyClickListener myClickListener;

    public Recycle_Cable_SetupBoxNumber_ListAdapter(List<SetTopBoxDetail> setupBoxNum) {
        this.setupBoxNumberList = setupBoxNum;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * onItemClick is fired by the delete icon and gets the tapped view; onUpdate is fired by a tap
     * anywhere else on the row and gets the record itself.
     */
    public interface MyClickListener {
        void onItemClick(int position, View v);
        void onUpdate(int position, SetTopBoxDetail setTopBoxDetail);
    }

    @Override
    public HomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cable_number, parent, false);
        return new HomeHolder(itemView);

    }


    @Override
    public void onBindViewHolder(final HomeHolder holder, final int position) {

        // Each getter result goes straight into setText, and the same list index is read four
        // times for one row.
        holder.tv_numberValue.setText(setupBoxNumberList.get(position).getSetTopBoxNumber());
        holder.tv_setupboxName.setText(setupBoxNumberList.get(position).getSetTopBoxName());
        holder.tv_cardNumber.setText(setupBoxNumberList.get(position).getCardNumber());
        holder.tv_membershipNumber.setText(setupBoxNumberList.get(position).getMembership_no());

        holder.iv_deleteNumber.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from the bound position,
            // because rows can shift after binding. NO_POSITION, for example a row whose item was
            // just removed, is skipped.
            int pos = holder.getAdapterPosition();
            if (myClickListener != null && pos != RecyclerView.NO_POSITION) {
                myClickListener.onItemClick(pos, v);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if(myClickListener!= null && pos != RecyclerView.NO_POSITION) {
                // The record is fetched from the list at tap time, so the listener gets whatever
                // now sits at that position.
                myClickListener.onUpdate(pos, setupBoxNumberList.get(pos));
            }
        });

    }

    @Override
    public int getItemCount() {
        return setupBoxNumberList.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only sets text and
     * listeners.
     */
    public static class HomeHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_deleteNumber;
        private final TextView tv_numberValue, tv_setupboxName, tv_cardNumber, tv_membershipNumber;

        HomeHolder(View itemView) {
            super(itemView);

            iv_deleteNumber = itemView.findViewById(R.id.iv_deleteNumber);
            tv_numberValue = itemView.findViewById(R.id.tv_numberValue);
            tv_setupboxName = itemView.findViewById(R.id.tv_setupboxName);
            tv_cardNumber = itemView.findViewById(R.id.tv_cardNumber);
            tv_membershipNumber = itemView.findViewById(R.id.tv_membershipNumber);

        }

    }


}
