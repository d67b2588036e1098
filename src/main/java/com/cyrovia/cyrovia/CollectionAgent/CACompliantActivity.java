/*
 * Shows a collection agent's complaints in a paged list with pull-to-refresh. getComplaintList
 * requests one page, using the page number and the agent id stored in shared preferences under
 * "did", then appends the returned items to the adapter, stores the server's last page number and
 * moves on to the next page. A scroll listener asks for more when the list end comes into view,
 * held back by isLoading and by pageCount passing total. A refresh restarts from page one on a
 * cleared list, and activeCall lets callbacks from older requests be ignored.
 */
package com.cyrovia.cyrovia.CollectionAgent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrovia.cyrovia.Adapter.ViewComplaintAdapter;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.GetComplaintsResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CACompliantActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private final Activity mActivity = this;
    private SwipeRefreshLayout swipe;
    private TextView emptyview;
    private RecyclerView rvcomplaint;
    private ViewComplaintAdapter adapter;
    /**
     * pageCount is the next page to request, and total is the last page the server reported. It
     * starts at 1 so the first request passes the pageCount <= total check.
     */
    private int pageCount = 1;
    private int total = 1;
    /**
     * Holds the most recently enqueued request, so callbacks can tell whether they belong to it.
     */
    private Call<GetComplaintsResponse> activeCall;
    private final Context mContext = this;

    private final String COMPLAINT_URL = UserListService.API_BASE_URL + "api/agent/get-complaints";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cacompliant);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.complaint_box);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        emptyview = findViewById(R.id.empty_view);
        rvcomplaint = findViewById(R.id.rv_complaint);
        adapter = new ViewComplaintAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        rvcomplaint.setLayoutManager(linearLayoutManager);
        rvcomplaint.setAdapter(adapter);
        // The list stays hidden behind the empty view until a non-empty page arrives.
        rvcomplaint.setVisibility(View.GONE);
        emptyview.setVisibility(View.VISIBLE);
        rvcomplaint.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                getComplaintList(SharedPreferencesManager.getSharedInt(mContext, "did"));
            }

            @Override
            public boolean isLastPage() {
                // Example: after page 3 of 3 loads, pageCount becomes 4, which is greater than 3,
                // so scrolling requests nothing more.
                return pageCount > total;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        getComplaintList(SharedPreferencesManager.getSharedInt(mContext, "did"));
    }

    private void getComplaintList(int agent_id) {
        adapter.showFooter();
        if (pageCount <= total) {
            // This is set before enqueueing so further scroll events do not start a second request
            // while this one is in flight.
            isLoading = true;
            Map<String, String> map = new HashMap<>();
            // Search, date and status filters are sent empty, so only the page and agent narrow
            // the result.
            map.put("page", String.valueOf(pageCount));
            map.put("search", "");
            map.put("date_search", "");
            map.put("status", "");
            map.put("agent", String.valueOf(agent_id));
            UserListInterface listInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
            Call<GetComplaintsResponse> call = listInterface.getAgentComplaints(COMPLAINT_URL, map);
            activeCall = call;
            call.enqueue(new Callback<GetComplaintsResponse>() {
                @Override
                public void onResponse(Call<GetComplaintsResponse> call, Response<GetComplaintsResponse> response) {
                    // A refresh replaces activeCall, so a late response to the superseded request
                    // is dropped instead of being appended to the freshly cleared list.
                    if (call != activeCall)
                        return;
                    adapter.stopFooter();
                    isLoading = false;
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        // An empty page leaves pageCount unchanged and shows the empty view only
                        // when it is the first page. An unsuccessful response or one with no data
                        // changes nothing beyond stopping the footer and loading flag.
                        if (!response.body().getData().isEmpty()) {
                            adapter.addAll(response.body().getData());
                            // total is refreshed from every non-empty page, so isLastPage follows
                            // the server's latest count.
                            total = response.body().getLastPage();
                            rvcomplaint.setVisibility(View.VISIBLE);
                            emptyview.setVisibility(View.GONE);
                            // pageCount advances only after items were added, so a failed page is
                            // requested again on the next scroll.
                            pageCount++;
                        } else if (pageCount == 1) {
                            rvcomplaint.setVisibility(View.GONE);
                            emptyview.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetComplaintsResponse> call, Throwable t) {
                    // Failures of superseded calls are ignored for the same reason as in
                    // onResponse.
                    if (call != activeCall)
                        return;
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                    adapter.stopFooter();
                    isLoading = false;
                    // The failure message is passed to CheckConstraint.getbuilder together with
                    // this activity.
                    CheckConstraint.getbuilder(mActivity,t.getMessage());
                }
            });
        }
    }

    /**
     * Triggers loadMoreItems when the last adapter item becomes visible. The subclass supplies the
     * loading and last-page checks that gate it.
     */
    abstract static class PaginationScrollListener extends RecyclerView.OnScrollListener {
        LinearLayoutManager layoutManager;

        PaginationScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The layout manager is re-read from the RecyclerView on each scroll, replacing the
            // one given to the constructor.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Load the next page once the end of the list has been reached
                if (!isLoading() && !isLastPage()) {
                    // Example: 10 children visible from position 40 in a 50-item list gives 40 +
                    // 10 >= 50, so the next page loads. The firstVisibleItemPosition >= 0 check
                    // skips the -1 returned when nothing is laid out.
                    if ((visibleItemCount + firstVisibleItemPosition) >=
                            totalItemCount && firstVisibleItemPosition >= 0) {
                        loadMoreItems();
                    }
                }
            }
        }

        protected abstract void loadMoreItems();

        protected abstract boolean isLoading();

        protected abstract boolean isLastPage();
    }

    /**
     * Shared by getComplaintList, which sets and clears it, and by the scroll listener's isLoading
     * override, which reads it.
     */
    private boolean isLoading = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;

        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through LocaleHelper.onAttach before the activity is attached
        // to it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 and clearing the adapter makes the request below repopulate the list
        // from the start. total is left as is, so the first request still passes its check.
        pageCount = 1;
        adapter.clearList();
        getComplaintList(SharedPreferencesManager.getSharedInt(mContext, "did"));
    }
}
