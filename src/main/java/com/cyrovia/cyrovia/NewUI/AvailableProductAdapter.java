package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Rows for the products of a customer's channel-change request (request_json), each with a check
 * box, all checked at first. Gson reads each product as a map; the row shows its "name" and, when
 * present, its "channel_price". getSelectedList gives the checked products unchanged, to be sent
 * back with the approval.
 */
public class AvailableProductAdapter extends BaseAdapter {

    private final List<?> items;
    private final boolean[] checked;
    private final LayoutInflater layoutInflater;

    public AvailableProductAdapter(Activity activity, List<?> items, int customerId, FragmentManager fragmentManager) {
        this.items = items;
        this.checked = new boolean[items.size()];
        Arrays.fill(checked, true);
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_available_product, parent, false);
        }
        CheckBox cb_product = view.findViewById(R.id.cb_product);
        TextView tv_product_price = view.findViewById(R.id.tv_product_price);
        Object item = items.get(position);
        Object name = null;
        Object price = null;
        if (item instanceof Map) {
            name = ((Map<?, ?>) item).get("name");
            price = ((Map<?, ?>) item).get("channel_price");
        }
        cb_product.setText(String.valueOf(name != null ? name : item));
        // The listener is cleared first, so a recycled row does not write into another position.
        cb_product.setOnCheckedChangeListener(null);
        cb_product.setChecked(checked[position]);
        cb_product.setOnCheckedChangeListener((buttonView, isChecked) -> checked[position] = isChecked);
        if (price instanceof Number) {
            tv_product_price.setText(Utility.format_amount_in_cur(((Number) price).doubleValue()));
            tv_product_price.setVisibility(View.VISIBLE);
        } else {
            tv_product_price.setVisibility(View.GONE);
        }
        return view;
    }

    public List<Object> getSelectedList() {
        List<Object> selected = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (checked[i]) {
                selected.add(items.get(i));
            }
        }
        return selected;
    }
}
