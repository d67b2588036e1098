/*
 * The activity is the home screen for several business roles. A bottom bar swaps four reused
 * fragments in one container, and a side drawer opens other screens, switches the signed-in role
 * or logs out. On create it picks the title and tab labels from the stored role and shows the
 * customer tab, unless a notification "flag" or chat extra picks another. It may also demand a
 * device-credential unlock. Each resume asks the server about updates, blocking and remote logout,
 * and rebuilds the drawer menu. A role switch logs the current session out first, then logs in as
 * the chosen role and passes the result to Utility.finishLogin.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.DrawerListAdapter;
import com.cyrovia.cyrovia.ManageAgent.AgentListActivity;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.ActionView;
import com.cyrovia.cyrovia.NewUI.AddRoleActivity;
import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.NewUI.CablePlanExpandListFragment;
import com.cyrovia.cyrovia.NewUI.ChannelRequestListFragment;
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
import com.cyrovia.cyrovia.sister_company.CompanyListActivity;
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

/**
 * ForceUpdateChecker.check() in onResume calls back onUpdateNeeded or onNormalUpdateNeeded through
 * this listener interface. Each tab fragment is created once per activity instance and reused on
 * every tab switch, so its state lasts as long as the activity.
 */
public class CableDashboardActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {

    PendingIntent sentPI;
    PowerManager.WakeLock wl;
    /**
     * Public static fields, so every instance and any class share them. onCreate resets them to
     * 900, 3 and 1 each time an instance is created.
     */
    public static int limit, pause, deleteNum;
    private final Activity mActivity = CableDashboardActivity.this;
    private final Context mContext = this;
    private boolean name_not_set = true;
    /**
     * Holds the last update prompt built by showChooseAlertUpdate or showForceUpdateDialog.
     * onResume cancels it, so a prompt from an earlier resume is gone before the server is asked
     * again.
     */
    private AlertDialog alertDialog;
    /**
     * When true, closing the drawer selects the customer tab and clears the flag again.
     */
    private boolean isProfile;
    private AlertDialog.Builder alertDialogBuilder;
    private Toolbar toolbar;
    /**
     * Progress dialog of switchAccount. It stays null until switchAccount first runs, yet the
     * roles and profile callbacks also pass it to Utility.dismissProgressDialog.
     */
    private ProgressDialog pd;
    ProgressDialog progressBar;
    private LinearLayout ll_role;
    private ImageView iv_expand;
    /**
     * Two panels inside the drawer that are shown one at a time: rl_roles holds the role list and
     * rl_frag_lv the menu list. The role row click, a drawer close and the add-business row all
     * flip them together with the arrow rotation.
     */
    private View rl_frag_lv, rl_roles;
    private CircularImageView iv_dist;
    private DrawerLayout drawer;
    /**
     * drawerListAdapter is replaced both by loadAdapter (drawer menu) and by getExistingRoles
     * (role panel), so it holds whichever ran last. drawerListAdapterRole backs the role picker of
     * the popup and leaves out roles 14 and 15.
     */
    private DrawerListAdapter drawerListAdapter, drawerListAdapterRole;
    private DrawerLayout.DrawerListener drawerListener;
    /**
     * The same instances are put into frame_container again on every tab change, so a fragment is
     * never created twice in one activity.
     */
    private final CablePlanExpandListFragment cablePlanExpandListFragment = new CablePlanExpandListFragment();
    private final CablePlanListFragment cablePlanListFragment = new CablePlanListFragment();
    private final CableCustomerListFragment cableCustomerListFragment = new CableCustomerListFragment();
    private final SummaryFragment summaryFragment = new SummaryFragment();
    private final ActionFragment actionFragment = new ActionFragment();
    private final ActionView actionView = new ActionView();
    private final FragmentManager fm = getSupportFragmentManager();
    private BottomNavigationView navigation;
    int count = 0, i = 0;
    ArrayList<String> nmbers = new ArrayList<>();
    /**
     * roleList lines up row by row with the role panel list, and the add-business row comes after
     * its last entry. roleListTemp lines up with drawerListAdapterRole. A null roleList means the
     * role panel must reload when it is next expanded.
     */
    private List<AddRoleActivity.GetRoleResponse.Datum> roleList, roleListTemp;

    /**
     * Request codes for the two startActivityForResult calls in authenticateApp. onActivityResult
     * switches on them.
     */
    private static final int LOCK_REQUEST_CODE = 621;
    private static final int SECURITY_SETTING_REQUEST_CODE = 633;
    private ProgressBar roles_progressbar;
    private ListView lv_drawer;
    private MyClickListenerInAppMessage myClickListenerInAppMessage;

