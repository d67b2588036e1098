/*
 * Collects one expense (amount, date, category, comment and an optional receipt image) and posts
 * it to the server as a multipart request. Categories arrive asynchronously into the spinner, and
 * choosing "Other" reveals a free-text field that supplies the category instead. An image comes
 * from the camera, written into a cache file, or from the gallery; onActivityResult fills the
 * shared `bitmap` and `filePath` fields. Those two fields then decide whether a tap opens a
 * preview or the picker, and whether submit compresses the image before calling
 * transactionWithImage. On a successful upload the shared `Utility.loadExpense` flag is set and
 * the screen closes.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Dialog.ImageDialog;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.Categories;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.ExpenseGetResponse;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.util.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AddExpenseActivity class is use create new expenses
 */
public class AddExpenseActivity extends AppCompatActivity {

    private TextView tv_date, tv_image;
    private EditText et_paid_amt, ed_comment, otherEdt;
    /**
     * Starts as `DateGeneral(1)` and is replaced by the picker's choice; its
     * `format_date_time_db()` value is what gets sent.
     */
    private DateGeneral date = new DateGeneral(1);
    private ImageView imageview;
    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    private static final int SELECT_FILE = 2;
    private final int PICK_CAMERA_IMAGE = 1;
    /**
     * Capture target created in openCamera and read back in onActivityResult once the camera
     * returns.
     */
    private File file;
    /**
     * Both are filled only at submit time and are read by transactionWithImage.
     */
    private String commentStr = "", amount;
    private MarshMallowPermission marshMallowPermission;
    /**
     * A non-null bitmap means an image is attached: taps then open the preview dialog instead of
     * the picker.
     */
    private Bitmap bitmap;
    /**
     * An empty path means submit sends the request without an image part and without compression.
     */
    private String filePath = "";
    /**
     * The category that is sent; it is set on spinner selection and resolved again on submit.
     */
    private String categoryTpe ="";
    private List<String> categoty;
    private Spinner spinner1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_add_expense);

        ed_comment = findViewById(R.id.ed_comment);
        tv_image = findViewById(R.id.tv_sign);
        otherEdt = findViewById(R.id.otherEdt);
        marshMallowPermission = new MarshMallowPermission(this);
        et_paid_amt = findViewById(R.id.et_paid_amt);
        imageview = findViewById(R.id.imageview);

        TextView iv_ruppee = findViewById(R.id.iv_ruppee);

        iv_ruppee.setText(Utility.getCurrencySymbol());

        // Tapping anywhere on the amount row focuses the field, puts the cursor after the existing
        // text and asks for the soft keyboard.
        findViewById(R.id.rl_paid_amount).setOnClickListener(v -> {
            et_paid_amt.requestFocus();
            et_paid_amt.setFocusableInTouchMode(true);
            et_paid_amt.setSelection(et_paid_amt.getText().toString().length());
            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(et_paid_amt, InputMethodManager.SHOW_IMPLICIT);
        });

        // The spinner gets its adapter only inside the success callback, so it has no items until
        // this call returns; a failure shows the error message in a dialog.
        GetRequest categoryRequest = new GetRequest(0);
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        Call<Categories> call = service.FetchCategories(categoryRequest);

        call.enqueue(new Callback<Categories>() {
            @Override
            public void onResponse(Call<Categories> call, Response<Categories> response) {
                if (response.isSuccessful() && response.body() != null) {
                    categoty = response.body().getData();
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(AddExpenseActivity.this, android.R.layout.simple_spinner_item, categoty);
                    // Drop down layout style - list view with radio button
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // attaching data adapter to spinner
                    spinner1.setAdapter(dataAdapter);
                }
            }
            @Override
            public void onFailure(Call<Categories> call, Throwable t) {
                CheckConstraint.getbuilder(AddExpenseActivity.this, t.getMessage());
            }
        });
        tv_date = findViewById(R.id.tv_date);
        spinner1 = findViewById(R.id.spinner1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The match ignores case. The text read here is usually still empty because the
                // field has only just appeared, so submit reads the field again.
                if (String.valueOf(spinner1.getSelectedItem()).equalsIgnoreCase("Other")) {
                    otherEdt.setVisibility(View.VISIBLE);
                    categoryTpe = otherEdt.getText().toString();
                } else {
                    otherEdt.setVisibility(View.GONE);
                    otherEdt.setText("");
                    categoryTpe = String.valueOf(spinner1.getSelectedItem());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RelativeLayout rl_date = findViewById(R.id.rl_date);

        RelativeLayout rl_sign = findViewById(R.id.rl_sign);
        // The image and the signature row behave the same: with an image attached they open the
        // preview, whose delete action calls onImageDeleted, and otherwise they open the
        // camera/gallery chooser.
        imageview.setOnClickListener(v -> {
            if(bitmap != null) {
                ImageDialog.show(AddExpenseActivity.this, bitmap, this::onImageDeleted);
            } else {
                PickImage();   
            }
        });
        rl_sign.setOnClickListener(v -> {
            if(bitmap != null) {
                ImageDialog.show(AddExpenseActivity.this, bitmap, this::onImageDeleted);
            } else {
                PickImage();
            }
        });

        rl_date.setOnClickListener(v -> {

            // The picker opens on today and its max date is now, so no future day can be chosen.
            // Calendar months are zero-based, so choosing 5 March arrives as mMonth 2; the new
            // Calendar keeps the current time of day and only its year, month and day are
            // replaced.
            Calendar cal = Calendar.getInstance(Locale.US);
            int cYear = cal.get(Calendar.YEAR);
            int cMonth = cal.get(Calendar.MONTH);
            int cDay = cal.get(Calendar.DATE);

            DatePickerDialog dpd = new DatePickerDialog(this, (view, mYear, mMonth, mDay) -> {

                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, mYear);
                c.set(Calendar.MONTH, mMonth);
                c.set(Calendar.DAY_OF_MONTH, mDay);

                date = DateGeneral.getDateTimeFromCal(c);
                try {
                    tv_date.setText(date.format_date_time_ui_am_pm());
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
            }, cYear, cMonth, cDay);
            dpd.getDatePicker().setMaxDate(new Date().getTime());
            dpd.show();
        });
        // Shows the default date before the user picks one.
        try {
            date = new DateGeneral(1);
            tv_date.setText(date.format_date_time_ui_am_pm());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        TextView addExpense = findViewById(R.id.tv_add_expense);
        // The category is resolved first. If "Other" is visible but empty, categoryTpe keeps its
        // earlier value; otherwise it is the spinner's current item, or "" when nothing is loaded.
        // An empty amount stops with a field error before the category check. With no file path
        // the request is sent directly; otherwise compressImage runs and sends it later.
        addExpense.setOnClickListener(v -> {
            if (otherEdt.getVisibility() == View.VISIBLE){
                if (!otherEdt.getText().toString().isEmpty()){
                    categoryTpe = otherEdt.getText().toString();
                }
            } else {
                categoryTpe = spinner1.getSelectedItem() == null ? "" : String.valueOf(spinner1.getSelectedItem());
            }
            if (TextUtils.isEmpty(et_paid_amt.getText().toString().trim())) {
                et_paid_amt.setError(getString(R.string.type_amount_msg));
                et_paid_amt.requestFocus();
                return;
            }
            if(TextUtils.isEmpty(categoryTpe)){
                Toast.makeText(this, getString(R.string.type_expense_type), Toast.LENGTH_SHORT).show();
            } else {
                amount = et_paid_amt.getText().toString().trim();
                commentStr = ed_comment.getText().toString();
                // call api without image
                if (TextUtils.isEmpty(filePath)) {
                    transactionWithImage(null);
                } else {
                    compressImage();
                }
            }
        });
    }

    /**
     * Clearing both fields returns to the no-image state: the next tap opens the picker and submit
     * skips compression.
     */
    private void onImageDeleted() {
        filePath = "";
        bitmap = null;
        tv_image.setTextColor(Color.BLACK);
        imageview.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach before the activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void compressImage(){
        // Dimensions come from the preview bitmap rather than from the file, and only the height
        // is checked against the limit.
        File inputFile = new File(filePath);

        int height = bitmap.getHeight();
        int width =  bitmap.getWidth();
        float maxHeight = height;
        float maxWidth = width;

        final int maxSize = 1000;

        // Only height over 1000 triggers scaling, with width kept in proportion: 3000×4000 (w×h)
        // gives ratio 0.75 and becomes 750×1000; 4000×3000 gives 1333×1000; 800×600 is left
        // unchanged.
        if (bitmap.getHeight() > maxSize) {
            float ratio = (float) width / height;
            maxHeight = maxSize;
            maxWidth = ratio * maxHeight;
        }

        // Compression runs on the io scheduler and the result comes back on the main thread, where
        // the UI calls in transactionWithImage are made. On error the stack trace is printed, the
        // message is shown and no request is sent.
        new Compressor(this)
                .setMaxWidth((int) maxWidth) //Max width of image
                .setMaxHeight((int)maxHeight) // Max height of image
                .setQuality(75) // Image quality this range (0 - 100)
                .compressToFileAsFlowable(inputFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::transactionWithImage, t -> {
                    t.printStackTrace();
                    CheckConstraint.getbuilder(AddExpenseActivity.this, t.getMessage());
                });
    }
    //api call for new expense creation
    private void transactionWithImage(final File compressedImage) {
        // The progress dialog shown here is hidden in each callback below.
        Utility.showProgressDialog(this, R.string.wait);

        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
        Map<String, RequestBody> map = new HashMap<>();

        // Every field is a text/plain part, and "model_type" and "id" are fixed values. If
        // formatting a date throws, the dialog is hidden but the call below is still built from
        // the parts added so far.
        try {
            map.put("amount",RequestBody.create(MediaType.parse("text/plain"), amount));
            map.put("date",RequestBody.create(MediaType.parse("text/plain"), date.format_date_time_db()));
            map.put("category",RequestBody.create(MediaType.parse("text/plain"), categoryTpe));
            map.put("comment",RequestBody.create(MediaType.parse("text/plain"), commentStr));
            map.put("model_type",RequestBody.create(MediaType.parse("text/plain"), "expenses"));
            map.put("id",RequestBody.create(MediaType.parse("text/plain"), "0"));
            map.put("record_timestamp",RequestBody.create(MediaType.parse("text/plain"), Utility.getCurrentDateTime()));

        } catch (ParseException e) {
            Utility.hideProgressDialog();
        }
        Call<ExpenseGetResponse> call;
        // This branch is chosen by filePath, not by whether compressedImage is null. The image
        // part's file name is the shared "did" number, an underscore, the current milliseconds and
        // ".jpg", for example 7_123456.jpg.
        if (TextUtils.isEmpty(filePath)) {
            call = service.uploadImage(map, null);
        } else {
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), compressedImage);
            MultipartBody.Part simg = MultipartBody.Part.createFormData("image", SharedPreferencesManager.getSharedInt(this, "did") + "_" + System.currentTimeMillis() + ".jpg", body);
            call = service.uploadImage(map, simg);
        }
        call.enqueue(new Callback<ExpenseGetResponse>() {
            @Override
            public void onResponse(Call<ExpenseGetResponse> call, Response<ExpenseGetResponse> response) {
                Utility.hideProgressDialog();
                // Only a successful response clears the path, sets the reload flag and closes the
                // screen; other responses just hide the dialog.
                if (response.isSuccessful()) {
                    // Clear
                    filePath = "";
                    Utility.loadExpense = true;
                    finish();
                }
            }
            @Override
            public void onFailure(Call<ExpenseGetResponse> call, Throwable t) {
                Utility.hideProgressDialog();
                // Network and JSON parse errors both get the connect-to-internet message; any
                // other error shows its own message.
                if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                    CheckConstraint.getbuilder(AddExpenseActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(AddExpenseActivity.this, t.getMessage());
                }
            }
        });
    }
    private void PickImage() {
        // The dialog is shown without a title, and each option dismisses it before acting.
        final Dialog dialog_forImage = new Dialog(this);
        Window dialogWindow = dialog_forImage.getWindow();
        if (dialogWindow != null) {
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog_forImage.setContentView(R.layout.dialog_pick_image);
        TextView tv_camera = dialog_forImage.findViewById(R.id.fcd_tv_camera);
        TextView tv_gallery = dialog_forImage.findViewById(R.id.fcd_tv_gallery);

        tv_camera.setOnClickListener(v -> {
            dialog_forImage.dismiss();
            // Without camera permission this only requests it; the camera does not open on this
            // tap.
            if (marshMallowPermission.checkPermissionForCamera()) {
                openCamera();
            } else {
                marshMallowPermission.requestPermissionForCamera();
            }
        });
        tv_gallery.setOnClickListener(v -> {
            dialog_forImage.dismiss();
            //check for granting write storage permission for gallery
            if (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(AddExpenseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AddExpenseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //custom screen to move in setting
                Utility.showdialogWritePermissionPopup(AddExpenseActivity.this, false);
            } else {
                openGallery();
            }
        });
        dialog_forImage.show();
    }


    // handles the image picked from the camera or the gallery
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result whose code is not RESULT_OK is ignored, so the earlier image state stays.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
            if(data != null) {
                Uri selectedImageUri = data.getData();
                try {
                    // The bitmap comes from the content URI and the file path from
                    // Utility.getPath; any exception resets filePath to "" so submit sends no
                    // image.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                    filePath = Utility.getPath(this, data.getData());
                    if (bitmap != null) {
                        tv_image.setTextColor(Color.parseColor("#f7941e"));
                        imageview.setVisibility(View.VISIBLE);
                        imageview.setImageBitmap(bitmap);
                    }
                } catch (Exception ex) {
                    Log.d("Exception", ex.toString());
                    filePath = "";
                }
            }
        } else if (requestCode == PICK_CAMERA_IMAGE && resultCode == RESULT_OK) {
            // The path is taken from the file prepared in openCamera, and it is set before the
            // file is decoded.
            if (file != null) {
                filePath = file.getAbsolutePath();
                bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    tv_image.setTextColor(Color.parseColor("#f7941e"));
                    imageview.setVisibility(View.VISIBLE);
                    imageview.setImageBitmap(bitmap);
                }
            }
        }
    }
    //to open the camera
    private void openCamera() {
        // The capture file is always cache/image/image.jpg, so each new photo overwrites the last
        // one. The directory and an empty file are created when missing, and the camera gets a
        // FileProvider content URI as EXTRA_OUTPUT so it writes the full-size photo there.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = new File(getCacheDir().getPath() + "/image", "image.jpg");

        if (!new File(getCacheDir().getPath() + "/image").exists()) {
            new File(getCacheDir().getPath() + "/image").mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (IOException e) {
                Log.d("Exception", e.toString());
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddExpenseActivity.this, "com.mydomain.fileprovider", file));

        startActivityForResult(intent, PICK_CAMERA_IMAGE);
    }
    //to open gallery
    private void openGallery() {
        // The result comes back to onActivityResult with the SELECT_FILE code.
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select file to upload "), SELECT_FILE);
    }
}
