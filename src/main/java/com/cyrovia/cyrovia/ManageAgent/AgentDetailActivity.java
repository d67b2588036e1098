/*
 * Shows and manages one agent read from the intent. onCreate copies the agent back into the intent
 * under "agent", shows its name, mobile and areas, and adds the payment summary fragment on first
 * creation only. The edit, permission, status and delete actions each build a map keyed by the
 * agent id, show a progress dialog from showProgress and send the map through UserListService.
 * They report the reply with CheckConstraint or a toast. showAgent keeps agentName, agentMobile
 * and agentAreas as the last saved values, so the edit dialog opens with them. The activity log
 * button fetches this month's entries and offers the same date range to DownloadService.
 */
package com.cyrovia.cyrovia.ManageAgent;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.AgentActivityAdapter;
import com.cyrovia.cyrovia.NewUI.PaymentSummaryFragment;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.AddAgentResponse;
import com.cyrovia.cyrovia.model.AgentActivity.AgentActivity;
import com.cyrovia.cyrovia.model.AgentActivity.AgentActivityRequest;
import com.cyrovia.cyrovia.model.AgentActivity.AgentActivityResponse;
import com.cyrovia.cyrovia.model.AgentPermissions.DataItem;
import com.cyrovia.cyrovia.model.AgentPermissions.GetAllResponse;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.LogoutResponse;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.DownloadService;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One agent, passed by AgentListActivity under Utility.CUSTOMER_EXTRA_TAG: the agent's details and
 * collections, this month's activity log (and its download), and the menu to edit, set
 * permissions, activate or deactivate, reset the password or delete the agent. Every change sets
 * Utility.isAgentStatusChange so the agent list reloads.
 */
public class AgentDetailActivity extends AppCompatActivity {

