/*
 * Stand-in for Amazon in-app purchasing's fulfillment result (com.amazon.device.iap.model.FulfillmentResult).
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE,
}
