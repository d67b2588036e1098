/*
 * Lists customers from DbContract.customer_Entry.CONTENT_URI through a CursorLoader, with each
 * sort order kept on its own loader and adapter. User actions (a chip tap, a search-field tap,
 * typed search text, a sort choice or the filter sheet's callback) change the filter fields and
 * then call reload, which restarts the loader whose id equals sortname. onCreateLoader calls
 * createSelection, which rebuilds the WHERE text and selectionArgs together from those fields.
 * onLoadFinished hands the cursor to adapters[loader id], updates the empty text and intro video,
 * and writes the row count into the last tapped chip. The static isUnpaid is shared with the list
 * adapters, and a swipe down queues a unique background sync.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.cyrovia.cyrovia.Adapter.FilterAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewUI.AddCustomerNewActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewUI.FilterBottomSheetFragment;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.ShopManager.ShopNotificationActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.FilterData;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.twotoasters.sectioncursoradapter.adapter.SectionCursorAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Customer list tab of the cable, ISP, gym, coaching and rent dashboard. One loader per sort order
 * (name, area, balance, payment mode, due date) feeds its own sectioned adapter, and all of them
 * share the selection that createSelection builds from the chips, the filter sheet and the search.
 */
public class CableCustomerListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener, FilterBottomSheetFragment.OnFilter {

    /**
     * Set while the Unpaid chip or filter is on. The CableCustomerList*Adapter classes read it to
     * mark customers who paid part of their balance this month.
     */
    public static boolean isUnpaid;

    /**
     * The adapters read the cursor by position: 0 id, 1 name, 2 locality, 3 payment mode, 4
     * balance, 6 paid online, 7 due date, 8 active, 11 address, 12 last payment time. It is the
     * projection of CACustomerListFragment, which uses the same adapters.
     */
    private static final String[] CUSTOMER_BILL_COLUMNS = {"_id",
            "full_name",
            "locality",
            "last_payment_mode",
            "balance_amount",
            "seq_no",
            "is_paid_online",
            "last_bill_date",
            "active_yn",
            "customer_delivery_charge_in_cur",
            "status_date",
            "billing_address",
            "last_payment_timestamp"
    };
    /**
     * Used by the item click listener to pass the customer's id and name to the detail screen, so
     * they must follow any change to the projection's order.
     */
    private static final int COL_CUSTOMER_ID = 0;
    private static final int COL_FULL_NAME = 1;

    /**
     * Loader ids. Each is also the sortname that selects it and its row in R.array.sorting and
     * R.array.sorting_isp.
     */
    private static final int CUSTOMER_LIST_LOADER = 0;
    private static final int CUSTOMER_LOCALITY_LOADER = 1;
    private static final int CUSTOMER_BALANCE_LOADER = 2;
    private static final int CUSTOMER_PAYMENT_MODE_LOADER = 3;
    private static final int CUSTOMER_BILL_DATE_LOADER = 4;

    /**
     * Start and reset values of minValue and maxValue, which travel to and from the filter sheet
     * under "min" and "max".
     */
    private static final int DEFAULT_MINIMUM_VALUE = 0;
    private static final int DEFAULT_MAXIMUM_VALUE = 100;

    // The intro shown while the list is empty: the add-customer videos AddCustomerNewActivity plays.
    private static final String VIDEO_ENGLISH = "BA9iANk6jSY";
    /**
     * Played by the Hindi button; the English video is the one cued when the player becomes ready.
     */
    private static final String VIDEO_HINDI = "0vsikTIJ6uw";

    /**
     * Indexed by loader id.
     */
    private final SectionCursorAdapter<?, ?, ?>[] adapters = new SectionCursorAdapter<?, ?, ?>[5];
    /**
     * The same object as adapters[CUSTOMER_BILL_DATE_LOADER], held under its own type so
     * onLoadFinished can call getCurrentDateSection on it.
     */
    private CableCustomerListBillDateAdapter mBillDateAdapter;
    /**
     * The list opens sorted by area. The value is both the index into adapters and the loader id,
     * and it is the checked row of the sort dialog.
     */
    private int sortname = CUSTOMER_LOCALITY_LOADER;
    private ListView mUserListView;
    private TextView emptyview;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView filterList;
    private RecyclerView search_list;
    private RelativeLayout filterSelectedView;
    private TextView fiterSelected;
    private FilterAdapter suggestNameAdapter;
    /**
     * The last chip tapped. Its label shows the row count of the next load.
     */
    private FilterData filterData;

