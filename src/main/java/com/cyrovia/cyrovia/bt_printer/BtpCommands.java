package com.cyrovia.cyrovia.bt_printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * ESC/POS bytes for the Bluetooth receipt printers, shared by BluetoothPrinter and
 * com.elmerix.BtPrinter. Unicode text is printed as a raster image, so any script prints.
 */
public class BtpCommands {
    /** ESC ! 0: the printer's normal character mode, chosen before a line of Unicode text */
    public static final byte[] PRINT_UNICODE = {0x1B, 0x21, 0x00};
    /** ESC @: clears the printer's modes and buffer */
    public static final byte[] INIT = {0x1B, 0x40};
    public static final byte[] LINE_FEED = {0x0A};

    /**
     * Draws the text black on white, width pixels wide, and returns it as a raster image command.
     */
    public static byte[] textImage(String text, Layout.Alignment align, TextPaint paint, int width) {
        StaticLayout layout = new StaticLayout(text, paint, width, align, 1.0f, 0.0f, false);
        int height = layout.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthBytes = width / 8;
        byte[] bits = new byte[widthBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < widthBytes * 8; x++) {
                // dark opaque pixels print; the first pixel of a byte is its highest bit
                int pixel = pixels[y * width + x];
                if (Color.alpha(pixel) >= 128 && Color.red(pixel) < 128) {
                    bits[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return rasterImage(bits, widthBytes);
    }

    /**
     * GS v 0: prints rows of widthBytes bytes, a set bit is a black dot, the highest bit leftmost.
     */
    public static byte[] rasterImage(byte[] bits, int widthBytes) {
        int height = bits.length / widthBytes;
        byte[] command = new byte[8 + widthBytes * height];
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0;
        command[4] = (byte) (widthBytes % 256);
        command[5] = (byte) (widthBytes / 256);
        command[6] = (byte) (height % 256);
        command[7] = (byte) (height / 256);
        System.arraycopy(bits, 0, command, 8, widthBytes * height);
        return command;
    }
}
