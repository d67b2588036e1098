/*
 * Runs a multi-step sign-up form that collects a business name, password, billing preference,
 * customer and agent counts and region, then sends them to the server and finishes login with the
 * returned account data. One click handler on the "next" area advances an integer step counter,
 * checks the current step's input, and shows exactly one of six panels. The back button and the
 * toolbar home button step the counter down the same way, and stepping below zero closes the
 * screen. Picker listeners, radio handlers and text fields keep the selected values in fields
 * until submit reads them all into one request body.
 */
package com.cyrovia.cyrovia.OtpAuthenticator;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CountryInfomation;
import com.cyrovia.cyrovia.model.LoginResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extras read in onCreate must include the role name, since setUpUi switches on it straight away;
 * the user id and mobile number are passed through to the request unchanged.
 */
public class CompleteProfileActivity extends AppCompatActivity {


    private EditText tv_agency_name;
    private EditText etpassword;
    private boolean toggleState = false;
    /**
     * Aliases of this, so anonymous callbacks can refer to the activity without writing
     * CompleteProfileActivity.this.
     */
    private final Context mContext = this;
    private final Activity mActivity = this;
    private LinearLayout ll_profile,ll_billing_pref,ll_region,ll_no_of_customers,ll_agent;
    /**
     * Current step, 0 to 5: 0 business name, 1 password, 2 billing preference, 3 number of
     * customers, 4 number of agents, 5 region. Changed only by the next-click handler and
     * finishBack.
     */
    int counter = 0;
    private boolean isSend;
    private boolean isSendPassword;
    private LinearLayout rl_password;
    private Animation slide_in_right;
    private Animation slide_in_left;
    private String userId;
    private String roleName;
    private String mobNo;
    /**
     * Stays empty if no billing radio button is checked, because the billing step does not
     * validate, so an empty preference can reach submit.
     */
    private String billingPrefrence = "";
    private EditText pf_tv_state_name;
    private EditText pf_tv_city_name;
    private EditText pf_tv_country_name;
    /**
     * Defaults equal the first entry of each picker's labels, so the value sent is still correct
     * if the user never moves a picker.
     */
    private String no_of_customers = "0-100";
    private String no_of_agents = "0";
    private TextView tv_save;
    private CheckBox cb_select_all;
    private ImageView arrow;

