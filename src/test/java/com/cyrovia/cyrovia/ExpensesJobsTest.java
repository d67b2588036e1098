/*
 * Drives the cable account's expenses screen end to end under Robolectric. Each test seeds one
 * account through expenses(), which logs in, opens the screen from the action tab and waits for
 * the first rows. The test then works the list, the add screen or the range dialog, and checks
 * both what the screens show and what the back end's tables hold. The seeded amounts fix every sum
 * the tests expect. The limit field must be set before expenses() runs, because it is read while
 * seeding. Harness moves the main looper, so every wait goes through poll rather than sleeping.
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

import android.view.View;
import android.widget.ListView;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.ExpenseActivity;
import com.cyrovia.cyrovia.NewsPaper.AddExpenseActivity;
import com.cyrovia.cyrovia.NewsPaper.ExpenseDetailActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** The expenses of the action tab: the list with its filters, delete and Excel, adding one. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesJobsTest {
    /**
     * The shared back end from Harness.server(), fetched before each test; its store is seeded
     * here and read later to check saves and deletes.
     */
    private BackEnd server;
    /**
     * The account seeded by expenses(); tests read its profile and expense table after acting on
     * the screens.
     */
    private Business business;
    /**
     * The id the back end gave the 5000 Rent expense, used after a delete to prove the record is
     * gone.
     */
    private int rent;
    /** Set by a test before expenses(): the free plan's customer limit is 1 (the account has 1 customer). */
    private boolean limit;

    /**
     * Runs after each test even when it fails, so open screens and pending calls are finished
     * before the next test seeds its account.
     */
    @After
    public void tearDown() {
        Harness.end();
    }

    /**
     * Points the app at the shared back end and marks the device online before any test logs in.
     */
    @Before
    public void setUp() {
        server = Harness.server();
    }

    /**
     * A cable account that spent 450 on Fuel (Diesel) and 5000 on Rent (Shop rent) today and 8000 on Salary last
     * month; its expenses screen, opened from the action tab's card.
     */
    private ExpenseActivity expenses() {
        // A number no earlier test used, so each test seeds a separate account on the shared back
        // end.
        String mobile = Harness.newMobile();
        // Role "5" makes the login land on CableDashboardActivity, which next() below waits for.
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        // Set after the account exists but before login, so the profile the app fetches already
        // carries the limit; with one customer seeded, the limit is already reached.
        if (limit) business.profile.addProperty("customers_limit", 1);
        String now = LocalDate.now() + " 10:00:00";
        Seed.expense(server.store(), business, "Fuel", 450, now, "Diesel");
        rent = Seed.expense(server.store(), business, "Rent", 5000, now, "Shop rent");
        // Day 5 exists in every month, so this row always falls in the previous month and only
        // appears under the last-month range.
        Seed.expense(server.store(), business, "Salary", 8000, LocalDate.now().minusMonths(1).withDayOfMonth(5) + " 10:00:00", "Ravi");
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        // The customer name appearing means the dashboard finished its first load, which may take
        // up to 10 seconds.
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        click(home, R.id.menu_action);
        click(home, R.id.card_add_expense);
        ExpenseActivity list = next(ExpenseActivity.class);
        // On failure, the assertion message lists the screen's visible texts.
        assertTrue(Harness.texts(list), poll(() -> shows(list, "Diesel"), 5000));
        return list;
    }

    @Test
    public void expenseList() {
        ExpenseActivity list = expenses();
        assertTrue(poll(() -> shows(list, "Shop rent"), 5000));
        assertFalse(shows(list, "Ravi"));
        // The current month gives 450 + 5000 = 5,450, and the total adds last month's 8000 for
        // 13,450. endsWith ignores whatever label or currency sign comes before the number.
        assertTrue(Harness.texts(list), ((android.widget.TextView) list.findViewById(R.id.tv_monthly_expense)).getText().toString().endsWith("5,450"));
        assertTrue(((android.widget.TextView) list.findViewById(R.id.tv_total_expense)).getText().toString().endsWith("13,450"));
        // category chips
        Harness.clickRow(list, R.id.filter, R.id.name, "Rent");
        assertTrue(poll(() -> !shows(list, "Diesel"), 5000));
        assertTrue(shows(list, "Shop rent"));
        Harness.clickRow(list, R.id.filter, R.id.name, "All");
        assertTrue(poll(() -> shows(list, "Diesel") && shows(list, "Shop rent"), 5000));
        // search
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                ((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_searchE).getActionView();
        // The query is lowercase and submitted at once; the Fuel row must still match, so the
        // filter ignores case.
        search.setQuery("diesel", true);
        assertTrue(poll(() -> !shows(list, "Shop rent") && shows(list, "Diesel"), 5000));
        // date range: last month
        View close = search.findViewById(androidx.appcompat.R.id.search_close_btn);
        // The first click empties the query text; after both clicks the unfiltered list must come
        // back, as checked next.
        close.performClick();
        close.performClick();
        assertTrue(poll(() -> shows(list, "Shop rent"), 5000));
        // Tapping the range total opens the range dialog; choosing last month must show the salary
        // row and drop today's rows.
        click(list, R.id.tv_range_total);
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_range_lastMonth).performClick();
        assertTrue(Harness.texts(list), poll(() -> shows(list, "Ravi"), 5000));
        assertFalse(shows(list, "Diesel"));
        // a row opens its detail
        ListView rows = list.findViewById(R.id.lv_expense);
        // Clicks the main area of every laid-out row; next() then takes the first detail screen
        // the app started.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.ll_main) != null) rows.getChildAt(i).findViewById(R.id.ll_main).performClick();
        }
        ExpenseDetailActivity detail = next(ExpenseDetailActivity.class);
        // The amount is shown with a thousands separator.
        assertTrue(shows(detail, "Salary") && shows(detail, "Ravi") && shows(detail, "8,000"));
    }
    @Test
    public void deleteAndExportExpenses() {
        ExpenseActivity list = expenses();
        assertTrue(poll(() -> shows(list, "Shop rent"), 5000));
        ListView rows = list.findViewById(R.id.lv_expense);
        // Finds the Rent row by its comment text and taps only that row's delete icon.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.tv_comment) != null && "Shop rent".contentEquals(((android.widget.TextView) row.findViewById(R.id.tv_comment)).getText())) {
                row.findViewById(R.id.iv_delete).performClick();
            }
        }
        // Presses the positive button of the confirmation; nothing is deleted until it is pressed.
        Harness.confirm();
        assertTrue(poll(() -> !shows(list, "Shop rent"), 5000));
        assertTrue(shows(list, "Diesel"));
        // The record must be gone on the back end as well, not only from the list.
        assertEquals(null, business.expenses.find(rent));
        click(list, R.id.tv_download);
        // The download started by tv_download is fetched and its sheet is read as text through
        // ReportsJobsTest's helpers.
        String sheet = ReportsJobsTest.sheet(ReportsJobsTest.download(ReportsJobsTest.startedDownload()));
        // The sheet follows the list: the deleted rent and last month's salary must both be
        // absent.
        assertTrue(sheet, sheet.contains("Diesel") && sheet.contains("450") && !sheet.contains("Shop rent") && !sheet.contains("Ravi"));
    }

    /** Opens the add screen from the expenses screen and picks the category once the stand-in's list came. */
    private AddExpenseActivity addScreen(ExpenseActivity list, String category) {
        click(list, R.id.tv_add_expense);
        AddExpenseActivity add = next(AddExpenseActivity.class);
        android.widget.Spinner categories = add.findViewById(R.id.spinner1);
        // Categories arrive asynchronously; selecting before the adapter is set would pick
        // nothing.
        assertTrue(poll(() -> categories.getAdapter() != null, 5000));
        // Matches by equals on each adapter item; if no item matches, the spinner keeps its
        // default selection.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (category.equals(categories.getAdapter().getItem(i))) categories.setSelection(i);
        }
        // Lets the spinner's selection callback run before the caller types.
        Harness.idle(100);
        return add;
    }

    @Test
    public void addExpenseWithPhoto() throws Exception {
        ExpenseActivity list = expenses();
        AddExpenseActivity add = addScreen(list, "Electricity");
        Harness.type(add, R.id.et_paid_amt, "1200");
        Harness.type(add, R.id.ed_comment, "December bill");
        // the photo, from the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(add, R.id.rl_sign);
        ShadowDialog.getLatestDialog().findViewById(R.id.fcd_tv_camera).performClick();
        android.content.Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The Uri the camera would write to; it must come from the app's file provider.
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.mydomain.fileprovider", output.getAuthority());
        // Writes a 60x40 JPEG into the cache's image folder, playing the camera's part before the
        // result arrives.
        try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(add.getCacheDir(), "image/image.jpg"))) {
            android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK with no data Intent, as a camera does when it saved to EXTRA_OUTPUT.
        shadowOf(add).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, add.findViewById(R.id.imageview).getVisibility());
        click(add, R.id.tv_add_expense);
        // The save includes the photo upload, hence the longer wait.
        assertTrue(poll(add::isFinishing, 10000));
        // The newest live row is the one this save created.
        standin.Table.Row saved = business.expenses.live().get(business.expenses.live().size() - 1);
        assertEquals("Electricity", saved.str("category"));
        assertEquals(1200, saved.dbl("amount"), 0.001);
        assertEquals("December bill", saved.str("comment"));
        assertTrue(saved.str("image").endsWith(".jpg"));
        // The uploaded image must sit in the back end's file folder, taken from the system
        // property or its default, with nonzero size.
        assertTrue(new java.io.File(System.getProperty("standin.files", "target/standin-files"), saved.str("image")).length() > 0);
        click(list, R.id.tv_range_total);
        // The current-month range must include the new row.
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_range_currentMonth).performClick();
        assertTrue(poll(() -> shows(list, "December bill"), 5000));
    }

    @Test
    public void expenseMistakes() {
        ExpenseActivity list = expenses();
        AddExpenseActivity add = addScreen(list, "Fuel");
        // With no amount, the error appears on the amount field rather than in a toast.
        click(add, R.id.tv_add_expense);
        assertEquals(add.getString(R.string.type_amount_msg), ((android.widget.EditText) add.findViewById(R.id.et_paid_amt)).getError().toString());
        // The return value is ignored; current() fetches the screen just shown.
        addScreen(list, "Other");
        AddExpenseActivity other = (AddExpenseActivity) Harness.current();
        Harness.type(other, R.id.et_paid_amt, "100");
        click(other, R.id.tv_add_expense);
        // With category Other and an amount, the missing type is reported by a toast.
        assertEquals(other.getString(R.string.type_expense_type), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing() || other.isFinishing());
        // Still the three seeded expenses, so neither attempt saved anything.
        assertEquals(3, business.expenses.live().size());
        // a date range of more than a year
        click(list, R.id.tv_range_total);
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        // Kept to prove that the rejected pick leaves the from date unchanged.
        String from = ((android.widget.TextView) filter.findViewById(R.id.rf_tv_from_date_value)).getText().toString();
        filter.findViewById(R.id.ll_from_date).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate longAgo = LocalDate.now().minusYears(2);
        // DatePickerDialog months are zero-based, hence the minus one.
        picker.updateDate(longAgo.getYear(), longAgo.getMonthValue() - 1, longAgo.getDayOfMonth());
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(100);
        // A two-year span exceeds the one-year limit, so a toast rejects it.
        assertEquals(list.getString(R.string.selectDatesInYearRange), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(from, ((android.widget.TextView) filter.findViewById(R.id.rf_tv_from_date_value)).getText().toString());
        // the range's length is counted on the calendar dates picked
        assertEquals(java.util.Calendar.JANUARY, new com.cyrovia.cyrovia.model.DateGeneral(2026, 1, 31).getCorrectCal().get(java.util.Calendar.MONTH));
    }

    @Test
    public void customerLimitStopsNewExpenses() {
        // Must be set before expenses() seeds the profile.
        limit = true;
        ExpenseActivity list = expenses();
        click(list, R.id.tv_add_expense);
        // The limit alert appears instead of the add screen.
        assertEquals(list.getString(R.string.toRequestMoreCustomers), ReportsJobsTest.alertMessage());
        // next() consumed the Intents up to the expenses screen, so any later start would appear
        // here; null means the add screen never opened.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
