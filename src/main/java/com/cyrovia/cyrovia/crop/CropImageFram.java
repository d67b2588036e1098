/*
 * Turns the image file in Utility.MFILETEMP into a cropped bitmap in Utility.MIMAGE. onCreate
 * decodes the file through decode, which shrinks it and turns it upright, and gives the bitmap to
 * a CropView. CropView fits the bitmap into its own size and keeps the crop frame in view
 * coordinates while the user drags it. The Crop button asks CropView to map the frame back to
 * bitmap pixels, stores the result in the static field and finishes with RESULT_OK. The two static
 * Utility fields are the only link to the caller, so the caller must set MFILETEMP before starting
 * and read MIMAGE after RESULT_OK.
 */
package com.cyrovia.cyrovia.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;

import java.io.IOException;

/**
 * Crops the image file the caller left in Utility.MFILETEMP. The user drags the frame or its
 * corners; the cropped bitmap is handed back in Utility.MIMAGE with RESULT_OK. Cancel or an
 * unreadable file returns RESULT_CANCELED and leaves Utility.MIMAGE as it was.
 */
public class CropImageFram extends AppCompatActivity {

    /**
     * Longest side the source is decoded to, which keeps large camera photos within memory.
     */
    private static final int MAX_SIDE = 1600;

    /**
     * This is set only after the decode succeeds; the Crop button reads it.
     */
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        // A null file and a file that fails to decode both take the same cancel path.
        Bitmap source = Utility.MFILETEMP != null ? decode(Utility.MFILETEMP.getAbsolutePath()) : null;
        if (source == null) {
            Toast.makeText(this, R.string.somethingWentWrong, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The view is created in code and fills the layout's container.
        cropView = new CropView(this, source);
        FrameLayout container = findViewById(R.id.crop_container);
        container.addView(cropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.btn_crop).setOnClickListener(v -> {
            Utility.MIMAGE = cropView.getCroppedBitmap();
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * Decodes the file scaled down by a power of two to at most about MAX_SIDE, turned upright by
     * its EXIF orientation. Returns null when the file is not an image.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads the size without allocating pixels; a size of zero or less
        // means the file could not be read as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // A 4000x3000 photo passes once (4000 / 2 = 2000 >= 1600) and stops at sampleSize 2 (4000
        // / 4 = 1000), so it decodes to about 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        // New options are needed because the old ones still have inJustDecodeBounds set and would
        // decode no pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int degrees = 0;
        try {
            // Only the three rotation values change degrees; any other orientation value leaves
            // the bitmap as decoded. A failed EXIF read is logged and also keeps the bitmap as
            // decoded.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // This returns a new bitmap turned by the matrix, with filtering on.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context goes through LocaleHelper.onAttach before the activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Draws the bitmap fitted into the view with a movable, resizable crop frame; the area
     * outside the frame is dimmed.
     */
    private static class CropView extends View {

        /**
         * The drag mode is chosen on ACTION_DOWN and reset on up or cancel; ACTION_MOVE acts on
         * it.
         */
        private static final int NONE = 0, MOVE = 1, TOP_LEFT = 2, TOP_RIGHT = 3, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 5;

        private final Bitmap bitmap;
        /**
         * Where the bitmap is drawn, in view coordinates. The frame always stays inside it.
         */
        private final RectF imageRect = new RectF();
        /**
         * The frame is kept in view coordinates, like imageRect, and is reset by onSizeChanged.
         */
        private final RectF cropRect = new RectF();
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * handleRadius is the half-size of the square touch area around each corner. Both sizes
         * are in dp scaled to pixels.
         */
        private final float handleRadius;
        private final float minSide;
        private int dragMode = NONE;
        /**
         * These hold the previous pointer position, which MOVE needs to work out the step.
         */
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            float density = context.getResources().getDisplayMetrics().density;
            handleRadius = 24 * density;
            minSide = 48 * density;
            dimPaint.setColor(Color.argb(150, 0, 0, 0));
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The smaller ratio fits the whole bitmap. For a 1080x1500 view and a 2000x1500 bitmap
            // it is 0.54, giving a drawn size of 1080x810 with a top offset of 345.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float drawnWidth = bitmap.getWidth() * scale;
            float drawnHeight = bitmap.getHeight() * scale;
            imageRect.set((w - drawnWidth) / 2, (h - drawnHeight) / 2, (w + drawnWidth) / 2, (h + drawnHeight) / 2);
            // The frame starts at the middle 80% of the image.
            cropRect.set(imageRect);
            cropRect.inset(drawnWidth * 0.1f, drawnHeight * 0.1f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
            // The top and bottom bands span the full image width, while the side bands span only
            // the frame height, so the dimmed bands never overlap.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect, framePaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false when the touch misses the frame means this view does not
                    // receive the rest of that gesture.
                    dragMode = modeAt(x, y);
                    lastX = x;
                    lastY = y;
                    return dragMode != NONE;
                case MotionEvent.ACTION_MOVE:
                    // drag reads lastX and lastY before they are updated, which gives the step
                    // since the previous event.
                    drag(x, y);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragMode = NONE;
                    return true;
            }
            return super.onTouchEvent(event);
        }

        /**
         * A touch near a corner resizes from that corner; inside the frame it moves the frame.
         */
        private int modeAt(float x, float y) {
            // Corners are tested before the inside test, so a touch inside the frame near a corner
            // resizes it. When the handles overlap on a small frame, top-left wins.
            if (near(x, y, cropRect.left, cropRect.top)) return TOP_LEFT;
            if (near(x, y, cropRect.right, cropRect.top)) return TOP_RIGHT;
            if (near(x, y, cropRect.left, cropRect.bottom)) return BOTTOM_LEFT;
            if (near(x, y, cropRect.right, cropRect.bottom)) return BOTTOM_RIGHT;
            if (cropRect.contains(x, y)) return MOVE;
            return NONE;
        }

        private boolean near(float x, float y, float cornerX, float cornerY) {
            return Math.abs(x - cornerX) <= handleRadius && Math.abs(y - cornerY) <= handleRadius;
        }

        /**
         * Moved corners keep at least minSide between opposite edges, or the whole image when it
         * is drawn smaller than that.
         */
        private void drag(float x, float y) {
            // Capping at the drawn image size keeps the lower bound reachable when the image is
            // drawn smaller than minSide.
            float minWidth = Math.min(minSide, imageRect.width());
            float minHeight = Math.min(minSide, imageRect.height());
            switch (dragMode) {
                case MOVE:
                    // The step is clamped so the whole frame stays in the image: with
                    // cropRect.left at 110 and imageRect.left at 100, dx can go no lower than -10.
                    float dx = clamp(x - lastX, imageRect.left - cropRect.left, imageRect.right - cropRect.right);
                    float dy = clamp(y - lastY, imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom);
                    cropRect.offset(dx, dy);
                    break;
                case TOP_LEFT:
                    // Left is held between the image edge and minWidth short of the right edge;
                    // top is held the same way against the bottom edge.
                    cropRect.left = clamp(x, imageRect.left, cropRect.right - minWidth);
                    cropRect.top = clamp(y, imageRect.top, cropRect.bottom - minHeight);
                    break;
                case TOP_RIGHT:
                    cropRect.right = clamp(x, cropRect.left + minWidth, imageRect.right);
                    cropRect.top = clamp(y, imageRect.top, cropRect.bottom - minHeight);
                    break;
                case BOTTOM_LEFT:
                    cropRect.left = clamp(x, imageRect.left, cropRect.right - minWidth);
                    cropRect.bottom = clamp(y, cropRect.top + minHeight, imageRect.bottom);
                    break;
                case BOTTOM_RIGHT:
                    cropRect.right = clamp(x, cropRect.left + minWidth, imageRect.right);
                    cropRect.bottom = clamp(y, cropRect.top + minHeight, imageRect.bottom);
                    break;
                default:
                    break;
            }
        }

        private static float clamp(float value, float min, float max) {
            // When min exceeds max, min is returned.
            return Math.max(min, Math.min(max, value));
        }

        /**
         * The part of the bitmap under the frame, in the bitmap's own pixels. Before the view is
         * laid out the whole bitmap is returned.
         */
        Bitmap getCroppedBitmap() {
            // Before onSizeChanged runs, imageRect is still zero-sized, so there is nothing to map
            // the frame through.
            if (imageRect.width() <= 0 || imageRect.height() <= 0) {
                return bitmap;
            }
            // One scale serves both axes because the fit keeps the aspect ratio. With a
            // 2000-pixel-wide bitmap drawn 1080 wide the scale is about 1.85, so a frame 108 view
            // pixels from the image's left edge starts at bitmap x 200.
            float scale = bitmap.getWidth() / imageRect.width();
            int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
            int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
            // Clamping keeps rounding from reaching past the bitmap's edge and keeps each side at
            // least 1 pixel.
            int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * scale)));
            int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * scale)));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
