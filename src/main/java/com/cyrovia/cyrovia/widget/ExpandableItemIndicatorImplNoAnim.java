/*
 * Non-animated strategy for ExpandableItemIndicator. It inflates the same layout as the animated
 * variant, and setExpandedState ignores its animate flag, always showing the less icon when
 * expanded and the more icon when collapsed. onInit must be called first, because it assigns the
 * image view that setExpandedState writes to.
 */
package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyrovia.cyrovia.R;

class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr,
                       ExpandableItemIndicator view) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View childView = inflater.inflate(R.layout.widget_expandable_item_indicator, view, true);
        mImageView = childView.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean isExpanded, boolean animate) {

        int resId = (isExpanded)
                ? R.drawable.ic_expand_less
                : R.drawable.ic_expand_more;

        mImageView.setImageResource(resId);

    }

}
