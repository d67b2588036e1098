/*
 * Lists customers from the local customer provider, limited to active rows and sorted by
 * last_bill_date. By default it shows rows billed on or after the date
 * DateGeneral.nextMonthFirstDay() gives; once a range is picked in DateDialog, it shows only that
 * range. Data flows from onCreateLoader, which also builds a fresh adapter, to onLoadFinished,
 * which swaps the cursor in and wires row taps. For some summary types, and only for users allowed
 * to generate bills, long presses and the host activity's select-all box collect customer ids in
 * ids. The renew button posts those ids to the server, then after a delay queues a sync and closes
 * the activity; the date filter icon is wired only in that case too.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.UpcomingRenewalAdapter;
import com.cyrovia.cyrovia.Dialog.DateDialog;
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

public class UpcomingRenewalFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, DateDialog.OnDateUpdate {
    private UpcomingRenewalAdapter upcomingRenewalAdapter;
    private DateDialog dateDialog;
    private String fromDate, toDate;
    /**
     * False until the date dialog reports a range; after that every loader restart uses fromDate
     * and toDate, and nothing sets it back.
     */
    private boolean isFlag;
    /**
     * True once the selection block in onCreateView has run; onCreateLoader uses it to rebind the
     * selection callback on each new adapter.
     */
    private boolean selectionEnabled;
    /**
     * Ids of the currently selected customers, in the order they were picked; whether it is empty
     * decides if a row tap opens details or toggles selection, and it forms the payload of
     * bulkRenew.
     */
    private final List<Integer> ids = new ArrayList<>();
    /**
     * Column order matters: the row-tap handler reads column 0 as the customer id and column 1 as
     * the name.
     */
    private final String[] selection = {"_id",
            "bill_name",
            "balance_amount",
            "last_bill_date",
            "last_payment_timestamp",
            "last_payment_amount",
            "active_yn",
            "locality",
            "billing_address"
    };
    private ListView lvsummarycollection;
    private AppCompatButton btn_renew;
    private TextView empty_view;
    private UpcomingRenewalActivity upcomingRenewalActivity;


    /**
     * Leaves the activity reference null; onCreateView then takes it from the host activity, and
     * uses it when selection is enabled.
     */
    public UpcomingRenewalFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the host activity so the fragment can reach its select-all box and date filter icon.
     */
    public UpcomingRenewalFragment(UpcomingRenewalActivity upcomingRenewalActivity) {
        this.upcomingRenewalActivity = upcomingRenewalActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ren_this_today, container, false);
        // Without an attached activity and intent, no views are looked up and no loader starts, so
        // those fields stay null.
        if (getActivity() != null && getActivity().getIntent() != null) {
            if (upcomingRenewalActivity == null && getActivity() instanceof UpcomingRenewalActivity) {
                upcomingRenewalActivity = (UpcomingRenewalActivity) getActivity();
            }
            // Summary type from the host's intent, 0 when absent; it decides whether the list
            // allows multi-select.
            int type = getActivity().getIntent().getIntExtra("type", 0);
            lvsummarycollection = view.findViewById(R.id.lv_summary_collection);
            btn_renew = view.findViewById(R.id.btn_renew);
            empty_view = view.findViewById(R.id.empty_view);
            // Must come after the view lookups: restartLoader calls onCreateLoader right away,
            // which sets the new adapter on lvsummarycollection, and that adapter is the one
            // setSelectionCallback binds to below. The loader is registered under id 1 with the
            // activity's LoaderManager, not the fragment's.
            LoaderManager.getInstance(getActivity()).restartLoader(1, null, this);
            // Selection is allowed only for the week-renew, today-renew and expired types, and
            // then only when the user is not an agent or is an agent with the bill-generation
            // permission.
            if ((type == Utility.SUMMARY_TYPE_WEEK_RENEW || type == Utility.SUMMARY_TYPE_TODAY_RENEW || type == Utility.SUMMARY_TYPE_EXPIRED)
                    && (!SharedPreferencesManager.isRoleAgent() || (SharedPreferencesManager.isRoleAgent()
                    && SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_GENERTAE_BILL)))) {
                // A long press on a data row toggles it and consumes the event; on a section
                // header it returns false.
                lvsummarycollection.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        UpcomingRenewalAdapter adapter = (UpcomingRenewalAdapter) parent.getAdapter();
                        if (!adapter.isSection(position)) {
                            adapter.toggleSelection(position);
                            return true;
                        }
                        return false;
                    }
                });
                // Set after the first onCreateLoader has already run, so the callback is bound
                // here explicitly for that first adapter.
                selectionEnabled = true;
                setSelectionCallback();
                // CheckedTextView does not flip itself on click, so the handler sets the new state
                // and then selects or clears every row to match.
                upcomingRenewalActivity.chk_select_upcom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (upcomingRenewalActivity.chk_select_upcom.isChecked()) {
                            upcomingRenewalActivity.chk_select_upcom.setChecked(false);
                            upcomingRenewalAdapter.unselectAll();
                        } else {
                            upcomingRenewalActivity.chk_select_upcom.setChecked(true);

                            upcomingRenewalAdapter.selectAll();
                        }
                    }
                });
                btn_renew.setOnClickListener(v -> bulkRenew());
                upcomingRenewalActivity.dateFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateDialog.show();
                    }
                });
            }
            // Created for every attached activity, but only the selection branch opens it, from
            // the date filter icon.
            dateDialog = new DateDialog(getActivity(), this, 0);
        }
        return view;
    }

    /**
     * Keeps ids in step with the adapter: a deselected id is removed (first match only) and a
     * selected one appended. The select-all box is checked only when ids holds as many entries as
     * the cursor has rows, for example 3 of 3; the renew button stays visible while any id is
     * selected.
     */
    private void setSelectionCallback() {
        upcomingRenewalAdapter.setCallback((id, isSelected) -> {
            if (!isSelected) {
                for (int n = 0; n < ids.size(); n++) {
                    if (ids.get(n) == id) {
                        ids.remove(n);
                        break;
                    }
                }

            } else {
                ids.add(id);
            }
            int count = upcomingRenewalAdapter.getCursor().getCount();
            upcomingRenewalActivity.chk_select_upcom.setChecked(ids.size() == count);
            if (!ids.isEmpty()) {
                btn_renew.setVisibility(View.VISIBLE);
            } else {
                btn_renew.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the selected ids as {"ids": [...]} under the given media type while a non-cancelable
     * progress dialog blocks input. Status code 1 counts as success; any other status shows the
     * server message, an HTTP error or empty body only closes the dialog, and network or JSON
     * parse failures show the connect-to-internet message.
     */
    private void bulkRenew() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.login_progress_label));
        pd.setCancelable(false);
        pd.show();
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
        Map<String, Object> map = new HashMap<>();
        map.put("ids", ids);
        Call<UpdateGenralResponse> bulkRenew = uli.bulkRenew(map);
        bulkRenew.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, final Response<UpdateGenralResponse> response) {
                // Each branch checks getActivity() because the callback can arrive after the
                // fragment has detached.
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    if (response.body().getStatus_code() == 1) {
                        try {
                            // The Handler binds to the looper of the thread running this callback,
                            // which Retrofit uses on Android for its main-thread callbacks; the
                            // dialog stays up for the full 15000 ms before anything else happens.
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                // The fragment may have detached during the 15-second wait.
                                if (getActivity() == null) {
                                    return;
                                }
                                // KEEP leaves any queued or running work named SYNC in place and
                                // drops this request.
                                WorkManager.getInstance(getActivity())
                                        .enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
                                Utility.dismissProgressDialog(getActivity(), pd);
                                if (response.body().getStatus_code() == 0) {
                                    CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                                } else {
                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                    // Reports RESULT_OK to the caller and closes the whole screen
                                    // after the toast.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }, 15000);

                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }

                    } else {
                        Utility.dismissProgressDialog(getActivity(), pd);
                        CheckConstraint.getbuilder(getActivity(), response.body().getMessage());
                    }
                } else if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                    // IOException covers network problems and JsonSyntaxException an unreadable
                    // body; both are shown as a connectivity message.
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
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        String filter = "";
        // A new adapter with no cursor is created on every loader creation, so any selection state
        // held by the old adapter is dropped.
        upcomingRenewalAdapter = new UpcomingRenewalAdapter(getActivity(), null, 0);
        if (isFlag) {
            try {
                // Both bounds are inclusive and compared against the stored column text, so
                // fromDate and toDate need the same format as last_bill_date.
                filter = "last_bill_date >= '" + fromDate
                        + "' AND last_bill_date <= '" + toDate + "' AND active_yn = 1";
                upcomingRenewalAdapter = new UpcomingRenewalAdapter(getActivity(), null, 0);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        } else {
            try {
                DateGeneral dateGeneral = new DateGeneral();
                dateGeneral = dateGeneral.nextMonthFirstDay();
                // Default filter: rows billed on or after the date nextMonthFirstDay returns,
                // written in the format format_date_db produces.
                filter = "last_bill_date >= '" + dateGeneral.format_date_db() + "' AND active_yn = 1";
                upcomingRenewalAdapter = new UpcomingRenewalAdapter(getActivity(), null, 0);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

        }

        lvsummarycollection.setAdapter(upcomingRenewalAdapter);
        // The adapter is new, so the selection callback has to be attached again.
        if (selectionEnabled) {
            setSelectionCallback();
        }
        lvsummarycollection.setFastScrollEnabled(true);

        if (getActivity() == null) {
            return null;
        }

        // Projects the columns in selection, applies the filter with no bound arguments, and
        // orders by billing date from oldest to newest.
        return new CursorLoader(getActivity(), DbContract.customer_Entry.CONTENT_URI, selection,
                filter, null, "last_bill_date ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The empty view appears for a null cursor or one with zero rows.
        if (data != null) {
            // The loader keeps ownership of the cursor; the adapter only displays it until the
            // next swap or onLoaderReset.
            upcomingRenewalAdapter.swapCursor(data);
            lvsummarycollection.setFastScrollEnabled(true);
            showEmptyView(data.getCount() == 0);
            // Registered again on each load. With nothing selected, a tap on a data row opens the
            // customer detail screen with the id and name from columns 0 and 1; once any id is
            // selected, taps toggle rows just as long presses do.
            lvsummarycollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (ids.isEmpty()) {
                        int sectionPosition = ((UpcomingRenewalAdapter) parent.getAdapter()).getCursorPositionWithoutSections(position);
                        // -99 marks a section header row
                        if (sectionPosition == -99) {
                            return;
                        }

                        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                        if (cursor != null) {
                            Intent customerDetailIntent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                            int customerId = cursor.getInt(0);
                            customerDetailIntent.putExtra(Utility.CUSTOMER_EXTRA_TAG, customerId);
                            customerDetailIntent.putExtra("customer_name", cursor.getString(1));
                            startActivity(customerDetailIntent);
                        }
                    } else {
                        UpcomingRenewalAdapter adapter = (UpcomingRenewalAdapter) parent.getAdapter();
                        if (!adapter.isSection(position)) {
                            adapter.toggleSelection(position);
                        }

                    }

                }
            });

        } else {
            showEmptyView(true);

        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        upcomingRenewalAdapter.swapCursor(null);
    }


    /**
     * Shows either the list or the empty view, never both; true hides the list.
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

    @Override
    public void onUpdate(String fromDate, String toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        isFlag = true;
        if (selectionEnabled) {
            ids.clear();
            btn_renew.setVisibility(View.GONE);
            upcomingRenewalActivity.chk_select_upcom.setChecked(false);
        }
        if (getActivity() != null) {
            LoaderManager.getInstance(getActivity()).restartLoader(1, null, this);
        }
    }
}
