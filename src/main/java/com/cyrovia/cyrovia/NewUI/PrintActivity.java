/*
 * Shows receipt text passed in the launching intent as a monospace preview, bolding the stored
 * distributor name and, when a remaining amount is given, that amount and its label, then sends
 * the text to a Bluetooth printer when the user asks. Two printer singletons are driven side by
 * side: BluetoothPrinter prints line by line and reports state through mHandler and a callback,
 * while BtPrinter reports its state through an observed message stream and prints on a worker
 * thread. The observer keeps newPrintConnected and the static printerSaved flag up to date, and
 * those flags decide whether a tap prints or first connects, and whether a saved printer is
 * reconnected on its own. Each print path first checks the location permissions, plus Bluetooth
 * connect and scan on Android 12 and later, and requests them when any is missing.
 */
package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.elmerix.BtPrinter;
import com.elmerix.BtPrinterWidth;
import com.elmerix.BtpConsts;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.MarshMallowPermission;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.bt_printer.BluetoothPrinter;
import com.cyrovia.cyrovia.bt_printer.BtpCommands;
import com.cyrovia.cyrovia.bt_printer.DebugLog;

public class PrintActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity instance within the process; set to 1 when BtPrinter
     * reports a connection and back to 0 when the printer is not found, and while it is 1, opening
     * this screen or reaching the listening state starts a reconnection.
     */
    public static int printerSaved = 0;
    /**
     * True only after BtPrinter reports a connection or a message equal to Print Completed
     * ignoring case; every other handled status clears it. The printAscii button prints when it is
     * true and connects otherwise.
     */
    private boolean newPrintConnected;
    private BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    private BtPrinter btPrinter = BtPrinter.INSTANCE;
    /**
     * Subtitles shown by mHandler and the BluetoothPrinter callback; the connected text is
     * followed by an extra space and the device address.
     */
    private static final String title_connecting = "connecting...";
    private static final String title_not_connected = "not connected";
    private static final String title_connected_to = "connected: ";
    private MarshMallowPermission marshMallowPermission;
    /**
     * Unicode receipt text from the print extra; shown in the preview and split on newlines by
     * both Unicode print paths.
     */
    private String printText = "";
    /**
     * Text style for the Unicode print paths and the spacer image; assigned at the end of
     * onCreate, before any click can run.
     */
    private TextPaint paint;
    /**
     * Plain text from the printAscii extra, sent line by line with printTextLine from the toolbar
     * print action.
     */
    private  String printTextAscii = "";
    /**
     * Replaced in onCreate with the list matching the running Android version and passed whole to
     * requestPermission.
     */
    private String[] permissions = new String[2];
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        TextView print = findViewById(R.id.tv_printUnicode);
        TextView printAscii = findViewById(R.id.tv_printASCII);
        TextView preview = findViewById(R.id.iv_preview);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        marshMallowPermission = new MarshMallowPermission(this);

        // Android 12 added runtime Bluetooth connect and scan permissions, so the request list
        // grows from two entries to four there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
            };
        }else{
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.print);
            // Placeholder subtitle until a status arrives from either printer.
            getSupportActionBar().setSubtitle("----");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Bold highlighting is applied only when a distributor display name is stored; otherwise
        // the plain text is shown.
        String smsDisplayNameAsDistributor = SharedPreferencesManager.getSmsDisplayNameAsDistributor();
        printText = getIntent().getStringExtra("print");
        printTextAscii =  getIntent().getStringExtra("printAscii");
        String amount = getIntent().getStringExtra("remain");
        if (smsDisplayNameAsDistributor != null && !smsDisplayNameAsDistributor.isEmpty()) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(printText);

            String[] boldWords;

            // The label and the amount are bolded only when the remain extra is non-empty.
            if (amount != null && !amount.isEmpty()) {
                boldWords = new String[]{
                        smsDisplayNameAsDistributor,
                        "Remaining Amount",
                        amount
                };
            } else {
                boldWords = new String[]{
                        smsDisplayNameAsDistributor
                };
            }

            for (String word : boldWords) {
                int len = word.length();

                // Each search resumes after the previous match, so matches of one word never
                // overlap; for printText "Remaining Amount: 50" and amount "50", the label gets a
                // span from 0 to 16, the search resumes at 16, and "50" gets 18 to 20.
                int start = 0;
                while (true) {
                    // Matching ignores case and runs on printText itself, so its indices are
                    // valid for the span set on ssb.
                    int index = indexOfIgnoreCase(printText, word, start);
                    if (index < 0) break;

                    ssb.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            index,
                            index + len,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    );

                    start = index + len;
                }
            }

            // Monospace is set in both branches, so the preview looks the same with or without
            // bold spans.
            preview.setTypeface(Typeface.MONOSPACE);
            preview.setText(ssb);

        } else {
            preview.setTypeface(Typeface.MONOSPACE);
            preview.setText(printText);
        }


        // Registers the printer-message observer and starts the BtPrinter service; with
        // printerSaved at 1 it also starts a reconnection right away.
        initBluetoothPrinter();

        // This button drives BtPrinter: with permissions granted it prints printText on a worker
        // thread when connected, or only starts a connection otherwise, so printing then needs
        // another tap after the connected status arrives.
        printAscii.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // App is running on Android 12 (API level 31) or higher

                if (marshMallowPermission.checkPermissionForACCESS_COARSE_LOCATION() &&
                        marshMallowPermission.checkPermissionForACCESS_FINE_LOCATION() &&
                        marshMallowPermission.checkPermissionForACCESS_BLUETOOTHCONNECT() &&
                        marshMallowPermission.checkPermissionForACCESS_BLUETOOTHSCAN()) {

                    if (newPrintConnected) {
                        backgroundPrintTask();
                    } else {
                        btPrinter.connectToPrinter();
                    }


                } else
                    marshMallowPermission.requestPermission(permissions);
            } else {
                if (marshMallowPermission.checkPermissionForACCESS_COARSE_LOCATION() && marshMallowPermission.checkPermissionForACCESS_FINE_LOCATION()) {

                    if (newPrintConnected) {
                        backgroundPrintTask();
                    } else {
                        btPrinter.connectToPrinter();
                    }


                } else
                    marshMallowPermission.requestPermission(permissions);
            }
        });
        // This button drives the BluetoothPrinter singleton: it sends every line of printText as
        // Unicode text, then a blank image as spacing, and then checks the state, opening the
        // device list for picking a printer at state 1.
        print.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // App is running on Android 12 (API level 31) or higher
                if (marshMallowPermission.checkPermissionForACCESS_COARSE_LOCATION() &&
                        marshMallowPermission.checkPermissionForACCESS_FINE_LOCATION() &&
                        marshMallowPermission.checkPermissionForACCESS_BLUETOOTHCONNECT() &&
                        marshMallowPermission.checkPermissionForACCESS_BLUETOOTHSCAN()) {

                    // The font size is set before each line because printUnicodeText is called
                    // once per line; paint supplies the text style.
                    String lines[] = printText.split("\n");
                    for (String line : lines) {
                        mBtp.setPrintFontSize(BtpCommands.PRINT_UNICODE);
                        mBtp.printUnicodeText(line, Layout.Alignment.ALIGN_NORMAL, paint, false);
                    }
                    // Two spaces on two lines render as a blank strip, which is converted to 1-bit
                    // data and printed to leave space after the text.
                    Bitmap bitmap = createMultiLineTextImage("  \n  ");
                    byte[] bitmapData = getTextImageByteArray(bitmap);
                    mBtp.printImage(bitmapData);

                    // state 1: no printer connected, let the user pick one
                    if (mBtp.getState() == 1) {
                        // The ResetContext gives the list this activity as its context;
                        // recallMethod reopens the list with no reset context.
                        mBtp.showDeviceList(new BluetoothPrinter.ResetContext() {
                            @Override
                            public Context provideContext() {
                                return PrintActivity.this;
                            }

                            @Override
                            public void recallMethod() {
                                mBtp.showDeviceList(null);
                            }
                        });
                        return;
                    }
                } else
                    marshMallowPermission.requestPermission(permissions);
            } else {
                // Same sequence as above, with only the two location permissions checked.
                if (marshMallowPermission.checkPermissionForACCESS_COARSE_LOCATION() && marshMallowPermission.checkPermissionForACCESS_FINE_LOCATION()) {
                    String lines[] = printText.split("\n");
                    for (String line : lines) {
                        mBtp.setPrintFontSize(BtpCommands.PRINT_UNICODE);
                        mBtp.printUnicodeText(line, Layout.Alignment.ALIGN_NORMAL, paint, false);

                    }
                    Bitmap bitmap = createMultiLineTextImage("  \n  ");
                    byte[] bitmapData = getTextImageByteArray(bitmap);
                    mBtp.printImage(bitmapData);
                    if (mBtp.getState() == 1) {
                        mBtp.showDeviceList(new BluetoothPrinter.ResetContext() {
                            @Override
                            public Context provideContext() {
                                return PrintActivity.this;
                            }

                            @Override
                            public void recallMethod() {
                                mBtp.showDeviceList(null);
                            }
                        });
                    }
                } else
                    marshMallowPermission.requestPermission(permissions);
            }
        });
        // Debug output is turned on for the BluetoothPrinter; initService below starts its service
        // with mHandler for state messages.
        mBtp.setDebugService(true);


        try {
            // onConnected posts its subtitle change with runOnUiThread so the toolbar is touched
            // on the main thread; the no-device callback does nothing here.
            mBtp.setCallback(new BluetoothPrinter.PrinterCallback() {
                @Override
                public void onConnected(final String address) {
                    runOnUiThread(() -> {
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(title_connected_to + " " + address);
                    });
                }

                @Override
                public void onNoDeveiceConnected() {

                }
            });
            // Any exception while setting up the BluetoothPrinter is logged and swallowed, leaving
            // the screen open without that printer.
            mBtp.initService(this, mHandler);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        paint = new TextPaint();
        paint.setAntiAlias(true);
        // 9 scaled by screen density, so on a density 2.0 screen the text size is 18 pixels.
        paint.setTextSize(9 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.BLACK);

    }

    @Override
    protected void onPause() {
        // Lets the BluetoothPrinter react to the activity leaving the foreground before the
        // superclass pause runs.
        mBtp.onActivityPause();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The toolbar print action sends printTextAscii through the BluetoothPrinter as plain text
        // lines; at state 1 the device list is offered first, but the lines are still sent
        // afterwards.
        if (id == R.id.action_print) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // App is running on Android 12 (API level 31) or higher
                if (marshMallowPermission.checkPermissionForACCESS_COARSE_LOCATION() &&
                        marshMallowPermission.checkPermissionForACCESS_FINE_LOCATION() &&
                        marshMallowPermission.checkPermissionForACCESS_BLUETOOTHCONNECT() &&
                        marshMallowPermission.checkPermissionForACCESS_BLUETOOTHSCAN()) {
                    if (mBtp.getState() == 1) {
                        mBtp.showDeviceList(new BluetoothPrinter.ResetContext() {
                            @Override
                            public Context provideContext() {
                                return PrintActivity.this;
                            }

                            @Override
                            public void recallMethod() {
                                mBtp.showDeviceList(null);
                            }
                        });
                    }
                    // The local array hides the field of the same name; each line goes out with
                    // printTextLine, and two line feeds follow the last one.
                    String[] printTextAscii = this.printTextAscii.split("\n");
                    for (String str : printTextAscii){
                        mBtp.printTextLine(str);
                    }

                    mBtp.printLineFeed();
                    mBtp.printLineFeed();
                } else
                    marshMallowPermission.requestPermission(permissions);
            } else {
                if (marshMallowPermission.checkPermissionForACCESS_COARSE_LOCATION() && marshMallowPermission.checkPermissionForACCESS_FINE_LOCATION()) {
                    if (mBtp.getState() == 1) {
                        mBtp.showDeviceList(new BluetoothPrinter.ResetContext() {
                            @Override
                            public Context provideContext() {
                                return PrintActivity.this;
                            }

                            @Override
                            public void recallMethod() {
                                mBtp.showDeviceList(null);
                            }
                        });
                    }
                    String[] printTextAscii = this.printTextAscii.split("\n");

                    for (String str : printTextAscii){
                        mBtp.printTextLine(str);
                    }

                    mBtp.printLineFeed();
                    mBtp.printLineFeed();
                } else
                    marshMallowPermission.requestPermission(permissions);
            }
            // The action counts as handled even when permissions were missing and only a request
            // was made.
            return true;


        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_print, menu);
        return true;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper first, so this activity's resources come
        // from the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so messages run there and can change the toolbar directly. what 1 carries a state in arg1,
     * and what 5 carries a status_text string in its data bundle.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connection state changed
                case 1:
                    // arg1 values 0 and 1 share the not-connected subtitle, 2 shows connecting,
                    // and any other value leaves the subtitle unchanged.
                    switch (msg.arg1) {
                        case 1:
                        case 0:
                            if (getSupportActionBar() != null)
                                getSupportActionBar().setSubtitle(title_not_connected);

                            break;
                        case 2:
                            if (getSupportActionBar() != null)
                                getSupportActionBar().setSubtitle(title_connecting);
                            break;
                    }
                    break;
                // status text
                case 5:
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setSubtitle(msg.getData().getString("status_text"));
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only BtPrinter is torn down here; the BluetoothPrinter is torn down in onBackPressed.
        btPrinter.onActivityDestroy();
    }

    // Converts the bitmap to 1-bit printer data, 8 pixels per byte
    private static byte[] getTextImageByteArray(Bitmap bt) {
        DebugLog.logTrace();
        int w = bt.getWidth();
        int h = bt.getHeight();
        // Integer division drops leftover pixels; with the 384-pixel width used here each row
        // fills exactly 48 bytes, so a 40-pixel-tall image gives 1920 bytes.
        int size = (w * h) / 8;
        DebugLog.logTrace("img w : " + w);
        DebugLog.logTrace("img h : " + h);
        DebugLog.logTrace("img size : " + size);

        byte[] bytes = new byte[size];

        int k = 0;
        byte b = 0x00;
        int p = 0;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Only the red channel is tested and only an exact 0 counts as black, so
                // anti-aliased grey edges print as white.
                int v = Color.red(bt.getPixel(j, i));
                if (v == 0) {
                    // prints black
                    b |= (1 << p);
                }
                // Bits fill from the least significant end: the first pixel of each group of eight
                // sets bit 0 and the eighth sets bit 7, and the byte is stored once eight pixels
                // are read.
                p++;
                if (p == 8) {
                    bytes[k++] = b;
                    b = 0x00;
                    p = 0;
                }
            }
        }

        return bytes;
    }

    /**
     * Lays out words centred in a 384-pixel-wide column with the paint field, and renders it into
     * a bitmap exactly as tall as the layout.
     */
    private Bitmap createMultiLineTextImage(String words) {
        int width = 384;
        TextPaint tp = new TextPaint();
        tp.setColor(Color.WHITE);
        tp.setTextSize(14);
        tp.setTypeface(Typeface.MONOSPACE);
        // StaticLayout wraps at the given width, and the final true keeps font padding, which
        // counts toward the height used for the bitmap.
        StaticLayout textLayout = new StaticLayout(words, paint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
        int height = textLayout.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The canvas is filled white first because a new ARGB bitmap starts transparent, and
        // transparent pixels have red 0, which the converter would read as black.
        canvas.drawColor(Color.WHITE);
        textLayout.draw(canvas);
        return result;
    }

    @Override
    public void onBackPressed() {
        // The BluetoothPrinter is torn down on back navigation before the activity finishes.
        mBtp.onActivityDestroy();
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The BluetoothPrinter sees every result first; request code 2 then also goes to
        // BtPrinter, and any other code goes to the superclass.
        mBtp.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            btPrinter.onActivityResult(requestCode, resultCode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    // create an observer for the Bundle data passed in the printer messages.
    private final Observer<Bundle> printerMessageObserver = new Observer<Bundle>() {
        @Override
        public void onChanged(Bundle bundle) {
            if (bundle != null) {
                int btpStatus = bundle.getInt("BTP_STATUS");
                switch (btpStatus) {
                    // connection state none, then reported as not connected
                    case BtpConsts.RECEIPT_PRINTER_CONN_STATE_NONE:
                        newPrintConnected = false;
                        Log.d("Log1", "RECEIPT_PRINTER_CONN_STATE_NONE");
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle("RECEIPT_PRINTER_CONN_STATE_NONE");
                    // not connected
                    case BtpConsts.RECEIPT_PRINTER_NOT_CONNECTED:
                        newPrintConnected = false;
                        Log.d("Log1", "RECEIPT_PRINTER_NOT_CONNECTED");
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(R.string.printer_not_conn);
                        break;
                    // connect failed
                    case BtpConsts.RECEIPT_PRINTER_CONN_STATE_CONNECT_FAILED:
                        Log.d("Log1", "RECEIPT_PRINTER_CONN_STATE_CONNECT_FAILED");
                        newPrintConnected = false;
                        break;
                    // listening
                    case BtpConsts.RECEIPT_PRINTER_CONN_STATE_LISTEN:
                        newPrintConnected = false;
                        Log.d("Log1", "RECEIPT_PRINTER_CONN_STATE_LISTEN");
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(R.string.ready_for_conn);
                        // Reaching the listening state with a saved printer starts a reconnection.
                        if (printerSaved == 1) {
                            btPrinter.connectToPrinter();
                        }
                        break;
                    // connecting
                    case BtpConsts.RECEIPT_PRINTER_CONN_STATE_CONNECTING:
                        newPrintConnected = false;
                        Log.d("Log1", "RECEIPT_PRINTER_CONN_STATE_NONE");
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(R.string.printer_connecting);
                        break;
                    // connected
                    case BtpConsts.RECEIPT_PRINTER_CONN_STATE_CONNECTED:
                        Log.d("Log1", "RECEIPT_PRINTER_CONN_STATE_CONNECTED");
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(R.string.printer_connected);
                        // Marks a printer as saved for this process, so later screens and later
                        // listening states reconnect on their own.
                        printerSaved = 1;
                        newPrintConnected = true;
                        break;
                    // device name
                    case BtpConsts.RECEIPT_PRINTER_CONN_DEVICE_NAME:
                        newPrintConnected = false;
                        Log.d("Log1", "RECEIPT_PRINTER_CONN_DEVICE_NAME");
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(R.string.printer_saved);
                        break;
                    // notification message
                    case BtpConsts.RECEIPT_PRINTER_NOTIFICATION_MSG:
                        newPrintConnected = false;
                        // Only a message equal to Print Completed, ignoring case, marks the
                        // printer ready again; any other message, or none, leaves the flag
                        // cleared.
                        String notification_msg = bundle.getString("BTP_MSG");
                        if (notification_msg != null && notification_msg.equalsIgnoreCase("Print Completed"))
                            newPrintConnected = true;
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(notification_msg);
                        Log.d("Log1", "RECEIPT_PRINTER_NOTIFICATION_MSG");
                        break;
                    // error message
                    case BtpConsts.RECEIPT_PRINTER_NOTIFICATION_ERROR_MSG:
                        newPrintConnected = false;
                        String notification_err_msg = bundle.getString("BTP_MSG");
                        Log.d("Log1", "RECEIPT_PRINTER_NOTIFICATION_ERROR_MSG");
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(notification_err_msg);
                        break;
                    // uninitialized
                    case BtpConsts.RECEIPT_PRINTER_UNINITIALIZED:
                        newPrintConnected = false;
                        Log.d("Log1", "RECEIPT_PRINTER_UNINITIALIZED");
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(R.string.printer_uninitialized);
                        break;
                    // printer saved
                    case BtpConsts.RECEIPT_PRINTER_SAVED:
                        newPrintConnected = false;
                        Log.d("Log1", "RECEIPT_PRINTER_SAVED");
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(R.string.printer_saved);
                        break;
                    // printer not found
                    case BtpConsts.RECEIPT_PRINTER_NOT_FOUND:
                        newPrintConnected = false;
                        Log.d("Log1", "RECEIPT_PRINTER_NOT_FOUND");
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setSubtitle(R.string.printer_not_found);
                        // Clears the saved flag, so the next screen does not start a reconnection
                        // on its own.
                        printerSaved = 0;
                        break;
                }
            }
        }
    };

    /**
     * Returns the first index at or after from where word matches text ignoring case, or -1; the
     * loop stops once fewer than word.length() characters remain, so for text of length 10 and a
     * word of length 4 the last index tried is 6.
     */
    private static int indexOfIgnoreCase(String text, String word, int from) {
        for (int i = from; i + word.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, word, 0, word.length())) return i;
        }
        return -1;
    }

    /**
     * Prints printText through BtPrinter on a new thread, off the main thread: it resets the
     * printer, sends each line as Unicode text with paint, and ends with two line feeds. The try
     * covers only creating and starting the thread, not the work inside run.
     */
    private void backgroundPrintTask() {
        try {
            new Thread() {
                @Override
                public void run() {
                    btPrinter.resetPrinter();
                    String lines[] = printText.split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        btPrinter.printUnicodeText(lines[i], Layout.Alignment.ALIGN_NORMAL, paint);
                    }
                    btPrinter.printLineFeed();
                    btPrinter.printLineFeed();
                }
            }.start();


        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * The observer is tied to this activity's lifecycle, so it stops receiving when the activity
     * is destroyed; the service then starts with debug output off and the two-inch width set
     * before any reconnection of a saved printer.
     */
    private void initBluetoothPrinter() {
        try {
            btPrinter.getPrinterMessages().observe(PrintActivity.this, printerMessageObserver);
            btPrinter.initService(PrintActivity.this);
            btPrinter.setDebugService(false);
            btPrinter.setPrinterWidth(BtPrinterWidth.PRINT_WIDTH_2INCH);


            // If a printer was connected before, try to connect to it again.

            if (printerSaved == 1) {
                btPrinter.connectToPrinter();
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }
}
