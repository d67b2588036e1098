/*
 * Reads one customer's active flag and status date from the customer content provider through a
 * CursorLoader, and shows them as an icon, a label and a formatted date. onActivityCreated takes
 * the customer id from the host activity's intent extras and starts the loader, and onCreateLoader
 * filters rows by that id. Each finished load updates a single reused CustomerStatusUpdateRequest,
 * sends a local "statusChanged" broadcast with isOn, and passes the request to the listener. The
 * host activity must implement FragmentCustomerStatusListener: onAttach throws otherwise, and it
 * replaces any listener given to getInstance.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerStatusUpdateRequest;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.text.ParseException;

public class CustomerStatusFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static String extra_tag = "EXTRA_CUSTOMER_ID";
    /**
     * The column order matters, because COL_ACTIVE_YN and COL_START_DATE read columns 1 and 2 of
     * this projection.
     */
    private static final String[] EXTRA_COLUMN = new String[]{"_id", "active_yn", "status_date"};
    /**
     * Also used as the request code that onActivityResult checks before restarting the load.
     */
    private static final int CUSTOMER_STATUS_LOADER = 1;
    private static final int COL_ACTIVE_YN = 1;
    private static final int COL_START_DATE = 2;
    /**
     * One object is changed on every load and the same instance goes to the listener each time, so
     * a listener that keeps it sees later loads overwrite it.
     */
    private final CustomerStatusUpdateRequest dataTransferObject = new CustomerStatusUpdateRequest();
    private FragmentCustomerStatusListener mListener;
    private int Customer_ID;
    private ImageView iv_customer_status;
    private TextView tv_customer_date_label, tv_customer_date;

    public CustomerStatusFragment() {
    }

    public static synchronized CustomerStatusFragment getInstance(FragmentCustomerStatusListener listener) {
        CustomerStatusFragment fragment = new CustomerStatusFragment();
        fragment.setListener(listener);
        return fragment;
    }

    private void setListener(FragmentCustomerStatusListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_customer_status,
                container, false);
        iv_customer_status = rootView.findViewById(R.id.csf_img_status);
        tv_customer_date_label = rootView.findViewById(R.id.csf_tv_customer_status_date_label);
        tv_customer_date = rootView
                .findViewById(R.id.csf_tv_customer_status_date);
        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentCustomerStatusListener) {
            mListener = (FragmentCustomerStatusListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a load finishing after detach does not call the old activity;
        // onLoadFinished checks for null.
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without intent extras no loader starts and the listener is never called, and Customer_ID
        // keeps its default of 0.
        if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            Customer_ID = getActivity().getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG);
            dataTransferObject.setCid(Customer_ID);
            // initLoader reuses an existing loader with this id, so a recreated fragment gets the
            // last cursor instead of querying again.
            LoaderManager.getInstance(this).initLoader(CUSTOMER_STATUS_LOADER, null, this);
        }
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the row whose _id equals the customer id, which is joined into the selection
        // string as an integer.
        String sel = "_id = "
                + Customer_ID;
        return new CursorLoader(getActivity(),
                DbContract.customer_Entry.CONTENT_URI, EXTRA_COLUMN, sel, null,
                null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // These defaults, status 1 and Utility.LOW_DATE, are what the listener receives when the
        // cursor is null or empty.
        dataTransferObject.setStatus(1);
        dataTransferObject.setDate(Utility.LOW_DATE);
        String customerStartDate = null;
        String customerEndDate = null;

        if (data != null && data.getCount() != 0) {
            data.moveToFirst();
            // Both dates are read from the single status_date column, so the start date and the
            // end date are the same value.
            customerStartDate = data.getString(COL_START_DATE);
            customerEndDate = data.getString(COL_START_DATE);

            // Sent only when a row exists and before the views change; isOn is true only when
            // active_yn equals 1.
            final Intent intent = new Intent("statusChanged").putExtra("isOn", data.getInt(COL_ACTIVE_YN) == 1);
            if (getContext()!=null) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }

            // An active_yn of 1 gives status 1, the right_mark image and the start-date label; any
            // other value gives status 0, the disabled drawable and the end-date label.
            if (data.getInt(COL_ACTIVE_YN)==1) {
                dataTransferObject.setDate(customerStartDate);
                dataTransferObject.setStatus(1);
                iv_customer_status.setImageResource(R.mipmap.right_mark);
                tv_customer_date_label.setText(R.string.label_start_date);
                // A date that cannot be formatted leaves the text blank but keeps the raw value in
                // the request.
                try {
                    tv_customer_date.setText(Utility.format_date_ui_from_db(dataTransferObject.getDate()));

                } catch (ParseException e) {
                    tv_customer_date.setText("");
                    Log.d("Exception", e.toString());
                }
            }
            else {
                dataTransferObject.setStatus(0);
                dataTransferObject.setDate(customerEndDate);
                iv_customer_status.setImageResource(R.drawable.drawable_disabled);
                tv_customer_date_label.setText(R.string.label_end_date);
                try {
                    tv_customer_date.setText(Utility.format_date_ui_from_db(customerEndDate));
                } catch (Exception e) {
                    tv_customer_date.setText("");
                    Log.d("Exception", e.toString());
                }
            }
        }
        // The listener is notified after every load, whether or not a row matched.
        if (mListener != null) {
            mListener.onCustomerStatusFinished(dataTransferObject);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null)
            return;

        // Only a RESULT_OK reply to request code 1 reruns the query; restartLoader drops the old
        // loader and reads the row again.
        if (requestCode == CUSTOMER_STATUS_LOADER
                && getActivity().RESULT_OK == resultCode) {
            LoaderManager.getInstance(this).restartLoader(
                    CUSTOMER_STATUS_LOADER,
                    null,
                    this);
        }
    }


    /**
     * Implemented by the host activity to receive the status after each load.
     */
    public interface FragmentCustomerStatusListener {
        void onCustomerStatusFinished(CustomerStatusUpdateRequest customerStatusUpdateRequest);
    }

}
