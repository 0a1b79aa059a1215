package com.obtarel.west.lcd.sdk.internal.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.user.StoreAccount;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device information.
 */
public class DeviceInfo {
    //
    // Members.
    //
    private static DeviceInfo instance;

    private Context context;

    private String packageName;

    private String signatureHash;

    private StoreAccount.StoreType storeType;

    private String storeToken;

    private String deviceId;
    
    private String appVersion;

    private String sessionId;
    
    private String networkOperator;
    
    private String networkType;
    
    private int screenWidth;
    
    private int screenHeight;
    
    private ArrayList<String> referrerReceivers = new ArrayList<String>();
    
    private boolean hasLcdSampleApp;
    
    private boolean sandbox = false;
    
    private boolean staging = false;
    
    private boolean debugLog = false;
    
    private boolean fullScreen = true;
    
    private String deepLinkUrl;

    private String apiUrl;


    /**
     * Initializes.
     * 
     * @param context application context
     * @throws JSONException
     * @throws NoSuchAlgorithmException
     * @throws IllegalArgumentException
     * @throws PackageManager.NameNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    private DeviceInfo(Context context) throws JSONException, PackageManager.NameNotFoundException,
            NoSuchAlgorithmException, NoSuchMethodException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        
        // The context is held for as long as the static instance lives, which is the rest of the
        // process once init succeeds.
        this.context = context;
        // load config file
        try {
            // A missing lcd.json only logs and keeps the field defaults. Malformed JSON or a
            // wrongly typed value throws JSONException out of the constructor, so init leaves the
            // instance null.
            InputStream is = context.getResources().getAssets().open("lcd.json");
            InputStreamReader isr = new InputStreamReader(is);
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            while (line != null) {
                // readLine drops line breaks. JSON treats them as whitespace, so the joined lines
                // still parse.
                sb.append(line);
                line = br.readLine();
            }
            br.close();
            JSONObject json = new JSONObject(sb.toString());
            if (json.has("sandbox")) {
                this.sandbox = json.getBoolean("sandbox");
            }
            if (json.has("staging")) {
                this.staging = json.getBoolean("staging");
            }
            if (json.has("debugLog")) {
                this.debugLog = json.getBoolean("debugLog");
            }
            if (json.has("fullScreen")) {
                this.fullScreen = json.getBoolean("fullScreen");
            }
            if (json.has("apiUrl")) {
                this.apiUrl = json.getString("apiUrl");
            }
            // This must run after the flags are read. Debug logging stays on only in sandbox or
            // staging, whatever lcd.json says.
            if (!this.sandbox && !this.staging) {
                this.debugLog = false;
            }
            if (json.has("referrerReceivers")) {
                JSONArray ary = json.getJSONArray("referrerReceivers");
                for (int i = 0; i < ary.length(); i++) {
                    // Entries are appended in array order. Without the key the list stays empty.
                    referrerReceivers.add(ary.getString(i));
                }
            }
        } catch (IOException e) {
            Logger.info(DeviceInfo.class.getSimpleName(), "lcd.json is nothing! Loading default config!");
        }
        
        Logger.info(DeviceInfo.class.getSimpleName(), "sandbox : " + this.sandbox);
        Logger.info(DeviceInfo.class.getSimpleName(), "staging : " + this.staging);
        
        // retrieve app info
        this.packageName = context.getPackageName();
        PackageManager pkgManager = context.getPackageManager();
        PackageInfo pkgInfo = pkgManager.getPackageInfo(this.packageName, PackageManager.GET_ACTIVITIES);
        appVersion = pkgInfo.versionName;

        // get signature hash
        pkgInfo = pkgManager.getPackageInfo(this.packageName, PackageManager.GET_SIGNATURES);
        // Only the first signing certificate is hashed.
        Signature sig = pkgInfo.signatures[0];
        byte[] certBytes = sig.toByteArray();
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.reset();
        md.update(certBytes);
        byte[] sha1Hash = md.digest();
        // Signum 1 keeps the number non-negative, and %040x restores the leading zeros BigInteger
        // would drop. A digest starting 00 1f gives "001f...", and the result is always 40 hex
        // digits.
        this.signatureHash = String.format("%040x", new BigInteger(1, sha1Hash));

        // retrieve network operator
        networkOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        // Null and empty operator names are both stored as "UNKNOWN", so the getter never returns
        // an empty string after init.
        if (null == networkOperator || "".equals(networkOperator)) {
            networkOperator = "UNKNOWN";
        }
        
        // retrieve network type
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The type is "wwan" only when a connected non-Wi-Fi network is active. No network, or a
        // disconnected one, is also reported as "wifi".
        this.networkType = "wifi";
        if (null != manager) {
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (null != activeNetwork) {
                if (activeNetwork.isConnected() && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
                    this.networkType = "wwan";
                }
            }
        }
        
        // retrieve screen size
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // These values remain the fallback if neither raw-size source below is used.
        this.screenWidth = display.getWidth();
        this.screenHeight = display.getHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //
            // If can use getRealMetrics.
            //
            DisplayMetrics dMetrics = new DisplayMetrics();
            // Real metrics include areas taken by system decorations, so the size can exceed
            // getWidth/getHeight.
            display.getRealMetrics(dMetrics);
            this.screenWidth = dMetrics.widthPixels;
            this.screenHeight = dMetrics.heightPixels;
        } else {
            //
            // Otherwise tries getRawHeight()/getRawWidth() by reflection.
            //
            try {
                // getRawHeight is looked up before anything is assigned, so if it is absent both
                // sizes keep the getWidth/getHeight values. A failing getRawWidth call also leaves
                // both unchanged.
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                this.screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                this.screenHeight = (Integer) getRawHeight.invoke(display);
            } catch (IllegalArgumentException e) {
                // Do nothing.
            } catch (IllegalAccessException e) {
                // Do nothing.
            } catch (InvocationTargetException e) {
                // Do nothing.
            } catch (NoSuchMethodException e) {
                // Do nothing.
            }
        }
        
        // check LCD sample app existence
        this.hasLcdSampleApp = false;
        for (ApplicationInfo p : pkgManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            // This is an exact package-name match checked against every installed application.
            if (p.packageName.equals("com.obtarel.west.lcd.LCDSampleApp")) {
                this.hasLcdSampleApp = true;
            }
        }
    }

    //
    // Static methods.
    //
    /**
     * Creates the instance if it does not exist yet.
     * 
     * @param context application context
     * @throws JSONException
     * @throws IllegalArgumentException
     * @throws PackageManager.NameNotFoundException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public static void init(Context context) throws JSONException, PackageManager.NameNotFoundException,
            NoSuchAlgorithmException, NoSuchMethodException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        // Only the first successful call builds the instance. Later calls, even with another
        // context, change nothing. A failed call leaves it null, so the next call tries again.
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
    }
    
    /**
     * Gets sandbox env.
     * 
     * @return true if sandbox, otherwise false.
     */
    public static boolean isSandbox() {
        // Before init every getter answers with a fixed default: false, null or -1. isFullScreen
        // falls back to true to match its field default.
        return instance == null ? false : instance.sandbox;
    }
    
