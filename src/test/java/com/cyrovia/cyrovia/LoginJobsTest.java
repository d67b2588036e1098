/*
 * Drives sign-up and the login screen under Robolectric against the server that setUp obtains
 * through Harness.server(). Each test first signs up a fresh number through Harness.signUp. The
 * sign-up test then checks the stored account, the saved preferences and the screens that follow.
 * The login tests walk LogInActivity: number first, then the password or OTP step, one refused
 * attempt shown as a dialog, then a correct one that lands on CableDashboardActivity. The store
 * behind server() is read back to check the account and to learn the OTP it issued.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up and login by password and by OTP, with a wrong password and a wrong OTP refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Runs after every test, passing or failing, so Harness.end closes what that test set up.
     */
    @After
    public void tearDown() {
        Harness.end();
    }

    /**
     * Each test reaches the same server again through Harness.server(), so this call makes it
     * ready before any screen starts.
     */
    @Before
    public void setUp() {
        Harness.server();
    }

    @Test
    public void newNumberSignsUp() {
        // signUp returns the mobile number, which the store uses as the account key; the first
        // argument comes back as the business role string "5".
        String mobile = Harness.signUp(5, "Sunrise News", "secret1");
        assertTrue(Harness.server().store().account(mobile).registered());
        assertEquals("5", Harness.server().store().businessOf(mobile).role());
        assertFalse(SharedPreferencesManager.getSharedString(RuntimeEnvironment.getApplication(),
                SharedPreferencesManager.KEY_AUTH_TOKEN).isEmpty());
        // The test expects the daily, by-expiry billing wording in the business profile, together
        // with automatic billing saved as 1 in the preferences.
        assertEquals("I want to renew my customers daily, as per their expiry date",
                Harness.server().store().businessOf(mobile).profile.get("form_pref_billing_type").getAsString());
        assertEquals(1, SharedPreferencesManager.getSharedInt(RuntimeEnvironment.getApplication(),
                SharedPreferencesManager.KEY_AUTOMATIC_BILLING));
        // The dashboard starts first after sign-up; the terms screen follows it, carrying the
        // privacy link as its URL extra.
        next(CableDashboardActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.link_privacy),
                next(TermsAndConditionActivity.class).getIntent().getStringExtra(Utility.SEND_TnC_URL));
    }

    @Test
    public void logsInWithPassword() {
        String mobile = Harness.signUp(5, "Morning Papers", "secret2");
        LogInActivity login = Harness.start(LogInActivity.class);
        type(login, R.id.et_login_mobile, mobile);
        click(login, R.id.btn_login);
        // The password block becomes visible only once the number is accepted, so the test waits
        // up to 5000 ms before typing into it.
        Harness.poll(() -> login.findViewById(R.id.ll_login_password).getVisibility() == View.VISIBLE, 5000);
        type(login, R.id.et_login_password, "wrong-password");
        click(login, R.id.btn_login);
        // A wrong password must raise a dialog rather than move on; dismissing it lets the next
        // attempt run on the same screen.
        Harness.poll(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertNotNull(refusal);
        refusal.dismiss();
        type(login, R.id.et_login_password, "secret2");
        click(login, R.id.btn_login);
        next(CableDashboardActivity.class);
    }

    @Test
    public void logsInWithOtp() {
        String mobile = Harness.signUp(5, "Evening Papers", "secret3");
        LogInActivity login = Harness.start(LogInActivity.class);
        type(login, R.id.et_login_mobile, mobile);
        click(login, R.id.btn_login);
        Harness.poll(() -> login.findViewById(R.id.ll_login_password).getVisibility() == View.VISIBLE, 5000);
        // Switching to OTP must reveal the OTP block before its field is typed into, and the test
        // then reads the code the store issued.
        click(login, R.id.tv_login_otp);
        Harness.poll(() -> login.findViewById(R.id.ll_login_otp).getVisibility() == View.VISIBLE, 5000);
        String otp = Harness.server().store().lastOtp(mobile);
        // Picks a wrong code that always differs from the real one: if the store issued 000000 the
        // guess is 111111, otherwise it is 000000.
        type(login, R.id.et_login_otp, otp.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login);
        Harness.poll(() -> ShadowDialog.getLatestDialog() != null, 5000);
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        // The same stored code is expected to be accepted after the refused attempt.
        type(login, R.id.et_login_otp, otp);
        click(login, R.id.btn_login);
        next(CableDashboardActivity.class);
    }
}
