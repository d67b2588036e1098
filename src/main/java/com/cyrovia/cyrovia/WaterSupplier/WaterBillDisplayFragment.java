/*
 * Shows one customer's bill, shares it, and in draft mode lets the user add extra lines and save
 * the bill to the server. onActivityCreated reads a BillDisplayTransfer from the arguments and
 * chooses a mode. In by-id mode, api_call fetches a stored bill by transaction id, or the
 * customer's latest bill when send_ss is 1. Otherwise getBillInDateRange fetches a draft bill for
 * a date range. Each bill handler fills the header, the totals, the share text and the product
 * column arrays, then calls getDataFromServer, whose per-day quantities feed updateTableBill and
 * shimmerGoneMethod. The finished bill_screen view is what the image, PDF and text share paths
 * capture, and a CursorLoader fills in the billing address from the local customer table.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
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
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.livebuspackage.LiveBus;
import com.cyrovia.cyrovia.model.Balance.EditBillItem;
import com.cyrovia.cyrovia.model.Balance.SaveGeneratedBillRequest;
import com.cyrovia.cyrovia.model.BillDisplayByDateRequest;
import com.cyrovia.cyrovia.model.BillDisplayTransfer;
import com.cyrovia.cyrovia.model.BillGetResponse;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.GetMonthSubscriptionResponse;
import com.cyrovia.cyrovia.model.JustId;
import com.cyrovia.cyrovia.model.TxnRequest;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.cyrovia.cyrovia.widget.LegacyTableView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the loader callback for the single customer-detail cursor. All network callbacks write
 * into the shared view and state fields below, so they must run after onCreateView has bound the
 * views.
 */
public class WaterBillDisplayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        LifecycleOwner {


    /**
     * Projection for the customer-detail query; COL_BILLING_ADDRESS indexes into this array, so
     * reordering the columns means updating that constant too.
     */
    private static final String[] DETAIL_COLUMN = {
            "_id",
            "mobile1",
            "mobile2",
            "billing_address",
    };
    /**
     * Loader id passed to initLoader; onCreateLoader ignores it because this fragment runs only
     * one loader.
     */
    private static final int CUSTOMER_DETAIL_LOADER = 0;
    /**
     * Position of billing_address in DETAIL_COLUMN, read in onLoadFinished.
     */
    private static final int COL_BILLING_ADDRESS = 3;
    /**
     * True means show a stored bill; false means a draft for a date range. It stays true when no
     * transfer object arrives in the arguments, so api_call runs in that case.
     */
    private boolean display_by_id = true;
    /**
     * server_cid is the customer's id on the server; local_cid and local_userid are local ids
     * mapped from it, or passed in directly. They stay 0 when no mapping exists.
     */
    private int server_cid = 0, local_cid = 0, local_userid = 0;
    private BillDisplayTransfer billDisplayTransfer;
    private View v_share_layout, v_customer_delivery;
    /**
     * link is set only from the latest-bill response's message; both share intents append it to
     * the text on its own line when it is non-empty.
     */
    private String dist_name, dist_address, sig_text, customer_name, mobile, link;
    private TextView tv_bill_date_range, tv_cust_name, bdf_cust_address, tv_dist_name, bdf_dist_address, tv_dist_mob, tv_total_amt_label, tv_total_amt, tv_final_balance_amt_label, tv_final_balance_amt, tv_prev_balance_amt_label, tv_prev_balance_amt, tv_sig_text, tv_bill_no, tvTotalDelivery, tvTotalDeliveryAmt, bdf_invoiceDate;
    private BtnRecordDisableEnabled btnRecordDisableEnabled;
    private View rootview;
    // Picasso holds its Target weakly; this keeps the logo's Target until it is called.
    private Target logoTarget;
    private Activity mActivity;
    private Context mContext;
    private Button btn_generate;
    private ShimmerFrameLayout s_1, s_2, s_3, s_4, s_5, s_6;
    private LegacyTableView legacyTableView;
    /**
     * Table column headers: index 0 is the date label and indexes 1..n are product names, so
     * title.length is the product count plus one.
     */
    private String[] title;
    /**
     * Per-column value lists built next to title; index 0 is the shared date list.
     */
    private ArrayList[] content;
    /**
     * Share text built by whichever bill handler ran last; it stays null until a bill response
     * arrives.
     */
    private String send_message;
    /**
     * Date column values; its size sets how many "-" placeholders each product column in content
     * gets.
     */
    private final ArrayList<String> date = new ArrayList<>();
    /**
     * Per-day subscription rows from getDataFromServer; updateTableBill turns each entry into one
     * table row.
     */
    private List<GetMonthSubscriptionResponse.Datum> responseList = new ArrayList<>();
    /**
     * Per-product totals, parallel to title[1..n]; updateTableBill writes them into the last two
     * table rows.
     */
    private String[] totalPrice;
    private String[] totalQuantity;

