/*
 * Stand-in for the SweetAlertDialog library (not served): a small working dialog with the members
 * this app calls. Its layout is built in code: a warning or error sign, title, content, and a
 * cancel and a confirm button.
 */
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a plain Dialog in the constructor; the chained setters then show or hide the title,
 * content and cancel button (a null text hides each of them) and store the button listeners, which
 * replace each button's default close.
 */
public class SweetAlertDialog extends Dialog {

    public static final int ERROR_TYPE = 1;
    public static final int WARNING_TYPE = 2;

    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(24), dp(20), dp(24), dp(16));

        TextView signView = new TextView(context);
        signView.setText(alertType == ERROR_TYPE ? "\u2715" : "!");
        signView.setTextSize(36);
        signView.setTypeface(Typeface.DEFAULT_BOLD);
        signView.setTextColor(alertType == ERROR_TYPE ? Color.rgb(0xF2, 0x74, 0x74) : Color.rgb(0xF8, 0xBB, 0x86));
        signView.setGravity(Gravity.CENTER);
        root.addView(signView);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.rgb(0x57, 0x57, 0x57));
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextSize(15);
        contentView.setTextColor(Color.rgb(0x79, 0x79, 0x79));
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, dp(8), 0, 0);
        contentView.setVisibility(View.GONE);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, dp(16), 0, 0);

        cancelButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(v -> {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(this);
            } else {
                // With no cancel listener this calls cancel(), which also runs any
                // OnCancelListener. The library dismisses with an animation instead.
                cancel();
            }
        });
        buttons.addView(cancelButton);

        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(v -> {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            } else {
                dismiss();
            }
        });
        buttons.addView(confirmButton);
        root.addView(buttons);

        setContentView(root);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
