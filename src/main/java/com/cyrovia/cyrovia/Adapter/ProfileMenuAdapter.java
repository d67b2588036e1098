/*
 * Builds a profile options menu in a ListView from rows added one by one through addMenu. Although
 * it extends ArrayAdapter, the count and items come from its own DrawerItem list, and
 * ArrayAdapter's storage is never filled. getView inflates or reuses a row and sets its label and
 * icon. For rows with a nonzero progressBar value it also shows the shared completion percentage
 * from SharedPreferencesManager.
 */
package com.cyrovia.cyrovia.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.R;

import java.util.ArrayList;

public class ProfileMenuAdapter extends ArrayAdapter {

    /**
     * Backing store for all rows. It grows only through addMenu and is never cleared.
     */
    private final ArrayList<DrawerItem> list = new ArrayList<>();

    private final LayoutInflater inflater;
    private final Context context;

    public ProfileMenuAdapter(Context context) {
        super(context, R.layout.item_profile_options);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Appends and refreshes at once, so adding N entries calls notifyDataSetChanged N times. The
     * order of the calls is the menu order.
     */
    public void addMenu(String menu, int icon, int progressBar) {
        list.add(new DrawerItem(menu, icon, progressBar));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView menu, textProgress;
        ProgressBar pbProcessing;
        ImageView image;
        RelativeLayout ll_main;
        View divider;

        // Before each row binds, whatever view has focus in the hosting activity loses it. The
        // context is cast to Activity, so this adapter expects an Activity context.
        if (context != null) {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        }
        // A new row finds its children once and stores them in a ViewHolder tag. The reuse path
        // reads back only the four views that binding touches.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_profile_options, parent, false);
            menu = convertView.findViewById(R.id.tv_menu);
            textProgress = convertView.findViewById(R.id.tv_textProgress);
            divider = convertView.findViewById(R.id.divider);
            ll_main = convertView.findViewById(R.id.ll_main);
            pbProcessing = convertView.findViewById(R.id.pbProcessing);
            image = convertView.findViewById(R.id.icon);
            ViewHolder drawerHolder = new ViewHolder(menu, divider, ll_main, image, textProgress, pbProcessing);
            convertView.setTag(drawerHolder);
        } else {
            ViewHolder drawerHolder = (ViewHolder) convertView.getTag();
            menu = drawerHolder.getTv_menu();
            pbProcessing = drawerHolder.getPbProcessing();
            textProgress = drawerHolder.getTv_textProgress();
            image = drawerHolder.getIcon();
        }

        DrawerItem dItem = this.getItem(position);

        menu.setText(dItem.getMenu());

        // The icon resource id is applied as the image view's background rather than its image.
        image.setBackgroundResource(dItem.getIcon());

        // progressBar works as a flag: any nonzero value shows the bar and its text, and zero
        // hides both. The percentage is one static count, so every flagged row shows the same
        // value; for example, 40 gives "40%" and a bar at 40. Both branches set visibility because
        // a reused row may carry the other state.
        if (dItem.getProgressBar() != 0) {
            textProgress.setText(SharedPreferencesManager.progressBarCount + "%");
            pbProcessing.setProgress(SharedPreferencesManager.progressBarCount);
            textProgress.setVisibility(View.VISIBLE);
            pbProcessing.setVisibility(View.VISIBLE);

        } else {
            textProgress.setVisibility(View.GONE);
            pbProcessing.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A fixed menu entry holding its label, drawable resource id and progress flag, all set once
     * in the constructor.
     */
    public static class DrawerItem {
        private final String menu;
        private final int icon;
        private final int progressBar;

        public DrawerItem(String menu, int icon, int progressBar) {
            super();
            this.menu = menu;
            this.icon = icon;
            this.progressBar = progressBar;
        }

        public String getMenu() {
            return menu;
        }

        public int getIcon() {
            return icon;
        }

        public int getProgressBar() {
            return progressBar;
        }
    }

    /**
     * Holds a row's child views in the view tag so reused rows skip findViewById.
     */
    static class ViewHolder {
        TextView tv_menu, tv_textProgress;
        RelativeLayout ll_main;
        ImageView icon;
        ProgressBar pbProcessing;
        View divider;

        ViewHolder(TextView tv_menu, View divider, RelativeLayout ll_main, ImageView icon, TextView tv_textProgress, ProgressBar pbProcessing) {
            this.tv_menu = tv_menu;
            this.divider = divider;
            this.ll_main = ll_main;
            this.icon = icon;
            this.pbProcessing = pbProcessing;
            this.tv_textProgress = tv_textProgress;
        }

        TextView getTv_menu() {
            return tv_menu;
        }


        public ImageView getIcon() {
            return icon;
        }

        public TextView getTv_textProgress() {
            return tv_textProgress;
        }

        public ProgressBar getPbProcessing() {
            return pbProcessing;
        }

    }


}
