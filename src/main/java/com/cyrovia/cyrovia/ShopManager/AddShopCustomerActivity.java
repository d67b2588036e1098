/*
 * Collects a shop customer's name, mobile number and address, and inserts them as a new customer
 * row through the app's content provider. The name and mobile fields autocomplete from the contact
 * list cached in MyApplication, and the two picker buttons can fill the fields from a system
 * contact instead. If READ_CONTACTS is not yet granted, clickedOn records which button was pressed
 * so that onRequestPermissionsResult can replay that click. After a successful insert the activity
 * opens the customer detail screen, finishes, and queues the unique sync work. It can also copy
 * the customer into the device contacts when the matching preference is set.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.cyrovia.cyrovia.Adapter.ContactAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.ContactHelper;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.MarshMallowPermission;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ContactModel;
import com.cyrovia.cyrovia.model.DateGeneral;

import java.util.ArrayList;
import java.util.List;

public class AddShopCustomerActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the running instance only while
     * that instance is alive, and is null otherwise.
     */
    public static AddShopCustomerActivity addShopCustomerActivity;
    private final int PICK_MOBILE_NO = 1;
    private final int PICK_ALL = 3;
    private final Context mContext = this;
    private final Activity mActivity = this;
    private EditText etaddresssp;
    private ImageView addmobilenosp;
    private AutoCompleteTextView etMobilesp;
    private ImageView addcustnamesp;
    private AutoCompleteTextView etcustname;
    private LinearLayout ll_mobile, ll_address;
    private ContactAdapter adapterName, adapter1;

    private MarshMallowPermission marshMallowPermission;
    private DateGeneral start_date_cust;
    private String customerName;
    private String delAddress;
    private String mobile1;
    /**
     * Stays -1 until a picker button is pressed. After that it holds 1 (PICK_MOBILE_NO) for the
     * name button and 2 for the mobile button. That value decides which click is replayed after
     * the permission result, and whether a picked number is written to the mobile field.
     */
    private int clickedOn = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_shop_customer);
        addShopCustomerActivity = this;

        AppCompatButton saveCustomer = findViewById(R.id.btn_save_shop_customer);
        etaddresssp = findViewById(R.id.et_address_sp);
        addmobilenosp = findViewById(R.id.add_mobile_no_sp);
        etMobilesp = findViewById(R.id.et_Mobile_sp);
        addcustnamesp = findViewById(R.id.add_cust_name_sp);
        etcustname = findViewById(R.id.et_cust_name);

        ll_mobile = findViewById(R.id.ll_mobile);
        ll_address = findViewById(R.id.ll_address);
        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_add_customer);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        marshMallowPermission = new MarshMallowPermission(this);
        // Runs before the click listeners are attached, so the adapters and text watchers already
        // exist when the user first types.
        setAutoCompleteEditText();


        addcustnamesp.setOnClickListener(view -> {
            if (marshMallowPermission.checkPermissionForREAD_CONTACTS()) {
                Intent displayContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                displayContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // PICK_ALL routes the result to the branch of onActivityResult that fills the
                // name, the phone and the address together.
                startActivityForResult(Intent.createChooser(displayContact, "Select Contact"), PICK_ALL);
            } else {
                // Value 1 marks the name button here; onRequestPermissionsResult compares against
                // PICK_MOBILE_NO to call addcustnamesp.performClick().
                clickedOn = PICK_MOBILE_NO;
                Utility.showdialogPermissionPopup(AddShopCustomerActivity.this);
            }

        });

        addmobilenosp.setOnClickListener(view -> {
            if (marshMallowPermission.checkPermissionForREAD_CONTACTS()) {
                Intent displayContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                displayContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(Intent.createChooser(displayContact, "Select Contact"), PICK_MOBILE_NO);
                // Set after the picker is launched; onActivityResult only writes the picked number
                // while this is still 2.
                clickedOn = 2;
            } else {
                clickedOn = 2;
                Utility.showdialogPermissionPopup(AddShopCustomerActivity.this);
            }

        });

        saveCustomer.setOnClickListener(view -> {

            start_date_cust = new DateGeneral();
            start_date_cust.setDay(1);
            customerName = etcustname.getText().toString().trim();
            // The mobile text is normalised before it is stored, so both the database row and the
            // contact check use the same trimmed, at most ten-digit form.
            mobile1 = getCorrectFormat(etMobilesp.getText().toString().trim());
            delAddress = etaddresssp.getText().toString().trim();
            // Nothing is saved unless CheckConstraint accepts the trimmed name.
            if (CheckConstraint.checkCustomerName(mContext, customerName)) {


                ContentValues customerValues = new ContentValues();

                // full_name and bill_name both take the typed name, and both address columns take
                // the single typed address. Fields this screen does not collect are set to empty
                // strings or zero.
                customerValues.put("full_name", customerName);
                customerValues.put("bill_name", customerName);
                customerValues.put("locality", "");
                customerValues.put("seq_no", "");
                customerValues.put("mobile1", mobile1);
                customerValues.put("mobile2", "");
                customerValues.put("email", "");
                customerValues.put("delivery_address", delAddress);
                customerValues.put("billing_address", delAddress);


                customerValues.put("create_timestamp", Utility.getCurrentDateTime());
                customerValues.put("upd_timestamp", Utility.getCurrentDateTime());
                customerValues.put("addition_source", Utility.LOCAL);
                customerValues.put("unbilled_amount", 0);
                customerValues.put("unbilled_date", "");
                customerValues.put("customer_delivery_charge_in_cur", "");

                customerValues.put("last_bill_date", Utility.getCurrentDateTime());
                customerValues.put("last_payment_timestamp", Utility.getCurrentDateTime());
                customerValues.put("last_bill_amount", 0);
                customerValues.put("last_payment_amount", 0);
                customerValues.put("balance_amount", 0);

                customerValues.put("active_yn", 1);
                customerValues.put("status_date", "");
                customerValues.put("security_deposit", "");

                Uri sampleEntry = null;
                try {
                    // Any exception from the provider is only logged, which leaves sampleEntry
                    // null so that no navigation or sync follows.
                    sampleEntry = getContentResolver().insert(DbContract.customer_Entry.CONTENT_URI, customerValues);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                if (sampleEntry != null) {

                    // The new row's id is read from the returned Uri and passed to the detail
                    // screen, together with the newCustomer flag.
                    int customerId = DbContract.customer_Entry.getCustomerIDFromUri(sampleEntry);
                    startActivity(new Intent(AddShopCustomerActivity.this, ShopCustomerDetailActivity.class)
                            .putExtra("customer_data", customerId)
                            .putExtra("newCustomer", true)
                    );
                    finish();

                    // ExistingWorkPolicy.KEEP means that if work named SYNC is already pending,
                    // this request is dropped rather than added as a second sync.
                    WorkManager.getInstance(AddShopCustomerActivity.this).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                }
                // Copying to the device contacts requires three things: the preference must equal
                // "yes" ignoring case (the default is "no"), the mobile must be non-empty, and
                // ContactHelper must not find that number already.
                if (SharedPreferencesManager.getSharedString(mContext, SharedPreferencesManager.KEY_SAVE_CONTACT, "no").equalsIgnoreCase("yes")
                        && !mobile1.isEmpty() && !ContactHelper.contactExists(mActivity, mobile1)) {
                    if (!marshMallowPermission.checkPermissionForWRITE_CONTACTS()) {
                        // When WRITE_CONTACTS is missing, only the permission request is made
                        // here. The insert is left to onRequestPermissionsResult, which relies on
                        // customerName and mobile1 still holding the values from this save.
                        marshMallowPermission.requestPermissionForWRITE_CONTACTS();
                    } else {
                        ContactHelper.insertContact(getContentResolver(), customerName, mobile1, "");
                    }
                }
            }
        });

    }

    // Keeps only the last 10 digits of longer numbers (e.g. with a country code)
    private String getCorrectFormat(String mobile) {
        // Input of ten characters or fewer is returned untouched, including any separators. Longer
        // input is reduced to digits and its last ten are kept. For example, "+91 98765 43210" (15
        // characters) becomes "919876543210" and then "9876543210". If fewer than ten digits
        // remain, Math.max keeps the start index at 0, so "ab-cd-ef-123" gives "123".
        if (mobile != null && !mobile.isEmpty() && mobile.length() > 10) {
            String cleanedPhoneNumber = mobile.replaceAll("[^0-9]", "");
            return cleanedPhoneNumber.substring(Math.max(0, cleanedPhoneNumber.length() - 10));
        }
        return mobile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1005 replays the button the user originally pressed, but only if
        // READ_CONTACTS is now granted. A denial leaves the screen unchanged.
        if (requestCode == 1005) {
            if (marshMallowPermission.checkPermissionForREAD_CONTACTS()) {
                if (clickedOn == PICK_MOBILE_NO)
                    addcustnamesp.performClick();
                else if (clickedOn == 2)
                    addmobilenosp.performClick();
            }
        } else if (requestCode == 5) {
            // Request code 5 inserts the contact using the name and mobile kept in fields by the
            // last save click, and does not inspect grantResults.
            ContactHelper.insertContact(getContentResolver(), customerName, mobile1, "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        addShopCustomerActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; super is still called afterwards for any
        // other menu item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);
        // A cancelled picker (any result other than RESULT_OK) leaves every field as it was.
        if (resultCode == RESULT_OK) {
            if (reqCode == PICK_ALL) {
                ContentResolver cr = getContentResolver();
                try {
                    Uri contactData = data.getData();
                    if (contactData != null) {
                        // The picked contact Uri is queried first to get the contact _ID, and that
                        // id then selects its phone rows and its postal-address rows.
                        Cursor c = cr.query(contactData, null, null, null, null);
                        if (c != null && c.getCount() > 0) {
                            c.moveToFirst();
                            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            etcustname.setText(name);

                            Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
                            if (phoneCursor != null && phoneCursor.getCount() != 0) {
                                // Only the first phone row is used, after its dashes and spaces
                                // are removed. A contact with no phone clears the mobile field.
                                phoneCursor.moveToFirst(); // Move to the first row
                                String phone = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phone = phone.replace("-", "");
                                phone = phone.replace(" ", "");
                                etMobilesp.setText(phone);
                                phoneCursor.close(); // Close the cursor
                            } else {
                                etMobilesp.setText("");
                            }

                            Uri addressUri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
                            Cursor addressCursor = getContentResolver().query(
                                    addressUri,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[] { id },
                                    null
                            );

                            if (addressCursor != null && addressCursor.getCount() != 0) {
                                // setText is called for every address row, so the field ends up
                                // holding the last row. A contact with no address clears the
                                // field.
                                while (addressCursor.moveToNext()) {
                                    String address = addressCursor.getString(
                                            addressCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.DATA1)
                                    );
                                    etaddresssp.setText(address);
                                }
                                addressCursor.close(); // Close the cursor
                            }else {
                                etaddresssp.setText("");
                            }


                        }
                        // Closed outside the row-count check, so an empty result cursor is
                        // released as well.
                        if (c != null) {
                            c.close();
                        }
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            } else if (reqCode == PICK_MOBILE_NO) {
                Uri contactData = data.getData();
                if (contactData != null) {
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c != null) {
                        try {
                            while (c.moveToNext()) {
                                // data1 is the column that holds the number in a phone data row;
                                // dashes and spaces are stripped just as in the PICK_ALL branch.
                                String number = c.getString(c.getColumnIndexOrThrow("data1"));
                                number = number.replace("-", "");
                                number = number.replace(" ", "");

                                // If clickedOn changed while the picker was open, the number is
                                // read but not written.
                                if (clickedOn == 2) {
                                    etMobilesp.setText(number);
                                }
                            }
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        } finally {
                            // The finally block closes the cursor even when reading a row throws.
                            c.close();
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context handed to the framework is the one returned by LocaleHelper.onAttach,
        // so resources are resolved through that context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void setAutoCompleteEditText() {
        List<ContactModel> contactModels = MyApplication.getApp().getContactModels();
        // With an empty cached list no adapter is created and both fields stay null. For that
        // reason the text watchers below check for null before filtering.
        if (!contactModels.isEmpty()) {
            adapterName = new ContactAdapter(contactModels, true);
            adapter1 = new ContactAdapter(contactModels, false);
            etMobilesp.setAdapter(adapter1);
            etcustname.setAdapter(adapterName);
        }

        etcustname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapterName != null) {
                    // Each keystroke refilters the name suggestions with the full current text.
                    adapterName.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The mobile and address rows are shown only while the name field holds some text,
                // and they are hidden again whenever it is cleared.
                if (etcustname.getText().toString().isEmpty()) {
                    ll_mobile.setVisibility(View.GONE);
                    ll_address.setVisibility(View.GONE);
                } else {
                    ll_mobile.setVisibility(View.VISIBLE);
                    ll_address.setVisibility(View.VISIBLE);
                }
            }
        });

        etMobilesp.addTextChangedListener(new TextWatcher() {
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
            public void afterTextChanged(Editable editable) {

            }
        });

        // Picking a suggested name looks that name up in the device contacts and puts its first
        // phone number into the mobile field. If the name has no numbers, the field is left as it
        // is.
        etcustname.setOnItemClickListener((adapterView, view, i, l) -> {
            ContactModel contactModel = adapterName.getItem(i);
            List<String> phoneNoList = getNumberFromName(contactModel.getName());
            if (!phoneNoList.isEmpty()) {
                etMobilesp.setText(phoneNoList.get(0));
            }
        });
    }

    /**
     * Returns every phone number whose contact display name equals the cleaned name, in cursor
     * order. The list is empty when the query returns no rows or a null cursor.
     */
    private List<String> getNumberFromName(String name) {
        String regex = "[^a-zA-Z0-9]"; // Regex pattern to match non-alphabetic characters and non-numeric characters
        // Every character other than a letter or digit becomes a space before matching. For
        // example, "Mary-Jo" is looked up as "Mary Jo".
        name = name.replaceAll(regex, " ");
        List<String> phoneNoList = new ArrayList<>();
        // The selection compares DISPLAY_NAME for equality with the cleaned name inside double
        // quotes, with no selection arguments.
        String selection = "("
                + ContactsContract.Data.DISPLAY_NAME
                + " == \"" + name + "\" )";
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, selection, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(0);
                phoneNoList.add(phoneNumber);
            }
            cursor.close();
        }
        return phoneNoList;
    }
}
