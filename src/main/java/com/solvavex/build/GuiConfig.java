/*
 * Tells whether a view, which must be a BaseView, has the orange universal button background.
 */
package com.solvavex.build;

import android.view.View;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.views.BaseView;

public class GuiConfig {

    public static boolean hasOrangeBackground(View v) {
        return ((BaseView) v).getBackgroundId() == R.drawable.bg_button_orange_universal;
    }
}
