/*
 * Shows one customer's balance history for a shop and shares it as a multi-page PDF. onCreate
 * reads the customer id, mobile number and name from the intent, and onResume asks the server for
 * that customer's rows through getPaymentFromServer. The Retrofit callback stores those rows in
 * customerList and shows them in the RecyclerView, or shows the empty view instead. The share
 * button passes customerList to createPdf, which draws a paged table with FirstPageHeading and
 * OtherPageHeading, writes it to the file from Utility.getFile and sends it through a FileProvider
 * URI. The loader callbacks separately query the local customer_balance table and hand the cursor
 * to mCustomerBalanceAdapter.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerId;
import com.cyrovia.cyrovia.model.ShopCustomerBalanceStateModel;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopCustomerPaymentActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Projection for the CursorLoader in onCreateLoader; the position of each name here is the
     * cursor column index the COL_ constants refer to.
     */
    private static final String[] BALANCE_COLUMNS = {
            "_id",
            "customer_id",
            "previous_balance",
            "txn_amount",
            "current_balance",
            "txn_id",
            "txn_timestamp",
            "txn_type_id",
            "txn_name",
    };
    // These indices are tied to BALANCE_COLUMNS.  If BALANCE_COLUMNS changes, these
    // must change.
    static final int COL_PREVIOUS_BALANCE = 2;
    static final int COL_TXN_AMOUNT = 3;
    static final int COL_CURRENT_BALANCE = 4;
    static final int COL_TXN_TYPE_ID = 7;
    static final int COL_TXN_NAME = 8;
    static final int COL_TXN_TIMESTAMP = 9;
    private final Context mContext = this;
    private final Activity mActivity = this;
    /**
     * Built once per activity with the media type string passed to UserListService.createService;
     * getPaymentFromServer is its only caller here.
     */
    private final UserListInterface CustomerServiceV6 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
    /**
     * Shared state between the server callback, which writes it, and the share click, which reads
     * it. It starts empty, so sharing before any response produces a single page with headings and
     * no rows.
     */
    private List<CustomerId.Datum> customerList = new ArrayList<>();
    private TextView emptyview;
    private ShopCustomerPaymentAdapter mCustomerBalanceAdapter;
    private RecyclerView recycler_shopBalanceList;
    private RelativeLayout tv_share;
    /**
     * Stays 0 when the intent has no extras; the same value goes into the server request and into
     * the loader's selection.
     */
    private int local_cid;
    private String Mobile, customerName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_display);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_balance_history);
        if (getIntent().getExtras() != null) {
            // The customer id comes from extras, while Mobile and customerName come through
            // getStringExtra and are null if absent; createPdf substitutes a dash placeholder only
            // for the mobile number.
            local_cid = getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG);
            Mobile = getIntent().getStringExtra("Mobile");
            customerName = getIntent().getStringExtra("customerName");
        }
        tv_share = findViewById(R.id.tv_share);
        // Starts with no cursor; onLoadFinished swaps in the cursor from the local table.
        mCustomerBalanceAdapter = new ShopCustomerPaymentAdapter(mContext, null, 0);

        recycler_shopBalanceList = findViewById(R.id.recycler_shopBalanceList);
        emptyview = findViewById(R.id.cbd_tv_empty_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_shopBalanceList.setLayoutManager(linearLayoutManager);

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // S_V2 is API 32, so the storage check runs only on API 32 and below. There the
                // dialog appears and the PDF is skipped only when both write and read permission
                // are missing; newer versions go straight to createPdf.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(ShopCustomerPaymentActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ShopCustomerPaymentActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Utility.showdialogWritePermissionPopup(ShopCustomerPaymentActivity.this, false);
                        return;
                    }
                }
                // Uses the fields as they are at click time, so the PDF reflects the latest server
                // response.
                createPdf(customerList, customerName, Mobile);
            }
        });

    }

    /**
     * Builds the statement page by page on one PdfDocument, reusing a single Canvas variable that
     * is replaced whenever a page ends. It then writes the document to a file, shares it, and
     * closes the document. Per-page state lives in rownum, which holds the current page number,
     * and position, the vertical offset of the next row.
     */
    private void createPdf(List<CustomerId.Datum> customerList, String customerName, String Mobile) {
        String smsNumber;
        String number;

        // A null or empty customer number becomes the dash placeholder, which is both drawn on the
        // page and used to build the share recipient id.
        if (Mobile != null) {
            if (!Mobile.isEmpty()) {
                smsNumber = Mobile;
            } else {
                smsNumber = "-------------";
            }
        } else {
            smsNumber = "-------------";
        }

        // Only the merchant number gets a placeholder; merchantName is drawn as returned.
        String merchantName = SharedPreferencesManager.getSmsDisplayName();
        number = SharedPreferencesManager.getSmsDisplayNumber();
        if (number != null) {
            if (number.isEmpty()) {
                number = "-------------";
            }
        } else {
            number = "-------------";
        }
        // The first page holds 10 rows and each later page holds 15. For 26 rows: rem = 16, 16 /
        // 15 = 1 with remainder 1, so extraPages = 2 and Totallines = 3. This must match the break
        // conditions in the loop, or the footers print the wrong total.
        int Totallines;
        PdfDocument pdfDocument = new PdfDocument();
        if (customerList.size() <= 10) {
            Totallines = 1;
        } else {
            int rem = customerList.size() - 10;
            int extraPages = rem / 15;
            if (rem % 15 != 0) {
                extraPages = extraPages + 1;
            }
            Totallines = 1 + extraPages;
        }

        // Pages are 400 by 600 points and numbered from 1; later pages reuse these dimensions with
        // rownum as the page number.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(400, 600, 1).create();

        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        Paint titlePaint = new Paint();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // The logo is scaled to 30 by 30. Its height is the base of every vertical offset below,
        // so page-one rows start at y = 30 + 211 + position.
        Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, 30, 30, false);
        canvas.drawBitmap(scaledbmp, 20, 10, null);

        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(12);
        canvas.drawText(getString(R.string.app_name), scaledbmp.getWidth() + 30, scaledbmp.getHeight() + 5, titlePaint);

        titlePaint.setTextSize(10);

        Paint headerbgpaint = new Paint();
        headerbgpaint.setColor(Color.parseColor("#e6f3fc"));
        Paint titleyellowPaint = new Paint();
        titleyellowPaint.setColor(Color.BLACK);
        titleyellowPaint.setTextSize(10);
        titleyellowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Paint titleDetailsPaint = new Paint();
        titleDetailsPaint.setColor(Color.BLACK);
        titleDetailsPaint.setTextSize(8);

        canvas.drawText(getString(R.string.merchantName), 15, scaledbmp.getHeight() + 65, titleDetailsPaint);
        canvas.drawText(getString(R.string.merchant) + " " + getString(R.string.mobile_number), 15, scaledbmp.getHeight() + 80, titleDetailsPaint);

        canvas.drawText(getString(R.string.customer_name), 15, scaledbmp.getHeight() + 115, titleDetailsPaint);
        canvas.drawText(getString(R.string.mobile_number), 15, scaledbmp.getHeight() + 130, titleDetailsPaint);

        Paint titleGrnPaint = new Paint();
        titleGrnPaint.setColor(Color.parseColor("#1b5e20"));
        titleGrnPaint.setTextSize(8);

        Paint titleRedPaint = new Paint();
        titleRedPaint.setColor(Color.parseColor("#d50000"));
        titleRedPaint.setTextSize(8);

        Paint titleBlkPaint = new Paint();
        titleBlkPaint.setColor(Color.BLACK);
        titleBlkPaint.setTextSize(8);

        canvas.drawText(customerName, 200, scaledbmp.getHeight() + 115, titleDetailsPaint);
        canvas.drawText(smsNumber, 200, scaledbmp.getHeight() + 130, titleDetailsPaint);

        canvas.drawText(merchantName, 200, scaledbmp.getHeight() + 65, titleDetailsPaint);
        canvas.drawText(number, 200, scaledbmp.getHeight() + 80, titleDetailsPaint);

        // The total page count is known before drawing, so each page's footer can be written when
        // the page is started.
        canvas.drawText("Page 1 of " + Totallines, canvas.getWidth() - 70, canvas.getHeight() - 22, titleDetailsPaint);

        Paint tabletitle = new Paint();
        // The bitmap height is passed as pageHeight. The header band therefore spans 30 + 185 to
        // 30 + 215, just above the first row band at 30 + 211.
        FirstPageHeading(canvas, scaledbmp.getHeight());
        int i;
        // position grows by 27 per row and is reset to 0 on each new page; rownum starts at page
        // 1.
        int position = 0;
        int rownum = 1;

        for (i = 0; i < customerList.size(); i++) {
            CustomerId.Datum dt = customerList.get(i);

            // Alternates row shading: rows with odd index get grey and rows with even index get
            // white.
            if (i % 2 != 0) {
                tabletitle.setColor(Color.parseColor("#ededed"));
            } else {
                tabletitle.setColor(Color.parseColor("#ffffff"));
            }
            // the timestamp is "date time"; the first part is the date
            String[] st = dt.getRecordTimestamp().split(" ");

            // Type 4 is labelled bill, 5 payment and 6 changed. Any other type leaves the label
            // empty and draws no amount in the transaction column.
            int i_types = dt.getTxnTypeId();
            String ledgerType = "";
            if (i_types == 4) {
                ledgerType = getString(R.string.bill);
            } else if (i_types == 5) {
                ledgerType = getString(R.string.payment);
            } else if (i_types == 6) {
                ledgerType = getString(R.string.changed);
            }
            String created_at = "";

            // The date is the part before the first space of the record timestamp. If formatting
            // throws ParseException, created_at stays empty and the row has no date text.
            try {
                created_at = ledgerType + " " + getString(R.string.on) + " " + Utility.format_date_ui_from_db(st[0]);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            // Page-one rows sit below the customer and merchant details. Later pages use the
            // smaller offset 71, because OtherPageHeading draws its band at 40–70.
            if (rownum == 1) {
                canvas.drawRect(10, scaledbmp.getHeight() + 211 + position, canvas.getWidth() - 10, scaledbmp.getHeight() + 238 + position, tabletitle);
                canvas.drawText(String.valueOf(i + 1), 15, scaledbmp.getHeight() + 226 + position, titleDetailsPaint);
                canvas.drawText(created_at, 60, scaledbmp.getHeight() + 226 + position, titleDetailsPaint);
                if (i_types == 4) {
                    canvas.drawText("(+) " + Utility.format_amount_in_cur(dt.getTxnAmount()), 200, scaledbmp.getHeight() + 226 + position, titleGrnPaint);
                } else if (i_types == 5) {
                    canvas.drawText("(-) " + Utility.format_amount_in_cur(dt.getTxnAmount()), 200, scaledbmp.getHeight() + 226 + position, titleRedPaint);
                } else if (i_types == 6) {
                    // For a changed entry the sign comes from the balance movement: a rise shows a
                    // green plus; a fall or no change shows a red minus.
                    if (dt.getPreviousBalance() < dt.getCurrentBalance()) {
                        canvas.drawText("(+) " + Utility.format_amount_in_cur(dt.getTxnAmount()), 200, scaledbmp.getHeight() + 226 + position, titleGrnPaint);
                    } else {
                        canvas.drawText("(-) " + Utility.format_amount_in_cur(dt.getTxnAmount()), 200, scaledbmp.getHeight() + 226 + position, titleRedPaint);
                    }
                }
                // The final-balance column is green with the outstanding label when positive, red
                // with the advance label when negative, and black with the zero label otherwise.
                if (dt.getCurrentBalance() > 0) {
                    String outstanding = mContext.getString(R.string.outstanding);
                    canvas.drawText(Utility.format_amount_in_cur(dt.getCurrentBalance()) + "(" + outstanding + ")", 300, scaledbmp.getHeight() + 226 + position, titleGrnPaint);
                } else if (dt.getCurrentBalance() < 0) {
                    String advance = mContext.getString(R.string.advance);
                    canvas.drawText(Utility.format_amount_in_cur(dt.getCurrentBalance()) + "(" + advance + ")", 300, scaledbmp.getHeight() + 226 + position, titleRedPaint);
                } else {
                    String zero = mContext.getString(R.string.zero);
                    canvas.drawText(Utility.format_amount_in_cur(dt.getCurrentBalance()) + "(" + zero + ")", 300, scaledbmp.getHeight() + 226 + position, titleBlkPaint);
                }

            } else {
                // The same cells as the page-one branch, drawn in a different order and 140 points
                // higher, so they land under the heading band of later pages.
                canvas.drawRect(10, scaledbmp.getHeight() + 71 + position, canvas.getWidth() - 10, scaledbmp.getHeight() + 97 + position, tabletitle);
                canvas.drawText(String.valueOf(i + 1), 15, scaledbmp.getHeight() + 86 + position, titleDetailsPaint);
                canvas.drawText(created_at, 60, scaledbmp.getHeight() + 86 + position, titleDetailsPaint);

                if (dt.getCurrentBalance() > 0) {
                    String outstanding = mContext.getString(R.string.outstanding);
                    canvas.drawText(Utility.format_amount_in_cur(dt.getCurrentBalance()) + "(" + outstanding + ")", 300, scaledbmp.getHeight() + 86 + position, titleGrnPaint);
                } else if (dt.getCurrentBalance() < 0) {
                    String advance = mContext.getString(R.string.advance);
                    canvas.drawText(Utility.format_amount_in_cur(dt.getCurrentBalance()) + "(" + advance + ")", 300, scaledbmp.getHeight() + 86 + position, titleRedPaint);
                } else {
                    String zero = mContext.getString(R.string.zero);
                    canvas.drawText(Utility.format_amount_in_cur(dt.getCurrentBalance()) + "(" + zero + ")", 300, scaledbmp.getHeight() + 86 + position, titleBlkPaint);
                }

                if (i_types == 4) {
                    canvas.drawText("(+) " + Utility.format_amount_in_cur(dt.getTxnAmount()), 200, scaledbmp.getHeight() + 86 + position, titleGrnPaint);
                } else if (i_types == 5) {
                    canvas.drawText("(-) " + Utility.format_amount_in_cur(dt.getTxnAmount()), 200, scaledbmp.getHeight() + 86 + position, titleRedPaint);
                } else if (i_types == 6) {
                    if (dt.getPreviousBalance() < dt.getCurrentBalance()) {
                        canvas.drawText("(+) " + Utility.format_amount_in_cur(dt.getTxnAmount()), 200, scaledbmp.getHeight() + 86 + position, titleGrnPaint);
                    } else {
                        canvas.drawText("(-) " + Utility.format_amount_in_cur(dt.getTxnAmount()), 200, scaledbmp.getHeight() + 86 + position, titleRedPaint);
                    }
                }
            }
            // Advances after every row, so the page-break checks below see the offset already
            // moved past the row just drawn.
            position = position + 27;
            if (rownum == 1) {
                // After the tenth row (i = 9), a second page starts only if more rows follow. A
                // list of exactly 10 rows therefore stays on one page, matching Totallines = 1.
                if (i == 9 && customerList.size() > 10) {
                    rownum++;
                    pdfDocument.finishPage(page);
                    PdfDocument.PageInfo pageInfo1 = new PdfDocument.PageInfo.Builder(400, 600, rownum).create();
                    page = pdfDocument.startPage(pageInfo1);
                    canvas = page.getCanvas();
                    canvas.drawBitmap(scaledbmp, 20, 10, null);

                    Paint titlePaint1 = new Paint();
                    titlePaint1.setColor(Color.BLACK);
                    titlePaint1.setTextSize(12);
                    canvas.drawText(getString(R.string.app_name), scaledbmp.getWidth() + 30, scaledbmp.getHeight() + 5, titlePaint1);

                    canvas.drawText("Page " + rownum + " of " + Totallines, canvas.getWidth() - 70, canvas.getHeight() - 22, titleDetailsPaint);
                    OtherPageHeading(canvas, scaledbmp.getHeight());
                    position = 0;
                }
            }

            if (rownum > 1) {
                // Later pages break after i = 24, 39, 54, and so on, giving 15 rows each. The size
                // check stops an empty trailing page after the last row. The (i - 9) != 0 test
                // stops a second break at i = 9, since rownum has just become 2 in that same
                // iteration.
                if (customerList.size() - 1 > i && (i - 9) != 0 && (i - 9) % 15 == 0) {
                    rownum++;
                    pdfDocument.finishPage(page);
                    PdfDocument.PageInfo pageInfo1 = new PdfDocument.PageInfo.Builder(400, 600, rownum).create();
                    page = pdfDocument.startPage(pageInfo1);
                    canvas = page.getCanvas();
                    canvas.drawBitmap(scaledbmp, 20, 10, null);

                    Paint titlePaint1 = new Paint();
                    titlePaint1.setColor(Color.BLACK);
                    titlePaint1.setTextSize(12);
                    canvas.drawText(getString(R.string.app_name), scaledbmp.getWidth() + 30, scaledbmp.getHeight() + 5, titlePaint1);

                    canvas.drawText("Page " + rownum + " of " + Totallines, canvas.getWidth() - 70, canvas.getHeight() - 22, titleDetailsPaint);
                    OtherPageHeading(canvas, scaledbmp.getHeight());
                    position = 0;
                }
            }
        }

        // The page still open after the loop must be finished before writeTo, because PdfDocument
        // does not write while a page is open.
        pdfDocument.finishPage(page);

        File file = Utility.getFile(this);

        try {
            // try-with-resources closes the stream even when writeTo throws; the IOException is
            // then logged by the outermost catch and nothing is shared.
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdfDocument.writeTo(out);
            }

            try {
                // getUriForFile throws IllegalArgumentException when this authority and the file's
                // location are not set up for a FileProvider. That exception is caught and logged
                // by the middle catch.
                Uri uri = FileProvider.getUriForFile(this, "com.mydomain.fileprovider", file);


                Intent share = new Intent(Intent.ACTION_SEND);
                try {
                    // setPackage restricts the intent to one app; if that app is missing,
                    // startActivity throws and the inner catch only logs it.
                    share.setPackage("com.whatsapp");
                    share.setType("application/pdf");

                    String countryCode = SharedPreferencesManager.getSharedString(this, "country_code", "+91");

                    // Strips every plus sign from both parts before joining them, e.g. country
                    // code "+44" and number "+7000" give "447000", followed by the fixed suffix.
                    // With no stored code, the default string is used.
                    share.putExtra("jid", countryCode.replaceAll("\\+", "") + smsNumber.replaceAll("\\+", "") + "@s.whatsapp.net");
                    share.putExtra(Intent.EXTRA_TEXT, "");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    // The grant flags let the receiving app open the content URI without its own
                    // storage access.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(share);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }
        // close the document
        pdfDocument.close();

    }

    /**
     * Draws the column header band for pages after the first at pageHeight + 40 to + 70. Its text
     * x positions 15, 60, 200 and 300 line up with the row cells drawn in createPdf.
     */
    private void OtherPageHeading(Canvas canvas, int pageHeight) {
        Paint colorPaint = new Paint();
        Paint headerPaint = new Paint();
        headerPaint.setTextSize(8);
        headerPaint.setColor(Color.parseColor("#ffffff"));
        colorPaint.setColor(Color.parseColor("#f7941e"));
        int left = 10;
        canvas.drawRect(left, pageHeight + 40, canvas.getWidth() - 10, pageHeight + 70, colorPaint);

        String sno = getString(R.string.sno);
        canvas.drawText(sno, left + 5, pageHeight + 55, headerPaint);
        int date = 60;
        String dt = getString(R.string.DATE);
        canvas.drawText(dt, date, pageHeight + 55, headerPaint);
        int sac = 200;
        String amt = getString(R.string.TXNAMOUNT);
        canvas.drawText(amt, sac, pageHeight + 55, headerPaint);
        int name = 300;
        String finalBal = getString(R.string.FINAL);
        canvas.drawText(finalBal, name, pageHeight + 55, headerPaint);
        canvas.drawLine(left, pageHeight + 40, canvas.getWidth() - 10, pageHeight + 40, colorPaint);
        canvas.drawLine(left, pageHeight + 70, canvas.getWidth() - 10, pageHeight + 70, colorPaint);
    }

    /**
     * Draws the first page's column header below the merchant and customer details, using the same
     * column x positions as the rows.
     */
    private void FirstPageHeading(Canvas canvas, int pageHeight) {
        Paint colorPaint = new Paint();
        colorPaint.setColor(Color.parseColor("#f7941e"));
        Paint headerPaint = new Paint();
        headerPaint.setTextSize(8);
        headerPaint.setColor(Color.parseColor("#ffffff"));
        int left = 10;
        canvas.drawRect(left, pageHeight + 185, canvas.getWidth() - 10, pageHeight + 215, colorPaint);
        String sno = getString(R.string.sno);
        canvas.drawText(sno, left + 5, pageHeight + 200, headerPaint);
        int date = 60;
        String dt = getString(R.string.DATE);
        canvas.drawText(dt, date, pageHeight + 200, headerPaint);
        int sac = 200;
        String amt = getString(R.string.TXNAMOUNT);
        canvas.drawText(amt, sac, pageHeight + 200, headerPaint);
        int name = 300;
        String finalBal = getString(R.string.FINAL);
        canvas.drawText(finalBal, name, pageHeight + 200, headerPaint);
        canvas.drawLine(left, pageHeight + 185, canvas.getWidth() - 10, pageHeight + 185, colorPaint);
        canvas.drawLine(left, pageHeight + 210, canvas.getWidth() - 10, pageHeight + 210, colorPaint);
    }

    /**
     * Refetches on every return to the foreground, so the list and customerList are refreshed
     * after edits made elsewhere. Exceptions thrown while building or enqueuing the call are only
     * logged.
     */
    @Override
    protected void onResume() {

        super.onResume();
        try {
            getPaymentFromServer();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri contentUri = DbContract.customer_balance_Entry.CONTENT_URI;
        // The customer id is concatenated into the selection, and rows are sorted newest server
        // balance id first.
        String selection = "customer_id = " + local_cid;

        return new CursorLoader(mActivity,
                contentUri,
                BALANCE_COLUMNS,
                selection,
                null,
                "server_balance_id desc "
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hands the cursor to the adapter; a null cursor leaves the adapter's current cursor in
        // place.
        if (data != null) {
            mCustomerBalanceAdapter.swapCursor(data);
        }
    }

    /**
     * Nothing is released here, so the adapter keeps its last cursor when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no items; the Up button is
        // handled in onOptionsItemSelected.
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced by LocaleHelper's before super runs, so strings loaded
        // through getString here, including those drawn into the PDF, resolve against that
        // context.
        Context context = LocaleHelper.onAttach(base);
        super.attachBaseContext(context);

    }

    /**
     * Sends the customer id in a ShopCustomerBalanceStateModel and updates the views
     * asynchronously. The rest of the activity learns of the result only through customerList and
     * view visibility.
     */
    private void getPaymentFromServer() {

        ShopCustomerBalanceStateModel shopCbsm = new ShopCustomerBalanceStateModel();
        shopCbsm.setCustomer_id(local_cid);

        final Call<CustomerId> shopCustomerPayment = CustomerServiceV6.ShopCustomerBalanceSheet(
                shopCbsm
        );

        // Retrofit on Android delivers these callbacks on the main thread, which is why the views
        // are changed directly inside them.
        shopCustomerPayment.enqueue(new Callback<CustomerId>() {
            @Override
            public void onResponse(Call<CustomerId> call, Response<CustomerId> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A status code of 1 is treated as success; any other code clears the list and
                    // shows the empty view.
                    if (Objects.requireNonNull(response.body()).getResponse().getStatusCode() == 1) {
                        if (response.body() != null) {
                            if (!Objects.requireNonNull(response.body()).getResponse().getData().isEmpty()) {

                                // Replaced when the server returns rows. An empty response
                                // clears the list used for sharing.
                                customerList = Objects.requireNonNull(response.body()).getResponse().getData();

                                if (response.body().getResponse() != null) {

                                    if (!Objects.requireNonNull(response.body()).getResponse().getData().isEmpty()) {
                                        recycler_shopBalanceList.setVisibility(View.VISIBLE);
                                        emptyview.setVisibility(View.GONE);
                                        tv_share.setVisibility(View.VISIBLE);

                                        // A new adapter is built for each successful response
                                        // around the fresh list.
                                        Recycle_shopBalance_ListAdapter recycleShopBalanceListAdapter = new Recycle_shopBalance_ListAdapter(ShopCustomerPaymentActivity.this, customerList);
                                        recycler_shopBalanceList.setAdapter(recycleShopBalanceListAdapter);
                                    } else {
                                        tv_share.setVisibility(View.GONE);
                                        recycler_shopBalanceList.setVisibility(View.GONE);
                                        emptyview.setVisibility(View.VISIBLE);

                                    }
                                }


                            } else {
                                customerList = new ArrayList<>();
                                tv_share.setVisibility(View.GONE);
                                recycler_shopBalanceList.setVisibility(View.GONE);
                                emptyview.setVisibility(View.VISIBLE);

                            }
                        } else {
                            // Unlike the other empty branches, this one leaves customerList and
                            // the share button as they were.
                            recycler_shopBalanceList.setVisibility(View.GONE);
                            emptyview.setVisibility(View.VISIBLE);

                        }
                    } else {
                        customerList = new ArrayList<>();
                        tv_share.setVisibility(View.GONE);
                        recycler_shopBalanceList.setVisibility(View.GONE);
                        emptyview.setVisibility(View.VISIBLE);

                    }
                } else {
                    // An unsuccessful HTTP response keeps the current list and views and passes
                    // only the response message to CheckConstraint.getbuilder.
                    CheckConstraint.getbuilder(ShopCustomerPaymentActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(Call<CustomerId> call, Throwable t) {

            }
        });

    }
}
