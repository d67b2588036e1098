/*
 * Shows one customer's bill, either a saved bill fetched by transaction or a date-range preview
 * that can still be edited and saved. loadActivityData reads the fragment arguments and resolves
 * local and server customer ids. It then starts a cursor loader for the customer's contact and GST
 * details, and calls either api_call or getBillInDateRange. Each network callback fills the views
 * and stores billGetResponse, billAdapter, customer_name and send_message. The share, print and
 * WhatsApp actions and the two receipt builders all read those fields, so they only show a real
 * bill once a callback has run. In preview mode, the edit dialog adds extra line items, and
 * CallApi saves the bill synchronously on an executor thread and then re-syncs the local customer
 * table.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.JsonSyntaxException;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.cyrovia.cyrovia.Adapter.EditBillItemAdapter;
import com.cyrovia.cyrovia.Interfaces.BtnRecordDisableEnabled;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.CableBillNewFragment;
import com.cyrovia.cyrovia.NewUI.PrintActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.Balance.EditBillItem;
import com.cyrovia.cyrovia.model.Balance.SaveGeneratedBillRequest;
import com.cyrovia.cyrovia.model.BillDisplayByDateRequest;
import com.cyrovia.cyrovia.model.BillDisplayTransfer;
import com.cyrovia.cyrovia.model.BillGetResponse;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.JustId;
import com.cyrovia.cyrovia.model.TxnRequest;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.cyrovia.cyrovia.widget.TouchEffectTextView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment that implements the loader callbacks for its own customer-detail cursor and uses
 * BaseFragment's getAvailableActivity to reach the host activity from click listeners and network
 * callbacks. It has no constructor arguments; everything it shows comes from the fragment
 * arguments, shared preferences, the local database and the server responses.
 */
