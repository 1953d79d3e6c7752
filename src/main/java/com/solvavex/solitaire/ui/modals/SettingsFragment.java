/*
 * Settings modal with rows for Facebook connect, FAQ, the magic store, Play Games achievements and
 * close, plus optional build version and user ID labels. The Facebook toggle is not wired
 * directly. Its row click reads the toggle's checked state, which setFacebookStatus copies from
 * the stored User on view creation, on resume and after a disconnect. Achievements need a
 * signed-in Play Games account and otherwise start sign-in. Closing, by button or back, hides the
 * modal through the activity.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.solvavex.android.util.IDManager;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.social.facebook.FacebookHelper;

public class SettingsFragment extends AnalyticsFragment{

    /**
     * Request code passed with the achievements intent to startActivityForResult.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private ToggleButton fbToggle;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Amazon builds get a reduced layout. The null checks on the version and user ID views
        // below let either layout leave those views out.
        if (ReleaseConfig.isAmazon()) {
            return inflater.inflate(R.layout.fragment_settings_reduced, container, false);
        }
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onClick below reads this toggle, so setFacebookStatus must keep it in step with the
        // stored connection state.
        fbToggle = findViewById(R.id.btnFbToggle, ToggleButton.class);
        findViewById(R.id.btnFbToggleContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked means not connected, so the row opens the connect dialog. Checked
                // disconnects and then refreshes the toggle.
                if (!fbToggle.isChecked()) {
                    getNavManager().showFacebookConnectDialog();
                } else {
                    FacebookHelper.disconnectFacebook(getActivity());
                    setFacebookStatus();
                }
            }
        });
        findViewById(R.id.btnFaqContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavManager().showModalFragment(new FaqFragment());
            }
        });
        findViewById(R.id.btnMagicStoreContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavManager().showMagicStore(false);
            }
        });
        findViewById(R.id.btnPlayGamesContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Play builds respond. On other builds, this row's click does nothing.
                if (ReleaseConfig.isPlay()) {
                    onGameServices();
                }
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button reuses the back handling, so both paths hide the modal the same
                // way.
                SettingsFragment.this.onBackPressed();
            }
        });
        setFacebookStatus();

        //set version number
        if (findViewById(R.id.textVersion) != null) {
            TextView textVersion = (TextView) findViewById(R.id.textVersion);
            PackageManager pm = getNavManager().getPackageManager();
            if (pm != null) {
                String versionName = "";
                // If the package lookup fails, versionName stays "" and the label reads "Build
                // Version: " with nothing after it.
                try {
                    PackageInfo info = null;
                    info = pm.getPackageInfo(getNavManager().getPackageName(), 0);
                    versionName = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }

                textVersion.setText("Build Version: " + versionName);
            }
        }

        // The user ID label shows the device ID that IDManager reports for this context.
        if (findViewById(R.id.textUserId) != null) {
            ((TextView) findViewById(R.id.textUserId)).setText("User ID: " + IDManager.getTelephonyDeviceId(getContext()));
        }
    }

    public void onGameServices() {
        // Signed in: the achievements intent is requested asynchronously. On success it is
        // launched, and on failure the activity reconnects its games client. A SecurityException
        // thrown while building the request is swallowed.
        if (getNavManager().isSignedIn()) {
            try {
                Games.getAchievementsClient(getNavManager(), GoogleSignIn.getLastSignedInAccount(getNavManager().getApplicationContext()))
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                getNavManager().reconnectClient();
                            }
                        });
            } catch (SecurityException e) {
                // achievements UI not available; ignore
            }
        } else {
            // Sign in the user.
            getNavManager().beginUserInitiatedSignIn();
        }
    }

    public void onResume() {
        super.onResume();
        setFacebookStatus();
    }

    public void setFacebookStatus() {
        // A new User is built on each call, so the toggle always reflects the current stored
        // Facebook state.
        User user = new User(getActivity());
        fbToggle.setChecked(user.isFacebookConnected());
    }

    public boolean onBackPressed() {
        if (getNavManager() != null) {
            getNavManager().hideModalFragment();
        }
        // Always reports back as handled, even when no activity was available to hide the modal.
        return true;
    }

    @Override
    public String getScreenName() {
        return "Settings";
    }
}
