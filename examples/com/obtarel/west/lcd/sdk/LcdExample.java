package com.obtarel.west.lcd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.webkit.WebView;

import com.android.vending.billing.PlayBillingService;
import com.obtarel.west.lcd.sdk.bank.Wallet;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.unity.UnityWrapper;
import com.obtarel.west.lcd.sdk.user.StoreAccount;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity (the SDK start, Wallet and UnityWrapper calls) and the LCD API (a server on 127.0.0.1)
 * for the SDK start, the wallet, the bundle list and the HTTP bridge, plays the SDK web page for
 * linkAccount, gets the bundle list with Google Play's prices, and prints what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class LcdExample {

    @Rule
    public final LcdServer server = new LcdServer();

    @Test
    public void run() throws Exception {
        // The rule started the SDK as Unity does (LCDSDK.init with UnityEventHandler) and pointed apiUrl here.
        server.answer("/bank/balance", 200, "{\"balance\":250,\"currency\":\"GEM\"}")
                .answer("/bank/inventory", 200, "{\"items\":[{\"sku\":\"gems_100\",\"usdPrice\":0.99,\"currency\":\"GEM\","
                        + "\"value\":100},{\"sku\":\"gems_550\",\"usdPrice\":4.99,\"currency\":\"GEM\",\"value\":550}]}")
                .answer("/player/name", 401, "{\"message\":\"no session\"}")
                .answer("/player/name", 200, "{\"name\":\"kai\"}")
                .answer("/session", 200, "{\"sessionId\":\"s-42\",\"capabilities\":{\"purchase\":true},"
                        + "\"user\":{\"userId\":42,\"username\":\"kai\",\"verified\":true}}");
        System.out.println("start: sandbox=" + DeviceInfo.isSandbox() + " staging=" + DeviceInfo.isStaging()
                + " debugLog=" + DeviceInfo.isDebugLog() + " fullScreen=" + DeviceInfo.isFullScreen()
                + " referrerReceivers=" + DeviceInfo.getReferrerReceivers() + " api=" + DeviceInfo.getApiUrl());
        System.out.println("start: version=" + DeviceInfo.getAppVersion() + " signature=" + DeviceInfo.getSignatureHash()
                + " network=" + DeviceInfo.getNetworkOperator() + "/" + DeviceInfo.getNetworkType()
                + " screen=" + DeviceInfo.getScreenWidth() + "x" + DeviceInfo.getScreenHeight());

        final String[] wallet = new String[1];
        Wallet.getCurrentBalance(server.activity, (w, e) -> wallet[0] = w.getBalance() + " " + w.getCurrency());
        LcdServer.await(() -> wallet[0] != null);
        System.out.println("wallet: " + wallet[0]);

        UnityWrapper.executeSDKHttpRequest(server.activity, "GET", "/bank/inventory", "{\"requestId\":\"1\"}", null, "LCDShop");
        UnityWrapper.executeSDKHttpRequest(server.activity, "PUT", "/player/name", "{\"requestId\":\"2\"}",
                "{\"name\":\"kai\"}", "LCDPlayer");
        UnityWrapper.executeSDKHttpRequest(server.activity, "POST", "/player/name", "{\"requestId\":\"3\"}",
                "not json", "LCDPlayer");
        LcdServer.await(() -> UnityPlayer.received.size() == 5);
        System.out.println("server saw:");
        for (String r : server.requests) {
            System.out.println("  " + r);
        }

        // Unity opens the SDK web view for linkAccount; the page (played here) asks for its parameters,
        // shows itself and closes with its data.
        UnityWrapper.openSDKWebView(server.activity, "linkAccount", "{\"requestId\":\"4\"}", "LCDAccount");
        WebView page = LcdPage.view(server.activity);
        System.out.println("web view loads: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("page asked its parameters, got: " + LcdPage.call(page, "getRequestParameter", null));
        LcdPage.end(server.activity, "{\"linked\":true}");
        System.out.println("web view still over the game: " + (LcdPage.view(server.activity) != null));

        // Outside the sandbox with Google Play: the device's Play Store sells gems_100 (not gems_550), and
        // Unity asks for the bundle list again.
        LcdServer.setDeviceInfo("sandbox", false);
        DeviceInfo.setStoreType(StoreAccount.StoreType.GOOGLE);
        PlayBillingService play = new PlayBillingService(server.activity);
        play.addProduct("gems_100", "100 Gems", "A pouch of gems", 1090000L, "EUR");
        shadowOf(server.activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), play);
        int received = UnityPlayer.received.size();
        UnityWrapper.executeSDKHttpRequest(server.activity, "GET", "/bank/inventory", "{\"requestId\":\"5\"}", null, "LCDShop");
        LcdServer.await(() -> UnityPlayer.received.size() > received);
    }
}
