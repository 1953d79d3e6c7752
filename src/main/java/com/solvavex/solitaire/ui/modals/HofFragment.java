/*
 * Shows the hall of fame screen with a close button; both that button and the back key go to the
 * settings screen and report the back press as handled.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;

import com.solvavex.solitaire.R;

public class HofFragment extends AnalyticsFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        getNavManager().showSettings();
        return true;
    }

    @Override
    public String getScreenName() {
        return "Hall of Fame";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hof;
    }
}
