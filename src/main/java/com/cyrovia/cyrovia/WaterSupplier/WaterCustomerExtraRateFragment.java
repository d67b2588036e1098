/*
 * Shows the monthly extra delivery rate for the customer whose id comes from the host activity's
 * intent extras, and hands the result to that activity. The host is checked and stored as the
 * listener in onAttach, and the views are bound in onCreateView. onActivityCreated copies the
 * customer id into the shared transfer object. Every onResume restarts the loader. onCreateLoader
 * then queries that customer's extra-rate rows, newest end date first. onLoadFinished reads the
 * first row, sets the amount text and label, and passes the object to the listener.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerExtrasAtServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

/**
 * Extra Delivery Rate for Monthly Subscription Customer Screen
 * */

public class WaterCustomerExtraRateFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private TextView tv_product_delivery_month;
    private Context mContext;
    /**
     * Projection given to the CursorLoader, covering the id, the delivery and discount amounts in
     * currency and percent, and the start and end dates.
     */
    private static final String[] EXTRA_COLUMN = {"customer_id",
            "customer_delivery_in_cur",
            "customer_delivery_in_perc",
            "customer_discount_in_cur",
            "customer_discount_in_perc",
            "customer_start_date",
            "customer_end_date"
    };
    /**
     * Shared by the lifecycle and loader callbacks. It carries the customer id into the where
     * clause, and onLoadFinished replaces it with the row read from the cursor.
     */
    private CustomerExtrasAtServer dataTransferObject = new CustomerExtrasAtServer();
    private TextView pdf_tv_customer_delivery_desc;
    private FragmentExtraRateListenerCustomer mFragmentExtraRateListener;


    /**
     * Id under which onResume restarts the loader.
     */
    private static final int CUSTOMER_EXTRA_LOADER = 1;

    public WaterCustomerExtraRateFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_customer_extra_rate, container, false);
        tv_product_delivery_month = rootView.findViewById(R.id.pdf_tv_customer_delivery_month);
        pdf_tv_customer_delivery_desc = rootView.findViewById(R.id.pdf_tv_customer_delivery_desc);
        // Default label. onLoadFinished may switch it to the discount text, and sets it back at
        // the start of each load.
        pdf_tv_customer_delivery_desc.setText(getString(R.string.additional_charge));


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getActivity() != null) {
            mContext = getActivity();
            // Without extras, the customer id keeps the value the new object started with.
            Bundle data = getActivity().getIntent().getExtras();
            if (data != null) {
                dataTransferObject.setCustomer_id(data.getInt(Utility.CUSTOMER_EXTRA_TAG));
            }
        }
        super.onActivityCreated(savedInstanceState);
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Built by concatenating the int id, so id 42 gives "customer_id = 42". The descending
        // end-date sort puts the row with the latest end date first.
        String where = "customer_id = " + dataTransferObject.getCustomer_id();
        return new CursorLoader(mContext,
                DbContract.customer_extra_rate_Entry.CONTENT_URI, EXTRA_COLUMN, where, null,
                "customer_end_date desc ");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        // Cleared before reading, so an empty result hands the listener zero amounts and empty
        // dates instead of values from an earlier load.
        dataTransferObject.setDelivery_charge_in_cur(0.0);
        dataTransferObject.setDelivery_charge_in_perc(0.0);
        dataTransferObject.setDiscount_in_cur(0.0);
        dataTransferObject.setDiscount_in_perc(0.0);
        dataTransferObject.setStart_date("");
        dataTransferObject.setEnd_date("");
        pdf_tv_customer_delivery_desc.setText(getString(R.string.additional_charge));
        if (cursor != null && cursor.getCount() != 0) {
            // Only the first row is used, which is the one with the latest end date.
            cursor.moveToFirst();
            dataTransferObject = CustomerExtrasAtServer.fromCursor(cursor);

            // When the end date is null, the amount text is left as it was before this load.
            if (dataTransferObject.getEnd_date() != null) {
                // Only a row whose end date equals Utility.HIGH_DATE has its amounts shown. Any
                // other end date shows and passes on zero.
                if (dataTransferObject.getEnd_date().equals(Utility.HIGH_DATE)) {

                    if (dataTransferObject.getDelivery_charge_in_cur() != 0.0) {
                        // The absolute value is shown and the sign picks the label. For example,
                        // -50.0 shows 50.0 under the discount label, and 50.0 shows it under the
                        // additional charge label.
                        tv_product_delivery_month.setText(Utility.format_amount_in_cur(Math.abs(dataTransferObject.getDelivery_charge_in_cur())));

                        if (dataTransferObject.getDelivery_charge_in_cur() < 0.00) {
                            pdf_tv_customer_delivery_desc.setText(R.string.discount);
                        }
                    } else {
                        tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.0));
                    }

                } else {
                    // The amounts are zeroed but the dates read from the row are kept, so the
                    // listener still sees them.
                    dataTransferObject.setDelivery_charge_in_cur(0.0);
                    dataTransferObject.setDelivery_charge_in_perc(0.0);
                    dataTransferObject.setDiscount_in_cur(0.0);
                    dataTransferObject.setDiscount_in_perc(0.0);

                    tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.0));

                }
            }
        } else {
            tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.0));
        }
        // Called after every load, including empty or zeroed ones, through the listener stored in
        // onAttach.
        mFragmentExtraRateListener.onExtraRateLoadFinished(dataTransferObject);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /* this is the line where we cast the Activity (our parent) to the interface we created above. This protects us from
       parent activities that did not implement our interface. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (!(context instanceof FragmentExtraRateListenerCustomer)) {
            // The context doesn't implement the interface, throw exception
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Keep the listener so we can send events to the host
        mFragmentExtraRateListener = (FragmentExtraRateListenerCustomer) context;
    }

    /* Detach the listener from the activity when the fragment is detached */
    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the fragment holds no reference to the activity after detaching.
        mFragmentExtraRateListener = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initialising makes each resume query the rows again, so changes
        // made on other screens show up.
        LoaderManager.getInstance(this).restartLoader(CUSTOMER_EXTRA_LOADER, null, this);
    }

    /**
     * The Listener interface we will use to communicate between this fragment and it's
     * parent activity.
     */
    public interface FragmentExtraRateListenerCustomer {
        /**
         * Receives the transfer object after each load, holding either the row's values or the
         * zeroed defaults.
         */
        void onExtraRateLoadFinished(CustomerExtrasAtServer dataTransferObject);
    }

}