    /**
     * Set once from the intent, and every request reads its id. Edits do not change it; the edited
     * values live in agentName, agentMobile and agentAreas.
     */
    private AgentModel agent;
    private TextView tv_agent_name, tv_agent_mobile, tv_agent_area;
    /**
     * The agent's values as last saved, comma separated for the areas.
     */
    private String agentName, agentMobile, agentAreas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agent = (AgentModel) getIntent().getSerializableExtra(Utility.CUSTOMER_EXTRA_TAG);
        // Without the extra there is nothing to show or send, so the screen closes before any
        // layout is set.
        if (agent == null) {
            finish();
            return;
        }
        // PaymentSummaryDisplayFragment reads the agent whose collections it shows from the
        // host's "agent" extra.
        getIntent().putExtra("agent", agent);
        setContentView(R.layout.activity_agent_detail);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.agent_detail);
        }

        tv_agent_name = findViewById(R.id.tv_agent_name);
        tv_agent_mobile = findViewById(R.id.tv_agent_mobile);
        tv_agent_area = findViewById(R.id.tv_agent_area);
        // Goes through showAgent so that the saved-value fields start from the agent as passed in.
        showAgent(agent.getName(), agent.getMobile(), agent.getArea_list());
        findViewById(R.id.btn_agent_activity).setOnClickListener(view -> getActivities());

        // Only on first creation. After a recreation the fragment manager restores the fragment,
        // and a replace here would swap it for a fresh one.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss commits even after state has been saved, accepting that the
            // transaction could be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_agent_summary, new PaymentSummaryFragment()).commitAllowingStateLoss();
        }
    }

    private void showAgent(String name, String mobile, String areas) {
        agentName = name;
        agentMobile = mobile;
        agentAreas = areas;
        tv_agent_name.setText(name);
        tv_agent_mobile.setText(mobile);
        // Null or empty areas show the no-area text, while agentAreas keeps the raw value for the
        // edit dialog.
        tv_agent_area.setText(TextUtils.isEmpty(areas) ? getString(R.string.no_area_found) : areas);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_agent_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Deactivate and delete ask for confirmation first. Activate, edit and permissions act
        // straight away, and reset password opens its own screen.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_edit_agent) {
            showEditDialog();
            return true;
        } else if (id == R.id.action_agent_permissions) {
            getPermissions();
            return true;
        } else if (id == R.id.action_activate_agent) {
            // Status 1 is sent without a confirmation dialog.
            updateStatus(1);
            return true;
        } else if (id == R.id.action_deactivate_agent) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.deactivate_agent)
                    .setMessage(R.string.deactivate_agent_confirm)
                    .setPositiveButton(R.string.yes, (dialog, which) -> updateStatus(0))
                    .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                    .show();
            return true;
        } else if (id == R.id.action_reset_password) {
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            // Passes the agent as it arrived, not the values edited on this screen.
            intent.putExtra(Utility.CUSTOMER_EXTRA_TAG, agent);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_delete_agent) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_agent)
                    .setMessage(R.string.delete_agent_confirm)
                    .setPositiveButton(R.string.btn_delete, (dialog, which) -> deleteAgent())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------- edit

    /**
     * Name, mobile and areas, as on the add-agent form. The areas offered are the localities of
     * the local customers, with the agent's current areas ticked.
     */
    private void showEditDialog() {
        // Inflated without a parent because the dialog supplies the container through setView.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_agent, null);
        final EditText et_name = view.findViewById(R.id.et_agent_name);
        final EditText et_mobile = view.findViewById(R.id.et_agent_mobile);
        final TextView tv_select_area = view.findViewById(R.id.tv_select_area);
        et_name.setText(agentName);
        et_mobile.setText(agentMobile);

        // Read fresh each time the dialog opens, so localities of newly added customers appear.
        final String[] areas = getLocalities();
        final boolean[] selected = new boolean[areas.length];
        // The saved text is split on commas and the spaces around them, so "Ward 1 , Ward 2" gives
        // [Ward 1, Ward 2]. Matching uses equals, so it is exact and case-sensitive. A saved area
        // that is not among the customer localities cannot be ticked and is not sent on save.
        List<String> currentAreas = agentAreas == null ? new ArrayList<>() : Arrays.asList(agentAreas.split("\\s*,\\s*"));
        for (int i = 0; i < areas.length; i++) {
            selected[i] = currentAreas.contains(areas[i]);
        }
        tv_select_area.setText(getAreaText(getChosen(areas, selected)));
        // The picker edits selected in place, and the save below reads the same array.
        tv_select_area.setOnClickListener(v -> {
            // With no localities the picker would be empty, so a toast is shown instead.
            if (areas.length == 0) {
                Toast.makeText(this, R.string.no_area_found, Toast.LENGTH_SHORT).show();
                return;
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.select_area)
                    .setMultiChoiceItems(areas, selected, (dialog, which, isChecked) -> selected[which] = isChecked)
                    .setPositiveButton(R.string.ok, (dialog, which) -> tv_select_area.setText(getAreaText(getChosen(areas, selected))))
                    .show();
        });

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.edit_agent)
                .setView(view)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .show();
        // Set after show() so that a failed check keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = et_name.getText().toString().trim();
            String mobile = et_mobile.getText().toString().trim();
            if (name.isEmpty()) {
                et_name.setError(getString(R.string.label_enter_name));
                et_name.requestFocus();
                return;
            }
            // Same rules as the add form: a non-empty name and a mobile of exactly ten characters.
            // The password is not edited here.
            if (mobile.length() != 10) {
                et_mobile.setError(getString(R.string.mobile_length_check));
                et_mobile.requestFocus();
                return;
            }
            // Closed before the request is sent. If the server rejects the change, reopening the
            // dialog starts again from the last saved values.
            dialog.dismiss();
            updateAgent(name, mobile, getChosen(areas, selected));
        });
    }

    /**
     * Same query as AddAgentActivity.loadAreas: distinct, non-empty localities sorted without
     * regard to case.
     */
    private String[] getLocalities() {
        List<String> areas = new ArrayList<>();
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
        return areas.toArray(new String[0]);
    }

    /**
     * Keeps the order of areas. selected must be at least as long as areas, which showEditDialog
     * ensures by sizing it from areas.
     */
    private List<String> getChosen(String[] areas, boolean[] selected) {
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < areas.length; i++) {
            if (selected[i]) {
                chosen.add(areas[i]);
            }
        }
        return chosen;
    }

    /**
     * Falls back to the select prompt when nothing is chosen.
     */
    private String getAreaText(List<String> chosen) {
        return chosen.isEmpty() ? getString(R.string.select_area) : TextUtils.join(", ", chosen);
    }

    private void updateAgent(final String name, final String mobile, final List<String> areas) {
        Map<String, Object> model = new HashMap<>();
        // Only id, name, mobile and area_list are sent. Password and permissions go through their
        // own calls.
        model.put("id", agent.getId());
        model.put("name", name);
        model.put("mobile", mobile);
        model.put("area_list", areas);

        final ProgressDialog pd = showProgress();
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").updateAgent(model).enqueue(new Callback<AddAgentResponse>() {
            @Override
            public void onResponse(@NonNull Call<AddAgentResponse> call, @NonNull Response<AddAgentResponse> response) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getStatusCode() == 1) {
                        Utility.isAgentStatusChange = true;
                        // The areas are joined with ", " so that the next edit dialog can split
                        // them back with the same comma rule.
                        showAgent(name, mobile, TextUtils.join(", ", areas));
                        Toast.makeText(AgentDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        CheckConstraint.getbuilder(AgentDetailActivity.this, response.body().getMessage());
                    }
                } else {
                    CheckConstraint.getbuilder(AgentDetailActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddAgentResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                showFailure(t);
            }
        });
    }

    // ---------------------------------------------------------------- permissions

    /**
     * Lists the permissions the server offers. The ticked ones replace the agent's permissions.
     */
    private void getPermissions() {
        // Lists every permission the server offers, not only the agent's current ones.
        final ProgressDialog pd = showProgress();
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").getAgentAllPermission().enqueue(new Callback<GetAllResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetAllResponse> call, @NonNull Response<GetAllResponse> response) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    showPermissions(response.body().getData());
                } else {
                    // A reply without data is treated as a failure and shows the HTTP status
                    // message.
                    CheckConstraint.getbuilder(AgentDetailActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetAllResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                showFailure(t);
            }
        });
    }

    private void showPermissions(final List<DataItem> permissions) {
        String[] names = new String[permissions.size()];
        // Every box starts unchecked because the agent's current permissions are not fetched here.
        // Saving therefore sends only what is ticked now.
        final boolean[] checked = new boolean[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            // Title case is only for display. The raw name from the server is what gets sent.
            names[i] = Utility.toTitleCase(permissions.get(i).getName());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.agent_permissions)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // The names go to the server as the add-agent form sends them.
                    List<String> given = new ArrayList<>();
                    for (int i = 0; i < permissions.size(); i++) {
                        if (checked[i]) {
                            given.add(permissions.get(i).getName());
                        }
                    }
                    givePermissions(given);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void givePermissions(List<String> permissions) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", agent.getId());
        data.put("permissions", permissions);
        final ProgressDialog pd = showProgress();
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").givePermssions(data).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    // Shows the server's message whatever its status code, and sets no reload
                    // flag, unlike status and delete.
                    CheckConstraint.getbuilder(AgentDetailActivity.this, response.body().getMessage());
                } else {
                    CheckConstraint.getbuilder(AgentDetailActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                showFailure(t);
            }
        });
    }

    // ---------------------------------------------------------------- status and delete

    /**
     * agent_status 1 lets the agent use the app, 0 blocks the agent.
     */
    private void updateStatus(int status) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", agent.getId());
        // agent_status carries the 1 or 0 passed in from the menu.
        data.put("agent_status", status);
        final ProgressDialog pd = showProgress();
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").updateAgentStatus(data).enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(@NonNull Call<LogoutResponse> call, @NonNull Response<LogoutResponse> response) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    // Only status 1 marks the list for reload. The message shows in both cases and
                    // the screen stays open.
                    if (response.body().getStatusCode() == 1) {
                        Utility.isAgentStatusChange = true;
                    }
                    CheckConstraint.getbuilder(AgentDetailActivity.this, response.body().getMessage());
                } else {
                    CheckConstraint.getbuilder(AgentDetailActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<LogoutResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                showFailure(t);
            }
        });
    }

    private void deleteAgent() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", agent.getId());
        final ProgressDialog pd = showProgress();
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").deleteAgent(data).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    // On status 1 the list is flagged and the screen closes, since there is no
                    // agent left to show.
                    if (response.body().getStatus_code() == 1) {
                        Utility.isAgentStatusChange = true;
                        Toast.makeText(AgentDetailActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        CheckConstraint.getbuilder(AgentDetailActivity.this, response.body().getMessage());
                    }
                } else {
                    CheckConstraint.getbuilder(AgentDetailActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                showFailure(t);
            }
        });
    }

    // ---------------------------------------------------------------- activity log

    /**
     * This month's activity, from the first of the month to today.
     */
    private AgentActivityRequest getActivityRequest() {
        // The same request feeds the on-screen log and the download, so both cover one date range.
        DateGeneral today = new DateGeneral();
        return new AgentActivityRequest(agent.getId(), today.setFirstDayOfMonth().format_date_db_simple(), today.format_date_db_simple());
    }

    private void getActivities() {
        final ProgressDialog pd = showProgress();
        // This call uses the v6 media type and passes the endpoint path as an argument, unlike the
        // v4 calls on this screen.
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json")
                .agentActivities(getActivityRequest(), "/api/agent/show-agent-activities").enqueue(new Callback<AgentActivityResponse>() {
            @Override
            public void onResponse(@NonNull Call<AgentActivityResponse> call, @NonNull Response<AgentActivityResponse> response) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    // A null data list becomes an empty list, so the dialog shows the no-activity
                    // message.
                    showActivities(response.body().getData() != null ? response.body().getData() : new ArrayList<>());
                } else {
                    CheckConstraint.getbuilder(AgentDetailActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<AgentActivityResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(AgentDetailActivity.this, pd);
                showFailure(t);
            }
        });
    }

    /**
     * The entries under a header for each day, in the order the server sends them.
     */
    private void showActivities(List<AgentActivity> activities) {
        AgentActivityAdapter adapter = new AgentActivityAdapter(this);
        String lastDay = null;
        for (AgentActivity activity : activities) {
            // Entries are grouped by the date part of their timestamp, and a header is added
            // whenever that date differs from the previous entry's. Days 1, 1, 2, 1 give three
            // headers, because grouping follows the server's order.
            String day = Utility.format_date_db_from_timestamp(activity.getRecordTimestamp());
            if (!day.equals(lastDay)) {
                // The header is built from the first entry of its day.
                adapter.addSectionHeaderItem(activity);
                lastDay = day;
            }
            adapter.addItem(activity);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.agent_activity)
                .setPositiveButton(R.string.download, (dialog, which) -> downloadActivities())
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        // An empty log shows a message instead of a list. Download is offered in both cases.
        if (activities.isEmpty()) {
            builder.setMessage(R.string.no_agent_activity);
        } else {
            builder.setAdapter(adapter, null);
        }
        builder.show();
    }

    /**
     * DownloadService saves the log as an Excel file and shows it in a notification. Up to API 32
     * it needs storage permission.
     */
    private void downloadActivities() {
        // Blocks only on API 32 or lower, and only when both write and read storage permissions
        // are denied. From API 33 no storage check runs.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Utility.showdialogWritePermissionPopup(this, false);
            return;
        }
        Intent intent = new Intent(this, DownloadService.class);
        // The request travels as an intent extra, so AgentActivityRequest must be Serializable or
        // Parcelable.
        intent.putExtra("request", getActivityRequest());
        // From API 26 the service is started with startForegroundService, after which it has to
        // call startForeground within the system's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // The toast shows as soon as the service is started. The file itself arrives later through
        // the service's notification.
        Toast.makeText(this, R.string.report_download_progress_message, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------- helpers

    private ProgressDialog showProgress() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        // Not cancelable, so Back does not dismiss it while the request runs. Each callback
        // dismisses it through Utility.dismissProgressDialog.
        pd.show();
        return pd;
    }

    private void showFailure(Throwable t) {
        // Same mapping as in AddAgentActivity: network and JSON parse failures show the
        // connectivity message, and other throwables show their own message.
        if (t instanceof IOException || t instanceof JsonSyntaxException) {
            CheckConstraint.getbuilder(this, getString(R.string.please_connect_to_internet));
        } else {
            CheckConstraint.getbuilder(this, t.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleHelper.onAttach before any resources of this
        // activity are read.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
