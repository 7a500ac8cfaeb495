/*
 * start() runs in a fixed order. It chains AppHost.launch and AppHost.follow past every finishing
 * activity, then runs the main looper for a fixed span. It then dumps texts through the recursive
 * printTexts and paints one bitmap. Dialogs come from ShadowDialog's list of shown dialogs, and
 * only those still showing are used, both for the text dump and for the picture.
 */
package com.ixrevik.konnect.c1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): launches the manifest's launcher activity with the real AppApplication, as the
 * host does, follows the activities it starts until one stays, then prints the visible texts of that screen
 * (and of any dialog over it) and writes a screenshot to target/app-start.png. Not part of the test suite
 * (surefire runs it only when named: {@code mvn test -Dtest=AppRun}).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    /**
     * Wall-clock span, in ms, during which the last screen's posted work is run before it is read;
     * with a 50 ms sleep per pass that is at most 60 passes.
     */
    private static final long SETTLE_MS = 3000;

    @Test
    public void start() throws Exception {
        Activity screen = AppHost.launch();
        // A finishing activity, such as one that only hands off, is not the screen to read, so
        // each one is followed to the activity it starts; AppHost.follow throws if nothing is
        // started within its own wait.
        while (screen.isFinishing()) {
            screen = AppHost.follow(screen);
        }
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        System.out.println("== " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
        }

        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so a decor view of zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // Each showing dialog first dims everything drawn so far with half-transparent
                // black and is then drawn centred, e.g. a 1080-wide screen and an 800-wide dialog
                // give an x offset of (1080 - 800) / 2 = 140.
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                // The save and restore keep one dialog's translation from shifting the next one.
                canvas.save();
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File png = new File("target/app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false under any non-visible ancestor, so a hidden branch is cut off here as a
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, and line breaks become spaces so each view
            // prints on one line.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
