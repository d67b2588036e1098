/*
 * Supplies ViewPager pages from (title string, layout) resource pairs. Each page's layout is
 * inflated only when the pager asks for it, and the view is recorded under its title so callers
 * can fetch it later with getItem. The static pairs are the page kinds a caller can put in the
 * layouts list, and page count and titles come straight from that list. getItem finds only views
 * whose pages have already been instantiated.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.cyrovia.cyrovia.R;

import java.util.ArrayList;
import java.util.List;

public class AddCustomerDetailAdapter extends PagerAdapter {

    /**
     * Each pair holds the title string resource first and the page layout resource second;
     * instantiateItem and getPageTitle read them in that order.
     */
    public static Pair<Integer, Integer> OPENING_BALANCE = new Pair<>(R.string.opening_balance, R.layout.view_opening_balance);
    public static Pair<Integer, Integer> CHARGES = new Pair<>(R.string.additional_charge, R.layout.view_additional_discount);
    public static Pair<Integer, Integer> BILL_FREQUENCY = new Pair<>(R.string.bill_frequency, R.layout.view_bill_frequency);
    public static Pair<Integer, Integer> GST_TYPE = new Pair<>(R.string.gst_type, R.layout.view_gst_type);
    public static Pair<Integer, Integer> BILL_TYPE = new Pair<>(R.string.bill_type, R.layout.view_bill_type);
    private final List<Pair<Integer, View>> viewList = new ArrayList<>();
    private final Activity activity;
    private List<Pair<Integer, Integer>> layouts = new ArrayList<>();

    public AddCustomerDetailAdapter(Activity activity, List<Pair<Integer, Integer>> layouts) {
        this.activity = activity;
        this.layouts = layouts;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(layouts.get(position).second, container, false);

        // Records the view under its title id so getItem can find it; every instantiation appends
        // a new entry, even for a page that was instantiated before.
        viewList.add(new Pair<>(layouts.get(position).first, view));
        container.addView(view);
        return (view);
    }

    /**
     * Compares the resolved strings, ignoring case, rather than the resource ids, and scans the
     * whole list so the last match wins, which is the most recent instantiation of that page;
     * returns null if that page was never instantiated.
     */
    public View getItem(int name) {
        View views = null;
        for (int i = 0; i < viewList.size(); i++) {
            if (activity.getString(viewList.get(i).first).equalsIgnoreCase(activity.getString(name))) {
                views = viewList.get(i).second;
            }
        }
        return views;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return layouts.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key returned by instantiateItem is the view itself, so a page matches only its
        // own inflated view.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (activity.getString(layouts.get(position).first));
    }
}
