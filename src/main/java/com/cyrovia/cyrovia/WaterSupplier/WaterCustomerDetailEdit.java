/*
 * Edits one customer record: it loads the stored row from the local customer content provider,
 * fills the form, and lets the user fill fields from a picked device contact. On save it validates
 * the form and compares it with the loaded snapshot. If anything changed, it sends the update to
 * the server through Retrofit and, once the server reports success, writes the same values to the
 * local row. It can then also add the numbers as a device contact. prev_customer_detail holds the
 * loaded snapshot and the local row id, new_customer_detail holds the form values, and server_cid
 * comes from the detail loader, so saving depends on that loader having finished first.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.ContactHelper;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.NumberInputFilter;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerUpdateRequest;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class WaterCustomerDetailEdit extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids that onCreateLoader and onLoadFinished use to tell the customer-row query from
     * the locality list query.
     */
    private static final int CUSTOMER_DETAIL_LOADER = 0;
    private static final int CUSTOMER_LOCALITY_LOADER = 1;
    /**
     * Projection for the customer-row query; the COL_ constants below are positions in this array,
     * so reordering or inserting columns means updating them too. Index 0 (_id) is selected but
     * never read.
     */
    private static final String[] DETAIL_COLUMN = {
            "_id",
            "bill_name",
            "locality",
            "delivery_address",
            "mobile1",
            "mobile2",
            "email",
            "full_name",
            "billing_address",
            "server_cid",
            "seq_no"
    };

    /**
     * Cursor column positions into DETAIL_COLUMN, e.g. COL_SERVER_CID = 9 reads "server_cid".
     */
    private static final int COL_BILL_NAME = 1;
    private static final int COL_LOCALITY = 2;
    private static final int COL_DELIVERY_ADDRESS = 3;
    private static final int COL_MOBILE1 = 4;
    private static final int COL_MOBILE2 = 5;
    private static final int COL_EMAIL = 6;
    private static final int COL_FULL_NAME = 7;
    private static final int COL_BILLING_ADDRESS = 8;
    private static final int COL_SERVER_CID = 9;
    private static final int COL_SEQ_NO = 10;
    /**
     * Both references are this activity, kept under Context and AppCompatActivity types for the
     * helper calls that need either.
     */
    private final Context mContext = this;
    private final AppCompatActivity mActivity = this;
    /**
     * Distinct localities from the locality loader; it is cleared and refilled on each load and
     * backs the locality dropdown adapter.
     */
    private final List<String> localityList = new ArrayList<>();
    /**
     * Snapshot of the row as loaded, plus the local _id from the intent extra; it is the baseline
     * for the "nothing changed" check and its id picks the local row to update.
     */
    private final CustomerUpdateRequest prev_customer_detail = new CustomerUpdateRequest();
    /**
     * Values read from the form on save; its id is first set to the local id so equality with the
     * snapshot is fair, then replaced with server_cid before the request is sent.
     */
    private final CustomerUpdateRequest new_customer_detail = new CustomerUpdateRequest();
    /**
     * Request codes for the contact pickers; onActivityResult treats PICK_ALL and PICK_MOBILE_NO_1
     * explicitly and sends every other code to the second-mobile branch.
     */
    private final int PICK_MOBILE_NO_2 = 2;
    private final int PICK_MOBILE_NO_1 = 1;
    private final int PICK_ALL = 3;
    /**
     * Created afresh for each save in api_call and dismissed in the network callbacks, onPause and
     * onDestroy.
     */
    private ProgressDialog pd;
    private EditText et_cust_name;
    private EditText et_cust_billing_name;
    private EditText et_mobile1;
    private EditText et_mobile2;
    private EditText et_email;
    private AutoCompleteTextView actv_locality;
    private EditText et_delivery_address;
    private EditText et_seq_no;
    private Button btn_Save;
    /**
     * Server-side customer id read from the loaded row; it stays 0 until the detail loader
     * delivers a row.
     */
    private int server_cid;
    /**
     * Copies the full name into the billing name after every change, so any separate billing name
     * the user typed is overwritten as soon as the name is edited again.
     */
    private final TextWatcher onNameFieldTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String new_name = et_cust_name.getText().toString();
            et_cust_billing_name.setText(new_name);
        }
    };


    /**
     * Builds the form, starts both loaders, wires the contact pickers and the save and cancel
     * buttons. The listener on the name field is attached before the loaders run, which matters
     * for the order of setText calls in onLoadFinished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail_edit);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_customer_detail_edit);
        // Bundle.getInt returns 0 when the extra is missing, so both objects then carry id 0 and
        // the detail query matches no row.
        if (getIntent().getExtras() != null) {
            prev_customer_detail.setId(getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG));
            new_customer_detail.setId(getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG));
        }
        et_cust_name = findViewById(R.id.et_cust_name);
        et_cust_billing_name = findViewById(R.id.et_bill_name);
        et_cust_name.addTextChangedListener(onNameFieldTextChanged);
        actv_locality = findViewById(R.id.pcd_actv_locality);
        // AutoCompleteTextView applies a threshold of 1 for values of 0 or less, so suggestions
        // appear after the first typed character.
        actv_locality.setThreshold(0);
        et_mobile1 = findViewById(R.id.et_Mobile1);
        et_mobile2 = findViewById(R.id.et_Mobile2);
        et_email = findViewById(R.id.et_email);
        et_delivery_address = findViewById(R.id.et_delivery_address);
        et_seq_no = findViewById(R.id.et_seq_no);
        et_seq_no.setFilters(new InputFilter[]{new NumberInputFilter(18, 2)});
        btn_Save = findViewById(R.id.btn_save);
        btn_Save.setText(R.string.label_update);
        Button btn_Cancel = findViewById(R.id.btn_cancel);
        // Both loaders start together and may finish in either order; each result is handled
        // independently in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(CUSTOMER_DETAIL_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(CUSTOMER_LOCALITY_LOADER, null, this);
        ImageView add_mobile_no2 = findViewById(R.id.add_mobile_no2);
        ImageView add_mobile_no1 = findViewById(R.id.add_mobile_no1);
        // Restricting the picker to the phone content type makes the returned URI point at one
        // phone data row, which is why the PICK_MOBILE_NO_1 result reads Phone.DATA1 straight from
        // it.
        add_mobile_no1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Always show the chooser (if there are multiple options available)
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_contact)), PICK_MOBILE_NO_1);
            }
        });
        add_mobile_no2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Always show the chooser (if there are multiple options available)
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_contact)), PICK_MOBILE_NO_2);
            }
        });
        ImageView add_cust_name = findViewById(R.id.add_cust_name);
        add_cust_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No type is set here, so the picker returns a whole contact, and onActivityResult
                // then looks up its phones, emails and postal addresses by contact id.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Always show the chooser (if there are multiple options available)
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_contact)), PICK_ALL);
            }
        });
        // Save runs only when both CheckConstraint checks return true; each field is trimmed
        // before it is stored in new_customer_detail.
        btn_Save.setOnClickListener(v -> {
            String name = et_cust_name.getText().toString().trim();
            if (CheckConstraint.checkCustomerNameUpdate(mContext, prev_customer_detail.getName(), name)) {
                String billingName = et_cust_billing_name.getText().toString().trim();
                if (CheckConstraint.checkEmpty(mContext, billingName, getString(R.string.cust_bill_name))) {
                    String locality = actv_locality.getText().toString().trim();
                    String mobile1 = et_mobile1.getText().toString().trim();
                    String mobile2 = et_mobile2.getText().toString().trim();
                    String email = et_email.getText().toString().trim();
                    String deliveryAddress = et_delivery_address.getText().toString().trim();
                    double seq_no = Utility.getDoublefromEditText(et_seq_no);
                    new_customer_detail.setName(name);
                    new_customer_detail.setBill_name(billingName);
                    new_customer_detail.setLocality(locality);
                    new_customer_detail.setMobile1(mobile1);
                    new_customer_detail.setMobile2(mobile2);
                    new_customer_detail.setDelivery_address(deliveryAddress);
                    // The form has no separate billing address field, so the delivery address is
                    // sent for both; a stored billing address that differs from the delivery
                    // address therefore always counts as a change.
                    new_customer_detail.setBilling_address(deliveryAddress);
                    new_customer_detail.setEmail(email);
                    new_customer_detail.setSequence_no(seq_no);
                    // Gives both objects the same local id so the comparison below depends only on
                    // the field values.
                    new_customer_detail.setId(prev_customer_detail.getId());
                    // If CustomerUpdateRequest.equals finds no difference from the loaded
                    // snapshot, a message is shown and no request is made.
                    if (prev_customer_detail.equals(new_customer_detail)) {
                        CheckConstraint.getbuilder(mContext, getString(R.string.nothing_to_update));
                        return;
                    }
                    // The request body must carry the server id; the local row is still addressed
                    // through prev_customer_detail's id after the response.
                    new_customer_detail.setId(server_cid);
                    // Disabled to stop a second submit while the request is pending; both
                    // callbacks re-enable it.
                    btn_Save.setEnabled(false);
                    api_call();
                }
            }
        });
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WaterCustomerDetailEdit.this.onBackPressed();
            }
        });

    }

    /**
     * Shows a progress dialog and sends new_customer_detail to the update endpoint. responseUI
     * starts as status 0 with a generic message, each outcome branch overwrites its message (and
     * status on full success), and the final object goes to Utility.postExecuteResult.
     */
    private void api_call() {
        pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        // The custom Accept media type and the update path are passed per call to the shared
        // service interface.
        Call<UpdateGenralResponse> call = UserListService.createService(UserListInterface.class,
                "application/x.cyrovia.v4+json").CustomerUpdate(new_customer_detail, "/api/water/customers/update");
        // Retrofit on Android delivers these callbacks on the main thread, so views and the
        // content resolver are touched directly here.
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful()) {
                    UpdateGenralResponse result = response.body();
                    if (result != null) {
                        // A status_code of 1 from the server means the update was accepted; any
                        // other value shows the server's own message.
                        if (result.getStatus_code() == 1) {
                            ContentValues cv = new_customer_detail.getContentValue();
                            // Selection is built by string concatenation with the local _id, so
                            // exactly that row is targeted.
                            String selection = "_id = " + prev_customer_detail.getId();
                            int numRowsUpdated = getContentResolver().update(DbContract.customer_Entry.CONTENT_URI,
                                    cv,
                                    selection, null);
                            // Only exactly one updated row counts as success. With 0 rows the
                            // server has already changed, but the UI reports a local storage
                            // problem with status still 0.
                            if (numRowsUpdated == 1) {
                                responseUI.setStatus_code(1);
                                responseUI.setMessage(getString(R.string.details_update_success));
                                // Contacts are saved only when the stored preference equals "yes",
                                // ignoring case; the default "no" skips this.
                                if (SharedPreferencesManager.getSharedString(mContext,
                                        SharedPreferencesManager.KEY_SAVE_CONTACT, "no")
                                        .equalsIgnoreCase("yes")) {
                                    String mobile1 = new_customer_detail.getMobile1();
                                    String mobile2 = new_customer_detail.getMobile2();
                                    boolean isMobile1Blank = mobile1.equalsIgnoreCase("");
                                    boolean isMobile2Blank = mobile2.equalsIgnoreCase("");
                                    // Inserts when at least one number is non-blank and some
                                    // non-blank number is not yet in the device contacts. For
                                    // example, mobile1 already saved and mobile2 blank means no
                                    // insert, while mobile1 saved and mobile2 new inserts one
                                    // contact holding both numbers. The existence checks
                                    // themselves run on the main thread.
                                    if ((!isMobile1Blank || !isMobile2Blank) &&
                                            ((!isMobile1Blank) && !ContactHelper.contactExists(WaterCustomerDetailEdit.this, mobile1) ||
                                                    ((!isMobile2Blank)) && !ContactHelper.contactExists(WaterCustomerDetailEdit.this, mobile2))) {

                                        // Observable.fromCallable defers insertContact until
                                        // subscription, so it runs on the subscribeOn thread.
                                        Observable.fromCallable(() -> ContactHelper.insertContact(WaterCustomerDetailEdit.this, getContentResolver(), new_customer_detail.getName()
                                                , mobile1, mobile2))
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeWith(new ResourceObserver<Boolean>() {
                                                    // The insert's result and any error are ignored, so
                                                    // a failed contact save never reaches the user.
                                                    @Override
                                                    public void onNext(Boolean aBoolean) {
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                    }
                                                });


                                    }
                                }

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
                    // For a non-2xx response the HTTP reason phrase is shown as the message.
                    responseUI.setMessage(response.message());
                }
                // Dialog dismissal and button re-enabling happen for every response branch before
                // the result is shown.
                Utility.dismissProgressDialog(mActivity, pd);
                btn_Save.setEnabled(true);
                Utility.postExecuteResult(mContext, mActivity, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // Network failures and unparseable bodies both show the connect-to-internet
                // message; other errors show their own message. No local update happens on this
                // path.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
                Utility.dismissProgressDialog(mActivity, pd);
                btn_Save.setEnabled(true);
            }
        });
    }

    /**
     * The toolbar up arrow just finishes the activity without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The detail query selects the single row whose _id is the local id. The locality query puts
     * GROUP BY after its WHERE text, which gives one row per non-null locality when the provider
     * uses the selection text as the end of its SQL. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == CUSTOMER_DETAIL_LOADER) {
            return new CursorLoader(mContext,
                    DbContract.customer_Entry.CONTENT_URI,
                    DETAIL_COLUMN,
                    "_id = " + prev_customer_detail.getId(),
                    null,
                    null);
        } else if (id == CUSTOMER_LOCALITY_LOADER) {
            String[] SELECT_COLUMN = {"locality"};
            return new CursorLoader(this,
                    DbContract.customer_Entry.CONTENT_URI,
                    SELECT_COLUMN,
                    "locality NOT NULL "
                            + "GROUP BY locality",
                    null,
                    null);

        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (id == CUSTOMER_DETAIL_LOADER) {
            // With no matching row the form stays empty and the snapshot keeps only its id, so a
            // later save compares against unset fields.
            if (data == null || data.getCount() == 0)
                return;
            data.moveToFirst();
            String billing_name = data.getString(COL_BILL_NAME);
            prev_customer_detail.setBill_name(billing_name);
            String locality = data.getString(COL_LOCALITY);
            prev_customer_detail.setLocality(locality);
            String name = data.getString(COL_FULL_NAME);
            prev_customer_detail.setName(name);
            String billing_address = data.getString(COL_BILLING_ADDRESS);
            prev_customer_detail.setBilling_address(billing_address);
            String address = data.getString(COL_DELIVERY_ADDRESS);
            prev_customer_detail.setDelivery_address(address);
            String mobile1 = data.getString(COL_MOBILE1);
            if (mobile1 != null) {
                // matches("0") must match the whole string, so a stored "0" (no number) is shown
                // as blank while "0123" is kept as is.
                if (mobile1.matches("0")) {
                    mobile1 = "";
                }
            }
            prev_customer_detail.setMobile1(mobile1);
            String mobile2 = data.getString(COL_MOBILE2);
            if (mobile2 != null) {
                if (mobile2.matches("0")) {
                    mobile2 = "";
                }
            }
            prev_customer_detail.setMobile2(mobile2);
            String email = data.getString(COL_EMAIL);
            prev_customer_detail.setEmail(email);
            double seq_no = data.getDouble(COL_SEQ_NO);
            prev_customer_detail.setSequence_no(seq_no);
            // This setText fires the name watcher, which copies the name into the billing name;
            // the stored billing name is set on the next lines afterwards, so this order must be
            // kept.
            et_cust_name.setText(prev_customer_detail.getName());
            // Places the cursor at the end of the loaded name.
            et_cust_name.setSelection(et_cust_name.getText().toString().length());
            et_cust_billing_name.setText(prev_customer_detail.getBill_name());
            actv_locality.setText(prev_customer_detail.getLocality());
            et_mobile1.setText(mobile1);
            et_mobile2.setText(mobile2);
            et_email.setText(prev_customer_detail.getEmail());
            et_delivery_address.setText(prev_customer_detail.getDelivery_address());
            et_seq_no.setText(Utility.fmt(seq_no));
            // Read last, after the form is filled; the save handler sends this value as the
            // request id.
            server_cid = data.getInt(COL_SERVER_CID);
        } else if (id == CUSTOMER_LOCALITY_LOADER) {
            if (data == null)
                return;

            // The loader can deliver again when the data changes, so the list is emptied first to
            // avoid duplicate entries.
            localityList.clear();
            // A fresh cursor starts before the first row, so moveToNext visits every row,
            // including the first.
            while (data.moveToNext()) {
                String locality = data.getString(0);
                localityList.add(locality);
            }
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, localityList);
            actv_locality.setAdapter(adapter);
        }
    }

    /**
     * No cursor is kept after onLoadFinished (the dropdown uses a plain list), so there is nothing
     * to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Returning true without inflating a menu shows an empty options menu; the up arrow is still
     * handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Fills the form from the contact picked by one of the three pickers; in every branch a
     * cancelled pick or a null URI leaves the fields unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_ALL) {
            if (resultCode == Activity.RESULT_OK) {
                // Stays true until a second, different phone number is found for the contact.
                boolean isProcessed = true;

                ContentResolver cr = getContentResolver();

                Cursor cursor = null;
                try {
                    Uri returnUri = data.getData();
                    if (returnUri != null) {
                        cursor = cr.query(returnUri, null, null, null, null);

                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // The contact's _ID is used as CONTACT_ID in the phone, email and
                            // postal data queries below.
                            String rawContactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            et_cust_name.setText(name);
                            Cursor cu = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{rawContactId}, null);
                            if (cu != null && cu.getCount() != 0) {
                                cu.moveToFirst();
                                // Dashes and spaces are stripped, e.g. "98 765-432" becomes
                                // "98765432", so the comparison with the second number ignores
                                // formatting.
                                String phoneNumber = cu.getString(cu.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA1))
                                        .replace("-", "").replace(" ", "");
                                et_mobile1.setText(phoneNumber);
                                // Walks the remaining numbers and puts the first one that differs
                                // from mobile1 into mobile2, then stops.
                                while (cu.moveToNext() && isProcessed) {
                                    String otherNumber = cu.getString(cu.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA1))
                                            .replace("-", "").replace(" ", "");

                                    if (!otherNumber.equals(phoneNumber)) {
                                        et_mobile2.setText(otherNumber);
                                        isProcessed = false;
                                    }
                                }
                                // The contact had only one distinct number, so a mobile2 left over
                                // from before is cleared.
                                if (isProcessed) {
                                    et_mobile2.setText("");
                                }
                            } else {
                                // A contact without phone numbers clears both mobile fields.
                                et_mobile1.setText("");
                                et_mobile2.setText("");
                            }
                            if (cu != null) {
                                cu.close();
                            }
                            cu = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{rawContactId}, null);
                            if (cu != null && cu.getCount() != 0) {
                                // Each email overwrites the last, so the field ends up with the
                                // contact's last email row.
                                while (cu.moveToNext()) {
                                    String email = cu.getString(cu.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA1));
                                    et_email.setText(email);
                                }
                            } else {
                                et_email.setText("");
                            }
                            if (cu != null) {
                                cu.close();
                            }
                            cu = getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{rawContactId}, null);
                            if (cu != null && cu.getCount() != 0) {
                                // StructuredPostal.DATA1 is the formatted address; as with email,
                                // the last address row wins.
                                while (cu.moveToNext()) {
                                    String deliveryAddress = cu.getString(cu.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.DATA1));
                                    et_delivery_address.setText(deliveryAddress);
                                }

                            } else {
                                et_delivery_address.setText("");
                            }
                            if (cu != null) {
                                cu.close();
                            }

                        }

                        // Closed here on the normal path; the finally block checks isClosed so it
                        // is not closed twice.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure is only logged, leaving whatever fields were already filled from
                    // this contact.
                    Log.d("Exception", ex.toString());
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        } else if (requestCode == PICK_MOBILE_NO_1) {
            if (resultCode == Activity.RESULT_OK) {
                Uri returnUri = data.getData();
                if (returnUri != null) {
                    Cursor cursor = getContentResolver().query(returnUri, null, null, null, null);

                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA1));
                                phoneNumber = phoneNumber.replace("-", "").replace(" ", "");
                                et_mobile1.setText(phoneNumber);
                            }
                        } catch (Exception ex) {
                            Log.d("Exception", ex.toString());

                        } finally {
                            cursor.close();
                        }
                    }
                }
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                Uri returnUri = data.getData();
                if (returnUri != null) {
                    Cursor cursor = getContentResolver().query(returnUri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA1));
                                phoneNumber = phoneNumber.replace("-", "").replace(" ", "");
                                et_mobile2.setText(phoneNumber);
                            }
                        } catch (Exception ex) {
                            Log.d("Exception", ex.toString());
                        } finally {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the base context with the app's locale setting so strings load in the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    /**
     * Dismisses any dialog still on screen before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        Utility.dismissDialog(pd);
        super.onDestroy();

    }

    /**
     * Dismisses the dialog when leaving the screen and clears the reference, so onDestroy receives
     * null unless a new save started after resuming.
     */
    @Override
    public void onPause() {
        super.onPause();
        Utility.dismissDialog(pd);
        pd = null;
    }
}
