package com.cyrovia.cyrovia;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The Application under Robolectric (robolectric.properties): does what the platform does before the app starts,
 * then MyApplication as it is. FirebaseInitProvider does not run under Robolectric, Picasso's singleton,
 * FileProvider's folders (cached per authority from the first test's data directory), the local broadcast manager
 * and the LiveBus events (with the receivers and observers of earlier tests' screens) outlive each test's
 * Application, and Robolectric leaves ApplicationInfo.processName null, which WorkManager takes for a secondary process. The platform also creates the app's content providers before the app starts (DbProvider
 * keeps its DbHelper, a process-wide singleton, which is reset so that each test's Application gets its own).
 * WorkManager is set up as its startup provider would on a device, with executors that
 * run work as it is scheduled (the test idles the main looper, where WorkManager 2.7 starts workers).
 * -Dcyrovia.log=true sends logcat to stdout.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        if (Boolean.getBoolean("cyrovia.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        if (getApplicationInfo().processName == null) getApplicationInfo().processName = getPackageName();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        try {
            Field f = Picasso.class.getDeclaredField("singleton");
            f.setAccessible(true);
            f.set(null, null);
            Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
            Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            Field events = com.cyrovia.cyrovia.livebuspackage.LiveBus.class.getDeclaredField("events");
            events.setAccessible(true);
            ((java.util.Map<?, ?>) events.get(com.cyrovia.cyrovia.livebuspackage.LiveBus.Companion.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        try {
            for (String name : new String[] {"instance", "context"}) {
                Field f = com.cyrovia.cyrovia.data.DbHelper.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        org.robolectric.Robolectric.setupContentProvider(com.cyrovia.cyrovia.data.DbProvider.class, "com.cyrovia.cyrovia");
        java.util.concurrent.Executor direct = Runnable::run;
        Configuration cfg = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, cfg, new WorkManagerTaskExecutor(direct), true));
        super.onCreate();
    }
}
