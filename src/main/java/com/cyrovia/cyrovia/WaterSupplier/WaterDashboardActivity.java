/*
 * Runs the main screen for the service roles 6, 7, 8 and 16. A bottom navigation bar swaps four
 * reused fragments into one container, and a side drawer holds account pages, role switching and
 * logout. onCreate sets the toolbar title, the tab labels and the first fragment from the stored
 * role and the intent extras, then may ask for a device unlock. Each onResume rebuilds the drawer
 * and sends the version, remote logout, renewal and profile requests again. Their Retrofit
 * callbacks write results into shared preferences and static counters and open dialogs. A role
 * switch logs the session out, logs into the chosen role, wipes the local database and passes the
 * new login to Utility.finishLogin.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.DrawerListAdapter;
import com.cyrovia.cyrovia.CableOperator.RecycleBinActivity;
import com.cyrovia.cyrovia.ManageAgent.AgentListActivity;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.ActionView;
import com.cyrovia.cyrovia.NewUI.AddRoleActivity;
import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.NewUI.CustomerQueriesActivity;
import com.cyrovia.cyrovia.NewUI.ExpenseActivity;
import com.cyrovia.cyrovia.NewUI.ProfileNewActivity;
import com.cyrovia.cyrovia.NewUI.SummaryFragment;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.DownloadsActivity;
import com.cyrovia.cyrovia.NewsPaper.ExportContacts;
import com.cyrovia.cyrovia.NewsPaper.Forgot_Password;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.LogoutTask;
import com.cyrovia.cyrovia.NewsPaper.ProductListAdapter;
import com.cyrovia.cyrovia.NewsPaper.ReferralActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.NewsPaper.TransactionsActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewsPaper.YouTubePlayActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ActionFragment;
import com.cyrovia.cyrovia.WorkManager.ForceUpdateChecker;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.fcm.MyClickListenerInAppMessage;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.model.LoginResponse;
import com.cyrovia.cyrovia.model.LogoutResponse;
import com.cyrovia.cyrovia.model.ProfileModelNew.Data;
import com.cyrovia.cyrovia.model.ProfileModelNew.ProfileModelNew;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.util.RoleHelper;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.KEY_AUTOMATIC_BILLING;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.KEY_IS_LOCK_ENABLE;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.KEY_LATEST_VERSION;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.KEY_UPDATE_MESSAGE;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.KEY_UPDATE_TYPE;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getRole;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getSharedBoolean;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getSharedInt;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getSharedString;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.isRoleAgent;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.setSharedBoolean;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.setSharedInt;
import static com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.setSharedString;
import static com.cyrovia.cyrovia.NewsPaper.Utility.AGENT_ACTIVE;
import static com.cyrovia.cyrovia.NewsPaper.Utility.BANNER_IMAGE;
import static com.cyrovia.cyrovia.NewsPaper.Utility.FRESH_CHAT_RESTORE_ID;
import static com.cyrovia.cyrovia.NewsPaper.Utility.OFFICE_TIMING;
import static com.cyrovia.cyrovia.NewsPaper.Utility.PROFILE_IMAGE;
import static com.cyrovia.cyrovia.NewsPaper.Utility.getCountryCode;
import static com.cyrovia.cyrovia.NewsPaper.Utility.getExecutor;
import static com.cyrovia.cyrovia.NewsPaper.Utility.getSyncbuilder;
import static com.cyrovia.cyrovia.NewsPaper.Utility.isNetworkAvailable;
import static com.cyrovia.cyrovia.NewsPaper.Utility.openWhatsappBixAppNo;
import static com.cyrovia.cyrovia.NewsPaper.Utility.selectedMap;

/**
 * Implements the update checker's listener so that ForceUpdateChecker, started in onResume, can
 * call onUpdateNeeded or onNormalUpdateNeeded on this activity.
 */
public class WaterDashboardActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {
    private final Activity mActivity = this;
    private final Context mContext = this;
    /**
     * The four tab fragments are created once with the activity and reused. Each tab switch
     * replaces the container with the same instance rather than building a new one.
     */
    private final WaterPlanListFragment waterPlanListFragment = new WaterPlanListFragment();

