/*
 * Shows one product's name, current rate and additional charge in read-only fields, and lets the
 * user delete the product or open its customer list or rate editor. onResume reads the product id
 * from the intent extras and starts three cursor loaders whose queries embed that id.
 * onLoadFinished routes each result by loader id into one field and caches the product name for
 * the customer-list intents. Deletion goes through a confirmation dialog: a product with no server
 * id is removed only locally, otherwise the delete API is called and the local row is removed only
 * on a success status.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.ProductwiseCustomerDetails;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.MultipleProducts;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This Activity is Used to See Product Details with It's rate
 */
@SuppressWarnings("deprecation")
public class CablePlanDetailActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Projection for the rate loader; COL_RATE indexes into it, so reordering these columns
     * changes which value the price field shows.
     */
    private static final String[] RATE_COLUMN = {
            "_id",
            "product_id",
            "frequency_id",
            "rate_amount",
            "start_date",
            "end_date"};
    /**
     * Projection for the description loader, read only for its product name.
     */
    private static final String[] DESC_COLUMN = {
            "_id",
            "product_name",
            "product_desc",
            "category_id",
    };
    /**
     * Projection for the extra-rate loader; only one of its columns reaches the screen.
     */
    private static final String[] EXTRA_COLUMN = {
            "product_id",
            "delivery_in_cur",
            "delivery_in_perc",
            "discount_in_cur",
            "discount_in_perc",
            "start_date",
            "end_date"
    };
    /**
     * Each index is a position within the projection of the loader it is read from, not a shared
     * table layout: 1 here is delivery_in_cur in EXTRA_COLUMN, 3 below is rate_amount in
     * RATE_COLUMN, and 1 is product_name in DESC_COLUMN.
     */
    private static final int COL_ADDITIONAL_RATE = 1;
    private static final int COL_RATE = 3;
    private static final int COL_PRODUCT_NAME = 1;
    /**
     * Loader ids double as the branch keys in onCreateLoader and onLoadFinished, so each must stay
     * distinct.
     */
    private static final int PRODUCT_DESC_LOADER = 0;
    private static final int PRODUCT_RATE_LOADER = 1;
    private static final int PRODUCT_EXTRA_RATE_LOADER = 2;
    private final String extra_tag = Utility.PRODUCT_EXTRA_TAG;
    private EditText etplanName;
    private EditText etplanPrice;
    private EditText etadditionalCharge;
    /**
     * Local product id read from the intent extras in onResume; it stays 0 when the activity
     * starts without extras, and every loader query and outgoing intent here uses it.
     */
    private int Product_id;
    /**
     * Set only by the description loader, so it is null until that loader delivers a row and a
     * customer-list intent built earlier carries a null name.
     */
    private String productname;
    private Context mContext;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cable_plan_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.plan_detail);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        etadditionalCharge = findViewById(R.id.et_additionalCharge);
        etplanPrice = findViewById(R.id.et_planPrice);
        etplanName = findViewById(R.id.et_planName);

        // Both layouts reuse one row layout with its own pi_text and pi_image children, so the
        // lookups below are scoped to each row rather than to the activity.
        View loCustomers = findViewById(R.id.lo_product_customers);
        View loRateChange = findViewById(R.id.lo_rate_change);

        // The fields only display loaded values; turning off focus and clicks keeps them from
        // being edited or opening the keyboard.
        MakeNonEditable(etadditionalCharge);
        MakeNonEditable(etplanPrice);
        MakeNonEditable(etplanName);

        //text view and image view for customers list
        TextView customerText = loCustomers.findViewById(R.id.pi_text);
        ImageView customerImage = loCustomers.findViewById(R.id.pi_image);
        customerText.setText(R.string.product_customer);//set text for showing product customer
        customerImage.setImageResource(R.drawable.drawable_product_customer);//set image for customer

        //text view and image view for rate change list
        TextView rateText = loRateChange.findViewById(R.id.pi_text);
        ImageView rateImage = loRateChange.findViewById(R.id.pi_image);
        rateText.setText(R.string.change_rate);//set text for showing product Rate
        rateImage.setImageResource(R.drawable.drawable_rate_card);//set image for rate

        loCustomers.setOnClickListener(v -> {
            final Intent mIntent = new Intent(CablePlanDetailActivity.this, ProductwiseCustomerDetails.class);
            mIntent.putExtra(extra_tag, Product_id);
            mIntent.putExtra("product_name", productname); //put product name

            startActivity(mIntent);
        });

        loRateChange.setOnClickListener(v -> {
            Intent intent_rate = new Intent(CablePlanDetailActivity.this, UpdateCablePlanDetailActivity.class);//Make new intent
            intent_rate.putExtra(Utility.PRODUCT_EXTRA_TAG, Product_id);
            startActivity(intent_rate);
            // This screen closes once the rate editor opens, so Back from the editor does not
            // return here.
            finish();
        });


    }

    private void MakeNonEditable(EditText editText) {
        editText.setFocusable(false);
        editText.setClickable(false);
    }

    //Option Menu selected
    @Override
    public boolean onOptionsItemSelected( final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                return true;

            // Delete and check-users fall through to the superclass call after their work; only
            // Home returns true directly.
            case R.id.action_delete:
                showConfirmationDialog();
                break;

            case R.id.action_checkUsers:
                Intent mIntent = new Intent(CablePlanDetailActivity.this, ProductwiseCustomerDetails.class);
                mIntent.putExtra(extra_tag, Product_id);
                mIntent.putExtra("product_name", productname); //put product name
                startActivity(mIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cable_plan_detail, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These are assigned before the loaders start because the extra-rate loader is built with
        // mContext, and the delete dialog and API callbacks use both.
        mContext = this;
        mActivity = this;
        if (getIntent().getExtras() != null) {
            Product_id = getIntent().getExtras().getInt(extra_tag);
        }
        //Fetch data for display
        LoaderManager.getInstance(this).initLoader(PRODUCT_DESC_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(PRODUCT_RATE_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(PRODUCT_EXTRA_RATE_LOADER, null, this);

    }


    /**
     * Builds one query per loader id with the product id concatenated into the selection; an
     * unrecognised id returns null.
     */
    public  Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == PRODUCT_DESC_LOADER) {
            String selection = "_id = " + Product_id;
            return new CursorLoader(this,
                    DbContract.product_Entry.CONTENT_URI,
                    DESC_COLUMN,
                    selection,
                    null,
                    null);
        } else if (id == PRODUCT_RATE_LOADER) {
            String selection = "product_id = " + Product_id;
            // Newest end_date first, then lowest frequency, so the first row read in
            // onLoadFinished is the latest rate for the smallest frequency id.
            String order = "end_date desc , frequency_id ASC";
            return new CursorLoader(this,
                    DbContract.product_rate_Entry.CONTENT_URI,
                    RATE_COLUMN,
                    selection,
                    null,
                    order);

        } else if (id == PRODUCT_EXTRA_RATE_LOADER) {
            String selection = "product_id = " + Product_id;
            // Ordered by end_date only, so the first row is the extra-rate entry with the latest
            // end date.
            String order = "end_date desc ";
            return new CursorLoader(mContext,
                    DbContract.product_extra_rate_Entry.CONTENT_URI,
                    EXTRA_COLUMN,
                    selection,
                    null,
                    order);

        } else
            return null;
    }


    /**
     * Each branch reads only the first row of its cursor; a null or empty cursor leaves that field
     * unchanged.
     */
    public void onLoadFinished( Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == PRODUCT_DESC_LOADER) {
            if (data != null && data.getCount() != 0) {
                data.moveToFirst();
                // Cached for the customer-list intents built by the row click and by the menu.
                productname = data.getString(COL_PRODUCT_NAME);
                etplanName.setText(productname);
            }
        }
        if (loader.getId() == PRODUCT_RATE_LOADER) {
            if (data != null && data.getCount() != 0) {

                data.moveToFirst();
                //fetching rate amount from the cursor
                String planPrice = data.getString(COL_RATE);

                etplanPrice.setText(planPrice);

            }
        }
        if (loader.getId() == PRODUCT_EXTRA_RATE_LOADER) {
            if (data != null && data.getCount() != 0) {
                data.moveToFirst();
                String mAdditionalCharge = data.getString(COL_ADDITIONAL_RATE);
                etadditionalCharge.setText(mAdditionalCharge);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Prompt the user to confirm that they want to delete this product.
     */
    private void showConfirmationDialog() {
        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the postivie and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_product_query));
        builder.setTitle(R.string.title_delete_product);
        builder.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //check if it is added on server or not
                int serverid = new ProductLocalServer().IDLocaltoServer(getApplicationContext()).get(Product_id);
                // A zero server id takes the local-only path: the product is removed from the
                // local database and the screen closes. Any other value goes through the delete
                // API instead.
                if (serverid == 0) {

                    //delete only from local database
                    Utility.removeProduct(CablePlanDetailActivity.this, Product_id);
                    onBackPressed();

                } else {
                    api_call(serverid); /* api call */
                }
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // Create and show the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends a delete request for one server id while a progress dialog is shown, then reports the
     * outcome through Utility.postExecuteResult.
     */
    private void api_call(int id) {
        //Make progress dialog until response complete
        final ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setMessage(getString(R.string.deleting));
        pd.show();

        //Make response to return in UI
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));

        // The media type and path are passed per call to the service factory and the interface
        // method, alongside the request body.
        String MediaType = "application/x.cyrovia.v5+json";
        String urlPath = "/api/cable/products/delete";
        MultipleProducts MpList = new MultipleProducts();
        // The endpoint takes an array of ids; this screen always sends exactly one.
        int[] ids = new int[1];
        ids[0] = id;
        MpList.setIds(ids);
        //call retrofit through service generator
        Call<UpdateGenralResponse> deleteProducts = UserListService.createService(UserListInterface.class, MediaType).DeleteMultipleProducts(MpList, urlPath);

        deleteProducts.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse( Call<UpdateGenralResponse> call,  Response<UpdateGenralResponse> response) {
                // The product is removed locally only when the HTTP call succeeded, the body
                // parsed and status_code is 1. Every other outcome keeps the product and only
                // changes the message in responseUI, whose status stays 0 from its initial value.
                if (response.isSuccessful()) {
                    UpdateGenralResponse rateResponse = response.body();
                    if (rateResponse != null) {
                        if (rateResponse.getStatus_code() == 1) {
                            //delete from database
                            Utility.removeProduct(mContext, Product_id);
                            //fill success response
                            responseUI.setStatus_code(1);
                            responseUI.setMessage(getString(R.string.details_update_success));
                        } else {
                            responseUI.setMessage(rateResponse.getMessage());
                        }
                    } else {
                        responseUI.setMessage(getString(R.string.server_issue));
                    }

                } else {
                    //if response failed
                    responseUI.setMessage(response.message());
                }
                // The progress dialog is dismissed before the result is shown, on every response
                // branch.
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);

            }

            @Override
            public void onFailure( Call<UpdateGenralResponse> call,  Throwable t) {
                // Network and parse failures get a generic connect-to-internet message, and
                // anything else shows the throwable's own message; this path does not go through
                // postExecuteResult.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
                Utility.dismissProgressDialog(mActivity, pd);
            }
        });


    }

    @Override
    protected void attachBaseContext( Context newBase) {
        // Wraps the base context through LocaleHelper so resources resolve with the locale it
        // applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
