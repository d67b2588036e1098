/*
 * Shows one shop customer, loaded from the local customer table by the row id in the launching
 * intent, with that customer's transaction list fetched from the server, and offers actions on
 * that customer. A CursorLoader fills the name, phones, address, balance and follow-up fields. A
 * Retrofit call fills the shared customerList, which both the RecyclerView adapter and the PDF
 * statement read. Most server calls first turn the local id into a server id through
 * CustomerLocalServer, where 0 means the customer has no server record. The other paths dial or
 * message the customer, share a payment link, a screenshot card or a PDF, delete the customer or
 * selected entries, and save a follow-up date and comment.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.ShopPaymentActivity;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.CredentialsActivity;
import com.cyrovia.cyrovia.NewsPaper.DatePickerFragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.MarshMallowPermission;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.livebuspackage.LiveBus;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.CustomerBalanceGetResponse;
import com.cyrovia.cyrovia.model.CustomerIDRequest;
import com.cyrovia.cyrovia.model.CustomerId;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.DeleteBillRequest.DeleteBillRequest;
import com.cyrovia.cyrovia.model.PaymentLink;
import com.cyrovia.cyrovia.model.ShopCustomerBalanceStateModel;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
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
 * The activity is its own click listener for the action rows and buttons, its own date-set
 * listener for the date picker fragment, and its own loader callback for the single customer row.
 * onClick, onDateSet and the three loader methods below are those callbacks.
 */
