/*
 * Provides a single shared object that decides whether an update reminder may be shown at a given
 * flow point. The first get call picks the variant from feature flags, and that object is reused
 * afterwards. The base class never shows a reminder and returns NO_UPDATE. The subclasses override
 * the stage, show and tracking hooks.
 */
package com.solvavex.solitaire.behaviour.update;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.behaviour.navigation.NavigationDef;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.ui.MainActivity;

import java.lang.ref.WeakReference;

public class Nagging extends SharedPreferencesHelper implements NavigationDef {

    /**
     * Held weakly so the long-lived singleton does not keep the activity alive, which means
     * getActivity can return null.
     */
    WeakReference<MainActivity> activityRef;

    private static Nagging mInstance = null;

    protected Nagging(MainActivity activity) {
        super(activity);
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Only GameEnd can be restricted, and only when the endgame display feature is off. Every
     * other flow returns false.
     */
    protected boolean hasRestriction(BaseFlow flow) {
        if (flow == BaseFlow.GameEnd) {
            return !Config.enabled(FeatureDef.FT_NAGGING_DISPLAY_ENDGAME);
        }
        return false;
    }

    public UpdateStage getNaggingStage(BaseFlow flow) {
        return UpdateStage.NO_UPDATE;
    }


    protected MainActivity getActivity() {
        return activityRef.get();
    }

    /**
     * If the activity is null, init returns null and mInstance stays null, so a later call with a
     * real activity still creates the object.
     */
    public static Nagging get(MainActivity activity) {
        if (mInstance == null) {
            mInstance = init(activity);
        }
        return mInstance;
    }

    /**
     * CDN control wins when both flags are on. With neither flag on, the plain class is used and
     * never shows a reminder.
     */
    private static Nagging init(MainActivity activity) {
        if (activity == null) {
            return null;
        }

        if (Config.enabled(FeatureDef.FT_NAGGING_CDN_CONTROL)) {
            return new NaggingCDN(activity);
        } else if (Config.enabled(FeatureDef.FT_NAGGING_STORE_CHECK)) {
            return new NaggingStore(activity);
        }
        return new Nagging(activity);
    }

    @Override
    public String getFile() {
        return "naggingBehaviour";
    }

    @Override
    public boolean isGlobal() {
        return true;
    }


    /**
     * Base answer is never show.
     */
    public boolean canShowNagging(BaseFlow flow) {
        return false;
    }

    /**
     * No-op here; NaggingCDN overrides it to count views.
     */
    public void onScreenView(boolean wifi) {

    }

    public void checkUpdateWasPerformed() {

    }

    public enum UpdateStage {
        NO_UPDATE,
        Stage1,
        Stage2,
        Stage3
    }

}
