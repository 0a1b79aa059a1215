/*
 * Adapts the Adjust SDK to the reporter interfaces. configure reads an app ID and an optional SDK
 * version string from app resources. Of the lifecycle callbacks, only onCreate, onResume and
 * onPause reach Adjust; the rest only log or do nothing. configure has to run before getInfoString
 * for the resource version to appear in its output.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

public final class AdevenReporter implements IAdvertiser, ILifecycleReporter {

    private static final String TAG = "AdevenReporter";

    private String mAppId = null;
    private String mAppSignature = null;
    /**
     * Kept when the _ad_AdevenSDKVer resource is absent, so verbose getInfoString then returns
     * "Adeven ((N/A))".
     */
    private String mVersion = "(N/A)";

    @Override
    public boolean configure(final Context context, final boolean loggingEnabled, final boolean debug) {
        boolean retval = false;

        // Util.getString returns null when the resource is absent, and on builds whose
        // distribution is amazon it looks up the AMZ-prefixed key instead.
        mAppId = Util.getString(context, "_ad_AdevenAppId");
        String version = Util.getString(context, "_ad_AdevenSDKVer");
        if (version != null) {
            mVersion = version;
        }
        if (mAppId == null) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem,
                    TAG, "App ID is missing from resources");
        }
        else {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData,
                    TAG, String.format(Locale.getDefault(), "App ID: %s", mAppId));
            // Only a found app ID makes configure report success; a missing version string does
            // not change the result.
            retval = true;
        }

        return retval;
    }

    public AdevenReporter() {
    }

    @Override
    public void onCreate(final Activity activity, final AtlData data) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Create and start session.");
        // Calling Adjust.onResume here starts the session at creation rather than waiting for the
        // later onResume callback.
        Adjust.onResume(activity);
    }

    @Override
    public void onStart(final Activity activity, final AtlData data) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStart()");
    }

    @Override
    public void onResume(final Activity activity, final AtlData data) {
        Adjust.onResume(activity);
    }

    @Override
    public void onPause(final Activity activity, final AtlData data) {
        Adjust.onPause();
    }

    @Override
    public void onStop(final Activity activity, final AtlData data) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStop()");
    }

    @Override
    public void onDestroy(final Activity activity, final AtlData data) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onDestroy()");
    }

    @Override
    public void onRestart(final Activity activity, final AtlData data) {
    }

    @Override
    public boolean isLoggingEnabled() {
        // we do not provide logging functionality
        return false;
    }

    @Override
    public String getInfoString(final boolean verbose) {
        // With a configured version string v, verbose output is "Adeven (v)"; non-verbose output
        // never includes the version.
        return (verbose ? ("Adeven (" + mVersion + ")") : "Adeven");
    }
}
