/*
 * Stores and reads the app's settings in a private SharedPreferences file named by APP_SETTINGS,
 * plus a separate guide file, through static helpers keyed by the string constants declared here.
 * The generic getters and setters take a Context from the caller. The permission, role,
 * notification and SMS-name helpers get theirs from MyApplication.getApp() instead. Every role
 * check calls getRole, which swaps a stored role of "12" for the parent role, and all but
 * isRoleAgent also test the parent role directly. Permission flags are written by integer code
 * through the permissions array, whose index order must match those codes. clearSharedPreferences
 * wipes the main file, then writes back a set of attribution keys and start-up counters.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyrovia.cyrovia.MyApplication;

public class SharedPreferencesManager {

    /**
     * Main preferences file, opened in MODE_PRIVATE on every call; every generic getter and setter
     * and clearSharedPreferences work on it.
     */
    public final static String APP_SETTINGS = "cyrovia_pref";
    /**
     * Kept in a separate file, so clearSharedPreferences, which clears only APP_SETTINGS, leaves
     * flags written by setSharedBooleanGuide in place.
     */
    private final static String GUIDE_SETTINGS = "guide_pref";

    /**
     * Kept across a clear: clearSharedPreferences reads this and instant_experience_launched as
     * strings before clearing and writes them back afterwards.
     */
    public static final String app_install_time = "app_install_time";
    public static final String instant_experience_launched = "instant_experience_launched";

    /**
     * The six link_* keys are also saved before clearSharedPreferences clears the file and
     * restored after it; a key that was absent comes back stored as an empty string, because
     * getSharedString defaults to "".
     */
    public static final String link_network = "link_network";
    public static final String link_source = "link_source";
    public static final String link_medium = "link_medium";
    public static final String link_term = "link_term";
    public static final String link_content = "link_content";
    public static final String link_name = "link_name";
    /**
     * Held only in memory as a static field, not in preferences, so it is shared by every caller
     * in the process and starts again at 0 when the process restarts; clearSharedPreferences does
     * not touch it.
     */
    public static int progressBarCount = 0;

    public static final String dailyOnce = "dailyOnce";
    public static final String FIRST_TIME_LANGUAGE_POPUP = "first_time_language_choose";

    /**
     * Also saved and restored as a string by clearSharedPreferences.
     */
    public static final String referrer_click_time = "referrer_click_time";

    public static final String KEY_GST_TYPE = "gst_type";
    public static final String KEY_MSO = "mso";
    public static final String KEY_BILL_TYPE = "bill_type";
    public static final String KEY_BANK_ACC_NAME = "bank_acc_name";
    public static final String KEY_BANK_ACC_NO = "bank_acc_no";
    public static final String KEY_BANK_IFSC = "ifsc";
    public static final String KEY_BANK_PAN = "bank_pan";
    public static final String KEY_BANK_EMAIL = "bank_email";
    public static final String KEY_AUTH_TOKEN = "auth_token";
    public static final String KEY_PARENT_NUMBER = "parent_number";
    public static final String KEY_PARENT_NAME = "parent_name";
    public static final String KEY_PARENT_ROLE_NAME = "parent_role";

    public static final String KEY_GRACE_PERIOD = "grace_period";
    public static final String KEY_GENERATE_BILL = "generate_bill";
    public static final String KEY_PLAN_END_DATE = "plan_end_date";

    public static final String thirdPopupShown = "thirdPopupShown";
    public static final String thirdPopupShownTime = "thirdPopupShownTime";
    public static final String thirdPopupShownTimeSet = "thirdPopupShownTimeSet";

    public static final String splashCall = "splashCall";
    public static final String secondPopupShownTime = "secondPopupShownTime";
    public static final String secondPopupShownTimeSet = "secondPopupShownTimeSet";
    public static final String secondPopupShown = "secondPopupShown";
    /**
     * clearSharedPreferences sets this counter to 1 after clearing, together with the three keys
     * ending in _TAPTARGET declared further down.
     */
    public static final String KEY_TAPTARGET_PAYMENT = "tap_target_payment_counter";
    public static final String KEY_TAPTARGET_CUSTOMER_ADD = "tap_target_customer_add";
    /**
     * Written by setCompanyShow.
     */
    public static final String KEY_IS_COMPANY_SHOWN = "isCompanyShownNew";

    public static final String KEY_DISTRIBUTOR_NAME = "distributor_name";
    public static final String KEY_ROLE_NAME = "role_name";

    /*
     KEY_REMINDER_MESSAGE_TYPE: KEY for Type of reminder message behaviour
    */
    public static final String KEY_REMINDER_MESSAGE_TYPE = "reminder_message_type";

    public static final String KEY_IS_SWITCH = "isSwitch";

    /**
     * Name and number shown as the sender of SMS messages
     */
    public static final String KEY_MESSAGE_NUMBER = "message_number";
    /**
     * getSmsDisplayName and getSmsDisplayNameAsDistributor both read this key, but with opposite
     * priority against the parent or distributor name.
     */
    public static final String KEY_MESSAGE_NAME = "message_name";

    /**
     *  KEY_EARNINGS: News Paper Earnings
     */
    public static final String KEY_EARNINGS = "key_earnings";
    public final static String KEY_IS_LOGIN = "is_login";
    public static String KEY_CUSTOMER_ADD_TAPTARGET = "CUSTOMER_ADD_TAP_TARGET";
    public static String KEY_PRODUCT_LIST_TAPTARGET = "PRODUCT_LIST_TAP_TARGET";
    public static String KEY_CUSTOMER_LIST_TAPTARGET = "CUSTOMER_LIST_TAP_TARGET";
    public static String KEY_SMS_WALLET_AUTH_ACTIVE = "sms_wallet_auth_active";

    /**
     * Keys to get role based access from server
     * They are stored in Shared preference with same name
     */
    public static String KEY_CAN_UPDATE_SUBSCRIPTION = "update_sub";
    public static String KEY_CAN_ADD_CUSTOMER = "add_customer";
    public static String KEY_CAN_DELETE_CUSTOMER = "delete_customer";
    public static String KEY_CAN_EDIT_CUSTOMER = "edit_customer";
    public static String KEY_CAN_EDIT_BILLING = "edit_billing";
    public static String KEY_CAN_EDIT_CUSTOMER_STATUS = "customer_status";
    public static String KEY_CAN_GENERTAE_BILL = "can_generate_bill";
    public static String KEY_CAN_CHANGE_PAYMENT_DATE = "KEY_CAN_CHANGE_PAYMENT_DATE";
    public static String KEY_CHANGE_BILLING_DATES = "change_billing_dates";
    public static String KEY_CAN_BILL_EDIT = "can_edit_bill";
    public static String KEY_CAN_ADJUST_BALANCE = "can_adjust_balance";
    public static String KEY_CAN_DELETE_BALANCE = "can_delete_bill_or_payment";
    public static String KEY_ADD_PRODUCT = "KEY_ADD_PRODUCT";
    public static String KEY_DELETE_PRODUCT = "KEY_DELETE_PRODUCT";
    public static String KEY_EDIT_PRODUCT_RATE = "KEY_EDIT_PRODUCT_RATE";
    public static String KEY_COLLECT_PAYMEMT = "KEY_COLLECT_PAYMEMT";
    public static String KEY_SHOW_MONTHLY_COLLECTION = "KEY_SHOW_MONTHLY_COLLECTION";

    /**
     * clearSharedPreferences sets this to 1 right after clearing the file.
     */
    public final static String KEY_NEW_DOWNLOAD = "new_download";
    public final static String KEY_REFERRAL_CODE = "KEY_REFERRAL_CODE";
    public final static String KEY_MASTER_REFRESH = "master_refresh";


    public final static String KEY_PARENT_ID = "parent_id";
    public final static String KEY_DID = "did";
    /**
     * clearSharedPreferences writes the token passed to it into this key after clearing, so the
     * token survives only if the caller passes it in.
     */
    public final static String KEY_FIREBASE_TOKEN = "firebase_token";
    public static String KEY_IS_NEW_USER_GUIDE = "key_is_new_guide";

    /**
     * KEY_GST_NUMBER : This key represents to store GST Number
     * KEY_PREFIX : This key represents Prefix of Bill
     */
    public final static String KEY_GST_NUMBER = "vendor_gst_no";
    public final static String KEY_PREFIX = "invoice_pre_fix";
    /**
     * Private; it is read and changed only through getNotificationCount, onRecieveNotification and
     * setNotificationZero.
     */
    private static final String KEY_NOTIFICATION_COUNT = "notification_count";
    /**
     * getSmsDisplayNumber falls back to this number when no message number is stored and the
     * resolved role is not "9".
     */
    public static final String KEY_MOBILE = "mobile";

    /**
     * IS_ATTACHED_TO_NODAL_STATSU is a key for shared pref
     * which stores the nodal attachment status
     */
    public static String IS_ATTACHED_TO_NODAL_STATSU = "is_attached_to_nodal_status";
    public static final String KEY_LOAN = "loan";

    public static final String KEY_SMS_PER_DAY = "sms_shoot_days";
    public static String KEY_SHOOT_SMS_DAYS = "KEY_SHOOT_SMS_DAYS";

    public final static String KEY_FORCE_UPDATE_CANCEL = "force_update";

    // KEY to store limit of customers
    public static String KEY_CUSTOMER_LIMIT = "KEY_CUSTOMER_LIMIT";

    // Key to store if cable customer is automatic billing or not
    public static String KEY_AUTOMATIC_BILLING = "KEY_AUTOMATIC_BILLING";

    /**
     * Entry 16 of the permissions array, so it maps to permission code 85.
     */
    public static String KEY_EDIT_PRODUCT_DETAILS = "KEY_EDIT_PRODUCT_DETAILS";

    // KEY for paytm number
    public static String KEY_PAYTM = "paytm_no";

    // REVIEW TIME
    public static String KEY_REVIEW_TIME = "REVIEW_TIME";

    // SAVE CONTACT OR NOT
    public static String KEY_SAVE_CONTACT = "yes_or_no";

    public static final String KEY_MOBILE_PARENT = "KEY_MOBILE_PARENT";
    public static String WEB_DASHBOARD_YN = "WEB_DASHBOARD_YN";

    public static String KEY_VPA = "vpa";

    public static final String KEY_DOCUMENT = "KEY_DOCUMENT";

    // Key to store type for update
    public static String KEY_UPDATE_TYPE = "update_type";

    // Key to store normall app update type
    public static String NORMAL_UPDATE = "NORMAL_UPDATE";

    // Key to store update Version
    public static String KEY_UPDATE_VERSION = "update_version";

    // Key to store update message
    public static String KEY_UPDATE_MESSAGE = "update_message";

    // KEY latest version
    public static String KEY_LATEST_VERSION = "latest_version";

    // Values for the monthly payment message:
    // 1. Only balance message
    // 2. Only payment date message

    public static final String KEY_BILL_FREQUENCY = "bill_frequency";
    public static int VALUE_BALANCE_MESSAGE = 1;
    public static int VALUE_PAYMENT_MESSAGE = 2;

    public final static String KEY_CURRENCY_SYMBOL = "currency_symbol";
    public final static String KEY_CURRENCY_POSITION = "currency_position";
    public final static String KEY_CURRENCY_NAME = "currency_name";
    public final static String KEY_ADDRESS = "address";
    public final static String KEY_CREDENTIAL = "cred";
    public final static String KEY_COUNTRY = "country";
    public final static String KEY_COUNTRY_CODE = "country_code";
    public final static String KEY_STATE = "state";
    public final static String KEY_CITY = "city";
    public final static String KEY_SIG_TEXT = "sig_text";

    //Flags for Rating System
    public static final String RATING_BY_USER = "rating_by_user";
    public static final String RATING_FEEDBACK = "feedback";
    public static final String RATING_PLAYSTORE_STAR = "playstore_rating";

    public static String KEY_IS_LOCK_ENABLE = "isLockEnable";

    // Key is already executed once.
    private static final String KEY_IS_FIRST_RUN = "KEY_IS_FIRST_RUN";


    /**
     * Show date range in dashboard screen
     */
    public final static String KEY_DATA_SHOW_DATE_RANGE = "data_show_on_date_range";


    /**
     * Block key to get status of customer if he is blocked or not
     */
    public static final String KEY_BLOCK = "key_block";


    /**
     * Index i maps to permission code 69 + i in setSharedBooleanPermision, so new entries must
     * only be appended at the end. A new entry also needs its own line in removeAllPermision,
     * which writes indices 0 to 17 one by one.
     */
    private static final String[] permissions = {
            //0 KEY_CAN_UPDATE_SUBSCRIPTION,
            KEY_CAN_UPDATE_SUBSCRIPTION,
            //1 KEY_CAN_ADD_CUSTOMER,
            KEY_CAN_ADD_CUSTOMER,
            //2 KEY_CAN_DELETE_CUSTOMER
            KEY_CAN_DELETE_CUSTOMER,
            //3 KEY_CAN_EDIT_CUSTOMER
            KEY_CAN_EDIT_CUSTOMER,
            //4 KEY_CAN_EDIT_BILLING
            KEY_CAN_EDIT_BILLING,
            //5 KEY_CAN_EDIT_CUSTOMER_STATUS
            KEY_CAN_EDIT_CUSTOMER_STATUS,
            //6 KEY_CAN_GENERTAE_BILL
            KEY_CAN_GENERTAE_BILL,
            //7 KEY_CAN_CHANGE_PAYMENT_DATE
            KEY_CAN_CHANGE_PAYMENT_DATE,
            //8 KEY_CHANGE_BILLING_DATES
            KEY_CHANGE_BILLING_DATES,
            //9 KEY_CAN_BILL_EDIT
            KEY_CAN_BILL_EDIT,
            //10 KEY_CAN_ADJUST_BALANCE
            KEY_CAN_ADJUST_BALANCE,
            //11 KEY_CAN_DELETE_BALANCE
            KEY_CAN_DELETE_BALANCE,
            //12 KEY_ADD_PRODUCT, 13 KEY_DELETE_PRODUCT
            KEY_ADD_PRODUCT, KEY_DELETE_PRODUCT,
            //14 KEY_EDIT_PRODUCT_RATE
            KEY_EDIT_PRODUCT_RATE,

            //15 KEY_COLLECT_PAYMEMT
            KEY_COLLECT_PAYMEMT,

            //16 KEY_EDIT_PRODUCT_DETAILS
            KEY_EDIT_PRODUCT_DETAILS,

            //17 KEY_SHOW_MONTHLY_COLLECTION
            KEY_SHOW_MONTHLY_COLLECTION

    };


    /**
     * Private, so the class is used only through its static members.
     */
    private SharedPreferencesManager() {

    }

    /**
     * Opens the file on each call rather than caching it. A null context throws
     * NullPointerException here, so the getters fail on null, while the setters that check for
     * null skip the write.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getSharedPreferencesGuide(Context context) {
        return context.getSharedPreferences(GUIDE_SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is absent, so callers cannot tell an empty stored value from a
     * missing one.
     */
    public static String getSharedString(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    /**
     * The default is handed straight to SharedPreferences and is returned only when the key is
     * absent.
     */
    public static String getSharedString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * The write goes through apply, so later reads in this process see the new value at once while
     * the disk write happens in the background; a null context makes the call a no-op.
     */
    public static void setSharedString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * A missing key reads as 0.
     */
    public static int getSharedInt(Context context, String key) {
        return getSharedPreferences(context).getInt(key, 0);
    }

    public static int getSharedInt(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    /**
     * Same pattern as setSharedString: one editor and one apply, and nothing is written when the
     * context is null.
     */
    public static void setSharedInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * A missing key reads as 0.
     */
    public static long getSharedLong(Context context, String key) {
        return getSharedPreferences(context).getLong(key, 0);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getSharedBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * Reads a permission flag from the main file using the application context; a flag never
     * written reads as false, so a permission counts as not granted until
     * setSharedBooleanPermision stores true for it.
     */
    public static boolean getSharedBooleanPermission(String key) {
        return getSharedPreferences(MyApplication.getApp()).getBoolean(key, false);
    }

    /**
     * Worked range: code 69 writes permissions[0] and code 86 writes permissions[17], while 68 or
     * 87 fail the bounds test and are ignored without writing anything.
     */
    public static void setSharedBooleanPermision(int key, boolean value) {
        // Permission codes start at 69, mapping to index 0 of permissions
        if (key >= 69 && permissions.length > (key - 69)) {
            SharedPreferences sharedPreferences = getSharedPreferences(MyApplication.getApp());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(permissions[key - 69], value);
            editor.apply();
        }
    }

    /**
     * Sets all 18 permission flags to false in one editor, committed by a single apply.
     */
    public static void removeAllPermision() {
        SharedPreferences sharedPreferences = getSharedPreferences(MyApplication.getApp());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(permissions[0], false);
        editor.putBoolean(permissions[1], false);
        editor.putBoolean(permissions[2], false);
        editor.putBoolean(permissions[3], false);
        editor.putBoolean(permissions[4], false);
        editor.putBoolean(permissions[5], false);
        editor.putBoolean(permissions[6], false);
        editor.putBoolean(permissions[7], false);
        editor.putBoolean(permissions[8], false);
        editor.putBoolean(permissions[9], false);
        editor.putBoolean(permissions[10], false);
        editor.putBoolean(permissions[11], false);
        editor.putBoolean(permissions[12], false);
        editor.putBoolean(permissions[13], false);
        editor.putBoolean(permissions[14], false);
        editor.putBoolean(permissions[15], false);

        editor.putBoolean(permissions[16], false);
        editor.putBoolean(permissions[17], false);

        editor.apply();
    }

    /**
     * Requires a non-null context, because getSharedPreferences is called on it with no check
     * first.
     */
    public static void setSharedLong(Context context, String key, long value) {

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * After each write it also calls MyApplication.initCrashlytics(), so every boolean stored
     * through this method, whatever its key, triggers that call; a null context skips both the
     * write and the call.
     */
    public static void setSharedBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
            MyApplication.initCrashlytics();
        }
    }

    /**
     * Reads KEY_ROLE_NAME and, only when it is exactly "12", returns the parent role instead; any
     * other value, including "" when nothing is stored, is returned unchanged. Example: role "12"
     * with parent role "5" gives "5", and role "3" gives "3".
     */
    public static String getRole() {
        String userType = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_ROLE_NAME, "");
        if (userType.equals("12")) {
            userType = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_PARENT_ROLE_NAME, "");
        }
        return userType;
    }

    public static String getParentRole() {
        return getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_PARENT_ROLE_NAME, "");
    }

    /**
     * Captures the current language and the attribution values, clears every key of the main file,
     * then restores those values and seeds the start-up counters. The reads must come before the
     * clear, because after it every getter returns only its default.
     */
    public static void clearSharedPreferences(Context context, String firebaseToken) {
        String language = LocaleHelper.getLanguage(context);


        String networkTag = getSharedString(context, link_network);
        String sourceTag = getSharedString(context, link_source);
        String mediumTag = getSharedString(context, link_medium);
        String termTag = getSharedString(context, link_term);
        String contentTag = getSharedString(context, link_content);
        String nameTag = getSharedString(context, link_name);

        String referrerClickTime = getSharedString(context, referrer_click_time);
        String installTime = getSharedString(context, app_install_time);
        String instantExperienceLaunched = getSharedString(context, instant_experience_launched);

        // Clears only the APP_SETTINGS file; the guide file keeps its values.
        getSharedPreferences(context).edit().clear().apply();
        // From here each value is written with its own editor and apply; these writes come after
        // the clear in the same process, so the clear does not wipe them.
        setSharedInt(context, KEY_NEW_DOWNLOAD, 1);
        setSharedInt(context, KEY_CUSTOMER_ADD_TAPTARGET, 1);
        setSharedInt(context, KEY_CUSTOMER_LIST_TAPTARGET, 1);
        setSharedInt(context, KEY_PRODUCT_LIST_TAPTARGET, 1);
        setSharedInt(context, KEY_TAPTARGET_PAYMENT, 1);
        setSharedString(context, KEY_FIREBASE_TOKEN, firebaseToken);
        setSharedString(context, link_network, networkTag);
        setSharedString(context, link_source, sourceTag);

        setSharedString(context, link_medium, mediumTag);
        setSharedString(context, link_term, termTag);
        setSharedString(context, link_content, contentTag);
        setSharedString(context, link_name, nameTag);
        setSharedString(context, referrer_click_time, referrerClickTime);
        setSharedString(context, app_install_time, installTime);
        setSharedString(context, instant_experience_launched, instantExperienceLaunched);

        // Reapplies, through LocaleHelper, the language read before the clear.
        LocaleHelper.setLocale(context, language);

    }

    /**
     * Writes to the guide file using the application context rather than one passed in by the
     * caller.
     */
    public static void setSharedBooleanGuide(String key, boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferencesGuide(MyApplication.getApp());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing count reads as 0.
     */
    public static int getNotificationCount() {
        return getSharedPreferences(MyApplication.getApp()).getInt(KEY_NOTIFICATION_COUNT, 0);
    }

    /**
     * Reads the stored count and writes it back plus one, so 3 becomes 4; after
     * setNotificationZero the next call stores 1.
     */
    public static void onRecieveNotification() {
        SharedPreferences sharedPreferences = getSharedPreferences(MyApplication.getApp());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_NOTIFICATION_COUNT, getNotificationCount() + 1);  // Increase the notification count by one
        editor.apply();
    }

    /**
     * Writes 0 rather than removing the key; getNotificationCount returns 0 in both cases.
     */
    public static void setNotificationZero() {
        SharedPreferences sharedPreferences = getSharedPreferences(MyApplication.getApp());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_NOTIFICATION_COUNT, 0); // Reset the notification count to 0
        editor.apply();
    }

    public static void setCompanyShow(boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences(MyApplication.getApp());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_COMPANY_SHOWN, value);
        editor.apply();
    }

    /**
     * True when either the role resolved by getRole or the stored parent role is "5"; since
     * getRole already swaps "12" for the parent role, a role of "12" with parent role "5" passes
     * both tests.
     */
    public static boolean isRoleCable() {
        if (getRole().equalsIgnoreCase("5") || getParentRole().equalsIgnoreCase("5")) {
            return true;
        }
        return false;

    }

    /**
     * True for any of the codes 6, 7, 8 or 16 in either the resolved role or the parent role, the
     * same result as isRoleWater, isRoleMilk, isRoleTiffin or isRoleDhobi. Each test reads
     * preferences again, and evaluation stops at the first match.
     */
    public static boolean isRoleWaterMilkTiffin() {
        if (getRole().equalsIgnoreCase("6") || getParentRole().equalsIgnoreCase("6") ||
                getRole().equalsIgnoreCase("7") || getParentRole().equalsIgnoreCase("7") ||
                getRole().equalsIgnoreCase("8") || getParentRole().equalsIgnoreCase("8") ||
                getRole().equalsIgnoreCase("16") || getParentRole().equalsIgnoreCase("16")) {
            return true;
        }
        return false;

    }

    /**
     * Same pattern for the codes 5, 11, 14 and 13, giving the same result as isRoleCable,
     * isRoleISP, isRoleCoaching or isRoleGym.
     */
    public static boolean isRoleCableISPGymCoaching() {
        if (getRole().equalsIgnoreCase("5") || getParentRole().equalsIgnoreCase("5") ||
                getRole().equalsIgnoreCase("11") || getParentRole().equalsIgnoreCase("11") ||
                getRole().equalsIgnoreCase("14") || getParentRole().equalsIgnoreCase("14") ||
                getRole().equalsIgnoreCase("13") || getParentRole().equalsIgnoreCase("13")) {
            return true;
        }
        return false;

    }

    /**
     * Like the other single-code checks below, it compares both roles with equalsIgnoreCase, which
     * for these digit-only codes acts as plain equality.
     */
    public static boolean isRoleISP() {
        if (getRole().equalsIgnoreCase("11") || getParentRole().equalsIgnoreCase("11")) {
            return true;
        }
        return false;

    }

    public static boolean isRoleRent() {
        if (getRole().equalsIgnoreCase("15") || getParentRole().equalsIgnoreCase("15")) {
            return true;
        }
        return false;

    }

    public static boolean isRoleWater() {
        if (getRole().equalsIgnoreCase("6") || getParentRole().equalsIgnoreCase("6")) {
            return true;
        }
        return false;

    }

    public static boolean isRoleMilk() {
        if (getRole().equalsIgnoreCase("7") || getParentRole().equalsIgnoreCase("7")) {
            return true;
        }
        return false;

    }

    public static boolean isRoleDhobi() {
        if (getRole().equalsIgnoreCase("16") || getParentRole().equalsIgnoreCase("16")) {
            return true;
        }
        return false;

    }

    public static boolean isRoleTiffin() {
        if (getRole().equalsIgnoreCase("8") || getParentRole().equalsIgnoreCase("8")) {
            return true;
        }
        return false;

    }

    public static boolean isRoleNewspaper() {
        if (getRole().equalsIgnoreCase("3") || getParentRole().equalsIgnoreCase("3")) {
            return true;
        }
        return false;

    }

    public static boolean isRoleGym() {
        if (getRole().equalsIgnoreCase("13") || getParentRole().equalsIgnoreCase("13")) {
            return true;
        }
        return false;

    }

    public static boolean isRoleCoaching() {
        if (getRole().equalsIgnoreCase("14") || getParentRole().equalsIgnoreCase("14")) {
            return true;
        }
        return false;

    }


    /**
     * Unlike the other role checks, it tests only the resolved role and not the parent role, so a
     * role of "3" with parent role "9" returns false.
     */
    public static boolean isRoleAgent() {
        if (getRole().equalsIgnoreCase("9")) {
            return true;
        }
        return false;
    }

    /**
     * Writes false explicitly under the private first-run key, using the application context.
     */
    public static void setFirstRunFalse() {
        SharedPreferences sharedPreferences = getSharedPreferences(MyApplication.getApp());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_FIRST_RUN, false);
        editor.apply();
    }


    /**
     * Prefers the stored message number and falls back only when it is empty or missing: to the
     * parent number when the resolved role is "9", and otherwise to KEY_MOBILE. Example: with no
     * message number, a role of "12" whose parent role is "9" yields the parent number.
     */
    public static String getSmsDisplayNumber() {
        String message_number = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_MESSAGE_NUMBER, "");
        if (TextUtils.isEmpty(message_number)) {
            if (getRole().equals("9")) {
                message_number = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_PARENT_NUMBER, "");
            } else {
                message_number = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_MOBILE, "");
            }
        }
        return message_number;
    }

    /**
     * Both branches try KEY_MESSAGE_NAME first; the role only chooses the fallback, which is
     * KEY_PARENT_NAME for role "9" and KEY_DISTRIBUTOR_NAME for any other role. The result is ""
     * when both are empty.
     */
    public static String getSmsDisplayName() {
        if (getRole().equals("9")) {
            String message_name = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_MESSAGE_NAME, "");
            if (TextUtils.isEmpty(message_name)) {
                message_name = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_PARENT_NAME, "");
            }
            return message_name;
        } else {
            String message_name = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_MESSAGE_NAME, "");
            if (TextUtils.isEmpty(message_name)) {
                message_name = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_DISTRIBUTOR_NAME, "");
            }
            return message_name;
        }
    }

    /**
     * Reverses the priority of getSmsDisplayName: the parent name for role "9", or the distributor
     * name otherwise, comes first, and KEY_MESSAGE_NAME is used only when that name is empty.
     */
    public static String getSmsDisplayNameAsDistributor() {
        if (getRole().equals("9")) {
            String message_name = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_PARENT_NAME, "");
            if (TextUtils.isEmpty(message_name)) {
                message_name = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_MESSAGE_NAME, "");
            }
            return message_name;
        } else {
            String message_name = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_DISTRIBUTOR_NAME, "");
            if (TextUtils.isEmpty(message_name)) {
                message_name = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_MESSAGE_NAME, "");
            }
            return message_name;
        }
    }

    /**
     * Private key, written only through setAgentName.
     */
    private static final String AGENT_NAME = "AGENT_NAME";

    /**
     * Falls back to the distributor name when no agent name is stored or the stored one is empty.
     */
    public static String getAgentName() {
        String name = getSharedPreferences(MyApplication.getApp()).getString(AGENT_NAME, "");
        if (TextUtils.isEmpty(name)) {
            name = getSharedPreferences(MyApplication.getApp()).getString(SharedPreferencesManager.KEY_DISTRIBUTOR_NAME, "");
        }
        return name;
    }

    public static void setAgentName(String name) {
        SharedPreferences sharedPreferences = getSharedPreferences(MyApplication.getApp());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AGENT_NAME, name);
        editor.apply();
    }
}
