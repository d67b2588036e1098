/*
 * Stand-in for the SectionCursorAdapter library's view holder (not served): keeps the row's root
 * view and finds its widgets, as the app's holders call it.
 */
package com.twotoasters.sectioncursoradapter.adapter.viewholder;

import android.view.View;

public class ViewHolder {

    public final View rootView;

    public ViewHolder(View rootView) {
        this.rootView = rootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findWidgetById(int id) {
        return (V) rootView.findViewById(id);
    }
}
