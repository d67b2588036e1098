/*
 * Lists active customers whose last bill date falls in the current calendar month, and lets
 * permitted users renew several of them in one server call. Creating the view restarts a cursor
 * loader: onCreateLoader builds the adapter and the month filter, and onLoadFinished fills the
 * list or shows the empty view. Selection changes arrive through the adapter's callback and are
 * kept in the ids list. That list drives the renew button and the host activity's select-all
 * checkbox. bulkRenew sends those ids to the server and, on success, schedules a sync and closes
 * the activity.
 */
package com.cyrovia.cyrovia.NewUI;

import static android.app.Activity.RESULT_OK;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.CollectionSummaryAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own loader callbacks, so the loader started in onCreateView calls back into this
 * fragment.
 */
public class RenThisMonthFragment  extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    private ListView lvsummarycollection;
    private TextView empty_view;
    private AppCompatButton btn_renew;
    private CollectionSummaryAdapter mCustomerListPaymentModeAdapter;
    /**
     * Customer ids currently selected, in the order they were picked; bulkRenew sends this list as
     * the request body.
     */
    private final List<Integer> ids = new ArrayList<>();
    private UpcomingRenewalActivity upcomingRenewalActivity;
    /**
     * Projection for the customer query; _id is column 0 and bill_name is column 1, which the item
     * click handler reads by index.
     */
    private final String[] selection = {
            "_id", "bill_name", "balance_amount",
            "last_bill_date", "last_payment_timestamp",
            "last_payment_amount", "active_yn",
            "locality", "billing_address"

    };
    /**
     * With this constructor upcomingRenewalActivity stays null, and every use of it below checks
     * for null first.
     */
    public RenThisMonthFragment() {

    }

    public RenThisMonthFragment(UpcomingRenewalActivity upcomingRenewalActivity) {
        this.upcomingRenewalActivity = upcomingRenewalActivity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_ren_this_today, container, false);
        if(getActivity() == null || getActivity().getIntent() == null)
            return rootView;
        // Defaults to 0 when the launching intent carries no "type" extra.
        int summary_type = getActivity().getIntent().getIntExtra("type", 0);

        lvsummarycollection = rootView.findViewById(R.id.lv_summary_collection);
        btn_renew = rootView.findViewById(R.id.btn_renew);
        empty_view = rootView.findViewById(R.id.empty_view);

        // restartLoader calls onCreateLoader right away, which uses lvsummarycollection and
        // creates mCustomerListPaymentModeAdapter. So the views must be found before this call,
        // and the setCallback below relies on the adapter already existing.
        LoaderManager.getInstance(RenThisMonthFragment.this).restartLoader(1, null, this);
        // Selection and bulk renewal are wired only for the week, today and expired renewal
        // summary types.
        if(summary_type == Utility.SUMMARY_TYPE_WEEK_RENEW || summary_type == Utility.SUMMARY_TYPE_TODAY_RENEW || summary_type == Utility.SUMMARY_TYPE_EXPIRED){
            // Non-agents always qualify; agents qualify only with the bill-generation permission.
            if( !SharedPreferencesManager.isRoleAgent() || ( SharedPreferencesManager.isRoleAgent() && SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_GENERTAE_BILL))) {

                // A long press on a customer row toggles its selection and consumes the event;
                // section rows return false.
                lvsummarycollection.setOnItemLongClickListener((adapterView, view, i, l) -> {
                    CollectionSummaryAdapter adapter = (CollectionSummaryAdapter) adapterView.getAdapter();
                        if (!adapter.isSection(i)) {
                             adapter.toggleSelection(i);
                            return true;
                        }
                        return false;
                });

                // Keeps ids in step with the adapter's checked rows and updates the renew button
                // and the select-all checkbox after each change.
                mCustomerListPaymentModeAdapter.setCallback((id, isChecked) -> {
                    if (!isChecked) {
                        // Removes only the first matching entry.
                        for (int i = 0; i < ids.size(); i++) {
                            if (ids.get(i) == id) {
                                ids.remove(i);
                                break;
                            }
                        }
                    } else {
                        ids.add(id);
                    }

                    // The select-all box is checked only when the selection covers every cursor
                    // row, e.g. 5 ids against a 5-row cursor.
                    int totalCount = mCustomerListPaymentModeAdapter.getCursor().getCount();

                    if (upcomingRenewalActivity != null) {
                        upcomingRenewalActivity.chk_select_ren.setChecked(ids.size() == totalCount);
                    }

                    // The renew button is shown only while at least one customer is selected.
                    if (!ids.isEmpty()) {
                        btn_renew.setVisibility(View.VISIBLE);
                    } else {
                        btn_renew.setVisibility(View.GONE);
                    }

                });

                if (upcomingRenewalActivity != null) {
                    // Reads the checkbox state on click, sets it to the opposite, and selects or
                    // unselects all rows through the adapter to match.
                    upcomingRenewalActivity.chk_select_ren.setOnClickListener(view -> {

                        if (upcomingRenewalActivity.chk_select_ren.isChecked()) {
                            upcomingRenewalActivity.chk_select_ren.setChecked(false);
                            mCustomerListPaymentModeAdapter.unselectAll();
                        } else {
                            upcomingRenewalActivity.chk_select_ren.setChecked(true);
                            mCustomerListPaymentModeAdapter.selectAll();
                        }
                    });
                }



                btn_renew.setOnClickListener(view -> {
                    bulkRenew();
                });
            }
        }


        return rootView;
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the selected ids asynchronously. Each
     * outcome path that still has an activity dismisses the dialog.
     */
    private void bulkRenew() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.login_progress_label));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Sends its requests with this versioned media type.
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
        Map<String, Object> map= new HashMap<>();
        // The body is a map with a single "ids" key holding the current selection.
        map.put("ids", ids);
        Call<UpdateGenralResponse> call = userListInterface.bulkRenew(map);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                // Requires a successful HTTP status, a parsed body and an attached fragment;
                // failed HTTP responses fall to the last branch below.
                if(response.isSuccessful() && response.body() != null && getActivity() != null) {
                    // Only a status_code of 1 proceeds. Any other response, including a failed
                    // HTTP call, dismisses the progress dialog and shows a message.
                    if(response.body().getStatus_code() == 1) {
                        try {
                            // The application context is captured up front so the sync can still
                            // be enqueued if the fragment detaches during the delay.
                            final Context appContext = getActivity().getApplicationContext();
                            // The sync, dialog dismissal and finish run 15000 ms after the
                            // response, not immediately.
                            new Handler().postDelayed(() -> {
                                // With KEEP, a "SYNC" job that is already pending stays and this
                                // request is dropped.
                                WorkManager.getInstance(appContext).enqueueUniqueWork("SYNC",
                                        ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                                // The sync is enqueued before this check, so it runs even if the
                                // fragment has detached.
                                if (getActivity() == null) return;
                                Utility.dismissProgressDialog(getActivity(), progressDialog);
                                if (response.body().getStatus_code() == 0) {
                                    CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                                } else {
                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                    // Reports RESULT_OK to the caller before closing the host
                                    // activity.
                                    getActivity().setResult(RESULT_OK);
                                    getActivity().finish();
                                }
                            }, 15000);
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());

                        }
                    } else {
                        Utility.dismissProgressDialog(getActivity(), progressDialog);
                        CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                    }
                } else if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), progressDialog);
                    // Shows the HTTP reason phrase from the response.
                    CheckConstraint.getbuilder(getActivity(), response.message());
                }
            }
            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), progressDialog);
                    // Network and JSON parsing failures both show the connect-to-internet message;
                    // any other error shows its own message.
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // If date formatting throws ParseException, the month filter is never built and the clause
        // stays empty.
        String selectclause="";
        mCustomerListPaymentModeAdapter= new CollectionSummaryAdapter(getActivity(), null,0);
        try {

            // Keeps rows with last_bill_date from the first through the last day of the current
            // month, inclusive, and active_yn = 1. The dates are inlined as quoted strings in the
            // database date format.
            selectclause = "last_bill_date >= '"
                    +  new DateGeneral().setFirstDayOfMonth().format_date_db()+"' AND "+
                    "last_bill_date <= '"
                    +  new DateGeneral().setLastDayOfMonth().format_date_db()+"' AND "+
                    "active_yn = 1";
            mCustomerListPaymentModeAdapter= new CollectionSummaryAdapter(getActivity(), null,0);
        }catch (ParseException e){
            Log.d("Exception", e.toString());
        }
        // Attaches the new adapter to the list before loading begins; onLoadFinished later swaps
        // in the cursor.
        lvsummarycollection.setAdapter(mCustomerListPaymentModeAdapter);
        lvsummarycollection.setFastScrollEnabled(true);

        // Queries the customer content URI and sorts by last_bill_date from oldest to newest.
        return new CursorLoader(getActivity(),
                DbContract.customer_Entry.CONTENT_URI,
                selection,
                selectclause,
                null, "last_bill_date ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        // The empty view appears for a null cursor or one with zero rows.
        if(cursor != null){
            mCustomerListPaymentModeAdapter.swapCursor(cursor);
            lvsummarycollection.setFastScrollEnabled(true);

            showEmptyView(cursor.getCount() == 0);
            // Tapping a row opens the customer while nothing is selected. Once any row is
            // selected, a tap toggles selection instead.
            lvsummarycollection.setOnItemClickListener((adapterView, view, i, l) -> {
                if(ids.isEmpty()){
                    int cursorPosition= ((CollectionSummaryAdapter)adapterView.getAdapter()).getCursorPositionWithoutSections(i);
                    // Opens the detail screen only when the adapter does not return -99 for this
                    // position.
                    if(cursorPosition!=-99) {
                        Cursor cursor1 = (Cursor) adapterView.getItemAtPosition(i);
                        if (cursor1 != null) {
                            Intent intent_customer = new Intent(getActivity(), CustomerDetailNewActivity.class);
                            // Passes column 0 (_id) as the customer id and column 1 (bill_name) as
                            // the display name.
                            intent_customer.putExtra(Utility.CUSTOMER_EXTRA_TAG, cursor1.getInt(0));
                            intent_customer.putExtra("customer_name", cursor1.getString(1));
                            startActivity(intent_customer);
                        }
                    }
                }else {
                    CollectionSummaryAdapter adapter = (CollectionSummaryAdapter) adapterView.getAdapter();
                    if (!adapter.isSection(i)) {
                        adapter.toggleSelection(i);
                    }

                }

            });
        }else
            showEmptyView(true);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is releasing.
        mCustomerListPaymentModeAdapter.swapCursor(null);
    }
    /**
     * The list and the empty view are always shown one at a time: showing either one hides the
     * other.
     */
    private void showEmptyView(boolean show) {
        if(show) {
            empty_view.setVisibility(View.VISIBLE);
            lvsummarycollection.setVisibility(View.GONE);
        }
        else
        {
            empty_view.setVisibility(View.GONE);
            lvsummarycollection.setVisibility(View.VISIBLE);
        }
    }
}
