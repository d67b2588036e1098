/*
 * Shows downloaded documents as cards, each with its name, a pdf or spreadsheet icon and its size,
 * and opens the matching local file in another app when a card is tapped. The item's comment is
 * used as the file name. The file is looked for in the app's external files directory on Android
 * 11 and later, and in the public Documents directory before that. It is handed over as a
 * FileProvider content URI. Failures to resolve or open the file show a toast.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DownloadItem;

import java.io.File;
import java.util.List;

public class RecyclerAdapterDocument extends RecyclerView.Adapter<RecyclerAdapterDocument.ItemViewHolder> {


    /**
     * The activity's base context, used for strings and toasts; the activity itself starts the
     * viewer and builds the URI.
     */
    private final Context context;
    private final List<DownloadItem> downloadItems;
    private final Activity activity;

    public RecyclerAdapterDocument(List<DownloadItem> downloadItems, Activity activity) {
        this.downloadItems = downloadItems;
        this.context = activity.getBaseContext();
        this.activity = activity;
    }

    @Override
    public RecyclerAdapterDocument.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterDocument.ItemViewHolder holder, int position) {

        holder.tv_comment.setText(downloadItems.get(position).getComment());
        // Any type other than exactly "pdf" gets the spreadsheet icon.
        if (downloadItems.get(position).getType().equals("pdf")) {
            holder.iv_file_type.setImageResource(R.drawable.pdf_icon);
        } else {
            holder.iv_file_type.setImageResource(R.drawable.excel_icon);
        }

        // The size is treated as kilobytes. Example: 1023 shows "1023 Kb", while 1500 / 1024
        // truncates to "1 Mb".
        long sizeInKb = downloadItems.get(position).getSize();
        if (sizeInKb < 1024) {
            String sizeText = context.getString(R.string.size) + ":" + sizeInKb + " Kb";
            holder.size.setText(sizeText);
        } else {
            long mb = (sizeInKb / 1024);
            String sizeText = context.getString(R.string.size) + ":" + mb + " Mb";
            holder.size.setText(sizeText);
        }

        holder.cvLayout.setOnClickListener(view -> {
            File file;
            try {
                File directory;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    directory = activity.getExternalFilesDir(null);
                } else {
                    directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                }
                if (directory != null) {
                    // The file's existence is not checked here; if nothing can open it, the catch
                    // blocks below show a toast.
                    String filePath = directory.getAbsolutePath() + "/" + downloadItems.get(position).getComment();
                    file = new File(filePath);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // FileProvider.getUriForFile throws IllegalArgumentException for a file
                        // outside the provider's configured paths, and the outer catch turns that
                        // into the toast. The authority must match a provider declared in the
                        // manifest.
                        intent.setData(FileProvider.getUriForFile(activity, "com.mydomain.fileprovider", file));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Throws ActivityNotFoundException when no installed app handles the view
                        // intent, which is answered with the same toast.
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, context.getString(R.string.resourceNotFoundForThisFile), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.resourceNotFoundForThisFile), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return downloadItems.size();
    }

    /**
     * The four views are looked up once per inflated card and reused on each bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView size;
        TextView tv_comment;
        ImageView iv_file_type;
        CardView cvLayout;

        ItemViewHolder(View itemView) {
            super(itemView);
            tv_comment = itemView.findViewById(R.id.comment);
            iv_file_type = itemView.findViewById(R.id.file_type);
            cvLayout = itemView.findViewById(R.id.cv);
            size = itemView.findViewById(R.id.size);
        }
    }
}
