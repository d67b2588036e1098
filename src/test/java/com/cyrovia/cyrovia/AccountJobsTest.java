/*
 * Robolectric tests drive the app's account screens through its UI against a local back end from
 * Harness.server(), which each test seeds and then inspects through server.store(). Most tests
 * start with cableAccount, which logs in a fresh account and stores the resulting dashboard in
 * home. The profileRow and lockScreen helpers read home, so they only work after that login. The
 * tests reach the profile, change-password, app-lock and language screens by matching menu rows
 * and drawer items on their displayed text. The post helper makes HTTP calls the app does not make
 * itself, such as a second login and a logout of all sessions.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cyrovia.cyrovia.Adapter.ProfileMenuAdapter;
import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.AppLockActivity;
import com.cyrovia.cyrovia.NewUI.OtherSettingActivity;
import com.cyrovia.cyrovia.NewUI.ProfileNewActivity;
import com.cyrovia.cyrovia.NewsPaper.Forgot_Password;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.SplashActivity;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;
import com.cyrovia.cyrovia.data.DbContract;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.BackEnd;
import standin.Seed;

/**
 * The account jobs: password change by OTP, the dashboard's checks on resume (forced update,
 * blocked account, remote logout), the app lock and the language from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Back end handle set before each test; its store() is used to seed accounts and to read
     * issued OTPs and version settings.
     */
    private BackEnd server;
    /**
     * Dashboard reached by the latest login; it stays null until cableAccount or a test assigns
     * it, and the drawer-based helpers need it.
     */
    private CableDashboardActivity home;

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** Logs in as a new cable account; returns its mobile number. */
    private String cableAccount(String password) {
        String mobile = Harness.newMobile();
        // The "5" type leads a login to CableDashboardActivity;
        // appLockStaysClosedWithoutDeviceLock seeds "6" and lands on WaterDashboardActivity
        // instead.
        Seed.account(server.store(), mobile, password, "5", "Star Cable");
        Harness.logIn(mobile, password);
        // Kept in the field so profileRow and the drawer steps can start from this dashboard.
        home = next(CableDashboardActivity.class);
        return mobile;
    }

    /** The profile screen from the drawer, then its row of the given label. */
    private void profileRow(int label) {
        Harness.drawer(home, home.getString(R.string.profile));
        menuRow(next(ProfileNewActivity.class), label);
    }

    /** Clicks the row of that label in a screen's menu list (profile, other settings). */
    private static void menuRow(Activity screen, int label) {
        // Rows are matched by their localized menu text, not by position, so the test still works
        // if the adapter reorders them.
        ListView rows = screen.findViewById(R.id.rv_action);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (screen.getString(label).equals(((ProfileMenuAdapter.DrawerItem) rows.getAdapter().getItem(i)).getMenu())) {
                // Clicks the laid-out child at the same index as the matching adapter position.
                rows.performItemClick(rows.getChildAt(i), i, i);
                return;
            }
        }
        // Reached only when no row's text matched; the message names the missing label.
        throw new AssertionError("no row " + screen.getString(label));
    }

    /**
     * Opens Change Password from the profile and submits the first step without typing anything.
     * The number is already filled in, as changePasswordWithOtp checks. The helper returns once
     * view_otp becomes visible, which takes up to 5000 ms while the server answers.
     */
    private Forgot_Password requestOtp() {
        profileRow(R.string.changePassword);
        Forgot_Password screen = next(Forgot_Password.class);
        click(screen, R.id.btn_submit);
        assertTrue(poll(() -> screen.findViewById(R.id.view_otp).getVisibility() == View.VISIBLE, 5000));
        return screen;
    }

    @Test
    public void changePasswordWithOtp() {
        String mobile = cableAccount("secret1");
        Forgot_Password screen = requestOtp();
        assertEquals(mobile, ((TextView) screen.findViewById(R.id.mobile_no)).getText().toString());
        // lastOtp returns the code the server issued to this number by the request in requestOtp.
        type(screen, R.id.et_otp, server.store().lastOtp(mobile));
        click(screen, R.id.btn_submit);
        // Checked without polling, so the OTP stage must have switched views by the time click
        // returns.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_password).getVisibility());
        type(screen, R.id.et_password, "newpass9");
        type(screen, R.id.et_re_password, "newpass9");
        click(screen, R.id.btn_submit);
        next(LogInActivity.class);
        Harness.logIn(mobile, "newpass9");
        next(CableDashboardActivity.class);
    }

    @Test
    public void passwordResetRefusesWrongOtpAndMismatch() {
        String mobile = cableAccount("secret1");
        Forgot_Password screen = requestOtp();
        String otp = server.store().lastOtp(mobile);
        // Picks a code that cannot equal the issued one. If the server issued "000000" it types
        // "111111"; otherwise it types "000000".
        type(screen, R.id.et_otp, otp.equals("000000") ? "111111" : "000000");
        click(screen, R.id.btn_submit);
        type(screen, R.id.et_password, "newpass9");
        type(screen, R.id.et_re_password, "newpass9");
        click(screen, R.id.btn_submit);
        // The wrong code is not refused at its own submit. The "Invalid OTP" dialog is polled for
        // only after the password step is submitted.
        assertTrue(poll(() -> Harness.dialogText().contains("Invalid OTP"), 5000));
        Harness.confirm();
        // After the dialog is confirmed, the screen is back on the OTP stage so the right code can
        // be typed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_otp).getVisibility());
        type(screen, R.id.et_otp, otp);
        click(screen, R.id.btn_submit);
        type(screen, R.id.et_password, "newpass9");
        type(screen, R.id.et_re_password, "newpass8");
        // "newpass9" against "newpass8" gives the password_match dialog. It is asserted without
        // polling, so this check happens on the device.
        click(screen, R.id.btn_submit);
        assertTrue(Harness.dialogText().contains(screen.getString(R.string.password_match)));
        Harness.confirm();
        type(screen, R.id.et_password, "short");
        type(screen, R.id.et_re_password, "short");
        // "short" has 5 characters and is refused with password_check, while "newpass9" with 8
        // characters passed above.
        click(screen, R.id.btn_submit);
        assertTrue(Harness.dialogText().contains(screen.getString(R.string.password_check)));
    }

    @Test
    public void forcedUpdateOnResume() {
        // Setting 387 with the forced flag makes the dashboard's resume check show the not-updated
        // dialog.
        server.store().latestVersion = 387;
        server.store().updateForced = true;
        try {
            cableAccount("secret1");
            assertTrue(poll(() -> Harness.dialogText().contains(home.getString(R.string.youAreNotUpdatedTitle)), 5000));
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The negative button of that dialog is the one that leads to the store page.
            dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            Harness.idle(100);
            Intent market = Harness.outside(Intent.ACTION_VIEW);
            // The ACTION_VIEW intent must open the store details page for the app's package name.
            assertEquals("market://details?id=com.cyrovia.cyrovia", market.getDataString());
        } finally {
            // Runs in finally so a failed assertion cannot leave the forced update set in the
            // store.
            server.store().latestVersion = 386;
            server.store().updateForced = false;
        }
    }

    @Test
    public void blockedAccountIsStoppedOnResume() {
        String mobile = Harness.newMobile();
        // Seeds the account directly rather than through cableAccount, so the blocked flag is set
        // before the login happens.
        Seed.account(server.store(), mobile, "secret1", "5", "Star Cable").blocked = true;
        Harness.logIn(mobile, "secret1");
        home = next(CableDashboardActivity.class);
        assertTrue(poll(() -> Harness.dialogText().contains("blocked"), 5000));
        // Besides showing the dialog, the app records the block under key_block in shared
        // preferences.
        assertTrue(SharedPreferencesManager.getSharedBoolean(home, "key_block"));
    }

    @Test
    public void remoteLogoutOnResume() throws Exception {
        String mobile = cableAccount("secret1");
        // A second session is opened over HTTP with the same credentials. Its token is then used
        // to post logout_all, which ends the app's session too.
        String token = post("/api/auth/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"secret1\"}", null).get("token").getAsString();
        post("/api/auth/logout", "{\"logout_all\":1}", token);
        android.content.ContentValues entry = new android.content.ContentValues();
        entry.put("payment_amount", 100);
        // A shop_balance row is inserted so the test can show that the logout also empties this
        // table, not only customers.
        home.getContentResolver().insert(DbContract.shop_balance_Entry.CONTENT_URI, entry);
        // Pausing and resuming triggers the dashboard's resume check, which sends the user back to
        // LogInActivity.
        Harness.controller().pause().resume();
        next(LogInActivity.class);
        Cursor c = home.getContentResolver().query(DbContract.customer_Entry.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        c = home.getContentResolver().query(DbContract.shop_balance_Entry.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /** The app lock screen, from the profile's other settings. */
    private AppLockActivity lockScreen() {
        profileRow(R.string.otherSettings);
        menuRow(next(OtherSettingActivity.class), R.string.manage_app_lock);
        return next(AppLockActivity.class);
    }

    @Test
    public void appLock() {
        cableAccount("secret1");
        KeyguardManager keyguard = home.getSystemService(KeyguardManager.class);
        // With the shadow keyguard marked secure, turning on the switch asks for device
        // credentials instead of opening security settings.
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        AppLockActivity lock = lockScreen();
        click(lock, R.id.switch_lockApp);
        ShadowActivity.IntentForResult ask = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, ask.intent.getAction());
        // A RESULT_OK answer enables the lock: a toast appears, KEY_IS_LOCK_ENABLE is saved, and
        // the screen finishes.
        shadowOf(lock).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(lock.getString(R.string.lockEnabled), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesManager.getSharedBoolean(lock, SharedPreferencesManager.KEY_IS_LOCK_ENABLE));
        assertTrue(lock.isFinishing());
        // Relaunching from the splash screen reaches the dashboard, which asks for credentials at
        // once. A RESULT_CANCELED answer then finishes the dashboard.
        Harness.start(SplashActivity.class);
        CableDashboardActivity locked = next(CableDashboardActivity.class);
        ask = shadowOf(locked).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, ask.intent.getAction());
        shadowOf(locked).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(locked.isFinishing());
    }

    @Test
    public void appLockWithoutDeviceLockOpensSecuritySettings() {
        // The keyguard is left at its default, not secure, so the switch sends the user to
        // security settings and neither the switch nor the preference turns on.
        cableAccount("secret1");
        AppLockActivity lock = lockScreen();
        click(lock, R.id.switch_lockApp);
        ShadowActivity.IntentForResult ask = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, ask.intent.getAction());
        assertFalse(((SwitchCompat) lock.findViewById(R.id.switch_lockApp)).isChecked());
        assertFalse(SharedPreferencesManager.getSharedBoolean(lock, SharedPreferencesManager.KEY_IS_LOCK_ENABLE));
    }

    @Test
    public void appLockStaysClosedWithoutDeviceLock() {
        String mobile = Harness.newMobile();
        Seed.account(server.store(), mobile, "secret1", "6", "Star Water");
        Harness.logIn(mobile, "secret1");
        // The lock preference is set directly on a water account, skipping the lock screen, to
        // test a device with no lock after the lock was enabled.
        SharedPreferencesManager.setSharedBoolean(next(WaterDashboardActivity.class), SharedPreferencesManager.KEY_IS_LOCK_ENABLE, true);
        Harness.start(SplashActivity.class);
        WaterDashboardActivity locked = next(WaterDashboardActivity.class);
        ShadowActivity.IntentForResult ask = shadowOf(locked).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, ask.intent.getAction());
        shadowOf(locked).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(locked.isFinishing());
    }

    @Test
    public void chooseLanguageFromDrawer() {
        cableAccount("secret1");
        // Choosing the language drawer item opens a single list dialog, and its first entry is
        // "English".
        Harness.drawer(home, home.getString(R.string.choose_language));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("English", dialog.getListView().getAdapter().getItem(0));
        dialog.getListView().performItemClick(null, 1, 1);
        // Picking position 1 saves "hi". The 300 ms idle gives the app time to rebuild the current
        // activity, which must still be the dashboard but now uses the Hindi locale.
        Harness.idle(300);
        assertEquals("hi", LocaleHelper.getLanguage(home));
        Activity again = Harness.current();
        assertTrue(again instanceof CableDashboardActivity);
        assertEquals("hi", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** A call another device makes to the stand-in. */
    private JsonObject post(String path, String json, String token) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + server.port() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
