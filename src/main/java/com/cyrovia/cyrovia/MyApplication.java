/*
 * Sets up process-wide services when the app starts: default-font injection, Branch, a shared
 * Picasso instance, the Freshchat SDK with two local broadcast receivers, and Firebase Remote
 * Config, whose two boolean flags are copied into shared preferences after a fetch and activation.
 * It also holds process-wide state: the application instance, a static subscription list and a
 * contact list. The static analytics helpers reach that state through getApp(). They turn spaces
 * in event names into underscores and tag each event with the "did" user id from preferences.
 * getApp() is assigned only in onCreate, so none of the static helpers may run before onCreate.
 */
package com.cyrovia.cyrovia;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.UnreadCountCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.WorkManager.AppWorker;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.ContactModel;
import com.cyrovia.cyrovia.model.Restore;
import com.cyrovia.cyrovia.model.Subscriptions;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyApplication extends MultiDexApplication implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Null until onCreate assigns it; every static helper that calls getApp() relies on that
     * having happened.
     */
    private static MyApplication app;

    /**
     * The getter returns this same list and the setter swaps the reference, so a caller that
     * mutates the returned list changes what every other caller sees.
     */
    private static List<Subscriptions> addedSubscriptionsInstance = new ArrayList<>();
    public static List<String> demoList = new ArrayList<>();
    /**
     * Filled lazily by getFreshchatInstance and reused afterwards.
     */
    private Freshchat freshchat;
    public static boolean isSaved = false;


    private List<ContactModel> contactModels = new ArrayList<>();


    /**
     * Handles the Freshchat unread-count-changed local broadcast by asking the SDK for the count
     * asynchronously; the result callback does nothing with the value.
     */
    private final BroadcastReceiver unreadCountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Freshchat freshchatInstance = Freshchat.getInstance(getApplicationContext());
            freshchatInstance.getUnreadCountAsync(new UnreadCountCallback() {
                @Override
                public void onResult(FreshchatCallbackStatus freshchatCallbackStatus, int i) {

                }
            });
        }
    };

    /**
     * Fires when Freshchat reports a newly generated restore id. It reads the id from the current
     * Freshchat user and sends it to the server only if it is non-null and non-empty.
     */
    private final BroadcastReceiver restoreIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String restoreId = Freshchat.getInstance(getApplicationContext()).getUser().getRestoreId();
            if (restoreId != null && !restoreId.isEmpty()) {
                UpdateRestoreToken(restoreId);

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("onCreate Application","onCreate Application");
        // Assigned before any other setup so that code reached from the steps below gets this
        // instance from getApp().
        app = this;

        // Inflated text views get Poppins Regular by default; views that set the fontPath
        // attribute use their own font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Poppins-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        Branch.getAutoInstance(this);

        Picasso.Builder picassoBuilder = new Picasso.Builder(this);
        // The second argument is the disk cache limit in bytes; Integer.MAX_VALUE leaves the cache
        // effectively uncapped.
        picassoBuilder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));

        // Picasso throws if a singleton already exists, so this must run before any other code
        // obtains the default Picasso instance.
        Picasso.setSingletonInstance(picassoBuilder.build());
        // Both steps share one try block, so if Freshchat initialisation throws, the receivers are
        // never registered. The exception is only logged and startup continues.
        try {
            initialiseFreshchat();
            registerBroadcastReceiver();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }
            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        FirebaseRemoteConfig mfirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // Sets the default minimum fetch interval to one hour.
        configSettingsBuilder.setMinimumFetchIntervalInSeconds(3600);
        mfirebaseRemoteConfig.setConfigSettingsAsync(configSettingsBuilder.build());
        // These XML defaults are the values the flags read until fetched values are activated.
        mfirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // This call passes its own 60-second cache expiration instead of the one-hour default.
        // Values are activated only when the fetch succeeds. The two flags are then copied to
        // preferences whether or not the activate task succeeded.
        mfirebaseRemoteConfig.fetch(60).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    mfirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> activateTask) {
                    SharedPreferencesManager.setSharedBoolean(getApplicationContext(), Utility.REMOTE_CONFIG_CUSTOMER_OLD,
                            mfirebaseRemoteConfig.getBoolean(Utility.REMOTE_CONFIG_CUSTOMER_OLD));
                    SharedPreferencesManager.setSharedBoolean(getApplicationContext(), Utility.REMOTE_CONFIG_MAINTENANCE_POPUP,
                            mfirebaseRemoteConfig.getBoolean(Utility.REMOTE_CONFIG_MAINTENANCE_POPUP));
                        }
                    });
                }
            }
        });

    }

    /**
     * Returns the shared static list itself, not a copy; the local list is never used.
     */
    public static List<Subscriptions> getAddedSubscriptions() {
        List<Subscriptions> arrayList = new ArrayList<>();
        return addedSubscriptionsInstance;
    }


    public static void setAddedSubscriptions(List<Subscriptions> addedSubscriptions) {
        addedSubscriptionsInstance = addedSubscriptions;
    }


    /**
     * The lock covers only this read; the field is written once, in onCreate.
     */
    public static synchronized MyApplication getApp() {
        return app;
    }

    /**
     * Logs a button event with Button_Pressed=yes. For example, "Add Customer" is logged as
     * "Add_Customer". If "did" is not stored, the analytics user id becomes "0".
     */
    public static void sendLog(String eventCodeName) {
        String codeName = eventCodeName.replace(" ", "_");
        Bundle params = new Bundle();
        params.putString("Button_Pressed", "yes");
        FirebaseAnalytics.getInstance(getApp()).setUserId(String.valueOf(SharedPreferencesManager.getSharedInt(getApp(), "did", 0)));
        FirebaseAnalytics.getInstance(getApp()).logEvent(codeName, params);
    }

    /**
     * Same naming and user-id handling as sendLog, with the video name as the single parameter.
     */
    public static void sendVideoPlay(String eventName, String videoName) {
        String codeName = eventName.replace(" ", "_");
        Bundle params = new Bundle();
        params.putString("video", videoName);
        FirebaseAnalytics.getInstance(getApp()).setUserId(String.valueOf(SharedPreferencesManager.getSharedInt(getApp(), "did", 0)));
        FirebaseAnalytics.getInstance(getApp()).logEvent(codeName, params);
    }

    /**
     * The userId argument goes into the event parameters only; the analytics user id still comes
     * from "did".
     */
    public static void sendFreshChatData(String eventName, String userId) {
        String codeName = eventName.replace(" ", "_");
        Bundle params = new Bundle();
        params.putString("userId", userId);
        FirebaseAnalytics.getInstance(getApp()).setUserId(String.valueOf(SharedPreferencesManager.getSharedInt(getApp(), "did", 0)));
        FirebaseAnalytics.getInstance(getApp()).logEvent(codeName, params);
    }

    /**
     * Sends the caller's bundle unchanged, adding no parameters of its own.
     */
    public static void sendLog(String codeName, Bundle params) {
        String eventCodeName =  codeName.replace(" ", "_");
        FirebaseAnalytics.getInstance(getApp()).setUserId(String.valueOf(SharedPreferencesManager.getSharedInt(getApp(), "did", 0)));
        FirebaseAnalytics.getInstance(getApp()).logEvent(eventCodeName, params);
    }

    /**
     * Same as sendLog, except that it marks screen visibility with screen_visible=yes.
     */
    public static void sendLogScreen(String eventCodeName) {
        Bundle params = new Bundle();
        String codeName = eventCodeName.replace(" ", "_");
        params.putString("screen_visible", "yes");
        FirebaseAnalytics.getInstance(getApp()).setUserId(String.valueOf(SharedPreferencesManager.getSharedInt(getApp(), "did", 0)));
        FirebaseAnalytics.getInstance(getApp()).logEvent(codeName, params);
    }

    /**
     * Copies user attributes from preferences, the local database and the locale into Analytics
     * user properties. Role is set only when role_name is non-empty, and parent_role only for
     * agent roles. Crashlytics gets the same "did" id used for events.
     */
    public static void initCrashlytics() {
        if (!TextUtils.isEmpty(SharedPreferencesManager.getSharedString(getApp(), "role_name"))) {
            FirebaseAnalytics.getInstance(getApp())
                    .setUserProperty("Role", SharedPreferencesManager.getSharedString(getApp(), "role_name"));
        }
        if (SharedPreferencesManager.isRoleAgent()) {
            FirebaseAnalytics.getInstance(getApp())
                    .setUserProperty("parent_role", SharedPreferencesManager.getSharedString(getApp(), "parent_role"));
        }
        FirebaseAnalytics.getInstance(getApp()).setUserProperty("user_id", String.valueOf(SharedPreferencesManager.getSharedInt(getApp(), "did", 0)));
        FirebaseAnalytics.getInstance(getApp())
                .setUserProperty("state", SharedPreferencesManager.getSharedString(getApp(), "state"));
        FirebaseAnalytics.getInstance(getApp()).setUserProperty("language",LocaleHelper.getLanguage(getApp() ));
        // Runs a count query on the customer table on the calling thread.
        FirebaseAnalytics.getInstance(getApp()).setUserProperty("customer_count", ""+ getCustomerCount() );
        FirebaseAnalytics.getInstance(getApp()).setUserProperty("billing_type_flag", ""+  SharedPreferencesManager.getSharedInt(getApp(), SharedPreferencesManager.KEY_AUTOMATIC_BILLING ,0 ));
        FirebaseAnalytics.getInstance(getApp()).setUserProperty("is_attached_to_nodal", ""+  SharedPreferencesManager.getSharedInt(getApp(), SharedPreferencesManager.IS_ATTACHED_TO_NODAL_STATSU ,  0 ));
        // Only the first element of the array from Utility.getPremuim is reported.
        FirebaseAnalytics.getInstance(getApp()).setUserProperty("plan_details", Utility.getPremuim(getApp())[0] );
        FirebaseAnalytics.getInstance(getApp()).setUserProperty("WEB_DASHBOARD_YN", ""+  SharedPreferencesManager.getSharedInt(getApp(), SharedPreferencesManager.WEB_DASHBOARD_YN  ,  0 ));




        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(SharedPreferencesManager.getSharedInt(getApp(), "did", 0)));

    }

    /**
     * Counts rows in the customer table and returns 0 if the cursor is null or empty. The cursor
     * is closed in both cases. DbHelper.instance must already be initialised.
     */
    private static int getCustomerCount() {
        SQLiteDatabase db = DbHelper.instance.getWritableDatabase();
        int count = 0;
        Cursor c = db.rawQuery("SELECT count(*) FROM customer", null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            count = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return count;
    }


    /**
     * Each call builds a new request that the caller must enqueue. The SYNC_REQUEST tag lets
     * callers look up or cancel these jobs as a group, and the constraint holds AppWorker until a
     * network connection exists.
     */
    public static OneTimeWorkRequest getWorkManagerRequest() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        return new OneTimeWorkRequest.Builder(AppWorker.class)
                .addTag("SYNC_REQUEST")
                .setConstraints(constraints)
                .build();

    }

