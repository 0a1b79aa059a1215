/*
 * Stand-in for Amazon in-app purchasing's request id (com.amazon.device.iap.model.RequestId): a response
 * carries the id that its request returned.
 */
package com.amazon.device.iap.model;

public final class RequestId {
}
