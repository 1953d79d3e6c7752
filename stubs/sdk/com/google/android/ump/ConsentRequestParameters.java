// Stand-in for UMP's ConsentRequestParameters: the (empty) parameters of the stand-in
// ConsentInformation.requestConsentInfoUpdate, which needs none.
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
