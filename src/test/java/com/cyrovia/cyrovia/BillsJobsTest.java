package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.cyrovia.cyrovia.data.DbContract;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;
import com.cyrovia.cyrovia.NewsPaper.BalanceCalculateActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;
import standin.Business;
import standin.Seed;
import standin.Table;

/** Bills, payments, receipts, adjustments, the ledger and renewals of a customer (jobs F1-F12). */
@RunWith(RobolectricTestRunner.class)
public class BillsJobsTest {
    private BackEnd server;
    private Business business;
    private int customer;

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /**
     * Logs in as a new account of the role whose customer Asha Rao takes 2 of Daily News (Sunday 10, other
     * days 5; for cable 1 of Gold Pack at 300 a month) since January 2024 and is billed up to 31 May 2024;
     * opens her detail screen from the customer list.
     */
    private CustomerDetailNewActivity customer(String role, Class<? extends Activity> dashboard) {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        customer = Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        business.customers.find(customer).data.addProperty("last_bill_date", "2024-05-31");
        boolean cable = role.equals("5");
        int product = Seed.product(server.store(), business, cable ? "Gold Pack" : "Daily News");
        Seed.rate(server.store(), business, product, cable ? 51 : 32, cable ? 300 : 10, "2024-01-01");
        for (int day = 33; day <= 38 && !cable; day++) {
            Seed.rate(server.store(), business, product, day, 5, "2024-01-01");
        }
        Seed.subscription(server.store(), business, customer, product, cable ? 1 : 2, "2024-01-01");
        Harness.logIn(mobile, "secret1");
        Activity home = next(dashboard);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        Harness.clickListRow(home, R.id.lv_user, "Asha Rao");
        CustomerDetailNewActivity detail = next(CustomerDetailNewActivity.class);
        assertTrue(poll(() -> detail.findViewById(R.id.tv_generate_bill).hasOnClickListeners(), 5000));
        return detail;
    }

    private Table.Row serverCustomer() {
        return business.customers.find(customer);
    }

    /**
     * F1 (and issue 5's check): June 2024 has 5 Sundays and 25 other days, so 2 x (5 x 10 + 25 x 5) = 350;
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

    /** F1 for cable: the month's fixed price, saved as it is. */
    @Test
    public void generateBillCable() {
        CustomerDetailNewActivity detail = customer("5", CableDashboardActivity.class);
        click(detail, R.id.tv_generate_bill);
        BalanceCalculateActivity calc = next(BalanceCalculateActivity.class);
        assertTrue(poll(() -> shows(calc, "31-May-24") && shows(calc, "Jun"), 5000));
        click(calc, R.id.fcd_bt_record_payment);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, "300"), 5000));
        click(calc, R.id.bdf_btn_generate);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == 300, 5000));
        assertTrue(poll(() -> localBalance() == 300, 5000));
    }

    /** F1 for water: the daily items over June, saved as they are. */
    @Test
    public void generateBillWater() {
        CustomerDetailNewActivity detail = customer("6", WaterDashboardActivity.class);
        click(detail, R.id.tv_generate_bill);
        BalanceCalculateActivity calc = next(BalanceCalculateActivity.class);
        assertTrue(poll(() -> shows(calc, "31-May-24") && shows(calc, "Jun"), 5000));
        click(calc, R.id.fcd_bt_record_payment);
        assertTrue(Harness.texts(calc), poll(() -> shows(calc, "350"), 5000));
        click(calc, R.id.bdf_btn_generate);
        assertTrue(poll(() -> serverCustomer().dbl("balance_amount") == 350, 5000));
        assertTrue(poll(() -> localBalance() == 350, 5000));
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
