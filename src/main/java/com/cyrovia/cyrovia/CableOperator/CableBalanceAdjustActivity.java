package com.cyrovia.cyrovia.CableOperator;

import androidx.fragment.app.Fragment;

import com.cyrovia.cyrovia.NewsPaper.BalanceAdjustActivity;

/**
 * Balance adjust host for the cable, ISP, gym, coaching and rent roles. It differs from the
 * newspaper host only in the fragment it shows.
 */
public class CableBalanceAdjustActivity extends BalanceAdjustActivity {

    @Override
    protected Fragment newFragment() {
        return new CableBalanceAdjustFragment();
    }
}
