package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.cyrovia.cyrovia.Adapter.DrawerListAdapter;
import com.cyrovia.cyrovia.CollectionAgent.CADahsboardActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** The collection agent (L1-L3): its dashboard with the owner's permissions, its customers, its collections. */
@RunWith(RobolectricTestRunner.class)
public class CollectionAgentJobsTest {
    private BackEnd server;
    private Business owner;
    private Business agent;
    private int asha;
    private int vikram;

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** A cable operator with Asha Rao (MG Road) and Vikram Shah (Lake View); its agent of MG Road logs in. */
    private CADahsboardActivity agent(int... permissions) {
        owner = Seed.account(server.store(), Harness.newMobile(), "secret1", "5", "Star Cable");
        asha = Seed.customer(server.store(), owner, "Asha Rao", "MG Road");
        vikram = Seed.customer(server.store(), owner, "Vikram Shah", "Lake View");
        String mobile = Harness.newMobile();
        agent = Seed.agent(server.store(), owner, mobile, "agent12", "MG Road", permissions);
        Harness.logIn(mobile, "agent12");
        CADahsboardActivity home = next(CADahsboardActivity.class);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    @Test
    public void agentDashboardWithOwnersPermissions() {
        CADahsboardActivity home = agent(70, 84);
        assertTrue(poll(() -> SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_ADD_CUSTOMER), 5000));
        assertTrue(SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_COLLECT_PAYMEMT));
        assertFalse(SharedPreferencesManager.getSharedBooleanPermission(SharedPreferencesManager.KEY_CAN_DELETE_CUSTOMER));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_add_customerNewsPaper).getVisibility());
        assertEquals("9", SharedPreferencesManager.getRole());
        ListView items = home.findViewById(R.id.lv_drawer);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) entries.add(((DrawerListAdapter) items.getAdapter()).getMenu(i));
        assertTrue(entries.toString(), entries.contains(home.getString(R.string.label_complaint)));
        assertTrue(entries.contains(home.getString(R.string.logout)));
        assertFalse(entries.contains(home.getString(R.string.agent_list)));
    }

    @Test
    public void agentCustomersOfItsAreas() {
        CADahsboardActivity home = agent();
        assertFalse(shows(home, "Vikram Shah"));
        synchronized (server.store()) {
            agent.profile.addProperty("area_list", "Lake View");
        }
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container)).onRefresh();
        assertTrue(Harness.texts(home), poll(() -> shows(home, "Vikram Shah"), 10000));
        assertFalse(shows(home, "Asha Rao"));
    }

    @Test
    public void agentCollectionSummary() {
        CADahsboardActivity home = agent(86);
        Seed.collectedBy(server.store(), owner, agent, asha, 450);
        Seed.collectedBy(server.store(), owner, null, vikram, 1000);
        click(home, R.id.menu_summary);
        assertTrue(Harness.texts(home), poll(() -> shows(home, "Monthly total collection"), 5000));
        assertTrue(Harness.texts(home), shows(home, "₹ 450"));
        assertFalse(shows(home, "1,0"));
        assertFalse(shows(home, "1,450"));
    }
}
