/*
 * Lets the user share a captured payment-receipt view, as a PNG image or a one-page PDF, from a
 * bottom sheet offering three targets: two fixed messaging packages addressed to the customer, or
 * the system chooser. setupDialog inflates the sheet once, reads the customer from the fragment
 * arguments and wires each option to a share path. The PDF paths capture the view on the caller's
 * thread, build the PDF on a worker thread, then launch an ACTION_SEND intent with a FileProvider
 * URI. Sheet state changes, dismiss and cancel all report to the optional OnDetailSet callback, so
 * onShow and onHide can each arrive more than once.
 */
package com.cyrovia.cyrovia.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.data.DbHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.ResourceObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A bottom-sheet fragment whose share output depends on the view, flag and arguments supplied
 * before the dialog is set up.
 */
public class PaymentReceiptDialog extends BottomSheetDialogFragment {

    /**
     * Visibility listener. onShow runs when the sheet is shown or expanded; onHide runs on hide,
     * collapse, dismiss or cancel.
     */
    public interface OnDetailSet {
        void onShow();
        void onHide();
    }

    /*
        show/ hide bottomsheet
    */

    private BottomSheetBehavior bottomSheetBehavior;
    /*
        callback for bottomsheet
    */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int newState) {
                    // Only the expanded state notifies onShow here; every other state falls
                    // through to the check below.
                    switch (newState) {
                        case BottomSheetBehavior.STATE_EXPANDED: {
                            if (callBack != null)
                                callBack.onShow();
                        }
                        break;
                    }

                    // Collapsed counts as closing because onCreateDialog sets skipCollapsed, so a
                    // collapse means the user is pulling the sheet away; the dialog is dismissed
                    // in both cases.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN ||
                            newState == BottomSheetBehavior.STATE_COLLAPSED) {

                        if (callBack != null) {
                            callBack.onHide();
                        }

                        if (getDialog() != null)
                            getDialog().dismiss();

                    }
                }

                @Override
                public void onSlide(@NonNull View view, float v) {

                    // Any non-zero slide offset while expanded forces the sheet to collapsed and
                    // then hidden, so the smallest drag closes it through onStateChanged rather
                    // than letting it settle half-open.
                    if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                        if (Math.abs(v) > 0) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN); // dismiss dialog onslide
                        }
                    }

                }

            };


    /**
     * Inflated content, cached so that a second setupDialog call on the same instance does not
     * inflate or wire the listeners again.
     */
    private View view;
    private OnDetailSet callBack;
    private Context mContext;
    /**
     * Read from the "customer_id" argument; it stays 0 when no arguments are set and is used in
     * getMobileNo's query.
     */
    private int customer_id;
    /**
     * Read from the "customer_name" argument; when null or empty, the direct-share PDF path and
     * share() skip all work.
     */
    private String customer_name;

    /**
     * Optional view hidden before the "other apps" capture.
     */
    private ImageView bill_date_cross;
    /**
     * The view captured as a bitmap by every share path.
     */
    private View relativeLayout_payment_display;
    /**
     * Selects the PNG paths when true and the PDF paths when false; it also picks the prompt text.
     */
    private boolean isImage;


    /**
     * Keeps references to views owned by the caller; the fragment neither creates nor releases
     * them.
     */
    public PaymentReceiptDialog(ImageView bill_date_cross, View relativeLayout_payment_display, boolean isImage) {
        this.bill_date_cross = bill_date_cross;
        this.relativeLayout_payment_display = relativeLayout_payment_display;
        this.isImage = isImage;
    }

    /**
     * Leaves the captured view and cross icon null and isImage false, so the PDF paths are
     * selected.
     */
    public PaymentReceiptDialog() {
    }

    public void setCallBack(OnDetailSet callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int i) {
        super.setupDialog(dialog, i);
        // The content view's parent exists only after setContentView, so the BottomSheetBehavior
        // lookup must stay below that call.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.bottomsheet_whatsapp_share_both, null, false);
            mContext = getActivity();

            // getInt gives 0 when "customer_id" is absent.
            if (getArguments() != null) {
                customer_name = getArguments().getString("customer_name");
                customer_id = getArguments().getInt("customer_id");
            }

            TextView chooseApp = view.findViewById(R.id.selectTxt);
            if (isImage) {
                chooseApp.setText(getString(R.string.selecttheApptobeSharedImageOn));
            } else {
                chooseApp.setText(getString(R.string.selecttheApptobesharedpdfOn));
            }
            LinearLayout ll_whatsapp = view.findViewById(R.id.ll_whatsapp);
            LinearLayout ll_whatsapp_business = view.findViewById(R.id.ll_whatsapp_business);
            LinearLayout ll_other = view.findViewById(R.id.ll_other);

            dialog.setContentView(view);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                    ((View)view.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            // The behavior is attached only when the parent really uses a BottomSheetBehavior;
            // otherwise bottomSheetBehavior stays null and onSlide does nothing.
            if (behavior instanceof BottomSheetBehavior) {
                bottomSheetBehavior = (BottomSheetBehavior) behavior;
                bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
            }

            // The boolean passed here selects the first package in the intent builders; the
            // business option passes false.
            ll_whatsapp.setOnClickListener(v -> {
                if (isImage) {
                    shareWhatsappImage(relativeLayout_payment_display , true);
                } else {
                    shareWhatsapp(relativeLayout_payment_display , true);
                }
            });

            ll_whatsapp_business.setOnClickListener(view -> {
                
                if (isImage) {
                    shareWhatsappImage(relativeLayout_payment_display , false);
                } else {
                    shareWhatsapp(relativeLayout_payment_display , false);
                }
            });

            ll_other.setOnClickListener(v -> {

                // Hidden before share() captures the layout.
                if (bill_date_cross != null)
                    bill_date_cross.setVisibility(View.GONE);
                ProgressDialog pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.loading));
                pd.show();
                // Observable.just evaluates share(...) while the chain is built, on the current
                // thread; the observer only dismisses the progress dialog on completion. share
                // returns true on every path, and the PDF work it starts continues on its own
                // thread after this.
                Observable
                        .just(share(relativeLayout_payment_display, isImage))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ResourceObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {
                                pd.dismiss();
                            }
                        });
            });
        }
    }

    /*
        shareWhatsapp invoice pdf to particular customer
     */

    private void shareWhatsapp(View relativeLayout, boolean isWhatsapp) {

        // Nothing happens when the customer name is empty or the view is null, so no progress
        // dialog is shown.
        if (customer_name != null && !customer_name.isEmpty()) {
            if (relativeLayout != null) {
                relativeLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = Utility.screenShot(relativeLayout);
                // Removes every non-alphanumeric character from customer_name. Each match is
                // wrapped in \Q so replaceAll treats it literally; for "A.B C", the "." and then
                // the " " are removed, leaving "ABC".
                Matcher m = Pattern.compile("[^a-zA-Z0-9]").matcher(customer_name);
                while (m.find()) {
                    String s = "\\Q" + m.group();
                    customer_name = customer_name.replaceAll(s, "");
                }
                Utility.showProgressDialog(getActivity(), R.string.wait);

                // The PDF is written off the main thread. Errors are reported by posting a Toast
                // to the main looper, because Toast must be shown from a thread with a looper.
                new Thread(() -> {

                    Bitmap bmOriginal = bitmap;
                    File file = Utility.getFile(getActivity());
                    Document document = new Document();
                    FileOutputStream fos = null;
                    try {
                        // Bitmaps taller than 14300 px are passed through Utility.resize with
                        // 14300 bounds before encoding.
                        if (bmOriginal.getHeight() > 14300)
                            bmOriginal = Utility.resize(bmOriginal, 14300, 14300);

                        //convert bitmap to byte
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmOriginal.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        // The page is 75 units larger than the bitmap in each direction, leaving
                        // room around the image for the document's margins; a 1080×2000 bitmap
                        // gives a 1155×2075 page.
                        Rectangle rectangle = new Rectangle(bmOriginal.getWidth() + 75,
                                bmOriginal.getHeight() + 75);
                        fos = new FileOutputStream(file);
                        // The writer must be bound before open(), and setPageSize must come before
                        // open() for the size to apply to the first page.
                        PdfWriter.getInstance(document, fos);
                        document.setPageSize(rectangle);
                        document.addCreationDate();
                        document.open();
                        Image image = Image.getInstance(stream.toByteArray());
                        document.add(image);
                        document.close();
                        if (getActivity() != null) {
                            // FileProvider turns the private file into a content URI that the
                            // receiving app can read through the grant flags set in
                            // image_uriWhatsApp.
                            Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.mydomain.fileprovider", file);
                            Utility.hideProgressDialog();
                            image_uriWhatsApp(contentUri, isWhatsapp);
                        }
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                        // The stream is closed here only on failure; on success, document.close()
                        // finishes the PDF output.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(() ->
                                Toast.makeText(mContext, "Unable to share the PDF", Toast.LENGTH_SHORT).show());
                    }
                    // Also runs after a success, where the dialog was already hidden, so the hide
                    // call must tolerate repeated calls.
                    Utility.hideProgressDialog();
                }).start();


            }
        }
    }

    /*
        share invoice to whatsapp
     */
    private void image_uriWhatsApp(Uri imageUri, boolean isWhatsapp) {
        // A null URI, such as after a failed save, sends nothing.
        if (imageUri != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            try {
                // Restricting the intent to one package means it fails, and is logged, when that
                // app is not installed, instead of showing a chooser.
                if (isWhatsapp) {
                    shareIntent.setPackage("com.whatsapp");
                } else {
                    shareIntent.setPackage("com.whatsapp.w4b");
                }
                shareIntent.setType("application/pdf");

                // Plus signs are removed from the stored country code, and the customer's mobile
                // number is appended directly; a stored "+12" with mobile "345" gives "12345",
                // followed by the fixed jid suffix.
                String phoneNumberWithCountryCodeStr = SharedPreferencesManager.getSharedString(getActivity(), "country_code", "+91").replaceAll("\\+", "");
                String mobileNoStr = getMobileNo();

                shareIntent.putExtra("jid", phoneNumberWithCountryCodeStr + mobileNoStr + "@s.whatsapp.net");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (getActivity() != null)
                    getActivity().startActivity(shareIntent);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    /*
        share whatsapp png to particular customer
     */
    private void shareWhatsappImage(View relativeLayout, boolean isWhatsapp) {
        //image
        Uri uri = null;
        // Only IOException is caught here; on failure the URI stays null and
        // image_uriWhatsAppImage silently does nothing.
        try {
            relativeLayout.setDrawingCacheEnabled(true);
            Bitmap bitmap = Utility.screenShot(relativeLayout);
            // API 29 and above use a separate save helper, matching the scoped-storage change on
            // that release.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = Utility.saveImageInAndroidApi29AndAbove(bitmap, getActivity());
            } else {
                uri = Utility.getstoreUri(bitmap, getActivity());
            }
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }
        image_uriWhatsAppImage(uri, isWhatsapp);
    }

    /*
        retrieve mobile no  from customer table
     */
    private String getMobileNo() {
        // Returns "" when no customer row matches, which leaves only the country code before the
        // jid suffix.
        String mobileNoStr = "";
        SQLiteDatabase sqld = DbHelper.instance.getWritableDatabase();
        // Looks up the mobile number by numeric id; only the first row of the result is read.
        Cursor cursor = sqld.rawQuery("SELECT mobile1 FROM customer where _id = " + customer_id, null);


        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The value may be null when the column is null; string concatenation then puts "null"
            // into the jid.
            mobileNoStr = cursor.getString(cursor.getColumnIndex("mobile1"));
        }


        // The cursor is closed on every path that gets one, including an empty result.
        if (cursor != null) {
            cursor.close();
        }
        return mobileNoStr;
    }

    /*
        share whatsapp png to particular customer
     */
    private void image_uriWhatsAppImage(Uri imageUri, boolean isWhatsapp) {
        // Same flow as image_uriWhatsApp, but with an image MIME type, for the URI from
        // shareWhatsappImage.
        if (imageUri != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            try {
                if (isWhatsapp) {
                    shareIntent.setPackage("com.whatsapp");
                } else {
                    shareIntent.setPackage("com.whatsapp.w4b");
                }
                shareIntent.setType("image/*");

                String phoneNumberWithCountryCodeStr = SharedPreferencesManager.getSharedString(getActivity(), "country_code", "+91").replaceAll("\\+", "");
                String mobileNoStr = getMobileNo();

                shareIntent.putExtra("jid", phoneNumberWithCountryCodeStr + mobileNoStr + "@s.whatsapp.net");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (getActivity() != null)
                    getActivity().startActivity(shareIntent);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }


    /*
       share image and pdf to other applications
    */
    private boolean share(View relativeLayout, boolean isImage) {

        // Returns without capturing anything when the name is empty, so the "other apps" option
        // does nothing in that case.
        if (TextUtils.isEmpty(customer_name)) {
            return true;
        }

        if (relativeLayout != null) {
            Uri uri = null;
            relativeLayout.setDrawingCacheEnabled(true);
            Bitmap bmOriginal = Utility.screenShot(relativeLayout);
            // The image branch saves and launches on the current thread; the PDF branch returns
            // immediately and launches from the worker thread once the file is written.
            if (isImage) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = Utility.saveImageInAndroidApi29AndAbove(bmOriginal, getActivity());
                    } else {
                        uri = Utility.getstoreUri(bmOriginal, getActivity());
                    }
                    image_uri(uri, isImage);
                } catch (IOException e) {
                    Log.d("Exception", e.toString());
                }
            } else {
                Utility.showProgressDialog(getActivity(), R.string.wait);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Uses the context captured in setupDialog, so the file can still be
                        // created if the activity detaches mid-write; the URI step below still
                        // requires an attached activity.
                        File file = Utility.getFile(mContext);
                        com.lowagie.text.Document document = new com.lowagie.text.Document();
                        FileOutputStream fos = null;
                        try {
                            Bitmap bitmap = bmOriginal;
                            // Same 14300 px cap and +75 page padding as shareWhatsapp.
                            if (bitmap.getHeight() > 14300)
                                bitmap = Utility.resize(bitmap, 14300, 14300);

                            //convert bitmap to byte
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                            Rectangle rectangle = new Rectangle(bitmap.getWidth() + 75,
                                    bitmap.getHeight() + 75);
                            fos = new FileOutputStream(file);
                            PdfWriter.getInstance(document, fos);
                            document.setPageSize(rectangle);
                            document.addCreationDate();
                            document.open();
                            Image image = Image.getInstance(stream.toByteArray());
                            document.add(image);
                            document.close();
                            // Hidden before launching the chooser so the progress dialog does not
                            // sit over it; the call at the end of run() repeats the hide for the
                            // failure path.
                            Utility.hideProgressDialog();
                            if (getActivity() != null) {
                                Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.mydomain.fileprovider", file);
                                image_uri(contentUri, isImage);
                            }
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException ignored) {
                                }
                            }
                            new Handler(Looper.getMainLooper()).post(() ->
                                    Toast.makeText(mContext, "Unable to share the PDF", Toast.LENGTH_SHORT).show());
                        }
                        Utility.hideProgressDialog();
                    }
                }).start();
            }
        }
        return true;
    }

    /**
     * Generic share: no package is set, and a chooser is always shown, so the user picks any app
     * that accepts the MIME type chosen by isImage.
     */
    private void image_uri(Uri imageUri, boolean isImage) {
        if (imageUri != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (isImage) {
                shareIntent.setType("image/*");
            } else {
                shareIntent.setType("application/pdf");
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Grants the receiving app access to the content URI for the duration of the share.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                if (getActivity() != null)
                    getActivity().startActivity(Intent.createChooser(shareIntent, "Share Via"));
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }

    /*
        bottomdialog initialization
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // All sheet setup happens when the dialog is shown, because the design_bottom_sheet
        // container exists only by then.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog bsd = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = bsd.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                // Opening fully expanded, with skipCollapsed and hideable, means the only other
                // reachable states are hidden, which the state callback turns into a dismiss.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                BottomSheetBehavior.from(bottomSheet).setHideable(true);

            }

            if (callBack != null) {
                callBack.onShow();
            }
            // Dismiss and cancel listeners are registered inside the show listener, so they are
            // set again each time the dialog is shown.
            bsd.setOnDismissListener(dialog2 -> {

                if (callBack != null) {
                    callBack.onHide();
                }
            });

            bsd.setOnCancelListener(dialogInterface -> {

                if (callBack != null) {
                    callBack.onHide();
                }
            });
        });
        return dialog;
    }

    /**
     * Shows the dialog again only if it has already been created; it does nothing before the
     * fragment has been shown.
     */
    public void showDialog() {
        if (getDialog() != null)
            getDialog().show();
    }
}
