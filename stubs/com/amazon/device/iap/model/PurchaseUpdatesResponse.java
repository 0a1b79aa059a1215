/*
 * Stand-in for Amazon in-app purchasing's answer about the user's purchases
 * (com.amazon.device.iap.model.PurchaseUpdatesResponse): called members only.
 */
package com.amazon.device.iap.model;

import java.util.List;

/**
 * Amazon's class also reports hasMore for paged receipts; this stub has none.
 */
public class PurchaseUpdatesResponse {

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED,
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, List<Receipt> receipts) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipts = receipts;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }
}