    /**
     * Position in the search-field grid: 0 all, 1 name, 2 mobile, 3 customer code, 4 to 7 the
     * hardware fields (set-top box name, number, card, membership; for ISP router, IP, MAC,
     * membership).
     */
    private int searchItemValue;
    /**
     * The trimmed query text; it is never null, and empty means no search clause is added.
     */
    private String searchText = "";
    /**
     * True when the sheet returns a nonzero "flag"; it fills the filter icon and changes the
     * empty-list text.
     */
    private boolean filterFlag;

    // Filter state, under the keys of the filter sheet's bundle.
    private int minValue = DEFAULT_MINIMUM_VALUE;
    private int maxValue = DEFAULT_MAXIMUM_VALUE;
    private ArrayList<String> AreaList = new ArrayList<>();
    /**
     * In createSelection isActive wins over isInActive and isOnline over isOffline when both of a
     * pair are set.
     */
    private boolean isPaid, isAdvance, isOnline, isOffline, isActive, isInActive;
    private boolean isDueDate;
    /**
     * Dates for the due-date range. Chips set both to the same day, onReset sets them to "", and
     * the sheet may return null, which createSelection treats like "".
     */
    private String startDate, endDate;
    private boolean isFollowUp;
    private boolean isFollowToday, isFollowTomorrow, isFollowThisMonth, isFollowCustom, isNoFollowup;
    /**
     * Read only while isFollowCustom is set.
     */
    private String isFollowCustomDate;
    /**
     * Values for the placeholders of the selection createSelection returned last.
     */
    private final List<String> selectionArgs = new ArrayList<>();

