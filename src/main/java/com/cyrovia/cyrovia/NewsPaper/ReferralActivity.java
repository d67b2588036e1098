/*
 * Shows the user's referral screen: stored earnings and the referral code come from shared
 * preferences and are shown at once, while the invitation counts start at zero and are filled in
 * from the network. onCreate starts api_call, and its callbacks start getStats on success or
 * failure, so the two requests run one after the other rather than in parallel. The first response
 * sets the terms URL and the share tagline in fields, which the terms link and the business share
 * button read later. Sharing goes either through an ACTION_SEND chooser pinned to one messaging
 * package or through a dialog that opens a send link with ACTION_VIEW. Firebase Analytics logs the
 * screen opening and each share under the event name "Referral".
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.InviteStatResponse;
import com.cyrovia.cyrovia.model.ReferalResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralActivity extends AppCompatActivity {

    /**
     * Tagline from the referral response. It stays empty until api_call gets a successful body, so
     * a business share made before then sends empty text.
     */
    private String send_message = "";
    private TextView tv_mobile_referal;
    private ScrollView scrollView;
    /**
     * Both fields refer to this activity: one is typed for starting intents, the other for helpers
     * that take a context.
     */
    private final Activity mActivity = this;
    private final Context mContext = this;
    /**
     * Terms URL from the referral response. It is null until a successful body arrives and is
     * passed as is to the terms screen.
     */
    private String url_TnC;
    private TextView totalpremium;
    private TextView totalsignup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.shareBix42);
        }
        totalpremium = findViewById(R.id.total_premium);
        totalsignup = findViewById(R.id.total_signup);
        scrollView = findViewById(R.id.parent_layout);
        // Starts the scroll at the top. api_call later makes the view visible once the server
        // answers with any HTTP status.
        scrollView.smoothScrollTo(0,0);
        tv_mobile_referal = findViewById(R.id.tv_intro_label);
        TextView tv_refer_code = findViewById(R.id.tv_refer_code);
        TextView tv_earning = findViewById(R.id.tv_earning);
        TextView tv_view_t_and_c = findViewById(R.id.tv_view_t_and_c);
        TextView tv_view_details = findViewById(R.id.tv_view_details);
        Button iv_whatsap = findViewById(R.id.iv_whatsap);
        Button iv_whatsabusiness = findViewById(R.id.iv_whatsapBusiness);
        String mobile = SharedPreferencesManager.getSharedString(mContext, "mobile");
        String referal_code = SharedPreferencesManager.getSharedString(mContext, "KEY_REFERRAL_CODE");
        String earning = SharedPreferencesManager.getSharedString(mContext, "key_earnings");
        // An empty preference shows a literal "0". Otherwise the value must parse as a double:
        // "1250.5" becomes 1250.5 and is then formatted by Utility.format_amount_in_cur.
        if (!earning.isEmpty()) {
            double e = Double.parseDouble(earning);
            tv_earning.setText(getString(R.string.earning) + " " +
                    Utility.format_amount_in_cur(e)
            );

        } else {
            tv_earning.setText(getString(R.string.earning) + " " + "0");
        }
        // Fall back to the mobile number when no referral code is stored
        if (!referal_code.isEmpty()) {
            tv_refer_code.setText(getString(R.string.referal_code_label) +
                    referal_code);
        } else {
            tv_refer_code.setText(getString(R.string.referal_code_label) +
                    mobile);
        }
        // These are placeholders until getStats receives counts. If that call fails or returns
        // another status, they stay at "0".
        totalsignup.setText(getString(R.string.invited_friends_signup, "0"));
        totalpremium.setText(getString(R.string.invited_friends_premium, "0"));
        // The requests are asynchronous, so onCreate goes on wiring listeners while they are in
        // flight.
        api_call();

        // Each share button is made visible only when its package is installed. Otherwise it keeps
        // the visibility the layout gives it.
        if (Utility.isPackageExisted(this, Utility.WHATSAPP_PACKAGE)) {
            iv_whatsap.setVisibility(View.VISIBLE);
        }
        if (Utility.isPackageExisted(this, Utility.WHATSAPP_BUSINESS_PACKAGE)) {
            iv_whatsabusiness.setVisibility(View.VISIBLE);
        }

        // setPackage pins the chooser to one package, so it offers only that app. The text here is
        // fixed, unlike the business button, which sends the server tagline.
        iv_whatsap.setOnClickListener(v -> {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");

            // Each share logs a "Referral" event whose single parameter key tells which share path
            // was used.
            Bundle bundle = new Bundle();
            bundle.putString("Referred_BY_WHATSAPP","yes");
            FirebaseAnalytics.getInstance(mContext).logEvent("Referral",bundle);

            whatsappIntent.setPackage(Utility.WHATSAPP_PACKAGE);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT,
                    "I have a good news for your business ! "+"\uD83D\uDCBC"+" You can generate " +
                            "Automatic Bills"+"\uD83E\uDDFE"+", " +
                            "Send Reminder SMS" + "\uD83D\uDCF2"+", " +
                            "Collect Payment Online"+"\uD83D\uDCB3"+" and manage your customers " +
                            "on \uD83D\uDCF1\uD83D\uDDA5\uFE0F. Install Bix42 Billing App " +
                            "now! - https://invite.example/I_am_using_this-BestBillingApp");
            startActivity(Intent.createChooser(whatsappIntent, "Share with"));

        });
        iv_whatsabusiness.setOnClickListener(v -> {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            Bundle bundle = new Bundle();
            bundle.putString("Referred_BY_WHATSAPP_BUSINESS","yes");
            FirebaseAnalytics.getInstance(mContext).logEvent("Referral",bundle);

            whatsappIntent.setPackage(Utility.WHATSAPP_BUSINESS_PACKAGE);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, send_message);
            startActivity(Intent.createChooser(whatsappIntent, "Share with"));

        });

        tv_view_t_and_c.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, TermsAndConditionActivity.class);
            // url_TnC may still be null if the link is tapped before a successful referral
            // response, or without one.
            intent.putExtra(Utility.SEND_TnC_URL, url_TnC);
            startActivity(intent);
        });
        TextView referral=findViewById(R.id.referralTV);
        // Opens the dialog that offers both messaging apps through send links instead of the share
        // sheet.
        referral.setOnClickListener(v -> showdialogWhatsapps());

        tv_view_details.setOnClickListener(v -> startActivity(new Intent(mActivity, MyReferralActivity.class)));
        // Logs the screen opening once per onCreate, which includes recreation after a
        // configuration change.
        Bundle bundle = new Bundle();
        bundle.putString("Referral_SCREEN_OPEN","yes");
        FirebaseAnalytics.getInstance(mContext).logEvent("Referral",bundle);

    }

        /**
         * Builds a new dialog on each call. Each of its two rows starts an ACTION_VIEW intent for
         * a send link aimed at one package.
         */
        private void showdialogWhatsapps() {

        Dialog dialog = new Dialog(ReferralActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        // The layout is inflated with a null root, which is why the InflateParams lint warning is
        // suppressed.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.bottomsheet_whatsapp_share,null,false);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own shape show in place
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        LinearLayout llWhatsappBusiness = view.findViewById(R.id.ll_whatsapp_business);
        LinearLayout llWhatsapp = view.findViewById(R.id.ll_whatsapp);

        llWhatsappBusiness.setOnClickListener(v -> {
            Intent intentWhatsappBusiness = new Intent(Intent.ACTION_VIEW);
            try {
                // The asterisks and triple backticks are the bold and monospace formatting markers
                // of the receiving chat app.
                String text = "I have a good news for your business ! "
                        + "\uD83D\uDCBC" + "\n"+"\n" +" You can generate " + "*Automatic Bills*" + "\uD83E\uDDFE" + ", "
                        + "*Send Reminder SMS*" + "\uD83D\uDCF2" + ", "
                        + "*Collect Payment Online*" + "\uD83D\uDCB3" + " ```and manage your customers on```" + " \uD83D\uDCF1\uD83D\uDDA5\uFE0F." + "\n"+"\n"+" Install Bix42 Billing App " +
                        "now! - https://invite.example/I_am_using_this-BestBillingApp";
                // The phone parameter is empty, so the receiving app lets the user pick a chat.
                // URLEncoder encodes the text as form data: a space becomes "+" and "\n" becomes
                // "%0A".
                String url = "https://api.whatsapp.com/send?phone=" + "" + "&text=" + URLEncoder.encode(text, "UTF-8");
                intentWhatsappBusiness.setPackage("com.whatsapp.w4b");
                intentWhatsappBusiness.setData(Uri.parse(url));
                // If the package is not installed, startActivity throws ActivityNotFoundException,
                // which the catch below logs. The dialog is not dismissed either way.
                startActivity(intentWhatsappBusiness);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        });
        llWhatsapp.setOnClickListener(v -> {
            Intent intentWhatsapp = new Intent(Intent.ACTION_VIEW);
            try {
                String text = "I have a good news for your business ! "
                        + "\uD83D\uDCBC" + "\n"+"\n" +" You can generate " + "*Automatic Bills*" + "\uD83E\uDDFE" + ", "
                        + "*Send Reminder SMS*" + "\uD83D\uDCF2" + ", "
                        + "*Collect Payment Online*" + "\uD83D\uDCB3" + " ```and manage your customers on```" + " \uD83D\uDCF1\uD83D\uDDA5\uFE0F." + "\n"+"\n"+" Install Bix42 Billing App " +
                        "now! - https://invite.example/I_am_using_this-BestBillingApp";
                String url = "https://api.whatsapp.com/send?phone=" + "" + "&text=" + URLEncoder.encode(text, "UTF-8");
                // This builds the same link as the business row and differs only in the target
                // package.
                intentWhatsapp.setPackage(Utility.WHATSAPP_PACKAGE);
                intentWhatsapp.setData(Uri.parse(url));
                startActivity(intentWhatsapp);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

        });
            // The dialog is cancelable, so the back press dismisses it. Neither share row
            // dismisses it.
            dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item){
        // The toolbar's up arrow, enabled in onCreate, closes this screen. Other items go to the
        // default handling.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the referral terms URL and tagline. The content type string passed to createService
     * differs from the one getStats uses.
     */
    private void api_call() {
        UserListInterface referalEarnings = UserListService.createService(
                UserListInterface.class,
                "application/x.cyrovia.v4+json");
        referalEarnings.ref_earnings().enqueue(new Callback<ReferalResponse>() {
            @Override
            public void onResponse(@NotNull Call<ReferalResponse> call, @NotNull Response<ReferalResponse> response) {
                // Stats are requested only after this call completes, on every outcome, so a
                // server error here still lets the counts update.
                getStats();
                scrollView.setVisibility(View.VISIBLE);
                // A non-2xx status or an empty body leaves url_TnC and send_message unset and
                // shows the no-referral message in the intro label.
                if (response.isSuccessful()) {
                    ReferalResponse b = response.body();
                    if (b!=null) {
                        url_TnC = b.getUrl();
                        send_message=b.getTagline();
                    } else {
                            tv_mobile_referal.setText(R.string.no_referal_available);
                    }

                } else {
                        tv_mobile_referal.setText(R.string.no_referal_available);

                }
            }

            @Override
            public void onFailure(@NotNull Call<ReferalResponse> call, @NotNull Throwable t) {
                getStats();
                // IOException covers network failures and JsonSyntaxException covers a body that
                // did not parse. Both show the connect-to-internet message, and any other error
                // shows its own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext,
                            mContext.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
            }
        });
    }
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before anything else runs, so getString
        // calls on this screen resolve against the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
    /**
     * Fetches invitation counts. It is called only from api_call's callbacks, once per outcome.
     */
    private void getStats(){
        UserListInterface userListInterface = UserListService.createService(
                UserListInterface.class,
                "application/x.cyrovia.v6+json");
        Call<InviteStatResponse> call = userListInterface.getInviteStat();

        call.enqueue(new Callback<InviteStatResponse>() {
            @Override
            public void onResponse(@NotNull Call<InviteStatResponse> call, @NotNull Response<InviteStatResponse> response) {
                // Counts are shown only when the body is present and its status code is 1. Any
                // other answer leaves the previous text, which starts as "0".
                if (response.isSuccessful() && response.body()!=null && response.body().getStatusCode()==1) {
                    totalsignup.setText(getString(R.string.invited_friends_signup, response.body().getData().getReferrerUserCount().toString()));
                    totalpremium.setText(getString(R.string.invited_friends_premium, response.body().getData().getPaidUserCount().toString()));
                }
            }
            @Override
            public void onFailure(@NotNull Call<InviteStatResponse> call, @NotNull Throwable t) {
                // Uses the same error mapping as api_call's failure handler, so a network failure
                // that affects both requests shows the message once from each.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext,
                            mContext.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }

            }
        });
    }

}
