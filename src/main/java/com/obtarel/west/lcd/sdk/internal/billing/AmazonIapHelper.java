/*
 * Wraps Amazon's PurchasingService. Each public call registers the shared PurchasingListener,
 * issues its request and stores the caller's callback in a static map under the returned
 * RequestId. When Amazon answers, the listener removes that callback by the response's request id,
 * casts it to the type its request stored and passes it either the data or the request status.
 * Pending-receipt requests also keep their sku list, so only receipts for those skus reach the
 * listener. fulfill registers no callback and expects no answer.
 */
package com.obtarel.west.lcd.sdk.internal.billing;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.AmazonPendingReceiptListener;
import com.obtarel.west.lcd.sdk.internal.web.AmazonPurchaseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Helper for Amazon in-app purchasing: sends the requests to Amazon's PurchasingService, and hands
 * each answer to the callback of its request.
 */
public final class AmazonIapHelper {

    static final String TAG = AmazonIapHelper.class.getSimpleName();

    /** Each request's callback, by the request's id. */
    private static final Map<RequestId, Object> callbacks = new HashMap<RequestId, Object>();
    /** The skus of each pending receipts request. */
    private static final Map<RequestId, List<String>> receiptSkus = new HashMap<RequestId, List<String>>();

    /**
     * Single listener for every request, told apart only by request id, so each request method
     * must store its callback under the id it receives.
     */
    private static final PurchasingListener listener = new PurchasingListener() {
        @Override
        public void onProductDataResponse(ProductDataResponse response) {
            // The removal makes each callback answer once and keeps the map from holding answered
            // requests; the cast matches what queryProducts stored under this id.
            ProductsCallback callback = (ProductsCallback) callbacks.remove(response.getRequestId());
            Logger.debug(TAG, "onProductDataResponse : " + response.getRequestStatus());
            if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
                callback.onProductsReceived(response.getProductData());
            } else {
                // Any status other than SUCCESSFUL, for example FAILED, reaches the callback as a
                // QueryError whose toString is the status name.
                callback.onError(new QueryError(response.getRequestStatus().toString()));
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            AmazonPendingReceiptListener callback = (AmazonPendingReceiptListener) callbacks
                    .remove(response.getRequestId());
            // The sku list was stored under the same id as the listener, and both are removed
            // together.
            List<String> skus = receiptSkus.remove(response.getRequestId());
            Logger.debug(TAG, "onPurchaseUpdatesResponse : " + response.getRequestStatus());
            if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                List<Receipt> receipts = new ArrayList<Receipt>();
                for (Receipt receipt : response.getReceipts()) {
                    // Filters by the requested skus: asking for [gems_100] while Amazon returns
                    // receipts for gems_100 and gems_550 passes only the gems_100 receipt, and the
                    // list can be empty.
                    if (skus.contains(receipt.getSku())) {
                        receipts.add(receipt);
                    }
                }
                callback.onReceipts(receipts);
            } else {
                callback.onError("Pending receipts: " + response.getRequestStatus());
            }
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            AmazonPurchaseListener callback = (AmazonPurchaseListener) callbacks.remove(response.getRequestId());
            Logger.debug(TAG, "onPurchaseResponse : " + response.getRequestStatus());
            if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                // The single receipt is wrapped in a one-element list, the same shape the
                // pending-receipts listener gets.
                callback.onReceipts(Collections.singletonList(response.getReceipt()));
            } else {
                callback.onError("Purchase: " + response.getRequestStatus());
            }
        }
    };

    /**
     * Only static members, so no instances are made.
     */
    private AmazonIapHelper() {
    }

    /**
     * Told the products of a query, or its error.
     */
    public interface ProductsCallback {
        void onProductsReceived(Map<String, Product> products);

        void onError(QueryError error);
    }

    /**
     * Error of a product query: Amazon's request status.
     */
    public static final class QueryError {
        private final String status;

        QueryError(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return status;
        }
    }

    /**
     * Queries the products of the skus; the callback gets those that Amazon knows, by sku.
     */
    public static void queryProducts(List<String> skus, ProductsCallback callback) {
        register();
        // The skus are copied into a HashSet, so duplicates collapse; the answer maps each product
        // Amazon knows by its sku.
        callbacks.put(PurchasingService.getProductData(new HashSet<String>(skus)), callback);
    }

    /**
     * Gets the user's receipts of the skus not fulfilled yet.
     */
    public static void getPendingReceipts(List<String> skus, AmazonPendingReceiptListener listener) {
        register();
        // true asks Amazon for the full purchase history rather than only the updates since the
        // last call; the sku filter is applied when the answer comes.
        RequestId requestId = PurchasingService.getPurchaseUpdates(true);
        callbacks.put(requestId, listener);
        receiptSkus.put(requestId, skus);
    }

    /**
     * Tells Amazon that a receipt's item has been given to the user.
     */
    public static void fulfill(String receiptId) {
        register();
        Logger.debug(TAG, "fulfill : " + receiptId);
        // No callback is stored for this request, so its answer is not handed to any caller.
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    }

    /**
     * Buys a sku; the listener gets its receipt, or the refusal.
     */
    public static void purchase(String sku, AmazonPurchaseListener listener) {
        register();
        callbacks.put(PurchasingService.purchase(sku), listener);
    }

    private static void register() {
        // Registers with the context DeviceInfo holds, and every public call does so before its
        // request.
        PurchasingService.registerListener(DeviceInfo.getContext(), listener);
    }
}
