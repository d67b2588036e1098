/*
 * Shows one kind of customer summary, chosen by the type extra, as a list read from the local
 * customer content provider through a CursorLoader, and lets permitted users select renewal rows
 * and renew them together. onCreate wires the views and starts loader 1; onCreateLoader builds the
 * SQL clause, ordering, subtitle and a fresh CollectionSummaryAdapter, and onLoadFinished hands
 * over the cursor and sets tap behaviour. Selected customer ids gather in ids through the adapter
 * callback, and bulkRenew posts them to the server. A two-entry Mode dialog switches activeType
 * between active and inactive customers and restarts the loader.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.CollectionSummaryAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.DownloadService;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionSummaryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Projection for the loader; its order fixes the cursor columns, so column 0 is _id and column
     * 1 is bill_name, which onLoadFinished reads by index.
     */
    private final String[] selection = new String[]{"_id",
            "bill_name",
            "balance_amount",
            "last_bill_date",
            "last_payment_timestamp",
            "last_payment_amount",
            "active_yn",
            "locality",
            "billing_address"};
    private ListView lvsummarycollection;
    private TextView empty_view;
    private CollectionSummaryAdapter mCustomerListPaymentModeAdapter;
    /**
     * Summary kind from the type extra, compared with the Utility.SUMMARY_TYPE_ constants to pick
     * the query.
     */
    private int type;
    private String subtitle = "";
    private Toolbar toolbar;
    private AppCompatButton btn_renew;
    private CheckedTextView chk_select_all;
    /**
     * From the id extra; the value 6 enables the download text and the agentWise menu item.
     */
    private int id;
    private List<Mode> modeList;
    private ListAdapter listAdapter;
    /**
     * Filter for the inactive-customer view, compared only against the exact Mode name strings; it
     * starts on inactive, matching the second Mode being created as selected.
     */
    private String activeType = "In Active Customer";
    /**
     * Customer ids currently selected for bulk renew, kept in step by the adapter's selection
     * callback; while it is empty, taps open customer details instead of toggling selection.
     */
    private final List<Integer> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_summary);
        type = getIntent().getIntExtra("type", 0);
        id = getIntent().getIntExtra("id", 0);
        modeList = new ArrayList<>();
        modeList.add(new Mode("Active Customer", false));
        modeList.add(new Mode("In Active Customer", true));
        TextView tv_download = findViewById(R.id.tv_download);
        // 06 is an octal literal equal to 6.
        if (id == 06) {
            tv_download.setVisibility(View.VISIBLE);
        }
        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent downloadIntent = new Intent(CollectionSummaryActivity.this, DownloadService.class);
                downloadIntent.putExtra("collectionSummary", true);
                // Sends active 0 while inactive customers are shown and 1 otherwise.
                if (activeType.equals("In Active Customer")) {
                    downloadIntent.putExtra("active", 0);
                } else {
                    downloadIntent.putExtra("active", 1);
                }
                // From Android 8.0 a service started while the app may be in the background must
                // be started as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CollectionSummaryActivity.this.startForegroundService(downloadIntent);
                } else {
                    CollectionSummaryActivity.this.startService(downloadIntent);
                }

            }
        });
        listAdapter = new ListAdapter(modeList);
        // Gives the list an adapter with no cursor before any load; the last argument is 1 only
        // for the inactive-customer type.
        mCustomerListPaymentModeAdapter = new CollectionSummaryAdapter(this, null, type == Utility.SUMMARY_TYPE_INACTIVE_CUSTOMER ? 1 : 0);
        lvsummarycollection = findViewById(R.id.lv_summary_collection);
        lvsummarycollection.setAdapter(mCustomerListPaymentModeAdapter);
        empty_view = findViewById(R.id.empty_view);
        btn_renew = findViewById(R.id.btn_renew);
        toolbar = findViewById(R.id.my_toolbar);
        chk_select_all = findViewById(R.id.chk_select_all);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        // Loader id 1 is the same id restartLoader uses after the mode dialog; initLoader reuses
        // an existing loader with that id instead of creating another.
        LoaderManager.getInstance(this).initLoader(1, null, this);
        // Selection and bulk renew are offered only for the today, week and expired lists, and
        // only to users who are not agents or agents holding the bill generation permission.
        if (type == Utility.SUMMARY_TYPE_WEEK_RENEW || type == Utility.SUMMARY_TYPE_TODAY_RENEW || type == Utility.SUMMARY_TYPE_EXPIRED) {
            if ((!SharedPreferencesManager.isRoleAgent() ||
                    (SharedPreferencesManager.isRoleAgent() && SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_GENERTAE_BILL)))) {
                // Long-pressing a data row starts or changes a selection; returning false for
                // section rows leaves the long-press unhandled.
                lvsummarycollection.setOnItemLongClickListener((adapterView, view, i, l) -> {
                    CollectionSummaryAdapter simple = ((CollectionSummaryAdapter) adapterView.getAdapter());
                    if (!simple.isSection(i)) {
                        simple.toggleSelection(i);
                        return true;
                    } else return false;
                });

                // Keeps ids in step with each row's checked state: unchecking removes the first
                // matching entry, checking appends. Select-all shows checked only when the id
                // count equals the cursor row count, e.g. 5 ids over a 5-row cursor, and the renew
                // button shows while at least one id is held.
                mCustomerListPaymentModeAdapter.setCallback((mobileno, isChecked) -> {
                    if (!isChecked) {
                        for (int i = 0; i < ids.size(); i++) {
                            if (ids.get(i) == mobileno) {
                                ids.remove(i);
                                break;
                            }
                        }

                    } else {
                        ids.add(mobileno);
                    }
                    int count = mCustomerListPaymentModeAdapter.getCursor().getCount();
                    chk_select_all.setChecked(ids.size() == count);
                    if (!ids.isEmpty()) {
                        btn_renew.setVisibility(View.VISIBLE);
                    } else {
                        btn_renew.setVisibility(View.GONE);
                    }
                });

                chk_select_all.setVisibility(View.VISIBLE);

                // CheckedTextView does not toggle itself on click, so the handler flips its state
                // and selects or clears every row through the adapter.
                chk_select_all.setOnClickListener(v -> {
                    if (chk_select_all.isChecked()) {
                        chk_select_all.setChecked(false);
                        mCustomerListPaymentModeAdapter.unselectAll();

                    } else {
                        chk_select_all.setChecked(true);
                        mCustomerListPaymentModeAdapter.selectAll();
                    }
                });

                btn_renew.setOnClickListener(v -> bulkRenew());
            }
        }
    }

    private void bulkRenew() {
        // Non-cancelable progress dialog that stays up until the response or failure handler
        // dismisses it.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.login_progress_label));
        pd.setCancelable(false);
        pd.show();

        final UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
        Map<String, Object> map = new HashMap<>();
        // The selected ids go under the single key ids, for example ids mapped to [12, 15].
        map.put("ids", ids);

        Call<UpdateGenralResponse> call = uli.bulkRenew(map);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call1, Response<UpdateGenralResponse> response) {
                // Only a successful HTTP response whose body carries status code 1 counts as done;
                // anything else just dismisses the dialog.
                if (response.isSuccessful() && response.body() != null && response.body().getStatus_code() == 1) {
                    try {
                        // The rest runs 15000 ms later on this thread's looper: unique work named
                        // SYNC is enqueued with KEEP, so a SYNC job already pending is left in
                        // place and no second one is added, then the dialog closes, the server
                        // message is shown, RESULT_OK is set and the activity finishes.
                        new Handler().postDelayed(() -> {
                            WorkManager.getInstance(CollectionSummaryActivity.this)
                                    .enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                            Utility.dismissProgressDialog(CollectionSummaryActivity.this, pd);

                            if (response.body().getStatus_code() == 0) {
                                CheckConstraint.getbuilder(CollectionSummaryActivity.this, response.body().getMessage());
                            } else {
                                Toast.makeText(CollectionSummaryActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }, 15000);
                    } catch (final Exception e) {
                        Log.d("Exception", e.toString());
                    }
                } else {
                    Utility.dismissProgressDialog(CollectionSummaryActivity.this, pd);
                }

            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                Utility.dismissProgressDialog(CollectionSummaryActivity.this, pd);
                // Network errors and malformed JSON show the connect-to-internet message; other
                // failures show the throwable's own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException)
                    CheckConstraint.getbuilder(CollectionSummaryActivity.this, getString(R.string.please_connect_to_internet));
                else
                    CheckConstraint.getbuilder(CollectionSummaryActivity.this, t.getMessage());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_summary_detail, menu);
        MenuItem item = menu.findItem(R.id.agentWise);
        MenuItem item1 = menu.findItem(R.id.action_date);
        // The agentWise item, which opens the mode dialog, appears only when id is 6; the date
        // item is always hidden.
        item.setVisible(id == 06);
        item1.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the id field within the method.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.agentWise) {
            showDialogMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the two Mode entries as radio rows in a non-cancelable dialog that opens and closes
     * through Utility.revealShow; the cancel button and picking a row are the only ways to close
     * it.
     */
    private void showDialogMode() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_role, null, false);
        ListView lv_roles = view.findViewById(R.id.lv_roles);
        if (listAdapter != null) {
            lv_roles.setAdapter(listAdapter);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view).setCancelable(false);
        final AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.setOnShowListener(dialogInterface -> Utility.revealShow(view, true, null));
        view.findViewById(R.id.btn_cancel).setOnClickListener(view1 -> Utility.revealShow(view, false, alertDialog1));
        // Add item to listview event
        lv_roles.setOnItemClickListener((parent, view1, position, id) -> {
            // Picking a row first closes the dialog through the cancel button's handler, then
            // marks only that Mode selected, sets activeType from the position (0 active, 1
            // inactive) and restarts loader 1 so onCreateLoader rebuilds the query with the new
            // filter.
            view.findViewById(R.id.btn_cancel).performClick();
            final Mode mode = modeList.get(position);
            for (int i = 0; i < modeList.size(); i++) {
                modeList.get(i).setSelected(false);
            }
            mode.setSelected(true);
            if (position == 0) {
                activeType = "Active Customer";
            } else {
                activeType = "In Active Customer";
            }
            LoaderManager.getInstance(this).restartLoader(1, null, CollectionSummaryActivity.this);
        });
        if (alertDialog1.getWindow() != null) {
            // Removes the default window background behind the dialog layout.
            alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Showing can throw, for example when the activity window is no longer valid; the
        // exception is only logged.
        try {
            alertDialog1.show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Detaches the cursor from the adapter before leaving so the list no longer reads from it.
        mCustomerListPaymentModeAdapter.swapCursor(null);
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity resolve through the context returned by
        // LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Builds the query for the current type and activeType; any other type keeps an empty
        // clause, no arguments and oldest bill date first. Each call also creates a new adapter
        // and sets it on the list, and that adapter receives the cursor in onLoadFinished.
        String sSelectionClause = "";
        String[] selectionArgs = null;
        String orderby = "last_bill_date ASC";
        DateGeneral currentDate = new DateGeneral();
        mCustomerListPaymentModeAdapter = new CollectionSummaryAdapter(this, null, 0);
            try {
                if (type == Utility.SUMMARY_TYPE_TODAY_RENEW) {
                    // Today's renewals: active customers whose last bill date equals today's date
                    // in database format.
                    sSelectionClause = "last_bill_date = '" + new DateGeneral().format_date_db() + "' AND active_yn = 1";
                    mCustomerListPaymentModeAdapter = new CollectionSummaryAdapter(this, null, 0);
                    subtitle = currentDate.format_date_ui();
                } else if (type == Utility.SUMMARY_TYPE_WEEK_RENEW) {
                    // Bill dates from today through the seventh day after it.
                    sSelectionClause = "last_bill_date >= '" + new DateGeneral().format_date_db() + "' AND last_bill_date <= ? AND active_yn = 1";
                    // Binds the upper bound for the ? placeholder, formatted the same way as the
                    // inline lower bound.
                    selectionArgs = new String[]{new DateGeneral().addDays(7).format_date_db()};
                    mCustomerListPaymentModeAdapter = new CollectionSummaryAdapter(this, null, 0);
                    subtitle = getString(R.string.this_week);
                } else if (type == Utility.SUMMARY_TYPE_INACTIVE_CUSTOMER) {
                    // Lists inactive (active_yn = 0) or active (active_yn = 1) customers depending
                    // on activeType, ordered by locality ignoring case and surrounding spaces,
                    // then by seq_no.
                    if (activeType.equals("In Active Customer")) {
                        sSelectionClause = "active_yn = 0";
                        mCustomerListPaymentModeAdapter = new CollectionSummaryAdapter(this, null, 1);
                        subtitle = getString(R.string.customer_status);
                    } else {
                        sSelectionClause = "active_yn = 1";
                        mCustomerListPaymentModeAdapter = new CollectionSummaryAdapter(this, null, 1);
                        subtitle = getString(R.string.customer_status);
                    }
                    orderby = "LOWER(trim(locality))  , seq_no ASC";

                } else if (type == Utility.SUMMARY_TYPE_EXPIRED) {
                    // Expired: active customers whose last bill date is before today, latest
                    // first.
                    sSelectionClause = "last_bill_date < '" + new DateGeneral().format_date_db() + "' AND active_yn = 1";
                    orderby = "last_bill_date DESC";
                    mCustomerListPaymentModeAdapter = new CollectionSummaryAdapter(this, null, 0);
                    subtitle = getString(R.string.expired);
                } else if (type == Utility.SUMMARY_TYPE_RENEWED) {
                    // Renewed: active customers whose last bill date is on or after the first day
                    // of next month.
                    sSelectionClause = "last_bill_date >= '" + new DateGeneral().nextMonthFirstDay().format_date_db() + "' AND active_yn = 1";
                    mCustomerListPaymentModeAdapter = new CollectionSummaryAdapter(this, null, 0);
                    subtitle = getString(R.string.renewed);
                }
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        // The subtitle is applied later through the toolbar's message queue, after this call
        // returns.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(subtitle);
                }
            }
        });
        lvsummarycollection.setAdapter(mCustomerListPaymentModeAdapter);
        lvsummarycollection.setFastScrollEnabled(true);
        // Queries the customer content URI with the projection, clause, bound argument and order
        // chosen above.
        return new CursorLoader(CollectionSummaryActivity.this, DbContract.customer_Entry.CONTENT_URI, selection, sSelectionClause, selectionArgs, orderby);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {
        // A null cursor or one with zero rows shows the empty view.
        if (data != null) {
            // swapCursor hands the new rows to the adapter created in onCreateLoader.
            mCustomerListPaymentModeAdapter.swapCursor(data);
            lvsummarycollection.setFastScrollEnabled(true);
            showEmptyView(data.getCount() == 0);
            // The click listener is set again on every load. While no ids are selected, a tap on a
            // data row opens CustomerDetailNewActivity; once any id is selected, a tap toggles
            // that row instead, continuing the selection begun by long-press.
            lvsummarycollection.setOnItemClickListener((parent, view, position, id) -> {
                if (ids.isEmpty()) {
                    CollectionSummaryAdapter adapter = (CollectionSummaryAdapter) parent.getAdapter();
                    // Positions for which the adapter returns -99 open nothing.
                    if (adapter.getCursorPositionWithoutSections(position) != -99) {
                        // Get the cursor, positioned to the corresponding row in the result set
                        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                        if (cursor != null) {
                            Intent intent = new Intent(this, CustomerDetailNewActivity.class);
                            intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, cursor.getInt(0)); // cId
                            intent.putExtra("customer_name", cursor.getString(1)); // cName
                            startActivity(intent);
                        }
                    }

                } else {
                    CollectionSummaryAdapter simple = (CollectionSummaryAdapter) parent.getAdapter();
                    if (!simple.isSection(position)) {
                        simple.toggleSelection(position);
                    }
                }
            });
        } else showEmptyView(true);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Called when the loader's data is about to become invalid; dropping the cursor stops the
        // adapter from reading it.
        mCustomerListPaymentModeAdapter.swapCursor(null);
    }


    /**
     * Shows exactly one of the empty view and the list.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            empty_view.setVisibility(View.VISIBLE);
            lvsummarycollection.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.GONE);
            lvsummarycollection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One choice in the mode dialog: a label matching one of activeType's strings and a flag drawn
     * as the row's radio state.
     */
    public static class Mode {
        private String name;
        private boolean selected;

        public Mode(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Adapter for the mode dialog over the Mode list shared with the activity, so setSelected
     * changes appear the next time rows are drawn; getItem returns the position, not the Mode.
     */
    public class ListAdapter extends BaseAdapter {

        List<Mode> list;

        ListAdapter(List<Mode> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses the customer row layout, hiding its icon, balance and status views and
            // showing a radio button that mirrors the Mode's selected flag.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_item_customer, null);
            ImageView list_item_icon = rowView.findViewById(R.id.list_item_icon);
            RadioButton radioButton = rowView.findViewById(R.id.radio);
            // Get title
            TextView listItemText = rowView.findViewById(R.id.list_item_CustName_textview);
            TextView plf_tv_balance_amt = rowView.findViewById(R.id.plf_tv_balance_amt);
            plf_tv_balance_amt.setVisibility(View.GONE);
            list_item_icon.setVisibility(View.GONE);
            rowView.findViewById(R.id.card_status).setVisibility(View.GONE);
            rowView.findViewById(R.id.tv_status).setVisibility(View.GONE);
            listItemText.setText(list.get(position).getName());
            radioButton.setChecked(list.get(position).isSelected());
            radioButton.setVisibility(View.VISIBLE);
            return rowView;
        }
    }

}
