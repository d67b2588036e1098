/*
 * Stand-in for the androidSimpleTooltip library (not served): a PopupWindow placed above or below
 * its anchor view, showing the given content layout (or the text) over a small arrow that points
 * at the anchor, with the Builder options this app calls.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Builder builder;
    private final PopupWindow popupWindow;
    private final View contentView;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        if (builder.contentLayoutRes != 0) {
            contentView = LayoutInflater.from(context).inflate(builder.contentLayoutRes, null, false);
        } else {
            TextView textView = new TextView(context);
            textView.setText(builder.text);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(builder.arrowColor);
            int padding = dp(context, 8);
            textView.setPadding(padding, padding, padding, padding);
            contentView = textView;
        }

        View arrow = new View(context);
        int arrowWidth = dp(context, 16);
        int arrowHeight = dp(context, 8);
        boolean above = builder.gravity == Gravity.TOP;
        Path path = new Path();
        if (above) {
            path.moveTo(0, 0);
            path.lineTo(arrowWidth, 0);
            path.lineTo(arrowWidth / 2f, arrowHeight);
        } else {
            path.moveTo(arrowWidth / 2f, 0);
            path.lineTo(arrowWidth, arrowHeight);
            path.lineTo(0, arrowHeight);
        }
        path.close();
        ShapeDrawable arrowDrawable = new ShapeDrawable(new PathShape(path, arrowWidth, arrowHeight));
        arrowDrawable.getPaint().setColor(builder.arrowColor);
        arrow.setBackground(arrowDrawable);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        if (!above) {
            container.addView(arrow, arrowParams);
        }
        container.addView(contentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (above) {
            container.addView(arrow, arrowParams);
        }

        popupWindow = new PopupWindow(container, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, builder.focusable);
        // A background is needed for outside touches to reach the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        // The animated option here only chooses the platform dialog window animation for opening
        // and closing, whereas the library's animated option keeps the shown tooltip moving in a
        // repeating float animation.
        popupWindow.setAnimationStyle(builder.animated ? android.R.style.Animation_Dialog : 0);
        popupWindow.setTouchInterceptor((v, event) -> {
            boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
                    || (event.getAction() == MotionEvent.ACTION_DOWN
                    && (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight()));
            if (outside) {
                if (builder.dismissOnOutsideTouch) {
                    dismiss();
                }
                // A modal tooltip keeps the touch from the screen below.
                return builder.modal;
            }
            if (builder.dismissOnInsideTouch && event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return false;
        });
    }

    public void show() {
        View anchor = builder.anchorView;
        View content = popupWindow.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int y = builder.gravity == Gravity.TOP
                ? location[1] - content.getMeasuredHeight()
                : location[1] + anchor.getHeight();
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) contentView.findViewById(id);
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private String text;
        private int arrowColor = Color.BLACK;
        private boolean animated;
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean modal;
        private int contentLayoutRes;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder contentView(int layoutRes) {
            this.contentLayoutRes = layoutRes;
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        /**
         * Nothing is checked here, so a missing anchor view only fails later in show, whereas the
         * library's build throws IllegalArgumentException when the context or the anchor view has
         * not been given.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
