/*
 * Edits the name, description, language and category of one locally stored product, identified by
 * the local row id passed in the launching intent. A loader reads that row, fills the fields and
 * spinners, and copies the row into the update request, so the request is complete only once
 * loading has finished. Pressing update checks the new name and requires a nonzero server id. It
 * then sends the request through Retrofit and, when the server reports status 1, writes the same
 * changes to the local row through the content resolver. The outcome goes to
 * Utility.postExecuteResult, or to CheckConstraint.getbuilder when the call itself fails.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ProductAtServer;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WaterPlanNameDescEdit extends AppCompatActivity
                                    implements LoaderManager.LoaderCallbacks<Cursor>  {

    /**
     * Projection for the loader; the COL_ constants below index into this order, so reordering it
     * changes what each constant reads.
     */
    private static final String[] DESC_COLUMN = {
            "_id",
            "product_name",
            "product_desc",
            "category_id",
            "server_pid",
            "active_yn",
            "delivery_charge_in_cur",
            "status_date",
            "gst",
            "genre",
            "hd_sd",
            "pay_fta",
            "child_ids",
            "is_bouquet",
            "channel_price",
            "broadcaster",
            "product_code",
            "hsn_code",

    };

    /**
     * Indexes into DESC_COLUMN, where 1 is product_name, 2 is product_desc, 3 is category_id and 4
     * is server_pid.
     */
    private static final int COL_PRODUCT_NAME=1;
    private static final int COL_PRODUCT_DESC=2;
    private static final int COL_LANGUAGE_ID =3;
    private static final int COL_Category_ID=3;
    private static final int COL_SERVER_PID=4;

    private EditText et_product_name, et_product_desc;
    private Spinner sp_language, sp_category;

    private Button btn_update, btn_cancel;


    private Context mContext = this;
    private Activity mActivity = this ;
    private static final int PRODUCT_DESC_LOADER = 0;

    /**
     * Server id of the loaded product; it stays 0 until onLoadFinished sets it, and the update
     * click only proceeds when checkNotzero accepts it.
     */
    private int server_pid;

    String TAG = getClass().getSimpleName();

    /**
     * prevProductDesc holds the local _id from the intent and the loaded name for comparison;
     * updProductDesc is replaced by the row copy in onLoadFinished and is what api_call sends.
     */
    private ProductAtServer prevProductDesc = new ProductAtServer();
    private ProductAtServer updProductDesc = new ProductAtServer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_plan_name_desc_edit);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.label_change_plan_name) );


        // Local _id of the product row; both the loader's selection and the local update after a
        // successful request use it.
        prevProductDesc.setId(getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG));

        et_product_name= findViewById(R.id.et_product_name);
        et_product_desc= findViewById(R.id.et_product_desc);

        sp_language = findViewById(R.id.sp_language);
        sp_category = findViewById(R.id.sp_category);
        // Adapters are set here so they exist before onLoadFinished selects positions in these
        // spinners.
        setLanguageSpinner();
        setCategorySpinner();

        btn_update= findViewById(R.id.btn_save);
        btn_update.setText(R.string.label_update);
        btn_cancel= findViewById(R.id.btn_cancel);

        // Loads the product row asynchronously; the result arrives in onLoadFinished after
        // onCreate returns.
        getSupportLoaderManager().initLoader(PRODUCT_DESC_LOADER, null, this);


        btn_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Edits are written onto the request object that onLoadFinished copied from the
                // stored row.
                updProductDesc.setName(et_product_name.getText().toString());
                // The plan's own, unchanged name is no clash with another product.
                if (updProductDesc.getName().equals(prevProductDesc.getName()) || CheckConstraint.checkProductNameUpdate(mContext,updProductDesc.getName())) {
                    String ServerPid = mContext.getString(R.string.sync_not_done);
                    // The sync_not_done text is passed along with server_pid, which comes from the
                    // loaded row.
                    if(CheckConstraint.checkNotzero(mContext,server_pid,ServerPid )) {
                        updProductDesc.setDescription(et_product_desc.getText().toString());
                        // Spinner positions are 0-based and stored ids 1-based: position 2 is
                        // saved as id 3, the reverse of the minus one in onLoadFinished.
                        updProductDesc.setLanguage_id(sp_language.getSelectedItemPosition() + 1);
                        updProductDesc.setCategory_id(sp_category.getSelectedItemPosition() + 1);

                        // Disabled while the request runs so another click cannot send a second
                        // one; both callbacks re-enable it.
                        btn_update.setEnabled(false);
                        api_call();

                    }
                }

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    } // end oncreate

    /**
     * Sends updProductDesc to the product update endpoint while a progress dialog shows, then
     * mirrors the change into the local table.
     */
    private void api_call() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        // Starts as a failure (status 0) with a generic message; each branch below only replaces
        // the message, and the status becomes 1 only when the local update also succeeds.
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, mContext.getString(R.string.issue_received));

        UserListInterface userListInterface = UserListService.createService(UserListInterface.class,"application/x.cyrovia.v4+json");
        Call<UpdateGenralResponse> call = userListInterface.ProductDescUpdate( updProductDesc, "/api/cable/products/update");
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                btn_update.setEnabled(true);
                if (response.isSuccessful()) {
                    // request successful
                    UpdateGenralResponse result = response.body();
                    if (result != null ) {
                        if(result.getStatus_code() == 1) {
                            ContentValues cv = updProductDesc.getUpdateContentValues();
                            // Category is added to the values from getUpdateContentValues before
                            // the local update.
                            cv.put(DbContract.product_Entry.COLUMN_Category_ID, updProductDesc.getCategory_id());

                            String selection = "_id = " + prevProductDesc.getId();
                            int InsertContentResolver = getContentResolver().update(
                                    DbContract.product_Entry.CONTENT_URI,
                                    cv,
                                    selection,
                                    null);

                            // The selection matches a single _id, so one changed row means the
                            // local copy was updated; 0 rows reports a local storage issue.
                            if (InsertContentResolver == 1) {
                                responseUI.setStatus_code(1);
                                responseUI.setMessage(getString(R.string.details_update_success));
                            } else {
                                responseUI.setMessage(getString(R.string.local_storage_issuecon));
                            }

                        } else {
                            responseUI.setMessage(result.getMessage());
                        }
                    } else {
                        responseUI.setMessage(getString(R.string.server_issue));
                    }


                } else {
                    // Non-2xx reply: the HTTP status message is shown.
                    responseUI.setMessage(response.message());

                }
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                btn_update.setEnabled(true);

                // Network errors and unparseable bodies both get the connect-to-internet message,
                // and any other error shows its own message; no result is posted on this path,
                // only the dialog.
                if ((t instanceof IOException) ||(t instanceof JsonSyntaxException)){
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                }
                else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());

                }
                Utility.dismissProgressDialog(mActivity, pd);
            }
        });
    }
    private void setLanguageSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.language_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_language.setAdapter(adapter);
    }

    private void setCategorySpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.product_category_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_category.setAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String selection =  "_id = "+prevProductDesc.getId();
        return new CursorLoader(this,
                DbContract.product_Entry.CONTENT_URI,
                DESC_COLUMN,
                selection,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is read; the selection targets a single _id.
        if (data != null && data.moveToFirst()) {

            String name = data.getString(COL_PRODUCT_NAME);
            prevProductDesc.setName(name);
            et_product_name.setText(name);
            // Places the text cursor at the end of the loaded name.
            et_product_name.setSelection(name.length());

            String desc = data.getString(COL_PRODUCT_DESC);
            // A null or empty description leaves the field as laid out.
            if (desc != null && !desc.equals("")) {
                prevProductDesc.setDescription("");
                et_product_desc.setText(desc);
                et_product_desc.setSelection(desc.length());
            }

            // Stored ids are 1-based: an id of 1 selects position 0.
            int position1 =  data.getInt(COL_LANGUAGE_ID)-1;
            sp_language.setSelection(position1);

            int position2 =  data.getInt(COL_Category_ID)-1;
            sp_category.setSelection(position2);

            int sp_id =  data.getInt(COL_SERVER_PID);
            server_pid = sp_id;

            // The request starts from the stored row, so the fields this screen does not edit
            // keep their values; it identifies the product by its server id.
            updProductDesc = ProductAtServer.fromCursor(data);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Capture Action Bar Clicks
        int id = item.getItemId();
        // The toolbar's up button acts like back and closes this screen.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


}
