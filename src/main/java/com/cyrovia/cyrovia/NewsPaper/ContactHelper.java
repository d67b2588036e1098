package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reads and writes the phone's contacts. Without the contacts permission the lookups find
 * nothing and the inserts return false.
 */
public class ContactHelper {

    /**
     * Phone rows (with ContactsContract.CommonDataKinds.Phone.NUMBER) of the contacts whose display
     * name equals the given name. The caller closes the cursor.
     */
    public static Cursor getContactCursor(ContentResolver contentResolver, String name) {
        try {
            return contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?",
                    new String[]{name}, null);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
            return null;
        }
    }

    /**
     * True when a saved contact has this phone number (matched the way the dialer matches
     * numbers, so "+91 98765 43210" finds "9876543210").
     */
    public static boolean contactExists(Activity activity, String number) {
        if (number == null || number.trim().isEmpty()) {
            return false;
        }
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = activity.getContentResolver().query(lookupUri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
            return false;
        }
    }

    /**
     * Saves a new phone contact with the name and one or two mobile numbers (empty numbers are
     * left out). Returns whether the contact was written.
     */
    public static boolean insertContact(ContentResolver contentResolver, String name, String mobile1, String mobile2) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());
        for (String mobile : new String[]{mobile1, mobile2}) {
            if (mobile != null && !mobile.trim().isEmpty()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile.trim())
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }
        }
        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            Log.d("Exception", e.toString());
            return false;
        }
    }

    /**
     * As above, but first makes sure the activity may write contacts. Without the permission it
     * asks for it and saves nothing this time.
     */
    public static boolean insertContact(Activity activity, ContentResolver contentResolver, String name, String mobile1, String mobile2) {
        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(activity);
        if (!marshMallowPermission.checkPermissionForWRITE_CONTACTS()) {
            marshMallowPermission.requestPermissionForWRITE_CONTACTS();
            return false;
        }
        return insertContact(contentResolver, name, mobile1, mobile2);
    }
}
