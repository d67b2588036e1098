/*
 * Drives the product and plan screens of each dashboard under Robolectric. Each test seeds an
 * account on the test back end, logs in, and works the screens through taps, typing, toolbar menu
 * items and dialogs. It then checks both the app's local rows, read through the content provider
 * by local, and the back end's live rows. The helpers walk the view tree to find toolbars, list
 * rows, calendar days and filter chips, and they lay lists out at fixed sizes so that row views
 * exist. business holds the account seeded by the current test, and npHome holds the newspaper
 * dashboard kept by npDetailWithRate. Most checks poll, because sync and loaders finish after the
 * tap.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CableOperator.CablePlanRateEdit;
import com.cyrovia.cyrovia.CableOperator.UpdateCablePlanDetailActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanNameDescEdit;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanRateEdit;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanStatusEdit;
import com.cyrovia.cyrovia.NewUI.AddProductNewActivity;
import com.cyrovia.cyrovia.NewUI.ChangeCustomerStatusActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewUI.DeleteProductsActivity;
import com.cyrovia.cyrovia.NewUI.PlanFilterActivity;
import com.cyrovia.cyrovia.NewUI.UpdateBucketListActivity;
import com.cyrovia.cyrovia.NewsPaper.ProductwiseCustomerDetails;
import com.cyrovia.cyrovia.NewsPaper.UserHolidaysActivity;
import com.cyrovia.cyrovia.Dialog.AddHardwareDetailDialog;
import com.cyrovia.cyrovia.NewUI.ProductDetailNewActivity;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.NewsPaper.ProductDescEdit;
import com.cyrovia.cyrovia.NewsPaper.ProductExtraRateEdit;
import com.cyrovia.cyrovia.NewsPaper.ProductRateEdit;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;
import standin.Business;
import standin.Seed;
import standin.Table;

/** The product and plan catalogue: lists, add, detail, edits, delete, holidays, hardware. */
@RunWith(RobolectricTestRunner.class)
public class ProductsJobsTest {
    private BackEnd server;
    /**
     * Account seeded by whichever helper the test calls last; serverProduct and the back-end
     * assertions read its tables.
     */
    private Business business;
    /**
     * Set only by npDetailWithRate; productMistakesAreRefused goes back to this dashboard to reach
     * its add button.
     */
    private HomePageActivity npHome;

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** Logs in as a new account of the role holding the products; opens the plans tab of its dashboard. */
    private <T extends Activity> T plans(String role, Class<T> type, int tab, String... products) {
        // At least one product name is needed: products[0] is the one waited for, and an empty
        // list would throw on that index.
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        for (String p : products) Seed.product(server.store(), business, p);
        Harness.logIn(mobile, "secret1");
        T home = next(type);
        click(home, tab);
        // Seeing the first product shows that the sync has filled the tab; the failure message
        // lists every text on the screen.
        assertTrue(Harness.texts(home), poll(() -> shows(home, products[0]), 10000));
        return home;
    }

    /** The item of the screen's toolbar menu. */
    static MenuItem menu(Activity a, int id) {
        // Idles briefly first, then looks the item up. It returns null when the menu has no such
        // id, and it throws when the screen has no Toolbar, because toolbar then returns null.
        Harness.idle(50);
        return toolbar(a.getWindow().getDecorView()).getMenu().findItem(id);
    }

