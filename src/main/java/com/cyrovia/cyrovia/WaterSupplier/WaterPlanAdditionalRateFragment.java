/*
 * Loads the extra delivery charge and discount rates for one product, shows the monthly delivery
 * charge, and hands the rates to the host activity. onActivityCreated takes the product id from
 * the activity's intent. onResume restarts the loader, and onLoadFinished reads the row with the
 * latest end date and passes the result to the host. onAttach requires the host to implement
 * FragmentExtraRateListener.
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
import com.cyrovia.cyrovia.model.ProductExtrasAtServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

public class WaterPlanAdditionalRateFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private Context mContext;
    /**
     * Shared across the lifecycle: onActivityCreated sets its product id, onCreateLoader filters
     * by it, and onLoadFinished resets or replaces it before handing it to the host.
     */
    private ProductExtrasAtServer dataTransferObject = new ProductExtrasAtServer();

    //product delivery details...   +amount per month//
    private TextView tv_product_delivery_month;
    private static final int PRODUCT_EXTRA_LOADER = 1;
    /**
     * Projection for the rate query; ProductExtrasAtServer.fromCursor builds the object from a row
     * of these columns.
     */
    private static final String[] EXTRA_COLUMN = new String[]{
            "product_id",
            "delivery_in_cur",
            "delivery_in_perc",
            "discount_in_cur",
            "discount_in_perc",
            "start_date",
            "end_date"};

    public WaterPlanAdditionalRateFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_water_plan_additional_rate, container, false);
        tv_product_delivery_month = rootView.findViewById(R.id.pdf_tv_product_delivery_month);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        mContext = getActivity();
        // The product id comes from the activity's intent; it stays 0 when that intent has no
        // extras.
        if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            dataTransferObject.setProduct_id(extras.getInt(Utility.PRODUCT_EXTRA_TAG));
        }
        super.onActivityCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // When the intent had no extras the id is 0, so only rows stored with product_id 0 match,
        // and an empty result shows a zero charge.
        String selection = "product_id = " + dataTransferObject.getProduct_id();
        return new CursorLoader(mContext,
                DbContract.product_extra_rate_Entry.CONTENT_URI,
                EXTRA_COLUMN,
                selection,
                null,
                "end_date desc ");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        // Cleared first so that an empty result sends the host zero rates and empty dates while
        // keeping the product id. When rows exist, the first row replaces the whole object below.
        dataTransferObject.setDelivery_charge_in_cur(0);
        dataTransferObject.setDelivery_charge_in_perc(0);
        dataTransferObject.setProduct_discount_in_cur(0);
        dataTransferObject.setProduct_discount_in_perc(0);
        dataTransferObject.setStart_date("");
        dataTransferObject.setEnd_date("");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            dataTransferObject = ProductExtrasAtServer.fromCursor(cursor);
            // Only an open-ended period whose end date equals HIGH_DATE counts as current. A zero
            // delivery charge is shown as a zero amount. For a closed period, the charges are
            // zeroed but its dates are kept.
            if (dataTransferObject.getEnd_date().equals(Utility.HIGH_DATE)) {
                if (dataTransferObject.getDelivery_charge_in_cur() != 0) {
                    tv_product_delivery_month.setText(Utility.format_amount_in_cur(dataTransferObject.getDelivery_charge_in_cur()));
                } else {
                    tv_product_delivery_month.setText(Utility.format_amount_in_cur(0));
                }
            } else {
                dataTransferObject.setDelivery_charge_in_cur(0);
                dataTransferObject.setDelivery_charge_in_perc(0);
                dataTransferObject.setProduct_discount_in_cur(0);
                dataTransferObject.setProduct_discount_in_perc(0);
                tv_product_delivery_month.setText(Utility.format_amount_in_cur(0));
            }

        } else {
            tv_product_delivery_month.setText(Utility.format_amount_in_cur(0));
        }
        // Called after every load, empty or not, so the host always gets a rates object.
        mFragmentExtraRateListener.onExtraRateLoadFinished(dataTransferObject);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    public interface FragmentExtraRateListener {

        public void onExtraRateLoadFinished(ProductExtrasAtServer dataTransferObject);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any context that is not a FragmentExtraRateListener fails at attach time, before a load
        // can try to report to it.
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
        // Dropped on detach so the fragment no longer holds the activity.
        mFragmentExtraRateListener = null;
    }
    private FragmentExtraRateListener mFragmentExtraRateListener;

    @Override
    public void onResume() {
        super.onResume();
        // Uses restart rather than init, so the rates are queried again on every resume and pick
        // up changes made while the fragment was in the background.
        LoaderManager.getInstance(this).restartLoader(PRODUCT_EXTRA_LOADER, null, this);
    }
}
