/*
 * Pages through three fixed slider images in a ViewPager, creating one ImageView per page,
 * stretched to fill it. Tapping any page logs an event, stores true under the "loan" preference
 * key, and opens TermsAndConditionActivity with a link taken from a string resource.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;

public class ImageAdapter extends PagerAdapter {

    /**
     * The array's length is the page count, and page positions index it directly.
     */
    private final int[] sliderImageId = new int[]{R.mipmap.loan, R.mipmap.loan_1, R.mipmap.loan_2};
    private final Context mContext;


    public ImageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override

    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so pages are matched by
        // identity.
        return view == (ImageView) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(sliderImageId[position]);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.sendLog("Loan Activity Click");
                try {
                    // The preference is written before the activity starts, so it stays set even
                    // if the start fails.
                    SharedPreferencesManager.setSharedBoolean(mContext, "loan", true);
                    Intent finbii = new Intent(mContext, TermsAndConditionActivity.class);
                    finbii.putExtra(Utility.SEND_TnC_URL, mContext.getString(R.string.finbii_Link));
                    mContext.startActivity(finbii);
                } catch (ActivityNotFoundException ex) {
                    Log.d("Exception", ex.toString());
                }
            }
        });

        ((ViewPager) container).addView(imageView, 0);
        // Returning the view itself lets isViewFromObject and destroyItem work with it directly.
        return imageView;
    }

    /**
     * Takes off the ImageView that instantiateItem added for this page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }


    @Override
    public int getCount() {
        // Always three, the length of the fixed image array.
        return sliderImageId.length;
    }
}
