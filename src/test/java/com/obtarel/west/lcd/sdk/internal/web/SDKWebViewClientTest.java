/*
 * Tests SDKWebViewClient, which takes page URLs with the lcd scheme as calls and answers them by
 * their id, but only once the view holds an SDK page. Each test step expects the page's call to
 * act on the device settings, session or log, or to start an activity. Arguments that cannot be
 * used are expected to be answered with onError.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.obtarel.west.lcd.sdk.LcdPage;
import com.obtarel.west.lcd.sdk.LcdServer;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKWebViewClientTest {

    @Rule
    public final LcdServer server = new LcdServer();

    @Test
    public void thePagesCallsAreAnsweredByTheirId() throws Exception {
        WebView view = new WebView(server.activity);
        // The JSON given here is what getRequestParameter is expected to return to the page.
        SDKWebViewClient client = new SDKWebViewClient(server.activity, new JSONObject("{\"sku\":\"gems\"}"));
        view.setWebViewClient(client);
        // Ordinary https links are left to the web view; lcd-scheme URLs return true because the
        // client takes them itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://lcd.example.com/help"));
        view.loadUrl("https://lcd.example.com/help"); // another site's page gets no answer
        // Before onSdkPage the call is still taken, yet no answer is loaded, so the last loaded
        // URL stays the help page.
        assertTrue(client.shouldOverrideUrlLoading(view, "lcd://getCredentials/7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://lcd.example.com/help", shadowOf(view).getLastLoadedUrl());

        LcdPage.onSdkPage(view);
        assertTrue(client.shouldOverrideUrlLoading(view, "lcd://logger/warn?message=hello"));
        assertTrue(ShadowLog.getLogsForTag(SDKWebViewClient.TAG).stream()
                .anyMatch(l -> l.type == Log.WARN && l.msg.equals("JS log : hello")));
        // The answer is expected to be a javascript: URL carrying the id "7", a status of 200 and
        // the request parameters.
        assertTrue(LcdPage.call(view, "getRequestParameter", null).matches("javascript:.*\"7\".*200.*\"gems\".*"));
        assertTrue(LcdPage.call(view, "getCapabilities", "{}").contains(DeviceInfo.getSdkVersion()));

        // The page can switch the store type and set the store token, here from googleClientId.
        LcdPage.call(view, "setStoreType", "{\"storeType\":\"GOOGLE\",\"googleClientId\":\"client-1\"}");
        assertEquals(StoreAccount.StoreType.GOOGLE, DeviceInfo.getStoreType());
        assertEquals("client-1", DeviceInfo.getStoreToken());

        LcdPage.call(view, "saveSessionResponse", "{\"sessionId\":\"s3\",\"user\":{\"userId\":3}}");
        assertTrue(LcdPage.call(view, "getCredentials", null).contains("\"s3\""));
        // A session response without a sessionId and capabilities arguments that are not JSON are
        // both expected to be answered with onError.
        assertTrue(LcdPage.call(view, "saveSessionResponse", "{}").contains("onError"));
        assertTrue(LcdPage.call(view, "getCapabilities", "not json").contains("onError"));

        // Each of these calls is expected to start exactly one activity, which is taken from the
        // shadow in order.
        LcdPage.call(view, "launchBrowser", "{\"url\":\"https://lcd.example.com/terms\"}");
        Intent browser = shadowOf(server.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://lcd.example.com/terms", browser.getAction() + " " + browser.getData());
        LcdPage.call(view, "sendExternalMessage", "{\"packageName\":\"com.example.friend\",\"message\":\"hi\"}");
        Intent message = shadowOf(server.activity).getNextStartedActivity();
        assertEquals("com.example.friend hi", message.getPackage() + " " + message.getStringExtra(Intent.EXTRA_TEXT));
    }
}
