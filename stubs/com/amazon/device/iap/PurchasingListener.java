/*
 * Stand-in for Amazon in-app purchasing's listener (com.amazon.device.iap.PurchasingListener): called
 * members only.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;

/**
 * Amazon's listener also declares onUserDataResponse.
 */
public interface PurchasingListener {

    void onProductDataResponse(ProductDataResponse response);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);

    void onPurchaseResponse(PurchaseResponse response);
}
