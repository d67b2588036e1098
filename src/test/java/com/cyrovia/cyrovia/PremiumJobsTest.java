/*
 * Walks the paid-feature screens of a cable operator account under Robolectric against the test
 * server. It checks that no plan, seat or add-on leads to a payment, while each entry point still
 * opens its screen. Each test seeds a fresh account through dashboard, which writes the plan end
 * date to the profile before login. Screens are reached through drawer rows, action-tab cards, an
 * in-app message click sent to the last listener in Firebase's private list, or a directly started
 * activity. Results are read from started Intents, the latest dialog, server profile fields,
 * shared preferences and a media-store stream registered for the pamphlet screenshot.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.cyrovia.cyrovia.Adapter.DrawerListAdapter;
import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.ManageAgent.AgentListActivity;
import com.cyrovia.cyrovia.ManageAgent.BuyAgentActivity;
import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.NewUI.PamphletActivity;
import com.cyrovia.cyrovia.NewsPaper.DesktopActivity;
import com.cyrovia.cyrovia.NewsPaper.LoanActivity;
import com.cyrovia.cyrovia.NewsPaper.MyReferralActivity;
import com.cyrovia.cyrovia.NewsPaper.ReferralActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.SplashActivity;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.NewsPaper.TransactionChargeActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.crop.CropImageFram;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.List;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** Plans kept unpaid and the growth screens: plans, renewal, seats, gateway charges, referral, loan, desktop, pamphlet. */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {
    /**
     * Set by setUp and dashboard; referAndEarn reads business's referrer code and did once
     * dashboard has run.
     */
    private BackEnd server;
    private Business business;

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** Logs in as a new cable operator (plan end date as given, "" for the free plan); returns the dashboard. */
    private CableDashboardActivity dashboard(String planEndDate) {
        // The plan end date is written to the profile before login, so the dashboard loads with
        // it; the 500 ms idle afterwards lets that load settle.
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        business.profile.addProperty("plan_end_date", planEndDate);
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        Harness.idle(500);
        return home;
    }

    /** Opens the drawer and returns the position of the row showing the label. */
    private static int drawerPosition(Activity home, int label) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation; the short idle lets its list fill before the adapter
        // is read.
        Harness.idle(100);
        // Compares each row's menu text with the label string and returns the first match. With no
        // match it throws AssertionError naming the missing row.
        DrawerListAdapter items = (DrawerListAdapter) ((ListView) home.findViewById(R.id.lv_drawer)).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (home.getString(label).equals(items.getMenu(i))) {
                return i;
            }
        }
        throw new AssertionError("no drawer row " + home.getString(label));
    }

    /** The drawer row showing the label, as its adapter draws it. */
    private static View drawerRow(Activity home, int label) {
        ListView items = home.findViewById(R.id.lv_drawer);
        // Asks the adapter for a new row view (no convertView), so the row reflects the adapter's
        // current data.
        return items.getAdapter().getView(drawerPosition(home, label), null, items);
    }

    /** Clicks the drawer row with the label; the app acts once the drawer has closed. */
    private static void drawer(Activity home, int label) {
        int position = drawerPosition(home, label);
        ((ListView) home.findViewById(R.id.lv_drawer)).performItemClick(null, position, position);
        Harness.frames(home, 1000);
    }

    /** Opens the action tab of the dashboard and clicks the card. */
    private static void card(Activity home, int card) {
        // The action tab is opened first, and its cards are clicked only after 300 ms of idle.
        click(home, R.id.menu_action);
        Harness.idle(300);
        click(home, card);
    }

    /** Clicks an in-app message with the action URL, as the dashboard's listener gets it; the launcher opens its screen. */
    private static void inAppMessage(String url) throws ReflectiveOperationException {
        // The listener list is a private field, read by reflection; the last entry is taken as the
        // dashboard's listener.
        java.lang.reflect.Field kept = FirebaseInAppMessaging.class.getDeclaredField("clickListeners");
        kept.setAccessible(true);
        List<?> listeners = (List<?>) kept.get(FirebaseInAppMessaging.getInstance());
        ((FirebaseInAppMessagingClickListener) listeners.get(listeners.size() - 1))
                .messageClicked(new InAppMessage(), Action.builder().setActionUrl(url).build());
        next(SplashActivity.class);
    }

    private static String dialogMessage() {
        // Assumes the latest dialog is an AlertDialog with a message view; any other dialog, or
        // none, makes this throw.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent nextStarted() {
        // Each call consumes one started Intent, so successive calls return successive starts, and
        // null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void plansOfferNoneToBuy() {
        // An empty plan end date gives the free plan, whose drawer row must hide its get button.
        CableDashboardActivity home = dashboard("");
        assertEquals(View.GONE, drawerRow(home, R.string.your_plan).findViewById(R.id.tv_get).getVisibility());
        drawer(home, R.string.your_plan);
        BuyPremiumActivity plans = next(BuyPremiumActivity.class);
        // Passes the screen's visible texts as the failure message, so a failed wait shows what
        // appeared instead.
        assertTrue(Harness.texts(plans), poll(() -> shows(plans, plans.getString(R.string.gotMoreCustomers)), 5000));
        assertEquals(plans.getString(R.string.contactSales), ((TextView) plans.findViewById(R.id.buy)).getText().toString());
        // The buy button reads contact sales and opens a chat link. The plan end date stays empty
        // on both the server and the phone.
        click(plans, R.id.buy);
        assertTrue(nextStarted().getDataString().startsWith("https://api.whatsapp.com/send?phone="));
        assertEquals("", business.profile.get("plan_end_date").getAsString());
        assertEquals("", SharedPreferencesManager.getSharedString(plans, "plan_end_date"));
    }

    @Test
    public void renewGetsNoPaymentLink() {
        // A plan ending ten days from today makes the drawer row offer renew now.
        CableDashboardActivity home = dashboard(LocalDate.now().plusDays(10).toString());
        TextView renew = drawerRow(home, R.string.your_plan).findViewById(R.id.tv_get);
        assertEquals(home.getString(R.string.renewNow), renew.getText().toString());
        renew.performClick();
        Harness.idle(1000);
        // Tapping renew must start no screen and leave Profile_Api_Hit false.
        assertNull(nextStarted());
        assertFalse(Utility.Profile_Api_Hit);
    }

    @Test
    public void agentSeatsGetNoPaymentLink() {
        CableDashboardActivity home = dashboard("");
        drawer(home, R.string.agent_list);
        AgentListActivity agents = next(AgentListActivity.class);
        Harness.idle(500);
        click(agents, R.id.card_get_more);
        BuyAgentActivity buy = next(BuyAgentActivity.class);
        // Quantity 2 still prices at zero, so the pay button shows the formatted amount for 0.
        Harness.type(buy, R.id.tv_quantity, "2");
        assertEquals(buy.getString(R.string.pay, Utility.format_amount_in_cur(0)), ((TextView) buy.findViewById(R.id.bt_pay)).getText().toString());
        click(buy, R.id.bt_pay);
        Harness.idle(1000);
        // Pay must start nothing and leave the seat screen open.
        assertNull(nextStarted());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void gatewayChargesNone() {
        // Only the seeded login matters here; the returned dashboard is not used.
        dashboard("");
        // Nothing in the app starts this screen: it starts itself.
        TransactionChargeActivity charges = Harness.start(TransactionChargeActivity.class);
        Harness.idle(1000);
        // The charges pager has no pages, and its button leads to the plans screen.
        assertEquals(0, ((ViewPager) charges.findViewById(R.id.view_pager)).getAdapter().getCount());
        click(charges, R.id.btn_transaction);
        next(BuyPremiumActivity.class);
    }

    @Test
    public void referAndEarn() {
        CableDashboardActivity home = dashboard("");
        // A second business with role "6" takes the first one's referrer code as its referral, so
        // the referral screen must count one invited signup.
        Business invited = Seed.account(server.store(), Harness.newMobile(), "secret1", "6", "Aqua Water");
        invited.profile.addProperty("referral", business.profile.get("referrer_code").getAsString());
        drawer(home, R.string.shareBix42);
        ReferralActivity referral = next(ReferralActivity.class);
        assertTrue(poll(() -> shows(referral, referral.getString(R.string.invited_friends_signup, "1")), 5000));
        // The shown referral code is CY followed by the business's did, and the terms link carries
        // the same code.
        assertTrue(shows(referral, "CY" + business.did()));
        click(referral, R.id.tv_view_t_and_c);
        assertTrue(nextStarted().getStringExtra(Utility.SEND_TnC_URL).contains("referral/terms?code=CY" + business.did()));
        click(referral, R.id.referralTV);
        // The share dialog's row must start an Intent for the package in Utility.WHATSAPP_PACKAGE,
        // with the message in an &text= query of its data.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_whatsapp).performClick();
        Intent share = nextStarted();
        assertEquals(Utility.WHATSAPP_PACKAGE, share.getPackage());
        assertTrue(share.getDataString().contains("&text="));
        click(referral, R.id.tv_view_details);
        MyReferralActivity mine = next(MyReferralActivity.class);
        assertTrue(poll(() -> shows(mine, mine.getString(R.string.invited_friends_signup, "1")), 5000));
        // The details screen must show one signup and zero premium upgrades for the invited
        // account.
        assertTrue(shows(mine, mine.getString(R.string.invited_friends_premium, "0")));
    }

    @Test
    public void businessLoanOpensPartnerPage() throws ReflectiveOperationException {
        CableDashboardActivity home = dashboard("");
        card(home, R.id.card_loan);
        LoanActivity loan = next(LoanActivity.class);
        ViewPager pager = loan.findViewById(R.id.view_pager);
        // The loan pager holds 3 pages. Clicking the first must open the partner link in the terms
        // screen and set the loan preference to true.
        assertEquals(3, pager.getAdapter().getCount());
        Harness.shows(loan, "");
        pager.getChildAt(0).performClick();
        assertEquals(loan.getString(R.string.finbii_Link), next(TermsAndConditionActivity.class).getIntent().getStringExtra(Utility.SEND_TnC_URL));
        assertTrue(SharedPreferencesManager.getSharedBoolean(loan, "loan"));
        // The business_loan in-app link must reopen the loan screen by way of the splash screen.
        inAppMessage("https://bix42.app.link/business_loan");
        next(LoanActivity.class);
    }

    @Test
    public void desktopIsNotInTheFreePlan() throws ReflectiveOperationException {
        CableDashboardActivity home = dashboard("");
        card(home, R.id.card_desktop);
        DesktopActivity desktop = next(DesktopActivity.class);
        assertTrue(shows(desktop, desktop.getString(R.string.desktop_not_in_plan)));
        click(desktop, R.id.btn_desktop);
        assertEquals(desktop.getString(R.string.premium_feature), dialogMessage());
        // Confirming the premium-feature dialog must lead to the plans screen.
        Harness.confirm();
        next(BuyPremiumActivity.class);
        inAppMessage("https://bix42.app.link/desktop");
        // The desktop screen reopened by the in-app link must show the same not-in-plan text as
        // before.
        assertTrue(shows(next(DesktopActivity.class), desktop.getString(R.string.desktop_not_in_plan)));
    }

    @Test
    public void addOnsNeedPremium() {
        CableDashboardActivity home = dashboard("");
        drawer(home, R.string.your_plan);
        BuyPremiumActivity plans = next(BuyPremiumActivity.class);
        // The first add-on's buy button must raise the premium-feature dialog and start nothing.
        click(plans, R.id.add_buy_1);
        assertEquals(plans.getString(R.string.premium_feature), dialogMessage());
        assertNull(nextStarted());
    }

    @Test
    public void designAndSharePamphlet() throws IOException {
        CableDashboardActivity home = dashboard("");
        card(home, R.id.card_share_catelog);
        PamphletActivity pamphlet = next(PamphletActivity.class);
        assertTrue(shows(pamphlet, "Star Cable"));
        // Theme 3 reveals cardTheme; theme 1 is then chosen before the heading is typed.
        click(pamphlet, R.id.theme3);
        assertEquals(View.VISIBLE, pamphlet.findViewById(R.id.cardTheme).getVisibility());
        click(pamphlet, R.id.theme1);
        Harness.type(pamphlet, R.id.et_heading_1, "HD channels now in Kothrud");
        click(pamphlet, R.id.iv_image1);
        // The gallery option starts a chooser for result, whose wrapped Intent must be
        // GET_CONTENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.fcd_tv_gallery).performClick();
        Intent chooser = shadowOf(pamphlet).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A 60 by 40 PNG written to the cache directory is returned as the picked file's Uri.
        File picked = new File(pamphlet.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pamphlet).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image passes through CropImageFram. Its result comes back with RESULT_OK and
        // no data, after which the image view must show Utility.MIMAGE.
        click(next(CropImageFram.class), R.id.btn_crop);
        shadowOf(pamphlet).receiveResult(shadowOf(pamphlet).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ImageView image = pamphlet.findViewById(R.id.iv_image1);
        assertEquals(Utility.MIMAGE, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // The phone's media store takes the screenshot: the next picture it stores is number 1.
        shadowOf(pamphlet.getContentResolver()).setNextDatabaseIdForInserts(0);
        // Registering an output stream at that Uri captures the bytes the app writes when it saves
        // the screenshot.
        Uri stored = Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        shadowOf(pamphlet.getContentResolver()).registerOutputStream(stored, png);
        click(pamphlet, R.id.tv_add_customerNewsPaper);
        // Byte 1 of every PNG signature is 'P', so this checks that the saved screenshot is a PNG.
        assertEquals('P', png.toByteArray()[1]);
        // Sharing wraps an ACTION_SEND in a chooser, and its stream extra must be the media-store
        // Uri just written.
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
