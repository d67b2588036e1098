/*
 * Shows the details of one transaction passed in through the launching intent, choosing a screen
 * from its type id: 3 shows a balance adjustment, 2 a payment receipt and 1 a water bill. onCreate
 * builds the matching fragment, fills its argument bundle from the transaction and other intent
 * extras, and swaps it into the frame container. The fields transactionTransfer, fragment and
 * fragmentClass are shared with a local broadcast receiver. That receiver is registered only
 * between onResume and onPause, and it rebuilds the payment or bill fragment when an
 * "internet_check_two" broadcast arrives.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrovia.cyrovia.NewsPaper.AdjustBalanceBillDisplayFragment;
import com.cyrovia.cyrovia.NewsPaper.AdjustBalanceDisplayFragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.PaymentDisplayNewFragment;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AdjustBalanceTransfer;
import com.cyrovia.cyrovia.model.BillDisplayTransfer;
import com.cyrovia.cyrovia.model.TransactionTransfer;
import com.cyrovia.cyrovia.model.TxnRequest;

public class WaterTransactionDisplay extends AppCompatActivity implements LifecycleOwner {
    /**
     * Read once from the intent in onCreate; the broadcast receiver reads it later and returns at
     * once while it is still null.
     */
    private TransactionTransfer transactionTransfer;
    Context mContext=this;
    /**
     * The fragment built most recently; each rebuild overwrites it before it is put into the
     * frame.
     */
    private Fragment fragment = null;
    /**
     * Set before the fragment is created by reflection; for type 3 it depends on the user's role.
     */
    private Class fragmentClass = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_display);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // This title is only the starting value; the type 1, 2 and 3 branches below replace it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.balance_history);
        }




        // Without any extras nothing is built and the frame stays empty.
        if (getIntent().getExtras() != null) {
            // adjustDate and addOn are used only on the type 3 path, and addOn reads as false when
            // the extra is absent.
            String adjustDate = getIntent().getStringExtra("adjustDate");
            transactionTransfer = (TransactionTransfer) getIntent().getExtras().getSerializable(Utility.TRANSACTION_EXTRA_TAG);
            boolean addOnBill = getIntent().getBooleanExtra("addOn",false);
            if (transactionTransfer != null) {
                // Type 3 is a balance adjustment, and the addOn flag picks the add-on bill title
                // instead of the adjust-balance title.
                if (transactionTransfer.getTxn_type_id() == 3) {
                    if (addOnBill){
                        getSupportActionBar().setTitle(R.string.addonbill);
                    }else
                    getSupportActionBar().setTitle(R.string.adjust_balance);

                    // The bill-style adjustment fragment is chosen when either the stored
                    // parent_role or the current role equals one of the strings 6, 7, 8 or 16,
                    // compared ignoring case. It is also chosen when any of the cable, ISP, rent,
                    // gym or coaching role checks is true. Every other role gets the plain
                    // adjustment fragment.
                    String role= SharedPreferencesManager.getSharedString(mContext,"parent_role");
                    String between_role= SharedPreferencesManager.getRole();
                    if (role.equalsIgnoreCase("6")||role.equalsIgnoreCase("7")||role.equalsIgnoreCase("8")||
                            role.equalsIgnoreCase("16") || between_role.equalsIgnoreCase("6")||between_role.equalsIgnoreCase("7")||
                            between_role.equalsIgnoreCase("8")||between_role.equalsIgnoreCase("16")){
                        fragmentClass = AdjustBalanceBillDisplayFragment.class;
                    }else if (SharedPreferencesManager.isRoleCable()||SharedPreferencesManager.isRoleISP()
                            ||SharedPreferencesManager.isRoleRent()||SharedPreferencesManager.isRoleGym()||SharedPreferencesManager.isRoleCoaching()) {
                        fragmentClass = AdjustBalanceBillDisplayFragment.class;
                    }
                    else {
                        fragmentClass = AdjustBalanceDisplayFragment.class;
                    }

                    try {
                        // Created by reflection, so the chosen class needs a public no-argument
                        // constructor. Any exception in this block is only logged, and because the
                        // commit sits inside the same try, nothing is committed on this path when
                        // one occurs.
                        fragment = (Fragment) fragmentClass.newInstance();

                        Bundle bundle = new Bundle();
                        // Both adjustment fragments get the same argument: the previous and final
                        // balance, the transaction name, the cid value and the adjust date from
                        // the intent, which may be null.
                        AdjustBalanceTransfer adjustBalanceTransfer = new
                                AdjustBalanceTransfer(transactionTransfer.getPrev_balance(), transactionTransfer.getFinal_balance(),
                                transactionTransfer.getTxn_name(), transactionTransfer.getCid(), adjustDate);
                        bundle.putSerializable(Utility.ADJUSTMENT_SEND_TAG, adjustBalanceTransfer);
                        fragment.setArguments(bundle);
                        // commitAllowingStateLoss does not throw if the activity's state has
                        // already been saved; in that case the change can be lost when the
                        // activity is restored.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frame, fragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    }
                else {
                        // Types 2 and 1 only build their fragment here; both use the single commit
                        // that follows the if chain.
                        if (transactionTransfer.getTxn_type_id() == 2) {
                            getSupportActionBar().setTitle(R.string.payment_receipt);
                            fragmentClass = PaymentDisplayNewFragment.class;
                            try {
                                fragment = (Fragment) PaymentDisplayNewFragment.class.newInstance();
                                Bundle bundle = new Bundle();
                                // The payment fragment gets only the transaction id wrapped in a
                                // TxnRequest. It also gets the two balance strings copied
                                // unchanged from the intent extras, which are null when absent,
                                // and a receipt flag set to true.
                                TxnRequest txnRequest = new TxnRequest(transactionTransfer.getTxn_id());


                                bundle.putSerializable(Utility.PAYMENT_TRANSFER_EXTRA_TAG, txnRequest);
                                bundle.putString(Utility.PreviousBalance, getIntent().getExtras().getString(Utility.PreviousBalance));
                                bundle.putString(Utility.RemainingBalance, getIntent().getExtras().getString(Utility.RemainingBalance));
                                bundle.putBoolean("receipt", true);
                                fragment.setArguments(bundle);
                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                        } else if (transactionTransfer.getTxn_type_id() == 1) {
                            getSupportActionBar().setTitle(R.string.bill_detail);
                            fragmentClass = WaterBillDisplayFragment.class;
                            try {
                                fragment = (Fragment) WaterBillDisplayFragment.class.newInstance();
                                Bundle bundle = new Bundle();
                                // The second argument is null, the boolean is true and the last
                                // value is 0.0. The rest come from the transaction: its id, cid,
                                // previous balance and final balance.
                                BillDisplayTransfer billDisplayTransfer =
                                        new BillDisplayTransfer(transactionTransfer.getTxn_id(), null, transactionTransfer.getCid(),
                                        true, transactionTransfer.getPrev_balance(), transactionTransfer.getFinal_balance(),0.0d);
                                bundle.putSerializable(Utility.BILL_DISPLAY_TAG, billDisplayTransfer);

                                fragment.setArguments(bundle);
                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                        }
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frame, fragment).commitAllowingStateLoss();
                    }

            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 101 is handled; results for any other code are ignored.
        if (requestCode == 101) {
            // Only the first permission is checked. When it was denied and the system would not show
            // a rationale for it, this opens this app's own settings page instead of asking again.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permissions[0])) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI scheme points the settings screen at this app's own details
                // page.
                intent.setData(Uri.parse("package:" + getPackageName()));
                // NEW_TASK starts settings in a separate task, NO_HISTORY drops it from the back
                // stack once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the
                // recent apps list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper.onAttach wraps the base context before the activity uses it, so resources
        // and strings are resolved through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs on the main thread for each matching local broadcast while the activity is resumed. It
     * rebuilds the fragment only for types 2 and 1; for any other type it builds nothing new and
     * puts the last fragment back into the frame.
     */
    private final BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (transactionTransfer == null) {
                return;
            }

            if (transactionTransfer.getTxn_type_id() == 2) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.payment_receipt);
                }
                fragmentClass = PaymentDisplayNewFragment.class;
                try {
                    fragment = (Fragment)  fragmentClass.newInstance();
                    Bundle bundle = new Bundle();
                    TxnRequest txnRequest = new TxnRequest(transactionTransfer.getTxn_id());


                    // When the intent has no extras, the new payment fragment is committed with no
                    // arguments at all.
                    if (getIntent().getExtras()!=null) {
                        bundle.putSerializable(Utility.PAYMENT_TRANSFER_EXTRA_TAG, txnRequest);
                        bundle.putString(Utility.PreviousBalance, getIntent().getExtras().getString(Utility.PreviousBalance));
                        bundle.putString(Utility.RemainingBalance, getIntent().getExtras().getString(Utility.RemainingBalance));
                        bundle.putBoolean("receipt", true);
                        fragment.setArguments(bundle);
                    }

                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            } else if (transactionTransfer.getTxn_type_id() == 1) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.bill_detail);
                }
                fragmentClass =  WaterBillDisplayFragment.class;
                try {
                    fragment = (Fragment)  fragmentClass.newInstance();
                    Bundle bundle = new Bundle();
                    BillDisplayTransfer billDisplayTransfer =
                            new BillDisplayTransfer(transactionTransfer.getTxn_id(), null, transactionTransfer.getCid(),
                                    true, transactionTransfer.getPrev_balance(), transactionTransfer.getFinal_balance(),0.0d);
                    bundle.putSerializable(Utility.BILL_DISPLAY_TAG, billDisplayTransfer);

                    fragment.setArguments(bundle);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
        }
    };
    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // activity is in the foreground; the receiver is added again on every resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only local broadcasts whose action is internet_check_two reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("internet_check_two"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the only toolbar action is the up arrow handled in
        // onOptionsItemSelected.
        return true;
    }
}
