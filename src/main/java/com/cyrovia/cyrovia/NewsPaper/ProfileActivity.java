package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrovia.cyrovia.R;

/**
 * Hosts the NewProfile fragment. The fragment reads the "called_from" extra (NewProfile.CalledFor)
 * from this activity's intent to pick its section; the title follows the same value.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NewProfile.CalledFor calledFor = (NewProfile.CalledFor) getIntent().getSerializableExtra("called_from");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // A missing extra shows the reminder section in the fragment, so it gets that title.
            if (calledFor == NewProfile.CalledFor.CHANGE_GENERAL_DETAIL) {
                getSupportActionBar().setTitle(R.string.general_details);
            } else if (calledFor == NewProfile.CalledFor.CHANGE_BILLING_PREFERENCE) {
                getSupportActionBar().setTitle(R.string.billing_preference);
            } else {
                getSupportActionBar().setTitle(R.string.billing_reminder);
            }
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new NewProfile()).commit();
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
