/*
 * A product row view that switches between an unchecked look (circular icon, white background) and
 * a checked look (tick icon, grey background) whenever its checked state is set. Both constructors
 * inflate a row layout into this view and look up the same three child ids, which setChecked then
 * uses. Checking plays a flip animation on the tick view and swaps the icons when it ends, while
 * unchecking restores the plain look at once.
 */
package com.cyrovia.cyrovia.CheckAblePackageView;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.R;

import java.util.ArrayList;
import java.util.List;

public class CheckableRowItemProduct extends LinearLayout implements Checkable {
    private Boolean checked = null;
    private final Context context;
    private final View linear_row;
    private final AppCompatImageView circular_image, tick_image;
    private final LinearLayout linearLayout;
    public static String product_name;
    public static int check_anim_once = 0;
    public static List<Integer> positions = new ArrayList<>();

    /**
     * The boolean only selects this overload, which inflates list_item_product1 instead of the
     * list_item_product_cable layout used by the other constructor.
     */
    public CheckableRowItemProduct(Context context, boolean from_confirm_order) {
        super(context);
        this.context = context;
        // With attachToRoot true the layout is added as a child of this view and the call returns
        // this view, so the findViewById lookups below search the inflated children.
        linear_row = LayoutInflater.from(context).inflate(R.layout.list_item_product1, this, true);
        circular_image = linear_row.findViewById(R.id.list_item_icon_product);
        tick_image = linear_row.findViewById(R.id.list_item_tick);
        linearLayout = linear_row.findViewById(R.id.linear_layout_prod);
    }


    public CheckableRowItemProduct(Context context) {
        super(context);
        this.context = context;
        linear_row = LayoutInflater.from(context).inflate(R.layout.list_item_product_cable, this, true);
        circular_image = linear_row.findViewById(R.id.list_item_icon_product);
        tick_image = linear_row.findViewById(R.id.list_item_tick);
        linearLayout = linear_row.findViewById(R.id.linear_layout_prod);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean newCheckedState) {
        checked = newCheckedState;
        if (isChecked()) {
            // The flip animator is loaded fresh on each check and runs on the tick view for 300
            // ms, while the icon swap waits for the animation's end callback.
            ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.
                    loadAnimator(context, R.animator.rotate_animation_flip_three_d);
            animator.setTarget(tick_image);
            animator.setDuration(300);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // If the row was unchecked while the flip was running, the else branch has
                    // already restored the unchecked look, so this late callback must not
                    // overwrite it.
                    if (!isChecked()) return;
                    circular_image.setVisibility(GONE);
                    tick_image.setVisibility(VISIBLE);
                    tick_image.setImageResource(R.drawable.tick_mark_rotate);
                }
            });
            // The grey background is applied right away, before the animation finishes.
            linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
        } else {
            // Unchecking swaps back immediately without animation and hides the tick so only the
            // circular icon shows.
            circular_image.setVisibility(VISIBLE);
            tick_image.setVisibility(GONE);
            linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

    }


    @Override
    public void toggle() {
    }

    @Override
    public int getId() {
        return super.getId();
    }

}
