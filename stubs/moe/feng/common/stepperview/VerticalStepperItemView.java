/*
 * Stand-in for the MaterialStepperView library (not served): one step of a vertical stepper. It
 * shows a round step marker (its number, or the done icon once done) above the step's own child
 * views, which are shown only while the step is selected. Bound steps move the selection to the
 * next or previous step.
 */
package moe.feng.common.stepperview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerticalStepperItemView extends LinearLayout {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_SELECTED = 1;
    private static final int STATE_DONE = 2;

    private final TextView markerView;
    private final GradientDrawable markerBackground = new GradientDrawable();
    private int state = STATE_NORMAL;
    private int doneIconRes;
    private int stepNumber = 1;
    private VerticalStepperItemView prevStepper;
    private VerticalStepperItemView nextStepper;

    public VerticalStepperItemView(Context context) {
        this(context, null);
    }

    public VerticalStepperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        markerBackground.setShape(GradientDrawable.OVAL);
        markerView = new TextView(context);
        markerView.setGravity(Gravity.CENTER);
        markerView.setTextColor(Color.WHITE);
        markerView.setBackground(markerBackground);
        addView(markerView, new LayoutParams(size, size));
        updateViews();
    }

    /**
     * Child views from the layout come after the marker; they follow the step's state.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateViews();
    }

    public void setDoneIconResource(int doneIconRes) {
        this.doneIconRes = doneIconRes;
        updateViews();
    }

    /**
     * 0 normal, 1 selected, 2 done.
     */
    public void setState(int state) {
        this.state = state;
        updateViews();
    }

    /**
     * Selects the next bound step. Returns false when this is the last one.
     */
    public boolean nextStep() {
        if (nextStepper == null) {
            return false;
        }
        nextStepper.setState(STATE_SELECTED);
        return true;
    }

    /**
     * Clears this step and selects the previous bound step. Returns false when this is the first
     * one.
     */
    public boolean prevStep() {
        if (prevStepper == null) {
            return false;
        }
        setState(STATE_NORMAL);
        prevStepper.setState(STATE_SELECTED);
        return true;
    }

    /**
     * Links the steps in this order and numbers them from 1. If none is selected or done yet, the
     * first one is selected.
     */
    public static void bindSteppers(VerticalStepperItemView... steppers) {
        boolean started = false;
        for (int i = 0; i < steppers.length; i++) {
            steppers[i].prevStepper = i > 0 ? steppers[i - 1] : null;
            steppers[i].nextStepper = i < steppers.length - 1 ? steppers[i + 1] : null;
            steppers[i].stepNumber = i + 1;
            steppers[i].updateViews();
            started |= steppers[i].state != STATE_NORMAL;
        }
        if (!started && steppers.length > 0) {
            steppers[0].setState(STATE_SELECTED);
        }
    }

    private void updateViews() {
        if (state == STATE_DONE && doneIconRes != 0) {
            markerView.setText("");
            markerView.setCompoundDrawablesWithIntrinsicBounds(doneIconRes, 0, 0, 0);
        } else {
            markerView.setText(String.valueOf(stepNumber));
            markerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        markerBackground.setColor(state == STATE_NORMAL ? Color.GRAY : Color.rgb(0x3F, 0x51, 0xB5));
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(state == STATE_SELECTED ? View.VISIBLE : View.GONE);
        }
    }
}
