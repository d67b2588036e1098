package com.cyrovia.cyrovia.WaterSupplier;

import androidx.fragment.app.Fragment;

import com.cyrovia.cyrovia.NewsPaper.BalanceAdjustActivity;

/**
 * Balance adjust host for the water, milk, tiffin and dhobi roles. It differs from the newspaper
 * host only in the fragment it shows.
 */
public class WaterBalanceAdjustActivity extends BalanceAdjustActivity {

    @Override
    protected Fragment newFragment() {
        return new WaterBalanceAdjustFragment();
    }
}
