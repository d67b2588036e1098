/*
 * Feeds a ListView of expenses in which some entries are date headers and the rest are expense
 * rows; ExpenseServer.isHeader picks the kind per position. Header rows show a formatted date.
 * Expense rows show the category, the formatted amount, an optional comment, and either a loaded
 * image or a TextDrawable built from the category name. Tapping a row opens ExpenseDetailActivity
 * with the expense's fields as extras, tapping delete passes the expense id to OnDelete, and
 * clearList empties the very list given to the constructor.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovia.cyrovia.Dialog.ImageDialog;
import com.cyrovia.cyrovia.NewsPaper.ExpenseDetailActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.ExpenseIndex.ExpenseServer;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.List;

public class ExpenseRecyclerAdapter extends BaseAdapter {
    private final Activity activity;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private final OnDelete callback;

    /**
     * interface for recycler callback
     */
    public interface OnDelete {
        /**
         * Receives the id of the expense whose delete icon was tapped; the adapter itself removes
         * nothing from its list.
         */
        void onDelete(int id);
    }


    private final LayoutInflater mInflater;
    /**
     * The caller's list is stored by reference, so clearList and the caller work on the same
     * entries.
     */
    private final List<ExpenseServer> expenseServerList;

    public ExpenseRecyclerAdapter(Activity activity, OnDelete callback, List<ExpenseServer> expenseServerList) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.callback = callback;
        this.expenseServerList = expenseServerList;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end falls back to the item type instead of throwing.
        if (position < expenseServerList.size()) {
            return expenseServerList.get(position).isHeader() ? TYPE_SEPARATOR : TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two types getItemViewType returns, so that ListView keeps rows of each
        // layout apart when recycling.
        return 2;
    }

    @Override
    public int getCount() {
        return expenseServerList.size();
    }

    @Override
    public ExpenseServer getItem(int position) {
        return expenseServerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an entry's id changes when entries before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);

        View view;
        // A fresh holder and a newly inflated row are made on every call and convertView is not
        // reused, so no state carries over from another row.
        final MyViewHolder holder = new MyViewHolder();

        switch (rowType) {
            case TYPE_ITEM:
                view = mInflater.inflate(R.layout.item_expense, parent, false);
                holder.tv_comment = view.findViewById(R.id.tv_comment);
                holder.ll_main = view.findViewById(R.id.ll_main);
                holder.tv_item = view.findViewById(R.id.tv_item);
                holder.tv_amount = view.findViewById(R.id.tv_amount);
                holder.iv_img = view.findViewById(R.id.iv_img);
                holder.iv_delete = view.findViewById(R.id.iv_delete);
                break;
            case TYPE_SEPARATOR:
                view = mInflater.inflate(R.layout.list_item_header_group, parent, false);
                holder.textView = view.findViewById(R.id.ListHeader);
                String date;
                // The stored date-time string is converted for display; a ParseException is logged
                // and leaves the date empty.
                DateGeneral dateGeneral = DateGeneral.getDateFromDbDateTime(expenseServerList.get(position).getDate());
                try {
                    date = dateGeneral.format_date_ui();
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                    date = "";
                }

                // An empty date shows fixed placeholder text rather than a blank header.
                holder.textView.setText(date.isEmpty() ? "01-JAN-2001" : date);
                break;
            default:
                // getItemViewType only returns the two types above, so this branch is not reached.
                view = null;
        }
        if (rowType == TYPE_ITEM) {
            ExpenseServer expenseServer = expenseServerList.get(position);

            String item = expenseServer.getCategory();
            holder.tv_item.setText(item);

            // The amount is converted to its string form and parsed back to a double for display
            // formatting; the detail screen receives the raw string.
            String amount = expenseServer.getAmount().toString();
            holder.tv_amount.setText(Utility.format_amount_in_cur(Double.parseDouble(amount)));

            String comment = expenseServer.getComment();
            // When there is no comment the comment view is collapsed so it takes no space.
            if (comment == null || comment.isEmpty()) {
                holder.tv_comment.setVisibility(View.GONE);
            } else {
                holder.tv_comment.setText(comment);
                holder.tv_comment.setVisibility(View.VISIBLE);
            }

            final String image_url = expenseServer.getImageUrl();

            // With a null callback the delete icon does nothing.
            holder.iv_delete.setOnClickListener(view1 -> {
                if (callback != null)
                    callback.onDelete(expenseServer.getId());
            });

            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // The extras hold the values read when this row was built, not values fetched
                    // again at tap time.
                    Intent intent = new Intent(activity, ExpenseDetailActivity.class);
                    intent.putExtra("category", item);
                    intent.putExtra("amount", amount);
                    intent.putExtra("comment", comment);
                    intent.putExtra("image_url", image_url);
                    intent.putExtra("id", expenseServer.getId());
                    intent.putExtra("date", expenseServer.getDate());
                    activity.startActivity(intent);
                }
            });

            // A row with no image URL shows a TextDrawable generated from the category name and
            // gets no image click handler.
            if (TextUtils.isEmpty(image_url)) {
                TextDrawable drawable = Utility.getIconResourceForName(item);
                holder.iv_img.setImageDrawable(drawable);
            } else {
                // try the cached image first, fall back to the network
                Picasso.get().load(image_url).networkPolicy(NetworkPolicy.OFFLINE).into(holder.iv_img, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // onError runs when the offline-only load fails. This retry drops that
                        // policy, and its result gets no callback.
                        Picasso.get().load(image_url).into(holder.iv_img);
                    }
                });

                // Only rows that have an image URL open the image dialog when the picture is
                // tapped.
                holder.iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageDialog.show(activity, image_url);
                    }
                });
            }
        }
        return view;
    }

    public void clearList() {
        // Clears the shared list itself, so the caller's reference is emptied too, then asks the
        // list to redraw.
        expenseServerList.clear();
        notifyDataSetChanged();
    }

    /**
     * A plain set of view fields: header rows fill only textView, and expense rows fill the rest.
     */
    static class MyViewHolder {
        TextView tv_item;
        TextView tv_amount;
        TextView tv_comment;
        ImageView iv_delete;
        CircularImageView iv_img;
        TextView textView;
        LinearLayout ll_main;
    }
}
