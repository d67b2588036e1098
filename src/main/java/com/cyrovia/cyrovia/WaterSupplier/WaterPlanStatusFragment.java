/*
 * Reads a plan's newest status row from the local product_status table, shows whether the period
 * is open or closed, and passes the status and its key date to the host activity. The product id
 * comes from the host activity's intent extra. It is stored in dataTransferObject before the
 * loader starts, because the loader's selection is built from it. Each finished load ends with a
 * call to the host's FragmentProductStatusListener, and onAttach requires the host to implement
 * that interface.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ProductStatusUpdateRequest;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.text.ParseException;

/**
 * Fragment showing the current status of a product and reporting it to the host activity
 */

public class WaterPlanStatusFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id used with this fragment's LoaderManager.
     */
    private static final int PRODUCT_STATUS_LOADER = 1;
    private static final String[] EXTRA_COLUMN = {
            "product_id",
            "active_yn",
            "start_date",
            "end_date"
    };
    /**
     * Indexes into EXTRA_COLUMN, where product_id is 0, active_yn 1, start_date 2 and end_date 3;
     * changing the projection order means changing these too.
     */
    private static final int COL_STATUS = 1;
    private static final int COL_START_DATE = 2;
    private static final int COL_END_DATE = 3;

    private FragmentProductStatusListener mListener;
    private TextView tv_product_date_label, tv_product_date;
    private ImageView iv_product_status;
    private Context mContext;
    /**
     * Reused across loads: each load overwrites its status and date, while the pid set in
     * onActivityCreated stays.
     */
    private ProductStatusUpdateRequest dataTransferObject = new ProductStatusUpdateRequest();

    public WaterPlanStatusFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_product_status, container, false);
        iv_product_status = rootView.findViewById(R.id.psf_img_status);
        tv_product_date_label = rootView.findViewById(R.id.psf_tv_product_status_date_label);
        tv_product_date = rootView.findViewById(R.id.psf_tv_product_status_date);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the listener fails at attach time with a RuntimeException,
        // not later when the callback fires.
        if (context instanceof FragmentProductStatusListener) {
            mListener = (FragmentProductStatusListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to its former host.
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mContext = getActivity();
        // Must run before initLoader, because onCreateLoader reads the pid; the host intent must
        // carry the product extra.
        dataTransferObject.setPid(getActivity().getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG));
        getLoaderManager().initLoader(PRODUCT_STATUS_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorting by end_date descending puts the row with the largest end_date string first, and
        // only that row is read.
        String selection = "product_id = " + dataTransferObject.getPid();
        return new CursorLoader(
                mContext,
                DbContract.product_status_Entry.CONTENT_URI,
                EXTRA_COLUMN,
                selection,
                null,
                "end_date desc "
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Defaults for a plan with no status rows: it is reported as active (1) from LOW_DATE, and
        // the views are left unchanged.
        dataTransferObject.setStatus(1);
        dataTransferObject.setDate(Utility.LOW_DATE);
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            dataTransferObject.setStatus(data.getInt(COL_STATUS));
            String lc_startDate = data.getString(COL_START_DATE);
            String endDate = data.getString(COL_END_DATE);
            // An end_date of HIGH_DATE marks the period as still open, so its start date is
            // reported and shown; otherwise the plan has ended and its end date is reported.
            if(endDate.equals(Utility.HIGH_DATE)){
                dataTransferObject.setDate(lc_startDate);
                iv_product_status.setImageResource(R.mipmap.right_mark);
                tv_product_date_label.setText(R.string.label_start_date);
                try {
                    tv_product_date.setText(Utility.format_date_ui_from_db(dataTransferObject.getDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            else {
                dataTransferObject.setDate(endDate);
                iv_product_status.setImageResource(R.drawable.drawable_disabled);
                tv_product_date_label.setText(R.string.label_end_date);
                try {
                    tv_product_date.setText(Utility.format_date_ui_from_db(endDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Called after every load, including empty ones, and again whenever the loader delivers
        // new data.
        mListener.onProductStatusFinished(dataTransferObject);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface FragmentProductStatusListener {
        void onProductStatusFinished(ProductStatusUpdateRequest dataTransferObject);
    }

}
