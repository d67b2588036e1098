/*
 * Fetches area-wise subscription figures for today and flattens them into one row list for
 * AreawiseSubscriptionAdapter. Agents are served by a separate v6 endpoint path and everyone else
 * by getAreaDashboardStats; both take the same request. The download button sends the same request
 * with download set to 1 to DownloadService, after a premium-plan check and a storage-permission
 * check.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.Adapter.AreawiseSubscriptionAdapter;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AreaStatsResoponse;
import com.cyrovia.cyrovia.model.AreaSubscription;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailRequest;
import com.cyrovia.cyrovia.service.DownloadService;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AreaWiseSubscriptionActivity class is use to show area wise list of number of subscription product with its total
 */
public class AreaWiseSubscriptionActivity extends AppCompatActivity {
    private RecyclerView rv_plan;
    /**
     * Both dates are formatted as today's date and are shared by the list request and download().
     */
    private String fromDate = "", toDate = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_wise_subscription);

        rv_plan = findViewById(R.id.rv_plan);
        Toolbar toolbar = findViewById(R.id.my_toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.areawiseSubscription);

        // If formatting throws, both dates stay "" and the request is sent with empty dates.
        try {
            fromDate = new DateGeneral().format_date_db();
            toDate = new DateGeneral().format_date_db();

        } catch (ParseException e) {
            Log.d("Exception",e.toString());
        }

        ImageView download=  toolbar.findViewById(R.id.download);

        //get SAreawise subscription
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
        SummaryDetailRequest summaryDetailRequest = new SummaryDetailRequest();
        summaryDetailRequest.setId(4);
        summaryDetailRequest.setFromDate(fromDate);
        summaryDetailRequest.setToDate(toDate);
        summaryDetailRequest.setDownload(0);
        Call<AreaStatsResoponse> call;
        // For the agent role the call is built from the v6 service with an explicit path; the v5
        // service built above is used only for other roles.
        if (SharedPreferencesManager.isRoleAgent()) {
            call = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json").getAreaDashboardStatsAgent(summaryDetailRequest, "api/agent/show-summary-detail");
        } else {
            call = service.getAreaDashboardStats(summaryDetailRequest);
        }

        // An empty "plan_end_date" preference shows the premium-feature dialog. Otherwise, on SDK
        // 32 or lower with neither storage permission granted, the permission popup is shown, and
        // in every other case the report is downloaded.
        download.setOnClickListener(v -> {
            if (SharedPreferencesManager.getSharedString(this,"plan_end_date").isEmpty()) {
                Utility.showPremiumFeature(AreaWiseSubscriptionActivity.this, false);
            } else {
                if (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(AreaWiseSubscriptionActivity.this, false);
                } else {
                    download();
                }
            }
        });
        // Failures are ignored, so the list simply stays empty.
        call.enqueue(new Callback<AreaStatsResoponse>() {
            @Override
            public void onResponse(Call<AreaStatsResoponse> call, Response<AreaStatsResoponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<AreaStatsResoponse.Area> data = response.body().getData();
                    List<AreaSubscription> list = new ArrayList<>();

                    // Each area adds a name row, then a column-heading row (qty -1.0 and "Product
                    // Name" in all three name fields), then one row per product. For example, two
                    // areas with 2 and 3 products give 4 + 5 = 9 rows.
                    for (int i = 0; i < data.size(); i++) {

                        String areaName = data.get(i).getName();
                        // A null name, an empty name or that marker value are all shown under the
                        // no-billing-area label.
                        if (areaName == null || areaName.isEmpty() || areaName.equals("bl@nk")) {
                            areaName = getString(R.string.no_billing_area);
                        }
                        AreaSubscription areaSubscription = new AreaSubscription();
                        areaSubscription.setAreaName("");
                        areaSubscription.setName(areaName);
                        list.add(areaSubscription);

                        AreaSubscription areaSubscription1 = new AreaSubscription();
                        areaSubscription1.setName("Product Name");
                        areaSubscription1.setProduct_name("Product Name");
                        areaSubscription1.setAreaName("Product Name");
                        areaSubscription1.setQty(-1.0);
                        list.add(areaSubscription1);

                        for (int j = 0; j < data.get(i).getProducts().size(); j++) {
                            AreaStatsResoponse.Product product = data.get(i).getProducts().get(j);
                            AreaSubscription subscription = new AreaSubscription();
                            subscription.setProduct_name(product.getProduct_name());
                            subscription.setName(areaName);
                            subscription.setAreaName(areaName);
                            subscription.setQty(product.getQty());
                            subscription.setItems(product.getItems());
                            list.add(subscription);
                        }
                    }
                    AreawiseSubscriptionAdapter areawiseSubscriptionAdapter = new AreawiseSubscriptionAdapter(AreaWiseSubscriptionActivity.this, list);
                    // The adapter is attached only if the list view was found in the layout.
                    if (rv_plan != null) {
                        rv_plan.setLayoutManager(new LinearLayoutManager(AreaWiseSubscriptionActivity.this));
                        rv_plan.setAdapter(areawiseSubscriptionAdapter);
                    }
                }
            }
            @Override
            public void onFailure(Call<AreaStatsResoponse> call, Throwable t) {
            }
        });
    }
    private void download() {
        // Uses the same id and dates as the list; only download is set to 1, and the request goes
        // to the service as the "request_summary" extra.
        SummaryDetailRequest summaryDetailRequest = new SummaryDetailRequest();
        summaryDetailRequest.setId(4);
        summaryDetailRequest.setFromDate(fromDate);
        summaryDetailRequest.setToDate(toDate);
        summaryDetailRequest.setDownload(1);
        Intent intent = new Intent(AreaWiseSubscriptionActivity.this, DownloadService.class);
        intent.putExtra("request_summary", summaryDetailRequest);
        // From Android O onward the service is started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // The toast appears as soon as the service is started, not when the download finishes.
        Toast.makeText(this, R.string.report_download_progress_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach before the activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
