/*
 * Launches MainTab with native graphics on a 360 by 640 dp xhdpi screen and waits until the city
 * spinner has an adapter. It then lets real time and looper time pass so images and layout settle.
 * Finally it walks the decor view tree collecting shown, non-empty texts and draws the decor view
 * into an ARGB bitmap.
 */
package com.lorneto.ksaendeals;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app without a device: `mvn -q test -Dtest=StartApp`. Prints the main screen's visible
 * texts and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainTab main = AppHost.launch();
        // The null check comes first because the spinner field may not be set yet when the wait
        // starts.
        AppHost.until(() -> main.citySpinner != null && main.citySpinner.getAdapter() != null);
        // Each pass sleeps 20 ms of real time for background work and advances the paused main
        // looper by 20 ms, about half a second of each in all.
        for (int i = 0; i < 25; i++) { // thumbnails and layout passes
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View decor = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("Visible texts:" + texts);
        // createBitmap throws if the decor width or height is zero, so a layout pass must have run
        // before this line.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws. PNG is lossless, so the quality argument has no
        // effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped in one step.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
