/*
 * Spinner adapter over a list of strings that draws every row as a TextView with black text. The
 * closed spinner also shows a drop-down icon on its right edge.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.cyrovia.cyrovia.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view;
        // The icon is looked up again for each getView call, given fixed 24 by 24 pixel bounds,
        // and set as the right compound drawable, or no drawable if the lookup returns null.
        Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_drop_down, null);
        if(drawable!= null){
            drawable.setBounds(0,0,24,24);
        }
        tv.setCompoundDrawables(null,null,drawable,null);
        tv.setTextColor(Color.BLACK);
        tv.invalidate();
        return view;
    }
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The base class view is cast to TextView, so the layout resource must be a single
        // TextView.
        View mView = super.getDropDownView(position, convertView, parent);
        TextView mTextView = (TextView) mView;
        mTextView.setTextColor(Color.BLACK);
        return mView;
    }
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

}
