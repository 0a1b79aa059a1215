/*
 * Stand-in for Amazon's in-app purchasing service (com.amazon.device.iap.PurchasingService): called
 * members only. It answers through the registered listener on the main thread, as the Amazon Appstore
 * does. The device's Appstore is the field appstore: none until a test installs one (every request then
 * fails); it knows only the products a test gives it (sell) and answers unpaid: no receipts, and a
 * purchase fails unless a test has paid for the sku (pay).
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {

    /** The device's Amazon Appstore, or null when it has none. */
    public static Appstore appstore;

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /** The Appstore's products and the user's receipts not fulfilled yet. */
    public static final class Appstore {
        private final Map<String, Product> products = new HashMap<String, Product>();
        private final Set<String> paid = new HashSet<String>();
        private final Map<String, Receipt> unfulfilled = new LinkedHashMap<String, Receipt>();
        private int receipts;

        /** A test's call: the Appstore sells this product. */
        public void sell(Product product) {
            products.put(product.getSku(), product);
        }

        /** A test's call: the user's next purchase of this sku is paid. */
        public void pay(String sku) {
            paid.add(sku);
        }
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Appstore store = appstore;
        final Map<String, Product> found = new HashMap<String, Product>();
        if (store != null) {
            for (String sku : skus) {
                if (store.products.containsKey(sku)) {
                    found.put(sku, store.products.get(sku));
                }
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(id, store == null
                        ? ProductDataResponse.RequestStatus.FAILED : ProductDataResponse.RequestStatus.SUCCESSFUL,
                        found));
            }
        });
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final Appstore store = appstore;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(store == null
                        ? new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.FAILED,
                                new ArrayList<Receipt>())
                        : new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                                new ArrayList<Receipt>(store.unfulfilled.values())));
            }
        });
        return id;
    }

    public static RequestId purchase(final String sku) {
        final RequestId id = new RequestId();
        PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.FAILED;
        Receipt receipt = null;
        if (appstore != null && !appstore.products.containsKey(sku)) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (appstore != null && appstore.paid.remove(sku)) {
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
            receipt = new Receipt("receipt-" + ++appstore.receipts, sku);
            appstore.unfulfilled.put(receipt.getReceiptId(), receipt);
        }
        final PurchaseResponse response = new PurchaseResponse(id, status, receipt);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (appstore != null && result == FulfillmentResult.FULFILLED) {
            appstore.unfulfilled.remove(receiptId);
        }
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }
}
