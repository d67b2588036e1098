/*
 * Shows the user's referral code, the earnings stored at login and how many invited users signed
 * up or went premium. onCreate fills the code and earnings from preferences at once and sets both
 * counts to 0. It then calls getStats, which asks the server for the real counts and overwrites
 * the zeros only on a successful reply with status code 1. A modal progress dialog covers the
 * screen during the call, and both the success and failure paths dismiss it.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.InviteStatResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's referral record: the code to share, the earnings kept at login, and how many invited
 * users signed up and how many of them went premium.
 */
public class MyReferralActivity extends AppCompatActivity {

    /**
     * These are fields because the Retrofit callback sets them after onCreate has returned.
     */
    private TextView tv_signup_count, tv_premium_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_referral);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.referal_label);
        }

        TextView tv_refer_code = findViewById(R.id.tv_refer_code);
        TextView tv_earning = findViewById(R.id.tv_earning);
        tv_signup_count = findViewById(R.id.tv_signup_count);
        tv_premium_count = findViewById(R.id.tv_premium_count);

        // As on the referral screen: the mobile number stands in for a missing code, and missing
        // earnings show 0.
        String referralCode = SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.KEY_REFERRAL_CODE);
        if (referralCode.isEmpty()) {
            referralCode = SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.KEY_MOBILE);
        }
        tv_refer_code.setText(getString(R.string.referal_code_label) + referralCode);
        String earning = SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.KEY_EARNINGS);
        // Example: a stored "1500" is parsed to 1500.0 and shown through format_amount_in_cur as
        // "1,500" with the stored currency symbol on the stored side.
        tv_earning.setText(getString(R.string.earning) + " " + (earning.isEmpty() ? "0" : Utility.format_amount_in_cur(Double.parseDouble(earning))));
        // These placeholder counts remain if the request fails or brings no data, so both lines
        // always read as complete sentences.
        tv_signup_count.setText(getString(R.string.invited_friends_signup, "0"));
        tv_premium_count.setText(getString(R.string.invited_friends_premium, "0"));

        getStats();
    }

    private void getStats() {
        // The dialog cannot be cancelled, so the user waits for the answer or the failure, and
        // each callback dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // On Android, Retrofit runs these callbacks on the main thread, so they can set the
        // TextViews directly.
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json").getInviteStat().enqueue(new Callback<InviteStatResponse>() {
            @Override
            public void onResponse(@NonNull Call<InviteStatResponse> call, @NonNull Response<InviteStatResponse> response) {
                // The dialog is dismissed first on every path. dismissProgressDialog does nothing
                // once the activity is destroyed, for example when the user left while the call
                // was running.
                Utility.dismissProgressDialog(MyReferralActivity.this, pd);
                // getStatusCode returns a boxed value, so it is checked for null before the == 1
                // test, which would otherwise throw while unboxing. Any other outcome leaves the 0
                // placeholders and shows no message.
                if (response.isSuccessful() && response.body() != null && response.body().getStatusCode() != null
                        && response.body().getStatusCode() == 1 && response.body().getData() != null) {
                    InviteStatResponse.Data data = response.body().getData();
                    tv_signup_count.setText(getString(R.string.invited_friends_signup, String.valueOf(data.getReferrerUserCount())));
                    tv_premium_count.setText(getString(R.string.invited_friends_premium, String.valueOf(data.getPaidUserCount())));
                }
            }

            @Override
            public void onFailure(@NonNull Call<InviteStatResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(MyReferralActivity.this, pd);
                // Network errors and bodies Gson cannot parse both get the generic please-connect
                // message. Any other throwable shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(MyReferralActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(MyReferralActivity.this, t.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow closes the screen instead of opening a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This wraps the base context in the stored language before any resource is read.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
