/*
 * Shows a tabbed screen for changing one customer's daily subscription plan between a start date
 * and an end date taken from the launching intent. onCreate reads the intent extras and builds a
 * ViewPager with a bill-amount page (left out for role "9") and a product plan page, then writes
 * the date range into the toolbar subtitle. The adapter callbacks onAdd and onRemove keep the plan
 * fragment's subscribedSubscriptions list and a cart badge counter in step. The cart button opens
 * a dialog listing the plan adapter's changed list through CartAdapter, and from there the whole
 * list can be deleted on the server. A content observer on the subscription table is registered in
 * onResume and unregistered in onPause.
 */
package com.cyrovia.cyrovia.NewUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.ChangeSubscriptionAdapter;
import com.cyrovia.cyrovia.Adapter.ChangeSubscriptionWithSectionListAdapter;
import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TableObserver;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.Subscriptions;
import com.cyrovia.cyrovia.model.UpdateGenralResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyPlanChangeActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        ChangeSubscriptionWithSectionListAdapter.OnProductChangeSub,
        ChangeSubscriptionAdapter.OnProductChange {
    /**
     * Loader id checked by both onCreateLoader and onLoadFinished; any other id gets no loader and
     * is ignored when results arrive.
     */
    private static final int CUSTOMER_NAME_LOADER = 1;
    public static int REQUEST_CODE_FILTER_DAILY = 881;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy, so it is null
     * once the screen is destroyed.
     */
    public static DailyPlanChangeActivity dailyPlanChangeActivity;
    private final Context mContext = this;
    private final Activity mActivity = this;
    /**
     * Cart badge value, moved up or down by one in addItemToCart for each onAdd or onRemove.
     */
    public int count;
    /**
     * Kept after showDialog builds it so the cart rows' click and remove listeners can dismiss it
     * before acting.
     */
    private AlertDialog dialogCart;
    private TableObserver tableObserver;
    private Toolbar mytoolbar;
    private int Customer_ID;
    private String customerName;
    /**
     * Read from the "isDefault" extra; here it only chooses which back-button log message is sent.
     */
    private boolean isDefault;
    /**
     * Read from the "new" extra; when false, onCreateOptionsMenu makes the change-date item
     * visible.
     */
    private boolean newBool;
    /**
     * Both dates come from the intent; onCreate finishes the screen if either is missing, and
     * startDate is also passed to the add-product screen as "showDate".
     */
    private String startDate;
    private String endDate;
    /**
     * Read from "EXTRA_SUBSCRIPTION_DATA"; false shows the start date followed by "to forever" in
     * the subtitle, true shows the date range.
     */
    private boolean isRangeMode;
    /**
     * Plan page fragment, created in onCreate; its adapter and lists are reached directly by the
     * cart, menu and result handlers.
     */
    private DailyPlanAmountFragment dailyPlanAmountFragment;
    private boolean isEnableMenu = true;  // enables or disables all menu items

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Applies the flag to every item each time the menu is prepared, so a change to
        // isEnableMenu shows once the menu is prepared again.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(isEnableMenu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // Empties the fragment's list of subscriptions added on this screen before leaving;
            // onBackPressed clears it again anyway.
            if (dailyPlanAmountFragment !=null)
            {
                dailyPlanAmountFragment.subscribedSubscriptions.clear();
            }

            if (isDefault) {
                MyApplication.sendLog("Back Button From Add Subcriptions");
            } else {
                MyApplication.sendLog("Back Button From Change Subcriptions");
            }

            // After onBackPressed the method does not return, so the id checks below run and do
            // not match, and the call ends in super.onOptionsItemSelected.
            onBackPressed();
        }
        if (item.getItemId() == R.id.menu_add) {
            // Opens the add-product screen with source tag 1 and the start date; a RESULT_OK reply
            // for request 101 reloads the plan list in onActivityResult.
            Intent i = new Intent(this, AddProductNewActivity.class);
            i.putExtra(Utility.PRODUCT_ADD_SOURCE_TAG, 1);
            i.putExtra("showDate", startDate);

            startActivityForResult(i, 101);

            return true;

        }
        if (item.getItemId() == R.id.menu_changeDate) {
            // Opens the calendar screen for this customer without asking for a result.
            Intent i = new Intent(mActivity, SubscriptionCalendarActivity.class);
            i.putExtra(Utility.CUSTOMER_ID, Customer_ID);
            i.putExtra("customer_name", customerName);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from doubling if the menu is created again; the filter action
        // is always hidden.
        menu.clear();
        getMenuInflater().inflate(R.menu.water_menu_subscription_add, menu);
        menu.findItem(R.id.action_filter).setVisible(false);
        MenuItem menu_changeDate = menu.findItem(R.id.menu_changeDate);
        // Change-date is only switched on here; when newBool is true it keeps whatever visibility
        // the menu resource gives it.
        if (!newBool) {
            menu_changeDate.setVisible(true);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add-product request with RESULT_OK reloads the plan list; cancelled or other
        // results change nothing.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (dailyPlanAmountFragment != null)
                dailyPlanAmountFragment.recallLoad();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri uri = DbContract.customer_Entry.CONTENT_URI;
        String[] projection = {
                "full_name"};
        // Customer_ID is an int, so the selection is a plain number clause, for example "_id =
        // 42".
        String selection = "_id = " + Customer_ID;
        if (i == CUSTOMER_NAME_LOADER) {
            return new CursorLoader(this, uri, projection, selection, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == CUSTOMER_NAME_LOADER) {
            String customerName = "";
            if (data != null) {
                // Walks every row and keeps the last full_name; with no rows the title is set to
                // an empty name.
                while (data.moveToNext()) {
                    customerName = data.getString(0);
                }
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(customerName);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onBackPressed() {

        if (dailyPlanAmountFragment !=null)
        {
            dailyPlanAmountFragment.subscribedSubscriptions.clear();
        }
        // The screen always closes with RESULT_CANCELED, whatever was changed while it was open.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh observer is built on each resume and given this activity and context, then
        // registered for the subscription table URI only (no descendants); onPause unregisters
        // this same instance, so resume and pause must stay paired.
        tableObserver = new TableObserver(new Handler());
        tableObserver.mActivity = mActivity;
        tableObserver.mContext = mContext;
        getContentResolver()
                .registerContentObserver(
                        DbContract.subscription_Entry.CONTENT_URI, false, tableObserver);
        // Utility.addProduct is a static flag used once: it is reset here and the plan list is
        // reloaded a single time.
        if (Utility.addProduct) {
            Utility.addProduct = false;
            if (dailyPlanAmountFragment != null)
                dailyPlanAmountFragment.recallLoad();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(tableObserver);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through LocaleHelper.onAttach before the activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    private void showDialog(View v) {
        List<Subscriptions> list = null;
        // Every role reads the changed list from the plan list's adapter; role "5" only once the
        // plan fragment exists. A null list means no dialog is shown.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
            if (dailyPlanAmountFragment != null)
            {
                list = dailyPlanAmountFragment.adapter.getChangedList();
            }
        }
        else
        {
            list = dailyPlanAmountFragment.adapter.getChangedList();
        }
        if (list != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(getString(R.string.addedProduct));

            // The lambdas below need an effectively final variable, and list is reassigned above,
            // so the reference is copied.
            List<Subscriptions> finalList = list;

            CartAdapter adapter = new CartAdapter(this, list);
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            // The clear button is only added for roles other than "9" and only when there is
            // something in the list; it sends the whole list to deleteAllSubscription.
            if (!SharedPreferencesManager.getRole().equals("9")) {
                if (!list.isEmpty()) {
                    builder.setNeutralButton(getString(R.string.clear), (dialog, which) -> {
                        dialog.dismiss();
                        deleteAllSubscription(finalList);
                    });
                }
            }
            // The builder's item listener only dismisses; product rows set their own click
            // listeners inside CartAdapter.getView.
            builder.setAdapter(adapter, (dialog, which) -> {
                dialog.dismiss();
            });
            // Stored before showing so CartAdapter's row listeners can dismiss this dialog.
            dialogCart = builder.create();
            dialogCart.show();
        }
    }

    private void deleteAllSubscription(List<Subscriptions> list) {
        // A non-cancelable progress dialog stays up until the response or failure callback
        // dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loadingdot));
        progressDialog.setCancelable(false);
        progressDialog.show();
        Map<String, Object> map = new HashMap<>();
        CustomerLocalServer customerLocalServer = new CustomerLocalServer();
        // The local customer _id must be mapped to the server id before the call. If the map has
        // no entry, customer_id is sent as 0.
        android.util.SparseIntArray integerIntegerMap = customerLocalServer.IDLocaltoServer(DailyPlanChangeActivity.this);
        Integer serverCustomerid = integerIntegerMap.get(Customer_ID);
        map.put("customer_id", serverCustomerid);
        // product_id is the comma-joined server ids of the list, for example ids 12, 15 and 20
        // give "12,15,20"; an empty list gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0; index < list.size(); index++) {
            if (stringBuilder.length() != 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(list.get(index).getServerId());
        }
        map.put("product_id", stringBuilder.toString());
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can touch views and dialogs.
        UserListService
                .createService(UserListInterface.class, "application/x.cyrovia.v8+json")
                .deleteAllSubscriptions(map)
                .enqueue(new Callback<UpdateGenralResponse>() {
                    @Override
                    public void onResponse(Call<UpdateGenralResponse> call, Response<UpdateGenralResponse> response) {
                        // The progress dialog is dismissed for every response before the body is
                        // examined.
                        Utility.dismissProgressDialog(DailyPlanChangeActivity.this, progressDialog);
                        if (response.isSuccessful() && response.body() != null) {
                            Utility.dismissProgressDialog(DailyPlanChangeActivity.this, progressDialog);
                            // A non-zero status_code counts as success: Utility.productIndex runs
                            // with this activity and the screen finishes. A zero status shows the
                            // server message, and an HTTP error shows response.message().
                            if (response.body().getStatus_code() != 0) {
                                Utility.productIndex(DailyPlanChangeActivity.this);
                                finish();
                            } else {
                                CheckConstraint.getbuilder(DailyPlanChangeActivity.this, response.body().getMessage());
                            }
                        } else {
                            CheckConstraint.getbuilder(DailyPlanChangeActivity.this, response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateGenralResponse> call, Throwable t) {
                        // Network IO failures and JSON parse failures both get the
                        // connect-to-internet message; any other throwable shows its own message.
                        if (t instanceof IOException || t instanceof JsonSyntaxException) {
                            CheckConstraint.getbuilder(DailyPlanChangeActivity.this, getString(R.string.please_connect_to_internet));
                        } else {
                            CheckConstraint.getbuilder(DailyPlanChangeActivity.this, t.getMessage());
                        }
                        Utility.dismissProgressDialog(DailyPlanChangeActivity.this, progressDialog);
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_plan_change);
        // Set first so the static handle is available before any later step in onCreate.
        dailyPlanChangeActivity = this;

        // The cart badge area logs the tap and opens the cart dialog.
        findViewById(R.id.cartRelativeLayout).setOnClickListener(v -> {
            MyApplication.sendLog("Cart Button In Add Subscription");
            showDialog(v);
        });

        // Extras are read before the pages are built, but the date check comes after the pager
        // setup, so the pager is still built when a date is missing.
        if (getIntent().getExtras() != null) {
            startDate = getIntent().getExtras().getString("START_DATE_SEND_TAG");
            endDate = getIntent().getExtras().getString("END_DATE_SEND_TAG");
            isRangeMode = getIntent().getExtras().getBoolean("EXTRA_SUBSCRIPTION_DATA", false);
            newBool = getIntent().getExtras().getBoolean("new", false);
        }

        ViewPager pager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        DailyFixAmountFragment dailyFixAmountFragment = new DailyFixAmountFragment();
        dailyPlanAmountFragment = new DailyPlanAmountFragment();
        Pair<String, Fragment> fragmentfixAmount = new Pair<>(getResources().getString(R.string.bill_amount), dailyFixAmountFragment);
        Pair<String, Fragment> fragmentPlan = new Pair<>(getResources().getString(R.string.product), dailyPlanAmountFragment);

        // pageCount counts pages: 1 for the product plan, plus 1 for bill amount when the role is
        // not "9". With the bill-amount page present it sits at index 0 and products at index 1;
        // for role "9" products is the only page.
        int pageCount = 1;
        if (!SharedPreferencesManager.getRole().equals("9")) {
            adapter.add(fragmentfixAmount);
            pageCount++;
        }
        adapter.add(fragmentPlan);

        pager.setAdapter(adapter);
        // Using the page count as the offscreen limit keeps every page's fragment created while
        // the user is on any tab.
        pager.setOffscreenPageLimit(pageCount);
        tabLayout.setupWithViewPager(pager);


        // Both dates are required. Passing this check also means getExtras() was non-null, which
        // the extras reads below depend on.
        if (startDate == null || endDate == null) {
            Toast.makeText(this, getString(R.string.somethingWentWrong), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mytoolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mytoolbar);
        if (getSupportActionBar() != null) {
            // This title is replaced by customerName below whenever the action bar exists.
            getSupportActionBar().setTitle(R.string.title_activity_monthly_subscription);
        }
        setSupportActionBar(mytoolbar);
        Customer_ID = getIntent().getExtras().getInt(Utility.CUSTOMER_ID);
        customerName = getIntent().getExtras().getString("customer_name");
        String showDate = getIntent().getExtras().getString("EXTRA_DATE_SEND_TAG");
        isDefault = getIntent().getExtras().getBoolean("isDefault");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(customerName);

            // Posted to the toolbar so it runs on a later message-loop pass. Raw date strings are
            // compared first: not range mode gives "start to forever", equal start and end gives
            // the today string, and otherwise "start to end", each date formatted by
            // Utility.getDateMMM.
            mytoolbar.post(() -> {
                String start_date_f = Utility.getDateMMM(startDate);
                String end_date_f = Utility.getDateMMM(endDate);
                if (!isRangeMode) {
                    mytoolbar.setSubtitle(start_date_f + " " + getString(R.string.toForever));
                } else {
                    if (startDate.equals(endDate)) {
                        mytoolbar.setSubtitle(getString(R.string.today));
                    } else {
                        mytoolbar.setSubtitle(start_date_f + " " + getString(R.string.to) + " " + end_date_f);
                    }
                }

                // let a long subtitle scroll as a marquee
                try {
                    // Reflection reads Toolbar's private subtitle TextView field; if the field is
                    // missing or inaccessible, the exception is logged and the subtitle keeps its
                    // default look.
                    Field f = mytoolbar.getClass().getDeclaredField("mSubtitleTextView");
                    f.setAccessible(true);

                    TextView textView = (TextView) f.get(mytoolbar);
                    if (textView != null) {
                        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        textView.setFocusable(true);
                        textView.setFocusableInTouchMode(true);

                        // A marquee only scrolls on a single-line, focused and selected TextView;
                        // a repeat limit of -1 makes it repeat indefinitely.
                        textView.requestFocus();
                        textView.setSingleLine(true);
                        textView.setSelected(true);
                        textView.setMarqueeRepeatLimit(-1);
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }

            });

            DateGeneral date_from_filter = new DateGeneral();
            if (showDate != null) {
                date_from_filter.setFromDbDate(showDate);
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it does not keep pointing at a destroyed activity.
        dailyPlanChangeActivity = null;
    }

    private void addItemToCart(boolean increment) {
        // Each change updates the badge text and plays the shake animation on the cart area.
        TextView tv = findViewById(R.id.textNotify);
        if (increment)
            count++;
        else
            count--;
        tv.setText(String.valueOf(count));
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        findViewById(R.id.cartRelativeLayout).startAnimation(shake);
    }

    public void addAllItemToCart(int size) {
        // Writes size straight onto the badge, with no animation.
        TextView tv = findViewById(R.id.textNotify);
        tv.setText(String.valueOf(size));
    }

    @Override
    public void onAdd(View v, Subscriptions subscription) {
        if (dailyPlanAmountFragment != null) {
            dailyPlanAmountFragment.subscribedSubscriptions.add(subscription);
        }
        addItemToCart(true);


    }

    @Override
    public void onRemove(Subscriptions subscription) {
        if (dailyPlanAmountFragment != null) {
            dailyPlanAmountFragment.subscribedSubscriptions.remove(subscription);
        }
        addItemToCart(false);
    }

    /**
     * Rows for the cart dialog: one per changed subscription, and for role "5" two more summary
     * rows for tax and total.
     */
    public class CartAdapter extends BaseAdapter {
        Context context;
        List<Subscriptions> list;
        /**
         * Per-row rate and GST, sized to the list and filled in getView as each product row is
         * bound, looked up by product id through Utility.
         */
        double[] price;
        double[] gst;

        CartAdapter(Context context, List<Subscriptions> list) {
            this.context = context;
            this.list = list;
            price = new double[list.size()];
            gst = new double[list.size()];
        }

        @Override
        public int getCount() {
            // Role "5" adds two rows: position list.size() is the tax row and list.size()+1 the
            // total. For example, 3 products give 5 rows: 0 to 2 products, 3 tax, 4 total.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                return list.size() + 2;
            }
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new view is inflated on every call and the recycled view is ignored, so each row's
            // listeners always capture its own position i.
            View v = LayoutInflater.from(context).inflate(R.layout.item_cart, null);
            TextView tv_price = v.findViewById(R.id.tv_price);
            TextView tv_date = v.findViewById(R.id.tv_date);
            TextView tv_name = v.findViewById(R.id.tv_name);
            TextView tv_index = v.findViewById(R.id.tv_index);
            ImageView iv_remove = v.findViewById(R.id.iv_cross);
            tv_date.setVisibility(View.GONE);
            if (i < list.size()) {
                String name = list.get(i).getProductName() + " (" + list.get(i).getQuantity() + ")";
                String index = i + 1 + ".";
                tv_name.setText(name);
                tv_index.setText(index);
                try {
                    tv_date.setText(list.get(i).getStartDate().format_date_ui());
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                // Values are stored per position so getTotalGst can sum them for the summary rows.
                price[i] = Utility.getProductRate(list.get(i).getId());
                gst[i] = Utility.getGST(list.get(i).getId());
                // The price is shown only for role "5"; its text is set either way.
                if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                    tv_price.setText(Utility.format_amount_in_cur(price[i]));
                    tv_price.setVisibility(View.VISIBLE);
                } else {
                    tv_price.setVisibility(View.GONE);
                }
                tv_price.setText(Utility.format_amount_in_cur(price[i]));
                // Tapping a product row closes the cart and moves the plan list to the product
                // with the same name. The position lookup uses the adapter the plan list shows.
                v.setOnClickListener(v1 -> {
                    if (dialogCart != null)
                        if (dialogCart.isShowing())
                            dialogCart.dismiss();
                    String productNameToMove = list.get(i).getProductName();
                    if (dailyPlanAmountFragment != null) {
                        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                            int position = dailyPlanAmountFragment.adapter.getPositionOfProduct(productNameToMove);
                            dailyPlanAmountFragment.setpositionMethod(DailyPlanChangeActivity.this, position);
                        } else {
                            int position = dailyPlanAmountFragment.adapter.getPositionOfProduct(productNameToMove);
                            dailyPlanAmountFragment.setpositionMethod(DailyPlanChangeActivity.this, position);
                        }
                    }
                });
                // The remove icon closes the cart, finds the product's position by name in the
                // plan adapter, removes it there and scrolls the product list to that position.
                iv_remove.setOnClickListener(v1 -> {
                    if (dialogCart != null)
                        if (dialogCart.isShowing())
                            dialogCart.dismiss();
                    String productNameToRemove = list.get(i).getProductName();
                    if (dailyPlanAmountFragment != null) {
                        int position;
                        if (SharedPreferencesManager.getRole().equalsIgnoreCase("5")) {
                            position = dailyPlanAmountFragment.adapter.getPositionOfProduct(productNameToRemove);
                        } else {
                            position = dailyPlanAmountFragment.adapter.getPositionOfProduct(productNameToRemove);
                        }
                        dailyPlanAmountFragment.adapter.removeProduct(position);
                        if (dailyPlanAmountFragment.rc_products.getLayoutManager() != null) {
                            dailyPlanAmountFragment.rc_products.getLayoutManager().scrollToPosition(position);
                        }
                    }
                });
            } else {
                // Summary rows only occur for role "5", because for other roles getCount equals
                // the list size. The label is GST when the country code is "+91" and tax
                // otherwise.
                if (i == list.size()) {
                    if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                        tv_name.setText(getString(R.string.taxAmount));
                    } else {
                        tv_name.setText(getString(R.string.gstAmount));
                    }
                    tv_index.setVisibility(View.GONE);
                    tv_date.setVisibility(View.GONE);
                    tv_price.setText(getTotalGst()[0]);
                } else {
                    tv_name.setText(R.string.total_amount);
                    tv_index.setVisibility(View.GONE);
                    tv_date.setVisibility(View.GONE);
                    tv_price.setText(getTotalGst()[1]);
                }
            }
            return v;
        }

        /**
         * Returns the formatted sum of GST and the formatted sum of price plus GST. For example,
         * prices 100 and 50 with GST 5 and 2.5 give 7.5 and 157.5, both passed through
         * Utility.format_amount_in_cur.
         */
        private String[] getTotalGst() {
            double totalGst = 0;
            double totalBasic = 0;
            for (double d : gst) {
                totalGst += d;
            }
            for (double d : price) {
                totalBasic += d;
            }
            return new String[]{Utility.format_amount_in_cur(totalGst), Utility.format_amount_in_cur(totalBasic + totalGst)};
        }

    }

    /**
     * Holds title and fragment pairs in the order they are added; setupWithViewPager takes the tab
     * titles from getPageTitle.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        List<Pair<String, Fragment>> list = new ArrayList<>();

        ViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        /**
         * notifyDataSetChanged after each add keeps getCount in step; in onCreate every add
         * happens before the adapter is set on the pager.
         */
        void add(Pair<String, Fragment> stringFragmentPair) {
            list.add(stringFragmentPair);
            notifyDataSetChanged();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).first;
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            return list.get(i).second;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
