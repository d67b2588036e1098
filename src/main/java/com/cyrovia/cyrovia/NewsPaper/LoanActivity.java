/*
 * Shows the business-loan offers as swipeable pages. onCreate sets up the toolbar with an up arrow
 * and the loan title, then fills the ViewPager from an ImageAdapter built with this activity.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cyrovia.cyrovia.Adapter.ImageAdapter;
import com.cyrovia.cyrovia.R;

/**
 * Business loan offers: the slides of ImageAdapter, each of which opens the lending partner's page.
 */
public class LoanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns null when no bar was set, for example when the layout has no
        // view with the toolbar id.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.business_loan);
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImageAdapter(this));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow arrives as android.R.id.home. Finishing returns to the screen that started
        // this one instead of building a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so every string and layout on the screen resolves in the
        // language LocaleHelper stored.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
