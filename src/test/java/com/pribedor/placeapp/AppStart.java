/*
 * Starts the stub service with a data file, builds the main screen under Robolectric with native
 * graphics, and runs the sync service the screen queued. It then lets the main looper run for
 * about three seconds, prints the visible texts and writes the drawn window to a PNG. The stub is
 * stopped in a finally block, so a failure at any step still ends its process.
 */
package com.pribedor.placeapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): runs the stand-in with stubs/data.xml, launches MainActivity (which
 * starts the content sync), prints the texts on screen and saves the screen as
 * target/app-start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestBase.start("stubs/data.xml");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The content sync the app starts.
            AppTestBase.runStartedService();
            // The condition only turns true after three seconds, so the looper keeps idling all
            // that time; this stays well inside waitFor's ten-second limit.
            long until = System.currentTimeMillis() + 3000;
            AppTestBase.waitFor(() -> System.currentTimeMillis() > until);
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // setup() measured and laid out the decor view, so its width and height are the
            // window's.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as target/app-start.png");
        } finally {
            AppTestBase.stop();
        }
    }

    private static void printTexts(View view) {
        // GONE and INVISIBLE views are skipped together with their children, so only texts that
        // can be seen are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead; a field with neither text nor
            // hint prints [null].
            System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
