/*
 * Robolectric tests drive the customer screens of four account roles against a BackEnd server
 * whose store is seeded for each test, then check the app's local content-provider rows and the
 * server's rows. Each test seeds an account through Seed, and for the agent role also an agent
 * login, then logs in through Harness and waits for the dashboard list to show the seeded
 * customers before acting. Private helpers tap rows, menus, dialogs and sheets. They then poll
 * either the local customer table through the content resolver or the server store, under its
 * lock, until the expected change appears. The fields server and business are shared by the
 * helpers and set again in each test, so business must be seeded before customer, served or stored
 * are used.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyrovia.cyrovia.CableOperator.CableCustomerListFragment;
import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CableOperator.ImagePoupActivity;
import com.cyrovia.cyrovia.CableOperator.RecycleBinActivity;
import com.cyrovia.cyrovia.CollectionAgent.CACustomerListFragment;
import com.cyrovia.cyrovia.CollectionAgent.CADahsboardActivity;
import com.cyrovia.cyrovia.NewUI.AddCustomerNewActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailFragment;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewUI.CustomerMainFragment;
import com.cyrovia.cyrovia.NewUI.AddSubscriptionExpandViewActivity;
import com.cyrovia.cyrovia.NewUI.AddSubscriptionsActivity;
import com.cyrovia.cyrovia.NewUI.ChangeCustomerStatusActivity;
import com.cyrovia.cyrovia.NewUI.DailyPlanChangeActivity;
import com.cyrovia.cyrovia.NewsPaper.CredentialsActivity;
import com.cyrovia.cyrovia.NewsPaper.CustomerExtraRateEdit;
import com.cyrovia.cyrovia.NewsPaper.HomePageActivity;
import com.cyrovia.cyrovia.NewsPaper.MapActivity;
import com.cyrovia.cyrovia.crop.CropImageFram;
import com.cyrovia.cyrovia.data.DbContract;
import com.cyrovia.cyrovia.WaterSupplier.WaterCustomerListFragment;
import com.cyrovia.cyrovia.WaterSupplier.WaterDashboardActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;
import standin.Business;
import standin.Seed;
import standin.Table;

/** The customer jobs of the newspaper, cable, water and agent roles. */
@RunWith(RobolectricTestRunner.class)
public class CustomersJobsTest {
    /**
     * Set by setUp for the current test; its store is also the object stored locks before reading
     * rows.
     */
    private BackEnd server;
    /**
     * The seeded account of the current test; customer, served, delete and the other server checks
     * read its tables, so home or a test's own Seed.account call must set it before they run.
     */
    private Business business;

    @After
    public void tearDown() {
        Harness.end();
    }

    /**
     * Runs before each test; the static cache has to be emptied here because static fields of
     * loaded classes outlive a single test.
     */
    @Before
    public void setUp() {
        server = Harness.server();
        // FileProvider keeps the roots of the first test's data directory in a static cache; each
        // test's app has its own directory, as a new process would.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** Logs in as a new account of the role holding three customers; returns its dashboard showing them. */
    private <T extends Activity> T home(String role, Class<T> type, int... permissions) {
        // The owner's login; for role 9 it is replaced below by a second mobile, so the app signs
        // in as the agent and not the owner.
        String mobile = Harness.newMobile();
        // Role 9 is never seeded as an account role: the owner gets role 5 and the agent is
        // attached afterwards, so agent tests work on that owner's customers.
        business = Seed.account(server.store(), mobile, "secret1", role.equals("9") ? "5" : role, "Star Services");
        // The three balances cover what the list's sort and unpaid filter tell apart: 250 owed, 0
        // settled and -100 held in advance; two share an area, so the list shows two area
        // sections.
        customer("Asha Rao", "MG Road", 250);
        customer("Bina Das", "Lake View", 0);
        customer("Chetan Kumar", "MG Road", -100);
        if (role.equals("9")) {
            mobile = Harness.newMobile();
            // The varargs permission numbers are used only here, so owner tests ignore them, and
            // agent tests that pass none seed the agent with an empty array.
            Seed.agent(server.store(), business, mobile, "secret1", "", permissions);
        }
        Harness.logIn(mobile, "secret1");
        // Typed to the role's dashboard class, so the caller gets its concrete screen.
        T home = next(type);
        // Waiting for the third seeded customer, not the first, keeps callers from acting on a
        // list that holds only part of the seeded rows.
        assertTrue(poll(() -> listed(home).contains("Chetan Kumar"), 10000));
        return home;
    }

    private int customer(String name, String area, int balance) {
        int id = Seed.customer(server.store(), business, name, area);
        // The balance is written into the seeded row's JSON data after Seed.customer creates it; a
        // positive value is owed and a negative one is advance, as the -300 after an advance in
        // addWaterCustomer shows.
        com.google.gson.JsonObject data = business.customers.find(id).data;
        data.addProperty("balance_amount", balance);
        // Billed up to the end of last month, as the app sends a customer it adds.
        data.addProperty("last_bill_date", java.time.LocalDate.now().withDayOfMonth(1).minusDays(1).toString());
        // Returns the server id, so callers can change that row further, as restoreFromRecycleBin
        // and contactScreen do.
        return id;
    }

    /** The rows of the customer list as the adapter draws them, one line each. */
    private static String listed(Activity a) {
        // R.id.lv_user is the list id used by every role's dashboard, so one helper reads all four
        // lists.
        android.widget.ListView list = a.findViewById(R.id.lv_user);
        StringBuilder out = new StringBuilder();
        // The null check makes a list whose adapter is not set yet read as empty, which lets poll
        // retry instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter inflate a fresh row for each
            // position, so rows off screen are read too and no two positions share a view.
            android.view.View row = list.getAdapter().getView(i, null, list);
            row.measure(0, 0);
            // Each row becomes one line, so a section header reads as the area followed by the
            // separator and a newline, which browse checks with startsWith.
            out.append(Harness.texts(row)).append('\n');
        }
        return out.toString();
    }

