/*
 * Checks the help and support paths of the dashboards: the WhatsApp chat link, copying the local
 * database out with a long press, rating the app from the drawer and from its popup, and the
 * how-to video screens. Each test seeds an account of a given role with one customer through
 * dashboard(), logs in and waits for the dashboard. It then checks the Intents the app starts, the
 * toasts it shows or the profile the back end holds. The business field holds the account seeded
 * last.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.TransparentActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.NewsPaper.VideoActivity;
import com.cyrovia.cyrovia.NewsPaper.YouTubePlayActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.data.DbHelper;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** Help by WhatsApp, the local database export, rating the app, the how-to videos. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {
    /**
     * The chat link that every help button must open, on each dashboard.
     */
    private static final String SUPPORT_CHAT = "https://api.whatsapp.com/send?phone=910000000000";
    private BackEnd server;
    /**
     * Overwritten by each dashboard() call; the rating tests read the profile of the account
     * seeded last.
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

    /** Logs in as a new account of the role holding one customer; returns its dashboard. */
    private <T extends Activity> T dashboard(String role, Class<T> type) {
        // A fresh number on each call, so one test can seed two accounts in turn.
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        Harness.logIn(mobile, "secret1");
        // The role decides the dashboard class; in these tests "6" is water, "5" is cable and "3"
        // is newspaper.
        T home = next(type);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    private static void summaryTab(Activity home) {
        click(home, R.id.menu_summary);
        // The summary tab's views appear only after the tab loads, so the wait is for the view to
        // exist.
        assertTrue(poll(() -> home.findViewById(R.id.ll_call_for_help) != null, 5000));
    }

    @Test
    public void callForHelp() {
        WaterDashboardActivity home = dashboard("6", WaterDashboardActivity.class);
        // Installing the WhatsApp package makes the app aim the chat Intent at it, which
        // getPackage checks below.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(home.getPackageManager()).installPackage(whatsapp);
        click(home, R.id.ll_call_for_helpWhat);
        // Skips started Intents of other actions and takes the first view Intent.
        Intent chat = Harness.outside(Intent.ACTION_VIEW);
        assertEquals(SUPPORT_CHAT, chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
        summaryTab(home);
        click(home, R.id.ll_call_for_help);
        assertEquals(SUPPORT_CHAT, Harness.outside(Intent.ACTION_VIEW).getDataString());
        CableDashboardActivity cable = dashboard("5", CableDashboardActivity.class);
        click(cable, R.id.ll_call_for_helpWhat);
        assertEquals(SUPPORT_CHAT, Harness.outside(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void exportLocalDatabase() {
        CableDashboardActivity home = dashboard("5", CableDashboardActivity.class);
        summaryTab(home);
        // A long press on the help row copies the database to the external files dir and toasts
        // the copy's path.
        home.findViewById(R.id.ll_call_for_help).performLongClick();
        File copy = new File(home.getExternalFilesDir(null), DbHelper.DATABASE_NAME);
        assertEquals(copy.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The copy must be a readable database whose first customer row is the seeded one; the
        // cursor closes before the database does in finally.
        try (Cursor c = db.rawQuery("SELECT " + DbContract.customer_Entry.COLUMN_FULL_NAME + " FROM customer", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Asha Rao", c.getString(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void rateFromDrawer() {
        CableDashboardActivity home = dashboard("5", CableDashboardActivity.class);
        // The drawer row is found by its translated label.
        Harness.drawer(home, home.getString(R.string.rateUs5Star));
        assertEquals("market://details?id=com.cyrovia.cyrovia", Harness.outside(Intent.ACTION_VIEW).getDataString());
    }

    /**
     * The popup CustomerMainFragment opens after a payment (over 500 customers, not rated, a day since the last ask),
     * started as it starts it: five stars send the rating and open the Play Store.
     */
    @Test
    public void ratingPopupSendsStars() {
        dashboard("5", CableDashboardActivity.class);
        // Started directly, without the payment and customer-count conditions that normally open
        // it.
        TransparentActivity popup = Harness.start(TransparentActivity.class);
        click(popup, R.id.iv_rate5);
        // Five stars change the submit button to the rate-us label.
        assertEquals(popup.getString(R.string.rateUsCaps), ((TextView) popup.findViewById(R.id.b_submit)).getText().toString());
        click(popup, R.id.b_submit);
        assertTrue(popup.isFinishing());
        // The rating reaches the back end asynchronously, hence the poll.
        assertTrue(poll(() -> business.profile.get("rating_by_user").getAsInt() == 5, 5000));
        // Five stars also mark the profile as sent to the store.
        assertEquals(1, business.profile.get("playstore_rating").getAsInt());
        assertEquals("market://details?id=com.cyrovia.cyrovia", Harness.outside(Intent.ACTION_VIEW).getDataString());
    }

    /** The rating's own popup: with over 500 customers and no rating yet, a recorded payment asks for one. */
    @Test
    public void ratingPopupAfterPayment() {
        CableDashboardActivity home = dashboard("5", CableDashboardActivity.class);
        Harness.clickItem(home, R.id.lv_user, "Asha Rao");
        com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity detail = next(com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity.class);
        // The record-payment button gets its listener only after the customer loads.
        assertTrue(poll(() -> detail.findViewById(R.id.fcd_bt_record_payment).hasOnClickListeners(), 5000));
        SQLiteDatabase db = new DbHelper(home).getWritableDatabase();
        // 500 more rows in the local table bring the count to 501, above the 500 threshold.
        for (int i = 0; i < 500; i++) {
            db.execSQL("INSERT INTO customer (full_name, bill_name, active_yn, security_deposit) VALUES (?, ?, 1, 0)",
                    new Object[]{"Customer " + i, "Customer " + i});
        }
        click(detail, R.id.fcd_bt_record_payment);
        com.cyrovia.cyrovia.NewUI.CollectPaymentActivity pay = next(com.cyrovia.cyrovia.NewUI.CollectPaymentActivity.class);
        Harness.type(pay, R.id.et_paid_amt, "300");
        click(pay, R.id.tv_record);
        assertTrue(poll(pay::isFinishing, 5000));
        // Returning to the detail screen is what triggers the rating check.
        Harness.resume(detail);
        // Fails with an AssertionError if the popup is not started within 5 seconds.
        next(TransparentActivity.class);
    }

    @Test
    public void ratingPopupNeedsAStar() {
        dashboard("5", CableDashboardActivity.class);
        TransparentActivity popup = Harness.start(TransparentActivity.class);
        click(popup, R.id.b_submit);
        assertEquals("Please give star first", ShadowToast.getTextOfLatestToast());
        // Read at once: no request was sent, so the seeded 0 remains.
        assertEquals(0, business.profile.get("rating_by_user").getAsInt());
    }

    @Test
    public void howToVideos() {
        CableDashboardActivity home = dashboard("5", CableDashboardActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_youtube);
        // The menu must start the player before the video list; next() drops the Intents it skips,
        // so the opposite order would make the second wait fail.
        next(YouTubePlayActivity.class);
        VideoActivity videos = next(VideoActivity.class);
        // Lets the list of videos fill in.
        Harness.idle(300);
        assertTrue(shows(videos, "Add customer"));
        click(videos, R.id.fl_eng_video_1);
        YouTubePlayActivity player = next(YouTubePlayActivity.class);
        // The player receives the video id as the url extra.
        assertEquals("BA9iANk6jSY", player.getIntent().getStringExtra("url"));
        assertEquals(player.getString(R.string.how_to_use), player.getSupportActionBar().getTitle());
        // A newspaper account, role "3", opens the same pair of screens from its own menu.
        HomePageActivity newspaper = dashboard("3", HomePageActivity.class);
        shadowOf(newspaper).clickMenuItem(R.id.action_youtube);
        next(YouTubePlayActivity.class);
        next(VideoActivity.class);
    }
}
