/*
 * Loads the rate rows of one product through a CursorLoader and shows them in a ListView through
 * ProductRateDisplayAdapter. It also hands a list of ProductRateInsertRequest objects to the
 * hosting activity. The product id comes from the activity's intent extras in onActivityCreated,
 * which runs before onResume restarts the loader, so the query sees that id. The host is cast to
 * FragmentRateListener in onAttach, and every path through onLoadFinished ends by passing
 * dataToSend to onRateLoadFinished. Rows are ordered by end date descending, then by frequency_id.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ProductRateInsertRequest;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ProductRateDisplayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The order of these names must match the COL_ indexes below. COL_FREQUENCY_ID and
     * COL_RATE_AMOUNT are package-visible because the adapter reads them.
     */
    private static final String[] RATE_COLUMN ={
            "_id",
            "product_id",
            "frequency_id",
            "rate_amount",
            "start_date",
            "end_date",
            "product_bill_type_id"
    };

    private static final int COL_PRODUCT_ID = 1;

    static final int COL_FREQUENCY_ID = 2;
    static final int COL_RATE_AMOUNT = 3;
    private static final int COL_START_DATE = 4;
    private static final int COL_END_DATE = 5;

    /**
     * Loader id used with the activity's LoaderManager in onResume.
     */
    private static final int PRODUCT_RATE_LOADER = 1;
    private ProductRateDisplayAdapter mProductRateDisplayAdapter;
    private ListView lv_product_rate;

    private final String extra_tag = Utility.PRODUCT_EXTRA_TAG;
    /**
     * Stays 0 when the activity's intent has no extras, and the query then selects product_id = 0.
     */
    private int Product_id;
    /**
     * Every load clears this same list before filling it again.
     */
    private final List<ProductRateInsertRequest> dataToSend = new ArrayList<>();
    private FragmentRateListener mFragmenRateListener;

    public ProductRateDisplayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_product_rate_display,container,false);

        // The adapter starts with no cursor, and onLoadFinished supplies one through swapCursor.
        mProductRateDisplayAdapter = new ProductRateDisplayAdapter(getActivity(),null,0);

        View emptyView = view.findViewById(R.id.pdf_tv_product_no_rate);

        lv_product_rate = view.findViewById(R.id.pdf_lv_product_rate);
        lv_product_rate.setEmptyView(emptyView);
        lv_product_rate.setAdapter(mProductRateDisplayAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if(getActivity() != null && getActivity().getIntent().getExtras()!=null){
            Product_id = getActivity().getIntent().getExtras().getInt(extra_tag);
        }

        super.onActivityCreated(savedInstanceState);
    }

    public interface FragmentRateListener{
        void onRateLoadFinished(List<ProductRateInsertRequest> dataToSend);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When the context is not an Activity, a stays null and the cast yields a null listener
        // without throwing.
        Activity a =  null;
        if(context instanceof Activity){
            a=(Activity)context;
        }

        try{
            mFragmenRateListener = (ProductRateDisplayFragment.FragmentRateListener)a;
        }catch (ClassCastException e){
            throw new ClassCastException(a.toString()+" must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // The int id is concatenated directly into the selection, so no selection arguments are
        // passed.
        String selection = "product_id = "+Product_id;
        String sortOrder;
        if(SharedPreferencesManager.getRole().equalsIgnoreCase("16")){
            // The " limit 1" suffix rides on the ORDER BY text, so only the top row is returned:
            // the latest end date with the lowest frequency_id.
            sortOrder = "end_date desc , frequency_id ASC limit 1";
        }
        else
        {
            sortOrder = "end_date desc , frequency_id ASC";
        }

        return new CursorLoader(
                getActivity(),
                DbContract.product_rate_Entry.CONTENT_URI,
                RATE_COLUMN,
                selection,
                null,
                sortOrder
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        dataToSend.clear();
        if(data!=null && data.getCount()!= 0)
        {
            // A fresh cursor starts before its first row. Example: rows (open f1, open f2, closed)
            // give two requests and the list shows the cursor. A result whose first row is closed
            // gives one request and an empty list.
            while (data.moveToNext()){
                // One request carrying that end date, with frequency and amount 0, is sent and the
                // list is emptied. A closed row after the open rates ends the loop instead.
                if (!data.getString(COL_END_DATE).equals(Utility.HIGH_DATE)){
                    if (!data.isFirst()) break;
                    ProductRateInsertRequest productRateInsertRequest = new ProductRateInsertRequest(
                            Product_id,0,
                            0.0,
                            data.getString(COL_END_DATE),
                            0
                    );
                    dataToSend.add(productRateInsertRequest);

                    // Dropping the cursor empties the ListView, so the empty view set in
                    // onCreateView is shown.
                    mProductRateDisplayAdapter.swapCursor(null);
                    mFragmenRateListener.onRateLoadFinished(dataToSend);
                    return;
                }else{
                    // Open rows carry the row's own product_id and its start date. Closed rows
                    // carry the end date.
                    int frequency_id = data.getInt(COL_FREQUENCY_ID);
                    double amount = data.getDouble(COL_RATE_AMOUNT);

                    ProductRateInsertRequest productRateInsertRequest = new ProductRateInsertRequest(
                            data.getInt(COL_PRODUCT_ID),
                            frequency_id,
                            amount,
                            data.getString(COL_START_DATE),
                            0);
                    dataToSend.add(productRateInsertRequest);
                }
            }
            // The loop leaves the cursor past its last row, or on the closed row that ended it.
            // CursorAdapter moves to each position itself, so the cursor can be handed over as is.
            mProductRateDisplayAdapter.swapCursor(data);
            // Called after the swap, so it works from the rows of the new cursor.
            Utility.setListViewHeightBasedOnChildren(lv_product_rate);
            mFragmenRateListener.onRateLoadFinished(dataToSend);
        }
        else
        {
            // No rows, or a null cursor: one placeholder request for this product with frequency
            // 0, amount 0 and an empty start date is still sent to the listener.
            int frequency_id = 0;
            double amount = 0.0;
            String startDate = "";
            ProductRateInsertRequest productRateInsertRequest = new ProductRateInsertRequest(
                    Product_id, frequency_id, amount, startDate, 0);
            dataToSend.add(productRateInsertRequest);

            mProductRateDisplayAdapter.swapCursor(null);
            mFragmenRateListener.onRateLoadFinished(dataToSend);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's reference so it no longer reads a cursor the loader is
        // discarding.
        mProductRateDisplayAdapter.swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null){
            // restartLoader reruns the query on every resume, picking up the current role and
            // product id. Because it is scoped to the activity, the loader id is shared at that
            // level.
            LoaderManager.getInstance(getActivity())
                    .restartLoader(PRODUCT_RATE_LOADER,null,this);
        }
    }

}
