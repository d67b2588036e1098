/*
 * Shows a collection agent's summary dashboard: the number of payment rows still waiting to sync,
 * the time of the last sync, and a grid of server-side summary stats. The sync button,
 * pull-to-refresh and onResume drive the refresh. The button and the swipe both enqueue the unique
 * "SYNC" work and call getStats, whose callbacks restore the sync button and recount pending
 * payments through startStopAnimation. The adapter field is replaced on each successful stats
 * response, and the grid's span lookup reads that field. A role switch path logs out first, then
 * logs in under the new role and rebuilds the account, refusing while unsynced payments remain.
 */
package com.cyrovia.cyrovia.CollectionAgent;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.SummaryNewAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.DesktopActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ShopNotificationActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.LoginResponse;
import com.cyrovia.cyrovia.model.LogoutResponse;
import com.cyrovia.cyrovia.model.SummaryStats.DataItem;
import com.cyrovia.cyrovia.model.SummaryStats.SummaryNewResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The instance is its own swipe refresh listener and loader callback, so the same object is handed
 * to SwipeRefreshLayout and LoaderManager; SYNC_STATUS_LOADER is the one loader id used.
 */
public class CASummaryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {
    private CardView card_summary;
    private RecyclerView recycler_summary;
    /**
     * Null until the first successful stats response; getStats swaps in a new instance each time.
     */
    private SummaryNewAdapter adapter;
    private SwipeRefreshLayout swipe;
    private static final int SYNC_STATUS_LOADER = 0;
    /**
     * tv shows the last sync time from the sync log; ssf_tv_payment_tablecount shows how many
     * payment rows are pending.
     */
    private TextView tv,ssf_tv_payment_tablecount;
    private Button iv_sync;
    /**
     * Pivot values of 0.5 relative to self spin the view about its own centre through a full turn;
     * duration and endless repeat are set in onCreateView.
     */
    private final RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Latest row count of the payment table from countMethod; it keeps its previous value when the
     * query yields a null cursor.
     */
    int count=0;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        recycler_summary = view.findViewById(R.id.recycler_summary);
        swipe = view.findViewById(R.id.swipe);
        card_summary = view.findViewById(R.id.card_summary);
        CardView cardView=view.findViewById(R.id.cv_userDetail);
        // Tapping the user detail card opens a help video through a plain ACTION_VIEW intent, so
        // whichever installed app handles the address plays it.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.youtube.com/shorts/YvJP8vYlFQQ")); // Help video
                startActivity(intent);
            }
        });
        swipe.setOnRefreshListener(this);
        // Two columns; the span lookup returns 2 for items whose name is empty, so such an item
        // fills a whole row while named items sit two per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Before the first stats response the adapter is null and every position gets span
                // 1.
                if (adapter != null && TextUtils.isEmpty(adapter.getData().get(position).getName()))
                    return 2;
                else
                    return 1;
            }
        });
        recycler_summary.setLayoutManager(mLayoutManager);
        recycler_summary.setNestedScrollingEnabled(false);
        // On first creation the adapter is still null, so the grid stays empty until getStats
        // succeeds.
        recycler_summary.setAdapter(adapter);
        recycler_summary.setFocusable(false);
        
        // A launching intent carrying the extra OPEN_FRESH_CHAT (matched case-insensitively) opens
        // the help chat once on arrival.
        if (getActivity()!=null){
            String str_openFreshChat=getActivity().getIntent().getStringExtra("OPEN_FRESH_CHAT");
            if (str_openFreshChat!=null && str_openFreshChat.equalsIgnoreCase("OPEN_FRESH_CHAT")){
                // The extra is removed from the activity's own intent, so a recreated view, for
                // example after rotation, does not open the chat again.
                getActivity().getIntent().removeExtra("OPEN_FRESH_CHAT");
                MyApplication.sendFreshChatData("Action_Open_Chat",SharedPreferencesManager.getSharedInt(getActivity(), "did")+"");
                Utility.openWhatsappBixAppNo(getActivity());
            }
        }
       
        // A short tap on the help row only opens the help chat; the long press below exports the
        // database instead.
        view.findViewById(R.id.ll_call_for_help).setOnClickListener(v->{
            if (getActivity()!=null){
                Utility.openWhatsappBixAppNo(getActivity());
            }
        });
        
        view.findViewById(R.id.ll_call_for_help).setOnLongClickListener(v->{
            // On API 32 and below, if neither write nor read storage permission is granted, the
            // permission popup is shown instead of exporting; on newer APIs the check is skipped
            // and export runs directly.
            if (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Utility.showdialogWritePermissionPopup(getActivity(),false);
            } else {
                Utility.exportDB(getActivity());
            }
            // Returning true consumes the long press, so the short-click listener is not also
            // fired.
            return true;
        });
        tv = view.findViewById(R.id.ssf_tv_sync_status);
        ssf_tv_payment_tablecount = view.findViewById(R.id.ssf_tv_payment_tablecount);
        progressBar = view.findViewById(R.id.progressBar);
        // Configures the rotation to take 800 ms per turn and repeat without end.
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        // Starts with the progress bar hidden so only the sync button is visible.
        progressBar.setVisibility(View.GONE);
        // Runs after ssf_tv_payment_tablecount is bound, so the pending count label is filled as
        // soon as the view appears.
        countMethod(getActivity());
        iv_sync=view.findViewById(R.id.iv_sync);
        // Cancels any work tagged SYNC_REQUEST, swaps the button for the progress bar, and
        // enqueues the unique "SYNC" work; with KEEP an already pending or running "SYNC" is left
        // alone rather than duplicated. The getStats callbacks bring the button back.
        iv_sync.setOnClickListener(v->{
            if (Utility.isWorkScheduled("SYNC_REQUEST", getActivity())) {
                WorkManager.getInstance(getActivity()).cancelAllWorkByTag("SYNC_REQUEST");
            }
            progressBar.setVisibility(View.VISIBLE);
            iv_sync.setVisibility(View.GONE);
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            getStats();
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment's onCreateOptionsMenu is called and the agent menu is added.
        setHasOptionsMenu(true);
    }

    /**
     * Counts every row of the payment table (null projection and selection) through the content
     * resolver. For example, 3 rows show "3 " followed by the remaining-for-sync text, and 0 rows
     * hide the label. Any exception is logged and swallowed, leaving the label as it was.
     */
    public void countMethod(FragmentActivity activity){
        if (activity!=null){
            try {
                Cursor cursor_earning = activity.getContentResolver().query(DbContract.payment_Entry.CONTENT_URI, null, null, null, null);
                if (cursor_earning != null) {
                    count = cursor_earning.getCount();
                }
                // The cursor is closed right after reading its count, before any view work that
                // might throw.
                if (cursor_earning != null)
                    cursor_earning.close();
                // When the label is not bound yet, only the count field is updated.
                if (ssf_tv_payment_tablecount!=null){
                    if (count != 0) {
                        String str_paymentForSync= activity.getString(R.string.paymentRemainingForSync);
                        String paymentRemainingForSync = count + " " + str_paymentForSync;
                        ssf_tv_payment_tablecount.setText(paymentRemainingForSync);
                        ssf_tv_payment_tablecount.setVisibility(View.VISIBLE);
                    } else {
                        ssf_tv_payment_tablecount.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.d("Exception",e.toString());
            }
        }
       
    }

    /**
     * A nonzero Utility.roleIdTemp marks a requested role switch; the stored role is parsed as an
     * int, with null or empty meaning 0. Equal roles do nothing. If the roles differ and payments
     * are still pending, a sync prompt is shown and the switch stops. For example, a target of 9,
     * a stored "5" and 2 pending payments show "2 ..." and do not switch; with 0 pending,
     * switchAccount runs.
     */
    private void switchMethod() {
        try {
            if (Utility.roleIdTemp != 0) {
                int roleIdPref;
                if (SharedPreferencesManager.getRole() != null && !SharedPreferencesManager.getRole().isEmpty()) {
                    roleIdPref = Integer.parseInt(SharedPreferencesManager.getRole());
                } else {
                    roleIdPref = 0;
                }
                if (Utility.roleIdTemp != roleIdPref) {
                    int paymentCount = Utility.getPaymentCount(getActivity());
                    if (paymentCount != 0) {
                        Utility.getSyncbuilder(getActivity(), paymentCount + " "+getString(R.string.paymentRemainingForSync));
                        return;
                    } else {
                        switchAccount(Utility.roleIdTemp, getActivity());
                    }
                }
            }

        }
        catch(ArrayIndexOutOfBoundsException e){
            Log.d("Exception",e.toString());
        }
    }
    /**
     * Two chained calls: a logout sends the Firebase token, the device's ANDROID_ID and logout_all
     * 0; when it answers, a role login sends role_name set to roleId. On status_code 1, the local
     * database is deleted and the new account is handed to Utility.finishLogin.
     */
    private void switchAccount(final int roleId, final Context context) {
        // Sets the text of the shared progress dialog; every callback path below dismisses it.
        Utility.pd.setMessage(getString(R.string.loadingdot));
        // Cancels every queued and running call on the shared dispatcher before the logout request
        // is sent.
        UserListService.getDispatcher().cancelAll();
        String fToken = SharedPreferencesManager.getSharedString(context, "firebase_token");
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("fb_token", fToken);
        jsonParams.put("device_id", deviceId);
        jsonParams.put("logout_all", 0);
        // Each endpoint is created with its own versioned media type: v9 for logout, v4 for role
        // login and v6 for stats.
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        service.userLogout(jsonParams).enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(@NonNull Call<LogoutResponse> call, @NonNull Response<LogoutResponse> response) {
                // onResponse fires for any HTTP reply, error statuses included, so the role login
                // below proceeds whatever the logout returned.
                Utility.isDataBaseClear = false;
                UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("role_name", roleId);
                service.switchRoleLogIn(jsonParams).enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                        Utility.dismissProgressDialog(getActivity(), Utility.pd);
                        // A non-2xx reply or an empty body only dismisses the dialog; nothing else
                        // is shown.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getStatus_code() == 1) {
                                // The local database is wiped before the new account is stored,
                                // and roleIdTemp is reset to 0 so switchMethod no longer sees a
                                // pending switch.
                                DbHelper.deleteDatabase(getActivity());
                                Utility.roleIdTemp = 0;
                                LoginResponse LoginResponse = response.body();
                                final Bundle bundle = new Bundle();
                                // The bundle takes the shape of an AccountManager result: the
                                // account type, the auth token, and a nested user-data bundle
                                // under KEY_USERDATA.
                                bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.cyrovia");
                                bundle.putString(AccountManager.KEY_AUTHTOKEN, LoginResponse.getToken());
                                final Bundle userdata = new Bundle();
                                userdata.putInt("did", LoginResponse.getDid());
                                userdata.putString("mobile", LoginResponse.getMobileNo());
                                userdata.putString("name", LoginResponse.getName());
                                userdata.putString("signature_text", LoginResponse.getSignature_text());
                                userdata.putString("paytm", LoginResponse.getPaytm());
                                userdata.putString("vpa", LoginResponse.getVpa());
                                userdata.putString("earnings", LoginResponse.getEarnings());
                                userdata.putString("role_name", LoginResponse.getRole_name());
                                userdata.putString("parent_role", LoginResponse.getParent_role());
                                userdata.putString("country_code", LoginResponse.getCountry_code());
                                userdata.putString("currency_name", LoginResponse.getCurrency_name());
                                userdata.putString("currency_symbol", LoginResponse.getCurrency_symbol());
                                userdata.putString("currency_position", LoginResponse.getCurrency_position());
                                userdata.putString("state", LoginResponse.getState());
                                userdata.putInt(SharedPreferencesManager.KEY_AUTOMATIC_BILLING,LoginResponse.getBilling_type_flag());
                                userdata.putString("message_name", LoginResponse.getMessage_name());
                                userdata.putString("message_number", LoginResponse.getMessage_number());
                                userdata.putString("plan_end_date", LoginResponse.getPlan_end_date());
                                userdata.putInt("grace_period", LoginResponse.getGrace_period());
                                // Bank fields and the "cred" flag set to 1 are written only when
                                // the bank account name is non-empty; otherwise those keys are
                                // absent and "cred" is left untouched.
                                if (LoginResponse.getBank_acc_name() != null && !LoginResponse.getBank_acc_name().isEmpty()){
                                    userdata.putString("bank_acc_name",LoginResponse.getBank_acc_name());
                                    userdata.putString("bank_acc_no",LoginResponse.getBank_acc_no());
                                    userdata.putString("ifsc",LoginResponse.getBank_ifsc());
                                    SharedPreferencesManager.setSharedInt(getActivity(), "cred",1);
                                }
                                userdata.putString("referral_code", LoginResponse.getReferral_code());
                                bundle.putBundle(AccountManager.KEY_USERDATA, userdata);
                                Utility.SendDataSignedIn(getActivity(), LoginResponse.getRole_name(), LoginResponse.getName(), LoginResponse.getDid(), LoginResponse.getPlan_name(), LoginResponse.getPlan_id(), LoginResponse.getMobileNo());
                                Intent res = new Intent();
                                res.putExtras(bundle);
                                Utility.finishLogin(getActivity(), res);
                            }
                            else{
                                // Any status code other than 1 shows the server's message in a
                                // dialog.
                                CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        if (getActivity() != null) {
                            Utility.dismissProgressDialog(getActivity(),Utility.pd);
                            // IOException (network) and JsonSyntaxException (unparseable body)
                            // both show the connect-to-internet message; any other throwable shows
                            // its own message.
                            if (t instanceof IOException || t instanceof JsonSyntaxException) {
                                CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                            } else {
                                CheckConstraint.getbuilder(getActivity(), t.getMessage());
                            }
                        }
                    }

                });
            }
            @Override
            public void onFailure(@NonNull Call<LogoutResponse> call, @NonNull Throwable t) {
                // The dialog is dismissed before the activity check, so it is closed even when no
                // message can be shown.
                Utility.dismissProgressDialog(getActivity(), Utility.pd);
                if (getActivity() != null) {
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Always recounts pending payments; only a false argument restores the sync button and hides
     * the progress bar. Both getStats callbacks pass false.
     */
    private void startStopAnimation(boolean animate) {
        countMethod(getActivity());
        if (!animate) {
            progressBar.setVisibility(View.GONE);
            iv_sync.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initialising the loader re-queries the last sync time on every
        // resume and drops the cursor from the previous load.
        LoaderManager.getInstance(this).restartLoader(SYNC_STATUS_LOADER, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The MAX aggregate returns a single row; on an empty sync log that row holds null, which
        // the check further down turns into a hidden label.
        String[] projection = new String[]{"MAX( last_sync_timestamp)"};
        return new CursorLoader(getActivity(), DbContract.sync_log_entry.CONTENT_URI, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        try {
            // A null cursor or one with no rows hides the label.
            if (cursor == null || cursor.getCount() == 0) {
                tv.setVisibility(View.GONE);
            } else {
                String latestSyncTime = "";
                cursor.moveToFirst();
                String last_sync_timestamp = cursor.getString(0);
                if (last_sync_timestamp != null && !last_sync_timestamp.isEmpty()) {
                    try {
                        // On a parse failure latestSyncTime stays empty, so the label shows just
                        // the prefix string.
                        latestSyncTime = DateGeneral.getDateFromDbDateTime(last_sync_timestamp).format_date_time_ui_am_pm();
                    } catch (ParseException e) {
                        Log.d("Exception",e.toString());
                    }
                    String str= getString(R.string.last_sync_timestamp)+ latestSyncTime;
                    tv.setText(str);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }
        }
       catch (Exception e){
            // Any other exception is logged and the label keeps its previous state.
            Log.d("Exception",e.toString());
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * The lambda receives an activity from getAvailableActivity and refreshes the pending count
     * before requesting stats.
     */
    public void getStats() {
        getAvailableActivity(activity -> {
            countMethod(activity);
            try {
                UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
                // The request path is passed in as an argument rather than fixed in the interface.
                Call<SummaryNewResponse> call = service.getDashboardStats("api/agent/summary/show");
                call.enqueue(new Callback<SummaryNewResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<SummaryNewResponse> call, @NonNull Response<SummaryNewResponse> response) {
                        // Both callbacks stop the swipe spinner and the sync progress, whether the
                        // request succeeded or failed.
                        if (swipe.isRefreshing())
                            swipe.setRefreshing(false);
                        startStopAnimation(false);
                        if (response.isSuccessful() && response.body() != null) {
                            List<DataItem> series = response.body().getData();
                            List<DataItem> seriesList = new ArrayList<>();
                            // Items with id 1 are always dropped, id 5 is kept only when the
                            // monthly collection permission is on, and every other item keeps its
                            // order. For example, ids [1, 2, 5, 7] with the permission off become
                            // [2, 7].
                            for (int i = 0; i < series.size(); i++) {
                                DataItem item = series.get(i);
                                if (item.getId() == 5){
                                    if (SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_SHOW_MONTHLY_COLLECTION))
                                        seriesList.add(item);
                                }else if (item.getId() != 1){
                                    seriesList.add(item);
                                }
                            }
                            // A new adapter replaces the old one on each success, and the span
                            // lookup in onCreateView then reads this list.
                            adapter = new SummaryNewAdapter(getActivity(), seriesList);
                            recycler_summary.setAdapter(adapter);
                            // The summary card becomes visible only after a successful response.
                            card_summary.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onFailure(@NonNull Call<SummaryNewResponse> call, @NonNull Throwable t) {
                        if (swipe.isRefreshing())
                            swipe.setRefreshing(false);
                        startStopAnimation(false);
                        if (getActivity()!=null){
                            if (t instanceof IOException || t instanceof JsonSyntaxException)
                                CheckConstraint.getbuilder(getActivity(),getActivity().getString(R.string.please_connect_to_internet));
                            else
                                CheckConstraint.getbuilder(getActivity(), t.getMessage());
                        }
                    }

                });

            } catch (Exception e) {
                Log.d("Exception",e.toString());
            }
        });
    }
    /**
     * Defers to the default handling; each menu item below has its own click listener.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_agent_summary, menu);
        MenuItem menuItemLogout = menu.findItem(R.id.action_logout);
        MenuItem menuItemNotification = menu.findItem(R.id.action_notification);
        MenuItem menuItemComplaint = menu.findItem(R.id.action_complaints);
        MenuItem menuItemDesktop = menu.findItem(R.id.action_desktop);

        // Role "9" hides the desktop entry.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9"))
            menuItemDesktop.setVisible(false);

        // Logs a Logout analytics event with Logout_Button_Pressed set to "yes", then asks which
        // logout to perform; returning true consumes the click.
        menuItemLogout.setOnMenuItemClickListener(item -> {
            Bundle bundle = new Bundle();
            bundle.putString("Logout_Button_Pressed","yes");
            if (getActivity() != null) {
                FirebaseAnalytics.getInstance(getActivity()).logEvent("Logout",bundle);
                showDialogLogoutOption(getActivity());
            }
            return true;
        });
        menuItemDesktop.setOnMenuItemClickListener(item -> {
            startActivity(new Intent(getActivity(), DesktopActivity.class));
            // The desktop and complaint listeners return false, so the click still goes on to
            // normal menu dispatch; the notification listener returns true and consumes it.
            return false;
        });
        menuItemComplaint.setOnMenuItemClickListener(item -> {
            startActivity(new Intent(getActivity(),CACompliantActivity.class));
            return false;
        });
        menuItemNotification.setOnMenuItemClickListener(item -> {
                startActivity(new Intent(getActivity(), ShopNotificationActivity.class));
            return true;
        });
    }

    /**
     * A single-choice dialog with this-device selected by default. OK passes 0 for this device or
     * 1 for all devices to Utility.showTokenExpirynDialog, and Cancel closes it with no action.
     */
    private void showDialogLogoutOption(Context context){

        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(context);
        singleChoiceDialog.setTitle("Choose an option");

        // A one-element array lets the choice listener change the selection, since a lambda can
        // capture only effectively final locals.
        int[] checkedIndexArray= {0};

        String[] optionsArray = {getString(R.string.logoutFromThisDevice),getString(R.string.logoutFromAllDevice)};
        singleChoiceDialog.setSingleChoiceItems(optionsArray, 0,
                (dialog, index) -> {
                    // Remember the chosen option for the OK button
                    checkedIndexArray[0] = index;
                });

        singleChoiceDialog.setPositiveButton("OK",
                (dialog, which) -> {

                    dialog.dismiss();
                    if (checkedIndexArray[0]==0){
                        Utility.showTokenExpirynDialog(getActivity(), context, 0);
                    }else{
                        Utility.showTokenExpirynDialog(getActivity(), context, 1);
                    }

                    // User's selected item is in optionsArray[checkedIndexArray[0]]
                });
        singleChoiceDialog.setNegativeButton("Cancel",null);
        AlertDialog alert = singleChoiceDialog.create();
        alert.show();
    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            getStats();
        }
    }
}
