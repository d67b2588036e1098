/*
 * Loads one product's delivery charge from the local product table and reports it to the host
 * activity. The product id comes from the host's intent extras in onActivityCreated, and the
 * loader is restarted in every onResume. onLoadFinished shows the amount, labels it as delivery or
 * discount by its sign, and passes the filled object to the host through
 * FragmentExtraRateListener, which onAttach requires the host to implement.
 */
package com.cyrovia.cyrovia.NewsPaper;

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

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ProductExtrasAtServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

public class ProductExtraRateFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int PRODUCT_EXTRA_LOADER = 1;
    private TextView label_delivery;

    //Used as DTO, why to unnecessary define one seperate class, but beware of data here, use it after loaderfinished
    private final ProductExtrasAtServer dataTransferObject = new ProductExtrasAtServer();
    private TextView tv_product_delivery_month;
    private Context mContext; //activity context
    /**
     * Column 1 of this projection is the delivery charge, which onLoadFinished reads with
     * getDouble(1).
     */
    private static final String[] EXTRA_COLUMN = {
            "_id",
            "delivery_charge_in_cur",
    };


    // Interface to activity
    private FragmentExtraRateListener mFragmentExtraRateListener;

    // must implement that interface in activity or it throws runtime exception.
    public interface FragmentExtraRateListener {
        void onExtraRateLoadFinished(ProductExtrasAtServer extraRates);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vfr = inflater.inflate(R.layout.fragment_product_extra_rate, container, false);
        label_delivery = vfr.findViewById(R.id.label_delivery);

        tv_product_delivery_month = vfr.findViewById(R.id.pdf_tv_product_delivery_month);

        return vfr;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (null != getActivity()) {
            // Without extras, the product id keeps its default value.
            mContext = getActivity();
            if (null != getActivity().getIntent().getExtras())
                dataTransferObject.setProduct_id(getActivity().getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG));
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

        // The selection matches only the row whose _id is the product id.
        String selection = "_id = " + dataTransferObject.getProduct_id();
        return new CursorLoader(
                mContext,
                DbContract.product_Entry.CONTENT_URI,
                EXTRA_COLUMN,
                selection,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // update database data in scoped dataTransferObject
        dataTransferObject.setDelivery_charge_in_perc(0);
        dataTransferObject.setProduct_discount_in_cur(0);
        dataTransferObject.setProduct_discount_in_perc(0);

        dataTransferObject.setStart_date("");
        dataTransferObject.setEnd_date("");
        // A null or empty cursor shows and stores 0, and the label keeps its previous text.
        if (null == data || data.getCount() == 0) {
            tv_product_delivery_month.setText(Utility.format_amount_in_cur(0.0));
            dataTransferObject.setDelivery_charge_in_cur(0);
        } else {
            data.moveToFirst();

            // The display is rounded to a whole amount, e.g. -12.6 shows as -13, while the stored
            // value keeps the exact -12.6.
            tv_product_delivery_month.setText(Utility.format_amount_in_cur(Math.round(data.getDouble(1))));

            dataTransferObject.setDelivery_charge_in_cur(data.getDouble(1));

            // A negative charge is labelled as a discount; zero or a positive charge is labelled
            // as delivery.
            if (data.getDouble(1) < 0) {
                label_delivery.setText(R.string.discount);
            } else {
                label_delivery.setText(R.string.delivery);
            }
        }
        // The same object instance is passed on every load, and the listener is null after
        // onDetach.
        mFragmentExtraRateListener.onExtraRateLoadFinished(dataTransferObject);
    }

    //ensure activity must implement the FragmentInteractionListener interface.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener makes onAttach throw a RuntimeException.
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
        // Cleared so the fragment holds no reference to the detached activity.
        mFragmentExtraRateListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is restarted rather than initialised, so every resume runs a fresh query,
        // e.g. when returning to this screen after a save.
        LoaderManager.getInstance(this).restartLoader(PRODUCT_EXTRA_LOADER, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
