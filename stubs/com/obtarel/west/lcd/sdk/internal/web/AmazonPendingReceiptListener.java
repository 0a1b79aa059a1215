/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the stores issue
 * (issue 5) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.web;

/**
 * Amazon in-app purchasing listener of the SDK web page's store actions.
 */
public final class AmazonPendingReceiptListener {

    AmazonPendingReceiptListener(SDKWebViewClient client, WebCallbacks.ResultCallback callback) {
    }
}
