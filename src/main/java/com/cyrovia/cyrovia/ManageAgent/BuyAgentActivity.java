/*
 * Lets the user choose a quantity and pay for either agents or company limit, depending on whether
 * the BUY_TYPE extra equals "company". The unit rate comes from the AGENT_RATE int extra, and the
 * pay button label is recomputed as quantity times rate whenever the quantity text changes.
 * Pressing pay with a positive quantity requests a payment link from the matching endpoint. The
 * link opens in Chrome, or in any browser if Chrome is not installed, and then the screen closes.
 */
package com.cyrovia.cyrovia.ManageAgent;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuyAgentActivity extends AppCompatActivity {
    private Button btpay;
    private EditText tvquantity;
    private ProgressDialog pd;
    /**
     * Unit rate, set only when the launching intent has extras. All price labels multiply this by
     * the quantity.
     */
    private Float amount;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_agent);
        btpay = findViewById(R.id.bt_pay);
        ImageButton tvaddquantity = findViewById(R.id.tv_add_quantity);
        tvquantity = findViewById(R.id.tv_quantity);
        ImageButton tvsub = findViewById(R.id.tv_sub);
        TextView label = findViewById(R.id.label_des);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getIntent().getExtras() != null) {
            // The rate arrives as an int and is widened to Float. A missing key reads as 0 from
            // getInt, giving a zero price.
            amount = Float.valueOf(getIntent().getExtras().getInt(Utility.AGENT_RATE));
            type = getIntent().getExtras().getString(Utility.BUY_TYPE);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        // Case is ignored, so "Company" also matches. Any other value, including the "agent" sent
        // by AgentListActivity, takes the agent path.
        if (type.equalsIgnoreCase("company")) {
            getSupportActionBar().setTitle(R.string.label_buy_company_limit);
            label.setText(R.string.set_company_quantity);
        } else {
            getSupportActionBar().setTitle(R.string.title_buy_agent);
            label.setText(R.string.set_agent_quantity);
        }

        // Initial label is the price of one unit; with rate 250, the label shows 250 formatted by
        // Utility.format_amount_in_cur.
        btpay.setText(getString(R.string.pay, Utility.format_amount_in_cur(1 * amount)));

        tvaddquantity.setOnClickListener(view -> {
            // Plus on an empty field starts the quantity at 1; otherwise the current number is
            // increased by one.
            if (TextUtils.isEmpty(tvquantity.getText().toString())) {
                tvquantity.setText(String.valueOf(1));
            } else {
                Integer quantity = Integer.parseInt(tvquantity.getText().toString());
                quantity = quantity + 1;
                tvquantity.setText(String.valueOf(quantity));
            }
        });

        // Minus on an empty field writes 0. Otherwise it decrements only while the result stays at
        // least 0: "1" becomes "0", and "0" is left unchanged.
        tvsub.setOnClickListener(view -> {
            if (TextUtils.isEmpty(tvquantity.getText().toString())) {
                tvquantity.setText(NumberFormat.getInstance().format(0));
            } else {
                int quantity = Integer.parseInt(tvquantity.getText().toString());
                quantity = quantity - 1;
                if (quantity > -1)
                    tvquantity.setText(String.valueOf(quantity));
            }
        });

        tvquantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (!TextUtils.isEmpty(charSequence)) {
                        Integer quantity = Integer.parseInt(charSequence.toString());
                        btpay.setText(BuyAgentActivity.this.getString(R.string.pay, Utility.format_amount_in_cur(quantity * amount)));
                    } else {
                        btpay.setText(BuyAgentActivity.this.getString(R.string.pay, Utility.format_amount_in_cur(0 * amount)));
                    }
                } catch (Exception e) {
                    try {
                        if (!TextUtils.isEmpty(charSequence)) {
                            Integer quantity = Integer.parseInt(charSequence.toString());
                            btpay.setText(BuyAgentActivity.this.getString(R.string.pay, Utility.format_amount_in_cur(quantity * amount)));
                        } else {
                            btpay.setText(BuyAgentActivity.this.getString(R.string.pay, Utility.format_amount_in_cur(0 * amount)));
                        }
                    } catch (Exception exception) {
                        Log.d("Exception", e.toString());

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Pay does nothing unless the field is non-empty and parses to a value above 0, so "0" is
        // ignored.
        btpay.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(tvquantity.getText())) {
                if (Integer.parseInt(tvquantity.getText().toString()) > 0) {
                    buyAgent();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen directly.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Shows a blocking dialog, posts the quantity to the company or agent payment-link endpoint,
     * and opens the returned link.
     */
    private void buyAgent() {
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        Map<String, Object> map = new HashMap<>();
        // The quantity is sent as the raw text of the field, not as a number.
        map.put("qty", tvquantity.getText().toString());
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        Call<AddAgentActivity.GetAgentCountAndPaymentResponse> call;
        // Both endpoints return the same response type, so one callback handles either purchase
        // type.
        if (type.equalsIgnoreCase("company")) {
            call = uli.getPaymentLinkCompany(map);
        } else {
            call = uli.getPaymentLink(map);
        }

        call.enqueue(new Callback<AddAgentActivity.GetAgentCountAndPaymentResponse>() {
            @Override
            public void onResponse(Call<AddAgentActivity.GetAgentCountAndPaymentResponse> call, Response<AddAgentActivity.GetAgentCountAndPaymentResponse> response) {
                Utility.dismissProgressDialog(BuyAgentActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    // A link is opened only for status code 1 with a non-empty link. Otherwise the
                    // dialog is dismissed and nothing else happens.
                    if (response.body().getStatusCode() == 1) {
                        String url = response.body().getData().getPayment_link();
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // The view intent starts in a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The intent is first restricted to the Chrome package. If Chrome is
                            // missing, startActivity throws ActivityNotFoundException and the
                            // catch retries with no package set.
                            intent.setPackage("com.android.chrome");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                // Chrome browser presumably not installed so allow user to choose instead
                                intent.setPackage(null);
                                startActivity(intent);
                            }
                            // The screen closes once the browser is launched, so going back does
                            // not return to this purchase form.
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AddAgentActivity.GetAgentCountAndPaymentResponse> call, Throwable t) {
                Utility.dismissProgressDialog(BuyAgentActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(BuyAgentActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(BuyAgentActivity.this, t.getMessage());
                }
            }
        });
    }
}
