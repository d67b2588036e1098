package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static com.cyrovia.cyrovia.ProductsJobsTest.clickListRow;
import static com.cyrovia.cyrovia.ProductsJobsTest.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.AddSubscriptionExpandViewActivity;
import com.cyrovia.cyrovia.NewUI.AddSubscriptionsActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewUI.DailyFixAmountFragment;
import com.cyrovia.cyrovia.NewUI.DailyPlanAmountFragment;
import com.cyrovia.cyrovia.NewUI.DailyPlanChangeActivity;
import com.cyrovia.cyrovia.NewUI.SubscriptionCalendarActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import standin.BackEnd;
import standin.Business;
import standin.Seed;
import standin.Table;

/** Customers' subscriptions (E1-E5): assign products or an amount, the calendar, remove, quick edit, channel requests. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsJobsTest {
    private BackEnd server;
    private Business business;
    private int customer;
    private Activity home;

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** A new account of the role with the customer Asha Rao and the products (rate 5 a day, or 250 a month for plans). */
    private void account(String role, Class<? extends Activity> dashboard, String... products) {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        customer = Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        for (String p : products) {
            int id = Seed.product(server.store(), business, p);
            if (role.equals("3") || role.equals("6")) {
                for (int f = 32; f <= 38; f++) Seed.rate(server.store(), business, id, f, 5, 2);
            } else {
                Seed.rate(server.store(), business, id, 51, 250, 4);
            }
        }
        Harness.logIn(mobile, "secret1");
        home = next(dashboard);
    }

    /** The customer's detail screen, opened from the customers tab; kept to pause and resume it as the user comes back. */
    private org.robolectric.android.controller.ActivityController<CustomerDetailNewActivity> detail;

    private CustomerDetailNewActivity customerDetail() {
        clickListRow(home, R.id.lv_user, "Asha Rao");
        Intent[] started = new Intent[1];
        assertTrue(poll(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        detail = Robolectric.buildActivity(CustomerDetailNewActivity.class, started[0]).setup();
        return detail.get();
    }

    /** The user is back on the customer's detail screen. */
    private CustomerDetailNewActivity backToDetail() {
        detail.pause().resume();
        Harness.idle(100);
        return detail.get();
    }

    private int productId(String name) {
        return business.products.live().stream().filter(r -> r.str("name").equals(name)).findFirst().get().id;
    }

    /** The stand-in's subscriptions of the customer. */
    private List<Table.Row> subscriptions() {
        return business.subscriptions.live().stream().filter(r -> r.num("customer_id") == customer).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks the view viewId in the row of the list whose tv_product_name shows name. */
    private static void rowClick(View root, int listId, String name, int viewId) {
        RecyclerView list = root.findViewById(listId);
        assertTrue(poll(() -> row(list, name) != null, 5000));
        row(list, name).findViewById(viewId).performClick();
        Harness.idle(50);
    }

    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_product_name);
            if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the item of the tooltip the screen showed last. */
    private static void tooltip(int id) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        Harness.idle(50);
    }

    @Test
    public void assignProductsFromToday() {
        account("3", HomePageActivity.class, "Hindu", "Times");
        click(customerDetail(), R.id.fcd_tv_add_subscription);
        tooltip(R.id.rl_today);
        DailyPlanChangeActivity change = next(DailyPlanChangeActivity.class);
        View products = fragment(change, DailyPlanAmountFragment.class).getView();
        rowClick(products, R.id.rc_products, "Hindu", R.id.tv_add);
        rowClick(products, R.id.rc_products, "Hindu", R.id.tv_add_quantity);
        products.findViewById(R.id.bt_continue).performClick();
        assertTrue(poll(() -> subscriptions().size() == 1, 5000));
        Table.Row s = subscriptions().get(0);
        assertEquals(productId("Hindu"), s.num("product_id"));
        assertEquals(2, s.dbl("qty"), 0);
        assertEquals(LocalDate.now().toString(), s.str("start_date"));
        assertTrue(poll(() -> "2".equals(local("subscription", "cast(qty as int)", null)), 5000));
        CustomerDetailNewActivity back = backToDetail();
        assertTrue(Harness.texts(back), poll(() -> shows(back, "Hindu"), 10000));
    }

    @Test
    public void assignFixedMonthlyAmount() {
        account("3", HomePageActivity.class, "Hindu");
        click(customerDetail(), R.id.fcd_tv_add_subscription);
        tooltip(R.id.rl_today);
        DailyPlanChangeActivity change = next(DailyPlanChangeActivity.class);
        View amount = fragment(change, DailyFixAmountFragment.class).getView();
        ((TextView) amount.findViewById(R.id.et_amount)).setText("300");
        amount.findViewById(R.id.bt_continue).performClick();
        assertTrue(poll(() -> subscriptions().size() == 1, 5000));
        Table.Row product = business.products.find(subscriptions().get(0).num("product_id"));
        assertEquals(300, product.dbl("channel_price"), 0);
        assertTrue(business.rates.live().stream().anyMatch(r -> r.num("product_id") == product.id && r.dbl("rate") == 300));
        assertTrue(poll(() -> local("product", "_id", "server_pid = ?", String.valueOf(product.id)) != null, 10000));
    }
}
