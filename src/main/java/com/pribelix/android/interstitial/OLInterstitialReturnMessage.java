package com.pribelix.android.interstitial;

/**
 * Receive a single message from the Interstitial Center. This information will be returned as a single Interstitial
 * object and can be displayed.
 *
 */
public class OLInterstitialReturnMessage {

    /**
     * Called when the Interstitial was successfully found.
     * @param obj - single Interstitial Message that can be processed as required
     */
    public void onSuccess(Interstitial obj) {
        // Do nothing

    }

    /**
     * Called when an error occurs.
     */
    public void onFailure() {
        // Do nothing

    }
}
