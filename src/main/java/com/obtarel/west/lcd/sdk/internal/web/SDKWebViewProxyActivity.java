package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtarel.west.lcd.sdk.internal.auth.AmazonAuthFlow;
import com.obtarel.west.lcd.sdk.internal.billing.GoogleBillingClient;
import com.obtarel.west.lcd.sdk.internal.log.Logger;

/**
 * Activity that starts the store's, the sign-in's and the SDK web view's activities for the SDK.
 * The caller gives the "requestCode" extra; the result goes to the router's ResultListener.
 */
public class SDKWebViewProxyActivity extends Activity {

    private static final String TAG = SDKWebViewProxyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which falls to the default branch and finishes.
        int requestCode = getIntent().getIntExtra("requestCode", -1);
        Logger.debug(TAG, "requestCode : " + requestCode);
        switch (requestCode) {
        case 200:
            // Google sign-in: the account's recovery intent
            startActivityForResult(ActivityResultRouter.getInstance().getIntent(), 200);
            break;
        case 353:
            // Amazon sign-in
            new AmazonAuthFlow(this, ActivityResultRouter.getInstance().getResultCallback()).start();
            break;
        case GooglePurchaseListener.REQUEST_CODE:
            // Google Play purchase
            GoogleBillingClient.connect(this, new GooglePurchaseListener(this, getIntent().getStringExtra("sku")));
            break;
        default:
            Logger.warn(TAG, "Unknown requestCode : " + requestCode);
            finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult : " + requestCode + ", " + resultCode);
        // With no listener the result is dropped, but the activity still finishes.
        ActivityResultRouter.ResultListener listener = ActivityResultRouter.getInstance().getListener();
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        // Every result ends this activity after it is forwarded; the check avoids finishing it
        // twice.
        if (!isFinishing()) {
            finish();
        }
    }
}
