package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrovia.cyrovia.Adapter.AddCustomerDetailAdapter;
import com.cyrovia.cyrovia.Adapter.ContactAdapter;
import com.cyrovia.cyrovia.Adapter.Recycle_document_ListAdapter;
import com.cyrovia.cyrovia.CableOperator.Recycle_Cable_SetupBoxNumber_ListAdapter;
import com.cyrovia.cyrovia.Dialog.AddBillingDetailBottomSheet;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.ContactHelper;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.MapActivity;
import com.cyrovia.cyrovia.NewsPaper.MarshMallowPermission;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.crop.CropImageFram;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.ContactModel;
import com.cyrovia.cyrovia.model.CustomerStatusRequest;
import com.cyrovia.cyrovia.model.CustomerUpdateRequest;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.DocumentData;
import com.cyrovia.cyrovia.model.SetTopBoxDetail;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.UploadImageResponse.UploadImageResponse;
import com.cyrovia.cyrovia.service.GetAllContact;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.util.Compressor;
import com.cyrovia.cyrovia.util.LockableScrollView;
import com.cyrovia.cyrovia.widget.DateView;
import com.cyrovia.cyrovia.widget.FajCheckButton;
import com.cyrovia.cyrovia.widget.TouchEffectTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own LoaderCallbacks for three cursor loaders keyed by CUSTOMER_LOCALITY_LOADER,
 * CUSTOMER_DETAIL_LOADER and CUSTOMER_HARDWARE_DETAIL_LOADER; onCreateLoader builds the query for
 * each id and onLoadFinished dispatches on loader.getId(). Because one callbacks object serves
 * every id, a new loader needs a branch in both methods, and any id other than 0 and 2 falls
 * through to the customer detail query.
 */
