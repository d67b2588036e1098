/*
 * Hosts the subscription-adding screen as a tabbed pager: a bill-amount tab is added unless the
 * stored role is "9", and a product tab is added in every case. The activity reads the customer
 * and an optional date range from the Intent and shows the range as a scrolling toolbar subtitle.
 * It routes the cart button, the onResume reload and back presses into the product fragment. That
 * fragment's expand flags decide whether Back goes to a section's click handler or asks before
 * leaving. A static field points at the live instance so other code can reach updateCart and
 * addAll, and onDestroy clears it.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerStatusRequest;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AddSubscriptionExpandViewActivity extends AppCompatActivity {
    public static int REQUEST_CODE_FILTER_ADDSUB = 961;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * newer instance created before an older one is destroyed keeps its reference.
     */
    public static AddSubscriptionExpandViewActivity addSubscriptionExpandViewActivity;
    private final Context mContext = this;
    private String customerName;
    private int customerId;
    private String startDate;
    private String endDate;
    /**
     * True unless the Intent sets is_new_customer; when Back abandons with no product section
     * open, it decides between opening the customer detail screen (new customer) and returning
     * RESULT_CANCELED.
     */
    private boolean isUpdate = true;
    /**
     * From the EXTRA_SUBSCRIPTION_DATA extra; false shows an open-ended start date in the
     * subtitle, true shows a start-to-end range.
     */
    private boolean isRangeMode = false;
    /**
     * Used by the cart button, onResume, updateCart and onBackPressed; replaced by the restored
     * instance when the fragment manager already holds one.
     */
    private ExpandPlanAmountFragment expandPlanAmountFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subscription_expand_view);
        addSubscriptionExpandViewActivity = this;
        MyApplication.sendLogScreen("Add Cable Subscription Screen");
        findViewById(R.id.cartRelativeLayout).setOnClickListener(v -> {
            MyApplication.sendLog("Cart Button In Add Subscription Cable");
            if(expandPlanAmountFragment!=null) {
                expandPlanAmountFragment.showDialog(false);
            }
        });
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Fresh fragments are made first, then swapped for any the fragment manager restored after
        // recreation, so the pager pairs and this activity's field refer to the fragments actually
        // attached.
        ExpandFixAmountFragment expandFixAmountFragment = new ExpandFixAmountFragment();
        expandPlanAmountFragment = new ExpandPlanAmountFragment();
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof ExpandPlanAmountFragment) {
                expandPlanAmountFragment = (ExpandPlanAmountFragment) restored;
            } else if (restored instanceof ExpandFixAmountFragment) {
                expandFixAmountFragment = (ExpandFixAmountFragment) restored;
            }
        }
        Pair<String, Fragment> pair = new Pair<>(getResources().getString(R.string.bill_amount), expandFixAmountFragment);
        Pair<String, Fragment> pair1 = new Pair<>(getResources().getString(R.string.product), expandPlanAmountFragment);
        // Ends up equal to the tab count (1 with only the product tab, 2 when bill amount comes
        // first) and is used as the offscreen page limit, so no tab is torn down while swiping.
        int index = 1;
        if(!SharedPreferencesManager.getRole().equals("9")) {
            index=2;
            viewPagerAdapter.add(pair);
        }
        viewPagerAdapter.add(pair1);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(index);
        tabLayout.setupWithViewPager(viewPager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_subscription_add);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        isUpdate = !intent.getBooleanExtra("is_new_customer",false);
        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (getIntent().getExtras()!=null){
            // Without a NEW_CUSTOMER_TAG object the launch is treated as an existing customer
            // carrying id, name, dates and range mode; with one, the id comes from
            // CUSTOMER_EXTRA_TAG and is overridden by the object's cid when the cast value is not
            // null.
            if(getIntent().getExtras().getSerializable(Utility.NEW_CUSTOMER_TAG)==null) {
                customerId = getIntent().getExtras().getInt(Utility.CUSTOMER_ID);
                customerName = getIntent().getExtras().getString("customer_name");
                startDate = getIntent().getExtras().getString("START_DATE_SEND_TAG");
                endDate = getIntent().getExtras().getString("END_DATE_SEND_TAG");
                isRangeMode = getIntent().getExtras().getBoolean("EXTRA_SUBSCRIPTION_DATA",false);
                getSupportActionBar().setTitle(R.string.title_activity_monthly_subscription);
            }else{
                CustomerStatusRequest mcList = (CustomerStatusRequest) getIntent().getExtras().getSerializable(Utility.NEW_CUSTOMER_TAG);
                customerId = getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG);
                getSupportActionBar().setTitle(R.string.title_activity_subscription_add);
                if(mcList!=null){
                    customerId = mcList.getCid();
                }
            }

        }
        // Only a launch with both dates gets the customer name as title and a date subtitle; the
        // new-customer path never sets the dates, so it keeps the plain title.
        if (startDate!=null && endDate !=null && getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(customerName);
            // Runs later on the UI thread through the toolbar's message queue, and the dates are
            // checked again inside the runnable.
            toolbar.post(() -> {
                if(startDate!=null && endDate != null) {
                    String sts = Utility.getDateMMM(startDate);
                    String ets = Utility.getDateMMM(endDate);
                    // For example, in range mode with equal start and end the subtitle is the
                    // "today" string; with different values it is start, "to", end, each formatted
                    // by Utility.getDateMMM.
                    if(!isRangeMode) {
                        toolbar.setSubtitle(sts + " " + getString(R.string.toForever));
                    }else {
                        if (startDate.equals(endDate)) {
                            toolbar.setSubtitle(getString(R.string.today));
                        } else {
                            toolbar.setSubtitle(sts + " " + getString(R.string.to) + " " + ets);
                        }
                    }
                    // Reach the toolbar's private subtitle view so the subtitle can scroll as a marquee
                    try {
                        Field f;
                        // getDeclaredField searches only the runtime class itself, not
                        // superclasses; if the field is not found or cannot be read, the exception
                        // is only logged and the subtitle keeps its normal ellipsis.
                        f = toolbar.getClass().getDeclaredField("mSubtitleTextView");

                        f.setAccessible(true);
                        TextView subTextView = (TextView) f.get(toolbar);
                        if (subTextView != null) {
                            // A TextView marquee scrolls only while the view is single-line and
                            // selected, hence the focus and selection calls; a repeat limit of -1
                            // makes it scroll indefinitely.
                            subTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            subTextView.setFocusable(true);
                            subTextView.setFocusableInTouchMode(true);
                            subTextView.requestFocus();
                            subTextView.setSingleLine(true);
                            subTextView.setSelected(true);
                            subTextView.setMarqueeRepeatLimit(-1);
                        }
                    } catch (Exception e) {
                        Log.d("Exception",e.toString());
                    }
                }
            });
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Search and filter items are hidden and add is shown; the change-date item is made
            // visible only when both dates came in the Intent, otherwise it keeps the visibility
            // set in the menu resource.
            getMenuInflater().inflate(R.menu.menu_cable_plan_expandable_delete, menu);
        MenuItem item1 = menu.findItem(R.id.action_searchExpand);
        MenuItem item2 = menu.findItem(R.id.action_filter);
        item1.setVisible(false);
        item2.setVisible(false);
        MenuItem item = menu.findItem(R.id.menu_add);
        item.setVisible(true);
        MenuItem cdateItem = menu.findItem(R.id.menu_changeDate);
        if(startDate!=null && endDate !=null)
            cdateItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
            // Handled items do not return early; the result always comes from the superclass call
            // at the end.
            if(item.getItemId() == android.R.id.home){
                MyApplication.sendLog("Back Button In Add Subscription Cable");
                onBackPressed();
            }else if(id==R.id.menu_add){
                Intent intent = new Intent(AddSubscriptionExpandViewActivity.this, AddProductNewActivity.class);
                startActivity(intent);
            }else if(id==R.id.menu_changeDate){
                // Passes the current customer id and name, and the range start under showDate.
                Intent intent = new Intent(AddSubscriptionExpandViewActivity.this, SubscriptionCalendarActivity.class);
                intent.putExtra(Utility.CUSTOMER_ID,customerId);
                intent.putExtra("customer_name",customerName);
                intent.putExtra("showDate",startDate);
                startActivity(intent);
            }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A shared static flag read and reset here, so each time it is set the product fragment
        // reloads once on the next resume.
        if (Utility.addProduct){
            Utility.addProduct = false;
            if(expandPlanAmountFragment!=null) {
                expandPlanAmountFragment.loadAll();
            }
        }
    }
    /**
     * Shows the size of the product fragment's local_pids_list in the cart badge and shakes the
     * cart; it reads the fragment's list directly, relying on the fragment created in onCreate.
     */
    public void updateCart() {
        TextView cartNotify = findViewById(R.id.textNotify);
        cartNotify.setText(String.valueOf(expandPlanAmountFragment.local_pids_list.size()));
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        findViewById(R.id.cartRelativeLayout).startAnimation(shake);

    }
    /**
     * Sets the badge to the given text as-is instead of a count.
     */
    public void addAll(String action){
        TextView cartNotify = findViewById(R.id.textNotify);
        cartNotify.setText(action);

    }
    /**
     * Holds title and fragment pairs in add order; position i gives both the tab title and the
     * page fragment of entry i.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {

        List<Pair<String, Fragment>> list=new ArrayList<>();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void add(Pair<String,Fragment> pair){
            list.add(pair);
            // Keeps the pager's count in step after each add; in onCreate every add happens before
            // setAdapter.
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
    public void onBackPressed() {
        // With no section expanded, Back asks whether to leave without products; otherwise the
        // first set flag in the order free, paid, bouquet, package, base pack sends Back to that
        // section's click handler with a fixed argument (5, 4, 1, 2, 3).
        if(!expandPlanAmountFragment.isFreeExpand && !expandPlanAmountFragment.isBouquetExpand && !expandPlanAmountFragment.isPayedExpand && !expandPlanAmountFragment.isPackageExpand && !expandPlanAmountFragment.isBasepackExpand){
            // Confirm only closes the dialog and keeps the screen; the cancel button closes it and
            // leaves, opening CustomerDetailNewActivity for a new customer or returning
            // RESULT_CANCELED for an existing one.
            new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.no_subscription))
                    .setContentText(getString(R.string.product_not_added))
                    .setConfirmText(getString(R.string.yes))
                    .setCancelText(getString(R.string.no))
                    .setConfirmClickListener(SweetAlertDialog::cancel)
                    .setCancelClickListener(sDialog -> {
                        sDialog.cancel();
                        if(!isUpdate){
                            Intent intent1 = new Intent(AddSubscriptionExpandViewActivity.this, CustomerDetailNewActivity.class);
                            intent1.putExtra(Utility.CUSTOMER_EXTRA_TAG,customerId);
                            startActivity(intent1);
                        }else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    })
                    .show();
        }else if(expandPlanAmountFragment.isFreeExpand){
            expandPlanAmountFragment.freeChanneClick(5);
        }else if(expandPlanAmountFragment.isPayedExpand){
            expandPlanAmountFragment.paidChannelClick(4);
        }else if(expandPlanAmountFragment.isBouquetExpand){
            expandPlanAmountFragment.bouquetClick(1);
        }else if(expandPlanAmountFragment.isPackageExpand){
            expandPlanAmountFragment.packageClick(2);
        }else if(expandPlanAmountFragment.isBasepackExpand){
            expandPlanAmountFragment.basePackClick(3);
        }else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addSubscriptionExpandViewActivity == this) {
            addSubscriptionExpandViewActivity = null;
        }
    }

}
