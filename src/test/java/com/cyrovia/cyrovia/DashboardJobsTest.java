/*
 * Robolectric tests that seed an account with data in the backend store, log in through the
 * harness, then check which dashboard opens and what its tabs show. setUp takes a fresh server
 * from the harness and tearDown ends it, so each test seeds its own store. The helper dashboard
 * seeds the account and logs in, and tabs walks the plans and summary tabs, polling for the
 * expected text. The last test logs out from the drawer and checks the local customer table is
 * empty.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CollectionAgent.CADahsboardActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.ShopManager.ShopDahsboardActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** Each role's dashboard after login, its tabs showing what the stand-in holds for the account. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    /**
     * Set in setUp for each test; Seed writes into its store() before any login.
     */
    private BackEnd server;

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** Logs in as a new account of the role holding a customer and a product; returns its dashboard. */
    private <T extends Activity> T dashboard(String role, Class<T> type) {
        // Each call logs in with a newly issued mobile number, and the same password goes to Seed
        // and to logIn so the login matches the seeded account.
        String mobile = Harness.newMobile();
        Business b = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        Seed.customer(server.store(), b, "Asha Rao", "MG Road");
        Seed.product(server.store(), b, "Gold Pack");
        Harness.logIn(mobile, "secret1");
        // The role code picks which dashboard class is expected. Polling up to 10000 ms for the
        // seeded customer's name confirms the list has loaded before any tab is clicked.
        T home = next(type);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    private static void tabs(Activity home, int plans, String summaryCard) {
        // A plans value of 0 means the role has no plans tab, so only the summary card is checked.
        if (plans != 0) {
            click(home, plans);
            assertTrue(poll(() -> shows(home, "Gold Pack"), 5000));
        }
        click(home, R.id.menu_summary);
        // If the poll fails, the assertion message lists the screen's texts, showing what appeared
        // instead of the expected card.
        assertTrue(Harness.texts(home), poll(() -> shows(home, summaryCard), 5000));
    }

    @Test
    public void newspaperDashboard() {
        HomePageActivity home = dashboard("3", HomePageActivity.class);
        tabs(home, R.id.menu_product, "Total customers");
        // The action tab click carries no assertion; the test passes as long as it completes
        // without an exception.
        click(home, R.id.menu_action);
    }

    @Test
    public void cableDashboard() {
        CableDashboardActivity home = dashboard("5", CableDashboardActivity.class);
        tabs(home, R.id.menu_plan, "Total customers");
        click(home, R.id.menu_action);
    }

    @Test
    public void waterDashboard() {
        WaterDashboardActivity home = dashboard("6", WaterDashboardActivity.class);
        tabs(home, R.id.menu_plan, "Total customers");
        click(home, R.id.menu_action);
    }

    @Test
    public void shopDashboard() {
        ShopDahsboardActivity home = dashboard("4", ShopDahsboardActivity.class);
        // The shop dashboard gets no plans tab here, and its summary is checked for a different
        // card label.
        tabs(home, 0, "Unpaid");
        click(home, R.id.tv_action);
    }

    @Test
    public void agentDashboardShowsOwnersCustomersOfItsAreas() {
        // The owner has two customers in different areas, but the agent is assigned only the first
        // customer's area.
        Business owner = Seed.account(server.store(), Harness.newMobile(), "secret1", "5", "Star Cable");
        Seed.customer(server.store(), owner, "Asha Rao", "MG Road");
        Seed.customer(server.store(), owner, "Vikram Shah", "Lake View");
        String mobile = Harness.newMobile();
        Seed.agent(server.store(), owner, mobile, "agent12", "MG Road");
        Harness.logIn(mobile, "agent12");
        CADahsboardActivity home = next(CADahsboardActivity.class);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        // This check runs after the poll has seen the first customer, so the list is loaded when
        // the second one's absence is checked.
        assertFalse(shows(home, "Vikram Shah"));
        click(home, R.id.menu_summary);
        click(home, R.id.menu_action);
    }

    @Test
    public void logoutFromDrawerWipesLocalData() {
        CableDashboardActivity home = dashboard("5", CableDashboardActivity.class);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, and the short idle lets its list lay out before rows
        // are read.
        drawer.openDrawer(GravityCompat.START, false);
        Harness.idle(100);
        ListView items = home.findViewById(R.id.lv_drawer);
        // Scans the drawer rows for the one whose menu text equals the logout string, and clicks
        // that row.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (home.getString(R.string.logout).equals(((com.cyrovia.cyrovia.Adapter.DrawerListAdapter) items.getAdapter()).getMenu(i))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        Harness.frames(home, 1000);
        // Harness.confirm is called twice before the login screen is expected.
        Harness.confirm();
        Harness.confirm();
        next(LogInActivity.class);
        // The customer table held the seeded customer after login, so zero rows shows that logout
        // cleared it.
        Cursor c = home.getContentResolver().query(DbContract.customer_Entry.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
