/*
 * Runs a tabbed screen for adding subscriptions to one customer. A fixed-amount tab, which agents
 * do not get, and a product tab receive the same customer id and start date through fragment
 * arguments. Add and remove events from the product adapters arrive here; the activity passes them
 * to the product fragment and keeps a cart badge counter. Tapping the cart opens a dialog over the
 * fragment's subscribed list, with prices and, for role "5", extra tax and total rows. While
 * resumed it watches the subscription table, and on back it clears the fragment's pending lists,
 * first asking for confirmation when the customer is new.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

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
import com.cyrovia.cyrovia.Adapter.ChangeSubscriptionAdapter;
import com.cyrovia.cyrovia.Adapter.ChangeSubscriptionWithSectionListAdapter;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TableObserver;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.CustomerStatusRequest;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.Subscriptions;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AddSubscriptionsActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, ChangeSubscriptionWithSectionListAdapter.OnProductChangeSub, ChangeSubscriptionAdapter.OnProductChange {


    public static int REQUEST_CODE_FILTER_SUBSCRIPTION = 381;
    /**
     * Loader id that onCreateLoader and onLoadFinished act on; any other id gives a null loader or
     * is ignored.
     */
    private static final int CUSTOMER_NAME_LOADER = 1;
    /**
     * Count shown on the cart badge; addItemToCart raises it and onRemove lowers it, so it follows
     * callbacks rather than the size of the fragment's list.
     */
    private int itemCounter = 0;
    /**
     * Set in onCreate from the launch extras and left at 0 when there are none; used in the
     * fragment arguments, the loader selection and the back-navigation intent.
     */
    private int Customer_ID;
    /**
     * Held so the callbacks, back handling and onResume can reach the product tab, including its
     * public subscribedList and addedSubscriptions lists.
     */
    private PlanAmountFragment planAmountFragment;
    /**
     * A new instance is created in every onResume and unregistered in onPause.
     */
    private TableObserver tableObserver;
    private final Context mContext = this;
    private final Activity mActivity = this;
    /**
     * Starts as today's date in database format and is replaced by the new customer's start date
     * when one is passed.
     */
    private String start_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_subscriptions);

        ViewPager pager = findViewById(R.id.view_pager);
        TabLayout tabs = findViewById(R.id.tab_layout);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        findViewById(R.id.cartRelativeLayout).setOnClickListener(this::showDialog);

        // If formatting throws, start_date stays null and the fragments receive a null
        // "start_date".
        try {
            start_date = new DateGeneral().format_date_db();
        } catch (ParseException e) {
            Log.d("Exception", e.toString());
        }

        // Two launch forms: a plain id under CUSTOMER_ID, or a serialized CustomerStatusRequest
        // under NEW_CUSTOMER_TAG whose cid and start date override the id read from
        // CUSTOMER_EXTRA_TAG.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getSerializable(Utility.NEW_CUSTOMER_TAG) == null) {
                Customer_ID = getIntent().getExtras().getInt(Utility.CUSTOMER_ID);
            } else {
                CustomerStatusRequest customer = (CustomerStatusRequest)
                        getIntent().getExtras().getSerializable(Utility.NEW_CUSTOMER_TAG);
                Customer_ID = getIntent().getExtras().getInt(Utility.CUSTOMER_EXTRA_TAG);
                if (customer != null) {
                    Customer_ID = customer.getCid();
                    start_date = customer.getStart_date();
                }
            }
        }

        // Both fragments get the same Bundle, so they see the same id and start date.
        Bundle arguments = new Bundle();
        arguments.putInt("Customer_ID", Customer_ID);
        arguments.putString("start_date", start_date);

        FixAmountFragment fixAmountFragment = new FixAmountFragment();
        fixAmountFragment.setArguments(arguments);

        planAmountFragment = new PlanAmountFragment();
        planAmountFragment.setArguments(arguments);

        Pair<String, Fragment> fragment_fixAmount = new Pair<>(getResources().getString(R.string.bill_amount), fixAmountFragment);
        Pair<String, Fragment> fragment_product = new Pair<>(getResources().getString(R.string.product), planAmountFragment);

        // For the agent role only the product tab is added, so the product page sits at index 0
        // instead of 1.
        if (!SharedPreferencesManager.isRoleAgent()) {
            adapter.add(fragment_fixAmount);
        }
        adapter.add(fragment_product);
        pager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while swiping, so the product fragment keeps its
        // lists while the other tab is shown.
        pager.setOffscreenPageLimit(2);

        // Tab labels come from ViewPagerAdapter.getPageTitle, which is the first element of each
        // pair.
        tabs.setupWithViewPager(pager);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_subscription_add);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the product creation screen; when it returns, onResume refreshes the product tab
        // if Utility.addProduct is set by then.
        if (item.getItemId() == R.id.menu_add) {
            Intent intent = new Intent(AddSubscriptionsActivity.this, AddProductNewActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clearing before inflating keeps repeated calls from stacking items; only menu_add is
        // left visible from the shared bucket menu.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_bucket, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        menu.findItem(R.id.action_filter).setVisible(false);
        menuItem.setVisible(false);
        menu.findItem(R.id.menu_add).setVisible(true);
        menu.findItem(R.id.menu_changeDate).setVisible(false);

        return true;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Uri uri = DbContract.customer_Entry.CONTENT_URI;

        String[] projection = {
                "full_name"
        };
        // The integer id is concatenated straight into the selection, with no selection arguments.
        String selection = "_id = " + Customer_ID;
        if (id == CUSTOMER_NAME_LOADER) {
            return new CursorLoader(this, uri, projection, selection, null, null);
        } else return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == CUSTOMER_NAME_LOADER && data != null) {
            String customerName = "";
            // Every row is read and the last name wins; an empty cursor sets the title to an empty
            // string.
            while (data.moveToNext()) {
                customerName = data.getString(0);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(customerName);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onBackPressed() {
        try {
            // The "is_new_customer" extra decides whether leaving needs confirmation; any
            // exception along the way goes to the catch, which clears and finishes like the plain
            // path.
            boolean isNewCustomer = getIntent().getBooleanExtra("is_new_customer", false);
            if (isNewCustomer) {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.no_subscription))
                        .setContentText(getString(R.string.product_not_added))
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no))
                        .setConfirmClickListener(sweetAlertDialog -> {
                            // Answering yes to the no-subscription warning only closes the dialog,
                            // so the user stays here to add products.
                            sweetAlertDialog.cancel();
                        })
                        .setCancelClickListener(sweetAlertDialog -> {
                            // Answering no discards the pending selections and opens this
                            // customer's detail screen instead of returning to the previous one.
                            sweetAlertDialog.cancel();
                            if (planAmountFragment != null) {
                                planAmountFragment.subscribedList.clear();
                                planAmountFragment.addedSubscriptions.clear();
                            }
                            Intent towardsCustomerDetailsActivity = new Intent(AddSubscriptionsActivity.this, CustomerDetailNewActivity.class);
                            towardsCustomerDetailsActivity.putExtra(Utility.CUSTOMER_EXTRA_TAG, Customer_ID);
                            startActivity(towardsCustomerDetailsActivity);
                            finish();
                        })
                        .show();
            } else {
                if (planAmountFragment != null) {
                    planAmountFragment.subscribedList.clear();
                    planAmountFragment.addedSubscriptions.clear();
                }
                finish();
            }
        } catch (Exception e) {
            if (planAmountFragment != null) {
                planAmountFragment.subscribedList.clear();
                planAmountFragment.addedSubscriptions.clear();
            }
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A Handler built here attaches to the main looper because onResume runs on the main
        // thread; the observer's context fields are set before registering.
        tableObserver = new TableObserver(new Handler());
        tableObserver.mActivity = mActivity;
        tableObserver.mContext = mContext;
        // With notifyForDescendants false, only changes reported on the exact subscription URI
        // reach the observer.
        getContentResolver().registerContentObserver(DbContract.subscription_Entry.CONTENT_URI, false, tableObserver);
        // Utility.addProduct is a static flag consumed here; resetting it before the refresh means
        // one add causes one refresh.
        if (Utility.addProduct) {
            Utility.addProduct = false;
            if (planAmountFragment != null) {
                planAmountFragment.refresh();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume registers its own new observer.
        getContentResolver().unregisterContentObserver(tableObserver);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so that resources load in the locale it
        // selects.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Pager adapter over a growing list of (tab title, fragment) pairs; the order of add calls is
     * the tab order, and each add notifies the pager.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        List<Pair<String, Fragment>> list;

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            list = new ArrayList<>();
        }

        void add(Pair<String, Fragment> fragment) {
            list.add(fragment);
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

    /**
     * Updates the badge text from itemCounter and plays the shake animation on the cart layout as
     * feedback.
     */
    private void addItemToCart() {
        ++itemCounter;
        TextView itemBadge = findViewById(R.id.textNotify);
        itemBadge.setText(String.valueOf(itemCounter));

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        findViewById(R.id.cartRelativeLayout).startAnimation(shake);
    }


    @Override
    public void onAdd(View view, Subscriptions subscription) {
        if (planAmountFragment != null) {
            planAmountFragment.onAdd(subscription);
            addItemToCart();
        }
    }

    @Override
    public void onRemove(Subscriptions subscription) {
        // Counter and badge change before the fragment check.
        --itemCounter;
        TextView itemBadge = findViewById(R.id.textNotify);
        itemBadge.setText(String.valueOf(itemCounter));

        if (planAmountFragment != null) {
            planAmountFragment.onRemove(subscription);
        }
    }


    /**
     * Builds the cart dialog from the fragment's subscribed list and shows nothing when the
     * fragment or its list is null; row taps are handled by listeners set in CartAdapter.getView,
     * since the builder's item callback is empty.
     */
    private void showDialog(View v) {
        String role = SharedPreferencesManager.getRole();

        if (role.equalsIgnoreCase("5")) {
            if (planAmountFragment != null) {
                if (planAmountFragment.getSubscribedList() != null) {
                    List<Subscriptions> list = planAmountFragment.getSubscribedList();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(getString(R.string.addedProduct));

                    CartAdapter cartAdapter = new CartAdapter(this, list);

                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });

                    builder.setAdapter(cartAdapter, (dialog, which) -> {
                    });
                    builder.show();
                }
            }

        } else {
            if (planAmountFragment != null) {
                if (planAmountFragment.getSubscribedList() != null) {
                    List<Subscriptions> list = planAmountFragment.getSubscribedList();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(getString(R.string.addedProduct));

                    CartAdapter cartAdapter = new CartAdapter(this, list);

                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });

                    builder.setAdapter(cartAdapter, (dialog, which) -> {
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * The price and gst arrays are sized to the list when the adapter is built and filled as rows
     * are bound; an entry stays 0 until its row's getView has run, and getTotalGst sums whatever
     * has been filled.
     */
    class CartAdapter extends BaseAdapter {
        Context context;
        List<Subscriptions> list;
        private final double[] price;
        private final double[] gst;

        CartAdapter(Context context, List<Subscriptions> list) {
            this.context = context;
            this.list = list;
            price = new double[list.size()];
            gst = new double[list.size()];
        }

        @Override
        public int getCount() {
            String role = SharedPreferencesManager.getRole();
            if (role.equalsIgnoreCase("5")) {
                // Role "5" adds a tax row and a total row, so 3 items give a count of 5: positions
                // 0 to 2 are items, 3 is tax and 4 is total.
                return list.size() + 2;
            } else {
                return list.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new view is inflated on every call, so visibility and listeners start fresh for
            // each row.
            convertView = inflater.inflate(R.layout.item_cart, null);
            TextView priceTextView = convertView.findViewById(R.id.tv_price);
            TextView dateTextView = convertView.findViewById(R.id.tv_date);
            TextView nameTextView = convertView.findViewById(R.id.tv_name);
            TextView indexTextView = convertView.findViewById(R.id.tv_index);

            if (position < list.size()) {
                nameTextView.setText(list.get(position).getProductName());

                indexTextView.setText(String.valueOf(position + 1));
                try {
                    dateTextView.setText(list.get(position).getStartDate().format_date_ui());
                } catch (ParseException e) {
                    Log.d("Exception", e.toString());
                }

                // Rate and GST are looked up by product id at bind time and cached by position for
                // getTotalGst.
                price[position] = Utility.getProductRate(list.get(position).getId());
                gst[position] = Utility.getGST(list.get(position).getId());

                String role = SharedPreferencesManager.getRole();
                if (role.equalsIgnoreCase("5")) {
                    priceTextView.setText(Utility.format_amount_in_cur(price[position]));
                    priceTextView.setVisibility(View.VISIBLE);
                } else {
                    priceTextView.setVisibility(View.GONE);
                }

                priceTextView.setText(Utility.format_amount_in_cur(price[position]));
                // Tapping an item row passes its product name and this activity to the fragment's
                // clickMethod.
                convertView.setOnClickListener(v -> {
                    String productName = list.get(position).getProductName();
                    if (planAmountFragment != null) {
                        planAmountFragment.clickMethod(productName, AddSubscriptionsActivity.this);
                    }
                });
            } else if (position == list.size()) {
                // A country code of "+91" uses the GST label; any other code uses the generic tax
                // label.
                if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                    nameTextView.setText(getString(R.string.taxAmount));
                } else {
                    nameTextView.setText(getString(R.string.gstAmount));
                }

                indexTextView.setVisibility(View.GONE);
                dateTextView.setVisibility(View.GONE);
                priceTextView.setText(getTotalGst()[0]);
            } else {
                nameTextView.setText(R.string.total_amount);
                indexTextView.setVisibility(View.GONE);
                dateTextView.setVisibility(View.GONE);
                priceTextView.setText(getTotalGst()[1]);
            }

            return convertView;
        }

        /**
         * Returns the formatted tax sum and the formatted price plus tax; prices 100 and 50 with
         * GST 5 and 2.5 give totals of 7.5 and 157.5 before formatting.
         */
        private String[] getTotalGst() {
            double totalGst = 0;
            for (double v : gst) {
                totalGst += v;
            }
            double totalPrice = 0;
            for (double v : price) {
                totalPrice += v;
            }
            String[] s = new String[2];
            s[0] = Utility.format_amount_in_cur(totalGst);
            s[1] = Utility.format_amount_in_cur(totalPrice + totalGst);
            return s;
        }
    }
}
