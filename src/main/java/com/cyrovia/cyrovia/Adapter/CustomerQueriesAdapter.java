package com.cyrovia.cyrovia.Adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.cyrovia.cyrovia.NewUI.OpenCompalintFrag;
import com.cyrovia.cyrovia.NewUI.ProgressCompalintFrag;
import com.cyrovia.cyrovia.NewUI.ResolvedCompalintFrag;
import com.cyrovia.cyrovia.R;

/**
 * Complaint tabs: open, in progress and resolved. A state adapter makes new fragments, so setting
 * a new instance on the pager reloads every tab. The open and in-progress fragments write their
 * counts into the titles of tabs 0 and 1.
 */
public class CustomerQueriesAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    private final TabLayout tabLayout;

    public CustomerQueriesAdapter(FragmentManager fm, Context context, TabLayout tabLayout) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContext = context;
        this.tabLayout = tabLayout;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new OpenCompalintFrag(tabLayout);
        } else if (position == 1) {
            return new ProgressCompalintFrag(tabLayout);
        }
        return new ResolvedCompalintFrag();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return mContext.getString(R.string.open);
        } else if (position == 1) {
            return mContext.getString(R.string.inProgress);
        }
        return mContext.getString(R.string.resolved);
    }
}
