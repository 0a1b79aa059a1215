/*
 * Sends interstitial-inbox requests to a remote HTTP API through the loopj async client and
 * reports results through callback objects. Each public method builds a JSON payload, puts its
 * string form under a "payload" request parameter and starts the request without blocking the
 * caller. Delete and mark-read go through makeAsyncHttpCall as PUTs whose responses are only
 * logged. Inbox-state and single-message lookups are GETs whose JsonHttpResponseHandler forwards
 * results to OLInterstitialReturnList or OLInterstitialReturnMessage. Apart from the static
 * endpoint URLs, no state is shared between calls.
 */
package com.pribelix.android.interstitial;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pribelix.android.json.ConstructJson;
import com.pribelix.android.library.OLSettings;
import com.pribelix.android.library.OlAndroidLibrary;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods and Callbacks for the Interstitial Center.
 *
 **/
public class OLAndroidInterstitialLibrary {
    /**
     * Resolved once at class load through OLSettings.serverUrl, with the given address passed as
     * its argument; every endpoint below is built from it.
     */
    private static final String urlbase = OLSettings.serverUrl("https://interstitial.pribelix.com/rich-mail-center-api");
    static final String TAG = "OLAL-Lib " + OLAndroidInterstitialLibrary.class.getName();

    /**
     * Each endpoint appends a path to urlbase, so urlbase must stay declared above these fields
     * because static fields initialize in declaration order.
     */
    private static String getInboxState = urlbase + "/check-state";
    private static String getMessage = urlbase + "/get-notification";
    private static String deleteMessage = urlbase + "/mark-deleted";
    private static String updateMessage = urlbase + "/mark-read";

    /**
    * Send the call to delete the message on the server
    *
    * @param notId the ID of the message to delete
    * @param trackingId the tracking ID belonging to the message
    * @param appkey the application KEY
    */
    public static void deleteMessageOnServer(int notId, String trackingId, String appkey) {

        // The server identifies the message by notification_id together with tracking_id, scoped
        // by appkey.
        JSONObject data = new JSONObject();

        // If building the payload throws, the catch only logs it and no request is sent.
        try {

            data.put("notification_id", notId);
            data.put("appkey", appkey);
            data.put("tracking_id", trackingId);

            // Returns as soon as the request is queued; the server's answer is only logged, so the
            // caller never learns whether the delete succeeded.
            makeAsyncHttpCall(data.toString(),deleteMessage);

        } catch (JSONException ex) {
            Log.e(TAG, "OLInterstitial: JSON Error in DeleteMessage: " + ex);
        }
    }

    /**
    * Send the call to update the message on the server
    *
    * @param notId the ID of the message to update
    * @param trackingId the tracking ID belonging to the message
    * @param appkey the application KEY
    */
    public static void updateMessageReadStatusOnServer(int notId, String trackingId, String appkey) {

        // Uses the same keys as the delete payload; only the target endpoint differs.
        JSONObject data = new JSONObject();

        try {

            data.put("notification_id", notId);
            data.put("appkey", appkey);
            data.put("tracking_id", trackingId);

            makeAsyncHttpCall(data.toString(),updateMessage);

        } catch (JSONException ex) {
            Log.e(TAG, "OLInterstitial: JSON Error in UpdateMessageRead: " + ex);
        }
    }

