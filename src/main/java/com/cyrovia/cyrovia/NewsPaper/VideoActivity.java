/*
 * Help screen with two swipeable tabs, English then Hindi, each showing its own fragment. A
 * private pager adapter keeps title and fragment pairs in the order they are added. The ViewPager
 * pages through them, and the TabLayout takes its tab labels from the same titles.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyrovia.cyrovia.NewUI.EnglishFragment;
import com.cyrovia.cyrovia.NewUI.HindiFragment;
import com.cyrovia.cyrovia.R;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends AppCompatActivity {

    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * List order is page order: position n gives both the tab title and the fragment of the
         * n-th added pair.
         */
        List<Pair<String, Fragment>> list = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void add(Pair<String, Fragment> item) {
            list.add(item);
            // Tells an attached pager that the page count changed, so pairs added after setAdapter
            // also appear.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(getString(R.string.how_to_use));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        HindiFragment hindiFragment = new HindiFragment();
        EnglishFragment englishFragment = new EnglishFragment();
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // English is added first, so it is page 0 and the first tab shown.
        viewPagerAdapter.add(new Pair<>(getResources().getString(R.string.english), englishFragment));
        viewPagerAdapter.add(new Pair<>(getResources().getString(R.string.hindi), hindiFragment));
        viewPager.setAdapter(viewPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive while either is on screen,
        // so swiping does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        // Creates one tab per adapter page, labelled by getPageTitle, and keeps the tab selection
        // and pager position in step.
        tabLayout.setupWithViewPager(viewPager);
    }

}
