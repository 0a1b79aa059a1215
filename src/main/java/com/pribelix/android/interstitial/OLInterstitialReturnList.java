package com.pribelix.android.interstitial;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Receive a list of all of the messages currently in the Interstitial Center. This information will
 * be returned in a collection of JSONObjects that will need to be processed before they can be displayed.
 *
 */
public class OLInterstitialReturnList {
    /**
     * Called when the list of the current available Inbox content was successfully received.
     * @param obj - an ArrayList of JSONObjects relating to this messages
     */
    public void onSuccess(ArrayList<JSONObject> obj) {
        // Do nothing

    }

    /**
     * Called when an error occurs.
     */
    public void onFailure() {
        // Do nothing

    }

}
