/*
 * Lists open complaints, loading them page by page from a Retrofit service into a RecyclerView,
 * with a loading footer, pull-to-refresh and a live text filter. The first load in onCreateView,
 * the scroll listener near the end of the list and onRefresh all go through getComplaintList. Its
 * callbacks share pageCount, total, isLoading and activeCall with it. They advance pageCount only
 * after a non-empty page and drop any reply whose call is no longer the latest. A good page also
 * puts the loaded count into the first tab's text.
 */
package com.cyrovia.cyrovia.NewUI;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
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
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link OpenCompalintFrag#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OpenCompalintFrag extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView emptyview;
    private SwipeRefreshLayout swipe;
    private RecyclerView rvcomplaint;
    private ComplaintAdapter adapter;
    /**
     * pageCount is the next page to ask for and total is the last page the server reported; total
     * starts at 1 so the first request can go out. Example: the first reply says last page 3, so
     * pages 1, 2 and 3 load, and after page 3 pageCount becomes 4, which stops further requests.
     */
    private int pageCount = 1,total = 1;
    /**
     * The page number is appended to this string, giving "...get-complaints?page=2" for the second
     * page; the other URL carries it in the parameter map instead.
     */
    private final String COMPLAINT_URL_ADMIN = UserListService.API_BASE_URL + "api/users/get-complaints?page=";
    private final String COMPLAINT_URL_AGENT = UserListService.API_BASE_URL + "api/agent/get-complaints";
    private EditText et_searchSection;
    /**
     * Set when a request is sent and cleared in its callback; the scroll listener asks for nothing
     * while it is set, so a page is not requested twice.
     */
    private boolean isLoading = false;
    /**
     * The latest enqueued call; both callbacks return at once for any other call.
     */
    private Call<GetComplaintsResponse> activeCall;
    private final List<GetComplaintsResponse.Complaints> arrayListBigger = new ArrayList<>();
    /**
     * Null when built with the no-argument constructor or newInstance, and then no tab text is
     * changed.
     */
    private TabLayout tabLayout;

    public OpenCompalintFrag() {
    }

    public OpenCompalintFrag(TabLayout tabLayout){
        this.tabLayout = tabLayout;
    }

    public static OpenCompalintFrag newInstance(String param1, String param2) {
        OpenCompalintFrag fragment = new OpenCompalintFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_complaint_box, container, false);
        emptyview = view.findViewById(R.id.empty_view);
        swipe = view.findViewById(R.id.swipe);
        rvcomplaint = view.findViewById(R.id.rv_complaint);
        et_searchSection = view.findViewById(R.id.et_searchSection);
        adapter = new ComplaintAdapter(getActivity(), arrayListBigger);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvcomplaint.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvcomplaint.getContext(),
                DividerItemDecoration.VERTICAL);
        rvcomplaint.addItemDecoration(dividerItemDecoration);
        rvcomplaint.setAdapter(adapter);
        swipe.setOnRefreshListener(this);

        // The empty view shows until a non-empty page arrives.
        rvcomplaint.setVisibility(View.GONE);
        emptyview.setVisibility(View.VISIBLE);

        rvcomplaint.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                getComplaintList();
            }

            @Override
            public boolean isLastPage() {
                // The last page counts as reached once pageCount has passed total, as in 4 > 3.
                return pageCount > total;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        getComplaintList();
        et_searchSection.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke passes the field's full current text to the adapter's filter.
                String text = et_searchSection.getText().toString();
                adapter.filterSTR(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    private void getComplaintList() {
        // The footer is shown only when a request is sent.
        if(pageCount <= total) {
            adapter.showFooter();
            isLoading = true;
            UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
            Call<GetComplaintsResponse> call;
            // A stored role of "9" selects the second URL, with the page, empty search and date
            // fields, status "open" and the id stored under "did". Any other role puts the page in
            // the URL and sends only the status.
            if (SharedPreferencesManager.getRole().equals("9")) {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(pageCount));
                params.put("search", "");
                params.put("date_search", "");
                params.put("status", "open");
                params.put("agent", String.valueOf(SharedPreferencesManager.getSharedInt(getActivity(), "did")));
                call = uli.getAgentComplaints(COMPLAINT_URL_AGENT, params);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("status", "open");
                call = uli.getComplaints(COMPLAINT_URL_ADMIN + pageCount, params);
            }
            // Stored before enqueue so the callbacks can tell whether a newer request, such as one
            // from onRefresh, has replaced this one.
            activeCall = call;

            call.enqueue(new Callback<GetComplaintsResponse>() {
                @Override
                public void onResponse(Call<GetComplaintsResponse> call, Response<GetComplaintsResponse> response) {
                    // A reply to a replaced call is dropped, so an older page is not appended
                    // after the list was cleared.
                    if (call != activeCall)
                        return;
                    adapter.stopFooter();
                    isLoading = false;
                    if (swipe.isRefreshing())
                        swipe.setRefreshing(false);
                    // On an unsuccessful reply or a missing body or data, only the footer and the
                    // loading flag are reset; pageCount stays, so the next scroll to the end asks
                    // for the same page.
                    if (response.isSuccessful() && response.body() != null &&
                            response.body().getData() != null){
                        if (!response.body().getData().isEmpty()) {
                            adapter.addAll(response.body().getData());
                            // The text becomes the open label followed by the count in brackets,
                            // e.g. "(25)" for 25 items; any exception here is only logged.
                            if(getActivity() != null && tabLayout != null && tabLayout.getTabAt(0) != null) {
                                try {
                                    Objects.requireNonNull(tabLayout.getTabAt(0)).setText(getActivity().getString(R.string.open) + "(" + adapter.getItemCount() + ")");
                                }catch (Exception e){
                                    Log.d("Exception",e.toString());
                                }
                            }
                            total = response.body().getLastPage();
                            if (adapter.getItemCount() == 0) {
                                rvcomplaint.setVisibility(View.GONE);
                                emptyview.setVisibility(View.VISIBLE);
                            } else {
                                rvcomplaint.setVisibility(View.VISIBLE);
                                emptyview.setVisibility(View.GONE);
                            }
                            // Advanced only after a non-empty page; an empty later page leaves the
                            // shown rows as they are and is asked for again on the next scroll to
                            // the end.
                            pageCount++;
                        } else {
                            if(pageCount == 1){
                                rvcomplaint.setVisibility(View.GONE);
                                emptyview.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetComplaintsResponse> call, Throwable t) {
                    if (call != activeCall)
                        return;
                    if (swipe.isRefreshing())
                        swipe.setRefreshing(false);
                    adapter.stopFooter();
                    isLoading = false;
                    if (getActivity() != null) {
                        // Network and parse errors show the connect-to-internet message, and other
                        // errors show the throwable's own message; nothing is shown when the
                        // fragment has no activity.
                        if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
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
        // total keeps its last value, so page 1 goes out only if that value is at least 1.
        pageCount = 1;
        adapter.clearList();
        // Setting the text fires the TextWatcher, which clears the adapter's filter before the
        // reload.
        et_searchSection.setText("");
        getComplaintList();
    }

    /**
     * Calls loadMoreItems when the last item comes into view, unless the subclass reports a load
     * in progress or the last page reached.
     */
    static abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

        LinearLayoutManager layoutManager;

        PaginationScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The manager is read again from the RecyclerView on each scroll, replacing the one
            // given to the constructor.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading() && !isLastPage()) {
                    // Example: 10 children shown from position 15 with 25 items gives 25 >= 25, so
                    // a load starts; a first position of -1, as when nothing is laid out, is
                    // excluded.
                    if ((visibleItemCount + firstVisibleItemPosition)
                            >= totalItemCount && firstVisibleItemPosition >= 0) {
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
