/*
 * Resolves the name of the distribution the app was built for and caches it in a static field.
 * getDistribution(Context) tries three sources in order and stores the first that yields a name:
 * the text of the distribution_name asset, then the presence of the Amazon ADM class, then a fixed
 * default. The no-argument overload only returns the cached value, so it is null until the context
 * version has run.
 */
package com.ralnevan.android.ads.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility class to specify the distribution used by the host application.
 *
 */
public class Distribution
{
    private static final String DISTRIBUTION_FILE = "distribution_name";
    private static final String AMAZON_ADM_CLASS = "com.amazon.device.messaging.ADM";
    public static final String SAMSUNG_DISTRIBUTION_NAME = "mobagegamehub-gs2";
    public static final String AMAZON_DISTRIBUTION_NAME = "amazon";
    public static final String DEFAULT_DISTRIBUTION_NAME = "native_default_distribution";

    /**
     * Shared across all callers; once it is non-null, later calls skip both the asset read and the
     * class probe.
     */
    private static String distributionName;
    private static final String TAG = Distribution.class.getSimpleName();

    /**
     * Returns the name of the distribution used by the host application.
     * @param context Application context.
     * @return Name of the application distribution.
     */
    public static String getDistribution(Context context)
    {
        if (distributionName == null)
        {

            AssetManager am = context.getResources().getAssets();
            try
            {
                InputStream is = am.open(DISTRIBUTION_FILE);
                InputStreamReader isr = new InputStreamReader(is);
                String line = "";

                StringBuilder text = new StringBuilder();
                BufferedReader br = new BufferedReader(isr);

                // Lines are joined without separators, so an asset holding "a" and "b" on two
                // lines yields "ab". An empty asset yields "", which is non-null, so it is cached
                // and the fallbacks below never run.
                while ((line = br.readLine()) != null)
                {
                    text.append(line);
                }
                br.close();

                distributionName = text.toString();
            }
            catch (IOException ex)
            {
                // A missing or unreadable asset leaves the name null so the ADM class check runs
                // next.
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralInfo, TAG, "There is not distribution_name");
            }

        }
        if (distributionName == null)
        {
            try
            {
                // Only the class's presence matters; if it can be loaded, the Amazon name is
                // chosen.
                Class.forName(AMAZON_ADM_CLASS);
                distributionName = AMAZON_DISTRIBUTION_NAME;
            }
            catch (ClassNotFoundException ex)
            {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralInfo, TAG, "There is not " + AMAZON_ADM_CLASS);
            }
        }

        if (distributionName == null) {
            distributionName = DEFAULT_DISTRIBUTION_NAME;
        }
        // Logged on every call, cache hits included.
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralInfo, TAG, "distribution: " + distributionName);
        return distributionName;
    }

    /**
     * Returns the name of the distribution used by the host application.
     * @return Name of the application distribution.
     */
    public static String getDistribution()
    {
        return distributionName;
    }
}
