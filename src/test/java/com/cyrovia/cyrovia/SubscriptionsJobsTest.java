/*
 * Checks the subscription screens against both stores. Each test seeds an account, a customer and
 * products on the server through Seed, logs in, drives the screens by ids and texts, then polls
 * the server's tables through business and the app's local database through ProductsJobsTest.local
 * until the change shows. The fields carry that state between helpers: setUp sets server, account
 * sets business, customer and home, and customerDetail sets detail, so account must run before the
 * other helpers. Rows are found by laying lists out large and matching exact texts, and each wait
 * is a poll with a time limit, so a change that never arrives fails the assert instead of hanging.
 */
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
import com.cyrovia.cyrovia.NewUI.AddSubscriptionActivity;
import com.cyrovia.cyrovia.NewUI.AddSubscriptionExpandViewActivity;
import com.cyrovia.cyrovia.NewUI.ExpandFixAmountFragment;
import com.cyrovia.cyrovia.NewUI.ExpandPlanAmountFragment;
import com.cyrovia.cyrovia.NewUI.PlanAmountFragment;
import com.cyrovia.cyrovia.NewUI.AddSubscriptionsActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewUI.DailyFixAmountFragment;
import com.cyrovia.cyrovia.NewUI.DailyPlanAmountFragment;
import com.cyrovia.cyrovia.NewUI.DailyPlanChangeActivity;
import com.cyrovia.cyrovia.NewUI.SubscriptionCalendarActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;

import org.junit.Before;
import org.junit.After;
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

