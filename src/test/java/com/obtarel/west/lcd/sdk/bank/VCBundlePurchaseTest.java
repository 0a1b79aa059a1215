/*
 * Tests that a bundle purchase hands the SDK page its sku and value as request parameters, and
 * that ending the page with a wallet JSON gives the callback a wallet with the new balance. Once
 * the activity is finished, the test expects the purchase call to throw InvalidParameterException.
 */
package com.obtarel.west.lcd.sdk.bank;

import static org.junit.Assert.*;

import com.obtarel.west.lcd.sdk.LcdPage;
import com.obtarel.west.lcd.sdk.LcdServer;

import java.security.InvalidParameterException;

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
        Wallet[] got = new Wallet[1];
        // The one-element array lets the lambda store the wallet, because a lambda cannot assign a
        // local variable.
        bundle.purchase(server.activity, (wallet, e) -> got[0] = wallet);
        String parameters = LcdPage.call(LcdPage.view(server.activity), "getRequestParameter", null);
        assertTrue(parameters, parameters.contains("\"sku\":\"gems_100\"") && parameters.contains("\"value\":100"));
        // Ending the page runs the callback, so got[0] is checked right afterwards without an
        // await.
        LcdPage.end(server.activity, "{\"balance\":220,\"currency\":\"GEM\"}");
        assertEquals(220, got[0].getBalance());

        server.activity.finish();
        assertThrows(InvalidParameterException.class, () -> bundle.purchase(server.activity, null));
    }
}
