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
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanRateEdit;
import com.cyrovia.cyrovia.WaterSupplier.WaterPlanStatusEdit;
import com.cyrovia.cyrovia.NewUI.AddProductNewActivity;
import com.cyrovia.cyrovia.NewUI.ChangeCustomerStatusActivity;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;
import standin.Business;
import standin.Seed;
import standin.Table;

/** The product and plan catalogue (G1-G13): lists, add, detail, edits, delete, holidays, hardware. */
@RunWith(RobolectricTestRunner.class)
public class ProductsJobsTest {
    private BackEnd server;
    private Business business;

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** Logs in as a new account of the role holding the products; opens the plans tab of its dashboard. */
    private <T extends Activity> T plans(String role, Class<T> type, int tab, String... products) {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        for (String p : products) Seed.product(server.store(), business, p);
        Harness.logIn(mobile, "secret1");
        T home = next(type);
        click(home, tab);
        assertTrue(Harness.texts(home), poll(() -> shows(home, products[0]), 10000));
        return home;
    }

    /** The item of the screen's toolbar menu. */
    private static MenuItem menu(Activity a, int id) {
        Harness.idle(50);
        return toolbar(a.getWindow().getDecorView()).getMenu().findItem(id);
    }

    private static Toolbar toolbar(View v) {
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
        assertTrue(poll(() -> !shows(home, "Times"), 5000));
        assertTrue(shows(home, "Hindu"));
        ((SearchView) menu(home, R.id.action_search_product).getActionView()).setQuery("", false);
        assertTrue(poll(() -> shows(home, "Times"), 5000));
        ListView list = home.findViewById(R.id.lv_product);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        assertTrue(menu(home, R.id.action_delete).isVisible());
        assertEquals(1, list.getCheckedItemCount());
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertFalse(menu(home, R.id.action_delete).isVisible());
    }

    /** Clicks the row of a ListView whose text shows text. */
    private static void clickListRow(Activity a, int listId, String text) {
        ListView list = a.findViewById(listId);
        assertTrue(poll(() -> rowOf(list, text) >= 0, 5000));
        int i = rowOf(list, text);
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        Harness.idle(50);
    }

