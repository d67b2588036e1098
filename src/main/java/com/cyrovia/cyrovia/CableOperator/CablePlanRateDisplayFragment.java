package com.cyrovia.cyrovia.CableOperator;

import android.app.Activity;
import android.content.Context;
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

//Fragment which display the product rate
public class CablePlanRateDisplayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {


    // For the products rate view's we define a projection want to display Inside ListView
    private static final String[] RATE_COLUMN = {
            "_id",
            "product_id",
            "frequency_id",
            "rate_amount",
            "start_date",
            "end_date",
    };
    /**
     * Only loader of this fragment; onCreateLoader ignores the id.
     */
    private static final int PRODUCT_RATE_LOADER = 1;

    //These indices are tied to RATE_COLUMN.  If RATE_COLUMN changes, these
    // must change.
    private static final int COL_PRODUCT_ID = 1;
    private static final int COL_FREQUENCY_ID = 2;
    private static final int COL_RATE_AMOUNT = 3;
    private static final int COL_START_DATE = 4;
    private static final int COL_END_DATE = 5;

    // define view where want to display some data
    private TextView tv_main_cablePlanRate;
    private ListView lv_product_rate;
    private TextView emptyview;
    //Adapter
    private ProductRateDisplayAdapter mProductRateDisplayAdapter;
    private final String extra_tag = Utility.PRODUCT_EXTRA_TAG;
    private int Product_id;
    // for Moving data
    private final List<ProductRateInsertRequest> dataToSend = new ArrayList<>();
    private FragmentRateListener mFragmenRateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cable_plan_rate_display, container, false);

        //assigning adapter
        mProductRateDisplayAdapter = new ProductRateDisplayAdapter(getActivity(), null, 0);

        emptyview = rootView.findViewById(R.id.pdf_tv_product_no_rate);
        lv_product_rate = rootView.findViewById(R.id.pdf_lv_product_rate);
        tv_main_cablePlanRate = rootView.findViewById(R.id.tv_main_cablePlanRate);
        //set empty view
        lv_product_rate.setEmptyView(emptyview);
        return rootView;
    }

    /**
     * Product_id is read before super so it is set before any loader query is built; with no
     * extras it stays 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            Product_id = getActivity().getIntent().getExtras().getInt(extra_tag);
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The host must implement FragmentRateListener. A non-Activity context leaves the listener
     * null, since casting null never throws.
     */
    @Override
    public void onAttach( Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else
            activity = null;
        try {
            mFragmenRateListener = (FragmentRateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }

    }

    /**
     * Same filter and order as the detail screen: latest end date first, then frequency id
     * ascending.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        //Condition use for fetching rate forProductChoosenId

        String selection = "product_id = " + Product_id;
        String order = "end_date desc , frequency_id ASC";

        return new CursorLoader(getActivity(),
                DbContract.product_rate_Entry.CONTENT_URI,
                RATE_COLUMN,
                selection,
                null,
                order);
    }

    /**
     * Turns rows into rate records and hands them to the host once per load. Each row overwrites
     * the main rate text, so the last row processed is shown.
     */
    @Override
    public void onLoadFinished( Loader<Cursor> loader, Cursor data) {

        dataToSend.clear();
        if (data != null && data.getCount() != 0) {
            // Convert the rows in the cursor to a list of rate requests
            while (data.moveToNext()) {
                // A stopped rate after the live ones is an older rate and ends the scan.
                if (!data.isFirst() && !data.getString(COL_END_DATE).equals(Utility.HIGH_DATE)) break;
                //showing the standard rate in text view
                String currentRate = Utility.format_amount_in_cur(data.getDouble(COL_RATE_AMOUNT));
                tv_main_cablePlanRate.setText(currentRate);

                //Checking if the rate amount is zero or not
                if (data.getDouble(COL_RATE_AMOUNT) == 0) {
                    emptyview.setVisibility(View.VISIBLE);
                    tv_main_cablePlanRate.setVisibility(View.GONE);
                } else {
                    emptyview.setVisibility(View.GONE);
                    tv_main_cablePlanRate.setVisibility(View.VISIBLE);
                }
                //If it is stopped
                if (!data.getString(COL_END_DATE).equals(Utility.HIGH_DATE)) {
                    //this is for product rate service and Product_rates == NULL
                    ProductRateInsertRequest productRateListGSon = new ProductRateInsertRequest(Product_id, 0, 0, data.getString(COL_END_DATE));
                    dataToSend.add(productRateListGSon);
                    //Rate stopped so it should be managed
                    mProductRateDisplayAdapter.swapCursor(null);
                    mFragmenRateListener.onRateLoadFinished(dataToSend);
                    return;
                } else {
                    //If Rate is live

                    int mFrequency = data.getInt(COL_FREQUENCY_ID);
                    double mRate = data.getDouble(COL_RATE_AMOUNT);

                    ProductRateInsertRequest productRateListGSon = new ProductRateInsertRequest(data.getInt(COL_PRODUCT_ID), mFrequency, mRate, data.getString(COL_START_DATE));

                    //adding record to array that we want to send to frament after load
                    dataToSend.add(productRateListGSon);
                }
            }
            // The cursor goes to the adapter only after the loop. The height is recalculated
            // afterwards so it counts the new rows.
            mProductRateDisplayAdapter.swapCursor(data);
            Utility.setListViewHeightBasedOnChildren(lv_product_rate);
            mFragmenRateListener.onRateLoadFinished(dataToSend);
        } else {


            // No rows: the host still gets one placeholder with frequency 0 and rate 0, and the
            // list is emptied.
            ProductRateInsertRequest productRateListGSon = new ProductRateInsertRequest(Product_id, 0, 0, "");
            dataToSend.add(productRateListGSon);
            mProductRateDisplayAdapter.swapCursor(null);
            mFragmenRateListener.onRateLoadFinished(dataToSend);

        }
    }

    @Override
    public void onLoaderReset( Loader<Cursor> loader) {
        // Drops the adapter's cursor so it no longer reads from the released data.
        mProductRateDisplayAdapter.swapCursor(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // restartLoader rebuilds the query on every resume, so a changed Product_id or new
            // rates are picked up.
            LoaderManager.getInstance(getActivity()).restartLoader(PRODUCT_RATE_LOADER, null, this);
        }
    }

    //call back for communication between fragment to activity
    public interface FragmentRateListener {
        /**
         * Receives every record built during one load, called once per finished load.
         */
        void onRateLoadFinished(List<ProductRateInsertRequest> data);
    }
}
