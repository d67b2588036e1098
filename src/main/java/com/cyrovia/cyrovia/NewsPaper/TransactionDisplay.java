/*
 * Shows one balance-history entry by placing a fragment in the frame container, chosen by the
 * transaction type id of the TransactionTransfer passed in the intent and by the user's role read
 * through SharedPreferencesManager. Type 3 shows an adjust-balance fragment built from an
 * AdjustBalanceTransfer. Type 2 shows PaymentDisplayNewFragment built from a TxnRequest and
 * balance extras. Type 1 shows one of three bill fragments built from a BillDisplayTransfer. When
 * extras exist but hold no transfer, a receipt-only payment fragment is shown. Between onResume
 * and onPause, a local broadcast receiver rebuilds the type 1 or 2 fragment and commits it again,
 * sharing the fragment fields with onCreate.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrovia.cyrovia.NewUI.CableBillNewFragment;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.WaterSupplier.WaterBillDisplayFragment;
import com.cyrovia.cyrovia.model.AdjustBalanceTransfer;
import com.cyrovia.cyrovia.model.BillDisplayTransfer;
import com.cyrovia.cyrovia.model.TransactionTransfer;
import com.cyrovia.cyrovia.model.TxnRequest;

public class TransactionDisplay extends AppCompatActivity implements LifecycleOwner {
    /**
     * The activity itself, used as the context for the role lookups in SharedPreferencesManager.
     */
    private final Context mContext = TransactionDisplay.this;
    /**
     * Set once in onCreate from the intent; the broadcast receiver reads it and does nothing while
     * it is null.
     */
    private TransactionTransfer transactionTransfer;
    /**
     * The last fragment built, by onCreate or by the receiver; each commit replaces the frame with
     * whatever this holds at that moment.
     */
    private Fragment fragment = null;
    private Class fragmentClass = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only requests made with code 101 are handled here; results for any other code are left
        // to the superclass.
        if (requestCode == 101) {
            // Only the first permission of the request is checked. When it was denied and no
            // rationale may be shown, the system settings page is the remaining way to grant it.
            if (permissions.length > 0 && grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permissions[0])) {
                // Permission permanently denied: send the user to the app's settings screen
                Intent intent = new Intent();
                // A "package:" URI with this app's package name opens this app's own details page
                // in system settings.
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The settings page starts in a new task, is not kept in history and is left out
                // of recents, so leaving it does not add a settings entry to this app's back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_display);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.balance_history);
        }

        // Hides the progress dialog through Utility before any content is chosen, whichever branch
        // follows.
        Utility.hideProgressDialog();

        // Without any extras, no fragment is added and the frame stays empty under the
        // balance-history title.
        if (getIntent().getExtras() != null) {
          // Both extras are read up front but used only by the type 3 branch; addOn defaults to
          // false when absent.
          String Adjust_On_date = getIntent().getStringExtra("adjustDate");
          boolean addOn_status = getIntent().getBooleanExtra("addOn",false);
            // A missing or null value under this tag yields null, which selects the receipt-only
            // branch below.
            transactionTransfer = (TransactionTransfer)
                    getIntent().getExtras().getSerializable(Utility.TRANSACTION_EXTRA_TAG);

            // The receipt-only fragment gets just receipt=true and no TxnRequest, and is committed
            // here; the early return skips the shared commit after the type branches.
            if (transactionTransfer == null) {
                try {
                    getSupportActionBar().setTitle(R.string.payment_receipt);
                    fragmentClass = PaymentDisplayNewFragment.class;
                    fragment = (Fragment) fragmentClass.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("receipt", true);
                    fragment.setArguments(bundle);

                    // commitAllowingStateLoss lets the transaction run even if the activity state
                    // has already been saved, instead of throwing.
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                return;
            }

            // Type 3 titles the screen as an add-on bill when the addOn extra is true, otherwise
            // as a balance adjustment.
            if (transactionTransfer.getTxn_type_id() == 3) {

                if(addOn_status)
                    getSupportActionBar().setTitle(R.string.addonbill);
                else
                getSupportActionBar().setTitle(R.string.adjust_balance);


                // Two role sources are checked: the stored "parent_role" string and
                // SharedPreferencesManager.getRole(). A match on 6, 7, 8 or 16 in either one
                // selects the bill-style fragment. For example, parent_role "2" with role "16"
                // still selects AdjustBalanceBillDisplayFragment.
                String Role = SharedPreferencesManager.getSharedString(mContext, "parent_role");
                String Role2= SharedPreferencesManager.getRole();
                if(Role.equalsIgnoreCase("6")||Role.equalsIgnoreCase("7")||Role.equalsIgnoreCase("8") || Role.equalsIgnoreCase("16")||Role2.equalsIgnoreCase("6")||Role2.equalsIgnoreCase("7")||Role2.equalsIgnoreCase("8") || Role2.equalsIgnoreCase("16"))
                    fragmentClass = AdjustBalanceBillDisplayFragment.class;
                else if(SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() ||SharedPreferencesManager.isRoleRent()
                || SharedPreferencesManager.isRoleGym() || SharedPreferencesManager.isRoleCoaching() )
                    fragmentClass = AdjustBalanceBillDisplayFragment.class;
                else
                    fragmentClass = AdjustBalanceDisplayFragment.class;

                try {
                    // newInstance needs an accessible no-argument constructor; if it throws, the
                    // exception is logged and fragment keeps its previous value.
                    fragment = (Fragment) fragmentClass.newInstance();
                    Bundle bundle = new Bundle();

                    // Carries the previous and final balances, the transaction name and the
                    // customer id, plus the adjustDate extra, which is null when the caller did
                    // not send it.
                    AdjustBalanceTransfer adjustBalanceTransfer = new AdjustBalanceTransfer(transactionTransfer.getPrev_balance(),
                            transactionTransfer.getFinal_balance(), transactionTransfer.getTxn_name(), transactionTransfer.getCid(), Adjust_On_date);
                    bundle.putSerializable(Utility.ADJUSTMENT_SEND_TAG, adjustBalanceTransfer);
                    fragment.setArguments(bundle);
                    // This commit happens inside the branch; the shared commit after the branches
                    // then runs too, with the same fragment.
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            } else if (transactionTransfer.getTxn_type_id() == 2) {
                // Type 2 shows a payment receipt for the transaction id. The balance strings and
                // customer id are copied from the intent. A missing customer id becomes 0 through
                // Bundle.getInt's default.
                getSupportActionBar().setTitle(R.string.payment_receipt);
                fragmentClass = PaymentDisplayNewFragment.class;
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                    Bundle bundle = new Bundle();
                    TxnRequest txnRequest = new TxnRequest(transactionTransfer.getTxn_id());
                    bundle.putSerializable(Utility.PAYMENT_TRANSFER_EXTRA_TAG, txnRequest);
                    bundle.putString(Utility.PreviousBalance, getIntent().getExtras().getString(Utility.PreviousBalance));
                    bundle.putString(Utility.RemainingBalance, getIntent().getExtras().getString(Utility.RemainingBalance));
                    bundle.putInt(Utility.CUSTOMER_ID, getIntent().getExtras().getInt(Utility.CUSTOMER_ID));
                    bundle.putBoolean("receipt", true);
                    fragment.setArguments(bundle);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            } else if (transactionTransfer.getTxn_type_id() == 1) {
                // Unlike type 3, only "parent_role" is checked here, not getRole(). Roles 6, 7, 8
                // and 16 get the water bill view, the five role flags below get
                // CableBillNewFragment, and any other role gets BillDisplayFragment.
                String Role = SharedPreferencesManager.getSharedString(mContext, "parent_role");
                if (Role.equalsIgnoreCase("6") || Role.equalsIgnoreCase("7") || Role.equalsIgnoreCase("8") || Role.equalsIgnoreCase("16")){
                    fragmentClass = WaterBillDisplayFragment.class;
                } else if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() ||SharedPreferencesManager.isRoleRent()
                        || SharedPreferencesManager.isRoleGym() || SharedPreferencesManager.isRoleCoaching() )                {
                    fragmentClass = CableBillNewFragment.class;
                } else
                    fragmentClass = BillDisplayFragment.class;
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                    Bundle bundle = new Bundle();
                    // Built from the transaction id, customer id and the two balances, with the
                    // other arguments fixed as shown; called_from marks the fragment as opened
                    // from the balance sheet.
                    BillDisplayTransfer collection = new BillDisplayTransfer(transactionTransfer.getTxn_id(), null,
                            transactionTransfer.getCid(), true, transactionTransfer.getPrev_balance(),
                            transactionTransfer.getFinal_balance(), 0.0);
                    bundle.putSerializable(Utility.BILL_DISPLAY_TAG, collection);
                    bundle.putSerializable("called_from", CableBillNewFragment.CALLED_FROM.BALANCE_SHEET);
                    fragment.setArguments(bundle);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }

            try {
                // One commit shared by the type branches. For a type id other than 1, 2 or 3,
                // fragment is still null here.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; returning true still lets the (empty) options menu be
        // shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow closes this activity instead of navigating to a declared parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The base context is whatever LocaleHelper.onAttach returns, so resources and strings for
        // this screen resolve through it.
        super.attachBaseContext(LocaleHelper.onAttach(context));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs on the "internet_check_two" local broadcast and rebuilds the fragment for types 2 and 1
     * from the same data onCreate used. For type 3 it builds nothing and commits whatever fragment
     * is already in the field.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null transfer means the receipt-only screen is showing, and nothing here rebuilds
            // that.
            if (transactionTransfer == null)
                return;

            if (transactionTransfer.getTxn_type_id() == 2) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(R.string.payment_receipt);
                fragmentClass = PaymentDisplayNewFragment.class;
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                    Bundle bundle = new Bundle();
                    // Arguments are set only while the intent still has extras; otherwise the new
                    // fragment is committed with no arguments.
                    if (getIntent().getExtras() != null) {
                        TxnRequest txnRequest = new TxnRequest(transactionTransfer.getTxn_id());
                        bundle.putSerializable(Utility.PAYMENT_TRANSFER_EXTRA_TAG, txnRequest);
                        bundle.putString(Utility.PreviousBalance, getIntent().getExtras().getString(Utility.PreviousBalance));
                        bundle.putString(Utility.RemainingBalance, getIntent().getExtras().getString(Utility.RemainingBalance));
                        bundle.putInt(Utility.CUSTOMER_ID, getIntent().getExtras().getInt(Utility.CUSTOMER_ID));
                        bundle.putBoolean("receipt", true);
                        fragment.setArguments(bundle);
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            } else if (transactionTransfer.getTxn_type_id() == 1) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(R.string.bill_detail);

                // The role string is re-read for each comparison, so the value matched is the
                // stored one at broadcast time.
                if (SharedPreferencesManager.getSharedString(mContext, "parent_role").equalsIgnoreCase("6") ||
                        SharedPreferencesManager.getSharedString(mContext, "parent_role").equalsIgnoreCase("7") ||
                        SharedPreferencesManager.getSharedString(mContext, "parent_role").equalsIgnoreCase("8") ||
                        SharedPreferencesManager.getSharedString(mContext, "parent_role").equalsIgnoreCase("16") ) {
                    fragmentClass = WaterBillDisplayFragment.class;
                }
                else if(SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() ||SharedPreferencesManager.isRoleRent()
                        || SharedPreferencesManager.isRoleGym() || SharedPreferencesManager.isRoleCoaching() )
                    fragmentClass = CableBillNewFragment.class;
                else
                    fragmentClass = BillDisplayFragment.class;
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                    Bundle bundle = new Bundle();
                    BillDisplayTransfer collection = new BillDisplayTransfer(transactionTransfer.getTxn_id(), null,
                            transactionTransfer.getCid(), true, transactionTransfer.getPrev_balance(),
                            transactionTransfer.getFinal_balance(), 0.0);
                    bundle.putSerializable(Utility.BILL_DISPLAY_TAG, collection);
                    bundle.putSerializable("called_from", CableBillNewFragment.CALLED_FROM.BALANCE_SHEET);
                    fragment.setArguments(bundle);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }

            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }

    };

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so broadcasts sent while the activity is paused or
        // stopped are not received and cause no fragment commit.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and paired with the unregister in onPause, so the receiver is
        // registered only once at a time.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("internet_check_two"));
    }

}
