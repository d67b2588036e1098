/*
 * Edits one cable plan, identified by the local product id passed in the intent. Three cursor
 * loaders fill the form from the local tables: the plan name, the newest rate together with its
 * start date, and the additional charge. The user can also pick the month the new rate starts.
 * Tapping update sends the form to the server, with the local id mapped to the server id and a
 * flag set when the price has changed. On success it syncs and closes. onResume must run before
 * anything else works, because it sets Product_id, mContext and mActivity, which the loaders,
 * dialogs and requests all use. A second api_call overload deletes a product on the server by id.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.DatePickerFragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.ProductwiseCustomerDetails;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CablePlanUpdateModel;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.MultipleProducts;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.ProductLocalServer;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateCablePlanDetailActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, DatePickerDialog.OnDateSetListener {
    // Intent extra key for the product id
    private final String extra_tag = Utility.PRODUCT_EXTRA_TAG;

    /**
     * The local id of the plan, read from the intent in onResume. It stays 0 when there are no
     * extras, and every loader selection filters on it.
     */
    private int Product_id;

    // Constants for Loader IDs
    private static final int PRODUCT_DESC_LOADER = 0;
    /**
     * Loader ids. onCreateLoader and onLoadFinished branch on these three values.
     */
    private static final int PRODUCT_RATE_LOADER = 1;
    private static final int PRODUCT_EXTRA_RATE_LOADER = 2;

    // Column index of the rate start date
    private static final int PRODUCT_RATE_START_DATE = 4;

    // Projections for the Cursor Loaders
    private static final String[] DESC_COLUMN = new String[]{
            "_id",
            "product_name",
            "product_desc",
    };
    /**
     * Index into DESC_COLUMN, pointing at product_name.
     */
    private static final int COL_PRODUCT_NAME = 1;

    private static final String[] RATE_COLUMN = new String[]{
            "_id",
            "product_id",
            "frequency_id",
            "rate_amount",
            "start_date",
            "end_date",
    };

    /**
     * Start date sent with an update. It is built in onCreate and replaced only in onDateSet.
     */
    private DateGeneral upd_date;

    //Column id constants for the rate
    private static final int COL_RATE = 3;

    private static final String[] EXTRA_COLUMN = new String[]{
            "product_id",
            "delivery_in_cur",
            "delivery_in_perc",
            "discount_in_cur",
            "discount_in_perc",
            "start_date",
            "end_date"
    };
    /**
     * Index into EXTRA_COLUMN, pointing at delivery_in_cur, which is what the additional charge
     * field shows.
     */
    private static final int COL_ADDITIONAL_RATE = 1;
    //For database date format
    private String dateFromServer;
    /**
     * The rate loaded from the database. The update handler compares it with the entered price to
     * set the change flag, and it stays 0 if no rate row is loaded.
     */
    private int lastPrice;
    private String productname;
    // Cursors already shown. A loader hands its cached cursor again when the screen comes back,
    // and that must not overwrite the user's unsaved edits.
    private final Set<Cursor> shownCursors = new HashSet<>();
    /**
     * One result object shared by every update attempt. api_call fills it in and hands it to
     * postExecuteResult.
     */
    private final UpdateGenralResponse responseUI = new UpdateGenralResponse();
    private TextView tvupdateCablePlan;

    private EditText etplanName, etplanPrice, etadditionalCharge;
    private TextView tvStartDate;
    private CablePlanUpdateModel cablePlanUpdateModel;
    private Context mContext;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_cable_plan_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.plan_detail);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tvupdateCablePlan = findViewById(R.id.tv_updateCablePlan);
        etadditionalCharge = findViewById(R.id.et_additionalCharge);
        etplanPrice = findViewById(R.id.et_planPrice);
        etplanName = findViewById(R.id.et_planName);


        // View references for the custom item views
        View product_customers = findViewById(R.id.lo_product_customers);
        // Both shortcut rows use the same layout, so each one is found through its own container
        // before its pi_text and pi_image are set.
        View changeRate = findViewById(R.id.lo_rate_change);


        TextView product_customers_tv = product_customers.findViewById(R.id.pi_text);
        ImageView product_customers_iv = product_customers.findViewById(R.id.pi_image);

        product_customers_tv.setText(R.string.product_customer);
        product_customers_iv.setImageResource(R.drawable.drawable_product_customer);

        TextView changeRate_tv = changeRate.findViewById(R.id.pi_text);
        ImageView changeRate_iv = changeRate.findViewById(R.id.pi_image);

        changeRate_tv.setText(R.string.change_rate);
        changeRate_iv.setImageResource(R.drawable.drawable_rate_card);

        // upd_date is the start date sent to the server and shown in the label. onDateSet
        // replaces it.
        upd_date = new DateGeneral();

        TextView start_date_label = findViewById(R.id.pdd_tv_start_date_label);
        start_date_label.setText(R.string.label_new_rate_start_date);

        tvStartDate = findViewById(R.id.tv_start_date);

        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        // productname is still null if the description loader has not delivered yet.
        product_customers.setOnClickListener(v -> {
            Intent i = new Intent(UpdateCablePlanDetailActivity.this, ProductwiseCustomerDetails.class);
            i.putExtra(extra_tag, Product_id);
            i.putExtra("product_name", productname);
            startActivity(i);
        });

        tvupdateCablePlan.setOnClickListener(v -> {
            // The button is disabled before the request goes out, so repeated taps cannot send
            // duplicate updates. Both callbacks in api_call turn it back on.
            tvupdateCablePlan.setEnabled(false);
            tvupdateCablePlan.setClickable(false);

            String planName = etplanName.getText().toString().trim();
            // The cast drops any fraction, so 349.9 is sent and compared as 349.
            int planPrice = (int) Utility.getDoublefromEditText(etplanPrice);
            int additionalCharge = (int) Utility.getDoublefromEditText(etadditionalCharge);

            // If formatting fails, the empty string is sent as the start date.
            String startdate="";
            try {
                startdate = upd_date.format_date_db();
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            // Looks up the server-side id for the local Product_id through ProductLocalServer,
            // because the request needs the server's id.
            int ID = new ProductLocalServer().IDLocaltoServer(mContext).get(Product_id);
            // The flag is 1 when the price differs from the loaded rate, otherwise 0. For example,
            // loaded 300 and entered 350 gives 1. An empty number field counts as 0.
            if (lastPrice == planPrice)
                cablePlanUpdateModel = new CablePlanUpdateModel(ID, planPrice, additionalCharge,
                        startdate, planName, 0);
            else cablePlanUpdateModel = new CablePlanUpdateModel(ID, planPrice, additionalCharge
                    , startdate, planName, 1);

            api_call();
        });
    }

    /**
     * Sends cablePlanUpdateModel, so the click handler must build it first. It uses mContext for
     * the progress dialog, which is set in onResume.
     */
    private void api_call() {
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        Call<UpdateGenralResponse> call = UserListService.createService(UserListInterface.class,
                "application/x.cyrovia.v4+json").CableProductUpdateAtServer(cablePlanUpdateModel);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                tvupdateCablePlan.setEnabled(true);
                tvupdateCablePlan.setClickable(true);

                // Four outcomes: status_code 1 means success; any other status shows the server's
                // message; an empty body shows server_issue; an HTTP error shows the response's
                // status message.
                if (response.isSuccessful()) {
                    UpdateGenralResponse body = response.body();
                    if (body != null) {
                        if (body.getStatus_code() == 1) {
                            responseUI.setMessage(getString(R.string.details_update_success));
                            responseUI.setStatus_code(1);
                            // A sync run brings the plan as the server keeps it into the local tables.
                            Utility.productIndex(mActivity);
                            pd.dismiss();
                            // After finish(), the code still falls through to the shared dismiss
                            // and result display below.
                            finish();
                        } else {
                            responseUI.setMessage(body.getMessage());
                        }

                    } else {
                        responseUI.setMessage(getString(R.string.server_issue));
                    }
                } else {
                    responseUI.setMessage(response.message());
                }
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                tvupdateCablePlan.setEnabled(true);
                tvupdateCablePlan.setClickable(true);

                // Network IOExceptions and unparseable bodies both get the connect-to-internet
                // message; any other error shows its own message.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
        mActivity = this;

        // The id must be read before the loaders start, because onCreateLoader builds its
        // selections from Product_id.
        if (getIntent().getExtras() != null)
            Product_id = getIntent().getExtras().getInt(extra_tag);

        // Loaders are started only on the first resume. Later resumes reuse the same loaders,
        // which hand back their cached cursors, and onLoadFinished filters those out.
        if (LoaderManager.getInstance(this).getLoader(PRODUCT_DESC_LOADER) == null) {
            LoaderManager.getInstance(this).initLoader(PRODUCT_DESC_LOADER, null, this);
            LoaderManager.getInstance(this).initLoader(PRODUCT_RATE_LOADER, null, this);
            LoaderManager.getInstance(this).initLoader(PRODUCT_EXTRA_RATE_LOADER, null, this);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, @Nullable Bundle bundle) {
        if (loaderId == PRODUCT_DESC_LOADER) {
            // The int id is concatenated straight into the selection, so no quoting or selection
            // args are needed.
            String selection = "_id = " + Product_id;

            return new CursorLoader(this, DbContract.product_Entry.CONTENT_URI,
                    DESC_COLUMN, selection, null, null);
        } else if (loaderId == PRODUCT_RATE_LOADER) {
            String selection = "product_id = " + Product_id;
            // Newest end date first, and the lowest frequency_id among rows with the same end
            // date, so the first row is the rate treated as current.
            String orderby = "end_date desc , frequency_id ASC";
            return new CursorLoader(this, DbContract.product_rate_Entry.CONTENT_URI,
                    RATE_COLUMN, selection, null, orderby);
        } else if (loaderId == PRODUCT_EXTRA_RATE_LOADER) {
            String selection = "product_id = " + Product_id;

            return new CursorLoader(mContext, DbContract.product_extra_rate_Entry.CONTENT_URI,
                    EXTRA_COLUMN, selection, null, "end_date desc ");
        }
        // Any id other than the three initialised above gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Set.add returns false for a cursor that was already applied, so a redelivered cached
        // cursor is ignored. A cursor from a new query is a different object and is applied again.
        if (!shownCursors.add(cursor)) return;

        if (loader.getId() == PRODUCT_DESC_LOADER) {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                productname = cursor.getString(COL_PRODUCT_NAME);
                etplanName.setText(productname);
            }
        } else if (loader.getId() == PRODUCT_RATE_LOADER) {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // getInt drops any fraction in rate_amount, and the text and lastPrice are both
                // built from that whole number.
                String rate = String.valueOf(cursor.getInt(COL_RATE));
                // Index 4 of RATE_COLUMN is start_date. It is kept as the date picker's minimum.
                dateFromServer = cursor.getString(PRODUCT_RATE_START_DATE);
                etplanPrice.setText(rate);
                lastPrice = Integer.parseInt(rate);

                try {
                    // The label shows upd_date, the start date the update sends; the loaded
                    // rate's start date is only the picker's minimum.
                    tvStartDate.setText(upd_date.format_date_ui());
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
            }
        } else if (loader.getId() == PRODUCT_EXTRA_RATE_LOADER) {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // The stored value is shown as text without any formatting.
                String charge = cursor.getString(COL_ADDITIONAL_RATE);
                etadditionalCharge.setText(charge);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Deletes one product on the server by wrapping the id in a single-element MultipleProducts.
     * The local responseUI starts as status 0 with the issue_received message and is overwritten
     * by whichever branch runs. Unlike the update call, it does not touch the update button.
     */
    private void api_call(final int product_id) {
        final ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setMessage(getString(R.string.deleting));
        pd.show();
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0,
                getString(R.string.issue_received));
        MultipleProducts ml = new MultipleProducts();
        ml.setIds(new int[]{product_id});
        Call<UpdateGenralResponse> call = UserListService.createService(UserListInterface.class,
                "application/x.cyrovia.v5+json").DeleteMultipleProducts(ml, "/api/cable/products/delete");

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful()) {
                    UpdateGenralResponse body = response.body();
                    if (body != null) {
                        if (body.getStatus_code() == 1) {
                            // product remove
                            Utility.removeProduct(mContext, Product_id);
                            responseUI.setStatus_code(1);
                            responseUI.setMessage(getString(R.string.details_update_success));
                        } else {
                            responseUI.setMessage(body.getMessage());
                        }
                    } else {
                        responseUI.setMessage(getString(R.string.server_issue));
                    }
                } else {
                    responseUI.setMessage(response.message());
                }
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
                Utility.dismissProgressDialog(mActivity, pd);
            }
        });
    }

    /**
     * Shows the DatePicker Dialog for the new rate start date. The start date of the
     * current rate is passed as the minimum date.
     *
     * @param v DatePickerButton
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();

        // Pass min date
        Bundle args = new Bundle();
        // dateFromServer is null until the rate loader has delivered a row.
        args.putString(Utility.MIN_DATE_ARG, dateFromServer);
        newFragment.setArguments(args);

        newFragment.show(getSupportFragmentManager(), "datePicker");

    }

    // --- For language change ---
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so resources, and therefore getString, resolve
        // in the language the app applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The new rate always starts on the first day of the chosen month
        upd_date = new DateGeneral(year, month + 1, 1);

        try {
            tvStartDate.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
    }
}
