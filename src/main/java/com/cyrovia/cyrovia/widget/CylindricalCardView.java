/*
 * Card view whose constructors all post one deferred task. When that task runs, it sets a zero
 * corner radius and turns off outline and child clipping, so the card draws with square, unclipped
 * corners. convertPixelsToDp turns pixels into density-independent units using the screen's
 * density.
 */
package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class CylindricalCardView extends CardView {


    public CylindricalCardView(@NonNull Context context) {
        super(context);
        init();
    }

    public CylindricalCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CylindricalCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        refresh();
    }

    private void refresh() {
        // Posting runs the work later from the view's queue rather than inside the constructor,
        // where the measured height would still be zero.
        post(new Runnable() {
            @Override
            public void run() {
                int h = getMeasuredHeight();
                int r = h / 2;

               setRadius(0);
                setClipToOutline(false);
                setClipChildren(false);

            }
        });
    }

    public float convertPixelsToDp(float px){
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor, so at 480 dpi the factor is 3 and 90 px gives 30
        // dp.
        return px / (metrics.densityDpi / 160f);
    }
}
