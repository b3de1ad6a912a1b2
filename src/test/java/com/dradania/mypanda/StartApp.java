/*
 * Runs as a JUnit test under Robolectric. It starts the server process, resolves the app's
 * launcher intent, builds that activity, and follows each activity that finishes after starting
 * another. It then advances the main looper 2 s, draws the final activity's decor view into a
 * bitmap and walks its view tree depth first. NATIVE graphics mode makes the drawing produce real
 * pixels, and the server is stopped in a finally block even when a step throws.
 */
package com.dradania.mypanda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: starts the server stand-in, then the manifest's launcher
 * activity as Android's launcher does, under Robolectric; writes screen.png and prints the texts
 * on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServerStandIn server = ServerStandIn.start(context);
        try {
            Activity activity = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            // An activity that hands on to another at once is followed, as on a device
            Intent next;
            // The loop stops at the first activity that is not finishing, or that finished without
            // starting another.
            while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = launch(next);
            }
            // Two seconds of looper time let delayed tasks posted during start run before the
            // picture is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            View screen = activity.getWindow().getDecorView();
            // A decor view with zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("screen.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(activity.getClass().getSimpleName() + " is shown; screen.png holds its picture. Its texts:");
            printTexts(screen);
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded and checked to be an Activity, or
        // else a ClassCastException is thrown.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A view that is not shown or has no on-screen area is skipped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out, and each printed line is indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
