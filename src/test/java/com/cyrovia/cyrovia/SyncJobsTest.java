package com.cyrovia.cyrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.data.DbContract;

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
        Business b = Seed.account(server.store(), mobile, "secret1", "3", "Daily News");
        int asha = Seed.customer(server.store(), b, "Asha Rao", "MG Road");
        Seed.customer(server.store(), b, "Vikram Shah", "Lake View");
        int times = Seed.product(server.store(), b, "Times");
        Seed.subscription(server.store(), b, asha, times, 2, "2026-01-01");
        Harness.logIn(mobile, "secret1");
        Harness.next(HomePageActivity.class);
        assertTrue(Harness.poll(() -> count(DbContract.subscription_Entry.CONTENT_URI) == 1, 10000));
        assertEquals(2, count(DbContract.customer_Entry.CONTENT_URI));
        assertEquals(1, count(DbContract.product_Entry.CONTENT_URI));
    }
}
