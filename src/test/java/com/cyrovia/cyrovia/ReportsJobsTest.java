/*
 * Robolectric tests that log in to the app against a BackEnd server seeded through Seed, open the
 * dashboard's summary tab, and check the amounts on its cards and the lists, filters, prints and
 * downloaded PDF and xlsx reports those cards lead to. Most tests go through summary(), which
 * seeds customers, a product, a bill and payments, runs the seedMore hook, logs in and waits for
 * the sync; newspaper() and agentSummary() build on it or beside it. Downloads are checked by
 * finding the DownloadService intent the app started, running that service under Robolectric with
 * download() or downloadAgain(), and reading the saved file with sheet() or pdfText(). The static
 * running controller carries the service from one download to the next, and row, clickRow, find
 * and tap locate and press list rows by their text.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CollectionAgent.CADahsboardActivity;
import com.cyrovia.cyrovia.NewUI.CollectionFilterFragment;
import com.cyrovia.cyrovia.NewUI.CollectionSummaryActivity;
import com.cyrovia.cyrovia.NewUI.PrintActivity;
import com.cyrovia.cyrovia.NewsPaper.AreaWiseSubscriptionActivity;
import com.cyrovia.cyrovia.NewsPaper.AreaWiseSubscriptionCustomerList;
import com.cyrovia.cyrovia.NewsPaper.CustomerProductActivity;
import com.cyrovia.cyrovia.NewsPaper.DeliveryDataActivity;
import com.cyrovia.cyrovia.NewsPaper.DownloadsActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.NewsPaper.TransactionsActivity;
import com.cyrovia.cyrovia.NewUI.SummaryDetailActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.service.DownloadService;
import com.cyrovia.cyrovia.widget.DateView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** The dashboard's summary cards and the reports behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class ReportsJobsTest {
    /**
     * The server for the current test, taken from Harness in setUp; every Seed call writes to its
     * store().
     */
    private BackEnd server;
    /**
     * The account summary() creates; seedMore hooks and tests add customers, agents and properties
     * to it.
     */
    private Business business;
    /**
     * Ids that Seed returned for the two customers and the product; summary() sets them before
     * running seedMore, so hooks and later seeding can refer to them.
     */
    private int asha;
    private int vikram;
    /**
     * JUnit 4 builds a new instance for each test, so these fields and the paidPlan and seedMore
     * settings start at their defaults in every test.
     */
    private int times;
    /** Set by a test before summary(): the account has a paid plan (only tests may do this). */
    private boolean paidPlan;
    /** Set by a test before summary(): more data for the stand-in, put there before the login. */
    private Runnable seedMore = () -> { };

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        // Each test gets its server before any seeding; summary() and agentSummary() write to its
        // store.
        server = Harness.server();
    }

    /**
     * Logs in as a new account of the role whose stand-in holds Asha Rao (MG Road, paid 250 in cash today) and
     * Vikram Shah (Lake View, billed 400, paid 100 by UPI today), and the product Times; returns the dashboard on
     * its summary tab once the sync brought the customers.
     */
    private <T extends Activity> T summary(String role, Class<T> type) {
        // A new mobile per call keeps each account apart on the server. All seeding happens before
        // logIn so the first sync carries it, and seedMore runs last among the seeds so it can use
        // business, asha, vikram and times.
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        // A plan end date a year from today is what paidPlan adds; tests without it meet the
        // premium_feature alert when they try to download.
        if (paidPlan) business.profile.addProperty("plan_end_date", java.time.LocalDate.now().plusYears(1).toString());
        asha = Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        vikram = Seed.customer(server.store(), business, "Vikram Shah", "Lake View");
        times = Seed.product(server.store(), business, "Times");
        // These amounts give the card totals checked later: 250 + 100 = 350 collected today, and
        // 400 - 100 = 300 still owed by vikram, while asha has paid 250 with no bill.
        Seed.payment(server.store(), business, asha, 250, 1);
        Seed.bill(server.store(), business, vikram, 400);
        Seed.payment(server.store(), business, vikram, 100, 4);
        seedMore.run();
        Harness.logIn(mobile, "secret1");
        // The activity type depends on the role code passed in: tests pass the code that leads to
        // CableDashboardActivity or the one that leads to HomePageActivity.
        T home = next(type);
        // Waits, with 10000 as poll's limit, until the local customer table holds as many rows as
        // the server's live customer list, so the summary is built from synced data.
        assertTrue(poll(() -> localCustomers(home) == business.customers.live().size(), 10000));
        // The summary tab is opened only after the sync; its total pending label is taken as the
        // sign the cards are drawn, and Harness.texts gives the screen's text as the failure
        // message.
        click(home, R.id.menu_summary);
        assertTrue(Harness.texts(home), poll(() -> shows(home, home.getString(R.string.total_pending_amount)), 5000));
        return home;
    }

    /**
     * Card totals from the seed: 350 collected (250 + 100) and 300 pending (400 - 100). Pressing
     * sync must bring the sync icon back to visible and leave at least one row in the sync log
     * table.
     */
    @Test
    public void summaryCardsAndSync() {
        CableDashboardActivity home = summary("5", CableDashboardActivity.class);
        String texts = Harness.texts(home);
        assertTrue(texts, texts.contains("350"));
        assertTrue(texts, texts.contains("300"));
        assertTrue(texts, shows(home, home.getString(R.string.last_sync_timestamp)));
        click(home, R.id.iv_sync);
        assertTrue(poll(() -> home.findViewById(R.id.iv_sync).getVisibility() == View.VISIBLE, 10000));
        Cursor c = home.getContentResolver().query(DbContract.sync_log_entry.CONTENT_URI, null, null, null, null);
        assertTrue(c.getCount() > 0);
        c.close();
    }

    /**
     * Opens the collected card, filters it by payment mode, checks the free-plan download gate,
     * and narrows the date range to yesterday.
     */
    @Test
    public void drillIntoCard() {
        CableDashboardActivity home = summary("5", CableDashboardActivity.class);
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.total_payment_collected));
        SummaryDetailActivity detail = Harness.nextByAction(SummaryDetailActivity.class);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Vikram Shah"), 5000));
        assertTrue(shows(detail, "Asha Rao"));
        // filter by mode: cash
        shadowOf(detail).clickMenuItem(R.id.agentWise);
        Harness.idle(300);
        // The filter dialog belongs to a fragment tagged filter; the 300 of idle time before the
        // lookup lets it be attached.
        CollectionFilterFragment filter = (CollectionFilterFragment) detail.getSupportFragmentManager().findFragmentByTag("filter");
        // CASH keeps only asha's 250; vikram's 100 was seeded with the other mode, so his row must
        // disappear once the filter is applied.
        clickRow(filter.getDialog().findViewById(R.id.mode_list_view), R.id.list_item_CustName_textview, "CASH", R.id.bg_list_item_customer);
        filter.getDialog().findViewById(R.id.applyFilter).performClick();
        assertTrue(Harness.texts(detail), poll(() -> !shows(detail, "Vikram Shah"), 5000));
        assertTrue(shows(detail, "Asha Rao"));
        // the free plan may not download
        click(detail, R.id.tv_download);
        // Without paidPlan the download button shows the premium_feature message and starts no
        // DownloadService, so startedDownload() finds none.
        assertEquals(detail.getString(R.string.premium_feature), alertMessage());
        assertNull(startedDownload());
        // dates: yesterday only has no collection
        shadowOf(detail).clickMenuItem(R.id.action_date);
        android.app.Dialog dates = ShadowDialog.getLatestDialog();
        // From and to are both set to yesterday; every payment was seeded today, so the range
        // holds none and the empty view shows.
        java.time.LocalDate y = java.time.LocalDate.now().minusDays(1);
        ((DateView) dates.findViewById(R.id.dv_from_date)).setDate(new DateGeneral(y.getYear(), y.getMonthValue(), y.getDayOfMonth()));
        ((DateView) dates.findViewById(R.id.dv_to_date)).setDate(new DateGeneral(y.getYear(), y.getMonthValue(), y.getDayOfMonth()));
        dates.findViewById(R.id.tv_update).performClick();
        assertTrue(poll(() -> detail.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, 5000));
        assertFalse(shows(detail, "Asha Rao"));
    }

    /**
     * Only vikram owes anything (400 billed, 100 paid), so the pending list holds him and not
     * asha.
     */
    @Test
    public void balancesByArea() {
        CableDashboardActivity home = summary("5", CableDashboardActivity.class);
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.total_pending_amount));
        SummaryDetailActivity detail = Harness.nextByAction(SummaryDetailActivity.class);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Vikram Shah"), 5000));
        assertFalse(shows(detail, "Asha Rao"));
        ((androidx.viewpager.widget.ViewPager) detail.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Lake View"), 5000));
        View outstanding = detail.findViewById(R.id.view_outstanding);
        assertEquals("1", ((android.widget.TextView) outstanding.findViewById(R.id.pbs_count_value)).getText().toString());
        assertTrue(((android.widget.TextView) outstanding.findViewById(R.id.pbs_amount_value)).getText().toString().endsWith("300"));
        View credit = detail.findViewById(R.id.view_credit);
        assertEquals("1", ((android.widget.TextView) credit.findViewById(R.id.pbs_count_value)).getText().toString());
        assertTrue(((android.widget.TextView) credit.findViewById(R.id.pbs_amount_value)).getText().toString().endsWith("-250"));
        assertTrue(shows(detail, "MG Road"));
    }

    /** A newspaper's summary where Asha Rao takes 2 Times since yesterday and Vikram Shah 1 Times from today. */
    private HomePageActivity newspaper() {
        // The subscriptions are added to the server store only after summary() has synced and
        // returned; asha's starts yesterday with quantity 2, vikram's today with quantity 1.
        HomePageActivity home = summary("3", HomePageActivity.class);
        Seed.subscription(server.store(), business, asha, times, 2, java.time.LocalDate.now().minusDays(1).toString());
        Seed.subscription(server.store(), business, vikram, times, 1, java.time.LocalDate.now().toString());
        return home;
    }

    /**
     * Area rows show each quantity as a decimal, 1.0 and 2.0, in the form Harness.texts joins
     * them. The area screen's download is gated on the free plan, while the customer list's
     * download shares a PDF with no such gate.
     */
    @Test
    public void areaWiseSubscriptionsToPdf() {
        HomePageActivity home = newspaper();
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.areawiseSubscription));
        AreaWiseSubscriptionActivity areas = next(AreaWiseSubscriptionActivity.class);
        assertTrue(Harness.texts(areas), poll(() -> shows(areas, "Lake View") && shows(areas, "MG Road"), 5000));
        assertTrue(Harness.texts(areas), Harness.texts(areas).contains("Times | 1.0 |") && Harness.texts(areas).contains("Times | 2.0 |"));
        click(areas, R.id.download);
        assertEquals(areas.getString(R.string.premium_feature), alertMessage());
        assertNull(startedDownload());
        // clickRow takes the first row whose label starts with Times; the list it opens holds
        // vikram and not asha, so that row is the Lake View one.
        Harness.clickRow(areas, R.id.rv_plan, R.id.list_item_CustName_textview, "Times");
        AreaWiseSubscriptionCustomerList customers = next(AreaWiseSubscriptionCustomerList.class);
        assertTrue(shows(customers, "Vikram Shah"));
        assertFalse(shows(customers, "Asha Rao"));
        click(customers, R.id.download);
        // The share intent names a fixed target package and the PDF type; its stream URI uses the
        // FileProvider authority, and its last segment is the file's name under the cache dir's
        // pdf folder.
        android.content.Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("application/pdf", share.getType());
        android.net.Uri pdf = share.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertEquals("com.mydomain.fileprovider", pdf.getAuthority());
        String text = pdfText(new java.io.File(customers.getCacheDir(), "pdf/" + pdf.getLastPathSegment()));
        assertTrue(text, text.contains("Lake View") && text.contains("Vikram Shah") && text.contains("1.0"));
    }

    /**
     * On today's page only vikram's new subscription shows, as +1 in Lake View; the left arrow
     * steps back a day, where asha's start with quantity 2 shows as +2 and vikram is gone.
     */
    @Test
    public void todaysDeliveryChanges() {
        HomePageActivity home = newspaper();
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.changesinTodayDelivery));
        DeliveryDataActivity changes = next(DeliveryDataActivity.class);
        assertTrue(Harness.texts(changes), poll(() -> shows(changes, "Vikram Shah"), 5000));
        assertTrue(shows(changes, "Lake View") && shows(changes, "+1"));
        assertFalse(shows(changes, "Asha Rao"));
        click(changes, R.id.todayarrorLeft);
        assertTrue(Harness.texts(changes), poll(() -> shows(changes, "Asha Rao"), 5000));
        assertTrue(shows(changes, "+2") && !shows(changes, "Vikram Shah"));
        click(changes, R.id.download);
        assertEquals(changes.getString(R.string.premium_feature), alertMessage());
        assertNull(startedDownload());
    }

    /**
     * With paidPlan the download starts a DownloadService, and the xlsx it saves lists both
     * customers and the product.
     */
    @Test
    public void customerWiseSubscriptions() {
        paidPlan = true;
        HomePageActivity home = newspaper();
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.customerWiseSubscriptions));
        CustomerProductActivity list = next(CustomerProductActivity.class);
        assertTrue(Harness.texts(list), poll(() -> shows(list, "Vikram Shah"), 5000));
        assertTrue(shows(list, "Asha Rao") && shows(list, "MG Road") && shows(list, "Lake View") && shows(list, "Times"));
        click(list, R.id.download);
        String sheet = sheet(download(startedDownload()));
        assertTrue(sheet, sheet.contains("Asha Rao") && sheet.contains("Vikram Shah") && sheet.contains("Times"));
    }

    /**
     * seedMore adds a third customer in MG Road and sets its active_yn to 0. The total customers
     * list first shows that customer and not asha; the first entry of the dialog's lv_roles list
     * switches it to asha and vikram without kiran.
     */
    @Test
    public void customersOfSummaryType() {
        seedMore = () -> {
            int kiran = Seed.customer(server.store(), business, "Kiran Das", "MG Road");
            business.customers.find(kiran).data.addProperty("active_yn", 0);
        };
        CableDashboardActivity home = summary("5", CableDashboardActivity.class);
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.total_customers));
        CollectionSummaryActivity list = Harness.nextByAction(CollectionSummaryActivity.class);
        assertTrue(Harness.texts(list), poll(() -> shows(list, "Kiran Das"), 5000));
        assertFalse(shows(list, "Asha Rao"));
        shadowOf(list).clickMenuItem(R.id.agentWise);
        android.widget.ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_roles);
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertTrue(Harness.texts(list), poll(() -> shows(list, "Asha Rao") && shows(list, "Vikram Shah"), 5000));
        assertFalse(shows(list, "Kiran Das"));
        click(list, R.id.tv_download);
        java.io.File first = download(startedDownload());
        String sheet = sheet(first);
        assertTrue(sheet, sheet.contains("Asha Rao") && sheet.contains("Vikram Shah") && !sheet.contains("Kiran Das"));
        // downloaded again: the file is named as the first one was, not after it
        click(list, R.id.tv_download);
        // downloadAgain reuses the service the first download created, so the second request goes
        // to that same instance; the name must keep the report prefix and match the first name's
        // length.
        String again = downloadAgain(startedDownload()).getName();
        assertTrue(again, again.startsWith("Report of Active Customer ") && again.length() == first.getName().length());
    }

    /**
     * vikram's last bill date 40 days back and his subscription from 60 days back put him in the
     * expired list; asha, billed today, stays out.
     */
    @Test
    public void bulkRenewOfExpired() {
        seedMore = () -> {
            business.customers.find(vikram).data.addProperty("last_bill_date", java.time.LocalDate.now().minusDays(40).toString());
            business.customers.find(asha).data.addProperty("last_bill_date", java.time.LocalDate.now().toString());
            Seed.subscription(server.store(), business, vikram, times, 1, java.time.LocalDate.now().minusDays(60).toString());
        };
        CableDashboardActivity home = summary("5", CableDashboardActivity.class);
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.expired_renewal));
        CollectionSummaryActivity list = Harness.nextByAction(CollectionSummaryActivity.class);
        assertTrue(Harness.texts(list), poll(() -> shows(list, "Vikram Shah"), 5000));
        assertFalse(shows(list, "Asha Rao"));
        android.widget.ListView rows = list.findViewById(R.id.lv_summary_collection);
        // The row is found by scanning the list's children for the text, and a long click on it
        // selects it, which must make btn_renew visible.
        int row = -1;
        for (int i = 0; i < rows.getChildCount(); i++) if (find(rows.getChildAt(i), "Vikram Shah") != null) row = i;
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(row), row, row);
        Harness.idle(100);
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_renew).getVisibility());
        // The server's live bill count is taken before renewing; one renewal must add exactly one
        // bill, and the screen finishing, waited on up to 60000, marks the end of the renewal.
        int bills = business.bills.live().size();
        click(list, R.id.btn_renew);
        assertTrue(poll(list::isFinishing, 60000));
        assertEquals(bills + 1, business.bills.live().size());
    }

    /** The renewals of this week (the list a card's action opens by the summary type): a bill date a month on is not one. */
    @Test
    public void weekRenewals() {
        // vikram's bill date 3 days ahead falls in this week and is listed; asha's 30 days ahead
        // does not. The list is started directly with type and title extras instead of from a
        // card.
        seedMore = () -> {
            business.customers.find(vikram).data.addProperty("last_bill_date", java.time.LocalDate.now().plusDays(3).toString());
            business.customers.find(asha).data.addProperty("last_bill_date", java.time.LocalDate.now().plusDays(30).toString());
        };
        summary("5", CableDashboardActivity.class);
        CollectionSummaryActivity list = Harness.start(CollectionSummaryActivity.class,
                new android.content.Intent().putExtra("type", 8).putExtra("title", "Upcoming renewal"));
        assertTrue(Harness.texts(list), poll(() -> shows(list, "Vikram Shah"), 5000));
        assertFalse(shows(list, "Asha Rao"));
    }

    /** Picks the drawer entry with the label, as DashboardJobsTest does, and lets the drawer close. */
    private static void drawer(Activity home, String label) {
        // The drawer is opened without animation, then each entry whose menu label equals label is
        // clicked by its position; getMenu(i) gives the adapter's label for entry i.
        androidx.drawerlayout.widget.DrawerLayout layout = home.findViewById(R.id.drawer_layout);
        layout.openDrawer(androidx.core.view.GravityCompat.START, false);
        Harness.idle(100);
        android.widget.ListView items = home.findViewById(R.id.lv_drawer);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(((com.cyrovia.cyrovia.Adapter.DrawerListAdapter) items.getAdapter()).getMenu(i))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        Harness.frames(home, 1000);
    }

    /**
     * Two report requests are queued before either runs; the service is then built once and handed
     * both intents with start ids 1 and 2, as the system would deliver them to a running service,
     * and the test waits for two toasts.
     */
    @Test
    public void reportFiles() {
        paidPlan = true;
        CableDashboardActivity home = summary("5", CableDashboardActivity.class);
        drawer(home, home.getString(R.string.reports));
        DownloadsActivity reports = next(DownloadsActivity.class);
        assertTrue(Harness.texts(reports), poll(() -> shows(reports, "Customer balances"), 5000));
        assertTrue(shows(reports, "Payments of this month") && shows(reports, "Expenses of this month"));
        clickRow(reports.findViewById(R.id.rv_list), R.id.comment, "Customer balances", R.id.cv);
        android.content.Intent balances = startedDownload();
        // a second report asked for while the first downloads: each file keeps its own title and rows
        clickRow(reports.findViewById(R.id.rv_list), R.id.comment, "Payments of this month", R.id.cv);
        // Toasts are reset so the count of 2 covers only these two downloads.
        org.robolectric.shadows.ShadowToast.reset();
        running = org.robolectric.Robolectric.buildService(DownloadService.class, balances).create();
        running.withIntent(balances).startCommand(0, 1);
        running.withIntent(startedDownload()).startCommand(0, 2);
        assertTrue(poll(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == 2, 20000));
        java.io.File[] files = RuntimeEnvironment.getApplication().getExternalFilesDir(null).listFiles();
        // Sorting by name puts Customer balances before Payments of this month, as C precedes P,
        // so files[0] is the balances sheet; the indices take these two to be the only files
        // there.
        java.util.Arrays.sort(files);
        java.io.File file = files[0];
        String sheet = sheet(file);
        assertTrue(file.getName(), file.getName().startsWith("Customer balances") && files[1].getName().startsWith("Payments of this month"));
        // The balances sheet shows vikram's 300 outstanding; the payments sheet shows asha's 250.
        assertTrue(sheet, sheet.contains("Asha Rao") && sheet.contains("Vikram Shah") && sheet.contains("300"));
        assertTrue(sheet(files[1]).contains("250"));
        // The first notification must open the second file, the payments sheet.
        android.app.Notification done = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(files[1].getName(), shadowOf(done.contentIntent).getSavedIntent().getData().getLastPathSegment());
        com.google.android.material.tabs.TabLayout tabs = reports.findViewById(R.id.tab_layout);
        // Tab 1 lists the saved files; clicking the balances file must open it with an ACTION_VIEW
        // intent through the FileProvider.
        tabs.getTabAt(1).select();
        assertTrue(Harness.texts(reports), poll(() -> shows(reports, file.getName()), 5000));
        clickRow(reports.findViewById(R.id.rv_list), R.id.comment, file.getName(), R.id.cv);
        android.content.Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.mydomain.fileprovider", open.getData().getAuthority());
        assertEquals(file.getName(), open.getData().getLastPathSegment());
    }

    /**
     * With no online transactions the screen shows relative_layout with the not-available message
     * and hides the recycler; sharing through the dialog's ll_whatsapp option still builds a
     * one-page PDF carrying the total amount label.
     */
    @Test
    public void onlineTransactions() {
        CableDashboardActivity home = summary("5", CableDashboardActivity.class);
        drawer(home, home.getString(R.string.online_trans));
        TransactionsActivity list = next(TransactionsActivity.class);
        assertTrue(poll(() -> list.findViewById(R.id.relative_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, list.findViewById(R.id.rv_transaction).getVisibility());
        assertTrue(Harness.texts(list), shows(list, "Online payment is not available"));
        click(list, R.id.tv_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_whatsapp).performClick();
        assertTrue(poll(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        android.content.Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        android.net.Uri pdf = share.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        String text = pdfText(new java.io.File(list.getCacheDir(), "pdf/" + pdf.getLastPathSegment()));
        assertTrue(text, text.contains(list.getString(R.string.total_amount)) && text.contains("Page 1 of 1"));
    }

    /** An agent of MG Road who collected 250 from Asha Rao today, with the given permission codes; its dashboard. */
    private CADahsboardActivity agentSummary(int... permissions) {
        // The owner's account is seeded first, then an agent tied to MG Road with the given codes;
        // the payment's source_id is set to the agent's did() so it counts as the agent's
        // collection. This local asha hides the field of the same name, which stays unset.
        Business owner = Seed.account(server.store(), Harness.newMobile(), "secret1", "5", "Star Cable");
        int asha = Seed.customer(server.store(), owner, "Asha Rao", "MG Road");
        Seed.customer(server.store(), owner, "Vikram Shah", "Lake View");
        String mobile = Harness.newMobile();
        Business agent = Seed.agent(server.store(), owner, mobile, "agent12", "MG Road", permissions);
        int paid = Seed.payment(server.store(), owner, asha, 250, 1);
        owner.payments.find(paid).data.addProperty("source_id", agent.did());
        Harness.logIn(mobile, "agent12");
        CADahsboardActivity home = next(CADahsboardActivity.class);
        // The agent's dashboard is waited on until it shows asha, the MG Road customer, before the
        // summary tab is opened.
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        click(home, R.id.menu_summary);
        assertTrue(Harness.texts(home), poll(() -> shows(home, home.getString(R.string.total_payment_collected)), 5000));
        return home;
    }

    @Test
    public void agentCardsAndPrint() {
        // With permission code 86 the monthly collection card shows, while agentSummary() with no
        // codes hides it. The detail lists only asha's 250, and print starts PrintActivity with
        // the report text in its print extra.
        CADahsboardActivity home = agentSummary(86);
        assertTrue(shows(home, home.getString(R.string.monthly_total_collection)));
        assertTrue(Harness.texts(home), Harness.texts(home).contains("250"));
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.total_payment_collected));
        SummaryDetailActivity detail = Harness.nextByAction(SummaryDetailActivity.class);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Asha Rao"), 5000));
        assertFalse(shows(detail, "Vikram Shah"));
        click(detail, R.id.tv_print);
        android.content.Intent print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertTrue(print.getStringExtra("print"), print.getStringExtra("print").contains("Asha Rao") && print.getStringExtra("print").contains("250"));
    }

    /** An agent of a newspaper prints today's sales: the print lists the product sold. */
    @Test
    public void agentPrintsTodaysSales() {
        // A newspaper owner with one MG Road customer taking 2 of the product, and an agent for MG
        // Road with no permission codes; the totalSales card must show, and its print must list
        // the product.
        Business owner = Seed.account(server.store(), Harness.newMobile(), "secret1", "3", "Star News");
        int asha = Seed.customer(server.store(), owner, "Asha Rao", "MG Road");
        Seed.subscription(server.store(), owner, asha, Seed.product(server.store(), owner, "Times"), 2, "2024-01-01");
        String mobile = Harness.newMobile();
        Seed.agent(server.store(), owner, mobile, "agent12", "MG Road");
        Harness.logIn(mobile, "agent12");
        CADahsboardActivity home = next(CADahsboardActivity.class);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        click(home, R.id.menu_summary);
        assertTrue(Harness.texts(home), poll(() -> shows(home, home.getString(R.string.totalSales)), 5000));
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.totalSales));
        SummaryDetailActivity detail = Harness.nextByAction(SummaryDetailActivity.class);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Times"), 5000));
        click(detail, R.id.tv_print);
        android.content.Intent print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(print.getStringExtra("print"), print.getStringExtra("print").contains("Times"));
    }

    @Test
    public void filterCollectionsByAgent() {
        // The seeded agent is set as the source of the first live payment, which the assertions
        // expect to be asha's 250; filtering by that agent then drops vikram.
        seedMore = () -> {
            Business agent = Seed.agent(server.store(), business, Harness.newMobile(), "agent12", "MG Road");
            business.payments.live().get(0).data.addProperty("source_id", agent.did());
        };
        CableDashboardActivity home = summary("5", CableDashboardActivity.class);
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.total_payment_collected));
        SummaryDetailActivity detail = Harness.nextByAction(SummaryDetailActivity.class);
        assertTrue(poll(() -> shows(detail, "Vikram Shah") && shows(detail, "Asha Rao"), 5000));
        shadowOf(detail).clickMenuItem(R.id.agentWise);
        Harness.idle(300);
        android.app.Dialog filter = ((CollectionFilterFragment) detail.getSupportFragmentManager().findFragmentByTag("filter")).getDialog();
        filter.findViewById(R.id.rl_select_agent).performClick();
        // The agent row is picked by the label the filter lists for the seeded agent.
        clickRow(filter.findViewById(R.id.agent_list_view), R.id.list_item_CustName_textview, "Ravi(A)", R.id.bg_list_item_customer);
        filter.findViewById(R.id.applyFilter).performClick();
        assertTrue(Harness.texts(detail), poll(() -> !shows(detail, "Vikram Shah"), 5000));
        assertTrue(shows(detail, "Asha Rao"));
    }

    @Test
    public void monthlyCardNeedsAgentPermission() {
        // With no permission codes the monthly collection card is not among the agent's cards.
        CADahsboardActivity home = agentSummary();
        assertFalse(shows(home, home.getString(R.string.monthly_total_collection)));
    }

    @Test
    public void paymentModesByArea() {
        // The monthly collection detail on page 1 must list both areas, 350 in total and the
        // no_of_people label.
        CableDashboardActivity home = summary("5", CableDashboardActivity.class);
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.monthly_total_collection));
        SummaryDetailActivity detail = Harness.nextByAction(SummaryDetailActivity.class);
        ((androidx.viewpager.widget.ViewPager) detail.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Lake View"), 5000));
        assertTrue(shows(detail, "MG Road"));
        String texts = Harness.texts(detail);
        assertTrue(texts, texts.contains("350") && texts.contains(detail.getString(R.string.no_of_people)));
        // open the area: its modes
        androidx.recyclerview.widget.RecyclerView areas = (androidx.recyclerview.widget.RecyclerView)
                ((View) find(detail.findViewById(R.id.rv_modes), "Lake View").getParent().getParent()).getParent();
        // areas is the RecyclerView three parents above the Lake View label inside rv_modes, and
        // group, the label's grandparent, is the area's row. Before the tap no UPI row exists; the
        // tap must show vikram's UPI mode and no CASH, as Lake View has no cash payment.
        View group = (View) find(areas, "Lake View").getParent().getParent();
        assertNull(find(areas, "UPI"));
        tap(areas, group);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "UPI") && find(areas, "UPI") != null, 5000));
        assertNull(find(areas, "CASH"));
    }

    @Test
    public void paidPlanDownloadsCardReport() {
        // With paidPlan the collected card's download runs, and the sheet holds both customers and
        // asha's 250.
        paidPlan = true;
        CableDashboardActivity home = summary("5", CableDashboardActivity.class);
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, home.getString(R.string.total_payment_collected));
        SummaryDetailActivity detail = Harness.nextByAction(SummaryDetailActivity.class);
        assertTrue(poll(() -> shows(detail, "Vikram Shah"), 5000));
        click(detail, R.id.tv_download);
        String sheet = sheet(download(startedDownload()));
        assertTrue(sheet, sheet.contains("Asha Rao") && sheet.contains("Vikram Shah") && sheet.contains("250"));
    }

    /**
     * Runs the DownloadService as the system would for the intent and returns the file it saved once it tells the
     * user the download is complete, after checking that the notification opens that file through the FileProvider.
     */
    static java.io.File download(android.content.Intent intent) {
        // A new controller is built and created on each call and kept in running, so a later
        // downloadAgain sends its intent to this same service.
        assertNotNull("no download started", intent);
        running = org.robolectric.Robolectric.buildService(DownloadService.class, intent).create();
        return downloadAgain(intent);
    }

    /** The service of the last download: it does not stop itself, so the system hands it the next download. */
    private static org.robolectric.android.controller.ServiceController<DownloadService> running;

    /** As download, by the service already running. */
    static java.io.File downloadAgain(android.content.Intent intent) {
        assertNotNull("no download started", intent);
        // Toasts are reset first so the completion check sees only this download's toast.
        org.robolectric.shadows.ShadowToast.reset();
        // startCommand with flags 0 and start id 1 delivers the intent as a started-service
        // command.
        running.withIntent(intent).startCommand(0, 1);
        assertTrue(poll(() -> "Download Complete".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15000));
        android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        // The first notification is read; its content intent's data URI must use the FileProvider
        // authority, and its last segment names the file in the external files dir, which must not
        // be empty.
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        android.content.Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.mydomain.fileprovider", open.getData().getAuthority());
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                open.getData().getLastPathSegment());
        assertTrue(file.getPath(), file.length() > 0);
        return file;
    }

    /** The text of a PDF file's pages. */
    static String pdfText(java.io.File pdf) {
        try {
            // PdfReader numbers pages from 1, so the loop runs from 1 through getNumberOfPages,
            // adding a newline after each page. An IOException becomes an AssertionError so the
            // test fails with the cause.
            com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.getPath());
            com.lowagie.text.pdf.parser.PdfTextExtractor extractor = new com.lowagie.text.pdf.parser.PdfTextExtractor(reader);
            StringBuilder text = new StringBuilder();
            for (int i = 1; i <= reader.getNumberOfPages(); i++) text.append(extractor.getTextFromPage(i)).append('\n');
            return text.toString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of an xlsx file's first sheet. */
    static String sheet(java.io.File xlsx) {
        // An xlsx is a zip; this returns the raw XML of xl/worksheets/sheet1.xml decoded as UTF-8,
        // so contains checks match any text that appears in that markup. try-with-resources closes
        // the ZipFile.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(xlsx)) {
            return new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A touch down and up on the view's middle, as a finger's tap, sent to the list holding it. */
    private static void tap(View list, View view) {
        // Coordinates are made relative to the list: the view's window position minus the list's,
        // plus half the view's size. A 480 by 60 view at window y 200 in a list at y 100 gives x
        // 240 and y 130. The up event follows the down 50 later at the same point.
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Harness.idle(300);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text, checking v itself
     * and then each child in order; returns null when none matches.
     */
    private static android.widget.TextView find(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) return (android.widget.TextView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Counts the rows in the local customer table through the content resolver; try-with-resources
     * closes the cursor.
     */
    private static int localCustomers(Activity a) {
        try (Cursor c = a.getContentResolver().query(DbContract.customer_Entry.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The DownloadService intent the app started last, or null. */
    static android.content.Intent startedDownload() {
        // getNextStartedService removes each intent it returns, so the loop drains the whole queue
        // and keeps the last DownloadService one; intents for other services are dropped, and a
        // second call returns null until the app starts another.
        android.content.Intent found = null;
        for (android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null;
             i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DownloadService.class.getName())) found = i;
        }
        return found;
    }

    /** The message of the dialog showing last. */
    static String alertMessage() {
        // Reads android.R.id.message from the latest dialog, so that dialog is expected to be an
        // alert with a message.
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the row of the list whose text view shows the text (once the list shows it), or the row's view clickId. */
    private static void clickRow(View list, int textId, String text, int clickId) {
        // A one-element array lets the polling lambda hand out the row it found. If the row has no
        // view with clickId, the row itself is clicked, and 100 of idle time follows.
        View[] row = new View[1];
        assertTrue("no row showing " + text, poll(() -> (row[0] = row(list, textId, text)) != null, 5000));
        View target = row[0].findViewById(clickId);
        (target != null ? target : row[0]).performClick();
        Harness.idle(100);
    }

    private static View row(View list, int textId, String text) {
        // Measuring and laying the list out at 480 by 4000 makes it create child views for its
        // rows so they can be searched. Labels match by startsWith, so a file name with a suffix
        // matches its report title; only rows present as children are searched, and null means
        // none matched yet.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        android.view.ViewGroup rows = (android.view.ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView label = rows.getChildAt(i).findViewById(textId);
            if (label != null && label.getText().toString().startsWith(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }
}
