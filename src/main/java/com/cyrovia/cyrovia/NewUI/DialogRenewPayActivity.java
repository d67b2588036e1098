/*
 * Shows the bill-generation fragment for one customer and period in a dialog-styled screen.
 * onCreate reads a local customer id and two DateGeneral dates from the intent. showFragment maps
 * the id to its server id, builds a BillDisplayTransfer, picks one of three bill fragments by role
 * and parent role, and places it in frame_renew_activity. A denied permission request 101 sends
 * the user to this app's settings page.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyrovia.cyrovia.NewsPaper.BillDisplayFragment;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.WaterSupplier.WaterBillDisplayFragment;
import com.cyrovia.cyrovia.model.BillDisplayTransfer;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.sync.CustomerLocalServer;

import java.text.ParseException;

public class DialogRenewPayActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_renew_pay);
        int customerId = getIntent().getIntExtra("customerId", 0);
        DateGeneral toDateGeneral = (DateGeneral) getIntent().getSerializableExtra("toDate");
        DateGeneral fromDateGeneral = (DateGeneral) getIntent().getSerializableExtra("fromDate");
        showFragment(customerId, toDateGeneral, fromDateGeneral);
    }

    private void showFragment(int customerId, DateGeneral toDateGeneral, DateGeneral fromDateGeneral) {
        int customerServerId = new CustomerLocalServer().IDLocaltoServer(this).get(customerId);
        // Nothing is shown unless checkNotzero accepts the server id obtained through
        // IDLocaltoServer; sync_not_done is the message it is given for the failing case.
        if (CheckConstraint.checkNotzero(this, customerServerId, getString(R.string.sync_not_done))) {
            Class fragmentClass;
            // Starting from the no-argument transfer keeps the bundle value non-null when the date
            // formatting below throws ParseException.
            BillDisplayTransfer billDisplayTransfer = new BillDisplayTransfer();
            try {
                if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP()) {
                    // Cable and ISP roles use the constructor ending in the int 1, and all other
                    // roles use the one ending in an empty string; both pass id 0, the dates in
                    // format_date_db form, the server id, false and three zero amounts.
                    billDisplayTransfer = new BillDisplayTransfer(0, toDateGeneral.format_date_db(), fromDateGeneral.format_date_db(), customerServerId, false, 0., 0., 0., 1);
                } else {
                    billDisplayTransfer = new BillDisplayTransfer(0, toDateGeneral.format_date_db(), fromDateGeneral.format_date_db(), customerServerId, false, 0., 0., 0., "");
                }
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
            // Order matters: a role or parent role of "6", "7" or "8" picks
            // WaterBillDisplayFragment even when a later cable, ISP, coaching or gym check would
            // also pass, and no match falls back to BillDisplayFragment.
            if (SharedPreferencesManager.getRole().equalsIgnoreCase("6") || SharedPreferencesManager.getRole().equalsIgnoreCase("7") || SharedPreferencesManager.getRole().equalsIgnoreCase("8") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("6") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("7") || SharedPreferencesManager.getParentRole().equalsIgnoreCase("8")) {
                fragmentClass = WaterBillDisplayFragment.class;
            } else if (SharedPreferencesManager.isRoleCable() || SharedPreferencesManager.isRoleISP() || SharedPreferencesManager.isRoleCoaching() || SharedPreferencesManager.isRoleGym()) {
                fragmentClass = CableBillNewFragment.class;
            } else {
                fragmentClass = BillDisplayFragment.class;
            }
            try {
                // Reflective creation needs an accessible no-argument constructor; an
                // InstantiationException is only logged and leaves the frame empty, while an
                // IllegalAccessException is rethrown unchecked.
                Fragment fragment = (Fragment) fragmentClass.newInstance();
                Bundle bundle = new Bundle();
                bundle.putSerializable(Utility.BILL_DISPLAY_TAG, billDisplayTransfer);
                // Every fragment type receives the CableBillNewFragment GENERATE_BILL marker and
                // isGeneratePay "true", not just CableBillNewFragment.
                bundle.putSerializable("called_from", CableBillNewFragment.CALLED_FROM.GENERATE_BILL);
                bundle.putString("isGeneratePay", "true");
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragment.setArguments(bundle);
                // Unlike commit, this does not throw once the activity state is saved, though the
                // transaction may then be lost on restore.
                fragmentManager.beginTransaction().replace(R.id.frame_renew_activity, fragment).commitAllowingStateLoss();
            } catch (InstantiationException e) {
                Log.d("Exception", e.toString());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Android delivers an empty grantResults when the request is interrupted, hence the length
        // check before index 0 is read below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission can no longer be requested in-app: send the user to the app's settings page
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[0])) {
            Intent i = new Intent();
            i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse("package:" + getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // These flags keep the settings page out of the back stack and the recents list after
            // the user leaves it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(i);
        }
    }
}