    private final SummaryFragment summaryFragment = new SummaryFragment();
    private final WaterCustomerListFragment waterCustomerListFragment = new WaterCustomerListFragment();
    private final ActionFragment actionFragment = new ActionFragment();
    /**
     * Kept so that the profile response can call updateUi on it after the completion count is
     * recomputed.
     */
    private final ActionView actionView = new ActionView();
    /**
     * Every fragment transaction in this class goes through this one manager.
     */
    private final FragmentManager fm = getSupportFragmentManager();
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private CircularImageView iv_dist;
    private ImageView iv_expand;
    private View rl_frag_lv;
    /**
     * When true, the next drawer close selects the customer tab and clears the flag again (see the
     * toggle's onDrawerClosed).
     */
    private boolean isProfile;
    private BottomNavigationView navigation;
    private LinearLayout ll_role;
    private View rl_roles;
    /**
     * Roles shown in the drawer's switch list, in the same order as the adapter rows, without the
     * current role and without ids that have no RoleHelper model. Null means the list is fetched
     * again the next time the role panel opens.
     */
    private List<AddRoleActivity.GetRoleResponse.Datum> roleList;
    private ProgressBar roles_progressbar;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Holds the latest dialog built by showChooseAlertUpdate or showForceUpdateDialog, so onResume
     * can cancel it before it checks again.
     */
    private AlertDialog alertDialog;
    private DrawerListAdapter drawerListAdapter;
    /**
     * Progress dialog created in switchAccount. The role and profile callbacks also pass it to
     * Utility.dismissProgressDialog.
     */
    private ProgressDialog pd;
    private MyClickListenerInAppMessage listener;
    /**
     * Ties the toolbar's navigation icon to the drawer and resets the role panel whenever the
     * drawer closes.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Tab handler. It returns true to mark the tab as selected and false for any other id. Each
     * case commits a replace with commitAllowingStateLoss, so a tab change that comes after the
     * activity state was saved, such as the delayed selection in onCreate, does not throw.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        switch (item.getItemId()) {
            case R.id.menu_plan:
                fm.beginTransaction().replace(R.id.frame_container, waterPlanListFragment, "1").commitAllowingStateLoss();
                return true;
            case R.id.menu_customer:
                fm.beginTransaction().replace(R.id.frame_container, waterCustomerListFragment, "2").commitAllowingStateLoss();
                // The customer and action tabs set the action bar background to the primary color.
                // The plan and summary tabs leave the background as it is.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                            R.color.Primary)));
                }
                return true;
            case R.id.menu_action:
                fm.beginTransaction().replace(R.id.frame_container,
                        actionFragment, "4").commitAllowingStateLoss();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this
                            , R.color.Primary)));
                }
                return true;
            case R.id.menu_summary:
                fm.beginTransaction().replace(R.id.frame_container, summaryFragment, "3").commitAllowingStateLoss();
                // The summary tab refreshes its stats, then queues a sync only when the payment
                // table has at least one row. ExistingWorkPolicy.KEEP leaves an already queued
                // "SYNC" job in place, so tapping the tab again does not stack jobs.
                summaryFragment.getStats();
                Cursor cursor = getContentResolver().query(DbContract.payment_Entry.CONTENT_URI,
                        null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    WorkManager.getInstance(this).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP,
                            MyApplication.getWorkManagerRequest());
                }
                // The cursor is closed whether or not it had rows.
                if (cursor != null) {
                    cursor.close();
                }
                return true;
        }
        return false;
    };

    /**
     * Request codes that let onActivityResult tell the unlock screen apart from the security
     * settings screen.
     */
    private static final int LOCK_REQUEST_CODE = 321;
    private static final int SECURITY_SETTING_REQUEST_CODE = 333;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_dashboard);
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Resets the static flags in Utility and ProductListAdapter and clears the shared
        // selection map, so state left by another screen does not carry into the dashboard.
        Utility.ATTENDANCE = false;
        Utility.EDIT = false;
        selectedMap.clear();
        ProductListAdapter.isCheckBillMonth = false;
        //In App Messaging
        listener = new MyClickListenerInAppMessage(WaterDashboardActivity.this);
        // Registered here and removed in onDestroy. The listener is built with this activity.
        FirebaseInAppMessaging.getInstance().addClickListener(listener);
        if (getSupportActionBar() != null) {
            // The title follows the stored role id. Roles other than 6, 7, 8 and 16 keep the
            // default title.
            if (getRole().equals("6")) {
                getSupportActionBar().setTitle(R.string.water_supplier);
            } else if (getRole().equals("7")) {
                getSupportActionBar().setTitle(R.string.milkman);
            } else if (getRole().equals("8")) {
                getSupportActionBar().setTitle(R.string.tiffin);
            } else if (getRole().equals("16")) {
                getSupportActionBar().setTitle(R.string.dhobiLaundry);
            }
        }
        // Identifies the chat user from cached values now. getProfileDetails calls this again once
        // the server's restore id has been stored.
        setFreshChatIds();
        Utility.deleteTwoMonthDataPaymentBackupTable(this);
        setSharedString(mContext, "first_time_language_choose", "set");
        String token = getSharedString(this, "firebase_token");
        // The push token is handed to the chat SDK only when one was stored under
        // "firebase_token".
        if (!token.isEmpty()) {
            Freshchat.getInstance(this).setPushRegistrationToken(token);
        }
        roles_progressbar = findViewById(R.id.roles_progressbar);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        // The "OPEN_FRESH_CHAT" extra picks the start screen. Either chat value opens the summary
        // tab. "OPEN_GENERAL_PROFILE" launches the profile screen over the customer tab. Any other
        // value, or no extra, shows the customer tab.
        String sendTochat = getIntent().getStringExtra("OPEN_FRESH_CHAT");
        if (sendTochat != null
                && (sendTochat.equalsIgnoreCase("OPEN_FRESH_CHAT")
                || sendTochat.equalsIgnoreCase("OPEN_FRESH_CHAT_POLICY"))) {
            // Selecting the item fires the tab listener, which commits the summary fragment, loads
            // its stats and runs the sync check. The explicit replace after it commits the same
            // fragment again.
            navigation.setSelectedItemId(R.id.menu_summary);
            fm.beginTransaction().replace(R.id.frame_container, summaryFragment, "3").commitAllowingStateLoss();
        } else {
            if (sendTochat != null && sendTochat.equalsIgnoreCase("OPEN_GENERAL_PROFILE")) {
                Intent intent = new Intent(this, ProfileNewActivity.class);
                intent.putExtra("OPEN_GENERAL_PROFILE", sendTochat);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(intent);
                }
            }

            // The tab highlight is set 200 ms later. Setting it fires the tab listener, which
            // replaces the customer fragment a second time. A tab that a notification "flag" chose
            // (checkForNotification) stays.
            new Handler().postDelayed(() -> {
                // String.valueOf turns a missing flag into "null", which does not match, so the
                // customer tab is selected. A flag of "1", "2" or "3" keeps the tab that
                // checkForNotification chose. Example: with flag "1" the plan tab chosen earlier
                // stays highlighted after the 200 ms delay.
                if (!String.valueOf(getIntent().getStringExtra("flag")).matches("[123]"))
                    navigation.setSelectedItemId(R.id.menu_customer);
            }, 200);
            // Commits the customer fragment at once, so the container is not empty during the 200
            // ms delay.
            fm.beginTransaction().replace(R.id.frame_container, waterCustomerListFragment, "2").commitAllowingStateLoss();
        }

        // The plan tab's label and icon come from the "role_name" preference. Role 16 gets the
        // items label, roles 6, 7 and 8 get the product label with their own icon, and any other
        // value keeps the menu's defaults.
        String selectedRole = getSharedString(this, "role_name");
        if (selectedRole.compareTo("6") == 0) {
            MenuItem item1 = navigation.getMenu().findItem(R.id.menu_plan);
            item1.setTitle(getString(R.string.product));
            item1.setIcon(R.mipmap.camper_icon);
        } else if (selectedRole.compareTo("7") == 0) {
            MenuItem item1 = navigation.getMenu().findItem(R.id.menu_plan);
            item1.setTitle(getString(R.string.product));
            item1.setIcon(R.mipmap.milkman_icon);
        } else if (selectedRole.compareTo("8") == 0) {
            MenuItem item1 = navigation.getMenu().findItem(R.id.menu_plan);
            item1.setTitle(getString(R.string.product));
            item1.setIcon(R.mipmap.tiffin_icon);
        } else if (selectedRole.compareTo("16") == 0) {
            MenuItem item1 = navigation.getMenu().findItem(R.id.menu_plan);
            item1.setTitle(getString(R.string.items));
            item1.setIcon(R.mipmap.washerman);
        }
        // Runs after the default fragment is committed, so a flag of 1, 2 or 3 replaces that
        // fragment and selects its own tab.
        checkForNotification();
        MyApplication.initCrashlytics();
        // With the lock preference on, the device credential screen opens over the dashboard.
        // onActivityResult finishes the activity unless the unlock succeeds.
        if (getSharedBoolean(mContext, KEY_IS_LOCK_ENABLE))
            authenticateApp();
    }

    /**
     * Handles only the "flag" extra values "1", "2" and "3". Any other value, a missing flag or no
     * extras leaves the screen as onCreate set it. Each case commits its fragment and then selects
     * the tab, and selecting the tab also runs the tab listener.
     */
    private void checkForNotification() {
        Bundle bundle;
        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
            String check = bundle.getString("flag");
            if (check != null) {
                switch (check) {
                    case "1":
                        fm.beginTransaction().replace(R.id.frame_container, waterPlanListFragment, "1").commitAllowingStateLoss();
                        navigation.setSelectedItemId(R.id.menu_plan);
                        break;
                    case "2":
                        fm.beginTransaction().replace(R.id.frame_container, waterCustomerListFragment, "2").commitAllowingStateLoss();
                        navigation.setSelectedItemId(R.id.menu_customer);
                        break;
                    case "3":
                        fm.beginTransaction().replace(R.id.frame_container, summaryFragment, "3").commitAllowingStateLoss();
                        navigation.setSelectedItemId(R.id.menu_summary);
                        break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts the update checker, closes any update dialog left from before, and
        // then sends the version, remote logout and renewal checks again.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        if (alertDialog != null) {
            alertDialog.cancel();
        }
        forceUpdate();
        // setDrawer rebuilds the drawer and fetches the profile, so the name, phone, image and
        // completion state refresh each time the user returns to this screen.
        setDrawer();
        Utility.apiCallForRenewalPayment(this);
    }

    /**
     * Reads this app's versionCode. If the package lookup throws, no server check is sent at all.
     */
    private void forceUpdate() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.d("Exception", exception.toString());
        }
        if (packageInfo != null) {
            api_call(packageInfo.versionCode, mActivity);
        }
    }

    /**
     * Sends two independent requests. The first returns a status code and a latest version, which
     * are cached in preferences and then decide between the update, message, block and logout
     * paths. The second asks whether this device was logged out remotely. Neither request waits
     * for the other.
     */
    private void api_call(int versionCode, Activity activity) {
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        uli.SendVersionToServer().enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                // Non-2xx answers and empty bodies do nothing here. The cached fallback runs only
                // in onFailure.
                if (response.isSuccessful() && response.body() != null) {
                    // The answer is cached and the block flag cleared before any action, so a
                    // later onFailure can fall back on the last known values.
                    setSharedInt(activity, KEY_LATEST_VERSION, response.body().getLatest_version());
                    setSharedInt(activity, KEY_UPDATE_TYPE, response.body().getStatus_code());
                    setSharedString(activity, KEY_UPDATE_MESSAGE, response.body().getMessage());
                    setSharedBoolean(activity, "key_block", false);

                    // Status 1 and status 2 open a dialog only when the server's version is higher
                    // than the installed one. Example: latest 120 against installed 118 opens it,
                    // and 118 against 118 does not. Status 1 uses the dialog without a cancel
                    // button, and status 2 uses the one that has a cancel button.
                    if (response.body().getStatus_code() == 1) {
                        if (response.body().getLatest_version() > versionCode) {
                            showForceUpdateDialog();
                        }
                    } else if (response.body().getStatus_code() == 2) {
                        if (response.body().getLatest_version() > versionCode) {
                            showChooseAlertUpdate();
                        }
                    } else if (response.body().getStatus_code() == 3) {
                        // Status 3 only shows the server message.
                        CheckConstraint.getbuilder(mContext, response.body().getMessage());
                    } else if (response.body().getStatus_code() == 4) {
                        // Status 4 stores the block flag, so a later failed check still shows the
                        // blocked popup, and then shows the message through getbuilderHang.
                        setSharedBoolean(mContext, "key_block", true);
                        CheckConstraint.getbuilderHang(mContext, response.body().getMessage());
                    } else if (response.body().getStatus_code() == 5) {
                        try {
                            // Status 5 signs the user out through LogoutTask on the shared
                            // executor. If starting the task throws, the error is only logged.
                            new LogoutTask(mContext, false, 0)
                                    .executeOnExecutor(getExecutor());
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }

                    } else if (response.body().getStatus_code() == 6) {
                        // Status 6 shows the message unless the "askAgain" preference is true. Any
                        // other status code does nothing.
                        if (!getSharedBoolean(WaterDashboardActivity.this, "askAgain")) {
                            CheckConstraint.getbuilderAsk(mContext, response.body().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                // When the call fails, the cached values decide. Only a cached update type of 1
                // together with a cached version above the installed one reopens the force dialog.
                // A cached block flag shows the blocked popup whatever the version.
                if (getSharedInt(activity, KEY_LATEST_VERSION) > versionCode) {
                    int new_latest_version = getSharedInt(activity, KEY_LATEST_VERSION);
                    if (getSharedInt(activity, KEY_UPDATE_TYPE) == 1) {
                        if (new_latest_version > versionCode) {
                            showForceUpdateDialog();
                        }
                    }

                }
                if (getSharedBoolean(activity, "key_block")) {
                    Utility.showBlockedPopup(activity);
                }
            }
        });
        UserListInterface uli9;
        try {
            // If the v9 service cannot be built, only the remote logout check is skipped. The
            // version request above is already queued.
            uli9 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        } catch (Exception e) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // ANDROID_ID names this device to the server, so the logout status that comes back is for
        // this device.
        @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("device_id", deviceId);
        uli9.getLogoutStatus(params).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {

                if (response.isSuccessful() && response.body() != null) {
                    // Logout status 7 signs this device out. Any other status, a missing data
                    // object or a failed call keeps the session.
                    if (response.body().getData() != null && response.body().getData().getLogout_status() == 7) {
                        try {
                            new LogoutTask(mContext, false, 0)
                                    .executeOnExecutor(getExecutor());
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Optional update prompt. It is shown only while the "force_update" preference is empty and
     * the activity is not finishing. Pressing cancel stores "cancel" there, so later status-2
     * answers no longer show it. The update action is the negative button and opens a chooser for
     * the store link.
     */
    private void showChooseAlertUpdate() {
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder.setMessage(mContext.getString(R.string.youAreNotUpdatedMessage) + " " +
                mContext.getString(R.string.youAreNotUpdatedMessage1));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.label_update, (dialog, id) -> {
            mContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.cyrovia.cyrovia")), ""));
            dialog.cancel();
        });
        alertDialogBuilder.setPositiveButton(R.string.cancel, (dialog, id) -> {
            setSharedString(mContext, "force_update", "cancel");
            dialog.cancel();
        });
        if (getSharedString(mContext, "force_update").isEmpty() && !isFinishing()) {
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Update prompt with a single button and no cancel. It tries the store app link first and
     * falls back to the web store page when no activity can handle that link. Unlike
     * showChooseAlertUpdate, it ignores the "force_update" preference.
     */
    private void showForceUpdateDialog() {
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder.setMessage(mContext.getString(R.string.youAreNotUpdatedMessage) + " " +
                mContext.getString(R.string.youAreNotUpdatedMessage1));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.label_update, (dialog, id) -> {
            Uri uri;
            Intent intent;
            try {
                uri = Uri.parse("market://details?id=com.cyrovia.cyrovia");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + mContext.getPackageName()));
                mContext.startActivity(intent);
            }
            dialog.dismiss();
        });
        // The dialog is always created and stored in alertDialog, but shown only if the activity
        // is not finishing, because showing a window on a finishing activity can fail.
        alertDialog = alertDialogBuilder.create();
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper, so resources load in the language that the
        // helper sets for this context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the add in onCreate, so the in-app messaging singleton stops calling a
        // listener built with this destroyed activity.
        FirebaseInAppMessaging.getInstance().removeClickListener(listener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Any tab other than the customer list goes back to the customer list first
        if (navigation.getSelectedItemId() != R.id.menu_customer) {
            fm.beginTransaction().replace(R.id.frame_container, waterCustomerListFragment, "2").commitAllowingStateLoss();
            navigation.setSelectedItemId(R.id.menu_customer);
            return;
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Switches to another role in two chained calls. First the current session is logged out for
     * this device only (logout_all 0). Then the role login is sent from the logout callback. The
     * progress dialog stays up until the login answers or either call fails.
     */
    private void switchAccount(int roleId) {
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // Cancels every call still queued or running on the shared dispatcher, so requests of the
        // old session do not keep running during the switch.
        UserListService.getDispatcher().cancelAll();
        final String fbToken = getSharedString(this, "firebase_token");
        @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("fb_token", fbToken);
        jsonParams.put("device_id", deviceId);
        jsonParams.put("logout_all", 0);

        UserListInterface uli9 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        uli9.userLogout(jsonParams).enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(@NonNull Call<LogoutResponse> call, @NonNull Response<LogoutResponse> response) {
                // Runs whether or not the logout answer was successful. Only a failure of the
                // logout call itself stops the switch.
                UserListInterface uli =
                        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
                Map<String, Object> params = new HashMap<>();
                // The "role_name" field carries the numeric id of the chosen role.
                params.put("role_name", roleId);
                uli.switchRoleLogIn(params).enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                        // Dismissed before the body is read, so every answer, good or bad, clears
                        // the dialog.
                        Utility.dismissProgressDialog(WaterDashboardActivity.this, pd);
                        if (response.isSuccessful() && response.body() != null) {
                            // Status 1 means the login worked. Any other status shows the server
                            // message and leaves the local database as it was.
                            if (response.body().getStatus_code() == 1) {
                                //truncate database before login is done
                                DbHelper.deleteDatabase(mContext);
                                LoginResponse resObj = response.body();
                                final Bundle result = new Bundle();
                                result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.cyrovia");
                                result.putString(AccountManager.KEY_AUTHTOKEN, resObj.getToken());
                                Bundle userdata = new Bundle();
                                userdata.putInt("did", resObj.getDid());
                                userdata.putString("mobile", resObj.getMobileNo());
                                userdata.putString("name", resObj.getName());
                                userdata.putString("signature_text", resObj.getSignature_text());
                                userdata.putString("paytm", resObj.getPaytm());
                                userdata.putString("vpa", resObj.getVpa());
                                userdata.putString("earnings", resObj.getEarnings());
                                userdata.putString("role_name", resObj.getRole_name());
                                userdata.putString("parent_role", resObj.getParent_role());
                                userdata.putString("state", resObj.getState());
                                userdata.putString("message_name", resObj.getMessage_name());
                                userdata.putString("message_number", resObj.getMessage_number());
                                userdata.putString("plan_end_date", resObj.getPlan_end_date());
                                userdata.putInt("grace_period", resObj.getGrace_period());
                                userdata.putString("country_code", resObj.getCountry_code());
                                userdata.putString("currency_name", resObj.getCurrency_name());
                                userdata.putString("currency_symbol", resObj.getCurrency_symbol());
                                userdata.putString("currency_position", resObj.getCurrency_position());
                                // The bank details are copied, and "cred" is set to 1, only when
                                // the account name is non-empty. Otherwise those keys are left out
                                // of the bundle and "cred" keeps its value.
                                if (!(resObj.getBank_acc_name() == null || resObj.getBank_acc_name().isEmpty())) {
                                    userdata.putString("bank_acc_name", resObj.getBank_acc_name());
                                    userdata.putString("bank_acc_no", resObj.getBank_acc_no());
                                    userdata.putString("ifsc", resObj.getBank_ifsc());
                                    setSharedInt(WaterDashboardActivity.this, "cred", 1);
                                }
                                userdata.putInt(KEY_AUTOMATIC_BILLING, resObj.getBilling_type_flag());
                                userdata.putString("referral_code", resObj.getReferral_code());
                                result.putBundle("userdata", userdata);
                                final Intent res = new Intent();
                                res.putExtras(result);
                                // The result bundle mirrors what an account login returns, with
                                // account type "com.cyrovia" and the new auth token.
                                Utility.finishLogin(WaterDashboardActivity.this, res);
                            } else
                                CheckConstraint.getbuilder(WaterDashboardActivity.this, response.body().getMessage());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                        Utility.dismissProgressDialog(WaterDashboardActivity.this, pd);
                        // IO and JSON parse failures show the connection message. Any other
                        // failure shows its own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException)
                            CheckConstraint.getbuilder(WaterDashboardActivity.this, getString(R.string.please_connect_to_internet));
                        else
                            CheckConstraint.getbuilder(WaterDashboardActivity.this, t.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<LogoutResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(WaterDashboardActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException)
                    CheckConstraint.getbuilder(WaterDashboardActivity.this, getString(R.string.please_connect_to_internet));
                else
                    CheckConstraint.getbuilder(WaterDashboardActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Fetches the user's roles and fills the switch list in the drawer. The current role is
     * skipped, as are ids that RoleHelper has no model for, and the last row is always add
     * business. roleList is filled in the same order as the adapter, so a row's position is its
     * index in roleList. Example: ids 6, 7 and 9 with current role 6, and a model only for 7, give
     * the rows [7, add business] and roleList [7].
     */
    private void getExistingRoles() {
        roles_progressbar.setVisibility(View.VISIBLE);
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        userListInterface.switchRole().enqueue(new Callback<AddRoleActivity.GetRoleResponse>() {
            @Override
            public void onResponse(@NonNull Call<AddRoleActivity.GetRoleResponse> call, @NonNull Response<AddRoleActivity.GetRoleResponse> response) {
                Utility.dismissProgressDialog(WaterDashboardActivity.this, pd);
                roles_progressbar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getStatusCode() == 1) {
                        ListView roles_listview = findViewById(R.id.lv_roles);
                        iv_expand = findViewById(R.id.iv_expand);
                        TextView versionTV = findViewById(R.id.tv_version);
                        versionTV.setText(getString(R.string.appVersion) + ": " + "3.8.6");
                        final DrawerListAdapter drawerListAdapter = new DrawerListAdapter(WaterDashboardActivity.this);
                        roleList = new ArrayList<>();
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            // Each id is compared as text with the stored role, so with current
                            // role "6" the entry with id 6 is skipped.
                            if (response.body().getData().get(i).getId().toString().equalsIgnoreCase(getRole())) {
                                continue;
                            }
                            RoleHelper.RoleModel model = RoleHelper.getRoleModel(response.body().getData().get(i).getId());
                            if (model != null) {
                                drawerListAdapter.addMenu(getString(model.getRoleName()), model.getDrawable());
                                roleList.add(response.body().getData().get(i));
                            }
                        }
                        drawerListAdapter.addMenu(getString(R.string.add_business), R.mipmap.add_black);
                        roles_listview.setAdapter(drawerListAdapter);
                        roles_progressbar.setVisibility(View.GONE);
                        roles_listview.setOnItemClickListener((parent, view, position, id) -> {
                            // No row acts without a network connection. The message is shown and
                            // the tap is dropped.
                            if (!(isNetworkAvailable(WaterDashboardActivity.this))) {
                                CheckConstraint.getbuilder(WaterDashboardActivity.this,
                                        getString(R.string.please_connect_to_internet));
                                return;
                            }
                            // The last row opens AddRoleActivity. The panel closes and roleList is
                            // cleared, so the roles are fetched again the next time the panel
                            // opens and include any role added there.
                            if (position == drawerListAdapter.getCount() - 1) {
                                rl_roles.setVisibility(View.GONE);
                                rl_frag_lv.setVisibility(View.VISIBLE);
                                iv_expand.animate().rotation(0);
                                roleList = null;
                                startActivity(new Intent(WaterDashboardActivity.this, AddRoleActivity.class));
                            } else {
                                try {
                                    // Returns without switching when the stored role is null or
                                    // empty, or when it equals the tapped role's id.
                                    if (!(getRole() != null && !getRole().isEmpty()
                                            && roleList.get(position).getId() != Integer.parseInt(getRole())))
                                        return;
                                    int countPayment = Utility.getPaymentCount(WaterDashboardActivity.this);
                                    // Pending payments have to be synced before switching the account
                                    if (countPayment != 0) {
                                        // The dialog text starts with the pending count. With
                                        // three unsynced payments it reads "3 " followed by the
                                        // remaining-for-sync text, and no switch happens.
                                        getSyncbuilder(WaterDashboardActivity.this, countPayment + " " + getString(R.string.paymentRemainingForSync));
                                    } else
                                        switchAccount(roleList.get(position).getId());
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    Log.d("Exception", e.toString());
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddRoleActivity.GetRoleResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(WaterDashboardActivity.this, pd);
                roles_progressbar.setVisibility(View.GONE);
                CheckConstraint.getbuilder(WaterDashboardActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Rebuilds all drawer wiring on each resume: the role panel toggle, the drawer toggle, the
     * header text and image, the profile shortcuts, and the menu list with its click handling.
     * Header values come from preferences, so values saved by the profile fetch show up on the
     * next resume.
     */
    private void setDrawer() {
        ListView mDrawerList = findViewById(R.id.lv_drawer);
        ConstraintLayout cl_profile = findViewById(R.id.cl_profile);
        drawer = findViewById(R.id.drawer_layout);
        ll_role = findViewById(R.id.ll_role);
        rl_roles = findViewById(R.id.rl_roles);
        rl_frag_lv = findViewById(R.id.rl_frag_lv);
        ll_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel hides the menu list and turns the arrow 180 degrees. Roles are
                // fetched only when "parent_id" is "0" (its default here) and no list is loaded
                // yet. Closing the panel restores the views without fetching.
                if (rl_roles.getVisibility() == View.GONE) {
                    rl_roles.setVisibility(View.VISIBLE);
                    rl_frag_lv.setVisibility(View.GONE);
                    iv_expand.animate().rotation(180);
                    if (getSharedString(mContext, "parent_id", "0").equalsIgnoreCase("0")) {
                        if (roleList == null) {
                            getExistingRoles();
                        }
                    }
                } else {
                    rl_roles.setVisibility(View.GONE);
                    rl_frag_lv.setVisibility(View.VISIBLE);
                    iv_expand.animate().rotation(0);
                }
            }
        });
        // Without this removal, each resume would add one more toggle listener to the same drawer.
        if (mDrawerToggle != null) {
            drawer.removeDrawerListener(mDrawerToggle);
        }
        mDrawerToggle = new ActionBarDrawerToggle(
                this,  /* host Activity */
                drawer,         /* DrawerLayout object */
                toolbar,  /* nav drawer icon to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description */
                R.string.navigation_drawer_close  /* "close drawer" description */
        ) {
            // Every close collapses the role panel back to the menu list, so the drawer always
            // reopens on the menu.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (rl_roles != null) {
                    rl_roles.setVisibility(View.GONE);
                    rl_frag_lv.setVisibility(View.VISIBLE);
                    iv_expand.animate().rotation(0);
                }
                if (navigation != null && isProfile) {
                    navigation.setSelectedItemId(R.id.menu_customer);
                    isProfile = false;
                }
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.addDrawerListener(mDrawerToggle);
        // to sync the navigation drawer indicator with drawer layout
        mDrawerToggle.syncState();
        TextView tv_account_name, tv_mobile;
        String district = getSharedString(mContext, "distributor_name");
        String mobileNo = getSharedString(mContext, "mobile");
        tv_account_name = findViewById(R.id.ma_tv_name);
        tv_mobile = findViewById(R.id.ma_tv_mobile);
        iv_expand = findViewById(R.id.iv_expand);
        iv_dist = findViewById(R.id.cv_userImage);
        // loadImages also starts the profile request, besides showing the cached image.
        loadImages();
        TextView tv_select_role = findViewById(R.id.tv_select_role);
        // The role label resource comes from RoleHelper. If the lookup throws, the error is only
        // logged and the label keeps its previous text.
        try {
            tv_select_role.setText(getString(RoleHelper.getRoleName(getRole())));
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        tv_account_name.setText(district);
        tv_mobile.setText(mobileNo);
        // Tapping the header opens the profile with a shared-element transition of five header
        // views. If building the transition throws, the profile opens without it.
        cl_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(WaterDashboardActivity.this, ProfileNewActivity.class);
                try {
                    Pair<View, String> p1 = Pair.create(iv_dist, ViewCompat.getTransitionName(iv_dist));
                    Pair<View, String> p2 = Pair.create(tv_mobile, ViewCompat.getTransitionName(tv_mobile));
                    Pair<View, String> p3 = Pair.create(tv_account_name, ViewCompat.getTransitionName(tv_account_name));
                    Pair<View, String> p4 = Pair.create(ll_role, ViewCompat.getTransitionName(ll_role));
                    Pair<View, String> p5 = Pair.create(findViewById(R.id.ll_profile),
                            ViewCompat.getTransitionName(findViewById(R.id.ll_profile)));
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(WaterDashboardActivity.this, p1, p2, p3, p4, p5);
                    startActivity(intent, options.toBundle());
                } catch (Exception e) {
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.ll_call_for_helpWhat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsappBixAppNo(WaterDashboardActivity.this);
            }
        });

        // A new adapter is built on every call, and the recycle bin row is left out for role 9.
        // Rows are later matched by their text, not their position, so the order here only sets
        // the display order.
        drawerListAdapter = new DrawerListAdapter(this);
        drawerListAdapter.addMenu(getString(R.string.your_plan), R.mipmap.premium);
        drawerListAdapter.addMenu(getString(R.string.profile), R.mipmap.profile);
        drawerListAdapter.addMenu(getString(R.string.reports), R.mipmap.report_icon);
        drawerListAdapter.addMenu(getString(R.string.online_trans), R.mipmap.bank);
        drawerListAdapter.addMenu(getString(R.string.agent_list), R.mipmap.ic_agent);
        drawerListAdapter.addMenu(getString(R.string.label_complaint), R.drawable.drawable_product_customer);
        if (!getRole().equals("9"))
            drawerListAdapter.addMenu(getString(R.string.recyclebin), R.mipmap.basket);
        drawerListAdapter.addMenu(getString(R.string.shareBix42), R.mipmap.invite_earn);
        drawerListAdapter.addMenu(getString(R.string.rateUs5Star), R.mipmap.rate_on_google);
        drawerListAdapter.addMenu(getString(R.string.choose_language), R.mipmap.change_language);
        drawerListAdapter.addMenu(getString(R.string.privacy_policy), R.mipmap.policy);
        drawerListAdapter.addMenu(getString(R.string.logout), R.mipmap.logout);
        mDrawerList.setAdapter(drawerListAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The profile row opens the profile at once while the drawer stays open. Every
                // other row closes the drawer first and acts only after it has closed, through the
                // one-shot listener below.
                final DrawerListAdapter adapterMenu = (DrawerListAdapter) parent.getAdapter();
                if (!getString(R.string.profile).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                    if (drawer.isDrawerOpen(Gravity.START)) {
                        drawer.closeDrawer(Gravity.START);
                    }
                } else {
                    Intent intent = new Intent(WaterDashboardActivity.this, ProfileNewActivity.class);
                    try {
                        Pair<View, String> p1 = Pair.create(iv_dist, ViewCompat.getTransitionName(iv_dist));
                        Pair<View, String> p2 = Pair.create(tv_mobile, ViewCompat.getTransitionName(tv_mobile));
                        Pair<View, String> p3 = Pair.create(tv_account_name, ViewCompat.getTransitionName(tv_account_name));
                        Pair<View, String> p4 = Pair.create(ll_role, ViewCompat.getTransitionName(ll_role));
                        Pair<View, String> p5 = Pair.create(findViewById(R.id.ll_profile),
                                ViewCompat.getTransitionName(findViewById(R.id.ll_profile)));
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(WaterDashboardActivity.this, p1, p2, p3, p4, p5);
                        startActivity(intent, options.toBundle());
                    } catch (Exception e) {
                        startActivity(intent);
                    }
                }

                // Each tap creates a new listener and stores it in drawerListener. Its
                // onDrawerClosed compares the tapped row's text with each label, starts the
                // matching screen, and then removes itself, so a later close does not repeat the
                // action. There is no profile branch in this chain, so after a profile tap the
                // listener just removes itself on the next close.
                drawerListener = new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(@NotNull View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerOpened(@NotNull View drawerView) {
                    }

                    @Override
                    public void onDrawerClosed(@NotNull View drawerView) {
                        if (getString(R.string.reports).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Intent intent = new Intent(mActivity, DownloadsActivity.class);
                            startActivity(intent);
                        } else if (getString(R.string.rateUs5Star).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            // Opens the store app's page for this package, or the web store page
                            // when no app handles market links. CLEAR_TOP is set only on the store
                            // app intent.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            try {
                                startActivity(myAppLinkToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        } else if (getString(R.string.your_plan).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Intent intent = new Intent(mActivity, BuyPremiumActivity.class);
                            startActivity(intent);
                        } else if (getString(R.string.online_trans).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Intent intent = new Intent(mActivity, TransactionsActivity.class);
                            startActivity(intent);
                        } else if (getString(R.string.shareBix42).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            startActivity(new Intent(mActivity, ReferralActivity.class));
                        } else if (getString(R.string.choose_language).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            // Utility.chooseLanguage receives the fragment manager and all four
                            // tab fragments along with the activity.
                            Utility.chooseLanguage(WaterDashboardActivity.this , fm , actionFragment , summaryFragment , waterCustomerListFragment , waterPlanListFragment);
                        } else if (getString(R.string.recyclebin).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Intent intent = new Intent(mActivity, RecycleBinActivity.class);
                            startActivity(intent);
                        } else if (getString(R.string.export_contact).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Intent intent = new Intent(mActivity, ExportContacts.class);
                            mContext.startActivity(intent);
                        } else if (getString(R.string.how_to_use).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Intent intent = new Intent(mActivity, YouTubePlayActivity.class);
                            startActivity(intent);
                        } else if (getString(R.string.expense).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Intent intent = new Intent(WaterDashboardActivity.this, ExpenseActivity.class);
                            startActivity(intent);
                        } else if (getString(R.string.rate_us_in_google_play).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivity(myAppLinkToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + mContext.getPackageName())));
                            }
                        } else if (getString(R.string.like_us_on_facebook).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            try {
                                PackageManager packageManager = mContext.getPackageManager();
                                packageManager.getPackageInfo("com.facebook.katana", 0);
                                Intent openFacebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                                if (openFacebookIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(openFacebookIntent);
                                } else {
                                    Intent intentOpenFacebookWebPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplebusiness/"));
                                    startActivity(intentOpenFacebookWebPage);
                                }
                            } catch (Exception exception) {
                                Log.d("Exception", exception.toString());
                            }
                        } else if (getString(R.string.privacy_policy).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            // The privacy page opens in TermsAndConditionActivity, with the URL
                            // from the link_privacy string passed under Utility.SEND_TnC_URL.
                            Intent i = new Intent(mActivity, TermsAndConditionActivity.class);
                            String privacyUrl = getString(R.string.link_privacy);
                            i.putExtra(Utility.SEND_TnC_URL, privacyUrl);
                            startActivity(i);
                        } else if (getString(R.string.logout).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            // The "Logout" analytics event is logged before the choice dialog
                            // appears, so it counts the menu tap even when the user then cancels.
                            Bundle bundle = new Bundle();
                            bundle.putString("Logout_Button_Pressed", "yes");
                            FirebaseAnalytics.getInstance(mContext).logEvent("Logout", bundle);
                            showDialogLogoutOption(WaterDashboardActivity.this);
                        } else if (getString(R.string.agent_list).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Intent intent = new Intent(mActivity, AgentListActivity.class);
                            startActivity(intent);
                        } else if (getString(R.string.label_complaint).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Intent intent = new Intent(mActivity, CustomerQueriesActivity.class);
                            startActivity(intent);
                        } else if (getString(R.string.forgot_password).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                            Intent intent = new Intent(mActivity, Forgot_Password.class);
                            startActivity(intent);
                        }
                        drawer.removeDrawerListener(this);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }
                };
                drawer.addDrawerListener(drawerListener);
            }
        });
    }

    /**
     * Last one-shot listener added by a drawer menu tap. Each tap replaces this reference, and
     * each listener removes itself in onDrawerClosed.
     */
    private DrawerLayout.DrawerListener drawerListener;

    /**
     * Asks whether to log out of this device or of every device. The choice is kept in a
     * one-element array because the lambdas can only capture effectively final variables. OK
     * passes 0 for this device or 1 for all devices to Utility.showTokenExpirynDialog, and Cancel
     * just closes the dialog.
     */
    private void showDialogLogoutOption(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose an option");

        final int[] selectedOption = {0};
        // Default choice will be option1
        builder.setSingleChoiceItems(new String[]{getString(R.string.logoutFromThisDevice),
                        getString(R.string.logoutFromAllDevice)}, // List of options
                0, // Default selected index (0-based)
                (dialog, which) -> {
                    selectedOption[0] = which;
                });

        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            if (selectedOption[0] == 0) {
                Utility.showTokenExpirynDialog(WaterDashboardActivity.this, WaterDashboardActivity.this
                        , 0);
            } else Utility.showTokenExpirynDialog(WaterDashboardActivity.this, WaterDashboardActivity.this, 1);
        });

        builder.setNegativeButton("Cancel", null); // Null to just close the dialog

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Links the chat SDK user to this account. The SDK's own restore id wins, the stored one is
     * used when the SDK has none, and the numeric "did" preference becomes the external id. The
     * name, the phone with the stored country code (default "+91") and the role id as a user
     * property follow. A MethodNotAllowedException from the SDK is logged and skips the remaining
     * steps.
     */
    private void setFreshChatIds() {
        int did = getSharedInt(this, "did");
        try {
            String id = Freshchat.getInstance(getApplicationContext()).getUser().getRestoreId();
            if (id == null || id.isEmpty()) {
                id = getSharedString(this, FRESH_CHAT_RESTORE_ID);
            }
            Freshchat.getInstance(getApplicationContext()).identifyUser(did + "", id);
            FreshchatUser user = Freshchat.getInstance(getApplicationContext()).getUser();
            String ownerName = getSharedString(this, "distributor_name");
            String ownerMobileNo = getSharedString(this, "mobile");
            user.setFirstName(ownerName);
            user.setPhone(
                    getSharedString(
                            this, "country_code", "+91"), ownerMobileNo);
            Freshchat.getInstance(getApplicationContext()).setUser(user);
            Map<String, String> map = new HashMap<>();
            map.put("role_id", getRole());
            Freshchat.getInstance(getApplicationContext()).setUserProperties(map);
        } catch (MethodNotAllowedException exception) {
            Log.d("Exception", exception.toString());
        }
    }

    /**
     * Shows the stored profile image from Picasso's cache only, and loads it from the network when
     * the cache misses. The URL is read before getProfileDetails runs, and that response later
     * stores a new URL and loads it itself.
     */
    private void loadImages() {
        String profile_img = getSharedString(mContext, PROFILE_IMAGE);
        getProfileDetails();
        if (!getSharedString(mContext, PROFILE_IMAGE).isEmpty()) {
            Picasso.get().load(profile_img).networkPolicy(NetworkPolicy.OFFLINE).into(iv_dist, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    Picasso.get().load(profile_img).into(iv_dist);
                }
            });
        }
    }

    /**
     * Fetches the profile through the agent or the owner endpoint. It then stores the chat restore
     * id, the images and the office timing in preferences, recomputes the static completion count,
     * and refreshes the drawer, the action view and the header image.
     */
    private void getProfileDetails() {
        final GetRequest getRequestFb = new GetRequest(0);
        UserListInterface uli =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        Call<ProfileModelNew> call;
        // isRoleAgent picks the endpoint. Both endpoints take the same GetRequest(0) body.
        if (isRoleAgent()) {
            call = uli.FetchProfileAgent(getRequestFb);
        } else call = uli.FetchProfile(getRequestFb);
        call.enqueue(new Callback<ProfileModelNew>() {
            @Override
            public void onResponse(Call<ProfileModelNew> call, Response<ProfileModelNew> response) {
                Utility.dismissProgressDialog(WaterDashboardActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getData() != null) {
                        // The static count is reset before summing, so the fetch on every resume
                        // does not add to the previous total.
                        SharedPreferencesManager.progressBarCount = 0;
                        if (isRoleAgent()) {
                            // Agent status is stored only when the current role is an agent.
                            setSharedInt(mContext, AGENT_ACTIVE,
                                    response.body().getData().getAgent_status());
                        }
                        // The restore id is saved before setFreshChatIds runs, so that call can
                        // use it when the SDK has none.
                        setSharedString(mContext, FRESH_CHAT_RESTORE_ID, response.body()
                                .getData().getFreshChatRestoreId());
                        setSharedString(mContext, PROFILE_IMAGE, response.body().getData().getProfileImg());
                        setSharedString(mContext, BANNER_IMAGE, response.body()
                                .getData().getBannerImg());
                        setFreshChatIds();
                        Gson gson = new Gson();
                        // Office timing is kept as the Gson JSON string of the response's timing
                        // object.
                        String officeTiming = gson.toJson(response.body().getData().getOfficeTiming());
                        setSharedString(mContext, OFFICE_TIMING, officeTiming);
                        Data data = response.body().getData();
                        String address = data.getAddress();
                        String city = data.getCity();
                        String country = data.getCountry();
                        String name = data.getName();
                        String vendorGstNo = data.getVendorGstNo();
                        String state = data.getState();
                        String mso = data.getMso();
                        // Weight each filled profile field adds to the completion count
                        int progressWeight = 17;

                        // Each of the seven fields below adds progressWeight when it is non-empty,
                        // and the sum is capped at 100. Roles 5 and 11 use 15 with +91 and 17
                        // otherwise. Roles 6, 7, 8 and 16 use 17 with +91. Every other case uses
                        // 20. Example: role 6 with +91 and all seven fields filled gives 7 × 17 =
                        // 119, capped to 100. Role 6 outside +91 with five fields filled gives 5 ×
                        // 20 = 100.
                        if (getRole().equalsIgnoreCase("5") ||
                                getRole().equalsIgnoreCase("11")) {
                            // Assign weight based on country code
                            progressWeight = getCountryCode().equalsIgnoreCase("+91") ? 15 : 17;
                        } else {
                            progressWeight = (getRole().equalsIgnoreCase("6") ||
                                    getRole().equalsIgnoreCase("16") ||
                                    getRole().equalsIgnoreCase("7") ||
                                    getRole().equalsIgnoreCase("8"))
                                    && getCountryCode().equalsIgnoreCase("+91") ? 17 : 20;
                        }

                        if (name != null && !name.isEmpty()) {
                            SharedPreferencesManager.progressBarCount += progressWeight;
                        }
                        if (address != null && !address.isEmpty()) {
                            SharedPreferencesManager.progressBarCount += progressWeight;
                        }
                        if (country != null && !country.isEmpty()) {
                            SharedPreferencesManager.progressBarCount += progressWeight;
                        }
                        if (state != null && !state.isEmpty()) {
                            SharedPreferencesManager.progressBarCount += progressWeight;
                        }
                        if (city != null && !city.isEmpty()) {
                            SharedPreferencesManager.progressBarCount += progressWeight;
                        }
                        if (vendorGstNo != null && !vendorGstNo.isEmpty()) {
                            SharedPreferencesManager.progressBarCount += progressWeight;
                        }
                        if (mso != null && !mso.isEmpty()) {
                            SharedPreferencesManager.progressBarCount += progressWeight;
                        }
                        // The cap holds the count at 100 whatever the weight. For example, roles 5
                        // or 11 with +91 and all seven fields filled reach 105 before it.
                        if (SharedPreferencesManager.progressBarCount >= 100) {
                            SharedPreferencesManager.progressBarCount = 100;
                        }
                        if (drawerListAdapter != null) {
                            drawerListAdapter.notifyDataSetChanged();
                        }
                        actionView.updateUi();

                        // An empty image URL shows the default profile drawable. Otherwise the
                        // image gets the same cache-first, then network load as in loadImages.
                        if (!TextUtils.isEmpty(response.body().getData().getProfileImg())) {
                            Picasso.get().load(response.body().getData().getProfileImg()).networkPolicy(NetworkPolicy.OFFLINE).into(iv_dist, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {
                                    Picasso.get().load(response.body().getData().getProfileImg())
                                            .into(iv_dist);
                                }
                            });
                        } else
                            iv_dist.setImageResource(R.drawable.ic_profile);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileModelNew> call, Throwable t) {
                Utility.dismissProgressDialog(WaterDashboardActivity.this, pd);
            }
        });
    }

    /**
     * Opens the system screen that confirms the device PIN, pattern, password or biometric. The
     * intent is null when the keyguard service is missing or, per the platform, when no secure
     * lock is set. Starting it then throws, and the security settings open instead so that a lock
     * can be added.
     */
    private void authenticateApp() {
        KeyguardManager km =
                (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        Intent authIntent = null;
        if (km != null)
            authIntent = km.createConfirmDeviceCredentialIntent(
                    getString(R.string.patternPINFingerPrintMsg),
                    getString(R.string.unlockBIX42));
        try {
            startActivityForResult(authIntent, LOCK_REQUEST_CODE);
        } catch (Exception e) {
            final Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            try {
                startActivityForResult(intent, SECURITY_SETTING_REQUEST_CODE);
            } catch (Exception ex) {
                Log.d("Exception", e.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCK_REQUEST_CODE:
                // If the pattern is entered correctly, resultCode is RESULT_OK.
                // In that case, we let authentication succeed.
                if (resultCode != Activity.RESULT_OK)
                    this.finish();
                break;

            // After security settings, the unlock prompt is shown again only if a PIN, pattern or
            // password now exists. Without one the activity is finished, as for a failed unlock.
            case SECURITY_SETTING_REQUEST_CODE:
                if (isDeviceSecure())
                    // Now we should have our alternative security.
                    authenticateApp();
                else
                    this.finish();
                break;
        }
    }

    /**
     * Checks if the device is secure, meaning it is protected
     * with a PIN, password, or pattern.
     */
    private boolean isDeviceSecure() {
        KeyguardManager keyGuard =
                (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Reports false when the keyguard service is unavailable.
        if (keyGuard != null)
            return keyGuard.isKeyguardSecure();
        else return false;
    }

    /**
     * Request code 101 is the only one handled. An empty permissions array or a grant is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        if (requestCode == 101 && permissions.length > 0) {
            // When the permission was denied and no rationale should be shown, the app details
            // settings screen opens so the permission can be granted there.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permissions[0])) {
                // Opens this package's app details settings page. NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep that page out of the back stack and the recent apps
                // list.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        // Called by ForceUpdateChecker for a required update. The dialog cannot be cancelled, and
        // its only button opens updateUrl in a new task.
        new AlertDialog.Builder(this).setTitle(getString(R.string.newVersionAvailable))
                .setCancelable(false)
                .setMessage(getString(R.string.updateMsg))
                .setPositiveButton(getString(R.string.label_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onNormalUpdateNeeded(final String updateUrl) {
        // Optional update from ForceUpdateChecker. It is shown only while the NORMAL_UPDATE flag
        // is true, and the flag is cleared first, so the prompt appears once until the flag is set
        // again. No thanks just closes it.
        if (getSharedBoolean(this, SharedPreferencesManager.NORMAL_UPDATE)) {
            setSharedBoolean(this, SharedPreferencesManager.NORMAL_UPDATE, false);
            new AlertDialog.Builder(this).setTitle(getString(R.string.newVersionAvailable))
                    .setMessage(getString(R.string.updateMsg))
                    .setPositiveButton(getString(R.string.label_update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.nothanks), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .create().show();
        }
    }
}
