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
    private Wallet wallet;
    private LCDError error;
    private boolean done;

    private void balance() throws Exception {
        done = false;
        Wallet.getCurrentBalance(server.activity, (w, e) -> {
            wallet = w;
            error = e;
            done = true;
        });
        LcdServer.await(() -> done);
    }

    @Test
    public void balanceThenLastWalletOnFailureOrMissingBalance() throws Exception {
        server.answer("/bank/balance", 200, "{\"balance\":120,\"currency\":\"GEM\"}")
                .answer("/bank/balance", 503, "{\"message\":\"maintenance\"}")
                .answer("/bank/balance", 200, "{\"currency\":\"GEM\"}");
        balance();
        Wallet first = wallet;
        assertEquals(120, first.getBalance());
        assertEquals("GEM", first.getCurrency());
        assertNull(error);
        assertEquals("GET /bank/balance", server.requests.get(0));

        balance();
        assertSame(first, wallet);
        assertEquals(503, error.getErrorCode());
        assertEquals("maintenance", error.getErrorMessage());

        balance();
        assertSame(first, wallet);
        assertEquals(LCDError.ErrorType.LCD_ERROR, error.getErrorType());
        assertEquals(500, error.getErrorCode());
    }
}
