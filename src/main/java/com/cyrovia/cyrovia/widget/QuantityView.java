/*
 * Plus/minus counter that keeps its count only in its text view. Each tap parses the displayed
 * text, writes back the new whole number and tells the QuantityViewListener what happened. Going
 * up from 0 reports onAdd, going down to 0 reports onRemove, other steps report onQunatityChange
 * with the new value, and minus at 0 does nothing. setCallback must be called before any tap,
 * because the listener is used without a null check.
 */
package com.cyrovia.cyrovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrovia.cyrovia.R;

public class QuantityView extends LinearLayout {
    private ImageView plus, minus;
    private TextView tvQuatity;

    private QuantityViewListener callback;

    public void setCallback(QuantityViewListener callback) {
        this.callback = callback;
    }

    public QuantityView(Context context) {
        super(context);
        initView();
    }

    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QuantityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setQuantity(Float quantity) {
        // Only the integer part is shown, so 2.7 displays as "2"; quantity must not be null.
        tvQuatity.setText("" + quantity.intValue());
    }


    private void initView() {
        inflate(getContext(), R.layout.view_quantity, this);
        CardView cardRoot = findViewById(R.id.card_root);
        plus = findViewById(R.id.plus);
        tvQuatity = findViewById(R.id.tv_quatity);
        minus = findViewById(R.id.minus);
        plus.setOnClickListener(v -> changeQuantity(true));
        minus.setOnClickListener(v -> changeQuantity(false));

    }

    private void changeQuantity(boolean isPlus) {


        // The displayed text is the only stored count, so it must already hold a number (from the
        // layout or from setQuantity) before the first tap.
        Float quantity = Float.parseFloat(tvQuatity.getText().toString());

        if (isPlus) {
            if (quantity == 0) {
                callback.onAdd();
                tvQuatity.setText("" + (quantity.intValue() + 1));

            } else {
                // The listener gets the float value while the text shows the integer: from 2.5,
                // the listener receives 3.5 but "3" is displayed.
                callback.onQunatityChange(quantity + 1);
                tvQuatity.setText("" + (quantity.intValue() + 1));

            }
        } else {
            // At exactly 1, minus reports removal instead of a change. The count never drops below
            // 0, because the next branch skips 0.
            if (quantity==1){
                callback.onRemove();
                tvQuatity.setText("" + (quantity.intValue() - 1));
            }else if (quantity!=0){
                // Here the text is updated before the listener runs, whereas the other branches
                // call the listener first.
                tvQuatity.setText("" + (quantity.intValue() - 1));
                callback.onQunatityChange(quantity - 1);
            }

        }


    }

    public interface QuantityViewListener {
        void onQunatityChange(Float quantity);

        void onAdd();

        void onRemove();

    }

}
