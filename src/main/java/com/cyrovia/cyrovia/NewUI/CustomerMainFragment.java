/*
 * Shows one customer's details and drives the actions available on them. The customer row is read
 * from the local content provider through a cursor loader and copied into views and fields, and
 * those fields then feed the payment, bill, renewal, call, message, e-mail and share actions.
 * Start-up runs in a fixed order: views are bound, click handlers attached, the customer id read
 * from the hosting activity's intent, and the role-specific intents and API paths chosen before
 * the loader starts. Each load rebuilds a call/message dialog whose views later handlers reach
 * through fields, and composes the reminder text in send_message. Network actions map the local id
 * to a server id, call a Retrofit service and branch on the status_code in the response body,
 * while process-wide flags in Utility decide on resume whether the bill and receipt icons shake.
 */
package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.CableOperator.CableBalanceAdjustActivity;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.BalanceAdjustActivity;
import com.cyrovia.cyrovia.NewsPaper.BalanceCalculateActivity;
import com.cyrovia.cyrovia.NewsPaper.BillShare;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.CredentialsActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TransactionDisplay;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.WaterSupplier.WaterBalanceAdjustActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterBillShare;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CalculateBalanceTransfer;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.JustId;
import com.cyrovia.cyrovia.model.PaymentLink;
import com.cyrovia.cyrovia.model.PresentBalance;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.util.RippleView;
import com.cyrovia.cyrovia.widget.BaseFragment;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerMainFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id for the single customer row query. onCreateLoader builds a cursor only for this
     * id, and onLoadFinished checks it before filling the screen.
     */
    private static final int CUSTOMER_DETAIL_LOADER = 1;
    /**
     * Loader id whose branch in onLoadFinished reads the first row's start date at column
     * COL_START_DATE and shows it as the customer's start date.
     */
    private static final int CUSTOMER_STATUS_LOADER = 2;
    /**
     * Column index of the start date in the status cursor. It is read by position, so it must
     * match the column order that cursor's query returns.
     */
    private static final int COL_START_DATE = 2;
    /**
     * Local database row id of the customer, read from the EXTRA_CUSTOMER_ID intent extra. The
     * loader selection, the local-to-server id lookup and most launched screens use it; it stays 0
     * when the intent has no extras.
     */
    private int Customer_ID;
    private TextView tv_mobile1, tv_billname, tv_bill_amount, tv_mobile2, tv_balance_amt, tv_payment_date,
            dialog_label, tv_date_change, tvLastDate, tvWpMobile1, tvWpMobile2, tvShareAs, tv_date_change_1,
            tvLastDate_1, tv_cust_code;
    /**
     * Lets the review screen open at most once per fragment instance from onLoadFinished. It is
     * cleared the first time that screen is started there.
     */
    private boolean showReviewPopupFlag = true;
    private View rootview, receiptShare, billShare, rl_expire_on, rl_expire_on_1, view_line;
    private String parentRoleNumber, roleNumber;
    private ImageView iv_receipt_shake, iv_call_msg1, iv_call_msg2, iv_share, iv_bill_shake, ivWp, ivWp2;
    /**
     * Call/message dialog that setUpUiAfterDetailLoad rebuilds on every load. Its mode is switched
     * by flag_msg_call, and it is sized to full width whenever a mode is set.
     */
    private Dialog callOrMsg;
    /**
     * flag_msg_call holds the mode of the call/message dialog ("call", "msg" or
     * "msg_paymentLink"), and every number and WhatsApp handler reads it when tapped. send_message
     * is the reminder text composed in onLoadFinished, and commentLink is the payment link text
     * appended to it in link mode.
     */
    private String mobile1, mobile2, flag_msg_call, send_message, s_cust_name, commentLink, s_bill_name;
    /**
     * Role-specific screens chosen in setUpAccordingToRole. Extras are put on these same Intent
     * objects on each tap, so each launch carries the values current at that moment.
     */
    private Intent balanceAdjustIntent, billShareIntent, balanceCalculateIntent;
    private View img_msg_mobile, img_call_mobile;
    private LinearLayout ll_payment_link_advance, ll_paymentLink, ll_customer_code, moreView, ll_remark;
    private RippleView rp_generate_bill, rp_renew_collect_pay;
    /**
     * Last bill amount, rounded to two places on load and passed to the bill calculation screen.
     */
    private Double bill_amount;
    private TextView btn_record_payment;
    private CardView card_nextBill;
    /**
     * Current balance, rounded to two places. A positive value is treated as money due and a
     * negative one as an advance when the reminder text is built, and most launched screens
     * receive it.
     */
    private double balance_amt;
    /**
     * server_cid is the server-side id, looked up from Customer_ID before each network call.
     * bill_freqency is the billing period code: 0 means month end, a positive value a number of
     * days, and a negative value a number of months.
     */
    private int server_cid, bill_freqency;
    /**
     * isShowing tracks whether the extra details section is expanded. isNewCustomer starts from
     * the intent extra and is cleared once the customer has a non-zero server id, and isDetails is
     * set the first time a non-zero server id is seen.
     */
    private boolean isNewCustomer, isDetails, isShowing;
    private TextView tv_email, tv_address, fcd_tv_mobile_no, fcd_tv_billname, fcd_tv_adjust_balance,
            tv_payment_amount, fcd_tv_area, fcd_tv_start_date, fcd_tv_security_deposit, fcd_tv_gst_number,
            fcd_nxt_bill, fcd_to_bill, tv_generate_bill, tv_bill_date, showMore, fcd_tv_remark, fcd_tv_show_remark,
            tv_unbilled_amt, tv_unbilled_date, tv_seq_no, tv_renew_collect_pay;
    /**
     * Ensures that showNewCustomerPopup offers its popup at most once per fragment instance.
     */
    private boolean showPopupFlag = true;
    private final String stbNo = "";
    private RippleView ripple_collect_balance, ripple_adjust_balance, ripple_renew;
    private LinearLayout ll_mobile, ll_address, ll_email, ll_gstNumber;
    /**
     * Model of the loaded row. It is kept so the advance reminder in showCommunicateDialog can
     * read the last payment amount and timestamp.
     */
    private CustomerAtServer customerAtServer;
    /**
     * Endpoint path for the bill availability check. setUpAccordingToRole replaces it with a
     * role-specific path before any check can be triggered.
     */
    private String API_URL_BILL_AVAILABILTY = "api/customers/is-bill-available";
    /**
     * Endpoint path for the regular payment link. It is switched per role in the same way as the
     * bill availability path.
     */
    private String API_URL_LINK = "api/customers/payment-link";
    private String billname;
    /**
     * Last bill date as stored in the database. It is empty until the first load and afterwards
     * feeds the next billing period, the renewal screen, the bill calculation and the reminder's
     * till date.
     */
    private String bill_date = "";
    /**
     * Last bill date formatted for display, kept so the record payment screen can show the same
     * text.
     */
    private String mBillDateInUi;
    /**
     * Passed to the collect payment screen. It is set to true only in the two role branches that
     * use the cable endpoints.
     */
    private boolean showPrint = false;

    /**
     * Inflates the layout and wires it in a fixed order. setViews must run first because every
     * later step touches the bound views. codeConditions sets Customer_ID, which onCreateLoader
     * reads, and setUpAccordingToRole creates the intents the click handlers start, so the loader
     * is restarted only after all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view left over from an earlier call is removed from its old parent before a new
        // layout is inflated below.
        if (rootview != null) {
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null) {
                parent.removeView(rootview);
            }
        }

        try {
            rootview = inflater.inflate(R.layout.fragment_main_customer, container, false);
        } catch (InflateException e) {
            Log.d("Exception", e.toString());
        }

        setViews(rootview);
        clickButtons();
        // Both shake flags are cleared on creation, so the makeAnimation call in the following
        // onResume starts with still icons.
        Utility.BILL_SHAKE = false;
        Utility.PAYMENT_SHAKE = false;

        viewConditions();
        codeConditions();
        setUpAccordingToRole();

        if (getActivity() != null) {
            // restartLoader discards any existing loader with this id and starts a new one, so the
            // row is queried again for the Customer_ID just read from the intent.
            LoaderManager.getInstance(this).restartLoader(CUSTOMER_DETAIL_LOADER, null, this);

            // The REMOTE_CONFIG_CUSTOMER_OLD preference picks between two layouts of the same
            // screen. With it set, the next-bill card is shown and the button reads adjust
            // balance. Without it, the card is hidden, the button reads add balance, and tapping
            // the button opens the add-balance popup instead of the adjust screen.
            if (SharedPreferencesManager.getSharedBoolean(getActivity(), Utility.REMOTE_CONFIG_CUSTOMER_OLD)) {
                card_nextBill.setVisibility(View.VISIBLE);
                fcd_tv_adjust_balance.setText(getString(R.string.adjust_balance));
            } else {
                card_nextBill.setVisibility(View.GONE);
                fcd_tv_adjust_balance.setText(getString(R.string.add_balance));
                rl_expire_on.setVisibility(View.VISIBLE);
            }
        }

        return rootview;
    }

    /**
     * Reads the customer id, name and new-customer flag from the hosting activity's intent and
     * sends a screen-view log event. Without extras, Customer_ID stays 0 and the name and flag
     * keep their defaults.
     */
    private void codeConditions() {
        if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            Customer_ID = getActivity().getIntent().getExtras().getInt("EXTRA_CUSTOMER_ID");

            Bundle params = new Bundle();
            params.putString("screen_visible", "yes");
            // The log event carries the server id mapped from the local id, not the local row id
            // itself.
            params.putString("customer_id", String.valueOf(Utility.getServerIdCus(Customer_ID)));
            MyApplication.sendLog("Customer Detail Screen", params);


            s_cust_name = getActivity().getIntent().getStringExtra("customer_name");
            isNewCustomer = getActivity().getIntent().getBooleanExtra("is_new_customer", false);
        }
    }

    /**
     * Chooses the adjust, calculate and share activities and the endpoint paths from the user's
     * own role code and the parent role code kept in preferences; the first matching branch wins.
     * Role 9 then overrides the endpoints and gets its own permission-based setup. Outside the +91
     * country code the GST row is hidden at the end whichever branch ran.
     */
    private void setUpAccordingToRole() {
        parentRoleNumber = SharedPreferencesManager.getSharedString(getActivity(), "parent_role");
        roleNumber = SharedPreferencesManager.getRole();

        // Defaults are the first expiry row visible and the second hidden. The two branches that
        // use CableBalanceAdjustActivity swap them.
        rl_expire_on.setVisibility(View.VISIBLE);
        rl_expire_on_1.setVisibility(View.GONE);

        // An own or parent role of 5, 11 or 15 uses the cable adjust screen and endpoints, labels
        // the bill button as renew, shows the GST row, hides the renew plan button and enables
        // printing on the payment screen.
        if (roleNumber.equalsIgnoreCase("5") || roleNumber.equalsIgnoreCase("11") || roleNumber.equalsIgnoreCase("15") ||
                parentRoleNumber.equals("5") || parentRoleNumber.equals("11") || parentRoleNumber.equalsIgnoreCase("15")) {
            rl_expire_on.setVisibility(View.GONE);
            rl_expire_on_1.setVisibility(View.VISIBLE);

            billShareIntent = new Intent(getActivity(), BillShare.class);
            balanceCalculateIntent = new Intent(getActivity(), BalanceCalculateActivity.class);
            balanceAdjustIntent = new Intent(getActivity(), CableBalanceAdjustActivity.class);
            tv_generate_bill.setText(R.string.label_renew);
            ll_gstNumber.setVisibility(View.VISIBLE);
            ripple_renew.setVisibility(View.GONE);
            ripple_adjust_balance.setVisibility(View.VISIBLE);
            API_URL_BILL_AVAILABILTY = "api/cable/customers/is-bill-available";
            API_URL_LINK = "api/cable/customers/payment-link";
            showPrint = true;
        } else if (roleNumber.equalsIgnoreCase("13") || parentRoleNumber.equalsIgnoreCase("13") ||
                roleNumber.equalsIgnoreCase("14") || parentRoleNumber.equalsIgnoreCase("14")) {
            rl_expire_on.setVisibility(View.GONE);
            rl_expire_on_1.setVisibility(View.VISIBLE);

            billShareIntent = new Intent(getActivity(), BillShare.class);
            balanceCalculateIntent = new Intent(getActivity(), BalanceCalculateActivity.class);
            balanceAdjustIntent = new Intent(getActivity(), CableBalanceAdjustActivity.class);
            tv_generate_bill.setText(R.string.label_renew);
            ll_gstNumber.setVisibility(View.VISIBLE);
            ripple_renew.setVisibility(View.GONE);
            ripple_adjust_balance.setVisibility(View.VISIBLE);
            API_URL_BILL_AVAILABILTY = "api/cable/customers/is-bill-available";
            API_URL_LINK = "api/cable/customers/payment-link";
            showPrint = true;
        } else if (roleNumber.equalsIgnoreCase("6") || roleNumber.equalsIgnoreCase("7") || roleNumber.equalsIgnoreCase("8") || roleNumber.equalsIgnoreCase("16") ||
                parentRoleNumber.equalsIgnoreCase("6") || parentRoleNumber.equalsIgnoreCase("7") || parentRoleNumber.equalsIgnoreCase("8") || parentRoleNumber.equalsIgnoreCase("16")) {
            // An own or parent role of 6, 7, 8 or 16 uses the water share and adjust screens and
            // endpoints, and keeps the default expiry rows and labels.
            billShareIntent = new Intent(getActivity(), WaterBillShare.class);
            balanceCalculateIntent = new Intent(getActivity(), BalanceCalculateActivity.class);
            balanceAdjustIntent = new Intent(getActivity(), WaterBalanceAdjustActivity.class);
            API_URL_BILL_AVAILABILTY = "api/water/customers/is-bill-available";
            API_URL_LINK = "api/water/customers/payment-link";
        } else {
            // Any other role uses the plain share, calculate and adjust screens with the endpoint
            // paths from the field initialisers.
            billShareIntent = new Intent(getActivity(), BillShare.class);
            balanceCalculateIntent = new Intent(getActivity(), BalanceCalculateActivity.class);
            balanceAdjustIntent = new Intent(getActivity(), BalanceAdjustActivity.class);
        }
        // Role 9 keeps the intents already chosen from its parent role but takes the agent
        // endpoints, replacing any path set in the branches above.
        if (roleNumber.equalsIgnoreCase("9")) {
            API_URL_BILL_AVAILABILTY = "api/agent/customers/bill-existence";
            API_URL_LINK = "api/agent/customers/payment-link";
        }

        // Non-agent users on the old layout can tap the second expiry date text to open the same
        // date picker as the change-date link.
        if (roleNumber.equalsIgnoreCase("9")) {
            setUpUiForAgent();
        } else {
            if (SharedPreferencesManager.getSharedBoolean(getActivity(), Utility.REMOTE_CONFIG_CUSTOMER_OLD)) {
                tvLastDate_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tv_date_change.performClick();
                    }
                });
            }
        }

        // The GST row applies only to the +91 country code. This check runs last, so it overrides
        // any branch that showed the row.
        if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
            ll_gstNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides actions for role 9 from stored permission flags. Adjust balance stays visible
     * when either the adjust or the generate-bill permission is held. On the old layout, bill
     * generation and renew-and-collect follow the generate-bill permission, with renew-and-collect
     * only for parent roles 5, 11, 13, 14 and 15. On the new layout, the second change-date link
     * is hidden, and the collect button goes when payment collection isn't permitted.
     */
    private void setUpUiForAgent() {
        if (SharedPreferencesManager.getSharedBoolean(getActivity(), Utility.REMOTE_CONFIG_CUSTOMER_OLD)) {
            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_ADJUST_BALANCE) &&
                    !SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_GENERTAE_BILL)) {
                ripple_adjust_balance.setVisibility(View.GONE);
                fcd_tv_adjust_balance.setVisibility(View.GONE);
            } else {
                ripple_adjust_balance.setVisibility(View.VISIBLE);
                fcd_tv_adjust_balance.setVisibility(View.VISIBLE);
            }

            // On the old layout agents can't change the expiry date, so the change-date link is
            // hidden whatever permissions they hold.
            tv_date_change.setVisibility(View.GONE);
            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_GENERTAE_BILL)) {
                tv_generate_bill.setVisibility(View.GONE);
                rp_generate_bill.setVisibility(View.GONE);
                tv_renew_collect_pay.setVisibility(View.GONE);
                rp_renew_collect_pay.setVisibility(View.GONE);

            } else {
                tv_generate_bill.setVisibility(View.VISIBLE);
                rp_generate_bill.setVisibility(View.VISIBLE);

                if (parentRoleNumber.equals("5") || parentRoleNumber.equals("11") || parentRoleNumber.equals("13") ||
                        parentRoleNumber.equals("14") || parentRoleNumber.equals("15")) {
                    tv_renew_collect_pay.setVisibility(View.VISIBLE);
                    rp_renew_collect_pay.setVisibility(View.VISIBLE);
                } else {
                    tv_renew_collect_pay.setVisibility(View.GONE);
                    rp_renew_collect_pay.setVisibility(View.GONE);
                }

            }
        } else {
            tv_date_change_1.setVisibility(View.GONE);

            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_ADJUST_BALANCE) &&
                    !SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_GENERTAE_BILL)) {
                ripple_adjust_balance.setVisibility(View.GONE);
                fcd_tv_adjust_balance.setVisibility(View.GONE);
            }

            if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_COLLECT_PAYMEMT)) {
                ripple_collect_balance.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the renew-and-collect button only for the user's own role 5, 11, 13, 14 or 15, and
     * puts the change-date label in parentheses on both date rows. For role 9, setUpUiForAgent can
     * later change this button's visibility again.
     */
    private void viewConditions() {
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("14") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
            tv_renew_collect_pay.setVisibility(View.VISIBLE);
            rp_renew_collect_pay.setVisibility(View.VISIBLE);
        } else {
            tv_renew_collect_pay.setVisibility(View.GONE);
            rp_renew_collect_pay.setVisibility(View.GONE);
        }

        String changeDate = "(" + getString(R.string.change_date) + ")";
        tv_date_change.setText(changeDate);
        tv_date_change_1.setText(changeDate);
    }

    /**
     * Attaches the handlers that don't depend on loaded data. They read fields such as balance_amt
     * and bill_date when tapped, so they use the latest loaded values. Handlers that need the
     * loaded row or the call dialog are attached later, in onLoadFinished and
     * setUpUiAfterDetailLoad.
     */
    private void clickButtons() {
        // Tapping the customer code copies its text to the system clipboard as a plain-text clip.
        tv_cust_code.setOnClickListener(view -> {
            if (getActivity() != null) {
                String copyString = tv_cust_code.getText().toString();
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("WordKeeper", copyString);
                clipboard.setPrimaryClip(clip);
            }
        });

        // Toggles the remark section between shown and gone on each tap.
        fcd_tv_show_remark.setOnClickListener(view -> {
            if (ll_remark.getVisibility() == View.GONE) {
                ll_remark.setVisibility(View.VISIBLE);
            } else {
                ll_remark.setVisibility(View.GONE);
            }
        });

        showMore.setOnClickListener(view -> {
            showMoreOrHide();
        });

        // Bill share first asks the server whether a bill exists. The share screen opens only from
        // that call's response.
        billShare.setOnClickListener(view -> {
            MyApplication.sendLog("Bill Share Button");
            api_call_bill();
        });

        receiptShare.setOnClickListener(view -> {
            MyApplication.sendLog("Receipt Share Button");
            // Opening the receipt screen clears the payment shake flag, so the receipt icon stops
            // shaking on the next resume.
            Utility.PAYMENT_SHAKE = false;

            // Opens the transaction screen on the latest entry, passing the current balance as a
            // string.
            Intent intent = new Intent(getActivity(), TransactionDisplay.class);
            intent.putExtra(Utility.CUSTOMER_ID, Customer_ID);
            intent.putExtra(Utility.RemainingBalance, String.valueOf(balance_amt));
            intent.putExtra("latest", true);
            intent.putExtra("upper", 2);
            startActivity(intent);
        });

        // The record payment screen gets everything it needs as extras. The mobile number is added
        // only once the call dialog exists, because tv_mobile1 belongs to that dialog and is bound
        // after the first load.
        btn_record_payment.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), CollectPaymentActivity.class);
            intent.putExtra("showPrint", showPrint);
            intent.putExtra("mBillDateInUi", mBillDateInUi);
            intent.putExtra("s_cust_name", s_cust_name);
            intent.putExtra("s_billName", s_bill_name);
            intent.putExtra("balance_amt", balance_amt);
            intent.putExtra("Customer_ID", Customer_ID);
            intent.putExtra("server_cid", server_cid);
            intent.putExtra("stbNo", stbNo);
            if (tv_mobile1 != null) {
                intent.putExtra("mobileNo", tv_mobile1.getText().toString());
            }
            startActivity(intent);
        });

        // On the old layout this opens the adjust-balance screen with a PresentBalance built from
        // the id and current balance. Otherwise it anchors the add-balance popup on the tapped
        // button.
        fcd_tv_adjust_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferencesManager.getSharedBoolean(getActivity(), Utility.REMOTE_CONFIG_CUSTOMER_OLD)) {
                    PresentBalance pb = new PresentBalance(Customer_ID, balance_amt);
                    MyApplication.sendLog("Adjust Button");
                    balanceAdjustIntent.putExtra(Utility.BALANCE_SEND_TAG, pb);
                    startActivity(balanceAdjustIntent);
                } else {
                    showAddBalancePopup(view);
                }
            }
        });
        // The second change-date link reuses the first link's handler by performing a click on it.
        tv_date_change_1.setOnClickListener(view -> {
            tv_date_change.performClick();
        });

        tv_date_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    MyApplication.sendLog("Change Expiry Date Button");
                    final DateGeneral selectedDate = new DateGeneral();
                    // The picker opens on today's date. DatePickerDialog reports a zero-based
                    // month, so one is added before storing it; a March pick arrives as 2 and is
                    // stored as 3.
                    final Calendar c = Calendar.getInstance(Locale.US);
                    DatePickerDialog dp = new DatePickerDialog(getActivity(), (datePicker, year, month, day) -> {
                        selectedDate.setDay(day);
                        selectedDate.setMonth(month + 1);
                        selectedDate.setYear(year);

                        updateLastDate(selectedDate);
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    dp.show();
                }
            }
        });

        // Renew opens the plan renewal screen with the customer id, name, billing frequency code,
        // balance and the stored last bill date.
        ripple_renew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RenewPlanActivity.class).
                        putExtra(Utility.CUSTOMER_EXTRA_TAG, Customer_ID).
                        putExtra("customer_name", s_cust_name).
                        putExtra(Utility.BILL_FREQUENCY, bill_freqency).
                        putExtra(Utility.BAL_AMOUNT, balance_amt).
                        putExtra(Utility.BILL_DATE_EXTRA_TAG, bill_date));
            }
        });
    }

    /**
     * Toggles the extra details section and swaps the link text between show more and hide more,
     * keeping isShowing in step with the visibility.
     */
    private void showMoreOrHide() {
        if (isShowing) {
            moreView.setVisibility(View.GONE);
            showMore.setText(getString(R.string.show_more));
            isShowing = false;
        } else {
            moreView.setVisibility(View.VISIBLE);
            showMore.setText(getString(R.string.hide_more));
            isShowing = true;
        }
    }

    /**
     * Sends a new last bill date for the customer to the server. Only when the server confirms
     * with status_code 1 is the same date written into the local customer row. A non-cancelable
     * progress dialog blocks the screen until the call completes.
     */
    private void updateLastDate(DateGeneral lastDate) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.wait));
        pd.setCancelable(false);
        pd.show();
        // The service is created with the same versioned JSON media type that each network call in
        // this class uses.
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");

        // The server expects its own id, so the local row id is mapped through CustomerLocalServer
        // before the request.
        server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);

        Map<String, String> map = new HashMap<>();
        map.put("id", server_cid + "");
        try {
            // If the date can't be formatted, the exception is only logged and the request is sent
            // with just the id.
            map.put("date", lastDate.format_date_db());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        uli.updateBillDate(map).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                pd.dismiss();

                // An HTTP error, an empty body or any status_code other than 1 is reported as a
                // server issue, and the local row is left unchanged.
                if (!response.isSuccessful() || response.body() == null || response.body().getStatus_code() != 1) {
                    Snackbar.make(tv_address, R.string.server_issue, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(tv_address, response.body().getMessage(), Snackbar.LENGTH_SHORT).show();
                    try {
                        // The row is matched on its local _id, and upd_timestamp is refreshed
                        // together with the date.
                        String where = "_id = " + Customer_ID;
                        ContentValues values = new ContentValues();
                        values.put("last_bill_date", lastDate.format_date_time_db());
                        values.put("upd_timestamp", Utility.getCurrentDateTime());
                        if (getActivity() != null) {
                            getActivity().getContentResolver().update(DbContract.customer_Entry.CONTENT_URI, values, where, null);
                        }
                    } catch (ParseException e1) {
                        Log.d("Exception", e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (getActivity() != null) {
                    // IOException covers network failures and JsonSyntaxException a body that
                    // can't be parsed. Both show the connect-to-internet message; any other
                    // throwable shows its own message.
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }

                    Utility.dismissProgressDialog(getActivity(), pd);
                }

            }
        });
    }

    /**
     * Binds the fragment's own layout views to fields. The call dialog's views, such as tv_mobile1
     * and ivWp, are not bound here; setUpUiAfterDetailLoad binds them from the dialog after a
     * load.
     */
    private void setViews(View rootview) {
        iv_bill_shake = rootview.findViewById(R.id.iv_bill_shake);
        iv_receipt_shake = rootview.findViewById(R.id.iv_receipt_shake);
        // onLoadFinished puts the bill name in the view with id fcd_tv_billname2 and the customer
        // name in the view with id fcd_tv_billname.
        fcd_tv_billname = rootview.findViewById(R.id.fcd_tv_billname2);
        tv_billname = rootview.findViewById(R.id.fcd_tv_billname);
        fcd_tv_start_date = rootview.findViewById(R.id.fcd_tv_start_date);
        fcd_tv_area = rootview.findViewById(R.id.fcd_tv_area);

        tv_seq_no = rootview.findViewById(R.id.fcd_tv_seq_no);
        ll_customer_code = rootview.findViewById(R.id.ll_customer_code);
        tv_cust_code = rootview.findViewById(R.id.tv_cust_code);

        ll_mobile = rootview.findViewById(R.id.ll_mobile);
        fcd_tv_mobile_no = rootview.findViewById(R.id.fcd_tv_mobile_no);
        ll_address = rootview.findViewById(R.id.ll_address);
        tv_address = rootview.findViewById(R.id.fcd_tv_address);
        ll_email = rootview.findViewById(R.id.ll_email);
        tv_email = rootview.findViewById(R.id.fcd_tv_email);
        fcd_tv_security_deposit = rootview.findViewById(R.id.fcd_tv_security_deposit);

        ll_gstNumber = rootview.findViewById(R.id.ll_gstNumber);
        fcd_tv_gst_number = rootview.findViewById(R.id.fcd_tv_gst_number);

        fcd_tv_show_remark = rootview.findViewById(R.id.fcd_tv_show_remark);
        ll_remark = rootview.findViewById(R.id.ll_remark);
        fcd_tv_remark = rootview.findViewById(R.id.fcd_tv_remark); //Remark

        img_call_mobile = rootview.findViewById(R.id.iv_mobile1_call);
        img_msg_mobile = rootview.findViewById(R.id.iv_mobile1_msg);
        ll_paymentLink = rootview.findViewById(R.id.payment_link);
        ll_payment_link_advance = rootview.findViewById(R.id.payment_link_advance);
        billShare = rootview.findViewById(R.id.iv_bill_share);
        receiptShare = rootview.findViewById(R.id.iv_receipt_share);
        tv_balance_amt = rootview.findViewById(R.id.fcd_tv_balance_amt);

        rl_expire_on = rootview.findViewById(R.id.rl_expire_on);
        tvLastDate = rootview.findViewById(R.id.tvLastDate);

        tv_date_change_1 = rootview.findViewById(R.id.tv_date_change_1);
        ripple_collect_balance = rootview.findViewById(R.id.ripple_collect_balance);
        btn_record_payment = rootview.findViewById(R.id.fcd_bt_record_payment);
        ripple_adjust_balance = rootview.findViewById(R.id.ripple_adjust_balance);
        fcd_tv_adjust_balance = rootview.findViewById(R.id.fcd_tv_adjust_balance);
        ripple_renew = rootview.findViewById(R.id.ripple_renew);

        showMore = rootview.findViewById(R.id.showMore);
        showMore.setText(getString(R.string.show_more));
        moreView = rootview.findViewById(R.id.moreView);
        tv_bill_amount = rootview.findViewById(R.id.fcd_tv_bill_amount);
        tv_bill_date = rootview.findViewById(R.id.fcd_tv_bill_date);
        tv_payment_amount = rootview.findViewById(R.id.fcd_tv_payment_amount);
        tv_payment_date = rootview.findViewById(R.id.fcd_tv_payment_date);

        tv_unbilled_amt = rootview.findViewById(R.id.fcd_tv_unbilled_amt);
        tv_unbilled_date = rootview.findViewById(R.id.fcd_tv_unbilled_date);

        card_nextBill = rootview.findViewById(R.id.card_nextBill);
        rl_expire_on_1 = rootview.findViewById(R.id.rl_expire_on_1);
        tvLastDate_1 = rootview.findViewById(R.id.tvLastDate_1);
        tv_date_change = rootview.findViewById(R.id.tv_date_change);
        fcd_nxt_bill = rootview.findViewById(R.id.fcd_nxt_bill);
        fcd_to_bill = rootview.findViewById(R.id.fcd_to_bill);
        rp_generate_bill = rootview.findViewById(R.id.rp_generate_bill);
        tv_generate_bill = rootview.findViewById(R.id.tv_generate_bill);
        rp_renew_collect_pay = rootview.findViewById(R.id.rp_renew_collect_pay);
        tv_renew_collect_pay = rootview.findViewById(R.id.tv_renew_collect_pay);
    }

    /**
     * Only CUSTOMER_DETAIL_LOADER gets a loader: a query on the customer content URI for the row
     * whose _id equals Customer_ID, returning all columns. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        switch (i) {
            case CUSTOMER_DETAIL_LOADER: //BASIC DETAIL
                String selection = "_id = " + Customer_ID;
                return new CursorLoader(getActivity(), DbContract.customer_Entry.CONTENT_URI, null, selection, null, null);
            default:
                return null;
        }
    }

    /**
     * Fills the screen from the loaded customer row. The row becomes a CustomerAtServer, amounts
     * are rounded and formatted into views, phone numbers are normalised, and the next billing
     * period is computed. The reminder text is then composed into send_message, and the handlers
     * that depend on these values are attached. A null or empty cursor leaves the screen
     * untouched.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == CUSTOMER_DETAIL_LOADER) {
            if (cursor != null && cursor.getCount() > 0) {
                // The call dialog is built before the row is read, because the number and WhatsApp
                // views set further down belong to that dialog.
                setUpUiAfterDetailLoad();
                cursor.moveToFirst();
                // Only the first row of the cursor is read.
                customerAtServer = CustomerAtServer.fromCursor(cursor);
                billname = customerAtServer.getBill_name();
                fcd_tv_billname.setText(billname);
                String customer_code = customerAtServer.getCustomer_code();
                String remark = customerAtServer.getRemark(); //Remark

                // An empty or missing remark leaves the remark view's existing text in place.
                if (remark != null && !remark.isEmpty()) {
                    fcd_tv_remark.setText(remark);
                }

                String locality = customerAtServer.getLocality();
                bill_date = customerAtServer.getLast_bill_date();
                String last_payment_time = customerAtServer.getLast_payment_timestamp();
                String billing_address = customerAtServer.getBilling_address();

                mobile1 = customerAtServer.getMobile1();
                mobile2 = customerAtServer.getMobile2();
                String email = customerAtServer.getEmail();
                // Amounts pass through Utility.round2 before display and before being handed to
                // other screens.
                balance_amt = Utility.round2(customerAtServer.getBalance_amount());
                bill_amount = Utility.round2(customerAtServer.getLast_bill_amount());
                double tot_payment_amount = Utility.round2(customerAtServer.getLast_payment_amount());
                double sequence_no = customerAtServer.getSequence_no();
                double security_deposit = customerAtServer.getSecurity_deposit();
                String gst_number = customerAtServer.getGst_no();
                double unbilled_amount = customerAtServer.getUnbilled_amount();
                String unbilled_date = customerAtServer.getDate_unbilled();
                int bill_type = customerAtServer.getBill_type();
                bill_freqency = customerAtServer.getBill_frequency();

                // Any value other than 0 leaves the bill name's compound drawables as the layout
                // defines them.
                if (customerAtServer.getIs_paid_online() == 0) {
                    //Not paid online: no indicator on the bill name
                    fcd_tv_billname.setCompoundDrawables(null, null, null, null);
                }

                // The customer code row is hidden when the code is null or empty.
                if (TextUtils.isEmpty(customer_code)) {
                    ll_customer_code.setVisibility(View.GONE);
                } else {
                    ll_customer_code.setVisibility(View.VISIBLE);
                    tv_cust_code.setText(customer_code);
                }

                tv_unbilled_amt.setText(Utility.format_amount_in_cur(unbilled_amount));
                tv_unbilled_amt.setTextColor(Utility.get_color_for_tv(unbilled_amount, getActivity()));
                // A missing unbilled date becomes an empty string before formatting. If parsing
                // still fails, the date view is left blank.
                if (unbilled_date == null) {
                    unbilled_date = "";
                }

                String dateInUi1;
                try {
                    dateInUi1 = Utility.format_date_ui_from_db(unbilled_date);
                } catch (ParseException e) {
                    dateInUi1 = "";
                    Log.d("Exception", e.toString());
                }

                tv_unbilled_date.setText(dateInUi1);
                // The sequence number is held as a double and shown through Utility.fmt.
                tv_seq_no.setText(Utility.fmt(sequence_no));
                s_bill_name = billname;
                s_cust_name = customerAtServer.getName();
                tv_billname.setText(s_cust_name);

                fcd_tv_security_deposit.setText(Utility.format_amount_in_cur(security_deposit));
                fcd_tv_gst_number.setText(gst_number);

                tv_balance_amt.setText(Utility.format_amount_in_cur(balance_amt));
                tv_balance_amt.setTextColor(Utility.get_color_for_tv(balance_amt, getActivity()));
                tv_bill_amount.setText(Utility.format_amount_in_cur(bill_amount));
                tv_bill_amount.setTextColor(Utility.get_color_for_tv(bill_amount, getActivity()));
                String dateInUi = "";

                try {
                    dateInUi = Utility.format_date_ui_from_db(bill_date);
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
                // The formatted bill date is kept in mBillDateInUi so the payment screen shows the
                // same text. If parsing failed, it is empty.
                mBillDateInUi = dateInUi;
                tv_bill_date.setText(dateInUi);

                // For these role types the date reads as an expiry date and both expiry rows show
                // it. Other roles see it as a till date in the first row only.
                if (SharedPreferencesManager.isRoleCable() ||
                        SharedPreferencesManager.isRoleISP() ||
                        SharedPreferencesManager.isRoleRent() ||
                        SharedPreferencesManager.isRoleGym() ||
                        SharedPreferencesManager.isRoleCoaching()) {
                    tvLastDate.setText(getString(R.string.expiring_on, mBillDateInUi));
                    tvLastDate_1.setText(mBillDateInUi);
                } else {
                    tvLastDate.setText(getString(R.string.till_date, mBillDateInUi));
                }


                tv_payment_amount.setText(Utility.format_amount_in_cur(tot_payment_amount));
                tv_payment_amount.setTextColor(Utility.get_color_for_tv(tot_payment_amount, getActivity()));
                String dateinUi = "";
                String timeInUi = "";
                // The last payment date is shown only when a timestamp exists and the last payment
                // amount is non-zero. Otherwise the row is hidden and dateinUi stays empty, which
                // also leaves the payment date clause out of the reminder.
                if (last_payment_time != null && !last_payment_time.isEmpty() && tot_payment_amount != 0) {
                    tv_payment_date.setVisibility(View.VISIBLE);

                    try {
                        dateinUi = Utility.format_date_ui_from_timestamp(last_payment_time);
                        timeInUi = Utility.get_time_from_timestamp(last_payment_time);
                    } catch (ParseException e) {
                        Log.d("Exception", e.toString());
                    }
                } else {
                    tv_payment_date.setVisibility(View.GONE);
                }

                // When a time is available, it is appended to the date after a space.
                if (!timeInUi.isEmpty()) {
                    dateinUi = dateinUi + " " + timeInUi;
                }

                tv_payment_date.setText(dateinUi);

                // The literal bl@nk is treated the same as a missing locality and shows the
                // no-billing-area text.
                if (TextUtils.isEmpty(locality) || locality.equalsIgnoreCase("bl@nk")) {
                    fcd_tv_area.setText(R.string.no_billing_area);
                } else {
                    fcd_tv_area.setText(locality);
                }

                if (TextUtils.isEmpty(billing_address)) {
                    ll_address.setVisibility(View.GONE);
                } else {
                    tv_address.setText(billing_address);
                }

                // A stored "0" counts as no number. If only the second number exists, it moves
                // into mobile1, so later code can treat mobile1 as the primary number; mobile1 "0"
                // with mobile2 set ends with mobile1 holding the old mobile2 and mobile2 empty.
                // When both numbers exist, they are shown on separate lines.
                if (TextUtils.isEmpty(mobile1) || mobile1.equalsIgnoreCase("0")) {
                    mobile1 = "";
                }
                if (TextUtils.isEmpty(mobile2) || mobile2.equalsIgnoreCase("0")) {
                    mobile2 = "";
                }
                if (TextUtils.isEmpty(mobile1) && TextUtils.isEmpty(mobile2)) {
                    ll_mobile.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(mobile1) && !TextUtils.isEmpty(mobile2)) {
                        mobile1 = mobile2;
                        mobile2 = "";
                    }
                    if (!TextUtils.isEmpty(mobile1)) {
                        SpannableString number;
                        if (TextUtils.isEmpty(mobile2)) {
                            number = new SpannableString(mobile1);
                        } else {
                            number = new SpannableString(mobile1 + "\n" + mobile2);
                        }
                        fcd_tv_mobile_no.setText(number);
                        ll_mobile.setVisibility(View.VISIBLE);
                    }
                }

                // bill_type 0 hides the advance payment link. Outside the +91 country code it is
                // hidden whatever the bill type.
                if (bill_type == 0) {
                    ll_payment_link_advance.setVisibility(View.GONE);
                } else {
                    ll_payment_link_advance.setVisibility(View.VISIBLE);
                }

                if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                    ll_payment_link_advance.setVisibility(View.GONE);
                }

                // The next period starts the day after the last bill date, and its end follows
                // bill_freqency. A value of 0 ends it on the last day of that month. A positive n
                // ends it n-1 days later, so 30 covers 30 days counting the start. A negative -m
                // adds m months through addMonths.
                DateGeneral date1 = DateGeneral.getDateFromDbDateTime(bill_date);
                date1 = date1.nextDay();
                DateGeneral date2;

                if (bill_freqency == 0) {
                    //if month end is selected
                    date2 = date1.setLastDayOfMonth();
                } else if (bill_freqency > 0) {
                    //if some dates are selected
                    date2 = date1.addDays(bill_freqency - 1);
                } else {
                    date2 = date1.addMonths(Math.abs(bill_freqency), true);
                }
                // If formatting fails, both period views keep their previous text and the
                // exception is only logged.
                try {
                    fcd_nxt_bill.setText(date1.format_date_ui());
                    fcd_to_bill.setText(date2.format_date_ui());
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                // With a first number, the call dialog shows it and both WhatsApp entries target
                // it. With no number at all, it shows the no-mobile text and hides the WhatsApp
                // entries.
                if (mobile1 != null && !(mobile1.isEmpty() || mobile1.equals("0"))) {
                    tv_mobile1.setText(mobile1);
                    tvWpMobile1.setText(mobile1);
                    tvWpMobile2.setText(mobile1);
                    ivWp.setVisibility(View.VISIBLE);
                    ivWp2.setVisibility(View.VISIBLE);
                    tvWpMobile1.setVisibility(View.VISIBLE);
                    tvWpMobile2.setVisibility(View.VISIBLE);
                } else if (mobile2 == null || mobile2.isEmpty() || mobile2.equals("0")) {
                    tv_mobile1.setText(getString(R.string.no_mobile_no));
                    tvWpMobile1.setVisibility(View.GONE);
                    tvWpMobile2.setVisibility(View.GONE);
                    ivWp.setVisibility(View.GONE);
                    ivWp2.setVisibility(View.GONE);

                }

                // The second number row, its icon and the divider line appear only when mobile2 is
                // set.
                if (mobile2 != null && !mobile2.isEmpty() && !mobile2.equals("0")) {
                    tv_mobile2.setVisibility(View.VISIBLE);
                    iv_call_msg2.setVisibility(View.VISIBLE);
                    tv_mobile2.setText(mobile2);
                    view_line.setVisibility(View.VISIBLE);
                } else {
                    iv_call_msg2.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                    tv_mobile2.setVisibility(View.GONE);
                }

                // The e-mail text becomes a clickable span that opens a mail app prefilled with
                // the reminder. Without an e-mail, the whole row is hidden.
                if (email != null && !email.isEmpty()) {
                    SpannableString ss = new SpannableString(email);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            // send_message is read at tap time, so the most recently composed text
                            // is used.
                            composeEmail(new String[]{email}, getString(R.string.cyrovia_balance_reminder), send_message);
                        }
                    };
                    ss.setSpan(clickableSpan, 0, email.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_email.setText(ss);
                } else {
                    ll_email.setVisibility(View.GONE);
                }

                // The signature parts appended to each reminder: the SMS display name and number,
                // followed by the stored business signature text.
                String sendBy = SharedPreferencesManager.getSmsDisplayName() + " " + SharedPreferencesManager.getSmsDisplayNumber();
                String businessDetail = SharedPreferencesManager.getSharedString(getActivity(), "sig_text");

                // A stored 0 is treated as 1 before comparing with the two message type constants.
                // A value matching neither leaves send_message as it was.
                int typeForMessage = SharedPreferencesManager.getSharedInt(getActivity(), "reminder_message_type");
                if (typeForMessage == 0) {
                    typeForMessage++;
                }

                // The payment date clause is added only when a last payment date was shown above.
                String pdate = "";
                if (!dateinUi.isEmpty()) {
                    pdate = getString(R.string.payment_date, dateinUi);
                }

                // Balance reminders pick a template from two facts: whether a payment was recorded
                // and whether the balance is due or an advance. Coaching roles use the fee wording
                // for due balances. An advance is sent as a positive amount, so a balance_amt of
                // -150.00 appears as 150.00 in the advance template.
                if (typeForMessage == SharedPreferencesManager.VALUE_BALANCE_MESSAGE) {
                    if (tot_payment_amount != 0) {
                        if (balance_amt >= 0) {
                            if (SharedPreferencesManager.isRoleCoaching()) {
                                send_message = getString(R.string.send_message_fee, billname, dateInUi, Utility.format_amount_in_curRs(balance_amt),
                                        Utility.format_amount_in_curRs(tot_payment_amount), pdate, sendBy, businessDetail);
                            } else {
                                send_message = getString(R.string.send_message, billname, dateInUi, Utility.format_amount_in_curRs(balance_amt),
                                        Utility.format_amount_in_curRs(tot_payment_amount), pdate, sendBy, businessDetail);
                            }

                        } else {
                            send_message = getString(R.string.send_message_advance, billname, dateInUi, Utility.format_amount_in_curRs(-balance_amt),
                                    Utility.format_amount_in_curRs(tot_payment_amount), pdate, sendBy, businessDetail);
                        }
                    } else {
                        if (balance_amt >= 0) {
                            if (SharedPreferencesManager.isRoleCoaching()) {
                                send_message = getString(R.string.send_message_without_payment_fee, billname, dateInUi,
                                        Utility.format_amount_in_curRs(balance_amt), sendBy, businessDetail);
                            } else {
                                send_message = getString(R.string.send_message_without_payment, billname, dateInUi,
                                        Utility.format_amount_in_curRs(balance_amt), sendBy, businessDetail);
                            }

                        } else {
                            send_message = getString(R.string.send_message_advance_without_payment, billname, dateInUi,
                                    Utility.format_amount_in_curRs(-balance_amt), sendBy, businessDetail);
                        }
                    }
                } else if (typeForMessage == SharedPreferencesManager.VALUE_PAYMENT_MESSAGE) {
                    // Payment messages state the last payment amount and its date, without the
                    // balance.
                    send_message = getString(R.string.send_payment_message, billname, Utility.format_amount_in_curRs(tot_payment_amount), pdate,
                            sendBy, businessDetail);
                }

                // Runs after send_message is composed, because the popup can open the reminder
                // dialog, which uses that text.
                showNewCustomerPopup();
                if (getActivity() != null) {
                    // For a new customer the review screen may open once. The role_name preference
                    // must be one of the listed codes, no rating may be stored, at least 86400000
                    // ms (one day) must have passed since KEY_REVIEW_TIME, and there must be more
                    // than 500 customers.
                    boolean isnewCus = getActivity().getIntent().getBooleanExtra("is_new_customer", false);
                    if (isnewCus) {
                        String roleStr = SharedPreferencesManager.getSharedString(getActivity(), "role_name");

                        if (roleStr.equals("5") || roleStr.equals("6") || roleStr.equals("7")
                                || roleStr.equals("8") || roleStr.equals("3") || roleStr.equals("11") || roleStr.equals("13")) {

                            long timestampReview = SharedPreferencesManager.getSharedLong(getActivity(), SharedPreferencesManager.KEY_REVIEW_TIME);
                            int ratingByUser = SharedPreferencesManager.getSharedInt(getActivity(), "rating_by_user");
                            int customerCount = Utility.getCustomerCount();
                            //showReviewPopupFlag checks whether popup was shown or not.
                            if (showReviewPopupFlag && ratingByUser == 0 && (System.currentTimeMillis() - timestampReview) >= 86400000L && customerCount > 500) {
                                showReviewPopupFlag = false; //as the popup was shown
                                startActivity(new Intent(getActivity(), TransparentActivity.class));
                            }

                        }

                    }
                }

                // A tap on the e-mail view also composes the reminder mail to this customer's
                // address.
                tv_email.setOnClickListener(view -> composeEmail(new String[]{email}, getString(R.string.cyrovia_balance_reminder), send_message));

                // Handlers that read billname, bill_date and the amounts are attached here, after
                // those values are loaded.
                tv_generate_bill.setOnClickListener(view -> {
                    MyApplication.sendLog("Renew/Generate Bill Button");
                    // The bill calculation screen receives the id, bill name, last bill date, last
                    // bill amount and balance together in one CalculateBalanceTransfer.
                    CalculateBalanceTransfer cbt = new CalculateBalanceTransfer(Customer_ID, billname, bill_date, bill_amount, balance_amt);
                    balanceCalculateIntent.putExtra(Utility.CALCULATE_BALANCE_TAG, cbt);
                    startActivity(balanceCalculateIntent);
                });

                tv_renew_collect_pay.setOnClickListener(view -> {
                    showRenewNowDialog();
                });

                // WhatsApp entries are hidden when the matching app isn't installed. This runs
                // after the number logic above, so it overrides the visibility set there.
                if (!Utility.isPackageExisted(getActivity(), Utility.WHATSAPP_BUSINESS_PACKAGE)) {
                    ivWp2.setVisibility(View.GONE);
                    tvWpMobile2.setVisibility(View.GONE);
                }
                if (!Utility.isPackageExisted(getActivity(), Utility.WHATSAPP_PACKAGE)) {
                    ivWp.setVisibility(View.GONE);
                    tvWpMobile1.setVisibility(View.GONE);
                }

                // The server id is looked up again here. A new customer stops counting as new once
                // a non-zero server id exists.
                server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);
                if (isNewCustomer && server_cid != 0) {
                    isNewCustomer = false;
                } else {
                    if (server_cid != 0 && !isDetails) {
                        isDetails = true;
                    }
                }
            }
        } else if (loader.getId() == CUSTOMER_STATUS_LOADER) {
            // Shows the start date from the status cursor's first row when the cursor has rows. A
            // date that can't be parsed is only logged.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                String fromDate = cursor.getString(COL_START_DATE);

                try {
                    fcd_tv_start_date.setText(Utility.format_date_ui_from_db(fromDate));

                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
            }
        }
    }

    /**
     * Opens the renew-and-pay dialog screen starting today. The customer is fetched by id through
     * Utility, and the period end uses its bill frequency the same way as the next bill period:
     * month end for 0, n-1 days ahead for a positive n, and m months ahead for -m. The result
     * comes back to onActivityResult under request code 324. Nothing opens when no customer model
     * is found.
     */
    private void showRenewNowDialog() {
        CustomerAtServer customer = Utility.getCustomerModelById(Customer_ID);
        if (customer != null) {
            DateGeneral selectedDate = new DateGeneral();
            selectedDate = DateGeneral.getDateTimeFromCal(Calendar.getInstance());
            int frequency = customer.getBill_frequency();
            DateGeneral dateUpto;
            if (frequency == 0) {
                //if month end is selected
                dateUpto = selectedDate.setLastDayOfMonth();
            } else if (frequency > 0) {
                //if some dates are selected
                dateUpto = selectedDate.addDays(frequency - 1);
            } else {
                dateUpto = selectedDate.addMonths(Math.abs(frequency), true);
            }
            startActivityForResult(new Intent(getActivity(), DialogRenewPayActivity.class)
                            .putExtra("customerId", Customer_ID)
                            .putExtra("fromDate", DateGeneral.getDateTimeFromCal(Calendar.getInstance()))
                            .putExtra("toDate", dateUpto),
                    324);
        }
    }

    /**
     * Offers a first action to a newly created customer on the new layout only, at most once per
     * fragment instance. A positive balance opens the payment reminder; a zero or negative balance
     * opens the add-balance popup anchored on the adjust button.
     */
    private void showNewCustomerPopup() {
        if (!SharedPreferencesManager.getSharedBoolean(getActivity(), Utility.REMOTE_CONFIG_CUSTOMER_OLD)) {
            if (showPopupFlag && getActivity() != null) {
                showPopupFlag = false;
                boolean isnewCus = getActivity().getIntent().getBooleanExtra("is_new_customer", false);
                if (isnewCus) {
                    if (balance_amt > 0.0d) {
                        showPaymentReminder();
                    } else {
                        showAddBalancePopup(fcd_tv_adjust_balance);
                    }
                }
            }
        }
    }

    /**
     * Shows the add-balance popup as a modal tooltip above the anchor view, using the
     * dialog_add_balance layout. Its rows are looked up after show() and shown according to role
     * and permissions. Each row dismisses the tooltip before starting its screen.
     */
    private void showAddBalancePopup(View view) {
        if (getActivity() != null) {
            final SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                    .anchorView(view)
                    .text("Test")
                    .arrowColor(ContextCompat.getColor(getActivity(), R.color.black))
                    .animated(true)
                    .gravity(Gravity.TOP)
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(false)
                    .modal(true)
                    .contentView(R.layout.dialog_add_balance)
                    .focusable(true)
                    .build();

            tooltip.show();

            RelativeLayout ripple_adjust_balance = tooltip.findViewById(R.id.ripple_adjust_balance);
            RelativeLayout ripple_renew_balance = tooltip.findViewById(R.id.ripple_renew_balance);
            RelativeLayout ripple_renewFT = tooltip.findViewById(R.id.ripple_renewFT);
            RelativeLayout ripple_addOnBill = tooltip.findViewById(R.id.ripple_addOnBill);
            View view1 = tooltip.findViewById(R.id.view1);
            View view2 = tooltip.findViewById(R.id.view2);
            View view4 = tooltip.findViewById(R.id.view4);
            TextView label_renew = tooltip.findViewById(R.id.fcd_tv_renew);

            // For role 9, the adjust and add-on rows follow the adjust permission, and the renew
            // rows follow the generate-bill permission. The renew-and-collect row appears only for
            // parent roles 5, 11, 13, 14 and 15. view4 stays hidden unless both permissions are
            // held, since either missing permission clears it.
            if (roleNumber.equalsIgnoreCase("9")) {
                if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_ADJUST_BALANCE)) {
                    ripple_adjust_balance.setVisibility(View.GONE);
                    ripple_addOnBill.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);

                } else {
                    ripple_adjust_balance.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    ripple_addOnBill.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.VISIBLE);
                }
                if (!SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_GENERTAE_BILL)) {
                    ripple_renew_balance.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                    ripple_renewFT.setVisibility(View.GONE);

                } else {
                    ripple_renew_balance.setVisibility(View.VISIBLE);
                    if (parentRoleNumber.equals("5") || parentRoleNumber.equals("11") ||
                            parentRoleNumber.equals("13") || parentRoleNumber.equals("14") || parentRoleNumber.equals("15")) {
                        ripple_renewFT.setVisibility(View.VISIBLE);
                    } else {
                        ripple_renewFT.setVisibility(View.GONE);
                        view2.setVisibility(View.GONE);
                    }
                }
            } else {
                // For other roles, the renew-and-collect row is shown for the user's own role 5,
                // 11, 13, 14 or 15. The renew label is used when the own or parent role is one of
                // those codes.
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11") ||
                        SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("14") ||
                        SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
                    ripple_renewFT.setVisibility(View.VISIBLE);
                } else {
                    ripple_renewFT.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                }

                if (roleNumber.equalsIgnoreCase("5") || roleNumber.equalsIgnoreCase("11") || roleNumber.equalsIgnoreCase("15")
                        || parentRoleNumber.equals("5") || parentRoleNumber.equals("11") || parentRoleNumber.equalsIgnoreCase("15") ||
                        roleNumber.equalsIgnoreCase("13") || parentRoleNumber.equalsIgnoreCase("13") ||
                        roleNumber.equalsIgnoreCase("14") || parentRoleNumber.equalsIgnoreCase("14")) {
                    label_renew.setText(R.string.label_renew);
                }
            }
            // Same adjust action as the old-layout button: a PresentBalance with the id and the
            // current balance.
            ripple_adjust_balance.setOnClickListener((View v) -> {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
                PresentBalance pb = new PresentBalance(Customer_ID, balance_amt);
                MyApplication.sendLog("Adjust Button");
                balanceAdjustIntent.putExtra(Utility.BALANCE_SEND_TAG, pb);
                startActivity(balanceAdjustIntent);
            });

            // The add-on bill screen gets the same PresentBalance extra as the adjust screen,
            // under the same key.
            ripple_addOnBill.setOnClickListener((View v) -> {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
                PresentBalance addon = new PresentBalance(Customer_ID, balance_amt);
                MyApplication.sendLog("addon Button");
                Intent intent = new Intent(getActivity(), AddOnBillActivity.class);
                intent.putExtra(Utility.BALANCE_SEND_TAG, addon);
                startActivity(intent);
            });

            // Same bill calculation launch as the generate-bill button, built from the current
            // fields.
            ripple_renew_balance.setOnClickListener((View v) -> {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
                MyApplication.sendLog("Renew/Generate Bill Button");
                CalculateBalanceTransfer cbt = new CalculateBalanceTransfer(Customer_ID, billname, bill_date, bill_amount, balance_amt);
                balanceCalculateIntent.putExtra(Utility.CALCULATE_BALANCE_TAG, cbt);
                startActivity(balanceCalculateIntent);
            });

            ripple_renewFT.setOnClickListener((View v) -> {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
                showRenewNowDialog();
            });
        }
    }

    /**
     * Opens a mail app through ACTION_SENDTO with a mailto URI, so only e-mail handlers match.
     * Nothing starts when no handler resolves, and any exception is only logged.
     */
    private void composeEmail(String[] addresses, String subject, String message) {
        try {
            if (getActivity() != null) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Builds the call/message dialog and attaches handlers for its views and for the screen's
     * call, message and payment link buttons. It runs on every successful load, so a new dialog
     * and new listeners replace the previous ones. The dialog's view fields stay null until the
     * first load finishes.
     */
    private void setUpUiAfterDetailLoad() {
        if (getActivity() != null) {
            callOrMsg = new Dialog(getActivity());
            Window window = callOrMsg.getWindow();
            if (window != null) {
                // requestFeature has to come before setContentView; the window rejects the feature
                // once content has been set.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }

            callOrMsg.setContentView(R.layout.call_or_message);
            tv_mobile1 = callOrMsg.findViewById(R.id.fcd_tv_mobile1);
            tv_mobile2 = callOrMsg.findViewById(R.id.fcd_tv_mobile2);
            iv_share = callOrMsg.findViewById(R.id.iv_share);

            ivWp = callOrMsg.findViewById(R.id.ivWp);
            ivWp2 = callOrMsg.findViewById(R.id.ivWp2);
            tvWpMobile1 = callOrMsg.findViewById(R.id.tvWpMobile1);
            tvWpMobile2 = callOrMsg.findViewById(R.id.tvWpMobile2);
            tvShareAs = callOrMsg.findViewById(R.id.tvShareAs);

            // These text rows send through WhatsApp or WhatsApp Business to the number they
            // display.
            if (tvWpMobile1 != null) {
                tvWpMobile1.setOnClickListener(view -> {
                    whatsapp_message_function(tvWpMobile1.getText().toString(), getActivity());
                });
            }

            if (tvWpMobile2 != null) {
                tvWpMobile2.setOnClickListener(view -> {
                    whatsapp_business_message_function(tvWpMobile2.getText().toString(), getActivity());
                });
            }

            dialog_label = callOrMsg.findViewById(R.id.call_msg_label);
            iv_call_msg1 = callOrMsg.findViewById(R.id.call_msg_img);
            iv_call_msg2 = callOrMsg.findViewById(R.id.call_msg_img2);
            view_line = callOrMsg.findViewById(R.id.horizontal);

            // The icons send to whatever number the first row shows, which is mobile1 after
            // normalisation.
            ivWp.setOnClickListener(view -> {
                if (tv_mobile1 != null) {
                    whatsapp_message_function(tv_mobile1.getText().toString(), getActivity());
                }
            });

            ivWp2.setOnClickListener(view -> {
                if (tv_mobile1 != null) {
                    whatsapp_business_message_function(tv_mobile1.getText().toString(), getActivity());
                }
            });

            // Call mode hides the sharing and WhatsApp options and switches the number taps to
            // dialing. The dialog opens only when the first number row has text.
            img_call_mobile.setOnClickListener(view -> {
                iv_share.setVisibility(View.GONE);
                ivWp.setVisibility(View.GONE);
                ivWp2.setVisibility(View.GONE);
                tvWpMobile1.setVisibility(View.GONE);
                tvWpMobile2.setVisibility(View.GONE);
                tvShareAs.setVisibility(View.GONE);

                flag_msg_call = "call";
                MyApplication.sendLog("Call_Button");

                iv_call_msg2.setImageResource(R.mipmap.call_circular);
                iv_call_msg1.setImageResource(R.mipmap.call_circular);
                dialog_label.setText(getString(R.string.call));

                if (tv_mobile1 != null && tv_mobile1.getText().toString().isEmpty()) {
                    CheckConstraint.getbuilder(getActivity(), getString(R.string.no_mobile_no));
                } else {
                    callOrMsg.show();
                }

                Window dlgwindow = callOrMsg.getWindow();
                if (dlgwindow != null) {
                    dlgwindow.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });

            // The message icon goes through showPaymentReminder, which sets message mode and opens
            // the reminder card.
            img_msg_mobile.setOnClickListener(view -> showPaymentReminder());

            ll_paymentLink.setOnClickListener(view -> {
                MyApplication.sendLog("Payment_Link_Button");
                api_call_payment();
            });

            // Payment links are offered only for the +91 country code.
            if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                ll_paymentLink.setVisibility(View.GONE);
            }

            ll_payment_link_advance.setOnClickListener(view -> {
                MyApplication.sendLog("Advance_Payment_Link_Button");
                api_call_payment_advance();
            });

            // A number tap dials in call mode and sends an SMS in either message mode, reading the
            // mode at tap time.
            if (tv_mobile1 != null) {
                tv_mobile1.setOnClickListener(view -> {
                    String number = tv_mobile1.getText().toString();
                    if (flag_msg_call.equals("call")) {
                        call_function(number);
                    } else {
                        message_function(number);
                    }
                });
            }

            if (tv_mobile2 != null) {
                tv_mobile2.setOnClickListener(view -> {
                    String number = tv_mobile2.getText().toString();
                    if (flag_msg_call.equals("call")) {
                        call_function(number);
                    } else {
                        message_function(number);
                    }
                });
            }

            iv_call_msg2.setOnClickListener(view -> {
                if (tv_mobile2 != null) {
                    String number = tv_mobile2.getText().toString();
                    if (flag_msg_call.equals("call")) {
                        call_function(number);
                    } else {
                        message_function(number);
                    }
                }
            });

            iv_call_msg1.setOnClickListener(view -> {
                if (tv_mobile1 != null) {
                    String number = tv_mobile1.getText().toString();
                    if (flag_msg_call.equals("call")) {
                        call_function(number);
                    } else {
                        message_function(number);
                    }
                }
            });

            // Both share controls send send_message as plain text through the system share sheet,
            // with the payment link appended in link mode.
            iv_share.setOnClickListener(view -> {
                String messageToShare = send_message;
                if (flag_msg_call.equals("msg_paymentLink")) {
                    messageToShare += " " + commentLink;
                }

                try {
                    Intent myintent = new Intent();
                    myintent.setAction(Intent.ACTION_SEND);
                    myintent.putExtra(Intent.EXTRA_TEXT, messageToShare);
                    myintent.setType("text/plain");
                    if (getActivity() != null) {
                        getActivity().startActivity(myintent);
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            });

            tvShareAs.setOnClickListener(view -> {
                String messageToShare = send_message;
                if (flag_msg_call.equals("msg_paymentLink")) {
                    messageToShare += " " + commentLink;
                }

                try {
                    Intent myintent = new Intent();
                    myintent.setAction(Intent.ACTION_SEND);
                    myintent.putExtra(Intent.EXTRA_TEXT, messageToShare);
                    myintent.setType("text/plain");

                    if (getActivity() != null) {
                        getActivity().startActivity(myintent);
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            });
        }
    }

    /**
     * Opens the dialer prefilled with the number. The number must first parse as a long: text with
     * spaces or dashes, or more digits than a long holds, throws, is only logged, and no dialer
     * opens. ACTION_DIAL needs no call permission, since the user places the call.
     */
    private void call_function(String number) {
        try {
            Long.parseLong(number);
            String uri = "tel:" + number;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Uses the current balance and the stored reminder text: -1 marks that there is no specific
     * amount, and the due date is empty.
     */
    private void showCommunicateDialog(boolean isPaymentLink) {
        showCommunicateDialog(isPaymentLink, -1, "");
    }

    /**
     * Asks the server whether a bill exists for this customer, and opens the bill share screen
     * only when status_code is 1. Status 0 shows the server's message, an unsuccessful HTTP
     * response shows its status message, and any other code does nothing.
     */
    private void api_call_bill() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.getting_it_from_server));
        pd.show();
        pd.setCancelable(false);

        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        // The availability request carries the server id in the product_id field of a JustId body.
        server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);

        JustId justId = new JustId();
        justId.setProduct_id(server_cid);

        uli.checkBillAvailability(justId, API_URL_BILL_AVAILABILTY).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                // Errors while dismissing are only logged, so the response is still handled.
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }

                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    int status_code = response.body().getStatus_code();

                    if (status_code == 1) {
                        // The share screen gets the local id, the current balance as end_bal, and
                        // upper set to 1. The bill shake flag is cleared once the screen opens.
                        billShareIntent.putExtra("local_cid", Customer_ID);
                        billShareIntent.putExtra("end_bal", balance_amt);
                        billShareIntent.putExtra("upper", 1);
                        getActivity().startActivity(billShareIntent);
                        Utility.BILL_SHAKE = false;
                    } else if (status_code == 0) {
                        CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                    }

                } else {
                    CheckConstraint.getbuilder(getActivity(), response.message());
                }

            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(getActivity(), t.getMessage());
                }

                Utility.dismissProgressDialog(getActivity(), pd);
            }
        });

    }

    /**
     * Renew and collect (showRenewNowDialog): once the bill was saved with its collect button, the payment is
     * recorded next.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result must carry isCollect as the string "true" and isGenrateAndCollect as a
        // boolean true. The record payment button is then clicked in code, opening the collect
        // screen with the current fields.
        if (requestCode == 324 && resultCode == android.app.Activity.RESULT_OK && data != null
                && "true".equals(data.getStringExtra("isCollect")) && data.getBooleanExtra("isGenrateAndCollect", false)) {
            btn_record_payment.performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shake state is re-evaluated on every resume, so flags set on other screens take effect
        // on return.
        makeAnimation();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Shakes the bill icon while Utility.BILL_SHAKE is set, and the receipt icon when
     * Utility.PAYMENT_SHAKE is set. The payment flag is cleared as soon as its shake starts, so
     * the next resume clears that animation. The review check here uses the same role, rating,
     * one-day and 500-customer conditions as onLoadFinished, but without the once-per-instance
     * flag.
     */
    private void makeAnimation() {
        Animation shake;
        if (Utility.BILL_SHAKE) {
            shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_infinite);
            iv_bill_shake.startAnimation(shake);
        } else {
            iv_bill_shake.clearAnimation();
        }

        if (Utility.PAYMENT_SHAKE) {
            shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_infinite);
            iv_receipt_shake.startAnimation(shake);
            Utility.PAYMENT_SHAKE = false;
            String roleStr = SharedPreferencesManager.getSharedString(getActivity(), "role_name");
            if (roleStr.equals("5") || roleStr.equals("6") || roleStr.equals("7")
                    || roleStr.equals("8") || roleStr.equals("3") || roleStr.equals("11") || roleStr.equals("13")) {

                long timestampReview = SharedPreferencesManager.getSharedLong(getActivity(), SharedPreferencesManager.KEY_REVIEW_TIME);
                int ratingByUser = SharedPreferencesManager.getSharedInt(getActivity(), "rating_by_user");
                int customerCount = Utility.getCustomerCount();

                if (ratingByUser == 0 && (System.currentTimeMillis() - timestampReview) >= 86400000L && customerCount > 500) {
                    startActivity(new Intent(getActivity(), TransparentActivity.class));
                }
            }

        } else {
            iv_receipt_shake.clearAnimation();
        }
    }

    /**
     * Shows the reminder card dialog with its send options. The card's amount is specificAmt, or
     * balance_amt when specificAmt is the -1 sentinel. The message is built into spiceSb once and
     * reused by the share, SMS and both WhatsApp options. Image options capture the card as a
     * bitmap, save it and attach its URI. An exception while building the dialog is only logged,
     * and no dialog appears.
     */
    private void showCommunicateDialog(boolean isPaymentLink, double specificAmt, String duedate) {
        // setting payment link message
        try {
            if (getActivity() == null) {
                return;
            }

            View communicateView;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated with a null parent, because the Dialog provides its own window root when
            // the content view is set.
            communicateView = inflater.inflate(R.layout.dialog_communicate, null);
            Spinner spn_mobile_no = communicateView.findViewById(R.id.spn_mobile_no);
            LinearLayout ll_msg = communicateView.findViewById(R.id.ll_msg);
            LinearLayout ll_whatsapp = communicateView.findViewById(R.id.ll_whatsapp);
            LinearLayout ll_whatsapp_business = communicateView.findViewById(R.id.ll_whatsapp_business);
            LinearLayout ll_server = communicateView.findViewById(R.id.ll_server);
            FrameLayout card = communicateView.findViewById(R.id.card);

            RelativeLayout rl_non_prime_user = communicateView.findViewById(R.id.rl_non_prime_user);
            String planEndDate = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
            if (planEndDate.isEmpty()) {
                rl_non_prime_user.setVisibility(View.GONE);
            } else {
                rl_non_prime_user.setVisibility(View.GONE);
            }

            TextView tv_dist_name = communicateView.findViewById(R.id.tv_dist_name);
            TextView tv_mobile = communicateView.findViewById(R.id.tv_mobile);
            TextView tv_bill_amount = communicateView.findViewById(R.id.tv_bill_amount);
            TextView tv_till_date = communicateView.findViewById(R.id.tv_till_date);
            TextView tv_getPremium = communicateView.findViewById(R.id.tv_getPremium);

            // The card shows the distributor display name and the SMS display number from
            // preferences.
            tv_dist_name.setText(SharedPreferencesManager.getSmsDisplayNameAsDistributor());
            tv_mobile.setText(SharedPreferencesManager.getSmsDisplayNumber());

            //using to set actual bill amount
            double amountToShow = specificAmt;
            // The one-argument overload passes -1, so with a balance of 250.00 the card shows
            // 250.00. An advance link passes the server's amount instead.
            if (specificAmt == -1) {
                amountToShow = balance_amt;
            }

            tv_bill_amount.setText(Utility.format_amount_in_cur(amountToShow));
            // A one-element array lets the spinner listener change the chosen number, which a
            // lambda or inner class can't do with a plain local. It starts as mobile1, and the
            // spinner also offers mobile2 when present. Without mobile1, no adapter is set and the
            // first number stays chosen.
            final String[] mobileNo = {mobile1};
            if (!TextUtils.isEmpty(mobileNo[0])) {
                String[] items;
                if (TextUtils.isEmpty(mobile2)) {
                    items = new String[]{mobile1};
                } else {
                    items = new String[]{mobile1, mobile2};
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout1, items);
                adapter.setDropDownViewResource(R.layout.row_complaint);
                spn_mobile_no.setAdapter(adapter);

                spn_mobile_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mobileNo[0] = (String) parent.getItemAtPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            // The window background is made transparent, so only the layout draws behind the card.
            final Dialog dialog = new Dialog(getActivity(), R.style.dialog_light);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(communicateView);
            StringBuilder spiceSb = new StringBuilder();


            // a specific amount comes with its own due date; otherwise the current reminder is used
            try {
                // Coaching roles use the fee template and others the standard one, both filled
                // with the due date, the specific amount, and the last payment amount and date.
                // The link follows after a space; commentLink already begins with two newlines.
                if (specificAmt != -1) {
                    if (SharedPreferencesManager.isRoleCoaching()) {
                        String sendBy = SharedPreferencesManager.getSmsDisplayName() + " " + SharedPreferencesManager.getSmsDisplayNumber();
                        String businessDetail = SharedPreferencesManager.getSharedString(getActivity(), "sig_text");
                        spiceSb.append(getString(R.string.send_message_fee, s_bill_name, Utility.format_date_ui_from_db(duedate), Utility.format_amount_in_curRs(specificAmt),
                                Utility.format_amount_in_curRs(customerAtServer.getLast_payment_amount()), getString(R.string.payment_date, Utility.format_date_ui_from_db(customerAtServer.getLast_payment_timestamp())),
                                sendBy, businessDetail));
                    } else {
                        String sendBy = SharedPreferencesManager.getSmsDisplayName() + " " + SharedPreferencesManager.getSmsDisplayNumber();
                        String businessDetail = SharedPreferencesManager.getSharedString(getActivity(), "sig_text");
                        spiceSb.append(getString(R.string.send_message, s_bill_name, Utility.format_date_ui_from_db(duedate), Utility.format_amount_in_curRs(specificAmt),
                                Utility.format_amount_in_curRs(customerAtServer.getLast_payment_amount()), getString(R.string.payment_date, Utility.format_date_ui_from_db(customerAtServer.getLast_payment_timestamp())),
                                sendBy, businessDetail));
                    }
                    spiceSb.append(" ").append(commentLink);
                    tv_till_date.setText(getString(R.string.till_date, Utility.format_date_ui_from_db(duedate)));
                } else {
                    spiceSb.append(isPaymentLink ? send_message + " " + commentLink : send_message);
                    tv_till_date.setText(getString(R.string.till_date, Utility.format_date_ui_from_db(bill_date)));
                }
            } catch (ParseException e) {
                // A date that fails to parse hides the till date. spiceSb keeps whatever was
                // appended before the failure, which may be nothing.
                tv_till_date.setVisibility(View.GONE);
            }
            ll_server.setOnClickListener(view -> {
                if (getActivity() != null) {
                    // Below API 33 the storage permission is checked, and the permission popup
                    // appears only when neither write nor read is granted. Otherwise the image is
                    // saved through the API 29 helper on API 29 and above, and through getstoreUri
                    // below that.
                    if (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Utility.showdialogWritePermissionPopup(getActivity(), false);
                    } else {
                        dialog.dismiss();
                        // The drawing cache is enabled on the card before Utility.screenShot
                        // captures it.
                        card.setDrawingCacheEnabled(true);
                        Bitmap bitmap = Utility.screenShot(card);

                        Uri uri = null;
                        try {
                            if (Build.VERSION.SDK_INT >= 29) {
                                uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, getActivity());
                            } else {
                                uri = Utility.getstoreUri(bitmap, getActivity());
                            }
                        } catch (IOException e) {
                            Log.d("Exception", e.toString());
                        }
                        // The image and text go through a chooser, with read and write grants on
                        // the image URI. A null URI shows a generic error toast instead.
                        if (uri != null) {
                            try {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.putExtra(Intent.EXTRA_TEXT, spiceSb.toString());
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                startActivity(Intent.createChooser(share, "Share Via"));
                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // The SMS goes to the number picked in the spinner. Payment link messages get the
            // extra discount line appended after a newline.
            ll_msg.setOnClickListener(view -> {
                dialog.dismiss();
                try {
                    if (isPaymentLink) {
                        Utility.sendSms(getActivity(), spiceSb.toString() + "\n" + getString(R.string.paytmDiscountLine), mobileNo[0]);
                    } else {
                        Utility.sendSms(getActivity(), spiceSb.toString(), mobileNo[0]);
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            });

            ll_whatsapp.setOnClickListener(view -> {
                // The dialog closes before the permission check, so a missing permission shows
                // only the permission popup.
                dialog.dismiss();

                if (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                } else {
                    card.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Utility.screenShot(card);

                    Uri uri = null;
                    try {
                        if (Build.VERSION.SDK_INT >= 29) {
                            uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, getActivity());
                        } else {
                            uri = Utility.getstoreUri(bitmap, getActivity());
                        }
                    } catch (IOException e) {
                        Log.d("Exception", e.toString());
                    }

                    if (uri != null) {
                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                        try {
                            whatsappIntent.setPackage("com.whatsapp");
                            whatsappIntent.setType("image/*");
                            // The jid is the stored country code without its plus sign, followed
                            // by the chosen number and the WhatsApp user suffix. The country code
                            // defaults to +91, so "+91" becomes "91" in front of the number.
                            whatsappIntent.putExtra("jid", SharedPreferencesManager.getSharedString(getActivity(), "country_code", "+91").replaceAll("\\+", "") + mobileNo[0] + "@s.whatsapp.net");
                            if (isPaymentLink) {
                                whatsappIntent.putExtra(Intent.EXTRA_TEXT, spiceSb.toString());
                            } else {
                                whatsappIntent.putExtra(Intent.EXTRA_TEXT, spiceSb.toString() + "\n" + getString(R.string.paytmDiscountLine));

                            }
                            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            whatsappIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // If WhatsApp can't take the intent, the thrown exception is shown as
                            // an app-not-installed toast.
                            startActivity(whatsappIntent);

                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.appIsNotInstalled), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            ll_whatsapp_business.setOnClickListener(view -> {
                dialog.dismiss();

                if (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                } else {
                    card.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Utility.screenShot(card);

                    Uri uri = null;
                    try {
                        if (Build.VERSION.SDK_INT >= 29) {
                            uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, getActivity());
                        } else {
                            uri = Utility.getstoreUri(bitmap, getActivity());
                        }
                    } catch (IOException e) {
                        Log.d("Exception", e.toString());
                    }

                    if (uri != null) {
                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                        try {
                            // Same flow as the regular WhatsApp option, but targeted at the
                            // WhatsApp Business package.
                            whatsappIntent.setPackage("com.whatsapp.w4b");
                            whatsappIntent.setType("image/*");
                            whatsappIntent.putExtra("jid", SharedPreferencesManager.getSharedString(getActivity(), "country_code", "+91").replaceAll("\\+", "") + mobileNo[0] + "@s.whatsapp.net");
                            if (isPaymentLink) {
                                whatsappIntent.putExtra(Intent.EXTRA_TEXT, spiceSb.toString() + "\n" + getString(R.string.paytmDiscountLine));
                            } else {
                                whatsappIntent.putExtra(Intent.EXTRA_TEXT, spiceSb.toString());
                            }
                            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            whatsappIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivity(whatsappIntent);

                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                            Toast.makeText(getActivity(), getString(R.string.appIsNotInstalled), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // The premium link closes the dialog and opens the purchase screen.
            tv_getPremium.setOnClickListener(view -> {
                dialog.dismiss();
                startActivity(new Intent(getActivity(), BuyPremiumActivity.class));
            });

            dialog.show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Switches the call dialog into message mode and opens the reminder card dialog without a
     * payment link. In the call dialog, each WhatsApp entry is shown according to whether its app
     * is installed, and the share controls are made visible.
     */
    private void showPaymentReminder() {
        if (getActivity() != null) {
            // Message mode makes number taps in the call dialog send send_message by SMS.
            flag_msg_call = "msg";
            MyApplication.sendLog("Message_Button");
            iv_call_msg2.setImageResource(R.mipmap.chat);
            iv_call_msg1.setImageResource(R.mipmap.chat);
            dialog_label.setText(getString(R.string.message));

            showCommunicateDialog(false);
            Window dlgwindow = callOrMsg.getWindow();
            if (dlgwindow != null) {
                dlgwindow.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            if (!Utility.isPackageExisted(getActivity(), Utility.WHATSAPP_PACKAGE)) {
                ivWp.setVisibility(View.GONE);
                tvWpMobile1.setVisibility(View.GONE);
            } else {
                ivWp.setVisibility(View.VISIBLE);
                tvWpMobile1.setVisibility(View.VISIBLE);
            }
            if (!Utility.isPackageExisted(getActivity(), Utility.WHATSAPP_BUSINESS_PACKAGE)) {
                ivWp2.setVisibility(View.GONE);
                tvWpMobile2.setVisibility(View.GONE);
            } else {
                ivWp2.setVisibility(View.VISIBLE);
                tvWpMobile2.setVisibility(View.VISIBLE);
            }
            iv_share.setVisibility(View.VISIBLE);
            tvShareAs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches a payment link for the customer from the role's link endpoint. status_code 1 stores
     * the returned message as commentLink, switches the call dialog to link mode and opens the
     * reminder card with the link. Status 2 clears the link and, when money is due, offers to edit
     * account details. Status 0 asks for payment credentials, and in both dialog cases non-agent
     * users get a button to the credentials screen.
     */
    private void api_call_payment() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.fetching_link));
        pd.setCancelable(false);
        pd.show();
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);
        PaymentLink pl = new PaymentLink();
        pl.setCustomer_id(server_cid);
        uli.getPaymentLink(pl, API_URL_LINK).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }

                if (response.isSuccessful() && response.body() != null) {
                    int status_code = response.body().getStatus_code();
                    if (status_code == 1) {
                        // The link arrives as the response message. The two leading newlines put
                        // it in its own paragraph after the reminder.
                        commentLink = "\n\n" + response.body().getMessage();
                        flag_msg_call = "msg_paymentLink";
                        iv_call_msg2.setImageResource(R.mipmap.chat);
                        iv_call_msg1.setImageResource(R.mipmap.chat);
                        dialog_label.setText(getString(R.string.send_link));
                        iv_share.setVisibility(View.VISIBLE);
                        tvShareAs.setVisibility(View.VISIBLE);
                        showCommunicateDialog(true);
                        Window dlgwindow = callOrMsg.getWindow();
                        if (dlgwindow != null) {
                            dlgwindow.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    } else if (status_code == 2) {
                        // The stored link is cleared when the server returns status 2.
                        commentLink = null;
                        // With a positive balance, the server message gets an edit-account-details
                        // button. Otherwise it is shown as a plain message.
                        if (balance_amt > 0) {
                            androidx.appcompat.app.AlertDialog.Builder builder = CheckConstraint.justBuilder(getActivity(), response.body().getMessage());
                            if (builder != null) {
                                if (!roleNumber.equalsIgnoreCase("9")) {
                                    builder.setPositiveButton(getString(R.string.editAccountDetails),
                                            (dialogInterface, which) -> {
                                                Intent intent = new Intent(getActivity(), CredentialsActivity.class);
                                                intent.putExtra("details", 1);
                                                startActivity(intent);
                                            });
                                }
                                builder.setNegativeButton(getString(R.string.ok), (dialogInterface, which) -> dialogInterface.cancel());
                                builder.create().show();
                            }
                        } else {
                            CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                        }

                    } else if (status_code == 0) {
                        androidx.appcompat.app.AlertDialog.Builder builder = CheckConstraint.justBuilder(getActivity(), getString(R.string.fill_credentials));
                        if (builder != null) {
                            if (!roleNumber.equalsIgnoreCase("9")) {
                                builder.setPositiveButton(getString(R.string.enter_credentials),
                                        (dialogInterface, which) -> {
                                            Intent intent = new Intent(getActivity(), CredentialsActivity.class);
                                            intent.putExtra("details", 1);
                                            startActivity(intent);
                                        });
                            }
                            builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> dialogInterface.cancel());
                            builder.create().show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (getActivity() != null) {
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                }

                // Utility.dismissProgressDialog is called outside the activity check, so it runs
                // whether or not the activity is still attached.
                Utility.dismissProgressDialog(getActivity(), pd);
            }
        });
    }

    /**
     * Opens a WhatsApp chat with the number and reminder text prefilled through the WhatsApp send
     * link, targeted at the WhatsApp package. The number is first formatted by
     * Utility.formatNoForWhatsapp, and the payment link is appended in link mode. The text is
     * URL-encoded as UTF-8 so spaces and newlines survive the query string. Nothing starts when no
     * activity resolves the intent, and exceptions are only logged.
     */
    private void whatsapp_message_function(String mobileNo, Context context) {
        if (getActivity() != null) {
            String newMobileNo = Utility.formatNoForWhatsapp(mobileNo, context);
            String messageToShare = send_message;

            if (flag_msg_call.equals("msg_paymentLink")) {
                messageToShare += " " + commentLink;
            }

            PackageManager packageManager = getActivity().getPackageManager();
            Intent whatsapp_msg_intent = new Intent(Intent.ACTION_VIEW);

            try {
                String url = "https://api.whatsapp.com/send?phone=" + newMobileNo + "&text=" + URLEncoder.encode(messageToShare, "UTF-8");
                whatsapp_msg_intent.setPackage("com.whatsapp");
                whatsapp_msg_intent.setData(Uri.parse(url));

                if (whatsapp_msg_intent.resolveActivity(packageManager) != null) {
                    startActivity(whatsapp_msg_intent);
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    /**
     * Sends the reminder by SMS to the given number, with the payment link appended after a space
     * in link mode.
     */
    private void message_function(String num_to_message) {
        if (flag_msg_call.equals("msg_paymentLink")) {
            Utility.sendSms(getActivity(), send_message + " " + commentLink, num_to_message);
        } else {
            Utility.sendSms(getActivity(), send_message, num_to_message);
        }
    }

    /**
     * Same flow as api_call_payment, but for an advance payment link from a fixed service method
     * instead of the role-dependent path. On status_code 1 the response's amount and date become
     * the card's amount and due date. Status 2 clears the link and shows the server message, and
     * status 0 asks for credentials.
     */
    private void api_call_payment_advance() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.fetching_link));
        pd.setCancelable(false);
        pd.show();
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        server_cid = new CustomerLocalServer().IDLocaltoServer(getActivity()).get(Customer_ID);
        PaymentLink pl = new PaymentLink();
        pl.setCustomer_id(server_cid);

        uli.getAdvancePaymentLink(pl).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }

                if (response.isSuccessful() && response.body() != null) {
                    int status_code = response.body().getStatus_code();
                    if (status_code == 1) {
                        commentLink = "\n\n" + response.body().getMessage();
                        flag_msg_call = "msg_paymentLink";
                        iv_call_msg2.setImageResource(R.mipmap.chat);
                        iv_call_msg1.setImageResource(R.mipmap.chat);
                        dialog_label.setText(getString(R.string.send_link));
                        iv_share.setVisibility(View.VISIBLE);
                        tvShareAs.setVisibility(View.VISIBLE);
                        // The amount and date from the response take the place of the balance and
                        // stored bill date on the card and in the message.
                        showCommunicateDialog(true, response.body().getAmount(), response.body().getDate());
                        Window dlgwindow = callOrMsg.getWindow();
                        if (dlgwindow != null) {
                            dlgwindow.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }

                    } else if (status_code == 2) {
                        commentLink = null;

                        CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                    } else if (status_code == 0) {
                        androidx.appcompat.app.AlertDialog.Builder builder = CheckConstraint.justBuilder(getActivity(), getString(R.string.fill_credentials));
                        if (builder != null) {
                            if (!roleNumber.equalsIgnoreCase("9")) {
                                builder.setPositiveButton(getString(R.string.enter_credentials),
                                        (dialogInterface, which) -> {
                                            // fill credentials first on the credentials screen
                                            if (getActivity() != null) {
                                                Intent intent = new Intent(getActivity(), CredentialsActivity.class);
                                                intent.putExtra("details", 1);
                                                getActivity().startActivity(intent);
                                            }
                                        });
                            }
                            builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> dialogInterface.cancel());
                            builder.create().show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (getActivity() != null) {
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                }

                Utility.dismissProgressDialog(getActivity(), pd);
            }
        });
    }

    /**
     * WhatsApp Business version of whatsapp_message_function. It uses the same number formatting,
     * link handling and UTF-8 encoding but targets the business package, and it starts the chat
     * through the activity.
     */
    private void whatsapp_business_message_function(String mobileNo, Context context) {
        if (getActivity() != null) {
            String newMobileNo = Utility.formatNoForWhatsapp(mobileNo, context);

            String messageToShare = send_message;

            if (flag_msg_call.equals("msg_paymentLink")) {
                messageToShare += " " + commentLink;
            }

            PackageManager packageManager = getActivity().getPackageManager();
            Intent wa_msg_intent = new Intent(Intent.ACTION_VIEW);

            try {
                String url = "https://api.whatsapp.com/send?phone=" + newMobileNo + "&text=" + URLEncoder.encode(messageToShare, "UTF-8");

                wa_msg_intent.setPackage("com.whatsapp.w4b");
                wa_msg_intent.setData(Uri.parse(url));

                if (wa_msg_intent.resolveActivity(packageManager) != null) {
                    getActivity().startActivity(wa_msg_intent);
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    /**
     * Declares that this fragment contributes items to the options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
