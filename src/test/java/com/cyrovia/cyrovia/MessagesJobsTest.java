/*
 * Checks how the app handles Firebase push messages and in-app message clicks, and the
 * notification inbox, under Robolectric against the test server. Most tests seed a cable account
 * with one customer, log in and wait for the dashboard to list that customer. They then build a
 * RemoteMessage from key/value pairs, hand it to MyFirebaseMessagingService and read back the
 * notification it posted from the shadow NotificationManager. A tap replays the notification's
 * saved Intent into SplashActivity, and next and opened follow the screens the app starts from
 * there. The inbox test seeds 25 dated customers and counts the rows the list shows before and
 * after a search.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cyrovia.cyrovia.Adapter.NotificationListAdapter;
import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.NewUI.ProfileNewActivity;
import com.cyrovia.cyrovia.NewsPaper.ProfileActivity;
import com.cyrovia.cyrovia.NewsPaper.ReferralActivity;
import com.cyrovia.cyrovia.NewsPaper.SplashActivity;
import com.cyrovia.cyrovia.ShopManager.ShopNotificationActivity;
import com.cyrovia.cyrovia.fcm.MyFirebaseMessagingService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** A push notification or in-app message opening its screen through the launcher; the notification inbox. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {
    /**
     * Shared by setUp, the seeding helpers and the tests; business is set either by cableAccount
     * or by a test that seeds its own account.
     */
    private BackEnd server;
    private Business business;
    private CableDashboardActivity home;

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /**
     * Seeds a cable account with one customer and logs in. It waits up to 10 s for the dashboard
     * to show that customer, so later steps start from a loaded home screen.
     */
    private void cableAccount() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        Harness.logIn(mobile, "secret1");
        home = next(CableDashboardActivity.class);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
    }

    /** FCM hands the message to the app's service; returns the notification it posted. */
    private static Notification push(String... keysAndValues) {
        Bundle message = new Bundle();
        // Arguments alternate key and value, so ("title", "A", "body", "B") gives two string
        // entries; an odd count makes keysAndValues[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) message.putString(keysAndValues[i], keysAndValues[i + 1]);
        // Each push gets a fresh service built through Robolectric, with create() run before the
        // message is delivered.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
        // Idles briefly so work the service queued runs before the notification list is read.
        Harness.idle(100);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // The last posted notification is taken as this push's; every push these tests send must
        // land on the "pay" channel.
        Notification n = posted.get(posted.size() - 1);
        assertEquals("pay", n.getChannelId());
        return n;
    }

    /** Taps the notification: the system starts the screen its PendingIntent names, with a copy of its Intent. */
    private static SplashActivity tap(Notification n) {
        // Wraps the saved Intent in a new copy before starting the screen; a later test checks
        // that the first notification's flag is still unchanged.
        Intent intent = new Intent(shadowOf(n.contentIntent).getSavedIntent());
        // Resolving through the package manager confirms the Intent routes to SplashActivity, as a
        // tap would on a device.
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Harness.start(SplashActivity.class, intent);
    }

    /** The Intent of the next screen of that class the app started (the screen itself is another job's). */
    private static Intent opened(Class<?> type) {
        // A one-element array lets the polling lambda hand back the Intent, since a lambda can
        // only capture effectively final locals.
        Intent[] found = new Intent[1];
        assertTrue("the app did not start " + type.getSimpleName(), poll(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each getNextStartedActivity call consumes one start, so skipped starts (no component
            // or another class) are lost. Polling repeats the drain for up to 5000 ms until the
            // wanted class appears.
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        }, 5000));
        return found[0];
    }

    @Test
    public void pushOpensGeneralProfile() {
        cableAccount();
        // OPEN_GENERAL_PROFILE must lead through the dashboard to ProfileNewActivity, which then
        // starts ProfileActivity with comeFrom "GD".
        Notification n = push("title", "Complete your profile", "body", "Add your address", "click_action", "OPEN_GENERAL_PROFILE");
        assertEquals("Complete your profile", n.extras.getString(Notification.EXTRA_TITLE));
        tap(n);
        next(CableDashboardActivity.class);
        next(ProfileNewActivity.class);
        Intent details = opened(ProfileActivity.class);
        assertEquals("GD", details.getStringExtra("comeFrom"));
    }

    /** A push whose picture cannot be loaded (the address is gone) still shows its notification, without the picture. */
    @Test
    public void pushWithMissingImageIsStillShown() {
        // This push needs no account, so no login happens; the message is built by hand with the
        // gcm.n. notification keys.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New plans");
        message.putString("gcm.n.body", "See the plans");
        // The image address is a path on the test server's own port, and the test expects loading
        // it to fail.
        message.putString("gcm.n.image", "http://localhost:" + server.port() + "/images/gone.png");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is awaited for up to 10 s rather than read at once, and it must still
        // carry its title.
        assertTrue(poll(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 10000));
        assertEquals("New plans", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushWithFlagOpensDashboardTab() {
        cableAccount();
        // The flag extra picks the dashboard tab: "3" must select the summary tab and, further
        // down, "1" the plan tab.
        Notification n = push("gcm.n.e", "1", "gcm.n.title", "Payments received", "gcm.n.body", "See today's collection",
                "gcm.n.click_action", "com.cyrovia.cyrovia.NewsPaper.SplashActivity", "flag", "3");
        tap(n);
        CableDashboardActivity opened = next(CableDashboardActivity.class);
        // Runs the main looper for 500 ms so the tab chosen after start is in place before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.id.menu_summary, ((BottomNavigationView) opened.findViewById(R.id.navigation)).getSelectedItemId());
        Notification second = push("gcm.n.e", "1", "gcm.n.title", "Plans changed", "gcm.n.body", "See the plans",
                "gcm.n.click_action", "com.cyrovia.cyrovia.NewsPaper.SplashActivity", "flag", "1");
        // After the second push, the first notification's Intent still holds flag "3", so each
        // notification keeps its own extras.
        assertEquals("3", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("flag"));
        tap(second);
        opened = next(CableDashboardActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.id.menu_plan, ((BottomNavigationView) opened.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void chatPushOpensHelp() {
        cableAccount();
        // A chat push ends on the summary tab and also starts an outside VIEW intent to a chat
        // link with a fixed phone number.
        tap(push("title", "We replied", "body", "Open the chat", "click_action", "OPEN_FRESH_CHAT"));
        CableDashboardActivity opened = next(CableDashboardActivity.class);
        assertEquals(R.id.menu_summary, ((BottomNavigationView) opened.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals("https://api.whatsapp.com/send?phone=910000000000", Harness.outside(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void pushOfType1001OpensItsScreen() {
        cableAccount();
        // Type 1001 with an id and a click_action naming ReferralActivity must end the tap on that
        // screen.
        tap(push("title", "Invite and earn", "body", "Share your code", "type", "1001", "id", "7",
                "click_action", "com.cyrovia.cyrovia.NewsPaper.ReferralActivity"));
        next(ReferralActivity.class);
    }

    @Test
    public void inAppMessageClickOpensItsScreen() throws ReflectiveOperationException {
        cableAccount();
        // FirebaseInAppMessaging keeps its click listeners in a private field, so reflection reads
        // it. The last listener in the list is taken as the dashboard's and is called directly.
        java.lang.reflect.Field kept = FirebaseInAppMessaging.class.getDeclaredField("clickListeners");
        kept.setAccessible(true);
        List<?> listeners = (List<?>) kept.get(FirebaseInAppMessaging.getInstance());
        ((FirebaseInAppMessagingClickListener) listeners.get(listeners.size() - 1))
                .messageClicked(new InAppMessage(), Action.builder().setActionUrl("https://bix42.app.link/premium").build());
        // The action URL goes through SplashActivity, which must then start BuyPremiumActivity.
        next(SplashActivity.class);
        opened(BuyPremiumActivity.class);
    }

    /** The customer as added on that day (the server's notification feed lists it). */
    private void customerAdded(String name, String day) {
        // Seeds the customer, then rewrites its date field to the given day at 10:00:00, so each
        // customer gets its own day in the feed.
        int id = Seed.customer(server.store(), business, name, "MG Road");
        business.customers.find(id).data.addProperty("date", day + " 10:00:00");
    }

    /** Notification rows (date headers left out) of the inbox, after laying the list out to its end. */
    private static int messages(ListView list) {
        // An exact 480 by 20000 px layout lets the list lay rows out to its end. The count then
        // reads the adapter, skipping header items, and is 0 while no adapter is set.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        int count = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (!((NotificationListAdapter) list.getAdapter()).getItem(i).isHeader()) count++;
        }
        return count;
    }

    @Test
    public void notificationInboxPagesAndSearches() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        // Customers dated 2024-05-01 to 2024-05-24, plus Asha Rao on 2024-05-25, make 25 entries
        // that the inbox must show in full.
        for (int i = 1; i <= 24; i++) {
            customerAdded("Customer " + i, String.format("2024-05-%02d", i));
        }
        customerAdded("Asha Rao", "2024-05-25");
        Harness.logIn(mobile, "secret1");
        home = next(CableDashboardActivity.class);
        // Waits until the app has counted all 25 customers before opening the inbox.
        assertTrue(poll(() -> com.cyrovia.cyrovia.NewsPaper.Utility.getCustomerCount() == 25, 10000));
        shadowOf(home).clickMenuItem(R.id.action_notificationBell);
        ShopNotificationActivity inbox = next(ShopNotificationActivity.class);
        ListView list = inbox.findViewById(R.id.lv_notification);
        assertTrue(poll(() -> messages(list) == 25, 10000));
        // Index 1 is checked because the list is expected to start with a date header, followed by
        // the newest entry, Asha Rao's.
        assertEquals("Customer Asha Rao added", ((NotificationListAdapter) list.getAdapter()).getItem(1).getMessage());
        Harness.type(inbox, R.id.et_searchSection, "asha");
        // The search runs on the iv_mic click after the text is typed; only Asha Rao then matches
        // "asha".
        click(inbox, R.id.iv_mic);
        assertTrue(poll(() -> messages(list) == 1, 10000));
    }
}
