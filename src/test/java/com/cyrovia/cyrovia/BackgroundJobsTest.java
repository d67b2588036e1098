package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.cyrovia.cyrovia.NewUI.ShopPaymentActivity;
import com.cyrovia.cyrovia.NewsPaper.SplashActivity;
import com.cyrovia.cyrovia.ShopManager.AddShopCustomerActivity;
import com.cyrovia.cyrovia.ShopManager.ShopCustomerDetailActivity;
import com.cyrovia.cyrovia.ShopManager.ShopDahsboardActivity;
import com.cyrovia.cyrovia.ShopManager.SpCustomerListFragment;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.service.DownloadService;
import com.cyrovia.cyrovia.service.UserListService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.BackEnd;
import standin.Business;
import standin.Seed;
import standin.Table;

/** What runs behind the screens: the sync's push of offline work, a report download that fails, the data provider. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    @After
    public void tearDown() {
        Harness.end();
    }

    /** A port nothing listens on: the server is unreachable while the app is pointed here. */
    private static final String UNREACHABLE = "http://localhost:1/";

    /**
     * The app's resolver, so queries pass through the same provider the screens use.
     */
    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Counts every row behind the URI: no projection, selection or sort. The cursor is closed by
     * try-with-resources even when an assertion fails.
     */
    private static int count(Uri uri) {
        try (Cursor c = resolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Logs in a new shop holding Asha Rao (as the shop's add screen sends a customer); returns its dashboard. */
    private static ShopDahsboardActivity shop(Business[] business) {
        // The array slot is an out-parameter. The caller receives the seeded Business through
        // business[0], while the return value carries the dashboard.
        BackEnd server = Harness.server();
        String mobile = Harness.newMobile();
        business[0] = Seed.account(server.store(), mobile, "secret1", "4", "Ravi Stores");
        int asha = Seed.customer(server.store(), business[0], "Asha Rao", "");
        business[0].customers.find(asha).data.addProperty("billing_address", "12 MG Road");
        business[0].customers.find(asha).data.addProperty("delivery_address", "12 MG Road");
        business[0].customers.find(asha).data.addProperty("mobile2", "");
        Harness.logIn(mobile, "secret1");
        ShopDahsboardActivity home = next(ShopDahsboardActivity.class);
        // Waits up to 10 s for the first list load, so callers start from a dashboard that already
        // holds Asha.
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    /**
     * A customer added and a bill recorded while the server cannot be reached stay on the phone; the next sync
     * sends them (customers first, then the shop's entries under the customers' server ids).
     */
    @Test
    public void offlineCustomerAndBillAreSentByTheNextSync() {
        // One-element holder filled by shop() with the seeded business.
        Business[] shop = new Business[1];
        ShopDahsboardActivity home = shop(shop);
        // From here on every call to the server fails, so the new customer and the bill can only
        // be stored on the phone.
        UserListService.API_BASE_URL = UNREACHABLE;
        click(home, R.id.tv_add_shopCustomer);
        AddShopCustomerActivity add = next(AddShopCustomerActivity.class);
        Harness.type(add, R.id.et_cust_name, "Meena Iyer");
        click(add, R.id.btn_save_shop_customer);
        next(ShopCustomerDetailActivity.class);
        // Meena reaching the list within 5 s shows she was saved locally despite the failed call.
        assertTrue(poll(() -> shows(home, "Meena Iyer"), 5000));
        Harness.clickRow(home, R.id.recycler_shopCustomerList, R.id.tv_shopCustomerName, "Asha Rao");
        ShopCustomerDetailActivity asha = next(ShopCustomerDetailActivity.class);
        click(asha, R.id.btn_addBillShopCustomer);
        ShopPaymentActivity bill = next(ShopPaymentActivity.class);
        Harness.type(bill, R.id.et_paid_amt, "150");
        click(bill, R.id.tv_save);
        // The payment goes through the provider asynchronously; the idle lets it land before the
        // queue is counted.
        Harness.idle(1000);
        assertEquals(1, count(DbContract.shop_balance_Entry.CONTENT_URI));
        assertTrue(shop[0].customers.live().stream().noneMatch(r -> r.str("name").equals("Meena Iyer")));
        assertEquals(0, shop[0].customers.live().get(0).dbl("balance_amount"), 0);

        Harness.server();
        ((SpCustomerListFragment) home.getSupportFragmentManager().findFragmentByTag("1")).onRefresh();
        // An empty shop_balance queue means the sync sent the entry and cleared it, within 10 s.
        assertTrue(poll(() -> count(DbContract.shop_balance_Entry.CONTENT_URI) == 0, 10000));
        assertEquals(150, shop[0].customers.live().get(0).dbl("balance_amount"), 0);
        Table.Row meena = shop[0].customers.live().stream().filter(r -> r.str("name").equals("Meena Iyer")).findFirst().get();
        try (Cursor c = resolver().query(DbContract.customer_Entry.CONTENT_URI, new String[]{"server_cid"}, "full_name = ?",
                new String[]{"Meena Iyer"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(meena.id, c.getInt(0));
        }
    }

    /** The service's own path when the server cannot be reached: its notification says so and opens the app. */
    @Test
    public void downloadWithoutServerSaysSoAndOpensTheApp() {
        // The business is not needed here; only the login matters.
        shop(new Business[1]);
        UserListService.API_BASE_URL = UNREACHABLE;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("id", 1).putExtra("type", "xls").putExtra("title", "Customer balances");
        // Creates the service and delivers the intent with flags 0 and start id 1, as the system
        // would on startService.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The polled title check waits for the failure notification itself, not just any first
        // notification.
        assertTrue(poll(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && "DownLoad Failed".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString()), 10000));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Check your internet connection.", shadowOf(n).getContentText().toString());
        // The saved PendingIntent is inspected for its target component; tapping the notification
        // must open SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        Harness.server();
    }

    /**
     * Minimal customer row; bill_name repeats the name and the deposit is 0.
     */
    private static ContentValues customer(String name, String locality) {
        ContentValues v = new ContentValues();
        v.put("full_name", name);
        v.put("bill_name", name);
        v.put("locality", locality);
        v.put("active_yn", 1);
        v.put("security_deposit", 0);
        return v;
    }

    /** The URIs and joins the screens read and write, through the content resolver. */
    @Test
    public void providerServesTheScreensUrisAndJoins() {
        AtomicInteger changes = new AtomicInteger();
        // The observer counts notifications on the customer URI only, with notifyForDescendants
        // false.
        resolver().registerContentObserver(DbContract.customer_Entry.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes.incrementAndGet();
            }
        });
        Uri asha = resolver().insert(DbContract.customer_Entry.CONTENT_URI, customer("Asha Rao", "MG Road"));
        int ashaId = DbContract.customer_Entry.getCustomerIDFromUri(asha);
        // A second insert with the same full_name but another locality is refused and returns
        // null.
        assertNull(resolver().insert(DbContract.customer_Entry.CONTENT_URI, customer("Asha Rao", "Elsewhere")));
        // The duplicate Asha in the batch is skipped, so only Vikram counts. The final count of 1
        // after deleting Vikram confirms no second Asha was added.
        assertEquals(1, resolver().bulkInsert(DbContract.customer_Entry.CONTENT_URI,
                new ContentValues[]{customer("Asha Rao", ""), customer("Vikram Shah", "Lake View")}));
        ContentValues paid = new ContentValues();
        paid.put("balance_amount", 250);
        assertEquals(1, resolver().update(DbContract.customer_Entry.CONTENT_URI, paid, "_id = ?", new String[]{"" + ashaId}));
        // Lets pending change notifications arrive. The three expected are the insert, the bulk
        // insert and the update.
        Harness.idle(100);
        assertTrue(changes.get() >= 3);

        ContentValues times = new ContentValues();
        times.put("product_name", "Times");
        times.put("active_yn", 1);
        // The provider returns the new row's URI; its last path segment is the product id.
        int timesId = Integer.parseInt(resolver().insert(DbContract.product_Entry.CONTENT_URI, times).getLastPathSegment());
        ContentValues sub = new ContentValues();
        sub.put("customer_id", ashaId);
        sub.put("product_id", timesId);
        sub.put("qty", 2);
        sub.put("start_date", "2026-01-01");
        sub.put("end_date", "9999-12-31");
        resolver().insert(DbContract.subscription_Entry.CONTENT_URI, sub);
        // Columns 2 and 3 of this projection are product_name and qty, read back as "Times" and 2.
        try (Cursor c = resolver().query(DbContract.join_Entry.CONTENT_URI_SUBSCRIPTION_WITH_NAME,
                new String[]{"subscription._id", "customer_id", "product_name", "qty"}, "customer_id = " + ashaId, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Times", c.getString(2));
            assertEquals(2, c.getDouble(3), 0);
        }
        try (Cursor c = resolver().query(DbContract.join_Entry.CONTENT_URI_SUBSCRIPTION_WITH_CUSTOMER,
                new String[]{"full_name", "locality", "balance_amount"}, "product_id = " + timesId, null, "seq_no ASC")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Asha Rao", c.getString(0));
            assertEquals(250, c.getDouble(2), 0);
        }

        ContentValues entry = new ContentValues();
        entry.put("customer_id", ashaId);
        entry.put("payment_amount", 100);
        entry.put("type", 5);
        resolver().insert(DbContract.shop_balance_Entry.CONTENT_URI, entry);
        assertEquals(1, count(DbContract.shop_balance_Entry.CONTENT_URI));
        // "_id <= 1" matches exactly the one entry just inserted, since the test asserts a count
        // of 1 deleted.
        assertEquals(1, resolver().delete(DbContract.shop_balance_Entry.CONTENT_URI, "_id <= 1", null));
        assertEquals(1, resolver().delete(DbContract.customer_Entry.CONTENT_URI, "full_name = ?", new String[]{"Vikram Shah"}));
        assertEquals(1, count(DbContract.customer_Entry.CONTENT_URI));
    }
}
