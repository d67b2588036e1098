/*
 * Takes a monthly amount for one customer and saves it as a subscription through the app's content
 * provider. The customer id and start date come from the fragment arguments in onCreateView, and
 * the continue button runs addFixedAmount. That method checks the amount and asks
 * Utility.getProductIdByAmount for a matching product. If one exists it only inserts a
 * subscription row; if not, it first inserts a product, then its rate rows, then the subscription.
 * Both paths then call Utility.productIndex and open the bill preview for the customer.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovia.cyrovia.NewsPaper.NumberInputFilter;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FixAmountFragment extends BaseFragment {

    /**
     * Both fields are read from the arguments once, in onCreateView; with no arguments Customer_ID
     * stays 0 and start_date stays null, and those values go into the subscription row unchanged.
     */
    private String start_date;
    private int Customer_ID;
    private EditText etAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fix_amount, container, false);

        etAmount = view.findViewById(R.id.et_amount);
        // The filter is installed before any text can be typed, so every string that
        // addFixedAmount parses has already passed NumberInputFilter.
        etAmount.setFilters(new InputFilter[]{new NumberInputFilter(18, 2)});

        Button bt_newspaper_subscription = view.findViewById(R.id.bt_continue);
        TextView txtRs = view.findViewById(R.id.txt_rs);

        // The same currency symbol fills the hint and the label beside the field.
        etAmount.setHint(getString(R.string.enter_amount_per_month, Utility.getCurrencySymbol()));
        txtRs.setText(Utility.getCurrencySymbol());

        if (getArguments() != null) {
            Customer_ID = getArguments().getInt("Customer_ID");
            start_date = getArguments().getString("start_date");
        }

        bt_newspaper_subscription.setOnClickListener(view1 -> addFixedAmount());
        return view;
    }

    private void addFixedAmount() {
        // The Toast and every content resolver call below need the activity, and getActivity
        // returns null once the fragment is detached, so a late click does nothing.
        if (getActivity() == null) {
            return;
        }

        // The tests run left to right and stop at the first match, so parseDouble only sees text
        // that is not empty and not a lone "."; parseDouble(".") would throw. A value such as
        // "0.00" parses to 0 and is also rejected.
        if (TextUtils.isEmpty(etAmount.getText()) || etAmount.getText().toString().equals(".") || Double.parseDouble(etAmount.getText().toString()) == 0) {
            Toast.makeText(getActivity(), getString(R.string.enterCorrectAmount), Toast.LENGTH_LONG).show();
            etAmount.requestFocus();
            return;
        }

        Double amount = Double.parseDouble(etAmount.getText().toString());

        // A result of 0 is treated as "no product for this amount" and selects the branch that
        // creates one.
        int product_id = Utility.getProductIdByAmount(amount);

        if (product_id != 0) {
            // This row carries the same columns as the subscription written at the end of the
            // other branch; only the product id differs.
            ContentValues cv = new ContentValues();
            cv.put("customer_id", Customer_ID);
            cv.put("start_date", start_date);
            cv.put("product_id", product_id);
            cv.put("qty", 1f);
            cv.put("end_date", Utility.HIGH_DATE);
            cv.put("create_timestamp", Utility.getCurrentDateTime());
            cv.put("upd_timestamp", Utility.getCurrentDateTime());
            cv.put("addition_source", Utility.LOCAL);

            getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, cv);
        } else {
            // No product exists for this amount yet: create one, give it a rate, then subscribe
            ContentValues cv = new ContentValues();
            cv.put("product_name", Utility.getProductNameForAmount(amount));
            cv.put("product_desc", "");
            cv.put("create_timestamp", Utility.getCurrentDateTime());
            cv.put("upd_timestamp", Utility.getCurrentDateTime());
            cv.put("addition_source", Utility.LOCAL);
            cv.put("delivery_charge_in_cur", 0);
            cv.put("active_yn", 1);
            cv.put("status_date", Utility.LOW_DATE);
            cv.put("gst", 0);
            cv.put("child_ids", "");
            cv.put("genre", "");
            cv.put("hd_sd", "");
            cv.put("pay_fta", "");
            cv.put("is_bouquet", 0);
            // The entered amount is stored both as the product's channel_price and, below, as the
            // rate_amount of every rate row.
            cv.put("channel_price", amount);
            cv.put("product_code", "");

            Uri uri = getActivity().getContentResolver().insert(DbContract.product_Entry.CONTENT_URI, cv);
            // The new product's id is read from the returned URI, so this insert must come before
            // the rate rows and the subscription, which both reference productID.
            int productID = DbContract.product_Entry.getProductIDFromUri(uri);

            // The role picks the rate layout. Newspaper gets twelve rows with bill type 3, sent in
            // one bulkInsert; any other role gets a single row with frequency 51 and bill type 4.
            // Every row uses the same amount and date range.
            if (SharedPreferencesManager.isRoleNewspaper()) {
                // One rate row per frequency id 39..50
                List<ContentValues> valuesList = new ArrayList<>();
                for (int i = 0; i < 12; i++) {
                    ContentValues cvalues = new ContentValues();
                    cvalues.put("product_id", productID);
                    cvalues.put("start_date", Utility.LOW_DATE);
                    cvalues.put("end_date", Utility.HIGH_DATE);
                    cvalues.put("create_timestamp", Utility.getCurrentDateTime());
                    cvalues.put("upd_timestamp", Utility.getCurrentDateTime());
                    cvalues.put("addition_source", Utility.LOCAL);
                    cvalues.put("frequency_id", i + 39);
                    cvalues.put("product_bill_type_id", 3);
                    cvalues.put("rate_amount", amount);
                    valuesList.add(cvalues);
                }
                // The list is copied into a presized array because bulkInsert takes a
                // ContentValues array.
                ContentValues[] cvArray = new ContentValues[valuesList.size()];
                valuesList.toArray(cvArray);
                getActivity().getContentResolver().bulkInsert(DbContract.product_rate_Entry.CONTENT_URI, cvArray);
            } else {
                // A fresh ContentValues is created so the product columns put into cv above are
                // not sent with the rate insert.
                cv = new ContentValues();
                cv.put("product_id", productID);
                cv.put("start_date", Utility.LOW_DATE);
                cv.put("end_date", Utility.HIGH_DATE);
                cv.put("create_timestamp", Utility.getCurrentDateTime());
                cv.put("upd_timestamp", Utility.getCurrentDateTime());
                cv.put("addition_source", Utility.LOCAL);
                cv.put("frequency_id", 51);
                cv.put("product_bill_type_id", 4);
                cv.put("rate_amount", amount);
                getActivity().getContentResolver().insert(DbContract.product_rate_Entry.CONTENT_URI, cv);
            }

            // It is rebuilt again for the subscription so no rate columns carry over.
            cv = new ContentValues();
            cv.put("customer_id", Customer_ID);
            cv.put("start_date", start_date);
            cv.put("product_id", productID);
            cv.put("qty", 1f);
            cv.put("end_date", Utility.HIGH_DATE);
            cv.put("create_timestamp", Utility.getCurrentDateTime());
            cv.put("upd_timestamp", Utility.getCurrentDateTime());
            cv.put("addition_source", Utility.LOCAL);

            getActivity().getContentResolver().insert(DbContract.subscription_Entry.CONTENT_URI, cv);
        }

        // This runs after the inserts in both branches, before the bill preview opens.
        Utility.productIndex(getActivity());
        Utility.goToBillPreview(getActivity(), Customer_ID, true);
    }
}
