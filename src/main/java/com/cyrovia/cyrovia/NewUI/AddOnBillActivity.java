/*
 * Wraps AddOnBillFragment in a screen with a toolbar titled from R.string.addonbill, whose up
 * arrow closes the screen, and applies LocaleHelper's language before any resource is read.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.R;

/**
 * Hosts AddOnBillFragment. The caller puts the customer's PresentBalance under
 * Utility.BALANCE_SEND_TAG; the extras become the fragment's arguments.
 */
public class AddOnBillActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.addonbill);
        }

        // On recreation the fragment manager restores the fragment with its arguments, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            AddOnBillFragment fragment = new AddOnBillFragment();
            // The whole extras bundle is passed on; it is null when the intent carries no extras.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes this screen and returns to whichever screen started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here, before onCreate, makes the layout and title use the chosen
        // language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
