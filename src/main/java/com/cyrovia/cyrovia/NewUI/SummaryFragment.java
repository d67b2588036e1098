/*
 * A dashboard screen that shows a grid of summary stats fetched from the server, the number of
 * local rows still waiting to sync, and the last sync time read through a loader from the sync log
 * table. A manual sync, by button or by swipe, cancels scheduled work tagged "SYNC_REQUEST",
 * enqueues the unique "SYNC" work and fetches the stats again. A "SYNC_COMPLETE" live event then
 * restores the button and refreshes the count and stats. On success it may also carry out a
 * pending role switch held in Utility.roleIdTemp: that switch logs out, logs back in under the new
 * role, wipes the local database and passes the new account bundle to Utility.finishLogin. The
 * screen also reacts to a launch extra that opens help chat, and it supplies an options menu.
 */
package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import com.freshchat.consumer.sdk.ConversationOptions;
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
import com.cyrovia.cyrovia.livebuspackage.LiveBus;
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
 * Acts as its own swipe-refresh listener and as the callback for the single sync-time loader, so
 * onRefresh and the loader methods below are called by the framework, not by this class.
 */
public class SummaryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {

    private SwipeRefreshLayout swipe;
    private TextView ssf_tv_payment_tablecount;
    private TextView tv;
    private Button iv_sync;
    private ProgressBar progressBar;
    /**
     * Spins the view once around its own centre. Its duration and infinite repeat are set in
     * onCreateView.
     */
    private final RotateAnimation rotate =
            new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Id of the only loader this fragment runs. It is passed to restartLoader in onResume.
     */
    private static final int SYNC_STATUS_LOADER = 0;
    private RecyclerView recycler_summary;
    private CardView card_summary;
    /**
     * Stays null until the first successful stats response, which is why the span lookup checks it
     * for null.
     */
    private SummaryNewAdapter adapter;
    /**
     * Keeps the last pending count found by countMethod. If a query returns no cursor, the
     * previous value stays.
     */
    int count = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu or the other menu
        // callbacks for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);

