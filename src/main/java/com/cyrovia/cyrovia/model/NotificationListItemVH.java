/*
 * Finds the icon, message and date views of a notification list row once, in the constructor, so
 * binding code can reuse these final references instead of searching the row again.
 */
package com.cyrovia.cyrovia.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovia.cyrovia.R;
import com.twotoasters.sectioncursoradapter.adapter.viewholder.ViewHolder;

public class NotificationListItemVH extends ViewHolder {
    public final ImageView iconView;
    public final TextView messageView;
    public final TextView dateView;

    public NotificationListItemVH(View itemView) {
        super(itemView);
        iconView = findWidgetById(R.id.li_nf_list_item_icon);
        messageView = findWidgetById(R.id.li_nf_tv_message);
        dateView = findWidgetById(R.id.li_nf_tv_date);
    }
}
