/*
 * Loads one customer's delivery charge from the customer table, shows it, and hands the values to
 * the host activity. onAttach requires the host to implement FragmentExtraRateListenerCustomer.
 * onActivityCreated takes the context and the local customer id from the activity's intent, and
 * onResume restarts the loader each time the fragment resumes. onLoadFinished resets the shared
 * CustomerExtrasAtServer object to defaults, copies the stored charge into it and passes that same
 * object to the listener.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerExtrasAtServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

/**
 * Fragment in {@link CustomerExtraRateEdit} to show the customer's current delivery charge from the table.
 * Activity must implement {@link FragmentExtraRateListenerCustomer} to pass data to Activity.
 */
public class CustomerExtraRateFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    //database columns that are being extracted
    private static final String[] EXTRA_COLUMN = {
            "_id",
            "customer_delivery_charge_in_cur"
    };

    /**
     * Loader id; restartLoader in onResume reuses it, so each resume discards the previous load
     * and queries again.
     */
    private final static int CUSTOMER_EXTRA_LOADER = 1;

    private Context mContext;
    private TextView tv_product_delivery_month;
    private TextView pdf_tv_customer_delivery_desc;
    /**
     * The layout's original description text, kept so that a load with a non-negative charge can
     * restore it after a negative charge replaced it with the discount label.
     */
    private CharSequence mDefaultDeliveryDesc;

    private FragmentExtraRateListenerCustomer mFragmentExtraRateListener;

    /**
     * A single object is reused for every load and handed to the activity by reference, so the
     * activity sees each reset and refill.
     */
    private final CustomerExtrasAtServer dataTransferObject = new CustomerExtrasAtServer();

    public interface FragmentExtraRateListenerCustomer {
        void onExtraRateLoadFinished(CustomerExtrasAtServer extraRates);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_customer_extra_rate, container, false);
        tv_product_delivery_month = view.findViewById(R.id.pdf_tv_customer_delivery_month);
        pdf_tv_customer_delivery_desc = view.findViewById(R.id.pdf_tv_customer_delivery_desc);
        mDefaultDeliveryDesc = pdf_tv_customer_delivery_desc.getText();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // mContext and the customer id are set only when the hosting intent has extras;
        // onCreateLoader relies on mContext.
        if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            mContext = getActivity();
            Bundle arg = getActivity().getIntent().getExtras();
            if (arg != null)
                dataTransferObject.setCustomer_id(arg.getInt(Utility.CUSTOMER_EXTRA_TAG));
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Selects the row whose _id equals the local customer id taken from the intent.
        String selection = "_id = " + dataTransferObject.getCustomer_id();
        return new CursorLoader(mContext, DbContract.customer_Entry.CONTENT_URI, EXTRA_COLUMN,
                selection, null, null);
    }

    //set value to text view
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // initiating the object with default values
        dataTransferObject.setDelivery_charge_in_cur(0.00);
        dataTransferObject.setDelivery_charge_in_perc(0.00);
        dataTransferObject.setDiscount_in_cur(0.00);
        dataTransferObject.setDiscount_in_perc(0.00);
        dataTransferObject.setStart_date("");
        dataTransferObject.setEnd_date("");
        pdf_tv_customer_delivery_desc.setText(mDefaultDeliveryDesc);

        if (data != null && data.getCount() != 0) {

            data.moveToFirst();

            // Column 1 is customer_delivery_charge_in_cur, following the EXTRA_COLUMN order. A
            // negative value is a discount, shown as its absolute amount with the discount label;
            // for example, -25 shows as 25.
            if (data.getDouble(1) != 0) {

                dataTransferObject.setDelivery_charge_in_cur(data.getDouble(1));
                tv_product_delivery_month.setText(Utility.format_amount_in_cur(Math.abs(data.getDouble(1))));
                dataTransferObject.setDelivery_charge_in_cur(data.getDouble(1));
                if (data.getDouble(1) < 0)
                    pdf_tv_customer_delivery_desc.setText(R.string.discount);
            } else {
                tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.00));
            }


        } else {
            // When no row matches, a zero charge is shown.
            tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.00));
            dataTransferObject.setDelivery_charge_in_cur(0.00);

        }
        // Called on every load, including empty ones, so the activity receives the reset defaults
        // when no charge is stored.
        mFragmentExtraRateListener.onExtraRateLoadFinished(dataTransferObject);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener.
        if (context instanceof FragmentExtraRateListenerCustomer) {
            mFragmentExtraRateListener = (FragmentExtraRateListenerCustomer) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the detached activity.
        mFragmentExtraRateListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        //restart the cursor loader so the data is reloaded
        LoaderManager.getInstance(this).restartLoader(CUSTOMER_EXTRA_LOADER, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
