/*
 * Shows a bottom-sheet filter panel for a collection list, where the user picks an agent, a
 * locality area, a payment mode and whether dates mean creation or record dates, then sends the
 * choice back through a callback. The previous filter arrives as fragment arguments, fills the
 * fields, and sets each list's checked row and each tab's dot. Areas are loaded in the background
 * from the customer table as distinct localities. Taps on rows in the three inner adapters write
 * straight into the outer fragment's filter fields. Apply packs those fields into a Bundle with
 * the same keys that onCreateView reads, and Reset clears them.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.cyrovia.cyrovia.ManageAgent.AgentModel;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.util.TextDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-sheet fragment that also acts as its own loader callback for the area query (loader id
 * 1). Its filter fields are written by the row adapters and read by the Apply and Reset buttons.
 */
public class CollectionFilterFragment extends BottomSheetDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Rebuilt from the fixed mode table each time the view is created, so mode selection never
     * outlives the view.
     */
    private List<Mode> getModeList;
    private RadioButton rb_createDate, rb_recordDate;
    /**
     * The caller's agent list, held by reference, so the selected flags set here and by Reset are
     * visible to the caller.
     */
    private List<AgentModel> getAgentList;
    /**
     * Payment mode id, or -1 when no mode is chosen; no entry in the mode table uses -1, so -1
     * leaves every mode unchecked.
     */
    private int filterModeId = -1;
    /**
     * Locality name, or the sentinel "No Area"; null or empty leaves every area row unchecked in
     * loadAreaAdapter.
     */
    private String filterArea;
    /**
     * Agent id; 0 is treated as no agent when deciding whether to show the agent dot.
     */
    private int filterAgentId;
    private int filterAgentRoleName = 0;
    private String filterAgentName = "All";
    /**
     * Holds "create_date", "record_date" or empty; Apply only overwrites it when one of the two
     * radio buttons is checked.
     */
    private String filterDataShown;
    private int type;
    /**
     * Whether a filter is active; read from the arguments to decide which dots to show, and
     * recomputed on Apply.
     */
    private boolean isFilterApply;
    /**
     * Receiver of Apply and Reset results; if it is null, both buttons just dismiss the sheet.
     */
    private OnFilter callback;
    private Activity mContext;
    /**
     * Turned on by a tap on any agent, area or mode row, and used by Apply to mark the filter as
     * applied.
     */
    private boolean filterSelected;
    private RecyclerView area_list_view;

    /**
     * Used when the fragment is recreated by the framework; in that case getAgentList stays null
     * and the agent tab is hidden.
     */
    public CollectionFilterFragment() {

    }

    /**
     * Stores the list itself, not a copy.
     */
    public CollectionFilterFragment(List<AgentModel> list) {
        this.getAgentList = list;

    }

    /**
     * Must be called before the user taps Apply or Reset for the result to reach the caller.
     */
    public void setCallback(OnFilter callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.collection_filter, container, false);
        // Restores the previous filter; the keys match those written by the Apply handler, so its
        // Bundle can be passed back in as arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            filterAgentId = bundle.getInt("agentId");
            filterArea = bundle.getString("area");
            filterAgentName = bundle.getString("agentName");
            if (filterAgentName == null)
                filterAgentName = "All";

            // A missing area becomes the "No Area" sentinel, which counts as no area for the dot
            // below but still matches a row named "No Area" in loadAreaAdapter.
            if (filterArea == null)
                filterArea = "No Area";

            filterAgentRoleName = bundle.getInt("agentRoleName");
            isFilterApply = bundle.getBoolean("isFilterApply");
            filterModeId = bundle.getInt("filterModeId");
            filterDataShown = bundle.getString("filterDataShown");
            type = bundle.getInt("type");
        }
        // Kept for building layout managers, including the one in loadAreaAdapter, which runs
        // later from the loader callback.
        if (getActivity() != null) {
            mContext = getActivity();
        }
        RelativeLayout rl_select_date = view.findViewById(R.id.rl_select_date);
        RelativeLayout rl_select_agent = view.findViewById(R.id.rl_select_agent);
        RelativeLayout rl_select_area = view.findViewById(R.id.rl_select_area);
        RelativeLayout rl_select_mode = view.findViewById(R.id.rl_select_mode);
        RelativeLayout rl_record_type = view.findViewById(R.id.rl_record_type);
        RelativeLayout rl_select_type = view.findViewById(R.id.rl_select_type);
        final LinearLayout ll_Date = view.findViewById(R.id.ll_Date);
        final CardView lv_roles = view.findViewById(R.id.card_agentList);
        final CardView card_view_billArea = view.findViewById(R.id.card_view_billArea);
        final CardView card_view_mode = view.findViewById(R.id.card_view_mode);
        TextView point_select_date = view.findViewById(R.id.point_select_date);
        TextView point_select_agent = view.findViewById(R.id.point_select_agent);
        TextView point_select_area = view.findViewById(R.id.point_select_area);
        TextView point_select_mode = view.findViewById(R.id.point_select_mode);
        TextView point_select_type = view.findViewById(R.id.point_select_type);
        rb_createDate = view.findViewById(R.id.rb_createDate);
        rb_recordDate = view.findViewById(R.id.rb_recordDate);

        // All dots start hidden and are only shown below for filters that are actually set.
        point_select_date.setVisibility(View.INVISIBLE);
        point_select_agent.setVisibility(View.INVISIBLE);
        point_select_area.setVisibility(View.INVISIBLE);
        point_select_mode.setVisibility(View.INVISIBLE);
        point_select_mode.setVisibility(View.INVISIBLE);
        point_select_type.setVisibility(View.INVISIBLE);

        // For role "9" the agent tab is removed, and the area tab is shown as active with its
        // panel open.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("9")) {
            rl_select_agent.setVisibility(View.GONE);
            rl_select_area.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            card_view_billArea.setVisibility(View.VISIBLE);
        }
        // Default date radio comes from a stored preference: 0 (or missing) checks creation date,
        // any other value checks record date.
        if (SharedPreferencesManager.getSharedInt(getActivity(), "data_show_on_date_range", 0) == 0) {
            rb_createDate.setChecked(true);
            rb_recordDate.setChecked(false);
        } else {
            rb_createDate.setChecked(false);
            rb_recordDate.setChecked(true);
        }
        // An active filter overrides the preference default and lights a dot for each part that
        // holds a value.
        if (isFilterApply) {
            if (filterAgentId != 0) {
                point_select_agent.setVisibility(View.VISIBLE);
            }
            if (filterArea != null) {
                if (!filterArea.equals("No Area")) {
                    point_select_area.setVisibility(View.VISIBLE);
                }
            }
            if (filterModeId != -1) {
                point_select_mode.setVisibility(View.VISIBLE);
            }

            // A stored date choice re-checks the matching radio; with no stored choice both radios
            // are cleared, so Apply leaves filterDataShown unchanged.
            if (filterDataShown != null && !filterDataShown.isEmpty()) {
                point_select_type.setVisibility(View.VISIBLE);
                if (filterDataShown.equals("create_date")) {
                    rb_createDate.setChecked(true);
                    rb_recordDate.setChecked(false);
                } else {
                    rb_createDate.setChecked(false);
                    rb_recordDate.setChecked(true);
                }

            } else {
                rb_createDate.setChecked(false);
                rb_recordDate.setChecked(false);
            }
        }
        RecyclerView agent_list_view = view.findViewById(R.id.agent_list_view);
        RecyclerView mode_list_view = view.findViewById(R.id.mode_list_view);
        TextView applyFilterView = view.findViewById(R.id.applyFilter);
        TextView reset = view.findViewById(R.id.reset);
        area_list_view = view.findViewById(R.id.area_list_view);

        // With no agents to show, the agent tab is hidden and the area tab and panel open in its
        // place, the same as for role "9".
        if (getAgentList != null && !getAgentList.isEmpty()) {
            AgentListAdapter agentListAdapter = new AgentListAdapter(getAgentList);
            agent_list_view.setAdapter(agentListAdapter);
            agent_list_view.setLayoutManager(new LinearLayoutManager(mContext));
            agent_list_view.setNestedScrollingEnabled(false);
        } else {
            rl_select_agent.setVisibility(View.GONE);
            rl_select_area.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            card_view_billArea.setVisibility(View.VISIBLE);
        }

        // payment modes with their ids
        getModeList = new ArrayList<>();
        // Each mode pairs a display name with a fixed id; the ids are not in display order, so
        // selection is always matched by id, never by position.
        getModeList.add(new Mode("CASH", false, 1));
        getModeList.add(new Mode("BHIM", false, 2));
        getModeList.add(new Mode("BANK TRANSFER", false, 10));
        getModeList.add(new Mode("CHEQUE", false, 8));
        getModeList.add(new Mode("COUPON", false, 5));
        getModeList.add(new Mode("GOOGLE PAY", false, 12));
        getModeList.add(new Mode("PHONE PE", false, 11));
        getModeList.add(new Mode("PAYTM", false, 3));
        getModeList.add(new Mode("PORTAL", false, 9));
        getModeList.add(new Mode("UPI", false, 4));
        getModeList.add(new Mode("OTHERS", false, 6));
        // Checks only the mode whose id equals filterModeId; e.g. filterModeId 8 checks CHEQUE,
        // and -1 checks none.
        for (int i = 0; i < getModeList.size(); i++) {
            getModeList.get(i).setSelected(getModeList.get(i).getId() == filterModeId);
        }
        ModeListAdapter modeListAdapter = new ModeListAdapter(getModeList);
        mode_list_view.setAdapter(modeListAdapter);
        mode_list_view.setLayoutManager(new LinearLayoutManager(mContext));
        mode_list_view.setNestedScrollingEnabled(false);

        // Each tab handler paints its own row white and the others grey, then shows only its own
        // panel; the five handlers differ only in which row and panel they pick.
        rl_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_select_date.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                rl_select_agent.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_area.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_mode.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_type.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));

                ll_Date.setVisibility(View.VISIBLE);
                lv_roles.setVisibility(View.GONE);
                card_view_billArea.setVisibility(View.GONE);
                card_view_mode.setVisibility(View.GONE);
                rl_record_type.setVisibility(View.GONE);
            }
        });

        rl_select_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_select_date.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_agent.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                rl_select_area.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_mode.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_type.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));

                ll_Date.setVisibility(View.GONE);
                lv_roles.setVisibility(View.VISIBLE);
                card_view_billArea.setVisibility(View.GONE);
                card_view_mode.setVisibility(View.GONE);
                rl_record_type.setVisibility(View.GONE);
            }
        });

        rl_select_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_select_date.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_agent.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_area.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                rl_select_mode.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_type.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));

                ll_Date.setVisibility(View.GONE);
                lv_roles.setVisibility(View.GONE);
                card_view_billArea.setVisibility(View.VISIBLE);
                card_view_mode.setVisibility(View.GONE);
                rl_record_type.setVisibility(View.GONE);
            }
        });

        rl_select_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_select_date.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_agent.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_area.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_type.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_mode.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

                ll_Date.setVisibility(View.GONE);
                lv_roles.setVisibility(View.GONE);
                card_view_billArea.setVisibility(View.GONE);
                card_view_mode.setVisibility(View.VISIBLE);
                rl_record_type.setVisibility(View.GONE);
            }
        });
        // Record-type tab: shows the date radio group.
        rl_select_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_select_date.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_agent.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_area.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));
                rl_select_type.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                rl_select_mode.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.warm_grey_background));


                ll_Date.setVisibility(View.GONE);
                lv_roles.setVisibility(View.GONE);
                card_view_billArea.setVisibility(View.GONE);
                card_view_mode.setVisibility(View.GONE);
                rl_record_type.setVisibility(View.VISIBLE);
            }
        });


        // Created before the loader starts, because Reset and onLoadFinished both use it and Reset
        // can run before any rows load.
        areaList = new ArrayList<>();
        // Starts or reconnects loader 1, which queries localities and ends in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(1, null, this);


        // Clears every filter field to its "none" value, tells the callback, clears selections in
        // all three lists, and closes the sheet.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterArea = "";
                filterAgentId = 0;
                filterAgentName = "All";
                filterAgentRoleName = 0;
                filterModeId = -1;
                isFilterApply = false;
                filterDataShown = "";
                if (callback != null) {
                    callback.onReset(true);
                }
                // After a reset only the agent whose name is exactly "All" stays selected in the
                // shared agent list.
                if (getAgentList != null) {
                    for (int i = 0; i < getAgentList.size(); i++) {
                        getAgentList.get(i).setSelected(getAgentList.get(i).getName().equals("All") ? true : false);
                    }
                }

                for (int j = 0; j < areaList.size(); j++) {
                    areaList.get(j).setSelected(false);
                }
                for (int i = 0; i < getModeList.size(); i++) {
                    getModeList.get(i).setSelected(false);
                }

                dismiss();
            }
        });


        // Builds the result Bundle from the current fields and hands it to the callback with save
        // set to true, then closes the sheet.
        applyFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on any row makes the filter count as applied; a checked date radio below
                // also sets it.
                isFilterApply = filterSelected ? true : false;
                Bundle bundle = new Bundle();
                bundle.putInt("agentId", filterAgentId);
                bundle.putString("area", filterArea);
                bundle.putString("agentName", filterAgentName);
                bundle.putInt("agentRoleName", filterAgentRoleName);
                bundle.putInt("filterModeId", filterModeId);
                // The creation-date radio wins if both were somehow checked; if neither is
                // checked, filterDataShown keeps its earlier value.
                if (rb_createDate.isChecked()) {
                    filterDataShown = "create_date";
                    isFilterApply = true;
                } else {
                    if (rb_recordDate.isChecked()) {
                        filterDataShown = "record_date";
                        isFilterApply = true;
                    }
                }
                // Written after the radio check so the Bundle carries the updated date choice and
                // flag.
                bundle.putString("filterDataShown", filterDataShown);
                bundle.putBoolean("isFilterApply", isFilterApply);
                if (callback != null) {
                    callback.onFilterSet(bundle, true);
                }

                dismiss();
            }
        });

        return view;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Works on the sheet container once the dialog is shown, since the container is only in
        // place at that point.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                // Opens the sheet fully, skips the half-open state when dragged down, and lets it
                // be swiped away.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                BottomSheetBehavior.from(bottomSheet).setHideable(true);
            }

        });
        return dialog;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        // Putting DISTINCT inside the projection makes the query return each locality once, in a
        // single column read at index 0.
        final String[] CUSTOMERS_COLUMNS = {
                " DISTINCT (locality)"
        };
        // Sorting on LOWER(locality) orders areas alphabetically regardless of case.
        String orderBy = "LOWER(locality) ";
        return new CursorLoader(getActivity(),
                DbContract.customer_Entry.CONTENT_URI, // Uri
                CUSTOMERS_COLUMNS, null, null,      // No selection clause, No selection arguments
                orderBy);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A null cursor leaves areaList as it was, but loadAreaAdapter still runs to bind it.
        if (cursor != null) {
            // The positioning before the loop and the jump back to the first row inside it make
            // each row read exactly once. With 3 rows: moveToFirst sets 0, moveToNext goes to 1, j
            // is 0 so it jumps back to 0 and reads row 0, then rows 1 and 2 are read and the loop
            // ends. With 1 row the cursor starts at -1, moves to 0, and reads that row once.
            if (cursor.getCount() != 1) {
                cursor.moveToFirst();
            } else {
                cursor.moveToPosition(-1);
            }
            areaList.clear();
            int j = 0;
            while (cursor.moveToNext()) {
                if (j == 0) {
                    cursor.moveToFirst();
                }
                j++;
                // A blank or empty locality becomes a row named "No Area"; its selected flag set
                // here is replaced in loadAreaAdapter.
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    Area area2Model = new Area();
                    area2Model.setName(cursor.getString(0));
                    area2Model.setSelected(false);
                    areaList.add(area2Model);
                } else {
                    Area area2Model = new Area();
                    area2Model.setName("No Area");
                    area2Model.setSelected(true);
                    areaList.add(area2Model);
                }
            }
        }
        // Applies the current filterArea to the rows and binds a fresh adapter, so the area list
        // appears only after the query finishes.
        loadAreaAdapter();
    }

    /**
     * Marks checked only the area whose name equals filterArea exactly; e.g. filterArea "No Area"
     * checks the row built from a blank locality, while null or empty checks none.
     */
    public void loadAreaAdapter() {


        for (int j = 0; j < areaList.size(); j++) {
            Area area = areaList.get(j);
            area.setSelected(filterArea != null && !filterArea.isEmpty() ? (area.getName().equals(filterArea) ? true : false) : false);
        }
        AreaListAdapter areaListAdapter = new AreaListAdapter(areaList);
        // A new adapter each time, sharing the same areaList, so row taps and Reset change the
        // list this fragment holds.
        area_list_view.setAdapter(areaListAdapter);
        area_list_view.setLayoutManager(new LinearLayoutManager(mContext));
        area_list_view.setNestedScrollingEnabled(false);
    }

    /**
     * Nothing is released here; areaList keeps the last rows loaded.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Filled from the locality query and shared with AreaListAdapter; Reset clears its selected
     * flags.
     */
    private List<Area> areaList;

    /**
     * Lists agents as single-choice rows; a tap writes the agent's id, name and role code into the
     * fragment's filter fields.
     */
    public class AgentListAdapter extends RecyclerView.Adapter<AgentListAdapter.HomeHolder> {

        /**
         * The fragment's own agent list, so the selected flags set here survive re-binding and are
         * reset by Reset.
         */
        private final List<AgentModel> agentList;

        public AgentListAdapter(List<AgentModel> array) {
            agentList = array;
        }

        @Override
        public HomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate the item Layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_customer, parent, false);
            CollectionFilterFragment.AgentListAdapter.HomeHolder vh = new CollectionFilterFragment.AgentListAdapter.HomeHolder(view);

            return vh;

        }

        @Override
        public void onBindViewHolder(final HomeHolder holder, final int position) {
            // The shared row layout includes a balance field and status views that these filter
            // lists do not use, so they are hidden.
            holder.balanceAmtView.setVisibility(View.GONE);
            AgentModel agent = agentList.get(position);
            // Role code 9 adds "(A)" and 18 adds "(S)" after the name; other codes show the bare
            // name.
            if (agent.getRole_name() == 9) {
                holder.nameView.setText(agent.getName() + "(A)");
            } else if (agent.getRole_name() == 18) {
                holder.nameView.setText(agent.getName() + "(S)");
            } else {
                holder.nameView.setText(agent.getName());
            }

            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // Icon is a generated drawable built from the agent's name.
            TextDrawable textDrawable_ = Utility.getIconResourceForName(agent.getName());
            holder.iconView.setImageDrawable(textDrawable_);

            // The radio button is not clickable; the whole row handles taps and the radio only
            // reflects the model's selected flag.
            holder.checkbox.setClickable(false);
            holder.checkbox.setChecked(agent.isSelected());
            holder.checkbox.setVisibility(View.VISIBLE);

            // The click clears every selected flag and then sets the tapped one, so at most one
            // agent is selected after a tap; notifyDataSetChanged rebinds the rows on the next
            // layout pass, by which time the new flag is set.
            holder.bg_list_item_customer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterSelected = true;
                    filterAgentId = agentList.get(position).getId();
                    filterAgentName = agentList.get(position).getName();
                    filterAgentRoleName = agentList.get(position).getRole_name();
                    for (int i = 0; i < agentList.size(); i++) {
                        agentList.get(i).setSelected(false);
                    }
                    notifyDataSetChanged();
                    holder.checkbox.setSelected(true);
                    agentList.get(position).setSelected(true);
                }
            });

        }

        @Override
        public int getItemCount() {
            return agentList.size();
        }

        /**
         * Holds the views of one shared-layout row; the same lookups repeat in the other two
         * adapters' holders.
         */
        public class HomeHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private RadioButton checkbox;
            private TextView nameView;
            private TextView balanceAmtView;
            private RelativeLayout bg_list_item_customer;

            HomeHolder(View itemView) {
                super(itemView);

                iconView = itemView.findViewById(R.id.list_item_icon);
                checkbox = itemView.findViewById(R.id.radio);
                nameView = itemView.findViewById(R.id.list_item_CustName_textview);
                balanceAmtView = itemView.findViewById(R.id.plf_tv_balance_amt);
                bg_list_item_customer = itemView.findViewById(R.id.bg_list_item_customer);
                // Status views in the shared row layout are hidden once, when the holder is
                // created.
                itemView.findViewById(R.id.card_status).setVisibility(View.GONE);
                itemView.findViewById(R.id.tv_status).setVisibility(View.GONE);

            }
        }
    }

    /**
     * Lists the fixed payment modes as single-choice rows; a tap stores the mode's id, not its
     * position, in filterModeId.
     */
    public class ModeListAdapter extends RecyclerView.Adapter<ModeListAdapter.HomeHolder> {

        private final List<Mode> modeList;

        public ModeListAdapter(List<Mode> array) {
            modeList = array;
        }

        @Override
        public HomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate the item Layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_customer, parent, false);
            return new HomeHolder(view);

        }

        @Override
        public void onBindViewHolder(final HomeHolder holder, final int position) {
            holder.balanceAmtView.setVisibility(View.GONE);
            Mode mode = modeList.get(position);
            holder.nameView.setText(mode.getName());

            // Modes have no icon, so the icon view is hidden.
            holder.iconView.setVisibility(View.GONE);

            holder.checkbox.setClickable(false);
            holder.checkbox.setChecked(mode.isSelected());
            holder.checkbox.setVisibility(View.VISIBLE);

            // Same single-choice pattern as the agent rows: clear all flags, set the tapped one,
            // and let the rebind show it.
            holder.bg_list_item_customer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterSelected = true;
                    filterModeId = modeList.get(position).getId();
                    for (int i = 0; i < modeList.size(); i++) {
                        modeList.get(i).setSelected(false);
                    }
                    notifyDataSetChanged();
                    holder.checkbox.setSelected(true);
                    modeList.get(position).setSelected(true);

                }
            });

        }

        @Override
        public int getItemCount() {
            return modeList.size();
        }

        public class HomeHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private RadioButton checkbox;
            private TextView nameView;
            private TextView balanceAmtView;
            private RelativeLayout bg_list_item_customer;

            HomeHolder(View itemView) {
                super(itemView);

                iconView = itemView.findViewById(R.id.list_item_icon);
                checkbox = itemView.findViewById(R.id.radio);
                nameView = itemView.findViewById(R.id.list_item_CustName_textview);
                balanceAmtView = itemView.findViewById(R.id.plf_tv_balance_amt);
                bg_list_item_customer = itemView.findViewById(R.id.bg_list_item_customer);
                itemView.findViewById(R.id.card_status).setVisibility(View.GONE);
                itemView.findViewById(R.id.tv_status).setVisibility(View.GONE);

            }
        }
    }

    /**
     * Lists loaded localities as single-choice rows; a tap stores the area name in filterArea.
     */
    public class AreaListAdapter extends RecyclerView.Adapter<AreaListAdapter.HomeHolder> {

        /**
         * The same list object as the fragment's areaList, passed in by loadAreaAdapter.
         */
        private final List<Area> areaList;

        public AreaListAdapter(List<Area> array) {
            areaList = array;
        }

        @Override
        public HomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate the item Layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_customer, parent, false);
            CollectionFilterFragment.AreaListAdapter.HomeHolder vh = new CollectionFilterFragment.AreaListAdapter.HomeHolder(view);

            return vh;

        }

        @Override
        public void onBindViewHolder(final HomeHolder holder, final int position) {
            holder.balanceAmtView.setVisibility(View.GONE);

            String item = areaList.get(position).getName();
            holder.nameView.setText(item);

            holder.iconView.setVisibility(View.GONE);

            holder.checkbox.setClickable(false);
            holder.checkbox.setChecked(areaList.get(position).isSelected());
            holder.checkbox.setVisibility(View.VISIBLE);

            // The area name becomes the filter value, so the "No Area" row yields the literal text
            // "No Area".
            holder.bg_list_item_customer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterSelected = true;
                    filterArea = areaList.get(position).getName();
                    for (int i = 0; i < areaList.size(); i++) {
                        areaList.get(i).setSelected(false);
                    }
                    notifyDataSetChanged();
                    holder.checkbox.setSelected(true);
                    areaList.get(position).setSelected(true);
                }
            });

        }

        @Override
        public int getItemCount() {
            return areaList.size();
        }

        public class HomeHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private RadioButton checkbox;
            private TextView nameView;
            private TextView balanceAmtView;
            private RelativeLayout bg_list_item_customer;

            HomeHolder(View itemView) {
                super(itemView);

                iconView = itemView.findViewById(R.id.list_item_icon);
                checkbox = itemView.findViewById(R.id.radio);
                nameView = itemView.findViewById(R.id.list_item_CustName_textview);
                balanceAmtView = itemView.findViewById(R.id.plf_tv_balance_amt);
                bg_list_item_customer = itemView.findViewById(R.id.bg_list_item_customer);
                itemView.findViewById(R.id.card_status).setVisibility(View.GONE);
                itemView.findViewById(R.id.tv_status).setVisibility(View.GONE);

            }
        }
    }


    /**
     * One locality row: its name and whether it is checked.
     */
    public static class Area {

        private String name;
        private boolean selected;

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
     * One payment mode: display name, numeric id used in the filter, and whether it is checked.
     */
    public static class Mode {

        private String name;
        private int id;
        private boolean selected;

        /**
         * Arguments are given as name, selected flag, id.
         */
        public Mode(String name, boolean selected,int id) {
            this.name = name;
            this.selected = selected;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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
     * Implemented by the host to receive the result of Apply or Reset.
     */
    public interface OnFilter {
        /**
         * Receives the Bundle whose keys match those read in onCreateView; the Apply button always
         * passes save as true.
         */
        void onFilterSet(Bundle filter, boolean save);

        /**
         * The Reset button always passes true.
         */
        void onReset(boolean filterApply);
    }
}
