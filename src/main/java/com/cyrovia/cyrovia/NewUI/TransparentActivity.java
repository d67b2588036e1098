/*
 * Shows a rating dialog over a dimmed background where the user picks one to five stars, can tag
 * feedback categories, and submits. Each star listener repaints all five stars, stores its rank in
 * starCount and switches the layout: one to three stars reveal the category grid and review box,
 * while four or five hide them, show thank-you text and relabel the button. The submit handler
 * passes starCount and the review text to Utility.sendRating and closes the screen; if no star has
 * been chosen it only shows a toast. Opening the screen also stores the current time under the
 * review-time preference key.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovia.cyrovia.Adapter.CourseGVAdapter;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;

import java.util.ArrayList;

public class TransparentActivity extends AppCompatActivity {
    /**
     * Number of stars chosen, 0 until a star is tapped; submit refuses to send while it is 0, and
     * each star listener overwrites it with its own rank.
     */
    private int starCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation request is made on every API level except Android O; on O itself
        // setRequestedOrientation is not called here.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.bottosheet_review_popup);

        RelativeLayout relativeLayout = findViewById(R.id.main);
        // Drawable alpha runs from 0 to 255, so 160 leaves the background about 63% opaque.
        relativeLayout.getBackground().setAlpha(160);
        final GridView gridView = findViewById(R.id.gridview);
        // Category labels for the grid; list positions match grid positions, which the click
        // handler relies on to read the tapped label.
        ArrayList<String> list = new ArrayList<>();
        list.add("SUPPORT");
        list.add("BILL PROCESS");
        list.add("FEATURES");
        list.add("SMS SERVICE");
        list.add("OTHERS");
        // Comma-separated list of tapped categories, kept across taps for the life of the
        // activity; tapping SUPPORT then FEATURES gives "SUPPORT, FEATURES", and tapping the same
        // label again appends it a second time.
        final StringBuilder contactIds = new StringBuilder();
        final EditText et_review = findViewById(R.id.et_review);
        gridView.setAdapter(new CourseGVAdapter(this, list));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = list.get(position);

                if (contactIds.length() != 0) {
                    contactIds.append(", ");
                }
                contactIds.append(str);
                // Writes the whole accumulated list into the review box, replacing whatever it
                // held.
                et_review.setText(contactIds.toString());
            }
        });


        // Stamps the current time in milliseconds under KEY_REVIEW_TIME each time onCreate runs,
        // including when the activity is recreated.
        SharedPreferencesManager.setSharedLong(TransparentActivity.this, SharedPreferencesManager.KEY_REVIEW_TIME, System.currentTimeMillis());
        final ImageView iv_rate1 = findViewById(R.id.iv_rate1);
        final ImageView iv_rate2 = findViewById(R.id.iv_rate2);
        final ImageView iv_rate3 = findViewById(R.id.iv_rate3);
        final ImageView iv_rate4 = findViewById(R.id.iv_rate4);
        final ImageView iv_rate5 = findViewById(R.id.iv_rate5);
        final TextView tv_where = findViewById(R.id.tv_where);
        ImageView iv_cross = findViewById(R.id.cross);
        final TextView tv_thanks = findViewById(R.id.tv_thanks);
        final TextView tv_spread = findViewById(R.id.tv_spread);
        final FrameLayout fl_review = findViewById(R.id.fl_review);
        final Button b_submit = findViewById(R.id.b_submit);
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stars one to three share one layout: feedback frame, prompt and category grid visible,
        // thank-you texts hidden, button labelled submit; only the filled-star count and starCount
        // differ between them.
        iv_rate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_rate1.setBackgroundResource(R.mipmap.start_filled);
                iv_rate2.setBackgroundResource(R.mipmap.star_unfilled);
                iv_rate3.setBackgroundResource(R.mipmap.star_unfilled);
                iv_rate4.setBackgroundResource(R.mipmap.star_unfilled);
                iv_rate5.setBackgroundResource(R.mipmap.star_unfilled);
                fl_review.setVisibility(View.VISIBLE);
                tv_where.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
                tv_thanks.setVisibility(View.GONE);
                tv_spread.setVisibility(View.GONE);
                b_submit.setText(getString(R.string.submit));
                starCount = 1;
            }
        });
        iv_rate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_rate1.setBackgroundResource(R.mipmap.start_filled);
                iv_rate2.setBackgroundResource(R.mipmap.start_filled);
                iv_rate3.setBackgroundResource(R.mipmap.star_unfilled);
                iv_rate4.setBackgroundResource(R.mipmap.star_unfilled);
                iv_rate5.setBackgroundResource(R.mipmap.star_unfilled);
                fl_review.setVisibility(View.VISIBLE);
                tv_where.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
                tv_thanks.setVisibility(View.GONE);
                tv_spread.setVisibility(View.GONE);
                b_submit.setText(getString(R.string.submit));
                starCount = 2;
            }
        });
        iv_rate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_rate1.setBackgroundResource(R.mipmap.start_filled);
                iv_rate2.setBackgroundResource(R.mipmap.start_filled);
                iv_rate3.setBackgroundResource(R.mipmap.start_filled);
                iv_rate4.setBackgroundResource(R.mipmap.star_unfilled);
                iv_rate5.setBackgroundResource(R.mipmap.star_unfilled);
                fl_review.setVisibility(View.VISIBLE);
                tv_where.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
                tv_thanks.setVisibility(View.GONE);
                tv_spread.setVisibility(View.GONE);
                b_submit.setText(getString(R.string.submit));
                starCount = 3;
            }
        });
        // Stars four and five hide the feedback controls, show the thank-you texts, relabel the
        // button rateUsCaps and empty the review box; contactIds is not emptied, so a category tap
        // after going back to a lower star brings the earlier picks back.
        iv_rate4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_rate1.setBackgroundResource(R.mipmap.start_filled);
                iv_rate2.setBackgroundResource(R.mipmap.start_filled);
                iv_rate3.setBackgroundResource(R.mipmap.start_filled);
                iv_rate4.setBackgroundResource(R.mipmap.start_filled);
                iv_rate5.setBackgroundResource(R.mipmap.star_unfilled);
                fl_review.setVisibility(View.GONE);
                tv_where.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                tv_thanks.setVisibility(View.VISIBLE);
                tv_spread.setVisibility(View.VISIBLE);
                b_submit.setText(getString(R.string.rateUsCaps));
                et_review.setText("");
                starCount = 4;
            }
        });
        iv_rate5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_rate1.setBackgroundResource(R.mipmap.start_filled);
                iv_rate2.setBackgroundResource(R.mipmap.start_filled);
                iv_rate3.setBackgroundResource(R.mipmap.start_filled);
                iv_rate4.setBackgroundResource(R.mipmap.start_filled);
                iv_rate5.setBackgroundResource(R.mipmap.start_filled);
                fl_review.setVisibility(View.GONE);
                tv_where.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                tv_thanks.setVisibility(View.VISIBLE);
                tv_spread.setVisibility(View.VISIBLE);
                b_submit.setText(getString(R.string.rateUsCaps));
                et_review.setText("");
                starCount = 5;
            }
        });

        // Sends whatever the review box holds along with the star count, so a four- or five-star
        // rating goes out with empty text; the activity then finishes.
        b_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starCount == 0) {
                    Toast.makeText(TransparentActivity.this, "Please give star first", Toast.LENGTH_SHORT).show();
                } else {
                    Utility.sendRating(et_review.getText().toString(), starCount, TransparentActivity.this);
                    finish();
                }
            }
        });


    }
}
