/*
 * Robolectric UI tests for the collection-agent role. Each test calls agent() to seed an owner
 * account with two customers in different areas, a priced product and an agent holding a chosen
 * set of permission codes, then logs the agent in and waits on its dashboard. setUp takes the
 * backend from Harness.server before each test and tearDown calls Harness.end after it; the fields
 * carry the seeded records and customer ids from agent() into the test body. The gates helper
 * opens every screen whose controls depend on a permission code and checks each control against
 * whether that code was granted, so three small tests cover all codes, none and one pair.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.cyrovia.cyrovia.Adapter.DrawerListAdapter;
import com.cyrovia.cyrovia.CollectionAgent.CADahsboardActivity;
import com.cyrovia.cyrovia.NewUI.CollectPaymentActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewsPaper.BalanceCalculateActivity;
import com.cyrovia.cyrovia.NewsPaper.CustomerBalanceDisplay;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** The collection agent: its dashboard with the owner's permissions, its customers, its collections. */
@RunWith(RobolectricTestRunner.class)
public class CollectionAgentJobsTest {
    private BackEnd server;
    private Business owner;
    /**
     * The agent's own business record; its profile is edited in place to change its areas and it
     * is passed to Seed.collectedBy to credit a collection to it.
     */
    private Business agent;
    /**
     * Customer ids returned by Seed.customer, used to seed collections and to open the customer's
     * screen.
     */
    private int asha;
    private int vikram;

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** A cable operator with Asha Rao (MG Road) and Vikram Shah (Lake View); its agent of MG Road logs in. */
    private CADahsboardActivity agent(int... permissions) {
        // The owner is seeded first because every later Seed call hangs customers, rate and agent
        // off it.
        owner = Seed.account(server.store(), Harness.newMobile(), "secret1", "5", "Star Cable");
        asha = Seed.customer(server.store(), owner, "Asha Rao", "MG Road");
        // Billed once: the customer screen formats the last bill date and fails on none (left to the customer jobs).
        owner.customers.find(asha).data.addProperty("last_bill_date", "2026-12-01");
        vikram = Seed.customer(server.store(), owner, "Vikram Shah", "Lake View");
        // A rate of 300 on the product; the dashboard test later reads exactly this value back
        // from the app's local rate table.
        Seed.rate(server.store(), owner, Seed.product(server.store(), owner, "Gold Pack"), 300, 4);
        String mobile = Harness.newMobile();
        // The agent covers only the first customer's area and receives the permission codes as
        // given, so the dashboard lists that customer and not the one in the other area.
        agent = Seed.agent(server.store(), owner, mobile, "agent12", "MG Road", permissions);
        Harness.logIn(mobile, "agent12");
        CADahsboardActivity home = next(CADahsboardActivity.class);
        // Waits up to 10 s for the area's customer, so each test starts with the customer list
        // already loaded.
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    @Test
    public void agentDashboardWithOwnersPermissions() {
        // Per the gates checks, 70 grants adding customers and 84 collecting payments.
        CADahsboardActivity home = agent(70, 84);
        // Polled rather than read once, since the permission flags may be stored after the
        // dashboard first shows.
        assertTrue(poll(() -> SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_ADD_CUSTOMER), 5000));
        assertTrue(SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_COLLECT_PAYMEMT));
        // Code 71 (delete customer) was not granted, so its flag must be false.
        assertFalse(SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_DELETE_CUSTOMER));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_add_customerNewsPaper).getVisibility());
        assertEquals("9", SharedPreferencesManager.getRole());
        // The owner's plan and its rate reach the agent's local tables.
        try (android.database.Cursor rates = home.getContentResolver().query(com.cyrovia.cyrovia.data.DbContract.product_rate_Entry.CONTENT_URI,
                new String[]{"rate_amount"}, null, null, null)) {
            // moveToFirst fails the test when the table holds no rate row; the first row must
            // carry the seeded 300.
            assertTrue(rates.moveToFirst());
            assertEquals(300, rates.getDouble(0), 0);
        }
        ListView items = home.findViewById(R.id.lv_drawer);
        List<String> entries = new ArrayList<>();
        // Collects the drawer's labels through the adapter's getMenu, which needs no laid-out
        // rows.
        for (int i = 0; i < items.getAdapter().getCount(); i++) entries.add(((DrawerListAdapter) items.getAdapter()).getMenu(i));
        // The whole label list is the failure message, so a missing entry shows what the drawer
        // did hold.
        assertTrue(entries.toString(), entries.contains(home.getString(R.string.label_complaint)));
        assertTrue(entries.contains(home.getString(R.string.logout)));
        // The agent list entry is absent from an agent's drawer.
        assertFalse(entries.contains(home.getString(R.string.agent_list)));
    }

    @Test
    public void agentCustomersOfItsAreas() {
        // No permission codes; the test only concerns which customers the agent sees.
        CADahsboardActivity home = agent();
        assertFalse(shows(home, "Vikram Shah"));
        // The profile is changed under the store's lock, so the change does not interleave with
        // other code that locks the same store.
        synchronized (server.store()) {
            // Replaces the agent's areas with the second customer's area rather than adding to
            // them, which is why the first customer must vanish.
            agent.profile.addProperty("area_list", "Lake View");
        }
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container)).onRefresh();
        // The refresh call on the fragment fetches the list again; the new area's customer must
        // appear within 10 s.
        assertTrue(Harness.texts(home), poll(() -> shows(home, "Vikram Shah"), 10000));
        assertFalse(shows(home, "Asha Rao"));
    }

    @Test
    public void agentCollectionSummary() {
        // Code 86 shows the monthly collection total on the summary.
        CADahsboardActivity home = agent(86);
        Seed.collectedBy(server.store(), owner, agent, asha, 450);
        // A null agent credits 1000 to the owner, a collection the agent's summary must leave out.
        Seed.collectedBy(server.store(), owner, null, vikram, 1000);
        click(home, R.id.menu_summary);
        assertTrue(Harness.texts(home), poll(() -> shows(home, "Monthly total collection"), 5000));
        assertTrue(Harness.texts(home), shows(home, "₹ 450"));
        // Only the agent's 450 counts: neither 1,000 nor the sum 450 + 1000 = 1,450 may appear in
        // the summary.
        assertFalse(shows(home, "1,0"));
        assertFalse(shows(home, "1,450"));
    }

    // Each permission the code checks, at the screen that checks it: all codes 69-86 granted, none, and
    // generate bill with collect payment only (so that the screens behind those show the refusals of the rest).

    @Test
    public void permissionsGranted() {
        // Eighteen codes, 69 through 69 + 17 = 86, the full range gates checks.
        int[] all = new int[18];
        for (int i = 0; i < all.length; i++) all[i] = 69 + i;
        gates(all);
    }

    @Test
    public void permissionsRefused() {
        gates();
    }

    @Test
    public void permissionsToBillAndCollectOnly() {
        gates(75, 84);
    }

    private void gates(int... codes) {
        // A set, so each control's expected state is a contains lookup on its code.
        java.util.Set<Integer> given = new java.util.HashSet<>();
        for (int code : codes) given.add(code);
        CADahsboardActivity home = agent(codes);
        // Waits until both stored flags agree with the granted set, for the granted and refused
        // cases alike.
        assertTrue(poll(() -> SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_ADD_CUSTOMER) == given.contains(70)
                && SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_COLLECT_PAYMEMT) == given.contains(84), 5000));
        assertEquals("add customer", given.contains(70), shown(home, R.id.tv_add_customerNewsPaper));

        // An owner collection of 200 gives the customer's ledger at least one row, which the
        // long-press step further down needs.
        Seed.collectedBy(server.store(), owner, null, asha, 200);
        CustomerDetailNewActivity customer = ComplaintsJobsTest.openCustomer(home, "Asha Rao");
        // The customer screen's delete and edit actions sit in its toolbar menu, read without
        // opening it.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) customer.findViewById(R.id.my_toolbar)).getMenu();
        assertEquals("delete customer", given.contains(71), menu.findItem(R.id.action_delete).isVisible());
        assertEquals("edit customer", given.contains(72), menu.findItem(R.id.action_editDetail).isVisible());
        assertEquals("edit customer (hardware)", given.contains(72), shown(customer, R.id.fcd_tv_edit_hardware));
        assertEquals("update subscription", given.contains(69), shown(customer, R.id.fcd_tv_add_subscription));
        assertEquals("customer status", given.contains(74), shown(customer, R.id.holidya));
        assertEquals("edit billing", given.contains(73), shown(customer, R.id.fcd_tv_edit_bill));
        // The balance trigger is shown when either code 79 (adjust balance) or 75 (generate bill)
        // is granted, and its popup then offers just the granted rows.
        assertEquals("adjust balance or generate bill", given.contains(79) || given.contains(75), shown(customer, R.id.fcd_tv_adjust_balance));
        assertEquals("collect payment", given.contains(84), shown(customer, R.id.ripple_collect_balance));
        if (given.contains(79) || given.contains(75)) {
            click(customer, R.id.fcd_tv_adjust_balance);
            // The popup is taken from Robolectric's record of the last popup window the app
            // showed.
            View menuRows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("adjust balance", given.contains(79), menuRows.findViewById(R.id.ripple_adjust_balance).getVisibility() == View.VISIBLE);
            assertEquals("generate bill", given.contains(75), menuRows.findViewById(R.id.ripple_renew_balance).getVisibility() == View.VISIBLE);
            if (given.contains(75)) {
                menuRows.findViewById(R.id.ripple_renew_balance).performClick();
                // The bill row leads to the bill calculation screen, whose edit-bill button may be
                // created only after the record tap, hence the poll for it.
                BalanceCalculateActivity calc = next(BalanceCalculateActivity.class);
                click(calc, R.id.fcd_bt_record_payment);
                assertTrue(poll(() -> calc.findViewById(R.id.bdf_btn_edit_bill) != null, 5000));
                assertEquals("edit bill", given.contains(78), calc.findViewById(R.id.bdf_btn_edit_bill).getVisibility() == View.VISIBLE);
                calc.finish();
            }
            // The popup is dismissed before going on so it is not left over the customer screen.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        }
        if (given.contains(84)) {
            // Waits until the record-payment button has a listener, which the screen may attach
            // after opening.
            assertTrue(poll(() -> customer.findViewById(R.id.fcd_bt_record_payment).hasOnClickListeners(), 5000));
            click(customer, R.id.fcd_bt_record_payment);
            CollectPaymentActivity pay = next(CollectPaymentActivity.class);
            // With code 76 the payment date stays editable; without it the date field is disabled.
            assertEquals("change payment date", given.contains(76), pay.findViewById(R.id.tv_date).isEnabled());
            pay.finish();
        }
        customer.findViewById(R.id.balnaceSheet).performClick();
        CustomerBalanceDisplay ledger = next(CustomerBalanceDisplay.class);
        androidx.recyclerview.widget.RecyclerView rows = ledger.findViewById(R.id.lv_balance);
        assertTrue(poll(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0, 5000));
        shows(ledger, ""); // lays the rows out
        // The first row's view holder exists only once the rows are laid out; a long press on it
        // reveals the delete control when code 80 is granted.
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("delete bill or payment", given.contains(80), ledger.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
        // Both screens are finished so the dashboard is in front again for the summary check.
        ledger.finish();
        customer.finish();

        click(home, R.id.menu_summary);
        // The summary heading shows whatever the codes, so it marks that the screen has loaded
        // before the monthly total is judged.
        assertTrue(Harness.texts(home), poll(() -> shows(home, "Collection Summary"), 5000));
        assertEquals("monthly collection", given.contains(86), shows(home, "Monthly total collection"));
    }

    /** Whether the view with this id is shown (it and its parents visible). */
    private static boolean shown(android.app.Activity a, int id) {
        View v = a.findViewById(id);
        // The failure message names the missing view's resource entry.
        assertTrue(a.getResources().getResourceEntryName(id), v != null);
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // control hidden through its parent counts as not shown.
        return v.isShown();
    }
}
