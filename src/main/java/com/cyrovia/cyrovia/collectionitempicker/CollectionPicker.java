/*
 * Turns a list of Item objects into tappable TextView chips and lays them out in wrapped rows.
 * Callers hand over a list with setItems and then call drawItemView, which builds one chip per
 * Item in list order. onMeasure and onLayout apply the same wrap rule, so the size measured
 * matches where the chips are placed. A tap changes the Item object inside the list it was given,
 * so the caller's own list shows the new state.
 */
package com.cyrovia.cyrovia.collectionitempicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows Items as chips that flow left to right and wrap onto new lines. Tapping a chip toggles its
 * isSelected and tells the OnItemClickListener. setItems only stores the list; drawItemView
 * builds the chips.
 */
public class CollectionPicker extends ViewGroup {

    /**
     * Starts empty, so drawItemView before setItems builds no chips. It is the caller's own list
     * object, not a copy.
     */
    private List<Item> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Gap in pixels between chips on a line and also between lines.
     */
    private final int spacing;

    public CollectionPicker(Context context) {
        this(context, null);
    }

    public CollectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
    }

    /**
     * Nothing on screen changes until drawItemView runs; later edits to the same list show up on
     * the next drawItemView.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Unlike setItems, this removes the chips at once.
     */
    public void clearItems() {
        items = new ArrayList<>();
        removeAllViews();
    }

    public void drawItemView() {
        // Every old chip and its listener is dropped, so calling this twice does not duplicate
        // chips.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final Item item = items.get(i);
            // The index at build time is what the listener gets; it goes stale if the list changes
            // without another drawItemView.
            final int position = i;
            final TextView chip = new TextView(getContext());
            chip.setText(item.text);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            chip.setPadding(dp(12), dp(6), dp(12), dp(6));
            styleChip(chip, item.isSelected);
            chip.setOnClickListener(v -> {
                // The Item is flipped and the chip restyled before the listener runs, so the
                // listener sees the new state.
                item.isSelected = !item.isSelected;
                styleChip(chip, item.isSelected);
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(item, position);
                }
            });
            addView(chip);
        }
    }

    private void styleChip(TextView chip, boolean selected) {
        // Selected chips are filled with the primary colour and have white text; unselected ones
        // are white with primary text and outline.
        int primary = ContextCompat.getColor(getContext(), R.color.Primary);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(16));
        background.setStroke(dp(1), primary);
        background.setColor(selected ? primary : Color.WHITE);
        chip.setBackground(background);
        chip.setTextColor(selected ? Color.WHITE : primary);
    }

    private int dp(int value) {
        // The float result is truncated, e.g. 6dp at density 2.75 gives 16.5, stored as 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width gives no limit, so every chip stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST the free width keeps a single long chip from being wider than a line; height
            // is left open.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // x > 0 keeps the first chip on its line even when it is too wide. With maxWidth 300,
            // chips 120 wide and spacing 16, x is 136 and then 272, and 272 + 120 > 300 wraps the
            // third chip.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // Subtracting spacing leaves the gap after the last chip out of the width.
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last line adds its height but no spacing below it.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The wrap test must stay in step with onMeasure, or chips land outside the measured
        // height.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + width > maxRight) {
                y += lineHeight + spacing;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + width, y + child.getMeasuredHeight());
            x += width + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
