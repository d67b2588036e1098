/*
 * onStartCommand first creates the notification channel and enters the foreground. A worker thread
 * then queries the contacts provider and hands the list to MyApplication in a single set call,
 * only once the list is complete. Last, it leaves the foreground and stops the service with the
 * same startId. The main thread never runs the query.
 */
package com.cyrovia.cyrovia.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every phone number of the phone's contacts into MyApplication's contact list, which the
 * add-customer screens use for name and mobile suggestions. Runs as a short foreground service and
 * stops itself when the list is loaded.
 */
public class GetAllContact extends Service {
    /**
     * Any fixed non-zero id works here, because startForeground rejects an id of 0.
     */
    private static final int NOTIFICATION_ID = 32234;
    private static final String CHANNEL_ID = "contacts";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundService requires startForeground within a few seconds.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Older versions ignore the channel id given to the
        // builder.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "Cyrovia channel", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Loading contacts...");
        // From Android 14 the service type must be passed to startForeground. The short-service
        // type fits a task that ends soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        } else {
            startForeground(NOTIFICATION_ID, builder.build());
        }

        // The query runs off the main thread because a large address book can take a while. The
        // service stops itself from this thread once the list is stored.
        new Thread(() -> {
            MyApplication.getApp().setContactModels(readContacts());
            // true removes the notification as well as leaving the foreground.
            stopForeground(true);
            stopSelf(startId);
        }).start();
        // If the process dies before loading ends, the system does not restart the service, and
        // the stored list stays as it was.
        return START_NOT_STICKY;
    }

    /**
     * One entry per phone number, ordered by name. A contact with two numbers gives two entries.
     */
    private List<ContactModel> readContacts() {
        List<ContactModel> contacts = new ArrayList<>();
        // The order of these columns fixes the indexes 0 to 3 read below.
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        // Try-with-resources closes the cursor even when a row throws. query may return null,
        // which the loop condition checks.
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                ContactModel contact = new ContactModel();
                contact.setId(cursor.getString(0));
                contact.setName(cursor.getString(1));
                contact.setMobileNumber(cursor.getString(2));
                String photo = cursor.getString(3);
                // A contact without a photo leaves photoURI unset instead of parsing null.
                if (photo != null) {
                    contact.setPhotoURI(Uri.parse(photo));
                }
                contacts.add(contact);
            }
        } catch (Exception e) {
            // Any failure, a missing contacts permission included, is only logged, and the rows
            // read before it are still returned.
            Log.d("Exception", e.toString());
        }
        return contacts;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
