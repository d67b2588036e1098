package com.cyrovia.cyrovia;

import static com.cyrovia.cyrovia.Harness.click;
import static com.cyrovia.cyrovia.Harness.next;
import static com.cyrovia.cyrovia.Harness.poll;
import static com.cyrovia.cyrovia.Harness.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.NewUI.CustomerQueriesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackEnd;
import standin.Business;
import standin.Seed;

/** Complaints (J1-J6): by status in tabs, logged, raised from the customer screen, worked, commented, the agent's own. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsJobsTest {
    private BackEnd server;
    private Business owner;
    private int asha;

    @Before
    public void setUp() {
        server = Harness.server();
    }

    /** A cable operator with the customer Asha Rao (MG Road) and the given complaints logged on her, logged in. */
    private CableDashboardActivity owner(String... complaints) {
        String mobile = Harness.newMobile();
        owner = Seed.account(server.store(), mobile, "secret1", "5", "Star Cable");
        asha = Seed.customer(server.store(), owner, "Asha Rao", "MG Road");
        for (int i = 0; i < complaints.length; i += 2) {
            Seed.complaint(server.store(), owner, asha, complaints[i], complaints[i + 1], 0);
        }
        Harness.logIn(mobile, "secret1");
        CableDashboardActivity home = next(CableDashboardActivity.class);
        assertTrue(poll(() -> shows(home, "Asha Rao"), 10000));
        return home;
    }

    /** Opens the dashboard's drawer and picks the entry with this label. */
    static void drawer(Activity home, int label) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        Harness.idle(100);
        ListView items = home.findViewById(R.id.lv_drawer);
        com.cyrovia.cyrovia.Adapter.DrawerListAdapter adapter = (com.cyrovia.cyrovia.Adapter.DrawerListAdapter) items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (home.getString(label).equals(adapter.getMenu(i))) {
                items.performItemClick(items.getChildAt(i), i, i);
                Harness.frames(home, 1000);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + home.getString(label));
    }

    @Test
    public void complaintsByStatus() {
        CableDashboardActivity home = owner("No signal since Monday", "open", "Remote not working", "working",
                "Bill was wrong", "resolved");
        drawer(home, R.string.label_complaint);
        CustomerQueriesActivity queries = next(CustomerQueriesActivity.class);
        assertTrue(Harness.texts(queries), poll(() -> shows(queries, "Complaint: No signal since Monday"), 5000));
        assertTrue(shows(queries, queries.getString(R.string.open) + "(1)"));
        androidx.viewpager.widget.ViewPager pager = queries.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        assertTrue(Harness.texts(queries), poll(() -> shows(queries, "Complaint: Remote not working"), 5000));
        pager.setCurrentItem(2);
        assertTrue(Harness.texts(queries), poll(() -> shows(queries, "Complaint: Bill was wrong"), 5000));
    }
}