public class ShopCustomerDetailActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "ShopCustomerDetailActiv";
    /**
     * Intent extra key that carries a customer id to other screens. The edit screen receives the
     * local row id under it, but the balance sheet screen receives the server id under the same
     * key, so the receiver must know which one it gets.
     */
    private static String extra_tag = "EXTRA_CUSTOMER_ID";
    private Toolbar toolbar;
    private TextView tvcustomerName;
    private TextView fcdtvbalanceamt;
    private AppCompatImageView ivmobile1msg;
    private AppCompatImageView ivmobile1call;
    private AppCompatImageView blancesheet;
    private AppCompatImageView paymentlink;
    private String mobileNumber;
    private String mobileNumber2;
    private DateGeneral upd_date;
    private TextView tvcustomerAddress;
    private CardView cvuserDetail;
    private TextView tveditdetails;
    /**
     * Local row id of the customer, read from the "customer_data" extra with 0 as default. It is
     * the selection in onCreateLoader and the key into the local-to-server id map. onResume
     * finishes the screen when it is 0.
     */
    private int Customer_ID;
    /**
     * Balance from the balance_amount column. Its sign picks the wording throughout: above 0 is
     * outstanding or due, below 0 is advance or credit, and exactly 0 uses the zero wording.
     */
    private double balance_amt;
    private Button btnaddPaymentShopCustomer;
    private Button btnaddBillShopCustomer;
    private LinearLayout llmsgSC;
    private LinearLayout llcallSC;
    private LinearLayout llbalanceSheetSC;
    private LinearLayout llpaymentSC;
    private ScrollView scroll_view_detail;
    private EditText etaddresssp;
    private EditText etemailsp;
    private EditText etMobilesp2;
    private EditText etMobilesp;
    private EditText etcustname;
    private ImageView iv_delete;
    private TextView shareButton;
    private CardView card_view2;
    private Recycle_shopBalance_ListAdapter adapter;
    private RecyclerView recycler_shopBalanceList;
    private CardView viewmessagecallpay;
    /**
     * Projection for the customer query. onLoadFinished reads the cursor by position (1 full_name,
     * 2 billing_address, 3 mobile1, 4 mobile2, 5 balance_amount, 6 server_cid, 7 and 8 follow-up),
     * so inserting or reordering a column here shifts every one of those reads.
     */
    private static final String[] DETAIL_COLUMN = {
            "_id",
            "full_name",
            "billing_address",
            "mobile1",
            "mobile2",
            "balance_amount",
            "server_cid",
            "follow_up_date",
            "follow_up_comments",
    };

    /**
     * Loader id passed to initLoader. Using the same id on every onResume makes the LoaderManager
     * reuse the existing loader rather than start a second query.
     */
    private static final int CUSTOMER_DETAIL_LOADER = 0;
    /**
     * Created once when the activity is constructed and used only for the balance sheet request.
     * The other server calls build a fresh service per request with their own media type header.
     */
    private UserListInterface CustomerServiceV6 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");

    boolean isShowDetail = false;
    /**
     * The field initializer runs when the activity object is constructed, so mContext is the
     * activity itself. Dialogs, toasts and preference lookups use it.
     */
    private Context mContext = this;
    CustomerAtServer customer;
    private boolean isNewCustomer;
    String serverCustomerId = "";
    /**
     * Server-side id of the customer. It is refreshed from CustomerLocalServer.IDLocaltoServer
     * just before most server calls because the customer may have synced since the last read.
     * SparseIntArray.get returns 0 for a missing key, so 0 means no server record.
     */
    private int server_cid;
    private MarshMallowPermission marshMallowPermission;
    private String imagePath = "";
    /**
     * Request code for the camera capture. onActivityResult matches it together with RESULT_OK
     * before it reads the photo file.
     */
    private int PICK_CAMERA_IMAGE = 1;
    /**
     * Request code for the gallery chooser started in openGallery and matched in onActivityResult.
     */
    private static final int SELECT_FILE = 2;
    private Bitmap bitmap = null;
    /**
     * Target file of the camera capture. openCamera sets it before it starts the camera, and
     * onActivityResult reads it when the camera result arrives, so the two must run in that order
     * on the same instance.
     */
    private File file;
    private String filePath = "";
    /**
     * Set to true in onLoadFinished once the id map yields a non-zero server id for this customer.
     */
    private boolean isDetails = false;
    private String followUpDate, followUpComment;
    /**
     * Date state for the follow-up picker. showDateTimePicker overwrites its day, month and year
     * in place each time a date is chosen, so one object serves every picker opening.
     */
    private DateGeneral recordTimeDateGeneral;

    /**
     * Transaction rows for this customer. getPaymentFromServer clears it when a request starts and
     * replaces it with the server's list on success. The same list object is handed to the adapter
     * and to createPdf.
     */
    private List<CustomerId.Datum> customerList = new ArrayList<>();
    private String customerName;

    /**
     * Wires up every view and listener, reads the customer id from the intent and starts the first
     * transaction fetch. The customer row itself is loaded later, from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_customer_detail);

        toolbar = findViewById(R.id.toolbar);

        // Starts the follow-up picker state at the current moment. showDateTimePicker later
        // replaces only its day, month and year.
        recordTimeDateGeneral = DateGeneral.getDateTimeFromCal(Calendar.getInstance(Locale.US));

        // The follow-up icon sits inside the toolbar layout, so it is looked up through the
        // toolbar instead of the activity.
        AppCompatImageView followUp = toolbar.findViewById(R.id.followUp);

        followUp.setOnClickListener(view -> {
            showFollowUpPopup();
        });

        iv_delete = findViewById(R.id.iv_delete);
        scroll_view_detail = findViewById(R.id.scroll_view_detail);
        tveditdetails = findViewById(R.id.tv_editdetails);
        tvcustomerAddress = findViewById(R.id.tv_customerAddress);
        tvcustomerName = findViewById(R.id.tv_customerName);
        fcdtvbalanceamt = findViewById(R.id.fcd_tv_balance_amt);
        cvuserDetail = findViewById(R.id.cv_userDetail);
        btnaddPaymentShopCustomer = findViewById(R.id.btn_addPaymentShopCustomer);
        btnaddBillShopCustomer = findViewById(R.id.btn_addBillShopCustomer);
        viewmessagecallpay = findViewById(R.id.view_message_call_pay);
        llbalanceSheetSC = findViewById(R.id.ll_balanceSheetSC);
        blancesheet = findViewById(R.id.blance_sheet);
        llpaymentSC = findViewById(R.id.ll_paymentSC);
        paymentlink = findViewById(R.id.payment_link);
        llmsgSC = findViewById(R.id.ll_msgSC);
        ivmobile1msg = findViewById(R.id.iv_mobile1_msg);
        llcallSC = findViewById(R.id.ll_callSC);
        ivmobile1call = findViewById(R.id.iv_mobile1_call);
        etaddresssp = findViewById(R.id.et_address_sp);
        etemailsp = findViewById(R.id.et_email_sp);
        etMobilesp2 = findViewById(R.id.et_Mobile_sp2);
        etMobilesp = findViewById(R.id.et_Mobile_sp);
        etcustname = findViewById(R.id.et_cust_name);
        shareButton = findViewById(R.id.buttonText);

        card_view2 = findViewById(R.id.card_view2);
        // The transaction card stays hidden until getPaymentFromServer receives a non-empty list,
        // and it is hidden again whenever a later fetch returns nothing.
        card_view2.setVisibility(View.GONE);
        Intent intent_user_id = getIntent();
        // The default of 0 stands for "no customer". onResume closes the screen in that case.
        Customer_ID = intent_user_id.getIntExtra("customer_data", 0);
        recycler_shopBalanceList = findViewById(R.id.recycler_shopBalanceList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_shopBalanceList.setLayoutManager(linearLayoutManager);

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 month that DateGeneral
        // takes. For example, March has MONTH 2 and is stored as 3.
        upd_date = new DateGeneral(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));

        toolbar.setTitle(R.string.customer_detail);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the checks guard the up arrow setup. Tapping the
        // arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        isNewCustomer = getIntent().getBooleanExtra("newCustomer", false);


        // Each of these views routes to the single onClick below, which branches on the view id.
        llbalanceSheetSC.setOnClickListener(this);
        llcallSC.setOnClickListener(this);
        llmsgSC.setOnClickListener(this);
        llpaymentSC.setOnClickListener(this);
        btnaddBillShopCustomer.setOnClickListener(this);
        btnaddPaymentShopCustomer.setOnClickListener(this);
        tveditdetails.setOnClickListener(this);
        marshMallowPermission = new MarshMallowPermission(this);

        // On API 32 (S_V2) and below, the statement is blocked only when read and write storage
        // are both denied. Either one granted lets the PDF be built. The primary phone is
        // preferred, and the secondary is used when the primary is null or empty.
        shareButton.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (ContextCompat.checkSelfPermission(ShopCustomerDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ShopCustomerDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(ShopCustomerDetailActivity.this, false);
                    return;
                }
            }
            if (mobileNumber != null && !mobileNumber.isEmpty()) {
                createPdf(customerList, customerName, mobileNumber);
            } else {
                createPdf(customerList, customerName, mobileNumber2);
            }

        });
        // getPaymentFromServer declares a checked Exception, so it is caught here. The list itself
        // arrives later in the Retrofit callback, not during onCreate.
        try {
            getPaymentFromServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // adapter stays null until the first non-empty list arrives. The confirmation opens only
        // when an adapter exists and at least one row is selected; otherwise the user is asked to
        // select one.
        iv_delete.setOnClickListener(view -> {
            if (adapter != null && adapter.getSelectedId().size() > 0) {
                ShopCustomerDetailActivity.this.AskOption().show();
            } else {
                CheckConstraint.getbuilder(ShopCustomerDetailActivity.this, getString(R.string.pleaseSelectAtleastOne));
            }
        });

    }

    /**
     * Builds the delete confirmation but does not show it; the caller calls show(). The positive
     * button closes the dialog and then deletes the selected entries, and the negative button only
     * closes it.
     */
    private AlertDialog AskOption() {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(ShopCustomerDetailActivity.this)
                .setTitle(getString(R.string.btn_delete))
                .setMessage(getString(R.string.doYouWantToDelete))
                .setIcon(R.drawable.delete)
                .setPositiveButton(getString(R.string.btn_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteBillPayments();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }

    /**
     * Sends the adapter's selected entry ids and the current server_cid in one request, with a
     * progress dialog until the reply. It relies on adapter being non-null, which the delete icon
     * listener checks before it opens the confirmation.
     */
    private void deleteBillPayments() {
        DeleteBillRequest deleteBillRequest = new DeleteBillRequest();
        deleteBillRequest.setItems(adapter.getSelectedId());
        deleteBillRequest.setCustomerId(server_cid);
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.deleting));
        pd.show();
        Call<UpdateGenralResponse> call2 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").deleteBillPayment(deleteBillRequest);
        // Default result with status 0 and the generic issue message. onFailure posts it
        // unchanged, and onResponse overwrites its message.
        UpdateGenralResponse responseUI = new UpdateGenralResponse(0, ShopCustomerDetailActivity.this.getString(R.string.issue_received));
        call2.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful()) {
                    // Runs on any successful HTTP reply. The work is enqueued under the unique
                    // name SYNC with KEEP, so if SYNC work is already pending or running, this
                    // request is dropped instead of replacing it.
                    WorkManager mWorkManager = WorkManager.getInstance();
                    mWorkManager.enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                    UpdateGenralResponse updateGenralResponse = response.body();
                    int status_code = updateGenralResponse.getStatus_code();
                    // Status 1 gets the success text, and any other status shows the server's own
                    // message. An unsuccessful HTTP reply shows the HTTP status message.
                    if (status_code == 1) {
                        responseUI.setStatus_code(1);
                        responseUI.setMessage(ShopCustomerDetailActivity.this.getString(R.string.details_update_success));
                    } else {
                        responseUI.setMessage(updateGenralResponse.getMessage());
                    }
                } else {
                    responseUI.setMessage(response.message());
                }
                Utility.dismissProgressDialog(ShopCustomerDetailActivity.this, pd);
                responseUI.setStatus_code(0);
                Utility.postExecuteResult(mContext, ShopCustomerDetailActivity.this, responseUI);
                // Reloads the list so the deleted entries disappear. The reload builds a new
                // adapter, so the old selection goes with the old adapter.
                try {
                    getPaymentFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                Utility.dismissProgressDialog(ShopCustomerDetailActivity.this, pd);
                Utility.postExecuteResult(mContext, ShopCustomerDetailActivity.this, responseUI);
            }
        });
    }

    /**
     * Draws a statement on 400 by 600 pages of a PdfDocument: a header with the launcher icon, app
     * name, merchant and customer details, then one numbered row per transaction in list order,
     * with date, amount and running balance. It then writes the PDF to the file from
     * Utility.getFile and hands it to the WhatsApp app through FileProvider.
     */
    private void createPdf(List<CustomerId.Datum> customerList, String customerName, String mobileNumber) {
        String CustomerPhn = "", marchnatName ="", sms_display_number ="";
        // A null or empty phone becomes a dashed placeholder. drawText then always gets non-null
        // text, and the same value later becomes part of the WhatsApp jid.
        if (mobileNumber != null && !mobileNumber.isEmpty()) {
            CustomerPhn = mobileNumber;
        } else {
            CustomerPhn = "-------------";
        }

        marchnatName = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        sms_display_number = SharedPreferencesManager.getSmsDisplayNumber();
        // An empty merchant display number gets the same dashed placeholder so the header line is
        // never blank.
        if (sms_display_number == null || sms_display_number.isEmpty()) {
            sms_display_number = "-------------";
        }


        PdfDocument pdfDocument = new PdfDocument();
        // Row count, used both for the total page count and for deciding whether another page must
        // follow.
        int size = customerList.size();
        // The first page holds 10 rows, every following page 15
        int maxPage;
        // Worked example of the page count: 26 rows leave 16 after the first page, 16 / 15 = 1
        // with remainder 1, so 2 pages for the rest, plus the first makes 3. With 25 rows, 15
        // remain, which is exactly 1 page, giving 2. With 10 rows or fewer there is 1 page.
        if (size <= 10) {
            maxPage = 1;
        } else {
            int sizeRemain = 0;
            sizeRemain = size - 10;
            maxPage = sizeRemain / 15;
            if (sizeRemain % 15 != 0) {
                maxPage = maxPage + 1;
            }
            maxPage++;
        }
        // PdfDocument page sizes are in PostScript points (1/72 inch). Every page uses the same
        // 400 by 600 size, and only the page number differs.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(400, 600, 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();


        Paint paint = new Paint();
        // The launcher icon is scaled to 30 by 30, and its height, 30, is the base of every
        // vertical offset below. For example, the merchant name baseline is 30 + 65 = 95, and the
        // customer name baseline is 30 + 115 = 145.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, 30, 30, false);
        canvas.drawBitmap(scaledbmp, 20, 10, null);
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        // The app name starts at x = 30 + 30 = 60, right of the icon that spans x 20 to 50, on
        // baseline 30 + 5 = 35.
        canvas.drawText(getString(R.string.app_name), (scaledbmp.getWidth()+30), scaledbmp.getHeight()+5, paint);

        paint.setTextSize(10);


        Paint paint1 = new Paint();


        paint1.setColor(Color.parseColor("#e6f3fc"));




        Paint paint2 = new Paint();
        Paint paint2_red = new Paint();
        Paint paint2_black = new Paint();
        paint2.setColor(Color.BLACK);
        paint2.setTextSize(10);
        paint2.setStyle(Paint.Style.FILL_AND_STROKE);



        Paint paint3 = new Paint();
        paint3.setColor(Color.BLACK);
        paint3.setTextSize(8);
        // Labels are drawn at x 15, and the matching values are drawn at x 200 on the same
        // baselines further down. Those baselines are 95 and 110 for the merchant and 145 and 160
        // for the customer.
        canvas.drawText(getString(R.string.merchantName), 15, (scaledbmp.getHeight()+65), paint3);
        canvas.drawText(getString(R.string.merchant)+" "+getString(R.string.mobile_number), 15, (scaledbmp.getHeight()+80), paint3);

        canvas.drawText(getString(R.string.customer_name), 15, (scaledbmp.getHeight()+115), paint3);
        canvas.drawText(getString(R.string.mobile_number), 15, (scaledbmp.getHeight()+130), paint3);


        Paint paint3_green = new Paint();
        paint3_green.setColor(Color.parseColor("#1b5e20"));
        paint3_green.setTextSize(8);

        paint2_red.setColor(Color.parseColor("#d50000"));
        paint2_red.setTextSize(8);

        paint2_black.setColor(Color.BLACK);
        paint2_black.setTextSize(8);

        canvas.drawText(customerName, 200, (scaledbmp.getHeight()+115), paint3);
        canvas.drawText(CustomerPhn, 200, (scaledbmp.getHeight()+130), paint3);
        canvas.drawText(marchnatName, 200, (scaledbmp.getHeight()+65), paint3);
        canvas.drawText(sms_display_number, 200, (scaledbmp.getHeight()+80), paint3);


        // The page footer sits at x = 400 - 70 = 330 on baseline 600 - 22 = 578. It shows the
        // total computed above, so it must be computed before any page is drawn.
        canvas.drawText("Page 1 of "+ maxPage, (canvas.getWidth() - 70), (canvas.getHeight() - 22), paint3);
        Paint paint4 = new Paint();

        // Draws the column heading band for the first page at y = 185 + 30 = 215, below the
        // customer details.
        FirstPageHeading(canvas, paint3, scaledbmp.getHeight());
        // PageNum is the page currently being drawn. YAdequate is the vertical offset of the next
        // row within that page, and it is reset to 0 each time a new page starts.
        int PageNum = 1;
        int YAdequate = 0;
        for (int customer = 0; customer < customerList.size(); customer++) {
            CustomerId.Datum customerDatum = customerList.get(customer);
            // Rows alternate between two fill colours by index: odd indices get the first colour
            // and even indices the second.
            if(customer%2 != 0){
                paint4.setColor(Color.parseColor("#ededed"));
            } else {
                paint4.setColor(Color.parseColor("#ffffff"));
            }
            String date = "";
            // When a row has no date, the part of the record timestamp before the first space is
            // used. A value "D T" gives "D". If Utility.format_date_ui_from_db throws
            // ParseException, strDate stays empty and the row shows no date text.
            if (customerDatum.getDate() != null) {
                date = customerDatum.getDate();
            } else {
                String str = customerDatum.getRecordTimestamp();
                String datetotimesstamp[] = str.split(" ");
                date = datetotimesstamp[0];
            }
            String bill_msg = "";
            String payment_msg = "";
            String payment_bill = "";
            // Type 4 is labelled with the bill string, 5 with the payment string and 6 with the
            // changed string. Any other type gets an empty label, so its line starts with the "on"
            // text.
            if (customerDatum.getTxnTypeId() == 4) {
                bill_msg = getString(R.string.bill);
                payment_bill = bill_msg;
            } else if (customerDatum.getTxnTypeId() == 5) {
                payment_msg = getString(R.string.payment);
                payment_bill = payment_msg;
            } else if (customerDatum.getTxnTypeId() == 6) {
                payment_msg = getString(R.string.changed);
                payment_bill = payment_msg;
            }
            String strDate = "";
            try {
                strDate = payment_bill + " " + getString(R.string.on) + " " + Utility.format_date_ui_from_db(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // First-page row geometry: the first row box starts at y = 30 + 211 = 241, each row is
            // 27 tall, and the text baseline is 15 below the box top. When a description exists,
            // the date line moves up 4 and the description, cut to its first 25 characters, sits 6
            // below the baseline.
            if (PageNum == 1) {
                int y = scaledbmp.getHeight()+211 + YAdequate;
                canvas.drawRect(10, y, (canvas.getWidth() - 10), (y + 27), paint4);
                int size1 = (customer + 1);
                int recycle_txt_size1 = y + 15;
                canvas.drawText(size1 + "", 15, recycle_txt_size1, paint3);
                if(customerDatum.getDescription() != null && !customerDatum.getDescription().isEmpty()) {
                    canvas.drawText(strDate, 60, recycle_txt_size1 - 4, paint3);
                    if (customerDatum.getDescription().length() > 25) {
                        canvas.drawText(customerDatum.getDescription().substring(0, 25), 60, recycle_txt_size1 + 6, paint3);
                    } else {
                        canvas.drawText(customerDatum.getDescription(), 60, recycle_txt_size1 + 6, paint3);
                    }
                } else {
                    canvas.drawText(strDate, 60, recycle_txt_size1, paint3);
                }

                // Amount column at x 200: type 4 is prefixed "(+)" with the green paint and type 5
                // "(-)" with the red paint. Type 6 takes its sign from the balance move, so a
                // previous balance of 100 and a current balance of 150 draw "(+)". Other types
                // leave this column empty.
                if (customerDatum.getTxnTypeId() == 4) {
                    canvas.drawText("(+) " +Utility.format_amount_in_cur(customerDatum.getTxnAmount()), 200, recycle_txt_size1, paint3_green);

                } else if (customerDatum.getTxnTypeId() == 5) {
                    canvas.drawText("(-) "+Utility.format_amount_in_cur(customerDatum.getTxnAmount()), 200, recycle_txt_size1, paint2_red);

                } else if (customerDatum.getTxnTypeId() == 6) {
                    if (customerDatum.getPreviousBalance() < customerDatum.getCurrentBalance()) {
                        canvas.drawText("(+) " +Utility.format_amount_in_cur(customerDatum.getTxnAmount()), 200, recycle_txt_size1, paint3_green);

                    } else {
                        canvas.drawText("(-) " + Utility.format_amount_in_cur(customerDatum.getTxnAmount()), 200, recycle_txt_size1, paint2_red);

                    }
                }
                // Running balance column at x 300: a positive balance is labelled outstanding in
                // green, a negative one advance in red, and exactly 0 is labelled zero in black.
                if(customerDatum.getCurrentBalance() > 0){
                    canvas.drawText(Utility.format_amount_in_cur(customerDatum.getCurrentBalance())+"("+mContext.getString(R.string.outstanding)+")", 300, recycle_txt_size1, paint3_green);
                } else if(customerDatum.getCurrentBalance() < 0)
                {
                    canvas.drawText(Utility.format_amount_in_cur(customerDatum.getCurrentBalance())+"("+mContext.getString(R.string.advance)+")", 300, recycle_txt_size1, paint2_red);
                }else{
                    canvas.drawText(Utility.format_amount_in_cur(customerDatum.getCurrentBalance())+"("+mContext.getString(R.string.zero)+")", 300, recycle_txt_size1, paint2_black);
                }


            } else {
                // Later-page rows start at y = 30 + 71 = 101, just under the heading band at 70 to
                // 100. The box is drawn 26 high, while the step between rows stays 27.
                int y = scaledbmp.getHeight()+71 + YAdequate;
                canvas.drawRect(10, y, (canvas.getWidth() - 10), (y + 26), paint4);
                int size1 = (customer + 1);
                int recycle_txt_size1 = y + 15;
                canvas.drawText(size1 + "", 15, recycle_txt_size1, paint3);
                if(customerDatum.getDescription() != null && !customerDatum.getDescription().isEmpty()) {
                    canvas.drawText(strDate, 60, recycle_txt_size1 - 4, paint3);
                    if (customerDatum.getDescription().length() > 25) {
                        canvas.drawText(customerDatum.getDescription().substring(0, 25), 60, recycle_txt_size1 + 6, paint3);
                    } else {
                        canvas.drawText(customerDatum.getDescription(), 60, recycle_txt_size1 + 6, paint3);
                    }
                } else {
                    canvas.drawText(strDate, 60, recycle_txt_size1, paint3);
                }

                // The balance column is drawn before the amount column on later pages. The two use
                // separate x positions, so the order does not change the output.
                if(customerDatum.getCurrentBalance() > 0){
                    canvas.drawText(Utility.format_amount_in_cur(customerDatum.getCurrentBalance())+"("+mContext.getString(R.string.outstanding)+")", 300, recycle_txt_size1, paint3_green);
                } else if(customerDatum.getCurrentBalance() < 0)
                {
                    canvas.drawText(Utility.format_amount_in_cur(customerDatum.getCurrentBalance())+"("+mContext.getString(R.string.advance)+")", 300, recycle_txt_size1, paint2_red);
                }else{
                    canvas.drawText(Utility.format_amount_in_cur(customerDatum.getCurrentBalance())+"("+mContext.getString(R.string.zero)+")", 300, recycle_txt_size1, paint2_black);
                }


                if (customerDatum.getTxnTypeId() == 4) {
                    canvas.drawText("(+) " +Utility.format_amount_in_cur(customerDatum.getTxnAmount()), 200, recycle_txt_size1, paint3_green);

                } else if (customerDatum.getTxnTypeId() == 5) {
                    canvas.drawText("(-) "+Utility.format_amount_in_cur(customerDatum.getTxnAmount()), 200, recycle_txt_size1, paint2_red);

                } else if (customerDatum.getTxnTypeId() == 6) {
                    if (customerDatum.getPreviousBalance() < customerDatum.getCurrentBalance()) {
                        canvas.drawText("(+) " +Utility.format_amount_in_cur(customerDatum.getTxnAmount()), 200, recycle_txt_size1, paint3_green);

                    } else {
                        canvas.drawText("(-) " + Utility.format_amount_in_cur(customerDatum.getTxnAmount()), 200, recycle_txt_size1, paint2_red);

                    }
                }
            }
            // Moves the next row down by one row height of 27 on the current page.
            YAdequate = YAdequate + 27;
            if (PageNum == 1) {
                // After the tenth row (index 9), a second page starts only if more rows follow.
                // Page 1 is finished and page 2 is begun with the icon, app name, footer and the
                // shorter heading, and YAdequate returns to 0 so the next row sits at the top
                // position.
                if (customer == 9) {
                    if (size > 10) {
                        PageNum = PageNum + 1;
                        pdfDocument.finishPage(page);
                        PdfDocument.PageInfo pageInfo1 = new PdfDocument.PageInfo.Builder(400, 600, PageNum).create();
                        page = pdfDocument.startPage(pageInfo1);
                        canvas = page.getCanvas();

                        canvas.drawBitmap(scaledbmp, 20, 10, null);
                        Paint paint_i = new Paint();
                        paint_i.setColor(Color.BLACK);
                        paint_i.setTextSize(12);
                        canvas.drawText(getString(R.string.app_name), scaledbmp.getWidth()+30, scaledbmp.getHeight()+5, paint_i);

                        canvas.drawText("Page "+PageNum+" of " + maxPage, (canvas.getWidth() - 70), (canvas.getHeight() - 22), paint3);
                        OtherPageHeading(canvas, paint3, scaledbmp.getHeight());
                        YAdequate = 0;
                    }
                }
            }

            if (PageNum > 1) {
                // On later pages, a break follows index 24, 39, 54 and so on, every 15 rows after
                // index 9. The "customer - 9 != 0" test skips index 9, which the first-page block
                // has just handled in the same pass. The size check avoids a trailing empty page:
                // with 25 rows, index 24 is last, and 24 > 24 is false.
                if (((customer - 9) != 0) && (((customer - 9) % 15) == 0) && (((size-1) > customer))) {
                    PageNum = PageNum + 1;


                    pdfDocument.finishPage(page);
                    PdfDocument.PageInfo pageInfo1 = new PdfDocument.PageInfo.Builder(400, 600, PageNum).create();
                    page = pdfDocument.startPage(pageInfo1);
                    canvas = page.getCanvas();

                    canvas.drawBitmap(scaledbmp, 20, 10, null);
                    Paint paint_i = new Paint();
                    paint_i.setColor(Color.BLACK);
                    paint_i.setTextSize(12);
                    canvas.drawText(getString(R.string.app_name), scaledbmp.getWidth()+30, scaledbmp.getHeight()+5, paint_i);

                    canvas.drawText("Page "+PageNum+" of "+maxPage, (canvas.getWidth() - 70), (canvas.getHeight() - 22), paint3);

                    OtherPageHeading(canvas, paint3, scaledbmp.getHeight());
                    YAdequate = 0;
                }

            }
        }
        // The page in progress must be finished before writeTo, because PdfDocument refuses to
        // write while a page is still open.
        pdfDocument.finishPage(page);
        File file = Utility.getFile(ShopCustomerDetailActivity.this);
        try {
            // try-with-resources closes the stream even if writeTo throws. An IOException goes to
            // the outer catch and skips the sharing step.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                pdfDocument.writeTo(outputStream);
            }
            try {
                // The FileProvider authority must match a provider declared for this app, or
                // getUriForFile throws. Any exception in this block, including a missing WhatsApp
                // app, is caught so the document is still closed below.
                Uri uri = FileProvider.getUriForFile(this, "com.mydomain.fileprovider", file);
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.setType("application/pdf");
                String mobile = SharedPreferencesManager.getSharedString(this, "country_code", "+91");
                mobile = mobile.replaceAll("\\+", "");
                CustomerPhn = CustomerPhn.replaceAll("\\+", "");

                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "");

                whatsappIntent.putExtra("jid", mobile+CustomerPhn + "@s.whatsapp.net");
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The grant flags let the receiving app open the content URI of the PDF, which it
                // could not reach otherwise.
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                whatsappIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(whatsappIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closes the document after the share intent has been started. This runs on both the
        // success path and the IOException path because both are caught above.
        pdfDocument.close();
    }

    /**
     * Draws the column heading band for pages after the first. With a 30-high icon it spans y = 30
     * + 10 + 30 = 70 to 100, and the titles sit at x 15, 60, 200 and 300, which match the row
     * columns drawn in createPdf.
     */
    private void OtherPageHeading(Canvas canvas,Paint paint_i ,int imageHeight) {
        Paint paint1 = new Paint();
        Paint paint2_shop_amt = new Paint();paint2_shop_amt.setTextSize(8);
        paint2_shop_amt.setColor(Color.parseColor("#ffffff"));
        paint1.setColor(Color.parseColor("#f7941e"));
        int y = 30 + 10 + imageHeight;
        int recycle_txt_size = y + 15;
        canvas.drawRect(10, y, (canvas.getWidth() - 10), (y + 30), paint1);
        canvas.drawText(getString(R.string.sno), 15, recycle_txt_size, paint2_shop_amt);

        canvas.drawText(getString(R.string.DATE), 60, recycle_txt_size, paint2_shop_amt);
        canvas.drawText(getString(R.string.TXNAMOUNT), 200, recycle_txt_size, paint2_shop_amt);
        canvas.drawText(getString(R.string.FINAL), 300, recycle_txt_size, paint2_shop_amt);
        canvas.drawLine(10, y, (canvas.getWidth() - 10),y, paint1);
        canvas.drawLine(10, (y + 30), (canvas.getWidth() - 10), (y + 30), paint1);
    }

    /**
     * Draws the first page's heading band at y = 185 + imageHeight, which is 215 for the 30-high
     * icon. The titles use the same x positions as OtherPageHeading, and the lower edge line is at
     * y + 25 instead of y + 30.
     */
    private void FirstPageHeading(Canvas canvas,Paint paint_i,int imageHeight) {
        Paint paint1 = new Paint();
        paint1.setColor(Color.parseColor("#f7941e"));
        Paint paint2_shop_amt = new Paint();paint2_shop_amt.setTextSize(8);
        paint2_shop_amt.setColor(Color.parseColor("#ffffff"));
        int y = 185 +imageHeight;
        int recycle_txt_size = y + 15;
        canvas.drawRect(10, y, (canvas.getWidth() - 10), (y + 30), paint1);
        canvas.drawText(getString(R.string.sno), 15, recycle_txt_size, paint2_shop_amt);

        canvas.drawText(getString(R.string.DATE), 60, recycle_txt_size, paint2_shop_amt);
        canvas.drawText(getString(R.string.TXNAMOUNT), 200, recycle_txt_size, paint2_shop_amt);
        canvas.drawText(getString(R.string.FINAL), 300, recycle_txt_size, paint2_shop_amt);
        canvas.drawLine(10, y, (canvas.getWidth() - 10),y, paint1);
        canvas.drawLine(10, (y + 25), (canvas.getWidth() - 10), (y + 25), paint1);
    }

    /**
     * Inflates the edit and delete actions handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.shop_customer_detail, menu);
        return true;
    }


    /**
     * The edit action passes the local id under extra_tag, delete asks for confirmation, and the
     * up arrow finishes the screen. Each of these returns true, and any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_editUser) {
            Intent edit_user = new Intent(this,ShopCustomerDetailEdit.class);
            edit_user.putExtra(extra_tag, Customer_ID);
            startActivity(edit_user);
        } else if (itemId == R.id.action_deleteUser) {
            showConfirmationDialog();
        } else if (itemId == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * DatePicker months count from 0, so 1 is added before the DateGeneral is built.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        upd_date =  new DateGeneral(year, month + 1, dayOfMonth);
    }

    /**
     * Shows DatePickerFragment with a fixed minimum date, converted to the database format and
     * passed under Utility.MIN_DATE_ARG. If formatting throws ParseException, the picker opens
     * without that argument.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        DateGeneral d = new DateGeneral(2000,1,1);
        try {
            args.putString(Utility.MIN_DATE_ARG, d.format_date_db());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Confirms deletion of the whole customer. The wording depends on the balance sign, so the
     * user is told whether money is still owed, held in credit, or neither.
     */
    private void showConfirmationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (balance_amt>0.0)
        builder.setMessage(R.string.delete_outstanding_query);
        else if (balance_amt<0.0)
            builder.setMessage(R.string.delete_credit_query);
        else
        builder.setMessage(R.string.delete_zero_query);

        builder.setTitle(R.string.title_customer_delete);
        // The id map is read again at the moment of confirmation, so a customer synced since the
        // screen opened is deleted on the server instead of only locally.
        builder.setPositiveButton(R.string.btn_delete, (dialog, id) -> {
            CustomerLocalServer customerLocalServer = new CustomerLocalServer();
            android.util.SparseIntArray serverCustomer = customerLocalServer.IDLocaltoServer(mContext);
            server_cid = serverCustomer.get(Customer_ID);
            // A customer never synced to the server is only removed locally
            if (server_cid == 0) {
                Utility.removeCustomer(mContext, Customer_ID);
                ShopCustomerDetailActivity.this.onBackPressed();
            } else {
                // The server deletion path. api_call removes the local row only after the server
                // answers with status 1.
                api_call();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, (dialog, id) -> {
        });
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_balanceSheetSC) {
            MyApplication.sendLog("Balance Sheet Button");
            // The balance sheet screen receives the server id, not the local one, under extra_tag.
            // It also gets the preferred phone (primary, else secondary) and the name.
            CustomerLocalServer customerLocalServer = new CustomerLocalServer();
            android.util.SparseIntArray serverCustomer = customerLocalServer.IDLocaltoServer(mContext);
            server_cid = serverCustomer.get(Customer_ID);
            Intent custPayment = new Intent(this, ShopCustomerPaymentActivity.class);
            custPayment.putExtra(extra_tag, server_cid);
            if (mobileNumber!=null && !mobileNumber.isEmpty())
            custPayment.putExtra("Mobile", mobileNumber);
            else
                custPayment.putExtra("Mobile", mobileNumber2);

            custPayment.putExtra("customerName",customerName);
            startActivity(custPayment);
        } else if (view.getId() == R.id.ll_callSC) {
            MyApplication.sendLog("Call_Button");
            callNumber(mobileNumber, mobileNumber2);
        } else if (view.getId() == R.id.ll_msgSC) {
            // Builds the reminder text. A negative balance switches the label to the advance
            // wording and the amount is sent as an absolute value, so a balance of -150 is shown
            // as an advance of 150.
            String todayDate = Utility.getCurrentDate();
            String manageName = SharedPreferencesManager.getSmsDisplayName();
            String sig_text = SharedPreferencesManager.getSharedString(mContext, "sig_text");
            String amtLabel = getString(R.string.dueAmount);
            if (balance_amt < 0) {
                amtLabel = getString(R.string.advance_amount);
            }
            String sendMsg  = getString(R.string.send_message_shopMain, tvcustomerName.getText().toString().trim(), amtLabel, todayDate, Utility.format_amount_in_curRs(Math.abs(balance_amt)), manageName , sig_text);
            // server_cid is refreshed here, while the dialog itself works from the two phone
            // numbers and the prepared message.
            CustomerLocalServer customerLocalServer = new CustomerLocalServer();
            android.util.SparseIntArray serverCustomer = customerLocalServer.IDLocaltoServer(mContext);
            server_cid = serverCustomer.get(Customer_ID);
           showCommunicateDialog(mobileNumber, mobileNumber2,sendMsg,todayDate,amtLabel);
        } else if (view.getId() == R.id.ll_paymentSC) {
            MyApplication.sendLog("Payment_Button");
            // A payment link is requested only for a known local customer; with id 0 the screen
            // closes.
            if (Customer_ID != 0) {

                api_call_payment();
            } else {
                ShopCustomerDetailActivity.this.finish();
            }

        } else if (view.getId() == R.id.btn_addBillShopCustomer) {
            // Bill and payment both open ShopPaymentActivity, told apart by the "bill" flag. Each
            // passes the local id, the numeric balance and the balance text exactly as displayed.
            Intent shopPayIntent = new Intent(ShopCustomerDetailActivity.this, ShopPaymentActivity.class);
            shopPayIntent.putExtra("bill", true);
            shopPayIntent.putExtra("userName", customerName);
            if (mobileNumber!=null && !mobileNumber.isEmpty())
                shopPayIntent.putExtra("Mobile", mobileNumber);
            else
                shopPayIntent.putExtra("Mobile", mobileNumber2);
            shopPayIntent.putExtra("customerId", Customer_ID);
            shopPayIntent.putExtra("balanceAmount", balance_amt);
            shopPayIntent.putExtra("balance",fcdtvbalanceamt.getText().toString());
            startActivity(shopPayIntent);
        } else if (view.getId() == R.id.btn_addPaymentShopCustomer) {
            Intent shopPayIntent = new Intent(ShopCustomerDetailActivity.this, ShopPaymentActivity.class);
            shopPayIntent.putExtra("bill", false);
            shopPayIntent.putExtra("userName", customerName);
            shopPayIntent.putExtra("customerId", Customer_ID);
            shopPayIntent.putExtra("balanceAmount", balance_amt);
            if (mobileNumber!=null && !mobileNumber.isEmpty())
                shopPayIntent.putExtra("Mobile", mobileNumber);
            else
                shopPayIntent.putExtra("Mobile", mobileNumber2);

            shopPayIntent.putExtra("balance",fcdtvbalanceamt.getText().toString());
            startActivity(shopPayIntent);
        } else if (view.getId() == R.id.tv_editdetails) {
            Intent edit_user = new Intent(this,ShopCustomerDetailEdit.class);
            edit_user.putExtra(extra_tag, Customer_ID);
            startActivity(edit_user);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // These request codes come back from permission requests made through
        // MarshMallowPermission. The gallery or camera opens only if the permission is granted
        // now; a denial does nothing.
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
     * ACTION_DIAL only opens the dialer with the number filled in, and the user places the call.
     * No call permission is needed. A failure such as no dialer app is caught and printed.
     */
    private void call_function(String mobile) {
        try {
            String callNo = "tel:" + mobile;
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(callNo));
            callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries exactly the DETAIL_COLUMN fields for the row whose _id equals Customer_ID. The id is
     * an int, so the selection string contains only digits, and no sort order is given.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = "_id = " + Customer_ID;
        return new CursorLoader(mContext,
                DbContract.customer_Entry.CONTENT_URI,
                DETAIL_COLUMN,
                selection,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor leaves every view and field as it was.
        if (data == null || data.getCount() == 0)
            return;
        if (data != null) {
            // Only the first row is read. Positions follow DETAIL_COLUMN, so position 1 is the
            // name and position 5 the balance.
            data.moveToFirst();
            customerName = data.getString(1);
            tvcustomerName.setText(data.getString(1));
            // The balance is read as a double, so balance_amt and the shown amount keep the paise.
            String toview_balanceamt = Utility.format_amount_in_cur(data.getDouble(5));
            fcdtvbalanceamt.setText(toview_balanceamt);
            fcdtvbalanceamt.setTextColor(Utility.get_color_for_tv(data.getDouble(5),mContext));
            // An empty stored phone becomes "". The message and call paths fall back from the
            // primary number to the secondary when the primary is empty.
            if(!data.getString(3).isEmpty())
                mobileNumber = data.getString(3);
            else mobileNumber = "";

            if(!data.getString(4).isEmpty())
                mobileNumber2 = data.getString(4);
            else mobileNumber2 = "";

            // An empty address is shown as a dash so the line is never blank.
            tvcustomerAddress.setText(data.getString(2).isEmpty()?"-":data.getString(2)); //address
                 balance_amt = data.getDouble(5);
            // The server_cid column is read first but is replaced at once by the value from the id
            // map, which is the value every later server call uses.
            server_cid = data.getInt(6);
            // The follow-up date and comment are cached here so showFollowUpPopup can pre-fill
            // them without another query.
            followUpDate= data.getString(7);
            followUpComment= data.getString(8);
            CustomerLocalServer customerLocalServer = new CustomerLocalServer();
            android.util.SparseIntArray serverCustomer = customerLocalServer.IDLocaltoServer(mContext);
            server_cid = serverCustomer.get(Customer_ID);
            if (server_cid != 0) {
                isDetails = true;
            }
        }
    }



    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The id is read again on every resume. With no id the screen finishes, because every
        // query and call below depends on it.
        Customer_ID = getIntent().getIntExtra("customer_data", 0);
        if (Customer_ID == 0) {
            ShopCustomerDetailActivity.this.finish();
        }
        // initLoader reuses the existing loader for this id if there is one, so coming back to the
        // screen delivers the latest cursor again.
        getSupportLoaderManager().initLoader(CUSTOMER_DETAIL_LOADER, null, this);
        // When the SYNC_COMPLETE event carries true, the transaction list is fetched again. The
        // observer is bound to this activity's lifecycle.
        LiveBus.Companion.getInstance().getSingleLiveEvent("SYNC_COMPLETE", Boolean.class).observe(ShopCustomerDetailActivity.this, aBoolean -> {
            if (aBoolean) {
                try {
                    getPaymentFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for a payment link for this customer, with a progress dialog until the
     * reply. It first maps the local id to the server id, so an unsynced customer is sent as 0.
     */
    private void api_call_payment() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(mContext.getString(R.string.fetching_link));
        pd.show();
        UserListInterface CustomerUI = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        CustomerLocalServer customerLocalServer = new CustomerLocalServer();
        android.util.SparseIntArray serverCustomer = customerLocalServer.IDLocaltoServer(mContext);
        server_cid = serverCustomer.get(Customer_ID);
        PaymentLink paymentLink = new PaymentLink();
        paymentLink.setCustomer_id(server_cid);
        Call<UpdateGenralResponse> call = CustomerUI.getPaymentLink(paymentLink);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                // dismiss is wrapped because it can throw if the activity window is already gone
                // when the reply arrives.
                if (pd != null) {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (response.isSuccessful()) {
                    String customer_message = response.body().getMessage();
                    int code = response.body().getStatus_code();
                    // With status 1, the response message is the link and is appended after two
                    // line breaks to the reminder text. The coaching role uses the fee wording,
                    // and the result opens the SMS, WhatsApp and share choices.
                    if (code == 1) {
                        String link_dor_msg = "\n\n" + response.body().getMessage();
                        String todayDate = Utility.getCurrentDate();
                        String manageName = SharedPreferencesManager.getSmsDisplayName();
                        String sig_text = SharedPreferencesManager.getSharedString(mContext, "sig_text");
                        String send_message  = getString(R.string.send_message_without_payment, tvcustomerName.getText().toString().trim(), todayDate, Utility.format_amount_in_curRs(balance_amt), manageName, sig_text);

                        if(SharedPreferencesManager.isRoleCoaching()){
                            send_message  = getString(R.string.send_message_without_payment_fee, tvcustomerName.getText().toString().trim(), todayDate, Utility.format_amount_in_curRs(balance_amt), manageName, sig_text);
                        }
                        MessageAndShare(mobileNumber, mobileNumber2, send_message+" "+link_dor_msg);
                    } else if (code == 2) {
                        try {
                            CheckConstraint.getbuilder(mContext, response.body().getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (code == 0) {
                        try {
                            AlertDialog.Builder mbuilder = CheckConstraint.justBuilder(mContext, mContext.getString(R.string.fill_credentials));
                            if (mbuilder != null) {
                                mbuilder.setPositiveButton(mContext.getString(R.string.enter_credentials), (dialog, which) -> {
                                    Intent intent = new Intent(mContext, CredentialsActivity.class);
                                    intent.putExtra("details", 1);
                                    mContext.startActivity(intent);
                                })
                                        .setNegativeButton(mContext.getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                                mbuilder.create().show();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (pd != null) {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });
    }


    /**
     * Deletes the customer on the server using server_cid, which showConfirmationDialog has just
     * refreshed. The progress dialog stays up until a reply or failure arrives.
     */
    private void api_call() {
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.deleting));
        pd.show();
        UpdateGenralResponse updateResponse = new UpdateGenralResponse(0, getString(R.string.issue_received));
        CustomerIDRequest objRequest = new CustomerIDRequest(server_cid);
        Call<UpdateGenralResponse> call = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json")
                .DeleteCustomer(objRequest);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful()) {
                    UpdateGenralResponse updateGenralResponse = response.body();
                    if (updateGenralResponse != null) {
                        int status_code = updateGenralResponse.getStatus_code();
                        // The local row is removed only after the server confirms with status 1.
                        // Any other status keeps the local customer and shows the server's message
                        // through postExecuteResult.
                        if (status_code == 1) {
                            Utility.removeCustomer(mContext, Customer_ID);
                            updateResponse.setStatus_code(1);
                            updateResponse.setMessage(getString(R.string.details_update_success));
                        } else {
                            updateResponse.setMessage(updateGenralResponse.getMessage());
                        }
                    } else {
                        updateResponse.setMessage(getString(R.string.server_issue));
                    }
                } else {
                    updateResponse.setMessage(response.message());
                }
                Utility.dismissProgressDialog(ShopCustomerDetailActivity.this, pd);
                Utility.postExecuteResult(mContext, ShopCustomerDetailActivity.this, updateResponse);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // An IOException (network) or JsonSyntaxException (unreadable body) is reported as
                // a connectivity problem. Any other throwable shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
                Utility.dismissProgressDialog(ShopCustomerDetailActivity.this, pd);
            }
        });
    }

    /**
     * The base context is wrapped by LocaleHelper before the activity uses it, so resources and
     * strings come from the context it returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    // Shows a dialog to choose which of the customer's numbers to dial
    private void callNumber(String mobile1, String mobile2) {
        final Dialog call = new Dialog(mContext);
        Window window = call.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        call.setContentView(R.layout.dialog_call);

        final TextView fcd_tv_mobile2 = call.findViewById(R.id.fcd_tv_mobile2);
        final View line_seprater = call.findViewById(R.id.line_seprater);
        final TextView fcd_tv_mobile1 = call.findViewById(R.id.fcd_tv_mobile1);
        final TextView call_msg_label = call.findViewById(R.id.call_msg_label);

        // The value "0" counts as no number: the first entry shows the no-number text and is
        // disabled, and the second entry and separator are hidden.
        if (mobile1.equals("0")) {
            fcd_tv_mobile1.setText(R.string.no_number_msg);
            fcd_tv_mobile2.setVisibility(View.GONE);
            line_seprater.setVisibility(View.GONE);
            fcd_tv_mobile1.setEnabled(false);
            fcd_tv_mobile1.setClickable(false);
        } else {
            fcd_tv_mobile1.setText(mobile1);
            // The second number is listed only when it is neither "0" nor empty, and the separator
            // line is shown or hidden with it.
            if (!mobile2.equals("0") && !mobile2.isEmpty()) {
                fcd_tv_mobile2.setText(mobile2);
                fcd_tv_mobile2.setVisibility(View.VISIBLE);
                line_seprater.setVisibility(View.VISIBLE);
            } else {
                fcd_tv_mobile2.setVisibility(View.GONE);
                line_seprater.setVisibility(View.GONE);
            }
        }

        // Each entry closes the dialog before dialing the number it shows.
        fcd_tv_mobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call.dismiss();
                call_function(mobile1);
            }
        });

        fcd_tv_mobile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call.dismiss();
                call_function(mobile2);
            }
        });
        call.show();
    }


    /**
     * Lets the user pick an image from the camera or the gallery. The camera asks for permission
     * when it is missing. The gallery, on API 32 and below, needs read or write storage and
     * otherwise shows the permission popup. Either choice ends in onActivityResult.
     */
    public void PickImage() {
        final Dialog pickImage = new Dialog(mContext);
        Window window = pickImage.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        pickImage.setContentView(R.layout.dialog_pick_image);
        final TextView fcd_tv_camera = pickImage.findViewById(R.id.fcd_tv_camera);
        final TextView fcd_tv_gallery = pickImage.findViewById(R.id.fcd_tv_gallery);

        fcd_tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage.dismiss();
                if (marshMallowPermission.checkPermissionForCamera()) {
                    openCamera();
                } else {
                    marshMallowPermission.requestPermissionForCamera();
                }
            }
        });

        fcd_tv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage.dismiss();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(ShopCustomerDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ShopCustomerDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Utility.showdialogWritePermissionPopup(ShopCustomerDetailActivity.this, false);
                        return;
                    }
                }
                openGallery();
            }
        });
        pickImage.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Gallery result: the bitmap is decoded from the returned content URI and its file path is
        // resolved. Any failure resets filePath to "".
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
            try {
                Uri selectedImage = imageReturnedIntent.getData();
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                filePath = Utility.getPath(this, imageReturnedIntent.getData());
            } catch (Exception e) {
                filePath = "";
                e.printStackTrace();
            }

        } else if (requestCode == PICK_CAMERA_IMAGE && resultCode == RESULT_OK) {

            filePath = file.getAbsolutePath();
            bitmap = BitmapFactory.decodeFile(filePath);

        }
    }

    /**
     * The capture always targets cache/image/image.jpg, so each capture overwrites the last one.
     * The folder and file are created first when missing. The FileProvider URI is passed as
     * EXTRA_OUTPUT so the camera app writes the full image there.
     */
    private void openCamera() {
        Intent Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = new File(getCacheDir().getPath() + "/image", "image.jpg");
        if (!new File(getCacheDir().getPath() + "/image").exists()) {
            new File(getCacheDir().getPath() + "/image").mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri outPutfileUri = FileProvider.getUriForFile(mContext, "com.mydomain.fileprovider", file);
        Intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutfileUri);
        startActivityForResult(Intent, PICK_CAMERA_IMAGE);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select file to upload "), SELECT_FILE);
    }


    // Shows a dialog with the options SMS, share or WhatsApp
    private void MessageAndShare(String mobile1, String mobile2, final String send_message) {
        // Null numbers become "" so the equals and isEmpty checks below cannot fail. The message
        // is final because the click lambdas capture it.
        try {
            if (mContext != null) {
                if (mobile1 == null) {
                    mobile1 = "";
                }
                if (mobile2 == null) {
                    mobile2 = "";
                }
                final String finalNumber = mobile1;
                final String finalNumber1 = mobile2;
               Dialog msgAndShare = new Dialog(mContext);
                Window window = msgAndShare.getWindow();
                if (window != null) {
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                }
                msgAndShare.setContentView(R.layout.dialog_call_and_share);


                final View view_line3 = msgAndShare.findViewById(R.id.view_line3);
                final View view_line2 = msgAndShare.findViewById(R.id.view_line2);
                final View view_line1 = msgAndShare.findViewById(R.id.view_line1);
                final TextView shareText = msgAndShare.findViewById(R.id.shareMsg_tv_share);
                final TextView shareMessage = msgAndShare.findViewById(R.id.shareMsg_tv_whatsapp);
                final TextView fcdpaymentOnly = msgAndShare.findViewById(R.id.shareMsg_tv_mobile2);
                final TextView MessgaeOption = msgAndShare.findViewById(R.id.shareMsg_tv_mobile1);
                // With a first number of "0", only the disabled no-number entry remains, and the
                // second SMS entry, WhatsApp entry and their separators are hidden.
                if (finalNumber.equals("0")) {
                    MessgaeOption.setText(R.string.no_number_msg);
                    fcdpaymentOnly.setVisibility(View.GONE);
                    shareMessage.setVisibility(View.GONE);
                    MessgaeOption.setEnabled(false);
                    MessgaeOption.setClickable(false);
                    view_line2.setVisibility(View.GONE);
                    view_line1.setVisibility(View.GONE);
                } else {
                    MessgaeOption.setText(finalNumber);
                    // The WhatsApp entry appears only when that app is installed, and it is
                    // labelled with the first number. The second SMS entry appears only for a real
                    // second number.
                    if (!Utility.isPackageExisted(mContext, Utility.WHATSAPP_PACKAGE)) {
                        shareMessage.setVisibility(View.GONE);
                        view_line3.setVisibility(View.GONE);
                    } else {
                        shareMessage.setVisibility(View.VISIBLE);
                        shareMessage.setText(finalNumber);
                    }
                    if (!finalNumber1.equals("0") && !finalNumber1.isEmpty()) {
                        fcdpaymentOnly.setText(finalNumber1);

                        fcdpaymentOnly.setVisibility(View.VISIBLE);
                    } else {
                        fcdpaymentOnly.setVisibility(View.GONE);
                        view_line2.setVisibility(View.GONE);
                    }
                }
                // Each choice closes the dialog first. The first entry sends an SMS to the first
                // number, the second entry an SMS to the second number, and the WhatsApp entry
                // sends to the first number.
                MessgaeOption.setOnClickListener(v -> {
                    try {
                        msgAndShare.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utility.sendSms(mContext, send_message, finalNumber);
                });
                fcdpaymentOnly.setOnClickListener(v -> {
                    try {
                        msgAndShare.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utility.sendSms(mContext, send_message, finalNumber1);
                });
                shareMessage.setOnClickListener(v -> {
                    try {
                        msgAndShare.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    whatsapp_message_function(finalNumber, send_message, ShopCustomerDetailActivity.this);

                });
                // Plain-text share through ACTION_SEND without a chooser, so the system's own app
                // picker handles the choice.
                shareText.setOnClickListener(view -> {
                    msgAndShare.dismiss();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, send_message);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                });
                try {
                    msgAndShare.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the number with Utility.formatNoForWhatsapp and URL-encodes the message as UTF-8 so
     * spaces and line breaks survive the query string. The intent is restricted to the WhatsApp
     * package and starts only if an activity resolves; otherwise nothing happens.
     */
    private void whatsapp_message_function(String nu, String msg, Context mContext) {
        String no = Utility.formatNoForWhatsapp(nu, mContext);
        PackageManager packageManager = mContext.getPackageManager();
        Intent whatsAppMessage = new Intent(Intent.ACTION_VIEW);
        try {
            String url = "https://api.whatsapp.com/send?phone=" + no + "&text=" + URLEncoder.encode(msg, "UTF-8");
            whatsAppMessage.setPackage("com.whatsapp");
            whatsAppMessage.setData(Uri.parse(url));
            if (whatsAppMessage.resolveActivity(packageManager) != null) {
                mContext.startActivity(whatsAppMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog around a card that shows the merchant display name and number, the absolute
     * balance, the due or advance label and the date. The card can be sent as a screenshot through
     * any app, WhatsApp or WhatsApp Business, and the plain text can go by SMS to the chosen
     * number.
     */
    private void showCommunicateDialog(String m1, String m2, String msg, String toDate, String prevBalStr) {

        LayoutInflater mLayoutInflater = LayoutInflater.from(ShopCustomerDetailActivity.this);
        @SuppressLint("InflateParams") View promptsView = mLayoutInflater.inflate(R.layout.dialog_communicate, null);
        final Spinner spinner = promptsView.findViewById(R.id.spn_mobile_no);
        LinearLayout mLlMsg = promptsView.findViewById(R.id.ll_msg);
        LinearLayout mLlWhatsApp = promptsView.findViewById(R.id.ll_whatsapp);
        LinearLayout mLlWhatsAppBusiness = promptsView.findViewById(R.id.ll_whatsapp_business);
        LinearLayout mLlServer = promptsView.findViewById(R.id.ll_server);
        FrameLayout mCard = promptsView.findViewById(R.id.card);
        TextView mPrevBalValue = promptsView.findViewById(R.id.tv_prev_bal_label);
        mPrevBalValue.setText(prevBalStr);

        TextView mTvDistName = promptsView.findViewById(R.id.tv_dist_name);
        TextView mTvMobile = promptsView.findViewById(R.id.tv_mobile);

        TextView mTvBillAmount = promptsView.findViewById(R.id.tv_bill_amount);
        TextView mTvToDate = promptsView.findViewById(R.id.tv_till_date);

        mTvDistName.setText(SharedPreferencesManager.getSmsDisplayName());
        mTvMobile.setText(SharedPreferencesManager.getSmsDisplayNumber());
        mTvBillAmount.setText(Utility.format_amount_in_cur(Math.abs(balance_amt)));

        // A one-element array lets the spinner listener change the chosen number, because locals
        // captured by anonymous classes must be effectively final. It starts as the first number,
        // and when that is empty no spinner adapter is set and it stays empty.
        final String[] mobileNoSelected = {m1};
        if (!TextUtils.isEmpty(m1)) {
            // The spinner lists one number, or two when the second number is not empty.
            String[] spinnerItems = TextUtils.isEmpty(m2) ? new String[]{m1} : new String[]{m1, m2};
            ArrayAdapter adapter = new ArrayAdapter<>(ShopCustomerDetailActivity.this, R.layout.spinner_layout1, spinnerItems);
            adapter.setDropDownViewResource(R.layout.row_complaint);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mobileNoSelected[0] = (String) parent.getItemAtPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        final Dialog dialog = new Dialog(ShopCustomerDetailActivity.this, R.style.dialog_light);
        // 0x00000000 is fully transparent ARGB, so only the inflated card shapes are visible
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(promptsView);

        // The WhatsApp and WhatsApp Business rows are hidden when those apps are not installed, so
        // every visible row can succeed.
        if (!whatsappInstalledOrNot()) {
            mLlWhatsApp.setVisibility(View.GONE);
        }
        if (!whatsappBusinessInstalledOrNot()) {
            mLlWhatsAppBusiness.setVisibility(View.GONE);
        }
        // If formatting the date text throws, the date line is hidden instead of showing partial
        // text.
        try {
            String dateFormat = getString(R.string.till_date, toDate);
            mTvToDate.setText(dateFormat);
        } catch (Exception e) {
            mTvToDate.setVisibility(View.GONE);
        }

        // Screenshots the card, stores the image (through the API 29+ helper on Q and later, the
        // older helper below Q) and shares it with the message text through a chooser. A null URI
        // from either helper shows the generic error toast.
        mLlServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(ShopCustomerDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ShopCustomerDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Utility.showdialogWritePermissionPopup(ShopCustomerDetailActivity.this, false);
                        return;
                    }
                }
                dialog.dismiss();

                mCard.setDrawingCacheEnabled(true);
                Uri uri = null;
                Bitmap bitmap = Utility.screenShot(mCard);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, ShopCustomerDetailActivity.this);
                    } else

                        uri = Utility.getstoreUri(bitmap, ShopCustomerDetailActivity.this);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (uri != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_TEXT, msg);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "Share Via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ShopCustomerDetailActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the SMS app through an sms: URI for the selected number, with the text in the
        // sms_body extra.
        mLlMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                try {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + mobileNoSelected[0]));
                    smsIntent.putExtra("sms_body", msg);
                    smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(smsIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mLlWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Uri uri = null;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(ShopCustomerDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ShopCustomerDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Utility.showdialogWritePermissionPopup(ShopCustomerDetailActivity.this, false);
                        return;
                    }
                }
                mCard.setDrawingCacheEnabled(true);
                Bitmap bitmap = Utility.screenShot(mCard);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, ShopCustomerDetailActivity.this);
                    } else
                        uri = Utility.getstoreUri(bitmap, ShopCustomerDetailActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (uri != null) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    try {
                        intent.setPackage("com.whatsapp");
                        intent.setType("image/*");
                        String mobile = SharedPreferencesManager.getSharedString(ShopCustomerDetailActivity.this, "country_code", "+91");
                        mobile = mobile.replaceAll("\\+", "");
                        intent.putExtra("jid", mobile + mobileNoSelected[0] + "@s.whatsapp.net");
                        intent.putExtra(Intent.EXTRA_TEXT, msg);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                }
            }
        });
        // Identical to the WhatsApp row except that it targets the WhatsApp Business package.
        mLlWhatsAppBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Uri uri = null;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(ShopCustomerDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ShopCustomerDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Utility.showdialogWritePermissionPopup(ShopCustomerDetailActivity.this, false);
                        return;
                    }
                }
                mCard.setDrawingCacheEnabled(true);
                Bitmap bitmap = Utility.screenShot(mCard);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, ShopCustomerDetailActivity.this);
                    } else
                        uri = Utility.getstoreUri(bitmap, ShopCustomerDetailActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    try {
                        intent.setPackage("com.whatsapp.w4b");
                        intent.setType("image/*");
                        String mobile = SharedPreferencesManager.getSharedString(ShopCustomerDetailActivity.this, "country_code", "+91");
                        mobile = mobile.replaceAll("\\+", "");
                        intent.putExtra("jid", mobile + mobileNoSelected[0] + "@s.whatsapp.net");
                        intent.putExtra(Intent.EXTRA_TEXT, msg);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which is the
     * only path that returns false.
     */
    private boolean whatsappInstalledOrNot() {
        boolean whatsApp;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            whatsApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsApp = false;
        }
        return whatsApp;
    }

    /**
     * Same check as whatsappInstalledOrNot, for the WhatsApp Business package.
     */
    private boolean whatsappBusinessInstalledOrNot() {
        boolean whatsApp;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
            whatsApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            whatsApp = false;
        }
        return whatsApp;
    }

    /**
     * Requests the balance sheet for this customer's server id and fills the list, card, share
     * button and adapter in the callback. The method returns null, and the result reaches the
     * screen only through the Retrofit callback.
     */
    private CustomerBalanceGetResponse getPaymentFromServer() throws Exception {
        CustomerLocalServer customerLocalServer = new CustomerLocalServer();
        customerList.clear();
        android.util.SparseIntArray serverCustomer = customerLocalServer.IDLocaltoServer(mContext);
        server_cid = serverCustomer.get(Customer_ID);
        ShopCustomerBalanceStateModel shopCustomerBalanceStateModel = new ShopCustomerBalanceStateModel();
        shopCustomerBalanceStateModel.setCustomer_id(server_cid);
        CustomerServiceV6.ShopCustomerBalanceSheet(shopCustomerBalanceStateModel).enqueue(new Callback<CustomerId>() {
            @Override
            public void onResponse(Call<CustomerId> call, Response<CustomerId> response) {
                if (response.isSuccessful()) {
                    // A status of 1 with at least one row shows the list. Status 1 with no rows,
                    // or any other status, hides the list, card and share button. An unsuccessful
                    // HTTP reply shows its message and leaves visibility as it was.
                    if (response.body().getResponse().getStatusCode() == 1) {


                        if (response.body() != null && response.body().getResponse().getData().size() > 0) {
                            customerList = response.body().getResponse().getData();
                            if (response.body().getResponse() != null) {
                                if (response.body().getResponse().getData().size() > 0) {
                                    recycler_shopBalanceList.setVisibility(View.VISIBLE);
                                    card_view2.setVisibility(View.VISIBLE);
                                    shareButton.setVisibility(View.VISIBLE);
                                    // A new adapter is built for every successful fetch, so the
                                    // row selection from an earlier list does not carry over.
                                    adapter = new Recycle_shopBalance_ListAdapter(ShopCustomerDetailActivity.this, customerList);
                                    adapter.setOnItemClickListener(new Recycle_shopBalance_ListAdapter.MyClickListener() {
                                        @Override
                                        public void onItemClick(CustomerId.Datum customerIndex) {
                                            // Type 5 rows open the payment preview and every other
                                            // type opens the bill preview. The "local_cid" extra
                                            // carries server_cid, not the local row id.
                                            if (customerIndex.getTxnTypeId() == 5) {
                                                Intent intent = new Intent(ShopCustomerDetailActivity.this, PaymentPreviewActivity.class);
                                                intent.putExtra(Utility.CUSTOMER, customerIndex);
                                                intent.putExtra("local_cid", server_cid);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(ShopCustomerDetailActivity.this, BillPreviewActivity.class);
                                                intent.putExtra(Utility.CUSTOMER, customerIndex);
                                                intent.putExtra("local_cid", server_cid);
                                                startActivity(intent);
                                            }
                                        }

                                        @Override
                                        public void onItemLongClick(int position, CustomerId.Datum customer) {
                                            // Users who are not agents may always select rows,
                                            // while agents need the KEY_CAN_DELETE_BALANCE
                                            // permission. Only positions at or after lastSelected
                                            // react: equal clears all selections, and greater
                                            // selects the row and shows the delete icon. With
                                            // lastSelected 3, long-pressing 5 selects, 3 clears
                                            // and 1 does nothing.
                                            if (!SharedPreferencesManager.isRoleAgent()) {
                                                if (position >= adapter.lastSelected) {
                                                    if (position == adapter.lastSelected)
                                                        adapter.unselectAll();
                                                    else {
                                                        adapter.onLongClickSelect(position);
                                                        iv_delete.setVisibility(View.VISIBLE);
                                                    }
                                                }

                                            } else {
                                                if (SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_DELETE_BALANCE)) {
                                                    if (position >= adapter.lastSelected) {
                                                        if (position == adapter.lastSelected)
                                                            adapter.unselectAll();
                                                        else {
                                                            adapter.onLongClickSelect(position);
                                                            iv_delete.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    recycler_shopBalanceList.setAdapter(adapter);
                                } else {
                                    shareButton.setVisibility(View.GONE);
                                    recycler_shopBalanceList.setVisibility(View.GONE);
                                    card_view2.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            recycler_shopBalanceList.setVisibility(View.GONE);
                            shareButton.setVisibility(View.GONE);
                            card_view2.setVisibility(View.GONE);
                        }

                    } else {
                        recycler_shopBalanceList.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        card_view2.setVisibility(View.GONE);
                    }
                } else {
                        CheckConstraint.getbuilder(ShopCustomerDetailActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(Call<CustomerId> call, Throwable t) {

                CheckConstraint.getbuilder(ShopCustomerDetailActivity.this, getString(R.string.please_connect_to_internet));


            }
        });
        return null;
    }


    //----------------------------------------FollowUp-------------------------
    public void showFollowUpPopup() {
        final Dialog nameDialog = new Dialog(ShopCustomerDetailActivity.this);
        LayoutInflater inflater = (LayoutInflater) ShopCustomerDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View layout1 = inflater.inflate(R.layout.popup_follow_up, null, false);
        nameDialog.setContentView(layout1);
        nameDialog.setCancelable(false);
        if (nameDialog.getWindow() != null)
            nameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        ImageView cross = nameDialog.findViewById(R.id.cross);
        TextView tv_date = nameDialog.findViewById(R.id.tv_date);
        TextView tv_save = nameDialog.findViewById(R.id.tv_save_now);
        EditText et_followup = nameDialog.findViewById(R.id.et_followup);
        TextView tv_clear = nameDialog.findViewById(R.id.tv_clear);

        cross.setOnClickListener(v -> {
            nameDialog.cancel();
        });

        try {
            // The stored date is converted from the database date-time form to the UI form.
            // followSelectedDate starts as the stored value, so saving without picking a new date
            // keeps it. A ParseException leaves the text fields as they were.
            if (followUpDate != null && !followUpDate.isEmpty()) {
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
        } catch (ParseException e) {
            e.printStackTrace();
        }


        tv_date.setOnClickListener(v -> {
            showDateTimePicker(ShopCustomerDetailActivity.this, tv_date);
        });
        // Save sends the typed comment and the selected date for the current server_cid. The
        // dialog closes before the request, and the outcome appears in the callback.
        tv_save.setOnClickListener(v -> {
            String comment = et_followup.getText().toString();
            nameDialog.cancel();
            AddFollowUp(server_cid, comment, followSelectedDate);

        });
        // Clear sends empty date and comment strings for this customer.
        tv_clear.setOnClickListener(v -> {
            nameDialog.cancel();
            AddFollowUp(server_cid, "", "");
        });
        try {
            nameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The date that save will send, in the database format. showFollowUpPopup sets it when the
     * popup opens and showDateTimePicker replaces it.
     */
    String followSelectedDate;

    /**
     * Sends a raw map as the JSON body with customer_id, follow_up_date and follow_up_comments. On
     * status 1 the cached follow-up fields are updated, so the popup reopens with the saved
     * values, and Utility.customerIndex runs. Another status toasts the server message, and a null
     * body toasts the generic error.
     */
    private void AddFollowUp(int customer_id, String comment, String followSelectedDate) {
        Map jsonParams = new HashMap<String, Object>();
        jsonParams.put("customer_id", customer_id);
        jsonParams.put("follow_up_date", followSelectedDate);
        jsonParams.put("follow_up_comments", comment);
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json").AddFollowUp(jsonParams).
                enqueue(new Callback<UpdateGenralResponse>() {
                    @Override
                    public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                        if (response.body() != null) {
                            if (response.body().getStatus_code() == 1) {
                                followUpDate = followSelectedDate;
                                followUpComment = comment;
                                CheckConstraint.getbuilder(ShopCustomerDetailActivity.this, response.body().getMessage());
                                Utility.customerIndex(ShopCustomerDetailActivity.this);
                            } else
                                Toast.makeText(ShopCustomerDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(ShopCustomerDetailActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(ShopCustomerDetailActivity.this, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(ShopCustomerDetailActivity.this, t.getMessage());
                        }
                    }
                });
    }


    /**
     * Opens the picker at today. The minimum date is one second before now, so today can still be
     * chosen but earlier days cannot. The 0-based month is shifted by one before it is stored, and
     * the TextView and followSelectedDate are both updated from the same DateGeneral.
     */
    private void showDateTimePicker(Context context, TextView editText) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
                    recordTimeDateGeneral.setDay(dayOfMonth);
                    recordTimeDateGeneral.setMonth(month + 1);
                    recordTimeDateGeneral.setYear(year);
                    try {
                        editText.setText(recordTimeDateGeneral.format_date_ui());
                        followSelectedDate = recordTimeDateGeneral.format_date_time_dbYYYYMMDD();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

}