    /**
     * Set when the send_ss argument equals 1; in by-id mode it switches api_call from the
     * by-transaction request to the latest-bill request.
     */
    private boolean sendSS = false;
    private RecyclerView rv_bill_item;
    /**
     * total_bill_anount holds the server's bill total; end_bal comes from the arguments and serves
     * as the final balance in the latest-bill path.
     */
    private double total_bill_anount, end_bal;
    /**
     * total is the sum of the edit-dialog items, billTotal the draft's previous balance plus its
     * total. The dialog shows total + billTotal, and both start at 0.0 so that unboxing them never
     * meets null.
     */
    private Double total = 0.0, billTotal = 0.0;
    /**
     * When this equals ADD_NEW_CUSTOMER, the generate/edit row is hidden and the share row is
     * shown.
     */
    private CableBillNewFragment.CALLED_FROM called_from;
    private LinearLayout rl_bix;
    private RelativeLayout layout_premuim;
    private LinearLayout ll_generate_edit;
    private Button bdf_btn_edit_bill;
    private TextView tv_generate;
    /**
     * Extra bill lines: replaced by the server's items list, or by the edit dialog's list when Add
     * is pressed, and sent as-is by saveGeneratedBill.
     */
    private List<EditBillItem> editBillItems = new ArrayList<>();
    /**
     * The edit dialog currently open; kept so the Add handler can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * Shows a modal message whose OK button dismisses it and finishes the whole host activity, not
     * just this fragment; the bill handlers use it when a bill has no product columns.
     */
    private static void getbuilder(Context mContext, String str, Activity mActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            mActivity.finish();
        });
        builder.setMessage(str);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment for options-menu callbacks.
        setHasOptionsMenu(true);
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    final static private int REQUEST_PERMISSION = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // Only the first grant result is checked; when it is granted, the screenshot share
                // runs at once, otherwise a toast is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share();
                } else {
                    Toast.makeText(mContext, getString(R.string.permissionNotGranted), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootview is kept in a field because later callbacks, including the background PDF
        // thread, look up views in it.
        rootview = inflater.inflate(R.layout.water_bill_fragment, container, false);
        tv_cust_name = rootview.findViewById(R.id.bdf_cust_name);
        bdf_cust_address = rootview.findViewById(R.id.bdf_cust_address);
        s_1 = rootview.findViewById(R.id.s_1);
        s_2 = rootview.findViewById(R.id.s_2);
        s_3 = rootview.findViewById(R.id.s_3);
        s_4 = rootview.findViewById(R.id.s_4);
        s_5 = rootview.findViewById(R.id.s_5);
        s_6 = rootview.findViewById(R.id.s_6);
        tv_generate = rootview.findViewById(R.id.generate);
        TextView tv_time = rootview.findViewById(R.id.tv_time);
        rv_bill_item = rootview.findViewById(R.id.rv_bill_item);
        ll_generate_edit = rootview.findViewById(R.id.ll_generate_edit);
        View btn_msg_whatsApp = rootview.findViewById(R.id.btn_msg_whatsApp);
        TextView bdf_dist_gstno = rootview.findViewById(R.id.bdf_dist_gstno);
        rl_bix = rootview.findViewById(R.id.rl_bix);
        layout_premuim = rootview.findViewById(R.id.layout_premuim);
        bdf_invoiceDate = rootview.findViewById(R.id.bdf_invoiceDate);

        layout_premuim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showPremiumFeature(getActivity(), false);
            }
        });

        // The GSTIN line is hidden when the stored value is empty; otherwise it is prefixed with
        // its label.
        String bdf_gstin = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no");
        if (TextUtils.isEmpty(bdf_gstin)) {
            bdf_dist_gstno.setVisibility(View.GONE);
        } else {
            bdf_gstin = getString(R.string.label_gstin) + ": " + bdf_gstin;
            bdf_dist_gstno.setText(bdf_gstin);
        }

        final ImageView iv_logo = rootview.findViewById(R.id.iv_logo);
        String profile_image = SharedPreferencesManager.getSharedString(getActivity(), Utility.PROFILE_IMAGE);
        // An empty profile image or the agent role hides the logo; INVISIBLE keeps its space so
        // the header layout does not shift.
        if (TextUtils.isEmpty(profile_image) || SharedPreferencesManager.isRoleAgent()) {
            iv_logo.setVisibility(View.INVISIBLE);
        } else {

            // NetworkPolicy.OFFLINE makes Picasso skip the network, so the logo appears only if it
            // is already cached; on failure the ImageView keeps its layout image.
            Picasso.get().load(profile_image).networkPolicy(NetworkPolicy.OFFLINE).into(logoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The loaded bitmap is cropped to a circle before display.
                    Bitmap circularImage = Utility.getCircularBitmap(bitmap);
                    iv_logo.setImageBitmap(circularImage);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

        }

        // The WhatsApp, text and image buttons reuse one included layout, so each gets its own
        // label and icon through the same pi_text and pi_image ids.
        TextView pi_text3 = btn_msg_whatsApp.findViewById(R.id.pi_text);
        ImageView pi_image3 = btn_msg_whatsApp.findViewById(R.id.pi_image);
        pi_text3.setText(getString(R.string.whatsApp));
        pi_image3.setImageResource(R.mipmap.whatsapp);

        tv_bill_date_range = rootview.findViewById(R.id.tv_bill_date_range);
        tv_sig_text = rootview.findViewById(R.id.bdf_sig_text);
        tv_bill_no = rootview.findViewById(R.id.bdf_bill_no);
        tv_dist_name = rootview.findViewById(R.id.bdf_dist_name);
        bdf_dist_address = rootview.findViewById(R.id.bdf_dist_address);
        // The distributor name and the generate banner use a display font loaded from the app's
        // assets.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Anton-Regular.ttf");
        tv_dist_name.setTypeface(typeface);
        tv_generate.setTypeface(typeface);

        tv_dist_mob = rootview.findViewById(R.id.bdf_dist_mob);
        // This include holds the label/amount pair first used for the bill total.
        View bdf_total_amt_bill = rootview.findViewById(R.id.bdf_final_balance_amt);
        tv_total_amt_label = bdf_total_amt_bill.findViewById(R.id.bdf_li_total_name);
        TextView tv_between_two = bdf_total_amt_bill.findViewById(R.id.tv_between_two);
        // The total row gets distinct backgrounds for its label and its separator.
        tv_total_amt_label.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.total_bil_amt, null));
        tv_between_two.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.total_amt_between, null));
        tv_total_amt = bdf_total_amt_bill.findViewById(R.id.bdf_li_total_amount);
        View bdf_remaining_amt = rootview.findViewById(R.id.bdf_remaining_amt);
        tv_prev_balance_amt_label = bdf_remaining_amt.findViewById(R.id.bdf_li_total_name);
        tv_prev_balance_amt = bdf_remaining_amt.findViewById(R.id.bdf_li_total_amount);

        v_share_layout = rootview.findViewById(R.id.layout_for_share);
        // The share row stays hidden until shimmerGoneMethod decides whether it should show.
        v_share_layout.setVisibility(View.GONE);

        View btn_msg_share = rootview.findViewById(R.id.btn_msg_share);
        View btn_image_share = rootview.findViewById(R.id.btn_image_share);

        TextView pi_text = btn_msg_share.findViewById(R.id.pi_text);
        ImageView pi_image = btn_msg_share.findViewById(R.id.pi_image);
        pi_text.setText(R.string.text);
        pi_image.setImageResource(R.drawable.sms);

        TextView pi_text1 = btn_image_share.findViewById(R.id.pi_text);
        ImageView pi_image1 = btn_image_share.findViewById(R.id.pi_image);
        pi_text1.setText(R.string.image);
        pi_image1.setImageResource(R.drawable.share);

        // The delivery/discount row; the bill handlers show it only for a non-zero delivery
        // amount.
        v_customer_delivery = rootview.findViewById(R.id.bdf_customer_delivery);
        tvTotalDelivery = v_customer_delivery.findViewById(R.id.bdf_li_total_name);
        tvTotalDeliveryAmt = v_customer_delivery.findViewById(R.id.bdf_li_total_amount);

        legacyTableView = rootview.findViewById(R.id.legacy_table_view);

        // The "sent on" text is stamped with the current date when the view is created.
        final String time = getString(R.string.sent_on, Utility.getCurrentDate());
        tv_time.setText(time);

        btn_generate = rootview.findViewById(R.id.bdf_btn_generate);
        // Saving happens only in date-range mode; in by-id mode a click just logs.
        btn_generate.setOnClickListener(view -> {
            MyApplication.sendLog("Generate Bill Button");
            if (!display_by_id) {
                saveGeneratedBill();
            }
        });

        btn_msg_whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAvailableActivity defers the action until an activity is attached, and the
                // inner null check guards again before permissions are read.
                getAvailableActivity(new IActivityEnabledListener() {
                    @Override
                    public void onActivityEnabled(FragmentActivity activity) {
                        if (getActivity() != null) {
                            MyApplication.sendLog("Whatsapp Button In Bill Share");
                            // The storage check runs only up to API 32 (S_V2). The popup appears
                            // and the share stops only when both write and read are denied; either
                            // one granted lets it continue.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                                if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                                    return;
                                }
                            }
                            showdialogWhatsapps();
                        }

                    }
                });

            }
        });

        // Sends the current share text by SMS; send_message is null if no bill has loaded yet.
        btn_msg_share.setOnClickListener(v -> Utility.sendSms(getActivity(), send_message, ""));

        // In by-id mode this shares a screenshot image; in draft mode the same button saves the
        // generated bill instead.
        btn_image_share.setOnClickListener(v -> {
            if (display_by_id) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Utility.showdialogWritePermissionPopup(getActivity(), false);
                        return;
                    }
                }
                share();
            } else {
                saveGeneratedBill();
            }
        });

        // This is the same include as bdf_total_amt_bill above, so tv_final_balance_amt_label and
        // tv_final_balance_amt are the same TextViews as tv_total_amt_label and tv_total_amt.
        // Whichever text is set last is what shows; the handlers set the "total" label and final
        // balance after the total amount.
        View bdf_final_balance_amt = rootview.findViewById(R.id.bdf_final_balance_amt);
        tv_final_balance_amt_label = bdf_final_balance_amt.findViewById(R.id.bdf_li_total_name);
        tv_final_balance_amt = bdf_final_balance_amt.findViewById(R.id.bdf_li_total_amount);

        bdf_btn_edit_bill = rootview.findViewById(R.id.bdf_btn_edit_bill);

        // Generate and edit start hidden; only the draft handlers and the edit dialog reveal them.
        rootview.setVisibility(View.VISIBLE);
        btn_generate.setVisibility(View.GONE);
        bdf_btn_edit_bill.setVisibility(View.GONE);

        bdf_btn_edit_bill.setOnClickListener(view -> showEditBillDialog());
        return rootview;
    }

    /**
     * Offers two targets: ll_whatsapp calls shareWhatsapp(true) for the consumer app package, and
     * ll_whatsapp_business calls shareWhatsapp(false) for the business package. The dialog is not
     * dismissed when an option is picked.
     */
    private void showdialogWhatsapps() {
        if (getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.bottomsheet_whatsapp_share, null, false);
            dialog.setContentView(view);
            dialog.setCancelable(true);

            if (dialog.getWindow() != null) {
                // A transparent window background lets only the inflated layout draw, with no
                // default dialog frame behind it.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            LinearLayout close_dialog_ll = view.findViewById(R.id.ll_whatsapp_business);
            LinearLayout ll_whatsapp = view.findViewById(R.id.ll_whatsapp);

            close_dialog_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWhatsapp(false);
                }
            });

            ll_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWhatsapp(true);
                }
            });
            dialog.show();

        }
    }

    /**
     * Ends the loading state by hiding the six shimmer placeholders and setting the visibility of
     * the share, premium and generate areas. The premium banner, rl_bix and tv_generate show only
     * when plan_end_date is non-null and empty; a null value counts as not empty and hides them.
     * Example: plan_end_date "" in by-id mode gives share row visible and premium banner visible.
     */
    private void shimmerGoneMethod() {
        if (getActivity() != null) {
            String role_end_date = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
            if (display_by_id) {
                v_share_layout.setVisibility(View.VISIBLE);
                if (role_end_date != null && role_end_date.isEmpty()) {
                    layout_premuim.setVisibility(View.VISIBLE);
                } else {
                    layout_premuim.setVisibility(View.GONE);
                }
            } else {
                v_share_layout.setVisibility(View.GONE);
            }

            // ADD_NEW_CUSTOMER forces the share row visible in either mode; any other caller gets
            // the generate/edit row instead.
            if (called_from != null && called_from == CableBillNewFragment.CALLED_FROM.ADD_NEW_CUSTOMER) {
                v_share_layout.setVisibility(View.VISIBLE);
                if (role_end_date != null && role_end_date.isEmpty()) {
                    layout_premuim.setVisibility(View.VISIBLE);
                } else {
                    layout_premuim.setVisibility(View.GONE);
                }
            } else {
                ll_generate_edit.setVisibility(View.VISIBLE);
            }
            s_1.setVisibility(View.GONE);
            s_2.setVisibility(View.GONE);
            s_3.setVisibility(View.GONE);
            s_4.setVisibility(View.GONE);
            s_5.setVisibility(View.GONE);
            s_6.setVisibility(View.GONE);

            if (role_end_date != null && role_end_date.isEmpty()) {
                rl_bix.setVisibility(View.VISIBLE);
                tv_generate.setVisibility(View.VISIBLE);
            } else {
                rl_bix.setVisibility(View.GONE);
                tv_generate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Captures bill_screen on the calling (UI) thread and builds a one-page PDF on a worker
     * thread. It returns to the UI thread to hide the progress dialog and launch the WhatsApp
     * intent, with a second hide at the end that runs whether or not the PDF step threw.
     */
    private void shareWhatsapp(final boolean isWhatsapp) {
        View v = rootview.findViewById(R.id.bill_screen);
        v.setDrawingCacheEnabled(true);
        Bitmap bmOriginal = Utility.screenShot(v);
        Utility.showProgressDialog(getActivity(), R.string.wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker needs an attached activity for the output file and the content URI,
                // so it stops if the fragment was detached.
                if (getActivity() == null)
                    return;
                File file = Utility.getFile(getActivity());
                Document document = new Document();
                FileOutputStream fos = null;
                try {
                    Bitmap bitmap;
                    // Very tall screenshots are scaled down before going into the PDF
                    if (bmOriginal.getHeight() > 14300) {
                        bitmap = Utility.resize(bmOriginal, 14300, 14300);
                    } else {
                        bitmap = bmOriginal;
                    }

                    // The bitmap is re-encoded as PNG (lossless, so the 100 quality value has no
                    // effect) to give the PDF library image bytes.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    final byte[] byteArray = stream.toByteArray();
                    // The page is 75 units larger than the bitmap in each dimension, so the image
                    // fits with a margin; a 1080 x 4000 bitmap gives a 1155 x 4075 page.
                    Rectangle documentRect = new Rectangle(bitmap.getWidth() + 75, bitmap.getHeight() + 75);
                    fos = new FileOutputStream(file);
                    // The writer must be attached, and the page size set, before open(), because
                    // open() starts the first page with the current size.
                    PdfWriter.getInstance(document, fos);
                    document.setPageSize(documentRect);
                    document.addCreationDate();
                    document.open();
                    Image image = Image.getInstance(byteArray);
                    document.add(image);
                    document.close();
                    if (file != null) {
                        // FileProvider.getUriForFile accepts the file only when this authority
                        // string matches a provider declared for the app, and the file's path
                        // falls under that provider's configured paths.
                        final Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.mydomain.fileprovider", file);
                        getAvailableActivity(new IActivityEnabledListener() {
                            @Override
                            public void onActivityEnabled(FragmentActivity activity) {
                                // The share intent and the dialog are UI work, so they are posted
                                // back from the worker thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.hideProgressDialog();
                                        image_uri_Whatsapp(contentUri, isWhatsapp);
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while building the PDF is logged and the stream is closed; no
                    // share is started.
                    Log.d("Exception", e.toString());
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Runs after both success and failure, so the progress dialog is dismissed even
                // when the PDF could not be built.
                getAvailableActivity(new IActivityEnabledListener() {
                    @Override
                    public void onActivityEnabled(FragmentActivity activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.hideProgressDialog();
                            }
                        });

                    }
                });
            }
        }).start();
    }

    private void image_uri_Whatsapp(Uri uri, boolean isWhatsapp) {
        if (uri == null) return;
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        try {
            if (isWhatsapp) {
                waIntent.setPackage("com.whatsapp");
            } else {
                waIntent.setPackage("com.whatsapp.w4b");
            }
            waIntent.setType("application/pdf");
            // The preference default applies when no country code is stored.
            String number = SharedPreferencesManager.getSharedString(getActivity(), "country_code", "+91");

            number = number.replaceAll("\\+", "") + "@s.whatsapp.net";
            waIntent.putExtra("jid", number);
            // The latest-bill link, when present, goes on a new line after the bill text.
            if (link != null && !link.isEmpty()) {
                waIntent.putExtra(Intent.EXTRA_TEXT, this.send_message + "\n" + this.link);
            } else {
                waIntent.putExtra(Intent.EXTRA_TEXT, this.send_message);
            }
            waIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content URI.
            waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            waIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (getActivity() != null) {
                getActivity().startActivity(waIntent);
            }
        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    /**
     * Saves a screenshot of bill_screen through the storage helper for the running API level, API
     * 29 and up versus older, then shares the resulting URI. An IOException from saving is logged
     * and nothing is shared.
     */
    private void share() {
        View v = rootview.findViewById(R.id.bill_screen);
        v.setDrawingCacheEnabled(true);
        Bitmap bmOriginal = Utility.screenShot(v);
        try {
            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageUri = Utility.saveImageInAndroidApi29AndAbove(bmOriginal, getActivity());
            } else {
                imageUri = Utility.getstoreUri(bmOriginal, getActivity());
            }

            image_uri(imageUri);
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }

    }

    /**
     * Renders the day-by-product table from responseList and the column arrays filled by the bill
     * handler that started getDataFromServer. It has one row per day with the quantity for each
     * product column, or "-" when that day has no matching product, then a total-quantity row and
     * a total-amount row. Example: title [Date, A, B] with three days gives a 5 x 3 matrix.
     */
    private void updateTableBill() {
        getAvailableActivity(new IActivityEnabledListener() {
            @Override
            public void onActivityEnabled(FragmentActivity activity) {
                // A null data list from the server is treated as empty, leaving only the two total
                // rows.
                if (responseList == null)
                    responseList = new ArrayList<>();
                // The title row is inserted before any content rows are added.
                LegacyTableView.insertLegacyTitle(title);
                // One row per day, plus the quantity and amount total rows
                String[][] legacyDataContent = new String[responseList.size() + 2][title.length];
                for (int i = 0; i < responseList.size(); i++) {
                    legacyDataContent[i][0] = getDateDDMMM(responseList.get(i).getDate());
                    for (int j = 1; j < title.length; j++) {
                        if (responseList.get(i).getProducts() != null) {
                            // List.indexOf compares with equals against a Product built from the
                            // column name, so a match depends on how Product defines equality.
                            int question = responseList.get(i).getProducts().indexOf(new GetMonthSubscriptionResponse.Datum.Product(title[j]));
                            if (question != -1) {
                                legacyDataContent[i][j] = NumberFormat.getInstance().format(responseList.get(i).getProducts().get(question).getQty());
                            } else {
                                legacyDataContent[i][j] = "-";
                            }
                        } else {
                            legacyDataContent[i][j] = "-";
                        }
                    }
                }

                // The two total rows sit just past the day rows, at indexes size and size + 1.
                legacyDataContent[responseList.size()][0] = activity.getString(R.string.total_quantity);

                // Column i takes totals entry i - 1 because column 0 holds the row label.
                for (int i = 1; i <= totalQuantity.length; i++) {
                    legacyDataContent[responseList.size()][i] = totalQuantity[i - 1];
                }
                legacyDataContent[responseList.size() + 1][0] = activity.getString(R.string.total_amount);

                for (int i = 1; i <= totalPrice.length; i++) {
                    legacyDataContent[responseList.size() + 1][i] = totalPrice[i - 1];
                }

                // Rows are inserted in matrix order, so days come first and the totals last.
                for (String[] aLegacyDataContent : legacyDataContent) {
                    LegacyTableView.insertLegacyContent(aLegacyDataContent);
                }
                legacyTableView.setTitle(LegacyTableView.readLegacyTitle());
                legacyTableView.setContent(LegacyTableView.readLegacyContent());
                // Initial scale 1, a wide viewport and overview mode make the table's web view
                // zoom out to fit the table's full width.
                legacyTableView.setInitialScale(1);
                legacyTableView.getSettings().setUseWideViewPort(true);
                legacyTableView.getSettings().setLoadWithOverviewMode(true);
                legacyTableView.setTheme(LegacyTableView.CUSTOM);
                legacyTableView.setTitleTextAlignment(LegacyTableView.CENTER);
                legacyTableView.setContentTextAlignment(LegacyTableView.CENTER);
                legacyTableView.setTitleFont(LegacyTableView.BOLD);
                legacyTableView.setTitleTextSize(30);
                legacyTableView.setTablePadding(0);
                legacyTableView.setContentTextSize(25);
                legacyTableView.setHeaderBackgroundLinearGradientBOTTOM("#000000");
                legacyTableView.setHeaderBackgroundLinearGradientTOP("#000000");
                legacyTableView.setTitleTextColor("#ffffff");
                legacyTableView.setWebChromeClient(new WebChromeClient());
                // Sets the default text encoding for the table view's content.
                legacyTableView.getSettings().setDefaultTextEncodingName("charset=utf-8");
                // Renders the table with the title, content and style values set above.
                legacyTableView.build();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();

        Bundle args = getArguments();
        try {
            if (args != null) {
                // A wrong argument type throws ClassCastException here; the catch below logs it,
                // and fields not yet assigned keep their defaults.
                billDisplayTransfer = (BillDisplayTransfer) args.getSerializable(Utility.BILL_DISPLAY_TAG);
                btnRecordDisableEnabled = (BtnRecordDisableEnabled) args.getParcelable(Utility.INTERFACE);
                if (args.getSerializable("called_from") != null) {
                    called_from = (CableBillNewFragment.CALLED_FROM) args.getSerializable("called_from");
                }
            }
            if (billDisplayTransfer != null) {
                // Chooses the mode for the rest of the fragment; nothing later changes it.
                display_by_id = billDisplayTransfer.isBill_by_txn();

                if (display_by_id) {

                    // In by-id mode getCid is the server id. local_cid and local_userid are the
                    // local id mapped from it; SparseIntArray.get returns 0 when it has no mapping.

                    final int txn_id = billDisplayTransfer.getTxn_id();
                    tv_bill_no.setVisibility(View.VISIBLE);
                    // The bill number is the stored prefix followed by the transaction id, so
                    // prefix "INV-" and id 57 give "INV-57" inside the bill_no_display format.
                    String pre_fix = SharedPreferencesManager.getSharedString(getActivity(), "invoice_pre_fix", "");
                    tv_bill_no.setText(getString(R.string.bill_no_display, pre_fix + String.valueOf(txn_id)));
                    server_cid = billDisplayTransfer.getCid();
                    CustomerLocalServer csl = new CustomerLocalServer();
                    SparseIntArray sparseIntArray = csl.IDServertoLocal(mContext);
                    local_cid = local_userid = sparseIntArray.get(server_cid);
                } else {
                    server_cid = billDisplayTransfer.getCid();
                    CustomerLocalServer csl = new CustomerLocalServer();
                    SparseIntArray sparseIntArray = csl.IDServertoLocal(mContext);
                    local_cid = sparseIntArray.get(server_cid);
                    local_userid = sparseIntArray.get(server_cid);
                    // Draft mode hides the bill number; INVISIBLE keeps the header spacing.
                    tv_bill_no.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            Log.d("TAG", "onActivityCreated: Received in BillDisplay" + e.getMessage());
        }


        // This second pass runs after the transfer object is read, so a "local_cid" argument wins;
        // without one, local_cid keeps the value mapped above. local_userid is replaced only for a
        // non-zero value.
        try {
            args = getArguments();
            if (args != null) {
                // Only the value 1 turns sendSS on; a missing argument or any other value turns it
                // off.
                int i = args.getInt("send_ss", 0);
                if (i == 1) {
                    sendSS = true;
                } else {
                    sendSS = false;
                }
                // A missing end_bal argument reads as 0.0.
                end_bal = args.getDouble("end_bal");
                local_cid = args.getInt("local_cid", local_cid);
                if (args.getInt("local_cid", 0) != 0) {
                    local_userid = args.getInt("local_cid", 0);
                }
            }
        } catch (Exception e) {
            Log.d("TAG", "onActivityCreated: Received in BillDisplay" + e.getMessage());
        }

        // initLoader must come after local_cid is final, because onCreateLoader builds its
        // selection from it.
        LoaderManager.getInstance(this).initLoader(CUSTOMER_DETAIL_LOADER, null, this);


        // Distributor name, address, signature and mobile are read once here and reused by every
        // bill handler and share message.
        dist_name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        dist_address = SharedPreferencesManager.getSharedString(getActivity(), "address");
        sig_text = SharedPreferencesManager.getSharedString(getActivity(), "sig_text");


        mobile = SharedPreferencesManager.getSmsDisplayNumber();
        // The signature card is hidden when no signature text is stored.
        if (TextUtils.isEmpty(sig_text)) {
            rootview.findViewById(R.id.card_sig_1).setVisibility(View.GONE);
        } else {
            rootview.findViewById(R.id.card_sig_1).setVisibility(View.VISIBLE);
        }

        // An empty distributor name falls back to a placeholder string resource.
        if (dist_name.isEmpty()) {
            dist_name = getString(R.string.no_name);
        }

        // A customer-creation caller never gets the generate/edit row.
        if (called_from != null && called_from == CableBillNewFragment.CALLED_FROM.ADD_NEW_CUSTOMER)

        {
            ll_generate_edit.setVisibility(View.GONE);
        } else {
            ll_generate_edit.setVisibility(View.VISIBLE);
        }

        // By-id mode goes through api_call; draft mode goes through getBillInDateRange.
        if (display_by_id)

        {
            api_call();
        } else {
            getBillInDateRange();
        }

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(
                mContext,
                DbContract.customer_Entry.CONTENT_URI,
                DETAIL_COLUMN,
                "_id = " + local_cid,
                null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is used. An empty or null cursor leaves the address view as the
        // layout defined it.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            String address = data.getString(COL_BILLING_ADDRESS);

            // A null or empty address hides the line; otherwise it shows with a localized label.
            if (address == null || address.isEmpty()) {
                bdf_cust_address.setVisibility(View.GONE);
            } else {
                String str = getString(R.string.address) + " :- " + address;
                bdf_cust_address.setText(str);
                bdf_cust_address.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Shares a saved screenshot through the system chooser with the same text and link rule as the
     * WhatsApp path; a null URI from the save helpers ends the share silently.
     */
    private void image_uri(Uri imageUri) {
        if (imageUri == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        if (link != null && !link.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, this.send_message + "\n" + this.link);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, this.send_message);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Via"));
    }


    /**
     * Fetches a bill with one of three requests: by transaction id, the latest bill for the
     * customer, or by customer and to-date. Every handler fills the same header, totals, column
     * arrays and share text, then hands off to getDataFromServer. The generate/edit row is hidden
     * first, since a stored bill is not editable here.
     */
    private void api_call() {
        ll_generate_edit.setVisibility(View.GONE);
        UserListInterface serviceA = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        if (display_by_id) {
            if (!sendSS) {
                TxnRequest TR = new TxnRequest(billDisplayTransfer.getTxn_id());
                Call<BillGetResponse> call;
                // Role "9" goes to an alternate media-type version and an explicit endpoint path;
                // every other role uses the default v4 method.
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
                    call = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json").BillDisplayServerbyID(TR, "api/agent/customers/show-bill");
                } else {
                    call = serviceA.BillDisplayServerbyID(TR);
                }

                call.enqueue(new Callback<BillGetResponse>() {
                    @Override
                    public void onResponse(Call<BillGetResponse> call, Response<BillGetResponse> response) {
                        // The caller's record button is re-enabled on every response, before
                        // success is checked.
                        if (btnRecordDisableEnabled != null) {
                            btnRecordDisableEnabled.enable();
                        }
                        Utility.hideProgressDialog();
                        // A non-successful HTTP response only hides the progress dialog here; no
                        // message is shown and the shimmers remain.
                        if (response.isSuccessful()) {
                            if (getActivity() == null)
                                return;
                            BillGetResponse jsonResponse = response.body();
                            if (jsonResponse != null) {
                                rootview.setVisibility(View.VISIBLE);

                                // The bill's extra items appear in the main list through an
                                // adapter built with the extra true flag, unlike the edit dialog's
                                // two-argument adapter.
                                if (jsonResponse.getItems() != null) {
                                    editBillItems = jsonResponse.getItems();
                                    EditBillItemAdapter itemAdapter = new EditBillItemAdapter(getActivity(), editBillItems, true);
                                    rv_bill_item.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    rv_bill_item.setAdapter(itemAdapter);
                                }

                                List<BillGetResponse.Product_Total> p_array = jsonResponse.getProducts();
                                // The invoice date comes from the first product's created_at; a
                                // parse failure is logged and the label keeps its previous text.
                                if (!p_array.isEmpty()) {
                                    try {
                                        String str = getString(R.string.invoiceDate) + ": " + new DateGeneral().format_date_ui_from_dbNEW(p_array.get(0).getCreated_at());
                                        bdf_invoiceDate.setText(str);
                                    } catch (Exception e) {
                                        Log.d("Exception", e.toString());
                                    }
                                }

                                // A non-zero delivery amount shows the delivery row. A negative
                                // amount shows as a discount with its absolute value, so -50.0
                                // displays "50.0" under the discount label.
                                if (jsonResponse.getCustomer_delivery() != 0) {
                                    v_customer_delivery.setVisibility(View.VISIBLE);
                                    final double delivery_amt = jsonResponse.getCustomer_delivery();
                                    tvTotalDeliveryAmt.setText(String.valueOf(Math.abs(delivery_amt)));
                                    if (delivery_amt < 0) {
                                        tvTotalDelivery.setText(mContext.getString(R.string.discount));
                                    } else {
                                        tvTotalDelivery.setText(mContext.getString(R.string.total_delivery_amt));
                                    }
                                    rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.VISIBLE);
                                } else {
                                    v_customer_delivery.setVisibility(View.GONE);
                                    rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.GONE);
                                }

                                // The bill's own name wins; the customer's name is the fallback
                                // when it is null or empty.
                                customer_name = jsonResponse.getBill_name();
                                if (customer_name == null || customer_name.isEmpty())
                                    customer_name = jsonResponse.getCustomer_name();

                                tv_cust_name.setText(customer_name);
                                String start_date = jsonResponse.getFrom();
                                String end_date = jsonResponse.getTo();
                                String start_date_output = "";
                                String end_date_output = "";
                                // If either date fails to parse, the empty-string defaults go into
                                // the date range and the share text.
                                try {
                                    start_date_output = Utility.format_date_ui_from_db(start_date);
                                    end_date_output = Utility.format_date_ui_from_db(end_date);
                                } catch (ParseException e) {
                                    Log.d("Exception", e.toString());
                                }

                                total_bill_anount = jsonResponse.getTotal();
                                tv_bill_date_range.setText(getString(R.string.bill_date_range, start_date_output, end_date_output));
                                tv_total_amt_label.setText(R.string.total_amount);
                                tv_total_amt.setText(Utility.format_amount_in_cur(total_bill_anount));

                                tv_final_balance_amt_label.setText(R.string.total);
                                // In this path the final balance comes from the transfer's
                                // curr_balance, not from the response.
                                double prev_balance = billDisplayTransfer.getCurr_balance();
                                tv_final_balance_amt.setText(Utility.format_amount_in_cur(prev_balance));

                                tv_prev_balance_amt_label.setText(R.string.prev_balance);
                                // The previous balance is final minus total (curr_balance 1500 and
                                // total 400 give 1100). When there are no products and no items,
                                // it shows the total itself instead.
                                if (p_array.isEmpty()) {
                                    if (editBillItems == null || editBillItems.isEmpty()) {
                                        tv_prev_balance_amt.setText(Utility.format_amount_in_cur(total_bill_anount));
                                    } else {
                                        double bal = prev_balance - total_bill_anount;
                                        tv_prev_balance_amt.setText(Utility.format_amount_in_cur(bal));
                                    }
                                } else {
                                    double bal = prev_balance - total_bill_anount;
                                    tv_prev_balance_amt.setText(Utility.format_amount_in_cur(bal));
                                }

                                btn_generate.setVisibility(View.GONE);
                                bdf_btn_edit_bill.setVisibility(View.GONE);

                                tv_dist_mob.setText(getString(R.string.mobile_display, mobile));
                                tv_dist_name.setText(dist_name);
                                if (dist_address == null || dist_address.isEmpty()) {
                                    bdf_dist_address.setVisibility(View.GONE);
                                } else {
                                    bdf_dist_address.setText(dist_address);
                                    bdf_dist_address.setVisibility(View.VISIBLE);
                                }

                                tv_sig_text.setText(sig_text);

                                // Column arrays are rebuilt from the product list: title gets n +
                                // 1 slots and the two totals arrays get n.
                                title = new String[p_array.size() + 1];
                                totalPrice = new String[p_array.size()];
                                totalQuantity = new String[p_array.size()];
                                content = new ArrayList[p_array.size() + 1];
                                title[0] = (getString(R.string.date_str));
                                content[0] = date;
                                for (int i = 0; i < p_array.size(); i++) {
                                    ArrayList<String> temp = new ArrayList<>();
                                    for (int j = 0; j < date.size(); j++) {
                                        temp.add("-");
                                    }
                                    title[i + 1] = (p_array.get(i).getProduct_name());
                                    // Here the amount totals use NumberFormat with the default
                                    // locale, so 1234.5 can show as "1,234.5"; the other handlers
                                    // format this value differently.
                                    totalPrice[i] = NumberFormat.getInstance().format(p_array.get(i).getNet_amount());
                                    totalQuantity[i] = NumberFormat.getInstance().format(p_array.get(i).getQuantity());
                                    content[i + 1] = temp;


                                }

                                // Per-day data is fetched only when at least one product column
                                // exists; otherwise the record-not-found dialog, which finishes
                                // the activity on OK, appears with the layout revealed behind it.
                                if (title.length > 1) {
                                    getDataFromServer(start_date, end_date);
                                } else {
                                    getbuilder(getActivity(), getString(R.string.recordNotFound), getActivity());
                                    shimmerGoneMethod();

                                }

                                // Builds the product part of the share text: name, " - ", currency
                                // symbol and raw net amount, with ", " before every entry after
                                // the first. Two products A 450.0 and B 120.0 give "A -
                                // <symbol>450.0, B - <symbol>120.0".
                                int i = 1;
                                StringBuilder msg_array1 = new StringBuilder();
                                for (BillGetResponse.Product_Total item : p_array) {
                                    if (i > 1)
                                        msg_array1.append(", ");
                                    msg_array1.append(item.getProduct_name());
                                    msg_array1.append(" - ");
                                    msg_array1.append(Utility.getCurrencySymbol());
                                    msg_array1.append(item.getNet_amount());
                                    i++;
                                }

                                // Coaching roles use the fee template; both templates take the
                                // same eight arguments in the same order.
                                if (SharedPreferencesManager.isRoleCoaching()) {
                                    send_message = getString(R.string.send_bill_fee, customer_name, start_date_output, end_date_output, Utility.format_amount_in_curRs(total_bill_anount), msg_array1.toString(), Utility.format_amount_in_curRs(prev_balance), dist_name, sig_text);
                                } else {
                                    send_message = getString(R.string.send_bill, customer_name, start_date_output, end_date_output, Utility.format_amount_in_curRs(total_bill_anount), msg_array1.toString(), Utility.format_amount_in_curRs(prev_balance), dist_name, sig_text);
                                }
                            } else {
                                // A successful response with an empty body shows a server-issue
                                // toast and backs out of the screen.
                                Toast.makeText(mContext, R.string.server_issue, Toast.LENGTH_SHORT).show();
                                mActivity.onBackPressed();
                            }
                            Utility.hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<BillGetResponse> call, Throwable t) {
                        // Network and JSON parse failures show the connectivity message; any other
                        // throwable shows its own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            if (mContext != null) {
                                CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                            }
                        } else {
                            CheckConstraint.getbuilder(mContext, t.getMessage());
                        }
                        Utility.hideProgressDialog();
                        if (btnRecordDisableEnabled != null) {
                            btnRecordDisableEnabled.enable();
                        }
                    }

                });
            } else {
                // The latest-bill request needs the server id, mapped here from local_cid;
                // SparseIntArray.get gives 0 when no mapping exists.
                server_cid = new CustomerLocalServer().IDLocaltoServer(mContext).get(local_cid);
                JustId request = new JustId();
                // The customer's server id travels in JustId's product_id field.
                request.setProduct_id(server_cid);
                Call<BillGetResponse> call;
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
                    call = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json").getScreenShotBill(request, "api/agent/customers/show-latest-bill");
                } else {
                    call = serviceA.getScreenShotBill(request);
                }

                call.enqueue(new Callback<BillGetResponse>() {
                    @Override
                    public void onResponse(Call<BillGetResponse> call, Response<BillGetResponse> response) {
                        if (btnRecordDisableEnabled != null) {
                            btnRecordDisableEnabled.enable();
                        }
                        Utility.hideProgressDialog();
                        if (response.isSuccessful()) {
                            if (getActivity() == null)
                                return;
                            BillGetResponse jsonResponse = response.body();
                            if (jsonResponse != null) {
                                rootview.setVisibility(View.VISIBLE);
                                if (jsonResponse.getItems() != null) {
                                    editBillItems = jsonResponse.getItems();
                                    EditBillItemAdapter itemAdapter = new EditBillItemAdapter(getActivity(), editBillItems, true);
                                    rv_bill_item.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    rv_bill_item.setAdapter(itemAdapter);
                                }

                                List<BillGetResponse.Product_Total> p_array = jsonResponse.getProducts();
                                if (!p_array.isEmpty()) {
                                    try {
                                        String str = getString(R.string.invoiceDate) + ": " + new DateGeneral().format_date_ui_from_dbNEW(p_array.get(0).getCreated_at());
                                        bdf_invoiceDate.setText(str);
                                    } catch (Exception e) {
                                        Log.d("Exception", e.toString());
                                    }
                                }

                                if (jsonResponse.getCustomer_delivery() != 0) {
                                    v_customer_delivery.setVisibility(View.VISIBLE);
                                    final double delivery_amt = jsonResponse.getCustomer_delivery();
                                    // This path formats the delivery amount as currency, unlike
                                    // the by-transaction path's plain String.valueOf.
                                    tvTotalDeliveryAmt.setText(Utility.format_amount_in_cur(Math.abs(delivery_amt)));
                                    if (delivery_amt < 0) {
                                        tvTotalDelivery.setText(mContext.getString(R.string.discount));
                                    } else {
                                        tvTotalDelivery.setText(mContext.getString(R.string.total_delivery_amt));
                                    }
                                    rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.VISIBLE);
                                } else {
                                    v_customer_delivery.setVisibility(View.GONE);
                                    rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.GONE);
                                }

                                customer_name = jsonResponse.getBill_name();
                                if (customer_name == null || customer_name.isEmpty())
                                    customer_name = jsonResponse.getCustomer_name();
                                tv_cust_name.setText(customer_name);
                                String start_date = jsonResponse.getFrom();
                                String end_date = jsonResponse.getTo();
                                String start_date_output = "";
                                String end_date_output = "";
                                try {
                                    start_date_output = Utility.format_date_ui_from_db(start_date);
                                    end_date_output = Utility.format_date_ui_from_db(end_date);
                                } catch (ParseException e) {
                                    Log.d("Exception", e.toString());
                                }

                                total_bill_anount = jsonResponse.getTotal();
                                tv_bill_date_range.setText(getString(R.string.bill_date_range, start_date_output, end_date_output));
                                tv_total_amt_label.setText(R.string.total_amount);
                                tv_total_amt.setText(Utility.format_amount_in_cur(total_bill_anount));

                                tv_final_balance_amt_label.setText(R.string.total);
                                // The final balance here is the end_bal argument: end_bal 2000 and
                                // total 500 display 2000 as the total and 1500 as the previous
                                // balance.
                                tv_final_balance_amt.setText(Utility.format_amount_in_cur(end_bal));

                                tv_prev_balance_amt_label.setText(R.string.prev_balance);
                                if (p_array.isEmpty()) {
                                    if (editBillItems == null || editBillItems.isEmpty()) {
                                        tv_prev_balance_amt.setText(Utility.format_amount_in_cur(total_bill_anount));
                                    } else {
                                        double bal = end_bal - total_bill_anount;
                                        tv_prev_balance_amt.setText(Utility.format_amount_in_cur(bal));
                                    }
                                } else {
                                    double bal = end_bal - total_bill_anount;
                                    tv_prev_balance_amt.setText(Utility.format_amount_in_cur(bal));
                                }
                                btn_generate.setVisibility(View.GONE);
                                bdf_btn_edit_bill.setVisibility(View.GONE);
                                // The response's message field becomes the link that both share
                                // paths append.
                                if (response.body() != null)
                                    link = response.body().getMessage();

                                tv_dist_mob.setText(getString(R.string.mobile_display, mobile));
                                tv_dist_name.setText(dist_name);
                                if (dist_address == null || dist_address.isEmpty()) {
                                    bdf_dist_address.setVisibility(View.GONE);
                                } else {
                                    bdf_dist_address.setText(dist_address);
                                    bdf_dist_address.setVisibility(View.VISIBLE);
                                }
                                tv_sig_text.setText(sig_text);
                                title = new String[p_array.size() + 1];
                                totalPrice = new String[p_array.size()];
                                totalQuantity = new String[p_array.size()];
                                content = new ArrayList[p_array.size() + 1];
                                title[0] = (getString(R.string.date_str));
                                content[0] = date;
                                for (int i = 0; i < p_array.size(); i++) {
                                    ArrayList<String> temp = new ArrayList<>();
                                    for (int j = 0; j < date.size(); j++) {
                                        temp.add("-");
                                    }
                                    title[i + 1] = (p_array.get(i).getProduct_name());
                                    // Amount totals here are the raw double as text, such as
                                    // "450.0", with no grouping.
                                    totalPrice[i] = String.valueOf(p_array.get(i).getNet_amount());
                                    totalQuantity[i] = NumberFormat.getInstance().format(p_array.get(i).getQuantity());
                                    content[i + 1] = temp;


                                }

                                // With no product columns the record-not-found dialog is shown; OK
                                // finishes the activity.
                                if (title.length > 1) {
                                    getDataFromServer(start_date, end_date);

                                } else {
                                    getbuilder(getActivity(), getString(R.string.recordNotFound), getActivity());
                                }

                                int i = 1;
                                StringBuilder msg_array1 = new StringBuilder();
                                for (BillGetResponse.Product_Total item : p_array) {
                                    if (i > 1)
                                        msg_array1.append(", ");
                                    msg_array1.append(item.getProduct_name());
                                    msg_array1.append(" - ");
                                    msg_array1.append(Utility.getCurrencySymbol());
                                    msg_array1.append(item.getNet_amount());
                                    i++;
                                }


                                if (SharedPreferencesManager.isRoleCoaching()) {
                                    send_message = getString(R.string.send_bill_fee, customer_name, start_date_output, end_date_output, Utility.format_amount_in_curRs(total_bill_anount), msg_array1.toString(), Utility.format_amount_in_curRs(end_bal), dist_name, sig_text);
                                } else {
                                    send_message = getString(R.string.send_bill, customer_name, start_date_output, end_date_output, Utility.format_amount_in_curRs(total_bill_anount), msg_array1.toString(), Utility.format_amount_in_curRs(end_bal), dist_name, sig_text);
                                }

                            } else {
                                Toast.makeText(mContext, R.string.server_issue, Toast.LENGTH_SHORT).show();
                                mActivity.onBackPressed();
                            }

                            Utility.hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<BillGetResponse> call, Throwable t) {

                        if (t instanceof IOException || t instanceof JsonSyntaxException) {

                            if (mContext != null) {
                                CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                            }
                        } else {
                            CheckConstraint.getbuilder(mContext, t.getMessage());
                        }
                        Utility.hideProgressDialog();
                        if (btnRecordDisableEnabled != null) {
                            btnRecordDisableEnabled.enable();
                        }
                    }

                });
            }
        } else {
            // Date-based request built from the transfer's customer id and to-date.
            BillDisplayByDateRequest temp = new BillDisplayByDateRequest(billDisplayTransfer.getCid(), billDisplayTransfer.getTo_date());
            Call<BillGetResponse> call;
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
                call = serviceA.BillDisplayServerbyDate(temp, "/api/agent/generate-bill");
            } else {
                call = serviceA.BillDisplayServerbyDate(temp);
            }

            call.enqueue(new Callback<BillGetResponse>() {
                @Override
                public void onResponse(Call<BillGetResponse> call, Response<BillGetResponse> response) {
                    if (btnRecordDisableEnabled != null) {
                        btnRecordDisableEnabled.enable();
                    }
                    if (response.isSuccessful()) {
                        BillGetResponse jsonResponse = response.body();
                        if (jsonResponse != null) {
                            rootview.setVisibility(View.VISIBLE);
                            List<BillGetResponse.Product_Total> p_array = jsonResponse.getProducts();
                            if (!p_array.isEmpty()) {
                                try {
                                    String str = getString(R.string.invoiceDate) + ": " + new DateGeneral().format_date_ui_from_dbNEW(p_array.get(0).getCreated_at());
                                    bdf_invoiceDate.setText(str);
                                } catch (Exception e) {
                                    Log.d("Exception", e.toString());
                                }
                            }

                            if (jsonResponse.getCustomer_delivery() != 0) {
                                v_customer_delivery.setVisibility(View.VISIBLE);
                                final double delivery_amt = jsonResponse.getCustomer_delivery();
                                tvTotalDeliveryAmt.setText(String.valueOf(Math.abs(delivery_amt)));
                                if (delivery_amt < 0) {
                                    tvTotalDelivery.setText(mContext.getString(R.string.discount));
                                } else {
                                    tvTotalDelivery.setText(mContext.getString(R.string.total_delivery_amt));
                                }
                                rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.VISIBLE);
                            } else {
                                v_customer_delivery.setVisibility(View.GONE);
                                rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.GONE);
                            }

                            customer_name = jsonResponse.getBill_name();
                            if (customer_name == null || customer_name.isEmpty())
                                customer_name = jsonResponse.getCustomer_name();

                            tv_cust_name.setText(customer_name);

                            String start_date = jsonResponse.getFrom();
                            String end_date = jsonResponse.getTo();
                            String start_date_output = "";
                            String end_date_output = "";
                            try {
                                start_date_output = Utility.format_date_ui_from_db(start_date);
                                end_date_output = Utility.format_date_ui_from_db(end_date);
                            } catch (ParseException e) {
                                Log.d("Exception", e.toString());
                            }
                            total_bill_anount = jsonResponse.getTotal();
                            tv_bill_date_range.setText(getString(R.string.bill_date_range, start_date_output, end_date_output));

                            tv_total_amt_label.setText(R.string.total_amount);
                            tv_total_amt.setText(Utility.format_amount_in_cur(total_bill_anount));

                            tv_final_balance_amt_label.setText(R.string.total);
                            // Despite its name, prev_balance here is the response's previous
                            // balance plus this bill's total, so previous 300 and total 700
                            // display 1000 as the final balance and 300 as the previous balance.
                            double prev_balance = jsonResponse.getPrevious_balance() + total_bill_anount;
                            // Generate and edit appear only for a non-zero total.
                            if (total_bill_anount != 0) {
                                btn_generate.setVisibility(View.VISIBLE);
                                bdf_btn_edit_bill.setVisibility(View.VISIBLE);
                            } else {
                                btn_generate.setVisibility(View.GONE);
                                bdf_btn_edit_bill.setVisibility(View.GONE);
                            }
                            tv_final_balance_amt.setText(Utility.format_amount_in_cur(prev_balance));

                            tv_prev_balance_amt_label.setText(R.string.prev_balance);
                            double bal = prev_balance - total_bill_anount;
                            tv_prev_balance_amt.setText(Utility.format_amount_in_cur(bal));

                            tv_dist_mob.setText(getString(R.string.mobile_display, mobile));
                            tv_dist_name.setText(dist_name);
                            if (dist_address == null || dist_address.isEmpty()) {
                                bdf_dist_address.setVisibility(View.GONE);
                            } else {
                                bdf_dist_address.setText(dist_address);
                                bdf_dist_address.setVisibility(View.VISIBLE);
                            }
                            tv_sig_text.setText(sig_text);
                            title = new String[p_array.size() + 1];
                            totalPrice = new String[p_array.size()];
                            totalQuantity = new String[p_array.size()];
                            content = new ArrayList[p_array.size() + 1];
                            title[0] = (getString(R.string.date_str));
                            content[0] = date;

                            for (int i = 0; i < p_array.size(); i++) {
                                ArrayList<String> temp = new ArrayList<>();
                                for (int j = 0; j < date.size(); j++) {
                                    temp.add("-");
                                }
                                title[i + 1] = (p_array.get(i).getProduct_name());
                                // Amount totals here are raw double strings.
                                totalPrice[i] = String.valueOf(p_array.get(i).getNet_amount());
                                totalQuantity[i] = NumberFormat.getInstance().format(p_array.get(i).getQuantity());
                                content[i + 1] = temp;

                            }

                            if (title.length > 1) {
                                getDataFromServer(start_date, end_date);
                            } else {
                                getbuilder(getActivity(), getString(R.string.recordNotFound), getActivity());
                            }

                            int i = 1;
                            StringBuilder msg_array1 = new StringBuilder();
                            for (BillGetResponse.Product_Total item : p_array) {
                                if (i > 1)
                                    msg_array1.append(", ");
                                msg_array1.append(item.getProduct_name());
                                msg_array1.append(" - ");
                                msg_array1.append(Utility.getCurrencySymbol());
                                msg_array1.append(item.getNet_amount());
                                i++;
                            }

                            if (SharedPreferencesManager.isRoleCoaching()) {
                                send_message = getString(R.string.send_bill_fee, customer_name, start_date_output, end_date_output, Utility.format_amount_in_curRs(total_bill_anount), msg_array1.toString(), Utility.format_amount_in_curRs(prev_balance), dist_name, sig_text);
                            } else {
                                send_message = getString(R.string.send_bill, customer_name, start_date_output, end_date_output, Utility.format_amount_in_curRs(total_bill_anount), msg_array1.toString(), Utility.format_amount_in_curRs(prev_balance), dist_name, sig_text);
                            }
                        } else {
                            Toast.makeText(mContext, R.string.server_issue, Toast.LENGTH_SHORT).show();
                            mActivity.onBackPressed();
                        }
                        Utility.hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<BillGetResponse> call, Throwable t) {
                    if (btnRecordDisableEnabled != null) {
                        btnRecordDisableEnabled.enable();
                    }
                    if (t instanceof IOException || t instanceof com.google.gson.JsonSyntaxException) {
                        if (mContext != null) {
                            CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                        }
                    } else {
                        CheckConstraint.getbuilder(mContext, t.getMessage());
                    }
                    Utility.hideProgressDialog();
                }

            });

        }
    }

    /**
     * Reformats a year-month-day string as a two-digit day plus a short English month name. Both
     * formatters use the same fixed time zone, so the day cannot shift between parse and format.
     * An unparseable input is logged and gives "".
     */
    private String getDateDDMMM(String daynum) {

        final SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        df1.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date1 = null;
        try {
            date1 = df1.parse(daynum);
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        final SimpleDateFormat df2 = new SimpleDateFormat("dd MMM", Locale.US);
        df2.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String output = "";
        if (date1 != null) {
            output = df2.format(date1);
        }
        return output;
    }

    /**
     * Fetches per-day subscription quantities for the bill period. The server id is mapped from
     * local_userid, not local_cid, and keeps the current server_cid if that id has no mapping.
     */
    private void getDataFromServer(final String start_date, final String end_date) {


        // The IDLocaltoServer map is rebuilt on every call.
        final CustomerLocalServer sLS = new CustomerLocalServer();
        server_cid = sLS.IDLocaltoServer(getActivity()).get(local_userid, server_cid);

        // The query sends the customer's server id and the bill's raw start and end date strings
        // as received, not the display-formatted ones.
        final Map<String, String> map = new HashMap<>();
        map.put("customer_id", String.valueOf(server_cid));
        map.put("start", start_date);
        map.put("end", end_date);

        // Uses the v8 media type; both role branches below make the same call.
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");

        Call<GetMonthSubscriptionResponse> call_list;

        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
            call_list = service.getCustomerSubscriptionNew(map);
        } else {
            call_list = service.getCustomerSubscriptionNew(map);
        }


        call_list.enqueue(new Callback<GetMonthSubscriptionResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetMonthSubscriptionResponse> call, @NonNull Response<GetMonthSubscriptionResponse> response) {


                // On success the progress dialog is hidden. A non-null body reveals the layout,
                // replaces responseList and redraws the table, so shimmerGoneMethod runs before
                // the table is built.
                if (response.isSuccessful()) {
                    Utility.hideProgressDialog();


                    if (response.body() != null) {
                        shimmerGoneMethod();
                        responseList = response.body().getData();
                        updateTableBill();
                    }
                } else {
                    // A non-successful response shows the HTTP status message in a dialog; the
                    // shimmers stay visible.
                    Utility.hideProgressDialog();
                    CheckConstraint.getbuilder(getActivity(), response.message());
                }
            }

            @Override
            public void onFailure(Call<GetMonthSubscriptionResponse> call, Throwable t) {

                // Failures follow the same split as the bill requests: connectivity message for IO
                // or JSON errors, otherwise the throwable's message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    if (getActivity() != null) {
                        CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                    }
                } else {
                    CheckConstraint.getbuilder(getActivity(), t.getMessage());
                }
                Utility.hideProgressDialog();
            }

        });

    }


    /**
     * Edits the extra bill lines through an adapter over editBillItems. The plus icon validates
     * and appends one entry. Add also accepts a still-typed entry, commits the adapter's list,
     * updates the final balance to items total plus billTotal, sets the generate/edit visibility
     * and rebuilds the main list. The dialog is kept in alertDialog so Add can close it.
     */
    private void showEditBillDialog() {
        if (getActivity() == null)
            return;
        MyApplication.sendLog("Edit Bill Button");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View editBillDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_bill, null, false);
        final TouchEffectTextView tvadd = editBillDialog.findViewById(R.id.tv_add);
        RecyclerView itemsList = editBillDialog.findViewById(R.id.rv_items);
        final ImageView addItemIcon = editBillDialog.findViewById(R.id.iv_add_item);
        final EditText etamount = editBillDialog.findViewById(R.id.et_amount);
        final EditText etitem = editBillDialog.findViewById(R.id.et_item);
        TextView iv_ruppee = editBillDialog.findViewById(R.id.iv_ruppee);
        iv_ruppee.setText(Utility.getCurrencySymbol());
        // The dialog's adapter starts from the current editBillItems; the field is reassigned from
        // adapter.getList() only when Add runs.
        final EditBillItemAdapter adapter = new EditBillItemAdapter(getActivity(), editBillItems);
        itemsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemsList.setAdapter(adapter);
        addItemIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amount = etamount.getText().toString();
                String item = etitem.getText().toString();
                // An empty description flags the item field, and an empty amount or a lone "."
                // flags the amount. An amount Double.parseDouble rejects, such as "1.2.3", is
                // flagged too. A valid pair clears both fields, refocuses the description and is
                // appended.
                if (TextUtils.isEmpty(item)) {
                    etitem.setError(getResources().getString(R.string.label_product_desc));
                    etitem.requestFocus();
                } else if (TextUtils.isEmpty(amount) || amount.equals(".")) {
                    etamount.setError(getResources().getString(R.string.enter_amount));
                    etamount.requestFocus();

                } else {
                    double value;
                    try {
                        value = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        etamount.setError(getResources().getString(R.string.enter_amount));
                        etamount.requestFocus();
                        return;
                    }
                    etamount.setText("");
                    etitem.setText("");
                    etitem.requestFocus();
                    adapter.add(new EditBillItem(item, value));
                }
            }
        });


        tvadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amount = etamount.getText().toString();
                String item = etitem.getText().toString();
                // If exactly one field is filled, the missing one is flagged and nothing is
                // committed. If both are empty, the existing list is committed as-is. If both are
                // filled, the pair is added first. Example: "Cans" with "40" adds a 40.0 line,
                // then commits.
                if (TextUtils.isEmpty(item) && !TextUtils.isEmpty(amount)) {
                    etitem.setError(getResources().getString(R.string.label_product_desc));
                    etitem.requestFocus();
                } else if ((TextUtils.isEmpty(amount) || amount.equals(".")) && !TextUtils.isEmpty(item)) {
                    etamount.setError(getResources().getString(R.string.enter_amount));
                    etamount.requestFocus();
                } else {
                    if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(item)) {
                        try {
                            adapter.add(new EditBillItem(item, Double.parseDouble(amount)));
                        } catch (NumberFormatException e) {
                            etamount.setError(getResources().getString(R.string.enter_amount));
                            etamount.requestFocus();
                            return;
                        }
                    }
                    editBillItems = adapter.getList();
                    total = adapter.getTotalAmount();
                    // The final balance becomes items total plus billTotal; billTotal 1000 with
                    // items summing 150 displays 1150.
                    tv_final_balance_amt.setText(Utility.format_amount_in_cur(total + billTotal));
                    // Generate and edit stay visible if any extra items exist or the bill has
                    // product columns; with neither they are hidden.
                    if (editBillItems != null && !editBillItems.isEmpty()) {
                        btn_generate.setVisibility(View.VISIBLE);
                        bdf_btn_edit_bill.setVisibility(View.VISIBLE);
                    } else if (title.length > 1) {
                        btn_generate.setVisibility(View.VISIBLE);
                        bdf_btn_edit_bill.setVisibility(View.VISIBLE);
                    } else {
                        btn_generate.setVisibility(View.GONE);
                        bdf_btn_edit_bill.setVisibility(View.GONE);
                    }
                    // Dismissing here fires the dismiss listener; if the list is empty, that
                    // listener runs Add again, which dismisses an already-closed dialog, so it
                    // does not repeat.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    EditBillItemAdapter itemAdapter = new EditBillItemAdapter(getActivity(), editBillItems, true);
                    rv_bill_item.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_bill_item.setAdapter(itemAdapter);
                }
            }
        });
        // Closing the dialog any other way with an empty list still runs Add, so clearing every
        // item resets total, the final balance and the buttons.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (adapter.getList().isEmpty()) {
                    tvadd.performClick();
                }
            }
        });
        builder.setView(editBillDialog);
        alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        alertDialog.show();
    }

    /**
     * Fetches the draft bill for the transfer's from/to range; it returns at once when no server
     * id is known. The response fills the screen like api_call and also stores billTotal for the
     * edit dialog. invokeCallback runs on both outcomes, and the rest of the handling waits for an
     * attached activity.
     */
    private void getBillInDateRange() {
        if (server_cid == 0) return;
        UserListInterface serviceA = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        // The trailing empty string is the request's last constructor argument.
        BillDisplayByDateRequest temp = new BillDisplayByDateRequest(server_cid, billDisplayTransfer.getTo_date(), billDisplayTransfer.getFrom_date(), "");
        Call<BillGetResponse> call;
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
            call = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json").BillDisplayServerbyFromDate(temp, "/api/agent/generate-bill-from");
        } else {
            call = serviceA.BillDisplayServerbyFromDate(temp);
        }
        call.enqueue(new Callback<BillGetResponse>() {
            @Override
            public void onResponse(Call<BillGetResponse> call, Response<BillGetResponse> response) {
                // The progress dialog is hidden before waiting for the activity, so it closes even
                // if the UI work is deferred.
                Utility.hideProgressDialog();
                invokeCallback();
                getAvailableActivity(new IActivityEnabledListener() {
                    @Override
                    public void onActivityEnabled(FragmentActivity activity) {
                        if (btnRecordDisableEnabled != null) {
                            btnRecordDisableEnabled.enable();
                        }
                        if (response.isSuccessful()) {
                            BillGetResponse jsonResponse = response.body();
                            if (jsonResponse != null) {
                                rootview.setVisibility(View.VISIBLE);
                                List<BillGetResponse.Product_Total> p_array = jsonResponse.getProducts();
                                if (!p_array.isEmpty()) {
                                    try {
                                        String str = getString(R.string.invoiceDate) + ": " + new DateGeneral().format_date_ui_from_dbNEW(p_array.get(0).getCreated_at());
                                        bdf_invoiceDate.setText(str);
                                    } catch (Exception e) {
                                        Log.d("Exception", e.toString());
                                    }
                                }
                                if (jsonResponse.getCustomer_delivery() != 0) {
                                    v_customer_delivery.setVisibility(View.VISIBLE);
                                    final double delivery_amt = jsonResponse.getCustomer_delivery();
                                    tvTotalDeliveryAmt.setText(Utility.format_amount_in_cur(Math.abs(delivery_amt)));
                                    if (delivery_amt < 0) {
                                        tvTotalDelivery.setText(mContext.getString(R.string.discount));
                                    } else {
                                        tvTotalDelivery.setText(mContext.getString(R.string.total_delivery_amt));
                                    }
                                    rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.VISIBLE);
                                } else {
                                    v_customer_delivery.setVisibility(View.GONE);
                                    rootview.findViewById(R.id.horizontal_line_below_delivery).setVisibility(View.GONE);
                                }
                                customer_name = jsonResponse.getBill_name();
                                if (customer_name == null || customer_name.isEmpty())
                                    customer_name = jsonResponse.getCustomer_name();

                                tv_cust_name.setText(customer_name);

                                String start_date = jsonResponse.getFrom();
                                String end_date = jsonResponse.getTo();
                                String start_date_output = "";
                                String end_date_output = "";
                                try {
                                    start_date_output = Utility.format_date_ui_from_db(start_date);
                                    end_date_output = Utility.format_date_ui_from_db(end_date);
                                } catch (ParseException e) {
                                    Log.d("Exception", e.toString());
                                }
                                total_bill_anount = jsonResponse.getTotal();
                                tv_bill_date_range.setText(getString(R.string.bill_date_range, start_date_output, end_date_output));

                                tv_total_amt_label.setText(R.string.total_amount);
                                tv_total_amt.setText(Utility.format_amount_in_cur(total_bill_anount));

                                tv_final_balance_amt_label.setText(R.string.total);
                                // As in the date branch of api_call, this is previous balance plus
                                // this bill's total.
                                double prev_balance = jsonResponse.getPrevious_balance() + total_bill_anount;
                                if (total_bill_anount != 0) {
                                    btn_generate.setVisibility(View.VISIBLE);
                                    bdf_btn_edit_bill.setVisibility(View.VISIBLE);
                                } else {
                                    btn_generate.setVisibility(View.GONE);
                                    bdf_btn_edit_bill.setVisibility(View.GONE);
                                }
                                tv_final_balance_amt.setText(Utility.format_amount_in_cur(prev_balance));
                                // Saved so the edit dialog can add its items total to this amount.
                                billTotal = prev_balance;

                                tv_prev_balance_amt_label.setText(R.string.prev_balance);
                                double bal = prev_balance - total_bill_anount;
                                tv_prev_balance_amt.setText(Utility.format_amount_in_cur(bal));

                                tv_dist_mob.setText(getString(R.string.mobile_display, mobile));
                                tv_dist_name.setText(dist_name);
                                if (dist_address == null || dist_address.isEmpty()) {
                                    bdf_dist_address.setVisibility(View.GONE);
                                } else {
                                    bdf_dist_address.setText(dist_address);
                                    bdf_dist_address.setVisibility(View.VISIBLE);
                                }
                                tv_sig_text.setText(sig_text);

                                title = new String[p_array.size() + 1];
                                totalPrice = new String[p_array.size()];
                                totalQuantity = new String[p_array.size()];
                                content = new ArrayList[p_array.size() + 1];
                                title[0] = (getString(R.string.date_str));
                                content[0] = date;

                                for (int i = 0; i < p_array.size(); i++) {
                                    ArrayList<String> temp = new ArrayList<>();
                                    for (int j = 0; j < date.size(); j++) {
                                        temp.add("-");
                                    }
                                    title[i + 1] = (p_array.get(i).getProduct_name());
                                    // Amount totals here go through Utility.format_amount.
                                    totalPrice[i] = Utility.format_amount(p_array.get(i).getNet_amount());
                                    totalQuantity[i] = NumberFormat.getInstance().format(p_array.get(i).getQuantity());
                                    content[i + 1] = temp;
                                }
                                // With no product columns the layout is revealed at once, and
                                // generate/edit are hidden even when the total above was non-zero.
                                if (title.length > 1) {
                                    getDataFromServer(start_date, end_date);
                                } else {
                                    shimmerGoneMethod();
                                    btn_generate.setVisibility(View.GONE);
                                    bdf_btn_edit_bill.setVisibility(View.GONE);
                                }

                                int i = 1;
                                StringBuilder msg_array1 = new StringBuilder();
                                for (BillGetResponse.Product_Total item : p_array) {
                                    if (i > 1)
                                        msg_array1.append(", ");
                                    msg_array1.append(item.getProduct_name());
                                    msg_array1.append(" - ");
                                    msg_array1.append(Utility.getCurrencySymbol());
                                    msg_array1.append(item.getNet_amount());
                                    i++;
                                }

                                if (SharedPreferencesManager.isRoleCoaching()) {
                                    send_message = getString(R.string.send_bill_fee, customer_name, start_date_output, end_date_output, Utility.format_amount_in_curRs(total_bill_anount), msg_array1.toString(), Utility.format_amount_in_curRs(prev_balance), dist_name, sig_text);
                                } else {
                                    send_message = getString(R.string.send_bill, customer_name, start_date_output, end_date_output, Utility.format_amount_in_curRs(total_bill_anount), msg_array1.toString(), Utility.format_amount_in_curRs(prev_balance), dist_name, sig_text);
                                }
                            } else {
                                Toast.makeText(mContext, R.string.server_issue, Toast.LENGTH_SHORT).show();
                                mActivity.onBackPressed();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<BillGetResponse> call, Throwable t) {
                getAvailableActivity(new IActivityEnabledListener() {
                    @Override
                    public void onActivityEnabled(FragmentActivity activity) {
                        invokeCallback();
                        if (btnRecordDisableEnabled != null) {
                            btnRecordDisableEnabled.enable();
                        }
                        if (t instanceof IOException || t instanceof com.google.gson.JsonSyntaxException) {
                            if (mContext != null) {
                                CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                            }
                        } else {
                            CheckConstraint.getbuilder(mContext, t.getMessage());
                        }
                        Utility.hideProgressDialog();
                    }
                });
            }

        });
    }

    /**
     * Posts the draft: the edit-items total (0.0 if the dialog never committed), the transfer's
     * date range, the server customer id and the item list. Any server response sets the two
     * Utility bill flags. A status of 1 refreshes the customer index and shows the result once the
     * sync event arrives; any other status shows the result right away.
     */
    private void saveGeneratedBill() {
        Utility.showProgressDialog(getActivity(), R.string.getting_it_from_server);
        SaveGeneratedBillRequest request = new SaveGeneratedBillRequest(total, billDisplayTransfer.getFrom_date(), billDisplayTransfer.getTo_date(), server_cid, editBillItems, "");
        Call<UpdateGenralResponse> call;

        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
            call = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json").saveGeneratedBillAgent(request);
        } else {
            call = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").saveGeneratedBill(request);
        }

        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                getAvailableActivity(new IActivityEnabledListener() {
                    @Override
                    public void onActivityEnabled(FragmentActivity activity) {
                        // Default result with status 0 and a generic issue message; it stands when
                        // the HTTP call failed or the body is null, with the HTTP message
                        // replacing the text.
                        UpdateGenralResponse jsonResponse = new UpdateGenralResponse(0, getString(R.string.issue_received));
                        if (response.isSuccessful() && response.body() != null) {
                            jsonResponse = response.body();
                            // jsonResponse and jsonResponse1 are the same body object, so setting
                            // the status and message changes the server's object directly.
                            UpdateGenralResponse jsonResponse1 = response.body();
                            if (jsonResponse1.getStatus_code() == 1) {
                                jsonResponse.setStatus_code(1);
                                jsonResponse.setMessage(getString(R.string.details_update_success));
                            } else {
                                jsonResponse.setMessage(jsonResponse1.getMessage());
                            }
                        } else {
                            jsonResponse.setMessage(response.message());
                        }
                        // Only a successful save refreshes the customer index.
                        if (jsonResponse.getStatus_code() == 1) {
                            Utility.customerIndex(activity);
                        }
                        // Both flags are set on every server response, whether or not the save
                        // succeeded.
                        Utility.BILL_GENERATE = true;
                        Utility.BILL_SHAKE = true;
                        UpdateGenralResponse finalResponseUI = jsonResponse;
                        // A failed save hides the progress dialog and shows the result
                        // immediately, without waiting for a sync.
                        if (jsonResponse.getStatus_code() != 1) {
                            Utility.hideProgressDialog();
                            Utility.postExecuteResult(activity, activity, finalResponseUI);
                            return;
                        }
                        // On success, show the result only once the customer sync has finished
                        LiveBus.Companion.getInstance().getSingleLiveEvent("SYNC_COMPLETE", Boolean.class).observe(getActivity(), aBoolean -> {
                            if (aBoolean) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.postExecuteResult(activity, activity, finalResponseUI);
                                    }
                                });
                                LiveBus.Companion.getInstance().removeEventByTag("SYNC_COMPLETE");
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                getAvailableActivity(new IActivityEnabledListener() {
                    @Override
                    public void onActivityEnabled(FragmentActivity activity) {
                        // A transport or parse failure never reaches the server's status handling,
                        // so the bill flags stay as they were.
                        if (t instanceof IOException || t instanceof com.google.gson.JsonSyntaxException) {
                            if (mContext != null) {
                                CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                            }
                        } else {
                            CheckConstraint.getbuilder(mContext, t.getMessage());
                        }
                        Utility.hideProgressDialog();
                    }
                });
            }
        });
    }
}
