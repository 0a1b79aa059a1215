/*
 * Connects the Chartboost SDK to the app's advertiser and lifecycle reporter interfaces. configure
 * reads the app ID, app signature and SDK version label from string resources and logs what is
 * missing or found. The activity lifecycle callbacks then forward to Chartboost's static methods.
 * configure must run before onCreate, because onCreate starts the SDK with the stored ID and
 * signature, which stay null until then. getInfoString reads the same stored version label.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

public final class ChartBoostReporter implements IAdvertiser, ILifecycleReporter {

    private static final String TAG = "ChartBoostReporter";

    private String mAppId = null;
    private String mAppSignature = null;
    /**
     * Placeholder that getInfoString reports until configure finds a version resource.
     */
    private String mVersion = "(N/A)";

    @Override
    public boolean configure(final Context context, final boolean loggingEnabled, final boolean debug) {
        // Becomes false when either credential is missing, so the caller can tell that the SDK
        // cannot be started.
        boolean retval = true;

        mAppId = Util.getString(context, "_ad_ChartBoostAppId");
        mAppSignature = Util.getString(context, "_ad_ChartBoostAppSignature");
        String version = Util.getString(context, "_ad_ChartBoostSDKVer");
        // A missing version resource leaves the "(N/A)" default in place rather than storing null.
        if (version != null) {
            mVersion = version;
        }
        // Each missing value is checked on its own, so when both are absent, two separate config
        // problems are logged.
        if (mAppId == null || mAppSignature == null) {
            if (mAppId == null) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem,
                        TAG, "App ID is missing from resources");
            }
            if (mAppSignature == null) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem,
                        TAG, "App signature is missing from resources");
            }
            retval = false;
        }
        else {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData,
                    TAG, String.format(Locale.getDefault(), "App ID: %s", mAppId));
            // the signature is a secret, so only its presence is logged
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData,
                    TAG, "App Signature is configured");
        }

        return retval;
    }

    public ChartBoostReporter() {
    }

    @Override
    public void onCreate(final Activity activity, final AtlData data) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Create and start session.");

      // Call this first in the new session
        Chartboost.startWithAppId(activity, mAppId, mAppSignature);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);

        // Chartboost's onCreate and onStart are both forwarded here, right after startWithAppId,
        // so the SDK is set up before any ad is requested.
        Chartboost.setImpressionsUseActivities(true);
        Chartboost.onCreate(activity);
        Chartboost.onStart(activity);

        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "showInterstitial");
        // Ads are requested as soon as the session is created, with an interstitial at the
        // "Default" location and a rewarded video at "Game Over".
        Chartboost.showInterstitial("Default");
        Chartboost.showRewardedVideo("Game Over");
    }

    /**
     * Left empty because Chartboost.onStart is already called from onCreate.
     */
    @Override
    public void onStart(final Activity activity, final AtlData data) {
    }

    @Override
    public void onResume(final Activity activity, final AtlData data) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onResume()");
        Chartboost.onResume(activity);
    }

    @Override
    public void onPause(final Activity activity, final AtlData data) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onPause()");
        Chartboost.onPause(activity);
    }

    @Override
    public void onStop(final Activity activity, final AtlData data) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStop()");
        Chartboost.onStop(activity);
    }

    @Override
    public void onDestroy(final Activity activity, final AtlData data) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onDestroy()");
        Chartboost.onDestroy(activity);
    }

    /**
     * No Chartboost call is made on restart; the onStart that normally follows is also a no-op
     * here.
     */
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
        // For example, a verbose call with version "7.0" gives "ChartBoost (7.0)", and an
        // unconfigured one gives "ChartBoost ((N/A))".
        return (verbose ? ("ChartBoost (" + mVersion + ")") : "ChartBoost");
    }
}
