/*
 * Starts its own StandInServer and SntpResponder rather than calling StandIns.start(), so both are
 * stopped in the finally block when the run ends. The activity is set up and the paused main
 * looper is advanced in steps. The decor view and any dialog still showing are then drawn into one
 * bitmap. The fragments and the texts of the shown views are printed last, the dialog's before the
 * screen's.
 */
package com.solvavex.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvavex.solitaire.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.SntpResponder;
import standin.StandInServer;

/**
 * The program's start, not a test: under Robolectric (the host here) it brings up the stand-in
 * servers, launches MainActivity, lets its looper run, writes the screen to target/screen.png and
 * prints the screen's fragments and visible texts. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        SntpResponder sntp = new SntpResponder();
        server.start();
        sntp.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Each of the 30 rounds first runs the main-looper work due within the next 100 ms of
            // looper time. It then sleeps 100 ms of real time, so background threads such as
            // network calls can finish and post their results. In total that gives about 3 s of
            // each kind of time.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; with w360dp-h640dp at xhdpi, a
            // scale of 2, that is about 720 × 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // A dialog has its own window and so is not part of the activity's decor view;
                // drawing its decor view onto the same canvas overlays it on the screen image.
                dialog.getWindow().getDecorView().draw(canvas);
            }
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality argument of 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Fragments that are added but not visible are still listed, marked as hidden.
                System.out.println("Screen: " + f.getClass().getSimpleName() + (f.isVisible() ? "" : " (hidden)"));
            }
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            System.out.println("Texts:");
            printTexts(screen);
        } finally {
            sntp.stop();
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first. A view that is not shown, because it or an ancestor is not
     * visible or it is not attached, is skipped together with its whole subtree.
     */
    private static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
