/*
 * Looks up the section header TextView, R.id.ListHeader, once when the holder is built, so binding
 * a row can reuse it.
 */
package com.cyrovia.cyrovia.model;

import android.view.View;
import android.widget.TextView;

import com.cyrovia.cyrovia.R;
import com.twotoasters.sectioncursoradapter.adapter.viewholder.ViewHolder;

public class SectionViewHolder extends ViewHolder {

    public final TextView textHeaderView;

    public SectionViewHolder(View view) {
        super(view);

        textHeaderView = findWidgetById(R.id.ListHeader);

    }
}
