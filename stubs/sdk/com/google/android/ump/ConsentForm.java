// Stand-in for UMP's ConsentForm: only its dismissal callback, which the stand-in
// UserMessagingPlatform answers with no error (no form is shown).
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
