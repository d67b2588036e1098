/*
 * Keeps one Bluetooth RFCOMM link to a receipt printer as a process-wide singleton and turns print
 * calls into byte writes on it. initService binds it to an activity and adapter. connectToPrinter
 * then asks for Bluetooth to be enabled, reconnects to the saved address, or opens
 * DiscoveryDialog, whose taps lead to connectToDevice. connect does the blocking socket connect on
 * a new thread, sharing the socket, stream and state fields with the main thread under the enum's
 * monitor. Until a connection sets the output stream, writes only report an error.
 * onActivityDestroy tears everything down.
 */
package com.elmerix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyrovia.cyrovia.bt_printer.BtpCommands;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Receipt printer on Bluetooth's serial port profile. The chosen printer's address is saved, so
 * later connections skip the device dialog. Every state change and message is a Bundle
 * (BtpConsts.RECEIPT_PRINTER_STATUS and RECEIPT_PRINTER_MSG) on getPrinterMessages(), set on the
 * main thread in the order it happened.
 */
public enum BtPrinter {
    /**
     * The fields of this single instance outlive any one activity, so a connection stays open
     * until onActivityDestroy runs or a write fails.
     */
    INSTANCE;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Only the main-thread posts in sendStatus call setValue on this, as setValue requires the
     * main thread.
     */
    private final MutableLiveData<Bundle> printerMessages = new MutableLiveData<>();
    private Activity activity;
    private BluetoothAdapter adapter;
    private SharedPreferences prefs;
    private BluetoothSocket socket;
    /**
     * Volatile because the connect thread sets it while print calls read it. Null means not
     * connected.
     */
    private volatile OutputStream out;
    /**
     * Both the connect thread and the main thread write this. The synchronized blocks in connect
     * check it to drop a connect that was cancelled in the meantime.
     */
    private volatile int state = BtpConsts.RECEIPT_PRINTER_CONN_STATE_NONE;
    private int printerWidth = BtpConsts.TWO_INCH_PRINTER;
    private boolean debug;
    private DiscoveryDialog discoveryDialog;

    public LiveData<Bundle> getPrinterMessages() {
        return printerMessages;
    }

