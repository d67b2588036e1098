/*
 * Shows a form for a new sister company, checks three of its inputs, packs all seven into a
 * CompanyModel and posts it to the server. onCreate binds the fields and attaches the add button's
 * listener. That listener reads and trims every input, stops at the first failed check, and hands
 * the model to AddCompany. AddCompany shows a blocking progress dialog and enqueues the Retrofit
 * call. A reply with status code 1 sets RESULT_OK and closes the screen; a failure shows a message
 * dialog and leaves the form open. The base context is wrapped by LocaleHelper so strings follow
 * the app's chosen language.
 */
package com.cyrovia.cyrovia.sister_company;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddSisterCompanyActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate and read again on every add click, so edits made after a failed check
     * are picked up on the next tap.
     */
    private EditText etcompanynamesis, etdistributernamesis, etmobilesis, etaddresssis, etcitysis, etstatesis, etpasswordsis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sister_company);

        TextView tvadd = findViewById(R.id.tv_add);
        etpasswordsis = findViewById(R.id.et_password_sis);
        etstatesis = findViewById(R.id.et_state_sis);
        etcitysis = findViewById(R.id.et_city_sis);
        etaddresssis = findViewById(R.id.et_address_sis);
        etmobilesis = findViewById(R.id.et_mobile_sis);
        etdistributernamesis = findViewById(R.id.et_distributer_name_sis);
        etcompanynamesis = findViewById(R.id.et_company_name_sis);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.title_add_company);
        }
        tvadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every value is trimmed, so a field holding only spaces counts as empty in the
                // checks below.
                String companyname = etcompanynamesis.getText().toString().trim();
                String distributernamname = etdistributernamesis.getText().toString().trim();
                String mobile = etmobilesis.getText().toString().trim();
                String address = etaddresssis.getText().toString().trim();
                String city = etcitysis.getText().toString().trim();
                String state = etstatesis.getText().toString().trim();
                String password = etpasswordsis.getText().toString().trim();

                // Checks run in the order name, mobile, password. The first failure marks that
                // field, moves focus to it and returns, so only one error shows at a time.
                // Distributor, address, city and state are not checked and may be sent empty.
                if (companyname.isEmpty()) {
                    etcompanynamesis.setError(getString(R.string.label_enter_name));
                    etcompanynamesis.requestFocus();
                    return;
                }
                if (mobile.isEmpty()) {
                    etmobilesis.setError(getString(R.string.label_enter_mobile));
                    etmobilesis.requestFocus();
                    return;
                }
                // Length is counted after trimming, so an entry of two spaces plus five characters
                // is refused as 5 long.
                if (password.length() < 6) {
                    etpasswordsis.setError(getString(R.string.password_check));
                    etpasswordsis.requestFocus();
                    return;
                }

                CompanyModel model = new CompanyModel();
                model.setName(companyname);
                model.setDistributor_name(distributernamname);
                model.setMobile(mobile);
                model.setAddress(address);
                model.setCity(city);
                model.setState(state);
                model.setPassword(password);
                // Area is built from the trimmed city and state. With city "Nagpur" and an empty
                // state it becomes "Nagpur, ".
                model.setArea(city + ", " + state);


                AddCompany(model);
            }
        });
    }

    private void AddCompany(CompanyModel model) {

        // The dialog cannot be cancelled, so it blocks further taps on add while the request is in
        // flight. Both callbacks dismiss it before doing anything else.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        UserListInterface userListInterface = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json");
        userListInterface.addCompany(model)
                .enqueue(new Callback<UpdateGenralResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {

                        Utility.dismissProgressDialog(AddSisterCompanyActivity.this, pd);
                        // A non-2xx reply or a missing body only closes the progress dialog; the
                        // user gets no message and the form stays open.
                        if (response.isSuccessful() && response.body() != null) {
                            // Only status code 1 ends the screen with RESULT_OK. Any other code
                            // shows the server's message in a dialog.
                            if (response.body().getStatus_code() == 1) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                CheckConstraint.getbuilder(AddSisterCompanyActivity.this, response.body().getMessage());
                            }
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                        Utility.dismissProgressDialog(AddSisterCompanyActivity.this, pd);
                        // IO and JSON parse failures are both reported as a connectivity problem.
                        // Any other throwable shows its own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(AddSisterCompanyActivity.this, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(AddSisterCompanyActivity.this, t.getMessage());
                        }

                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes the screen without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
