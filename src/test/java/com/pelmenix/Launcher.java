package com.pelmenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric: it starts the REST stand-in, brings up
 * MainActivity, follows each activity it starts, prints the screen that shows with its visible
 * texts and saves a PNG of it to target/screen.png. -Dlauncher.tablet=true gives a tablet screen.
 * Run by name (see README); it is not part of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestCase {

    @Test
    public void start() throws IOException {
        if (Boolean.getBoolean("launcher.tablet")) {
            // Qualifiers must be set before startApp, because they only apply to activities
            // created afterwards.
            RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land-mdpi");
        }
        Activity activity = startApp();
        // Each started activity is followed in turn until none is pending, so the last one is the
        // screen shown.
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            activity = followStartedActivity();
        }
        idle(2000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        savePng(screen, "target/screen.png");
        System.out.println("Saved target/screen.png");
    }

    static void savePng(View view, String path) throws IOException {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
