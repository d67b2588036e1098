package com.lanbetor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Factory class used to convert an Image to a form that can be sent to the isp printer
 *
 */
public class IspImageFactory {

    private static final int maxImgPrintWidth = 240;
    private static final int maxImgPrintHeight = 240;

    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_LOGO = 2;
    private static final int MEDIA_TYPE_LOGO_BIN = 3;

    private static final String IMAGE_DIRECTORY_NAME = "BTP";

    private static final String IMG_WIDTH_NOT_VALID = "Image Width out of bounds, should be within 8 and " + maxImgPrintWidth + " pixels";
    private static final String IMG_HEIGHT_NOT_VALID = "Image Height out of bounds, should be within 8 and " + 255 + " pixels";
    private static final String IMG_SIZE_NOT_MUL_8 = "Image size should be a multiple of 8";
    private static final int MIN_IMG_SIZE = 8;

    private static int orgImgWidth, orgImgHeight;

    private static int threshold = 127;

    private IspImageFactory() {

    }

    /**
     * Takes an Image and calculates a threshold of black/white colors using the Otsu Method
     *
     * @param img the image to be processed
     * @return the threshold that can be used to get a monochrome image from the Image
     */
    private static int otsuTreshold(Bitmap img) {
        DebugLog.logTrace();
        int[] histogram = imageHistogram(img);
        int total = img.getHeight() * img.getWidth();

        float sum = 0;
        for (int t = 0; t < 256; t++) sum += t * histogram[t];

        float sumB = 0;
        int wB = 0;
        int wF;

        float varMax = 0;
        // Reset before the search. If every pixel has the same gray level, no variance above 0 is
        // found and the result stays 0.
        threshold = 0;

        for (int t = 0; t < 256; t++) {
            wB += histogram[t];               // Weight Background
            // Skips leading gray levels that no pixel uses.
            if (wB == 0) continue;

            wF = total - wB;                 // Weight Foreground
            // Stops once every pixel is background, where the foreground mean would divide by
            // zero.
            if (wF == 0) break;

            sumB += t * histogram[t];

            float mB = sumB / wB;            // Mean Background
            float mF = (sum - sumB) / wF;    // Mean Foreground

            // Calculate Between Class Variance
            float varBetween = (float) wB * (float) wF * (mB - mF) * (mB - mF);

            // Check if new maximum found
            if (varBetween > varMax) {
                varMax = varBetween;
                threshold = t;
            }
        }
        return (threshold);
    }

