/*
 * Shows agent permissions as a checkbox list inside AddAgentActivity and keeps each checked state
 * on its DataItem. The second constructor pre-checks items whose name matches one of the given
 * permission strings, ignoring case. Each toggle writes the new state to the item, unchecks the
 * activity's checkBox1 when a box is cleared, and then calls checkCHeckBox. getPermissionList
 * collects the names of the checked items.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyrovia.cyrovia.ManageAgent.AddAgentActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.AgentPermissions.DataItem;

import java.util.ArrayList;
import java.util.List;

public class AgentPermissionAdapter extends ArrayAdapter<DataItem> {
    private final AddAgentActivity context;
    /**
     * A separate list holding the same DataItem objects as the list passed to super, so a check
     * state set through either list shows in both.
     */
    private ArrayList<DataItem> permissions = new ArrayList<>();

    public AgentPermissionAdapter(AddAgentActivity context, int textViewResourceId, List<DataItem> list) {
        super(context, textViewResourceId, list);
        this.permissions = new ArrayList<>();
        this.permissions.addAll(list);
        this.context = context;
    }

    public AgentPermissionAdapter(AddAgentActivity context, int textViewResourceId, List<DataItem> list, String[] permissionList) {
        super(context, textViewResourceId, list);
        this.permissions = new ArrayList<>();
        this.permissions.addAll(list);
        this.context = context;
        // With a null or empty permission array, the items keep whatever checked flags they
        // already carry.
        if (permissionList != null && permissionList.length > 0) {
            for (DataItem item : permissions) {
                for (String permission : permissionList)
                    if (item.getName().equalsIgnoreCase(permission)) {
                        item.setCheked(true);
                    }
            }
        }
    }

    /**
     * Names come back in list order, one per checked item; an empty list means nothing is checked.
     */
    public List<String> getPermissionList() {
        List<String> list = new ArrayList<>();
        for (DataItem dataItem : permissions) {
            if (dataItem.isCheked()) {
                list.add(dataItem.getName());
            }
        }
        return list;
    }


    @Override
    public DataItem getItem(int position) {
        return permissions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the listener set below is attached only to this
        // row's checkbox and its own item.
        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_filter_checkbox, null, false);
        final CheckBox cb = v.findViewById(R.id.checkBox1);
        final DataItem dataItem = getItem(position);
        if (dataItem != null) {
            cb.setText(Utility.toTitleCase(dataItem.getName()));
            // The checked state is set before the listener is attached, so restoring it does not
            // call back into the activity.
            cb.setChecked(dataItem.isCheked());
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    dataItem.setCheked(isChecked);
                    // Clearing any permission also clears the activity's checkBox1; checkCHeckBox
                    // then runs for both checking and clearing.
                    if (isChecked == false) {
                        context.checkBox1.setChecked(false);
                    }
                    context.checkCHeckBox();
                }
            });
        }
        return v;

    }

}
