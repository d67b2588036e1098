/*
 * Shows resolved complaints in a paged list that supports pull-to-refresh and a text filter.
 * onCreateView builds the list and sends the first page request. A scroll listener asks for the
 * next page when the last row comes into view, and onRefresh clears the list and starts again from
 * page one. When the stored role is "9", requests go to the agent endpoint as a field map; for any
 * other role they go to the admin endpoint with the page number in the URL. The request code and
 * the listeners share pageCount, total, isLoading and requestGeneration.
 */
package com.cyrovia.cyrovia.NewUI;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.ComplaintAdapter;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.GetComplaintsResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResolvedCompalintFrag extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ComplaintAdapter adapter;
    private SwipeRefreshLayout swipe;
    private RecyclerView rvcomplaint;
    private EditText et_searchSection;
    private TextView emptyview;
    /**
     * pageCount is the next page to ask for and total is the last page the server reported. Both
     * start at 1 so the first request passes the pageCount <= total check before any reply has set
     * total.
     */
    private int pageCount = 1, total = 1;
    private final String COMPLAINT_URL_ADMIN = UserListService.API_BASE_URL + "api/users/get-complaints?page=";
    private final String COMPLAINT_URL_AGENT = UserListService.API_BASE_URL + "api/agent/get-complaints";
    private boolean isLoading = false;
    /**
     * onRefresh increments this counter. Each callback compares it with the value captured when
     * its request was sent, so replies from before a refresh are dropped.
     */
    private int requestGeneration = 0;

    /**
     * This list is handed to the adapter when the view is created. After that, the fragment
     * changes rows only through adapter.addAll and adapter.clearList.
     */
    private final List<GetComplaintsResponse.Complaints> arrayListBigger = new ArrayList<>();

    /**
     * Stores the two strings in the fragment arguments under param1 and param2. This class never
     * reads them back.
     */
    public static ResolvedCompalintFrag newInstance(String param1, String param2) {
        ResolvedCompalintFrag fragment = new ResolvedCompalintFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complaint_box, container, false);
        emptyview = view.findViewById(R.id.empty_view);
        swipe = view.findViewById(R.id.swipe);
        rvcomplaint = view.findViewById(R.id.rv_complaint);
        et_searchSection = view.findViewById(R.id.et_searchSection);
        adapter = new ComplaintAdapter(getActivity(), arrayListBigger);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvcomplaint.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvcomplaint.getContext(), DividerItemDecoration.VERTICAL);
        rvcomplaint.addItemDecoration(dividerItemDecoration);
        rvcomplaint.setAdapter(adapter);
        swipe.setOnRefreshListener(this);
        // The list stays hidden behind the empty view until a non-empty page arrives.
        rvcomplaint.setVisibility(View.GONE);
        emptyview.setVisibility(View.VISIBLE);
        rvcomplaint.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                getComplaintList();
            }

            @Override
            public boolean isLastPage() {
                // This becomes true once pageCount passes total. For example, with total 3,
                // loading page 3 raises pageCount to 4, so further scrolling sends no request.
                return pageCount > total;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // The first page is requested straight away, before the user scrolls.
        getComplaintList();
        et_searchSection.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field text is read on every change. This includes the setText("") in
                // onRefresh, which therefore clears the filter as well.
                String text = et_searchSection.getText().toString();
                adapter.filterSTR(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * Sends one request for page pageCount, or does nothing once every page is loaded. isLoading
     * stays true until the reply or the failure arrives, and that blocks the scroll listener from
     * sending duplicates.
     */
    private void getComplaintList() {
        // The footer is shown only when a request is sent.
        if (pageCount <= total) {
            adapter.showFooter();
            isLoading = true;
            UserListInterface apiService =
                    UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
            Call<GetComplaintsResponse> call;
            // The agent request sends the page, empty search and date fields, the resolved status
            // and the agent id read from the stored int "did". The admin request sends only the
            // status.
            if (SharedPreferencesManager.getRole().equals("9")) {
                Map<String, String> fields = new HashMap<>();
                fields.put("page", String.valueOf(pageCount));
                fields.put("search", "");
                fields.put("date_search", "");
                fields.put("status", "resolved");
                fields.put("agent", String.valueOf(SharedPreferencesManager.getSharedInt(getActivity(), "did")));
                call = apiService.getAgentComplaints(COMPLAINT_URL_AGENT, fields);
            } else {
                Map<String, String> fields = new HashMap<>();
                fields.put("status", "resolved");
                call = apiService.getComplaints(COMPLAINT_URL_ADMIN + pageCount, fields);
            }
            // The current generation is captured here so the callbacks can tell whether a refresh
            // happened while this request was in flight.
            final int generation = requestGeneration;
            call.enqueue(new Callback<GetComplaintsResponse>() {
                @Override
                public void onResponse(@NonNull Call<GetComplaintsResponse> call, @NonNull Response<GetComplaintsResponse> response) {
                    // A reply from before the latest refresh is ignored. Otherwise its rows would
                    // be appended to the fresh list, and pageCount would skip past page one's
                    // successor.
                    if (generation != requestGeneration)
                        return;
                    adapter.stopFooter();
                    isLoading = false;
                    if (swipe.isRefreshing())
                        swipe.setRefreshing(false);
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getData() != null) {
                            // Only a non-empty page updates total and advances pageCount. An empty
                            // first page shows the empty view. An empty later page, an
                            // unsuccessful response or a null body only clears the footer and the
                            // loading flag.
                            if (!response.body().getData().isEmpty()) {
                                adapter.addAll(response.body().getData());
                                total = response.body().getLastPage();
                                if (adapter.getItemCount() == 0) {
                                    rvcomplaint.setVisibility(View.GONE);
                                    emptyview.setVisibility(View.VISIBLE);
                                } else {
                                    rvcomplaint.setVisibility(View.VISIBLE);
                                    emptyview.setVisibility(View.GONE);
                                }
                                pageCount++;
                            } else if (pageCount == 1) {
                                rvcomplaint.setVisibility(View.GONE);
                                emptyview.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<GetComplaintsResponse> call, @NonNull Throwable t) {
                    if (generation != requestGeneration)
                        return;
                    if (swipe.isRefreshing())
                        swipe.setRefreshing(false);
                    adapter.stopFooter();
                    isLoading = false;
                    if (getActivity() != null) {
                        // Network errors and malformed JSON both show the connect-to-internet
                        // message; any other error shows its own message. The getActivity check
                        // skips the dialog when the fragment is no longer attached.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(getActivity(), t.getMessage());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // The order matters. Bumping the generation first makes any reply still in flight be
        // discarded. pageCount then returns to 1, while total keeps its old value, which is at
        // least 1, so the new page-one request passes the check.
        requestGeneration++;
        pageCount = 1;
        adapter.clearList();
        et_searchSection.setText("");
        getComplaintList();
    }

    /**
     * Decides when to load more while the list scrolls. The subclass supplies the loading action
     * and the two state checks it reads.
     */
    abstract static class PaginationScrollListener extends RecyclerView.OnScrollListener {
        LinearLayoutManager layoutManager;

        PaginationScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The layout manager is read from the RecyclerView on every scroll, which replaces the
            // one passed to the constructor.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (!isLoading() && !isLastPage()) {
                    // Loads when the visible window reaches the end. For example, 10 visible rows
                    // starting at position 15 with 25 items gives 10 + 15 = 25 >= 25. The check
                    // that firstVisibleItemPosition is at least 0 rules out -1, which the layout
                    // manager returns when no item is visible.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                        loadMoreItems();
                    }
                }
            }
        }

        protected abstract void loadMoreItems();

        protected abstract boolean isLastPage();

        protected abstract boolean isLoading();
    }
}
