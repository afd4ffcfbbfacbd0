/*
 * Pairs each reason with a fixed number and message, both of which are passed to the game's
 * rewarded-video listener.
 */
package com.lansania.mobileads;

/**
 * Why an interstitial or rewarded video could not be loaded or played. toString gives the message
 * the game hears.
 */
public enum LansaNiaErrorCode {
    NETWORK_NO_FILL(1, "No ad was available to fill the request."),
    NETWORK_TIMEOUT(2, "The ad request timed out."),
    INTERNAL_ERROR(3, "The ad could not be served because of an internal error."),
    ADAPTER_CONFIGURATION_ERROR(4, "The ad unit's adapter is missing or misconfigured."),
    VIDEO_PLAYBACK_ERROR(5, "The video could not be played.");

    private final int intCode;
    private final String message;

    LansaNiaErrorCode(int intCode, String message) {
        this.intCode = intCode;
        this.message = message;
    }

    public int getIntCode() {
        return intCode;
    }

    @Override
    public String toString() {
        // Returns the message rather than the constant name, so string concatenation shows the
        // sentence; name() still gives the constant.
        return message;
    }
}
