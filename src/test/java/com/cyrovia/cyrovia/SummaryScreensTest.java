package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.clickItem;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;
import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.CollectionSummaryActivity;
import com.cyrovia.cyrovia.NewUI.ComplaintDetailActivity;
import com.cyrovia.cyrovia.NewUI.CustomerQueriesActivity;
import com.cyrovia.cyrovia.NewUI.ShowCommentActivity;
import com.cyrovia.cyrovia.NewUI.SummaryDetailActivity;
import com.cyrovia.cyrovia.NewsPaper.BalanceStatsActivity;
import com.cyrovia.cyrovia.NewsPaper.PaymentSummary;
import com.cyrovia.cyrovia.NewsPaper.TransactionChargeActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** The summary screens and the complaint screens, opened from the dashboard's cards or by their Intent. */
@RunWith(RobolectricTestRunner.class)
public class SummaryScreensTest {
    /**
     * Set anew by setUp before each test; dashboard() seeds its store.
     */
    private BackEnd server;
    /**
     * Assigned in dashboard(), so it is null in any test that has not called it yet.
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

    /**
     * A cable account whose customer Asha Rao owes 250, paid 100 today and has complaints, and whose
     * customer Vikram Shah is inactive, logged in on its dashboard.
     */
    private CableDashboardActivity dashboard() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        int asha = Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        // The balance is set to 350 before the payment of 100 is seeded below, which gives the 250
        // that the pending and balance screens are expected to show.
        business.customers.find(asha).data.addProperty("balance_amount", 350);
        Seed.payment(server.store(), business, asha, 100);
        int vikram = Seed.customer(server.store(), business, "Vikram Shah", "Lake View");
        // Marking Vikram inactive gives the customers card a second kind of customer; the
        // collection summary test looks for him by name.
        business.customers.find(vikram).data.addProperty("active_yn", 0);
        // The comment is attached to the id that Seed.complaint returns for the open complaint, so
        // it is found from that complaint's detail screen.
        Seed.comment(server.store(), business,
                Seed.complaint(server.store(), business, asha, "No signal since Monday", "open"), "Technician sent");
        // The three statuses open, working and resolved are expected on the queries screen's tabs
        // 0, 1 and 2.
        Seed.complaint(server.store(), business, asha, "Remote not working", "working");
        Seed.complaint(server.store(), business, asha, "Bill corrected", "resolved");
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        // Waits up to 10 seconds for a seeded customer to show, so the cards are used only after
        // the dashboard has its data.
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    /** Opens the dashboard's summary card with that label. */
    private static void card(Activity home, String label) {
        Harness.click(home, R.id.menu_summary);
        // The failure message holds the screen's texts, so a timeout shows what was on screen when
        // the card label never appeared.
        assertTrue(Harness.texts(home), poll(() -> shows(home, label), 5000));
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, label);
    }

    private static void see(Activity a, String text) {
        assertTrue(text + " not in: " + Harness.texts(a), poll(() -> shows(a, text), 5000));
    }

    @Test
    public void summaryDetailOpensFromPendingCard() {
        CableDashboardActivity home = dashboard();
        // The label comes from the string resource, so the click still matches if that text is
        // translated.
        card(home, home.getString(R.string.total_pending_amount));
        SummaryDetailActivity detail = next(SummaryDetailActivity.class);
        see(detail, "Asha Rao");
        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(1).select();
        see(detail, "250");
    }

    @Test
    public void collectionSummaryOpensFromCustomersCard() {
        CableDashboardActivity home = dashboard();
        card(home, home.getString(R.string.total_customers));
        see(next(CollectionSummaryActivity.class), "Vikram Shah");
    }

    @Test
    public void balanceStatsOpensByIntent() {
        dashboard();
        // Opened through Harness.start and not from a card; 350 less the seeded payment of 100
        // gives the 250 expected.
        see(Harness.start(BalanceStatsActivity.class), "250");
    }

    @Test
    public void paymentSummaryOpensByIntent() {
        dashboard();
        PaymentSummary summary = Harness.start(PaymentSummary.class);
        // The payment of 100 is only expected after the record-payment button is clicked.
        Harness.click(summary, R.id.fcd_bt_record_payment);
        see(summary, "100");
    }

    @Test
    public void transactionChargeOpensByIntent() {
        dashboard();
        TransactionChargeActivity charges = Harness.start(TransactionChargeActivity.class);
        // Idles for 500 ms before asserting, and then expects the gateway-charge heading with no
        // tabs for this account.
        Harness.idle(500);
        see(charges, charges.getString(R.string.paymentGatewayCharge));
        assertTrue(((TabLayout) charges.findViewById(R.id.tabs)).getTabCount() == 0);
    }

    @Test
    public void customerQueriesOpensFromQueriesCardWithItsTabs() {
        card(dashboard(), "Customer queries");
        CustomerQueriesActivity queries = next(CustomerQueriesActivity.class);
        see(queries, "No signal since Monday");
        ((TabLayout) queries.findViewById(R.id.tabs)).getTabAt(1).select();
        see(queries, "Remote not working");
        ((TabLayout) queries.findViewById(R.id.tabs)).getTabAt(2).select();
        see(queries, "Bill corrected");
    }

    @Test
    public void complaintDetailAndCommentsOpenFromComplaintRow() {
        card(dashboard(), "Customer queries");
        CustomerQueriesActivity queries = next(CustomerQueriesActivity.class);
        see(queries, "No signal since Monday");
        androidx.recyclerview.widget.RecyclerView list = queries.findViewById(R.id.rv_complaint);
        // Child 0 is the top visible row of tab 0, which the line above has just shown to hold the
        // open complaint; the click goes to its rl_main view.
        list.getChildAt(0).findViewById(R.id.rl_main).performClick();
        ComplaintDetailActivity detail = next(ComplaintDetailActivity.class);
        see(detail, "No signal since Monday");
        // The fl_comment view leads to the comment screen, where the comment that dashboard()
        // seeded is expected.
        Harness.click(detail, R.id.fl_comment);
        see(next(ShowCommentActivity.class), "Technician sent");
    }
}
