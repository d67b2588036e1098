/*
 * Hosts LanguageChangeFragment in R.id.frame with "start_or_inside" set to "start", so the
 * fragment shows its first-run Next control, and sets the toolbar title.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyrovia.cyrovia.R;

public class LanguageActivity extends AppCompatActivity {

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_change);
        try {
            Bundle args = new Bundle();
            args.putString("start_or_inside", "start");
            // If reflective creation or the transaction throws, the error is only logged; the
            // frame stays empty but the toolbar is still set up.
            Fragment fragment = LanguageChangeFragment.class.newInstance();
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved,
            // accepting that the change may not survive a restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.select_lanuage_action_bar);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Because recreate runs this again, a newly chosen language takes effect after a change.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
