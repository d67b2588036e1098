/*
 * Plain LinearLayout with its three standard constructors, an empty package-private init and a
 * no-argument OnCheckChangeListener interface. No layout or check logic is added here.
 */
package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FajRadioGroup extends LinearLayout {
    public FajRadioGroup(Context context) {
        super(context);

    }

    public FajRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FajRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void init() {

    }

    public interface OnCheckChangeListener {
        void onCheckChange();
    }
}
