/*
 * Turns a picture into the packed one-bit-per-pixel layout used for printer logos, and can save
 * that layout as a raw file or as a viewable JPEG. A file path goes through isImageSizeOK and
 * LoadLogo, which read the bounds, downsample on decode and rescale to at most 240 by 240 with
 * sides cut to multiples of 8. The bitmap then goes to the packing method, which grays it in
 * place, picks a threshold with Otsu's method and packs every second row. All methods are static
 * and share three static fields: the last threshold and the original image size, which
 * isImageSizeOK must set before LoadLogo reads them.
 */
package com.cyrovia.cyrovia.bt_printer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lanbetor.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IspImageFactory {

    private static final String IMAGE_DIRECTORY_NAME = "BTP";
    /**
     * Lower bound for both sides, applied to the file bounds, to the fitted size and to the bitmap
     * being packed.
     */
    private static final int MIN_IMG_SIZE = 8;
    private static final String IMG_HEIGHT_NOT_VALID = "Image Height out of bounds, should be within 8 and 255 pixels";
    private static final String IMG_WIDTH_NOT_VALID = "Image Width out of bounds, should be within 8 and 240 pixels";
    private static final String IMG_SIZE_NOT_MUL_8 = "Image size should be a multiple of 8";
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_LOGO = 2;
    private static final int MEDIA_TYPE_LOGO_BIN = 3;
    private static final int maxImgPrintWidth = 240;
    private static final int maxImgPrintHeight = 240;
    /**
     * Starts at 127 and is overwritten by each Otsu run, so getThreshold reports the value from
     * the most recent packing or automatic binarization.
     */
    private static int threshold = 127;
    /**
     * Filled by isImageSizeOK from the file bounds and read right after by LoadLogo to pick the
     * sample size.
     */
    private static int orgImgHeight;
    private static int orgImgWidth;

    private IspImageFactory() {

    }

    /**
     * Otsu's method on the red-channel histogram: each cut i splits pixels into levels 0..i and
     * the rest, and the i with the largest wB*wF*(mB-mF)^2 wins. Example: half the pixels at 0 and
     * half at 255 peaks at i=0; levels 1 to 254 are empty so the variance only ties, a tie does
     * not replace the stored value, and at 255 wF drops to 0 and the loop stops, giving 0. The
     * static threshold is written as a side effect.
     */
    private static int otsuTreshold(Bitmap src) {
        DebugLog.logTrace();
        int histogram[] = imageHistogram(src);
        int total = src.getHeight() * src.getWidth();
        float sum = 0;
        int i;
        for (i = 0; i < 256; i++) {
            sum += i * histogram[i];
        }
        float sumB = 0;
        int wB = 0;
        int wF = 0;
        float varMax = 0;
        // Reset so an image with a single gray level, where wF reaches 0 at the first non-empty
        // bin before any variance is computed, yields 0.
        threshold = 0;
        for (i = 0; i < 256; i++) {
            wB += histogram[i];
            if (wB == 0)
                continue;
            wF = total - wB;
            if (wF == 0)
                break;
            sumB += (i * histogram[i]);
            float mB = sumB / wB;
            float mF = (sum - sumB) / wF;
            // Casting wB first makes the whole product float, so large pixel counts do not
            // overflow int.
            float varBetween = (float) wB * wF * (mB - mF) * (mB - mF);
            if (varBetween > varMax) {
                varMax = varBetween;
                threshold = i;
            }
        }
        return threshold;
    }

    /**
     * Counts only the red channel, which equals the gray level once the pixel has been grayed;
     * Color.red returns 0 to 255, so every value fits one of the 256 bins.
     */
    private static int[] imageHistogram(Bitmap src) {
        DebugLog.logTrace();
        int width = src.getWidth();
        int height = src.getHeight();
        int[] histogram = new int[256];
        int red;
        int pixel;
        for (int i = 0; i < 256; i++) {
            histogram[i] = 0;
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixel = src.getPixel(x, y);
                red = Color.red(pixel);
                histogram[red]++;
            }
        }
        return histogram;
    }

    public static int getThreshold() {
        return threshold;
    }

    /**
     * Grays the bitmap in place and returns the same object, so the bitmap must be mutable or
     * setPixel throws. The weights add to 0.99, so pure white 255 becomes 252 rather than 255;
     * alpha is kept unchanged.
     */
    private static Bitmap convertToGrayScale(Bitmap bitmap) {

        // constant factors
        final double GS_RED = 0.21;
        final double GS_GREEN = 0.71;
        final double GS_BLUE = 0.07;

        DebugLog.logTrace();

        // color information
        int A, R, G, B;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixel;

        // scan through all pixels
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // get pixel color
                pixel = bitmap.getPixel(x, y);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);
                A = Color.alpha(pixel);
                R = G = B = (int) (GS_RED * R + GS_GREEN * G + GS_BLUE * B);
                bitmap.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }
        return bitmap;
    }

    /**
     * Grays the bitmap in place, then maps every pixel to pure black or white. A thresh of 0 or
     * less asks for Otsu's value, which also updates the static threshold. With useAlpha, a pixel
     * whose alpha is below that same threshold turns white whatever its color; otherwise a gray
     * level above the threshold is white and one equal or below is black, swapped when invert is
     * set.
     */
    public static Bitmap BinarizeImage(Bitmap bitmap, boolean useAlpha, boolean invert, int thresh) {

        DebugLog.logTrace();
        int color;

        int red;
        int green;
        int blue;

        int pixelRed;
        int pixelAlpha;

        int gray;
        int grayAlpha;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // converting to grey scale
        final double GS_RED = 0.21;
        final double GS_GREEN = 0.71;
        final double GS_BLUE = 0.07;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                color = bitmap.getPixel(x, y);
                red = Color.red(color);
                green = Color.green(color);
                blue = Color.blue(color);
                grayAlpha = Color.alpha(color);
                gray = (int) (GS_RED * red + GS_GREEN * green + GS_BLUE * blue);
                bitmap.setPixel(x, y, Color.argb(grayAlpha, gray, gray, gray));
            }
        }

        if (thresh <= 0) {
            thresh = otsuTreshold(bitmap);
        }

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                color = bitmap.getPixel(x, y);
                pixelRed = Color.red(color);
                pixelAlpha = Color.alpha(color);
                if (useAlpha && (pixelAlpha < thresh)) {
                    // converting transparent to white
                    bitmap.setPixel(x, y, Color.WHITE);
                } else if (pixelRed > thresh) {
                    if (invert) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    } else {
                        bitmap.setPixel(x, y, Color.WHITE);
                    }
                } else {
                    if (invert) {
                        bitmap.setPixel(x, y, Color.WHITE);
                    } else {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * A null from LoadLogo covers both a file whose bounds are under 8 pixels and a fitted size
     * under 8, and becomes IllegalArgumentException here.
     */
    public static byte[] getIspImageByteArray(String bitmap_path, boolean tranparant, boolean is_inverse_logo_color) {
        Bitmap logo = LoadLogo(bitmap_path);
        if (logo == null) {
            throw new IllegalArgumentException("Image could not be loaded or is smaller than " + MIN_IMG_SIZE + " pixels");
        }
        return getIspImageByteArray(logo, tranparant, is_inverse_logo_color);
    }

    /**
     * Packs 8 pixels per byte, leftmost pixel in bit 7, with a set bit for white. A byte is stored
     * only when it completes on an even row below half_h*2, so rows 0, 2, 4 and so on are kept and
     * an odd last row is dropped: with h=9, half_h is 4 and rows 0, 2, 4 and 6 are stored. The
     * bitmap itself is also rewritten to the same black and white result.
     */
    private static byte[] getIspImageByteArray(Bitmap bitmap, boolean tranparant, boolean is_inverse_logo_color) {

        DebugLog.logTrace();
        // Counts down from 7 to 0 along the pixels; the byte is stored and reset only at 0, which
        // lines up with row ends when the width is a multiple of 8, as LoadLogo produces.
        int bit = 7;
        int index;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int half_h = h / 2;
        // only every second row is stored
        int total_bytes = w * half_h / 8;
        DebugLog.logTrace("Logo w : " + w);
        DebugLog.logTrace("Logo h : " + h + " h/2 : " + half_h);
        DebugLog.logTrace("Logo size : " + total_bytes);
        byte b = 0;
        index = 0;

        // checking buffer size condition
        if (w > 240 || w < MIN_IMG_SIZE) {
            throw new IllegalArgumentException(IMG_WIDTH_NOT_VALID);
        }

        if (h > 500 || h < MIN_IMG_SIZE) {
            throw new IllegalArgumentException(IMG_HEIGHT_NOT_VALID);
        }

        if (total_bytes % 8 != 0) {
            throw new IllegalArgumentException(IMG_SIZE_NOT_MUL_8);
        }

        // converting to grey scale
        final double GS_RED = 0.21;
        final double GS_GREEN = 0.71;
        final double GS_BLUE = 0.07;
        int red;
        int green;
        int blue;
        int color;
        int gray;
        int grayAlpha;
        int pixelRed;
        int pixelAlpha;

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                color = bitmap.getPixel(x, y);
                red = Color.red(color);
                green = Color.green(color);
                blue = Color.blue(color);
                grayAlpha = Color.alpha(color);
                gray = (int) (GS_RED * red + GS_GREEN * green + GS_BLUE * blue);
                bitmap.setPixel(x, y, Color.argb(grayAlpha, gray, gray, gray));
            }
        }

        // Stored in the shared field and used for both the alpha test and the gray test below.
        threshold = otsuTreshold(bitmap);
        byte[] buffer = new byte[total_bytes];

        for (int y = 0; y < h; y ++) {
            for (int x = 0; x < w; x ++) {
                color = bitmap.getPixel(x, y);
                pixelRed = Color.red(color);
                pixelAlpha = Color.alpha(color);

                // Transparent pixels count as white and set their bit even when the colors are
                // inverted.
                if (tranparant && (pixelAlpha < threshold)) {
                    // converting transparent to white
                    bitmap.setPixel(x, y, Color.WHITE);
                    b = setByteBit(b, bit);
                } else if (pixelRed > threshold) {
                    if (is_inverse_logo_color) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    } else {
                        bitmap.setPixel(x, y, Color.WHITE);
                        b = setByteBit(b, bit);
                    }
                } else {
                    if (is_inverse_logo_color) {
                        bitmap.setPixel(x, y, Color.WHITE);
                        b = setByteBit(b, bit);
                    } else {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }

                if (bit == 0) {
                    if (y % 2 == 0 && y < half_h * 2) {
                        buffer[index] = b;
                        index++;
                    }
                    b = 0;
                    bit = 7;
                } else {
                    bit--;
                }
            }
        }
        return buffer;
    }

    /**
     * Packs a bitmap that is already black and white, such as the output of BinarizeImage: any
     * pixel with a nonzero red value becomes a set bit. It uses the same size checks and even-row
     * layout as the private overload and leaves the bitmap unchanged.
     */
    public static byte[] getIspImageByteArray(Bitmap bitmap) {

        DebugLog.logTrace();
        int bit = 7;
        int index;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int half_h = h / 2;
        // only every second row is stored
        int total_bytes = w * half_h / 8;
        DebugLog.logTrace("Logo w : " + w);
        DebugLog.logTrace("Logo h : " + h + " h/2 : " + half_h);
        DebugLog.logTrace("Logo size : " + total_bytes);
        byte b = 0;
        index = 0;

        // checking buffer size condition
        if (w > 240 || w < MIN_IMG_SIZE) {
            throw new IllegalArgumentException(IMG_WIDTH_NOT_VALID);
        }

        if (h > 500 || h < MIN_IMG_SIZE) {
            throw new IllegalArgumentException(IMG_HEIGHT_NOT_VALID);
        }

        if (total_bytes % 8 != 0) {
            throw new IllegalArgumentException(IMG_SIZE_NOT_MUL_8);
        }

        byte[] buffer = new byte[total_bytes];

        for (int y = 0; y < h; y ++) {
            for (int x = 0; x < w; x ++) {
                if (Color.red(bitmap.getPixel(x, y)) > 0) {// only binary image
                    b = setByteBit(b, bit);
                }
                if (bit == 0) {
                    if (y % 2 == 0 && y < half_h * 2) {
                        buffer[index] = b;
                        index++;
                    }
                    b = 0;
                    bit = 7;
                } else {
                    bit--;
                }
            }
        }
        return buffer;
    }

    /**
     * Fits the size into 240 by 240 keeping the aspect ratio, capping width first and then height,
     * rounds each side down to a multiple of 8, then lowers the height one row at a time until the
     * packed byte count is at most 4032 and a multiple of 8. Example: 500 by 250 has ratio 2, so
     * width becomes 240 and height 120; 240*120/2/8 = 1800 bytes passes at once.
     */
    private static Point scaleImgSize(int x, int y) {

        Point point = new Point();
        float ratio = (float) x / y;
        DebugLog.logTrace(" x : " + x + " y : " + y);
        int fix_x = x;
        int fix_y = y;
        if (fix_x > maxImgPrintWidth) {
            DebugLog.logTrace("into fix  width");
            fix_y = (int) (maxImgPrintWidth / ratio);
            fix_x = maxImgPrintWidth;
        }
        if (fix_y > maxImgPrintHeight) {
            DebugLog.logTrace("into fix height");
            fix_x = (int) (maxImgPrintHeight * ratio);
            fix_y = maxImgPrintHeight;
        }

        // Rounds down, so 250 becomes 248 while 240 stays 240.
        point.x = (fix_x % 8 > 0) ? (fix_x / 8) * 8 : fix_x;
        point.y = (fix_y % 8 > 0) ? (fix_y / 8) * 8 : fix_y;
        DebugLog.logTrace(" af f  x : " + fix_x + " y : " + fix_y);
        int img_size = ((point.x * point.y) / 2) / 8;
        DebugLog.logTrace("logo img size : " + img_size + "  x : " + point.x + " y : " + point.y);
        // The loop can leave the height off a multiple of 8. It always ends, since a height of 0
        // gives 0 bytes; LoadLogo then rejects results under 8.
        while (img_size > 504 * 8 || img_size % 8 != 0) {
            point.y -= 1;
            img_size = ((point.x * point.y) / 2) / 8;
        }

        DebugLog.logTrace("logo img size : " + img_size + "  x : " + point.x + " y : " + point.y);
        return point;
    }

    /**
     * Returns null when the file bounds or the fitted size fall under 8 pixels. The sample size
     * divides the shorter side by 240 and rounds it. Example: 1000 by 500 gives round(500/240) =
     * 2, so about 500 by 250 is decoded, which scaleImgSize fits to 240 by 120 before an
     * unfiltered rescale.
     */
    private static Bitmap LoadLogo(String bitmap_path) {
        // Decode image size
        if(!isImageSizeOK(bitmap_path)){
            return null;
        }

        // Calculate inSampleSize
        int inSampleSize = 1;

        // The sample size stays 1 unless a side of the original exceeds 240.
        if (orgImgHeight > maxImgPrintHeight || orgImgWidth > maxImgPrintWidth) {

            if (orgImgWidth > orgImgHeight) {
                inSampleSize = Math.round((float) orgImgHeight / (float) maxImgPrintHeight);
            } else {
                inSampleSize = Math.round((float) orgImgWidth / (float) maxImgPrintWidth);
            }
        }

        // Decode bitmap with inSampleSize set
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(bitmap_path, options);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Point point = scaleImgSize(w, h);
        if (point.x < MIN_IMG_SIZE || point.y < MIN_IMG_SIZE) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, point.x, point.y, false);
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixels are allocated; when decoding fails
     * BitmapFactory reports sizes of -1, which fail the check. The sizes are also kept in the
     * shared fields for LoadLogo.
     */
    private static boolean isImageSizeOK(String bitmap_path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmap_path, options);
        orgImgHeight = options.outHeight;
        orgImgWidth = options.outWidth;

        // checking buffer size condition
        if (orgImgHeight < MIN_IMG_SIZE || orgImgWidth < MIN_IMG_SIZE) {
            return false;
        }
        return true;
    }

    /**
     * Builds a timestamped path in a BTP folder under the public Pictures directory, creating
     * folders as needed. It returns null when a folder cannot be made or the type is unknown.
     * Plain images get IMG_ names ending .jpg; both logo types go to a logo subfolder with BTP_
     * names ending .logo. The stamp has one-second resolution, so two requests in the same second
     * get the same file.
     */
    private static File getOutputMediaFile(int type) {

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_LOGO || type == MEDIA_TYPE_LOGO_BIN) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "logo" + File.separator
                    + "BTP_" + timeStamp + ".logo");
        } else {
            return null;
        }

        if (!mediaFile.getParentFile().exists()) {
            if (!mediaFile.getParentFile().mkdirs()) {
                return null;
            }
        }

        return mediaFile;
    }

    /**
     * Writes the packed bytes unchanged to a new .logo file and asks the media scanner to index it
     * when a context is given. If the file cannot be created or written, IllegalStateException is
     * thrown, wrapping the IOException in the second case.
     */
    public static void saveLogo(Context context, byte b[], int width, int height) {

        File mediaFile = getOutputMediaFile(MEDIA_TYPE_LOGO_BIN);
        if (mediaFile == null) {
            throw new IllegalStateException("Logo file could not be created");
        }
        FileOutputStream fos;

        try {
            fos = new FileOutputStream(mediaFile);
            // The inner try closes the stream even when write fails, before the outer catch wraps
            // the error.
            try {
                fos.write(b);
            } finally {
                fos.close();
            }
            if (context != null) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(mediaFile)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Logo could not be saved", e);
        }
    }


    /**
     * Unpacks bytes into a width by height/2 bitmap, reading bit 7 first, moving to the next row
     * after width pixels and painting set bits white. Example: width 240 and height 240 give a 240
     * by 120 bitmap, filled by 3600 bytes. The result is stored as a JPEG at quality 90 in a
     * .logo-named file; errors are printed, not thrown.
     */
    public static void saveLogoAsImage(Context context, byte b[], int width, int height) {

        int x = 0, y = 0;

        Bitmap bitmap = Bitmap.createBitmap(width, height / 2, Bitmap.Config.ARGB_8888);
        for (byte bt : b) {
            for (int i = 7; i >= 0; i--) {
                if (isSetBit(bt, i)) {
                    bitmap.setPixel(x, y, Color.WHITE);
                } else {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
                x++;
                if (x >= width) {
                    x = 0;
                    y++;
                }
            }
        }

        File mediaFile = getOutputMediaFile(MEDIA_TYPE_LOGO);
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(mediaFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The scan broadcast is sent only when the stream was opened.
                if (out != null) {
                    out.close();
                    if (context != null) {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(mediaFile)));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bit 7 is the leftmost of a byte's eight pixels.
     */
    private static boolean isSetBit(byte b, int bit) {
        return (b & (1 << bit)) != 0;
    }

    /**
     * Sets one bit and keeps the rest; bytes start at 0, so any bit left unset means black in the
     * packed layout.
     */
    private static byte setByteBit(byte b, int bit) {
        return (byte) ((b) | (1 << bit));
    }
}
