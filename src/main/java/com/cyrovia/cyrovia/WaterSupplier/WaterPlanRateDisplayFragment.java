/*
 * Lists the rate rows of one product, chosen by the id in the host activity's intent, and reports
 * its current rates to the host through FragmentRateListener. The loader restarts on every resume,
 * and onLoadFinished rebuilds the reported list each time. Rows whose end date is
 * Utility.HIGH_DATE become requests, while no rows, or a first row with another end date, produce
 * a single placeholder and an empty list view. Tapping a rate or the empty view opens
 * WaterPlanRateEdit for the same product.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.NewsPaper.ProductRateDisplayAdapter;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ProductRateInsertRequest;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class WaterPlanRateDisplayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private FragmentRateListener mFragmenRateListener;
    // These indices are tied to RATE_COLUMN. If RATE_COLUMN
    // changes, these must change.

    private static final String[] RATE_COLUMN = {
            "_id",
            "product_id",
            "frequency_id",
            "rate_amount",
            "start_date",
            "end_date",
            "product_bill_type_id"

    };


    /**
     * Positions within RATE_COLUMN; product_bill_type_id at index 6 has no constant and is not
     * read.
     */
    private static final int COL_PRODUCT_ID = 1;
    private static final int COL_FREQUENCY_ID = 2;
    private static final int COL_RATE_AMOUNT = 3;
    private static final int COL_START_DATE = 4;
    private static final int COL_END_DATE = 5;


    // rates passed to the listener once loading finishes
    private List<ProductRateInsertRequest> dataToSend = new ArrayList<>();

    private TextView tv_product_price;
    private ListView lv_product_rate;
    private View emptyview;

    private ProductRateDisplayAdapter mProductRateDisplayAdapter;
    private static final int PRODUCT_RATE_LOADER = 1;

    /**
     * Set in onActivityCreated, before onResume starts the loader that puts it into its selection.
     */
    private int Product_id;
    private String extra_tag= Utility.PRODUCT_EXTRA_TAG;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_water_product_rate_display, container, false);

        mProductRateDisplayAdapter = new ProductRateDisplayAdapter(getActivity(), null, 0);

        emptyview = rootView.findViewById(R.id.pdf_tv_product_no_rate);
        tv_product_price = rootView.findViewById(R.id.tv_product_price);

        lv_product_rate = rootView.findViewById(R.id.pdf_lv_product_rate);
        lv_product_rate.setEmptyView(emptyview);
        lv_product_rate.setAdapter(mProductRateDisplayAdapter);

        // Any row opens the rate editor for the whole product; the clicked position is not passed
        // on.
        lv_product_rate.setOnItemClickListener((adapterView, view, position, id) ->
        {
            Intent intent = new Intent(getActivity(), WaterPlanRateEdit.class);
            intent.putExtra(extra_tag,Product_id);
            startActivity(intent);

        });

        emptyview.setOnClickListener(v ->
        {
            Intent intent = new Intent(getActivity(), WaterPlanRateEdit.class);
            intent.putExtra(extra_tag, Product_id);
            startActivity(intent);

        });

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Product_id = getActivity().getIntent().getExtras().getInt(extra_tag);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement FragmentRateListener; one that does not makes the cast
        // throw here at attach time, not later when results are reported.
        Activity a = null;
        if (context instanceof Activity)
            a = (Activity) context;
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mFragmenRateListener = (FragmentRateListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {

        // Every rate row of the product, latest end date first and by frequency within a date;
        // onLoadFinished reads the rows in this order.
        String selection = "product_id = " + Product_id;

        return new CursorLoader(getActivity(),
                DbContract.product_rate_Entry.CONTENT_URI,
                RATE_COLUMN,
                selection,
                null,
                "end_date desc , frequency_id ASC"
        );

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Cleared first because the loader reruns on each resume and would otherwise append the
        // same rates again.
        dataToSend.clear();
        if (data != null && data.getCount() != 0) {

            while (data.moveToNext()) {
                // Each row ending on Utility.HIGH_DATE becomes a request with its product,
                // frequency, amount and start date.
                if (data.getString(COL_END_DATE).equals(Utility.HIGH_DATE)) {
                    ProductRateInsertRequest temp = new ProductRateInsertRequest
                            (data.getInt(COL_PRODUCT_ID),
                                    data.getInt(COL_FREQUENCY_ID),
                                    data.getDouble(COL_RATE_AMOUNT),
                                    data.getString(COL_START_DATE),
                                    0
                            );
                    dataToSend.add(temp);
                } else {
                    // The first row with any other end date stops the scan. As the first row it
                    // adds a placeholder with zero frequency and amount carrying that end date,
                    // and the list is left blank. After current rates it only ends the scan.
                    if (!data.isFirst()) break;
                    ProductRateInsertRequest temp = new ProductRateInsertRequest(
                            Product_id,0,0.0,data.getString(COL_END_DATE),0

                    );
                    dataToSend.add(temp);
                    mProductRateDisplayAdapter.swapCursor(null);
                    mFragmenRateListener.onRateLoadFinished(dataToSend);
                    return;
                }
            }

            // Reached when every row read was HIGH_DATE or the scan stopped after at least one;
            // the list shows the whole cursor, older rows included.
            mProductRateDisplayAdapter.swapCursor(data);
            // Resizes the ListView to fit all of its rows.
            Utility.setListViewHeightBasedOnChildren(lv_product_rate);
            mFragmenRateListener.onRateLoadFinished(dataToSend);

        } else {// cursor = 0 or null

            // No rate rows: the host still receives one entry, a placeholder with an empty start
            // date and zero frequency and amount.
            ProductRateInsertRequest temp = new ProductRateInsertRequest(Product_id,0,0.0,"", 0);
            dataToSend.add(temp);
            mProductRateDisplayAdapter.swapCursor(null);
            mFragmenRateListener.onRateLoadFinished(dataToSend);

        }
    }



    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mProductRateDisplayAdapter.swapCursor(null);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initialising reloads the rates each time the screen comes back,
        // for example after WaterPlanRateEdit closes.
        getLoaderManager().restartLoader(PRODUCT_RATE_LOADER, null,this);
    }



    //for passing data to activity
    public interface FragmentRateListener {
        /**
         * Called on every load with at least one entry, current rates or a placeholder; the same
         * list instance is cleared and refilled on the next load.
         */
        void onRateLoadFinished(List<ProductRateInsertRequest> args);
    }

}
