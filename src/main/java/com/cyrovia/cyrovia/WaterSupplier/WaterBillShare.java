package com.cyrovia.cyrovia.WaterSupplier;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.R;

/**
 * Water, milk, tiffin and dhobi counterpart of NewsPaper.BillShare, on the same layout: shows the
 * customer's latest bill in WaterBillDisplayFragment so it can be shared. Takes the same extras
 * "local_cid" and "end_bal".
 */
public class WaterBillShare extends AppCompatActivity {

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

        if (savedInstanceState == null) {
            // send_ss 1 makes the fragment fetch the customer's latest bill and show end_bal as
            // the total, as BillShare does for BillDisplayFragment.
            Bundle bundle = new Bundle();
            bundle.putInt("send_ss", 1);
            if (getIntent().getExtras() != null) {
                bundle.putDouble("end_bal", getIntent().getExtras().getDouble("end_bal"));
                bundle.putInt("local_cid", getIntent().getExtras().getInt("local_cid"));
            }
            WaterBillDisplayFragment fragment = new WaterBillDisplayFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
