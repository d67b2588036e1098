package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

/**
 * Watches one table URI while the screen that registered it is in front, and traces each change.
 * The screens register it in onResume and unregister it in onPause; the lists themselves reload
 * through their loaders, and saves start the "SYNC" work themselves, so nothing more is done here.
 */
public class TableObserver extends ContentObserver {

    public Activity mActivity;
    public Context mContext;

    public TableObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log.d("TableObserver", "Table changed: " + uri + " on "
                + (mActivity != null ? mActivity.getClass().getSimpleName() : "-"));
    }
}
