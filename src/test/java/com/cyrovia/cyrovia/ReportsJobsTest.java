package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.CollectionFilterFragment;
import com.cyrovia.cyrovia.NewUI.SummaryDetailActivity;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.widget.DateView;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.service.DownloadService;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** The dashboard's summary cards and the reports behind them (H1-H10). */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest {
    private BackEnd server;
    private Business business;

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /**
     * Logs in as a new account of the role whose stand-in holds Asha Rao (MG Road, paid 250 in cash today) and
     * Vikram Shah (Lake View, billed 400, paid 100 by UPI today); returns the dashboard on its summary tab.
     */
    private <T extends Activity> T summary(String role, Class<T> type) {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        int asha = Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        int vikram = Seed.customer(server.store(), business, "Vikram Shah", "Lake View");
        Seed.payment(server.store(), business, asha, 250, 1);
        Seed.bill(server.store(), business, vikram, 400);
        Seed.payment(server.store(), business, vikram, 100, 4);
        Harness.logIn(mobile, "secret1");
        T home = next(type);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        click(home, R.id.menu_summary);
        assertTrue(Harness.texts(home), poll(() -> shows(home, home.getString(R.string.total_pending_amount)), 5000));
        return home;
    }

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
        CollectionFilterFragment filter = (CollectionFilterFragment) detail.getSupportFragmentManager().findFragmentByTag("filter");
        clickRow(filter.getDialog().findViewById(R.id.mode_list_view), R.id.list_item_CustName_textview, "CASH");
        filter.getDialog().findViewById(R.id.applyFilter).performClick();
        assertTrue(Harness.texts(detail), poll(() -> !shows(detail, "Vikram Shah"), 5000));
        assertTrue(shows(detail, "Asha Rao"));
        // dates: yesterday only has no collection
        shadowOf(detail).clickMenuItem(R.id.action_date);
        android.app.Dialog dates = ShadowDialog.getLatestDialog();
        java.time.LocalDate y = java.time.LocalDate.now().minusDays(1);
        ((DateView) dates.findViewById(R.id.dv_from_date)).setDate(new DateGeneral(y.getYear(), y.getMonthValue(), y.getDayOfMonth()));
        ((DateView) dates.findViewById(R.id.dv_to_date)).setDate(new DateGeneral(y.getYear(), y.getMonthValue(), y.getDayOfMonth()));
        dates.findViewById(R.id.tv_update).performClick();
        assertTrue(poll(() -> detail.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, 5000));
        // the free plan may not download
        ShadowDialog.reset();
        shadowOf(detail).clickMenuItem(R.id.action_date);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
        assertTrue(poll(() -> shows(detail, "Asha Rao"), 5000));
        click(detail, R.id.tv_download);
        assertEquals(detail.getString(R.string.premium_feature), alertMessage());
        assertNull(startedDownload());
    }

    /** The DownloadService intent the app started last, or null. */
    static android.content.Intent startedDownload() {
        android.content.Intent found = null;
        for (android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null;
             i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DownloadService.class.getName())) found = i;
        }
        return found;
    }

    /** The message of the dialog showing last. */
    static String alertMessage() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the row of the list whose text view shows the text. */
    private static void clickRow(View list, int textId, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        android.view.ViewGroup rows = (android.view.ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView label = rows.getChildAt(i).findViewById(textId);
            if (label != null && label.getText().toString().startsWith(text)) {
                View target = rows.getChildAt(i).findViewById(R.id.bg_list_item_customer);
                (target != null ? target : rows.getChildAt(i)).performClick();
                Harness.idle(100);
                return;
            }
        }
        throw new AssertionError("no row showing " + text);
    }
}
