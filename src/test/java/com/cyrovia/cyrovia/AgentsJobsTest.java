/*
 * Robolectric tests drive an owner's agent management through the UI against a local back end. The
 * agentList helper builds the shared starting point: a cable owner with customers in two areas, an
 * optional agent in MG Road, a login, and the agent list with its quota loaded. It fills the owner
 * and agent fields, which the tests use afterwards. The app sends its changes over HTTP and does
 * not wait for them, so many assertions poll the server's Business objects until they change. Rows
 * in lists and dialogs are found by their displayed text through the choose, check and openAgent
 * helpers.
 */
package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static com.cyrovia.cyrovia.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CollectionAgent.CADahsboardActivity;
import com.cyrovia.cyrovia.ManageAgent.AddAgentActivity;
import com.cyrovia.cyrovia.ManageAgent.AgentDetailActivity;
import com.cyrovia.cyrovia.ManageAgent.AgentListActivity;
import com.cyrovia.cyrovia.ManageAgent.BuyAgentActivity;
import com.cyrovia.cyrovia.ManageAgent.ResetPasswordActivity;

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

/** Managing agents: the list and quota, adding one, its detail and its password. */
@RunWith(RobolectricTestRunner.class)
public class AgentsJobsTest {
    private BackEnd server;
    /**
     * Set by agentList; the account that later agents are seeded under.
     */
    private Business owner;
    /**
     * Set by agentList when withAgent is true, or later by a test; the tests find it in the UI by
     * the name "Ravi".
     */
    private Business agent;

    @After
    public void tearDown() {
        Harness.end();
    }

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** A cable operator with customers in MG Road and Lake View, logged in, on its agent list. */
    private AgentListActivity agentList(boolean withAgent) {
        String mobile = Harness.newMobile();
        owner = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        Seed.customer(server.store(), owner, "Asha Rao", "MG Road");
        Seed.customer(server.store(), owner, "Vikram Shah", "Lake View");
        if (withAgent) agent = Seed.agent(server.store(), owner, Harness.newMobile(), "agent12", "MG Road");
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        // Waits up to 10000 ms for the last seeded customer to appear, so the dashboard's data
        // load has finished before the drawer is used.
        assertTrue(poll(() -> shows(home, "Vikram Shah"), 10000));
        ComplaintsJobsTest.drawer(home, R.string.agent_list);
        AgentListActivity list = next(AgentListActivity.class);
        // tv_allowed stays empty until the agent quota arrives from the server.
        assertTrue(poll(() -> ((TextView) list.findViewById(R.id.tv_allowed)).length() > 0, 5000));
        return list;
    }

    @Test
    public void agentListAndLogOutAll() {
        AgentListActivity list = agentList(true);
        String token = Seed.session(server.store(), agent);
        assertTrue(shows(list, "Ravi"));
        // One agent used out of one allowed. With the quota full, the add link is GONE.
        assertEquals("1", ((TextView) list.findViewById(R.id.tv_used)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.tv_allowed)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.tv_add_agent).getVisibility());

        click(list, R.id.logout);
        Harness.confirm();
        // Confirming "log out all" must end the session token that was seeded for the agent.
        assertTrue(poll(() -> Seed.loggedOutRemotely(server.store(), token), 5000));
        ComplaintsJobsTest.ok();

