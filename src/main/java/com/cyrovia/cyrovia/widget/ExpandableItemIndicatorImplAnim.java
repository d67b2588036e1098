/*
 * Animated strategy for ExpandableItemIndicator. It inflates an image view into the indicator and
 * swaps that view's drawable when the state changes. With animate set, it loads the matching
 * transition drawable and starts it; without it, it shows the static end-state icon. onInit must
 * run first, because it assigns the image view that setExpandedState uses.
 */
package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyrovia.cyrovia.R;

class ExpandableItemIndicatorImplAnim extends ExpandableItemIndicator.Impl {
    private AppCompatImageView mImageView;

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, ExpandableItemIndicator view) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot true, inflate returns the indicator itself, so the lookup below
        // searches the whole indicator.
        View childView = inflater.inflate(R.layout.widget_expandable_item_indicator, view, true);
        mImageView = childView.findViewById(R.id.image_view);
    }

    @Override
    public void setExpandedState(boolean isExpanded, boolean animate) {
        if (animate) {
            int nextResId = (isExpanded)
                    ? R.drawable.ic_expand_more_to_expand_less
                    : R.drawable.ic_expand_less_to_expand_more;

            mImageView.setImageResource(nextResId);
            ((Animatable) mImageView.getDrawable()).start();
        } else {
            int resId = (isExpanded)
                    ? R.drawable.ic_expand_less
                    : R.drawable.ic_expand_more;

            mImageView.setImageResource(resId);
        }
    }
}
