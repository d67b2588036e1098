/*
 * Shows one payment receipt and lets the user send it by SMS, share it as an image or PDF, or
 * print it. onCreateView only binds views and wires the buttons. onActivityCreated then takes one
 * of two paths. When the host intent has the "latest" extra, api_call_receipt asks the server for
 * the customer's most recent receipt. Otherwise the TxnRequest and balances come from the fragment
 * arguments and api_call fetches that payment. Both calls run setSpinner first and then fill the
 * shared fields (billGetResponse, balances, send_message) that the share, SMS and print handlers
 * read later.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Dialog.PaymentReceiptDialog;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.PrintActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.JustId;
import com.cyrovia.cyrovia.model.LatestPaymentResponse;
import com.cyrovia.cyrovia.model.PaymentDisplay;
import com.cyrovia.cyrovia.model.TxnRequest;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment state lives in fields that the lifecycle methods and network callbacks fill in order.
 * The click handlers read those fields, so their output depends on whether a server reply has
 * arrived yet.
 */
public class PaymentDisplayNewFragment extends BaseFragment {

    /**
     * Kept as a field because onActivityCreated shows or hides the print button by role after the
     * view is built.
     */
    private View v_btn_img_print;
    /**
     * The receipt layout that is passed to PaymentReceiptDialog along with the image-or-PDF flag.
     */
    private View relativeLayout_payment_display;
    private Context mContext;
    private LinearLayout linear_sig, ll_bill_date;
    private TxnRequest txnRequest;
    /**
     * rem_balance holds the remaining balance as text from the intent or arguments. The response
     * callbacks parse it again to choose between the normal and deposit message formats.
     */
    private String rem_balance, sig_text;
    /**
     * The sign of each value picks its label: negative balances are shown as an advance or deposit
     * with the sign flipped. For example, -150 is shown as an advance of 150.0.
     */
    private Double rem_balance_in_double, prev_balance_in_double;
    /**
     * Starts empty and is filled only when a server reply is shown, so an SMS sent before then
     * carries no text.
     */
    private String send_message = "";
    private TextView bdf_stb_no;
    private TextView tv_remaining_amt_label, tv_prev_balance_label;
    private Activity mActivity;
    /**
     * stbNo and cardNo are comma-joined lists built by setSpinner. The spinner chooses which list
     * bdf_stb_no shows.
     */
    private String mobile, agency_name, stbNo = "", cardNo = "";
    /**
     * customer_id is the local row id. server_cid is mapped from it through CustomerLocalServer
     * and keys the address and customer-code queries.
     */
    private int customer_id, server_cid;
    /**
     * isReceipt comes from the "receipt" argument and is forwarded to the share dialog. isCross is
     * set when the user hides the bill date, and both print layouts then leave out the period
     * line.
     */
    private boolean isReceipt, isCross;
    private String customer_name;
    private TextView tv_mobile_no, tv_agency_name, tv_record_timestamp, tv_transaction_id, tv_paid_amt, tv_discount, tv_net_amt, tv_comment, tv_payment_mode, tv_collectorName;
    private TextView tv_remaining_bal, tv_prev_balance, tv_customer_name;
    private TextView customerCodeValue, tv_signature_text, tvBillDate, txt_customer_address;
    private ImageView iv_signature, iv_logo, bill_date_cross;
    // Picasso holds its Target weakly; this keeps the logo's Target until it is called.
    private Target logoTarget;
    /**
     * Last payment record from the server. While it is null, the print button and getBillAscii
     * produce only "Receipt Not Available".
     */
    private PaymentDisplay billGetResponse;
    private Spinner mSpnCardStb;
    private RelativeLayout ll_address;
    private LinearLayout ll_customerCode, ll_discount;
    private View ll_discount_view;
    private View rootview;

    /**
     * Max fraction digits are set to 2 in onCreateView. With US grouping, 1234.567 formats as
     * "1,234.57".
     */
    private final NumberFormat formatter = NumberFormat.getInstance(Locale.US);

    /**
     * Fills the hardware spinner from the local hardware table for customer_id. The spinner and
     * number stay hidden unless at least one row exists. Example: rows (stb "A1", card "") and
     * (stb "B2", card "C9") give stbNo "A1,B2" and cardNo "C9"; the initial selection of position
     * 1 then shows "C9".
     */
    private void setSpinner() {
        // The adapter below needs an activity context, so nothing is touched while detached.
        if (getActivity() == null) return;

        // Hidden first so that a customer with no hardware rows shows neither the spinner nor the
        // number.
        mSpnCardStb.setVisibility(View.GONE);
        bdf_stb_no.setVisibility(View.GONE);

        ContentResolver contentResolver = MyApplication.getApp().getContentResolver();
        // Column order matters: stb_no is index 0 and card_no is index 1, and the getString calls
        // below rely on it.
        Cursor hardwareCursor = contentResolver.query(DbContract.hardwareDetail_Entry.CONTENT_URI, new String[]{"stb_no", "card_no"}, "c_id = " + customer_id, null, null);
        // A null cursor or zero rows leaves cardNo and stbNo as they were, initially "".
        if (hardwareCursor != null && hardwareCursor.getCount() != 0) {
            cardNo = "";
            stbNo = "";

            StringBuilder cardNoBuilder = new StringBuilder();
            StringBuilder stbNoBuilder = new StringBuilder();

            ArrayAdapter<String> adapter;
            // Only the labels change by role. Position 0 always maps to stbNo and position 1 to
            // cardNo, as the listener below shows.
            if (SharedPreferencesManager.isRoleCable())
                adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout1, new String[]{"STB No.", "Card No."});
            else
                adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout1, new String[]{"IP No.", "MAC No."});
            adapter.setDropDownViewResource(R.layout.row_complaint);
            mSpnCardStb.setAdapter(adapter);

