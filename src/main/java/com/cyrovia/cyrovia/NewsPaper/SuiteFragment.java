/*
 * Shows a commission listing. When the fragment is built with a SuiteCommission.Data holding inner
 * data, it puts the heading and the additional information, separated by a blank line, into a text
 * view. It lists the suite commissions in a vertical RecyclerView through SuiteAdapter.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.Adapter.SuiteAdapter;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.SuiteCommission;
import com.cyrovia.cyrovia.widget.BaseFragment;

public class SuiteFragment extends BaseFragment {
    /**
     * Set only by the one-argument constructor; the no-argument one leaves it null.
     */
    SuiteCommission.Data data;

    public SuiteFragment() {
    }

    public SuiteFragment(SuiteCommission.Data data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_suite, container, false);
        TextView thirdHeading = view.findViewById(R.id.thirdHeading);
        RecyclerView recycleviewSuite = view.findViewById(R.id.recycleviewSuite);
        // With null data or null inner data, the inflated layout is returned unfilled and the list
        // gets no adapter.
        if (data!=null && data.getData()!=null){
            thirdHeading.setText(data.getData().getHeading() + "\n\n" + data.getData().getAdditional_information());

            recycleviewSuite.setLayoutManager(new LinearLayoutManager(getActivity()));
            recycleviewSuite.setAdapter(new SuiteAdapter(data.getData().getSuite_commissions()));}

        return view;
    }
}