    private static Toolbar toolbar(View v) {
        // Depth-first search that returns the first Toolbar in child order, or null when the tree
        // holds none.
        if (v instanceof Toolbar) return (Toolbar) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                Toolbar t = toolbar(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void browseSearchSelectProducts() {
        HomePageActivity home = plans("3", HomePageActivity.class, R.id.menu_product, "Times", "Hindu", "Mint");
        assertTrue(shows(home, "Hindu") && shows(home, "Mint"));
        ((SearchView) menu(home, R.id.action_search_product).getActionView()).setQuery("Hin", false);
        // The query filters the list: the row that does not match disappears, while the matching
        // row stays.
        assertTrue(poll(() -> !shows(home, "Times"), 5000));
        assertTrue(shows(home, "Hindu"));
        ((SearchView) menu(home, R.id.action_search_product).getActionView()).setQuery("", false);
        // Clearing the query brings the full list back.
        assertTrue(poll(() -> shows(home, "Times"), 5000));
        ListView list = home.findViewById(R.id.lv_product);
        // Calls the long-click listener directly on the second row, which enters selection mode
        // with that row checked and shows Delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        assertTrue(menu(home, R.id.action_delete).isVisible());
        assertEquals(1, list.getCheckedItemCount());
        // Tapping the only checked row again unchecks it, which ends selection and hides Delete.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertFalse(menu(home, R.id.action_delete).isVisible());
        selectAll(home, list);
    }

    /** After a long press, "Select all" checks every row; tapped again it clears them and hides "Delete". */
    static void selectAll(Activity home, ListView list) {
        // A long press on the first row starts selection, so the select-all item is there to
        // choose.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        choose(home, R.id.action_select_all);
        // Needs at least two rows, so that a full checked count proves more than the pressed row
        // was checked.
        assertTrue(list.getCount() > 1);
        assertEquals(list.getCount(), list.getCheckedItemCount());
        choose(home, R.id.action_select_all);
        assertEquals(0, list.getCheckedItemCount());
        assertFalse(menu(home, R.id.action_delete).isVisible());
    }

    @Test
    public void browseSelectWaterPlans() {
        WaterDashboardActivity home = plans("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L", "Can 10L");
        selectAll(home, home.findViewById(R.id.lv_product));
    }

    /** Clicks the row of a ListView whose text shows text. */
    static void clickListRow(Activity a, int listId, String text) {
        // Polls because the list may not exist yet or may not hold the row until its data loads;
        // rowOf lays the list out on each try.
        assertTrue(poll(() -> a.findViewById(listId) != null && rowOf(a.findViewById(listId), text) >= 0, 5000));
        ListView list = a.findViewById(listId);
        int i = rowOf(list, text);
        // Passes the row view, its position and its adapter id, so the screen's item listener
        // fires as it would for a tap.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        Harness.idle(50);
    }

    private static int rowOf(ListView list, String text) {
        // Measuring and laying out at 480 by 4000 pixels makes the adapter create child views.
        // Only the rows within that height are searched, and the index returned is a child index;
        // it equals the adapter position only while the list sits at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) return i;
        }
        return -1;
    }

    static String textOf(View v) {
        // Joins the text of every TextView in the subtree, each followed by " | ", so contains can
        // match inside one view or across the joiner.
        StringBuilder out = new StringBuilder();
        for (android.widget.TextView t : all(v, android.widget.TextView.class)) out.append(t.getText()).append(" | ");
        return out.toString();
    }

    /** The local product row of that name, as the column asked. */
    static String local(String table, String column, String where, String... args) {
        // Queries the app's provider under the table's path, projecting the one column, which may
        // also be an SQL expression such as count(*) or a cast. A null where reads all rows. The
        // first row's value is returned as a string, or null when no row matches, and the cursor
        // is closed even if reading fails.
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                android.net.Uri.parse("content://com.cyrovia.cyrovia/" + table), new String[]{column}, where, args, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private Table.Row serverProduct(String name) {
        // Scans the back end's live products for an exact name match; returns null until the sync
        // has sent that product.
        for (Table.Row r : business.products.live()) if (r.str("name").equals(name)) return r;
        return null;
    }

    /** Opens the detail of a (synced) product from the newspaper plans tab. */
    private ProductDetailNewActivity npDetail(String name) {
        // clickListRow waits for the named row, so the product only has to arrive with the first
        // sync.
        HomePageActivity home = plans("3", HomePageActivity.class, R.id.menu_product, name);
        clickListRow(home, R.id.lv_product, name);
        return next(ProductDetailNewActivity.class);
    }

    @Test
    public void addProductWithRate() {
        HomePageActivity home = plans("3", HomePageActivity.class, R.id.menu_product, "Times");
        click(home, R.id.tv_add_productListNewsPaper);
        AddProductNewActivity add = next(AddProductNewActivity.class);
        Harness.type(add, R.id.et_product_name, "Deccan Herald");
        // Only the field rate_Date32 is filled, yet the check below expects seven local rate rows
        // of 6 from it.
        Harness.type(add, R.id.rate_Date32, "6");
        click(add, R.id.btn_save);
        ProductDetailNewActivity detail = next(ProductDetailNewActivity.class);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Deccan Herald"), 5000));
        assertEquals("7", local("product_rate", "count(*)", "rate_amount = 6"));
        // Waits for the back end to receive the product before reading its id. The seven back-end
        // rates must carry that id, and the local row's server_pid must equal it, which links the
        // two stores.
        assertTrue(poll(() -> serverProduct("Deccan Herald") != null, 10000));
        int id = serverProduct("Deccan Herald").id;
        assertTrue(poll(() -> business.rates.live().stream().filter(r -> r.num("product_id") == id && r.dbl("rate") == 6).count() == 7, 10000));
        assertEquals(String.valueOf(id), local("product", "server_pid", "product_name = ?", "Deccan Herald"));
    }

    @Test
    public void productDetail() {
        ProductDetailNewActivity detail = npDetailWithRate("Hindu", 5);
        // The seeded rate 5 must show on the detail along with the name.
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Hindu") && shows(detail, "5"), 5000));
        // The current weekday rates are listed, though an older rate has ended.
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Monday"), 5000));
    }

    private ProductDetailNewActivity npDetailWithRate(String name, double rate) {
        // Seeds a newspaper account (role "3") with one product. It first seeds a fixed rate of
        // rate - 1 whose dates have already ended, then the given rate on each of the frequencies
        // 32 to 38. It logs in, keeps the dashboard in npHome and opens the product's detail. With
        // rate 5, the ended rate is 4 and seven rows of 5 follow.
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "3", "Star Services");
        int id = Seed.product(server.store(), business, name);
        // A fixed rate that ended before the weekday rates began.
        Seed.rate(server.store(), business, id, rate - 1, 2);
        // get(0) is the rate just seeded, because it is the account's first. Its start and end
        // dates are moved into the past, so the rate has ended.
        business.rates.live().get(0).data.addProperty("rate_start_date", "2009-01-01");
        business.rates.live().get(0).data.addProperty("rate_end_date", "2009-12-31");
        for (int f = 32; f <= 38; f++) Seed.rate(server.store(), business, id, f, rate, 2);
        Harness.logIn(mobile, "secret1");
        HomePageActivity home = next(HomePageActivity.class);
        npHome = home;
        click(home, R.id.menu_product);
        clickListRow(home, R.id.lv_product, name);
        return next(ProductDetailNewActivity.class);
    }

    @Test
    public void renameProduct() {
        ProductDetailNewActivity detail = npDetailWithRate("Hindu", 5);
        click(detail, R.id.tv_edit_details);
        ProductDescEdit edit = next(ProductDescEdit.class);
        // Waits until the field holds the loaded name, so the typing comes after the screen has
        // read the product.
        assertTrue(poll(() -> "Hindu".contentEquals(((android.widget.TextView) edit.findViewById(R.id.et_product_name)).getText()), 5000));
        Harness.type(edit, R.id.et_product_name, "The Hindu");
        Harness.type(edit, R.id.et_product_desc, "Morning daily");
        click(edit, R.id.btn_save);
        // The local row is found by its new description, so a match proves that both fields were
        // saved together; the back end must hold both as well.
        assertTrue(poll(() -> "The Hindu".equals(local("product", "product_name", "product_desc = ?", "Morning daily")), 5000));
        assertEquals("The Hindu", business.products.live().get(0).str("name"));
        assertEquals("Morning daily", business.products.live().get(0).str("description"));
    }

    @Test
    public void changeRatesFromDate() {
        ProductDetailNewActivity detail = npDetailWithRate("Hindu", 5);
        click(detail, R.id.tv_edit_rate);
        ProductRateEdit edit = next(ProductRateEdit.class);
        assertTrue(poll(() -> "5".contentEquals(((android.widget.TextView) edit.findViewById(R.id.rate_Date32)).getText()), 5000));
        // Month-wise mode is chosen so that the twelve fields rate_Date39 to rate_Date50 are used.
        // Each field is looked up by a name built from its number.
        click(edit, R.id.rb_month_wise);
        for (int month = 39; month <= 50; month++) {
            Harness.type(edit, edit.getResources().getIdentifier("rate_Date" + month, "id", edit.getPackageName()), "150");
        }
        click(edit, R.id.btn_save);
        // Afterwards the product has exactly twelve local rates, all of them 150, so every earlier
        // rate, the ended one included, is gone there. The back end holds twelve rates of 150 and
        // none of the seeded 5.
        assertTrue(poll(() -> "12".equals(local("product_rate", "count(*)", "rate_amount = 150")), 5000));
        assertEquals("12", local("product_rate", "count(*)", null));
        assertEquals(12, business.rates.live().stream().filter(r -> r.dbl("rate") == 150).count());
        assertEquals(0, business.rates.live().stream().filter(r -> r.dbl("rate") == 5).count());
    }

    @Test
    public void deliveryChargeOrDiscount() {
        ProductDetailNewActivity detail = npDetailWithRate("Hindu", 5);
        click(detail, R.id.tv_edit_extra_rate);
        ProductExtraRateEdit edit = next(ProductExtraRateEdit.class);
        // The amount is typed as 20; choosing discount is expected to store it as -20.
        Harness.type(edit, R.id.per_et_del_chrg_mnth, "20");
        click(edit, R.id.rb_discount);
        ((android.widget.Spinner) edit.findViewById(R.id.aepr_sp_month_view)).setSelection(0);
        ((android.widget.Spinner) edit.findViewById(R.id.aepr_sp_year_view)).setSelection(2027 - 2010);
        // The month spinner's index 0 picks the first month. The year spinner's index is the year
        // minus the first year it lists, which gives 17 here.
        click(edit, R.id.btn_save);
        // The cast makes the stored real compare as "-20". The failure message is read once,
        // before polling starts.
        assertTrue(local("product", "delivery_charge_in_cur", null), poll(() -> "-20".equals(local("product", "cast(delivery_charge_in_cur as int)", null)), 5000));
        // January 2027 on: the discount starts on 2027-01-01.
        assertEquals(1, business.extras.live().size());
        // The single back-end range must start on the first day of the chosen month and carry the
        // negative charge.
        Table.Row range = business.extras.live().get(0);
        assertEquals("2027-01-01", range.str("start_date"));
        assertEquals(-20, range.dbl("delivery_charge_in_cur"), 0);
    }

    @Test
    public void deactivateProductFromDate() {
        ProductDetailNewActivity detail = npDetailWithRate("Hindu", 5);
        click(detail, R.id.tv_edit_status);
        ChangeCustomerStatusActivity status = next(ChangeCustomerStatusActivity.class);
        // Idles so that the calendar is built before a day is searched for.
        Harness.idle(300);
        // Day 28 is taken because every month has one.
        tapDay(status, 28);
        // Marking inactive opens a dialog; its update button, found on the latest dialog, confirms
        // the change.
        click(status, R.id.tv_inactive);
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_update).performClick();
        // A status row on the back end, and the screen now offering mark active, show that the
        // change took.
        assertTrue(poll(() -> business.statuses.live().size() > 0, 5000));
        assertTrue(Harness.texts(status), poll(() -> shows(status, status.getString(R.string.label_mark_active)), 5000));
    }

