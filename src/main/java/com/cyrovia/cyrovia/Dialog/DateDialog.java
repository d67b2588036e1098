/*
 * Shows a title-less date-picker dialog with a transparent window and hands the picked dates,
 * formatted by format_date_db, to an OnDateUpdate callback. With idValue 14 a single picker is
 * shown, and its date is passed as both the from date and the to date. Any other value uses the
 * from and to pickers. The dialog closes only after the callback has run. A ParseException is
 * logged, skips the callback and leaves the dialog open.
 */
package com.cyrovia.cyrovia.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.widget.DateView;
import com.cyrovia.cyrovia.widget.TouchEffectTextView;

import java.text.ParseException;

public class DateDialog extends Dialog {

    /**
     * Selects the layout mode; only the value 14 is treated specially.
     */
    private final int idValue;
    private final OnDateUpdate callback;
    private DateView dvtodate,dvfromdate,dv_from_date1;

    public DateDialog(@NonNull Context context, OnDateUpdate callback,int idValue) {
        super(context);
        this.callback = callback;
        this.idValue=idValue;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_date_picker);
        TouchEffectTextView tvUpdate = findViewById(R.id.tv_update);
        dvtodate = findViewById(R.id.dv_to_date);
        dvfromdate = findViewById(R.id.dv_from_date);
        dv_from_date1 = findViewById(R.id.dv_from_date1);
        CardView cvFromDate1=findViewById(R.id.cv_from_date1);
        CardView cvFromDate=findViewById(R.id.cv_from_date);
        // id 14 shows a single date picker instead of a from/to range
        if (idValue==14) {
            dvfromdate.setVisibility(View.GONE);
            dvtodate.setVisibility(View.GONE);
            dv_from_date1.setVisibility(View.VISIBLE);
            cvFromDate1.setVisibility(View.VISIBLE);
            cvFromDate.setVisibility(View.GONE);
        }

        tvUpdate.setOnClickListener((v) -> {
            try {
                if (idValue==14) {
                    callback.onUpdate(this.dv_from_date1.getDateGeneral().format_date_db(),
                            this.dv_from_date1.getDateGeneral().format_date_db());
                }else {
                    callback.onUpdate(this.dvfromdate.getDateGeneral().format_date_db(),
                            this.dvtodate.getDateGeneral().format_date_db());
                }
                dismiss();
            } catch (ParseException e) {
                Log.d("Exception", e.toString());
            }
        });
    }

    /**
     * Both arguments are date strings in the format_date_db form.
     */
    public interface OnDateUpdate {
        void onUpdate(String fromDate, String toDate);
    }
}
