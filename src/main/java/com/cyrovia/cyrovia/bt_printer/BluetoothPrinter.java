/*
 * Keeps one app-wide printer connection in an enum singleton, so its fields outlive any single
 * screen. A screen calls initService with its Handler, then showDeviceList; picking a device runs
 * connect on a background thread, which publishes the socket's output stream only once the socket
 * is connected. The print methods turn text, images or commands into bytes and pass them through
 * write, which reads the current stream once and drops the connection on a write error. Socket and
 * stream changes are guarded by the enum's monitor so that a newer connect or a close wins over an
 * older thread still connecting. onActivityPause and onActivityDestroy tie the dialog and the
 * connection to the hosting screen.
 */
package com.cyrovia.cyrovia.bt_printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Receipt printer on Bluetooth's serial port profile, picked from the paired devices. The Handler
 * given to initService gets message 1 on each state change (arg1: 0 none, 1 ready but not
 * connected, 2 connecting, 3 connected) and message 5 with a "status_text" for the user. Printing
 * while not connected sends nothing.
 */
public enum BluetoothPrinter {
    INSTANCE;

    /**
     * onConnected and the failure callback of connect run on the connecting thread, not the main
     * thread; showDeviceList also calls onNoDeveiceConnected on the caller's thread when no device
     * is paired.
     */
    public interface PrinterCallback {
        void onConnected(String address);

        void onNoDeveiceConnected();
    }

    /**
     * Gives the context for the device list, and is called back once Bluetooth was switched on.
     */
    public interface ResetContext {
        Context provideContext();

        void recallMethod();
    }

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_STATUS = 5;
    // 2 is com.elmerix.BtPrinter's request code, and PrintActivity hands every result to both
    private static final int REQUEST_ENABLE_BT = 3;
    // 58 mm paper: 384 dots a line
    private static final int PRINT_WIDTH = 384;

    /**
     * Used to start the Bluetooth enable request and, when no ResetContext is set, as the dialog's
     * context; cleared by onActivityDestroy.
     */
    private Activity activity;
    private Handler handler;
    private PrinterCallback callback;
    private ResetContext resetContext;
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;
    /**
     * null whenever no connection is live; write copies it into a local first, so a concurrent
     * closeSocket cannot null it between the check and the write.
     */
    private volatile OutputStream out;
    private volatile int state = STATE_NONE;
    private boolean debug;
    private AlertDialog deviceList;

    public void setDebugService(boolean debug) {
        this.debug = debug;
    }

    public void setCallback(PrinterCallback callback) {
        this.callback = callback;
    }

