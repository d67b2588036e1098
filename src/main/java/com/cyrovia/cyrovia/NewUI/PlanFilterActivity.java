/*
 * Filter screen for cable plan lists: it reads six filter flags (HD, SD, pay, free-to-air,
 * package, channel) and several caller flags from the launching intent's extras, pre-checks the
 * matching radio buttons, and hides filter cards depending on the caller. Each radio button change
 * updates its flag through onCheckedChanged. The apply button packs the flags into a result
 * intent, picks a result code from the caller flags and finishes. The reset menu item clears the
 * flags and radio groups, and back navigation does the same when no filter was active on entry.
 */
package com.cyrovia.cyrovia.NewUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.cyrovia.cyrovia.CableOperator.CableDashboardActivity;
import com.cyrovia.cyrovia.CableOperator.CablePlanListFragment;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.R;

public class PlanFilterActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * The six filter flags mirror the radio buttons. The caller flags decide which cards are
     * hidden and which result code is sent. isFilter records whether a filter was already active
     * when the screen opened.
     */
    private boolean isHD, isSD, isPay, isFree, isPackage, isChannel, isFilter, isBucket, isSub, fromDelete,
            isDailyPlan, fromAdd;
    private RadioGroup rbgchannelBouquet;
    private RadioButton rbchannelOnly, rbbouquet;
    private RadioGroup rbgchannelPayType;
    private RadioButton rbFTA, rbpayed;
    private RadioButton rbsd, rbhd;
    private RadioGroup rbgchannelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_filter);

        CardView cvChannelBouquet = findViewById(R.id.cv_channelBouquet);
        rbgchannelBouquet = findViewById(R.id.rbg_channelBouquet);
        rbchannelOnly = findViewById(R.id.rb_channelOnly);
        rbbouquet = findViewById(R.id.rb_bouquet);
        CardView cvChannelPayType = findViewById(R.id.cv_channelPayType);
        rbgchannelPayType = findViewById(R.id.rbg_channelPayType);
        rbFTA = findViewById(R.id.rb_FTA);
        rbpayed = findViewById(R.id.rb_payed);
        rbgchannelType = findViewById(R.id.rbg_channelType);
        rbsd = findViewById(R.id.rb_sd);
        rbhd = findViewById(R.id.rb_hd);
        Button applyFilterButton = findViewById(R.id.applyFilter);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.filter);
        }

        // Keys missing from the extras read as false, so a caller that sends only some keys leaves
        // the other buttons unchecked.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isHD = bundle.getBoolean(CablePlanListFragment.KEY_HD);
            isSD = bundle.getBoolean(CablePlanListFragment.KEY_SD);
            isPay = bundle.getBoolean(CablePlanListFragment.KEY_PAY);
            isFree = bundle.getBoolean(CablePlanListFragment.KEY_FREE);
            isPackage = bundle.getBoolean(CablePlanListFragment.KEY_PACKAGE);
            isChannel = bundle.getBoolean(CablePlanListFragment.KEY_CHANNEL);
            isFilter = bundle.getBoolean(CablePlanListFragment.KEY_IS_FILTER);
            isBucket = bundle.getBoolean("fromBucket");
            isSub = bundle.getBoolean("fromSubscription");
            isDailyPlan = bundle.getBoolean("fromDailyPlan");
            boolean isexpand = bundle.getBoolean("fromExpand");
            fromDelete = bundle.getBoolean("fromDelete");
            fromAdd = bundle.getBoolean("fromAdd");

            // Which filter sections are shown depends on the calling screen
            if (isBucket || isSub || isDailyPlan) {
                // Bucket, subscription and daily-plan callers take precedence here and hide only
                // the channel/bouquet card, so the pay-type and SD/HD choices stay visible.
                cvChannelBouquet.setVisibility(View.GONE);
            } else if (!isexpand && !fromDelete && !fromAdd)
                cvChannelBouquet.setVisibility(View.VISIBLE);
            else {
                // Expand, delete and add callers lose both the channel/bouquet and pay-type cards,
                // leaving only the SD/HD choice.
                cvChannelBouquet.setVisibility(View.GONE);
                cvChannelPayType.setVisibility(View.GONE);
            }


            // The fields already hold the bundle values. Checking the buttons before the listeners
            // are attached keeps onCheckedChanged from running during setup.
            rbhd.setChecked(isHD);
            rbsd.setChecked(isSD);
            rbpayed.setChecked(isPay);
            rbFTA.setChecked(isFree);
            rbbouquet.setChecked(isPackage);
            rbchannelOnly.setChecked(isChannel);

        } else {
            // With no extras, every button starts unchecked and every flag keeps its default of
            // false.
            rbhd.setChecked(false);
            rbsd.setChecked(false);
            rbpayed.setChecked(false);
            rbFTA.setChecked(false);
            rbbouquet.setChecked(false);
            rbchannelOnly.setChecked(false);
        }

        // These listeners are registered only after the initial check state is set; from here on,
        // user taps keep the fields in step with the buttons.
        rbhd.setOnCheckedChangeListener(this);
        rbsd.setOnCheckedChangeListener(this);
        rbpayed.setOnCheckedChangeListener(this);
        rbFTA.setOnCheckedChangeListener(this);
        rbbouquet.setOnCheckedChangeListener(this);
        rbchannelOnly.setOnCheckedChangeListener(this);

        applyFilterButton.setOnClickListener(v -> {
            Intent intent = new Intent(PlanFilterActivity.this, CableDashboardActivity.class);
            intent.putExtra(CablePlanListFragment.KEY_HD, isHD);
            intent.putExtra(CablePlanListFragment.KEY_SD, isSD);
            intent.putExtra(CablePlanListFragment.KEY_PAY, isPay);
            intent.putExtra(CablePlanListFragment.KEY_FREE, isFree);
            intent.putExtra(CablePlanListFragment.KEY_PACKAGE, isPackage);
            intent.putExtra(CablePlanListFragment.KEY_CHANNEL, isChannel);
            // The active-filter flag is recomputed from the current flags rather than copied from
            // isFilter: with only isSD true it is true; with all six false it is false.
            intent.putExtra(CablePlanListFragment.KEY_IS_FILTER, isHD || isSD || isPay || isFree || isPackage || isChannel);

            // Result code tells the calling screen which filter was applied
            if (isBucket) {
                // When several caller flags are set, the first match in this order wins; with none
                // set, the expand list's result code is used.
                setResult(UpdateBucketListActivity.REQUEST_CODE_FILTER_BUCKET, intent);
            } else if (isSub) {
                setResult(AddSubscriptionsActivity.REQUEST_CODE_FILTER_SUBSCRIPTION, intent);
            } else if (isDailyPlan) {
                setResult(DailyPlanChangeActivity.REQUEST_CODE_FILTER_DAILY, intent);
            } else if (fromDelete) {
                setResult(DeleteProductsActivity.REQUEST_CODE_FILTER_DELETE, intent);
            } else if (fromAdd) {
                setResult(AddSubscriptionExpandViewActivity.REQUEST_CODE_FILTER_ADDSUB, intent);
            } else
                setResult(CablePlanExpandListFragment.REQUEST_CODE_FILTER_EXPAND, intent);
            // Finishing after setResult delivers the intent and code to the screen that started
            // this activity.
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button behaves like the back key, so the same conditional clearing
        // applies.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.action_reset) {
            // The flags are cleared directly, not just through the radio groups, so an apply after
            // reset sends all false and the active-filter flag becomes false.
            isHD = false;
            isSD = false;
            isPay = false;
            isFree = false;
            isPackage = false;
            isChannel = false;
            rbgchannelBouquet.clearCheck();
            rbgchannelPayType.clearCheck();
            rbgchannelType.clearCheck();
        }
        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // No result was set on this path, so the caller receives none of these flags. Clearing
        // here only resets this instance's state when no filter was active on entry.
        super.onBackPressed();
        if (!isFilter) {
            isHD = false;
            isSD = false;
            isPay = false;
            isFree = false;
            isPackage = false;
            isChannel = false;
            rbgchannelBouquet.clearCheck();
            rbgchannelPayType.clearCheck();
            rbgchannelType.clearCheck();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each button is matched to one flag by its view id, and the flag is read back from the
        // button after it is set. Ids outside these six are ignored.
        if (buttonView.getId() == R.id.rb_hd) {
            rbhd.setChecked(isChecked);
            isHD = rbhd.isChecked();
        } else if (buttonView.getId() == R.id.rb_sd) {
            rbsd.setChecked(isChecked);
            isSD = rbsd.isChecked();
        } else if (buttonView.getId() == R.id.rb_payed) {
            rbpayed.setChecked(isChecked);
            isPay = rbpayed.isChecked();
        } else if (buttonView.getId() == R.id.rb_FTA) {
            rbFTA.setChecked(isChecked);
            isFree = rbFTA.isChecked();
        } else if (buttonView.getId() == R.id.rb_bouquet) {
            rbbouquet.setChecked(isChecked);
            isPackage = rbbouquet.isChecked();
        } else if (buttonView.getId() == R.id.rb_channelOnly) {
            rbchannelOnly.setChecked(isChecked);
            isChannel = rbchannelOnly.isChecked();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The context returned by LocaleHelper.onAttach becomes the base context, so strings such
        // as R.string.filter are resolved through it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
