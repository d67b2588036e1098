/*
 * Static helpers that show an image in a dialog. One loads a URL full screen with a close icon;
 * the other previews a bitmap with Remove and OK buttons.
 */
package com.cyrovia.cyrovia.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.cyrovia.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ImageDialog {
    /**
     * This Dialog utility can be used for showing a single image loaded from URI
     */

    public static void show(Context context, String url) {
        final Dialog dialog = new Dialog(context,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);

        final ImageView imageView = dialog.findViewById(R.id.imageview);
        ImageView ivClose = dialog.findViewById(R.id.iv_close);

        // Tries Picasso's cache first with OFFLINE; only on a miss does onError load the same URL
        // again from the network. Success needs no action because the image is already set.
        Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().load(url).into(imageView);
                    }
                });

        ivClose.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    public static void show(Context context, Bitmap bitmap, RemoveClick removeClick) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // Remove only calls removeClick. The button closes the dialog, as AlertDialog buttons do
        // by default, and removing the image is left to the caller.
        alert.setPositiveButton(context.getString(R.string.remove), (dialog, which) ->
                removeClick.onRemoveClick());
        alert.setNegativeButton(context.getString(R.string.ok), (dialog, which) ->
                dialog.dismiss());
        // Built in code at wrap-content size rather than from a layout.
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setImageBitmap(bitmap);
        imageView.setLayoutParams(lp);

        alert.setView(imageView);

        AlertDialog alertDisplay = alert.create();
        // Requested before show, so the alert window has no title area.
        alertDisplay.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDisplay.show();
    }

    public interface RemoveClick {
        void onRemoveClick();
    }
}
