package com.cyrovia.cyrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrovia.cyrovia.service.UserListService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.BackEnd;

/**
 * What the job tests share: the stand-in back end (one per test run, on a free port, the app pointed at it
 * through UserListService.API_BASE_URL), the main looper driven with Robolectric's clock, and following the
 * screens the app starts.
 */
final class Harness {
    private static BackEnd backEnd;
    private static ActivityController<? extends Activity> shown;
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 100000));

    private Harness() {
    }

    static synchronized BackEnd server() {
        if (backEnd == null) {
            try {
                backEnd = BackEnd.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        UserListService.API_BASE_URL = "http://localhost:" + backEnd.port() + "/";
        // Branch's SDK posts to its own host, which the dead proxy refuses; it would retry three times a second
        // apart, and each test's end waits for that work.
        io.branch.referral.Branch.getInstance().setRetryCount(0);
        online();
        return backEnd;
    }

    /**
     * The device is online: the active network has validated internet, which WorkManager's CONNECTED
     * constraint (the sync's) asks for.
     */
    static void online() {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Ends a test: the app's calls to the stand-in and its background loads are answered, then every screen the
     * test showed is destroyed and what that sent is answered too, so that nothing of this test reaches the next.
     */
    static void end() {
        settle();
        for (ActivityController<? extends Activity> c : controllers.values()) c.close();
        controllers.clear();
        shown = null;
        settle();
    }

    private static void settle() {
        okhttp3.Dispatcher calls = UserListService.getDispatcher();
        java.util.concurrent.ThreadPoolExecutor loads = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (!poll(() -> calls.runningCallsCount() + calls.queuedCallsCount() + loads.getActiveCount() + loads.getQueue().size() == 0, 60000)) {
            throw new AssertionError("the app's calls are still running: " + calls.runningCalls());
        }
    }

    /** A mobile number no test has used yet. */
    static String newMobile() {
        return "9" + String.format("%09d", numbers.incrementAndGet());
    }

    /** Runs the main looper, moving the clock 10 ms a step, until done holds; false after millis. */
    static boolean poll(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    static void idle(long millis) {
        poll(() -> false, millis);
    }

    static <T extends Activity> T start(Class<T> type) {
        return show(Robolectric.buildActivity(type));
    }

    /** Starts the screen with the Intent the system or a handler of the app would give it. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return show(Robolectric.buildActivity(type, intent));
    }

    static <T extends Activity> T show(ActivityController<T> controller) {
        shown = controller;
        controllers.put(controller.get(), controller);
        return controller.setup().get();
    }

    /** The controller of the screen last shown, to move it through its lifecycle (pause, resume). */
    static ActivityController<? extends Activity> controller() {
        return shown;
    }

    private static final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.WeakHashMap<>();

    /** Shows a screen again after the one the app started above it finished: stopped, then restarted and resumed. */
    static void resume(Activity a) {
        controllers.get(a).pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen last shown, after it recreated itself (a language change does). */
    static Activity current() {
        return shown.get();
    }

    /** Waits for the next screen the app starts, of the given class, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        boolean ok = poll(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            while (i != null && !type.getName().equals(target(app, i))) {
                i = shadowOf(app).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        }, 5000);
        if (!ok) throw new AssertionError("the app did not start " + type.getSimpleName());
        return show(Robolectric.buildActivity(type, found[0]));
    }

    /** The activity an Intent starts: its component, or the one whose intent-filter takes its action. */
    private static String target(Application app, Intent i) {
        if (i.getComponent() != null) return i.getComponent().getClassName();
        android.content.pm.ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
        return r == null ? null : r.activityInfo.name;
    }

    /** Clicks the row of a RecyclerView whose text view textId shows text, after laying the list out. */
    static void clickRow(Activity a, int listId, int textId, String text) {
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(textId);
            if (label != null && text.contentEquals(label.getText())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    /**
     * A new number signs up as a user does: the login screen, the OTP the stand-in issued, the business type,
     * then the profile steps: the privacy link, and "Daily" at the billing step. Returns the mobile number.
     */
    static String signUp(int role, String businessName, String password) {
        String mobile = newMobile();
        com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity login = start(com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity.class);
        type(login, R.id.et_login_mobile, mobile);
        click(login, R.id.btn_login);
        poll(() -> login.findViewById(R.id.ll_login_otp).getVisibility() == View.VISIBLE, 5000);
        type(login, R.id.et_login_otp, server().store().lastOtp(mobile));
        click(login, R.id.btn_login);
        poll(() -> login.findViewById(R.id.ll_role).getVisibility() == View.VISIBLE, 5000);
        clickRow(login, R.id.rv_role, R.id.tv_role,
                login.getString(com.cyrovia.cyrovia.util.RoleHelper.getRoleModel(role).getRoleName()));
        com.cyrovia.cyrovia.OtpAuthenticator.CompleteProfileActivity profile =
                next(com.cyrovia.cyrovia.OtpAuthenticator.CompleteProfileActivity.class);
        type(profile, R.id.tv_agency_name, businessName);
        type(profile, R.id.et_password, password);
        click(profile, R.id.tv_privacy_policy);
        for (int i = 0; i < 6; i++) {
            if (i == 2) click(profile, R.id.rb_daily);
            click(profile, R.id.fl_next);
        }
        poll(() -> !com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getSharedString(profile,
                com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.KEY_AUTH_TOKEN).isEmpty(), 5000);
        return mobile;
    }

    /** Logs in with the password on the app's login screen. */
    static void logIn(String mobile, String password) {
        com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity login = start(com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity.class);
        type(login, R.id.et_login_mobile, mobile);
        click(login, R.id.btn_login);
        poll(() -> login.findViewById(R.id.ll_login_password).getVisibility() == View.VISIBLE, 5000);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login);
    }

    /** Whether the screen shows the text in a visible view, after a layout pass (list rows included). */
    static boolean shows(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return find(root, text) != null;
    }

    /** The visible texts of the screen, for assertion messages. */
    static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The visible texts of a view and its children. */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(" | ");
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Lets animations that advance while the screen draws (a closing drawer) run for millis. */
    static void frames(Activity a, long millis) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 16) {
            a.getWindow().getDecorView().draw(new android.graphics.Canvas(b));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Presses the positive button of the alert dialog showing last. */
    static void confirm() {
        androidx.appcompat.app.AlertDialog shown = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) shown = (androidx.appcompat.app.AlertDialog) d;
        }
        if (shown == null) {
            StringBuilder seen = new StringBuilder();
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                seen.append(d.getClass().getSimpleName()).append(d.isShowing() ? "(showing) " : " ");
            }
            throw new AssertionError("no dialog asks; dialogs: " + seen);
        }
        shown.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the dashboard's drawer, clicks the row labelled label and lets the drawer close. */
    static void drawer(Activity home, String label) {
        androidx.drawerlayout.widget.DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        idle(100);
        android.widget.ListView items = home.findViewById(R.id.lv_drawer);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(((com.cyrovia.cyrovia.Adapter.DrawerListAdapter) items.getAdapter()).getMenu(i))) {
                items.performItemClick(items.getChildAt(i), i, i);
                frames(home, 1000);
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** The texts of the dialog showing last, for checking the message it gives. */
    static String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        StringBuilder out = new StringBuilder();
        collect(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The next Intent of that action the app started: an outside app it opens (WhatsApp, Play Store). */
    static Intent outside(String action) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (i != null && !action.equals(i.getAction())) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null) throw new AssertionError("the app started no " + action);
        return i;
    }

    /** As next, for a screen the app starts by an intent action: the intent is resolved as the system would. */
    static <T extends Activity> T nextByAction(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        boolean ok = poll(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                android.content.pm.ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
                if (r != null && r.activityInfo.name.equals(type.getName())) {
                    found[0] = new Intent(i).setClassName(app, type.getName());
                    return true;
                }
            }
            return false;
        }, 5000);
        if (!ok) throw new AssertionError("the app did not start " + type.getSimpleName());
        return show(Robolectric.buildActivity(type, found[0]));
    }

    /** Clicks the item of a ListView whose row shows text, after laying the list out. */
    static void clickItem(Activity a, int listId, String text) {
        android.widget.ListView list = a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                if (list.getChildAt(i).hasOnClickListeners()) list.getChildAt(i).performClick();
                else list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item showing " + text);
    }
}
