/*
 * Shows one locally stored customer, picked by the local row id in the launching intent, and
 * offers actions on it. A CursorLoader queries the customer content URI for that id, and
 * onLoadFinished copies the row into fields: server id, balance, coordinates, address, mobile,
 * name and follow-up data. The toolbar, menu and dialog handlers later read those fields. Delete
 * removes the customer locally or through a server endpoint chosen by role in
 * setUpAccordingToRole. Follow-ups are edited in a popup with a date picker and posted to the
 * server. The loader is restarted on every resume, so changes made in the edit screens show up on
 * return.
 */
package com.cyrovia.cyrovia.NewUI;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.CustomerBalanceDisplay;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.CustomerIDRequest;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the loader callbacks itself, so the customer cursor comes straight back to this
 * activity rather than to either tab fragment.
 */
public class CustomerDetailNewActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    // identifies a particular Loader being used in this component
    private static final int CUSTOMER_DETAIL_LOADER = 0;

    // Extra for the Customer ID to be received in the intent
    private static final String extra_tag = "EXTRA_CUSTOMER_ID";
    /**
     * Default delete path. setUpAccordingToRole runs at the end of onCreate and may replace it, so
     * it is settled before any delete can be triggered.
     */
    private String API_URL_DELETE = "/api/customers/delete";
    /**
     * Role codes read from shared preferences as strings and compared with values such as "5" or
     * "9". They pick the delete endpoint, the media type and menu visibility. Both are read in
     * onCreate and again inside setUpAccordingToRole.
     */
    private String parentRoleNumber;
    private String roleNumber;


    /**
     * Both refer to this activity. Listeners and Retrofit callbacks written as inner classes use
     * them to reach it.
     */
    private final Context mContext = this;
    private final FragmentActivity mActivity = this;
    private String s_bill_name;
    private String mobile1;

    /**
     * Server-side customer id. SparseIntArray.get returns 0 when no local-to-server mapping
     * exists, and the delete flow reads 0 as "never uploaded". The same value is sent as
     * customer_id for follow-ups.
     */
    private int server_cid;
    /**
     * Local row id. It comes from the EXTRA_CUSTOMER_ID extra and is 0 when that extra is absent.
     * It drives the loader selection and is forwarded to the other screens under the same key.
     */
    private int Customer_ID;
    private String s_cust_name;
    /**
     * Rounded to two decimals when the row loads. Its sign chooses the wording of the delete
     * confirmation.
     */
    private double balance_amt;
    /**
     * Coordinates stay at 0.0 until a row loads. A zero in either one blocks the directions
     * button.
     */
    private double latitude;
    private double longitude;
    private String address;

    /**
     * Date chosen in the popup, in the database format, or "" when none is set. It is reset each
     * time the popup opens.
     */
    private String followSelectedDate;
    /**
     * Follow-up values from the loaded row, replaced after a successful save so that the next
     * popup opens prefilled with them.
     */
    private String followUpDate;
    private String followUpComment;

    private Toolbar toolbar;
    /**
     * Shared with the date picker, which overwrites only day, month and year. Any time part comes
     * from the moment the activity was created.
     */
    private DateGeneral recordTimeDateGeneral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail_new);
        Utility.Subscription_Api_Hit = true;
        /* Set Toolbar */
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Two tabs: a fixed "Main" label and a localized detail label. Both fragments are created
        // here and kept by the adapter for the life of the activity.
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        CustomerMainFragment mainFragment = new CustomerMainFragment();
        CustomerDetailFragment detailFragment = new CustomerDetailFragment();

        Pair p1 = new Pair<>("Main",  (Fragment) mainFragment);
        Pair p2 = new Pair<>(getResources().getString(R.string.detail_text), (Fragment)detailFragment);

        adapter.add(p1);
        adapter.add(p2);
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        //init DateGeneral
        Calendar calendarInstance = Calendar.getInstance(Locale.US);
        // Seeds the reusable DateGeneral with the current time, so the date picker callback has an
        // object to modify.
        recordTimeDateGeneral = DateGeneral.getDateTimeFromCal(calendarInstance);
        final AppCompatImageView followUp = toolbar.findViewById(R.id.followUp);
        final AppCompatImageView getLocation = toolbar.findViewById(R.id.getLocation);
        followUp.setOnClickListener(view -> showFollowUpPopup());

        getLocation.setOnClickListener(view -> {
            if (latitude != 0.0d && longitude != 0.0d) {
                Uri.Builder b1 = new Uri.Builder();
                b1.scheme("https")
                        .authority("www.google.com")
                        .appendPath("maps")
                        .appendPath("dir")
                        .appendPath("")
                        .appendQueryParameter("api", "1")
                        .appendQueryParameter("destination", latitude + "," + longitude);
                String url = b1.build().toString();
                Log.d("Directions", url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } else {
                Toast.makeText(this, getString(R.string.getLocationMsg), Toast.LENGTH_SHORT).show();
            }
        });

        // Reads the local id before the loader starts, because onCreateLoader builds its selection
        // from Customer_ID. It also logs a screen-view event with the mapped server id. The passed
        // name fills s_cust_name until the row arrives.
        if (mActivity != null && mActivity.getIntent().getExtras() != null) {
            Customer_ID = mActivity.getIntent().getExtras().getInt(extra_tag);
            Bundle params = new Bundle();
            params.putString("screen_visible", "yes");
            params.putString("customer_id",  String.valueOf(Utility.getServerIdCus(Customer_ID)));
            MyApplication.sendLog("Customer Detail Screen", params);
            s_cust_name       = mActivity.getIntent().getStringExtra("customer_name");
        }

        // kick-off the loaders
        LoaderManager.getInstance(this).initLoader(CUSTOMER_DETAIL_LOADER, null, this);

        // Role values must be loaded before onCreateOptionsMenu runs, because that method calls
        // string methods on roleNumber.
        parentRoleNumber = SharedPreferencesManager.getSharedString(CustomerDetailNewActivity.this, "parent_role");
        roleNumber = SharedPreferencesManager.getRole();

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // Only the balance-sheet items are handled; other navigation items do nothing.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);

        setUpAccordingToRole();
    }

    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // All three balance-sheet ids open the same screen with the local id, mobile and bill
            // name. Those last two are null if the row has not loaded yet. Returning false leaves
            // no item marked selected.
            switch (item.getItemId()) {
                case R.id.balnaceSheet:
                case R.id.balnaceSheet1:
                case R.id.balnaceSheet2:
                    Intent i = new Intent(mActivity, CustomerBalanceDisplay.class);
                    i.putExtra(extra_tag, Customer_ID);
                    i.putExtra("Mobile", mobile1);
                    i.putExtra("customerName", s_bill_name);
                    startActivity(i);
                    break;
            }
            return false;
        }

    };

    /**
     * Asks for all columns with no sort. The selection is built by concatenation, so Customer_ID
     * 42 becomes "_id = 42". The loaderId argument is ignored because there is only one loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {

        // New loader for Customer data
            return new CursorLoader(mActivity,
                    /* URI to query */
                    DbContract.customer_Entry.CONTENT_URI,
                    /* Projection - columns to return */
                    null,
                    /* Selection - Criteria for rows to return */
                    "_id = " + (Customer_ID),
                    /* Selection Args - If the selection includes ? wildcards, specifies the values to be inserted */
                    null,
                    /* Sort order to return the results in */
                    null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            // Uses only the first row. An empty or null cursor leaves every field as it was,
            // including the name passed in the intent.
            if (loader.getId() == CUSTOMER_DETAIL_LOADER && cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                CustomerAtServer fromCursor = CustomerAtServer.fromCursor(cursor);
                followUpDate = fromCursor.getFollow_up_date();
                followUpComment = fromCursor.getFollow_up_comments();

                latitude = fromCursor.getLatitude();
                longitude = fromCursor.getLongitude();
                address = fromCursor.getBilling_address();
                balance_amt = Utility.round2(fromCursor.getBalance_amount());

                mobile1 = fromCursor.getMobile1();
                String  billName       = fromCursor.getBill_name();

                // The action bar title is set to the detail label, then the toolbar title is
                // replaced with the customer name from the row.
                if (getSupportActionBar() != null) { getSupportActionBar().setTitle(getString(R.string.detail_text)); }
                s_bill_name      = billName;
                s_cust_name      = fromCursor.getName();
                toolbar.setTitle(s_cust_name);
                CustomerLocalServer customerLocalServer = new CustomerLocalServer();
                // Rebuilds the local-to-server id map on every load, so server_cid picks up a
                // mapping created by a sync since the last load.
                android.util.SparseIntArray map = customerLocalServer.IDLocaltoServer(mContext);
                server_cid = map.get(Customer_ID);

            }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * Reruns the query on every return to this screen, so edits saved in AddCustomerNewActivity
     * are reflected in the fields and the title.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoaderManager.getInstance(this).restartLoader(CUSTOMER_DETAIL_LOADER, null, this);
    }

    /**
     * Always returns true, so every item counts as handled, including any id not listed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
                showConfirmationDialog();
        } else if (id == R.id.action_complaints) {
            startActivity(new Intent(this, RaiseComplaintActivity.class).
                    putExtra("customerId", Customer_ID).
                    putExtra("roleName", SharedPreferencesManager.getRole()).
                    putExtra("customerName", s_cust_name));

        }else if (id == R.id.action_editDetail) {
            Intent i = new Intent(mActivity, AddCustomerNewActivity.class);
            i.putExtra(extra_tag, Customer_ID);
            startActivity(i);
        }else if (id == R.id.action_editLocation) {
            // Location edit reuses the customer edit screen. The UPDATE flag and the current
            // coordinates and address go along, and latitude and longitude are 0.0 when no
            // location is stored.
            Intent i = new Intent(mActivity, AddCustomerNewActivity.class);
            i.putExtra(extra_tag, Customer_ID);
            i.putExtra("LATITUDE", latitude);
            i.putExtra("LONGITUDE", longitude);
            i.putExtra("UPDATE", true);
            i.putExtra("address", address);
            startActivity(i);
        }
        else if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * Only finishes. The delete paths also call it to leave the screen once the customer is gone.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /* Show Confirmation dialog to delete customer */
    private void showConfirmationDialog() {
        String message = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        if(SharedPreferencesManager.isRoleCoaching()) {
            if (balance_amt > 0) {
                message = getString(R.string.delete_outstanding_query_fee);
            } else if (balance_amt < 0) {
                message = getString(R.string.delete_credit_query_fee);
            } else {
                message = getString(R.string.delete_zero_query_fee);
            }
            builder.setTitle(R.string.title_student_delete);
        } else if(SharedPreferencesManager.isRoleRent()) {
            if (balance_amt > 0) {
                message = getString(R.string.delete_outstanding_query_rent);
            } else if (balance_amt < 0) {
                message = getString(R.string.delete_credit_query_rent);
            } else {
                message = getString(R.string.delete_zero_query_rent);
            }
            builder.setTitle(R.string.title_tenant_delete);
        }
        else {
            if(  balance_amt > 0){
                message = getString(R.string.delete_outstanding_query);
            } else if( balance_amt < 0){
                message = getString(R.string.delete_credit_query);
            } else {
                message = getString(R.string.delete_zero_query);
            }
            builder.setTitle(R.string.title_customer_delete);
        }

        builder.setMessage(message);
        // The mapping is read again when the button is pressed, not taken from onLoadFinished, so
        // a customer synced after the screen loaded still goes through the server delete.
        builder.setPositiveButton(R.string.btn_delete, (dialog, id) -> {
            // A customer never synced to the server is only removed locally
            CustomerLocalServer customerLocalServer = new CustomerLocalServer();
            android.util.SparseIntArray map     = customerLocalServer.IDLocaltoServer(mContext);
            server_cid = map.get(Customer_ID);
            // With no server id, the customer is removed locally and the screen closes, with no
            // network call.
            if(server_cid == 0){
                Utility.removeCustomer(mContext, Customer_ID);
                mActivity.onBackPressed();
            } else {
                api_call();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, (dialog, id) -> {
        });
        // Create and show the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog until the call finishes. responseUI starts as status
     * 0 with the issue_received message, and each outcome overwrites it before postExecuteResult
     * reports it.
     */
    private void api_call() {
        final ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setMessage(getString(R.string.deleting));
        pd.setCancelable(false);
        pd.show();

        final UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        final CustomerIDRequest request = new CustomerIDRequest(server_cid);

        // Role "9" sends the v6 media type; every other role sends v5.
        UserListInterface cs = !SharedPreferencesManager.getRole().equalsIgnoreCase("9")
                ?UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json")
                :UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json")
                ;

        cs.DeleteCustomer(request, API_URL_DELETE).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {

                if (response.isSuccessful() && response.body() != null) {
                    UpdateGenralResponse listAPiResponse = response.body();

                    // The local row is removed only when the server reports status 1. Any other
                    // status keeps the customer and shows the server's message.
                    if (listAPiResponse.getStatus_code() == 1) {
                        Utility.removeCustomer(mContext, Customer_ID);
                        responseUI.setStatus_code(1);
                        responseUI.setMessage(getString(R.string.details_update_success));
                    } else {
                        responseUI.setMessage(listAPiResponse.getMessage());
                    }
                } else {
                    // For a non-2xx response or an empty body, the HTTP reason phrase becomes the
                    // message.
                    responseUI.setMessage(response.message());
                }
                Utility.dismissProgressDialog(mActivity, pd);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                if (mContext != null) {
                    // Network IOExceptions and JSON parse errors both show the connect-to-internet
                    // text; any other throwable shows its own message. The progress dialog is
                    // dismissed on both success and failure.
                    if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                        CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(mContext, t.getMessage());
                    }
                }

                Utility.dismissProgressDialog(mActivity, pd);
            }

        });
    }

    /**
     * Under role "9", the delete item follows the stored delete permission; every other role
     * always sees it. The edit item is hidden only for role "9" without the edit permission.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer_detail_menu, menu);

        /* Set visibility for action_delete */
        MenuItem item   = menu.findItem(R.id.action_delete);
        MenuItem item1  = menu.findItem(R.id.action_complaints);
        MenuItem item2  = menu.findItem(R.id.action_editDetail);

        if(roleNumber.equalsIgnoreCase("9")){
            item.setVisible(SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_DELETE_CUSTOMER));
        } else {
            item.setVisible(true);
        }

        if(roleNumber.equalsIgnoreCase("5") ||
           roleNumber.equalsIgnoreCase("11") ||
           roleNumber.equalsIgnoreCase("15") ||
           parentRoleNumber.equals("5") ||
           parentRoleNumber.equals("11") ||
           parentRoleNumber.equalsIgnoreCase("15") ||
           roleNumber.equalsIgnoreCase("13") ||
           parentRoleNumber.equalsIgnoreCase("13") ||
           roleNumber.equalsIgnoreCase("14") ||
           parentRoleNumber.equalsIgnoreCase("14")){
            item1.setVisible(true);
        } else {
            item1.setVisible(true);
        }

        if(roleNumber.equalsIgnoreCase("9")
                && !SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_CUSTOMER)){
            item2.setVisible(false);
        }


        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before anything is inflated, so strings
        // resolve in the language the app has chosen.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The dialog is not cancelable, so only the cross, save and clear controls close it. Save
     * posts the typed comment with followSelectedDate; clear posts empty strings for both. Both
     * use server_cid.
     */
    public void showFollowUpPopup() {
        final Dialog nameDialog = new Dialog(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View layout = layoutInflater.inflate(R.layout.popup_follow_up, null, false);
        nameDialog.setContentView(layout);
        nameDialog.setCancelable(false);
        if (nameDialog.getWindow() != null) {
            nameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final ImageView cross = nameDialog.findViewById(R.id.cross);
        final TextView tv_date = nameDialog.findViewById(R.id.tv_date);
        final TextView tv_save_now = nameDialog.findViewById(R.id.tv_save_now);
        final EditText et_followup = nameDialog.findViewById(R.id.et_followup);
        final TextView tv_clear = nameDialog.findViewById(R.id.tv_clear);

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog.cancel();
            }
        });

        // If the stored date fails to parse, the exception is logged and the comment prefill is
        // skipped too, because it sits in the same try block.
        try {
            if(followUpDate != null && !followUpDate.isEmpty()) {
                tv_date.setText(DateGeneral.getDateFromDbDateTime(followUpDate).format_date_ui());
                followSelectedDate = followUpDate;
            } else {
                followSelectedDate = "";
            }

            if (followUpComment != null && !followUpComment.isEmpty()) {
                et_followup.setText(followUpComment);
            } else {
                et_followup.setText("");
            }
        }catch (ParseException pe){
            Log.d("Exception", pe.toString());
        }

        tv_date.setOnClickListener(v -> showDateTimePicker(CustomerDetailNewActivity.this, tv_date));
        tv_save_now.setOnClickListener(v -> {
            // This local holds the follow-up comment text. It shadows the address field and leaves
            // that field unchanged.
            String address = et_followup.getText().toString();
            nameDialog.cancel();
            AddFollowUp(server_cid, address, followSelectedDate);
        });

        tv_clear.setOnClickListener(v -> {
            nameDialog.cancel();
            AddFollowUp(server_cid, "", "");
        });

        // A failure to show the dialog is logged rather than thrown.
        try {
            nameDialog.show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * The first matching branch wins, and the role "9" check comes afterwards, so it overrides any
     * earlier match. A role of "6" with parent "5" gets the cable path. Roles that match nothing
     * keep /api/customers/delete.
     */
    private void setUpAccordingToRole() {
        parentRoleNumber = SharedPreferencesManager.getSharedString(CustomerDetailNewActivity.this, "parent_role");
        roleNumber = SharedPreferencesManager.getRole();

        if (roleNumber.equalsIgnoreCase("5")
         || roleNumber.equalsIgnoreCase("11")
         || roleNumber.equalsIgnoreCase("15")
         || parentRoleNumber.equals("5")
         || parentRoleNumber.equals("11")
         || parentRoleNumber.equalsIgnoreCase("15")) {
            API_URL_DELETE = "/api/cable/customers/delete";
        } else if (roleNumber.equalsIgnoreCase("13")
                || parentRoleNumber.equalsIgnoreCase("13")
                || roleNumber.equalsIgnoreCase("14")
                || parentRoleNumber.equalsIgnoreCase("14")) {
            API_URL_DELETE = "/api/cable/customers/delete";
        } else if (roleNumber.equalsIgnoreCase("6")
                || roleNumber.equalsIgnoreCase("7")
                || roleNumber.equalsIgnoreCase("8")
                || roleNumber.equalsIgnoreCase("16")
                || parentRoleNumber.equalsIgnoreCase("6")
                || parentRoleNumber.equalsIgnoreCase("7")
                || parentRoleNumber.equalsIgnoreCase("8")
                || parentRoleNumber.equalsIgnoreCase("16")) {
            API_URL_DELETE = "/api/water/customers/delete";
        }

        if(roleNumber.equalsIgnoreCase("9")) {
            API_URL_DELETE = "api/agent/delete-customers";
        }
    }

    /**
     * Sends customer_id, follow_up_date and follow_up_comments with the v8 media type. Only the
     * body is checked, not the HTTP status. Status 1 updates the cached follow-up fields, shows
     * the server message and calls Utility.customerIndex. Any other status shows the message as a
     * toast, and a missing body shows a generic error.
     */
    private void AddFollowUp(int customer_id, String follow_up_comments, String follow_up_date) {
        Map<String, Object> params = new HashMap<>();
        params.put("customer_id",customer_id);
        params.put("follow_up_date",follow_up_date);
        params.put("follow_up_comments",follow_up_comments);

        UserListInterface cs = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        cs.AddFollowUp(params).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                UpdateGenralResponse apiRes;
                if (response.body() != null) {
                    apiRes = response.body();
                    if (apiRes.getStatus_code() == 1) {
                        followUpDate = follow_up_date;
                        followUpComment = follow_up_comments;
                        CheckConstraint.getbuilder(mActivity, response.body().getMessage());
                        Utility.customerIndex(mContext);
                    } else {
                        Toast.makeText(mActivity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(mActivity, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                if (mActivity != null) {
                    if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                        CheckConstraint.getbuilder(mActivity, getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(mActivity, t.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The picker opens on today. Setting the minimum to one second before now keeps today
     * selectable and disables earlier days.
     */
    private void showDateTimePicker(Context ctx, final TextView selectionDate) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance(Locale.US);

        DatePickerDialog dialog = new DatePickerDialog(ctx, (view, year, monthOfYear, dayOfMonth) -> {
            recordTimeDateGeneral.setDay(dayOfMonth);
            // The picker's month is zero-based: choosing the fourth month gives monthOfYear 3,
            // which is stored as 4. The chosen date is shown in UI format and kept in the database
            // format for saving.
            recordTimeDateGeneral.setMonth(monthOfYear + 1);
            recordTimeDateGeneral.setYear(year);
            try {
                selectionDate.setText(recordTimeDateGeneral.format_date_ui());
                followSelectedDate = recordTimeDateGeneral.format_date_time_dbYYYYMMDD();
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    /**
     * Empty, so a completed sync does no extra work on this screen.
     */
    @Override
    void onSyncComplete() {


    }


    /**
     * Keeps title and fragment pairs in insertion order, and a position indexes straight into the
     * list. add notifies the adapter, although both pairs here are added before it is attached to
     * the pager.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        List<Pair<String,Fragment>> list=new ArrayList<>();

        ViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        void add(Pair<String,Fragment> pair)
        {
            list.add(pair);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).first;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position).second;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
