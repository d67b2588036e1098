/*
 * Shows one customer's balance history, loaded page by page from the server, and lets the user
 * share or delete selected entries. onCreate maps the local customer id to a server id, wires the
 * listeners and starts GetBalanceSheet for page 1. Each fetch runs getBalancesFromServer in the
 * background, then onPostExecute appends the page to customerBalancesList and calls UpdateUI,
 * which builds the adapter on page 1 and only refreshes it on later pages. The scroll listener and
 * deleteBillPayments both start further fetches, sharing currentpageNumber, lastpageNumber and
 * isLoadingPage, which the background task also writes.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.cyrovia.cyrovia.Dialog.ShareWhatsappDialog;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.WaterSupplier.WaterTransactionDisplay;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerBalance;
import com.cyrovia.cyrovia.model.CustomerBalanceGetResponse;
import com.cyrovia.cyrovia.model.Customer_id;
import com.cyrovia.cyrovia.model.DeleteBillRequest.DeleteBillRequest;
import com.cyrovia.cyrovia.model.TransactionTransfer;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerBalanceDisplay extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Projection for the local customer_balance table, used only by onCreateLoader.
     */
    private static final String[] BALANCE_COLUMNS = {"_id", "customer_id",
            "previous_balance", "txn_amount",
            "current_balance", "txn_id",
            "txn_timestamp", "txn_type_id",
            "txn_name"};
    //Server-side id of the customer
    private int customerId;

    //List of balance entries
    private RecyclerView mBalanceList;
    //Delete button for selected entries
    private ImageView iv_delete;
    /**
     * Both context fields alias this activity; they are assigned at field initialisation, before
     * onCreate runs.
     */
    private Context mContext = this;
    private Activity mActivity = this;
    private BalanceSheetAdapter balanceSheetAdapter;
    private RelativeLayout tv_share;
    private String Mobile;
    private String customerName ;
    private int local_cid;
    private LinearLayout rootview;
    private LinearLayout ll_topView;
    /**
     * Cumulative list of every page loaded so far; a delete replaces it with a new empty list
     * before reloading from page 1.
     */
    private ArrayList<CustomerBalance> customerBalancesList = new ArrayList<>();
    /**
     * One-based page counter: the scroll listener increments it before a request, and
     * doInBackground then overwrites it with the page the server reports.
     */
    private int currentpageNumber = 1;
    /**
     * Stays 0 until the first response arrives, so the scroll check currentpageNumber <
     * lastpageNumber (1 < 0) cannot request more pages early.
     */
    private int lastpageNumber ;
    /**
     * True from onPreExecute until onPostExecute, so a scroll cannot start a second fetch while
     * one is running.
     */
    private boolean isLoadingPage = false;
    /**
     * The two services differ only in the requested media type; getBalancesFromServer uses V4 for
     * role "9" and V5 for every other role.
     */
    private final UserListInterface CustomerServiceV5 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
    private final UserListInterface CustomerServiceV4 = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_display);
        rootview = findViewById(R.id.rootview);
        // Installs a VM policy built with no detections, replacing whatever VM policy the process
        // had.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.title_balance_history);
        }
        // Without extras local_cid keeps its default of 0.
        if (getIntent().getExtras() != null) {
            local_cid = getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG);
        }
        ll_topView = findViewById(R.id.ll_topView);
        // Converts the local customer id to the server-side id through the local-to-server
        // mapping; the server id is what requests send.
        customerId = new CustomerLocalServer().IDLocaltoServer(mContext).get(local_cid);
        Mobile = getIntent().getStringExtra("Mobile");
        customerName = getIntent().getStringExtra("customerName");
        iv_delete = findViewById(R.id.iv_delete);
        mBalanceList = findViewById(R.id.lv_balance);
        mBalanceList.setVisibility(View.VISIBLE);
        mBalanceList.setLayoutManager(new LinearLayoutManager(this));
        // Being offline only shows a notice; the first page fetch at the end of onCreate still
        // runs.
        if (!Utility.isNetworkAvailable(this)) {

            CheckConstraint.getbuilder(this, getString(R.string.please_connect_to_internet));

        }

        tv_share = findViewById(R.id.tv_share);
        // Share stays hidden until UpdateUI has data, so by the time it can be clicked
        // balanceSheetAdapter already exists.
        tv_share.setVisibility(View.GONE);
        tv_share.setOnClickListener(v -> {
            // The storage check applies only up to API 32 (S_V2), and it blocks sharing only when
            // both write and read permission are denied.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(CustomerBalanceDisplay.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(CustomerBalanceDisplay.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Utility.showdialogWritePermissionPopup(CustomerBalanceDisplay.this, false);
                return;
            }

            // The share dialog reads from a static list, so it is cleared first and then filled
            // with the selected entries, or with every loaded entry when nothing is selected.
            ShareWhatsappDialog.customerBalancesList.clear();
            if (!balanceSheetAdapter.getSelectedIdEntry().isEmpty()) {
                ShareWhatsappDialog.customerBalancesList.addAll(balanceSheetAdapter.getSelectedIdEntry());
            } else {
                ShareWhatsappDialog.customerBalancesList.addAll(customerBalancesList);
            }

            openBottomShare();
        });

        iv_delete.setOnClickListener(v -> {
            // An empty stored plan_end_date makes deletion show the premium prompt instead.
            if (SharedPreferencesManager.getSharedString(CustomerBalanceDisplay.this, "plan_end_date").isEmpty()) {
                Utility.showPremiumFeature(CustomerBalanceDisplay.this, false);
                return;

            }
            if (balanceSheetAdapter == null || balanceSheetAdapter.getSelectedId().isEmpty()) {
                CheckConstraint.getbuilder(mActivity, getString(R.string.pleaseSelectAtleastOne));
                return;
            }
            AlertDialog diaBox = AskOption();
            diaBox.show();
        });
        mBalanceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mBalanceList.getLayoutManager();
                if (linearLayoutManager != null) {

                    // Example: with 10 visible rows starting at position 15 and 25 items in total,
                    // 10 + 15 >= 25 triggers the next page.
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();


                    // Load the next page once the end of the list is reached
                    if (currentpageNumber < lastpageNumber && !isLoadingPage) {
                        // The firstVisibleItemPosition >= 0 test skips the case where no item is
                        // laid out, when the layout manager reports a negative position.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                && firstVisibleItemPosition >= 0
                        ) {
                            currentpageNumber++;
                            new GetBalanceSheet().executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber));

                        }
                    }
                }

            }
        });

        // Initial load of page 1.
        new GetBalanceSheet().executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber));
    }

    /**
     * Opens the share sheet with the customer's name and mobile; while it is shown the root view
     * is scaled to 97%, and hiding it restores the scale and dismisses the sheet.
     */
    private void openBottomShare() {

        ShareWhatsappDialog addBillingDetailBottomSheet = new ShareWhatsappDialog();
        Bundle bundle = new Bundle();
        bundle.putString("customerName",customerName );
        bundle.putString("Mobile",Mobile );
        addBillingDetailBottomSheet.setCallBack(new ShareWhatsappDialog.OnDetailSet() {
            @Override
            public void onShow() {
                rootview.animate().scaleX(0.97f).scaleY(0.97f).start();
            }

            @Override
            public void onHide() {
                rootview.animate().scaleX(1).scaleY(1).start();
                addBillingDetailBottomSheet.dismiss();
            }
        });
        addBillingDetailBottomSheet.setArguments(bundle);
        addBillingDetailBottomSheet.show(getSupportFragmentManager(), "Billing");
    }

    /**
     * Sends the selected entry ids with the server customer id to the v4 delete endpoint, with a
     * progress dialog shown for the duration of the call.
     */
    private void deleteBillPayments() {
        final DeleteBillRequest deleteBillRequest = new DeleteBillRequest();
        deleteBillRequest.setItems(balanceSheetAdapter.getSelectedId());
        deleteBillRequest.setCustomerId(customerId);
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.deleting));
        pd.show();
        Call<UpdateGenralResponse> callout = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").deleteBillPayment(deleteBillRequest);
        // Defaults to status 0 with a generic failure message; onFailure reports it unchanged.
        UpdateGenralResponse responseUI = new UpdateGenralResponse(0, getString(R.string.issue_received));
        callout.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // On a successful HTTP reply, queues the unique "SYNC" work; with KEEP, a sync
                    // already queued or running under that name is left as it is and no second one
                    // is added.
                    WorkManager.getInstance(mContext).enqueueUniqueWork(
                            "SYNC",
                            ExistingWorkPolicy.KEEP,
                            MyApplication.getWorkManagerRequest());
                    UpdateGenralResponse generalResponse = response.body();

                    if (generalResponse.getStatus_code() == 1) {
                        responseUI.setStatus_code(1);
                        responseUI.setMessage(getString(R.string.details_update_success));
                    } else {
                        responseUI.setMessage(generalResponse.getMessage());
                    }
                } else {
                    responseUI.setMessage(response.message());

                }
                Utility.dismissProgressDialog(CustomerBalanceDisplay.this, pd);
                responseUI.setStatus_code(0);
                Utility.postExecuteResult(mContext, CustomerBalanceDisplay.this, responseUI);
                // After any response, successful or not, the list and page are reset so the reload
                // of page 1 makes UpdateUI build a fresh adapter with no selection.
                customerBalancesList = new ArrayList<>();
                currentpageNumber = 1;
                new GetBalanceSheet().executeOnExecutor(Utility.getExecutor(), String.valueOf(currentpageNumber));
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                Utility.dismissProgressDialog(CustomerBalanceDisplay.this, pd);
                Utility.postExecuteResult(mContext, CustomerBalanceDisplay.this, responseUI);
            }
        });


    }

    /**
     * Builds the confirmation dialog; only the positive button calls deleteBillPayments, after
     * closing the dialog.
     */
    private AlertDialog AskOption() {


        return new AlertDialog.Builder(this)
                //set message, title, and icon
                .setTitle(getString(R.string.btn_delete))
                .setMessage(getString(R.string.doYouWantToDelete))
                .setIcon(R.drawable.delete)
                .setPositiveButton(getString(R.string.btn_delete), (dialog, whichButton) -> {
                    dialog.dismiss();
                    deleteBillPayments();

                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .create();


    }

    /**
     * No menu is inflated; the only toolbar action is the home/up button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries local balance rows for local_cid, newest server_balance_id first; the selection is
     * built by concatenating the int id rather than using selection arguments.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Uri for the customer balance entries
        Uri BaseUri = DbContract.customer_balance_Entry.CONTENT_URI;
        String customer_id_selection = "customer_id = " + local_cid;
        return new CursorLoader(mActivity, BaseUri, BALANCE_COLUMNS, customer_id_selection, null, "server_balance_id desc ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Wraps the base context with LocaleHelper.onAttach before the activity uses it for resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Blocking call through Retrofit execute(), so it must run off the main thread. Role "9" uses
     * the agent endpoint on V4, and any other role uses the balance index on V5. The page goes
     * into the query string, e.g. pageNo "2" gives "/api/balance/index?page=2". A non-2xx reply
     * returns null, which makes the caller's getBalances call throw and end up in its catch.
     */
    private CustomerBalanceGetResponse getBalancesFromServer(int user_id, String pageNo) throws Exception {

        Customer_id customer_id = new Customer_id(user_id);
        Response<CustomerBalanceGetResponse> balanceGetResponse;
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
            balanceGetResponse = CustomerServiceV4.BalanceSheetFromServer(customer_id, "/api/agent/customers/balance-sheet?page=" + pageNo).execute();
        } else {
            balanceGetResponse = CustomerServiceV5.BalanceSheetFromServer(customer_id, "/api/balance/index?page=" + pageNo).execute();
        }
        if (balanceGetResponse.isSuccessful()) {
            return balanceGetResponse.body();
        } else {
            Log.d("tag", "getBalancesFromServer returned: " + balanceGetResponse.message());
            return null;
        }
    }

    /**
     * Receives the cumulative list; an empty list hides the top view.
     */
    private void UpdateUI(ArrayList<CustomerBalance> myBalance) {
        if (myBalance.isEmpty()) {
            ll_topView.setVisibility(View.GONE);
        } else {
            ll_topView.setVisibility(View.VISIBLE);
            tv_share.setVisibility(View.VISIBLE);
        }
        // Page 1 creates and attaches a new adapter over the list passed in. Later pages were
        // appended to customerBalancesList, the list given to the adapter on page 1, so the
        // adapter is only told to refresh.
        if (currentpageNumber == 1) {
            balanceSheetAdapter = new BalanceSheetAdapter(myBalance, this);
            balanceSheetAdapter.setCallback(new BalanceSheetAdapter.OnItemClick() {
                @Override
                public void onItemClick(CustomerBalance customerBalance) {
                    int known_cust_id = customerBalance.getCustomer_id() ;
                    int known_txn_id = customerBalance.getTxn_id();
                    int known_txn_type_id = customerBalance.getTxn_type_id();
                    double known_previous_balance = customerBalance.getPrevious_balance();
                    double known_current_balance = customerBalance.getCurrent_balance();
                    String known_txn_name = customerBalance.getTxn_name();
                    // Only the first space-separated token of the timestamp is forwarded as
                    // adjustDate, e.g. "d t" gives "d".
                    String series = customerBalance.getTxn_timestamp();
                    String[] seriesArray = series.split(" ");

                    final TransactionTransfer customerCheck = new TransactionTransfer(known_cust_id, known_txn_id, known_txn_type_id, known_previous_balance, known_current_balance, known_txn_name);
                    Intent transIntent;
                    String parentRole = SharedPreferencesManager.getSharedString(mContext, "parent_role");
                    String role = SharedPreferencesManager.getRole();
                    // Roles 6, 7, 8 and 16, whether the user's own role or the parent role, open
                    // WaterTransactionDisplay; every other role opens TransactionDisplay.
                    if (role.equalsIgnoreCase("6") || role.equalsIgnoreCase("7") || role.equals("8") || role.equals("16") ||
                            parentRole.equals("6") || parentRole.equals("7") || parentRole.equals("16") || parentRole.equals("8")) {
                        transIntent = new Intent(mActivity, WaterTransactionDisplay.class);
                    } else {
                        transIntent = new Intent(mActivity, TransactionDisplay.class);
                    }


                    // The "upper" extra is 2 for transaction type 2 and 1 for every other type.
                    if (customerCheck.getTxn_type_id() == 2) {
                        transIntent.putExtra("upper", 2);
                    } else {
                        transIntent.putExtra("upper", 1);
                    }
                    transIntent.putExtra(Utility.TRANSACTION_EXTRA_TAG, customerCheck);
                    transIntent.putExtra(Utility.PreviousBalance, String.valueOf(known_previous_balance));
                    transIntent.putExtra(Utility.RemainingBalance, String.valueOf(known_current_balance));
                    if (seriesArray.length > 0) {
                        transIntent.putExtra("adjustDate", seriesArray[0]);
                    }
                    transIntent.putExtra(Utility.CUSTOMER_ID, local_cid);
                    startActivity(transIntent);
                }

                @Override
                public void onItemLongClick(int position,CustomerBalance customerBalance) {
                    // Non-agents can always select entries, while agents can select only when they
                    // hold the delete-balance permission. Long-pressing the last selected position
                    // clears the whole selection; any other position is selected and reveals the
                    // delete icon.
                    if (!SharedPreferencesManager.isRoleAgent()) {
                        if (position == balanceSheetAdapter.lastSelected) {
                            balanceSheetAdapter.unselectAll();
                            return;
                        } else {
                            balanceSheetAdapter.onLongClickSelect(position);
                            iv_delete.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_DELETE_BALANCE)) {
                            if (position == balanceSheetAdapter.lastSelected) {
                                balanceSheetAdapter.unselectAll();
                                return;
                            } else {
                                balanceSheetAdapter.onLongClickSelect(position);
                                iv_delete.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
            mBalanceList.setAdapter(balanceSheetAdapter);
        } else {
            balanceSheetAdapter.notifyDataSetChanged();
        }
        // Share is shown only when at least one entry has been loaded.
        if (!customerBalancesList.isEmpty()) {

            tv_share.setVisibility(View.VISIBLE);

        } else {
            tv_share.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches one page, given as a string in the first parameter, and hands it back to the main
     * thread; onPreExecute shows the progress dialog and sets isLoadingPage.
     */
    @SuppressLint("StaticFieldLeak")
    class GetBalanceSheet extends AsyncTask<String, ArrayList<CustomerBalance>, ArrayList<CustomerBalance>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showProgressDialog(CustomerBalanceDisplay.this, getString(R.string.loadingdot));
            isLoadingPage = true;
        }

        @Override
        protected ArrayList<CustomerBalance> doInBackground(String... pages) {
            ArrayList<CustomerBalance> myBalanceList;
            try {

                // A non-2xx reply leaves balanceGetResponse null, so the next line throws and the
                // catch below returns null.
                CustomerBalanceGetResponse balanceGetResponse = getBalancesFromServer(customerId, pages[0]);
                myBalanceList = balanceGetResponse.getBalances();

                // Only the fetched page is returned. onPostExecute appends it to the cumulative
                // list on the main thread.
                lastpageNumber = balanceGetResponse.getLast_page();
                currentpageNumber = balanceGetResponse.getCurrent_page();

            } catch (Exception e) {
                try {
                    CheckConstraint.getbuilder(CustomerBalanceDisplay.this.getApplicationContext(), "2. " + e.getMessage());// to show error
                    return null;
                } catch (Exception ex) {
                    CheckConstraint.getbuilder(CustomerBalanceDisplay.this.getApplicationContext(), "3. " + ex.getMessage());// to show error
                    return null;
                }
            }
            return myBalanceList;
        }

        @Override
        protected void onPostExecute(ArrayList<CustomerBalance> myBalance) {
            // Clearing isLoadingPage here, on the main thread, allows the next scroll-triggered
            // fetch.
            Utility.hideProgressDialog();
            isLoadingPage = false;

            // A null page, from a failed request, skips both the append and the UI update.
            if (myBalance != null) {
                customerBalancesList.addAll(myBalance);
                UpdateUI(customerBalancesList);
            }
        }
    }
}
