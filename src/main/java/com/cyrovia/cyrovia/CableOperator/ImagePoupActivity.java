package com.cyrovia.cyrovia.CableOperator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Shows one document image full screen. The tapped thumbnail grows into the full view through a
 * shared element transition; a tap on the image or Back closes it.
 */
public class ImagePoupActivity extends AppCompatActivity {

    private static final String EXTRA_IMAGE_URL = "image_url";
    private static final String TRANSITION_NAME = "document_image";

    /**
     * Opens the viewer for imageUrl, animating from sharedElement.
     */
    public static void launch(Activity activity, ImageView sharedElement, String imageUrl) {
        Intent intent = new Intent(activity, ImagePoupActivity.class);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        ViewCompat.setTransitionName(sharedElement, TRANSITION_NAME);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement, TRANSITION_NAME);
        activity.startActivity(intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_popup);

        ImageView imageView = findViewById(R.id.iv_image);
        ViewCompat.setTransitionName(imageView, TRANSITION_NAME);
        imageView.setOnClickListener(v -> supportFinishAfterTransition());

        String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        // The enter transition waits for the image, so the thumbnail does not grow into an empty
        // view. It starts on success and on failure alike.
        supportPostponeEnterTransition();
        Picasso.get().load(imageUrl).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                supportStartPostponedEnterTransition();
            }

            @Override
            public void onError(Exception e) {
                Log.d("Exception", e.toString());
                supportStartPostponedEnterTransition();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
