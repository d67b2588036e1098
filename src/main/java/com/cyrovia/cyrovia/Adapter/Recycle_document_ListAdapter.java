/*
 * Shows a list of documents, each with an image and an editable name field that writes back into
 * its DocumentData item. The image is loaded with Picasso from its cache first, then from the
 * network. Each bind attaches a TextWatcher that copies the typed name into the list item at the
 * bound position. A delete button removes the item from the public documentList and redraws every
 * row.
 */
package com.cyrovia.cyrovia.Adapter;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.DocumentData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Recycle_document_ListAdapter extends RecyclerView.Adapter<Recycle_document_ListAdapter.HomeHolder> {
    /**
     * Public and edited in place: deletes and name edits change this list directly, so the caller
     * reads the results from it.
     */
    public List<DocumentData> documentList;

    public Recycle_document_ListAdapter(List<DocumentData> documentData) {
        this.documentList = documentData;
    }

    /**
     * Declared for callers, but this adapter never calls it.
     */
    public interface MyClickListener {
        void onItemClick(int position, View view);
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_docu_new, parent, false);
        return new HomeHolder(layoutview);
    }

    @Override
    public void onBindViewHolder(@NonNull final HomeHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Try the cached image first, fall back to a network load
        Picasso.get().load(documentList.get(position).getImage_url()).networkPolicy(NetworkPolicy.OFFLINE).into(holder.iv_imageview, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

                // The second load uses Picasso's default policy, which may fetch the image over
                // the network.
                Picasso.get()
                        .load(documentList.get(position).getImage_url())
                        .into(holder.iv_imageview);

            }
        });


        // The previous bind's watcher is detached before setText; otherwise setting this row's
        // name would fire the old watcher and write it into the item the recycled holder showed
        // before.
        if (holder.nameWatcher != null) {
            holder.tv_numberValue.removeTextChangedListener(holder.nameWatcher);
        }
        holder.tv_numberValue.setText(documentList.get(position).getName());
        // Removes the item at the position captured at bind time, then redraws all rows so the
        // rest of the list is rebound with shifted positions.
        holder.iv_deleteNumber.setOnClickListener(view -> {
            documentList.remove(position);
            notifyDataSetChanged();
        });

        holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole field text is stored as the item's name after each change.
                String number = holder.tv_numberValue.getText().toString(); //Get the entered name

                //Store the name on the document item
                if (position < documentList.size()) {
                    // Skipped when the position is at or beyond the list size, for example right
                    // after rows were removed.
                    documentList.get(position).setName(number);
                }

            }
        };
        // The watcher is attached only after setText, so loading the stored name does not write it
        // back.
        holder.tv_numberValue.addTextChangedListener(holder.nameWatcher);

    }


    @Override
    public int getItemCount() {
        return documentList.size();
    }

    public static class HomeHolder extends RecyclerView.ViewHolder {

        private final ImageView iv_imageview, iv_deleteNumber;
        private final EditText tv_numberValue;
        /**
         * Kept on the holder so the next bind can detach it before reusing the field.
         */
        private TextWatcher nameWatcher;
        HomeHolder(View itemView) {
            super(itemView);
            iv_imageview = itemView.findViewById(R.id.iv_imageview);
            tv_numberValue = itemView.findViewById(R.id.tv_numberValue);
            iv_deleteNumber = itemView.findViewById(R.id.iv_deleteNumber);
        }


    }


}
