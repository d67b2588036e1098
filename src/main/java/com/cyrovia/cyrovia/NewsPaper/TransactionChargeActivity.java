/*
 * Shows a tabbed page of payment-gateway charges. On creation the activity wires its toolbar and
 * views, then requests commission data for the user id stored under "did". Once the reply arrives,
 * it builds one SuiteFragment tab per returned entry. The ViewPagerAdapter is created empty in
 * setUpViews and is attached to the pager only after the response has filled it, so a failed or
 * unsuccessful reply leaves the pager without an adapter and no tabs appear. A non-cancelable
 * progress dialog covers the request and is dismissed on both success and failure.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.SuiteCommission;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Callback;
import retrofit2.Response;

public class TransactionChargeActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Holds only the fragment created for the last returned entry; each tab's own fragment
     * instance lives in the adapter's list.
     */
    private SuiteFragment suiteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_charge);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setUpViews();
        // Runs after setUpViews because the response callback adds to viewPagerAdapter and uses
        // tabLayout and viewPager, which setUpViews assigns.
        getSuiteCommision();
    }

    private void setUpViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.paymentGatewayCharge));
        }
        Button btn_Premuim = findViewById(R.id.btn_transaction);
        btn_Premuim.setOnClickListener(view -> startActivity(new Intent(this, BuyPremiumActivity.class)));
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);
        // Not attached to the pager here; getSuiteCommision sets it only after the pages have been
        // added.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity is attached to whatever context LocaleHelper.onAttach returns instead of
        // the raw base context.
        Context context = LocaleHelper.onAttach(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Keeps title/fragment pairs in insertion order, so position n maps to the nth pair for both
     * the tab title and the page. Fragments are returned as the stored instances rather than
     * created on demand.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {

        List<Pair<String, Fragment>> list = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        void add(Pair<String, Fragment> pair) {
            list.add(pair);
            // Each add refreshes the adapter so the page count follows the list; with three
            // entries this runs three times.
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).first;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return (list.get(position).second);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    private void getSuiteCommision() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // The int read under "did" is sent to the server as "user_id".
        int pId = SharedPreferencesManager.getSharedInt(this, "did");
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", pId);
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        retrofit2.Call<SuiteCommission> call = userListInterface.FetchSuiteCommision(map);
        call.enqueue(new Callback<SuiteCommission>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<SuiteCommission> call, @NonNull Response<SuiteCommission> response) {
                Utility.dismissProgressDialog(TransactionChargeActivity.this, pd);
                if (response.isSuccessful() && response.body() != null && response.body().getMaindata() != null) {
                    List<SuiteCommission.Data> maindata = response.body().getMaindata();
                    for (int i = 0; i < maindata.size(); i++) {
                        SuiteCommission.Data mainData = maindata.get(i);
                        suiteFragment = new SuiteFragment(mainData);
                        // An entry without nested data still gets a tab, titled with an empty
                        // string.
                        String title = mainData.getData() != null ? mainData.getData().getPg_name() : "";
                        Pair<String, Fragment> pair = new Pair<>(title, suiteFragment);
                        viewPagerAdapter.add(pair);
                    }
                    // TabLayout is linked before the adapter is set. It follows the pager's
                    // adapter change and builds one tab per page from getPageTitle.
                    tabLayout.setupWithViewPager(viewPager);
                    viewPager.setAdapter(viewPagerAdapter);
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<SuiteCommission> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(TransactionChargeActivity.this, pd);
                // Network IO errors and malformed JSON both show the connect-to-internet message;
                // any other throwable shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(TransactionChargeActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(TransactionChargeActivity.this, t.getMessage());
                }
            }
        });
    }
}
