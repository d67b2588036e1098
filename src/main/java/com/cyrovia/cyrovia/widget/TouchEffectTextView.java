package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text button that fades while it is pressed, so a tap is visible without a ripple background.
 */
public class TouchEffectTextView extends AppCompatTextView {

    private static final float PRESSED_ALPHA = 0.5f;

    public TouchEffectTextView(Context context) {
        super(context);
    }

    public TouchEffectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEffectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
    }
}
