/*
 * Edits one stored customer (name, billing name, locality, first mobile, delivery address and
 * sequence number), sends the changes to the server, then writes them into the local customer
 * table. At start two cursor loaders run: one reads the customer row into prev_customer_detail and
 * fills the fields, and the other collects localities for the locality dropdown. On save the
 * fields are copied into new_customer_detail and compared with the loaded snapshot. Only when they
 * differ is the draft's id swapped for server_cid and the update queued. A server reply with
 * status code 1 triggers a local update keyed by the local _id. Device contacts can prefill the
 * name, mobile and address through pickers and autocomplete.
 */
package com.cyrovia.cyrovia.ShopManager;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.ContactAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.ContactHelper;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.NumberInputFilter;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ContactModel;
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

/**
 * Acts as its own loader callback, so onCreateLoader and onLoadFinished branch on the two loader
 * ids. The loaded snapshot, the edit draft and server_cid are fields shared by the load callback,
 * the save click and the network callback.
 */
public class ShopCustomerDetailEdit extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids checked in onCreateLoader and onLoadFinished to choose the query and how the
     * cursor is consumed.
     */
    private static final int CUSTOMER_DETAIL_LOADER = 0;
    private static final int CUSTOMER_LOCALITY_LOADER = 1;

    /**
     * Projection for the detail loader; the COL_ constants below are positions in this array, so
     * inserting or reordering an entry shifts every read in onLoadFinished.
     */
    private static final String[] DETAIL_COLUMN = {
            "_id",
            "bill_name",
            "locality",
            "billing_address",
            "mobile1",
            "mobile2",
            "email",
            "full_name",
            "billing_address",
            "server_cid",
            "seq_no"


    };


    /**
     * Indexes into DETAIL_COLUMN; position 0 (_id) is never read, because the id already comes
     * from the intent.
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
     * Both fields hold the activity so anonymous callbacks can reach it where plain this would
     * mean the callback object.
     */
    private final Context mContext = this;
    private final AppCompatActivity mActivity = this;
    /**
     * Refilled by the locality loader, which clears it first so a reload does not duplicate
     * entries.
     */
    private final List<String> localityList = new ArrayList<>();
    /**
     * Snapshot of the stored row, filled in onLoadFinished; its id is the local _id used by the
     * detail query and by the local update selection.
     */
    private final CustomerUpdateRequest prev_customer_detail = new CustomerUpdateRequest();
    /**
     * Draft built on save; it carries the local id during the equality check and server_cid once
     * it is sent.
     */
    private final CustomerUpdateRequest new_customer_detail = new CustomerUpdateRequest();
    /**
     * Request codes for the two contact pickers; onActivityResult branches on them.
     */
    private final int PICK_MOBILE_NO_1 = 1;
    private final int PICK_ALL = 3;
    /**
     * Read from the detail row; it keeps the int default 0 until a row is delivered.
     */
    private int server_cid;
    /**
     * Created anew for each update call and dismissed by both network callbacks, onPause and
     * onDestroy.
     */
    private ProgressDialog pd;

    private EditText et_cust_billing_name;
    private AutoCompleteTextView actv_locality;
    private AutoCompleteTextView et_mobile1;
    private EditText et_delivery_address;

    private EditText et_seq_no;
    private Button btn_Save;
    private ContactAdapter adapterName;
    private ContactAdapter adapter1;
    private AutoCompleteTextView et_cust_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_customer_detail_edit);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_customer_detail_edit);


        // Bundle.getInt yields 0 when the extras exist but lack this key, so the detail query then
        // selects _id = 0.
        if (getIntent().getExtras() != null) {
            prev_customer_detail.setId(getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG));
            new_customer_detail.setId(getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG));
        }

        et_cust_name = findViewById(R.id.et_cust_name);
        et_cust_billing_name = findViewById(R.id.et_bill_name);
        // Each name edit is copied into the hidden billing name field, so the bill name follows
        // the name unless it is set afterwards.
        et_cust_name.addTextChangedListener(onNameFieldTextChanged);
        actv_locality = findViewById(R.id.pcd_actv_locality);
        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions appear after
        // the first typed character.
        actv_locality.setThreshold(0);
        // Locality, billing name and sequence number are hidden, but save still reads them. Their
        // values come from the loaded row and the name watcher.
        actv_locality.setVisibility(View.GONE);
        et_cust_billing_name.setVisibility(View.GONE);
        et_mobile1 = findViewById(R.id.et_Mobile1);
        et_delivery_address = findViewById(R.id.et_delivery_address);

        et_seq_no = findViewById(R.id.et_seq_no);
        et_seq_no.setFilters(new InputFilter[]{new NumberInputFilter(18, 2)});
        et_seq_no.setVisibility(View.GONE);


        btn_Save = findViewById(R.id.btn_save);
        // The save button is relabelled, and its click sends an update rather than creating a
        // customer.
        btn_Save.setText(R.string.label_update);
        // Loader ids 0 and 1 are initialised again in onActivityResult.
        LoaderManager.getInstance(this).initLoader(CUSTOMER_DETAIL_LOADER, null, this);
        LoaderManager.getInstance(this).initLoader(CUSTOMER_LOCALITY_LOADER, null, this);


        ImageView add_mobile_1 = findViewById(R.id.add_mobile_no1);
        add_mobile_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone content type limits the pick to phone entries, so the returned uri
                // points at a phone row and onActivityResult can read Phone.NUMBER from it
                // directly.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_contact)), PICK_MOBILE_NO_1);
            }
        });

        ImageView add_cust_name = findViewById(R.id.add_cust_name);
        add_cust_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a whole contact; onActivityResult then looks up its phone and postal data
                // by contact id.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_contact)), PICK_ALL);
            }
        });

        // Validation runs in order and the first failed check returns before any field is copied
        // into the draft.
        btn_Save.setOnClickListener(v -> {
            String customer_name = et_cust_name.getText().toString().trim();
            // The stored name is passed along with the typed one, and a false result stops the
            // save.
            boolean isName = CheckConstraint.checkCustomerNameUpdate(mContext, prev_customer_detail.getName(), customer_name);
            if (!isName) {
                return;
            }

            String billing_name = et_cust_billing_name.getText().toString().trim();
            // Because of the name watcher, the billing name is normally the typed name, so this
            // check mostly applies when the name is blank.
            boolean isBillName = CheckConstraint.checkEmpty(mContext, billing_name, getString(R.string.cust_bill_name));
            if (!isBillName) {
                return;
            }

            String locality = actv_locality.getText().toString().trim();
            String mobile1 = et_mobile1.getText().toString().trim();
            String delivery_address = et_delivery_address.getText().toString().trim();
            double seq_no = Utility.getDoublefromEditText(et_seq_no);


            new_customer_detail.setName(customer_name);
            new_customer_detail.setBill_name(billing_name);
            new_customer_detail.setLocality(locality);
            // Long numbers are reduced to their last ten digits before being stored in the draft;
            // see getCorrectFormat.
            new_customer_detail.setMobile1(getCorrectFormat(mobile1));
            new_customer_detail.setDelivery_address(delivery_address);
            // The single visible address field feeds both the delivery and the billing address.
            new_customer_detail.setBilling_address(delivery_address);
            new_customer_detail.setSequence_no(seq_no);
            // This screen shows no second mobile or email: they go as loaded.
            new_customer_detail.setMobile2(prev_customer_detail.getMobile2());
            new_customer_detail.setEmail(prev_customer_detail.getEmail());
            // Both objects now carry the local id, so the comparison below is between loaded and
            // edited values under the same id.
            new_customer_detail.setId(prev_customer_detail.getId());


            // When nothing changed, a message is shown and no request is made.
            if (prev_customer_detail.equals(new_customer_detail)) {
                CheckConstraint.getbuilder(mContext, getString(R.string.nothing_to_update));
                return;
            }


            // The server id replaces the local one only after the comparison; the local row is
            // still found later through prev_customer_detail's id.
            new_customer_detail.setId(server_cid);
            // Disabled to block repeat taps while the request is in flight; both callbacks
            // re-enable it.
            btn_Save.setEnabled(false);
            api_call();


        });

        setAutoCompleteEditText();

    }

    /**
     * Shows a progress dialog, sends the draft to the server, and on an accepted reply writes the
     * same draft into the local customer table. The outcome is then reported through
     * Utility.postExecuteResult. Network failures skip that report and show a dialog instead.
     * Either path dismisses the progress dialog and re-enables the save button.
     */
    private void api_call() {
        pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        // Starts as status 0 with a generic message; each branch below replaces the message, and
        // only a one-row local update sets status 1.
        UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));

        UserListInterface apiService = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<UpdateGenralResponse> add_customer_request = apiService.CustomerUpdate(
                new_customer_detail
        );


        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // touch the views and dialogs directly.
        add_customer_request.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful()) {
                    UpdateGenralResponse updateResponse = response.body();

                    if (updateResponse != null) {
                        if (updateResponse.getStatus_code() == 1) {
                            // The content values come from the draft, whose id is now server_cid,
                            // while the row to change is chosen by the local _id.
                            ContentValues contentValues = new_customer_detail.getContentValue();
                            String mSelectionClause = "_id = " + prev_customer_detail.getId();

                            int rowsAffected = getContentResolver().update(DbContract.customer_Entry.CONTENT_URI, contentValues, mSelectionClause, null);
                            // Exactly one changed row counts as success. Zero rows reports a local
                            // storage message even though the server has already accepted the
                            // change.
                            if (rowsAffected == 1) {
                                responseUI.setStatus_code(1);
                                responseUI.setMessage(getString(R.string.details_update_success));

                                String newCustomerNum = new_customer_detail.getMobile1();
                                // The mobile number came from trimmed field text, so it is never
                                // null here, only possibly empty.
                                boolean numEmpty = newCustomerNum.equalsIgnoreCase("");

                                // The contact-save preference defaults to "no", so numbers are
                                // added to the device contacts only when it was set to "yes".
                                String selected = SharedPreferencesManager.getSharedString(mContext, SharedPreferencesManager.KEY_SAVE_CONTACT, "no");
                                if (selected.equalsIgnoreCase("yes") && !numEmpty && !numEmpty) {
                                    // The existence check runs on the main thread before the
                                    // insert is scheduled, so an existing number is never inserted
                                    // again from here.
                                    boolean contactPresent = ContactHelper.contactExists(ShopCustomerDetailEdit.this, newCustomerNum);
                                    if (!contactPresent) {
                                        // Observable.fromCallable defers insertContact until
                                        // subscription, so it runs on the subscribeOn thread.
                                        Observable.fromCallable(() -> ContactHelper.insertContact(ShopCustomerDetailEdit.this, getContentResolver(),
                                                new_customer_detail.getName(), newCustomerNum, ""))
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeWith(new ResourceObserver<Boolean>() {
                                                    // The insert result and any error are ignored; the
                                                    // update is already reported as successful whatever
                                                    // happens to the contact.
                                                    @Override
                                                    public void onNext(Boolean isInserted) {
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
                            // Status codes other than 1 show the server's own message.
                            responseUI.setMessage(updateResponse.getMessage());

                        }
                    } else {
                        // A successful HTTP reply with no body is reported as a server issue.
                        responseUI.setMessage(getString(R.string.server_issue));
                    }
                } else {
                    // On an HTTP error status, the response's reason phrase is shown.
                    responseUI.setMessage(response.message());

                }
                Utility.dismissProgressDialog(mActivity, pd);
                btn_Save.setEnabled(true);
                // Runs after every onResponse branch, so the user always sees responseUI's message
                // and status.
                Utility.postExecuteResult(mContext, mActivity, responseUI);


            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // Network I/O failures and unparsable JSON both show the connect-to-internet
                // prompt; any other throwable shows its own message.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar up arrow just closes the screen without saving.
        if (id == android.R.id.home) {

            finish();
            return true;

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (id == CUSTOMER_DETAIL_LOADER) {
            // Needs prev_customer_detail's id to be set before initLoader, which onCreate does
            // from the intent.
            return new CursorLoader(mContext, DbContract.customer_Entry.CONTENT_URI, DETAIL_COLUMN,
                    "_id = " + prev_customer_detail.getId(), null, null);
        } else if (id == CUSTOMER_LOCALITY_LOADER) {
            String[] columns = {"locality"};
            return new CursorLoader(this, DbContract.customer_Entry.CONTENT_URI,
                    columns, "locality NOT NULL GROUP BY locality", null, null);
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        int id = loader.getId();


        if (id == CUSTOMER_DETAIL_LOADER) {

            // An empty or null cursor leaves the fields blank and server_cid at 0.
            if (data != null && data.getCount() != 0) {
                // Only the first row is read; the selection on _id should match at most one.
                data.moveToFirst();

                String bill_name = data.getString(COL_BILL_NAME);
                prev_customer_detail.setBill_name(bill_name);

                String locality = data.getString(COL_LOCALITY);
                prev_customer_detail.setLocality(locality);

                String name = data.getString(COL_FULL_NAME);
                prev_customer_detail.setName(name);

                String billing_address = data.getString(COL_BILLING_ADDRESS);
                prev_customer_detail.setBilling_address(billing_address);

                String delivery_address = data.getString(COL_DELIVERY_ADDRESS);
                prev_customer_detail.setDelivery_address(delivery_address);

                String mobile1 = data.getString(COL_MOBILE1);
                // matches("0") tests the whole string, so only exactly "0" shows as blank. Both
                // mobiles are stored after the mapping.
                if (mobile1 != null && mobile1.matches("0"))
                    mobile1 = "";
                prev_customer_detail.setMobile1(mobile1);

                String mobile2 = data.getString(COL_MOBILE2);
                if (mobile2 != null && mobile2.matches("0"))
                    mobile2 = "";
                prev_customer_detail.setMobile2(mobile2);

                String email = data.getString(COL_EMAIL);
                prev_customer_detail.setEmail(email);

                double seq_no = data.getDouble(COL_SEQ_NO);
                prev_customer_detail.setSequence_no(seq_no);


                et_cust_name.setText(prev_customer_detail.getName());
                // Puts the cursor at the end of the loaded name.
                et_cust_name.setSelection(et_cust_name.getText().toString().length());
                // Set after the name, so the loaded bill name replaces the copy the name watcher
                // just made.
                et_cust_billing_name.setText(prev_customer_detail.getBill_name());

                actv_locality.setText(prev_customer_detail.getLocality());
                et_mobile1.setText(mobile1);
                et_delivery_address.setText(prev_customer_detail.getDelivery_address());

                et_seq_no.setText(Utility.fmt(seq_no));
                // Captured here so the save click can send the server's id instead of the local
                // one.
                server_cid = data.getInt(COL_SERVER_CID);

            }

        } else if (id == CUSTOMER_LOCALITY_LOADER) {
            if (data != null && data.getCount() != 0) {

                localityList.clear();
                // A freshly delivered cursor sits before the first row, so moveToNext visits every
                // locality.
                while (data.moveToNext()) {
                    String location = data.getString(0);
                    localityList.add(location);
                }


                // A new adapter is built for each load over the shared list.
                ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, localityList);
                actv_locality.setAdapter(adapter);
            }
        }


    }

    /**
     * Nothing keeps a reference to the cursors, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Handles both contact pickers. It first re-registers loader ids 0 and 1 with callbacks that
     * do nothing. Because those loaders already exist, initLoader keeps them and only replaces
     * their callbacks, so later reloads no longer refill the fields and cannot overwrite the
     * picked values. This happens for every result, cancelled ones included. For an OK result, it
     * fills the name, first phone and address from the picked contact, or only the mobile for a
     * phone pick.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        LoaderManager.getInstance(this).initLoader(CUSTOMER_DETAIL_LOADER, null, new LoaderManager.LoaderCallbacks<Object>() {
            @NonNull
            @Override
            public Loader onCreateLoader(int id, @Nullable Bundle args) {
                return null;
            }

            @Override
            public void onLoadFinished(@NonNull Loader loader, Object data) {

            }

            @Override
            public void onLoaderReset(@NonNull Loader loader) {

            }
        });
        LoaderManager.getInstance(this).initLoader(CUSTOMER_LOCALITY_LOADER, null, new LoaderManager.LoaderCallbacks<Object>() {
            @NonNull
            @Override
            public Loader onCreateLoader(int id, @Nullable Bundle args) {
                return null;
            }

            @Override
            public void onLoadFinished(@NonNull Loader loader, Object data) {

            }

            @Override
            public void onLoaderReset(@NonNull Loader loader) {

            }
        });

        // A cancelled pick leaves every field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            if (reqCode == PICK_ALL) {
                ContentResolver cr = getContentResolver();
                String phoneNumber = "";
                try {
                    Uri contactData = data.getData();
                    if (contactData != null) {
                        // A null projection returns all columns of the picked contact row.
                        cursor = cr.query(contactData, null, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // The contact's _ID is the key for both the phone and the postal
                            // lookups below.
                            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            et_cust_name.setText(name);

                            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id}, null);
                            if (phones != null && phones.getCount() != 0) {
                                phones.moveToFirst();

                                // Only the first phone is used. Dashes and spaces are removed, so
                                // "98-765 43210" becomes "9876543210", while other characters such
                                // as + stay.
                                phoneNumber = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phoneNumber = phoneNumber.replace("-", "");
                                phoneNumber = phoneNumber.replace(" ", "");
                                et_mobile1.setText(phoneNumber);
                            }
                            if (phones != null) {
                                phones.close();
                            }
                            Uri postalUri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
                            // The phone CONTACT_ID name is the shared contact_id column of the
                            // contacts data table, so it also filters postal rows.
                            Cursor postalCursor = getContentResolver().query(postalUri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                            if (postalCursor != null && postalCursor.getCount() != 0) {
                                // Each address overwrites the field, so with several addresses the
                                // last one returned is kept.
                                while (postalCursor.moveToNext()) {
                                    String address = postalCursor.getString(postalCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                                    et_delivery_address.setText(address);
                                }
                            }
                            if (postalCursor != null) {
                                postalCursor.close();
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    String err = e.toString();
                    Log.d("Exception", err);
                } finally {
                    // Closes the contact cursor when an exception skipped the close above.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else if (reqCode == PICK_MOBILE_NO_1) {
                Uri contactData = data.getData();
                if (contactData != null) {
                    cursor = getContentResolver().query(contactData, null, null, null, null);
                    if (cursor != null) {
                        try {
                            // Each row overwrites the field, so the last number returned is kept.
                            while (cursor.moveToNext()) {
                                String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                et_mobile1.setText(number);
                            }
                        } catch (Exception e) {
                            String err = e.toString();
                            Log.d("Exception", err);
                        } finally {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale before the activity uses its resources.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onDestroy() {
        Utility.dismissDialog(pd);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the reference after a pause means onDestroy no longer holds this dialog.
        Utility.dismissDialog(pd);
        pd = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows only the up arrow.
        return true;
    }

    /**
     * Returns null or empty input as is, and leaves strings of ten characters or fewer untouched
     * even if they hold non-digits. Longer strings lose every non-digit and keep the last ten
     * digits. For example, "+91 98765 43210" (15 characters) becomes "919876543210" and then
     * "9876543210". "+1-555-1234" (11 characters) becomes "15551234", which stays whole because it
     * has fewer than ten digits.
     */
    private String getCorrectFormat(String num) {
        if (num == null || num.isEmpty())
            return num;
        if (num.length() <= 10)
            return num;
        num = num.replaceAll("[^0-9]", "");
        num = num.substring(Math.max(0, num.length() - 10));
        return num;
    }

    /**
     * Builds two ContactAdapter instances over the app-wide contact list, one for the name field
     * and one for the mobile field. Watchers re-filter each adapter as its field changes. Picking
     * a name suggestion looks up that contact's phone numbers and puts the first into the mobile
     * field, leaving it unchanged when none are found.
     */
    private void setAutoCompleteEditText() {
        List<ContactModel> contacts;
        MyApplication app = MyApplication.getApp();
        contacts = app.getContactModels();


        adapterName = new ContactAdapter(contacts, true);
        adapter1 = new ContactAdapter(contacts, false);

        et_mobile1.setAdapter(adapter1);


        et_cust_name.setAdapter(adapterName);
        // The name field now has two watchers: this one filters suggestions and
        // onNameFieldTextChanged copies the text into the billing name.
        et_cust_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapterName != null) {
                    adapterName.getFilter().filter(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_mobile1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter1 != null) {
                    adapter1.getFilter().filter(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_cust_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the filtered list the adapter is showing when the
                // suggestion is clicked.
                String name = adapterName.getItem(position).getName();
                List<String> contactNumbers = getNumberFromName(name);
                if (!contactNumbers.isEmpty()) {
                    et_mobile1.setText(contactNumbers.get(0));
                }
            }
        });
    }

    /**
     * Turns every character other than a letter or digit into a space, then matches phone rows
     * whose display name equals the result exactly. It returns their numbers in query order, or an
     * empty list. For example "Shop-1" is searched as "Shop 1", so a contact stored with the
     * hyphen is not found.
     */
    private List<String> getNumberFromName(String name) {
        List<String> numbers = new ArrayList<>();

        String reg_name = name.replaceAll("[^a-zA-Z0-9]", " ");
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        String selection = "(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " == \"" + reg_name + "\" )";

        Cursor cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));

            }
            cursor.close();
        }
        return numbers;
    }

    /**
     * Runs after every change to the name field, including setText calls from the loader and the
     * contact picker, and copies the full name into the billing name field.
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


}