    /**
     * Looks up all panels and fields and loads both slide animations before setUpUi runs, because
     * the listeners it installs use these fields and animations.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_complete_profile);
        ll_region = findViewById(R.id.ll_region);
        ll_no_of_customers = findViewById(R.id.ll_no_of_customers);
        pf_tv_state_name = findViewById(R.id.pf_tv_state_name);
        ll_billing_pref = findViewById(R.id.ll_billing_pref);
        pf_tv_city_name = findViewById(R.id.pf_tv_city_name);
        ll_profile = findViewById(R.id.ll_profile);
        ll_agent = findViewById(R.id.ll_agent);
        pf_tv_country_name = findViewById(R.id.pf_tv_country_name);
        arrow = findViewById(R.id.arrow);
        userId = getIntent().getStringExtra(Utility.CUSTOMER_ID);
        roleName = getIntent().getStringExtra("role_name");
        mobNo = getIntent().getStringExtra(Utility.MOBILENO);
        TextView phoneText = findViewById(R.id.txt_phone);
        // Greets the user with the mobile number passed in, so the screen shows which number is
        // being registered.
        phoneText.setText(getString(R.string.hello) + " " + mobNo);
        rl_password = findViewById(R.id.rl_password);
        tv_save = findViewById(R.id.tv_save);
        cb_select_all = findViewById(R.id.cb_select_all);
        // Slide-in-right is played when moving forward and slide-in-left when moving back, on
        // whichever panel becomes visible.
        slide_in_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        slide_in_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
        setUpUi();
    }

    private void setUpUi() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        RelativeLayout relativeLayout = findViewById(R.id.fl_next);
        tv_agency_name = findViewById(R.id.tv_agency_name);
        etpassword = findViewById(R.id.et_password);
        // Chooses the business-name hint from the role code string; any role value without a case
        // keeps the hint from the layout.
        switch (roleName) {
            case "3":
                tv_agency_name.setHint(getString(R.string.role3));
                break;

            case "4":
                tv_agency_name.setHint(getString(R.string.role4));
                break;

            case "5":
                tv_agency_name.setHint(getString(R.string.role5));
                break;

            case "6":
                tv_agency_name.setHint(getString(R.string.role6));
                break;

            case "7":
                tv_agency_name.setHint(getString(R.string.role7));
                break;

            case "8":
                tv_agency_name.setHint(getString(R.string.role8));
                break;
            case "11":
                tv_agency_name.setHint(getString(R.string.role11));
                break;

            case "13":
                tv_agency_name.setHint(getString(R.string.role13));
                break;

            case "14":
                tv_agency_name.setHint(getString(R.string.role14));
                break;
            case "15":
                tv_agency_name.setHint(getString(R.string.role15));
                break;
            case "16":
                tv_agency_name.setHint(getString(R.string.role16));
                break;
        }

        // The stored country code defaults to "+91" when none is saved. Only exact matches of the
        // listed strings fill the country field; any other code leaves it as the layout set it.
        String detectedCountryCode = SharedPreferencesManager.getSharedString(this, "country_code", "+91");
        switch (detectedCountryCode) {
            case "+91":
                pf_tv_country_name.setText("India");
                // For this country, the state field is filled asynchronously from a lookup keyed
                // by the mobile number. If it succeeds, the response's circle value is written
                // into the state field, and the user can still edit it.
                UserListInterface apiInterface = UserListService.createService(UserListInterface.class);
                Call<CountryInfomation.CountryState> call = apiInterface.getState("https://digitalapiproxy.paytm.com/v1/mobile/getopcirclebyrange?number=" + mobNo);
                call.enqueue(new Callback<CountryInfomation.CountryState>() {
                    @Override
                    public void onResponse(Call<CountryInfomation.CountryState> call, Response<CountryInfomation.CountryState> response) {
                        if (response.isSuccessful() && null != response.body()){
                            pf_tv_state_name.setText(response.body().getCircle());
                        }
                    }

                    // A failed lookup is ignored, leaving the state field for the user to fill in
                    // by hand.
                    @Override
                    public void onFailure(Call<CountryInfomation.CountryState> call, Throwable t) {}
                });
                break;
            case "880":
                pf_tv_country_name.setText("Bangladesh");
                break;
            case "977":
                pf_tv_country_name.setText("Nepal");
                break;
        }

        NumberPicker numberpicker_main = findViewById(R.id.numberpicker_main_picker);
        // Picker values run from 0 to 9, one per label, so the value is used directly as the
        // index: value 3 gives "300-500".
        String[] num1 = new String[]{"0-100", "100-300", "300-500", "500-700", "700- 1000", "1000-1500", "1500-2000", "2000-2500", "2500-3000", " 3000 +"};

        numberpicker_main.setMaxValue(9);
        numberpicker_main.setMinValue(0);
        numberpicker_main.setDisplayedValues(num1);

        // Reads the picker's current value rather than newVal; both give the same index here, and
        // the label at that index is stored for submit.
        numberpicker_main.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                int pos = numberpicker_main.getValue();
                no_of_customers = num1[pos];
            }
        });
        NumberPicker numberpicker_agent = findViewById(R.id.numberpicker_agent);
        // Eleven labels for values 0 to 10, so value 10 stores "10+".
        String[] num2 = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10+"};
        numberpicker_agent.setMaxValue(10);
        numberpicker_agent.setMinValue(0);
        numberpicker_agent.setDisplayedValues(num2);

        numberpicker_agent.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                int pos = numberpicker_agent.getValue();
                no_of_agents= num2[pos];
            }
        });

        // Marks the name as edited on the first change; the flag only goes from false to true.
        tv_agency_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!isSend) {
                    isSend = true;
                }
            }
        });

        // The toolbar becomes the action bar so the up arrow shows and its clicks arrive in
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tv_agency_name.requestFocus();
        etpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!isSendPassword) {
                    isSendPassword = true;
                }
            }
        });

        // Handles taps on the eye icon at the right end of the password field to switch between
        // hidden and plain text.
        etpassword.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of the compound drawables is the right-hand drawable; without one there
                // is nothing to hit, so the touch goes on to normal handling.
                Drawable drawableRight = etpassword.getCompoundDrawables()[2];

                if (drawableRight == null) {
                    return false;
                }
                Rect bounds = drawableRight.getBounds();
                if (bounds == null) {
                    return false;
                }
                // The tap counts as on the icon when its x lies within the icon's width left of
                // the right padding: with width 600, right padding 20 and a 48-wide icon, x of 532
                // or more hits.
                if (motionEvent.getX() >= (etpassword.getWidth() - etpassword.getPaddingRight() - bounds.width())) {
                    // With an empty field the tap is not consumed and nothing toggles; otherwise
                    // the transformation and icon are swapped together, so the icon always matches
                    // toggleState.
                    if (!etpassword.getText().toString().isEmpty()) {
                        if (!toggleState) {
                            etpassword.setTransformationMethod(null);
                            toggleState = true;
                            etpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.eye_show, 0);
                        } else {
                            etpassword.setTransformationMethod(new PasswordTransformationMethod());
                            toggleState = false;
                            etpassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.eye_hide, 0);
                        }
                        // Returning true consumes the tap so it does not also move the cursor;
                        // every other case returns false.
                        return true;
                    }
                }
            }
            return false;
        });

        // Advances one step per click. The counter is raised first, and a failed check sets it
        // back so the next click retries the same step.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counter++;
                // Past the last step, the counter is held at 5 and the form is sent. A second
                // click while a request is pending sends again, since nothing blocks repeat
                // submits.
                if (counter > 5) {
                    counter = 5;
                    arrow.setBackgroundResource(R.drawable.tick);
                    arrow.setRotation(0f);
                    submit();
                    return;
                }

                if (counter == 1) {
                    // A blank or whitespace-only business name keeps the user on step 0.
                    if(TextUtils.isEmpty(tv_agency_name.getText().toString().trim()))
                    {
                        counter = 0;
                        Toast.makeText(CompleteProfileActivity.this,getString(R.string.enter_business_name),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    rl_password.startAnimation(slide_in_right);
                    rl_password.setVisibility(View.VISIBLE);
                    ll_profile.setVisibility(View.GONE);
                    ll_billing_pref.setVisibility(View.GONE);
                    ll_region.setVisibility(View.GONE);
                    ll_no_of_customers.setVisibility(View.GONE);
                    ll_agent.setVisibility(View.GONE);
                    etpassword.requestFocus();
                } else if(counter == 2)
                {
                    // The password must be non-blank and, after trimming, at least 6 characters;
                    // either failure sets the counter back to 1. The untrimmed text is what gets
                    // sent.
                    if(TextUtils.isEmpty(etpassword.getText().toString().trim()))
                    {
                        counter = 1;
                        Toast.makeText(CompleteProfileActivity.this,getString(R.string.enter_password),Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(!(etpassword.getText().toString().trim().length() >= 6))
                    {
                        counter = 1;
                        Toast.makeText(CompleteProfileActivity.this,getString(R.string.password_check),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ll_billing_pref.startAnimation(slide_in_right);
                    rl_password.setVisibility(View.GONE);
                    ll_profile.setVisibility(View.GONE);
                    ll_billing_pref.setVisibility(View.VISIBLE);
                    ll_region.setVisibility(View.GONE);
                    ll_no_of_customers.setVisibility(View.GONE);
                    ll_agent.setVisibility(View.GONE);
                }else if(counter == 3)
                {
                    ll_no_of_customers.startAnimation(slide_in_right);
                    rl_password.setVisibility(View.GONE);
                    ll_profile.setVisibility(View.GONE);
                    ll_billing_pref.setVisibility(View.GONE);
                    ll_region.setVisibility(View.GONE);
                    ll_no_of_customers.setVisibility(View.VISIBLE);
                    ll_agent.setVisibility(View.GONE);
                }else if(counter == 4)
                {
                    ll_agent.startAnimation(slide_in_right);
                    rl_password.setVisibility(View.GONE);
                    ll_profile.setVisibility(View.GONE);
                    ll_billing_pref.setVisibility(View.GONE);
                    ll_region.setVisibility(View.GONE);
                    ll_no_of_customers.setVisibility(View.GONE);
                    ll_agent.setVisibility(View.VISIBLE);
                }
                else if(counter == 5)
                {
                    ll_region.startAnimation(slide_in_right);
                    rl_password.setVisibility(View.GONE);
                    ll_profile.setVisibility(View.GONE);
                    ll_billing_pref.setVisibility(View.GONE);
                    ll_region.setVisibility(View.VISIBLE);
                    ll_no_of_customers.setVisibility(View.GONE);
                    ll_agent.setVisibility(View.GONE);
                    // On the region step the label switches to save and the arrow is hidden.
                    // finishBack restores both when stepping back to 4.
                    tv_save.setText(getString(R.string.save));
                    arrow.setBackgroundResource(R.drawable.tick);
                    arrow.setRotation(0f);
                    arrow.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Steps the counter down and shows the panel for the new step. From step 0 the counter reaches
     * -1 and the activity finishes; no branch matches -1, so nothing else changes.
     */
    private void finishBack() {
        counter--;
        if (counter <= -1) {
            finish();
        }
       if(counter == 0)
       {
           ll_profile.startAnimation(slide_in_left);
           ll_profile.setVisibility(View.VISIBLE);
           ll_billing_pref.setVisibility(View.GONE);
           ll_region.setVisibility(View.GONE);
           rl_password.setVisibility(View.GONE);
           ll_no_of_customers.setVisibility(View.GONE);
           ll_agent.setVisibility(View.GONE);
           tv_agency_name.requestFocus();
       }else if(counter == 1)
       {
           rl_password.startAnimation(slide_in_left);
           ll_profile.setVisibility(View.GONE);
           ll_billing_pref.setVisibility(View.GONE);
           ll_region.setVisibility(View.GONE);
           rl_password.setVisibility(View.VISIBLE);
           ll_no_of_customers.setVisibility(View.GONE);
           ll_agent.setVisibility(View.GONE);
           etpassword.requestFocus();
       }else if(counter == 2)
       {
           ll_billing_pref.startAnimation(slide_in_left);
           ll_profile.setVisibility(View.GONE);
           ll_billing_pref.setVisibility(View.VISIBLE);
           ll_region.setVisibility(View.GONE);
           ll_no_of_customers.setVisibility(View.GONE);
           ll_agent.setVisibility(View.GONE);
       }else if(counter == 3)
       {
           ll_profile.setVisibility(View.GONE);
           ll_billing_pref.setVisibility(View.GONE);
           ll_region.setVisibility(View.GONE);
           rl_password.setVisibility(View.GONE);
           ll_no_of_customers.startAnimation(slide_in_left);
           ll_no_of_customers.setVisibility(View.VISIBLE);
           ll_agent.setVisibility(View.GONE);
       }
       else if(counter == 4)
       {
           ll_agent.startAnimation(slide_in_left);
           ll_profile.setVisibility(View.GONE);
           rl_password.setVisibility(View.GONE);
           ll_billing_pref.setVisibility(View.GONE);
           ll_region.setVisibility(View.GONE);
           ll_no_of_customers.setVisibility(View.GONE);
           ll_agent.setVisibility(View.VISIBLE);
           // Leaving the region step backwards restores the arrow icon, shows it again, turns it
           // back to 270 degrees and resets the label to next step.
           arrow.setBackgroundResource(R.drawable.white_arrow);
           arrow.setVisibility(View.VISIBLE);
           arrow.setRotation(270f);
           tv_save.setText(getString(R.string.next_step));
       }
    }