public class AddCustomerNewActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column positions in the detail cursor. Each value must equal the index of the same name in
     * DETAIL_COLUMN, since onLoadFinished reads by position and not by name. Index 0 is _id and
     * index 19 (due_date) is projected but not read, which is why the numbering jumps from 18 to
     * 20. Reordering DETAIL_COLUMN without updating these shifts every loaded field.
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
    private static final int COL_BILL_FREQUENCY = 11;
    private static final int COL_BILL_TYPE = 12;
    private static final int COL_SECURITY_DEPOSIT = 13;
    private static final int COL_ACTIVE_YN = 14;
    private static final int COL_DELIVERY_IN_CUR = 15;
    private static final int COL_DATE = 16;
    private static final int COL_GST_NO = 17;
    private static final int COL_GST_APPLICABLE = 18;
    private static final int COLUMN_CUSTOMER_CODE = 20;
    private static final int COLUMN_CUSTOMER_GENERATEBILL = 21;
    private static final int COLUMN_CUSTOMER_REMARK = 22;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: the two
     * single-number contact pickers, the full-contact picker and, below, SELECT_FILE for the
     * gallery. They share one int space with PICK_CAMERA_IMAGE (10) and the crop codes 100 and
     * 200, so a new code must differ from all of these.
     */
    private final int PICK_MOBILE_NO_2 = 2;
    private final int PICK_MOBILE_NO_1 = 1;
    private final int PICK_ALL = 3;
    private final static int SELECT_FILE = 20;
    /**
     * Localities read by the locality loader, appended in cursor order and wrapped in a new
     * dropdown adapter; the isCustomerLocalityLoad flag keeps later deliveries from appending them
     * again.
     */
    private final List<String> localityList = new ArrayList<>();
    /**
     * Snapshot of the stored row, filled by the detail loader. updateCustomer checks the new name
     * against it and copies from it the fields the form does not edit, such as active_yn, the date
     * and the delivery charge.
     */
    private final CustomerUpdateRequest prev_customer_detail = new CustomerUpdateRequest();
    /**
     * Request built by updateCustomer and sent by api_call. After the server reports success, its
     * getContentValue() is written to the local row, so the server and local copies receive the
     * same values.
     */
    private final CustomerUpdateRequest new_customer_detail = new CustomerUpdateRequest();
    private final Context mContext = this;
    /**
     * One bottom sheet reused for every edit. setUpBillingDetail's edit button replaces its
     * arguments each time, shows it through the fragment manager when it is not yet added and
     * calls showDialog when it already is; the callback set in onCreate copies its values back
     * into the billing fields.
     */
    private final AddBillingDetailBottomSheet addBillingDetailBottomSheet = new AddBillingDetailBottomSheet();
    /**
     * Backing list shared with setupBoxNumberListAdapter, so every add, remove or edit here must
     * be followed by notifyDataSetChanged for the list on screen to match. saveCustomer writes one
     * hardware row per entry against the new local customer id.
     */
    private final List<SetTopBoxDetail> setTopBoxDetailsList = new ArrayList<>();
    /**
     * Uploaded documents shown in the horizontal document list. transactionWithImage appends to it
     * after a successful upload, and saveCustomer reads the same entries through the adapter's
     * documentList.
     */
    private final List<DocumentData> listOfDocument = new ArrayList<>();
    /**
     * Permission names handed to MarshMallowPermission.requestPermission. The constructor puts the
     * contact permissions here, and the location click overwrites both entries with the location
     * permissions before requesting, so the array holds whichever pair was last written.
     */
    private final String[] permissions;
    private TextInputLayout tilCustName;
    private TextInputLayout tilArea;
    private TextView et_location1;
    private TextInputLayout tilCustomerCode;
    /**
     * Billing frequency as read by setUpBillingDetail: 0 means a calendar month, a positive value
     * a period of that many days, and a negative value that many whole months, e.g. -3 for three
     * months. It is a boxed Integer that is unboxed there, so setUpDefaults must assign it before
     * the first setUpBillingDetail call.
     */
    private Integer billDays;
    private AutoCompleteTextView pcdactvlocality;
    /**
     * Path of the image being prepared. It is set from the gallery, camera or crop result, read by
     * compressImage and cleared when the upload gets an answer.
     */
    private String filePath;
    private Bitmap bitmap;
    /**
     * Server-side id of the customer, taken from the detail row or, in location mode, from the
     * local-to-server id map when the location panel is opened. updateLocation and updateCustomer
     * send it as the id.
     */
    private int servercid;
    private TextView tvBillDetail;
    private TextView tvMoreDetail;
    private LinearLayout llBillDetail;
    private TextView bt_duplicate;
    /**
     * Guards that make each loader's result apply only once per activity instance. Loaders can
     * deliver again: onResume restarts the locality loader, and cursor loaders redeliver when the
     * data changes. Without these flags a later delivery would overwrite what the user has typed
     * or append duplicate localities.
     */
    private boolean isCustomerDataLoad, isCustomerLocalityLoad;
    private DateView btnDate;
    /**
     * customerId is the local row id from the EXTRA_CUSTOMER_ID extra. A value of 0, which is also
     * what a missing extra gives, puts the screen in add mode, and any other value puts it in edit
     * mode. billType 0 is labelled postpaid and any other value prepaid, as in setUpBillingDetail.
     */
    private int customerId, billType;
    /**
     * Coordinates from the LATITUDE and LONGITUDE extras. In location mode the save button
     * replaces them with Utility.LATITUDE and Utility.LONGITUDE before sending.
     */
    private double latitude, longitude;
    private ProgressDialog pd;
    private MarshMallowPermission marshMallowPermission;
    private AutoCompleteTextView etcustname;
    private EditText et_remark;
    private EditText etdeliveryaddress;
    private EditText etemail;
    private AutoCompleteTextView etMobile1;
    private AutoCompleteTextView etMobile2;
    private EditText etseqno;
    private EditText etbillname;
    private EditText etsecurityDeposit;
    private EditText etgstnumber;
    private EditText etmembershipNumber;
    private EditText etcardNumber;
    private EditText etsetupboxNumber;
    private EditText etsetupboxName;
    private TextView tv_document_detail;

    private ImageView ivaddSetupBoxNumber;
    private RecyclerView rcvsetupboxNumber;
    private EditText et_customer_code;
    private Spinner spn_agents_area;
    private Recycle_Cable_SetupBoxNumber_ListAdapter setupBoxNumberListAdapter;
    private Recycle_document_ListAdapter recycle_document_listAdapter;
    private View cardBillDetal, cardOpeningBalance;
    private TextView tvHardwareDetail;
    private View rootView;
    /**
     * Projection for the detail loader. Its order is the contract with the COL_ constants above,
     * because values are read by index.
     */
    private static final String[] DETAIL_COLUMN = {
            "_id",                              // 0
            "bill_name",                        // 1
            "locality",                         // 2
            "delivery_address",                 // 3
            "mobile1",                          // 4
            "mobile2",                          // 5
            "email",                            // 6
            "full_name",                        // 7
            "billing_address",                  // 8
            "server_cid",                       // 9
            "seq_no",                           //10
            "bill_frequency",                   //11
            "bill_type",                        //12
            "security_deposit",                 //13
            "active_yn",                        //14
            "customer_delivery_charge_in_cur",  //15
            "status_date",                      //16
            "gst_no",                           //17
            "igst_applicable",
            "due_date",
            "customer_code",
            "generate_bill",
            "remark"
    };
    /**
     * Projection for the hardware loader. onLoadFinished does not read its columns; for the cable
     * roles it only reruns setUpUiForCable.
     */
    private static final String[] HARDWARE_DETAIL_COLUMN = {
            "stb_no",             // 0
            "card_no",            // 1
            "stb_name", "membership_no"
    };

    /**
     * Location-only mode from the "UPDATE" extra. In this mode onCreate hides the name, mobile and
     * area sections and shows the location panel, the location click passes the stored coordinates
     * to MapActivity, and the save button calls updateLocation instead of updateCustomer.
     */
    private boolean UPDATE_LOCATION;
    /**
     * First day of the first bill period. It starts as the first of the month, setUpDefaults
     * replaces it per role, and the date picker set up in setUpDueAdvanceView replaces it on each
     * pick. setUpBillingDetail shows the period from it, and saveCustomer derives status_date,
     * last_bill_date and due_date from it.
     */
    private DateGeneral start_date_cust = new DateGeneral().setFirstDayOfMonth();
    private File fileProfile;
    private ContactAdapter adapterName, adapter1, adapter2;
    private AppCompatEditText etOpeningAmount;
    /**
     * Tax setting read by setUpBillingDetail. Under the "+91" country code, 1 shows the CGST/SGST
     * label, 2 the IGST label and anything else no GST; elsewhere 1 and 2 both show as taxable and
     * anything else as no tax.
     */
    private int gstType = 0;
    /**
     * Signed opening balance: a positive value is an amount due and a negative one an advance. It
     * is set by the opening-amount watcher and by the Outstanding/Advance buttons; for example,
     * 500 typed with the advance button checked is stored as -500.
     */
    private double opening_balance_amt;
    /**
     * generate_bill value read from the stored row and sent back unchanged on update; new
     * customers always get 1 in saveCustomer.
     */
    private int generateBill;
    /**
     * Per-period delivery charge or discount from the billing sheet. A negative value is shown as
     * subtracted and a positive one as added, and saveCustomer stores it as text in
     * customer_delivery_charge_in_cur.
     */
    private double discountAdditionalCharge;
    /**
     * Items of the agent area spinner. Index 0 is the "Select Area" placeholder, so real areas
     * start at index 1.
     */
    private ArrayList<String> selectArea;


    /**
     * Wires the hardware section: the show/hide toggle, the relabelling for role "11", the list
     * adapter over setTopBoxDetailsList, the server duplicate check and the add button. Each call
     * builds a fresh adapter over the same list and replaces the click listeners, so it can run
     * more than once. It must run after onCreate has bound the hardware views, since it uses them
     * directly.
     */
    private void setUpUiForCable() {


        // The duplicate-check button is shown and hidden together with the hardware panel, so it
        // is visible only while the panel is open.
        tvHardwareDetail.setOnClickListener(v -> {
            if (findViewById(R.id.ll_stb_detail).getVisibility() != View.VISIBLE) {
                findViewById(R.id.ll_stb_detail).setVisibility(View.VISIBLE);
                tvHardwareDetail.setText("- " + getString(R.string.hideHardwareDetails));
                bt_duplicate.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_stb_detail).setVisibility(View.GONE);
                tvHardwareDetail.setText("+ " + getString(R.string.addHardwareDetails));
                bt_duplicate.setVisibility(View.GONE);

            }
        });


        // For role "11" the three hardware fields keep their storage meaning but are labelled as
        // IP number, MAC number and router number, in both the captions and the hints.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
            TextView tvSetupboxName = findViewById(R.id.tv_setupboxName);
            TextView tvSetupboxNumber = findViewById(R.id.tv_numberValue);
            TextView tvCardNumber = findViewById(R.id.tv_cardNumber);
            tvSetupboxNumber.setText(getString(R.string.iPNo));
            tvCardNumber.setText(getString(R.string.mACNo));
            tvSetupboxName.setText(R.string.router_no);
            etsetupboxNumber.setHint(getString(R.string.iPNo));
            etcardNumber.setHint(getString(R.string.mACNo));
            etsetupboxName.setHint(R.string.router_no);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcvsetupboxNumber.setLayoutManager(layoutManager);
        setupBoxNumberListAdapter = new Recycle_Cable_SetupBoxNumber_ListAdapter(setTopBoxDetailsList);
        rcvsetupboxNumber.setAdapter(setupBoxNumberListAdapter);

        // Row callbacks. A delete removes the entry. An edit copies the entry back into the input
        // fields and removes it, so the user changes it there and the add button appends it again
        // at the end of the list. The position checks ignore negative positions such as
        // RecyclerView's NO_POSITION.
        setupBoxNumberListAdapter.setOnItemClickListener(new Recycle_Cable_SetupBoxNumber_ListAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (position >= 0) {
                    setTopBoxDetailsList.remove(position);
                    setupBoxNumberListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onUpdate(int position, SetTopBoxDetail setTopBoxDetail) {
                if (position >= 0) {
                    etcardNumber.setText(setTopBoxDetail.getCardNumber());
                    etsetupboxNumber.setText(setTopBoxDetail.getSetTopBoxNumber());
                    etsetupboxName.setText(setTopBoxDetail.getSetTopBoxName());
                    etmembershipNumber.setText(setTopBoxDetail.getMembership_no());
                    try {
                        setTopBoxDetailsList.remove(position);
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    setupBoxNumberListAdapter.notifyDataSetChanged();
                }
            }
        });


        bt_duplicate = findViewById(R.id.bt_duplicate);
        // Sends the typed box number, card number and membership number to the duplicate-hardware
        // endpoint, together with this customer's server id from Utility.getServerIdCus.
        bt_duplicate.setOnClickListener(v -> {
            ProgressDialog duplicate_pd = new ProgressDialog(AddCustomerNewActivity.this);
            duplicate_pd.setMessage(getString(R.string.check_duplicate));
            duplicate_pd.show();

            Map<String, Object> map = new HashMap<>();
            map.put("customer_id", Utility.getServerIdCus(customerId));
            // When all three identifiers are empty, no request is made, and the progress dialog
            // that was just shown is dismissed at once.
            if (etsetupboxNumber.getText().toString().isEmpty() && etcardNumber.getText().toString().isEmpty() && etmembershipNumber.getText().toString().isEmpty()) {
                Utility.dismissProgressDialog(AddCustomerNewActivity.this, duplicate_pd);
            } else {
                map.put("stb_ip", etsetupboxNumber.getText().toString());
                map.put("card_mac", etcardNumber.getText().toString());
                map.put("membership_no", etmembershipNumber.getText().toString());

                UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
                userListInterface.duplicateHardwareDetails(map).enqueue(new Callback<UpdateGenralResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<UpdateGenralResponse> call, @NotNull Response<UpdateGenralResponse> response) {
                        if (response.isSuccessful()) {
                            UpdateGenralResponse updateGenralResponse = response.body();
                            if (updateGenralResponse != null) {
                                // Status 0 carries an error_type naming the field to mark with
                                // "Duplicate"; any other error_type clears the error on all three
                                // fields. The server message is toasted for both status codes,
                                // while a non-successful HTTP response only dismisses the dialog.
                                if (updateGenralResponse.getStatus_code() == 0) {
                                    if (updateGenralResponse.getError_type().equals("stb_ip")) {
                                        etsetupboxNumber.setError("Duplicate");
                                    } else if (updateGenralResponse.getError_type().equals("card_mac")) {
                                        etcardNumber.setError("Duplicate");
                                    } else if (updateGenralResponse.getError_type().equals("membership_no")) {
                                        etmembershipNumber.setError("Duplicate");
                                    } else {
                                        etsetupboxNumber.setError(null);
                                        etcardNumber.setError(null);
                                        etmembershipNumber.setError(null);

                                    }
                                    Toast.makeText(AddCustomerNewActivity.this, updateGenralResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(AddCustomerNewActivity.this, updateGenralResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        Utility.dismissProgressDialog(AddCustomerNewActivity.this, duplicate_pd);
                    }

                    @Override
                    public void onFailure(@NotNull Call<UpdateGenralResponse> call, @NotNull Throwable t) {
                        // IOException and JsonSyntaxException are both shown as the
                        // connect-to-internet message, and any other failure shows its own
                        // message. Every network call in this screen uses the same split.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(AddCustomerNewActivity.this, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(AddCustomerNewActivity.this, t.getMessage());
                        }
                        Utility.dismissProgressDialog(AddCustomerNewActivity.this, duplicate_pd);

                    }
                });
            }

        });

        // Adds the typed hardware entry to the list. At least one of name, number or card must be
        // filled, and a membership number alone is rejected; for example, filling only membership
        // "M1" gives the please-enter toast. The inputs keep their text after the entry is added.
        ivaddSetupBoxNumber.setOnClickListener(v -> {
            String et_set_top_boxNumber = "";
            String etcard_number = "";
            String etsetupbox_Name = "";
            String et_membership = "";
            if (!TextUtils.isEmpty(etsetupboxNumber.getText())) {
                et_set_top_boxNumber = etsetupboxNumber.getText().toString().trim();
            }
            if (!TextUtils.isEmpty(etcardNumber.getText())) {
                etcard_number = etcardNumber.getText().toString().trim();
            }
            if (!TextUtils.isEmpty(etsetupboxName.getText())) {
                etsetupbox_Name = etsetupboxName.getText().toString().trim();
            }
            if (!TextUtils.isEmpty(etmembershipNumber.getText())) {
                et_membership = etmembershipNumber.getText().toString().trim();
            }
            if (TextUtils.isEmpty(etsetupbox_Name) && TextUtils.isEmpty(et_set_top_boxNumber) && TextUtils.isEmpty(etcard_number)) {

                String message = getString(R.string.pleaseentersettopBoxMsg);
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
                    message = getString(R.string.pleaseEnterModemNumberCardNumber);
                }
                Toast.makeText(AddCustomerNewActivity.this, message, Toast.LENGTH_SHORT).show();
            } else {
                setTopBoxDetailsList.add(new SetTopBoxDetail(etsetupbox_Name, et_set_top_boxNumber, etcard_number, et_membership));
                setupBoxNumberListAdapter.notifyDataSetChanged();
            }

        });
    }


    /**
     * Chooses bill type, first-period start, bill frequency and tax type from shared preferences,
     * with role-based fallbacks. The cable, ISP, gym, coaching and rent roles fall back to bill
     * type 1 and all others to 0. Coaching and every role outside that group start the period with
     * setFirstDayOfMonth, while cable, ISP, gym and rent use a plain new DateGeneral().
     */
    private void setUpDefaults() {
        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleGym() || SharedPreferencesManager.isRoleCoaching() || SharedPreferencesManager.isRoleRent()) {
            billType = SharedPreferencesManager.getSharedInt(mContext, "bill_type", 1);
            if (SharedPreferencesManager.isRoleCoaching()) {
                start_date_cust = new DateGeneral().setFirstDayOfMonth();
            } else {
                start_date_cust = new DateGeneral();
            }
        } else {
            billType = SharedPreferencesManager.getSharedInt(mContext, "bill_type", 0);
            start_date_cust = new DateGeneral().setFirstDayOfMonth();
        }


        // The third argument is the fallback passed to getSharedInt: 30 (days) for cable and ISP,
        // -1 (one month) for gym, coaching and rent, and 0 (calendar month) for every other role,
        // with the meanings used in setUpBillingDetail.
        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()) {
            billDays = SharedPreferencesManager.getSharedInt(mContext, "bill_frequency", 30);
        } else {
            if (SharedPreferencesManager.isRoleGym() || SharedPreferencesManager.isRoleCoaching() || SharedPreferencesManager.isRoleRent()) {
                billDays = SharedPreferencesManager.getSharedInt(mContext, "bill_frequency", -1);
            } else {
                billDays = SharedPreferencesManager.getSharedInt(mContext, "bill_frequency", 0);
            }

        }
        // Both branches read gst_type with a fallback of 0, so every role gets the same tax
        // default.
        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()) {
            gstType = SharedPreferencesManager.getSharedInt(mContext, "gst_type", 0);
        } else {
            gstType = SharedPreferencesManager.getSharedInt(mContext, "gst_type", 0);
        }
    }


    /**
     * Starts the permission array with the contact read and write permissions. The location click
     * reuses the same two slots for the location permissions.
     */
    public AddCustomerNewActivity() {
        permissions = new String[2];
        permissions[0] = Manifest.permission.READ_CONTACTS;
        permissions[1] = Manifest.permission.WRITE_CONTACTS;
    }

    /**
     * Shows the picker dialog for a document photo. The remove option and its separator are
     * hidden, so only camera and gallery are offered, and each choice dismisses the dialog before
     * it checks permissions.
     */
    private void PickImage() {
        Dialog fcd = new Dialog(this);
        Window window = fcd.getWindow();
        if (window != null) {
            // requestFeature must be called before setContentView adds content to the window, or
            // Android throws, so the no-title flag is set first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        fcd.setContentView(R.layout.dialog_pick_image);
        TextView fcdCamera = fcd.findViewById(R.id.fcd_tv_camera);
        TextView fcdGallery = fcd.findViewById(R.id.fcd_tv_gallery);
        View line_seprater1 = fcd.findViewById(R.id.line_seprater1);
        TextView fcdRemove = fcd.findViewById(R.id.fcd_tv_remove);
        line_seprater1.setVisibility(View.GONE);
        fcdRemove.setVisibility(View.GONE);

        fcdCamera.setOnClickListener(v -> {
            fcd.dismiss();
            // Without camera permission only the permission request is made, and openCamera is not
            // called on this tap.
            if (marshMallowPermission.checkPermissionForCamera()) {
                openCamera();
            } else {
                marshMallowPermission.requestPermissionForCamera();
            }
        });

        fcdGallery.setOnClickListener(v -> {
            fcd.dismiss();
            // Up to API 32 the gallery is gated on storage permission, and the explanatory popup
            // appears only when both read and write are denied, so either one granted is enough.
            // From API 33 the gallery opens without this check.
            if (Build.VERSION.SDK_INT <= 32) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(this, false);
                } else {
                    openGallery();
                }

            } else {
                openGallery();
            }
        });


        fcd.show();
    }

    private Uri fileUri;
    private static final int PICK_CAMERA_IMAGE = 10;

    private void openCamera() {
        if (!new File(getCacheDir().getPath() + "/image").exists()) {
            new File(getCacheDir().getPath() + "/image").mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileProfile = new File(getCacheDir().getPath() + "/image", "imageProfile.jpg");
        if (!fileProfile.exists()) {
            try {
                fileProfile.createNewFile();
            } catch (IOException e) {
                Log.d("Exception", e.toString());
            }
        }
        fileUri = FileProvider.getUriForFile(this, "com.mydomain.fileprovider", fileProfile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, PICK_CAMERA_IMAGE);
    }

    /**
     * Lets the user pick any image through a chooser. The cache image folder is created here as
     * well, because the crop result is later written into it; the pick arrives as SELECT_FILE.
     */
    private void openGallery() {
        if (!new File(getCacheDir().getPath() + "/image").exists()) {
            new File(getCacheDir().getPath() + "/image").mkdirs();
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooser = Intent.createChooser(intent, "Select file to upload ");
        startActivityForResult(chooser, SELECT_FILE);
    }

    // Scales the picked image down to at most 1000px height and uploads the compressed file
    private void compressImage() {
        File actualImage = new File(filePath);
        int imageorientation = bitmap.getHeight();
        int image_Width = bitmap.getWidth();
        float imageHeight = 0;
        float imageWidth = 0;
        // Only the height is capped, and the width keeps the aspect ratio. A 3000x4000 photo
        // (width x height) becomes 750x1000 (3000 / 4000 * 1000), a 4000x1200 photo becomes
        // 3333x1000, and anything 1000 high or less keeps its size. The cast to float keeps the
        // division from truncating to 0.
        if (bitmap.getHeight() > 1000) {
            imageHeight = 1000;
            imageWidth = (float) image_Width / imageorientation * imageHeight;
        } else {
            imageHeight = imageorientation;
            imageWidth = image_Width;
        }
        // Compression runs on the io scheduler and the upload starts on the main thread. A
        // compression error is printed and shown, and no upload follows.
        new Compressor(this)
                .setMaxWidth((int) imageWidth)
                .setMaxHeight((int) imageHeight)
                .setQuality(75)
                .compressToFileAsFlowable(actualImage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File compressedFile) {
                        transactionWithImage(compressedFile);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(AddCustomerNewActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uploads the compressed image as a multipart request with three text parts and an image part
     * named "doc_" plus the current millisecond time and ".jpg". When the body has status 1, the
     * returned URL and image name are appended to listOfDocument with an empty display name; other
     * status codes add nothing and show nothing. The progress dialog is Utility's shared one, so
     * showProgressDialog here pairs with hideProgressDialog in both callbacks.
     */
    private void transactionWithImage(File compressedFile) {
        Utility.showProgressDialog(this, R.string.wait);
        UserListInterface user_instance = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Map<String, RequestBody> map = new HashMap<>();
        map.put("model_type", RequestBody.create(MediaType.parse("text/plain"), "profile"));
        map.put("type", RequestBody.create(MediaType.parse("text/plain"), "profile"));
        RequestBody fileReqBody = RequestBody.create(MediaType.parse("image/*"), compressedFile);
        map.put("Name", RequestBody.create(MediaType.parse("text/plain"), "doc"));
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", "doc" + "_" + System.currentTimeMillis() + ".jpg", fileReqBody);
        Call<UploadImageResponse> call1 = user_instance.addCustomerDocData(map, part);
        call1.enqueue(new Callback<UploadImageResponse>() {
            @Override
            public void onResponse(@NotNull Call<UploadImageResponse> call, @NotNull Response<UploadImageResponse> response) {
                Utility.hideProgressDialog();
                // filePath is cleared when a body arrives or when the call fails; an unsuccessful
                // HTTP response without a body leaves it as it was.
                if (response.isSuccessful() && response.body() != null) {
                    filePath = "";
                    if (response.body().getStatusCode() == 1) {
                        listOfDocument.add(new DocumentData(response.body().getImage_url(), response.body().getImage(), ""));
                        recycle_document_listAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<UploadImageResponse> call, @NotNull Throwable t) {
                filePath = "";
                Utility.hideProgressDialog();
                filePath = "";
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(AddCustomerNewActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(AddCustomerNewActivity.this, t.getMessage());
                }

            }
        });

    }

    /**
     * Starts the crop screen with no extras, so the caller must first put the source file in
     * Utility.MFILETEMP. A where of 1 uses request code 100 and 2 uses 200, any other value starts
     * nothing, and onActivityResult handles only 100.
     */
    private void startCropImage(int where) {
        Intent intent = new Intent(this, CropImageFram.class);
        if (where == 1) {
            startActivityForResult(intent, 100);
        } else if (where == 2) {
            startActivityForResult(intent, 200);
        }
    }

    /**
     * Runs once per instance and registers every listener on the form. The visibility rules
     * further down read customerId and the role, so they must stay after the intent extras are
     * read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer_new);
        RecyclerView rcvDocument = findViewById(R.id.rcv_document);

        rootView = findViewById(R.id.root);
        btnDate = findViewById(R.id.btn_date);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tv_tax_type = findViewById(R.id.text_tax_type);
        et_location1 = findViewById(R.id.et_location1);
        tilCustName = findViewById(R.id.til_cust_name);
        tilArea = findViewById(R.id.til_area);
        spn_agents_area = findViewById(R.id.spn_agents_area);
        // Areas for the agent spinner come from a JSON array string saved under Utility.AGENT_AREA
        // and are placed after the "Select Area" placeholder. If the string does not parse, the
        // spinner holds only the placeholder.
        selectArea = new ArrayList<>();
        String jsonArea = SharedPreferencesManager.getSharedString(this, Utility.AGENT_AREA);
        selectArea.add("Select Area");
        selectArea.addAll(getAreaArray(jsonArea));
        ArrayAdapter<String> agentsSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, selectArea);
        spn_agents_area.setAdapter(agentsSpinnerAdapter);

        LinearLayout llLocation = findViewById(R.id.ll_location);
        // Opens the map picker once both location permissions are granted, and otherwise requests
        // them. In location mode the map gets the stored coordinates, an "UPDATE" flag and the
        // server id. After returning, onResume shows Utility.ADDRESS, and the save paths read
        // Utility.LATITUDE and Utility.LONGITUDE.
        llLocation.setOnClickListener(v -> {
            permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
            permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
            if (marshMallowPermission.checkPermissionForACCESS_COARSE_LOCATION() && marshMallowPermission.checkPermissionForACCESS_FINE_LOCATION()) {

                if (UPDATE_LOCATION) {
                    // Maps the local customerId to its server id through the map returned by
                    // CustomerLocalServer.IDLocaltoServer, replacing any servercid loaded from the
                    // detail row.
                    servercid = new CustomerLocalServer().IDLocaltoServer(AddCustomerNewActivity.this).get(customerId);
                    Intent intent = new Intent(AddCustomerNewActivity.this, MapActivity.class);
                    intent.putExtra("LATITUDE", latitude);
                    intent.putExtra("LONGITUDE", longitude);
                    intent.putExtra("UPDATE", true);
                    intent.putExtra("CUSTOMER_ID", servercid);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(AddCustomerNewActivity.this, MapActivity.class));
                }
            } else {
                marshMallowPermission.requestPermission(permissions);
            }

        });
        // Choosing an area copies it into the locality field that saveCustomer and updateCustomer
        // read, and choosing the placeholder clears that field.
        spn_agents_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (selectArea.get(i).equalsIgnoreCase("Select Area")) {
                    pcdactvlocality.setText("");
                } else {
                    pcdactvlocality.setText(selectArea.get(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tilCustomerCode = findViewById(R.id.til_customer_code);
        tvBillDetail = findViewById(R.id.tv_bill_detail);
        llBillDetail = findViewById(R.id.ll_bill_detail);
        RelativeLayout rlVideo = findViewById(R.id.rl_video);
        // Publishes this instance in the static addCustomerNewActivity field; onDestroy sets it
        // back to null.
        addCustomerNewActivity = this;
        cardBillDetal = findViewById(R.id.card_bill_detail);
        cardOpeningBalance = findViewById(R.id.card_opening_balance);
        TextView tvRupee = findViewById(R.id.iv_ruppee);
        tvRupee.setText(Utility.getCurrencySymbol());
        rlVideo.setOnClickListener(v -> Utility.onYouTubeWithLanguage(AddCustomerNewActivity.this, "BA9iANk6jSY", "0vsikTIJ6uw"));


        // Toggles the bill detail section. The "+ " and "- " prefixes on the caption show whether
        // it is hidden or shown, the same pattern the other section toggles use.
        tvBillDetail.setOnClickListener(v -> {
            if (llBillDetail.getVisibility() == View.VISIBLE) {

                llBillDetail.setVisibility(View.GONE);
                tvBillDetail.setText("+ " + getString(R.string.addBillDetail));
            } else {
                llBillDetail.setVisibility(View.VISIBLE);
                tvBillDetail.setText("- " + getString(R.string.hideBillDetail));
            }
        });
        // Clears coordinates left in Utility by earlier map use. saveCustomer stores latitude and
        // longitude only when both are non-zero, so a location is saved only if one is picked on
        // this screen.
        Utility.LATITUDE = 0;
        Utility.LONGITUDE = 0;

        TextInputLayout tilGst = findViewById(R.id.tip_gstView);
        etgstnumber = findViewById(R.id.et_gst_number);

        et_customer_code = findViewById(R.id.et_customer_code);
        etsecurityDeposit = findViewById(R.id.et_securityDeposit);
        ImageView ivaddMobileNo1 = findViewById(R.id.add_mobile_no2);
        ImageView ivaddMobileNo0 = findViewById(R.id.add_mobile_no1);
        ImageView ivaddCustName = findViewById(R.id.add_cust_name);
        etmembershipNumber = findViewById(R.id.et_membershipNumber);
        etcardNumber = findViewById(R.id.et_cardNumber);
        rcvsetupboxNumber = findViewById(R.id.rcv_setupboxNumber);
        ivaddSetupBoxNumber = findViewById(R.id.iv_addSetupBoxNumber);
        etsetupboxNumber = findViewById(R.id.et_setupboxNumber);
        etsetupboxName = findViewById(R.id.et_setupboxName);
        LockableScrollView scroll_view = findViewById(R.id.scroll);

        AppCompatButton btn_save = findViewById(R.id.btn_save);
        etdeliveryaddress = findViewById(R.id.et_delivery_address);
        etemail = findViewById(R.id.et_email);
        etMobile2 = findViewById(R.id.et_Mobile2);
        etMobile1 = findViewById(R.id.et_Mobile1);
        etseqno = findViewById(R.id.et_seq_no);
        pcdactvlocality = findViewById(R.id.pcd_actv_locality);
        et_remark = findViewById(R.id.et_remark);
        etbillname = findViewById(R.id.et_bill_name);
        etcustname = findViewById(R.id.et_cust_name);
        // Rent roles relabel the name and code fields for tenants; coaching relabels them later,
        // in setUpUiForCoaching.
        if (SharedPreferencesManager.isRoleRent()) {
            etcustname.setHint(getString(R.string.tenant_name));
            tilCustName.setHint(getString(R.string.tenant_name));
            tilCustomerCode.setHint(getString(R.string.tenant_code));
        }
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> onBackPressed());
        tvMoreDetail = findViewById(R.id.tv_more_detail);
        tv_locationView = findViewById(R.id.tv_locationView);
        tvHardwareDetail = findViewById(R.id.tv_hardware_detail);
        cardOutstanding = findViewById(R.id.card_outstanding);
        cardAdvance = findViewById(R.id.card_advance);
        // setUpDefaults must come first, because setUpBillingDetail unboxes billDays, which stays
        // null until setUpDefaults assigns it, and setUpDueAdvanceView, called further down, shows
        // the start_date_cust chosen there.
        setUpDefaults();
        setUpBillingDetail();

        marshMallowPermission = new MarshMallowPermission(this);
        if (SharedPreferencesManager.isRoleCoaching()) {
            tvTitle.setText(R.string.add_student);
        } else if (SharedPreferencesManager.isRoleRent()) {
            tvTitle.setText(R.string.add_tenant);
        } else {
            tvTitle.setText(R.string.title_add_customer);
        }

        // Any extras switch on the edit path: customerId comes from EXTRA_CUSTOMER_ID and is 0
        // when absent, the coordinates and UPDATE flag are read, the title changes and the detail
        // loader starts. The help video row is shown only when the id is 0.
        if (getIntent().getExtras() != null) {
            customerId = getIntent().getExtras().getInt("EXTRA_CUSTOMER_ID");
            latitude = getIntent().getExtras().getDouble("LATITUDE");
            longitude = getIntent().getExtras().getDouble("LONGITUDE");
            UPDATE_LOCATION = getIntent().getExtras().getBoolean("UPDATE");

            if (customerId == 0) {
                rlVideo.setVisibility(View.VISIBLE);
            } else {
                rlVideo.setVisibility(View.GONE);
            }

            if (UPDATE_LOCATION) {


                et_location1.setText(Utility.ADDRESS);
                findViewById(R.id.ll_name).setVisibility(View.GONE);
                findViewById(R.id.ll_mobile).setVisibility(View.GONE);
                findViewById(R.id.ll_are).setVisibility(View.GONE);
                tvMoreDetail.setVisibility(View.GONE);
                tv_locationView.setVisibility(View.GONE);
                findViewById(R.id.rl_location).setVisibility(View.VISIBLE);
                // Coordinates of exactly 0 skip the lookup and keep Utility.ADDRESS in the field.
                // Geocoder can do network or disk work, so it runs on a plain thread and posts the
                // text back through runOnUiThread; an IOException is only logged.
                if (latitude != 0 && longitude != 0) {
                    // Resolve the stored coordinates to a readable address off the UI thread
                    new Thread(() -> {
                        Geocoder geocoder = new Geocoder(AddCustomerNewActivity.this, Locale.getDefault());
                        try {
                            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                            if (addressList != null && !addressList.isEmpty()) {
                                StringBuilder result = new StringBuilder();
                                Address address = addressList.get(0);
                                result.append(address.getAddressLine(0));
                                // Appends every non-null address line after the first with ", ",
                                // e.g. lines "12 Main St" and "Springfield" give "12 Main St,
                                // Springfield".
                                for (int i = 1; i<= address.getMaxAddressLineIndex(); i++) {

                                    if(address.getAddressLine(i)!=null){
                                        result.append(", ").append(address.getAddressLine(i));
                                    }
                                }
                                runOnUiThread(() -> et_location1.setText(result.toString()));
                            }
                        } catch (IOException e) {
                            Log.d("Exception", e.toString());
                        }
                    }).start();
                }
            }

            if (SharedPreferencesManager.isRoleCoaching()) {
                tvTitle.setText(R.string.change_student_detail);
            } else if (SharedPreferencesManager.isRoleRent()) {
                tvTitle.setText(R.string.change_tenant_detail);
            } else {
                if (UPDATE_LOCATION) {
                    tvTitle.setText(R.string.changeLocationDetail);

                } else {
                    tvTitle.setText(R.string.title_activity_customer_detail_edit);
                }
            }
            // Results arrive in onLoadFinished under CUSTOMER_DETAIL_LOADER. The query uses
            // customerId, so the extra must be read before this call.
            LoaderManager.getInstance(this).initLoader(CUSTOMER_DETAIL_LOADER, null, this);
        }
        // Roles "5" and "11" keep the GST number field and the hardware card, and all other roles
        // hide both. Role "9" then shows the GST field again. For an existing customer, role "9"
        // also locks the security deposit and lets the name and bill name be edited only with
        // KEY_CAN_EDIT_CUSTOMER.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {

        } else {
            tilGst.setVisibility(View.GONE);
            findViewById(R.id.card_setup_box).setVisibility(View.GONE);

            if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
                if (customerId != 0) {
                    etsecurityDeposit.setEnabled(false);
                    etbillname.setEnabled(SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_CUSTOMER));
                    etcustname.setEnabled(SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_CUSTOMER));
                    findViewById(R.id.card_setup_box).setVisibility(View.GONE);
                }
                tilGst.setVisibility(View.VISIBLE);
            }
        }
        // The hardware section is wired when the role or parent role is "5" or "11"; otherwise
        // coaching gets its relabelling, so the two never run together.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("5") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("11")) {
            setUpUiForCable();
        } else {
            if (SharedPreferencesManager.isRoleCoaching()) {
                setUpUiForCoaching();
            }
        }
        // Runs after the role rules, so outside the "+91" country code the GST number field stays
        // hidden even for roles that showed it, and the tax label switches to the generic tax
        // type.
        if (!Utility.getCountryCode().equalsIgnoreCase("+91")){
            tilGst.setVisibility(View.GONE);
            tv_tax_type.setText(getString(R.string.taxType));
        }

        scroll_view.setFillViewport(true);
        // Role "9" picks the area from the agent spinner, and every other role types it into the
        // locality field; either way the locality field is what gets saved.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
            tilArea.setVisibility(View.GONE);
            spn_agents_area.setVisibility(View.VISIBLE);
        } else {
            tilArea.setVisibility(View.VISIBLE);
            spn_agents_area.setVisibility(View.GONE);
        }


        // Existing customers cannot change billing or opening balance here: those cards are hidden
        // and the button gets the update label. The name watcher below applies the same rule
        // whenever the name changes.
        if (customerId != 0) {
            tv_locationView.setVisibility(View.GONE);
            btn_save.setText(R.string.label_update);
            MyApplication.sendLogScreen("Update Customer Screen");
            cardBillDetal.setVisibility(View.GONE);
            cardOpeningBalance.setVisibility(View.GONE);
        } else {
            MyApplication.sendLogScreen("Add Customer Screen");
        }

        tvMoreDetail.setOnClickListener(v -> {
            if (findViewById(R.id.ll_additional_info).getVisibility() != View.VISIBLE) {
                findViewById(R.id.ll_additional_info).setVisibility(View.VISIBLE);
                tvMoreDetail.setText("- " + getString(R.string.hideDetails));
            } else {
                findViewById(R.id.ll_additional_info).setVisibility(View.GONE);
                tvMoreDetail.setText("+ " + getString(R.string.showMoreDetails));
            }
        });

        tv_locationView.setOnClickListener(v -> {
            if (findViewById(R.id.rl_location).getVisibility() != View.VISIBLE) {
                findViewById(R.id.rl_location).setVisibility(View.VISIBLE);
                tv_locationView.setText(getString(R.string.hidecustomerLocation));
            } else {
                findViewById(R.id.rl_location).setVisibility(View.GONE);
                tv_locationView.setText(getString(R.string.customerLocation));
            }
        });

        // Phone.CONTENT_TYPE makes the picker return a phone data row, from which onActivityResult
        // reads the NUMBER column. Without contact permission a popup is shown instead of the
        // picker.
        ivaddMobileNo0.setOnClickListener(view -> {
            if (marshMallowPermission.checkPermissionForREAD_CONTACTS()) {
                Intent contactPickerIntent =
                        new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(Intent.createChooser(contactPickerIntent, "Select Contact"), PICK_MOBILE_NO_1);
            } else {
                Utility.showdialogPermissionPopup(this);
            }

        });

        ivaddMobileNo1.setOnClickListener(view -> {
            if (marshMallowPermission.checkPermissionForREAD_CONTACTS()) {
                Intent contactPickerIntent =
                        new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(Intent.createChooser(contactPickerIntent, "Select Contact"), PICK_MOBILE_NO_2);
            } else {
                Utility.showdialogPermissionPopup(this);
            }
        });

        ivaddCustName.setOnClickListener(view -> {
            // For role "9" editing an existing customer without KEY_CAN_EDIT_CUSTOMER, the contact
            // picker does nothing, in line with the disabled name field.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("9") && customerId != 0 && !SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_EDIT_CUSTOMER)) {


            } else {
                if (marshMallowPermission.checkPermissionForREAD_CONTACTS()) {
                    Intent contactPickerIntent =
                            new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(Intent.createChooser(contactPickerIntent, "Select Contact"), PICK_ALL);
                } else {
                    Utility.showdialogPermissionPopup(this);
                }
            }


        });

        etcustname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes card visibility on every change. An empty name hides the document,
                // hardware, bill and opening balance cards, and a non-empty name shows bill,
                // opening balance and documents only in add mode.
                String custName = etcustname.getText().toString();
                if (!isNameAdded) {
                    isNameAdded = true;
                }
                if (custName.isEmpty()) {
                    findViewById(R.id.card_document).setVisibility(View.GONE);
                    findViewById(R.id.card_setup_box).setVisibility(View.GONE);
                    cardBillDetal.setVisibility(View.GONE);
                    cardOpeningBalance.setVisibility(View.GONE);


                } else {
                    if (customerId != 0) {
                        cardBillDetal.setVisibility(View.GONE);
                        cardOpeningBalance.setVisibility(View.GONE);
                        findViewById(R.id.card_document).setVisibility(View.GONE);
                    } else {
                        cardBillDetal.setVisibility(View.VISIBLE);
                        cardOpeningBalance.setVisibility(View.VISIBLE);
                        findViewById(R.id.card_document).setVisibility(View.VISIBLE);
                    }
                    // Hardware and document rules for a named customer in add mode: a parent role
                    // "5" or "11" with KEY_CAN_ADD_CUSTOMER shows both, and an own role "5" or
                    // "11" shows hardware and keeps the document card shown above. Any other case
                    // hides both, including add mode for other roles and edit mode for every role.
                    if ((SharedPreferencesManager.getParentRole().equalsIgnoreCase("5") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("11")) && SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_ADD_CUSTOMER) && customerId == 0) {
                        findViewById(R.id.card_setup_box).setVisibility(View.VISIBLE);
                        findViewById(R.id.card_document).setVisibility(View.VISIBLE);
                    } else if ((SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11")) && customerId == 0) {
                        findViewById(R.id.card_setup_box).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.card_setup_box).setVisibility(View.GONE);
                        findViewById(R.id.card_document).setVisibility(View.GONE);
                    }
                }


                // Every change to the name is copied into the bill name, so code that loads both
                // must set the name first and the bill name after it, as onLoadFinished does.
                etbillname.setText(custName);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Autocomplete is attached only when contacts are readable and already cached in
        // MyApplication; otherwise onRequestPermissionsResult can attach it later.
        if (new MarshMallowPermission(this).checkPermissionForREAD_CONTACTS()) {
            if (!MyApplication.getApp().getContactModels().isEmpty()) {
                setAutoCompleteEditText();
            }
        }

        // Mobile 1 may be empty; otherwise it must not start with "0" and must have at least 10
        // characters. For example, "0987654321" and "98765" are both rejected with a toast before
        // any save. Mobile 2 and the number normalisation are checked later, inside saveCustomer
        // and updateCustomer.
        btn_save.setOnClickListener(v -> {
            String mobile1 = etMobile1.getText().toString().trim();
            if (mobile1.isEmpty() || (!mobile1.startsWith("0") && mobile1.length() >= 10)) {

                if (customerId == 0) {
                    saveCustomer();
                } else {
                    // Location mode sends the delivery address text and the coordinates held in
                    // Utility. If no point was picked, these are the 0 values set near the start
                    // of onCreate.
                    if (UPDATE_LOCATION) {
                        String addressString = etdeliveryaddress.getText().toString().trim();
                        latitude = Utility.LATITUDE;
                        longitude = Utility.LONGITUDE;
                        updateLocation(servercid, latitude, longitude, addressString);
                    } else {
                        updateCustomer();
                    }
                }


            } else {
                Toast.makeText(this, getString(R.string.pleaseEnterValid), Toast.LENGTH_SHORT).show();
            }
        });


        // Must run after setUpDefaults, because the date picker is initialised with
        // start_date_cust.
        setUpDueAdvanceView();


        // The sheet returns the whole billing choice. Copying bill type, tax, frequency and
        // delivery charge into the fields and redrawing the summary keeps the card and the later
        // save in step.
        addBillingDetailBottomSheet.setCallBack(new AddBillingDetailBottomSheet.OnDetailSet() {
            @Override
            public void onDetailSet(CustomerUpdateRequest customerUpdateRequest) {
                billType = customerUpdateRequest.getBill_type();
                gstType = customerUpdateRequest.getIgst_applicable();
                billDays = customerUpdateRequest.getBill_frequency();
                discountAdditionalCharge = customerUpdateRequest.getCutomer_delivery_charge_in_cur();
                setUpBillingDetail();


            }

            @Override
            public void onShow() {

                // Shrinks the form slightly while the sheet is visible and restores it on hide.
                rootView.animate().scaleX(0.97f).scaleY(0.97f).start();
            }

            @Override
            public void onHide() {
                rootView.animate().scaleX(1f).scaleY(1f).start();
            }
        });

        tv_document_detail = findViewById(R.id.tv_document_detail);
        tv_document_detail.setOnClickListener(v -> {
            if (findViewById(R.id.ll_documnet_detail).getVisibility() != View.VISIBLE) {
                findViewById(R.id.ll_documnet_detail).setVisibility(View.VISIBLE);
                tv_document_detail.setText(getString(R.string.hide_student_document));
            } else {
                findViewById(R.id.ll_documnet_detail).setVisibility(View.GONE);
                tv_document_detail.setText(getString(R.string.add_student_document));

            }
        });


        TouchEffectTextView fcd_add_document = findViewById(R.id.fcd_add_document);
        // Adding a document needs a saved plan_end_date. With none stored, the premium popup is
        // shown and no picker opens.
        fcd_add_document.setOnClickListener(v -> {
            String plan_end_date = SharedPreferencesManager.getSharedString(this, "plan_end_date");
            if (plan_end_date.isEmpty()) {
                Utility.showPremiumFeature(this, false);
            } else {
                PickImage();

            }
        });


        LinearLayoutManager llm_setupbox = new LinearLayoutManager(this);
        llm_setupbox.setOrientation(RecyclerView.HORIZONTAL);

        // The adapter wraps listOfDocument itself, so uploads appended in transactionWithImage
        // appear after notifyDataSetChanged.
        rcvDocument.setLayoutManager(llm_setupbox);
        recycle_document_listAdapter = new Recycle_document_ListAdapter(listOfDocument);
        rcvDocument.setAdapter(recycle_document_listAdapter);
    }

    private TextView tv_locationView;
    private FajCheckButton cardAdvance;

    /**
     * Sends the new coordinates and address text for servercid, using the agent endpoint for role
     * "9" and the general one otherwise. The dialog cannot be cancelled, so the user waits for an
     * answer. Status 1 rebuilds the customer index and closes the screen, and any other answer
     * toasts a server issue and leaves the screen open.
     */
    private void updateLocation(int servercid, double latitude, double longitude, String addressString) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.wait));
        pd.setCancelable(false);
        pd.show();
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Map<String, Object> hmap = new HashMap<>();
        hmap.put("customer_id", servercid + "");
        hmap.put("latitude", latitude + "");
        hmap.put("longitude", longitude + "");
        hmap.put("cus_address", addressString);
        Call<UpdateGenralResponse> call = userListInterface.updateLocation(hmap);
        if (SharedPreferencesManager.getRole().equals("9")) {
            call = userListInterface.updateLocationAgent(hmap);
        }
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NotNull Call<UpdateGenralResponse> call, @NotNull Response<UpdateGenralResponse> response) {
                pd.dismiss();
                if (response.isSuccessful() && response.body() != null && response.body().getStatus_code() == 1) {
                    Utility.customerIndex(AddCustomerNewActivity.this);
                    finish();
                } else {
                    Toast.makeText(AddCustomerNewActivity.this, R.string.server_issue, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NotNull Call<UpdateGenralResponse> call, @NotNull Throwable t) {
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(AddCustomerNewActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(AddCustomerNewActivity.this, t.getMessage());
                }
                Utility.dismissProgressDialog(AddCustomerNewActivity.this, pd);

            }
        });

    }

    /**
     * Handles only request code 1005. When contacts can be read, the contact sync service starts,
     * as a foreground service from Android O where background starts are restricted, and
     * autocomplete is attached if contacts are already cached; with an empty cache it is not
     * attached on this call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && requestCode == 1005) {
            if (getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, GetAllContact.class));
                } else {
                    startService(new Intent(this, GetAllContact.class));
                }
                List<ContactModel> contactModel = MyApplication.getApp().getContactModels();
                if (!contactModel.isEmpty()) {
                    setAutoCompleteEditText();
                }
            }
        }
    }

    /**
     * Parses a JSON array of area names and skips empty entries, e.g. ["North","","East"] gives
     * [North, East]. A string that is not a JSON array gives an empty list after the error is
     * logged.
     */
    public List<String> getAreaArray(String areaArray) {
        List<String> area = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(areaArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!TextUtils.isEmpty(jsonArray.getString(i))) {
                    area.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            Log.d("Exception", e.toString());
        }
        return area;
    }

    /**
     * Redraws the billing summary from billType, gstType, discountAdditionalCharge, billDays and
     * start_date_cust. It looks up its views and resets the edit listener on every call, so it can
     * be rerun whenever one of those fields changes, as the bottom sheet callback and the date
     * picker do.
     */
    private void setUpBillingDetail() {
        TextView tvBillType = findViewById(R.id.tv_bll_type);
        TextView tvGSTType = findViewById(R.id.tv_gst_type);
        TextView tvBillFrequency = findViewById(R.id.tv_bll_frequency);
        TextView tvFrequencyDate = findViewById(R.id.tv_period);
        TouchEffectTextView fc_editBill = findViewById(R.id.fcd_tv_edit_bill);
        TextView tvdd = findViewById(R.id.tv_delivery_discount);
        TextView tv_delivery_discount = findViewById(R.id.tv_delivery_discount_label);
        // The sheet receives customerId and an is_new_customer flag of true each time it opens.
        fc_editBill.setOnClickListener(view -> {
            Bundle bundle = new Bundle();

            bundle.putInt(Utility.CUSTOMER_ID, customerId);
            bundle.putBoolean("is_new_customer", true);
            addBillingDetailBottomSheet.setArguments(bundle);
            if (!addBillingDetailBottomSheet.isAdded()){
                addBillingDetailBottomSheet.show(getSupportFragmentManager(), "Billing");

            }else{
                addBillingDetailBottomSheet.showDialog();
            }
        });
        tvBillType.setText(billType == 0 ? R.string.postpaid : R.string.prepaid);
        if(Utility.getCountryCode().equalsIgnoreCase("+91")) {
            if (gstType == 1) {
                tvGSTType.setText(R.string.label_cgst_sgst);
            } else if (gstType == 2) {
                tvGSTType.setText(R.string.label_igst);
            } else {
                tvGSTType.setText(R.string.label_no_gst);
            }
        }else {
            if(gstType == 1){
                tvGSTType.setText(getString(R.string.taxable));
            }else if(gstType == 2){
                tvGSTType.setText(getString(R.string.taxable));
            }else{
                tvGSTType.setText(getString(R.string.noTax));
            }
        }
        // A negative charge is a discount: the absolute amount is formatted and paired with the
        // subtracted word. For example, -20 shows 20 subtracted and 20 shows 20 added.
        if (discountAdditionalCharge < 0) {
            tvdd.setText(getString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.subtracted)));
        } else {
            tvdd.setText(getString(R.string.des_advance_discount, Utility.format_amount_in_cur(Math.abs(discountAdditionalCharge)), getString(R.string.added)));

        }
        DateGeneral date_billdt_cust = new DateGeneral();
        String bill_frequency_info;
        // End of the first bill period: 0 ends it on the last day of the start month, a positive
        // count n ends it n - 1 days after the start so the period spans n days, and a negative
        // count -m adds m months. For example, billDays 30 starting on the 5th of a 30-day month
        // ends 29 days later, on the 4th of the next month.
        if (billDays.intValue() == 0) {
            date_billdt_cust = start_date_cust.setLastDayOfMonth();
            bill_frequency_info = getString(R.string.des_monthly_bill);
        } else {
            if (billDays.intValue() > 0) {
                date_billdt_cust = start_date_cust.addDays(billDays.intValue() - 1);
                bill_frequency_info = getString(R.string.des_custom_bill, String.valueOf(billDays));
            } else {
                date_billdt_cust = start_date_cust.addMonths(Math.abs(billDays.intValue()), true);
                bill_frequency_info = getString(R.string.des_mnth_bill, String.valueOf(Math.abs(billDays.intValue())));
            }
        }
        try {
            tvBillFrequency.setText(bill_frequency_info);
            tvFrequencyDate.setText(getString(R.string.first_bill_period, start_date_cust.format_date_ui(), date_billdt_cust.format_date_ui()));
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        // Cable, ISP, gym and coaching roles describe the charge as an additional discount or
        // charge per month.
        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleGym() || SharedPreferencesManager.isRoleCoaching()) {
            tv_delivery_discount.setText(R.string.additional_discount_charge_per_month);
        }


    }

    /**
     * Writes both button captions with the absolute opening amount, so each caption stays correct
     * whichever button is checked. Coaching and rent roles use their own wording.
     */
    private void setOutstandingBalance() {
        if (SharedPreferencesManager.isRoleCoaching()) {
            cardAdvance.setText(getString(R.string.advance_des_first_student, Utility.format_amount_in_cur(Math.abs(opening_balance_amt))));
            cardOutstanding.setText(getString(R.string.due_des_first_student, Utility.format_amount_in_cur(Math.abs(opening_balance_amt))));
        } else if (SharedPreferencesManager.isRoleRent()) {
            cardAdvance.setText(getString(R.string.advance_des_first_Tenant, Utility.format_amount_in_cur(Math.abs(opening_balance_amt))));
            cardOutstanding.setText(getString(R.string.due_des_first_Tenant, Utility.format_amount_in_cur(Math.abs(opening_balance_amt))));
        } else {
            cardAdvance.setText(getString(R.string.advance_des_first_customer, Utility.format_amount_in_cur(Math.abs(opening_balance_amt))));
            cardOutstanding.setText(getString(R.string.due_des_first_customer, Utility.format_amount_in_cur(Math.abs(opening_balance_amt))));
        }
    }

    /**
     * Connects the date picker and the opening-amount input. Picking a date replaces
     * start_date_cust and redraws the billing summary, and typing an amount updates
     * opening_balance_amt with the sign of the checked button.
     */
    private void setUpDueAdvanceView() {

        etOpeningAmount = findViewById(R.id.et_opening_amount);

        btnDate.setDate(start_date_cust);
        btnDate.setCallback(selectedDate -> {
            start_date_cust = selectedDate;
            setUpBillingDetail();

        });

        setOutstandingBalance();

        etOpeningAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // The sign follows the checked button: "250" gives 250 with Outstanding
                    // checked and -250 with Advance. An empty field, or text that does not parse
                    // such as ".", gives 0.
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            if (cardOutstanding.isChecked()) {
                                opening_balance_amt = Double.parseDouble(s.toString());

                            } else {
                                opening_balance_amt = Double.parseDouble(s.toString()) * -1;
                            }

                            setOutstandingBalance();
                        } catch (Exception e) {
                            opening_balance_amt = 0;
                            setOutstandingBalance();
                        }

                    } else {
                        opening_balance_amt = 0;
                        setOutstandingBalance();

                    }
                } catch (NumberFormatException e) {
                    setOutstandingBalance();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // On a button change the current text is parsed again with the new sign and written back
        // as a plain number. Utility.format_amount can produce grouping commas, which
        // Double.parseDouble cannot read, so they are removed; for example, "1,250" becomes
        // "1250". Setting the text also fires the watcher, which recomputes the amount from the
        // checked state. An unparseable field leaves opening_balance_amt unchanged.
        FajCheckButton.CheckObserver v = new FajCheckButton.CheckObserver(btn -> {
            etOpeningAmount.requestFocus();

            int id = btn.getId();
            if (etOpeningAmount != null && etOpeningAmount.getText() != null) {
                String edit_text = etOpeningAmount.getText().toString();
                if (!TextUtils.isEmpty(edit_text)) {
                    try {
                        if (id == cardOutstanding.getId()) {
                            opening_balance_amt = Double.parseDouble(edit_text);

                        } else {
                            opening_balance_amt = Double.parseDouble(edit_text) * -1;
                        }
                    } catch (NumberFormatException e) {
                        return;
                    }
                    String formateAmount = Utility.format_amount(Math.abs(opening_balance_amt));
                    if (formateAmount.contains(",")) {
                        formateAmount = formateAmount.replaceAll(",", "");
                    }
                    etOpeningAmount.setText(formateAmount);
                }
            }
        });
        // Both opening-balance buttons report to the one observer above.
        v.addCheckButton(cardAdvance);
        v.addCheckButton(cardOutstanding);

    }

    private FajCheckButton cardOutstanding;

    /**
     * Coaching relabels the name, area and code fields for students and batches and hides the bill
     * name field. The name watcher still fills the bill name, so a bill name is saved even while
     * it is hidden.
     */
    private void setUpUiForCoaching() {
        tilCustName.setHint(getString(R.string.student_name));
        tilArea.setHint(getString(R.string.batch));
        tilCustomerCode.setHint(getString(R.string.student_code));
        etbillname.setVisibility(View.GONE);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources are resolved through the context that LocaleHelper.onAttach returns, so string
        // lookups in this screen use that context's locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Returns every phone number of contacts whose display name equals the given name, in cursor
     * order. The result is empty when nothing matches or the query returns null. The name is
     * SQL-escaped before matching.
     */
    private List<String> getNumberFromName(String name) {

        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Matching is exact on the display name. The escaped name is embedded in the selection
        // text, so no selection arguments are passed.
        String contact = ContactsContract.Contacts.DISPLAY_NAME + " = " + DatabaseUtils.sqlEscapeString(name);


        List<String> contactNumbers = new ArrayList<>();
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                "(" + contact + ")",
                null,
                null);

        if (phones != null) {
            while (phones.moveToNext()) {
                String number = phones.getString(0);
                contactNumbers.add(number);
            }
            phones.close();
            return contactNumbers;
        } else {
            return contactNumbers;
        }
    }


    /**
     * Builds three ContactAdapters over the cached contact list, one for names (flag true) and one
     * for each mobile field, and hooks up filtering and item selection. Typing filters the
     * matching adapter, and choosing an item fills the fields as described below.
     */
    public void setAutoCompleteEditText() {
        List<ContactModel> contacts = MyApplication.getApp().getContactModels();
        adapterName = new ContactAdapter(contacts, true);
        adapter1 = new ContactAdapter(contacts, false);
        adapter2 = new ContactAdapter(contacts, false);
        etMobile1.setAdapter(adapter1);
        etMobile2.setAdapter(adapter2);
        etcustname.setAdapter(adapterName);
        etcustname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (adapterName != null) {
                    adapterName.getFilter().filter(charSequence.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etMobile1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (adapter1 != null) {
                    adapter1.getFilter().filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etMobile2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (adapter2 != null) {
                    adapter2.getFilter().filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Picking a name looks up that contact's numbers by exact display name. The first number
        // fills mobile 1 and the second fills mobile 2. With only one number, mobile 2 is cleared;
        // with none, mobile 1 keeps its text while mobile 2 is still cleared.
        etcustname.setOnItemClickListener((adapterView, view, i, l) -> {
            List<String> mobiles = getNumberFromName(adapterName.getItem(i).getName());
            if (!mobiles.isEmpty()) {
                // Dashes and spaces are dropped, and numbers of at least 10 characters go through
                // getCorrectFormat. For example, "+1 555-123-4567" becomes "+15551234567", then
                // the digits "15551234567", then the last ten, "5551234567"; a shorter number such
                // as "(12) 34" is kept as "(12)34".
                String number = mobiles.get(0).replace("-", "").replace(" ", "");
                if (number.length() >= 10) {
                    number = getCorrectFormat(number);

                }
                etMobile1.setText(number);
            }
            if (mobiles.size() > 1) {
                String number = mobiles.get(1).replace("-", "").replace(" ", "");
                if (number.length() >= 10) {
                    number = getCorrectFormat(number);

                }
                etMobile2.setText(number);
            } else {
                etMobile2.setText("");
            }

        });
        // Choosing a suggested number writes it in normalised form; a contact without a number
        // clears the field.
        etMobile1.setOnItemClickListener((adapterView, view, i, l) -> {
            ContactModel data = adapter1.getItem(i);
            String mobile = data.getMobileNumber();
            if (mobile == null || mobile.isEmpty()) {
                etMobile1.setText("");
                return;
            }
            String number = mobile.replace("-", "").replace(" ", "");
            if (number.length() >= 10) {
                number = getCorrectFormat(number);

            }
            etMobile1.setText(number);


        });
        etMobile2.setOnItemClickListener((adapterView, view, i, l) -> {
            ContactModel data = adapter2.getItem(i);
            String mobile = data.getMobileNumber();
            if (mobile == null || mobile.isEmpty()) {
                etMobile2.setText("");
                return;
            }
            String number = mobile.replace("-", "").replace(" ", "");
            if (number.length() >= 10) {
                number = getCorrectFormat(number);

            }
            etMobile2.setText(number);

        });


    }

    // Keeps only digits and, for longer numbers, the last 10 digits
    private String getCorrectFormat(String number) {
        number = number.replaceAll("[^0-9]", "");
        // For example, "00441234567890" keeps its last ten digits, "1234567890". Input with fewer
        // than 10 digits is returned with only its non-digits removed.
        if (number.length() > 10) {
            number = number.substring(number.length() - 10);
        }
        return number;
    }

    /**
     * Dispatches on the request code: contact picks fill the name and numbers, gallery and camera
     * results go to the crop screen, and the crop result (100) is saved and uploaded.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        boolean singleNumber = true;
        if (customerId != 0) {
            LoaderManager.getInstance(this).initLoader(CUSTOMER_DETAIL_LOADER, null, new LoaderManager.LoaderCallbacks<Object>() {
                @NonNull
                @Override
                public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
                    return null;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {

                }

                @Override
                public void onLoaderReset(@NonNull Loader<Object> loader) {

                }
            });
            LoaderManager.getInstance(this).initLoader(CUSTOMER_LOCALITY_LOADER, null, new LoaderManager.LoaderCallbacks<Object>() {
                @NonNull
                @Override
                public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
                    return null;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {

                }

                @Override
                public void onLoaderReset(@NonNull Loader<Object> loader) {

                }
            });
        }
        // A full contact pick fills the name, up to two numbers, the email and the postal address.
        // Setting the name also fires the name watcher, which copies it into the bill name.
        if (reqCode == PICK_ALL) {
            if (resultCode == Activity.RESULT_OK) {
                ContentResolver cr = getContentResolver();

                Cursor cur = null;
                try {
                    Uri contactData = data.getData();
                    if (contactData != null) {
                        cur = cr.query(contactData, null, null, null, null);
                        if (cur != null && cur.getCount() > 0) {
                            cur.moveToFirst();
                            String contactId = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            String name = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            etcustname.setText(name);
                            // Numbers come from ContactHelper by display name rather than by
                            // contact id. The first number becomes mobile 1 after normalisation.
                            Cursor phoneCur = ContactHelper.getContactCursor(getContentResolver(), name);
                            if (phoneCur != null && phoneCur.getCount() != 0) {
                                phoneCur.moveToFirst();
                                String number = phoneCur.getString(phoneCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                number = number.replace("-", "").replace(" ", "");
                                if (number.length() >= 10) {
                                    number = getCorrectFormat(number);

                                }

                                etMobile1.setText(number);
                                String mobile1Number = number;

                                // Use the first number that differs from mobile 1 as mobile 2
                                while (phoneCur.moveToNext() && singleNumber) {
                                    number = phoneCur.getString(phoneCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    number = number.replace("-", "").replace(" ", "");
                                    if (number.length() >= 10) {
                                        number = getCorrectFormat(number);

                                    }
                                    // Numbers equal to mobile 1 after normalisation are skipped.
                                    // For example, "98765 43210", then "9876543210", then
                                    // "9123456789" give mobile 1 "9876543210" and mobile 2
                                    // "9123456789". If no different number exists, mobile 2 is
                                    // cleared.
                                    if (!number.equals(mobile1Number)) {
                                        singleNumber = false;
                                        etMobile2.setText(number);
                                    }
                                }
                                if (singleNumber) {
                                    etMobile2.setText("");
                                }
                                phoneCur.close();
                            } else {
                                if (phoneCur != null) {
                                    phoneCur.close();
                                }
                                // A contact without numbers clears both fields only in add mode;
                                // in edit mode the loaded numbers stay.
                                if (customerId == 0) {
                                    etMobile1.setText("");
                                    etMobile2.setText("");
                                }

                            }
                            // Every email row overwrites the field, so the last one in cursor
                            // order wins, and no rows clears the field.
                            Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                    "contact_id = ?",
                                    new String[]{contactId}, null);
                            if (emailCur != null && emailCur.getCount() != 0) {
                                while (emailCur.moveToNext()) {
                                    String emailId = emailCur.getString(emailCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
                                    etemail.setText(emailId);

                                }
                                emailCur.close();
                            } else {
                                if (emailCur != null) {
                                    emailCur.close();
                                }
                                etemail.setText("");
                            }


                            // Postal addresses follow the same rule as email: the last one is
                            // kept, and none clears the delivery address.
                            Cursor addressCursor = getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, "" + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                            if (addressCursor != null && addressCursor.getCount() != 0) {
                                while (addressCursor.moveToNext()) {

                                    String address = addressCursor.getString(addressCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.DATA));
                                    etdeliveryaddress.setText(address);
                                }
                                addressCursor.close();
                            } else {
                                if (addressCursor != null) {
                                    addressCursor.close();
                                }
                                etdeliveryaddress.setText("");
                            }
                        }
                        // The main cursor is closed here, and again in finally if it is still
                        // open, so an exception part-way through still releases it. Fields set
                        // before the exception keep their new values.
                        if (cur != null) {
                            cur.close();
                        }
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                } finally {
                    if (cur != null && !cur.isClosed()) {
                        cur.close();
                    }
                }
            }

        } else if (reqCode == PICK_MOBILE_NO_1) {
            // Each row overwrites mobile 1, so for a multi-row result the last number is kept. The
            // cursor is always closed in finally.
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData;
                contactData = data.getData();
                if (contactData != null){
                    Cursor cur = getContentResolver().query(contactData, null, null, null, null);
                    if (cur != null) {
                        try {
                            while (cur.moveToNext()) {
                                String number = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                number = number.replace("-", "").replace(" ", "");
                                if (number.length() >= 10) {
                                    number = getCorrectFormat(number);

                                }
                                etMobile1.setText(number);
                            }
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }finally {
                            cur.close();
                        }
                    }
                }
            }
        } else if (reqCode == PICK_MOBILE_NO_2) {
            // Same handling as for mobile 1, writing into mobile 2.
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData;
                contactData = data.getData();
               if (contactData != null){
                   Cursor cur = getContentResolver().query(contactData, null, null, null, null);
                   if (cur != null) {
                       try {
                           while (cur.moveToNext()) {
                               String number = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                               number = number.replace("-", "").replace(" ", "");
                               if (number.length() >= 10) {
                                   number = getCorrectFormat(number);

                               }
                               etMobile2.setText(number);
                           }
                       } catch (Exception e) {
                           Log.d("Exception", e.toString());
                       }finally {
                           cur.close();
                       }
                   }
               }

            }
        } else if (reqCode == SELECT_FILE) {
            // Utility.getPath turns the content URI into a file path, and nothing happens when it
            // returns null. The path is handed to the crop screen through Utility.MFILETEMP and
            // request code 100.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (data != null) {
                        filePath = Utility.getPath(this, data.getData());
                        if (filePath != null) {
                            try {
                                Utility.MFILETEMP = new File(filePath);
                                startCropImage(1);
                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }

                        }
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }


            }
        } else if (reqCode == PICK_CAMERA_IMAGE && resultCode == RESULT_OK) {
            // The camera wrote to fileProfile, so that path goes to the crop screen the same way a
            // gallery pick does. A null fileProfile means no file was prepared, and the result is
            // ignored.
            if (fileProfile != null) {
                filePath = fileProfile.getAbsolutePath();
                try {
                    Utility.MFILETEMP = new File(filePath);
                    startCropImage(1);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }

        } else if (reqCode == 100 && resultCode == RESULT_OK) {

            // The crop screen's bitmap is taken from Utility.MIMAGE and written as a JPEG at
            // quality 85 over fileProfile. The file is created first when fileProfile is still
            // null, as after a gallery pick in a fresh activity. compressImage reads filePath and
            // bitmap, so it runs only after this write; any failure is logged and stops the
            // upload.
            if (Utility.MIMAGE != null) {

                bitmap = Utility.MIMAGE;
                if (fileProfile == null) {
                    fileProfile = new File(getCacheDir().getPath() + "/image", "imageProfile.jpg");
                    if (!fileProfile.exists()) {
                        try {
                            fileProfile.createNewFile();
                        } catch (IOException e) {
                            Log.d("Exception", e.toString());
                        }
                    }
                    fileUri = FileProvider.getUriForFile(this, "com.mydomain.fileprovider", fileProfile);
                }
                filePath = fileProfile.getAbsolutePath();
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    compressImage();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        }

    }

    /**
     * Loader ids dispatched on in onCreateLoader and onLoadFinished.
     */
    private static final int CUSTOMER_LOCALITY_LOADER = 0;
    private static final int CUSTOMER_DETAIL_LOADER = 1;
    private static final int CUSTOMER_HARDWARE_DETAIL_LOADER = 2;

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        // Returns one row per non-null locality with its highest seq_no. The selection text
        // carries GROUP BY locality and ORDER BY 2 after the WHERE condition, and 2 refers to the
        // MAX(seq_no) column, so the rows come in ascending order of that value.
        if (i == CUSTOMER_LOCALITY_LOADER) {
            String[] PROJECTION = {"locality", "MAX( seq_no)"};
            String selection = "locality NOT NULL GROUP BY locality ORDER BY 2 ";
            return new CursorLoader(this, DbContract.customer_Entry.CONTENT_URI, PROJECTION, selection, null, null);
        } else if (i == CUSTOMER_HARDWARE_DETAIL_LOADER) {
            // Hardware rows are matched on c_id, the local customer id that saveCustomer writes.
            return new CursorLoader(this,
                    DbContract.hardwareDetail_Entry.CONTENT_URI,
                    HARDWARE_DETAIL_COLUMN,
                    "c_id = " + customerId,
                    null,
                    null);
        } else {
            // Customer detail by local _id, with customerId concatenated into the selection as an
            // int.
            return new CursorLoader(this,
                    DbContract.customer_Entry.CONTENT_URI,
                    DETAIL_COLUMN,
                    "_id = " + customerId,
                    null,
                    null);
        }
    }

    /**
     * Cursors are only read here and not kept, which is why onLoaderReset has nothing to release.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();

        if (id == CUSTOMER_DETAIL_LOADER) {
            // Applied once. An empty cursor, for example when no row has this id, leaves the form
            // untouched.
            if (cursor != null && cursor.getCount() != 0 && !isCustomerDataLoad) {
                cursor.moveToFirst();

                String str_billname = cursor.getString(COL_BILL_NAME);
                prev_customer_detail.setBill_name(str_billname);

                String str_delivery_locality = cursor.getString(COL_LOCALITY);
                prev_customer_detail.setLocality(str_delivery_locality);

                String str_full_name = cursor.getString(COL_FULL_NAME);
                prev_customer_detail.setName(str_full_name);

                String str_billing_address = cursor.getString(COL_BILLING_ADDRESS);
                prev_customer_detail.setBilling_address(str_billing_address);

                String str_delivery_address = cursor.getString(COL_DELIVERY_ADDRESS);
                prev_customer_detail.setDelivery_address(str_delivery_address);
                double security_dep = cursor.getDouble(COL_SECURITY_DEPOSIT);
                prev_customer_detail.setSecurity_deposit(security_dep);

                double delivery_charge_in_cur = cursor.getDouble(COL_DELIVERY_IN_CUR);
                prev_customer_detail.setCutomer_delivery_charge_in_cur(delivery_charge_in_cur);
                int active_yn = cursor.getInt(COL_ACTIVE_YN);
                prev_customer_detail.setActive_yn(active_yn);

                String date = cursor.getString(COL_DATE);
                prev_customer_detail.setDate(date);

                String gst_number = cursor.getString(COL_GST_NO);

                prev_customer_detail.setGst_no(gst_number);
                String str_mobile1 = cursor.getString(COL_MOBILE1);
                String str_customer_code = cursor.getString(COLUMN_CUSTOMER_CODE);
                prev_customer_detail.setMobile1(str_mobile1);
                // A stored mobile of exactly "0" is shown as empty. matches needs the whole string
                // to be "0", so "05" stays as it is.
                if (str_mobile1 != null && str_mobile1.matches("0")) {
                    str_mobile1 = "";
                }
                String str_mobile2 = cursor.getString(COL_MOBILE2);
                if (str_mobile2 != null && str_mobile2.matches("0")) {
                    str_mobile2 = "";
                }
                prev_customer_detail.setMobile2(str_mobile2);

                prev_customer_detail.setCustomer_code(str_customer_code);
                String str_email = cursor.getString(COL_EMAIL);
                prev_customer_detail.setEmail(str_email);

                double sequence_number = cursor.getDouble(COL_SEQ_NO);

                prev_customer_detail.setSequence_no(sequence_number);
                int col_billfrequency = cursor.getInt(COL_BILL_FREQUENCY);

                prev_customer_detail.setBill_frequency(col_billfrequency);
                int col_billType = cursor.getInt(COL_BILL_TYPE);

                prev_customer_detail.setBill_type(col_billType);
                // The stored bill type, including 0, replaces the role default in billType.
                billType = col_billType;
                // Frequency and tax from the row replace the role defaults, so updateCustomer
                // sends the stored values unless the sheet changes them.
                billDays = col_billfrequency;
                gstType = cursor.getInt(COL_GST_APPLICABLE);

                prev_customer_detail.setIgst_applicable(gstType);
                generateBill = cursor.getInt(COLUMN_CUSTOMER_GENERATEBILL);

                prev_customer_detail.setGenerate_bill(generateBill);

                // The name is set before the bill name because setting the name fires the watcher
                // that copies it into the bill name; the stored bill name then overwrites that
                // copy. The cursor is placed at the end of the name.
                etcustname.setText(prev_customer_detail.getName());
                etcustname.setSelection(etcustname.getText().toString().length());
                etbillname.setText(prev_customer_detail.getBill_name());
                String samjhoarea = pcdactvlocality.getText().toString();
                String prev_customer_remark = cursor.getString(COLUMN_CUSTOMER_REMARK);
                prev_customer_detail.setRemark(prev_customer_remark);

                // Keeps an area already in the field and fills in the stored locality only when
                // the field is empty; showArea then selects it in the agent spinner.
                if (samjhoarea.isEmpty()) {
                    pcdactvlocality.setText(prev_customer_detail.getLocality());
                }
                showArea(selectArea, pcdactvlocality.getText().toString());
                et_remark.setText(prev_customer_remark);
                etsecurityDeposit.setText(String.valueOf(prev_customer_detail.getSecurity_deposit()));
                etgstnumber.setText(prev_customer_detail.getGst_no());
                et_customer_code.setText(str_customer_code);
                etMobile1.setText(str_mobile1);
                etMobile2.setText(str_mobile2);
                etemail.setText(prev_customer_detail.getEmail());
                // The delivery field shows the stored billing address, and saves write the field's
                // text to both delivery_address and billing_address.
                etdeliveryaddress.setText(prev_customer_detail.getBilling_address());
                etseqno.setText(Utility.fmt(sequence_number));
                // The servercid set here is what updateCustomer sends as the request id.
                servercid = cursor.getInt(COL_SERVER_CID);
                isCustomerDataLoad = true;
            }

        } else if (id == CUSTOMER_LOCALITY_LOADER) {

            // Runs once. Every locality is collected for the dropdown, and the one with the
            // highest seq_no is remembered; on a tie the first one seen is kept.
            if (!isCustomerLocalityLoad) {
                double locality_seq_no = 0;
                String maxLocality = "";
                if (cursor != null && cursor.getCount() != 0) {

                    // Preselect the locality with the highest sequence number
                    while (cursor.moveToNext()) {
                        String locality = cursor.getString(0);
                        double modified_seq_no = cursor.getDouble(1);
                        // For example, rows (A,3), (B,7) and (C,5) remember B and, in add mode,
                        // fill the sequence field with 8. If no seq_no exceeds 0, no locality is
                        // prefilled and the sequence becomes 1.
                        if (modified_seq_no > locality_seq_no) {
                            locality_seq_no = modified_seq_no;
                            maxLocality = locality;
                        }
                        localityList.add(locality);
                    }
                    ArrayAdapter<String> localityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, localityList);
                    pcdactvlocality.setAdapter(localityAdapter);
                }
                // Existing customers keep their loaded locality and sequence; only new customers
                // get the suggestion.
                if (customerId != 0) {
                    Log.d("Old Cusutomer", "Old Customer");
                } else {
                    if (!maxLocality.isEmpty()) {
                        pcdactvlocality.setText(maxLocality);
                        showArea(selectArea, pcdactvlocality.getText().toString());

                    }
                    etseqno.setText(Utility.fmt(locality_seq_no + 1));
                }
                isCustomerLocalityLoad = true;
            }
        } else if (id == CUSTOMER_HARDWARE_DETAIL_LOADER) {
            // The hardware result only reruns setUpUiForCable for the roles that have the hardware
            // section, and no columns are read.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("5") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("11")) {
                setUpUiForCable();
            }
        }
    }

    /**
     * In edit mode, selects the spinner entry that equals the area, case-sensitively. With no
     * match, or in add mode, the selection is left as it is.
     */
    private void showArea(ArrayList<String> selectArea, String area) {
        if (customerId != 0) {
            for (int i = 0; i < selectArea.size(); i++) {
                if (area.equals(selectArea.get(i))) {
                    spn_agents_area.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Inserts a new customer locally and opens the next setup screen. The name and bill name go
     * through CheckConstraint first, and any failure returns with nothing written; invalid mobiles
     * also return before the insert.
     */
    private void saveCustomer() {

        String str_customer_name = etcustname.getText().toString().trim();

        if (!CheckConstraint.checkCustomerName(this, str_customer_name)) {

            return;
        } else {
            String str_bill_name = etbillname.getText().toString().trim();
            if (!CheckConstraint.checkEmpty(this, str_bill_name, getString(R.string.cust_bill_name))) {

                return;
            } else {
                int add_source = Utility.LOCAL;

                String str_customer_code = et_customer_code.getText().toString().trim();
                String str_locality = pcdactvlocality.getText().toString().trim();
                // The locality is cleaned by Utility.getAreaRemoveSpecialChar before it is stored.
                str_locality = Utility.getAreaRemoveSpecialChar(str_locality);
                String remark = et_remark.getText().toString().trim();

                String str_mobile1 = etMobile1.getText().toString().trim();
                String str_mobile2 = etMobile2.getText().toString().trim();
                String str_email = etemail.getText().toString().trim();
                String str_delivery_address = etdeliveryaddress.getText().toString().trim();

                double latitude = Utility.LATITUDE;
                double longitude = Utility.LONGITUDE;
                String str_delivery_charge_incur = discountAdditionalCharge + "";

                // For role or parent role "5" or "11", when no hardware entry was added to the
                // list, the values still in the inputs become one entry if any of the four fields
                // is filled. When entries are already listed, the inputs are not added.
                if (setTopBoxDetailsList.isEmpty() && (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("5") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("11"))) {
                    String setupBoxNumber = etsetupboxNumber.getText().toString().trim();
                    String setupBoxCardNumber = etcardNumber.getText().toString().trim();
                    String membership_no = etmembershipNumber.getText().toString().trim();
                    String setupBoxName = etsetupboxName.getText().toString().trim();
                    if ((!setupBoxNumber.isEmpty()) || (!setupBoxCardNumber.isEmpty()) || !membership_no.isEmpty() || !setupBoxName.isEmpty()) {
                        setTopBoxDetailsList.add(new SetTopBoxDetail(setupBoxName, setupBoxNumber, setupBoxCardNumber, membership_no));
                    }
                }

                // The sequence number and deposit are read with Utility.getDoublefromEditText.
                double seq_no = Utility.getDoublefromEditText(etseqno);

                double security_dep = Utility.getDoublefromEditText(etsecurityDeposit);
                String gst_number = etgstnumber.getText().toString().trim();
                String status_date = "";

                try {
                    status_date = start_date_cust.format_date_db();
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                // The dates derive from start_date_cust: status_date is its database form, and
                // last_bill_date and unbilled_date use the day before it. The due date counts 40
                // days through set_noOfDays_date_from_dbformat, starting from the day after that
                // day, which is the start date again. A parse error falls back to a fresh
                // DateGeneral or an empty string.
                DateGeneral date_minus_one;
                try {
                    date_minus_one = DateGeneral.get_prev_date_from_DateGeneral(start_date_cust);

                } catch (ParseException e) {
                    date_minus_one = new DateGeneral();
                    Log.d("Exception", e.toString());
                }
                String first_day_prev_month = "";
                try {
                    first_day_prev_month = date_minus_one.format_date_db();
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
                DateGeneral obj_due_date = new DateGeneral();
                String str_due_date = "";
                try {
                    String next_day = DateGeneral.get_next_date_from_DateGeneral(date_minus_one);
                    str_due_date = obj_due_date.set_noOfDays_date_from_dbformat(next_day, 40);

                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
                // Positive opening amount is a due (last bill), negative is an advance payment
                double opening_balance_amount = opening_balance_amt;
                double last_bill_amount = 0;
                int opening_balance = 0;
                double adance_amount_sent = 0;


                // Split of the signed amount. For example, -500 gives last_payment_amount 500,
                // last_bill_amount 0 and balance -500; 500 gives last_bill_amount 500, no payment
                // and balance 500; 0 leaves all three at 0.
                if (opening_balance_amt < 0) {
                    adance_amount_sent = (opening_balance_amount * -1);
                    opening_balance_amount = opening_balance_amt;
                } else if (opening_balance_amt > 0) {
                    opening_balance_amount = opening_balance_amt;
                    last_bill_amount = opening_balance_amt;
                } else {
                    opening_balance_amount = 0;
                }


                try {
                    status_date = start_date_cust.format_date_db();
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                DateGeneral prev_date_gen;
                try {
                    prev_date_gen = DateGeneral.get_prev_date_from_DateGeneral(start_date_cust);

                } catch (ParseException e) {
                    prev_date_gen = new DateGeneral();
                    Log.d("Exception", e.toString());
                }
                try {
                    first_day_prev_month = prev_date_gen.format_date_db();
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                String mobile1 = "";
                String mobile2 = "";
                // Numbers of 10 or more characters are normalised to their last ten digits.
                // Shorter non-empty text, e.g. "12345", stops the save with a toast.
                if (str_mobile1.length() >= 10) {
                    mobile1 = getCorrectFormat(str_mobile1);

                } else {
                    if (!str_mobile1.isEmpty()) {
                        Toast.makeText(this, getString(R.string.invalid_mobile), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (str_mobile2.length() >= 10) {
                    mobile2 = getCorrectFormat(str_mobile2);

                } else {
                    if (!str_mobile2.isEmpty()) {
                        Toast.makeText(this, getString(R.string.invalid_mobile), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Row for the customer table: billing and delivery address share the same text,
                // generate_bill and active_yn start at 1, is_paid_online starts at 0, and the
                // unbilled amount starts at 0.
                ContentValues val = new ContentValues();

                val.put("full_name", str_customer_name);
                val.put("bill_name", str_bill_name);
                val.put("locality", str_locality);
                val.put("seq_no", seq_no);
                val.put("remark", remark);
                val.put("mobile1", mobile1);
                val.put("mobile2", mobile2);
                val.put("email", str_email);
                val.put("delivery_address", str_delivery_address);
                val.put("billing_address", str_delivery_address);
                val.put("last_bill_date", first_day_prev_month);
                val.put("last_bill_amount", last_bill_amount);
                val.put("last_payment_amount", adance_amount_sent);
                val.put("last_payment_timestamp", status_date);
                val.put("balance_amount", opening_balance_amount);
                val.put("create_timestamp", Utility.getCurrentDateTime());
                val.put("upd_timestamp", Utility.getCurrentDateTime());
                val.put("addition_source", add_source);
                val.put("unbilled_amount", opening_balance);
                val.put("unbilled_date", first_day_prev_month);
                val.put("bill_type", billType);
                val.put("generate_bill", 1);
                val.put("is_paid_online", 0);
                val.put("customer_delivery_charge_in_cur", str_delivery_charge_incur);

                val.put("active_yn", 1);
                val.put("status_date", status_date);
                val.put("security_deposit", security_dep);
                val.put("gst_no", gst_number);
                val.put("igst_applicable", gstType);
                val.put("due_date", str_due_date);
                val.put("customer_code", str_customer_code);
                // Coordinates are stored only when both are non-zero.
                if (latitude != 0 && longitude != 0) {
                    val.put("latitude", latitude);
                    val.put("longitude", longitude);
                }


                // The newspaper role always saves frequency 0, the calendar month, whatever the
                // billing sheet chose.
                if (SharedPreferencesManager.isRoleNewspaper()) {
                    val.put("bill_frequency", 0);
                } else {
                    val.put("bill_frequency", billDays);
                }
                val.put("last_bill_date", first_day_prev_month);
                val.put("last_bill_amount", last_bill_amount);
                val.put("last_payment_amount", adance_amount_sent);
                val.put("last_payment_timestamp", status_date);
                val.put("balance_amount", opening_balance_amount);
                val.put("create_timestamp", Utility.getCurrentDateTime());
                val.put("upd_timestamp", Utility.getCurrentDateTime());
                val.put("addition_source", add_source);
                val.put("unbilled_amount", opening_balance);
                val.put("unbilled_date", first_day_prev_month);
                val.put("bill_type", billType);

                // The new local id is parsed from the returned URI and links the payment, the
                // hardware rows and the next screen to this customer.
                Uri uri = getContentResolver().insert(DbContract.customer_Entry.CONTENT_URI, val);
                int customer_local_server_id = DbContract.customer_Entry.getCustomerIDFromUri(uri);
                // An advance opening balance is also recorded as a payment row of the advance
                // amount, with mode "1" and source "You".
                if (opening_balance_amt < 0) {

                    ContentValues paymentValues = new ContentValues();
                    paymentValues.put("customer_id", customer_local_server_id);
                    paymentValues.put("paid_amount", adance_amount_sent);
                    paymentValues.put("payment_amount", adance_amount_sent);
                    paymentValues.put("mode", "1");
                    paymentValues.put("source_name", "You");
                    paymentValues.put("addition_source", Utility.LOCAL);
                    paymentValues.put("record_timestamp", Utility.getCurrentDateTime());

                    getContentResolver().insert(DbContract.payment_Entry.CONTENT_URI, paymentValues);
                }

                // One hardware row per list entry, keyed by the new local id in c_id.
                for (int i = 0; i < setTopBoxDetailsList.size(); i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("c_id", customer_local_server_id);
                    cv.put("stb_name", setTopBoxDetailsList.get(i).getSetTopBoxName());
                    cv.put("stb_no", setTopBoxDetailsList.get(i).getSetTopBoxNumber());
                    cv.put("card_no", setTopBoxDetailsList.get(i).getCardNumber());
                    cv.put("membership_no", setTopBoxDetailsList.get(i).getMembership_no());
                    cv.put("addition_source", Utility.LOCAL);
                    getContentResolver().insert(DbContract.hardwareDetail_Entry.CONTENT_URI, cv);
                }

                if (recycle_document_listAdapter != null) {
                    // Documents are stored per full name in shared preferences as JSON, as the sync reads them
                    Gson gson = new Gson();
                    Type type = new TypeToken<HashMap<String, List<DocumentData>>>() {
                    }.getType();

                    // The documents already stored for other customers are read back first, so the
                    // saved JSON keeps them.
                    String key_document = SharedPreferencesManager.getSharedString(this, "KEY_DOCUMENT", "");

                    Map<String, List<DocumentData>> map = new HashMap<>();

                    if (!key_document.isEmpty()) {
                        map = gson.fromJson(key_document, type);
                    }


                    // Entries are keyed only by full name, so customers with the same full name
                    // share and extend one list.
                    for (int i = 0; i < recycle_document_listAdapter.documentList.size(); i++) {
                        DocumentData documentData = recycle_document_listAdapter.documentList.get(i);

                        if (map.containsKey(str_customer_name)) {
                            List<DocumentData> mList = map.get(str_customer_name);
                            mList.add(new DocumentData(documentData.getImage_url(), documentData.getImage(), documentData.getName()));


                        } else {
                            List<DocumentData> documentDataList = new ArrayList<>();
                            documentDataList.add(new DocumentData(documentData.getImage_url(), documentData.getImage(), documentData.getName()));
                            map.put(str_customer_name, documentDataList);

                        }

                    }

                    SharedPreferencesManager.setSharedString(this, "KEY_DOCUMENT", gson.toJson(map));


                }

                // The customer is added to the device contacts only when KEY_SAVE_CONTACT is "yes"
                // and at least one non-empty number, taken as typed before normalisation, gets
                // false from ContactHelper.contactExists. The insert's result and errors are
                // ignored.
                boolean isMobile1Empty = str_mobile1.equalsIgnoreCase("");
                boolean isMobile2Empty = str_mobile2.equalsIgnoreCase("");

                String save_contact = SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.KEY_SAVE_CONTACT, "no");
                if (save_contact.equalsIgnoreCase("yes") && (!isMobile1Empty || !isMobile2Empty)
                        && ((!isMobile1Empty && !ContactHelper.contactExists(this, str_mobile1))
                        || (!isMobile2Empty && !ContactHelper.contactExists(this, str_mobile2)))) {

                    // Observable.fromCallable defers insertContact until subscription, so it runs
                    // on the subscribeOn thread.
                    Observable.fromCallable(() -> ContactHelper.insertContact(getContentResolver(), str_customer_name, str_mobile1, str_mobile2))
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ResourceObserver<Boolean>() {
                        @Override
                        public void onNext(@NonNull Boolean aBoolean) {

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }

                Intent intent;
                // Next screen by role or parent role: "5" opens the expandable subscription
                // screen; "6", "7", "8" or "16" opens the daily plan screen, with
                // Utility.HIGH_DATE as the end and an empty subscription list; every other role
                // gets the standard subscription screen. Each one receives the local id and
                // status_date.
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("5")) {
                    intent = new Intent(AddCustomerNewActivity.this, AddSubscriptionExpandViewActivity.class);
                    CustomerStatusRequest customerStatusRequest = new CustomerStatusRequest(customer_local_server_id, status_date);
                    intent.putExtra(Utility.NEW_CUSTOMER_TAG, customerStatusRequest);
                    intent.putExtra("is_new_customer", true);
                } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7") || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getRole().equalsIgnoreCase("16")
                        || SharedPreferencesManager.getParentRole().equalsIgnoreCase("6") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("7") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("8") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("16")) {

                    intent = new Intent(AddCustomerNewActivity.this, DailyPlanChangeActivity.class);
                    intent.putExtra(Utility.CUSTOMER_ID, customer_local_server_id);
                    intent.putExtra("customer_name", str_customer_name);
                    intent.putExtra("START_DATE_SEND_TAG", status_date);
                    intent.putExtra("END_DATE_SEND_TAG", Utility.HIGH_DATE);
                    intent.putExtra("EXTRA_SUBSCRIPTION_DATA", new ArrayList<>());
                    intent.putExtra("isEnable", true);
                    intent.putExtra("isDefault", true);
                    intent.putExtra("new", true);
                } else {

                    intent = new Intent(AddCustomerNewActivity.this, AddSubscriptionsActivity.class);
                    CustomerStatusRequest customerStatusRequest = new CustomerStatusRequest(customer_local_server_id, status_date);
                    intent.putExtra(Utility.NEW_CUSTOMER_TAG, customerStatusRequest);
                    intent.putExtra("is_new_customer", true);
                }
                startActivity(intent);


                // The customer index is rebuilt before this screen closes; the next screen has
                // already been started.
                Utility.customerIndex(AddCustomerNewActivity.this);
                finish();


            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button closes the screen without saving.
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private boolean isNameAdded;


    /**
     * Validates the form and fills new_customer_detail for api_call. The name check compares
     * against the stored name, and an invalid mobile puts an error on its field and stops. Fields
     * the form does not edit (active_yn, the date and the delivery charge) are copied from
     * prev_customer_detail.
     */
    private void updateCustomer() {
        String customerName = etcustname.getText().toString().trim();
        String str_customer_code = et_customer_code.getText().toString().trim();

        if (!CheckConstraint.checkCustomerNameUpdate(this, prev_customer_detail.getName(), customerName)) {


            return;
        }

        String bill_name = etbillname.getText().toString().trim();
        if (!CheckConstraint.checkEmpty(this, bill_name, getString(R.string.cust_bill_name))) {

            return;
        } else {
            String locality = pcdactvlocality.getText().toString().trim();
            locality = Utility.getAreaRemoveSpecialChar(locality);
            String remark = et_remark.getText().toString().trim();

            String mobile1 = etMobile1.getText().toString().trim();
            String mobile2 = etMobile2.getText().toString().trim();
            String str_email = etemail.getText().toString().trim();
            String delivery_address = etdeliveryaddress.getText().toString().trim();
            String gst_number = etgstnumber.getText().toString().trim();
            double security_dep = Utility.getDoublefromEditText(etsecurityDeposit);

            String mobile1Format = "";
            String mobile2Format = "";

            if (mobile1.length() >= 10) {
                mobile1Format = getCorrectFormat(mobile1);

            } else {
                if (!mobile1.isEmpty()) {
                    etMobile1.setError(getString(R.string.invalid_mobile));
                    return;
                }
            }
            if (mobile2.length() >= 10) {
                mobile2Format = getCorrectFormat(mobile2);
            } else {
                if (!mobile2.isEmpty()) {
                    etMobile2.setError(getString(R.string.invalid_mobile));
                    return;
                }
            }

            double seq_no = Utility.getDoublefromEditText(etseqno);

            new_customer_detail.setName(customerName);
            new_customer_detail.setBill_name(bill_name);
            new_customer_detail.setLocality(locality);
            new_customer_detail.setMobile1(mobile1Format);
            new_customer_detail.setMobile2(mobile2Format);
            new_customer_detail.setDelivery_address(delivery_address);
            new_customer_detail.setBilling_address(delivery_address);
            new_customer_detail.setEmail(str_email);
            new_customer_detail.setSequence_no(seq_no);
            new_customer_detail.setRemark(remark);
            new_customer_detail.setSecurity_deposit(security_dep);
            new_customer_detail.setActive_yn(prev_customer_detail.getActive_yn());
            new_customer_detail.setDate(prev_customer_detail.getDate());
            new_customer_detail.setGst_no(gst_number);
            new_customer_detail.setIgst_applicable(gstType);

            new_customer_detail.setCustomer_code(str_customer_code);
            new_customer_detail.setGenerate_bill(generateBill);
            new_customer_detail.setCutomer_delivery_charge_in_cur(prev_customer_detail.getCutomer_delivery_charge_in_cur());
            if (billType != 0) {
                new_customer_detail.setBill_type(billType);
            }
            new_customer_detail.setBill_frequency(billDays);
            // servercid, from the detail row or the location click, is the id the server updates.
            new_customer_detail.setId(servercid);


            api_call();


        }
    }

    /**
     * Sends new_customer_detail to the server and, on success, writes it to the local row. A
     * missing auth_token stops with the token expiry dialog. responseUI starts as a failure with
     * the issue-received message, and each outcome below sets its message before it is shown.
     */
    private void api_call() {

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        String key = SharedPreferencesManager.getSharedString(this, "auth_token");

        UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));

        if (key.isEmpty()) {
            Utility.dismissProgressDialog(this, pd);
            Utility.showTokenExpirynDialog(this, this, 0);
        } else {


            UserListInterface user_instance;
            Call<UpdateGenralResponse> call1;
            // The endpoint and Accept media type depend on the role: "5", "11" and "15" use the
            // cable path, "9" the agent path, and "6", "7", "8" and "16" the water path, each with
            // its own media type string. Every other role uses the interface's default update
            // call.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
                user_instance = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
                call1 = user_instance.CustomerUpdate(new_customer_detail, "/api/cable/customers/update");

            } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
                user_instance = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
                call1 = user_instance.CustomerUpdate(new_customer_detail, "/api/agent/customers/update");

            } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7") || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {

                user_instance = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
                call1 = user_instance.CustomerUpdate(new_customer_detail, "/api/water/customers/update");
            } else {
                user_instance = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
                call1 = user_instance.CustomerUpdate(new_customer_detail);

            }


            call1.enqueue(new Callback<UpdateGenralResponse>() {

                @Override
                public void onResponse(@NotNull Call<UpdateGenralResponse> call, @NotNull Response<UpdateGenralResponse> response) {
                    if (response.isSuccessful()) {
                        UpdateGenralResponse body = response.body();
                        if (body != null) {
                            // The local update uses _id = customerId and counts as done only when
                            // exactly one row changed. In that case the index is rebuilt, success
                            // is reported and, with KEY_SAVE_CONTACT set to "yes", missing numbers
                            // are added to the contacts in the background. Zero rows changed gives
                            // the local storage message.
                            if (body.getStatus_code() == 1) {


                                ContentValues val = new_customer_detail.getContentValue();
                                String selection = "_id = " + customerId;
                                int uri = getContentResolver().update(DbContract.customer_Entry.CONTENT_URI, val, selection, null);
                                if (uri == 1) {
                                    Utility.customerIndex(AddCustomerNewActivity.this);
                                    responseUI.setStatus_code(1);
                                    responseUI.setMessage(getString(R.string.details_update_success));

                                    String str_mobile1 = new_customer_detail.getMobile1();
                                    String str_mobile2 = new_customer_detail.getMobile2();

                                    boolean isMobile1Empty = str_mobile1.equalsIgnoreCase("");
                                    boolean isMobile2Empty = str_mobile2.equalsIgnoreCase("");

                                    String save_contact = SharedPreferencesManager.getSharedString(AddCustomerNewActivity.this, SharedPreferencesManager.KEY_SAVE_CONTACT, "no");
                                    if (save_contact.equalsIgnoreCase("yes") && (!isMobile1Empty || !isMobile2Empty)
                                            && ((!isMobile1Empty && !ContactHelper.contactExists(AddCustomerNewActivity.this, str_mobile1))
                                            || (!isMobile2Empty && !ContactHelper.contactExists(AddCustomerNewActivity.this, str_mobile2)))) {

                                        Observable.fromCallable(() -> ContactHelper.insertContact(getContentResolver(), new_customer_detail.getName(), str_mobile1, str_mobile2))
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ResourceObserver<Boolean>() {
                                            @Override
                                            public void onNext(@NonNull Boolean aBoolean) {

                                            }

                                            @Override
                                            public void onError(@NonNull Throwable e) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    }
                                } else {
                                    responseUI.setMessage(getString(R.string.local_storage_issuecon));
                                }


                            } else {
                                responseUI.setMessage(body.getMessage());

                            }
                        } else {
                            responseUI.setMessage(getString(R.string.server_issue));

                        }
                    } else {
                        // An HTTP error reports the response's status message.
                        responseUI.setMessage(response.message());
                    }


                    Utility.dismissProgressDialog(AddCustomerNewActivity.this, pd);
                    // Every response path dismisses the dialog and hands responseUI to
                    // Utility.postExecuteResult. A network failure instead shows the connection or
                    // error dialog and does not call it.
                    Utility.postExecuteResult(AddCustomerNewActivity.this, AddCustomerNewActivity.this, responseUI);
                }

                @Override
                public void onFailure(@NotNull Call<UpdateGenralResponse> call, @NotNull Throwable t) {
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(AddCustomerNewActivity.this, getString(R.string.please_connect_to_internet));

                    } else {
                        CheckConstraint.getbuilder(AddCustomerNewActivity.this, t.getMessage());
                    }

                    Utility.dismissProgressDialog(AddCustomerNewActivity.this, pd);
                }
            });
        }
    }


    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static AddCustomerNewActivity addCustomerNewActivity;

    @Override
    protected void onResume() {
        super.onResume();
        // An address chosen on the map screen is shown once and then cleared, so a later resume
        // does not apply it again.
        if (Utility.ADDRESS != null && !Utility.ADDRESS.isEmpty()) {
            et_location1.setText(Utility.ADDRESS);
            Utility.ADDRESS = "";
        }


        // The locality loader is started on the first resume and restarted on later ones; the
        // isCustomerLocalityLoad flag then makes onLoadFinished ignore the restarted results.
        Loader<Object> loaderManager = LoaderManager.getInstance(this).getLoader(CUSTOMER_LOCALITY_LOADER);
        if (loaderManager == null) {
            LoaderManager.getInstance(this).initLoader(CUSTOMER_LOCALITY_LOADER, null, this);
        } else {
            LoaderManager.getInstance(this).restartLoader(CUSTOMER_LOCALITY_LOADER, null, this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        addCustomerNewActivity = null;
    }


    /**
     * Lists the billing detail sections for the role in the order they are added, with a shorter
     * list for existing customers, and role "9" gets none. For example, role "5" adding a customer
     * gets opening balance, bill type, GST type, charges and frequency.
     */
    private List<Pair<Integer, Integer>> getListByRole() {
        List<Pair<Integer, Integer>> details = new ArrayList<>();

        if (SharedPreferencesManager.getRole().equalsIgnoreCase("3")) {
            if (customerId == 0) {
                details.add(AddCustomerDetailAdapter.OPENING_BALANCE);
                details.add(AddCustomerDetailAdapter.CHARGES);
                details.add(AddCustomerDetailAdapter.BILL_TYPE);
            } else {
                details.add(AddCustomerDetailAdapter.BILL_TYPE);
            }
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {

            if (customerId == 0) {

                details.add(AddCustomerDetailAdapter.OPENING_BALANCE);
                details.add(AddCustomerDetailAdapter.BILL_TYPE);
                details.add(AddCustomerDetailAdapter.GST_TYPE);
                details.add(AddCustomerDetailAdapter.CHARGES);
                details.add(AddCustomerDetailAdapter.BILL_FREQUENCY);

            } else {
                details.add(AddCustomerDetailAdapter.BILL_FREQUENCY);
                details.add(AddCustomerDetailAdapter.GST_TYPE);
                details.add(AddCustomerDetailAdapter.BILL_TYPE);
            }
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
            if (customerId == 0) {
                details.add(AddCustomerDetailAdapter.OPENING_BALANCE);
                details.add(AddCustomerDetailAdapter.CHARGES);
                details.add(AddCustomerDetailAdapter.BILL_TYPE);
                details.add(AddCustomerDetailAdapter.BILL_FREQUENCY);

            } else {
                details.add(AddCustomerDetailAdapter.BILL_FREQUENCY);
                details.add(AddCustomerDetailAdapter.BILL_TYPE);
            }

        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {

        } else {
            if (customerId == 0) {
                details.add(AddCustomerDetailAdapter.OPENING_BALANCE);
                details.add(AddCustomerDetailAdapter.CHARGES);
                details.add(AddCustomerDetailAdapter.BILL_FREQUENCY);
            } else {
                details.add(AddCustomerDetailAdapter.BILL_FREQUENCY);

            }

        }

        return details;
    }

}
