/*
 * Offers free magic: until a Facebook account is connected it shows connect buttons, and once
 * connected it shows a button to get magic instead. onResume checks the connection state each time
 * the screen returns, so coming back from the connect dialog switches which buttons are visible.
 * Back and close both lead to the cooldown screen.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.User;

public class FreeMagicFragment extends AnalyticsFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both stay hidden until onResume picks the one to show
        findViewById(R.id.btnFbConnect).setVisibility(View.GONE);
        findViewById(R.id.btnFreeMagic).setVisibility(View.GONE);

        findViewById(R.id.btnFbConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavManager().showFacebookConnectDialog();
            }
        });

        View closeButton = findViewById(R.id.btnClose);
        // The close button and the text-style connect button are looked up with null checks, so
        // layouts without them still work.
        if(closeButton != null)
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        // When in-app billing is available the button opens the magic store; otherwise it claims
        // the free magic directly and moves on to the cooldown screen.
        View.OnClickListener action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getNavManager().getMagicHelper().isIabAvailable())
                    getNavManager().showMagicStore(false);
                else {
                    getNavManager().getMagicHelper().claimFreeMagic();
                    getNavManager().showCooldown();
                }
            }
        };

        View textButton = findViewById(R.id.btnFbConnectText);
        if(textButton != null)
            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getNavManager().showFacebookConnectDialog();
                }
            });

        findViewById(R.id.btnFreeMagic).setOnClickListener(action);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A User is built from the activity on each resume, and its isFacebookConnected result
        // picks which of the two button sets is shown.
        User user = new User(getActivity());
        View textButton = findViewById(R.id.btnFbConnectText);
        if(user.isFacebookConnected()) {
            findViewById(R.id.btnFbConnect).setVisibility(View.GONE);
            findViewById(R.id.btnFreeMagic).setVisibility(View.VISIBLE);
            if(textButton != null)
                    textButton.setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnFbConnect).setVisibility(View.VISIBLE);
            findViewById(R.id.btnFreeMagic).setVisibility(View.GONE);
            if(textButton != null)
                    textButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The null check covers a back press arriving when no navigation manager is available;
        // true is returned either way, so the press is always consumed.
        if (getNavManager() != null)
            getNavManager().showCooldown();

        return true;
    }

    @Override
    public String getScreenName() {
        return "Free Magic";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_freemagic;
    }
}
