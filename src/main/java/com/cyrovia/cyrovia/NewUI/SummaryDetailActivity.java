/*
 * Shows a summary detail screen whose tabs, menu items and data requests all depend on the
 * intent's "id" and "type" extras. onCreate always adds a detail tab, plus either a balance-stats
 * tab (pending-amount type) or a payment-summary tab (ids 2 and 5). It also fetches the agent list
 * and sets the default date range. The date dialog calls back into onUpdate, and the filter
 * fragment calls back into onFilterSet or onReset. Ids 11 and 12 use a separate in-activity agent
 * picker instead. Each of these paths reuses the shared date and filter fields, then reloads the
 * fragments either directly or through loadData, which ends in callPayment.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyrovia.cyrovia.Dialog.DateDialog;
import com.cyrovia.cyrovia.ManageAgent.AgentModel;
import com.cyrovia.cyrovia.ManageAgent.SupervisorModel;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.GetAgentResponse;
import com.cyrovia.cyrovia.model.SummaryDetail.AgentSummaryDetailRequest;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetail;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailRequest;
import com.cyrovia.cyrovia.model.SummaryDetail.SummaryDetailResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SummaryDetailActivity extends AppCompatActivity implements DateDialog.OnDateUpdate,
CollectionFilterFragment.OnFilter{

    /**
     * Both fragments are kept as fields so the callbacks can push new data into them later; the
     * balance-stats fragment is only a local in onCreate, so it never receives these updates.
     */
    private SummaryDetailFragment summaryDetailFragment;
    private PaymentSummaryFragment paymentSummaryFragment;
    private Toolbar toolbar;
    private DateDialog dateDialog;
    /**
     * Read from the intent's "id" extra, defaulting to 0. It decides tab visibility, menu
     * visibility, the subtitle, which endpoint loadData calls and whether getRequest sends
     * date_range.
     */
    private int idValue;
    private String subtitle = "";
    /**
     * Stays null until the agent request succeeds with non-empty data. Once filled, index 0 is
     * "All", index 1 is "Admin", then come the agents, then supervisors tagged with role 18.
     */
    List<AgentModel> getAgentList;
    /**
     * Null until the agent list arrives; while it is null the ids 11/12 menu path does nothing.
     */
    private AgentListAdapter agentListAdapter;
    //Update Date
    private String from_Date;
    /**
     * Both dates are kept in the database date format, first set in getAgentList and later
     * replaced by onUpdate; they are later parsed back into the UI format for the subtitle.
     */
    private String to_Date;
    private boolean dateSelected;
    //Filter
    private  int filterModeId = -1;
    private boolean isFilterApply;
    /**
     * Together with the fields below, this is copied from the filter fragment's result bundle and
     * then sent back in the bundle when the filter is reopened, so the dialog shows the previous
     * choices.
     */
    private String filterArea;
    private String filterAgentName;
    private int filterAgentRoleName;
    private int filterAgentId;
    private String filterDataShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_detail);

        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        summaryDetailFragment = new SummaryDetailFragment();
        paymentSummaryFragment = new PaymentSummaryFragment();
        BalanceStatsSummaryFragment balanceStatsSummaryFragment = new BalanceStatsSummaryFragment();
        // Besides starting the network request, this sets from_Date and to_Date synchronously, so
        // they exist before any later callback reads them.
        getAgentList();

        //init view pager adapter
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        Pair<String, Fragment> fragment1 = new Pair<>(getResources().getString(R.string.detail_text), summaryDetailFragment);
        Pair<String, Fragment> fragment2 = new Pair<>(getResources().getString(R.string.summary), paymentSummaryFragment);
        Pair<String, Fragment> fragment3 = new Pair<>(getResources().getString(R.string.balance_stats), balanceStatsSummaryFragment);

        viewPagerAdapter.add(fragment1);
        idValue = getIntent().getIntExtra("id",0);
        // Ids 14 and 15 hide the tab strip, leaving only the swipeable pages.
        if(idValue== 14 || idValue ==15){tabLayout.setVisibility(View.GONE);}
        try {
            // The pending-amount type gets the balance-stats tab and no subtitle; every other type
            // goes through the else branch.
            if (getIntent().getIntExtra("type", 0) == Utility.SUMMARY_TYPE_PENDING_AMOUNT) {
                viewPagerAdapter.add(fragment3);
            } else {
                if (getIntent().getIntExtra("id", 0) == 5 || getIntent().getIntExtra("id", 0) == 2) {
                    viewPagerAdapter.add(fragment2);
                }

                //subtitle date range depends on the summary type
                if (getIntent().getIntExtra("type", 0) == Utility.SUMMARY_TYPE_TODAY_COLLECTION) {
                    // Today's collection shows the same date on both sides, e.g. "<today> To
                    // <today>".
                    subtitle = new DateGeneral().format_date_ui() + " To " + new DateGeneral().format_date_ui();
                } else {
                    // For id 14 a single date is built, but the posted block below never shows it
                    // for that id.
                    if(idValue == 14){ subtitle = new DateGeneral().format_date_ui();}
                    else {
                        // Otherwise the range runs from the first day of the current month to
                        // today, matching the from_Date that getAgentList chooses for non-today
                        // types.
                        subtitle = new DateGeneral().setFirstDayOfMonth().format_date_ui() + " To " + new DateGeneral().format_date_ui();
                    }
                }
                // Posting to the toolbar's queue makes the subtitle apply after onCreate has
                // returned, instead of during it.
                toolbar.post(() -> {
                    if(idValue != 14) {
                        toolbar.setSubtitle(subtitle);
                    }
                });
            }

        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }


        viewPager.setAdapter(viewPagerAdapter);
        // With at most two tabs, a limit of two keeps every page alive, so the fragment fields
        // stay attached while callbacks call into them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // The activity passes itself as the listener, so a date the user picks arrives in
        // onUpdate.
        dateDialog = new DateDialog(this, this,idValue);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The pending-amount type gets no menu at all, so neither the date nor the agent item
        // exists there.
        if (getIntent().getIntExtra("type", 0) != Utility.SUMMARY_TYPE_PENDING_AMOUNT) {
            getMenuInflater().inflate(R.menu.menu_summary_detail, menu);


            MenuItem menuItem = menu.findItem(R.id.action_date);
            MenuItem agentItem = menu.findItem(R.id.agentWise);
            // For role "9" the agent item is shown only for ids 2 and 5. For other roles, id 18
            // hides it, ids 2 and 5 show it, and any other id keeps the visibility set in the menu
            // resource.
            if (SharedPreferencesManager.getRole().equals("9")){
                agentItem.setVisible(idValue == 2 || idValue == 5);
            } else {
                if(idValue==18) {
                    agentItem.setVisible(false);
                }
                else if (idValue == 2 || idValue == 5) {
                    agentItem.setVisible(true);
                }
            }
            // Id 14 hides both items whatever the role.
            if(idValue == 14) {
                menuItem.setVisible(false);
                agentItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_date) {
                dateDialog.show();
                return true;
        } else if (id == R.id.agentWise) {
            // Ids 11 and 12 use the local list dialog with the current dates and filter, and do
            // nothing until the agent adapter exists. Note that the argument order is to-date
            // first, as showDialog declares.
            if (idValue==11 || idValue == 12){
                if (agentListAdapter != null) {
                    showDialog(to_Date, from_Date, filterArea,filterDataShown);
                }
            }else {
                // All other ids open the filter fragment, seeded with the current filter state;
                // its result comes back through onFilterSet or onReset. The agent list handed to
                // it may still be null if the request has not finished.
                Bundle bundle = new Bundle();
                bundle.putInt("agentId",filterAgentId);
                bundle.putString("area",filterArea);
                bundle.putString("agentName",filterAgentName);
                bundle.putInt("agentRoleName",filterAgentRoleName);
                bundle.putBoolean("isFilterApply",isFilterApply);
                bundle.putBoolean("dateSelected",dateSelected);
                bundle.putInt("filterModeId",filterModeId);
                bundle.putString("filterDataShown",filterDataShown);
                bundle.putInt("type",getIntent().getIntExtra("type", 0));
                CollectionFilterFragment dialogFragment = new CollectionFilterFragment(getAgentList);
                dialogFragment.setArguments(bundle);
                dialogFragment.setCallback(this);
                dialogFragment.show(getSupportFragmentManager(), "filter");
            }
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper.onAttach before the activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Page positions index straight into the list of title/fragment pairs, in the order add was
     * called; all adds happen before the adapter is attached to the pager.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        List<Pair<String, Fragment>> list = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void add(Pair<String, Fragment> fragment) {
            list.add(fragment);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).first;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position).second;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /**
     * Shows the shared agent list in a non-cancelable dialog. Picking a row closes it the same way
     * the cancel button does, marks that one agent as selected, and then either reloads the stored
     * data ("All") or requests data for that agent.
     */
    private void showDialog(final String toDate, final String fromDate, final String areaList,final String dataShow) {


        LayoutInflater inflater = LayoutInflater.from(this);
        View view =inflater.inflate(R.layout.dialog_role,null,false);
        ListView listView = view.findViewById(R.id.lv_roles);
        if(agentListAdapter != null){
            listView.setAdapter(agentListAdapter);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view)
                .setCancelable(false);

        AlertDialog dialog = builder.create();

        // The view is revealed with an animation when shown; cancel runs the reverse animation and
        // hands the dialog to Utility.revealShow.
        dialog.setOnShowListener(dialog1 -> Utility.revealShow(view,true,null));

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> Utility.revealShow(view,false,dialog));

        AlertDialog finalDialog = dialog;
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            // Selecting a row reuses the cancel button's click, so the dialog closes through the
            // same reverse animation.
            view.findViewById(R.id.btn_cancel).performClick();

            // Row index i maps directly into getAgentList because the adapter wraps that same
            // list.
            AgentModel roleModel = getAgentList.get(i);
            // All flags are cleared before the chosen one is set, so exactly one radio button is
            // checked the next time the list is drawn.
            for (int j = 0; j <getAgentList.size() ; j++) {
                getAgentList.get(j).setSelected(false);
            }
            roleModel.setSelected(true);
            // The "did" value from preferences is passed as the parent id and, for the "Admin"
            // entry, used as the source id.
            int id = SharedPreferencesManager.getSharedInt(this,"did");
            if (summaryDetailFragment != null) {
                summaryDetailFragment.showEmptyView(false);
            }
            // The match is on the display name. "All" skips the network and makes the fragments
            // reload with no agent, and the payment tab gets source 0.
            if(roleModel.getName().equals("All")) {
                if (summaryDetailFragment != null) {
                    summaryDetailFragment.loadPreviousData(toDate, fromDate, areaList,filterModeId,dataShow);
                }
                if (paymentSummaryFragment != null) {
                    paymentSummaryFragment.showFragment(0, false,false,idValue, areaList, toDate, fromDate,filterModeId,dataShow);
                }
                return;
            }

            loadData(roleModel.getName(),roleModel.getId(),id,fromDate,toDate,roleModel.getRole_name(),idValue, areaList,filterModeId,dataShow);

        });

        if (finalDialog.getWindow() != null) {
            finalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // A failure to show the dialog is logged instead of being thrown.
        try {
            finalDialog.show();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Lists the agents and marks each row's role with a suffix: role 9 gets "(A)" and role 18 gets
     * "(S)". getItem returns the position rather than the model, and getView inflates a new row on
     * every call.
     */
    public class AgentListAdapter extends BaseAdapter {

        List<AgentModel> list;

        AgentListAdapter(List<AgentModel> list) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_customer, null);
            ImageView imageView = convertView.findViewById(R.id.list_item_icon);
            RadioButton checkBox = convertView.findViewById(R.id.radio);
            final TextView textView = convertView.findViewById(R.id.list_item_CustName_textview);
            final TextView textView2 = convertView.findViewById(R.id.plf_tv_balance_amt);
            textView2.setVisibility(View.GONE);
            convertView.findViewById(R.id.card_status).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_status).setVisibility(View.GONE);
            if(list.get(position).getRole_name() == 9){
                textView.setText(list.get(position).getName()+"(A)");
            }else if(list.get(position).getRole_name() == 18){
                textView.setText(list.get(position).getName()+"(S)");
            }else{
                textView.setText(list.get(position).getName());
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            imageView.setImageDrawable(Utility.getIconResourceForName(list.get(position).getName()));
            // The radio button mirrors the model's selected flag, which showDialog and onUpdate
            // keep updated.
            checkBox.setChecked(list.get(position).isSelected());
            checkBox.setVisibility(View.VISIBLE);
            return convertView;
        }
    }
    /**
     * Picks the endpoint from summaryId. Ids 11 and 12 use the v5 dashboard detail call, with
     * "Admin" sending the "did" id and anyone else the selected id. Every other id uses the v6
     * agent collection call, with roleId as the user and id as the parent. A successful result is
     * grouped by day, handed to the detail fragment, and followed by callPayment.
     */
    private void loadData(String name,int roleId,int id,String from_Date,String to_Date,int roleName
                          ,int summaryId,String areaList,int paymentMode,String dataShow){
        Utility.showProgressDialog(SummaryDetailActivity.this, R.string.loadingdot);
        UserListInterface uli;
        Call<SummaryDetailResponse> callDayBook;
        // Despite its name, roleId carries the selected AgentModel's id here, not its role.
        if (summaryId == 11 || summaryId ==12){
            uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v5+json");
            if (name.equals("Admin")){
                callDayBook = uli.getSummaryDetail(getRequestAdmin(id,summaryId,from_Date, to_Date,areaList,paymentMode),"/api/report/detail-dashboard-stats");
            } else{
                callDayBook = uli.getSummaryDetail(getRequestAdmin(roleId,summaryId,from_Date, to_Date,areaList,paymentMode),"/api/report/detail-dashboard-stats");
            }
        }  else{
            uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
            callDayBook = uli.getAgentSummaryDetail(getRequest(roleId,id,from_Date, to_Date,areaList,dataShow,paymentMode),"api/user-agent/summary-collection");
        }
        callDayBook.enqueue(new Callback<SummaryDetailResponse>() {
            @Override
            public void onResponse(Call<SummaryDetailResponse> call, Response<SummaryDetailResponse> response) {
                // The progress dialog is hidden whatever the outcome. An unsuccessful reply or a
                // status code other than 1 leaves both fragments unchanged apart from clearing the
                // empty view.
                Utility.hideProgressDialog();
                if(summaryDetailFragment != null){
                    summaryDetailFragment.showEmptyView(false);
                }
                if (response.isSuccessful() && response.body() != null && response.body().getStatusCode() == 1) {
                    if (response.body().getSummaryDetail() != null && !response.body().getSummaryDetail().isEmpty()) {
                        List<SummaryDetail> sourceModels = response.body().getSummaryDetail();

                        List<SummaryDetail> sectionList = new ArrayList<>();

                        // Inserts a date header before the first row of each day. The timestamp
                        // used is the record timestamp, or generated_on when that is null. For
                        // example, rows dated A, A, B become [header A, row1, row2, header B,
                        // row3]. Only neighbouring rows are compared, so an unsorted A, B, A would
                        // produce three headers.
                        String dummyDate = "";
                        for (int i = 0; i < sourceModels.size(); i++) {

                            try {
                                if(!dummyDate.equalsIgnoreCase(DateGeneral.getDateFromDbDateTime(sourceModels.get(i).getRecordTimestamp() == null? sourceModels.get(i).getGenerated_on(): sourceModels.get(i).getRecordTimestamp() ).format_date_db())){
                                    sectionList.add(new SummaryDetail(DateGeneral.getDateFromDbDateTime(sourceModels.get(i).getRecordTimestamp() == null? sourceModels.get(i).getGenerated_on(): sourceModels.get(i).getRecordTimestamp() ).format_date_db()));
                                    dummyDate = DateGeneral.getDateFromDbDateTime(sourceModels.get(i).getRecordTimestamp() == null? sourceModels.get(i).getGenerated_on(): sourceModels.get(i).getRecordTimestamp() ).format_date_db();
                                }
                            } catch (ParseException e) {
                                Log.d("Exception", e.toString());
                            }
                            sectionList.add(sourceModels.get(i));
                        }
                        if (summaryDetailFragment != null) {
                            summaryDetailFragment.loadAdapter(sectionList,summaryId,roleId, areaList);
                        }
                        callPayment(name,id,roleId,roleName,summaryId,areaList,from_Date, to_Date,paymentMode,dataShow);
                    }else{
                        if(summaryDetailFragment != null){
                            summaryDetailFragment.showEmptyView(true);
                        }
                        // An empty result still refreshes the payment tab, so both tabs reflect
                        // the same selection.
                        callPayment(name,id,roleId,roleName,summaryId,areaList,from_Date, to_Date,paymentMode,dataShow);
                    }

                }
            }

            @Override
            public void onFailure(Call<SummaryDetailResponse> call, Throwable t) {
                Utility.hideProgressDialog();
            }
        });
    }

    /**
     * Picks the payment tab's source from the name. "Admin" sends the "did" id with the second
     * flag true, "All" sends 0, and anyone else sends roleId, with the third flag true only for
     * supervisors (roleName 18). Note that the dates are passed to-date first.
     */
    private void callPayment(String name,int id,int roleId, int roleName,int summaryId,String areaList,String from_Date, String to_Date,int paymentMode,String dataShow){
        if (paymentSummaryFragment != null){
            if (name.equals("Admin")){
                paymentSummaryFragment.showFragment(id,true,false,summaryId,areaList,to_Date, from_Date,paymentMode,dataShow);
            } else if (name.equals("All")){
                paymentSummaryFragment.showFragment(0,false,false,summaryId,areaList,to_Date, from_Date,paymentMode,dataShow);
            } else {
                paymentSummaryFragment.showFragment(roleId,false,roleName == 18,summaryId,areaList,to_Date, from_Date,paymentMode,dataShow);
            }
        }
    }
    /**
     * date_range is sent only for ids 2 and 5. A value chosen in the filter wins; otherwise the
     * "data_show_on_date_range" preference decides, with 0 giving "create_date" and anything else
     * "record_date".
     */
    private AgentSummaryDetailRequest getRequest(int roleId, int id, String fromDate, String toDate,String areaList,String dataShow,int paymentMode) {
        AgentSummaryDetailRequest request = new AgentSummaryDetailRequest();
        request.setUser_id(roleId);
        request.setParent_id(id);
        request.setFrom_date(fromDate);
        request.setTo_date(toDate);
        if (idValue==5 || idValue==2){
            if (dataShow != null && !dataShow.isEmpty()) {
                request.setDate_range(dataShow);
            } else{
                request.setDate_range(SharedPreferencesManager.getSharedInt(this,"data_show_on_date_range", 0) == 0 ? "create_date" : "record_date");
            }
        }
        // "No Area" is the value onReset stores, so after a reset the area is left out just as it
        // would be for null or empty.
        if (areaList != null && !areaList.isEmpty()

              &&  !areaList.equals("No Area")) {
            request.setArea(areaList);
        }
        if (paymentMode != -1) {
            request.setPayment_mode(paymentMode);
        }
        return request;
    }
    /**
     * Here id is the selected source and summaryId becomes the request's id. Download is always 0,
     * and source_id is sent as text only when id is non-zero, since 0 stands for no agent.
     */
    private SummaryDetailRequest getRequestAdmin(int id, int summaryId,String fromDate, String toDate,String areaList,int paymentMode) {
        SummaryDetailRequest request = new SummaryDetailRequest();
        request.setId(summaryId);
        request.setFromDate(fromDate);
        request.setToDate(toDate);
        request.setDownload(0);
        if (id!=0 && (summaryId==11 || summaryId==12)){
            request.setSource_id(""+id);
        }
        if (areaList != null && !areaList.isEmpty()) {
            request.setArea(areaList);
        }
        if (paymentMode != -1) {
            request.setPayment_mode(paymentMode);
        }

        return request;
    }

    /**
     * Sets the default dates first: today to today for the today-collection type, otherwise the
     * first day of the month to today. If parsing fails, those fields keep their earlier values.
     * It then fetches agents and supervisors with the v4 media type.
     */
    private void getAgentList(){
        try{
            to_Date = new DateGeneral().format_date_db();

            if (getIntent().getIntExtra("type",0) == Utility.SUMMARY_TYPE_TODAY_COLLECTION){
                from_Date = new DateGeneral().format_date_db();
            } else{
                from_Date = new DateGeneral().setFirstDayOfMonth().format_date_db();
            }

        }catch (ParseException e){
            e.printStackTrace();
        }
        Call<GetAgentResponse> callAgent;
        UserListInterface uli;
        uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");

        //call api
        callAgent = uli.getAgentsList();

        callAgent.enqueue(new Callback<GetAgentResponse>() {
            @Override
            public void onResponse(Call<GetAgentResponse> call, Response<GetAgentResponse> response) {
                if(response.isSuccessful() && response.body() != null){
                    if(response.body().getData() != null && !response.body().getData().isEmpty()){
                        // "All" starts out selected with id 0, and "Admin" uses the "did" id.
                        // Supervisors from the second list are wrapped with role 18, which the
                        // adapter and callPayment both rely on. A reply with empty data leaves the
                        // list and adapter null.
                        getAgentList = new ArrayList<>();
                        int id = SharedPreferencesManager.getSharedInt(SummaryDetailActivity.this,"did");
                        getAgentList.add(new AgentModel(0,"All","",0L,"",true,0));
                        getAgentList.add(new AgentModel(id,"Admin","",0L,"",false,0));
                        getAgentList.addAll(response.body().getData());
                        for (int i = 0; i <response.body().getData1().size() ; i++) {
                            SupervisorModel sp = response.body().getData1().get(i);
                            getAgentList.add(new AgentModel(sp.getId(),sp.getName(),"",0L,"",false,18));
                        }
                        agentListAdapter = new AgentListAdapter(getAgentList);
                    }
                }
            }
            @Override
            public void onFailure(Call<GetAgentResponse> call, Throwable t) {
                Log.d("onFailure","onFailure");
            }
        });
    }

    @Override
    public void onUpdate(String fromDate, String toDate) {
        Log.d("fromDate",fromDate);
        // The filter's data-shown choice, when set, overrides the preference-based default, the
        // same precedence getRequest uses.
        String dataDate = SharedPreferencesManager.getSharedInt(this,"data_show_on_date_range", 0) == 0 ? "create_date" : "record_date";
        if (filterDataShown != null && !filterDataShown.isEmpty()){
            dataDate = filterDataShown;
        }

        try {
            if (idValue != 14) {
                toolbar.setSubtitle(DateGeneral.getDateFromDbDateTime(fromDate).format_date_ui() + " To " + DateGeneral.getDateFromDbDateTime(toDate).format_date_ui());
            }
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        from_Date = fromDate;
        to_Date = toDate;
        if (getAgentList != null){
            for (int i = 0; i < getAgentList.size(); i++) {
                AgentModel roleModel = getAgentList.get(i);
                getAgentList.get(i).setSelected(roleModel.getName().equals("All"));
            }
        }
        if (summaryDetailFragment != null) {
            summaryDetailFragment.showEmptyView(false);
        }
        if (summaryDetailFragment != null) {
            summaryDetailFragment.onUpdateDate(fromDate, toDate,filterArea,filterModeId,dataDate);
        }

        if (getIntent().getIntExtra("id", 0) == 5 || getIntent().getIntExtra("id", 0) == 2) {
            paymentSummaryFragment.onUpdateDate(fromDate,toDate,0,getIntent().getIntExtra("id", 0),filterArea,filterModeId,dataDate);
        }
    }


    @Override
    public void onFilterSet(Bundle bundle, boolean isDateSet) {
        isFilterApply = bundle.getBoolean("isFilterApply");
        dateSelected = bundle.getBoolean("dateSelected");
        filterModeId = bundle.getInt("filterModeId");
        filterDataShown = bundle.getString("filterDataShown");
        try {
            if (idValue != 14) {
                toolbar.setSubtitle(DateGeneral.getDateFromDbDateTime(from_Date).format_date_ui() + " To " + DateGeneral.getDateFromDbDateTime(to_Date).format_date_ui());
            }
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }
        filterAgentId  = bundle.getInt("agentId");
        filterArea = bundle.getString("area");
        filterAgentName = bundle.getString("agentName");
        filterAgentRoleName = bundle.getInt("agentRoleName");
        if (summaryDetailFragment != null) {
            summaryDetailFragment.showEmptyView(false);
        }
        int id = SharedPreferencesManager.getSharedInt(SummaryDetailActivity.this,"did");
        if (filterAgentName !=null && filterAgentName.equals("All")) {
            if (summaryDetailFragment != null) {
                summaryDetailFragment.loadPreviousData(to_Date, from_Date, filterArea,filterModeId,filterDataShown);
            }
            if (paymentSummaryFragment != null) {
                paymentSummaryFragment.showFragment(0, false,false,idValue, filterArea, to_Date, from_Date,filterModeId,filterDataShown);
            }
        } else {
            loadData(filterAgentName, filterAgentId, id, from_Date, to_Date, filterAgentRoleName,idValue,filterArea,filterModeId,filterDataShown);
        }
    }

    @Override
    public void onReset(boolean isDateSet) {
        try{

            filterAgentId = 0;
            filterArea = "No Area";
            filterAgentName = "All";
            filterAgentRoleName = 0;
            filterModeId = -1;
            filterDataShown = "";
            try {
                if (idValue != 14) {
                    toolbar.setSubtitle(DateGeneral.getDateFromDbDateTime(from_Date).format_date_ui() + " To " + DateGeneral.getDateFromDbDateTime(to_Date).format_date_ui());
                }
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }

            if (summaryDetailFragment != null) {
                summaryDetailFragment.loadPreviousData(to_Date, from_Date, filterArea,filterModeId,filterDataShown);
            }
            if (paymentSummaryFragment != null) {
                paymentSummaryFragment.showFragment(0, false,false,idValue, filterArea, to_Date, from_Date,filterModeId,filterDataShown);
            }
            // The applied flag is cleared last, so it is only reset once the reload calls above
            // have run without throwing.
            isFilterApply = false;


        }catch (Exception e){
            Log.d("Exception", e.toString());
        }
    }


}
