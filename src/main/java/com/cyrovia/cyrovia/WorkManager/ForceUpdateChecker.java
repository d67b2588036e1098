/*
 * Decides from Firebase Remote Config values whether the installed app is older than a remote
 * version code. If it is, a listener is told which kind of update to offer, together with a store
 * address read from the same config. A Builder collects the context and the listener, and check
 * reads the config, compares the versions and calls at most one listener method. It uses whatever
 * values are already active in the remote config instance and starts no fetch itself.
 */
package com.cyrovia.cyrovia.WorkManager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ForceUpdateChecker {
    private static final String TAG = ForceUpdateChecker.class.getSimpleName();

    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_NORMAL_UPDATE_REQUIRED = "is_normal_update_enable";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";

    private final Context context;
    private final OnUpdateNeededListener onUpdateNeededListener;

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
        void onNormalUpdateNeeded(String updateUrl);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        final long currentVersionCode = remoteConfig.getLong(KEY_CURRENT_VERSION);
        final int appVersionCode = getAppVersion(context);
        final String updateUrl = remoteConfig.getString(KEY_UPDATE_URL);

        // The forced flag takes precedence, and when it is true the normal flag is never read.
        // With a remote version of 42 and an installed version of 40, forced on calls
        // onUpdateNeeded, while forced off with normal on calls onNormalUpdateNeeded. An installed
        // version equal to or above the remote one triggers nothing.
        if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            if (currentVersionCode > appVersionCode) {
                if (onUpdateNeededListener != null) {
                    onUpdateNeededListener.onUpdateNeeded(updateUrl);
                }
            }
        } else {
            if (remoteConfig.getBoolean(KEY_NORMAL_UPDATE_REQUIRED)) {
                if (currentVersionCode > appVersionCode) {
                    if (onUpdateNeededListener != null) {
                        onUpdateNeededListener.onNormalUpdateNeeded(updateUrl);
                    }
                }

            }

        }
    }

    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        // Returns 0 when the package lookup fails, so any positive remote version then counts as
        // newer.
        return 0;
    }

    public static class Builder {

        private final Context context;
        private OnUpdateNeededListener onUpdateNeededListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.onUpdateNeededListener = onUpdateNeededListener;
            return this;
        }

        public ForceUpdateChecker build() {
            return new ForceUpdateChecker(context, onUpdateNeededListener);
        }

        /**
         * Builds and runs the check straight away, and returns the checker so that check can be
         * called on it again later.
         */
        public ForceUpdateChecker check() {
            ForceUpdateChecker forceUpdateChecker = build();
            forceUpdateChecker.check();

            return forceUpdateChecker;
        }
    }
}
