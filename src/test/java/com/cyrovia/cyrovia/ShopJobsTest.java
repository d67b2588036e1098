/*
 * Tests the shop role end to end under Robolectric: customer list and search, a customer's page
 * with call, SMS, follow-up and payment link, adding customers, recording bills and payments,
 * statements, previews, and edits and deletes. shop() seeds a new shop with two customers and one
 * bill entry, then logs in. asha() opens the first customer's page and waits for that bill to
 * appear. Checks are made both on screen and in the backend's rows. Local rows are read through
 * the content provider where a test needs to see deletes or local-only rows. The Contacts provider
 * below answers the phone-contact queries made when a customer is picked from contacts.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.TextView;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.View;

import com.cyrovia.cyrovia.NewUI.PrintActivity;
import com.cyrovia.cyrovia.NewUI.ShopPaymentActivity;
import com.cyrovia.cyrovia.ShopManager.BillPreviewActivity;
import com.cyrovia.cyrovia.ShopManager.PaymentPreviewActivity;
import com.cyrovia.cyrovia.ShopManager.ShopCustomerPaymentActivity;
import com.cyrovia.cyrovia.ShopManager.AddShopCustomerActivity;
import com.cyrovia.cyrovia.ShopManager.ShopCustomerDetailActivity;
import com.cyrovia.cyrovia.ShopManager.ShopCustomerDetailEdit;
import com.cyrovia.cyrovia.ShopManager.ShopDahsboardActivity;
import com.cyrovia.cyrovia.data.DbContract;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;
import standin.Business;
import standin.Seed;
import standin.Table;

import java.io.File;

/** The shopkeeper's credit book: customers, their entries, statements, bills and receipts. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Backend fetched in setUp; shop() and customer() seed its store.
     */
    private BackEnd server;
    /**
     * The shop account seeded by shop(); tests read its customers and transactions tables to check
     * what the app sent.
     */
    private Business shop;
    /**
     * Backend id of the first seeded customer, used for backend lookups; it is not the local _id,
     * which localIdOf gives.
     */
    private int asha;

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** Logs in as a new shop whose customer Asha Rao owes 500 from a bill of 2026-03-02; returns its dashboard. */
    private ShopDahsboardActivity shop() {
        String mobile = Harness.newMobile();
        shop = Seed.account(server.store(), mobile, "secret1", "4", "Ravi Stores");
        asha = customer("Asha Rao", "12 MG Road");
        customer("Vikram Shah", "4 Lake View");
        // An entry of type 4 for 500 is what the page later shows as "(+) ₹ 500" and what asha()
        // waits for.
        Seed.shopEntry(server.store(), shop, asha, 4, 500, "2026-03-02");
        Harness.logIn(mobile, "secret1");
        ShopDahsboardActivity home = next(ShopDahsboardActivity.class);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    /** A shop customer as the app's add screen sends one: the address as delivery and billing address, no second mobile. */
    private int customer(String name, String address) {
        // The customer is seeded with an empty area, then the address fields are set on its JSON
        // data.
        int id = Seed.customer(server.store(), shop, name, "");
        com.google.gson.JsonObject data = shop.customers.find(id).data;
        data.addProperty("delivery_address", address);
        data.addProperty("billing_address", address);
        data.addProperty("mobile2", "");
        return id;
    }

    /** Opens Asha Rao's page from the customer list, once her bill shows in its history. */
    private ShopCustomerDetailActivity asha(ShopDahsboardActivity home) {
        Harness.clickRow(home, R.id.recycler_shopCustomerList, R.id.tv_shopCustomerName, "Asha Rao");
        ShopCustomerDetailActivity detail = next(ShopCustomerDetailActivity.class);
        // Waiting for the bill row means the history has loaded before any test reads or clicks
        // the list.
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "(+) ₹ 500"), 5000));
        return detail;
    }

    private static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d.findViewById(id);
        // A missing id fails with its number, instead of a NullPointerException from performClick.
        if (v == null) throw new AssertionError("no view " + id + " in the dialog");
        v.performClick();
        // 100 ms lets the click's follow-up work run before the test inspects the result.
        Harness.idle(100);
    }

    private static int localIdOf(String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DbContract.customer_Entry.CONTENT_URI,
                new String[]{"_id"}, "full_name = ?", new String[]{name}, null)) {
            // Returns 0 when no local row has the name, so callers can assert the id is positive.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private static String localName(int localId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DbContract.customer_Entry.CONTENT_URI,
                new String[]{"full_name"}, "_id = " + localId, null, null)) {
            // Returns null once the local row is gone, which the delete test polls for.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void customerListAndSearch() {
        ShopDahsboardActivity home = shop();
        assertTrue(shows(home, "Vikram Shah"));
        // The query matches the second customer's address, not her name, so search covers
        // addresses and hides the first customer.
        Harness.type(home, R.id.et_searchSection, "lake");
        assertTrue(poll(() -> !shows(home, "Asha Rao"), 5000));
        assertTrue(shows(home, "Vikram Shah"));
        Harness.clickRow(home, R.id.recycler_shopCustomerList, R.id.tv_shopCustomerName, "Vikram Shah");
        ShopCustomerDetailActivity vikram = next(ShopCustomerDetailActivity.class);
        // The detail page must be for the searched customer, with her address and without the
        // other name.
        assertTrue(Harness.texts(vikram), poll(() -> shows(vikram, "4 Lake View"), 5000));
        assertFalse(Harness.texts(vikram), shows(vikram, "Asha Rao"));
        // The search is cleared so the customer added next is not filtered out.
        Harness.type(home, R.id.et_searchSection, "");
        int meena = customer("Meena Iyer", "Park Street");
        // Adds 0.75 to the first customer's 500 and gives the new customer 0.50, to check paise in
        // the list.
        Seed.shopEntry(server.store(), shop, asha, 4, 0.75, "2026-03-03");
        Seed.shopEntry(server.store(), shop, meena, 4, 0.50, "2026-03-03");
        // The rows above exist only in the backend; customerIndex is then called on the dashboard
        // and the test waits for the new name to appear.
        com.cyrovia.cyrovia.NewsPaper.Utility.customerIndex(home);
        assertTrue(poll(() -> shows(home, "Meena Iyer"), 10000));
        // Paise stay in the list, formatted as the detail page does, with the label of their sign.
        String due = home.getString(R.string.outstanding);
        // This poll's result is not checked; it only waits for the amount so the exact row text
        // can be compared after it.
        poll(() -> row(home, "Asha Rao").contains("₹ 500.75"), 5000);
        // Row text is label, amount and name joined by " | ": 500 + 0.75 shows as "₹ 500.75", and
        // 0.50 drops its trailing zero to "₹ 0.5".
        assertEquals(due + " | ₹ 500.75 | Asha Rao | ", row(home, "Asha Rao"));
        assertEquals(due + " | ₹ 0.5 | Meena Iyer | ", row(home, "Meena Iyer"));
    }

    /** The visible texts of the customer list's row for the name: label, amount, name. */
    private static String row(ShopDahsboardActivity home, String name) {
        shows(home, name);
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(R.id.recycler_shopCustomerList);
        for (int i = 0; i < list.getChildCount(); i++) {
            String texts = Harness.texts(list.getChildAt(i));
            // Matching on the name as the last text picks the right row whatever the label and
            // amount before it.
            if (texts.endsWith(name + " | ")) return texts;
        }
        // An empty string when no child matches, so a poll on contains() just keeps waiting.
        return "";
    }

    @Test
    public void customerHistoryCallSmsFollowUpAndPaymentLink() {
        ShopDahsboardActivity home = shop();
        // A second bill with paise: the page and the reminder keep them (1,233.30 owed).
        Seed.shopEntry(server.store(), shop, asha, 4, 733.30, "2026-03-03");
        com.cyrovia.cyrovia.NewsPaper.Utility.customerIndex(home);
        assertTrue(poll(() -> row(home, "Asha Rao").contains("₹ 1,233.3"), 10000));
        ShopCustomerDetailActivity detail = asha(home);
        android.widget.TextView balance = detail.findViewById(R.id.fcd_tv_balance_amt);
        assertTrue(Harness.texts(detail), poll(() -> "₹ 1,233.3".contentEquals(balance.getText()), 5000));
        click(detail, R.id.ll_callSC);
        // Picking the first mobile in the call dialog should dial the number seeded for this
        // customer.
        clickInDialog(R.id.fcd_tv_mobile1);
        Intent dial = Harness.outside(Intent.ACTION_DIAL);
        assertEquals("tel:9800000001", dial.getDataString());
        click(detail, R.id.ll_msgSC);
        clickInDialog(R.id.ll_msg);
        // The SMS is sent as a VIEW intent with an sms: URI; its body must carry the name and the
        // same 1,233.3 amount with the "Rs." prefix.
        Intent sms = Harness.outside(Intent.ACTION_VIEW);
        assertEquals("sms:9800000001", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Asha Rao"));
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Rs. 1,233.3"));
        click(detail, R.id.followUp);
        ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_followup)).setText("Call on Friday");
        clickInDialog(R.id.tv_save_now);
        assertTrue(poll(() -> "Call on Friday".equals(shop.customers.find(asha).str("follow_up_comments")), 5000));
        click(detail, R.id.ll_paymentSC);
        // With no online payment set up, the payment link answers with a message rather than a
        // link.
        assertTrue(poll(() -> Harness.dialogText().contains("Online payment is not available"), 5000));
    }

    /** The phone's contacts as the picker finds them: one contact, Meena Iyer, with a number and an address. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries on paths under /contacts return the contact's id and name; every other path
            // returns one data1 value.
            String path = uri.getPath();
            MatrixCursor c = new MatrixCursor(path.startsWith("/contacts") ? new String[]{"_id", "display_name"} : new String[]{"data1"});
            c.addRow(path.startsWith("/contacts") ? new Object[]{7, "Meena Iyer"}
                    : new Object[]{path.endsWith("phones") ? "+91 98123-45678" : "5 Park Street"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addCustomerFromContacts() {
        ShopDahsboardActivity home = shop();
        click(home, R.id.tv_add_shopCustomer);
        AddShopCustomerActivity add = next(AddShopCustomerActivity.class);
        // The permission is granted and the provider registered under the contacts authority
        // before the pick, so the screen's reads reach Contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(add, R.id.add_cust_name_sp);
        Intent chooser = Harness.outside(Intent.ACTION_CHOOSER);
        // The screen asks through a chooser that wraps a PICK intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result points at contact 7, the id the provider's contact row returns.
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // "+91 98123-45678" is stripped of spaces and dashes in the field, and the backend check
        // below expects it saved without the country code as "9812345678".
        assertEquals("+919812345678", ((TextView) add.findViewById(R.id.et_Mobile_sp)).getText().toString());
        click(add, R.id.btn_save_shop_customer);
        ShopCustomerDetailActivity detail = next(ShopCustomerDetailActivity.class);
        assertTrue(poll(() -> shows(detail, "Meena Iyer") && shows(detail, "5 Park Street"), 5000));
        assertTrue(poll(() -> shop.customers.live().stream().anyMatch(r -> r.str("name").equals("Meena Iyer")
                && r.str("mobile1").equals("9812345678") && r.str("delivery_address").equals("5 Park Street")), 10000));
    }

    @Test
    public void addCustomerNeedsANewName() {
        ShopDahsboardActivity home = shop();
        click(home, R.id.tv_add_shopCustomer);
        AddShopCustomerActivity add = next(AddShopCustomerActivity.class);
        // Saving with no name shows the empty-name message first.
        click(add, R.id.btn_save_shop_customer);
        assertTrue(Harness.dialogText().contains(add.getString(R.string.empty_customer_name)));
        // Lowercase input still clashes with the seeded name, so the duplicate check ignores case.
        Harness.type(add, R.id.et_cust_name, "asha rao");
        click(add, R.id.btn_save_shop_customer);
        assertTrue(Harness.dialogText().contains(add.getString(R.string.customer_already_exists)));
        // Neither rejected save adds a row, so the shop still has only its two seeded customers.
        assertEquals(2, shop.customers.live().size());
    }

    /** Opens the entry screen from Asha Rao's page: the bill or the payment button. */
    private static ShopPaymentActivity entry(ShopCustomerDetailActivity detail, int button, String amount) {
        click(detail, button);
        ShopPaymentActivity pay = next(ShopPaymentActivity.class);
        // The amount may be empty, which entryNeedsAnAmount relies on.
        Harness.type(pay, R.id.et_paid_amt, amount);
        return pay;
    }

    private static int shopBalanceRows() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DbContract.shop_balance_Entry.CONTENT_URI,
                null, null, null, null)) {
            // The tests expect this local table to be empty after a synced payment and after
            // rejected entries.
            return c.getCount();
        }
    }

    @Test
    public void recordBillWithPhotoAndPaymentAndShare() throws Exception {
        ShopCustomerDetailActivity detail = asha(shop());
        ShopPaymentActivity bill = entry(detail, R.id.btn_addBillShopCustomer, "250");
        // The bill button opens the screen in "you gave" mode, with the typed amount and the
        // customer's name.
        assertTrue(Harness.texts(bill), shows(bill, "You gave ₹250 to Asha Rao"));
        Harness.type(bill, R.id.et_comment, "Rice and dal");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(bill, R.id.iv_add_img);
        clickInDialog(R.id.fcd_tv_camera);
        Intent camera = Harness.outside(MediaStore.ACTION_IMAGE_CAPTURE);
        // A 40x30 JPEG is written to cache/image/image.jpg before the camera result arrives, so
        // the screen finds a photo at that path; the result carries no data.
        java.awt.image.BufferedImage photo = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(photo, "jpg", new File(bill.getCacheDir(), "image/image.jpg"));
        shadowOf(bill).receiveResult(camera, Activity.RESULT_OK, null);
        click(bill, R.id.tv_save);
        // The bill raises the balance from 500 to 750.
        assertTrue(poll(() -> shop.customers.find(asha).dbl("balance_amount") == 750, 10000));
        assertTrue(poll(bill::isFinishing, 5000));
        // The saved bill is found by type 4 and amount 250; it must keep the comment and a
        // non-empty image value.
        Table.Row txn = shop.transactions.live().stream().filter(r -> r.num("txn_type_id") == 4 && r.dbl("txn_amount") == 250).findFirst().get();
        assertEquals("Rice and dal", txn.str("description"));
        assertFalse(txn.str("image").isEmpty());

        ShopPaymentActivity pay = entry(detail, R.id.btn_addPaymentShopCustomer, "300");
        assertTrue(Harness.texts(pay), shows(pay, "Asha Rao gave you ₹300"));
        // Save and share goes through the message option of the share dialog, which sends an SMS
        // whose body says a payment was added.
        click(pay, R.id.tv_saveandshare);
        clickInDialog(R.id.ll_msg);
        Intent sms = Harness.outside(Intent.ACTION_VIEW);
        assertEquals("sms:9800000001", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Payment Added"));
        // The payment lowers 750 to 450, and no rows are left in the local balance table.
        assertTrue(poll(() -> shop.customers.find(asha).dbl("balance_amount") == 450 && shopBalanceRows() == 0, 10000));
    }

    @Test
    public void entryNeedsAnAmount() {
        ShopCustomerDetailActivity detail = asha(shop());
        ShopPaymentActivity pay = entry(detail, R.id.btn_addPaymentShopCustomer, "");
        // Both an empty amount and "0" are rejected: the screen stays open and nothing is stored
        // locally.
        click(pay, R.id.tv_save);
        Harness.type(pay, R.id.et_paid_amt, "0");
        click(pay, R.id.tv_save);
        assertFalse(pay.isFinishing());
        assertEquals(0, shopBalanceRows());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void statementPdf() throws Exception {
        ShopCustomerDetailActivity detail = asha(shop());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a package with that name makes the statement's share go to that app instead
        // of a chooser.
        shadowOf(detail.getPackageManager()).installPackage(whatsapp);
        click(detail, R.id.ll_balanceSheetSC);
        ShopCustomerPaymentActivity sheet = next(ShopCustomerPaymentActivity.class);
        assertTrue(poll(() -> shows(sheet, "(+) ₹ 500"), 5000));
        click(sheet, R.id.tv_share);
        Intent share = Harness.outside(Intent.ACTION_SEND);
        assertEquals("com.whatsapp", share.getPackage());
        // The jid is the customer's mobile with 91 prefixed.
        assertEquals("919800000001@s.whatsapp.net", share.getStringExtra("jid"));
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mydomain.fileprovider", pdf.getAuthority());
        // The PDF is read from cache/pdf under the last path segment of the FileProvider URI in
        // the share.
        File file = new File(new File(sheet.getCacheDir(), "pdf"), pdf.getLastPathSegment());
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(file.getPath());
        String page = new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(1);
        // Page 1 must carry the name, the bill with its date and the 500 outstanding.
        assertTrue(page, page.contains("Asha Rao") && page.contains("Bill On 02-Mar-26") && page.contains("500(Outstanding)"));
    }

    @Test
    public void billAndReceiptPreviewShareAndPrint() {
        ShopDahsboardActivity home = shop();
        // An entry of type 5 for 200 shows as "(-) ₹ 200" in the history.
        Seed.shopEntry(server.store(), shop, asha, 5, 200, "2026-03-05");
        ShopCustomerDetailActivity detail = asha(home);
        assertTrue(poll(() -> shows(detail, "(-) ₹ 200"), 5000));
        Harness.clickRow(detail, R.id.recycler_shopBalanceList, R.id.txt_bill, "(+) ₹ 500");
        BillPreviewActivity bill = next(BillPreviewActivity.class);
        assertTrue(poll(() -> shows(bill, "Asha Rao"), 5000));
        // The premium layout must be visible for the image and print buttons used below.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.layout_premuim).getVisibility());
        // MediaStore, where the image goes, is not in Robolectric: its resolver answers the insert with .../1.
        java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
        shadowOf(bill.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
        click(bill, R.id.btn_image_share);
        Intent image = Harness.outside(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(image.getStringExtra(Intent.EXTRA_TEXT), image.getStringExtra(Intent.EXTRA_TEXT).contains("Asha Rao"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // A non-empty stream shows the preview's image was written to the MediaStore entry.
        assertTrue(picture.size() > 0);
        click(bill, R.id.btn_msg_print);
        PrintActivity print = next(PrintActivity.class);
        String receipt = ((TextView) print.findViewById(R.id.iv_preview)).getText().toString();
        assertTrue(receipt, receipt.contains("Asha Rao") && receipt.contains("500") && receipt.contains(print.getString(R.string.bill_generate)));

        Harness.clickRow(detail, R.id.recycler_shopBalanceList, R.id.txt_bill, "(-) ₹ 200");
        PaymentPreviewActivity payment = next(PaymentPreviewActivity.class);
        assertTrue(poll(() -> shows(payment, "Asha Rao"), 5000));
        click(payment, R.id.iv_sms);
        Intent text = Harness.outside(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT), text.getStringExtra(Intent.EXTRA_TEXT).contains("Asha Rao"));
        click(payment, R.id.iv_print);
        PrintActivity receiptPrint = next(PrintActivity.class);
        // The receipt's remaining balance is 500 - 200 = 300, passed to the print screen as a
        // string extra.
        assertEquals("300", receiptPrint.getIntent().getStringExtra("remain"));
    }

    private static void longClickRow(android.app.Activity a, String text) {
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(R.id.recycler_shopBalanceList);
        // Measuring and laying out at 480x4000 makes every history row a child of the list before
        // the search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.txt_bill)).getText())) {
                list.getChildAt(i).performLongClick();
                return;
            }
        }
        // Fails with the text that was looked for when no row shows it.
        throw new AssertionError("no row showing " + text);
    }

    @Test
    public void editAndDeleteCustomerAndEntries() {
        ShopDahsboardActivity home = shop();
        Seed.shopEntry(server.store(), shop, asha, 5, 200, "2026-03-05");
        ShopCustomerDetailActivity detail = asha(home);
        shadowOf(detail).clickMenuItem(R.id.action_editUser);
        ShopCustomerDetailEdit edit = next(ShopCustomerDetailEdit.class);
        assertTrue(poll(() -> "Asha Rao".equals(((TextView) edit.findViewById(R.id.et_cust_name)).getText().toString()), 5000));
        // A change of case only: the customer herself is no clash.
        Harness.type(edit, R.id.et_cust_name, "Asha RAO");
        // Name and address change in one save; the backend row gets both.
        Harness.type(edit, R.id.et_delivery_address, "7 Hill Road");
        click(edit, R.id.btn_save);
        assertTrue(poll(() -> Harness.dialogText().contains(edit.getString(R.string.details_update_success)), 5000));
        assertEquals("Asha RAO", shop.customers.find(asha).str("name"));
        assertEquals("7 Hill Road", shop.customers.find(asha).str("delivery_address"));
        // Confirming the success dialog closes the edit screen, and the dashboard then shows the
        // new name.
        Harness.confirm();
        assertTrue(edit.isFinishing());
        assertTrue(poll(() -> shows(home, "Asha RAO"), 5000));

        assertTrue(poll(() -> shows(detail, "(-) ₹ 200"), 5000));
        // A long click selects the row, and the delete icon then removes the selected entry.
        longClickRow(detail, "(-) ₹ 200");
        click(detail, R.id.iv_delete);
        Harness.confirm();
        // Balance was 500 - 200 = 300; removing the 200 payment brings it back to 500.
        assertTrue(poll(() -> shop.customers.find(asha).dbl("balance_amount") == 500, 5000));
        assertTrue(poll(() -> !shows(detail, "(-) ₹ 200"), 5000));

        // The local id is looked up under the new name before the customer is deleted, since
        // localName can only poll by id once she is gone.
        int local = localIdOf("Asha RAO");
        assertTrue(local > 0);
        shadowOf(detail).clickMenuItem(R.id.action_deleteUser);
        Harness.confirm();
        // Deleting the customer removes both the backend row and the local row.
        assertTrue(poll(() -> shop.customers.find(asha) == null, 5000));
        assertTrue(poll(() -> localName(local) == null, 5000));
    }

    @Test
    public void editAndDeleteNeedAChangeAndASelection() {
        ShopCustomerDetailActivity detail = asha(shop());
        // Delete with no row selected asks for a selection.
        click(detail, R.id.iv_delete);
        assertTrue(Harness.dialogText().contains(detail.getString(R.string.pleaseSelectAtleastOne)));
        click(detail, R.id.tv_editdetails);
        ShopCustomerDetailEdit edit = next(ShopCustomerDetailEdit.class);
        assertTrue(poll(() -> "Asha Rao".equals(((TextView) edit.findViewById(R.id.et_cust_name)).getText().toString()), 5000));
        // Checks run in order: saving unchanged data reports nothing to update, an empty name is
        // refused, then a lowercase copy of the other customer's name clashes.
        click(edit, R.id.btn_save);
        assertTrue(Harness.dialogText().contains(edit.getString(R.string.nothing_to_update)));
        Harness.type(edit, R.id.et_cust_name, "");
        click(edit, R.id.btn_save);
        assertTrue(Harness.dialogText().contains(edit.getString(R.string.empty_name)));
        Harness.type(edit, R.id.et_cust_name, "vikram shah");
        click(edit, R.id.btn_save);
        assertTrue(Harness.dialogText().contains(edit.getString(R.string.customer_already_exists)));
        // None of the rejected saves changed the backend name.
        assertEquals("Asha Rao", shop.customers.find(asha).str("name"));
    }
}
