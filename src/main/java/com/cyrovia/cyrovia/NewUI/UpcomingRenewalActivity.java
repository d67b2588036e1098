/*
 * Hosts two renewal lists in a tabbed pager, with renewals this month on tab 0 and upcoming
 * renewals on tab 1. The toolbar title comes from the intent extra "title", and the up arrow
 * closes the screen. The two select-all checkboxes and the date-filter icon belong to this
 * activity and are public, so the fragments, which receive this activity in their constructors,
 * attach their own listeners to them. The tab listener shows only the controls for the visible
 * tab.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.R;

import java.util.ArrayList;
import java.util.List;

public class UpcomingRenewalActivity extends AppCompatActivity {
    /**
     * Only one of these is visible at a time: chk_select_ren on tab 0 and chk_select_upcom on tab
     * 1.
     */
    public CheckedTextView chk_select_ren, chk_select_upcom;
    public ImageView dateFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_upcoming);
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        chk_select_upcom = findViewById(R.id.chk_select_upcom);
        chk_select_ren = findViewById(R.id.chk_select_ren);
        dateFilter = findViewById(R.id.dateFilter);

        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        RenThisMonthFragment renThisMonthFragment = new RenThisMonthFragment(this);
        UpcomingRenewalFragment upcomingRenewalFragment = new UpcomingRenewalFragment(this);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Insertion order sets tab order, so the this-month pair must be added first to match the
        // position checks in the tab listener.
        Pair pair = new Pair<>(getResources().getString(R.string.renewalThisMonth), renThisMonthFragment);
        Pair pair1 = new Pair<>(getResources().getString(R.string.upcoming_renewal), upcomingRenewalFragment);
        adapter.add(pair);
        adapter.add(pair1);
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so each one's views and
        // listeners stay set up while the other tab is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // Initial state for tab 0, set by hand because onTabSelected is not called for the tab
        // already selected at setup.
        chk_select_ren.setVisibility(View.VISIBLE);
        chk_select_upcom.setVisibility(View.GONE);
        dateFilter.setVisibility(View.GONE);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    chk_select_upcom.setVisibility(View.GONE);
                    chk_select_ren.setVisibility(View.VISIBLE);
                    dateFilter.setVisibility(View.GONE);
                } else {
                    chk_select_upcom.setVisibility(View.VISIBLE);
                    chk_select_ren.setVisibility(View.GONE);
                    dateFilter.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true with nothing inflated, so the toolbar carries no menu items; only the home
        // arrow is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves the fragments built in onCreate as title/fragment pairs; getItem returns the same
     * instance for a position each time, and FragmentPagerAdapter asks for it only when it has no
     * fragment for that position yet.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {

        List<Pair<String, Fragment>> list = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void add(Pair<String, Fragment> pair) {
            list.add(pair);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).first;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position).second;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through LocaleHelper.onAttach before attaching it, so resources
        // for this activity resolve through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
