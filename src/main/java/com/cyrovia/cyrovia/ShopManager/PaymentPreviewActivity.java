/*
 * Shows a receipt for one customer payment and lets the user share it as text, share a screenshot
 * of it through a chooser or WhatsApp, or send two text versions of it to a print screen. onCreate
 * reads the transaction object from the intent extras, fills in the amounts and the header taken
 * from shared preferences, and wires the buttons, then starts a cursor loader that looks up the
 * customer row by id. onLoadFinished fills customer_name, mobile1, addressCust and send_message,
 * which the share and print handlers read later. A tap before the load finishes, or when no row
 * matches, leaves those fields null.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.Dialog.ImageDialog;
import com.cyrovia.cyrovia.NewUI.PrintActivity;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerId;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class PaymentPreviewActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Projection for the customer query; onLoadFinished reads columns by index (0 for name, 1 for
     * billing address, 3 for mobile), so reordering this array changes what it reads.
     */
    private static final String[] DETAIL_COLUMN = {
            "bill_name",
            "billing_address",
            "delivery_address",
            "mobile1",
            "gst_no",
            "igst_applicable"
    };

    /**
     * Distributor's display number from preferences; used in the header and in both print
     * versions.
     */
    private String mobile;
    /**
     * Transaction passed in the intent; onCreate reads it with no null check, so the starting
     * intent must carry it under Utility.CUSTOMER.
     */
    private CustomerId.Datum customer;
    private TextView tv_customer_name;
    private TextView tv_customer_address;
    private TextView tv_customer_mobile;
    private TextView tv_comment;
    private RelativeLayout ll_mobile;
    private RelativeLayout ll_address;
    /**
     * Set only by onLoadFinished from column 0, and null until then; the print text concatenates
     * it directly, so an early tap prints the word null.
     */
    private String customer_name ;
    /**
     * Customer billing address from column 1; when empty, the address row is hidden and left out
     * of both print versions.
     */
    private String addressCust ;
    private String dist_name ;
    private String sig_text ;
    /**
     * Text sent by every share action, built in onLoadFinished; stays null if sharing starts
     * before the load finishes or if no row matched.
     */
    private String send_message;
    private ImageView imageview;
    /**
     * UI-formatted date part of the record timestamp; stays null when parsing fails, which hides
     * the timestamp view and drops the record-time line from printing.
     */
    private String date ;
    /**
     * Read from the "local_cid" extra with default 0, and used as the loader's selection value.
     */
    private int server_cid;
    /**
     * Customer mobile from column 3; also forms the WhatsApp jid and the mobile line of each print
     * version.
     */
    private String mobile1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the receipt instead of navigating to a parent activity.
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources, and therefore every getString here, resolve in the
        // language chosen through LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows only the up arrow.
        return true;
    }

    /**
     * US locale keeps a comma for grouping and a period for decimals whatever the UI language;
     * with the two-digit maximum set in onCreate, 12345.678 formats as "12,345.68".
     */
    private final NumberFormat formatter = NumberFormat.getInstance(Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_payment);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.payment_receipt);
        formatter.setMaximumFractionDigits(2);


        TextView tv_new_agency = findViewById(R.id.tv_new_agency);
        TextView tv_mobile_no = findViewById(R.id.mobile_no);
        TextView tv_address = findViewById(R.id.address);
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_customer_address = findViewById(R.id.tv_customer_address);
        tv_customer_mobile = findViewById(R.id.tv_customer_mobile);
        TextView tv_timestamp = findViewById(R.id.tv_timestamp);
        TextView tv_prev_bal = findViewById(R.id.tv_prev_bal);
        TextView tv_paid_amt = findViewById(R.id.tv_paid_amt);
        TextView tv_net_amt = findViewById(R.id.tv_net_amt);
        TextView tv_remaining_amt = findViewById(R.id.tv_remaining_amt);
        TextView tv_collector_name = findViewById(R.id.tv_collectorName);
        tv_comment = findViewById(R.id.tv_comment);
        TextView tv_sig_text = findViewById(R.id.tv_sig_text);
        TextView tv_time = findViewById(R.id.tv_time);
        LinearLayout ll_comment = findViewById(R.id.ll_comment);
              ll_address = findViewById(R.id.ll_address);
              ll_mobile = findViewById(R.id.ll_mobile);
        CardView card_sign = findViewById(R.id.card_sign);
            imageview = findViewById(R.id.imageview);
        ImageView iv_sms = findViewById(R.id.iv_sms);
        ImageView iv_img_share = findViewById(R.id.iv_img_share);
        ImageView iv_print = findViewById(R.id.iv_print);
        ImageView iv_whatsapp = findViewById(R.id.iv_whatsapp);


        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // The id comes from the "local_cid" key; if the extra is absent the loader queries id
            // 0.
            server_cid = intent.getIntExtra("local_cid", 0);
            customer = (CustomerId.Datum) intent.getExtras().getSerializable(Utility.CUSTOMER);
        }

        dist_name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();

        sig_text = SharedPreferencesManager.getSharedString(this,"sig_text");
        // The signature card is hidden when no signature text is stored, but the text is still set
        // and still passed into send_message.
        if(TextUtils.isEmpty(sig_text)){
            card_sign.setVisibility(View.GONE);
        }

        tv_sig_text.setText(sig_text);

        tv_collector_name.setText(dist_name);

        tv_time.setText(getString(R.string.sent_on, Utility.getCurrentDate()));


        // Paid and net both show the transaction amount, so the receipt applies no deduction
        // between them.
        tv_paid_amt.setText(Utility.format_amount_in_cur(customer.getTxnAmount().doubleValue()));
        tv_net_amt.setText(Utility.format_amount_in_cur(customer.getTxnAmount().doubleValue()));
        tv_prev_bal.setText(Utility.format_amount_in_cur(customer.getPreviousBalance().doubleValue()));
        // Remaining amount is the customer's current balance after this transaction, not a value
        // computed here.
        tv_remaining_amt.setText(Utility.format_amount_in_cur(customer.getCurrentBalance().doubleValue()));

        tv_new_agency.setText(dist_name);

        mobile = SharedPreferencesManager.getSmsDisplayNumber();

        tv_mobile_no.setText(getString(R.string.mobile) + " : " + mobile);

        String address = SharedPreferencesManager.getSharedString(this,"address");

        // The shop address line appears only when an address is stored in preferences.
        if(TextUtils.isEmpty(address)){
            tv_address.setVisibility(View.GONE);
        }else {
            tv_address.setText(address);
        }



        // With no image URL the photo view is hidden and no click handler is attached.
        if(TextUtils.isEmpty(customer.getImage_url())){
            imageview.setVisibility(View.GONE);
        }else {
            // Try the cached image first, fall back to the network
            Picasso.get().load(customer.getImage_url()).networkPolicy(NetworkPolicy.OFFLINE).into(imageview, new Callback() {
                @Override
                public void onSuccess() {
                    imageview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {

                    Picasso.get().load(customer.getImage_url()).into(imageview);
                }
            });

            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the photo opens it full size in a dialog using the same URL.
                    ImageDialog.show(PaymentPreviewActivity.this, customer.getImage_url());
                }
            });
        }


        LinearLayout rl_bix = findViewById(R.id.rl_bix);
        TextView tv = findViewById(R.id.generate);
        RelativeLayout layout_premuim = findViewById(R.id.layout_premuim);
        Typeface font = Typeface.createFromAsset(getAssets(), "Capture_it.ttf");
        tv.setTypeface(font);

        // An empty plan end date marks a non-premium user: the promo banner and branding stay
        // visible and the print footer gets the bill_generate line. Any stored date hides all
        // three views.
        if (SharedPreferencesManager.getSharedString(this, "plan_end_date").isEmpty()) {
            rl_bix.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            layout_premuim.setVisibility(View.VISIBLE);

        }else {
            rl_bix.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            layout_premuim.setVisibility(View.GONE);
        }

        layout_premuim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the premium-feature prompt from the promo banner.
                Utility.showPremiumFeature(PaymentPreviewActivity.this, false);
            }
        });





        // The comment row shows only when the transaction has a description; the print builders
        // read the TextView, so a hidden row also means no comment line is printed.
        if(!TextUtils.isEmpty(customer.getDescription())){
            tv_comment.setText(customer.getDescription());
        }else{
            tv_comment.setVisibility(View.GONE);
            ll_comment.setVisibility(View.GONE);

        }


        // Keeps the text before the first space as the date, so "2023-01-05 10:30:00" gives
        // "2023-01-05"; a timestamp with no space is passed through whole.
        String[] dateTimeArray = customer.getRecordTimestamp().split(" ");

        try {
            date = Utility.format_date_ui_from_db(dateTimeArray[0]);
        } catch (ParseException e) {
            Log.d("Exception",e.toString());
        }

        if(!TextUtils.isEmpty(date)) {
            tv_timestamp.setText(date);
        }else{
            tv_timestamp.setVisibility(View.GONE);
        }


        // The WhatsApp button is shown only when the WhatsApp package is installed, because
        // image_uri_Whatsapp targets that package directly.
        if (!Utility.isPackageExisted(this, Utility.WHATSAPP_PACKAGE)) {
            iv_whatsapp.setVisibility(View.GONE);
        } else {
            iv_whatsapp.setVisibility(View.VISIBLE);
        }

        iv_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain-text share of send_message through a chooser; needs no storage permission
                // because no image is written.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shareIntent.setType("text/plain");
                String message = send_message;
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "choose App "));
            }
        });

        iv_img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permission11 = ContextCompat.checkSelfPermission(PaymentPreviewActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission12 = ContextCompat.checkSelfPermission(PaymentPreviewActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                // Storage permission is checked only up to API 32 (S_V2). The prompt appears only
                // when both read and write are denied, so either grant lets sharing go ahead. On
                // newer versions the image is saved without this check.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (permission11 != PackageManager.PERMISSION_GRANTED && permission12 != PackageManager.PERMISSION_GRANTED) {
                        // We don't have permission so prompt the user
                        Utility.showdialogWritePermissionPopup(PaymentPreviewActivity.this, false);
                        return;
                    }
                }

                    share();
            }
        });

        iv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permission11 = ContextCompat.checkSelfPermission(PaymentPreviewActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission12 = ContextCompat.checkSelfPermission(PaymentPreviewActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                // Same permission gate as the image-share button, then it sends to WhatsApp
                // instead of a chooser.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (permission11 != PackageManager.PERMISSION_GRANTED && permission12 != PackageManager.PERMISSION_GRANTED) {
                        // We don't have permission so prompt the user
                        Utility.showdialogWritePermissionPopup(PaymentPreviewActivity.this, false);
                        return;
                    }
                }
                shareWhatsapp();
            }
        });

     iv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // print is the centred layout and printAscii the fixed-column layout; both are
                // built at tap time, so they show the loader's values only if the load has
                // finished.
                String print = "";
                String printAscii = "";


                print =  Utility.center(SharedPreferencesManager.getSmsDisplayNameAsDistributor())+"\n";

                print+= Utility.center(mobile)+"\n";
                String address = SharedPreferencesManager.getSharedString(PaymentPreviewActivity.this,"address");
                if(!TextUtils.isEmpty(address)){
                    // Shop addresses over 36 characters are split at character 36 onto two centred
                    // lines; a 50-character address gives a 36-character line and a 14-character
                    // line.
                    if(address.length()>36) {
                        print+= Utility.center((address.substring(0,36))) + "\n"
                                + Utility.center((address.substring(36) + "\n"));
                    }else {
                        print+= Utility.center((address + "\n"));
                    }
                }

                print +=  getString(R.string.customer_name)+": "+customer_name+ " \n";

                // Unlike the on-screen check, a mobile value of "0" is not filtered here, only
                // null or empty.
                if(!TextUtils.isEmpty(mobile1)) {
                    print += getString(R.string.mobile)+": "+mobile1+" \n";
                }

                if (!TextUtils.isEmpty(addressCust)) {
                    print+= getString(R.string.address)+": "+Utility.centerAsciiRemoveSpace(addressCust)+" \n";
                }

                if (!TextUtils.isEmpty(date)) {
                    print+= getString(R.string.record_time)+": "+date+" \n";
                }



                print += "--------------------------\n";
                print += Utility.format(getString(R.string.detail_text),
                        getString(R.string.amount));
                print += "\n";

                print += "--------------------------\n";

                // Label left-aligned in 17 columns, a space, then the amount right-aligned in 14,
                // giving 32 columns when neither overflows; the other amount rows use
                // Utility.format instead.
                print+=String.format("%1$-17s %2$14s",getString(R.string.prev_balance)+": ",formatter.format(customer.getPreviousBalance()))+"\n";

                print+=Utility.format(getString(R.string.paid_amount_label)+":",formatter.format(customer.getTxnAmount()))+"\n";

                print+=Utility.format(getString(R.string.net)+":",formatter.format(customer.getTxnAmount()))+"\n";

                print+= Utility.format(getString(R.string.remaining_amount)+":",formatter.format(customer.getCurrentBalance()))+"\n";



                print += "--------------------------\n";

                if (!TextUtils.isEmpty(dist_name)) {
                    // The length test is done on the label plus the centred name. Over 36
                    // characters that centred string is split at 36; otherwise the plain,
                    // uncentred name is printed.
                    String name = getString(R.string.collected_by) + ": " + Utility.center(dist_name);
                    if(name.length()>36) {
                        print += name.substring(0, 36) + "\n" + name.substring(36) + "\n";
                    }else {
                        print += getString(R.string.collected_by)+": "+dist_name+"\n";
                    }
                }

                if(!TextUtils.isEmpty(tv_comment.getText().toString())) {
                    // Same rule as the collected-by line: the centred form is measured and split
                    // at 36 characters, and the plain comment is used when it fits.
                    String name = getString(R.string.comment_label) + ": " + Utility.center(tv_comment.getText().toString());
                    if (name.length() > 36) {
                        print += name.substring(0, 36) + "\n" + name.substring(36) + "\n";
                    } else {
                        print += getString(R.string.comment_label) + ": " + tv_comment.getText().toString() + "\n";
                    }
                }
                print += "--------------------------\n";

                print += Utility.center(getString(R.string.generatedOn) + ":" + Utility.getCurrentDateTimeDDMMYYYY())+"\n";

                if(SharedPreferencesManager.getSharedString(PaymentPreviewActivity.this,"plan_end_date").isEmpty()) {
                    // The promo footer is printed only for non-premium users, matching the banner
                    // shown in onCreate.
                    print += Utility.center(getString(R.string.bill_generate));
                }

                printAscii = getBillAscii();

                // PrintActivity receives the formatted remaining balance separately under
                // "remain", next to the two full texts "print" and "printAscii".
                startActivity(new Intent(PaymentPreviewActivity.this, PrintActivity.class).putExtra("remain",formatter.format(customer.getCurrentBalance()))
                        .putExtra("print",print).putExtra("printAscii",printAscii));
            }
        });

        // Loader id 11 with this activity as callbacks; initLoader reuses an existing loader with
        // that id, so the query is not repeated on every onCreate.
        LoaderManager.getInstance(this).initLoader(11, null, this);
    }

    /**
     * Builds the fixed-column version of the receipt from the same fields as the centred one, but
     * keeps the shop address on one line and always adds the collected-by line.
     */
    private String getBillAscii() {
        String printAscii = "";
        printAscii =  Utility.centerAscii(dist_name)+"\n";
        printAscii += Utility.centerAscii(mobile)+"\n";
        String address = SharedPreferencesManager.getSharedString(this,"address");
        if(!TextUtils.isEmpty(address)){
                printAscii += Utility.centerAscii(address) + "\n";
        }

        printAscii +=  getString(R.string.customer_name)+": "+customer_name+ " \n";
        if(!TextUtils.isEmpty(mobile1)){
            printAscii+= getString(R.string.mobile)+": "+mobile1+" \n";
        }
        if (!TextUtils.isEmpty(addressCust)) {
            printAscii+= getString(R.string.address)+": "+Utility.centerAsciiRemoveSpace(addressCust)+" \n";
        }

        if (!TextUtils.isEmpty(date)) {
            printAscii+= getString(R.string.record_time)+": "+date+" \n";
        }


        printAscii += "--------------------------\n";
        // Detail header: text left-aligned in 25 columns, a space, then the amount header
        // right-aligned in 7, so 33 columns.
        printAscii +=  String.format("%1$-25s %2$7s",getString(R.string.detail_text),getString(R.string.amount));
        printAscii+="\n";

        printAscii += "--------------------------\n";

        printAscii +=String.format("%1$-25s%2$7s",getString(R.string.prev_balance)+":",formatter.format(customer.getPreviousBalance()))+"\n";

        printAscii+=String.format("%1$-25s%2$7s",getString(R.string.paid_amount_label)+":",formatter.format(customer.getTxnAmount()))+"\n";

        printAscii+=String.format("%1$-25s%2$7s",getString(R.string.net)+":",formatter.format(customer.getTxnAmount()))+"\n";


        printAscii += "--------------------------\n";

        // Here the remaining amount sits below the second separator, where the centred version
        // puts it above.
        printAscii+=String.format("%1$-25s%2$7s",getString(R.string.remaining_amount)+":",formatter.format(customer.getCurrentBalance()))+"\n";

        // Added even when dist_name is empty or null, unlike the centred version, which skips it.
        printAscii += getString(R.string.collected_by)+": "+dist_name+"\n";

        if(!TextUtils.isEmpty(tv_comment.getText().toString())){
            String name = getString(R.string.comment_label) + ": " + Utility.center(tv_comment.getText().toString());
            if (name.length() > 36) {
                printAscii += name.substring(0, 36) + "\n" + name.substring(36) + "\n";
            } else {
                printAscii += getString(R.string.comment_label) + ": " + tv_comment.getText().toString() + "\n";
            }
        }

        printAscii += "--------------------------\n";

        // Right-aligns the generated-on text in 31 columns; longer text is printed in full.
        printAscii += String.format("%1$31s",getString(R.string.generatedOn)+":"+Utility.getCurrentDateTimeDDMMYYYY())
                +"\n";

        if(SharedPreferencesManager.getSharedString(PaymentPreviewActivity.this,"plan_end_date").isEmpty()) {
            // Fixed padding of five spaces on each side stands in for centring in this version.
            printAscii += "     "+getString(R.string.bill_generate)+"     ";
        }

        return printAscii;
    }


    /**
     * Captures the ll_bill layout as a bitmap and stores it. Below API 29 (Q) it goes through
     * getstoreUri, otherwise through saveImageInAndroidApi29AndAbove. An IOException is only
     * logged, so nothing is sent.
     */
    private void shareWhatsapp() {
        final View v1 = findViewById(R.id.ll_bill);
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Utility.screenShot(v1);

        Uri uri = null;
            try {
                uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                        Utility.getstoreUri(bitmap, this)
                        : Utility.saveImageInAndroidApi29AndAbove(bitmap, this);

                image_uri_Whatsapp(uri);

            } catch (IOException e) {
                Log.d("Exception",e.toString());

            }
    }

    /**
     * A null uri sends nothing. The intent is bound to the WhatsApp package, so no chooser
     * appears, and any failure from startActivity is caught and logged.
     */
    private void image_uri_Whatsapp(Uri uri) {
        if(uri!=null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            try {

                shareIntent.setPackage("com.whatsapp");

                shareIntent.setType("image/*");

                // The jid is the stored country code with "+" removed (default "+91" becomes
                // "91"), then mobile1, then "@s.whatsapp.net"; it is set only when mobile1 is
                // non-empty.
                if (!TextUtils.isEmpty(mobile1))
                    shareIntent.putExtra("jid", SharedPreferencesManager.getSharedString(PaymentPreviewActivity.this, "country_code", "+91").replaceAll("\\+", "") + mobile1 + "@s.whatsapp.net");

                String message = send_message;
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                // The grant flags let the receiving app read the stored image through the content
                // uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                startActivity(shareIntent);
            }catch(Exception e) {
                 Log.d("Exception",e.toString());
            }
        }
    }





    /**
     * Same capture and storage path as shareWhatsapp, but the resulting uri goes to a general
     * chooser.
     */
    private void share() {
        final View v1 = findViewById(R.id.ll_bill);
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Utility.screenShot(v1);

        Uri uri = null;
            try {
                uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                        Utility.getstoreUri(bitmap, this)
                        : Utility.saveImageInAndroidApi29AndAbove(bitmap, this);

                image_uri(uri);

            } catch (IOException e) {
                Log.d("Exception",e.toString());

            }

    }




    /**
     * Sends the stored image with send_message as the caption text through a chooser; a null uri
     * from storage sends nothing.
     */
    private void image_uri(Uri uri) {
        if(uri!=null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            String message = send_message;
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the local customer table for rows whose server_cid equals the id taken from the
        // intent, with no sort order; the id is an int, so it is concatenated straight into the
        // selection.
        return new CursorLoader(this,
                DbContract.customer_Entry.CONTENT_URI,
                DETAIL_COLUMN,
                "server_cid = " + server_cid,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first matching row is used. With no row the fields stay null and the customer
        // views keep their layout defaults.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            customer_name = cursor.getString(0);
            mobile1 = cursor.getString(3);

            tv_customer_name.setText(customer_name);


            addressCust =  cursor.getString(1);
            if (addressCust == null || addressCust.isEmpty()){
                tv_customer_address.setVisibility(View.GONE);
                ll_address.setVisibility(View.GONE);
            }else {
                tv_customer_address.setText(addressCust);
            }


            // A mobile of "0" is treated as no number and hides the mobile row.
            if (mobile1 == null || mobile1.isEmpty() || mobile1.equalsIgnoreCase("0")){
                ll_mobile.setVisibility(View.GONE);
            }else {
                tv_customer_mobile.setText(mobile1);
            }


            // Builds send_message after the cursor values are set. It uses date and the comment
            // TextView, both filled in onCreate, so it relies on onCreate having finished first;
            // the argument order must match the adjustMessage placeholders.
            send_message = getString(R.string.adjustMessage,customer_name,
                                     date,Utility.format_amount_in_curRs(
                                     customer.getTxnAmount().doubleValue()),tv_comment.getText().toString(),
                                     Utility.format_amount_in_curRs(customer.getCurrentBalance().doubleValue()),
                                     dist_name,sig_text);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


}
