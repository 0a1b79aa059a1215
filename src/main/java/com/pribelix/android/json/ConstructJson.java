package com.pribelix.android.json;

import com.pribelix.android.library.OLSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the payloads sent to the OtherLevels servers from the settings.
 */
public class ConstructJson {
    private final OLSettings mSettings;

    public ConstructJson(OLSettings settings) {
        mSettings = settings;
    }

    /**
    * The interstitial centre's check-state payload
    *
    * @param tableHash the hash of the currently known inbox state
    * @param placement the placement to get the state for
    */
    public JSONObject constructInterstitialGetStateJson(String tableHash, String placement) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appkey", mSettings.getAppKey());
        json.put("tracking_id", mSettings.getTrackingId());
        json.put("table_hash", tableHash);
        json.put("placement", placement);
        return json;
    }
}
