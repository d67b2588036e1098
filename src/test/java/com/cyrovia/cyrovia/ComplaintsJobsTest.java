/*
 * Robolectric UI tests for complaints, as seen by an owner and by its agent. owner() seeds one
 * customer plus complaints given as message-and-status pairs, logs the owner in and returns its
 * dashboard; the other tests seed agents, comments or extra customers themselves. Each test acts
 * through drawer entries, list rows, spinners, list dialogs and menus, then checks both what the
 * screens show and the complaint and comment rows in the backend via live() and find(). The static
 * helpers drawer, ok, openCustomer and has are package-visible and reused by the collection-agent
 * tests, while queries, openComplaint, pick and pickCustomer chain the screens inside this file.
 * setUp takes the backend from Harness.server and tearDown calls Harness.end after each test.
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

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CollectionAgent.CACompliantActivity;
import com.cyrovia.cyrovia.CollectionAgent.CADahsboardActivity;
import com.cyrovia.cyrovia.NewUI.ComplaintDetailActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailNewActivity;
import com.cyrovia.cyrovia.NewUI.CustomerQueriesActivity;
import com.cyrovia.cyrovia.NewUI.RaiseComplaintActivity;
import com.cyrovia.cyrovia.NewUI.ShowCommentActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;
import standin.Business;
import standin.Seed;
import standin.Table;

/** Complaints: by status in tabs, logged, raised from the customer screen, worked, commented, the agent's own. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsJobsTest {
    private BackEnd server;
    /**
     * The seeded owner's record, whose complaints and comments tables the assertions read.
     */
    private Business owner;
    /**
     * The seeded customer's id, compared with each stored complaint's customer_id.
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

    /** A cable operator with the customer Asha Rao (MG Road) and the given complaints logged on her, logged in. */
    private CableDashboardActivity owner(String... complaints) {
        // The owner's mobile is kept for the login further down.
        String mobile = Harness.newMobile();
        owner = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        asha = Seed.customer(server.store(), owner, "Asha Rao", "MG Road");
        // Billed once: the customer screen formats the last bill date and fails on none (left to the customer jobs).
        owner.customers.find(asha).data.addProperty("last_bill_date", "2026-12-01");
        // Arguments come in message, status pairs, so the loop steps by two: owner("A", "open",
        // "B", "working") seeds two complaints. An odd count would index one past the end and
        // throw.
        for (int i = 0; i < complaints.length; i += 2) {
            // 0 is passed where the agent tests pass agent.did(), seeding the complaint without
            // that agent's id.
            Seed.complaint(server.store(), owner, asha, complaints[i], complaints[i + 1], 0);
        }
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        // Waits up to 10 s for the customer row, so each test starts on a loaded dashboard.
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    /** Opens the dashboard's drawer and picks the entry with this label. */
    static void drawer(Activity home, int label) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation so the entries are reachable at once.
        drawer.openDrawer(GravityCompat.START, false);
        // A short idle lets the opened drawer lay out its list.
        Harness.idle(100);
        ListView items = home.findViewById(R.id.lv_drawer);
        com.cyrovia.cyrovia.Adapter.DrawerListAdapter adapter = (com.cyrovia.cyrovia.Adapter.DrawerListAdapter) items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries are matched by their label text through the adapter, not by their position.
            if (home.getString(label).equals(adapter.getMenu(i))) {
                // The click passes the attached child at the same index, so the entry must be
                // among the laid-out rows.
                items.performItemClick(items.getChildAt(i), i, i);
                // Frames are run so the screen the entry starts can come up before the caller
                // takes it.
                Harness.frames(home, 1000);
                return;
            }
        }
        // Reached only when no entry carries the label; the message names the label searched for.
        throw new AssertionError("no drawer entry " + home.getString(label));
    }

    @Test
    public void complaintsByStatus() {
        // One complaint per status, so each of the three tabs holds exactly one.
        CableDashboardActivity home = owner("No signal since Monday", "open", "Remote not working", "working",
                "Bill was wrong", "resolved");
        CustomerQueriesActivity queries = queries(home);
        assertTrue(Harness.texts(queries), poll(() -> shows(queries, "Complaint: No signal since Monday"), 5000));
        // The open tab's title carries its count, here (1).
        assertTrue(shows(queries, queries.getString(R.string.open) + "(1)"));
        androidx.viewpager.widget.ViewPager pager = queries.findViewById(R.id.view_pager);
        // Tab order is open, working, resolved: index 1 shows the working complaint and index 2
        // the resolved one.
        pager.setCurrentItem(1);
        assertTrue(Harness.texts(queries), poll(() -> shows(queries, "Complaint: Remote not working"), 5000));
        pager.setCurrentItem(2);
        assertTrue(Harness.texts(queries), poll(() -> shows(queries, "Complaint: Bill was wrong"), 5000));
    }

    @Test
    public void logComplaint() {
        CableDashboardActivity home = owner();
        // The agent is seeded after login; the dialog's agent spinner must still offer it at
        // position 1.
        Business agent = Seed.agent(server.store(), owner, Harness.newMobile(), "agent12", "MG Road");
        CustomerQueriesActivity queries = queries(home);
        click(queries, R.id.iv_add_complaint);
        // Polls for a dialog that has the message field, since the latest dialog can be another
        // until this one opens.
        assertTrue(poll(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_msg) != null, 5000));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking the customer fills the read-only name field, checked on the next line.
        pickCustomer(dialog.findViewById(R.id.et_cust_name), "Asha");
        assertEquals("Asha Rao", ((TextView) dialog.findViewById(R.id.et_customerName)).getText().toString());
        ((TextView) dialog.findViewById(R.id.et_msg)).setText("Cable cut near the gate");
        ((Spinner) dialog.findViewById(R.id.spn_open)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spn_agents)).setSelection(1);
        // A short idle lets the spinners' selection callbacks run before sending.
        Harness.idle(100);
        dialog.findViewById(R.id.ll_sendMsg).performClick();
        // The server row, not the screen, is the proof of the send: position 1 of the status
        // spinner gives working and position 1 of the agent spinner gives the seeded agent.
        assertTrue(poll(() -> !owner.complaints.live().isEmpty(), 5000));
        Table.Row row = owner.complaints.live().get(0);
        assertEquals("Cable cut near the gate", row.str("message"));
        assertEquals("working", row.str("status"));
        assertEquals(agent.did(), row.num("agent_id"));
        assertEquals(asha, row.num("customer_id"));
        // Dismisses the app's success message before the tabs are switched.
        ok();
        ((androidx.viewpager.widget.ViewPager) queries.findViewById(R.id.view_pager)).setCurrentItem(1);
        // A working complaint is listed under tab 1, not the open tab.
        assertTrue(Harness.texts(queries), poll(() -> shows(queries, "Complaint: Cable cut near the gate"), 5000));
    }

    @Test
    public void raiseFromCustomerScreen() {
        CableDashboardActivity home = owner();
        Business agent = Seed.agent(server.store(), owner, Harness.newMobile(), "agent12", "MG Road");
        CustomerDetailNewActivity customer = openCustomer(home, "Asha Rao");
        // The customer screen's complaints menu item opens the preset complaint list.
        shadowOf(customer).clickMenuItem(R.id.action_complaints);
        RaiseComplaintActivity raise = next(RaiseComplaintActivity.class);
        // Waits for the presets to load before tapping one.
        assertTrue(poll(() -> shows(raise, "Wrong bill amount"), 5000));
        ListView presets = raise.findViewById(R.id.lv_complaint);
        // Preset position 1 is the wrong-bill text; a confirm dialog follows, and its positive
        // button saves it.
        presets.performItemClick(null, 1, 1);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(poll(() -> owner.complaints.live().size() == 1, 5000));
        assertEquals("Wrong bill amount", owner.complaints.live().get(0).str("message"));
        // A preset is saved with status open.
        assertEquals("open", owner.complaints.live().get(0).str("status"));
        ok();
        // The last preset opens a dialog for a typed complaint instead of saving one.
        presets.performItemClick(null, presets.getCount() - 1, presets.getCount() - 1);
        android.app.Dialog typed = ShadowDialog.getLatestDialog();
        ((TextView) typed.findViewById(R.id.et_msg)).setText("Set-top box is noisy");
        ((Spinner) typed.findViewById(R.id.spn_agents)).setSelection(0);
        // A short idle lets the spinner selection register; in this dialog position 0 gives the
        // agent, where the log dialog used position 1.
        Harness.idle(100);
        typed.findViewById(R.id.ll_sendMsg).performClick();
        assertTrue(poll(() -> owner.complaints.live().size() == 2, 5000));
        // The second stored row is the typed complaint, the first being the preset.
        Table.Row row = owner.complaints.live().get(1);
        assertEquals("Set-top box is noisy", row.str("message"));
        assertEquals(agent.did(), row.num("agent_id"));
        assertEquals(asha, row.num("customer_id"));
    }

    @Test
    public void workComplaint() {
        CableDashboardActivity home = owner("No signal since Monday", "open");
        Business agent = Seed.agent(server.store(), owner, Harness.newMobile(), "agent12", "MG Road");
        ComplaintDetailActivity detail = openComplaint(queries(home), "Complaint: No signal since Monday");
        // The row is held once; its fields are polled as each edit reaches the server.
        Table.Row row = owner.complaints.live().get(0);
        assertTrue(shows(detail, "No signal since Monday"));

        // Each edit below follows the same order: open a dialog, act, poll the stored row, then
        // ok() to close the app's message.
        click(detail, R.id.fcd_tv_edit_content);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_msg)).setText("No signal on any channel");
        edit.findViewById(R.id.ll_sendMsg).performClick();
        assertTrue(poll(() -> row.str("message").equals("No signal on any channel"), 5000));
        ok();
        assertTrue(shows(detail, "No signal on any channel"));

        click(detail, R.id.fcd_tv_edit_status);
        // Position 1 of the status list is working.
        pick(1);
        assertTrue(poll(() -> row.str("status").equals("working"), 5000));
        ok();
        assertEquals("working", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());

        click(detail, R.id.fcd_tv_edit_assign);
        // Position 1 of the agent list is the seeded agent.
        pick(1);
        int agentId = agent.did();
        assertTrue(poll(() -> row.num("agent_id") == agentId, 5000));
        ok();
        // The assign label then shows the seeded agent's name.
        assertEquals("Ravi", ((TextView) detail.findViewById(R.id.tv_assignTo)).getText().toString());

        click(detail, R.id.tv_add_comment);
        android.app.Dialog comment = ShadowDialog.getLatestDialog();
        ((TextView) comment.findViewById(R.id.et_comment)).setText("Technician sent");
        comment.findViewById(R.id.tv_save_now).performClick();
        // A comment is stored in the separate comments table, one row for this complaint.
        assertTrue(poll(() -> owner.comments.live().size() == 1, 5000));
        assertEquals("Technician sent", owner.comments.live().get(0).str("comments"));
        ok();

        click(detail, R.id.iv_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_whatsapp).performClick();
        // The share choice starts a chat-app intent; Robolectric records it instead of launching
        // it.
        android.content.Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        // The link starts with the send address and the customer's phone number, with the message
        // in the text query parameter.
        assertTrue(chat.getDataString(), chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=919800000001&text="));
        assertTrue(chat.getData().getQueryParameter("text").contains("assigned to our Agent - Ravi"));

        // Deleting empties the complaints table and, after the message is dismissed, finishes the
        // detail screen.
        click(detail, R.id.iv_delete);
        assertTrue(poll(() -> owner.complaints.live().isEmpty(), 5000));
        ok();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void readComments() {
        CableDashboardActivity home = owner("Remote not working", "open");
        // The seeded complaint's id, needed to attach the comments to it.
        int complaint = owner.complaints.live().get(0).id;
        Seed.comment(server.store(), owner, complaint, "Called the customer");
        Seed.comment(server.store(), owner, complaint, "New remote delivered");
        ComplaintDetailActivity detail = openComplaint(queries(home), "Complaint: Remote not working");
        // The comments area opens a separate screen listing every comment.
        click(detail, R.id.fl_comment);
        ShowCommentActivity comments = next(ShowCommentActivity.class);
        assertTrue(Harness.texts(comments), poll(() -> shows(comments, "New remote delivered"), 5000));
        assertTrue(shows(comments, "Called the customer"));
        // Comments are credited with the owner's business name.
        assertTrue(shows(comments, "By Star Cable"));
    }

    @Test
    public void agentsComplaints() {
        owner = Seed.account(server.store(), Harness.newMobile(), "secret1", "5", "Star Cable");
        asha = Seed.customer(server.store(), owner, "Asha Rao", "MG Road");
        // Both customers share the agent's area, so only the complaint's agent field decides which
        // one the agent sees.
        int vikram = Seed.customer(server.store(), owner, "Vikram Shah", "MG Road");
        String mobile = Harness.newMobile();
        Business agent = Seed.agent(server.store(), owner, mobile, "agent12", "MG Road");
        // One complaint assigned to the agent, one seeded with agent id 0; the ids are kept for
        // lookups in the store.
        int mine = Seed.complaint(server.store(), owner, asha, "No signal", "open", agent.did());
        int other = Seed.complaint(server.store(), owner, vikram, "Wrong bill", "open", 0);
        Harness.logIn(mobile, "agent12");
        CADahsboardActivity home = next(CADahsboardActivity.class);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        // Switches to the summary and waits before the toolbar's complaints action is invoked.
        click(home, R.id.menu_summary);
        Harness.idle(300);
        ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_complaints, 0);
        CACompliantActivity complaints = next(CACompliantActivity.class);
        // The agent's complaint list shows the complaint's id number and its customer, and leaves
        // out the other customer's complaint.
        assertTrue(Harness.texts(complaints), poll(() -> shows(complaints, String.valueOf(mine)), 5000));
        assertTrue(shows(complaints, "Asha Rao"));
        assertFalse(shows(complaints, "Vikram Shah"));

        // The drawer's complaints screen: the agent marks its complaint resolved.
        ComplaintDetailActivity detail = openComplaint(queries(home), "Complaint: No signal");
        // The agent gets no delete control on a complaint.
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.iv_delete).getVisibility());
        click(detail, R.id.fcd_tv_edit_status);
        // Position 2 of the status list is resolved.
        pick(2);
        assertTrue(poll(() -> owner.complaints.find(mine).str("status").equals("resolved"), 5000));
        // The other complaint keeps its status, so the change reached only the one complaint.
        assertEquals("open", owner.complaints.find(other).str("status"));
    }

    @Test
    public void agentPagesThroughComplaints() {
        owner = Seed.account(server.store(), Harness.newMobile(), "secret1", "5", "Star Cable");
        asha = Seed.customer(server.store(), owner, "Asha Rao", "MG Road");
        String mobile = Harness.newMobile();
        Business agent = Seed.agent(server.store(), owner, mobile, "agent12", "MG Road");
        // One more open complaint for the agent than a page (20) holds.
        for (int i = 1; i <= 21; i++) Seed.complaint(server.store(), owner, asha, "No signal " + i, "open", agent.did());
        Harness.logIn(mobile, "agent12");
        CADahsboardActivity home = next(CADahsboardActivity.class);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        CustomerQueriesActivity queries = queries(home);
        String open = queries.getString(R.string.open);
        // The first page holds 20, shown as the open tab's count.
        assertTrue(Harness.texts(queries), poll(() -> shows(queries, open + "(20)"), 5000));
        // Scrolled to its end, the list loads the second page.
        ((androidx.recyclerview.widget.RecyclerView) queries.findViewById(R.id.rv_complaint)).scrollToPosition(19);
        // After scrolling to row 19, the last of page one, the count grows to 21 once the next
        // page loads.
        assertTrue(Harness.texts(queries), poll(() -> shows(queries, open + "(21)"), 5000));
    }

    @Test
    public void complaintMistakesAreRefused() {
        CableDashboardActivity home = owner("Remote not working", "open");
        CustomerQueriesActivity queries = queries(home);
        ComplaintDetailActivity detail = openComplaint(queries, "Complaint: Remote not working");
        click(detail, R.id.fcd_tv_edit_content);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_msg)).setText("   ");
        // A blank message is refused with a toast, the dialog stays open and the stored text is
        // unchanged.
        edit.findViewById(R.id.ll_sendMsg).performClick();
        assertEquals(detail.getString(R.string.please_type_your_complaint_here), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        assertEquals("Remote not working", owner.complaints.live().get(0).str("message"));
        edit.dismiss();

        // Finishing the detail returns to the complaints screen for the add check.
        detail.finish();
        click(queries, R.id.iv_add_complaint);
        assertTrue(poll(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spn_open) != null, 5000));
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        // With no message and no customer the message error comes first; the customer error
        // appears only once text is typed.
        add.findViewById(R.id.ll_sendMsg).performClick();
        assertEquals(queries.getString(R.string.please_type_your_complaint_here), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.et_msg)).setText("Cable cut");
        add.findViewById(R.id.ll_sendMsg).performClick();
        assertEquals(queries.getString(R.string.pleaseSelectCustomer), ShadowToast.getTextOfLatestToast());
        add.dismiss();

        CustomerDetailNewActivity customer = openCustomer(home, "Asha Rao");
        shadowOf(customer).clickMenuItem(R.id.action_complaints);
        RaiseComplaintActivity raise = next(RaiseComplaintActivity.class);
        // The last preset leads to a typed complaint, whose empty send must be refused.
        assertTrue(poll(() -> shows(raise, "Other complaint"), 5000));
        ListView presets = raise.findViewById(R.id.lv_complaint);
        presets.performItemClick(null, presets.getCount() - 1, presets.getCount() - 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_sendMsg).performClick();
        assertEquals(raise.getString(R.string.please_type_your_complaint_here), ShadowToast.getTextOfLatestToast());
        // The idle gives any save a chance to land, so the count of 1 proves nothing was stored.
        Harness.idle(300);
        assertEquals(1, owner.complaints.live().size());
    }

    /** The complaints screen from the dashboard's drawer. */
    private static CustomerQueriesActivity queries(Activity home) {
        // The complaints entry is found by its label, so it works from both the owner's and the
        // agent's dashboard.
        drawer(home, R.string.label_complaint);
        return next(CustomerQueriesActivity.class);
    }

    /** Taps the complaint's row in the open tab. */
    private static ComplaintDetailActivity openComplaint(CustomerQueriesActivity queries, String text) {
        assertTrue(Harness.texts(queries), poll(() -> shows(queries, text), 5000));
        // Taps the row whose message view carries this text.
        Harness.clickRow(queries, R.id.rv_complaint, R.id.tv_cmessage, text);
        ComplaintDetailActivity detail = next(ComplaintDetailActivity.class);
        // A short idle lets the detail screen load the complaint before the test reads or taps it.
        Harness.idle(300);
        return detail;
    }

    /** Waits for the app's message and presses its OK. */
    static void ok() {
        // Waits up to 5 s for any showing AppCompat alert, the kind used for the app's messages,
        // then presses its confirm button.
        poll(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) return true;
            }
            return false;
        }, 5000);
        Harness.confirm();
    }

    /** Picks the row of the list dialog showing last (status or agent). */
    private static void pick(int position) {
        android.app.Dialog list = ShadowDialog.getLatestDialog();
        // Status and agent choices share this list view id, so one helper serves both.
        ListView rows = list.findViewById(R.id.lv_roles);
        rows.performItemClick(null, position, position);
        // The idle lets the choice reach the server before the caller polls its row.
        Harness.idle(500);
    }

    /** Types into the customer picker and taps the first customer it offers (as its drop-down's row tap does). */
    private static void pickCustomer(AutoCompleteTextView picker, String typed) {
        picker.setText(typed);
        // Waits for the picker's filter to offer at least one customer.
        assertTrue(poll(() -> picker.getAdapter().getCount() > 0, 5000));
        picker.showDropDown();
        // Position 0 goes straight to the item listener, standing for the tap on the first
        // drop-down row.
        picker.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // A short idle lets the listener's work settle before the caller checks the name field.
        Harness.idle(50);
    }

    /** Taps the customer's row in the dashboard's customer list; returns the customer screen. */
    static CustomerDetailNewActivity openCustomer(Activity home, String name) {
        // The name must already show, so the search below runs on loaded rows.
        assertTrue(shows(home, name));
        ListView list = home.findViewById(R.id.lv_user);
        // Only attached child rows are searched; a customer scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), name)) {
                // The adapter position is the first visible position plus the child index.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return next(CustomerDetailNewActivity.class);
            }
        }
        // Reached only when no attached row holds the name.
        throw new AssertionError("no customer row " + name);
    }

    /**
     * Searches the view and its descendants depth first for a text view whose text equals the
     * given string in full; contentEquals compares the characters of any CharSequence, styled text
     * included.
     */
    static boolean has(android.view.View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (has(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
