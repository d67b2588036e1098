/*
 * Shows a paged, searchable list of notifications fetched from a server, grouped under one header
 * row per display date. Each load runs a RetrieveFeedTask that sends the search text and a page
 * number, stores the server's current and last page, and passes the items to UpdateUI. UpdateUI
 * appends them to a shared list and either creates the adapter or refreshes it. Scrolling to the
 * bottom with an empty search loads the next page. Swipe refresh and the mic and clear buttons
 * reset the list, the date set and the page counter, then load page 1. isRunningApi stops further
 * scroll loads while a request is running.
 */
package com.cyrovia.cyrovia.ShopManager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrovia.cyrovia.Adapter.NotificationListAdapter;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.NotificationAtServer;
import com.cyrovia.cyrovia.model.NotificationBody;
import com.cyrovia.cyrovia.model.NotificationGetResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class ShopNotificationActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private NotificationListAdapter mAdapter;
    private static final String TAG = "ShopNotificationActivit";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText et_searchSection;
    private ListView mNotificationListView;
    /**
     * Backing list of the adapter, holding header rows and notifications in display order; it is
     * only cleared and appended, never replaced, so the adapter keeps seeing the same list.
     */
    private final List<NotificationAtServer> notificationAtServerListTemp = new ArrayList<>();
    /**
     * Display dates that already have a header row in the list; it must be cleared together with
     * the list, or reloaded pages would come back without their headers.
     */
    private final Set<String> dateSet = new HashSet<>();
    private int lastpageNumber;
    /**
     * Starts at 0 before the first load; each request asks for currentpageNumber + 1, and the
     * server's reply overwrites this value and lastpageNumber.
     */
    private int currentpageNumber = 0;
    /**
     * Set true in onPreExecute and set back to false near the end of UpdateUI.
     */
    private boolean isRunningApi = false;
    private final UserListInterface CustomerServiceV5 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_notification);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_notification);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Without a network the user only sees a message; the loading below still goes ahead.
        if (!Utility.isNetworkAvailable(this))
            CheckConstraint.getbuilder(this, getString(R.string.please_connect_to_internet));

        // Resets the stored notification count once this screen is opened.
        SharedPreferencesManager.setNotificationZero();

        // Initialize the swip refresh layout
        mSwipeRefreshLayout = findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mNotificationListView = findViewById(R.id.lv_notification);
        et_searchSection = findViewById(R.id.et_searchSection);
        TextView mic = findViewById(R.id.iv_mic);
        TextView clear = findViewById(R.id.iv_clear);

        View empty_view = findViewById(R.id.fn_tv_empty_list);
        mNotificationListView.setEmptyView(empty_view);
        mNotificationListView.setFastScrollEnabled(true);

        mNotificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A scroll load needs four things: no request running, an empty search box, the
                // last row visible, and more pages left. For example, first 12 + visible 8 ==
                // total 20 with page 1 of 3 requests page 2.
                if (!ShopNotificationActivity.this.isRunningApi) {
                    if ((et_searchSection.getText() == null || TextUtils.isEmpty(et_searchSection.getText()))) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount &&
                                currentpageNumber < lastpageNumber) {
                            // Each load builds its own pool and calls shutdown right after
                            // submitting; shutdown lets the submitted task finish but refuses new
                            // ones, so the pool ends after this one task.
                            BlockingQueue<Runnable> worksQueue = new LinkedBlockingQueue<>(80);

                            ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80,
                                    10, TimeUnit.SECONDS, worksQueue);

                            new RetrieveFeedTask()
                                    .executeOnExecutor(executor, String.valueOf(currentpageNumber + 1));
                            executor.shutdown();

                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from page 1 with the text currently in the search box, because
                // getNotificationsFromServer reads the box when the request is made.
                notificationAtServerListTemp.clear();
                dateSet.clear();

                currentpageNumber = 0;
                BlockingQueue<Runnable> worksQueue = new LinkedBlockingQueue<>(80);
                ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80,
                        10, TimeUnit.SECONDS, worksQueue);

                new RetrieveFeedTask().executeOnExecutor(executor, String.valueOf(currentpageNumber + 1));
                executor.shutdown();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationAtServerListTemp.clear();
                dateSet.clear();

                currentpageNumber = 0;
                // Clears the box before the task starts, so page 1 is fetched with an empty
                // search.
                et_searchSection.setText("");
                BlockingQueue<Runnable> worksQueue = new LinkedBlockingQueue<>(80);
                ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80,
                        10, TimeUnit.SECONDS, worksQueue);

                new RetrieveFeedTask().executeOnExecutor(executor, String.valueOf(currentpageNumber + 1));
                executor.shutdown();
            }
        });
        // First load of page 1 when the screen opens.
        BlockingQueue<Runnable> worksQueue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80,
                10, TimeUnit.SECONDS, worksQueue);
        new RetrieveFeedTask().executeOnExecutor(executor, String.valueOf(currentpageNumber + 1));
        executor.shutdown();

    }

    private void UpdateUI(List<NotificationAtServer> result) {
        try {
            for (int i = 0; i < result.size(); i++) {
                // Each item's created_at is formatted to a display date. The first item for a date
                // not yet in dateSet gets a header row in front of it, carrying that date and the
                // item's timestamp. Dates A, A, B give header A, item, item, header B, item.
                // dateSet persists across pages, so a page that continues an earlier date adds no
                // second header.
                if (dateSet.contains(Utility.format_date_ui_from_timestamp(result.get(i).getCreated_at())))
                    notificationAtServerListTemp.add(result.get(i));
                else {
                    dateSet.add(Utility.format_date_ui_from_timestamp(result.get(i).getCreated_at()));
                    NotificationAtServer temp = new NotificationAtServer();
                    temp.setHeader(true);
                    temp.setShowTime(Utility.format_date_ui_from_timestamp(result.get(i).getCreated_at()));
                    temp.setRecord_timestamp(result.get(i).getCreated_at());
                    notificationAtServerListTemp.add(temp);

                    notificationAtServerListTemp.add(result.get(i));
                }
            }

            // The first result creates the adapter over the shared list; later results only notify
            // it, since the list itself was appended in place.
            if (mAdapter == null) {
                mAdapter = new NotificationListAdapter(this, notificationAtServerListTemp);
                mNotificationListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            isRunningApi = false;
            // Sets the search text to itself, then moves the cursor to the end of the text.
            et_searchSection.setText(et_searchSection.getText());
            et_searchSection.setSelection(et_searchSection.getText().toString().length());
        } catch (Exception e) {
            Log.d("Exception", e.toString());

        }
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */

    @Override
    public void onRefresh() {
        // Same reset as the mic and clear buttons, but it runs on Utility.getExecutor(). The swipe
        // indicator is turned off at once, and the progress dialog shows the load instead.
        notificationAtServerListTemp.clear();
        currentpageNumber = 0;
        dateSet.clear();

        RetrieveFeedTask mRetrieveFeedTask = new RetrieveFeedTask();
        mRetrieveFeedTask.executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber + 1));
        mSwipeRefreshLayout.setRefreshing(false);
    }

    class RetrieveFeedTask extends AsyncTask<String, List<NotificationAtServer>, List<NotificationAtServer>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts, so onScroll sees the flag
            // before any request is sent.
            isRunningApi = true;
            Utility.showProgressDialog(ShopNotificationActivity.this, getString(R.string.loadingdot));
        }

        @Override
        protected List<NotificationAtServer> doInBackground(String... strings) {
            List<NotificationAtServer> notificationAtServerList = new ArrayList<>();
            try {
                // strings[0] is the page number as text. A null response leaves the list empty and
                // the page counters unchanged.
                NotificationGetResponse notificationGetResponse = getNotificationsFromServer(strings[0]);
                if (notificationGetResponse != null) {
                    notificationAtServerList = notificationGetResponse.getNotfications();
                    // The page counters are written here on the background thread and read by
                    // onScroll on the UI thread.
                    lastpageNumber = notificationGetResponse.getLast_page();
                    currentpageNumber = notificationGetResponse.getCurrent_page();
                }

                // The dialog is hidden here and again in onPostExecute.
                Utility.hideProgressDialog();
            } catch (Exception e) {
                Log.d("Exception", e.toString());
                Utility.hideProgressDialog();
            }
            return notificationAtServerList;
        }

        @Override
        protected void onPostExecute(List<NotificationAtServer> result) {
            Utility.hideProgressDialog();
            // UpdateUI is called only from here, on the UI thread, so the list and adapter are
            // changed only on that thread.
            UpdateUI(result);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow closes the screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with LocaleHelper so the screen's resources follow the locale it
        // returns.
        super.attachBaseContext(LocaleHelper.onAttach(context));
    }

    /**
     * Makes a synchronous Retrofit call with execute(), so it must run off the main thread. It
     * returns the body on a successful status and otherwise logs the message and returns null;
     * errors thrown by the call reach doInBackground, which logs them.
     */
    private NotificationGetResponse getNotificationsFromServer(final String Page) throws Exception {
        NotificationBody notificationBody = new NotificationBody();
        notificationBody.setSearch(et_searchSection.getText().toString());
        Response<NotificationGetResponse> obj;
        // The page number goes into the query string of the path, and the search text goes in the
        // request body.
        obj = CustomerServiceV5.NotificationGetOnlineServer("/api/notification/index?page=" + Page, notificationBody).execute();
        if (obj.isSuccessful()) {
            return obj.body();
        } else {
            Log.d(TAG, "getNotificationsFromServer returned: " + obj.message());
            return null;
        }
    }
}
