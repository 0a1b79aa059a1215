package com.obtarel.west.lcd.sdk.internal.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.billing.google.BillingException;
import com.obtarel.west.lcd.sdk.internal.billing.google.Inventory;
import com.obtarel.west.lcd.sdk.internal.billing.google.SkuDetails;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.user.ErrorDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of Google Play in-app billing (version 3): binds to the Play Store's billing service, and
 * queries, consumes and buys the game's in-app products through it.
 */
public class GoogleBillingClient {

    static final String TAG = GoogleBillingClient.class.getSimpleName();

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ERROR = 6;

    private final Activity activity;
    private final IInAppBillingService service;

    /**
     * Told when the billing service is connected, or is not.
     */
    public interface ConnectionCallback {
        void onConnected(GoogleBillingClient billingClient);

        void onFailure(LCDError error);
    }

    private GoogleBillingClient(Activity activity, IInAppBillingService service) {
        this.activity = activity;
        this.service = service;
    }

    /**
     * Binds to Google Play's billing service and hands the callback a client. The service is unbound
     * when the callback's onConnected returns: the client's calls are made within it.
     *
     * @param activity the activity that binds, and starts a purchase
     * @param callback told the client, or the failure
     */
    public static void connect(final Activity activity, final ConnectionCallback callback) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    if (service == null) {
                        failConnection(callback);
                    } else {
                        callback.onConnected(new GoogleBillingClient(activity, service));
                    }
                } finally {
                    activity.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.debug(TAG, "Billing service disconnected");
            }
        };
        if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            failConnection(callback);
        }
    }

    private static void failConnection(ConnectionCallback callback) {
        String message = "Google Play billing service is unavailable";
        Logger.warn(TAG, message);
        callback.onFailure(new ErrorDetail(LCDError.ErrorType.LCD_ERROR, 503, message));
    }

    /**
     * @param skus the skus asked for
     * @return the details of those skus that the store knows
     * @throws BillingException when the store refuses the query
     */
    public Inventory querySkuDetails(List<String> skus) throws BillingException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        try {
            Bundle answer = service.getSkuDetails(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, query);
            check(answer.getInt("RESPONSE_CODE"), "getSkuDetails");
            Inventory inventory = new Inventory();
            for (String json : answer.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
            return inventory;
        } catch (RemoteException e) {
            throw new BillingException(RESULT_ERROR, "getSkuDetails: " + e);
        } catch (JSONException e) {
            throw new BillingException(RESULT_ERROR, "getSkuDetails: " + e.getMessage());
        }
    }

    /**
     * @param skus the skus asked for
     * @return the purchases of those skus not consumed yet (see {@link #toPurchase})
     * @throws BillingException when the store refuses the query
     */
    public List<JSONObject> getPurchases(List<String> skus) throws BillingException {
        try {
            Bundle answer = service.getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, null);
            check(answer.getInt("RESPONSE_CODE"), "getPurchases");
            List<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            List<JSONObject> purchases = new ArrayList<JSONObject>();
            for (int i = 0; i < data.size(); i++) {
                JSONObject purchase = toPurchase(data.get(i), signatures.get(i));
                if (skus.contains(purchase.getString("sku"))) {
                    purchases.add(purchase);
                }
            }
            return purchases;
        } catch (RemoteException e) {
            throw new BillingException(RESULT_ERROR, "getPurchases: " + e);
        } catch (JSONException e) {
            throw new BillingException(RESULT_ERROR, "getPurchases: " + e.getMessage());
        }
    }

    /**
     * Consumes a purchase, so that its sku can be bought again.
     *
     * @param purchaseToken the purchase's token
     * @throws BillingException when the store refuses
     */
    public void consume(String purchaseToken) throws BillingException {
        try {
            check(service.consumePurchase(API_VERSION, activity.getPackageName(), purchaseToken), "consume");
        } catch (RemoteException e) {
            throw new BillingException(RESULT_ERROR, "consume: " + e);
        }
    }

    /**
     * Starts the store's purchase screen for a sku; its answer comes to the activity's
     * onActivityResult with the request code, for {@link #purchaseResult}.
     *
     * @param sku the sku to buy
     * @param requestCode the request code of the activity's result
     * @throws BillingException when the store refuses
     */
    public void purchase(String sku, int requestCode) throws BillingException {
        try {
            Bundle answer = service.getBuyIntent(API_VERSION, activity.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            check(answer.getInt("RESPONSE_CODE"), "purchase of " + sku);
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            throw new BillingException(RESULT_ERROR, "purchase: " + e);
        } catch (IntentSender.SendIntentException e) {
            throw new BillingException(RESULT_ERROR, "purchase: " + e);
        }
    }

    /**
     * Reads the purchase screen's answer.
     *
     * @param resultCode the activity's result code
     * @param data the activity's result data
     * @return the purchase (see {@link #toPurchase})
     * @throws BillingException when the purchase was refused or not made
     */
    public static JSONObject purchaseResult(int resultCode, Intent data) throws BillingException {
        int responseCode = data == null ? RESULT_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode != Activity.RESULT_OK && responseCode == 0) {
            responseCode = RESULT_USER_CANCELED;
        }
        check(responseCode, "purchase");
        try {
            return toPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        } catch (JSONException e) {
            throw new BillingException(RESULT_ERROR, "purchase: " + e.getMessage());
        }
    }

    /**
     * @return a purchase for the page: sku, orderId, purchaseToken, the store's purchaseData and its signature.
     */
    private static JSONObject toPurchase(String purchaseData, String signature) throws JSONException {
        JSONObject data = new JSONObject(purchaseData);
        return new JSONObject().put("sku", data.getString("productId")).put("orderId", data.optString("orderId"))
                .put("purchaseToken", data.getString("purchaseToken")).put("purchaseData", purchaseData)
                .put("signature", signature);
    }

    private static void check(int responseCode, String call) throws BillingException {
        if (responseCode != 0) {
            Logger.warn(TAG, call + " failed : " + responseCode);
            throw new BillingException(responseCode, call + " failed");
        }
    }
}
