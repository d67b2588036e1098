/*
 * Lists the customers of one area and product whose quantity is not zero, and can export that list
 * as a paged PDF that is handed to WhatsApp. onCreate copies the rows with a non-zero quantity
 * from the shared Utility.items list into the items field, and a RecyclerView adapter shows them.
 * Tapping the toolbar download icon calls createPdf with those rows and the area and product names
 * from the launching intent. createPdf draws the pages, using FirstPageHeading and
 * OtherPageHeading for the table headers, writes the file from Utility.getFile and sends it
 * through a FileProvider URI.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.Adapter.AreawiseSubscriptionCustomerAdapter;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AreaStatsResoponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AreaWiseSubscriptionCustomerList extends AppCompatActivity {
    /**
     * Rows shown on screen and exported to PDF. The download listener reads this field only when
     * tapped, so it sees the list filled further down in onCreate.
     */
    private ArrayList<AreaStatsResoponse.Items> items=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_wise_customer_subscription);
        RecyclerView rv_planModel=findViewById(R.id.rv_plan);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if ((getSupportActionBar() != null)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.customer);
        ImageView downloadIcon=toolbar.findViewById(R.id.download);

        Intent intent=getIntent();
        // Both extras are used only as the header values printed in the PDF.
        String areaName=intent.getStringExtra("areaName");
        String productName=intent.getStringExtra("productName");
        downloadIcon.setOnClickListener(v->{
            // On API 32 (S_V2) and below, the permission popup is shown only when both storage
            // permissions are denied. If either one is granted the export runs, and on newer
            // versions no check is made.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (ContextCompat.checkSelfPermission(AreaWiseSubscriptionCustomerList.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(AreaWiseSubscriptionCustomerList.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(AreaWiseSubscriptionCustomerList.this,false);
                } else {

                    createPdf(items,areaName,productName);
                }
            } else {
                createPdf(items,areaName,productName);
            }
        });
        // Exact comparison with 0d, so any non-zero quantity, including a negative one, keeps the
        // row.
        items= new ArrayList<>();
        for(int i=0;i<Utility.items.size();i++){
            if(Utility.items.get(i).getQty()!=0d)
                items.add(Utility.items.get(i));
        }
        AreawiseSubscriptionCustomerAdapter areawiseSubscriptionCustomerAdapter=new AreawiseSubscriptionCustomerAdapter(this,items);
        if(rv_planModel!=null){
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            rv_planModel.setLayoutManager(layoutManager);
            rv_planModel.addItemDecoration(new DividerItemDecoration(rv_planModel.getContext(), DividerItemDecoration.VERTICAL));

            rv_planModel.setAdapter(areawiseSubscriptionCustomerAdapter);
        }
    }
    /**
     * Pages are 400 wide and 600 high. Page 1 carries the logo, the report title, the area and
     * product lines, the table header and up to 10 rows. Each later page repeats the logo and app
     * name, has a shorter header and holds up to 15 rows. All pages are drawn into one PdfDocument
     * before it is written out.
     */
    private void createPdf(ArrayList<AreaStatsResoponse.Items> list, String areaName, String productName){
        PdfDocument myPdfDocument = new PdfDocument();
        //Pdf can be only of 600 height and 400 width
        //first 10 records can be displayed in first page
        //rest of the records can be displayed in 15 records per page
        int pageCount = 0;
        // Example: 30 rows leaves total 20; 20 / 15 = 1 with remainder 5, so lastPage becomes 2
        // and pageCount is 3. An empty list still counts as one page.
        if (list.size() <= 10) {
            pageCount = 1;
        } else {
            int total = list.size() - 10;
            int lastPage = (total / 15);
            if (total % 15 != 0) {
                lastPage = lastPage + 1;
            }
            pageCount = lastPage + 1;
        }
        PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(400, 600, 1).create();


        PdfDocument.Page myPage = myPdfDocument.startPage(myPageInfo);
        Canvas myCanvas = myPage.getCanvas();
        Paint paint = new Paint();
        //Print app logo starts
        Bitmap bitmap, scaledbmp;
        // value tracks the text baseline: 20 + 10 + 65 puts the report title at y=95, and the
        // later +50 and +15 put the area and product labels at 145 and 160.
        int value =0;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        scaledbmp = Bitmap.createScaledBitmap(bitmap, 30, 30, false);
        myCanvas.drawBitmap(scaledbmp, 20, 10, null);
        value+=20;
        int titleHeight = scaledbmp.getHeight() + 10;
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        myCanvas.drawText(getString(R.string.app_name), scaledbmp.getWidth() + 30, titleHeight - 5, paint);
        value+=10;
        //Print Heading start
        value+=65;
        int vl=value;
        paint.setTextSize(10);
        Paint barPaint = new Paint();
        barPaint.setColor(Color.parseColor("#e6f3fc"));
        Paint myPaint=new Paint();
        myPaint.setColor(Color.BLACK);
        myPaint.setTextSize(14);
        myPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Paint t=new Paint();
        t.setColor(Color.BLACK);
        t.setTextSize(8);
        myCanvas.drawText(getString(R.string.areawiseCustomerList), 15, vl, myPaint);
        value+=50;
        vl=value;
        myCanvas.drawText(getString(R.string.areaName), 15, vl, t);


        value+=15;
        vl=value;
        myCanvas.drawText(getString(R.string.product_name), 15, vl, t);
        // Winding back to 95 lets the next +50 and +15 reach 145 and 160 again, so each value at
        // x=200 sits on the same baseline as its label at x=15.
        value-=65;
        Paint t1=new Paint();
        t1.setColor(Color.parseColor("#1b5e20"));
        t1.setTextSize(8);
        Paint t2=new Paint();
        t2.setColor(Color.parseColor("#d50000"));
        t2.setTextSize(8);

        value+=50;
        vl=value;
        myCanvas.drawText(areaName, 200, vl, t);
        value+=15;
        vl=value;
        myCanvas.drawText(productName, 200, vl, t);
        //To print Page or paging displayed on screen
        Paint paintpading = new Paint();
        paintpading.setColor(Color.BLACK);
        paintpading.setTextSize(8);
        // On a 400x600 page this places the page label at x=330, y=578, near the bottom-right
        // corner.
        myCanvas.drawText("Page 1 of " + pageCount, myCanvas.getWidth() - 70, myCanvas.getHeight() - 22, t);

        // startYpos grows by 27 per row and is reset to 0 whenever a new page starts.
        int i = 1;//Current page number
        int startYpos = 0;//Row offset on the current page
        Paint myPaint2 = new Paint();
        //Heading of the customer list
        FirstPageHeading(myCanvas, scaledbmp.getHeight());

        //loop of customers
       for (int j = 0; j < list.size(); j++) {

            AreaStatsResoponse.Items cs = list.get(j);

            // Odd indexes get a grey band and even ones white, which gives alternating row
            // shading.
            if (j % 2 != 0) {
                myPaint2.setColor(Color.parseColor("#ededed"));
            } else {
                myPaint2.setColor(Color.parseColor("#ffffff"));
            }
            // Page-1 rows start below the area and product block: the first row band runs from
            // 30+211=241 to 268, with its text at 256.
            if (i == 1) {

                //this line is to design the page
                myCanvas.drawRect(10, scaledbmp.getHeight() + 211 + startYpos, myCanvas.getWidth() - 10, scaledbmp.getHeight() + 238 + startYpos, myPaint2);

                myCanvas.drawText((j + 1) + "", 15, scaledbmp.getHeight() + 226 + startYpos, t);
                myCanvas.drawText(cs.getQty() + "", 300, scaledbmp.getHeight() + 226 + startYpos, t1);

                myCanvas.drawText(cs.getCustomer_name(), 60, scaledbmp.getHeight() + 226 + startYpos, t);
            }
            else  {
                //this line is to design the page
                myCanvas.drawRect(10, scaledbmp.getHeight() + 71 + startYpos, myCanvas.getWidth() - 10, scaledbmp.getHeight() + 97 + startYpos, myPaint2);
                myCanvas.drawText((j + 1) + "", 15, scaledbmp.getHeight() + 86 + startYpos, t);
                myCanvas.drawText(cs.getQty() + "", 300, scaledbmp.getHeight() + 86 + startYpos, t1);
                myCanvas.drawText(cs.getCustomer_name(), 60, scaledbmp.getHeight() + 86 + startYpos, t);
            }
            // The step of 27 equals the band height on page 1, where each band is 27 tall.
            startYpos += 27;
            // The first break comes after the tenth row (j=9) and only when more rows follow. In
            // that same pass, the second check skips because j-9 is 0.
            if(pageCount > 1 && j+1 == 10 && list.size() > 10) {//Page break condition
                i += 1;
                myPdfDocument.finishPage(myPage);
                PdfDocument.PageInfo myPageInfo1 = new PdfDocument.PageInfo.Builder(400, 600, i).create();
                myPage = myPdfDocument.startPage(myPageInfo1);
                myCanvas = myPage.getCanvas();
                myCanvas.drawBitmap(scaledbmp, 20, 10, null);
                Paint title = new Paint();
                title.setColor(Color.BLACK);
                title.setTextSize(12);
                myCanvas.drawText(getString(R.string.app_name), scaledbmp.getWidth() + 30, titleHeight - 5, title);
                myCanvas.drawText("Page " + i + " of " + pageCount, myCanvas.getWidth() - 70, myCanvas.getHeight() - 22, t);
                OtherPageHeading(myCanvas, scaledbmp.getHeight());//Other Pages Heading
                startYpos = 0;
            }

           // Later breaks come after every further 15 rows, at j=24, 39 and so on, but only while
           // a row remains. Example: with 25 rows, j=24 is the last row, so no empty third page is
           // started and pageCount stays 2.
           if(i > 1 && (j-9) != 0 && (j-9) % 15 == 0 && list.size()-1 > j) {//Page break condition
                i += 1;
                myPdfDocument.finishPage(myPage);
                PdfDocument.PageInfo myPageInfo1 = new PdfDocument.PageInfo.Builder(400, 600, i).create();
                myPage = myPdfDocument.startPage(myPageInfo1);
                myCanvas = myPage.getCanvas();
                myCanvas.drawBitmap(scaledbmp, 20, 10, null);
                Paint title = new Paint();
                title.setColor(Color.BLACK);
                title.setTextSize(12);
                myCanvas.drawText(getString(R.string.app_name), scaledbmp.getWidth() + 30, titleHeight - 5, title);
                myCanvas.drawText("Page " + i + " of " + pageCount, myCanvas.getWidth() - 70, myCanvas.getHeight() - 22, t);
                OtherPageHeading(myCanvas, scaledbmp.getHeight());//Other Pages Heading
                startYpos = 0;
            }
        }

        //Finish Page
        myPdfDocument.finishPage(myPage);
        File file = Utility.getFile(this);

        try {
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                myPdfDocument.writeTo(outputStream);
            }
            // getUriForFile throws IllegalArgumentException unless this authority and the file's
            // directory match a FileProvider configured for the app.
            Uri fileUri = FileProvider.getUriForFile(this,
                    "com.mydomain.fileprovider",
                    file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            try {
                // The share goes only to the WhatsApp package. The jid extra is the stored country
                // code, defaulting to +91, with its plus sign stripped and the suffix appended.
                shareIntent.setPackage("com.whatsapp");
                shareIntent.setType("application/pdf");
                shareIntent.putExtra("jid", SharedPreferencesManager.getSharedString(this, "country_code", "+91").replaceAll("\\+", "") + "@s.whatsapp.net");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(shareIntent);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }


        } catch (IOException e) {
            // A failed write is only logged, and the document is still closed below.
            Log.d("Exception", e.toString());
        }
        // Closing releases the document's resources and runs after both success and a caught write
        // failure.
        myPdfDocument.close();
    }
    /**
     * Header for pages after the first. With v=30 the orange band covers y=70 to 100, so rows
     * drawn from v+71 start right under it.
     */
    private void OtherPageHeading(Canvas myCanvas, int v) {
        Paint t = new Paint();
        Paint shadePaint = new Paint();
        //paint the title and header of table in new page starts
        t.setTextSize(8);
        t.setColor(Color.parseColor("#ffffff"));
        shadePaint.setColor(Color.parseColor("#f7941e"));//Orange
        myCanvas.drawRect(10, v+40, myCanvas.getWidth() - 10, v+70, shadePaint);

        myCanvas.drawText(getString(R.string.sno), 15, v+60, t);
        myCanvas.drawText(getString(R.string.CUSTOMERNAME), 60, v+60, t);
        myCanvas.drawText(getString(R.string.QUANTITY), 300, v+60, t);

        myCanvas.drawLine(10, v+40, myCanvas.getWidth() - 10, v+40, shadePaint);
        myCanvas.drawLine(10, v+70, myCanvas.getWidth() - 10, v+70, shadePaint);
        //paint the title and header of table in new page ends
    }

    /**
     * With v=30 the band covers y=215 to 245, and its labels line up with the row columns at x=15,
     * 60 and 300.
     */
    private void FirstPageHeading(Canvas myCanvas, int v) {

        Paint shadePaint = new Paint();
        shadePaint.setColor(Color.parseColor("#f7941e"));
        myCanvas.drawRect(10, v+185, myCanvas.getWidth() -10, v+215, shadePaint);
        Paint t = new Paint();
        t.setTextSize(8);
        t.setColor(Color.parseColor("#ffffff"));

        myCanvas.drawText(getString(R.string.sno), 15, v+200, t);
        myCanvas.drawText(getString(R.string.CUSTOMERNAME), 60, v+200, t);
        myCanvas.drawText(getString(R.string.QUANTITY), 300, v+200, t);

        myCanvas.drawLine(10, v+185, myCanvas.getWidth() - 10, v+185, shadePaint);
        myCanvas.drawLine(10, v+210, myCanvas.getWidth() - 10, v+210, shadePaint);
    }

    /**
     * The toolbar up arrow simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The base context goes through LocaleHelper.onAttach, so string lookups here, including the
     * text drawn into the PDF, use the context it returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
