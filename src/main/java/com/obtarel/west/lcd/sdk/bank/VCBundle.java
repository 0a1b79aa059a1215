package com.obtarel.west.lcd.sdk.bank;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.billing.AmazonIapHelper;
import com.obtarel.west.lcd.sdk.internal.billing.GoogleBillingClient;
import com.obtarel.west.lcd.sdk.internal.billing.google.BillingException;
import com.obtarel.west.lcd.sdk.internal.billing.google.Inventory;
import com.obtarel.west.lcd.sdk.internal.billing.google.SkuDetails;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.user.ErrorDetail;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.SDKWebRequest;
import com.obtarel.west.lcd.sdk.internal.web.ActivityResultRouter;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an Virtual Currency Bundle which is for sale.
 */
public class VCBundle {

    static final String logTag = VCBundle.class.getSimpleName();

    /** We keep track of the last bundles list got from server/store to handle possible errors */
    static List<VCBundle> cachedBundles;

    private String sku;
    private String title;
    private double price;
    private String priceCode;
    private String displayPrice;
    private String detail;
    private double usdPrice;
    private String currency;
    private int value;

    /**
     * Cstr.
     * @param sku a unique identifier for this bundle. Must match an identifier from your game's In-App store account.
     * @param title the game/store provided title for this object.
     * @param price the actual price listed to the user in the store.
     * @param priceCode the three character currency code setup on the account for the price.
     * @param displayPrice a localized currency string for display pruposes only.
     * @param detail an optional details string. Can provide additional details about the object.
     * @param usdPrice the equivalent USD price used by the backend.
     * @param currency the three character currency code used by the backend.
     * @param value the equivalent value in the backend currency.
     */
    VCBundle(String sku, String title, double price, String priceCode, String displayPrice, String detail,
             double usdPrice, String currency, int value) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.priceCode = priceCode;
        this.displayPrice = displayPrice;
        this.detail = detail;
        this.usdPrice = usdPrice;
        this.currency = currency;
        this.value = value;
    }

    public String getSKU() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public double getUsdPrice() {
        return usdPrice;
    }

    public String getDetail() {
        return detail;
    }

    public String getCurrency() {
        return currency;
    }

    public int getValue() {
        return value;
    }

    /**
     * Retrieves all Virtual Currency Bundles available for sale to the game.
     *
     * @param activity The parent activity or fragment activity.
     * @param callback The callback to call when bundle info has been retrieved.
     */
    public static void getAsList(Activity activity, final VCBundleCallback callback) {
        // HTTP GET '/bank/inventory'.
        SDKWebRequest.executeWithBody(activity, SDKWebRequest.HttpMethod.GET,
                "/bank/inventory", null, null,
                new ServerBundleListener(activity, callback));
    }

    static final class ServerBundleListener implements ActivityResultRouter.ApiCallback {
        VCBundleCallback callback;
        private Activity activity;

        public ServerBundleListener(Activity activity, VCBundleCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public final void onSuccess(JSONObject payload) {
            Logger.debug(logTag, "payload : " + payload.toString());
            try {
                final JSONArray bundleArray = payload.getJSONArray("items");
                if (DeviceInfo.isSandbox()) {
                    List<VCBundle> list = new ArrayList<VCBundle>();
                    for (int i = 0; i < bundleArray.length(); i++) {
                        JSONObject jsonObject = bundleArray.getJSONObject(i);
                        VCBundle item = new VCBundle(jsonObject.getString("sku"),
                                null, -1, null, VCBundle.formatPrice("USD", jsonObject.getDouble("usdPrice")), "",
                                jsonObject.getDouble("usdPrice"), jsonObject.getString("currency"),
                                jsonObject.getInt("value"));
                        list.add(item);
                    }
                    cachedBundles = list;
                    if (callback != null) {
                        callback.onComplete(list, null);
                    }
                } else if (DeviceInfo.getStoreType() == StoreAccount.StoreType.GOOGLE) {
                    GoogleBillingClient.connect(activity, new GoogleBundleListener(bundleArray, callback));
                } else if (DeviceInfo.getStoreType() == StoreAccount.StoreType.AMAZON) {
                    AmazonIapHelper.queryProducts(extractSkus(bundleArray), new AmazonBundleListener(this, bundleArray));
                } else {
                    String message = "'getAsList' for store type " + DeviceInfo.getStoreType() + " is unsupported";
                    Logger.error(logTag, message);
                    if (callback != null) {
                        callback.onComplete(null, new ErrorDetail(LCDError.ErrorType.LCD_ERROR,
                                404, message));
                    }
                }

            } catch (JSONException ex) {
                Logger.debug(logTag, ex.getMessage(), ex);
                final ErrorDetail error = new ErrorDetail(
                        LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage());
                if (callback != null) {
                    callback.onComplete(null, error);
                }
            }
        }

        @Override
        public final void onFailure(LCDError failureInfo) {
            if (callback != null) {
                if (cachedBundles != null) {
                    Logger.error(logTag, failureInfo.toString());
                    // We have some cached info, use it.
                    callback.onComplete(cachedBundles, null);
                } else {
                    callback.onComplete(cachedBundles, failureInfo);
                }
            }
        }
    }

    /**
     *  Performs a purchase for this bundle.<br>
     *  Once the purchase has completed, this method will call the callback provided.
     * @param activity The parent activity or fragment activity.
     * @param callback The callback to call when purchase completed.
     */
    public void purchase(Activity activity, final Wallet.WalletCallback callback) {
        if (activity == null || activity.isFinishing()) {
            throw new InvalidParameterException();
        }
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("sku", this.sku);
            requestObject.put("title", this.title);
            requestObject.put("price", this.price);
            requestObject.put("priceCode", this.priceCode);
            requestObject.put("detail", this.detail);
            requestObject.put("usdPrice", this.usdPrice);
            requestObject.put("currency", this.currency);
            requestObject.put("value", this.value);

            ActivityResultRouter.getInstance().launch(activity, ActivityResultRouter.ApiAction.PURCHASE, requestObject,
                    new Wallet.BalanceListener(callback));

        } catch (JSONException ex) {
            final ErrorDetail error = new ErrorDetail(
                    LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage());

            if (callback != null) {
                callback.onComplete(null, error);
            }
        }
    }

    private static String formatPrice(String currency, double value) {
        String formattedPrice = currency + value; // Not really correct, but better than nothing.

        try {
            Currency currencyObj = Currency.getInstance(currency);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(currencyObj);
            format.setMaximumFractionDigits(currencyObj.getDefaultFractionDigits());
            formattedPrice = format.format(value);
        } catch (IllegalArgumentException ex) {
            Logger.warn(logTag, "Error creating display price: " + ex.toString());
        }
        return formattedPrice;
    }

    public interface VCBundleCallback {

        /**
         * This method will be called once the bundle list has been retrieved.
         * @param currencyBundles the bundle list or null if failure occurred.
         * @param error nil if there was no failure. Otherwise contains error information.
         */
        public void onComplete(List<VCBundle> currencyBundles, LCDError error);
    }

    private static final class GoogleBundleListener implements GoogleBillingClient.ConnectionCallback {
        private JSONArray bundleArray;
        private VCBundle.VCBundleCallback callback;

        public GoogleBundleListener(JSONArray bundleArray, VCBundleCallback callback) {
            this.bundleArray = bundleArray;
            this.callback = callback;
        }

        @Override
        public final void onConnected(GoogleBillingClient billingClient) {
            try {
                List<String> skuList = extractSkus(bundleArray);
                Inventory skuDetails = billingClient.querySkuDetails(skuList);

                List<VCBundle> list = new ArrayList<VCBundle>();
                for (int i = 0; i < bundleArray.length(); i++) {
                    JSONObject jsonObject = bundleArray.getJSONObject(i);
                    String sku = jsonObject.getString("sku");
                    SkuDetails skuDetail = skuDetails.getSkuDetails(sku);
                    if (skuDetail != null) {
                        double bundlePrice = jsonObject.getDouble("usdPrice");
                        String bundlePriceCode = "USD";
                        if (skuDetail.getPriceMicros() != null && !skuDetail.getPriceMicros().isEmpty()) {
                            String microsPrice = skuDetail.getPriceMicros();
                            bundlePrice = new BigDecimal(microsPrice).movePointLeft(6)
                                    .setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
                            bundlePriceCode = skuDetail.getPriceCurrencyCode();
                        }
                        VCBundle vcBundle = new VCBundle(sku, skuDetail.getTitle(),
                                bundlePrice, bundlePriceCode,
                                VCBundle.formatPrice(bundlePriceCode, bundlePrice),
                                skuDetail.getDescription(),
                                jsonObject.getDouble("usdPrice"), jsonObject.getString("currency"),
                                jsonObject.getInt("value"));
                        list.add(vcBundle);
                    }
                }

                cachedBundles = list;
                if (callback != null) {
                    callback.onComplete(list, null);
                }

            } catch (JSONException ex) {
                Logger.debug(logTag, ex.getMessage(), ex);
                final ErrorDetail error = new ErrorDetail(
                        LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage());
                if (callback != null) {
                    callback.onComplete(null, error);
                }
            } catch (BillingException ex) {
                Logger.debug(logTag, ex.getMessage(), ex);
                final ErrorDetail error = new ErrorDetail(
                        LCDError.ErrorType.LCD_ERROR, ex.getResult().getResponseCode(), ex.getResult().getMessage());
                if (callback != null) {
                    callback.onComplete(null, error);
                }
            }
        }

        @Override
        public final void onFailure(LCDError failureInfo) {
            if (callback != null) {
                if (cachedBundles != null) {
                    Logger.error(logTag, failureInfo.toString());
                    // We have some cached info, use it.
                    callback.onComplete(cachedBundles, null);
                } else {
                    callback.onComplete(cachedBundles, failureInfo);
                }
            }
        }
    }

    private static List<String> extractSkus(JSONArray bundleArray) {
        List<String> skuList = new ArrayList<String>();
        try {
            for (int i = 0; i < bundleArray.length(); i++) {
                skuList.add(bundleArray.getJSONObject(i).getString("sku"));
            }
        } catch (JSONException ignored) {
            // Return the SKUs read so far.
        }
        return skuList;
    }
}