/**
 * Returns the stored list reference, not a copy.
 */
public List<ContactModel>  getContactModels() {

    return contactModels;
}


    public void setContactModels(List<ContactModel> contactModels)
    {

        this.contactModels = contactModels;

    }

    /**
     * On API 26 and above, the base context is wrapped by LocaleHelper with "en" before being
     * attached; on API 25 and below it is attached unchanged.
     */
    @Override
    protected void attachBaseContext(Context base) {
        if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
        } else {
            super.attachBaseContext(base);
        }
        MultiDex.install(base);
    }

    /**
     * After a configuration change, LocaleHelper is applied again to the base context.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.onAttach(getBaseContext());
    }


    public Context get() {
        return getBaseContext();
    }

    /**
     * Reacts only to the "auth_token" key, matched case-insensitively, by refreshing the database;
     * null keys are ignored. It runs only if this object has been registered on a
     * SharedPreferences.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key != null) {
            if (key.equalsIgnoreCase("auth_token")) {
                DbHelper.refreshDatabase();
            }
        }
    }

    /**
     * Both receivers use LocalBroadcastManager, so they receive only broadcasts sent in-process
     * through it.
     */
    private void registerBroadcastReceiver() {
        IntentFilter unreadCountChangeIntentFilter = new IntentFilter("com.freshchat.consumer.sdk.MessageCountChanged");
        IntentFilter restoreIdFilter = new IntentFilter("com.freshchat.consumer.sdk.UserRestoreIdGenerated");
        getLocalBroadcastManager().registerReceiver(restoreIdReceiver, restoreIdFilter);
        getLocalBroadcastManager().registerReceiver(unreadCountChangeReceiver, unreadCountChangeIntentFilter);
    }

    private LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(getApplicationContext());
    }

    /**
     * Android calls onTerminate only in emulated environments, never on production devices, so
     * these unregistrations normally do not run.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        getLocalBroadcastManager().unregisterReceiver(unreadCountChangeReceiver);
        getLocalBroadcastManager().unregisterReceiver(restoreIdReceiver);


    }

    /**
     * Posts the restore id under the "restoreId" key through a service created with the versioned
     * media type. Both callbacks are empty, so the result is ignored and a failure is not retried.
     */
    private void UpdateRestoreToken(String token) {

        Map<String, String> map = new HashMap<>();
        map.put("restoreId", token);
        UserListInterface apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<Restore> call = apiService.sendRestoreFreshChat(map);
        call.enqueue(new Callback<Restore>() {
            @Override
            public void onResponse(Call<Restore> call, Response<Restore> response) {

            }

            @Override
            public void onFailure(Call<Restore> call, Throwable t) {

            }
        });
    }


    /**
     * Freshchat must be initialised before the notification config is applied; both calls use the
     * same cached instance.
     */
    private void initialiseFreshchat() {

        FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID",
                "YOUR_FRESHCHAT_APP_KEY");
        getFreshchatInstance(getApplicationContext()).init(freshchatConfig);

        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.chime);
        FreshchatNotificationConfig freshchatNotificationConfig = new FreshchatNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setNotificationSound(soundUri)
                .setImportance(5);
        getFreshchatInstance(getApplicationContext()).setNotificationConfig(freshchatNotificationConfig);
    }

    /**
     * The instance is created on the first call and the same one is returned afterwards; later
     * context arguments are ignored.
     */
    private Freshchat getFreshchatInstance(Context context) {
        if (freshchat == null) {
            freshchat = Freshchat.getInstance(context);
        }
        return freshchat;

    }


}
