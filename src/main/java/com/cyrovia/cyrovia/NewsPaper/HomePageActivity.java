/*
 * The app's main screen: a bottom navigation bar swaps four fragments into one container, and a
 * navigation drawer offers a profile header, a menu and a role switcher. onCreate builds the
 * toolbar, the tabs and the first fragment, chosen from intent extras. It can also ask for the
 * device credential. Every onResume repeats the server version and logout checks and rebuilds the
 * drawer, and rebuilding the drawer starts a profile fetch. State passes between these steps
 * mostly through SharedPreferencesManager: cached update answers, profile fields and role ids.
 * Most server work is asynchronous Retrofit callbacks that update views and preferences when they
 * return.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.bottomnavigation.BottomNavigationView;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePageActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult: one is the
     * device-credential confirmation, the other the system security settings screen.
     */
    private static final int LOCK_REQUEST_CODE = 721;
    private static final int SECURITY_SETTING_REQUEST_CODE = 733;
    /**
     * Both fields refer to this activity, so code inside anonymous callbacks can reach it without
     * qualifying this.
     */
    private final Activity mActivity = this;
    private final Context mContext = this;
    /**
     * Cleared in onResume once a distributor name other than the "No name" default is stored.
     */
    private boolean name_not_set = true;
    /**
     * Holds the last update dialog built by showChooseAlertUpdate or showForceUpdateDialog.
     * onResume cancels it before the server check runs again, so dialogs from earlier resumes do
     * not pile up.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Each fragment is created once per activity and reused on every tab switch, so a replace
     * shows the same instance again. The tags "1" to "4" follow the order of the tabs.
     */
    private final CustomerListFragment customerListFragment = new CustomerListFragment();
    private final SummaryFragment summaryFragment = new SummaryFragment();
    private final ProductListFragment productListFragment = new ProductListFragment();
    private final ActionFragment actionFragment = new ActionFragment();
    private final ActionView actionView = new ActionView();
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private View rl_roles, rl_frag_lv;
    private ImageView iv_expand;
    private LinearLayout ll_role;
    private CircularImageView iv_dist;
    /**
     * Row i of the role list built in getExistingRoles is entry i of this list, with the
     * add-business row, when shown, placed after them. Null means the roles still have to be
     * fetched when the role section is expanded.
     */
    private List<AddRoleActivity.GetRoleResponse.Datum> roleList;
    private ProgressDialog pd;
    /**
     * Taken once and used for every fragment transaction in this activity.
     */
    private final FragmentManager fm = getSupportFragmentManager();
    private DrawerListAdapter drawerListAdapter;
    private ProgressBar roles_progressbar;
    /**
     * Read when the drawer closes. If it is true, the customer tab is reselected and the flag is
     * cleared.
     */
    private boolean isProfile;
    private BottomNavigationView navigation;
    /**
     * Kept so onDestroy removes the same instance that onCreate registered with the in-app
     * messaging singleton.
     */
    private MyClickListenerInAppMessage myClickListener;
    /**
     * Kept because setDrawer runs on every onResume; the old toggle is removed before a new one is
     * added, so only one toggle listens to the drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Each tab replaces frame_container with its fragment. commitAllowingStateLoss lets the commit
     * go through even if it arrives after state has been saved, for example from the delayed
     * selection in onCreate. Returning true marks the item selected; an unknown id returns false
     * and the selection stays as it was.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        if (item.getItemId() == R.id.menu_product) {
            // Video in the customer fragment is stopped before that fragment is swapped out. The
            // customer branch itself does not stop it.
            customerListFragment.stopVideo();
            fm.beginTransaction().replace(R.id.frame_container, productListFragment, "1").commitAllowingStateLoss();
            return true;
        } else if (item.getItemId() == R.id.menu_customer) {
            fm.beginTransaction().replace(R.id.frame_container, customerListFragment, "2").commitAllowingStateLoss();
            if (getSupportActionBar() != null) {
                // Only the customer and action branches set the action bar colour back to Primary;
                // the product and summary branches leave it unchanged.
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(HomePageActivity.this, R.color.Primary)));
            }
            return true;
        } else if (item.getItemId() == R.id.menu_summary) {
            customerListFragment.stopVideo();
            fm.beginTransaction().replace(R.id.frame_container, summaryFragment, "3").commitAllowingStateLoss();
            summaryFragment.getStats();

            // All payment rows are queried only to test whether any exist. If at least one row
            // exists, unique work named "SYNC" is queued. ExistingWorkPolicy.KEEP leaves an
            // already queued or running SYNC in place instead of starting a second one.
            Cursor cursor = getContentResolver().query(
                    DbContract.payment_Entry.CONTENT_URI,
                    null,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                WorkManager
                        .getInstance(HomePageActivity.this)
                        .enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            }
            // The cursor is closed whether or not it had rows; a null cursor is skipped.
            if (cursor != null) {
                cursor.close();
            }
            return true;
        } else if (item.getItemId() == R.id.menu_action) {
            customerListFragment.stopVideo();
            fm.beginTransaction().replace(R.id.frame_container, actionFragment, "4").commitAllowingStateLoss();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(HomePageActivity.this, R.color.Primary)));
            }
            return true;
        }
        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the toolbar must be the support action bar before the title is set
        // and before the tab listener touches its colour. The navigation view must be found before
        // any branch selects a tab.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.newspaper);
        }

        Utility.deleteTwoMonthDataPaymentBackupTable(HomePageActivity.this);

        myClickListener = new MyClickListenerInAppMessage(this);
        // Registered here and removed in onDestroy; myClickListener keeps the reference needed for
        // that removal.
        FirebaseInAppMessaging.getInstance().addClickListener(myClickListener);

        // These are static values in Utility and ProductListAdapter. Statics outlive activities,
        // so they are reset here rather than left holding values from an earlier screen.
        Utility.ATTENDANCE = false;
        Utility.EDIT = false;
        Utility.selectedMap.clear();
        ProductListAdapter.isCheckBillMonth = false;

        SharedPreferencesManager.setSharedString(mContext, "first_time_language_choose", "set");
        // Pushes the stored user id, name, phone and role to Freshchat at start-up. It runs again
        // after a profile fetch, which may bring a newer restore id.
        setFreshChatIds();
        String token = SharedPreferencesManager.getSharedString(
                HomePageActivity.this,
                "firebase_token");
        // An empty stored token is skipped, so Freshchat only gets a push token once one has been
        // saved.
        if (!token.isEmpty())
            Freshchat.getInstance(HomePageActivity.this).setPushRegistrationToken(token);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);

        // A role_name of "3" changes the product tab's title and icon further down.
        String role_name = SharedPreferencesManager.getSharedString(HomePageActivity.this, "role_name");

        // The extra decides the first screen. Either chat value opens the summary tab.
        // OPEN_GENERAL_PROFILE starts the profile screen on top of the customer tab. A null or any
        // other value opens the customer tab.
        String openFreshChat = getIntent().getStringExtra("OPEN_FRESH_CHAT");
        if (openFreshChat != null && (openFreshChat.equalsIgnoreCase("OPEN_FRESH_CHAT")
                || openFreshChat.equalsIgnoreCase("OPEN_FRESH_CHAT_POLICY"))) {
            // Selecting the item runs the navigation listener, which places the summary fragment
            // and may queue SYNC. The replace after it puts the same instance in again.
            navigation.setSelectedItemId(R.id.menu_summary);
            fm.beginTransaction().replace(R.id.frame_container, summaryFragment, "3").commitAllowingStateLoss();
        } else {

            if (openFreshChat != null && openFreshChat.equalsIgnoreCase("OPEN_GENERAL_PROFILE")) {
                final Intent intent = new Intent(HomePageActivity.this, ProfileNewActivity.class);
                // The extra is forwarded to the profile screen under the same key and value.
                intent.putExtra("OPEN_GENERAL_PROFILE", openFreshChat);

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                    startActivity(intent);
                }

            }

            // The fragment is placed right away. The tab is only selected 200 ms later, and that
            // selection fires the listener again, which replaces the same fragment and sets the
            // action bar colour. A tab that a notification "flag" chose (checkForNotification)
            // stays.
            new Handler().postDelayed(() -> {
                // String.valueOf turns a missing flag into "null", which fails the match, so the
                // customer tab is selected. For example, flag "2" matches and is left to
                // checkForNotification, while flag "4" or no flag selects the customer tab.
                if (!String.valueOf(getIntent().getStringExtra("flag")).matches("[123]"))
                    navigation.setSelectedItemId(R.id.menu_customer);
            }, 200);
            fm.beginTransaction().replace(R.id.frame_container, customerListFragment, "2").commitAllowingStateLoss();
        }

        // compareTo returning 0 means the strings are equal, so only a role_name of exactly "3"
        // relabels the product tab.
        if (role_name.compareTo("3") == 0) {
            MenuItem menuItem = navigation.getMenu().findItem(R.id.menu_product);
            menuItem.setTitle(getString(R.string.product));
            menuItem.setIcon(R.mipmap.copy_report);

        }

        // Runs after the default fragment is placed, so a flag from a notification replaces it.
        checkForNotification();


        MyApplication.initCrashlytics();

        // When the lock preference is set, the device credential is asked for straight away. A
        // failed or missing credential ends in finish() through onActivityResult.
        if (SharedPreferencesManager.getSharedBoolean(mContext,SharedPreferencesManager.KEY_IS_LOCK_ENABLE)){
            authenticateApp();
        }
    }


    /**
     * Flag "1", "2" or "3" opens the product, customer or summary tab. Any other flag or no extras
     * does nothing. Each branch replaces the fragment and then selects the tab, and the selection
     * runs the navigation listener, which replaces it once more.
     */
    private void checkForNotification() {
        if (getIntent().getExtras() != null) {
            String flag = getIntent().getExtras().getString("flag");
            if (flag != null && !flag.isEmpty()) {
                switch (flag) {
                    case "1":
                        fm.beginTransaction().replace(R.id.frame_container, productListFragment, "1").
                                commitAllowingStateLoss();
                        navigation.setSelectedItemId(R.id.menu_product);
                        break;
                    case "2":
                        fm.beginTransaction().replace(R.id.frame_container, customerListFragment, "2").
                                commitAllowingStateLoss();
                        navigation.setSelectedItemId(R.id.menu_customer);
                        break;
                    case "3":
                        fm.beginTransaction().replace(R.id.frame_container, summaryFragment, "3").
                                commitAllowingStateLoss();
                        navigation.setSelectedItemId(R.id.menu_summary);
                        break;
                }
            }
        }

    }

    @Override
    protected void onResume() {
        // Everything below runs on each return to this screen. The update checks and the drawer,
        // with its name, mobile, role label and profile image, are refreshed each time and pick up
        // changes made in other screens.
        super.onResume();

        // This activity is passed as the listener. The checker reports back through onUpdateNeeded
        // or onNormalUpdateNeeded further down.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

        // "No name" is the default returned when no distributor name is stored.
        if (SharedPreferencesManager.getSharedString(mContext, "distributor_name", "No name").equals("No name")) {
            Log.d("NO_NAME", "NO_NAME");
        } else {
            if (name_not_set) {
                name_not_set = false;
            }
        }

        // Removes any update dialog left from the previous resume. api_call may show a new one
        // when its response arrives.
        if (alertDialog != null) {
            alertDialog.cancel();
        }

        // forceUpdate only starts network calls, so setDrawer runs before any of their answers
        // come back.
        forceUpdate();
        setDrawer();

        Utility.apiCallForRenewalPayment(HomePageActivity.this);

    }

    /**
     * Reads the installed versionCode and hands it to api_call. If the package lookup fails, no
     * version check is sent.
     */
    private void forceUpdate() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Exception", e.toString());
        }
        if (packageInfo != null) {
            api_call(packageInfo.versionCode, HomePageActivity.this);
        }


    }

    /**
     * Sends two independent requests with different API version headers. The first returns the
     * latest version and a status code that chooses an update, message, block, logout or ask
     * dialog. The second, keyed by ANDROID_ID, returns a logout status. Retrofit delivers both
     * callbacks on the main thread, so they may touch dialogs and views directly.
     */
    private void api_call(final int currentVersion, final HomePageActivity homePageActivity) {
        UserListInterface apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");

        retrofit2.Call<UpdateGenralResponse> call = apiService.SendVersionToServer();
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful() && response.body() != null) {

                    // Every successful answer caches the latest version, the status code and the
                    // message, and clears key_block. onFailure can then replay the most recent
                    // server answer while offline.
                    SharedPreferencesManager.setSharedInt(homePageActivity, SharedPreferencesManager.KEY_LATEST_VERSION,
                            response.body().getLatest_version());
                    SharedPreferencesManager.setSharedInt(homePageActivity, SharedPreferencesManager.KEY_UPDATE_TYPE,
                            response.body().getStatus_code());
                    SharedPreferencesManager.setSharedString(homePageActivity, SharedPreferencesManager.KEY_UPDATE_MESSAGE,
                            response.body().getMessage());
                    SharedPreferencesManager.setSharedBoolean(homePageActivity, "key_block", false);


                    // Status 1 gives a dialog that cannot be dismissed, and status 2 an optional
                    // one. Both appear only when the server version is higher. For example, with
                    // current 120, latest 121 shows the dialog and latest 120 shows nothing.
                    // Statuses 3 to 6 do not compare versions.
                    if (response.body().getStatus_code() == 1) {
                        if (response.body().getLatest_version() > currentVersion) {
                            showForceUpdateDialog();
                        }
                    } else if (response.body().getStatus_code() == 2) {
                        if (response.body().getLatest_version() > currentVersion) {
                            showChooseAlertUpdate();
                        }
                    } else if (response.body().getStatus_code() == 3) {
                        CheckConstraint.getbuilder(mContext, response.body().getMessage());
                    } else if (response.body().getStatus_code() == 4) {
                        // The block flag is stored before the dialog is shown, so a later failed
                        // request still brings up the blocked popup from onFailure.
                        SharedPreferencesManager.setSharedBoolean(mContext, "key_block", true);
                        CheckConstraint.getbuilderHang(mContext, response.body().getMessage());
                    } else if (response.body().getStatus_code() == 5) {
                        try {

                            // The logout task runs on Utility's executor. Any exception while
                            // starting it is only logged.
                            new LogoutTask(mContext, false, 0).executeOnExecutor(Utility.getExecutor());
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }

                    } else if (response.body().getStatus_code() == 6) {
                        // Status 6 shows its dialog only until "askAgain" is stored as true.
                        if (!SharedPreferencesManager.getSharedBoolean(HomePageActivity.this, "askAgain")) {
                            CheckConstraint.getbuilderAsk(mContext, response.body().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<UpdateGenralResponse> call, Throwable t) {


                // Offline fallback: only a cached status of 1 with a cached latest version above
                // the installed one replays the dialog. A cached optional update (status 2) is not
                // replayed while offline.
                if (SharedPreferencesManager.getSharedInt(homePageActivity,
                        SharedPreferencesManager.KEY_LATEST_VERSION) > currentVersion) {
                    int latestVersion = SharedPreferencesManager.getSharedInt(homePageActivity,
                            SharedPreferencesManager.KEY_LATEST_VERSION);
                    int updateType = SharedPreferencesManager.getSharedInt(homePageActivity,
                            SharedPreferencesManager.KEY_UPDATE_TYPE);

                    if (updateType == 1 && latestVersion > currentVersion) {
                        showForceUpdateDialog();
                    }

                }


                // Replays a block recorded by an earlier status 4 answer.
                if (SharedPreferencesManager.getSharedBoolean(homePageActivity, "key_block")) {
                    Utility.showBlockedPopup(homePageActivity);
                }

            }
        });


        // If the second service cannot be created the method returns early. The first request has
        // already been enqueued and is not affected.
        UserListInterface apiService1;
        try {
            apiService1 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        } catch (Exception e) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // ANDROID_ID is the device key the server uses to report this device's logout status.
        map.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        retrofit2.Call<UpdateGenralResponse> call1 = apiService1.getLogoutStatus(map);
        call1.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getData() != null) {
                        // A logout_status of 7 runs the same logout task as status 5 of the first
                        // request. A failed request is ignored.
                        if (response.body().getData().getLogout_status() == 7) {

                            try {
                                new LogoutTask(mContext, false, 0).executeOnExecutor(Utility.getExecutor());
                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<UpdateGenralResponse> call, Throwable t) {


            }
        });
    }

    /**
     * Optional update prompt. Choosing cancel stores "cancel" under force_update, and the dialog
     * is not shown again while that value stays stored. Update opens a chooser for the store link.
     */
    private void showChooseAlertUpdate() {
        alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(mContext, android.R.style.Theme_Dialog));
        alertDialogBuilder.setTitle(mContext.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder
                .setMessage(mContext.getString(R.string.youAreNotUpdatedMessage) +
                        " " + mContext.getString(R.string.youAreNotUpdatedMessage1));
        alertDialogBuilder.setCancelable(false);

        // Update is on the negative button and cancel on the positive one, which decides where
        // each button appears in the dialog.
        alertDialogBuilder.setNegativeButton(R.string.label_update, (arg0, arg1) -> {
            mContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.cyrovia.cyrovia")), ""));
            arg0.cancel();
        });


        alertDialogBuilder.setPositiveButton(R.string.cancel, (arg0, arg1) -> {
            SharedPreferencesManager.setSharedString(mContext, "force_update", "cancel");
            arg0.cancel();
        });

        // Shown only when no cancel has been stored and the activity is not finishing. The dialog
        // is kept in alertDialog so the next onResume can cancel it.
        if (SharedPreferencesManager.getSharedString(mContext, "force_update").isEmpty() && !isFinishing()) {
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Forced update prompt with only an Update button and no cancel. Update dismisses it after
     * opening the store, but the next onResume repeats the server check and shows it again while
     * the installed version is still lower.
     */
    private void showForceUpdateDialog() {
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder.setMessage(mContext.getString(R.string.youAreNotUpdatedMessage) +
                " " + mContext.getString(R.string.youAreNotUpdatedMessage1));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.label_update, (dialog, which) -> {
            try {
                // Opens the store listing. If no activity handles the store
                // link, the web listing for this package is opened instead.
                mContext.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.cyrovia.cyrovia")));
            } catch (ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" +
                                mContext.getPackageName())));
            }
            dialog.dismiss();
        });
        // this is force update - no can cancel or dismiss the popup
        alertDialog = alertDialogBuilder.create();
        // Skips showing when the activity is finishing, because a dialog cannot be attached to a
        // window that is going away.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach before the activity uses it, so
        // the activity's resources and strings come from the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onDestroy() {
        // FirebaseInAppMessaging is a process-wide singleton, so without this removal it would
        // keep a reference to a destroyed activity.
        FirebaseInAppMessaging.getInstance().removeClickListener(myClickListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to the customer tab. Only back on the customer tab
        // leaves the screen.
        if (navigation.getSelectedItemId() != R.id.menu_customer) {
            fm.beginTransaction().replace(R.id.frame_container, customerListFragment, "2").commitAllowingStateLoss();
            navigation.setSelectedItemId(R.id.menu_customer);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Switches to another role in two requests. The first logs out this session for this device;
     * the second, started from the logout's onResponse, logs in to roleId. On status 1 the local
     * database is deleted and the account bundle is handed to Utility.finishLogin. The progress
     * dialog cannot be cancelled and is dismissed on each exit path of the chain.
     */
    private void switchAccount(int roleId) {
        pd = new ProgressDialog(HomePageActivity.this);
        pd.setMessage(HomePageActivity.this.getString(R.string.loadingdot));

        pd.setCancelable(false);
        pd.show();
        //Cancel all request
        UserListService.getDispatcher().cancelAll();
        UserListInterface apiService;
        final String fb_token = SharedPreferencesManager.getSharedString(HomePageActivity.this, "firebase_token");
        final String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


        final Map<String, Object> fields = new HashMap<>();
        fields.put("fb_token", fb_token);
        fields.put("device_id", device_id);
        fields.put("logout_all", 0);

        apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        Call<LogoutResponse> call = apiService.userLogout(fields);
        call.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {

                // The role login starts on any logout response, HTTP errors included. Only a
                // transport failure of the logout, handled in onFailure, stops the switch.
                UserListInterface apiService =
                        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
                final Map<String, Object> fields = new HashMap<>();
                fields.put("role_name", roleId);

                Call<LoginResponse> call1 = apiService.switchRoleLogIn(fields);
                call1.enqueue(new Callback<LoginResponse>() {

                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        Utility.dismissProgressDialog(HomePageActivity.this, pd);
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getStatus_code() == 1) {
                                // The local database of the previous role is deleted before the
                                // new login is stored.
                                DbHelper.deleteDatabase(mContext);
                                LoginResponse resbody;
                                resbody = response.body();
                                final Bundle result = new Bundle();
                                // The bundle takes the shape of an AccountManager result: account
                                // type and auth token at the top level, user fields nested under
                                // "userdata". It travels as the extras of the Intent given to
                                // Utility.finishLogin.
                                result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.cyrovia");
                                result.putString(AccountManager.KEY_AUTHTOKEN, resbody.getToken());

                                final Bundle userdata = new Bundle();
                                userdata.putInt("did", resbody.getDid());
                                userdata.putString("mobile", resbody.getMobileNo());
                                userdata.putString("name", resbody.getName());
                                userdata.putString("signature_text", resbody.getSignature_text());
                                userdata.putString("paytm", resbody.getPaytm());
                                userdata.putString("vpa", resbody.getVpa());
                                userdata.putString("earnings", resbody.getEarnings());
                                userdata.putString("role_name", resbody.getRole_name());
                                userdata.putString("parent_role", resbody.getParent_role());
                                userdata.putString("state", resbody.getState());
                                userdata.putString("referral_code", resbody.getReferral_code());
                                userdata.putInt(SharedPreferencesManager.KEY_AUTOMATIC_BILLING, resbody.getBilling_type_flag());
                                userdata.putString("country_code", resbody.getCountry_code());
                                userdata.putString("currency_name", resbody.getCurrency_name());
                                userdata.putString("currency_symbol", resbody.getCurrency_symbol());
                                userdata.putString("currency_position", resbody.getCurrency_position());

                                userdata.putInt(SharedPreferencesManager.KEY_AUTOMATIC_BILLING, resbody.getBilling_type_flag());

                                // Bank fields and "cred" = 1 are written only when a bank account
                                // name is present. Otherwise "cred" keeps its earlier value.
                                if (resbody.getBank_acc_name() != null && !resbody.getBank_acc_name().isEmpty()) {
                                    userdata.putString("bank_acc_name", resbody.getBank_acc_name());
                                    userdata.putString("bank_acc_no", resbody.getBank_acc_no());
                                    userdata.putString("ifsc", resbody.getBank_ifsc());
                                    SharedPreferencesManager.setSharedInt(HomePageActivity.this, "cred", 1);
                                }

                                userdata.putString("message_name", resbody.getMessage_name());
                                userdata.putString("message_number", resbody.getMessage_number());
                                userdata.putString("plan_end_date", resbody.getPlan_end_date());
                                userdata.putInt("grace_period", resbody.getGrace_period());
                                userdata.putString("referral_code", resbody.getReferral_code());
                                result.putBundle("userdata", userdata);
                                final Intent res = new Intent();
                                res.putExtras(result);

                                Utility.finishLogin(HomePageActivity.this, res);

                            } else {
                                CheckConstraint.getbuilder(HomePageActivity.this, response.body().getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        Utility.dismissProgressDialog(HomePageActivity.this, pd);
                        // A network IOException or a body Gson cannot parse shows the
                        // connect-to-internet message; any other failure shows its own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(HomePageActivity.this, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(HomePageActivity.this, t.getMessage());
                        }

                    }
                });
            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                Utility.dismissProgressDialog(HomePageActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(HomePageActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(HomePageActivity.this, t.getMessage());
                }
            }
        });


    }


    /**
     * Fetches the roles available to this account and fills the role list in the drawer. It shows
     * and hides roles_progressbar around the call. On status 1 it also sets a new click listener
     * on ll_role that only toggles the section, replacing the one from setDrawer. From then on,
     * until the next onResume, expanding the section does not fetch again.
     */
    private void getExistingRoles() {
        roles_progressbar.setVisibility(View.VISIBLE);
        UserListInterface apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<AddRoleActivity.GetRoleResponse> call = apiService.switchRole();
        call.enqueue(new Callback<AddRoleActivity.GetRoleResponse>() {
            @Override
            public void onResponse(Call<AddRoleActivity.GetRoleResponse> call, Response<AddRoleActivity.GetRoleResponse> response) {
                Utility.dismissProgressDialog(HomePageActivity.this, pd);
                roles_progressbar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {

                    if (response.body().getStatusCode() == 1) {
                        // These views are looked up here because this callback can run after
                        // setDrawer, and the role list needs lv_roles and tv_version.
                        ListView lv = HomePageActivity.this.findViewById(R.id.lv_roles);
                        LinearLayout ll_role = HomePageActivity.this.findViewById(R.id.ll_role);
                        iv_expand = HomePageActivity.this.findViewById(R.id.iv_expand);
                        TextView tv_version = HomePageActivity.this.findViewById(R.id.tv_version);
                        String s = HomePageActivity.this.getString(R.string.appVersion) + ": 3.8.6";
                        tv_version.setText(s);
                        ll_role.setOnClickListener(view -> {
                            if (rl_roles.getVisibility() == View.GONE) {
                                rl_roles.setVisibility(View.VISIBLE);
                                rl_frag_lv.setVisibility(View.GONE);
                                iv_expand.animate().rotation(180);
                            } else {
                                rl_roles.setVisibility(View.GONE);
                                rl_frag_lv.setVisibility(View.VISIBLE);
                                iv_expand.animate().rotation(0);
                            }

                        });
                        drawerListAdapter = new DrawerListAdapter(HomePageActivity.this);

                        roleList = new ArrayList<>();
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            // Roles are compared as strings without case, so the current role is
                            // left out. For example, with stored role "5" and ids 5, 6 and 9, only
                            // 6 and 9 are offered. Ids RoleHelper has no model for are skipped
                            // too, which keeps roleList in step with the rows.
                            if (!response.body().getData().get(i).getId().toString().equalsIgnoreCase(SharedPreferencesManager.getRole())) {
                                RoleHelper.RoleModel roleModel = RoleHelper.getRoleModel(response.body().getData().get(i).getId());
                                if (roleModel != null) {
                                    String roleName = HomePageActivity.this.getString(roleModel.getRoleName());
                                    drawerListAdapter.addMenu(roleName, roleModel.getDrawable());
                                    roleList.add(response.body().getData().get(i));
                                }

                            }
                        }
                        // With parent role "12" no add-business row is added. For example, two
                        // roles plus this row make a count of 3, and position 2 is add-business.
                        if (!SharedPreferencesManager.getParentRole().equalsIgnoreCase("12"))
                            drawerListAdapter.addMenu(HomePageActivity.this.getString(R.string.add_business), R.mipmap.add_black);
                        lv.setAdapter(drawerListAdapter);
                        roles_progressbar.setVisibility(View.GONE);
                        lv.setOnItemClickListener((parent, view, position, id) -> {
                            if (Utility.isNetworkAvailable(HomePageActivity.this)) {
                                // The last row is add-business when that row is shown. roleList is set to null
                                // so that the next time the roles are expanded they are fetched
                                // again, which picks up a role added there.
                                if (position == parent.getAdapter().getCount() - 1
                                        && !SharedPreferencesManager.getParentRole().equalsIgnoreCase("12")) {
                                    rl_roles.setVisibility(View.GONE);
                                    rl_frag_lv.setVisibility(View.VISIBLE);
                                    iv_expand.animate().rotation(0);
                                    Intent intent = new Intent(HomePageActivity.this, AddRoleActivity.class);
                                    roleList = null;
                                    startActivity(intent);
                                } else {
                                    try {
                                        if (SharedPreferencesManager.getRole() != null && !SharedPreferencesManager.getRole().isEmpty()) {
                                            // Tapping the current role does nothing. Another role
                                            // is switched to only when no payments wait for sync.
                                            // For example, 4 pending payments show "4 " followed
                                            // by the sync message instead of switching.
                                            if (roleList.get(position).getId() != Integer.parseInt(SharedPreferencesManager.getRole()))  {
                                                int paymentCount = Utility.getPaymentCount(HomePageActivity.this);
                                                if (paymentCount != 0) {
                                                    Utility.getSyncbuilder(HomePageActivity.this, paymentCount + " " + getString(R.string.paymentRemainingForSync));
                                                } else {
                                                    switchAccount(roleList.get(position).getId());
                                                }

                                            }
                                        }
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        Log.d("Exception", e.toString());

                                    }

                                }
                            } else {
                                CheckConstraint.getbuilder(HomePageActivity.this, getString(R.string.please_connect_to_internet));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<AddRoleActivity.GetRoleResponse> call, Throwable t) {
                Utility.dismissProgressDialog(HomePageActivity.this, pd);
                roles_progressbar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Holds the one-shot listener made for the latest drawer menu click.
     */
    private DrawerLayout.DrawerListener drawerListener;

    /**
     * Runs on every onResume. It looks up the drawer views, rebuilds the toggle, fills the header
     * with name, mobile, role and image, rebuilds the menu, and wires the clicks. roleList is kept
     * between runs, so roles are fetched only when it is null.
     */
    private void setDrawer() {

        ListView lv = this.findViewById(R.id.lv_drawer);
        ConstraintLayout cl_profile = this.findViewById(R.id.cl_profile);
        drawer = this.findViewById(R.id.drawer_layout);
        ll_role = HomePageActivity.this.findViewById(R.id.ll_role);
        rl_roles = HomePageActivity.this.findViewById(R.id.rl_roles);
        rl_frag_lv = HomePageActivity.this.findViewById(R.id.rl_frag_lv);
        roles_progressbar = HomePageActivity.this.findViewById(R.id.roles_progressbar);
        ll_role.setOnClickListener(view -> {
            if (rl_roles.getVisibility() == View.GONE) {
                rl_roles.setVisibility(View.VISIBLE);
                rl_frag_lv.setVisibility(View.GONE);
                iv_expand.animate().rotation(180);
                // Roles are fetched only when parent_id is "0" (also the default when none is
                // stored) and no list is loaded yet. Otherwise the section just expands.
                if (SharedPreferencesManager.getSharedString(mContext, "parent_id", "0").equalsIgnoreCase("0")) {
                    if (roleList == null) {
                        getExistingRoles();
                    }
                }
            } else {
                rl_roles.setVisibility(View.GONE);
                rl_frag_lv.setVisibility(View.VISIBLE);
                iv_expand.animate().rotation(0);
            }
        });
        // Create ActionBarDrawerToggle button and add it to the toolbar
        if (drawerToggle != null) {
            drawer.removeDrawerListener(drawerToggle);
        }
        // Besides the icon state, closing the drawer collapses the role section, so the drawer
        // reopens on the main menu.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // Called when a drawer has settled in a completely closed state.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (rl_roles != null) {
                    rl_roles.setVisibility(View.GONE);
                    rl_frag_lv.setVisibility(View.VISIBLE);
                    iv_expand.animate().rotation(0);
                }
                if (navigation != null) {
                    if (isProfile) {
                        navigation.setSelectedItemId(R.id.menu_customer);
                        isProfile = false;
                    }
                }
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        drawer.addDrawerListener(drawerToggle);
        // Sets the toolbar icon to match whether the drawer is open now.
        drawerToggle.syncState();
        String name = SharedPreferencesManager.getSharedString(mContext, "distributor_name");
        String mobile = SharedPreferencesManager.getSharedString(mContext, "mobile");

        TextView tv_name = this.findViewById(R.id.ma_tv_name);
        TextView tv_mobile = this.findViewById(R.id.ma_tv_mobile);
        iv_expand = this.findViewById(R.id.iv_expand);

        iv_dist = this.findViewById(R.id.cv_userImage);
        // Shows the cached profile image and starts a profile fetch that refreshes it and other
        // cached fields.
        loadImages();
        TextView tv_role = this.findViewById(R.id.tv_select_role);
        try {
            // If RoleHelper gives no usable string resource for the stored role, the exception is
            // logged and the label keeps its previous text.
            tv_role.setText(HomePageActivity.this.getString(RoleHelper.getRoleName(SharedPreferencesManager.getRole())));
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        tv_name.setText(name);
        tv_mobile.setText(mobile);


        // The header opens the profile screen with a shared-element transition of five views. Any
        // exception while building the transition falls back to a plain start.
        cl_profile.setOnClickListener(view -> {
            final Intent intent = new Intent(HomePageActivity.this, ProfileNewActivity.class);
            try {

                Pair<View, String> profile_image = Pair.create((View) iv_dist, ViewCompat.getTransitionName(iv_dist));
                Pair<View, String> mobile1 = Pair.create((View) tv_mobile, ViewCompat.getTransitionName(tv_mobile));
                Pair<View, String> name1 = Pair.create((View) tv_name, ViewCompat.getTransitionName(tv_name));
                Pair<View, String> role = Pair.create((View) ll_role, ViewCompat.getTransitionName(ll_role));
                Pair<View, String> e = Pair.create(HomePageActivity.this.findViewById(R.id.ll_profile),
                        ViewCompat.getTransitionName(HomePageActivity.this.findViewById(R.id.ll_profile)));
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(HomePageActivity.this, profile_image, mobile1, name1, role, e);
                startActivity(intent, activityOptions.toBundle());

            } catch (Exception e) {

                startActivity(intent);
            }


        });

        // The help row hands off to Utility.openWhatsappBixAppNo, with this activity as the
        // context.
        findViewById(R.id.ll_call_for_helpWHat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openWhatsappBixAppNo(HomePageActivity.this);
            }
        });


        // The menu is rebuilt on each resume in a fixed order. The recycle bin row is left out for
        // role "9". Clicks are matched by label text, not by position, so a missing row does not
        // shift the other actions.
        drawerListAdapter = new DrawerListAdapter(mActivity);
        drawerListAdapter.addMenu(this.getString(R.string.your_plan), R.mipmap.premium);
        drawerListAdapter.addMenu(this.getString(R.string.profile), R.mipmap.profile);
        drawerListAdapter.addMenu(this.getString(R.string.reports), R.mipmap.report_icon);
        drawerListAdapter.addMenu(this.getString(R.string.online_trans), R.mipmap.bank);
        drawerListAdapter.addMenu(this.getString(R.string.agent_list), R.mipmap.ic_agent);
        drawerListAdapter.addMenu(this.getString(R.string.label_complaint), R.drawable.drawable_product_customer);
        if (!SharedPreferencesManager.getRole().equals("9")) {
            drawerListAdapter.addMenu(HomePageActivity.this.
                    getString(R.string.recyclebin), R.mipmap.basket);
        }
        drawerListAdapter.addMenu(HomePageActivity.this.getString(R.string.shareBix42), R.mipmap.invite_earn);
        drawerListAdapter.addMenu(HomePageActivity.this.getString(R.string.rateUs5Star), R.mipmap.rate_on_google);
        drawerListAdapter.addMenu(HomePageActivity.this.getString(R.string.choose_language), R.mipmap.change_language);
        drawerListAdapter.addMenu(this.getString(R.string.privacy_policy), R.mipmap.policy);
        drawerListAdapter.addMenu(this.getString(R.string.logout), R.mipmap.logout);

        lv.setAdapter(drawerListAdapter);


        // Profile opens at once while the drawer stays open. Any other item closes the drawer
        // first, and its action runs from the one-shot listener when the close finishes.
        lv.setOnItemClickListener((adapterView, view, position, id) -> {
            final DrawerListAdapter adapterMenu = (DrawerListAdapter) adapterView.getAdapter();

            if (getString(R.string.profile).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                if (getString(R.string.profile).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                    final Intent intent = new Intent(HomePageActivity.this, ProfileNewActivity.class);
                    try {

                        Pair<View, String> profile_image = Pair.create((View) iv_dist, ViewCompat.getTransitionName(iv_dist));
                        Pair<View, String> mobile1 = Pair.create((View) tv_mobile, ViewCompat.getTransitionName(tv_mobile));
                        Pair<View, String> name1 = Pair.create((View) tv_name, ViewCompat.getTransitionName(tv_name));
                        Pair<View, String> role = Pair.create((View) ll_role, ViewCompat.getTransitionName(ll_role));
                        Pair<View, String> e = Pair.create(HomePageActivity.this.findViewById(R.id.ll_profile),
                                ViewCompat.getTransitionName(HomePageActivity.this.findViewById(R.id.ll_profile)));
                        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(HomePageActivity.this, profile_image, mobile1, name1, role, e);
                        startActivity(intent, activityOptions.toBundle());

                    } catch (Exception e) {
                        startActivity(intent);
                    }
                }
            } else {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
            // A one-shot listener for this click. It runs the chosen item's action when the drawer
            // is closed, then removes itself. The position is
            // captured by the lambda, so the action matches the row that was tapped.
            drawerListener = new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {

                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Both the menu and these checks use getString in the current locale, so the
                    // labels match whatever language is active.
                    if (getString(R.string.reports).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, DownloadsActivity.class);
                        startActivity(intent);
                    } else if (HomePageActivity.this.getString(R.string.your_plan).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, BuyPremiumActivity.class);
                        startActivity(intent);
                    } else if (HomePageActivity.this.getString(R.string.online_trans).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, TransactionsActivity.class);
                        startActivity(intent);
                    } else if (HomePageActivity.this.getString(R.string.recyclebin).equalsIgnoreCase(adapterMenu.getMenu(position))) {

                        Intent intent = new Intent(mActivity, RecycleBinActivity.class);
                        startActivity(intent);

                    } else if (HomePageActivity.this.getString(R.string.shareBix42).equalsIgnoreCase(adapterMenu.getMenu(position))) {

                        startActivity(new Intent(mActivity, ReferralActivity.class));
                    } else if (HomePageActivity.this.getString(R.string.choose_language).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        // The language chooser gets the fragment manager and all four fragments.
                        Utility.chooseLanguage(HomePageActivity.this, fm,
                                actionFragment, summaryFragment, customerListFragment,
                                productListFragment);
                    } else if (HomePageActivity.this.getString(R.string.export_contact).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, ExportContacts.class);
                        mContext.startActivity(intent);
                    } else if (HomePageActivity.this.getString(R.string.how_to_use).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, YouTubePlayActivity.class);
                        startActivity(intent);
                    } else if (HomePageActivity.this.getString(R.string.expense).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(HomePageActivity.this, ExpenseActivity.class);
                        startActivity(intent);
                    } else if (HomePageActivity.this.getString(R.string.rate_us_in_google_play).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        // Tries the store app first; if no activity handles market:, the web
                        // listing is opened.
                        final Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(rateAppIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                        }
                    } else if (HomePageActivity.this.getString(R.string.like_us_on_facebook).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent facebookIntent;
                        try {
                            // getPackageInfo throws when that package is not installed, which
                            // selects the web URL. If nothing resolves the app link, the web URL
                            // is used as well.
                            mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                        } catch (Exception e) {
                            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
                        }
                        try {
                            if (facebookIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(facebookIntent);
                            } else {
                                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
                                startActivity(facebookIntent);
                            }
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }

                    } else if (HomePageActivity.this.getString(R.string.privacy_policy).equalsIgnoreCase(adapterMenu.getMenu(position))) {

                        Intent intent = new Intent(mActivity, TermsAndConditionActivity.class);
                        intent.putExtra(Utility.SEND_TnC_URL, getString(R.string.link_privacy));
                        startActivity(intent);

                    } else if (HomePageActivity.this.getString(R.string.logout).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        // The Logout analytics event is logged when the item is chosen, before the
                        // user confirms anything.
                        Bundle analytics = new Bundle();
                        analytics.putString("Logout_Button_Pressed", "yes");
                        FirebaseAnalytics.getInstance(mContext).logEvent("Logout", analytics);

                        showDialogLogoutOption(HomePageActivity.this);
                    } else if (HomePageActivity.this.getString(R.string.agent_list).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, AgentListActivity.class);
                        startActivity(intent);
                    } else if (HomePageActivity.this.getString(R.string.label_complaint).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, CustomerQueriesActivity.class);
                        startActivity(intent);
                    } else if (HomePageActivity.this.getString(R.string.changePassword).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, Forgot_Password.class);
                        startActivity(intent);
                    } else if (HomePageActivity.this.getString(R.string.reset).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        // Reset has no action here
                    } else if (HomePageActivity.this.getString(R.string.rateUs5Star).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        final Uri uri = Uri.parse("market://details?id=" + HomePageActivity.this.getPackageName());
                        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(rateAppIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + HomePageActivity.this.getPackageName())));
                        }
                    }
                    // Removes itself, so later drawer closings do not repeat this action.
                    drawer.removeDrawerListener(this);
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            };
            drawer.addDrawerListener(drawerListener);
        });
    }

    /**
     * Asks whether to log out of this device or of all devices. The choice is kept in a
     * one-element array because the lambdas can only capture effectively final variables. The
     * default is 0. OK passes 0 or 1 on to Utility.showTokenExpirynDialog, and Cancel only closes
     * the dialog.
     */
    private void showDialogLogoutOption(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose an option");
        final int[] checkedItem = {0}; // Default selected item (Option 1)
        String[] options = new String[]{getString(R.string.logoutFromThisDevice), getString(R.string.logoutFromAllDevice)};

        builder.setSingleChoiceItems(options, checkedItem[0], (dialog, selectedIndex) -> {
            // Handle the selected item
            checkedItem[0] = selectedIndex;
        });

        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            // Use checkedItem to determine the selected option
            if (checkedItem[0] == 0) {
                Utility.showTokenExpirynDialog(HomePageActivity.this, HomePageActivity.this, 0);
            } else if (checkedItem[0] == 1) {
                Utility.showTokenExpirynDialog(HomePageActivity.this, HomePageActivity.this, 1);
            }
        });
        builder.setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads the cached image URL, then starts the profile fetch. The fetch is asynchronous, so the
     * check and the load below still see the value stored before this call. Picasso first tries
     * its cache only (OFFLINE) and on a miss loads from the network.
     */
    private void loadImages() {
        String profileImg = SharedPreferencesManager.getSharedString(mContext,
                Utility.PROFILE_IMAGE);
        getProfileDetails();
        if (!SharedPreferencesManager.getSharedString(mContext,
                Utility.PROFILE_IMAGE).isEmpty()) {

            Picasso.get().load(profileImg).networkPolicy(NetworkPolicy.OFFLINE).into(iv_dist, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception ex) {
                    Picasso.get().load(profileImg).into(iv_dist);
                }

            });
        }

    }

    /**
     * Agents fetch their profile from a separate endpoint. A response with data caches the agent
     * status, image URLs, chat restore id and office timing as JSON, then identifies the user to
     * Freshchat again. It then recomputes the static profile-completeness count and refreshes the
     * drawer image.
     */
    private void getProfileDetails() {

        GetRequest getRequest = new GetRequest(0);
        UserListInterface apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");

        Call<ProfileModelNew> call;
        if (SharedPreferencesManager.isRoleAgent()) {
            call = apiService.FetchProfileAgent(getRequest);
        } else {
            call = apiService.FetchProfile(getRequest);

        }
        call.enqueue(new Callback<ProfileModelNew>() {
            @Override
            public void onResponse(Call<ProfileModelNew> call, Response<ProfileModelNew> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getData() != null) {
                        int value = 0;
                        // progressBarCount is static, so it is reset before this sum or it would
                        // keep growing with each fetch.
                        SharedPreferencesManager.progressBarCount = 0;

                        if (SharedPreferencesManager.isRoleAgent()) {
                            SharedPreferencesManager.setSharedInt(mContext,
                                    Utility.AGENT_ACTIVE, response.body().getData().getAgent_status());

                        }
                        SharedPreferencesManager.setSharedString(mContext,
                                Utility.PROFILE_IMAGE, response.body().getData().getProfileImg());

                        SharedPreferencesManager.setSharedString(
                                mContext,
                                Utility.BANNER_IMAGE,
                                response.body().getData().getBannerImg());

                        SharedPreferencesManager.setSharedString(
                                mContext,
                                Utility.FRESH_CHAT_RESTORE_ID,
                                response.body().getData().getFreshChatRestoreId());

                        String timing = new Gson().toJson(response.body().getData().getOfficeTiming());
                        SharedPreferencesManager.setSharedString(
                                mContext,
                                Utility.OFFICE_TIMING, timing);

                        setFreshChatIds();


                        Data data = response.body().getData();

                        String address = data.getAddress();
                        String city = data.getCity();
                        String country = data.getCountry();
                        String distributor_name = data.getName();
                        String gstNo = data.getVendorGstNo();
                        String state = data.getState();
                        String mso = data.getMso();
                        // The points per filled field depend on role and country code. Roles "5"
                        // and "11" get 15 with "+91" and 17 otherwise. Roles "6", "16", "7" and
                        // "8" get 17 with "+91" and 20 otherwise. Every other role gets 20.
                        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")
                                || SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
                            if (Utility.getCountryCode().equalsIgnoreCase("+91")) {
                                value = 15;
                            } else {
                                value = 17;
                            }
                        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") ||
                                SharedPreferencesManager.getRole().equalsIgnoreCase("16") ||
                                SharedPreferencesManager.getRole().equalsIgnoreCase("7")||
                                SharedPreferencesManager.getRole().equalsIgnoreCase("8")) {
                            if (Utility.getCountryCode().equalsIgnoreCase("+91")) {
                                value = 17;
                            } else {
                                value = 20;
                            }
                        } else {
                            value = 20;
                        }

                        // Seven fields each add value when non-null and non-empty. For example,
                        // role "5" with "+91" and name, address and city filled gives 45.
                        if (distributor_name != null) {
                            if (!distributor_name.isEmpty()) {
                                SharedPreferencesManager.progressBarCount += value;
                            }
                        }
                        if (address != null) {
                            if (!address.isEmpty()) {
                                SharedPreferencesManager.progressBarCount += value;
                            }
                        }
                        if (country != null) {
                            if (!country.isEmpty()) {
                                SharedPreferencesManager.progressBarCount += value;
                            }
                        }
                        if (state != null) {
                            if (!state.isEmpty()) {
                                SharedPreferencesManager.progressBarCount += value;
                            }
                        }
                        if (city != null) {
                            if (!city.isEmpty()) {
                                SharedPreferencesManager.progressBarCount += value;
                            }
                        }
                        if (gstNo != null) {
                            if (!gstNo.isEmpty()) {
                                SharedPreferencesManager.progressBarCount += value;
                            }
                        }
                        if (mso != null) {
                            if (!mso.isEmpty()) {
                                SharedPreferencesManager.progressBarCount += value;
                            }
                        }
                        // Capped at 100. For example, seven fields at 15 make 105 and become 100,
                        // and five fields at 20 already reach 100.
                        if (SharedPreferencesManager.progressBarCount >= 100) {
                            SharedPreferencesManager.progressBarCount = 100;
                        }
                        // The drawer list and actionView are told to redraw after the new count is
                        // stored.
                        if (drawerListAdapter != null) {
                            drawerListAdapter.notifyDataSetChanged();
                        }
                        actionView.updateUi();
                        // An empty image URL shows the default profile icon. Otherwise the cache
                        // is tried first and the network on a miss, as in loadImages.
                        if (!TextUtils.isEmpty(response.body().getData().getProfileImg())) {
                            Picasso.get().load(response.body().getData().getProfileImg())
                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                    .into(iv_dist, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError(Exception ex) {
                                            Picasso.get().load(response.body().getData().getProfileImg()).into(iv_dist);
                                        }

                                    });
                        } else {
                            iv_dist.setImageResource(R.drawable.ic_profile);
                        }


                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileModelNew> call, Throwable t) {
                // Network and parse failures are only logged. Other failures show their message in
                // a dialog.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    Log.d("Exception", "Exception");
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
            }
        });
    }


    /**
     * Identifies the Freshchat user by the stored did and a restore id. The SDK's own restore id
     * is used if it has one, else the one saved from the profile. It then sets name, phone with
     * the stored country code ("+91" by default) and a role_id property. A
     * MethodNotAllowedException from the SDK ends these steps and is only logged.
     */
    private void setFreshChatIds() {
        int did = SharedPreferencesManager.getSharedInt(HomePageActivity.this, "did");
        try {
            String restoreId = Freshchat.getInstance(getApplicationContext()).getUser().getRestoreId();
            if (restoreId == null || restoreId.isEmpty()) {
                restoreId = SharedPreferencesManager.getSharedString(
                        HomePageActivity.this,
                        Utility.FRESH_CHAT_RESTORE_ID
                );
            }
            Freshchat.getInstance(getApplicationContext()).identifyUser("" + did, restoreId);

            FreshchatUser user = Freshchat.getInstance(getApplicationContext()).getUser();
            String name = SharedPreferencesManager.getSharedString(HomePageActivity.this, "distributor_name");
            String mobile = SharedPreferencesManager.getSharedString(HomePageActivity.this, "mobile");
            user.setFirstName(name);
            user.setPhone(
                    SharedPreferencesManager.getSharedString(
                            HomePageActivity.this,
                            "country_code",
                            "+91"
                    )
                    , mobile);
            Freshchat.getInstance(getApplicationContext()).setUser(user);
            // Adding role properties in freshchat
            Map<String, String> myMap = new HashMap<>();
            myMap.put("role_id", SharedPreferencesManager.getRole());
            Freshchat.getInstance(getApplicationContext()).setUserProperties(myMap);

        } catch (MethodNotAllowedException methodNotAllowedException) {
            Log.d("Exception", methodNotAllowedException.toString());
        }

    }

    /**
     * createConfirmDeviceCredentialIntent returns null when the device has no secure lock.
     * Starting a null intent throws, which leads to the security settings screen, where the user
     * can set a lock.
     */
    private void authenticateApp() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        Intent i = null;
        if (km != null) {
            i = km.createConfirmDeviceCredentialIntent(getString(R.string.patternPINFingerPrintMsg), getString(R.string.unlockBIX42));
        }
        try {
            startActivityForResult(i, LOCK_REQUEST_CODE);
        } catch (Exception e) {
            // It may be possible some user does not set a password in his mobile phone
            // SECURITY > Device administration > Set a password
            // We don't know exact name for this action in mobile phone configuration,
            // but we can try showing something related.
            Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
            try {
                startActivityForResult(intent, SECURITY_SETTING_REQUEST_CODE);
            } catch (Exception ex) {
                Log.d("Exception", e.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from security settings asks for the credential again if a lock now exists, and
        // otherwise closes the screen. A failed or cancelled credential prompt also closes it.
        switch (requestCode) {
            // In some case, the user could have leaved the application
            // that is why we make this condition so we need to show the dialog again
            case SECURITY_SETTING_REQUEST_CODE:
                // This happen when the user has pressed the BACK button from
                // the security settings activity
                if (isDeviceSecure())
                    authenticateApp();
                else
                    finish();
                break;
            case LOCK_REQUEST_CODE:
                // Close the screen when authentication did not succeed
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private boolean isDeviceSecure() {
        // Reports false when the keyguard service is unavailable, which makes the settings path
        // finish the activity.
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (km != null) {
            return km.isKeyguardSecure();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 and the first permission are checked. A denial that the system no
        // longer explains, after the user chose never ask again, opens this app's details page in
        // settings.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permissions[0])) {
                // The user chose never ask again, so directly take him to settings..
                final Intent realSettings = new Intent();
                realSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                realSettings.addCategory(Intent.CATEGORY_DEFAULT);
                realSettings.setData(Uri.parse("package:" + getPackageName()));
                // The settings page opens in its own task, is kept out of history and recents, and
                // so does not stay in this app's back stack.
                realSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                realSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                realSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(realSettings);

            }
        }

    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {

        // Not cancellable and with only an Update button, which opens updateUrl in a new task and
        // then dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.newVersionAvailable))
                .setCancelable(false)
                .setMessage(getString(R.string.updateMsg))
                .setPositiveButton(getString(R.string.label_update),
                        (dialog, which) -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(updateUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            dialog.dismiss();
                        }).create().show();
    }

    @Override
    public void onNormalUpdateNeeded(final String updateUrl) {
        // Shown only while NORMAL_UPDATE is true. The flag is cleared before showing, so each time
        // it is set the prompt appears at most once, and No thanks just dismisses it.
        if (SharedPreferencesManager.getSharedBoolean(this, SharedPreferencesManager.NORMAL_UPDATE)) {
            SharedPreferencesManager.setSharedBoolean(this, SharedPreferencesManager.NORMAL_UPDATE, false);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.newVersionAvailable))
                    .setMessage(getString(R.string.updateMsg))
                    .setPositiveButton(getString(R.string.label_update),
                            (dialog, which) -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(updateUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            })
                    .setNegativeButton(getString(R.string.nothanks),
                            (dialog, which) -> dialog.dismiss())
                    .create().show();
        }
    }

}
