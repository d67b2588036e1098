/*
 * Runs the collection agent's home screen. A bottom navigation bar swaps three reused fragments
 * into one container, and a side drawer shows the stored profile details and a menu whose actions
 * run after the drawer closes. onCreate resets shared Utility state, identifies the user to
 * Freshchat, starts the server checks and shows the first tab. onResume repeats the version check
 * (except right after onCreate), rebuilds the drawer, refreshes permissions and registers a
 * customer-table observer that onPause unregisters. The server checks are asynchronous Retrofit
 * calls whose callbacks store results in SharedPreferencesManager and, by status code, show
 * update, block or message dialogs or start a logout.
 */
package com.cyrovia.cyrovia.CollectionAgent;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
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
import com.cyrovia.cyrovia.Adapter.DrawerListAdapter;
import com.cyrovia.cyrovia.ManageAgent.AgentListActivity;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.CustomerQueriesActivity;
import com.cyrovia.cyrovia.NewUI.ProfileNewActivity;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.DownloadsActivity;
import com.cyrovia.cyrovia.NewsPaper.ExportContacts;
import com.cyrovia.cyrovia.NewsPaper.Forgot_Password;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.LogoutTask;
import com.cyrovia.cyrovia.NewsPaper.ReferralActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TableObserver;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.NewsPaper.TransactionsActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewsPaper.YouTubePlayActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ActionFragment;
import com.cyrovia.cyrovia.WorkManager.ForceUpdateChecker;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.fcm.MyClickListenerInAppMessage;
import com.cyrovia.cyrovia.model.AgentPermissions.DataItem;
import com.cyrovia.cyrovia.model.AgentPermissions.GetAllResponse;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.model.ProfileModelNew.ProfileModelNew;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sister_company.CompanyListActivity;
import com.cyrovia.cyrovia.util.RoleHelper;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ForceUpdateChecker's listener so that the checker started in each onResume can call
 * back onUpdateNeeded or onNormalUpdateNeeded on this activity.
 */
public class CADahsboardActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {
 
