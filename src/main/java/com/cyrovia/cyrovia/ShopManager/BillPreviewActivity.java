/*
 * Shows a preview of one customer's bill and lets the user share it as an image, send it to
 * WhatsApp or print it. In onCreate the transaction comes from the intent's Serializable extra,
 * and the shop header and amounts are filled from SharedPreferencesManager. It then starts a
 * cursor loader for the customer's name, address and mobile. onLoadFinished stores those values,
 * builds send_message and only then wires the share, WhatsApp and print buttons, because every
 * handler reads fields that are set in both steps. Sharing captures the bill_screen view as a
 * bitmap, while printing passes two text renderings to PrintActivity.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.squareup.picasso.Target;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class BillPreviewActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Projection for the customer lookup; onLoadFinished reads columns by position (0 name, 1
     * billing address, 3 mobile), so reordering this array changes which value lands in which
     * field.
     */
    private static final String[] DETAIL_COLUMN = {
            "bill_name",                //0
            "billing_address",          //1
            "delivery_address",         //2
            "mobile1",                  //3
            "gst_no",                   //4
            "igst_applicable"           //5
    };
    /**
     * Stays empty when the record timestamp fails to parse; the on-screen date row is then hidden,
     * while both printed bills still print an empty date.
     */
    String date = "";
    private String mobile, address, mobile1, addressCust, customer_name, dist_name;
    private View v_btn_msg_share, v_btn_img_share, btn_msg_whatsApp, v_btn_img_print;
    /**
     * Read from the "local_cid" extra with a default of 0, and used as the server_cid value in the
     * loader's selection.
     */
    private int server_cid;
    // Picasso holds its Target weakly; this keeps the logo's Target until it is called.
    private Target logoTarget;
    /**
     * Null when the intent has no Serializable customer extra; in that case the header, amounts
     * and loader are all skipped.
     */
    private CustomerId.Datum customer;
    private TextView tv_cust_name, tv_cust_address, tv_customerMobile;
    private String send_message = "";
    private ImageView tv_image;

    /**
     * Formats the amounts in both printed bills with US grouping, and onCreate caps it at two
     * fraction digits, so 1234.5 prints as "1,234.5" and 1234.567 as "1,234.57".
     */
    private final NumberFormat formatter = NumberFormat.getInstance(Locale.US);

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that every getString call below resolves in the language
        // chosen through LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_preview);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.share_bill);
        // Set before any bill text is built; NumberFormat otherwise defaults to three fraction
        // digits.
        formatter.setMaximumFractionDigits(2);
        Intent intent = getIntent();
        server_cid = intent.getIntExtra("local_cid", 0);
        TextView tv_dist_name = findViewById(R.id.tv_dist_name);
        TextView tv_address = findViewById(R.id.tv_address);
        TextView tv_mobile = findViewById(R.id.tv_mobile);
        tv_cust_name = findViewById(R.id.tv_cust_name);
        tv_cust_address = findViewById(R.id.tv_cust_address);
        tv_customerMobile = findViewById(R.id.tv_customerMobile);
        TextView tv_date = findViewById(R.id.tv_date);
        TextView detail_text = findViewById(R.id.detail_text);
        TextView amount_text = findViewById(R.id.amount_text);
        TextView sub_total_amt = findViewById(R.id.sub_total_amt);
        TextView pre_amt = findViewById(R.id.pre_amt);
        TextView total_amt = findViewById(R.id.total_amt);
        tv_image = findViewById(R.id.tv_image);
        TextView bdf_sig_text = findViewById(R.id.bdf_sig_text);
        TextView tv_time = findViewById(R.id.tv_time);
        LinearLayout rl_bix = findViewById(R.id.rl_bix);
        TextView generate = findViewById(R.id.generate);
        RelativeLayout layoutPremium = findViewById(R.id.layout_premuim);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Capture_it.ttf");
        generate.setTypeface(typeface);


        // An empty "plan_end_date" is treated as having no plan: the branding box and premium
        // banner are shown, and both printed bills add the bill_generate line under the same
        // check.
        if (SharedPreferencesManager.getSharedString(this, "plan_end_date").isEmpty()) {
            rl_bix.setVisibility(View.VISIBLE);
            generate.setVisibility(View.VISIBLE);
            layoutPremium.setVisibility(View.VISIBLE);
        } else {
            rl_bix.setVisibility(View.GONE);
            generate.setVisibility(View.GONE);
            layoutPremium.setVisibility(View.GONE);
        }
        layoutPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.showPremiumFeature(BillPreviewActivity.this, false);
            }
        });


        v_btn_msg_share = findViewById(R.id.btn_msg_share);
        v_btn_img_share = findViewById(R.id.btn_image_share);
        v_btn_img_print = findViewById(R.id.btn_msg_print);
        btn_msg_whatsApp = findViewById(R.id.btn_msg_whatsApp);
        ImageView iv_logo = findViewById(R.id.iv_logo);
        String shopImage = SharedPreferencesManager.getSharedString(this, Utility.PROFILE_IMAGE);
        // The shop logo is shown only when a profile image is stored and the role is not agent;
        // otherwise the logo view is removed from the layout.
        if (!TextUtils.isEmpty(shopImage) && !SharedPreferencesManager.isRoleAgent()) {

            // With NetworkPolicy.OFFLINE Picasso skips the network, so the logo appears only if it
            // is already cached; on failure the callbacks do nothing and the view keeps its layout
            // default.
            Picasso.get().load(shopImage)
                    .networkPolicy(NetworkPolicy.OFFLINE).into(logoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Bitmap circularBitmap = Utility.getCircularBitmap(bitmap);
                    iv_logo.setImageBitmap(circularBitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

        } else {
            iv_logo.setVisibility(View.GONE);
        }

        // Every header and amount value below is set only when a customer is present, so without
        // one the views keep their layout text.
        if (intent.getExtras() != null) {

            customer = (CustomerId.Datum) intent.getExtras().getSerializable(Utility.CUSTOMER);
            if (customer != null) {

                if (customer.getDescription() == null || customer.getDescription().isEmpty()) {
                    detail_text.setText(getString(R.string.title_bill));
                } else {
                    detail_text.setText(getString(R.string.comment_label) + ": " + customer.getDescription());
                }


                amount_text.setText(Utility.format_amount_in_cur(customer.getTxnAmount().doubleValue()));

                // dist_name, mobile and address are kept in fields because getBillAscii and
                // getBillUni print them again later.
                dist_name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
                String sig_text = SharedPreferencesManager.getSharedString(this, "sig_text");
                // The signature card is hidden when no signature text is stored, but the text is
                // still assigned to its view.
                if (TextUtils.isEmpty(sig_text)) {
                    findViewById(R.id.card_sig).setVisibility(View.GONE);
                }
                bdf_sig_text.setText(sig_text);
                tv_time.setText(getString(R.string.sent_on, Utility.getCurrentDate()));
                bdf_sig_text.setText(sig_text);
                sub_total_amt.setText(Utility.format_amount_in_cur(customer.getTxnAmount().doubleValue()));
                pre_amt.setText(Utility.format_amount_in_cur(customer.getPreviousBalance().doubleValue()));
                total_amt.setText(Utility.format_amount_in_cur(customer.getCurrentBalance().doubleValue()));
                tv_dist_name.setText(dist_name);
                mobile = SharedPreferencesManager.getSmsDisplayNumber();
                tv_mobile.setText(getString(R.string.mobile) + " : " + mobile);
                address = SharedPreferencesManager.getSharedString(this, "address");
                if (TextUtils.isEmpty(address)) {
                    tv_address.setVisibility(View.GONE);
                } else {
                    tv_address.setText(address);
                }

                if (!TextUtils.isEmpty(customer.getImage_url())) {
                    // The first load tries the cache only and makes the image visible on success;
                    // if that fails, onError loads the same URL again with the default policy,
                    // which may use the network.
                    Picasso.get().load(customer.getImage_url()).networkPolicy(NetworkPolicy.OFFLINE).into(tv_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            tv_image.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            Picasso.get().load(customer.getImage_url()).into(tv_image);
                        }
                    });
                    // Tapping the attachment opens it in ImageDialog at full size.
                    tv_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageDialog.show(BillPreviewActivity.this, customer.getImage_url());
                        }
                    });
                } else {
                    tv_image.setVisibility(View.GONE);
                }

                // Only the part before the first space of the record timestamp is formatted as the
                // date; a timestamp with no space is passed whole.
                String[] split = customer.getRecordTimestamp().split(" ");
                try {
                    date = Utility.format_date_ui_from_db(split[0]);
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
                if (!TextUtils.isEmpty(date)) {

                    tv_date.setText(getString(R.string.date) + " : " + date);
                } else {
                    tv_date.setVisibility(View.GONE);
                }
                // Loader id 11 is ignored by onCreateLoader. It starts only here, so with no
                // customer the customer fields stay null and the share buttons are never wired.
                LoaderManager.getInstance(this).initLoader(11, null, this);
            }
        }
    }

    /**
     * Builds the plain-text receipt for printers that take ASCII, using fixed-width columns of
     * about 32 characters. It reads customer_name, mobile1 and addressCust, which are set only in
     * onLoadFinished. It is reached only from the print button, and that button is wired after the
     * load.
     */
    private String getBillAscii() {
        String s = Utility.centerAscii(dist_name) + "\n";
        s += Utility.centerAscii(mobile) + "\n";
        if (!TextUtils.isEmpty(address)) {
            s += Utility.centerAscii(address) + "\n";
        }
        s += getString(R.string.date_str) + ": " + date + "\n";
        s += getString(R.string.customer_name) + ": " + customer_name + " \n";
        if (!TextUtils.isEmpty(mobile1)) {
            s += getString(R.string.mobile) + ": " + mobile1 + " \n";
        }
        if (!TextUtils.isEmpty(addressCust)) {
            String string = getString(R.string.address) + ": " + addressCust;
            // The customer address line is split only once at 32 characters, so a 50-character
            // line prints as 32 and 18, and a 70-character line leaves a 38-character second line.
            if (string.length() > 32) {
                s += string.substring(0, 32) + "\n" + string.substring(32) + "\n";
            } else {
                s += getString(R.string.address) + ": " + addressCust + "\n";
            }
        }
        s += "--------------------------\n";
        // %1$-15s left-aligns the label and pads it to 15 characters, and %2$4s right-aligns the
        // header to at least 4, for example "Detail" followed by 9 spaces, a space, then the
        // amount header.
        s += String.format("%1$-15s %2$4s", getString(R.string.detail_text), getString(R.string.amount));
        s += "\n";
        s += "--------------------------";
        s += "\n" + String.format("%1$-21s %2$4s", getString(R.string.bill), formatter.format(customer.getTxnAmount()));
        s += "\n--------------------------";

        // The label is padded to 17 and the amount right-aligned in 14, giving 32 characters with
        // the separating space; "1,250" gets 9 leading spaces.
        s += String.format("%1$-17s %2$14s", getString(R.string.prev_balance) + ":", formatter.format(customer.getPreviousBalance())) + "\n";
        s += String.format("%1$-17s %2$14s", getString(R.string.total_amount) + ":", formatter.format(customer.getCurrentBalance())) + "\n";
        s += "--------------------------\n";
        s += String.format("%1$-31s", getString(R.string.generatedOn) + ":" + Utility.getCurrentDateTimeDDMMYYYY()) + "\n";
        // The promotional line is added only when no plan end date is stored, matching the banner
        // shown in onCreate.
        if (SharedPreferencesManager.getSharedString(this, "plan_end_date").isEmpty())
            s += "     " + getString(R.string.bill_generate) + "    ";
        return s;
    }

    /**
     * Builds the Unicode version of the receipt with Utility.center and Utility.format instead of
     * fixed format strings. The shop name and shop address are wrapped at 36 characters into two
     * centered lines. Unlike the ASCII version, it also includes the transaction description.
     */
    private String getBillUni() {

        String s;
        if (dist_name.length() > 36) {
            // A 40-character name prints as two centered lines of 36 and 4 characters; only the
            // first 36 are split off, so a longer remainder stays on one line.
            s = Utility.center(dist_name.substring(0, 36)) + "\n" + Utility.center(dist_name.substring(36) + "\n");
        } else {
            s = Utility.center(dist_name + "\n");
        }
        s += Utility.center(mobile) + "\n";
        if (!TextUtils.isEmpty(address)) {
            if (address.length() > 36) {
                s += Utility.center(address.substring(0, 36)) + "\n" + Utility.center(address.substring(36) + "\n");
            } else {
                s += Utility.center(address + "\n");
            }
        }
        s += getString(R.string.date_str) + ": " + date + "\n";
        s += getString(R.string.customer_name) + ": " + customer_name + " \n";
        if (!TextUtils.isEmpty(mobile1)) {
            s += getString(R.string.mobile) + ": " + mobile1 + " \n";
        }
        if (!TextUtils.isEmpty(addressCust)) {
            String string = getString(R.string.address) + ": " + addressCust;
            if (string.length() > 32) {
                s += string.substring(0, 32) + "\n" + string.substring(32) + "\n";
            } else {
                s += getString(R.string.address) + ": " + addressCust + "\n";
            }
        }

        if (!TextUtils.isEmpty(customer.getDescription())) {
            s += getString(R.string.comment_label) + ": " + Utility.centerAsciiRemoveSpace(customer.getDescription()) + " \n";
        }
        s += "--------------------------\n";
        s += Utility.format(getString(R.string.detail_text), getString(R.string.amount));
        s += "\n";
        s += "--------------------------";
        s += "\n" + Utility.format(getString(R.string.bill), formatter.format(customer.getTxnAmount()));
        s += "\n--------------------------";
        String prevBalance = getString(R.string.prev_balance);
        // A previous-balance label longer than 10 characters is split: the first 4 characters and
        // the amount go on one row, and the rest goes on the next row with an empty amount. A
        // 12-character label therefore prints as 4 + ":" and then 8 + ":".
        if(prevBalance.length() > 10) {
             s += Utility.format(prevBalance.substring(0, 4) + ":", formatter.format(customer.getPreviousBalance())) + "\n";
             s += Utility.format(prevBalance.substring(4) + ":", "") + "\n";
        } else {
            s += Utility.format(getString(R.string.prev_balance) + ":", formatter.format(customer.getPreviousBalance())) + "\n";
        }
        s += Utility.format(getString(R.string.total_amount) + ":", formatter.format(customer.getCurrentBalance())) + "\n";
        s += "--------------------------\n";
        // Uses the date and time at the moment the bill is built, not the transaction's own
        // timestamp.
        s += Utility.center(getString(R.string.generatedOn) + ": " + Utility.getCurrentDateTimeDDMMYYYY()) + "\n";
        if (SharedPreferencesManager.getSharedString(this, "plan_end_date").isEmpty())
            s += Utility.center(getString(R.string.bill_generate));
        return s;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The selection is built by concatenating the integer id, with no selection args or sort
        // order; onLoadFinished reads only the first matching row.
        return new CursorLoader(this, DbContract.customer_Entry.CONTENT_URI,
                DETAIL_COLUMN, "server_cid = " + server_cid, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // With a null or empty cursor nothing is stored and setUpUiForShare is never called, so
        // the share buttons stay unwired.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();

            customer_name = data.getString(0);
            mobile1 = data.getString(3);

            tv_cust_name.setText(customer_name);
            addressCust = data.getString(1);
            if (addressCust != null && !addressCust.isEmpty()) {
                tv_cust_address.setText(addressCust);
            } else {
                tv_cust_address.setVisibility(View.GONE);
            }
            // Only the on-screen row treats "0" as missing; mobile1 keeps its value for the
            // printed bill and the WhatsApp jid.
            if (mobile1 != null && !mobile1.isEmpty() && !mobile1.equalsIgnoreCase("0")) {
                tv_customerMobile.setText(mobile1);
            } else {
                tv_customerMobile.setVisibility(View.GONE);
            }

            // The adjustMessage string receives seven arguments, and the last is an empty string.
            // The same text is sent as EXTRA_TEXT by both share paths.
            send_message = getString(R.string.adjustMessage, customer_name, date, Utility.format_amount_in_curRs(customer.getTxnAmount().doubleValue()),
                    customer.getDescription(), Utility.format_amount_in_curRs(customer.getCurrentBalance().doubleValue()), dist_name, "");
            // Called last, so that customer_name, mobile1, addressCust and send_message are set
            // before any handler can read them.
            setUpUiForShare();
        }
    }

    /**
     * Each tile reuses a layout with pi_text and pi_image children, so the label and icon are set
     * per tile before the click handlers are attached.
     */
    private void setUpUiForShare() {

        TextView pi_txt_msg = v_btn_msg_share.findViewById(R.id.pi_text);
        ImageView pi_img_msg = v_btn_msg_share.findViewById(R.id.pi_image);
        pi_txt_msg.setText(R.string.text);
        pi_img_msg.setImageResource(R.drawable.sms);


        TextView pi_txt_img = v_btn_img_share.findViewById(R.id.pi_text);
        ImageView pi_img = v_btn_img_share.findViewById(R.id.pi_image);
        pi_txt_img.setText(R.string.image);
        pi_img.setImageResource(R.drawable.share);

        TextView pi_txt_print = v_btn_img_print.findViewById(R.id.pi_text);
        ImageView pi_img_print = v_btn_img_print.findViewById(R.id.pi_image);
        pi_txt_print.setText(R.string.print);
        pi_img_print.setImageResource(R.mipmap.receipt_printer);

        TextView pi_txt_whatsapp = btn_msg_whatsApp.findViewById(R.id.pi_text);
        ImageView pi_img_msg_whatsapp = btn_msg_whatsApp.findViewById(R.id.pi_image);
        pi_txt_whatsapp.setText(getString(R.string.whatsApp));
        pi_img_msg_whatsapp.setImageResource(R.mipmap.whatsapp);
        // The WhatsApp tile is shown only when Utility.isPackageExisted finds the package named by
        // Utility.WHATSAPP_PACKAGE.
        if (!Utility.isPackageExisted(this, Utility.WHATSAPP_PACKAGE)) {
            btn_msg_whatsApp.setVisibility(View.GONE);
        } else {
            btn_msg_whatsApp.setVisibility(View.VISIBLE);
        }
        v_btn_img_share.setOnClickListener(v -> {
            // On API 32 and below the permission dialog appears only when both write and read
            // storage are denied; with either one granted, sharing goes ahead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(this, false);
                    return;
                }
            }
            share();
        });
        v_btn_img_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both renderings are built at click time, so each print carries the current
                // generated-on time.
                startActivity(new Intent(BillPreviewActivity.this, PrintActivity.class).putExtra("print", getBillUni()).putExtra("printAscii", getBillAscii()));
            }
        });
        btn_msg_whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(BillPreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(BillPreviewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Utility.showdialogWritePermissionPopup(BillPreviewActivity.this, false);
                        return;
                    }
                }

                shareWhatsapp();
            }
        });
    }


    /**
     * Turns on the view's drawing cache before capturing bill_screen into a bitmap. The bitmap is
     * saved through the API 29+ helper or the older store helper, and the URI goes to a chooser.
     * An IOException is only logged, so the user sees no feedback.
     */
    private void share() {
        View view = findViewById(R.id.bill_screen);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Utility.screenShot(view);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, this);
            } else {
                uri = Utility.getstoreUri(bitmap, this);
            }
            image_uri(uri);
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Same capture and save steps as share, but hands the URI to the WhatsApp intent.
     */
    private void shareWhatsapp() {

        View view = findViewById(R.id.bill_screen);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Utility.screenShot(view);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, this);
            } else {
                uri = Utility.getstoreUri(bitmap, this);
            }
            image_uri_Whatsapp(uri);
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * A null URI from the save helpers means nothing is sent.
     */
    private void image_uri_Whatsapp(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            try {

                intent.setPackage("com.whatsapp");
                intent.setType("image/*");
                String dc_code = SharedPreferencesManager.getSharedString(this, "country_code", "+91");
                if (!TextUtils.isEmpty(mobile1))
                    intent.putExtra("jid", dc_code.replaceAll("\\+", "") + mobile1 + "@s.whatsapp.net");
                intent.putExtra(Intent.EXTRA_TEXT, send_message);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Any exception from this block, such as no activity handling the intent, is
                // caught and only logged.
                startActivity(intent);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

        }
    }

    private void image_uri(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, send_message);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The chooser title is a literal and does not go through the localized resources.
            startActivity(Intent.createChooser(intent, "Share Via"));
        }
    }


    /**
     * Cursor values are copied into String fields in onLoadFinished, so there is nothing here that
     * needs releasing.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows only the up button.
        return true;
    }
}