    /**
     * Gets staging env.
     * 
     * @return true if staging, otherwise false.
     */
    public static boolean isStaging() {
        return instance == null ? false : instance.staging;
    }
    
    /**
     * Gets debug log env.
     * 
     * @return true if debug log is enabled, otherwise false.
     */
    public static boolean isDebugLog() {
        return instance == null ? false : instance.debugLog;
    }
    
    /**
     * Gets full screen env.
     * 
     * @return true if full screen, otherwise false.
     */
    public static boolean isFullScreen() {
        return instance == null ? true : instance.fullScreen;
    }
    
    /**
     * Gets the LCD API's base URL.
     * 
     * @return the apiUrl of lcd.json.
     */
    public static String getApiUrl() {
        return instance == null ? null : instance.apiUrl;
    }
    
    /**
     * @return the application context given to init, or null.
     */
    public static Context getContext() {
        return instance == null ? null : instance.context;
    }

    /**
     * @return the packageName
     */
    public static String getPackageName() {
        return instance == null ? null : instance.packageName;
    }

    /**
     * @return the signatureHash
     */
    public static String getSignatureHash() {
        return instance == null ? null : instance.signatureHash;
    }

    /**
     * @return the storeType
     */
    public static StoreAccount.StoreType getStoreType() {
        return instance == null ? null : instance.storeType;
    }

    /**
     * @param storeType the storeType
     */
    public static void setStoreType(StoreAccount.StoreType storeType) {
        // Setters called before init are dropped silently, and the value is not kept for a later
        // instance.
        if (instance != null) {
            instance.storeType = storeType;
        }
    }

    /**
     * @return the StoreToken
     */
    public static String getStoreToken() {
        return instance == null ? null : instance.storeToken;
    }

    /**
     * @param storeToken the StoreToken to set
     */
    public static void setStoreToken(String storeToken) {
        if (instance != null) {
            instance.storeToken = storeToken;
        }
        
    }
    
    /**
     * Retrieves device id.
     * 
     * @return the deviceId
     */
    public static String getDeviceId() {
        return instance == null ? null : instance.deviceId;
    }

    /**
     * Sets device id.
     * 
     * @param deviceId the deviceId to set
     */
    public static void setDeviceId(String deviceId) {
        if (instance != null) {
            instance.deviceId = deviceId;
        }
    }
    
    /**
     * Returns app version.
     * 
     * @return The app version.
     */
    public static String getAppVersion() {
        return instance == null ? null : instance.appVersion;
    }

    /**
     * Returns sdk version.
     * 
     * @return The sdk version.
     */
    public static String getSdkVersion() {
        // This is a fixed string, not read from the package. appVersion holds the host app's own
        // version.
        return "Unity-1.6-c900aad";
    }

    /**
     * Returns session id.
     * 
     * @return The session id.
     */
    public static String getSessionId() {
        return instance == null ? null : instance.sessionId;
    }

