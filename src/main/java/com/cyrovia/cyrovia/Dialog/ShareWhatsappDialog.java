/*
 * Builds a multi-page PDF ledger from the static customerBalancesList and shares it through
 * personal or business WhatsApp from a bottom sheet. setupDialog inflates the sheet once, reads
 * the customer name, mobile and id from the arguments, and makes each of the two buttons call
 * createPdf with its own target. createPdf draws a header, merchant and customer details and a
 * striped table, with ten rows on page one and fifteen on each later page. It then writes the
 * file, wraps it in a FileProvider URI and starts an ACTION_SEND intent. onCreateDialog and the
 * sheet callback report visibility through OnDetailSet, and callers must fill the static list
 * before a button is tapped.
 */
package com.cyrovia.cyrovia.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerBalance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ShareWhatsappDialog extends BottomSheetDialogFragment {

    private View view;
    /**
     * Captured in setupDialog from the sheet container's layout params; onSlide reads it and does
     * nothing while it is still null.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private Context mContext;

    /**
     * Optional listener; every use is null-checked, so the sheet works without one.
     */
    private OnDetailSet callBack;
    private int customerId;
    /**
     * Static, so it is shared by every instance of this dialog and outlives any one of them;
     * createPdf reads whatever it holds at tap time.
     */
    public static ArrayList<CustomerBalance> customerBalancesList=new ArrayList<>();

    public void setCallBack(OnDetailSet onDetailSet) {
        callBack = onDetailSet;
    }

    /**
     * Draws rows in list order, using the row index both for the serial number and to decide page
     * breaks. The page total is worked out up front so that each page can print "Page n of N" as
     * it is drawn.
     */
    private void createPdf(List<CustomerBalance> customerBalancesList,String customerName,String mobile, boolean isWhatsappPersonal) {
        int pageHeight = 600;
        int pagewidth = 400;
        // The placeholder is also used later when the WhatsApp jid is built, not only in the
        // printed customer details.
        if(mobile == null || mobile.isEmpty()){
            mobile="-------------";
        }
        String mystoreName = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        String mystoreMobile = SharedPreferencesManager.getSmsDisplayNumber();
        if(mystoreMobile == null || mystoreMobile.isEmpty()){
            mystoreMobile="-------------";
        }
        PdfDocument pdfDocument = new PdfDocument();
        int pageCount = 0;
        int colorBackjourgorund;
        // Page count example: 10 rows gives 1 page; 11 rows leaves 1, 1/15 = 0 with remainder 1,
        // so 1+0+1 = 2; 25 rows leaves 15, 15/15 = 1 with no remainder, so 2; 26 rows gives 3. An
        // empty list gives 1 page that holds only the header.
        int totalItems = customerBalancesList.size();
        // First page holds 10 rows, every further page 15
        if (customerBalancesList.size() <= 10) {
            pageCount = pageCount + 1;
        } else {
            pageCount = 1;
            int remaininItem = totalItems - 10;
            int extraRemaingItems = remaininItem / 15;

            if (remaininItem % 15 != 0) {
                pageCount = pageCount + extraRemaingItems + 1;
            } else {
                pageCount = pageCount + extraRemaingItems;
            }

        }

        // Create Page 1
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pagewidth, pageHeight, 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);

        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // The logo is scaled to 30 by 30, so every y coordinate below that adds
        // scalebitmap.getHeight() is offset by 30. For example, the merchant name baseline is at
        // 95.
        Bitmap scalebitmap = Bitmap.createScaledBitmap(bitmap, 30, 30, false);
        canvas.drawBitmap(scalebitmap, 20, 10, null);
        // Company Name
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        canvas.drawText(getString(R.string.app_name), scalebitmap.getWidth() + 30, scalebitmap.getHeight() + 5, paint);
        paint.setTextSize(10f);

        colorBackjourgorund = Color.parseColor("#e6f3fc");

        Paint myPaint = new Paint();
        myPaint.setColor(Color.BLACK);
        myPaint.setTextSize(10);
        myPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // My Heading
        Paint BilltoPaint = new Paint();
        BilltoPaint.setColor(Color.BLACK);
        BilltoPaint.setTextSize(8);
        canvas.drawText(getString(R.string.merchantName), 15, scalebitmap.getHeight() + 65, BilltoPaint);
        canvas.drawText(getString(R.string.merchant) + " " + getString(R.string.mobile_number), 15, scalebitmap.getHeight() + 80, BilltoPaint);
        // Bill HEading
        canvas.drawText(getString(R.string.customer_name), 15, scalebitmap.getHeight() + 115, BilltoPaint);
        canvas.drawText(getString(R.string.mobile_number), 15, scalebitmap.getHeight() + 130, BilltoPaint);

        Paint DataPaintGreen = new Paint();
        DataPaintGreen.setColor(Color.parseColor("#1b5e20"));
        DataPaintGreen.setTextSize(8);

        Paint DataPaintRed = new Paint();
        DataPaintRed.setColor(Color.parseColor("#d50000"));
        DataPaintRed.setTextSize(8);

        Paint DataPaintBlack = new Paint();
        DataPaintBlack.setColor(Color.BLACK);
        DataPaintBlack.setTextSize(8);

        // Dynamic Data
        canvas.drawText(customerName, 200, scalebitmap.getHeight() + 115, BilltoPaint);
        canvas.drawText(mobile, 200, scalebitmap.getHeight() + 130, BilltoPaint);

        canvas.drawText(mystoreName, 200, scalebitmap.getHeight() + 65, BilltoPaint);
        canvas.drawText(mystoreMobile, 200, scalebitmap.getHeight() + 80, BilltoPaint);

        // Placed 70 points from the right edge and 22 from the bottom, at (330, 578) on this page
        // size, and repeated at the same spot on later pages.
        canvas.drawText("Page 1 of "+pageCount, (canvas.getWidth()-70), canvas.getHeight() - 22, BilltoPaint);

        // FirstPage Table

        Paint FirstPagepaint = new Paint();
        // Draws the page one column header band at y 215 to 245, above the first data row.
        FirstPageHeading(canvas,BilltoPaint,scalebitmap.getHeight());

        // yVar is the row's vertical offset on the current page and grows by 27 for each row;
        // pagecount_inloop is the page currently being drawn.
        int yVar = 0;
        int pagecount_inloop=1;

        for (int c = 0; c < customerBalancesList.size(); c++) {
            CustomerBalance customerBalance = customerBalancesList.get(c);
            // Alternate rows get a grey stripe and the rest are white, counted by overall index,
            // so the pattern carries on across page breaks.
            if (c % 2 != 0) {
                FirstPagepaint.setColor(Color.parseColor("#ededed"));


            } else {
                FirstPagepaint.setColor(Color.parseColor("#ffffff"));
            }
            // Only the part before the first space, the date, is formatted below. A timestamp with
            // no space passes through whole as date[0].
            String[] date = (customerBalance.getTxn_timestamp()).split(" ");
            String olddateresponse = "";
            String displaytxt = "";
            // Only type 3 gets a label. For types 1 and 2, displaytxt stays empty and
            // olddateresponse is built but never drawn.
            if (customerBalance.getTxn_type_id() == 1) {

            } else if (customerBalance.getTxn_type_id() == 2) {

            } else if (customerBalance.getTxn_type_id() == 3) {
                displaytxt = getString(R.string.changed);
            }

            try {
                olddateresponse = displaytxt + " " + getString(R.string.on) + " " + Utility.format_date_ui_from_db(date[0]);
            } catch (ParseException e) {
                Log.d("Exception",e.toString());
            }

            // First Page Data
            String dummyvide="";
            // Page one rows sit below the customer block. The first row's stripe spans y 241 to
            // 268 with text at 256, and each later row is 27 lower.
            if (pagecount_inloop == 1) {

                canvas.drawRect(10, (scalebitmap.getHeight() + 238) - 27 + yVar, canvas.getWidth() - 10, scalebitmap.getHeight() + 238 + yVar, FirstPagepaint);

                canvas.drawText(dummyvide+(c + 1), 15, scalebitmap.getHeight() + 226 + yVar, BilltoPaint);

                if (customerBalance.getTxn_type_id() == 1) {

                    canvas.drawText("(+) " + Utility.format_amount_in_cur(customerBalance.getTxn_amount()), 200, scalebitmap.getHeight() + 226 + yVar, DataPaintGreen);
                    // Names of 23 or more characters are split at index 21 onto two lines at 224
                    // and 232. A 30-character name prints 21 characters and then 9. Names of
                    // exactly 22 characters stay on one line.
                    if (customerBalance.getTxn_name().length() > 22) {
                        canvas.drawText(customerBalance.getTxn_name().substring(0, 21), 60, scalebitmap.getHeight() + 224 + yVar, BilltoPaint);
                        canvas.drawText(customerBalance.getTxn_name().substring(21), 60, scalebitmap.getHeight() + 232 + yVar, BilltoPaint);
                    } else {
                        canvas.drawText(customerBalance.getTxn_name(), 60, scalebitmap.getHeight() + 226 + yVar, BilltoPaint);

                    }

                } else if (customerBalance.getTxn_type_id() == 2) {
                    // Removes every occurrence of "recorded" before measuring the length for the
                    // two-line split.
                    String description = customerBalance.getTxn_name();
                    if (description.contains("recorded")){
                        description = description.replace("recorded","");
                    }
                    canvas.drawText("(-) " + Utility.format_amount_in_cur(customerBalance.getTxn_amount()), 200, scalebitmap.getHeight() + 226 + yVar, DataPaintRed);
                    if (description.length() > 22) {
                        canvas.drawText(description.substring(0, 21), 60, scalebitmap.getHeight() + 224 + yVar, BilltoPaint);
                        canvas.drawText(description.substring(21), 60, scalebitmap.getHeight() + 232 + yVar, BilltoPaint);
                    } else {
                        canvas.drawText(description, 60, scalebitmap.getHeight() + 226 + yVar, BilltoPaint);
                    }

                } else if (customerBalance.getTxn_type_id() == 3) {

                    canvas.drawText(olddateresponse, 60, scalebitmap.getHeight() + 226 + yVar, BilltoPaint);

                    // Type 3 rows take their sign from the balance change. If the previous balance
                    // equals the current one, the row is drawn as (-) in red.
                    if (customerBalance.getPrevious_balance() < customerBalance.getCurrent_balance()) {
                        // (+)
                        canvas.drawText("(+) " + Utility.format_amount_in_cur(customerBalance.getTxn_amount()), 200, scalebitmap.getHeight() + 226 + yVar, DataPaintGreen);
                    } else {
                        // (-)
                        canvas.drawText("(-) " + Utility.format_amount_in_cur(customerBalance.getTxn_amount()), 200, scalebitmap.getHeight() + 226 + yVar, DataPaintRed);

                    }

                }
                // The final balance column is green with the outstanding label when positive, red
                // with the advance label when negative, and black with the zero label when exactly
                // 0.
                if (customerBalance.getCurrent_balance() > 0) {
                    canvas.drawText(Utility.format_amount_in_cur(customerBalance.getCurrent_balance()) + "(" + mContext.getString(R.string.outstanding) + ")", 300, scalebitmap.getHeight() + 226 + yVar, DataPaintGreen);
                } else if (customerBalance.getCurrent_balance() < 0) {
                    canvas.drawText(Utility.format_amount_in_cur(customerBalance.getCurrent_balance()) + "(" + mContext.getString(R.string.advance) + ")", 300, scalebitmap.getHeight() + 226 + yVar, DataPaintRed);
                } else {
                    canvas.drawText(Utility.format_amount_in_cur(customerBalance.getCurrent_balance()) + "(" + mContext.getString(R.string.zero) + ")", 300, scalebitmap.getHeight() + 226 + yVar, DataPaintBlack);

                }

            } else {

                //All other Pages Data
                canvas.drawRect(10, scalebitmap.getHeight() + 71 + yVar, canvas.getWidth() - 10, scalebitmap.getHeight() + 97 + yVar, FirstPagepaint);

                canvas.drawText(dummyvide+(c + 1), 15, scalebitmap.getHeight() + 86 + yVar, BilltoPaint);

                // The balance is drawn before the amount here, which is the reverse of page one.
                // Each draw has its own fixed x position, so the output is the same.
                if (customerBalance.getCurrent_balance() > 0) {
                    canvas.drawText(Utility.format_amount_in_cur(customerBalance.getCurrent_balance()) + "(" + mContext.getString(R.string.outstanding) + ")", 300, scalebitmap.getHeight() + 86 + yVar, DataPaintGreen);
                } else if (customerBalance.getCurrent_balance() < 0) {
                    canvas.drawText(Utility.format_amount_in_cur(customerBalance.getCurrent_balance()) + "(" + mContext.getString(R.string.advance) + ")", 300, scalebitmap.getHeight() + 86 + yVar, DataPaintRed);
                } else {
                    canvas.drawText(Utility.format_amount_in_cur(customerBalance.getCurrent_balance()) + "(" + mContext.getString(R.string.zero) + ")", 300, scalebitmap.getHeight() + 86 + yVar, DataPaintBlack);

                }


                if (customerBalance.getTxn_type_id()  == 1) {

                    canvas.drawText("(+) " + Utility.format_amount_in_cur(customerBalance.getTxn_amount()), 200, scalebitmap.getHeight() + 86 + yVar, DataPaintGreen);

                    if (customerBalance.getTxn_name().length() > 22) {
                        canvas.drawText(customerBalance.getTxn_name().substring(0, 21), 60, scalebitmap.getHeight() + 84 + yVar, BilltoPaint);
                        canvas.drawText(customerBalance.getTxn_name().substring(21), 60, scalebitmap.getHeight() + 92 + yVar, BilltoPaint);
                    } else {
                        canvas.drawText(customerBalance.getTxn_name(), 60, scalebitmap.getHeight() + 86 + yVar, BilltoPaint);
                    }

                } else if (customerBalance.getTxn_type_id()  == 2) {
                     canvas.drawText("(-) " + Utility.format_amount_in_cur(customerBalance.getTxn_amount()), 200, scalebitmap.getHeight() + 86 + yVar, DataPaintRed);

                    String description = customerBalance.getTxn_name();
                    if (description.contains("recorded")){
                        description = description.replace("recorded","");
                    }
                    if (description.length() > 22) {
                        canvas.drawText(description.substring(0, 21), 60, scalebitmap.getHeight() + 84 + yVar, BilltoPaint);
                        canvas.drawText(description.substring(21), 60, scalebitmap.getHeight() + 92 + yVar, BilltoPaint);
                    } else {
                        canvas.drawText(description, 60, scalebitmap.getHeight() + 86 + yVar, BilltoPaint);
                    }


                } else if (customerBalance.getTxn_type_id()  == 3) {

                    canvas.drawText(olddateresponse, 60, scalebitmap.getHeight() + 86 + yVar, BilltoPaint);
                    // Compare previous and current balance
                    if (customerBalance.getPrevious_balance() < customerBalance.getCurrent_balance()) {
                        canvas.drawText("(+) " + Utility.format_amount_in_cur(customerBalance.getTxn_amount()), 200, scalebitmap.getHeight() + 86 + yVar, DataPaintGreen);
                    } else {
                        canvas.drawText("(-) " + Utility.format_amount_in_cur(customerBalance.getTxn_amount()), 200, scalebitmap.getHeight() + 86 + yVar, DataPaintRed);
                    }

                }


            }
            // Advances before the page-break checks, so a break can reset it to 0 for the next
            // row.
            yVar = yVar + 27;

            // After the 10th row of page one, start page two if more rows follow

            if (pagecount_inloop == 1 && (c == 9 && customerBalancesList.size()>10)) {
                pagecount_inloop++;
                // The finished page is closed before the next one starts; PdfDocument allows only
                // one open page at a time.
                pdfDocument.finishPage(page);
                pageInfo = new PdfDocument.PageInfo.Builder(pagewidth, pageHeight, pagecount_inloop).create();
                page = pdfDocument.startPage(pageInfo);

                canvas = page.getCanvas();
                //Draw Logo
                Paint pagePaint = new Paint();
                // Later pages repeat the logo and app name but not the merchant or customer
                // details.
                canvas.drawBitmap(scalebitmap, 20, 10, null);
                pagePaint.setColor(Color.BLACK);
                pagePaint.setTextSize(12);
                canvas.drawText(getString(R.string.app_name), scalebitmap.getWidth() + 30, scalebitmap.getHeight() + 5, pagePaint);
                //Page Count
                canvas.drawText("Page "+pagecount_inloop+" of "+pageCount, (canvas.getWidth()-70), canvas.getHeight() - 22, BilltoPaint);
                // Heading
                OtherPageHeading(canvas,scalebitmap.getHeight());

                // Rows restart at the top of the new page
                yVar =0;


            }
            // On later pages, start a new page after every 15 rows if more rows follow
            if (pagecount_inloop > 1) {
                // Breaks after indexes 24, 39, 54 and so on, so page two holds indexes 10 to 24,
                // which is 15 rows. The (c-9) != 0 check skips index 9, which the page one check
                // has just handled.
                if (((c - 9) % 15) == 0 && ((c-9) != 0)) {
                    // A new page starts only if another row follows. With 25 rows, index 24 is
                    // last, so no empty third page is made, which matches the pageCount of 2.
                    if ((customerBalancesList.size()-1) > c){
                        pagecount_inloop++;
                        pdfDocument.finishPage(page);
                        pageInfo = new PdfDocument.PageInfo.Builder(pagewidth, pageHeight, pagecount_inloop).create();
                        page = pdfDocument.startPage(pageInfo);

                        canvas = page.getCanvas();
                        //Draw Logo
                        Paint pagePaint = new Paint();
                        canvas.drawBitmap(scalebitmap, 20, 10, null);
                        pagePaint.setColor(Color.BLACK);
                        pagePaint.setTextSize(12);
                        canvas.drawText(getString(R.string.app_name), scalebitmap.getWidth() + 30, scalebitmap.getHeight() + 5, pagePaint);
                        //Page Count
                        canvas.drawText("Page "+pagecount_inloop+" of "+pageCount, (canvas.getWidth()-70), canvas.getHeight() - 22, BilltoPaint);
                        OtherPageHeading(canvas,scalebitmap.getHeight());

                        // Rows restart at the top of the new page
                        yVar =0;
                    }
                }
            }


            

        }

        // Always closes the last open page, including the header-only page of an empty list.
        pdfDocument.finishPage(page);

        // Without an attached activity nothing is written or shared, but the document is still
        // closed below.
        if (getActivity() != null) {
            // Utility.getFile picks the output location, and the PDF overwrites whatever is there.
            File file = Utility.getFile(getActivity());

            try {
                // after creating a file name we will write our PDF file to that location.
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    pdfDocument.writeTo(outputStream);
                }
                // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
                // and the file's directory match a provider declared in the manifest.
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.mydomain.fileprovider", file);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Pins the intent to one app. If that app is not installed, startActivity throws
                // ActivityNotFoundException, which is caught and logged below.
                shareIntent.setPackage(isWhatsappPersonal? "com.whatsapp" : "com.whatsapp.w4b");
                shareIntent.setType("application/pdf");

                String mobileWithCountryCode = SharedPreferencesManager.getSharedString(getActivity(), "country_code", "+91");
                mobileWithCountryCode = (mobileWithCountryCode.replaceAll("\\+", "")
                        + mobile.replaceAll("\\+", "")
                        + "@s.whatsapp.net");

                shareIntent.putExtra("jid", mobileWithCountryCode);

                shareIntent.putExtra(Intent.EXTRA_TEXT, "");

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                // Lets the receiving app open the content URI, which it could not read otherwise.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                try {
                    if (getActivity() != null)
                        getActivity().startActivity(shareIntent);
                } catch (ActivityNotFoundException exception) {
                    Log.d("Exception",exception.toString());
                }

            } catch (IOException e) {
                Log.d("Exception",e.toString());

            }
        }
        // Releases the document's native resources once it has been written, or after a failed
        // write.
        pdfDocument.close();


    }

    /**
     * The parameter named scalebitmap is the logo height (30), not a bitmap. The orange band spans
     * y 70 to 100, and the labels at x 15, 60, 200 and 300 line up with the data columns drawn
     * below.
     */
    private void OtherPageHeading(Canvas canvas, int scalebitmap) {
        Paint FirstPagepaint = new Paint();
        Paint TextintFirstPage = new Paint();
        // Heading Table
        TextintFirstPage.setTextSize(8);
        TextintFirstPage.setColor(Color.parseColor("#ffffff"));
        FirstPagepaint.setColor(Color.parseColor("#f7941e"));
        int xHead=10;

        //Draw Rectange for Heading
        canvas.drawRect(xHead, scalebitmap + 40, canvas.getWidth() - 10, scalebitmap + 70, FirstPagepaint);
        canvas.drawText(getString(R.string.sno), 15, scalebitmap + 55, TextintFirstPage);
        canvas.drawText(getString(R.string.DATE), 60, scalebitmap + 55, TextintFirstPage);
        canvas.drawText(getString(R.string.TXNAMOUNT), 200, scalebitmap + 55, TextintFirstPage);
        canvas.drawText(getString(R.string.FINAL), 300, scalebitmap + 55, TextintFirstPage);

        canvas.drawLine(xHead, scalebitmap + 40, canvas.getWidth() - 10, scalebitmap + 40, FirstPagepaint);
        canvas.drawLine(xHead, scalebitmap + 70, canvas.getWidth() - 10, scalebitmap + 70, FirstPagepaint);

    }

    /**
     * Same column layout as OtherPageHeading, but lower on the page to leave room for the merchant
     * and customer blocks. The band spans y 215 to 245 with labels at 230.
     */
    private void FirstPageHeading(Canvas canvas, Paint paint, int scalebitmap) {
        Paint FirstPagepaint = new Paint();
        FirstPagepaint.setColor(Color.parseColor("#f7941e"));
        Paint TextintFirstPage = new Paint();
        // Heading Table
        TextintFirstPage.setTextSize(8);
        TextintFirstPage.setColor(Color.parseColor("#ffffff"));
        //Draw Rectange for Heading
        canvas.drawRect(10, scalebitmap + 185, canvas.getWidth() - 10, scalebitmap + 215, FirstPagepaint);
        canvas.drawText(getString(R.string.sno), 15, scalebitmap + 200, TextintFirstPage);
        canvas.drawText(getString(R.string.DATE), 60, scalebitmap + 200, TextintFirstPage);
        canvas.drawText(getString(R.string.TXNAMOUNT), 200, scalebitmap + 200, TextintFirstPage);
        canvas.drawText(getString(R.string.FINAL), 300, scalebitmap + 200, TextintFirstPage);

        canvas.drawLine(10, scalebitmap + 185, canvas.getWidth() - 10, scalebitmap + 185, FirstPagepaint);
        canvas.drawLine(10, scalebitmap + 210, canvas.getWidth() - 10, scalebitmap + 210, FirstPagepaint);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The null check on view means inflation, argument reading and click wiring happen only once
     * for each fragment instance.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        if (view == null) {

            // With no arguments, mobile stays empty and customerName stays null. createPdf turns
            // an empty or null mobile into the placeholder.
            String mobile="";
            String customerName=null;
            view = LayoutInflater.from(getActivity()).inflate(R.layout.bottomsheet_whatsapp_share, null, false);
            mContext=getActivity();

            if (getArguments() != null) {
                customerName = getArguments().getString("customerName");
                mobile = getArguments().getString("Mobile");
                customerId = getArguments().getInt("customerId");
            }

            LinearLayout whatsapp = view.findViewById(R.id.ll_whatsapp);
            LinearLayout whatsappbusiness = view.findViewById(R.id.ll_whatsapp_business);

            dialog.setContentView(view);
            // After setContentView, the view's parent is the bottom sheet container inside a
            // CoordinatorLayout. Its behavior gets the state callback and is kept for onSlide.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            if (behavior != null && behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
                bottomSheetBehavior = ((BottomSheetBehavior) behavior);
            }
            // Copied into effectively final locals so the click handlers can capture them.
            String finalCustomerName = customerName;
            String finalMobile = mobile;
            // true targets personal WhatsApp and false, below, targets WhatsApp Business; both
            // share the current contents of the static list.
            whatsapp.setOnClickListener(view -> createPdf(customerBalancesList, finalCustomerName, finalMobile, true));
            whatsappbusiness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createPdf(customerBalancesList,finalCustomerName,finalMobile,false);
                }
            });


        }
    }

    /**
     * Configures the sheet each time it is shown: transparent background, fully expanded, no
     * collapsed stop, and able to be swiped away.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                BottomSheetBehavior.from(bottomSheet).setHideable(true);
            }
            // onShow fires here on show and again from onStateChanged when the sheet reaches
            // expanded, so listeners may see it more than once.
            if (callBack != null) callBack.onShow();
            // Dismiss and cancel both report onHide. With the state callback, which also reports
            // onHide before dismissing, a swipe away can report onHide more than once.
            d.setOnDismissListener(dialog2 -> {
                if (callBack != null) callBack.onHide();
            });
            d.setOnCancelListener(dialog22 -> {
                if (callBack != null) callBack.onHide();
            });
        });

        return dialog;
    }

    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback
            = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Expanded reports onShow. Hidden or collapsed reports onHide and dismisses the
            // dialog, so the sheet is never left half-open.
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                if (callBack != null) callBack.onShow();
            } else if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                if (callBack != null) callBack.onHide();
                if (getDialog() != null) getDialog().dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Any movement while expanded drives the sheet to collapsed and then hidden, and
            // onStateChanged dismisses it once one of those states is reached.
            if (bottomSheetBehavior == null) return;
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED &&
                    Math.abs(slideOffset) > 0) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    };

    /**
     * Lets the host react when the sheet appears or goes away.
     */
    public interface OnDetailSet {
        void onHide();

        void onShow();
    }

    /**
     * Re-shows a dialog that already exists; does nothing before the dialog has been created.
     */
    public void showDialog() {
        if (getDialog() != null) getDialog().show();
    }

   


}
