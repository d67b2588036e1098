/*
 * Static helpers that show alert dialogs and check user input before records are saved. Each check
 * method returns true when the input passes; otherwise it shows a message through getbuilder and
 * returns false, so callers only need to test the result. Name and subscription checks query the
 * product, customer or subscription tables through the content resolver, and they close every
 * cursor they open. The dialog helpers catch any exception, log it and show nothing.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;

public class CheckConstraint {

    /**
     * Shows a message with a single OK button that cannot be cancelled. The context must be an
     * Activity: any other context throws ClassCastException, which the catch logs, and no dialog
     * appears. The isFinishing check skips showing a dialog on an activity that is going away.
     */
    public static void getbuilder(Context context, String message){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(R.string.ok,(dialog, which) -> dialog.dismiss());
            builder.setMessage(message);
            builder.setCancelable(false);
            if (!((Activity) context).isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Pressing OK closes the dialog and then finishes the given activity as well.
     */
    public static void getbuilderWarning(Activity context, String message){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(R.string.ok,(dialog, which) -> {
                dialog.dismiss();
                context.finish();
            });
            builder.setMessage(message);
            builder.setCancelable(false);
            if (!context.isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }
    /**
     * This dialog stays cancellable, and its neutral button also stores true under the "askAgain"
     * preference before it closes.
     */
    public static void getbuilderAsk(Context context, String message){
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(R.string.ok,(dialog, which) -> dialog.dismiss());
            builder.setNeutralButton(context.getString(R.string.dontShowAgain),(dialog, which) -> {
                dialog.dismiss();
                SharedPreferencesManager.setSharedBoolean(context, "askAgain", true);
            });
            builder.setMessage(message);
            if (!((Activity) context).isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Writes 4 to KEY_UPDATE_VERSION before the dialog is shown, so the value is stored even if
     * showing fails; the dialog has no buttons and cannot be cancelled, so the user cannot close
     * it.
     */
    public static void getbuilderHang(Context context, String message) {
        try {
            SharedPreferencesManager.setSharedInt(context, SharedPreferencesManager.KEY_UPDATE_VERSION, 4);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.create().show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Same dialog as getbuilderHang, with no buttons and no cancelling, but it writes no
     * preference.
     */
    public static void HangAgentApp(Context context, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.create().show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Returns a builder holding only the message, for the caller to add buttons to; it returns
     * null if building throws, so callers must check for null.
     */
    public static AlertDialog.Builder justBuilder(Context context, String message){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            return builder;
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        return null;
    }

    public static boolean checkProductName(Context c, String productName) {

        // Every character that is not an ASCII letter or digit becomes a space, so "Milk-2L" is
        // checked as "Milk 2L", and a name made only of symbols is not empty here.
        productName = productName.replaceAll("[^a-zA-Z0-9]", " ");

        if (productName.isEmpty()){
            getbuilder(c, c.getString(R.string.empty_product_name));
            return false;
        }

        // The comparison lowers both sides, so "MILK" clashes with an existing "milk".
        String selection = "LOWER(product_name) = LOWER(\"" + productName + "\")";
        Cursor cc = c.getContentResolver().query(DbContract.product_Entry.CONTENT_URI, null, selection, null, null);
        if (cc!=null && cc.moveToFirst()){
            getbuilder(c, c.getString(R.string.product_already_exists));
            cc.close();
            return false;
        }
        if (cc != null) cc.close();
        return  true;
    }

    /**
     * Returns the name from the first matching row, or "" when no product has that server id; the
     * id is escaped before it goes into the selection.
     */
    public static String GetProductNameFromServerId(Context c, String server_pid) {

        String name = "";
        Cursor cursor = null;
        String[] projection = {"product_name"};
        String selection = "server_pid = " + DatabaseUtils.sqlEscapeString(server_pid);
        cursor = c.getContentResolver().query(DbContract.product_Entry.CONTENT_URI, projection, selection, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        if(cursor != null){
            cursor.close();
        }

        return  name;
    }

    /**
     * Allows at most one of the three rate kinds, and the first clashing pair decides the message:
     * with all three set, the date-and-day message is shown.
     */
    public static boolean checkProductRate(Context c, boolean date_rate, boolean specific_rate, boolean monthly_rate){

        if(date_rate && specific_rate){
            getbuilder(c, c.getString(R.string.both_date_and_day));
            return false;
        }else if(date_rate && monthly_rate){
            getbuilder(c, c.getString(R.string.both_date_and_month));
            return false;
        }else if(specific_rate && monthly_rate){
            getbuilder(c, c.getString(R.string.both_day_and_month));
            return false;
        }
        return true;
    }

    public static boolean checkCustomerName(Context c, String full_name){

        if(full_name.isEmpty()){
            getbuilder(c, c.getString(R.string.empty_customer_name));
            return false;
        }

        // The name is escaped and both sides are lowered, so duplicates are found regardless of
        // case; the cursor is closed before the dialog opens.
        String selection = "LOWER(full_name) = LOWER("
                + DatabaseUtils.sqlEscapeString(full_name) + ")";
        Cursor cc = c.getContentResolver().query(DbContract.customer_Entry.CONTENT_URI, null, selection, null, null);
        if (cc!=null && cc.moveToFirst()){
            String msg = c.getString(R.string.customer_already_exists);
            cc.close();
            getbuilder(c, msg);
            return false;
        }
        if (cc != null) cc.close();

        return true;
    }

    public static boolean checkEmpty(Context c, String full_name, String field){

        if(full_name.isEmpty()){
            // The message is the field name followed directly by the cant_be_empty string.
            getbuilder(c, field + c.getString(R.string.cant_be_empty));
            return false;
        }

        return true;
    }

    public static boolean checkUserName(Context c, String username) {
        // Only the length is tested: any 10 characters pass, and "98765" fails.
        if(username.length() != 10){
            getbuilder(c, c.getString(R.string.mobile_length_check));
            return false;
        }
        return  true;
    }

    public static boolean checkPassword(Context c, String password) {
        // Fewer than six characters fails; no other rule is applied.
        if(password.length() < 6){
            getbuilder(c, c.getString(R.string.password_check));
            return false;
        }
        return  true;
    }

    public static boolean checkNotzero(Context c, int code, String countryName) {
        if(code == 0){
            // The message shown is whatever text the caller passes as countryName.
            getbuilder(c, countryName);
            return false;
        }
        return  true;
    }

    public static boolean checkSubscription(Context c, int cid, int pid){
        // Any existing subscription row with both the customer id and the product id counts as a
        // duplicate.
        String selection = "customer_id = " + cid + " and "
                + "product_id = " + pid;
        Cursor cc = c.getContentResolver().query(DbContract.subscription_Entry.CONTENT_URI, null, selection, null,null);
        if(cc != null && cc.moveToFirst()) {
            getbuilder(c, c.getString(R.string.subscription_alreay_exists));
            cc.close();
            return false;
        }else {
            if (cc != null) cc.close();
            return true;
        }
    }

    public static boolean checkProductNameUpdate(Context c, String productName){
        // Unlike checkProductName, this treats null as empty and checks the name exactly as typed,
        // escaped, without replacing any characters.
        if(TextUtils.isEmpty(productName)) {
            CheckConstraint.getbuilder(c, c.getString(R.string.empty_name));
            return false;
        }
        else{
            String selection = "LOWER(product_name) = LOWER(" + DatabaseUtils.sqlEscapeString(productName) + ")";
            Cursor cc = c.getContentResolver().query(DbContract.product_Entry.CONTENT_URI, null, selection, null, null);
            if (cc != null && cc.moveToFirst() ) {
                getbuilder(c, c.getString(R.string.product_already_exists));
                cc.close();
                return false;
            }
            if (cc != null) cc.close();
        }
        return true;
    }

    public static boolean checkInternet(Context context) {
        if (!Utility.isCyroViaOnline(context)) {
            getbuilder(context, context.getString(R.string.no_network));
            return false;
        }
        return true;
    }


    /**
     * A name unchanged but for its case passes without a query: the customer herself is no clash.
     */
    public static boolean checkCustomerNameUpdate(Context c, String productOld, String productNew) {
        if(TextUtils.isEmpty(productNew)) {
            getbuilder(c, c.getString(R.string.empty_name));
            return false;
        }
        else{

            // "Asha" renamed to "ASHA" returns here before any query is made.
            if(productOld.equalsIgnoreCase(productNew)){
                return true;
            }

            String selection = "LOWER(full_name) = LOWER(" + DatabaseUtils.sqlEscapeString(productNew) + ")";
            Cursor cc = c.getContentResolver().query(DbContract.customer_Entry.CONTENT_URI, null, selection, null, null);
            if (cc != null && cc.moveToFirst()) {
                getbuilder(c, c.getString(R.string.customer_already_exists));
                c.getString(R.string.customer_already_exists);
                cc.close();
                return false;
            }
            if (cc != null) cc.close();

        }
        return true;
    }

    public static boolean checkEqualString(Context context, String a, String b, String message) {
        // The comparison is exact and case-sensitive, and a must not be null.
        if(a.equals(b)){
            return true;
        }
        getbuilder(context, message);
        return false;
    }

    public static boolean checkProductRate(Context c, boolean date_rate, boolean specific_rate, boolean monthly_rate, boolean isProductRatesValid){

        // A true isProductRatesValid skips every pair test; otherwise this behaves like the
        // three-flag overload.
        if(isProductRatesValid) return true;

        if(date_rate && specific_rate){
            getbuilder(c, c.getString(R.string.both_date_and_day));
            return false;
        }else if(date_rate && monthly_rate){
            getbuilder(c, c.getString(R.string.both_date_and_month));
            return false;
        }else if(specific_rate && monthly_rate){
            getbuilder(c, c.getString(R.string.both_day_and_month));
            return false;
        }
        return true;
    }
}
