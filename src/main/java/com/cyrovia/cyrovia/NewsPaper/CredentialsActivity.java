/*
 * Lets the user edit the bank account and UPI id used for settling payments. onCreate fills four
 * fields from SharedPreferencesManager, and the save button runs saveCredentials. saveCredentials
 * validates the input and sends a Credentials object to the server through UserListService. Only
 * when the server answers with status_code 1 does it write the same trimmed values back to
 * preferences and close the screen. A refused or failed request leaves preferences untouched, so
 * reopening the screen shows the last values the server accepted. Server and network errors are
 * shown through CheckConstraint.getbuilder.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.Credentials;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bank account and UPI id that online payments are settled to. The form opens with the values
 * kept in preferences, and the preferences are updated once the server has saved the new ones.
 */
public class CredentialsActivity extends AppCompatActivity {

    /**
     * Read again on each save, so what is typed on screen decides what is sent, not what
     * preferences hold.
     */
    private EditText et_bank_acc_name, et_bank_acc_no, et_bank_ifsc, et_vpa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credentials);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.bank_account_detail);
        }

        et_bank_acc_name = findViewById(R.id.et_bank_acc_name);
        et_bank_acc_no = findViewById(R.id.et_bank_acc_no);
        et_bank_ifsc = findViewById(R.id.et_bank_ifsc);
        et_vpa = findViewById(R.id.et_vpa);
        Button btn_save = findViewById(R.id.btn_save_credentials);

        // Prefilled from preferences so the form starts from the last values this screen stored.
        et_bank_acc_name.setText(SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.KEY_BANK_ACC_NAME));
        et_bank_acc_no.setText(SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.KEY_BANK_ACC_NO));
        et_bank_ifsc.setText(SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.KEY_BANK_IFSC));
        et_vpa.setText(SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.KEY_VPA));

        btn_save.setOnClickListener(view -> saveCredentials());
    }

    /**
     * A bank account needs its name, number and IFSC together; a UPI id alone is enough too.
     */
    private void saveCredentials() {
        final String name = et_bank_acc_name.getText().toString().trim();
        final String accountNo = et_bank_acc_no.getText().toString().trim();
        // IFSC is upper-cased with Locale.ROOT, so "sbin0001234" is sent and stored as
        // "SBIN0001234" whatever the device language.
        final String ifsc = et_bank_ifsc.getText().toString().trim().toUpperCase(Locale.ROOT);
        final String vpa = et_vpa.getText().toString().trim();

        // True as soon as any one of the three bank fields has text, so filling only the account
        // number still counts as a bank entry and the loop below then demands the other two.
        boolean hasBank = !name.isEmpty() || !accountNo.isEmpty() || !ifsc.isEmpty();
        if (!hasBank && vpa.isEmpty()) {
            Toast.makeText(this, R.string.enter_bank_or_upi, Toast.LENGTH_SHORT).show();
            return;
        }
        if (hasBank) {
            // Fields are checked in on-screen order and the method stops at the first empty one,
            // so only one error shows at a time; a filled UPI id does not excuse a half-filled
            // bank account.
            for (EditText field : new EditText[]{et_bank_acc_name, et_bank_acc_no, et_bank_ifsc}) {
                if (field.getText().toString().trim().isEmpty()) {
                    field.setError(getString(R.string.cant_be_empty));
                    field.requestFocus();
                    return;
                }
            }
        }

        // The non-cancelable dialog blocks the form until one of the callbacks dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // The values were captured into final locals above, so the callback stores exactly what
        // was sent even if the fields are edited meanwhile.
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json")
                .UpdateCredentialsNew(new Credentials(name, accountNo, ifsc, vpa)).enqueue(new Callback<UpdateGenralResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdateGenralResponse> call, @NonNull Response<UpdateGenralResponse> response) {
                Utility.dismissProgressDialog(CredentialsActivity.this, pd);
                // A 2xx reply with a body is needed before status_code is read, and 1 is the only
                // value taken as success.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getStatus_code() == 1) {
                        // All four keys are overwritten, so clearing a field and saving also
                        // clears the stored value.
                        SharedPreferencesManager.setSharedString(CredentialsActivity.this, SharedPreferencesManager.KEY_BANK_ACC_NAME, name);
                        SharedPreferencesManager.setSharedString(CredentialsActivity.this, SharedPreferencesManager.KEY_BANK_ACC_NO, accountNo);
                        SharedPreferencesManager.setSharedString(CredentialsActivity.this, SharedPreferencesManager.KEY_BANK_IFSC, ifsc);
                        SharedPreferencesManager.setSharedString(CredentialsActivity.this, SharedPreferencesManager.KEY_VPA, vpa);
                        // As after a login, "cred" is set only when a bank account is stored.
                        if (!name.isEmpty()) {
                            // Only the name is tested, but the validation above means a non-empty
                            // name comes with a filled account number and IFSC.
                            SharedPreferencesManager.setSharedInt(CredentialsActivity.this, SharedPreferencesManager.KEY_CREDENTIAL, 1);
                        }
                        Toast.makeText(CredentialsActivity.this, R.string.details_update_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        CheckConstraint.getbuilder(CredentialsActivity.this, response.body().getMessage());
                    }
                } else {
                    // A non-2xx reply shows the HTTP reason phrase from response.message().
                    CheckConstraint.getbuilder(CredentialsActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UpdateGenralResponse> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog(CredentialsActivity.this, pd);
                // IOException covers no connection and timeouts; an unparsable body
                // (JsonSyntaxException) gets the same internet message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(CredentialsActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(CredentialsActivity.this, t.getMessage());
                }
            }
        });
    }

    /**
     * The Up arrow just finishes, returning to whichever screen opened this one.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resources for this screen resolve through the context returned by LocaleHelper.onAttach.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
