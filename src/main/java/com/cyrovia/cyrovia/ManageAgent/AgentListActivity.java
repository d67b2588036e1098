/*
 * Loads the agent list from the server into a ListView, then asks the server for agent counts to
 * show how many agents are used and allowed and whether the add-agent link appears. getAgentList
 * runs on create, on swipe refresh, on any RESULT_OK activity result, and on resume when the
 * shared Utility.isAgentStatusChange flag is set. Each answered list request, including
 * unsuccessful ones, then calls verifyAgent. Every list fetch replaces agentListAdapter, and the
 * logout confirmation reads ids from whichever adapter is current, sending them all in one
 * request. The "get more" card opens BuyAgentActivity with the per-agent rate from the last count
 * response.
 */
package com.cyrovia.cyrovia.ManageAgent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.GetAgentResponse;
import com.cyrovia.cyrovia.model.LogoutResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced rather than updated on every fetch, so the logout handler always reads the ids of
     * the list most recently shown.
     */
    private AgentListAdapter agentListAdapter;
    private TextView tvaddagent;
    private SwipeRefreshLayout swipe;
    private ListView lvagent;
    /**
     * Shared by getAgentList and verifyAgent. Each one overwrites it with a new dialog, and
     * verifyAgent only runs after getAgentList's dialog has been dismissed in its response
     * handler.
     */
    private ProgressDialog pd;
    private TextView tvemptylist, tv_used, tv_allowed;
    private ImageView logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);
        tvaddagent = findViewById(R.id.tv_add_agent);
        swipe = findViewById(R.id.swipe);
        lvagent = findViewById(R.id.lv_agent);
        tvemptylist = findViewById(R.id.tv_empty_list);
        tv_used = findViewById(R.id.tv_used);
        tv_allowed = findViewById(R.id.tv_allowed);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        logout = findViewById(R.id.logout);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.agent_list);

        // Starts with an empty adapter so the logout handler and the empty view have a list before
        // the first response. The list itself stays hidden until a fetch returns at least one
        // agent.
        lvagent.setEmptyView(tvemptylist);
        agentListAdapter = new AgentListAdapter(getList());
        lvagent.setAdapter(agentListAdapter);
        lvagent.setVisibility(View.GONE);

        // Started with startActivity, so no result comes back to onActivityResult from here. A
        // reload on return happens only through the flag checked in onResume.
        tvaddagent.setOnClickListener(view -> startActivity(new Intent(AgentListActivity.this, AddAgentActivity.class)));

        getAgentList();

        swipe.setOnRefreshListener(this);

        logout.setOnClickListener(view -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AgentListActivity.this);
            dialogBuilder.setMessage(R.string.logout_agent_confirmall);
            dialogBuilder.setTitle(R.string.logout);
            dialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {

                Map<String, Object> mapdata = new HashMap<>();
                List<Integer> list = new ArrayList<>();
                // Collects the id of every agent in the current adapter. With an empty adapter, an
                // empty list is sent.
                for (int i = 0; i < agentListAdapter.list.size(); i++) {
                    list.add(agentListAdapter.list.get(i).getId());
                }
                // For agents with ids 3 and 7, the body carries "data" mapped to [3, 7].
                mapdata.put("data", list);

                // This call uses the v9 media type, while the list, count and payment calls use
                // v4.
                UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json").userLogoutAgent(mapdata).enqueue(new Callback<LogoutResponse>() {
                    @Override
                    public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                        Utility.hideProgressDialog();
                        if (response.isSuccessful() && response.body() != null) {
                            // Only status code 1 shows the server message. Other codes and
                            // unsuccessful responses show nothing.
                            if (response.body().getStatusCode() == 1) {
                                CheckConstraint.getbuilder(AgentListActivity.this, response.body().getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LogoutResponse> call, Throwable t) {
                        Utility.hideProgressDialog();
                        try {
                            Utility.dismissDialog(pd);
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                        // IOException (network) and JsonSyntaxException (unparseable body) both
                        // produce the connect-to-internet prompt. Any other failure shows the
                        // throwable's own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(AgentListActivity.this, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(AgentListActivity.this, t.getMessage());
                        }
                    }
                });
            });
            dialogBuilder.setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.dismiss());
            AlertDialog alertDialogObject = dialogBuilder.create();
            alertDialogObject.show();
        });
    }

    /**
     * Returns a new mutable empty list on each call, so each empty-state adapter owns its own
     * list.
     */
    private List<AgentModel> getList() {
        return new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is a static field on Utility that other screens can set. It is cleared before
        // reloading, so one change triggers exactly one reload here.
        if (Utility.isAgentStatusChange) {
            Utility.isAgentStatusChange = false;
            getAgentList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private void getAgentList() {
        // If building or showing the dialog throws, the exception is only logged and the request
        // is still sent.
        try {
            pd = new ProgressDialog(AgentListActivity.this);
            pd.setMessage(getString(R.string.loadingdot));
            pd.setCancelable(false);
            pd.show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").getAgentsList().enqueue(new Callback<GetAgentResponse>() {
            @Override
            public void onResponse(Call<GetAgentResponse> call, Response<GetAgentResponse> response) {
                // Both the blocking dialog and the swipe spinner are stopped, so initial loads and
                // pull-to-refresh loads end the same way.
                Utility.dismissProgressDialog(AgentListActivity.this, pd);
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
                lvagent.setEmptyView(tvemptylist);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getData() != null) {
                        // Only a non-empty list makes the list and the logout icon visible. Null
                        // data, an empty list and an unsuccessful response all install a fresh
                        // empty adapter instead.
                        if (!response.body().getData().isEmpty()) {
                            lvagent.setEmptyView(findViewById(R.id.tv_empty_list));
                            agentListAdapter = new AgentListAdapter(response.body().getData());
                            lvagent.setAdapter(agentListAdapter);
                            lvagent.setVisibility(View.VISIBLE);
                            logout.setVisibility(View.VISIBLE);
                        } else {
                            agentListAdapter = new AgentListAdapter(getList());
                            lvagent.setAdapter(agentListAdapter);
                        }
                    } else {
                        agentListAdapter = new AgentListAdapter(getList());
                        lvagent.setAdapter(agentListAdapter);
                    }
                } else {
                    agentListAdapter = new AgentListAdapter(getList());
                    lvagent.setAdapter(agentListAdapter);
                }
                // Runs after every answered response, whatever its outcome. It does not run when
                // the request fails.
                verifyAgent();
            }

            @Override
            public void onFailure(Call<GetAgentResponse> call, Throwable t) {
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
                Utility.dismissProgressDialog(AgentListActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(AgentListActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(AgentListActivity.this, t.getMessage());
                }
            }
        });
    }

    /**
     * Set by verifyAgent and read only when the card is clicked, so a click always uses the latest
     * rate received.
     */
    private int amount_per_agent;

    /**
     * Fetches agent counts and the per-agent rate, then fills the used/allowed labels, wires the
     * "get more" card and toggles the add-agent link.
     */
    private void verifyAgent() {
        try {
            pd = new ProgressDialog(AgentListActivity.this);
            pd.setMessage(getString(R.string.loadingdot));
            pd.setCancelable(false);
            pd.show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").getAgentCount().enqueue(new Callback<AddAgentActivity.GetAgentCountAndPaymentResponse>() {

            @Override
            public void onResponse(Call<AddAgentActivity.GetAgentCountAndPaymentResponse> call, Response<AddAgentActivity.GetAgentCountAndPaymentResponse> response) {
                Utility.dismissProgressDialog(AgentListActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getStatusCode() == 1) {
                        // Example: allowed 5, used 3 shows "5" and "3" and keeps the add link
                        // visible. With used 5, used is no longer below allowed, so the link is
                        // hidden.
                        int allowed_agent = response.body().getData().getAgentsAllowed();
                        int agent_used = response.body().getData().getAgentsUsed();
                        amount_per_agent = response.body().getData().getAmountPerAgent();
                        tv_allowed.setText(String.valueOf(allowed_agent));
                        tv_used.setText(String.valueOf(agent_used));
                        // The listener is set again on each status-1 response. Until the first
                        // such response, no listener is attached to the card here.
                        findViewById(R.id.card_get_more).setOnClickListener(view -> {
                            Intent intent = new Intent(AgentListActivity.this, BuyAgentActivity.class);
                            // Passed as an int extra, which BuyAgentActivity reads back with
                            // getInt.
                            intent.putExtra(Utility.AGENT_RATE, amount_per_agent);
                            intent.putExtra(Utility.BUY_TYPE, "agent");
                            startActivity(intent);
                        });
                        if (agent_used < allowed_agent) {
                            tvaddagent.setVisibility(View.VISIBLE);
                        } else {
                            tvaddagent.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-1 status shows the server's message, and the labels and link keep
                        // their previous state.
                        CheckConstraint.getbuilder(AgentListActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<AddAgentActivity.GetAgentCountAndPaymentResponse> call, Throwable t) {
                Utility.dismissProgressDialog(AgentListActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(AgentListActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(AgentListActivity.this, t.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the list, whatever the requestCode.
        if (resultCode == Activity.RESULT_OK) {
            getAgentList();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LocaleHelper.onAttach returns, so resources in
        // this screen resolve through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the full load, which also shows the blocking progress dialog.
        getAgentList();
    }

    public class AgentListAdapter extends BaseAdapter {
        /**
         * Holds the list passed in by reference. The activity swaps adapters instead of changing
         * this list.
         */
        private final List<AgentModel> list;

        AgentListAdapter(final List<AgentModel> list) {
            this.list = list;
        }

        public int getCount() {

            return list.size();
        }

        public Object getItem(int position) {
            // Returns the position itself, not the agent model. Callers needing the model must
            // index list.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so rows are never
            // recycled.
            convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.list_item_customer, parent, false);

            ImageView ivMRP = convertView.findViewById(R.id.list_item_icon);
            TextView tvname = convertView.findViewById(R.id.list_item_CustName_textview);
            TextView plf_tv_balance_amt = convertView.findViewById(R.id.plf_tv_balance_amt);
            // The customer row layout is reused, so its balance and status widgets are hidden for
            // agents.
            plf_tv_balance_amt.setVisibility(View.GONE);
            convertView.findViewById(R.id.card_status).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_status).setVisibility(View.GONE);

            tvname.setText(list.get(position).getName());
            tvname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ivMRP.setImageDrawable(Utility.getIconResourceForName(list.get(position).getName()));

            convertView.setOnClickListener(v -> {
                Intent intent1 = new Intent(AgentListActivity.this, AgentDetailActivity.class);
                // The model is passed as an extra, which requires AgentModel to be Serializable or
                // Parcelable for this putExtra call to compile.
                intent1.putExtra(Utility.CUSTOMER_EXTRA_TAG, list.get(position));
                startActivity(intent1);
            });
            return convertView;
        }
    }
}