            mSpnCardStb.setVisibility(View.VISIBLE);
            bdf_stb_no.setVisibility(View.VISIBLE);
            // Empty values are skipped, so the joined lists never contain blank entries or doubled
            // commas.
            while (hardwareCursor.moveToNext()) {
                if (!TextUtils.isEmpty(hardwareCursor.getString(1))) {
                    if (cardNoBuilder.length() != 0) cardNoBuilder.append(",");
                    cardNoBuilder.append(hardwareCursor.getString(1));
                }
                if (!TextUtils.isEmpty(hardwareCursor.getString(0))) {
                    if (stbNoBuilder.length() != 0) stbNoBuilder.append(",");
                    stbNoBuilder.append(hardwareCursor.getString(0));
                }
            }
            cardNo = cardNoBuilder.toString();
            stbNo = stbNoBuilder.toString();

            // The listener reads the fields when it fires, and they are already set above.
            mSpnCardStb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) bdf_stb_no.setText(stbNo);
                    else bdf_stb_no.setText(cardNo);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Selecting position 1 fires the listener, so the card or MAC list is shown first. The
            // print code reads both the selected label and bdf_stb_no, which stay in step.
            mSpnCardStb.setSelection(1);
        }
        // The cursor is closed whether or not it had rows.
        if (hardwareCursor != null) {
            hardwareCursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views and listeners are set up here. Customer and payment data are filled in later
        // by onActivityCreated and the server callbacks.
        rootview = inflater.inflate(R.layout.copy_payment_display_new, container, false);
        tvBillDate = rootview.findViewById(R.id.tv_bill_date);
        ll_address = rootview.findViewById(R.id.ll_address);
        txt_customer_address = rootview.findViewById(R.id.tv_customer_address);
        ll_customerCode = rootview.findViewById(R.id.ll_customerCode);
        tv_collectorName = rootview.findViewById(R.id.tv_collectorName);
        customerCodeValue = rootview.findViewById(R.id.customerCodeValue);
        TextView tv_agency_address = rootview.findViewById(R.id.address);
        ll_discount_view = rootview.findViewById(R.id.ll_discount_view);
        ll_discount = rootview.findViewById(R.id.ll_discount);
        tv_mobile_no = rootview.findViewById(R.id.mobile_no);
        tv_agency_name = rootview.findViewById(R.id.tv_new_agency);
        tv_customer_name = rootview.findViewById(R.id.tv_customer_name);
        tv_transaction_id = rootview.findViewById(R.id.transaction_id);
        tv_paid_amt = rootview.findViewById(R.id.tv_paid_amt);
        tv_discount = rootview.findViewById(R.id.tv_discount);
        tv_net_amt = rootview.findViewById(R.id.tv_net_amt);
        tv_record_timestamp = rootview.findViewById(R.id.tv_timestamp);
        tv_payment_mode = rootview.findViewById(R.id.tv_payment_mode);
        tv_signature_text = rootview.findViewById(R.id.tv_sig_text);
        tv_remaining_bal = rootview.findViewById(R.id.tv_remaining_amt);
        tv_prev_balance = rootview.findViewById(R.id.tv_prev_bal);
        TextView generate = rootview.findViewById(R.id.generate);
        bdf_stb_no = rootview.findViewById(R.id.bdf_stb_no);
        tv_comment = rootview.findViewById(R.id.tv_comment);
        mSpnCardStb = rootview.findViewById(R.id.spn_card_stb);
        bill_date_cross = rootview.findViewById(R.id.bill_date_cross);
        ll_bill_date = rootview.findViewById(R.id.ll_bill_date);
        iv_logo = rootview.findViewById(R.id.iv_logo);

        // Set before any click handler can call format, so every printed amount has at most two
        // decimals.
        formatter.setMaximumFractionDigits(2);
        tv_agency_address.setText(SharedPreferencesManager.getSharedString(getActivity(), "address"));
        TextView timeTv = rootview.findViewById(R.id.tv_time);

        tv_remaining_amt_label = rootview.findViewById(R.id.tv_remaining_amt_label);
        tv_prev_balance_label = rootview.findViewById(R.id.tv_prev_bal_label);
        iv_signature = rootview.findViewById(R.id.iv_sig_image);

        View btn_msg_share = rootview.findViewById(R.id.btn_msg_share);
        View btn_img_share = rootview.findViewById(R.id.btn_image_share);
        v_btn_img_print = rootview.findViewById(R.id.btn_msg_print);
        View btn_msg_WhatsApp = rootview.findViewById(R.id.btn_msg_whatsApp);

        // Each action button is an included layout with the same child ids, so its text and icon
        // are looked up inside that button's own view.
        TextView smstv = btn_msg_share.findViewById(R.id.pi_text);
        ImageView smsiv = btn_msg_share.findViewById(R.id.pi_image);
        smstv.setText(R.string.text);
        smsiv.setImageResource(R.drawable.sms);

        TextView imgtv = btn_img_share.findViewById(R.id.pi_text);
        ImageView imgiv = btn_img_share.findViewById(R.id.pi_image);
        imgtv.setText(R.string.image);
        imgiv.setImageResource(R.drawable.share);

        TextView smstv1 = v_btn_img_print.findViewById(R.id.pi_text);
        ImageView smsiv1 = v_btn_img_print.findViewById(R.id.pi_image);
        smstv1.setText(R.string.print);
        smsiv1.setImageResource(R.mipmap.receipt_printer);

        TextView pdftv = btn_msg_WhatsApp.findViewById(R.id.pi_text);
        ImageView pdfiv = btn_msg_WhatsApp.findViewById(R.id.pi_image);
        pdftv.setText(getString(R.string.pdf));
        pdfiv.setImageResource(R.mipmap.bill_report);

        relativeLayout_payment_display = rootview.findViewById(R.id.ll_bill);
        linear_sig = rootview.findViewById(R.id.signature_linear);

        if (getActivity() != null && getActivity().getAssets() != null) {
            // The custom typeface from assets is applied only to the "generate" label.
            Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Capture_it.ttf");
            generate.setTypeface(myTypeface);
        }

        LinearLayout rl_bix = rootview.findViewById(R.id.rl_bix);
        RelativeLayout layout_premuim = rootview.findViewById(R.id.layout_premuim);
        // An empty plan_end_date shows the promotional banner and label. Both print layouts add
        // the bill_generate line in the same case.
        if (SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date").isEmpty()) {
            rl_bix.setVisibility(View.VISIBLE);
            generate.setVisibility(View.VISIBLE);
            layout_premuim.setVisibility(View.VISIBLE);
        } else {
            rl_bix.setVisibility(View.GONE);
            generate.setVisibility(View.GONE);
            layout_premuim.setVisibility(View.GONE);
        }
        layout_premuim.setOnClickListener(v -> Utility.showPremiumFeature(getActivity(), false));
        // Hides the bill date row and sets isCross. Nothing in this fragment sets it back to
        // false, so the period line stays out of every later printout.
        bill_date_cross.setOnClickListener(v -> {
            isCross = true;
            ll_bill_date.setVisibility(View.GONE);
        });
        timeTv.setText(getString(R.string.sent_on, Utility.getCurrentDate()));
        // Hides the cross before the SMS app opens. getMobileNo reads the customer's current
        // number from the local database on each tap.
        btn_msg_share.setOnClickListener(v -> {
            bill_date_cross.setVisibility(View.GONE);
            Utility.sendSms(getActivity(), send_message, getMobileNo());
        });

        btn_img_share.setOnClickListener(v -> {
            // The storage check runs only on API 32 (S_V2) and below. Because of the &&, the
            // permission popup appears only when neither permission is granted.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                    return;
                }
            }
            // true asks the dialog for an image share. The PDF button below passes false.
            openBottomSheet(true);
        });
        btn_msg_WhatsApp.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                    return;
                }
            }
            openBottomSheet(false);
        });

        // Builds the centered-layout receipt text on each tap from the current view text and
        // fields. It hands that text, the fixed-width variant from getBillAscii, and the remaining
        // balance to PrintActivity.
        v_btn_img_print.setOnClickListener(v -> {

            String printtxt, name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
            bill_date_cross.setVisibility(View.GONE);
            // With no server reply yet, PrintActivity still starts, but both texts are only the
            // placeholder.
            if (billGetResponse == null) {
                printtxt = "Receipt Not Available";
            } else {
                printtxt = Utility.center(getString(R.string.payment_receipt));
                printtxt += "\n\n";
                printtxt += Utility.center(name) + "\n";
                printtxt += Utility.center(mobile) + "\n";
                String address = SharedPreferencesManager.getSharedString(getActivity(), "address");
                if (!TextUtils.isEmpty(address)) {
                    // Long shop addresses are split after 36 characters. A 50-character address
                    // prints as 36 characters on one line and 14 on the next, each centered.
                    if (address.length() > 36) {
                        printtxt += Utility.center(address.substring(0, 36)) + "\n";
                        printtxt += Utility.center(address.substring(36) + "\n");
                    } else {
                        printtxt += Utility.center(address + "\n");
                    }
                }
                String vendor_gst_no = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no");
                if (!TextUtils.isEmpty(vendor_gst_no))
                    printtxt += getString(R.string.label_gstin) + ": " + vendor_gst_no + "\n";

                // The date is formatted before either line is added, so a ParseException skips
                // both the receipt id line and the date line.
                try {
                    DateGeneral dateGeneral = new DateGeneral();
                    String date = "";
                    if (billGetResponse.getRecord_timestamp() != null && !billGetResponse.getRecord_timestamp().isEmpty())
                        date = dateGeneral.format_date_time_ui_two(billGetResponse.getRecord_timestamp());
                    printtxt += getString(R.string.txn_receipt_label) + ": " + billGetResponse.getId() + "\n";
                    printtxt += getString(R.string.date_str) + ": " + date + "\n";
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
                printtxt += getString(R.string.customer_name) + ": " + customer_name + " \n";
                if (!TextUtils.isEmpty(getMobileNo()))
                    printtxt += getString(R.string.mobile) + ": " + getMobileNo() + " \n";
                if (!TextUtils.isEmpty(txt_customer_address.getText().toString())) {
                    String address1 = getString(R.string.address) + ": " + txt_customer_address.getText().toString();
                    // The split is on the label-prefixed string at 32 characters. A 40-character
                    // "Address: ..." string prints 32 characters, then the last 8.
                    if (address1.length() > 32) {
                        printtxt += address1.substring(0, 32) + "\n";
                        printtxt += address1.substring(32) + "\n";
                    } else {
                        printtxt += getString(R.string.address) + ": " + txt_customer_address.getText().toString() + "\n";
                    }
                }
                if (!TextUtils.isEmpty(customerCodeValue.getText().toString())) {

                    printtxt += getString(R.string.customer_code) + ": " + Utility.centerAsciiRemoveSpace(customerCodeValue.getText().toString()) + " \n";
                }
                // Leaves out the period once the user has crossed out the bill date. A leading
                // "From " is removed, so "From X to Y" prints as "X to Y".
                if (!TextUtils.isEmpty(billGetResponse.getLast_bill()) && !isCross)
                    printtxt += getString(R.string.period) + ": " + billGetResponse.getLast_bill().replace("From ", "") + "\n";
                // The spinner is visible only when setSpinner found hardware rows. The line uses
                // the label currently selected and the list it shows.
                if (mSpnCardStb.getVisibility() == View.VISIBLE)
                    printtxt += mSpnCardStb.getSelectedItem().toString() + ": " + bdf_stb_no.getText() + " \n";

                printtxt += "--------------------------\n";
                printtxt += Utility.format(getString(R.string.detail_text), getString(R.string.amount_text));
                printtxt += "\n";
                printtxt += "--------------------------\n";
                printtxt += Utility.format(getString(R.string.prev_balance), formatter.format(prev_balance_in_double));
                printtxt += "\n";
                // The discount row appears only for a positive discount, matching the on-screen
                // row in the response callbacks.
                if (billGetResponse.getDiscount_amount() > 0.0) {
                    printtxt += Utility.format(getString(R.string.discount), formatter.format(billGetResponse.getDiscount_amount()));
                    printtxt += "\n";
                }
                printtxt += Utility.format(getString(R.string.net), formatter.format(billGetResponse.getPayment_amount()));
                printtxt += "\n";
                printtxt += "--------------------------\n";
                printtxt += Utility.format(getString(R.string.paid_amount_label), formatter.format(billGetResponse.getPaid_amount()));
                printtxt += "\n";
                printtxt += Utility.format(getString(R.string.remaining_amount), formatter.format(rem_balance_in_double));
                printtxt += "\n\n";
                if (!TextUtils.isEmpty(billGetResponse.getSource_name())) {
                    String source = getString(R.string.collected_by) + ": " + billGetResponse.getSource_name();
                    // Collector names are wrapped at 36 characters, measured on the whole
                    // "Collected by: name" string.
                    if (source.length() > 36) {
                        printtxt += source.substring(0, 36) + "\n";
                        printtxt += source.substring(36) + "\n";
                    } else {
                        printtxt += getString(R.string.collected_by) + ": " + billGetResponse.getSource_name() + "\n";
                    }
                }
                printtxt += "--------------------------\n";
                printtxt += Utility.center(getString(R.string.generatedOn) + ": " + Utility.getCurrentDateTimeDDMMYYYY()) + "\n";
                if (SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date").isEmpty())
                    printtxt += Utility.center(getString(R.string.bill_generate));
            }

            // PrintActivity receives the remaining balance as text under "remain", the centered
            // layout under "print" and the fixed-width layout under "printAscii".
            startActivity(new Intent(PaymentDisplayNewFragment.this.getActivity(), PrintActivity.class).putExtra("remain", rem_balance_in_double.toString()).putExtra("print", printtxt).putExtra("printAscii", getBillAscii()));
        });
        String profile_image = SharedPreferencesManager.getSharedString(getActivity(), Utility.PROFILE_IMAGE);
        // The logo is loaded only for non-agent roles with a stored image URL, and only from
        // Picasso's cache because of NetworkPolicy.OFFLINE. A cache miss leaves the logo view
        // unchanged.
        if (!TextUtils.isEmpty(profile_image) && !SharedPreferencesManager.isRoleAgent()) {
            Picasso.get().load(profile_image).networkPolicy(NetworkPolicy.OFFLINE).into(logoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The cached bitmap is cropped to a circle by Utility.getCircularBitmap before
                    // it is shown.
                    iv_logo.setImageBitmap(Utility.getCircularBitmap(bitmap));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        } else {
            // Without an image, or for the agent role, the logo view is removed from the layout.
            iv_logo.setVisibility(View.GONE);
        }
        return rootview;
    }

    private void openBottomSheet(boolean isImage) {
        // The cross is hidden before the dialog opens. The dialog also receives the cross view
        // itself along with the receipt layout.
        bill_date_cross.setVisibility(View.GONE);
        PaymentReceiptDialog paymentReceiptDialog = new PaymentReceiptDialog(bill_date_cross, relativeLayout_payment_display, isImage);

        Bundle args = new Bundle();
        // The dialog reads these four values from its arguments. server_cid is already mapped by
        // onActivityCreated.
        args.putBoolean("isReceipt", isReceipt);
        args.putInt("server_cid", server_cid);
        args.putString("customer_name", customer_name);
        args.putInt("customer_id", customer_id);
        paymentReceiptDialog.setCallBack(new PaymentReceiptDialog.OnDetailSet() {
            @Override
            public void onShow() {
                // While the dialog is shown, the receipt behind it shrinks to 97%. onHide restores
                // full scale and dismisses the dialog.
                rootview.animate()
                        .scaleX(0.97f)
                        .scaleY(0.97f)
                        .start();
            }

            @Override
            public void onHide() {
                rootview.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .start();
                paymentReceiptDialog.dismiss();
            }
        });
        paymentReceiptDialog.setArguments(args);
        // Without an attached activity there is no fragment manager, so nothing is shown.
        if (getActivity() != null)
            paymentReceiptDialog.show(getActivity().getSupportFragmentManager(), "Billing");
    }

    /**
     * Builds the fixed-width receipt. Each amount row uses "%1$-25s%2$7s": the label plus ": " is
     * padded to 25 columns and the amount is right-aligned in 7, for 32 in total. For example,
     * "Net: " and "1,250" give "Net: " with 20 spaces, then two spaces and "1,250". Longer values
     * are not cut, and they push the row wider.
     */
    private String getBillAscii() {
        if (billGetResponse == null) return "Receipt Not Available";

        String printtxt, name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        printtxt = Utility.centerAscii(getString(R.string.payment_receipt));
        printtxt += "\n\n";
        printtxt += Utility.centerAscii(name) + "\n";
        printtxt += Utility.centerAscii(mobile) + "\n";
        String address = SharedPreferencesManager.getSharedString(getActivity(), "address");
        // Unlike the print button's text, the shop address is centered in one piece instead of
        // being split at 36 characters.
        if (!TextUtils.isEmpty(address))
            printtxt += Utility.centerAscii(address) + "\n";
        String vendor_gst_no = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no");
        if (!TextUtils.isEmpty(vendor_gst_no))
            printtxt += getString(R.string.label_gstin) + ": " + vendor_gst_no + "\n";
        try {
            DateGeneral dateGeneral = new DateGeneral();
            // A ParseException from the date call skips only the date line, because the receipt id
            // line is added before it.
            printtxt += getString(R.string.txn_receipt_label) + ": " + billGetResponse.getId() + "\n";
            printtxt += getString(R.string.date_str) + ": " + dateGeneral.format_date_time_ui_two(billGetResponse.getRecord_timestamp()) + "\n";
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        printtxt += getString(R.string.customer_name) + ": " + customer_name + " \n";
        if (!TextUtils.isEmpty(getMobileNo()))
            printtxt += getString(R.string.mobile) + ": " + getMobileNo() + " \n";
        if (!TextUtils.isEmpty(txt_customer_address.getText().toString())) {
            String address1 = getString(R.string.address) + ": " + txt_customer_address.getText().toString();
            if (address1.length() > 32) {
                printtxt += address1.substring(0, 32) + "\n";
                printtxt += address1.substring(32) + "\n";
            } else {
                printtxt += getString(R.string.address) + ": " + txt_customer_address.getText().toString() + "\n";
            }
        }
        if (!TextUtils.isEmpty(customerCodeValue.getText().toString())) {

            printtxt += getString(R.string.customer_code) + ": " + Utility.centerAsciiRemoveSpace(customerCodeValue.getText().toString()) + " \n";
        }
        // Follows the same rules as the centered layout: the period line is left out once isCross
        // is set, and "From " is stripped.
        if (!TextUtils.isEmpty(billGetResponse.getLast_bill()) && !isCross)
            printtxt += getString(R.string.period) + ": " + billGetResponse.getLast_bill().replace("From ", "") + " \n";
        if (mSpnCardStb.getVisibility() == View.VISIBLE)
            printtxt += mSpnCardStb.getSelectedItem().toString() + ": " + bdf_stb_no.getText() + " \n";

        printtxt += "--------------------------\n";
        printtxt += String.format("%1$-25s%2$7s", getString(R.string.detail_text) + ": ", getString(R.string.amount_text));
        printtxt += "\n";
        printtxt += "--------------------------\n";
        printtxt += String.format("%1$-25s%2$7s", getString(R.string.prev_balance) + ": ", formatter.format(prev_balance_in_double));
        printtxt += "\n";
        if (billGetResponse.getDiscount_amount() > 0.0) {
            printtxt += String.format("%1$-25s%2$7s", getString(R.string.discount) + ": ", formatter.format(billGetResponse.getDiscount_amount()));
            printtxt += "\n";
        }
        printtxt += String.format("%1$-25s%2$7s", getString(R.string.net) + ": ", formatter.format(billGetResponse.getPayment_amount()));
        printtxt += "\n";
        printtxt += "--------------------------\n";
        printtxt += String.format("%1$-25s%2$7s", getString(R.string.paid_amount_label) + ": ", formatter.format(billGetResponse.getPaid_amount()));
        printtxt += "\n";
        printtxt += String.format("%1$-25s%2$7s", getString(R.string.remaining_amount) + ": ", formatter.format(rem_balance_in_double));
        printtxt += "\n";
        // Unlike the centered layout, the collected-by line is always written, even when the
        // source name is empty.
        printtxt += getString(R.string.collected_by) + ": " + billGetResponse.getSource_name() + "\n";
        printtxt += "--------------------------\n";
        // "%1$31s" right-aligns the generated-on text in 31 columns. Longer text is not truncated.
        printtxt += String.format("%1$31s", (getString(R.string.generatedOn) + ": " + Utility.getCurrentDateTimeDDMMYYYY())) + "\n";
        if (SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date").isEmpty())
            printtxt += "     " + getString(R.string.bill_generate) + "     ";
        return printtxt;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both fields hold the host activity and are used by the dialogs and callbacks after this
        // point.
        mContext = getActivity();
        mActivity = getActivity();

        Bundle arg = getArguments();
        // isReceipt is false unless the arguments carry "receipt", and it is only forwarded to the
        // share dialog.
        if (arg != null)
            isReceipt = arg.getBoolean("receipt");

        // Path 1: the host was started for the customer's latest receipt. Everything comes from
        // the intent, and the method returns after starting api_call_receipt.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("latest", false)) {
            // The receipt stays hidden until api_call_receipt gets status 1 and shows it.
            rootview.setVisibility(View.GONE);
            customer_id = getActivity().getIntent().getIntExtra(Utility.CUSTOMER_ID, 0);
            rem_balance = getActivity().getIntent().getStringExtra(Utility.RemainingBalance);

            // The server id must be mapped before getBillingAddress and getCustomerCode, because
            // both query by server_cid.
            server_cid = new CustomerLocalServer().IDLocaltoServer(mContext).get(customer_id);

            mobile = SharedPreferencesManager.getSmsDisplayNumber();
            agency_name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
            sig_text = SharedPreferencesManager.getSharedString(mContext, "sig_text");

            tv_mobile_no.setText(mobile);
            tv_agency_name.setText(agency_name);
            if (TextUtils.isEmpty(sig_text)) {
                if (getView() != null)
                    getView().findViewById(R.id.card_sign).setVisibility(View.GONE);
            } else {
                // sig_text only decides whether the signature card is shown. When it is, the card
                // shows a fixed thank-you string, and the raw sig_text goes only into the SMS
                // message.
                tv_signature_text.setText(getString(R.string.thankyouforthepayment));
            }
            // The remaining balance is shown from the intent text. For example, "-200" shows the
            // advance label with "200.0", because String.valueOf is used on the flipped double.
            rem_balance_in_double = Double.parseDouble(rem_balance);
            if (rem_balance_in_double >= 0) {

                tv_remaining_amt_label.setText(R.string.remaining_amount);
                tv_remaining_bal.setText(rem_balance);
            } else {
                tv_remaining_amt_label.setText(R.string.advance_amount);
                tv_remaining_bal.setText(String.valueOf(-(rem_balance_in_double)));
            }

            String billingAddress = getBillingAddress();
            // The customer code is loaded only on this path. The previous balance is worked out
            // later, in the receipt callback.
            getCustomerCode();
            if (!TextUtils.isEmpty(billingAddress)) {
                ll_address.setVisibility(View.VISIBLE);
                txt_customer_address.setText(billingAddress);
            } else {
                ll_address.setVisibility(View.GONE);
            }
            api_call_receipt();
            return;
        }
        String parentRole = SharedPreferencesManager.getSharedString(mContext, "parent_role");
        // Print is offered only when the user's role or parent role is one of the listed codes.
        // Path 1 returned earlier, so there the print button keeps its layout visibility.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("3") || parentRole.equalsIgnoreCase("3") || SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") || parentRole.equals("5") || parentRole.equals("11")) {
            v_btn_img_print.setVisibility(View.VISIBLE);
        } else {
            v_btn_img_print.setVisibility(View.GONE);
        }

        mobile = SharedPreferencesManager.getSmsDisplayNumber();
        agency_name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        sig_text = SharedPreferencesManager.getSharedString(mContext, "sig_text");

        if (TextUtils.isEmpty(sig_text)) {
            if (getView() != null)
                getView().findViewById(R.id.card_sign).setVisibility(View.GONE);
        } else {
            tv_signature_text.setText(getString(R.string.thankyouforthepayment));
        }

        tv_mobile_no.setText(mobile);
        tv_agency_name.setText(agency_name);

        // Any exception in this block, such as a missing argument bundle or an unparsable balance,
        // replaces the request with TxnRequest(-1). Labels already set before the throw are kept.
        try {
            Bundle bundle = getArguments();
            // The TxnRequest identifies the payment that api_call asks the server for.
            txnRequest = (TxnRequest) bundle.getSerializable(Utility.PAYMENT_TRANSFER_EXTRA_TAG);
            customer_id = bundle.getInt(Utility.CUSTOMER_ID);
            rem_balance = bundle.getString(Utility.RemainingBalance);
            if (rem_balance != null) {
                rem_balance_in_double = Double.parseDouble(rem_balance);
            }
            if (rem_balance_in_double >= 0) {

                tv_remaining_amt_label.setText(R.string.remaining_amount);
                tv_remaining_bal.setText(rem_balance);
            } else {
                tv_remaining_amt_label.setText(R.string.advance_amount);
                tv_remaining_bal.setText(String.valueOf(-(rem_balance_in_double)));
            }
            String prev_balance = bundle.getString(Utility.PreviousBalance);
            if (prev_balance != null) {
                prev_balance_in_double = Double.parseDouble(prev_balance);
            }
            // Same sign rule as the remaining balance, but using Utility.format_amount. A value of
            // -75 shows the deposit label with 75 formatted.
            if (prev_balance_in_double >= 0) {

                tv_prev_balance_label.setText(R.string.prev_balance);
                tv_prev_balance.setText(Utility.format_amount(prev_balance_in_double));
            } else {
                tv_prev_balance_label.setText(R.string.prev_deposit);
                tv_prev_balance.setText(Utility.format_amount(-(prev_balance_in_double)));
            }
        } catch (Exception e) {
            txnRequest = new TxnRequest(-1);
        }

        // Mapped here because the billing address lookup below queries by server_cid.
        server_cid = new CustomerLocalServer().IDLocaltoServer(mContext).get(customer_id);

        String billingAddress = getBillingAddress();
        if (!TextUtils.isEmpty(billingAddress)) {
            ll_address.setVisibility(View.VISIBLE);
            txt_customer_address.setText(billingAddress);
        } else {
            ll_address.setVisibility(View.GONE);
        }

        // Path 2 ends by fetching the payment described by txnRequest.
        api_call();
    }

    private void api_call() {
        // setSpinner runs before the request, so the hardware numbers are ready for printing as
        // soon as the reply is drawn.
        setSpinner();
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.getting_it_from_server));
        pd.show();
        // The second argument is the media type string passed to the service factory for this API
        // version.
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");

        Call<PaymentDisplay> call;
        // For role code "9", the same request goes to an explicit agent path. Other roles use the
        // service's default route.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9"))
            call = uli.PaymentDisplayServer(txnRequest, "api/agent/customers/show-payment");
        else
            call = uli.PaymentDisplayServer(txnRequest);

        call.enqueue(new Callback<PaymentDisplay>() {
            @Override
            public void onResponse(@NonNull Call<PaymentDisplay> call, @NonNull Response<PaymentDisplay> response) {
                // billGetResponse is cleared before the response is checked, so after an
                // unsuccessful reply the print button prints "Receipt Not Available".
                billGetResponse = null;
                // The progress dialog is dismissed through Utility with the stored activity,
                // before the attached check below.
                Utility.dismissProgressDialog(mActivity, pd);
                // The progress dialog is closed first, then nothing is drawn for a detached
                // fragment. A failed reply or an empty body shows the server issue message.
                if (!isAdded())
                    return;

                billGetResponse = response.isSuccessful() ? response.body() : null;
                if (billGetResponse != null) {
                    rootview.setVisibility(View.VISIBLE);
                    customer_name = billGetResponse.getCustomer_name();
                    tv_customer_name.setText(customer_name);
                    tv_transaction_id.setText(String.valueOf(billGetResponse.getId()));
                    // s is reused: after the discount and net lines it holds the formatted payment
                    // amount. That amount is what send_message reports, not the paid amount.
                    String s = Utility.fmt(billGetResponse.getPaid_amount());
                    tv_paid_amt.setText(s);
                    if (billGetResponse.getDiscount_amount() > 0) {
                        s = Utility.fmt(billGetResponse.getDiscount_amount());
                        tv_discount.setText(s);
                        ll_discount.setVisibility(View.VISIBLE);
                        ll_discount_view.setVisibility(View.VISIBLE);
                    } else {
                        ll_discount.setVisibility(View.GONE);
                        ll_discount_view.setVisibility(View.GONE);
                    }
                    s = Utility.fmt(billGetResponse.getPayment_amount());
                    tv_net_amt.setText(s);
                    tv_collectorName.setText(billGetResponse.getSource_name());
                    // An empty comment hides the whole comment row. Otherwise the row shows the
                    // text.
                    if (TextUtils.isEmpty(billGetResponse.getComment())) {
                        if (getView() != null)
                            getView().findViewById(R.id.ll_comment).setVisibility(View.GONE);
                    } else {
                        tv_comment.setText(billGetResponse.getComment());
                    }

                    if (billGetResponse.getRecord_timestamp() != null) {
                        try {
                            DateGeneral dateGeneral = new DateGeneral();
                            tv_record_timestamp.setText(String.valueOf(dateGeneral.format_date_time_ui_two(billGetResponse.getRecord_timestamp())));

                        } catch (ParseException e) {
                            Log.d("Exception", e.toString());
                        }
                    }

                    // The format is chosen by the sign of the original balance text.
                    // tv_remaining_bal already holds the sign-flipped number, so a deposit message
                    // shows a positive amount.
                    if (Double.parseDouble(rem_balance) >= 0) {

                        send_message = getString(R.string.payment_display_send_message_format, Utility.getCurrencySymbol() + s, Utility.getCurrencySymbol() + tv_remaining_bal.getText().toString(), agency_name + " " + mobile, sig_text);
                    } else {

                        send_message = getString(R.string.payment_display_send_message_format_deposit, Utility.getCurrencySymbol() + s, Utility.getCurrencySymbol() + tv_remaining_bal.getText().toString(), agency_name + " " + mobile, sig_text);
                    }
                    tvBillDate.setText(billGetResponse.getLast_bill());

                    if (billGetResponse.getPayment_mode() != null) {
                        // Server payment modes are 1-based and the string array is 0-based. Mode
                        // "3" shows array entry 2, and "0" or any negative value shows entry 0.
                        int i = Integer.parseInt(billGetResponse.getPayment_mode());
                        if (i < 1) {
                            i = 0;
                        } else {
                            i = i - 1;
                        }
                        String total_payment_mode = getResources().getStringArray(R.array.payment_mode)[i];
                        tv_payment_mode.setText(total_payment_mode);
                    }
                    final String string_signature = billGetResponse.getImage_url();
                    if (string_signature != null && !string_signature.isEmpty()) {
                        // The signature is tried from the cache first, and onError retries the
                        // same URL with the default network policy. An empty URL hides the
                        // signature row.
                        Picasso.get().load(string_signature).networkPolicy(NetworkPolicy.OFFLINE).into(iv_signature, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                                Picasso.get().load(string_signature).into(iv_signature);
                            }
                        });
                    } else
                        linear_sig.setVisibility(View.GONE);
                } else {
                    Toast.makeText(mContext, R.string.server_issue, Toast.LENGTH_SHORT).show();
                    mActivity.onBackPressed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<PaymentDisplay> call, @NonNull Throwable t) {
                // Network and JSON parse failures both show the connect-to-internet message. Any
                // other error shows the throwable's own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
                Utility.dismissProgressDialog(mActivity, pd);
            }
        });
    }

    //get the billing address of this customer
    private String getBillingAddress() {
        // Returns "" when no customer row matches server_cid. Only the first matching row is read,
        // so server_cid must already be mapped.
        String addressName = "";
        Cursor c = DbHelper.instance.getWritableDatabase().rawQuery("SELECT billing_address FROM customer where server_cid = " + server_cid, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            addressName = c.getString(c.getColumnIndexOrThrow("billing_address"));
        }
        if (c != null) {
            c.close();
        }
        return addressName;
    }

    //get the customer code of this customer
    private void getCustomerCode() {
        // Reads the code for server_cid and shows its row only when the code is non-empty. A null
        // column value is treated like an empty one and hides the row.
        String customerCode = "";
        Cursor c = DbHelper.instance.getWritableDatabase().rawQuery("SELECT customer_code FROM customer where server_cid = " + server_cid, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            customerCode = c.getString(c.getColumnIndexOrThrow("customer_code"));
        }
        if (c != null) {
            c.close();
        }
        if (customerCode != null && !customerCode.isEmpty()) {
            ll_customerCode.setVisibility(View.VISIBLE);
            customerCodeValue.setText(customerCode);
        } else {
            ll_customerCode.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the address and code lookups, this one is keyed by the local _id in customer_id. It
     * returns "" when no row matches, which drops the mobile line from printouts.
     */
    private String getMobileNo() {
        String mobile = "";
        Cursor c = DbHelper.instance.getWritableDatabase().rawQuery("SELECT mobile1 FROM customer where _id = " + customer_id, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            mobile = c.getString(c.getColumnIndexOrThrow("mobile1"));
        }
        if (c != null) {
            c.close();
        }
        return mobile;
    }

    /**
     * Fetches the latest receipt for the customer, then fills the same views as api_call. It also
     * derives the previous balance, since the intent carries only the remaining balance.
     */
    private void api_call_receipt() {
        setSpinner();
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(mContext.getString(R.string.getting_it_from_server));
        // Non-cancelable, so the user waits until the callback below dismisses it.
        pd.setCancelable(false);
        pd.show();
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        // Mapped again here, because the request body is a JustId built from the server id.
        server_cid = new CustomerLocalServer().IDLocaltoServer(mContext).get(customer_id);
        uli.getReceiptId(new JustId(server_cid)).enqueue(new Callback<LatestPaymentResponse>() {
            @Override
            public void onResponse(@NonNull Call<LatestPaymentResponse> call, @NonNull Response<LatestPaymentResponse> response) {

                // Both callbacks run their UI work inside getAvailableActivity, and the progress
                // dialog is dismissed only from there.
                getAvailableActivity(new IActivityEnabledListener() {
                    @Override
                    public void onActivityEnabled(FragmentActivity activity) {
                        pd.dismiss();
                        // An HTTP failure or an empty body shows the HTTP status message and stops
                        // before any field is set.
                        if (!response.isSuccessful() || response.body() == null) {
                            CheckConstraint.getbuilder(mContext, response.message());
                            return;
                        }

                        int status_code = response.body().getStatusCode();

                        // Status 1 carries a payment to display and status 0 carries a message.
                        // Any other status only closes the progress dialog.
                        if (status_code == 1) {
                            billGetResponse = response.body().getPaymentDisplay();
                            rootview.setVisibility(View.VISIBLE);
                            customer_name = billGetResponse.getCustomer_name();
                            tv_customer_name.setText(customer_name);
                            tv_transaction_id.setText(String.valueOf(billGetResponse.getId()));
                            String s = Utility.fmt(billGetResponse.getPaid_amount());
                            tv_paid_amt.setText(s);
                            if (billGetResponse.getDiscount_amount() > 0) {
                                s = Utility.fmt(billGetResponse.getDiscount_amount());
                                tv_discount.setText(s);
                                ll_discount.setVisibility(View.VISIBLE);
                                ll_discount_view.setVisibility(View.VISIBLE);
                            } else {
                                ll_discount.setVisibility(View.GONE);
                                ll_discount_view.setVisibility(View.GONE);
                            }
                            s = Utility.fmt(billGetResponse.getPayment_amount());
                            tv_net_amt.setText(s);
                            tv_collectorName.setText(billGetResponse.getSource_name());


                            if (billGetResponse.getRecord_timestamp() != null) {
                                try {
                                    DateGeneral dateGeneral = new DateGeneral();
                                    tv_record_timestamp.setText(String.valueOf(dateGeneral.format_date_time_ui_two(billGetResponse.getRecord_timestamp())));

                                } catch (ParseException e) {
                                    Log.d("Exception", e.toString());
                                }
                            }

                            if (TextUtils.isEmpty(billGetResponse.getComment())) {
                                if (getView() != null)
                                    getView().findViewById(R.id.ll_comment).setVisibility(View.GONE);
                            } else {
                                tv_comment.setText(billGetResponse.getComment());
                            }
                            // Uses the intent's balance text to choose the format, with s holding
                            // the formatted payment amount as in api_call.
                            if (Double.parseDouble(rem_balance) >= 0) {

                                send_message = activity.getString(R.string.payment_display_send_message_format, Utility.getCurrencySymbol() + s, Utility.getCurrencySymbol() + tv_remaining_bal.getText().toString(), agency_name + " " + mobile, sig_text);
                            } else {

                                send_message = activity.getString(R.string.payment_display_send_message_format_deposit, Utility.getCurrencySymbol() + s, Utility.getCurrencySymbol() + tv_remaining_bal.getText().toString(), agency_name + " " + mobile, sig_text);
                            }

                            // The previous balance is rebuilt as remaining balance plus payment
                            // amount. For example, remaining 300 and payment 450 give 750.
                            // Remaining -100 and payment 50 give -50, shown under the deposit
                            // label as 50.
                            prev_balance_in_double = rem_balance_in_double + billGetResponse.getPayment_amount();
                            if (prev_balance_in_double >= 0) {

                                tv_prev_balance_label.setText(R.string.prev_balance);
                                tv_prev_balance.setText(Utility.format_amount(prev_balance_in_double));
                            } else {
                                tv_prev_balance_label.setText(R.string.prev_deposit);
                                tv_prev_balance.setText(Utility.format_amount(-(prev_balance_in_double)));
                            }

                            tvBillDate.setText(billGetResponse.getLast_bill());

                            if (billGetResponse.getPayment_mode() != null) {
                                // Uses the same 1-based to 0-based mapping as api_call: mode "2"
                                // shows entry 1.
                                int i = Integer.parseInt(billGetResponse.getPayment_mode());
                                if (i < 1) {
                                    i = 0;
                                } else {
                                    i = i - 1;
                                }
                                String total_payment_mode = activity.getResources().getStringArray(R.array.payment_mode)[i];
                                tv_payment_mode.setText(total_payment_mode);
                            }
                            final String string_signature = billGetResponse.getImage_url();

                            if (string_signature != null && !string_signature.isEmpty()) {
                                Picasso.get().load(string_signature).networkPolicy(NetworkPolicy.OFFLINE).into(iv_signature, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        Picasso.get().load(string_signature).into(iv_signature);
                                    }
                                });
                            } else
                                linear_sig.setVisibility(View.GONE);
                        } else if (status_code == 0) {
                            // This fragment's own getbuilder is used, so pressing OK also leaves
                            // the screen through onBackPressed.
                            getbuilder(mContext, response.body().getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<LatestPaymentResponse> call, @NonNull Throwable t) {
                getAvailableActivity(activity -> {
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        // Uses the same failure rule as api_call, with the dialog closed after the
                        // message.
                        CheckConstraint.getbuilder(getActivity(), activity.getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(activity, t.getMessage());
                    }
                    Utility.dismissProgressDialog(activity, pd);
                });
            }
        });
    }

    /**
     * Shows msg with an OK button that closes the dialog and calls back on mActivity. The context
     * is cast to Activity: a non-Activity context throws, and the exception is caught and logged
     * without a dialog. Nothing is shown when the activity is finishing.
     */
    public void getbuilder(Context context, String msg) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setPositiveButton(R.string.ok,
                    (arg0, arg1) -> {
                        arg0.dismiss();
                        if (mActivity != null)
                            mActivity.onBackPressed();
                    });
            alertDialogBuilder.setMessage(msg);
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }
}
