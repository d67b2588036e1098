/*
 * Drives a one-screen login as a small state machine: the step field picks which input group is
 * visible and what the single button does. The entered number goes first to verifyUserExist, whose
 * answer sends an existing account to the password step and a new one straight to sendOtp and the
 * OTP step; the OTP link also lets an existing account use a code instead of its password.
 * Password and OTP logins both end in login, which either switches a new number to the role grid
 * or builds the account bundle in finishLogin. Every network call shows a non-cancelable progress
 * dialog, dismisses it in both callbacks, and reports a failed call through showFailure.
 */
package com.cyrovia.cyrovia.OtpAuthenticator;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.RoleAdapter;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.Forgot_Password;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.SplashActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.LoginRequest;
import com.cyrovia.cyrovia.model.LoginResponse;
import com.cyrovia.cyrovia.model.SendOTP;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.VerifyUserExistResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login by mobile number. A known number logs in with its password or with an OTP; a new number
 * is confirmed by OTP, then picks its business type in RoleAdapter, which opens
 * CompleteProfileActivity. A successful login is stored by Utility.finishLogin and opens the
 * role's dashboard.
 */
public class LogInActivity extends AppCompatActivity {
    /**
     * Step values select one of the four layout groups in setStep, and the button's click handler
     * reads the current step to choose its action; STEP_ROLE has no branch there because setStep
     * hides the button in that step.
     */
    private static final int STEP_MOBILE = 0;
    private static final int STEP_PASSWORD = 1;
    private static final int STEP_OTP = 2;
    private static final int STEP_ROLE = 3;
    /**
     * Server id of a new number (from verifyUserExist). RoleAdapter hands it to
     * CompleteProfileActivity.
     */
    public static int userID;
    /**
     * Both references are this activity itself, kept in fields so the anonymous Retrofit callbacks
     * and lambdas can pass it without writing LogInActivity.this.
     */
    private final Context mContext = this;
    private final Activity mActivity = this;
    private EditText et_mobile, et_password, et_otp;
    private LinearLayout ll_mobile, ll_password, ll_otp, ll_role;
    private TextView tv_login_otp, tv_forgot_password, tv_resend_otp;
    private Button btn_login;
    /**
     * Starts at 0, which is STEP_MOBILE; onCreate still calls setStep(STEP_MOBILE) so the layout
     * groups and button text match it.
     */
    private int step;
    /**
     * Captured once when the mobile step is submitted; every later request (OTP, password, OTP
     * check) and the account name use this copy, not the text field, so editing the field
     * afterwards changes nothing until the user goes back and submits again.
     */
    private String mobile;
    /**
     * Set by verifyUserExist: after the OTP, a new number goes on to pick its role instead of
     * logging in.
     */
    private boolean isNewUser;
    /**
     * Counts resends only: the OTP sent by verifyUserExist or by the OTP link does not raise it,
     * and only onBackPressed resets it, so the limit covers the whole stay on the OTP step.
     */
    private int tryNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        et_mobile = findViewById(R.id.et_login_mobile);
        et_password = findViewById(R.id.et_login_password);
        et_otp = findViewById(R.id.et_login_otp);
        ll_mobile = findViewById(R.id.ll_login_mobile);
        ll_password = findViewById(R.id.ll_login_password);
        ll_otp = findViewById(R.id.ll_login_otp);
        ll_role = findViewById(R.id.ll_role);
        tv_login_otp = findViewById(R.id.tv_login_otp);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        tv_resend_otp = findViewById(R.id.tv_resend_otp);
        btn_login = findViewById(R.id.btn_login);

        // The role grid is built at start-up but stays hidden until a new number's OTP login
        // succeeds and setStep(STEP_ROLE) shows it.
        RecyclerView rv_role = findViewById(R.id.rv_role);
        rv_role.setLayoutManager(new GridLayoutManager(this, 2));
        rv_role.setAdapter(new RoleAdapter(this, true));

