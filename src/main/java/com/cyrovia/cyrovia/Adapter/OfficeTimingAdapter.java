/*
 * Lists office opening hours per day in one of two modes, chosen by which constructor is used.
 * Read-only mode shows today's row alone, with an arrow that expands the list to all days starting
 * from today and informs the OnShowAllClick callback. Edit mode shows every day with an on/off
 * switch and two time buttons that open a TimePickerDialog. Edits are written back into the
 * OfficeTimingModel objects of the held list as "from To to" text, and getUpdatedList hands that
 * same list back. Every getView inflates a new row rather than reusing convertView.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.OfficeTimingModel;

import java.util.Calendar;
import java.util.List;

public class OfficeTimingAdapter extends BaseAdapter {

    private final Activity activity;
    private List<OfficeTimingModel> list;
    /**
     * Only the read-only constructor sets this. It is called after each expand or collapse
     * animation.
     */
    private OnShowAllClick callback;
    /**
     * Read-only mode state: false shows just today's row and true shows all rows. Tapping row 0
     * flips it.
     */
    private boolean showAll = false;
    private boolean isEdit = false;

    public OfficeTimingAdapter(Activity activity, List<OfficeTimingModel> list, OnShowAllClick callback) {
        this.activity = activity;
        this.list = list;
        this.callback = callback;
    }

    public OfficeTimingAdapter(Activity activity, List<OfficeTimingModel> list, boolean isEdit) {
        this.activity = activity;
        this.list = list;
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        // Edit mode shows every entry. Read-only mode shows one row while collapsed and every
        // entry once expanded.
        return !isEdit ? showAll ? list.size() : 1 : list.size();
    }

    /**
     * Replaces the held list and redraws, so later edits go into the new list's items.
     */
    public void setUpdateList(List<OfficeTimingModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the list whose items the switch and time pickers have edited in place, so it carries
     * any changes made in the rows.
     */
    public List<OfficeTimingModel> getUpdatedList() {
        return list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isEdit) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_office_time_edit, parent, false);
            TextView tv_day = view.findViewById(R.id.tv_day);
            LinearLayout ll_time = view.findViewById(R.id.ll_time);
            SwitchCompat switch_status = view.findViewById(R.id.switch_status);
            TextView btn_time_from = view.findViewById(R.id.btn_time_from);
            TextView btn_time_to = view.findViewById(R.id.btn_time_to);

            tv_day.setText(list.get(position).getDay());
            String[] timings;
            // The stored time is "from To to" text. Splitting "9 : 0 AM To 6 : 30 PM" on "To"
            // gives "9 : 0 AM " and " 6 : 30 PM", and the pieces are shown with their spaces kept.
            // Text with no "To", such as "close", gives a single element.
            timings = list.get(position).getTime().split("To");
            if (timings.length > 0 && !timings[0].equalsIgnoreCase("close")) {
                if (!timings[0].isEmpty()) {
                    btn_time_from.setText(timings[0]);
                }
                if (timings.length >= 2) {
                    btn_time_to.setText(timings[1]);
                }
            } else {
                switch_status.setChecked(false);
                ll_time.setVisibility(View.INVISIBLE);
            }
            // This check runs after the split and decides the final switch state. An empty time
            // or the closed marker means closed, and any other text turns the switch on.
            if (list.get(position).getTime() == null || list.get(position).getTime().isEmpty() || timings[0].equalsIgnoreCase("close")) {
                switch_status.setChecked(false);
                ll_time.setVisibility(View.INVISIBLE);
            } else {
                switch_status.setChecked(true);
                ll_time.setVisibility(View.VISIBLE);
            }
            // The listener is attached only after the switch state has been set above, so those
            // initial setChecked calls do not fire it and rewrite the stored time. Turning the
            // switch on stores the trimmed button texts joined by " To ". Turning it off stores an
            // empty string, which the check above later reads as closed.
            switch_status.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    ll_time.setVisibility(View.VISIBLE);
                    list.get(position).setTime(btn_time_from.getText().toString().trim() + " To " + btn_time_to.getText().toString().trim());
                } else {
                    ll_time.setVisibility(View.INVISIBLE);
                    list.get(position).setTime("");
                }
            });
            // The picker hour is 0 to 23. Hours 12 and above are labelled PM on a 12-hour clock,
            // so 18:05 shows "6 : 5 PM". Hours below 12 are labelled AM, with hour 0 shown as 12,
            // and minutes are not zero-padded.
            btn_time_from.setOnClickListener(view1 -> {
                // After a pick, both button texts are joined again, so the stored time always
                // holds the current from and to values. The picker opens at the current time in
                // 12-hour mode.
                new TimePickerDialog(activity, (timePicker, i, i1) -> {
                    String showtime = "";
                    if (i >= 12) {
                        showtime = (i > 12 ? i - 12 : i) + " : " + i1 + " PM";
                        btn_time_from.setText(showtime);
                    } else {
                        showtime = (i == 0 ? 12 : i) + " : " + i1 + " AM";
                        btn_time_from.setText(showtime);
                    }
                    list.get(position).setTime(btn_time_from.getText().toString().trim() + " To " + btn_time_to.getText().toString().trim());
                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), false).show();
            });
            // Mirrors the from-button handler. It updates the to-button and then stores both texts
            // joined by " To ".
            btn_time_to.setOnClickListener(view12 -> {
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        String showtime = "";
                        if (i >= 12) {
                            showtime = (i > 12 ? i - 12 : i) + " : " + i1 + " PM";
                            btn_time_to.setText(showtime);
                        } else {
                            showtime = (i == 0 ? 12 : i) + " : " + i1 + " AM";
                            btn_time_to.setText(showtime);
                        }
                        list.get(position).setTime(btn_time_from.getText().toString().trim() + " To " + btn_time_to.getText().toString().trim());
                    }
                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), false).show();
            });
            return view;
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_office_time, parent, false);
            TextView tv_day = view.findViewById(R.id.tv_day);
            TextView tv_time = view.findViewById(R.id.tv_time);
            ImageView iv_show_hide = view.findViewById(R.id.iv_show_hide);

            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index is 0 to 6. The list
            // is therefore read as seven entries with Sunday first. While collapsed, the single
            // row shows today's entry.
            int index = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            if (showAll) {
                iv_show_hide.setRotation(180);
                // Expanded rows start at today and wrap past Saturday. On a Thursday index is 4,
                // so position 3 gives 7, which wraps to 0, the Sunday entry.
                index = index + position;
                if (index > 6) index = index - 7;
            } else {
                iv_show_hide.setRotation(0);
            }
            OfficeTimingModel item = list.get(index);
            if (position == 0) {
                iv_show_hide.setVisibility(View.VISIBLE);
            } else {
                iv_show_hide.setVisibility(View.INVISIBLE);
            }
            if (position == 0) {
                // Only the first row toggles. The arrow turns first, and the end action then flips
                // showAll, redraws (getCount switches between 1 and every entry) and calls the
                // callback.
                view.setOnClickListener(v -> {
                    if (showAll) {
                        iv_show_hide.animate().rotation(0).withEndAction(() -> {
                            showAll = !showAll;
                            notifyDataSetChanged();
                            callback.onShowAllClick();
                        }).start();
                    } else {
                        iv_show_hide.animate().rotation(180).withEndAction(() -> {
                            showAll = !showAll;
                            notifyDataSetChanged();
                            callback.onShowAllClick();
                        }).start();
                    }
                });
            }
            tv_day.setText(item.getDay());
            // An empty time is shown as the closed string in dark red. Any other text is shown as
            // it is, in black.
            if (!item.getTime().isEmpty()) {
                tv_time.setText(item.getTime());
                tv_time.setTextColor(ContextCompat.getColor(activity, R.color.black));
            } else {
                tv_time.setText(activity.getString(R.string.close));
                tv_time.setTextColor(ContextCompat.getColor(activity, R.color.dark_red));
            }
            return view;
        }
    }

    public interface OnShowAllClick {
        void onShowAllClick();
    }
}
