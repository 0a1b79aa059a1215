/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the stores issue
 * (issue 5) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.billing;

import com.amazon.device.iap.model.Product;
import com.obtarel.west.lcd.sdk.internal.web.AmazonPendingReceiptListener;
import com.obtarel.west.lcd.sdk.internal.web.AmazonPurchaseListener;

import java.util.List;
import java.util.Map;

/**
 * Helper for Amazon in-app purchasing.
 */
public final class AmazonIapHelper {

    /**
     * Told the products of a query, or its error.
     */
    public interface ProductsCallback {
        void onProductsReceived(Map<String, Product> products);

        void onError(QueryError error);
    }

    /**
     * Error of a product query.
     */
    public static final class QueryError {
    }

    public static void queryProducts(List<String> skus, ProductsCallback callback) {
    }

    public static void getPendingReceipts(List<String> skus, AmazonPendingReceiptListener listener) {
    }

    public static void fulfill(String receiptId) {
    }

    public static void purchase(String sku, AmazonPurchaseListener listener) {
    }
}