    /**
     * The system back button moves back one step rather than closing the screen at once.
     */
    @Override
    public void onBackPressed() {
        finishBack();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it present.
        getMenuInflater().inflate(R.menu.menu_login_signup, menu);
        return true;
    }

    /**
     * Wraps the base context through LocaleHelper before the activity is set up, so every
     * getString call uses the chosen language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar up arrow behaves like the back button. Every item still goes on to the
        // superclass handler afterwards.
        if (id == android.R.id.home) {
            finishBack();
        } else if (id == R.id.action_language) {
            Utility.chooseLanguage(this, null, null, null, null, null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public with a single View parameter, the form Android requires for a handler named in a
     * layout's onClick attribute. The preference is set only when the clicked button ends up
     * checked, so the last checked option wins.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        if (view.getId() == R.id.rb_noAutomatic) {
            if (checked) {
                billingPrefrence = "I want to renew my customers manually";
            }
        } else if (view.getId() == R.id.rb_daily) {
            if (checked) {
                billingPrefrence = "I want to renew my customers daily, as per their expiry date";
            }
        } else if (view.getId() == R.id.rb_monthend) {
            if (checked) {
                billingPrefrence = "I want to renew my customers on month end";
            }
        }
    }

    /**
     * Sends the collected profile as a key-value body. Name text fills both distributor_name and
     * name, and area, pincode, lat_lng and referral are always sent empty.
     */
    private void submit() {
        Map<String, Object> sendBody = new HashMap<>();
        sendBody.put("user_id", userId);
        sendBody.put("role_name", roleName);
        sendBody.put("distributor_name", tv_agency_name.getText().toString().trim());
        sendBody.put("name", tv_agency_name.getText().toString().trim());
        sendBody.put("area", "");
        sendBody.put("city",pf_tv_city_name.getText().toString().trim());
        sendBody.put("country", pf_tv_country_name.getText().toString().trim());
        sendBody.put("state", pf_tv_state_name.getText().toString().trim());
        sendBody.put("pincode","");
        sendBody.put("lat_lng", "");
        sendBody.put("mobile", mobNo);
        sendBody.put("password", etpassword.getText().toString());
        sendBody.put("referral", "");
        sendBody.put("form_pref_no_of_customer",no_of_customers);
        sendBody.put("form_pref_no_of_agent",no_of_agents);
        sendBody.put("form_pref_billing_type",billingPrefrence);
        // The checkbox state is sent as the integer 1 or 0, not as a boolean.
        if(cb_select_all.isChecked())
        {
            sendBody.put("whatsapp_consent",1);
        }else
        {
            sendBody.put("whatsapp_consent",0);
        }

        //progress dialog
        Utility.showProgressDialog(CompleteProfileActivity.this, getString(R.string.login_progress_label));
        // The service is created with a custom media type string, which the service factory uses
        // for this request.
        UserListInterface apiInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v9+json");
        Call<LoginResponse> verifyForgetOTPRespCall = apiInterface.completeProfile(sendBody);
        verifyForgetOTPRespCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                Utility.hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse loginResponse = response.body();
                    Bundle userloginbundle_activity = new Bundle();
                    // A nonzero status code means success. A zero code shows the server's message
                    // in a dialog and leaves the user on the region step so they can try again.
                    if (loginResponse.getStatus_code() != 0) {

                        // The account is named by the mobile number under type "com.cyrovia",
                        // and the returned token is its auth token.
                        userloginbundle_activity.putString(AccountManager.KEY_ACCOUNT_NAME, mobNo);
                        userloginbundle_activity.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.cyrovia");
                        userloginbundle_activity.putString(AccountManager.KEY_AUTHTOKEN, loginResponse.getToken());

                        // Nested bundle with the user fields from the response, stored under
                        // "userdata" in the result. The "mobile" key is written twice with the
                        // same value.
                        Bundle userloginbundle = new Bundle();
                        userloginbundle.putInt("did", loginResponse.getDid());
                        userloginbundle.putString("mobile", loginResponse.getMobileNo());
                        userloginbundle.putString("name", loginResponse.getName());
                        userloginbundle.putString("signature_text", loginResponse.getSignature_text());
                        userloginbundle.putString("paytm", loginResponse.getPaytm());
                        userloginbundle.putString("vpa", loginResponse.getVpa());
                        userloginbundle.putString("earnings", loginResponse.getEarnings());
                        userloginbundle.putString("message_name",loginResponse.getMessage_name());
                        userloginbundle.putString("message_number",loginResponse.getMessage_number());
                        userloginbundle.putString("plan_end_date",loginResponse.getPlan_end_date());
                        userloginbundle.putInt("grace_period",loginResponse.getGrace_period());
                        userloginbundle.putString("role_name",loginResponse.getRole_name());
                        userloginbundle.putString("parent_role",loginResponse.getParent_role());
                        userloginbundle.putString("address",loginResponse.getAddress());
                        userloginbundle.putString("country_code",loginResponse.getCountry_code());
                        userloginbundle.putString("mobile",loginResponse.getMobileNo());
                        userloginbundle.putString("currency_name",loginResponse.getCurrency_name());
                        userloginbundle.putString("currency_symbol",loginResponse.getCurrency_symbol());
                        userloginbundle.putString("currency_position",loginResponse.getCurrency_position());
                        userloginbundle.putString("referral_code",loginResponse.getReferral_code());
                        // The billing flag is stored under the preference manager's key constant,
                        // not a literal string.
                        userloginbundle.putInt(SharedPreferencesManager.KEY_AUTOMATIC_BILLING, loginResponse.getBilling_type_flag());
                        userloginbundle_activity.putBundle("userdata", userloginbundle);
                        // The password entered is added to the result bundle next to the account
                        // name, type and token.
                        userloginbundle_activity.putString("USER_PASS",etpassword.getText().toString());

                        Utility.SendDataAccountCreated(CompleteProfileActivity.this, loginResponse.getRole_name(), loginResponse.getName(), loginResponse.getDid(), loginResponse.getPlan_name(), loginResponse.getPlan_id(), true, loginResponse.getMobileNo());
                        final Intent result = new Intent();
                        result.putExtras(userloginbundle_activity);
                        // The result is set on this activity and also handed to
                        // Utility.finishLogin together with the activity.
                        setResult(RESULT_OK, result);

                        Utility.finishLogin(CompleteProfileActivity.this, result);
                    } else {
                        CheckConstraint.getbuilder(mContext, loginResponse.getMessage());
                    }
                } else {
                    // An HTTP error or an empty body shows the HTTP status message instead of a
                    // server message.
                    CheckConstraint.getbuilder(mContext, response.message());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Utility.hideProgressDialog();
                // Network failures and bodies that cannot be parsed as JSON both show the
                // connect-to-internet message; any other error shows its own message text.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(mContext, t.getMessage());
                }
            }
        });


    }
    /**
     * Opens the terms screen with the privacy link resource as its URL extra; like the radio
     * handler, its View parameter suits a layout onClick attribute.
     */
    public void openUrl(View view) {
        Intent webIntent = new Intent(mActivity, TermsAndConditionActivity.class);
        webIntent.putExtra(Utility.SEND_TnC_URL, getString(R.string.link_privacy));
        startActivity(webIntent);
    }
}
