/*
 * Chooses one of two Impl strategies by API level when the view is built, and hands every expand
 * or collapse request to it. Each constructor runs onInit right after the FrameLayout super call,
 * so the chosen Impl receives the constructed view itself as thiz.
 */
package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Expand/collapse arrow of an expandable list group. From Android 5 (API 21) the change is
 * animated with animated vector drawables; below it the end-state icon is shown at once.
 */
public class ExpandableItemIndicator extends FrameLayout {

    /**
     * Strategy contract: onInit runs once per view, and setExpandedState runs on each later
     * change.
     */
    abstract static class Impl {
        public abstract void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator thiz);

        public abstract void setExpandedState(boolean isExpanded, boolean animate);
    }

    /**
     * Every constructor sets this through onInit, so it is non-null once construction finishes.
     */
    private Impl mImpl;

    public ExpandableItemIndicator(Context context) {
        super(context);
        onInit(context, null, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit(context, attrs, defStyleAttr);
    }

    /**
     * attrs and defStyleAttr reach the Impl unchanged. The API-level branch runs once per view and
     * is never checked again.
     */
    private void onInit(Context context, AttributeSet attrs, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mImpl = new ExpandableItemIndicatorImplAnim();
        } else {
            mImpl = new ExpandableItemIndicatorImplNoAnim();
        }
        mImpl.onInit(context, attrs, defStyleAttr, this);
    }

    public void setExpandedState(boolean isExpanded, boolean animate) {
        mImpl.setExpandedState(isExpanded, animate);
    }
}