    /**
     * takes an image and returns an array with the histogram
     *
     * @param image the image to be processed
     * @return the array of int[256] with the histogram of the image
     */
    private static int[] imageHistogram(Bitmap image) {
        DebugLog.logTrace();
        int[] histogram = new int[256];

        int width = image.getWidth();
        int height = image.getHeight();
        int loc;

        for (int i = 0; i < 256; i++) {
            histogram[i] = 0;
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                loc = image.getPixel(x, y);
                // Counts only the red channel, which equals the gray level once the image is
                // grayscale.
                histogram[Color.red(loc)]++;
            }
        }
        return histogram;
    }

    /**
     * gets the previous threshold or 127 if none was generated
     *
     * @return the threshold
     */
    public static int getThreshold() {
        // Starts at 127 and afterwards holds the last Otsu result from any call.
        return threshold;
    }

    /**
     * Converts the Image to grayscale
     *
     * @param img the Image to be converted
     */
    private static Bitmap convertToGrayScale(Bitmap img) {
        DebugLog.logTrace();
        int width = img.getWidth();
        int height = img.getHeight();

        int loc = 0;

        int r, g, b, a, gray;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                loc = img.getPixel(x, y);

                r = Color.red(loc);
                g = Color.green(loc);
                b = Color.blue(loc);
                a = Color.alpha(loc);
                // The weights sum to 0.99, so pure white becomes 252 rather than 255. The bitmap
                // is changed in place and must be mutable.
                gray = (int) (r * .21 + g * .71 + b * .07);
                img.setPixel(x, y, Color.argb(a, gray, gray, gray));
            }
        }
        return img;
    }

    /**
     * Binarizes the Image using Otsu Method
     *
     * @param img        the Image to be binarized
     * @param transptr   true if only black and transparent color is present
     * @param invert     true if the colors should be inverted
     * @param _threshold the threshold to use, or a value of 0 or less to compute it with the Otsu Method
     * @return the binarized image
     */
    public static Bitmap BinarizeImage(Bitmap img, boolean transptr, boolean invert, int _threshold) {
        DebugLog.logTrace();
        int width = img.getWidth();
        int height = img.getHeight();

        int threshold;

        int loc;

        int r, g, b, a, gray;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                loc = img.getPixel(x, y);

                r = Color.red(loc);
                g = Color.green(loc);
                b = Color.blue(loc);
                a = Color.alpha(loc);
                gray = (int) (r * .21 + g * .71 + b * .07);
                img.setPixel(x, y, Color.argb(a, gray, gray, gray));
            }
        }

        // The local threshold shadows the static field, so an explicit value here is not what
        // getThreshold later returns. Only the Otsu branch updates it.
        if (_threshold > 0) {
            threshold = _threshold;
        } else {
            threshold = otsuTreshold(img);
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                loc = img.getPixel(x, y);
                r = Color.red(loc);
                a = Color.alpha(loc);
                if (transptr && a < threshold) //if transparency is included and alpha is below the threshold it is considered transparent
                {
                    img.setPixel(x, y, Color.WHITE);
                } else if (r > threshold) {
                    if (invert) {
                        img.setPixel(x, y, Color.BLACK);
                    } else {
                        img.setPixel(x, y, Color.WHITE);
                    }
                } else {
                    if (invert) {
                        img.setPixel(x, y, Color.WHITE);
                    } else {
                        img.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        return img;
    }


    /**
     * Converts the path specified Image to a isp image that can be used with the
     * printer.
     *
     * @param imgPath the file path of the image
     * @param transptr true if only black and transparent color is present
     * @param invert   true if the colors should be inverted
     * @return the byte[] of the isp image
     */
    public static byte[] getIspImageByteArray(String imgPath, boolean transptr, boolean invert){
        Bitmap logo = LoadLogo(imgPath);
        if (logo == null) {
            throw new IllegalArgumentException("Image could not be loaded or is smaller than " + MIN_IMG_SIZE + " pixels");
        }

        return getIspImageByteArray(logo,transptr, invert);
    }

    /**
     * Converts the Image to a isp image that can be used with the
     * printer.
     *
     * @param img      the Image to be processed
     * @param transptr true if only black and transparent color is present
     * @param invert   true if the colors should be inverted
     * @return the byte[] of the isp image
     */
    public static byte[] getIspImageByteArray(Bitmap img, boolean transptr, boolean invert) {
        DebugLog.logTrace();
        int width = img.getWidth();
        int height = img.getHeight();
        // The byte count uses half the height because only every second row is kept; a 240x240
        // image gives 240 * 120 / 8 = 3600 bytes.
        int height2 = height / 2;
        int size = width * height2 / 8;

        DebugLog.logTrace("Logo w : " + width);
        DebugLog.logTrace("Logo h : " + height + " h/2 : " + height2);
        DebugLog.logTrace("Logo size : " + size);

        // Width must lie between 8 and 240 pixels.
        if (width > maxImgPrintWidth || width < MIN_IMG_SIZE) {
            throw new IllegalArgumentException(IMG_WIDTH_NOT_VALID);
        }

        if (height > 500 || height < MIN_IMG_SIZE) {
            throw new IllegalArgumentException(IMG_HEIGHT_NOT_VALID);
        }

        // The byte count must be a multiple of 8; 240x240 gives 3600, which passes.
        if (size % 8 != 0) {
            throw new IllegalArgumentException(IMG_SIZE_NOT_MUL_8);
        }

        int threshold;

        int loc;

        int r, g, b, a, gray;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                loc = img.getPixel(x, y);

                r = Color.red(loc);
                g = Color.green(loc);
                b = Color.blue(loc);
                a = Color.alpha(loc);
                gray = (int) (r * .21 + g * .71 + b * .07);
                img.setPixel(x, y, Color.argb(a, gray, gray, gray));
            }
        }

        // Otsu reads only the red channel, so it must run after the gray pass has made red equal
        // to the gray level. It also overwrites the value returned by getThreshold.
        threshold = otsuTreshold(img);

        byte[] imgBytes = new byte[size];
        byte nextByte = 0;

        int imgByteArrIndex = 0;
        // Bit 7 holds the leftmost of each eight pixels. The counter carries across row ends, so a
        // row starts on a fresh byte only when the width is a multiple of 8.
        int bitCnt = 7;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                loc = img.getPixel(x, y);
                r = Color.red(loc);
                a = Color.alpha(loc);
                // Alpha is compared against the same gray threshold; with a threshold of 127, an
                // alpha of 100 counts as transparent.
                if (transptr && a < threshold) //if transparency is included and alpha is below the threshold it is considered transparent
                {
                    img.setPixel(x, y, Color.WHITE);
                    // A set bit always means the pixel was painted white, including transparent
                    // pixels and the inverted case.
                    nextByte = setByteBit(nextByte, bitCnt);
                } else if (r > threshold) {
                    if (invert) {
                        img.setPixel(x, y, Color.BLACK);
                    } else {
                        img.setPixel(x, y, Color.WHITE);
                        nextByte = setByteBit(nextByte, bitCnt);
                    }
                } else {
                    if (invert) {
                        img.setPixel(x, y, Color.WHITE);
                        nextByte = setByteBit(nextByte, bitCnt);
                    } else {
                        img.setPixel(x, y, Color.BLACK);
                    }
                }

                // Only even rows are stored, so the array holds every other row. Odd rows are
                // still painted black or white in img but never written out.
                if (bitCnt == 0) {
                    if (y % 2 == 0 && y < height2 * 2) {
                        imgBytes[imgByteArrIndex++] = nextByte;
                    }
                    nextByte = 0;
                    bitCnt = 7;
                } else {
                    bitCnt--;
                }
            }
        }
        return imgBytes;
    }

    /**
     * Converts the Image to a isp image that can be used with the
     * printer.
     *
     * @param img the Image to be processed
     * @return the byte[] of the isp image
     */
    public static byte[] getIspImageByteArray(Bitmap img) {
        DebugLog.logTrace();
        int width = img.getWidth();
        int height = img.getHeight();
        int height2 = height / 2;
        int size = width * height2 / 8;

        DebugLog.logTrace("Logo w : " + width);
        DebugLog.logTrace("Logo h : " + height + " h/2 : " + height2);
        DebugLog.logTrace("Logo size : " + size);

        if (width > maxImgPrintWidth || width < MIN_IMG_SIZE) {
            throw new IllegalArgumentException(IMG_WIDTH_NOT_VALID);
        }

        if (height > 500 || height < MIN_IMG_SIZE) {
            throw new IllegalArgumentException(IMG_HEIGHT_NOT_VALID);
        }

        if (size % 8 != 0) {
            throw new IllegalArgumentException(IMG_SIZE_NOT_MUL_8);
        }

        byte[] imgBytes = new byte[size];

        int bitCnt = 7;

        byte nextByte = 0;

        int imgByteArrIndex = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Expects an already binarized image, such as the output of BinarizeImage: any
                // nonzero red counts as white and sets the bit. This overload only reads the
                // bitmap.
                if (Color.red(img.getPixel(x, y)) > 0) {
                    nextByte = setByteBit(nextByte, bitCnt);
                }

                if (bitCnt == 0) {
                    if (y % 2 == 0 && y < height2 * 2) {
                        imgBytes[imgByteArrIndex++] = nextByte;
                    }
                    bitCnt = 7;
                    nextByte = 0;
                } else {
                    if (bitCnt > 0)
                        bitCnt--;
                }
            }
        }

        return imgBytes;
    }

    /**
     * Scales the image size to fit the printer limits, keeping the aspect ratio
     * and rounding the dimensions down to multiples of 8.
     *
     * @param x the width of the image
     * @param y the hight of the image
     * @return the Point object with the size
     */
    private static Point scaleImgSize(int x, int y) {
        Point res = new Point();

        // Aspect ratio as width over height. For example, 480x320 gives 1.5 and is clamped to
        // 240x160, which is 2400 bytes.
        float scale = x / (float) y;

        DebugLog.logTrace(" x : " + x + " y : " + y);

        if (x > maxImgPrintWidth) {
            DebugLog.logTrace("into fix  width");
            x = maxImgPrintWidth;
            y = (int) (x / scale);
        }
        if (y > maxImgPrintHeight) {
            DebugLog.logTrace("into fix height");
            y = maxImgPrintHeight;
            x = (int) (y * scale);
        }

        // Rounds down to a multiple of 8, for example 237 to 232. Values already divisible by 8
        // stay unchanged.
        res.x = x % MIN_IMG_SIZE > 0 ? x / MIN_IMG_SIZE * MIN_IMG_SIZE : x;
        res.y = y % MIN_IMG_SIZE > 0 ? y / MIN_IMG_SIZE * MIN_IMG_SIZE : y;

        DebugLog.logTrace(" af f  x : " + x + " y : " + y);
        // Width * (height / 2) / 8, the byte count of the every-other-row format.
        int logo_size = res.x * res.y / 16;

        DebugLog.logTrace("logo img size : " + logo_size + "  x : " + res.x + " y : " + res.y);

        // shrink the height until the logo data fits and is a multiple of 8 bytes
        while (logo_size > 4032 || logo_size % 8 != 0) {
            // Each step drops one row, so the height may no longer be a multiple of 8 afterwards.
            res.y--;
            logo_size = res.x * res.y / 16;
        }

        DebugLog.logTrace("logo img size : " + logo_size + "  x : " + res.x + " y : " + res.y);

        return res;
    }

    /**
     * Loads the logo image from a file, downsampled and scaled to fit
     * the printer limits.
     *
     * @param filePath the file path of the image
     * @return the scaled Bitmap, or null if the image is smaller than the minimum size
     */
    public static Bitmap LoadLogo(String filePath) {
        // This must run first, because it fills orgImgWidth and orgImgHeight, which are read
        // below.
        if(!isImageSizeOK(filePath)){
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();

        int inSampleSize = 1;

        // The sample factor comes from the shorter side. For example, 960x720 gives round(720 /
        // 240) = 3. The decoder may round it down to a power of two, but scaleImgSize brings the
        // result to 240x176 either way.
        if (orgImgHeight > maxImgPrintHeight || orgImgWidth > maxImgPrintWidth) {
            if (orgImgWidth > orgImgHeight) {
                inSampleSize = Math.round(orgImgHeight / (float)maxImgPrintHeight);
            } else {
                inSampleSize = Math.round(orgImgWidth / (float)maxImgPrintWidth);
            }
        }

        options.inSampleSize = inSampleSize;
        // Mutable so that the conversion methods can call setPixel on the decoded image.
        options.inMutable = true;

        Bitmap bmpLogo = BitmapFactory.decodeFile(filePath, options);

        Point s = scaleImgSize(bmpLogo.getWidth(), bmpLogo.getHeight());
        if (s.x < MIN_IMG_SIZE || s.y < MIN_IMG_SIZE) {
            return null;
        }

        bmpLogo = Bitmap.createScaledBitmap(bmpLogo, s.x, s.y, false);

        return bmpLogo;
    }

    private static boolean isImageSizeOK(String fileName){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions without decoding pixels. For an unreadable file they come back
        // as -1, which fails the size check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        orgImgHeight = options.outHeight;
        orgImgWidth = options.outWidth;

        return (orgImgHeight >= MIN_IMG_SIZE && orgImgWidth >= MIN_IMG_SIZE);
    }

    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // MEDIA_TYPE_LOGO and MEDIA_TYPE_LOGO_BIN go into a logo subfolder that is created below;
        // any other type yields null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }
        else if(type == MEDIA_TYPE_LOGO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "logo" + File.separator
                    + "LOGO_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_LOGO_BIN) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "logo" + File.separator
                    + IMAGE_DIRECTORY_NAME + "_" + timeStamp + ".logo");
        } else {
            return null;
        }

        // Create the file's directory if it does not exist
        File mediaFileDir = mediaFile.getParentFile();
        // Needed for the logo subfolder, which the first mkdirs does not create.
        if (!mediaFileDir.exists()) {
            if (!mediaFileDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        return mediaFile;
    }

    public static void saveLogo(Context c, byte[] byteArr, int x, int y) {

        File f = getOutputMediaFile(MEDIA_TYPE_LOGO_BIN);
        if (f == null) {
            throw new IllegalStateException("Logo file could not be created");
        }

        try {
            FileOutputStream fs = new FileOutputStream(f);
            try {
                fs.write(byteArr);
            } finally {
                fs.close();
            }

            // notifying the Media Scanner to update the gallery with the
            // new media
            if (c != null)
                c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(f)));
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Logo could not be saved", e);
        }
    }

    public static void saveLogoAsImage(Context c, byte[] byteArr, int origx, int origy) {

        // Half height because the byte array holds only every other row. Each set bit becomes a
        // white pixel, bit 7 first, matching the packing in getIspImageByteArray; 3600 bytes at
        // width 240 fill 240x120.
        Bitmap bm = Bitmap.createBitmap(origx, origy / 2, Bitmap.Config.ARGB_8888);

        int x = 0, y = 0;

        for (Byte b : byteArr) {
            for (int i = 7; i >= 0; i--) {
                if (isSetBit(b, i)) {
                    bm.setPixel(x, y, Color.WHITE);
                }else{
                    bm.setPixel(x, y, Color.BLACK);
                }

                if (++x >= origx) {
                    y++;
                    x = 0;
                }
            }
        }

        File f = getOutputMediaFile(MEDIA_TYPE_LOGO);

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    // The media scan is requested only after the stream has closed without error.
                    out.close();
                    // notifying the Media Scanner to update the gallery with the
                    // new media
                    if (c != null)
                        c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(f)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isSetBit(byte b, int pos) {
        // For pos 7 the mask is (byte) 0x80 = -128. Both operands sign-extend alike, so bit 7 is
        // still tested correctly.
        return (b & ((byte) (1 << pos))) != 0;
    }

    private static byte setByteBit(byte b, int pos) {
        // Same mask as isSetBit; the cast back to byte drops the sign-extended upper bits.
        return (byte) (b | ((byte) (1 << pos)));
    }


}
