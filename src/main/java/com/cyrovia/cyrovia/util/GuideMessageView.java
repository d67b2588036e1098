/*
 * A vertical LinearLayout that paints a rounded rectangle in the colour passed to setColor. Inside
 * it stacks a hand icon, a title, a content text and a "next" text button. Setters restyle the
 * texts, and startAnimation makes the hand pulse. rotateHandDown moves the flipped hand below the
 * other children, rotateHandUp restores it to the top, and both attach the click listener to the
 * next button.
 */
package com.cyrovia.cyrovia.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrovia.cyrovia.R;

public class GuideMessageView extends LinearLayout {
    private float density;
    private final ImageView imgHand;
    private Paint mPaint;
    private RectF mRect;
    private TextView mTitleTextView;
    private TextView mContentTextView;
    private TextView nxtButton;
    private int[] location = new int[2];

    private void setOnNextClickListner(View.OnClickListener listener) {
        this.nxtButton.setOnClickListener(listener);
    }

    /**
     * A null title detaches the title view rather than blanking it; only rotateHandUp adds it
     * back.
     */
    public void setTitle(String title) {
        if (title == null) {
            removeView(this.mTitleTextView);
        } else {
            this.mTitleTextView.setText(title);
        }
    }

    public void hideNextButton() {
        this.nxtButton.setVisibility(View.GONE);
    }

    public TextView getmTitleTextView() {
        return this.mTitleTextView;
    }

    public void setContentText(String s) {
        this.mContentTextView.setText(s);
    }

    public void setContentSpan(Spannable s) {
        this.mContentTextView.setText(s);
    }

    public void setContentTypeFace(Typeface typeFace) {
        this.mContentTextView.setTypeface(typeFace);
    }

    public void setTitleTypeFace(Typeface typeFace) {
        this.mTitleTextView.setTypeface(typeFace);
    }

    /**
     * Unit 2 is scaled pixels, whereas the constructor's defaults use unit 1, density-independent
     * pixels.
     */
    public void setTitleTextSize(int sp) {
        this.mTitleTextView.setTextSize(2, sp);
    }

    public void setContentTextSize(int sp) {
        this.mContentTextView.setTextSize(2, sp);
    }

    GuideMessageView(Context ctxt) {
        super(ctxt);
        this.density = ctxt.getResources().getDisplayMetrics().density;
        // A LinearLayout skips onDraw by default, so without this call the background rectangle
        // would never paint.
        setWillNotDraw(false);
        this.mRect = new RectF();
        this.mPaint = new Paint(1);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Layer type 1 is a software layer, so this view draws into a software bitmap instead of
        // using hardware acceleration.
        setLayerType(1, null);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(17);
        // Padding is 10 dp on most sides and 3 dp on the side facing a neighbouring child; at
        // density 2.0 that gives 20 and 6 pixels.
        int p = (int) (10.0f * this.density);
        int p2 = (int) (3.0f * this.density);
        this.imgHand = new ImageView(ctxt);
        this.imgHand.setPadding(p, p, p, p2);
        this.imgHand.setImageResource(R.drawable.ic_intro_hand);
        // Each child is sized -2 by -2, which is wrap content in both directions, and gravity 17
        // centres content.
        addView(this.imgHand, new LayoutParams(-2, -2));
        this.mTitleTextView = new TextView(ctxt);
        this.mTitleTextView.setPadding(p, p, p, p2);
        this.mTitleTextView.setGravity(17);
        this.mTitleTextView.setTextSize(1, 18.0f);
        this.mTitleTextView.setTextColor(Color.BLACK);
        addView(this.mTitleTextView, new LayoutParams(-2, -2));
        this.mContentTextView = new TextView(ctxt);
        this.mContentTextView.setTextColor(Color.BLACK);
        this.mContentTextView.setTextSize(1, 14.0f);
        this.mContentTextView.setPadding(p, p2, p, p);
        this.mContentTextView.setGravity(17);
        addView(this.mContentTextView, new LayoutParams(-2, -2));
        this.nxtButton = new TextView(ctxt);
        this.nxtButton.setTextColor(Color.WHITE);
        this.nxtButton.setBackgroundColor(ctxt.getResources().getColor(R.color.PrimaryDark));
        this.nxtButton.setTextSize(1, 18.0f);
        this.nxtButton.setPadding(p, p2, p, p);
        this.nxtButton.setGravity(17);
        this.nxtButton.setText(R.string.next);
        addView(this.nxtButton, new LayoutParams(-2, -2));
    }

    public void setColor(int color) {
        this.mPaint.setAlpha(255);
        this.mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getLocationOnScreen(this.location);
        // The rectangle spans the canvas inset by this view's padding, with 15-pixel corner radii.
        // Children draw after onDraw, so the rectangle sits behind them.
        this.mRect.set(getPaddingLeft(), getPaddingTop(), canvas.getWidth() - getPaddingRight(), canvas.getHeight() - getPaddingBottom());
        canvas.drawRoundRect(this.mRect, 15.0f, 15.0f, this.mPaint);
    }

    /**
     * Each call builds and starts a new animator that scales the hand to 1.2 and back every 300
     * ms, repeating without end in reverse mode.
     */
    public void startAnimation() {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this.imgHand, PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f));
        anim.setRepeatCount(-1);
        anim.setRepeatMode(2);
        anim.setDuration(300);
        anim.start();
    }

    public void rotateHandDown(View.OnClickListener onClickListener) {
        // Removing and re-adding the hand moves it last, so the order becomes title, content,
        // button, hand, with the icon turned 180 degrees.
        removeView(this.imgHand);
        this.imgHand.setRotation(180.0f);
        addView(this.imgHand, new LayoutParams(-2, -2));
        setOnNextClickListner(onClickListener);
    }

    public void rotateHandUp(View.OnClickListener onClickListener) {
        // Clearing and re-adding all four children restores the original order and brings back a
        // title removed by setTitle(null).
        removeAllViews();
        this.imgHand.setRotation(0.0f);
        addView(this.imgHand, new LayoutParams(-2, -2));
        addView(this.mTitleTextView, new LayoutParams(-2, -2));
        addView(this.mContentTextView, new LayoutParams(-2, -2));
        addView(this.nxtButton, new LayoutParams(-2, -2));
        setOnNextClickListner(onClickListener);
    }
}
