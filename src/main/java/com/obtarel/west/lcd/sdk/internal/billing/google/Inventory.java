package com.obtarel.west.lcd.sdk.internal.billing.google;

import java.util.HashMap;
import java.util.Map;

/**
 * Products that Google Play billing knows, by sku.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    public void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    /**
     * @return the sku's details, or null when the store does not know the sku.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
