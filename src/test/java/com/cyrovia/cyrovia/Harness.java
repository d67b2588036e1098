package com.cyrovia.cyrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrovia.cyrovia.service.UserListService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.BackEnd;

/**
 * What the job tests share: the stand-in back end (one per test run, on a free port, the app pointed at it
 * through UserListService.API_BASE_URL), the main looper driven with Robolectric's clock, and following the
 * screens the app starts.
 */
final class Harness {
    private static BackEnd backEnd;
    private static ActivityController<? extends Activity> shown;
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 100000));

    private Harness() {
    }

    static synchronized BackEnd server() {
        if (backEnd == null) {
            try {
                backEnd = BackEnd.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        UserListService.API_BASE_URL = "http://localhost:" + backEnd.port() + "/";
        return backEnd;
    }

    /** A mobile number no test has used yet. */
    static String newMobile() {
        return "9" + String.format("%09d", numbers.incrementAndGet());
    }

    /** Runs the main looper, moving the clock 10 ms a step, until done holds; false after millis. */
    static boolean poll(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    static void idle(long millis) {
        poll(() -> false, millis);
    }

    static <T extends Activity> T start(Class<T> type) {
        return show(Robolectric.buildActivity(type));
    }

    private static <T extends Activity> T show(ActivityController<T> controller) {
        shown = controller;
        return controller.setup().get();
    }

    /** The screen last shown, after it recreated itself (a language change does). */
    static Activity current() {
        return shown.get();
    }

    /** Waits for the next screen the app starts, of the given class, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        boolean ok = poll(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
                i = shadowOf(app).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        }, 5000);
        if (!ok) throw new AssertionError("the app did not start " + type.getSimpleName());
        return show(Robolectric.buildActivity(type, found[0]));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
