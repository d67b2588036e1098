/*
 * Runs the app end to end from the command line. A local BackEnd is started on a data file under
 * target, the app's API base URL is aimed at its port, and SplashActivity is shown. Each step from
 * the steps property goes through perform, which acts on the current screen, idles, and lets
 * follow open whatever activity the app started; print then lists what is visible. The screen
 * field is the shared state: show replaces it and every helper reads the activity from it. The
 * back end is stopped in a finally block, even when a step fails.
 */
package com.cyrovia.cyrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrovia.cyrovia.NewsPaper.SplashActivity;
import com.cyrovia.cyrovia.service.UserListService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.BackEnd;

/**
 * The start command (README): the stand-in back end on its own, the app pointed at it, SplashActivity launched
 * under Robolectric, then the steps given in -Dsteps, printing the visible texts after each and writing a
 * screenshot of the last screen to target/screen.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Controller of the activity now shown; show replaces it, and perform, print, id, root and
     * screenshot all read its activity.
     */
    private ActivityController<? extends Activity> screen;

    @Test
    public void run() throws Exception {
        Files.createDirectories(Paths.get("target"));
        // Integer.getInteger falls back to 0 when standin.port is unset or not a number; the data
        // file sits in target, which the previous line creates.
        BackEnd backEnd = BackEnd.start(Integer.getInteger("standin.port", 0), Paths.get("target/standin-data.json"));
        // Set before any activity is built, so the splash screen's first requests already go to
        // the local port.
        UserListService.API_BASE_URL = "http://localhost:" + backEnd.port() + "/";
        Harness.online();
        try {
            show(Robolectric.buildActivity(SplashActivity.class));
            // Steps are separated by semicolons, for example type:name=value;click:button_id; an
            // unset property yields one empty step, which the blank check skips.
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.isBlank()) {
                    System.out.println("> " + step.trim());
                    perform(step.trim(), backEnd);
                    print();
                }
            }
            screenshot();
        } finally {
            backEnd.stop();
        }
    }

    private void perform(String step, BackEnd backEnd) {
        Activity a = screen.get();
        // Everything after the first colon; for back, which has no colon, indexOf gives -1 and arg
        // is the whole step.
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.startsWith("type:")) {
            String[] kv = arg.split("=", 2);
            ((TextView) a.findViewById(id(kv[0]))).setText(kv[1]);
        } else if (step.startsWith("click:")) {
            a.findViewById(id(arg)).performClick();
        } else if (step.startsWith("clicktext:")) {
            View root = root();
            // Lays the root out at 480 by 4000 pixels so views far down, such as list rows, exist
            // and are measured before the text search.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 4000);
            View v = find(root, arg);
            if (v == null) throw new AssertionError("nothing shows " + arg);
            while (!v.isClickable() && !(v.getParent() instanceof android.widget.AdapterView) && v.getParent() instanceof View) v = (View) v.getParent();
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                // performItemClick runs the list's item click listener with the row's position and
                // id, which a click on the row view itself does not reach.
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
        } else if (step.startsWith("otp:")) {
            ((EditText) a.findViewById(id("et_login_otp"))).setText(backEnd.store().lastOtp(arg));
        } else if (step.startsWith("wait:")) {
            Harness.idle(Long.parseLong(arg));
        } else if (step.equals("back")) {
            a.onBackPressed();
        }
        // Every step, including an unknown one that does nothing, waits 1500 ms and then follows
        // any screen the step started.
        Harness.idle(1500);
        follow();
    }

    /** Opens the screen the app started last, as the system would. */
    private void follow() {
        Intent next = null;
        // Drains the queue of started intents and keeps only the last, so with two starts in one
        // step only the second screen is shown.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) next = i;
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                show(Robolectric.buildActivity(type, next));
            } catch (ClassNotFoundException e) {
                System.out.println("(outside app: " + next + ")");
            }
        } else if (next != null) {
            System.out.println("(outside app: " + next + ")");
        }
    }

    private void show(ActivityController<? extends Activity> controller) {
        screen = controller;
        controller.setup();
        Harness.idle(300);
        follow();
        // follow may already have replaced screen with a screen this one started; printing only
        // when it did not keeps each screen printed once.
        if (screen == controller) print();
    }

    private void print() {
        System.out.println("== " + screen.get().getClass().getSimpleName());
        texts(screen.get().getWindow().getDecorView(), "  ");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("  [dialog]");
            texts(d.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
    }

    private static void texts(View v, String indent) {
        // An invisible view hides its whole subtree; indent stays the same at every depth.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Only ids above 0xffffff are looked up as resource entry names; any other id, such as
            // the -1 of a view without one, prints no name.
            String name = v.getId() > 0xffffff ? v.getResources().getResourceEntryName(v.getId()) : "";
            if (t.getText().length() > 0) System.out.println(indent + t.getText() + (name.isEmpty() ? "" : "  (" + name + ")"));
            else if (t instanceof EditText && t.getHint() != null) System.out.println(indent + "[" + t.getHint() + "]  (" + name + ")");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : screen.get().getWindow().getDecorView();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private int id(String name) {
        int id = screen.get().getResources().getIdentifier(name, "id", screen.get().getPackageName());
        // getIdentifier returns 0 for an unknown name, turned into an assertion so a mistyped step
        // stops the run.
        if (id == 0) throw new AssertionError("no id " + name);
        return id;
    }

    private void screenshot() throws Exception {
        View v = screen.get().getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Only the activity's window is drawn, at 480 by 800, so a showing dialog is not in the
        // picture; the class-level native graphics mode makes the drawing produce real pixels.
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
