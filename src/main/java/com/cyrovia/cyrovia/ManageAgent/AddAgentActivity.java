/*
 * Collects a new agent's details on one screen and posts them to the server. onCreate reads the
 * distinct customer localities from the local content provider into areas, with a parallel
 * selectedAreas array that the multi-choice dialog edits in place. It also fetches the permission
 * list to fill the adapter. The add button validates the three text fields, builds a map of name,
 * mobile, password, the chosen areas and the adapter's permission list, and sends it.
 * permissionAdapter stays null until the permission call answers, so the select-all click and the
 * request both check for that.
 */
package com.cyrovia.cyrovia.ManageAgent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrovia.cyrovia.Adapter.AgentPermissionAdapter;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.AddAgentResponse;
import com.cyrovia.cyrovia.model.AgentPermissions.DataItem;
import com.cyrovia.cyrovia.model.AgentPermissions.GetAllResponse;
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

/**
 * Form for a new collection agent: name, mobile, password, the areas (customer localities) the
 * agent serves and the permissions granted. It closes and marks the agent list for reload only when
 * the server reports status_code 1.
 */
public class AddAgentActivity extends AppCompatActivity {

    /**
     * "Select all" for the permission list. AgentPermissionAdapter unchecks it when a permission is
     * unchecked.
     */
    public CheckBox checkBox1;
    private EditText et_name, et_mobile, et_password;
    private TextView tv_select_area;
    private AgentPermissionAdapter permissionAdapter;
    /**
     * Filled once by loadAreas. Index i here pairs with index i of selectedAreas, so both must
     * keep the same length.
     */
    private final List<String> areas = new ArrayList<>();
    /**
     * Starts empty so that getSelectedAreas loops zero times before loadAreas runs. loadAreas
     * replaces it with one false per area.
     */
    private boolean[] selectedAreas = new boolean[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_agent);
        et_name = findViewById(R.id.et_agent_name);
        et_mobile = findViewById(R.id.et_agent_mobile);
        et_password = findViewById(R.id.et_agent_password);
        tv_select_area = findViewById(R.id.tv_select_area);
        checkBox1 = findViewById(R.id.cb_select_all_permission);
        Button btn_add_agent = findViewById(R.id.btn_add_agent);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.title_add_agent);
        }

        // Runs before the area label gets its listener, because chooseAreas reads areas and
        // selectedAreas.
        loadAreas();
        tv_select_area.setOnClickListener(view -> chooseAreas());
        // A click (not every change) selects or clears all, so the adapter's setChecked(false)
        // does not clear the other permissions.
        checkBox1.setOnClickListener(view -> {
            if (permissionAdapter != null) {
                for (int i = 0; i < permissionAdapter.getCount(); i++) {
                    // Every row takes the box's new state, then a single notifyDataSetChanged
                    // redraws the list.
                    permissionAdapter.getItem(i).setCheked(checkBox1.isChecked());
                }
                permissionAdapter.notifyDataSetChanged();
            }
        });
        btn_add_agent.setOnClickListener(view -> addAgent());
        // The permission request is asynchronous. Until it answers, permissionAdapter is null and
        // no permission rows exist.
        getPermissions();
    }

    /**
     * Checks "select all" exactly when every permission is checked.
     */
    public void checkCHeckBox() {
        // Starts true only when the list has rows, so an empty list leaves select all unchecked.
        // With 3 permissions and 2 ticked the loop ends with false; with all 3 ticked it stays
        // true.
        boolean allChecked = permissionAdapter.getCount() > 0;
        for (int i = 0; i < permissionAdapter.getCount(); i++) {
            if (!permissionAdapter.getItem(i).isCheked()) {
                allChecked = false;
            }
        }
        checkBox1.setChecked(allChecked);
    }

    /**
     * The areas offered are the distinct non-empty localities of the local customers.
     */
    private void loadAreas() {
        // DISTINCT in the projection gives each locality once, the selection drops null and empty
        // values, and LOWER in the sort orders them regardless of case.
        Cursor cursor = getContentResolver().query(DbContract.customer_Entry.CONTENT_URI,
                new String[]{"DISTINCT " + DbContract.customer_Entry.COLUMN_LOCALITY},
                DbContract.customer_Entry.COLUMN_LOCALITY + " IS NOT NULL AND " + DbContract.customer_Entry.COLUMN_LOCALITY + " != ''",
                null, "LOWER(" + DbContract.customer_Entry.COLUMN_LOCALITY + ")");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                areas.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Sized after the loop so that the dialog's checked array matches its item list one to
        // one.
        selectedAreas = new boolean[areas.size()];
    }

    private void chooseAreas() {
        // With no localities the dialog would have no items, so a toast is shown instead.
        if (areas.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_area_found), Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_area)
                .setMultiChoiceItems(areas.toArray(new String[0]), selectedAreas, (dialog, which, isChecked) -> selectedAreas[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    List<String> chosen = getSelectedAreas();
                    // With nothing chosen the label goes back to the prompt. Otherwise two areas,
                    // Ward 1 and Ward 2, show as "Ward 1, Ward 2".
                    tv_select_area.setText(chosen.isEmpty() ? getString(R.string.select_area) : TextUtils.join(", ", chosen));
                })
                .show();
    }

    /**
     * Returns the ticked localities in the order of areas, which is the case-insensitive sort from
     * loadAreas. The list is empty when nothing is ticked.
     */
    private List<String> getSelectedAreas() {
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < areas.size(); i++) {
            if (selectedAreas[i]) {
                chosen.add(areas.get(i));
            }
        }
        return chosen;
    }

    /**
     * Loads every permission the server offers into the check box list.
     */
    private void getPermissions() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        // Not cancelable, so Back cannot dismiss it while the permission list loads.
        pd.show();
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").getAgentAllPermission().enqueue(new Callback<GetAllResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetAllResponse> call, @NonNull Response<GetAllResponse> response) {
                Utility.dismissProgressDialog(AddAgentActivity.this, pd);
                // A failed or empty reply still builds an adapter, over an empty list.
                // permissionAdapter then becomes non-null and the request sends no permissions.
                List<DataItem> list = new ArrayList<>();
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    list.addAll(response.body().getData());
                }
                permissionAdapter = new AgentPermissionAdapter(AddAgentActivity.this, R.layout.listview_filter_checkbox, list);
                ((ListView) findViewById(R.id.lv_permissions)).setAdapter(permissionAdapter);
            }

            @Override
            public void onFailure(@NonNull Call<GetAllResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(AddAgentActivity.this, pd);
                showFailure(t);
            }
        });
    }

    private void addAgent() {
        String name = et_name.getText().toString().trim();
        String mobile = et_mobile.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        // Checks run in order: name, mobile, password. Only the first failing field gets the error.
        if (name.isEmpty()) {
            et_name.setError(getString(R.string.label_enter_name));
            et_name.requestFocus();
            return;
        }
        // Exactly ten characters after trimming, with no other check here: 9876543210 passes and
        // 98765 fails.
        if (mobile.length() != 10) {
            et_mobile.setError(getString(R.string.mobile_length_check));
            et_mobile.requestFocus();
            return;
        }
        // At least six characters after trimming, so "abc12" fails and "abc123" passes.
        if (password.length() < 6) {
            et_password.setError(getString(R.string.password_check));
            et_password.requestFocus();
            return;
        }

        // The map keys are the field names of the request. area_list and permissions are sent as
        // lists of strings.
        Map<String, Object> model = new HashMap<>();
        model.put("name", name);
        model.put("mobile", mobile);
        model.put("password", password);
        model.put("area_list", getSelectedAreas());
        // If the permission call has not answered yet, an empty list is sent and the agent gets no
        // permissions.
        model.put("permissions", permissionAdapter != null ? permissionAdapter.getPermissionList() : new ArrayList<String>());

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // The same media type string, v4, is passed to createService for both calls on this
        // screen.
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").addAgent(model).enqueue(new Callback<AddAgentResponse>() {
            @Override
            public void onResponse(@NonNull Call<AddAgentResponse> call, @NonNull Response<AddAgentResponse> response) {
                Utility.dismissProgressDialog(AddAgentActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    // Any status other than 1 (e.g. the agent quota is used up, or the mobile is
                    // taken) shows the server's message and keeps the form open.
                    if (response.body().getStatusCode() == 1) {
                        // Set before finish so that the agent list knows to reload.
                        Utility.isAgentStatusChange = true;
                        // RESULT_OK also informs a caller that started this screen for a result.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        CheckConstraint.getbuilder(AddAgentActivity.this, response.body().getMessage());
                    }
                } else {
                    // A non-2xx reply or an empty body shows the HTTP status message from Retrofit
                    // rather than a server message.
                    CheckConstraint.getbuilder(AddAgentActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddAgentResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(AddAgentActivity.this, pd);
                showFailure(t);
            }
        });
    }

    private void showFailure(Throwable t) {
        // Network and JSON parse failures both show the same connectivity message.
        if (t instanceof IOException || t instanceof JsonSyntaxException) {
            CheckConstraint.getbuilder(this, getString(R.string.please_connect_to_internet));
        } else {
            // Any other throwable shows its own message text.
            CheckConstraint.getbuilder(this, t.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the form without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleHelper.onAttach before any resources of this
        // activity are read.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Agent quota of the account (api/agent/count) or, from the payment-link calls, the link to pay
     * at.
     */
    public static class GetAgentCountAndPaymentResponse {

        /**
         * Boxed, so it stays null when the reply has no status_code.
         */
        @SerializedName("status_code")
        @Expose
        private Integer statusCode;
        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("data")
        @Expose
        private Data data;

        public Integer getStatusCode() {
            return statusCode;
        }

        public String getMessage() {
            return message;
        }

        public Data getData() {
            return data;
        }

        public static class Data {

            /**
             * The three counts are primitive ints and read as 0 when their key is missing.
             */
            @SerializedName("agents_allowed")
            @Expose
            private int agentsAllowed;
            @SerializedName("agents_used")
            @Expose
            private int agentsUsed;
            @SerializedName("amount_per_agent")
            @Expose
            private int amountPerAgent;
            @SerializedName("payment_link")
            @Expose
            private String payment_link;

            public int getAgentsAllowed() {
                return agentsAllowed;
            }

            public int getAgentsUsed() {
                return agentsUsed;
            }

            public int getAmountPerAgent() {
                return amountPerAgent;
            }

            public String getPayment_link() {
                return payment_link;
            }
        }
    }
}
