/*
 * Runs a three-step password reset on one screen: the user asks for a one-time code for a mobile
 * number, types the code, then enters and confirms a new password. The field screen_number holds
 * the current step, setView shows only the views for that step, and one submit listener reads that
 * step's field and either moves on or calls the server. get_otp_api_call and set_password_api_call
 * each send an asynchronous request through UserListService behind a progress dialog. Each one
 * turns the reply into an UpdateGenralResponse whose status is 1 only on success, then moves the
 * step forward or back from that status. The mobile number and code from earlier steps are kept in
 * fields and sent with the new password in the final request.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.PasswordReset;
import com.cyrovia.cyrovia.model.SendOTP;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Forgot_Password extends AppCompatActivity {
    /**
     * Step values stored in screen_number; setView and the submit listener branch only on these
     * three.
     */
    private static final int OTP_REQUEST = 0;
    private static final int OTP_SENT = 1;
    private static final int OTP_VERIFIED = 2;
    private final Context mContext = this;
    private final Activity mActivity = this;
    private EditText et_mobile, et_otp, et_password, et_repasssword;
    private String user_mobile, user_otp, user_password;
    private View v_mobile, v_otp, v_password, v_repasssword;
    private Button btn_submit;
    private TextView tv_resend_otp;
    private int screen_number;
    /**
     * Counts resend taps that actually sent a request. It starts at 0 and the resend handler
     * allows a send while it is at most 1, so 0 to 1 and 1 to 2 send, and a third tap only shows a
     * toast.
     */
    private int TRY_NUMBER;
    /**
     * One submit handler whose action depends on the current step. It copies that step's input
     * into the matching user_ field, and the later API calls read those fields.
     */
    private final View.OnClickListener clickListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(screen_number == OTP_REQUEST){
                user_mobile = et_mobile.getText().toString();
                // A request goes out only when the number passes the CheckConstraint check.
                // user_mobile is kept for the resend handler and the final reset request.
                if(CheckConstraint.checkUserName(mContext, user_mobile))
                    get_otp_api_call();
            }else if(screen_number == OTP_SENT){
                // The code goes with the reset, and the server checks it there.
                user_otp = et_otp.getText().toString();
                // Moves straight to the password step with no request; setView then hides the code
                // field.
                screen_number = OTP_VERIFIED;
                setView();
            }else if(screen_number == OTP_VERIFIED){
                user_password = et_password.getText().toString();
                String et_reEnter_password = et_repasssword.getText().toString();
                // The equality check runs first and && short-circuits, so the password rule is
                // checked only when both entries match.
                if(CheckConstraint.checkEqualString(mContext,user_password,et_reEnter_password,getString(R.string.password_match)) && CheckConstraint.checkPassword(mContext,user_password)){
                    set_password_api_call();
                }
            }
        }
    };
    /**
     * Finds the views, pre-fills the mobile number, starts at the request step and attaches both
     * click handlers.
     */
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!= null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        TextView textView=findViewById(R.id.textmsg);
        getSupportActionBar().setTitle(R.string.changePassword);
        textView.setVisibility(View.VISIBLE);

        // Pre-fills the number stored under the "mobile" key so the user can submit without typing
        // it.
        String mobile = SharedPreferencesManager.getSharedString(this, "mobile");

        et_mobile = findViewById(R.id.mobile_no);
        et_mobile.setText(mobile);
        et_otp = findViewById(R.id.et_otp);
        et_password = findViewById(R.id.et_password);
        et_repasssword = findViewById(R.id.et_re_password);

        v_mobile = findViewById(R.id.view_mobile);
        v_otp = findViewById(R.id.view_otp);
        v_password = findViewById(R.id.view_password);
        v_repasssword = findViewById(R.id.view_repassword);

        btn_submit = findViewById(R.id.btn_submit);
        tv_resend_otp = findViewById(R.id.resend_otp);
        // Must be set before setView, which reads it along with btn_submit and tv_resend_otp found
        // above.
        screen_number = OTP_REQUEST;
        setView();

        btn_submit.setOnClickListener(clickListner);
        // Resend reuses user_mobile, captured when the first request was submitted, instead of
        // reading the mobile field, which is hidden at this step.
        tv_resend_otp.setOnClickListener(v -> {
            if(TRY_NUMBER <= 1) {
                TRY_NUMBER++;
                get_otp_api_call();
            }else {
                Toast.makeText(mContext, getString(R.string.someSendingOtp),Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Every branch sets all four views, the resend link and the button label, so the screen
     * matches the step whatever step came before. A screen_number outside the three values changes
     * nothing.
     */
    private void setView()
    {
        if(screen_number==OTP_REQUEST)
        {
            v_mobile.setVisibility(View.VISIBLE);
            btn_submit.setText(R.string.get_otp);
            v_otp.setVisibility(View.GONE);
            v_password.setVisibility(View.GONE);
            v_repasssword.setVisibility(View.GONE);
            tv_resend_otp.setVisibility(View.GONE);
        }
        else if(screen_number==OTP_SENT)
        {
            v_mobile.setVisibility(View.GONE);
            btn_submit.setText(R.string.verify);
            v_otp.setVisibility(View.VISIBLE);
            v_password.setVisibility(View.GONE);
            v_repasssword.setVisibility(View.GONE);
            tv_resend_otp.setVisibility(View.VISIBLE);
        }
        else if(screen_number==OTP_VERIFIED)
        {
            v_mobile.setVisibility(View.GONE);
            btn_submit.setText(R.string.Reset);
            v_otp.setVisibility(View.GONE);
            v_password.setVisibility(View.VISIBLE);
            v_repasssword.setVisibility(View.VISIBLE);
            tv_resend_otp.setVisibility(View.GONE);
        }
    }
    /**
     * Asks the server to send a code to user_mobile. The progress dialog stays up until one of the
     * two callbacks dismisses it.
     */
    private void get_otp_api_call()
    {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.updating));
        progressDialog.show();

        final SendOTP sendOTP = new SendOTP(user_mobile);

        final UserListInterface service = UserListService.createService(UserListInterface.class,"application/x.cyrovia.v4+json");

        Call<UpdateGenralResponse> getOTP = service.GetOTP(sendOTP);


        getOTP.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                // Starts as a failure (status 0, generic message) and is raised to 1 only when a
                // body arrives with status_code 1. Every other outcome keeps 0 and only replaces
                // the message: an HTTP error uses the HTTP status text, and a missing body uses
                // server_issue.
                UpdateGenralResponse resultResponse = new UpdateGenralResponse(0, getString(R.string.issue_received));
                if (response.isSuccessful()){
                    UpdateGenralResponse forgot_password_response = response.body();
                    if(forgot_password_response != null)
                    {
                        if(forgot_password_response.getStatus_code() == 1) {
                            resultResponse.setStatus_code(1);
                            resultResponse.setMessage(forgot_password_response.getMessage());
                        }else {
                            resultResponse.setMessage(forgot_password_response.getMessage());
                        }
                    }
                    else
                        resultResponse.setMessage(getString(R.string.server_issue));
                }
                else
                    resultResponse.setMessage(response.message());
                Utility.dismissProgressDialog(mActivity, progressDialog);
                // Status is only ever 0 or 1 here. Success moves to the code step; failure shows
                // the message and leaves the user on the request step.
                if(resultResponse.getStatus_code() == 1)
                {
                    screen_number = OTP_SENT;
                    setView();
                }else if(resultResponse.getStatus_code() == 0){
                    Utility.postExecuteResult(mContext, mActivity, resultResponse);
                }
            }
            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                // Network errors and unparseable bodies both show the connect-to-internet message,
                // and anything else shows the throwable's own message; the step does not change.
                if (t instanceof IOException || t instanceof JsonSyntaxException)
                    CheckConstraint.getbuilder(mContext,mContext.getString(R.string.please_connect_to_internet));
                else
                    CheckConstraint.getbuilder(mContext,t.getMessage());
                Utility.dismissProgressDialog(mActivity, progressDialog);
            }
        });
    }
    /**
     * Sends the values gathered over all three steps in one PasswordReset; the reply decides
     * whether the flow ends or goes back to the code step.
     */
    private void set_password_api_call()
    {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.updating));
        progressDialog.show();

        final PasswordReset sendPwd = new PasswordReset(user_mobile, user_otp, user_password);

        final UserListInterface service = UserListService.createService(UserListInterface.class,"application/x.cyrovia.v4+json");

        Call<UpdateGenralResponse> getOTP = service.ResetPwd(sendPwd);


        getOTP.enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                // Same reduction as in get_otp_api_call: only a body with status_code 1 gives
                // status 1.
                UpdateGenralResponse resultResponse = new UpdateGenralResponse(0, getString(R.string.issue_received));
                if (response.isSuccessful()){
                    UpdateGenralResponse forgot_password_response = response.body();
                    if(forgot_password_response != null)
                    {
                        if(forgot_password_response.getStatus_code() == 1) {
                            resultResponse.setStatus_code(1);
                            resultResponse.setMessage(forgot_password_response.getMessage());
                        }else {
                            resultResponse.setMessage(forgot_password_response.getMessage());
                        }
                    }
                    else
                        resultResponse.setMessage(getString(R.string.server_issue));
                }
                else
                    resultResponse.setMessage(response.message());
                Utility.dismissProgressDialog(mActivity, progressDialog);
                // The message is shown for both outcomes here, unlike the code request, which
                // shows it only on failure.
                Utility.postExecuteResult(mContext, mActivity, resultResponse);
                try {
                    // On success the flow hands off to LogoutTask on Utility's executor. The
                    // try/catch logs any exception from starting it or from setView, so none
                    // escapes the callback.
                    if(resultResponse.getStatus_code() == 1)
                        new LogoutTask(mContext, false, 1).executeOnExecutor(Utility.getExecutor());
                    else {
                        // A refused code (e.g. "Invalid OTP") is typed again on the OTP screen.
                        screen_number = OTP_SENT;
                        setView();
                    }
                }catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                if (t instanceof IOException || t instanceof JsonSyntaxException)
                    CheckConstraint.getbuilder(mContext,mContext.getString(R.string.please_connect_to_internet));
                else
                    CheckConstraint.getbuilder(mContext,t.getMessage());
                Utility.dismissProgressDialog(mActivity, progressDialog);
            }
        });
    }
    /**
     * The toolbar's up arrow closes this screen; other items get the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so getString and layout inflation in this
        // activity use the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu has no entries.
        return true;
    }
}
