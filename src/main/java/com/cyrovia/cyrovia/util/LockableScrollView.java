/*
 * Adds no behaviour to ScrollView. The three constructors only pass through, so the class can be
 * named in layout XML and inflated like a plain ScrollView.
 */
package com.cyrovia.cyrovia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The add-customer form's ScrollView.
 */
public class LockableScrollView extends ScrollView {

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
