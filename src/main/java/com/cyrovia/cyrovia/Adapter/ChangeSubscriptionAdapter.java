/*
 * Lists products for a subscription editor, in one of two row styles picked by
 * isSubscribedAdapter, and lets the user add a product, step its quantity or remove it. Each row's
 * buttons and quantity field report through a per-row MyEventWrapper, which writes the new
 * quantity into resultRist, copies it by id into allList, and tells the host activity through
 * OnProductChange. The host activity must implement that interface, or those calls throw
 * ClassCastException. Quantity encodes state: above zero means chosen, and -1 means removed.
 * ItemFilter rebuilds resultRist from allList for a search text.
 */
package com.cyrovia.cyrovia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.Subscriptions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Getting the filter from getFilter() and running it replaces what the list shows, while allList
 * keeps every product for later searches.
 */
public class ChangeSubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Activity activity;
    /**
     * Full product list that every search starts from, and that quantity and date changes are
     * copied into by id.
     */
    private List<Subscriptions> allList = new ArrayList<>();
    /**
     * Products now shown, one per row; positions in this list are the adapter positions.
     */
    private List<Subscriptions> resultRist = new ArrayList<>();
    private LayoutInflater inflater = null;
    /**
     * Step used by the plus and minus buttons of the subscribed-style rows.
     */
    private Float defaultQuantity = 0f;
    /**
     * True selects change_subscription_item rows and MyViewHolder; false selects
     * add_subscription_item rows, MyViewHolder2 and the already-subscribed check on add.
     */
    private boolean isSubscribedAdapter;

    /**
     * Both lists start as the same list object, so until a filter publishes results, changes
     * through one show in the other.
     */
    public ChangeSubscriptionAdapter(Activity activity, List<Subscriptions> list, Float defaultQuantity, boolean isSubscribedAdapter) {
        this.activity = activity;
        this.allList = list;
        this.resultRist = list;
        this.defaultQuantity = defaultQuantity;
        this.isSubscribedAdapter = isSubscribedAdapter;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vi;
        RecyclerView.ViewHolder viewHolder = null;
        // All rows share one style, because the viewType argument is not used.
        if (isSubscribedAdapter) {
            vi = inflater.inflate(R.layout.change_subscription_item, parent, false);
            viewHolder = new ChangeSubscriptionAdapter.MyViewHolder(vi, new ChangeSubscriptionAdapter.MyEventWrapper());
        } else {
            vi = inflater.inflate(R.layout.add_subscription_item, parent, false);
            viewHolder = new MyViewHolder2(vi, new ChangeSubscriptionAdapter.MyEventWrapper());
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        int x = 0;
        if (resultRist == null || resultRist.isEmpty()) {
            return 0;
        }
        // Two extra positions pad the end of the list and are drawn invisible by onBindViewHolder.
        // For example, 3 products give 5 rows, and positions 3 and 4 stay blank. An empty or null
        // list gives no rows at all, padding included.
        x = resultRist.size() + 2;
        return x;
    }

    /**
     * Collects the products now shown with a quantity above zero that are not already subscribed.
     * Removed (-1) and untouched (0) products are left out.
     */
    public List<Subscriptions> getChangedList() {
        List<Subscriptions> changedList = new ArrayList<Subscriptions>();
        for (int i = 0; i < resultRist.size(); i++) {
            if (resultRist.get(i).getQuantity() > 0 && !resultRist.get(i).isAlereadySubscribed()) {
                changedList.add(resultRist.get(i));
            }
        }
        return changedList;
    }

    public int getPositionOfProduct(String productName) {
        int position = -1;
        for (int i = 0; i < resultRist.size(); i++) {
            // Compares names case-insensitively and keeps scanning, so if several names match, the
            // last one's index is returned. The result is -1 when none match.
            if (resultRist.get(i).getProductName().equalsIgnoreCase(productName)) {
                position = i;
            }
        }
        return position;
    }

    /**
     * The activity is told first, while the product still has its old quantity. The -1 then marks
     * it as removed in both lists before the redraw.
     */
    public void removeProduct(int position) {
        ((OnProductChange) activity).onRemove(resultRist.get(position));
        resultRist.get(position).setQuantity(-1f);
        changeInAllList(resultRist.get(position), -1f);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // These are the padding positions from getItemCount. Hiding them keeps the space without
        // showing data or reading past the list's end.
        if (position >= resultRist.size()) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        if (holder instanceof MyViewHolder) {
            MyViewHolder holder2 = (MyViewHolder) holder;
            // A holder's one wrapper serves every item it is later bound to, so its position is
            // refreshed on each bind before any tap or edit can use it.
            holder2.eventWrapper.updatePosiiton(holder.getAdapterPosition());
            // A quantity of 0 or -1 shows the add button; a positive quantity shows the stepper
            // with its value.
            if (resultRist.get(position).getQuantity() > 0) {
                holder2.tv_product_name.setText(resultRist.get(position).getProductName());
                holder2.tv_quantity.setText(NumberFormat.getInstance().format(resultRist.get(position).getQuantity()));
                holder2.tv_add.setVisibility(View.GONE);
                holder2.quantity.setVisibility(View.VISIBLE);
            } else {
                holder2.tv_product_name.setText(resultRist.get(position).getProductName());
                holder2.tv_add.setVisibility(View.VISIBLE);
                holder2.quantity.setVisibility(View.GONE);
            }

        } else {
            // Any holder that is not a MyViewHolder is taken to be a MyViewHolder2, because
            // onCreateViewHolder makes only these two types.
            MyViewHolder2 holder2 = (MyViewHolder2) holder;
            holder2.eventWrapper.updatePosiiton(holder.getAdapterPosition());
            holder2.tv_product_name.setText(resultRist.get(position).getProductName());
            try {
                // If format_date_ui throws ParseException, the error is logged and the start-date
                // text keeps its previous value.
                holder2.tv_start_date.setText(resultRist.get(position).getStartDate().format_date_ui());
            } catch (ParseException e) {
                Log.d("Exception",e.toString());
            }
            holder2.tv_product_name.setText(resultRist.get(position).getProductName());
            holder2.tv_add.setVisibility(View.VISIBLE);
            holder2.quantity.setVisibility(View.GONE);
            holder2.ll_advance.setVisibility(View.GONE);

            // An already-subscribed product always shows the add button and no stepper, whatever
            // its quantity. Tapping add then shows a toast instead of adding.
            if (resultRist.get(position).isAlereadySubscribed()) {
                holder2.tv_product_name.setText(resultRist.get(position).getProductName());
                holder2.tv_add.setVisibility(View.VISIBLE);
                holder2.quantity.setVisibility(View.GONE);
                holder2.ll_advance.setVisibility(View.GONE);
            } else if (resultRist.get(position).getQuantity() > 0) {
                holder2.tv_product_name.setText(resultRist.get(position).getProductName());
                holder2.tv_quantity.setText(NumberFormat.getInstance().format(resultRist.get(position).getQuantity()));
                holder2.tv_add.setVisibility(View.GONE);
                holder2.quantity.setVisibility(View.VISIBLE);
                holder2.ll_advance.setVisibility(View.GONE);
            } else {
                holder2.tv_product_name.setText(resultRist.get(position).getProductName());
                holder2.tv_add.setVisibility(View.VISIBLE);
                holder2.quantity.setVisibility(View.GONE);
                holder2.ll_advance.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when a filter reorders the list.
        return position;
    }

    @Override
    public android.widget.Filter getFilter() {
        return new ItemFilter();
    }

    public interface OnProductChange {
        void onRemove(Subscriptions subscriptions);

        void onAdd(View view, Subscriptions subscriptions);
    }

    private class ItemFilter extends android.widget.Filter {
        @Override
        protected android.widget.Filter.FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // The constraint must not be null, since toString is called on it. The match ignores
            // case because both sides are lower-cased.
            String filterString = constraint.toString().toLowerCase();

            List<Subscriptions> list = allList;
            int count = list.size();
            final ArrayList<Subscriptions> nlist = new ArrayList<Subscriptions>(count);
            for (int i = 0; i < count; i++) {
                // A product stays if its name contains the search text or it already has a
                // positive quantity, so chosen products survive any search. Already-subscribed
                // products are always dropped. For example, searching "mi" over Milk (0), Bread
                // (2) and a subscribed Curd keeps Milk and Bread.
                if ((list.get(i).getProductName().toLowerCase().contains(filterString) ||
                        list.get(i).getQuantity() > 0) && !list.get(i).isAlereadySubscribed()) {
                    nlist.add(list.get(i));

                }
            }
            filterResults.values = nlist;
            filterResults.count = nlist.size();

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here on, resultRist is a separate list from allList, though both hold the same
            // Subscriptions objects.
            resultRist = (ArrayList<Subscriptions>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Updates every entry in allList whose id matches, so duplicate ids all get the new quantity.
     */
    private void changeInAllList(Subscriptions subscription, Float quantity) {
        for (int i = 0; i < allList.size(); i++) {
            if (allList.get(i).getId() == subscription.getId()) {
                allList.get(i).setQuantity(quantity);
            }
        }
    }

    /**
     * Same matching by id as changeInAllList, but it copies the start date instead of the
     * quantity.
     */
    private void changeInAllListDate(Subscriptions subscription, DateGeneral startDate) {
        for (int i = 0; i < allList.size(); i++) {
            if (allList.get(i).getId() == subscription.getId()) {
                allList.get(i).setStartDate(startDate);
            }
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout quantity;
        ImageView iv_delete;
        ImageButton tv_add_quantity, tv_sub;
        EditText tv_quantity;
        private final TextView tv_product_name, tv_add;
        MyEventWrapper eventWrapper;

        MyViewHolder(View view, MyEventWrapper eventWrapper) {
            super(view);
            quantity = view.findViewById(R.id.quantity);
            iv_delete = view.findViewById(R.id.iv_delete);
            tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_add = view.findViewById(R.id.tv_add);
            tv_add_quantity = view.findViewById(R.id.tv_add_quantity);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            tv_sub = view.findViewById(R.id.tv_sub);
            this.eventWrapper = eventWrapper;

            // Plus and minus only rewrite the text. The model is updated by
            // eventWrapper.onTextChanged, which reacts to that new text.
            tv_add_quantity.setOnClickListener(view1 -> {
                float f = Utility.getCorrectFormatNumber(tv_quantity.getText().toString());
                f = f + defaultQuantity;
                tv_quantity.setText(NumberFormat.getInstance().format(f));
            });

            tv_sub.setOnClickListener(view12 -> {
                float f = Utility.getCorrectFormatNumber(tv_quantity.getText().toString());
                f = f - defaultQuantity;
                tv_quantity.setText(NumberFormat.getInstance().format(f));
            });
            // Setting "0" over existing text calls onTextChanged with a nonzero before count, so
            // the zero is not skipped and the product is removed. For example, replacing "2" gives
            // before 1, then onRemove and quantity -1.
            iv_delete.setOnClickListener(view12 -> {
                float f = 0;
                tv_quantity.setText(NumberFormat.getInstance().format(f));
            });
            tv_quantity.addTextChangedListener(eventWrapper);
            tv_add.setOnClickListener(eventWrapper);
        }
    }

    class MyViewHolder2 extends RecyclerView.ViewHolder {
        LinearLayout quantity, ll_advance;
        private final TextView tv_product_name, tv_start_date, tv_add;
        ImageButton tv_add_quantity, tv_sub;
        EditText tv_quantity;

        MyEventWrapper eventWrapper;

        ImageView iv_delete;

        MyViewHolder2(View view, MyEventWrapper eventWrapper) {
            super(view);
            quantity = view.findViewById(R.id.quantity);
            ll_advance = view.findViewById(R.id.ll_advance);
            tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_start_date = view.findViewById(R.id.tv_start_date);
            tv_add = view.findViewById(R.id.tv_add);
            tv_add_quantity = view.findViewById(R.id.tv_add_quantity);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            tv_sub = view.findViewById(R.id.tv_sub);
            iv_delete = view.findViewById(R.id.iv_delete);
            this.eventWrapper = eventWrapper;

            // Rows of this style always step by 1, not by defaultQuantity.
            tv_add_quantity.setOnClickListener(view1 -> {
                float f = Utility.getCorrectFormatNumber(tv_quantity.getText().toString());
                f = f + 1;
                tv_quantity.setText(NumberFormat.getInstance().format(f));
            });

            tv_sub.setOnClickListener(view12 -> {
                float f = Utility.getCorrectFormatNumber(tv_quantity.getText().toString());
                f = f - 1;
                tv_quantity.setText(NumberFormat.getInstance().format(f));
            });
            iv_delete.setOnClickListener(view12 -> {
                float f = 0;
                tv_quantity.setText(NumberFormat.getInstance().format(f));
            });
            // Hidden when the row is created and again on every bind, so this part never shows
            // here.
            ll_advance.setVisibility(View.GONE);
            tv_quantity.addTextChangedListener(eventWrapper);
            tv_start_date.setOnClickListener(eventWrapper);
            tv_add.setOnClickListener(eventWrapper);
        }
    }

    /**
     * One instance per holder. It is both the quantity field's text watcher and the click handler
     * for add and start date, acting on the item at its stored position.
     */
    class MyEventWrapper implements TextWatcher, View.OnClickListener {
        int position = 0;

        void updatePosiiton(int adapterPosition) {
            position = adapterPosition;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text, a lone "." or a zero being typed (such as "0" or "0.") is partial input,
            // so it is skipped and nothing changes mid-typing.
            if (TextUtils.isEmpty(s.toString()) || s.toString().equalsIgnoreCase(".")
                    || (before == 0 && Utility.getCorrectFormatNumber(s.toString()) == 0)) {
                return;
            }
            float f = Utility.getCorrectFormatNumber(s.toString());
            // The position guard stops edits on the padding rows from reaching the list.
            if (position < resultRist.size()) {
                if (f > 0) {
                    // A positive value is saved in both lists without a redraw, so the field keeps
                    // focus while the user types. Negative values meet neither branch and leave
                    // the model unchanged.
                    resultRist.get(position).setQuantity(f);
                    changeInAllList(resultRist.get(position), f);
                } else if (f == 0) {
                    ((OnProductChange) activity).onRemove(resultRist.get(position));
                    resultRist.get(position).setQuantity(-1f);
                    changeInAllList(resultRist.get(position), -1f);
                    // A zero removes the product the same way removeProduct does, and the redraw
                    // then swaps the stepper back to the add button.
                    notifyDataSetChanged();

                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onClick(View view) {
            // The picker opens on today's date. The picked month is zero-based, so 1 is added
            // before the DateGeneral is built.
            if (view.getId() == R.id.tv_start_date) {
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("DefaultLocale")
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        DateGeneral date = new DateGeneral(year, (monthOfYear + 1), dayOfMonth);
                        resultRist.get(position).setStartDate(date);
                        changeInAllListDate(resultRist.get(position), date);
                        notifyDataSetChanged();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar
                        .getInstance().get(Calendar.DAY_OF_MONTH)).show();
            } else if (isSubscribedAdapter) {
                // In the subscribed style, add always puts the quantity at 1 and tells the
                // activity, without checking for an existing subscription.
                if (position < resultRist.size()) {
                    ((OnProductChange) activity).onAdd(view, resultRist.get(position));
                    resultRist.get(position).setQuantity(1f);
                    notifyDataSetChanged();
                }
            } else {
                if (position < resultRist.size()) {
                    // In the add style, an already-subscribed product only gets a toast. Its
                    // quantity is not changed and the activity is not told.
                    if (resultRist.get(position).isAlereadySubscribed()) {
                        Toast.makeText(activity, R.string.subscription_alreay_exists, Toast.LENGTH_SHORT).show();
                    } else {
                        ((OnProductChange) activity).onAdd(view, resultRist.get(position));
                        resultRist.get(position).setQuantity(1f);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
