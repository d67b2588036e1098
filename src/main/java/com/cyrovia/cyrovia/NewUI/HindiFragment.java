/*
 * Shows five video tiles. Each click logs a play event through MyApplication.sendVideoPlay with
 * the tile's label, then starts YouTubePlayActivity with that tile's fixed value in the "url"
 * extra.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.YouTubePlayActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.widget.BaseFragment;

public class HindiFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hindi, container, false);

        // The five frames come from fragment_hindi, and each gets a listener with the same three
        // steps; only the event label and the "url" value differ.
        FrameLayout fl_eng_video_1 = view.findViewById(R.id.fl_eng_video_1);
        FrameLayout fl_eng_video_2 = view.findViewById(R.id.fl_eng_video_2);
        FrameLayout fl_eng_video_3 = view.findViewById(R.id.fl_eng_video_3);
        FrameLayout fl_eng_video_4 = view.findViewById(R.id.fl_eng_video_4);
        FrameLayout fl_eng_video_5 = view.findViewById(R.id.fl_eng_video_5);

        fl_eng_video_1.setOnClickListener(v -> {
            // A click can arrive after the fragment is detached; the null check then skips both
            // the event and the activity start.
            if (getActivity() != null) {
                // The play event is sent before the activity starts, so it is logged even if the
                // player later fails.
                MyApplication.sendVideoPlay("Action_Video_Play", "AddCustomer Hindi");
                Intent intent = new Intent(getActivity(), YouTubePlayActivity.class);
                // YouTubePlayActivity reads its target from the "url" extra.
                intent.putExtra("url", "0vsikTIJ6uw");
                getActivity().startActivity(intent);
            }
        });

        fl_eng_video_2.setOnClickListener(v -> {
            if (getActivity() != null) {
                MyApplication.sendVideoPlay("Action_Video_Play", "AddPlan Hindi");
                Intent intent = new Intent(getActivity(), YouTubePlayActivity.class);
                intent.putExtra("url", "v3xnO-FarLA");
                getActivity().startActivity(intent);
            }
        });

        fl_eng_video_3.setOnClickListener(v -> {
            if (getActivity() != null) {
                MyApplication.sendVideoPlay("Action_Video_Play", "AddSubscription Hindi");
                Intent intent = new Intent(getActivity(), YouTubePlayActivity.class);
                intent.putExtra("url", "cqefOIjPhaw");
                getActivity().startActivity(intent);
            }
        });

        fl_eng_video_4.setOnClickListener(v -> {
            if (getActivity() != null) {
                MyApplication.sendVideoPlay("Action_Video_Play", "Generate bill Hindi");
                Intent intent = new Intent(getActivity(), YouTubePlayActivity.class);
                intent.putExtra("url", "OzCz8i_Z1B4");
                getActivity().startActivity(intent);
            }
        });

        fl_eng_video_5.setOnClickListener(v -> {
            if (getActivity() != null) {
                MyApplication.sendVideoPlay("Action_Video_Play", "CollectPayment Hindi");
                Intent intent = new Intent(getActivity(), YouTubePlayActivity.class);
                intent.putExtra("url", "w41h6K14GNU");
                getActivity().startActivity(intent);
            }
        });

        return view;
    }
}
