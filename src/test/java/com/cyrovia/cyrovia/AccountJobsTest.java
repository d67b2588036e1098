package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.ProfileNewActivity;
import com.cyrovia.cyrovia.NewsPaper.Forgot_Password;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;
import standin.Seed;

/** The account jobs: password change by OTP (A4). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private BackEnd server;
    private CableDashboardActivity home;

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** Logs in as a new cable account; returns its mobile number. */
    private String cableAccount(String password) {
        String mobile = Harness.newMobile();
        Seed.account(server.store(), mobile, password, "5", "Star Cable");
        Harness.logIn(mobile, password);
        home = next(CableDashboardActivity.class);
        return mobile;
    }

    /** The profile screen from the drawer, then its row of the given label. */
    private void profileRow(int label) {
        Harness.drawer(home, home.getString(R.string.profile));
        ProfileNewActivity profile = next(ProfileNewActivity.class);
        ListView rows = profile.findViewById(R.id.rv_action);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (profile.getString(label).equals(((com.cyrovia.cyrovia.Adapter.ProfileMenuAdapter.DrawerItem) rows.getAdapter().getItem(i)).getMenu())) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no profile row " + profile.getString(label));
    }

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
        assertEquals(mobile, ((android.widget.TextView) screen.findViewById(R.id.mobile_no)).getText().toString());
        type(screen, R.id.et_otp, server.store().lastOtp(mobile));
        click(screen, R.id.btn_submit);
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
        type(screen, R.id.et_otp, otp.equals("000000") ? "111111" : "000000");
        click(screen, R.id.btn_submit);
        assertEquals(screen.getString(R.string.otpDidNotMatch), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_otp, otp);
        click(screen, R.id.btn_submit);
        type(screen, R.id.et_password, "newpass9");
        type(screen, R.id.et_re_password, "newpass8");
        click(screen, R.id.btn_submit);
        assertTrue(Harness.dialogText().contains(screen.getString(R.string.password_match)));
        Harness.confirm();
        type(screen, R.id.et_re_password, "newpass9");
        type(screen, R.id.et_password, "short");
        type(screen, R.id.et_re_password, "short");
        click(screen, R.id.btn_submit);
        assertTrue(Harness.dialogText().contains(screen.getString(R.string.password_check)));
    }
}
