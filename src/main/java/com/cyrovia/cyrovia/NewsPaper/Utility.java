/*
 * Nearly every member is static and shared by the whole process. This includes mutable fields that
 * one screen sets and another reads, and the single progress dialog held in pd. The database
 * helpers query the application's ContentResolver, so they need no screen and block the calling
 * thread while each query runs. Dates and amounts are formatted with Locale.US and a new formatter
 * per call, so digits stay ASCII whatever the UI language. syncCustomers pushes local customers,
 * pulls the server's changes and then records the new versions in sync_log. The other sync entry
 * points only queue the unique "SYNC" work.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.AreaStatsResoponse;
import com.cyrovia.cyrovia.model.CalculateBalanceTransfer;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.CustomerGetResponse;
import com.cyrovia.cyrovia.model.CustomerGetResponsePut;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.DocumentData;
import com.cyrovia.cyrovia.model.DocumentSendData;
import com.cyrovia.cyrovia.model.GetComplaintsResponse;
import com.cyrovia.cyrovia.model.ProfileModelNew.ProfileModelNew;
import com.cyrovia.cyrovia.model.SendRatingData;
import com.cyrovia.cyrovia.model.SetTopBoxDetail;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;
import com.cyrovia.cyrovia.sync.CustomerServerSync;
import com.cyrovia.cyrovia.util.TextDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static-only helpers shared by every screen: Intent and preference keys, state handed from one
 * screen to the next, formatting, local database lookups and common dialogs.
 */
public class Utility {

    private static final String TAG = "Utility";

    // Intent and Bundle keys. Receivers also read the two EXTRA_ values as literals.
    public static final String CUSTOMER_EXTRA_TAG = "EXTRA_CUSTOMER_ID";
    public static final String PRODUCT_EXTRA_TAG = "EXTRA_PRODUCT_ID";
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final String MOBILENO = "MOBILENO";
    public static final String CUSTOMER = "CUSTOMER";
    public static final String CHECk_CUSTOMER_OR_PROD = "CHECK_CUSTOMER_OR_PROD";
    public static final String ADJUSTMENT_SEND_TAG = "ADJUSTMENT_SEND_TAG";
    public static final String BALANCE_SEND_TAG = "BALANCE_SEND_TAG";
    public static final String BILL_DISPLAY_TAG = "BILL_DISPLAY_TAG";
    public static final String BILL_DATE_EXTRA_TAG = "BILL_DATE_EXTRA_TAG";
    public static final String BILL_FREQUENCY = "BILL_FREQUENCY";
    public static final String BAL_AMOUNT = "BAL_AMOUNT";
    public static final String CALCULATE_BALANCE_TAG = "CALCULATE_BALANCE_TAG";
    public static final String TRANSACTION_EXTRA_TAG = "TRANSACTION_EXTRA_TAG";
    public static final String PAYMENT_TRANSFER_EXTRA_TAG = "PAYMENT_TRANSFER_EXTRA_TAG";
    public static final String NEW_CUSTOMER_TAG = "NEW_CUSTOMER_TAG";
    public static final String PRODUCT_ADD_SOURCE_TAG = "PRODUCT_ADD_SOURCE_TAG";
    public static final String MIN_DATE_ARG = "MIN_DATE_ARG";
    public static final String INTERFACE = "INTERFACE";
    public static final String SEND_TnC_URL = "SEND_TnC_URL";
    public static final String PreviousBalance = "PreviousBalance";
    public static final String RemainingBalance = "RemainingBalance";
    public static final String AGENT_RATE = "AGENT_RATE";
    public static final String BUY_TYPE = "BUY_TYPE";

    // SharedPreferences keys (file SharedPreferencesManager.APP_SETTINGS).
    public static final String PROFILE_IMAGE = "profile_image";
    public static final String BANNER_IMAGE = "banner_image";
    public static final String OFFICE_TIMING = "office_timing";
    public static final String FRESH_CHAT_RESTORE_ID = "fresh_chat_restore_id";
    public static final String AGENT_ACTIVE = "agent_active";
    public static final String AGENT_AREA = "agent_area";

    // Firebase Remote Config keys, also stored under the same name in preferences.
    public static final String REMOTE_CONFIG_CUSTOMER_OLD = "customer_old";
    public static final String REMOTE_CONFIG_MAINTENANCE_POPUP = "maintenance_popup";

    // "addition_source" of a local row: created on this device, or received from the server.
    public static final int LOCAL = 1;
    /**
     * syncCustomerDescAgent pushes only rows marked LOCAL. Pushed set-top boxes are switched to
     * SERVER once the server returns their ids, so later pushes skip them.
     */
    public static final int SERVER = 2;

    // Open-ended date range, as stored in start_date / end_date columns.
    public static final String LOW_DATE = "2010-01-01";
    /**
     * getProductRate sorts end_date in descending order, so an open rate ending on HIGH_DATE comes
     * before any closed one. The dates are compared as yyyy-MM-dd text, which sorts in the same
     * order as the dates themselves.
     */
    public static final String HIGH_DATE = "9999-12-31";

    public static final SimpleDateFormat YYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * openWhatsappBixAppNo tries this package first and falls back to the business app.
     */
    public static final String WHATSAPP_PACKAGE = "com.whatsapp";
    public static final String WHATSAPP_BUSINESS_PACKAGE = "com.whatsapp.w4b";

    // "summary_type" of a summary card, the same number as the card id.
    public static final int SUMMARY_TYPE_MONTHLY_COLLECTION = 1;
    public static final int SUMMARY_TYPE_TODAY_COLLECTION = 2;
    public static final int SUMMARY_TYPE_PENDING_AMOUNT = 3;
    public static final int SUMMARY_TYPE_INACTIVE_CUSTOMER = 6;
    public static final int SUMMARY_TYPE_TODAY_RENEW = 7;
    public static final int SUMMARY_TYPE_WEEK_RENEW = 8;
    public static final int SUMMARY_TYPE_EXPIRED = 9;
    public static final int SUMMARY_TYPE_RENEWED = 10;
    public static final int SUMMARY_TYPE_RENEWED_PENDING = 11;
    public static final int SUMMARY_TYPE_RENEWED_PAID = 12;

    // State handed from one screen to another.
    public static String MOBILE_NO = "";
    public static String lastsearch = "";
    public static String productLastSearch = "";
    public static HashMap<Integer, Boolean> selectedMap = new HashMap<>();
    public static ArrayList<AreaStatsResoponse.Items> items = new ArrayList<>();
    public static GetComplaintsResponse.Complaints dat;
    public static File MFILETEMP;
    public static Bitmap MIMAGE;
    public static double LATITUDE;
    public static double LONGITUDE;
    public static String ADDRESS = "";
    public static String DOCUMENT_NAME = "";
    public static ProgressDialog pd;
    public static int roleIdTemp = 0;
    public static boolean EDIT = false;
    public static boolean NEWSPAPER_EDIT = false;
    public static boolean ATTENDANCE = false;
    public static boolean BILL_GENERATE = false;
    public static boolean BILL_SHAKE = false;
    public static boolean PAYMENT_SHAKE = false;
    public static boolean addProduct = false;
    public static boolean multi_selected_product = false;
    public static boolean complaintStatusChange = false;
    public static boolean isAgentStatusChange = false;
    public static boolean isDataBaseClear = false;
    public static boolean loadExpense = false;
    public static boolean Subscription_Api_Hit = false;
    /**
     * apiCallForRenewalPayment reads and clears this flag, so each time it is set to true at most
     * one sync run is queued.
     */
    public static boolean Profile_Api_Hit = false;

    /**
     * This number goes into the WhatsApp send link in openWhatsappBixAppNo.
     */
    private static final String SUPPORT_WHATSAPP_NO = "910000000000";
    /**
     * This is the line width used by center and format. Example: centring "TOTAL" (5 characters)
     * on 36 columns puts (36 - 5) / 2 = 15 spaces in front.
     */
    private static final int PRINT_WIDTH = 36;
    private static final int PRINT_WIDTH_ASCII = 32;

