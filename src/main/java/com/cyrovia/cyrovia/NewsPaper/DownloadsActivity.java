/*
 * Lists reports in two tabs that share one RecyclerView and one empty-list label. showTab sends
 * tab 0 to getReports, which fetches DownloadItem entries from the server, and tab 1 to
 * getSavedFiles, which scans the local folder. Both paths end in showList, which swaps in the
 * matching adapter. Selecting or reselecting a tab reloads it, and onResume reloads only tab 1.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DownloadItem;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Two tabs: the reports the server offers (a tap downloads one through DownloadService, premium
 * only, checked by RecyclerAdapterDown) and the report files already saved on the phone (a tap
 * opens one).
 */
public class DownloadsActivity extends AppCompatActivity {

    private RecyclerView rv_list;
    private TextView tv_empty_list;
    /**
     * Also read in the network callback and in onResume to decide whether a result still belongs
     * on screen.
     */
    private TabLayout tab_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.reports);
        }

        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        tv_empty_list = findViewById(R.id.tv_empty_list);
        tab_layout = findViewById(R.id.tab_layout);
        tab_layout.addTab(tab_layout.newTab().setText(R.string.reports));
        tab_layout.addTab(tab_layout.newTab().setText(R.string.downloaded_files));
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }
        });
        // The first tab added becomes selected before the listener is attached, so no callback
        // fires for it and tab 0 is loaded by hand here.
        showTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A download may have finished while the user was away.
        if (tab_layout.getSelectedTabPosition() == 1) {
            showTab(1);
        }
    }

    /**
     * Any position other than 0 is treated as the saved-files tab.
     */
    private void showTab(int position) {
        if (position == 0) {
            getReports();
        } else {
            showList(getSavedFiles(), true);
        }
    }

    private void getReports() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loadingdot));
        pd.setCancelable(false);
        pd.show();
        // Each call opens a new dialog and request, so reselecting tab 0 fetches the list again.
        UserListService.createService(UserListInterface.class, "application/x.cyrovia.v4+json").getFileNames().enqueue(new Callback<List<DownloadItem>>() {
            @Override
            public void onResponse(@NonNull Call<List<DownloadItem>> call, @NonNull Response<List<DownloadItem>> response) {
                Utility.dismissProgressDialog(DownloadsActivity.this, pd);
                // The saved-files tab may have been chosen while this call ran.
                if (tab_layout.getSelectedTabPosition() != 0) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    // The server's list is shown as-is, in the order it arrives.
                    showList(response.body(), false);
                } else {
                    // An empty adapter replaces the previous rows and brings up the empty label
                    // before the error is shown.
                    showList(new ArrayList<>(), false);
                    CheckConstraint.getbuilder(DownloadsActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<DownloadItem>> call, @NonNull Throwable t) {
                // On failure the adapter is not replaced, so whatever list was showing stays.
                Utility.dismissProgressDialog(DownloadsActivity.this, pd);
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(DownloadsActivity.this, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(DownloadsActivity.this, t.getMessage());
                }
            }
        });
    }

    /**
     * savedFiles picks the adapter, RecyclerAdapterDocument for local files and
     * RecyclerAdapterDown for server reports; the empty label follows the list size in both cases.
     */
    private void showList(List<DownloadItem> items, boolean savedFiles) {
        if (savedFiles) {
            rv_list.setAdapter(new RecyclerAdapterDocument(items, this));
        } else {
            rv_list.setAdapter(new RecyclerAdapterDown(items, this, false));
        }
        tv_empty_list.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The report files in the folder DownloadService saves to, newest first. The comment is the
     * file name, which is how RecyclerAdapterDocument finds the file to open; the size is in KB.
     */
    private List<DownloadItem> getSavedFiles() {
        List<DownloadItem> items = new ArrayList<>();
        File folder;
        // Android 11 (API 30) and later read the app-specific external folder; earlier versions
        // read the public Documents folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folder = getExternalFilesDir(null);
        } else {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        }
        // listFiles gives null when the folder is missing or can't be listed, and both cases
        // return an empty list.
        File[] files = folder != null ? folder.listFiles() : null;
        if (files == null) {
            return items;
        }
        List<File> reports = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            // Only regular files ending in .pdf, .xlsx or .txt are kept; the match is
            // case-sensitive, so "REPORT.PDF" is left out.
            if (file.isFile() && (name.endsWith(".pdf") || name.endsWith(".xlsx") || name.endsWith(".txt"))) {
                reports.add(file);
            }
        }
        // Comparing b before a reverses the order, so the newest modification time comes first.
        Collections.sort(reports, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : reports) {
            // ".xlsx" maps to type "xls". The size uses integer division, so a 1500-byte file
            // shows as 1 KB and anything under 1024 bytes shows as 0.
            String type = file.getName().endsWith(".pdf") ? "pdf" : file.getName().endsWith(".txt") ? "txt" : "xls";
            items.add(new DownloadItem(0, type, file.getName(), file.length() / 1024));
        }
        return items;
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
