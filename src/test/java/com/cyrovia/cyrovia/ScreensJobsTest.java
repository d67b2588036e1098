/*
 * Tests, under Robolectric, screens reached from the cable dashboard's drawer and menu, the video
 * screens, and several screens launched directly from an Intent built here. Each test first logs
 * in through dashboard(), which seeds a new account with one customer, one product, its rate and a
 * subscription, then waits for the home screen to list the customer. The Intent-opened screens
 * depend on that login, because they look up local rows through the content provider by name.
 * Harness.end runs after every test.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.cyrovia.CableOperator.CableBalanceAdjustActivity;
import com.cyrovia.cyrovia.CableOperator.CableCustomerStatusEdit;
import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CableOperator.CablePlanDetailActivity;
import com.cyrovia.cyrovia.ManageAgent.AddAgentActivity;
import com.cyrovia.cyrovia.ManageAgent.AgentDetailActivity;
import com.cyrovia.cyrovia.ManageAgent.AgentListActivity;
import com.cyrovia.cyrovia.ManageAgent.ResetPasswordActivity;
import com.cyrovia.cyrovia.NewUI.AddOnBillActivity;
import com.cyrovia.cyrovia.NewUI.AddSubscriptionActivity;
import com.cyrovia.cyrovia.NewsPaper.BalanceAdjustActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.NewsPaper.UserHolidaysActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewsPaper.VideoActivity;
import com.cyrovia.cyrovia.NewsPaper.YouTubePlayActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterBalanceAdjustActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterCustomerDetailEdit;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.PresentBalance;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/**
 * The agent screens from the drawer, the how-to-use videos, and the screens nothing in the app
 * starts, opened by their Intent with what the stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {
    /**
     * Backend handle fetched fresh for each test in setUp; dashboard() seeds its store before
     * logging in.
     */
    private BackEnd server;
    /**
     * Set by dashboard(); only agentDetailAndResetPasswordOpenFromAgentList reads it back, to seed
     * an agent for the same account.
     */
    private Business business;

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** Logs in as a new account of the role with customer Asha Rao owing 250 and taking Gold Pack at 150. */
    private <T extends Activity> T dashboard(String role, Class<T> type) {
        // A new mobile for each call keeps each test's account separate from earlier seeds in the
        // same backend.
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        int asha = Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        // The balance is set on the customer's JSON data directly, and the balance screens below
        // expect the same 250.
        business.customers.find(asha).data.addProperty("balance_amount", 250);
        int gold = Seed.product(server.store(), business, "Gold Pack");
        Seed.rate(server.store(), business, gold, 150, 4);
        Seed.subscription(server.store(), business, asha, gold);
        Harness.logIn(mobile, "secret1");
        T home = next(type);
        // Waiting for the customer's name means the first sync has reached the local database,
        // which localId and the Intent-opened screens read.
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    private static void see(Activity a, String text) {
        // The failure message carries every visible text on the screen, so a missed poll shows
        // what was there instead.
        assertTrue(text + " not in: " + Harness.texts(a), poll(() -> shows(a, text), 5000));
    }

    /** The local id of the row named so. */
    private static int localId(android.net.Uri uri, String column, String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_id"},
                column + " = ?", new String[]{name}, null)) {
            // Fails the test if no local row has that name, so a missing sync never turns into an
            // id of 0.
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    private static <T extends Activity> T open(Class<T> screen, String key, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, id);
        // Builds the activity from the Intent, bypassing whatever screen normally starts it, and
        // hands it to Harness.show.
        return Harness.show(org.robolectric.Robolectric.buildActivity(screen, intent));
    }

    private AgentListActivity agentList() {
        // Role "5" is expected to land on the cable dashboard; the agent list is then reached
        // through the drawer item with that label.
        CableDashboardActivity home = dashboard("5", CableDashboardActivity.class);
        Harness.drawer(home, home.getString(R.string.agent_list));
        return next(AgentListActivity.class);
    }

    @Test
    public void addAgentOpensFromAgentListWithTheCustomersAreas() {
        AgentListActivity agents = agentList();
        // Lets the list screen settle for 300 ms before the add button is clicked.
        Harness.idle(300);
        Harness.click(agents, R.id.tv_add_agent);
        AddAgentActivity add = next(AddAgentActivity.class);
        Harness.click(add, R.id.tv_select_area);
        // The area chooser opens as a dialog, so its list is read from the most recent dialog.
        AlertDialog areas = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 must be the area given to the only seeded customer in dashboard().
        assertEquals("MG Road", String.valueOf(areas.getListView().getAdapter().getItem(0)));
    }

    @Test
    public void agentDetailAndResetPasswordOpenFromAgentList() {
        CableDashboardActivity home = dashboard("5", CableDashboardActivity.class);
        String agentMobile = Harness.newMobile();
        // The agent is seeded after login but before the list opens, so the list loads it when it
        // is shown.
        Seed.agent(server.store(), business, agentMobile, "agent12", "MG Road");
        Harness.drawer(home, home.getString(R.string.agent_list));
        AgentListActivity agents = next(AgentListActivity.class);
        see(agents, "Ravi");
        // Rows are clicked by visible text, so this relies on the list showing the seeded agent
        // under that name.
        Harness.clickItem(agents, R.id.lv_agent, "Ravi");
        AgentDetailActivity detail = next(AgentDetailActivity.class);
        // The mobile and area on the detail page tie the row back to the agent seeded above.
        see(detail, agentMobile);
        see(detail, "MG Road");
        shadowOf(detail).clickMenuItem(R.id.action_reset_password);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        assertTrue(reset.findViewById(R.id.bt_reset).isShown());
    }

    @Test
    public void videosOpenFromHowToUse() {
        CableDashboardActivity home = dashboard("5", CableDashboardActivity.class);
        // The summary tab is selected first because the how-to-use item is clicked in that tab's
        // options menu.
        Harness.click(home, R.id.menu_summary);
        shadowOf(home).clickMenuItem(R.id.action_youtube);
        // next() is called in start order: the YouTube screen is consumed first, then the video
        // list is expected after it.
        next(YouTubePlayActivity.class);
        VideoActivity videos = next(VideoActivity.class);
        see(videos, videos.getString(R.string.english));
        see(videos, videos.getString(R.string.hindi));
    }

    @Test
    public void cablePlanDetailOpensByIntent() {
        dashboard("5", CableDashboardActivity.class);
        CablePlanDetailActivity plan = open(CablePlanDetailActivity.class, Utility.PRODUCT_EXTRA_TAG,
                localId(DbContract.product_Entry.CONTENT_URI, "product_name", "Gold Pack"));
        // Expects the product name and the rate of 150 seeded in dashboard().
        see(plan, "Gold Pack");
        see(plan, "150");
    }

    @Test
    public void cableCustomerStatusEditOpensByIntent() {
        dashboard("5", CableDashboardActivity.class);
        CableCustomerStatusEdit edit = open(CableCustomerStatusEdit.class, Utility.CUSTOMER_EXTRA_TAG,
                localId(DbContract.customer_Entry.CONTENT_URI, "full_name", "Asha Rao"));
        // Only a label and a formatted start date are checked, which shows the screen found the
        // customer from the extra.
        see(edit, edit.getString(R.string.label_start_date));
        see(edit, "01-Jan-10");
    }

    @Test
    public void waterCustomerDetailEditOpensByIntent() {
        // Role "6" is expected to open the water supplier dashboard, with the same seeded
        // customer.
        dashboard("6", WaterDashboardActivity.class);
        WaterCustomerDetailEdit edit = open(WaterCustomerDetailEdit.class, Utility.CUSTOMER_EXTRA_TAG,
                localId(DbContract.customer_Entry.CONTENT_URI, "full_name", "Asha Rao"));
        see(edit, "Asha Rao");
        see(edit, "MG Road");
    }

    @Test
    public void addSubscriptionOpensByIntentWithTheRequestedPlans() {
        dashboard("5", CableDashboardActivity.class);
        // The requested plans go in as a list of maps, each holding a name and channel_price;
        // 150.0 is expected to appear as "150".
        HashMap<String, Object> requested = new HashMap<>();
        requested.put("name", "Gold Pack");
        requested.put("channel_price", 150.0);
        ArrayList<Object> list = new ArrayList<>();
        list.add(requested);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSubscriptionActivity.class)
                .putExtra("list", list).putExtra("name", "Asha Rao").putExtra("requestId", 1);
        AddSubscriptionActivity add = Harness.show(org.robolectric.Robolectric.buildActivity(AddSubscriptionActivity.class, intent));
        see(add, "Gold Pack");
        see(add, "150");
    }

    /** The balance screens the customer screen opens with the customer's balance (CustomerMainFragment). */
    private static <T extends Activity> T withBalance(Class<T> host) {
        // PresentBalance pairs the customer's local _id with the amount, 250 here, which matches
        // what dashboard() set on the backend.
        int asha = localId(DbContract.customer_Entry.CONTENT_URI, "full_name", "Asha Rao");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host)
                .putExtra(Utility.BALANCE_SEND_TAG, new PresentBalance(asha, 250));
        return Harness.show(org.robolectric.Robolectric.buildActivity(host, intent));
    }

    @Test
    public void balanceAdjustShowsTheBalance() {
        // Role "3" is expected to open the newspaper home page; the balance screen is then opened
        // directly with the balance extra.
        dashboard("3", HomePageActivity.class);
        see(withBalance(BalanceAdjustActivity.class), "250");
    }

    @Test
    public void cableBalanceAdjustShowsTheBalance() {
        dashboard("5", CableDashboardActivity.class);
        see(withBalance(CableBalanceAdjustActivity.class), "250");
    }

    @Test
    public void waterBalanceAdjustShowsTheBalance() {
        dashboard("6", WaterDashboardActivity.class);
        see(withBalance(WaterBalanceAdjustActivity.class), "250");
    }

    @Test
    public void addOnBillShowsTheBalance() {
        dashboard("5", CableDashboardActivity.class);
        see(withBalance(AddOnBillActivity.class), "250");
    }

    @Test
    public void userHolidaysOpenFromProductList() {
        HomePageActivity home = dashboard("3", HomePageActivity.class);
        // The product tab lists the seeded product first; the add-holidays row is searched for
        // after it.
        Harness.click(home, R.id.menu_product);
        see(home, "Gold Pack");
        ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.filter)).scrollToPosition(1);
        // Scrolling to position 1 first lets the list bind that row before clickRow looks for its
        // text.
        Harness.clickRow(home, R.id.filter, R.id.name, home.getString(R.string.addHolidays));
        UserHolidaysActivity holidays = next(UserHolidaysActivity.class);
        // The expected month and year are produced by the app's own DateGeneral for today, so they
        // match its formatting whatever the locale.
        see(holidays, new com.cyrovia.cyrovia.model.DateGeneral(new java.util.Date()).getMonthYear());
    }
}
