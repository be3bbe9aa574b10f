/*
 * Starts the app from a plain main method. main runs the single start test with JUnitCore, prints
 * each failure's trace and exits with 0 or 1. The test waits until the launched window has a
 * width, prints the visible text tree, and draws the decor view into a bitmap saved as PNG.
 */
package com.lannerio.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README, "Start"), not a test: runs the app as Android would, with Robolectric as the
 * host. It starts the school-server replacement, lets Robolectric create the app from the
 * manifest, launches the launcher activity, runs the main looper past the splash, prints the
 * activity that shows and the text on it, and writes a PNG of its window.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        // The exit status lets a script tell a failed start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        Activity activity = launch();
        // A width above 0 means the window has been measured; drawing earlier would ask
        // Bitmap.createBitmap for a 0-size bitmap, which it rejects.
        waitFor(() -> activity.getWindow().getDecorView().getWidth() > 0);
        View root = activity.getWindow().getDecorView();
        System.out.println("Showing: " + activity.getClass().getName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing through a Canvas gives real pixels because the class runs in native graphics
        // mode.
        root.draw(new Canvas(bitmap));
        // The start.png system property overrides the output path; the default is under target.
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png);
    }

    private static void print(View view) {
        // A view that is not VISIBLE skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A text view with text prints it indented, an empty one prints its hint in brackets,
            // and one with neither prints nothing.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
