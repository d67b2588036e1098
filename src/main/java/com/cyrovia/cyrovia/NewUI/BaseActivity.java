package com.cyrovia.cyrovia.NewUI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrovia.cyrovia.livebuspackage.LiveBus;

/**
 * Base for screens that refresh after a background sync. AppWorker posts "SYNC_COMPLETE" on the
 * LiveBus: false when a run starts and true once every step has finished. Each true value reaches
 * onSyncComplete() on the main thread while the screen is started.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is tied to this activity's lifecycle, so it is removed when the screen is
        // destroyed. A tag removed by another screen stops further values reaching this observer.
        LiveBus.Companion.getInstance().getSingleLiveEvent("SYNC_COMPLETE", Boolean.class).observe(this, synced -> {
            if (synced != null && synced) {
                onSyncComplete();
            }
        });
    }

    /**
     * Called after a sync has finished without an exception.
     */
    abstract void onSyncComplete();
}
