/*
 * Drives the first launch, with Harness.server started before each test and Harness.end after it:
 * SplashActivity leads to LanguageActivity, where one test picks Hindi and follows through to
 * login, and the other opens the terms page.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyrovia.cyrovia.NewsPaper.LanguageActivity;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.SplashActivity;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher, the first-run language choice and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        Harness.server();
    }

    @Test
    public void firstRunChoosesLanguageThenLogsIn() {
        Harness.start(SplashActivity.class);
        LanguageActivity language = next(LanguageActivity.class);
        click(language, R.id.rb_hindi);
        // LocaleHelper already reports hi right after the radio button tap, before Next is
        // pressed.
        assertEquals("hi", LocaleHelper.getLanguage(language));
        click(Harness.current(), R.id.tvNext);
        Harness.idle(500);
        LogInActivity login = next(LogInActivity.class);
        // The login screen's own configuration must carry the language, so the choice reaches
        // screens started later.
        assertEquals("hi", login.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void termsPageOpens() {
        Harness.start(SplashActivity.class);
        LanguageActivity language = next(LanguageActivity.class);
        click(language, R.id.tv_user);
        TermsAndConditionActivity terms = next(TermsAndConditionActivity.class);
        WebView web = terms.findViewById(R.id.webView);
        // The user link opens the terms screen, whose web view must have loaded the link_privacy
        // resource.
        assertEquals(terms.getString(R.string.link_privacy), shadowOf(web).getLastLoadedUrl());
    }
}
