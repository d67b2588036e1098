/*
 * A PagerSnapHelper does the snapping. On every layout and scroll step the view re-runs the
 * transformer over the attached children. When scrolling comes to rest, or after the first layout
 * of a new adapter, it asks the snap helper for the centred child. It tells the listeners only
 * when that child's adapter position differs from currentPosition.
 */
package com.cyrovia.cyrovia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list that always comes to rest with one item centred (the current item). Items are
 * scaled by the item transformer as they scroll, and the listeners hear of each new current item,
 * including the first one after the adapter is laid out.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener {
        void onCurrentItemChanged(@Nullable ViewHolder viewHolder, int adapterPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    private ScaleTransformer itemTransformer;
    /**
     * The last position reported to the listeners. NO_POSITION means none has been reported yet,
     * so the next layout posts a report.
     */
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(@NonNull Context context) {
        super(context);
        init();
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Each constructor sets this layout manager, and the snap helper uses it to find the
        // centred view.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    public void addOnItemChangedListener(OnItemChangedListener listener) {
        onItemChangedListeners.add(listener);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Reset so that the new adapter's first item is reported even when its position matches
        // the old one.
        currentPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Applied after the children are placed, so newly bound items are scaled before they are
        // drawn.
        applyItemTransformer();
        if (currentPosition == NO_POSITION) {
            // Posted, so listeners may change other views without doing so during a layout pass.
            post(this::notifyCurrentItem);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformer();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reporting only at rest means a fling past several items reports just the item it stops
        // on.
        if (state == SCROLL_STATE_IDLE) {
            notifyCurrentItem();
        }
    }

    private void notifyCurrentItem() {
        View centreView = snapHelper.findSnapView(getLayoutManager());
        if (centreView == null) {
            return;
        }
        int position = getChildAdapterPosition(centreView);
        // Repeats are skipped: settling again on the same item calls no listener.
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        ViewHolder viewHolder = getChildViewHolder(centreView);
        // Listeners are called in the order they were added.
        for (OnItemChangedListener listener : onItemChangedListeners) {
            listener.onCurrentItemChanged(viewHolder, position);
        }
    }

    private void applyItemTransformer() {
        if (itemTransformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unmeasured child would give an infinite position, so it is skipped until it has a
            // width.
            if (child.getWidth() == 0) {
                continue;
            }
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            // Example: a view 1000 wide has its centre at 500. A 400-wide child spanning 600 to
            // 1000 has its centre at 800, so its position is (800 - 500) / 400 = 0.75.
            itemTransformer.transformItem(child, (childCentre - centre) / child.getWidth());
        }
    }
}