    public void initService(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            sendStatus("Bluetooth is not available");
            return;
        }
        // Calling this again keeps a connecting or connected state and only turns STATE_NONE into
        // STATE_LISTEN, so a new screen registering its Handler keeps a live connection and is
        // told the current state at once.
        setState(state == STATE_NONE ? STATE_LISTEN : state);
    }

    public int getState() {
        return state;
    }

    /**
     * Offers the paired devices and connects to the one picked; switches Bluetooth on first if
     * needed. null keeps the ResetContext given before.
     */
    public void showDeviceList(ResetContext reset) {
        if (reset != null) {
            resetContext = reset;
        }
        if (adapter == null) {
            sendStatus("Bluetooth is not available");
            return;
        }
        // With Bluetooth off no list is shown now; onActivityResult calls
        // resetContext.recallMethod once the user switches it on, and that call is expected to ask
        // for the list again.
        if (!adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        // Only already paired devices are offered; this code starts no discovery.
        final List<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        if (devices.isEmpty()) {
            sendStatus("No paired printer: pair it in the Bluetooth settings");
            if (callback != null) {
                callback.onNoDeveiceConnected();
            }
            return;
        }
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = devices.get(i);
            names[i] = device.getName() != null ? device.getName() + "\n" + device.getAddress() : device.getAddress();
        }
        Context context = resetContext != null ? resetContext.provideContext() : activity;
        deviceList = new AlertDialog.Builder(context)
                .setTitle("Select printer")
                .setItems(names, (dialog, which) -> connect(devices.get(which)))
                .show();
    }

    /**
     * closeSocket runs first, so anything printed between now and STATE_CONNECTED is dropped
     * instead of going to the previously connected printer.
     */
    private void connect(final BluetoothDevice device) {
        closeSocket();
        setState(STATE_CONNECTING);
        new Thread(() -> {
            BluetoothSocket s = null;
            try {
                s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                adapter.cancelDiscovery();
                // If the state is no longer STATE_CONNECTING (for example onActivityDestroy set
                // STATE_NONE), this socket is given up; otherwise it is registered so closeSocket
                // can close it during the blocking connect below.
                synchronized (this) {
                    if (state != STATE_CONNECTING) {
                        s.close();
                        return;
                    }
                    socket = s;
                }
                // The blocking connect runs outside the lock, so closeSocket and other
                // synchronized calls are not held up while it waits.
                s.connect();
                synchronized (this) {
                    // A different socket here means closeSocket or a newer connect replaced this
                    // one while it was connecting, so its stream is never published.
                    if (socket != s) {
                        s.close();
                        return;
                    }
                    out = s.getOutputStream();
                    setState(STATE_CONNECTED);
                }
            } catch (IOException e) {
                DebugLog.logException(e);
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException closeFailed) {
                        DebugLog.logException(closeFailed);
                    }
                }
                synchronized (this) {
                    // A failure from a superseded socket stays silent, so it cannot report a lost
                    // connection or change the state over a newer attempt.
                    if (socket != s) {
                        return;
                    }
                    socket = null;
                }
                sendStatus("Unable to connect device");
                setState(STATE_LISTEN);
                if (callback != null) {
                    callback.onNoDeveiceConnected();
                }
                return;
            }
            if (callback != null) {
                callback.onConnected(device.getAddress());
            }
        }).start();
    }

    public void setPrintFontSize(byte[] command) {
        write(command);
    }

    public void printUnicodeText(String text, Layout.Alignment align, TextPaint paint, boolean lineFeed) {
        write(BtpCommands.textImage(text, align, paint, PRINT_WIDTH));
        if (lineFeed) {
            printLineFeed();
        }
    }

    /**
     * The image is rows of PRINT_WIDTH / 8 bytes with the first dot of each byte in its lowest bit,
     * as PrintActivity packs it; the printer wants the first dot in the highest bit.
     */
    public void printImage(byte[] image) {
        byte[] bits = new byte[image.length];
        for (int i = 0; i < image.length; i++) {
            // Integer.reverse moves bit 0 to bit 31, and the shift brings the top byte down: 0x01
            // (first dot only) becomes 0x80; a negative byte such as 0x80 is sign-extended to
            // 0xFFFFFF80, reversed to 0x01FFFFFF, and shifted to 0x01, since the extension bits
            // end up in the bits that are shifted away.
            bits[i] = (byte) (Integer.reverse(image[i]) >>> 24);
        }
        // The row width in bytes is 384 / 8 = 48.
        write(BtpCommands.rasterImage(bits, PRINT_WIDTH / 8));
    }

    public void printTextLine(String line) {
        // Text beyond ASCII belongs in printUnicodeText, which goes through BtpCommands.textImage;
        // here each character that US-ASCII cannot encode is sent as a question mark.
        write((line + "\n").getBytes(StandardCharsets.US_ASCII));
    }

    public void printLineFeed() {
        write(BtpCommands.LINE_FEED);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored; after a refused enable request only a status message
        // goes out and no device list appears.
        if (requestCode != REQUEST_ENABLE_BT) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (resetContext != null) {
                resetContext.recallMethod();
            }
        } else {
            sendStatus("Bluetooth not enabled");
        }
    }

    public void onActivityPause() {
        // the list belongs to the paused screen; the next print offers it again
        if (deviceList != null) {
            deviceList.dismiss();
            deviceList = null;
        }
    }

    public void onActivityDestroy() {
        onActivityPause();
        // Closing and setting STATE_NONE under one lock means a thread still connecting sees
        // either the new state or a cleared socket and discards its own socket.
        synchronized (this) {
            closeSocket();
            setState(STATE_NONE);
        }
        // Dropping the Activity, Handler and callbacks keeps the enum from holding them for the
        // life of the process; printing afterwards sends nothing and initService must be called
        // again.
        activity = null;
        handler = null;
        callback = null;
        resetContext = null;
    }

    private void write(byte[] bytes) {
        OutputStream stream = out;
        if (stream == null) {
            if (debug) {
                DebugLog.logTrace("not connected, " + bytes.length + " bytes not printed");
            }
            return;
        }
        try {
            stream.write(bytes);
        } catch (IOException e) {
            DebugLog.logException(e);
            closeSocket();
            sendStatus("Device connection was lost");
            setState(STATE_LISTEN);
        }
    }

    private synchronized void closeSocket() {
        // The stream is cleared before the socket closes, so writers stop using it first; being
        // synchronized, this also orders with the checks in the connecting thread.
        out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                DebugLog.logException(e);
            }
            socket = null;
        }
    }

    /**
     * Called from the main thread and from the connecting thread without a lock; the Handler
     * delivers each change on its own thread.
     */
    private void setState(int newState) {
        state = newState;
        if (debug) {
            DebugLog.logTrace("state " + newState);
        }
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
        }
    }

    private void sendStatus(String text) {
        // The handler is copied to a local because onActivityDestroy may clear the field while a
        // background thread is still reporting.
        Handler h = handler;
        if (h == null) {
            return;
        }
        Message msg = h.obtainMessage(MESSAGE_STATUS);
        Bundle data = new Bundle();
        data.putString("status_text", text);
        msg.setData(data);
        h.sendMessage(msg);
    }
}
