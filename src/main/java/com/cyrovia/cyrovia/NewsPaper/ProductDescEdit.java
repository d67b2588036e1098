/*
 * Lets a user edit one locally stored product's name, codes, description, tax rate and channel
 * attributes, send the change to the server and, when the server accepts it, write it back to the
 * local content provider. onCreate reads the local row id from the launching intent, starts a
 * CursorLoader for that row and builds the spinners, whose listeners keep the genre, hd_sd,
 * pay_ftp, gst_value and isBucket fields current. onLoadFinished copies the row into
 * prevProductDesc and the form, stores the server id in updProductDesc, and calls SetupRole again
 * so that visibility follows both the user role and the loaded product type. The update button
 * fills updProductDesc from the form plus unchanged values from prevProductDesc and calls
 * api_call, whose callback updates the local row by its _id and reports the result.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewUI.ProductDetailNewActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ProductAtServer;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductDescEdit extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Projection for the loader. The column order must match the COL_ index constants below,
     * because onLoadFinished reads the cursor by position; for example, index 7 is "gst".
     */
    private static final String[] DESC_COLUMN = {
            "_id",//0
            "product_name",//1
            "product_desc",//2
            "server_pid",//3
            "active_yn",//4
            "delivery_charge_in_cur",//5
            "status_date",//6
            "gst",//7
            "genre",//8
            "hd_sd",//9
            "pay_fta",//10
            "is_bouquet",//11
            "product_code",//12
            "channel_price",//13
            "hsn_code",//14

    };
    /**
     * Id of the only loader this activity registers; onCreateLoader ignores the id and always
     * builds the product row query.
     */
    final private static int PRODUCT_DESC_LOADER = 0;
    private static final int COL_PRODUCT_NAME = 1;
    private static final int COL_PRODUCT_DESC = 2;
    private static final int COL_SERVER_PID = 3;
    private static final int COL_ACTIVE_YN = 4;
    private static final int COL_DELIVERY_IN_CUR = 5;
    private static final int COL_DATE = 6;
    private static final int COL_GST = 7;
    private static final int COL_GENRE = 8;
    private static final int COL_HD_SD = 9;
    private static final int COL_PAY_FTA = 10;
    private static final int COL_IS_BOUQUET = 11;
    private static final int COLUMN_PRODUCT_CODE = 12;
    private static final int COLUMN_CHANNEL_PRICE = 13;
    private static final int COLUMN_HSN_CODE = 14;
    /**
     * Both hold this activity so that the anonymous listeners and the Retrofit callback can pass
     * it where a Context or an Activity is needed.
     */
    private final Context mContext = this;
    private final Activity mActivity = this;
    private Button btn_update;
    private EditText et_product_desc;
    private EditText et_product_name, et_product_code, et_hsn_code;
    private EditText et_tax_value;
    private TextInputLayout til_product_code, til_hsn_code, til_product_name;
    private Spinner etgstvalue;
    /**
     * Tax rate sent as gst. With country code +91 it is set by the GST spinner; otherwise it is
     * parsed from et_tax_value at click time. It is 0 when the prompt is chosen or the text field
     * is empty.
     */
    private double gst_value = 0;
    private ArrayAdapter<String> dataAdapter;
    /**
     * Holds the values loaded from the local row. Its id is the local _id from the intent, and the
     * fields this screen has no input for (date, active flag, delivery charge, channel price) are
     * copied from it into updProductDesc.
     */
    private final ProductAtServer prevProductDesc = new ProductAtServer();
    /**
     * Request body for the server update. Its id is the row's server_pid, not the local _id, and
     * after a successful call its getUpdateContentValues output is written to the local row.
     */
    private final ProductAtServer updProductDesc = new ProductAtServer();
    /**
     * Copied from the loaded row; it stays 0 until onLoadFinished runs, and the update button
     * checks it before sending.
     */
    private int server_pid;
    private TextView tv_labelGST;
    private Spinner spgenrevalue;
    private Spinner sphdsdvalue;
    private Spinner sppayftavalue;
    private Spinner sp_change;
    /**
     * Current spinner choices, in the form stored in the row and sent to the server: genre is the
     * list text, hd_sd is "HD" or "SD", pay_ftp is "PAY" or "FTA", and each is empty when the
     * prompt entry is selected.
     */
    private String genre = "", pay_ftp = "", hd_sd = "";
    /**
     * Product type code taken from the row and from sp_change: 0 Channel, 1 Bouquet, 2 Package, 3
     * Base Pack.
     */
    private int isBucket = 0;

    /**
     * Genre entries in spinner order. onLoadFinished uses indexOf on this list to select a stored
     * genre, so an entry must match the stored text exactly.
     */
    private final List<String> generList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_desc_edit);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);

        // The extra is the local row _id; it drives both the loader query and the WHERE clause of
        // the local update after a successful server call.
        if (getIntent().getExtras() != null) {
            prevProductDesc.setId(getIntent().getExtras().getInt(Utility.PRODUCT_EXTRA_TAG));
        }
        tv_labelGST = findViewById(R.id.tv_labelGST);
        etgstvalue = findViewById(R.id.et_gst_value);
        et_tax_value = findViewById(R.id.et_tax_value);
        et_product_name = findViewById(R.id.et_product_name);
        et_hsn_code = findViewById(R.id.et_hsn_code);
        et_product_code = findViewById(R.id.et_product_code);
        et_product_desc = findViewById(R.id.et_product_desc);
        til_product_name = findViewById(R.id.til_product_name);
        til_hsn_code = findViewById(R.id.til_hsn_code);
        til_product_code = findViewById(R.id.til_product_code);
        sppayftavalue = findViewById(R.id.sp_pay_fta_value);
        sphdsdvalue = findViewById(R.id.sp_hd_sd_value);
        spgenrevalue = findViewById(R.id.sp_genre_value);
        sp_change = findViewById(R.id.sp_change);
        btn_update = findViewById(R.id.btn_save);
        btn_update.setText(R.string.label_update);
        Button btn_cancel = findViewById(R.id.btn_cancel);

        // Role "15" gets the plan title; every other role gets the product title.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
            getSupportActionBar().setTitle(R.string.title_activity_plan_detail_Edit);
        } else {
            getSupportActionBar().setTitle(R.string.title_activity_product_detail_Edit);
        }

        // Starts the query for the product row. Its result arrives in onLoadFinished, which uses
        // the adapters, spinners and fields prepared in the rest of this method.
        LoaderManager.getInstance(this).initLoader(PRODUCT_DESC_LOADER, null, this);
        // The first entry is a prompt, followed by the allowed rates as strings. onLoadFinished
        // finds a stored rate by its rounded text, so 18.0 becomes "18" at position 5.
        List<String> categories = new ArrayList<>();
        categories.add(getString(R.string.selectTotalGSTPercentage));
        categories.add("0");
        categories.add("3");
        categories.add("5");
        categories.add("12");
        categories.add("18");
        categories.add("28");
        // Creating adapter for spinner
        dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        etgstvalue.setAdapter(dataAdapter);
        etgstvalue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The prompt maps to 0 and any other entry is parsed as a number, for example "12"
                // gives 12.0.
                String item = adapterView.getItemAtPosition(position).toString().trim();
                if (item.equalsIgnoreCase("Select Total GST Percentage")) {
                    gst_value = 0;
                } else {
                    gst_value = Double.parseDouble(adapterView.getItemAtPosition(position).toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Position 0 is a prompt that clears genre; the other entries are stored as the genre text
        // unchanged.
        generList.add("Select Genre");
        generList.add("Business News");
        generList.add("Comedy");
        generList.add("Entertainment");
        generList.add("Cooking");
        generList.add("Music");
        generList.add("News");
        generList.add("Movies");
        generList.add("Religious");
        generList.add("Infotainment");
        generList.add("Lifestyle");
        generList.add("Kids");
        generList.add("Shopping");
        generList.add("Sports");
        ArrayAdapter<String> espgenrevalue = new ArrayAdapter<String>(this, R.layout.spinner_layout, generList);
        espgenrevalue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spgenrevalue.setAdapter(espgenrevalue);
        spgenrevalue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String item = adapterView.getItemAtPosition(position).toString().trim();
                if (item.equalsIgnoreCase("Select Genre")) {
                    genre = "";
                } else {
                    genre = adapterView.getItemAtPosition(position).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                genre = "";
            }
        });
        List<String> hdsd = new ArrayList<>();

        hdsd.add("Select Channel Type");
        hdsd.add("HD Channel");
        hdsd.add("SD Channel");
        // Creating adapter for spinner
        ArrayAdapter<String> ehdsdvalue = new ArrayAdapter<String>(this, R.layout.spinner_layout, hdsd);
        ehdsdvalue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sphdsdvalue.setAdapter(ehdsdvalue);
        sphdsdvalue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String item = adapterView.getItemAtPosition(position).toString().trim();
                if (item.equalsIgnoreCase("Select Channel Type")) {
                    hd_sd = "";
                } else {
                    // Strips the word "Channel", so "HD Channel" is stored as "HD" and "SD
                    // Channel" as "SD"; onLoadFinished maps these back, ignoring case, to
                    // positions 1 and 2.
                    hd_sd = adapterView.getItemAtPosition(position).toString().replace("Channel", "").trim();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                hd_sd = "";
            }
        });
        List<String> fta = new ArrayList<>();
        fta.add("Select Channel Price Type");
        fta.add("Pay");
        fta.add("Free To Air(FTA)");
        ArrayAdapter<String> epayftavalue = new ArrayAdapter<String>(this, R.layout.spinner_layout, fta);
        epayftavalue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sppayftavalue.setAdapter(epayftavalue);
        sppayftavalue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Display labels become the codes "PAY" and "FTA"; the prompt clears the value.
                String item = adapterView.getItemAtPosition(position).toString().trim();
                if (item.equalsIgnoreCase("Select Channel Price Type")) {
                    pay_ftp = "";
                } else if (item.equalsIgnoreCase("Pay")) {
                    pay_ftp = "PAY";
                } else if (item.equalsIgnoreCase("Free To Air(FTA)")) {
                    pay_ftp = "FTA";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                pay_ftp = "";
            }
        });
        btn_update.setOnClickListener(view -> {
            updProductDesc.setName(et_product_name.getText().toString());
            String message = mContext.getString(R.string.sync_not_done);
            // The rest of the update runs only when CheckConstraint.checkNotzero returns true for
            // server_pid, with the sync_not_done message passed to it.
            if (CheckConstraint.checkNotzero(mContext, server_pid, message)) {
                updProductDesc.setDescription(et_product_desc.getText().toString());
                // These values have no input on this screen, so they are carried over unchanged
                // from the loaded row.
                updProductDesc.setDate(prevProductDesc.getDate());
                updProductDesc.setActive_yn(prevProductDesc.getActive_yn());
                updProductDesc.setDelivery_charge_in_cur(prevProductDesc.getDelivery_charge_in_cur());
                // Outside +91 the rate comes from the free-text tax field, for example "7.5" gives
                // 7.5 and an empty field gives 0. With +91 the value already chosen in the GST
                // spinner is kept.
                if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                    if (et_tax_value.getText().toString().isEmpty()) {
                        gst_value = 0;
                    } else {
                        gst_value = Double.parseDouble(et_tax_value.getText().toString());
                    }
                }
                updProductDesc.setGst(gst_value);
                updProductDesc.setGenre(genre);
                updProductDesc.setPay_fta(pay_ftp);
                updProductDesc.setHd_sd(hd_sd.trim());
                // isBucket holds the value last set by sp_change's listener or read from the
                // loaded row.
                updProductDesc.setIs_bouquet(isBucket);
                updProductDesc.setHsn_code(et_hsn_code.getText().toString().trim());
                updProductDesc.setProduct_code(et_product_code.getText().toString());
                updProductDesc.setChannel_price(prevProductDesc.getChannel_price());
                // Disabled so a second tap cannot send a duplicate request; both Retrofit
                // callbacks enable it again.
                btn_update.setEnabled(false);
                api_call();
            }
        });
        btn_cancel.setOnClickListener(view -> onBackPressed());
        SetupRole();

    }

    /**
     * Shows or hides the GST, genre, channel type, price type and product type controls by role,
     * switches to a free-text tax field outside +91, and rebuilds the product type spinner with a
     * selection matching isBucket. It is called from onCreate while isBucket is still 0 and again
     * from onLoadFinished after isBucket is read, so the second call reflects the stored type.
     */
    private void SetupRole() {
        boolean showGST = false;
        // Role "5" sees the GST spinner and HSN code; its genre, channel type and price type
        // spinners are shown only when isBucket is 0.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
            etgstvalue.setVisibility(View.VISIBLE);
            tv_labelGST.setVisibility(View.VISIBLE);
            if (isBucket == 1 || isBucket == 2 || isBucket == 3) {
                spgenrevalue.setVisibility(View.GONE);
                sphdsdvalue.setVisibility(View.GONE);
                sppayftavalue.setVisibility(View.GONE);
            } else {
                spgenrevalue.setVisibility(View.VISIBLE);
                sphdsdvalue.setVisibility(View.VISIBLE);
                sppayftavalue.setVisibility(View.VISIBLE);
            }
            til_hsn_code.setVisibility(View.VISIBLE);
            showGST = true;
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7") || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {
            etgstvalue.setVisibility(View.GONE);
            tv_labelGST.setVisibility(View.GONE);
            spgenrevalue.setVisibility(View.GONE);
            sphdsdvalue.setVisibility(View.GONE);
            sppayftavalue.setVisibility(View.GONE);
            sp_change.setVisibility(View.GONE);
        } else if (SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleGym() || SharedPreferencesManager.isRoleCoaching()) {
            showGST = true;
            if (SharedPreferencesManager.isRoleISP()) {
                til_hsn_code.setVisibility(View.VISIBLE);
            }
            etgstvalue.setVisibility(View.VISIBLE);
            tv_labelGST.setVisibility(View.VISIBLE);
            spgenrevalue.setVisibility(View.GONE);
            sphdsdvalue.setVisibility(View.GONE);
            sppayftavalue.setVisibility(View.GONE);
            sp_change.setVisibility(View.GONE);
        } else {
            // Any other role hides all of these controls.
            etgstvalue.setVisibility(View.GONE);
            tv_labelGST.setVisibility(View.GONE);
            spgenrevalue.setVisibility(View.GONE);
            sphdsdvalue.setVisibility(View.GONE);
            sppayftavalue.setVisibility(View.GONE);
            sp_change.setVisibility(View.GONE);
        }
        // Outside +91 the GST spinner is always hidden and the label changes to total tax
        // percentage. The free-text tax field replaces the spinner only for roles that set
        // showGST.
        if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
            tv_labelGST.setText(getString(R.string.label_total_tax_percentage));
            if (showGST) {
                et_tax_value.setVisibility(View.VISIBLE);
            } else {
                et_tax_value.setVisibility(View.GONE);
            }
            etgstvalue.setVisibility(View.GONE);
        }
        // "Channel" is offered only when ProductDetailNewActivity.itemList is empty, so the
        // positions of the remaining entries depend on that list.
        List<String> genre_packList = new ArrayList<>();

        if (ProductDetailNewActivity.itemList.isEmpty()) {
            genre_packList.add("Channel");
        }
        genre_packList.add("Bouquet");
        genre_packList.add("Package");
        genre_packList.add("Base Pack");
        ArrayAdapter<String> espg_changevalue = new ArrayAdapter<String>(this, R.layout.spinner_layout, genre_packList);
        espg_changevalue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_change.setAdapter(espg_changevalue);
        // With "Channel" present, the position equals isBucket directly, for example Package (2)
        // is at position 2.
        if (ProductDetailNewActivity.itemList.isEmpty()) {
            sp_change.setSelection(isBucket);
        } else {
            // Without the "Channel" entry the positions are shifted by one
            if (isBucket == 1) {
                sp_change.setSelection(0);
            } else if (isBucket == 2) {
                sp_change.setSelection(1);
            } else if (isBucket == 3) {
                sp_change.setSelection(2);
            }
        }
        // Maps the selected label back to the type code that the update button sends.
        sp_change.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String item = adapterView.getItemAtPosition(position).toString().trim();
                if (item.equalsIgnoreCase("Channel")) {
                    isBucket = 0;
                } else if (item.equalsIgnoreCase("Bouquet")) {
                    isBucket = 1;
                } else if (item.equalsIgnoreCase("Package")) {
                    isBucket = 2;
                } else if (item.equalsIgnoreCase("Base Pack")) {
                    isBucket = 3;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Sends updProductDesc to the server while a progress dialog is shown, and reports the
     * outcome. responseUI starts as status 0 with the issue_received message, and whichever case
     * occurs overwrites the message. Only a server status_code of 1 followed by exactly one
     * updated local row sets status 1.
     */
    private void api_call(){
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        // The two clients differ only in the media type they are created with, v6 or v8; which one
        // is used depends on the role.
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        UserListInterface serviceV8 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");

        // Roles 5, 11 and 15 post to the cable path through the v8 client, and roles 6, 7, 8 and
        // 16 post to the water path through the v6 client. Every other role uses the v8 overload
        // that takes no path.
        Call<UpdateGenralResponse> ListCall =
                (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) ?
                        serviceV8.ProductDescUpdate(updProductDesc, "/api/cable/products/update") :
                            (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7") || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getRole().equalsIgnoreCase("16")) ?
                                  service.ProductDescUpdate(updProductDesc, "/api/water/products/update") : serviceV8.ProductDescUpdate(updProductDesc);
        ListCall.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                btn_update.setEnabled(true);
                // A non-2xx response or an empty body reports the HTTP status message from
                // response.message().
                if (response.isSuccessful() && response.body() != null) {
                    UpdateGenralResponse message = response.body();
                    // The server accepted the change, so the same values are written locally. The
                    // WHERE clause uses the local _id from prevProductDesc, because updProductDesc
                    // carries the server id.
                    if (message.getStatus_code() == 1) {
                        ContentValues contentValues = updProductDesc.getUpdateContentValues();
                        String WHERE_CLAUSE = "_id = " + prevProductDesc.getId();
                        int updateId = 0;
                        updateId = getContentResolver().update(DbContract.product_Entry.CONTENT_URI, contentValues, WHERE_CLAUSE, null);
                        // Exactly one row must change. Zero or more than one reports the local
                        // storage message, and the status stays 0.
                        if (updateId == 1) {
                            responseUI.setStatus_code(1);
                            responseUI.setMessage(getString(R.string.details_update_success));
                        } else {
                            responseUI.setMessage(getString(R.string.local_storage_issuecon));
                        }
                    } else {
                        // Reports the server's own message, with the status left at 0.
                        responseUI.setMessage(message.getMessage());
                    }
                } else {
                    responseUI.setMessage(response.message());
                }
                // The dialog is dismissed before Utility.postExecuteResult shows responseUI.
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                btn_update.setEnabled(true);
                // Network I/O errors and unparseable JSON both show the connect-to-internet
                // message; other errors show the throwable's message. This path shows its result
                // through CheckConstraint.getbuilder and does not call postExecuteResult.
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
     * Queries the product provider for the row whose _id is the id from the intent, using the
     * DESC_COLUMN projection, no selection arguments and the default order.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        String WHERE_CLAUSE = "_id = " + prevProductDesc.getId();
        Uri PRODUCT_DESC_URI = DbContract.product_Entry.CONTENT_URI;
        return new CursorLoader(this, PRODUCT_DESC_URI, DESC_COLUMN, WHERE_CLAUSE, null, null);

    }

    /**
     * Fills prevProductDesc and the form from the first row. A null or empty cursor leaves the
     * form as onCreate built it, with server_pid still at 0.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data != null && data.moveToFirst()) {
            // Roles 5, 11 and 15 label the name and code fields as plan fields; roles 6, 7, 8 and
            // 16 and all other roles get product name hints.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
                et_product_name.setHint(getString(R.string.label_plan_name));
                til_product_name.setHint(getString(R.string.label_plan_name));
                til_product_code.setHint(getString(R.string.plancode));
                et_product_code.setHint(getString(R.string.plancode));
            } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7") || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {
                et_product_name.setHint(getString(R.string.product_name));
            } else {
                et_product_name.setHint(getString(R.string.product_name_required));
            }
            String prodName = data.getString(COL_PRODUCT_NAME);
            String hsnCode = data.getString(COLUMN_HSN_CODE);
            String productCode = data.getString(COLUMN_PRODUCT_CODE);

            prevProductDesc.setName(prodName);
            prevProductDesc.setProduct_code(productCode);
            prevProductDesc.setHsn_code(hsnCode);
            et_product_code.setText(productCode);
            et_hsn_code.setText(hsnCode);
            int temp_count = data.getInt(COL_ACTIVE_YN);
            prevProductDesc.setActive_yn(temp_count);
            double temp_double = data.getDouble(COL_DELIVERY_IN_CUR);
            prevProductDesc.setDelivery_charge_in_cur(temp_double);

            double channelPrice = data.getDouble(COLUMN_CHANNEL_PRICE);
            prevProductDesc.setChannel_price(channelPrice);

            temp_double = data.getDouble(COL_GST);
            prevProductDesc.setGst(temp_double);
            // Read before the SetupRole call below, which uses it for role 5 spinner visibility
            // and to select the matching sp_change entry.
            isBucket = data.getInt(COL_IS_BOUQUET);

            // Only type 1 hides the channel spinners here; SetupRole then sets their visibility
            // again for every role, and for role 5 it hides them for types 1 to 3.
            if (isBucket == 1) {
                spgenrevalue.setVisibility(View.GONE);
                sphdsdvalue.setVisibility(View.GONE);
                sppayftavalue.setVisibility(View.GONE);
            } else {
                spgenrevalue.setVisibility(View.VISIBLE);
                sphdsdvalue.setVisibility(View.VISIBLE);
                sppayftavalue.setVisibility(View.VISIBLE);
            }

            SetupRole();
            // A null column leaves genre and the spinner as they are; an empty string selects the
            // prompt.
            if (data.getString(COL_GENRE) != null) {
                genre = data.getString(COL_GENRE);
                if (!genre.isEmpty()) {
                    int index = generList.indexOf(genre);
                    spgenrevalue.setSelection(index);
                } else {
                    spgenrevalue.setSelection(0);
                }
            }
            // Stored codes are matched ignoring case, so "HD" or "hd" selects position 1 and "SD"
            // position 2; anything else selects the prompt.
            if (data.getString(COL_HD_SD) != null) {
                hd_sd = data.getString(COL_HD_SD).trim();
                if (hd_sd.equalsIgnoreCase("hd")) {
                    sphdsdvalue.setSelection(1);
                } else if (hd_sd.equalsIgnoreCase("sd")) {
                    sphdsdvalue.setSelection(2);
                } else {
                    sphdsdvalue.setSelection(0);
                }
            }
            // Same mapping for the price type: "PAY" goes to position 1 and "FTA" to position 2.
            if (data.getString(COL_PAY_FTA) != null) {
                pay_ftp = data.getString(COL_PAY_FTA).trim();
                if (pay_ftp.equalsIgnoreCase("pay")) {
                    sppayftavalue.setSelection(1);
                } else if (pay_ftp.equalsIgnoreCase("fta")) {
                    sppayftavalue.setSelection(2);
                } else {
                    sppayftavalue.setSelection(0);
                }
            }

            String temp_String = data.getString(COL_DATE);
            prevProductDesc.setDate(temp_String);
            et_product_name.setText(prodName);
            // Places the text cursor at the end of the loaded name.
            et_product_name.setSelection(prodName.length());
            if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                // Whole-number tax is shown without a decimal part, e.g. 12.0 becomes "12", while
                // a fractional rate such as 12.5 is shown as stored.
                et_tax_value.setText(temp_double == Math.floor(temp_double) ? String.valueOf(Math.round(temp_double)) : String.valueOf(temp_double));
            } else {
                // For +91 the stored rate is rounded and looked up by its text, for example 5.0
                // becomes "5" at position 3 of the GST spinner, whose listener then sets gst_value
                // to 5.0.
                int spinnerPosition = dataAdapter.getPosition(String.valueOf(Math.round(temp_double)));
                etgstvalue.setSelection(spinnerPosition);
            }
            String tempProdDesc = data.getString(COL_PRODUCT_DESC);
            // A null or empty description leaves both the field and prevProductDesc unchanged.
            if (tempProdDesc != null && !tempProdDesc.isEmpty()) {
                prevProductDesc.setDescription(tempProdDesc);
                et_product_desc.setText(tempProdDesc);
                et_product_desc.setSelection(tempProdDesc.length());
            }
            // server_pid becomes the id sent to the server and the value the update button checks.
            int temp_server_pid = data.getInt(COL_SERVER_PID);
            server_pid = temp_server_pid;
            updProductDesc.setId(server_pid);
        }
    }

    /**
     * onLoadFinished keeps no reference to the cursor, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * The toolbar's up button acts like back; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the base context with LocaleHelper.onAttach before the activity uses it, so its
     * resources come from the returned context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Adds no items; returning true still lets the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


}
