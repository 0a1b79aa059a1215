package com.obtarel.west.lcd.sdk.internal.web;

import com.amazon.device.iap.model.Receipt;
import com.obtarel.west.lcd.sdk.internal.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the SDK web page's lcd://getPendingReceipt with Amazon's receipts:
 * 200 {receiptIds: [...], receipts: [...]}, or the store's error.
 */
public class AmazonPendingReceiptListener {

    private final WebCallbacks.ResultCallback callback;

    AmazonPendingReceiptListener(SDKWebViewClient client, WebCallbacks.ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * @param receipts the receipts to hand the page
     */
    public void onReceipts(List<Receipt> receipts) {
        try {
            JSONArray receiptIds = new JSONArray();
            JSONArray receiptArray = new JSONArray();
            for (Receipt receipt : receipts) {
                receiptIds.put(receipt.getReceiptId());
                receiptArray.put(receipt.toJSON());
            }
            callback.onResult(200, new JSONObject().put("receiptIds", receiptIds).put("receipts", receiptArray));
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    /**
     * @param message the store's refusal
     */
    public void onError(String message) {
        Logger.info(SDKWebViewClient.TAG, message);
        callback.onError(new IllegalStateException(message));
    }
}