        click(list, R.id.card_get_more);
        BuyAgentActivity buy = next(BuyAgentActivity.class);
        type(buy, R.id.tv_quantity, "1");
        click(buy, R.id.bt_pay);
        Harness.idle(1000);
        // After paying for one more agent and waiting 1000 ms, no activity has been started and
        // the buy screen is still open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void addAgent() {
        AgentListActivity list = agentList(false);
        // With no agent seeded, the used count starts at 0.
        assertEquals("0", ((TextView) list.findViewById(R.id.tv_used)).getText().toString());
        click(list, R.id.tv_add_agent);
        AddAgentActivity add = next(AddAgentActivity.class);
        String mobile = Harness.newMobile();
        type(add, R.id.et_agent_name, "Meena");
        type(add, R.id.et_agent_mobile, mobile);
        type(add, R.id.et_agent_password, "meena12");
        click(add, R.id.tv_select_area);
        choose(latestAlert(), "Lake View");
        Harness.confirm();
        assertEquals("Lake View", ((TextView) add.findViewById(R.id.tv_select_area)).getText().toString());
        // The permission list loads from the server, so the test waits for "Add Customer" to
        // appear before ticking any box.
        assertTrue(poll(() -> shows(add, "Add Customer"), 5000));
        check(add, "Add Customer");
        check(add, "Collect Payment");
        click(add, R.id.btn_add_agent);
        assertTrue(poll(add::isFinishing, 5000));
        Business added = server.store().businessOf(mobile);
        assertEquals("Meena", added.profile.get("name").getAsString());
        assertEquals("Lake View", added.profile.get("area_list").getAsString());
        // The two ticked permissions are stored on the server as the id list [70,84].
        assertEquals("[70,84]", added.profile.get("permissions").toString());
        // Resuming the list reloads it. The new agent fills the one allowed slot, so the add link
        // hides again.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertTrue(poll(() -> shows(list, "Meena"), 5000));
        assertTrue(poll(() -> list.findViewById(R.id.tv_add_agent).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void agentDetail() {
        AgentListActivity list = agentList(true);
        Seed.activity(server.store(), owner, agent, "Collected 500 from Asha Rao");
        AgentDetailActivity detail = openAgent(list, "Ravi");
        assertTrue(shows(detail, "MG Road"));

        shadowOf(detail).clickMenuItem(R.id.action_edit_agent);
        AlertDialog edit = latestAlert();
        String mobile = Harness.newMobile();
        ((TextView) edit.findViewById(R.id.et_agent_name)).setText("Ravi Kumar");
        ((TextView) edit.findViewById(R.id.et_agent_mobile)).setText(mobile);
        // Lake View is ticked in addition to the agent's seeded MG Road, which yields "Lake View,
        // MG Road" below.
        edit.findViewById(R.id.tv_select_area).performClick();
        choose(latestAlert(), "Lake View");
        Harness.confirm();
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(poll(() -> "Ravi Kumar".equals(agent.profile.get("name").getAsString()), 5000));
        // After the number change, the same did is found under the new mobile, so the edit updated
        // the existing agent and did not create a new one.
        assertEquals(agent.did(), server.store().businessOf(mobile).did());
        assertEquals("Lake View, MG Road", agent.profile.get("area_list").getAsString());
        assertTrue(poll(() -> shows(detail, "Ravi Kumar"), 5000));

        shadowOf(detail).clickMenuItem(R.id.action_agent_permissions);
        assertTrue(poll(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlert().getListView() != null, 5000));
        // Toggling "Collect Payment" leaves only [84] stored for the agent.
        choose(latestAlert(), "Collect Payment");
        Harness.confirm();
        assertTrue(poll(() -> "[84]".equals(agent.profile.get("permissions").toString()), 5000));
        ComplaintsJobsTest.ok();

        shadowOf(detail).clickMenuItem(R.id.action_deactivate_agent);
        Harness.confirm();
        assertTrue(poll(() -> agent.profile.get("agent_status").getAsInt() == 0, 5000));
        ComplaintsJobsTest.ok();
        // Activating has no confirm step; deactivating above did.
        shadowOf(detail).clickMenuItem(R.id.action_activate_agent);
        assertTrue(poll(() -> agent.profile.get("agent_status").getAsInt() == 1, 5000));
        ComplaintsJobsTest.ok();

        click(detail, R.id.btn_agent_activity);
        assertTrue(poll(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ComplaintsJobsTest.has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Collected 500 from Asha Rao"), 5000));
        Harness.confirm();
        android.content.Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started before this one; the loop skips intents until it
        // finds the DownloadService one.
        while (!download.getComponent().getClassName().equals(com.cyrovia.cyrovia.service.DownloadService.class.getName())) {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The serializable request is turned into a JSON tree with Gson so its user_id can be read
        // without using the request's own class.
        assertEquals(agent.did(), new com.google.gson.Gson().toJsonTree(download.getSerializableExtra("request")).getAsJsonObject().get("user_id").getAsInt());
        org.robolectric.Robolectric.buildService(com.cyrovia.cyrovia.service.DownloadService.class, download).create().startCommand(0, 1);
        java.io.File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Running the service must write exactly one non-empty file named "Agent Activity..." into
        // the app's external files directory.
        assertTrue(poll(() -> files.list((dir, name) -> name.startsWith("Agent Activity") && new java.io.File(dir, name).length() > 0).length == 1, 5000));

        shadowOf(detail).clickMenuItem(R.id.action_delete_agent);
        Harness.confirm();
        assertTrue(poll(detail::isFinishing, 5000));
        assertNull(server.store().business(agent.did()));
        // The account is looked up by the edited number, because the agent's mobile was changed
        // earlier in this test.
        assertNull(server.store().account(mobile));
    }

    @Test
    public void resetAgentPassword() {
        AgentListActivity list = agentList(true);
        // The session is seeded before the reset, so the assertion below shows the reset ended it.
        String token = Seed.session(server.store(), agent);
        AgentDetailActivity detail = openAgent(list, "Ravi");
        shadowOf(detail).clickMenuItem(R.id.action_reset_password);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, R.id.tv_password, "fresh99");
        type(reset, R.id.tv_cpassword, "fresh99");
        click(reset, R.id.bt_reset);
        assertTrue(poll(reset::isFinishing, 5000));
        assertTrue(Seed.loggedOutRemotely(server.store(), token));
        Harness.logIn(agent.profile.get("mobileNo").getAsString(), "fresh99");
        next(CADahsboardActivity.class);
    }

    @Test
    public void agentMistakesAreRefused() {
        AgentListActivity list = agentList(false);
        click(list, R.id.tv_add_agent);
        AddAgentActivity add = next(AddAgentActivity.class);
        click(add, R.id.btn_add_agent);
        assertError(add, R.id.et_agent_name, R.string.label_enter_name);
        type(add, R.id.et_agent_name, "Meena");
        type(add, R.id.et_agent_mobile, "98765");
        click(add, R.id.btn_add_agent);
        assertError(add, R.id.et_agent_mobile, R.string.mobile_length_check);
        type(add, R.id.et_agent_mobile, Harness.newMobile());
        type(add, R.id.et_agent_password, "abc");
        click(add, R.id.btn_add_agent);
        assertError(add, R.id.et_agent_password, R.string.password_check);
        Harness.idle(300);
        assertFalse(add.isFinishing());
        add.finish();

        agent = Seed.agent(server.store(), owner, Harness.newMobile(), "agent12", "MG Road");
        // The agent is seeded after the list has loaded, so onRefresh is called to fetch it.
        list.onRefresh();
        AgentDetailActivity detail = openAgent(list, "Ravi");
        shadowOf(detail).clickMenuItem(R.id.action_edit_agent);
        AlertDialog edit = latestAlert();
        ((TextView) edit.findViewById(R.id.et_agent_name)).setText(" ");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(detail.getString(R.string.label_enter_name), ((TextView) edit.findViewById(R.id.et_agent_name)).getError().toString());
        assertTrue(edit.isShowing());
        edit.dismiss();

        shadowOf(detail).clickMenuItem(R.id.action_reset_password);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, R.id.tv_password, "abc");
        click(reset, R.id.bt_reset);
        assertError(reset, R.id.tv_password, R.string.password_check);
        type(reset, R.id.tv_password, "fresh99");
        type(reset, R.id.tv_cpassword, "fresh98");
        click(reset, R.id.bt_reset);
        assertError(reset, R.id.tv_cpassword, R.string.password_match);
        Harness.idle(300);
        // The name is still "Ravi", which shows the rejected edit never reached the server.
        assertEquals("Ravi", agent.profile.get("name").getAsString());
        assertFalse(reset.isFinishing());
    }

    private static void assertError(Activity a, int field, int message) {
        // String.valueOf turns a missing error into "null", so the assertion fails with a readable
        // message instead of a NullPointerException.
        assertEquals(a.getString(message), String.valueOf(((TextView) a.findViewById(field)).getError()));
    }

    /** Taps the agent's row in the list. */
    private static AgentDetailActivity openAgent(AgentListActivity list, String name) {
        assertTrue(poll(() -> shows(list, name), 5000));
        ListView rows = list.findViewById(R.id.lv_agent);
        // Only rows that are laid out are searched. A row matches if the name appears anywhere in
        // it.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (ComplaintsJobsTest.has(rows.getChildAt(i), name)) {
                rows.getChildAt(i).performClick();
                return next(AgentDetailActivity.class);
            }
        }
        throw new AssertionError("no agent row " + name);
    }

    private static AlertDialog latestAlert() {
        // Throws ClassCastException if the latest dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Ticks the row showing text in a multi-choice dialog. */
    private static void choose(AlertDialog dialog, String text) {
        ListView rows = dialog.getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (text.equals(rows.getItemAtPosition(i).toString())) {
                // In a multi-choice dialog, an item click toggles that row's check.
                rows.performItemClick(rows.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** Ticks the permission check box showing text. */
    private static void check(Activity a, String text) {
        ListView rows = a.findViewById(R.id.lv_permissions);
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox box = rows.getChildAt(i).findViewById(R.id.checkBox1);
            // contentEquals compares against the CheckBox's CharSequence text, whatever its
            // concrete type.
            if (text.contentEquals(box.getText())) {
                box.performClick();
                return;
            }
        }
        // The message lists every text on the screen, to show which permissions did load.
        throw new AssertionError("no permission " + text + " in " + Harness.texts(a));
    }
}