public class BillDisplayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        LifecycleOwner {
    private static final String TAG = "TAG";
    /**
     * Projection for the customer-detail cursor. The COL_ constants further down are positions in
     * this array, so reordering or inserting a column means updating COL_MOBILE1, COL_GST_NO,
     * COL_GST_APPLICABLE and COL_BILLING_ADDRESS as well.
     */
    private static final String[] DETAIL_COLUMN = new String[]{
            "_id",
            "mobile1",
            "mobile2",
            "gst_no",
            "igst_applicable",
            "billing_address",
    };
    /**
     * Several of these rows come from the same included item layout, so their label and amount
     * views share ids. Each one is looked up inside its own row container in onCreateView rather
     * than on rootview.
     */
    private TextView tv_cust_name, tv_cust_address, tv_total_amt, tv_total_amt_label, bdf_cust_code, tv_dist_name, tv_prev_balance_amt, tv_prev_balance_amt_label, tv_final_balance_amt, tv_final_balance_amt_label;
    private TextView tv_bill_date_range, gst_label;
    private ListView lv_product_sub_totals;
    // Picasso holds its Target weakly; this keeps the logo's Target until it is called.
    private Target logoTarget;
    private View rootview, gstView, v_btn_img_print;
    private TextView gst_amt;
    /**
     * True when a saved bill is shown by transaction id and false for a date-range preview. It
     * starts true, so when no BillDisplayTransfer argument is given the fragment takes the
     * saved-bill path in loadActivityData.
     */
    private boolean display_by_id = true;
    private ShimmerFrameLayout s_1, s_2, s_3, s_4, s_5;
    private BillDisplayByDateRequest billDisplayByDateRequest;
    /**
     * total_bill_anount is the current bill's total, rewritten by every callback and by both
     * receipt builders. end_bal is the closing balance passed in the arguments for the latest-bill
     * path (sendSS), and is used there in place of the transfer's current balance.
     */
    private double total_bill_anount, end_bal;
    /**
     * The message field of the latest-bill response. When it is set, it is appended on a new line
     * after send_message in both share intents.
     */
    private String link;
    /**
     * The local id selects the customer row for the cursor loader. The server id is used in every
     * server request and in getCustomerCode. Both start at 0, and 0 is treated as "not resolved"
     * in loadActivityData and getBillInDateRange.
     */
    private int local_cid = 0, server_cid = 0;
    private TextView bdf_cust_gstin, bdf_dist_gstin, tv_bill_no, tv_dist_mob, tv_stb_no;
    /**
     * mobile1 and billingAddress come from the customer cursor. sig_text, dist_name and mobile
     * come from preferences in loadActivityData. send_message and customer_name are built in the
     * network callbacks and read by the share actions.
     */
    private String mobile1, billingAddress, sig_text, dist_name, mobile, send_message, customer_name;
    /**
     * Set from the "send_ss" argument equal to 1. It selects the latest-bill request in api_call
     * and the end_bal figures in the receipt builders.
     */
    private boolean sendSS = false;
    /**
     * GST type read from the customer row: 0 hides the GST row, 1 labels it CGST/SGST and 2 labels
     * it IGST. The network callbacks read it when they run, so the label they set reflects
     * whatever the loader has stored by that time.
     */
    private int gstType = 0;
    /**
     * Starts empty, so the receipt builders print a header with no item rows until a callback
     * installs an adapter. The callbacks and the edit dialog each replace it with a new instance
     * instead of mutating it.
     */
    private BillAdapter billAdapter = new BillAdapter();
    private View v_customer_delivery;
    private TextView tvTotalDelivery, tvTotalDeliveryAmt;
    /**
     * total is the sum of the items added in the edit dialog and is sent as the bill amount when
     * the preview is saved. billTotal is the preview's final balance, stored by
     * getBillInDateRange. The edit dialog shows total plus billTotal as the new final balance.
     */
    private Double total = 0.00, billTotal = 0.00;
    /**
     * US locale gives comma grouping and a dot decimal. onCreateView caps it at two fraction
     * digits, so 1234.5 prints as 1,234.5 and 1234.567 prints as 1,234.57.
     */
    private final NumberFormat formatter = NumberFormat.getInstance(Locale.US);
    private static final int CUSTOMER_DETAIL_LOADER = 0;
    /**
     * Carries the customer id, transaction id, date range, period, current balance and mode. The
     * preview and save requests dereference it without a null check; api_call and loadActivityData
     * wrap their use in try/catch.
     */
    private BillDisplayTransfer billDisplayTransfer;
    /**
     * Callback received as a Parcelable argument. It is re-enabled in every response and failure
     * handler of the bill requests, so the caller's button comes back however the request ends.
     */
    private BtnRecordDisableEnabled btnRecordDisableEnabled;
    /**
     * Defaults to GENERATE_BILL and is replaced by the "called_from" argument when one is present.
     * ADD_NEW_CUSTOMER keeps the share row visible in preview mode and hides the generate/edit
     * row.
     */
    private CableBillNewFragment.CALLED_FROM called_from = CableBillNewFragment.CALLED_FROM.GENERATE_BILL;
    private LinearLayout ll_generate_edit;
    /**
     * Holds the last edit dialog so that the Add button can dismiss it after applying the items.
     */
    private AlertDialog alertDialog;
    private View v_share_layout;
    private RelativeLayout layout_premuim;
    /**
     * Set-top box or modem number. It is cleaned of JSON punctuation in onLoadFinished and printed
     * only when non-empty.
     */
    private String stbNo = null;
    private Button btn_generate;
    /**
     * Written by saveGeneratedBill on the executor thread and read in CallApi.onPostExecute to
     * choose between finishing the activity and showing an error toast.
     */
    private boolean billSaved = false;
    /**
     * The last bill body stored by a saved-bill or preview callback. getBillUni and getBillAscii
     * return a fixed "not available" text while it is null.
     */
    private BillGetResponse billGetResponse;
    private TextView bdf_invoiceDate;
    /**
     * The items added in the edit dialog. The dialog's adapter is built on this list, so reopening
     * the dialog shows the earlier entries, and the list is sent with the save request.
     */
    private List<EditBillItem> editBillItems = new ArrayList<>();
    /**
     * Products of the current preview. Only getBillInDateRange assigns this field, and the edit
     * dialog rebuilds the bill list from it; the other callbacks use a local list of the same
     * name.
     */
    private List<BillGetResponse.Product_Total> products_splitup = new ArrayList<>();
    private static final int COL_MOBILE1 = 1;
    private static final int COL_GST_NO = 3;
    private static final int COL_GST_APPLICABLE = 4;
    private static final int COL_BILLING_ADDRESS = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that the fragment contributes to the options menu, so the host asks it for menu
        // items.
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the bill layout, binds the views, applies preference-driven visibility and wires
     * every button. No bill data is loaded here; that starts in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.bill_frag2, container, false);
        tv_cust_name = rootview.findViewById(R.id.bdf_cust_name);
        tv_cust_address = rootview.findViewById(R.id.bdf_cust_address);
        bdf_cust_code = rootview.findViewById(R.id.bdf_cust_code);
        TextView generate = rootview.findViewById(R.id.generate);
        bdf_invoiceDate = rootview.findViewById(R.id.bdf_invoiceDate);

        s_3 = rootview.findViewById(R.id.s_3);
        s_2 = rootview.findViewById(R.id.s_2);
        s_1 = rootview.findViewById(R.id.s_1);
        s_5 = rootview.findViewById(R.id.s_5);
        s_4 = rootview.findViewById(R.id.s_4);
        ImageView iv_logo = rootview.findViewById(R.id.iv_logo);
        LinearLayout rl_bix = rootview.findViewById(R.id.rl_bix);
        layout_premuim = rootview.findViewById(R.id.layout_premuim);
        // An empty plan_end_date shows the branding block and the "generate" label; any stored
        // value hides both. The same key decides the premium banner in showPremuim and the footer
        // line in both receipts.
        String planNo = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");

        if (planNo.isEmpty()) {
            rl_bix.setVisibility(View.VISIBLE);
            generate.setVisibility(View.VISIBLE);
        } else {
            rl_bix.setVisibility(View.GONE);
            generate.setVisibility(View.GONE);
        }

        // Tapping the banner hands off to Utility.showPremiumFeature with the host activity.
        layout_premuim.setOnClickListener(v -> {
            Utility.showPremiumFeature(getActivity(), false);
        });

        TextView tv_time = rootview.findViewById(R.id.tv_time);
        ll_generate_edit = rootview.findViewById(R.id.ll_generate_edit);
        Button bdf_btn_edit_bill = rootview.findViewById(R.id.bdf_btn_edit_bill);
        tv_bill_date_range = rootview.findViewById(R.id.tv_bill_date_range);
        tv_sig_text = rootview.findViewById(R.id.bdf_sig_text);
        tv_bill_no = rootview.findViewById(R.id.bdf_bill_no);
        tv_dist_name = rootview.findViewById(R.id.bdf_dist_name);
        TextView tv_dist_address = rootview.findViewById(R.id.bdf_dist_address);
        // The typeface is loaded from the app assets only while attached, because getActivity() is
        // needed to reach the AssetManager.
        if (getActivity() != null) {
            Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "Anton-Regular.ttf");
            tv_dist_name.setTypeface(custom_font);
            generate.setTypeface(custom_font);
        }

        bdf_cust_gstin = rootview.findViewById(R.id.bdf_cust_gstin);
        bdf_dist_gstin = rootview.findViewById(R.id.bdf_dist_gstin);
        tv_dist_mob = rootview.findViewById(R.id.bdf_dist_mob);
        tv_stb_no = rootview.findViewById(R.id.bdf_stb_no);
        // The total, previous balance and GST rows are separate includes. Finding the child views
        // through each container keeps the lookup inside the right row even though the child ids
        // repeat.
        View current_balance_amt = rootview.findViewById(R.id.main_sub_total);
        tv_total_amt_label = current_balance_amt.findViewById(R.id.bdf_li_main_total_name);
        tv_total_amt = current_balance_amt.findViewById(R.id.bdf_li_main_total_amount);
        View tax_amt = rootview.findViewById(R.id.bdf_remaining_amt);
        tv_prev_balance_amt_label = tax_amt.findViewById(R.id.bdf_li_total_name);
        tv_prev_balance_amt = tax_amt.findViewById(R.id.bdf_li_total_amount);
        gstView = rootview.findViewById(R.id.bdf_gst_amt);
        gst_label = gstView.findViewById(R.id.bdf_li_gst_name);
        gst_amt = gstView.findViewById(R.id.bdf_li_gst_amount);
        v_share_layout = rootview.findViewById(R.id.layout_for_share);
        View v_btn_msg_share = rootview.findViewById(R.id.btn_msg_share);
        View v_btn_img_share = rootview.findViewById(R.id.btn_image_share);
        v_btn_img_print = rootview.findViewById(R.id.btn_msg_print);
        View v_btn_whatsapp = rootview.findViewById(R.id.btn_msg_whatsApp);
        // The distributor address line is shown only when the "address" preference is non-empty.
        String address = SharedPreferencesManager.getSharedString(getActivity(), "address");

        if (!address.isEmpty()) {
            tv_dist_address.setText(address);
            tv_dist_address.setVisibility(View.VISIBLE);
        } else {
            tv_dist_address.setVisibility(View.GONE);
        }

        String image_url = SharedPreferencesManager.getSharedString(getActivity(), Utility.PROFILE_IMAGE);
        // The logo is hidden when no profile image URL is stored, and also for the agent role.
        if (TextUtils.isEmpty(image_url) || SharedPreferencesManager.isRoleAgent()) {
            iv_logo.setVisibility(View.GONE);
        } else {
            // NetworkPolicy.OFFLINE makes Picasso use only what it already has cached. A logo that
            // has never been downloaded fails silently and the view keeps its layout image.
            Picasso.get().
                    load(image_url).
                    networkPolicy(NetworkPolicy.OFFLINE).
                    into(logoTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap1, Picasso.LoadedFrom from) {
                            // The loaded bitmap is cropped to a circle by the utility before being
                            // shown.
                            iv_logo.setImageBitmap(Utility.getCircularBitmap(bitmap1));
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }
                    });
        }

        ((TextView) v_btn_msg_share.findViewById(R.id.pi_text)).setText(R.string.text);
        ((ImageView) v_btn_msg_share.findViewById(R.id.pi_image)).setImageResource(R.drawable.sms);
        ((TextView) v_btn_img_share.findViewById(R.id.pi_text)).setText(R.string.image);
        ((ImageView) v_btn_img_share.findViewById(R.id.pi_image)).setImageResource(R.drawable.share);
        ((TextView) v_btn_img_print.findViewById(R.id.pi_text)).setText(R.string.print);
        ((ImageView) v_btn_img_print.findViewById(R.id.pi_image)).setImageResource(R.mipmap.receipt_printer);
        ((TextView) v_btn_whatsapp.findViewById(R.id.pi_text)).setText(R.string.whatsApp);
        ((ImageView) v_btn_whatsapp.findViewById(R.id.pi_image)).setImageResource(R.mipmap.whatsapp);
        v_customer_delivery = rootview.findViewById(R.id.bdf_customer_delivery);
        tvTotalDelivery = v_customer_delivery.findViewById(R.id.bdf_li_total_name);
        tvTotalDeliveryAmt = v_customer_delivery.findViewById(R.id.bdf_li_total_amount);


        // Must be set before either receipt builder or the list formats amounts.
        formatter.setMaximumFractionDigits(2);
        // The "sent on" label uses the date at the time the view is created, not the bill date.
        tv_time.setText(getString(R.string.sent_on, Utility.getCurrentDate()));
        btn_generate = rootview.findViewById(R.id.bdf_btn_generate);
        // Generating is meaningful only for a preview. In saved-bill mode the click is logged and
        // nothing else happens.
        btn_generate.setOnClickListener(v -> {
            MyApplication.sendLog("Generate Bill Button");
            if (!display_by_id) {
                saveGenerateBill(getActivity());
            }
        });

        v_btn_msg_share.setOnClickListener(view -> getAvailableActivity((fragmentActivity) -> {
            MyApplication.sendLog("Message Button In Bill Share");
            // send_message and mobile1 stay null until a bill callback and the customer loader
            // have run, so a tap before that passes nulls to Utility.sendSms.
            Utility.sendSms(getActivity(), send_message, mobile1);
        }));
        v_btn_img_share.setOnClickListener(view -> getAvailableActivity((fragmentActivity) -> {
            MyApplication.sendLog("Image Button In Bill Share");
            // In saved-bill mode this button shares a screenshot. In preview mode the same button
            // saves the previewed bill through BillGenerateCall.
            if (display_by_id) {
                // On API 32 (S_V2) and below, storage permission is checked first. The permission
                // popup appears only when both write and read are denied; if either is granted the
                // share goes ahead.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                        ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                } else {
                    share();
                }
            } else {
                BillGenerateCall();
            }
        }));
        v_btn_img_print.setOnClickListener(view -> getAvailableActivity((fragmentActivity) -> {
            MyApplication.sendLog("Print Button In Bill Share");
            // Both receipt variants are passed to PrintActivity, which receives them under the
            // "print" and "printAscii" extras.
            startActivity(new Intent(fragmentActivity, PrintActivity.class).
                    putExtra("print", getBillUni()).
                    putExtra("printAscii", getBillAscii()));
        }));

        v_btn_whatsapp.setOnClickListener(view -> getAvailableActivity((fragmentActivity) -> {
            MyApplication.sendLog("Whatsapp Button In Bill Share");
            // Same storage-permission gate as the image share, then the choice between the two
            // WhatsApp variants.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Utility.showdialogWritePermissionPopup(getActivity(), false);
            } else {
                showdialogWhatsapps();
            }
        }));

        // The final balance row is another instance of the shared total-row layout, looked up
        // through its own container.
        View remaining_amt = rootview.findViewById(R.id.bdf_final_balance_amt);
        tv_final_balance_amt_label = remaining_amt.findViewById(R.id.bdf_li_total_name);
        tv_final_balance_amt = remaining_amt.findViewById(R.id.bdf_li_total_amount);
        lv_product_sub_totals = rootview.findViewById(R.id.lv_sub_product);
        View v_empty_list = rootview.findViewById(R.id.bdf_tv_empty_list);
        // The list shows the empty-state view whenever its adapter is null or has no rows.
        lv_product_sub_totals.setEmptyView(v_empty_list);
        rootview.setVisibility(View.VISIBLE);
        // The generate/edit row starts hidden. The preview callback decides whether to show it
        // once it knows the bill amount.
        ll_generate_edit.setVisibility(View.GONE);


        bdf_btn_edit_bill.setOnClickListener(view -> showEditBillDialog());
        return rootview;
    }

    /**
     * Shows a dialog with two choices. The business entry calls shareWhatsapp(false) and the
     * standard entry calls shareWhatsapp(true), which selects the target package in
     * image_uri_Whatsapp. The dialog is not dismissed by either choice.
     */
    private void showdialogWhatsapps() {
        if (getActivity() != null) {
            Dialog bottomSheetDialog = new Dialog(getActivity());
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog_view = inflater.inflate(R.layout.bottomsheet_whatsapp_share, null, false);
            bottomSheetDialog.setContentView(dialog_view);
            bottomSheetDialog.setCancelable(true);
            if (bottomSheetDialog.getWindow() != null) {
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            LinearLayout ll_whatsapp_business = dialog_view.findViewById(R.id.ll_whatsapp_business);
            LinearLayout ll_whatsapp = dialog_view.findViewById(R.id.ll_whatsapp);

            ll_whatsapp_business.setOnClickListener(v -> {
                shareWhatsapp(false);
            });
            ll_whatsapp.setOnClickListener(v -> {
                shareWhatsapp(true);
            });
            bottomSheetDialog.show();
        }
    }

    /**
     * Opens a dialog for adding extra bill items. The plus icon adds the typed item to the dialog
     * list. The Add button also adds any complete pending item, then pushes the list into the
     * on-screen bill, recomputes the balance and closes the dialog.
     */
    private void showEditBillDialog() {
        getAvailableActivity(fragmentActivity -> {
            MyApplication.sendLog("Edit Bill Button");
            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
            View dialogView = LayoutInflater.from(fragmentActivity).inflate(R.layout.dialog_edit_bill, null, false);

            TouchEffectTextView tv_add = dialogView.findViewById(R.id.tv_add);
            RecyclerView rv_add_items = dialogView.findViewById(R.id.rv_items);
            ImageView iv_add_item = dialogView.findViewById(R.id.iv_add_item);
            EditText et_amount = dialogView.findViewById(R.id.et_amount);
            EditText et_item = dialogView.findViewById(R.id.et_item);
            TextView tv_ruppee = dialogView.findViewById(R.id.iv_ruppee);

            // The currency symbol beside the amount field comes from the same utility used for the
            // printed amounts.
            tv_ruppee.setText(Utility.getCurrencySymbol());

            // Built on the editBillItems field, so items from an earlier session are still shown
            // and can be extended.
            EditBillItemAdapter editBillItemAdapter = new EditBillItemAdapter(fragmentActivity, editBillItems);
            rv_add_items.setLayoutManager(new LinearLayoutManager(fragmentActivity));
            rv_add_items.setAdapter(editBillItemAdapter);

            // The description is checked before the amount, so only one error shows at a time. A
            // lone "." or "-" is rejected here because Double.parseDouble cannot parse either one.
            iv_add_item.setOnClickListener(v -> {
                String edit_Bill_Amount = et_amount.getText().toString();
                String edit_Bill_Desc = et_item.getText().toString();

                if (TextUtils.isEmpty(edit_Bill_Desc)) {
                    et_item.setError(getResources().getString(R.string.label_product_desc));
                    et_item.requestFocus();
                } else if (TextUtils.isEmpty(edit_Bill_Amount)) {
                    et_amount.setError(getResources().getString(R.string.enter_amount));
                    et_amount.requestFocus();
                } else if (edit_Bill_Amount.equals(".") || edit_Bill_Amount.equals("-")) {
                    et_amount.setError(getResources().getString(R.string.enter_amount));
                    et_amount.requestFocus();
                } else {
                    // The fields are cleared and focus returns to the description, so the next
                    // item can be typed straight away.
                    et_amount.setText("");
                    et_item.setText("");
                    et_item.requestFocus();
                    editBillItemAdapter.add(new EditBillItem(edit_Bill_Desc, Double.parseDouble(edit_Bill_Amount)));
                }
            });

            // Add applies the list. Input filled on only one side is flagged. Both fields empty
            // skip straight to applying the existing list. A lone "-" with a description is passed
            // over without error and without being added.
            tv_add.setOnClickListener(v -> {
                MyApplication.sendLog("Add Button In Edit Bill");
                String edit_Bill_Amount = et_amount.getText().toString();
                String edit_Bill_Desc = et_item.getText().toString();
                if (TextUtils.isEmpty(edit_Bill_Desc) && (!TextUtils.isEmpty(edit_Bill_Amount))) {
                    et_item.setError(getResources().getString(R.string.label_product_desc));
                    et_item.requestFocus();
                } else if (TextUtils.isEmpty(edit_Bill_Amount) && (!TextUtils.isEmpty(edit_Bill_Desc))) {
                    et_amount.setError(getResources().getString(R.string.enter_amount));
                    et_amount.requestFocus();
                } else if (edit_Bill_Amount.equals(".")) {
                    et_amount.setError(getResources().getString(R.string.enter_amount));
                    et_amount.requestFocus();
                } else {
                    if (!TextUtils.isEmpty(edit_Bill_Amount) &&
                            !TextUtils.isEmpty(edit_Bill_Desc) &&
                            (!edit_Bill_Amount.equalsIgnoreCase("-"))) {
                        editBillItemAdapter.add(new EditBillItem(edit_Bill_Desc,
                                Double.parseDouble(edit_Bill_Amount)));
                    }
                    // The list is detached, then a new BillAdapter is built from the preview
                    // products plus the edit items. After that the height is recalculated, because
                    // the row count has changed.
                    lv_product_sub_totals.setAdapter(null);
                    editBillItems = editBillItemAdapter.getList();
                    billAdapter = new BillAdapter(fragmentActivity, products_splitup);
                    billAdapter.addEditBillItem(editBillItems);
                    lv_product_sub_totals.setAdapter(billAdapter);
                    // With neither preview products nor edit items there is nothing to save, so
                    // the generate button is hidden.
                    if (editBillItems.isEmpty() && products_splitup.isEmpty()) {
                        btn_generate.setVisibility(View.GONE);
                    } else {
                        btn_generate.setVisibility(View.VISIBLE);
                    }
                    // Example: a preview with a final balance of 750 (billTotal) plus edit items
                    // of 100 and 50 gives total 150, and the final balance row shows 900.
                    total = editBillItemAdapter.getTotalAmount();
                    tv_final_balance_amt.setText(Utility.format_amount_in_cur(total + billTotal));
                    Utility.setListViewHeightBasedOnChildren(lv_product_sub_totals);
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });


            // When the dialog closes with an empty item list, the Add handler runs. This resets
            // total to 0 and redraws the bill with its products only, unless half-filled fields
            // make Add show an error instead.
            builder.setOnDismissListener(dialogInterface -> {
                if ((editBillItemAdapter.getList()).isEmpty()) {
                    tv_add.performClick();
                }
            });

            builder.setView(dialogView);
            alertDialog = builder.create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            alertDialog.show();
        });

    }

    /**
     * Builds the receipt text used for the "print" extra. It has centred header lines, a
     * 36-character item table with 21, 4 and 9 wide columns, and balance lines. It reads
     * billGetResponse, billAdapter, the customer fields and several preferences at call time.
     */
    private String getBillUni() {
        if (billGetResponse != null) {
            String fromFormat = billGetResponse.getFrom();
            String toFormat = billGetResponse.getTo();
            String dateFrom = "", dateTo = "";
            // If a date fails to parse, the error is logged and that side of the range is printed
            // empty.
            try {
                dateFrom = Utility.format_date_ui_from_db(fromFormat);
                dateTo = Utility.format_date_ui_from_db(toFormat);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            String usString = Utility.center(getString(R.string.billInvoice) + "\n\n");

            // A distributor name longer than 36 characters is split once: a 40-character name
            // prints its first 36 characters centred, then the remaining 4 centred on the next
            // line.
            if (dist_name.length() > 36) {
                usString += Utility.center(dist_name.substring(0, 36)) + "\n" + Utility.center(dist_name.substring(36) + "\n");
            } else {
                usString += Utility.center(dist_name + "\n");
            }

            usString += Utility.center(mobile) + "\n";
            String address = SharedPreferencesManager.getSharedString(getActivity(), "address");
            if (!TextUtils.isEmpty(address)) {
                usString += Utility.center(address) + "\n";
            }
            String gstno = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no");
            if (!TextUtils.isEmpty(gstno)) {
                usString += getString(R.string.label_gstin) + ": " + gstno + "\n";
            }
            try {
                // The invoice prefix is prepended to the server bill number, so prefix "INV-" and
                // bill number 42 print as "INV-42". Any failure while reading them drops the line
                // and is logged.
                String invoice_pre_fix = SharedPreferencesManager.
                        getSharedString(getActivity(), "invoice_pre_fix", "");
                usString += getString(R.string.bill_no) + ": " + invoice_pre_fix + billGetResponse.getBill_no() + " \n";
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            List<BillGetResponse.Product_Total> products_splitup = billGetResponse.getProducts();
            // The invoice date is taken from the first product's created_at and is printed only
            // when that product exists and has a non-empty value.
            if (!products_splitup.isEmpty() && products_splitup.get(0).getCreated_at() != null && !products_splitup.get(0).getCreated_at().isEmpty()) {
                try {
                    usString += getString(R.string.invoiceDate) + ": " + new DateGeneral().
                            format_date_ui_from_dbNEW(products_splitup.get(0).getCreated_at()) + " \n";
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
            usString += getString(R.string.date_str) + ": " + getString(R.string.bill_date_range, dateFrom, dateTo) + "\n";
            usString += getString(R.string.customer_name) + ": " + customer_name + " \n";

            if (!TextUtils.isEmpty(mobile1)) {
                usString += getString(R.string.mobile) + ": " + mobile1 + " \n";
            }

            if (!TextUtils.isEmpty(billingAddress)) {
                String addr = getString(R.string.address) + ": " + billingAddress;
                // A customer address line longer than 32 characters, label included, is broken
                // once at character 32 and the rest goes on the next line.
                if (addr.length() > 32) {
                    usString += addr.substring(0, 32) + "\n" + addr.substring(32) + "\n";
                } else {
                    usString += getString(R.string.address) + ": " + billingAddress + "\n";
                }
            }
            // The customer code is read back from its TextView, which getCustomerCode fills after
            // the loader finishes. Before that it is empty and the line is left out.
            if (!TextUtils.isEmpty(bdf_cust_code.getText().toString())) {
                usString += Utility.centerAsciiRemoveSpace(bdf_cust_code.getText().toString()) + " \n";
            }

            if (!TextUtils.isEmpty(stbNo)) {
                String parentRole = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");
                // Role "11", either the user's own or the parent account's, prints the number
                // under the modem label; every other role uses the set-top box label.
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("11")
                        || parentRole.equalsIgnoreCase("11")) {
                    usString += Utility.center(getString(R.string.modem_no) + ": " + stbNo) + " \n";
                } else {
                    usString += Utility.center(getString(R.string.setup_box_number) + ": " + stbNo) + " \n";
                    tv_stb_no.setVisibility(View.VISIBLE);
                }
            }
            usString += "--------------------------\n";
            // The name is left-aligned in 21, days right-aligned in 4 and amount right-aligned in
            // 9. A row for "Basic", 30 days and 1,200 is "Basic" plus 16 spaces, a space, "  30",
            // a space and "    1,200". Longer names are not cut and push the other columns right.
            usString += String.format("%1$-21s %2$4s %3$9s",
                    getString(R.string.detail_text), getString(R.string.days_label), getString(R.string.amount));
            usString += "\n";
            usString += "--------------------------";
            // Rows come from whatever adapter is on screen, so they match the list the user sees
            // at the moment of printing.
            for (int i = 0; i < billAdapter.getList().size(); i++) {
                BillGetResponse.Product_Total product_total = billAdapter.getList().get(i);
                usString += "\n" + String.format("%1$-21s %2$4s %3$9s", product_total.getProduct_name(),
                        product_total.getNo_days(), formatter.format(product_total.getNet_amount()));
            }
            usString += "\n--------------------------";
            usString += "\n";
            total_bill_anount = billGetResponse.getTotal();
            String previous_balance_str;
            String total_balance_str = "";
            // With no products and no extra items, the previous-balance line shows the bill total and
            // the total line stays empty. Otherwise the previous balance is the current balance minus
            // this bill. For example, a current balance of 1200 and a bill of 450 print 750 and 1,200.
            if (products_splitup.isEmpty() && (billGetResponse.getItems() == null || billGetResponse.getItems().isEmpty())) {
                previous_balance_str = formatter.format(total_bill_anount);
            } else {
                // When the screen was opened for the latest bill, end_bal from the arguments
                // replaces the transfer's current balance as the closing figure.
                if (!sendSS) {
                    Double total_balance = (billDisplayTransfer.getCurr_balance());
                    previous_balance_str = formatter.format(total_balance - total_bill_anount);
                    total_balance_str = formatter.format(total_balance);
                } else {
                    previous_balance_str = formatter.format(end_bal - total_bill_anount);
                    total_balance_str = formatter.format(end_bal);
                }
            }
            // A negative value is labelled as a discount and a positive one as an additional
            // charge. The value is formatted with its sign here, so a discount of 50 prints as
            // -50; the ASCII variant prints the absolute value.
            double customer_delivery = billGetResponse.getCustomer_delivery();
            if (customer_delivery != 0) {
                String customer_del_str = formatter.format(customer_delivery);
                if (customer_delivery < 0) {
                    usString += Utility.format(getString(R.string.discount) + ": ", customer_del_str);
                    usString += "\n";
                } else {
                    usString += Utility.format(getString(R.string.additional_charge) + ": ", customer_del_str);
                    usString += "\n";
                }
            }
            usString += Utility.format(getString(R.string.prev_balance) + ": ", previous_balance_str);
            usString += "\n";
            usString += Utility.format(getString(R.string.total_amount) + ": ", total_balance_str);
            usString += "\n";
            usString += "--------------------------\n";
            // The footer shows when the receipt was generated, not when the bill was created.
            usString += Utility.center(getString(R.string.generatedOn) + ": " + Utility.getCurrentDateTimeDDMMYYYY());
            usString += "\n";

            String planStatus = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
            // The promotional footer line is added only while no plan_end_date is stored.
            if (planStatus.isEmpty()) {
                usString += Utility.center(getString(R.string.bill_generate));
            }
            return usString;
        } else {
            return "Bill Not Available";
        }

    }

    /**
     * Builds the plain-ASCII receipt for the "printAscii" extra. It follows the same steps as
     * getBillUni, with 15, 4 and 10 wide item columns and a 32-wide summary block. The distributor
     * name is centred on one line whatever its length.
     */
    private String getBillAscii() {
        if (billGetResponse != null) {
            String fromFormat = billGetResponse.getFrom();
            String toFormat = billGetResponse.getTo();
            String dateFrom = "", dateTo = "";
            try {
                dateFrom = Utility.format_date_ui_from_db(fromFormat);
                dateTo = Utility.format_date_ui_from_db(toFormat);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            // centerAscii is used instead of center so the header lines are padded for the
            // narrower ASCII layout.
            String asciiString = Utility.centerAscii(getString(R.string.billInvoice)) + "\n\n";
            asciiString += Utility.centerAscii(dist_name) + "\n";
            asciiString += Utility.centerAscii(mobile) + "\n";
            String address = SharedPreferencesManager.getSharedString(getActivity(), "address");
            if (!TextUtils.isEmpty(address)) {
                asciiString += Utility.centerAscii(address) + "\n";
            }

            String gstno = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no");
            if (!TextUtils.isEmpty(gstno)) {
                asciiString += getString(R.string.label_gstin) + ": " + gstno + "\n";
            }
            try {
                String invoice_pre_fix = SharedPreferencesManager.
                        getSharedString(getActivity(), "invoice_pre_fix", "");
                asciiString += getString(R.string.bill_no) + ": " + invoice_pre_fix + billGetResponse.getBill_no() + " \n";
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            List<BillGetResponse.Product_Total> products_splitup = billGetResponse.getProducts();
            if (!products_splitup.isEmpty() && products_splitup.get(0).getCreated_at() != null && !products_splitup.get(0).getCreated_at().isEmpty()) {
                try {
                    asciiString += getString(R.string.invoiceDate) + ": " + new DateGeneral().
                            format_date_ui_from_dbNEW(products_splitup.get(0).getCreated_at()) + " \n";
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }

            asciiString += getString(R.string.date_str) + ": " + getString(R.string.bill_date_range, dateFrom, dateTo) + "\n";
            asciiString += getString(R.string.customer_name) + ": " + customer_name + " \n";

            if (!TextUtils.isEmpty(mobile1)) {
                asciiString += getString(R.string.mobile) + ": " + mobile1 + " \n";
            }

            if (!TextUtils.isEmpty(billingAddress)) {
                String addr = getString(R.string.address) + ": " + billingAddress;
                if (addr.length() > 32) {
                    asciiString += addr.substring(0, 32) + "\n" + addr.substring(32) + "\n";
                } else {
                    asciiString += getString(R.string.address) + ": " + billingAddress + "\n";
                }
            }
            if (!TextUtils.isEmpty(bdf_cust_code.getText().toString())) {
                asciiString += Utility.centerAsciiRemoveSpace(bdf_cust_code.getText().toString()) + " \n";
            }

            if (!TextUtils.isEmpty(stbNo)) {
                String parentRole = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("11")
                        || parentRole.equalsIgnoreCase("11")) {
                    asciiString += getString(R.string.modem_no) + ": " + stbNo + " \n";
                } else {
                    asciiString += getString(R.string.setup_box_number) + ": " + stbNo + " \n";
                }
                // Unlike the Unicode builder, this one makes the set-top box view visible for both
                // role branches whenever a number is present.
                tv_stb_no.setVisibility(View.VISIBLE);
            }
            asciiString += "--------------------------\n";
            // Columns of 15, 4 and 10 plus two separating spaces make 31-character rows. A row for
            // "Basic", 30 days and 1,200 is "Basic" padded to 15, then "  30", then "     1,200".
            asciiString += String.format("%1$-15s %2$4s %3$10s",
                    getString(R.string.detail_text), getString(R.string.days_label), getString(R.string.amount));
            asciiString += "\n";
            asciiString += "--------------------------";
            for (int i = 0; i < billAdapter.getList().size(); i++) {
                BillGetResponse.Product_Total product_total = billAdapter.getList().get(i);
                asciiString += "\n" + String.format("%1$-15s %2$4s %3$10s", product_total.getProduct_name(),
                        product_total.getNo_days(), formatter.format(product_total.getNet_amount()));
            }
            asciiString += "\n--------------------------";
            asciiString += "\n";
            total_bill_anount = billGetResponse.getTotal();
            String previous_balance_str;
            String total_balance_str = "";
            if (products_splitup.isEmpty() && (billGetResponse.getItems() == null || billGetResponse.getItems().isEmpty())) {
                previous_balance_str = formatter.format(total_bill_anount);
            } else {
                if (!sendSS) {
                    Double total_balance = (billDisplayTransfer.getCurr_balance());
                    previous_balance_str = formatter.format(total_balance - total_bill_anount);
                    total_balance_str = formatter.format(total_balance);
                } else {
                    previous_balance_str = formatter.format(end_bal - total_bill_anount);
                    total_balance_str = formatter.format(end_bal);
                }
            }

            double customer_delivery = billGetResponse.getCustomer_delivery();
            if (customer_delivery != 0) {
                // The absolute value is printed, and the label alone tells a discount from a
                // charge: -50 prints as "Discount:" with 50.
                Double customer_del = Math.abs(customer_delivery);
                if (customer_delivery < 0) {
                    asciiString += String.format("%1$-17s %2$14s", getString(R.string.discount) + ": ", formatter.format(customer_del));
                    asciiString += "\n";
                } else {
                    asciiString += String.format("%1$-17s %2$14s", getString(R.string.additional_charge) + ": ", formatter.format(customer_del));
                    asciiString += "\n";
                }
            }
            // The label is left-aligned in 17 characters and the amount right-aligned in 14, so
            // with the separating space each summary line is 32 characters wide.
            asciiString += String.format("%1$-17s %2$14s", getString(R.string.prev_balance) + ": ", previous_balance_str);
            asciiString += "\n";
            asciiString += String.format("%1$-17s %2$14s", getString(R.string.total_amount) + ": ", total_balance_str);
            asciiString += "\n";
            asciiString += "--------------------------\n";
            // The generated-on line is left-aligned and padded to 31 characters instead of
            // centred.
            asciiString += String.format("%1$-31s", getString(R.string.generatedOn) + ": " + Utility.getCurrentDateTimeDDMMYYYY());
            asciiString += "\n";


            String planStatus = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
            if (planStatus.isEmpty()) {
                // The promotional line is padded with fixed spaces on each side rather than
                // centred by the utility.
                asciiString += "     " + getString(R.string.bill_generate) + "      ";
            }
            return asciiString;
        } else {
            return "Bill Not Available";
        }

    }

    /**
     * Holds the signature text view bound in onCreateView; each bill callback copies sig_text into
     * it.
     */
    private TextView tv_sig_text;

    /**
     * Screenshots the bill area and saves it to shared storage. From API 29 (Q) a dedicated helper
     * is used, an older one below that. The resulting URI goes to the generic share chooser. An
     * IOException while saving is logged and no chooser opens.
     */
    private void share() {
        View screenholder = rootview.findViewById(R.id.bill_screen);
        // The drawing cache is switched on before the utility takes the screenshot of this view.
        screenholder.setDrawingCacheEnabled(true);
        Bitmap bitmap = Utility.screenShot(screenholder);
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, getActivity());
            } else {
                uri = Utility.getstoreUri(bitmap, getActivity());
            }
            image_uri(uri);
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }

    }

    /**
     * Shares the bill as a one-page PDF through WhatsApp. The screenshot is taken on the UI
     * thread; the PDF is written on a new thread, and the result is posted back to the UI thread.
     * Nothing happens until a callback has set customer_name.
     */
    private void shareWhatsapp(boolean isWhatsappNormal) {
        if (getActivity() != null) {
            if (customer_name != null && !customer_name.isEmpty()) {
                View screenholder = rootview.findViewById(R.id.bill_screen);
                screenholder.setDrawingCacheEnabled(true);
                Bitmap bitmap = Utility.screenShot(screenholder);
                Utility.showProgressDialog(getActivity(), R.string.wait);
                // Render the bill screenshot into a single-page PDF off the UI thread
                new Thread(() -> {
                    Bitmap pageBitmap = bitmap;
                    File file = Utility.getFile(getActivity());
                    Document doc = new Document();
                    FileOutputStream fos = null;
                    try {
                        // Bitmaps taller than 14300 pixels are scaled by the utility to fit 14300
                        // by 14300. With the 75-point margin added to the page size, the page
                        // height then stays at or below 14375.
                        if (pageBitmap.getHeight() > 14300) {
                            pageBitmap = Utility.resize(pageBitmap, 14300, 14300);
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // The bitmap is encoded as PNG at quality 100 (PNG ignores that value),
                        // and those bytes become the PDF image.
                        pageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        // The page is 75 points larger than the image each way. The default
                        // document margins of 36 on each side use 72 of those points, so the image
                        // fits on the single page.
                        Rectangle pageSize = new Rectangle(pageBitmap.getWidth() + 75, pageBitmap.getHeight() + 75);
                        fos = new FileOutputStream(file);
                        // The writer must be attached, and the page size set, before open(). The
                        // first page takes its size at open time.
                        PdfWriter.getInstance(doc, fos);
                        doc.setPageSize(pageSize);
                        doc.addCreationDate();
                        doc.open();
                        Image myImg = Image.getInstance(byteArrayOutputStream.toByteArray());
                        doc.add(myImg);
                        doc.close();
                        // FileProvider turns the app-private file into a content URI. The
                        // authority string has to match a provider declared for the app, or
                        // getUriForFile throws and the share is only logged.
                        Uri uri = FileProvider.getUriForFile(getActivity(), "com.mydomain.fileprovider", file);
                        // Sharing starts an activity, so hiding the progress dialog and building
                        // the intent are posted back to the UI thread through the host activity.
                        getAvailableActivity((fragmentActivity) -> {
                            fragmentActivity.runOnUiThread(() -> {
                                Utility.hideProgressDialog();
                                image_uri_Whatsapp(uri, isWhatsappNormal);
                            });
                        });
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                        // On any failure the stream is closed here, so the file handle is not left
                        // open; close errors are ignored.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    // The progress dialog is hidden again after both outcomes. A failed PDF
                    // therefore still clears the spinner, and a successful one is hidden twice.
                    getAvailableActivity((fragmentActivity) -> {
                        fragmentActivity.runOnUiThread(() -> {
                            Utility.hideProgressDialog();
                        });
                    });
                }).start();
            }
        }
    }

    /**
     * The data load runs here, after onCreateView has bound every view that loadActivityData and
     * the callbacks write to.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadActivityData();
    }

    /**
     * Resolves the mode and ids from the arguments, reads the distributor preferences, starts the
     * customer-detail loader and launches the matching bill request. Each step depends on the
     * fields set by the step before.
     */
    private void loadActivityData() {
        String parentRole = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");
        // Printing is offered only to these roles, either directly or through the parent account
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("3")
                || parentRole.equalsIgnoreCase("3") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("5") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("11") ||
                parentRole.equals("5") || parentRole.equals("11")) {
            v_btn_img_print.setVisibility(View.VISIBLE);
        } else {
            v_btn_img_print.setVisibility(View.GONE);
        }
        try {
            // Argument parsing is wrapped in one try block, so a bad or missing value leaves the
            // defaults in place and only logs.
            Bundle bundle = getArguments();
            if (getArguments() != null) {
                billDisplayTransfer = (BillDisplayTransfer) bundle.
                        getSerializable(Utility.BILL_DISPLAY_TAG);
                // The record-button callback arrives as a Parcelable and is re-enabled by the
                // request handlers.
                btnRecordDisableEnabled = bundle.getParcelable(Utility.INTERFACE);
                if (getArguments().getSerializable("called_from") != null) {
                    called_from = (CableBillNewFragment.CALLED_FROM) getArguments().getSerializable("called_from");
                }
                if (billDisplayTransfer != null) {
                    // In saved-bill mode the server customer id is mapped to its local id for the
                    // cursor loader. The bill number shown at first is built from the transaction
                    // id and is replaced later if the server returns its own bill number.
                    display_by_id = billDisplayTransfer.isBill_by_txn();
                    if (display_by_id) {
                        server_cid = billDisplayTransfer.getCid();
                        local_cid = new CustomerLocalServer().IDServertoLocal(getActivity()).get(server_cid);
                        int txn_id = billDisplayTransfer.getTxn_id();
                        tv_bill_no.setVisibility(View.VISIBLE);
                        String invoice_pre_fix = SharedPreferencesManager.getSharedString(getActivity(), "invoice_pre_fix", "");
                        // With prefix "INV-" and transaction 57, the label is filled with
                        // "INV-57".
                        String bill_no_str = getString(R.string.bill_no_display, invoice_pre_fix + txn_id);
                        tv_bill_no.setText(bill_no_str);
                    } else {
                        server_cid = billDisplayTransfer.getCid();
                        local_cid = new CustomerLocalServer().IDServertoLocal(getActivity()).get(server_cid);
                        // INVISIBLE rather than GONE keeps the bill-number space in the layout, so
                        // the header does not shift when the preview later sets a number.
                        tv_bill_no.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        // When no local id came through the transfer, the latest-bill arguments are read. Example:
        // send_ss 1, end_bal 1200 and local_cid 7 with no transfer leave display_by_id true, so
        // api_call requests the latest bill for the server id mapped from 7 and shows 1200 as the
        // total.
        if (local_cid == 0) {
            try {
                Bundle bundle = getArguments();
                if (getArguments() != null) {
                    sendSS = (bundle.getInt("send_ss", 0) == 1);
                    end_bal = bundle.getDouble("end_bal");
                    local_cid = bundle.getInt("local_cid");
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }

        // If the display name preference is empty, a placeholder string is used so the receipt
        // header is never blank.
        dist_name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        sig_text = SharedPreferencesManager.getSharedString(getActivity(), "sig_text");
        // The signature card is shown only when a signature text is stored.
        if (TextUtils.isEmpty(sig_text)) {
            rootview.findViewById(R.id.card_sig_1).setVisibility(View.GONE);
        } else {
            rootview.findViewById(R.id.card_sig_1).setVisibility(View.VISIBLE);
        }
        mobile = SharedPreferencesManager.getSmsDisplayNumber();

        if (dist_name.isEmpty()) {
            dist_name = getString(R.string.no_name);
        }
        if (getActivity() != null) {
            // The loader builds its query from local_cid when it is created, so it is started only
            // after local_cid has been settled above.
            LoaderManager.getInstance(this).initLoader(CUSTOMER_DETAIL_LOADER, null, this);
        }

        // Saved-bill mode, including the latest-bill case, goes through api_call. Preview mode
        // goes through getBillInDateRange.
        if (display_by_id) {
            api_call();
        } else {
            getBillInDateRange();
        }
    }

    /**
     * Fetches a saved bill and fills the screen. With sendSS false it asks for the bill of the
     * transfer's transaction; with sendSS true it asks for the customer's latest bill. The role
     * "9" account uses a v6 service with explicit agent paths, and other roles use the v4 service.
     */
    private void api_call() {
        UserListInterface userListService = UserListService.
                createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        if (display_by_id) {
            if (!sendSS) {
                TxnRequest txnRequest = null;
                try {
                    // Building the request needs billDisplayTransfer. If that fails, the customer
                    // and vendor ids are logged as an event and the method returns, leaving the
                    // loading placeholders on screen.
                    txnRequest = new TxnRequest(billDisplayTransfer.getTxn_id());
                } catch (Exception e) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("CustomerId", server_cid);
                    bundle1.putInt("vendorId", SharedPreferencesManager.getSharedInt(getActivity(), "did", 0));
                    MyApplication.sendLog("TXN ID NOT FOUND", bundle1);
                    return;
                }

                Call<BillGetResponse> call = SharedPreferencesManager.
                        getRole().equalsIgnoreCase("9") ?
                        UserListService.
                                createService(UserListInterface.class, "application/x.cyrovia.v6+json").
                                BillDisplayServerbyID(txnRequest, "api/agent/customers/show-bill") :
                        userListService.BillDisplayServerbyID(txnRequest);
                call.enqueue(new Callback<BillGetResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<BillGetResponse> call, @NonNull Response<BillGetResponse> response) {
                        // The progress dialog is hidden before and inside the activity block, so
                        // it is cleared even when no activity is available to run the block.
                        Utility.hideProgressDialog();
                        getAvailableActivity((fragmentActivity) -> {
                            if (btnRecordDisableEnabled != null)
                                btnRecordDisableEnabled.enable();
                            Utility.hideProgressDialog();
                            if (response.isSuccessful() && fragmentActivity != null) {
                                billGetResponse = response.body();
                                if (billGetResponse != null) {
                                    // In this branch display_by_id is true, so the share row is
                                    // always made visible. showPremuim, called next, depends on
                                    // that visibility already being set.
                                    v_share_layout.setVisibility((!display_by_id &&
                                            (called_from == null || called_from != CableBillNewFragment.CALLED_FROM.ADD_NEW_CUSTOMER)) ? View.GONE : View.VISIBLE);
                                    showPremuim();
                                    rootview.setVisibility(View.VISIBLE);
                                    // The five shimmer placeholders are hidden once real bill
                                    // content is available.
                                    s_3.setVisibility(View.GONE);
                                    s_2.setVisibility(View.GONE);
                                    s_1.setVisibility(View.GONE);
                                    s_4.setVisibility(View.GONE);
                                    s_5.setVisibility(View.GONE);


                                    List<BillGetResponse.Product_Total> products_splitup = billGetResponse.getProducts();
                                    if (!products_splitup.isEmpty() && products_splitup.get(0).getCreated_at() != null && !products_splitup.get(0).getCreated_at().isEmpty()) {
                                        try {
                                            String invoiceDateStr = getString(R.string.invoiceDate) + ": " + new DateGeneral().
                                                    format_date_ui_from_dbNEW(products_splitup.get(0).getCreated_at());
                                            bdf_invoiceDate.setText(invoiceDateStr);
                                        } catch (Exception e) {
                                            Log.d("Exception", e.toString());
                                        }
                                    }

                                    if (billGetResponse.getBill_no() != null && !billGetResponse.getBill_no().isEmpty()) {
                                        String invoice_pre_fix = SharedPreferencesManager.
                                                getSharedString(getActivity(), "invoice_pre_fix", "");
                                        String bill_no_str = getString(R.string.bill_no) + ": " + invoice_pre_fix + billGetResponse.getBill_no();
                                        tv_bill_no.setText(bill_no_str);
                                        tv_bill_no.setVisibility(View.VISIBLE);
                                    }

                                    // Products come first, followed by the extra items. A bill
                                    // with only extra items gets an adapter over an empty product
                                    // list, so those items still show.
                                    if (!products_splitup.isEmpty()) {
                                        billAdapter = new BillAdapter(fragmentActivity, products_splitup);
                                        lv_product_sub_totals.setAdapter(billAdapter);
                                        if (billGetResponse.getItems() != null) {
                                            billAdapter.addEditBillItem(billGetResponse.getItems());
                                        }
                                        Utility.setListViewHeightBasedOnChildren(lv_product_sub_totals);
                                    } else if (billGetResponse.getItems() != null) {
                                        billAdapter = new BillAdapter(fragmentActivity, new ArrayList<>());
                                        lv_product_sub_totals.setAdapter(billAdapter);
                                        billAdapter.addEditBillItem(billGetResponse.getItems());
                                        Utility.setListViewHeightBasedOnChildren(lv_product_sub_totals);
                                    }

                                    // The delivery row shows the absolute value as plain text, for
                                    // example -50.0 shows "50.0" under the discount label. The
                                    // separator line below it follows the row's visibility.
                                    double customer_delivery = billGetResponse.getCustomer_delivery();
                                    if (customer_delivery != 0) {
                                        v_customer_delivery.setVisibility(View.VISIBLE);
                                        String customer_str = String.valueOf(Math.abs(customer_delivery));
                                        tvTotalDeliveryAmt.setText(customer_str);
                                        if (customer_delivery < 0) {
                                            tvTotalDelivery.setText(fragmentActivity.getString(R.string.discount));
                                        } else {
                                            tvTotalDelivery.setText(fragmentActivity.getString(R.string.total_delivery_amt));
                                        }
                                        rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.VISIBLE);
                                    } else {
                                        v_customer_delivery.setVisibility(View.GONE);
                                        rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.GONE);
                                    }
                                    // The bill's own name is preferred, and the customer's name is
                                    // the fallback when it is null or empty.
                                    customer_name = billGetResponse.getBill_name();
                                    if (customer_name == null || customer_name.isEmpty()) {
                                        customer_name = billGetResponse.getCustomer_name();
                                    }
                                    String customer_name_str = getString(R.string.customer_name) + ": " + customer_name;
                                    tv_cust_name.setText(customer_name_str);
                                    String fromFormat = billGetResponse.getFrom();
                                    String toFormat = billGetResponse.getTo();
                                    String dateFrom = "", dateTo = "";
                                    try {
                                        dateFrom = Utility.format_date_ui_from_db(fromFormat);
                                        dateTo = Utility.format_date_ui_from_db(toFormat);
                                    } catch (ParseException e) {
                                        Log.d("Exception", e.toString());
                                    }

                                    // The final balance is the transfer's current balance, and the
                                    // previous balance is that minus the bill: a current balance
                                    // of 2000 and a bill of 600 show 1,400 as previous. With no
                                    // products and no items, the previous-balance row shows the
                                    // bill total.
                                    total_bill_anount = billGetResponse.getTotal();
                                    double total_balance;
                                    tv_bill_date_range.setText(getString(R.string.bill_date_range, dateFrom, dateTo));
                                    tv_total_amt_label.setText(R.string.total);
                                    tv_total_amt.setText(Utility.format_amount_in_cur(total_bill_anount));
                                    tv_final_balance_amt_label.setText(R.string.total_amount);
                                    total_balance = billDisplayTransfer.getCurr_balance();
                                    tv_final_balance_amt.setText(Utility.format_amount_in_cur(total_balance));
                                    tv_prev_balance_amt_label.setText(R.string.prev_balance);
                                    double gst_amount = billGetResponse.getGst();
                                    if (gstType == 1) {
                                        gst_label.setText(R.string.label_cgst_sgst);
                                    } else if (gstType == 2) {
                                        gst_label.setText(R.string.label_igst);
                                    }
                                    gst_amt.setText(Utility.format_amount_in_cur(gst_amount));
                                    if (products_splitup.isEmpty()) {
                                        if (billGetResponse.getItems() != null && !billGetResponse.getItems().isEmpty()) {
                                            tv_prev_balance_amt.setText(Utility.format_amount_in_cur(total_balance
                                                    - total_bill_anount));
                                        } else {
                                            tv_prev_balance_amt.setText(Utility.format_amount_in_cur(total_bill_anount));
                                        }
                                    } else {
                                        tv_prev_balance_amt.setText(Utility.format_amount_in_cur(total_balance
                                                - total_bill_anount));
                                    }
                                    ll_generate_edit.setVisibility(View.GONE);
                                    tv_dist_mob.setText(getString(R.string.mobile_display, mobile));
                                    tv_dist_name.setText(dist_name);
                                    tv_sig_text.setText(sig_text);
                                    // Products are joined as "name - symbol amount" entries
                                    // separated by commas, with no trailing separator. The result
                                    // goes into the message template.
                                    StringBuilder product_names = new StringBuilder();
                                    if (!products_splitup.isEmpty()) {
                                        int index = 1;
                                        for (BillGetResponse.Product_Total splitup : products_splitup) {
                                            if (index > 1) {
                                                product_names.append(", ");
                                            }
                                            product_names.append(splitup.getProduct_name()).append(" - ").
                                                    append(Utility.getCurrencySymbol()).append(splitup.getNet_amount());
                                            index++;
                                        }
                                    }
                                    // Coaching accounts get the fee wording. Both templates take
                                    // the same arguments in the same order.
                                    if (SharedPreferencesManager.isRoleCoaching()) {
                                        send_message = getString(R.string.send_bill_fee, customer_name, dateFrom, dateTo,
                                                Utility.format_amount_in_curRs(total_bill_anount), product_names.toString(),
                                                Utility.format_amount_in_curRs(total_balance), dist_name, sig_text);
                                    } else {
                                        send_message = getString(R.string.send_bill, customer_name, dateFrom, dateTo,
                                                Utility.format_amount_in_curRs(total_bill_anount), product_names.toString(),
                                                Utility.format_amount_in_curRs(total_balance), dist_name, sig_text);
                                    }

                                } else {
                                    // A successful response with an empty body counts as a server
                                    // problem: the user is told and the screen closes through back
                                    // navigation.
                                    Toast.makeText(fragmentActivity, R.string.server_issue, Toast.LENGTH_SHORT).show();
                                    fragmentActivity.onBackPressed();
                                }
                                Utility.hideProgressDialog();
                            }
                        });
                    }

                    // IOException (network trouble) and JsonSyntaxException (an unreadable body)
                    // both show the connect-to-internet message; any other throwable shows its own
                    // message.
                    @Override
                    public void onFailure(@NonNull Call<BillGetResponse> call, @NonNull Throwable t) {
                        getAvailableActivity((fragmentActivity) -> {
                            if (t instanceof IOException || t instanceof JsonSyntaxException) {
                                CheckConstraint.getbuilder(fragmentActivity, fragmentActivity.getString(R.string.please_connect_to_internet));
                            } else {
                                CheckConstraint.getbuilder(fragmentActivity, t.getMessage());
                            }
                            Utility.hideProgressDialog();
                            if (btnRecordDisableEnabled != null) {
                                btnRecordDisableEnabled.enable();
                            }
                        });
                    }
                });


            } else {
                // The latest-bill endpoint takes the server customer id, mapped from the local id,
                // in the request's product_id slot.
                server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(local_cid);
                JustId justId = new JustId();
                justId.setProduct_id(server_cid);
                Call<BillGetResponse> call = SharedPreferencesManager.
                        getRole().equalsIgnoreCase("9") ?
                        UserListService.
                                createService(UserListInterface.class, "application/x.cyrovia.v6+json").
                                getScreenShotBill(justId, "api/agent/customers/show-latest-bill")
                        : userListService.getScreenShotBill(justId);
                call.enqueue(new Callback<BillGetResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<BillGetResponse> call, @NonNull Response<BillGetResponse> response) {
                        Utility.hideProgressDialog();
                        getAvailableActivity((fragmentActivity) -> {
                            if (btnRecordDisableEnabled != null) {
                                btnRecordDisableEnabled.enable();
                            }
                            Utility.hideProgressDialog();
                            if (response.isSuccessful() && fragmentActivity != null) {
                                billGetResponse = response.body();
                                if (billGetResponse != null) {
                                    v_share_layout.setVisibility((!display_by_id &&
                                            (called_from == null || called_from != CableBillNewFragment.CALLED_FROM.ADD_NEW_CUSTOMER)) ? View.GONE : View.VISIBLE);
                                    showPremuim();
                                    rootview.setVisibility(View.VISIBLE);
                                    s_3.setVisibility(View.GONE);
                                    s_2.setVisibility(View.GONE);
                                    s_1.setVisibility(View.GONE);
                                    s_4.setVisibility(View.GONE);
                                    s_5.setVisibility(View.GONE);


                                    List<BillGetResponse.Product_Total> products_splitup = billGetResponse.getProducts();
                                    if (!products_splitup.isEmpty() && products_splitup.get(0).getCreated_at() != null && !products_splitup.get(0).getCreated_at().isEmpty()) {
                                        try {
                                            String invoiceDateStr = getString(R.string.invoiceDate) + ": " + new DateGeneral().
                                                    format_date_ui_from_dbNEW(products_splitup.get(0).getCreated_at());
                                            bdf_invoiceDate.setText(invoiceDateStr);
                                        } catch (Exception e) {
                                            Log.d("Exception", e.toString());
                                        }
                                    }

                                    if (billGetResponse.getBill_no() != null && !billGetResponse.getBill_no().isEmpty()) {
                                        String invoice_pre_fix = SharedPreferencesManager.
                                                getSharedString(getActivity(), "invoice_pre_fix", "");
                                        String bill_no_str = getString(R.string.bill_no) + ": " + invoice_pre_fix + billGetResponse.getBill_no();
                                        tv_bill_no.setText(bill_no_str);
                                        tv_bill_no.setVisibility(View.VISIBLE);
                                    }

                                    if (!products_splitup.isEmpty()) {
                                        billAdapter = new BillAdapter(fragmentActivity, products_splitup);
                                        lv_product_sub_totals.setAdapter(billAdapter);
                                        if (billGetResponse.getItems() != null) {
                                            billAdapter.addEditBillItem(billGetResponse.getItems());
                                        }
                                        Utility.setListViewHeightBasedOnChildren(lv_product_sub_totals);
                                    } else if (billGetResponse.getItems() != null) {
                                        billAdapter = new BillAdapter(fragmentActivity, new ArrayList<>());
                                        lv_product_sub_totals.setAdapter(billAdapter);
                                        billAdapter.addEditBillItem(billGetResponse.getItems());
                                        Utility.setListViewHeightBasedOnChildren(lv_product_sub_totals);
                                    }

                                    // Same delivery-row rule as the transaction path: the absolute
                                    // value is shown, labelled discount when negative.
                                    if (billGetResponse.getCustomer_delivery() != 0) {
                                        v_customer_delivery.setVisibility(View.VISIBLE);
                                        double customer_delivery = billGetResponse.getCustomer_delivery();
                                        String customer_str = String.valueOf(Math.abs(customer_delivery));
                                        tvTotalDeliveryAmt.setText(customer_str);
                                        if (customer_delivery < 0) {
                                            tvTotalDelivery.setText(fragmentActivity.getString(R.string.discount));
                                        } else {
                                            tvTotalDelivery.setText(fragmentActivity.getString(R.string.total_delivery_amt));
                                        }
                                        rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.VISIBLE);
                                    } else {
                                        v_customer_delivery.setVisibility(View.GONE);
                                        rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.GONE);
                                    }
                                    customer_name = billGetResponse.getBill_name();
                                    if (customer_name == null || customer_name.isEmpty()) {
                                        customer_name = billGetResponse.getCustomer_name();
                                    }
                                    String customer_name_str = getString(R.string.customer_name) + ": " + customer_name;
                                    tv_cust_name.setText(customer_name_str);
                                    String fromFormat = billGetResponse.getFrom();
                                    String toFormat = billGetResponse.getTo();
                                    String dateFrom = "", dateTo = "";
                                    try {
                                        dateFrom = Utility.format_date_ui_from_db(fromFormat);
                                        dateTo = Utility.format_date_ui_from_db(toFormat);
                                    } catch (ParseException e) {
                                        Log.d("Exception", e.toString());
                                    }

                                    // The latest-bill path takes its closing figure from end_bal,
                                    // so with end_bal 1200 and a bill of 450 it shows 1,200 as
                                    // total and 750 as previous.
                                    total_bill_anount = billGetResponse.getTotal();
                                    tv_bill_date_range.setText(getString(R.string.bill_date_range, dateFrom, dateTo));
                                    tv_total_amt_label.setText(R.string.total);
                                    tv_total_amt_label.setText(R.string.total);
                                    tv_total_amt.setText(Utility.format_amount_in_cur(total_bill_anount));

                                    double gst_amount = billGetResponse.getGst();
                                    if (gstType == 1) {
                                        gst_label.setText(R.string.label_cgst_sgst);
                                    } else if (gstType == 2) {
                                        gst_label.setText(R.string.label_igst);
                                    }
                                    gst_amt.setText(Utility.format_amount_in_cur(gst_amount));
                                    tv_final_balance_amt_label.setText(R.string.total_amount);
                                    tv_final_balance_amt.setText(Utility.format_amount_in_cur(end_bal));
                                    tv_prev_balance_amt_label.setText(R.string.prev_balance);
                                    if (products_splitup.isEmpty()) {
                                        if (billGetResponse.getItems() != null && !billGetResponse.getItems().isEmpty()) {
                                            tv_prev_balance_amt.setText(Utility.format_amount_in_cur(end_bal
                                                    - total_bill_anount));
                                        } else {
                                            tv_prev_balance_amt.setText(Utility.format_amount_in_cur(total_bill_anount));
                                        }
                                    } else {
                                        tv_prev_balance_amt.setText(Utility.format_amount_in_cur(end_bal - total_bill_anount));
                                    }
                                    ll_generate_edit.setVisibility(View.GONE);
                                    if (response.body() != null) {
                                        // The response message is kept as a link and appended to
                                        // the shared text by both share intents.
                                        link = response.body().getMessage();
                                    }
                                    tv_dist_mob.setText(getString(R.string.mobile_display, mobile));
                                    tv_dist_name.setText(dist_name);
                                    tv_sig_text.setText(sig_text);
                                    StringBuilder product_names = new StringBuilder();
                                    if (!products_splitup.isEmpty()) {
                                        int index = 1;
                                        for (BillGetResponse.Product_Total splitup : products_splitup) {
                                            if (index > 1) {
                                                product_names.append(", ");
                                            }
                                            product_names.append(splitup.getProduct_name()).append(" - ").
                                                    append(Utility.getCurrencySymbol()).append(splitup.getNet_amount());
                                            index++;
                                        }
                                    }
                                    if (SharedPreferencesManager.isRoleCoaching()) {
                                        send_message = getString(R.string.send_bill_fee, customer_name, dateFrom, dateTo,
                                                Utility.format_amount_in_curRs(total_bill_anount), product_names.toString(),
                                                Utility.format_amount_in_curRs(end_bal), dist_name, sig_text);
                                    } else {
                                        send_message = getString(R.string.send_bill, customer_name, dateFrom, dateTo,
                                                Utility.format_amount_in_curRs(total_bill_anount), product_names.toString(),
                                                Utility.format_amount_in_curRs(end_bal), dist_name, sig_text);
                                    }

                                } else {
                                    Toast.makeText(fragmentActivity, R.string.server_issue, Toast.LENGTH_SHORT).show();
                                    fragmentActivity.onBackPressed();
                                }
                                Utility.hideProgressDialog();
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Call<BillGetResponse> call, @NonNull Throwable t) {
                        getAvailableActivity((fragmentActivity) -> {
                            if (t instanceof IOException || t instanceof JsonSyntaxException) {
                                CheckConstraint.getbuilder(fragmentActivity, fragmentActivity.getString(R.string.please_connect_to_internet));
                            } else {
                                CheckConstraint.getbuilder(fragmentActivity, t.getMessage());
                            }
                            Utility.hideProgressDialog();
                            if (btnRecordDisableEnabled != null) {
                                btnRecordDisableEnabled.enable();
                            }
                        });
                    }
                });
            }
        } else {
            // A request by customer id and end date, built inside try so a missing transfer logs
            // the ids and returns.
            try {
                billDisplayByDateRequest = new BillDisplayByDateRequest(billDisplayTransfer.getCid(), billDisplayTransfer.getTo_date());
            } catch (Exception e) {
                Bundle bundle1 = new Bundle();
                bundle1.putInt("CustomerId", server_cid);
                bundle1.putInt("vendorId", SharedPreferencesManager.getSharedInt(getActivity(), "did"));
                MyApplication.sendLog("TXN ID NOT FOUND", bundle1);
                return;
            }
            // The agent role gets an explicit path on the same v4 service; other roles use the
            // interface's default route.
            Call<BillGetResponse> call = SharedPreferencesManager.
                    getRole().equalsIgnoreCase("9") ?
                    userListService.BillDisplayServerbyDate(billDisplayByDateRequest, "/api/agent/generate-bill")
                    : userListService.BillDisplayServerbyDate(billDisplayByDateRequest);
            call.enqueue(new Callback<BillGetResponse>() {
                @Override
                public void onResponse(@NonNull Call<BillGetResponse> call, @NonNull Response<BillGetResponse> response) {
                    getAvailableActivity((fragmentActivity) -> {
                        if (btnRecordDisableEnabled != null)
                            btnRecordDisableEnabled.enable();
                        if (response.isSuccessful() && fragmentActivity != null) {
                            // The body is held in a local variable in this handler, and the rest
                            // of the block reads it from there.
                            BillGetResponse billGetResponse = response.body();
                            if (billGetResponse != null) {
                                v_share_layout.setVisibility((!display_by_id &&
                                        (called_from == null || called_from != CableBillNewFragment.CALLED_FROM.ADD_NEW_CUSTOMER)) ? View.GONE : View.VISIBLE);
                                showPremuim();
                                rootview.setVisibility(View.VISIBLE);
                                s_3.setVisibility(View.GONE);
                                s_2.setVisibility(View.GONE);
                                s_1.setVisibility(View.GONE);
                                s_4.setVisibility(View.GONE);
                                s_5.setVisibility(View.GONE);


                                List<BillGetResponse.Product_Total> products_splitup = billGetResponse.getProducts();
                                if (!products_splitup.isEmpty() && products_splitup.get(0).getCreated_at() != null && !products_splitup.get(0).getCreated_at().isEmpty()) {
                                    try {
                                        String invoiceDateStr = getString(R.string.invoiceDate) + ": " + new DateGeneral().
                                                format_date_ui_from_dbNEW(products_splitup.get(0).getCreated_at());
                                        bdf_invoiceDate.setText(invoiceDateStr);
                                    } catch (Exception e) {
                                        Log.d("Exception", e.toString());
                                    }
                                }

                                if (billGetResponse.getBill_no() != null && !billGetResponse.getBill_no().isEmpty()) {
                                    String invoice_pre_fix = SharedPreferencesManager.
                                            getSharedString(getActivity(), "invoice_pre_fix", "");
                                    String bill_no_str = getString(R.string.bill_no) + ": " + invoice_pre_fix + billGetResponse.getBill_no();
                                    tv_bill_no.setText(bill_no_str);
                                    tv_bill_no.setVisibility(View.VISIBLE);
                                }

                                if (!products_splitup.isEmpty()) {
                                    billAdapter = new BillAdapter(fragmentActivity, products_splitup);
                                    lv_product_sub_totals.setAdapter(billAdapter);
                                    Utility.setListViewHeightBasedOnChildren(lv_product_sub_totals);
                                }

                                if (billGetResponse.getCustomer_delivery() != 0) {
                                    v_customer_delivery.setVisibility(View.VISIBLE);
                                    double customer_delivery = billGetResponse.getCustomer_delivery();
                                    String customer_str = String.valueOf(Math.abs(customer_delivery));
                                    tvTotalDeliveryAmt.setText(customer_str);
                                    if (customer_delivery < 0) {
                                        tvTotalDelivery.setText(fragmentActivity.getString(R.string.discount));
                                    } else {
                                        tvTotalDelivery.setText(fragmentActivity.getString(R.string.total_delivery_amt));
                                    }
                                    rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.VISIBLE);
                                } else {
                                    v_customer_delivery.setVisibility(View.GONE);
                                    rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.GONE);
                                }
                                customer_name = billGetResponse.getBill_name();
                                if (customer_name == null || customer_name.isEmpty()) {
                                    customer_name = billGetResponse.getCustomer_name();
                                }
                                String customer_name_str = getString(R.string.customer_name) + ": " + customer_name;
                                tv_cust_name.setText(customer_name_str);
                                String fromFormat = billGetResponse.getFrom();
                                String toFormat = billGetResponse.getTo();
                                String dateFrom = "", dateTo = "";
                                try {
                                    dateFrom = Utility.format_date_ui_from_db(fromFormat);
                                    dateTo = Utility.format_date_ui_from_db(toFormat);
                                } catch (ParseException e) {
                                    Log.d("Exception", e.toString());
                                }

                                total_bill_anount = billGetResponse.getTotal();
                                tv_bill_date_range.setText(getString(R.string.bill_date_range, dateFrom, dateTo));
                                tv_total_amt_label.setText(R.string.total);
                                tv_total_amt.setText(Utility.format_amount_in_cur(total_bill_anount));
                                tv_final_balance_amt_label.setText(R.string.total_amount);
                                // Here the final balance is the server's previous balance plus
                                // this bill: a previous balance of 300 and a bill of 450 show 750
                                // as final and 300 as previous.
                                double final_bal_amt = billGetResponse.getPrevious_balance() + total_bill_anount;
                                // The generate/edit row appears only for a non-zero bill that was
                                // not opened from adding a new customer.
                                if (total_bill_anount != 0 && (called_from != CableBillNewFragment.CALLED_FROM.ADD_NEW_CUSTOMER)) {
                                    ll_generate_edit.setVisibility(View.VISIBLE);
                                } else {
                                    ll_generate_edit.setVisibility(View.GONE);
                                }
                                tv_final_balance_amt.setText(Utility.format_amount_in_cur(final_bal_amt));
                                tv_prev_balance_amt_label.setText(R.string.prev_balance);
                                tv_prev_balance_amt.setText(Utility.format_amount_in_cur(final_bal_amt - total_bill_anount));
                                double gst_amount = billGetResponse.getGst();
                                if (gstType == 1) {
                                    gst_label.setText(R.string.label_cgst_sgst);
                                } else if (gstType == 2) {
                                    gst_label.setText(R.string.label_igst);
                                }
                                gst_amt.setText(Utility.format_amount_in_cur(gst_amount));
                                tv_dist_mob.setText(getString(R.string.mobile_display, mobile));
                                tv_dist_name.setText(dist_name);
                                tv_sig_text.setText(sig_text);
                                StringBuilder product_names = new StringBuilder();
                                if (!products_splitup.isEmpty()) {
                                    int index = 1;
                                    for (BillGetResponse.Product_Total splitup : products_splitup) {
                                        if (index > 1) {
                                            product_names.append(", ");
                                        }
                                        product_names.append(splitup.getProduct_name()).append(" - ").
                                                append(Utility.getCurrencySymbol()).append(splitup.getNet_amount());
                                        index++;
                                    }
                                }
                                if (SharedPreferencesManager.isRoleCoaching()) {
                                    send_message = getString(R.string.send_bill_fee, customer_name, dateFrom, dateTo,
                                            Utility.format_amount_in_curRs(total_bill_anount), product_names.toString(),
                                            Utility.format_amount_in_curRs(final_bal_amt), dist_name, sig_text);
                                } else {
                                    send_message = getString(R.string.send_bill, customer_name, dateFrom, dateTo,
                                            Utility.format_amount_in_curRs(total_bill_anount), product_names.toString(),
                                            Utility.format_amount_in_curRs(final_bal_amt), dist_name, sig_text);
                                }

                            } else {
                                Toast.makeText(fragmentActivity, R.string.server_issue, Toast.LENGTH_SHORT).show();
                                fragmentActivity.onBackPressed();
                            }
                            // The progress dialog is hidden only when a response was successful,
                            // after either outcome of the body check.
                            Utility.hideProgressDialog();
                        }
                    });
                }

                @Override
                public void onFailure(@NonNull Call<BillGetResponse> call, @NonNull Throwable t) {
                    // On failure the caller's button is re-enabled first, then the error is shown
                    // and the dialog is hidden.
                    getAvailableActivity((fragmentActivity) -> {
                        if (btnRecordDisableEnabled != null)
                            btnRecordDisableEnabled.enable();
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(fragmentActivity, fragmentActivity.getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(fragmentActivity, t.getMessage());
                        }
                        Utility.hideProgressDialog();
                    });
                }
            });
        }
    }

    /**
     * Queries the customer table through its content URI for the row whose _id equals local_cid,
     * built into the selection string. With local_cid 0 the selection is "_id = 0".
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        if (getActivity() != null) {
            return new CursorLoader(getActivity(),
                    DbContract.customer_Entry.CONTENT_URI,
                    DETAIL_COLUMN,
                    "_id = " + local_cid,
                    null,
                    null
            );
        }
        return null;
    }

    /**
     * Shows the premium banner only while the share row is visible and no plan_end_date is stored.
     * Callers set the share row's visibility first, because this method reads it.
     */
    private void showPremuim() {
        if (v_share_layout.getVisibility() == View.VISIBLE) {
            String planNo = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
            if (planNo.isEmpty()) {
                layout_premuim.setVisibility(View.VISIBLE);
            } else {
                layout_premuim.setVisibility(View.GONE);
            }
        } else {
            layout_premuim.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the customer row into fields and views: mobile, billing address, GST type and GSTIN,
     * set-top box label, distributor GSTIN and, finally, the customer code. An empty or null
     * cursor returns at once and leaves the fields unset.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (getActivity() != null) {
            if (data == null || !data.moveToFirst()) return;
            mobile1 = data.getString(COL_MOBILE1);
            String billingAddress = data.getString(COL_BILLING_ADDRESS);
            this.billingAddress = billingAddress;
            // The address row is shown only when the customer row has a non-empty billing address.
            if (billingAddress != null && !billingAddress.isEmpty()) {
                String addr = getString(R.string.address) + ": " + this.billingAddress;
                tv_cust_address.setText(addr);
                tv_cust_address.setVisibility(View.VISIBLE);
            } else {
                tv_cust_address.setVisibility(View.GONE);
            }
            String gst_no = data.getString(COL_GST_NO);
            // Stored in a field so that later callbacks, and the GST row check below, use the same
            // value.
            gstType = data.getInt(COL_GST_APPLICABLE);

            if (!TextUtils.isEmpty(stbNo)) {
                // Strips JSON array punctuation from the stored value, so ["A1","B2"] becomes
                // A1,B2 before it is labelled.
                stbNo = stbNo.replaceAll("]", "");
                stbNo = stbNo.replaceAll("\\[", "");
                stbNo = stbNo.replaceAll("\\\\", "");
                stbNo = stbNo.replaceAll("\"", "");
            }

            if (!TextUtils.isEmpty(stbNo)) {
                String parentRole = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");
                // Role "11" for the user or the parent account picks the modem label; everyone
                // else sees the set-top box label.
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("11")
                        || parentRole.equalsIgnoreCase("11")) {
                    String modemNo = getString(R.string.modemNo) + ":- " + stbNo;
                    tv_stb_no.setText(modemNo);
                } else {
                    String stbNoStr = getString(R.string.setup_box_number) + ":- " + stbNo;
                    tv_stb_no.setText(stbNoStr);
                }
                tv_stb_no.setVisibility(View.VISIBLE);
            }

            // The customer's GSTIN line is shown only when the row has one; otherwise the view
            // keeps its layout visibility.
            if (gst_no != null && !gst_no.isEmpty()) {
                bdf_cust_gstin.setVisibility(View.VISIBLE);
                String gstin = getString(R.string.label_gstin) + gst_no;
                bdf_cust_gstin.setText(gstin);
            }
            // The distributor's GSTIN comes from preferences, defaulting to empty, and its line is
            // shown only when it is non-empty.
            String dist_gst = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no", "");
            if (!dist_gst.isEmpty()) {
                bdf_dist_gstin.setVisibility(View.VISIBLE);
                String gstin = getString(R.string.label_gstin) + dist_gst;
                bdf_dist_gstin.setText(gstin);
            }
            // A GST type of 0 hides the tax row; any other value shows it, with the label chosen
            // in the bill callbacks.
            if (gstType == 0) {
                gstView.setVisibility(View.GONE);
            } else {
                gstView.setVisibility(View.VISIBLE);
            }
            // The customer code lookup runs here because it uses server_cid and must fill the view
            // before a receipt reads it back.
            getCustomerCode();
        }

    }

    /**
     * Reads customer_code for the customer whose server_cid matches the current one, taking the
     * first row only. No row, a null value or an empty value hides the code line. The cursor is
     * closed before the views are touched.
     */
    private void getCustomerCode() {
        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT customer_code FROM customer where server_cid = " + server_cid, null);
        String customer_code = "";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            customer_code = cursor.getString(cursor.getColumnIndexOrThrow("customer_code"));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (customer_code != null && !customer_code.isEmpty()) {
            bdf_cust_code.setVisibility(View.VISIBLE);
            String code = getString(R.string.customer_code) + ": " + customer_code;
            bdf_cust_code.setText(code);
        } else {
            bdf_cust_code.setVisibility(View.GONE);
        }

    }

    /**
     * Nothing to release: onLoadFinished copies what it needs into fields and views and keeps no
     * reference to the cursor.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Saves the previewed bill with the same date request that loaded it. billDisplayByDateRequest
     * is set only by getBillInDateRange or the date branch of api_call, so this runs after a
     * preview has loaded.
     */
    private void BillGenerateCall() {
        Utility.showProgressDialog(getActivity(), R.string.updating);
        UserListInterface userListService = UserListService.createService(UserListInterface.class,
                "application/x.cyrovia.v4+json");
        Call<UpdateGenralResponse> call = SharedPreferencesManager.
                getRole().equalsIgnoreCase("9") ?
                userListService.BillSaveServer(billDisplayByDateRequest, "/api/agent/save-generated-bill")
                : userListService.BillSaveServer(billDisplayByDateRequest);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                getAvailableActivity((fragmentActivity) -> {
                    // This default result is what the user sees when the HTTP call fails or the
                    // body is empty; only its message is replaced with the HTTP reason.
                    UpdateGenralResponse updateGenralResponse =
                            new UpdateGenralResponse(0, getString(R.string.issue_received));
                    if (response.isSuccessful() && response.body() != null) {
                        updateGenralResponse = response.body();
                        UpdateGenralResponse responseBody = response.body();
                        // A status_code of 1 is success: the message becomes the local success
                        // text and the customer list is re-synced. Any other code keeps the
                        // server's message.
                        if (responseBody.getStatus_code() == 1) {
                            updateGenralResponse.setStatus_code(1);
                            updateGenralResponse.setMessage(getString(R.string.details_update_success));
                        } else {
                            updateGenralResponse.setMessage(responseBody.getMessage());
                        }

                    } else {
                        updateGenralResponse.setMessage(response.message());
                    }
                    Utility.hideProgressDialog();
                    if (updateGenralResponse.getStatus_code() == 1) {
                        Utility.customerIndex(fragmentActivity);
                    }
                    // The result dialog or toast is left to the shared utility, which gets the
                    // same activity as both context and host.
                    Utility.postExecuteResult(fragmentActivity, fragmentActivity, updateGenralResponse);
                });
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                getAvailableActivity((fragmentActivity) -> {
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(fragmentActivity, fragmentActivity.getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(fragmentActivity, t.getMessage());
                    }
                    Utility.hideProgressDialog();
                });
            }
        });
    }

    /**
     * Opens the system share chooser with the image and the bill text, adding the link when one is
     * set. The read and write grant flags let the receiving app open the content URI. A null URI
     * means saving failed, and nothing is shown.
     */
    private void image_uri(Uri imagePath) {
        if (imagePath != null) {
            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
            whatsappIntent.setType("image/*");
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
            if (link != null && !link.isEmpty()) {
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, (send_message + "\n" + link));
            } else {
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, (send_message));
            }
            whatsappIntent.putExtra(Intent.EXTRA_EMAIL, "abc");
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            whatsappIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(whatsappIntent, "Share Via"));
        }
    }


    /**
     * Sends the PDF straight to one app package, chosen by the flag, and addresses the chat
     * through a jid built from the stored country code and the customer's mobile. A missing app or
     * any other launch error is caught and only logged.
     */
    private void image_uri_Whatsapp(Uri imagePath, boolean isWhatsappNormal) {
        if (imagePath != null) {
            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
            try {
                if (isWhatsappNormal) {
                    whatsappIntent.setPackage("com.whatsapp");
                } else {
                    whatsappIntent.setPackage("com.whatsapp.w4b");
                }
                whatsappIntent.setType("application/pdf");
                // The country code defaults to "+91" and its plus sign is removed, so "+1" with
                // mobile 5550100 gives a jid starting "15550100" followed by the fixed suffix.
                String country_code = SharedPreferencesManager
                        .getSharedString(getActivity(), "country_code", "+91");
                country_code = country_code.replaceAll("\\+", "");
                String mobile_jid = country_code + mobile1;
                String jid = mobile_jid + "@s.whatsapp.net";
                whatsappIntent.putExtra("jid", jid);
                if (link != null && !link.isEmpty()) {
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, (send_message + "\n" + link));
                } else {
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, (send_message));
                }
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                whatsappIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (getActivity() != null) {
                    getActivity().startActivity(whatsappIntent);
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    /**
     * Loads the date-range preview. If the local id has no server id and none came with the bill,
     * it returns at once and the loading placeholders stay.
     */
    private void getBillInDateRange() {
        server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(local_cid, server_cid);
        if (server_cid == 0) {
            return;
        }
        // The preview request carries the server customer id, the end and start dates and the
        // billing period from the transfer, in that order.
        billDisplayByDateRequest = new BillDisplayByDateRequest(server_cid,
                billDisplayTransfer.getTo_date(), billDisplayTransfer.getFrom_date(), billDisplayTransfer.getPeriod());
        // The agent role uses the v6 service with the agent preview path; every other role uses
        // the v4 service's default route.
        Call<BillGetResponse> call = SharedPreferencesManager.
                getRole().equalsIgnoreCase("9") ?
                UserListService.
                        createService(UserListInterface.class, "application/x.cyrovia.v6+json").
                        BillDisplayServerbyFromDate(billDisplayByDateRequest, "/api/agent/generate-bill-from")
                : UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").BillDisplayServerbyFromDate(billDisplayByDateRequest);
        call.enqueue(new Callback<BillGetResponse>() {
            @Override
            public void onResponse(@NonNull Call<BillGetResponse> call, @NonNull Response<BillGetResponse> response) {
                getAvailableActivity(new IActivityEnabledListener() {
                    @Override
                    public void onActivityEnabled(FragmentActivity fragmentActivity) {
                        invokeCallback();
                        if (btnRecordDisableEnabled != null)
                            btnRecordDisableEnabled.enable();
                        // An unsuccessful HTTP response leaves the screen unchanged apart from
                        // re-enabling the button and hiding the dialog.
                        if (response.isSuccessful()) {
                            billGetResponse = response.body();
                            if (billGetResponse != null) {
                                v_share_layout.setVisibility((!display_by_id &&
                                        (called_from == null || called_from != CableBillNewFragment.CALLED_FROM.ADD_NEW_CUSTOMER)) ? View.GONE : View.VISIBLE);
                                showPremuim();
                                rootview.setVisibility(View.VISIBLE);
                                s_3.setVisibility(View.GONE);
                                s_2.setVisibility(View.GONE);
                                s_1.setVisibility(View.GONE);
                                s_4.setVisibility(View.GONE);
                                s_5.setVisibility(View.GONE);

                                // Unlike the other callbacks, this one stores the products in the
                                // field, because the edit dialog rebuilds the list from it.
                                products_splitup = billGetResponse.getProducts();
                                if (!products_splitup.isEmpty() && products_splitup.get(0).getCreated_at() != null && !products_splitup.get(0).getCreated_at().isEmpty()) {
                                    try {
                                        String invoiceDateStr = getString(R.string.invoiceDate) + ": " + new DateGeneral().
                                                format_date_ui_from_dbNEW(products_splitup.get(0).getCreated_at());
                                        bdf_invoiceDate.setText(invoiceDateStr);
                                    } catch (Exception e) {
                                        Log.d("Exception", e.toString());
                                    }
                                }

                                if (billGetResponse.getBill_no() != null && !billGetResponse.getBill_no().isEmpty()) {
                                    String invoice_pre_fix = SharedPreferencesManager.
                                            getSharedString(getActivity(), "invoice_pre_fix", "");
                                    String bill_no_str = getString(R.string.bill_no) + ": " + invoice_pre_fix + billGetResponse.getBill_no();
                                    tv_bill_no.setText(bill_no_str);
                                    tv_bill_no.setVisibility(View.VISIBLE);
                                }

                                // Only products are listed here. Items added later in the edit
                                // dialog are merged in when the dialog is applied.
                                if (products_splitup != null && !products_splitup.isEmpty()) {
                                    billAdapter = new BillAdapter(fragmentActivity, products_splitup);
                                    lv_product_sub_totals.setAdapter(billAdapter);
                                    Utility.setListViewHeightBasedOnChildren(lv_product_sub_totals);
                                }

                                if (billGetResponse.getCustomer_delivery() != 0) {
                                    v_customer_delivery.setVisibility(View.VISIBLE);
                                    double customer_delivery = billGetResponse.getCustomer_delivery();
                                    String customer_str = String.valueOf(Math.abs(customer_delivery));
                                    tvTotalDeliveryAmt.setText(customer_str);
                                    if (customer_delivery < 0) {
                                        tvTotalDelivery.setText(fragmentActivity.getString(R.string.discount));
                                    } else {
                                        tvTotalDelivery.setText(fragmentActivity.getString(R.string.total_delivery_amt));
                                    }
                                    rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.VISIBLE);
                                } else {
                                    v_customer_delivery.setVisibility(View.GONE);
                                    rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.GONE);
                                }
                                customer_name = billGetResponse.getBill_name();
                                if (customer_name == null || customer_name.isEmpty()) {
                                    customer_name = billGetResponse.getCustomer_name();
                                }
                                String customer_name_str = getString(R.string.customer_name) + ": " + customer_name;
                                tv_cust_name.setText(customer_name_str);
                                String fromFormat = billGetResponse.getFrom();
                                String toFormat = billGetResponse.getTo();
                                String dateFrom = "", dateTo = "";
                                try {
                                    dateFrom = Utility.format_date_ui_from_db(fromFormat);
                                    dateTo = Utility.format_date_ui_from_db(toFormat);
                                } catch (ParseException e) {
                                    Log.d("Exception", e.toString());
                                }

                                total_bill_anount = billGetResponse.getTotal();
                                tv_bill_date_range.setText(getString(R.string.bill_date_range, dateFrom, dateTo));
                                tv_total_amt_label.setText(R.string.total);
                                tv_total_amt.setText(Utility.format_amount_in_cur(total_bill_anount));
                                tv_final_balance_amt_label.setText(R.string.total_amount);
                                // Example: a previous balance of 300 and a bill of 450 give a
                                // final balance of 750, and the previous-balance row shows 300.
                                double final_bal_amt = billGetResponse.getPrevious_balance() + total_bill_anount;

                                // The generate/edit row stays hidden in saved-bill mode and when
                                // opened from adding a new customer. Otherwise it shows, and the
                                // generate button appears only when there are products or server
                                // items to save.
                                if (display_by_id || (called_from == CableBillNewFragment.CALLED_FROM.ADD_NEW_CUSTOMER)) {
                                    ll_generate_edit.setVisibility(View.GONE);
                                } else {
                                    ll_generate_edit.setVisibility(View.VISIBLE);
                                    if (products_splitup != null && !products_splitup.isEmpty() ||
                                            (billGetResponse.getItems() != null && !billGetResponse.getItems().isEmpty())) {
                                        btn_generate.setVisibility(View.VISIBLE);
                                    } else {
                                        btn_generate.setVisibility(View.GONE);
                                    }
                                }


                                tv_final_balance_amt.setText(Utility.format_amount_in_cur(final_bal_amt));
                                tv_prev_balance_amt_label.setText(R.string.prev_balance);
                                tv_prev_balance_amt.setText(Utility.format_amount_in_cur(final_bal_amt - total_bill_anount));
                                // Kept as the base for the edit dialog, which shows this final
                                // balance plus the total of the added items.
                                billTotal = final_bal_amt;
                                double gst_amount = billGetResponse.getGst();
                                if (gstType == 1) {
                                    gst_label.setText(R.string.label_cgst_sgst);
                                } else if (gstType == 2) {
                                    gst_label.setText(R.string.label_igst);
                                }
                                gst_amt.setText(Utility.format_amount_in_cur(gst_amount));
                                tv_dist_mob.setText(getString(R.string.mobile_display, mobile));
                                tv_dist_name.setText(dist_name);
                                tv_sig_text.setText(sig_text);
                                StringBuilder product_names = new StringBuilder();
                                if (products_splitup != null && !products_splitup.isEmpty()) {
                                    int index = 1;
                                    for (BillGetResponse.Product_Total splitup : products_splitup) {
                                        if (index > 1) {
                                            product_names.append(", ");
                                        }
                                        product_names.append(splitup.getProduct_name()).append(" - ").
                                                append(Utility.getCurrencySymbol()).append(splitup.getNet_amount());
                                        index++;
                                    }
                                }
                                if (SharedPreferencesManager.isRoleCoaching()) {
                                    send_message = getString(R.string.send_bill_fee, customer_name, dateFrom, dateTo,
                                            Utility.format_amount_in_curRs(total_bill_anount), product_names.toString(),
                                            Utility.format_amount_in_curRs(final_bal_amt), dist_name, sig_text);
                                } else {
                                    send_message = getString(R.string.send_bill, customer_name, dateFrom, dateTo,
                                            Utility.format_amount_in_curRs(total_bill_anount), product_names.toString(),
                                            Utility.format_amount_in_curRs(final_bal_amt), dist_name, sig_text);
                                }

                            } else {
                                Toast.makeText(fragmentActivity, R.string.server_issue, Toast.LENGTH_SHORT).show();
                                fragmentActivity.onBackPressed();
                            }
                        }
                        // The progress dialog is hidden on every response outcome, including
                        // unsuccessful ones.
                        Utility.hideProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<BillGetResponse> call, @NonNull Throwable t) {
                getAvailableActivity((fragmentActivity) -> {
                    // On failure the same bookkeeping runs as on success: the base-fragment
                    // callback is invoked and the caller's button re-enabled before the error is
                    // shown.
                    invokeCallback();
                    if (btnRecordDisableEnabled != null)
                        btnRecordDisableEnabled.enable();
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(fragmentActivity, fragmentActivity.getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(fragmentActivity, t.getMessage());
                    }
                    Utility.hideProgressDialog();
                });
            }
        });
    }

    /**
     * Starts the save on the utility executor and not the default serial one; the Context is kept
     * for the progress dialog and the customer sync.
     */
    public void saveGenerateBill(Context context) {
        new CallApi(context).executeOnExecutor(Utility.getExecutor());
    }

    /**
     * Wraps saveGeneratedBill in an AsyncTask. A non-cancelable progress dialog covers the
     * synchronous network call. When the call finishes, the activity is closed if the bill was
     * saved, and an error toast is shown otherwise.
     */
    private class CallApi extends AsyncTask<Void, Void, Void> {
        private final Context mcontext;
        private ProgressDialog pd;

        CallApi(Context context) {
            this.mcontext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mcontext);
            pd.setMessage(getString(R.string.updating));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                ProgressDialog progressDialog = pd;
                // The result is handled only if the dialog is still showing, and everything is
                // guarded by try/catch, because the fragment may have been detached while the call
                // ran.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    if (getActivity() != null && billSaved) {
                        getActivity().finish();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.server_issue, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs the whole save, including the customer re-sync, on the executor thread.
            saveGeneratedBill(mcontext);
            return null;
        }
    }

    /**
     * Runs on the background thread, so the call is executed synchronously. Only status_code 1
     * sets the flags and re-syncs customers. Any other result is logged or ignored, and the screen
     * stays open.
     */
    private void saveGeneratedBill(Context context) {
        server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(local_cid, server_cid);
        // The request's amount is the total of the edit items, 0.0 when none were added. It also
        // carries the transfer's dates and period, the resolved server id and the edit items.
        SaveGeneratedBillRequest saveGeneratedBillRequest = new SaveGeneratedBillRequest(this.total,
                billDisplayTransfer.getFrom_date(),
                billDisplayTransfer.getTo_date(),
                server_cid, this.editBillItems,
                billDisplayTransfer.getPeriod());
        Call<UpdateGenralResponse> call = SharedPreferencesManager.
                getRole().equalsIgnoreCase("9") ?
                UserListService.
                        createService(UserListInterface.class, "application/x.cyrovia.v6+json").
                        saveGeneratedBillAgent(saveGeneratedBillRequest)
                : UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").
                saveGeneratedBill(saveGeneratedBillRequest);
        try {
            // execute() blocks the calling thread, which is acceptable only because CallApi calls
            // this from doInBackground.
            Response<UpdateGenralResponse> response = call.execute();
            if (response.isSuccessful()) {
                UpdateGenralResponse responseBody = response.body();
                if (responseBody != null && responseBody.getStatus_code() == 1) {
                    // On success two static flags on Utility are raised and billSaved is set, and
                    // onPostExecute reads billSaved to close the activity.
                    Utility.BILL_GENERATE = true;
                    Utility.BILL_SHAKE = true;
                    billSaved = true;
                    // The customer list is re-synced on this same background thread before the
                    // method returns.
                    customerIndex(context);
                    return;
                }
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    // Re-syncs customers from the endpoints that match the user's role
    private void customerIndex(Context context) {
        try {
            // StrictMode thread policy is per thread; permitting everything here keeps the sync
            // helpers' disk and network work from triggering StrictMode penalties on this thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            ContentResolver contentResolver = context.getContentResolver();
            // Roles "5", "13", "14", "11" and "15" use the cable sync with the cable endpoints.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("13")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("14")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("11")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
                Utility.syncCustomerDescCable(context, contentResolver,
                        "/api/cable/customers/store",
                        "/api/cable/customers/index");
            } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("7")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("8")
                    || SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {
                Utility.syncCustomerDesc(context, contentResolver,
                        "/api/water/customers/store",
                        "/api/water/customers/index");
            } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("4")) {
                Utility.syncCustomerDesc(context, contentResolver,
                        "/api/shopkeeper/customers/store",
                        "/api/shopkeeper/customers/index");
            } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
                // For the agent role, a set master_refresh flag first refreshes the local
                // database, then syncs and returns. Without the flag the same sync runs without
                // the refresh.
                if (SharedPreferencesManager.getSharedBoolean(context, "master_refresh")) {
                    DbHelper.refreshDatabase();
                    Utility.syncCustomerDescAgent(context, contentResolver,
                            "/api/agent/customers/add",
                            "/api/agent/customers/index");
                    return;
                }
                Log.e(TAG, "onPerformSync: calling agent data");
                Utility.syncCustomerDescAgent(context, contentResolver,
                        "/api/agent/customers/add",
                        "/api/agent/customers/index");
            } else {
                // Every other role falls back to the default sync overload, which takes no
                // endpoint paths.
                Utility.syncCustomerDesc(contentResolver, context);
            }

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

}
