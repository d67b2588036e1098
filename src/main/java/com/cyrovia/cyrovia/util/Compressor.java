/*
 * A caller sets the limits through the chained setters, then subscribes to
 * compressToFileAsFlowable. compressToFile decodes the image in two passes, scales and rotates it
 * with one Matrix, and writes the JPEG. A second image with the same file name overwrites the
 * earlier copy.
 */
package com.cyrovia.cyrovia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.reactivex.Flowable;

/**
 * Shrinks a photo to fit within a maximum width and height and saves it as a JPEG in the app's
 * cache folder (cache/images, same file name), turned upright as the camera recorded it.
 */
public class Compressor {

    private final File destinationFolder;
    private int maxWidth = 612;
    private int maxHeight = 816;
    /**
     * Passed straight to Bitmap.compress, which takes 0 to 100.
     */
    private int quality = 80;

    public Compressor(Context context) {
        destinationFolder = new File(context.getCacheDir(), "images");
    }

    public Compressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Compressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Compressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * The compression runs when the Flowable is subscribed, on the caller's subscribeOn scheduler.
     */
    public Flowable<File> compressToFileAsFlowable(File imageFile) {
        return Flowable.fromCallable(() -> compressToFile(imageFile));
    }

    private File compressToFile(File imageFile) throws IOException {
        // Decode at the smallest power-of-two sample size that still covers the maximum size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        int sampleSize = 1;
        // Doubling stops before either side would fall below its limit. Example with the 612 by
        // 816 limits and a 4000 by 3000 photo: at 2 the sides are 2000 and 1500, both large
        // enough; at 4 the height would be 750, below 816. So sampleSize stays 2 and the decode
        // gives 2000 by 1500.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // decodeFile returns null for a missing or unreadable file. Throwing here makes the
        // Flowable emit an error instead of a file.
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + imageFile);
        }

        // The scale is capped at 1, so small images are never enlarged. Continuing the example:
        // min(612/2000, 816/1500) = min(0.306, 0.544) = 0.306, which gives about 612 by 459.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // A file without an orientation tag counts as normal. Values other than the three
        // rotations below get no rotation.
        int orientation = new ExifInterface(imageFile.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            // The rotation comes after the scale, so the limits apply to the image before it is
            // turned. A 90 or 270 turn swaps the output width and height.
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // exists is checked first because mkdirs returns false for a folder that is already there.
        if (!destinationFolder.exists() && !destinationFolder.mkdirs()) {
            throw new IOException("Cannot create " + destinationFolder);
        }
        File compressedFile = new File(destinationFolder, imageFile.getName());
        // The stream is closed even if compress throws.
        try (FileOutputStream out = new FileOutputStream(compressedFile)) {
            result.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return compressedFile;
    }
}
