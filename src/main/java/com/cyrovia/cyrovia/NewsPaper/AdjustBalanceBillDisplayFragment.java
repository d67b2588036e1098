/*
 * Renders a bill for one balance adjustment received through the fragment arguments, and lets the
 * user send it as SMS text, as a screenshot image, to a printer, or as an image to a chosen
 * messaging app. onCreateView fills the distributor header from shared preferences and reads the
 * AdjustBalanceTransfer argument. loadData then resolves customer ids, shows the customer code,
 * starts a CursorLoader for the customer row, wires the share buttons and fills the STB/card
 * spinner. onLoadFinished sets customer_name, reason, send_message and mobile1, and the share and
 * print builders read these at tap time, so they depend on the loader having delivered. Every
 * adjustment amount shown or sent is the new balance minus the old balance.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.PrintActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.AdjustBalanceTransfer;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class AdjustBalanceBillDisplayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Locale.US grouping is used only for the print strings; loadData caps it at two fraction
     * digits, so 1234.567 prints as "1,234.57".
     */
    private final NumberFormat formatter = NumberFormat.getInstance(Locale.US);
    private View view;
    private String dist_name;
    private String mobile;
    private String address;
    private String gst;
    /**
     * Built in onLoadFinished and null before then; it is the text for the SMS, the image share
     * and the messaging-app share.
     */
    private String send_message;
    private String mobile1;
    private String sig_text;
    /**
     * Customer id as held by the server (the adjustment's cid); local_cid below is the same
     * customer mapped to the local id used by the hardware table.
     */
    private int server_cid;
    private String customer_name;
    private int local_cid;
    /**
     * Adjustment comment, trimmed in onLoadFinished to the text between the first and last '~'
     * when there are at least two.
     */
    private String reason;
    private RelativeLayout layout_premuim;
    private View v_btn_msg_share;
    private TextView detail_text_value;
    private TextView amount_text_value;
    private View v_btn_img_share;
    private View v_btn_img_print;
    private TextView tv_customerCode;
    private TextView mTvCustName;
    private TextView mTvCustAddress;
    private TextView mTvCustContact;
    private TextView mTvDate;
    private TextView mTvCustGst;
    private Spinner mSpnCardStb;
    private TextView mTvCardNo;
    /**
     * Comma-joined STB and card numbers built by setSpinner; the spinner position decides which of
     * the two mTvCardNo shows.
     */
    private String stbNo = "";
    private String cardNo = "";
    private TextView mPreAmt;
    private TextView mTotalAmt;
    private TextView mSubTotalAmt;
    /**
     * Read from the arguments under Utility.ADJUSTMENT_SEND_TAG; its cid, balances, comment and
     * date drive every displayed and shared value.
     */
    private AdjustBalanceTransfer adjustBalance;
    private View btn_msg_whatsApp;
    private CardView mLayoutForShare;

    /**
     * Projection for the customer loader; onLoadFinished reads columns by position, so the order
     * here must match the COLUMN_ indices and the literal indices used there.
     */
    private static final String[] DETAIL_COLUMN = {
            "bill_name",
            "locality",
            "delivery_address",
            "mobile1",
            "gst_no",
            "igst_applicable"

    };

    // INDICES acc to DETAIL_COLUMN
    private final int COLUMN_BILL_NAME = 0;
    private final int COLUMN_LOCALITY = 1;
    private final int COLUMN_DELIVERY_ADDRESS = 2;
    private final int COLUMN_MOBILE1 = 3;
    private final int COLUMN_GST_NO = 4;

    /**
     * Inflates the bill layout, fills the distributor header from preferences and reads the
     * adjustment argument, then calls loadData, which needs the views bound here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_adjust_bill_balance_display, container, false);

        v_btn_msg_share = view.findViewById(R.id.btn_msg_share);
        v_btn_img_share = view.findViewById(R.id.btn_image_share);
        v_btn_img_print = view.findViewById(R.id.btn_msg_print);
        btn_msg_whatsApp = view.findViewById(R.id.btn_msg_whatsApp);

        detail_text_value = view.findViewById(R.id.detail_text);
        amount_text_value = view.findViewById(R.id.amount_text);

        tv_customerCode = view.findViewById(R.id.tv_customerCode);
        TextView distName = view.findViewById(R.id.tv_dist_name);
        TextView distAddress = view.findViewById(R.id.tv_address);
        TextView distMobile = view.findViewById(R.id.tv_mobile);
        TextView distGst = view.findViewById(R.id.tv_dist_gst);
        mTvCustName = view.findViewById(R.id.tv_cust_name);
        mTvCustAddress = view.findViewById(R.id.tv_cust_address);
        mTvCustContact = view.findViewById(R.id.tv_cust_contact);
        mTvDate = view.findViewById(R.id.tv_date);
        mTvCustGst = view.findViewById(R.id.tv_cust_gst);
        RecyclerView mListView = view.findViewById(R.id.lv_bill);
        mPreAmt = view.findViewById(R.id.pre_amt);
        mTotalAmt = view.findViewById(R.id.total_amt);
        mSubTotalAmt = view.findViewById(R.id.sub_total_amt);
        mTvCardNo = view.findViewById(R.id.tv_card_no);
        mLayoutForShare = view.findViewById(R.id.layout_for_share);
        TextView tvSignature = view.findViewById(R.id.bdf_sig_text);
        TextView tvSendOn = view.findViewById(R.id.tv_time);
        mSpnCardStb = view.findViewById(R.id.spn_card_stb);
        ImageView ivLogo = view.findViewById(R.id.iv_logo);
        LinearLayout rlBix = view.findViewById(R.id.rl_bix);
        layout_premuim = view.findViewById(R.id.layout_premuim);
        TextView tvGenerate = view.findViewById(R.id.generate);
        // An empty plan_end_date means no paid plan. The branding strip, premium prompt and
        // "generated by" line are then shown. The same check also decides the footer of both
        // printed bills.
        String end_date = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");

        if (end_date.isEmpty()) {
            rlBix.setVisibility(View.VISIBLE);
            layout_premuim.setVisibility(View.VISIBLE);
            tvGenerate.setVisibility(View.VISIBLE);

        } else {
            rlBix.setVisibility(View.GONE);
            layout_premuim.setVisibility(View.GONE);
            tvGenerate.setVisibility(View.GONE);
        }
        mListView.setNestedScrollingEnabled(false);
        layout_premuim.setOnClickListener(v -> Utility.showPremiumFeature(getActivity(), false));
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Distributor details are kept in fields because getBillUni, getBillAscii and send_message
        // reuse them after this method returns.
        dist_name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        sig_text = SharedPreferencesManager.getSharedString(getActivity(), "sig_text");
        mobile = SharedPreferencesManager.getSmsDisplayNumber();
        address = SharedPreferencesManager.getSharedString(getActivity(), "address");
        gst = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no");
        String profileImage = SharedPreferencesManager.getSharedString(getActivity(), Utility.PROFILE_IMAGE);

        // The logo is shown only when a profile image is stored and the user is not in the agent
        // role; otherwise the ImageView is hidden.
        if (!TextUtils.isEmpty(profileImage) && !SharedPreferencesManager.isRoleAgent()) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ivLogo.setImageBitmap(Utility.getCircularBitmap(bitmap));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Picasso holds a Target only weakly, so the tag keeps this anonymous Target reachable
            // until the bitmap arrives.
            ivLogo.setTag(target);
            // With the OFFLINE policy only a cached image is used; on a cache miss onBitmapFailed
            // does nothing and the logo keeps its default drawable.
            Picasso.get().load(profileImage).networkPolicy(NetworkPolicy.OFFLINE).into(target);
        } else
            ivLogo.setVisibility(View.GONE);

        // The signature card is hidden when there is no signature, but the text is still set and
        // sig_text still goes into send_message.
        if (TextUtils.isEmpty(sig_text))
            view.findViewById(R.id.card_sig).setVisibility(View.GONE);
        tvSignature.setText(sig_text);
        // The sent-on line uses today's date at view creation, not the adjustment date shown in
        // mTvDate.
        tvSendOn.setText(getString(R.string.sent_on, Utility.getCurrentDate()));
        SharedPreferencesManager.getSharedInt(getActivity(), "reminder_message_type");

        distName.setText(dist_name);
        distMobile.setText(getString(R.string.mobile) + " : " + mobile);

        if (TextUtils.isEmpty(address))
            distAddress.setVisibility(View.GONE);
        else
            distAddress.setText(address);

        if (TextUtils.isEmpty(gst))
            distGst.setVisibility(View.GONE);
        else
            distGst.setText(getString(R.string.label_gstin) + " : " + gst);


        // Without arguments adjustBalance stays null; the bill builders then return "Bill Not
        // Available".
        if (getArguments() != null) {
            adjustBalance = (AdjustBalanceTransfer) getArguments().getSerializable(Utility.ADJUSTMENT_SEND_TAG);
        }

        loadData();
        return view;
    }

    /**
     * Looks up customer_code in the local customer table for server_cid, which loadData must set
     * first. It shows "label: code" when a non-empty code exists and hides the view otherwise.
     * When the view is hidden its text stays empty, so both bill builders skip the code line.
     */
    private void getCustomerCode() {
        String customerCode = null;
        DbHelper dbHelper = DbHelper.instance;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "SELECT customer_code FROM customer where server_cid = " + server_cid;
        Cursor mCursor;
        mCursor = db.rawQuery(query, null);
        // The count check guards moveToFirst; an empty result leaves customerCode null and the
        // view hidden.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            customerCode = mCursor.getString(mCursor.getColumnIndexOrThrow("customer_code"));
        }
        if (mCursor != null) {
            mCursor.close();
        }

        if (customerCode != null && !customerCode.isEmpty()) {
            tv_customerCode.setVisibility(View.VISIBLE);
            String cus_code = getString(R.string.customer_code) + ": " + customerCode;
            tv_customerCode.setText(cus_code);
        } else
            tv_customerCode.setVisibility(View.GONE);
    }

    /**
     * Steps run in order: map ids, show the customer code, start the customer loader, wire
     * buttons, set the formatter, then fill the spinner, which needs local_cid from this method.
     */
    private void loadData() {
        if (getActivity() == null)
            return;
        CustomerLocalServer server = new CustomerLocalServer();
        SparseIntArray cidmap = server.IDServertoLocal(getActivity());
        server_cid = adjustBalance.getCid();
        getCustomerCode();
        // SparseIntArray.get returns 0 when the server id has no local mapping, and setSpinner
        // then queries hardware rows with c_id = 0.
        local_cid = cidmap.get(adjustBalance.getCid());

        // initLoader with id 11 reuses an existing loader of that id on the activity's
        // LoaderManager and redelivers its last cursor to onLoadFinished.
        LoaderManager.getInstance(getActivity()).initLoader(11, null, this);
        setUpUiForShare();
        // Set here, before any button can be tapped, so getBillUni and getBillAscii always format
        // amounts with two fraction digits at most.
        formatter.setMaximumFractionDigits(2);
        setSpinner();
    }

    /**
     * Each share button is an included layout holding pi_text and pi_image, so the label and icon
     * are set by looking up those ids inside it.
     */
    private void setUpUiForShare() {
        mLayoutForShare.setVisibility(View.VISIBLE);
        String end_date = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
        if (end_date.isEmpty())
            layout_premuim.setVisibility(View.VISIBLE);
        else
            layout_premuim.setVisibility(View.GONE);

        TextView name;
        ImageView iv_photo;
        name = v_btn_msg_share.findViewById(R.id.pi_text);
        iv_photo = v_btn_msg_share.findViewById(R.id.pi_image);
        name.setText(R.string.text);
        iv_photo.setImageResource(R.drawable.sms);

        TextView share_img;
        ImageView iv_photo_img;
        share_img = v_btn_img_share.findViewById(R.id.pi_text);
        iv_photo_img = v_btn_img_share.findViewById(R.id.pi_image);
        share_img.setText(R.string.image);
        iv_photo_img.setImageResource(R.drawable.share);

        TextView print;
        ImageView iv_print;
        print = v_btn_img_print.findViewById(R.id.pi_text);
        iv_print = v_btn_img_print.findViewById(R.id.pi_image);
        print.setText(R.string.print);
        iv_print.setImageResource(R.mipmap.receipt_printer);

        TextView whatsAppShare;
        ImageView iv_whatsapp;
        whatsAppShare = btn_msg_whatsApp.findViewById(R.id.pi_text);
        iv_whatsapp = btn_msg_whatsApp.findViewById(R.id.pi_image);
        whatsAppShare.setText(getString(R.string.whatsApp));
        iv_whatsapp.setImageResource(R.mipmap.whatsapp);

        // send_message and mobile1 are read when tapped, so a tap before the loader finishes sends
        // null values.
        v_btn_msg_share.setOnClickListener(v -> Utility.sendSms(getActivity(), send_message, mobile1));
        v_btn_img_share.setOnClickListener(v -> {
            if (getActivity() != null) {
                // The storage permission gate applies only up to API 32 (S_V2). The popup appears
                // only when both write and read permissions are missing; otherwise the screenshot
                // is shared.
                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                } else {
                    share();
                }
            }
        });

        // PrintActivity receives two renderings of the same bill: the one centred by the Utility
        // helpers and the fixed-width String.format one.
        v_btn_img_print.setOnClickListener(v -> {
            Intent i = new Intent(getActivity(), PrintActivity.class);
            i.putExtra("print", getBillUni());
            i.putExtra("printAscii", getBillAscii());
            startActivity(i);
        });
        // Same permission gate as the image share, followed by a dialog to pick which messaging
        // app receives the image.
        btn_msg_whatsApp.setOnClickListener(v -> {
            if (getActivity() != null) {
                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                } else {
                    showdialogWhatsapps();
                }
            }
        });
    }

    /**
     * The business row calls shareWhatsapp(false) and the other row calls shareWhatsapp(true). The
     * transparent window background lets the sheet layout's own shape show.
     */
    private void showdialogWhatsapps() {
        if (getActivity() != null) {
            LinearLayout ll_whatsapp_business, ll_whatsapp;
            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater1.inflate(R.layout.bottomsheet_whatsapp_share, null, false);
            dialog.setContentView(popupView);
            dialog.setCancelable(true);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ll_whatsapp_business = popupView.findViewById(R.id.ll_whatsapp_business);
            ll_whatsapp = popupView.findViewById(R.id.ll_whatsapp);
            ll_whatsapp_business.setOnClickListener(view -> shareWhatsapp(false));
            ll_whatsapp.setOnClickListener(view -> shareWhatsapp(true));
            dialog.show();
        }
    }

    /**
     * Builds the printer text with Utility.center and Utility.format. Distributor name and address
     * longer than 36 characters are split into two centred lines; for a 40-character name that is
     * 36 characters and then 4. A date that fails to parse leaves the date field empty.
     */
    private String getBillUni() {
        if (adjustBalance == null) {
            return "Bill Not Available";
        }

        String date = adjustBalance.getAdjustDate();

        String bill_date = "";

        try {
            bill_date = Utility.format_date_ui_from_db(date);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        StringBuilder bill = new StringBuilder();

        if (dist_name.length() > 36) {
            bill.append(Utility.center(dist_name.substring(0, 36))).append("\n");
            bill.append(Utility.center(dist_name.substring(36) + "\n"));

        } else
            bill.append(Utility.center(dist_name + "\n"));
        bill.append(Utility.center(mobile)).append("\n");

        if (!TextUtils.isEmpty(address)) {
            if (address.length() > 36) {
                bill.append(Utility.center(address.substring(0, 36))).append("\n");
                bill.append(Utility.center(address.substring(36) + "\n"));
            } else {
                bill.append(Utility.center(address + "\n"));
            }
        }

        if (!TextUtils.isEmpty(gst))
            bill.append(getString(R.string.label_gstin)).append(": ").append(gst).append("\n");

        bill.append(getString(R.string.date_str)).append(": ").append(bill_date).append("\n");
        bill.append(getString(R.string.customer_name)).append(": ").append(customer_name).append(" \n");
        if (!TextUtils.isEmpty(mobile1))
            bill.append(getString(R.string.mobile)).append(": ").append(mobile1).append(" \n");
        if (!TextUtils.isEmpty(mTvCustAddress.getText().toString())) {
            String address = getString(R.string.address) + ": " + mTvCustAddress.getText().toString();
            // The limit counts the "Address: " label too, so a 30-character address gives 39
            // characters, split 32 then 7. Anything past 64 characters stays on the second line.
            if (address.length() > 32) {
                bill.append(address.substring(0, 32)).append("\n"); // 1st line
                bill.append(address.substring(32)).append("\n"); // 2nd line
            } else {
                bill.append(getString(R.string.address)).append(": ").append(mTvCustAddress.getText().toString()).append("\n");
            }
        }

        if (!TextUtils.isEmpty(tv_customerCode.getText().toString())) {
            bill.append(Utility.centerAsciiRemoveSpace(tv_customerCode.getText().toString())).append(" \n");
        }

        // The card/STB line appears only when setSpinner found hardware rows. It prints the
        // selected label and the number currently shown, for example "Card No.: C1,C2".
        if (mSpnCardStb.getVisibility() == View.VISIBLE) {
            String spinn = mSpnCardStb.getSelectedItem().toString();
            bill.append(spinn).append(": ").append(mTvCardNo.getText()).append(" \n");
        }

        bill.append("--------------------------\n");
        bill.append(Utility.format(getString(R.string.detail_text), getString(R.string.amount)));
        bill.append("\n--------------------------");
        // Detail row: the reason against new minus old balance; old 500 and new 350 print as -150.
        bill.append("\n").append(Utility.format(reason, formatter.format(adjustBalance.getNew_balance() - adjustBalance.getOld_balance())));
        bill.append("\n--------------------------");
        bill.append("\n").append(Utility.format(getString(R.string.prev_balance) + ":", formatter.format(adjustBalance.getOld_balance()))).append("\n");
        bill.append(Utility.format((getString(R.string.total_amount) + ":"), formatter.format(adjustBalance.getNew_balance()))).append("\n");
        bill.append("--------------------------\n");
        bill.append(Utility.center(getString(R.string.generatedOn) + ": " + Utility.getCurrentDateTimeDDMMYYYY())).append("\n");
        // The "generated by" footer is added only when no plan end date is stored, matching the
        // on-screen branding.
        String readyPlan = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
        if (readyPlan.isEmpty()) {
            bill.append(Utility.center(getString(R.string.bill_generate)));
        }

        return bill.toString();
    }

    /**
     * Same content as getBillUni, laid out with fixed-width String.format patterns. Name and
     * address are centred whole, with no 36-character split.
     */
    private String getBillAscii() {
        if (adjustBalance == null) {
            return "Bill Not Available";
        }

        String date = adjustBalance.getAdjustDate();

        String bill_date = "";

        try {
            bill_date = Utility.format_date_ui_from_db(date);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        StringBuilder bill = new StringBuilder();

        bill.append(Utility.centerAscii(dist_name)).append("\n");
        bill.append(Utility.centerAscii(mobile)).append("\n");

        if (!TextUtils.isEmpty(address)) {
            bill.append(Utility.centerAscii(address)).append("\n");
        }

        if (!TextUtils.isEmpty(gst))
            bill.append(getString(R.string.label_gstin)).append(": ").append(gst).append("\n");

        bill.append(getString(R.string.date_str)).append(": ").append(bill_date).append("\n");
        bill.append(getString(R.string.customer_name)).append(": ").append(customer_name).append(" \n");
        if (!TextUtils.isEmpty(mobile1))
            bill.append(getString(R.string.mobile)).append(": ").append(mobile1).append(" \n");
        if (!TextUtils.isEmpty(mTvCustAddress.getText().toString())) {
            String address = getString(R.string.address) + ": " + mTvCustAddress.getText().toString();
            if (address.length() > 32) {
                bill.append(address.substring(0, 32)).append("\n"); // 1st line
                bill.append(address.substring(32)).append("\n"); // 2nd line
            } else {
                bill.append(getString(R.string.address)).append(": ").append(mTvCustAddress.getText().toString()).append("\n");
            }
        }

        if (!TextUtils.isEmpty(tv_customerCode.getText().toString())) {
            bill.append(Utility.centerAsciiRemoveSpace(tv_customerCode.getText().toString())).append(" \n");
        }

        if (mSpnCardStb.getVisibility() == View.VISIBLE) {
            bill.append(mSpnCardStb.getSelectedItem().toString()).append(": ").append(mTvCardNo.getText()).append(" \n");
        }

        bill.append("--------------------------\n");

        // Left-justifies the label to 15 characters and right-aligns the header to at least 4.
        // Java widths are minimums, so longer text is not cut.
        bill.append(String.format("%1$-15s %2$4s", getString(R.string.detail_text), getString(R.string.amount)));
        bill.append("\n--------------------------");
        bill.append("\n").append(String.format("%1$-21s %2$4s", reason, formatter.format(adjustBalance.getNew_balance() - adjustBalance.getOld_balance())));
        bill.append("\n--------------------------");
        // Label padded to 17, then a space, then the value right-aligned in 14; old balance 1234.5
        // becomes 7 spaces then "1,234.5", 32 characters in all.
        bill.append("\n").append(String.format("%1$-17s %2$14s", (getString(R.string.prev_balance) + ":"), formatter.format(adjustBalance.getOld_balance()))).append("\n");
        bill.append(String.format("%1$-17s %2$14s", (getString(R.string.total_amount) + ":"), formatter.format(adjustBalance.getNew_balance()))).append("\n");
        bill.append("--------------------------\n");
        // Pads the generated-on line to 31 characters; note there is no space after the colon
        // here, unlike getBillUni.
        bill.append(String.format("%1$-31s", getString(R.string.generatedOn) + ":" + Utility.getCurrentDateTimeDDMMYYYY())).append("\n");
        String readyPlan = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
        if (readyPlan.isEmpty())
            bill.append(" ").append(getString(R.string.bill_generate));

        return bill.toString();
    }

    /**
     * Screenshots bill_screen and stores it through the API 29+ helper or the older one, then
     * hands the URI to image_uri. An IOException is logged and nothing is shared.
     */
    private void share() {
        View v1 = view.findViewById(R.id.bill_screen);
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Utility.screenShot(v1);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, getActivity());
            else
                uri = Utility.getstoreUri(bitmap, getActivity());

            image_uri(uri);
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Does nothing until onLoadFinished has set customer_name. Otherwise it stores the same
     * screenshot as share and passes the chosen app to image_uri_Whatsapp.
     */
    private void shareWhatsapp(boolean isWhatsApp) {
        if (customer_name != null && !customer_name.isEmpty()) {
            View v1 = view.findViewById(R.id.bill_screen);
            v1.setDrawingCacheEnabled(true);

            Bitmap bitmap = Utility.screenShot(v1);
            try {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, getActivity());
                else
                    uri = Utility.getstoreUri(bitmap, getActivity());
                image_uri_Whatsapp(uri, isWhatsApp);
            } catch (IOException e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    /**
     * Selects the customer row whose server_cid equals the adjustment's cid, the same id loadData
     * stores in server_cid.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(),
                DbContract.customer_Entry.CONTENT_URI,
                DETAIL_COLUMN,
                "server_cid = " + adjustBalance.getCid(),
                null,
                null);
    }

    /**
     * Fills the customer block and the amounts, and builds send_message from the first matching
     * customer row; an empty cursor leaves every customer field untouched.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        getAvailableActivity(availableActivity -> {

            Cursor cursor = data;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Index 2 is delivery_address and index 1 is locality. The delivery address wins,
                // locality is the fallback, and the view is hidden when both are empty.
                if (!TextUtils.isEmpty(cursor.getString(2)))
                    mTvCustAddress.setText(cursor.getString(2));
                else if (!TextUtils.isEmpty(cursor.getString(1)))
                    mTvCustAddress.setText(cursor.getString(1));
                else
                    mTvCustAddress.setVisibility(View.GONE);
                customer_name = cursor.getString(COLUMN_BILL_NAME);
                mTvCustName.setText(customer_name);
                // Index 4 is gst_no; the customer GST line is hidden when it is empty.
                if (!TextUtils.isEmpty(cursor.getString(4)))
                    mTvCustGst.setText(cursor.getString(4));
                else
                    mTvCustGst.setVisibility(View.GONE);
                reason = adjustBalance.getComment();

                // indexOf and lastIndexOf differ only when at least two '~' exist; "A~Cash
                // refund~B" becomes "Cash refund", and a single or absent '~' leaves the comment
                // whole.
                if (reason.indexOf("~") != reason.lastIndexOf("~")) {
                    int first = reason.indexOf("~");
                    int last = reason.lastIndexOf("~");
                    reason = reason.substring(first + 1, last);
                }
                detail_text_value.setText(reason);
                // Shows the signed change: old 200 and new 500 display 300, and the same value
                // fills the sub-total below.
                amount_text_value.setText(Utility.format_amount_in_cur(adjustBalance.getNew_balance() - (adjustBalance.getOld_balance())));
                String bill_date = "";
                try {
                    bill_date = Utility.format_date_ui_from_db(adjustBalance.getAdjustDate());
                    String date_label = getString(R.string.date) + " : " + bill_date;
                    mTvDate.setText(date_label);
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                mSubTotalAmt.setText(Utility.format_amount_in_cur(adjustBalance.getNew_balance() - (adjustBalance.getOld_balance())));
                mTotalAmt.setText(Utility.format_amount_in_cur(adjustBalance.getNew_balance()));
                mPreAmt.setText(Utility.format_amount_in_cur(adjustBalance.getOld_balance()));

                // Placeholders are filled in order: name, date, change, reason, new balance,
                // distributor name and signature. A failed date parse leaves the date empty here
                // too.
                send_message = getString(R.string.adjustMessage, customer_name, bill_date
                        , Utility.format_amount_in_curRs(adjustBalance.getNew_balance() - (adjustBalance.getOld_balance()))
                        , reason, Utility.format_amount_in_curRs(adjustBalance.getNew_balance()), dist_name, sig_text);

                // Index 3 is mobile1; the contact line shows only when a number exists.
                if (!TextUtils.isEmpty(cursor.getString(3))) {
                    String cust_contact = getString(R.string.mobile) + " : " + cursor.getString(3);
                    mTvCustContact.setText(cust_contact);
                    // mobile1 stays null when the customer has no mobile. It is then omitted from
                    // the bills and the WhatsApp jid, and used as is in the SMS recipient.
                    mobile1 = cursor.getString(3);
                } else
                    mTvCustContact.setVisibility(View.GONE);
            }
        });
    }

    /**
     * No cursor is kept past onLoadFinished, so nothing needs releasing when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Hides the spinner and number, then reads this customer's hardware rows by local_cid. With no
     * rows both stay hidden, and the bill builders then omit the card line.
     */
    private void setSpinner() {
        if (getActivity() == null)
            return;
        mSpnCardStb.setVisibility(View.GONE);
        mTvCardNo.setVisibility(View.GONE);

        String[] CART_STB_COLUMN = {
                "stb_no",
                "card_no"
        };
        Cursor cursor1;

        ContentResolver mContentResolver = MyApplication.getApp().getContentResolver();
        cursor1 = mContentResolver.query(DbContract.hardwareDetail_Entry.CONTENT_URI,
                CART_STB_COLUMN,
                "c_id = " + local_cid,
                null,
                null);

        if (cursor1 == null || cursor1.getCount() == 0) {
            if (cursor1 != null)
                cursor1.close();
            return;
        }
        cardNo = "";
        StringBuilder cardNoBuilder = new StringBuilder();
        StringBuilder stbNoBuilder = new StringBuilder();
        stbNo = "";
        ArrayAdapter<String> cardAdapter;
        // Position 0 maps to column 0 (stb_no) and position 1 to column 1 (card_no). Cable-role
        // users see STB/Card labels; other roles see IP/MAC labels for the same two columns.
        if (SharedPreferencesManager.isRoleCable())
            cardAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout1, new String[]{"STB No.", "Card No."});
        else
            cardAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout1, new String[]{"IP No.", "MAC No."});
        cardAdapter.setDropDownViewResource(R.layout.row_complaint);
        mSpnCardStb.setAdapter(cardAdapter);
        mSpnCardStb.setVisibility(View.VISIBLE);
        mTvCardNo.setVisibility(View.VISIBLE);
        // Starting from position -1, moveToNext visits every row. Empty values are skipped, so
        // rows (S1,C1) and (S2,empty) give stb "S1,S2" and card "C1".
        while (cursor1.moveToNext()) {
            if (!TextUtils.isEmpty(cursor1.getString(1))) {
                if (cardNoBuilder.length() != 0)
                    cardNoBuilder.append(",");
                cardNoBuilder.append(cursor1.getString(1));
            }
            if (!TextUtils.isEmpty(cursor1.getString(0))) {
                if (stbNoBuilder.length() != 0)
                    stbNoBuilder.append(",");
                stbNoBuilder.append(cursor1.getString(0));
            }
        }
        cursor1.close();
        cardNo = cardNoBuilder.toString();
        stbNo = stbNoBuilder.toString();

        // The listener is attached before setSelection so that the selection callback writes the
        // matching list into mTvCardNo.
        mSpnCardStb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                    mTvCardNo.setText(stbNo);
                else
                    mTvCardNo.setText(cardNo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Card/MAC (position 1) is the default, so mTvCardNo and the printed card line start with
        // cardNo.
        mSpnCardStb.setSelection(1);
    }

    /**
     * Sends the stored image and send_message through a chooser titled "Share Via"; the grant
     * flags let the receiving app open the URI. A null URI shares nothing.
     */
    private void image_uri(Uri imageuri) {
        if (imageuri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageuri);
            intent.putExtra(Intent.EXTRA_TEXT, send_message);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share Via"));
        }
    }

    /**
     * setPackage limits the intent to a single app: true selects the consumer package, false the
     * business package. Any exception, such as no activity found when that app is missing, is
     * caught and logged.
     */
    private void image_uri_Whatsapp(Uri imageuri, boolean isWhatsApp) {
        if (imageuri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            try {
                if (isWhatsApp)
                    intent.setPackage("com.whatsapp");
                else
                    intent.setPackage("com.whatsapp.w4b");
                intent.setType("image/*");
                String cc = SharedPreferencesManager.getSharedString(getActivity(), "country_code", "+91");
                String replace_cc = cc.replaceAll("\\+", "");

                if (!TextUtils.isEmpty(mobile1))
                    intent.putExtra("jid", replace_cc + mobile1 + "@s.whatsapp.net");
                intent.putExtra(Intent.EXTRA_TEXT, send_message);
                intent.putExtra(Intent.EXTRA_STREAM, imageuri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (getActivity()!=null)
                getActivity().startActivity(intent);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }


}
