/*
 * Shows the delivery changes for one day, grouped by delivery name, and lets the user step one day
 * back or forward with two arrows. fromDate and toDate always hold the same day: onCreate sets
 * them to the current date, and each arrow moves both and calls loadApi again. loadApi sends a
 * request with id 16 to the agent or regular endpoint by role and keeps the newest call in
 * currentCall, so older replies are ignored. It then flattens the reply for DeliveryDataAdapter.
 * The download button stays hidden until a reply with rows arrives, and then hands the same day to
 * DownloadService through download().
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.Adapter.DeliveryDataAdapter;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.DeliveryResoponse;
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

public class DeliveryDataActivity extends AppCompatActivity {
    /**
     * Empty until onCreate fills them, and still empty if DateGeneral throws ParseException.
     */
    private String fromDate="";
    private String toDate="";

    private RecyclerView rv_plan;
    private DeliveryDataAdapter adapter;
    private TextView todaychangeDate,fcl_tv_empty_list;

    private ImageView download;

    /**
     * The most recently enqueued call; both callbacks compare against it to drop replies from
     * calls that a later arrow tap has replaced.
     */
    private Call<DeliveryResoponse> currentCall;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_data);

      rv_plan=findViewById(R.id.rv_plan);
        Toolbar toolbar = findViewById(R.id.my_toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.changesinTodayDelivery);

        try {
         DateGeneral dateGeneral = new DateGeneral();

         fromDate =  dateGeneral.format_date_db();
            toDate =  dateGeneral.format_date_db();



        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        // Hidden at first; loadApi shows it only when a reply produces rows, and hides it again on
        // an empty reply or a failure.
        download = toolbar.findViewById(R.id.download);
        download.setVisibility(View.GONE);
        ImageView todayarrorLeft = findViewById(R.id.todayarrorLeft);
        ImageView todayarrorRight = findViewById(R.id.todayarrorRight);
        todaychangeDate = findViewById(R.id.todaychangeDate);
        fcl_tv_empty_list = findViewById(R.id.fcl_tv_empty_list);






        // An empty plan_end_date shows the premium dialog. On API 32 and lower the permission
        // popup appears only when neither read nor write storage permission is granted; otherwise
        // download() runs.
        download.setOnClickListener(clickedView -> {
            String planEndDate = SharedPreferencesManager.getSharedString(DeliveryDataActivity.this, "plan_end_date");
            if (planEndDate.isEmpty()){

                Utility.showPremiumFeature(DeliveryDataActivity.this,false);
            }else {

                if (Build.VERSION.SDK_INT <= 32) {
                    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                        Utility.showdialogWritePermissionPopup(DeliveryDataActivity.this, false);
                    } else {
                        download();

                    }
                }else {
                    download();
                }


            }

        });
        // The label shows the date string in the same format that is sent to the server.
        todaychangeDate.setText(fromDate);
        loadApi();

        // Step back one day
        todayarrorLeft.setOnClickListener(clickedView -> {
            try {
                // Stepping back sets both dates to the previous day; if fromDate cannot be parsed
                // it stays as it was, and the same day is loaded again.
                fromDate = DateGeneral.get_prev_date_from_Date(DateGeneral.getDateFromDbDateTime(fromDate));
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            toDate = fromDate;
            todaychangeDate.setText(fromDate);

            loadApi();
        });


        todayarrorRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // There is no upper limit, so repeated taps can request days after today.
                    fromDate = DateGeneral.get_next_date_from_DateGeneral(DateGeneral.getDateFromDbDateTime(fromDate));
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
                toDate = fromDate;


                todaychangeDate.setText(fromDate);
                loadApi();
            }
        });






    }

    private void loadApi() {
        // Built with the v5 media type; for agents it is replaced by a v6 service before the call
        // is made.
        UserListInterface userListInterface1 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");

        // create the request
        SummaryDetailRequest summaryDetailRequest = new SummaryDetailRequest();
        // Id 16 is shared with download(), which differs only by setting the download flag to 1.
        summaryDetailRequest.setId(16);
        summaryDetailRequest.setFromDate(fromDate);
        summaryDetailRequest.setToDate(toDate);
        summaryDetailRequest.setDownload(0);

        // make the Api Call
        Call<DeliveryResoponse> call;

        if (SharedPreferencesManager.isRoleAgent()){

            userListInterface1 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");

            call = userListInterface1.getDeliveryDataApiAgent(summaryDetailRequest,"api/agent/show-summary-detail");
        }
        else
            call = userListInterface1.getDeliveryApi(summaryDetailRequest);


        // Set before enqueue so the check in the callbacks treats this call as current; the check
        // relies on Retrofit passing the enqueued Call object to the callback.
        currentCall = call;
        call.enqueue(new Callback<DeliveryResoponse>() {
            @Override
            public void onResponse(Call<DeliveryResoponse> call, Response<DeliveryResoponse> response) {
                // A reply to a call that is no longer current is dropped, so quick arrow taps
                // cannot show an earlier day's data.
                if (call != currentCall) return;
                if (response.isSuccessful() && response.body() != null) {

                    // Each delivery becomes a name item, a header marker and then its own items.
                    // For example, deliveries X with two items and Y with one give [X, marker, x1,
                    // x2, Y, marker, y1], which is seven rows.
                    List<DeliveryResoponse.Delivery> list =  response.body().getData();

                    List<DeliveryResoponse.Items> items = new ArrayList<>();


                    for (int i = 0; i < list.size(); i++) {

                        DeliveryResoponse.Delivery deliveryWise = list.get(i);

                        DeliveryResoponse.Items deliveryName = new DeliveryResoponse.Items();
                        // Null, empty or "bl@nk" names are shown as "No Area".
                        if (deliveryWise.getName() == null || deliveryWise.getName().isEmpty() || deliveryWise.getName().equalsIgnoreCase("bl@nk"))
                        {
                            deliveryName.setName("No Area");
                        } else {
                            deliveryName.setName(deliveryWise.getName());
                        }



                        items.add(deliveryName);

                        DeliveryResoponse.Items deliveryName_row = new DeliveryResoponse.Items();

                        deliveryName_row.setHeader(true);
                        items.add(deliveryName_row);

                        // The server's items are added as they are, without copying.
                        items.addAll(deliveryWise.getItems());

                    }


                    // Every delivery adds two rows even when it has no items, so this list is
                    // empty only when the server returned no deliveries.
                    if (items.isEmpty()) {
                        fcl_tv_empty_list.setVisibility(View.VISIBLE);
                        download.setVisibility(View.GONE);
                        rv_plan.setVisibility(View.GONE);
                    } else {
                        fcl_tv_empty_list.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                        rv_plan.setVisibility(View.VISIBLE);

                    }
                   // A new adapter and layout manager replace the old ones on every current reply.
                   adapter = new DeliveryDataAdapter(DeliveryDataActivity.this, items);

                    if (rv_plan != null) {
                        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext(),
                                LinearLayoutManager.VERTICAL, false);
                        // Tells the RecyclerView that its own size does not depend on the adapter
                        // contents, so list changes do not resize the view.
                        rv_plan.setHasFixedSize(true);
                        rv_plan.setLayoutManager(linearLayoutManager);

                        rv_plan.setAdapter(adapter);

                    }


                }

            }


            @Override
            public void onFailure(Call<DeliveryResoponse> call, Throwable t) {
                // Only a failure of the current call shows the empty message; failures of older
                // calls are ignored.
                if (call != currentCall) return;
                fcl_tv_empty_list.setVisibility(View.VISIBLE);
                download.setVisibility(View.GONE);
                rv_plan.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Requests the day shown on screen as a download, with flag 1, through the "request_summary"
     * extra; from Android O the service is started in the foreground.
     */
    private void download() {
        SummaryDetailRequest summaryDetailRequest = new SummaryDetailRequest();
        summaryDetailRequest.setId(16);
        summaryDetailRequest.setFromDate(fromDate);
        summaryDetailRequest.setToDate(toDate);
        summaryDetailRequest.setDownload(1);


        Intent intent = new Intent(DeliveryDataActivity.this, DownloadService.class);
        intent.putExtra("request_summary", summaryDetailRequest);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startForegroundService(intent);

        } else {

            startService(intent);
        }
        Toast.makeText(DeliveryDataActivity.this, R.string.report_download_progress_message, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The home arrow enabled in onCreate closes the activity; any other item goes to the
        // default handling.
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
