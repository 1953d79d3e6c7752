/*
 * Always reports Stage1 and leaves the show decision to the Play Store helper, after the shared
 * GameEnd restriction.
 */
package com.solvavex.solitaire.behaviour.update;

import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.ui.MainActivity;

public class NaggingStore extends Nagging {

    protected NaggingStore(MainActivity activity) {
        super(activity);
    }

    @Override
    public UpdateStage getNaggingStage(BaseFlow flow) {
        return UpdateStage.Stage1;
    }

    @Override
    public boolean canShowNagging(BaseFlow flow) {
        // The restriction is checked first, so the store helper is not called for a restricted
        // flow.
        return !hasRestriction(flow) && GooglePlayStoreHelper.canShowNagging(getActivity());
    }
}