        btn_login.setOnClickListener(view -> {
            if (step == STEP_MOBILE) {
                // The trimmed number is stored before it is checked; the server is asked only when
                // CheckConstraint.checkUserName accepts it, otherwise the step stays on the mobile
                // number.
                mobile = et_mobile.getText().toString().trim();
                if (CheckConstraint.checkUserName(mContext, mobile)) {
                    verifyUserExist();
                }
            } else if (step == STEP_PASSWORD) {
                // The password is checked and sent untrimmed, unlike the OTP, so spaces around it
                // count as part of the password.
                if (et_password.getText().toString().isEmpty()) {
                    et_password.setError(getString(R.string.enter_password));
                    et_password.requestFocus();
                } else {
                    passwordLogin();
                }
            } else if (step == STEP_OTP) {
                if (et_otp.getText().toString().trim().isEmpty()) {
                    et_otp.setError(getString(R.string.enter_otp));
                    et_otp.requestFocus();
                } else {
                    verifyOtp();
                }
            }
        });
        // Sending an OTP here leaves isNewUser false for an existing number, so a successful
        // verifyOtp ends in finishLogin just like a password login.
        tv_login_otp.setOnClickListener(view -> sendOtp());
        tv_resend_otp.setOnClickListener(view -> {
            // Two resends at most, as on the forgot-password screen.
            if (tryNumber <= 1) {
                tryNumber++;
                sendOtp();
            } else {
                Toast.makeText(mContext, getString(R.string.someSendingOtp), Toast.LENGTH_SHORT).show();
            }
        });
        tv_forgot_password.setOnClickListener(view -> startActivity(new Intent(mContext, Forgot_Password.class)));
        // Setting the step once here fixes visibility and button text for the first screen
        // whatever the layout's defaults are.
        setStep(STEP_MOBILE);
    }

    /**
     * Rewrites the visibility of all four groups on every call, so any transition leaves exactly
     * one group showing; the button text changes only for the three steps in which the button is
     * visible.
     */
    private void setStep(int step) {
        this.step = step;
        ll_mobile.setVisibility(step == STEP_MOBILE ? View.VISIBLE : View.GONE);
        ll_password.setVisibility(step == STEP_PASSWORD ? View.VISIBLE : View.GONE);
        ll_otp.setVisibility(step == STEP_OTP ? View.VISIBLE : View.GONE);
        ll_role.setVisibility(step == STEP_ROLE ? View.VISIBLE : View.GONE);
        btn_login.setVisibility(step == STEP_ROLE ? View.GONE : View.VISIBLE);
        if (step == STEP_MOBILE) {
            btn_login.setText(R.string.next_step);
        } else if (step == STEP_PASSWORD) {
            btn_login.setText(R.string.login);
        } else if (step == STEP_OTP) {
            btn_login.setText(R.string.verify);
        }
    }

    /**
     * Back from a later step returns to the mobile number; from there it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // Going back from the password, OTP or role step clears the password, the OTP and the
        // resend count so a new attempt starts clean; mobile, isNewUser and userID are kept until
        // the next verifyUserExist answer overwrites them.
        if (step != STEP_MOBILE) {
            et_password.setText("");
            et_otp.setText("");
            tryNumber = 0;
            setStep(STEP_MOBILE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Posts the number with the v4 media type; only status code 1 moves the flow on, while any
     * other code or an HTTP error shows a dialog and leaves the user on the mobile step.
     */
    private void verifyUserExist() {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.login_progress_label));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, String> data = new HashMap<>();
        data.put("mobile", mobile);
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        service.verifyUserExist(data).enqueue(new Callback<VerifyUserExistResponse>() {
            @Override
            public void onResponse(@NonNull Call<VerifyUserExistResponse> call, @NonNull Response<VerifyUserExistResponse> response) {
                Utility.dismissProgressDialog(mActivity, progressDialog);
                if (response.isSuccessful() && response.body() != null) {
                    VerifyUserExistResponse body = response.body();
                    if (body.getStatusCode() == 1) {
                        // The number is published to Utility.MOBILE_NO as soon as the server
                        // accepts it, for new and existing accounts alike and before any login has
                        // succeeded.
                        Utility.MOBILE_NO = mobile;
                        isNewUser = !body.isUserExist();
                        if (isNewUser) {
                            // userID is static so RoleAdapter can read it after this callback
                            // returns; it is written only for a new number.
                            userID = body.getUserId();
                            // A new number skips the password step and is taken straight to the
                            // OTP.
                            sendOtp();
                        } else {
                            setStep(STEP_PASSWORD);
                        }
                    } else {
                        CheckConstraint.getbuilder(mContext, body.getMessage());
                    }
                } else {
                    CheckConstraint.getbuilder(mContext, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<VerifyUserExistResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(mActivity, progressDialog);
                showFailure(t);
            }
        });
    }

    /**
     * Asks the server to send a login OTP to the number. The answer's message is not shown; the
     * server checks the OTP (verifyOtp).
     */
    private void sendOtp() {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.updating));
        progressDialog.setCancelable(false);
        progressDialog.show();

        SendOTP sendOTP = new SendOTP(mobile);
        sendOTP.setOtp_type("login");
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        service.GetOTP(sendOTP).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(mActivity, progressDialog);
                if (response.isSuccessful() && response.body() != null) {
                    // Only status_code 1 moves to the OTP step; when called from the resend link
                    // the screen is already on STEP_OTP, so setStep just redraws the same step.
                    if (response.body().getStatus_code() == 1) {
                        Toast.makeText(mContext, getString(R.string.otp_sent), Toast.LENGTH_SHORT).show();
                        setStep(STEP_OTP);
                    } else {
                        CheckConstraint.getbuilder(mContext, response.body().getMessage());
                    }
                } else {
                    CheckConstraint.getbuilder(mContext, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(mActivity, progressDialog);
                showFailure(t);
            }
        });
    }

    /**
     * Sends the number, the password as typed, the device's ANDROID_ID and the stored Firebase
     * token; the answer is handled by login exactly like the OTP path.
     */
    private void passwordLogin() {
        LoginRequest loginRequest = new LoginRequest(mobile, et_password.getText().toString(), getAndroidId(),
                SharedPreferencesManager.getSharedString(mContext, SharedPreferencesManager.KEY_FIREBASE_TOKEN));
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        login(service.AuthResponseReceived(loginRequest));
    }

    /**
     * The same device id and Firebase token as the password login go with the OTP; the server both
     * checks the code and returns a LoginResponse, so no separate verification call is made.
     */
    private void verifyOtp() {
        Map<String, String> data = new HashMap<>();
        data.put("mobile", mobile);
        data.put("otp", et_otp.getText().toString().trim());
        data.put("device_id", getAndroidId());
        data.put("fb_token", SharedPreferencesManager.getSharedString(mContext, SharedPreferencesManager.KEY_FIREBASE_TOKEN));
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        login(service.verifyOtp(data));
    }

    /**
     * Runs a password or OTP login. status_code 1 logs in (a new number goes on to pick its role);
     * any other code, e.g. a wrong password or OTP, shows the server's message and keeps the step.
     */
    private void login(Call<LoginResponse> call) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.login_progress_label));
        progressDialog.setCancelable(false);
        progressDialog.show();
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                Utility.dismissProgressDialog(mActivity, progressDialog);
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse loginResponse = response.body();
                    if (loginResponse.getStatus_code() == 1) {
                        // For a new number the returned LoginResponse is not used; the role grid
                        // takes over, and RoleAdapter continues with the static userID.
                        if (isNewUser) {
                            setStep(STEP_ROLE);
                        } else {
                            finishLogin(loginResponse);
                        }
                    } else {
                        CheckConstraint.getbuilder(mContext, loginResponse.getMessage());
                    }
                } else {
                    CheckConstraint.getbuilder(mContext, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(mActivity, progressDialog);
                showFailure(t);
            }
        });
    }

    /**
     * Hands the login to Utility.finishLogin in the bundle shape the other logins use (account
     * type, auth token, "userdata"), then opens the dashboard unless finishLogin already left
     * this screen.
     */
    private void finishLogin(LoginResponse loginResponse) {
        // The account name is the number typed on this screen, while the "mobile" entry in
        // userdata below comes from the server's answer.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, mobile);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.cyrovia");
        result.putString(AccountManager.KEY_AUTHTOKEN, loginResponse.getToken());

        Bundle userdata = new Bundle();
        userdata.putInt("did", loginResponse.getDid());
        userdata.putString("mobile", loginResponse.getMobileNo());
        userdata.putString("name", loginResponse.getName());
        userdata.putString("signature_text", loginResponse.getSignature_text());
        userdata.putString("paytm", loginResponse.getPaytm());
        userdata.putString("vpa", loginResponse.getVpa());
        userdata.putString("earnings", loginResponse.getEarnings());
        userdata.putString("role_name", loginResponse.getRole_name());
        userdata.putString("parent_role", loginResponse.getParent_role());
        userdata.putString("parent_id", loginResponse.getParent_id());
        userdata.putString("state", loginResponse.getState());
        userdata.putString("address", loginResponse.getAddress());
        userdata.putString("country_code", loginResponse.getCountry_code());
        userdata.putString("currency_name", loginResponse.getCurrency_name());
        userdata.putString("currency_symbol", loginResponse.getCurrency_symbol());
        userdata.putString("currency_position", loginResponse.getCurrency_position());
        // The billing flag is stored under a SharedPreferencesManager key constant, while every
        // other userdata entry uses a string literal.
        userdata.putInt(SharedPreferencesManager.KEY_AUTOMATIC_BILLING, loginResponse.getBilling_type_flag());
        // Bank details, and "cred" = 1, only when the account has a bank account name.
        if (loginResponse.getBank_acc_name() != null && !loginResponse.getBank_acc_name().isEmpty()) {
            userdata.putString("bank_acc_name", loginResponse.getBank_acc_name());
            userdata.putString("bank_acc_no", loginResponse.getBank_acc_no());
            userdata.putString("ifsc", loginResponse.getBank_ifsc());
            // "cred" is written straight to shared preferences rather than into the bundle; when
            // the bank account name is null or empty it is left at whatever value it already had.
            SharedPreferencesManager.setSharedInt(mContext, "cred", 1);
        }
        userdata.putString("message_name", loginResponse.getMessage_name());
        userdata.putString("message_number", loginResponse.getMessage_number());
        userdata.putString("plan_end_date", loginResponse.getPlan_end_date());
        userdata.putInt("grace_period", loginResponse.getGrace_period());
        userdata.putString("referral_code", loginResponse.getReferral_code());
        result.putBundle(AccountManager.KEY_USERDATA, userdata);

        // Plan name and plan id go only to Utility.SendDataSignedIn; they are not put into the
        // userdata bundle.
        Utility.SendDataSignedIn(mContext, loginResponse.getRole_name(), loginResponse.getName(), loginResponse.getDid(),
                loginResponse.getPlan_name(), loginResponse.getPlan_id(), loginResponse.getMobileNo());
        Intent res = new Intent();
        res.putExtras(result);
        Utility.finishLogin(mActivity, res);
        // isFinishing is checked because Utility.finishLogin may already have closed this screen;
        // if SplashActivity.openDashboard returns false, no dashboard was opened and a
        // server-issue dialog is shown instead.
        if (!isFinishing() && !SplashActivity.openDashboard(mActivity, null)) {
            CheckConstraint.getbuilder(mContext, getString(R.string.server_issue));
        }
    }

    private String getAndroidId() {
        // This device id is what both the password and the OTP login send to the server as
        // device_id.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void showFailure(Throwable t) {
        // Network errors and unreadable answers both ask for a connection.
        if (t instanceof IOException || t instanceof JsonSyntaxException) {
            CheckConstraint.getbuilder(mContext, getString(R.string.please_connect_to_internet));
        } else {
            CheckConstraint.getbuilder(mContext, t.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every string and resource this screen loads comes through the context returned by
        // LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