/** Customers' subscriptions: assign products or an amount, the calendar, remove, quick edit, channel requests. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsJobsTest {
    /**
     * BackEnd from Harness.server, set before each test; its store is what Seed writes to.
     */
    private BackEnd server;
    /**
     * The seeded account's tables on the server; tests read products, subscriptions, rates and
     * channelRequests from it.
     */
    private Business business;
    /**
     * Server id of the seeded customer, matched against customer_id in subscription rows.
     */
    private int customer;
    /**
     * The dashboard reached after logging in; its customer list opens the detail screen.
     */
    private Activity home;

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** A new account of the role with the customer Asha Rao and the products (rate 5 a day, or 250 a month for plans). */
    private void account(String role, Class<? extends Activity> dashboard, String... products) {
        // Delegates with subscribed false, so the customer starts with no subscriptions.
        account(role, dashboard, false, products);
    }

    /** As account(), the customer taking one of each product since 2010 when subscribed. */
    private void account(String role, Class<? extends Activity> dashboard, boolean subscribed, String... products) {
        // The same mobile and password seed the account and then log in at the end.
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        customer = Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        for (String p : products) {
            int id = Seed.product(server.store(), business, p);
            // Roles 3 and 6 get one rate row for each of frequencies 32 to 38 at 5; every other
            // role gets a single row for frequency 51 at 250.
            if (role.equals("3") || role.equals("6")) {
                for (int f = 32; f <= 38; f++) Seed.rate(server.store(), business, id, f, 5, 2);
            } else {
                Seed.rate(server.store(), business, id, 51, 250, 4);
            }
            // Only when subscribed: each product gets quantity 1 from 2010-01-01.
            if (subscribed) Seed.subscription(server.store(), business, customer, id, 1, "2010-01-01");
        }
        Harness.logIn(mobile, "secret1");
        // Waits for the dashboard the login opens and keeps it as home.
        home = next(dashboard);
    }

    /** The customer's detail screen, opened from the customers tab; kept to pause and resume it as the user comes back. */
    private org.robolectric.android.controller.ActivityController<CustomerDetailNewActivity> detail;

    /**
     * Taps the customer's row, polls up to 5000 ms for the intent the tap started, and builds the
     * detail screen from it by hand, keeping the controller so backToDetail can pause and resume
     * the same instance.
     */
    private CustomerDetailNewActivity customerDetail() {
        clickListRow(home, R.id.lv_user, "Asha Rao");
        // A one-slot array lets the polling lambda hand back the intent, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        assertTrue(poll(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        detail = Robolectric.buildActivity(CustomerDetailNewActivity.class, started[0]);
        return Harness.show(detail);
    }

    /** The user is back on the customer's detail screen. */
    private CustomerDetailNewActivity backToDetail() {
        // Pausing then resuming runs the screen's pause and resume callbacks as a return from
        // another screen would; the short idle lets their work finish.
        detail.pause().resume();
        Harness.idle(100);
        return detail.get();
    }

    private int productId(String name) {
        // First product on the server with exactly that name; get throws if none matches.
        return business.products.live().stream().filter(r -> r.str("name").equals(name)).findFirst().get().id;
    }

    /** The stand-in's subscriptions of the customer. */
    private List<Table.Row> subscriptions() {
        // Filters only on customer_id, so tests that care about a product or dates filter the
        // result themselves.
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
        // Polls up to 5000 ms for the row to appear, then looks it up again for the click so it
        // hits the view laid out last.
        RecyclerView list = root.findViewById(listId);
        assertTrue(poll(() -> row(list, name) != null, 5000));
        row(list, name).findViewById(viewId).performClick();
        Harness.idle(50);
    }

    private static View row(RecyclerView list, String name) {
        // Forces a layout at 480 by 4000 pixels on every call so the RecyclerView binds rows well
        // below the screen and reflects any change since the previous call.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_product_name);
            // Matches the exact text of tv_product_name; rows without that view are skipped.
            if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the item of the tooltip the screen showed last. */
    private static void tooltip(int id) {
        // Latest PopupWindow the application showed, from the Robolectric shadow; the id is looked
        // up in its content view.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        Harness.idle(50);
    }

    @Test
    public void assignProductsFromToday() {
        // Role 3 with two products, neither subscribed yet.
        account("3", HomePageActivity.class, "Hindu", "Times");
        click(customerDetail(), R.id.fcd_tv_add_subscription);
        // The rl_today item of the tooltip the add subscription link opened.
        tooltip(R.id.rl_today);
        DailyPlanChangeActivity change = next(DailyPlanChangeActivity.class);
        View products = fragment(change, DailyPlanAmountFragment.class).getView();
        rowClick(products, R.id.rc_products, "Hindu", R.id.tv_add);
        // The add tap puts the product in and the plus tap raises it; the assertions below expect
        // quantity 2 on the server.
        rowClick(products, R.id.rc_products, "Hindu", R.id.tv_add_quantity);
        products.findViewById(R.id.bt_continue).performClick();
        assertTrue(poll(() -> subscriptions().size() == 1, 5000));
        Table.Row s = subscriptions().get(0);
        assertEquals(productId("Hindu"), s.num("product_id"));
        assertEquals(2, s.dbl("qty"), 0);
        // LocalDate.toString gives the ISO yyyy-mm-dd form the server row is compared in.
        assertEquals(LocalDate.now().toString(), s.str("start_date"));
        // The local copy is checked too; cast(qty as int) makes the stored quantity read back as
        // the string 2.
        assertTrue(poll(() -> "2".equals(local("subscription", "cast(qty as int)", null)), 5000));
        CustomerDetailNewActivity back = backToDetail();
        // The screen's texts are the failure message, so a miss shows what was on screen.
        assertTrue(Harness.texts(back), poll(() -> shows(back, "Hindu"), 10000));
    }

    @Test
    public void assignProductsTypingAFractionalQuantity() {
        account("3", HomePageActivity.class, "Hindu");
        click(customerDetail(), R.id.fcd_tv_add_subscription);
        tooltip(R.id.rl_today);
        DailyPlanChangeActivity change = next(DailyPlanChangeActivity.class);
        View products = fragment(change, DailyPlanAmountFragment.class).getView();
        rowClick(products, R.id.rc_products, "Hindu", R.id.tv_add);
        RecyclerView list = products.findViewById(R.id.rc_products);
        // The user clears the quantity and types 0.5 key by key, into the field while it shows.
        ((TextView) row(list, "Hindu").findViewById(R.id.tv_quantity)).setText("");
        for (String key : new String[]{"0", ".", "5"}) {
            // The quantity box must stay visible after clearing and after each key, so the field
            // holding 0 or 0. does not hide it before the next key.
            assertEquals("quantity before " + key, View.VISIBLE, row(list, "Hindu").findViewById(R.id.quantity).getVisibility());
            ((TextView) row(list, "Hindu").findViewById(R.id.tv_quantity)).append(key);
            Harness.idle(50);
        }
        products.findViewById(R.id.bt_continue).performClick();
        assertTrue(poll(() -> subscriptions().size() == 1, 5000));
        // 0.5 must arrive exactly, with a delta of 0, not rounded to a whole number.
        assertEquals(0.5, subscriptions().get(0).dbl("qty"), 0);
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
        // The amount becomes a product of its own: its channel_price and a rate row for it must
        // both be 300.
        Table.Row product = business.products.find(subscriptions().get(0).num("product_id"));
        assertEquals(300, product.dbl("channel_price"), 0);
        assertTrue(business.rates.live().stream().anyMatch(r -> r.num("product_id") == product.id && r.dbl("rate") == 300));
        // That product must also reach the local database, linked by server_pid to its server id.
        assertTrue(poll(() -> local("product", "_id", "server_pid = ?", String.valueOf(product.id)) != null, 10000));
    }

    @Test
    public void assignCablePlans() {
        // Role 5 gets the expandable add screen directly, with no tooltip in between.
        account("5", CableDashboardActivity.class, "Gold Pack", "Silver Pack");
        click(customerDetail(), R.id.fcd_tv_add_subscription);
        AddSubscriptionExpandViewActivity add = next(AddSubscriptionExpandViewActivity.class);
        View amount = fragment(add, ExpandFixAmountFragment.class).getView();
        ((TextView) amount.findViewById(R.id.et_amount)).setText(".");
        amount.findViewById(R.id.bt_continue).performClick();
        assertEquals(add.getString(R.string.enterCorrectAmount), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Harness.idle(300);
        assertTrue(subscriptions().isEmpty());
        assertEquals(null, local("subscription", "_id", null));
        View plans = fragment(add, ExpandPlanAmountFragment.class).getView();
        rowClick(plans, R.id.rv_all, "Gold Pack", R.id.tv_add);
        // Silver Pack is added, its quantity typed as 0 and stepped down: it is taken off again.
        rowClick(plans, R.id.rv_all, "Silver Pack", R.id.tv_add);
        ((TextView) row(plans.findViewById(R.id.rv_all), "Silver Pack").findViewById(R.id.tv_quantity)).setText("0");
        rowClick(plans, R.id.rv_all, "Silver Pack", R.id.tv_sub);
        // tvaddsubscriptionButton submits the plans, then Harness.confirm handles the dialog that
        // follows.
        plans.findViewById(R.id.tvaddsubscriptionButton).performClick();
        Harness.confirm();
        // No local subscription with quantity 0 or less may be left from the plan taken off.
        assertEquals(null, local("subscription", "_id", "qty <= 0"));
        assertTrue(poll(() -> subscriptions().size() == 1, 5000));
        assertEquals(productId("Gold Pack"), subscriptions().get(0).num("product_id"));
        // Plans start on the first day of the current month, not on today.
        assertEquals(LocalDate.now().withDayOfMonth(1).toString(), subscriptions().get(0).str("start_date"));
        assertTrue(poll(() -> local("subscription", "_id", null) != null, 10000));
    }

    @Test
    public void assignPlansToNewCustomer() {
        // Role 11 with two plans; the customer must reach the local database first, since the
        // screen is given its local id.
        account("11", CableDashboardActivity.class, "Fiber 100", "Fiber 50");
        assertTrue(poll(() -> local("customer", "_id", "full_name = ?", "Asha Rao") != null, 10000));
        int localId = Integer.parseInt(local("customer", "_id", "full_name = ?", "Asha Rao"));
        // As AddCustomerNewActivity starts it for a customer just added.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSubscriptionsActivity.class);
        // CustomerStatusRequest carries the local customer id and today's date.
        intent.putExtra(com.cyrovia.cyrovia.NewsPaper.Utility.NEW_CUSTOMER_TAG,
                new com.cyrovia.cyrovia.model.CustomerStatusRequest(localId, LocalDate.now().toString()));
        intent.putExtra("is_new_customer", true);
        AddSubscriptionsActivity add = Harness.show(Robolectric.buildActivity(AddSubscriptionsActivity.class, intent));
        View plans = fragment(add, PlanAmountFragment.class).getView();
        rowClick(plans, R.id.rc_products, "Fiber 100", R.id.tv_add);
        plans.findViewById(R.id.bt_continue).performClick();
        // The local subscription must point at the chosen plan's product, checked through a
        // subquery on subscription.product_id.
        assertTrue(poll(() -> "Fiber 100".equals(local("product", "product_name", "_id IN (SELECT product_id FROM subscription)")), 5000));
        assertTrue(poll(() -> subscriptions().size() == 1, 10000));
        assertEquals(productId("Fiber 100"), subscriptions().get(0).num("product_id"));
    }

    @Test
    public void cablePlanTakenOffInTheCart() {
        account("5", CableDashboardActivity.class, "Gold Pack", "Silver Pack");
        assertTrue(poll(() -> local("customer", "_id", "full_name = ?", "Asha Rao") != null, 10000));
        // The change screen is opened straight with the customer's local id, a start and end of
        // today and isDefault, skipping the detail screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyPlanChangeActivity.class);
        intent.putExtra(com.cyrovia.cyrovia.NewsPaper.Utility.CUSTOMER_ID, Integer.parseInt(local("customer", "_id", "full_name = ?", "Asha Rao")));
        intent.putExtra("START_DATE_SEND_TAG", LocalDate.now().toString());
        intent.putExtra("END_DATE_SEND_TAG", LocalDate.now().toString());
        intent.putExtra("isDefault", true);
        DailyPlanChangeActivity change = Harness.show(Robolectric.buildActivity(DailyPlanChangeActivity.class, intent));
        View plans = fragment(change, DailyPlanAmountFragment.class).getView();
        rowClick(plans, R.id.rc_products, "Gold Pack", R.id.tv_add);
        rowClick(plans, R.id.rc_products, "Silver Pack", R.id.tv_add);
        change.findViewById(R.id.cartRelativeLayout).performClick();
        android.widget.ListView cart = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // getView builds a fresh view for the cart's second row, and its cross removes that item
        // from the cart.
        cart.getAdapter().getView(1, null, cart).findViewById(R.id.iv_cross).performClick();
        Harness.idle(50);
        // The cart is opened again so the dialog and its adapter show the list after removal.
        change.findViewById(R.id.cartRelativeLayout).performClick();
        cart = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Only Gold Pack is left, with the tax and total rows.
        assertEquals(3, cart.getAdapter().getCount());
        assertEquals("Gold Pack", ((com.cyrovia.cyrovia.model.Subscriptions) cart.getAdapter().getItem(0)).getProductName());
    }

    @Test
    public void changeSubscriptionOverARange() {
        account("3", HomePageActivity.class, "Hindu");
        click(customerDetail(), R.id.fcd_tv_add_subscription);
        // The rl_somedays item leads to the calendar instead of straight to the change screen.
        tooltip(R.id.rl_somedays);
        SubscriptionCalendarActivity calendar = next(SubscriptionCalendarActivity.class);
        click(calendar, R.id.iv_close);
        // Range mode starts from today; the day tapped ends the range (or starts it, when before today).
        ProductsJobsTest.tapDay(calendar, 20);
        // days_label showing confirms a range was picked.
        assertTrue(Harness.texts(calendar), shows(calendar, calendar.getString(R.string.days_label)));
        click(calendar, R.id.tv_next);
        DailyPlanChangeActivity change = next(DailyPlanChangeActivity.class);
        View products = fragment(change, DailyPlanAmountFragment.class).getView();
        rowClick(products, R.id.rc_products, "Hindu", R.id.tv_add);
        products.findViewById(R.id.bt_continue).performClick();
        assertTrue(poll(() -> subscriptions().size() == 1, 5000));
        LocalDate day20 = LocalDate.now().withDayOfMonth(20);
        LocalDate today = LocalDate.now();
        // Start and end are the earlier and later of today and day 20: on the 12th the range is
        // the 12th to the 20th, on the 25th the 20th to the 25th, and on the 20th both are the
        // 20th.
        assertEquals((today.isBefore(day20) ? today : day20).toString(), subscriptions().get(0).str("start_date"));
        assertEquals((today.isBefore(day20) ? day20 : today).toString(), subscriptions().get(0).str("end_date"));
    }

    @Test
    public void removeSubscription() {
        // Both products subscribed since 2010, so the detail screen lists them.
        account("3", HomePageActivity.class, true, "Hindu", "Times");
        CustomerDetailNewActivity d = customerDetail();
        assertTrue(Harness.texts(d), poll(() -> shows(d, "Times"), 10000));
        assertTrue(shows(d, "Times"));
        for (TextView name : ProductsJobsTest.all(d.getWindow().getDecorView(), TextView.class)) {
            if (name.getId() == R.id.sdf_li_tv_sub_prd_name && "Times".contentEquals(name.getText())) {
                // Climbs from the product name to the nearest ancestor holding sdf_li_tv_edit, the
                // control for that subscription's row.
                View row = (View) name.getParent();
                while (row.findViewById(R.id.sdf_li_tv_edit) == null) row = (View) row.getParent();
                row.findViewById(R.id.sdf_li_tv_edit).performClick();
                break;
            }
        }
        Harness.confirm();
        String today = LocalDate.now().toString();
        // Removal may end the subscription or delete it, so the check is that no row of that
        // product runs to today or later; ISO date strings compare in date order.
        assertTrue(poll(() -> subscriptions().stream().noneMatch(r -> r.num("product_id") == productId("Times") && r.str("end_date").compareTo(today) >= 0), 5000));
        assertEquals(1, subscriptions().stream().filter(r -> r.num("product_id") == productId("Hindu")).count());
        // The local database keeps exactly one subscription, the untouched product's.
        assertTrue(poll(() -> "1".equals(local("subscription", "count(*)", null)), 5000));
    }

    @Test
    public void quickEditTodaysDelivery() {
        account("3", HomePageActivity.class, true, "Hindu", "Times");
        assertTrue(poll(() -> shows(home, "Asha Rao"), 5000));
        // The edit chip puts the customer list into quick edit, which shows card_edit on the
        // customer's row.
        ProductsJobsTest.chip(home, home.getString(R.string.edit));
        android.widget.ListView list = home.findViewById(R.id.lv_user);
        assertTrue(poll(() -> shows(home, "Asha Rao") && list.findViewById(R.id.card_edit) != null
                && list.findViewById(R.id.card_edit).getVisibility() == View.VISIBLE, 5000));
        // findViewById returns the first card_edit in the list, which belongs to the only
        // customer.
        list.findViewById(R.id.card_edit).performClick();
        DailyPlanChangeActivity change = next(DailyPlanChangeActivity.class);
        View products = fragment(change, DailyPlanAmountFragment.class).getView();
        rowClick(products, R.id.rc_products, "Hindu", R.id.tv_add);
        rowClick(products, R.id.rc_products, "Hindu", R.id.tv_add_quantity);
        products.findViewById(R.id.bt_continue).performClick();
        String today = LocalDate.now().toString();
        // Quick edit changes only today: a new quantity-2 row for today alone, while the old
        // quantity-1 row is cut to end yesterday.
        assertTrue(poll(() -> subscriptions().stream().anyMatch(r -> r.dbl("qty") == 2 && r.str("start_date").equals(today) && r.str("end_date").equals(today)), 5000));
        assertTrue(subscriptions().stream().anyMatch(r -> r.dbl("qty") == 1 && r.str("end_date").equals(LocalDate.now().minusDays(1).toString())));
        // Times, left alone, keeps its one subscription since 2010.
        List<Table.Row> times = subscriptions().stream().filter(r -> r.num("product_id") == productId("Times")).collect(Collectors.toList());
        assertEquals(1, times.size());
        assertEquals("2010-01-01", times.get(0).str("start_date"));
    }

    @Test
    public void approveChannelChangeRequest() {
        account("5", CableDashboardActivity.class, "Gold Pack", "Silver Pack");
        // An open request from the customer for Silver Pack, seeded after the account exists.
        int request = Seed.channelRequest(server.store(), business, customer, productId("Silver Pack"));
        // Waits for the customer to reach the local database before the request list is opened.
        assertTrue(poll(() -> local("customer", "_id", "full_name = ?", "Asha Rao") != null, 10000));
        Harness.drawer(home, home.getString(R.string.channel_requests));
        assertTrue(poll(() -> shows(home, "Asha Rao - ( Open )"), 5000));
        // The first LinearLayout in the request list is taken as the request's row.
        ProductsJobsTest.find(home.findViewById(R.id.lv_customer_request), android.widget.LinearLayout.class).performClick();
        AddSubscriptionActivity approve = next(AddSubscriptionActivity.class);
        assertTrue(shows(approve, "Silver Pack"));
        click(approve, R.id.tv_manage_subscription);
        // Tapping tv_manage_subscription approves; the screen finishing marks that the approval
        // went through.
        assertTrue(poll(approve::isFinishing, 5000));
        // The request's status must become 1, and Silver Pack must be subscribed on the server and
        // locally.
        assertEquals(1, business.channelRequests.find(request).num("status"));
        assertEquals(productId("Silver Pack"), subscriptions().get(0).num("product_id"));
        assertEquals("Silver Pack", local("product", "product_name", "_id IN (SELECT product_id FROM subscription)"));
    }

    @Test
    public void rejectChannelChangeRequest() {
        account("5", CableDashboardActivity.class, "Gold Pack");
        int request = Seed.channelRequest(server.store(), business, customer, productId("Gold Pack"));
        Harness.drawer(home, home.getString(R.string.channel_requests));
        assertTrue(poll(() -> shows(home, "Asha Rao - ( Open )"), 5000));
        ProductsJobsTest.find(home.findViewById(R.id.lv_customer_request), android.widget.LinearLayout.class).performClick();
        AddSubscriptionActivity approve = next(AddSubscriptionActivity.class);
        // Rejecting goes through the action_delete menu item, then a confirmation dialog.
        ProductsJobsTest.choose(approve, R.id.action_delete);
        Harness.confirm();
        assertTrue(poll(approve::isFinishing, 5000));
        // The rejected request is removed from the server rather than given a status, and no
        // subscription is made.
        assertEquals(null, business.channelRequests.find(request));
        assertTrue(subscriptions().isEmpty());
        // Back on home must leave the dashboard open with its customer list, not close it.
        home.onBackPressed();
        assertTrue(poll(() -> home.findViewById(R.id.lv_user) != null, 5000) && !home.isFinishing());
    }

    @Test
    public void subscriptionMistakesAreRefused() {
        account("3", HomePageActivity.class, "Hindu");
        click(customerDetail(), R.id.fcd_tv_add_subscription);
        tooltip(R.id.rl_today);
        DailyPlanChangeActivity change = next(DailyPlanChangeActivity.class);
        View products = fragment(change, DailyPlanAmountFragment.class).getView();
        // Waits until the product row exists, so continuing is refused for nothing added rather
        // than for a list not yet loaded.
        assertTrue(poll(() -> row(products.findViewById(R.id.rc_products), "Hindu") != null, 5000));
        products.findViewById(R.id.bt_continue).performClick();
        android.app.Dialog warning = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // With no product added, the warning dialog shows product_not_added.
        assertTrue(ProductsJobsTest.textOf(warning.getWindow().getDecorView()).contains(change.getString(R.string.product_not_added)));
        warning.dismiss();
        View amount = fragment(change, DailyFixAmountFragment.class).getView();
        // An empty fixed amount is refused by the same enterCorrectAmount toast as an invalid one.
        amount.findViewById(R.id.bt_continue).performClick();
        assertEquals(change.getString(R.string.enterCorrectAmount), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Harness.idle(300);
        // Neither refusal may reach the server.
        assertTrue(subscriptions().isEmpty());
    }
}
