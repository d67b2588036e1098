package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.cyrovia.cyrovia.ShopManager.ShopCustomerDetailActivity;
import com.cyrovia.cyrovia.ShopManager.ShopDahsboardActivity;
import com.cyrovia.cyrovia.data.DbContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** The shopkeeper's credit book (M1-M7): customers, their entries, statements, bills and receipts. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    private BackEnd server;
    private Business shop;
    private int asha;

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
        Seed.shopEntry(server.store(), shop, asha, 4, 500, "2026-03-02");
        Harness.logIn(mobile, "secret1");
        ShopDahsboardActivity home = next(ShopDahsboardActivity.class);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    /** A shop customer as the app's add screen sends one: the address as delivery and billing address, no second mobile. */
    private int customer(String name, String address) {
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
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "(+) ₹ 500"), 5000));
        return detail;
    }

    private static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d.findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " in the dialog");
        v.performClick();
        Harness.idle(100);
    }

    private static String localName(int localId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DbContract.customer_Entry.CONTENT_URI,
                new String[]{"full_name"}, "_id = " + localId, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void customerListAndSearch() {
        ShopDahsboardActivity home = shop();
        assertTrue(shows(home, "Vikram Shah"));
        Harness.type(home, R.id.et_searchSection, "lake");
        assertTrue(poll(() -> !shows(home, "Asha Rao"), 5000));
        assertTrue(shows(home, "Vikram Shah"));
        Harness.type(home, R.id.et_searchSection, "");
        customer("Meena Iyer", "Park Street");
        com.cyrovia.cyrovia.NewsPaper.Utility.customerIndex(home);
        assertTrue(poll(() -> shows(home, "Meena Iyer"), 10000));
        assertTrue(shows(home, "Asha Rao"));
    }

    @Test
    public void customerHistoryCallSmsFollowUpAndPaymentLink() {
        ShopCustomerDetailActivity detail = asha(shop());
        assertTrue(shows(detail, "₹ 500"));
        click(detail, R.id.ll_callSC);
        clickInDialog(R.id.fcd_tv_mobile1);
        Intent dial = Harness.outside(Intent.ACTION_DIAL);
        assertEquals("tel:9800000001", dial.getDataString());
        click(detail, R.id.ll_msgSC);
        clickInDialog(R.id.ll_msg);
        Intent sms = Harness.outside(Intent.ACTION_VIEW);
        assertEquals("sms:9800000001", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Asha Rao"));
        click(detail, R.id.followUp);
        ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_followup)).setText("Call on Friday");
        clickInDialog(R.id.tv_save_now);
        assertTrue(poll(() -> "Call on Friday".equals(shop.customers.find(asha).str("follow_up_comments")), 5000));
        click(detail, R.id.ll_paymentSC);
        assertTrue(poll(() -> Harness.dialogText().contains("Online payment is not available"), 5000));
    }
}