    /**
     * Null until the player reports ready, so the language buttons ignore taps until then.
     */
    private YouTubePlayer youTubePlayer;
    private RelativeLayout rl_video_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_customer_list, container, false);

        mSwipeRefreshLayout = rootview.findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // All five adapters start without a cursor; each gets one from onLoadFinished of the
        // loader with the same id. They must exist before setAdapter below reads
        // adapters[sortname].
        adapters[CUSTOMER_LIST_LOADER] = new CableCustomerListHeaderAdapter(getActivity(), null);
        adapters[CUSTOMER_LOCALITY_LOADER] = new CableCustomerListLocalityAdapter(getActivity(), null);
        adapters[CUSTOMER_BALANCE_LOADER] = new CableCustomerListBalanceAdapter(getActivity(), null);
        adapters[CUSTOMER_PAYMENT_MODE_LOADER] = new CableCustomerListPaymentModeAdapter(getActivity(), null);
        mBillDateAdapter = new CableCustomerListBillDateAdapter(getActivity(), null);
        adapters[CUSTOMER_BILL_DATE_LOADER] = mBillDateAdapter;

        mUserListView = rootview.findViewById(R.id.lv_user);
        emptyview = rootview.findViewById(R.id.fcl_tv_empty_list);
        // The ListView shows emptyview whenever its adapter has no rows; updateEmptyView sets what
        // it says.
        mUserListView.setEmptyView(emptyview);
        mUserListView.setAdapter(adapters[sortname]);

        // Section header rows give -99 and open nothing.
        mUserListView.setOnItemClickListener((parent, view, position, id) -> {
            if (((SectionCursorAdapter<?, ?, ?>) parent.getAdapter()).getCursorPositionWithoutSections(position) != -99) {
                // getItemAtPosition gives the adapter's cursor moved to the tapped row, so columns
                // are read by their projection index.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    Intent intent = new Intent(getActivity(), CustomerDetailNewActivity.class);
                    intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, cursor.getInt(COL_CUSTOMER_ID));
                    intent.putExtra("customer_name", cursor.getString(COL_FULL_NAME));
                    startActivity(intent);
                }
            }
        });

        // The customer limit is the saved one, or the default one when none was saved.
        rootview.findViewById(R.id.tv_add_customerNewsPaper).setOnClickListener(view -> {
            int customerLimit = SharedPreferencesManager.getSharedInt(getActivity(), SharedPreferencesManager.KEY_CUSTOMER_LIMIT, 0);
            // Example: with no saved limit (0) the default limit is used; with a saved limit of 50
            // and 50 customers already, the premium prompt shows instead of the add screen.
            if (Utility.getCustomerCount() < (customerLimit == 0 ? Utility.getDefaultCustomerLimit(getActivity()) : customerLimit)) {
                startActivity(new Intent(getActivity(), AddCustomerNewActivity.class));
            } else {
                Utility.showPremiumFeature(getActivity(), true);
            }
        });

        rl_video_button = rootview.findViewById(R.id.rl_video_button);
        TextView tv_english = rootview.findViewById(R.id.tv_english);
        TextView tv_hindi = rootview.findViewById(R.id.tv_hindi);
        // The English button starts highlighted, matching the video cued on ready.
        tv_english.setBackgroundResource(R.drawable.btn_record_payment);
        tv_hindi.setBackgroundResource(R.drawable.btn_empty);
        YouTubePlayerView youTubePlayerView = rootview.findViewById(R.id.youtube_player_view);
        // Lets the player view follow the lifecycle of the fragment's view.
        getViewLifecycleOwner().getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer player) {
                youTubePlayer = player;
                // cueVideo loads the video without playing it; the buttons use loadVideo, which
                // starts playback.
                youTubePlayer.cueVideo(VIDEO_ENGLISH, 0F);
            }
        });
        tv_english.setOnClickListener(v -> {
            if (youTubePlayer != null) {
                youTubePlayer.loadVideo(VIDEO_ENGLISH, 0F);
                tv_english.setBackgroundResource(R.drawable.btn_record_payment);
                tv_hindi.setBackgroundResource(R.drawable.btn_empty);
            }
        });
        tv_hindi.setOnClickListener(v -> {
            if (youTubePlayer != null) {
                youTubePlayer.loadVideo(VIDEO_HINDI, 0F);
                tv_english.setBackgroundResource(R.drawable.btn_empty);
                tv_hindi.setBackgroundResource(R.drawable.btn_record_payment);
            }
        });
        // Hidden until updateEmptyView finds no customers at all.
        rl_video_button.setVisibility(View.GONE);

        filterList = rootview.findViewById(R.id.filter);
        search_list = rootview.findViewById(R.id.search_list);
        filterSelectedView = rootview.findViewById(R.id.filterSelectedView);
        fiterSelected = rootview.findViewById(R.id.fiterSelected);
        rootview.findViewById(R.id.moreSearchFilter).setOnClickListener(v -> {
            search_list.setVisibility(View.VISIBLE);
            filterSelectedView.setVisibility(View.GONE);
        });
        // Builds the chips and the search grid, which also sets the search field back to All.
        loadFilter();
        return rootview;
    }

    /**
     * Builds the chip row (due today, due tomorrow, unpaid, today's follow-up, paid, advance) from
     * the current filter state, and the grid of search fields with All selected.
     */
    private void loadFilter() {
        // The chip row shows; the search grid and the chosen-field row stay hidden until search is
        // opened.
        filterList.setVisibility(View.VISIBLE);
        search_list.setVisibility(View.GONE);
        filterSelectedView.setVisibility(View.GONE);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        search_list.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        final List<FilterData> chips = new ArrayList<>();
        // A due chip shows as selected only when the due range is one day equal to today (or
        // tomorrow); a sheet range from today to a later day leaves both due chips off.
        chips.add(new FilterData(getString(R.string.dueToday), isDueDate && Utility.getTodayDate().equals(startDate) && Utility.getTodayDate().equals(endDate)));
        chips.add(new FilterData(getString(R.string.dueTomorrow), isDueDate && Utility.getTomorrowDate().equals(startDate) && Utility.getTomorrowDate().equals(endDate)));
        chips.add(new FilterData(getString(R.string.unpaid), isUnpaid));
        chips.add(new FilterData(getString(R.string.todaysFollowUp), isFollowUp));
        chips.add(new FilterData(getString(R.string.paid), isPaid));
        chips.add(new FilterData(getString(R.string.advance), isAdvance));
        suggestNameAdapter = new FilterAdapter(chips, false);
        suggestNameAdapter.SetOnItemClickListener((view, position) -> onChipClick(chips, position));
        filterList.setAdapter(suggestNameAdapter);

        final List<FilterData> fields = new ArrayList<>();
        fields.add(new FilterData(getString(R.string.all), true));
        fields.add(new FilterData(getString(R.string.name), false));
        fields.add(new FilterData(getString(R.string.mobNo), false));
        fields.add(new FilterData(getString(R.string.cusCode), false));
        if (SharedPreferencesManager.isRoleCable()) {
            fields.add(new FilterData(getString(R.string.setup_box_name), false));
            fields.add(new FilterData(getString(R.string.setup_box_number), false));
            fields.add(new FilterData(getString(R.string.card_number), false));
            fields.add(new FilterData(getString(R.string.membership_number), false));
        } else if (SharedPreferencesManager.isRoleISP()) {
            fields.add(new FilterData(getString(R.string.router_no), false));
            fields.add(new FilterData(getString(R.string.iPNo), false));
            fields.add(new FilterData(getString(R.string.mACNo), false));
            fields.add(new FilterData(getString(R.string.membership_number), false));
        }
        // The field goes back to All, but searchText stays, so a rebuilt grid searches every field
        // with the same text.
        searchItemValue = 0;
        fiterSelected.setText(R.string.all);
        FilterAdapter searchAdapter = new FilterAdapter(fields, true);
        // Tapping the selected field goes back to All.
        searchAdapter.SetOnItemClickListener((view, position) -> {
            // Example: with All selected, tapping Name (1) sets 1; tapping Name again, now
            // flagged, sets 0 and All is selected again.
            searchItemValue = fields.get(position).isIsflag() ? 0 : position;
            for (int i = 0; i < fields.size(); i++) {
                fields.get(i).setIsflag(i == searchItemValue);
            }
            fiterSelected.setText(fields.get(searchItemValue).getName());
            filterSelectedView.setVisibility(View.VISIBLE);
            search_list.setVisibility(View.GONE);
            searchAdapter.notifyDataSetChanged();
            // The next query uses the chosen field with the current search text.
            reload();
        });
        search_list.setAdapter(searchAdapter);
    }

    /**
     * The chips exclude one another: a tap selects that chip alone, or clears it when it was
     * selected. The filters set in the sheet for payment way, status and follow-up date stay.
     */
    private void onChipClick(List<FilterData> chips, int position) {
        FilterData chip = chips.get(position);
        // Example: tapping Unpaid while Paid is selected clears Paid and selects Unpaid; tapping
        // Unpaid again leaves no chip selected.
        boolean on = !chip.isIsflag();
        for (FilterData item : chips) {
            item.setIsflag(false);
        }
        chip.setIsflag(on);
        filterData = chip;

        String name = chip.getName();
        boolean dueToday = on && name.equals(getString(R.string.dueToday));
        boolean dueTomorrow = on && name.equals(getString(R.string.dueTomorrow));
        isDueDate = dueToday || dueTomorrow;
        // With neither due chip selected both dates become "", so createSelection adds no due-date
        // range.
        startDate = dueToday ? Utility.getTodayDate() : dueTomorrow ? Utility.getTomorrowDate() : "";
        endDate = startDate;
        // Every balance and due field is overwritten here, so a chip replaces whatever the sheet
        // set for them; Unpaid, for example, turns off isPaid and isAdvance.
        isUnpaid = on && name.equals(getString(R.string.unpaid));
        // isFollowUp is set only by this chip; onFilterSet always clears it.
        isFollowUp = on && name.equals(getString(R.string.todaysFollowUp));
        isPaid = on && name.equals(getString(R.string.paid));
        isAdvance = on && name.equals(getString(R.string.advance));

        suggestNameAdapter.notifyDataSetChanged();
        reload();
    }

    /**
     * Shows the adapter of the current sort and reloads its loader.
     */
    private void reload() {
        // reload can run from onResume or from callbacks when there is no activity or no list view
        // yet; it then does nothing.
        if (getActivity() == null || mUserListView == null) {
            return;
        }
        // setAdapter runs only when the sort changed, so a plain reload keeps the same adapter on
        // the list.
        if (mUserListView.getAdapter() != adapters[sortname]) {
            mUserListView.setAdapter(adapters[sortname]);
        }
        // restartLoader drops the old loader so onCreateLoader runs again and picks up the new
        // selection and sort.
        LoaderManager.getInstance(this).restartLoader(sortname, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries each time the fragment resumes, so the list reflects changes made on other
        // screens.
        reload();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Chooses the ORDER BY for the loader id; the final else covers CUSTOMER_BILL_DATE_LOADER.
        String sortOrder;
        if (id == CUSTOMER_LIST_LOADER) {
            sortOrder = "LOWER(full_name) ASC";
        } else if (id == CUSTOMER_LOCALITY_LOADER) {
            // Areas group without regard to case or surrounding spaces, and customers keep their
            // seq_no order inside an area.
            sortOrder = "LOWER(trim(locality)), seq_no ASC";
        } else if (id == CUSTOMER_BALANCE_LOADER) {
            sortOrder = "balance_amount DESC";
        } else if (id == CUSTOMER_PAYMENT_MODE_LOADER) {
            sortOrder = "LOWER(trim(last_payment_mode)), balance_amount DESC";
        } else {
            sortOrder = "last_bill_date DESC";
        }
        // createSelection clears and refills selectionArgs, so it must run before the arguments
        // are turned into an array below.
        String selection = createSelection();
        return new CursorLoader(requireActivity(), DbContract.customer_Entry.CONTENT_URI,
                CUSTOMER_BILL_COLUMNS, selection, selectionArgs.toArray(new String[0]), sortOrder);
    }

    /**
     * Builds the WHERE clause with a placeholder for every value and fills selectionArgs to match.
     */
    private String createSelection() {
        // Without clearing, values from the previous query would stay in front and shift every
        // placeholder.
        selectionArgs.clear();
        StringBuilder query = new StringBuilder();
        // One of these three clauses always comes first, so every later clause can start with "
        // AND ".
        if (isActive) {
            query.append("active_yn = 1");
        } else if (isInActive) {
            query.append("active_yn = 0");
        } else {
            query.append("active_yn IN (0,1)");
        }

        // Example: AreaList [A, B] adds "locality IN (?,?)" with arguments A and B. The null check
        // covers a list missing from the sheet's bundle.
        if (AreaList != null && !AreaList.isEmpty()) {
            query.append(" AND locality IN (");
            for (int i = 0; i < AreaList.size(); i++) {
                query.append(i == 0 ? "?" : ",?");
                selectionArgs.add(AreaList.get(i));
            }
            query.append(")");
        }

        // Balance below 0 is an advance, above 0 unpaid, 0 paid. A balance filter hides the
        // follow-up filters, as in the other customer lists.
        if (isAdvance) {
            query.append(" AND balance_amount < 0");
        } else if (isUnpaid) {
            query.append(" AND balance_amount > 0");
        } else if (isPaid) {
            query.append(" AND balance_amount = 0");
        } else if (isFollowUp || isFollowToday) {
            // Today's chip and the sheet's Today option give the same clause.
            query.append(" AND DATE(follow_up_date) = DATE(?)");
            selectionArgs.add(Utility.getTodayDate());
        } else if (isFollowTomorrow) {
            query.append(" AND DATE(follow_up_date) = DATE(?)");
            selectionArgs.add(Utility.getTomorrowDate());
        } else if (isFollowThisMonth) {
            try {
                // Both dates are computed before anything is appended, so a ParseException leaves
                // out the whole clause and keeps placeholders and arguments in step.
                String first = new DateGeneral().setFirstDayOfMonth().format_date_db();
                String last = new DateGeneral().setLastDayOfMonth().format_date_db();
                query.append(" AND DATE(follow_up_date) BETWEEN DATE(?) AND DATE(?)");
                selectionArgs.add(first);
                selectionArgs.add(last);
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        } else if (isFollowCustom && isFollowCustomDate != null) {
            query.append(" AND DATE(follow_up_date) = DATE(?)");
            selectionArgs.add(isFollowCustomDate);
        } else if (isNoFollowup) {
            // Counts both a missing and an empty follow-up date as none.
            query.append(" AND (follow_up_date IS NULL OR follow_up_date = '')");
        }

        if (isOnline) {
            query.append(" AND is_paid_online = 1");
        } else if (isOffline) {
            query.append(" AND is_paid_online = 0");
        }

        // TextUtils.isEmpty is true for null as well as "", so a half-set range adds nothing.
        if (isDueDate && !TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            query.append(" AND DATE(last_bill_date) BETWEEN DATE(?) AND DATE(?)");
            selectionArgs.add(startDate);
            selectionArgs.add(endDate);
        }

        // Arguments are added in the same order their placeholders appear. Example: area A,
        // today's follow-up and a Name search for "ram" give arguments [A, today, "ram"].
        if (!searchText.isEmpty()) {
            // The exact matches compare lowercased column and text; the LIKE branch uses the text
            // as typed, relying on SQLite LIKE ignoring case for ASCII letters.
            String exact = searchText.toLowerCase();
            String like = "%" + searchText + "%";
            if (searchItemValue == 1) {
                query.append(" AND lower(full_name) = ?");
                selectionArgs.add(exact);
            } else if (searchItemValue == 2) {
                query.append(" AND lower(mobile1) = ?");
                selectionArgs.add(exact);
            } else if (searchItemValue == 3) {
                query.append(" AND lower(customer_code) = ?");
                selectionArgs.add(exact);
            } else if (searchItemValue >= 4 && searchItemValue <= 7) {
                // The ISP fields are kept in the same hardware_detail columns.
                String[] hardwareColumns = {"stb_name", "stb_no", "card_no", "membership_no"};
                // Example: searchItemValue 5 picks hardwareColumns[1], "stb_no". Only the fixed
                // column name is put in the SQL text; the search text is bound as an argument.
                query.append(" AND _id IN (SELECT c_id FROM hardware_detail WHERE lower(")
                        .append(hardwareColumns[searchItemValue - 4]).append(") = ?)");
                selectionArgs.add(exact);
            } else {
                query.append(" AND (full_name LIKE ? OR mobile1 LIKE ? OR mobile2 LIKE ? OR seq_no LIKE ?"
                        + " OR customer_code LIKE ? OR billing_address LIKE ? OR bill_name LIKE ?"
                        + " OR _id IN (SELECT c_id FROM hardware_detail WHERE stb_no LIKE ? OR stb_name LIKE ?"
                        + " OR membership_no LIKE ? OR card_no LIKE ?))");
                // Eleven matches the LIKE placeholders above: seven on customer columns and four
                // in the hardware_detail subquery.
                for (int i = 0; i < 11; i++) {
                    selectionArgs.add(like);
                }
            }
        }
        return query.toString();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // With no cursor the adapters and the empty view keep their last state.
        if (data == null) {
            return;
        }
        // The loader id picks the adapter, so a load for a sort not on screen still fills its own
        // adapter.
        adapters[loader.getId()].swapCursor(data);
        mUserListView.setFastScrollEnabled(true);
        // Due-date sort opens at the first due date from today on.
        if (loader.getId() == CUSTOMER_BILL_DATE_LOADER && sortname == CUSTOMER_BILL_DATE_LOADER) {
            // Jumps only when the due-date sort is the one shown.
            mUserListView.setSelection(mBillDateAdapter.getCurrentDateSection());
        }
        if (data.getCount() > 0) {
            // Any non-empty result marks the new-user guide flag.
            SharedPreferencesManager.setSharedBooleanGuide(SharedPreferencesManager.KEY_IS_NEW_USER_GUIDE, true);
        }
        updateEmptyView(data.getCount());
        if (filterData != null) {
            // The tapped chip's label shows how many rows matched. After a sheet change filterData
            // is null, so no chip gets a count.
            filterData.setShowName(String.valueOf(data.getCount()));
            suggestNameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The empty text says why the list is empty. The intro video shows only when there are no
     * customers at all.
     */
    private void updateEmptyView(int count) {
        boolean searching = !searchText.isEmpty();
        if (searching) {
            // Example: searching "ram" with no match shows the not-found text followed by ' ram '.
            emptyview.setText(getString(R.string.notFound) + " ' " + searchText + " ' ");
        } else if (filterFlag || isUnpaid || isPaid || isAdvance || isFollowUp || isDueDate) {
            emptyview.setText(R.string.not_in_range);
        } else {
            emptyview.setText(R.string.empty_customer_list);
        }
        // Example: Unpaid chip on with 0 rows gives the not-in-range text and hides the video,
        // because customers may exist outside the filter.
        boolean noCustomers = count == 0 && !searching && !filterFlag && !isUnpaid && !isPaid
                && !isAdvance && !isFollowUp && !isDueDate;
        if (noCustomers) {
            rl_video_button.setVisibility(View.VISIBLE);
        } else {
            stopVideo();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the loader's cursor when the loader is reset.
        adapters[loader.getId()].swapCursor(null);
    }

    /**
     * Hides the intro video and pauses it. Does nothing before the view exists.
     */
    public void stopVideo() {
        if (rl_video_button != null) {
            rl_video_button.setVisibility(View.GONE);
            if (youTubePlayer != null) {
                try {
                    // Any exception from pause is only logged; the video stays hidden.
                    youTubePlayer.pause();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            // KEEP leaves a sync that is already queued or running alone.
            WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP,
                    MyApplication.getWorkManagerRequest());
        }
        // The spinner stops at once instead of waiting for the sync.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's items in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_user_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        // Only the filled icon is set here; after invalidateOptionsMenu the menu is inflated
        // again, so the plain icon returns when filterFlag is false.
        if (filterItem != null && filterFlag) {
            filterItem.setIcon(R.drawable.filter_fill);
        }
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The listeners are set only when the search item's action view really is a SearchView.
        if (searchItem != null && searchItem.getActionView() instanceof SearchView) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            // An open search shows the chosen search field instead of the chips.
            searchView.setOnSearchClickListener(v -> {
                filterList.setVisibility(View.GONE);
                filterSelectedView.setVisibility(View.VISIBLE);
            });
            searchView.setOnCloseListener(() -> {
                // Closing search rebuilds the chip row and the search grid, which also puts the
                // field back to All; returning false keeps SearchView's own close handling.
                loadFilter();
                return false;
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting does the same as typing, so each key press already re-queries.
                    onQueryTextChange(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Example: "  ram " searches "ram", and text of only spaces becomes empty,
                    // which removes the search clause.
                    searchText = newText.trim();
                    reload();
                    return true;
                }
            });
            // Keeps the search text when the menu is built again.
            if (!searchText.isEmpty()) {
                searchView.setIconified(false);
                searchView.setQuery(searchText, false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every handled item returns true; any other id goes to the superclass.
        if (id == R.id.action_sortSF) {
            showSortDialog();
        } else if (id == R.id.action_filter) {
            MyApplication.sendLog("Customer_Filter_Button");
            showFilter();
        } else if (id == R.id.action_notificationBell) {
            startActivity(new Intent(getActivity(), ShopNotificationActivity.class));
        } else if (id == R.id.action_youtube) {
            Utility.onYoutubeClick(getActivity());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showSortDialog() {
        if (getActivity() == null) {
            return;
        }
        MyApplication.sendLog("Customer_Sort_Button");
        // ISP labels the due date as the expiry date.
        int items = SharedPreferencesManager.isRoleISP() ? R.array.sorting_isp : R.array.sorting;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_option)
                .setSingleChoiceItems(items, sortname, (dialog, which) -> {
                    // The chosen row becomes the loader id and adapter index for the reload.
                    sortname = which;
                    reload();
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Opens the filter sheet with the current filter state. It answers through onFilterSet or
     * onReset.
     */
    private void showFilter() {
        // The keys must match what FilterBottomSheetFragment reads from its arguments and returns
        // in onFilterSet.
        Bundle bundle = new Bundle();
        bundle.putInt("min", minValue);
        bundle.putInt("max", maxValue);
        bundle.putStringArrayList("AreaList", AreaList);
        bundle.putBoolean("isPaid", isPaid);
        bundle.putBoolean("isUnpaid", isUnpaid);
        bundle.putBoolean("isAdvance", isAdvance);
        bundle.putBoolean("isOnline", isOnline);
        bundle.putBoolean("isOffline", isOffline);
        bundle.putBoolean("isActive", isActive);
        bundle.putBoolean("isInActive", isInActive);
        bundle.putBoolean("isDueDate", isDueDate);
        bundle.putString("startDate", startDate);
        bundle.putString("endDate", endDate);
        bundle.putBoolean("isFollowToday", isFollowToday);
        bundle.putBoolean("isFollowTomorrow", isFollowTomorrow);
        bundle.putBoolean("isFollowThisMonth", isFollowThisMonth);
        bundle.putBoolean("isFollowCustom", isFollowCustom);
        bundle.putString("isFollowCustomDate", isFollowCustomDate);
        bundle.putBoolean("isNoFollowup", isNoFollowup);
        FilterBottomSheetFragment filterSheet = new FilterBottomSheetFragment();
        filterSheet.setArguments(bundle);
        filterSheet.setCallback(this);
        // Shown with the child fragment manager, so the sheet belongs to this fragment.
        filterSheet.show(getChildFragmentManager(), "filter");
    }

    @Override
    public void onFilterSet(Bundle bundle, boolean change) {
        minValue = bundle.getInt("min");
        maxValue = bundle.getInt("max");
        AreaList = bundle.getStringArrayList("AreaList");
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
        // The sheet's follow-up choice comes through isFollowToday and the other follow-up fields
        // instead.
        isFollowUp = false;
        isFollowToday = bundle.getBoolean("isFollowToday");
        isFollowTomorrow = bundle.getBoolean("isFollowTomorrow");
        isFollowThisMonth = bundle.getBoolean("isFollowThisMonth");
        isFollowCustom = bundle.getBoolean("isFollowCustom");
        isFollowCustomDate = bundle.getString("isFollowCustomDate");
        isNoFollowup = bundle.getBoolean("isNoFollowup");
        // Any nonzero "flag" marks a filter as set.
        filterFlag = bundle.getInt("flag") != 0;
        // change decides whether the chip row is rebuilt to show the new state.
        afterFilterChange(change);
    }

    @Override
    public void onReset(boolean reset) {
        minValue = DEFAULT_MINIMUM_VALUE;
        maxValue = DEFAULT_MAXIMUM_VALUE;
        AreaList = new ArrayList<>();
        isPaid = isUnpaid = isAdvance = isOnline = isOffline = isActive = isInActive = false;
        isDueDate = false;
        // Set to "" so the due-range check and the chip checks see no range.
        startDate = endDate = "";
        isFollowUp = isFollowToday = isFollowTomorrow = isFollowThisMonth = isFollowCustom = isNoFollowup = false;
        filterFlag = false;
        afterFilterChange(reset);
    }

    private void afterFilterChange(boolean rebuildChips) {
        // Dropped so a later load writes no count into a chip that may no longer match the
        // filters.
        filterData = null;
        if (getActivity() != null) {
            // Rebuilding the menu lets onPrepareOptionsMenu show the filter icon for the new
            // filterFlag.
            getActivity().invalidateOptionsMenu();
        }
        // filterList is null before the view is created; the chips are then built later by
        // onCreateView.
        if (rebuildChips && filterList != null) {
            loadFilter();
        }
        reload();
    }
}