    /**
     * Each known tab swaps its fragment into frame_container under tags "1" to "4".
     * commitAllowingStateLoss lets a swap run even after the state is saved, for example from the
     * delayed handler in onCreate, at the cost of losing that swap on restore. Returning true
     * marks the item selected. An unknown id returns false and leaves the selection as it was.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_plan) {
            // The plan, summary and action branches stop playback in the customer fragment before
            // it is replaced. The customer branch does not, since that fragment stays.
            cableCustomerListFragment.stopVideo();
            // Role "5" gets the expandable plan list and every other role gets the flat list, both
            // under tag "1".
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                fm.beginTransaction().replace(R.id.frame_container, cablePlanExpandListFragment, "1").commitAllowingStateLoss();
            } else {
                fm.beginTransaction().replace(R.id.frame_container, cablePlanListFragment, "1").commitAllowingStateLoss();
            }
            return true;
        } else if (itemId == R.id.menu_customer) {
            fm.beginTransaction().replace(R.id.frame_container, cableCustomerListFragment, "2").commitAllowingStateLoss();
            // Only the customer and action tabs repaint the action bar with the Primary color.
            // Plan and summary keep whatever color is current.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
                        ContextCompat.getColor(CableDashboardActivity.this, R.color.Primary)));
            }
            // Any row in the local payment table queues unique work named "SYNC". With
            // ExistingWorkPolicy.KEEP a sync that is already queued or running is kept and the new
            // request is dropped, so repeated tab taps never stack sync jobs. The cursor is closed
            // whether or not it had rows.
            Cursor cursor = getContentResolver().query(DbContract.payment_Entry.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                WorkManager.getInstance(CableDashboardActivity.this).enqueueUniqueWork(
                        "SYNC",
                        ExistingWorkPolicy.KEEP,
                        MyApplication.getWorkManagerRequest());
            }
            if (cursor != null) {
                cursor.close();
            }
            return true;
        } else if (itemId == R.id.menu_summary) {
            cableCustomerListFragment.stopVideo();
            fm.beginTransaction().replace(R.id.frame_container, summaryFragment, "3").commitAllowingStateLoss();
            // The replace is only scheduled here, and getStats runs before that transaction
            // executes.
            summaryFragment.getStats();
            Cursor cursor = getContentResolver().query(DbContract.payment_Entry.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                WorkManager.getInstance(CableDashboardActivity.this).enqueueUniqueWork(
                        "SYNC",
                        ExistingWorkPolicy.KEEP,
                        MyApplication.getWorkManagerRequest());
            }
            if (cursor != null) {
                cursor.close();
            }
            return true;
        } else if (itemId == R.id.menu_action) {
            cableCustomerListFragment.stopVideo();
            fm.beginTransaction().replace(R.id.frame_container, actionFragment, "4").commitAllowingStateLoss();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
                        ContextCompat.getColor(CableDashboardActivity.this, R.color.Primary)));
            }
            return true;
        }
        return false;
    };

    /**
     * Sets up the whole screen in one pass: toolbar and role title, in-app message listener, chat
     * push token, bottom bar and starting tab, tab labels, notification tab, optional lock,
     * drawer, and for roles 14 and 15 the role fetch. The bottom bar listener is attached before
     * any setSelectedItemId call, so each of those selections fires it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cable_dashboard);
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Reset on every creation, so an earlier instance cannot leave other values behind in
        // these statics.
        limit = 900;
        pause = 3;
        deleteNum = 1;
        // Utility prunes the payment backup table each time the dashboard is created.
        Utility.deleteTwoMonthDataPaymentBackupTable(this);
        if (getSupportActionBar() != null) {
            // The title comes from SharedPreferencesManager.getRole(), while the tab labels below
            // read the "role_name" preference. Roles other than the five listed keep the default
            // title.
            if (SharedPreferencesManager.getRole().equals("5")) {
                getSupportActionBar().setTitle(R.string.cable);
            } else if (SharedPreferencesManager.getRole().equals("11")) {
                getSupportActionBar().setTitle(R.string.internet_provider);
            } else if (SharedPreferencesManager.getRole().equals("13")) {
                getSupportActionBar().setTitle(R.string.gym);
            } else if (SharedPreferencesManager.getRole().equals("14")) {
                getSupportActionBar().setTitle(R.string.coaching_class);
            } else if (SharedPreferencesManager.getRole().equals("15")) {
                getSupportActionBar().setTitle(R.string.rentApartmentBill);
            }
        }
        // Registered with the Firebase singleton here and removed in onDestroy. Without that
        // pairing the singleton would keep a reference to a destroyed activity.
        myClickListenerInAppMessage = new MyClickListenerInAppMessage(this);
        FirebaseInAppMessaging.getInstance().addClickListener(myClickListenerInAppMessage);
        roles_progressbar = findViewById(R.id.roles_progressbar);
        lv_drawer = findViewById(R.id.lv_drawer);
        // These are static members of Utility that outlive any screen. They are reset so a fresh
        // dashboard starts with both flags off and no selection.
        Utility.ATTENDANCE = false;
        Utility.EDIT = false;
        Utility.selectedMap.clear();
        SharedPreferencesManager.setSharedString(mContext, "first_time_language_choose", "set");
        // Only a non-empty stored token is handed to the chat SDK for push delivery. Otherwise
        // nothing is registered here.
        String tokenHere = SharedPreferencesManager.getSharedString(this, "firebase_token");
        if (!tokenHere.isEmpty()) {
            Log.d("token", "Push registration token available");
            Freshchat.getInstance(CableDashboardActivity.this).setPushRegistrationToken(tokenHere);
        }
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        String openFreshChat = getIntent().getStringExtra("OPEN_FRESH_CHAT");
        // For either chat value, selecting the summary item fires the listener, which already
        // commits the summary replace. The explicit replace then schedules it a second time. A
        // notification "flag" read by checkForNotification can still move to another tab
        // afterwards.
        if (openFreshChat != null && (openFreshChat.equalsIgnoreCase("OPEN_FRESH_CHAT") ||
                openFreshChat.equalsIgnoreCase("OPEN_FRESH_CHAT_POLICY"))) {
            navigation.setSelectedItemId(R.id.menu_summary);
            fm.beginTransaction().replace(R.id.frame_container, summaryFragment, "3").commitAllowingStateLoss();
        } else {
            // The customer tab is shown at once, and the matching bottom-bar item is selected 200
            // ms later. That selection fires the listener, which replaces the same fragment again
            // and runs its payment sync check. A tab that a notification "flag" chose
            // (checkForNotification) stays.
            new Handler().postDelayed(() -> {
                if (!String.valueOf(getIntent().getStringExtra("flag")).matches("[123]"))
                    navigation.setSelectedItemId(R.id.menu_customer);
            }, 200L);
            fm.beginTransaction().replace(R.id.frame_container, cableCustomerListFragment, "2").commitAllowingStateLoss();
            // The general-profile value opens the profile screen on top of the customer tab and
            // forwards the same value as an extra.
            if (openFreshChat != null) {
                if (openFreshChat.equalsIgnoreCase("OPEN_GENERAL_PROFILE")) {
                    Intent intent = new Intent(CableDashboardActivity.this, ProfileNewActivity.class);
                    intent.putExtra("OPEN_GENERAL_PROFILE", openFreshChat);
                    try {
                        startActivity(intent);
                    } catch (Exception castException) {
                        startActivity(intent);
                    }
                }
            }
        }
        // Runs first with stored values. getProfileDetails calls it again after storing the
        // restore id from the server.
        setFreshChatIds();
        // Icon and label changes are keyed on the "role_name" preference. compareTo(...) == 0 is
        // plain string equality here. Roles "14" and "15" also rename the customer tab, and any
        // other role keeps the labels of the menu resource. For example "14" turns the tabs into
        // fees and students with the coaching icon.
        String rolT = SharedPreferencesManager.getSharedString(CableDashboardActivity.this, "role_name");
        if (rolT.compareTo("5") == 0) {
            MenuItem tab1 = navigation.getMenu().findItem(R.id.menu_plan);
            tab1.setTitle(getString(R.string.plan));
            tab1.setIcon(R.mipmap.connection_report);
        } else if (rolT.compareTo("11") == 0) {
            MenuItem tab1 = navigation.getMenu().findItem(R.id.menu_plan);
            tab1.setTitle(getString(R.string.plan));
            tab1.setIcon(R.mipmap.internet_provider);
        } else if (rolT.compareTo("13") == 0) {
            MenuItem tab1 = navigation.getMenu().findItem(R.id.menu_plan);
            tab1.setTitle(getString(R.string.plan));
            tab1.setIcon(R.mipmap.ic_gym);
        } else if (rolT.compareTo("14") == 0) {
            MenuItem tab1 = navigation.getMenu().findItem(R.id.menu_plan);
            MenuItem tab2 = navigation.getMenu().findItem(R.id.menu_customer);
            tab1.setTitle(getString(R.string.fees));
            tab2.setTitle(getString(R.string.students));
            tab1.setIcon(R.mipmap.ic_coaching);
        } else if (rolT.compareTo("15") == 0) {
            MenuItem tab1 = navigation.getMenu().findItem(R.id.menu_plan);
            MenuItem tab2 = navigation.getMenu().findItem(R.id.menu_customer);
            tab1.setTitle(getString(R.string.rentPlan));
            tab2.setTitle(getString(R.string.tenant));
            tab1.setIcon(R.mipmap.renticon);
        }
        MyApplication.initCrashlytics();
        // Runs after the delayed customer selection has been scheduled. That runnable checks the
        // same "flag" extra, so a notification tab chosen here is not overwritten 200 ms later.
        checkForNotification();
        // With the lock enabled, the credential screen opens on top. onActivityResult finishes
        // this activity if the unlock fails or is cancelled.
        if (SharedPreferencesManager.getSharedBoolean(mContext, SharedPreferencesManager.KEY_IS_LOCK_ENABLE)) {
            authenticateApp();
        }
        // setDrawer calls loadAdapter, which needs lv_drawer, so it must run after that view is
        // found above.
        setDrawer();
        getSupportFragmentManager();
        // Roles "14" and "15" load their other roles at once. A successful load ends in
        // showdialogRolePopup, which cannot be dismissed by tapping outside.
        if (SharedPreferencesManager.getSharedString(this, "role_name").equalsIgnoreCase("14") ||
                SharedPreferencesManager.getSharedString(this, "role_name").equalsIgnoreCase("15")) {
            getExistingRoles();
        }

    }

    /**
     * Maps the "flag" extra to a tab: "1" plan, "2" customer, "3" summary. Any other, empty or
     * missing value changes nothing. Each case replaces the fragment and then selects the item,
     * and that selection fires the bottom bar listener, which replaces it again and, for "2" and
     * "3", runs the payment sync check.
     */
    public void checkForNotification() {
        if (getIntent().getExtras() != null) {
            String intentValue = getIntent().getExtras().getString("flag");
            if (intentValue != null && !intentValue.isEmpty()) {
                switch (intentValue) {
                    case "1":
                        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                            fm.beginTransaction().replace(R.id.frame_container, cablePlanExpandListFragment, "1").commitAllowingStateLoss();
                        } else {
                            fm.beginTransaction().replace(R.id.frame_container, cablePlanListFragment, "1").commitAllowingStateLoss();
                        }
                        navigation.setSelectedItemId(R.id.menu_plan);
                        break;
                    case "2":
                        fm.beginTransaction().replace(R.id.frame_container, cableCustomerListFragment, "2").commitAllowingStateLoss();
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

    /**
     * Shows a non-cancelable popup for roles 14 and 15 that points the user to a separate app for
     * that business. The done button tries to launch that app by package name, then its store page
     * in the store app, then the same page in a browser. The popup stays open after done. Cancel,
     * when shown, opens the role picker so the user can move to another role instead.
     */
    public void showdialogRolePopup(Activity activity, int role) {
        final Dialog dialog = new Dialog(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.popup_role, null, false);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        // roleListTemp is built in getExistingRoles before this method is called from there. An
        // empty list means no other role can be picked, so only the done button remains.
        if (roleListTemp.isEmpty()) {
            tv_cancel.setVisibility(View.GONE);
        }
        TextView button2 = dialog.findViewById(R.id.tv_done);
        TextView heading = dialog.findViewById(R.id.heading);
        TextView headingSub = dialog.findViewById(R.id.headingSub);
        // Any role other than 14 or 15 keeps the heading texts of the layout and a done button
        // that does nothing.
        if (role == 14) {
            heading.setText("Login to Easy Fee");
            headingSub.setText("We have created a renewed experience for Easy Fee in a new App. Click below to download Easy Fee App and Login using the same number.");
        } else if (role == 15) {
            heading.setText("Login to Rento");
            headingSub.setText("We have created a renewed experience for Rento in a new App. Click below to download Rento App and Login using the same number.");
        }
        button2.setOnClickListener(view1 -> {
            if (role == 14) {
                // getLaunchIntentForPackage returns null when the package isn't installed, and
                // starting a null intent throws. That exception sends control to the store
                // fallback. A missing store app then throws ActivityNotFoundException, which opens
                // the web listing.
                try {
                    activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.bix42.coaching"));
                } catch (Exception e) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bix42.coaching")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bix42.coaching")));
                    }
                }
            } else if (role == 15) {
                try {
                    activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.bix42.rent"));
                } catch (Exception e) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bix42.rent")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bix42.rent")));
                    }
                }
            }
        });
        // The picker opens over this popup without closing it. The popup is dismissed only when
        // the picker starts a switch to a different role.
        tv_cancel.setOnClickListener(view1 -> {
            try {

                showDialog(drawerListAdapterRole, roleListTemp, dialog);
            } catch (Exception e) {

                Log.d("Exception", e.toString());
            }
        });

        dialog.show();
    }

    /**
     * Shows a role picker bound to the given adapter. Row i of the adapter must match element i of
     * roleList1, because a tap reads the role by position. dialog1 is the popup to close once a
     * switch starts.
     */
    private void showDialog(DrawerListAdapter adapter, List<AddRoleActivity.GetRoleResponse.Datum> roleList1
            , Dialog dialog1) {

        @SuppressLint("InflateParams") View view = LayoutInflater.from(CableDashboardActivity.this).inflate(R.layout.dialog_role, null, false);
        ListView lv = view.findViewById(R.id.lv_roles);
        lv.setAdapter(adapter);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CableDashboardActivity.this);
        alertDialogBuilder.setView(view).setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Showing animates the layout in with no dialog handle. The cancel button passes
        // alertDialog to Utility.revealShow, which is the only path here that closes this picker.
        alertDialog.setOnShowListener(dialog -> Utility.revealShow(view, true, null));

        view.findViewById(R.id.btn_cancel).setOnClickListener(view1 ->
                Utility.revealShow(view, false, alertDialog));

        // An online tap on a different role starts switchAccount and closes the popup. A tap on
        // the current role does neither. Either way the picker is then closed through its cancel
        // button. Offline, only a message appears and the picker stays open.
        lv.setOnItemClickListener((adapterView, view12, position, id) -> {
            if (Utility.isNetworkAvailable(CableDashboardActivity.this)) {

                try {
                    if (roleList1.get(position).getId()
                            != Integer.parseInt(SharedPreferencesManager.getRole())) {
                        switchAccount(roleList1.get(position).getId());
                        dialog1.dismiss();
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Log.d("Exception", ex.toString());
                }
                view.findViewById(R.id.btn_cancel).performClick();
            } else {
                CheckConstraint.getbuilder(CableDashboardActivity.this
                        , getString(R.string.please_connect_to_internet));
            }

        });
        // A transparent window background leaves only the inflated layout and its reveal animation
        // visible.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        try {
            alertDialog.show();

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }

    }


    /**
     * Each resume runs the ForceUpdateChecker check, then this class's own version and logout
     * checks, cancels the previous update prompt, rebuilds the drawer menu and asks Utility about
     * renewal payments. The server checks are asynchronous, so prompts from their callbacks appear
     * after the cancel and are not affected by it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        forceUpdate();// get latest version code
        // The "No name" default only produces a log line. A stored name clears name_not_set the
        // first time it is seen.
        if (SharedPreferencesManager.getSharedString(mContext, "distributor_name", "No name")
                .equals("No name")) {
            Log.d("No Name", "No Name");
        } else {
            if (name_not_set) {
                name_not_set = false;
            }
        }
        if (alertDialog != null) {
            alertDialog.cancel();
        }
        loadAdapter();
        Utility.apiCallForRenewalPayment(this);
    }

    @Override
    protected void onDestroy() {
        // The in-app message listener is removed before super.onDestroy, matching its registration
        // in onCreate.
        FirebaseInAppMessaging.getInstance().removeClickListener(myClickListenerInAppMessage);
        super.onDestroy();
        Log.d("onCreate", "onDestroy");
    }

    /**
     * Reads this package's integer versionCode and passes it to api_call. If the package lookup
     * fails, packageInfo stays null and neither server check runs on this resume.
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
            int verCode = packageInfo.versionCode;
            api_call(verCode, this);
        }
    }

    /**
     * Makes two independent calls. The first sends the version and receives the latest version, an
     * update type (status_code) and a message, then acts by type: 1 forced update and 2 optional
     * update, each only if the server version is newer; 3 a message; 4 block; 5 logout; 6 an ask
     * dialog unless "askAgain" is set. The second call sends the device id and logs out locally
     * when the server reports logout status 7. Example: installed code 40 and server latest 42
     * with type 1 gives the forced dialog; latest 40 shows nothing, but the values are still
     * stored.
     */
    private void api_call(int curVersionCode, Activity homePage) {
        UserListInterface userListInterface;
        try {
            userListInterface = UserListService.createService(UserListInterface.class,
                    "application/x.cyrovia.v4+json");
        } catch (Exception e) {
            return;
        }
        Call<UpdateGenralResponse> call = userListInterface.SendVersionToServer();
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NotNull Call<UpdateGenralResponse> call,
                                   @NotNull Response<UpdateGenralResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The latest version, update type and message are cached so that onFailure can
                    // apply the last known policy when the server can't be reached.
                    SharedPreferencesManager.setSharedInt(homePage, SharedPreferencesManager.
                            KEY_LATEST_VERSION, response.body().getLatest_version());
                    SharedPreferencesManager.setSharedInt(homePage, SharedPreferencesManager.
                            KEY_UPDATE_TYPE, response.body().getStatus_code());
                    SharedPreferencesManager.setSharedString(homePage, SharedPreferencesManager.
                            KEY_UPDATE_MESSAGE, response.body().getMessage());
                    // The block flag is cleared on every successful response and set again only
                    // for type 4. A lifted block therefore takes effect on the next successful
                    // check.
                    SharedPreferencesManager.setSharedBoolean(CableDashboardActivity.this, "key_block", false);

                    if (response.body().getStatus_code() == 1) {
                        if (response.body().getLatest_version() > curVersionCode) {
                            showForceUpdateDialog();
                        }
                    } else if (response.body().getStatus_code() == 2) {
                        if (response.body().getLatest_version() > curVersionCode) {
                            showChooseAlertUpdate();
                        }
                    } else if (response.body().getStatus_code() == 3) {
                        CheckConstraint.getbuilder(mContext, response.body().getMessage());
                    } else if (response.body().getStatus_code() == 4) {
                        SharedPreferencesManager.setSharedBoolean(CableDashboardActivity.this, "key_block", true);
                        CheckConstraint.getbuilderHang(mContext, response.body().getMessage());
                    } else if (response.body().getStatus_code() == 5) {
                        try {
                            // Type 5 runs the logout task on Utility's executor. Any exception
                            // from starting it is only logged.
                            LogoutTask task = new LogoutTask(mContext, false, 0);
                            task.executeOnExecutor(Utility.getExecutor());
                        } catch (Exception e) {

                            Log.d("Exception", e.toString());
                        }
                    } else if (response.body().getStatus_code() == 6) {
                        // Type 6 shows its dialog until the "askAgain" preference becomes true.
                        if (!SharedPreferencesManager.getSharedBoolean(CableDashboardActivity.this, "askAgain")) {
                            CheckConstraint.getbuilderAsk(mContext, response.body().getMessage());
                        }

                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<UpdateGenralResponse> call,
                                  @NotNull Throwable t) {
                {

                    // Offline, the cached policy decides. Example: cached latest 42, type 1,
                    // installed 40, so the forced dialog appears again and going offline does not
                    // avoid it. A cached type 2 shows nothing when offline.
                    if (SharedPreferencesManager.getSharedInt(homePage,
                            SharedPreferencesManager.KEY_LATEST_VERSION) > curVersionCode) {
                        int updVersionCode = SharedPreferencesManager.getSharedInt(homePage,
                                SharedPreferencesManager.KEY_LATEST_VERSION);
                        int updType = SharedPreferencesManager.getSharedInt(homePage,
                                SharedPreferencesManager.KEY_UPDATE_TYPE);
                        if (updType == 1 && updVersionCode > curVersionCode) {

                            showForceUpdateDialog();
                        }
                    }
                    // A block stored by an earlier type 4 response still shows the blocked popup
                    // while the server can't be reached.
                    if (SharedPreferencesManager.getSharedBoolean(CableDashboardActivity.this, "key_block")) {
                        Utility.showBlockedPopup(CableDashboardActivity.this);
                    }
                }
            }
        });
        // The logout-status check uses its own service instance with a different media type. A
        // failure to build it returns after the version call has already been enqueued.
        UserListInterface userListInterfaceNew;
        try {
            userListInterfaceNew = UserListService.createService(UserListInterface.class,
                    "application/x.cyrovia.v9+json");
        } catch (Exception e) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // ANDROID_ID identifies this device to the server, so the server can tell which devices
        // must be logged out.
        map.put("device_id", Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));
        Call<UpdateGenralResponse> callNew = userListInterfaceNew.getLogoutStatus(map);
        callNew.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NotNull Call<UpdateGenralResponse> call,
                                   @NotNull Response<UpdateGenralResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // Only status 7 triggers a local logout. Other values, empty bodies and
                    // network failures do nothing.
                    if (response.body().getData().getLogout_status() == 7) {
                        try {
                            LogoutTask task = new LogoutTask(mContext, false, 0);
                            task.executeOnExecutor(Utility.getExecutor());
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    }
                }

            }

            @Override
            public void onFailure(@NotNull Call<UpdateGenralResponse> call,
                                  @NotNull Throwable t) {
            }
        });
    }

    /**
     * Optional-update prompt. The negative button, labelled update, opens the store listing
     * through a chooser. The positive button, labelled cancel, stores "force_update" = "cancel",
     * and because the prompt is shown only while that key is empty it won't appear again. The
     * isFinishing check keeps the late server callback from showing a dialog for an activity that
     * is going away.
     */
    private void showChooseAlertUpdate() {
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder.setMessage(mContext.getString(R.string.youAreNotUpdatedMessage)
                + " " + mContext.getString(R.string.youAreNotUpdatedMessage1));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.label_update, (dialog, which) -> {
            mContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.cyrovia.cyrovia")), ""));
            dialog.cancel();
        });
        alertDialogBuilder.setPositiveButton(R.string.cancel, (dialog, which) -> {
            SharedPreferencesManager.setSharedString(mContext, "force_update", "cancel");
            dialog.cancel();
        });
        if (SharedPreferencesManager.getSharedString(mContext, "force_update").isEmpty() && !isFinishing()) {
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Forced-update prompt with a single update button and no cancel, and it cannot be dismissed
     * by back or by tapping outside. Opening the store closes it, but the next resume shows it
     * again while the server, or the cached values when offline, still report type 1 and a newer
     * version. A missing store app falls back to the web listing for this package name.
     */
    private void showForceUpdateDialog() {
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder.setMessage(mContext.getString(R.string.youAreNotUpdatedMessage)
                + " " + mContext.getString(R.string.youAreNotUpdatedMessage1));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.label_update, (dialog, which) -> {
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.cyrovia.cyrovia")));
            } catch (android.content.ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" +
                                mContext.getPackageName())));
            }
            dialog.cancel();
        });
        alertDialog = alertDialogBuilder.create();
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Wraps the base context through LocaleHelper before anything is inflated, so resources load
     * in the language the user chose.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Back from any other tab, or from the channel requests, returns to the customer tab. Only
     * back on the customer tab finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // Selecting the customer item fires the bottom bar listener, which replaces the fragment
        // again and runs the payment sync check. The isAdded test covers the channel requests
        // fragment, which can sit in the container while the bar still shows customer.
        if (navigation.getSelectedItemId() != R.id.menu_customer || !cableCustomerListFragment.isAdded()) {
            fm.beginTransaction().replace(R.id.frame_container, cableCustomerListFragment, "2").commitAllowingStateLoss();
            navigation.setSelectedItemId(R.id.menu_customer);
        } else {
            // finish runs before super.onBackPressed, so this activity ends even if the default
            // back handling would not finish it.
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Switches role in two steps. First it logs out this device's session, sending the push token,
     * device id and logout_all = 0. Any HTTP response, even an error, then starts switchRoleLogIn
     * with the new role. A login with status 1 deletes the local database, packs the token and
     * user data into an account result and hands it to Utility.finishLogin. Any other status shows
     * the server message. A network or JSON failure in either step dismisses the progress dialog
     * and asks the user to connect.
     */
    private void switchAccount(int role) {
        Utility.isDataBaseClear = false;
        pd = new ProgressDialog(CableDashboardActivity.this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // Cancelling happens before the logout call is enqueued, so that call is not among those
        // cancelled.
        UserListService.getDispatcher().cancelAll();
        String firebase_token = SharedPreferencesManager.getSharedString(mActivity,
                "firebase_token");
        String androidId = Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, Object> map = new HashMap<>();
        map.put("fb_token", firebase_token);
        map.put("device_id", androidId);
        map.put("logout_all", 0);

        UserListInterface userListInterface = UserListService.createService(UserListInterface.class,
                "application/x.cyrovia.v9+json");
        Call<LogoutResponse> callDel = userListInterface.userLogout(map);
        callDel.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(@NotNull Call<LogoutResponse> call,
                                   @NotNull Response<LogoutResponse> response) {

                // This is a new service instance with the v4 media type, while the logout used v9.
                // The role to log in as travels as "role_name".
                UserListInterface userListInterface = UserListService.createService(UserListInterface.class,
                        "application/x.cyrovia.v4+json");
                Map<String, Object> map = new HashMap<>();
                map.put("role_name", role);
                Call<LoginResponse> call1 = userListInterface.switchRoleLogIn(map);
                call1.enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<LoginResponse> call,
                                           @NotNull Response<LoginResponse> response) {
                        Utility.dismissProgressDialog(CableDashboardActivity.this, pd);
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getStatus_code() == 1) {
                                // The local database is deleted only after a successful login, so
                                // a failed switch leaves the current role's data in place.
                                DbHelper.deleteDatabase(mContext);
                                LoginResponse responseModel = response.body();
                                Bundle resultBundle = new Bundle();
                                resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE,
                                        "com.cyrovia");
                                resultBundle.putString(AccountManager.KEY_AUTHTOKEN,
                                        responseModel.getToken());
                                Bundle userData = new Bundle();
                                userData.putInt("did", responseModel.getDid());
                                userData.putString("mobile", responseModel.getMobileNo());
                                userData.putString("name", responseModel.getName());
                                userData.putString("signature_text",
                                        responseModel.getSignature_text());
                                userData.putString("paytm", responseModel.getPaytm());
                                userData.putString("vpa", responseModel.getVpa());
                                userData.putString("earnings", responseModel.getEarnings());
                                userData.putString("role_name",
                                        responseModel.getRole_name());
                                userData.putString("parent_role",
                                        responseModel.getParent_role());
                                userData.putString("state", responseModel.getState());
                                // Bank fields and "cred" = 1 are written only when the account
                                // name is non-empty. Otherwise "cred" keeps whatever value it had
                                // before.
                                if (responseModel.getBank_acc_name() != null
                                        && !responseModel.getBank_acc_name().isEmpty()) {
                                    userData.putString("bank_acc_name",
                                            responseModel.getBank_acc_name());
                                    userData.putString("bank_acc_no",
                                            responseModel.getBank_acc_no());
                                    userData.putString("ifsc", responseModel.getBank_ifsc());
                                    SharedPreferencesManager.setSharedInt(CableDashboardActivity.this, "cred",
                                            1);
                                }

                                userData.putInt(SharedPreferencesManager.KEY_AUTOMATIC_BILLING,
                                        responseModel.getBilling_type_flag());
                                userData.putString("referral_code",
                                        responseModel.getReferral_code());
                                userData.putString("country_code",
                                        responseModel.getCountry_code());
                                userData.putString("currency_name",
                                        responseModel.getCurrency_name());
                                userData.putString("currency_symbol",
                                        responseModel.getCurrency_symbol());
                                userData.putString("currency_position",
                                        responseModel.getCurrency_position());
                                userData.putString("message_name",
                                        responseModel.getMessage_name());
                                userData.putString("message_number",
                                        responseModel.getMessage_number());
                                userData.putString("plan_end_date",
                                        responseModel.getPlan_end_date());
                                userData.putInt("grace_period", responseModel.getGrace_period());
                                // The token goes under KEY_AUTHTOKEN and the profile under
                                // KEY_USERDATA in the AccountManager result layout, with account
                                // type "com.cyrovia". finishLogin receives the bundle inside an
                                // Intent.
                                resultBundle.putBundle(AccountManager.KEY_USERDATA, userData);
                                Intent res = new Intent();
                                res.putExtras(resultBundle);
                                Utility.finishLogin(CableDashboardActivity.this, res);
                            } else {
                                CheckConstraint.getbuilder(CableDashboardActivity.this, response.body().getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<LoginResponse> call,
                                          @NotNull Throwable t) {
                        Utility.dismissProgressDialog(CableDashboardActivity.this, pd);
                        // IOException covers connection problems and JsonSyntaxException covers an
                        // unreadable body. Both show the connect-to-internet string, and anything
                        // else shows the throwable's own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(CableDashboardActivity.this,
                                    getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(CableDashboardActivity.this, t.getMessage());
                        }
                    }
                });

            }

            @Override
            public void onFailure(@NotNull Call<LogoutResponse> call, @NotNull Throwable t) {
                Utility.dismissProgressDialog(CableDashboardActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(CableDashboardActivity.this,
                            getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(CableDashboardActivity.this, t.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the account's roles and builds two parallel views of them. The role panel gets every
     * role except the current one, plus a final add-business row unless the role is "12". The
     * popup picker also leaves out 14 and 15. Ids that RoleHelper doesn't know are left out of
     * both the adapters and the lists, which keeps rows and list indexes aligned. Example: server
     * ids 5, 11, 14 with current 5 give panel rows 11, 14 and add business, roleList [11, 14],
     * popup rows [11] and roleListTemp [11].
     */
    private void getExistingRoles() {
        roles_progressbar.setVisibility(View.VISIBLE);
        UserListService.createService(UserListInterface.class,
                "application/x.cyrovia.v8+json").switchRole().
                enqueue(new Callback<AddRoleActivity.GetRoleResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<AddRoleActivity.GetRoleResponse> call,
                                           @NotNull Response<AddRoleActivity.GetRoleResponse> response) {
                        Utility.dismissProgressDialog(CableDashboardActivity.this, pd);
                        roles_progressbar.setVisibility(View.GONE);
                        if (response.isSuccessful() && response.body() != null &&
                                response.body().getStatusCode() == 1) {
                            ListView lv = findViewById(R.id.lv_roles);
                            TextView tv = findViewById(R.id.tv_version);
                            tv.setText(getString(R.string.appVersion) + ": 3.8.6");

                            drawerListAdapter = new DrawerListAdapter(CableDashboardActivity.this);
                            drawerListAdapterRole = new DrawerListAdapter(CableDashboardActivity.this);

                            roleList = new ArrayList<>();
                            roleListTemp = new ArrayList<>();
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                // The current role is compared as text against getRole(), so it
                                // never appears in either list.
                                if (!response.body().getData().get(i).getId().toString()
                                        .equalsIgnoreCase(SharedPreferencesManager.getRole())) {
                                    RoleHelper.RoleModel roleModel =
                                            RoleHelper.getRoleModel(response.body().getData().get(i).getId());
                                    if (roleModel != null) {
                                        String name = getString(roleModel.getRoleName());
                                        drawerListAdapter.addMenu(name, roleModel.getDrawable());
                                        if (response.body().getData().get(i).getId() != 14 && response.body().getData().get(i).getId() != 15) {
                                            drawerListAdapterRole.addMenu(name, roleModel.getDrawable());
                                            roleListTemp.add(response.body().getData().get(i));
                                        }
                                        roleList.add(response.body().getData().get(i));
                                    }
                                }

                            }
                            // Without the add-business row for role "12", the last panel row is a
                            // real role, and the click handler below checks the same condition
                            // before treating the last row as add business.
                            if (!SharedPreferencesManager.getSharedString(CableDashboardActivity.this
                                    , "role_name").equalsIgnoreCase("12")) {
                                drawerListAdapter.addMenu(getString(R.string.add_business),
                                        R.mipmap.add_black);
                            }
                            lv.setAdapter(drawerListAdapter);
                            roles_progressbar.setVisibility(View.GONE);
                            // Roles 14 and 15 see the popup after every successful load, including
                            // a reload when the role panel is expanded again.
                            if (SharedPreferencesManager.getSharedString(CableDashboardActivity.this, "role_name").equalsIgnoreCase("14") ||
                                    SharedPreferencesManager.getSharedString(CableDashboardActivity.this, "role_name").equalsIgnoreCase("15")) {
                                showdialogRolePopup(CableDashboardActivity.this, Integer.parseInt(SharedPreferencesManager.getSharedString(CableDashboardActivity.this, "role_name")));
                            }
                            // An online tap on a role row either switches at once or defers the
                            // switch. Deferring happens while the "workingProcess" preference is
                            // true. Taps while offline only show a connect message.
                            lv.setOnItemClickListener((parent, view, position, id) -> {
                                if (Utility.isNetworkAvailable(CableDashboardActivity.this)) {

                                    // The last row opens AddRoleActivity when that row is shown.
                                    // roleList is set to null so that expanding the role panel
                                    // again reloads the list.
                                    if (position == parent.getAdapter().getCount() - 1
                                            && !SharedPreferencesManager.getSharedString(CableDashboardActivity.this
                                            , "role_name").equalsIgnoreCase("12")) {
                                        rl_roles.setVisibility(View.GONE);
                                        rl_frag_lv.setVisibility(View.VISIBLE);
                                        iv_expand.animate().rotation(0);
                                        roleList = null;
                                        startActivity(new Intent(CableDashboardActivity.this
                                                , AddRoleActivity.class));
                                    } else {
                                        // The current role defaults to 0 when getRole() is empty,
                                        // so then every listed role counts as different. Unsynced
                                        // payments block the switch: with 3 pending, the sync
                                        // prompt shows "3" followed by the remaining-payments text
                                        // and no switch starts.
                                        if (!SharedPreferencesManager.getSharedBoolean(CableDashboardActivity.this, "workingProcess")) {
                                            try {
                                                int role_id = 0;
                                                if (SharedPreferencesManager.getRole() != null &&
                                                        !SharedPreferencesManager.getRole().isEmpty()) {
                                                    role_id = Integer.parseInt(SharedPreferencesManager.getRole());
                                                }
                                                // A position past the end of roleList is ignored,
                                                // and tapping the current role does nothing.
                                                if (roleList.size() > position) {
                                                    if (roleList.get(position).getId() != role_id) {
                                                        int count = Utility.getPaymentCount(CableDashboardActivity.this);
                                                        if (count != 0) {
                                                            Utility.getSyncbuilder(CableDashboardActivity.this,
                                                                    count + " " + getString(R.string.paymentRemainingForSync));
                                                        } else {
                                                            switchAccount(roleList.get(position).getId());
                                                        }
                                                    }
                                                }
                                            } catch (ArrayIndexOutOfBoundsException ex) {
                                                Log.d("Exception ", ex.toString());
                                            }
                                        } else {
                                            // The chosen id goes into the static
                                            // Utility.roleIdTemp, and a non-cancelable wait dialog
                                            // is shown through the static Utility.pd instead of
                                            // switching now.
                                            if (roleList.size() > position) {
                                                Utility.roleIdTemp = roleList.get(position).getId();
                                                Utility.pd = new ProgressDialog(CableDashboardActivity.this);
                                                Utility.pd.setMessage(getString(R.string.wait));
                                                Utility.pd.setCancelable(false);
                                                Utility.pd.show();
                                                Toast.makeText(CableDashboardActivity.this,
                                                        getString(R.string.wait), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                } else {
                                    CheckConstraint.getbuilder(CableDashboardActivity.this
                                            , getString(R.string.please_connect_to_internet));
                                }

                            });

                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<AddRoleActivity.GetRoleResponse> call,
                                          @NotNull Throwable t) {
                        // A failure hides the spinner and shows the throwable's message. The lists
                        // and their click handler are left as they were.
                        roles_progressbar.setVisibility(View.GONE);
                        CheckConstraint.getbuilder(CableDashboardActivity.this, t.getMessage());
                    }
                });
    }

    /**
     * Wires the drawer: the expandable role panel, the hamburger toggle, the header with name,
     * mobile and photo, a profile shortcut, the help row and the menu list. Menu actions other
     * than profile wait until the drawer has finished closing.
     */
    private void setDrawer() {
        ConstraintLayout nsv = findViewById(R.id.cl_profile);
        CableDashboardActivity.this.drawer = findViewById(R.id.drawer_layout);
        ll_role = findViewById(R.id.ll_role);
        rl_roles = findViewById(R.id.rl_roles);
        rl_frag_lv = findViewById(R.id.rl_frag_lv);
        // Expanding shows the role panel and turns the arrow 180 degrees. Roles are fetched only
        // when "parent_id" is "0" (also the default) and roleList is null, that is, never loaded
        // or cleared by the add-business row. Otherwise the list from the last load stays.
        ll_role.setOnClickListener(view -> {
            if (rl_roles.getVisibility() == View.GONE) {
                rl_roles.setVisibility(View.VISIBLE);
                rl_frag_lv.setVisibility(View.GONE);
                iv_expand.animate().rotation(180);
                if (SharedPreferencesManager.getSharedString(mContext, "parent_id", "0")
                        .equalsIgnoreCase("0") && roleList == null) {
                    getExistingRoles();
                }
            } else {
                rl_roles.setVisibility(View.GONE);
                rl_frag_lv.setVisibility(View.VISIBLE);
                iv_expand.animate().rotation(0);
            }


        });
        // Besides driving the hamburger icon, closing the drawer collapses the role panel, so the
        // drawer always reopens on the menu list.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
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

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };
        drawer.addDrawerListener(toggle);
        // syncState makes the hamburger icon match whether the drawer is open at this moment.
        toggle.syncState();
        String dist_name = SharedPreferencesManager.getSharedString(mContext, "distributor_name");
        String dist_mobile = SharedPreferencesManager.getSharedString(mContext, "mobile");
        final TextView ma_tv_name = findViewById(R.id.ma_tv_name);
        final TextView ma_tv_mobile = findViewById(R.id.ma_tv_mobile);
        // iv_expand is assigned after the role row listener above refers to it. That listener only
        // runs on a click, by which time the field is set.
        iv_expand = findViewById(R.id.iv_expand);

        iv_dist = findViewById(R.id.cv_userImage);
        // loadImages also starts getProfileDetails, so opening the screen always fetches the
        // profile.
        loadImages();
        TextView tv_select_role = findViewById(R.id.tv_select_role);
        try {

            // If looking up or formatting the label for the stored role throws, the label keeps
            // its layout text and only a log line is written.
            tv_select_role.setText(getString(RoleHelper.getRoleName(SharedPreferencesManager.getRole())));
        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
        ma_tv_name.setText(dist_name);
        ma_tv_mobile.setText(dist_mobile);
        // Opens the profile with a shared-element transition of five header views. If building the
        // options or starting with them throws, the profile starts without the animation.
        nsv.setOnClickListener(view1 -> {
            Intent profileIntent = new Intent(CableDashboardActivity.this
                    , ProfileNewActivity.class);
            try {
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(CableDashboardActivity.this, Pair.create
                                (iv_dist, ViewCompat.getTransitionName(iv_dist)), Pair.create
                                (ma_tv_mobile, ViewCompat.getTransitionName(ma_tv_mobile)), Pair.create
                                (ma_tv_name, ViewCompat.getTransitionName(ma_tv_name)), Pair.create
                                (ll_role, ViewCompat.getTransitionName(ll_role))
                                , Pair.create
                                        (findViewById(R.id.ll_profile)
                                                , ViewCompat.getTransitionName(findViewById(R.id.ll_profile))));
                startActivity(profileIntent, options.toBundle());

            } catch (Exception ex) {
                Log.d("Exception", ex.toString());
                startActivity(profileIntent);
            }
        });


        final View callForHelp = findViewById(R.id.ll_call_for_helpWhat);
        callForHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openWhatsappBixAppNo(CableDashboardActivity.this);
            }
        });
        // Fills the menu for the first draw. onResume rebuilds it whenever the activity comes back
        // to the foreground.
        loadAdapter();
        // Rows are told apart by their displayed text, so every row label must stay distinct.
        // Profile opens at once with the drawer left open. Any other row closes the drawer, and
        // its action runs from a one-shot listener in onDrawerClosed, so the new screen starts
        // after the close animation. A profile tap also adds that listener, which matches no
        // branch when the drawer later closes and then removes itself.
        lv_drawer.setOnItemClickListener((parent, view1, position, id) -> {

            final DrawerListAdapter adapter = (DrawerListAdapter) parent.getAdapter();
            if (getString(R.string.profile).equalsIgnoreCase(adapter.getMenu(position))) {
                Intent profileIntent = new Intent(CableDashboardActivity.this
                        , ProfileNewActivity.class);
                try {
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(CableDashboardActivity.this, Pair.create
                                    (iv_dist, ViewCompat.getTransitionName(iv_dist)), Pair.create
                                    (ma_tv_mobile, ViewCompat.getTransitionName(ma_tv_mobile)), Pair.create
                                    (ma_tv_name, ViewCompat.getTransitionName(ma_tv_name)), Pair.create
                                    (ll_role, ViewCompat.getTransitionName(ll_role))
                                    , Pair.create
                                            (findViewById(R.id.ll_profile)
                                                    , ViewCompat.getTransitionName(findViewById(R.id.ll_profile))));
                    startActivity(profileIntent, options.toBundle());

                } catch (Exception ex) {
                    Log.d("Exception", ex.toString());
                    startActivity(profileIntent);
                }
            } else {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }

            }
            drawerListener = new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                }

                @Override
                public void onDrawerClosed(View drawerView) {

                    // Each branch compares the tapped row's label with a string resource. A label
                    // that matches none, or the reset label, only removes the listener.
                    if (getString(R.string.reports).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent reportIntent = new Intent(mActivity, DownloadsActivity.class);
                        startActivity(reportIntent);
                    } else if (getString(R.string.your_plan).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent reportIntent = new Intent(mActivity, BuyPremiumActivity.class);
                        startActivity(reportIntent);
                    } else if (getString(R.string.recyclebin).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent intentRecycleBinActivity = new Intent(mActivity, RecycleBinActivity.class);
                        startActivity(intentRecycleBinActivity);
                    } else if (getString(R.string.online_trans).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent onlineTransactions = new Intent(mActivity, TransactionsActivity.class);
                        startActivity(onlineTransactions);
                    } else if (getString(R.string.shareBix42).equalsIgnoreCase(adapter.getMenu(position))) {
                        startActivity(new Intent(mActivity, ReferralActivity.class));
                    } else if (getString(R.string.choose_language).equalsIgnoreCase(adapter.getMenu(position))) {
                        // The language chooser receives the exact fragment instances in use,
                        // including the plan fragment for the current role, so it can refresh
                        // those instances.
                        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                            Utility.chooseLanguage(CableDashboardActivity.this, fm, cableCustomerListFragment, summaryFragment, actionFragment, cablePlanExpandListFragment);
                        } else {
                            Utility.chooseLanguage(CableDashboardActivity.this, fm, cableCustomerListFragment, summaryFragment, actionFragment, cablePlanListFragment);
                        }
                    } else if (getString(R.string.expense).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent i = new Intent(CableDashboardActivity.this, ExpenseActivity.class);
                        startActivity(i);
                    } else if (getString(R.string.export_contact).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent intent = new Intent(mActivity, ExportContacts.class);
                        mContext.startActivity(intent);

                    } else if (getString(R.string.how_to_use).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent playIntent = new Intent(mActivity, YouTubePlayActivity.class);
                        startActivity(playIntent);

                    } else if (getString(R.string.rate_us_in_google_play).equalsIgnoreCase(
                            adapter.getMenu(position))) {
                        // The store app is tried first. Without it, ActivityNotFoundException
                        // sends the user to the web listing for this package.
                        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "http://play.google.com/store/apps/details?id="
                                            + mContext.getPackageName())));
                        }
                    } else if (getString(R.string.like_us_on_facebook).equalsIgnoreCase(adapter.getMenu(position))) {
                        // getPackageInfo throws when that app isn't installed, and the catch only
                        // logs, so nothing opens in that case. The browser page opens only when
                        // the app is installed but no activity resolves its page intent.
                        try {
                            mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            Uri intentUri = Uri.parse("fb://page/360371601168180");
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, intentUri);
                            if (facebookIntent.resolveActivity(CableDashboardActivity.this
                                    .getPackageManager()) != null) {
                                startActivity(facebookIntent);

                            } else {
                                Uri intentUrl = Uri.parse("https://www.facebook.com/bix42/");
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, intentUrl);
                                startActivity(browserIntent);
                            }
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    } else if (getString(R.string.rateUs5Star).equalsIgnoreCase(
                            adapter.getMenu(position))) {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                        gotoMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(gotoMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    } else if (getString(R.string.privacy_policy).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent privacyPolicyIntent = new Intent(mActivity, TermsAndConditionActivity.class);
                        privacyPolicyIntent.putExtra(Utility.SEND_TnC_URL, getString(R.string.link_privacy));
                        startActivity(privacyPolicyIntent);
                    } else if (getString(R.string.logout).equalsIgnoreCase(adapter.getMenu(position))) {
                        // The analytics event is logged as soon as logout is chosen, before the
                        // user confirms the scope in the next dialog.
                        Bundle params = new Bundle();
                        params.putString("Logout_Button_Pressed", "yes");
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                        mFirebaseAnalytics.logEvent("Logout", params);
                        showDialogLogoutOption(CableDashboardActivity.this);
                    } else if (getString(R.string.agent_list).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent intentAgent = new Intent(mActivity, AgentListActivity.class);
                        startActivity(intentAgent);
                    } else if (getString(R.string.label_complaint).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent intent = new Intent(mActivity, CustomerQueriesActivity.class);
                        startActivity(intent);
                    } else if (getString(R.string.channel_requests).equalsIgnoreCase(adapter.getMenu(position))) {
                        // The channel requests fragment replaces the container without changing
                        // the selected tab. onBackPressed sees that the customer fragment is no
                        // longer added and goes back to it.
                        fm.beginTransaction().replace(R.id.frame_container, new ChannelRequestListFragment()).commitAllowingStateLoss();
                    } else if (getString(R.string.forgot_password).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent intent = new Intent(mActivity, Forgot_Password.class);
                        startActivity(intent);
                    } else if (getString(R.string.label_another_company).equalsIgnoreCase(adapter.getMenu(position))) {
                        Intent intent = new Intent(mActivity, CompanyListActivity.class);
                        startActivity(intent);
                    } else if (getString(R.string.reset).equalsIgnoreCase(adapter.getMenu(position))) {
                    }

                    // The listener removes itself after one close, so each tap's action runs once
                    // and a later close runs nothing.
                    drawer.removeDrawerListener(this);
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            };
            // It is added after closeDrawer has started the close animation, and onDrawerClosed
            // fires only when that animation ends, so the listener still catches this close.
            drawer.addDrawerListener(drawerListener);
        });
    }

    /**
     * Asks whether to log out this device (index 0, preselected) or all devices (index 1) and
     * passes that index to Utility.showTokenExpirynDialog. The choice lives in a one-element array
     * because the lambda can only capture effectively final variables. Cancel closes the dialog
     * with no action.
     */
    private void showDialogLogoutOption(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose an option");

        final int[] selectedOption = {0};
        String[] options = {
                getString(R.string.logoutFromThisDevice),
                getString(R.string.logoutFromAllDevice)};

        builder.setSingleChoiceItems(options, 0, (dialog, which) -> selectedOption[0] = which);

        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            if (selectedOption[0] == 0) {
                Utility.showTokenExpirynDialog(CableDashboardActivity.this, CableDashboardActivity.this, 0);
            } else {
                Utility.showTokenExpirynDialog(CableDashboardActivity.this, CableDashboardActivity.this, 1);
            }
        });

        builder.setNegativeButton("Cancel", null);

        builder.create().show();
    }

    /**
     * The drawer menu is rebuilt on every resume, so role and preference changes show without
     * restarting. The recycle bin is hidden for role "9". The company item is shown for roles "5"
     * and "11", and for "12" only when "isCompanyShownNew" is set. Channel requests are for "5".
     */
    private void loadAdapter() {
        // A new adapter is built on every call. Items are chosen partly by getRole() and partly by
        // the "role_name" preference. Example: role "5" in both gives 14 rows (six fixed, channel
        // requests, recycle bin, company, then five fixed). Role "9" gives 11 rows.
        drawerListAdapter = new DrawerListAdapter(mActivity);
        drawerListAdapter.addMenu(getString(R.string.your_plan), R.mipmap.premium);
        drawerListAdapter.addMenu(getString(R.string.profile), R.mipmap.profile);
        drawerListAdapter.addMenu(getString(R.string.reports), R.mipmap.report_icon);
        drawerListAdapter.addMenu(getString(R.string.online_trans), R.mipmap.bank);
        drawerListAdapter.addMenu(getString(R.string.agent_list), R.mipmap.ic_agent);
        drawerListAdapter.addMenu(getString(R.string.label_complaint), R.drawable.drawable_product_customer);
        if (SharedPreferencesManager.getRole().equals("5")) {
            drawerListAdapter.addMenu(getString(R.string.channel_requests), R.drawable.drawable_product_customer);
        }
        if (!SharedPreferencesManager.getRole().equals("9")) {
            drawerListAdapter.addMenu(getString(R.string.recyclebin), R.mipmap.basket);
        }
        if (SharedPreferencesManager.getSharedString(this, "role_name").equals("5") ||
                SharedPreferencesManager.getSharedString(this, "role_name").equals("11")) {
            drawerListAdapter.addMenu(getString(R.string.label_another_company), R.mipmap.add_black);
        } else if (SharedPreferencesManager.getSharedString(this, "role_name").equals("12")) {
            if (SharedPreferencesManager.getSharedBoolean(mContext, "isCompanyShownNew")) {
                drawerListAdapter.addMenu(getString(R.string.label_another_company), R.mipmap.add_black);
            }
        }
        drawerListAdapter.addMenu(getString(R.string.shareBix42), R.mipmap.invite_earn);
        drawerListAdapter.addMenu(getString(R.string.rateUs5Star), R.mipmap.rate_on_google);
        drawerListAdapter.addMenu(getString(R.string.choose_language), R.mipmap.change_language);
        drawerListAdapter.addMenu(getString(R.string.privacy_policy), R.mipmap.policy);
        drawerListAdapter.addMenu(getString(R.string.logout), R.mipmap.logout);
        // The drawerListAdapter field points to this adapter until getExistingRoles replaces it
        // with the role panel adapter.
        lv_drawer.setAdapter(drawerListAdapter);
    }

    /**
     * Reads the stored image URL, starts the profile fetch, then loads the image from the cache
     * only. On a cache miss it loads the same URL again over the network. The fetch later stores a
     * fresh URL and loads it into the same view, so the header can change a second time.
     */
    private void loadImages() {
        String bannerImg = SharedPreferencesManager.getSharedString(mContext,
                Utility.PROFILE_IMAGE);
        getProfileDetails();

        // With no stored URL, nothing is loaded here and the image waits for the profile response.
        if (!SharedPreferencesManager.getSharedString(mContext, Utility.PROFILE_IMAGE).isEmpty()) {
            Picasso.get()
                    .load(bannerImg)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(iv_dist,
                            new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {
                                    //Try again online if cache failed
                                    Picasso.get()
                                            .load(bannerImg)
                                            .into(iv_dist);
                                }
                            });
        }
    }

    /**
     * Identifies the chat user by the stored "did" with a restore id. The SDK's current restore id
     * is used when it is non-empty, otherwise the one saved from the profile response. It then
     * sets the name, the phone number with the stored country code (default "+91") and a "role_id"
     * property. A MethodNotAllowedException from the SDK is logged and stops the remaining steps.
     */
    private void setFreshChatIds() {
        int did = SharedPreferencesManager.getSharedInt(this, "did");
        try {
            String freshchatId = Freshchat.getInstance(getApplicationContext()).getUser().getRestoreId();
            String restoreId = "";
            if (freshchatId == null || freshchatId.isEmpty()) {
                restoreId = SharedPreferencesManager.getSharedString(this,
                        Utility.FRESH_CHAT_RESTORE_ID);
            } else {
                restoreId = freshchatId;
            }
            Freshchat.getInstance(getApplicationContext()).identifyUser(did + "", restoreId);
            FreshchatUser user = Freshchat.getInstance(getApplicationContext()).getUser();
            String distName = SharedPreferencesManager.getSharedString(this, "distributor_name");
            String mobileNo = SharedPreferencesManager.getSharedString(this, "mobile");
            user.setFirstName(distName);
            user.setPhone(SharedPreferencesManager.getSharedString(this, "country_code", "+91"), mobileNo);
            Freshchat.getInstance(getApplicationContext()).setUser(user);
            Map<String, String> freshUserPropertiesRole = new HashMap<>();
            freshUserPropertiesRole.put("role_id", SharedPreferencesManager.getRole());
            Freshchat.getInstance(getApplicationContext()).setUserProperties(freshUserPropertiesRole);

        } catch (MethodNotAllowedException ex) {
            Log.d("Exception", ex.toString());
        }
    }

    /**
     * Agents fetch their profile from the agent endpoint and every other role from the regular
     * one. A success stores agent status, image URLs, chat restore id and office timing, refreshes
     * the chat user, computes profile completeness and reloads the header image. A failure
     * dismisses the progress dialog and shows the error message.
     */
    private void getProfileDetails() {
        GetRequest getRequest = new GetRequest(0);
        UserListInterface userListInterface;
        userListInterface = UserListService.createService(UserListInterface.class,
                "application/x.cyrovia.v6+json");
        Call<ProfileModelNew> appSettingsCall;
        if (SharedPreferencesManager.isRoleAgent()) {
            appSettingsCall = userListInterface.FetchProfileAgent(getRequest);
        } else {
            appSettingsCall = userListInterface.FetchProfile(getRequest);
        }
        appSettingsCall.enqueue(new Callback<ProfileModelNew>() {
            @Override
            public void onResponse(@NotNull Call<ProfileModelNew> call,
                                   @NotNull Response<ProfileModelNew> response) {
                Utility.dismissProgressDialog(CableDashboardActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    // Completeness is seven fields, each adding one weight when non-empty, capped
                    // at 100. Roles 5 and 11 weigh 15 with country code "+91" and 17 otherwise.
                    // Roles 6, 16, 7 and 8 weigh 17 with "+91" and 20 otherwise. All other roles
                    // weigh 20. Example: role 5 with "+91" and all seven fields gives 105, capped
                    // to 100; role 13 with three fields gives 60.
                    int weight = 17;
                    // The counter is a static field of SharedPreferencesManager. Resetting it
                    // first keeps repeated fetches from adding onto an earlier total.
                    SharedPreferencesManager.progressBarCount = 0;
                    if (SharedPreferencesManager.isRoleAgent()) {
                        SharedPreferencesManager.setSharedInt(mContext, Utility.AGENT_ACTIVE, response.body().getData().getAgent_status());
                    }
                    SharedPreferencesManager.setSharedString(mContext, Utility.PROFILE_IMAGE,
                            response.body().getData().getProfileImg());
                    SharedPreferencesManager.setSharedString(mContext, Utility.BANNER_IMAGE,
                            response.body().getData().getBannerImg());
                    SharedPreferencesManager.setSharedString(mContext, Utility.FRESH_CHAT_RESTORE_ID,
                            response.body().getData().getFreshChatRestoreId());
                    setFreshChatIds();

                    // Office timing is stored as one Gson JSON string in preferences.
                    String timing = new Gson().toJson(response.body().getData().getOfficeTiming());
                    SharedPreferencesManager.setSharedString(mContext, Utility.OFFICE_TIMING, timing);
                    Data data = response.body().getData();
                    String address = data.getAddress();
                    String cityResponse = data.getCity();
                    String countryResponse = data.getCountry();
                    String installerName = data.getName();
                    String gstResponse = data.getVendorGstNo();
                    String stateResponse = data.getState();
                    String msoNumber = data.getMso();

                    if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") ||
                            SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
                        if (Utility.getCountryCode().equalsIgnoreCase("+91")) {
                            weight = 15;
                        }
                    } else {
                        if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") ||
                                SharedPreferencesManager.getRole().equalsIgnoreCase("16") ||
                                SharedPreferencesManager.getRole().equalsIgnoreCase("7") ||
                                SharedPreferencesManager.getRole().equalsIgnoreCase("8")) {
                            if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                                weight = 20;
                            }
                        } else {
                            weight = 20;
                        }
                    }

                    if (installerName != null && !installerName.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += weight;
                    }
                    if (address != null && !address.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += weight;
                    }
                    if (countryResponse != null && !countryResponse.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += weight;
                    }
                    if (stateResponse != null && !stateResponse.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += weight;
                    }
                    if (cityResponse != null && !cityResponse.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += weight;
                    }
                    if (gstResponse != null && !gstResponse.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += weight;
                    }
                    if (msoNumber != null && !msoNumber.isEmpty()) {
                        SharedPreferencesManager.progressBarCount += weight;
                    }
                    // The cap matters because seven fields times 15, 17 or 20 always add up to
                    // more than 100.
                    if (SharedPreferencesManager.progressBarCount >= 100) {
                        SharedPreferencesManager.progressBarCount = 100;
                    }
                    // Refreshes whichever adapter the field holds so its rows show the new values.
                    if (drawerListAdapter != null) {
                        drawerListAdapter.notifyDataSetChanged();
                    }

                    actionView.updateUi();
                    // An empty image URL shows the default profile icon instead of keeping an
                    // older picture.
                    if (!TextUtils.isEmpty(response.body().getData().getProfileImg())) {
                        Picasso.get()
                                .load(response.body().getData().getProfileImg())
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(iv_dist,
                                        new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                //Try again online if cache failed
                                                Picasso.get()
                                                        .load(response.body().getData().getProfileImg())
                                                        .into(iv_dist);
                                            }
                                        });
                    } else {
                        iv_dist.setImageResource(R.drawable.ic_profile);
                    }

                }

            }

            @Override
            public void onFailure(@NotNull Call<ProfileModelNew> call, @NotNull Throwable t) {
                Utility.dismissProgressDialog(CableDashboardActivity.this, pd);
                CheckConstraint.getbuilder(mContext, t.getMessage());
            }
        });
    }

    /**
     * Opens the system credential screen. createConfirmDeviceCredentialIntent returns null when no
     * secure lock is set, and starting a null intent throws, which opens security settings instead
     * so a lock can be set up. If that also fails, only a log line is written.
     */
    private void authenticateApp() {
        Intent intent = null;
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (mKeyguardManager != null) {
            intent = mKeyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.patternPINFingerPrintMsg),
                    getString(R.string.unlockBIX42));
        }
        try {
            startActivityForResult(intent, LOCK_REQUEST_CODE);
        } catch (Exception exception) {
            Intent securityIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            try {
                startActivityForResult(securityIntent, SECURITY_SETTING_REQUEST_CODE);
            } catch (Exception e) {
                Log.d("Exception", exception.toString());
            }
        }
    }

    /**
     * A successful unlock only logs. A cancelled or failed unlock finishes the activity, so the
     * dashboard can't be used without passing the lock.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Log.d("RESULT OK", "RESULT OK");
                } else {
                    finish();
                }
                break;
            case SECURITY_SETTING_REQUEST_CODE:
                // Back from security settings, the prompt is retried only if a secure lock now
                // exists; without one the screen closes, as for a failed unlock.
                if (isDeviceSecure()) {
                    authenticateApp();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * True only when a PIN, pattern or password protects the device. It is false when the keyguard
     * service is unavailable.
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
        // Only request code 101 is handled, and only its first permission is checked. A denial for
        // which the system no longer shows a rationale opens this app's details page in settings.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permissions[0])) {
                //Sending to setting activity if user check don't ask again.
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

    /**
     * ForceUpdateChecker calls this when an update is mandatory. The dialog has one button, opens
     * the given URL in a new task and cannot be cancelled. The next resume's check can show it
     * again.
     */
    @Override
    public void onUpdateNeeded(final String updateUrl) {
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

    /**
     * The optional prompt appears only while the NORMAL_UPDATE preference is true, and the flag is
     * cleared before showing it. It therefore appears once for each time other code sets the flag
     * again, and both "no thanks" and back close it.
     */
    @Override
    public void onNormalUpdateNeeded(final String updateUrl) {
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
                            }).setNegativeButton(getString(R.string.nothanks),
                    ((dialog, which) -> {
                        dialog.dismiss();
                    })).create().show();
        }
    }
}
