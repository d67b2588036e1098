/*
 * Lets the user switch an app-lock preference, stored under KEY_IS_LOCK_ENABLE, but only after the
 * device credential is confirmed. The switch listener starts the system confirm-credential screen
 * when the requested state differs from the stored one, then sets the switch back to the stored
 * value. onActivityResult flips the stored flag on success and closes the screen. If the
 * credential screen cannot be started, the system security settings screen opens instead.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.R;

public class AppLockActivity extends AppCompatActivity {
    private static final int LOCK_REQUEST_CODE = 4321;
    private static final int SECURITY_SETTING_REQUEST_CODE = 4333;
    private static final String TAG = "AppLockActivity";
    private SwitchCompat switch_lockApp;
    private final Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.manage_app_lock);
        setSupportActionBar(myToolbar);
        switch_lockApp = findViewById(R.id.switch_lockApp);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The switch starts from the stored preference.
        if (SharedPreferencesManager.getSharedBoolean(mContext, SharedPreferencesManager.KEY_IS_LOCK_ENABLE)) {
            switch_lockApp.setChecked(true);
        } else {
            switch_lockApp.setChecked(false);
        }

        // Setting the switch back inside the listener calls the listener again, but isChecked then
        // matches the stored value, so authenticateApp is not called a second time.
        switch_lockApp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked != SharedPreferencesManager.getSharedBoolean(mContext, SharedPreferencesManager.KEY_IS_LOCK_ENABLE)) {
                authenticateApp();
            }
            if (SharedPreferencesManager.getSharedBoolean(mContext, SharedPreferencesManager.KEY_IS_LOCK_ENABLE)) {
                switch_lockApp.setChecked(true);
            } else {
                switch_lockApp.setChecked(false);
            }
        });
    }

    private void authenticateApp() {
        // Get an instance of KeyguardManager
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Stays null without a KeyguardManager; the system also returns null from
        // createConfirmDeviceCredentialIntent when no secure lock screen is set.
        Intent intent = null;

        if (keyguardManager != null) {
            intent = keyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.patternPINFingerPrintMsg),
                    getString(R.string.unlockBIX42));
        }

        // Any exception while starting the credential screen falls back to the security settings
        // screen; if that fails too, it is only logged.
        try {
            startActivityForResult(intent, LOCK_REQUEST_CODE);
        } catch (Exception e) {
            Intent intent2 = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            try {
                startActivityForResult(intent2, SECURITY_SETTING_REQUEST_CODE);
            } catch (Exception e1) {
                Log.e(TAG, "authenticateApp: " + e1.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCK_REQUEST_CODE) {
            // Success toggles the stored flag against its current value, so the same path serves
            // enabling and disabling; a cancel only logs and leaves the flag unchanged.
            if (resultCode == RESULT_OK) {
                if (SharedPreferencesManager.getSharedBoolean(mContext, SharedPreferencesManager.KEY_IS_LOCK_ENABLE)) {
                    SharedPreferencesManager.setSharedBoolean(mContext, SharedPreferencesManager.KEY_IS_LOCK_ENABLE, false);
                    Toast.makeText(mContext, getString(R.string.lockDisabled), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferencesManager.setSharedBoolean(mContext, SharedPreferencesManager.KEY_IS_LOCK_ENABLE, true);
                    Toast.makeText(mContext, getString(R.string.lockEnabled), Toast.LENGTH_SHORT).show();

                }

                finish();
            } else {
                Log.e(TAG, "onActivityResult: failed");
            }
        } else if (requestCode == SECURITY_SETTING_REQUEST_CODE) {
            // Returning from settings does not retry authentication; it only logs when the device
            // still has no secure lock.
            if (!isDeviceSecure()) {
                Log.e(TAG, "onActivityResult: cancelled");
            }
        }
    }

    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        if (keyguardManager != null) {
            return keyguardManager.isKeyguardSecure();
        } else {
            return false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
