package com.solvavex.solitaire.ui;

/**
 * Request codes for startActivityForResult; FragmentActivity accepts only codes up to 0xFFFF.
 */
public enum RequestCode {
    /**
     * Kept apart from GameActivity's sign-in code 9001 so results don't mix.
     */
    REQUEST_CODE_RATE_APP(1451),
    REQUEST_CODE_XPROMO_INTERSTITIAL(1452);

    private final int code;

    RequestCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
