/*
 * Hosts a how-to screen with two tabs, English first and Hindi second, each page being a fragment
 * created in onCreateView. A small FragmentPagerAdapter holds title and fragment pairs, and the
 * TabLayout takes its tab titles from the adapter.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.widget.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HowToUSeView extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only one entry is popped, the top one if any exist; popBackStack is asynchronous, so the
        // pop completes later, not during this call.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Only the superclass behaviour runs here.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.how_to_use_view, container, false);

        if (getActivity() != null) {
            // The soft input mode belongs to the activity's window, so ADJUST_PAN applies to the
            // whole activity, not just this fragment.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        ViewPager viewPager = view.findViewById(R.id.view_pager1);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout1);

        HindiFragment hindiFragment = new HindiFragment();
        EnglishFragment englishFragment = new EnglishFragment();

        // The child fragment manager is used because the pages are nested inside this fragment.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        Pair<String, Fragment> pair1 = new Pair<>(getResources().getString(R.string.english), englishFragment);
        Pair<String, Fragment> pair2 = new Pair<>(getResources().getString(R.string.hindi), hindiFragment);
        // The order of add calls sets the tab order: English is position 0 and Hindi is position
        // 1.
        viewPagerAdapter.add(pair1);
        viewPagerAdapter.add(pair2);


        viewPager.setAdapter(viewPagerAdapter);
        // The limit counts pages on each side of the current one; with only two pages, both stay
        // created while the pager is shown.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    /**
     * Each page's title and fragment are kept as one pair in insertion order. getItem returns the
     * instance stored by add rather than building a new one; FragmentPagerAdapter calls it only
     * when no fragment exists yet for that position.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        List<Pair<String, Fragment>> list = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void add(Pair<String, Fragment> pair) {
            list.add(pair);
            // This tells the pager the page count changed; here both adds happen before
            // setAdapter.
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.list.get(position).first;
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
}
