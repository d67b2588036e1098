/*
 * Shows one day's product subscriptions per customer, grouped by area, and lets users with a plan
 * request the same report as a download. onCreate sets fromDate and toDate to the same current
 * date from DateGeneral and builds a SummaryDetailRequest with id 17. It then chooses the agent
 * endpoint on the v6 media type or the dashboard endpoint on v5, depending on the role. The reply
 * is regrouped into one flat list of area headers, row markers and entries for
 * CustomerProductAdapter. The toolbar download button sends the same dates through download(),
 * which hands a download=1 request to DownloadService.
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

import com.cyrovia.cyrovia.Adapter.CustomerProductAdapter;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.ProductStatsResponse;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailRequest;
import com.cyrovia.cyrovia.service.DownloadService;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerProductActivity extends AppCompatActivity {

    /**
     * Assigned once in onCreate and read later by the response callback, which checks it for null
     * before attaching the adapter.
     */
    private RecyclerView rv_plan;
    /**
     * Both dates start empty and stay empty if DateGeneral throws ParseException in onCreate; the
     * empty strings are then sent in both the list request and the download request.
     */
    private String fromDate="";
    private String toDate="";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_wise_subscription);

        this.rv_plan = findViewById(R.id.rv_plan);

        Toolbar toolbar = findViewById(R.id.my_toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.customerWiseSubscriptions);

        try {
            DateGeneral dateGeneral = new DateGeneral();

            fromDate = dateGeneral.format_date_db();
            toDate = dateGeneral.format_date_db();


        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        ImageView download = toolbar.findViewById(R.id.download);


        // Built with the v5 media type; for agents it is replaced below by a v6 service before the
        // call is created.
        UserListInterface userListInterface1 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");

        // create the request
        SummaryDetailRequest summaryDetailRequest = new SummaryDetailRequest();
        // Id 17 is also used by download(); the two requests differ only in the download flag, 0
        // here and 1 there.
        summaryDetailRequest.setId(17);
        summaryDetailRequest.setFromDate(fromDate);
        summaryDetailRequest.setToDate(toDate);
        summaryDetailRequest.setDownload(0);

        // make the Api Call
        Call<ProductStatsResponse> call;

        // Agents call the agent summary endpoint, whose path is passed as an argument; every other
        // role calls the dashboard stats endpoint.
        if (SharedPreferencesManager.isRoleAgent()){

            userListInterface1 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");

            call = userListInterface1.getCustomerProduct(summaryDetailRequest,"api/agent/show-summary-detail");
        }
        else
            call = userListInterface1.getCustomerProductDashboardStats(summaryDetailRequest);


        // The listener reads fromDate and toDate only when download() runs, so it uses whatever
        // dates onCreate left in them.
        download.setOnClickListener(clickedView -> {
            String planEndDate = SharedPreferencesManager.getSharedString(CustomerProductActivity.this, "plan_end_date");
            // An empty plan_end_date preference shows the premium-feature dialog instead of
            // starting a download.
            if (planEndDate.isEmpty()) {

                Utility.showPremiumFeature(CustomerProductActivity.this, false);
            } else {

                // On API 32 and lower the popup appears only when neither write nor read storage
                // permission is granted, so either one is enough to download; from API 33 the
                // download starts with no permission check.
                if (Build.VERSION.SDK_INT <= 32){
                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                        Utility.showdialogWritePermissionPopup(CustomerProductActivity.this, false);
                    } else {
                        download();

                    }
                }else {
                    download();
                }


            }
        });

        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // touch rv_plan directly.
        call.enqueue(new Callback<ProductStatsResponse>() {
            @Override
            public void onResponse(Call<ProductStatsResponse> call, Response<ProductStatsResponse> response) {
                // An unsuccessful response or a null body leaves the screen with no adapter set.
                if (response.isSuccessful() && response.body() != null) {

                    List<ProductStatsResponse.ProductData> list = response.body().getData();

                    // For each area, in order of first appearance, myList holds a name item, then
                    // a row-marker item, then entries. An entry whose area was already seen is
                    // inserted after that area's last entry. For example, areas A, B, A
                    // give [A-name, marker, A1, A2, B-name, marker, B1].
                    List<ProductStatsResponse.ProductData> myList = new ArrayList<>();


                    // If getData returned null, list.size() throws inside this try; the exception
                    // is logged and the adapter still receives whatever myList holds, which can be
                    // empty.
                    try {

                        // Areas that already have a header in myList
                        Set<String> seen = new HashSet<>();
                        // Group the entries under one header per area
                        for (int i = 0; i < list.size(); i++) {

                            ProductStatsResponse.ProductData areaWise = list.get(i);
                            String product_name = areaWise.getProduct_name();
                            String area = areaWise.getArea();
                            String customerName = areaWise.getCustomer_name();
                            String address = areaWise.getAddress();
                            double qty = areaWise.getQty();
                            String start_date = areaWise.getStart_date();
                            String end_date = areaWise.getEnd_date();
                            int active_yn = areaWise.getActive_yn();


                            // Null, empty and literal "bl@nk" areas all collapse into one "No
                            // Area" group, so they share a single header.
                            if (area == null || area.isEmpty() || area.equalsIgnoreCase("bl@nk")) {
                                area = "No Area";
                            }
                            if (seen.contains(area)) {

                                // A new item is filled field by field rather than reusing
                                // areaWise, so only these eight fields reach the adapter.
                                ProductStatsResponse.ProductData areaWise2 = new ProductStatsResponse.ProductData();
                                areaWise2.setProduct_name(product_name);
                                areaWise2.setArea(area);
                                areaWise2.setCustomer_name(customerName);
                                areaWise2.setAddress(address);
                                areaWise2.setQty(qty);
                                areaWise2.setStart_date(start_date);
                                areaWise2.setEnd_date(end_date);
                                areaWise2.setActive_yn(active_yn);

                                // Walks back from the end to just after the nearest item whose
                                // area equals this one. For example, with [A-name, marker, A1,
                                // B-name, marker, B1] and a new A entry, pos goes 6, 5, 4, 3 and
                                // stops because A1 has area A, so the entry is inserted at index
                                // 3.
                                int pos = myList.size();
                                while (pos > 0 && !area.equals(myList.get(pos - 1).getArea())) {
                                    pos--;
                                }
                                myList.add(pos, areaWise2);

                            } else {
                                // First entry of this area: add the area header and row marker, then remember the area
                                String areaName = area;

                                // The header item gets only setAreaName and the marker only
                                // setRow(true); neither is given an area through setArea.
                                ProductStatsResponse.ProductData areaName1 = new ProductStatsResponse.ProductData();
                                areaName1.setAreaName(areaName);

                                ProductStatsResponse.ProductData areaWise1 = new ProductStatsResponse.ProductData();
                                areaWise1.setRow(true);
                                myList.add(areaName1);
                                myList.add(areaWise1);


                                ProductStatsResponse.ProductData areaWise2 = new ProductStatsResponse.ProductData();
                                areaWise2.setProduct_name(product_name);
                                areaWise2.setArea(area);
                                areaWise2.setCustomer_name(customerName);
                                areaWise2.setAddress(address);
                                areaWise2.setQty(qty);
                                areaWise2.setStart_date(start_date);
                                areaWise2.setEnd_date(end_date);
                                areaWise2.setActive_yn(active_yn);


                                myList.add(areaWise2);

                                // The area is recorded only after its header and first entry are
                                // added, so every later entry for it takes the insert branch
                                // above.
                                seen.add(area);

                            }

                        }
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    // A new adapter and layout manager are attached on each successful response.
                    CustomerProductAdapter adapter = new CustomerProductAdapter(CustomerProductActivity.this, myList);

                    if (rv_plan != null) {

                        rv_plan.setLayoutManager(new LinearLayoutManager(CustomerProductActivity.this));
                        rv_plan.setAdapter(adapter);

                    }


                }

            }


            // Failures are ignored, so the list stays empty and the user is shown nothing.
            @Override
            public void onFailure(Call<ProductStatsResponse> call, Throwable t) {
            }
        });


    }

    /**
     * Rebuilds the list request with download set to 1 and passes it to DownloadService as the
     * "request_summary" extra, so SummaryDetailRequest has to remain Serializable or Parcelable
     * for putExtra.
     */
    private void download() {

        SummaryDetailRequest summaryDetailRequest = new SummaryDetailRequest();
        summaryDetailRequest.setId(17);
        summaryDetailRequest.setFromDate(fromDate);
        summaryDetailRequest.setToDate(toDate);
        summaryDetailRequest.setDownload(1);


        Intent intent = new Intent(CustomerProductActivity.this, DownloadService.class);
        intent.putExtra("request_summary", summaryDetailRequest);
        // From Android O a service started this way must call startForeground soon after it
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startForegroundService(intent);

        } else {

            startService(intent);
        }
        // The toast confirms only that the request was handed to the service, not that the file is
        // ready.
        Toast.makeText(CustomerProductActivity.this, R.string.report_download_progress_message, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onResume() {

        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow enabled in onCreate closes the activity; any other item goes to the
        // default handling.
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }



    /**
     * Replaces the base context with the one LocaleHelper.onAttach returns before the activity
     * uses it.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