    /**
     * Sets session id.
     * 
     * @param sessionId Session id.
     */
    public static void setSessionId(String sessionId) {
        if (instance != null) {
            instance.sessionId = sessionId;
        }
    }
    
    /**
     * Stores a registration identifier.
     * 
     * @param identifier The identifier.
     */
    public static void saveRegistrationId(String identifier) {
        // Null or empty identifiers are ignored, leaving any stored value in place. commit writes
        // synchronously on the calling thread.
        if (identifier != null && instance != null && !identifier.isEmpty()) {
            SharedPreferences.Editor ed = instance.context
                    .getSharedPreferences("StoreHelper.DeviceInfo", Context.MODE_PRIVATE).edit();
            // This uses the same preferences file as the referrer, under a separate key.
            ed.putString("registration_id", identifier);
            ed.commit();
        }
    }
    
    /**
     * Retrieves a registration identifier.
     * 
     * @return The identifier.
     */
    public static String getRegistrationId() {
        // Returns null before init or when nothing has been saved.
        return instance == null ? null : instance.context
                .getSharedPreferences("StoreHelper.DeviceInfo", Context.MODE_PRIVATE)
                .getString("registration_id", null);
    }

    /**
     * Retrieves android os version.
     * 
     * @return os version.
     */
    public static String getOsVersion() {
        // On release builds CODENAME is "REL", giving for example "REL 4.4.2".
        return android.os.Build.VERSION.CODENAME + " " + android.os.Build.VERSION.RELEASE;
    }
    
    /**
     * Retrieves device model.
     * 
     * @return device model.
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }
    
    /**
     * Retrieves device manufacturer.
     * 
     * @return device manufacturer.
     */
    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }
    
    /**
     * Retrieves locale.
     * 
     * @return locale.
     */
    public static String getLocale() {
        return java.util.Locale.getDefault().toString();
    }
    
    /**
     * Retrieves network operator.
     * 
     * @return network operator.
     */
    public static String getNetworkOperator() {
        return instance == null ? null : instance.networkOperator;
    }
    
    /**
     * Retrieves network type.
     * 
     * @return network type.
     */
    public static String getNetworkType() {
        return instance == null ? null : instance.networkType;
    }
    
    /**
     * Retrieves screen width.
     * 
     * @return screen width.
     */
    public static int getScreenWidth() {
        return instance == null ? -1 : instance.screenWidth;
    }
    
    /**
     * Retrieves screen height.
     * 
     * @return screen height.
     */
    public static int getScreenHeight() {
        return instance == null ? -1 : instance.screenHeight;
    }
    
    /**
     * Retrieves TimeZone id.
     * @return the id of the default TimeZone.
     */
    public static String getTimeZoneId() {
    	return java.util.TimeZone.getDefault().getID();
    }
    
    /**
     * Retrieves TimeZone offset.
     * @return the default TimeZone's offset now, with daylight saving when it is in effect.
     */
    public static int getTimeZoneOffset() {
    	// Milliseconds from UTC at the current instant, for example 32400000 for UTC+9. The value
    	// changes when daylight saving starts or ends.
    	return java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
    
    /**
     * Retrieves receivers of referrer.
     * 
     * @return The list of referrer receivers.
     */
    public static List<String> getReferrerReceivers() {
        // After init this is the instance's own list, not a copy, so changes made by callers
        // persist. Before init each call gets a new empty list.
        return instance == null ? new ArrayList<String>() : instance.referrerReceivers;
    }
    
    /**
     * Stores a referrer data.
     * 
     * @param referrer The referrer.
     */
    public static void saveReferrer(String referrer) {
        // Null or empty referrers are ignored and do not clear a stored one.
        if (referrer != null && instance != null && !referrer.isEmpty()) {
            SharedPreferences.Editor ed = instance.context
                    .getSharedPreferences("StoreHelper.DeviceInfo", Context.MODE_PRIVATE).edit();
            ed.putString("referrer", referrer);
            ed.commit();
        }
    }
    
    /**
     * Retrieves a referrer.
     * 
     * @return The referrer.
     */
    public static String getReferrer() {
        return instance == null ? null : instance.context
                .getSharedPreferences("StoreHelper.DeviceInfo", Context.MODE_PRIVATE)
                .getString("referrer", null);
    }
    
    /**
     * Retrieves existences of LCDSampleApp.
     * @return true if LCD sample app exists, otherwise false.
     */
    public static boolean hasLcdSampleApp() {
        return instance == null ? false : instance.hasLcdSampleApp;
    }
    
    /**
     * Gets the deep link URL.
     * 
     * @return deepLinkUrl The deep link URL.
     */
    public static String getDeepLinkUrl() {
        return instance == null ? null : instance.deepLinkUrl;
    }
    
    /**
     * Sets deepLinkUrl.
     * 
     * @param deepLinkUrl The deep link URL.
     */
    public static void setDeepLinkUrl(String deepLinkUrl) {
        if (instance != null) {
            instance.deepLinkUrl = deepLinkUrl;
        }
    }
}
