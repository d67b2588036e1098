/*
 * Records a payment against one customer. The screen reads the customer's balance and ids from the
 * launching Intent and lets the user enter a paid amount and a discount, while two text watchers
 * keep a live new balance. It also collects an optional payment mode, signature, comment and
 * record date. Each of the three record buttons maps the chosen mode to a label and a numeric
 * code, then posts the payment to the server through loadApi; when offline, when that call fails,
 * or when it returns a status other than 1, the payment goes to the local content provider through
 * callFromDb instead. A successful server call updates the local customer row and then either
 * closes the screen, sends an SMS or hands two receipt texts to PrintActivity, depending on the
 * button pressed. The signature is uploaded on its own, and the URL it returns is kept in a field
 * that the later record call reads, so it is attached only if that upload finished first.
 */
package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.PaymentAtServer;
import com.cyrovia.cyrovia.model.StorePayment.PaymentStoreResponse;
import com.cyrovia.cyrovia.model.UploadImageResponse.UploadImageResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectPaymentActivity extends AppCompatActivity {
    /**
     * Receipt values shared between the server success path and both receipt builders: [0] the
     * record time in database format, [1] the previous balance, [2] the paid amount, [3] the
     * discount, [4] paid plus discount, [5] the new balance. All but [0] are text from formatter.
     * They are filled just before goToPrintReciept, so the builders must not run before that.
     */
    private final String[] printData = new String[6];
    /**
     * Balance owed before this payment, from the "balance_amt" extra (0 if absent). A positive
     * value means the customer owes money; a negative value means an advance is already held.
     */
    private double balance_amt;
    /**
     * Local row id of the customer, used for the payment_Entry insert and the customer_Entry
     * update. The server-side id is looked up again from it in loadApi and transactionWithImage,
     * unlike the server_cid field, which comes from the Intent.
     */
    private int Customer_ID;
    private TextView tv_status, tv_sign, tv_comment;
    /**
     * Progress dialog opened by the record click handler. It is closed by callFromDb, by the
     * zero-amount branch and by loadApi's onResponse. In the onFailure path it is closed only
     * through the callFromDb that follows.
     */
    @Nullable
    private ProgressDialog pd = null;
    private String s_billName;
    /**
     * Cache file that receives the PNG signature before upload, under getCacheDir()/image. It is
     * created when the signature dialog opens.
     */
    private File fileProfile;
    /**
     * Last saved signature. It is kept so that reopening the dialog shows the same drawing, and it
     * is set to null by the dialog's Clear button.
     */
    private Bitmap bitmap = null;
    private String commentStr;

    private TextView sppaymentmode;
    /**
     * Server URL of the uploaded signature. It stays empty until transactionWithImage gets status
     * 1, and it is passed as image_url to both the server and the local writes; an empty value
     * leaves the column out of the local rows.
     */
    private String imageUrl="";
    /**
     * US-locale formatter for the receipt amounts, limited to two fraction digits in onCreate. For
     * example 1234.5 becomes "1,234.5" and 1000 becomes "1,000".
     */
    private final NumberFormat formatter = NumberFormat.getInstance(Locale.US);

    /**
     * Timestamp stored as record_timestamp for the payment. It starts at the device's current time
     * and is changed only by the date and time pickers.
     */
    private DateGeneral recordTimeDateGeneral;
    private String mobileNo;
    private int server_cid;
    private String stbNo;
    /**
     * Index of the chosen entry in R.array.payment_screen_only, where 0 means CASH. The record
     * handler and the mode popup each turn this index into a label, so both must stay in the
     * array's order.
     */
    private int selectPaymentCode = 0;
    private SignaturePad signaturepad;
    /**
     * Id of the stored payment from the server. It is set only when the response data holds
     * exactly one element; while it stays 0, the SMS and print follow-ups are skipped and the
     * receipt line is left out.
     */
    private int receiptId;

    /**
     * False when no "ServerTime" is stored or when the stored server time is later than the device
     * time. Together with isPermission it decides whether recording is blocked.
     */
    private boolean isPaymentRecord=true;
    /**
     * Becomes false only for role "9" users who lack KEY_CAN_CHANGE_PAYMENT_DATE, so for every
     * other role the time check in the record handler never blocks.
     */
    private boolean isPermission=true;

    /**
     * Wraps the base context with LocaleHelper.onAttach, so resources and getString calls on this
     * screen resolve through the context it returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Wires up the views and reads the Intent extras. The amount listeners are attached only after
     * the initial text is set, so no watcher runs during setup. The same click handler is
     * installed on all three record buttons.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Resets a shared static flag each time this screen opens.
        Utility.BILL_GENERATE=false;
        getSupportActionBar().setTitle(R.string.record_payment);
        formatter.setMaximumFractionDigits(2);
        ImageView iv_pre = findViewById(R.id.iv_pre);

        // The same empty check on "plan_end_date" decides whether this marker is shown, whether
        // the date row opens the picker or calls Utility.showPremiumFeature, and whether the
        // receipt footers get the bill_generate line.
        if(SharedPreferencesManager.getSharedString(this,"plan_end_date").isEmpty()){
            iv_pre.setVisibility(View.VISIBLE);
        }else {
            iv_pre.setVisibility(View.GONE);
        }
        TextView tv_record_print = findViewById(R.id.tv_record_print);
        TextView tv_record_sms = findViewById(R.id.tv_record_sms);
        TextView tv_record = findViewById(R.id.tv_record);
        RelativeLayout rl_sign = findViewById(R.id.rl_sign);
        TextView tv_date = findViewById(R.id.tv_date);
        RelativeLayout rl_date = findViewById(R.id.rl_date);
        RelativeLayout rl_payment_modePopup = findViewById(R.id.rl_payment_mode);
        sppaymentmode = findViewById(R.id.sp_payment_mode);
        TextView tv_new_bale = findViewById(R.id.tv_new_bale);
        EditText et_dis_amt = findViewById(R.id.et_dis_amt);
        EditText et_paid_amt = findViewById(R.id.et_paid_amt);
        TextView tv_customer = findViewById(R.id.tv_customer);
        RelativeLayout rl_amount = findViewById(R.id.rl_amount);
        tv_status = findViewById(R.id.tv_status);
        RelativeLayout rl_comment = findViewById(R.id.rl_comment);
        TextView iv_ruppee = findViewById(R.id.iv_ruppee);
        TextView iv_ruppee1 = findViewById(R.id.iv_ruppee1);
        TextView iv_ruppee3 = findViewById(R.id.iv_ruppee3);
        iv_ruppee.setText(Utility.getCurrencySymbol());
        iv_ruppee1.setText(Utility.getCurrencySymbol());
        iv_ruppee3.setText(Utility.getCurrencySymbol());

        tv_sign = findViewById(R.id.tv_sign);
        tv_comment = findViewById(R.id.tv_comment);
        RelativeLayout rl_video = findViewById(R.id.rl_video);
        rl_video.setOnClickListener(view -> Utility.onYouTubeWithLanguage(CollectPaymentActivity.this,"C5ZjkK0-19M","w41h6K14GNU"));
        TextView txt_paid = findViewById(R.id.txt_paid);
        TextView dicount = findViewById(R.id.dicount);
        // The label resources hold a "#symbol#" placeholder that is swapped for the configured
        // currency symbol.
        txt_paid.setText(getString(R.string.paid_amount_in_u20b9).replace("#symbol#" , Utility.getCurrencySymbol()));
        dicount.setText(getString(R.string.discount_in_u20b9).replace("#symbol#" , Utility.getCurrencySymbol()));

        rl_payment_modePopup.setOnClickListener(v -> showPaymentModePopup());


        // On API 32 and below, the permission popup appears only when both the write and the read
        // storage permissions are denied; if either one is granted, the signature dialog opens.
        rl_sign.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (ContextCompat.checkSelfPermission(CollectPaymentActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(CollectPaymentActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(this,false);
                } else {
                    showSignaturePopup();
                }
            } else {
                showSignaturePopup();
            }
        });

        rl_comment.setOnClickListener(v -> showCommentPopup());

        // Tapping anywhere in the amount row moves focus to the paid field, puts the cursor after
        // the existing text and asks for the soft keyboard.
        rl_amount.setOnClickListener(v -> {
            et_paid_amt.requestFocus();
            et_paid_amt.setFocusableInTouchMode(true);
            et_paid_amt.setSelection(et_paid_amt.getText().toString().length());
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_paid_amt, InputMethodManager.SHOW_IMPLICIT);
        });

        Intent intent = getIntent();

        boolean showPrint = intent.getBooleanExtra("showPrint", false);
        String s_cust_name = intent.getStringExtra("s_cust_name");
        // The billing name falls back to the customer name when it is missing or empty. It appears
        // in the header text, the SMS and both receipts.
        s_billName = intent.getStringExtra("s_billName");
        if (s_billName == null || s_billName.isEmpty()) {
            s_billName = s_cust_name;
        }
        // Missing extras default to 0, so a launch without "balance_amt" starts with paid 0, a new
        // balance of 0 and no status shown.
        balance_amt = intent.getDoubleExtra("balance_amt", 0);
        Customer_ID = intent.getIntExtra("Customer_ID", 0);
        server_cid = intent.getIntExtra("server_cid", 0);
        mobileNo = intent.getStringExtra("mobileNo");
        stbNo = intent.getStringExtra("stbNo");


        // The device time is formatted in the Asia/Kolkata zone so that it can be compared with
        // the "ServerTime" string kept in shared preferences.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        DateGeneral dateGeneral = DateGeneral.getDateTimeFromCal(cal);
        String current_date_time = "";
        try {
            current_date_time = dateGeneral.format_date_time_uiSec();
        } catch (ParseException e) {
            Log.d("Exception" , e.toString());
        }

        // Equal times allow recording, and a server time later than the device time blocks it.
        // When the device time is later, the result comes from equal(), which is a different
        // comparison from equalDateTime(). A failed parse above leaves current_date_time empty
        // before it is parsed here.
        String serverTime = SharedPreferencesManager.getSharedString(this, "ServerTime");
        if(!serverTime.isEmpty()){
            DateGeneral serverTimeDate =  DateGeneral.getDateFromDbDateTime(serverTime);
            DateGeneral deviceTime = DateGeneral.getDateFromDbDateTime(current_date_time);
            if(serverTimeDate.equalDateTime(deviceTime)){
                isPaymentRecord = true;
            }else if(serverTimeDate.afterDateTime(deviceTime)){
                isPaymentRecord = false;
            }else {
                isPaymentRecord = serverTimeDate.equal(deviceTime);
            }
        }else {
            // With no stored server time, recording stays blocked unless isPermission is true.
            isPaymentRecord = false;
        }

        // The print button shows only when the caller passes showPrint=true; the plain record and
        // SMS buttons are always visible.
        if (!showPrint) {
            tv_record_print.setVisibility(View.GONE);
        }
                // Only role "9" is restricted here: both the date text and its row follow
                // KEY_CAN_CHANGE_PAYMENT_DATE, and isPermission is cleared when that permission is
                // missing.
                if(SharedPreferencesManager.getRole().equalsIgnoreCase("9")){
                  if(!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_CHANGE_PAYMENT_DATE)){
                     isPermission=false;
                  }
                    tv_date.setEnabled(SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_CHANGE_PAYMENT_DATE));
                    rl_date.setEnabled(SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_CHANGE_PAYMENT_DATE));
                }

        // Runs after every change to the paid field and recomputes the new balance from both
        // fields, then sets the label and colour: positive shows outstanding, negative shows
        // advance, zero hides the status.
        TextWatcher textWatcher= new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void afterTextChanged(Editable s) {
                double paid_amt = Utility.getDoublefromEditText(et_paid_amt);
                double disc_amt = Utility.getDoublefromEditText(et_dis_amt);
                // Worked example with a balance of 500: paid 300 and discount 0 give a new balance
                // of 200 (outstanding); paid 600 gives -100 (advance); paid 450 and discount 50
                // give 0, and the status is hidden.
                double payment_amt = Utility.round2(paid_amt + disc_amt);
                Double new_bal = Utility.round2(balance_amt - payment_amt);
                tv_new_bale.setText(String.valueOf(new_bal));
                if (new_bal > 0) {
                    tv_status.setText(getString(R.string.outstanding));
                    tv_status.setVisibility(View.VISIBLE);
                } else if (new_bal < 0) {
                    tv_status.setText(getString(R.string.advance));
                    tv_status.setVisibility(View.VISIBLE);
                } else {
                    tv_status.setVisibility(View.GONE);
                }
                tv_new_bale.setTextColor(Utility.get_color_for_tv(new_bal,CollectPaymentActivity.this));
                tv_status.setTextColor(Utility.get_color_for_tv(new_bal,CollectPaymentActivity.this));
            }
        };

        // Runs after every change to the discount field and rewrites the paid field from it. That
        // write fires the paid-field watcher, so the new balance is refreshed even when this
        // method returns early.
        TextWatcher textWatcher1= new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            public void afterTextChanged(Editable s) {

                // A discount of 0 resets paid to the full balance, or to 0 when the balance is
                // already negative. Any other discount sets paid to the balance minus the
                // discount, so with a balance of 500 and a discount of 50, paid becomes 450 and
                // the new balance becomes 0.
                double disc_amt = Utility.getDoublefromEditText(et_dis_amt);

                //calculate paid amt from  discount amt
                if (disc_amt == 0) {
                    if ( balance_amt < 0) {
                        et_paid_amt.setText(Utility.format_amount(0));
                    } else {
                        et_paid_amt.setText(Utility.format_amount(balance_amt));
                    }
                } else {
                    double paid_amt = 0;
                    // A discount larger than the balance makes paid negative: with a balance of
                    // 500 and a discount of 600, paid becomes -100.
                    paid_amt = balance_amt - disc_amt;
                    et_paid_amt.setText(Utility.format_amount(paid_amt));
                }
                // check disc_amt > balace_amount

                if(disc_amt>balance_amt){
                    // toastShow lets the warning appear once while the discount stays above the
                    // balance, instead of on every keystroke.
                    if(!toastShow){
                        toastShow = true;
                        Toast.makeText(CollectPaymentActivity.this,getString(R.string.pleaseEnterDiscountLessThanPaidAmount),Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Once the discount is back at or below the balance, the flag is cleared so that
                // the next overflow warns again.
                toastShow = false;
                double paid_amt = Utility.getDoublefromEditText(et_paid_amt);
                double payment_amt = Utility.round2(paid_amt + disc_amt);
                Double new_bal = Utility.round2(balance_amt - payment_amt);
                tv_new_bale.setText(String.valueOf(new_bal));
                if (new_bal > 0) {
                    tv_status.setText(getString(R.string.outstanding));
                    tv_status.setVisibility(View.VISIBLE);
                } else if (new_bal < 0) {
                    tv_status.setText(getString(R.string.advance));
                    tv_status.setVisibility(View.VISIBLE);
                } else {
                    tv_status.setVisibility(View.GONE);
                }
                tv_new_bale.setTextColor(Utility.get_color_for_tv(new_bal,CollectPaymentActivity.this));
                tv_status.setTextColor(Utility.get_color_for_tv(new_bal,CollectPaymentActivity.this));
            }
        };

        // Both header texts show the absolute balance after the currency symbol. For example, a
        // balance of -250 appears as "250.0" in you_needNegative, and only the positive-balance
        // text puts the name on a new line.
        if (balance_amt < 0)
        {
            tv_customer.setText(getString(R.string.you_needNegative).replace("#amount#" , Utility.getCurrencySymbol()+" "+Math.abs(balance_amt)).replace("#name#" , s_billName));
        }else {
            tv_customer.setText(getString(R.string.you_need).replace("#amount#" , Utility.getCurrencySymbol()+" "+Math.abs(balance_amt))
                    .replace("#name#" , "\n"+s_billName));
        }
        // A negative balance pre-fills paid with 0 rather than a negative amount. This runs before
        // the listeners are added, so it does not trigger a recalculation.
        if (balance_amt < 0) {
            et_paid_amt.setText(Utility.format_amount(0));
        } else {
            et_paid_amt.setText(Utility.format_amount(balance_amt));
        }
        et_paid_amt.setSelection(et_paid_amt.getText().length());
        et_dis_amt.setSelection(et_dis_amt.getText().length());
        // The listeners are attached only after the fields are seeded, so initial values never
        // start a watcher cycle.
        et_dis_amt.addTextChangedListener(textWatcher1);
        et_paid_amt.addTextChangedListener(textWatcher);
        // Shown as 0 directly rather than computed; this matches a paid amount pre-filled with the
        // full balance and stays until the first edit.
        tv_new_bale.setText(String.valueOf(0));

        tv_status.setVisibility(View.GONE);

        // The stored record time starts as "now" in the default time zone. The date text below is
        // built from a separate Calendar and is only replaced when the pickers change it.
        Calendar calNow = Calendar.getInstance(Locale.US);
        recordTimeDateGeneral = DateGeneral.getDateTimeFromCal(calNow);
        Calendar pickerCal = Calendar.getInstance();
        DateGeneral pickerDate = DateGeneral.getDateTimeFromCal(pickerCal);
        try {
            tv_date.setText(pickerDate.format_date_time_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        // The date row opens the picker only when "plan_end_date" is set; for role "9" without
        // permission, the row was also disabled earlier.
        rl_date.setOnClickListener(v -> {
            if(SharedPreferencesManager.getSharedString(this, "plan_end_date").isEmpty()){
                Utility.showPremiumFeature(this,false);
            }else {
                showDateTimePicker(CollectPaymentActivity.this, tv_date);
            }
        });
        // Shared by the three record buttons. It blocks when both checks fail, shows its own
        // progress dialog, logs an analytics event, resolves the mode and amounts, and then sends
        // the payment to loadApi or callFromDb.
        View.OnClickListener onClickListener = v -> {

            // Recording is refused only when the user lacks date permission and the device clock
            // failed the server-time check; each check alone lets recording continue.
            if(!isPermission && !isPaymentRecord){
                Toast.makeText(CollectPaymentActivity.this,getString(R.string.pleaseCheckyourSystemTime),Toast.LENGTH_SHORT).show();
                return;
            }
            //show progress dialog
            pd = new ProgressDialog(CollectPaymentActivity.this);
            // The dialog cannot be cancelled, so it stays up until one of the payment paths closes
            // it. Errors from show() are logged rather than thrown.
            pd.setMessage(getString(R.string.loadingdot));
            pd.setCancelable(false);
           try {
               pd.show();
           }catch (Exception ex){
               Log.d("Exception", ex.toString());
           }

            Bundle bundle = new Bundle();
            bundle.putString("Payment_Recorded", "yes");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CollectPaymentActivity.this);
            mFirebaseAnalytics.logEvent("Payment", bundle);
            // Turns the popup index into the label stored as last_payment_mode and the numeric
            // mode sent as "mode". For example, index 5 gives "GOOGLE PAY" with code 12, and index
            // 0 or any unmatched index keeps "CASH" with code 1.
            String payment_mode_Str = "CASH";
            int payment_mode = 1;
            if (selectPaymentCode != 0) {
                if (selectPaymentCode == 1) {
                    payment_mode_Str = "BHIM";
                    payment_mode = 2;
                } else if (selectPaymentCode == 2) {
                    payment_mode_Str = "BANK TRANSFER";
                    payment_mode = 10;
                } else if (selectPaymentCode == 3) {
                    payment_mode_Str = "CHEQUE";
                    payment_mode = 8;
                } else if (selectPaymentCode == 4) {
                    payment_mode_Str = "COUPON";
                    payment_mode = 5;
                } else if (selectPaymentCode == 5) {
                    payment_mode_Str = "GOOGLE PAY";
                    payment_mode = 12;
                } else if (selectPaymentCode == 6) {
                    payment_mode_Str = "PHONE PE";
                    payment_mode = 11;
                } else if (selectPaymentCode == 7) {
                    payment_mode_Str = "PAYTM";
                    payment_mode = 3;
                } else if (selectPaymentCode == 8) {
                    payment_mode_Str = "PORTAL";
                    payment_mode = 9;
                } else if (selectPaymentCode == 9) {
                    payment_mode_Str = "UPI";
                    payment_mode = 4;
                }else if (selectPaymentCode == 10) {
                    payment_mode_Str = "OTHERS";
                    payment_mode = 6;
                }
            }

            // Both amounts are rounded to two places before they are summed, so what is stored
            // matches what the watchers displayed.
            double paid_amt = Utility.round2(Utility.getDoublefromEditText(et_paid_amt));
            double disc_amt = Utility.round2(Utility.getDoublefromEditText(et_dis_amt));
            String comment = "";
            if (commentStr != null && !commentStr.trim().isEmpty()) {
                comment = commentStr.trim();
            }

            // A total of zero stops here with a toast and no write. Paid 0 with discount 0 gives
            // zero, and so does paid -50 with discount 50.
            double payment_amt = paid_amt + disc_amt;
            if (payment_amt == 0) {
                Utility.dismissProgressDialog(CollectPaymentActivity.this,pd);
                Toast.makeText(CollectPaymentActivity.this, R.string.zero_payment, Toast.LENGTH_SHORT).show();

            } else {

                // For example, a balance of 500 with paid 300 and discount 50 gives a new balance
                // of 150. This value is written to the customer row and printed on the receipt.
                double new_balance = Utility.round2(balance_amt - payment_amt);
                // The online check only picks the first attempt: loadApi itself falls back to
                // callFromDb on failure or on a non-1 status.
                if (Utility.isCyroViaOnline(CollectPaymentActivity.this)) {
                    loadApi(paid_amt, disc_amt, payment_amt, payment_mode, comment, imageUrl, new_balance, payment_mode_Str, v, tv_date);

                } else {
                    callFromDb(paid_amt, disc_amt, payment_amt, payment_mode, comment, imageUrl, new_balance, payment_mode_Str);
                }
            }
            // This flag is set after every click that passes the time check, including a
            // zero-amount attempt.
            Utility.PAYMENT_SHAKE = true;
        };
        // loadApi reads the id of the clicked view to decide between closing, sending an SMS and
        // printing.
        tv_record.setOnClickListener(onClickListener);
        tv_record_sms.setOnClickListener(onClickListener);
        tv_record_print.setOnClickListener(onClickListener);

    }

    private boolean toastShow;

    /**
     * Sends one payment to the server and reconciles local state from the reply. Status 1 updates
     * the customer row, touches the sync log and runs the button-specific follow-up; every other
     * outcome, including a null body or an HTTP error (treated as status 0), goes to callFromDb
     * with the same values.
     */
    private void loadApi(double paid_amt, double disc_amt, double payment_amt, int mode, String comment, String image_url, double new_balance, String payment_mode_Str, View v, TextView tv_date) {
        // A second progress dialog, separate from the field pd that the click handler opened;
        // onResponse closes both.
        final ProgressDialog pd = new ProgressDialog(CollectPaymentActivity.this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // The server customer id is taken from the local-to-server id map rather than the
        // "server_cid" extra; a missing entry yields 0.
        android.util.SparseIntArray map = new CustomerLocalServer().IDLocaltoServer(CollectPaymentActivity.this);
        int server_cid = map.get(Customer_ID);
        String recordTimeString = "";
        try {
            recordTimeString = recordTimeDateGeneral.format_date_time_db();
        } catch (ParseException e) {
            recordTimeString = Utility.getCurrentDateTime();
        }
        // The endpoint takes a list, but only this single payment is sent, with an empty fourth
        // field and the local Customer_ID as the last argument.
        ArrayList<PaymentAtServer> paymentAtServers = new ArrayList<>();
        paymentAtServers.add(new PaymentAtServer(server_cid, payment_amt, "" + mode, recordTimeString, "", paid_amt, disc_amt, image_url, comment,Customer_ID));
        // The endpoint path is chosen by role: roles 5, 11, 13, 14 and 15 use the cable path,
        // roles 6, 7, 8 and 16 use the water path, role 9 uses the agent path, and any other role
        // uses the generic path.
        String V_CODE;
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")
                || SharedPreferencesManager.getRole().equalsIgnoreCase("13")
                || SharedPreferencesManager.getRole().equalsIgnoreCase("14")
                || SharedPreferencesManager.getRole().equalsIgnoreCase("11")
                || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
            V_CODE = "/api/cable/payments/store";
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("7") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("8") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {
            V_CODE = "/api/water/payments/store";
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
            SharedPreferencesManager.getSharedBoolean(this, "master_refresh");
            V_CODE = "/api/agent/payments/store";
        } else {
            V_CODE = "/api/payments/store";
        }

        UserListInterface apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");

        UserListInterface apiServiceV8 =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");

        // Agent users send with the v6 Accept header and everyone else with v8; the path chosen
        // above is passed to the same interface method in both cases.
        Call<PaymentStoreResponse> listview_call;
        if(SharedPreferencesManager.isRoleAgent()){
            listview_call = apiService.PaymentAddServerSingleSync(paymentAtServers, V_CODE);
        }else {
            listview_call = apiServiceV8.PaymentAddServerSingleSync(paymentAtServers, V_CODE);
        }
        String finalPayment_mode_Str = payment_mode_Str;
        int finalPayment_mode = mode;
        listview_call.enqueue(new Callback<PaymentStoreResponse>() {
            @Override
            public void onResponse(@NonNull Call<PaymentStoreResponse> call, @NonNull Response<PaymentStoreResponse> response) {
                // Closes both the local dialog and the one opened by the click handler before any
                // branch, so neither stays open after a reply.
                Utility.dismissProgressDialog(CollectPaymentActivity.this,pd);
                Utility.dismissProgressDialog(CollectPaymentActivity.this,CollectPaymentActivity.this.pd);
                // statuscode stays 0 unless the response is successful and has a body, so an HTTP
                // error body counts as failure.
                int statuscode = 0;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        statuscode = response.body().getStatusCode();
                    }
                }
                if (statuscode == 1) {

                    PaymentStoreResponse paymentStoreResponse = response.body();
                    // A success with an empty data list means the server returned no stored
                    // record. The payment row is written locally here.
                    if (paymentStoreResponse != null && paymentStoreResponse.getData().isEmpty()) {
                        ContentValues cv = new ContentValues();
                        cv.put("customer_id", Customer_ID);
                        cv.put("paid_amount", paid_amt);
                        cv.put("discount", disc_amt);
                        cv.put("payment_amount", payment_amt);
                        cv.put("mode", mode);
                        cv.put("source_name", "You");
                        cv.put("comment", comment);
                        cv.put("addition_source", Utility.LOCAL);
                        String recordTimeString = "";
                        try {
                            recordTimeString = recordTimeDateGeneral.format_date_time_db();
                        } catch (ParseException e) {
                            recordTimeString = Utility.getCurrentDateTime();
                        }

                        cv.put("record_timestamp", recordTimeString);
                        if (image_url != null&&!image_url.isEmpty()) {
                            cv.put("image_url", image_url);
                        }

                        CollectPaymentActivity.this.getContentResolver().insert(DbContract.payment_Entry.CONTENT_URI, cv);
                    }
                    // The customer row is updated on every status-1 reply, whether or not the
                    // local payment insert above ran. last_payment_timestamp is the current time,
                    // not the chosen record time.
                    ContentValues cv = new ContentValues();
                    cv.put("last_payment_amount", payment_amt);
                    cv.put("balance_amount", new_balance);
                    cv.put("last_payment_timestamp", Utility.getCurrentDateTime());
                    cv.put("last_payment_mode", finalPayment_mode_Str);
                    cv.put("upd_timestamp", Utility.getCurrentDateTime());
                    // When the data list has one element its id becomes the receipt number; with
                    // zero or several elements, receiptId keeps its current value.
                    if (response.body().getData().size() == 1) {
                        receiptId = response.body().getData().get(0).getId();
                    }
                    String selection = "_id = " + Customer_ID;
                    CollectPaymentActivity.this.getContentResolver().update(DbContract.customer_Entry.CONTENT_URI, cv, selection, null);
                    // The payment version numbers are read and written back unchanged; only
                    // last_sync_timestamp, last_sync_status and upd_timestamp actually change.
                    try {
                        ContentResolver contentResolver = CollectPaymentActivity.this.getContentResolver();
                        int[] version = getversion(contentResolver);
                        updateVersion(contentResolver, version);
                    } catch (RemoteException e) {
                        Log.d("Exception", e.toString());
                    }
                    Utility.customerIndex(CollectPaymentActivity.this);
                    // receiptId drives the follow-up. 0 means no receipt, so there is no SMS or
                    // print and the screen just closes.
                    if(receiptId != 0 ) {
                        // The clicked button decides the follow-up, and each branch ends with
                        // finish().
                        if (v.getId() == R.id.tv_record) {
                            Toast.makeText(CollectPaymentActivity.this, R.string.payment_record_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (v.getId() == R.id.tv_record_sms) {
                            Toast.makeText(CollectPaymentActivity.this, R.string.payment_record_success, Toast.LENGTH_SHORT).show();
                            // The SMS uses the date text as it is displayed, the formatted total
                            // and new balance, and a signature built from the display name, number
                            // and "sig_text", sent to the mobileNo extra.
                            String sign = SharedPreferencesManager.getSmsDisplayName() + " " + SharedPreferencesManager.getSmsDisplayNumber();
                            String smsText = getString(R.string.paymentRecordOnSms, s_billName, Utility.format_amount_in_curRs(payment_amt), tv_date.getText().toString(), Utility.format_amount_in_curRs(new_balance), sign+" "+SharedPreferencesManager.getSharedString(CollectPaymentActivity.this, "sig_text"));
                            Utility.sendSms(CollectPaymentActivity.this, smsText, mobileNo);
                            finish();
                        } else if (v.getId() == R.id.tv_record_print) {

                            // printData must be filled before goToPrintReciept, because both
                            // receipt builders read every slot. The record time falls back to the
                            // current time if formatting fails.
                            try {
                                printData[0] = recordTimeDateGeneral.format_date_time_db();
                            } catch (ParseException e) {
                                printData[0] = Utility.getCurrentDateTime();
                            }
                            printData[1] = formatter.format(balance_amt);
                            printData[2] = formatter.format(paid_amt);
                            printData[3] = formatter.format(disc_amt);
                            printData[4] = formatter.format(paid_amt + disc_amt);
                            printData[5] = formatter.format(new_balance);
                            // finish() runs right after the print screen is started, or after the
                            // offline notice is shown, so this screen does not wait for printing.
                            goToPrintReciept();
                            finish();
                        }
                    }else {
                        Toast.makeText(CollectPaymentActivity.this, R.string.payment_record_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } else {
                    // A non-1 status stores the payment locally instead. imageUrl is read from the
                    // field here rather than from the image_url parameter.
                    callFromDb(paid_amt, disc_amt, payment_amt, finalPayment_mode, comment, imageUrl, new_balance, finalPayment_mode_Str);


                }
            }

            @Override
            public void onFailure(@NonNull Call<PaymentStoreResponse> call, @NonNull Throwable t) {
                // Only the local dialog is closed here; the field pd is closed by callFromDb,
                // which then closes the screen.
                Utility.dismissProgressDialog(CollectPaymentActivity.this,pd);

                callFromDb(paid_amt, disc_amt, payment_amt, finalPayment_mode, comment, imageUrl, new_balance, finalPayment_mode_Str);

            }
        });
    }


    /**
     * Offline write path. It inserts the payment under the local customer id, inserts a copy into
     * payment_Backup under the server_cid extra, and updates the customer's balance and
     * last-payment columns. It then closes the progress dialog and finishes, with no SMS, print or
     * receipt number.
     */
    private void callFromDb(double paid_amt, double disc_amt, double payment_amt, int mode, String comment, String image_url, double new_balance, String payment_mode_Str) {

        ContentValues cv = new ContentValues();
        cv.put("customer_id", Customer_ID);
        cv.put("paid_amount", paid_amt);
        cv.put("discount", disc_amt);
        cv.put("payment_amount", payment_amt);
        cv.put("mode", mode);
        cv.put("source_name", "You");
        cv.put("comment", comment);
        cv.put("addition_source", Utility.LOCAL);
        String recordTimeString = "";
        try {
            recordTimeString = recordTimeDateGeneral.format_date_time_db();
        } catch (ParseException e) {
            recordTimeString = Utility.getCurrentDateTime();
        }
        cv.put("record_timestamp", recordTimeString);
        if (image_url != null&&!image_url.isEmpty()) {
            cv.put("image_url", image_url);
        }
        CollectPaymentActivity.this.getContentResolver().insert(DbContract.payment_Entry.CONTENT_URI, cv);
        // The backup row repeats the same values except customer_id, which is the server id from
        // the Intent extra rather than the local row id.
        ContentValues cvBackup = new ContentValues();
        cvBackup.put("customer_id", server_cid);
        cvBackup.put("paid_amount", paid_amt);
        cvBackup.put("discount", disc_amt);
        cvBackup.put("payment_amount", payment_amt);
        cvBackup.put("mode", mode);
        cvBackup.put("source_name", "You");
        cvBackup.put("comment", comment);
        cvBackup.put("addition_source", Utility.LOCAL);
        cvBackup.put("record_timestamp", recordTimeString);
        if (image_url != null&&!image_url.isEmpty()) {
            cvBackup.put("image_url", image_url);
        }
        CollectPaymentActivity.this.getContentResolver().insert(DbContract.payment_Backup.CONTENT_URI, cvBackup);
        // The same customer columns as the online path; balance_amount becomes the new balance
        // computed in the click handler.
        ContentValues cv2 = new ContentValues();
        cv2.put("last_payment_amount", payment_amt);
        cv2.put("balance_amount", new_balance);
        cv2.put("last_payment_timestamp", Utility.getCurrentDateTime());
        cv2.put("last_payment_mode", payment_mode_Str);
        cv2.put("upd_timestamp", Utility.getCurrentDateTime());

        String selection2 = "_id = " + Customer_ID;
        CollectPaymentActivity.this.getContentResolver().update(DbContract.customer_Entry.CONTENT_URI, cv2, selection2, null);
        // Closing the dialog before finish() keeps it from outliving the activity window.
        Utility.dismissProgressDialog(CollectPaymentActivity.this,pd);
        finish();
    }

    /**
     * Shows a message with an OK button that closes the dialog and finishes this activity. Any
     * exception, including one from casting a non-Activity context, is logged.
     */
    public void getbuilder(Context context, String finalstr) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                finish();
            });


            builder.setMessage(finalstr);

            // The dialog is not shown when the activity is already finishing.
            if (!((Activity) context).isFinishing()) {
                //show dialog
                builder.create().show();
            }

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

    }

    /**
     * Returns {local_version, server_version} from the sync log row whose table_name is "payment".
     * With no such row, both stay 0, and the update then writes zeros.
     */
    private int[] getversion(ContentResolver contentResolver) throws RemoteException {
        int[] version = new int[2];
        Uri uri = DbContract.sync_log_entry.CONTENT_URI;
        String selection = "table_name" + " = " + "\"payment\"";
        Cursor cursor1 = contentResolver.query(uri, null, selection, null, null);
        if (cursor1 != null && cursor1.getCount() > 0) {
            try {
                cursor1.moveToFirst();
                version[0] = cursor1.getInt(cursor1.getColumnIndexOrThrow("local_version"));
                version[1] = cursor1.getInt(cursor1.getColumnIndexOrThrow("server_version"));
            } finally {
                cursor1.close();
            }
        }
        return version;
    }

    /**
     * Writes back the given versions for the "payment" row and stamps the sync time with status 1;
     * no new row is created if none matches.
     */
    private void updateVersion(ContentResolver contentResolver, int[] version) throws RemoteException {
        Uri uri = DbContract.sync_log_entry.CONTENT_URI;
        String selection = "table_name" + " = " + "\"payment\"";
        ContentValues cv2 = new ContentValues();
        cv2.put("server_version", version[1]);
        cv2.put("local_version", version[0]);
        cv2.put("last_sync_timestamp", Utility.getCurrentDateTime());
        cv2.put("last_sync_status", 1);
        cv2.put("upd_timestamp", Utility.getCurrentDateTime());
        contentResolver.update(uri, cv2, selection, null);
    }

    /**
     * Prints only when online; otherwise it shows a connect-to-internet dialog while the caller
     * still finishes the screen.
     */
    private void goToPrintReciept() {
        if (Utility.isCyroViaOnline(this)) {
            printReciept();
        } else {
            CheckConstraint.getbuilder(CollectPaymentActivity.this, getString(R.string.please_connect_to_internet));
        }
    }

    /**
     * Reads the billing address of the customer whose server_cid equals the Intent extra. It
     * returns an empty string when no row matches.
     */
    private String getBillingAddress() {
        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();
        String billingAddress = "";
        String query = "SELECT billing_address FROM customer where server_cid = " + server_cid;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            billingAddress = cursor.getString(cursor.getColumnIndexOrThrow("billing_address"));

        }
        if (cursor != null) {
            cursor.close();
        }
        return billingAddress;
    }

    /**
     * Reads the customer code the same way as getBillingAddress, keyed on the server_cid extra; an
     * empty string means no matching row.
     */
    private String getCustomerCode() {
        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();
        String customerCode = "";
        String query = "SELECT customer_code FROM customer where server_cid = " + server_cid;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            customerCode = cursor.getString(cursor.getColumnIndexOrThrow("customer_code"));

        }
        if (cursor != null) {
            cursor.close();
        }
        return customerCode;
    }


    /**
     * Builds the main receipt text from the vendor details, receipt number, date, customer fields
     * and the printData amounts. It then starts PrintActivity with that text, the ASCII version
     * from getBillAscii, and the new balance as "remain".
     */
    private void printReciept() {
        String print;
        String sign_detail = Utility.center(SharedPreferencesManager.getSmsDisplayNameAsDistributor()) + "\n";
        sign_detail += Utility.center(SharedPreferencesManager.getSmsDisplayNumber()) + "\n";
        String address = SharedPreferencesManager.getSharedString(this, "address");
        if (!TextUtils.isEmpty(address)) {
            // A shop address longer than 36 characters is split once: the first 36 on one centered
            // line and the whole remainder on a second, so an 80-character address gives lines of
            // 36 and 44.
            if (address.length() > 36) {
                String line_1 = address.substring(0, 36);

                String line_2 = address.substring(36);
                sign_detail += Utility.center(line_1) + "\n";
                sign_detail += Utility.center(line_2 + "\n");
            } else {
                sign_detail += Utility.center(address + "\n");
            }
        }
        String gst = SharedPreferencesManager.getSharedString(this, "vendor_gst_no");
        if (!TextUtils.isEmpty(gst)) {
            sign_detail += getString(R.string.label_gstin)+": " + gst + "\n";
        }

        // The receipt number line appears only when the server returned a single stored payment.
        if(receiptId != 0)
        {
            sign_detail += getString(R.string.txn_receipt_label)+": " + receiptId + "\n";
        }

        try {
            // The date comes from printData[0], which is in database format, and is reformatted
            // for display; if parsing fails the line is left out.
            sign_detail += getString(R.string.date_str)+": " + new DateGeneral().format_date_time_ui_two(printData[0]) + "\n";
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        sign_detail += getString(R.string.customer_name)+": " + s_billName + "\n";
        if (!TextUtils.isEmpty(mobileNo)) {
            sign_detail += getString(R.string.mobile)+": " + mobileNo + "\n";
        }
        String billingAddress = getBillingAddress();
        if (!TextUtils.isEmpty(billingAddress)) {
            // The billing address is split at 32 characters here (36 in the ASCII version), and
            // the rest goes on one line without a label.
            if (billingAddress.length() > 32) {
                String line_1 = billingAddress.substring(0, 32);
                String line_2 = billingAddress.substring(32);
                sign_detail += getString(R.string.address)+": " + line_1 + "\n";
                sign_detail += line_2 + "\n";
            } else {
                sign_detail += getString(R.string.address)+": " + billingAddress + "\n";
            }
        }
        String customerCode = getCustomerCode();
        if (!TextUtils.isEmpty(customerCode)) {
            sign_detail += getString(R.string.customer_code)+": " + Utility.centerAsciiRemoveSpace(customerCode) + " \n";
        }

        // The device number is labelled as a modem number when the user's role or the stored
        // parent role is "11", and as a set-top box number otherwise.
        if (!TextUtils.isEmpty(stbNo)) {
            String parent_role = SharedPreferencesManager.getSharedString(CollectPaymentActivity.this, "parent_role");
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("11") || parent_role.equalsIgnoreCase("11")) {
                sign_detail += getString(R.string.modem_no)+": " + stbNo + " \n";
            } else {
                sign_detail += getString(R.string.setup_box_number)+": " + stbNo + " \n";
            }
        }

        sign_detail += "--------------------------\n";
        String text3, text4, text5, text6, text7;
        // The label is left-aligned in 17 columns, followed by a space and the amount
        // right-aligned in 14, so a label of up to 17 characters gives a 32-character line; longer
        // text widens it.
        text3 = String.format("%1$-17s %2$14s", getString(R.string.prev_balance)+": ", printData[1]);
        text3 += "\n";
        print = sign_detail + text3;
        // The remaining amount rows use Utility.format rather than the explicit pattern used for
        // the previous-balance row.
        text4 = Utility.format(getString(R.string.paid_amount_label)+":", printData[2]);
        text4 += "\n";
        print += text4;
        text5 = Utility.format(getString(R.string.discount)+":", printData[3]);
        text5 += "\n";
        print += text5;
        text6 = Utility.format(getString(R.string.net)+":", printData[4]);
        text6 += "\n";
        print += text6;
        text7 = Utility.format(getString(R.string.remaining_amount)+":", printData[5]);
        text7 += "\n";
        print += text7;
        print += "--------------------------\n";

        // Agents see their own name as collector; everyone else sees "You".
        String collected_by = "You";
        if(SharedPreferencesManager.isRoleAgent()){
            collected_by = SharedPreferencesManager.getAgentName();
        }

        print += getString(R.string.collected_by)+": " + collected_by + "\n";
        print += Utility.center(getString(R.string.generatedOn)+": " + Utility.getCurrentDateTimeDDMMYYYY()) + "\n";

        // The bill_generate footer is added only when "plan_end_date" is empty.
        String plan_end_date = SharedPreferencesManager.getSharedString(this, "plan_end_date");
        if(plan_end_date.isEmpty()){
            print += Utility.center(getString(R.string.bill_generate));
        }

        String remain = printData[5];
        // "remain" carries the formatted new balance, such as "150" or "-100", alongside both
        // receipt texts.
        startActivity(new Intent(this, PrintActivity.class).putExtra("remain", remain).putExtra("print", print).putExtra("printAscii", getBillAscii()));
    }

    /**
     * Builds the receipt variant that uses the centerAscii helpers and fixed-width String.format
     * rows. The shop address is not split here, and the collector line comes before the closing
     * rule.
     */
    private String getBillAscii() {
        String sign_detail = Utility.centerAscii(SharedPreferencesManager.getSmsDisplayNameAsDistributor()) + "\n";
        sign_detail += Utility.centerAscii(SharedPreferencesManager.getSmsDisplayNumber()) + "\n";
        String address = SharedPreferencesManager.getSharedString(this, "address");
        if (!TextUtils.isEmpty(address)) {
            // The whole shop address is passed to centerAscii in one piece, unlike the
            // 36-character split in printReciept.
            sign_detail += Utility.centerAscii(address) + "\n";
        }
        String gst = SharedPreferencesManager.getSharedString(this, "vendor_gst_no");
        if (!TextUtils.isEmpty(gst)) {
            sign_detail += getString(R.string.label_gstin)+": " + gst + "\n";
        }

        if(receiptId != 0)
        {
            sign_detail += getString(R.string.txn_receipt_label)+": " + receiptId + "\n";
        }

        try {
            sign_detail += getString(R.string.date_str)+": " + new DateGeneral().format_date_time_ui_two(printData[0]) + "\n\n";
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        sign_detail += getString(R.string.customer_name)+": " + s_billName + " \n";
        if (!TextUtils.isEmpty(mobileNo)) {
            sign_detail += getString(R.string.mobile)+": " + mobileNo + " \n";
        }
        String billingAddress = getBillingAddress();
        if (!TextUtils.isEmpty(billingAddress)) {
            // Billing addresses are split at 36 characters here, against 32 in printReciept.
            if (billingAddress.length() > 36) {
                String line_1 = billingAddress.substring(0, 36);
                String line_2 = billingAddress.substring(36);
                sign_detail += getString(R.string.address)+": " + line_1 + "\n";
                sign_detail += line_2 + "\n";
            } else {
                sign_detail += getString(R.string.address)+": " + billingAddress + "\n";
            }
        }
        String customerCode = getCustomerCode();
        if (!TextUtils.isEmpty(customerCode)) {
            sign_detail += getString(R.string.customer_code)+": " + Utility.centerAsciiRemoveSpace(customerCode) + " \n";
        }

        if (!TextUtils.isEmpty(stbNo)) {
            String parent_role = SharedPreferencesManager.getSharedString(CollectPaymentActivity.this, "parent_role");
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("11") || parent_role.equalsIgnoreCase("11")) {
                sign_detail += getString(R.string.modem_no)+": " + stbNo + " \n";
            } else {
                sign_detail += getString(R.string.setup_box_number)+": " + stbNo + " \n";
            }
        }
        String print = sign_detail + "--------------------------\n";
        String text3, text4, text5, text6, text7;
        // The label is padded to 25 columns and the amount right-aligned in 7, giving 32 columns.
        // An amount such as "12,345.67" (9 characters) or a label over 25 characters lengthens the
        // line.
        text3 = String.format("%1$-25s%2$7s", getString(R.string.prev_balance)+":", printData[1]);
        text3 += "\n";
        print += text3;
        text4 = String.format("%1$-25s%2$7s", getString(R.string.paid_amount_label)+":", printData[2]);
        text4 += "\n";
        print += text4;
        text5 = String.format("%1$-25s%2$7s", getString(R.string.discount)+":", printData[3]);
        text5 += "\n";
        print += text5;
        text6 = String.format("%1$-25s%2$7s", getString(R.string.net)+":", printData[4]);
        text6 += "\n";
        print += text6;
        text7 = String.format("%1$-25s%2$7s", getString(R.string.remaining_amount)+":", printData[5]);
        text7 += "\n";
        print += text7;

        String collected_by = "You";
        if(SharedPreferencesManager.isRoleAgent()){
            collected_by = SharedPreferencesManager.getAgentName();
        }

        print += getString(R.string.collected_by)+": " + collected_by + "\n";
        print += "--------------------------\n";
        // The generated-on text is right-aligned in 31 columns; longer text is not cut.
        print += String.format("%1$31s", getString(R.string.generatedOn)+": " + Utility.getCurrentDateTimeDDMMYYYY()) + "\n";

        String plan_end_date = SharedPreferencesManager.getSharedString(this, "plan_end_date");
        if(plan_end_date.isEmpty()){
            // The bill_generate text is padded with six spaces before and five after, instead of
            // being centered by a helper.
            print += "      "+getString(R.string.bill_generate)+"     ";
        }
        print+="\n";

        return print;
    }

    /**
     * Single-choice dialog for the payment mode. The checked item starts at the current
     * selectPaymentCode, so reopening the dialog shows the last choice.
     */
    private void showPaymentModePopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_option);

        // The index is stored and the label updated as soon as an item is tapped, so the choice
        // holds even if the dialog is then cancelled.
        builder.setSingleChoiceItems(R.array.payment_screen_only, selectPaymentCode, (dialog, selectPaymentCode12) -> {

            CollectPaymentActivity.this.selectPaymentCode = selectPaymentCode12;
            String payment_mode_Str = "CASH";
            if (selectPaymentCode12 != 0) {
                if (selectPaymentCode12 == 1) {
                    payment_mode_Str = "BHIM";
                } else if (selectPaymentCode12 == 2) {
                    payment_mode_Str = "BANK TRANSFER";
                } else if (selectPaymentCode12 == 3) {
                    payment_mode_Str = "CHEQUE";
                } else if (selectPaymentCode12 == 4) {
                    payment_mode_Str = "COUPON";
                } else if (selectPaymentCode12 == 5) {
                    payment_mode_Str = "GOOGLE PAY";
                } else if (selectPaymentCode12 == 6) {
                    payment_mode_Str = "PHONE PE";
                } else if (selectPaymentCode12 == 7) {
                    payment_mode_Str = "PAYTM";
                } else if ( selectPaymentCode12== 8) {
                    payment_mode_Str = "PORTAL";
                } else if (selectPaymentCode12 == 9) {
                    payment_mode_Str = "UPI";
                }else if (selectPaymentCode12 == 10) {
                    payment_mode_Str = "OTHERS";
                }

            }
            sppaymentmode.setText(payment_mode_Str);
            Log.d("selectPaymentCode", "" + CollectPaymentActivity.this.selectPaymentCode);

        });
        // Neither button changes the selection; both only close the dialog.
        builder.setPositiveButton(getString(R.string.save), (dialog, which) -> dialog.dismiss());
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Prepares the cache file, shows a signature pad pre-filled with any earlier drawing, and on
     * Save writes a PNG of the drawing and starts its upload. Clear drops the kept bitmap.
     */
    private void showSignaturePopup() {
        //create directory
        File file = new File(getCacheDir().getPath() + "/" + "image");
        if (!file.exists()) {
            file.mkdirs();
        }

        //create file under directory
        fileProfile = new File(getCacheDir().getPath() + "/" + "image", "imageProfile.jpg");
        // The file is created only if it is missing, so an earlier signature file is overwritten
        // by the next save rather than replaced by a new file.
        if (!fileProfile.exists()) {
            try {
                fileProfile.createNewFile();
            } catch (IOException e) {
                Log.d("Exception", e.toString());
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // create view of dialog which will contain resource of the signaturePAd layout
        View layout = getLayoutInflater().inflate(R.layout.signature_dialog, null);
        builder.setView(layout);
        signaturepad = layout.findViewById(R.id.signature_pad);
        // Restores the previous drawing so that editing continues from it instead of from a blank
        // pad.
        if(bitmap!=null){
            signaturepad.setSignatureBitmap(bitmap);
        }

        builder.setTitle(getString(R.string.signature));
        // Save: write the signature to a file and upload it
        builder.setPositiveButton(getString(R.string.save),
                (dialog, which) -> {

                    //get the drawn signature as a bitmap

                    bitmap = signaturepad.getTransparentSignatureBitmap(true);

                    //initialize file if yet to initialize
                    try {
                        // Fallback for a null file, which uses a .png name in the same directory.
                        if (fileProfile == null) {
                            fileProfile = new File(getCacheDir().getPath() + "/" + "image", "imageProfile.png");
                            if (!fileProfile.exists()) {
                                try {
                                    fileProfile.createNewFile();
                                } catch (IOException e) {
                                    Log.d("Exception", e.toString());
                                }
                            }
                        }

                        //open the file in write mode
                        final String path = fileProfile.getAbsolutePath();
                        FileOutputStream fileOutputStream;
                        try {
                            fileOutputStream = new FileOutputStream(path);
                            //write the signature to the file ,flush the stream and #Close the stream

                            if (bitmap != null) {
                                // The signature is written as a PNG at quality 100, so the file
                                // named .jpg above actually holds PNG data. The upload starts only
                                // after the stream is closed.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                // Upload is skipped when the bitmap is null. Any exception while
                                // writing is logged and the dialog still closes.
                                compressImage(path);
                            }
                        } catch (final Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    // The orange colour marks that a signature was saved, whether or not the write
                    // and upload succeeded.
                    tv_sign.setTextColor(Color.parseColor("#f7941e"));
                    dialog.dismiss();
                });

        // Clear: drop the signature
        builder.setNegativeButton(getString(R.string.clear),
                (dialog, which) -> {
                    //discard the signature and dismiss the dialog
                    dialog.dismiss();
                    // Clearing resets the marker colour and the kept drawing; the file on disk and
                    // imageUrl are left as they are.
                    tv_sign.setTextColor(Color.BLACK);
                    bitmap=null;
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Checks that the written file exists and passes it to transactionWithImage; the image is not
     * resized here.
     */
    private void compressImage(String imageUrl) {
        File imageFile;
        imageFile = new File(imageUrl);
        if (imageFile != null && imageFile.exists()) {
            transactionWithImage(imageFile);
        }

    }

    /**
     * Edits the free-text comment kept in commentStr. The record handler trims it and sends an
     * empty string when it is blank.
     */
    private void showCommentPopup() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.comment_label));

        final EditText et = new EditText(this);
        LinearLayout.LayoutParams lp00 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        alert.setView(et);
        et.setPadding(30, 30, 30, 40);
        et.setLayoutParams(lp00);
        et.setHint(getString(R.string.comment_label));

        if (commentStr != null && !commentStr.isEmpty()) {
            et.setText(commentStr);
        }
        alert.setIcon(R.drawable.baseline_comment_black_24);
        // Saving stores the raw text; only non-empty text turns the comment marker orange, and an
        // empty save leaves the colour unchanged.
        alert.setPositiveButton(getString(R.string.save), (dialog, whichButton) -> {
            commentStr = et.getText().toString();
            if (!commentStr.isEmpty()) {
                tv_comment.setTextColor(Color.parseColor("#f7941e"));
            }
        });

        // Clear empties the comment and resets the marker colour.
        alert.setNegativeButton(getString(R.string.clear), (dialog, which) -> {
            commentStr = "";
            tv_comment.setTextColor(Color.BLACK);
            dialog.cancel();
        });


        alert.show();
    }

    /**
     * Date picker followed by a time picker, both writing into recordTimeDateGeneral. Dates after
     * today cannot be chosen, and both pickers open at the current date and time rather than at
     * the stored record time.
     */
    private void showDateTimePicker(@NonNull Context context , TextView textView) {
        final Calendar c = Calendar.getInstance(Locale.US);

        Calendar calNow = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) -> {
            recordTimeDateGeneral.setDay(dayOfMonth);
            // DatePicker months are zero-based, so January (0) is stored as 1.
            recordTimeDateGeneral.setMonth(monthOfYear + 1);
            recordTimeDateGeneral.setYear(year);
            try {
                textView.setText(recordTimeDateGeneral.format_date_ui());
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            // The time picker opens only after a date is set, and it uses a 12-hour view; its
            // result replaces the date text with the am/pm format.
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, (view1, hourOfDay, minute) -> {

                recordTimeDateGeneral.setHour(hourOfDay);
                recordTimeDateGeneral.setMin(minute);
                try {
                    textView.setText(recordTimeDateGeneral.format_date_time_ui_am_pm());
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
            timePickerDialog.show();
            // The date-only text set above is immediately replaced by the date-time text, which
            // the time picker's result replaces in turn.
            try {
                textView.setText(recordTimeDateGeneral.format_date_time_ui());
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The maximum date is "now", so a payment cannot be back-filled into the future.
        datePickerDialog.getDatePicker().setMaxDate(calNow.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * The toolbar's up arrow closes this screen without recording anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uploads the signature file as multipart with model_type and type set to "signature" and the
     * server customer id, using the v9 Accept header. Only a status of 1 stores the returned URL
     * in imageUrl for the next record call.
     */
    private void transactionWithImage(File image) {
        Utility.showProgressDialog(this,R.string.wait);
        UserListInterface apiServiceV9 =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        RequestBody requestFile;
        Map<String, RequestBody> uploadMap = new HashMap<>();
        uploadMap.put("model_type", RequestBody.create(MediaType.parse("text/plain"), "signature"));
        uploadMap.put("type", RequestBody.create(MediaType.parse("text/plain"), "signature"));

        // As in loadApi, the server id comes from the local-to-server map, so a customer with no
        // mapping is sent as "0".
        android.util.SparseIntArray map = new CustomerLocalServer().IDLocaltoServer(CollectPaymentActivity.this);
        int server_cid = map.get(Customer_ID);

        uploadMap.put("customer_id",RequestBody.create(MediaType.parse("text/plain"), ""+server_cid));
        requestFile = RequestBody.create(MediaType.parse("image/*"), image);
        Call<UploadImageResponse> call;
        // The part name is the server id and the current milliseconds, for example
        // "42_1700000000000.png".
        call = apiServiceV9.uploadImageDataSignature(uploadMap,MultipartBody.Part.createFormData("image", server_cid+"_"+System.currentTimeMillis()+".png", requestFile));

        call.enqueue(new Callback<UploadImageResponse>() {
            @Override
            public void onResponse(@NonNull Call<UploadImageResponse> call, @NonNull retrofit2.Response<UploadImageResponse> response) {

                Utility.hideProgressDialog();
                if(response.isSuccessful()){
                    if (response.body() != null) {
                        // Any other status or an unsuccessful response only closes the progress
                        // dialog, so imageUrl keeps its earlier value.
                        if(response.body().getStatusCode()==1){
                            imageUrl = response.body().getImage_url();
                            CheckConstraint.getbuilder(CollectPaymentActivity.this,getString(R.string.imageSuccessfullyUpdated));
                        }

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UploadImageResponse> call, @NonNull Throwable t) {

                Utility.hideProgressDialog();
                // Network (IOException) and JSON parse errors both show the connect-to-internet
                // message; any other throwable shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(CollectPaymentActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(CollectPaymentActivity.this, t.getMessage());
                }
            }
        });
    }
}
