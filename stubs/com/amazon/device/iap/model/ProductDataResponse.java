/*
 * Stand-in for Amazon in-app purchasing's answer to a product query
 * (com.amazon.device.iap.model.ProductDataResponse): called members only.
 */
package com.amazon.device.iap.model;

import java.util.Map;

/**
 * Amazon's class also lists unavailable skus; this stub gives only the products found.
 */
public class ProductDataResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED,
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
