/*
 * Binds premium plans for BuyPremiumActivity into a RecyclerView of cards. Each InnerPlan becomes
 * either a plan card with its name and two formatted prices, or a label row when its name is one
 * of two marker values. Selected plans get an orange card with white text, and the others a white
 * card with black text. Every bind sets all colors, texts and visibilities, so recycled holders
 * carry nothing over from a previous row.
 */
package com.cyrovia.cyrovia.Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AllPlan;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.MyViewHolder> {

    private final List<AllPlan.InnerPlan> mList;
    private final BuyPremiumActivity activity;

    public PlanAdapter(BuyPremiumActivity activity, List<AllPlan.InnerPlan> mList) {
        this.activity = activity;
        this.mList = mList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_premium_plan, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final AllPlan.InnerPlan model = mList.get(position);


        String uploadMessage, actualPrice;
        // Marker name: the row becomes a heading showing the add-ons string, with blank prices and
        // no dividing line.
        if (model.getName().equals("Sales_last_row")) {
            holder.tv_planName.setText(activity.getString(R.string.addOns));
            holder.tv_actul.setText("");
            holder.tv_price.setText("");
            holder.line.setVisibility(View.GONE);
        } else if (model.getName().equals("currentPlan")) {
            holder.tv_planName.setText("Current Plan");
            holder.tv_actul.setText("");
            holder.tv_price.setText("");
            holder.line.setVisibility(View.GONE);
        } else {
            holder.tv_planName.setText(model.getName());
            // Each price is the currency symbol, a space and the amount from
            // Utility.format_amount. tv_actul receives getPrice and tv_price receives
            // getActual_price.
            uploadMessage = Utility.getCurrencySymbol() + " " + Utility.format_amount(model.getPrice());
            actualPrice = Utility.getCurrencySymbol() + " " + Utility.format_amount(model.getActual_price());
            holder.tv_actul.setText(uploadMessage);
            holder.tv_price.setText(actualPrice);
            holder.line.setVisibility(View.VISIBLE);
        }
        // A null or empty description is hidden with GONE so it takes no space in the card.
        if (model.getDescription() != null && !model.getDescription().isEmpty()) {
            holder.tv_plan_description.setText(model.getDescription());
            holder.tv_plan_description.setVisibility(View.VISIBLE);
        } else {
            holder.tv_plan_description.setVisibility(View.GONE);
        }
        // The highlight follows the model's own selected flag. The adapter never changes that
        // flag, so the caller must update the flags and notify for the highlight to move.
        if (model.isSelected()) {
            holder.cardview.setCardBackgroundColor(Color.parseColor("#f7941e"));

            holder.tv_planName.setTextColor(Color.parseColor("#ffffff"));
            holder.tv_actul.setTextColor(Color.parseColor("#ffffff"));
            holder.tv_price.setTextColor(Color.parseColor("#ffffff"));
            holder.line.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tv_plan_description.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.cardview.setCardBackgroundColor(Color.parseColor("#ffffff"));
            holder.tv_planName.setTextColor(Color.parseColor("#000000"));
            holder.tv_actul.setTextColor(Color.parseColor("#000000"));
            holder.tv_price.setTextColor(Color.parseColor("#000000"));
            holder.tv_plan_description.setTextColor(Color.parseColor("#000000"));
            holder.line.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the card's child views once when the holder is created, so binding only sets
     * values.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_planName, tv_actul, tv_plan_description, tv_price;
        private final View line;
        private final CardView cardview;

        MyViewHolder(View view) {
            super(view);
            tv_planName = view.findViewById(R.id.tv_planName);
            tv_actul = view.findViewById(R.id.tv_actul);
            tv_price = view.findViewById(R.id.tv_price);
            line = view.findViewById(R.id.line);
            tv_plan_description = view.findViewById(R.id.tv_plan_description);
            cardview = view.findViewById(R.id.cardview);
        }
    }
}
