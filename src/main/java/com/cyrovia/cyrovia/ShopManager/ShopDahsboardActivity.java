/*
 * Runs the shopkeeper dashboard. A bottom navigation swaps three fragments in one container, and a
 * side drawer shows the profile header, a fixed menu and a role switcher. onCreate picks the first
 * tab, registers in-app message clicks and identifies the user to the support chat. onResume
 * re-runs the update and logout checks, rebuilds the drawer and registers a customer-table
 * observer that onPause removes. Retrofit services are created per request with a media-type
 * string, and their callbacks write shared preferences, show dialogs or log out. Switching role
 * sends a logout request and then a role login before handing the new session to
 * Utility.finishLogin.
 */
package com.cyrovia.cyrovia.ShopManager;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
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
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.ActionView;
import com.cyrovia.cyrovia.NewUI.AddRoleActivity;
import com.cyrovia.cyrovia.NewUI.ProfileNewActivity;
import com.cyrovia.cyrovia.NewUI.SummaryFragment;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.LogoutTask;
import com.cyrovia.cyrovia.NewsPaper.ReferralActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TableObserver;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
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

/**
 * Implements ForceUpdateChecker.OnUpdateNeededListener so that the checker started in onResume can
 * call back into onUpdateNeeded or onNormalUpdateNeeded.
 */
public class ShopDahsboardActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {
    /**
     * mContext and mActivity both alias this activity so that anonymous callbacks can reach it
     * without qualifying this. The (Activity) mContext casts in the network callbacks depend on
     * that aliasing.
     */
    private final Context mContext = this;
    private final Activity mActivity = this;
    private Toolbar toolbar;
    private BottomNavigationView navigation;
    /**
     * pd stays null until switchAccount creates it. The profile and role callbacks still pass it
     * to Utility.dismissProgressDialog, so pd may or may not hold a dialog when they run.
     */
    private ProgressDialog pd;
    private LinearLayout ll_role;
    private ImageView iv_expand;
    /**
     * rl_roles and rl_frag_lv are toggled as a pair, so the drawer shows either the role list or
     * the menu, never both at once.
     */
    private View rl_roles;
    private View rl_frag_lv;
    /**
     * setDrawer creates this with the seven menu entries. getExistingRoles later replaces it with
     * the role list adapter, and getProfileDetails notifies whichever adapter is held at that
     * moment.
     */
    private DrawerListAdapter drawerListAdapter;
    private ProgressBar roles_progressbar;

    /**
     * roleList stays null until the role list loads. It is filled in the same loop that adds rows
     * to the role adapter, so row i and roleList.get(i) describe the same role. The extra
     * add-business row comes last and has no entry here. The list is set back to null when
     * AddRoleActivity opens, which makes the next expansion fetch again.
     */
    private List<AddRoleActivity.GetRoleResponse.Datum> roleList;
    /**
     * When this is true, closing the drawer reselects the customer tab and clears the flag.
     */
    private boolean isProfile;
    /**
     * Added to Firebase In-App Messaging in onCreate and removed in onDestroy.
     */
    private MyClickListenerInAppMessage myClickListenerInAppMessage;
    /**
     * Kept across calls so that setDrawer, which runs on every resume, can remove the previous
     * toggle before it adds a new one.
     */
    private ActionBarDrawerToggle toggle;

    private DrawerLayout drawer;
    /**
     * Request code for the device-credential prompt; onActivityResult matches on it.
     */
    private static final int LOCK_REQUEST_CODE = 921;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Request code for the system security settings screen, which opens when the credential prompt
     * cannot be started.
     */
    private static final int SECURITY_SETTING_REQUEST_CODE = 533;
    /**
     * A new observer is created on each onResume and unregistered in onPause, so at most one is
     * registered at a time.
     */
    private TableObserver tableObserver;
    private CircularImageView iv_dist;

