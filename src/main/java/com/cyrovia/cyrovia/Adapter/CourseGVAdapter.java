package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrovia.cyrovia.R;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class CourseGVAdapter extends ArrayAdapter<String> {

    public CourseGVAdapter(@NonNull Context context, ArrayList<String> courseModalArrayList) {
        // The layout resource is 0 because getView inflates card_item itself and never uses
        // ArrayAdapter's default view.
        super(context, 0, courseModalArrayList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        // below line is to check if view is null. If view is null we will inflate the layout
        if (view == null) {
            // A recycled view already holds a card_item layout, so only a null view is inflated.
            view = LayoutInflater.from(getContext()).inflate(R.layout.card_item, parent, false);
        }
        // on below line we are getting data fo our course modal.
        String courseModal = getItem(position);
        // on below line we are initializing our course text view.

        TextView courseTV = view.findViewById(R.id.textview);
        // getItem returns the string at this position, and it is shown as is.
        courseTV.setText(courseModal);

        return view;
    }

}
