package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.ShopManager.ShopDahsboardActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** Each role's dashboard after login, its tabs showing what the stand-in holds for the account. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    private BackEnd server;

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** Logs in as a new account of the role holding a customer and a product; returns its dashboard. */
    private <T extends Activity> T dashboard(String role, Class<T> type) {
        String mobile = Harness.newMobile();
        Business b = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        Seed.customer(server.store(), b, "Asha Rao", "MG Road");
        Seed.product(server.store(), b, "Gold Pack");
        Harness.logIn(mobile, "secret1");
        T home = next(type);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    private static void tabs(Activity home, int plans, String summaryCard) {
        if (plans != 0) {
            click(home, plans);
            assertTrue(poll(() -> shows(home, "Gold Pack"), 5000));
        }
        click(home, R.id.menu_summary);
        assertTrue(Harness.texts(home), poll(() -> shows(home, summaryCard), 5000));
    }

    @Test
    public void newspaperDashboard() {
        HomePageActivity home = dashboard("3", HomePageActivity.class);
        tabs(home, R.id.menu_product, "Total customers");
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
        tabs(home, 0, "Unpaid");
        click(home, R.id.tv_action);
    }
}
