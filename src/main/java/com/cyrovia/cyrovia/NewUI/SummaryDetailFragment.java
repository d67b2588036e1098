/*
 * Shows a detailed summary report chosen by the "type" and "id" extras of the host activity's
 * intent, loading it from the server and rendering it in RecyclerViews. onCreateView picks a
 * starting date range and sends the first request. getOutStandingBal handles the pending-amount
 * type and getDetail handles every other type. Each picks an endpoint from the user's role, sends
 * a SummaryDetailRequest built by getRequest, and then fills rv_plan or shows the empty view. For
 * ids 14 and 15, tapping a row groups that row's entries by date into map and dates, and the arrow
 * buttons page through those dates with loadCustomer. Rows loaded by getDetail are also collected
 * in newListPrint, which the two bill builders turn into receipt text for PrintActivity.
 */
package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.DateWiseCustomerAdapter;
import com.cyrovia.cyrovia.Adapter.SummaryDetailAdapter;
import com.cyrovia.cyrovia.Adapter.SummaryDetailOutStandingAdapter;
import com.cyrovia.cyrovia.Adapter.SummaryTodaySaleAdapter;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateData;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.SummaryDetail.DatesData;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetail;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailItem;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailOutstandingResponse;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailRequest;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailResponse;
import com.cyrovia.cyrovia.model.SummaryDetailRequestFollow;
import com.cyrovia.cyrovia.model.SummaryDetailResponseFollow;
import com.cyrovia.cyrovia.service.DownloadService;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SummaryDetailFragment extends BaseFragment {

    private TextView empty_view, changeDate, todaychangeDate, tv_download, tv_print;
    private RecyclerView rv_plan, rv_dates;
    /**
     * type and id are read from intent extras and default to 0. id also selects layout variants:
     * 14 and 15 show the single-day header, 18 is the follow-up list, and 11 and 12 keep the print
     * button hidden.
     */
    private int type = 0, id = 0;
    private String title = "";
    /**
     * Only loadAdapter assigns area, so it stays null until then and getRequest leaves it out of
     * the request.
     */
    private String area;
    /**
     * Set by loadAdapter and reset to 0 by loadPreviousData. Only download passes it to
     * getRequest, where a non-zero value can become the request's source_id.
     */
    private int agentId;
    /**
     * Both dates hold strings produced by DateGeneral.format_date_db. The single-day arrows parse
     * fromDate back with getDateFromDbDateTime, so the two formats have to match.
     */
    private String fromDate= "";
    private String toDate = "";
    private ImageView arrorLeft, arrorRight;
    /**
     * Maps each entry date of the tapped item to its entries. A LinkedHashMap keeps keys in
     * first-seen order, which matches the order of dates.
     */
    Map<String, List<DatesData>> map = new LinkedHashMap<>();
    /**
     * Holds one DateData per key in map, in the same order. position is an index into this list.
     */
    List<DateData> dates = new ArrayList<>();
    int position = 0;
    private LinearLayout ll_heading_today;
    /**
     * Rows for the printed bill. Rows with a name are amounts; rows without a name are date
     * headers inserted by the grouping loops. getDetail clears it at the start of every load.
     */
    private final List<SummaryDetail> newListPrint = new ArrayList<>();
    private RelativeLayout datesSection, todaydatesSection;
    /**
     * Either "create_date" or "record_date". getRequest overwrites it with any non-empty filter it
     * receives, so the last such filter carries over to later requests.
     */
    private String dataFilter = "create_date";

    private String filterDataShown;
    /**
     * -1 means no payment-mode filter; getRequest sends a payment mode only for other values.
     */
    private int filterModeId = -1;
    /**
     * Holds the dialog of the latest outstanding-balance load so onDestroyView can close it.
     */
    private ProgressDialog outstandingPd;
    /**
     * Inflates the layout, reads the intent extras, sets the first date range and data filter,
     * starts the first load, and wires the print, download and arrow buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary_detail, container, false);
        empty_view = view.findViewById(R.id.empty_view);
        rv_plan = view.findViewById(R.id.rv_plan);
        LinearLayout ll_heading = view.findViewById(R.id.ll_heading);
        ll_heading_today = view.findViewById(R.id.ll_heading_today);
        View v = view.findViewById(R.id.view);
        rv_dates = view.findViewById(R.id.rv_dates);
        arrorLeft = view.findViewById(R.id.arrorLeft);
        arrorRight = view.findViewById(R.id.arrorRight);
        changeDate = view.findViewById(R.id.changeDate);
        tv_download = view.findViewById(R.id.tv_download);
        tv_print = view.findViewById(R.id.tv_print);
        ImageView todayarrorLeft = view.findViewById(R.id.todayarrorLeft);
        ImageView todayarrorRight = view.findViewById(R.id.todayarrorRight);
        todaychangeDate = view.findViewById(R.id.todaychangeDate);
        datesSection = view.findViewById(R.id.datesSection);
        todaydatesSection = view.findViewById(R.id.todaydatesSection);
        // Without an activity or intent, type and id stay 0 and title keeps its "" default.
        if (getActivity() != null && getActivity().getIntent() != null) {
            type = getActivity().getIntent().getIntExtra("type", 0);
            id = getActivity().getIntent().getIntExtra("id", 0);
            title = getActivity().getIntent().getStringExtra("title");
        }


        try {
            // Today's collection uses a one-day range, with fromDate and toDate both set to
            // today's db-formatted date.
            if (type == Utility.SUMMARY_TYPE_TODAY_COLLECTION) {
                fromDate=new DateGeneral().format_date_db();
                toDate=new DateGeneral().format_date_db();
            }
            else if(type == Utility.SUMMARY_TYPE_MONTHLY_COLLECTION || type == Utility.SUMMARY_TYPE_RENEWED_PENDING || type == Utility.SUMMARY_TYPE_RENEWED_PAID) {
                // id 14 in these collection types uses a one-day range shown in todaychangeDate.
                // The other ids run from the first of the month to today, so on the 17th the range
                // is the 1st to the 17th.
                if (id == 14){
                    fromDate=new DateGeneral().format_date_db();
                    toDate=new DateGeneral().format_date_db();
                    todaychangeDate.setText(fromDate);
                } else {
                    toDate = new DateGeneral().format_date_db();
                    fromDate = new DateGeneral().setFirstDayOfMonth().format_date_db();
                }
            }
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        // A stored value of 0, or a missing preference, selects "create_date"; any other value
        // selects "record_date".
        int dataFilterInt = SharedPreferencesManager.getSharedInt(getActivity(), "data_show_on_date_range",0);
        dataFilter = (dataFilterInt == 0) ? "create_date" : "record_date";

        // The print texts are built from newListPrint at tap time, so they reflect the most
        // recently loaded list.
        tv_print.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), PrintActivity.class);
            intent.putExtra("print", getBillUni());
            intent.putExtra("printAscii", getBillAscii());
            startActivity(intent);
        });

        // The print button starts hidden. Only the agent branch of getDetail makes it visible
        // again.
        tv_print.setVisibility(View.GONE);
        // The pending-amount type uses the outstanding-balance request and adapter; every other
        // type goes through getDetail.
        if (type == Utility.SUMMARY_TYPE_PENDING_AMOUNT) {
            getOutStandingBal(toDate, fromDate, area, filterModeId, dataFilter);
        } else {
            getDetail(toDate, fromDate, area, filterModeId, dataFilter);
        }

        // Ids 14 and 15 swap the normal heading for the single-day heading with its own
        // previous/next arrows.
        if (id == 14 || id == 15) {
            ll_heading.setVisibility(View.GONE);
            ll_heading_today.setVisibility(View.VISIBLE);
            todaydatesSection.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
        } else {
            ll_heading.setVisibility(View.VISIBLE);
            ll_heading_today.setVisibility(View.GONE);
            todaydatesSection.setVisibility(View.GONE);
            v.setVisibility(View.VISIBLE);
        }

        // Downloading needs a non-empty "plan_end_date" preference; without it the premium-feature
        // prompt is shown instead.
        tv_download.setOnClickListener(view1 -> {
            if (getActivity() != null) {
                final String plan_end_date = SharedPreferencesManager.getSharedString(getActivity(), "plan_end_date");
                if (plan_end_date.isEmpty()) {
                    Utility.showPremiumFeature(getActivity(), false);
                } else {
                    // The storage check runs only up to API 32. The prompt appears only when write
                    // and read are both denied, and a denial returns before download is called.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Utility.showdialogWritePermissionPopup(getActivity(), false);
                            return;
                        }
                    }
                    // filterDataShown is passed as getRequest's dataFilter argument. When it is
                    // null or empty, the request falls back to the field dataFilter.
                    download(toDate, fromDate, area, filterModeId, filterDataShown);
                }
            }
        });

        // position starts at 0, so there is no earlier date to step back to.
        arrorLeft.setVisibility(View.GONE);
        // At index 0 the button only hides itself. Otherwise it steps back one date, shows the
        // right arrow and reloads; with three dates at position 1, a tap moves to 0, loads the
        // first date and hides the left arrow.
        arrorLeft.setOnClickListener(view12 -> {
            if (position == 0) {
                arrorLeft.setVisibility(View.GONE);
                return;
            } else {
                arrorRight.setVisibility(View.VISIBLE);
                position -= 1;
                loadCustomer(position);
            }
            if (position == 0) {
                arrorLeft.setVisibility(View.GONE);
            }
        });

        // The left arrow is shown first because any right tap leaves an earlier date. With three
        // dates at position 1, a tap moves to 2, loads it, and hides the right arrow because 3 - 1
        // == 2.
        arrorRight.setOnClickListener(view13 -> {
            arrorLeft.setVisibility(View.VISIBLE);
            if (dates.size() - 1 == position) {
                arrorRight.setVisibility(View.GONE);
                return;
            } else {
                position += 1;
                loadCustomer(position);
            }
            if (dates.size() - 1 == position) {
                arrorRight.setVisibility(View.GONE);
            }
        });

        // Moves the single-day range back by one day, keeping toDate equal to fromDate. If parsing
        // fails, fromDate is unchanged and the same day is requested again.
        todayarrorLeft.setOnClickListener(view14 -> {
            try {
                fromDate = DateGeneral.get_prev_date_from_Date(DateGeneral.getDateFromDbDateTime(fromDate));
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            toDate = fromDate;
            todaychangeDate.setText(fromDate);
            if (type == Utility.SUMMARY_TYPE_PENDING_AMOUNT) {
                getOutStandingBal(toDate, fromDate,area, filterModeId, dataFilter);
            } else {
                getDetail(toDate, fromDate,area, filterModeId, dataFilter);
            }
        });

        // Same as the previous-day arrow, but moves the single-day range forward by one day.
        todayarrorRight.setOnClickListener(view15 -> {
            try {
                fromDate = DateGeneral.get_next_date_from_DateGeneral(DateGeneral.getDateFromDbDateTime(fromDate));
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            toDate = fromDate;
            todaychangeDate.setText(fromDate);
            if (type == Utility.SUMMARY_TYPE_PENDING_AMOUNT) {
                getOutStandingBal(toDate, fromDate, area, filterModeId, dataFilter);
            } else {
                getDetail(toDate, fromDate, area, filterModeId, dataFilter);
            }
        });
        return view;
    }

    /**
     * A load still in flight leaves its outstanding-balance dialog showing, so it is closed here
     * before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        if (outstandingPd != null && outstandingPd.isShowing()) {
            outstandingPd.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Clears agentId, so a later download sends no source_id, and reloads with the given filters.
     * Unlike onUpdateDate, it does not store the dates in the fields.
     */
    public void loadPreviousData(String toDate, String fromDate, String area, int filterModeId, String dataFilter) {
        agentId = 0;
        if (type == Utility.SUMMARY_TYPE_PENDING_AMOUNT) {
            getOutStandingBal(toDate, fromDate, area, filterModeId, dataFilter);
        } else {
            getDetail(toDate, fromDate, area, filterModeId, dataFilter);
        }
    }

    /**
     * Uses its own ProgressDialog rather than Utility's shared one and records it in
     * outstandingPd. The request is always built with download 0 and agent 0.
     */
    private void getOutStandingBal(String toDate, String fromDate, String area, int filterModeId, String dataFilter) {
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        outstandingPd = pd;
        UserListInterface apiServiceInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
        Call<SummaryDetailOutstandingResponse> call;

        // Agents and role "4" use the v6 media type with their own paths; every other role keeps
        // the v5 service and the report path.
        if (SharedPreferencesManager.isRoleAgent()) {
            apiServiceInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
            call = apiServiceInterface.getSummaryDetailOutstanding(getRequest(0, 0, fromDate,toDate, area, filterModeId, dataFilter),"api/agent/show-summary-detail");
        } else if(SharedPreferencesManager.getRole().equalsIgnoreCase("4")) {
            apiServiceInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
            call = apiServiceInterface.getSummaryDetailOutstanding(getRequest(0, 0, fromDate,toDate, area, filterModeId, dataFilter),"/api/shopkeeper/shop-summary-detail");
        }
        else {
            call = apiServiceInterface.getSummaryDetailOutstanding(getRequest(0, 0, fromDate,toDate, area, filterModeId, dataFilter), "/api/report/detail-dashboard-stats");
        }


        // Retrofit runs the call off the main thread and delivers these callbacks on Android's
        // main thread, so the views can be touched directly here.
        call.enqueue(new Callback<SummaryDetailOutstandingResponse>() {
            @Override
            public void onResponse(Call<SummaryDetailOutstandingResponse> call, Response<SummaryDetailOutstandingResponse> response) {
                // Once the fragment is detached, the whole response is ignored, including
                // dismissing the dialog.
                if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                    // A usable answer needs a successful HTTP code, a body, and a status code of
                    // 1. Anything else, or an empty list, shows the empty view.
                    if (response.isSuccessful() && response.body() != null && response.body().getStatusCode() == 1) {
                        if (response.body().getSummaryDetail() != null && !response.body().getSummaryDetail().isEmpty()) {
                            List<SummaryDetailItem> summaryDetailResponse = response.body().getSummaryDetail();
                            SummaryDetailOutStandingAdapter adapter = new SummaryDetailOutStandingAdapter(getActivity(), summaryDetailResponse);
                            rv_plan.setLayoutManager(new LinearLayoutManager(getActivity()));
                            rv_plan.setAdapter(adapter);
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }
                    } else {
                        showEmptyView(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<SummaryDetailOutstandingResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                    // Network I/O errors and JSON parse errors both get the connect-to-internet
                    // message; any other error shows its own message.
                    if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                        CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Replaces the list with the given rows and source id, and stores agentId and area for later
     * downloads. It does this only once rv_plan exists.
     */
    public void loadAdapter(List<SummaryDetail> summaryDetail, int sourceId, int AgentId, String area) {
        SummaryDetailAdapter adapter = new SummaryDetailAdapter(getActivity(), summaryDetail, sourceId);
        if (rv_plan != null) {
            rv_plan.setVisibility(View.VISIBLE);
            rv_plan.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_plan.setAdapter(adapter);
            this.agentId = AgentId;
            this.area = area;
        }
    }

    /**
     * Resets the print rows, hides the date-paging section, and restores the single-day header for
     * ids 14 and 15. It then shows Utility's shared progress dialog, which both callbacks hide.
     */
    private void getDetail(String toDate, String fromDate,String area, int filterModeId, String dataFilter) {
        newListPrint.clear();
        if (rv_plan != null) {
            rv_plan.setVisibility(View.VISIBLE);
        }
        if (rv_dates != null) {
            rv_dates.setVisibility(View.GONE);
            datesSection.setVisibility(View.GONE);
            if (id == 14 || id == 15) {
                ll_heading_today.setVisibility(View.VISIBLE);
                todaydatesSection.setVisibility(View.VISIBLE);
            }
        }
        Utility.showProgressDialog(getActivity(), R.string.loadingdot);
        // The follow-up list (id 18) never offers a download. Its request carries only the start
        // and end dates, and role "9" uses the agent path.
        if (id == 18) {
            tv_download.setVisibility(View.GONE);
            SummaryDetailRequestFollow summaryDetailRequestFollow = new SummaryDetailRequestFollow();
            summaryDetailRequestFollow.setStart_date(fromDate);
            summaryDetailRequestFollow.setEnd_date(toDate);
            UserListInterface apiServiceInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
            Call<SummaryDetailResponseFollow> call;
            if(SharedPreferencesManager.getRole().equalsIgnoreCase("9")){
                call = apiServiceInterface.getSummaryDetailFollow(summaryDetailRequestFollow, "/api/agent/customers/get-followup-customer");
            } else {
                call = apiServiceInterface.getSummaryDetailFollow(summaryDetailRequestFollow,"/api/customers/get-followup-customer");
            }

            call.enqueue(new Callback<SummaryDetailResponseFollow>() {

                @Override
                public void onResponse(Call<SummaryDetailResponseFollow> call, Response<SummaryDetailResponseFollow> response) {
                    Utility.hideProgressDialog();
                    if (getActivity() != null) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getSummaryDetail() != null && !response.body().getSummaryDetail().isEmpty()) {
                                List<SummaryDetail> summaryDetail = response.body().getSummaryDetail();
                                List<SummaryDetail> newList = new ArrayList<>();
                                String str = "";
                                // a date header row is inserted whenever the follow-up date changes
                                for (int i = 0; i < summaryDetail.size(); i++) {
                                    try {
                                        // Only a change from the previous row's date adds a
                                        // header, so follow-ups dated D1, D1, D2 become header D1,
                                        // row, row, header D2, row. Unsorted input would repeat
                                        // headers. If a date fails to parse, the row is added
                                        // without a header and str is unchanged.
                                        if (!str.equalsIgnoreCase(DateGeneral.getDateFromDbDateTime(summaryDetail.get(i).getFollow_up_date()).format_date_db())) {
                                            newList.add(new SummaryDetail(DateGeneral.getDateFromDbDateTime(summaryDetail.get(i).getFollow_up_date()).format_date_db()));
                                            str = DateGeneral.getDateFromDbDateTime(summaryDetail.get(i).getFollow_up_date()).format_date_db();
                                        }
                                    } catch (ParseException e) {
                                        Log.d("Exception", e.toString());
                                    }
                                    newList.add(summaryDetail.get(i));
                                }
                                // Header rows go into the print list as well; the bill builders
                                // recognise them by their missing name.
                                SummaryDetailFragment.this.newListPrint.addAll(newList);
                                if (newList.isEmpty()) {
                                    tv_print.setVisibility(View.GONE);
                                }
                                // The adapter is given source 18 so it renders follow-up rows.
                                SummaryDetailAdapter adapter = new SummaryDetailAdapter(getActivity(), newList, 18);
                                if (rv_plan != null) {
                                    rv_plan.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    rv_plan.setAdapter(adapter);
                                }
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                                tv_print.setVisibility(View.GONE);
                            }
                        } else {
                            showEmptyView(true);
                            tv_print.setVisibility(View.GONE);
                        }
                    } else {
                        showEmptyView(true);
                        tv_print.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<SummaryDetailResponseFollow> call, Throwable t) {
                    if (getActivity() != null) {
                        showEmptyView(true);
                        Utility.hideProgressDialog();
                        if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                            CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(getActivity(), t.getMessage());
                        }
                    }
                }
            });
        } else {
            Call<SummaryDetailResponse> call;
            UserListInterface apiServiceInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
            // Only this branch ever makes the print button visible, and it stays hidden for ids 11
            // and 12.
            if (SharedPreferencesManager.isRoleAgent()) {
                if (tv_print != null) {
                    if (id == 11 || id == 12) {
                        tv_print.setVisibility(View.GONE);
                    } else {
                        tv_print.setVisibility(View.VISIBLE);
                    }
                }
                apiServiceInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
                call = apiServiceInterface.getSummaryDetail(getRequest(0, 0, fromDate,toDate, area, filterModeId, dataFilter), "api/agent/show-summary-detail");
            } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("4")) {
                apiServiceInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
                call = apiServiceInterface.getSummaryDetail(getRequest(0, 0, fromDate,toDate, area, filterModeId, dataFilter), "/api/shopkeeper/shop-summary-detail");
            }else {
               call = apiServiceInterface.getSummaryDetail(getRequest(0, 0, fromDate,toDate, area, filterModeId, dataFilter), "/api/report/detail-dashboard-stats");
            }


            call.enqueue(new Callback<SummaryDetailResponse>() {

                @Override
                public void onResponse(Call<SummaryDetailResponse> call, Response<SummaryDetailResponse> response) {
                    Utility.hideProgressDialog();
                    if (getActivity() != null) {
                        if (response.isSuccessful() && response.body() != null && response.body().getStatusCode() == 1) {
                            if (response.body().getSummaryDetail() != null && !response.body().getSummaryDetail().isEmpty()) {
                                // Kept as a raw List. Elements are cast to SummaryDetail where
                                // they are used.
                                List summaryDetail = response.body().getSummaryDetail();
                                // Ids 14 and 15 show one row per summary item with no date
                                // headers. The raw rows go straight into the print list.
                                if (id == 14 || id == 15) {
                                    SummaryDetailFragment.this.newListPrint.addAll(summaryDetail);
                                    SummaryTodaySaleAdapter adapter = new SummaryTodaySaleAdapter(summaryDetail);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                    if (rv_plan != null) {
                                        rv_plan.setLayoutManager(mLayoutManager);
                                        rv_plan.setAdapter(adapter);
                                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), mLayoutManager.getOrientation());
                                        // getDetail can run many times on the same RecyclerView.
                                        // Adding a divider only when none is present keeps the
                                        // dividers from stacking.
                                        if (rv_plan.getItemDecorationCount() == 0) {
                                            rv_plan.addItemDecoration(dividerItemDecoration);
                                        }
                                    }
                                    adapter.SetOnItemClickListener(new SummaryTodaySaleAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            SummaryDetail item = (SummaryDetail) summaryDetail.get(position);
                                            if (rv_dates != null) {
                                                rv_plan.setVisibility(View.GONE);
                                                ll_heading_today.setVisibility(View.GONE);
                                                todaydatesSection.setVisibility(View.GONE);
                                                rv_dates.setVisibility(View.VISIBLE);
                                                datesSection.setVisibility(View.VISIBLE);
                                                // Both collections are cleared so entries from a
                                                // previously tapped row do not mix in.
                                                map.clear();
                                                dates.clear();
                                                // group the item's entries by date, keeping first-seen order
                                                for (int i = 0; i < item.getItems().size(); i++) {
                                                    DatesData datesData = item.getItems().get(i);
                                                    // Entries dated X, Y, X give map {X: [first, third],
                                                    // Y: [second]} and dates [X, Y].
                                                    if (map.containsKey(datesData.getDate())) {
                                                        List<DatesData> list = map.get(datesData.getDate());
                                                        if (list != null) {
                                                            list.add(datesData);
                                                        }
                                                    } else {
                                                        List<DatesData> datesDataList = new ArrayList<>();
                                                        datesDataList.add(datesData);
                                                        map.put(datesData.getDate(), datesDataList);
                                                        dates.add(new DateData(datesData.getDate(), false));
                                                    }
                                                }
                                                // Paging restarts at the first date. loadCustomer
                                                // then hides both arrows if the row has only one
                                                // date.
                                                SummaryDetailFragment.this.position = 0;
                                                arrorLeft.setVisibility(View.GONE);
                                                arrorRight.setVisibility(View.VISIBLE);
                                                loadCustomer(0);
                                            }
                                        }
                                    });
                                    showEmptyView(false);
                                    // Returning here skips the date-header grouping used by the
                                    // other ids.
                                    return;
                                }
                                List<SummaryDetail> newList = new ArrayList<>();
                                String str2 = "";
                                // a date header row is inserted whenever the record date changes
                                for (int i = 0; i < summaryDetail.size(); i++) {
                                    try {
                                        // Each row is dated by its record timestamp, or by
                                        // generated_on when the record timestamp is null. For
                                        // example, rows from the same day then another give
                                        // header, row, row, header, row.
                                        if (!str2.equalsIgnoreCase(DateGeneral.getDateFromDbDateTime(((SummaryDetail) summaryDetail.get(i)).getRecordTimestamp() == null ? ((SummaryDetail) summaryDetail.get(i)).getGenerated_on() : ((SummaryDetail) summaryDetail.get(i)).getRecordTimestamp()).format_date_db())) {
                                            newList.add(new SummaryDetail(DateGeneral.getDateFromDbDateTime(((SummaryDetail) summaryDetail.get(i)).getRecordTimestamp() == null ? ((SummaryDetail) summaryDetail.get(i)).getGenerated_on() : ((SummaryDetail) summaryDetail.get(i)).getRecordTimestamp()).format_date_db()));
                                            str2 = DateGeneral.getDateFromDbDateTime(((SummaryDetail) summaryDetail.get(i)).getRecordTimestamp() == null ? ((SummaryDetail) summaryDetail.get(i)).getGenerated_on() : ((SummaryDetail) summaryDetail.get(i)).getRecordTimestamp()).format_date_db();
                                        }
                                    } catch (ParseException e) {
                                        Log.d("Exception", e.toString());
                                    }
                                    newList.add((SummaryDetail) summaryDetail.get(i));
                                }
                                SummaryDetailFragment.this.newListPrint.addAll(newList);
                                if (newList.isEmpty() && tv_print != null) {
                                    tv_print.setVisibility(View.GONE);
                                }
                                // The adapter receives id as its source id, so it can render rows
                                // according to the report id.
                                SummaryDetailAdapter adapter = new SummaryDetailAdapter(getActivity(), newList, id);
                                if (rv_plan != null) {
                                    rv_plan.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    rv_plan.setAdapter(adapter);
                                }
                                showEmptyView(false);
                                return;
                            }
                            // Reached when the call succeeded but returned no rows.
                            showEmptyView(true);
                            if (tv_print != null) {
                                tv_print.setVisibility(View.GONE);
                                return;
                            }
                        }
                        // Reached when the status check fails, and also when the empty-list case
                        // above falls through because tv_print is null.
                        showEmptyView(true);
                        if (tv_print != null) {
                            tv_print.setVisibility(View.GONE);
                            return;
                        }
                    } else {
                        showEmptyView(true);
                        if (tv_print != null) {
                            tv_print.setVisibility(View.GONE);
                            return;
                        }
                    }

                }

                @Override
                public void onFailure(Call<SummaryDetailResponse> call, Throwable t) {
                    if (getActivity() != null) {
                        showEmptyView(true);
                        Utility.hideProgressDialog();
                        if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                            CheckConstraint.getbuilder(getActivity(), getActivity().getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(getActivity(), t.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Expects position to be within 0 to dates.size() - 1. It sets the date label and fills
     * rv_dates with that date's entries from map.
     */
    private void loadCustomer(int position) {
        // With only one date, neither direction has anywhere to go, so both arrows are hidden.
        if (dates.size() == 1) {
            arrorLeft.setVisibility(View.GONE);
            arrorRight.setVisibility(View.GONE);
        }
        changeDate.setText(dates.get(position).getDates());
        if (map.containsKey(dates.get(position).getDates())) {
            List<DatesData> data = map.get(dates.get(position).getDates());
            DateWiseCustomerAdapter dateWiseCustomerAdapter = new DateWiseCustomerAdapter(data);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rv_dates.setLayoutManager(mLayoutManager);
            rv_dates.setAdapter(dateWiseCustomerAdapter);
        }
    }

    /**
     * Toggles between the empty message and the list. The download button follows the list, except
     * for id 18, where it always stays hidden.
     */
    public void showEmptyView(boolean show) {
        if (show) {
            if (empty_view != null) {
                empty_view.setVisibility(View.VISIBLE);
            }
            if (rv_plan != null) {
                rv_plan.setVisibility(View.GONE);
            }
            if (tv_download != null) {
                tv_download.setVisibility(View.GONE);
            }
        } else {
            if (empty_view != null) {
                empty_view.setVisibility(View.GONE);
            }
            if (rv_plan != null) {
                rv_plan.setVisibility(View.VISIBLE);
            }
            if (tv_download != null) {
                if(id == 18) {
                    tv_download.setVisibility(View.GONE);
                } else {
                    tv_download.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the request shared by loading and downloading. download is 1 only when called from
     * download.
     */
    private SummaryDetailRequest getRequest(int download, int agent_id, String fromDate,String toDate, String area, int filterModeId, String dataFilter) {
        SummaryDetailRequest summaryDetailRequest = new SummaryDetailRequest();
        summaryDetailRequest.setId(id);
        summaryDetailRequest.setFromDate(fromDate);
        summaryDetailRequest.setToDate(toDate);
        summaryDetailRequest.setDownload(download);
        // A non-empty filter replaces the stored one; null or empty keeps the previous value.
        if(dataFilter!=null && !dataFilter.isEmpty()) {
            this.dataFilter = dataFilter;
        }
        // Only ids 2 and 5 send the date-range field.
        if (id == 5 || id == 2) {
            summaryDetailRequest.setDate_range(this.dataFilter);
        }
        // For id 5 with agent 7, source_id becomes "7". The same agent with id 3 sends no
        // source_id, and agent 0 never sends one.
        if (agent_id != 0) {
            if (id == 11 || id == 12 || id == 2 || id == 5) {
                summaryDetailRequest.setSource_id("" + agent_id);
            }
        }
        // "No Area" is treated the same as no area, so no area filter is sent.
        if(area != null && !area.isEmpty() && !area.equals("No Area")){
            summaryDetailRequest.setArea(area);
        }
        if(filterModeId != -1){
            summaryDetailRequest.setPayment_mode(filterModeId);
        }
        return summaryDetailRequest;
    }

    /**
     * Hands the request, with download set to 1, to DownloadService and shows a toast straight
     * away. From API 26 the service has to be started as a foreground service.
     */
    private void download(String toDate, String fromDate, String area, int filterModeId, String filterDataShown) {
        if (getActivity() != null) {
            Intent i = new Intent(getActivity(), DownloadService.class);
            i.putExtra("request_summary", getRequest(1, agentId,fromDate,toDate, area, filterModeId, filterDataShown));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(i);
            } else {
                getActivity().startService(i);
            }
            Toast.makeText(getActivity(), R.string.report_download_progress_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the new range in the fields so the single-day arrows and download use it, then
     * reloads through getDetail.
     */
    public void onUpdateDate(String fromDate, String toDate, String area, int filterModeId, String dataFilter) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        getDetail(toDate, fromDate, area, filterModeId, dataFilter);
    }

    /**
     * Builds the bill text for PrintActivity from newListPrint. Titles over 36 characters are
     * split onto two centred lines.
     */
    private String getBillUni() {
        title = getString(R.string.totalCollection);
        StringBuilder builder;
        if (title.length() > 36) {
            builder = new StringBuilder(Utility.center(title.substring(0, 36)) + "\n" + Utility.center(title.substring(36) + "\n"));
        } else {
            builder = new StringBuilder(Utility.center(title + "\n"));
        }

        String agentName = SharedPreferencesManager.getAgentName();
        String mobile = SharedPreferencesManager.getSharedString(getActivity(), "mobile");
        builder.append(Utility.center(agentName + "\n"));
        builder.append(Utility.center(mobile + "\n"));
        builder.append("--------------------------\n");
        double total = 0;
        DateGeneral dateGeneral;
        String name;
        for (int i = 0; i < newListPrint.size(); i++) {
            SummaryDetail item = newListPrint.get(i);
            if (item.getName() != null && !item.getName().isEmpty()) {
                name = item.getName();
                // Names longer than 20 characters are cut to 19 characters plus "..", so a
                // 25-character name becomes 21 characters.
                if (name.length() > 20) {
                    name = name.substring(0, 19) + "..";
                }
                // A row's amount is its paid amount, or its balance amount when the paid amount is
                // null. The same value is added to the running total below.
                builder.append(format(name, Utility.format_amount_in_curRs(item.getPaidAmount() == null ? item.getBalance_amount() : item.getPaidAmount())));
                builder.append("\n");
                total += item.getPaidAmount() == null ? item.getBalance_amount() : item.getPaidAmount();
            } else {
                // A nameless row is a date header: it prints a separator line followed by its date
                // formatted for display.
                dateGeneral = DateGeneral.getDateFromDbDateTime(item.getRecordTimestamp() == null ? item.getGenerated_on() : item.getRecordTimestamp());
                try {
                    builder.append("--------------------------\n");
                    builder.append(dateGeneral.format_date_ui());
                    builder.append("\n");
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
            }
        }
        builder.append("--------------------------\n");
        builder.append(format(getString(R.string.total) + ":", Utility.format_amount_in_curRs(total)));
        builder.append("\n--------------------------\n");
        builder.append(Utility.center(getString(R.string.generatedOn) + ": " + Utility.getCurrentDateTimeDDMMYYYY()));
        return builder.toString();
    }

    /**
     * Pads the gap so the line is 30 characters wide. With a 10-character label and an 8-character
     * amount, 12 spaces go between them; at 30 or more combined characters the two parts are
     * joined with no space.
     */
    public static String format(String first, String second) {
        int numberOfSpaces = 30 - (first.length() + second.length());
        if (numberOfSpaces > 0) {
            // A char array starts filled with '\0', so replacing that character with spaces yields
            // exactly numberOfSpaces spaces.
            return first + new String(new char[numberOfSpaces]).replace("\0", " ") + second;
        }
        return first + second;
    }

    /**
     * Same content as getBillUni, with two differences. The title is centred once with centerAscii
     * and never split, and the generated-on line is left-justified and padded to 31 characters
     * instead of centred.
     */
    private String getBillAscii() {
        title = getString(R.string.totalCollection);
        StringBuilder builder = new StringBuilder(Utility.centerAscii(title) + "\n");
        String agentName = SharedPreferencesManager.getAgentName();
        String mobile = SharedPreferencesManager.getSharedString(getActivity(), "mobile");
        builder.append(Utility.center(agentName + "\n"));
        builder.append(Utility.center(mobile + "\n"));
        builder.append("--------------------------\n");

        double total = 0;
        DateGeneral dateGeneral;
        for (int i = 0; i < newListPrint.size(); i++) {
            String name;
            SummaryDetail item = newListPrint.get(i);
            if (item.getName() != null && !item.getName().isEmpty()) {
                name = item.getName();
                if (name.length() > 20) {
                    name = name.substring(0, 19) + "..";
                }
                builder.append(format(name, Utility.format_amount_in_curRs(item.getPaidAmount() == null ? item.getBalance_amount() : item.getPaidAmount())));
                builder.append("\n");
                total += item.getPaidAmount() == null ? item.getBalance_amount() : item.getPaidAmount();
            } else {
                dateGeneral = DateGeneral.getDateFromDbDateTime(item.getRecordTimestamp() == null ? item.getGenerated_on() : item.getRecordTimestamp());
                try {
                    builder.append("--------------------------\n");
                    builder.append(dateGeneral.format_date_ui());
                    builder.append("\n");
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }
            }
        }
        builder.append("--------------------------\n");
        builder.append(format(getString(R.string.total) + ":", Utility.format_amount_in_curRs(total)));
        builder.append("\n--------------------------\n");
        // %1$-31s left-aligns the text and pads it with spaces to at least 31 characters.
        builder.append(String.format("%1$-31s", getString(R.string.generatedOn) + ": " + Utility.getCurrentDateTimeDDMMYYYY()));
        return builder.toString();
    }
}
