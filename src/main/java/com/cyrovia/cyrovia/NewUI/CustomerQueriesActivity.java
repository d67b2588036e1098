/*
 * Shows the user's complaints in tabs and lets permitted users file a new one. onCreate fills the
 * tabbed ViewPager, reads every local customer row into a list, and wires the toolbar add button.
 * The first tap fetches agents from the server, then opens a dialog to pick a customer, status and
 * agent and post the complaint. A successful post shows an alert whose OK button rebuilds the
 * pager so the tabs reload. onResume also rebuilds the pager when Utility.complaintStatusChange
 * has been set elsewhere.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.ComplaintCUstomerAdapter;
import com.cyrovia.cyrovia.Adapter.CustomerQueriesAdapter;
import com.cyrovia.cyrovia.ManageAgent.AgentModel;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.ContactModel;
import com.cyrovia.cyrovia.model.GetAgentResponse;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerQueriesActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private final Context mContext = this;
    /**
     * The three status values sent to the server, matched by position to the status spinner's
     * entries: "Open" gives "open", "In Progress" gives "working", "Resolved" gives "resolved".
     */
    private final String COMPLAINT_OPEN = "open";
    private final String COMPLAINT_WORKING = "working";
    private final String COMPLAINT_RESOLVED = "resolved";
    /**
     * Holds the spinner's agents. getAgentList replaces it with a fresh list each time it runs, so
     * repeated fetches never stack duplicate agents or extra "None" rows.
     */
    private List<AgentModel> agentList = new ArrayList<>();
    /**
     * Set only after a successful agent response, even one with no agents. A failed or
     * unsuccessful fetch leaves it false, so the next tap tries again.
     */
    private boolean agentsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_queries);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.label_complaint);
        }
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);
        // The pager gets a new adapter here, in getbuilder and in onResume. Replacing the adapter
        // and re-linking the tabs is how each of these reloads the complaint lists.
        viewPager.setAdapter(new CustomerQueriesAdapter(getSupportFragmentManager(), mContext, tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        //notification clicking to hide the count from drawer
        SharedPreferencesManager.setNotificationZero();

        // Customers are read once from the local database and captured by the click listener
        // below. Customers stored later only appear after the activity is created again.
        List<ContactModel> customerList = new ArrayList<>();
        SQLiteDatabase db = DbHelper.instance.getReadableDatabase();
        Cursor customerCursor = db.rawQuery("SELECT * FROM customer", null);
        while (customerCursor.moveToNext()) {
            // getColumnIndexOrThrow throws if the customer table lacks full_name, server_cid or
            // mobile1, which would stop onCreate.
            String customerName = customerCursor.getString(customerCursor.getColumnIndexOrThrow("full_name"));
            int customerId = customerCursor.getInt(customerCursor.getColumnIndexOrThrow("server_cid"));
            String customerMob1 = customerCursor.getString(customerCursor.getColumnIndexOrThrow("mobile1"));
            ContactModel contactModel = new ContactModel();
            // The numeric server id becomes a string. A row whose server_cid is 0 yields id "0",
            // which the send button later refuses as a customer that does not exist.
            contactModel.setId(customerId + "");
            contactModel.setName(customerName);
            contactModel.setMobileNumber(customerMob1);
            customerList.add(contactModel);
        }
        customerCursor.close();
        ImageView ivAddComplaint = toolbar.findViewById(R.id.iv_add_complaint);
        // When the stored role is "9" the add button is hidden, so neither the agent fetch nor the
        // dialog can be reached from this screen.
        if (SharedPreferencesManager.getRole().equals("9")) {
            ivAddComplaint.setVisibility(View.GONE);
        }

        ivAddComplaint.setOnClickListener(v -> {
            // Agents are fetched again until one fetch succeeds. After that, later taps open the
            // dialog without another request.
            if (!agentsLoaded) {
                getAgentList(customerList);
            } else {
                ShowAddComplaint(customerList);
            }
        });
    }


    private void getAgentList(List<ContactModel> customerList) {
        agentList = new ArrayList<>();
        // Index 0 is a "None" entry with id 0, so spinner position i maps straight to
        // agentList.get(i), and an untouched agent spinner still sends agent_id "0".
        agentList.add(new AgentModel(0, "None", "", 0L, "", false, 0));

        // The dialog is not cancelable, so the screen is blocked until one of the callbacks
        // dismisses it. Both callbacks dismiss it before doing anything else.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        UserListInterface api = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<GetAgentResponse> apiResponse = api.getAgentsList();
        apiResponse.enqueue(new Callback<GetAgentResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetAgentResponse> call, @NonNull Response<GetAgentResponse> response) {
                Utility.dismissProgressDialog(CustomerQueriesActivity.this, pd);
                // A non-2xx response, a missing body or missing data still opens the dialog, but
                // the agent spinner then holds only "None", and agentsLoaded stays false.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {

                    if (!response.body().getData().isEmpty()) {
                        agentList.addAll(response.body().getData());
                    }
                    agentsLoaded = true;
                    ShowAddComplaint(customerList);
                } else {
                    ShowAddComplaint(customerList);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetAgentResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(CustomerQueriesActivity.this, pd);
                // Network errors and unparseable JSON both show the connect-to-internet message.
                // Any other throwable shows its own message, and no dialog opens in either case.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(CustomerQueriesActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(CustomerQueriesActivity.this, t.getMessage());
                }
            }
        });
    }

    private void ShowAddComplaint(List<ContactModel> customerList) {
        // One-element arrays let the lambdas and anonymous listeners below change these values,
        // since captured locals must be effectively final.
        final String[] selectedCustomerId = new String[1];
        final int[] agentId = new int[1];
        final String[] selectedStatus = new String[1];
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.popup_add_compliant);
        LinearLayout sendComp = dialog.findViewById(R.id.ll_sendMsg);
        EditText etmsg = dialog.findViewById(R.id.et_msg);
        TextView etCustomerName = dialog.findViewById(R.id.et_customerName);
        Spinner agentSpinner = dialog.findViewById(R.id.spn_agents);
        Spinner status = dialog.findViewById(R.id.spn_open);
        AutoCompleteTextView etCustomerId = dialog.findViewById(R.id.et_cust_name);
        ComplaintCUstomerAdapter complaintCUstomerAdapter = new ComplaintCUstomerAdapter(this, customerList, true);
        etCustomerId.setAdapter(complaintCUstomerAdapter);
        dialog.setCancelable(true);
        // Each edit re-runs the adapter's filter on the full typed text to narrow the customer
        // suggestions.
        etCustomerId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i1, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                complaintCUstomerAdapter.getFilter().filter(cs.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // A customer id is recorded only when a suggestion is picked. Typing a name without
        // picking one leaves the id null, and sending is then refused with the select-customer
        // message.
        etCustomerId.setOnItemClickListener((adapterView, view, i, l) -> {
            etCustomerName.setText(complaintCUstomerAdapter.getItem(i).getName());
            selectedCustomerId[0] = complaintCUstomerAdapter.getItem(i).getId();
        });
        // Checks run in this order: non-blank message, then a picked customer, then a non-"0" id.
        // Only when all three pass is the complaint posted and the dialog closed. The dialog
        // closes without waiting for the server's reply.
        sendComp.setOnClickListener(v -> {
            if (!etmsg.getText().toString().trim().isEmpty()) {
                if (selectedCustomerId[0] != null && !selectedCustomerId[0].isEmpty()) {
                    if (selectedCustomerId[0].equalsIgnoreCase("0")) {
                        Toast.makeText(mContext, R.string.customerDoesNotExist, Toast.LENGTH_SHORT).show();
                    } else {
                        AddCompliant(selectedCustomerId[0], etmsg.getText().toString().trim(), selectedStatus[0], String.valueOf(agentId[0]));
                        dialog.dismiss();
                    }

                } else {
                    Toast.makeText(mContext, R.string.pleaseSelectCustomer, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.please_type_your_complaint_here, Toast.LENGTH_SHORT).show();
            }
        });

        // The list always holds at least the "None" entry by the time this dialog opens.
        // ArrayAdapter shows each AgentModel through its toString.
        if (agentList != null && !agentList.isEmpty()) {
            agentSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, agentList));
        }
        List<String> statusList = new ArrayList<>();
        statusList.add("Open");
        statusList.add("In Progress");
        statusList.add("Resolved");
        status.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, statusList));

        // Each selection also hides the soft keyboard opened for the message field.
        status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etmsg.getWindowToken(), 0);
                // Positions outside 0 to 2 leave the previous status unchanged. The list has
                // exactly three entries, so every real selection sets one.
                if (selected == 0) {
                    selectedStatus[0] = COMPLAINT_OPEN;
                } else if (selected == 1) {
                    selectedStatus[0] = COMPLAINT_WORKING;
                } else if (selected == 2) {
                    selectedStatus[0] = COMPLAINT_RESOLVED;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etmsg.getWindowToken(), 0);
            }
        });

        agentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etmsg.getWindowToken(), 0);
                // The spinner's adapter is built from this same agentList, so a position indexes
                // straight into it. For example, position 2 gives the second agent returned by the
                // server.
                agentId[0] = agentList.get(selected).getId();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etmsg.getWindowToken(), 0);
            }
        });
        dialog.show();
    }

    /**
     * Used after a complaint is accepted. Its OK button rebuilds the pager so the new complaint
     * shows up in the tabs. The context must be an Activity for the cast to work.
     */
    public void getbuilder(Context context, String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
                dialog.dismiss();
                viewPager.setAdapter(new CustomerQueriesAdapter(getSupportFragmentManager(), mContext, tabLayout));
                tabLayout.setupWithViewPager(viewPager);
            });
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            // The alert is skipped when the activity is already finishing, since showing a dialog
            // on a closing window fails. Any exception from building or showing it is only logged.
            if (!((Activity) context).isFinishing()) {
                alertDialog.create().show();
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Posts the complaint as a map. The keys customer_id, message, status and agent_id carry the
     * picked customer id, the trimmed text, the status value and the agent id as a string.
     */
    private void AddCompliant(String postData, String comment, String postDeleteStatus, String agentId) {

        Map<String, Object> postparams = new HashMap<>();
        postparams.put("customer_id", postData);
        postparams.put("message", comment);
        postparams.put("status", postDeleteStatus);
        postparams.put("agent_id", agentId);
        UserListInterface api = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        retrofit2.Call<UpdateGenralResponse> apiResponse = api.AddCompliant(postparams);
        apiResponse.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                UpdateGenralResponse requestResponse = response.body();
                if (requestResponse != null) {
                    // A status_code of 1 means the server accepted the complaint and shows the
                    // refreshing alert. Any other code shows the server's message as a toast, and
                    // the tabs are not reloaded.
                    if (requestResponse.getStatus_code() == 1) {
                        getbuilder(CustomerQueriesActivity.this, response.body().getMessage());
                    } else {
                        Toast.makeText(CustomerQueriesActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CustomerQueriesActivity.this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                // These error dialogs come from CheckConstraint, not this class's getbuilder, so a
                // failed post does not rebuild the pager.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(CustomerQueriesActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(CustomerQueriesActivity.this, t.getMessage());
                }
            }
        });

    }

    // attaching base context for setting language
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the rebuild, so each status change elsewhere causes exactly
        // one reload here.
        if (Utility.complaintStatusChange) {
            Utility.complaintStatusChange = false;
            viewPager.setAdapter(new CustomerQueriesAdapter(getSupportFragmentManager(), mContext, tabLayout));
            tabLayout.setupWithViewPager(viewPager);
        }
    }
}