    /**
     * mContext and mActivity both refer to this instance; they are set in field initialisers,
     * which run before onCreate.
     */
    private Context mContext = CADahsboardActivity.this;
    private Activity mActivity = this;
    private Toolbar toolbar;
    private BottomNavigationView navigation;
    private boolean isProfile;
    /**
     * The three fragments are created once per activity instance and reused on every tab switch.
     * getPermissions and the Summary tab call into caCustomerListFragment and caSummaryFragment
     * directly, even when another fragment is on screen.
     */
    private CACustomerListFragment caCustomerListFragment = new CACustomerListFragment();
    private CASummaryFragment caSummaryFragment = new CASummaryFragment();
    private ActionFragment actionFragment = new ActionFragment();
    /**
     * Obtained in a field initialiser, once per activity instance, and used for every fragment
     * swap in frame_container.
     */
    private FragmentManager fm = getSupportFragmentManager();
    /**
     * Created anew in each onResume and unregistered in onPause, so this activity has at most one
     * observer registered while it is in the foreground.
     */
    private TableObserver tableObserver;
    /**
     * Holds the listener added by the latest drawer item click; that listener removes itself from
     * the drawer after the drawer closes.
     */
    private DrawerLayout.DrawerListener drawerListener;
    /**
     * Both update dialogs build through this shared builder, and each call replaces the builder
     * and the dialog held here.
     */
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    private DrawerLayout drawer;
    /**
     * Header image view, assigned in setDrawer before loadImages runs; the profile callbacks load
     * into it, so they rely on setDrawer having run first.
     */
    private ImageView iv_dist;
    /**
     * Remembered so that setDrawer, which runs on every resume, can remove the previous toggle
     * before it adds a new one.
     */
    private ActionBarDrawerToggle drawerToggle;
    private MyClickListenerInAppMessage clickListener;
    /**
     * Set to true in onCreate after its own forceUpdate call, so the onResume that follows
     * creation does not repeat the server version check; every later resume does run it.
     */
    private boolean skipResumeCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_dahsboard);
        // Static flags, the shared selection map in Utility and the shared progress counter are
        // reset whenever this screen is created, so values left by other screens do not carry
        // over.
        Utility.ATTENDANCE = false;
        Utility.EDIT = false;
        Utility.selectedMap.clear();
        SharedPreferencesManager.progressBarCount = 0;
        toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.agent_list));
        setSupportActionBar(toolbar);

        // The listener is registered with the FirebaseInAppMessaging singleton and is removed
        // again in onDestroy.
        clickListener = new MyClickListenerInAppMessage(this);
        FirebaseInAppMessaging.getInstance().addClickListener(clickListener);
        setFreshChatIds();

        Utility.deleteTwoMonthDataPaymentBackupTable(this);
        SharedPreferencesManager.setSharedString(mContext,"first_time_language_choose","set");
        // forceUpdate only enqueues the version and logout-status requests; their results arrive
        // later on the main thread, after onCreate has returned.
        forceUpdate();
        skipResumeCheck = true;
        String firebaseToken = SharedPreferencesManager.getSharedString(this,"firebase_token");
        // The push token is handed to Freshchat only when a non-empty one has been stored.
        if (!firebaseToken.isEmpty()){
            Freshchat.getInstance(this).setPushRegistrationToken(firebaseToken);
        }



        navigation =  findViewById(R.id.navigation);
        navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Launches that carry OPEN_FRESH_CHAT or OPEN_FRESH_CHAT_POLICY, compared without regard
        // to case, open on the Summary tab. Any other launch, including one without the extra,
        // opens on the customer list.
        String openFreshChat = getIntent().getStringExtra("OPEN_FRESH_CHAT");
        if (openFreshChat!=null && (openFreshChat.equalsIgnoreCase("OPEN_FRESH_CHAT")||openFreshChat.equalsIgnoreCase
                ("OPEN_FRESH_CHAT_POLICY"))){
            // Selecting the item fires mOnNavigationItemSelectedListener, which already swaps in
            // caSummaryFragment, requests its stats and checks for pending payments. The next line
            // then replaces the container again with the same fragment and tag.
            navigation.setSelectedItemId(R.id.menu_summary);
            fm.beginTransaction().replace(R.id.frame_container, caSummaryFragment, "2").commitAllowingStateLoss();
        }
        else {
            // After 200 ms the customer item is selected, which runs the listener and swaps in
            // caCustomerListFragment again. The fragment is committed right away on the line
            // below, without waiting for the delay.
            new Handler().postDelayed(() -> {
                navigation.setSelectedItemId(R.id.menu_customer);
            },200);
            // commitAllowingStateLoss lets the transaction go through even after the state has
            // been saved, at the cost of the change being lost if that state is restored.
            fm.beginTransaction().replace(R.id.frame_container, caCustomerListFragment, "1").commitAllowingStateLoss();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Reads the installed versionCode and passes it to api_call. If the package lookup throws,
     * only a log entry is written and neither request is sent.
     */
    private void forceUpdate(){
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Exception",e.toString());
        }
        if (packageInfo != null) {
            api_call(packageInfo.versionCode);
        }
    }

    /**
     * Sends two independent asynchronous requests: the version check and the logout-status check
     * for this device. Neither waits for the other, and each response handler runs on the main
     * thread.
     */
    private void api_call(int versionCode){

        UserListInterface apiService =
                UserListService.createService(UserListInterface.class,"application/x.cyrovia.v4+json");
        Call<UpdateGenralResponse> call = apiService.SendVersionToServer();
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful()){
                    if (response.body()!=null){
                        // Every successful response with a body overwrites the stored latest
                        // version, update type and message, and clears key_block. onFailure reads
                        // these cached values when the server cannot be reached.
                        SharedPreferencesManager.setSharedInt(CADahsboardActivity.this,SharedPreferencesManager.KEY_LATEST_VERSION,
                                response.body().getLatest_version());
                        SharedPreferencesManager.setSharedInt(CADahsboardActivity.this,SharedPreferencesManager.KEY_UPDATE_TYPE,
                                response.body().getStatus_code());
                        SharedPreferencesManager.setSharedString(CADahsboardActivity.this,SharedPreferencesManager.KEY_UPDATE_MESSAGE,
                                response.body().getMessage());
                        SharedPreferencesManager.setSharedBoolean(CADahsboardActivity.this,"key_block",false);

                        // status_code picks the action. 1 shows the non-cancelable update dialog,
                        // 2 the optional one, 3 the message, 4 the hang dialog with key_block
                        // stored true, 5 runs LogoutTask, and 6 shows the ask dialog unless
                        // askAgain is stored true. For example, with latest_version 45 and an
                        // installed versionCode of 44, code 1 shows the forced dialog, while
                        // latest_version 44 shows nothing.
                        if (response.body().getStatus_code()==1){
                            if (response.body().getLatest_version()>versionCode){
                                showForceUpdateDialog();
                            }
                        }else if (response.body().getStatus_code()==2){
                            if (response.body().getLatest_version()>versionCode){

                                showChooseAlertUpdate();

                            }
                        }else if (response.body().getStatus_code()==3){
                            CheckConstraint.getbuilder(mContext,response.body().getMessage());
                        }else if (response.body().getStatus_code()==4){
                            // key_block stays true until the next successful response resets it,
                            // so onFailure can still show the blocked popup while offline.
                            SharedPreferencesManager.setSharedBoolean(CADahsboardActivity.this,"key_block",true);
                            CheckConstraint.getbuilderHang(mContext,response.body().getMessage());

                        }else if (response.body().getStatus_code()==5){

                            try {
                                // LogoutTask runs on Utility's executor; any exception thrown
                                // while starting it is only logged.
                                new LogoutTask(mContext,false,0).executeOnExecutor(Utility.
                                        getExecutor());
                            } catch (Exception e) {
                                Log.d("Exception",e.toString());
                            }

                        }else if (response.body().getStatus_code()==6){
                            if (!SharedPreferencesManager.getSharedBoolean(CADahsboardActivity.this,"askAgain")){
                                CheckConstraint.getbuilderAsk(mContext,response.body().getMessage());
                            }

                        }


                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // Offline fallback that uses the values cached by the last successful response.
                // Only a stored update type of 1 together with a stored latest version above the
                // installed one brings up the forced dialog. For example, cached 45 with type 1
                // against an installed 44 shows it, while cached type 2 shows nothing.
                int latest_version = SharedPreferencesManager.getSharedInt(CADahsboardActivity.this,SharedPreferencesManager.KEY_LATEST_VERSION);
                if (latest_version>versionCode){
                    latest_version = SharedPreferencesManager.getSharedInt(CADahsboardActivity.this,SharedPreferencesManager.KEY_LATEST_VERSION);
                    int update_type = SharedPreferencesManager.getSharedInt(CADahsboardActivity.this,SharedPreferencesManager.KEY_UPDATE_TYPE);
                    if (update_type==1){
                        if (latest_version>versionCode){
                            showForceUpdateDialog();
                        }
                    }

                }
                // Runs whether or not the version branch above applied, so a device blocked by a
                // status 4 response keeps seeing the popup on each failed check.
                if (SharedPreferencesManager.getSharedBoolean(CADahsboardActivity.this,"key_block")){
                    Utility.showBlockedPopup(CADahsboardActivity.this);
                }
            }
        });
        // The second request is built separately. If creating its service throws, the method
        // returns and only the version check, already enqueued, goes ahead.
        UserListInterface apiLogoutSerivce = null;
        try {
            apiLogoutSerivce = UserListService.createService(UserListInterface.class,"application/x.cyrovia.v9+json");
        }catch (Exception e){
            return;
        }
        Map<String, String> body = new HashMap<>();
        // The device's ANDROID_ID is the only field sent in the body of the logout-status request.
        body.put("device_id", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
        Call<UpdateGenralResponse> callLogout = apiLogoutSerivce.getLogoutStatus(body);
        callLogout.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful()){
                    if (response.body()!=null && response.body().getData()!=null){
                        // A logout_status of 7 in the response data starts the same LogoutTask as
                        // status code 5 above. Any other value, a missing body or data, or a
                        // failed call does nothing.
                        if (response.body().getData().getLogout_status()==7){
                            try {
                                new LogoutTask(mContext,false,0).executeOnExecutor(Utility.
                                        getExecutor());
                            } catch (Exception e) {
                                Log.d("Exception",e.toString());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {

            }
        });
    }


    /**
     * Non-cancelable dialog with a single button, placed in the negative slot, so the user can
     * only leave it through the store. The market: URI is tried first; if no app handles it, the
     * ActivityNotFoundException leads to the web store page for this package.
     */
    private void showForceUpdateDialog() {
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder.setMessage(mContext.getString(R.string.youAreNotUpdatedMessage)+" "+mContext.getString(R.string.youAreNotUpdatedMessage1));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.label_update, (dialog, which) -> {
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" +"com.cyrovia.cyrovia" )));
            } catch ( android.content.ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
            }
            // The dialog closes after the store opens. Because forceUpdate runs again on later
            // resumes, the dialog can return on a later resume if the server still reports a newer
            // version.
            dialog.cancel();
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Optional update prompt: Update opens a chooser for the market: URI, and Cancel stores
     * force_update as "cancel". The dialog is shown only while that stored value is empty and the
     * activity is not finishing. After one cancel, this method no longer shows it while the value
     * stays set.
     */
    private void showChooseAlertUpdate(){
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder.setMessage(mContext.getString(R.string.youAreNotUpdatedMessage)+" "+mContext.getString(R.string.youAreNotUpdatedMessage1));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.label_update, (dialog, which) -> {
            mContext.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" +"com.cyrovia.cyrovia" )), ""));
            dialog.cancel();
        });
        alertDialogBuilder.setPositiveButton(R.string.cancel, (dialog, which) -> {
            SharedPreferencesManager.setSharedString(mContext,"force_update","cancel");
            dialog.cancel();
        });
        if (SharedPreferencesManager.getSharedString(mContext,"force_update").isEmpty() && !isFinishing()){
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Swaps the fragment for the chosen tab into frame_container, reusing the same instances and
     * the tags "1", "2" and "3". Returning true marks the item as selected; an unknown id returns
     * false and leaves the selection as it was.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
        switch (item.getItemId()) {
            case R.id.menu_customer:
                fm.beginTransaction().replace(R.id.frame_container, caCustomerListFragment, "1").commitAllowingStateLoss();
                return true;
            case R.id.menu_summary:
                fm.beginTransaction().replace(R.id.frame_container, caSummaryFragment, "2").commitAllowingStateLoss();
                // commit only queues the transaction, so getStats can run on the fragment instance
                // before it is attached to the container.
                caSummaryFragment.getStats();
                // Queries all rows of the payment table only to learn whether any exist.
                Cursor paymentCursor = getContentResolver().query(DbContract.payment_Entry.CONTENT_URI, null, null, null, null);

                if (paymentCursor!=null){
                    if (paymentCursor.getCount()>0){
                        WorkManager workManager = WorkManager.getInstance(CADahsboardActivity.this);
                        // Any stored payment row enqueues the unique "SYNC" work.
                        // ExistingWorkPolicy.KEEP leaves an already queued or running SYNC in
                        // place instead of adding a second one. For example, 3 rows enqueue it,
                        // while 0 rows or a null cursor skip it.
                        workManager.enqueueUniqueWork("SYNC",ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());

                    }
                }

                if (paymentCursor!=null){
                    // The cursor is closed on every non-null path, including when it has no rows.
                    paymentCursor.close();
                }

                return true;
            case R.id.menu_action:
                fm.beginTransaction().replace(R.id.frame_container, actionFragment, "3").commitAllowingStateLoss();
                return true;

        }
        return false;
    };
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before the activity is attached, so resources
        // and getString calls on this screen use the locale that LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    @Override
    protected void onDestroy() {
        // Pairs with addClickListener in onCreate; without this, the singleton would keep a
        // reference to the destroyed activity through the listener.
        FirebaseInAppMessaging.getInstance().removeClickListener(clickListener);
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume. The null check covers a pause that comes
        // before any onResume created the observer, for example when an exception aborted onResume
        // earlier.
        if (tableObserver != null)
            getContentResolver().unregisterContentObserver(tableObserver);

    }

    @Override
    protected void onResume() {
        // Runs every time the screen comes to the foreground. All steps sit in one try block, so
        // an exception in one step skips the steps after it. For example, a failure inside
        // setDrawer leaves the customer table observer unregistered.
        super.onResume();
        try {
            // ForceUpdateChecker reports back through onUpdateNeeded or onNormalUpdateNeeded on
            // this activity, separately from the server check done by forceUpdate.
            ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
            if (!skipResumeCheck) forceUpdate();
            skipResumeCheck = false;
            setDrawer();
            getPermissions();
            // The observer receives this activity and context through its fields. The false
            // argument means only the customer table URI itself is watched, not URIs below it.
            tableObserver = new TableObserver(new Handler());
            tableObserver.mActivity = mActivity;
            tableObserver.mContext = mContext;
            getContentResolver().registerContentObserver(DbContract.customer_Entry.CONTENT_URI, false, tableObserver);

            Utility.apiCallForRenewalPayment(this);
        }catch (Exception e){
            Log.d("Exception",e.toString());
        }
    }

    /**
     * Fetches the agent's permissions and replaces the stored set: all stored permissions are
     * removed first, then each returned id is stored as true. An empty data list leaves no
     * permission stored.
     */
    private void  getPermissions(){
        UserListInterface apiService =
                UserListService.createService(UserListInterface.class,"application/x.cyrovia.v6+json");
        Call<GetAllResponse> call = apiService.getAgentPermssions();
        call.enqueue(new Callback<GetAllResponse>() {
            @Override
            public void onResponse(Call<GetAllResponse> call, Response<GetAllResponse> response) {
                if (response.isSuccessful()){
                    if (response.body()!=null){
                        SharedPreferencesManager.removeAllPermision();
                        for (DataItem dataItem:response.body().getData()){
                            SharedPreferencesManager.setSharedBooleanPermision(dataItem.getId(),true);
                            // onPermissionChange runs once per returned item inside the loop,
                            // while the stats are refreshed once after it.
                            caCustomerListFragment.onPermissionChange();
                        }
                        caSummaryFragment.getStats();

                    }
                }
            }

            @Override
            public void onFailure(Call<GetAllResponse> call, Throwable t) {
                // A failed request shows the throwable's message in CheckConstraint's dialog.
                CheckConstraint.getbuilder(CADahsboardActivity.this,t.getMessage());
            }
        });
    }

    private LinearLayout ll_role;
    /**
     * Rebuilds the drawer header and menu on each resume, so the name, mobile, role and image
     * reflect the values currently stored.
     */
    private void setDrawer(){
        ListView lvDrawer = findViewById(R.id.lv_drawer);
        ConstraintLayout cl_profile = findViewById(R.id.cl_profile);
        drawer =  findViewById(R.id.drawer_layout);
        ll_role = findViewById(R.id.ll_role);
        // Removing the previous toggle keeps repeated resumes from stacking toggle listeners on
        // the same DrawerLayout.
        if (drawerToggle != null) drawer.removeDrawerListener(drawerToggle);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // When isProfile is set, closing the drawer selects the customer tab, which swaps
                // its fragment in, and then clears the flag.
                if (navigation != null) {
                    if (isProfile) {
                        navigation.setSelectedItemId(R.id.menu_customer);
                        isProfile = false;
                    }
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.addDrawerListener(toggle);
        drawerToggle = toggle;
        // syncState aligns the toolbar's drawer icon with whether the drawer is currently open.
        toggle.syncState();


        String distName = SharedPreferencesManager.getAgentName();
        String mobileNumber = SharedPreferencesManager.getSharedString(mContext,"mobile");
        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText(getString(R.string.appVersion)+": 3.8.6");
        TextView ma_tv_name = findViewById(R.id.ma_tv_name);
        TextView ma_tv_mobile = findViewById(R.id.ma_tv_mobile);
        iv_dist = findViewById(R.id.cv_userImage);
        // loadImages may start an asynchronous profile request; the header text below is set right
        // away from stored values.
        loadImages();
        TextView tvRole = findViewById(R.id.tv_select_role);
        try {
            // If getting the role name or its string throws, the exception is logged and the role
            // label keeps its previous text.
            tvRole.setText(getString(RoleHelper.getRoleName(SharedPreferencesManager.getRole())));
        }catch (Exception e){
            Log.d("Exception",e.toString());
        }
        ma_tv_name.setText(distName);
        ma_tv_mobile.setText(mobileNumber);
        // Opens the profile screen with a shared-element transition for the image, mobile, name,
        // role row and profile block, each matched by its view transition name. If building the
        // options throws, the catch opens the same screen without the animation.
        cl_profile.setOnClickListener(v -> {
            Intent intent = new Intent(CADahsboardActivity.this, ProfileNewActivity.class);
            try {
                Pair<View, String> p1 = Pair.create((View) iv_dist, ViewCompat.getTransitionName(iv_dist));
                Pair<View, String> p2 = Pair.create((View) ma_tv_mobile, ViewCompat.getTransitionName(ma_tv_mobile));
                Pair<View, String> p3 = Pair.create((View) ma_tv_name, ViewCompat.getTransitionName(ma_tv_name));
                Pair<View, String> p4 = Pair.create((View) ll_role, ViewCompat.getTransitionName(ll_role));
                Pair<View, String> p6 = Pair.create(findViewById(R.id.ll_profile), ViewCompat.getTransitionName(findViewById(R.id.ll_profile)));
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, p1, p2, p3, p4, p6);
                startActivity(intent, options.toBundle());
            }
            catch (Exception e){
                Log.d("Exception",e.toString());
                startActivity(intent);
            }
        });

        findViewById(R.id.ll_call_for_helpWhat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openWhatsappBixAppNo(CADahsboardActivity.this);
            }
        });

        // Six entries are added in this order. Item clicks compare the label text, not the
        // position, to decide the action.
        DrawerListAdapter listAdapter = new DrawerListAdapter(mActivity);
        listAdapter.addMenu(getString(R.string.your_plan), R.mipmap.premium);
        listAdapter.addMenu(getString(R.string.profile), R.mipmap.profile);
        listAdapter.addMenu(getString(R.string.label_complaint), R.drawable.drawable_product_customer);
        listAdapter.addMenu(getString(R.string.choose_language), R.mipmap.change_language);
        listAdapter.addMenu(getString(R.string.privacy_policy), R.mipmap.policy);
        listAdapter.addMenu(getString(R.string.logout), R.mipmap.logout);

        lvDrawer.setAdapter(listAdapter);

        lvDrawer.setOnItemClickListener((parent, view, position, id) -> {

            DrawerListAdapter adapterMenu = (DrawerListAdapter) parent.getAdapter();
            // Every entry except Profile closes the drawer. Profile opens the profile screen
            // directly, with the same transition as the header click, and leaves the drawer open.
            if (!getString(R.string.profile).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                if (drawer.isDrawerOpen(Gravity.START))
                    drawer.closeDrawer(Gravity.START);
            } else if (getString(R.string.profile).equalsIgnoreCase(adapterMenu.getMenu(position))) {

                Intent intent = new Intent(CADahsboardActivity.this, ProfileNewActivity.class);
                try {
                    Pair<View, String> p1 = Pair.create((View) iv_dist, ViewCompat.getTransitionName(iv_dist));
                    Pair<View, String> p2 = Pair.create((View) ma_tv_mobile, ViewCompat.getTransitionName(ma_tv_mobile));
                    Pair<View, String> p3 = Pair.create((View) ma_tv_name, ViewCompat.getTransitionName(ma_tv_name));
                    Pair<View, String> p4 = Pair.create((View) ll_role, ViewCompat.getTransitionName(ll_role));
                    Pair<View, String> p6 = Pair.create(findViewById(R.id.ll_profile), ViewCompat.getTransitionName(findViewById(R.id.ll_profile)));
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, p1, p2, p3, p4, p6);
                    startActivity(intent, options.toBundle());
                }
                catch (Exception e){
                    Log.d("Exception",e.toString());
                    startActivity(intent);
                }
            }
            // The chosen menu entry is opened once the drawer has finished closing
            drawerListener = new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) { }

                @Override
                public void onDrawerOpened(View drawerView) { }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Labels are matched against string resources without regard to case; a label
                    // with no matching branch only removes the listener.
                    if (getString(R.string.reports).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, DownloadsActivity.class);
                        startActivity(intent);
                    }else if (getString(R.string.online_trans).equalsIgnoreCase(adapterMenu.getMenu(position))){

                        Intent intent = new Intent(mActivity, TransactionsActivity.class);
                        startActivity(intent);

                    }else if (getString(R.string.referal_label).equalsIgnoreCase(adapterMenu.getMenu(position))){
                        startActivity(new Intent(mActivity, ReferralActivity.class));
                    }
                    else if (getString(R.string.choose_language).equalsIgnoreCase(adapterMenu.getMenu(position))){

                        // chooseLanguage receives the fragment manager and all three fragment
                        // instances.
                        Utility.chooseLanguage(CADahsboardActivity.this,fm,null,caSummaryFragment,caCustomerListFragment,actionFragment);


                    }
                    else if (getString(R.string.export_contact).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, ExportContacts.class);
                        mContext.startActivity(intent);
                    } else if (getString(R.string.how_to_use).equalsIgnoreCase(adapterMenu.getMenu(position))){
                        Intent intent = new Intent(mActivity, YouTubePlayActivity.class);
                        startActivity(intent);
                    } else if (getString(R.string.rate_us_in_google_play).equalsIgnoreCase(adapterMenu.getMenu(position))){
                        // Tries the store app through a market: URI first and falls back to the
                        // web store page when no app handles it.
                        Uri uri = Uri.parse("market://details?id=" +mContext.getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // try and catch to prevent potential crash
                        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(myAppLinkToMarket);
                        }
                        catch (ActivityNotFoundException e){
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+mContext.getPackageName())));
                        }
                    } else if (getString(R.string.like_us_on_facebook).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        try{
                            // getPackageInfo throws NameNotFoundException when that package is
                            // absent; the catch below only logs it, so nothing opens. When the
                            // package is present but cannot handle the URI, the browser link is
                            // used instead.
                            mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            Uri uri = Uri.parse("fb://page/000000000000000"); //For facebook id
                            Intent facebookAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                            if(facebookAppIntent.resolveActivity(getPackageManager()) != null){
                                startActivity(facebookAppIntent);
                            } else{
                                Uri link = Uri.parse("https://www.facebook.com/examplepage/");
                                Intent fbBrowserIntent = new Intent(Intent.ACTION_VIEW ,link);
                                startActivity(fbBrowserIntent);
                            }
                        }catch (Exception e){
                            Log.d("Exception",e.toString());
                        }
                    } else if (getString(R.string.privacy_policy).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, TermsAndConditionActivity.class);
                        // The privacy link string resource is passed to the terms screen under
                        // Utility.SEND_TnC_URL.
                        intent.putExtra(Utility.SEND_TnC_URL, getString(R.string.link_privacy));
                        startActivity(intent);

                    } else if (getString(R.string.logout).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("Logout_Button_Pressed", "yes");
                        // The analytics event is logged before the choice dialog appears, so it is
                        // recorded even if the user then cancels.
                        FirebaseAnalytics.getInstance(mContext).logEvent("Logout", bundle2);
                        showDialogLogoutOption(CADahsboardActivity.this);
                    }  else if (getString(R.string.agent_list).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, AgentListActivity.class);
                        startActivity(intent);

                    } else if (getString(R.string.label_complaint).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity, CustomerQueriesActivity.class);
                        startActivity(intent);
                    } else if (getString(R.string.forgot_password).equalsIgnoreCase(adapterMenu.getMenu(position))) {
                        Intent intent = new Intent(mActivity,Forgot_Password.class);
                        startActivity(intent);
                    }else if (getString(R.string.label_another_company).equalsIgnoreCase(adapterMenu.getMenu(position))){
                        Intent intent = new Intent(mActivity,CompanyListActivity.class);
                        startActivity(intent);
                    }
                    // Removes this listener after its first close, so each click's action runs
                    // once. For Profile the drawer stays open, so the listener waits for the next
                    // close and, with no branch for that label, only removes itself.
                    if (drawerListener != null) {
                        drawer.removeDrawerListener(this);
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            };
            // Each click adds a fresh listener that captures that click's position and adapter.
            drawer.addDrawerListener(drawerListener);
        });
    }
    /**
     * Single-choice dialog whose index is passed to Utility.showTokenExpirynDialog: 0,
     * preselected, is the this-device entry and 1 is the all-devices entry. The one-element array
     * lets the lambdas change the choice, since a lambda cannot assign a local variable. Cancel
     * closes the dialog with no action.
     */
    private void showDialogLogoutOption(Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Choose an option");
        final int[] checkedItem = {0};
        String[] items = {getString(R.string.logoutFromThisDevice), getString(R.string.logoutFromAllDevice)};
        builder.setSingleChoiceItems(items, 0, (dialog, which) -> {
            // user checked an item
            checkedItem[0] = which;
        });

        // add OK and Cancel buttons
        builder.setPositiveButton("OK", (dialog, which) -> {
            // user clicked OK
            dialog.dismiss();
            if (checkedItem[0] ==0){
                Utility.showTokenExpirynDialog(this,this,0);
            }else {
                Utility.showTokenExpirynDialog(this,this,1);
            }

        });
        builder.setNegativeButton("Cancel", null);

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Identifies the Freshchat user by the stored "did" value as a string, for example 1203
     * becomes "1203". The restore id comes from the SDK's current user or, when that is null or
     * empty, from the one stored after the last profile fetch. It then sets the name, phone and
     * role_id on that user.
     */
    private void setFreshChatIds(){
        int mDistId = SharedPreferencesManager.getSharedInt(this,"did");
        String restore_id = null;
        try {
            restore_id = Freshchat.getInstance(getApplicationContext()).getUser().getRestoreId();


            if (restore_id==null || restore_id.isEmpty()){
                restore_id = SharedPreferencesManager.getSharedString(this,Utility.FRESH_CHAT_RESTORE_ID);
            }
            Freshchat.getInstance(getApplicationContext()).identifyUser(mDistId+"",restore_id);
            FreshchatUser mUser = Freshchat.getInstance(getApplicationContext()).getUser();

            String distName = SharedPreferencesManager.getSharedString(CADahsboardActivity.this,"distributor_name");
            String mobile =SharedPreferencesManager.getSharedString(this,"mobile");
            mUser.setFirstName(distName);
            // The country code falls back to "+91" when none is stored.
            String country_code = SharedPreferencesManager.getSharedString(this,"country_code","+91");
            mUser.setPhone(country_code,mobile);
            Freshchat.getInstance(getApplicationContext()).setUser(mUser);
            Map<String, String> map = new HashMap<>();
            map.put("role_id", SharedPreferencesManager.getRole());
            Freshchat.getInstance(getApplicationContext()).setUserProperties(map);
        } catch (MethodNotAllowedException e) {
            Log.d("Exception",e.toString());
        }

    }

    /**
     * If either stored image URL is empty, a profile fetch starts. It runs asynchronously, so the
     * image code below still uses the value read above, and getProfileDetails loads the image
     * itself when its response arrives.
     */
    private void loadImages() {
        String profileImage = SharedPreferencesManager.getSharedString(mContext, Utility.PROFILE_IMAGE);
        String bannerImage = SharedPreferencesManager.getSharedString(mContext, Utility.BANNER_IMAGE);
        if (profileImage.isEmpty() || bannerImage.isEmpty()) {
            getProfileDetails();
        }

        if (!SharedPreferencesManager.getSharedString(mContext, Utility.PROFILE_IMAGE).isEmpty()) {
            // NetworkPolicy.OFFLINE limits the first attempt to Picasso's cache. onError repeats
            // the load with the default policy, which may use the network.
            Picasso.get().
                    load(profileImage).networkPolicy(NetworkPolicy.OFFLINE).
                    into(iv_dist, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            //Try again online if cache failed
                            Picasso.get()
                                    .load(profileImage)
                                    .into(iv_dist);
                        }


                    });
        }
    }

    /**
     * Picks the agent or the general profile endpoint by the stored role and sends a GetRequest
     * built with 0.
     */
    private void getProfileDetails(){
        GetRequest r = new GetRequest(0);
        UserListInterface apiService =
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");

        Call<ProfileModelNew> call = null;
        if (SharedPreferencesManager.isRoleAgent()){
            call = apiService.FetchProfileAgent(r);
        }else {
            call = apiService.FetchProfile(r);
        }

        call.enqueue(new Callback<ProfileModelNew>() {
            @Override
            public void onResponse(Call<ProfileModelNew> call, Response<ProfileModelNew> response) {
                if (response.isSuccessful()) {
                    if (response.body()!=null) {
                        if (response.body().getData()!=null){

                            if (SharedPreferencesManager.isRoleAgent()){
                                SharedPreferencesManager.setSharedInt(mContext,Utility.AGENT_ACTIVE,
                                        response.body().getData().getAgent_status());

                            }
                            // AGENT_ACTIVE defaults to 1 when it was never stored, so only an
                            // explicit 0 shows HangAgentApp's deactivation message. For non-agent
                            // roles the value is read but not updated here.
                            if (SharedPreferencesManager.getSharedInt(CADahsboardActivity.this,Utility.AGENT_ACTIVE,
                                    1)==0){
                                CheckConstraint.HangAgentApp(CADahsboardActivity.this,getString(R
                                        .string.adminhasdeactivatedyouContactAdmintoactivate));
                            }
                            SharedPreferencesManager.setSharedString(mContext, Utility.PROFILE_IMAGE,response.body().getData().getProfileImg());
                            SharedPreferencesManager.setSharedString(mContext, Utility.BANNER_IMAGE,response.body().getData().getBannerImg());

                            // Storing the restore id before calling setFreshChatIds lets that
                            // method fall back to it when the SDK user has none.
                            SharedPreferencesManager.setSharedString(mContext, Utility.FRESH_CHAT_RESTORE_ID,response.body().getData().getFreshChatRestoreId());
                            setFreshChatIds();
                            // Office timing is saved as JSON text produced by Gson.
                            String json = new Gson().toJson(response.body().getData().getOfficeTiming());
                            SharedPreferencesManager.setSharedString(mContext, Utility.OFFICE_TIMING, json);
                            // With an image URL, it uses the same cache-first, then network, load
                            // as loadImages; an empty or null URL shows the default profile
                            // drawable.
                            if (!TextUtils.isEmpty(response.body().getData().getProfileImg())) {
                                Picasso.get().
                                        load(response.body().getData().getProfileImg()).networkPolicy(NetworkPolicy.OFFLINE).
                                        into(iv_dist, new com.squareup.picasso.Callback() {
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

                }
            }


            @Override
            public void onFailure(Call<ProfileModelNew> call, Throwable t) {
                // A failed request shows the throwable's message in CheckConstraint's dialog.
                CheckConstraint.getbuilder(mContext, t.getMessage());
            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode==101){
            // permissions is empty when the request was interrupted, hence the length check. Only
            // the first permission is examined; when it was denied and no rationale should be shown
            // for it, this app's system settings page opens.
            if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[0])){
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // FLAG_ACTIVITY_NEW_TASK starts the settings page in its own task. NO_HISTORY
                // drops it from the back stack once the user leaves, and EXCLUDE_FROM_RECENTS
                // keeps it out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    }

    /**
     * Non-cancelable dialog with only an Update button, shown when ForceUpdateChecker reports a
     * required update; the button hands the URL to redirectStore.
     */
    @Override
    public void onUpdateNeeded(final String updateUrl) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.newVersionAvailable))
                .setCancelable(false)
                .setMessage(getString(R.string.updateMsg))
                .setPositiveButton(getString(R.string.label_update),
                        (dialog, which) -> {
                            redirectStore(updateUrl, dialog);
                        }).create().show();
    }

    @Override
    public void onNormalUpdateNeeded(final String updateUrl) {
        // The NORMAL_UPDATE flag is cleared before the dialog shows, so this optional prompt
        // appears once each time the flag is set true, and the user may dismiss it with the
        // no-thanks button.
        if (SharedPreferencesManager.getSharedBoolean(this,SharedPreferencesManager.NORMAL_UPDATE)) {
            SharedPreferencesManager.setSharedBoolean(this,SharedPreferencesManager.NORMAL_UPDATE,false);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.newVersionAvailable))
                    .setMessage(getString(R.string.updateMsg))
                    .setPositiveButton(getString(R.string.label_update),
                            (dialog, which) -> {
                                redirectStore(updateUrl, dialog);
                            })
                    .setNegativeButton(getString(R.string.nothanks),
                            (dialog, which) -> {
                                dialog.dismiss();
                            }).create().show();

        }
    }


    /**
     * Opens the given URL with ACTION_VIEW in a new task, then dismisses the dialog that triggered
     * it. If no app handles the URL, startActivity throws ActivityNotFoundException out of this
     * method before the dismiss runs.
     */
    private void redirectStore(final String updateUrl, final DialogInterface dialogUpdate) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        dialogUpdate.dismiss();
    }


}