    /**
     * The private constructor stops anyone from creating an instance, since every member is
     * static.
     */
    private Utility() {
    }

    // ---------------------------------------------------------------- progress dialogs

    public static void showProgressDialog(Activity activity, int msgResId) {
        // A null activity is ignored before its string is resolved.
        if (activity != null) {
            showProgressDialog(activity, activity.getString(msgResId));
        }
    }

    /**
     * Opens the one shared progress dialog (pd); hideProgressDialog closes it.
     */
    public static void showProgressDialog(Activity activity, String msg) {
        // Any dialog already open is closed first, so overlapping calls never leave two shared
        // dialogs on screen.
        hideProgressDialog();
        // A finishing activity cannot host a new window. In that case no dialog is made, and pd
        // keeps the one it held before.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        pd = new ProgressDialog(activity);
        pd.setMessage(msg);
        // The dialog cannot be cancelled, so only hideProgressDialog or dismissDialog closes it.
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * pd keeps the dismissed dialog, so screens that use Utility.pd directly never meet null.
     */
    public static void hideProgressDialog() {
        dismissDialog(pd);
    }

    public static void dismissDialog(ProgressDialog dialog) {
        // dismiss can throw when the window it belongs to is already gone. The exception is logged
        // and the caller carries on.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Does nothing for a null dialog or once the activity is destroyed, when its window is gone.
     */
    public static void dismissProgressDialog(Activity activity, ProgressDialog dialog) {
        // The check is isDestroyed rather than isFinishing, so an activity that is finishing but
        // still alive still gets its dialog closed.
        if (activity != null && activity.isDestroyed()) {
            return;
        }
        dismissDialog(dialog);
    }

    // ---------------------------------------------------------------- receipt text

    public static String center(String text) {
        // Example: center("BILL") gives (36 - 4) / 2 = 16 spaces followed by "BILL".
        return center(text, PRINT_WIDTH);
    }

    public static String centerAscii(String text) {
        return center(text, PRINT_WIDTH_ASCII);
    }

    /**
     * Unlike the two methods above, this adds no padding. It only trims and turns null into "".
     */
    public static String centerAsciiRemoveSpace(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Leading spaces centre the text on the line; line breaks in it are kept but not counted.
     */
    private static String center(String text, int width) {
        if (text == null) {
            return "";
        }
        // Integer division rounds the padding down, and text as wide as the line or wider gets
        // none. Example: "AB\nCD" counts as 4 characters, so on 36 columns it gets 16 spaces,
        // which shift only its first line.
        int pad = (width - text.replace("\n", "").length()) / 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pad; i++) {
            sb.append(' ');
        }
        return sb.append(text).toString();
    }

    /**
     * One receipt line: the label left and the value right, 36 columns in all.
     */
    public static String format(String label, String value) {
        // The label is padded on the right to 20 characters, then comes a space, then the value
        // padded on the left to 15. Example: ("Total", "100") gives "Total", 15 spaces, 1 space,
        // 12 spaces and "100", 36 columns in all. A longer label or value is not cut, so that line
        // runs wider.
        return String.format(Locale.US, "%1$-20s %2$15s", label, value);
    }

    // ---------------------------------------------------------------- amounts

    public static String getCurrencySymbol() {
        // The value is read through the application context, so callers need none. The rupee sign
        // is the fallback when no symbol was stored.
        return SharedPreferencesManager.getSharedString(MyApplication.getApp(),
                SharedPreferencesManager.KEY_CURRENCY_SYMBOL, "\u20b9");
    }

    /**
     * Dialling code of the account, e.g. "+91".
     */
    public static String getCountryCode() {
        return SharedPreferencesManager.getSharedString(MyApplication.getApp(),
                SharedPreferencesManager.KEY_COUNTRY_CODE, "+91");
    }

    /**
     * The amount with the stored currency symbol on the stored side ("left" unless "right").
     */
    public static String format_amount_in_cur(double amount) {
        // Locale.US gives ASCII digits and comma grouping, with at most two decimals and no
        // trailing zeros. Example: 1234.5 gives "1,234.5". The symbol then goes on the left unless
        // the stored position is "right", in any letter case.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        String value = nf.format(amount);
        String position = SharedPreferencesManager.getSharedString(MyApplication.getApp(),
                SharedPreferencesManager.KEY_CURRENCY_POSITION, "left");
        if ("right".equalsIgnoreCase(position)) {
            return value + " " + getCurrencySymbol();
        }
        return getCurrencySymbol() + " " + value;
    }

    /**
     * For SMS texts: "Rs." in place of the rupee sign, which not every phone shows.
     */
    public static String format_amount_in_curRs(double amount) {
        // Only the rupee symbol is swapped. Any other currency goes through format_amount_in_cur
        // with its stored side. Example: 250 with the rupee symbol gives "Rs. 250".
        if ("\u20b9".equals(getCurrencySymbol())) {
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setMaximumFractionDigits(2);
            return "Rs. " + nf.format(amount);
        }
        return format_amount_in_cur(amount);
    }

    /**
     * Plain number with at most two decimals and no grouping, so EditTexts can parse it back.
     */
    public static String format_amount(double amount) {
        // Example: 12345.678 gives "12345.68". Grouping is turned off, so no comma is left for
        // Double.parseDouble to fail on when the text is read back.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        return nf.format(amount);
    }

    public static String format_amount_float(float amount) {
        // The float widens to double, so 0.1f becomes 0.10000000149..., which still prints as
        // "0.1" after rounding to two decimals.
        return format_amount(amount);
    }

    /**
     * Whole numbers without ".0": 5.0 gives "5", 5.25 gives "5.25".
     */
    public static String fmt(double d) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1. toPlainString avoids
        // the exponent form that stripTrailingZeros gives 100.0, which would print as "1E+2".
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    public static double round2(double value) {
        // Math.round rounds halves up, but value * 100 can fall just below a half. Example: 1.005
        // * 100 is 100.49999999999999, so the result is 1.0.
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Reads a quantity shown with NumberFormat (e.g. "1,000.5"); unreadable text gives 0.
     */
    public static float getCorrectFormatNumber(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0f;
        }
        try {
            // NumberFormat.getInstance() uses the default locale, which LocaleHelper leaves
            // unchanged. parse reads the longest valid prefix, so "12abc" gives 12. Only text with
            // no readable prefix reaches the fallback, which strips commas and gives 0 if it still
            // fails.
            return NumberFormat.getInstance().parse(text.trim()).floatValue();
        } catch (ParseException e) {
            try {
                return Float.parseFloat(text.trim().replace(",", ""));
            } catch (NumberFormatException ex) {
                return 0f;
            }
        }
    }

    /**
     * Empty or unreadable text gives 0.
     */
    public static double getDoublefromEditText(EditText editText) {
        // The -1 that the stricter parser returns for empty or unreadable text becomes 0 here. A
        // typed "-1" also becomes 0, because the two cases look the same.
        double value = getDoublefromEditTextProduct(editText);
        return value == -1 ? 0 : value;
    }

    /**
     * Like getDoublefromEditText, but -1 marks a field left empty (no rate entered).
     */
    public static double getDoublefromEditTextProduct(EditText editText) {
        if (editText == null) {
            return -1;
        }
        // Commas are removed first, so grouped input such as "1,200" parses as 1200. A lone "."
        // counts as empty.
        String text = editText.getText().toString().trim().replace(",", "");
        if (text.isEmpty() || text.equals(".")) {
            return -1;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Dues (negative balance) in red, advance or zero in green.
     */
    public static int get_color_for_tv(double amount, Context context) {
        return ContextCompat.getColor(context, amount < 0 ? R.color.dark_red : R.color.dark_green);
    }

    // ---------------------------------------------------------------- dates

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getTodayDate() {
        return getCurrentDate();
    }

    public static String getTomorrowDate() {
        return getDateFromToday(1);
    }

    public static String getYesterdayDate() {
        return getDateFromToday(-1);
    }

    private static String getDateFromToday(int days) {
        Calendar cal = Calendar.getInstance();
        // Calendar rolls over months and years, so adding 1 on the last day of a month gives the
        // first day of the next.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getCurrentDateTimeDDMMYYYY() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date());
    }

    /**
     * "yyyy-MM-dd" to "dd-MMM-yy".
     */
    public static String format_date_ui_from_db(String date) throws ParseException {
        return new DateGeneral().format_date_ui_from_db(date);
    }

    public static String format_date_ui(int year, int month, int day) throws ParseException {
        return new DateGeneral(year, month, day).format_date_ui();
    }

    public static String format_date_ui_from_timestamp(String timestamp) throws ParseException {
        // Unlike the two methods below, this throws ParseException for text that parseTimestamp
        // cannot read.
        return new SimpleDateFormat("dd-MMM-yy", Locale.US).format(parseTimestamp(timestamp));
    }

    /**
     * The date part of a timestamp, "yyyy-MM-dd"; the text itself when it cannot be read.
     */
    public static String format_date_db_from_timestamp(String timestamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parseTimestamp(timestamp));
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
            return timestamp;
        }
    }

    /**
     * The time of a timestamp, e.g. "02:30 PM"; "" when it cannot be read.
     */
    public static String get_time_from_timestamp(String timestamp) {
        try {
            return new SimpleDateFormat("hh:mm a", Locale.US).format(parseTimestamp(timestamp));
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
            return "";
        }
    }

    /**
     * Accepts "yyyy-MM-dd HH:mm:ss", the ISO form with "T", or a bare date.
     */
    private static Date parseTimestamp(String timestamp) throws ParseException {
        if (timestamp == null) {
            throw new ParseException("null timestamp", 0);
        }
        // Any 'T' becomes a space. A longer value is cut to its first 19 characters, dropping
        // fractional seconds or a zone. A value of 10 characters or fewer parses as a date at
        // midnight, and a 16-character value lacks seconds, so ":00" is added.
        String value = timestamp.trim().replace('T', ' ');
        if (value.length() > 19) {
            value = value.substring(0, 19);
        }
        if (value.length() <= 10) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value.length() == 16 ? value + ":00" : value);
    }

    /**
     * The day after a "yyyy-MM-dd" date, in the same format.
     */
    public static String get_next_date_from_dbformat(String date) throws ParseException {
        // set_next_date_from_dbformat is called on a fresh DateGeneral before format_date_db,
        // which formats the value that call stored.
        DateGeneral dateGeneral = new DateGeneral();
        dateGeneral.set_next_date_from_dbformat(date);
        return dateGeneral.format_date_db();
    }

    /**
     * "yyyy-MM-dd" to "dd-MMM-yy"; the text itself when it is not a date.
     */
    public static String getDateMMM(String date) {
        try {
            // Any exception falls back to the input unchanged, so the caller always gets text it
            // can display.
            return format_date_ui_from_db(date);
        } catch (Exception e) {
            return date;
        }
    }

    public static Date incrementDateByOne(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * Every day from start up to, not including, end.
     */
    public static List<Date> getDaysBetweenDates(Date start, Date end) {
        List<Date> dates = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        // The test is strictly before, so equal start and end give an empty list. Each entry keeps
        // the time of day that start has.
        while (cal.getTime().before(end)) {
            dates.add(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    // ---------------------------------------------------------------- local database

    private static ContentResolver resolver() {
        // The application's resolver is used, so these helpers hold no reference to a screen.
        return MyApplication.getApp().getContentResolver();
    }

    private static int queryInt(Uri uri, String column, String selection, String[] args) {
        // try-with-resources closes the cursor on every path. A missing row and a NULL value both
        // give 0, so 0 means "none" for the id lookups below.
        try (Cursor c = resolver().query(uri, new String[]{column}, selection, args, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getInt(0);
            }
        }
        return 0;
    }

    private static String queryString(Uri uri, String column, String selection, String[] args) {
        // A missing row gives null.
        try (Cursor c = resolver().query(uri, new String[]{column}, selection, args, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        }
        return null;
    }

    public static int getCustomerCount() {
        return queryInt(DbContract.customer_Entry.CONTENT_URI, "COUNT(*)", null, null);
    }

    /**
     * Maps a local _id to its server id. The result is 0 when the customer has no server_cid yet
     * or does not exist.
     */
    public static int getServerIdCus(int localId) {
        return queryInt(DbContract.customer_Entry.CONTENT_URI, "server_cid", "_id = ?",
                new String[]{String.valueOf(localId)});
    }

    /**
     * Maps a server id to the local _id, or 0 when no row has that server id. syncCustomers passes
     * that 0 to removeCustomer, which then matches no row.
     */
    public static int getLocalIdCus(int serverId) {
        return queryInt(DbContract.customer_Entry.CONTENT_URI, "_id", "server_cid = ?",
                new String[]{String.valueOf(serverId)});
    }

    /**
     * active_yn of the customer (1 active).
     */
    public static int getCustomerStatus(int localCustomerId) {
        return queryInt(DbContract.customer_Entry.CONTENT_URI, "active_yn", "_id = ?",
                new String[]{String.valueOf(localCustomerId)});
    }

    /**
     * Returns null when no row has this _id. Otherwise fromCursor reads the first row.
     */
    public static CustomerAtServer getCustomerModelById(int localId) {
        try (Cursor c = resolver().query(DbContract.customer_Entry.CONTENT_URI, null, "_id = ?",
                new String[]{String.valueOf(localId)}, null)) {
            if (c != null && c.moveToFirst()) {
                return CustomerAtServer.fromCursor(c);
            }
        }
        return null;
    }

    /**
     * active_yn of the product with this server id.
     */
    public static int getProductStatus(int serverProductId) {
        return queryInt(DbContract.product_Entry.CONTENT_URI, "active_yn", "server_pid = ?",
                new String[]{String.valueOf(serverProductId)});
    }

    public static int getProductLocalIdFromServerId(int serverProductId) {
        return queryInt(DbContract.product_Entry.CONTENT_URI, "_id", "server_pid = ?",
                new String[]{String.valueOf(serverProductId)});
    }

    public static int getProductServerIdFromLocalId(int localProductId) {
        return queryInt(DbContract.product_Entry.CONTENT_URI, "server_pid", "_id = ?",
                new String[]{String.valueOf(localProductId)});
    }

    public static String getProductName(int localProductId) {
        return queryString(DbContract.product_Entry.CONTENT_URI, "product_name", "_id = ?",
                new String[]{String.valueOf(localProductId)});
    }

    public static String getProductNameFromServer(int serverProductId) {
        return queryString(DbContract.product_Entry.CONTENT_URI, "product_name", "server_pid = ?",
                new String[]{String.valueOf(serverProductId)});
    }

    /**
     * Comma-separated server ids of a bouquet's channels.
     */
    public static String getChildIds(int localProductId) {
        return queryString(DbContract.product_Entry.CONTENT_URI, "child_ids", "_id = ?",
                new String[]{String.valueOf(localProductId)});
    }

    public static String getChildIdsFromServer(int serverProductId) {
        return queryString(DbContract.product_Entry.CONTENT_URI, "child_ids", "server_pid = ?",
                new String[]{String.valueOf(serverProductId)});
    }

    /**
     * Name of the product a fixed-amount plan creates for this amount.
     */
    public static String getProductNameForAmount(double amount) {
        // Example: 150.0 gives "Fixed Amount 150" and 99.5 gives "Fixed Amount 99.5", since fmt
        // drops a trailing ".0".
        return "Fixed Amount " + fmt(amount);
    }

    /**
     * Local id of the fixed-amount product for this amount, or 0 when there is none yet.
     */
    public static int getProductIdByAmount(double amount) {
        // The lookup matches the exact name built by getProductNameForAmount, so a product whose
        // name was changed is no longer found.
        return queryInt(DbContract.product_Entry.CONTENT_URI, "_id", "product_name = ?",
                new String[]{getProductNameForAmount(amount)});
    }

    /**
     * The latest rate of the product: open-ended rows (end date HIGH_DATE) first.
     */
    public static double getProductRate(int localProductId) {
        // Only the first row is read. An open rate ending on HIGH_DATE wins over closed ones, and
        // among equal end dates the one starting latest wins. Example: an open row at 120 and a
        // closed row at 100 give 120. With no rate row the result is 0.
        try (Cursor c = resolver().query(DbContract.product_rate_Entry.CONTENT_URI, new String[]{"rate_amount"},
                "product_id = ?", new String[]{String.valueOf(localProductId)}, "end_date DESC, start_date DESC")) {
            if (c != null && c.moveToFirst()) {
                return c.getDouble(0);
            }
        }
        return 0;
    }

    /**
     * Tax on the product's rate, from its "gst" percentage.
     */
    public static double getGST(int localProductId) {
        // Example: a rate of 200 with gst 18 gives 200 * 18 / 100 = 36.
        return getGST(localProductId, getProductRate(localProductId));
    }

    public static double getGST(int localProductId, double amount) {
        try (Cursor c = resolver().query(DbContract.product_Entry.CONTENT_URI, new String[]{"gst"}, "_id = ?",
                new String[]{String.valueOf(localProductId)}, null)) {
            if (c != null && c.moveToFirst()) {
                // gst is a percentage of the amount given. When the product has no row, the tax is
                // 0.
                return amount * c.getDouble(0) / 100;
            }
        }
        return 0;
    }

    public static boolean isHardwareDetailExist(int serverId) {
        return queryInt(DbContract.hardwareDetail_Entry.CONTENT_URI, "COUNT(*)", "server_id = ?",
                new String[]{String.valueOf(serverId)}) > 0;
    }

    public static void deleteHardwareDetail(int serverId) {
        resolver().delete(DbContract.hardwareDetail_Entry.CONTENT_URI, "server_id = ?",
                new String[]{String.valueOf(serverId)});
    }

    /**
     * Payments, or shop balance entries for a shop, not yet sent to the server.
     */
    public static int getPaymentCount(Activity activity) {
        // Role "4" opens ShopDahsboardActivity in SplashActivity, and its entries are counted in
        // shop_balance. Every other role counts the payment table.
        Uri uri = SharedPreferencesManager.getRole().equals("4")
                ? DbContract.shop_balance_Entry.CONTENT_URI : DbContract.payment_Entry.CONTENT_URI;
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{"_id"}, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /**
     * Customer limit of the free plan when the server gives none.
     */
    public static int getDefaultCustomerLimit(Activity activity) {
        return 50;
    }

    /**
     * Removes a local customer with its subscriptions, payments and set-top boxes.
     */
    public static void removeCustomer(Context context, int localCustomerId) {
        // The subscription, payment and set-top box rows are removed before the customer row
        // itself. Set-top boxes match on c_id and the others on customer_id, all with the local
        // customer id.
        ContentResolver cr = context.getContentResolver();
        String[] args = {String.valueOf(localCustomerId)};
        cr.delete(DbContract.subscription_Entry.CONTENT_URI, "customer_id = ?", args);
        cr.delete(DbContract.payment_Entry.CONTENT_URI, "customer_id = ?", args);
        cr.delete(DbContract.hardwareDetail_Entry.CONTENT_URI, "c_id = ?", args);
        cr.delete(DbContract.customer_Entry.CONTENT_URI, "_id = ?", args);
    }

    /**
     * Removes a local product with its rates and subscriptions.
     */
    public static void removeProduct(Context context, int localProductId) {
        ContentResolver cr = context.getContentResolver();
        String[] args = {String.valueOf(localProductId)};
        // Rates and subscriptions are removed before the product row, each matched on the local
        // product id.
        cr.delete(DbContract.product_rate_Entry.CONTENT_URI, "product_id = ?", args);
        cr.delete(DbContract.subscription_Entry.CONTENT_URI, "product_id = ?", args);
        cr.delete(DbContract.product_Entry.CONTENT_URI, "_id = ?", args);
    }

    public static void removeSubscription(Context context, int localCustomerId, int localProductId) {
        // Only the link between this customer and product is removed; both rows stay.
        context.getContentResolver().delete(DbContract.subscription_Entry.CONTENT_URI,
                "customer_id = ? AND product_id = ?",
                new String[]{String.valueOf(localCustomerId), String.valueOf(localProductId)});
    }

    /**
     * Drops backed-up payments recorded more than two months ago.
     */
    public static void deleteTwoMonthDataPaymentBackupTable(Activity activity) {
        // Calendar moves the day back to the last day of a shorter month, so from the 31st, two
        // months back can land on the 30th. record_timestamp is compared as text, which orders
        // correctly because both sides use yyyy-MM-dd HH:mm:ss.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -2);
        String limit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime());
        activity.getContentResolver().delete(DbContract.payment_Backup.CONTENT_URI, "record_timestamp < ?",
                new String[]{limit});
    }

    /**
     * Copies the local database to the app's external files folder and shows where.
     */
    public static void exportDB(FragmentActivity activity) {
        File source = activity.getDatabasePath(DbHelper.DATABASE_NAME);
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files folder is used instead.
        File folder = activity.getExternalFilesDir(null);
        if (folder == null) {
            folder = activity.getFilesDir();
        }
        File target = new File(folder, DbHelper.DATABASE_NAME);
        // Each export overwrites the previous copy. Both streams close even when the copy fails.
        // The toast shows the full path so the user can find the file.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            Toast.makeText(activity, target.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.d("Exception", e.toString());
            Toast.makeText(activity, activity.getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- sync

    private static void enqueueSync(Context context) {
        // Every sync request shares the unique name "SYNC". With APPEND_OR_REPLACE a new run is
        // chained after one already pending, or starts a fresh chain when the previous one failed
        // or was cancelled.
        WorkManager.getInstance(context).enqueueUniqueWork("SYNC", ExistingWorkPolicy.APPEND_OR_REPLACE,
                MyApplication.getWorkManagerRequest());
    }

    /**
     * Reloads the local customers from the server (a sync run) after a change made there.
     */
    public static void customerIndex(Context context) {
        enqueueSync(context);
    }

    public static void productIndex(Activity activity) {
        // This queues the same full sync run as customerIndex; there is no product-only request.
        enqueueSync(activity);
    }

    public static void profileIndex(Activity activity) {
        enqueueSync(activity);
    }

    /**
     * After a renewal payment made in the browser, a sync run reloads the profile and plan.
     */
    public static void apiCallForRenewalPayment(Activity activity) {
        // Because the flag is cleared here, repeated calls queue only one run each time it is set.
        if (Profile_Api_Hit) {
            Profile_Api_Hit = false;
            enqueueSync(activity);
        }
    }

    /**
     * Tells that payments still wait to be sent (message) and offers to sync them now.
     */
    public static void getSyncbuilder(Activity activity, String message) {
        // A finishing activity can no longer show a dialog, so the call is dropped silently.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sync_not_done)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // The dialog only queues the work; it does not wait for it or report how it
                    // ends.
                    enqueueSync(activity);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * True while work with this tag is queued, waiting for earlier work, or running.
     */
    public static boolean isWorkScheduled(String tag, Activity activity) {
        try {
            // get() waits on the calling thread for WorkManager's answer. ENQUEUED, BLOCKED and
            // RUNNING count as not finished, while SUCCEEDED, FAILED and CANCELLED do. A failed
            // lookup is logged and reported as false.
            for (WorkInfo info : WorkManager.getInstance(activity).getWorkInfosByTag(tag).get()) {
                if (!info.getState().isFinished()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        return false;
    }

    public static Executor getExecutor() {
        // This is the shared AsyncTask pool, so tasks run on it, such as LogoutTask, run in
        // parallel instead of on the serial default executor.
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    public static void syncCustomerDesc(ContentResolver resolver, Context context) throws Exception {
        // Same as the overload below, with null paths, so CustomerServerSync's defaults are used.
        syncCustomers(context, resolver, null, null, "server_cid IS NULL", false);
    }

    public static void syncCustomerDesc(Context context, ContentResolver resolver, String storePath, String indexPath) throws Exception {
        syncCustomers(context, resolver, storePath, indexPath, "server_cid IS NULL", false);
    }

    public static void syncCustomerDescCable(Context context, ContentResolver resolver, String storePath, String indexPath) throws Exception {
        // Also sends each customer's set-top boxes that are still marked LOCAL.
        syncCustomers(context, resolver, storePath, indexPath, "server_cid IS NULL", true);
    }

    public static void syncCustomerDescAgent(Context context, ContentResolver resolver, String storePath, String indexPath) throws Exception {
        // Pushes rows created on this device, chosen by addition_source, instead of rows that have
        // no server id yet.
        syncCustomers(context, resolver, storePath, indexPath, "addition_source = " + LOCAL, false);
    }

    /**
     * Sends the local customers chosen by pushSelection (with their documents, and set-top boxes
     * when withHardware) and then stores the server's changes since the stored version, as the
     * customer step of AppWorker does. A null storePath uses CustomerServerSync's default paths.
     */
    private static void syncCustomers(Context context, ContentResolver resolver, String storePath, String indexPath,
                                      String pushSelection, boolean withHardware) throws Exception {
        CustomerServerSync serverSync = new CustomerServerSync();
        // Both versions stay 0 when sync_log has no customer row, so the server is asked for
        // changes since version 0. localVersion is worked out again from the table before it is
        // saved.
        int localVersion = 0;
        int serverVersion = 0;
        try (Cursor c = resolver.query(DbContract.sync_log_entry.CONTENT_URI, new String[]{"local_version", "server_version"},
                "table_name = ?", new String[]{"customer"}, null)) {
            if (c != null && c.moveToFirst()) {
                localVersion = c.getInt(0);
                serverVersion = c.getInt(1);
            }
        }

        // Documents are kept in preferences as JSON keyed by the customer's full name. The
        // TypeToken keeps the generic map type for Gson.
        Type type = new TypeToken<HashMap<String, List<DocumentData>>>() {
        }.getType();
        String stored = SharedPreferencesManager.getSharedString(context, SharedPreferencesManager.KEY_DOCUMENT, "");
        Map<String, List<DocumentData>> documents = stored.isEmpty() ? new HashMap<>() : new Gson().fromJson(stored, type);

        List<CustomerAtServer> localCustomers = new ArrayList<>();
        // pushSelection is added to the SQL as it is. The three callers above pass only fixed
        // strings.
        try (Cursor cl = resolver.query(DbContract.customer_Entry.CONTENT_URI, null, pushSelection, null, null)) {
            while (cl != null && cl.moveToNext()) {
                CustomerAtServer customer;
                if (withHardware) {
                    // Only boxes of this local customer that are still marked LOCAL go with it.
                    // The nested cursor closes before the next customer is read.
                    try (Cursor hw = resolver.query(DbContract.hardwareDetail_Entry.CONTENT_URI, null,
                            "c_id = ? AND addition_source = ?",
                            new String[]{cl.getString(cl.getColumnIndexOrThrow("_id")), String.valueOf(LOCAL)}, null)) {
                        customer = CustomerAtServer.fromCursorCable(cl, hw);
                    }
                } else {
                    customer = CustomerAtServer.fromCursor(cl);
                }
                List<DocumentSendData> docs = new ArrayList<>();
                // Documents are matched by full name, so two local customers with the same name
                // send the same documents.
                List<DocumentData> saved = documents.get(cl.getString(cl.getColumnIndexOrThrow("full_name")));
                if (saved != null) {
                    for (DocumentData d : saved) {
                        docs.add(new DocumentSendData(d.getImage(), d.getName()));
                    }
                }
                customer.setDocs_img_url(docs);
                localCustomers.add(customer);
            }
        }

        // When no row matches, nothing is sent, and the pull below still runs.
        if (!localCustomers.isEmpty()) {
            CustomerGetResponsePut put = storePath == null ? serverSync.putCustomersAtServer(localCustomers)
                    : serverSync.putCustomersAtServer(localCustomers, storePath);
            List<Integer> assigned = new ArrayList<>();
            // Each customer returned by the server is paired by name with the lowest local _id of
            // that name not yet paired in this run. Example: local rows "A" with ids 7 and 9, and
            // a reply listing "A" first with server id 40 and then with 41, give id 7 the value 40
            // and id 9 the value 41.
            for (CustomerAtServer customer : put.getCustomers()) {
                try (Cursor ids = resolver.query(DbContract.customer_Entry.CONTENT_URI, new String[]{"_id"},
                        "full_name = ? AND (" + pushSelection + ")", new String[]{customer.getName()}, "_id ASC")) {
                    while (ids != null && ids.moveToNext()) {
                        int localId = ids.getInt(0);
                        if (!assigned.contains(localId)) {
                            assigned.add(localId);
                            ContentValues cv = new ContentValues();
                            cv.put("server_cid", customer.getId());
                            resolver.update(DbContract.customer_Entry.CONTENT_URI, cv, "_id = ?",
                                    new String[]{String.valueOf(localId)});
                            // Exactly one local row is updated for each returned customer.
                            break;
                        }
                    }
                }
            }
            // Pushed boxes are found by their customer's server id and their box fields. Each gets
            // its server id and the SERVER mark, so later pushes, which take only LOCAL boxes,
            // skip it.
            if (put.getInventory() != null) {
                for (SetTopBoxDetail hardware : put.getInventory()) {
                    ContentValues cv = new ContentValues();
                    cv.put("server_id", hardware.getId());
                    cv.put("c_server_id", hardware.getCustomer_id());
                    cv.put("addition_source", SERVER);
                    resolver.update(DbContract.hardwareDetail_Entry.CONTENT_URI, cv,
                            "c_server_id = ? AND stb_name = ? AND stb_no = ? AND card_no = ?",
                            new String[]{String.valueOf(hardware.getCustomer_id()), String.valueOf(hardware.getSetTopBoxName()),
                                    String.valueOf(hardware.getSetTopBoxNumber()), String.valueOf(hardware.getCardNumber())});
                }
            }
        }

        // Asks for the customer changes made after the stored server version.
        CustomerGetResponse response = indexPath == null ? serverSync.getCustomerFromServer(serverVersion)
                : serverSync.getCustomerFromServer(serverVersion, indexPath);
        if (response.getDeleted() != null) {
            // A server id unknown here maps to local id 0, so removeCustomer matches nothing.
            for (int serverId : response.getDeleted()) {
                removeCustomer(context, getLocalIdCus(serverId));
            }
        }
        List<CustomerAtServer> customers = response.getCustomers();
        if (customers == null || customers.isEmpty()) {
            return;
        }
        // The map is built after the deletes. SparseIntArray gives 0 for a missing key, which is
        // read as "not stored yet" and leads to an insert.
        SparseIntArray serverToLocal = new CustomerLocalServer().IDServertoLocal(context);
        for (CustomerAtServer customer : customers) {
            int localId = serverToLocal.get(customer.getId());
            if (localId == 0) {
                resolver.insert(DbContract.customer_Entry.CONTENT_URI, customer.getContentValues());
            } else {
                resolver.update(DbContract.customer_Entry.CONTENT_URI, customer.getContentValues(), "_id = ?",
                        new String[]{String.valueOf(localId)});
            }
        }
        if (response.getHardware_detail() != null) {
            for (SetTopBoxDetail hardware : response.getHardware_detail()) {
                // Each box is matched on its server id, with one query per box to choose between
                // update and insert.
                if (isHardwareDetailExist(hardware.getId())) {
                    resolver.update(DbContract.hardwareDetail_Entry.CONTENT_URI, hardware.getContentValues(), "server_id = ?",
                            new String[]{String.valueOf(hardware.getId())});
                } else {
                    resolver.insert(DbContract.hardwareDetail_Entry.CONTENT_URI, hardware.getContentValues());
                }
            }
        }
        // local_version is recomputed as the highest local customer _id after the pull, not
        // carried over from the read above.
        try (Cursor c = resolver.query(DbContract.customer_Entry.CONTENT_URI, new String[]{"MAX(_id)"}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                localVersion = c.getInt(0);
            }
        }
        ContentValues log = new ContentValues();
        log.put("local_version", localVersion);
        // The next pull asks for changes made after this max_version.
        log.put("server_version", response.getMeta().getMax_version());
        log.put("last_sync_timestamp", getCurrentDateTime());
        log.put("last_sync_status", 1);
        log.put("upd_timestamp", getCurrentDateTime());
        // This only updates an existing row. If sync_log has no customer row, nothing is saved and
        // the next call starts again from version 0.
        resolver.update(DbContract.sync_log_entry.CONTENT_URI, log, "table_name = ?", new String[]{"customer"});
    }

    // ---------------------------------------------------------------- login session

    /**
     * Stores the session from a login result (AccountManager-style extras: auth token and the
     * "userdata" bundle from the LoginResponse) in preferences, then opens the role's dashboard.
     * Only the values the bundle carries are written.
     */
    public static void finishLogin(Activity activity, Intent intent) {
        Bundle extras = intent.getExtras();
        // With no activity or no extras, nothing is stored and no dashboard opens.
        if (activity == null || extras == null) {
            return;
        }
        Context c = activity;
        // The token is always written, as "" when it is missing, and SplashActivity reads an empty
        // token as signed out.
        SharedPreferencesManager.setSharedString(c, SharedPreferencesManager.KEY_AUTH_TOKEN,
                extras.getString(AccountManager.KEY_AUTHTOKEN, ""));
        // putInt and putString skip names the bundle lacks, so values from an earlier session stay
        // unless the new login sends them again.
        Bundle user = extras.getBundle(AccountManager.KEY_USERDATA);
        if (user != null) {
            putInt(c, user, "did", SharedPreferencesManager.KEY_DID);
            putInt(c, user, "grace_period", SharedPreferencesManager.KEY_GRACE_PERIOD);
            // Only this entry uses the preference key's own value as the bundle name.
            putInt(c, user, SharedPreferencesManager.KEY_AUTOMATIC_BILLING, SharedPreferencesManager.KEY_AUTOMATIC_BILLING);
            putString(c, user, "mobile", SharedPreferencesManager.KEY_MOBILE);
            putString(c, user, "name", SharedPreferencesManager.KEY_DISTRIBUTOR_NAME);
            putString(c, user, "signature_text", SharedPreferencesManager.KEY_SIG_TEXT);
            putString(c, user, "paytm", SharedPreferencesManager.KEY_PAYTM);
            putString(c, user, "vpa", SharedPreferencesManager.KEY_VPA);
            putString(c, user, "earnings", SharedPreferencesManager.KEY_EARNINGS);
            putString(c, user, "role_name", SharedPreferencesManager.KEY_ROLE_NAME);
            putString(c, user, "parent_role", SharedPreferencesManager.KEY_PARENT_ROLE_NAME);
            putString(c, user, "parent_id", SharedPreferencesManager.KEY_PARENT_ID);
            putString(c, user, "state", SharedPreferencesManager.KEY_STATE);
            putString(c, user, "address", SharedPreferencesManager.KEY_ADDRESS);
            putString(c, user, "referral_code", SharedPreferencesManager.KEY_REFERRAL_CODE);
            putString(c, user, "country_code", SharedPreferencesManager.KEY_COUNTRY_CODE);
            putString(c, user, "currency_name", SharedPreferencesManager.KEY_CURRENCY_NAME);
            putString(c, user, "currency_symbol", SharedPreferencesManager.KEY_CURRENCY_SYMBOL);
            putString(c, user, "currency_position", SharedPreferencesManager.KEY_CURRENCY_POSITION);
            putString(c, user, "message_name", SharedPreferencesManager.KEY_MESSAGE_NAME);
            putString(c, user, "message_number", SharedPreferencesManager.KEY_MESSAGE_NUMBER);
            putString(c, user, "plan_end_date", SharedPreferencesManager.KEY_PLAN_END_DATE);
            putString(c, user, "bank_acc_name", SharedPreferencesManager.KEY_BANK_ACC_NAME);
            putString(c, user, "bank_acc_no", SharedPreferencesManager.KEY_BANK_ACC_NO);
            putString(c, user, "ifsc", SharedPreferencesManager.KEY_BANK_IFSC);
        }
        // The new session's data comes down with a sync run.
        enqueueSync(activity);
        // openDashboard reads the role stored above. With no known role it returns false and opens
        // nothing, so the calling screen stays. With null extras the dashboard opens without
        // notification data.
        SplashActivity.openDashboard(activity, null);
    }

    private static void putString(Context context, Bundle bundle, String name, String key) {
        // A name that is present but maps to null is stored as null.
        if (bundle.containsKey(name)) {
            SharedPreferencesManager.setSharedString(context, key, bundle.getString(name));
        }
    }

    private static void putInt(Context context, Bundle bundle, String name, String key) {
        if (bundle.containsKey(name)) {
            // Bundle.getInt gives 0 when the value under the name is not an int, for example a
            // String.
            SharedPreferencesManager.setSharedInt(context, key, bundle.getInt(name));
        }
    }

    /**
     * Asks to confirm the logout (logoutAll 1: from every device) and runs it.
     */
    public static void showTokenExpirynDialog(Activity activity, Context context, int logoutAll) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.logout)
                .setMessage(logoutAll == 1 ? R.string.logoutFromAllDevice : R.string.logoutFromThisDevice)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    // Runs on the pool from getExecutor with the given context, which can differ
                    // from the activity showing the dialog.
                    new LogoutTask(context, false, logoutAll).executeOnExecutor(getExecutor());
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    // ---------------------------------------------------------------- plan

    /**
     * {status, subtitle, days left}. Status is "FREE" without a plan end date, else the PREMIUM
     * or PREMIUMEXPIRED label; days left is set for a running plan only.
     */
    public static String[] getPremuim(Context context) {
        String planEndDate = SharedPreferencesManager.getSharedString(context, SharedPreferencesManager.KEY_PLAN_END_DATE);
        // An empty end date means no paid plan is stored, which is reported as FREE with no days.
        if (planEndDate.isEmpty()) {
            return new String[]{"FREE", "", ""};
        }
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(planEndDate);
            Date today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(getCurrentDate());
            // Both dates parse to local midnight, so the difference is a count of days. Example:
            // an end date of tomorrow gives 1, and an end date of today gives 0, which still
            // counts as running.
            long days = (end.getTime() - today.getTime()) / (24L * 60 * 60 * 1000);
            if (days >= 0) {
                return new String[]{context.getString(R.string.PREMIUM), "", String.valueOf(days)};
            }
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        // Reached both for a past end date and for a stored date that does not parse.
        return new String[]{context.getString(R.string.PREMIUMEXPIRED), "", ""};
    }

    /**
     * Tells that the action needs the premium plan (or more customers when customerLimit), with
     * a way to the plans screen.
     */
    public static void showPremiumFeature(Activity activity, boolean customerLimit) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.premuim)
                .setMessage(customerLimit ? R.string.toRequestMoreCustomers : R.string.premium_feature)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        // The plans screen itself gets no get-premium button, which would only open a second copy
        // of it.
        if (!(activity instanceof BuyPremiumActivity)) {
            builder.setPositiveButton(R.string.getPremium, (dialog, which) -> {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, BuyPremiumActivity.class));
            });
        }
        builder.show();
    }

    /**
     * The account is blocked by the server: a dialog that cannot be closed.
     */
    public static void showBlockedPopup(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // With no buttons and no way to cancel it, the dialog stays until the activity goes away.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.account_blocked)
                .setCancelable(false)
                .show();
    }

    // ---------------------------------------------------------------- messages

    /**
     * OK on a success (status 1) also closes the screen.
     */
    public static void postExecuteResult(Context context, Activity activity, UpdateGenralResponse response) {
        if (activity == null || activity.isFinishing() || response == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(response.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // Only the server's status code decides whether the screen closes; the message
                    // is shown either way.
                    if (response.getStatus_code() == 1) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static void postExecuteResultPlan(Context context, UpdateGenralResponse response) {
        if (response != null) {
            // Shows the message through CheckConstraint.getbuilder; a null response shows nothing.
            CheckConstraint.getbuilder(context, response.getMessage());
        }
    }

    public static void showdialogPermissionPopup(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permissionNotGranted)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // Request code 102; the result arrives in the activity's
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 102);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Asks for the storage permissions; with finishOnCancel, Cancel also closes the screen.
     */
    public static void showdialogWritePermissionPopup(Activity activity, boolean finishOnCancel) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permissionNotGranted)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // Both storage permissions are asked in a single request with code 101.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    if (finishOnCancel) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Language picker. The whole screen is then recreated in the new language, which rebuilds the
     * given fragments (any may be null) and also the drawer, whose rows are matched against
     * translated labels.
     */
    public static void chooseLanguage(Activity activity, FragmentManager fm, Fragment first, Fragment second,
                                      Fragment third, Fragment fourth) {
        // codes and names are parallel arrays: the name at index i labels the code at index i.
        final String[] codes = {"en", "hi", "kn", "ml", "mr", "te", "ta", "bn", "gu"};
        final String[] names = {"English", "\u0939\u093f\u0928\u094d\u0926\u0940", "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1",
                "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02", "\u092e\u0930\u093e\u0920\u0940", "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41",
                "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd", "\u09ac\u09be\u0982\u09b2\u09be", "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0"};
        int current = 0;
        String language = LocaleHelper.getLanguage(activity);
        // An unknown stored language leaves English, index 0, selected. The codes are distinct, so
        // at most one matches.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase(language)) {
                current = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_language)
                .setSingleChoiceItems(names, current, (dialog, which) -> {
                    dialog.dismiss();
                    // setLocale stores the choice before recreate, so attachBaseContext of the new
                    // instance reads it.
                    LocaleHelper.setLocale(activity, codes[which]);
                    activity.recreate();
                })
                .show();
    }

    // ---------------------------------------------------------------- other apps

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            // Only whether the lookup fails matters here. NameNotFoundException is read as not
            // installed, which is also what Android 11 and later report for packages this app is
            // not allowed to see.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isCyroViaOnline(Context context) {
        // A null ConnectivityManager and no active network both count as offline. Being connected
        // does not show that the server can be reached.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Activity activity) {
        return isCyroViaOnline(activity);
    }

    /**
     * Digits only, with the account's dialling code in front unless the number already has one.
     */
    public static String formatNoForWhatsapp(String number, Context context) {
        // Example with the stored code +91: "012345 67890" becomes "01234567890", loses its
        // leading 0 and gives "911234567890". A 10-digit "9112345678" is not longer than 10, so it
        // is still prefixed, giving "919112345678".
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        String code = SharedPreferencesManager.getSharedString(context, SharedPreferencesManager.KEY_COUNTRY_CODE, "+91")
                .replaceAll("[^0-9]", "");
        if (digits.length() > 10 && digits.startsWith(code)) {
            return digits;
        }
        if (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return code + digits;
    }

    /**
     * Opens a chat with the support number, in WhatsApp or WhatsApp Business when installed.
     */
    public static void openWhatsappBixAppNo(Activity activity) {
        // The https send link works in either app, or in a browser when neither is installed;
        // setPackage only narrows which app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + SUPPORT_WHATSAPP_NO));
        if (isPackageExisted(activity, WHATSAPP_PACKAGE)) {
            intent.setPackage(WHATSAPP_PACKAGE);
        } else if (isPackageExisted(activity, WHATSAPP_BUSINESS_PACKAGE)) {
            intent.setPackage(WHATSAPP_BUSINESS_PACKAGE);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.appIsNotInstalled, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the SMS app with the message ready for the number (which may be empty).
     */
    public static void sendSms(Context context, String message, String number) {
        // An empty number opens the composer with no recipient. sms_body fills in the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        intent.putExtra("sms_body", message);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.appIsNotInstalled, Toast.LENGTH_SHORT).show();
        }
    }

    public static void onYoutubeClick(Activity activity) {
        activity.startActivity(new Intent(activity, YouTubePlayActivity.class));
    }

    /**
     * Plays the Hindi video when the app is in Hindi, else the English one.
     */
    public static void onYouTubeWithLanguage(Activity activity, String englishVideoId, String hindiVideoId) {
        Intent intent = new Intent(activity, YouTubePlayActivity.class);
        // Every language other than Hindi gets the English video.
        intent.putExtra("url", "hi".equalsIgnoreCase(LocaleHelper.getLanguage(activity)) ? hindiVideoId : englishVideoId);
        activity.startActivity(intent);
    }

    /**
     * Sends the user's stars and review; four or five stars then open the app's Play Store page.
     */
    public static void sendRating(String feedback, int stars, Activity activity) {
        // The stars are stored before the request, so they stay recorded even when the upload
        // fails.
        SharedPreferencesManager.setSharedInt(activity, SharedPreferencesManager.RATING_BY_USER, stars);
        // The middle value is 1 for four or five stars and 0 otherwise, the same test that opens
        // the store page below.
        SendRatingData data = new SendRatingData(stars, stars >= 4 ? 1 : 0, feedback);
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json").SendRating(data)
                .enqueue(new Callback<ProfileModelNew>() {
                    @Override
                    public void onResponse(Call<ProfileModelNew> call, Response<ProfileModelNew> response) {
                        Log.d(TAG, "sendRating: " + response.code());
                    }

                    @Override
                    public void onFailure(Call<ProfileModelNew> call, Throwable t) {
                        Log.d("Exception", t.toString());
                    }
                });
        if (stars >= 4) {
            // The market: link opens the Play Store app. With nothing to handle it, the web page
            // opens in a browser instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        }
    }

    /**
     * ConnectionResult code of Google Play services (0 = available); offers the fix when it can.
     */
    public static int getGoogleServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        // Only errors the user can fix get the platform's dialog, with request code 0 for its
        // result.
        if (result != ConnectionResult.SUCCESS && availability.isUserResolvableError(result)) {
            Dialog dialog = availability.getErrorDialog(activity, result, 0);
            if (dialog != null) {
                dialog.show();
            }
        }
        return result;
    }

    /**
     * Opens the bill preview (BalanceCalculateActivity) of a customer just given subscriptions;
     * with finishCurrent the calling screen closes.
     */
    public static void goToBillPreview(FragmentActivity activity, int localCustomerId, boolean finishCurrent) {
        hideProgressDialog();
        // The shared dialog is closed before anything else. A null activity or an unknown customer
        // then stops here with nothing opened.
        CustomerAtServer customer = getCustomerModelById(localCustomerId);
        if (activity == null || customer == null) {
            return;
        }
        // The bill date, bill amount and balance are taken from the local row as it is now.
        CalculateBalanceTransfer cbt = new CalculateBalanceTransfer(localCustomerId, customer.getName(),
                customer.getLast_bill_date(), customer.getLast_bill_amount(), customer.getBalance_amount());
        Intent intent = new Intent(activity, BalanceCalculateActivity.class);
        intent.putExtra(CALCULATE_BALANCE_TAG, cbt);
        intent.putExtra("is_new_customer", true);
        activity.startActivity(intent);
        if (finishCurrent) {
            activity.finish();
        }
    }

    // ---------------------------------------------------------------- analytics

    public static void SendDataSignedIn(Context context, String roleName, String name, int did, String planName,
                                        String planId, String mobileNo) {
        Bundle params = new Bundle();
        params.putString("role_name", roleName);
        params.putString("plan_name", planName);
        params.putString("plan_id", planId);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // The did becomes the analytics user id before the event is logged, so the event is tied
        // to it.
        analytics.setUserId(String.valueOf(did));
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    public static void SendDataAccountCreated(Context context, String roleName, String name, int did, String planName,
                                              String planId, boolean isNewUser, String mobileNo) {
        Bundle params = new Bundle();
        params.putString("role_name", roleName);
        params.putString("plan_name", planName);
        params.putString("plan_id", planId);
        params.putBoolean("new_user", isNewUser);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserId(String.valueOf(did));
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
    }

    public static void SendDataRoleSelected(Context context, String mobileNo, int did, int roleId, boolean isNewUser) {
        Bundle params = new Bundle();
        params.putInt("role_id", roleId);
        params.putBoolean("new_user", isNewUser);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserId(String.valueOf(did));
        analytics.logEvent("role_selected", params);
    }

    public static void SendDataSignedOut(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("logout", new Bundle());
    }

    // ---------------------------------------------------------------- views and images

    public static void revealShow(View view, boolean show, Dialog dialog) {
        // The reveal is centred on the view, and its radius reaches the corners. Example: for 200
        // x 100, cx is 100, cy is 50 and the radius is about 111.8.
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        float radius = (float) Math.hypot(cx, cy);
        if (show) {
            view.setVisibility(View.VISIBLE);
            // createCircularReveal throws on a detached view, so such a view is only made visible,
            // with no animation.
            if (view.isAttachedToWindow()) {
                ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius).setDuration(300).start();
            }
        } else if (!view.isAttachedToWindow()) {
            dialog.dismiss();
        } else {
            Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, radius, 0);
            anim.setDuration(300);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                    dialog.dismiss();
                }
            });
            anim.start();
        }
    }

    /**
     * Shows the count of unread notifications as a badge on the bell item.
     */
    public static void setCount(String count, Menu menu) {
        MenuItem item = menu.findItem(R.id.action_notificationBell);
        if (item == null || item.getIcon() == null || TextUtils.isEmpty(count) || "0".equals(count)) {
            return;
        }
        Drawable icon = item.getIcon();
        // The badge is drawn on a square at least 48 px wide, scaled from the icon's own width.
        int size = Math.max(icon.getIntrinsicWidth(), 48);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        float r = size / 4f;
        // The circle's radius is a quarter of the size, placed in the top-right corner. Example:
        // size 96 gives r 24, centre (72, 24), text size 33.6 and the baseline at 36.
        canvas.drawCircle(size - r, r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 1.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Counts of three or more characters are shown as "99+".
        canvas.drawText(count.length() > 2 ? "99+" : count, size - r, r * 1.5f, paint);
        item.setIcon(new BitmapDrawable(null, bitmap));
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Each row is measured at the list's width with UNSPECIFIED height, and the heights are
        // summed, plus one divider between each pair of rows. Example: 3 rows of 50 px with 1 px
        // dividers give 150 + 2 = 152.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void showSoftKeyboardForcefully(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Round letter avatar: the first letter of the name on a colour picked from the name.
     */
    public static TextDrawable getIconResourceForName(String name) {
        int[] colors = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC, 0xFFA1887F, 0xFF90A4AE};
        // A null or blank name shows "?".
        String text = TextUtils.isEmpty(name) ? "?" : name.trim().isEmpty() ? "?" : name.trim().substring(0, 1).toUpperCase(Locale.US);
        // hashCode can be negative, so abs keeps the index within 0..7. The same name always gets
        // the same colour.
        int color = colors[Math.abs((name == null ? "" : name).hashCode() % colors.length)];
        return TextDrawable.builder().buildRound(text, color);
    }

    public static Bitmap textAsBitmap(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // ascent is negative, so baseline is the distance from the top down to the baseline. Both
        // sizes are rounded and kept at least 1 px, because createBitmap rejects 0.
        float baseline = -paint.ascent();
        int width = Math.max((int) (paint.measureText(text) + 0.5f), 1);
        int height = Math.max((int) (baseline + paint.descent() + 0.5f), 1);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawText(text, 0, baseline, paint);
        return image;
    }

    public static String toTitleCase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        boolean start = true;
        // Everything is lower-cased first. Then the first character and each one after whitespace
        // is upper-cased, so "hELLO wORLD" gives "Hello World".
        for (char ch : text.toLowerCase(Locale.US).toCharArray()) {
            sb.append(start ? Character.toUpperCase(ch) : ch);
            start = Character.isWhitespace(ch);
        }
        return sb.toString();
    }

    /**
     * Removes characters other than letters, digits, spaces, '-' and ',' from an area name.
     */
    public static String getAreaRemoveSpecialChar(String area) {
        // \p{L} and \p{N} keep letters and digits of any script. Example: "Sector-5, Main #2"
        // gives "Sector-5, Main 2".
        return area == null ? "" : area.replaceAll("[^\\p{L}\\p{N} ,\\-]", "").trim();
    }

    /**
     * A copy of the list with copies of its items (Parcelable or Serializable), so changes to
     * one list's items do not show in the other.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> duplicateList(List<T> list) {
        List<T> copy = new ArrayList<>();
        for (T item : list) {
            // Each item gets its own Parcel, recycled in finally even when reading fails. It is
            // read back with the item's class loader so the app's own Parcelable classes resolve.
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeValue(item);
                parcel.setDataPosition(0);
                copy.add((T) parcel.readValue(item.getClass().getClassLoader()));
            } finally {
                parcel.recycle();
            }
        }
        return copy;
    }

    /**
     * Draws the view (laid out first if it has no size yet) into a bitmap.
     */
    public static Bitmap screenShot(View view) {
        // A view with no size yet, such as one inflated but never attached, is measured at the
        // size it asks for and laid out at the origin before drawing.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white background keeps transparent parts of the view white in the image.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first, and SRC_IN then keeps the bitmap only inside it, cropped from
        // the centre square. Example: 300 x 200 gives size 200, left 50, top 0.
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * Scales down to fit maxWidth x maxHeight, keeping the aspect ratio.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (image.getWidth() <= maxWidth && image.getHeight() <= maxHeight) {
            return image;
        }
        // The smaller ratio keeps both sides within bounds. Example: 2000 x 1000 into 800 x 800
        // uses 0.4 and gives 800 x 400. An image that already fits is returned as the same object.
        float ratio = Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight());
        return Bitmap.createScaledBitmap(image, Math.max(Math.round(image.getWidth() * ratio), 1),
                Math.max(Math.round(image.getHeight() * ratio), 1), true);
    }

    /**
     * A new PDF file in the cache folder "pdf", shared through FileProvider.
     */
    public static File getFile(Context context) {
        File folder = new File(context.getCacheDir(), "pdf");
        if (!folder.exists() && !folder.mkdirs()) {
            Log.d(TAG, "getFile: cannot create " + folder);
        }
        // The millisecond stamp gives each call a new name. A failed mkdirs is only logged, so
        // writing to the file later would fail.
        return new File(folder, "cyrovia_" + System.currentTimeMillis() + ".pdf");
    }

    /**
     * Saves the bitmap as a PNG in the cache folder "image" and returns its FileProvider Uri.
     */
    public static Uri getstoreUri(Bitmap bitmap, Activity activity) throws IOException {
        File folder = new File(activity.getCacheDir(), "image");
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        // The name is fixed, so each call overwrites the previous share image.
        File file = new File(folder, "share_image.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // getUriForFile throws IllegalArgumentException when the authority is not a declared
        // FileProvider or the folder is not among its shared paths.
        return FileProvider.getUriForFile(activity, "com.mydomain.fileprovider", file);
    }

    /**
     * Saves the bitmap in Pictures through MediaStore; when MediaStore takes no entry, it goes
     * to the cache as getstoreUri does.
     */
    public static Uri saveImageInAndroidApi29AndAbove(Bitmap bitmap, Activity activity) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "cyrovia_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // RELATIVE_PATH is a MediaStore column from Android 10 (API 29) on.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return getstoreUri(bitmap, activity);
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("cannot open " + uri);
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /**
     * A file path for a picked Uri: a file Uri's own path, else a copy in the cache folder
     * "image"; null when it cannot be read.
     */
    public static String getPath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: Uri already carries a path. A content: Uri is copied into the cache, since it
        // may have no path at all.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File folder = new File(activity.getCacheDir(), "image");
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            copy(in, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.d("Exception", e.toString());
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at the end of the stream. The caller closes
        // both streams.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
