/*
 * Shows how to reach the web dashboard, or a premium offer when the plan lacks it. onCreate reads
 * WEB_DASHBOARD_YN from SharedPreferencesManager once and sets the info text, the button label and
 * the button action for one of two states. Nothing changes them afterwards, so a plan change shows
 * only when the screen is opened again.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrovia.cyrovia.R;

/**
 * The web dashboard, for using the account from a computer. It is part of the plan: when the
 * profile says WEB_DASHBOARD_YN 0 (mobile only) the screen offers premium instead of the link.
 */
public class DesktopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktop);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.desktop);
        }

        TextView tv_desktop_info = findViewById(R.id.tv_desktop_info);
        Button btn_desktop = findViewById(R.id.btn_desktop);

        // Only exactly 0 locks the feature; any other stored value shows the link.
        if (SharedPreferencesManager.getSharedInt(this, SharedPreferencesManager.WEB_DASHBOARD_YN) == 0) {
            tv_desktop_info.setText(R.string.desktop_not_in_plan);
            btn_desktop.setText(R.string.getPremium);
            btn_desktop.setOnClickListener(view -> Utility.showPremiumFeature(this, false));
        } else {
            final String link = getString(R.string.desktop_link);
            // desktop_info takes two format arguments in this order: the link, then the stored
            // mobile number.
            tv_desktop_info.setText(getString(R.string.desktop_info, link,
                    SharedPreferencesManager.getSharedString(this, SharedPreferencesManager.KEY_MOBILE)));
            btn_desktop.setText(R.string.share_desktop_link);
            // Sending the link (to one's own mail or chat) is the way to get it onto the computer.
            btn_desktop.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, link);
                // Wrapping the intent in a chooser makes the user pick the target app each time
                // rather than a remembered default.
                startActivity(Intent.createChooser(intent, getString(R.string.share_desktop_link)));
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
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
