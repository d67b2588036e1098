/*
 * Shows a page of five tappable frames, each of which launches YouTubePlayActivity for one fixed
 * video. onCreateView inflates fragment_english, finds the frames by id and attaches a listener to
 * each. A click first reports a play event through MyApplication.sendVideoPlay with its own label,
 * then starts the player with a token under the "url" extra.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.YouTubePlayActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.widget.BaseFragment;

public class EnglishFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("View 3", "View 3");
        // Inflated with attachToRoot false; the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_english, container, false);
        // All five ids must exist in fragment_english, as listeners are attached below without
        // null checks.
        FrameLayout flEngVideo1 = view.findViewById(R.id.fl_eng_video_1);
        FrameLayout flEngVideo2 = view.findViewById(R.id.fl_eng_video_2);
        FrameLayout flEngVideo3 = view.findViewById(R.id.fl_eng_video_3);
        FrameLayout flEngVideo4 = view.findViewById(R.id.fl_eng_video_4);
        FrameLayout flEngVideo5 = view.findViewById(R.id.fl_eng_video_5);

        flEngVideo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity returns null once the fragment is detached; a click then does
                // nothing, neither logging nor launching.
                if (getActivity() != null) {
                    // The event is sent before the activity starts, so a play is counted even if
                    // the launch then fails.
                    MyApplication.sendVideoPlay("Action_Video_Play", "AddCustomer English");
                    Intent intent = new Intent(getActivity(), YouTubePlayActivity.class);
                    // The "url" extra carries a short token rather than a full address.
                    intent.putExtra("url", "BA9iANk6jSY");
                    getActivity().startActivity(intent);
                }
            }
        });

        flEngVideo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Same pattern as the first tile; only the event label and the token differ.
                    MyApplication.sendVideoPlay("Action_Video_Play", "AddPlan English");
                    Intent intent = new Intent(getActivity(), YouTubePlayActivity.class);
                    intent.putExtra("url", "v65x0BlLKJ4");
                    getActivity().startActivity(intent);
                }
            }
        });

        flEngVideo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    MyApplication.sendVideoPlay("Action_Video_Play", "AddSubscription English");
                    Intent intent = new Intent(getActivity(), YouTubePlayActivity.class);
                    intent.putExtra("url", "KPbC95EKyAI");
                    getActivity().startActivity(intent);
                }
            }
        });

        flEngVideo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // The label is the only thing that tells these plays apart in the reported
                    // events.
                    MyApplication.sendVideoPlay("Action_Video_Play", "Generate bill English");
                    Intent intent = new Intent(getActivity(), YouTubePlayActivity.class);
                    intent.putExtra("url", "--_2zTQ6U0s");
                    getActivity().startActivity(intent);
                }
            }
        });

        flEngVideo5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Last tile; adding another one needs a new frame id in the layout plus a
                    // listener here.
                    MyApplication.sendVideoPlay("Action_Video_Play", "CollectPayment English");
                    Intent intent = new Intent(getActivity(), YouTubePlayActivity.class);
                    intent.putExtra("url", "C5ZjkK0-19M");
                    getActivity().startActivity(intent);
                }
            }
        });

        return view;
    }
}
