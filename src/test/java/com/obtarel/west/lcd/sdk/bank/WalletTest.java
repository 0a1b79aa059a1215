/*
 * Tests fetching the wallet balance with three queued answers: a success, a 503 carrying a
 * message, and a 200 with no balance. The test expects each failure to hand back the very wallet
 * from the last success together with an LCDError, so callers always have a last known balance.
 */
package com.obtarel.west.lcd.sdk.bank;

import static org.junit.Assert.*;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LcdServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Rule
    public final LcdServer server = new LcdServer();

    /**
     * Element 0 is the Wallet and element 1 the LCDError.
     */
    private Object[] balance() throws Exception {
        return LcdServer.call(done -> Wallet.getCurrentBalance(server.activity, (w, e) -> done.with(w, e)));
    }

    @Test
    public void balanceThenLastWalletOnFailureOrMissingBalance() throws Exception {
        // The third answer, without a balance, repeats for any call after the third.
        server.answer("/bank/balance", 200, "{\"balance\":120,\"currency\":\"GEM\"}")
                .answer("/bank/balance", 503, "{\"message\":\"maintenance\"}")
                .answer("/bank/balance", 200, "{\"currency\":\"GEM\"}");
        Object[] ok = balance();
        Wallet first = (Wallet) ok[0];
        assertEquals(120, first.getBalance());
        assertEquals("GEM", first.getCurrency());
        assertNull(ok[1]);
        // The balance request is a plain GET with no session header and no body.
        assertEquals("GET /bank/balance", server.requests.get(0));

        Object[] failed = balance();
        assertSame(first, failed[0]);
        assertEquals(503, ((LCDError) failed[1]).getErrorCode());
        assertEquals("maintenance", ((LCDError) failed[1]).getErrorMessage());

        Object[] noBalance = balance();
        assertSame(first, noBalance[0]);
        // A 200 without a balance is expected to be reported as error 500 while the earlier wallet
        // is still returned.
        assertEquals(500, ((LCDError) noBalance[1]).getErrorCode());
    }
}
