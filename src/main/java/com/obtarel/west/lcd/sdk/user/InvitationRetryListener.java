/*
 * Runs after OpenInvitationListener asks SessionManager for a session update. On success it
 * relaunches the INVITATION action with that same listener, whose updateAttempted flag is already
 * set, so a second failure goes to the caller instead of retrying again. A failed session update
 * goes straight to the caller's callback.
 */
package com.obtarel.west.lcd.sdk.user;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.web.ActivityResultRouter;

import org.json.JSONObject;

/**
 * Listener for getting session and retry
 *
 */
final class InvitationRetryListener implements ActivityResultRouter.ApiCallback
{
    final User.OpenInvitationListener invitationListener;

    InvitationRetryListener(User.OpenInvitationListener invitationListener)
    {
        this.invitationListener = invitationListener;
    }

    @Override
    public final void onSuccess(JSONObject data)
    {
        ActivityResultRouter.getInstance().launch(invitationListener.activity,  ActivityResultRouter.ApiAction.INVITATION,
                null, this.invitationListener);
    }

    @Override
    public final void onFailure(LCDError error)
    {
        this.invitationListener.callback.onComplete(error);
    }
}
