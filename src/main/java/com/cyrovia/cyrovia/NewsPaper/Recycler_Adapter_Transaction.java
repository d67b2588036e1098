/*
 * Shows transactions as rows, each with a name taken from its comment, a formatted timestamp, an
 * amount, and a status chosen from the type id and payout id. Tapping a row opens
 * TransactionDetailActivity with the transaction's type and id. The list can be passed in at
 * construction or grown later with addList, which appends items and redraws every row.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.TransactionsIndex.Transactions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Recycler_Adapter_Transaction extends RecyclerView.Adapter<Recycler_Adapter_Transaction.ItemViewHolder> {

    /**
     * This starts as an empty list so that the one-argument constructor works with addList; the
     * two-argument constructor keeps the caller's list, so addList then appends into that same
     * list.
     */
    private List<Transactions> transactions = new ArrayList<>();
    private final Context context;

    public Recycler_Adapter_Transaction(Context context) {
        this.context = context;
    }

    public Recycler_Adapter_Transaction(Context context, List<Transactions> transactions) {
        this.context = context;
        this.transactions = transactions;

    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_row, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, @SuppressLint("RecyclerView") final int i) {

        String date;
        String comments = transactions.get(i).getComment();
        String amount1 = Utility.format_amount_in_cur(transactions.get(i).getOlValue());

        // The name is the text after "~". For example, "A~ B" splits into ["A", " B"] and shows
        // "B". "A~" or a comment without "~" shows an empty name.
        String arr[] = comments.split("~", -1);
        // Because the limit is -1, "A~" keeps its empty trailing part, and only a comment with no
        // "~" yields a single element, which is padded here so that arr[1] always exists. For
        // "A~B~C", arr[1] is "B" and the rest is ignored.
        if (arr.length < 2) {
            arr = new String[]{arr[0], ""};
        }

        arr[1] = arr[1].trim();
        if (transactions.get(i).getOlTypeId() == 1) {

            SpannableString sstr = new SpannableString(arr[0] + "\n" + arr[1]);
            sstr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey)), arr[0].length(), sstr.length(), 0);

            holder.txt_name.setText(arr[1]);

        } else {

            SpannableString sstr = new SpannableString(arr[0] + "\n" + arr[1]);
            sstr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey)), arr[0].length(), sstr.length(), 0);

            holder.txt_name.setText(arr[1]);

        }


        String time = transactions.get(i).getTxnTimestamp();

        // If the timestamp fails to parse, the date text is cleared.
        try {
            // A timestamp that fails to parse shows as empty text rather than keeping the text
            // from a recycled row.
            date = String.valueOf(new DateGeneral().format_date_time_ui_two(time));
            holder.txt_date.setText(date);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
            holder.txt_date.setText("");
        }



        // Type 1 with payout id 0 shows the pending text in the amount colour slot, and type 1
        // with payout id 1 or more shows the success icon. Any other type, for example type 2 with
        // payout 5, puts the amount in the status view and "---" in the amount column.
        if (transactions.get(i).getOnlinePayoutId() == 0 && transactions.get(i).getOlTypeId() == 1) {
            holder.txt_status.setText(context.getString(R.string.pending));
            holder.list_item_icon.setVisibility(View.GONE);
            holder.txt_status.setVisibility(View.VISIBLE);
            // The status colour is set in each branch that shows the status view, because holders
            // are recycled and would otherwise keep another row's colour.
            holder.txt_status.setTextColor(Color.parseColor("#d50000"));


            holder.txt_amount.setText(amount1);
        } else if (transactions.get(i).getOnlinePayoutId() >= 1 && transactions.get(i).getOlTypeId() == 1) {
            holder.txt_status.setText(context.getString(R.string.success));
            holder.txt_status.setVisibility(View.GONE);
            holder.list_item_icon.setVisibility(View.VISIBLE);

            holder.txt_amount.setText(amount1);
        } else {
            holder.txt_status.setText(amount1);
            holder.txt_status.setVisibility(View.VISIBLE);
            holder.list_item_icon.setVisibility(View.GONE);
            holder.txt_status.setTextColor(Color.parseColor("#000000"));

            holder.txt_amount.setText("---");
        }


        // The listener captures the bound index i and reads that transaction's type and id when
        // the row is tapped.
        holder.rl_main.setOnClickListener(view -> {
            Intent intent = new Intent(context, TransactionDetailActivity.class);
            intent.putExtra("txn_type", transactions.get(i).getOlTypeId());
            intent.putExtra("txn_id", transactions.get(i).getOlId());
            context.startActivity(intent);
        });


    }


    @Override
    public int getItemCount() {
        return transactions.size();
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_main;
        TextView txt_name, txt_date, txt_amount, txt_status;
        AppCompatImageView list_item_icon;


        ItemViewHolder(View itemView) {
            super(itemView);
            rl_main = itemView.findViewById(R.id.rl_main);
            txt_name = itemView.findViewById(R.id.txt_on);
            txt_date = itemView.findViewById(R.id.txt_detial);
            txt_amount = itemView.findViewById(R.id.txt_bill);
            txt_status = itemView.findViewById(R.id.txt_due);
            list_item_icon = itemView.findViewById(R.id.list_item_icon);
        }

    }


    /**
     * Appends the items and calls notifyDataSetChanged, which rebinds every row rather than only
     * the newly added range.
     */
    public void addList(List<Transactions> items) {
        this.transactions.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


}