    /**
     * Throws BtNotSupportedException when the device has no Bluetooth adapter. A repeat call, for
     * example from a new activity, keeps a connecting or connected state. It only moves NONE to
     * LISTEN, then reports the current state.
     */
    public void initService(Activity activity) throws BtNotSupportedException {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new BtNotSupportedException();
        }
        this.activity = activity;
        prefs = activity.getSharedPreferences("BtPrinter", Context.MODE_PRIVATE);
        if (state == BtpConsts.RECEIPT_PRINTER_CONN_STATE_NONE) {
            state = BtpConsts.RECEIPT_PRINTER_CONN_STATE_LISTEN;
        }
        sendStatus(state, null);
    }

    public void setDebugService(boolean debug) {
        this.debug = debug;
    }

    /**
     * Maps the public enum to the BtpConsts width that is later passed to BtpCommands.textImage.
     */
    public void setPrinterWidth(BtPrinterWidth width) {
        switch (width) {
            case PRINT_WIDTH_2INCH:
                printerWidth = BtpConsts.TWO_INCH_PRINTER;
                break;
            case PRINT_WIDTH_3INCH:
                printerWidth = BtpConsts.THREE_INCH_PRINTER;
                break;
            case PRINT_WIDTH_4INCH:
                printerWidth = BtpConsts.FOUR_INCH_PRINTER;
                break;
        }
    }

    /**
     * Connects to the saved printer, or lets the user pick one from the paired and discovered
     * devices. Bluetooth is switched on first if needed (request code BtpConsts.REQUEST_ENABLE_BT).
     */
    public void connectToPrinter() {
        // Before initService, or after onActivityDestroy clears activity, there is no adapter or
        // prefs to work with.
        if (activity == null) {
            sendStatus(BtpConsts.RECEIPT_PRINTER_UNINITIALIZED, null);
            return;
        }
        // Repeat calls while a connect is in progress or done only report the state again, so no
        // second socket is opened.
        if (state == BtpConsts.RECEIPT_PRINTER_CONN_STATE_CONNECTING
                || state == BtpConsts.RECEIPT_PRINTER_CONN_STATE_CONNECTED) {
            sendStatus(state, null);
            return;
        }
        // The user's answer returns through onActivityResult, which calls this method again on
        // RESULT_OK.
        if (!adapter.isEnabled()) {
            sendStatus(BtpConsts.RECEIPT_PRINTER_NOTIFICATION_MSG, BtpConsts.BPM_REQUEST_ENABLE_BT);
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    BtpConsts.REQUEST_ENABLE_BT);
            return;
        }
        // A saved address skips the dialog. A failed connect to that address removes it again.
        String saved = prefs.getString(BtpConsts.BTP_DEVICE_NAME, null);
        if (saved != null) {
            connectToDevice(this, saved);
        } else {
            discoveryDialog = new DiscoveryDialog(activity, adapter);
        }
    }

    /**
     * Static entry point for the dialog's click listeners in this package.
     */
    static void connectToDevice(BtPrinter printer, String address) {
        printer.connect(address);
    }

    private void connect(final String address) {
        // Any previous socket is closed first, so each new connect starts with no stream.
        closeSocket();
        setState(BtpConsts.RECEIPT_PRINTER_CONN_STATE_CONNECTING);
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        new Thread(() -> {
            BluetoothSocket s = null;
            try {
                s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                adapter.cancelDiscovery();
                // If state has left CONNECTING in the meantime (onActivityDestroy sets NONE), this
                // socket is closed instead of being published.
                synchronized (this) {
                    if (state != BtpConsts.RECEIPT_PRINTER_CONN_STATE_CONNECTING) {
                        s.close();
                        return;
                    }
                    socket = s;
                }
                // This call blocks until it connects or fails. It runs outside the lock, so
                // closeSocket on another thread can close the socket and abort it.
                s.connect();
                synchronized (this) {
                    // closeSocket or a newer connect replaced the socket while connect() was
                    // blocked. This socket is closed and nothing is reported.
                    if (socket != s) {
                        s.close();
                        return;
                    }
                    out = s.getOutputStream();
                    // The address is saved only after a successful connect, so the next
                    // connectToPrinter goes straight to this printer.
                    prefs.edit().putString(BtpConsts.BTP_DEVICE_NAME, address).apply();
                    setState(BtpConsts.RECEIPT_PRINTER_CONN_STATE_CONNECTED);
                }
            } catch (IOException e) {
                DLog.logException(e);
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException closeFailed) {
                        DLog.logException(closeFailed);
                    }
                }
                // Only a connect that still owns the socket reports the failure. One that was
                // aborted or replaced returns without a message.
                synchronized (this) {
                    if (socket != s) {
                        return;
                    }
                    socket = null;
                }
                // the next connectToPrinter() offers the device dialog again
                prefs.edit().remove(BtpConsts.BTP_DEVICE_NAME).apply();
                // Two messages follow: first the connect failure, then the printer-not-found
                // notice.
                state = BtpConsts.RECEIPT_PRINTER_CONN_STATE_NONE;
                sendStatus(BtpConsts.RECEIPT_PRINTER_CONN_STATE_CONNECT_FAILED, null);
                sendStatus(BtpConsts.RECEIPT_PRINTER_NOT_FOUND, null);
            }
        }).start();
    }

    public void resetPrinter() {
        // INIT goes out as an ordinary write, so it also needs a live connection.
        write(BtpCommands.INIT);
    }

    public void printUnicodeText(String text, Layout.Alignment align, TextPaint paint) {
        if (text == null) {
            sendStatus(BtpConsts.RECEIPT_PRINTER_NOTIFICATION_ERROR_MSG, BtpConsts.BPM_NO_TEXT_TO_PRINT);
            return;
        }
        // BtpCommands.textImage converts the text using the alignment, paint and chosen width. The
        // result is sent as a single write.
        write(BtpCommands.textImage(text, align, paint, printerWidth));
    }

    public void printLineFeed() {
        write(BtpCommands.LINE_FEED);
    }

    /**
     * The host activity must forward its onActivityResult here. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != BtpConsts.REQUEST_ENABLE_BT) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            connectToPrinter();
        } else {
            sendStatus(BtpConsts.RECEIPT_PRINTER_NOTIFICATION_ERROR_MSG, BtpConsts.BT_NOT_ENABLED);
        }
    }

    /**
     * Dismissing the dialog also cancels discovery and unregisters its receiver, through the
     * dismiss listener. Closing under the lock means a connect thread still running finds its
     * socket gone and exits without reporting.
     */
    public void onActivityDestroy() {
        if (discoveryDialog != null) {
            discoveryDialog.alertDialog.dismiss();
            discoveryDialog = null;
        }
        synchronized (this) {
            closeSocket();
            setState(BtpConsts.RECEIPT_PRINTER_CONN_STATE_NONE);
        }
        activity = null;
    }

    private void write(byte[] bytes) {
        // The volatile field is read once, so a concurrent closeSocket cannot set it to null
        // between the check and the write.
        OutputStream stream = out;
        if (stream == null) {
            sendStatus(BtpConsts.RECEIPT_PRINTER_NOT_CONNECTED, BtpConsts.BPM_PRINTER_NOT_CONNECTED);
            return;
        }
        try {
            stream.write(bytes);
        } catch (IOException e) {
            DLog.logException(e);
            closeSocket();
            state = BtpConsts.RECEIPT_PRINTER_CONN_STATE_NONE;
            sendStatus(BtpConsts.RECEIPT_PRINTER_NOTIFICATION_ERROR_MSG, BtpConsts.BPM_PRINTER_CONNECTION_LOST);
        }
    }

    /**
     * Synchronized like the connect thread's blocks, so the socket that thread publishes is either
     * closed here or seen as gone there.
     */
    private synchronized void closeSocket() {
        out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                DLog.logException(e);
            }
            socket = null;
        }
    }

    private void setState(int newState) {
        state = newState;
        sendStatus(newState, null);
    }

    /**
     * Every message is posted to the main looper, so observers get them in posting order even when
     * they come from the connect thread. A null message is stored in the bundle as a null string.
     */
    private void sendStatus(int status, String message) {
        if (debug) {
            DLog.logTrace("status " + status + " " + message);
        }
        final Bundle bundle = new Bundle();
        bundle.putInt(BtpConsts.RECEIPT_PRINTER_STATUS, status);
        bundle.putString(BtpConsts.RECEIPT_PRINTER_MSG, message);
        new Handler(Looper.getMainLooper()).post(() -> printerMessages.setValue(bundle));
    }

    /**
     * Lists the paired devices and, while discovery runs, the devices found nearby; a tap connects
     * to that device (PairedDeviceClickListener, DiscoveredDeviceClickListener).
     */
    static final class DiscoveryDialog {
        final BluetoothAdapter bluetoothAdapter;
        /**
         * Kept in the same order as the rows of the paired list, so a row position maps to its
         * address.
         */
        final List<String> pairedDeviceAddresses = new ArrayList<>();
        final List<String> newDeviceAddresses = new ArrayList<>();
        final ArrayAdapter<String> newDevicesAdapter;
        final ProgressBar newDevicesProgress;
        final AlertDialog alertDialog;

        DiscoveryDialog(final Activity activity, final BluetoothAdapter bluetoothAdapter) {
            this.bluetoothAdapter = bluetoothAdapter;

            ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                // Shows the device name when it is known, otherwise the address.
                pairedDevicesAdapter.add(device.getName() != null ? device.getName() : device.getAddress());
                pairedDeviceAddresses.add(device.getAddress());
            }
            // The placeholder row has no address, so in this case the adapter holds one more row
            // than pairedDeviceAddresses.
            if (pairedDeviceAddresses.isEmpty()) {
                pairedDevicesAdapter.add(BtpConsts.no_paired_devices_found);
            }
            newDevicesAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);

            TextView pairedTitle = new TextView(activity);
            pairedTitle.setText(BtpConsts.paired_devices);
            ListView pairedList = new ListView(activity);
            pairedList.setAdapter(pairedDevicesAdapter);
            pairedList.setOnItemClickListener(new PairedDeviceClickListener(this));
            TextView newTitle = new TextView(activity);
            newTitle.setText(BtpConsts.NEW_DEVICES);
            newDevicesProgress = new ProgressBar(activity);
            ListView newList = new ListView(activity);
            newList.setAdapter(newDevicesAdapter);
            newList.setOnItemClickListener(new DiscoveredDeviceClickListener(this));

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(pairedTitle);
            layout.addView(pairedList);
            layout.addView(newTitle);
            layout.addView(newDevicesProgress);
            layout.addView(newList);

            // The receiver is registered before discovery starts, so no found-device broadcast
            // arrives unheard. The dismiss listener unregisters it.
            final DiscoveryReceiver receiver = new DiscoveryReceiver(this);
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            activity.registerReceiver(receiver, filter);

            alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(BtpConsts.DEVICE_LIST)
                    .setView(layout)
                    .setOnDismissListener(dialog -> {
                        bluetoothAdapter.cancelDiscovery();
                        activity.unregisterReceiver(receiver);
                    })
                    .show();
            // Discovery starts after show(), so the dialog is already visible when results arrive.
            // Dismissing the dialog cancels discovery.
            bluetoothAdapter.startDiscovery();
        }
    }
}
