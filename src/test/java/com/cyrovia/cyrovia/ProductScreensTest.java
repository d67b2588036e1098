/*
 * Checks that the product detail screen, reached from the plans list of each kind of dashboard,
 * opens each of its edit and subscriber screens with the seeded data shown. Each test calls detail
 * to seed a fresh account, log in and tap into the product. It then calls open to tap one link and
 * take the next screen, and see to poll for a text. setUp takes the back end before each test, and
 * tearDown ends the harness after it.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CableOperator.CablePlanRateEdit;
import com.cyrovia.cyrovia.CableOperator.UpdateCablePlanDetailActivity;
import com.cyrovia.cyrovia.NewUI.ProductDetailNewActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.NewsPaper.ProductDescEdit;
import com.cyrovia.cyrovia.NewsPaper.ProductExtraRateEdit;
import com.cyrovia.cyrovia.NewsPaper.ProductRateEdit;
import com.cyrovia.cyrovia.NewsPaper.ProductwiseCustomerDetails;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanRateEdit;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanStatusEdit;
import com.cyrovia.cyrovia.WaterSupplier.WaterProductwiseCustomerDetails;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** ProductDetailNewActivity from each line's plan list, and the product screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {
    /**
     * Taken in setUp; detail seeds its store anew in each test.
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

    /**
     * Logs in as a new account of the role holding the product Gold Pack at 150 (delivery 37) that Asha Rao takes,
     * and opens the product from the plans tab.
     */
    private ProductDetailNewActivity detail(String role, Class<? extends Activity> dashboard, int plansTab) {
        // Each call seeds a separate account under a new mobile number, so tests do not see each
        // other's products.
        String mobile = Harness.newMobile();
        Business b = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        int asha = Seed.customer(server.store(), b, "Asha Rao", "MG Road");
        int gold = Seed.product(server.store(), b, "Gold Pack");
        // The delivery charge 37 is written into the product's back-end data before login, so the
        // first sync brings it; the extra-rate screen is expected to show it.
        b.products.find(gold).data.addProperty("delivery_charge_in_cur", 37);
        // Role "11" seeds the rate with bill type 4 and the other roles with 3.
        Seed.rate(server.store(), b, gold, 150, role.equals("11") ? 4 : 3);
        Seed.subscription(server.store(), b, asha, gold);
        Harness.logIn(mobile, "secret1");
        Activity home = next(dashboard);
        // Waiting for the subscriber's name shows that the first sync has arrived before the plans
        // tab is tapped.
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        click(home, plansTab);
        see(home, "Gold Pack");
        Harness.clickItem(home, R.id.lv_product, "Gold Pack");
        ProductDetailNewActivity detail = next(ProductDetailNewActivity.class);
        see(detail, "Gold Pack");
        // The detail must show both the name and the seeded rate 150 before any link is tapped.
        see(detail, "150");
        return detail;
    }

    /**
     * Fails with every text on the screen in the message, so a miss shows what was there instead.
     */
    private static void see(Activity a, String text) {
        assertTrue(text + " not in: " + Harness.texts(a), poll(() -> shows(a, text), 5000));
    }

    /**
     * Clicks the link on the detail and returns the screen it started; the caller names the class
     * it expects.
     */
    private static <T extends Activity> T open(Activity detail, int link, Class<T> screen) {
        click(detail, link);
        return next(screen);
    }

    @Test
    public void productDescEditOpensFromNewspaperProduct() {
        see(open(detail("3", HomePageActivity.class, R.id.menu_product), R.id.tv_edit_details, ProductDescEdit.class), "Gold Pack");
    }

    @Test
    public void productRateEditOpensFromNewspaperProduct() {
        see(open(detail("3", HomePageActivity.class, R.id.menu_product), R.id.tv_edit_rate, ProductRateEdit.class), "150");
    }

    @Test
    public void productExtraRateEditOpensFromNewspaperProduct() {
        ProductExtraRateEdit edit = open(detail("3", HomePageActivity.class, R.id.menu_product), R.id.tv_edit_extra_rate, ProductExtraRateEdit.class);
        see(edit, "37");
    }

    @Test
    public void productSubscribersOpenFromNewspaperProduct() {
        see(open(detail("3", HomePageActivity.class, R.id.menu_product), R.id.tv_subscribers, ProductwiseCustomerDetails.class), "Asha Rao");
    }

    @Test
    public void cablePlanRateEditOpensFromPlan() {
        see(open(detail("11", CableDashboardActivity.class, R.id.menu_plan), R.id.tv_edit_rate, CablePlanRateEdit.class), "150");
    }

    @Test
    public void updateCablePlanOpensFromPlan() {
        UpdateCablePlanDetailActivity update = open(detail("11", CableDashboardActivity.class, R.id.menu_plan),
                R.id.tv_edit_extra_rate, UpdateCablePlanDetailActivity.class);
        see(update, "Gold Pack");
        see(update, "150");
    }

    @Test
    public void productDescEditOpensFromWaterPlan() {
        see(open(detail("6", WaterDashboardActivity.class, R.id.menu_plan), R.id.tv_edit_details, ProductDescEdit.class), "Gold Pack");
    }

    @Test
    public void waterPlanRateEditOpensFromPlan() {
        see(open(detail("6", WaterDashboardActivity.class, R.id.menu_plan), R.id.tv_edit_rate, WaterPlanRateEdit.class), "150");
    }

    @Test
    public void waterPlanStatusEditOpensFromPlan() {
        WaterPlanStatusEdit edit = open(detail("6", WaterDashboardActivity.class, R.id.menu_plan), R.id.tv_edit_status, WaterPlanStatusEdit.class);
        // The status screen shows the disable-product title and a start date of its own, both
        // polled.
        see(edit, edit.getString(R.string.title_disable_product));
        see(edit, "01-Jan-10");
    }

    /** The subscription Asha Rao takes on the server comes in with the sync. */
    @Test
    public void waterPlanSubscribersOpenFromPlan() {
        see(open(detail("6", WaterDashboardActivity.class, R.id.menu_plan), R.id.tv_subscribers, WaterProductwiseCustomerDetails.class), "Asha Rao");
    }
}
