/*
 * Shows one customer's cable bill, fetched from the server in one of the CALLED_FROM modes, and
 * lets the user either generate and save it with extra items or share and print it. onCreateView
 * reads preferences and arguments, loadData resolves ids, starts the customer-detail cursor loader
 * and sets up the mode's buttons, and getBill enqueues the request that getRequest picks. On any
 * response the loading placeholders are hidden, loadData runs again, and setBillInView fills
 * totals, taxes, the item list and the share message. billGetResponse, products_splitup,
 * isGstApplicable, end_bal and subtotal are shared state that the share, print and save paths
 * read, so those paths need the response and the loader to have arrived first.
 */
package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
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
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.livebuspackage.LiveBus;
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
 * The loader callbacks put the customer's address, GST number, mobile number and GST mode into the
 * header and into isGstApplicable. The nested CableBillRecyclerAdapter renders the bill rows.
 */
public class CableBillNewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private View view;
    // Picasso holds its Target weakly; this keeps the logo's Target until it is called.
    private Target logoTarget;
    /**
     * Bill arguments read from BILL_DISPLAY_TAG. Its cid selects the customer row, and getBill
     * overwrites its customer_id with the server id mapped from local_cid before every request.
     */
    private BillDisplayTransfer billDisplayTransfer;

    /**
     * btn_generate stays hidden until setBillInView or the edit dialog finds at least one product
     * or extra item to save.
     */
    private View bdf_btn_edit_bill, btn_generate;
    private View bdf_tv_empty_list;
    private TextView mTvCustName, mTvCustAddress, mTvCustContact, mTvBillNo, mTvDate, mTvCustGst;
    private TextView mCgstAmt, mSgstAmt, mIgstAmt, mDisAmt, mPreAmt, mPreAmtBal, mTotalAmt, mLabelDiscount, mSubTotalAmt;
    private TextView mTvCardNo;
    private LinearLayout mLlCgst, mLlSgst, mLlIgst, mLlDes, mLlTotal;
    private TextView invoicedate;
    private TextView tv_customerCode;
    private RecyclerView mLvBill;
    private CardView mLayoutForShare;
    private String dist_name;
    /**
     * Bill total from the response. setBillInView refreshes it, and so does each text rendering.
     */
    private double total_bill_anount;
    private String address;
    private String gst;
    private View btn_msg_whatsApp, v_btn_msg_share, v_btn_img_share, v_btn_img_print;
    /**
     * Cursor indexes into DETAIL_COLUMN: 1 locality, 2 delivery_address, 3 mobile1, 4 gst_no, 5
     * igst_applicable. Index 0, bill_name, is never read, and reordering DETAIL_COLUMN without
     * these constants would make onLoadFinished read the wrong fields.
     */
    private final int COLUMN_LOCALITY = 1;
    private final int COLUMN_DELIVERY_ADDRESS = 2;
    private final int COLUMN_MOBILE1 = 3;
    private final int COLUMN_GST_NO = 4;
    private final int COLUMN_GST_APPLICABLE = 5;

    private CableBillRecyclerAdapter billAdapter;
    /**
     * Shared by both printouts and the item rows. loadData caps it at two fraction digits, so
     * 1234.567 becomes "1,234.57" with US grouping.
     */
    private final NumberFormat formatter = NumberFormat.getInstance(Locale.US);
    private BillGetResponse billGetResponse;
    private String sig_text;
    /**
     * mobile1 comes from the loader and customer_name from the response. send_message is built in
     * setBillInView and used by the SMS and share intents, so it is null until the response has
     * been handled.
     */
    private String mobile1, customer_name, send_message, mobile;
    /**
     * Message field of the bill response, added on its own line to the share text when it is not
     * empty.
     */
    private String link;
    /**
     * Local and server ids of the customer
     */
    private int local_cid, server_cid;
    /**
     * Comma-joined set-top-box and card numbers built in setSpinner; the spinner chooses which of
     * the two mTvCardNo shows.
     */
    private String stbNo = "", cardNo = "";
    /**
     * Mode from the called_from argument. It selects the request in getRequest, the button set in
     * loadData, and the totals logic in setBillInView and in both printouts.
     */
    private CALLED_FROM called_from;
    /**
     * Extra items entered in the edit dialog. The dialog's adapter is built on this list, tv_add
     * reassigns it from adapter.getList(), and saveGeneratedBill sends it.
     */
    private List<EditBillItem> editBillItems = new ArrayList<>();
    /**
     * Products from the last response. setBillInView can set this to null when the response has
     * none, which is why the edit dialog checks for null.
     */
    private List<BillGetResponse.Product_Total> products_splitup = new ArrayList<>();
    /**
     * GST mode from the customer row: 0 means no tax lines, 1 means CGST, IGST and SGST lines, and
     * 2 means one GST figure shown in the IGST row. It stays 0 until onLoadFinished runs, and each
     * adapter keeps the value that was current when it was built.
     */
    private int isGstApplicable = 0;
    /**
     * total is the sum of the edit-dialog items and is the amount saveGeneratedBill sends.
     * billTotal is total_left from setBillInView, and the dialog shows their sum, so items of 150
     * on a bill total of 750 display 900.
     */
    private Double total, billTotal;
    private LinearLayout ll_generate_edit;

    /**
     * Argument string. Only the value "true" shows the generate-and-collect button and makes a
     * save finish the activity with a collect result.
     */
    private String isGeneratePay;
    /**
     * Set only by the generate-and-collect button, just before it clicks btn_generate;
     * saveGeneratedBill returns it in the result intent.
     */
    private boolean isGenrateAndCollect;
    /**
     * Loading placeholders. onResponse hides every one of them, and setUpUiForShare reads s_viw2
     * to tell whether loading has finished.
     */
    private ShimmerFrameLayout s_username, s_date, s_gst, s_viw1, s_viw2, s_viw3, s_listview;
    private View ll;
    private RelativeLayout layout_premuim;
    /**
     * Outside GENERATE_BILL mode, end_bal is the transfer's current balance. subtotal is
     * recomputed from the response in setBillInView, and the edit dialog adds its item sum to it.
     */
    private double end_bal, subtotal;
    private LinearLayout ll_totalAmountBill;
    /**
     * Edit dialog created in showEditBillDialog, kept in this field so tv_add can dismiss it.
     */
    private AlertDialog alertDialog;
    private Spinner mSpnCardStb;

    /**
     * Both totals start at 0.0 so that the boxed Doubles can be added in the edit dialog before
     * any response arrives.
     */
    public CableBillNewFragment() {
        total = billTotal = 0.0;
    }

    /**
     * Projection for the customer loader; each position must match its COLUMN_ constant.
     */
    private static final String[] DETAIL_COLUMN = {
            "bill_name",
            "locality",
            "delivery_address",
            "mobile1",
            "gst_no",
            "igst_applicable"
    };


    /**
     * Builds the header from stored profile values and the arguments, then calls loadData before
     * getBill. That order matters because loadData sets local_cid, which getBill needs to build
     * the request.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bill_cable, container, false);

        bdf_tv_empty_list = view.findViewById(R.id.bdf_tv_empty_list);
        v_btn_msg_share = view.findViewById(R.id.btn_msg_share);
        v_btn_img_share = view.findViewById(R.id.btn_image_share);
        v_btn_img_print = view.findViewById(R.id.btn_msg_print);
        btn_msg_whatsApp = view.findViewById(R.id.btn_msg_whatsApp);
        ll_generate_edit = view.findViewById(R.id.ll_generate_edit);
        bdf_btn_edit_bill = view.findViewById(R.id.bdf_btn_edit_bill);
        btn_generate = view.findViewById(R.id.bdf_btn_generate);
        tv_customerCode = view.findViewById(R.id.tv_customerCode);
        View btnGenerateCollectPay = view.findViewById(R.id.bdf_btn_generate_collectPay);
        invoicedate = view.findViewById(R.id.invoicedate);
        ll = view.findViewById(R.id.bill_screen);
        LinearLayout rl_bix = view.findViewById(R.id.rl_bix);
        TextView textView = view.findViewById(R.id.generate);
        RelativeLayout rl = view.findViewById(R.id.layout_premuim);
        layout_premuim = rl;
        // The font asset is applied only when the activity and its assets are available.
        if (getActivity() != null && getActivity().getAssets() != null) {
            Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                    "Capture_it.ttf");
            textView.setTypeface(face);
        }
        // With no stored plan_end_date, the rl_bix block and the generate text are shown; with
        // one, both are hidden. The same check controls layout_premuim in setUpUiForShare and the
        // footer line in both printouts.
        if (SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date").isEmpty()) {
            rl_bix.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            rl_bix.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        rl.setOnClickListener(v -> Utility.showPremiumFeature(getActivity(), false));
        s_username = view.findViewById(R.id.s_username);
        s_date = view.findViewById(R.id.s_date);
        s_gst = view.findViewById(R.id.s_gst);
        s_listview = view.findViewById(R.id.s_listview);
        s_viw3 = view.findViewById(R.id.s_viw3);
        s_viw1 = view.findViewById(R.id.s_viw1);
        s_viw2 = view.findViewById(R.id.s_viw2);
        ll_totalAmountBill = view.findViewById(R.id.ll_totalAmountBill);

        TextView mTvDistName = view.findViewById(R.id.tv_dist_name);
        TextView mTvDistAddress = view.findViewById(R.id.tv_address);
        TextView mTvDistMobNo = view.findViewById(R.id.tv_mobile);
        TextView mTvDistGst = view.findViewById(R.id.tv_dist_gst);
        mTvCustName = view.findViewById(R.id.tv_cust_name);
        mTvCustAddress = view.findViewById(R.id.tv_cust_address);
        mTvCustContact = view.findViewById(R.id.tv_cust_contact);
        mTvBillNo = view.findViewById(R.id.tv_bill_no);
        mTvDate = view.findViewById(R.id.tv_date);
        mTvCustGst = view.findViewById(R.id.tv_cust_gst);
        mLvBill = view.findViewById(R.id.lv_bill);
        mCgstAmt = view.findViewById(R.id.cgst_amt);
        mLlCgst = view.findViewById(R.id.ll_cgst);
        mSgstAmt = view.findViewById(R.id.sgst_amt);
        mLlSgst = view.findViewById(R.id.ll_sgst);
        mIgstAmt = view.findViewById(R.id.igst_amt);
        mLlIgst = view.findViewById(R.id.ll_igst);
        mDisAmt = view.findViewById(R.id.dis_amt);
        mLlDes = view.findViewById(R.id.ll_des);
        mPreAmt = view.findViewById(R.id.pre_amt);
        mPreAmtBal = view.findViewById(R.id.pre_amt_bal);
        mTotalAmt = view.findViewById(R.id.total_amt);
        mLlTotal = view.findViewById(R.id.ll_total);
        mLabelDiscount = view.findViewById(R.id.label_discount);
        mSubTotalAmt = view.findViewById(R.id.sub_total_amt);
        mTvCardNo = view.findViewById(R.id.tv_card_no);
        mLayoutForShare = view.findViewById(R.id.layout_for_share);
        TextView mTvSigText = view.findViewById(R.id.bdf_sig_text);
        TextView mTvSentOn = view.findViewById(R.id.tv_time);
        mSpnCardStb = view.findViewById(R.id.spn_card_stb);
        ImageView iv_logo = view.findViewById(R.id.iv_logo);
        mLvBill.setNestedScrollingEnabled(false);
        mLvBill.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Distributor name, signature, number, address and GST number are read once here and
        // reused by every printout and message.
        dist_name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        sig_text = SharedPreferencesManager.getSharedString(getActivity(), "sig_text");
        mobile = SharedPreferencesManager.getSmsDisplayNumber();
        address = SharedPreferencesManager.getSharedString(getActivity(), "address");
        gst = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no");
        String url_logo = SharedPreferencesManager.getSharedString(getActivity(), Utility.PROFILE_IMAGE);
        // The logo loads only when a URL is stored and the role is not agent. The OFFLINE network
        // policy makes Picasso serve it from its cache without fetching, and a failed load leaves
        // the image view as it is.
        if (!TextUtils.isEmpty(url_logo) && !SharedPreferencesManager.isRoleAgent()) {
            Picasso.get()
                    .load(url_logo)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(logoTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Bitmap resizedBitmap = Utility.getCircularBitmap(bitmap);
                            iv_logo.setImageBitmap(resizedBitmap);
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
        // An empty signature hides the whole signature card, even though its text is still set
        // below.
        if (TextUtils.isEmpty(sig_text)) {
            view.findViewById(R.id.card_sig).setVisibility(View.GONE);
        }
        mTvSigText.setText(sig_text);
        mTvSentOn.setText(getString(R.string.sent_on, Utility.getCurrentDate()));
        mTvDistName.setText(dist_name);
        mTvDistMobNo.setText(getString(R.string.mobile) + " : " + mobile);
        if (TextUtils.isEmpty(address))
            mTvDistAddress.setVisibility(View.GONE);
        else
            mTvDistAddress.setText(address);
        if (TextUtils.isEmpty(gst))
            mTvDistGst.setVisibility(View.GONE);
        else
            mTvDistGst.setText(getString(R.string.label_gstin) + " : " + gst);
        // billDisplayTransfer, isGeneratePay and called_from all come from the arguments. loadData
        // and the mode checks below read them.
        if (getArguments() != null) {
            billDisplayTransfer = (BillDisplayTransfer) getArguments().getSerializable(Utility.BILL_DISPLAY_TAG);
            isGeneratePay = getArguments().getString("isGeneratePay");
            called_from = (CALLED_FROM) getArguments().getSerializable("called_from");
        }
        // Outside GENERATE_BILL the closing balance comes from the transfer. In GENERATE_BILL
        // end_bal stays 0, and the totals are taken from the response instead.
        if (called_from != CALLED_FROM.GENERATE_BILL) {
            end_bal = billDisplayTransfer.getCurr_balance();
        }
        // Only an isGeneratePay value of "true" shows the generate-and-collect button; null or any
        // other value hides it.
        if (isGeneratePay != null) {
            if (isGeneratePay.equals("true")) {
                btnGenerateCollectPay.setVisibility(View.VISIBLE);
            } else {
                btnGenerateCollectPay.setVisibility(View.GONE);
            }
        } else {
            btnGenerateCollectPay.setVisibility(View.GONE);
        }
        // Marks the save as generate-and-collect, then reuses the generate button's listener, so
        // both paths go through saveGeneratedBill.
        btnGenerateCollectPay.setOnClickListener(v -> {
            isGenrateAndCollect = true;
            btn_generate.performClick();
        });
        // getBill receives the local_cid that loadData has just set, and maps it back to a server
        // id for the request.
        loadData();
        getBill(local_cid);
        return view;
    }

    /**
     * Reads customer_code for the row whose server_cid matches and shows it with its label. The
     * view is hidden when no row matches or the code is null or empty, and both printouts later
     * reuse the view's text.
     */
    private void getCustomerCode() {
        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();
        String customerCode = "";
        Cursor cursor = db.rawQuery("SELECT customer_code FROM customer where server_cid = " + this.server_cid, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            customerCode = cursor.getString(cursor.getColumnIndexOrThrow("customer_code"));
        }

        cursor.close();
        if (customerCode != null && !customerCode.isEmpty()) {
            tv_customerCode.setVisibility(View.VISIBLE);
            String customerCodeWithPrefix = getString(R.string.customer_code) + ": " + customerCode;
            tv_customerCode.setText(customerCodeWithPrefix);
        } else {
            tv_customerCode.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the transfer's server cid to a local id, shows the customer code, starts the loader and
     * sets up the buttons for the mode. onResponse calls it again: initLoader with the same id
     * reuses the existing loader, while the button setup, customer code and spinner are rebuilt.
     */
    private void loadData() {
        if (getActivity() == null) return;
        CustomerLocalServer customerLocalServer = new CustomerLocalServer();
        // IDServertoLocal returns a server-to-local id map. A cid missing from the map gives
        // local_cid 0, the default of SparseIntArray.get.
        SparseIntArray IDServerSync = customerLocalServer.IDServertoLocal(getActivity());
        server_cid = billDisplayTransfer.getCid();
        getCustomerCode();
        local_cid = IDServerSync.get(billDisplayTransfer.getCid());
        LoaderManager.getInstance(getActivity()).initLoader(11, null, CableBillNewFragment.this);
        // The share layout is used for every mode except GENERATE_BILL, which means BALANCE_SHEET,
        // SHARE_BILL and ADD_NEW_CUSTOMER.
        if (called_from != CALLED_FROM.GENERATE_BILL) {
            setUpUiForShare();
        } else {
            setUpUiForGenerateAndEdit();
        }
        // Set here before any printout formats a number, so amounts show at most two decimals.
        formatter.setMaximumFractionDigits(2);
        setSpinner();
    }

    /**
     * Hides the share row and the premium prompt and shows the generate/edit row. btn_generate
     * stays hidden until products or items are known.
     */
    private void setUpUiForGenerateAndEdit() {
        mLayoutForShare.setVisibility(View.GONE);
        layout_premuim.setVisibility(View.GONE);
        btn_generate.setVisibility(View.GONE);
        ll_generate_edit.setVisibility(View.VISIBLE);
        // For role "9" the edit button depends on the stored KEY_CAN_BILL_EDIT permission; every
        // other role always gets it.
        if (SharedPreferencesManager.getRole().equals("9")) {
            if (!(SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_BILL_EDIT)))
                bdf_btn_edit_bill.setVisibility(View.GONE);
            else
                bdf_btn_edit_bill.setVisibility(View.VISIBLE);
        } else {
            bdf_btn_edit_bill.setVisibility(View.VISIBLE);
        }
        btn_generate.setOnClickListener(view -> saveGeneratedBill());
        bdf_btn_edit_bill.setOnClickListener(view -> showEditBillDialog());


    }

    /**
     * Opens a dialog for adding extra bill lines. The plus icon validates and appends one item.
     * tv_add commits any pending item, rebuilds the bill list as products plus items, and
     * refreshes the totals before closing the dialog.
     */
    private void showEditBillDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams")
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_bill, null, false);
        final TouchEffectTextView tv_add = dialogView.findViewById(R.id.tv_add);
        final RecyclerView rv_items = dialogView.findViewById(R.id.rv_items);
        final ImageView iv_add_item = dialogView.findViewById(R.id.iv_add_item);
        final EditText et_amount = dialogView.findViewById(R.id.et_amount);
        final EditText et_item = dialogView.findViewById(R.id.et_item);
        final TextView iv_ruppee = dialogView.findViewById(R.id.iv_ruppee);
        iv_ruppee.setText(Utility.getCurrencySymbol());
        // The adapter is built on the editBillItems field, so items added earlier appear again
        // when the dialog is reopened.
        EditBillItemAdapter adapter = new EditBillItemAdapter(getActivity(), editBillItems);
        rv_items.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_items.setAdapter(adapter);
        iv_add_item.setOnClickListener(view -> {
            final String amount = et_amount.getText().toString();
            final String item = et_item.getText().toString();
            if (TextUtils.isEmpty(item)) {
                et_item.setError(getResources().getString(R.string.label_product_desc));
                et_item.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(amount)) {
                et_amount.setError(getResources().getString(R.string.enter_amount));
                et_amount.requestFocus();
                return;
            }

            // An amount that starts with "." is rejected, so ".5" has to be typed as "0.5".
            if (amount.substring(0, 1).compareTo(".") == 0) {
                et_amount.setError(getResources().getString(R.string.enter_amount));
                et_amount.requestFocus();
                return;
            }

            // The fields are cleared before parsing; the values captured above are what get
            // parsed.
            et_amount.setText("");
            et_item.setText("");
            et_item.requestFocus();

            double amt;
            if (amount.isEmpty()) {
                amt = 0;
            } else {
                amt = Double.parseDouble(amount);
            }

            EditBillItem item1 = new EditBillItem(item, amt);
            adapter.add(item1);
        });

        // A half-filled entry, with only a name or only an amount, is rejected. With both fields
        // empty, tv_add just closes with the current list.
        tv_add.setOnClickListener(view -> {
            final String amount = et_amount.getText().toString();
            final String item = et_item.getText().toString();
            if (TextUtils.isEmpty(item) && !TextUtils.isEmpty(amount)) {
                et_item.setError(getResources().getString(R.string.label_product_desc));
                et_item.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(amount) && !TextUtils.isEmpty(item)) {
                et_amount.setError(getResources().getString(R.string.enter_amount));
                et_amount.requestFocus();
                return;
            }
            if (!TextUtils.isEmpty(amount) && amount.substring(0, 1).compareTo(".") == 0) {
                et_amount.setError(getResources().getString(R.string.enter_amount));
                et_amount.requestFocus();
                return;
            }
            if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(item)) {
                double amt = Double.parseDouble(amount);
                EditBillItem item1 = new EditBillItem(item, amt);
                adapter.add(item1);
            }

            // A fresh adapter is built from the products and then given every edit item. Reusing
            // the old adapter would add the items a second time.
            mLvBill.setAdapter(null);
            editBillItems = adapter.getList();
            if (products_splitup == null)
                products_splitup = new ArrayList<>();
            billAdapter = new CableBillRecyclerAdapter(getActivity(), products_splitup, isGstApplicable);
            billAdapter.addEditBillItem(editBillItems);
            mLvBill.setAdapter(billAdapter);

            // Generate stays available while there is at least one product or extra item.
            if (editBillItems.isEmpty() && products_splitup.isEmpty()) {
                btn_generate.setVisibility(View.GONE);
            } else {
                btn_generate.setVisibility(View.VISIBLE);
            }

            // The totals add the item sum to the response figures: with billTotal 750 and items
            // worth 150, the total reads 900. The subtotal adds the same 150 to subtotal.
            total = adapter.getTotalAmount();
            mTotalAmt.setText(Utility.format_amount_in_cur(total + billTotal));

            mSubTotalAmt.setText(Utility.format_amount_in_cur(total + subtotal));

            if (alertDialog != null)
                alertDialog.dismiss();


        });
        // If the item list is empty when the dialog closes, tv_add is clicked. That resets the
        // bill list to the products alone and updates the totals and the generate button.
        builder.setOnDismissListener(dialog -> {
            if (adapter.getList().isEmpty()) {
                tv_add.performClick();
            }
        });
        builder.setView(dialogView);
        alertDialog = builder.create();
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();

    }

    /**
     * Offers the two app variants. Each choice calls shareWhatsapp with the matching flag, true
     * for the normal package.
     */
    private void showdialogWhatsapps() {
        if (getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View dialogView = inflater.inflate(R.layout.bottomsheet_whatsapp_share, null, false);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }

            LinearLayout business_whatspap = dialogView.findViewById(R.id.ll_whatsapp_business);
            LinearLayout whatsapp = dialogView.findViewById(R.id.ll_whatsapp);
            business_whatspap.setOnClickListener(view -> shareWhatsapp(false));
            whatsapp.setOnClickListener(view -> shareWhatsapp(true));

            dialog.show();
        }
    }

    /**
     * Labels the four share buttons and wires their listeners. The share card stays hidden while
     * s_viw2 is visible, which is why loadData runs again after the response hides the
     * placeholders.
     */
    private void setUpUiForShare() {
        if (s_viw2.getVisibility() == View.VISIBLE) {
            mLayoutForShare.setVisibility(View.GONE);
        } else {
            mLayoutForShare.setVisibility(View.VISIBLE);
            if (SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date").isEmpty()) {
                layout_premuim.setVisibility(View.VISIBLE);
            } else {
                layout_premuim.setVisibility(View.GONE);
            }
        }

        final TextView btnSmsText = v_btn_msg_share.findViewById(R.id.pi_text);
        final ImageView btnSmsImage = v_btn_msg_share.findViewById(R.id.pi_image);
        btnSmsText.setText(R.string.text);
        btnSmsImage.setImageResource(R.drawable.sms);

        final TextView btnImageShareText = v_btn_img_share.findViewById(R.id.pi_text);
        final ImageView btnImageShareImage = v_btn_img_share.findViewById(R.id.pi_image);
        btnImageShareText.setText(R.string.image);
        btnImageShareImage.setImageResource(R.drawable.share);

        final TextView btnPrintText = v_btn_img_print.findViewById(R.id.pi_text);
        final ImageView btnPrintImage = v_btn_img_print.findViewById(R.id.pi_image);
        btnPrintText.setText(R.string.print);
        btnPrintImage.setImageResource(R.mipmap.receipt_printer);

        final TextView btnWhatsAppText = btn_msg_whatsApp.findViewById(R.id.pi_text);
        final ImageView btnWhatsAppImage = btn_msg_whatsApp.findViewById(R.id.pi_image);
        btnWhatsAppText.setText(getString(R.string.whatsApp));
        btnWhatsAppImage.setImageResource(R.mipmap.whatsapp);

        // Sends send_message as an SMS to mobile1; both are null until the response and the loader
        // have arrived.
        v_btn_msg_share.setOnClickListener(view -> {
            Utility.sendSms(getActivity(), send_message, mobile1);
        });

        // On API 32 and below, the permission popup appears only when neither storage permission
        // is granted, so one granted permission is enough. Newer versions share without any check.
        v_btn_img_share.setOnClickListener(view -> {
            if (getActivity() == null) return;
            int currentApiVersion = Build.VERSION.SDK_INT;
            if (currentApiVersion <= 32) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                } else {
                    share();
                }
            } else {
                share();
            }
        });

        // The print screen receives both renderings, under the print and printAscii extras.
        v_btn_img_print.setOnClickListener(view -> startActivity(new Intent(getActivity(), PrintActivity.class)
                .putExtra("print", getBillUni())
                .putExtra("printAscii", getBillAscii())
        ));

        // Outside GENERATE_BILL, this applies the same permission rule as image sharing and then
        // offers the app choice. In GENERATE_BILL it saves the bill through BillGenerateCall
        // instead.
        btn_msg_whatsApp.setOnClickListener(view -> {
            if (getActivity() == null) return;
            if (this.called_from != CALLED_FROM.GENERATE_BILL) {
                int currentApiVersion = Build.VERSION.SDK_INT;
                if (currentApiVersion <= 32) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        Utility.showdialogWritePermissionPopup(getActivity(), false);
                    } else {
                        showdialogWhatsapps();
                    }
                } else {
                    showdialogWhatsapps();
                }
            } else {
                BillGenerateCall();
            }
        });
    }

    /**
     * Builds the bill as receipt text for the print extra. A long distributor name or address is
     * split once at 36 characters: a 50-character name gives a centered 36-character line and a
     * 14-character line, and anything past 72 characters stays on the second line.
     */
    private String getBillUni() {
        // Without a response, the printout is a fixed message.
        if (this.billGetResponse == null)
            return "Bill Not Available";

        String bill_from_date = billGetResponse.getFrom();
        String bill_to_date = billGetResponse.getTo();
        String bill_from_str = "";
        String bill_to_str = "";
        // A date that fails to parse leaves its side of the range empty.
        try {
            bill_from_str = Utility.format_date_ui_from_db(bill_from_date);
            bill_to_str = Utility.format_date_ui_from_db(bill_to_date);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        StringBuilder print = new StringBuilder(Utility.center(getString(R.string.billInvoice) + "\n\n"));
        if (dist_name.length() > 36) {
            print.append(Utility.center(dist_name.substring(0, 36))).append("\n")
                    .append(Utility.center(dist_name.substring(36) + "\n"));
        } else
            print.append(Utility.center(dist_name + "\n"));
        print.append(Utility.center(mobile)).append("\n");
        if (!TextUtils.isEmpty(address)) {
            if (address.length() > 36) {
                print.append(Utility.center(address.substring(0, 36))).append("\n")
                        .append(Utility.center(address.substring(36) + "\n"));
            } else
                print.append(Utility.center(address + "\n"));
        }
        if (!TextUtils.isEmpty(gst)) {
            print.append(getString(R.string.label_gstin)).append(": ").append(gst).append("\n");
        }
        // The bill number is prefixed with the stored invoice_pre_fix, which is empty when unset.
        try {
            String bill_pre_fix = SharedPreferencesManager.getSharedString(getActivity(), "invoice_pre_fix", "");
            print.append(getString(R.string.bill_no)).append(": ").append(bill_pre_fix).append(billGetResponse.getBill_no()).append(" \n");
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        // The invoice date is the created_at value of the first product, printed only when there
        // are products.
        if (!products_splitup.isEmpty()) {
            try {
                print.append(getString(R.string.invoiceDate)).append(": ").append(new DateGeneral().format_date_ui_from_dbNEW(products_splitup.get(0).getCreated_at())).append(" \n");
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
        print.append(getString(R.string.date_str)).append(": ")
                .append(getString(R.string.bill_date_range, bill_from_str, bill_to_str))
                .append("\n");
        print.append(getString(R.string.customer_name)).append(": ").append(customer_name).append(" \n");

        if (!TextUtils.isEmpty(mobile1)) {
            print.append(getString(R.string.mobile)).append(": ").append(mobile1).append(" \n");
        }
        // The 32-character limit is measured with the label included; a longer line is cut once at
        // 32 characters, label and all.
        if (!TextUtils.isEmpty(mTvCustAddress.getText().toString())) {
            String address_cust = getString(R.string.address) + ": " + mTvCustAddress.getText().toString();
            if (address_cust.length() > 32) {
                print.append(address_cust.substring(0, 32)).append("\n").append(address_cust.substring(32)).append("\n");
            } else
                print.append(getString(R.string.address)).append(": ").append(mTvCustAddress.getText().toString()).append("\n");
        }
        // The customer code is taken from the on-screen text, so it already includes its label.
        if (!TextUtils.isEmpty(tv_customerCode.getText().toString())) {
            print.append(Utility.centerAsciiRemoveSpace(tv_customerCode.getText().toString())).append(" \n");
        }
        // The card/STB line follows the spinner: its selected label, then whichever numbers
        // mTvCardNo currently shows.
        if (mSpnCardStb.getVisibility() == View.VISIBLE) {
            print.append(mSpnCardStb.getSelectedItem().toString()).append(": ").append(mTvCardNo.getText()).append(" \n");
        }
        print.append("--------------------------\n");
        // Item table columns are 21, 4 and 9 characters wide. A 25-character name prints its first
        // 21 characters with the days and amount, and its last 4 on a row of their own.
        print.append(String.format("%1$-21s %2$4s %3$9s", getString(R.string.detail_text), getString(R.string.days_label), getString(R.string.amount)));
        print.append("\n--------------------------");
        if (billAdapter != null && !billAdapter.getList().isEmpty()) {
            for (int i = 0; i < billAdapter.getList().size(); i++) {
                BillGetResponse.Product_Total model = billAdapter.getList().get(i);
                if (!TextUtils.isEmpty(model.getProduct_name()) && model.getProduct_name().length() > 21) {
                    print.append("\n");
                    print.append(String.format("%1$-21s %2$4s %3$9s", model.getProduct_name().substring(0, 21), model.getNo_days(), formatter.format(model.getNet_amount())));
                    print.append("\n");
                    print.append(String.format("%1$-21s %2$4s %3$9s", model.getProduct_name().substring(21), "", ""));
                } else {
                    print.append("\n");
                    print.append(String.format("%1$-21s %2$4s %3$9s", model.getProduct_name(), model.getNo_days(), formatter.format(model.getNet_amount())));
                }
                // An HSN code, when present, gets its own row in the name column.
                if (model.getHsn_code() != null && !model.getHsn_code().isEmpty()) {
                    print.append("\n");
                    print.append(String.format("%1$-21s %2$4s %3$9s", getString(R.string.hsnCode) + ": " + model.getHsn_code(), "", ""));
                }
            }
        }
        print.append("\n--------------------------\n");
        // With no products, the bill total is printed as the previous balance and the total is
        // left blank. Otherwise the closing balance is split: a closing balance of 1200 and a bill
        // of 450 give a previous balance of 750 and a total of 1200. GENERATE_BILL reads the
        // closing balance from the transfer; other modes use end_bal.
        total_bill_anount = billGetResponse.getTotal();
        String total_left, total_amt;
        List<BillGetResponse.Product_Total> current_month_bal = this.billGetResponse.getProducts();
        if (current_month_bal == null || current_month_bal.isEmpty()) {
            total_left = formatter.format(total_bill_anount);
            total_amt = "";
        } else {
            if (called_from == CALLED_FROM.GENERATE_BILL) {
                Double end_balance = billDisplayTransfer.getCurr_balance();
                total_left = formatter.format(end_balance - total_bill_anount);
                total_amt = formatter.format(end_balance);
            } else {
                total_left = formatter.format(end_bal - total_bill_anount);
                total_amt = formatter.format(end_bal);
            }
        }
        // A negative customer_delivery is printed as a discount and a positive one as an
        // additional charge, with the sign kept in the formatted value.
        double dis = this.billGetResponse.getCustomer_delivery();
        if (dis != 0) {
            String dis_format = formatter.format(dis);
            if (dis < 0)
                print.append(Utility.format(getString(R.string.discount) + ":", dis_format)).append("\n");
            else
                print.append(Utility.format(getString(R.string.additional_charge) + ":", dis_format)).append("\n");
        }
        // SHARE_BILL prints the subtotal here instead of the previous balance. Later it prints
        // total, paid and remaining lines in place of the single total.
        if (called_from != CALLED_FROM.SHARE_BILL) {
            print.append(Utility.format(getString(R.string.prev_balance) + ":", total_left)).append("\n");
        } else {
            print.append(Utility.format(getString(R.string.subTotal) + ":", formatter.format(subtotal))).append("\n");
        }

        // Mode 1 prints each non-zero CGST, IGST and SGST amount. Mode 2 prints the single GST
        // amount under the IGST label. Mode 0 prints no tax lines.
        if (isGstApplicable == 1) {

            double cgst_amt, igst_amt, sgst_amt;
            cgst_amt = this.billGetResponse.getCgst();
            igst_amt = this.billGetResponse.getIgst();
            sgst_amt = this.billGetResponse.getSgst();
            if (cgst_amt != 0)
                print.append(Utility.format(getString(R.string.CGST) + ":", formatter.format(cgst_amt))).append("\n");


            if (igst_amt != 0)
                print.append(Utility.format(getString(R.string.label_igst) + ":", formatter.format(igst_amt))).append("\n");

            if (sgst_amt != 0)
                print.append(Utility.format(getString(R.string.SGST) + ":", formatter.format(sgst_amt))).append("\n");

        } else if (isGstApplicable == 2) {
            double gst = this.billGetResponse.getGst();
            if (gst != 0)
                print.append(Utility.format(getString(R.string.label_igst) + ":", formatter.format(gst))).append("\n");
        }
        if (called_from != CALLED_FROM.SHARE_BILL) {
            print.append(Utility.format(getString(R.string.total_amount) + ":", total_amt))
                    .append("\n");
        } else {
            // Paid and remaining are absolute values. A bill of 450 with end_bal 100 gives paid
            // 350 and remaining 100; with end_bal -100 it gives paid 550 and remaining 100.
            print.append(Utility.format(getString(R.string.total_amount) + ":", formatter.format(total_bill_anount)))
                    .append("\n");
            print.append(Utility.format(getString(R.string.paid) + ":", formatter.format(Math.abs(end_bal - total_bill_anount))))
                    .append("\n");
            print.append(Utility.format(getString(R.string.remaining_amount) + ":", formatter.format(Math.abs(end_bal))))
                    .append("\n");
        }
        print.append("--------------------------\n");
        print.append(Utility.center(getString(R.string.generatedOn) + ": " + Utility.getCurrentDateTimeDDMMYYYY())).append("\n");
        // Without a stored plan_end_date, the bill_generate footer is added.
        if (SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date").isEmpty())
            print.append(Utility.center(getString(R.string.bill_generate)));

        return print.toString();
    }

    /**
     * Same content as getBillUni, for the printAscii extra. Headers use centerAscii and long names
     * or addresses are not split. Item columns are 15, 4 and 10 characters wide, so names wrap at
     * 15, and totals use a 17-character label with a 14-character right-aligned value.
     */
    private String getBillAscii() {
        if (this.billGetResponse == null) {
            return "Bill Not Available";
        }

        String bill_from_date = this.billGetResponse.getFrom();
        String bill_to_date = this.billGetResponse.getTo();
        String bill_from_str = "";
        String bill_to_str = "";
        try {
            bill_from_str = Utility.format_date_ui_from_db(bill_from_date);
            bill_to_str = Utility.format_date_ui_from_db(bill_to_date);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        StringBuilder print = new StringBuilder(Utility.centerAscii(getString(R.string.billInvoice) + "\n\n"))
                .append(Utility.centerAscii(dist_name))
                .append("\n");
        print.append(Utility.centerAscii(mobile)).append("\n");
        if (!TextUtils.isEmpty(address))
            print.append(Utility.centerAscii(address)).append("\n");
        if (!TextUtils.isEmpty(gst)) {
            print.append(getString(R.string.label_gstin)).append(": ").append(gst).append("\n");
        }
        try {
            String bill_pre_fix = SharedPreferencesManager.getSharedString(getActivity(), "invoice_pre_fix", "");
            print.append(getString(R.string.bill_no)).append(": ").append(bill_pre_fix).append(billGetResponse.getBill_no()).append(" \n");
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        if (!products_splitup.isEmpty()) {
            try {
                print.append(getString(R.string.invoiceDate)).append(": ").append(new DateGeneral().format_date_ui_from_dbNEW(products_splitup.get(0).getCreated_at())).append(" \n");
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }

        print.append(getString(R.string.date_str)).append(": ")
                .append(getString(R.string.bill_date_range, bill_from_str, bill_to_str))
                .append("\n");
        print.append(getString(R.string.customer_name)).append(": ").append(customer_name).append(" \n");
        if (!TextUtils.isEmpty(mobile1)) {
            print.append(getString(R.string.mobile)).append(" : ").append(mobile1).append(" \n");
        }
        if (!TextUtils.isEmpty(mTvCustAddress.getText().toString())) {
            String address_cust = getString(R.string.address) + ": " + mTvCustAddress.getText().toString();
            if (address_cust.length() > 32) {
                print.append(address_cust.substring(0, 32)).append("\n").append(address_cust.substring(32)).append("\n");
            } else
                print.append(getString(R.string.address)).append(": ").append(mTvCustAddress.getText().toString()).append("\n");
        }
        if (!TextUtils.isEmpty(tv_customerCode.getText().toString())) {
            print.append(Utility.centerAsciiRemoveSpace(tv_customerCode.getText().toString())).append(" \n");
        }

        if (mSpnCardStb.getVisibility() == View.VISIBLE) {
            print.append(mSpnCardStb.getSelectedItem().toString()).append(": ").append(mTvCardNo.getText()).append(" \n");
        }

        print.append("--------------------------\n");
        print.append(String.format("%1$-15s %2$4s %3$10s", getString(R.string.detail_text), getString(R.string.days_label), getString(R.string.amount)));

        print.append("\n--------------------------");
        if (billAdapter != null && !billAdapter.getList().isEmpty()) {
            for (int i = 0; i < billAdapter.getList().size(); i++) {
                BillGetResponse.Product_Total model = billAdapter.getList().get(i);
                if (!TextUtils.isEmpty(model.getProduct_name()) && model.getProduct_name().length() > 15) {
                    print.append("\n");
                    print.append(String.format("%1$-15s %2$4s %3$10s", model.getProduct_name().substring(0, 15), model.getNo_days(), formatter.format(model.getNet_amount())));
                    print.append("\n");
                    print.append(String.format("%1$-15s %2$4s %3$10s", model.getProduct_name().substring(15), "", ""));
                } else {
                    print.append("\n");
                    print.append(String.format("%1$-15s %2$4s %3$10s", model.getProduct_name(), model.getNo_days(), formatter.format(model.getNet_amount())));
                }
                if (model.getHsn_code() != null && !model.getHsn_code().isEmpty()) {
                    print.append("\n");
                    print.append(String.format("%1$-15s %2$4s %3$10s", getString(R.string.hsnCode) + ": " + model.getHsn_code(), "", ""));
                }
            }
        }
        print.append("\n--------------------------\n");
        total_bill_anount = this.billGetResponse.getTotal();
        String total_left, total_amt;
        List<BillGetResponse.Product_Total> current_month_bal = this.billGetResponse.getProducts();
        if (current_month_bal == null || current_month_bal.isEmpty()) {
            total_left = formatter.format(total_bill_anount);
            total_amt = "";
        } else {
            if (called_from == CALLED_FROM.GENERATE_BILL) {
                Double end_balance = billDisplayTransfer.getCurr_balance();
                total_left = formatter.format(end_balance - total_bill_anount);
                total_amt = formatter.format(end_balance);
            } else {
                total_left = formatter.format(end_bal - total_bill_anount);
                total_amt = formatter.format(end_bal);
            }
        }
        // This form prints the discount or charge as an absolute value and relies on the label for
        // direction, so a customer_delivery of -50 prints as 50 under the discount label.
        double dis = this.billGetResponse.getCustomer_delivery();
        if (dis != 0) {
            Double abs_dis = Math.abs(dis);
            String dis_format = "";
            if (dis < 0) {
                if (abs_dis > 0) {
                    dis_format = formatter.format(abs_dis);
                    print.append(String.format("%1$-17s %2$14s", getString(R.string.discount) + ":", dis_format)).append("\n");
                }
            } else {
                dis_format = formatter.format(abs_dis);
                print.append(String.format("%1$-17s %2$14s", getString(R.string.additional_charge) + ":", dis_format)).append("\n");
            }

        }
        if (this.called_from != CALLED_FROM.SHARE_BILL) {
            print.append(String.format("%1$-17s %2$14s", getString(R.string.prev_balance) + ":", total_left)).append("\n");
        } else {
            print.append(String.format("%1$-17s %2$14s", getString(R.string.subTotal) + ":", formatter.format(subtotal))).append("\n");

        }

        if (isGstApplicable == 1) {

            double cgst_amt, igst_amt, sgst_amt;
            cgst_amt = this.billGetResponse.getCgst();
            igst_amt = this.billGetResponse.getIgst();
            sgst_amt = this.billGetResponse.getSgst();
            if (cgst_amt != 0)
                print.append(String.format("%1$-17s %2$14s", getString(R.string.CGST) + ":", formatter.format(cgst_amt))).append("\n");
            if (igst_amt != 0)
                print.append(String.format("%1$-17s %2$14s", getString(R.string.label_igst) + ":", formatter.format(igst_amt))).append("\n");
            if (sgst_amt != 0)
                print.append(String.format("%1$-17s %2$14s", getString(R.string.SGST) + ":", formatter.format(sgst_amt))).append("\n");
        } else if (isGstApplicable == 2) {
            double gst = this.billGetResponse.getGst();
            if (gst != 0)
                print.append(String.format("%1$-17s %2$14s", getString(R.string.label_igst) + ":", formatter.format(gst))).append("\n");
        }
        if (called_from != CALLED_FROM.SHARE_BILL) {
            print.append(String.format("%1$-17s %2$14s", getString(R.string.total_amount) + ":", total_amt))
                    .append("\n");
        } else {
            print.append(String.format("%1$-17s %2$14s", getString(R.string.total_amount) + ":", formatter.format(total_bill_anount)))
                    .append("\n");
            print.append(String.format("%1$-17s %2$14s", getString(R.string.paid) + ":", formatter.format(Math.abs(end_bal - total_bill_anount))))
                    .append("\n");
            print.append(String.format("%1$-17s %2$14s", getString(R.string.remaining_amount) + ":", formatter.format(Math.abs(end_bal))))
                    .append("\n");
        }
        print.append("--------------------------\n");
        // The generated-on line is padded to 31 characters rather than centered.
        print.append(String.format("%1$-31s", getString(R.string.generatedOn) + ":" + Utility.getCurrentDateTimeDDMMYYYY())).append("\n");

        if (SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date").isEmpty())
            print.append("     ").append(getString(R.string.bill_generate)).append("        ");

        return print.toString();
    }

    /**
     * Captures bill_screen as a bitmap and stores it. API 29 and above go through
     * saveImageInAndroidApi29AndAbove and older versions through getstoreUri. A null URI makes
     * image_uri return without sharing, and an IOException is only logged.
     */
    private void share() {
        @SuppressLint({"NewApi", "LocalSuppress"}) View view_for_share = view.findViewById(R.id.bill_screen);
        view_for_share.setDrawingCacheEnabled(true);
        Bitmap bitmap = Utility.screenShot(view_for_share);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, getActivity());
            } else
                uri = Utility.getstoreUri(bitmap, getActivity());

            image_uri(uri);
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }

    }

    /**
     * Turns the bill screenshot into a one-page PDF on a background thread and hands it to the
     * chosen app. It does nothing until setBillInView has set a non-empty customer_name.
     */
    private void shareWhatsapp(boolean isNormalWhatsapp) {
        if (this.customer_name == null || this.customer_name.isEmpty()) return;
        View view_for_share = view.findViewById(R.id.bill_screen);
        view_for_share.setDrawingCacheEnabled(true);
        // The screenshot is taken on the UI thread before the worker starts, because it reads the
        // view hierarchy.
        Bitmap bitmap = Utility.screenShot(view_for_share);
        Utility.showProgressDialog(getActivity(), R.string.wait);
        new Thread(() -> {
            Bitmap bitmap1 = bitmap;
            File filePath = Utility.getFile(getActivity());
            // Without a target file, the progress dialog is closed and nothing is shared.
            if (filePath == null) {
                getAvailableActivity(activity -> activity.runOnUiThread(Utility::hideProgressDialog));
                return;
            }

            Document document = new Document();
            FileOutputStream fos = null;
            try {
                // Bitmaps taller than 14300 pixels go through Utility.resize with a 14300 limit
                // before being placed in the PDF.
                if (bitmap1.getHeight() > 14300) {
                    bitmap1 = Utility.resize(bitmap1, 14300, 14300);
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap1.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // The page is the image size plus 75 points in each direction, so a 1080 by 2400
                // image gives a 1155 by 2475 page.
                Rectangle rectangle = new Rectangle(bitmap1.getWidth() + 75, bitmap1.getHeight() + 75);
                fos = new FileOutputStream(filePath);
                // The writer is attached and the page size set before open, so the first page uses
                // that size.
                PdfWriter.getInstance(document, fos);
                document.setPageSize(rectangle);
                document.addCreationDate();
                document.open();
                Image img = Image.getInstance(stream.toByteArray());
                document.add(img);
                document.close();
                if (getActivity() != null) {
                    // The file is exposed through FileProvider with the authority given in the
                    // code, so the receiving app can read it under the grant flags.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "com.mydomain.fileprovider", filePath);
                    IActivityEnabledListener listener = activity -> activity.runOnUiThread(() -> {
                        Utility.hideProgressDialog();
                        image_uri_Whatsapp(photoURI, isNormalWhatsapp);
                    });
                    getAvailableActivity(listener);
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // This runs after both success and failure, so the progress dialog is closed in either
            // case.
            getAvailableActivity(activity -> activity.runOnUiThread(Utility::hideProgressDialog));
        }).start();
    }

    /**
     * Chooses the bill request by mode: BALANCE_SHEET fetches by transaction id, SHARE_BILL
     * fetches the customer's latest bill through JustId, and every other mode fetches by customer,
     * dates and period. Role "9" uses the v6 header with an explicit agent path; other roles use
     * the v4 header.
     */
    private Call<BillGetResponse> getRequest() {
        if (called_from == CALLED_FROM.BALANCE_SHEET) {
            TxnRequest request = new TxnRequest(billDisplayTransfer.getTxn_id());
            UserListInterface service = UserListService.createService(UserListInterface.class,
                    "application/x.cyrovia.v4+json");
            String role = SharedPreferencesManager.getRole();
            return (role.equalsIgnoreCase("9")) ?
                    UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json")
                            .BillDisplayServerbyID(request, "api/agent/customers/show-bill")
                    : service.BillDisplayServerbyID(request);
        } else if (called_from == CALLED_FROM.SHARE_BILL) {
            JustId justId = new JustId();
            // The customer id is sent in JustId's product_id field.
            justId.setProduct_id(billDisplayTransfer.getCustomer_id());
            UserListInterface service = UserListService.createService(UserListInterface.class,
                    "application/x.cyrovia.v4+json");
            String role = SharedPreferencesManager.getRole();
            return (role.equalsIgnoreCase("9")) ?
                    UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json")
                            .getScreenShotBill(justId, "api/agent/customers/show-latest-bill")
                    : service.getScreenShotBill(justId);
        } else {
            // A customer id of 0 yields no request, which leaves the loading placeholders on
            // screen.
            if (billDisplayTransfer.getCustomer_id() == 0)
                return null;
            BillDisplayByDateRequest billDisplayByDateRequest =
                    new BillDisplayByDateRequest(billDisplayTransfer.getCustomer_id(), billDisplayTransfer.getTo_date(), billDisplayTransfer.getFrom_date(), billDisplayTransfer.getPeriod());
            String role = SharedPreferencesManager.getRole();
            return (role.equalsIgnoreCase("9")) ?
                    UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json")
                            .BillDisplayServerbyFromDate(billDisplayByDateRequest, "/api/agent/generate-bill-from")
                    : UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json")
                    .BillDisplayServerbyFromDate(billDisplayByDateRequest);
        }
    }

    /**
     * Sets local_cid, replaces the transfer's customer_id with the server id from
     * Utility.getServerIdCus, and enqueues the request. When getRequest returns null, nothing is
     * sent.
     */
    public void getBill(int local_cid) {
        if (billDisplayTransfer != null) {

            this.local_cid = local_cid;
            int server_cid = Utility.getServerIdCus(local_cid);
            billDisplayTransfer.setCustomer_id(server_cid);
        }
        ll.setVisibility(View.VISIBLE);
        Call<BillGetResponse> call = getRequest();
        if (call != null)
            call.enqueue(new Callback<BillGetResponse>() {
                @Override
                public void onResponse(@NonNull Call<BillGetResponse> call, @NonNull final Response<BillGetResponse> response) {
                    // On any HTTP response, successful or not, the placeholders are hidden and
                    // loadData runs again, so setUpUiForShare now sees s_viw2 gone and shows the
                    // share card. setBillInView then checks for success.
                    Utility.hideProgressDialog();
                    ll_totalAmountBill.setVisibility(View.VISIBLE);
                    s_username.setVisibility(View.GONE);
                    s_date.setVisibility(View.GONE);
                    s_gst.setVisibility(View.GONE);
                    s_listview.setVisibility(View.GONE);
                    s_viw1.setVisibility(View.GONE);
                    s_viw2.setVisibility(View.GONE);
                    s_viw3.setVisibility(View.GONE);
                    invokeCallback();
                    loadData();
                    setBillInView(response);

                }

                @Override
                public void onFailure(@NonNull Call<BillGetResponse> call, @NonNull final Throwable t) {
                    // A failure leaves the placeholders on screen. Network and JSON parse errors
                    // show the connect-to-internet message; any other error shows the throwable's
                    // message.
                    getAvailableActivity(new IActivityEnabledListener() {
                        @Override
                        public void onActivityEnabled(FragmentActivity activity) {
                            invokeCallback();
                            if (t instanceof IOException || t instanceof JsonSyntaxException) {
                                CheckConstraint.getbuilder(activity, activity.getString(R.string.please_connect_to_internet));
                            } else {
                                CheckConstraint.getbuilder(activity, t.getMessage());
                            }
                        }
                    });
                }
            });
    }

    /**
     * Fills the screen from the response once an activity is available. An unsuccessful response
     * changes nothing beyond making ll visible, and a successful but empty body shows a
     * server-issue toast and leaves the screen.
     */
    private void setBillInView(Response<BillGetResponse> response) {
        getAvailableActivity(activity -> {
            ll.setVisibility(View.VISIBLE);
            if (response.isSuccessful() && getActivity() != null) {
                billGetResponse = response.body();
                if (billGetResponse == null) {
                    Toast.makeText(activity, R.string.server_issue, Toast.LENGTH_SHORT).show();
                    activity.onBackPressed();
                    return;
                }
                // products_splitup now holds the response's list, which may be null; the edit
                // dialog replaces a null with an empty list.
                products_splitup = billGetResponse.getProducts();
                if (products_splitup != null && !products_splitup.isEmpty()) {
                    try {
                        if (products_splitup.get(0).getCreated_at() != null && !products_splitup.get(0).getCreated_at().isEmpty()) {
                            DateGeneral dateGeneral = new DateGeneral();
                            invoicedate.setText(dateGeneral.format_date_ui_from_dbNEW(products_splitup.get(0).getCreated_at()));
                        }
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }

                }

                // With no products and no items, the empty label shows and generate is hidden.
                // With items only, the adapter starts with no products. With products, the adapter
                // lists the products first and any items after them.
                if (products_splitup == null || products_splitup.isEmpty()) {
                    if (billGetResponse.getItems() == null || billGetResponse.getItems().isEmpty()) {
                        bdf_tv_empty_list.setVisibility(View.VISIBLE);
                        mLvBill.setVisibility(View.GONE);
                        btn_generate.setVisibility(View.GONE);
                    } else {
                        billAdapter = new CableBillRecyclerAdapter(activity, new ArrayList<>(), isGstApplicable);
                        mLvBill.setAdapter(billAdapter);
                        billAdapter.addEditBillItem(billGetResponse.getItems());
                        btn_generate.setVisibility(View.VISIBLE);
                    }

                } else {
                    billAdapter = new CableBillRecyclerAdapter(activity, products_splitup, isGstApplicable);
                    mLvBill.setAdapter(billAdapter);
                    btn_generate.setVisibility(View.VISIBLE);
                    if (billGetResponse.getItems() != null) {
                        billAdapter.addEditBillItem(billGetResponse.getItems());
                        btn_generate.setVisibility(View.VISIBLE);
                    }

                    bdf_tv_empty_list.setVisibility(View.GONE);
                    mLvBill.setVisibility(View.VISIBLE);
                }
                // customer_delivery is shown as an absolute amount, labelled discount when
                // negative and additional charge when positive; a zero value hides the row.
                double dis = billGetResponse.getCustomer_delivery();
                if (dis != 0) {
                    mLlDes.setVisibility(View.VISIBLE);
                    String dis_string = Utility.format_amount_in_cur(Math.abs(dis));
                    mDisAmt.setText(dis_string);

                    if (dis < 0) {
                        mLabelDiscount.setText(activity.getString(R.string.discount));
                    } else {
                        mLabelDiscount.setText(activity.getString(R.string.additional_charge));
                    }
                } else {
                    mLlDes.setVisibility(View.GONE);
                }

                // bill_name is used when it is not empty, otherwise customer_name. shareWhatsapp
                // returns early unless this ends up non-empty.
                customer_name = billGetResponse.getBill_name();
                if (customer_name == null || customer_name.isEmpty())
                    customer_name = billGetResponse.getCustomer_name();
                mTvCustName.setText(customer_name);
                if (billGetResponse.getBill_no() != null && !billGetResponse.getBill_no().isEmpty()) {
                    String bill_pre_fix = SharedPreferencesManager.getSharedString(getActivity(), "invoice_pre_fix", "");

                    String bill_no = getString(R.string.bill_no) + ": " + bill_pre_fix + billGetResponse.getBill_no();
                    mTvBillNo.setText(bill_no);
                    mTvBillNo.setVisibility(View.VISIBLE);
                }
                String bill_from_date = billGetResponse.getFrom();
                String bill_to_date = billGetResponse.getTo();
                String bill_from_str = "";
                String bill_to_str = "";
                try {
                    bill_from_str = Utility.format_date_ui_from_db(bill_from_date);
                    bill_to_str = Utility.format_date_ui_from_db(bill_to_date);
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                total_bill_anount = billGetResponse.getTotal();
                // The subtotal restarts at 0.0. In mode 0 each product adds its net amount; in
                // other modes it adds gross plus delivery; then each extra item adds its amount.
                // In mode 0, nets of 200 and 150 plus a 50 item give 400.
                subtotal = 0.0;

                List<BillGetResponse.Product_Total> products = billGetResponse.getProducts();

                if (products != null) {
                    for (BillGetResponse.Product_Total model : products) {
                        if (isGstApplicable == 0) {
                            subtotal += model.getNet_amount();
                        } else {
                            subtotal += (model.getGross_amount() + model.getDelivery());
                        }
                    }
                }
                List<EditBillItem> editBillItems = billGetResponse.getItems();

                if (editBillItems != null) {
                    for (EditBillItem billItem : editBillItems) {
                        subtotal += (billItem.getAmount());
                    }
                }
                mSubTotalAmt.setText(Utility.format_amount_in_cur(subtotal));

                String date_str = getString(R.string.date) + " : " + getString(R.string.bill_date_range, bill_from_str, bill_to_str);
                mTvDate.setText(date_str);
                double total_left;
                // GENERATE_BILL adds the previous balance to this bill, for example 300 + 450 =
                // 750; other modes show the transfer's current balance. Outside GENERATE_BILL, a
                // total of zero hides the total row.
                if (called_from == CALLED_FROM.GENERATE_BILL) {
                    total_left = billGetResponse.getPrevious_balance() + total_bill_anount;
                } else {
                    total_left = billDisplayTransfer.getCurr_balance();
                }
                if (total_left == 0 && called_from != CALLED_FROM.GENERATE_BILL)
                    mLlTotal.setVisibility(View.GONE);
                else
                    mTotalAmt.setText(Utility.format_amount_in_cur(total_left));
                double gst_amt = billGetResponse.getGst();
                double cgst_amt = billGetResponse.getCgst();
                double igst_amt = billGetResponse.getIgst();
                double sgst_amt = billGetResponse.getSgst();
                // Mode 2 shows only the GST figure, in the IGST row; other modes show IGST there
                // alongside CGST and SGST. Zero amounts hide their rows, and mode 0 hides all
                // three rows whatever the amounts.
                if (isGstApplicable == 2) {
                    cgst_amt = 0.0;
                    sgst_amt = 0.0;
                } else {
                    gst_amt = igst_amt;
                }
                if (cgst_amt == 0)
                    mLlCgst.setVisibility(View.GONE);
                else {
                    mLlCgst.setVisibility(View.VISIBLE);
                    mCgstAmt.setText(Utility.format_amount_in_cur(cgst_amt));
                }
                if (gst_amt == 0)
                    mLlIgst.setVisibility(View.GONE);

                else {
                    mLlIgst.setVisibility(View.VISIBLE);
                    mIgstAmt.setText(Utility.format_amount_in_cur(gst_amt));
                }
                if (sgst_amt == 0)
                    mLlSgst.setVisibility(View.GONE);

                else {
                    mLlSgst.setVisibility(View.VISIBLE);
                    mSgstAmt.setText(Utility.format_amount_in_cur(sgst_amt));
                }
                if (isGstApplicable == 0) {
                    mLlCgst.setVisibility(View.GONE);
                    mLlIgst.setVisibility(View.GONE);
                    mLlSgst.setVisibility(View.GONE);
                }
                // The previous-balance row shows the absolute difference between the total and
                // this bill, labelled paid when the difference is negative. A total of 750 and a
                // bill of 450 give a previous balance of 300; a total of 200 and a bill of 450
                // give 250 paid. With neither products nor items, the bill total itself is used.
                if (products == null || products.isEmpty()) {
                    if (billGetResponse.getItems() == null || billGetResponse.getItems().isEmpty()) {
                        mPreAmtBal.setText(total_bill_anount < 0 ? R.string.paid : R.string.prev_balance);
                        mPreAmt.setText(Utility.format_amount_in_cur(Math.abs(total_bill_anount)));
                    } else {
                        mPreAmtBal.setText((total_left - total_bill_anount < 0) ? R.string.paid : R.string.prev_balance);
                        mPreAmt.setText(Utility.format_amount_in_cur(Math.abs(total_left - total_bill_anount)));
                    }
                } else {
                    mPreAmtBal.setText((total_left - total_bill_anount < 0) ? R.string.paid : R.string.prev_balance);
                    mPreAmt.setText(Utility.format_amount_in_cur(Math.abs(total_left - total_bill_anount)));
                }

                // billTotal keeps total_left so the edit dialog can add its items on top of it.
                billTotal = total_left;
                StringBuilder items_month = new StringBuilder();

                // Builds the product summary for the message from each product's name, the
                // currency symbol and the net amount appended unformatted, joined by commas.
                if (products != null) {
                    int count = 1;
                    for (BillGetResponse.Product_Total model : products) {
                        if (count > 1)
                            items_month.append(", ");
                        items_month.append(model.getProduct_name()).append(" - ").append(Utility.getCurrencySymbol()).append(model.getNet_amount());
                        count++;
                    }
                }

                if (response.body() != null) {
                    link = response.body().getMessage();
                }
                // The coaching role uses the fee wording. Both string resources take the same
                // eight values in the same order.
                if (SharedPreferencesManager.isRoleCoaching()) {
                    this.send_message = getString(R.string.send_bill_fee, customer_name, bill_from_str, bill_to_str,
                            Utility.format_amount_in_curRs(total_bill_anount), items_month.toString(),
                            Utility.format_amount_in_curRs(total_left), dist_name, sig_text
                    );
                } else {
                    this.send_message = getString(R.string.send_bill, customer_name, bill_from_str, bill_to_str,
                            Utility.format_amount_in_curRs(total_bill_anount), items_month.toString(),
                            Utility.format_amount_in_curRs(total_left), dist_name, sig_text
                    );
                }
            }
        });
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the customer row by the transfer's server cid. The id argument is not read,
        // since this fragment starts only one loader.
        String selection = "server_cid = " + billDisplayTransfer.getCid();
        return new CursorLoader(getActivity(),
                DbContract.customer_Entry.CONTENT_URI,
                DETAIL_COLUMN,
                selection, null, null
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Fills the customer header and sets isGstApplicable when an activity is available; a null
        // or empty cursor changes nothing. The delivery address is preferred over the locality,
        // and empty fields hide their views.
        getAvailableActivity(activity -> {
            if (data == null || data.getCount() <= 0)
                return;
            data.moveToFirst();
            if (!TextUtils.isEmpty(data.getString(COLUMN_DELIVERY_ADDRESS)))
                mTvCustAddress.setText(data.getString(COLUMN_DELIVERY_ADDRESS));

            else if (!TextUtils.isEmpty(data.getString(COLUMN_LOCALITY)))
                mTvCustAddress.setText(data.getString(COLUMN_LOCALITY));
            else
                mTvCustAddress.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(data.getString(COLUMN_GST_NO))) {
                mTvCustGst.setText(data.getString(COLUMN_GST_NO));
            } else
                mTvCustGst.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.getString(COLUMN_MOBILE1))) {
                String mobile = getString(R.string.mobile) + " : " + data.getString(COLUMN_MOBILE1);
                mTvCustContact.setText(mobile);
                mobile1 = data.getString(COLUMN_MOBILE1);
            } else
                mTvCustContact.setVisibility(View.GONE);
            // The GST mode is read last, and only adapters and totals built after this point use
            // the new value.
            isGstApplicable = data.getInt(COLUMN_GST_APPLICABLE);
        });
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * Launch modes passed as the called_from argument. ADD_NEW_CUSTOMER takes the date-range
     * request in getRequest and the share layout in loadData.
     */
    public enum CALLED_FROM {GENERATE_BILL, BALANCE_SHEET, SHARE_BILL, ADD_NEW_CUSTOMER}

    /**
     * Lists the customer's hardware numbers from the local hardware table, matched on c_id =
     * local_cid. With no rows, both the spinner and the number view stay hidden.
     */
    private void setSpinner() {
        if (getActivity() == null)
            return;
        mSpnCardStb.setVisibility(View.GONE);
        mTvCardNo.setVisibility(View.GONE);
        @SuppressLint("Recycle") Cursor cables = MyApplication.getApp().getContentResolver().query(
                DbContract.hardwareDetail_Entry.CONTENT_URI,
                new String[]{"stb_no", "card_no"},
                "c_id = " + local_cid,
                null, null
        );
        if (cables != null && cables.getCount() != 0) {
            cardNo = "";
            stbNo = "";
            StringBuilder cardNos = new StringBuilder();
            StringBuilder stbNos = new StringBuilder();
            ArrayAdapter<String> adapter;
            if (SharedPreferencesManager.isRoleCable()) {
                // The cable role labels the two entries STB and card; other roles label them IP
                // and MAC, still mapped to the stb_no and card_no columns.
                adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout1, new String[]{"STB No.", "Card No."});
            } else {
                adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout1, new String[]{"IP No.", "MAC No."});
            }
            adapter.setDropDownViewResource(R.layout.row_complaint);
            mSpnCardStb.setAdapter(adapter);
            mSpnCardStb.setVisibility(View.VISIBLE);
            mTvCardNo.setVisibility(View.VISIBLE);
            // Empty values are skipped when joining: rows (S1, C1) and (S2, empty) give stbNo
            // "S1,S2" and cardNo "C1".
            while (cables.moveToNext()) {
                if (!TextUtils.isEmpty(cables.getString(1))) {
                    if (cardNos.length() != 0)
                        cardNos.append(",");
                    cardNos.append(cables.getString(1));
                }
                if (!TextUtils.isEmpty(cables.getString(0))) {
                    if (stbNos.length() != 0)
                        stbNos.append(",");
                    stbNos.append(cables.getString(0));
                }
            }
            cardNo = cardNos.toString();
            stbNo = stbNos.toString();

            mSpnCardStb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 shows the stb_no values and position 1 the card_no values.
                    if (position == 0) {
                        mTvCardNo.setText(stbNo);
                    } else {
                        mTvCardNo.setText(cardNo);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Starting on position 1 shows the card_no values first.
            mSpnCardStb.setSelection(1);
        }
        if (cables != null)
            cables.close();

    }

    /**
     * Renders product rows followed by extra items, and a tap on a row expands its delivery, tax
     * and HSN details. The adapter keeps its own list and its own isGstApplicable, captured at
     * construction.
     */
    public class CableBillRecyclerAdapter extends RecyclerView.Adapter<CableBillRecyclerAdapter.BillViewHolder> {
        Context mContext;
        ListView listView;
        int isGstApplicable;
        List<BillGetResponse.Product_Total> objects = new ArrayList<>();

        /**
         * Fills its own list with cloneMe results, so appends from addEditBillItem never reach the
         * caller's list.
         */
        CableBillRecyclerAdapter(Context context, List<BillGetResponse.Product_Total> to_show, int isGstApplicable) {
            mContext = context;
            this.isGstApplicable = isGstApplicable;
            for (BillGetResponse.Product_Total model : to_show) {
                objects.add(model.cloneMe());
            }

        }

        /**
         * Each extra item becomes a row with the item's name and its amount as both net and gross;
         * every other field keeps the value a new Product_Total starts with.
         */
        void addEditBillItem(List<EditBillItem> items) {
            for (int i = 0; i < items.size(); i++) {
                EditBillItem item = items.get(i);
                BillGetResponse.Product_Total model = new BillGetResponse.Product_Total();
                model.setProduct_name(item.getItemName());
                model.setNet_amount(item.getAmount());
                model.setGross_amount(item.getAmount());
                objects.add(model);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return objects.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BillViewHolder holder, final int position) {
            final BillGetResponse.Product_Total model = objects.get(position);
            // A recycled holder may come from an expanded row, so each bind starts collapsed.
            holder.tv_delivery_amt.setVisibility(View.INVISIBLE);
            holder.tv_delivery_text.setVisibility(View.INVISIBLE);
            holder.gst_amt.setVisibility(View.INVISIBLE);
            holder.gst_text.setVisibility(View.INVISIBLE);
            holder.hsn_code.setVisibility(View.GONE);
            holder.add_button.setImageResource(R.drawable.add_button_black);

            holder.main_ll.setOnClickListener(view -> {
                // Tapping the row toggles the delivery, tax and HSN details
                if (holder.tv_delivery_text.getVisibility() == View.VISIBLE) {
                    holder.tv_delivery_amt.setVisibility(View.INVISIBLE);
                    holder.tv_delivery_text.setVisibility(View.INVISIBLE);
                    holder.gst_amt.setVisibility(View.INVISIBLE);
                    holder.gst_text.setVisibility(View.INVISIBLE);
                    holder.hsn_code.setVisibility(View.GONE);
                    if (model != null) {
                        if (isGstApplicable == 0) {
                            holder.net_amt.setText(Utility.format_amount_in_cur(model.getNet_amount()));
                            holder.gst_amt.setVisibility(View.GONE);
                            holder.gst_text.setVisibility(View.INVISIBLE);
                        } else {
                            // Collapsed in GST modes, the row shows gross plus delivery, for
                            // example 300 + 20 = 320.
                            double net_amount = model.getGross_amount() + model.getDelivery();
                            holder.net_amt.setText(Utility.format_amount_in_cur(net_amount));
                        }
                        holder.tv_delivery_amt.setText("");
                        holder.gst_amt.setText(Utility.format_amount_in_cur(model.getGst()));
                    }
                    holder.add_button.setImageResource(R.drawable.add_button_black);
                } else {
                    holder.add_button.setImageResource(R.drawable.black_minus);
                    holder.tv_delivery_amt.setVisibility(View.VISIBLE);
                    holder.tv_delivery_text.setVisibility(View.VISIBLE);
                    holder.hsn_code.setVisibility(View.VISIBLE);
                    holder.gst_amt.setVisibility(View.VISIBLE);
                    holder.gst_text.setVisibility(View.VISIBLE);

                    if (model != null) {
                        if (isGstApplicable == 0) {
                            holder.gst_amt.setVisibility(View.GONE);
                            holder.gst_text.setVisibility(View.INVISIBLE);

                            // Expanded in mode 0, the row shows gross only when a delivery charge
                            // exists, so the delivery line carries the rest; GST modes always show
                            // gross beside the delivery line.
                            if (model.getDelivery() > 0)
                                holder.net_amt.setText(Utility.format_amount_in_cur(model.getGross_amount()));
                            else
                                holder.net_amt.setText(Utility.format_amount_in_cur(model.getNet_amount()));
                        } else {
                            holder.net_amt.setText(Utility.format_amount_in_cur(model.getGross_amount()));
                        }
                        holder.tv_delivery_amt.setText(Utility.format_amount_in_cur(model.getDelivery()));
                        holder.gst_amt.setText(Utility.format_amount_in_cur(model.getGst()));
                        if (model.getHsn_code() != null && !model.getHsn_code().isEmpty()) {
                            String hsnCode = getString(R.string.hsnCode) + ": " + model.getHsn_code();
                            holder.hsn_code.setText(hsnCode);
                            holder.hsn_code.setVisibility(View.VISIBLE);
                        } else
                            holder.hsn_code.setVisibility(View.GONE);
                    }
                }
            });
            // Outside the +91 country code, the tax label replaces the GST label.
            if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                holder.gst_text.setText(getString(R.string.tax));
            }
            if (model != null) {
                // A quantity of zero is shown as a dash.
                if (model.getQuantity() == 0.0)
                    holder.tv_qty.setText("-");
                else
                    holder.tv_qty.setText(NumberFormat.getInstance(Locale.US).format(model.getQuantity()));
                // The collapsed amount is the net amount in mode 0 and gross plus delivery
                // otherwise, matching what the row shows after it is collapsed again.
                if (isGstApplicable == 0) {
                    holder.net_amt.setText(Utility.format_amount_in_cur(model.getNet_amount()));
                    holder.gst_amt.setVisibility(View.GONE);
                } else {
                    double net_amount = (model.getGross_amount() + model.getDelivery());
                    holder.net_amt.setText(Utility.format_amount_in_cur(net_amount));
                }


                holder.tv_product_name.setText(model.getProduct_name());
                holder.gst_amt.setText(Utility.format_amount_in_cur(model.getGst()));
            }
        }

        @NonNull
        @Override
        public BillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View convertView = inflater.inflate(R.layout.item_bill_cable, parent, false);
            return new BillViewHolder(convertView);
        }

        /**
         * Returns the list the rows are drawn from; both printouts walk it to print the rows
         * shown.
         */
        List<BillGetResponse.Product_Total> getList() {
            if (objects == null) return new ArrayList<>();
            else return objects;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class BillViewHolder extends RecyclerView.ViewHolder {
            TextView tv_product_name, tv_qty, tv_delivery_text, tv_delivery_amt, net_amt, gst_amt, hsn_code, gst_text;
            ImageView add_button;
            LinearLayout main_ll;


            /**
             * The detail views start hidden, matching the collapsed state that each bind sets.
             */
            BillViewHolder(View itemView) {
                super(itemView);
                tv_product_name = itemView.findViewById(R.id.lips_tv_product_name);
                add_button = itemView.findViewById(R.id.add_button);
                tv_delivery_text = itemView.findViewById(R.id.delivery_text);
                tv_delivery_amt = itemView.findViewById(R.id.delivery);
                net_amt = itemView.findViewById(R.id.net);
                tv_qty = itemView.findViewById(R.id.tv_qty);
                gst_amt = itemView.findViewById(R.id.gst);
                gst_text = itemView.findViewById(R.id.gst_text);
                main_ll = itemView.findViewById(R.id.main_ll);
                hsn_code = itemView.findViewById(R.id.hsn_code);
                tv_delivery_amt.setVisibility(View.INVISIBLE);
                tv_delivery_text.setVisibility(View.INVISIBLE);
                gst_amt.setVisibility(View.INVISIBLE);
                gst_text.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Shares the image through a chooser with send_message, plus the link on a new line when the
     * response supplied one. The read and write grants let the target app open the URI.
     */
    private void image_uri(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        if (link != null && !link.isEmpty())
            share.putExtra(Intent.EXTRA_TEXT, send_message + "\n" + link);
        else
            share.putExtra(Intent.EXTRA_TEXT, send_message);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Via"));
    }

    private void image_uri_Whatsapp(Uri uri, boolean isNormalWhatsapp) {
        if (uri == null) return;
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            if (isNormalWhatsapp)
                share.setPackage("com.whatsapp");
            else
                share.setPackage("com.whatsapp.w4b");

            share.setType("application/pdf");
            // The jid extra is the stored country code with its plus sign removed ("+91" when
            // unset), followed by mobile1 and the fixed suffix.
            share.putExtra("jid",
                    SharedPreferencesManager.getSharedString(
                            getActivity(), "country_code", "+91")
                            .replaceAll("\\+", "") + mobile1 + "@s.whatsapp.net");

            if (link != null && !link.isEmpty())
                share.putExtra(Intent.EXTRA_TEXT, send_message + "\n" + link);
            else
                share.putExtra(Intent.EXTRA_TEXT, send_message);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Any failure while building or starting the intent, such as the target package not
            // being installed, is only logged.
            if (getActivity() != null)
                getActivity().startActivity(share);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

    }

    /**
     * Saves the bill for the transfer's customer, dates and period without extra items, using the
     * agent path for role "9". A status_code of 1 replaces the message with a success text and
     * refreshes the customer index, then the progress dialog closes and the result is shown.
     */
    private void BillGenerateCall() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.updating));
        pd.show();
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        BillDisplayByDateRequest billDisplayByDateRequest =
                new BillDisplayByDateRequest(billDisplayTransfer.getCustomer_id(), billDisplayTransfer.getTo_date(), billDisplayTransfer.getFrom_date(), billDisplayTransfer.getPeriod());
        Call<UpdateGenralResponse> call = (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) ?
                userListInterface.BillSaveServer(billDisplayByDateRequest, "/api/agent/save-generated-bill")
                : userListInterface.BillSaveServer(billDisplayByDateRequest);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                getAvailableActivity(new IActivityEnabledListener() {
                    @Override
                    public void onActivityEnabled(FragmentActivity activity) {
                        // Starts from status 0 with a generic issue message, so an HTTP error
                        // keeps status 0 and shows the HTTP status message.
                        UpdateGenralResponse updateGenralResponse = new UpdateGenralResponse(0, getString(R.string.issue_received));
                        if (response.isSuccessful() && response.body() != null) {
                            updateGenralResponse = response.body();
                            UpdateGenralResponse data = response.body();
                            if (data.getStatus_code() == 1) {
                                updateGenralResponse.setStatus_code(1);
                                updateGenralResponse.setMessage(getString(R.string.details_update_success));
                            } else {
                                updateGenralResponse.setMessage(data.getMessage());
                            }
                        } else {
                            updateGenralResponse.setMessage(response.message());
                        }
                        Utility.dismissProgressDialog(activity, pd);
                        if (updateGenralResponse.getStatus_code() == 1) {
                            Utility.customerIndex(activity);
                        }
                        Utility.postExecuteResult(activity, activity, updateGenralResponse);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull final Throwable t) {
                getAvailableActivity(activity -> {
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(activity, activity.getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(activity, t.getMessage());
                    }
                    Utility.dismissProgressDialog(activity, pd);
                });
            }
        });
    }

    /**
     * Sends total and editBillItems with the transfer's dates, customer and period; role "9" uses
     * the v6 agent call. The non-cancelable progress dialog is closed on failure and on a status
     * other than 1; the generate-and-collect path finishes the activity instead, and a success
     * waits for SYNC_COMPLETE.
     */
    private void saveGeneratedBill() {
        try {
            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.getting_it_from_server));
            pd.setCancelable(false);
            pd.show();
            SaveGeneratedBillRequest billDisplayByDateRequest =
                    new SaveGeneratedBillRequest(total, billDisplayTransfer.getFrom_date(), billDisplayTransfer.getTo_date(),
                            billDisplayTransfer.getCustomer_id(), editBillItems, billDisplayTransfer.getPeriod());
            String role = SharedPreferencesManager.getRole();
            Call<UpdateGenralResponse> responseCall = (role.equalsIgnoreCase("9")) ?
                    UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json")
                            .saveGeneratedBillAgent(billDisplayByDateRequest)
                    : UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json")
                    .saveGeneratedBill(billDisplayByDateRequest);
            responseCall.enqueue(new Callback<UpdateGenralResponse>() {
                @Override
                public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                    CableBillNewFragment.this.getAvailableActivity(activity -> {
                        UpdateGenralResponse updateGenralResponse = new UpdateGenralResponse(0, getString(R.string.issue_received));
                        if (response.isSuccessful() && response.body() != null) {
                            updateGenralResponse = response.body();
                            UpdateGenralResponse data = response.body();
                            if (data.getStatus_code() == 1) {
                                updateGenralResponse.setStatus_code(1);
                                updateGenralResponse.setMessage(getString(R.string.details_update_success));
                            } else {
                                updateGenralResponse.setMessage(data.getMessage());
                            }
                        } else {
                            updateGenralResponse.setMessage(response.message());
                        }
                        if (updateGenralResponse.getStatus_code() == 1) {
                            Utility.customerIndex(activity);
                        }
                        // With isGeneratePay "true", the activity finishes with RESULT_OK and a
                        // result carrying isCollect "true" plus whether the collect button started
                        // the save, whatever status the server returned.
                        if (isGeneratePay != null && isGeneratePay.equals("true")) {
                            // Both static flags are set on every response path, whether or not the
                            // save succeeded.
                            Utility.BILL_GENERATE = true;
                            Utility.BILL_SHAKE = true;
                            Intent intent = new Intent();
                            intent.putExtra("isCollect", "true");
                            intent.putExtra("isGenrateAndCollect", isGenrateAndCollect);
                            if (CableBillNewFragment.this.getActivity() != null) {
                                CableBillNewFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                                CableBillNewFragment.this.getActivity().finish();
                            }
                        } else {
                            Utility.BILL_SHAKE = true;
                            Utility.BILL_GENERATE = true;
                            if (CableBillNewFragment.this.getActivity() != null) {
                                final UpdateGenralResponse finalUpdateGenralResponse = updateGenralResponse;
                                if (finalUpdateGenralResponse.getStatus_code() != 1) {
                                    Utility.dismissProgressDialog(activity, pd);
                                    Utility.postExecuteResult(activity, activity, finalUpdateGenralResponse);
                                    return;
                                }
                                // Otherwise the progress dialog and the result wait for a true
                                // SYNC_COMPLETE event observed on the activity. A false
                                // value is ignored, and the non-cancelable dialog stays up.
                                LiveBus.Companion.getInstance()
                                        .getSingleLiveEvent("SYNC_COMPLETE", Boolean.class)
                                        .observe(CableBillNewFragment.this.getActivity(), value -> {
                                            if (!value)
                                                return;
                                            activity.runOnUiThread(() -> {
                                                try {
                                                    Utility.dismissProgressDialog(activity, pd);
                                                } catch (Exception e) {
                                                    Log.d("Exception", e.toString());
                                                }
                                                Utility.postExecuteResult(activity, activity, finalUpdateGenralResponse);
                                            });
                                        });
                            }
                        }
                    });

                }

                @Override
                public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull final Throwable t) {
                    CableBillNewFragment.this.getAvailableActivity(activity -> {
                        // The fragment's own activity is checked again because the messages and
                        // the dialog dismissal below use it rather than the activity passed in.
                        if (CableBillNewFragment.this.getActivity() == null) {
                            return;
                        }
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(CableBillNewFragment.this.getActivity(), CableBillNewFragment.this.getActivity().getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(CableBillNewFragment.this.getActivity(), t.getMessage());
                        }
                        try {
                            Utility.dismissProgressDialog(CableBillNewFragment.this.getActivity(), pd);
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    });

                }
            });
        } catch (Exception e) {
            // Errors while building or sending the request are only logged.
            Log.d("Exception", e.toString());
        }
    }
}
