/*
 * Shows a settings screen that loads stored billing, tax, SMS reminder and date-range choices from
 * SharedPreferencesManager into widgets, lets the user change them, and sends them with
 * UpdateAccountDetail when save is tapped. onCreate reads the stored values into the int fields
 * gstType, billType, isGenerate and billDays. The setup methods then check the matching widgets
 * and attach listeners that rewrite those same fields as the user changes a choice. api_call packs
 * those fields and the text inputs into a BhimPaytmModel and writes the values back into shared
 * preferences only when the server answers with status code 1. Editing the signature redraws two
 * sample reminder messages as the user types.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.BhimPaytmModel;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.model.ProfileModelNew.Data;
import com.cyrovia.cyrovia.model.ProfileModelNew.ProfileModelNew;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.UpdateProfile.UpdateProfile;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSettingActivity extends AppCompatActivity {

    /**
     * Two previews of the reminder SMS; the aSwitch listener keeps one visible and hides the
     * other.
     */
    private TextView tv_balance_msg, tv_payment_msg;
    private EditText et_sig_text, et_pref_name, et_pref_mobile;
    /**
     * Sample values taken from string resources in onCreate; setBalanceText and setPaymentText
     * format them into the previews, so they must be assigned before either of those runs.
     */
    private String s_cust_name, s_last_bill_date, s_last_payment_amt,
            s_last_payment_date, s_outstanding_amt;

    public MarshMallowPermission marshMallowPermission;
    /**
     * Values sent to the server. gstType is 0 for no GST, 1 for CSGST and 2 for IGST. billType is
     * 1 for prepaid and 0 for postpaid. isGenerate is 1 only while the generate checkbox is
     * ticked. billDays is 0 for monthly, a positive day count for custom, or minus the month count
     * for month-to-month.
     */
    private int gstType = 0, billType, isGenerate = 0, billDays = 0;

    private RadioButton rb_recordDate, rb_createDate;
    private SwitchCompat aSwitch;
    private AppCompatButton btn_save;
    private FrameLayout fl_billingFreq, fl_gstType;
    /**
     * Filled by getProfileDetails from the fetched profile when that request returns data.
     */
    private final UpdateProfile updateProfile = new UpdateProfile();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.user_setting);
        }
        // Resets the scroll position to the top so the screen opens at its first section.
        ScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.scrollTo(0, 0);
        scrollView.pageScroll(View.FOCUS_UP);
        scrollView.smoothScrollTo(0, 0);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setText(getString(R.string.label_update));
        fl_billingFreq = findViewById(R.id.fl_billingFreq);
        fl_gstType = findViewById(R.id.fl_gstType);
        et_sig_text = findViewById(R.id.et_sig_text);
        et_pref_mobile = findViewById(R.id.et_pref_mobile);
        et_pref_name = findViewById(R.id.et_pref_name);
        tv_balance_msg = findViewById(R.id.tv_balance_msg_display);
        tv_payment_msg = findViewById(R.id.tv_payment_msg_display);
        aSwitch = findViewById(R.id.aswitch);

        // Starts an asynchronous fetch; its result only fills updateProfile, so the widget setup
        // below runs without waiting for it.
        getProfileDetails();

        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tv_payment_msg.setVisibility(View.GONE);
                tv_balance_msg.setVisibility(View.VISIBLE);
            } else {
                tv_balance_msg.setVisibility(View.GONE);
                tv_payment_msg.setVisibility(View.VISIBLE);
            }
        });
        btn_save.setOnClickListener(v -> {
            // Disabled until a callback in api_call turns it back on, so repeated taps don't send
            // overlapping updates.
            btn_save.setEnabled(false);
            api_call();
        });

        // When nothing is stored, cable and ISP roles default to bill type 1 (prepaid) and other
        // roles to 0. The same rule applies to gst_type below.
        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()) {
            billType = SharedPreferencesManager.getSharedInt(this, "bill_type", 1);
        } else {
            billType = SharedPreferencesManager.getSharedInt(this, "bill_type", 0);
        }

        billDays = SharedPreferencesManager.getSharedInt(this, "bill_frequency", 0);
        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()) {
            gstType = SharedPreferencesManager.getSharedInt(this, "gst_type", 1);
        } else {
            gstType = SharedPreferencesManager.getSharedInt(this, "gst_type", 0);
        }
        // The stored values must be read before the three setup calls, because those calls check
        // radio buttons according to the fields.
        isGenerate = SharedPreferencesManager.getSharedInt(this, "generate_bill", 0);
        setupGSTType();
        setUpUiForBillType();
        setUpUiForBillFrequency();
        SetupRole();

        // Prefills the SMS display name, number and signature from shared preferences; the
        // signature defaults to an empty string.
        String pref_name = SharedPreferencesManager.getSmsDisplayName();
        String pref_mobile = SharedPreferencesManager.getSmsDisplayNumber();
        String sig_text = SharedPreferencesManager.getSharedPreferences(this)
                .getString("sig_text", "");
        // Balance message is the default type. When this changes the switch state, the listener
        // registered above swaps which preview is visible.
        setToggleButton(SharedPreferencesManager.getSharedInt(this,
                "reminder_message_type",
                SharedPreferencesManager.VALUE_BALANCE_MESSAGE));
        et_pref_name.setText(pref_name);
        et_pref_mobile.setText(pref_mobile);
        et_sig_text.setText(sig_text);
        // Attached only after setText, so the initial fill does not redraw the previews before the
        // sample strings below are assigned.
        et_sig_text.addTextChangedListener(onSignatureTextChanged);

        s_cust_name = getString(R.string.Sample_bill_name);
        s_last_bill_date = getString(R.string.sample_last_bill_date);
        // The payment date sample is itself wrapped in the payment_date format string.
        s_last_payment_date = getString(R.string.payment_date, getString(R.string.sample_last_payment_date));
        s_last_payment_amt = getString(R.string.sample_last_payment_amt);
        s_outstanding_amt = getString(R.string.sample_outstanding_amt);
        // Both previews start out with the stored signature.
        setBalanceText(sig_text);
        setPaymentText(sig_text);
        rb_recordDate = findViewById(R.id.rb_recordDate);
        rb_createDate = findViewById(R.id.rb_createDate);
        // A stored value of 0, or no stored value, selects the created date; any other value
        // selects the record date.
        if (SharedPreferencesManager.getSharedInt(this, "data_show_on_date_range", 0) == 0) {
            rb_createDate.setChecked(true);
            rb_recordDate.setChecked(false);
        } else {
            rb_createDate.setChecked(false);
            rb_recordDate.setChecked(true);
        }
        // Each button unchecks the other when it is checked, so at most one date option stays
        // selected.
        rb_recordDate.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rb_createDate.setChecked(false);

            }
        });
        rb_createDate.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rb_recordDate.setChecked(false);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed. The result of the superclass method
        // is returned in every case.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity and runs any shared element return transition instead of the
        // default back behaviour.
        supportFinishAfterTransition();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper.onAttach before the activity uses it, so every
        // getString in this class reads resources through the wrapped context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Fetches the account profile and copies its fields into updateProfile. A non-cancelable
     * progress dialog blocks the screen until either callback dismisses it. A reply that is
     * unsuccessful, has no body or has no data only dismisses the dialog. A failure shows a dialog
     * message.
     */
    private void getProfileDetails() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);

        pd.show();
        GetRequest getRequest = new GetRequest(0);
        // Requests with the v6 API media type; the update in api_call uses v4.
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        service.FetchProfile(getRequest).enqueue(new Callback<ProfileModelNew>() {
            @Override
            public void onResponse(Call<ProfileModelNew> call, Response<ProfileModelNew> response) {
                Utility.dismissProgressDialog(UserSettingActivity.this, pd);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getData() != null) {
                        // Stores the restore id from the profile under Utility's restore id key
                        // before the remaining fields are copied.
                        SharedPreferencesManager.setSharedString(UserSettingActivity.this,
                                Utility.FRESH_CHAT_RESTORE_ID, response.body().getData().getFreshChatRestoreId());
                        Data data = response.body().getData();
                        updateProfile.setAddress(data.getAddress());
                        updateProfile.setBillFrequency(data.getBillFrequency());
                        updateProfile.setBillType(data.getBillType());
                        updateProfile.setDistributorName(data.getDistributorName());
                        updateProfile.setGenerateBill(data.getGenerateBill());
                        updateProfile.setGstType(data.getGstType());
                        updateProfile.setName(data.getName());
                        updateProfile.setPaytm(String.valueOf(data.getPaytm()));
                        updateProfile.setSendMsg(data.getSendMsg());
                        updateProfile.setSignatureText(data.getSignatureText());
                        updateProfile.setSendMsg(data.getSendMsg());
                        updateProfile.setVendorGstNo(data.getVendorGstNo());
                        updateProfile.setVpa(data.getVpa());
                        updateProfile.setOfficeContactNo(data.getOfficeContactNo());
                        updateProfile.setLatLng(data.getLatLng());
                        updateProfile.setState(data.getState());
                        updateProfile.setPincode(data.getPincode());
                        updateProfile.setOfficeTiming(data.getOfficeTiming());
                        updateProfile.setData_show_on_date_range(data.getData_show_on_date_range());
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileModelNew> call, Throwable t) {
                Utility.dismissProgressDialog(UserSettingActivity.this, pd);
                // Network errors and JSON parse errors both show the connect-to-internet message;
                // any other error shows the throwable's own message.
                if (t instanceof IOException || t instanceof
                        JsonSyntaxException) {
                    CheckConstraint.getbuilder(UserSettingActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(UserSettingActivity.this, t.getMessage());
                }
            }
        });
    }

    /**
     * Shows the GST and billing frequency sections for roles "5", "11", "6", "16", "7" and "8",
     * compared ignoring case, and hides both for every other role.
     */
    private void SetupRole() {
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
            fl_gstType.setVisibility(View.VISIBLE);
            fl_billingFreq.setVisibility(View.VISIBLE);
        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("16") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("7") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("8")) {
            fl_gstType.setVisibility(View.VISIBLE);
            fl_billingFreq.setVisibility(View.VISIBLE);
        } else {
            fl_gstType.setVisibility(View.GONE);
            fl_billingFreq.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the balance reminder preview from the sample values, the SMS display name and the
     * given signature, with the currency symbol prefixed to both amounts. The coaching role uses
     * the send_message_fee template and every other role uses send_message, with the same
     * arguments in the same order.
     */
    private void setBalanceText(String msg) {
        if (SharedPreferencesManager.isRoleCoaching()) {
            tv_balance_msg.setText(getString(R.string.send_message_fee, s_cust_name, s_last_bill_date,
                    Utility.getCurrencySymbol() + s_outstanding_amt,
                    Utility.getCurrencySymbol() + s_last_payment_amt,
                    s_last_payment_date, SharedPreferencesManager.getSmsDisplayName(), msg));
        } else {
            tv_balance_msg.setText(getString(R.string.send_message, s_cust_name, s_last_bill_date,
                    Utility.getCurrencySymbol() + s_outstanding_amt,
                    Utility.getCurrencySymbol() + s_last_payment_amt,
                    s_last_payment_date, SharedPreferencesManager.getSmsDisplayName(), msg));
        }
    }

    /**
     * Formats the payment reminder preview, which takes only the customer name, payment amount,
     * payment date, display name and signature.
     */
    private void setPaymentText(String msg) {
        tv_payment_msg.setText(getString(R.string.send_payment_message, s_cust_name,
                Utility.getCurrencySymbol() + s_last_payment_amt, s_last_payment_date,
                SharedPreferencesManager.getSmsDisplayName(), msg));
    }

    /**
     * Sends the current settings to the server. The distributor name comes from shared
     * preferences, auto_message is always 0, and the bill, GST and frequency values come from the
     * fields kept up to date by the listeners. On status code 1 each sent value is saved locally,
     * together with the reminder type from the switch. The outcome is passed through responseUI to
     * Utility.postExecuteResult. A network failure shows a dialog instead.
     */
    private void api_call() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.updating));
        pd.show();
        String dist_name = SharedPreferencesManager.getSharedString(this, "distributor_name", "");
        // Text inputs are copied into finals, so the strings saved on success are the ones that
        // were sent even if the user edits the fields during the request.
        final String pref_name = et_pref_name.getText().toString();
        final String pref_mobile = et_pref_mobile.getText().toString();
        final String sig_text = et_sig_text.getText().toString();
        int billingFlag = SharedPreferencesManager
                .getSharedInt(this, SharedPreferencesManager.KEY_AUTOMATIC_BILLING, 0);
        BhimPaytmModel model = new BhimPaytmModel();
        model.setName(dist_name);
        model.setAuto_message(0);
        model.setSignature_text(sig_text);
        model.setGst_type(gstType);
        model.setBill_type(billType);
        model.setBill_frequency(billDays);
        model.setGenerate_bill(isGenerate);
        model.setBilling_type_flag(billingFlag);
        // Sends 0 for the created date and 1 for the record date; if neither button is checked,
        // the model keeps its own default.
        if (rb_createDate.isChecked()) {
            model.setData_show_on_date_range(0);
        } else if (rb_recordDate.isChecked()) {
            model.setData_show_on_date_range(1);
        }
        // The SMS shoot days value is not edited here. It is sent as a string and saved back
        // unchanged when the update succeeds.
        final int smsShootDays = SharedPreferencesManager.getSharedInt(this, SharedPreferencesManager.KEY_SHOOT_SMS_DAYS);
        model.setSms_shoot_days(String.valueOf(smsShootDays));
        model.setMessage_mobile(pref_mobile);
        model.setMessage_name(pref_name);
        UserListInterface service = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        service.UpdateAccountDetail(model).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                btn_save.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    // Only a status code of 1 counts as success; any other code shows the server's
                    // message and saves nothing locally.
                    if (response.body().getStatus_code() == 1) {
                        SharedPreferencesManager.setSharedString(UserSettingActivity.this,
                                "distributor_name", dist_name);
                        SharedPreferencesManager.setSharedString(UserSettingActivity.this,
                                "sig_text", sig_text);

                        SharedPreferencesManager.setSharedInt(UserSettingActivity.this,
                                "bill_type", billType);
                        SharedPreferencesManager.setSharedInt(UserSettingActivity.this,
                                "bill_frequency", billDays);
                        SharedPreferencesManager.setSharedInt(UserSettingActivity.this,
                                "gst_type", gstType);
                        SharedPreferencesManager.setSharedInt(UserSettingActivity.this,
                                "generate_bill", isGenerate);
                        SharedPreferencesManager.setSharedInt(UserSettingActivity.this, SharedPreferencesManager.KEY_SHOOT_SMS_DAYS, smsShootDays);
                        SharedPreferencesManager.setSharedString(UserSettingActivity.this, "message_name", pref_name);
                        SharedPreferencesManager.setSharedString(UserSettingActivity.this, "message_number", pref_mobile);

                        if (rb_createDate.isChecked()) {
                            SharedPreferencesManager.setSharedInt(UserSettingActivity.this, "data_show_on_date_range", 0);
                        } else if (rb_recordDate.isChecked()) {
                            SharedPreferencesManager.setSharedInt(UserSettingActivity.this, "data_show_on_date_range", 1);
                        }
                        // The reminder type is not part of the request; it is only stored locally.
                        // A checked switch means balance messages and an unchecked one means
                        // payment messages.
                        int messageType;
                        if (aSwitch.isChecked()) {
                            messageType = SharedPreferencesManager.VALUE_BALANCE_MESSAGE;
                        } else {
                            messageType = SharedPreferencesManager.VALUE_PAYMENT_MESSAGE;
                        }
                        SharedPreferencesManager.setSharedInt(UserSettingActivity.this,
                                "reminder_message_type", messageType);

                        responseUI.setMessage(getString(R.string.details_update_success));
                        responseUI.setStatus_code(1);
                        // Called only after a successful update, once every local value has been
                        // written.
                        Utility.profileIndex(UserSettingActivity.this);
                    } else {
                        btn_save.setEnabled(true);
                        responseUI.setMessage(response.body().getMessage());
                        responseUI.setStatus_code(0);
                    }
                } else {
                    // For a non-successful HTTP reply, the HTTP status message is shown and status
                    // 0 is reported.
                    responseUI.setMessage(response.message());
                    responseUI.setStatus_code(0);
                }
                btn_save.setEnabled(true);
                Utility.dismissProgressDialog(UserSettingActivity.this, pd);
                Utility.postExecuteResult(UserSettingActivity.this, UserSettingActivity.this, responseUI);
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                btn_save.setEnabled(true);
                if (t instanceof IOException || t instanceof
                        JsonSyntaxException) {
                    CheckConstraint.getbuilder(UserSettingActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(UserSettingActivity.this, t.getMessage());
                }
                Utility.dismissProgressDialog(UserSettingActivity.this, pd);
            }
        });
    }

    /**
     * Redraws both previews after every signature edit, so the sample messages always end with the
     * current text; the other two callbacks do nothing.
     */
    private final TextWatcher onSignatureTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            setBalanceText(editable.toString());
            setPaymentText(editable.toString());
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    };
    /**
     * One instance is reused for every save. Each reply overwrites its message and status code
     * before it is posted.
     */
    private final UpdateGenralResponse responseUI = new UpdateGenralResponse();

    private void setToggleButton(int messageType) {
        // Any value other than VALUE_BALANCE_MESSAGE leaves the switch unchecked, which selects
        // the payment preview.
        aSwitch.setChecked(messageType == SharedPreferencesManager.VALUE_BALANCE_MESSAGE);
    }

    /**
     * Binds the GST radio group to gstType and to its description text. Outside the +91 country
     * code the two remaining buttons are relabelled as no tax and taxable, and the CSGST button is
     * hidden, so a user there can only choose between 0 and 2.
     */
    private void setupGSTType() {
        RadioButton rb_csgst = findViewById(R.id.rb_CSGST);
        RadioButton rb_igst = findViewById(R.id.rb_IGST);
        RadioButton rb_noGST = findViewById(R.id.rb_noGST);
        RadioGroup rg_gst = findViewById(R.id.rg_gstType);
        TextView tv_des = findViewById(R.id.tv_gst_des);

        if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
            rb_noGST.setText(getString(R.string.noTax));
            rb_igst.setText(getString(R.string.taxable));
            rb_csgst.setVisibility(View.GONE);
        }
        // The listener maps the CSGST id to 1 and the IGST id to 2; any other id, including the
        // no-GST button, maps to 0. It is attached before the initial check below, so that check
        // can run it, and it then sets the same value again.
        rg_gst.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == rb_csgst.getId()) {
                gstType = 1;
                tv_des.setText(getString(R.string.des_csgst));
            } else if (i == rb_igst.getId()) {
                gstType = 2;
                tv_des.setText(getString(R.string.des_igst));
            } else {
                gstType = 0;
                tv_des.setText(getString(R.string.des_no_gst));
            }
        });

        if (gstType == 1) {
            rb_csgst.setChecked(true);
            tv_des.setText(getString(R.string.des_csgst));
        } else if (gstType == 2) {
            rb_igst.setChecked(true);
            tv_des.setText(getString(R.string.des_igst));
        } else {
            rb_noGST.setChecked(true);
            tv_des.setText(getString(R.string.des_no_gst));
        }
    }

    /**
     * Binds the prepaid and postpaid buttons to billType and the generate checkbox to isGenerate.
     * The checkbox is visible only for prepaid.
     */
    private void setUpUiForBillType() {
        RadioButton rb_post = findViewById(R.id.rb_post);
        RadioButton rb_pre = findViewById(R.id.rb_pre);
        RadioGroup rg_type = findViewById(R.id.rg_type);
        CheckBox chk_generate = findViewById(R.id.chk_generate);
        TextView tv_Des = findViewById(R.id.tv_bill_des);

        // Attached before the initial check, so that check can run it. For a postpaid setup it
        // resets isGenerate to 0 before the checkbox state is applied below.
        rg_type.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == rb_pre.getId()) {
                chk_generate.setVisibility(View.VISIBLE);
                rb_pre.setChecked(true);
                tv_Des.setText(getString(R.string.des_prepaid));
                billType = 1;
            } else if (i == rb_post.getId()) {
                // Choosing postpaid clears isGenerate and hides the checkbox, so generate_bill is
                // sent as 0 for postpaid unless the user returns to prepaid and ticks the box
                // again.
                isGenerate = 0;
                chk_generate.setVisibility(View.GONE);
                rb_pre.setChecked(false);
                tv_Des.setText(getString(R.string.des_postpaid));
                billType = 0;
            }
        });

        if (billType == 1) {
            rb_pre.setChecked(true);
            tv_Des.setText(getString(R.string.des_prepaid));
            // Skips the check animation so the initial selection appears at once when the screen
            // opens.
            rb_pre.jumpDrawablesToCurrentState();
            rb_post.jumpDrawablesToCurrentState();
        } else {
            rb_post.setChecked(true);
            tv_Des.setText(getString(R.string.des_postpaid));
            chk_generate.setVisibility(View.GONE);
            rb_post.jumpDrawablesToCurrentState();
            rb_pre.jumpDrawablesToCurrentState();
        }
        // Set before the listener is attached, so restoring the stored state does not go through
        // it.
        chk_generate.setChecked(isGenerate == 1);
        chk_generate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isGenerate = 1;
            } else {
                isGenerate = 0;
            }
        });

    }

    /**
     * Binds three exclusive frequency buttons (monthly, custom days, month-to-month) and two
     * number fields to billDays. No RadioGroup links these buttons, so each button's listener
     * unchecks the other two.
     */
    private void setUpUiForBillFrequency() {
        RadioButton rb_monthly = findViewById(R.id.rb_monthly);
        RadioButton rb_custom = findViewById(R.id.rb_custom);
        EditText et_days = findViewById(R.id.et_days);
        TextView tv_des = findViewById(R.id.tv_des);
        RadioButton rb_mnth_to_mnth = findViewById(R.id.rb_mmth_to_mnth);
        EditText et_months = findViewById(R.id.et_months);
        LinearLayout ll_mnth_to_mnth = findViewById(R.id.ll_mnth_to_mnth);
        if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()) {
            ll_mnth_to_mnth.setVisibility(View.VISIBLE);
        } else {
            ll_mnth_to_mnth.setVisibility(View.VISIBLE);
        }

        // positive billDays is a custom day count, negative is a month count
        if (billDays > 0) {
            // For example, a stored 15 checks custom, puts 15 in the days field and leaves a
            // disabled 1 in the months field.
            rb_custom.setChecked(true);
            rb_monthly.setChecked(false);
            rb_mnth_to_mnth.setChecked(false);
            et_days.setText(String.valueOf(billDays));
            et_days.setEnabled(true);
            et_months.setText("1");
            et_months.setEnabled(false);
        } else if (billDays < 0) {
            // For example, a stored -3 checks month-to-month, shows 3 in the months field and a
            // disabled 30 in the days field.
            rb_mnth_to_mnth.setChecked(true);
            rb_custom.setChecked(false);
            rb_monthly.setChecked(false);
            et_months.setText(String.valueOf(Math.abs(billDays)));
            et_days.setText(String.valueOf(30));
            et_days.setEnabled(false);
            et_months.setEnabled(true);
        } else {
            // Zero, the default when nothing is stored, selects monthly and disables both fields.
            rb_mnth_to_mnth.setChecked(false);
            rb_custom.setChecked(false);
            rb_monthly.setChecked(true);
            et_days.setText(String.valueOf(30));
            et_days.setEnabled(false);
            et_months.setText("1");
            et_months.setEnabled(false);
        }

        // Both fields are filled before their watchers are attached, so the initial fill does not
        // change billDays or show a toast.
        et_days.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // For example, typing 45 sets billDays to 45 and shows the custom description
                    // with 45 highlighted. Empty text or 0 shows the invalid-days message and
                    // falls back to 0. Text that does not parse as an int, such as a number too
                    // large, is only logged and leaves billDays unchanged.
                    if (!TextUtils.isEmpty(charSequence) && Integer.parseInt(charSequence.toString()) >= 1) {
                        tv_des.setText(getColoredString(R.string.des_custom_bill, et_days.getText().toString()));
                        billDays = Integer.parseInt(charSequence.toString());
                    } else {
                        tv_des.setText(R.string.invalid_days);
                        billDays = 0;
                        Toast.makeText(UserSettingActivity.this, R.string.invalid_days, Toast.LENGTH_LONG).show();

                    }
                } catch (NumberFormatException ex) {
                    Log.d("Exception", ex.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_months.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Accepts 1 to 12 and stores it negated, so 3 becomes -3. Empty text, 0 or 13
                    // shows the invalid-months message and sets billDays to 0. Text that does not
                    // parse is only logged.
                    if (!TextUtils.isEmpty(charSequence) && Integer.parseInt(charSequence.toString()) >= 1 &&
                            Integer.parseInt(charSequence.toString()) <= 12) {
                        tv_des.setText(getColoredString(R.string.des_mnth_bill, et_months.getText().toString()));
                        billDays = Integer.parseInt(charSequence.toString()) * -1;
                    } else {
                        tv_des.setText(R.string.invalid_months);
                        billDays = 0;
                        Toast.makeText(UserSettingActivity.this, R.string.invalid_months, Toast.LENGTH_LONG).show();

                    }
                } catch (NumberFormatException ex) {
                    Log.d("Exception", ex.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Monthly disables both fields, clears their selections and sets billDays to 0 whatever
        // the fields contain.
        rb_monthly.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rb_custom.setChecked(false);
                rb_mnth_to_mnth.setChecked(false);
                et_days.setSelection(0, 0);
                et_days.setEnabled(false);
                et_months.setSelection(0, 0);
                et_months.setEnabled(false);
                tv_des.setText(R.string.des_monthly_bill);
                billDays = 0;
            }
        });

        // Custom enables and focuses the days field and selects all its text, so the next
        // keystrokes replace it.
        rb_custom.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rb_monthly.setChecked(false);
                rb_mnth_to_mnth.setChecked(false);
                et_months.setSelection(0, 0);
                et_months.setEnabled(false);
                et_days.setEnabled(true);
                et_days.requestFocus();
                et_days.setSelection(0, et_days.getText().toString().length());
                tv_des.setText(getColoredString(R.string.des_custom_bill, et_days.getText().toString()));
                // et_days holds either the stored custom count or the default 30 filled in when
                // none is stored. Switching to custom from a fresh monthly setup therefore
                // gives billDays = 30.
                try {
                    billDays = Integer.parseInt(et_days.getText().toString());
                } catch (NumberFormatException ex) {
                    billDays = 0;
                }
            }
        });

        // Month-to-month enables and focuses the months field and selects all its text in the same
        // way.
        rb_mnth_to_mnth.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rb_monthly.setChecked(false);
                rb_custom.setChecked(false);
                et_days.setSelection(0, 0);
                et_days.setEnabled(false);
                et_months.setEnabled(true);
                et_months.requestFocus();
                et_months.setSelection(0, et_months.getText().toString().length());
                tv_des.setText(getColoredString(R.string.des_mnth_bill, et_months.getText().toString()));
                // et_months holds the stored month count or the default "1" filled in when none
                // is stored. That default gives billDays = -1.
                try {
                    int months = Integer.parseInt(et_months.getText().toString());
                    // Values outside 1 to 12 fall back to 0, the same rule the months watcher
                    // applies.
                    billDays = months >= 1 && months <= 12 ? months * -1 : 0;
                } catch (NumberFormatException ex) {
                    billDays = 0;
                }
            }
        });
    }

    /**
     * Formats the resource with the given strings, then colors each argument black and enlarges it
     * 1.2 times where it appears in the result. The argument is searched for with a space on each
     * side, or with only a trailing space when the text starts with it. Only the first match is
     * styled, and an argument with no matching padded form (for example at the very end, or
     * followed by punctuation) stays plain. For example, in "Bill every 15 days" the text " 15 "
     * is found at index 10, so both spans cover indexes 10 to 14.
     */
    private SpannableString getColoredString(int resId, String... colorString) {
        SpannableString spannableString = new SpannableString(getString(resId, (Object[]) colorString));
        for (String varText : colorString) {
            String text;
            if (spannableString.toString().indexOf(varText) == 0) {
                text = varText + " ";
            } else {
                text = " " + varText + " ";
            }
            if (spannableString.toString().contains(text)) {
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),
                        spannableString.toString().indexOf(text), spannableString.toString().indexOf(text) +
                                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.2F),
                        spannableString.toString().indexOf(text), spannableString.toString().indexOf(text) +
                                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            }
        }
        return spannableString;
    }


}
