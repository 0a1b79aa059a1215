/*
 * Stand-in for Amazon in-app purchasing's receipt (com.amazon.device.iap.model.Receipt): called members only.
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {

    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Always CONSUMABLE here; Amazon's Receipt gives its real product type.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("productType", "CONSUMABLE");
    }
}
