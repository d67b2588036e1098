/*
 * An activity that shares a bill by hosting one fragment in R.id.frame and picking that fragment
 * by the user's role. For the ISP, cable, rent, coaching and gym roles, it maps the intent's local
 * customer id to a server id and opens CableBillNewFragment in share-bill mode with a
 * BillDisplayTransfer. For every other role, it opens BillDisplayFragment with send_ss set to 1
 * and passes on the end balance and local id. The toolbar's up arrow closes the activity.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyrovia.cyrovia.NewUI.CableBillNewFragment;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.BillDisplayTransfer;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

public class BillShare extends AppCompatActivity {

    private int local_cid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_share);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.share_bill));
        }

        Fragment fragment;
        if (SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleCable()
                || SharedPreferencesManager.isRoleRent() || SharedPreferencesManager.isRoleCoaching()
                || SharedPreferencesManager.isRoleGym()) {
            // Without intent extras, local_cid and end_bal stay at 0 in both branches.
            double end_bal = 0.0;
            if(getIntent().getExtras() != null) {
                local_cid = getIntent().getExtras().getInt("local_cid");
                end_bal = getIntent().getExtras().getDouble("end_bal");
            }
            CustomerLocalServer cls = new CustomerLocalServer();
            // The map from IDLocaltoServer turns the local customer id into its server id;
            // local_cid must have an entry, because the Integer result is unboxed into an int.
            int cid = cls.IDLocaltoServer(this).get(local_cid);
            fragment = new CableBillNewFragment();
            // The transfer object carries the server customer id and the end balance read from the
            // intent.
            BillDisplayTransfer bdt = new BillDisplayTransfer(0, null, cid, true, 0, end_bal, 0);
            Bundle args = new Bundle();
            args.putSerializable(Utility.BILL_DISPLAY_TAG, bdt);
            args.putSerializable("called_from", CableBillNewFragment.CALLED_FROM.SHARE_BILL);
            fragment.setArguments(args);
        } else {
            Double end_bal = 0.0;
            if(getIntent().getExtras() != null) {
                end_bal = getIntent().getExtras().getDouble("end_bal");
                local_cid = getIntent().getExtras().getInt("local_cid");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("send_ss", 1);
            bundle.putDouble("end_bal", end_bal);
            bundle.putInt("local_cid", local_cid);
            fragment = new BillDisplayFragment();
            fragment.setArguments(bundle);
        }

        // commitAllowingStateLoss lets the swap go ahead even after the activity state has been
        // saved, at the cost of that change not being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through LocaleHelper.onAttach before the activity is set up.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
