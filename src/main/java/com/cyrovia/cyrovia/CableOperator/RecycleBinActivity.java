/*
 * Shows the deleted customers held in the recycle bin for a date range, and lets the user pick a
 * new range and search the list. onCreate wires up the toolbar, list and date dialog, then loads
 * the span from the first day of the current month to today. A range chosen in the dialog reaches
 * onUpdate, which reloads through the same path. Each load runs GetDeleteCustomer: onPreExecute
 * shows a progress dialog, doInBackground makes the blocking request in
 * getDeletedCustomerFromServer, and onPostExecute either installs a fresh DeletedCustomerAdapter
 * and moves the search box's TextWatcher to it, or shows an empty-range message.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.Adapter.DeletedCustomerAdapter;
import com.cyrovia.cyrovia.Dialog.DateDialog;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerAtServer;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.DateSendDeleteCustomer;
import com.cyrovia.cyrovia.model.DeletedCustomer;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class RecycleBinActivity extends AppCompatActivity implements DateDialog.OnDateUpdate {
    private RecyclerView rv_recycleView;
    private TextView fcl_tv_empty_list;
    /**
     * Built once in onCreate with this activity as its listener, so every confirmed range comes
     * back through onUpdate.
     */
    private DateDialog dateDialog;
    private EditText et_search;
    /**
     * The watcher currently attached to et_search; it is swapped on each non-empty load so typing
     * filters only the newest adapter.
     */
    private TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.recyclebin);
        }

        dateDialog = new DateDialog(this, this, 0);

        rv_recycleView = findViewById(R.id.rv_recycleView);
        fcl_tv_empty_list = findViewById(R.id.fcl_tv_empty_list);
        rv_recycleView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rv_recycleView.getContext(),
                DividerItemDecoration.VERTICAL);
        rv_recycleView.addItemDecoration(dividerItemDecoration);
        et_search = findViewById(R.id.et_search);
        // If DateGeneral throws ParseException here, it is only logged and no load starts, so the
        // views keep their layout defaults.
        try {
            apiCall(false,new DateGeneral().setFirstDayOfMonth().format_date_db(), new DateGeneral().format_date_db() );
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Builds a new executor on every call (core 60, max 80 threads, queue of 80). Calling shutdown
     * right after submitting still lets the submitted task run, but the pool accepts nothing more
     * and its threads end once idle. Every call in this activity passes false for
     * isCallCustomerIndex.
     */
    public void apiCall(boolean isCallCustomerIndex, String startDate, String endDate) {
        BlockingQueue<Runnable> cablePoolWorks = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10,
                TimeUnit.SECONDS, cablePoolWorks);
        // No parameters are passed; doInBackground works only from the fields set in the
        // constructor.
        new GetDeleteCustomer(isCallCustomerIndex, startDate,endDate).executeOnExecutor(pool);
        pool.shutdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_summary_detail, menu);
        // The menu layout is shared with the summary detail screen, so the agent-wise item is
        // hidden and only the date picker item is shown.
        MenuItem dateMenu =menu.findItem(R.id.action_date);
        menu.findItem(R.id.agentWise).setVisible(false);
        dateMenu.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }else if(id == R.id.action_date){
            dateDialog.show();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach before attaching, so resources
        // resolve through whatever context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onUpdate(String fromDate, String toDate) {
        // Reloads with the dialog's strings passed unchanged to the server request.
        apiCall(false,fromDate,toDate);
    }

    /**
     * Uses the synchronous Retrofit execute, so it must run off the main thread; here it is only
     * called from doInBackground. A non-2xx response gives null, and a 2xx response may still give
     * a null body. Network or parse exceptions are left to the caller.
     */
    private DeletedCustomer getDeletedCustomerFromServer(String startDate, String endDate) throws Exception {
        Call<DeletedCustomer> balancesCaller = UserListService
                .createService(UserListInterface.class, "application/x.cyrovia.v8+json")
                .GetDeleteCustomerFromServer(new DateSendDeleteCustomer(startDate,endDate),
                        "/api/customers/get-delete-customers");
        Response<DeletedCustomer> response = balancesCaller.execute();
        if (response.isSuccessful()) {
            return response.body();
        } else {
            Log.d("tag", "getBalancesFromServer returned: " + response.message());
            return null;
        }
    }

    /**
     * The progress type is never published; only the final list reaches onPostExecute.
     */
    class GetDeleteCustomer extends AsyncTask<String, List<CustomerAtServer>, List<CustomerAtServer>> {
        private final boolean isCallCustomerIndex;
        private final String startDate,endDate;

        public GetDeleteCustomer(boolean isCallCustomerIndex, String startDate, String endDate) {
            this.isCallCustomerIndex = isCallCustomerIndex;
            this.endDate = endDate;
            this.startDate = startDate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showProgressDialog(RecycleBinActivity.this, getString(R.string.loadingdot));
        }

        @Override
        protected List<CustomerAtServer> doInBackground(String... strings) {
            try {
                List<CustomerAtServer> customersAtServer = new ArrayList<>();

                DeletedCustomer deletedCustomer = RecycleBinActivity.this.getDeletedCustomerFromServer(startDate,endDate);

                // A null body or null customer list becomes an empty list. null is returned only
                // when an exception is caught, and onPostExecute treats both the same way.
                if (deletedCustomer != null
                        && deletedCustomer.getCustomers()!=null) {
                    customersAtServer.addAll(deletedCustomer.getCustomers());

                }
                return customersAtServer;
            } catch (Exception e) {
                Log.d("Exception", e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<CustomerAtServer> customers) {
            // The progress dialog is hidden before either branch, so it closes on success, on
            // empty results and on failure.
            Utility.hideProgressDialog();
            if (customers != null && !customers.isEmpty()) {
                rv_recycleView.setVisibility(View.VISIBLE);
                fcl_tv_empty_list.setVisibility(View.GONE);
                // A new adapter is built for each load, so a result fully replaces the previous
                // list. The range is passed in with it.
                DeletedCustomerAdapter deletedCustomerAdapter = new DeletedCustomerAdapter(customers,RecycleBinActivity.this,startDate,endDate);
                rv_recycleView.setAdapter(deletedCustomerAdapter);
                if (isCallCustomerIndex) {
                    Utility.customerIndex(RecycleBinActivity.this);
                }
                // Without removing the old watcher, every reload would add another listener that
                // keeps filtering a stale adapter.
                if (searchWatcher != null) {
                    et_search.removeTextChangedListener(searchWatcher);
                }
                searchWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Reads the whole current text from the field rather than from the change
                        // arguments, so each keystroke filters on the full query.
                        String newText = et_search.getText().toString();
                        deletedCustomerAdapter.filterSTR(newText);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                et_search.addTextChangedListener(searchWatcher);

            } else {
                rv_recycleView.setVisibility(View.GONE);
                fcl_tv_empty_list.setVisibility(View.VISIBLE);
                // The message appends the queried range, e.g. "<not_in_range text>\n Date: <start>
                // to <end>", using the same strings that were sent to the server.
                String datratange= RecycleBinActivity.this.getString(R.string.not_in_range)+"\n Date: "+startDate+" to "+endDate;
                fcl_tv_empty_list.setText(datratange);
                // Runs on the empty path too, so a flagged load always ends by calling
                // customerIndex, whatever the result.
                if (isCallCustomerIndex) {
                    Utility.customerIndex(RecycleBinActivity.this);
                }
            }
        }
    }

}
