package com.obtarel.west.lcd.sdk.bank;

import static org.junit.Assert.*;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LcdServer;
import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCBundleTest {

    static final String INVENTORY = "{\"items\":[{\"sku\":\"gems_100\",\"usdPrice\":0.99,\"currency\":\"GEM\",\"value\":100}]}";
    @Rule
    public final LcdServer server = new LcdServer();

    private Object[] list() throws Exception {
        return LcdServer.call(done -> VCBundle.getAsList(server.activity, (b, e) -> done.with(b, e)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sandboxListThenCacheOnFailure() throws Exception {
        VCBundle.cachedBundles = null;
        server.answer("/bank/inventory", 500, "{}").answer("/bank/inventory", 200, INVENTORY)
                .answer("/bank/inventory", 500, "{}");
        assertEquals(500, ((LCDError) list()[1]).getErrorCode());

        Object[] ok = list();
        assertNull(ok[1]);
        VCBundle b = ((List<VCBundle>) ok[0]).get(0);
        assertEquals("gems_100", b.getSKU());
        assertTrue(b.getDisplayPrice(), b.getDisplayPrice().contains("0.99"));
        assertEquals(0.99, b.getUsdPrice(), 0);
        assertEquals("GEM", b.getCurrency());
        assertEquals(100, b.getValue());

        Object[] cached = list();
        assertSame(ok[0], cached[0]);
        assertNull(cached[1]);
    }

    @Test
    public void otherStoreOutsideSandboxIsUnsupported() throws Exception {
        LcdServer.setDeviceInfo("sandbox", false);
        DeviceInfo.setStoreType(StoreAccount.StoreType.UNITY_EDITOR);
        server.answer("/bank/inventory", 200, INVENTORY);
        Object[] r = list();
        assertNull(r[0]);
        assertEquals(404, ((LCDError) r[1]).getErrorCode());
    }
}
