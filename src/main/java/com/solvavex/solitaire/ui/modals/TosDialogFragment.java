/*
 * Lists the navigation manager's termsHeader rows. The first two rows open the terms of service
 * and privacy policy pages in game, and the third opens the UMP privacy options form. The close
 * button and back both replace this modal with a new FaqFragment.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.ump.UserMessagingPlatform;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;

import net.zenvevik.android.utils.Logger;

/**
 * Lists MainActivity.termsHeader: terms of service, privacy policy and, when consent requires it,
 * privacy settings. Closing returns to the FAQ.
 */
public class TosDialogFragment extends AnalyticsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lstTerms = findViewById(R.id.lstTerms, ListView.class);
        // The rows are shown as termsHeader holds them, so any change to that order must be
        // matched in the click switch below.
        lstTerms.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getNavManager().termsHeader));
        // Rows follow termsHeader's order; the third exists only when privacy options are required.
        lstTerms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions past 2 fall through the switch and do nothing.
                switch (position) {
                    case 0:
                        Utils.launchUrlInGame(getString(R.string.terms_of_service_url), getActivity());
                        break;
                    case 1:
                        Utils.launchUrlInGame(getString(R.string.privacy_policy_url), getActivity());
                        break;
                    case 2:
                        // The form's outcome is only logged, and only when it carries an error.
                        UserMessagingPlatform.showPrivacyOptionsForm(getActivity(), formError -> {
                            if (formError != null)
                                Logger.d("privacy options form failed " + formError.getMessage());
                        });
                        break;
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled once the FAQ has taken this modal's
        // place.
        getNavManager().showModalFragment(new FaqFragment());
        return true;
    }

    @Override
    public String getScreenName() {
        return "Terms";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tos;
    }
}
