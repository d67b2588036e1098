package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovia.cyrovia.R;

/**
 * The business's own holidays (days without delivery), picked on the calendar of
 * NewsPaperMagazineListFragg. The fragment brings its own back arrow, so there is no toolbar.
 */
public class UserHolidaysActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_holidays);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new NewsPaperMagazineListFragg()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
