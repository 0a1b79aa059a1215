/*
 * Stand-in for the device's Play Store billing service, the one bound by
 * "com.android.vending.billing.InAppBillingService.BIND": a test installs it as the device's service.
 * It knows only the products a test gives it (addProduct), and answers unpaid: nothing is owned, and
 * its purchase screen (answerPurchase) refuses unless a test has paid for the sku (pay). It does not
 * sign purchases (the signatures are empty).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    private final Set<String> paid = new HashSet<String>();
    /** Purchases not consumed, by purchase token. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private String buying;
    private int orders;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    /** A test's call: the Play Store sells this product (priceMicros null: an older Play Store gives none). */
    public void addProduct(String sku, String title, String description, Long priceMicros, String currencyCode)
            throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", description).put("price_amount_micros", priceMicros)
                .put("price_currency_code", currencyCode));
    }

    /** A test's call: the user's next purchase of this sku is paid. */
    public void pay(String sku) {
        paid.add(sku);
    }

    /**
     * The purchase screen's answer to the last buy intent, as it comes back to the activity: the
     * purchase when it was paid, else USER_CANCELED.
     */
    public Intent answerPurchase() throws JSONException {
        Intent data = new Intent();
        if (buying == null || !paid.remove(buying)) {
            return data.putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        orders++;
        JSONObject purchase = new JSONObject().put("orderId", "GPA.0000-" + orders)
                .put("packageName", context.getPackageName()).put("productId", buying)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + orders);
        owned.put("token-" + orders, purchase);
        buying = null;
        return data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null || skus.isEmpty() || skus.size() > 20) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku).toString());
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        int code = OK;
        if (!products.containsKey(sku)) {
            code = ITEM_UNAVAILABLE;
        } else {
            for (JSONObject purchase : owned.values()) {
                if (sku.equals(purchase.optString("productId"))) {
                    code = ITEM_ALREADY_OWNED;
                }
            }
        }
        answer.putInt("RESPONSE_CODE", code);
        if (code == OK) {
            buying = sku;
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("sku", sku);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) == null ? ITEM_NOT_OWNED : OK;
    }
}
