package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrovia.cyrovia.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Plays the how-to video whose YouTube id comes in the "url" extra. Opened without one (the
 * "How to use" entries), it shows the list of how-to videos instead.
 */
public class YouTubePlayActivity extends AppCompatActivity {

    /**
     * 1 while a filter is applied to a customer list, whose menu then shows the filled filter
     * icon; the lists set it back to 0 when the filter is cleared.
     */
    public static int mFilled = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String videoId = getIntent().getStringExtra("url");
        if (videoId == null || videoId.isEmpty()) {
            startActivity(new Intent(this, VideoActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_youtube_play);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.how_to_use);
        }

        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        // The view follows the activity's lifecycle, so the player pauses and is released with it.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                youTubePlayer.loadVideo(videoId, 0F);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