    private static int rowOf(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) return i;
        }
        return -1;
    }

    private static String textOf(View v) {
        StringBuilder out = new StringBuilder();
        for (android.widget.TextView t : all(v, android.widget.TextView.class)) out.append(t.getText()).append(" | ");
        return out.toString();
    }

    /** The local product row of that name, as the column asked. */
    private static String local(String table, String column, String where, String... args) {
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                android.net.Uri.parse("content://com.cyrovia.cyrovia/" + table), new String[]{column}, where, args, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private Table.Row serverProduct(String name) {
        for (Table.Row r : business.products.live()) if (r.str("name").equals(name)) return r;
        return null;
    }

    /** Opens the detail of a (synced) product from the newspaper plans tab. */
    private ProductDetailNewActivity npDetail(String name) {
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
        Harness.type(add, R.id.rate_Date32, "6");
        click(add, R.id.btn_save);
        ProductDetailNewActivity detail = next(ProductDetailNewActivity.class);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Deccan Herald"), 5000));
        assertEquals("7", local("product_rate", "count(*)", "rate_amount = 6"));
        assertTrue(poll(() -> serverProduct("Deccan Herald") != null, 10000));
        int id = serverProduct("Deccan Herald").id;
        assertTrue(poll(() -> business.rates.live().stream().filter(r -> r.num("product_id") == id && r.dbl("rate") == 6).count() == 7, 10000));
        assertEquals(String.valueOf(id), local("product", "server_pid", "product_name = ?", "Deccan Herald"));
    }

    @Test
    public void productDetail() {
        ProductDetailNewActivity detail = npDetailWithRate("Hindu", 5);
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, "Hindu") && shows(detail, "5"), 5000));
    }

    private ProductDetailNewActivity npDetailWithRate(String name, double rate) {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "3", "Star Services");
        int id = Seed.product(server.store(), business, name);
        for (int f = 32; f <= 38; f++) Seed.rate(server.store(), business, id, f, rate, 2);
        Harness.logIn(mobile, "secret1");
        HomePageActivity home = next(HomePageActivity.class);
        click(home, R.id.menu_product);
        clickListRow(home, R.id.lv_product, name);
        return next(ProductDetailNewActivity.class);
    }

    @Test
    public void renameProduct() {
        ProductDetailNewActivity detail = npDetailWithRate("Hindu", 5);
        click(detail, R.id.tv_edit_details);
        ProductDescEdit edit = next(ProductDescEdit.class);
        assertTrue(poll(() -> "Hindu".contentEquals(((android.widget.TextView) edit.findViewById(R.id.et_product_name)).getText()), 5000));
        Harness.type(edit, R.id.et_product_name, "The Hindu");
        Harness.type(edit, R.id.et_product_desc, "Morning daily");
        click(edit, R.id.btn_save);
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
        click(edit, R.id.rb_month_wise);
        for (int month = 39; month <= 50; month++) {
            Harness.type(edit, edit.getResources().getIdentifier("rate_Date" + month, "id", edit.getPackageName()), "150");
        }
        click(edit, R.id.btn_save);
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
        Harness.type(edit, R.id.per_et_del_chrg_mnth, "20");
        click(edit, R.id.rb_discount);
        click(edit, R.id.btn_save);
        assertTrue(local("product", "delivery_charge_in_cur", null), poll(() -> "-20".equals(local("product", "cast(delivery_charge_in_cur as int)", null)), 5000));
        assertEquals(-20, business.products.live().get(0).dbl("delivery_charge_in_cur"), 0);
    }

    @Test
    public void deactivateProductFromDate() {
        ProductDetailNewActivity detail = npDetailWithRate("Hindu", 5);
        click(detail, R.id.tv_edit_status);
        ChangeCustomerStatusActivity status = next(ChangeCustomerStatusActivity.class);
        Harness.idle(300);
        tapDay(status, 28);
        click(status, R.id.tv_inactive);
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_update).performClick();
        assertTrue(poll(() -> business.statuses.live().size() > 0, 5000));
        assertTrue(Harness.texts(status), poll(() -> shows(status, status.getString(R.string.label_mark_active)), 5000));
    }

    /** Taps the day of the shown month on the screen's calendar. */
    static void tapDay(Activity a, int day) {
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
        List<V> found = all(v, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <V> List<V> all(View v, Class<V> type) {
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
        assertTrue(poll(() -> all.getAdapter().getItemCount() == 2, 5000));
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
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertTrue(menu(home, R.id.action_delete).isVisible());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(menu(home, R.id.action_delete).isVisible());
    }

    /** Logs in as a new account of the role with a product of that name and rate; opens its detail from the plans tab. */
    private ProductDetailNewActivity detail(String role, Class<? extends Activity> dashboard, int tab, String name, int frequency, double rate, int billType) {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", role, "Star Services");
        int id = Seed.product(server.store(), business, name);
        Seed.rate(server.store(), business, id, frequency, rate, billType);
        Harness.logIn(mobile, "secret1");
        Activity home = next(dashboard);
        click(home, tab);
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
        ProductDetailNewActivity detail = detail("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L", 32, 30, 2);
        click(detail, R.id.tv_edit_details);
        ProductDescEdit edit = next(ProductDescEdit.class);
        assertTrue(poll(() -> "Can 20L".contentEquals(((android.widget.TextView) edit.findViewById(R.id.et_product_name)).getText()), 5000));
        Harness.type(edit, R.id.et_product_name, "Jar 20L");
        click(edit, R.id.btn_save);
        assertTrue(poll(() -> "Jar 20L".equals(business.products.live().get(0).str("name")), 5000));
        assertTrue(poll(() -> "Jar 20L".equals(local("product", "product_name", null)), 5000));
    }

    @Test
    public void changeWaterPlanRates() {
        ProductDetailNewActivity detail = detail("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L", 32, 30, 2);
        click(detail, R.id.tv_edit_rate);
        WaterPlanRateEdit edit = next(WaterPlanRateEdit.class);
        assertTrue(poll(() -> "30".contentEquals(((android.widget.TextView) edit.findViewById(R.id.rate_Date32)).getText()), 5000));
        for (int day = 32; day <= 38; day++) {
            Harness.type(edit, edit.getResources().getIdentifier("rate_Date" + day, "id", edit.getPackageName()), "35");
        }
        click(edit, R.id.btn_save);
        assertTrue(poll(() -> "7".equals(local("product_rate", "count(*)", "rate_amount = 35")), 5000));
        assertEquals(7, business.rates.live().stream().filter(r -> r.dbl("rate") == 35).count());
        assertEquals(0, business.rates.live().stream().filter(r -> r.dbl("rate") == 30).count());
    }

    @Test
    public void deactivateWaterPlanFromDate() {
        ProductDetailNewActivity detail = detail("6", WaterDashboardActivity.class, R.id.menu_plan, "Can 20L", 32, 30, 2);
        click(detail, R.id.tv_edit_status);
        WaterPlanStatusEdit edit = next(WaterPlanStatusEdit.class);
        Harness.idle(200);
        click(edit, R.id.btn_save);
        assertTrue(poll(() -> "0".equals(local("product_status", "active_yn", null)), 5000));
        assertEquals(0, business.products.live().get(0).num("active_yn"));
        assertTrue(Harness.texts(detail), poll(() -> shows(detail, detail.getString(R.string.label_end_date)), 5000));
    }

    @Test
    public void changeCablePlanRate() {
        ProductDetailNewActivity detail = detail("11", CableDashboardActivity.class, R.id.menu_plan, "Fiber 100", 51, 500, 4);
        click(detail, R.id.tv_edit_rate);
        CablePlanRateEdit edit = next(CablePlanRateEdit.class);
        Harness.type(edit, R.id.et_planRate, "550");
        click(edit, R.id.btn_save);
        assertTrue(poll(() -> "550".equals(local("product_rate", "cast(rate_amount as int)", "frequency_id = 51")), 5000));
        assertEquals("550", local("product", "cast(channel_price as int)", null));
        assertEquals(1, business.rates.live().size());
        assertEquals(550, business.rates.live().get(0).dbl("rate"), 0);
    }

    @Test
    public void updateCablePlanNameRateAndCharge() {
        ProductDetailNewActivity detail = detail("5", CableDashboardActivity.class, R.id.menu_plan, "Gold Pack", 51, 250, 4);
        click(detail, R.id.tv_edit_extra_rate);
        UpdateCablePlanDetailActivity edit = next(UpdateCablePlanDetailActivity.class);
        assertTrue(poll(() -> "250".contentEquals(((android.widget.TextView) edit.findViewById(R.id.et_planPrice)).getText()), 5000));
        Harness.type(edit, R.id.et_planName, "Gold HD");
        Harness.type(edit, R.id.et_planPrice, "300");
        Harness.type(edit, R.id.et_additionalCharge, "20");
        click(edit, R.id.tv_updateCablePlan);
        assertTrue(poll(edit::isFinishing, 5000));
        Table.Row plan = business.products.live().get(0);
        assertEquals("Gold HD", plan.str("name"));
        assertEquals(20, plan.dbl("additional_rate"), 0);
        assertTrue(business.rates.live().stream().anyMatch(r -> r.dbl("rate") == 300 && r.str("rate_end_date").equals("9999-12-31")));
    }
}
