/*
 * Turns the reply to an Amazon product query into VCBundle objects by matching each
 * server-supplied bundle JSON entry to a returned product by SKU. On success it replaces the
 * shared bundle cache and passes the list to the listener's callback. On a query failure it
 * reports an error with code 500 instead.
 */
package com.obtarel.west.lcd.sdk.bank;

import com.amazon.device.iap.model.Product;
import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.billing.AmazonIapHelper;
import com.obtarel.west.lcd.sdk.internal.user.ErrorDetail;
import com.obtarel.west.lcd.sdk.internal.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AmazonBundleListener implements AmazonIapHelper.ProductsCallback {
    /**
     * Each entry must hold "sku", "usdPrice", "currency" and "value".
     */
    final JSONArray jsonArray;
    final VCBundle.ServerBundleListener bundleCallback;

    AmazonBundleListener(VCBundle.ServerBundleListener bundleCallback, JSONArray jsonArray) {
        this.bundleCallback = bundleCallback;
        this.jsonArray = jsonArray;
    }

    @Override
    public final void onProductsReceived(Map<String, Product> products) {
        Logger.debug(VCBundle.logTag, "VCBundle received " + products.size() + " Amazon products");
        List<VCBundle> list = new ArrayList<VCBundle>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
                Product product = products.get(jsonObject.getString("sku"));
                // Entries whose SKU Amazon did not return are dropped silently.
                if (product != null) {
                    VCBundle item = new VCBundle(product.getSku(),
                            product.getTitle(), -1, null, product.getPrice(), product.getDescription(),
                            jsonObject.getDouble("usdPrice"), jsonObject.getString("currency"),
                            jsonObject.getInt("value"));
                    list.add(item);
                }
            } catch (JSONException e) {
                Logger.debug(VCBundle.logTag, "Error parsing bundle JSON", e);
            }
        }
        // The cache is replaced even when the list is empty.
        VCBundle.cachedBundles = list;
        if (bundleCallback.callback != null) {
            bundleCallback.callback.onComplete(list, null);
        }
    }

    @Override
    public final void onError(AmazonIapHelper.QueryError queryProductsError) {
        if (bundleCallback.callback != null) {
            // The list is null on error, and the cache is left unchanged.
            bundleCallback.callback.onComplete(null, new ErrorDetail(
                    LCDError.ErrorType.LCD_ERROR, 500,
                    "Error retrieving SKU details from Amazon: " + queryProductsError.toString()));
        }
    }
}
