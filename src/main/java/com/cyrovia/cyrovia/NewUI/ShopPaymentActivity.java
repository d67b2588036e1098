/*
 * Records one bill or payment against a shop customer, with an optional photo, and can then share
 * a summary card. onCreate reads the customer id, name, balance, mobile number and bill flag from
 * the launching intent and wires the form. With no image attached, saveBillOrPayment inserts a
 * shop balance row and updates the customer's balance through the content resolver. With an image,
 * compressImage shrinks it off the main thread and transactionWithImage uploads it as a multipart
 * request, updating the local balance only after the server accepts it. Both paths enqueue the
 * unique "SYNC" work on success and then either finish or, for save-and-share, go through
 * showPaymentRemianider to showCommunicateDialog. The fields filePath and bitmap are shared by the
 * pickers, onActivityResult, the remove button and the save paths, and upd_date holds the chosen
 * date that every save and share step reads.
 */
package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.DatePickerFragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.MarshMallowPermission;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.util.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DatePickerDialog.OnDateSetListener so that onDateSet can replace upd_date and refresh
 * the date label when a date is chosen.
 */
public class ShopPaymentActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Local row id of the customer, defaulting to 0 when the extra is missing; it is the _id
     * matched in the customer table update and the customer_id of the local shop balance row, and
     * it is mapped to a server id before an upload.
     */
    private int customerId;
    /**
     * Balance before this entry; both save paths derive the new balance from it and never read it
     * back from the database.
     */
    private double balanceAmount;
    private TextView tv_date;
    /**
     * Transaction date with a 1-based month, initialised to today and replaced by onDateSet.
     */
    private DateGeneral upd_date;
    private EditText et_paid_amt, et_comment;
    private String userName;
    private ImageView iv_add_img, iv_remove_image;
    private MarshMallowPermission marshMallowPermission;
    // Camera capture target file.
    private File file;
    /**
     * An empty string means no image is attached; the save buttons choose between the local-only
     * path and the compress-and-upload path by this value alone.
     */
    private String filePath = "";
    /**
     * Request codes that onActivityResult uses to tell a gallery result (2) from a camera result
     * (1).
     */
    private static final int SELECT_FILE = 2;
    private final int PICK_CAMERA_IMAGE = 1;
    /**
     * Decoded preview of the attached image; compressImage reads its height and width to set the
     * compression bounds.
     */
    private Bitmap bitmap = null;
    private String mobileNumber;
    /**
     * True records a bill (type 4, balance goes up), false a payment (type 5, balance goes down);
     * it also picks the title string and the share text.
     */
    private boolean isBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_shop);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Missing extras fall back to 0, 0.0 and false; a missing or empty name becomes "" so the
        // later replace calls always get a non-null replacement.
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        customerId = intent.getIntExtra("customerId", 0);
        balanceAmount = intent.getDoubleExtra("balanceAmount", 0);
        mobileNumber = intent.getStringExtra("Mobile");
        isBill = intent.getBooleanExtra("bill", false);

        if (userName == null || userName.isEmpty()) {
            userName = "";
        }
        // The title starts with a zero amount; the #amount# and #name# placeholders in the chosen
        // string are replaced, and afterTextChanged rewrites the title on each edit.
        if (isBill) {
            String str = getString(R.string.you_gave).replace("#amount#", Utility.format_amount_in_cur(0.0));
            if (userName != null && !userName.isEmpty()) {
                str = str.replace("#name#", userName);
            } else {
                str = str.replace("#name#", "");
            }
            toolbar.setTitle(str);
        } else {
            String str = getString(R.string.gave_you).replace("#amount#", Utility.format_amount_in_cur(0.0));
            if (userName != null && !userName.isEmpty()) {
                str = str.replace("#name#", userName);
            } else {
                str = str.replace("#name#", "");
            }
            toolbar.setTitle(str);
        }

        TextView tv_Ruppee = findViewById(R.id.iv_ruppee);
        tv_Ruppee.setText(Utility.getCurrencySymbol());

        // Calendar.MONTH is zero-based, so 1 is added to match the 1-based month that onDateSet
        // also stores.
        Calendar calendar = Calendar.getInstance();
        upd_date = new DateGeneral(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));

        marshMallowPermission = new MarshMallowPermission(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        et_paid_amt = findViewById(R.id.et_paid_amt);
        Utility.showSoftKeyboardForcefully(this, et_paid_amt);
        et_comment = findViewById(R.id.et_comment);
        RelativeLayout rl_date = findViewById(R.id.rl_date);
        tv_date = findViewById(R.id.tv_date);
        RelativeLayout image_part = findViewById(R.id.image_part);
        RelativeLayout rl_amount = findViewById(R.id.rl_amount);
        TextView tv_save = findViewById(R.id.tv_save);
        TextView tv_saveandshare = findViewById(R.id.tv_saveandshare);

        // format_date_ui declares ParseException; on failure the label keeps whatever text the
        // layout gives it.
        try {
            tv_date.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        iv_add_img = findViewById(R.id.iv_add_img);
        iv_add_img.setOnClickListener(view -> PickImage());
        iv_remove_image = findViewById(R.id.iv_remove_image);
        // Clearing both filePath and bitmap sends the next save down the no-image path;
        // transactionWithImage also calls this handler through performClick to reset the form.
        iv_remove_image.setOnClickListener(v -> {
            filePath = "";
            bitmap = null;
            iv_add_img.setImageResource(R.mipmap.ic_add_image);
            iv_remove_image.setVisibility(View.GONE);
            iv_add_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        });

        // Tapping anywhere on the amount row moves focus to the amount field and forces the soft
        // keyboard open.
        rl_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_paid_amt.requestFocus();
                et_paid_amt.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(et_paid_amt, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        et_paid_amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comment, date and image rows appear only once an amount is typed; an empty
                // field hides them and the title shows 0, while typing 250 makes the title show
                // the currency symbol followed by 250 as raw text.
                String amount = et_paid_amt.getText().toString();
                if (!amount.isEmpty()) {
                    et_comment.setVisibility(View.VISIBLE);
                    rl_date.setVisibility(View.VISIBLE);
                    image_part.setVisibility(View.VISIBLE);
                } else {
                    amount = "0";
                    et_comment.setVisibility(View.GONE);
                    rl_date.setVisibility(View.GONE);
                    image_part.setVisibility(View.GONE);
                }

                if (isBill) {
                    String str = getString(R.string.you_gave).replace("#amount#", Utility.getCurrencySymbol() + amount);
                    str = str.replace("#name#", userName);
                    toolbar.setTitle(str);
                } else {
                    String str2 = getString(R.string.gave_you).replace("#amount#", Utility.getCurrencySymbol() + amount);
                    str2 = str2.replace("#name#", userName);
                    toolbar.setTitle(str2);
                }

            }
        });

        rl_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        // Save stores without sharing: with no image it writes locally with type 4 or 5, with an
        // image it compresses and uploads, passing the same type as a string.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pay_amount = et_paid_amt.getText().toString().trim();
                if (isBill) {
                    if (TextUtils.isEmpty(filePath)) {
                        saveBillOrPayment(4, false);
                    } else {
                        // The image path runs when the amount is empty or does not begin with ".";
                        // an empty amount reaches transactionWithImage, which flags the field,
                        // while an amount such as ".5" leaves this handler without any action.
                        if (pay_amount.isEmpty() || !pay_amount.substring(0, 1).equals(".")) {
                            compressImage("4", false);
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(filePath)) {

                        saveBillOrPayment(5, false);
                    } else {
                        if (pay_amount.isEmpty() || !pay_amount.substring(0, 1).equals(".")) {

                            compressImage("5", false);
                        }
                    }
                }
            }
        });

        // Save-and-share follows the same two paths as Save but passes true, so a successful save
        // opens the reminder dialog instead of finishing.
        tv_saveandshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 33 and above this check is skipped; below it the save is aborted with the
                // permission popup only when both write and read storage permissions are denied,
                // so one granted permission lets it through.
                if (!(Build.VERSION.SDK_INT > 32) && ContextCompat.checkSelfPermission(ShopPaymentActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(ShopPaymentActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(ShopPaymentActivity.this, false);
                    return;
                }

                // There is no leading "." check here; validation is left to saveBillOrPayment and
                // transactionWithImage.
                if (isBill) {

                    if (TextUtils.isEmpty(filePath)) {
                        saveBillOrPayment(4, true);
                    } else {
                        compressImage("4", true);
                    }
                } else {
                    if (TextUtils.isEmpty(filePath)) {
                        saveBillOrPayment(5, true);
                    } else {
                        compressImage("5", true);
                    }
                }
            }
        });
    }

    /**
     * Compresses the picked image to JPEG quality 75 within size bounds derived from bitmap, then
     * hands the compressed file to transactionWithImage with the same type and share flag.
     */
    @SuppressLint("CheckResult")
    private void compressImage(String amtType, boolean isWhatsappShare) {
        File file1 = new File(filePath);
        // bitmap has to be set whenever filePath is non-empty, because its dimensions are read
        // here before any compression.
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();

        float height = bitmapHeight;
        float width = bitmapWidth;

        // Only the height is capped: a 3000 wide by 4000 tall image gets bounds of 750 by 1000,
        // keeping the aspect ratio, while an image 1000 pixels tall or less keeps its own size as
        // the bounds.
        if (bitmap.getHeight() > 1000) {
            height = 1000;
            width = (float) bitmapWidth / bitmapHeight * 1000.0F;
        }

        // Compression runs on the io scheduler and the result is observed on the main thread
        // because transactionWithImage reads and changes views; on error a toast is shown and
        // nothing is saved or uploaded.
        new Compressor(this)
                .setMaxWidth((int) width)
                .setMaxHeight((int) height)
                .setQuality(75)
                .compressToFileAsFlowable(file1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File compressedFile) {
                        transactionWithImage(amtType, compressedFile, isWhatsappShare);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    Toast.makeText(ShopPaymentActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Validates the amount, then uploads the compressed image with the form fields; the local
     * customer balance is updated only inside a successful response.
     */
    private void transactionWithImage(String amtType, File compressedFile, boolean isWhatsappShare) {
        String txnAmount = et_paid_amt.getText().toString().trim();
        // An empty amount, one starting with ".", or a value of zero or less, such as "0" or
        // "0.00", sets an error on the field and sends no request.
        if (txnAmount.isEmpty() || txnAmount.startsWith(".") || Double.parseDouble(txnAmount) <= 0) {
            et_paid_amt.setError(getString(R.string.enter_amount));
        } else {

            // The progress dialog shown here is hidden in both onResponse and onFailure.
            Utility.showProgressDialog(ShopPaymentActivity.this, R.string.wait);

            CustomerLocalServer customerLocalServer = new CustomerLocalServer();
            // The upload has to carry the server-side customer id, so the local customerId is
            // translated through the map returned by IDLocaltoServer.
            int localservercustomerId = customerLocalServer.IDLocaltoServer(ShopPaymentActivity.this).get(customerId);

            UserListInterface userListInterface = UserListService.createService(UserListInterface.class,
                    "application/x.cyrovia.v6+json");
            // create RequestBody instance from file
            RequestBody requestFile = RequestBody.create(MediaType.parse(
                    "image/*"),

                    compressedFile);

            // The part name is "image" and the file name joins the local id and the current
            // millis, for example customer 7 gives "7_" followed by the millis and ".jpg".
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData(
                    "image",
                    customerId + "_" + System.currentTimeMillis() + ".jpg",
                    requestFile);

            // Each form field travels as its own text/plain part next to the image part;
            // txn_type_id is "4" for a bill or "5" for a payment.
            HashMap<String, RequestBody> params = new HashMap<>();
            params.put("model_type", RequestBody.create(MediaType.parse("text/plain"), "Shopkeeper"));
            params.put("description", RequestBody.create(MediaType.parse("text/plain"), et_comment.getText().toString()));
            params.put("customer_id", RequestBody.create(MediaType.parse("text/plain"), localservercustomerId + ""));
            params.put("txn_amount", RequestBody.create(MediaType.parse("text/plain"), et_paid_amt.getText().toString()));
            params.put("txn_type_id", RequestBody.create(MediaType.parse("text/plain"), amtType));

            try {
                params.put("date", RequestBody.create(MediaType.parse("text/plain"), upd_date.format_date_db()));
            } catch (ParseException e) {
                Utility.hideProgressDialog();
            }

            params.put("record_timestamp", RequestBody.create(MediaType.parse("text/plain"), Utility.getCurrentDateTime()));
            // Retrofit on Android delivers these callbacks on the main thread, so they can update
            // views and show toasts directly.
            userListInterface.uploadImageBill(params, imagePart).enqueue(new Callback<UpdateGenralResponse>() {
                @Override
                public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                    Utility.hideProgressDialog();
                    // Only a successful HTTP response updates the local data; for any other
                    // response the progress dialog is hidden and nothing else happens.
                    if (response.isSuccessful()) {
                        if (amtType.equalsIgnoreCase("4")) {
                            Toast.makeText(ShopPaymentActivity.this, R.string.bill_record_success, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ShopPaymentActivity.this, R.string.payment_record_success, Toast.LENGTH_LONG).show();
                        }

                        ContentValues values = new ContentValues();
                        double balance = 0;
                        // Same rule as the local path: with a balance of 500, a payment of 200
                        // gives 300 and a bill of 200 gives 700.
                        if (Integer.parseInt(amtType) == 5) {
                            balance = balanceAmount - Double.parseDouble(et_paid_amt.getText().toString());
                        } else {
                            balance = balanceAmount + Double.parseDouble(et_paid_amt.getText().toString());
                        }
                        values.put("balance_amount", balance);
                        values.put("last_payment_amount", Double.valueOf(et_paid_amt.getText().toString()));
                        values.put("upd_timestamp", Utility.getCurrentDateTime());

                        // Only the customer row is updated here; unlike saveBillOrPayment, this
                        // path inserts no shop balance row locally.
                        String selectionbalancemount = "_id = " + customerId;
                        getContentResolver().update(DbContract.customer_Entry.CONTENT_URI,
                                values,
                                selectionbalancemount,
                                null);

                        // The amount is read before the fields are cleared below, since clearing
                        // empties the text that would otherwise be parsed.
                        String pay_amt = et_paid_amt.getText().toString();
                        double payAmt = 0;

                        if (!pay_amt.isEmpty()) {
                            payAmt = Double.parseDouble(pay_amt);
                        }

                        et_paid_amt.setText("");
                        et_comment.setText("");
                        // Reuses the remove-image handler to clear filePath, bitmap and the
                        // preview in one step.
                        iv_remove_image.performClick();

                        // With ExistingWorkPolicy.KEEP, a "SYNC" work that is already pending
                        // stays and this new request is dropped.
                        WorkManager.getInstance(ShopPaymentActivity.this).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());

                        // Sharing opens the reminder dialog with the entered amount and new
                        // balance; otherwise the activity closes.
                        if (isWhatsappShare) {
                            showPaymentRemianider(payAmt, balance);
                        } else {
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                    Utility.hideProgressDialog();
                    // IOException (no network) and JsonSyntaxException (a body that could not be
                    // parsed) both show the connect-to-internet message; any other throwable shows
                    // its own message.
                    if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                        CheckConstraint.getbuilder(ShopPaymentActivity.this, getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(ShopPaymentActivity.this, t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Builds the share text for the saved entry and opens the communicate dialog with it; payAmt
     * is the entered amount and balance the new balance after it.
     */
    public void showPaymentRemianider(double payAmt, double balance) {
        String paymentDate;
        try {
            // Falls back to the current date when upd_date cannot be formatted.
            paymentDate = upd_date.format_date_db();
        } catch (ParseException e) {
            paymentDate = Utility.getCurrentDate();
        }

        // The distributor display name and the "sig_text" signature come from shared preferences
        // and fill the last two placeholders of the message.
        String distributorName = SharedPreferencesManager.getSmsDisplayName();
        String sigText = SharedPreferencesManager.getSharedString(this, "sig_text");

        String balanceStatus;
        String balanceStr = getString(R.string.dueAmount);
        // A negative balance means the customer is in advance, so the label switches from due to
        // advance while the amount is shown as its magnitude: -150 is shown as 150 under the
        // advance label.
        if (balance < 0) {
            balanceStr = getString(R.string.advance_amount);
            balanceStatus = balanceStr;
        } else {
            balanceStatus = balanceStr;
        }

        String share_ways = "";
        // The send_message_shop arguments are, in order: name, amount with an English "Bill
        // Added." or "Payment Added." suffix, balance label, formatted date, balance magnitude,
        // display name and signature.
        if (isBill) {
            share_ways = getString(R.string.send_message_shop, userName, Utility.format_amount_in_cur(payAmt) + " Bill Added.",
                    balanceStatus, Utility.getDateMMM(paymentDate), Utility.format_amount_in_curRs(Math.abs(balance)), distributorName, sigText);
        } else {
            share_ways = getString(R.string.send_message_shop, userName, Utility.format_amount_in_cur(payAmt) + " Payment Added.",
                    balanceStatus, Utility.getDateMMM(paymentDate), Utility.format_amount_in_curRs(Math.abs(balance)), distributorName, sigText);
        }
        // The same mobile number is passed as both the first and the second number.
        showCommunicateDialog(mobileNumber, mobileNumber, share_ways, Utility.getDateMMM(paymentDate), balanceStatus, payAmt, balance);
    }

    /**
     * Stores the entry only in the local database: one row in the shop balance table plus an
     * update of the customer's balance, then syncs and either finishes or shares.
     */
    private void saveBillOrPayment(int type, boolean isWhatsappShare) {

        String pay_amt = et_paid_amt.getText().toString().trim();
        String comment = "";

        if (!TextUtils.isEmpty(et_comment.getText().toString())) {
            comment = et_comment.getText().toString();
        }
        // The amount must be non-empty, must not begin with "." and must be above zero; otherwise
        // the method returns without any message, so ".5" or "0" saves nothing.
        if (!(pay_amt.isEmpty() || pay_amt.substring(0, 1).equals("."))) {
            if (!pay_amt.isEmpty() && (Double.parseDouble(pay_amt) > 0)) {

                ContentValues values = new ContentValues();
                values.put("customer_id", customerId);
                values.put("payment_amount", Double.valueOf(pay_amt));
                values.put("type", type);
                values.put("record_timestamp", Utility.getCurrentDateTime());
                values.put("comment", comment);
                // The image column is written as null because this path runs only when no image is
                // attached.
                values.put("image", (byte[]) null);
                try {
                    values.put("date", upd_date.format_date_db());
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                // insert returns null when no row was created; that result is checked below
                // together with the update count.
                Uri shopBillDetailRow = getContentResolver().insert(DbContract.shop_balance_Entry.CONTENT_URI, values);
                ContentValues contentValues = new ContentValues();
                double balance = 0;
                // Type 5 (payment) lowers the balance and any other type raises it: 500 - 200 =
                // 300 for a payment, 500 + 200 = 700 for a bill.
                if (type == 5) {
                    balance = balanceAmount - Double.parseDouble(pay_amt);
                } else {
                    balance = balanceAmount + Double.parseDouble(pay_amt);
                }
                contentValues.put("balance_amount", balance);
                contentValues.put("last_payment_amount", Double.valueOf(pay_amt));
                contentValues.put("upd_timestamp", Utility.getCurrentDateTime());

                String selectionbalancemount = "_id = " + customerId;
                // rc is the number of customer rows changed; selecting by _id should match exactly
                // one.
                int rc = getContentResolver().update(DbContract.customer_Entry.CONTENT_URI,
                        contentValues,
                        selectionbalancemount,
                        null);

                // Success needs both a created shop balance row and exactly one updated customer
                // row; anything else shows "Not saved".
                if (rc == 1 && shopBillDetailRow != null) {
                    et_paid_amt.setText("");
                    et_comment.setText("");

                    if (type == 4) {
                        Toast.makeText(ShopPaymentActivity.this, R.string.bill_record_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ShopPaymentActivity.this, R.string.payment_record_success, Toast.LENGTH_SHORT).show();
                    }

                    // Same unique "SYNC" enqueue as the upload path, so an already pending sync is
                    // kept.
                    WorkManager.getInstance(ShopPaymentActivity.this).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());

                    if (isWhatsappShare) {
                        showPaymentRemianider(Double.parseDouble(pay_amt), balance);
                    } else {
                        finish();
                    }
                } else {
                    Toast.makeText(ShopPaymentActivity.this, "Not saved",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The toolbar up button finishes the activity; the call still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the picked or captured image in bitmap and filePath and shows it in the preview
     * together with the remove button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
        if (requestCode == SELECT_FILE && resultCode == Activity.RESULT_OK) {
            // SELECT_FILE
            if (Data != null) {
                try {
                    // For a gallery pick the bitmap is decoded from the content Uri and the file
                    // path is resolved by Utility.getPath; any exception resets filePath so the
                    // save buttons take the no-image path.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Data.getData());
                    filePath = Utility.getPath(this, Data.getData());
                    iv_add_img.setImageURI(Data.getData());
                    iv_add_img.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv_remove_image.setVisibility(View.VISIBLE);
                } catch (Exception ae) {
                    filePath = "";
                }
            }

        } else if (requestCode == PICK_CAMERA_IMAGE && resultCode == Activity.RESULT_OK) {

            // For a camera result the intent data is not read; the image is the file that
            // openCamera passed as the output target, and it is used only if it exists.
            if (this.file != null && this.file.exists()) {
                filePath = this.file.getAbsolutePath();
                this.bitmap = BitmapFactory.decodeFile(this.filePath);
                iv_add_img.setImageBitmap(this.bitmap);
                iv_add_img.setScaleType(ImageView.ScaleType.FIT_XY);
                iv_remove_image.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, Data);

    }

    /**
     * Request code 18 opens the gallery and request code 3 opens the camera, each only if
     * MarshMallowPermission now reports the matching permission as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 18) {
            if (marshMallowPermission.checkPermissionForREAD_EXTERNAL_STORAGE()) {
                openGallery();
            }
        } else if (requestCode == 3) {
            if (marshMallowPermission.checkPermissionForCamera()) {
                openCamera();
            }
        }
    }

    /**
     * Opens the date picker with a minimum date of 1 January 2000, passed as a db-formatted string
     * under Utility.MIN_DATE_ARG; the chosen date arrives in onDateSet.
     */
    private void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        DateGeneral toCompare = new DateGeneral(2000, 1, 1);
        try {
            args.putString(Utility.MIN_DATE_ARG, toCompare.format_date_db());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Replaces upd_date and refreshes the label; later saves and shares use this date.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker's month is zero-based, so choosing March gives 2 and is stored as 3.
        upd_date = new DateGeneral(year, month + 1, day);
        try {
            tv_date.setText(upd_date.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Shows a small dialog offering camera or gallery; each choice first closes the dialog and
     * then checks permissions before starting the picker.
     */
    private void PickImage() {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.dialog_pick_image);
        TextView tv_camera = dialog.findViewById(R.id.fcd_tv_camera);
        TextView tv_gallery = dialog.findViewById(R.id.fcd_tv_gallery);
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                //check if permission given
                if (marshMallowPermission.checkPermissionForCamera()) {
                    openCamera();
                } else {
                    marshMallowPermission.requestPermissionForCamera();
                }
            }
        });
        tv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Same storage permission gate as save-and-share: checked only below API 33, and
                // it blocks only when both read and write permissions are denied.
                if (!(Build.VERSION.SDK_INT > 32) && ContextCompat.checkSelfPermission(ShopPaymentActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(ShopPaymentActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(ShopPaymentActivity.this, false);
                    return;
                }
                openGallery();
            }
        });
        // Display the dialog
        dialog.show();
    }

    /**
     * Each capture goes to the same cache path, image/image.jpg, so a new photo overwrites the
     * previous one; the directory and file are created first if they are missing.
     */
    private void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        file = new File((getCacheDir().getPath() + "/" + "image"), "image.jpg");
        if (!new File((getCacheDir().getPath() + "/" + "image")).exists()) {
            new File((getCacheDir().getPath() + "/" + "image")).mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.d("Exception", e.toString());
            }
        }

        // The authority must match a FileProvider declared for this app with the cache image
        // directory among its paths, or getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(this, "com.mydomain.fileprovider", file);
        // "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera writes the full image
        // into file, which is why onActivityResult reads the file rather than the returned data.
        intent.putExtra("output", fileUri);
        startActivityForResult(intent, PICK_CAMERA_IMAGE);
    }

    /**
     * Lets the user choose any app that returns an image through ACTION_GET_CONTENT; the result
     * comes back under SELECT_FILE.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select file to upload "), SELECT_FILE);
    }

    /**
     * Wraps the base context with LocaleHelper.onAttach before it is attached, so every getString
     * in this activity reads from the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Shows a card with the entry, balance label, sender name and number, and the balance
     * magnitude, plus four ways to send: a shared image, SMS, and the two messaging app packages
     * checked below.
     */
    private void showCommunicateDialog(String mobile, String mobile2, String message, String tillDate, String balanceStr, double paidAmount, double balanceAmount) {

        View alertLayout = LayoutInflater.from(this).inflate(R.layout.dialog_communicate, null);
        Spinner spn_mobile_no = alertLayout.findViewById(R.id.spn_mobile_no);
        LinearLayout ll_msg = alertLayout.findViewById(R.id.ll_msg);
        LinearLayout ll_whatsapp = alertLayout.findViewById(R.id.ll_whatsapp);
        LinearLayout ll_whatsappbusiness = alertLayout.findViewById(R.id.ll_whatsapp_business);
        LinearLayout ll_server = alertLayout.findViewById(R.id.ll_server);
        FrameLayout card = alertLayout.findViewById(R.id.card);
        TextView tv_prev_bal_label = alertLayout.findViewById(R.id.tv_prev_bal_label);
        TextView tv_dist_name = alertLayout.findViewById(R.id.tv_dist_name);
        TextView tv_mobile = alertLayout.findViewById(R.id.tv_mobile);
        TextView tv_bill_amount = alertLayout.findViewById(R.id.tv_bill_amount);
        TextView tv_till_date = alertLayout.findViewById(R.id.tv_till_date);
        TextView tv_till_entry = alertLayout.findViewById(R.id.tv_till_entry);
        tv_till_entry.setVisibility(View.VISIBLE);
        if (isBill) {
            tv_till_entry.setText(Utility.format_amount_in_cur(paidAmount) + " " + getString(R.string.billAdded));
        } else {
            tv_till_entry.setText(Utility.format_amount_in_cur(paidAmount) + " " + getString(R.string.paymentAdded));
        }
        tv_prev_bal_label.setText(balanceStr);
        tv_dist_name.setText(SharedPreferencesManager.getSmsDisplayName());
        tv_mobile.setText(SharedPreferencesManager.getSmsDisplayNumber());
        tv_bill_amount.setText(Utility.format_amount_in_cur(Math.abs(balanceAmount)));

        // A one-element array lets the anonymous spinner listener change the chosen number, since
        // inner classes can capture only effectively final locals.
        final String[] spnMobile = {mobile};
        List<String> spinnerArray = new ArrayList<String>();
        // With an empty mobile number the spinner gets no adapter and the SMS and messaging
        // targets use that empty value; a second number adds a second spinner entry.
        if (!TextUtils.isEmpty(mobile)) {
            if (TextUtils.isEmpty(mobile2)) {
                spinnerArray.add(mobile);
                spnMobile[0] = mobile;
            } else {
                spinnerArray.add(mobile);
                spinnerArray.add(mobile2);
            }
            String[] mobiles = spinnerArray.toArray(new String[spinnerArray.size()]);

            ArrayAdapter<String> mobileArrayadapter = new ArrayAdapter<>(this, R.layout.spinner_layout1, mobiles);
            mobileArrayadapter.setDropDownViewResource(R.layout.row_complaint);
            spn_mobile_no.setAdapter(mobileArrayadapter);
            spn_mobile_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    spnMobile[0] = adapterView.getItemAtPosition(i).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        // The transparent window background lets the dialog layout draw its own shape.
        final Dialog dialog = new Dialog(this, R.style.dialog_light);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(alertLayout);

        // Options for apps that are not installed are hidden so their handlers cannot run.
        if (!whatsappInstalledOrNot()) {
            ll_whatsapp.setVisibility(View.GONE);
        }
        if (!whatsappBusinessInstalledOrNot()) {
            ll_whatsappbusiness.setVisibility(View.GONE);
        }

        // Any exception while formatting the till_date string hides the date line instead of
        // showing a partial text.
        try {
            tv_till_date.setText(getString(R.string.till_date, tillDate));
        } catch (Exception e) {
            tv_till_date.setVisibility(View.GONE);
        }

        // Generic share: captures the card as a bitmap, stores it to get a content Uri, and offers
        // it with the message text through a share chooser.
        ll_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(Build.VERSION.SDK_INT > 32) && ContextCompat.checkSelfPermission(ShopPaymentActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(ShopPaymentActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(ShopPaymentActivity.this, false);
                    return;
                }

                dialog.dismiss();

                // The drawing cache is enabled on the card before Utility.screenShot captures it.
                card.setDrawingCacheEnabled(true);
                Bitmap bitmap = Utility.screenShot(card);

                Uri bitmapUri = null;
                try {
                    // API 29 (Q) and above use saveImageInAndroidApi29AndAbove; older versions
                    // store through getstoreUri; a failure leaves the Uri null and shows the error
                    // toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmapUri = Utility.saveImageInAndroidApi29AndAbove(bitmap, ShopPaymentActivity.this);
                    } else {
                        bitmapUri = Utility.getstoreUri(bitmap, ShopPaymentActivity.this);
                    }
                } catch (IOException e) {
                    Log.d("Exception", e.toString());
                }

                if (bitmapUri != null) {
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                        share.putExtra(Intent.EXTRA_TEXT, message);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The activity finishes right after the chooser starts, whatever target
                        // the user then picks.
                        startActivity(Intent.createChooser(share, "Share Via"));
                        finish();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }

                } else {
                    Toast.makeText(ShopPaymentActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                try {
                    // The "sms:" Uri carries the number chosen in the spinner, and the "sms_body"
                    // extra fills in the message text.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + spnMobile[0]));
                    sendIntent.putExtra("sms_body", message);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(sendIntent);
                    finish();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        });

        // Sends the card image and text straight to the com.whatsapp package, addressed to the
        // chosen number through the "jid" extra.
        ll_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (!(Build.VERSION.SDK_INT > 32) && ContextCompat.checkSelfPermission(ShopPaymentActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(ShopPaymentActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(ShopPaymentActivity.this, false);
                    return;
                }

                card.setDrawingCacheEnabled(true);
                Bitmap bitmap = Utility.screenShot(card);

                Uri bitmapUri = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmapUri = Utility.saveImageInAndroidApi29AndAbove(bitmap, ShopPaymentActivity.this);
                    } else {
                        bitmapUri = Utility.getstoreUri(bitmap, ShopPaymentActivity.this);
                    }
                } catch (IOException e) {
                    Log.d("Exception", e.toString());
                }

                if (bitmapUri != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    try {
                        intent.setPackage("com.whatsapp");
                        intent.setType("image/*");
                        String phoneNo = SharedPreferencesManager.getSharedString(ShopPaymentActivity.this,
                                "country_code",
                                "+91").replaceAll("\\+", "") + spnMobile[0] + "@s.whatsapp.net";
                        intent.putExtra("jid", phoneNo);
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }
            }
        });

        // Identical to the handler above except that it targets the com.whatsapp.w4b package.
        ll_whatsappbusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (!(Build.VERSION.SDK_INT > 32) && ContextCompat.checkSelfPermission(ShopPaymentActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(ShopPaymentActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(ShopPaymentActivity.this, false);
                    return;
                }

                card.setDrawingCacheEnabled(true);
                Bitmap bitmap = Utility.screenShot(card);

                Uri bitmapUri = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmapUri = Utility.saveImageInAndroidApi29AndAbove(bitmap, ShopPaymentActivity.this);
                    } else {
                        bitmapUri = Utility.getstoreUri(bitmap, ShopPaymentActivity.this);
                    }
                } catch (IOException e) {
                    Log.d("Exception", e.toString());
                }

                if (bitmapUri != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    try {
                        // Only the package differs from the previous handler; the jid format and
                        // extras are the same.
                        intent.setPackage("com.whatsapp.w4b");
                        intent.setType("image/*");
                        String phoneNo = SharedPreferencesManager.getSharedString(ShopPaymentActivity.this,
                                "country_code",
                                "+91").replaceAll("\\+", "") + spnMobile[0] + "@s.whatsapp.net";
                        intent.putExtra("jid", phoneNo);
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns true when the package manager finds the com.whatsapp package and false when
     * getPackageInfo throws NameNotFoundException.
     */
    private boolean whatsappInstalledOrNot() {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
            Log.d("Exception", e.toString());
        }
        return app_installed;
    }

    /**
     * Same check as above for the com.whatsapp.w4b package; the result decides whether that option
     * stays visible in the dialog.
     */
    private boolean whatsappBusinessInstalledOrNot() {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
            Log.d("Exception", e.toString());
        }
        return app_installed;
    }

}
