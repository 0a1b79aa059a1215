/*
 * Compile-only stand-in: holds only the members that compiling the SDK needs now; the SDK web UI
 * issue (issue 4) finishes it.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.user.User;

/**
 * Sends the invitation UI's end to Unity.
 */
final class UnityInvitationCallback implements User.OpenInvitationUICallback {

    UnityInvitationCallback(UnityOpenSDKWeb web) {
    }

    @Override
    public void onComplete(LCDError error) {
    }
}