    /**
    * Send the call to the Interstitial Server to get an updated list of available messages in
    * the Interstitial Center.
    *
    * @param settings the current instance of the Other Levels Settings object
    * @param placement the placement to get the state for
    * @param tableHash the hash of the currently known inbox state
    */
    public static void getInterstitialInboxStateFromServer(final OLSettings settings, String placement, String tableHash, final OLInterstitialReturnList responseHandler) {

        try {

            // ConstructJson derives the request body from the settings plus the known table hash
            // and placement.
            ConstructJson cj = new ConstructJson(settings);
            JSONObject jp = cj.constructInterstitialGetStateJson(tableHash, placement);

            RequestParams bodyContent = new RequestParams();
            bodyContent.put("payload", jp.toString());

            Log.i(TAG, "OLInterstitial: GetState JSON toString: " + bodyContent.toString());

            AsyncHttpClient ahc = new AsyncHttpClient();
            // With loopj a GET sends the parameters in the query string, so the JSON payload
            // travels URL-encoded in the URL.
            ahc.get(getInboxState, bodyContent, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i(TAG, "OLInterstitial: GetState Success: " + response.toString());
                    try {
                        // Holds one entry per element of the "notification" array; an empty array
                        // yields an empty list that is still delivered through onSuccess.
                        ArrayList<JSONObject> obj = new ArrayList<>();

                        Log.i(TAG, "OLInterstitial: Response String: " + response.getJSONArray("notification"));
                        // A missing "notification" key, or an element that is not an object,
                        // throws JSONException and is reported as onFailure.
                        JSONArray ja = response.getJSONArray("notification");
                        Log.i(TAG, "OLInterstitial: Array Length: " + ja.length());
                        for(int i=0;i<ja.length();i++){
                            obj.add(ja.getJSONObject(i));
                        }

                        responseHandler.onSuccess(obj);

                    } catch (JSONException e) {
                        Log.i(TAG, "OLInterstitial: GetState Success JSON Error: " + e);
                        responseHandler.onFailure();
                    }
                }

                // Each failure overload collapses to the same argument-less onFailure, so the
                // callback cannot tell transport errors from error bodies.
                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    Log.i(TAG, "OLInterstitial: GetState Error " + e + ": " + errorResponse);
                    responseHandler.onFailure();
                }

                @Override
                public void onFailure(Throwable e, JSONArray errorResponse) {
                    Log.i(TAG, "OLInterstitial: GetState Error Array " + e + ": " + errorResponse);
                    responseHandler.onFailure();
                }

                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    Log.i(TAG, "OLInterstitial: GetState Error Array " + e + ": " + errorResponse);
                    responseHandler.onFailure();
                }
            });

        } catch (JSONException ex) {
            // Reached only before the request is sent; in that case responseHandler receives
            // neither onSuccess nor onFailure.
            Log.e(TAG, "OLInterstitial: JSON Error in GetState: " + ex);
        }
    }

    /**
    * Request more info from the Interstitial server Center about a specific message in the Interstitial Inbox
    *
    * @param notId the ID of the message to update
    * @param trackingId the tracking ID belonging to the message
    * @param appkey the application KEY
    */
    public static void getInterstitialMessageFromServer(String notId, String trackingId, String appkey, final OLInterstitialReturnMessage responseHandler) {
        // Unlike the delete and update methods, notId is a String here, so for "42" the payload
        // carries "notification_id":"42" as a string value.
        try {

            JSONObject jp = new JSONObject();
            jp.put("tracking_id", trackingId);
            jp.put("appkey", appkey);
            jp.put("notification_id", notId);

            Log.i(TAG, "OLInterstitial: GetOne PayLoad: " + jp.toString());

            RequestParams bodyContent = new RequestParams();
            bodyContent.put("payload", jp.toString());

            AsyncHttpClient ahc = new AsyncHttpClient();
            ahc.get(getMessage, bodyContent, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i(TAG, "OLInterstitial: GetOne Success: " + response.toString());
                    try {

                        // The Interstitial constructor parses the response; any JSONException it
                        // throws turns the result into onFailure.
                        responseHandler.onSuccess(new Interstitial(response));

                    } catch (JSONException ex) {
                        Logger.getLogger(OlAndroidLibrary.class.getName()).log(Level.SEVERE, null, ex);
                        responseHandler.onFailure();
                    }
                }

                // A single message is expected as a JSON object, so a top-level array body is
                // treated as failure.
                @Override
                public void onSuccess(JSONArray response) {
                    Log.e(TAG, "OLInterstitial: GetOne Success Array: " + response.toString());
                    responseHandler.onFailure();
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    Log.e(TAG, "OLInterstitial: GetOne Error JSONObject " + e + ": " + errorResponse);
                    responseHandler.onFailure();
                }

                @Override
                public void onFailure(Throwable e, JSONArray errorResponse) {
                    Log.e(TAG, "OLInterstitial: GetOne Error JSONArray " + e + ": " + errorResponse);
                    responseHandler.onFailure();
                }

                // Covers responses that are not parseable JSON, passing the raw body string.
                @Override
                public void onFailure(Throwable throwable, String string) {
                    Log.e(TAG, "OLInterstitial: GetOne Error" + throwable + ": " + string);
                    responseHandler.onFailure();
                }
            });

        } catch (JSONException ex) {
            // As in the state request, a payload-building error means the handler gets no callback
            // at all.
            Log.i(TAG, "OLInterstitial: JSON Error in Get One: " + ex);
        }
    }

    /**
     * Shared sender for the delete and mark-read calls; data must already be serialized JSON, and
     * it is wrapped under the "payload" key.
     */
    private static void makeAsyncHttpCall(String data, String strUrl) {
        Log.i(TAG, "OLInterstitial: Making Async Http Post Call");
        Log.i(TAG, "OLInterstitial: URL:" + strUrl + " - Data:" + data);

        RequestParams bodyContent = new RequestParams();
        bodyContent.put("payload", data);

        try {
            //call to backend
            AsyncHttpClient ahc = new AsyncHttpClient();
            // Sends a PUT with the form-encoded payload; the plain AsyncHttpResponseHandler gives
            // the body as a String and does not parse it.
            ahc.put(strUrl, bodyContent, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Log.i(TAG, "OLInterstitial: Async Http Post Call Response: " + response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.i(TAG, "OLInterstitial: Async Http Post Call Error: " + error + " : Content :" + content);
                }
            });

        } catch (Exception e) {
            // Catches anything thrown while starting the request; because the method has no
            // callback, the failure is only visible in the log.
            Log.e(TAG, "OLInterstitial: Exception Occurred During Async HTTP Call - ", e);

        }
    }
}
