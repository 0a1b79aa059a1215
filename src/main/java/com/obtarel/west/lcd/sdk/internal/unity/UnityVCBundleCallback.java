/*
 * Turns a bundle-list answer into a Unity result. Each VCBundle becomes a JSON item with its sku,
 * title, prices, detail, currency and value. The list is then sent as {items: [...]} through the
 * shared UnityOpenSDKWeb, which adds the request id.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.bank.VCBundle;
import com.obtarel.west.lcd.sdk.internal.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the bundle list, or its error, to Unity.
 */
final class UnityVCBundleCallback implements VCBundle.VCBundleCallback {

    private static final String TAG = UnityVCBundleCallback.class.getSimpleName();

    final UnityOpenSDKWeb web;

    UnityVCBundleCallback(UnityOpenSDKWeb web) {
        this.web = web;
    }

    @Override
    public final void onComplete(List<VCBundle> currencyBundles, LCDError error) {
        // With no web target the answer is dropped without a message.
        if (web == null) {
            return;
        }
        // An error wins over any list passed along with it.
        if (error != null) {
            web.onFailure(error);
            return;
        }
        JSONArray items = new JSONArray();
        try {
            for (VCBundle bundle : currencyBundles) {
                JSONObject item = new JSONObject();
                item.put("sku", bundle.getSKU());
                item.put("title", bundle.getTitle());
                item.put("price", bundle.getPrice());
                item.put("priceCode", bundle.getPriceCode());
                item.put("displayPrice", bundle.getDisplayPrice());
                item.put("detail", bundle.getDetail());
                item.put("usdPrice", bundle.getUsdPrice());
                item.put("currency", bundle.getCurrency());
                item.put("value", bundle.getValue());
                items.put(item);
            }
            web.onSuccess(new JSONObject().put("items", items));
        } catch (JSONException je) {
            Logger.debug(TAG, je.getMessage(), je);
        }
    }
}
