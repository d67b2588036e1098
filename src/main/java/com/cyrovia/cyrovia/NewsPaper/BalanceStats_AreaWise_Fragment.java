/*
 * Loads balance aggregates per locality and shows them in a ListView through
 * BalanceStatsAreaWiseAdapter. onActivityCreated starts a CursorLoader on the host activity's
 * LoaderManager. onCreateLoader builds a projection of SQL aggregates and puts a GROUP BY inside
 * the selection string, optionally limited to the localities listed in the intent's "area" extra.
 * parseAreaList splits that extra into bind arguments. onLoadFinished swaps the cursor into the
 * adapter and resizes the list to fit its rows.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BalanceStats_AreaWise_Fragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Positions in AREA_STATS_COLUMNS; index 0 is the constant _id column that cursor-backed
     * adapters require.
     */
    static final int COL_LOCALITY = 1;
    static final int COL_TOTAL_BALANCE_AMOUNT = 2;
    static final int COL_TOTAL_BALANCE_COUNT = 3;
    static final int COL_TOTAL_OUTSTANDING_AMOUNT = 4;
    static final int COL_TOTAL_OUTSTANDING_COUNT = 5;
    static final int COL_TOTAL_CREDIT_AMOUNT = 6;
    static final int COL_TOTAL_CREDIT_COUNT = 7;
    static final int COL_TOTAL_ZERO_AMOUNT = 8;
    static final int COL_TOTAL_ZERO_COUNT = 9;
    /**
     * "1 AS _id" gives every row the id 1. Grouping also starts with that constant, so only the
     * locality key splits rows.
     */
    private static final String[] AREA_STATS_COLUMNS = {
            "1 AS _id ",
            "locality",
            "sum( balance_amount ) ",
            "count( balance_amount ) ",

            " sum( case when balance_amount > 0 then balance_amount else 0 end) ",
            " sum( case when balance_amount > 0 then 1 else 0 end) ",

            " sum( case when balance_amount < 0 then balance_amount else 0 end) ",
            " sum( case when balance_amount < 0 then 1 else 0 end) ",

            " sum( case when balance_amount = 0 then balance_amount else 0 end) ",
            " sum( case when balance_amount = 0 then 1 else 0 end) ",

    };
    private static final int AREA_STATS_LOADER = 0; // loader id
    private BalanceStatsAreaWiseAdapter mBalanceStatsAreaWiseAdapter;
    private Activity mActivity;
    private View rootview;
    private ListView mBalanceListView;

    public BalanceStats_AreaWise_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier onCreateView is detached from its old parent before a new
        // view replaces it.
        View rootView = rootview;
        if (rootView != null) {
            // Detach a previously created view from its old parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootview);
            }
        }
        try {
            rootview = inflater.inflate(R.layout.fragment_balance_stats_area_wise, container, false);
        } catch (InflateException e) {

        }

        // The adapter starts without a cursor; onLoadFinished supplies one.
        mBalanceStatsAreaWiseAdapter = new BalanceStatsAreaWiseAdapter(getActivity(), null);
        mBalanceListView = rootview.findViewById(R.id.lv_balance_area_list);
        mBalanceListView.setAdapter(mBalanceStatsAreaWiseAdapter);
        return rootview;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getActivity() != null) {
            mActivity = getActivity();
            // mActivity must be set before the loader starts, because onCreateLoader passes it as
            // the CursorLoader's context.
            LoaderManager.getInstance(getActivity()).restartLoader(AREA_STATS_LOADER, null, this);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri uri = DbContract.customer_Entry.CONTENT_URI;
        String selection;

        if (getActivity() != null) {
            if (getActivity().getIntent().getExtras() != null && !TextUtils.isEmpty(getActivity().getIntent().getExtras().getString("area"))) {
                String tmp_selection = "locality IN ";
                String area_filter = getActivity().getIntent().getExtras().getString("area");

                if (area_filter != null) {
                    // the area extra is a bracketed list, whose entries are bound as arguments of an SQL IN list
                    List<String> areas = parseAreaList(area_filter);
                    // One placeholder per parsed entry keeps the area values out of the SQL text.
                    // Example: "['North','South']" parses to two entries and gives "locality IN
                    // (?,?)".
                    tmp_selection = tmp_selection + "(" + TextUtils.join(",", Collections.nCopies(areas.size(), "?")) + ")";

                    // The GROUP BY is carried inside the selection string, so grouping happens on
                    // the trimmed, lower-case locality. "North " and "north" then form one row,
                    // with the same expression used for the sort order.
                    selection = "1 = 1 and " + tmp_selection + " GROUP BY 1 , trim(lower(locality))";
                    return new CursorLoader(mActivity,
                            uri,
                            AREA_STATS_COLUMNS,
                            selection,
                            areas.toArray(new String[0]),
                            "trim(lower(locality)) ASC "
                    );
                } else {
                    return null;
                }

            } else {
                // Without an area extra, every locality is grouped and listed.
                selection = "1 = 1  GROUP BY 1 , trim(lower(locality))";
                return new CursorLoader(mActivity,
                        uri,
                        AREA_STATS_COLUMNS,
                        selection,
                        null,
                        "trim(lower(locality)) ASC "
                );
            }
        }
        // Without a host activity, no loader is created.
        return null;
    }

    /**
     * Strips one leading "[" and one trailing "]", then splits on commas. Entries may be quoted
     * with ' or ", and quoted text may hold commas and doubled quotes. Example: "[ 'A,B',
     * \"C\"\"D\", E ]" gives A,B then C"D then E.
     */
    private static List<String> parseAreaList(String area) {
        String s = area.trim();
        if (s.startsWith("[")) s = s.substring(1);
        if (s.endsWith("]")) s = s.substring(0, s.length() - 1);
        List<String> values = new ArrayList<>();
        int i = 0;
        int n = s.length();
        while (i < n) {
            while (i < n && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= n) break;
            char q = s.charAt(i);
            StringBuilder sb = new StringBuilder();
            if (q == '\'' || q == '"') {
                i++;
                while (i < n) {
                    char c = s.charAt(i++);
                    if (c == q) {
                        // A doubled quote inside a quoted entry stands for one literal quote
                        // character; a single quote character ends the entry.
                        if (i < n && s.charAt(i) == q) {
                            sb.append(q);
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        sb.append(c);
                    }
                }
                while (i < n && s.charAt(i) != ',') i++;
            } else {
                // An unquoted entry runs to the next comma or the end and is trimmed. A trailing
                // comma adds no entry, but ",," adds an empty one.
                int end = s.indexOf(',', i);
                if (end < 0) end = n;
                sb.append(s.substring(i, end).trim());
                i = end;
            }
            values.add(sb.toString());
            // Steps past the comma that ended the entry, or past the end of the string, which ends
            // the loop.
            i++;
        }
        return values;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            mBalanceStatsAreaWiseAdapter.swapCursor(data);
            // The list's height is recomputed after each new cursor so all of its rows fit.
            Utility.setListViewHeightBasedOnChildren(mBalanceListView);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
