/*
 * Runs the nested Launch test through JUnitCore from a plain main method, so the app can be
 * started without an IDE test runner. Launch builds and resumes the activity, idles the looper and
 * draws the decor view into an ARGB bitmap using native graphics. It then stores that bitmap as a
 * PNG. Failures print their traces and set the exit status.
 */
package com.selrito.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selrito.solitaire.controller.SolitaireActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): Robolectric, the host here, launches SolitaireActivity as Android would
 * (manifest, XApplication, then the activity up to resumed), runs the main looper and writes a
 * PNG of what the window shows to target/screen.png, printing its path.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status is 0 only when every test passed and 1 otherwise, so scripts can check the
        // run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            SolitaireActivity activity = Robolectric.buildActivity(SolitaireActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View window = activity.getWindow().getDecorView();
            // The size comes from the laid-out decor view. A zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The target directory must already exist; FileOutputStream does not create it.
            File png = new File("target", "screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(png.getPath());
        }
    }
}