    /**
     * Each tab replaces frame_container with one of these same instances, tagged "1", "2" and "3".
     * The drawer's language option also receives them.
     */
    private final SpCustomerListFragment spCustomerListFragment = new SpCustomerListFragment();
    private final ActionFragment actionFragment = new ActionFragment();
    private final ActionView actionView = new ActionView();
    private final SummaryFragment summaryFragment = new SummaryFragment();
    private final FragmentManager fm = getSupportFragmentManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_dahsboard);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.shopkeeper);
        setSupportActionBar(toolbar);

        // Resets Utility's shared flags and selection map on every creation of the dashboard.
        Utility.ATTENDANCE = false;
        Utility.EDIT = false;
        Utility.selectedMap.clear();

        myClickListenerInAppMessage = new MyClickListenerInAppMessage(this);
        FirebaseInAppMessaging.getInstance().addClickListener(myClickListenerInAppMessage);

        roles_progressbar = findViewById(R.id.roles_progressbar);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The "OPEN_FRESH_CHAT" extra carries the launch reason. The values OPEN_FRESH_CHAT and
        // OPEN_FRESH_CHAT_POLICY, compared ignoring case, open the summary tab. Any other value,
        // or no extra, opens the customer tab, and OPEN_GENERAL_PROFILE also starts the profile
        // screen on top of it.
        String fromNotification = getIntent().getStringExtra("OPEN_FRESH_CHAT");
        if (fromNotification != null &&
                (fromNotification.equalsIgnoreCase("OPEN_FRESH_CHAT") || fromNotification.equalsIgnoreCase("OPEN_FRESH_CHAT_POLICY"))) {
            // The tab selection and the fragment commit are both done here, so the summary
            // fragment shows even if the selection does not reach the navigation listener.
            navigation.setSelectedItemId(R.id.menu_summary);
            fm.beginTransaction().replace(R.id.frame_container, summaryFragment, "3").commitAllowingStateLoss();
        } else {
            // The customer fragment is committed at once, while the customer tab highlight is
            // posted to run 200 ms later on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigation.setSelectedItemId(R.id.menu_customer);
                }
            }, 200);
            fm.beginTransaction().replace(R.id.frame_container, spCustomerListFragment, "1").commitAllowingStateLoss();
            if (fromNotification != null) {
                if (fromNotification.equalsIgnoreCase("OPEN_GENERAL_PROFILE")) {
                    Intent intent = new Intent(ShopDahsboardActivity.this, ProfileNewActivity.class);
                    intent.putExtra("OPEN_GENERAL_PROFILE", fromNotification);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        startActivity(intent);
                    }
                }
            }
        }
        // The first identification uses the restore id that is already stored. getProfileDetails
        // calls this again after it saves the server's restore id.
        setFreshChatIds();
        // Records that a language choice exists, so first-run language selection is treated as
        // done.
        SharedPreferencesManager.setSharedString(mContext, "first_time_language_choose", "set");

        // getSharedString must return a non-null value here because isEmpty is called on it. The
        // push token is registered with the chat SDK only when one has been stored.
        String fbToken = SharedPreferencesManager.getSharedString(this, "firebase_token");
        if (!fbToken.isEmpty()) {
            Freshchat.getInstance(this).setPushRegistrationToken(fbToken);
        }

        // The lock prompt runs only when the user has turned on the app-lock preference. If the
        // prompt is cancelled or fails, onActivityResult finishes the activity.
        if (SharedPreferencesManager.getSharedBoolean(mContext, SharedPreferencesManager.KEY_IS_LOCK_ENABLE)) {
            authenticateApp();
        }
    }

    /**
     * Reads the installed versionCode of this package and passes it to api_call. If the package
     * lookup fails, packageInfo stays null and neither server check is sent.
     */
    private void forceUpdate() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Exception", e.toString());
        }
        if (packageInfo != null) {
            int currentVersion = packageInfo.versionCode;
            api_call(currentVersion);
        }
    }
    /**
     * Sends two independent asynchronous requests: a version/status request and a logout-status
     * request for this device. The first request is already queued before the second service is
     * built, so its callback still runs even if the early return below is taken.
     */
    private void api_call(int currentVersion) {
        UserListInterface uli;
        uli = UserListService.createService(UserListInterface.class,"application/x.cyrovia.v4+json");
        Call call = uli.SendVersionToServer();
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesManager.setSharedInt(ShopDahsboardActivity.this, SharedPreferencesManager.KEY_LATEST_VERSION, response.body().getLatest_version());
                    SharedPreferencesManager.setSharedInt(ShopDahsboardActivity.this, SharedPreferencesManager.KEY_UPDATE_TYPE, response.body().getStatus_code());
                    SharedPreferencesManager.setSharedString(ShopDahsboardActivity.this, SharedPreferencesManager.KEY_UPDATE_MESSAGE, response.body().getMessage());
                    // Every successful response clears key_block, so only a new status 4 keeps the
                    // device blocked. onFailure reads the last stored value to show the blocked
                    // popup while offline.
                    SharedPreferencesManager.setSharedBoolean(ShopDahsboardActivity.this, "key_block", false);
                    // Branches on status_code. Codes 1 and 2 show a dialog only when the server's
                    // latest version is above the installed one. For example, with latest 42 and
                    // current 40, code 1 shows the mandatory dialog, while latest 40 shows
                    // nothing. Codes 3 to 6 use the server message: a notice, a blocking dialog, a
                    // logout, or a prompt that is skipped once askAgain is set.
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
                        SharedPreferencesManager.setSharedBoolean(mContext, "key_block", true);
                        CheckConstraint.getbuilderHang(mContext, response.body().getMessage());

                    } else if (response.body().getStatus_code() == 5) {
                        try {
                            new LogoutTask(mContext, false, 0).executeOnExecutor(Utility.getExecutor());
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }

                        // logout
                    } else if (response.body().getStatus_code() == 6) {
                        if (!SharedPreferencesManager.getSharedBoolean(ShopDahsboardActivity.this, "askAgain")) {
                            CheckConstraint.getbuilderAsk(mContext, response.body().getMessage());
                        }
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                // Offline fallback built only from values saved by an earlier successful response.
                // With stored latest 42, stored type 1 and current 40, the mandatory dialog still
                // appears. A stored type of 2 shows nothing offline.
                if (SharedPreferencesManager.getSharedInt(ShopDahsboardActivity.this, SharedPreferencesManager.KEY_LATEST_VERSION) > currentVersion) {
                    int latestVersion = SharedPreferencesManager.getSharedInt(ShopDahsboardActivity.this, SharedPreferencesManager.KEY_LATEST_VERSION);
                    int update_type = SharedPreferencesManager.getSharedInt(ShopDahsboardActivity.this, SharedPreferencesManager.KEY_UPDATE_TYPE);
                    if (update_type == 1) {
                        if (latestVersion > currentVersion) {
                            showForceUpdateDialog();
                        }
                    }
                }
                if(SharedPreferencesManager.getSharedBoolean(ShopDahsboardActivity.this, "key_block")){
                    Utility.showBlockedPopup(ShopDahsboardActivity.this);
                }

            }
        });

        // If the v9 service cannot be created, the method returns and the logout-status check is
        // skipped for this resume.
        try {
            uli = UserListService.createService(UserListInterface.class,"application/x.cyrovia.v9+json");
        } catch (Exception e) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The server checks logout status per device, keyed by the Settings.Secure ANDROID_ID.
        params.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        Call logoutStatusCall = uli.getLogoutStatus(params);
        logoutStatusCall.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // Only logout_status 7 logs the device out. Any other value, an unsuccessful
                    // response or a missing data object leaves the session as it is, and a network
                    // failure is ignored.
                    if (response.body().getData().getLogout_status() == 7) {
                        try {
                            new LogoutTask(mContext, false, 0).executeOnExecutor(Utility.getExecutor());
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
     * The mandatory update dialog cannot be cancelled and has only the update button. Because
     * forceUpdate runs on every onResume, the dialog appears again each time the user returns
     * while the installed version is still behind.
     */
    private void showForceUpdateDialog() {
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder
                .setMessage(mContext.getString(R.string.youAreNotUpdatedMessage) + " " + mContext.getString(R.string.youAreNotUpdatedMessage1))
                .setCancelable(false)
                .setNegativeButton(R.string.label_update, (dialog, id) -> {
                    // Tries the store app's market: link first. If no app can handle it,
                    // ActivityNotFoundException falls back to the store's web page for this
                    // package.
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + "com.cyrovia.cyrovia")));
                    } catch (ActivityNotFoundException e) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                    }
                    dialog.cancel();
                });

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The optional update dialog has update and cancel buttons. Cancel writes "cancel" under
     * force_update, and the dialog is only shown while that value is empty, so one cancel hides it
     * for as long as the preference stays set.
     */
    private void showChooseAlertUpdate() {

        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder
                .setMessage(mContext.getString(R.string.youAreNotUpdatedMessage) + " " + mContext.getString(R.string.youAreNotUpdatedMessage1))
                .setCancelable(false)
                .setNegativeButton(R.string.label_update, (dialog, id) -> {
                    // Wraps the market: link in a chooser, so the user picks which app opens it.
                    mContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.cyrovia.cyrovia")), ""));
                    dialog.cancel();
                })
                .setPositiveButton(R.string.cancel, (dialog, id) -> {
                    SharedPreferencesManager.setSharedString(mContext, "force_update", "cancel");
                    dialog.cancel();
                });

        // The builder is always prepared, but the dialog is created and shown only if the user has
        // not cancelled before and the activity is not finishing, since a finishing activity
        // cannot host a new window.
        if (SharedPreferencesManager.getSharedString(mContext, "force_update").isEmpty() && !isFinishing()) {
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Wraps the base context in the one from LocaleHelper before any resources load, so strings
     * and layouts follow the language chosen in the app.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onDestroy() {
        // Removes the click listener added in onCreate, so in-app message clicks no longer reach
        // this destroyed activity.
        FirebaseInAppMessaging.getInstance().removeClickListener(myClickListenerInAppMessage);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Without it, each resume would leave another
        // observer registered on the customer table.
        getContentResolver().unregisterContentObserver(tableObserver);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Two update checks run on every resume. ForceUpdateChecker reports through this class's
        // listener methods, and forceUpdate asks the server through api_call.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        forceUpdate();

        // A ContentObserver given a Handler delivers onChange on that Handler's thread, which is
        // the main thread here because onResume runs on it.
        Handler handler = new Handler();
        tableObserver = new TableObserver(handler);

        // The observer reaches back to the screen through these two public fields, so they are set
        // before registration.
        tableObserver.mActivity = mActivity;
        tableObserver.mContext = mContext;
        // With notifyForDescendants set to false, only notifications for the customer table URI
        // itself reach the observer.
        getContentResolver().registerContentObserver(DbContract.customer_Entry.CONTENT_URI, false, tableObserver);

        // The drawer is rebuilt on every resume, so the name, mobile number, role label and image
        // reflect changes made on other screens.
        setDrawer();
        Utility.apiCallForRenewalPayment(this);
    }

    /**
     * Rebuilds the whole drawer. It binds the role-panel toggle, replaces the drawer toggle, fills
     * the header from preferences, starts the profile refresh through loadImages, and builds the
     * seven-entry menu. The menu's row positions act as ids in the click listener.
     */
    private void setDrawer() {
        ListView lv_drawer = findViewById(R.id.lv_drawer);
        ConstraintLayout cl_profile = findViewById(R.id.cl_profile);
        drawer = findViewById(R.id.drawer_layout);
        ll_role = findViewById(R.id.ll_role);
        rl_roles = findViewById(R.id.rl_roles);
        rl_frag_lv = findViewById(R.id.rl_frag_lv);

        // The listener reads iv_expand, which is assigned further down in this method, before any
        // click can arrive. Expanding swaps the menu for the role panel and turns the arrow 180
        // degrees; collapsing reverses both.
        ll_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rl_roles.getVisibility() == View.GONE){
                    rl_roles.setVisibility(View.VISIBLE);
                    rl_frag_lv.setVisibility(View.GONE);
                    iv_expand.animate().rotation(180);

                    // roles are fetched only once, while roleList is still empty
                    String parent_id = SharedPreferencesManager.getSharedString(mContext, "parent_id", "0");
                    // Only accounts whose stored parent_id is "0" (the default when nothing is
                    // stored) load roles. For other accounts the panel opens without fetching.
                    if(parent_id.equalsIgnoreCase("0") && roleList == null){
                        getExistingRoles();
                        return;
                    }
                }else{
                    rl_roles.setVisibility(View.GONE);
                    rl_frag_lv.setVisibility(View.VISIBLE);
                    iv_expand.animate().rotation(0);
                }
            }
        });

        // setDrawer runs on every resume, so the old toggle is removed first. Otherwise each
        // resume would add one more drawer listener.
        if (toggle != null) {
            drawer.removeDrawerListener(toggle);
        }
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // Closing the drawer always collapses the role panel, so the drawer reopens on the
            // menu with the arrow reset.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                if (rl_roles != null) {
                    rl_roles.setVisibility(View.GONE);
                    rl_frag_lv.setVisibility(View.VISIBLE);
                    iv_expand.animate().rotation(0);
                }

                if(navigation != null && isProfile){
                    navigation.setSelectedItemId(R.id.menu_customer);
                    isProfile = false;
                }

            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);


            }
        };

        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();

        String ma_distributorName = SharedPreferencesManager.getSharedString(mContext, "distributor_name");

        String ma_mobileNo = SharedPreferencesManager.getSharedString(mContext, "mobile");

        TextView tv_account_name = findViewById(R.id.ma_tv_name);
        TextView tv_mobile = findViewById(R.id.ma_tv_mobile);
        iv_expand = findViewById(R.id.iv_expand);
        iv_dist = findViewById(R.id.cv_userImage);

        // loadImages also starts the network profile refresh, so this runs once per drawer
        // rebuild.
        loadImages();
        TextView tv_select_role = findViewById(R.id.tv_select_role);
        // If looking up or resolving the role name throws, the error is only logged and the label
        // keeps the text it had before.
        try {
            tv_select_role.setText(getString(RoleHelper.getRoleName(SharedPreferencesManager.getRole())));
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        tv_account_name.setText(ma_distributorName);
        tv_mobile.setText(ma_mobileNo);

        // Opens the profile screen with a shared-element transition of five header views, matched
        // by their transition names. If building the options or starting the activity throws, it
        // starts without the animation.
        cl_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopDahsboardActivity.this, ProfileNewActivity.class);
                try {
                    Pair<View, String> iv_dp = Pair.create(iv_dist, ViewCompat.getTransitionName(iv_dist));
                    Pair<View, String> tv_mo = Pair.create((View) tv_mobile, ViewCompat.getTransitionName(tv_mobile));
                    Pair<View, String> tv_name = Pair.create((View) tv_account_name, ViewCompat.getTransitionName(tv_account_name));
                    Pair<View, String> ll_rol = Pair.create((View) ll_role, ViewCompat.getTransitionName(ll_role));
                    Pair<View, String> rl_cl = Pair.create((View) findViewById(R.id.ll_profile), ViewCompat.getTransitionName(findViewById(R.id.ll_profile)));


                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(ShopDahsboardActivity.this, iv_dp, tv_mo, tv_name, ll_rol, rl_cl);

                    startActivity(intent, options.toBundle());
                } catch (Exception e) {
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.ll_call_for_helpWhat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openWhatsappBixAppNo(ShopDahsboardActivity.this);
            }
        });


        // Position order matters because the click listener branches on the index: 0 is plan, 1
        // profile, 2 referral, 3 rate, 4 language, 5 privacy, 6 logout.
        drawerListAdapter = new DrawerListAdapter(this);
        drawerListAdapter.addMenu(getString(R.string.your_plan), R.mipmap.premium);
        drawerListAdapter.addMenu(getString(R.string.profile), R.mipmap.profile);
        drawerListAdapter.addMenu(getString(R.string.shareBix42), R.mipmap.invite_earn);
        drawerListAdapter.addMenu(getString(R.string.rateUs5Star), R.mipmap.rate_on_google);
        drawerListAdapter.addMenu(getString(R.string.choose_language), R.mipmap.change_language);
        drawerListAdapter.addMenu(getString(R.string.privacy_policy), R.mipmap.policy);
        drawerListAdapter.addMenu(getString(R.string.logout), R.mipmap.logout);

        lv_drawer.setAdapter(drawerListAdapter);
        lv_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every entry except the profile entry closes the drawer first. The profile entry
                // leaves it open, because it animates header views from the drawer into the
                // profile screen.
                if (i != 1) {
                    if (drawer.isDrawerOpen(GravityCompat.START))
                        drawer.closeDrawer(GravityCompat.START);
                }

                if (i == 1) {
                    Intent intent = new Intent(ShopDahsboardActivity.this, ProfileNewActivity.class);
                    try {
                        Pair<View, String> iv_dp = Pair.create(iv_dist, ViewCompat.getTransitionName(iv_dist));
                        Pair<View, String> tv_mo = Pair.create((View) tv_mobile, ViewCompat.getTransitionName(tv_mobile));
                        Pair<View, String> tv_name = Pair.create((View) tv_account_name, ViewCompat.getTransitionName(tv_account_name));
                        Pair<View, String> ll_rol = Pair.create((View) ll_role, ViewCompat.getTransitionName(ll_role));
                        Pair<View, String> rl_cl = Pair.create((View) findViewById(R.id.ll_profile), ViewCompat.getTransitionName(findViewById(R.id.ll_profile)));


                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(ShopDahsboardActivity.this, iv_dp, tv_mo, tv_name, ll_rol, rl_cl);

                        startActivity(intent, options.toBundle());
                    } catch (Exception e) {
                        startActivity(intent);
                    }

                } else if (i == 2) {
                    startActivity(new Intent(ShopDahsboardActivity.this, ReferralActivity.class));
                } else if (i == 3) {
                    // CLEAR_TOP is added to the market: intent. If no store app handles it, the
                    // web store page for this package opens instead.
                    final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

                    rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(rateAppIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                } else if (i == 4) {
                    // Passes the fragment manager and the three tab fragments to the language
                    // chooser, with null as the last argument.
                    Utility.chooseLanguage(ShopDahsboardActivity.this, fm, summaryFragment, actionFragment, spCustomerListFragment, null);
                } else if (i == 5) {
                    // The local mContext hides the field of the same name for the rest of this
                    // branch only.
                    Activity mContext = mActivity;
                    Intent intent = new Intent(mContext, TermsAndConditionActivity.class);
                    intent.putExtra(Utility.SEND_TnC_URL, getString(R.string.link_privacy));
                    startActivity(intent);

                } else if (i == 6) {

                    // Logs a "Logout" analytics event with Logout_Button_Pressed set to "yes"
                    // before the choice dialog appears, so the event counts taps even when the
                    // user cancels.
                    Bundle bundle = new Bundle();
                    bundle.putString("Logout_Button_Pressed", "yes");
                    FirebaseAnalytics.getInstance(mContext).logEvent("Logout", bundle);

                    showDialogLogoutOption(ShopDahsboardActivity.this);

                }
            }
        });

    }


    /**
     * Offers a choice between logging out of this device (index 0) and logging out of all devices
     * (index 1). OK passes that index to Utility.showTokenExpirynDialog, and Cancel does nothing.
     */
    private void showDialogLogoutOption(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose an option");

        // A one-element array holds the choice because the lambdas below can only capture
        // effectively final locals. It starts at 0, matching the preselected row, so pressing OK
        // without picking a row means this device.
        final int[] selectedOption = {0};
        builder.setSingleChoiceItems(new String[]{getString(R.string.logoutFromThisDevice), getString(R.string.logoutFromAllDevice)}, 0, (dialog, which) -> {
            selectedOption[0] = which;
        });

        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            if(selectedOption[0] == 0){
                Utility.showTokenExpirynDialog(this,ShopDahsboardActivity.this,0);
            }else {
                Utility.showTokenExpirynDialog(this,ShopDahsboardActivity.this,1);
            }
        });

        builder.setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Identifies the chat user by the stored "did" as a string. The restore id comes from the
     * SDK's current user and falls back to the stored one only when that is null or empty. The
     * method then sets the name, the phone with the stored country code (default "+91") and the
     * role_id property. A MethodNotAllowedException is only logged, and other exceptions are not
     * caught here.
     */
    private void setFreshChatIds() {
        int did = SharedPreferencesManager.getSharedInt(ShopDahsboardActivity.this, "did");
        try {//if chatuser id is null
            String fresh_chat_user_id = Freshchat.getInstance(getApplicationContext()).getUser().getRestoreId();
            if (fresh_chat_user_id == null || fresh_chat_user_id.isEmpty()) {
                fresh_chat_user_id = SharedPreferencesManager.getSharedString(this, Utility.FRESH_CHAT_RESTORE_ID);
            }

            Freshchat.getInstance(getApplicationContext()).identifyUser("" + did, fresh_chat_user_id);

            FreshchatUser user = Freshchat.getInstance(getApplicationContext()).getUser();

            String ma_distributorName = SharedPreferencesManager.getSharedString(this, "distributor_name");
            String ma_mobileNo = SharedPreferencesManager.getSharedString(this, "mobile");
            String countryCode = SharedPreferencesManager.getSharedString(this, "country_code", "+91");
            user.setFirstName(ma_distributorName);
            user.setPhone(countryCode, ma_mobileNo);
            Freshchat.getInstance(getApplicationContext()).setUser(user);

            Map<String, String> userMeta = new HashMap<String, String>();
            userMeta.put("role_id", SharedPreferencesManager.getRole());
            Freshchat.getInstance(getApplicationContext()).setUserProperties(userMeta);

        } catch (MethodNotAllowedException e) {
            Log.d("Exception", e.toString());
        }
    }

    private void loadImages() {

        // The path is read before getProfileDetails starts its asynchronous request, so this call
        // always shows the image stored from the previous refresh.
        final String imagePath = SharedPreferencesManager.getSharedString(mContext, Utility.PROFILE_IMAGE);
        getProfileDetails();
        if (!SharedPreferencesManager.getSharedString(mContext, Utility.PROFILE_IMAGE).isEmpty()) {
            // NetworkPolicy.OFFLINE makes Picasso try only its cache first. onError then loads the
            // same path again with network allowed. An empty stored path skips loading entirely.
            Picasso.get().load(imagePath)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(iv_dist, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            Picasso.get()
                                    .load(imagePath)
                                    .into(iv_dist);
                        }
                    });
        }
    }

    /**
     * Fetches the profile from the agent endpoint or the regular one, depending on the role. On
     * success it stores agent status, chat restore id, image URLs and office timing as JSON. It
     * then recomputes the static profile-completion percentage and redraws the header image.
     */
    private void getProfileDetails() {

        UserListInterface uli;
        GetRequest getRequest = new GetRequest(0);
        uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        Call call;
        if (SharedPreferencesManager.isRoleAgent())
            call = uli.FetchProfileAgent(getRequest);
        else
            call = uli.FetchProfile(getRequest);
        call.enqueue(new Callback<ProfileModelNew>() {
            @Override
            public void onResponse(@NonNull Call<ProfileModelNew> call, @NonNull Response<ProfileModelNew> response) {
                Utility.dismissProgressDialog((Activity) mContext, pd);
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    if (SharedPreferencesManager.isRoleAgent())
                        SharedPreferencesManager.setSharedInt(mContext, Utility.AGENT_ACTIVE, response.body().getData().getAgent_status());
                    // progressBarCount is reset only when a response carries data. A failed call
                    // leaves the previous percentage in place.
                    SharedPreferencesManager.progressBarCount = 0;
                    SharedPreferencesManager.setSharedString(mContext, Utility.FRESH_CHAT_RESTORE_ID, response.body().getData().getFreshChatRestoreId());
                    SharedPreferencesManager.setSharedString(mContext, Utility.PROFILE_IMAGE, response.body().getData().getProfileImg());
                    SharedPreferencesManager.setSharedString(mContext, Utility.BANNER_IMAGE, response.body().getData().getBannerImg());
                    setFreshChatIds();

                    Gson gson = new Gson();
                    String officeTimingString = gson.toJson(response.body().getData().getOfficeTiming());
                    SharedPreferencesManager.setSharedString(mContext, Utility.OFFICE_TIMING, officeTimingString);

                    Data data = response.body().getData();
                    String address = data.getAddress();
                    String city = data.getCity();
                    String country = data.getCountry();
                    String name = data.getName();
                    String gst = data.getVendorGstNo();
                    String state = data.getState();
                    String mso = data.getMso();

                    // The weight per filled field depends on role and country code. It is 15 for
                    // roles "5" and "11" with "+91", 17 for those roles elsewhere and for roles
                    // "6", "16", "7" and "8" with "+91", and 20 for those four roles outside "+91"
                    // and for every other role.
                    int progressBarCount = 17;
                    if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") || SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
                        if (Utility.getCountryCode().equalsIgnoreCase("+91")) {
                            progressBarCount = 15;
                        }
                    } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("16")
                            || SharedPreferencesManager.getRole().equalsIgnoreCase("7") || SharedPreferencesManager.getRole().equalsIgnoreCase("8")) {
                        if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                            progressBarCount = 20;
                        }
                    } else {
                        progressBarCount = 20;
                    }

                    // Seven fields are counted, and a GST number of "0" counts as empty. For
                    // example, role "5" with "+91" and all seven fields filled gives 7 × 15 = 105.
                    // A role at weight 17 with five fields gives 85.
                    if (name != null && !name.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += progressBarCount;
                    }
                    if (address != null && !address.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += progressBarCount;
                    }
                    if (country != null && !country.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += progressBarCount;
                    }
                    if (state != null && !state.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += progressBarCount;
                    }
                    if (city != null && !city.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += progressBarCount;
                    }

                    if (gst != null && !gst.isEmpty() && !gst.equalsIgnoreCase("0")) {
                        SharedPreferencesManager.progressBarCount += progressBarCount;
                    }
                    if (mso != null && !mso.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += progressBarCount;
                    }

                    // Clamps to 100, so the 105 from the example above becomes 100.
                    if (SharedPreferencesManager.progressBarCount >= 100) {
                        SharedPreferencesManager.progressBarCount = 100;
                    }

                    if (drawerListAdapter != null) {
                        drawerListAdapter.notifyDataSetChanged();
                    }

                    actionView.updateUi();

                    // Repeats the cache-first, then network load with the fresh URL. When the
                    // server returns no image, the default profile drawable is shown.
                    if (!TextUtils.isEmpty(response.body().getData().getProfileImg())) {
                        Picasso.get()
                                .load(response.body().getData().getProfileImg())
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(iv_dist, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        Picasso.get()
                                                .load(response.body().getData().getProfileImg())
                                                .into(iv_dist);
                                    }
                                });
                    } else
                        iv_dist.setImageResource(R.drawable.ic_profile);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProfileModelNew> call, @NonNull Throwable t) {
                // On failure the raw error message from Retrofit is shown in a notice dialog.
                Utility.dismissProgressDialog((Activity) mContext, pd);
                CheckConstraint.getbuilder(mContext, t.getMessage());
            }
        });

    }

    /**
     * Loads the roles the account can switch to. The list is built only when the response has
     * status code 1. Any other result just hides the spinner, and a network failure also shows the
     * error message.
     */
    private void getExistingRoles() {
        roles_progressbar.setVisibility(View.VISIBLE);

        UserListInterface uli = UserListService.createService(UserListInterface.class,"application/x.cyrovia.v8+json");
        Call<AddRoleActivity.GetRoleResponse> call = uli.switchRole();

        call.enqueue(new Callback<AddRoleActivity.GetRoleResponse>() {
            @Override
            public void onResponse(Call<AddRoleActivity.GetRoleResponse> call,
                                   Response<AddRoleActivity.GetRoleResponse> response) {
                Utility.dismissProgressDialog((Activity) mContext, pd);
                roles_progressbar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && response.body().getStatusCode() == 1) {
                    ListView lv_roles = findViewById(R.id.lv_roles);
                    iv_expand = findViewById(R.id.iv_expand);
                    TextView tv_version = findViewById(R.id.tv_version);
                    tv_version.setText(getString(R.string.appVersion) + ": 3.8.6");
                    // A fresh adapter replaces drawerListAdapter. Rows are added only for roles
                    // other than the current one that RoleHelper can map to a name and icon.
                    // roleList gets the same entries in the same order, so row positions line up
                    // with list indexes.
                    drawerListAdapter = new DrawerListAdapter(ShopDahsboardActivity.this);
                    roleList = new ArrayList<>();
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        // The role id is compared as text, ignoring case, with the stored role
                        // string, which excludes the current role from the list.
                        if(!response.body().getData().get(i).getId().toString().equalsIgnoreCase(SharedPreferencesManager.getRole())){
                            RoleHelper.RoleModel roleModel = RoleHelper.getRoleModel(response.body().getData().get(i).getId());
                            if(roleModel != null){
                                String roleName = getString(roleModel.getRoleName());
                                drawerListAdapter.addMenu(roleName, roleModel.getDrawable());
                                roleList.add(response.body().getData().get(i));
                            }
                        }
                    }
                    // The add-business row is appended last, so the click listener identifies it
                    // as count minus one.
                    drawerListAdapter.addMenu(getString(R.string.add_business), R.mipmap.add_black);
                    lv_roles.setAdapter(drawerListAdapter);
                    roles_progressbar.setVisibility(View.GONE);

                    lv_roles.setOnItemClickListener((adapterView, view, i, l) -> {
                        if (Utility.isNetworkAvailable(ShopDahsboardActivity.this)) {
                            // Tapping the last row collapses the panel, clears roleList so the
                            // next expansion fetches again, and opens AddRoleActivity.
                            if (i == adapterView.getAdapter().getCount() - 1) { //Add role
                                rl_roles.setVisibility(View.GONE);
                                rl_frag_lv.setVisibility(View.VISIBLE);
                                iv_expand.animate().rotation(0);
                                roleList = null;
                                startActivity(new Intent(ShopDahsboardActivity.this, AddRoleActivity.class));
                            } else {
                                try {
                                    //Change role
                                    int role_id = 0;
                                    // An empty or missing stored role leaves role_id at 0, which
                                    // no listed role is expected to match.
                                    String role = SharedPreferencesManager.getRole();
                                    if (role != null && !role.isEmpty()) {
                                        role_id = Integer.parseInt(role);
                                    }
                                    if (roleList.get(i).getId() == role_id) {
                                        return;
                                    }

                                    // A switch is refused while payments are still waiting to
                                    // sync. For example, a count of 3 shows "3" followed by the
                                    // paymentRemainingForSync text, and the account is kept.
                                    int syncCount = Utility.getPaymentCount(ShopDahsboardActivity.this);
                                    if (syncCount != 0) {
                                        Utility.getSyncbuilder(ShopDahsboardActivity.this, syncCount + " " + getString(R.string.paymentRemainingForSync));
                                        return;
                                    }
                                    switchAccount(roleList.get(i).getId());
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    Log.d("Exception", e.toString());
                                }
                            }
                        } else {
                            CheckConstraint.getbuilder(ShopDahsboardActivity.this, getString(R.string.please_connect_to_internet));
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<AddRoleActivity.GetRoleResponse> call, Throwable t) {
                Utility.dismissProgressDialog((Activity) mContext, pd);
                roles_progressbar.setVisibility(View.GONE);
                CheckConstraint.getbuilder(ShopDahsboardActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Switching role is done in two steps: this device's session is logged out first (logout_all
     * 0), and the role login is sent only from the logout's onResponse. The login is sent whatever
     * the logout status is. If the logout request fails outright, no switch happens: the
     * progress dialog is dismissed and the error is shown.
     */
    private void switchAccount(final int roleId) {
        // The dialog cannot be cancelled, and it stays up through both requests until the login
        // callback dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        UserListInterface uli;
        String fb_token = SharedPreferencesManager.getSharedString(this, "firebase_token");
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("fb_token", fb_token);
        param.put("device_id",deviceId);
        // logout_all 0 limits the logout to this device's session.
        param.put("logout_all",0);

        uli = UserListService.createService(UserListInterface.class,"application/x.cyrovia.v9+json");
        Call call = uli.userLogout(param);
        call.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {

                // Cancels every other call still queued or running on the shared dispatcher before
                // the login under the new role is sent.
                UserListService.getDispatcher().cancelAll();
                UserListInterface uli;
                uli = UserListService.createService(UserListInterface.class,"application/x.cyrovia.v4+json");
                Map<String, Object> params = new HashMap<String, Object>();
                // role_name carries the numeric id of the chosen role.
                params.put("role_name", roleId);

                Call loginCall = uli.switchRoleLogIn(params);
                loginCall.enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {

                        Utility.dismissProgressDialog((Activity) mContext, pd);

                        if (response.isSuccessful() && response.body() != null) {

                            // Status 1 means the switch succeeded. The local database is deleted
                            // before the new account is handed over, so no rows from the previous
                            // role remain. Other statuses show the server message and keep the
                            // current session.
                            if (response.body().getStatus_code() == 1) {  // sucessful
                                DbHelper.deleteDatabase(mContext);
                                LoginResponse temp = response.body();
                                Bundle result = new Bundle();
                                result.putString("accountType", "com.cyrovia");
                                result.putString("authtoken", temp.getToken());
                                Bundle userData = new Bundle();
                                userData.putInt("did", temp.getDid());
                                userData.putString("mobile", temp.getMobileNo());
                                userData.putString("name", temp.getName());
                                userData.putString("signature_text", temp.getSignature_text());
                                userData.putString("paytm", temp.getPaytm());
                                userData.putString("vpa", temp.getVpa());
                                userData.putString("earnings", temp.getEarnings());
                                userData.putString("role_name", temp.getRole_name());
                                userData.putString("parent_role", temp.getParent_role());
                                userData.putString("state", temp.getState());
                                userData.putString("referral_code", temp.getReferral_code());
                                userData.putInt(SharedPreferencesManager.KEY_AUTOMATIC_BILLING, temp.getBilling_type_flag());
                                userData.putString("message_name", temp.getMessage_name());
                                userData.putString("message_number", temp.getMessage_number());
                                userData.putString("plan_end_date", temp.getPlan_end_date());
                                userData.putInt("grace_period", temp.getGrace_period());

                                userData.putString("country_code", temp.getCountry_code());
                                userData.putString("currency_name", temp.getCurrency_name());
                                userData.putString("currency_symbol", temp.getCurrency_symbol());
                                userData.putString("currency_position", temp.getCurrency_position());


                                // Bank details and the "cred" flag of 1 are stored only when the
                                // response names a bank account holder.
                                if (temp.getBank_acc_name() != null && !temp.getBank_acc_name().isEmpty()) {
                                    userData.putString("bank_acc_name", temp.getBank_acc_name());
                                    userData.putString("bank_acc_no", temp.getBank_acc_no());
                                    userData.putString("ifsc", temp.getBank_ifsc());
                                    SharedPreferencesManager.setSharedInt(ShopDahsboardActivity.this, "cred", 1);
                                }

                                // The account type, auth token and a nested "userdata" bundle go
                                // into one intent, which Utility.finishLogin uses to set up the
                                // new session.
                                result.putBundle("userdata", userData);
                                Intent intent = new Intent();
                                intent.putExtras(result);
                                Utility.finishLogin(ShopDahsboardActivity.this, intent);
                            } else {
                                CheckConstraint.getbuilder(ShopDahsboardActivity.this, response.body().getMessage());

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        Utility.dismissProgressDialog((Activity) mContext, pd);
                        // An IOException or JsonSyntaxException is shown as a connectivity
                        // message, and any other error shows its own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(ShopDahsboardActivity.this, getString(R.string.please_connect_to_internet));

                        } else
                            CheckConstraint.getbuilder(ShopDahsboardActivity.this, t.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                Utility.dismissProgressDialog((Activity) mContext, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(ShopDahsboardActivity.this, getString(R.string.please_connect_to_internet));
                } else
                    CheckConstraint.getbuilder(ShopDahsboardActivity.this, t.getMessage());
            }
        });
    }


    /**
     * Asks the system to confirm the device credential. The result arrives in onActivityResult
     * under LOCK_REQUEST_CODE. If the prompt cannot be started, the security settings screen opens
     * instead under SECURITY_SETTING_REQUEST_CODE.
     */
    private void authenticateApp() {

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        Intent authIntent = null;
        if (keyguardManager != null) {
            // createConfirmDeviceCredentialIntent returns null when the device has no secure lock.
            // Starting a null intent then throws, which leads to the catch block below.
            authIntent = keyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.patternPINFingerPrintMsg),
                    getString(R.string.unlockBIX42));
        }
        try {
            startActivityForResult(authIntent, LOCK_REQUEST_CODE);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            try {
                startActivityForResult(intent, SECURITY_SETTING_REQUEST_CODE);
            } catch (Exception ex) {
                Log.d("Exception", ex.toString());
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed credential prompt closes the dashboard. After a return from
        // security settings, the prompt is shown again if a secure lock now exists, otherwise the
        // dashboard closes. So the screen stays open only after a successful confirmation.
        switch (requestCode) {

            case LOCK_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;

            case SECURITY_SETTING_REQUEST_CODE:
                if (isDeviceSecure()) {
                    authenticateApp();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Reports false when the keyguard service is unavailable, which sends the settings path to
     * finish().
     */
    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            return keyguardManager.isKeyguardSecure();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 101:
                // Only the first permission of the request is checked.
                // User has pressed 'Deny & Don't ask again' so we have to explicitly enable it from settings.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && !shouldShowRequestPermissionRationale(permissions[0])) {
                    // Open device app settings to allow user to enable permissions
                    Intent intent = new Intent();
                    // The app-details settings page opens in a new task. NO_HISTORY and
                    // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents list once
                    // the user leaves it.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
                break;


            default:
        }
    }


    /**
     * Mandatory update from ForceUpdateChecker. The dialog cannot be cancelled and has only the
     * update button, which opens the given URL in a new task.
     */
    @Override
    public void onUpdateNeeded(final String updateUrl) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.newVersionAvailable))
                .setCancelable(false)
                .setMessage(getString(R.string.updateMsg))
                .setPositiveButton(getString(R.string.label_update),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();

                            }
                        }).create().show();
    }

    @Override
    public void onNormalUpdateNeeded(final String updateUrl) {
        // Optional update from ForceUpdateChecker. The NORMAL_UPDATE flag is cleared before the
        // dialog shows, so it appears at most once until the flag is set true again.
        if (SharedPreferencesManager.getSharedBoolean(this, SharedPreferencesManager.NORMAL_UPDATE)) {
            SharedPreferencesManager.setSharedBoolean(this, SharedPreferencesManager.NORMAL_UPDATE, false);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.newVersionAvailable))
                    .setMessage(getString(R.string.updateMsg))
                    .setPositiveButton(getString(R.string.label_update),
                            new DialogInterface.OnClickListener() {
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

    /**
     * Maps the three tab ids to the shared fragment instances, each under its fixed tag. Returning
     * false for any other id tells BottomNavigationView not to mark that item as selected.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        if (item.getItemId() == R.id.menu_customer) {
            fm.beginTransaction().replace(R.id.frame_container, spCustomerListFragment, "1").commitAllowingStateLoss();
            return true;
        } else if (item.getItemId() == R.id.tv_action) {
            fm.beginTransaction().replace(R.id.frame_container, actionFragment, "2").commitAllowingStateLoss();
            return true;
        } else if (item.getItemId() == R.id.menu_summary) {
            fm.beginTransaction().replace(R.id.frame_container, summaryFragment, "3").commitAllowingStateLoss();
            // The summary tab also asks the summary fragment to load its stats right after the
            // replace is committed.
            summaryFragment.getStats();

            // If the payment table has any rows, a unique work named "SYNC" is queued.
            // ExistingWorkPolicy.KEEP leaves an already pending SYNC in place instead of adding
            // another. The cursor is closed whether or not it had rows.
            Cursor cursor = getContentResolver().query(DbContract.payment_Entry.CONTENT_URI,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                WorkManager.getInstance(this).
                        enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            }
            if (cursor != null) {
                cursor.close();
            }
            return true;
        }
        return false;
    };
}
