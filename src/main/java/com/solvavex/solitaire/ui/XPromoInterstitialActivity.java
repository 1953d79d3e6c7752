/*
 * Shows a full-screen cross-promotion for another app, launched through the intent built by get,
 * which carries a requested screen orientation and the target package name. onCreate applies the
 * orientation, stores the package, inflates the layout and wires the taps: a tap anywhere on the
 * container hands the package to XPromoAdManager and marks the result OK, while the close button
 * marks it cancelled and finishes. Each resume, tap and close is reported to analytics under the
 * same ad unit type, and onStop finishes the activity while canClose is set.
 */
package com.solvavex.solitaire.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.XPromoAdManager;
import com.solvavex.solitaire.ads.inter.IAdProvider;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;

public class XPromoInterstitialActivity extends FragmentActivity {

    public static final String KEY_ORIENTATION = "orientationConfig";
    public static final String KEY_TARGET_PACKAGE = "targetPackage";

    private String targetPackageName;

    /**
     * Builds an explicit intent for this activity; orientation should be an ActivityInfo screen
     * orientation constant, and anything outside the accepted range is replaced in onCreate.
     */
    public static Intent get(Context context, int orientation, String targetPackage) {
        Intent intent = new Intent();
        intent.setClass(context, XPromoInterstitialActivity.class);
        intent.putExtra(KEY_ORIENTATION, orientation);
        intent.putExtra(KEY_TARGET_PACKAGE, targetPackage);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();


        // Without the extra the activity keeps the orientation it was declared with; an
        // out-of-range value such as 20 falls back to following the sensor.
        if (intent.hasExtra(KEY_ORIENTATION)) {
            int orientation = intent.getIntExtra(KEY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //valid value should be between -1 and 14.
            if (orientation >= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
                    orientation <= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED + 15) {
                setRequestedOrientation(orientation);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

        }

        if (intent.hasExtra(KEY_TARGET_PACKAGE)) {
            setTargetPackageName(intent.getStringExtra(KEY_TARGET_PACKAGE));
        }

        setContentView(R.layout.xpromo_s3_interstitial);

        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdTap();
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdClosed();
            }
        });

        // The label switches to the play text only when the target app is already installed;
        // otherwise the layout's default text stays.
        TextView view = findViewById(R.id.txtGet);
        if (view != null) {
            if (Utils.isPackageInstalled(this, getTargetPackageName())) {
                view.setText(R.string.xpromo_s3_inter_play);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this activity logs another display event.
        GoogleAnalyticsHandler.trackXPromo(EventDefinitions.ActionXPromo.display, IAdProvider.AdUnitType.InCooldownLost);
    }

    private void onAdClosed() {
        setResult(RESULT_CANCELED);
        finish();
        GoogleAnalyticsHandler.trackXPromo(EventDefinitions.ActionXPromo.close, IAdProvider.AdUnitType.InCooldownLost);
    }
    /**
     * Read by onStop; it starts true and the tap handler sets it true again, so the activity
     * finishes whenever it stops.
     */
    boolean canClose = true;

    /**
     * Does not finish the activity itself; the result is set to OK here and onStop closes the
     * activity once it leaves the screen.
     */
    private void onAdTap() {
        XPromoAdManager.onAdTap(this, getTargetPackageName());
        setResult(RESULT_OK);
        canClose = true;
        GoogleAnalyticsHandler.trackXPromo(EventDefinitions.ActionXPromo.click, IAdProvider.AdUnitType.InCooldownLost);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (canClose) {
            finish();
        }
    }


    public String getTargetPackageName() {
        return targetPackageName;
    }

    public void setTargetPackageName(String targetPackageName) {
        this.targetPackageName = targetPackageName;
    }
}
