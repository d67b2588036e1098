/*
 * Drives the app under Robolectric against an in-process backend to check switching between
 * business lines, adding a line, and adding or opening sister companies. Each test seeds an
 * account and customers into server.store(), logs in through Harness, and picks up each started
 * screen with next. It then polls the UI and afterward checks the screen, the server store, the
 * local content provider or the shared preferences. The fields mobile and home are set by
 * cableAccount and read by role and companyForm, so those helpers need cableAccount to have run
 * first; listScreen is set only by companyForm.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static com.cyrovia.cyrovia.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrovia.cyrovia.Adapter.DrawerListAdapter;
import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.ManageAgent.BuyAgentActivity;
import com.cyrovia.cyrovia.NewUI.AddRoleActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.sister_company.AddSisterCompanyActivity;
import com.cyrovia.cyrovia.sister_company.CompanyListActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/**
 * The business lines of one login: switch to another role, add a business line, open or
 * add a sister company within the plan's company quota.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessLinesJobsTest {
    /**
     * Backend whose store every test seeds before logging in and reads afterward; it is fetched
     * again before each test.
     */
    private BackEnd server;
    /**
     * Login mobile of the current test, used to look up the account's dids in the store after a
     * line or company is added.
     */
    private String mobile;
    /**
     * Dashboard reached by cableAccount; role and the drawer helpers act on it.
     */
    private CableDashboardActivity home;
    /**
     * Controller of the company list, kept so a test can pause and resume that list after the form
     * on top of it finishes, making the list show the new company.
     */
    private ActivityController<?> listScreen;

    @After
    public void tearDown() {
        // Runs after every test so the next test starts from Harness's initial state.
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** Logs in as a new cable business holding one customer. */
    private Business cableAccount() {
        // A fresh mobile per call keeps the seeded account from colliding with accounts seeded by
        // other tests.
        mobile = Harness.newMobile();
        Business b = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        Seed.customer(server.store(), b, "Asha Rao", "MG Road");
        Harness.logIn(mobile, "secret1");
        home = next(CableDashboardActivity.class);
        // Waits, with a 10000 limit, until the seeded customer is shown, so later steps run
        // against a loaded dashboard.
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return b;
    }

    /** Opens the drawer's role list from its header row and clicks the row of that label. */
    private void role(String label) {
        ((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawer_layout))
                .openDrawer(androidx.core.view.GravityCompat.START, false);
        // The roles panel is hidden until its header row is tapped, which is why visibility is
        // asserted right after.
        click(home, R.id.ll_role);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_roles).getVisibility());
        ListView roles = home.findViewById(R.id.lv_roles);
        // The adapter is attached later than the click, so the loop below waits for it rather than
        // reading null.
        assertTrue(poll(() -> roles.getAdapter() != null, 5000));
        DrawerListAdapter adapter = (DrawerListAdapter) roles.getAdapter();
        // Rows are matched by their menu label, not by position, because extra rows such as "Add
        // business" share the list.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getMenu(i))) {
                roles.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row carries the label, failing the test with that label in the
        // message.
        throw new AssertionError("no role row " + label);
    }

    /**
     * Counts rows in the local customer table; try-with-resources closes the cursor even when an
     * assertion fails.
     */
    private static int localCustomers() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DbContract.customer_Entry.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void switchRole() {
        cableAccount();
        // Adds a second line with role "6" to the same mobile and gives it its own customer, so
        // the two lines hold disjoint data.
        Business water = Seed.line(server.store(), mobile, "6", "Star Water");
        Seed.customer(server.store(), water, "Ravi Kumar", "Lake View");
        role(home.getString(R.string.water_supplier));
        WaterDashboardActivity waterHome = next(WaterDashboardActivity.class);
        assertTrue(poll(() -> shows(waterHome, "Ravi Kumar"), 10000));
        assertFalse(shows(waterHome, "Asha Rao"));
        // Exactly one local row means the cable customer was dropped when switching, not merged
        // with the water one.
        assertEquals(1, localCustomers());
        assertEquals("6", SharedPreferencesManager.getRole());
        assertEquals(water.did(), SharedPreferencesManager.getSharedInt(waterHome, "did"));
    }

    @Test
    public void switchRoleWaitsForUnsyncedPayments() {
        cableAccount();
        Seed.line(server.store(), mobile, "6", "Star Water");
        // The payment is written only to the local provider, never to the server, so it counts as
        // unsynced: switching must show "1 " plus the remaining-for-sync text and leave the role
        // at "5".
        ContentValues payment = new ContentValues();
        payment.put(DbContract.payment_Entry.COLUMN_CUSTOMER_ID, 1);
        payment.put(DbContract.payment_Entry.COLUMN_PAYMENT_AMOUNT, 250);
        home.getContentResolver().insert(DbContract.payment_Entry.CONTENT_URI, payment);
        role(home.getString(R.string.water_supplier));
        assertTrue(Harness.dialogText().contains("1 " + home.getString(R.string.paymentRemainingForSync)));
        assertEquals("5", SharedPreferencesManager.getRole());
    }

    @Test
    public void addBusinessLine() {
        cableAccount();
        role(home.getString(R.string.add_business));
        AddRoleActivity add = next(AddRoleActivity.class);
        // existRoleId is filled asynchronously with the roles the login already holds; waiting for
        // 5 ensures the list is ready before a row is chosen.
        assertTrue(poll(() -> AddRoleActivity.existRoleId.contains(5), 5000));
        Harness.clickRow(add, R.id.rv_roles, R.id.tv_role, add.getString(R.string.internet_provider));
        click(add, R.id.bt_role_next);
        CableDashboardActivity isp = next(CableDashboardActivity.class);
        assertEquals(isp.getString(R.string.internet_provider), isp.getSupportActionBar().getTitle());
        assertEquals("11", SharedPreferencesManager.getRole());
        // A second did in the store, with role "11", proves the line was created on the server; no
        // local customers are expected because the new line has none.
        assertEquals(2, server.store().account(mobile).dids().size());
        assertEquals("11", server.store().business(server.store().account(mobile).dids().get(1)).role());
        assertEquals(0, localCustomers());
    }

    /** The newspaper owner loads the business lines, leaves the dashboard and comes back, then taps "Add business". */
    @Test
    public void addBusinessAfterReturningToNewspaperDashboard() {
        mobile = Harness.newMobile();
        Seed.account(server.store(), mobile, "secret1", "3", "Star News");
        Harness.logIn(mobile, "secret1");
        HomePageActivity news = next(HomePageActivity.class);
        ((androidx.drawerlayout.widget.DrawerLayout) news.findViewById(R.id.drawer_layout))
                .openDrawer(androidx.core.view.GravityCompat.START, false);
        click(news, R.id.ll_role);
        ListView roles = news.findViewById(R.id.lv_roles);
        assertTrue(poll(() -> roles.getAdapter() != null, 5000));
        // The last row is asserted to be "Add business" before resume, so the later click targets
        // that row on an adapter loaded before leaving the screen.
        int last = roles.getAdapter().getCount() - 1;
        assertEquals(news.getString(R.string.add_business), ((DrawerListAdapter) roles.getAdapter()).getMenu(last));
        // Simulates leaving and returning to the dashboard between loading the rows and tapping
        // one; the tap must still lead to AddRoleActivity.
        Harness.resume(news);
        roles.performItemClick(null, last, last);
        next(AddRoleActivity.class);
    }

    @Test
    public void addBusinessIgnoresALineItHas() {
        cableAccount();
        role(home.getString(R.string.add_business));
        AddRoleActivity add = next(AddRoleActivity.class);
        assertTrue(poll(() -> AddRoleActivity.existRoleId.contains(5), 5000));
        Harness.clickRow(add, R.id.rv_roles, R.id.tv_role, add.getString(R.string.cable));
        click(add, R.id.bt_role_next);
        // Choosing a line the account already has must neither create a did nor start a screen;
        // the idle gives any such request 500 to show up before checking.
        Harness.idle(500);
        assertEquals(1, server.store().account(mobile).dids().size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sisterCompanyQuotaOfFreePlanLeadsToUnpaidPurchase() {
        cableAccount();
        Harness.drawer(home, home.getString(R.string.label_another_company));
        CompanyListActivity list = next(CompanyListActivity.class);
        // With no companies allowed the list shows "0", so adding asks for confirmation and leads
        // to the purchase screen titled for the company limit.
        assertTrue(poll(() -> "0".contentEquals(((TextView) list.findViewById(R.id.tv_allowed)).getText()), 5000));
        click(list, R.id.tv_add_company);
        Harness.confirm();
        BuyAgentActivity buy = next(BuyAgentActivity.class);
        assertEquals(buy.getString(R.string.label_buy_company_limit), buy.getSupportActionBar().getTitle());
        type(buy, R.id.tv_quantity, "1");
        click(buy, R.id.bt_pay);
        Harness.idle(1000);
        // After paying for a quantity of 1 the purchase screen stays open and no screen is
        // started, as the free plan's purchase is left unpaid.
        assertFalse(buy.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The sister company form, from the drawer, for a business allowed one company. */
    private AddSisterCompanyActivity companyForm(Business b) {
        // Raising companys_allowed to 1 in the stored profile before the list loads makes the list
        // show "1", so the add button opens the form directly instead of the purchase path.
        b.profile.addProperty("companys_allowed", 1);
        Harness.drawer(home, home.getString(R.string.label_another_company));
        CompanyListActivity list = next(CompanyListActivity.class);
        assertTrue(poll(() -> "1".contentEquals(((TextView) list.findViewById(R.id.tv_allowed)).getText()), 5000));
        // Captured while the list is the current screen, before the form is started on top of it.
        listScreen = Harness.controller();
        click(list, R.id.tv_add_company);
        return next(AddSisterCompanyActivity.class);
    }

    @Test
    public void addAndOpenSisterCompany() {
        Business head = cableAccount();
        AddSisterCompanyActivity form = companyForm(head);
        String companyMobile = Harness.newMobile();
        type(form, R.id.et_company_name_sis, "Moon Cable");
        type(form, R.id.et_mobile_sis, companyMobile);
        type(form, R.id.et_city_sis, "Pune");
        type(form, R.id.et_password_sis, "moon123");
        click(form, R.id.tv_add);
        assertTrue(poll(form::isFinishing, 5000));
        Business company = server.store().businessOf(companyMobile);
        assertEquals("12", company.role());
        // The new company gets role "12" and its parent_id points at the head line's did.
        assertEquals(head.did(), company.profile.get("parent_id").getAsInt());
        CompanyListActivity list = (CompanyListActivity) listScreen.get();
        listScreen.pause().resume();
        assertTrue(poll(() -> shows(list, "Moon Cable"), 5000));
        ListView rows = list.findViewById(R.id.lv_company);
        // Builds the first row's view from the adapter and clicks it, then confirms the dialog
        // that opening a company shows.
        rows.getAdapter().getView(0, null, rows).performClick();
        Harness.confirm();
        CableDashboardActivity companyHome = next(CableDashboardActivity.class);
        // The opened company keeps role "5" in getRole while role_name holds "12" and did holds
        // the company's did; no local customers carry over.
        assertEquals("12", SharedPreferencesManager.getSharedString(companyHome, "role_name"));
        assertEquals("5", SharedPreferencesManager.getRole());
        assertEquals(company.did(), SharedPreferencesManager.getSharedInt(companyHome, "did"));
        assertEquals(0, localCustomers());
    }

    @Test
    public void sisterCompanyFormRefusesMissingFields() {
        AddSisterCompanyActivity form = companyForm(cableAccount());
        click(form, R.id.tv_add);
        assertEquals(form.getString(R.string.label_enter_name), ((EditText) form.findViewById(R.id.et_company_name_sis)).getError());
        type(form, R.id.et_company_name_sis, "Moon Cable");
        click(form, R.id.tv_add);
        assertEquals(form.getString(R.string.label_enter_mobile), ((EditText) form.findViewById(R.id.et_mobile_sis)).getError());
        type(form, R.id.et_mobile_sis, mobile);
        type(form, R.id.et_password_sis, "moon");
        click(form, R.id.tv_add);
        assertEquals(form.getString(R.string.password_check), ((EditText) form.findViewById(R.id.et_password_sis)).getError());
        type(form, R.id.et_password_sis, "moon123");
        click(form, R.id.tv_add);
        assertTrue(poll(() -> Harness.dialogText().contains("already registered"), 5000));
        assertFalse(form.isFinishing());
    }
}
