/*
 * Shows subscription products in a list with a header row for each group, lets the user add
 * products and change their quantities, and filters them by name. The constructors, changeList and
 * the filter's publishResults all set resultRist and then rebuild allListNew. allListNew is the
 * displayed list, with header rows, and sectionHeader records where those headers sit. getView
 * picks one of two row layouts from isSubscribedAdapter and the row type. Quantity and date edits
 * are written to the displayed row and copied by id into allList, and getChangedList later reads
 * the chosen rows back. The hosting activity is cast to OnProductChangeSub when products are added
 * or removed.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.Subscriptions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

public class ChangeSubscriptionWithSectionListAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "ChangeSubscriptionWithS";
    /**
     * Row view types returned by getItemViewType; getViewTypeCount must stay equal to the number
     * of distinct values, which is two here.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Full source list: edits are copied into it by id, and every filter pass searches it, so
     * filtering never narrows it.
     */
    private List<Subscriptions> allList = new ArrayList<>();
    /**
     * Rows actually shown: each item of resultRist plus the injected header rows, so adapter
     * positions index this list, not resultRist.
     */
    private List<Subscriptions> allListNew = new ArrayList<>();
    /**
     * Items that survive the current filter, without headers; starts as the same list object as
     * allList and is replaced by publishResults.
     */
    private List<Subscriptions> resultRist = new ArrayList<>();
    private List<String> childIdsList;
    private String startDate;
    /**
     * Step used by the plus and minus buttons in subscribed mode; the other mode steps by 1.
     */
    private Float defaultQuantity = 0f;
    private int customerId;
    /**
     * Chooses between the two row layouts and behaviours in getView; it is set only by the
     * constructors.
     */
    private boolean isSubscribedAdapter = false;
    private boolean isBouquetHeader = false;
    boolean isChannelHeader = false;
    /**
     * Positions in allListNew that hold header rows, looked up by getItemViewType.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    /**
     * Names of the headers already inserted during the current rebuild, so each header appears at
     * most once.
     */
    private ArrayList<String> section = new ArrayList<>();

    /**
     * Uses today's date, formatted by DateGeneral, as startDate; if formatting throws
     * ParseException, the error is only printed and startDate stays null.
     */
    public ChangeSubscriptionWithSectionListAdapter(Activity activity, List<Subscriptions> allList, int customerId, Float defaultQuantity, boolean isSubscribedAdapter) {
        this.activity = activity;
        this.allList = allList;
        resultRist = allList;
        this.customerId = customerId;
        this.defaultQuantity = defaultQuantity;
        this.isSubscribedAdapter = isSubscribedAdapter;
        allListNew = new ArrayList<>();
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allListNew.clear();
        sectionHeader.clear();
        section.clear();
        isBouquetHeader = false;
        childIdsList = new ArrayList<>();
        childIdsList.clear();
        try {
            startDate = new DateGeneral().format_date_db();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Must run after resultRist and inflater are set, because it builds the rows from
        // resultRist.
        addSectionHeaderItem();
    }

    /**
     * Works like the first constructor but takes startDate from the caller instead of computing
     * it.
     */
    public ChangeSubscriptionWithSectionListAdapter(Activity activity, List<Subscriptions> allList,
                                                    int customerId, Float defaultQuantity,
                                                    boolean isSubscribedAdapter, String startDate) {
        this.activity = activity;
        this.allList = allList;
        resultRist = allList;
        this.customerId = customerId;
        this.defaultQuantity = defaultQuantity;
        this.isSubscribedAdapter = isSubscribedAdapter;
        allListNew = new ArrayList<>();
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allListNew.clear();
        sectionHeader.clear();
        section.clear();
        isBouquetHeader = false;
        this.startDate = startDate;
        childIdsList = new ArrayList<>();
        childIdsList.clear();
        addSectionHeaderItem();
    }

    // Builds the displayed list, inserting a header row before the first bouquet and the first a-la-carte item.
    private void addSectionHeaderItem() {
        // Example: resultRist [B1 bouquet, A1, B2 bouquet] gives rows [Bouquet, B1, A le carte,
        // A1, B2] and sectionHeader {0, 2}; headers follow first occurrences without regrouping,
        // so B2 comes after the a-la-carte header.
        for (Subscriptions allListNew : resultRist) {
            if (allListNew.getIsBouquet() == 1 && !section.contains("Bouquet")) {
                // Header rows are placeholder Subscriptions with quantity 0 that are not
                // subscribed, so getChangedList never returns them.
                Subscriptions sectionItem = new Subscriptions();
                sectionItem.setProductName("Bouquet");
                sectionItem.setStartDate(new DateGeneral());
                sectionItem.setIsBouquet(0);
                sectionItem.setAlereadySubscribed(false);
                sectionItem.setExpanded(false);
                sectionItem.setId(1);
                sectionItem.setQuantity(0f);
                sectionItem.setServer_id(1);
                this.allListNew.add(sectionItem);
                // Taking size minus one right after the add stores the header's own index.
                sectionHeader.add(this.allListNew.size() - 1);
                isBouquetHeader = true;
                section.add("Bouquet");
            }
            if (allListNew.getIsBouquet() == 0 && !section.contains("A le carte")) {
                Subscriptions sectionItem = new Subscriptions();
                sectionItem.setProductName("A le carte");
                sectionItem.setStartDate(new DateGeneral());
                sectionItem.setIsBouquet(0);
                sectionItem.setAlereadySubscribed(false);
                sectionItem.setExpanded(false);
                sectionItem.setId(1);
                sectionItem.setQuantity(0f);
                sectionItem.setServer_id(0);
                this.allListNew.add(sectionItem);
                sectionHeader.add(this.allListNew.size() - 1);
                section.add("A le carte");
            }
            // The same Subscriptions object is added, not a copy, so setting a quantity on a
            // displayed row also changes the object held by allList.
            this.allListNew.add(allListNew);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return allListNew.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the row's Subscriptions object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Collects displayed rows that have a positive quantity and were not already subscribed; the
     * quantity test drops header rows and rows set to -1 after removal.
     */
    public List<Subscriptions> getChangedList() {
        List<Subscriptions> mList = new ArrayList<>();
        for (int i = 0; i < allListNew.size(); i++) {
            if (allListNew.get(i).getQuantity() > 0
                    && !allListNew.get(i).isAlereadySubscribed())
                mList.add(allListNew.get(i));
        }
        return mList;
    }

    /**
     * Scans resultRist without regard to case and keeps the last match, or returns -1 if none
     * matches; the index skips header rows, so it is smaller than the adapter position by the
     * number of headers before the item.
     */
    public int getPositionOfProduct(String name) {
        int pos = -1;
        for (int i = 0; i < resultRist.size(); i++) {
            if (resultRist.get(i).getProductName().equalsIgnoreCase(name)) {
                pos = i;
            }
        }
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view argument is ignored: each call inflates a new row, so the listeners
        // set below always belong to a fresh view.
        View v1 = null;
        if (isSubscribedAdapter) {
            int rowType = getItemViewType(position);
            MyViewHolder viewHolder = new MyViewHolder();
            switch (rowType) {
                case TYPE_ITEM:
                    v1 = inflater.inflate(R.layout.change_subscription_item, null);
                    viewHolder.tv_product_name = v1.findViewById(R.id.tv_product_name);
                    viewHolder.quantity = v1.findViewById(R.id.quantity);
                    viewHolder.tv_add = v1.findViewById(R.id.tv_add);
                    viewHolder.tv_add_quantity = v1.findViewById(R.id.tv_add_quantity);
                    viewHolder.tv_quantity = v1.findViewById(R.id.tv_quantity);
                    viewHolder.tv_sub = v1.findViewById(R.id.tv_sub);
                    // Example: with defaultQuantity 0.5 and the text 1, plus shows 1.5; the stored
                    // quantity changes only through the text watcher attached below, on rows that
                    // get one.
                    viewHolder.tv_add_quantity.setOnClickListener(view1 -> {
                        Float value = Utility.getCorrectFormatNumber(viewHolder.tv_quantity.getText().toString()) + defaultQuantity;
                        viewHolder.tv_quantity.setText(NumberFormat.getInstance().format(value));

                    });
                    viewHolder.tv_sub.setOnClickListener(view12 -> {
                        Float value = Utility.getCorrectFormatNumber(viewHolder.tv_quantity.getText().toString()) - defaultQuantity;
                        viewHolder.tv_quantity.setText(NumberFormat.getInstance().format(value));

                    });

                    // Despite its name, start_date holds the formatted product price shown beside
                    // the name.
                    String start_date = Utility.format_amount_in_cur(allListNew.get(position).getProductPrice());

                    if (allListNew.get(position).getQuantity() > 0) {
                        viewHolder.tv_product_name.setText(allListNew.get(position).getProductName() + " (" + start_date + ")");
                        viewHolder.tv_quantity.setText(NumberFormat.getInstance().format(allListNew.get(position).getQuantity()));
                        viewHolder.tv_add.setVisibility(View.GONE);
                        viewHolder.quantity.setVisibility(View.VISIBLE);
                        // Only rows that already have a quantity listen for edits; the others show
                        // the add button, whose click sets the quantity to 1 and redraws the row
                        // with this watcher.
                        viewHolder.tv_quantity.addTextChangedListener(new MyTextWatcher(position));
                    } else {
                        viewHolder.tv_product_name.setText(allListNew.get(position).getProductName() + " (" + start_date + ")");
                        viewHolder.tv_add.setVisibility(View.VISIBLE);
                        viewHolder.quantity.setVisibility(View.GONE);
                        viewHolder.tv_add.setOnClickListener(new MyClickListener(position));
                    }
                    break;
                case TYPE_SEPARATOR:
                    // A header row shows only the placeholder's product name, Bouquet or A le
                    // carte.
                    v1 = inflater.inflate(R.layout.list_item_header_group, null);
                    viewHolder.tv_seprater = v1.findViewById(R.id.ListHeader);
                    viewHolder.tv_seprater.setText(allListNew.get(position).getProductName());
                    break;
            }
            v1.setTag(viewHolder);
        } else {
            int rowType = getItemViewType(position);
            MyViewHolder2 viewHolder2 = new MyViewHolder2();
            switch (rowType) {
                case TYPE_ITEM:
                    v1 = inflater.inflate(R.layout.add_subscription_item, null);
                    viewHolder2.tv_product_name = v1.findViewById(R.id.tv_product_name);
                    viewHolder2.quantity = v1.findViewById(R.id.quantity);
                    viewHolder2.ll_advance = v1.findViewById(R.id.ll_advance);
                    viewHolder2.tv_start_date = v1.findViewById(R.id.tv_start_date);
                    viewHolder2.tv_add = v1.findViewById(R.id.tv_add);
                    viewHolder2.tv_add_quantity = v1.findViewById(R.id.tv_add_quantity);
                    viewHolder2.tv_quantity = v1.findViewById(R.id.tv_quantity);
                    viewHolder2.tv_sub = v1.findViewById(R.id.tv_sub);

                    String product_price = Utility.format_amount_in_cur(allListNew.get(position).getProductPrice());

                    viewHolder2.tv_product_name.setText(allListNew.get(position).getProductName() + "  (" + product_price + ")");
                    try {
                        // DateGeneral formatting may throw ParseException; the date text is then
                        // left unset and the error is only printed.
                        viewHolder2.tv_start_date.setText(allListNew.get(position).getStartDate().format_date_db());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    viewHolder2.tv_start_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens on today's date, not on the row's current start
                            // date.
                            new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // DatePicker counts months from 0, so one is added before
                                    // building DateGeneral; for example, March arrives as 2 and is
                                    // stored as 3.
                                    DateGeneral dt = new DateGeneral(year, (monthOfYear + 1), dayOfMonth);
                                    try {
                                        viewHolder2.tv_start_date.setText(dt.format_date_db());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Updates the displayed row, then sets the same date on every
                                    // allList entry with a matching id.
                                    allListNew.get(position).setStartDate(dt);
                                    changeInAllListDate(allListNew.get(position), dt);
                                }
                            }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
                        }
                    });

                    // In this mode the buttons always step by 1, whatever defaultQuantity is.
                    viewHolder2.tv_add_quantity.setOnClickListener(view1 -> {
                        Float value = Utility.getCorrectFormatNumber(viewHolder2.tv_quantity.getText().toString()) + 1;
                        viewHolder2.tv_quantity.setText(NumberFormat.getInstance().format(value));

                    });
                    viewHolder2.tv_sub.setOnClickListener(view12 -> {
                        Float value = Utility.getCorrectFormatNumber(viewHolder2.tv_quantity.getText().toString()) - 1;
                        viewHolder2.tv_quantity.setText(NumberFormat.getInstance().format(value));

                    });
                    // Three cases: an already subscribed row shows quantity and date controls with
                    // the add button hidden; a positive quantity does the same and also listens
                    // for edits; otherwise only the add button shows.
                    if (allListNew.get(position).isAlereadySubscribed()) {
                        viewHolder2.tv_product_name.setText(allListNew.get(position).getProductName() + " (" + product_price + ")");
                        viewHolder2.tv_add.setVisibility(View.GONE);
                        viewHolder2.quantity.setVisibility(View.VISIBLE);
                        viewHolder2.ll_advance.setVisibility(View.VISIBLE);
                        viewHolder2.tv_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(activity, R.string.subscription_alreay_exists, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (allListNew.get(position).getQuantity() > 0) {
                        viewHolder2.tv_product_name.setText(allListNew.get(position).getProductName() + " (" + product_price + ")");
                        viewHolder2.tv_quantity.setText(NumberFormat.getInstance().format(allListNew.get(position).getQuantity()));
                        viewHolder2.tv_add.setVisibility(View.GONE);
                        viewHolder2.quantity.setVisibility(View.VISIBLE);
                        viewHolder2.ll_advance.setVisibility(View.VISIBLE);
                        viewHolder2.tv_quantity.addTextChangedListener(new MyTextWatcher(position));
                    } else {
                        viewHolder2.tv_product_name.setText(allListNew.get(position).getProductName() + " (" + product_price + ")");
                        viewHolder2.tv_add.setVisibility(View.VISIBLE);
                        viewHolder2.quantity.setVisibility(View.GONE);
                        viewHolder2.ll_advance.setVisibility(View.GONE);
                        viewHolder2.tv_add.setOnClickListener(new MyClickListener(position));
                    }
                    break;
                case TYPE_SEPARATOR:
                    v1 = inflater.inflate(R.layout.list_item_header_group, null);
                    viewHolder2.tv_seprater = v1.findViewById(R.id.ListHeader);
                    viewHolder2.tv_seprater.setText(allListNew.get(position).getProductName());
                    break;
            }
            v1.setTag(viewHolder2);
        }
        return v1;
    }

    /**
     * With isAll true, returns a new list of the allList entries whose quantity is not -1, which
     * leaves out entries removed through the text watcher; with false, returns allList itself, not
     * a copy.
     */
    private List<Subscriptions> getList(boolean isAll) {
        List<Subscriptions> mList = new ArrayList<>();
        if (isAll) {
            for (int i = 0; i < allList.size(); i++) {
                if (allList.get(i).getQuantity() != -1) {
                    mList.add(allList.get(i));
                }
            }
            return mList;
        } else
            return allList;
    }

    @Override
    public Filter getFilter() {
        // A new filter is created on every call, so no filter state is kept between calls.
        return new ItemFilter();
    }

    /**
     * Matches by id rather than by object, so every allList entry that shares the row's id gets
     * the quantity.
     */
    private void changeInAllList(Subscriptions item, Float quantity) {
        for (int i = 0; i < allList.size(); i++) {
            if (allList.get(i).getId() == item.getId()) {
                allList.get(i).setQuantity(quantity);
            }
        }
    }

    private void changeInAllListDate(Subscriptions item,
                                     DateGeneral start_Date) {
        for (int i = 0; i < allList.size(); i++) {
            if (allList.get(i).getId() == item.getId()) {
                allList.get(i).setStartDate(start_Date);
            }
        }
    }

    /**
     * Replaces both the source list and the filtered list with the given one and rebuilds the
     * rows, which discards any earlier filter result.
     */
    public void changeList(List<Subscriptions> list) {
        allList = list;
        resultRist = list;
        allListNew.clear();
        sectionHeader.clear();
        section.clear();
        isBouquetHeader = false;
        addSectionHeaderItem();
    }

    /**
     * Holds the views of one row in subscribed mode; it is set as the row's tag, though getView
     * never reads a tag back.
     */
    class MyViewHolder {
        private TextView tv_product_name;
        private TextView tv_add;
        LinearLayout quantity;
        ImageButton tv_add_quantity;
        EditText tv_quantity;
        ImageButton tv_sub;
        private TextView tv_seprater;
    }

    /**
     * Like MyViewHolder, plus the start date text and the advanced section that shows alongside
     * the quantity controls.
     */
    class MyViewHolder2 {
        private TextView tv_product_name;
        private TextView tv_add;
        LinearLayout quantity;
        private TextView tv_start_date;
        LinearLayout ll_advance;
        ImageButton tv_add_quantity;
        EditText tv_quantity;
        ImageButton tv_sub;
        private TextView tv_seprater;
    }

    /**
     * Handles the add button for the row at the captured position; that position indexes
     * allListNew, so it holds only until the rows are rebuilt.
     */
    class MyClickListener implements View.OnClickListener {
        int position;

        MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ((OnProductChangeSub) activity).onAdd(v, allListNew.get(position));
            // A quantity of 1 makes the next getView show quantity controls with a text watcher
            // instead of the add button.
            allListNew.get(position).setQuantity(1f);
            ChangeSubscriptionWithSectionListAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Filters allList by name; performFiltering runs off the UI thread, and publishResults applies
     * the result on it.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lower-cased, so matching ignores case; an empty constraint is
            // contained in every name, so it keeps all items that are not already subscribed.
            String filter_string = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<Subscriptions> all_items = allList;
            int count = all_items.size();
            final ArrayList<Subscriptions> filter_list = new ArrayList<>(count);
            String filter_able_string;
            for (int i = 0; i < count; i++) {
                filter_able_string = all_items.get(i).getProductName();
                // Example with the constraint sp: Sports at quantity 0 is kept, News at quantity 2
                // is kept although it does not match, Music at 0 is dropped, and an already
                // subscribed Sports is dropped.
                if (filter_able_string.toLowerCase().contains(filter_string)) {
                    if (!all_items.get(i).isAlereadySubscribed())
                        filter_list.add(all_items.get(i));
                } else if (all_items.get(i).getQuantity() > 0) {
                    if (!all_items.get(i).isAlereadySubscribed())
                        filter_list.add(all_items.get(i));
                }
            }
            results.values = filter_list;
            results.count = filter_list.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Only resultRist is narrowed; allList stays whole, so the next filter searches the
            // full list.
            resultRist = (ArrayList<Subscriptions>) results.values;
            allListNew.clear();
            sectionHeader.clear();
            section.clear();
            isBouquetHeader = false;
            addSectionHeaderItem();
            ChangeSubscriptionWithSectionListAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Writes the quantity typed for the row at the captured allListNew position back to that row
     * and to allList.
     */
    class MyTextWatcher implements TextWatcher {
        int position;

        MyTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1,
                                  int i2) {
            // Empty text and a lone decimal point are skipped, since neither can be read as a
            // quantity yet.
            if (!TextUtils.isEmpty(charSequence.toString())) {
                if (!charSequence.toString().equalsIgnoreCase(".")) {
                    // Here i is where the change starts, i1 how many characters were replaced and
                    // i2 how many were inserted; the zero branch needs the new text to replace all
                    // of the old text. For example, minus turning 1 into 0 gives 0, 1, 1 with
                    // length 1, while typing 0 into an empty box gives i1 0 and is ignored.
                    Float quan = Utility.getCorrectFormatNumber(
                            charSequence.toString());
                    // Example: typing 2.5 stores 2.5 in the row and in every allList entry with
                    // its id, without redrawing the list.
                    if (quan > 0) {
                        allListNew.get(position).setQuantity(quan);
                        changeInAllList(allListNew.get(position), quan);
                    } else if (quan == 0 && i == 0 && i1 > 0 && i2 == charSequence.length()) {
                        ((OnProductChangeSub) activity)
                                .onRemove(allListNew.get(position));
                        // A zero that replaces the whole text, as the minus button does, notifies
                        // the activity and then stores -1 rather than 0.
                        // Since -1 is not > 0, the redraw shows the add button again, and
                        // getList(true) drops the entry.
                        allListNew.get(position).setQuantity(-1f);
                        changeInAllList(allListNew.get(position), -1f);
                        ChangeSubscriptionWithSectionListAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The hosting activity must implement this, because add clicks and zero-quantity edits cast
     * the activity to it.
     */
    public interface OnProductChangeSub {
        /**
         * Called when a row's quantity text is replaced by zero, before the quantity becomes -1.
         */
        void onRemove(Subscriptions subscription);

        /**
         * Called with the clicked add view before the row's quantity is set to 1.
         */
        void onAdd(View v, Subscriptions subscription);
    }

}
