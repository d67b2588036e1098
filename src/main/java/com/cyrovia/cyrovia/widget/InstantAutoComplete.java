/*
 * Autocomplete field that can offer suggestions without a typed threshold. enoughToFilter always
 * approves, and gaining focus triggers a new filtering pass so the suggestion list can appear as
 * soon as the field is focused.
 */
package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class InstantAutoComplete extends AppCompatAutoCompleteTextView {
    public InstantAutoComplete(Context context) {
        super(context);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean enoughToFilter() {
        // Any text length qualifies, including empty, so filtering is never held back by the usual
        // minimum-characters threshold.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // getFilter is null until a filterable adapter is set, and performFiltering passes the
        // text to that filter. Empty text is filtered as it is; non-empty text is filtered with a
        // single space instead of the current input.
        if (focused && getFilter() != null) {//for refilter
            if (TextUtils.isEmpty(getText())) {
                performFiltering(getText(), 0);
            } else {
                performFiltering(" ", 0);
            }

        }
    }
}
