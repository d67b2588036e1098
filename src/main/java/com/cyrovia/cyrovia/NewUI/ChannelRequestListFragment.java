/*
 * Fetches the channel request list from the server and shows it in a ListView with a
 * pull-to-refresh control. Each onResume and each pull runs GetSubscriptions, which enqueues an
 * asynchronous Retrofit call; its callbacks stop the refresh spinner and, on a successful response
 * with a body, build a new ChannelRequestCustomerListAdapter from the returned data. The adapter
 * field holds the latest adapter so a refresh can empty it before refetching, and the empty view
 * shows whenever the list has no rows.
 */
package com.cyrovia.cyrovia.NewUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.ChannelRequestModel;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.widget.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelRequestListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public ChannelRequestListFragment() {
        // Required empty public constructor
    }
    private ChannelRequestCustomerListAdapter adapter;
    private ListView lvavailableproduct;
    private SwipeRefreshLayout swipe;

    /**
     * Stores both strings in the argument Bundle under param1 and param2, where they survive
     * fragment re-creation.
     */
    public static ChannelRequestListFragment newInstance(String param1, String param2) {
        ChannelRequestListFragment fragment = new ChannelRequestListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_request, container, false);
        lvavailableproduct = view.findViewById(R.id.lv_customer_request);
        swipe = view.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        TextView empty_view = view.findViewById(R.id.empty_view);
        // ListView shows this view in its place while the adapter is absent or has no rows, which
        // covers the time before the first response and after a refresh clears the list.
        lvavailableproduct.setEmptyView(empty_view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GetSubscriptions();
    }
    private void GetSubscriptions() {
        // The fragment may be detached when this runs; without an activity no request is made.
        if (getActivity() == null) {
            return;
        }
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<ChannelRequestModel> call = uli.getSubscriptionList();
        call.enqueue(new Callback<ChannelRequestModel>() {
            @Override
            public void onResponse(Call<ChannelRequestModel> call, Response<ChannelRequestModel> response) {
                // The response arrives after enqueue returns, when the fragment may have changed
                // state, so the UI work is handed to getAvailableActivity from BaseFragment.
                getAvailableActivity(activity -> {
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                    // An unsuccessful response or a null body leaves the current adapter in place,
                    // which after a refresh is the emptied one.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A new adapter is created for each response rather than updating the
                            // old one, and it wraps the list from getData directly.
                            adapter = new ChannelRequestCustomerListAdapter(response.body().getData(), getActivity());
                            lvavailableproduct.setAdapter(adapter);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ChannelRequestModel> call, Throwable t) {
                getAvailableActivity(activity -> {
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                });
            }
        });
    }


    @Override
    public void onRefresh() {
        // The spinner is stopped at once, so the pull shows no loading indicator while the new
        // request runs; clearing the adapter first makes the empty view appear until data returns.
        if (swipe.isRefreshing()) {
            swipe.setRefreshing(false);
        }
        if (adapter != null) {
            adapter.clearList();
        }
        GetSubscriptions();
    }

    public interface OnFragmentInteractionListener {
    }
}
