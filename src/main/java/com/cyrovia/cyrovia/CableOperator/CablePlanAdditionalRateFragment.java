/*
 * Loads one product's extra-rate rows from the local product_extra_rate table, newest end_date
 * first, and shows the monthly delivery charge from the first row. That row counts only when its
 * end date equals Utility.HIGH_DATE; otherwise charges and discounts are zeroed and a zero amount
 * is shown. The resulting object is passed to the host activity after every load, and onAttach
 * requires the host to implement FragmentExtraRateListener. The loader is restarted on every
 * resume, so changes made elsewhere show up when the user returns.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ProductExtrasAtServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

public class CablePlanAdditionalRateFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String[] EXTRA_COLUMN = {
            "product_id",
            "delivery_in_cur",
            "delivery_in_perc",
            "discount_in_cur",
            "discount_in_perc",
            "start_date",
            "end_date",
    };
    private TextView tv_product_delivery_month;
    /**
     * Carries the product id from the intent into the query, then is replaced by the loaded row.
     */
    private ProductExtrasAtServer dataTransferObject = new ProductExtrasAtServer();

    private Context mContext;

    private FragmentExtraRateListener mFragmentExtraRateListener;
    private static final int PRODUCT_EXTRA_LOADER = 1;


    public CablePlanAdditionalRateFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.fragment_cable_plan_additional_rate, container, false);
        tv_product_delivery_month = rootView.findViewById(R.id.pdf_tv_product_delivery_month);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mContext = getActivity();

        // Bundle.getInt returns 0 when the key is missing, so the query would then look for
        // product_id 0.
        if (getActivity() != null && getActivity().getIntent().getExtras() != null)
            dataTransferObject.setProduct_id(getActivity().getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG));

        super.onActivityCreated(savedInstanceState);
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The integer id is concatenated into the selection, e.g. id 7 gives "product_id = 7".
        String selection = "product_id" +
                " = " + dataTransferObject.getProduct_id();

        return new CursorLoader(mContext, DbContract.product_extra_rate_Entry.CONTENT_URI,
                EXTRA_COLUMN, selection, null, "end_date" +
                " desc ");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Reset first so that an empty result still hands the listener zero amounts and empty
        // dates.
        dataTransferObject.setDelivery_charge_in_cur(0.0);
        dataTransferObject.setDelivery_charge_in_perc(0.0);
        dataTransferObject.setProduct_discount_in_cur(0.0);
        dataTransferObject.setProduct_discount_in_perc(0.0);
        dataTransferObject.setStart_date("");
        dataTransferObject.setEnd_date("");
        if (data != null && data.getCount() != 0) {
            data.moveToFirst();
            dataTransferObject = ProductExtrasAtServer.fromCursor(data);
            // Rows are sorted by end_date descending, so only an open-ended newest row, ending at
            // HIGH_DATE, counts as the current rate.
            if (dataTransferObject.getEnd_date().equals(Utility.HIGH_DATE)) {
                // A zero charge is shown as a zero amount.
                if (dataTransferObject.getDelivery_charge_in_cur() != 0.0) {
                    tv_product_delivery_month.setText(Utility.format_amount_in_cur(dataTransferObject.getDelivery_charge_in_cur()));
                } else {
                    tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.0));
                }
            } else {
                // A closed newest row keeps its dates but has every amount zeroed, so no expired
                // charge is reported.
                dataTransferObject.setDelivery_charge_in_cur(0.0);
                dataTransferObject.setDelivery_charge_in_perc(0.0);
                dataTransferObject.setProduct_discount_in_cur(0.0);
                dataTransferObject.setProduct_discount_in_perc(0.0);
                tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.0));
            }
        } else {
            tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.0));
        }
        // Called in every branch, so the host always receives a result, even when no rate row
        // exists.
        mFragmentExtraRateListener.onExtraRateLoadFinished(dataTransferObject);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time when the host cannot receive load results.
        if (context instanceof FragmentExtraRateListener) {
            mFragmentExtraRateListener = (FragmentExtraRateListener) context;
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
        // restartLoader rather than initLoader, so each resume runs the query again instead of
        // reusing the previous cursor.
        LoaderManager.getInstance(this).restartLoader(PRODUCT_EXTRA_LOADER, null, this);
    }


    public interface FragmentExtraRateListener {
        void onExtraRateLoadFinished(ProductExtrasAtServer dataReceived);
    }
}
