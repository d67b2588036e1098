/*
 * Shows a dashboard summary list in a RecyclerView, mixing category header rows with stat rows.
 * The constructor copies the incoming items into an internal list and inserts a header entry
 * wherever the category changes. getItemViewType treats any entry with an empty name as a header
 * (type 0) and everything else as a stat row (type 1), and onCreateViewHolder and onBindViewHolder
 * both follow that split. Stat rows pick their label and caption from the item id and the user's
 * role read from SharedPreferencesManager. A tap starts an activity for result with request code
 * 111.
 */
package com.cyrovia.cyrovia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewUI.CustomerQueriesActivity;
import com.cyrovia.cyrovia.NewUI.UpcomingRenewalActivity;
import com.cyrovia.cyrovia.NewsPaper.AreaWiseSubscriptionActivity;
import com.cyrovia.cyrovia.NewsPaper.CustomerProductActivity;
import com.cyrovia.cyrovia.NewsPaper.DeliveryDataActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.SummaryStats.DataItem;

import java.util.ArrayList;
import java.util.List;

public class SummaryNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    /**
     * Owned list holding both the caller's items and the inserted headers; adapter positions index
     * straight into it.
     */
    private final List<DataItem> data = new ArrayList<>();

    /**
     * Returns the internal list itself, headers included, so callers see the same positions the
     * adapter binds and any change they make affects what it shows.
     */
    public List<DataItem> getData() {
        return data;
    }

    /**
     * The passed list is only read; setData fills this adapter's own list, so later edits to the
     * caller's list do not reach it.
     */
    public SummaryNewAdapter(Activity activity, List<DataItem> data) {
        this.activity = activity;
        setData(data);
    }

    // Inserts a header item each time the category changes
    private void setData(List<DataItem> data_) {
        // Starts empty so the first item with a non-empty category always gets a header. Example:
        // categories Sales, sales, Customers Summary, Customer Summary give header Sales, item,
        // item, header Customer Summary, item, item, because the alias is normalized first and the
        // comparison ignores case.
        String prevCategory = "";
        for (DataItem item : data_) {
            String category = item.getCategory();
            // Items with a null or empty category are appended without a header and leave
            // prevCategory unchanged, so a later item of the earlier category does not get a
            // repeated header.
            if (category != null && !category.isEmpty()) {
                // Both spellings map to one label, so they share one header that shows the
                // singular form; the item itself keeps its original category.
                if (category.equalsIgnoreCase("Customers Summary")) {
                    category = "Customer Summary";
                }
                if (!category.equalsIgnoreCase(prevCategory)) {
                    data.add(new DataItem(category));
                    prevCategory = category;
                }
            }
            // Every input item is added exactly once, after its header if one was inserted.
            data.add(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 gets a stat row from item_summary; any other type gets a header row from
        // item_header.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary, parent, false);
            return new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            return new HeaderViewHolder(view);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // An entry with a null or empty name is drawn as a header, which is how the category-only
        // entries from setData are told apart; a real item with no name would also render as a
        // header.
        if (TextUtils.isEmpty(data.get(position).getName())) {
            return 0;
        } else {
            return 1;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 1) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            DataItem item = data.get(position);
            // statType 1 uses format_amount and any other value uses format_amount_in_cur; a null
            // stat shows a plain 0 in either case. Rows with id 4, 15, 16 or 17 overwrite this
            // value text further down.
            if (item.getStatType() == 1) {
                if (item.getStat() != null)
                    viewHolder.tvvalue.setText(Utility.format_amount(item.getStat().doubleValue()));
                else
                    viewHolder.tvvalue.setText("0");
            } else {
                if (item.getStat() != null)
                    viewHolder.tvvalue.setText(Utility.format_amount_in_cur(item.getStat().doubleValue()));
                else
                    viewHolder.tvvalue.setText("0");
            }


            // The id chooses which branch below sets the label, caption and visibility.
            int id = item.getId();
            // des is the count shown in captions; it stays 0 unless getDes returns a Double, which
            // is truncated, so 12.9 becomes 12. A null des fails the instanceof test and also
            // leaves 0.
            int des = 0;
            try {
                if (item.getDes() != null && item.getDes() instanceof Double) {
                    double dd = (Double) item.getDes();
                    des = (int) dd;
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            // Ids 5, 2, 3, 1, 11, 12 and 18 follow one pattern: a fixed label plus a caption
            // formatted with des, worded for students when the role is coaching and for customers
            // otherwise.
            if (id == 5) {
                viewHolder.tvsummaryname.setText(R.string.monthly_total_collection);

                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.isRoleCoaching()) {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_student, des));
                } else {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_customer, des));
                }
            } else if (id == 2) {
                viewHolder.tvsummaryname.setText(R.string.total_payment_collected);

                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.isRoleCoaching()) {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_student, des));
                } else {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_customer, des));
                }
            } else if (id == 3) {
                viewHolder.tvsummaryname.setText(R.string.total_pending_amount);
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.isRoleCoaching()) {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_student, des));
                } else {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_customer, des));
                }

            } else if (id == 1) {
                viewHolder.tvsummaryname.setText(R.string.monthly_collection);
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.isRoleCoaching()) {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_student, des));
                } else {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_customer, des));
                }
            } else if (id == 6) {
                // Coaching roles always show the inactive-students caption; for other roles the
                // inactive-customers caption is hidden when the role is 4, though its text is
                // still set.
                if (SharedPreferencesManager.isRoleCoaching()) {
                    viewHolder.tvsummaryname.setText(R.string.total_students);
                    viewHolder.tv_counter.setVisibility(View.VISIBLE);
                    viewHolder.tv_counter.setText(activity.getString(R.string.in_which_inactive_students, des));
                } else {
                    viewHolder.tvsummaryname.setText(R.string.total_customers);
                    if (SharedPreferencesManager.getRole().equalsIgnoreCase("4"))
                        viewHolder.tv_counter.setVisibility(View.GONE);
                    else
                        viewHolder.tv_counter.setVisibility(View.VISIBLE);
                    viewHolder.tv_counter.setText(activity.getString(R.string.in_which_inactive_customers, des));
                }
                viewHolder.ll_main.setVisibility(View.VISIBLE);
            } else if (id == 4) {//area wise customer
                // Ids 4, 15, 16 and 17 are link rows: the value slot shows click-here text in
                // place of the stat, and the caption shows show-more text.
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                viewHolder.tvsummaryname.setText(R.string.areawiseSubscription);
                viewHolder.tv_counter.setText(activity.getString(R.string.show_more));
                viewHolder.tvvalue.setText(activity.getString(R.string.clickHere));
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
            } else if (id == 7) {
                // Ids 7 and 10 show only a plain students or customer word, without des.
                viewHolder.tvsummaryname.setText(R.string.today_renewal);
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.isRoleCoaching()) {
                    viewHolder.tv_counter.setText(R.string.students);
                } else {
                    viewHolder.tv_counter.setText(R.string.customer);
                }
            } else if (id == 8) {
                viewHolder.tvsummaryname.setText(R.string.upcoming_renewal);
                // Ids 8 and 9 show des in the this-month caption regardless of role.
                viewHolder.tv_counter.setText(activity.getString(R.string.this_month, des));
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
            } else if (id == 9) {
                viewHolder.tvsummaryname.setText(R.string.expired_renewal);
                viewHolder.tv_counter.setText(activity.getString(R.string.this_month, des));
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
            } else if (id == 10) {
                viewHolder.tvsummaryname.setText(R.string.recharged);
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.isRoleCoaching()) {
                    viewHolder.tv_counter.setText(R.string.students);
                } else {
                    viewHolder.tv_counter.setText(R.string.customer);
                }
            } else if (id == 11) {
                viewHolder.tvsummaryname.setText(R.string.recharged_pending);
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.isRoleCoaching()) {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_student, des));
                } else {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_customer, des));
                }
            } else if (id == 12) {
                viewHolder.tvsummaryname.setText(R.string.recharged_paid);
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.isRoleCoaching()) {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_student, des));
                } else {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_customer, des));
                }
            } else if (id == 14) {
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                viewHolder.tvsummaryname.setText(R.string.totalSales);
                viewHolder.tv_counter.setText(activity.getString(R.string.from_products, des));
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
            } else if (id == 15) {
                // Id 15 always hides ll_main, whatever the role.
                viewHolder.ll_main.setVisibility(View.GONE);
                viewHolder.tvsummaryname.setText(R.string.monthlySale);
                viewHolder.tv_counter.setText(activity.getString(R.string.show_more));
                viewHolder.tvvalue.setText(activity.getString(R.string.clickHere));
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
            } else if (id == 16) {
                // && binds tighter than ||, so this reads as role 3, 6, 7 or 8, or role 9 whose
                // parent role is 3, 6, 7 or 8; ll_main is shown only then. Example: role 9 with
                // parent role 5 hides it.
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("3") ||
                        SharedPreferencesManager.getRole().equalsIgnoreCase("6") ||
                        SharedPreferencesManager.getRole().equalsIgnoreCase("7") ||
                        SharedPreferencesManager.getRole().equalsIgnoreCase("8") ||
                        SharedPreferencesManager.getRole().equalsIgnoreCase("9") && (SharedPreferencesManager.getParentRole().equalsIgnoreCase("3") ||
                                SharedPreferencesManager.getParentRole().equalsIgnoreCase("6") ||
                                SharedPreferencesManager.getParentRole().equalsIgnoreCase("7") ||
                                SharedPreferencesManager.getParentRole().equalsIgnoreCase("8"))) {
                    viewHolder.ll_main.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ll_main.setVisibility(View.GONE);
                }
                viewHolder.tvsummaryname.setText(R.string.changesinTodayDelivery);
                viewHolder.tv_counter.setText(activity.getString(R.string.show_more));
                viewHolder.tvvalue.setText(activity.getString(R.string.clickHere));
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
            } else if (id == 17) {
                // Same grouping as above: role 3, 5 or 11, or role 9 with parent role 3, 5 or 11,
                // shows ll_main; role 6, for example, hides it.
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("3") ||
                        SharedPreferencesManager.getRole().equalsIgnoreCase("5") ||
                        SharedPreferencesManager.getRole().equalsIgnoreCase("11") ||
                        SharedPreferencesManager.getRole().equalsIgnoreCase("9") && (SharedPreferencesManager.getParentRole().equalsIgnoreCase("3") ||
                                SharedPreferencesManager.getParentRole().equalsIgnoreCase("5") ||
                                SharedPreferencesManager.getParentRole().equalsIgnoreCase("11"))) {
                    viewHolder.ll_main.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ll_main.setVisibility(View.GONE);
                }
                viewHolder.tvsummaryname.setText(R.string.customerWiseSubscriptions);
                viewHolder.tv_counter.setText(activity.getString(R.string.show_more));
                viewHolder.tvvalue.setText(activity.getString(R.string.clickHere));
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
            } else if (id == 18) {
                viewHolder.tvsummaryname.setText(R.string.todayFollowUp);
                viewHolder.tv_counter.setVisibility(View.VISIBLE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
                if (SharedPreferencesManager.isRoleCoaching()) {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_student, des));
                } else {
                    viewHolder.tv_counter.setText(activity.getString(R.string.from_customer, des));
                }
            } else if (id == 19) {  // customer queries
                // Id 19 takes its label from the item name rather than a string resource and hides
                // the caption.
                viewHolder.tvsummaryname.setText(item.getName());
                viewHolder.tv_counter.setVisibility(View.GONE);
                viewHolder.ll_main.setVisibility(View.VISIBLE);
            }

            // A new listener is set on every bind, replacing the one left from the view's previous
            // item; it captures this bind's item, so the tap uses the row's own data.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent;
                        // Ids 4, 16, 17, 19 and 8 open a fixed activity; any other id builds an
                        // implicit intent from the item's action string.
                        if (item.getId() == 4) {
                            intent = new Intent(activity, AreaWiseSubscriptionActivity.class);
                        } else if (item.getId() == 16) {
                            intent = new Intent(activity, DeliveryDataActivity.class);
                        } else if (item.getId() == 17) {
                            intent = new Intent(activity, CustomerProductActivity.class);
                        } else if (item.getId() == 19) {
                            intent = new Intent(activity, CustomerQueriesActivity.class);
                        } else if (item.getId() == 8) {
                            intent = new Intent(activity, UpcomingRenewalActivity.class);
                        } else {
                            // The action's package prefix is replaced with the running package
                            // name; replaceAll reads its first argument as a regular expression. A
                            // null action throws here and ends in the catch.
                            String newString = item.getAction().replaceAll("com.cyrovia.cyrovia", activity.getPackageName());
                            intent = new Intent(newString);
                        }
                        // Every target gets the same three extras: the summary type, the id, and
                        // the item name as title.
                        intent.putExtra("type", item.getSummaryType());
                        intent.putExtra("id", item.getId());
                        intent.putExtra("title", item.getName());
                        // setPackage limits resolution to this app, so the implicit action cannot
                        // open another app's activity.
                        intent.setPackage(activity.getPackageName());
                        // Request code 111 lets the hosting activity recognise these results in
                        // onActivityResult; if no activity matches, the exception is logged and
                        // the tap does nothing.
                        activity.startActivityForResult(intent, 111);
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }
            });

        } else {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Header rows show the category stored on the inserted header entry.
            headerViewHolder.tv_header.setText(data.get(position).getCategory());
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvsummaryname, tvvalue, tv_counter;
        private final LinearLayout ll_main;

        /**
         * Looks up the stat row's views once, so each bind only sets values and visibility.
         */
        MyViewHolder(View view) {
            super(view);
            tvsummaryname = view.findViewById(R.id.tv_summary_name);
            tvvalue = view.findViewById(R.id.tv_value);
            tv_counter = view.findViewById(R.id.tv_counter);
            ll_main = view.findViewById(R.id.ll_main);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_header;

        HeaderViewHolder(View view) {
            super(view);
            tv_header = view.findViewById(R.id.tv_header);
        }
    }

}
