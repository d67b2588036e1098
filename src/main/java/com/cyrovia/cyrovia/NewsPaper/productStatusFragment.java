/*
 * Loads one product's active flag and status date from the content provider and shows a tick or
 * disabled image, with a start or end date label. The host must implement
 * FragmentProductStatusListener, or onAttach throws. onActivityCreated takes the product id from
 * the activity intent and starts the loader. onCreateLoader queries that row, and onLoadFinished
 * fills the views and hands the filled ProductStatusUpdateRequest to the host.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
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

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ProductStatusUpdateRequest;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.text.ParseException;

/**
 * Activities that contain this fragment must implement the
 * {@link productStatusFragment.FragmentProductStatusListener} interface
 * to handle interaction events.
 */
public class productStatusFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Cursor column indexes; they must match the order of EXTRA_COLUMN.
     */
    private static final int COL_STATUS = 0;
    private static final int COL_DATE = 1;
    /**
     * The loader is registered with the activity's LoaderManager, so this id must not clash with
     * other loaders of the same activity.
     */
    private final static int PRODUCT_STATUS_LOADER = 2;
    private static final String[] EXTRA_COLUMN = {
            "active_yn",
            "status_date",
    };
    /**
     * One object reused for every load: pid is set once, and status and date are overwritten on
     * each finished load.
     */
    private final ProductStatusUpdateRequest dataTransferObject = new ProductStatusUpdateRequest();
    private ImageView iv_product_status;
    private TextView tv_product_date_label;
    private TextView tv_product_date;
    /**
     * Set in onAttach and cleared in onDetach, so results that arrive after detaching are not
     * delivered.
     */
    private FragmentProductStatusListener mListener;
    private Context mContext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
        // Attaching fails at once if the host lacks the listener.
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
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Kept for onCreateLoader, which builds the CursorLoader with this context.
        mContext = getActivity();
        if (getActivity() != null) {
            if (getActivity().getIntent().getExtras() != null) {
                // Bundle.getInt returns 0 when the product tag is absent, which makes the query
                // select "_id = 0".
                dataTransferObject.setPid(getActivity().getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG));
                // If the activity intent has no extras, no load starts and the host never receives
                // onProductStatusFinished.
                LoaderManager.getInstance(getActivity()).initLoader(PRODUCT_STATUS_LOADER, null, this);
            }
        }
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The selection is built by concatenating the integer id; for example pid 42 gives "_id =
        // 42", with no selection arguments.
        String searchQuery = "_id = " + dataTransferObject.getPid();

        return new CursorLoader(mContext,
                DbContract.product_Entry.CONTENT_URI,
                EXTRA_COLUMN,
                searchQuery,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Defaults first: if the cursor is null or empty, the host receives status 1 with
        // Utility.LOW_DATE and the views stay unchanged.
        dataTransferObject.setStatus(1);
        dataTransferObject.setDate(Utility.LOW_DATE);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dataTransferObject.setStatus(cursor.getInt(COL_STATUS));
                String date = cursor.getString(COL_DATE);
                dataTransferObject.setDate(date);
                // Only status 1 counts as active, with a tick and the start-date label; any other
                // value shows the disabled image and the end-date label.
                if (cursor.getInt(COL_STATUS) == 1) {
                    iv_product_status.setImageResource(R.mipmap.right_mark);

                    tv_product_date_label.setText(R.string.label_start_date);
                    try {
                        // A date that fails to parse is logged, and the date field is cleared.
                        tv_product_date.setText(Utility.format_date_ui_from_db(date));
                    } catch (ParseException e) {
                        tv_product_date.setText("");
                        Log.d("Exception",e.toString());
                    }
                } else {
                    iv_product_status.setImageResource(R.drawable.drawable_disabled);

                    tv_product_date_label.setText(R.string.label_end_date);
                    try {
                        tv_product_date.setText(Utility.format_date_ui_from_db(date));
                    } catch (ParseException e) {
                        tv_product_date.setText("");
                        Log.d("Exception",e.toString());
                    }
                }
            }
        }
        // Called after every finished load while attached, with or without a row, so the host
        // receives a result.
        if (mListener != null) {
            mListener.onProductStatusFinished(dataTransferObject);
        }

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
        /**
         * Receives the fragment's single ProductStatusUpdateRequest instance, the same object on
         * every call.
         */
        void onProductStatusFinished(ProductStatusUpdateRequest dataTransferObject);
    }
}
