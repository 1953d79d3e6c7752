package com.solvavex.solitaire.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import com.solvavex.solitaire.R;

/**
 * Reads and clicks MainActivity's modal screen; each step first runs what the app posted to the
 * main looper, as a device would before the user acts.
 */
class Screens {

    /**
     * Runs posted work first so that pending fragment transactions have been applied.
     */
    static Fragment modal(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.modalContainer);
    }

    /**
     * Throws when no modal is shown or when the modal is not a BaseFragment.
     */
    static View view(MainActivity main, int id) {
        return ((BaseFragment) modal(main)).findViewById(id);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    static void click(MainActivity main, int id) {
        view(main, id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock so that delayed posts come due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
