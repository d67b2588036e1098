/*
 * Shows and edits an account profile in one of three sections: general details, billing
 * preferences or SMS reminders, chosen by the "called_from" intent extra. onCreateView finds the
 * views, shows one section and restores billing, GST, automatic-billing and reminder choices from
 * shared preferences into fields. It also wires the radio, checkbox and text listeners that keep
 * those fields current as the user edits. onActivityCreated fills the text fields and builds the
 * reminder-message previews. getProfileDetails pulls the profile from the server into preferences,
 * and api_call sends the edited values back and, on status code 1, writes them to preferences; on
 * success both call loadData, which rereads preferences and recomputes the profile-completion
 * percent.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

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

public class NewProfile extends Fragment {

    /**
     * Set in onCreateView and again, together with mActivity, in onActivityCreated; mActivity
     * stays null until onActivityCreated runs, and the cancel button and the update callbacks use
     * it.
     */
    private Context mContext;
    private Activity mActivity;
    private EditText et_pref_mobile,
            et_pref_name,
            et_gst_number,
            et_sig_text,
            et_agency_name,
            pf_tv_mso_name,
            pf_tv_address_name,
            pf_tv_city_name,
            pf_tv_state_name,
            pf_tv_country_name;
    private TextView tv_mobile_no;
    /**
     * One result object reused for every update call: each outcome of api_call writes its message
     * and status code here before it goes to Utility.postExecuteResult.
     */
    private final UpdateGenralResponse responseUI = new UpdateGenralResponse();
    private TextView tv_balance_msg,
            tv_profileStatementCount,
            tv_profileStatement,
            tv_payment_msg;
    private SwitchCompat aSwitch;
    /**
     * Read from the "sig_text" preference by loadData; seeds the signature field and both previews
     * in onActivityCreated.
     */
    private String prev_sig_text;
    private ProgressBar pbProcessing;
    /**
     * Sample values for the reminder previews, filled from string resources in onActivityCreated;
     * they are null before that, so the previews must not be built earlier.
     */
    private String s_cust_name;
    private FrameLayout fl_gst_Name;
    private FrameLayout fl_mso_Name;
    private String s_last_bill_date;
    private String s_last_payment_date;
    private String s_last_payment_amt;
    private String s_outstanding_amt;
    /**
     * Read from the intent in onCreateView; a missing extra leaves it null, and null falls to the
     * reminder section like CHANGE_REMINDER does.
     */
    private CalledFor calledFor;

    public enum CalledFor {
        CHANGE_GENERAL_DETAIL,
        CHANGE_BILLING_PREFERENCE,
        CHANGE_REMINDER,
    }

    /**
     * Re-renders both reminder previews on each signature edit, so the preview always ends with
     * the current signature text.
     */
    private final TextWatcher onSignatureTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setBalanceText(s.toString());
            setPaymentText(s.toString());
        }
    };
    /**
     * 0 means postpaid and 1 prepaid, as set by the radio listener in setUpUiForBillType; sent as
     * bill_type and saved on a successful update.
     */
    private int billType;
    private String gstNumber;
    /**
     * 0 is no GST, 1 is CSGST and 2 is IGST, matching the radio listener in setupGSTType.
     */
    private int gstType = 0;
    private Button btn_update;
    /**
     * 0 is no automatic billing, 1 daily and 4 month-end; any other stored value is shown as
     * month-end and then becomes 4.
     */
    private int automaticBilling = 4;
    /**
     * Filled field by field from the fetched profile in getProfileDetails.
     */
    private final UpdateProfile updateProfile = new UpdateProfile();

    public NewProfile() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_new_profile, container, false);

        if (getActivity() != null && getActivity().getIntent() != null) {
            // The extra must hold a CalledFor value, since the cast would fail for any other
            // serialized type.
            calledFor = (NewProfile.CalledFor) getActivity().getIntent().getSerializableExtra("called_from");
        }
        fl_gst_Name = view.findViewById(R.id.fl_gst_Name);
        pf_tv_mso_name=view.findViewById(R.id.pf_tv_mso_name);
        fl_mso_Name = view.findViewById(R.id.fl_mso_Name);
        //Address fields
        pf_tv_city_name=view.findViewById(R.id.pf_tv_city_name);
        pf_tv_state_name=view.findViewById(R.id.pf_tv_state_name);
        pf_tv_country_name=view.findViewById(R.id.pf_tv_country_name);
        pf_tv_address_name =view.findViewById(R.id.pf_tv_address_name);

        //Profile completion progress
        tv_profileStatementCount=view.findViewById(R.id.tv_profileStatementCount);
        tv_profileStatement=view.findViewById(R.id.tv_profileStatement);
        pbProcessing=view.findViewById(R.id.pbProcessing);

        View viewProfile=view.findViewById(R.id.ll_profile);
        LinearLayout ll_general = view.findViewById(R.id.ll_general);
        LinearLayout ll_billing_pref = view.findViewById(R.id.ll_billing_pref);
        LinearLayout ll_reminder = view.findViewById(R.id.ll_reminder);
        EditText et_sms_shoot_days = view.findViewById(R.id.pf_et_reminderNoOfDays);
        TextView tv_sms_shoot_days = view.findViewById(R.id.pf_tv_reminderNoOfDays);
        SwitchCompat switch_auto_reminder = view.findViewById(R.id.switch_auto_reminder);
        btn_update = view.findViewById(R.id.btn_save);
        btn_update.setText(R.string.label_update);

        tv_mobile_no=view.findViewById(R.id.pf_tv_mobile_no);
        et_gst_number=view.findViewById(R.id.pf_tv_gst_name);
        et_agency_name=view.findViewById(R.id.pf_tv_agency_name);
        et_sig_text=view.findViewById(R.id.et_sig_text);
        et_pref_mobile=view.findViewById(R.id.et_pref_mobile);
        et_pref_name=view.findViewById(R.id.et_pref_name);
        tv_balance_msg=view.findViewById(R.id.tv_balance_msg_display);
        tv_payment_msg=view.findViewById(R.id.tv_payment_msg_display);
        aSwitch= view.findViewById(R.id.aswitch);
        View save = view.findViewById(R.id.epd_lo_product_save);
        Button button = save.findViewById(R.id.btn_save);
        button.setText(getString(R.string.label_update));

        // Only the general-details section fetches the profile from the server; the other two
        // sections work from preferences alone.
        if (calledFor == CalledFor.CHANGE_GENERAL_DETAIL) {
            ll_general.setVisibility(View.VISIBLE);
            ll_billing_pref.setVisibility(View.GONE);
            ll_reminder.setVisibility(View.GONE);
            getProfileDetails();
        } else if (calledFor == CalledFor.CHANGE_BILLING_PREFERENCE) {
            ll_general.setVisibility(View.GONE);
            ll_billing_pref.setVisibility(View.VISIBLE);
            ll_reminder.setVisibility(View.GONE);
            // In the billing-preference section the save button is relabelled to invite contact
            // instead of saving.
            button.setText(getString(R.string.contactWithUs));
        } else { //Change reminder
            ll_general.setVisibility(View.GONE);
            ll_billing_pref.setVisibility(View.GONE);
            ll_reminder.setVisibility(View.VISIBLE);
        }

        // Registered before loadData calls setToggleButton, so restoring the stored message type
        // also swaps which preview is visible: checked shows the balance message and unchecked the
        // payment message.
        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tv_payment_msg.setVisibility(View.GONE);
                tv_balance_msg.setVisibility(View.VISIBLE);
            } else {
                tv_balance_msg.setVisibility(View.GONE);
                tv_payment_msg.setVisibility(View.VISIBLE);
            }
        });

        // Reminder days come from two keys: the "sms_shoot_days" string, where empty or "0" means
        // off, and the int under KEY_SHOOT_SMS_DAYS. A positive int is applied second and so wins;
        // for example, a string of "3" and an int of 5 leave the field at 5.
        String sms_shoot_days = SharedPreferencesManager.getSharedString(getActivity(), "sms_shoot_days", "");
        if (!sms_shoot_days.isEmpty() && !sms_shoot_days.equalsIgnoreCase("0")) {
            switch_auto_reminder.setChecked(true);
            tv_sms_shoot_days.setVisibility(View.VISIBLE);
            et_sms_shoot_days.setText(sms_shoot_days);
        }
        int daysOfAutoShootSMS = SharedPreferencesManager.getSharedInt(getActivity(), SharedPreferencesManager.KEY_SHOOT_SMS_DAYS);
        if (daysOfAutoShootSMS > 0) {
            switch_auto_reminder.setChecked(true);
            et_sms_shoot_days.setText(String.valueOf(daysOfAutoShootSMS));
        }
        Button btnCancel = save.findViewById(R.id.btn_cancel);
        button.setOnClickListener(v -> api_call());
        // Billing preferences hand off to WhatsApp and send nothing; the other sections disable
        // the button so a second tap cannot start a parallel request, and both api_call callbacks
        // turn it back on.
        btn_update.setOnClickListener(v -> {
            if (calledFor == CalledFor.CHANGE_BILLING_PREFERENCE) {
                if (getActivity() != null) {
                    Utility.openWhatsappBixAppNo(getActivity());
                }
            } else {
                btn_update.setEnabled(false);
                api_call();
            }
        });
        btnCancel.setOnClickListener(v -> mActivity.onBackPressed());

        // Cable and ISP roles pass 1 rather than 0 as the third argument for bill_type, and the
        // same split is used for gst_type below.
        if(SharedPreferencesManager.isRoleCable()||SharedPreferencesManager.isRoleISP()) {
            billType = SharedPreferencesManager.getSharedInt(mContext, "bill_type", 1);
        }
        else
        {
            billType = SharedPreferencesManager.getSharedInt(mContext, "bill_type", 0);
        }
        // Holds the billing-period code used by setUpUiForBillFrequency: positive for a custom
        // number of days, negative for a number of months, 0 for monthly.
        billDays = SharedPreferencesManager.getSharedInt(getActivity(), "bill_frequency", 0);

        if (SharedPreferencesManager.isRoleCable()||SharedPreferencesManager.isRoleISP()) {
            gstType = SharedPreferencesManager.getSharedInt(mContext, "gst_type", 1);
        }
        else
        {
            gstType = SharedPreferencesManager.getSharedInt(mContext, "gst_type", 0);
        }
        isGenerate = SharedPreferencesManager.getSharedInt(getActivity(), "generate_bill", 0);

        gstNumber = SharedPreferencesManager.getSharedString(getActivity(), "vendor_gst_no", "");

        // These setups must run after billType, billDays, gstType and isGenerate are loaded above,
        // because each reads those fields to choose its initial radio button.
        setupGSTType(viewProfile);
        setUpUiForBillType(viewProfile);
        setUpUiForBillFrequency(viewProfile);
        setupAutomaticBilling(viewProfile);
        SetupRole();
        // Runs after SetupRole so that outside the +91 country code the GST field stays hidden
        // even for roles that SetupRole shows it for.
        if(!Utility.getCountryCode().equalsIgnoreCase("+91"))
        {
            fl_gst_Name.setVisibility(View.GONE);
        }

        return view;
    }

    private void setupAutomaticBilling(View view) {
        // Read before the listener is attached, but the listener fires when the initial setChecked
        // below changes a button's state; a stored 2 checks month-end, and the listener then sets
        // automaticBilling to 4.
        automaticBilling = SharedPreferencesManager.getSharedInt(getActivity(), SharedPreferencesManager.KEY_AUTOMATIC_BILLING, 4);

        RadioButton rbNoAutomatic = view.findViewById(R.id.rb_noAutomatic);
        RadioButton rbDaily = view.findViewById(R.id.rb_daily);
        RadioButton rbMonthend = view.findViewById(R.id.rb_monthend);
        RadioGroup rgAutomaticBilling = view.findViewById(R.id.rg_no_automatic);
        rgAutomaticBilling.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rbNoAutomatic.getId()) {
                automaticBilling = 0;
            } else if (checkedId == rbDaily.getId()) {
                automaticBilling = 1;
            } else {
                automaticBilling = 4;
            }
        });
        if (automaticBilling == 0) {
            rbNoAutomatic.setChecked(true);
        } else if (automaticBilling == 1) {
            rbDaily.setChecked(true);
        } else {
            rbMonthend.setChecked(true);
        }
    }


    private void getProfileDetails() {
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // The profile fetch asks for the v6 media type, while the update in api_call uses v4.
        GetRequest profileRequest = new GetRequest(0);
        UserListInterface apiList = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        apiList.FetchProfile(profileRequest).enqueue(new Callback<ProfileModelNew>() {
            @Override
            public void onResponse(Call<ProfileModelNew> call, Response<ProfileModelNew> response) {

                // The callback can arrive after the fragment has left its activity, so every step
                // that needs getActivity is skipped then; the progress dialog is also only
                // dismissed in that case.
                if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), pd);
                    if (response.isSuccessful() &&
                            response.body() != null &&
                            response.body().getData() != null) {
                        SharedPreferencesManager.setSharedString(getActivity(),
                               Utility.FRESH_CHAT_RESTORE_ID, response.body().getData().getFreshChatRestoreId());
                        // Server values are copied into updateProfile, and the address parts and
                        // MSO are also written to preferences so that loadData, called at the end,
                        // rereads them.
                        Data data = response.body().getData();
                        updateProfile.setAddress(data.getAddress());
                        updateProfile.setCity(data.getCity());
                        updateProfile.setCountry(data.getCountry());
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

                        updateProfile.setMso(data.getMso());
                        //update Address related
                        SharedPreferencesManager.setSharedString(getActivity(), "city", data.getCity());
                        SharedPreferencesManager.setSharedString(getActivity(), "state", data.getState());
                        SharedPreferencesManager.setSharedString(getActivity(), "country", data.getCountry());
                        SharedPreferencesManager.setSharedString(getActivity(), "mso", data.getMso());
                        // Fields are only overwritten with non-empty server values; loadData then
                        // sets the same fields again from the preferences just written, and the
                        // address comes from the "address" preference, which this fetch does not
                        // write.
                        if(data.getMso()!=null && !data.getMso().isEmpty()) {
                            pf_tv_mso_name.setText(data.getMso());
                        }


                        if (data.getCity() != null && !data.getCity().isEmpty()) {
                            pf_tv_city_name.setText(data.getCity());
                        }
                        if (data.getState() != null && !data.getState().isEmpty()) {
                            pf_tv_state_name.setText(data.getState());
                        }
                        if (data.getCountry() != null && !data.getCountry().isEmpty()) {
                            pf_tv_country_name.setText(data.getCountry());
                        }
                        if(data.getMso()!=null && !data.getMso().isEmpty()) {
                            pf_tv_mso_name.setText(data.getMso());
                        }
                        loadData();
                    }

                }
            }

            @Override
            public void onFailure(Call<ProfileModelNew> call, Throwable t) {
                if (getActivity() != null) {
                    Utility.dismissProgressDialog(getActivity(), pd);

                    // IOException covers network failures and JsonSyntaxException covers a body
                    // Gson cannot parse; both show the connect-to-internet message, and any other
                    // throwable shows its own message.
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(getActivity(), getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(getActivity(), t.getMessage());
                    }
                }

            }
        });
    }
    /**
     * Roles "5" and "11" show both GST and MSO fields, "6", "16", "7" and "8" show GST only, and
     * every other role shows neither; loadData counts only visible fields toward completion.
     */
    private void SetupRole()
    {
        if(SharedPreferencesManager.getRole().equalsIgnoreCase("5")||SharedPreferencesManager.getRole().equalsIgnoreCase("11")){
            fl_gst_Name.setVisibility(View.VISIBLE);
            fl_mso_Name.setVisibility(View.VISIBLE);
        }
        else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("16") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("7") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("8")
        ) {
            fl_gst_Name.setVisibility(View.VISIBLE);
            fl_mso_Name.setVisibility(View.GONE);
        }
        else
        {
            fl_mso_Name.setVisibility(View.GONE);
            fl_gst_Name.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views found there exist when loadData fills them.
        mContext = getActivity();
        mActivity = getActivity();
        loadData();
        String displayName = SharedPreferencesManager.getSmsDisplayName();
        String displayMobile = SharedPreferencesManager.getSmsDisplayNumber();
        et_pref_name.setText(displayName);
        et_pref_mobile.setText(displayMobile);
        // The signature is set before the watcher is attached, so this initial fill does not
        // trigger a preview while the sample strings are still null; the previews are built
        // explicitly at the end once the samples are loaded.
        et_sig_text.setText(prev_sig_text);
        et_sig_text.addTextChangedListener(onSignatureTextChanged);
        s_cust_name = mContext.getString(R.string.Sample_bill_name);
        s_last_bill_date = mContext.getString(R.string.sample_last_bill_date);
        s_last_payment_date = mContext.getString(R.string.payment_date, mContext.getString(R.string.sample_last_payment_date));
        s_last_payment_amt = mContext.getString(R.string.sample_last_payment_amt);
        s_outstanding_amt = mContext.getString(R.string.sample_outstanding_amt);
        setBalanceText(prev_sig_text);
        setPaymentText(prev_sig_text);
    }


    /**
     * Every text field is refilled from preferences, so loadData also overwrites any unsaved edits
     * on screen; it must run after onCreateView has found the views and after SetupRole has set
     * field visibility.
     */
    private void loadData() {
        String mobile = SharedPreferencesManager.getSharedString(mContext, "mobile", "");
        String name = SharedPreferencesManager.getSharedString(mContext, "distributor_name", "");
        String address = SharedPreferencesManager.getSharedString(getActivity(), "address");
        String city = SharedPreferencesManager.getSharedString(getActivity(), "city");
        String state = SharedPreferencesManager.getSharedString(getActivity(), "state");
        String country = SharedPreferencesManager.getSharedString(getActivity(), "country");
        String mso = SharedPreferencesManager.getSharedString(getActivity(), "mso");
        prev_sig_text = SharedPreferencesManager.getSharedPreferences(mContext).getString("sig_text", "");
        // Restores the switch from the stored reminder message type, defaulting to the balance
        // message when none is stored.
        setToggleButton(SharedPreferencesManager.getSharedInt(mContext, "reminder_message_type",
                SharedPreferencesManager.VALUE_BALANCE_MESSAGE));


        pf_tv_mso_name.setText(mso);
        pf_tv_city_name.setText(city);
        pf_tv_state_name.setText(state);
        pf_tv_country_name.setText(country);

        pf_tv_address_name.setText(address);


        tv_mobile_no.setText(mobile);
        et_agency_name.setText(name);
        et_gst_number.setText(gstNumber);

        // Points per filled field, chosen so that the fields visible for each role reach about
        // 100. Roles "5" and "11" in +91 count seven fields, 7 × 15 = 105; outside +91 GST is
        // hidden, 6 × 17 = 102. Roles "6", "16", "7" and "8" count six fields in +91, 6 × 17 =
        // 102, and five elsewhere, 5 × 20 = 100. Other roles count five, 5 × 20 = 100.
        int precent;
        if(SharedPreferencesManager.getRole().equalsIgnoreCase("5")||SharedPreferencesManager.getRole().equalsIgnoreCase("11")){
            if(Utility.getCountryCode().equalsIgnoreCase("+91"))
                precent=15;
            else
                precent=17;
        }
        else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("16") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("7") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("8")) {
            if(Utility.getCountryCode().equalsIgnoreCase("+91"))
                precent=17;
            else
                precent=20;
        }
        else
        {
            precent=20;
        }
        int setProgress=0;


        // Each non-empty field adds one share; fields are checked as text, so a value of spaces
        // counts as filled.
        if(!et_agency_name.getText().toString().isEmpty()){
            setProgress+=precent;
        }

        if(!pf_tv_address_name.getText().toString().isEmpty()){
            setProgress+=precent;
        }
        if(!pf_tv_country_name.getText().toString().isEmpty()){
            setProgress+=precent;
        }
        if(!pf_tv_state_name.getText().toString().isEmpty()){
            setProgress+=precent;
        }
        if(!pf_tv_city_name.getText().toString().isEmpty()){
            setProgress+=precent;
        }
        //GST counts only when its field is shown

        if(fl_gst_Name.getVisibility()==View.VISIBLE)
        {
            if(!et_gst_number.getText().toString().isEmpty()){
                setProgress+=precent;
            }
        }

        //MSO counts only when its field is shown
        if (fl_mso_Name.getVisibility()==View.VISIBLE) {
            if(!pf_tv_mso_name.getText().toString().isEmpty()){
                setProgress+=precent;
            }
        }
        String msg=getString(R.string.yourProfileMsg);
        // Totals above 100, such as 105 or 102, are capped to 100 so the bar and the shared
        // progressBarCount never exceed it.
        if(setProgress>=100)
        {
            tv_profileStatement.setText(getString(R.string.yourProfileisComplete));
            tv_profileStatementCount.setText(msg);
            setProgress=100;
        }
        else
        {
            tv_profileStatement.setText(getString(R.string.yourprofileisincomplete));
        }
       // The message resource holds a "#percent#" token, which is replaced with the number; for
       // example 4 of 5 fields at 20 points gives 80.
       String percnt= msg.replaceAll("#percent#",""+setProgress);
        SharedPreferencesManager.progressBarCount=setProgress;
        tv_profileStatementCount.setText(percnt);
        pbProcessing.setProgress(setProgress);
    }


    /**
     * Coaching roles use the fee-message resource; both resources receive the same seven arguments
     * in the same order, with the signature last.
     */
    private void setBalanceText(String s) {
        if (SharedPreferencesManager.isRoleCoaching()) {
            tv_balance_msg.setText(mContext.getString(R.string.send_message_fee, s_cust_name, s_last_bill_date,
                    Utility.getCurrencySymbol() + s_outstanding_amt, Utility.getCurrencySymbol() + s_last_payment_amt, s_last_payment_date, SharedPreferencesManager.getSmsDisplayName(), s));
        } else {
            tv_balance_msg.setText(mContext.getString(R.string.send_message, s_cust_name, s_last_bill_date,
                    Utility.getCurrencySymbol() + s_outstanding_amt, Utility.getCurrencySymbol() + s_last_payment_amt, s_last_payment_date, SharedPreferencesManager.getSmsDisplayName(), s));
        }
    }

    /**
     * Builds the payment preview from five arguments: sample customer, payment amount with
     * currency symbol, payment date, display name and signature.
     */
    private void setPaymentText(String s) {
        tv_payment_msg.setText(mContext.getString(R.string.send_payment_message, s_cust_name,
                Utility.getCurrencySymbol() + s_last_payment_amt, s_last_payment_date, SharedPreferencesManager.getSmsDisplayName(), s));
    }

    /**
     * Values are read into final locals before the request so the success callback saves exactly
     * what was sent, even if the user edits the fields while the request is pending.
     */
    private void api_call() {
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.updating));
        pd.show();
        final String agency_name = et_agency_name.getText().toString();
        final String address = pf_tv_address_name.getText().toString();
        final String city = pf_tv_city_name.getText().toString();
        final String mso = pf_tv_mso_name.getText().toString();
        final String state = pf_tv_state_name.getText().toString();
        final String country = pf_tv_country_name.getText().toString();
        gstNumber = et_gst_number.getText().toString().trim();
        BhimPaytmModel userDetail = new BhimPaytmModel();
        userDetail.setName(agency_name);
        userDetail.setAuto_message(0);
        userDetail.setAddress(address);
        userDetail.setCountry(country);
        userDetail.setState(state);
        userDetail.setCity(city);
        userDetail.setGst_type(gstType);
        userDetail.setBill_type(billType);
        userDetail.setBill_frequency(billDays);
        userDetail.setGenerate_bill(isGenerate);
        userDetail.setGstNumber(gstNumber);
        userDetail.setBilling_type_flag(automaticBilling);
        userDetail.setMso(mso);
        // The reminder days go only while the auto switch is on; off, or no days given, sends 0.
        String reminderDays = ((EditText) getView().findViewById(R.id.pf_et_reminderNoOfDays)).getText().toString().trim();
        // Captured as final so the success callback stores the same reminder days that were sent.
        final int smsShootDays = ((SwitchCompat) getView().findViewById(R.id.switch_auto_reminder)).isChecked() && !reminderDays.isEmpty() ? Integer.parseInt(reminderDays) : 0;
        userDetail.setSms_shoot_days(String.valueOf(smsShootDays));

        UserListInterface apiList = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");

        apiList.UpdateAccountDetail(userDetail).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                // Re-enables the button first, even if the fragment has detached, so the update
                // can be retried.
                btn_update.setEnabled(true);
                if (response.isSuccessful()) {
                    // Only a status code of 1 counts as success; then the sent values are written
                    // to preferences and loadData recomputes the completion percent from them.
                    if (response.body() != null && response.body().getStatus_code() == 1) {
                        if (getActivity() != null) {
                            SharedPreferencesManager.setSharedString(getActivity(), "distributor_name", agency_name);
                            SharedPreferencesManager.setSharedString(getActivity(), "address", address);
                            SharedPreferencesManager.setSharedString(getActivity(), "mso", mso);
                            SharedPreferencesManager.setSharedString(getActivity(), "city", city);
                            SharedPreferencesManager.setSharedString(getActivity(), "state", state);
                            SharedPreferencesManager.setSharedString(getActivity(), "country", country);
                            SharedPreferencesManager.setSharedInt(getActivity(), "bill_type", billType);
                            SharedPreferencesManager.setSharedInt(getActivity(), "bill_frequency", billDays);
                            SharedPreferencesManager.setSharedInt(getActivity(), "gst_type", gstType);
                            SharedPreferencesManager.setSharedInt(getActivity(), "generate_bill", isGenerate);
                            SharedPreferencesManager.setSharedString(getActivity(), "vendor_gst_no", gstNumber);
                            SharedPreferencesManager.setSharedInt(getActivity(), SharedPreferencesManager.KEY_AUTOMATIC_BILLING, automaticBilling);
                            SharedPreferencesManager.setSharedInt(getActivity(), SharedPreferencesManager.KEY_SHOOT_SMS_DAYS, smsShootDays);
                            // The switch state maps back to the stored reminder type: checked
                            // stores the balance message and unchecked the payment message, the
                            // reverse of setToggleButton.
                            int toggleButtonValue;
                            if (aSwitch.isChecked()) {
                                toggleButtonValue = SharedPreferencesManager.VALUE_BALANCE_MESSAGE;
                            } else {
                                toggleButtonValue = SharedPreferencesManager.VALUE_PAYMENT_MESSAGE;
                            }

                            SharedPreferencesManager.setSharedInt(getActivity(), "reminder_message_type", toggleButtonValue);
                            loadData();

                            responseUI.setMessage(getString(R.string.details_update_success));
                            responseUI.setStatus_code(1);
                            Utility.profileIndex(getActivity());

                        }
                    } else if (response.body() != null) {
                        responseUI.setMessage(response.body().getMessage());
                        responseUI.setStatus_code(response.body().getStatus_code());

                    }

                } else {
                    // An HTTP error uses the response's status message with code 0.
                    responseUI.setMessage(response.message());
                    responseUI.setStatus_code(0);

                }

                if (getActivity() != null) {
                    Utility.dismissProgressDialog(mActivity, pd);

                    Utility.postExecuteResult(mContext, mActivity, responseUI);
                }
            }

            @Override
            public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {

                if (getActivity() != null) {
                    btn_update.setEnabled(true);
                    // Failure handling runs only while the fragment is attached, so the button
                    // stays disabled if the callback arrives after detaching.
                    if (t instanceof IOException || t instanceof JsonSyntaxException) {
                        CheckConstraint.getbuilder(mContext, mContext.getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(mContext, t.getMessage());
                    }
                    Utility.dismissProgressDialog(mActivity, pd);

                }

            }
        });
    }

    /**
     * Any value other than VALUE_BALANCE_MESSAGE unchecks the switch, which selects the payment
     * preview.
     */
    private void setToggleButton(int value) {

        if (value == SharedPreferencesManager.VALUE_BALANCE_MESSAGE) {
            aSwitch.setChecked(true);
        } else {
            aSwitch.setChecked(false);
        }

    }

    private void setupGSTType(View view) {
        RadioButton rb_CSGST = view.findViewById(R.id.rb_CSGST);
        RadioButton rb_IGST = view.findViewById(R.id.rb_IGST);
        RadioButton rb_No_GST = view.findViewById(R.id.rb_noGST);
        RadioGroup rgGST = view.findViewById(R.id.rg_gstType);
        TextView tvGSTDes = view.findViewById(R.id.tv_gst_des);
        // Outside the +91 country code the three-way GST choice becomes two: the CSGST option is
        // hidden, and the other two are relabelled as no tax and taxable, still mapping to 0 and
        // 2.
        if(!Utility.getCountryCode().equalsIgnoreCase("+91"))
        {
            rb_No_GST.setText(getString(R.string.noTax));
            rb_IGST.setText(getString(R.string.taxable));
            rb_CSGST.setVisibility(View.GONE);
        }
        
        // Attached before the initial check below, so restoring the stored type also refreshes the
        // description through this listener when the check changes a button's state.
        rgGST.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rb_CSGST.getId()) {
                gstType = 1;
                tvGSTDes.setText(getString(R.string.des_csgst));
            } else if (checkedId == rb_IGST.getId()) {
                gstType = 2;
                tvGSTDes.setText(getString(R.string.des_igst));
            } else { //No GST is selected
                gstType = 0;
                tvGSTDes.setText(getString(R.string.des_no_gst));
            }
        });


        if (gstType == 1) {
            rb_CSGST.setChecked(true);
            tvGSTDes.setText(getString(R.string.des_csgst));
        } else if (gstType == 2) {
            rb_IGST.setChecked(true);
            tvGSTDes.setText(getString(R.string.des_igst));
        } else {
            rb_No_GST.setChecked(true);
            tvGSTDes.setText(getString(R.string.des_no_gst));
        }
    }


    private void setUpUiForBillType(View view) {
        RadioButton rb_post = view.findViewById(R.id.rb_post);
        RadioButton rb_pre = view.findViewById(R.id.rb_pre);
        RadioGroup rgType = view.findViewById(R.id.rg_type);
        CheckBox chkGenerate = view.findViewById(R.id.chk_generate);
        TextView tvBillDes = view.findViewById(R.id.tv_bill_des);

        // Attached before the initial check, so restoring postpaid runs this branch and resets
        // isGenerate to 0 before the checkbox is set from it; restoring prepaid shows the checkbox
        // and keeps the stored isGenerate.
        rgType.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == rb_pre.getId()) {
                chkGenerate.setVisibility(View.VISIBLE);
                rb_pre.setChecked(true);
                tvBillDes.setText(getString(R.string.des_prepaid));
                billType = 1;

            } else if (i == rb_post.getId()) {
                // Automatic generation applies only to prepaid, so choosing postpaid clears it and
                // hides the checkbox.
                isGenerate = 0;
                chkGenerate.setVisibility(View.GONE);
                rb_pre.setChecked(false);
                tvBillDes.setText(getString(R.string.des_postpaid));
                billType = 0;

            }
        });
        if (billType == 1) {
            rb_pre.setChecked(true);
            tvBillDes.setText(getString(R.string.des_prepaid));
            //For triggering state List selector Drawable
            rb_pre.jumpDrawablesToCurrentState();
            rb_post.jumpDrawablesToCurrentState();
        } else {
            rb_post.setChecked(true);
            tvBillDes.setText(getString(R.string.des_postpaid));
            chkGenerate.setVisibility(View.GONE);
            //For triggering state List selector Drawable
            rb_post.jumpDrawablesToCurrentState();
            rb_pre.jumpDrawablesToCurrentState();
        }

        // Set before the checkbox listener is attached, so restoring the state does not write
        // isGenerate back.
        chkGenerate.setChecked(isGenerate == 1);

        chkGenerate.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b)
                isGenerate = 1;
            else
                isGenerate = 0;
        });

    }

    /**
     * Negative values store a month count: -3 means every 3 months, 45 means every 45 days and 0
     * means monthly.
     */
    private int billDays = 0;

    private void setUpUiForBillFrequency(View view) {
        RadioButton rb_monthly = view.findViewById(R.id.rb_monthly);
        RadioButton rb_custom = view.findViewById(R.id.rb_custom);
        EditText et_days = view.findViewById(R.id.et_days);
        TextView tv_des = view.findViewById(R.id.tv_des);
        RadioButton rb_mmth_to_mnth = view.findViewById(R.id.rb_mmth_to_mnth);
        EditText et_months = view.findViewById(R.id.et_months);
        LinearLayout ll_mnth_to_mnth = view.findViewById(R.id.ll_mnth_to_mnth);
        if(SharedPreferencesManager.isRoleCable()||SharedPreferencesManager.isRoleISP())
        {
            ll_mnth_to_mnth.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_mnth_to_mnth.setVisibility(View.VISIBLE);
        }
        // Restores the radio and field state from billDays; for example -2 checks month-to-month
        // and puts "2" in the months field, and 0 checks monthly with 30 days and 1 month shown
        // but both fields disabled.
        if (billDays > 0) {
            rb_custom.setChecked(true);
            rb_monthly.setChecked(false);
            rb_mmth_to_mnth.setChecked(false);
            et_days.setText(String.valueOf(billDays));
            et_days.setEnabled(true);
            et_months.setEnabled(false);
        } else if (billDays < 0) {
            rb_mmth_to_mnth.setChecked(true);
            rb_custom.setChecked(false);
            rb_monthly.setChecked(false);
            et_months.setText(String.valueOf(Math.abs(billDays)));
            et_days.setEnabled(false);
            et_months.setEnabled(true);
        } else {
            rb_mmth_to_mnth.setChecked(false);
            rb_custom.setChecked(false);
            rb_monthly.setChecked(true);
            et_days.setText(String.valueOf(30));
            et_days.setEnabled(false);
            et_months.setText("1");
            et_months.setEnabled(false);
        }
        // Both text watchers are attached after the initial setText calls above, so restoring the
        // fields does not overwrite billDays or show a toast.
        et_days.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Empty or below 1 resets billDays to 0 and warns; text that fails to parse,
                    // such as a value too large for an int, only logs and leaves billDays
                    // unchanged.
                    if (TextUtils.isEmpty(s) || Integer.parseInt(s.toString()) < 1) {
                        tv_des.setText(R.string.invalid_days);
                        billDays = 0;
                        Toast.makeText(mContext, R.string.invalid_days, Toast.LENGTH_LONG).show();
                    } else {
                        String str = et_days.getText().toString();
                        tv_des.setText(getColoredString(R.string.des_custom_bill, str));
                        billDays = Integer.parseInt(s.toString());
                    }
                } catch (NumberFormatException e) {
                    Log.d("Exception", e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_months.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Accepts 1 to 12 months and stores the count negated, so "6" gives billDays
                    // -6; empty or out of range resets billDays to 0 with a warning.
                    if (TextUtils.isEmpty(s) || Integer.parseInt(s.toString()) < 1 || Integer.parseInt(s.toString()) > 12) {
                        tv_des.setText(R.string.invalid_months);
                        billDays = 0;
                        Toast.makeText(mContext, R.string.invalid_months, Toast.LENGTH_LONG).show();
                    } else {
                        String str = et_months.getText().toString();
                        tv_des.setText(getColoredString(R.string.des_mnth_bill, str));
                        billDays = Integer.parseInt(s.toString()) * -1;
                    }
                } catch (NumberFormatException e) {
                    Log.d("Exception", e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each of the three frequency radios unchecks the other two in its listener, so they act
        // as one exclusive choice; checking monthly disables both fields and resets billDays to 0.
        rb_monthly.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rb_custom.setChecked(false);
                rb_mmth_to_mnth.setChecked(false);
                et_days.setSelection(0, 0);
                et_days.setEnabled(false);
                et_months.setSelection(0, 0);
                et_months.setEnabled(false);
                tv_des.setText(R.string.des_monthly_bill);
                billDays = 0;
            }
        });
        // Switching to custom days reads the days field immediately, because its watcher fires
        // only on text changes; a blank or non-numeric field gives 0.
        rb_custom.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rb_monthly.setChecked(false);
                rb_mmth_to_mnth.setChecked(false);
                et_months.setSelection(0, 0);
                et_months.setEnabled(false);
                et_days.setEnabled(true);
                et_days.requestFocus();
                // Selecting the whole text lets the user type over the previous number.
                et_days.setSelection(0, et_days.getText().toString().length());
                tv_des.setText(getColoredString(R.string.des_custom_bill, et_days.getText().toString()));
                try {
                    billDays = Integer.parseInt(et_days.getText().toString());
                } catch (NumberFormatException e) {
                    billDays = 0;
                }
            }
        });
        rb_mmth_to_mnth.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rb_monthly.setChecked(false);
                rb_custom.setChecked(false);
                et_days.setSelection(0, 0);
                et_days.setEnabled(false);
                et_months.setEnabled(true);
                et_months.requestFocus();
                et_months.setSelection(0, et_months.getText().toString().length());
                tv_des.setText(getColoredString(R.string.des_mnth_bill, et_months.getText().toString()));
                try {
                    // Switching to month-to-month re-reads the months field and negates it, so "2"
                    // gives -2. Blank, non-numeric or outside 1 to 12 gives 0.
                    int months = Integer.parseInt(et_months.getText().toString());
                    billDays = months >= 1 && months <= 12 ? months * -1 : 0;
                } catch (NumberFormatException e) {
                    billDays = 0;
                }
            }
        });
    }

    /**
     * Formats the string resource with the arguments, then makes the first space-bounded
     * occurrence of each argument black and 1.2 times larger. An argument at the very start is
     * matched with only a trailing space; one with no surrounding space, for example at the end of
     * the text, gets no span. For "Bill every 15 days" and argument "15", the span covers " 15 ".
     */
    private SpannableString getColoredString(int id, String... args) {
        SpannableString spannableString = new SpannableString(getString(id, (Object[]) args));
        for (String arg : args) {
            String str;
            if (spannableString.toString().indexOf(arg) == 0) {
                str = arg + " ";
            } else {
                str = " " + arg + " ";
            }
            if (spannableString.toString().contains(str)) {
                // Both spans cover the same range, which is found again by indexOf for each span.
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), spannableString.toString().indexOf(str), spannableString.toString().indexOf(str) + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.2f), spannableString.toString().indexOf(str), spannableString.toString().indexOf(str) + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }


    /**
     * Set to 1 when the generate checkbox is ticked for prepaid billing; loaded from the
     * "generate_bill" preference and sent as generate_bill.
     */
    private int isGenerate = 0;

}