    /** Taps the day of the shown month on the screen's calendar. */
    static void tapDay(Activity a, int day) {
        // Takes the first CustomCalendarView and clicks the first day cell whose first text line
        // equals the number; a cell may hold more lines after a newline. With no calendar on the
        // screen, find returns null, all yields nothing, and the same error is thrown.
        com.stacktips.view.CustomCalendarView cal = find(a.getWindow().getDecorView(), com.stacktips.view.CustomCalendarView.class);
        for (com.cyrovia.cyrovia.widget.DayTextView d : all(cal, com.cyrovia.cyrovia.widget.DayTextView.class)) {
            String t = d.getText().toString().split("\n")[0];
            if (t.equals(String.valueOf(day))) {
                d.performClick();
                Harness.idle(50);
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    static <V> V find(View v, Class<V> type) {
        // First match in depth-first, parent-before-children order, or null.
        List<V> found = all(v, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <V> List<V> all(View v, Class<V> type) {
        // Adds the view itself when it has the type, then each child's matches in order; a null
        // view yields an empty list.
        List<V> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(all(((android.view.ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    @Test
    public void browseSearchCablePlans() {
        CableDashboardActivity home = plans("5", CableDashboardActivity.class, R.id.menu_plan, "Gold Pack", "Silver Pack");
        androidx.recyclerview.widget.RecyclerView all = home.findViewById(R.id.rv_all);
        // Counts adapter items rather than views, so the check does not depend on layout.
        assertTrue(poll(() -> all.getAdapter().getItemCount() == 2, 5000));
        // The lower-case query still matches the plan, so the search ignores case.
        Harness.type(home, R.id.et_searchAll, "gold");
        assertTrue(poll(() -> all.getAdapter().getItemCount() == 1, 5000));
        assertTrue(shows(home, "Gold Pack"));
        Harness.clickRow(home, R.id.rv_all, R.id.list_item_ProdName_textview, "Gold Pack");
        ProductDetailNewActivity detail = next(ProductDetailNewActivity.class);
        assertTrue(poll(() -> shows(detail, "Gold Pack"), 5000));
    }

    @Test
    public void browseSearchSelectIspPlans() {
        CableDashboardActivity home = plans("11", CableDashboardActivity.class, R.id.menu_plan, "Fiber 100", "Fiber 50");
        ((SearchView) menu(home, R.id.action_search_product).getActionView()).setQuery("100", false);
        assertTrue(poll(() -> !shows(home, "Fiber 50"), 5000));
        ((SearchView) menu(home, R.id.action_search_product).getActionView()).setQuery("", false);
        assertTrue(poll(() -> shows(home, "Fiber 50"), 5000));
        ListView list = home.findViewById(R.id.lv_product);
        // Role "11" uses the ListView with long-press selection, unlike role "5", which uses the
        // RecyclerView.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertTrue(menu(home, R.id.action_delete).isVisible());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(menu(home, R.id.action_delete).isVisible());
        // Laid out, the adapter leaves the cursor on a row. Back on the screen, the loaders hand their kept cursors on
        // before the fresh load of onResume; select all reads the ids they give.
        rowOf(list, "Fiber 50");
        // Resume is held back until select all has run, so the checked ids come from the kept
        // cursors rather than from a fresh load; resume follows afterwards.
        Harness.controller().pause().stop().restart().start();
        selectAll(home, list);
        Harness.controller().resume();
    }

    /** Logs in as a new account of the role with a product of that name and rate; opens its detail from the plans tab. */
    private ProductDetailNewActivity detail(String role, Class<? extends Activity> dashboard, int tab, String name, int frequency, double rate, int billType) {
        // Seeds no extra product fields.
        return detail(role, dashboard, tab, name, frequency, rate, billType, p -> { });
    }

    /** As above, the product's server fields first set by fields. */
    private ProductDetailNewActivity detail(String role, Class<? extends Activity> dashboard, int tab, String name, int frequency, double rate, int billType,
                                            java.util.function.Consumer<com.google.gson.JsonObject> fields) {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        int id = Seed.product(server.store(), business, name);
        // The fields are edited before the rate and the login, so the first sync carries them.
        fields.accept(business.products.find(id).data);
        Seed.rate(server.store(), business, id, frequency, rate, billType);
        Harness.logIn(mobile, "secret1");
        Activity home = next(dashboard);
        click(home, tab);
        // Role "5" lists its plans in the rv_all RecyclerView and needs the row shown before
        // clickRow; the other roles use the lv_product ListView, which clickListRow waits for
        // itself.
        if (role.equals("5")) {
            assertTrue(poll(() -> shows(home, name), 5000));
            Harness.clickRow(home, R.id.rv_all, R.id.list_item_ProdName_textview, name);
        } else {
            clickListRow(home, R.id.lv_product, name);
        }
        ProductDetailNewActivity detail = next(ProductDetailNewActivity.class);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, name), 5000));
        return detail;
    }

    @Test
    public void waterPlanDetail() {
        // Frequency 32 with rate 30 and bill type 2; the detail must show the 30.
        ProductDetailNewActivity detail = detail("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L", 32, 30, 2);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "30"), 5000));

    }

    @Test
    public void cablePlanDetail() {
        ProductDetailNewActivity detail = detail("5", CableDashboardActivity.class, R.id.menu_plan, "Gold Pack", 51, 250, 4);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "250"), 5000));
    }

    @Test
    public void renameWaterPlan() {
        ProductDetailNewActivity detail = detail("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L", 32, 30, 2, p -> {
            p.addProperty("description", "Chilled can");
            p.addProperty("delivery_charge_in_cur", 5);
        });
        click(detail, R.id.tv_edit_details);
        ProductDescEdit edit = next(ProductDescEdit.class);
        assertTrue(poll(() -> "Can 20L".contentEquals(((android.widget.TextView) edit.findViewById(R.id.et_product_name)).getText()), 5000));
        Harness.type(edit, R.id.et_product_name, "Can 20 Litre");
        click(edit, R.id.btn_save);
        // The local match also requires the description, the active flag and the delivery charge 5
        // to be unchanged, so only a row whose rename left the rest of the plan as seeded matches.
        assertTrue(poll(() -> "Can 20 Litre".equals(local("product", "product_name", "product_desc = ? and active_yn = 1 and delivery_charge_in_cur = 5", "Chilled can")), 5000));
        Table.Row plan = business.products.live().get(0);
        assertEquals("Can 20 Litre", plan.str("name"));
        assertEquals("Chilled can", plan.str("description"));
        assertEquals(1, plan.num("active_yn"));
        assertEquals(5, plan.dbl("delivery_charge_in_cur"), 0);
    }

    /** The plan-name screen, started with the local id it reads: the category chosen is sent and kept, the rest of the plan stays. */
    @Test
    public void changeWaterPlanCategory() {
        plans("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L");
        // The screen is started directly, with the product's local _id as the extra; that id is
        // read from the provider by name.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), WaterPlanNameDescEdit.class)
                .putExtra(com.cyrovia.cyrovia.NewsPaper.Utility.PRODUCT_EXTRA_TAG, Integer.parseInt(local("product", "_id", "product_name = ?", "Can 20L")));
        WaterPlanNameDescEdit edit = Harness.start(WaterPlanNameDescEdit.class, intent);
        assertTrue(poll(() -> "Can 20L".contentEquals(((android.widget.TextView) edit.findViewById(R.id.et_product_name)).getText()), 5000));
        ((android.widget.Spinner) edit.findViewById(R.id.sp_category)).setSelection(2);
        click(edit, R.id.btn_save);
        // Spinner position 2 is expected to save category_id 3, locally and on the back end, with
        // the plan still active.
        assertTrue(poll(() -> "3".equals(local("product", "category_id", "product_name = ? and active_yn = 1", "Can 20L")), 5000));
        assertEquals(3, business.products.live().get(0).num("category_id"));
        assertEquals(1, business.products.live().get(0).num("active_yn"));
    }

    @Test
    public void changeWaterPlanRates() {
        ProductDetailNewActivity detail = detail("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L", 32, 30, 2);
        click(detail, R.id.tv_edit_rate);
        WaterPlanRateEdit edit = next(WaterPlanRateEdit.class);
        assertTrue(poll(() -> "30".contentEquals(((android.widget.TextView) edit.findViewById(R.id.rate_Date32)).getText()), 5000));
        // Each step's button shows only on the current step. Next moves from step 0 to 1 and Back
        // returns to 0; Skip jumps to step 2, and Back there returns to 1.
        step(edit, R.id.stepper_0, "Next");
        step(edit, R.id.stepper_1, "Back");
        step(edit, R.id.stepper_0, "Skip");
        step(edit, R.id.stepper_2, "Back");
        for (int day = 32; day <= 38; day++) {
            Harness.type(edit, edit.getResources().getIdentifier("rate_Date" + day, "id", edit.getPackageName()), "35");
        }
        // Done on step 1 moves to step 2: Done is gone from step 1 and Back shows on step 2.
        step(edit, R.id.stepper_1, "Done");
        assertFalse(Harness.texts(edit.findViewById(R.id.stepper_1)).contains("Done"));
        assertTrue(Harness.texts(edit.findViewById(R.id.stepper_2)).contains("Back"));
        click(edit, R.id.btn_save);
        // Seven local rates of 35 replace the seeded 30, and the back end likewise holds seven
        // rates of 35 and none of 30.
        assertTrue(poll(() -> "7".equals(local("product_rate", "count(*)", "rate_amount = 35")), 5000));
        assertEquals(7, business.rates.live().stream().filter(r -> r.dbl("rate") == 35).count());
        assertEquals(0, business.rates.live().stream().filter(r -> r.dbl("rate") == 30).count());
    }

    @Test
    public void changeWaterPlanFixedRate() {
        // Frequency 51 with bill type 4 loads the single rate_fix field instead of the day fields.
        ProductDetailNewActivity detail = detail("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L", 51, 300, 4);
        click(detail, R.id.tv_edit_rate);
        WaterPlanRateEdit edit = next(WaterPlanRateEdit.class);
        assertTrue(poll(() -> "300".contentEquals(((android.widget.TextView) edit.findViewById(R.id.rate_fix)).getText()), 5000));
        Harness.type(edit, R.id.rate_fix, "350");
        click(edit, R.id.btn_save);
        assertTrue(poll(() -> business.rates.live().stream().anyMatch(r -> r.dbl("rate") == 350), 5000));
    }

    /** Taps the button of a stepper's step, which shows only while that step is the current one. */
    private static void step(Activity a, int stepper, String text) {
        ArrayList<View> shown = new ArrayList<>();
        a.findViewById(stepper).findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view inside the stepper must carry the text; zero or two matches fail with
        // every screen text in the message.
        assertEquals(text + " in " + Harness.texts(a), 1, shown.size());
        shown.get(0).performClick();
        Harness.idle(50);
    }

    @Test
    public void deactivateWaterPlanFromDate() {
        ProductDetailNewActivity detail = detail("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L", 32, 30, 2);
        click(detail, R.id.tv_edit_status);
        WaterPlanStatusEdit edit = next(WaterPlanStatusEdit.class);
        // Idles so that the screen has loaded before saving with its defaults.
        Harness.idle(200);
        click(edit, R.id.btn_save);
        assertTrue(poll(() -> "0".equals(local("product_status", "active_yn", null)), 5000));
        assertEquals(0, business.products.live().get(0).num("active_yn"));
        // No progress dialog may be left showing after the save.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof android.app.ProgressDialog && d.isShowing());
        // The detail screen behind must show the end-date label once the status is in.
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, detail.getString(R.string.label_end_date)), 5000));
    }

    @Test
    public void changeCablePlanRate() {
        ProductDetailNewActivity detail = detail("11", CableDashboardActivity.class, R.id.menu_plan, "Fiber 100", 51, 500, 4);
        click(detail, R.id.tv_edit_rate);
        CablePlanRateEdit edit = next(CablePlanRateEdit.class);
        Harness.type(edit, R.id.et_planRate, "550");
        click(edit, R.id.btn_save);
        // Both the local rate at frequency 51 and the product's channel_price become 550, and the
        // back end still holds a single rate row, now at 550.
        assertTrue(poll(() -> "550".equals(local("product_rate", "cast(rate_amount as int)", "frequency_id = 51")), 5000));
        assertEquals("550", local("product", "cast(channel_price as int)", null));
        assertEquals(1, business.rates.live().size());
        assertEquals(550, business.rates.live().get(0).dbl("rate"), 0);
    }

    @Test
    public void updateCablePlanNameRateAndCharge() throws Exception {
        ProductDetailNewActivity detail = detail("5", CableDashboardActivity.class, R.id.menu_plan, "Gold Pack", 51, 250, 4);
        click(detail, R.id.tv_edit_extra_rate);
        UpdateCablePlanDetailActivity edit = next(UpdateCablePlanDetailActivity.class);
        assertTrue(poll(() -> "250".contentEquals(((android.widget.TextView) edit.findViewById(R.id.et_planPrice)).getText()), 5000));
        // The start date the screen shows is kept, to compare later with the new rate's start on
        // the back end.
        String shown = ((android.widget.TextView) edit.findViewById(R.id.tv_start_date)).getText().toString();
        Harness.type(edit, R.id.et_planName, "Gold HD");
        Harness.type(edit, R.id.et_planPrice, "300.0");
        // Back from the plan's customers: the typed values stay.
        click(edit, R.id.lo_product_customers);
        // Finishing the customers screen and resuming the edit screen returns to it as a back
        // press would.
        next(ProductwiseCustomerDetails.class).finish();
        Harness.resume(edit);
        assertEquals("300.0", ((android.widget.TextView) edit.findViewById(R.id.et_planPrice)).getText().toString());
        click(edit, R.id.tv_updateCablePlan);
        // Updating is expected to end the screen.
        assertTrue(poll(edit::isFinishing, 5000));
        Table.Row plan = business.products.live().get(0);
        assertEquals("Gold HD", plan.str("name"));
        // The back end's additional_rate stays 0 after the update.
        assertEquals(0, plan.dbl("additional_rate"), 0);
        assertTrue(poll(() -> "Gold HD".equals(local("product", "product_name", null)), 5000));
        // The new rate of 300 carries the same open end date, locally and on the back end.
        assertTrue(poll(() -> "300".equals(local("product_rate", "cast(rate_amount as int)", "end_date = ?", "9999-12-31")), 5000));
        assertTrue(business.rates.live().stream().anyMatch(r -> r.dbl("rate") == 300 && r.str("rate_end_date").equals("9999-12-31")));
        // The new rate starts on the date the screen showed.
        String start = business.rates.live().stream().filter(r -> r.dbl("rate") == 300).findFirst().get().str("rate_start_date");
        // format_date_ui_from_db puts the back end's date into the screen's format, so equal
        // strings mean the same day.
        assertEquals(shown, com.cyrovia.cyrovia.NewsPaper.Utility.format_date_ui_from_db(start));
        // Back on the plan's detail, the new price shows, not the one that ended.
        android.widget.TextView price = detail.findViewById(R.id.tv_main_cablePlanRate);
        // Two local rate rows remain, the old one and the new, and the price view must show 300.
        assertTrue(price.getText().toString(), poll(() -> "2".equals(local("product_rate", "count(*)", null)) && price.getText().toString().contains("300"), 5000));
    }

    /** Picks the item of the screen's toolbar menu as a user taps it. */
    static void choose(Activity a, int id) {
        Harness.idle(50);
        // performIdentifierAction runs the item's action as a tap would. The idle before lets the
        // menu exist, and the one after lets the action's work run.
        toolbar(a.getWindow().getDecorView()).getMenu().performIdentifierAction(id, 0);
        Harness.idle(100);
    }

    @Test
    public void deleteProducts() {
        HomePageActivity home = plans("3", HomePageActivity.class, R.id.menu_product, "Times", "Hindu");
        ListView list = home.findViewById(R.id.lv_product);
        // rowOf lays the list out first, so getChildAt returns that row's view.
        int row = rowOf(list, "Times");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        choose(home, R.id.action_delete);
        Harness.confirm();
        // The local row must be gone, the back end must keep only the other product, and selection
        // mode must have ended.
        assertTrue(poll(() -> local("product", "_id", "product_name = ?", "Times") == null, 5000));
        assertEquals(1, business.products.live().size());
        assertEquals("Hindu", business.products.live().get(0).str("name"));
        assertFalse(menu(home, R.id.action_delete).isVisible());
    }

    @Test
    public void deleteWaterPlans() {
        WaterDashboardActivity home = plans("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L", "Can 10L");
        ListView list = home.findViewById(R.id.lv_product);
        int row = rowOf(list, "Can 10L");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        choose(home, R.id.action_delete);
        Harness.confirm();
        assertTrue(poll(() -> local("product", "_id", "product_name = ?", "Can 10L") == null, 5000));
        assertEquals("Can 20L", business.products.live().get(0).str("name"));
        // The selection ends with the delete: the menu is back to search, no id is kept for another delete.
        assertFalse(menu(home, R.id.action_delete).isVisible());
        assertTrue(menu(home, R.id.action_search_product).isVisible());
    }

    @Test
    public void deleteCablePlans() {
        CableDashboardActivity home = plans("5", CableDashboardActivity.class, R.id.menu_plan, "Gold Pack", "Silver Pack");
        // For role "5", Delete opens a separate screen rather than selecting rows in place.
        choose(home, R.id.action_delete);
        DeleteProductsActivity delete = next(DeleteProductsActivity.class);
        // The plans show once the free-channels section is opened.
        click(delete, R.id.tv_freeChannels);
        assertTrue(poll(() -> shows(delete, "Silver Pack"), 5000));
        Harness.clickRow(delete, R.id.rv_free_channels, R.id.tv_product_name, "Silver Pack");
        androidx.recyclerview.widget.RecyclerView rv = delete.findViewById(R.id.rv_free_channels);
        // Only the rows laid out as children are searched; the tv_add view of the matching row
        // ticks it.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            if ("Silver Pack".contentEquals(((android.widget.TextView) r.findViewById(R.id.tv_product_name)).getText())) r.findViewById(R.id.tv_add).performClick();
        }
        click(delete, R.id.tv_delete_planCable);
        Harness.confirm();
        // The back end keeps only the unticked plan, and its local row stays while the deleted one
        // goes.
        assertTrue(poll(() -> business.products.live().size() == 1, 5000));
        assertEquals("Gold Pack", business.products.live().get(0).str("name"));
        assertTrue(poll(() -> local("product", "_id", "product_name = ?", "Silver Pack") == null, 5000));
    }

    @Test
    public void deleteCablePlansAfterSearch() {
        CableDashboardActivity home = plans("5", CableDashboardActivity.class, R.id.menu_plan, "Gold Pack", "Silver Pack");
        choose(home, R.id.action_delete);
        DeleteProductsActivity delete = next(DeleteProductsActivity.class);
        click(delete, R.id.tv_freeChannels);
        assertTrue(poll(() -> shows(delete, "Silver Pack"), 5000));
        checkPlan(delete, "Silver Pack");
        // A search folds the sections; reopened, they show every plan unchecked, and only Gold Pack is checked.
        choose(delete, R.id.action_searchExpand);
        Harness.type(delete, R.id.et_searchSection, "Gold");
        click(delete, R.id.tv_freeChannels);
        assertTrue(poll(() -> shows(delete, "Gold Pack") && !shows(delete, "Silver Pack"), 5000));
        // Only this plan is ticked after the search, so the delete must leave the other one.
        checkPlan(delete, "Gold Pack");
        click(delete, R.id.tv_delete_planCable);
        Harness.confirm();
        assertTrue(poll(() -> business.products.live().size() == 1, 5000));
        assertEquals("Silver Pack", business.products.live().get(0).str("name"));
    }

    /** Ticks the plan's row in the delete screen's free-channel list. */
    private static void checkPlan(DeleteProductsActivity delete, String name) {
        // Taps the row, then clicks tv_add on each laid-out row whose name matches exactly.
        Harness.clickRow(delete, R.id.rv_free_channels, R.id.tv_product_name, name);
        androidx.recyclerview.widget.RecyclerView rv = delete.findViewById(R.id.rv_free_channels);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            if (name.contentEquals(((android.widget.TextView) r.findViewById(R.id.tv_product_name)).getText())) r.findViewById(R.id.tv_add).performClick();
        }
    }

    @Test
    public void filterPlans() {
        CableDashboardActivity home = plans("5", CableDashboardActivity.class, R.id.menu_plan, "Gold HD", "Silver SD");
        android.content.ContentValues hd = new android.content.ContentValues();
        hd.put("hd_sd", "HD");
        // The HD flag is written to one local row through the provider, so the HD filter has
        // exactly one match.
        home.getContentResolver().update(com.cyrovia.cyrovia.data.DbContract.product_Entry.CONTENT_URI, hd, "product_name = ?", new String[]{"Gold HD"});
        androidx.recyclerview.widget.RecyclerView all = home.findViewById(R.id.rv_all);
        assertTrue(poll(() -> all.getAdapter().getItemCount() == 2, 5000));
        choose(home, R.id.action_filter);
        PlanFilterActivity filter = next(PlanFilterActivity.class);
        click(filter, R.id.rb_hd);
        click(filter, R.id.applyFilter);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(filter);
        // The filter screen's result code and intent are handed to the dashboard's result callback
        // by hand, with the filter's own intent passed as the request.
        org.robolectric.Shadows.shadowOf(home).receiveResult(filter.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(poll(() -> all.getAdapter().getItemCount() == 1, 5000));
        assertTrue(shows(home, "Gold HD"));
    }

    /** Taps the chip of the screen's horizontal filter bar showing the text. */
    static void chip(Activity a, String text) {
        // Each position is scrolled to, and the bar is laid out at 480 by 200, so that its holder
        // exists. The first holder whose texts contain the label is clicked, and the method throws
        // when none does.
        androidx.recyclerview.widget.RecyclerView bar = a.findViewById(R.id.filter);
        for (int i = 0; i < bar.getAdapter().getItemCount(); i++) {
            bar.scrollToPosition(i);
            bar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            bar.layout(0, 0, 480, 200);
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = bar.findViewHolderForAdapterPosition(i);
            if (holder != null && textOf(holder.itemView).contains(text)) {
                holder.itemView.performClick();
                Harness.idle(50);
                return;
            }
        }
        throw new AssertionError("no chip " + text);
    }

    @Test
    public void refreshThisMonthsBilling() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "3", "Star Services");
        int product = Seed.product(server.store(), business, "Hindu");
        // Rate 5 on each of the seven frequencies 32 to 38, plus one subscriber.
        for (int f = 32; f <= 38; f++) Seed.rate(server.store(), business, product, f, 5, 2);
        int customer = Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        Seed.subscription(server.store(), business, customer, product, 2, "2010-01-01");
        Harness.logIn(mobile, "secret1");
        HomePageActivity home = next(HomePageActivity.class);
        click(home, R.id.menu_product);
        assertTrue(poll(() -> shows(home, "Hindu"), 5000));
        chip(home, home.getString(R.string.checkThisMonthBilling));
        // Ten per day of the current month, so a 30-day month expects 300 and a 31-day month 310.
        // The same text is expected in the back end's product description and in the screen's
        // expected-bill line.
        String expected = String.valueOf(10 * java.time.LocalDate.now().lengthOfMonth());
        assertTrue(poll(() -> expected.equals(business.products.live().get(0).str("description")), 5000));
        assertTrue(Harness.texts(home), poll(() -> shows(home, home.getString(R.string.expected_bill_for, expected)), 10000));
    }

    @Test
    public void businessHolidays() {
        HomePageActivity home = plans("3", HomePageActivity.class, R.id.menu_product, "Hindu");
        chip(home, home.getString(R.string.addHolidays));
        UserHolidaysActivity holidays = next(UserHolidaysActivity.class);
        Harness.idle(300);
        // Days 10 and 12 of the shown month are tapped before they are marked as holidays.
        tapDay(holidays, 10);
        tapDay(holidays, 12);
        click(holidays, R.id.tv_holiday);
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_update).performClick();
        // The calendar is expected to open on the current month, so the back end's user-kind
        // status row must start on day 10 of it, with active_yn 0.
        String month = java.time.LocalDate.now().withDayOfMonth(10).toString();
        assertTrue(poll(() -> business.statuses.live().stream().anyMatch(r -> r.str("kind").equals("user")
                && r.num("active_yn") == 0 && r.str("start_date").equals(month)), 5000));
        assertTrue(Harness.texts(holidays), poll(() -> shows(holidays, "Holiday"), 5000));
    }

    @Test
    public void customersOfProduct() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "3", "Star Services");
        int product = Seed.product(server.store(), business, "Hindu");
        // The second product and the second customer are seeded so that the subscriber list can be
        // checked to leave out the customer who takes nothing.
        Seed.product(server.store(), business, "Times");
        int asha = Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        Seed.customer(server.store(), business, "Vikram Shah", "Lake View");
        Seed.subscription(server.store(), business, asha, product, 2, "2010-01-01");
        Harness.logIn(mobile, "secret1");
        HomePageActivity home = next(HomePageActivity.class);
        click(home, R.id.menu_product);
        clickListRow(home, R.id.lv_product, "Hindu");
        ProductDetailNewActivity detail = next(ProductDetailNewActivity.class);
        assertTrue(poll(() -> shows(detail, "Hindu"), 5000));
        click(detail, R.id.tv_subscribers);
        ProductwiseCustomerDetails customers = next(ProductwiseCustomerDetails.class);
        assertTrue(Harness.texts(customers), poll(() -> shows(customers, "Asha Rao"), 5000));
        assertFalse(shows(customers, "Vikram Shah"));
        clickListRow(customers, R.id.lv_product_wise_customer, "Asha Rao");
        // Tapping the listed subscriber must open the customer detail screen.
        next(CustomerDetailNewActivity.class);
    }

    @Test
    public void setTopBoxDetails() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        // The customers of a role "5" account are listed in lv_user on the dashboard.
        clickListRow(home, R.id.lv_user, "Asha Rao");
        CustomerDetailNewActivity detail = next(CustomerDetailNewActivity.class);
        click(detail, R.id.fcd_tv_edit_hardware);
        // The hardware form is a fragment found under the tag "ADD", and its fields are filled
        // through its view.
        AddHardwareDetailDialog sheet = (AddHardwareDetailDialog) detail.getSupportFragmentManager().findFragmentByTag("ADD");
        View form = sheet.getView();
        ((android.widget.TextView) form.findViewById(R.id.et_setupboxName)).setText("Tata Play");
        ((android.widget.TextView) form.findViewById(R.id.et_numberValue)).setText("STB-1001");
        ((android.widget.TextView) form.findViewById(R.id.et_cardNumber)).setText("CARD-77");
        form.findViewById(R.id.bt_duplicate).performClick();
        // Only the appearance of a toast after the duplicate check is asserted, not its text.
        assertTrue(poll(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 5000));
        form.findViewById(R.id.bt_add).performClick();
        // Adding stores the typed number as stb_ip on the back end and as stb_no in the local row.
        assertTrue(poll(() -> business.hardware.live().size() == 1, 5000));
        assertEquals("STB-1001", business.hardware.live().get(0).str("stb_ip"));
        assertTrue(poll(() -> "STB-1001".equals(local("hardware_detail", "stb_no", null)), 10000));
        // Once the local row is back, the detail lists the box with a delete control.
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "STB-1001") && detail.findViewById(R.id.tv_delete) != null, 5000));
        assertTrue(shows(detail, "STB-1001"));
        detail.findViewById(R.id.tv_delete).performClick();
        Harness.confirm();
        assertTrue(poll(() -> business.hardware.live().isEmpty(), 5000));
        // Deleting empties the back end's hardware and then the local row.
        assertTrue(poll(() -> local("hardware_detail", "stb_no", null) == null, 10000));
    }

    /** The message of the dialog showing last, which is then dismissed. */
    static String dialogMessage() {
        // Fails when no dialog is showing. It reads the platform's message TextView, then
        // dismisses the dialog so the next check sees a fresh one.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", d != null && d.isShowing());
        String message = String.valueOf(((android.widget.TextView) d.findViewById(android.R.id.message)).getText());
        d.dismiss();
        return message;
    }

    @Test
    public void productMistakesAreRefused() {
        ProductDetailNewActivity detail = npDetailWithRate("Times", 5);
        click(detail, R.id.tv_edit_extra_rate);
        ProductExtraRateEdit edit = next(ProductExtraRateEdit.class);
        Harness.idle(200);
        // Saving the extra rate with nothing entered shows the nothing_to_update message.
        click(edit, R.id.btn_save);
        assertEquals(edit.getString(R.string.nothing_to_update), dialogMessage());
        // Returns to the dashboard kept by npDetailWithRate to reach its add button.
        click(npHome, R.id.tv_add_productListNewsPaper);
        AddProductNewActivity add = next(AddProductNewActivity.class);
        click(add, R.id.btn_save);
        assertEquals(add.getString(R.string.empty_product_name), dialogMessage());
        Harness.type(add, R.id.et_product_name, "times");
        click(add, R.id.btn_save);
        // A lower-case copy of the existing name is refused as already existing, so the check
        // ignores case.
        assertEquals(add.getString(R.string.product_already_exists), dialogMessage());
        Harness.type(add, R.id.et_product_name, "Mint");
        Harness.type(add, R.id.rate_Date1, "4");
        Harness.type(add, R.id.rate_Date39, "100");
        click(add, R.id.btn_save);
        // A day rate and a month rate given together are refused.
        assertEquals(add.getString(R.string.both_date_and_month), dialogMessage());
        // After the four refusals only the seeded product exists, locally and on the back end.
        assertEquals("1", local("product", "count(*)", null));
        assertEquals(1, business.products.live().size());
    }

    @Test
    public void hardwareMistakesAreRefused() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        Seed.customer(server.store(), business, "Asha Rao", "MG Road");
        int other = Seed.customer(server.store(), business, "Vikram Shah", "Lake View");
        // The other customer already holds box number STB-2002.
        Seed.hardware(server.store(), business, other, "STB-2002");
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        clickListRow(home, R.id.lv_user, "Asha Rao");
        CustomerDetailNewActivity detail = next(CustomerDetailNewActivity.class);
        click(detail, R.id.fcd_tv_edit_hardware);
        View form = ((AddHardwareDetailDialog) detail.getSupportFragmentManager().findFragmentByTag("ADD")).getView();
        form.findViewById(R.id.bt_add).performClick();
        // Adding with every field empty shows the allFieldsAreEmpty toast.
        assertEquals(detail.getString(R.string.allFieldsAreEmpty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.widget.EditText number = form.findViewById(R.id.et_numberValue);
        number.setText("stb-2002");
        form.findViewById(R.id.bt_duplicate).performClick();
        // The lower-case form of the other customer's number is flagged as Duplicate on the field,
        // so the check ignores case and looks across customers.
        assertTrue(poll(() -> "Duplicate".equals(String.valueOf(number.getError())), 5000));
        // The back end still holds only the seeded box.
        assertEquals(1, business.hardware.live().size());
    }

    @Test
    public void editBouquetChannels() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        int star = Seed.product(server.store(), business, "Star Sports");
        int sony = Seed.product(server.store(), business, "Sony Six");
        int gold = Seed.product(server.store(), business, "Gold Pack");
        // Channel rates of 30 and 50; the bouquet's child_ids starts with only the first channel's
        // id.
        Seed.rate(server.store(), business, star, 30, 4);
        Seed.rate(server.store(), business, sony, 50, 4);
        // The edits to the bouquet's row are made while holding the store's monitor.
        synchronized (server.store()) {
            business.products.find(gold).data.addProperty("is_bouquet", 1);
            business.products.find(gold).data.addProperty("child_ids", String.valueOf(star));
        }
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        click(home, R.id.menu_plan);
        assertTrue(poll(() -> shows(home, "Gold Pack"), 5000));
        Harness.clickRow(home, R.id.rv_all, R.id.list_item_ProdName_textview, "Gold Pack");
        ProductDetailNewActivity detail = next(ProductDetailNewActivity.class);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Star Sports"), 5000));
        click(detail, R.id.tv_edit_channels);
        UpdateBucketListActivity bouquet = next(UpdateBucketListActivity.class);
        assertTrue(poll(() -> shows(bouquet, "Sony Six"), 5000));
        // Taps each chip in the picker whose text starts with the second channel's name, which
        // adds it to the bouquet.
        for (android.widget.TextView chip : all(bouquet.findViewById(R.id.collection_item_picker), android.widget.TextView.class)) {
            if (chip.getText().toString().startsWith("Sony Six")) chip.performClick();
        }
        // The suggested price (30 + 50) stays as it is when a search reloads the channels.
        android.widget.TextView price = bouquet.findViewById(R.id.tv_suggestedPrice);
        assertTrue(price.getText().toString(), price.getText().toString().endsWith(com.cyrovia.cyrovia.NewsPaper.Utility.format_amount_in_cur(80)));
        ((android.widget.SearchView) menu(bouquet, R.id.action_search).getActionView()).setQuery("S", false);
        // Idles so that the search's reload of the channels completes before the checks.
        Harness.idle(1000);
        assertTrue(shows(bouquet, "Sony Six"));
        assertTrue(price.getText().toString(), price.getText().toString().endsWith(com.cyrovia.cyrovia.NewsPaper.Utility.format_amount_in_cur(80)));
        click(bouquet, R.id.btn_CreatePackage);
        String both = star + ", " + sony;
        // child_ids is saved as the ids joined by a comma and a space, the first channel before
        // the added one, both on the back end and locally.
        assertTrue(poll(() -> both.equals(business.products.find(gold).str("child_ids")), 5000));
        assertTrue(poll(() -> both.equals(local("product", "child_ids", "product_name = ?", "Gold Pack")), 5000));
        // The detail lists both channel names in the same order.
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Star Sports, Sony Six"), 5000));
    }
}
