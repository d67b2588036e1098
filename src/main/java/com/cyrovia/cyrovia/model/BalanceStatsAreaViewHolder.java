/*
 * Holds the views of a balance summary made of four panels: outstanding, zero, credit and total.
 * Each panel reuses one layout with the same child ids for its label, amount and count. The
 * constructor therefore finds each panel's container first and searches inside it. Labels are set
 * once here and kept private. The amount and count views are public for the code that binds the
 * numbers.
 */
package com.cyrovia.cyrovia.model;

import android.view.View;
import android.widget.TextView;

import com.cyrovia.cyrovia.R;
import com.twotoasters.sectioncursoradapter.adapter.viewholder.ViewHolder;

public class BalanceStatsAreaViewHolder extends ViewHolder {
    private final TextView tv_outstanding_label;
    public final TextView tv_outstanding_amount;
    public final TextView tv_outstanding_count;
    private final TextView tv_zero_label;
    public final TextView tv_zero_amount;
    public final TextView tv_zero_count;
    private final TextView tv_credit_label;
    public final TextView tv_credit_amount;
    public final TextView tv_credit_count;
    private final TextView tv_total_label;
    public final TextView tv_total_amount;
    public final TextView tv_total_count;

    public BalanceStatsAreaViewHolder(View view){
        super(view);

        // Searching from view directly would return the first pbs_label in the whole tree. Scoping
        // each lookup to its panel keeps the four panels apart.
        View outstanding = view.findViewById(R.id.view_outstanding);
        tv_outstanding_label = outstanding.findViewById(R.id.pbs_label);
        tv_outstanding_amount = outstanding.findViewById(R.id.pbs_amount_value);
        tv_outstanding_count = outstanding.findViewById(R.id.pbs_count_value);
		tv_outstanding_label.setText(R.string.outstanding);

        View zero = view.findViewById(R.id.view_zero);
        tv_zero_label = zero.findViewById(R.id.pbs_label);
        tv_zero_amount = zero.findViewById(R.id.pbs_amount_value);
        tv_zero_count = zero.findViewById(R.id.pbs_count_value);
        tv_zero_label.setText(R.string.zero);

        View credit = view.findViewById(R.id.view_credit);
        tv_credit_label = credit.findViewById(R.id.pbs_label);
        tv_credit_amount = credit.findViewById(R.id.pbs_amount_value);
        tv_credit_count = credit.findViewById(R.id.pbs_count_value);
        tv_credit_label.setText(R.string.credit);

        View total = view.findViewById(R.id.view_total);
        tv_total_label = total.findViewById(R.id.pbs_label);
        tv_total_amount = total.findViewById(R.id.pbs_amount_value);
        tv_total_count = total.findViewById(R.id.pbs_count_value);
        tv_total_label.setText(R.string.total);
    }
}
