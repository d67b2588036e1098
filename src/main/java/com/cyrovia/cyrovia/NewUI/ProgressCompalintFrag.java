/*
 * Shows a paged list of complaints whose status is "working" and requests the next page from the
 * server when the user scrolls to the end. getComplaintList builds the request according to the
 * stored role: role "9" posts a payload to the agent endpoint, and any other role appends the page
 * number to the admin URL. The fields pageCount, total, isLoading and activeCall are shared
 * between the request code, its callbacks and the scroll listener, and they decide when another
 * page may be fetched. Pull-to-refresh resets the page counter, clears the adapter and the search
 * box, and loads page 1 again. Typing in the search box filters through the adapter and sends no
 * request.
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

import androidx.annotation.NonNull;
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

public class ProgressCompalintFrag extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Keys under which newInstance stores its two strings in the fragment arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ComplaintAdapter adapter;
    private SwipeRefreshLayout swipe;
    private RecyclerView rvcomplaint;
    private EditText et_searchSection;
    /**
     * Next page to request. It starts at 1 and advances only after a non-empty page has been
     * added.
     */
    private int pageCount = 1;
    /**
     * Last page number reported by the server. It starts at 1 so that the first request can go
     * out, and paging stops once pageCount > total.
     */
    private int total = 1;
    private TextView emptyview;
    /**
     * The URL ends in "page=" so the page number can be appended directly; pageCount 2 gives
     * "...get-complaints?page=2".
     */
    private  final String COMPLAINT_URL_ADMIN = UserListService.API_BASE_URL + "api/users/get-complaints?page=";
    /**
     * The agent endpoint takes its page number from the payload map, not from the URL.
     */
    private final String COMPLAINT_URL_AGENT = UserListService.API_BASE_URL + "api/agent/get-complaints";
    /**
     * True from the moment a request is enqueued until its callback runs. The scroll listener
     * reads it so that it does not fire a second request for the same page.
     */
    private boolean isLoading = false;
    /**
     * The most recently enqueued request. Callbacks from any other call return at once, so a reply
     * that arrives late, for example after a refresh, cannot add rows or move pageCount.
     */
    private Call<GetComplaintsResponse> activeCall;
    /**
     * Backing list handed to the adapter when the view is created.
     */
    private final List<GetComplaintsResponse.Complaints> arrayListBigger = new ArrayList<>();
    /**
     * Null when the no-arg constructor or newInstance is used, so the tab counter update is
     * skipped in that case.
     */
    private TabLayout tabLayout;

    public ProgressCompalintFrag(){

    }
    /**
     * The tab at index 1 of this layout gets its label rewritten as the in-progress text followed
     * by the item count.
     */
    public ProgressCompalintFrag(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    /**
     * Uses the no-arg constructor, so instances made here have no TabLayout.
     */
    public static ProgressCompalintFrag newInstance(String param1, String param2) {
        ProgressCompalintFrag fragment = new ProgressCompalintFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_complaint_box, container, false);
        TextView tvAddCompliant = mainView.findViewById(R.id.tv_addCompliant);
        emptyview = mainView.findViewById(R.id.empty_view);
        swipe =  mainView.findViewById(R.id.swipe);
        rvcomplaint =  mainView.findViewById(R.id.rv_complaint);
        et_searchSection =  mainView.findViewById(R.id.et_searchSection);
        adapter = new ComplaintAdapter(getActivity(),arrayListBigger);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvcomplaint.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvcomplaint.getContext(),DividerItemDecoration.VERTICAL);
        rvcomplaint.addItemDecoration(dividerItemDecoration);
        rvcomplaint.setAdapter(adapter);
        swipe.setOnRefreshListener(this);
        // The list starts hidden behind the empty view until a non-empty page arrives.
        rvcomplaint.setVisibility(View.GONE);
        emptyview.setVisibility(View.VISIBLE);
        // The pagination callbacks read this fragment's fields directly, so the listener sees the
        // current page and loading state on every scroll.
        rvcomplaint.addOnScrollListener(new PaginationScrollListener(layoutManager) {

            @Override
            protected void loadMoreItems() {
                getComplaintList();
            }

            @Override
            public boolean isLastPage() {
                // With lastPage 3, pageCount becomes 4 after the third page is added, and 4 > 3
                // ends paging.
                return pageCount > total;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        tvAddCompliant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Page 1 is requested as soon as the view is built, before any scrolling happens.
        getComplaintList();
        et_searchSection.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = et_searchSection.getText().toString();
                // Only the adapter is filtered, so the server query and pageCount stay as they
                // are.
                adapter.filterSTR(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return mainView;
    }

    /**
     * Does nothing once pageCount > total. Otherwise it shows the adapter footer, marks loading,
     * builds the role-specific call, records it as activeCall and enqueues it. All state changes
     * that follow happen in the callbacks.
     */
    private void getComplaintList() {

        // The footer is shown only when a request is sent.
        if(pageCount <= total)
        {
            adapter.showFooter();
            isLoading = true;
            UserListInterface serviceObj = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
            Call<GetComplaintsResponse> call;

            if(SharedPreferencesManager.getRole().equals("9")){
                Map<String, String> payload = new HashMap<>();
                // The page is sent as a string, search and date_search are sent empty, and the
                // agent id is read from the shared int "did".
                payload.put("page", pageCount + "");
                payload.put("search",  "");
                payload.put("date_search",  "");
                payload.put("status",  "working");
                payload.put("agent",   String.valueOf(SharedPreferencesManager.getSharedInt(getActivity(), "did")));
                call =  serviceObj.getAgentComplaints(COMPLAINT_URL_AGENT,payload);
            }else {
                Map<String, String> payload = new HashMap<>();
                payload.put("status", "working");
                // The admin request carries only the status filter in its map, because the page is
                // already in the URL.
                call =  serviceObj.getComplaints(COMPLAINT_URL_ADMIN + pageCount,payload);
            }
            // This must be set before enqueue so that the callbacks can tell whether they belong
            // to the newest request.
            activeCall = call;



            call.enqueue(new Callback<GetComplaintsResponse>() {
                @Override
                public void onResponse(@NonNull Call<GetComplaintsResponse> call, @NonNull Response<GetComplaintsResponse> response) {
                    if (call != activeCall)
                        return;
                    adapter.stopFooter();
                    isLoading = false;
                    // Stops the pull-to-refresh spinner when this response completes a refresh.
                    if(swipe.isRefreshing())
                        swipe.setRefreshing(false);
                    // An unsuccessful reply or a null body only clears the footer and the loading
                    // flag, so the same page can be requested again on the next scroll.
                    if(response.isSuccessful()&&response.body()!=null&&response.body().getData()!=null)
                    {

                        if(!response.body().getData().isEmpty())
                        {
                            adapter.addAll(response.body().getData());


                            if (getActivity() != null && tabLayout !=null && tabLayout.getTabAt(1) != null) {
                                try {
                                    // The count comes from adapter.getItemCount() after the
                                    // append. After two pages of 10 rows, for example, it would
                                    // show "(20)" if the adapter counts nothing else. Any failure
                                    // here is only logged.
                                    Objects.requireNonNull(tabLayout.getTabAt(1)).setText(getActivity().getString(R.string.inProgress)+"("+adapter.getItemCount()+")");
                                }catch (Exception e){
                                    Log.d("Exception", e.toString());
                                }
                            }
                            // total is refreshed from every non-empty page, so the server can
                            // change the page limit between requests.
                            total = response.body().getLastPage();
                            if(adapter.getItemCount()==0)
                            {
                                rvcomplaint.setVisibility(View.GONE);
                                emptyview.setVisibility(View.VISIBLE);
                            }else {
                                rvcomplaint.setVisibility(View.VISIBLE);
                                emptyview.setVisibility(View.GONE);
                            }
                            // pageCount moves forward only on this path. Failures and empty pages
                            // leave it unchanged, so the next attempt asks for the same page.
                            pageCount ++ ;
                        }
                        else if(pageCount==1)
                        {
                            // An empty first page shows the empty view. An empty later page leaves
                            // the list as it was.
                            rvcomplaint.setVisibility(View.GONE);
                            emptyview.setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onFailure(@NonNull Call<GetComplaintsResponse> call, @NonNull Throwable throwable) {
                    if (call != activeCall)
                        return;
                    // The failure path releases the spinner, the footer and the loading flag just
                    // as a success does, so scrolling can retry.
                    if(swipe.isRefreshing())
                        swipe.setRefreshing(false);
                    adapter.stopFooter();
                    isLoading = false;
                    // The callback may run after the fragment has been detached, and in that case
                    // no dialog is shown.
                    if(getActivity() != null) {
                        // Network and JSON parse errors are both shown as the connect-to-internet
                        // message. Any other error shows its own message.
                        if(throwable instanceof IOException||throwable instanceof JsonSyntaxException)
                            CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                        else
                            CheckConstraint.getbuilder(getActivity(), throwable.getMessage());
                    }
                }
            });
        }

    }

    @Override
    public void onRefresh() {
        // total keeps its value from the last response until the new page 1 reply overwrites it.
        pageCount = 1;
        adapter.clearList();
        // setText triggers the TextWatcher, so filterSTR("") is applied before the list is
        // reloaded.
        et_searchSection.setText("");
        getComplaintList();
    }

    // Requests the next page once the list has been scrolled to its last item.
    abstract static class PaginationScrollListener extends RecyclerView.OnScrollListener {

        LinearLayoutManager layoutManager;

        PaginationScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The stored manager is replaced on every scroll with the one currently attached to
            // the RecyclerView.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (layoutManager != null) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // No trigger fires while a request is pending or after the last page, so each
                // end-of-list scroll produces at most one request.
                if (!isLoading() && !isLastPage()) {
                    // Fires when the last item is on screen. With 5 rows visible from position 15
                    // out of 20, 15 + 5 >= 20 loads more. firstVisibleItemPosition is -1 when
                    // nothing is laid out, and the >= 0 check rules that case out.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0) {
                        loadMoreItems();
                    }
                }
            }
        }

        /**
         * Called by onScrolled once the end is reached and neither isLoading nor isLastPage blocks
         * it.
         */
        protected abstract void loadMoreItems();

        protected abstract boolean isLastPage();

        protected abstract boolean isLoading();
    }
}
