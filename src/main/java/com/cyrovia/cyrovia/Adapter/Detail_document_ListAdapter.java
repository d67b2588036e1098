/*
 * Lists a customer's documents as image thumbnails, each with a name and an optional delete
 * button. Each bind first tries to load the image from Picasso's cache and falls back to the
 * network, then labels the row and wires two clicks. The image opens a full-view popup, and the
 * delete icon opens a confirmation dialog. That dialog's positive button asks the owning
 * CustomerDetailFragment to remove the document by its id. The documentList field is public and
 * holds the caller's list itself.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.CableOperator.ImagePoupActivity;
import com.cyrovia.cyrovia.NewUI.CustomerDetailFragment;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.GetDocumentResponse;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Detail_document_ListAdapter extends RecyclerView.Adapter<Detail_document_ListAdapter.HomeHolder> {
    private final Context context;
    public List<GetDocumentResponse.Datum> documentList;
    private final CustomerDetailFragment fragment;


    public Detail_document_ListAdapter(Context context, CustomerDetailFragment fragment, List<GetDocumentResponse.Datum> postList) {
        this.fragment = fragment;
        this.documentList = postList;
        this.context = context;
    }

    @NonNull
    @Override
    public Detail_document_ListAdapter.HomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
        return new Detail_document_ListAdapter.HomeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Detail_document_ListAdapter.HomeHolder holder, int position) {
        // An empty URL is turned into null before it reaches Picasso, and the same value is reused
        // by the retry below.
        String url = TextUtils.isEmpty(documentList.get(position).getDocuments_url()) ? null : documentList.get(position).getDocuments_url();
        // OFFLINE limits this first attempt to the local cache. Only when that fails does onError
        // repeat the load without the policy, which may then use the network.
        Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE).into(holder.iv_imageview, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(url).into(holder.iv_imageview);//try again online if cache failed
            }
        });


        // A null or empty name falls back to the no_name string.
        if (documentList.get(position).getName() != null && !documentList.get(position).getName().isEmpty()) {
            holder.tv_numberValue.setText(documentList.get(position).getName());
        } else {
            holder.tv_numberValue.setText(context.getString(R.string.no_name));
        }
        // Role "9" gets no delete icon, while every other role sees it. The listener is attached
        // either way, but a hidden view receives no clicks.
        if (SharedPreferencesManager.getRole().equals("9")) {
            holder.iv_deleteNumber.setVisibility(View.GONE);
        } else {
            holder.iv_deleteNumber.setVisibility(View.VISIBLE);
        }
        holder.iv_deleteNumber.setOnClickListener(v -> {
            // The position captured here is the one at bind time; the dialog reads documentList at
            // that index when the user confirms.
            showConfirmationDialog(context, fragment, position);
        });

        holder.iv_imageview.setOnClickListener(v -> {
            // Taps on an image with no URL are ignored. The context must be an AppCompatActivity
            // for this cast to succeed.
            if (!TextUtils.isEmpty(documentList.get(position).getDocuments_url())) {
                ImagePoupActivity.launch((AppCompatActivity) context, holder.iv_imageview, documentList.get(position).getDocuments_url());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.documentList.size();
    }

    public static class HomeHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_imageview, iv_deleteNumber;
        private final TextView tv_numberValue;

        HomeHolder(View itemView) {
            super(itemView);
            this.iv_imageview = itemView.findViewById(R.id.iv_imageview);
            this.tv_numberValue = itemView.findViewById(R.id.tv_numberValue);
            this.iv_deleteNumber = itemView.findViewById(R.id.iv_deleteNumber);
        }
    }

    /**
     * Only the positive button acts: it passes the document's id to fragment.removeDocumentApi.
     * The adapter's own list is not changed here, so any refresh after the delete is left to the
     * fragment.
     */
    private void showConfirmationDialog(Context context, CustomerDetailFragment fragment, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = context.getString(R.string.areYouSureDeleteDocument);

        // Set the message and title for the confirmation dialog
        builder.setTitle(R.string.deleteDocument);
        builder.setMessage(message);

        // Define the actions to be taken when the user clicks buttons
        builder.setPositiveButton(R.string.btn_delete, (dialog, which) -> {
            fragment.removeDocumentApi(documentList.get(position).getId());
        });

        builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
            // User clicked "Cancel", do nothing
        });

        // Create and show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
