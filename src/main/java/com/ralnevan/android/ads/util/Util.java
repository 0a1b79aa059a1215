package com.ralnevan.android.ads.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;

import java.util.Locale;

/**
 * Utility class to allow Advertising Services to more easily retrieve
 * access keys/values more easily.
 *
 */
public abstract class Util
{
    private static final String TAG = "Util";
    private static final String AMAZON_ADM_CLASS = "com.amazon.device.messaging.ADM";
    public static final String AMAZON_DISTRIBUTION_NAME = "amazon";
    public static final String DEFAULT_DISTRIBUTION_NAME = "native_default_distribution";
    private static String distributionName;

    /**
     * Obtain String value from the Android application resources.
     * @param context Application context.
     * @param keyName Name of the resource key.
     * @return The requested value, or null if not found.
     */
    public static String getString(final Context context, final String keyName)
    {
        String retval = null;
        // An id of 0 means the resource is missing; getId has already logged it, and null is
        // returned.
        int id = getId(context, keyName);
        if (id != 0) {
            retval = context.getString(id);
        }
        return retval;
    }
    /**
     * Obtain boolean value from the Android application resources.
     * @param context Application context.
     * @param keyName Name of the resource key.
     * @param defaultValue default resource value, if not found.
     * @return The requested value, or defaultValue if not found.
     */
    public static boolean getBool(final Context context, final String keyName, final boolean defaultValue)
    {
        boolean retval = defaultValue;
        // defaultValue is returned only when no bool resource with this key exists.
        int id = getId(context, keyName, "bool");
        if (id != 0) {
            retval = context.getResources().getBoolean(id);
        }
        return retval;
    }

    /**
     * Obtain resource ID.
     * @param context Application context.
     * @param keyName Name of the resource key.
     * @return The requested value, or 0 if not found.
     */
    public static int getId(final Context context, final String keyName)
    {
       return getId(context, keyName, "string");
    }

    /**
     * Each call goes through Distribution.getDistribution, which is cached after the first call
     * but logs every time. Every resource lookup pays this cost.
     */
    private static boolean checkIfAmazon(Context context)
    {
        boolean isAmazon = false;
        distributionName = Distribution.getDistribution(context);
        if (AMAZON_DISTRIBUTION_NAME.equals(distributionName))
        {
            isAmazon = true;
        }
        return isAmazon;
    }
    
    /**
     * Obtain resource ID
     * @param context Application context.
     * @param keyName Name of the resource key.
     * @param defType type of the resource.
     * @return The requested value, or 0 if not found.
     */
    public static int getId(final Context context, final String keyName, final String defType)
    {
        String keyStr = keyName;

        // Amazon builds use resource keys prefixed with "AMZ"
        if (checkIfAmazon(context)) {
           // For example, "_ad_AdevenAppId" is looked up as "AMZ_ad_AdevenAppId" on Amazon builds.
           // Other builds use the key unchanged.
           keyStr = "AMZ" + keyName;
        }

        // The fully qualified "<package>:<type>/<name>" form carries both package and type, so
        // both default arguments are null. getIdentifier returns 0 when nothing matches.
        int id = context.getResources().getIdentifier(
                String.format(Locale.getDefault(), "%s:%s/%s", context.getPackageName(), defType, keyStr), null, null);
        if (id == 0)
        {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG, "ATL: Resource not found " + keyStr);
        }
        return id;
    }


    /**
     * Obtain Integer value from the Android application resources.
     * @param context Application context.
     * @param keyName Name of the resource key.
     * @return The requested value as an Integer, or null if not found.
     */
    public static Integer getInt(final Context context, final String keyName)
    {
        Integer retval = null;
        // Integers are stored as string resources and parsed here. The result is null when the key
        // is missing or the value does not parse, e.g. "12a".
        String strValue = getString(context, keyName);
        if (strValue != null)
        {
            try
            {
                retval = Integer.parseInt(strValue);
            }
            catch (NumberFormatException e)
            {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG,
                        "ATL: Resource " + keyName + " is not an integer: " + strValue);
            }
        }

        return retval;
    }

    /**
     * Obtain the application version.
     * @param context Application context.
     * @return The application version (from AndroidManifest).
     */
    public static String getAppVersion(final Context context)
    {
        String retval;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            retval = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralError, TAG,
                    "Package not found: " + context.getPackageName(), e);
            // An empty string, not null, signals that the package lookup failed.
            retval = "";
        }

        return retval;
    }
    
    /**
     * Semi-Desensitize a string.
     * All but the last 'length' characters are replaced by asterisks.
     * @param value String to desensitize
     * @param length Number of characters to leave exposed
     * @return desensitized
     */
    public String semiDesensitize(String value, int length)
    {
        // Null and empty values are returned unchanged. length is clamped to 0..value.length(), so
        // a length at least the string's size returns it unmasked.
        if ((value != null) && (value.length() > 0))
        {
            if (length < 0)
            {
                length = 0;
            }
            if (length > value.length())
            {
                length = value.length();
            }

            StringBuffer builder = new StringBuffer(value.length());
            // This appends value.length() - length asterisks. For example, "abcdef" with length 2
            // becomes "****ef".
            for (int i = value.length() - length - 1; i >= 0; --i)
            {
                builder.append('*');
            }

            builder.append(value, value.length() - length, value.length());

            value = builder.toString();
        }

        return value;
    }
    
    /**
     * Semi-Desensitize a string.
     * This method will automatically pick the length of characters to leave exposed.
     * @param value String to desensitize
     * @return desensitized
     */
	public String semiDesensitize(String value)
	{
		if (value != null)
		{
			// About a quarter of the characters stay visible, rounded down. A 10-character value
			// keeps its last 2, and values shorter than 4 characters are fully masked.
			value = semiDesensitize(value, (int)(value.length() * 0.25));
		}
		
		return value;
    }
}
