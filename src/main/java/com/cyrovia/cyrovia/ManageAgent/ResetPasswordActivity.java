/*
 * Lets the user set a new password for an agent passed in through the launching intent, then logs
 * that agent out. The button handler checks the two password fields, shows a blocking progress
 * dialog and sends the agent id with the new password. Only when that reply carries status code 1
 * is a second request sent to log the agent out. Only when that reply also carries status 1 does
 * the activity set a result and close. Failures of either request are shown in a dialog built by
 * CheckConstraint.
 */
package com.cyrovia.cyrovia.ManageAgent;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.LogoutResponse;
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

public class ResetPasswordActivity extends AppCompatActivity {

    private EditText tvpassword, tvcpassword;
    /**
     * Read from the intent extras in onCreate; resetPassword uses its id for both the reset and
     * the logout request bodies.
     */
    private AgentModel agent;
    /**
     * A new dialog is created on every reset attempt that passes validation, and the callbacks
     * dismiss it.
     */
    private ProgressDialog pd ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Button bt_reset = findViewById(R.id.bt_reset);
        tvcpassword = findViewById(R.id.tv_cpassword);
        tvpassword = findViewById(R.id.tv_password);


        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle(R.string.agent_list);

        // When the activity is started without extras this block is skipped and agent stays null.
        if (getIntent().getExtras() != null) {
            agent = (AgentModel) getIntent().getExtras().getSerializable(Utility.CUSTOMER_EXTRA_TAG);
        }

        bt_reset.setOnClickListener(view -> {
            resetPassword();
        });

    }

    /**
     * Runs two checks in order and sends nothing until both pass. For example, "abc12" fails the
     * first check because its length is 5. "abcdef" with confirmation "abcdeg" passes the length
     * check but fails the match check, and that error is set on the confirmation field.
     */
    private void resetPassword() {

        if (TextUtils.isEmpty(tvpassword.getText())|| tvpassword.getText().length() < 6) {
            tvpassword.setError(getString(R.string.password_check));
            tvpassword.requestFocus();
        }
        else {
            if (!tvpassword.getText().toString().equals(tvcpassword.getText().toString())) {
                tvcpassword.setError(getString(R.string.password_match));
                tvpassword.requestFocus();
            } else {

                pd = new ProgressDialog(ResetPasswordActivity.this);
                pd.setMessage(getString(R.string.loadingdot));
                // Not cancelable, so the dialog stays up until one of the callbacks dismisses it.
                pd.setCancelable(false);
                pd.show();
                UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
                // The reset body is a map with exactly two keys, "id" and "password".
                Map<String, Object> map = new HashMap<>();
                map.put("id", agent.getId());
                map.put("password", tvpassword.getText().toString());

                uli.resetAgentPassword(map).enqueue(new Callback<UpdateGenralResponse>() {
                    @Override
                    public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                        Utility.dismissProgressDialog(ResetPasswordActivity.this, pd);
                        // A failed HTTP status, an empty body or a status code other than 1
                        // dismisses the dialog, shows nothing and leaves the screen open.
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().getStatus_code() == 1) {

                                // The logout body wraps the single agent id in a list under
                                // "data", so it looks like {"data": [id]}.
                                Map<String, Object> map = new HashMap<>();
                                List<Object> data = new ArrayList<>();
                                data.add(agent.getId());
                                map.put("data", data);
                                // The service for the logout call is built with a different
                                // media-type argument than the one for the reset call.
                                UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
                                uli.userLogoutAgent(map).enqueue(new Callback<LogoutResponse>() {
                                    @Override
                                    public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                                        Utility.hideProgressDialog();
                                        if (response.isSuccessful() && response.body() != null) {
                                            // The activity closes only on logout status 1; any
                                            // other reply leaves the screen open with no message.
                                            if (response.body().getStatusCode() == 1) {
                                                setResult(0);
                                                finish();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<LogoutResponse> call, Throwable t) {
                                        Utility.hideProgressDialog();
                                        try {
                                            Utility.dismissDialog(pd);
                                        } catch (Exception e) {
                                            Log.d("Exception", e.toString());
                                        }
                                        // IOException (no connection) and JsonSyntaxException (a
                                        // reply body that could not be parsed) both map to the
                                        // connect-to-internet message. Any other throwable shows
                                        // its own message.
                                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                                            CheckConstraint.getbuilder(ResetPasswordActivity.this, getString(R.string.please_connect_to_internet));
                                        } else {
                                            CheckConstraint.getbuilder(ResetPasswordActivity.this, t.getMessage());
                                        }

                                    }
                                });
                            }
                        }
                    }


                    @Override
                    public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                        Utility.dismissProgressDialog(ResetPasswordActivity.this, pd);
                        // Same mapping as in the logout failure handler, applied to a failed reset
                        // request.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(ResetPasswordActivity.this, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(ResetPasswordActivity.this, t.getMessage());
                        }
                    }
                });
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar up arrow is handled as a back press, so the activity closes without
            // setting a result.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with the one LocaleHelper.onAttach returns, so later
        // resource lookups such as getString go through that context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
