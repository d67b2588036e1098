/*
 * Shows a balance-adjustment bill for one customer and lets the user share it as text, as an
 * image, to a messenger app, or to a printer. The adjustment arrives as a serialized
 * AdjustBalanceTransfer in the fragment arguments. loadActivityData fills the amount views from
 * it, resolves the local customer id, then starts a cursor loader. The loader callback fills the
 * customer name, address, GSTIN and code, and builds send_message. The image shares take a
 * screenshot of the bill view and pass the saved image Uri to a chooser or to a fixed app package.
 * The print button builds a Unicode and an ASCII text bill from the same fields. Several share
 * paths read fields that are set only in the loader callback, so they depend on the order: views
 * created, data loaded, then the user taps.
 */
package com.cyrovia.cyrovia.NewsPaper;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;
import static android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION;
import static android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.PrintActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.AdjustBalanceTransfer;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/*
 * This fragment holds a view to display the adjustment bill with the different details of the account.
 * It also has different options to share it on different channels.
 */

public class AdjustBalanceDisplayFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, LifecycleOwner {

    /**
     * Projection for the customer row loaded by the cursor loader; the COL_ constants below index
     * into this array.
     */
    private static final String[] DETAIL_COLUMN = {
            "_id",
            "mobile1",
            "mobile2",
            "gst_no",
            "igst_applicable",
            "billing_address",
            "full_name"
    };
    /**
     * Positions in DETAIL_COLUMN: 1 is mobile1, 3 is gst_no, 5 is billing_address and 6 is
     * full_name. They must be renumbered if the projection order changes.
     */
    private static final int COL_MOBILE1 = 1;
    private static final int COL_GST_NO = 3;
    private static final int COL_BILLING_ADDRESS = 5;
    private static final int COL_FULL_NAME = 6;
    /**
     * Id of the only loader this fragment starts; initLoader and onCreateLoader both rely on it.
     */
    private static final int CUSTOMER_DETAIL_LOADER = 0;
    /**
     * US-locale formatter used in the printed bills, so amounts get comma grouping. onCreateView
     * caps it at two decimals, for example 1234.567 becomes "1,234.57" and 200.0 becomes "200".
     */
    private final NumberFormat formatter = NumberFormat.getInstance(Locale.US);
    /**
     * Only a permission result carrying this request code reaches the share-or-settings handling
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 101;
    private TextView bdf_cust_gstin, bdf_dist_gstin;
    private TextView tv_cust_name, tv_cust_address, bdf_cust_code;
    private TextView tv_sig_text, tv_stb_no;
    private TextView tv_dist_name, tv_dist_mob;
    private TextView tv_bill_date_range;
    private TextView tv_total_amt, tv_total_amt_label;
    private TextView tv_final_balance_amt, tv_final_balance_amt_label;
    private TextView tv_prev_balance_amt, tv_prev_balance_amt_label;
    private TextView amount_text_value, detail_text_value;
    /**
     * v_btn_img_print is kept as a field because loadActivityData shows or hides it by role after
     * the view exists.
     */
    private View rootview, v_btn_img_print;
    private String sig_text;
    private String dist_name, mobile1;
    /**
     * Text used by the text share and as the caption of image shares; it stays null until
     * onLoadFinished has run once.
     */
    private String send_message;
    /**
     * Holds the raw adjust date as stored, not the formatted text shown in tv_bill_date_range; it
     * goes into send_message unchanged.
     */
    private String from_date_in_ui;
    /**
     * The adjustment comment, with the tilde wrapper removed by loadActivityData.
     */
    private String reason;
    private AdjustBalanceTransfer adjustBalance;
    /**
     * local_cid selects the row in the loader query, while server_cid drives getCustomerCode; both
     * stay 0 until the arguments are parsed.
     */
    private int local_cid = 0;
    private int server_cid = 0;
    private String mobile;
    /**
     * Every use checks this with TextUtils.isEmpty first, so a null or empty value leaves the
     * set-top/modem line out of the views and both bills.
     */
    private String stbNo = null;
    private String customer_name;
    private String billingAddress;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; the data
     * comes from the arguments Bundle instead.
     */
    public AdjustBalanceDisplayFragment() {
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Declares that this fragment takes part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater
        rootview = inflater.inflate(R.layout.fragment_adjust_balance_display, container, false);

        // Now define the required views here.
        tv_cust_name = rootview.findViewById(R.id.bdf_cust_name);
        tv_cust_address = rootview.findViewById(R.id.bdf_cust_address);
        bdf_cust_code = rootview.findViewById(R.id.bdf_cust_code);
        TextView tv_generate_date = rootview.findViewById(R.id.generate);
        detail_text_value = rootview.findViewById(R.id.detail_text_value);
        amount_text_value = rootview.findViewById(R.id.amount_text_value);
        TextView tv_time = rootview.findViewById(R.id.tv_time);
        tv_bill_date_range = rootview.findViewById(R.id.tv_bill_date_range);
        tv_sig_text = rootview.findViewById(R.id.bdf_sig_text);
        tv_dist_name = rootview.findViewById(R.id.bdf_dist_name);

        // bix show/hide on the basis of the plan end date
        LinearLayout layoutBix = rootview.findViewById(R.id.rl_bix);
        RelativeLayout relativeLayout = rootview.findViewById(R.id.layout_premuim);

        // With no stored plan_end_date, the promo strip, the generated-date label and the premium
        // banner are shown; any stored value hides all three. getBillUni and getBillAscii apply
        // the same test to add their closing line.
        if (SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date").isEmpty()) {
            layoutBix.setVisibility(View.VISIBLE);
            tv_generate_date.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            layoutBix.setVisibility(View.GONE);
            tv_generate_date.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
        }

        // The typeface load needs the activity's assets, so it is skipped while the fragment is
        // detached.
        if (getActivity() != null) {
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Anton-Regular.ttf");
            tv_dist_name.setTypeface(typeface);
            tv_generate_date.setTypeface(typeface);
        }

        relativeLayout.setOnClickListener(v -> Utility.showPremiumFeature(getActivity(), false));

        bdf_cust_gstin = rootview.findViewById(R.id.bdf_cust_gstin);
        bdf_dist_gstin = rootview.findViewById(R.id.bdf_dist_gstin);
        tv_dist_mob = rootview.findViewById(R.id.bdf_dist_mob);
        tv_stb_no = rootview.findViewById(R.id.bdf_stb_no);

        // Inside the sub total.
        View v_main_total = rootview.findViewById(R.id.main_sub_total);
        // The total rows reuse one item layout, so the same child ids (bdf_li_total_name,
        // bdf_li_total_amount) appear in more than one row. Each lookup is therefore scoped to its
        // parent row view rather than rootview.
        tv_total_amt_label = v_main_total.findViewById(R.id.bdf_li_main_total_name);
        tv_total_amt = v_main_total.findViewById(R.id.bdf_li_main_total_amount);

        // Inside Previous Balance Amount
        View v_prev_balance_amount = rootview.findViewById(R.id.bdf_remaining_amt);
        tv_prev_balance_amt_label = v_prev_balance_amount.findViewById(R.id.bdf_li_total_name);
        tv_prev_balance_amt = v_prev_balance_amount.findViewById(R.id.bdf_li_total_amount);

        // All the different options for share.
        View v_btn_msg_share = rootview.findViewById(R.id.btn_msg_share);
        View v_btn_img_share = rootview.findViewById(R.id.btn_image_share);
        v_btn_img_print = rootview.findViewById(R.id.btn_msg_print);
        View v_btn_whatsApp = rootview.findViewById(R.id.btn_msg_whatsApp);

        // For the first option of send message Text.
        TextView tv_btn_title = v_btn_msg_share.findViewById(R.id.pi_text);
        ImageView tv_btn_img = v_btn_msg_share.findViewById(R.id.pi_image);
        tv_btn_title.setText(R.string.text);
        tv_btn_img.setImageResource(R.drawable.sms);

        // For the Second option, send the image to any application.
        tv_btn_title = v_btn_img_share.findViewById(R.id.pi_text);
        tv_btn_img = v_btn_img_share.findViewById(R.id.pi_image);
        tv_btn_title.setText(R.string.image);
        tv_btn_img.setImageResource(R.drawable.share);

        // Now for the thermal printer.
        tv_btn_title = v_btn_img_print.findViewById(R.id.pi_text);
        tv_btn_img = v_btn_img_print.findViewById(R.id.pi_image);
        tv_btn_title.setText(R.string.print);
        tv_btn_img.setImageResource(R.mipmap.receipt_printer);

        // For the sending the image to the whatsApp.
        tv_btn_title = v_btn_whatsApp.findViewById(R.id.pi_text);
        tv_btn_img = v_btn_whatsApp.findViewById(R.id.pi_image);
        tv_btn_title.setText(R.string.whatsApp);
        tv_btn_img.setImageResource(R.mipmap.whatsapp);

        // Now for the bill balance details.
        View v_final_balance = rootview.findViewById(R.id.bdf_final_balance_amt);
        tv_final_balance_amt_label = v_final_balance.findViewById(R.id.bdf_li_total_name);
        tv_final_balance_amt = v_final_balance.findViewById(R.id.bdf_li_total_amount);
        // The two-decimal cap is applied here, so bills built by getBillUni and getBillAscii
        // format amounts only after onCreateView has run.
        formatter.setMaximumFractionDigits(2);

        // Show the current date.
        tv_time.setText(getString(R.string.sent_on, Utility.getCurrentDate()));

        // Now define listener here.
        v_btn_msg_share.setOnClickListener(v -> getAvailableActivity(activity -> {
            MyApplication.sendLog("Message Button In Bill Share");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, send_message);
            startActivity(Intent.createChooser(intent, "Choose App "));
        }));

