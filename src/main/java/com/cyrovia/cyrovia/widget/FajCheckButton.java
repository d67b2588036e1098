/*
 * Card-backed selectable button. Checking shows a tick, turns the text white and fades the card
 * from light gray to checkedColor over 400 ms; unchecking reverses this. A click can only check,
 * never uncheck. Deselection comes from CheckObserver, which groups buttons by view id. When one
 * button in the group becomes checked, the observer unchecks all the others and then reports the
 * checked button to its OnCheckChange, giving radio-button behavior.
 */
package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.R;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class FajCheckButton extends FrameLayout implements Checkable, View.OnClickListener {
    private boolean isChecked = false;
    private String text = "";
    private int checkedColor = Color.WHITE;
    private int textColor = Color.BLACK;
    private TextView textView;
    private CylindricalCardView card;
    private CheckObserver checkObserver;

    public FajCheckButton(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public FajCheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public FajCheckButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    /**
     * Private, so an observer can only be attached through CheckObserver.addCheckButton.
     */
    private void setCheckObserver(CheckObserver checkObserver) {
        this.checkObserver = checkObserver;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    private void init(AttributeSet attrs, int defStyle, int css) {
        // Attributes by index: 0 is the text, 1 the initial checked state, 2 the checked color
        // (defaulting to PrimaryDark) and 3 the text color (defaulting to black). attrs is null
        // for the code-only constructor, so the defaults apply.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FajCheckButton, defStyle, css);

        checkedColor = typedArray.getColor(2, ContextCompat.getColor(getContext(), R.color.PrimaryDark));
        textColor = typedArray.getColor(3, ContextCompat.getColor(getContext(), R.color.black));
        isChecked = typedArray.getBoolean(1, false);
        text = typedArray.getString(0);
        typedArray.recycle();
        inflate(getContext(), R.layout.view_faj_check, this);
        textView = findViewById(R.id.textView);


        card = findViewById(R.id.card);
        textView.setText(text);
        textView.setTextColor(textColor);

        // The initial checked state is drawn directly, without animation or notification, since no
        // observer can be attached yet.
        if (isChecked) {
            textView.setTextColor(Color.WHITE);
            card.setCardBackgroundColor(checkedColor);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
        }
        setOnClickListener(this);
    }

    public void refreshView() {
        card.post(new Runnable() {
            @Override
            public void run() {
                int h = getMeasuredHeight();
                int r = h / 2;

                // Like CylindricalCardView, this only forces square, unclipped corners; the
                // computed half height is not applied.
                card.setRadius(0);
                card.setClipToOutline(false);
                card.setClipChildren(false);

            }
        });
    }

    private void changeColorAnimation() {


        ValueAnimator valueAnimator;
        if (isChecked) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
            textView.setTextColor(Color.WHITE);
            // The fade always starts from the fixed light gray, not from the card's current color.
            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), R.color.light_gray), checkedColor);

        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView.setTextColor(textColor);
            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), checkedColor, ContextCompat.getColor(getContext(), R.color.light_gray));

        }
        // ArgbEvaluator blends each color channel separately, so at 200 ms every channel is
        // halfway between the two end colors.
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(animation -> {
            card.setCardBackgroundColor((Integer) animation.getAnimatedValue());
        });
        valueAnimator.start();


    }

    public void setText(String text) {
        refreshView();
        textView.setText(text);
    }

    public void setText(int text) {
        refreshView();
        textView.setText(text);
    }


    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextColorRes(int color) {
        textView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        // Only a change to true notifies the observer. The observer then calls setChecked(false)
        // on the others, which cannot recurse. Every other button, even one already unchecked,
        // still replays the fade to light gray, and checking an already checked button notifies
        // again.
        if (checkObserver != null && isChecked) {
            checkObserver.onCheckChange(this);
        }
        refreshView();
        changeColorAnimation();
    }

    @Override
    public void toggle() {
        // Only flips the flag: there is no color change, tick update or observer call.
        isChecked = !isChecked;
    }

    @Override
    public void onClick(View v) {
        // A click on a checked button does nothing, so a click alone cannot clear a selection.
        if (!isChecked) {
            setChecked(true);

        }

    }

    public static class CheckObserver {
        /**
         * Buttons are keyed by view id, so two buttons with the same id (for example, both without
         * an id) replace each other. The replaced button keeps its observer reference, so checking
         * it still unchecks the others, but it is no longer unchecked itself.
         */
        SparseArray<FajCheckButton> fajCheckButtonList = new SparseArray<>();
        OnCheckChange callback;

        public CheckObserver(OnCheckChange callback) {
            this.callback = callback;
        }

        public void addCheckButton(FajCheckButton fajCheckButton) {
            fajCheckButton.setCheckObserver(this);
            fajCheckButtonList.put(fajCheckButton.getId(), fajCheckButton);
        }

        void onCheckChange(FajCheckButton checkButton) {
            for (int i = 0; i < fajCheckButtonList.size(); i++) {
                if (fajCheckButtonList.valueAt(i) != checkButton) {
                    fajCheckButtonList.valueAt(i).setChecked(false);
                }
            }
            if (callback != null) {
                // The callback runs after the others have been unchecked, so the group already
                // shows a single selection.
                callback.onChange(checkButton);

            }
        }


        public interface OnCheckChange {
            void onChange(FajCheckButton checkButton);
        }
    }
}
