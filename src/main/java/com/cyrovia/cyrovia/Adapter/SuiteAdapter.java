/*
 * Lists name-value pairs from the given list, one row per entry, with the name bulleted and the
 * value shown as a percentage.
 */
package com.cyrovia.cyrovia.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.SuiteCommission;

import java.util.List;

public class SuiteAdapter extends RecyclerView.Adapter<SuiteAdapter.HomeHolder> {

    /**
     * Held as passed in; the row count follows its size.
     */
    private final List<SuiteCommission.Data.data.suite_commissions> dta;

    public SuiteAdapter(List<SuiteCommission.Data.data.suite_commissions> dta) {
        this.dta=dta;
    }

    @Override
    public HomeHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suite, parent, false);
        return new HomeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HomeHolder holder, final int position) {

        // For an entry named "Gold" with value 5, the row reads "* Gold" and "5%". The value is
        // concatenated as is, with no rounding or formatting.
        String aName="* "+dta.get(position).getName();
        String aValue=dta.get(position).getValue()+"%";

        holder.textName.setText(aName);
        holder.textValue.setText(aValue);
    }

    @Override
    public int getItemCount() {
        return dta.size();
    }

    //holder class
    public static class HomeHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated view, so binding only has to set text.
         */
        TextView textName,textValue;


        HomeHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.textName);
            textValue = itemView.findViewById(R.id.textValue);

        }
    }
}
