/*
 * Shows a paged list of online transactions for a chosen date range and search text, with received
 * and transferred totals, and can share the fetched rows as a PDF through WhatsApp or WhatsApp
 * Business. Every load goes through RetrieveFeedTask, which calls getTransactionsFromServer on a
 * background executor. It then either fills the list through UpdateUI or, when shareListClicked is
 * set, builds and sends a PDF through createPdf. The filter dialog, the search box and the range
 * cards all restart paging through getTransactionsFromPageOne, and scrolling to the end of the
 * list loads the next page. Page number, totals, range, search text and isLoading are activity
 * fields shared between the UI thread and the task; isLoading keeps scroll loads and share
 * requests from starting while a task runs.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.TransactionsIndex.Transactions;
import com.cyrovia.cyrovia.model.TransactionsIndex.TransactionsIndexResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.angmarch.views.NiceSpinner;

import retrofit2.Response;

/**
 * The menu, the filter dialog, the paging task and the PDF drawing communicate through the fields
 * below rather than through parameters, so a change to one field affects every path that reads it.
 */
public class TransactionsActivity extends AppCompatActivity {

    private RecyclerView rv_transactions;
    private Recycler_Adapter_Transaction recycler_adapter_transaction;
    private Context mContext;
    private RelativeLayout relativeLayout;
    /**
     * Sent as the "search" query parameter on every request. It starts empty, and the key is sent
     * even when it is empty.
     */
    private String searchTransaction = "";
    /**
     * Backs only the first adapter. Once page one arrives, UpdateUI builds a new adapter on the
     * fetched list, and later pages go through addList instead of into this list.
     */
    private final List<Transactions> transactions = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * True from onPreExecute until onPostExecute of any RetrieveFeedTask. The scroll listener and
     * both share buttons return early while it is set.
     */
    private boolean isLoading;
    /**
     * Last page number reported by the server for list loads. Scrolling stops fetching once
     * currentpageNumber reaches it.
     */
    private int totalPage;
    /**
     * One-based number of the page last requested. It is reset to 1 by getTransactionsFromPageOne
     * and stepped back by onPostExecute when a later page fails.
     */
    private int currentpageNumber = 1;
    private TextView tv_total_amt, tv_total_trans, tv_range_total;
    private NiceSpinner spin_monthly;
    /**
     * The active range, sent as from_date and to_date. It starts at the first day of the current
     * month and runs through today. The filter dialog edits copies and replaces these only on
     * Filter or on a range card.
     */
    private DateGeneral fromDate = new DateGeneral().setFirstDayOfMonth();
    private DateGeneral toDate = new DateGeneral();
    private RelativeLayout tv_share;
    /**
     * When true, the running task is a share request. The request carries pdf=1, the response goes
     * into transactionsAtServerShare and the Temp totals, and onPostExecute builds the PDF instead
     * of updating the list.
     */
    private boolean shareListClicked;
    private final List<Transactions> transactionsAtServerShare = new ArrayList<>();
    private TextView tv_msg;
    /**
     * recieved and transferred are the totals shown on screen. The Temp pair holds the totals from
     * a share response, so a share never changes the on-screen figures.
     */
    private Double recieved = 0.0, transferred = 0.0, recievedTemp = 0.0, transferredTemp = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        mContext = this;
        setUpViews();
        setClickListeners();
        // Installs a VM policy built with no detections, replacing any VM policy set earlier in
        // the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // First load: page one of the default range with an empty search, run on the executor from
        // Utility.getExecutor().
        new RetrieveFeedTask(false).executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber));

    }

    private void setClickListeners() {
        // Both callbacks are empty, so picking a spinner entry changes neither the range nor the
        // list.
        spin_monthly.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Tapping the range summary opens the same filter dialog as the menu filter action.
        tv_range_total.setOnClickListener(view -> filterExpenseDialog());
        tv_share.setOnClickListener(view -> {
            // On API level 32 and below the storage permissions are checked first. Above that
            // level the share dialog opens directly.
            if (Build.VERSION.SDK_INT <= 32) {
                // The popup appears only when both write and read permission are missing. If
                // either one is granted, the share dialog opens.
                if ((ContextCompat.checkSelfPermission(TransactionsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(TransactionsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(TransactionsActivity.this, false);
                } else {
                    showdialogWhatsapps();
                }
            } else {
                showdialogWhatsapps();
            }
        });
    }

    private void setUpViews() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.transaction_label);
        }
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.loadingdot));
        tv_share = findViewById(R.id.tv_share);
        // The RecyclerView gets an adapter on the empty field list before the first response.
        // UpdateUI replaces it when page one arrives.
        recycler_adapter_transaction = new Recycler_Adapter_Transaction(mContext, transactions);
        rv_transactions = findViewById(R.id.rv_transaction);
        rv_transactions.setAdapter(recycler_adapter_transaction);
        layoutManager = new LinearLayoutManager(mContext);
        rv_transactions.setLayoutManager(layoutManager);
        tv_total_amt = findViewById(R.id.tv_total_paymnt);
        tv_total_trans = findViewById(R.id.tv_transferred);
        tv_range_total = findViewById(R.id.tv_range_total);
        tv_msg = findViewById(R.id.tv_msg);
        tv_msg.setSelected(true);
        spin_monthly = findViewById(R.id.spin_month);
        // The spinner gets a single placeholder entry from R.string.month.
        List<String> dataset = new ArrayList<>();
        dataset.add(getString(R.string.month));
        spin_monthly.attachDataSource(dataset);
        // setUpViews runs only from onCreate, so this check happens once per creation of the
        // activity and not on every load.
        initSyncIfNotificationClicked();
        // Keeps the soft keyboard hidden when the window gains focus, so it does not open over the
        // list on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        relativeLayout = findViewById(R.id.relative_layout);
    }

    /**
     * Opens a two-choice share dialog. Each choice starts a share-mode RetrieveFeedTask, and the
     * isWhatsapp flag passed to the task picks the target package later in createPdf: false for
     * the business entry, true for the plain one. Neither click dismisses the dialog, so it stays
     * open while the task runs.
     */
    private void showdialogWhatsapps() {
        Dialog dialog = new Dialog(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bottomsheet_whatsapp_share, null, false);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            // A transparent window background means only the inflated layout's own drawing is
            // visible, without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        LinearLayout ll_whatsapp_business = view.findViewById(R.id.ll_whatsapp_business);
        LinearLayout ll_whatsapp = view.findViewById(R.id.ll_whatsapp);
        ll_whatsapp_business.setOnClickListener(view1 -> {
            // A share tap is ignored while any load is running, because both would write the
            // shared fields such as shareListClicked and the totals.
            if (isLoading)
                return;
            shareListClicked = true;
            // Cleared so the new PDF holds only rows from this response. The request uses the
            // current page number, not page one.
            transactionsAtServerShare.clear();
            new RetrieveFeedTask(false).executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber));
        });
        ll_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoading)
                    return;
                shareListClicked = true;
                transactionsAtServerShare.clear();
                new RetrieveFeedTask(true).executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber));
            }
        });
        dialog.show();

    }

    /**
     * Enqueues the one-time sync when the launching intent carries the extra "sync" with the value
     * "sync". Under ExistingWorkPolicy.KEEP the request is dropped if unique work named "SYNC" is
     * already pending or running.
     */
    private void initSyncIfNotificationClicked() {
        if (getIntent().getExtras() != null) {
            String sync = getIntent().getExtras().getString("sync");
            if (sync != null && sync.equals("sync")) {
                WorkManager.getInstance(this).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back by calling the superclass back handling directly.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        // Edit opens CredentialsActivity and finishes this one, so going back from there does not
        // return to this list.
        if (id == R.id.action_edit) {
            Intent i = new Intent(this, CredentialsActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is the one LocaleHelper.onAttach returns, so getString and other
        // resources in this activity resolve through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_transacions, menu);
        MenuItem action_searchE = menu.findItem(R.id.action_searchE);
        MenuItem action_filterE = menu.findItem(R.id.action_filterE);
        SearchView actionView = (SearchView) MenuItemCompat.getActionView(action_searchE);
        action_filterE.setOnMenuItemClickListener(item -> {
            filterExpenseDialog();
            return true;
        });
        // Menu creation can run again while the activity lives. Restoring the query keeps the box
        // showing the active search, and a non-empty search leaves the box expanded.
        actionView.setQuery(searchTransaction, false);
        if (!(searchTransaction.isEmpty()))
            actionView.setIconified(false);
        actionView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit clears the search. In both cases paging restarts from page one
                // with the current range.
                if (TextUtils.isEmpty(query))
                    searchTransaction = "";
                else
                    searchTransaction = query;
                getTransactionsFromPageOne();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                return false;
            }
        });
        // Closing the box clears the search and reloads page one. Returning false lets SearchView
        // still run its own close handling.
        actionView.setOnCloseListener(() -> {
            searchTransaction = "";
            getTransactionsFromPageOne();
            return false;
        });
        return true;
    }

    /**
     * Builds the range and filter dialog. It works on the local copies fromdate and todate. The
     * two range cards write the fields at once and reload. The date pickers change only the
     * copies, and the Filter button commits the copies together with the search text.
     */
    private void filterExpenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_light);
        View v1 = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_expese, null);
        TextView last_month_desc = v1.findViewById(R.id.last_month_desc);
        TextView current_month_desc = v1.findViewById(R.id.current_month_desc);
        builder.setView(v1);
        AlertDialog dialog = builder.create();
        dialog.show();
        CardView cv_range_currentMonth = v1.findViewById(R.id.cv_range_currentMonth);
        CardView cv_range_lastMonth = v1.findViewById(R.id.cv_range_lastMonth);
        LinearLayout ll_from_date = v1.findViewById(R.id.ll_from_date);
        LinearLayout ll_to_date = v1.findViewById(R.id.ll_to_date);
        TextView tv_next = v1.findViewById(R.id.tv_next);
        TextView rf_tv_to_date_value = v1.findViewById(R.id.rf_tv_to_date_value);
        TextView rf_tv_from_date_value = v1.findViewById(R.id.rf_tv_from_date_value);
        EditText searchView = v1.findViewById(R.id.searchView);
        last_month_desc.setText(getString(R.string.totaltransactionsoflastmonth));
        current_month_desc.setText(getString(R.string.totaltransactionsofcurrentmonth));
        // The search box is hidden but still filled with the current search below, so Filter
        // resubmits that search unchanged.
        searchView.setVisibility(View.GONE);
        tv_next.setText(R.string.filter);
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
            }
            return false;
        });
        searchView.setText(searchTransaction);
        // A null field falls back to the same default the field starts with.
        DateGeneral fromdate = fromDate == null ? new DateGeneral().setFirstDayOfMonth() : copyDate(fromDate);
        // These locals are copies of fromDate and toDate. A date picked below changes the active
        // range only when Filter is pressed.
        DateGeneral todate = toDate == null ? new DateGeneral() : copyDate(toDate);
        // If formatting fails, the date labels are left unset, the exception is logged, and the
        // dialog still works.
        try {
            rf_tv_to_date_value.setText(todate.format_date_ui());
            rf_tv_from_date_value.setText(fromdate.format_date_ui());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        // Current month: first day of this month through today, written straight into the active
        // fields. The search text is left as it is.
        cv_range_currentMonth.setOnClickListener(view -> {
            fromDate = new DateGeneral().setFirstDayOfMonth();
            toDate = new DateGeneral();
            dialog.dismiss();
            getTransactionsFromPageOne();
        });
        // Last month: first through last day of the previous month, also written straight into the
        // fields before reloading.
        cv_range_lastMonth.setOnClickListener(view -> {
            fromDate = new DateGeneral().setFirstDayOfLastMonth();
            toDate = new DateGeneral().setLastDayOfLastMonth();
            dialog.dismiss();
            getTransactionsFromPageOne();
        });
        // Opens a picker at the copied from date. A pick is checked against todate and either kept
        // in the copy or reverted.
        ll_from_date.setOnClickListener(view -> {
            DatePickerDialog datePickerGeneralDialog = new DatePickerDialog(TransactionsActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // Saved copy of the old from date, used to undo the pick when a check below
                    // refuses it.
                    DateGeneral tempdate = new DateGeneral();
                    tempdate.setDay(fromdate.getDay());
                    tempdate.setMonth(fromdate.getMonth());
                    tempdate.setYear(fromdate.getYear());


                    // DatePicker months count from zero and DateGeneral months from one, hence
                    // month + 1 here and getMonth() - 1 when the dialog is built.
                    fromdate.setDay(day);
                    fromdate.setMonth(month + 1);
                    fromdate.setYear(year);
                    long diff = todate.getCorrectCal().getTimeInMillis() - fromdate.getCorrectCal().getTimeInMillis();

                    // The span between the dates is rounded to whole days and refused above 365. A
                    // span that rounds to 366 days reverts the pick; one of exactly 365 days is
                    // kept.
                    if (Math.abs(Math.abs((Math.round((double) Math.abs(diff) / TimeUnit.DAYS.toMillis(1))))) > 365) {
                        Toast.makeText(TransactionsActivity.this, getString(R.string.selectDatesInYearRange), Toast.LENGTH_SHORT).show();
                        fromdate.setDay(tempdate.getDay());
                        fromdate.setMonth(tempdate.getMonth());
                        fromdate.setYear(tempdate.getYear());
                        return;
                    }
                    // Refused when fromdate.greater(todate) holds. The saved values are restored
                    // and the label keeps showing the previous date.
                    if (fromdate.greater(todate)) {
                        Toast.makeText(TransactionsActivity.this, getString(R.string.invalidDateSelected), Toast.LENGTH_SHORT).show();
                        fromdate.setDay(tempdate.getDay());
                        fromdate.setMonth(tempdate.getMonth());
                        fromdate.setYear(tempdate.getYear());
                        return;
                    }
                    try {
                        rf_tv_from_date_value.setText(fromdate.format_date_ui());
                    } catch (ParseException e) {
                        Log.d("Exception", e.toString());
                    }
                }

            }, fromdate.getYear(), fromdate.getMonth() - 1, fromdate.getDay());
            // The from date cannot be later than the moment the picker opens.
            datePickerGeneralDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerGeneralDialog.show();
        });
        ll_to_date.setOnClickListener(view -> {
            // Mirrors the from picker, but edits todate and restores it from its own saved copy on
            // refusal.
            DatePickerDialog datePickerGeneralDialog = new DatePickerDialog(TransactionsActivity.this, (datePicker, year, month, day) -> {
                // Saved copy of the old to date, used to undo a refused pick.
                DateGeneral tempdate = new DateGeneral();
                tempdate.setDay(todate.getDay());
                tempdate.setMonth(todate.getMonth());
                tempdate.setYear(todate.getYear());


                todate.setDay(day);
                todate.setMonth(month + 1);
                todate.setYear(year);
                // Here the raw difference is rounded before taking the absolute value, so the
                // 365-day limit applies in both directions, as it does in the from picker.
                long diff = todate.getCorrectCal().getTimeInMillis() - fromdate.getCorrectCal().getTimeInMillis();
                if (Math.abs(Math.abs(Math.round((double) diff / TimeUnit.DAYS.toMillis(1)))) > 365) {
                    Toast.makeText(TransactionsActivity.this, getString(R.string.selectDatesInYearRange), Toast.LENGTH_SHORT).show();
                    todate.setDay(tempdate.getDay());
                    todate.setMonth(tempdate.getMonth());
                    todate.setYear(tempdate.getYear());
                    return;
                }
                // A from date after the new to date is refused, and the to date reverts.
                if (fromdate.greater(todate)) {
                    Toast.makeText(TransactionsActivity.this, getString(R.string.invalidDateSelected), Toast.LENGTH_SHORT).show();
                    todate.setDay(tempdate.getDay());
                    todate.setMonth(tempdate.getMonth());
                    todate.setYear(tempdate.getYear());
                    return;
                }
                try {
                    rf_tv_to_date_value.setText(todate.format_date_ui());
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
            }, todate.getYear(), todate.getMonth() - 1, todate.getDay());
            // Hides the calendar view so only the spinner-style fields are shown.
            datePickerGeneralDialog.getDatePicker().setCalendarViewShown(false);
            // The latest selectable instant is one second before the picker opens.
            datePickerGeneralDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
            datePickerGeneralDialog.show();
        });
        // Filter commits the edited copies as the active range, together with the search text,
        // then reloads from page one. After this the copies are the fields themselves, so a later
        // dialog copies them again through copyDate before editing.
        tv_next.setOnClickListener(view -> {
            searchTransaction = TextUtils.isEmpty(searchView.getText()) ? "" : searchView.getText().toString();
            fromDate = fromdate;
            toDate = todate;
            dialog.dismiss();
            getTransactionsFromPageOne();

        });


    }

    /**
     * Copies day, month and year only. Dialog edits work on such copies, so they never reach the
     * active range until committed.
     */
    private DateGeneral copyDate(DateGeneral date) {
        DateGeneral copy = new DateGeneral();
        copy.setDay(date.getDay());
        copy.setMonth(date.getMonth());
        copy.setYear(date.getYear());
        return copy;
    }

    /**
     * Restarts paging: page and page count go back to one and the on-screen totals to zero, then
     * page one is requested. When page one arrives, UpdateUI sets a fresh adapter on its rows,
     * which drops the rows of the previous range or search.
     */
    private void getTransactionsFromPageOne() {
        currentpageNumber = 1;
        totalPage = 1;
        recycler_adapter_transaction = new Recycler_Adapter_Transaction(this);
        recieved = 0.0;
        transferred = 0.0;
        new RetrieveFeedTask(false).executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber));
    }


    /**
     * Runs one page request. doInBackground writes activity fields on the background thread and
     * onPostExecute reads them on the main thread. isWhatsapp matters only in share mode.
     */
    class RetrieveFeedTask extends AsyncTask<String, List<Transactions>, List<Transactions>> {
        /**
         * Server message for a list load, shown when non-empty. Share loads leave it empty.
         */
        String message = "";
        private final boolean isWhatsapp;
        /**
         * Set when the request or reading its body throws, so onPostExecute can tell a failure
         * from an empty page.
         */
        private boolean failed;

        public RetrieveFeedTask(boolean isWhatsapp) {
            this.isWhatsapp = isWhatsapp;
        }

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the background work starts, so a scroll or share tap
            // that follows sees it at once.
            isLoading = true;
            super.onPreExecute();
        }

        /**
         * values[0] is the page number as text. getTransactionsFromServer makes a blocking
         * Retrofit execute call, which is why it runs here and not on the main thread. If that
         * call or getData throws, the empty list created below is returned with failed set.
         */
        protected List<Transactions> doInBackground(String... values) {
            List<Transactions> transactions1 = new ArrayList<>();
            try {
                // A non-2xx response comes back as null. The dereference then throws, is logged
                // below, and the task is marked as failed, so onPostExecute can tell a failed
                // request from an empty one.
                TransactionsIndexResponse transactionsIndexResponse = getTransactionsFromServer(values[0]);
                transactions1 = transactionsIndexResponse.getData();
                // Share mode keeps its rows and totals apart from the list state. totalPage and
                // message are not touched, so paging of the on-screen list is unaffected.
                if (shareListClicked) {
                    transactionsAtServerShare.addAll(transactions1);
                    recievedTemp = transactionsIndexResponse.getTotalRecieved();
                    transferredTemp = transactionsIndexResponse.getTotalTransferred();
                } else {
                    // List mode overwrites the on-screen totals with this response's totals and
                    // takes the page count from getLastPage.
                    recieved = transactionsIndexResponse.getTotalRecieved();
                    transferred = transactionsIndexResponse.getTotalTransferred();
                    totalPage = transactionsIndexResponse.getLastPage();
                    message = transactionsIndexResponse.getMessage();
                }

            } catch (Exception e) {
                failed = true;
                try {

                    Log.d("Exception", e.toString());
                } catch (Exception ex) {
                    Log.d("Exception", ex.toString());
                }
            }
            return transactions1;
        }

        protected void onPostExecute(List<Transactions> result) {
            Utility.hideProgressDialog();
            try {
                // The range label is updated in both modes and before any branch, so the PDF built
                // below prints the current range from this label.
                tv_range_total.setText(getString(R.string.bill_date_range, fromDate.format_date_ui(), toDate.format_date_ui()));
                // Once shown, the message stays visible. A later empty message does not hide it.
                if (!(TextUtils.isEmpty(message))) {
                    tv_msg.setText(message);
                    tv_msg.setVisibility(View.VISIBLE);
                }
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }


            // List mode clears isLoading so the scroll listener may fetch again.
            if (!shareListClicked) {
                isLoading = false;
                if (failed) {
                    // The failed page is requested again on the next scroll.
                    if (currentpageNumber > 1)
                        currentpageNumber--;
                } else if (result != null && !result.isEmpty()) {
                    // Rows are added before the totals are shown, and the empty-state layout is
                    // hidden.
                    UpdateUI(result);
                    tv_total_amt.setText(Utility.format_amount_in_cur(recieved));
                    tv_total_trans.setText(Utility.format_amount_in_cur(transferred));

                    relativeLayout.setVisibility(View.GONE);
                    rv_transactions.setVisibility(View.VISIBLE);
                } else {

                    // An empty page one means nothing matched: totals show zero and the
                    // empty-state layout replaces the list. An empty later page changes nothing on
                    // screen.
                    if (currentpageNumber == 1) {
                        int size = 0;
                        if (result != null) {
                            size = result.size();
                        }

                        tv_total_amt.setText(Utility.format_amount_in_cur(0));
                        tv_total_trans.setText(Utility.format_amount_in_cur(0));
                        relativeLayout.setVisibility(View.VISIBLE);
                        rv_transactions.setVisibility(View.GONE);
                    }

                }
            } else {
                // Share mode makes the share button's visibility follow whether this response had
                // rows. The flag is cleared before createPdf, so the next load is a list load.
                isLoading = false;
                if (result.isEmpty()) {
                    tv_share.setVisibility(View.GONE);
                } else {
                    tv_share.setVisibility(View.VISIBLE);
                }
                shareListClicked = false;
                // Builds the PDF from every row gathered for this share, with the share totals
                // formatted through Utility.
                createPdf(isWhatsapp, transactionsAtServerShare, Utility.format_amount_in_cur(recievedTemp), Utility.format_amount_in_cur(transferredTemp));

            }


        }


    }

    /**
     * Draws the rows on 400 by 600 point pages, writes the document to the file from
     * Utility.getFile, then sends it with an ACTION_SEND intent aimed at one app package. Page one
     * carries the logo, app name, merchant lines, totals, range and a table of up to 10 rows. Each
     * later page has the logo, app name, a higher-placed table header and up to 15 rows.
     */
    private void createPdf(boolean isWhatsapp, List<Transactions> transactionLists, String total_amt, String total_transferred) {
        String smsDisplayName = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        String smsDisplayNumber = SharedPreferencesManager.getSmsDisplayNumber();


        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo;
        PdfDocument.Page page;
        // The first page holds 10 rows, every following page 15
        int pageCounter = 1;
        if (transactionLists.size() <= 10) {
            pageCounter = 1;
        } else {
            // Example with 34 rows: (34 - 10) / 15 = 1, the remainder 9 adds one, and the first
            // page adds one more, giving 3 pages with rows 1-10, 11-25 and 26-34. With 25 rows:
            // (25 - 10) / 15 = 1, no remainder, plus the first page gives 2.
            pageCounter = (transactionLists.size() - 10) / 15;
            if (((transactionLists.size() - 10) % 15) != 0) {
                pageCounter = pageCounter + 1;
            }
            pageCounter = pageCounter + 1;
        }
        // The PageInfo page number starts at 1. Later pages take page_counter.
        pageInfo = new PdfDocument.PageInfo.Builder(400, 600, 1).create();
        page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        int newWidth = 30;
        int newHeight = 30;
        // The logo is scaled to 30 by 30, and its height is the base offset for every y coordinate
        // below. For example, the total amount line sits at 30 + 115 = 145.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
        canvas.drawBitmap(scaledBitmap, 20, 10, null);
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        canvas.drawText(getString(R.string.app_name), scaledBitmap.getWidth() + 30, scaledBitmap.getHeight() + 5, paint);


        paint.setTextSize(10);
        Paint tablePaint = new Paint();
        tablePaint.setColor(Color.parseColor("#e6f3fc"));
        Paint tableTextPaint = new Paint();
        tableTextPaint.setColor(Color.BLACK);
        tableTextPaint.setTextSize(10);
        tableTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint heading = new Paint();
        heading.setColor(Color.BLACK);
        heading.setTextSize(8);

        canvas.drawText(getString(R.string.merchantName), 15, scaledBitmap.getHeight() + 65, heading);
        canvas.drawText(getString(R.string.merchant) + " " + getString(R.string.mobile_number), 15, scaledBitmap.getHeight() + 80, heading);

        canvas.drawText(getString(R.string.total_amount), 15, scaledBitmap.getHeight() + 115, heading);       //Total Amount
        canvas.drawText(getString(R.string.amount_transferred), 15, scaledBitmap.getHeight() + 130, heading);      //Amount Transferred
        canvas.drawText(getString(R.string.date), 15, scaledBitmap.getHeight() + 145, heading);         //Date
        // Status colours: green for pending and settled amounts and for the settled label, red for
        // the pending label and for rows of any other type.
        Paint green = new Paint();
        green.setColor(Color.parseColor("#1b5e20"));
        green.setTextSize(8);

        Paint red = new Paint();
        red.setColor(Color.parseColor("#d50000"));
        red.setTextSize(8);

        Paint black = new Paint();
        black.setColor(Color.BLACK);
        black.setTextSize(8);


        canvas.drawText(total_amt, 200, scaledBitmap.getHeight() + 115, heading);       //Total Amount
        canvas.drawText(total_transferred, 200, scaledBitmap.getHeight() + 130, heading);      //Amount Transferred
        // The date line copies the on-screen range label, which onPostExecute set just before this
        // call.
        canvas.drawText(tv_range_total.getText().toString(), 200, scaledBitmap.getHeight() + 145, heading);         //Date

        // Merchant name and number come from SharedPreferencesManager and are printed in the value
        // column at x 200, beside the labels drawn at x 15.
        canvas.drawText(smsDisplayName, 200, scaledBitmap.getHeight() + 65, heading);                        //Merchant Name
        canvas.drawText(smsDisplayNumber, 200, scaledBitmap.getHeight() + 80, heading);                   //Mobile No


        // The footer sits 22 points above the bottom edge and 70 from the right. pageCounter is
        // the total computed above.
        canvas.drawText("Page " + 1 + " of " + pageCounter, canvas.getWidth() - 70, canvas.getHeight() - 22, heading);
        //Table Header
        int y_axis = 0;
        Paint tableHeaderPaint = new Paint();
        FirstPageHeading(canvas, scaledBitmap.getHeight());
        // Number of the page being drawn, compared against pageCounter, the planned total.
        int page_counter = 1;
        for (int i = 0; i < transactionLists.size(); i++) {
            Transactions transactions = transactionLists.get(i);

            // Alternate shading: odd indexes are grey, even indexes white.
            if (i % 2 != 0) {
                tableHeaderPaint.setColor(Color.parseColor("#ededed"));
            } else {
                tableHeaderPaint.setColor(Color.parseColor("#ffffff"));
            }
            String comments = transactions.getComment();
            String amount = Utility.format_amount_in_cur(transactions.getOlValue());     //Amount
            // The text after the first '~' is printed in the Name column, cut to 30 characters so
            // it fits before the amount column. A comment with nothing after '~' prints no name.
            String[] arr = comments.split("~");
            String date = transactions.getTxnTimestamp();
            String name = arr.length > 1 ? arr[1] : "";
            if (name.length() > 30)
                name = name.substring(0, 30);

            // If parsing fails, the row prints an empty date.
            String date_ui = "";
            try {
                date_ui = String.valueOf(new DateGeneral().format_date_time_ui_two(date));
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            // Page one rows start lower, below the summary block. The first row box spans height +
            // 211 to height + 238, so with the 30-point logo, row 10 ends at 30 + 238 + 9 * 27 =
            // 511. Later pages start at height + 71, so row 15 ends at 30 + 97 + 14 * 27 = 505.
            if (page_counter == 1) {
                canvas.drawRect(10, scaledBitmap.getHeight() + 211 + y_axis, canvas.getWidth() - 10, scaledBitmap.getHeight() + 238 + y_axis, tableHeaderPaint);
                canvas.drawText("" + (i + 1), 15, scaledBitmap.getHeight() + 226 + y_axis, heading);                //Index
                canvas.drawText(name, 60, scaledBitmap.getHeight() + 222 + y_axis, heading);         //Name
                canvas.drawText(date_ui, 60, scaledBitmap.getHeight() + 234 + y_axis, heading);      //DATE
                // Type id 1 with payout id 0 prints pending; type id 1 with payout id 1 or more
                // prints settled. In both cases the amount is green at x 200. Any other type
                // prints the amount in red at x 300 and a dash placeholder at x 200.
                if (transactions.getOnlinePayoutId() == 0 && transactions.getOlTypeId() == 1) {
                    canvas.drawText(getString(R.string.pending), 300, scaledBitmap.getHeight() + 226 + y_axis, red);               //Payment Status
                    canvas.drawText(amount, 200, scaledBitmap.getHeight() + 226 + y_axis, green);
                } else if (transactions.getOnlinePayoutId() >= 1 && transactions.getOlTypeId() == 1) {
                    canvas.drawText(getString(R.string.settled), 300, scaledBitmap.getHeight() + 226 + y_axis, green);               //Payment Status
                    canvas.drawText(amount, 200, scaledBitmap.getHeight() + 226 + y_axis, green);
                } else {
                    canvas.drawText(amount, 300, scaledBitmap.getHeight() + 226 + y_axis, red);
                    canvas.drawText("---", 200, scaledBitmap.getHeight() + 226 + y_axis, red);
                }
            } else {
                // The same row drawing, shifted up by 140 points to sit under the higher table
                // header on later pages.
                canvas.drawRect(10, scaledBitmap.getHeight() + 71 + y_axis, canvas.getWidth() - 10, scaledBitmap.getHeight() + 97 + y_axis, tableHeaderPaint);
                canvas.drawText("" + (i + 1), 15, scaledBitmap.getHeight() + 86 + y_axis, heading);                //Index
                canvas.drawText(name, 60, scaledBitmap.getHeight() + 82 + y_axis, heading);         //Name
                canvas.drawText(date_ui, 60, scaledBitmap.getHeight() + 94 + y_axis, heading);      //DATE
                if (transactions.getOnlinePayoutId() == 0 && transactions.getOlTypeId() == 1) {
                    canvas.drawText(getString(R.string.pending), 300, scaledBitmap.getHeight() + 86 + y_axis, red);               //Payment Status
                    canvas.drawText(amount, 200, scaledBitmap.getHeight() + 86 + y_axis, green);
                } else if (transactions.getOnlinePayoutId() >= 1 && transactions.getOlTypeId() == 1) {
                    canvas.drawText(getString(R.string.settled), 300, scaledBitmap.getHeight() + 86 + y_axis, green);               //Payment Status
                    canvas.drawText(amount, 200, scaledBitmap.getHeight() + 86 + y_axis, green);
                } else {
                    canvas.drawText(amount, 300, scaledBitmap.getHeight() + 86 + y_axis, red);
                    canvas.drawText("---", 200, scaledBitmap.getHeight() + 86 + y_axis, red);
                }
            }
            y_axis = y_axis + 27;

            // After the 10th row (index 9) of a list longer than 10, page one is finished and page
            // two started. With exactly 10 rows no second page is opened.
            if ((page_counter == 1) && (i == (10 - 1) && transactionLists.size() > 10)) {
                page_counter++;
                document.finishPage(page);
                // create a new page
                pageInfo = new PdfDocument.PageInfo.Builder(400, 600, page_counter).create();
                page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                canvas.drawBitmap(scaledBitmap, 20, 10, null);
                paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setTextSize(12);
                canvas.drawText(getString(R.string.app_name), scaledBitmap.getWidth() + 30, scaledBitmap.getHeight() + 5, paint);
                canvas.drawText("Page " + page_counter + " of " + pageCounter, canvas.getWidth() - 70, canvas.getHeight() - 22, heading);
                OtherPageHeading(canvas, scaledBitmap.getHeight());
                y_axis = 0;
            }
            if (page_counter > 1) {
                // On later pages a new page starts after every 15 rows past the first 10, that is
                // after indexes 24, 39, 54 and so on, but only when more rows follow. The zero
                // test skips index 9, where page two has just begun.
                if (((i - 10 + 1) != 0) && (((i - 10 + 1) % 15) == 0) && (transactionLists.size() - 1 > +i)) {
                    page_counter++;
                    document.finishPage(page);
                    // create a new page
                    pageInfo = new PdfDocument.PageInfo.Builder(400, 600, page_counter).create();
                    page = document.startPage(pageInfo);
                    canvas = page.getCanvas();
                    canvas.drawBitmap(scaledBitmap, 20, 10, null);
                    paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(12);
                    canvas.drawText(getString(R.string.app_name), scaledBitmap.getWidth() + 30, scaledBitmap.getHeight() + 5, paint);
                    canvas.drawText("Page " + page_counter + " of " + pageCounter, canvas.getWidth() - 70, canvas.getHeight() - 22, heading);
                    OtherPageHeading(canvas, scaledBitmap.getHeight());
                    y_axis = 0;
                }
            }

        }
        // Finishes the last page. An empty list still gives one page with the summary and the
        // table header only.
        document.finishPage(page);
        File filePath = Utility.getFile(this);
        try {
            // try-with-resources closes the stream before the file is shared. FileOutputStream
            // truncates an existing file at this path, and a write failure jumps to the
            // IOException handler so nothing is sent.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                document.writeTo(out);
            }
            Uri uri;
            try {
                // The content URI comes from FileProvider with the authority given here. If no
                // matching provider is declared, getUriForFile throws and the share is skipped
                // after logging.
                uri = FileProvider.getUriForFile(TransactionsActivity.this, "com.mydomain.fileprovider", filePath);
                Intent share = new Intent(Intent.ACTION_SEND);
                try {
                    // true targets com.whatsapp, false targets com.whatsapp.w4b. With the package
                    // set, startActivity throws when that app is missing, and the catch below only
                    // logs it.
                    if (isWhatsapp) {
                        share.setPackage("com.whatsapp");
                    } else
                        share.setPackage("com.whatsapp.w4b");
                    share.setType("application/pdf");
                    // The country code falls back to the string given here when none is stored.
                    // Plus signs are stripped, the empty number is appended, and then the jid
                    // suffix is added.
                    final String countryCode = SharedPreferencesManager.getSharedString(this, "country_code", "+91");
                    String mreg_mobile_no = "";
                    String message = "";
                    share.putExtra("jid", countryCode.replaceAll("\\+", "") + mreg_mobile_no.replaceAll("\\+", "") + "@s.whatsapp.net");
                    share.putExtra(Intent.EXTRA_TEXT, message);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    // The grant flags let the receiving app open the content URI.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    startActivity(share);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            } catch (Exception activityEx) {
                Log.d("Exception", activityEx.toString());


            }
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }

        // Runs after the share attempt on every path except an exception other than IOException
        // thrown before the inner handlers. The written file stays on disk for the receiving app.
        document.close();


    }

    /**
     * Draws the orange column header used on pages after the first. It is 30 points tall, from
     * height + 40 to height + 70, and places its four columns at x 15, 60, 200 and 300 to match
     * the rows.
     */
    private void OtherPageHeading(Canvas canvas, int height) {
        Paint tableHeaderPaint = new Paint();
        Paint tableHeaderTextPaint = new Paint();
        tableHeaderTextPaint.setTextSize(8);
        tableHeaderTextPaint.setColor(Color.parseColor("#ffffff"));
        tableHeaderPaint.setColor(Color.parseColor("#f7941e"));
        canvas.drawRect(10, height + 40, canvas.getWidth() - 10, height + 70, tableHeaderPaint);
        canvas.drawText(getString(R.string.sno), 15, height + 55, tableHeaderTextPaint);
        canvas.drawText(getString(R.string.NAME), 60, height + 55, tableHeaderTextPaint);
        canvas.drawText(getString(R.string.PAYAMOUNT), 200, height + 55, tableHeaderTextPaint);
        canvas.drawText(getString(R.string.BANKTRANSFERRED), 300, height + 55, tableHeaderTextPaint);
        canvas.drawLine(10, height + 40, canvas.getWidth() - 10, height + 40, tableHeaderPaint);
        canvas.drawLine(10, height + 70, canvas.getWidth() - 10, height + 70, tableHeaderPaint);
    }

    /**
     * Draws the same header as OtherPageHeading, but 145 points lower, starting at height + 185,
     * below the summary lines on page one.
     */
    private void FirstPageHeading(Canvas canvas, int height) {
        //Table Header
        Paint tableHeaderPaint = new Paint();
        tableHeaderPaint.setColor(Color.parseColor("#f7941e"));
        Paint tableHeaderTextPaint = new Paint();
        tableHeaderTextPaint.setTextSize(8);
        tableHeaderTextPaint.setColor(Color.parseColor("#ffffff"));
        canvas.drawRect(10, height + 185, canvas.getWidth() - 10, height + 215, tableHeaderPaint);
        canvas.drawText(getString(R.string.sno), 15, height + 200, tableHeaderTextPaint);
        canvas.drawText(getString(R.string.NAME), 60, height + 200, tableHeaderTextPaint);
        canvas.drawText(getString(R.string.PAYAMOUNT), 200, height + 200, tableHeaderTextPaint);
        canvas.drawText(getString(R.string.BANKTRANSFERRED), 300, height + 200, tableHeaderTextPaint);
        canvas.drawLine(10, height + 185, canvas.getWidth() - 10, height + 185, tableHeaderPaint);
        canvas.drawLine(10, height + 210, canvas.getWidth() - 10, height + 210, tableHeaderPaint);
    }


    /**
     * Builds the query map and runs the request synchronously, so it must be called off the main
     * thread, as doInBackground does. The page number goes into the relative URL as ?page=N, while
     * search, dates and the share flag go in the map.
     */
    private TransactionsIndexResponse getTransactionsFromServer(String pageNumber) throws Exception {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("search", searchTransaction);
        // pdf=1 is sent only for share requests.
        if (shareListClicked)
            queryParams.put("pdf", "1");
        // A ParseException skips the remaining puts. If fromDate fails, neither date is sent; if
        // only toDate fails, just from_date is sent.
        try {
            queryParams.put("from_date", fromDate == null ? "" : fromDate.format_date_db());
            queryParams.put("to_date", toDate == null ? "" : toDate.format_date_db());
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        Response<TransactionsIndexResponse> response;
        response = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json").transactionsIndex(queryParams, "api/users/online-transaction-paginate" + "?page=" + pageNumber).execute();
        // A non-2xx status returns null instead of throwing.
        if (response.isSuccessful()) {
            return response.body();
        } else {
            return null;
        }
    }

    /**
     * Shows the share button when rows came back. For page one it installs a new adapter on these
     * rows and adds a scroll listener; for later pages it appends the rows to the current adapter
     * through addList.
     */
    private void UpdateUI(List<Transactions> transactions1) {

        if (transactions1.isEmpty()) {
            tv_share.setVisibility(View.GONE);
        } else {

            tv_share.setVisibility(View.VISIBLE);
        }
        if (currentpageNumber == 1) {
            recycler_adapter_transaction = new Recycler_Adapter_Transaction(TransactionsActivity.this, transactions1);
            rv_transactions.setAdapter(recycler_adapter_transaction);
            rv_transactions.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The next page is fetched when the last visible row reaches the adapter's
                    // end, nothing is loading, and pages remain. Example: with 20 rows, first
                    // visible index 14 and 6 rows visible, 14 + 6 = 20 >= 20, so page 2 is
                    // requested if totalPage is at least 2.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (!isLoading) {
                        if (currentpageNumber < totalPage) {
                            // findFirstVisibleItemPosition returns -1 when nothing is laid out, so
                            // the second test blocks fetching in that state.
                            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                                // The page number advances before the request starts, so the task
                                // sends the new page. If the request fails, onPostExecute steps it
                                // back.
                                currentpageNumber++;
                                new RetrieveFeedTask(false).executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber));
                            }
                        }
                    }
                }
            });
        } else {
            recycler_adapter_transaction.addList(transactions1);
        }
    }

}
