/*
 * Starts Facebook login as soon as its view exists and shows the progress as a modal. Success
 * hides the dialog and notifies extraListener. Failure shows error text, allows dismissal and
 * forwards the cancellation flag. Back is always consumed, but it dismisses only after a failure.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.social.facebook.FacebookHelper;

public class FacebookConnectFragment extends AnalyticsFragment {
    /**
     * Stays false during login, so neither back nor the close button can dismiss the modal
     * mid-login.
     */
    private boolean allowBack = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        facebookLogin();

        Button btnClose = view.findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the close button through the back logic, so it follows the same
                    // allowBack rule.
                    FacebookConnectFragment.this.onBackPressed();
                }
            });
        }
    }

    public void facebookLogin() {
        FacebookHelper.performFacebookLogin(getActivity(), new FacebookHelper.FacebookConnectListener() {
            public void onSuccess() {
                if (getActivity() != null) {
                    getNavManager().hideDialogFragment();
                }

                if(extraListener != null) {
                    extraListener.onSuccess();
                }
            }

            public void onFailed(boolean cancelled) {
                // When the activity is gone, the callback only enables dismissal and skips the UI
                // and the listener.
                if (getActivity() == null) {
                    allowBack = true;
                } else {
                    showError();

                    if(extraListener != null) {
                        extraListener.onFailed(cancelled);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showError() {
        // The error text needs a view, but allowBack is set even without one.
        if (getView() != null) {
            findViewById(R.id.txtStatus, TextView.class).setText(R.string.fb_connect_error);
            findViewById(R.id.txtTitle, TextView.class).setText(R.string.fb_connect_error_title);

            findViewById(R.id.imgLoading).setVisibility(View.INVISIBLE);
        }

        allowBack = true;
    }

    @Override
    public boolean onBackPressed() {
        if (allowBack)
            getNavManager().hideDialogFragment();

        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fb_connect;
    }

    @Override
    public String getScreenName() {
        return "Facebook Connect";
    }

    /**
     * Optional; a null listener is skipped on both success and failure.
     */
    FacebookHelper.FacebookConnectListener extraListener;

}
