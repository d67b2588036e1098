/*
 * Shows the customer-specific extra charge or discount for a cable customer and passes it to the
 * host activity. onActivityCreated takes the customer id from the activity's intent, and onResume
 * restarts a loader that queries that customer's row. onLoadFinished fills a
 * CustomerExtrasAtServer and hands it to the host through FragmentExtraRateListenerCustomer. The
 * host must implement that interface, or onAttach throws.
 */
package com.cyrovia.cyrovia.CableOperator;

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

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerExtrasAtServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

public class CableCustomerExtraRateFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private TextView tv_product_delivery_month, pdf_tv_customer_delivery_desc;
    private Context mContext;
    /**
     * Column 1 holds the signed charge that onLoadFinished reads.
     */
    private static final String[] EXTRA_COLUMN = {"_id", "customer_delivery_charge_in_cur"};

    private static final int CUSTOMER_EXTRA_LOADER = 1;
    /**
     * The same object is reused across loads, so onLoadFinished resets every field before filling
     * it.
     */
    private final CustomerExtrasAtServer dataTransferObject = new CustomerExtrasAtServer();

    private FragmentExtraRateListenerCustomer mFragmentExtraRateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_customer_extra_rate, container, false);
        tv_product_delivery_month = rootView.findViewById(R.id.pdf_tv_customer_delivery_month);
        pdf_tv_customer_delivery_desc = rootView.findViewById(R.id.pdf_tv_customer_delivery_desc);
        pdf_tv_customer_delivery_desc.setText(getString(R.string.additional_charge));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mContext = getActivity();
        // Must run before onResume restarts the loader, because onCreateLoader builds its
        // selection from this id.
        if (getActivity() != null && getActivity().getIntent().getExtras() != null)
            dataTransferObject.setCustomer_id(getActivity().getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The int id is concatenated directly into the selection string.
        String selection = "_id = " +
                dataTransferObject.getCustomer_id();

        return new CursorLoader(mContext,
                DbContract.customer_Entry.CONTENT_URI,
                EXTRA_COLUMN,
                selection,
                null,
                null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Cleared on every load so values from an earlier cursor never carry into a later report;
        // the percentage and date fields are always sent as 0 and empty.
        dataTransferObject.setDelivery_charge_in_cur(0);
        dataTransferObject.setDelivery_charge_in_perc(0);
        dataTransferObject.setDiscount_in_cur(0);
        dataTransferObject.setDiscount_in_perc(0);
        dataTransferObject.setStart_date("");
        dataTransferObject.setEnd_date("");
        pdf_tv_customer_delivery_desc.setText(getString(R.string.additional_charge));
        // When no customer matches, a zero amount is shown and the cleared object is still
        // reported.
        if (cursor == null || cursor.getCount() == 0) {
            tv_product_delivery_month.setText(Utility.format_amount_in_cur(0));

        } else {
            cursor.moveToFirst();

            //we will consider only rate not percentage right now
            if (cursor.getDouble(1) != 0) {
                // Example: -20 is stored as -20, shown as the formatted 20, and the label switches
                // to discount; 20 keeps the additional-charge label.
                dataTransferObject.setDelivery_charge_in_cur(cursor.getDouble(1));
                tv_product_delivery_month.setText(Utility.format_amount_in_cur(Math.abs(cursor.getDouble(1))));
                if (cursor.getDouble(1) < 0)
                    pdf_tv_customer_delivery_desc.setText(R.string.discount);

            } else
                tv_product_delivery_month.setText(Utility.format_amount_in_cur(0));
        }

        // Called for every load, including empty ones.
        mFragmentExtraRateListener.onExtraRateLoadFinished(dataTransferObject);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mFragmentExtraRateListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initializing the loader re-runs the query each time the screen
        // resumes.
        getLoaderManager().restartLoader(CUSTOMER_EXTRA_LOADER, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public interface FragmentExtraRateListenerCustomer {
        /**
         * Receives the same object on every load, freshly filled.
         */
        void onExtraRateLoadFinished(CustomerExtrasAtServer dataTransferObject);
    }
}