    /** Taps the customer's row in the list; returns the detail screen it opens. */
    private static CustomerDetailNewActivity open(Activity a, String name) {
        android.widget.ListView list = a.findViewById(R.id.lv_user);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matching the name plus the separator, not the bare name, keeps a header or a longer
            // text that merely contains the name from being taken for the row.
            if (Harness.texts(list.getAdapter().getView(i, null, list)).contains(name + " | ")) {
                // performItemClick calls the list's item listener with a null view, the position
                // and the adapter's id, as a tap would.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                CustomerDetailNewActivity detail = next(CustomerDetailNewActivity.class);
                // Lets queued work settle before callers look up the detail screen's fragments.
                Harness.idle(500);
                return detail;
            }
        }
        // Only reached when no row matched, so a missing customer fails with its name instead of a
        // null pointer later.
        throw new AssertionError("no row of " + name);
    }

    private static Fragment fragment(FragmentActivity a, Class<? extends Fragment> type) {
        // Only the activity's top-level fragments are searched, not child fragments, and the first
        // one of the type is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The options menu of the screen's toolbar. */
    private static android.view.Menu menu(android.view.View v) {
        // A toolbar counts only once its menu has items; an empty toolbar is skipped, so the
        // search goes on to a later one.
        if (v instanceof Toolbar && ((Toolbar) v).getMenu().size() > 0) return ((Toolbar) v).getMenu();
        // Depth-first over the view tree; it returns null when no toolbar with items exists, which
        // makes pick and search fail with a null pointer.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.Menu m = menu(((android.view.ViewGroup) v).getChildAt(i));
            if (m != null) return m;
        }
        return null;
    }

    private static void pick(Activity a, int item) {
        // performIdentifierAction runs the item's handler as a tap would, also for an item kept in
        // the overflow.
        menu(a.getWindow().getDecorView()).performIdentifierAction(item, 0);
        Harness.idle(300);
    }

    private static void search(Activity a, String text) {
        // The search item's action view is cast to the appcompat SearchView, so the menu must use
        // that class.
        SearchView view = (SearchView) menu(a.getWindow().getDecorView()).findItem(R.id.action_search).getActionView();
        // Passing true submits the query; an empty text, as browse uses, brings the full list
        // back.
        view.setQuery(text, true);
        Harness.idle(500);
    }

    /** Sorts by the dialog's row, filters unpaid customers in the filter sheet, then resets the filter. */
    private static void sortAndFilter(FragmentActivity a, Fragment list, int sortItem, int sortRow) {
        // Opens the sort dialog from the toolbar; ShadowDialog then returns that dialog as the
        // latest one.
        pick(a, sortItem);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, sortRow, sortRow);
        Harness.idle(500);
        String sorted = listed(a);
        // With sort row 2 the expected order is by balance from high to low: 250 first, then 0,
        // then -100.
        assertTrue(sorted, sorted.indexOf("Asha Rao") < sorted.indexOf("Bina Das") && sorted.indexOf("Bina Das") < sorted.indexOf("Chetan Kumar"));
        pick(a, R.id.action_filter);
        // The filter sheet is a DialogFragment in the list fragment's own child manager under the
        // tag filter, so it is looked up there and not on the activity.
        android.app.Dialog sheet = ((androidx.fragment.app.DialogFragment) list.getChildFragmentManager().findFragmentByTag("filter")).getDialog();
        ((android.widget.CompoundButton) sheet.findViewById(R.id.cb_Unpaid)).setChecked(true);
        // Only the unpaid box is ticked: the customer owing 250 stays, while 0 and -100 (advance)
        // drop out.
        sheet.findViewById(R.id.applyFilter).performClick();
        Harness.idle(500);
        assertTrue(listed(a).contains("Asha Rao"));
        assertFalse(listed(a).contains("Bina Das"));
        assertFalse(listed(a).contains("Chetan Kumar"));
    }

    /** Pull to refresh: a customer another device added comes in with the sync. */
    private void refresh(Activity a, Fragment list) {
        // Seeded after login, so the app can only learn of this customer through the sync that
        // onRefresh starts.
        customer("Dev Patel", "Lake View", 50);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        // onRefresh is called directly on the fragment, which must implement
        // SwipeRefreshLayout.OnRefreshListener; the poll then waits for the synced row.
        assertTrue(poll(() -> listed(a).contains("Dev Patel"), 10000));
    }

    /** The customers in the role's list: area sections, search, sort by balance, the unpaid filter, pull to refresh. */
    private void browse(FragmentActivity home, Class<? extends Fragment> type, int sortItem) {
        String rows = listed(home);
        // The first line must be the Lake View section header, ahead of every customer row and
        // ahead of the MG Road header.
        assertTrue(rows, rows.startsWith("Lake View | \n") && rows.contains("MG Road | \n"));
        // A search for part of one name leaves only that customer.
        search(home, "Bina");
        assertTrue(listed(home).contains("Bina Das"));
        assertFalse(listed(home).contains("Asha Rao"));
        // The empty query restores the full list before sorting, or sortAndFilter would see a
        // single row.
        search(home, "");
        Fragment list = fragment(home, type);
        // Row 2 of the sort dialog is the one whose order sortAndFilter asserts: higher balances
        // first.
        sortAndFilter(home, list, sortItem, 2);
        // The refresh runs with the unpaid filter still applied; the new customer owes 50, so it
        // passes the filter and appears.
        refresh(home, list);
        pick(home, R.id.action_filter);
        ((androidx.fragment.app.DialogFragment) list.getChildFragmentManager().findFragmentByTag("filter")).getDialog().findViewById(R.id.reset).performClick();
        Harness.idle(500);
        assertTrue(listed(home).contains("Chetan Kumar"));
    }

    @Test
    public void browseCustomers() {
        // Role 3 is the newspaper dashboard; the three owner roles sort through action_sortSF,
        // while the agent list uses action_sort.
        browse(home("3", HomePageActivity.class), com.cyrovia.cyrovia.NewsPaper.CustomerListFragment.class, R.id.action_sortSF);
    }

    @Test
    public void browseCableCustomers() {
        browse(home("5", CableDashboardActivity.class), CableCustomerListFragment.class, R.id.action_sortSF);
    }

    @Test
    public void browseWaterCustomers() {
        browse(home("6", WaterDashboardActivity.class), WaterCustomerListFragment.class, R.id.action_sortSF);
    }

    @Test
    public void browseAgentCustomers() {
        // Role 9 seeds a role-5 owner and logs in as its agent, whose list is the agent fragment.
        browse(home("9", CADahsboardActivity.class), CACustomerListFragment.class, R.id.action_sort);
    }

    /** Fills the add form of a customer with an opening balance of 300 due (or in advance) and saves it; returns the local row. */
    private ContentValues add(FragmentActivity home, String name, int dueOrAdvance) {
        // The add button has the id tv_add_customerNewsPaper on every role's dashboard.
        Harness.click(home, R.id.tv_add_customerNewsPaper);
        AddCustomerNewActivity form = next(AddCustomerNewActivity.class);
        Harness.type(form, R.id.et_cust_name, name);
        Harness.type(form, R.id.et_Mobile1, "9811122233");
        Harness.type(form, R.id.pcd_actv_locality, "Park Street");
        // dueOrAdvance is the id of the card to tap: card_outstanding stores the 300 as owed and
        // card_advance as -300, as addWaterCustomer checks.
        Harness.click(form, dueOrAdvance);
        Harness.type(form, R.id.et_opening_amount, "300");
        Harness.click(form, R.id.btn_save);
        // Read right after the save click, so the local row must exist once the click returns; the
        // server copy is checked separately through served.
        return local(name);
    }

    /** The local customer row of that name. */
    private static ContentValues local(String name) {
        ContentValues row = find(name);
        assertNotNull(name + " is not in the local database", row);
        return row;
    }

    /** The local customer row of that name, or null. */
    private static ContentValues find(String name) {
        // Looks up by exact full_name through the app's content provider, so the match is
        // case-sensitive, which the new casing in editCustomer relies on.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DbContract.customer_Entry.CONTENT_URI,
                null, "full_name = ?", new String[]{name}, null)) {
            // When no row matched, find returns null and local turns that into a failure with the
            // name.
            if (!c.moveToFirst()) return null;
            ContentValues row = new ContentValues();
            // Copies every column of the first matching row, so callers read fields by column
            // name.
            android.database.DatabaseUtils.cursorRowToContentValues(c, row);
            return row;
        }
    }

    /** Waits until the stand-in's data shows what check looks for (read while the stand-in is not answering). */
    private boolean stored(java.util.function.BooleanSupplier check) {
        // Locking the store lets one check read several rows and tables without the server
        // changing them in between; the result is poll's, false on timeout, and callers assert it.
        return poll(() -> {
            synchronized (server.store()) {
                return check.getAsBoolean();
            }
        }, 10000);
    }

    /** The server's customer of that name, once the sync has sent it. */
    private Table.Row served(String name) {
        // A one-slot array lets the lambda record the row, since a local captured by a lambda must
        // be effectively final.
        Table.Row[] found = new Table.Row[1];
        stored(() -> {
            for (Table.Row row : business.customers.live()) {
                // There is no break, so if more than one live row has the name, the last one wins.
                if (name.equals(row.str("name"))) found[0] = row;
            }
            return found[0] != null;
        });
        assertNotNull(name + " did not reach the server", found[0]);
        return found[0];
    }

    @Test
    public void addCustomer() {
        HomePageActivity home = home("3", HomePageActivity.class);
        // card_outstanding makes the opening 300 an amount owed, hence the positive balance
        // checked below.
        ContentValues row = add(home, "Esha Nair", R.id.card_outstanding);
        // A newspaper customer goes on to choosing subscriptions once saved.
        next(AddSubscriptionsActivity.class);
        assertEquals("9811122233", row.getAsString("mobile1"));
        assertEquals(300, row.getAsDouble("balance_amount"), 0);
        Table.Row sent = served("Esha Nair");
        assertEquals("Park Street", sent.str("locality"));
        // The local row keeps the server's id in server_cid, which ties the two copies together
        // after the sync.
        assertEquals(sent.id, (int) local("Esha Nair").getAsInteger("server_cid"));
    }

    @Test
    public void addCableCustomerWithSetTopBox() {
        CableDashboardActivity home = home("5", CableDashboardActivity.class);
        Harness.click(home, R.id.tv_add_customerNewsPaper);
        AddCustomerNewActivity form = next(AddCustomerNewActivity.class);
        Harness.type(form, R.id.et_cust_name, "Farid Khan");
        Harness.type(form, R.id.et_setupboxName, "Tata Box");
        Harness.type(form, R.id.et_setupboxNumber, "STB-7001");
        Harness.type(form, R.id.et_cardNumber, "CARD-88");
        // Adds the typed box name, number and card to the form before the billing sheet is opened.
        Harness.click(form, R.id.iv_addSetupBoxNumber);
        // The billing sheet of the form: postpaid, billed every 30 days.
        Harness.click(form, R.id.fcd_tv_edit_bill);
        // The billing sheet is a DialogFragment in the form's own manager under the tag Billing.
        android.app.Dialog sheet = ((androidx.fragment.app.DialogFragment) form.getSupportFragmentManager().findFragmentByTag("Billing")).getDialog();
        // rb_post picks postpaid; with rb_custom and 30 days this gives bill_type 0 and
        // bill_frequency 30, both checked below.
        sheet.findViewById(R.id.rb_post).performClick();
        ((android.widget.CompoundButton) sheet.findViewById(R.id.rb_custom)).setChecked(true);
        ((android.widget.TextView) sheet.findViewById(R.id.et_days)).setText("30");
        sheet.findViewById(R.id.btn_save).performClick();
        Harness.idle(300);
        // The form's bill type label changing shows the sheet's choice was applied before saving.
        assertEquals(form.getString(R.string.postpaid), ((android.widget.TextView) form.findViewById(R.id.tv_bll_type)).getText().toString());
        Harness.click(form, R.id.btn_save);
        next(AddSubscriptionExpandViewActivity.class);
        // Postpaid is stored as bill type 0, while billingSettings shows prepaid stored as 1.
        assertEquals(30, (int) local("Farid Khan").getAsInteger("bill_frequency"));
        assertEquals(0, (int) local("Farid Khan").getAsInteger("bill_type"));
        // Hardware rows point at the local customer through its local _id in c_id, not through the
        // server id.
        try (Cursor c = form.getContentResolver().query(DbContract.hardwareDetail_Entry.CONTENT_URI, null, "c_id = ?",
                new String[]{local("Farid Khan").getAsString("_id")}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("STB-7001", c.getString(c.getColumnIndexOrThrow("stb_no")));
        }
        int id = served("Farid Khan").id;
        assertEquals(30, served("Farid Khan").num("bill_frequency"));
        // On the server the box number is held in stb_ip, and the row points at the customer's
        // server id.
        assertTrue(stored(() -> business.hardware.live().stream().anyMatch(h -> h.num("customer_id") == id && h.str("stb_ip").equals("STB-7001"))));
    }

    @Test
    public void addWaterCustomer() {
        WaterDashboardActivity home = home("6", WaterDashboardActivity.class);
        // card_advance stores the opening 300 as -300: a negative balance is money held in
        // advance.
        assertEquals(-300, add(home, "Gita Sen", R.id.card_advance).getAsDouble("balance_amount"), 0);
        // A water customer goes on to the daily plan screen after saving.
        next(DailyPlanChangeActivity.class);
        assertEquals("Park Street", served("Gita Sen").str("locality"));
        // The advance is paid in once: the balance stays -300 on both sides after the sync.
        int id = served("Gita Sen").id;
        // Waits for the payment row before reading the balance, so the balance is checked only
        // after the server has handled the advance.
        assertTrue(stored(() -> business.payments.live().stream().anyMatch(p -> p.num("customer_id") == id)));
        assertEquals(-300, business.customers.find(id).dbl("balance_amount"), 0);
        // The local balance and server_cid are polled together, since the local row may still hold
        // its pre-sync values; Double.valueOf(...).equals reads a null balance as false instead of
        // throwing.
        assertTrue(poll(() -> Double.valueOf(-300).equals(local("Gita Sen").getAsDouble("balance_amount")) && local("Gita Sen").getAsInteger("server_cid") == id, 10000));
    }

    @Test
    public void addCustomerAsAgent() {
        // The agent is seeded with the single permission number 70; an agent with no permissions
        // has no add button.
        CADahsboardActivity home = home("9", CADahsboardActivity.class, 70);
        add(home, "Hari Om", R.id.card_outstanding);
        next(AddSubscriptionExpandViewActivity.class);
        served("Hari Om");
    }

    @Test
    public void openCustomer() {
        HomePageActivity home = home("3", HomePageActivity.class);
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        // Harness.texts flattens the fragment's view tree into one text, so checks use contains on
        // it.
        String main = Harness.texts(fragment(detail, CustomerMainFragment.class).getView());
        // The main tab shows the name, the balance with the rupee sign, the seeded mobile and the
        // area.
        assertTrue(main, main.contains("Asha Rao | ") && main.contains("₹ 250") && main.contains("9800000001") && main.contains("MG Road"));
        String details = Harness.texts(fragment(detail, CustomerDetailFragment.class).getView());
        assertTrue(details, details.contains("Postpaid") && details.contains("Status Active"));
    }

    /** The customer screen for the owner's agent: the owner's customer opens with the plan she takes today. */
    @Test
    public void openCustomerAsAgent() {
        CADahsboardActivity home = home("9", CADahsboardActivity.class);
        // The subscription is seeded after the dashboard has loaded its list, so the plan has to
        // come in through opening the detail screen.
        Seed.subscription(server.store(), business, served("Asha Rao").id, Seed.product(server.store(), business, "Gold Pack"));
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        androidx.recyclerview.widget.RecyclerView plans = fragment(detail, CustomerDetailFragment.class).getView().findViewById(R.id.sdf_lv_subscription);
        // The adapter may be set after the screen opens; the poll waits until it holds the one
        // plan.
        assertTrue(poll(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 1, 5000));
        // A RecyclerView creates its child rows during layout, so it is measured and laid out at
        // 480 by 800 before its text is read.
        plans.measure(0, 0);
        plans.layout(0, 0, 480, 800);
        assertTrue(Harness.texts(plans), Harness.texts(plans).contains("Gold Pack"));
    }

    /** Opens the customer's edit form from the detail menu, waiting for it to be filled. */
    private static AddCustomerNewActivity edit(CustomerDetailNewActivity detail, int item, String name) {
        pick(detail, item);
        AddCustomerNewActivity form = next(AddCustomerNewActivity.class);
        // The form fills its fields after it starts, so text typed earlier could be overwritten;
        // the poll waits until the current name shows.
        assertTrue(poll(() -> ((android.widget.TextView) form.findViewById(R.id.et_cust_name)).getText().toString().equals(name), 5000));
        return form;
    }

    @Test
    public void editCustomer() {
        HomePageActivity home = home("3", HomePageActivity.class);
        AddCustomerNewActivity form = edit(open(home, "Asha Rao"), R.id.action_editDetail, "Asha Rao");
        // A change of case only: the customer herself is no clash.
        Harness.type(form, R.id.et_cust_name, "Asha RAO");
        Harness.type(form, R.id.et_Mobile1, "9822233344");
        Harness.click(form, R.id.btn_save);
        // The lookup by the new casing succeeds only once the local row has been saved under it.
        assertTrue(poll(() -> find("Asha RAO") != null && "9822233344".equals(find("Asha RAO").getAsString("mobile1")), 5000));
        assertEquals("9822233344", served("Asha RAO").str("mobile1"));
    }

    @Test
    public void editCustomerAsAgent() {
        // The agent is seeded with the single permission number 72.
        CADahsboardActivity home = home("9", CADahsboardActivity.class, 72);
        AddCustomerNewActivity form = edit(open(home, "Bina Das"), R.id.action_editDetail, "Bina Das");
        Harness.type(form, R.id.et_Mobile1, "9833344455");
        Harness.click(form, R.id.btn_save);
        assertTrue(poll(() -> "9833344455".equals(local("Bina Das").getAsString("mobile1")), 5000));
        assertEquals("9833344455", served("Bina Das").str("mobile1"));
        // A postpaid customer (bill type 0) stays postpaid, though the cable role's default is prepaid.
        assertEquals(0, (int) local("Bina Das").getAsInteger("bill_type"));
        assertEquals(0, served("Bina Das").num("bill_type"));
    }

    @Test
    public void setLocationAndOpenDirections() {
        CableDashboardActivity home = home("5", CableDashboardActivity.class);
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        AddCustomerNewActivity form = edit(detail, R.id.action_editLocation, "Asha Rao");
        // Both location permissions are granted before the location row is tapped, so the app
        // already holds them when it checks.
        shadowOf(form.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Harness.click(form, R.id.ll_location);
        MapActivity map = next(MapActivity.class);
        // The user pans Google's map to a point; the map reports its centre and the address found for it.
        org.robolectric.util.ReflectionHelpers.setField(map, "latitudeCurrent", 12.9716);
        org.robolectric.util.ReflectionHelpers.setField(map, "longitudeCurrent", 77.5946);
        // The address field is filled as the map's address lookup would fill it.
        Harness.type(map, R.id.tv_address, "12 MG Road, Bengaluru");
        Harness.click(map, R.id.bt_save);
        // Resumes the form, so it reads what the map screen saved.
        Harness.resume(form);
        assertEquals("12 MG Road, Bengaluru", ((android.widget.TextView) form.findViewById(R.id.et_location1)).getText().toString());
        Harness.click(form, R.id.btn_save);
        // Double.valueOf(...).equals avoids an unboxing failure while the latitude column is still
        // null.
        assertTrue(poll(() -> Double.valueOf(12.9716).equals(local("Asha Rao").getAsDouble("latitude")), 10000));
        assertEquals(77.5946, served("Asha Rao").dbl("longitude"), 0);
        // A fresh detail screen reads the saved location; the earlier one was opened before the
        // location existed.
        CustomerDetailNewActivity again = open(home, "Asha Rao");
        Harness.click(again, R.id.getLocation);
        // The directions intent is read from the application's queue of started activities.
        android.content.Intent directions = shadowOf(form.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, directions.getAction());
        assertEquals("www.google.com", directions.getData().getHost());
        // The destination query parameter joins latitude and longitude with a comma: 12.9716 and
        // 77.5946 give 12.9716,77.5946.
        assertEquals("12.9716,77.5946", directions.getData().getQueryParameter("destination"));
    }

    /** Deletes the open customer from the detail menu and confirms; the list no longer shows it. */
    private void delete(FragmentActivity home, String name) {
        // The server id is taken before deleting, because served can no longer find the row
        // afterwards.
        int id = served(name).id;
        CustomerDetailNewActivity detail = open(home, name);
        pick(detail, R.id.action_delete);
        // Accepts the delete confirmation.
        Harness.confirm();
        assertTrue(stored(() -> business.customers.find(id) == null));
        // The app then shows an answer dialog; it is confirmed before the detail screen is
        // expected to finish.
        answer();
        assertTrue(detail.isFinishing());
        // The local row must be gone as well, not merely hidden from the list.
        try (Cursor c = detail.getContentResolver().query(DbContract.customer_Entry.CONTENT_URI, null, "full_name = ?", new String[]{name}, null)) {
            assertEquals(0, c.getCount());
        }
        assertTrue(poll(() -> !listed(home).contains(name), 5000));
    }

    @Test
    public void deleteCustomer() {
        delete(home("5", CableDashboardActivity.class), "Asha Rao");
    }

    @Test
    public void deleteCustomerAsAgent() {
        // The agent is seeded with the single permission number 71.
        delete(home("9", CADahsboardActivity.class, 71), "Asha Rao");
    }

    /** Picks the drawer entry showing the label. */
    private static void drawer(Activity home, int label) {
        androidx.drawerlayout.widget.DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so its list is ready after a short
        // idle.
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        Harness.idle(100);
        android.widget.ListView items = home.findViewById(R.id.lv_drawer);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The entry's text from the adapter's getMenu is compared with the label resource, so
            // the check follows whatever text that resource holds.
            if (home.getString(label).equals(((com.cyrovia.cyrovia.Adapter.DrawerListAdapter) items.getAdapter()).getMenu(i))) {
                // There is no break, so every entry with the label is clicked.
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        Harness.frames(home, 1000);
    }

    /** Taps Restore on the recycle bin's row of the customer. */
    private static void restore(RecycleBinActivity bin, String name) {
        // Waits until the bin shows the name before looking for its row.
        assertTrue(poll(() -> Harness.shows(bin, name), 5000));
        androidx.recyclerview.widget.RecyclerView list = bin.findViewById(R.id.rv_recycleView);
        // Only the RecyclerView's current children are searched, so the row must already be laid
        // out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Harness.texts(list.getChildAt(i)).contains(name)) list.getChildAt(i).findViewById(R.id.card_restore).performClick();
        }
        Harness.idle(300);
    }

    @Test
    public void restoreFromRecycleBin() {
        String mobile = Harness.newMobile();
        // Seeded here rather than through home, because one customer must be in the bin before the
        // app's first sync.
        business = Seed.account(server.store(), mobile, "secret1", "3", "Star Services");
        customer("Asha Rao", "MG Road", 250);
        Table.Row gone = business.customers.find(customer("Bina Das", "Lake View", 0));
        gone.deleted = true;
        // The deleted_at text follows a date-time style with a space: toString's T separator
        // becomes a space, and the text is cut to 19 characters, down to whole seconds.
        gone.data.addProperty("deleted_at", java.time.LocalDateTime.now().toString().replace('T', ' ').substring(0, 19));
        Harness.logIn(mobile, "secret1");
        HomePageActivity home = next(HomePageActivity.class);
        // Only the live customer is awaited, since the deleted one must not be in the list.
        assertTrue(poll(() -> listed(home).contains("Asha Rao"), 10000));
        drawer(home, R.string.recyclebin);
        RecycleBinActivity bin = next(RecycleBinActivity.class);
        // The account has no plan yet, so this first restore must stop at the premium-feature
        // dialog.
        restore(bin, "Bina Das");
        assertTrue(Harness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(bin.getString(R.string.premium_feature)));
        ShadowDialog.getLatestDialog().dismiss();
        // The server row stays deleted after the refused restore.
        assertTrue(gone.deleted);
        // The account buys a plan (test only); the next sync brings its end date.
        business.profile.addProperty("plan_end_date", "2099-12-31");
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) fragment(home, com.cyrovia.cyrovia.NewsPaper.CustomerListFragment.class)).onRefresh();
        // Waits until the sync has written the plan end date to the app's shared preferences,
        // which the second restore needs.
        assertTrue(poll(() -> !com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getSharedString(bin, "plan_end_date").isEmpty(), 10000));
        restore(bin, "Bina Das");
        assertTrue(stored(() -> !gone.deleted));
        assertTrue(answer().contains("Customer restored"));
        assertTrue(poll(() -> listed(home).contains("Bina Das"), 10000));
        // The restored local row carries the deleted row's server id, so no new customer was
        // created.
        assertEquals(gone.id, (int) local("Bina Das").getAsInteger("server_cid"));
    }

    /** Waits for the app's answer in an alert dialog; returns its text after pressing OK. */
    private static String answer() {
        // The latest dialog must be an AlertDialog that is still showing; one already dismissed
        // does not count.
        assertTrue(poll(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        String text = Harness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Harness.confirm();
        return text;
    }

    /** Picks the date in the date picker showing last and presses OK. */
    private static void pickDate(java.time.LocalDate day) {
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in DatePicker count from 0, so the month value is lowered by 1: month 3 is passed
        // as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(100);
    }

    @Test
    public void followUp() {
        followUp(home("5", CableDashboardActivity.class));
    }

    @Test
    public void followUpAsAgent() {
        followUp(home("9", CADahsboardActivity.class));
    }

    private void followUp(Activity home) {
        // The server id is taken first, so the later checks find the same row.
        int id = served("Asha Rao").id;
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        Harness.click(detail, R.id.followUp);
        // The follow-up popup is the latest dialog right after the tap.
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.tv_date).performClick();
        // Three days ahead, so the picked date lies after today.
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(3);
        pickDate(day);
        ((android.widget.TextView) popup.findViewById(R.id.et_followup)).setText("Call about the unpaid bill");
        popup.findViewById(R.id.tv_save_now).performClick();
        assertTrue(stored(() -> business.customers.find(id).str("follow_up_comments").equals("Call about the unpaid bill")));
        // startsWith is used because the stored value may carry more than the date.
        assertTrue(business.customers.find(id).str("follow_up_date").startsWith(day.toString()));
        assertTrue(answer().contains("Saved"));
        assertTrue(poll(() -> "Call about the unpaid bill".equals(local("Asha Rao").getAsString("follow_up_comments")), 10000));
        assertTrue(local("Asha Rao").getAsString("follow_up_date").startsWith(day.toString()));
    }

    /** The user picks Camera in the app's picker, takes a photo and crops it; the app gets both results. */
    private static void takePhoto(Activity requester) {
        // Granted before the picker is used, so the camera permission is already held when the app
        // checks it.
        shadowOf(requester.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The picker must be the latest dialog, so callers tap their add-document control right
        // before this.
        ShadowDialog.getLatestDialog().findViewById(R.id.fcd_tv_camera).performClick();
        // The camera app writes its photo where the app asked.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(requester).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A blank 300 by 200 bitmap, written as a JPEG at quality 90, serves as the photo.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        // The folder and name under the cache directory are where the photo must be written;
        // FileOutputStream throws if the image folder does not exist yet.
        try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(requester.getCacheDir(), "image/imageProfile.jpg"))) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The result carries no data intent, since the photo is already in the file.
        shadowOf(requester).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // After the camera result the app asks for a crop, and that request is used to build a
        // CropImageFram.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(requester).getNextStartedActivityForResult();
        CropImageFram cropper = Harness.show(org.robolectric.Robolectric.buildActivity(CropImageFram.class, crop.intent));
        Harness.click(cropper, R.id.btn_crop);
        // The cropper must finish with RESULT_OK before its result is handed back to the
        // requester.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(requester).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void addCustomerWithDocument() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        // A plan end date far ahead makes documents available; without a plan the document control
        // shows the premium-feature dialog, as customerScreenMistakes checks.
        business.profile.addProperty("plan_end_date", "2099-12-31");
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        assertTrue(poll(() -> !com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager.getSharedString(home, "plan_end_date").isEmpty(), 10000));
        Harness.click(home, R.id.tv_add_customerNewsPaper);
        AddCustomerNewActivity form = next(AddCustomerNewActivity.class);
        Harness.type(form, R.id.et_cust_name, "Farid Khan");
        // A bill name that differs from the customer name, checked on the server after saving.
        Harness.type(form, R.id.et_bill_name, "Farid K (Flat 2)");
        Harness.click(form, R.id.fcd_add_document);
        takePhoto(form);
        androidx.recyclerview.widget.RecyclerView docs = form.findViewById(R.id.rcv_document);
        assertTrue(poll(() -> docs.getAdapter().getItemCount() == 1, 10000));
        Harness.click(form, R.id.btn_save);
        next(AddSubscriptionExpandViewActivity.class);
        assertEquals("Farid K (Flat 2)", served("Farid Khan").str("bill_name"));
        // The server keeps the documents as a JSON array in docs_img_url; one photo gives one
        // entry.
        assertEquals(1, served("Farid Khan").data.getAsJsonArray("docs_img_url").size());
    }

    @Test
    public void customerDocuments() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        business.profile.addProperty("plan_end_date", "2099-12-31");
        customer("Asha Rao", "MG Road", 250);
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        assertTrue(poll(() -> listed(home).contains("Asha Rao"), 10000));
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        androidx.recyclerview.widget.RecyclerView docs = addDocument(detail);
        docs.measure(0, 0);
        docs.layout(0, 0, 480, 800);
        // Tapping the image opens the image screen with its URL as an extra.
        docs.getChildAt(0).findViewById(R.id.iv_imageview).performClick();
        android.content.Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePoupActivity.class.getName(), view.getComponent().getClassName());
        // The URL points at localhost, where the test's server answers.
        assertTrue(view.getStringExtra("image_url").startsWith("http://localhost:"));
        // The delete icon asks for confirmation, which Harness.confirm accepts.
        docs.getChildAt(0).findViewById(R.id.iv_deleteNumber).performClick();
        Harness.confirm();
        // One check under the lock covers both sides: the server has no documents left and the
        // adapter has no rows.
        assertTrue(stored(() -> business.documents.live().isEmpty() && docs.getAdapter().getItemCount() == 0));
    }

    /** A document for the owner's agent: the document it adds lands on the owner's customer and lists on its screen. */
    @Test
    public void customerDocumentsAsAgent() {
        business = Seed.account(server.store(), Harness.newMobile(), "secret1", "5", "Star Cable");
        business.profile.addProperty("plan_end_date", "2099-12-31");
        customer("Asha Rao", "MG Road", 250);
        String agent = Harness.newMobile();
        // Seeded without permission numbers, yet this agent can still add a document.
        Seed.agent(server.store(), business, agent, "secret1", "");
        Harness.logIn(agent, "secret1");
        CADahsboardActivity home = next(CADahsboardActivity.class);
        assertTrue(poll(() -> listed(home).contains("Asha Rao"), 10000));
        addDocument(open(home, "Asha Rao"));
    }

    /** Adds a photo as the customer's document; returns the document list once it shows the one row. */
    private androidx.recyclerview.widget.RecyclerView addDocument(CustomerDetailNewActivity detail) {
        android.view.View details = fragment(detail, CustomerDetailFragment.class).getView();
        // The add-more control sits on the details fragment, not on the activity.
        details.findViewById(R.id.fcd_tv_add_more_document).performClick();
        takePhoto(detail);
        int id = served("Asha Rao").id;
        // The document must land on the owner's customer id, the same row the agent sees.
        assertTrue(stored(() -> business.documents.live().stream().anyMatch(d -> d.num("customer_id") == id)));
        androidx.recyclerview.widget.RecyclerView docs = details.findViewById(R.id.rcv_document);
        assertTrue(poll(() -> docs.getAdapter().getItemCount() == 1, 5000));
        return docs;
    }

    @Test
    public void billingSettings() {
        CableDashboardActivity home = home("5", CableDashboardActivity.class);
        int id = served("Asha Rao").id;
        // Another device gives her a remark and a code, and the sync brings them in.
        com.google.gson.JsonObject other = new com.google.gson.JsonObject();
        // Only the id, remark and customer_code are sent in the update call.
        other.addProperty("id", id);
        other.addProperty("remark", "Gate 2, blue door");
        other.addProperty("customer_code", "C-17");
        Seed.call(server, business, "/api/cable/customers/update", other);
        Fragment list = fragment(home, CableCustomerListFragment.class);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        assertTrue(poll(() -> "C-17".equals(local("Asha Rao").getAsString("customer_code")), 10000));
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        fragment(detail, CustomerDetailFragment.class).getView().findViewById(R.id.fcd_tv_edit_bill).performClick();
        Harness.idle(500);
        android.app.Dialog sheet = ((androidx.fragment.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("Billing")).getDialog();
        // rb_pre with 15 custom days must leave the server with bill_type 1 and bill_frequency 15.
        sheet.findViewById(R.id.rb_pre).performClick();
        ((android.widget.CompoundButton) sheet.findViewById(R.id.rb_custom)).setChecked(true);
        ((android.widget.TextView) sheet.findViewById(R.id.et_days)).setText("15");
        sheet.findViewById(R.id.btn_save).performClick();
        assertTrue(stored(() -> business.customers.find(id).num("bill_type") == 1));
        assertEquals(15, business.customers.find(id).num("bill_frequency"));
        assertTrue(poll(() -> Integer.valueOf(1).equals(local("Asha Rao").getAsInteger("bill_type")), 5000));
        assertEquals(15, (int) local("Asha Rao").getAsInteger("bill_frequency"));
        // A success toast follows the save.
        assertEquals(detail.getString(R.string.details_update_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Only the billing settings change: the remark and the code stay, there and here after the next sync.
        assertEquals("Gate 2, blue door", business.customers.find(id).str("remark"));
        assertEquals("C-17", business.customers.find(id).str("customer_code"));
        refresh(home, list);
        assertEquals("Gate 2, blue door", local("Asha Rao").getAsString("remark"));
        assertEquals("C-17", local("Asha Rao").getAsString("customer_code"));
    }

    @Test
    public void extraChargeOrDiscount() {
        extraChargeOrDiscount(home("3", HomePageActivity.class));
    }

    @Test
    public void extraChargeOrDiscountAsAgent() {
        extraChargeOrDiscount(home("9", CADahsboardActivity.class, 73));
    }

    private void extraChargeOrDiscount(Activity home) {
        int id = served("Asha Rao").id;
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        fragment(detail, CustomerDetailFragment.class).getView().findViewById(R.id.fcd_tv_edit_extra_rate).performClick();
        CustomerExtraRateEdit edit = next(CustomerExtraRateEdit.class);
        Harness.idle(300);
        // A new extra rate opens with the additional-charge option selected.
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.rb_additional)).isChecked());
        Harness.click(edit, R.id.rb_discount);
        // With the discount option, 20 is saved as the negative charge -20.
        Harness.type(edit, R.id.per_et_del_chrg_mnth, "20");
        ((android.widget.Spinner) edit.findViewById(R.id.aepr_sp_month_view)).setSelection(0);
        ((android.widget.Spinner) edit.findViewById(R.id.aepr_sp_year_view)).setSelection(2027 - 2010);
        // The month position 0 and the year position 2027 minus 2010, which is 17, expect the year
        // spinner's list to start at 2010.
        Harness.click(edit, R.id.btn_save);
        // January 2027 on: the charge starts on 2027-01-01.
        assertTrue(stored(() -> business.extras.live().stream().anyMatch(r -> r.str("kind").equals("customer") && r.num("ref_id") == id
                && r.str("start_date").equals("2027-01-01") && r.dbl("delivery_charge_in_cur") == -20)));
        assertTrue(answer().contains(edit.getString(R.string.details_update_success)));
        assertTrue(edit.isFinishing());
        // The local customer row holds the same signed amount, -20.
        assertEquals(-20, local("Asha Rao").getAsDouble("customer_delivery_charge_in_cur"), 0);
        // The detail screen is resumed, so its Details tab reads the charge again.
        Harness.resume(detail);
        android.widget.TextView label = fragment(detail, CustomerDetailFragment.class).getView().findViewById(R.id.pdf_tv_customer_delivery_desc);
        android.widget.TextView amount = fragment(detail, CustomerDetailFragment.class).getView().findViewById(R.id.pdf_tv_customer_delivery_month);
        // contains("20") passes for both 20 and -20, so the sign shown is not checked, only the
        // discount label.
        assertTrue(poll(() -> detail.getString(R.string.discount).contentEquals(label.getText()) && amount.getText().toString().contains("20"), 5000));
        // then an extra charge of 30: the Details tab shows it under the additional-charge label
        fragment(detail, CustomerDetailFragment.class).getView().findViewById(R.id.fcd_tv_edit_extra_rate).performClick();
        CustomerExtraRateEdit charge = next(CustomerExtraRateEdit.class);
        Harness.idle(300);
        // This time the additional option is picked, so 30 is saved as a positive charge.
        Harness.click(charge, R.id.rb_additional);
        Harness.type(charge, R.id.per_et_del_chrg_mnth, "30");
        Harness.click(charge, R.id.btn_save);
        assertTrue(stored(() -> business.extras.live().stream().anyMatch(r -> r.str("kind").equals("customer") && r.num("ref_id") == id
                && r.dbl("delivery_charge_in_cur") == 30)));
        assertTrue(answer().contains(charge.getString(R.string.details_update_success)));
        assertTrue(poll(() -> local("Asha Rao").getAsDouble("customer_delivery_charge_in_cur") == 30, 5000));
        Harness.resume(detail);
        assertTrue(poll(() -> amount.getText().toString().contains("30"), 5000));
        // The same label view now shows the additional-charge text.
        assertEquals(detail.getString(R.string.additional_charge), label.getText().toString());
    }

    @Test
    public void changeExpiryDate() {
        changeExpiryDate(home("5", CableDashboardActivity.class));
    }

    @Test
    public void changeExpiryDateAsAgent() {
        changeExpiryDate(home("9", CADahsboardActivity.class, 77));
    }

    private void changeExpiryDate(Activity home) {
        int id = served("Asha Rao").id;
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        android.view.View main = fragment(detail, CustomerMainFragment.class).getView();
        main.findViewById(R.id.tv_date_change).performClick();
        // Two months ahead on day 10, so the new date differs from the seeded last_bill_date.
        java.time.LocalDate day = java.time.LocalDate.now().plusMonths(2).withDayOfMonth(10);
        pickDate(day);
        // The server holds the date as ISO text and must equal it; locally only its start is
        // compared.
        assertTrue(stored(() -> business.customers.find(id).str("last_bill_date").equals(day.toString())));
        assertTrue(poll(() -> local("Asha Rao").getAsString("last_bill_date").startsWith(day.toString()), 5000));
        // The screen shows a two-digit day, a three-letter English month and a two-digit year
        // joined by hyphens; Locale.US fixes the month abbreviation.
        String shown = day.format(java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yy", java.util.Locale.US));
        assertTrue(poll(() -> Harness.texts(main).contains(shown), 5000));
    }

    /** Taps the day of the shown month in the calendar. */
    private static void tapDay(android.view.View v, int day) {
        // Only DayTextView cells whose text equals the day number match, so other numbers on
        // screen are ignored.
        if (v instanceof com.cyrovia.cyrovia.widget.DayTextView && String.valueOf(day).contentEquals(((android.widget.TextView) v).getText())) {
            v.performClick();
        }
        // The walk goes on after a hit, so every cell with that number is tapped.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            tapDay(((android.view.ViewGroup) v).getChildAt(i), day);
        }
    }

    @Test
    public void holidaysForSomeDays() {
        HomePageActivity home = home("3", HomePageActivity.class);
        int id = served("Asha Rao").id;
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        android.view.View details = fragment(detail, CustomerDetailFragment.class).getView();
        // The holiday control opens a popup window, not a dialog, and its some-days row leads to
        // the calendar.
        details.findViewById(R.id.holidya).performClick();
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_somedays).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult calendar = shadowOf(detail).getNextStartedActivityForResult();
        // The calendar screen is built from the intent the detail screen started for a result.
        ChangeCustomerStatusActivity status = Harness.show(org.robolectric.Robolectric.buildActivity(ChangeCustomerStatusActivity.class, calendar.intent));
        Harness.idle(500);
        android.view.View days = status.findViewById(R.id.calendarView);
        // Tapping 20 and then 22 selects the range 20 to 22 inclusive, three days, which the
        // confirm dialog counts.
        tapDay(days, 20);
        tapDay(days, 22);
        Harness.click(status, R.id.tv_holiday);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("3", ((android.widget.TextView) ask.findViewById(R.id.tv_noOfDate)).getText().toString());
        ask.findViewById(R.id.btn_update).performClick();
        // Both days are in the current month, so the expected start is its day 20 and the end two
        // days later, day 22.
        java.time.LocalDate first = java.time.LocalDate.now().withDayOfMonth(20);
        assertTrue(stored(() -> business.statuses.live().stream().anyMatch(h -> h.num("ref_id") == id && h.num("active_yn") == 0
                && h.str("start_date").equals(first.toString()) && h.str("end_date").equals(first.plusDays(2).toString()))));
        assertEquals("Holidays added", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markCableCustomerInactive() {
        CustomerDetailNewActivity detail = markInactive(home("5", CableDashboardActivity.class));
        // The second tap, on a customer now inactive, brings a dialog whose change box and
        // calendar link lead to the status screen.
        fragment(detail, CustomerDetailFragment.class).getView().findViewById(R.id.holidya).performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) ask.findViewById(R.id.cb_isChange)).setChecked(true);
        ask.findViewById(R.id.calender).performClick();
        ChangeCustomerStatusActivity status = next(ChangeCustomerStatusActivity.class);
        Harness.click(status, R.id.tv_inactive);
        assertTrue(Harness.dialogText(), Harness.dialogText().contains("Click here to change date " + java.time.LocalDate.now()));
    }

    @Test
    public void markCustomerInactiveAsAgent() {
        markInactive(home("9", CADahsboardActivity.class, 74));
    }

    private CustomerDetailNewActivity markInactive(FragmentActivity home) {
        int id = served("Asha Rao").id;
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        fragment(detail, CustomerDetailFragment.class).getView().findViewById(R.id.holidya).performClick();
        // The inactive prompt offers today's date in ISO form.
        assertTrue(Harness.dialogText(), Harness.dialogText().contains("Click here to change date " + java.time.LocalDate.now()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        // Waits for the local row to turn inactive before reading the server's status rows.
        assertTrue(poll(() -> local("Asha Rao").getAsInteger("active_yn") == 0, 5000));
        assertTrue(business.statuses.live().stream().anyMatch(h -> h.num("ref_id") == id && h.num("active_yn") == 0));
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Marked inactive"));
        // Returned so markCableCustomerInactive can carry on from the same screen.
        return detail;
    }

    /** The next screen of another app the customer screen started. */
    private static android.content.Intent started(Activity a) {
        // Each call takes the next intent off the application's queue of started activities.
        android.content.Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
        assertNotNull("no app was started", i);
        return i;
    }

    /** A newspaper account's Asha Rao (balance 250, email and code set) opened from the list, nothing started yet. */
    private CustomerDetailNewActivity contactScreen() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "3", "Star News");
        Table.Row asha = business.customers.find(customer("Asha Rao", "MG Road", 250));
        asha.data.addProperty("email", "asha@example.com");
        asha.data.addProperty("customer_code", "C-17");
        Harness.logIn(mobile, "secret1");
        HomePageActivity home = next(HomePageActivity.class);
        assertTrue(poll(() -> listed(home).contains("Asha Rao"), 10000));
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        // Opening the screen may already have started activities; clearing the queue lets started
        // see only what the contact taps start.
        shadowOf(detail.getApplication()).clearNextStartedActivities();
        return detail;
    }

    @Test
    public void contactCustomer() {
        CustomerDetailNewActivity detail = contactScreen();
        android.view.View main = fragment(detail, CustomerMainFragment.class).getView();

        // The call icon opens a dialog whose call option dials the seeded mobile.
        main.findViewById(R.id.iv_mobile1_call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_msg_img).performClick();
        android.content.Intent dial = started(detail);
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9800000001", dial.getDataString());

        main.findViewById(R.id.iv_mobile1_msg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_msg).performClick();
        android.content.Intent sms = started(detail);
        assertEquals("smsto:9800000001", sms.getDataString());
        // The SMS body includes the amount due, 250.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("250"));

        // A mail app is registered for the mailto SENDTO intent, so the package manager resolves
        // one when the email option is tapped.
        android.content.Intent mail = new android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"));
        android.content.pm.ResolveInfo mailApp = new android.content.pm.ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        main.findViewById(R.id.fcd_tv_email).performClick();
        android.content.Intent email = started(detail);
        // The address is the first entry of the EXTRA_EMAIL array.
        assertEquals("asha@example.com", email.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)[0]);

        // Tapping the code copies it to the clipboard.
        main.findViewById(R.id.tv_cust_code).performClick();
        android.content.ClipboardManager clipboard = detail.getSystemService(android.content.ClipboardManager.class);
        assertEquals("C-17", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The reminder as an image: the card goes to WhatsApp with the customer's jid, and to the share sheet. */
    @Test
    public void reminderAsImage() {
        CustomerDetailNewActivity detail = contactScreen();
        android.view.View main = fragment(detail, CustomerMainFragment.class).getView();

        // The message icon opens a bill card dialog showing the amount.
        main.findViewById(R.id.iv_mobile1_msg).performClick();
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) card.findViewById(R.id.tv_bill_amount)).getText().toString().contains("250"));
        card.findViewById(R.id.ll_whatsapp).performClick();
        android.content.Intent wa = started(detail);
        assertEquals("com.whatsapp", wa.getPackage());
        // The jid is the seeded mobile with the prefix 91 and the @s.whatsapp.net suffix.
        assertEquals("919800000001@s.whatsapp.net", wa.getStringExtra("jid"));
        assertTrue(wa.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("250"));
        // The card is attached as a stream next to the text.
        assertNotNull(wa.getParcelableExtra(android.content.Intent.EXTRA_STREAM));

        // The card is opened again for the second share path.
        main.findViewById(R.id.iv_mobile1_msg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_server).performClick();
        android.content.Intent chooser = started(detail);
        // The share path wraps its intent in a chooser, with the image intent held inside as
        // EXTRA_INTENT.
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(android.content.Intent.EXTRA_STREAM));
    }

    /** Taps the link button of the main tab; returns the answer dialog the app shows. */
    private static AlertDialog link(android.view.View main, int button) {
        main.findViewById(button).performClick();
        assertTrue(poll(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both link buttons lead to the same not-available message.
        assertTrue(Harness.texts(answer.getWindow().getDecorView()).contains("Online payment is not available"));
        return answer;
    }

    @Test
    public void paymentLinks() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        // bill_type 1 is set on the seeded row before login, so the app gets it with the first
        // sync.
        business.customers.find(customer("Asha Rao", "MG Road", 250)).data.addProperty("bill_type", 1);
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        assertTrue(poll(() -> listed(home).contains("Asha Rao"), 10000));
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        android.view.View main = fragment(detail, CustomerMainFragment.class).getView();
        link(main, R.id.payment_link).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The credentials screen opens with the int extra details set to 1; 0 is what a missing
        // extra reads as.
        assertEquals(1, next(CredentialsActivity.class).getIntent().getIntExtra("details", 0));
        AlertDialog advance = link(main, R.id.payment_link_advance);
        advance.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void paymentLinkAsAgent() {
        CADahsboardActivity home = home("9", CADahsboardActivity.class);
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        AlertDialog answer = link(fragment(detail, CustomerMainFragment.class).getView(), R.id.payment_link);
        // For the agent the dialog's positive button is hidden, so it cannot go on to the
        // credentials screen.
        assertEquals(android.view.View.GONE, answer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    /** The text of the dialog showing last (its message). */
    private static String said() {
        // Unlike answer, which presses OK, said dismisses the dialog after reading it.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        String text = Harness.texts(d.getWindow().getDecorView());
        d.dismiss();
        return text;
    }

    private static int count() {
        // Counts every local customer row, which shows whether a refused save added one.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DbContract.customer_Entry.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void addCustomerMistakes() {
        HomePageActivity home = home("3", HomePageActivity.class);
        Harness.click(home, R.id.tv_add_customerNewsPaper);
        AddCustomerNewActivity form = next(AddCustomerNewActivity.class);
        // Saving without a name stops at the empty-name message.
        Harness.click(form, R.id.btn_save);
        assertTrue(said().contains(form.getString(R.string.empty_customer_name)));
        // Lower case still clashes with a seeded customer, so the duplicate check ignores case.
        Harness.type(form, R.id.et_cust_name, "asha rao");
        Harness.click(form, R.id.btn_save);
        assertTrue(said().contains(form.getString(R.string.customer_already_exists)));
        Harness.type(form, R.id.et_cust_name, "Esha Nair");
        // A five-digit mobile is refused with a toast rather than a dialog.
        Harness.type(form, R.id.et_Mobile1, "98765");
        Harness.click(form, R.id.btn_save);
        assertEquals(form.getString(R.string.pleaseEnterValid), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Still the three seeded customers: none of the refused saves wrote a row.
        assertEquals(3, count());
        // A lone decimal point as opening amount, then the other card.
        Harness.type(form, R.id.et_opening_amount, ".");
        Harness.click(form, R.id.card_advance);
        // The form stays open after the lone decimal point.
        assertFalse(form.isFinishing());
    }

    @Test
    public void customerLimitHolds() {
        String mobile = Harness.newMobile();
        business = Seed.account(server.store(), mobile, "secret1", "6", "Star Water");
        // A limit of 3 with three customers seeded leaves no room for a fourth.
        business.profile.addProperty("customers_limit", 3);
        customer("Asha Rao", "MG Road", 250);
        customer("Bina Das", "Lake View", 0);
        customer("Chetan Kumar", "MG Road", -100);
        Harness.logIn(mobile, "secret1");
        WaterDashboardActivity home = next(WaterDashboardActivity.class);
        assertTrue(poll(() -> listed(home).contains("Chetan Kumar"), 10000));
        // Clears earlier starts, so the check below sees only what the add tap starts.
        shadowOf(home.getApplication()).clearNextStartedActivities();
        Harness.click(home, R.id.tv_add_customerNewsPaper);
        assertTrue(said().contains(home.getString(R.string.toRequestMoreCustomers)));
        // No add form was started.
        assertEquals(null, shadowOf(home.getApplication()).getNextStartedActivity());
    }

    @Test
    public void duplicateSetTopBoxIsMarked() {
        CableDashboardActivity home = home("5", CableDashboardActivity.class);
        // A box number already linked to an existing customer on the server.
        Seed.hardware(server.store(), business, served("Asha Rao").id, "STB-100");
        Harness.click(home, R.id.tv_add_customerNewsPaper);
        AddCustomerNewActivity form = next(AddCustomerNewActivity.class);
        Harness.type(form, R.id.et_cust_name, "Farid Khan");
        Harness.type(form, R.id.et_setupboxNumber, "STB-100");
        // The duplicate check runs when its button is tapped.
        Harness.click(form, R.id.bt_duplicate);
        android.widget.EditText box = form.findViewById(R.id.et_setupboxNumber);
        // String.valueOf turns a null error into the text null, so the poll keeps waiting until
        // the error reads Duplicate.
        assertTrue(poll(() -> "Duplicate".contentEquals(String.valueOf(box.getError())), 5000));
        Harness.type(form, R.id.et_setupboxNumber, "STB-101");
        Harness.click(form, R.id.bt_duplicate);
        assertTrue(poll(() -> "Not used yet".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void agentWithoutPermissionsCannotChangeCustomers() {
        // No permission numbers are passed, so the agent is seeded with none.
        CADahsboardActivity home = home("9", CADahsboardActivity.class);
        assertEquals(android.view.View.GONE, home.findViewById(R.id.tv_add_customerNewsPaper).getVisibility());
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        android.view.Menu menu = menu(detail.getWindow().getDecorView());
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        assertFalse(menu.findItem(R.id.action_editDetail).isVisible());
        android.view.View details = fragment(detail, CustomerDetailFragment.class).getView();
        assertEquals(android.view.View.GONE, details.findViewById(R.id.holidya).getVisibility());
        assertEquals(android.view.View.GONE, details.findViewById(R.id.fcd_tv_edit_bill).getVisibility());
    }

    @Test
    public void customerScreenMistakes() {
        HomePageActivity home = home("3", HomePageActivity.class);
        CustomerDetailNewActivity detail = open(home, "Asha Rao");
        android.view.View main = fragment(detail, CustomerMainFragment.class).getView();
        // No location saved yet: no directions.
        Harness.click(detail, R.id.getLocation);
        // With no location saved, a toast replaces the directions.
        assertEquals(detail.getString(R.string.getLocationMsg), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Documents are a paid feature.
        fragment(detail, CustomerDetailFragment.class).getView().findViewById(R.id.fcd_tv_add_more_document).performClick();
        assertTrue(said().contains(detail.getString(R.string.premium_feature)));
        // An unchanged extra charge is not sent.
        fragment(detail, CustomerDetailFragment.class).getView().findViewById(R.id.fcd_tv_edit_extra_rate).performClick();
        CustomerExtraRateEdit extra = next(CustomerExtraRateEdit.class);
        Harness.idle(300);
        Harness.click(extra, R.id.btn_save);
        // Saving the extra-rate screen without any change is answered with nothing to update.
        assertTrue(said().contains(extra.getString(R.string.nothing_to_update)));
        // Editing: an empty name, then the name of another customer.
        AddCustomerNewActivity form = edit(detail, R.id.action_editDetail, "Asha Rao");
        Harness.type(form, R.id.et_cust_name, "");
        Harness.click(form, R.id.btn_save);
        // The edit form answers an empty name with its own message, empty_name, unlike the add
        // form's empty_customer_name.
        assertTrue(said().contains(form.getString(R.string.empty_name)));
        // Another customer's name in different case is refused as a duplicate.
        Harness.type(form, R.id.et_cust_name, "BINA DAS");
        Harness.click(form, R.id.btn_save);
        assertTrue(said().contains(form.getString(R.string.customer_already_exists)));
        // The server name is unchanged after the refused saves.
        assertEquals("Asha Rao", business.customers.find(served("Asha Rao").id).str("name"));
        // A customer without a mobile number cannot be called.
        Harness.type(form, R.id.et_cust_name, "Asha Rao");
        // Clearing the mobile is allowed, and the save ends in an answer dialog.
        Harness.type(form, R.id.et_Mobile1, "");
        Harness.click(form, R.id.btn_save);
        answer();
        assertTrue(poll(() -> local("Asha Rao").getAsString("mobile1").isEmpty(), 5000));
        // A fresh detail screen reads the cleared mobile.
        CustomerDetailNewActivity again = open(home, "Asha Rao");
        fragment(again, CustomerMainFragment.class).getView().findViewById(R.id.iv_mobile1_call).performClick();
        // With no mobile, the call icon shows the no-mobile message instead of dialling.
        assertTrue(said().contains(again.getString(R.string.no_mobile_no)));
    }
}
