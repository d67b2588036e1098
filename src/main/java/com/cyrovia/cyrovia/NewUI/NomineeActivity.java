/*
 * Lets the user view and edit nominee details (name, mobile, address and relation) as part of the
 * account profile. On start it fetches the profile. The callback copies the other profile fields
 * into updateProfile, marks profileLoaded and fills the form. The save button adds the form values
 * to that same object and sends it through UpdateAccountDetailNew. Until a fetch has succeeded,
 * the button starts another fetch instead of saving.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.model.ProfileModelNew.Data;
import com.cyrovia.cyrovia.model.ProfileModelNew.ProfileModelNew;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.model.UpdateProfile.UpdateProfile;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.util.RippleView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NomineeActivity extends AppCompatActivity {

    private EditText et_nominee_name, et_number, et_address;
    private Spinner sp_relation;
    /**
     * Only the spinner listener writes this field; the save handler reads it.
     */
    private String relation = "";
    /**
     * Kept as a field so the fetch callback can look up the server's relation text with
     * getPosition.
     */
    private ArrayAdapter adapter;
    /**
     * One instance is reused for every save; only the success branch sets status_code, and other
     * outcomes only set the message.
     */
    private UpdateGenralResponse responseUI = new UpdateGenralResponse();
    /**
     * Acts as the request body. The fetch fills the non-nominee fields, and each save overwrites
     * the four nominee fields.
     */
    private UpdateProfile updateProfile = new UpdateProfile();
    /**
     * True once getProfileDetails has copied the server profile into updateProfile.
     */
    private boolean profileLoaded = false;

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nominee);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.nominee_details);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        et_nominee_name = findViewById(R.id.et_nominee_name);
        et_number = findViewById(R.id.et_number);
        et_address = findViewById(R.id.et_address);
        sp_relation = findViewById(R.id.sp_relation);
        RippleView btn_save = findViewById(R.id.btn_save);

        adapter = ArrayAdapter.createFromResource(NomineeActivity.this, R.array.relation, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_relation.setAdapter(adapter);

        // The fetch is asynchronous; Retrofit on Android delivers its callbacks on the main thread
        // after onCreate has returned.
        getProfileDetails();

        sp_relation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected entry's text is trimmed and kept exactly as it reads in the
                // spinner.
                relation = sp_relation.getSelectedItem().toString().trim();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_save.setOnClickListener(v -> {
            // The request carries the whole profile, so it is only sent after the profile loaded.
            if (!profileLoaded) {
                // No save happens on this click; after the new fetch succeeds, the user has to
                // press save again.
                getProfileDetails();
                return;
            }

            String nominee_name = et_nominee_name.getText().toString().trim();
            String number = et_number.getText().toString().trim();
            String address = et_address.getText().toString().trim();

            // Only the relation is checked; name, number and address are sent exactly as typed,
            // including empty strings.
            if (relation.equalsIgnoreCase("Select relation")) {
                Toast.makeText(context, getString(R.string.pleaseSelectRelationshipWithNominee), Toast.LENGTH_LONG).show();
                return;
            }

            updateProfile.setNomineeName(nominee_name);
            updateProfile.setNomineeMobile(number);
            updateProfile.setNomineeAddress(address);
            updateProfile.setNomineeRelation(relation);

            UpdateNomineeDetails();
        });
    }

    private void getProfileDetails() {

        // The dialog cannot be cancelled, so the form is blocked until a callback dismisses it.
        ProgressDialog pd = new ProgressDialog(NomineeActivity.this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();

        GetRequest getRequest = new GetRequest(0);

        // Both network calls in this activity create the service with the same media-type string.
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        userListInterface.FetchProfile(getRequest).enqueue(new Callback<ProfileModelNew>() {
            @Override
            public void onResponse(Call<ProfileModelNew> call, Response<ProfileModelNew> response) {

                // The dialog is dismissed first, whatever the outcome.
                Utility.dismissProgressDialog(NomineeActivity.this, pd);

                // Any non-success response or missing body or data leaves the form empty and
                // profileLoaded false, with no message shown.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {

                    // The restore id from the response is stored in shared preferences under
                    // Utility.FRESH_CHAT_RESTORE_ID as a side effect of loading.
                    SharedPreferencesManager.setSharedString(NomineeActivity.this, Utility.FRESH_CHAT_RESTORE_ID, response.body().getData().getFreshChatRestoreId());

                    Data data = response.body().getData();

                    // Keep the existing profile fields so the update request does not clear them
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
                    // The flag is set only after every copied field is in place, so a save never
                    // sends a partly filled profile.
                    profileLoaded = true;

                    String nominee_name = response.body().getData().getNomineeName();
                    String number = response.body().getData().getNomineeMobile();
                    String address = response.body().getData().getNomineeAddress();
                    // This local shadows the relation field; the field changes only when
                    // setSelection below makes the spinner report a selection.
                    String relation = response.body().getData().getNomineeRelation();

                    et_nominee_name.setText(nominee_name);
                    et_number.setText(number);
                    et_address.setText(address);
                    // adapter.getPosition finds the server's relation text by exact match among
                    // the spinner entries; none found (no nominee yet) keeps "Select relation".
                    sp_relation.setSelection(Math.max(0, adapter.getPosition(relation)));
                }
            }

            @Override
            public void onFailure(Call<ProfileModelNew> call, Throwable t) {

                Utility.dismissProgressDialog(NomineeActivity.this, pd);

                // Network errors (IOException) and unparseable bodies (JsonSyntaxException) both
                // show the connect-to-internet message; any other throwable shows its own message.
                if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                    CheckConstraint.getbuilder(NomineeActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(NomineeActivity.this, t.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources are then resolved through the context returned by LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void UpdateNomineeDetails() {
        ProgressDialog pd = new ProgressDialog(NomineeActivity.this);
        pd.setMessage(getString(R.string.updating));
        // Unlike the fetch dialog, this one is not marked non-cancelable.
        pd.show();
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");

        // An empty token dismisses the dialog and shows the token-expiry dialog without making any
        // network call; the token value itself is not passed to the call here.
        String auth_token = SharedPreferencesManager.getSharedString(context, "auth_token", "");
        if (auth_token.isEmpty()) {
            Utility.dismissProgressDialog(NomineeActivity.this, pd);
            Utility.showTokenExpirynDialog(NomineeActivity.this, context, 0);
        } else {
            userListInterface.UpdateAccountDetailNew(updateProfile).enqueue(new Callback<UpdateGenralResponse>() {
                @Override
                public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {

                    if (response.isSuccessful() && response.body() != null) {
                        // A status code of 1 gets the local success string; any other code shows
                        // the server's message, and a failed HTTP response shows
                        // response.message().
                        if (response.body().getStatus_code() == 1) {
                            responseUI.setMessage(getString(R.string.details_update_success));
                            responseUI.setStatus_code(1);
                        } else {
                            responseUI.setMessage(response.body().getMessage());
                        }
                    } else {
                        responseUI.setMessage(response.message());
                    }

                    // The dialog is closed before the result is posted.
                    Utility.dismissProgressDialog(NomineeActivity.this, pd);
                    Utility.postExecuteResult(context, NomineeActivity.this, responseUI);

                }

                @Override
                public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {

                    if ((t instanceof IOException) || (t instanceof JsonSyntaxException)) {
                        CheckConstraint.getbuilder(context, context.getString(R.string.please_connect_to_internet));
                    } else {
                        CheckConstraint.getbuilder(context, t.getMessage());
                    }
                    // On failure the error dialog is built first and the progress dialog is
                    // dismissed after it.
                    Utility.dismissProgressDialog(NomineeActivity.this, pd);
                }
            });
        }
    }
}
