/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the SDK web UI
 * issue (issue 4) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;

/**
 * Activity that starts the store's, the sign-in's and the SDK web view's activities for the SDK.
 */
public class SDKWebViewProxyActivity extends Activity {
}
