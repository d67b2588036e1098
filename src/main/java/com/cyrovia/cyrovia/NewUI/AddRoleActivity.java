/*
 * Lets a logged-in user pick an extra role from a grid, register it on the server, and then
 * restart the session under that role. onCreate asks the server for the roles the user already has
 * and stores their ids in the static existRoleId set. Only after that list loads does the Next
 * button get a listener. The listener calls addRole, which either stops with a prompt to sync
 * pending payments or goes on to switchAccount. switchAccount logs this device out, logs in again
 * under the chosen role, wipes the local database and passes the new account data to
 * Utility.finishLogin. existRoleId is cleared on leaving the screen and after a successful switch.
 */
package com.cyrovia.cyrovia.NewUI;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrovia.cyrovia.Adapter.RoleAdapter;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbHelper;
import com.cyrovia.cyrovia.model.LoginResponse;
import com.cyrovia.cyrovia.model.LogoutResponse;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddRoleActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity; it is cleared on Up, on Back and after a successful
     * role switch, and adding the same id twice has no effect.
     */
    public static Set<Integer> existRoleId = new HashSet<>();
    private Button btrolenext;
    /**
     * -1 means no role chosen; addRole is only called once the adapter returns another value.
     */
    private int roleId = -1;
    private ProgressDialog pd;
    /**
     * Set when switchAccount starts and reset the first time a login succeeds, so the
     * role-selected event is sent once per switch.
     */
    private boolean isRoleAdded;
    private RoleAdapter roleAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_role);


        btrolenext = findViewById(R.id.bt_role_next);
        TextView txtHeadding = findViewById(R.id.txt_heading);
        txtHeadding.setVisibility(View.GONE);

        RecyclerView rvRole = findViewById(R.id.rv_roles);
        rvRole.setLayoutManager(new GridLayoutManager(AddRoleActivity.this, 3));
        roleAdapter = new RoleAdapter(this, false);
        rvRole.setAdapter(roleAdapter);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The Next button has no listener until this request succeeds with status 1, so before
        // that, tapping it does nothing.
        getExistingRoles();
    }

    private void getExistingRoles() {
        pd = new ProgressDialog(AddRoleActivity.this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // This request uses the v8 media type, while addRole uses v4 and logout uses v9.
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v8+json");
        Call<GetRoleResponse> call = service.switchRole();

        call.enqueue(new Callback<GetRoleResponse>() {
            @Override
            public void onResponse(Call<GetRoleResponse> call, Response<GetRoleResponse> response) {

                Utility.dismissProgressDialog(AddRoleActivity.this, pd);
                // A non-success HTTP reply, a null body or a status other than 1 closes the dialog
                // and shows nothing else.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getStatusCode() == 1) {
                            setUpUiForSelectRole(response.body().data);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetRoleResponse> call, Throwable t) {
                Utility.dismissProgressDialog(AddRoleActivity.this, pd);
                // Network and JSON parse errors both show the connect-to-internet message; any
                // other error shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(AddRoleActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(AddRoleActivity.this, t.getMessage());
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The static set is cleared before finishing, so the next time this screen opens it starts
        // from the server's list again.
        if (item.getItemId() == android.R.id.home) {
            if (existRoleId != null) {
                existRoleId.clear();
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (existRoleId != null) {
            existRoleId.clear();
        }
    }

    /**
     * Fills existRoleId from the server list, refreshes the grid only when at least one id was
     * added, and only then wires up the Next button.
     */
    private void setUpUiForSelectRole(List<GetRoleResponse.Datum> list) {

        for (int i = 0; i < list.size(); i++) {
            existRoleId.add(list.get(i).getId());
        }
        if (!existRoleId.isEmpty()) {
            if (roleAdapter != null) {
                roleAdapter.notifyDataSetChanged();
            }
        }

        btrolenext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (roleAdapter != null) {
                    // Reads the adapter's current choice at click time, so the latest tap in the
                    // grid is what gets used.
                    roleId = roleAdapter.getRoleId();
                }
                if (roleId != -1) {
                    addRole();

                }
            }
        });

    }

    /**
     * Registers the chosen role on the server and switches to it only if no payments are waiting
     * to sync.
     */
    private void addRole() {
        pd = new ProgressDialog(AddRoleActivity.this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Map<String, Object> params = new HashMap<>();
        // The numeric role id is sent under the key "role_name", and switchRoleLogIn uses the same
        // key.
        params.put("role_name", roleId);
        Call<UpdateGenralResponse> call = uli.addRole(params);
        call.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                Utility.dismissProgressDialog(AddRoleActivity.this, pd);
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        if (response.body().getStatus_code() == 1) {
                            // Worked case: with 3 unsynced payments the user sees "3" followed by
                            // the remaining-for-sync text and the switch does not happen; only a
                            // count of 0 calls switchAccount.
                            int paymentCount = Utility.getPaymentCount(AddRoleActivity.this);
                            if (paymentCount != 0) {
                                Utility.getSyncbuilder(AddRoleActivity.this, paymentCount + " " + getString(R.string.paymentRemainingForSync));
                            } else {
                                switchAccount();
                            }
                        } else {
                            CheckConstraint.getbuilder(AddRoleActivity.this, response.body().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                Utility.dismissProgressDialog(AddRoleActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(AddRoleActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(AddRoleActivity.this, t.getMessage());
                }

            }
        });

    }

    /**
     * Logs this device out, then logs in under roleId; the same progress dialog stays up across
     * both requests and is closed in the login callbacks.
     */
    private void switchAccount() {
        isRoleAdded = true;
        pd = new ProgressDialog(AddRoleActivity.this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        String token = SharedPreferencesManager.getSharedString(this, "firebase_token");
        // The logout request identifies this device by its push token and its Android ID, with
        // logout_all set to 0.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        final Map<String, Object> params = new HashMap<>();
        params.put("fb_token", token);
        params.put("device_id", android_id);
        params.put("logout_all", 0);
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        Call<LogoutResponse> call = service.userLogout(params);
        call.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {

                // The role login starts on any HTTP reply to logout, successful or not; only a
                // transport failure in onFailure below stops it.
                UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
                Map<String, Object> params = new HashMap<>();
                params.put("role_name", roleId);

                Call<LoginResponse> loginCall = uli.switchRoleLogIn(params);

                loginCall.enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        Utility.dismissProgressDialog(AddRoleActivity.this, pd);
                        if (response.isSuccessful()) {

                            if (response.body() != null) {
                                if (response.body().getStatus_code() == 1) {
                                    // The local database is wiped before the new session's data is
                                    // handed on, so no records from the old role carry over.
                                    DbHelper.deleteDatabase(AddRoleActivity.this);
                                    LoginResponse loginBody = response.body();

                                    Bundle result = new Bundle();
                                    // Packs the login result into the AccountManager result keys:
                                    // account type, auth token and a user-data bundle.
                                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.cyrovia");
                                    result.putString(AccountManager.KEY_AUTHTOKEN, loginBody.getToken());
                                    Bundle userData = new Bundle();
                                    userData.putInt("did", loginBody.getDid());
                                    userData.putString("mobile", loginBody.getMobileNo());
                                    userData.putString("name", loginBody.getName());
                                    userData.putString("signature_text", loginBody.getSignature_text());
                                    userData.putString("paytm", loginBody.getPaytm());
                                    userData.putString("vpa", loginBody.getVpa());
                                    userData.putString("earnings", loginBody.getEarnings());
                                    userData.putString("role_name", loginBody.getRole_name());
                                    userData.putString("parent_role", loginBody.getParent_role());
                                    userData.putString("state", loginBody.getState());
                                    userData.putString("referral_code", loginBody.getReferral_code());
                                    userData.putInt(SharedPreferencesManager.KEY_AUTOMATIC_BILLING, loginBody.getBilling_type_flag());
                                    userData.putString("message_name", loginBody.getMessage_name());
                                    userData.putString("message_number", loginBody.getMessage_number());
                                    userData.putString("plan_end_date", loginBody.getPlan_end_date());
                                    userData.putInt("grace_period", loginBody.getGrace_period());
                                    userData.putString("country_code", loginBody.getCountry_code());
                                    userData.putString("currency_name", loginBody.getCurrency_name());
                                    userData.putString("currency_symbol", loginBody.getCurrency_symbol());
                                    userData.putString("currency_position", loginBody.getCurrency_position());

                                    // Bank details are added, and the "cred" preference set to 1,
                                    // only when the account name is present and not empty.
                                    if (loginBody.getBank_acc_name() != null && !loginBody.getBank_acc_name().isEmpty()) {
                                        userData.putString("bank_acc_name", loginBody.getBank_acc_name());
                                        userData.putString("bank_acc_no", loginBody.getBank_acc_no());
                                        userData.putString("ifsc", loginBody.getBank_ifsc());
                                        SharedPreferencesManager.setSharedInt(AddRoleActivity.this, "cred", 1);
                                    }
                                    result.putBundle(AccountManager.KEY_USERDATA, userData);
                                    if (existRoleId != null) {
                                        existRoleId.clear();
                                    }

                                    // Sends the role-selected event only on the first success
                                    // after switchAccount sets the flag; the account-created event
                                    // below is sent every time.
                                    if (isRoleAdded) {
                                        isRoleAdded = false;
                                        Utility.SendDataRoleSelected(AddRoleActivity.this, loginBody.getMobileNo(), loginBody.getDid(), roleId, false);
                                    }
                                    Utility.SendDataAccountCreated(AddRoleActivity.this, loginBody.getRole_name(), loginBody.getName(), loginBody.getDid(), loginBody.getPlan_name(), loginBody.getPlan_id(), false, loginBody.getMobileNo());
                                    Intent intent = new Intent();
                                    intent.putExtras(result);
                                    // The finished intent carries the whole result bundle as
                                    // extras.
                                    Utility.finishLogin(AddRoleActivity.this, intent);

                                } else {
                                    CheckConstraint.getbuilder(AddRoleActivity.this, response.body().getMessage());
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        Utility.dismissProgressDialog(AddRoleActivity.this, pd);
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(AddRoleActivity.this, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(AddRoleActivity.this, t.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                // A logout transport failure ends the flow here, so no role login is tried.
                Utility.dismissProgressDialog(AddRoleActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(AddRoleActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(AddRoleActivity.this, t.getMessage());
                }
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context through LocaleHelper so this screen's resources follow the app's
        // chosen locale.
        Context context = LocaleHelper.onAttach(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Gson model for the role-list reply; fields map to JSON keys through SerializedName, and data
     * stays null if the key is missing.
     */
    public static class GetRoleResponse {

        @SerializedName("status_code")
        @Expose
        private Integer statusCode;
        @SerializedName("data")
        @Expose
        private List<Datum> data = null;

        public Integer getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(Integer statusCode) {
            this.statusCode = statusCode;
        }

        public List<Datum> getData() {
            return data;
        }

        public void setData(List<Datum> data) {
            this.data = data;
        }

        /**
         * One role the user already has; this activity reads only its id.
         */
        public static class Datum {

            @SerializedName("id")
            @Expose
            private Integer id;
            @SerializedName("name")
            @Expose
            private String name;
            @SerializedName("distributor_name")
            @Expose
            private String distributor_name;

            public String getDistributor_name() {
                return distributor_name;
            }

            public void setDistributor_name(String distributor_name) {
                this.distributor_name = distributor_name;
            }

            public Integer getId() {
                return id;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

        }

    }


}
