/*
 * Shows a list of downloadable report files and, on tap, either starts a background download or
 * opens a saved copy of the file. The constructor flag sets the mode for every row. When it is
 * false, rows show an extra icon, and a tap stores the row index in pos and calls download, which
 * reads that index to fill the service intent. When it is true, a tap builds a path from the row's
 * comment and hands a FileProvider URI to a viewer app. Both modes first require a non-empty
 * "plan_end_date" preference; without it a premium prompt appears and nothing else happens.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DownloadItem;
import com.cyrovia.cyrovia.service.DownloadService;

import java.io.File;
import java.util.List;

public class RecyclerAdapterDown extends RecyclerView.Adapter<RecyclerAdapterDown.ItemViewHolder> {


    private final List<DownloadItem> downloadItems;
    private final Context context;
    private final Activity activity;
    private final boolean isFlag;
    /**
     * Index of the row last tapped in download mode, starting at -1; download reads it, so it must
     * run only after a tap has set it (a tap on row 2 sets pos to 2, and download sends item 2's
     * id, type and title).
     */
    private int pos = -1;

    public RecyclerAdapterDown(List<DownloadItem> downloadItems, Activity activity, boolean isFlag) {
        this.downloadItems = downloadItems;
        // The base context is used for permission checks, preferences and toasts, while services
        // and activities are started through activity itself.
        this.context = activity.getBaseContext();
        this.activity = activity;
        this.isFlag = isFlag;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, @SuppressLint("RecyclerView") final int i) {

        holder.tv_comment.setText(downloadItems.get(i).getComment());

        // Only a type exactly equal to "pdf" gets the PDF icon; every other type value shows the
        // spreadsheet icon.
        if (downloadItems.get(i).getType().equals("pdf")) {
            holder.iv_file_type.setImageResource(R.drawable.pdf_icon);
        } else {
            holder.iv_file_type.setImageResource(R.drawable.excel_icon);
        }

        // The extra icon is visible only in download mode and hidden when rows open local files.
        if (!isFlag) {
            holder.imageView2.setVisibility(View.VISIBLE);
        } else {
            holder.imageView2.setVisibility(View.GONE);
        }

        holder.cvLayout.setOnClickListener(view -> {

            // An empty stored plan end date blocks both downloading and opening, so this check
            // runs before the mode is looked at.
            if (SharedPreferencesManager.getSharedString(context, "plan_end_date").isEmpty()) {
                Utility.showPremiumFeature(activity, false);
                return;
            }


            if (!isFlag) {
                pos = i;

                int currentapiVersion = Build.VERSION.SDK_INT;

                // Storage permission is checked only up to API 32 (S_V2); on newer versions the
                // download starts at once. The prompt appears only when write and read are both
                // denied, so if either one is granted the download proceeds.
                if (currentapiVersion <= Build.VERSION_CODES.S_V2) {

                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


                        Utility.showdialogWritePermissionPopup(activity, false);
                    } else {
                        download();
                    }

                } else {
                    download();
                }

            } else {

                try {
                    File pdfFile;

                    // On API 30 and above the file is looked up in app-specific external storage,
                    // and below that in the public Documents folder; the file name is the row's
                    // comment, so a comment "Q1" resolves to "<dir>/Q1".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android 11 and above
                        pdfFile = activity.getExternalFilesDir(null); //App-specific external storage

                    } else {
                        pdfFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                    }

                    // getExternalFilesDir can return null when external storage is unavailable,
                    // and in that case the tap does nothing.
                    if (pdfFile != null) { //Checking the availability state of the External Storage.
                        String path = pdfFile.getAbsolutePath() + "/" + downloadItems.get(i).getComment();

                        File file = new File(path);

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The authority string must match a provider declared in the manifest.
                            // getUriForFile throws IllegalArgumentException for a file outside the
                            // provider's configured paths, and the outer catch turns that into the
                            // same toast.
                            Uri uri = FileProvider.getUriForFile(activity, "com.mydomain.fileprovider", file);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // Read and write grants let the receiving viewer app open the content
                            // URI without holding any storage permission of its own.
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, context.getString(R.string.resourceNotFoundForThisFile), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.resourceNotFoundForThisFile), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressLint("QueryPermissionsNeeded")
    public void download() {

        Bundle bundle = new Bundle();
        bundle.putString("title", downloadItems.get(pos).getComment());
        MyApplication.sendLog("Report Download", bundle);

        // From API 26 the service is started as a foreground service, and the service must then
        // call startForeground within the platform's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(new Intent(activity, DownloadService.class).putExtra("id", downloadItems.get(pos).getId()).putExtra("type", downloadItems.get(pos).getType()).putExtra("title", downloadItems.get(pos).getComment()));
        } else {
            activity.startService(new Intent(activity, DownloadService.class).putExtra("id", downloadItems.get(pos).getId()).putExtra("type", downloadItems.get(pos).getType()).putExtra("title", downloadItems.get(pos).getComment()));
        }

        Toast.makeText(activity, R.string.report_download_progress_message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public int getItemCount() {
        return downloadItems.size();
    }

    /**
     * Caches the row's views once per inflated layout so that binding only sets their content.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_comment;
        ImageView iv_file_type, imageView2;
        CardView cvLayout;

        ItemViewHolder(View itemView) {
            super(itemView);
            tv_comment = itemView.findViewById(R.id.comment);
            iv_file_type = itemView.findViewById(R.id.file_type);
            cvLayout = itemView.findViewById(R.id.cv);
            imageView2 = itemView.findViewById(R.id.imageView2);

        }

    }
}