        v_btn_img_share.setOnClickListener(v -> getAvailableActivity(activity -> {
            MyApplication.sendLog("Image Button In Bill Share");
            // On API level 32 or below the storage check runs first. The popup appears only when
            // both write and read are not granted, so either permission alone is enough to go on.
            // Above that level the image is shared with no check.
            if (android.os.Build.VERSION.SDK_INT <= 32) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                } else {
                    share();
                }
            } else {
                share();
            }
        }));

        // now for the print listener.
        v_btn_img_print.setOnClickListener(v -> getAvailableActivity(activity -> {
            MyApplication.sendLog("Print Button In Bill Share");
            // PrintActivity gets both bill strings and picks one; each is built fresh on every tap
            // from the current fields and view text.
            Intent printIntent = new Intent(activity, PrintActivity.class);
            // Now we need full string and ascii string for printing on 2 inch & 3 inch printer resp.
            printIntent.putExtra("print", getBillUni());
            printIntent.putExtra("printAscii", getBillAscii());
            startActivity(printIntent);
        }));

        // now for the whatsApp listener.
        v_btn_whatsApp.setOnClickListener(v -> getAvailableActivity(activity -> {
            MyApplication.sendLog("Whatsapp Button In Bill Share");
            // Same permission gating as the image share, but it opens the app-choice dialog
            // instead of sharing at once.
            if (android.os.Build.VERSION.SDK_INT <= 32) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                } else {
                    showdialogWhatsapps();
                }
            } else {
                showdialogWhatsapps();
            }
        }));

        // Now the last child.
        ListView listView = rootview.findViewById(R.id.lv_sub_product);
        TextView no_sub_product = rootview.findViewById(R.id.bdf_tv_empty_list);
        // The empty view is shown in place of the list whenever the list holds no items.
        listView.setEmptyView(no_sub_product);
        rootview.setVisibility(View.VISIBLE);
        return rootview;
    }

    /**
     * Builds a small dialog with two rows. The business row calls shareWhatsapp(false) and the
     * other row calls shareWhatsapp(true), and that flag later picks the target package. The whole
     * dialog does nothing while the fragment is detached.
     */
    private void showdialogWhatsapps() {
        if (getActivity() != null) {

            Dialog dialogWhatsapps = new Dialog(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View v = inflater.inflate(R.layout.bottomsheet_whatsapp_share, null, false);
            dialogWhatsapps.setContentView(v);
            dialogWhatsapps.setCancelable(true);
            if (dialogWhatsapps.getWindow() != null) {
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                dialogWhatsapps.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            LinearLayout llWhatsappBusiness = v.findViewById(R.id.ll_whatsapp_business);
            LinearLayout llWhatsapp = v.findViewById(R.id.ll_whatsapp);

            llWhatsappBusiness.setOnClickListener(v1 -> {
                shareWhatsapp(false);
            });

            llWhatsapp.setOnClickListener(v12 -> {
                shareWhatsapp(true);
            });

            dialogWhatsapps.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant shares straight away. A denial with no rationale to show opens the app's system
        // settings page, since the permission can then only be granted there. Any other denial
        // only shows a toast. An interrupted request, with empty arrays, does nothing.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                share();
            } else if (grantResults.length > 0) {
                if (!shouldShowRequestPermissionRationale(permissions[0]) && getActivity() != null) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.permissionNotGranted), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void share() {
        // Captures the bill_screen view as a bitmap; the drawing cache is turned on before
        // Utility.screenShot reads the view.
        final View rel = rootview.findViewById(R.id.bill_screen);
        rel.setDrawingCacheEnabled(true);
        Bitmap screenShot = Utility.screenShot(rel);

        Uri image_uri;
        try {
            // If Android version is 29 and above
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                image_uri = Utility.saveImageInAndroidApi29AndAbove(screenShot, getActivity());
            } else {
                image_uri = Utility.getstoreUri(screenShot, getActivity());
            }
            image_uri(image_uri);
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }
    }

    private void shareWhatsapp(boolean whatsApp) {
        // Does nothing until the loader has set a non-empty customer name, so a tap made before
        // the data loads is ignored.
        if (customer_name != null && !customer_name.isEmpty()) {
            final View rel = rootview.findViewById(R.id.bill_screen);
            rel.setDrawingCacheEnabled(true);
            Bitmap screenShot = Utility.screenShot(rel);
            Uri uri;
            try {
                // If Android version is 29 and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = Utility.saveImageInAndroidApi29AndAbove(screenShot, getActivity());
                } else {
                    uri = Utility.getstoreUri(screenShot, getActivity());
                }
                image_uri_Whatsapp(uri, whatsApp);
            } catch (IOException e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field used by loadActivityData is already bound.
        loadActivityData();
    }

    private void loadActivityData() {

        String parent_role = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");

        // The print button is shown when the user's own role or the stored parent role is "3", "5"
        // or "11". Because these are digits, equals and equalsIgnoreCase behave the same here.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("3") || parent_role.equalsIgnoreCase("3")
                || SharedPreferencesManager.getRole().equalsIgnoreCase("5")
                || SharedPreferencesManager.getRole().equalsIgnoreCase("11")
                || parent_role.equals("5")
                || parent_role.equals("11")) {
            v_btn_img_print.setVisibility(View.VISIBLE);
        } else {
            v_btn_img_print.setVisibility(View.GONE);
        }

        // All argument handling sits in one try. Any exception is logged and the rest of the block
        // is skipped, which leaves the amount views unfilled and local_cid at 0.
        try {
            Bundle data = getArguments();
            if (data != null) {
                adjustBalance = (AdjustBalanceTransfer) data.getSerializable(Utility.ADJUSTMENT_SEND_TAG);
                if (adjustBalance != null) {
                    reason = adjustBalance.getComment();

                    // checking whether the comment data is in request or in customer displayed format.
                    if (reason.indexOf("~") != reason.lastIndexOf("~")) {
                        int first_tilt = reason.indexOf("~");
                        int last_tilt = reason.lastIndexOf("~");
                        reason = reason.substring(first_tilt + 1, last_tilt);
                    }

                    detail_text_value.setText(reason);
                    // The adjustment amount is new minus old balance. For example old 1000 and new
                    // 1200 show 200, and old 1200 and new 1000 show -200. The same difference
                    // fills tv_total_amt, the message and both bills.
                    amount_text_value.setText(Utility.format_amount_in_cur((adjustBalance.getNew_balance() - adjustBalance.getOld_balance())));

                    from_date_in_ui = adjustBalance.getAdjustDate();
                    // format_date_ui_from_db may throw ParseException; here it is caught by the
                    // outer catch, which skips the remaining amount views.
                    tv_bill_date_range.setText(Utility.format_date_ui_from_db(adjustBalance.getAdjustDate()));
                    tv_total_amt_label.setText(R.string.total);
                    tv_total_amt.setText(Utility.format_amount_in_cur(adjustBalance.getNew_balance() - adjustBalance.getOld_balance()));

                    tv_final_balance_amt_label.setText(R.string.total_amount);
                    tv_final_balance_amt.setText(Utility.format_amount_in_cur(adjustBalance.getNew_balance()));

                    tv_prev_balance_amt_label.setText(R.string.prev_balance);
                    tv_prev_balance_amt.setText(Utility.format_amount_in_cur(adjustBalance.getOld_balance()));

                    if (adjustBalance != null) {
                        server_cid = adjustBalance.getCid();
                        // Converts the server customer id to the local row id. The loader's
                        // selection is built from local_cid, so this must happen before initLoader
                        // at the end of this method.
                        local_cid = new CustomerLocalServer().IDServertoLocal((getActivity())).get(server_cid);
                    }

                }
            }
        } catch (Exception e) {
            Log.d("TAG", "onActivityCreated: Received in BillDisplay" + e.getMessage());
        }

        // Distributor name and number come from preferences; an empty name is replaced by the
        // no_name string before display and before use in the bills.
        dist_name = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        mobile = SharedPreferencesManager.getSmsDisplayNumber();

        sig_text = SharedPreferencesManager.getSharedString(getActivity(), "sig_text");
        // The signature card is hidden when no signature text is stored, but sig_text is still
        // passed into send_message.
        if (TextUtils.isEmpty(sig_text)) {
            rootview.findViewById(R.id.card_sig_1).setVisibility(View.GONE);
        } else {
            rootview.findViewById(R.id.card_sig_1).setVisibility(View.VISIBLE);
        }


        if (dist_name.isEmpty()) {
            dist_name = getString(R.string.no_name);
        }

        tv_dist_mob.setText(getString(R.string.mobile_display, mobile));
        tv_dist_name.setText(dist_name);
        tv_sig_text.setText(sig_text);

        if (getActivity() != null) {
            // Started last, after local_cid is known. If the loader already exists, initLoader
            // reuses it and sends its last result again instead of querying anew.
            LoaderManager.getInstance(this).initLoader(CUSTOMER_DETAIL_LOADER, null, this);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (getActivity() != null) {
            // The selection is "_id = " followed by local_cid, so a local_cid left at 0 queries
            // _id = 0.
            return new CursorLoader(getActivity(), DbContract.customer_Entry.CONTENT_URI, DETAIL_COLUMN, "_id = " + local_cid, null, null);
        }
        // No loader is created while the fragment is detached.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first row is read. If there is no row or the fragment is detached, the customer
        // views stay untouched, but send_message below is still rebuilt.
        if (getActivity() != null && cursor.moveToFirst()) {
            mobile1 = cursor.getString(COL_MOBILE1);
            customer_name = cursor.getString(COL_FULL_NAME);
            billingAddress = cursor.getString(COL_BILLING_ADDRESS);

            if (billingAddress != null && !billingAddress.isEmpty()) {
                String address = getString(R.string.address) + " :- " + billingAddress;
                this.tv_cust_address.setText(address);
                this.tv_cust_address.setVisibility(View.VISIBLE);
            } else {
                this.tv_cust_address.setVisibility(View.GONE);
            }

            tv_cust_name.setText(customer_name);
            String gstNo = cursor.getString(COL_GST_NO);

            if (!TextUtils.isEmpty(stbNo)) {
                // Removes brackets, backslashes and double quotes from a list-like text. For
                // example ["A1","B2"] becomes A1,B2.
                stbNo = stbNo.replaceAll("]", "").replaceAll("\\[", "").replaceAll("\\\\", "").replaceAll("\"", "");
            }

            if (!TextUtils.isEmpty(stbNo)) {
                String parent_role = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");

                // Role "11", whether the user's own or the parent's, labels the value with
                // modemNo; any other role uses setup_box_number.
                if ((SharedPreferencesManager.getRole().equalsIgnoreCase("11")) || (parent_role.equalsIgnoreCase("11"))) {
                    String stbText = getString(R.string.modemNo) + " :- " + stbNo;
                    tv_stb_no.setText(stbText);
                } else {
                    String stbText = getString(R.string.setup_box_number) + " :- " + stbNo;
                    tv_stb_no.setText(stbText);
                }
                tv_stb_no.setVisibility(View.VISIBLE);
            }

            // The customer GSTIN view is made visible only for a non-empty number; otherwise it
            // keeps its layout default.
            if (gstNo != null && !gstNo.isEmpty()) {
                bdf_cust_gstin.setVisibility(View.VISIBLE);
                gstNo = getString(R.string.label_gstin) + gstNo;
                bdf_cust_gstin.setText(gstNo);
            }

            // The distributor GSTIN comes from preferences with an empty default, so an unset
            // value leaves bdf_dist_gstin as laid out.
            String distributor_gst_no = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no", "");

            if (!distributor_gst_no.isEmpty()) {
                bdf_dist_gstin.setVisibility(View.VISIBLE);
                distributor_gst_no = getString(R.string.label_gstin) + distributor_gst_no;
                bdf_dist_gstin.setText(distributor_gst_no);
            }

            // Fills the customer-code view, which the bill builders later read back as text.
            getCustomerCode();
        }

        // Now parse the message.
        send_message = getString(R.string.adjustMessage, customer_name,
                from_date_in_ui,
                Utility.format_amount_in_curRs(adjustBalance.getNew_balance() - adjustBalance.getOld_balance()),
                reason,
                Utility.format_amount_in_curRs(adjustBalance.getNew_balance()),
                dist_name,
                sig_text);
    }

    /**
     * Nothing to release: the cursor is only read inside onLoadFinished and no reference to it is
     * kept.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Reads customer_code for the row whose server_cid matches, unlike the loader, which matches
     * the local _id. Only the first row is used, and the cursor is closed before the view is
     * updated. An empty or null code hides the code view; otherwise it shows the customer_code
     * label, a colon and the code.
     */
    private void getCustomerCode() {
        String id = "";

        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();
        String query = "SELECT customer_code FROM customer where server_cid = " + server_cid;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getString(cursor.getColumnIndexOrThrow("customer_code"));
        }

        if (cursor != null) {
            cursor.close();
        }

        if (id != null && !id.isEmpty()) {
            bdf_cust_code.setVisibility(View.VISIBLE);
            id = getString(R.string.customer_code) + ": " + id;
            bdf_cust_code.setText(id);
        } else {
            bdf_cust_code.setVisibility(View.GONE);
        }
    }


    private void image_uri(Uri uri) {
        /* Share the saved image with any application.
         * */
        if (uri != null) {
            try {
                // Opens a chooser with the image as the stream and send_message as text. The read
                // and write grants let the receiving app open the Uri.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, send_message);
                shareIntent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);  // temp permission for receiving app to read this file
                shareIntent.addFlags(FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    private void image_uri_Whatsapp(Uri uri, boolean whatsApp) {
        /* Share the saved image with WhatsApp or WhatsApp Business.
         * */
        if (uri != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            try {
                // true targets the regular app package and false the business package. No chooser
                // is used, so the share goes straight to that package.
                if (whatsApp) {
                    shareIntent.setPackage("com.whatsapp");
                } else {
                    shareIntent.setPackage("com.whatsapp.w4b");
                }
                shareIntent.setType("image/*");
                // Uses the stored country code, or the given default when none is stored, and
                // removes every plus sign. The jid extra is formed from those digits, mobile1 and
                // a fixed suffix, and is added only when mobile1 is set.
                String countryCode = SharedPreferencesManager.getSharedString(getActivity(), "country_code", "+91");
                countryCode = countryCode.replaceAll("\\+", "").toString();
                if (!TextUtils.isEmpty(mobile1))
                    shareIntent.putExtra("jid", countryCode + mobile1 + "@s.whatsapp.net");
                shareIntent.putExtra(Intent.EXTRA_TEXT, send_message);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);  // temp permission for receiving app to read this file
                shareIntent.addFlags(FLAG_GRANT_WRITE_URI_PERMISSION);
                if (getActivity() != null) {
                    // If the chosen package is not installed, startActivity throws and the catch
                    // below only logs it.
                    getActivity().startActivity(shareIntent);
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // This method generate the unicode string for bill.
    private String getBillUni() {
        // Builds the Unicode bill line by line from the same fields the screen uses; it returns
        // "Bill Not Available" when no adjustment was parsed.
        String col_Bill_Text;
        String col_date_text = "";
        if (adjustBalance != null) {

            String adjustBillDate = adjustBalance.getAdjustDate();
            // On a ParseException the date line still prints, but with an empty date.
            try {
                col_date_text = Utility.format_date_ui_from_db(adjustBillDate);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            //Now here start generate the Bill Text.
            col_Bill_Text = "";
            // Names longer than 36 characters are split over two centered lines. For example a
            // 50-character name gives a 36-character line and then a 14-character line.
            if (dist_name.length() > 36) {
                String name_1 = dist_name.substring(0, 36);
                String name_2 = dist_name.substring(36);
                col_Bill_Text = col_Bill_Text + Utility.center(name_1) + "\n";
                col_Bill_Text = col_Bill_Text + Utility.center(name_2 + "\n");
            } else {
                col_Bill_Text = col_Bill_Text + Utility.center(dist_name + "\n");
            }

            col_Bill_Text = col_Bill_Text + Utility.center(mobile) + "\n";
            // Shop address and vendor GSTIN come from preferences, and each line is added only
            // when its value is non-empty.
            String address_text = SharedPreferencesManager.getSharedString(getActivity(), "address");
            if (!TextUtils.isEmpty(address_text)) {
                col_Bill_Text = col_Bill_Text + Utility.center(address_text) + "\n";
            }

            String gst_no = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no");
            if (!TextUtils.isEmpty(gst_no)) {
                gst_no = getString(R.string.label_gstin) + ": " + gst_no;
                col_Bill_Text = col_Bill_Text + gst_no + "\n";
            }

            col_Bill_Text = col_Bill_Text + getString(R.string.date_str) + ": " + col_date_text + "\n";
            col_Bill_Text = col_Bill_Text + getString(R.string.customer_name) + ": " + customer_name + " \n";

            if (!TextUtils.isEmpty(mobile1)) {
                col_Bill_Text = col_Bill_Text + getString(R.string.mobile) + ": " + mobile1 + " \n";
            }

            if (!TextUtils.isEmpty(billingAddress)) {
                String bill_address = getString(R.string.address) + ": " + billingAddress;
                // "Address: " plus the billing address is cut at 32 characters. For example a
                // 45-character line prints 32 characters, then the remaining 13 on the next line.
                // Shorter text prints on one line.
                if (bill_address.length() > 32) {
                    col_Bill_Text = col_Bill_Text + bill_address.substring(0, 32) + "\n";
                    col_Bill_Text = col_Bill_Text + bill_address.substring(32) + "\n";
                } else {
                    col_Bill_Text = col_Bill_Text + getString(R.string.address) + ": " + billingAddress + "\n";
                }
            }

            // Uses the text currently in bdf_cust_code, so the code line depends on
            // getCustomerCode having run in onLoadFinished.
            if (!TextUtils.isEmpty(bdf_cust_code.getText().toString())) {
                col_Bill_Text = col_Bill_Text + Utility.centerAsciiRemoveSpace(bdf_cust_code.getText().toString()) + " \n";
            }

            if (!TextUtils.isEmpty(stbNo)) {
                String parent_role = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("11")
                        || parent_role.equalsIgnoreCase("11")) {
                    col_Bill_Text = col_Bill_Text + Utility.center(getString(R.string.modem_no)
                            + " :- " + stbNo) + " \n";

                } else {
                    col_Bill_Text = col_Bill_Text + Utility.center(getString(R.string.setup_box_number)
                            + " :- " + stbNo) + " \n";
                }
                // Building the bill also makes tv_stb_no visible on screen.
                tv_stb_no.setVisibility(View.VISIBLE);
            }

            col_Bill_Text = col_Bill_Text + "--------------------------\n";
            col_Bill_Text = col_Bill_Text + Utility.format(getString(R.string.detail_text),
                    getString(R.string.amount));
            col_Bill_Text = col_Bill_Text + "\n";
            col_Bill_Text = col_Bill_Text + "--------------------------";
            // The detail row pairs the reason with the new-minus-old difference through formatter,
            // for example 200.5 prints as "200.5".
            col_Bill_Text = col_Bill_Text + "\n" + Utility.format(reason, formatter.format(adjustBalance.getNew_balance()
                    - adjustBalance.getOld_balance()));
            col_Bill_Text = col_Bill_Text + "\n--------------------------";
            col_Bill_Text = col_Bill_Text + "\n";

            col_Bill_Text = col_Bill_Text + Utility.format(getString(R.string.prev_balance) + ":",
                    formatter.format(adjustBalance.getOld_balance())) + "\n";
            col_Bill_Text = col_Bill_Text + Utility.format(getString(R.string.total_amount) + ":",
                    formatter.format(adjustBalance.getNew_balance())) + "\n";

            col_Bill_Text = col_Bill_Text + "--------------------------\n";
            col_Bill_Text = col_Bill_Text + Utility.center(getString(R.string.generatedOn) + ":"
                    + Utility.getCurrentDateTimeDDMMYYYY()) + "\n";

            // The bill_generate line is added, with no trailing newline, only when no plan end
            // date is stored, matching the promo views in onCreateView.
            String subscription = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
            if (subscription.isEmpty()) {
                col_Bill_Text = col_Bill_Text + Utility.center(getString(R.string.bill_generate));
            }
            return col_Bill_Text;
        }
        return "Bill Not Available";
    }

    // This method generate the ascii string for printing on thermal printer.
    private String getBillAscii() {
        // Fixed-width version of getBillUni for the ASCII printer path. It uses centerAscii and
        // String.format padding instead of Utility.center and Utility.format, and it does not
        // split long distributor names.
        String col_Bill_Text;
        String col_date_text = "";
        if (adjustBalance != null) {
            String adjustBillDate = adjustBalance.getAdjustDate();

            try {
                col_date_text = Utility.format_date_ui_from_db(adjustBillDate);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            //Now here start generate the Bill Text.
            col_Bill_Text = "";
            col_Bill_Text = col_Bill_Text + Utility.centerAscii(dist_name) + "\n";
            col_Bill_Text = col_Bill_Text + Utility.centerAscii(mobile) + "\n";
            String address_text = SharedPreferencesManager.getSharedString(getActivity(), "address");
            if (!TextUtils.isEmpty(address_text)) {
                col_Bill_Text = col_Bill_Text + Utility.centerAscii(address_text) + "\n";
            }

            String gst_no = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no");
            if (!TextUtils.isEmpty(gst_no)) {
                gst_no = getString(R.string.label_gstin) + ": " + gst_no;
                col_Bill_Text = col_Bill_Text + gst_no + "\n";
            }

            col_Bill_Text = col_Bill_Text + getString(R.string.date_str) + ": " + col_date_text + "\n";
            col_Bill_Text = col_Bill_Text + getString(R.string.customer_name) + ": " + customer_name + " \n";
            if (!TextUtils.isEmpty(mobile1)) {
                col_Bill_Text = col_Bill_Text + getString(R.string.mobile) + " : " + mobile1 + " \n";
            }

            if (!TextUtils.isEmpty(billingAddress)) {
                String bill_address = getString(R.string.address) + ": " + billingAddress;
                if (bill_address.length() > 32) {
                    col_Bill_Text = col_Bill_Text + bill_address.substring(0, 32) + "\n";
                    col_Bill_Text = col_Bill_Text + bill_address.substring(32) + "\n";
                } else {
                    col_Bill_Text = col_Bill_Text + getString(R.string.address) + ": " + billingAddress + "\n";
                }
            }

            if (!TextUtils.isEmpty(bdf_cust_code.getText().toString())) {
                col_Bill_Text = col_Bill_Text + Utility.centerAsciiRemoveSpace(bdf_cust_code.getText().toString()) + " \n";
            }

            if (!TextUtils.isEmpty(stbNo)) {
                String parent_role = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("11")
                        || parent_role.equalsIgnoreCase("11")) {
                    col_Bill_Text = col_Bill_Text + getString(R.string.modem_no)
                            + ": " + stbNo + " \n";

                } else {
                    col_Bill_Text = col_Bill_Text + getString(R.string.setup_box_number)
                            + ": " + stbNo + " \n";
                }
                tv_stb_no.setVisibility(View.VISIBLE);
            }

            col_Bill_Text = col_Bill_Text + "--------------------------\n";
            // The header label is left-justified in 15 characters, then a space, then the amount
            // label right-justified in at least 4. Longer values are not cut, so a line can run
            // past the paper width.
            col_Bill_Text = col_Bill_Text + String.format("%1$-15s %2$4s", getString(R.string.detail_text),
                    getString(R.string.amount));
            col_Bill_Text = col_Bill_Text + "\n";
            col_Bill_Text = col_Bill_Text + "--------------------------";
            // The reason is padded to 21 characters before the amount. For example "Late fee" with
            // 200 gives "Late fee", 13 spaces, a space, then " 200".
            col_Bill_Text = col_Bill_Text + "\n" + String.format("%1$-21s %2$4s", reason, formatter.format(adjustBalance.getNew_balance()
                    - adjustBalance.getOld_balance()));
            col_Bill_Text = col_Bill_Text + "\n--------------------------";
            col_Bill_Text = col_Bill_Text + "\n";

            // Label padded to 17 plus a space plus an amount right-aligned in 14 makes 32
            // characters when both fit. For example "1,000" is preceded by 9 spaces.
            col_Bill_Text = col_Bill_Text + String.format("%1$-17s %2$14s", getString(R.string.prev_balance) + ":",
                    formatter.format(adjustBalance.getOld_balance())) + "\n";
            col_Bill_Text = col_Bill_Text + String.format("%1$-17s %2$14s", getString(R.string.total_amount) + ":",
                    formatter.format(adjustBalance.getNew_balance())) + "\n";

            col_Bill_Text = col_Bill_Text + "--------------------------\n";
            // Pads the generated-on line to at least 31 characters so it fills the width.
            col_Bill_Text = col_Bill_Text + String.format("%1$-31s", getString(R.string.generatedOn)
                    + ":" + Utility.getCurrentDateTimeDDMMYYYY()) + "\n";
            String subscription = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
            if (subscription.isEmpty()) {
                // The closing line is framed by 3 leading and 8 trailing spaces and has no
                // newline, so it ends the string.
                col_Bill_Text = col_Bill_Text + "   " + getString(R.string.bill_generate) + "        ";
            }
            return col_Bill_Text;
        }
        return "Bill Not Available";
    }
}
