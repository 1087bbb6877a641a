package com.galrorix.and;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrorix.and.activity.LaunchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the local server on port 80 and the stand-in map renderer and location service, then LaunchActivity; it runs the
 * main looper while the app works, starts each activity that the app asks for, and writes a PNG of
 * each screen shown (into target/screens) and its texts (to standard output), until the app rests.
 * When it rests, it taps the views named by -Dstart.taps (ids, comma-separated) one by one, as a
 * user would. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final File SCREENS = new File("target/screens");

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        String[] taps = System.getProperty("start.taps", "").split(",");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        int screen = 0;
        int tap = 0;
        while (true) {
            Intent next = runUntilRest(activity);
            show(activity, ++screen);
            if (next != null) {
                activity = startActivity(next);
            } else if (tap < taps.length && !taps[tap].isEmpty()) {
                String id = taps[tap++];
                System.out.println("-- tap " + id);
                activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
            } else {
                break;
            }
        }
    }

    /** Runs the main looper, in steps of app time and real time, until the activity starts another or stays quiet for 3 s. */
    private static Intent runUntilRest(Activity activity) throws InterruptedException {
        for (int quiet = 0; quiet < 30; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("-- start " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity activity, int number) throws IOException {
        View root = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s.png", number, activity.getClass().getSimpleName());
        System.out.println("== screen " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
