/*
 * Sends its touches and clicks to a Ripple and paints the ripple over the text. The completion
 * listener fires when the ripple animation ends, not at the moment of the click.
 */
package com.cyrovia.cyrovia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that draws a ripple from the touched point when clicked and calls its
 * OnRippleCompleteListener once the ripple has finished.
 */
public class RippleTextView extends AppCompatTextView {

    /**
     * The field initializer runs after the TextView super constructor, so the Ripple receives an
     * already constructed view.
     */
    private final Ripple ripple = new Ripple(this);
    private OnRippleCompleteListener onRippleCompleteListener;

    public interface OnRippleCompleteListener {
        void onComplete(RippleTextView rippleTextView);
    }

    public RippleTextView(Context context) {
        super(context);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onRippleCompleteListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only records the down point. Returning super's result keeps normal click detection.
        ripple.touch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Ordinary click listeners run first, and the completion listener follows 300 ms later
        // when the ripple ends. A click during a running ripple still reaches the click listeners
        // but produces no completion call.
        boolean handled = super.performClick();
        ripple.start(() -> {
            if (onRippleCompleteListener != null) {
                onRippleCompleteListener.onComplete(this);
            }
        });
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is drawn after the text so it lies on top of it.
        super.onDraw(canvas);
        ripple.draw(canvas);
    }
}
