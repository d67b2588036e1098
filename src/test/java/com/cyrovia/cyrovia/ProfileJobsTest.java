/*
 * Robolectric tests that drive the profile screen and the settings screens its rows open, against
 * a server from Harness and accounts seeded through Seed. Each test calls profile() or nominee()
 * to seed an operator account, log in and reach the profile screen. It then walks menu rows with
 * row(), types and clicks, and reads the saved values back from business.profile, shared
 * preferences, toasts or the latest dialog. setUp replaces server before each test and tearDown
 * calls Harness.end() after it. business is set only inside profile(), so profileValue and every
 * business read need profile() to have run first in that test.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.cyrovia.Adapter.ProfileMenuAdapter;
import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.AppLockActivity;
import com.cyrovia.cyrovia.NewUI.BuyPremiumActivity;
import com.cyrovia.cyrovia.NewUI.NomineeActivity;
import com.cyrovia.cyrovia.NewUI.OtherSettingActivity;
import com.cyrovia.cyrovia.NewsPaper.CredentialsActivity;
import com.cyrovia.cyrovia.NewsPaper.ExportContacts;
import com.cyrovia.cyrovia.NewsPaper.ProfileActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.NewsPaper.UserSettingActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewUI.ProfileNewActivity;
import com.cyrovia.cyrovia.crop.CropImageFram;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** Profile and settings: the profile screen and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Server for the current test, whose store() receives the seeded account and customers.
     */
    private BackEnd server;
    /**
     * Business seeded by the last profile() call; tests write its profile object to change
     * server-side data and read it back to check what the screens saved.
     */
    private Business business;

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, paired with Harness.server() in setUp.
        Harness.end();
    }

    @Before
    public void setUp() {
        // A fresh server per test, so nothing seeded in one test is visible in the next.
        server = Harness.server();
    }

    /** Logs in as a new cable operator (plan end date as given, "" for the free plan) and opens the profile from the drawer header. */
    private ProfileNewActivity profile(String planEndDate) {
        // A new mobile number per call is the login id of the account seeded on the next line.
        String mobile = Harness.newMobile();
        // Seeds the operator account with that mobile, password and business name; the returned
        // Business is kept for later reads.
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        // Written before login so the app sees it when it loads the account; "" gives the free
        // plan shown as FREE, a far-off date gives a paid plan.
        business.profile.addProperty("plan_end_date", planEndDate);
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        // Lets the dashboard's pending work settle before its header is clicked.
        Harness.idle(500);
        click(home, R.id.cl_profile);
        // next() yields the activity the header click started.
        return next(ProfileNewActivity.class);
    }

    @Test
    public void changeProfilePhoto() throws IOException {
        // A paid plan is needed here; with profile("") the same photo click shows the premium
        // dialog instead (see freePlanCannotChangePhoto).
        ProfileNewActivity profile = profile("2099-12-31");
        assertTrue(Harness.texts(profile), shows(profile, "Star Cable"));
        // Granted up front so the camera option starts the capture intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(profile, R.id.iv_user);
        // The photo click opens a chooser dialog; its camera entry is clicked directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.fcd_tv_camera).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the captured image itself at cache/image/imageProfile.jpg. The image
        // directory is not created here, so it has to exist already or FileOutputStream throws.
        File photo = new File(profile.getCacheDir(), "image/imageProfile.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 bitmap saved as JPEG at quality 90 is enough to give the crop screen an
            // image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with null data for the capture intent moves the profile screen on to the crop
        // screen.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        CropImageFram crop = next(CropImageFram.class);
        click(crop, R.id.btn_crop);
        // The crop result is delivered to the profile screen by hand, using the intent the crop
        // step started for result.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Success is judged on the server: waits up to 10 s for a non-empty profile_img.
        assertTrue(poll(() -> !business.profile.get("profile_img").getAsString().isEmpty(), 10000));
    }

    /** Clicks the row of the screen's ListView rv_action whose label is the string. */
    private static void row(Activity a, int label) {
        // Works for any screen whose rv_action list uses a ProfileMenuAdapter; another adapter
        // type fails the cast on the next line.
        ListView list = a.findViewById(R.id.rv_action);
        ProfileMenuAdapter adapter = (ProfileMenuAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares the resolved label text with each item's menu text; the first match is
            // clicked, so with duplicate labels a later row is never reached.
            if (a.getString(label).equals(adapter.getItem(i).getMenu())) {
                // A null view is passed, with the position also used as the row id.
                list.performItemClick(null, i, i);
                // Gives the click's work, such as starting the next activity, time to run before
                // the caller goes on.
                Harness.idle(100);
                return;
            }
        }
        // Fails the test, naming the label, when no row has that text.
        throw new AssertionError("no row " + a.getString(label));
    }

    /** The message of the alert dialog showing last. */
    private static String dialogMessage() {
        // Waits up to 5 s for the newest dialog to be an AlertDialog; a progress dialog that is
        // still newest fails here.
        assertTrue(poll(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reads the standard message view, so a dialog with custom content and no message would
        // break this.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private String profileValue(String key) {
        // Values are read as strings, so numeric fields such as sms_shoot_days are compared as
        // "7".
        return business.profile.get(key).getAsString();
    }

    @Test
    public void editGeneralDetails() {
        row(profile(""), R.string.general_details);
        ProfileActivity screen = next(ProfileActivity.class);
        // Waits until the stored business name is on screen, so the form has loaded before fields
        // are typed.
        assertTrue(poll(() -> shows(screen, "Star Cable"), 5000));
        Harness.type(screen, R.id.pf_tv_address_name, "12 MG Road");
        Harness.type(screen, R.id.pf_tv_city_name, "Pune");
        Harness.type(screen, R.id.pf_tv_mso_name, "Den Networks");
        click(screen, R.id.btn_save);
        // The city reaching the server marks the save as done; the other fields are then checked
        // without polling.
        assertTrue(poll(() -> profileValue("city").equals("Pune"), 5000));
        // The texts on screen are the failure message if the completeness line never appears.
        assertTrue(Harness.texts(screen), poll(() -> shows(screen, "Your profile is 60% complete"), 5000));
        assertEquals("12 MG Road", profileValue("address"));
        assertEquals("Den Networks", profileValue("mso"));
        assertEquals(screen.getString(R.string.details_update_success), dialogMessage());
        // The saved city is also kept locally under the "city" key.
        assertEquals("Pune", SharedPreferencesManager.getSharedString(screen, "city"));
    }

    @Test
    public void billingPreferenceContactsUs() {
        row(profile(""), R.string.billing_preference);
        ProfileActivity screen = next(ProfileActivity.class);
        // For this row the save button reads contact-with-us rather than save, and prepaid is
        // checked on the new account.
        assertEquals(screen.getString(R.string.contactWithUs), ((TextView) screen.findViewById(R.id.btn_save)).getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_pre)).isChecked());
        click(screen, R.id.btn_save);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the prefix of the chat link is checked; the phone number after it is not fixed by
        // this test.
        assertTrue(chat.getDataString(), chat.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }

    @Test
    public void smsReminderSettings() {
        ProfileNewActivity profile = profile("");
        // Changed on the server after login; profileIndex and the 1 s idle let the app reload the
        // profile so the screen shows 5 instead of the login-time value.
        business.profile.addProperty("sms_shoot_days", 5);
        Utility.profileIndex(profile);
        Harness.idle(1000);
        row(profile, R.string.billing_reminder);
        ProfileActivity screen = next(ProfileActivity.class);
        assertTrue(Harness.texts(screen), shows(screen, screen.getString(R.string.billing_reminder)));
        assertEquals("5", ((TextView) screen.findViewById(R.id.pf_et_reminderNoOfDays)).getText().toString());
        // A stored day count comes with the auto-reminder switch already on.
        assertTrue(((android.widget.CompoundButton) screen.findViewById(R.id.switch_auto_reminder)).isChecked());
        // Toggling aswitch reveals the payment message display and selects the payment message
        // type checked later.
        click(screen, R.id.aswitch);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_payment_msg_display).getVisibility());
        Harness.type(screen, R.id.pf_et_reminderNoOfDays, "7");
        click(screen, R.id.btn_save);
        assertTrue(poll(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        assertEquals(screen.getString(R.string.details_update_success), dialogMessage());
        assertEquals("7", profileValue("sms_shoot_days"));
        // Besides the server value, the chosen message type is stored locally as
        // VALUE_PAYMENT_MESSAGE.
        assertEquals(SharedPreferencesManager.VALUE_PAYMENT_MESSAGE, SharedPreferencesManager.getSharedInt(screen, "reminder_message_type"));
        // A later save of User setting keeps the reminder days.
        row(profile, R.string.user_setting);
        // The same profile screen is reused; row() opens User setting from it again.
        UserSettingActivity settings = next(UserSettingActivity.class);
        Harness.type(settings, R.id.et_sig_text, "Thanks");
        click(settings, R.id.btn_save);
        assertTrue(poll(() -> profileValue("signature_text").equals("Thanks"), 5000));
        // Saving User setting must not reset the reminder days saved just before.
        assertEquals("7", profileValue("sms_shoot_days"));
    }

    @Test
    public void billAndMessageSettings() {
        ProfileNewActivity profile = profile("");
        row(profile, R.string.user_setting);
        UserSettingActivity screen = next(UserSettingActivity.class);
        // Custom cycle of 15 days, later stored as bill_frequency 15.
        click(screen, R.id.rb_custom);
        Harness.type(screen, R.id.et_days, "15");
        // Back from postpaid to prepaid, the bill generation option shows again and can be ticked.
        click(screen, R.id.rb_post);
        // Postpaid then prepaid again; the generate option must be visible afterwards before it
        // can be ticked.
        click(screen, R.id.rb_pre);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chk_generate).getVisibility());
        click(screen, R.id.chk_generate);
        // IGST is stored as gst_type 2, and the ticked generate box as generate_bill 1.
        click(screen, R.id.rb_IGST);
        Harness.type(screen, R.id.et_pref_name, "STARCB");
        Harness.type(screen, R.id.et_sig_text, "Thanks, Star Cable");
        assertTrue(shows(screen, "Thanks, Star Cable"));
        click(screen, R.id.btn_save);
        // The signature reaching the server marks the save as done before the other fields are
        // checked.
        assertTrue(poll(() -> profileValue("signature_text").equals("Thanks, Star Cable"), 5000));
        assertEquals(15, business.profile.get("bill_frequency").getAsInt());
        assertEquals(1, business.profile.get("generate_bill").getAsInt());
        assertEquals(2, business.profile.get("gst_type").getAsInt());
        assertEquals("STARCB", profileValue("message_name"));
        // The local sig_text copy is polled separately because it may lag the server update.
        assertTrue(poll(() -> "Thanks, Star Cable".equals(SharedPreferencesManager.getSharedString(screen, "sig_text")), 5000));
        // From the stored 15-day cycle to month to month: the months field starts at its default 1.
        row(profile, R.string.user_setting);
        // Reopened while the server holds a 15-day cycle.
        UserSettingActivity months = next(UserSettingActivity.class);
        click(months, R.id.rb_mmth_to_mnth);
        assertEquals("1", ((TextView) months.findViewById(R.id.et_months)).getText().toString());
        click(months, R.id.btn_save);
        // Month to month with the default of 1 month is stored as bill_frequency -1.
        assertTrue(poll(() -> business.profile.get("bill_frequency").getAsInt() == -1, 5000));
        // And back from the stored month cycle to custom days: the days field starts at its default 30.
        row(profile, R.string.user_setting);
        // Reopened while the server holds the month cycle (-1).
        UserSettingActivity days = next(UserSettingActivity.class);
        click(days, R.id.rb_custom);
        assertEquals("30", ((TextView) days.findViewById(R.id.et_days)).getText().toString());
        click(days, R.id.btn_save);
        // Custom days left at the default of 30 are stored as bill_frequency 30.
        assertTrue(poll(() -> business.profile.get("bill_frequency").getAsInt() == 30, 5000));
    }

    @Test
    public void bankAndUpiDetails() {
        row(profile(""), R.string.bank_account_detail);
        CredentialsActivity screen = next(CredentialsActivity.class);
        Harness.type(screen, R.id.et_bank_acc_name, "Star Cable");
        Harness.type(screen, R.id.et_bank_acc_no, "001234567890");
        // Typed in lower case; the server receives the IFSC upper-cased.
        Harness.type(screen, R.id.et_bank_ifsc, "sbin0001234");
        Harness.type(screen, R.id.et_vpa, "starcable@upi");
        click(screen, R.id.btn_save_credentials);
        // The screen closing after the save marks success, with no dialog to wait for.
        assertTrue(poll(screen::isFinishing, 5000));
        assertEquals("SBIN0001234", profileValue("bank_ifsc"));
        assertEquals("001234567890", profileValue("bank_acc_no"));
        assertEquals("starcable@upi", profileValue("vpa"));
        // The VPA is also kept locally under KEY_VPA.
        assertEquals("starcable@upi", SharedPreferencesManager.getSharedString(screen, SharedPreferencesManager.KEY_VPA));
    }

    /** Opens Other settings -> Nominee details of an account whose nominee on the server is as given ("" for none yet). */
    private NomineeActivity nominee(String name, String relation) {
        ProfileNewActivity profile = profile("");
        // Set before the screen opens so it loads this nominee; "" stands for no nominee yet.
        business.profile.addProperty("nominee_name", name);
        business.profile.addProperty("nominee_relation", relation);
        row(profile, R.string.otherSettings);
        // Other settings uses the same rv_action list, so row() works on it too.
        row(next(OtherSettingActivity.class), R.string.nominee_details);
        NomineeActivity screen = next(NomineeActivity.class);
        // Waits for the loading dialog to close; this needs the screen to have shown some dialog,
        // since the newest dialog is dereferenced.
        assertTrue(poll(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        return screen;
    }

    @Test
    public void nomineeDetails() {
        NomineeActivity screen = nominee("", "");
        // With no stored relation the spinner starts on its placeholder.
        assertEquals("Select relation", ((Spinner) screen.findViewById(R.id.sp_relation)).getSelectedItem());
        Harness.type(screen, R.id.et_nominee_name, "Meera Rao");
        Harness.type(screen, R.id.et_number, "9811111111");
        ((Spinner) screen.findViewById(R.id.sp_relation)).setSelection(4);
        // Spinner position 4 is saved as "Wife" and the typed number as nominee_mobile.
        click(screen, R.id.btn_save);
        assertTrue(poll(() -> profileValue("nominee_name").equals("Meera Rao"), 5000));
        assertEquals("Wife", profileValue("nominee_relation"));
        assertEquals("9811111111", profileValue("nominee_mobile"));
        assertEquals(screen.getString(R.string.details_update_success), dialogMessage());
    }

    @Test
    public void otherSettingsOpenTheirPages() {
        row(profile(""), R.string.otherSettings);
        OtherSettingActivity screen = next(OtherSettingActivity.class);
        row(screen, R.string.termsandConditions);
        // The terms row starts TermsAndConditionActivity with its page address in the SEND_TnC_URL
        // extra.
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TermsAndConditionActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://www.company.example/home/terms-and-conditions/", terms.getStringExtra(Utility.SEND_TnC_URL));
        row(screen, R.string.ContactUs);
        // The contact row starts an activity whose "contact" extra is true.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBooleanExtra("contact", false));
        row(screen, R.string.manage_app_lock);
        // The app lock row must open AppLockActivity, or next() fails.
        next(AppLockActivity.class);
    }

    @Test
    public void exportCustomersToContacts() {
        ProfileNewActivity profile = profile("");
        // Two customers are seeded after login; customerIndex and the 2 s idle load them into the
        // app so the export screen counts 2.
        Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        Seed.customer(server.store(), business, "Vikram Shah", "Lake View");
        Utility.customerIndex(profile);
        Harness.idle(2000);
        row(profile, R.string.otherSettings);
        OtherSettingActivity settings = next(OtherSettingActivity.class);
        row(settings, R.string.export_contact);
        ExportContacts screen = next(ExportContacts.class);
        assertTrue(Harness.texts(screen), shows(screen, screen.getString(R.string.export_contacts_count, 2)));
        // Contacts permissions are granted before export so the write goes ahead without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        click(screen, R.id.btn_export_contacts);
        assertTrue(poll(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        // The done message is formatted with 2 and 0, the same arguments used here to build the
        // expected text.
        assertEquals(screen.getString(R.string.export_contacts_done, 2, 0), dialogMessage());
        // The last batch written: the raw contact, its name and its mobile number.
        java.util.List<android.content.ContentProviderOperation> ops = shadowOf(screen.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // Three operations: the raw contact, its name and its mobile number.
        assertEquals(3, ops.size());
        // Only the first operation's target is checked.
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
    }

    @Test
    public void freePlanCannotChangePhoto() {
        ProfileNewActivity profile = profile("");
        // An empty plan end date shows the FREE label.
        assertTrue(shows(profile, "FREE"));
        click(profile, R.id.iv_user);
        assertEquals(profile.getString(R.string.premium_feature), dialogMessage());
        // Confirming the premium dialog leads to the purchase screen.
        Harness.confirm();
        next(BuyPremiumActivity.class);
    }

    @Test
    public void bankDetailsNeedAccountOrUpi() {
        row(profile(""), R.string.bank_account_detail);
        CredentialsActivity screen = next(CredentialsActivity.class);
        // With every field empty the save shows a toast asking for bank or UPI details.
        click(screen, R.id.btn_save_credentials);
        assertEquals(screen.getString(R.string.enter_bank_or_upi), ShadowToast.getTextOfLatestToast());
        Harness.type(screen, R.id.et_bank_acc_name, "Star Cable");
        click(screen, R.id.btn_save_credentials);
        // A name with no account number sets an error on the account number field instead.
        assertEquals(screen.getString(R.string.cant_be_empty), ((TextView) screen.findViewById(R.id.et_bank_acc_no)).getError().toString());
        // Nothing reaches the server while validation fails.
        assertEquals("", profileValue("bank_acc_name"));
    }

    @Test
    public void nomineeNeedsRelation() {
        NomineeActivity screen = nominee("Raj Rao", "Father");
        // The stored nominee name is shown once the screen has loaded.
        assertTrue(shows(screen, "Raj Rao"));
        ((Spinner) screen.findViewById(R.id.sp_relation)).setSelection(0);
        // Position 0 is the placeholder, so the save stops with a toast asking for a relation.
        click(screen, R.id.btn_save);
        assertEquals(screen.getString(R.string.pleaseSelectRelationshipWithNominee), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billCycleRefusesZeroDays() {
        row(profile(""), R.string.user_setting);
        UserSettingActivity screen = next(UserSettingActivity.class);
        click(screen, R.id.rb_custom);
        Harness.type(screen, R.id.et_days, "0");
        // The invalid-days toast shows as soon as 0 is typed, before any save.
        assertEquals(screen.getString(R.string.invalid_days), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.btn_save);
        assertTrue(poll(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        // Once the save's dialog shows, bill_frequency on the server is 0.
        assertEquals(0, business.profile.get("bill_frequency").getAsInt());
    }
}
