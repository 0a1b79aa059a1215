package com.obtarel.west.lcd.sdk.internal.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play product's details, read from the JSON that the billing service answers.
 */
public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /**
     * @return the price in millionths of the currency unit, or null when the store gives none.
     */
    public String getPriceMicros() {
        return json.has("price_amount_micros") ? json.optString("price_amount_micros") : null;
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }
}
