/*
 * Shows a bottom sheet of customer list filters (payment type, payment mode, customer status,
 * due-date range, follow-up choice, billing areas) and reports the choice through OnFilter.
 * onCreateView binds the widgets, restores earlier choices from the arguments via setData, and
 * loads distinct localities, which onLoadFinished and displayListView turn into checkable rows
 * that write selections into AreaString. onCheckedChanged mirrors each option into a boolean
 * field, and apply packs those fields and the checked area names into a Bundle under the same keys
 * setData reads. Without a callback set through setCallback, apply and reset report nothing before
 * dismissing.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.FilterDataArea;
import com.cyrovia.cyrovia.widget.DateView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Acts as its own listener for every filter option and as the loader callbacks for both loader
 * ids, so onCheckedChanged dispatches on view id and onLoadFinished on loader id.
 */
public class FilterBottomSheetFragment extends BottomSheetDialogFragment implements CompoundButton.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on: BALANCE_LOADER reads the
     * balance range, AREA_LOADER the localities.
     */
    private static final int BALANCE_LOADER = 2011;
    private static final int AREA_LOADER = 3011;
    /**
     * Starting balance range; onLoadFinished treats minStart and maxStart still holding exactly 0
     * and 100 as not chosen and swaps in the loaded range.
     */
    private static final int DEFAULT_MINIMUM_VALUE = 0;
    private static final int DEFAULT_MAXIMUM_VALUE = 100;

    /**
     * Host activity, assigned in onCreateView after the widgets are bound; the loaders, the row
     * inflater and the header colour lookups all use it.
     */
    private Activity mContext;
    /**
     * Names of the selected billing areas; setData may point it at the argument list itself, apply
     * rebuilds it from the adapter rows, and displayListView uses it to pre-check rows.
     */
    private ArrayList<String> TotalAreaList = new ArrayList<>();
    /**
     * Replaced each time area rows load; apply reads its AreaList to find the checked rows.
     */
    private MyCustomAdapter dataAdapter = null;
    /**
     * One model per loaded locality; the loaded adapter holds this same list, so row checkbox
     * changes land here.
     */
    private final ArrayList<FilterDataArea> AreaString = new ArrayList<>();
    /**
     * Known balance range, updated from the BALANCE_LOADER result; apply compares the edited range
     * against it to decide whether any filter is active.
     */
    private int min = DEFAULT_MINIMUM_VALUE;
    private int max = DEFAULT_MAXIMUM_VALUE;

    private RadioGroup rbg_CustomerStatus, rbg_PaymentMode, ll_PaymentType, ll_followup;
    private RadioButton cb_Paid, cb_Unpaid, cb_Advnace, rb_Online, rb_Offline, rb_Active, rb_InActive;
    private CheckBox cb_dueDate;
    private RadioButton cb_today, cb_tomorrow, cb_thismonth, cb_custom, cb_nodate;

    /**
     * Mirrors of the option widgets, kept in step by onCheckedChanged and sent under matching keys
     * on apply.
     */
    private boolean isFollowToday, isFollowTomorrow, isFollowThisMonth, isFollowCustom, isNoFollowup;
    private Boolean isPaid = false, isUnpaid = false, isAdvance = false, isOnline = false, isOffline = false, isActive = false, isInActive = false, isDueDate = false;
    private RecyclerView lv_area_display;
    private TextView payment_selected, payment_mode_selected, customerStatus_selected, dueDate_selected, bill_area_selected, empty_view_selected_follow;
    /**
     * Static, so the last applied range is shared by every instance and outlives the dialog;
     * onLoadFinished only seeds them while they are 0.
     */
    private static int maxStartMain;
    private static int minStartMain;
    /**
     * Range being edited, restored from the "min" and "max" arguments and copied into the static
     * pair only on apply.
     */
    private int minStart = DEFAULT_MINIMUM_VALUE;
    private int maxStart = DEFAULT_MAXIMUM_VALUE;
    /**
     * Area list from the "AreaList" argument; it becomes null when that key is missing, which the
     * null checks in setData and reset allow for.
     */
    private ArrayList<String> PassedAreaList = new ArrayList<>();
    private DateView dv_from_date, dv_to_date, dv_followup_select_date;
    /**
     * Database-format strings of the chosen dates, sent as "startDate", "endDate" and
     * "isFollowCustomDate".
     */
    private String startDate, endDate, followupDate;
    /**
     * Set on apply: true when nothing differs from the empty state, which turns apply into a
     * reset.
     */
    private boolean flagResetAll = false;
    private LinearLayout ll_dueDate;
    private CardView card_view_billArea, cv_followup_select_date;
    /**
     * Default dates used until the arguments or the DateViews replace them; the to date starts at
     * setLastDayOfMonth.
     */
    private DateGeneral fromDate = new DateGeneral(), DGfollowDate = new DateGeneral();
    private DateGeneral toDate = new DateGeneral().setLastDayOfMonth();
    private OnFilter callback;

    // set this callback,
    // that will be triggered when filter button is clicked.
    public void setCallback(OnFilter callback) {
        this.callback = callback;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so earlier
     * choices come in through the arguments Bundle read by setData.
     */
    public FilterBottomSheetFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Inflates the sheet, then binds widgets before setData, because setData checks boxes and sets
     * dates on those widgets. Everything after inflation is skipped when the fragment has no
     * activity, leaving the view unbound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.bottom_sheet_filter, container, false);

        Bundle argument = this.getArguments();
        if (getActivity() != null) {
            setUpForBottomSheet(rootView);
            // Assigned before the loader starts, since onCreateLoader passes mContext to
            // CursorLoader.
            mContext = getActivity();
            setData(argument);

            // A started area loader from an earlier view is restarted so the localities are
            // queried afresh; otherwise initLoader creates it. On first display getLoader returns
            // null and the initLoader branch runs.
            if (LoaderManager.getInstance(this).getLoader(AREA_LOADER) != null && Objects.requireNonNull(LoaderManager.getInstance(this).getLoader(AREA_LOADER)).isStarted()) {
                LoaderManager.getInstance(this).restartLoader(AREA_LOADER, null, this);
            } else {
                LoaderManager.getInstance(this).initLoader(AREA_LOADER, null, this);
            }

        }

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Create the dialog
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        //Set callback for when the dialog is shown
        bottomSheetDialog.setOnShowListener(dialog -> {

            //Get the bottomsheet view
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.cyrovia.cyrovia.R.id.design_bottom_sheet);
            // The container lookup can return null, in which case the sheet keeps its default
            // background and state.
            if (bottomSheet != null) {
                // Clears the container's own background so only the inflated layout's background
                // shows.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                //Set the bottom sheet state to EXPANDED right away
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                // With skipCollapsed, dragging down from expanded goes straight to hidden instead
                // of stopping at the peek height; hideable permits that hidden state, which closes
                // the dialog.
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                BottomSheetBehavior.from(bottomSheet).setHideable(true);
            }
        });
        return bottomSheetDialog;
    }


    /**
     * Binds every widget, wires the date callbacks and checked listeners, decides from the stored
     * role whether the due-date section shows, and installs the apply, reset and six
     * section-header click handlers. It must run before setData and before any loader result,
     * since both use the fields it fills.
     */
    private void setUpForBottomSheet(View rootView) {


        // Section header titles and rows; each header click bolds its own title, turns its row
        // white and shows its panel while the other five go grey and hide.
        TextView tv_payment_type = rootView.findViewById(R.id.payment_type);
        TextView tv_payment_mode = rootView.findViewById(R.id.payment_mode);
        TextView tv_follow_date = rootView.findViewById(R.id.empty_view_follow);
        TextView tv_customer_status = rootView.findViewById(R.id.customerStatus);
        TextView tv_dueDate = rootView.findViewById(R.id.dueDate);
        TextView tv_BillArea = rootView.findViewById(R.id.empty_view);


        RelativeLayout rl_payment_type = rootView.findViewById(R.id.rl_payment_type);
        RelativeLayout rl_payment_mode = rootView.findViewById(R.id.rl_payment_mode);
        RelativeLayout rl_empty_follow = rootView.findViewById(R.id.rl_empty_follow);
        RelativeLayout rl_customer_status = rootView.findViewById(R.id.rl_customerStatus);
        RelativeLayout rl_dueDate = rootView.findViewById(R.id.rl_dueDate);
        RelativeLayout rl_empty_view = rootView.findViewById(R.id.rl_empty_view);

        cv_followup_select_date = rootView.findViewById(R.id.cv_followup_select_date);
        // Markers that show when a section has something chosen; setData and reset refresh them.
        payment_selected = rootView.findViewById(R.id.payment_selected);
        payment_mode_selected = rootView.findViewById(R.id.payment_mode_selected);
        customerStatus_selected = rootView.findViewById(R.id.customerStatus_selected);
        dueDate_selected = rootView.findViewById(R.id.dueDate_selected);
        bill_area_selected = rootView.findViewById(R.id.empty_view_selected);
        empty_view_selected_follow = rootView.findViewById(R.id.empty_view_selected_follow);


        ll_PaymentType = rootView.findViewById(R.id.ll_PaymentType);
        rbg_PaymentMode = rootView.findViewById(R.id.rbg_PaymentMode);
        ll_followup = rootView.findViewById(R.id.ll_followup);
        rbg_CustomerStatus = rootView.findViewById(R.id.rbg_CustomerStatus);
        ll_dueDate = rootView.findViewById(R.id.ll_dueDate);
        card_view_billArea = rootView.findViewById(R.id.card_view_billArea);


        cb_Paid = rootView.findViewById(R.id.cb_Paid);
        cb_Unpaid = rootView.findViewById(R.id.cb_Unpaid);
        cb_Advnace = rootView.findViewById(R.id.cb_Advnace);

        rb_Online = rootView.findViewById(R.id.rb_Online);
        rb_Offline = rootView.findViewById(R.id.rb_Offline);

        rb_Active = rootView.findViewById(R.id.rb_Active);
        rb_InActive = rootView.findViewById(R.id.rb_InActive);

        cb_dueDate = rootView.findViewById(R.id.cb_dueDate);

        cb_today = rootView.findViewById(R.id.cb_today);
        cb_tomorrow = rootView.findViewById(R.id.cb_tomorrow);
        cb_thismonth = rootView.findViewById(R.id.cb_thismonth);
        cb_custom = rootView.findViewById(R.id.cb_custom);
        cb_nodate = rootView.findViewById(R.id.cb_nodate);

        lv_area_display = rootView.findViewById(R.id.area_list_view);

        dv_from_date = rootView.findViewById(R.id.dv_from_date);
        dv_to_date = rootView.findViewById(R.id.dv_to_date);
        dv_followup_select_date = rootView.findViewById(R.id.dv_followup_select_date);

        // Empty placeholder until onLoadFinished builds the real adapter, so apply finds no rows
        // before the localities arrive.
        dataAdapter = new MyCustomAdapter(new ArrayList<>());

        // The field is updated first and the string second, so a ParseException leaves startDate
        // at its previous value while fromDate already holds the new date.
        dv_from_date.setCallback(date -> {
            try {
                fromDate = date;
                startDate = fromDate.format_date_db();

            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        });

        // Same pattern for the custom follow-up date, which apply sends as "isFollowCustomDate".
        dv_followup_select_date.setCallback(date -> {
            try {
                DGfollowDate = date;
                followupDate = DGfollowDate.format_date_db();

            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        });

        // Same pattern for the end of the due-date range.
        dv_to_date.setCallback(date -> {
            try {
                toDate = date;
                endDate = toDate.format_date_db();


            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        });

        // The fragment handles all thirteen options and onCheckedChanged tells them apart by view
        // id; setChecked calls in setData and reset also pass through it whenever a state actually
        // changes.
        cb_Paid.setOnCheckedChangeListener(this);
        cb_Unpaid.setOnCheckedChangeListener(this);
        cb_Advnace.setOnCheckedChangeListener(this);
        rb_Online.setOnCheckedChangeListener(this);
        rb_Offline.setOnCheckedChangeListener(this);
        rb_Active.setOnCheckedChangeListener(this);
        rb_InActive.setOnCheckedChangeListener(this);
        cb_dueDate.setOnCheckedChangeListener(this);
        cb_today.setOnCheckedChangeListener(this);
        cb_tomorrow.setOnCheckedChangeListener(this);
        cb_thismonth.setOnCheckedChangeListener(this);
        cb_custom.setOnCheckedChangeListener(this);
        cb_nodate.setOnCheckedChangeListener(this);

        // The due-date section shows for role "11", "5", "13", "14" or "15", or for role "9" whose
        // parent role is one of those; any other role hides it. Example: role "9" with parent "5"
        // shows it, role "9" with parent "9" hides it.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("11")
                || SharedPreferencesManager.getRole().equalsIgnoreCase("5")
                || (SharedPreferencesManager.getRole().equalsIgnoreCase("13") || SharedPreferencesManager.getRole().equalsIgnoreCase("14") || SharedPreferencesManager.getRole().equalsIgnoreCase("15"))) {
            rl_dueDate.setVisibility(View.VISIBLE);
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("9") && (SharedPreferencesManager.getParentRole().equalsIgnoreCase("5") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("11")
                || SharedPreferencesManager.getParentRole().equalsIgnoreCase("13") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("14")
                || SharedPreferencesManager.getParentRole().equalsIgnoreCase("15"))) {
            rl_dueDate.setVisibility(View.VISIBLE);
        } else {
            rl_dueDate.setVisibility(View.GONE);
        }


        TextView apply_filter = rootView.findViewById(R.id.applyFilter);

        TextView resetFilter = rootView.findViewById(R.id.reset);

        // Returns every filter to its empty state, then reports onReset when a callback is set.
        resetFilter.setOnClickListener(v -> {
            // The range goes back to the known balance bounds, in both the instance and the static
            // copies.
            minStart = min;
            minStartMain = min;

            maxStart = max;
            maxStartMain = max;

            // When setData made TotalAreaList the same object as PassedAreaList, both clears act
            // on one list.
            if (PassedAreaList != null) PassedAreaList.clear();
            if (TotalAreaList != null) TotalAreaList.clear();

            // Unchecking a checked box also fires onCheckedChanged; the assignments below set the
            // fields even where no listener fired.
            cb_Paid.setChecked(false);
            cb_Unpaid.setChecked(false);
            cb_Advnace.setChecked(false);

            rb_Online.setChecked(false);
            cb_dueDate.setChecked(false);
            rb_Offline.setChecked(false);

            rb_Active.setChecked(false);
            rb_InActive.setChecked(false);


            cb_today.setChecked(false);
            cb_tomorrow.setChecked(false);
            cb_thismonth.setChecked(false);
            cb_custom.setChecked(false);
            cb_nodate.setChecked(false);

            isPaid = false;
            isUnpaid = false;
            isAdvance = false;
            isOnline = false;
            isOffline = false;
            isActive = false;
            isInActive = false;
            isDueDate = false;

            isFollowToday = false;
            isFollowTomorrow = false;
            isFollowThisMonth = false;
            isFollowCustom = false;
            isNoFollowup = false;

            // The follow-up date goes back to a fresh DateGeneral and is pushed into its DateView,
            // while startDate and endDate are left as they were.
            DGfollowDate = new DateGeneral();
            try {
                followupDate = DGfollowDate.format_date_db();
                dv_followup_select_date.setDate(DGfollowDate);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            // Re-queries the areas; TotalAreaList is now empty, so displayListView pre-checks none
            // of the rebuilt rows.
            if (getActivity() != null)
                LoaderManager.getInstance(this).restartLoader(AREA_LOADER, null, this);


            // Everything was just unchecked and the area list cleared, so these checks hide every
            // section marker.
            if (cb_Paid.isChecked() || cb_Unpaid.isChecked() || cb_Advnace.isChecked()) {
                payment_selected.setVisibility(View.VISIBLE);
            } else {
                payment_selected.setVisibility(View.GONE);
            }

            if (rb_Online.isChecked() || rb_Offline.isChecked()) {
                payment_mode_selected.setVisibility(View.VISIBLE);
            } else {
                payment_mode_selected.setVisibility(View.GONE);
            }

            if (rb_InActive.isChecked() || rb_Active.isChecked()) {
                customerStatus_selected.setVisibility(View.VISIBLE);
            } else {
                customerStatus_selected.setVisibility(View.GONE);
            }

            if (cb_dueDate.isChecked()) {
                dueDate_selected.setVisibility(View.VISIBLE);
            } else {
                dueDate_selected.setVisibility(View.GONE);
            }

            if (!TotalAreaList.isEmpty()) {
                bill_area_selected.setVisibility(View.VISIBLE);
            } else {
                bill_area_selected.setVisibility(View.GONE);
            }

            if (cb_today.isChecked() || cb_tomorrow.isChecked() || cb_thismonth.isChecked() || cb_custom.isChecked() || cb_nodate.isChecked()) {
                empty_view_selected_follow.setVisibility(View.VISIBLE);
            } else {
                empty_view_selected_follow.setVisibility(View.GONE);
            }

            if (callback != null) callback.onReset(true);
            dismiss();

        });


        // Collects the checked area names, decides between a reset and a filter result, and
        // reports it before closing.
        apply_filter.setOnClickListener(v -> {
            ArrayList<FilterDataArea> AreaList = new ArrayList<>();

            // Once rows have loaded this is AreaString itself, whose selected flags the row
            // listeners keep current.
            if (dataAdapter != null)
                AreaList = dataAdapter.AreaList;
            // Rebuilt from the loaded rows on every apply, so a row that was deselected is dropped.
            // Before any rows have loaded, the areas passed in are kept.
            if (!AreaList.isEmpty()) TotalAreaList.clear();

            // Names are added in row order; example: rows A (selected), B, C (selected) give ["A",
            // "C"].
            for (int i = 0; i < AreaList.size(); i++) {
                FilterDataArea country = AreaList.get(i);
                if (country.selected) {
                    TotalAreaList.add(country.Area);
                }
            }

            Bundle data = new Bundle();
            // True only when no area is chosen, the edited range covers the whole known range and
            // every option is off. Example: min 0, max 100, minStart 0, maxStart 100 and nothing
            // checked gives true; if the arguments lacked "max", getInt left maxStart at 0, 0 >=
            // 100 fails, and apply takes the filter path.
            flagResetAll = TotalAreaList.isEmpty() && minStart <= min && maxStart >= max && !isPaid && !isUnpaid && !isAdvance && !isOnline && !isOffline && !isActive && !isInActive && !isDueDate && !isFollowToday && !isFollowTomorrow && !isFollowThisMonth && !isFollowCustom && !isNoFollowup;


            if (!flagResetAll) {
                // Only an applied filter updates the static pair, which onLoadFinished and later
                // instances read.
                minStartMain = minStart;
                maxStartMain = maxStart;
                // The keys match those setData reads, so this Bundle can be passed back as the
                // next dialog's arguments; "resetButtonClicked" and "flag" are extra keys setData
                // does not read.
                data.putStringArrayList("AreaList", TotalAreaList);
                data.putBoolean("resetButtonClicked", false);
                data.putInt("min", minStartMain);
                data.putInt("max", maxStartMain);
                data.putBoolean("isPaid", isPaid);
                data.putBoolean("isUnpaid", isUnpaid);
                data.putBoolean("isAdvance", isAdvance);
                data.putBoolean("isOnline", isOnline);
                data.putBoolean("isOffline", isOffline);
                data.putBoolean("isActive", isActive);
                data.putBoolean("isInActive", isInActive);
                data.putBoolean("isDueDate", isDueDate);
                data.putString("startDate", startDate);
                data.putString("endDate", endDate);
                data.putBoolean("isFollowToday", isFollowToday);
                data.putBoolean("isFollowTomorrow", isFollowTomorrow);
                data.putBoolean("isFollowThisMonth", isFollowThisMonth);
                data.putBoolean("isFollowCustom", isFollowCustom);
                data.putBoolean("isNoFollowup", isNoFollowup);
                data.putString("isFollowCustomDate", followupDate);

                //  has some filter data, so mark it with the flag
                if (!TotalAreaList.isEmpty()
                        || minStartMain > min
                        || maxStartMain < max
                        || isPaid
                        || isUnpaid
                        || isAdvance
                        || isOnline
                        || isOffline
                        || isActive
                        || isInActive
                        || isDueDate
                        || isFollowToday
                        || isFollowTomorrow
                        || isFollowThisMonth
                        || isFollowCustom
                        || isNoFollowup) {
                    // minStartMain and maxStartMain were just copied from minStart and maxStart,
                    // so the condition above is the negation of flagResetAll and "flag" is always
                    // 1 whenever this branch runs.
                    data.putInt("flag", 1);
                }

                // The change argument is passed as true, and dismiss follows whether or not a
                // callback is set.
                if (callback != null) callback.onFilterSet(data, true);
                dismiss();
            } else {
                // Nothing differs from the empty state, so apply reports a reset rather than an
                // empty filter.
                if (callback != null) callback.onReset(true);
                dismiss();
            }

        });

        // Payment type title starts bold; the header handlers below then move the bold title and
        // white background to whichever section is tapped.
        tv_payment_type.setTypeface(null, Typeface.BOLD);
        // Follow-up header: besides the shared highlight switch, it reopens the custom date card
        // only while the custom option is checked, because every other header hides that card.
        rl_empty_follow.setOnClickListener(v -> {
            rl_payment_type.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_payment_type.setTypeface(null, Typeface.NORMAL);
            ll_PaymentType.setVisibility(View.GONE);
            rl_payment_mode.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_payment_mode.setTypeface(null, Typeface.NORMAL);
            rbg_PaymentMode.setVisibility(View.GONE);
            rl_dueDate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_dueDate.setTypeface(null, Typeface.NORMAL);
            ll_dueDate.setVisibility(View.GONE);
            rl_customer_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_customer_status.setTypeface(null, Typeface.NORMAL);
            rbg_CustomerStatus.setVisibility(View.GONE);
            rl_empty_view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_BillArea.setTypeface(null, Typeface.NORMAL);
            card_view_billArea.setVisibility(View.GONE);
            rl_empty_follow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            tv_follow_date.setTypeface(null, Typeface.BOLD);
            ll_followup.setVisibility(View.VISIBLE);
            if (cb_custom.isChecked()) {
                cv_followup_select_date.setVisibility(View.VISIBLE);
            } else {
                cv_followup_select_date.setVisibility(View.GONE);
            }

        });
        // Payment type header; like the other headers it hides the custom follow-up date card
        // together with ll_followup.
        rl_payment_type.setOnClickListener(v -> {
            rl_payment_type.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            tv_payment_type.setTypeface(null, Typeface.BOLD);
            ll_PaymentType.setVisibility(View.VISIBLE);
            rl_payment_mode.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_payment_mode.setTypeface(null, Typeface.NORMAL);
            rbg_PaymentMode.setVisibility(View.GONE);
            rl_dueDate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_dueDate.setTypeface(null, Typeface.NORMAL);
            ll_dueDate.setVisibility(View.GONE);
            rl_customer_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_customer_status.setTypeface(null, Typeface.NORMAL);
            rbg_CustomerStatus.setVisibility(View.GONE);
            rl_empty_view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_BillArea.setTypeface(null, Typeface.NORMAL);
            card_view_billArea.setVisibility(View.GONE);
            rl_empty_follow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_follow_date.setTypeface(null, Typeface.NORMAL);
            ll_followup.setVisibility(View.GONE);
            cv_followup_select_date.setVisibility(View.GONE);
        });

        // Payment mode header, showing the online and offline choices.
        rl_payment_mode.setOnClickListener(v -> {
            rl_payment_type.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_payment_type.setTypeface(null, Typeface.NORMAL);
            ll_PaymentType.setVisibility(View.GONE);
            rl_payment_mode.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            tv_payment_mode.setTypeface(null, Typeface.BOLD);
            rbg_PaymentMode.setVisibility(View.VISIBLE);
            rl_dueDate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_dueDate.setTypeface(null, Typeface.NORMAL);
            ll_dueDate.setVisibility(View.GONE);
            rl_customer_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_customer_status.setTypeface(null, Typeface.NORMAL);
            rbg_CustomerStatus.setVisibility(View.GONE);
            rl_empty_view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_BillArea.setTypeface(null, Typeface.NORMAL);
            card_view_billArea.setVisibility(View.GONE);
            rl_empty_follow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_follow_date.setTypeface(null, Typeface.NORMAL);
            ll_followup.setVisibility(View.GONE);
            cv_followup_select_date.setVisibility(View.GONE);
        });
        // Customer status header, showing the active and inactive choices.
        rl_customer_status.setOnClickListener(v -> {
            rl_payment_type.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_payment_type.setTypeface(null, Typeface.NORMAL);
            ll_PaymentType.setVisibility(View.GONE);
            rl_payment_mode.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_payment_mode.setTypeface(null, Typeface.NORMAL);
            rbg_PaymentMode.setVisibility(View.GONE);
            rl_customer_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            tv_customer_status.setTypeface(null, Typeface.BOLD);
            rbg_CustomerStatus.setVisibility(View.VISIBLE);
            rl_dueDate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_dueDate.setTypeface(null, Typeface.NORMAL);
            ll_dueDate.setVisibility(View.GONE);
            rl_empty_view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_BillArea.setTypeface(null, Typeface.NORMAL);
            card_view_billArea.setVisibility(View.GONE);
            rl_empty_follow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_follow_date.setTypeface(null, Typeface.NORMAL);
            ll_followup.setVisibility(View.GONE);
            cv_followup_select_date.setVisibility(View.GONE);
        });
        // Due-date header, reachable only when the role check above left rl_dueDate visible.
        rl_dueDate.setOnClickListener(v -> {
            rl_payment_type.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_payment_type.setTypeface(null, Typeface.NORMAL);
            ll_PaymentType.setVisibility(View.GONE);
            rl_payment_mode.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_payment_mode.setTypeface(null, Typeface.NORMAL);
            rbg_PaymentMode.setVisibility(View.GONE);
            rl_dueDate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            tv_dueDate.setTypeface(null, Typeface.BOLD);
            ll_dueDate.setVisibility(View.VISIBLE);
            rl_customer_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_customer_status.setTypeface(null, Typeface.NORMAL);
            rbg_CustomerStatus.setVisibility(View.GONE);
            rl_empty_view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_BillArea.setTypeface(null, Typeface.NORMAL);
            card_view_billArea.setVisibility(View.GONE);
            rl_empty_follow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_follow_date.setTypeface(null, Typeface.NORMAL);
            ll_followup.setVisibility(View.GONE);
            cv_followup_select_date.setVisibility(View.GONE);

        });
        // Billing area header, showing the card that holds the area list.
        rl_empty_view.setOnClickListener(v -> {
            rl_payment_type.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_payment_type.setTypeface(null, Typeface.NORMAL);
            ll_PaymentType.setVisibility(View.GONE);
            rl_payment_mode.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_payment_mode.setTypeface(null, Typeface.NORMAL);
            rbg_PaymentMode.setVisibility(View.GONE);
            rl_customer_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_customer_status.setTypeface(null, Typeface.NORMAL);
            rbg_CustomerStatus.setVisibility(View.GONE);
            rl_dueDate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_dueDate.setTypeface(null, Typeface.NORMAL);
            ll_dueDate.setVisibility(View.GONE);
            rl_empty_view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            tv_BillArea.setTypeface(null, Typeface.BOLD);
            card_view_billArea.setVisibility(View.VISIBLE);
            rl_empty_follow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.warm_grey_background));
            tv_follow_date.setTypeface(null, Typeface.NORMAL);
            ll_followup.setVisibility(View.GONE);
            cv_followup_select_date.setVisibility(View.GONE);
        });
    }


    /**
     * Restores the sheet from the arguments Bundle: copies each key into its field, parses the
     * stored date strings, then checks the matching widgets. With no Bundle it unchecks everything
     * and empties the area list; either way the section markers are refreshed at the end.
     */
    private void setData(Bundle bundle) {
        if (bundle != null) {
            // getInt returns 0 for a missing key, so arguments without "max" leave maxStart at 0
            // instead of the default 100.
            minStart = bundle.getInt("min");
            maxStart = bundle.getInt("max");

            // getStringArrayList returns null when the key is absent.
            PassedAreaList = bundle.getStringArrayList("AreaList");

            isPaid = bundle.getBoolean("isPaid");
            isUnpaid = bundle.getBoolean("isUnpaid");
            isAdvance = bundle.getBoolean("isAdvance");

            isOnline = bundle.getBoolean("isOnline");
            isOffline = bundle.getBoolean("isOffline");

            isActive = bundle.getBoolean("isActive");
            isInActive = bundle.getBoolean("isInActive");
            isDueDate = bundle.getBoolean("isDueDate");
            startDate = bundle.getString("startDate");
            endDate = bundle.getString("endDate");

            isFollowToday = bundle.getBoolean("isFollowToday");
            isFollowTomorrow = bundle.getBoolean("isFollowTomorrow");
            isFollowThisMonth = bundle.getBoolean("isFollowThisMonth");
            isFollowCustom = bundle.getBoolean("isFollowCustom");

            followupDate = bundle.getString("isFollowCustomDate");

            isNoFollowup = bundle.getBoolean("isNoFollowup");

            // Dates are parsed only as a pair; if either string is empty both keep their defaults.
            if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                fromDate = DateGeneral.getDateFromDbDateTime(startDate);
                toDate = DateGeneral.getDateFromDbDateTime(endDate);
            }

            if (!TextUtils.isEmpty(followupDate)) {
                DGfollowDate = DateGeneral.getDateFromDbDateTime(followupDate);
            }
            // Checking a widget fires onCheckedChanged when its state changes, which writes the
            // same value back into its field; for cb_custom it also decides the date card's
            // visibility.
            cb_Paid.setChecked(isPaid);
            cb_Unpaid.setChecked(isUnpaid);
            cb_Advnace.setChecked(isAdvance);

            rb_Online.setChecked(isOnline);
            cb_dueDate.setChecked(isDueDate);
            rb_Offline.setChecked(isOffline);

            rb_Active.setChecked(isActive);
            rb_InActive.setChecked(isInActive);

            cb_today.setChecked(isFollowToday);
            cb_tomorrow.setChecked(isFollowTomorrow);
            cb_thismonth.setChecked(isFollowThisMonth);
            cb_custom.setChecked(isFollowCustom);

            cb_nodate.setChecked(isNoFollowup);

            // A non-empty argument list becomes TotalAreaList as the same object; an empty or
            // missing one leaves TotalAreaList as it was.
            if (PassedAreaList != null) {
                if (!PassedAreaList.isEmpty()) {
                    TotalAreaList = PassedAreaList;
                }
            }

            // Pushes the restored or default dates into the pickers, then formats them back so the
            // strings match what the pickers show, even when the arguments held no dates.
            dv_from_date.setDate(fromDate);
            dv_to_date.setDate(toDate);

            dv_followup_select_date.setDate(DGfollowDate);

            try {
                startDate = fromDate.format_date_db();
                endDate = toDate.format_date_db();

                followupDate = DGfollowDate.format_date_db();

            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

        } else {
            // No arguments: every option is cleared, but the DateViews and date strings are left
            // untouched, so startDate, endDate and followupDate stay null until a date is picked.
            cb_Paid.setChecked(false);
            cb_Unpaid.setChecked(false);
            cb_Advnace.setChecked(false);

            rb_Online.setChecked(false);
            cb_dueDate.setChecked(false);
            rb_Offline.setChecked(false);

            rb_InActive.setChecked(false);
            rb_Active.setChecked(false);

            cb_today.setChecked(false);
            cb_tomorrow.setChecked(false);
            cb_thismonth.setChecked(false);
            cb_custom.setChecked(false);
            cb_nodate.setChecked(false);

            TotalAreaList.clear();
        }


        // Each marker shows when any option in its section is checked, or, for areas, when
        // TotalAreaList is non-empty.
        if (cb_Paid.isChecked() || cb_Unpaid.isChecked() || cb_Advnace.isChecked()) {
            payment_selected.setVisibility(View.VISIBLE);
        } else {
            payment_selected.setVisibility(View.GONE);
        }

        if (rb_Online.isChecked() || rb_Offline.isChecked()) {
            payment_mode_selected.setVisibility(View.VISIBLE);
        } else {
            payment_mode_selected.setVisibility(View.GONE);
        }

        if (rb_InActive.isChecked() || rb_Active.isChecked()) {
            customerStatus_selected.setVisibility(View.VISIBLE);
        } else {
            customerStatus_selected.setVisibility(View.GONE);
        }

        if (cb_dueDate.isChecked()) {
            dueDate_selected.setVisibility(View.VISIBLE);
        } else {
            dueDate_selected.setVisibility(View.GONE);
        }

        if (!TotalAreaList.isEmpty()) {
            bill_area_selected.setVisibility(View.VISIBLE);
        } else {
            bill_area_selected.setVisibility(View.GONE);
        }

        if (cb_today.isChecked() || cb_tomorrow.isChecked() || cb_thismonth.isChecked() || cb_custom.isChecked() || cb_nodate.isChecked()) {
            empty_view_selected_follow.setVisibility(View.VISIBLE);
        } else {
            empty_view_selected_follow.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the query for the given id against the customer content URI; any other id returns
     * null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //  create new loader for the given id
        if (id == BALANCE_LOADER) {
            // Aggregate projection giving one row with the smallest and largest balance_amount,
            // read as columns 0 and 1 in onLoadFinished.
            String projection1[] = {"min(balance_amount)", "max(balance_amount)"};
            return new CursorLoader(mContext, DbContract.customer_Entry.CONTENT_URI, projection1, null, null, null);
        } else if (id == AREA_LOADER) {

            // Asks for distinct locality values ordered by LOWER(locality), so case does not
            // affect order: "apple" sorts before "Bay", though a plain comparison would put "Bay"
            // first.
            String[] projection = {
                    " DISTINCT (locality)",
            };

            return new CursorLoader(mContext, DbContract.customer_Entry.CONTENT_URI, projection,
                    null,
                    null,
                    "LOWER(locality) ");
        }

        return null;

    }

    /**
     * Dispatches on loader id; a null or empty cursor changes nothing, so the area list keeps its
     * previous rows.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        int id = loader.getId();
        if (id == BALANCE_LOADER) {
            if (data != null && data.getCount() != 0) {
                data.moveToFirst();

                min = data.getInt(0);
                max = data.getInt(1);

                // Minimum 0 and maximum 100 mean no range was restored, so the edited range widens
                // to the loaded one. Example: loaded -50..4000 with minStart 0 and maxStart 100
                // gives minStart -50 and maxStart 4000; a restored 10..500 stays.
                if (maxStart == DEFAULT_MAXIMUM_VALUE && minStart == DEFAULT_MINIMUM_VALUE) {
                    maxStart = max;
                    minStart = min;
                }
                // The static copies are seeded only while still 0, so a range applied earlier
                // survives later loads.
                if (minStartMain == 0) minStartMain = min;
                if (maxStartMain == 0) maxStartMain = max;
            }
        } else if (id == AREA_LOADER) {
            if (data != null && data.getCount() != 0) {
                data.moveToFirst();
                Log.d("onLoadFinish ", DatabaseUtils.dumpCursorToString(data));
                // Old models are dropped before the refill, so a restart replaces rows instead of
                // appending; selections survive only through TotalAreaList.
                AreaString.clear();
                do {
                    FilterDataArea area = new FilterDataArea(data.getString(0));
                    AreaString.add(area);

                } while (data.moveToNext());
                // displayListView re-applies the TotalAreaList selections and installs a new
                // adapter over AreaString.
                displayListView();
            }
        }

    }

    /**
     * Nothing to release: the cursor's values were copied into AreaString or the min and max
     * fields during onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Copies the state of whichever option changed into its boolean field; the follow-up options
     * also decide whether the custom date card shows.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_Paid) {
            this.isPaid = cb_Paid.isChecked();

        } else if (buttonView.getId() == R.id.cb_Unpaid) {
            this.isUnpaid = cb_Unpaid.isChecked();

        } else if (buttonView.getId() == R.id.cb_Advnace) {
            this.isAdvance = cb_Advnace.isChecked();

        } else if (buttonView.getId() == R.id.rb_Online) {
            this.isOnline = rb_Online.isChecked();

        } else if (buttonView.getId() == R.id.rb_Offline) {
            this.isOffline = rb_Offline.isChecked();

        } else if (buttonView.getId() == R.id.rb_Active) {
            this.isActive = rb_Active.isChecked();

        } else if (buttonView.getId() == R.id.rb_InActive) {
            this.isInActive = rb_InActive.isChecked();

        } else if (buttonView.getId() == R.id.cb_dueDate) {
            this.isDueDate = cb_dueDate.isChecked();

        } else if (buttonView.getId() == R.id.cb_today) {
            // Today, tomorrow and this month each hide the custom date card, whether they were
            // checked or unchecked.
            this.isFollowToday = cb_today.isChecked();
            cv_followup_select_date.setVisibility(View.GONE);

        } else if (buttonView.getId() == R.id.cb_tomorrow) {
            this.isFollowTomorrow = cb_tomorrow.isChecked();
            cv_followup_select_date.setVisibility(View.GONE);

        } else if (buttonView.getId() == R.id.cb_thismonth) {
            this.isFollowThisMonth = cb_thismonth.isChecked();
            cv_followup_select_date.setVisibility(View.GONE);

        } else if (buttonView.getId() == R.id.cb_custom) {
            this.isFollowCustom = cb_custom.isChecked();
            if (isFollowCustom) {
                // The card appears only while the follow-up panel is open, so a check made while
                // another section is showing, such as from setData, leaves it hidden until the
                // follow-up header reopens it.
                if (ll_followup.getVisibility() == View.VISIBLE) {
                    cv_followup_select_date.setVisibility(View.VISIBLE);
                } else {
                    cv_followup_select_date.setVisibility(View.GONE);
                }
            } else {
                cv_followup_select_date.setVisibility(View.GONE);
            }


        } else if (buttonView.getId() == R.id.cb_nodate) {
            // No-date leaves the custom date card as it is.
            this.isNoFollowup = cb_nodate.isChecked();

        }
    }

    /**
     * Marks each loaded area whose name is in TotalAreaList as selected, then binds a fresh
     * adapter over AreaString. indexOf relies on FilterDataArea.equals; names with no loaded row
     * are skipped here but stay in TotalAreaList until apply rebuilds it.
     */
    private void displayListView() {

        for (String area : TotalAreaList) {
            int index_area = AreaString.indexOf(new FilterDataArea(area));
            if (index_area != -1)
                AreaString.get(index_area).setSelected(true);
        }
        // The new adapter shares AreaString, so apply reads the row selections through
        // dataAdapter.AreaList.
        dataAdapter = new MyCustomAdapter(AreaString);
        lv_area_display.setAdapter(dataAdapter);
        lv_area_display.setLayoutManager(new LinearLayoutManager(mContext));
        lv_area_display.setNestedScrollingEnabled(false);
    }

    /**
     * Shows one checkbox per area model and writes each checkbox change straight into the model
     * list it was given.
     */
    public class MyCustomAdapter extends RecyclerView.Adapter<MyCustomAdapter.ViewHolder> {

        /**
         * The list passed in, held as the same object; for the loaded adapter that is AreaString.
         */
        ArrayList<FilterDataArea> AreaList;

        MyCustomAdapter(ArrayList<FilterDataArea> countryList) {

            this.AreaList = countryList;
        }

        @Override
        public int getItemCount() {
            return AreaList.size();
        }

        /**
         * The position doubles as the item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position as the view type gives every row its own type, so a recycled
         * holder is only rebound to the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Each holder keeps one listener, attached at creation; onBindViewHolder retargets it by
         * position.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            CheckBox name;
            MyOnCheckedChangeListener myOnCheckedChangeListener;

            ViewHolder(View rowView, MyOnCheckedChangeListener myOnCheckedChangeListener) {
                super(rowView);
                name = rowView.findViewById(R.id.checkBox1);
                this.myOnCheckedChangeListener = myOnCheckedChangeListener;
                name.setOnCheckedChangeListener(myOnCheckedChangeListener);
            }
        }

        /**
         * Inflates listview_filter_checkbox through the activity's layout inflater and gives each
         * new holder its own listener.
         */
        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_filter_checkbox, parent, false);
            return new ViewHolder(rowView, new MyOnCheckedChangeListener());
        }


        /**
         * The listener is moved to this position before setChecked, because setChecked fires it;
         * with the old position it would copy this row's state into another row's model.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            FilterDataArea country = AreaList.get(position);
            holder.myOnCheckedChangeListener.updatePosition(position);
            holder.name.setChecked(country.selected);

            // Empty names and the literal "bl@nk", compared case-insensitively, show the
            // no_billing_area text; the model keeps its raw value, so apply still sends it.
            if (!country.Area.isEmpty() && !country.Area.equalsIgnoreCase("bl@nk")) {
                holder.name.setText(country.Area);
            } else {
                holder.name.setText(R.string.no_billing_area);
            }
        }

        /**
         * Row listener; its position starts at 0 and is set on every bind.
         */
        private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
            int position = 0;

            void updatePosition(int position) {
                this.position = position;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writing into the model is what makes a tap visible to apply.
                AreaList.get(position).setSelected(isChecked);
            }
        }
    }

    /**
     * Receives the sheet's result: onFilterSet gets the Bundle built on apply, and onReset is
     * called by the reset button and by apply when nothing is selected. Every call in this class
     * passes true for the boolean.
     */
    public interface OnFilter {
        void onFilterSet(Bundle filterData, boolean change);

        void onReset(boolean reset);
    }
}
