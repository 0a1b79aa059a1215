package com.obtarel.west.lcd.sdk.bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obtarel.west.lcd.sdk.LcdPage;
import com.obtarel.west.lcd.sdk.LcdServer;

import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCBundlePurchaseTest {

    @Rule
    public final LcdServer server = new LcdServer();

    @Test
    public void purchaseHandsThePageTheBundleAndGivesTheNewBalance() throws Exception {
        VCBundle bundle = new VCBundle("gems_100", "Gems", 0.99, "USD", "$0.99", "", 0.99, "GEM", 100);
        AtomicReference<Wallet> got = new AtomicReference<>();
        bundle.purchase(server.activity, (wallet, e) -> got.set(wallet));
        WebView view = LcdPage.view(server.activity);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/web/purchase"));
        String parameters = LcdPage.call(view, "getRequestParameter", null);
        assertTrue(parameters, parameters.contains("\"sku\":\"gems_100\"") && parameters.contains("\"value\":100"));

        LcdPage.showAndClose(server.activity, "{\"balance\":220,\"currency\":\"GEM\"}");
        assertEquals(220, got.get().getBalance());
        assertEquals("GEM", got.get().getCurrency());

        server.activity.finish();
        assertThrows(InvalidParameterException.class, () -> bundle.purchase(server.activity, null));
    }
}
