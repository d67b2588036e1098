/*
 * Lists the sister companies the user may switch to, shows the company quota, and either opens the
 * add form or offers to buy more slots. Each onResume and each pull-to-refresh calls
 * getCompanyList. It fills the shared fields companys_allowed, companys_used and rate_per_company,
 * filters the returned rows by the stored parent_id and did, and rebuilds the list adapter. The
 * add button and the buy card read those quota fields at tap time. Tapping a row asks for
 * confirmation, cancels sync work and in-flight requests, and calls switchAccount. switchAccount
 * clears the local database and finishes login with the chosen company's token and user data.
 */
package com.cyrovia.cyrovia.sister_company;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import androidx.work.WorkManager;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.ManageAgent.BuyAgentActivity;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.LoginResponse;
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

public class CompanyListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TextView tvemptylist, tv_allowed, tv_used;
    private CompanyListAdapter companyListAdapter;

    private SwipeRefreshLayout swipe;
    private ListView lvcompany;

    /**
     * Read from shared preferences in onCreate and used again in each fetch to choose which rows
     * to keep.
     */
    private String parentid;

    /**
     * Start at 0 and are overwritten by each successful fetch. Until then allowed equals used, so
     * a tap on add offers to buy a slot at a rate of 0.
     */
    private int companys_allowed = 0, companys_used = 0, rate_per_company = 0;

    /**
     * The activity itself, kept so callbacks and lambdas can pass it wherever a Context is needed.
     */
    private final Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);

        TextView btn_add_company = findViewById(R.id.tv_add_company);
        swipe = findViewById(R.id.swipe);
        lvcompany = findViewById(R.id.lv_company);
        tvemptylist = findViewById(R.id.tv_empty_list);
        tv_allowed = findViewById(R.id.tv_allowed);
        tv_used = findViewById(R.id.tv_used);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.label_another_company);
        }

        // Starts with an empty adapter and a hidden list, so nothing shows before the first fetch,
        // which runs from onResume.
        lvcompany.setEmptyView(tvemptylist);
        companyListAdapter = new CompanyListAdapter(getList());
        lvcompany.setAdapter(companyListAdapter);
        lvcompany.setVisibility(View.GONE);

        // parent_id defaults to "0" when unset. It sets the button here and decides which rows
        // getCompanyList keeps.
        parentid = SharedPreferencesManager.getSharedString(mContext, "parent_id", "0");
        if (parentid.equalsIgnoreCase("0")) {
            btn_add_company.setVisibility(View.VISIBLE);
        } else {
            btn_add_company.setVisibility(View.GONE);
        }

        // This role check runs after the parent_id check and sets visibility again, so role alone
        // decides the button. Only role_name "5" or "11" shows it.
        if (SharedPreferencesManager.getSharedString(this, "role_name").equals("5") || SharedPreferencesManager.getSharedString(this, "role_name").equals("11")) {
            btn_add_company.setVisibility(View.VISIBLE);
        } else {
            btn_add_company.setVisibility(View.GONE);
        }

        btn_add_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A free slot exists whenever allowed and used differ. Allowed 3 with used 2 opens
                // the add form; 3 and 3 asks whether to buy a slot at rate_per_company, formatted
                // as currency.
                if (companys_allowed != companys_used) {
                    startActivity(new Intent(CompanyListActivity.this, AddSisterCompanyActivity.class));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CompanyListActivity.this);
                    builder.setMessage(getString(R.string.add_company_message, Utility.format_amount_in_cur(rate_per_company)));
                    builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                        // The buy screen gets the rate and the "company" buy type, the same extras
                        // the buy card sends.
                        Intent intent = new Intent(CompanyListActivity.this, BuyAgentActivity.class);
                        intent.putExtra(Utility.AGENT_RATE, rate_per_company);
                        intent.putExtra(Utility.BUY_TYPE, "company");
                        startActivity(intent);
                    });

                    builder.setNegativeButton(R.string.no, (dialog, which) -> {
                        dialog.dismiss();
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
        swipe.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here reloads the list and quota every time the screen comes back, for example
        // after AddSisterCompanyActivity closes. The add form is started without a result request,
        // so this is how a new company shows up.
        getCompanyList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a new empty list, used to clear the adapter when a fetch yields no rows.
     */
    private List<CompanyDataModel> getList() {
        List<CompanyDataModel> list = new ArrayList<>();

        return list;
    }

    private void getCompanyList() {
        // Shows a blocking progress dialog for the fetch. Both callbacks dismiss it and stop the
        // swipe spinner, so the spinner stops whichever way the call ends.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        userListInterface.getCompanysList()
                .enqueue(new Callback<CompanyList>() {
                    @Override
                    public void onResponse(Call<CompanyList> call, Response<CompanyList> response) {
                        Utility.dismissProgressDialog(CompanyListActivity.this, pd);
                        if (swipe.isRefreshing()) {
                            swipe.setRefreshing(false);
                        }

                        lvcompany.setEmptyView(tvemptylist);

                        if (response.isSuccessful() && response.body() != null) {
                            // company quota and rate
                            companys_allowed = response.body().getCompanys().getCompanysAllowed();
                            companys_used = response.body().getCompanys().getCompanysUsed();
                            rate_per_company = response.body().getCompanys().getRatePerCompany();

                            // The counters show the raw numbers. The buy card's listener is
                            // attached on each successful fetch and reads rate_per_company when
                            // tapped, so it always uses the latest rate.
                            tv_allowed.setText(String.valueOf(companys_allowed));
                            tv_used.setText(String.valueOf(companys_used));
                            findViewById(R.id.card_get_more).setOnClickListener(view -> {
                                Intent intent = new Intent(CompanyListActivity.this, BuyAgentActivity.class);
                                intent.putExtra(Utility.AGENT_RATE, rate_per_company);
                                intent.putExtra(Utility.BUY_TYPE, "company");
                                startActivity(intent);
                            });
                        }

                        // Rows are filtered by who is logged in. A user whose parent_id is "0"
                        // sees every company except the one whose id equals the stored did. Any
                        // other user sees only the row whose id matches parent_id.
                        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                            if (!response.body().getData().isEmpty()) {
                                lvcompany.setEmptyView(findViewById(R.id.tv_empty_list));
                                List<CompanyDataModel> resultData = new ArrayList<>();
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    // Only id and name are copied into a fresh model. Other fields
                                    // of the row are not passed to the adapter.
                                    CompanyDataModel model = new CompanyDataModel();

                                    if (parentid.equalsIgnoreCase("0")) {
                                        // With did 12 and rows with ids 12, 15 and 20, the list
                                        // shows 15 and 20.
                                        if (SharedPreferencesManager.getSharedInt(mContext, "did") != response.body().getData().get(i).getId()) {
                                            model.setId(response.body().getData().get(i).getId());
                                            model.setName(response.body().getData().get(i).getName());
                                            resultData.add(model);
                                        }

                                    } else {
                                        // With parent_id "15" and rows 12, 15 and 20, only 15 is
                                        // shown. The id is turned into a string so it can be
                                        // compared with the stored text.
                                        if (parentid.equalsIgnoreCase(String.valueOf(response.body().getData().get(i).getId()))) {
                                            model.setId(response.body().getData().get(i).getId());
                                            model.setName(response.body().getData().get(i).getName());
                                            resultData.add(model);
                                        }
                                    }
                                }

                                // A new adapter is built on each fetch and the list is made
                                // visible here. If filtering removed every row, the adapter is
                                // empty and ListView shows the empty view in its place.
                                companyListAdapter = new CompanyListAdapter(resultData);
                                lvcompany.setAdapter(companyListAdapter);
                                lvcompany.setVisibility(View.VISIBLE);
                            } else {
                                // An empty data list, a missing one, or a failed reply all reset
                                // to an empty adapter. The list's visibility is left as it was.
                                companyListAdapter = new CompanyListAdapter(getList());
                                lvcompany.setAdapter(companyListAdapter);
                            }
                        } else {
                            companyListAdapter = new CompanyListAdapter(getList());
                            lvcompany.setAdapter(companyListAdapter);
                        }

                    }

                    @Override
                    public void onFailure(Call<CompanyList> call, Throwable t) {
                        if (swipe.isRefreshing()) {
                            swipe.setRefreshing(false);
                        }
                        Utility.dismissProgressDialog(CompanyListActivity.this, pd);
                        // Same split as in the add screen: IO and JSON parse errors read as a
                        // connectivity problem; anything else shows its own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(CompanyListActivity.this, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(CompanyListActivity.this, t.getMessage());
                        }

                    }
                });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the full fetch, so it also shows the progress dialog.
        getCompanyList();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Logs into the chosen company by posting its id. On status code 1 it clears the local
     * database, builds an AccountManager result bundle with the new token and user data, and hands
     * it to Utility.finishLogin. Any other code shows the server's message.
     */
    private void switchAccount(int switch_id) {
        Utility.isDataBaseClear = false;
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Map<String, Object> body = new HashMap<>();
        body.put("id", switch_id);
        userListInterface.switchCompanyLogin(body).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                Utility.dismissProgressDialog(CompanyListActivity.this, pd);

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getStatus_code() == 1) {
                        // The database is deleted before the new login is finished, so no local
                        // rows from the company being left remain.
                        DbHelper.deleteDatabase(mContext);
                        final LoginResponse loginBody = response.body();
                        Bundle resultBundle = new Bundle();
                        // The bundle follows AccountManager's result layout: account type, auth
                        // token, and a nested user-data bundle added below.
                        resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.cyrovia");
                        resultBundle.putString(AccountManager.KEY_AUTHTOKEN, loginBody.getToken());

                        Bundle userdata = new Bundle();
                        userdata.putInt("did", loginBody.getDid());
                        userdata.putString("mobile", loginBody.getMobileNo());
                        userdata.putString("name", loginBody.getName());
                        userdata.putString("signature_text", loginBody.getSignature_text());
                        userdata.putString("paytm", loginBody.getPaytm());
                        userdata.putString("vpa", loginBody.getVpa());
                        userdata.putString("earnings", loginBody.getEarnings());
                        userdata.putString("role_name", loginBody.getRole_name());
                        userdata.putString("parent_role", loginBody.getParent_role());
                        userdata.putString("parent_id", loginBody.getParent_id());
                        userdata.putString("mobile", loginBody.getMobileNo());
                        userdata.putString("state", loginBody.getState());
                        userdata.putString("referral_code", loginBody.getReferral_code());
                        userdata.putString("country_code", loginBody.getCountry_code());
                        userdata.putString("currency_name", loginBody.getCurrency_name());
                        userdata.putString("currency_symbol", loginBody.getCurrency_symbol());
                        userdata.putString("currency_position", loginBody.getCurrency_position());
                        // Bank fields and the cred preference are set only when the reply has a
                        // non-empty account name. Otherwise these keys are left out of the user
                        // data and cred is not touched.
                        if (loginBody.getBank_acc_name() != null && !loginBody.getBank_acc_name().isEmpty()) {
                            userdata.putString("bank_acc_name", loginBody.getBank_acc_name());
                            userdata.putString("bank_acc_no", loginBody.getBank_acc_no());
                            userdata.putString("ifsc", loginBody.getBank_ifsc());
                            SharedPreferencesManager.setSharedInt(CompanyListActivity.this, "cred", 1);
                        }
                        userdata.putInt(SharedPreferencesManager.KEY_AUTOMATIC_BILLING, loginBody.getBilling_type_flag());
                        userdata.putString("message_name", loginBody.getMessage_name());
                        userdata.putString("message_number", loginBody.getMessage_number());
                        userdata.putString("plan_end_date", loginBody.getPlan_end_date());
                        userdata.putInt("grace_period", loginBody.getGrace_period());
                        // isCompanyShownNew, and setCompanyShow further down, are true only when
                        // role_name is "12".
                        userdata.putBoolean("isCompanyShownNew", loginBody.getRole_name().equals("12"));
                        resultBundle.putBundle(AccountManager.KEY_USERDATA, userdata);

                        Utility.SendDataSignedIn(CompanyListActivity.this, loginBody.getRole_name(), loginBody.getName(), loginBody.getDid(), loginBody.getPlan_name(), loginBody.getPlan_id(), loginBody.getMobileNo());

                        Intent res = new Intent();
                        res.putExtras(resultBundle);
                        // finishLogin receives the result intent carrying the account bundle built
                        // above.
                        Utility.finishLogin(CompanyListActivity.this, res);
                        SharedPreferencesManager.setCompanyShow(loginBody.getRole_name().equals("12"));
                        userdata.putString("mobile", loginBody.getMobileNo());
                    } else {
                        CheckConstraint.getbuilder(CompanyListActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Utility.dismissProgressDialog(CompanyListActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(CompanyListActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(CompanyListActivity.this, t.getMessage());
                }
            }
        });
    }

    /**
     * Adapter over the filtered companies. Each row shows the name and a name-based icon and hides
     * the balance and status views of the shared row layout.
     */
    private class CompanyListAdapter extends BaseAdapter {
        List<CompanyDataModel> list;

        CompanyListAdapter(List<CompanyDataModel> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Both getItem and getItemId return the position; getView reads rows from list
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Each call inflates a fresh row, so the passed view is not reused. The click listener
            // captures position for the switch below.
            view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_customer, null);
            ImageView imageView = view.findViewById(R.id.list_item_icon);
            TextView tvName = view.findViewById(R.id.list_item_CustName_textview);
            TextView tvBalance = view.findViewById(R.id.plf_tv_balance_amt);
            tvBalance.setVisibility(View.GONE);
            view.findViewById(R.id.tv_status).setVisibility(View.GONE);
            Drawable icon;
            tvName.setText(list.get(position).getName());
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            icon = Utility.getIconResourceForName(list.get(position).getName());
            imageView.setImageDrawable(icon);
            view.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(CompanyListActivity.this);
                builder.setMessage(getString(R.string.youwanttoswitchto) + " " + CompanyListAdapter.this.list.get(position).getName());
                builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    // With no network the confirmation does nothing. Otherwise queued SYNC_REQUEST
                    // work and every in-flight call on the shared dispatcher are cancelled before
                    // the switch request goes out.
                    if (Utility.isNetworkAvailable(CompanyListActivity.this)) {
                        if (Utility.isWorkScheduled("SYNC_REQUEST", CompanyListActivity.this)){
                            WorkManager.getInstance(CompanyListActivity.this).cancelAllWorkByTag("SYNC_REQUEST");
                        }
                        UserListService.getDispatcher().cancelAll();
                        // The company id is read from the adapter's list at tap time, using the
                        // captured position.
                        switchAccount(CompanyListAdapter.this.list.get(position).getId());
                    }
                });

                builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            });
            return view;
        }
    }
}
