/*
 * Exports local customers to the device contacts. onCreate counts the candidates in the customer
 * table and enables the button only when there are some. A tap checks both contacts permissions,
 * asking for them when missing, and onRequestPermissionsResult starts the export once both are
 * granted. export reads the customers again, then on a background executor checks each first
 * mobile with ContactHelper.contactExists and inserts the rest with ContactHelper.insertContact,
 * posting the counts back to the UI thread.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves every customer that has a mobile number to the phone's contacts, with both mobile numbers.
 * Customers whose first number is already a contact are skipped, so a second export adds only the
 * new ones.
 */
public class ExportContacts extends AppCompatActivity {

    /**
     * Identifies this screen's permission request when its result comes back.
     */
    private static final int REQUEST_CONTACTS = 301;
    private Button btn_export;
    private ProgressBar pb_export;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_contacts);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.export_contact);
        }

        TextView tv_export_count = findViewById(R.id.tv_export_count);
        btn_export = findViewById(R.id.btn_export_contacts);
        pb_export = findViewById(R.id.pb_export);

        int count = getCustomers().size();
        tv_export_count.setText(getString(R.string.export_contacts_count, count));
        // With no customers to export the button stays disabled, so the export can't be started
        // from it.
        btn_export.setEnabled(count > 0);
        btn_export.setOnClickListener(view -> {
            // Both permissions are needed: read for the existing-contact lookup and write for the
            // insert.
            if (hasContactsPermission()) {
                export();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, REQUEST_CONTACTS);
            }
        });
    }

    private boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS) {
            // Permission state is checked again instead of reading grantResults, so granting only
            // one of the two counts as refused and shows the permission popup.
            if (hasContactsPermission()) {
                export();
            } else {
                Utility.showdialogPermissionPopup(this);
            }
        }
    }

    /**
     * Name, mobile1 and mobile2 of each customer whose mobile1 is filled, in name order.
     */
    private List<String[]> getCustomers() {
        List<String[]> customers = new ArrayList<>();
        // The filter drops customers whose mobile1 is null or empty; mobile2 may still be empty,
        // and insertContact leaves an empty number out. Rows are ordered by full name.
        Cursor cursor = getContentResolver().query(DbContract.customer_Entry.CONTENT_URI,
                new String[]{DbContract.customer_Entry.COLUMN_FULL_NAME, DbContract.customer_Entry.COLUMN_MOBILE1, DbContract.customer_Entry.COLUMN_MOBILE2},
                DbContract.customer_Entry.COLUMN_MOBILE1 + " IS NOT NULL AND " + DbContract.customer_Entry.COLUMN_MOBILE1 + " != ''",
                null, DbContract.customer_Entry.COLUMN_FULL_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by position, matching the projection: name, mobile1, mobile2.
                customers.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
            cursor.close();
        }
        return customers;
    }

    /**
     * Writes the contacts off the main thread, then reports how many were saved and how many were
     * already on the phone.
     */
    private void export() {
        // The button stays disabled while the export runs, so a second tap can't start another run
        // alongside it.
        btn_export.setEnabled(false);
        pb_export.setVisibility(View.VISIBLE);
        // Read again here so the export uses the table as it is now, not as it was when the count
        // was shown.
        final List<String[]> customers = getCustomers();
        final ContentResolver resolver = getContentResolver();
        Utility.getExecutor().execute(() -> {
            int saved = 0;
            int existing = 0;
            for (String[] customer : customers) {
                // Only mobile1 is looked up, so a customer whose second number is already a
                // contact but whose first isn't is still saved.
                if (ContactHelper.contactExists(this, customer[1])) {
                    existing++;
                } else if (ContactHelper.insertContact(resolver, customer[0], customer[1], customer[2])) {
                    saved++;
                }
            }
            final int savedCount = saved;
            final int existingCount = existing;
            runOnUiThread(() -> {
                // The activity may have been closed while the export ran; in that case no dialog
                // is shown.
                if (isFinishing()) {
                    return;
                }
                pb_export.setVisibility(View.GONE);
                btn_export.setEnabled(true);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.export_contact)
                        .setMessage(getString(R.string.export_contacts_done, savedCount, existingCount))
                        .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                        .show();
            });
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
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