        CardView cvUserDetail = view.findViewById(R.id.cv_userDetail);
        cvUserDetail.setVisibility(View.VISIBLE);
        // Tapping the user detail card opens a fixed web address through ACTION_VIEW, so any
        // installed handler may take it.
        cvUserDetail.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.youtube.com/shorts/YvJP8vYlFQQ"));
            startActivity(i);
        });

        recycler_summary = view.findViewById(R.id.recycler_summary);
        swipe = view.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // The grid has two columns. An item with an empty name takes a full row, and named items
        // take one cell each. For example, names "A", "", "B" put "A" alone on row one, because
        // the full-width item cannot fit in the one free cell, then the empty-named item on row
        // two and "B" on row three.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null && TextUtils.isEmpty(adapter.getData().get(position).getName())) {
                    return 2;
                }
                return 1;
            }
        });

        recycler_summary.setLayoutManager(gridLayoutManager);
        recycler_summary.setNestedScrollingEnabled(false);
        // On a fresh fragment the adapter is still null here, so the list stays empty until
        // getStats installs one.
        recycler_summary.setAdapter(adapter);
        recycler_summary.setFocusable(false);
        card_summary = view.findViewById(R.id.card_summary);

        if (getActivity() != null) {
            // Both extras are read from the host activity's launch intent, so they apply only when
            // the activity was started with them.
            String openFreshChat = getActivity().getIntent().getStringExtra("OPEN_FRESH_CHAT");
            String chat_policy = getActivity().getIntent().getStringExtra("chat_policy");

            if (openFreshChat != null && !openFreshChat.isEmpty() && (openFreshChat.equalsIgnoreCase("OPEN_FRESH_CHAT") || openFreshChat.equalsIgnoreCase("OPEN_FRESH_CHAT_POLICY"))) {
                // Removing the extra stops the chat from opening again when this view is created
                // again with the same intent.
                getActivity().getIntent().removeExtra("OPEN_FRESH_CHAT");
                // Reports the chat action, using the "did" value stored in shared preferences as a
                // string.
                MyApplication.sendFreshChatData("Action_Open_Chat", SharedPreferencesManager.getSharedInt(getActivity(), "did") + "");
                if (chat_policy != null && chat_policy.equals("chat_policy")) {
                    List<String> listOfTags = new ArrayList<>();
                    listOfTags.add("Inbox");
                    new ConversationOptions()
                            .filterByTags(listOfTags, "Inbox");
                    Utility.openWhatsappBixAppNo(getActivity());
                } else {
                    Utility.openWhatsappBixAppNo(getActivity());
                }
            }
        }

        RelativeLayout rlFaq = view.findViewById(R.id.ll_call_for_help);
        rlFaq.setOnClickListener(v -> {
            if (getActivity() != null) {
                Utility.openWhatsappBixAppNo(getActivity());
            }
        });
        // A long press exports the database. On API 32 and below it shows the permission popup
        // instead, but only when both the write and the read storage permissions are missing.
        // Returning true consumes the event, so the normal click handler does not also run.
        rlFaq.setOnLongClickListener(v -> {
            if (getActivity() != null) {
                if (Build.VERSION.SDK_INT <= 32
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(getActivity(), false);
                } else {
                    Utility.exportDB(getActivity());
                }
            }

            return true;
        });

        tv = view.findViewById(R.id.ssf_tv_sync_status);
        ssf_tv_payment_tablecount = view.findViewById(R.id.ssf_tv_payment_tablecount);
        progressBar = view.findViewById(R.id.progressBar);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        progressBar.setVisibility(View.GONE);

        // Fills in the pending-sync count at once, before any sync event arrives.
        countMethod(getActivity());

        iv_sync = view.findViewById(R.id.iv_sync);
        // The button hides itself and shows the progress bar until a true SYNC_COMPLETE event
        // brings it back. With KEEP, a request is ignored while unique work named "SYNC" is
        // already pending or running, but the stats are fetched anyway.
        iv_sync.setOnClickListener(v -> {
            if (getActivity() != null) {
                if (Utility.isWorkScheduled("SYNC_REQUEST", getActivity()))
                    WorkManager.getInstance(getActivity()).cancelAllWorkByTag("SYNC_REQUEST");
                progressBar.setVisibility(View.VISIBLE);
                iv_sync.setVisibility(View.GONE);
                WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                getStats();
            }
        });

        if (getActivity() != null) {
            // The observer is bound to the fragment view's lifecycle. A true
            // event means the sync finished: it may trigger a pending role switch and restores the
            // sync button. A false event leaves the progress bar as it is. Both cases refresh the
            // pending count and the stats.
            LiveBus.Companion.getInstance().getSingleLiveEvent("SYNC_COMPLETE", Boolean.class).observe(getViewLifecycleOwner(), aBoolean -> {
                if (aBoolean) {
                    switchMethod();
                }
                startStopAnimation(!aBoolean);
                getStats();
            });
        }

        return view;
    }

    /**
     * Counts rows in the shop balance table when the stored role is "4", and in the payment table
     * otherwise. A non-zero count is shown as the number followed by the "remaining for sync"
     * text: 3 rows gives "3 " plus that string. Zero hides the label. Any exception is only
     * logged, which leaves the label as it was.
     */
    public void countMethod(FragmentActivity activity) {
        if (activity != null) {
            try {
                Cursor cursor;

                if (SharedPreferencesManager.getRole().equals("4"))
                    cursor = activity.getContentResolver().query(DbContract.shop_balance_Entry.CONTENT_URI, null, null, null, null);
                else
                    cursor = activity.getContentResolver().query(DbContract.payment_Entry.CONTENT_URI, null, null, null, null);

                if (cursor != null)
                    count = cursor.getCount();
                // The cursor is used only for its row count, so it is closed at once.
                if (cursor != null)
                    cursor.close();

                // The label can still be null if this runs before onCreateView has bound it.
                if (ssf_tv_payment_tablecount != null) {
                    String completeString;
                    if (count != 0) {
                        completeString = (count + " " + activity.getString(R.string.paymentRemainingForSync));
                        ssf_tv_payment_tablecount.setText(completeString);
                        ssf_tv_payment_tablecount.setVisibility(View.VISIBLE);
                    } else {
                        ssf_tv_payment_tablecount.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    /**
     * Runs after a successful sync. A non-zero Utility.roleIdTemp marks a requested role. The
     * stored role is parsed, with null or empty read as 0, and nothing happens when the two match.
     * For example, roleIdTemp 5 with stored role "3" checks pending payments. Zero pending calls
     * switchAccount(5), while a non-zero count shows the sync-pending dialog instead, and
     * roleIdTemp stays set, so the check runs again after the next sync.
     */
    private void switchMethod() {
        try {
            if (Utility.roleIdTemp != 0) {
                int role;
                if (SharedPreferencesManager.getRole() != null && !SharedPreferencesManager.getRole().isEmpty())
                    role = Integer.parseInt(SharedPreferencesManager.getRole());
                else
                    role = 0;

                if (Utility.roleIdTemp != role) {
                    int count = Utility.getPaymentCount(getActivity());
                    if (count != 0) {
                        //show dialog saying sync pending.
                        String completeString = (count + " " + getString(R.string.paymentRemainingForSync));
                        Utility.getSyncbuilder(getActivity(), completeString);
                    } else {
                        //else perform switchAccount.
                        switchAccount(Utility.roleIdTemp, getActivity());
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalStateException e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Chains two calls. It logs this device out first, sending the push token and the platform's
     * ANDROID_ID. Only then does it log in under the role id. A failure of either call dismisses
     * the shared progress dialog and shows an error message.
     */
    private void switchAccount(int id, Context context) {

        Utility.pd.setMessage(getString(R.string.loadingdot));

        // Cancels every request in flight on the shared dispatcher, so stats or other calls made
        // before the switch do not complete during it.
        UserListService.getDispatcher().cancelAll();
        String firebase_token = SharedPreferencesManager.getSharedString(context, "firebase_token");
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, Object> map = new HashMap<>();
        map.put("fb_token", firebase_token);
        map.put("device_id", android_id);
        map.put("logout_all", 0);
        UserListInterface uli = UserListService
                .createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        Call<LogoutResponse> call = uli.userLogout(map);
        call.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                // Retrofit calls onResponse for any HTTP reply, so the role login is tried even
                // when the logout returned an error status.
                Utility.isDataBaseClear = false;
                UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
                Map<String, Object> map = new HashMap<>();
                map.put("role_name", id);
                Call<LoginResponse> call1 = uli.switchRoleLogIn(map);
                call1.enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        // The dialog is closed before the result is checked. An unsuccessful
                        // response or a null body therefore ends silently, with no message.
                        Utility.dismissProgressDialog(getActivity(), Utility.pd);
                        if ((response.isSuccessful() && response.body() != null)) {
                            // Only status code 1 counts as a successful switch. Any other code
                            // shows the server's message and leaves the local data and roleIdTemp
                            // unchanged.
                            if (response.body().getStatus_code() == 1) {
                                // The local database is deleted only after the server confirms the
                                // new role, so a failed switch keeps the existing data.
                                DbHelper.deleteDatabase(getActivity());
                                // Clearing the pending role stops switchMethod from starting
                                // another switch on the next sync completion.
                                Utility.roleIdTemp = 0;

                                LoginResponse lr = response.body();
                                // Built in the shape of an AccountManager result: account type,
                                // auth token and a nested user data bundle, which finishLogin
                                // receives as intent extras.
                                Bundle result = new Bundle();
                                result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.cyrovia");
                                result.putString(AccountManager.KEY_AUTHTOKEN, lr.getToken());

                                Bundle userdata = new Bundle();
                                userdata.putInt("did", lr.getDid());
                                userdata.putString("mobile", lr.getMobileNo());
                                userdata.putString("name", lr.getName());
                                userdata.putString("signature_text", lr.getSignature_text());
                                userdata.putString("paytm", lr.getPaytm());
                                userdata.putString("vpa", lr.getVpa());
                                userdata.putString("earnings", lr.getEarnings());
                                userdata.putString("role_name", lr.getRole_name());
                                userdata.putString("parent_role", lr.getParent_role());
                                userdata.putString("country_code", lr.getCountry_code());
                                userdata.putString("currency_name", lr.getCurrency_name());
                                userdata.putString("currency_symbol", lr.getCurrency_symbol());
                                userdata.putString("currency_position", lr.getCurrency_position());
                                userdata.putString("state", lr.getState());
                                userdata.putInt(SharedPreferencesManager.KEY_AUTOMATIC_BILLING, lr.getBilling_type_flag());
                                userdata.putString("message_name", lr.getMessage_name());
                                userdata.putString("message_number", lr.getMessage_number());
                                userdata.putString("plan_end_date", lr.getPlan_end_date());
                                userdata.putInt("grace_period", lr.getGrace_period());
                                // The bank fields and the "cred" flag are stored only when the
                                // account name is present. Otherwise the bank keys are left out of
                                // the bundle.
                                if (lr.getBank_acc_name() != null && !lr.getBank_acc_name().isEmpty()) {
                                    userdata.putString("bank_acc_name", lr.getBank_acc_name());
                                    userdata.putString("bank_acc_no", lr.getBank_acc_no());
                                    userdata.putString("ifsc", lr.getBank_ifsc());
                                    SharedPreferencesManager.setSharedInt(getActivity(), "cred", 1);
                                }

                                userdata.putString("referral_code", lr.getReferral_code());
                                result.putBundle(AccountManager.KEY_USERDATA, userdata);

                                Utility.SendDataSignedIn(getActivity(), lr.getRole_name(), lr.getName(), lr.getDid(), lr.getPlan_name(), lr.getPlan_id(), lr.getMobileNo());

                                Intent intent = new Intent();
                                intent.putExtras(result);
                                Utility.finishLogin(getActivity(), intent);
                            } else {
                                //show message.
                                CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        if (getActivity() != null) {
                            Utility.dismissProgressDialog(getActivity(), Utility.pd);
                            // IOException covers network failures and JsonSyntaxException covers a
                            // body that could not be parsed. Both show the connect-to-internet
                            // message, and any other throwable shows its own message.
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
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), Utility.pd);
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
     * Always refreshes the pending count. It restores the sync button and hides the progress bar
     * only when loading has finished. While loading it leaves the views as they are and does not
     * show the progress bar itself.
     */
    private void startStopAnimation(boolean isLoading) {
        countMethod(getActivity());
        if (!isLoading) {
            progressBar.setVisibility(View.GONE);
            iv_sync.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // restartLoader rather than initLoader, so every resume queries the last sync time again
        // instead of reusing an earlier cursor.
        LoaderManager.getInstance(this).restartLoader(SYNC_STATUS_LOADER, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {

        // The aggregate returns a single row holding the latest timestamp. When the log table is
        // empty that value is null, which hides the label.
        String[] lastSyncTimeProjection = {"MAX( last_sync_timestamp)"};

        return new CursorLoader(getActivity(),
                DbContract.sync_log_entry.CONTENT_URI,
                lastSyncTimeProjection,
                null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        try {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Column 0 is the MAX value as a database date-time string. DateGeneral turns it
                // into the UI format with AM/PM.
                String last_sync_timestamp = cursor.getString(0);
                if (last_sync_timestamp != null && !last_sync_timestamp.isEmpty()) {
                    String last_sync_timestamp_link = "";
                    try {
                        last_sync_timestamp_link = DateGeneral.getDateFromDbDateTime(last_sync_timestamp).format_date_time_ui_am_pm();
                    } catch (ParseException e) {
                        Log.d("Exception", e.toString());
                    }
                    String completeString = getString(R.string.last_sync_timestamp) + last_sync_timestamp_link;
                    tv.setText(completeString);
                } else {
                    // Nothing in this class sets the label visible again, so once hidden it stays
                    // hidden until the view is recreated.
                    tv.setVisibility(View.GONE);
                }
            } else {
                tv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }


    /**
     * Runs through BaseFragment's getAvailableActivity, so it works once an activity is attached.
     * It refreshes the pending count, then calls the shop stats endpoint for role "4" or the
     * general dashboard endpoint otherwise, each with its own accept type string.
     */
    public void getStats() {
        getAvailableActivity(new IActivityEnabledListener() {
            @Override
            public void onActivityEnabled(@NonNull FragmentActivity activity) {
                countMethod(activity);
                //this function is used to get the stats
                UserListInterface uli;
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("4")) {
                    uli = UserListService
                            .createService(UserListInterface.class, "application/x.cyrovia.v6+json");
                } else {
                    uli = UserListService
                            .createService(UserListInterface.class, "application/x.cyrovia.v5+json");
                }

                Call<SummaryNewResponse> call;
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("4"))
                    call = uli.getShopDashboardStats();
                else
                    call = uli.getDashboardStats();
                call.enqueue(new Callback<SummaryNewResponse>() {
                    @Override
                    public void onResponse(Call<SummaryNewResponse> call, Response<SummaryNewResponse> response) {
                        // Both callbacks stop the swipe spinner, so a swipe refresh ends whether
                        // the request succeeds or fails.
                        if (swipe.isRefreshing())
                            swipe.setRefreshing(false);
                        // An unsuccessful response or null body leaves the card and the old
                        // adapter as they were.
                        if ((response.isSuccessful() && response.body() != null)) {
                            card_summary.setVisibility(View.VISIBLE);

                            List<DataItem> data = response.body().getData();
                            List<DataItem> summaryDataItem = new ArrayList<>();
                            // Items with id 17 are dropped for roles "6", "7", "8", "14" and "15".
                            // All other items are kept in server order. For example, ids [3, 17,
                            // 9] become [3, 9] for role "7" and stay [3, 17, 9] for role "2".
                            for (int i = 0; i < data.size(); i++) {
                                DataItem item = data.get(i);
                                if (item.getId() == 17) {
                                    if (!SharedPreferencesManager.getRole().equals("6") && !SharedPreferencesManager.getRole().equals("7") && !SharedPreferencesManager.getRole().equals("8") && !SharedPreferencesManager.getRole().equals("14") && !SharedPreferencesManager.getRole().equals("15")) {
                                        summaryDataItem.add(item);
                                    }
                                } else {
                                    summaryDataItem.add(item);
                                }
                            }

                            // A new adapter is built for each response and replaces the old one.
                            // The span lookup reads names from this adapter.
                            adapter = new SummaryNewAdapter(activity, summaryDataItem);
                            recycler_summary.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<SummaryNewResponse> call, Throwable t) {
                        if (swipe.isRefreshing())
                            swipe.setRefreshing(false);

                    }
                });

            }
        });

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first stops menu items inflated elsewhere from showing up twice.
        menu.clear();
        inflater.inflate(R.menu.cablehomepage, menu);

        // Shows the stored notification count as a string on the menu.
        Utility.setCount(SharedPreferencesManager.getNotificationCount() + "", menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_youtube);
        if (menuItem != null)
            menuItem.setVisible(SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleNewspaper());

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The three handled items return true. Any other id falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_youtube:
                Utility.onYoutubeClick(getActivity());
                break;

            case R.id.action_notificationBell:
                startActivity(new Intent(getActivity(), ShopNotificationActivity.class));
                break;
            case R.id.action_desktop:
                startActivity(new Intent(getActivity(), DesktopActivity.class));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Starts the same sync and stats fetch as the sync button, but does not swap the button for
     * the progress bar. The swipe spinner is stopped in getStats' callbacks.
     */
    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            if (Utility.isWorkScheduled("SYNC_REQUEST", getActivity()))
                WorkManager.getInstance(getActivity()).cancelAllWorkByTag("SYNC_REQUEST");
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            getStats();
        }
    }
}
