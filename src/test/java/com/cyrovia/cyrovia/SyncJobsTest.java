package com.cyrovia.cyrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;
import com.cyrovia.cyrovia.fcm.MyFirebaseMessagingService;

import org.robolectric.Robolectric;
import com.cyrovia.cyrovia.data.DbContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** The two-way sync (AppWorker through WorkManager) that brings an account's server data into the local database. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    @After
    public void tearDown() {
        Harness.end();
    }

    /**
     * Returns -1 when the resolver gives no cursor, so a missing answer is not mistaken for an
     * empty table; try-with-resources closes the cursor.
     */
    private static int count(Uri uri) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    @Test
    public void freshNewspaperAccountPullsCustomersProductsAndSubscriptions() {
        BackEnd server = Harness.server();
        String mobile = Harness.newMobile();
        // A role "3" account lands on HomePageActivity, as the next line expects.
        Business b = Seed.account(server.store(), mobile, "secret1", "3", "Daily News");
        int asha = Seed.customer(server.store(), b, "Asha Rao", "MG Road");
        Seed.customer(server.store(), b, "Vikram Shah", "Lake View");
        int times = Seed.product(server.store(), b, "Times");
        Seed.subscription(server.store(), b, asha, times, 2, "2026-01-01");
        Harness.logIn(mobile, "secret1");
        Harness.next(HomePageActivity.class);
        // Only the subscription count is polled; the customer and product counts are then asserted
        // without waiting, so both tables are expected to be filled by the time the subscription
        // arrives.
        assertTrue(Harness.poll(() -> count(DbContract.subscription_Entry.CONTENT_URI) == 1, 10000));
        assertEquals(2, count(DbContract.customer_Entry.CONTENT_URI));
        assertEquals(1, count(DbContract.product_Entry.CONTENT_URI));
    }

    /** A subscription another device put on the server reaches the local table, and the sync log's versions move. */
    private static void pullsSubscription(String role, Class<? extends android.app.Activity> home) {
        BackEnd server = Harness.server();
        String mobile = Harness.newMobile();
        Business b = Seed.account(server.store(), mobile, "secret1", role, "Star Line");
        int asha = Seed.customer(server.store(), b, "Asha Rao", "MG Road");
        int gold = Seed.product(server.store(), b, "Gold Pack");
        Seed.subscription(server.store(), b, asha, gold, 2, "2026-01-01");
        Harness.logIn(mobile, "secret1");
        Harness.next(home);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Polls the sync log row of the subscription table until both its local and server
        // versions are above zero.
        assertTrue(Harness.poll(() -> {
            try (Cursor c = resolver.query(DbContract.sync_log_entry.CONTENT_URI, new String[]{"local_version", "server_version"},
                    "table_name = ?", new String[]{"subscription"}, null)) {
                return c.moveToFirst() && c.getInt(0) > 0 && c.getInt(1) > 0;
            }
        }, 10000));
        assertEquals(1, count(DbContract.subscription_Entry.CONTENT_URI));
        try (Cursor c = resolver.query(DbContract.subscription_Entry.CONTENT_URI, new String[]{"product_id", "customer_id", "qty"}, null, null, null)) {
            // The customer id is only checked to be positive, while the product id must equal the
            // local id that Utility maps from the server's product id.
            assertTrue(c.moveToFirst() && c.getInt(1) > 0);
            assertEquals(com.cyrovia.cyrovia.NewsPaper.Utility.getProductLocalIdFromServerId(gold), c.getInt(0));
            assertEquals(2, c.getInt(2));
        }
    }

    @Test
    public void cableAccountPullsSubscriptions() {
        pullsSubscription("5", CableDashboardActivity.class);
    }

    @Test
    public void waterAccountPullsSubscriptions() {
        pullsSubscription("6", com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity.class);
    }

    /** Logs in a cable account and waits for the first sync; returns its mobile. */
    private static String loggedIn() {
        BackEnd server = Harness.server();
        String mobile = Harness.newMobile();
        Business b = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        Seed.customer(server.store(), b, "Asha Rao", "MG Road");
        Harness.logIn(mobile, "secret1");
        Harness.next(CableDashboardActivity.class);
        // The one seeded customer reaching the local table marks the first sync as done.
        assertTrue(Harness.poll(() -> count(DbContract.customer_Entry.CONTENT_URI) == 1, 10000));
        return mobile;
    }

    private static String token() {
        return SharedPreferencesManager.getSharedString(RuntimeEnvironment.getApplication(), SharedPreferencesManager.KEY_AUTH_TOKEN);
    }

    @Test
    public void expiredSessionIsRefreshedBySync() {
        String mobile = loggedIn();
        String before = token();
        // Expires the login's tokens on the server, then calls Utility.customerIndex, after which
        // a new, non-empty token is expected within 10 seconds.
        Harness.server().store().expireTokens(mobile);
        com.cyrovia.cyrovia.NewsPaper.Utility.customerIndex(RuntimeEnvironment.getApplication());
        assertTrue(Harness.poll(() -> !token().equals(before) && !token().isEmpty(), 10000));
        // The customer row is still there after the token changes, so the local data survives the
        // new session.
        assertEquals(1, count(DbContract.customer_Entry.CONTENT_URI));
    }

    @Test
    public void refusedRefreshLogsOut() {
        String mobile = loggedIn();
        // Revokes every session of this login on the server, so the session cannot be renewed.
        Seed.revokeSessions(Harness.server().store(), mobile);
        com.cyrovia.cyrovia.NewsPaper.Utility.customerIndex(RuntimeEnvironment.getApplication());
        Harness.next(LogInActivity.class);
        // After landing on the login screen, the local customer table is expected to be empty.
        assertEquals(0, count(DbContract.customer_Entry.CONTENT_URI));
    }

    @Test
    public void pushTokenIsSentWhileLoggedInAndDroppedAtLogout() {
        String mobile = loggedIn();
        Business b = Harness.server().store().businessOf(mobile);
        // Builds the messaging service through Robolectric and hands it a new token directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
        // Polls the server's live device records for a row whose fb_token is the new token.
        assertTrue(Harness.poll(() -> b.devices.live().stream().anyMatch(r -> r.str("fb_token").equals("push-token-1")), 5000));
        // Logout runs on the app's own executor; the server's device list is then expected to
        // become empty.
        new com.cyrovia.cyrovia.NewsPaper.LogoutTask(RuntimeEnvironment.getApplication(), false, 0)
                .executeOnExecutor(com.cyrovia.cyrovia.NewsPaper.Utility.getExecutor());
        assertTrue(Harness.poll(() -> b.devices.live().isEmpty(), 5000));
    }
}
