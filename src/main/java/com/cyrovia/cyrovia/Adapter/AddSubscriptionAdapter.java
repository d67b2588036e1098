/*
 * Lists the products a customer can subscribe to in a ListView, one row per AddedSubscription held
 * in data. A row with quantity above zero shows an editable quantity with plus and minus buttons
 * and a start date picker; any other row shows only an add button. Tapping add asks
 * CheckConstraint.checkSubscription and, if it passes, sets quantity 1 and calls the activity's
 * onAdd. Editing the quantity to zero calls onRemove and stores -1. The hosting activity must
 * implement OnProductChange, because both paths cast it; getAddedSubscriptions returns the rows
 * with positive quantity.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.productData;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddSubscriptionAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private final Activity activity;
    private final int customerId;
    private final LayoutInflater inflater;
    /**
     * Held by reference, so the click, date and text listeners write quantity and start date
     * straight into the caller's entries.
     */
    private List<AddedSubscription> data = new ArrayList<>();

    public AddSubscriptionAdapter(Activity context, List<AddedSubscription> data, int customerId) {
        this.activity = context;
        this.data = data;
        this.customerId = customerId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps only quantities above zero, so the initial 0 and the -1 set on removal are both left
     * out.
     */
    public List<AddedSubscription> getAddedSubscriptions() {
        List<AddedSubscription> subscriptions = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getQuantity() > 0) {
                subscriptions.add(data.get(i));
            }
        }
        return subscriptions;
    }

    public void setList(List<AddedSubscription> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * A bouquet flag of 1 gives type 1 and anything else type 0; getView inflates the same layout
     * for both.
     */
    public int getItemViewType(int position) {
        if (data.get(position).getIsBouquet() == 1) {
            return TYPE_SEPARATOR;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each row's
        // listeners and text watcher are bound to this position only and are never carried onto
        // another row.
        convertView = inflater.inflate(R.layout.add_subscription_item,
                null);
        MyViewHolder mViewHolder = new MyViewHolder();
        // The tag holds the position, not the view holder.
        convertView.setTag(position);
        mViewHolder.quantity = convertView.findViewById(R.id.quantity);
        mViewHolder.ll_advance = convertView.findViewById(R.id.ll_advance);
        mViewHolder.tv_product_name = convertView.findViewById(R.id.tv_product_name);
        mViewHolder.tv_start_date = convertView.findViewById(R.id.tv_start_date);
        mViewHolder.tv_add = convertView.findViewById(R.id.tv_add);
        mViewHolder.tv_add_quantity = convertView.findViewById(R.id.tv_add_quantity);
        mViewHolder.tv_quantity = convertView.findViewById(R.id.tv_quantity);
        mViewHolder.tv_sub = convertView.findViewById(R.id.tv_sub);
        mViewHolder.tv_product_name.setText(data.get(position).getProductName());
        try {
            mViewHolder.tv_start_date.setText(data.get(position).getStartDate().format_date_db());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        mViewHolder.tv_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at today's date, not the stored start date. Its month is
                // zero-based, so 1 is added for DateGeneral; picking March gives monthOfYear 2,
                // stored as 3.
                DatePickerDialog new_dialog = new DatePickerDialog(activity, (view, year, monthOfYear, dayOfMonth) -> {
                    DateGeneral date = new DateGeneral(year, monthOfYear + 1, dayOfMonth);
                    try {
                        mViewHolder.tv_start_date.setText(date.format_date_db());
                    } catch (ParseException e) {
                        Log.d("Exception", e.toString());
                    }
                    // Writing the chosen date back into the entry keeps it when
                    // notifyDataSetChanged rebuilds the row.
                    data.get(position).setStartDate(date);
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                new_dialog.show();
            }
        });
        mViewHolder.tv_add_quantity.setOnClickListener(view -> {
            // Only the text is changed here; the new value reaches the model through the
            // MyTextWatcher attached below. For example, text "2" becomes 3 and is formatted with
            // the default-locale NumberFormat.
            Float change = Utility.getCorrectFormatNumber(mViewHolder.tv_quantity.getText().toString()) + 1;
            mViewHolder.tv_quantity.setText(NumberFormat.getInstance().format(change));

        });
        mViewHolder.tv_sub.setOnClickListener(view -> {
            // From 1 the text becomes 0, which the watcher treats as removal. A negative result is
            // not stored, because the watcher acts only on positive values and zero.
            Float change = Utility.getCorrectFormatNumber(mViewHolder.tv_quantity.getText().toString()) - 1;
            mViewHolder.tv_quantity.setText(NumberFormat.getInstance().format(change));
        });

        // The quantity text is set before the watcher is attached, so filling in the stored value
        // does not fire the watcher and write the same quantity back.
        if (data.get(position).getQuantity() > 0) {
            mViewHolder.tv_product_name.setText(data.get(position).getProductName());
            mViewHolder.tv_quantity.setText(NumberFormat.getInstance().format(data.get(position).getQuantity()));
            mViewHolder.tv_add.setVisibility(View.GONE);
            mViewHolder.quantity.setVisibility(View.VISIBLE);
            mViewHolder.ll_advance.setVisibility(View.VISIBLE);
            mViewHolder.tv_quantity.addTextChangedListener(new MyTextWatcher(position));
        } else {
            mViewHolder.tv_product_name.setText(data.get(position).getProductName());
            mViewHolder.tv_add.setVisibility(View.VISIBLE);
            mViewHolder.quantity.setVisibility(View.GONE);
            mViewHolder.ll_advance.setVisibility(View.GONE);
            // Rows not yet subscribed get the add listener instead of a text watcher.
            mViewHolder.tv_add.setOnClickListener(new MyClickListener(position));
        }


        return convertView;
    }

    /**
     * Implemented by the hosting Activity, which the adapter casts to this type; an activity
     * without it throws ClassCastException on the first add or removal.
     */
    public interface OnProductChange {
        void onAdd(View view);

        void onRemove();
    }

    /**
     * Editable copy of one product's id, bouquet flag and name, starting with quantity 0 and a new
     * DateGeneral as the start date. Quantity 0 means not added, above zero means added, and -1
     * means removed by editing the quantity to zero.
     */
    public static class AddedSubscription {

        private int id;
        private int isBouquet;
        private String productName;
        private Float quantity;
        private DateGeneral startDate;

        public AddedSubscription(productData data) {
            setId(data.getId());
            setIsBouquet(data.getIsBouquet());
            setProductName(data.getProductName());
            setQuantity(0f);
            setStartDate(new DateGeneral());
        }

        int getIsBouquet() {
            return isBouquet;
        }

        void setIsBouquet(int isBouquet) {
            this.isBouquet = isBouquet;
        }

        public DateGeneral getStartDate() {
            return startDate;
        }

        void setStartDate(DateGeneral startDate) {
            this.startDate = startDate;
        }

        public String getProductName() {
            return productName;
        }

        void setProductName(String productName) {
            this.productName = productName;
        }

        public int getId() {
            return id;
        }

        void setId(int id) {
            this.id = id;
        }

        public Float getQuantity() {
            return quantity;
        }

        void setQuantity(Float quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Built anew for every row and not kept in the tag; it only groups the row's views for the
     * listeners set up in getView.
     */
    static class MyViewHolder {
        LinearLayout quantity, ll_advance;
        ImageButton tv_sub, tv_add_quantity;
        EditText tv_quantity;
        private TextView tv_product_name, tv_start_date;
        private TextView tv_add;
    }


    /**
     * Bound to one row position and attached only to rows whose quantity is above zero.
     */
    class MyTextWatcher implements TextWatcher {

        int position;

        MyTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text and a lone decimal point are skipped, leaving the stored quantity
            // unchanged while the user is still typing.
            if (!TextUtils.isEmpty(charSequence.toString()) && !charSequence.toString().equalsIgnoreCase(".")) {
                Float change = Utility.getCorrectFormatNumber(charSequence.toString());
                // A positive value is stored as is. Zero notifies the activity, stores -1 and
                // refreshes the list so the row switches back to the add button. A negative value
                // is ignored.
                if (change > 0) {
                    data.get(position).setQuantity(change);
                } else if (change == 0) {
                    ((OnProductChange) activity).onRemove();
                    data.get(position).setQuantity(-1f);
                    notifyDataSetChanged();
                }
            } else {
                Log.d("contains .", "contains .");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class MyClickListener implements View.OnClickListener {
        int position;

        MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Nothing changes unless checkSubscription approves this product for the customer.
            if (CheckConstraint.checkSubscription(activity, customerId, data.get(position).getId())) {
                ((OnProductChange) activity).onAdd(v);
                // Setting quantity 1 and refreshing makes getView redraw this row with the
                // quantity editor and start date.
                data.get(position).setQuantity(1f);
                notifyDataSetChanged();

            }
        }
    }

}
