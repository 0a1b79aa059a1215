/*
 * Starts the SDK through LcdServer.startSdk and checks what DeviceInfo then holds, both values
 * read from the lcd.json configuration and values read from the Robolectric device. It also checks
 * that a remote message handed to the event handler reaches UnityPlayer as a JSON string.
 */
package com.obtarel.west.lcd.sdk;

import static org.junit.Assert.*;

import com.obtarel.west.lcd.sdk.internal.device.DeviceInfo;
import com.obtarel.west.lcd.sdk.internal.unity.UnityEventHandler;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LCDSDKTest {

    @Test
    public void startReadsLcdJsonAndTheDevice() throws Exception {
        LcdServer.startSdk();
        // Starting the SDK installs the Unity event handler singleton as the SDK's handler.
        assertSame(UnityEventHandler.getInstance(), LCDSDK.getEventHandler());
        assertTrue(DeviceInfo.isSandbox());
        assertFalse(DeviceInfo.isStaging());
        assertTrue(DeviceInfo.isDebugLog());
        assertFalse(DeviceInfo.isFullScreen());
        assertTrue(DeviceInfo.getReferrerReceivers().isEmpty());
        assertEquals("https://api.lcd.example.com", DeviceInfo.getApiUrl());
        assertEquals("1.0", DeviceInfo.getAppVersion());
        assertEquals("358fdc3f1e3ac25309ed726107f48896eb4d7c81", DeviceInfo.getSignatureHash()); // SHA-1 of LcdServer.CERT
        assertEquals("UNKNOWN", DeviceInfo.getNetworkOperator()); // no operator name on this device
        assertEquals("wwan", DeviceInfo.getNetworkType()); // Robolectric's active network is mobile
        assertTrue(DeviceInfo.getScreenWidth() > 0 && DeviceInfo.getScreenHeight() > 0);
        // The sender and text are wrapped as {"from", "message"} and sent to the
        // LCDUnityEventHandler.OnRemoteMessage target, which the fake UnityPlayer records in
        // received.
        LCDSDK.getEventHandler().onRemoteMessage("sender-1", "hello");
        assertTrue(UnityPlayer.received.contains("LCDUnityEventHandler.OnRemoteMessage {\"from\":\"sender-1\",\"message\":\"hello\"}"));
    }
}
