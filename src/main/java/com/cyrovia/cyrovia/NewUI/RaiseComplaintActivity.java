/*
 * Lets the user raise a complaint for the customer whose id and name arrive in the launching
 * intent. On creation it fetches a list of preset complaint texts into a ListView and, at the same
 * time, fetches the agent list behind a blocking progress dialog. Tapping any entry except the
 * last asks for confirmation and sends that text. The last entry opens a dialog for free text and
 * an agent choice. Both paths map the local customer id to a server id through CustomerLocalServer
 * and refuse to send when that id is 0. AddCompliant posts the complaint with status "open" and
 * shows the server's reply.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.ManageAgent.AgentModel;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.GetAgentResponse;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RaiseComplaintActivity extends AppCompatActivity {
    private ListView lvcomplaint;
    /**
     * The activity and its context are stored as fields so that lambdas and anonymous callbacks
     * can use them without qualified this.
     */
    private final Activity mActivity = this;
    private final Context mContext = this;
    /**
     * Local customer id from the intent, 0 when the extra is missing. It is translated to a server
     * id before any complaint is sent.
     */
    private int customerId;
    /**
     * Starts empty and is replaced only when the agent request returns a non-empty list. The
     * free-text dialog uses whatever list is here when it opens.
     */
    private List<AgentModel> agentList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_complaint);
        lvcomplaint = findViewById(R.id.lv_complaint);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customerId = getIntent().getIntExtra("customerId",0);
        String customerName = getIntent().getStringExtra("customerName");
        getSupportActionBar().setTitle(customerName);
        // The two requests run concurrently, and neither waits for the other.
        getComplaints();
        getAgentList();
    }


    /**
     * The preset texts become the list rows. The click handler is attached inside the success
     * callback, so the rows cannot be tapped until a response arrives.
     */
    private void getComplaints() {
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").getDemoComplaints().enqueue(new Callback<List<String >>() {
            @Override
            public void onResponse(@NonNull Call<List<String>> call, @NonNull Response<List<String>> response) {
                if(response.isSuccessful() && response.body()!=null){
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(RaiseComplaintActivity.this, R.layout.row_complaint, response.body());
                    lvcomplaint.setAdapter(adapter);
                    // The last entry opens the free-text complaint dialog
                    lvcomplaint.setOnItemClickListener((parent, view, position, id) -> {
                        // With 4 entries, positions 0 to 2 send their own text after confirmation
                        // and position 3 opens the free-text dialog.
                        if(position<response.body().size()-1)
                            showConfirmDialog((String) parent.getItemAtPosition(position));
                        else
                            ShowBillOrPaymentDialog(String.valueOf(customerId));
                    });
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<String>> call, @NonNull Throwable throwable) {
                // Network and JSON parse errors become the connect-to-internet message. Other
                // errors show their own message.
                if(throwable instanceof IOException||throwable instanceof JsonSyntaxException)
                    CheckConstraint.getbuilder(mActivity, getString(R.string.please_connect_to_internet));
                else
                    CheckConstraint.getbuilder(mActivity, throwable.getMessage());
            }
        });
    }

    /**
     * Not cancelable, so the user must press Yes or No. Only Yes sends the complaint, and it sends
     * it with no agent.
     */
    private void showConfirmDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,  android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(getString(R.string.confirms));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.areYouSureToSendComplaintMsg));
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            // The map returned by IDLocaltoServer is looked up with the local id, and a server id
            // of 0 is treated as a customer that does not exist.
            int id = new CustomerLocalServer().IDLocaltoServer(mContext).get(customerId);
            if(id == 0) {
                Toast.makeText(mContext, R.string.customerDoesNotExist, Toast.LENGTH_SHORT).show();
            }else {
                AddCompliant(String.valueOf(id), message,"open","");
            }
            // The dialog closes whether or not the complaint was sent.
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper so that the activity's strings follow the
        // app locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the customer id as a string and parses it back to int for the server-id lookup.
     */
    private void ShowBillOrPaymentDialog(String customerID) {
        // A one-element array lets the spinner listener and the send lambda share a mutable agent
        // id. It stays 0 until the spinner reports a selection.
        final int[] agent_id = new int[1];
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_add_compliant);
        LinearLayout ll_sendMsg = dialog.findViewById(R.id.ll_sendMsg);
        EditText et_msg = dialog.findViewById(R.id.et_msg);
        Spinner spn_agents = dialog.findViewById(R.id.spn_agents);
        dialog.setCancelable(true);
        // The server id is resolved once, when the dialog opens, and is not resolved again on each
        // send.
        int id = new CustomerLocalServer().IDLocaltoServer(mContext).get(Integer.parseInt(customerID));
        ll_sendMsg.setOnClickListener(view -> {

            // Blank or whitespace-only text shows a toast and leaves the dialog open. Non-empty
            // text is trimmed before it is sent.
            if (!et_msg.getText().toString().trim().isEmpty()) {
                if (id == 0) {
                    Toast.makeText(mContext, R.string.customerDoesNotExist, Toast.LENGTH_SHORT).show();
                } else {
                    AddCompliant(String.valueOf(id), et_msg.getText().toString().trim(), "open", String.valueOf(agent_id[0]));
                }
                dialog.dismiss();
            } else {
                Toast.makeText(mContext, R.string.please_type_your_complaint_here, Toast.LENGTH_SHORT).show();
            }

        });
        // The spinner gets items only if the agents have already loaded. Each row shows the
        // AgentModel's toString().
        if(agentList !=null && !agentList.isEmpty()) {
            spn_agents.setAdapter(new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1, agentList));
        }
        spn_agents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is used as an index into agentList to read the agent's id.
                agent_id[0] = agentList.get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        dialog.show();
    }

    private void getAgentList() {
        // The dialog cannot be cancelled, so it blocks the screen until the agent request succeeds
        // or fails.
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").getAgentsList().enqueue(new Callback<GetAgentResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetAgentResponse> call, @NonNull Response<GetAgentResponse> response) {
                Utility.dismissProgressDialog(mActivity, pd);
                if (response.isSuccessful() && response.body()!=null && response.body().getData()!=null && !response.body().getData().isEmpty()) {
                    // An empty list or an unsuccessful reply leaves the current agent list
                    // unchanged.
                    agentList = response.body().getData();
                }

            }

            @Override
            public void onFailure(@NonNull Call<GetAgentResponse> call, @NonNull Throwable throwable) {
                Utility.dismissProgressDialog(mActivity, pd);
                if (throwable instanceof IOException || throwable instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, throwable.getMessage());
                }
            }
        });
    }
    /**
     * Every value is sent as a string. agent_id is empty for preset complaints and holds the
     * spinner selection for free-text complaints.
     */
    private void AddCompliant( String customer_id, String message,String status,String agent_id){
        Map<String,Object> payload = new HashMap<>();

        payload.put("customer_id", customer_id);
        payload.put("message", message);
        payload.put("status", status);
        payload.put("agent_id", agent_id);
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").AddCompliant(payload).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                if(response.body()!=null){
                    // A status_code of 1 shows the server message in a dialog, and any other code
                    // shows it as a toast. A null body shows the generic error toast.
                    if(response.body().getStatus_code()==1)
                    {
                        CheckConstraint.getbuilder(mActivity, response.body().getMessage());
                    }else {
                        Toast.makeText(mActivity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(mActivity,getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // Network and JSON errors are reported the same way as in the other requests.
                if(t instanceof IOException||t instanceof JsonSyntaxException)
                    CheckConstraint.getbuilder(mActivity, getString(R.string.please_connect_to_internet));
                else
                    CheckConstraint.getbuilder(mActivity, t.getMessage());
            }
        });

    }
}
