package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.cyrovia.cyrovia.data.DbContract;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CollectionAgent.CADahsboardActivity;
import com.cyrovia.cyrovia.NewUI.AddOnBillActivity;
import com.cyrovia.cyrovia.NewUI.CableBillNewFragment;
import com.cyrovia.cyrovia.NewUI.CollectPaymentActivity;
import com.cyrovia.cyrovia.NewUI.CollectionSummaryActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewUI.DialogRenewPayActivity;
import com.cyrovia.cyrovia.NewUI.PrintActivity;
import com.cyrovia.cyrovia.NewUI.RenewPlanActivity;
import com.cyrovia.cyrovia.NewUI.UpcomingRenewalActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;
import com.cyrovia.cyrovia.NewsPaper.BalanceAdjustActivity;
import com.cyrovia.cyrovia.NewsPaper.BalanceCalculateActivity;
import com.cyrovia.cyrovia.NewsPaper.BillShare;
import com.cyrovia.cyrovia.NewsPaper.CustomerBalanceDisplay;
import com.cyrovia.cyrovia.NewsPaper.TransactionDisplay;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.lowagie.text.pdf.PdfReader;

import standin.BackEnd;
import standin.Business;
import standin.Seed;
import standin.Table;

/** Bills, payments, receipts, adjustments, the ledger and renewals of a customer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(sdk = 35, shadows = ShadowPdfDocument.class)
public class BillsJobsTest {
    private BackEnd server;
    private Business business;
    private int customer;
    private String mobile;
    private Activity home;
    private final java.util.Map<android.net.Uri, java.io.ByteArrayOutputStream> pictures = new java.util.HashMap<>();

    @Before
    public void setUp() {
        server = Harness.server();
        // A spinner's setSelection fires its listener on layout, as on a device (not at once, even for -1).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        mediaStore();
        // FileProvider keeps the paths of the first test's data directory in a static cache; each test has its own.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new account of the role whose customer Asha Rao takes 2 of Daily News (Sunday 10, other days 5; for
     * cable and rent 1 of Gold Pack at 300 a month) since January 2024 and is billed up to 31 May 2024.
     */
    private void seed(String role) {
        mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        customer = Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        business.customers.find(customer).data.addProperty("last_bill_date", "2024-05-31");
        boolean cable = role.equals("5") || role.equals("15");
        int product = Seed.product(server.store(), business, cable ? "Gold Pack" : "Daily News");
        Seed.rate(server.store(), business, product, cable ? 51 : 32, cable ? 300 : 10, "2024-01-01");
        for (int day = 33; day <= 38 && !cable; day++) {
            Seed.rate(server.store(), business, product, day, 5, "2024-01-01");
        }
        Seed.subscription(server.store(), business, customer, product, cable ? 1 : 2, "2024-01-01");
    }

    /** The June 2024 bill, saved as another device of the account would. */
    private void saveJuneBill() {
        Seed.call(server, business, "/api/balance/savebill", juneBill());
    }

    private JsonObject juneBill() {
        JsonObject bill = new JsonObject();
        bill.addProperty("customer_id", customer);
        bill.addProperty("to_date", "2024-06-30");
        return bill;
    }

    /** A payment of 200 in cash, recorded by another device of the account. */
    private void pay200() {
        JsonObject payment = new JsonObject();
        payment.addProperty("customer_id", customer);
        payment.addProperty("payment_amount", 200);
        payment.addProperty("paid_amount", 200);
        payment.addProperty("payment_mode", 1);
        payment.addProperty("record_timestamp", "2024-07-02 10:30:00");
        payment.addProperty("source_name", "Ravi");
        com.google.gson.JsonArray payments = new com.google.gson.JsonArray();
        payments.add(payment);
        Seed.call(server, business, "/api/payments/store", payments);
    }

    /** Logs in and opens the customer's detail screen from the customer list. */
    private CustomerDetailNewActivity open(Class<? extends Activity> dashboard) {
        Harness.logIn(mobile, dashboard == CADahsboardActivity.class ? "agent12" : "secret1");
        home = next(dashboard);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        Harness.clickItem(home, R.id.lv_user, "Asha Rao");
        CustomerDetailNewActivity detail = next(CustomerDetailNewActivity.class);
        assertTrue(poll(() -> detail.findViewById(R.id.tv_generate_bill).hasOnClickListeners(), 5000));
        return detail;
    }

    private CustomerDetailNewActivity customer(String role, Class<? extends Activity> dashboard) {
        seed(role);
        return open(dashboard);
    }

    private Table.Row serverCustomer() {
        return business.customers.find(customer);
    }

    /**
     * June 2024 has 5 Sundays and 25 other days, so 2 x (5 x 10 + 25 x 5) = 350;
     * an added item of 40 makes the saved bill 390, and the balance moves by it.
     */
    @Test
    public void generateBill() {
        CustomerDetailNewActivity detail = customer("3", HomePageActivity.class);
        click(detail, R.id.tv_generate_bill);
        BalanceCalculateActivity calc = next(BalanceCalculateActivity.class);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, "31-May-24") && shows(calc, "Jun"), 5000));
        click(calc, R.id.fcd_bt_record_payment);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, "350"), 5000));
        click(calc, R.id.bdf_btn_edit_bill);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_item)).setText("Magazine");
        ((TextView) edit.findViewById(R.id.et_amount)).setText("40");
        edit.findViewById(R.id.tv_add).performClick();
        assertTrue(Harness.texts(calc), shows(calc, "Magazine") && shows(calc, "390"));
        click(calc, R.id.bdf_btn_generate);
        assertTrue(poll(() -> calc.isFinishing(), 5000));
        assertEquals(390, serverCustomer().dbl("balance_amount"), 0.001);
        Table.Row bill = business.bills.live().get(0);
        assertEquals("2024-06-01", bill.str("from_date"));
        assertEquals("2024-06-30", bill.str("to_date"));
        assertEquals(390, bill.dbl("total"), 0.001);
        assertEquals(350, bill.data.getAsJsonObject("bill").getAsJsonArray("products").get(0).getAsJsonObject().get("gross_amount").getAsDouble(), 0.001);
        assertTrue(poll(() -> localBalance() == 390, 5000));
    }

    /** June billed by another device while the preview is open; the refused save keeps the screen and says so. */
    @Test
    public void generateBillRefused() {
        CustomerDetailNewActivity detail = customer("3", HomePageActivity.class);
        click(detail, R.id.tv_generate_bill);
        BalanceCalculateActivity calc = next(BalanceCalculateActivity.class);
        assertTrue(poll(() -> shows(calc, "31-May-24"), 5000));
        click(calc, R.id.fcd_bt_record_payment);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, "350"), 5000));
        saveJuneBill();
        click(calc, R.id.bdf_btn_generate);
        assertTrue(poll(() -> calc.getString(R.string.server_issue).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(calc.isFinishing());
        assertEquals(1, business.bills.live().size());
    }

    /** A bill for cable: the month's fixed price (300), saved as it is. */
    @Test
    public void generateBillCable() {
        generate("5", CableDashboardActivity.class, 300, "Gold Pack");
    }

    /** A bill for cable: June billed by another device while the preview is open; the refused save closes the progress and says so. */
    @Test
    public void generateBillCableRefused() {
        CustomerDetailNewActivity detail = customer("5", CableDashboardActivity.class);
        click(detail, R.id.tv_generate_bill);
        BalanceCalculateActivity calc = next(BalanceCalculateActivity.class);
        assertTrue(poll(() -> shows(calc, "31-May-24"), 5000));
        click(calc, R.id.fcd_bt_record_payment);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, "300"), 5000));
        saveJuneBill();
        click(calc, R.id.bdf_btn_generate);
        assertTrue(poll(() -> message().equals("This customer is already billed up to 2024-06-30"), 5000));
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof android.app.ProgressDialog && d.isShowing());
        }
        assertFalse(calc.isFinishing());
    }

    /**
     * A bill for water: the daily items over June (350), saved as they are; the customer's billing address shows on
     * the preview and on the saved bill opened from the ledger.
     */
    @Test
    public void generateBillWater() {
        seed("6"); // another account first: the customer's id on the stand-in is then not her id in the app
        CustomerDetailNewActivity detail = generate("6", WaterDashboardActivity.class, 350, "Address :- 12 Lake Lane");
        detail.findViewById(R.id.balnaceSheet).performClick();
        CustomerBalanceDisplay ledger = next(CustomerBalanceDisplay.class);
        androidx.recyclerview.widget.RecyclerView list = ledger.findViewById(R.id.lv_balance);
        assertTrue(poll(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity bill = next(com.cyrovia.cyrovia.WaterSupplier.WaterTransactionDisplay.class);
        assertTrue(Harness.texts(bill), poll(() -> shows(bill, "350") && shows(bill, "Address :- 12 Lake Lane"), 5000));
    }

    /**
     * A bill for water: an item amount of a lone "-" is refused in the edit dialog, and June billed by another
     * device while the preview is open: the refused save closes the progress and says so.
     */
    @Test
    public void generateBillWaterRefused() {
        seed("6");
        CustomerDetailNewActivity detail = open(WaterDashboardActivity.class);
        click(detail, R.id.tv_generate_bill);
        BalanceCalculateActivity calc = next(BalanceCalculateActivity.class);
        assertTrue(poll(() -> shows(calc, "31-May-24"), 5000));
        click(calc, R.id.fcd_bt_record_payment);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, "350"), 5000));
        click(calc, R.id.bdf_btn_edit_bill);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_item)).setText("Can");
        ((TextView) edit.findViewById(R.id.et_amount)).setText("-");
        edit.findViewById(R.id.iv_add_item).performClick();
        edit.findViewById(R.id.tv_add).performClick();
        assertEquals(calc.getString(R.string.enter_amount), ((TextView) edit.findViewById(R.id.et_amount)).getError().toString());
        ((TextView) edit.findViewById(R.id.et_item)).setText("");
        ((TextView) edit.findViewById(R.id.et_amount)).setText("");
        edit.dismiss();
        saveJuneBill();
        click(calc, R.id.bdf_btn_generate);
        assertTrue(poll(() -> message().equals("This customer is already billed up to 2024-06-30"), 5000));
        assertFalse(Utility.pd != null && Utility.pd.isShowing());
        assertFalse(calc.isFinishing());
        assertEquals(1, business.bills.live().size());
    }

    /** The bill of the customer (billing address "12 Lake Lane") generated from her screen; the preview shows total and text. */
    private CustomerDetailNewActivity generate(String role, Class<? extends Activity> dashboard, double total, String text) {
        seed(role);
        serverCustomer().data.addProperty("billing_address", "12 Lake Lane");
        CustomerDetailNewActivity detail = open(dashboard);
        click(detail, R.id.tv_generate_bill);
        BalanceCalculateActivity calc = next(BalanceCalculateActivity.class);
        assertTrue(poll(() -> shows(calc, "31-May-24") && shows(calc, "Jun"), 5000));
        click(calc, R.id.fcd_bt_record_payment);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, String.valueOf((int) total)) && shows(calc, text), 5000));
        click(calc, R.id.bdf_btn_generate);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == total, 5000));
        assertTrue(poll(() -> localBalance() == total, 5000));
        assertTrue(poll(() -> message().equals(calc.getString(R.string.details_update_success)), 5000));
        return detail;
    }

    /**
     * Billing and collecting for a collection agent (generate bill and collect payment permissions) of the cable owner: the
     * bill (300) and a payment of 310 go through the agent's endpoints and land on the owner's customer.
     */
    @Test
    public void agentBillAndPayment() {
        seed("5");
        String agent = Harness.newMobile();
        Seed.agent(server.store(), business, agent, "agent12", "MG Road", 75, 84);
        mobile = agent;
        CustomerDetailNewActivity detail = open(CADahsboardActivity.class);
        click(detail, R.id.tv_generate_bill);
        BalanceCalculateActivity calc = next(BalanceCalculateActivity.class);
        assertTrue(poll(() -> shows(calc, "31-May-24"), 5000));
        click(calc, R.id.fcd_bt_record_payment);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, "300"), 5000));
        click(calc, R.id.bdf_btn_generate);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == 300, 5000));
        CollectPaymentActivity pay = collect(detail);
        click(pay, R.id.tv_record);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == -10, 5000));
        assertTrue(poll(() -> shows(detail, "₹ -10"), 5000));
        click(detail, R.id.fcd_bt_record_payment);
        CollectPaymentActivity advance = next(CollectPaymentActivity.class);
        assertTrue(Harness.texts(advance), shows(advance, "Asha Rao has an advance of ₹ 10.0"));
    }

    /**
     * The bill preview of a new customer (the screen the add-subscription screens open through
     * Utility.goToBillPreview): the preview comes at once, and its image button saves the bill for the range shown.
     */
    @Test
    public void newCustomerBillPreview() {
        BalanceCalculateActivity calc = newCustomerPreview("3", HomePageActivity.class);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, "350"), 5000));
        click(calc, R.id.btn_msg_print);
        assertTrue(startedWithin(5000).getStringExtra("print").contains("350"));
        click(calc, R.id.btn_image_share);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == 350, 5000));
        assertEquals("2024-06-30", serverCustomer().str("last_bill_date"));
    }

    /** The bill preview of a new customer of a rent business is the plan's bill screen, as generating a bill shows: June at 300. */
    @Test
    public void newCustomerBillPreviewRent() {
        BalanceCalculateActivity calc = newCustomerPreview("15", CableDashboardActivity.class);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, "300") && shows(calc, "Gold Pack"), 5000));
        assertTrue(calc.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof CableBillNewFragment);
    }

    /** Opens the bill preview of the seeded customer as a new customer, from the role's dashboard. */
    private BalanceCalculateActivity newCustomerPreview(String role, Class<? extends Activity> dashboard) {
        seed(role);
        CustomerDetailNewActivity detail = open(dashboard);
        int local = detail.getIntent().getIntExtra(Utility.CUSTOMER_EXTRA_TAG, 0);
        Intent preview = new Intent(detail, BalanceCalculateActivity.class)
                .putExtra(Utility.CALCULATE_BALANCE_TAG, new com.cyrovia.cyrovia.model.CalculateBalanceTransfer(local, "Asha Rao", "2024-05-31", 0, 0))
                .putExtra("is_new_customer", true);
        return Harness.show(org.robolectric.Robolectric.buildActivity(BalanceCalculateActivity.class, preview));
    }

    /**
     * The latest bill from the customer screen's bill share, sent as text (SMS), as an image (a PNG of the
     * bill) and to WhatsApp as a one-page PDF holding that image.
     */
    @Test
    public void shareBill() throws Exception {
        BillShare share = billShare();
        click(share, R.id.btn_msg_share);
        Intent sms = started();
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("350"));
        click(share, R.id.btn_image_share);
        Intent image = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(image.getStringExtra(Intent.EXTRA_TEXT).contains("350"));
        Bitmap png = BitmapFactory.decodeStream(read(image.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(share.findViewById(R.id.bill_screen).getHeight(), png.getHeight());
        assertTrue(inked(png) > 500);
        click(share, R.id.btn_msg_whatsApp);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_whatsapp).performClick();
        Intent whatsApp = startedWithin(5000);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        PdfReader pdf = new PdfReader(read(whatsApp.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(1, pdf.getNumberOfPages());
        assertEquals(png.getHeight() + 75, pdf.getPageSize(1).getHeight(), 1);
    }

    /** The bill share for cable (BillShare with CableBillNewFragment): the latest bill of 300 shared as a PNG of the bill. */
    @Test
    public void shareBillCable() throws Exception {
        shareImage("5", CableDashboardActivity.class, BillShare.class, "300");
    }

    /** The bill share for water (WaterBillShare with WaterBillDisplayFragment): the latest bill of 350 shared as a PNG. */
    @Test
    public void shareBillWater() throws Exception {
        shareImage("6", WaterDashboardActivity.class, com.cyrovia.cyrovia.WaterSupplier.WaterBillShare.class, "350");
    }

    private void shareImage(String role, Class<? extends Activity> dashboard, Class<? extends Activity> screen, String total) throws Exception {
        seed(role);
        saveJuneBill();
        click(open(dashboard), R.id.iv_bill_share);
        Activity share = next(screen);
        assertTrue(Harness.texts(share), poll(() -> shows(share, total) && shows(share, "Asha Rao"), 5000));
        click(share, R.id.btn_image_share);
        Intent image = started().getParcelableExtra(Intent.EXTRA_INTENT);
        Bitmap png = BitmapFactory.decodeStream(read(image.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(share.findViewById(R.id.bill_screen).getHeight(), png.getHeight());
        assertTrue(inked(png) > 500);
    }

    /** A newspaper customer with a saved June bill of 350, shown from the customer screen's bill share. */
    private BillShare billShare() {
        seed("3");
        saveJuneBill();
        CustomerDetailNewActivity detail = open(HomePageActivity.class);
        click(detail, R.id.iv_bill_share);
        BillShare share = next(BillShare.class);
        assertTrue(Harness.texts(share), poll(() -> shows(share, "350"), 5000));
        return share;
    }

    /**
     * The bill printed from the bill share screen on a paired 2-inch printer: the print button (module
     * bt_printer) first offers the paired printers and connects, then prints each line as an ESC/POS raster
     * image; the menu's print sends the ASCII receipt; the other button (module com.elmerix) connects through its
     * own device list and prints after ESC @. The bill is only an extra item (Repair 40, December 2023, before the
     * paper starts) on a balance of 60: both receipts print the previous balance 60 and the total 100, as the screen.
     */
    @Test
    public void printBill() throws Exception {
        java.io.ByteArrayOutputStream paper = printer();
        seed("3");
        serverCustomer().data.addProperty("last_bill_date", "2023-11-30");
        Seed.bill(server.store(), business, customer, 60);
        Seed.call(server, business, "/api/balance/savebill", com.google.gson.JsonParser.parseString("{customer_id: " + customer
                + ", to_date: '2023-12-31', items: [{item_name: 'Repair', amount: 40}]}"));
        click(open(HomePageActivity.class), R.id.iv_bill_share);
        BillShare share = next(BillShare.class);
        assertTrue(Harness.texts(share), poll(() -> shows(share, "Repair") && shows(share, "₹ 60") && shows(share, "₹ 100"), 5000));
        click(share, R.id.btn_msg_print);
        PrintActivity print = next(PrintActivity.class);
        assertTrue(shows(print, "Asha Rao"));
        String figures = "Prev balance: 60\nTotal amount: 100\n";
        assertTrue(print.getIntent().getStringExtra("print"), print.getIntent().getStringExtra("print").replaceAll(" +", " ").contains(figures));
        click(print, R.id.tv_printUnicode);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(poll(() -> String.valueOf(print.getSupportActionBar().getSubtitle()).contains("00:11:22:33:44:55"), 5000));
        click(print, R.id.tv_printUnicode);
        byte[] raster = paper.toByteArray();
        assertArrayEquals(new byte[]{0x1B, 0x21, 0x00, 0x1D, 0x76, 0x30, 0, 48, 0}, java.util.Arrays.copyOf(raster, 9));
        paper.reset();
        shadowOf(print).clickMenuItem(R.id.action_print);
        String receipt = paper.toString("US-ASCII");
        assertTrue(receipt, receipt.contains("Asha Rao") && receipt.replaceAll(" +", " ").contains(figures) && receipt.endsWith("\n\n"));
        paper.reset();
        click(print, R.id.tv_printASCII);
        android.view.ViewGroup lists = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((android.widget.ListView) lists.getChildAt(1)).performItemClick(null, 0, 0);
        assertTrue(poll(() -> print.getString(R.string.printer_connected).contentEquals(print.getSupportActionBar().getSubtitle()), 5000));
        click(print, R.id.tv_printASCII);
        assertTrue(poll(() -> paper.toString().endsWith("\n\n"), 5000));
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 48, 0}, java.util.Arrays.copyOf(paper.toByteArray(), 8));
        print.onBackPressed();
    }

    /**
     * The print screen closed while the other button (module com.elmerix) is still connecting to the paired
     * printer: the printer's socket is closed, not left open once the connection completes.
     */
    @Test
    public void printScreenClosedWhileConnecting() throws Exception {
        printer();
        android.bluetooth.BluetoothSocket socket = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).blockConnect();
        click(billShare(), R.id.btn_msg_print);
        PrintActivity print = next(PrintActivity.class);
        click(print, R.id.tv_printASCII);
        android.view.ViewGroup lists = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((android.widget.ListView) lists.getChildAt(1)).performItemClick(null, 0, 0);
        assertTrue(poll(socket::isConnected, 5000));
        Harness.controller().pause().stop().destroy();
        shadowOf(socket).unblockConnect();
        assertFalse(poll(socket::isConnected, 1000));
    }

    /** A paired printer: Robolectric's Bluetooth adapter on, one bonded device; what the app writes to its socket is kept. */
    private static java.io.ByteArrayOutputStream printer() throws java.io.IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        android.bluetooth.BluetoothDevice device = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("BT Printer");
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(device));
        java.io.ByteArrayOutputStream paper = new java.io.ByteArrayOutputStream();
        shadowOf(device.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .setOutputStream(new java.io.PipedOutputStream() {
                    @Override
                    public void write(int b) {
                        paper.write(b);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) {
                        paper.write(b, off, len);
                    }
                });
        return paper;
    }

    /**
     * A payment online: 300 paid by UPI with a discount of 10, a comment and a signature, recorded against the June
     * bill of 350: the stand-in holds the payment (with the signature's URL) and the balance of 40, and so does
     * the app's database.
     */
    @Test
    public void recordPayment() {
        seed("3");
        saveJuneBill();
        CollectPaymentActivity pay = collect(open(HomePageActivity.class));
        assertTrue(Harness.texts(pay), shows(pay, "You need to collect ₹ 350.0 from \nAsha Rao") && shows(pay, "Paid amount in ₹") && shows(pay, "Discount in ₹"));
        click(pay, R.id.rl_payment_mode);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 9, 9);
        Harness.confirm();
        click(pay, R.id.rl_comment);
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("June paid");
        Harness.confirm();
        click(pay, R.id.rl_sign);
        android.app.Dialog signature = ShadowDialog.getLatestDialog();
        sign(signature.findViewById(R.id.signature_pad));
        Harness.confirm();
        assertTrue(poll(() -> ShadowDialog.getLatestDialog() != signature
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 5000));
        Harness.confirm();
        click(pay, R.id.tv_record);
        assertTrue(poll(pay::isFinishing, 5000));
        Table.Row payment = business.payments.live().get(0);
        assertEquals(310, payment.dbl("payment_amount"), 0.001);
        assertEquals(10, payment.dbl("discount_amount"), 0.001);
        assertEquals(4, payment.num("payment_mode"));
        assertEquals("June paid", payment.str("comment"));
        assertTrue(payment.str("image_url").endsWith(".png"));
        assertEquals(40, serverCustomer().dbl("balance_amount"), 0.001);
        assertTrue(poll(() -> localBalance() == 40, 5000));
        assertEquals("UPI", local(DbContract.customer_Entry.COLUMN_PAYMENT_MODE));
    }

    /**
     * A payment back-dated, on a paid plan (set in the stand-in by the test; the free plan offers the premium plan
     * instead, see paymentMistakes): the payment is recorded at 5 Jul 2024 9:30 picked in the date and time pickers.
     */
    @Test
    public void recordPaymentBackDated() {
        seed("3");
        saveJuneBill();
        business.profile.addProperty("plan_end_date", "2030-12-31");
        CollectPaymentActivity pay = collect(open(HomePageActivity.class));
        click(pay, R.id.rl_date);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 6, 5);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(100);
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(100);
        click(pay, R.id.tv_record);
        assertTrue(poll(() -> business.payments.live().size() == 1, 5000));
        assertTrue(business.payments.live().get(0).str("record_timestamp"), business.payments.live().get(0).str("record_timestamp").startsWith("2024-07-05 09:30"));
    }

    /**
     * A payment offline: the payment is kept in the app's database (payment and payment_backup) and the balance moves
     * there at once; the summary tab's sync sends it when the device is online again.
     */
    @Test
    public void recordPaymentOffline() {
        seed("3");
        saveJuneBill();
        CustomerDetailNewActivity detail = open(HomePageActivity.class);
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        CollectPaymentActivity pay = collect(detail);
        click(pay, R.id.tv_record);
        assertTrue(pay.isFinishing());
        assertEquals(40, localBalance(), 0.001);
        assertEquals(1, count(DbContract.payment_Entry.CONTENT_URI));
        assertEquals(1, count(DbContract.payment_Backup.CONTENT_URI));
        assertEquals(350, serverCustomer().dbl("balance_amount"), 0.001);
        shadowOf(cm).setActiveNetworkInfo(online);
        click(home, R.id.menu_summary);
        assertTrue(poll(() -> home.findViewById(R.id.iv_sync) != null && home.findViewById(R.id.iv_sync).isShown(), 5000));
        click(home, R.id.iv_sync);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == 40, 10000));
        assertEquals(310, business.payments.live().get(0).dbl("payment_amount"), 0.001);
        assertTrue(poll(() -> count(DbContract.payment_Entry.CONTENT_URI) == 0, 5000));
    }

    /**
     * The latest payment's receipt from the customer screen's receipt share, sent as text, as a PNG of the
     * receipt to another app, as a PDF to WhatsApp, and to the print screen.
     */
    @Test
    public void paymentReceipt() throws Exception {
        seed("3");
        saveJuneBill();
        pay200();
        CustomerDetailNewActivity detail = open(HomePageActivity.class);
        click(detail, R.id.iv_receipt_share);
        TransactionDisplay receipt = next(TransactionDisplay.class);
        assertTrue(Harness.texts(receipt), poll(() -> shows(receipt, "200") && shows(receipt, "Ravi"), 5000));
        click(receipt, R.id.btn_msg_share);
        assertTrue(started().getStringExtra("sms_body").contains("200"));
        click(receipt, R.id.btn_image_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_other).performClick();
        Intent image = startedWithin(5000).getParcelableExtra(Intent.EXTRA_INTENT);
        Bitmap png = BitmapFactory.decodeStream(read(image.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(receipt.findViewById(R.id.ll_bill).getHeight(), png.getHeight());
        assertTrue(inked(png) > 500);
        click(receipt, R.id.btn_msg_whatsApp);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_whatsapp).performClick();
        Intent whatsApp = startedWithin(5000);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(1, new PdfReader(read(whatsApp.getParcelableExtra(Intent.EXTRA_STREAM))).getNumberOfPages());
        click(receipt, R.id.btn_msg_print);
        assertTrue(startedWithin(5000).getStringExtra("print").contains("200"));
    }

    /**
     * The balance of 350 set to 500 with a reason, from the customer screen's add-balance menu; the
     * ledger's adjustment row opens the slip with that reason.
     */
    @Test
    public void adjustBalance() {
        adjustTo500("3", HomePageActivity.class, BalanceAdjustActivity.class);
    }

    /** The balance adjustment for cable (CableBalanceAdjustFragment, /api/cable/balance/adjust). */
    @Test
    public void adjustBalanceCable() {
        adjustTo500("5", CableDashboardActivity.class, com.cyrovia.cyrovia.CableOperator.CableBalanceAdjustActivity.class);
    }

    /** The balance adjustment for water (WaterBalanceAdjustFragment, /api/water/balance/adjust). */
    @Test
    public void adjustBalanceWater() {
        adjustTo500("6", WaterDashboardActivity.class, com.cyrovia.cyrovia.WaterSupplier.WaterBalanceAdjustActivity.class);
    }

    private void adjustTo500(String role, Class<? extends Activity> dashboard, Class<? extends Activity> host) {
        seed(role);
        double before = Seed.call(server, business, "/api/balance/savebill", juneBill()).getAsJsonObject().get("amount").getAsDouble();
        CustomerDetailNewActivity detail = open(dashboard);
        Activity adjust = menu(detail, R.id.ripple_adjust_balance, host);
        assertTrue(shows(adjust, String.valueOf((int) before)));
        Harness.type(adjust, R.id.et_new_balance, "500");
        Harness.type(adjust, R.id.et_change_reason, "Old dues");
        click(adjust, R.id.btn_save);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == 500, 5000));
        Table.Row row = business.transactions.live().get(business.transactions.live().size() - 1);
        assertEquals(3, row.num("txn_type_id"));
        assertEquals(500 - before, row.dbl("txn_amount"), 0.001);
        assertEquals("Old dues", row.str("comment"));
        assertTrue(poll(() -> localBalance() == 500, 5000));
        detail.findViewById(R.id.balnaceSheet).performClick();
        androidx.recyclerview.widget.RecyclerView list = next(CustomerBalanceDisplay.class).findViewById(R.id.lv_balance);
        assertTrue(poll(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 5000));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Class<? extends Activity> slipScreen = role.equals("6") ? com.cyrovia.cyrovia.WaterSupplier.WaterTransactionDisplay.class : TransactionDisplay.class;
        Activity slip = next(slipScreen);
        assertTrue(Harness.texts(slip), poll(() -> shows(slip, "Old dues"), 5000));
    }

    /**
     * An add-on bill of 75 for "Diwali special" raises the balance of 350 to 425; the app then shows
     * the slip with both balances, which is shared as an image and sent to the print screen.
     */
    @Test
    public void addOnBill() throws Exception {
        seed("3");
        saveJuneBill();
        Activity addOn = menu(open(HomePageActivity.class), R.id.ripple_addOnBill, AddOnBillActivity.class);
        Harness.type(addOn, R.id.et_txtAmount, "75");
        Harness.type(addOn, R.id.et_item, "Diwali special");
        assertTrue(shows(addOn, "425"));
        click(addOn, R.id.btn_save);
        TransactionDisplay slip = next(TransactionDisplay.class);
        assertEquals(425, serverCustomer().dbl("balance_amount"), 0.001);
        assertTrue(Harness.texts(slip), poll(() -> shows(slip, "425") && shows(slip, "350") && shows(slip, "Diwali special"), 5000));
        click(slip, R.id.btn_image_share);
        Intent image = started().getParcelableExtra(Intent.EXTRA_INTENT);
        Bitmap png = BitmapFactory.decodeStream(read(image.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(slip.findViewById(R.id.bill_screen).getHeight(), png.getHeight());
        click(slip, R.id.btn_msg_print);
        assertTrue(started().getStringExtra("printAscii").contains("425"));
        assertTrue(poll(() -> localBalance() == 425, 5000));
    }

    /**
     * The ledger of a customer with the June bill of 350 and 21 payments of 10 (22 rows, two pages of the
     * stand-in's 20), from the customer screen's balance sheet: the second page loads at the list's end; on a
     * paid plan (set in the stand-in by the test) a long press on row 3 then on row 1 narrows the selection to
     * rows 0-1: the ticks and the statement share take those two, and the delete removes the two newest payments
     * (balance 140 back to 160); the statement goes to WhatsApp as a PDF.
     */
    @Test
    public void ledger() throws Exception {
        seed("3");
        saveJuneBill();
        com.google.gson.JsonArray payments = new com.google.gson.JsonArray();
        for (int i = 1; i <= 21; i++) {
            JsonObject payment = new JsonObject();
            payment.addProperty("customer_id", customer);
            payment.addProperty("payment_amount", 10);
            payment.addProperty("paid_amount", 10);
            payment.addProperty("payment_mode", 1);
            payment.addProperty("record_timestamp", String.format("2024-07-%02d 09:00:00", i));
            payments.add(payment);
        }
        Seed.call(server, business, "/api/payments/store", payments);
        business.profile.addProperty("plan_end_date", "2030-12-31");
        CustomerDetailNewActivity detail = open(HomePageActivity.class);
        detail.findViewById(R.id.balnaceSheet).performClick();
        CustomerBalanceDisplay ledger = next(CustomerBalanceDisplay.class);
        androidx.recyclerview.widget.RecyclerView list = ledger.findViewById(R.id.lv_balance);
        assertTrue(poll(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20, 5000));
        list.scrollToPosition(19);
        assertTrue(poll(() -> list.getAdapter().getItemCount() == 22, 5000));
        list.scrollToPosition(21);
        assertTrue(Harness.texts(ledger), shows(ledger, "350"));
        list.scrollToPosition(0);
        assertTrue(shows(ledger, "140"));
        java.util.function.IntFunction<View> row = i -> {
            list.scrollToPosition(i);
            assertTrue(poll(() -> list.findViewHolderForAdapterPosition(i) != null, 5000));
            return list.findViewHolderForAdapterPosition(i).itemView;
        };
        java.util.function.IntPredicate ticked = i -> row.apply(i).findViewById(R.id.list_item_icon).getVisibility() == View.VISIBLE;
        row.apply(3).performLongClick();
        assertTrue(ticked.test(2) && ticked.test(3));
        row.apply(1).performLongClick();
        assertTrue(ticked.test(0) && ticked.test(1) && !ticked.test(2) && !ticked.test(3));
        click(ledger, R.id.tv_share);
        assertEquals(java.util.List.of(140.0, 150.0), com.cyrovia.cyrovia.Dialog.ShareWhatsappDialog.customerBalancesList
                .stream().map(com.cyrovia.cyrovia.model.CustomerBalance::getCurrent_balance).collect(java.util.stream.Collectors.toList()));
        ShadowDialog.getLatestDialog().dismiss();
        click(ledger, R.id.iv_delete);
        Harness.confirm();
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == 160, 5000));
        assertEquals(19, business.payments.live().size());
        Harness.confirm();
        assertTrue(poll(() -> list.getAdapter().getItemCount() == 20, 5000));
        click(ledger, R.id.tv_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_whatsapp).performClick();
        Intent whatsApp = startedWithin(5000);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        byte[] pdf = read(whatsApp.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes();
        assertEquals(2, new PdfReader(pdf).getNumberOfPages());
        assertTrue(poll(() -> localBalance() == 160, 5000));
    }

    /**
     * A renewal without payment: the customer's plan (Daily News, first rate 10) renewed from the day after her last
     * bill for 30 days: the stand-in bills 10 for 1 Jun to 1 Jul 2024. The plan spinner preselects Daily News
     * whichever of the screen's loaders (product list 0, subscription 2) delivers first, though Afternoon Times
     * (3) is listed before it.
     */
    @Test
    public void renewPlan() {
        RenewPlanActivity renew = renewScreen();
        for (int[] order : new int[][]{{0, 2}, {2, 0}}) {
            org.robolectric.android.controller.ActivityController<RenewPlanActivity> c = org.robolectric.Robolectric.buildActivity(RenewPlanActivity.class, renew.getIntent()).create();
            for (int id : order) {
                androidx.loader.content.Loader<Cursor> loader = androidx.loader.app.LoaderManager.getInstance(c.get()).getLoader(id);
                c.get().onLoadFinished(loader, ((androidx.loader.content.CursorLoader) loader).loadInBackground());
            }
            assertEquals("loaders " + order[0] + ", " + order[1], "Daily News", ((android.widget.Spinner) c.get().findViewById(R.id.sp_plans)).getSelectedItem());
            c.destroy();
        }
        assertEquals("Daily News", ((android.widget.Spinner) renew.findViewById(R.id.sp_plans)).getSelectedItem());
        click(renew, R.id.btn_renewWithoutPayment);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == 10, 5000));
        assertEquals("2024-07-01", serverCustomer().str("last_bill_date"));
        assertEquals("2024-06-01", business.bills.live().get(0).str("from_date"));
        assertTrue(poll(() -> message().contains("2024-07-01"), 5000));
    }

    /**
     * A renewal with payment: the total of 10 is recorded as a cash payment in the app's database (balance 0 there)
     * and the plan renewed; the summary's sync then sends the payment, and the stand-in's balance is 0 too.
     */
    @Test
    public void renewPlanWithPayment() {
        RenewPlanActivity renew = renewScreen();
        click(renew, R.id.btn_renewWithPayment);
        assertEquals(0, localBalance(), 0.001);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == 10, 5000));
        click(home, R.id.menu_summary);
        assertTrue(poll(() -> home.findViewById(R.id.iv_sync) != null && home.findViewById(R.id.iv_sync).isShown(), 5000));
        click(home, R.id.iv_sync);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == 0, 10000));
        assertEquals(10, business.payments.live().get(0).dbl("payment_amount"), 0.001);
    }

    /**
     * A renewal on another plan with a discount: 1 off is typed, then Afternoon Times (3) is picked in the plan
     * spinner and renewed with payment: the stand-in bills Afternoon Times and the cash payment is 3 - 1 = 2.
     */
    @Test
    public void renewOtherPlanWithDiscount() {
        RenewPlanActivity renew = renewScreen();
        Harness.type(renew, R.id.et_discount, "1");
        ((android.widget.Spinner) renew.findViewById(R.id.sp_plans)).setSelection(0);
        TextView price = renew.findViewById(R.id.tv_plan_price);
        assertTrue(poll(() -> price.getText().toString().equals(Utility.format_amount_in_cur(3)), 5000));
        click(renew, R.id.btn_renewWithPayment);
        assertEquals(2, Double.parseDouble(local("last_payment_amount")), 0.001);
        assertTrue(poll(() -> !business.bills.live().isEmpty(), 5000));
        assertEquals("Afternoon Times", business.bills.live().get(0).data.getAsJsonObject("bill").getAsJsonArray("products")
                .get(0).getAsJsonObject().get("product_name").getAsString());
    }

    /**
     * The renew plan screen of the newspaper customer billed up to 31 May 2024 (the business also sells
     * Afternoon Times at 3), its plan and price loaded.
     */
    private RenewPlanActivity renewScreen() {
        seed("3");
        Seed.rate(server.store(), business, Seed.product(server.store(), business, "Afternoon Times"), 3, 3);
        CustomerDetailNewActivity detail = open(HomePageActivity.class);
        click(detail, R.id.ripple_renew);
        RenewPlanActivity renew = next(RenewPlanActivity.class);
        assertTrue(Harness.texts(renew), poll(() -> shows(renew, "Daily News") && shows(renew, "01-Jun-24") && shows(renew, "10"), 5000));
        return renew;
    }

    /**
     * A cable customer renewed and paid in one step: the bill from today to the month's end is saved with
     * the bill screen's "renew and collect" button, the customer screen then opens the payment screen, and 200
     * is recorded against it.
     */
    @Test
    public void renewAndCollect() {
        seed("5");
        CustomerDetailNewActivity detail = open(CableDashboardActivity.class);
        click(detail, R.id.tv_renew_collect_pay);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        DialogRenewPayActivity renew = next(DialogRenewPayActivity.class);
        assertTrue(Harness.texts(renew), poll(() -> shows(renew, "Gold Pack"), 5000));
        click(renew, R.id.bdf_btn_generate_collectPay);
        assertTrue(poll(renew::isFinishing, 5000));
        Table.Row bill = business.bills.live().get(0);
        assertEquals(java.time.LocalDate.now().toString(), bill.str("from_date"));
        assertEquals(java.time.LocalDate.now().withDayOfMonth(java.time.LocalDate.now().lengthOfMonth()).toString(), bill.str("to_date"));
        double total = bill.dbl("total");
        assertEquals(total, serverCustomer().dbl("balance_amount"), 0.001);
        shadowOf(detail).receiveResult(request, shadowOf(renew).getResultCode(), shadowOf(renew).getResultIntent());
        CollectPaymentActivity pay = next(CollectPaymentActivity.class);
        Harness.type(pay, R.id.et_paid_amt, "200");
        click(pay, R.id.tv_record);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == Math.round((total - 200) * 100) / 100.0, 5000));
    }

    /**
     * Two cable customers whose period ends this month, picked with "select all" on the summary's
     * "Upcoming renewal" card, renewed together: the stand-in bills each for next month (300), and the sync
     * that follows brings the balances to the app.
     */
    @Test
    public void bulkRenew() {
        seed("5");
        String monthEnd = java.time.LocalDate.now().withDayOfMonth(java.time.LocalDate.now().lengthOfMonth()).toString();
        int other = Seed.customer(server.store(), business, "Vikram Shah", "Lake View");
        Seed.subscription(server.store(), business, other, business.products.live().get(0).id, 1, "2024-01-01");
        for (int id : new int[]{customer, other}) {
            business.customers.find(id).data.addProperty("last_bill_date", monthEnd);
            business.customers.find(id).data.addProperty("due_date", monthEnd);
        }
        Harness.logIn(mobile, "secret1");
        home = next(CableDashboardActivity.class);
        assertTrue(poll(() -> shows(home, "Vikram Shah"), 10000));
        click(home, R.id.menu_summary);
        assertTrue(poll(() -> shows(home, "Upcoming renewal"), 5000));
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, "Upcoming renewal");
        UpcomingRenewalActivity renewals = next(UpcomingRenewalActivity.class);
        assertTrue(poll(() -> shows(renewals, "Asha Rao") && shows(renewals, "Vikram Shah"), 5000));
        click(renewals, R.id.chk_select_ren);
        click(renewals, R.id.btn_renew);
        assertTrue(poll(renewals::isFinishing, 20000));
        for (int id : new int[]{customer, other}) {
            assertEquals(300, business.customers.find(id).dbl("balance_amount"), 0.001);
        }
        assertEquals(2, business.bills.live().size());
        assertTrue(poll(() -> localBalance() == 300, 5000));
    }

    /**
     * The bulk renewal from the "Upcoming renewal" tab with a date range: Asha Rao (billed to the 10th of next month) is
     * picked, next month is then set as the range, and only Vikram Shah (billed to the 20th) is picked and
     * renewed: the stand-in bills Vikram Shah alone.
     */
    @Test
    public void bulkRenewUpcomingInDateRange() {
        seed("5");
        java.time.LocalDate month = java.time.LocalDate.now().plusMonths(1);
        int other = Seed.customer(server.store(), business, "Vikram Shah", "Lake View");
        Seed.subscription(server.store(), business, other, business.products.live().get(0).id, 1, "2024-01-01");
        business.customers.find(customer).data.addProperty("last_bill_date", month.withDayOfMonth(10).toString());
        business.customers.find(other).data.addProperty("last_bill_date", month.withDayOfMonth(20).toString());
        Harness.logIn(mobile, "secret1");
        home = next(CableDashboardActivity.class);
        assertTrue(poll(() -> shows(home, "Vikram Shah"), 10000));
        click(home, R.id.menu_summary);
        assertTrue(poll(() -> shows(home, "Upcoming renewal"), 5000));
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, "Upcoming renewal");
        UpcomingRenewalActivity renewals = next(UpcomingRenewalActivity.class);
        ((com.google.android.material.tabs.TabLayout) renewals.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View upcoming = null;
        for (androidx.fragment.app.Fragment f : renewals.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cyrovia.cyrovia.NewUI.UpcomingRenewalFragment) upcoming = f.getView();
        }
        android.widget.ListView list = upcoming.findViewById(R.id.lv_summary_collection);
        assertTrue(poll(() -> row(list, "Asha Rao") >= 0 && row(list, "Vikram Shah") >= 0, 5000));
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "Asha Rao"), 0);
        click(renewals, R.id.dateFilter);
        android.app.Dialog range = ShadowDialog.getLatestDialog();
        for (int[] pick : new int[][]{{R.id.dv_from_date, 1}, {R.id.dv_to_date, month.lengthOfMonth()}}) {
            range.findViewById(pick[0]).performClick();
            android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(month.getYear(), month.getMonthValue() - 1, pick[1]);
            date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Harness.idle(100);
        }
        android.widget.ListAdapter before = list.getAdapter();
        range.findViewById(R.id.tv_update).performClick();
        assertTrue(poll(() -> list.getAdapter() != before && row(list, "Vikram Shah") >= 0, 5000));
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "Vikram Shah"), 0);
        upcoming.findViewById(R.id.btn_renew).performClick();
        assertTrue(poll(renewals::isFinishing, 20000));
        assertEquals(1, business.bills.live().size());
        assertEquals(other, business.bills.live().get(0).num("customer_id"));
    }

    /** The position of the customer's row in the renewal list, or -1. */
    private static int row(android.widget.ListView list, String name) {
        com.cyrovia.cyrovia.Adapter.UpcomingRenewalAdapter adapter = (com.cyrovia.cyrovia.Adapter.UpcomingRenewalAdapter) list.getAdapter();
        for (int row = 0; adapter.getCursor() != null && row < adapter.getCount(); row++) {
            if (!adapter.isSection(row) && name.equals(((Cursor) adapter.getItem(row)).getString(1))) return row;
        }
        return -1;
    }

    /**
     * The bulk renewal from the summary's "Expired renewal" card (CollectionSummaryActivity, reached by the card's action): the
     * cable customer billed up to May 2024 is picked with a long press and renewed, and the stand-in bills June.
     */
    @Test
    public void bulkRenewExpired() {
        seed("5");
        serverCustomer().data.addProperty("due_date", "2024-05-31");
        Harness.logIn(mobile, "secret1");
        home = next(CableDashboardActivity.class);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        click(home, R.id.menu_summary);
        assertTrue(poll(() -> shows(home, "Expired renewal"), 5000));
        Harness.clickRow(home, R.id.recycler_summary, R.id.tv_summary_name, "Expired renewal");
        Intent action = startedWithin(5000);
        assertEquals("com.cyrovia.cyrovia.NewUI.CollectionSummaryActivity", action.getAction());
        CollectionSummaryActivity expired = Harness.show(org.robolectric.Robolectric.buildActivity(CollectionSummaryActivity.class, action));
        assertTrue(poll(() -> shows(expired, "Asha Rao"), 5000));
        android.widget.ListView list = expired.findViewById(R.id.lv_summary_collection);
        int row = 0;
        while (((com.cyrovia.cyrovia.Adapter.CollectionSummaryAdapter) list.getAdapter()).isSection(row)) {
            row++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        click(expired, R.id.btn_renew);
        assertTrue(poll(expired::isFinishing, 20000));
        assertEquals(300, serverCustomer().dbl("balance_amount"), 0.001);
        assertEquals("2024-06-30", serverCustomer().str("last_bill_date"));
    }

    /**
     * Mistakes the bill screens check for, on a customer with no bill or payment yet (free plan): sharing the
     * bill or the receipt says there is none; an edited item with an amount but no name is refused; deleting a
     * ledger entry offers the premium plan.
     */
    @Test
    public void billMistakes() {
        seed("3");
        CustomerDetailNewActivity detail = open(HomePageActivity.class);
        click(detail, R.id.iv_bill_share);
        assertTrue(poll(() -> message().equals("No bill has been generated for this customer yet"), 5000));
        Harness.confirm();
        click(detail, R.id.iv_receipt_share);
        TransactionDisplay receipt = next(TransactionDisplay.class);
        assertTrue(poll(() -> message().equals("No payment has been recorded for this customer yet"), 5000));
        click(detail, R.id.tv_generate_bill);
        BalanceCalculateActivity calc = next(BalanceCalculateActivity.class);
        assertTrue(poll(() -> shows(calc, "31-May-24"), 5000));
        click(calc, R.id.fcd_bt_record_payment);
        assertTrue(poll(() -> shows(calc, "350"), 5000));
        click(calc, R.id.bdf_btn_edit_bill);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_amount)).setText("40");
        edit.findViewById(R.id.tv_add).performClick();
        assertEquals(calc.getString(R.string.label_product_desc), ((TextView) edit.findViewById(R.id.et_item)).getError().toString());
        assertTrue(edit.isShowing() && !shows(calc, "390"));
        detail.findViewById(R.id.balnaceSheet).performClick();
        CustomerBalanceDisplay ledger = next(CustomerBalanceDisplay.class);
        click(ledger, R.id.iv_delete);
        assertEquals(ledger.getString(R.string.premium_feature), message());
    }

    /**
     * Mistakes the payment and balance screens check for: a payment of 0, back-dating a payment on the free
     * plan, an adjustment without a reason, a renewal without a number of days. Nothing reaches the stand-in.
     */
    @Test
    public void paymentMistakes() {
        seed("3");
        saveJuneBill();
        CustomerDetailNewActivity detail = open(HomePageActivity.class);
        CollectPaymentActivity pay = collect(detail);
        Harness.type(pay, R.id.et_paid_amt, "0");
        Harness.type(pay, R.id.et_dis_amt, "");
        Harness.type(pay, R.id.et_paid_amt, "0");
        click(pay, R.id.tv_record);
        assertEquals(pay.getString(R.string.zero_payment), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!pay.isFinishing() && business.payments.live().isEmpty());
        click(pay, R.id.rl_date);
        assertEquals(pay.getString(R.string.premium_feature), message());
        Activity adjust = menu(detail, R.id.ripple_adjust_balance, BalanceAdjustActivity.class);
        Harness.type(adjust, R.id.et_new_balance, "500");
        click(adjust, R.id.btn_save);
        assertTrue(message().startsWith(adjust.getString(R.string.enter_reason_of_change)));
        click(detail, R.id.ripple_renew);
        RenewPlanActivity renew = next(RenewPlanActivity.class);
        Harness.type(renew, R.id.et_numberOfDays, "");
        assertEquals(renew.getString(R.string.pleaseentervalidnumberofdays), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(350, serverCustomer().dbl("balance_amount"), 0.001);
    }

    /** The print's checks: with Bluetooth off the app asks to switch it on; with no paired printer or no Bluetooth it says so. */
    @Test
    public void printerMistakes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        BillShare share = billShare();
        click(share, R.id.btn_msg_print);
        PrintActivity print = next(PrintActivity.class);
        click(print, R.id.tv_printUnicode);
        assertEquals(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(print).getNextStartedActivityForResult().intent.getAction());
        shadowOf(adapter).setEnabled(true);
        click(print, R.id.tv_printUnicode);
        assertEquals("No paired printer: pair it in the Bluetooth settings", String.valueOf(print.getSupportActionBar().getSubtitle()));
        print.onBackPressed();
        // a phone without Bluetooth
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        click(share, R.id.btn_msg_print);
        PrintActivity bare = next(PrintActivity.class);
        bare.getSupportActionBar().setSubtitle(null);
        com.cyrovia.cyrovia.bt_printer.BluetoothPrinter.INSTANCE.showDeviceList(null);
        Harness.idle(100);
        assertEquals("Bluetooth is not available", String.valueOf(bare.getSupportActionBar().getSubtitle()));
    }

    /** Opens the customer screen's add-balance menu (a tooltip) and picks a row; returns the screen it starts. */
    private <T extends Activity> T menu(CustomerDetailNewActivity detail, int row, Class<T> type) {
        click(detail, R.id.fcd_tv_adjust_balance);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        return next(type);
    }

    /** The record payment screen of the customer, a discount of 10 typed, then 300 as paid. */
    private CollectPaymentActivity collect(CustomerDetailNewActivity detail) {
        assertTrue(poll(() -> detail.findViewById(R.id.fcd_bt_record_payment).hasOnClickListeners(), 5000));
        click(detail, R.id.fcd_bt_record_payment);
        CollectPaymentActivity pay = next(CollectPaymentActivity.class);
        Harness.type(pay, R.id.et_dis_amt, "10");
        Harness.type(pay, R.id.et_paid_amt, "300");
        return pay;
    }

    private static int count(android.net.Uri table) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static android.widget.EditText editText(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText e = editText(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Draws a stroke across the signature pad as a finger would. */
    private static void sign(View pad) {
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 40, 0));
        for (int x = 30; x < 300; x += 10) {
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + x, android.view.MotionEvent.ACTION_MOVE, x, 40 + x / 5f, 0));
        }
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, 300, 100, 0));
    }

    /** The message of the dialog showing last. */
    private static String message() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    private static Intent started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen or app started", i);
        return i;
    }

    private static Intent startedWithin(long millis) {
        Intent[] found = new Intent[1];
        assertTrue("no screen or app started", poll(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis));
        return found[0];
    }

    @org.junit.After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        Harness.end();
    }

    /**
     * Stands in for MediaStore, which Robolectric lacks: its content resolver answers the app's inserts with
     * .../1, .../2, ...; what the app writes to those images is kept here.
     */
    private void mediaStore() {
        for (int i = 1; i <= 3; i++) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            android.net.Uri uri = android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + i);
            pictures.put(uri, out);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(uri, out);
        }
    }

    /** What a shared Uri holds: a picture kept by mediaStore(), or the file behind content://com.mydomain.fileprovider/cache/... */
    private java.io.InputStream read(android.net.Uri uri) throws java.io.IOException {
        if (pictures.containsKey(uri)) {
            return new java.io.ByteArrayInputStream(pictures.get(uri).toByteArray());
        }
        assertEquals("com.mydomain.fileprovider", uri.getAuthority());
        assertEquals("cache", uri.getPathSegments().get(0));
        return new java.io.FileInputStream(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(),
                uri.getPath().substring("/cache/".length())));
    }

    /** Pixels that are not near white: the drawn text and lines. */
    private static int inked(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if ((b.getPixel(x, y) & 0xff) < 128) n++;
            }
        }
        return n;
    }

    /** The customer's row in the app's database, column by name. */
    private String local(String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DbContract.customer_Entry.CONTENT_URI,
                new String[]{column}, DbContract.customer_Entry.COLUMN_SERVER_CUSTOMER_ID + " = ?", new String[]{String.valueOf(customer)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private double localBalance() {
        return Double.parseDouble(local(DbContract.customer_Entry.COLUMN_BALANCE_AMOUNT));
    }
}
