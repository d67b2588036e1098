/*
 * Draws a translucent circle that grows over a host view, then calls a callback when it finishes.
 * The host passes each touch to touch() to record the press point, calls start() from its click
 * handling, and calls draw() from its onDraw. On every frame the animator updates the radius and
 * invalidates the host.
 */
package com.cyrovia.cyrovia.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The ripple RippleView and RippleTextView draw: it grows from the touched point over the view
 * when it is clicked, then runs the view's end action.
 */
public class Ripple {

    private static final long RIPPLE_DURATION = 300;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View view;
    /**
     * -1 means no touch point is recorded. start() then uses the view centre, and the end listener
     * resets both values to -1.
     */
    private float rippleX = -1;
    private float rippleY = -1;
    private float rippleRadius = 0;
    private ValueAnimator rippleAnimator;

    public Ripple(View view) {
        this.view = view;
        // White at alpha 60 of 255, so the content beneath stays visible.
        ripplePaint.setColor(Color.argb(60, 255, 255, 255));
        // Makes the host clickable so its touches lead to the click that starts the ripple.
        view.setClickable(true);
    }

    public void touch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
        }
    }

    public void start(Runnable onEnd) {
        // A click while a ripple is running is ignored completely: no second ripple and no onEnd
        // call for that click.
        if (rippleAnimator != null && rippleAnimator.isRunning()) {
            return;
        }
        // A click without a touch (keyboard, accessibility) ripples from the centre.
        if (rippleX < 0 || rippleY < 0) {
            rippleX = view.getWidth() / 2f;
            rippleY = view.getHeight() / 2f;
        }
        // The final radius is the view's diagonal. For a 300 by 400 view that is 500, enough to
        // cover the whole view from any point inside it.
        rippleAnimator = ValueAnimator.ofFloat(0, (float) Math.hypot(view.getWidth(), view.getHeight()));
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.addUpdateListener(animation -> {
            rippleRadius = (float) animation.getAnimatedValue();
            view.invalidate();
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting here makes the next draw() paint nothing and lets the next click
                // choose a fresh point.
                rippleRadius = 0;
                rippleX = -1;
                rippleY = -1;
                view.invalidate();
                onEnd.run();
            }
        });
        rippleAnimator.start();
    }

    public void draw(Canvas canvas) {
        // The radius is 0 before start and after the end, so nothing is drawn then.
        if (rippleRadius > 0) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        }
    }
}
