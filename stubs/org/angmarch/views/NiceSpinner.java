/*
 * Stand-in for the NiceSpinner library (not served): a TextView that shows the selected entry and
 * opens a drop-down list of the attached entries when clicked, reporting the choice to an
 * AdapterView.OnItemSelectedListener.
 */
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

public class NiceSpinner extends AppCompatTextView {

    private final ListPopupWindow popupWindow;
    private List<String> dataSource;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);

        popupWindow = new ListPopupWindow(context);
        popupWindow.setAnchorView(this);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener((parent, view, position, id) -> {
            setText(dataSource.get(position));
            popupWindow.dismiss();
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(parent, view, position, id);
            }
        });
        setOnClickListener(v -> {
            if (dataSource != null && !dataSource.isEmpty() && !popupWindow.isShowing()) {
                popupWindow.show();
            }
        });
    }

    /**
     * Lists these entries and shows the first as the selection.
     */
    public void attachDataSource(List<String> dataSource) {
        this.dataSource = dataSource;
        // The drop-down here lists every entry, including the one shown as selected, whereas the
        // library leaves the selected entry out of its list and maps the clicked row back to its
        // data index.
        popupWindow.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, dataSource));
        setText(dataSource.isEmpty() ? "" : dataSource.get(0));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
}
