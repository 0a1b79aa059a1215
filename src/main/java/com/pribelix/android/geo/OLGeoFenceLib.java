package com.pribelix.android.geo;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pribelix.android.library.OLSettings;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OLGeoFenceLib {
	final String TAG = getClass().getName();
	Context mContext;
	OLSettings mOLSettings;
	OLLocationSettings mLocSettings;
	OLGeofenceTransitionsState mGeofenceTransitionsState;
	OLSigLocation mSigLocation;
	GeofenceRequester mGeofenceRequester;
	OLPollLocation mPollLocation;

	String mGuid;

	public OLGeoFenceLib(Context context, OLSettings olsettings){
		mContext=context;
		mOLSettings=olsettings;
        mLocSettings=new OLLocationSettings(context);

        mLocSettings.restoreGeoDataConfig();

        mGeofenceTransitionsState=mLocSettings.mGeofenceTransitionState;

		mSigLocation=new OLSigLocation(mContext,mLocSettings);
		mGeofenceRequester=new GeofenceRequester(mContext);
		mPollLocation = new OLPollLocation(context, mLocSettings);
	}
	
	
	public void start(OLCommonLocation commonLocation){
		Log.v(TAG, "Clearing previous geofence data location and time to make a new geofence data request.");
		mLocSettings.removeGeofenceRequestLocationIfExists();
		mLocSettings.clearGeofenceRequestAttemptTime();

		mLocSettings.setIsLocationUpdatesRegistered(true);
		mSigLocation.connectIfNotConnected();
		OLLocationListener locationListener = new OLLocationListener(mContext,commonLocation,this.mPollLocation);
		
		//poll for initial location (called to get it to the first level)
		this.mPollLocation.startupPoll(locationListener);
	}

	
	public void stop(){
		mLocSettings.setIsLocationUpdatesRegistered(false);
		mSigLocation.connectIfNotConnected();
	}
	
	
	void postGeoFeedQueue(Location location) {
		mLocSettings.setGeofenceRequestAttemptTime();  //saves the time when the request was made
		mLocSettings.setGeofenceRequestLocation(location);
		
		
		requestGeoFeedQueue(location, new AsyncHttpResponseHandler(){
	        @Override
	        public void onSuccess(int statusCode, String response) {        	
	    		if(HttpStatus.SC_OK == statusCode) {
	    			boolean isRetry = true;

	    			scheduleGeoFencesRequest(isRetry);
	    		}else{
	    			Log.d(TAG,"Bad status code response from geo feed queue: "+statusCode);
	    		}	    		
	     }
	        
		    @Override
		    public void onFailure(Throwable e, String response) {
		   		if(e instanceof HttpResponseException){
		   	   			HttpResponseException exception=(HttpResponseException)e;
		   				Log.d(TAG,"Bad response from geo feed queue, statusCode: "+exception.getStatusCode()+", detail: "+exception.getLocalizedMessage());
		   		}else{
		   			Log.d(TAG,"Bad response from geo feed queue, error: "+e+", detail: "+e.getLocalizedMessage());
	    		}
		   }
	        
		});
	}
	
	
	void scheduleGeoFencesRequest(final boolean isRetry) {
    		try    		
    		{
                     	Handler h=new Handler();
                     	long delayInMS = (long)mLocSettings.timeToWaitForServerToPopulateGeofenceDataSeconds * 1000;

                     	h.postDelayed(new Runnable() {
                         	   @Override
                         	   public void run() {
                         		   getGeoFences(isRetry);
                         	   }
                     	},delayInMS);
    		}catch (Exception e1)
    		{
    			Log.i(TAG,"OlAndroidLibrary: Exception generated while scheduling the request for geo fences.");
    		}
	}
	


	void getGeoFences(final boolean isRetry) {
		String geofenceUrl = OLSettings.serverUrl("https://geodata.vendor.example/v1/geo/session/");
		
		geofenceUrl+=mOLSettings.getAppKey() + "/" + mGuid;
		
		Log.v(TAG, "New geofeed URL "+geofenceUrl);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(geofenceUrl, new JsonHttpResponseHandler(){
	        @Override
	        public synchronized void onSuccess(JSONObject response) {
	        	Log.i(TAG, "Request Geofences success: " + response.toString());
	        	
	        	try {
                    JSONObject geo_data_conf = response.getJSONObject("geo_data_conf");

                    mLocSettings.assignGeoDataConfig(geo_data_conf);
                    mLocSettings.saveGeoDataConfig(geo_data_conf);

                    mSigLocation.connectIfNotConnected();	//make sure the polling is started etc.
                    
		        	//parse json geofences
		        	JSONArray geo_regions_json = response.getJSONArray("geo_regions");

                    Map<String,SimpleGeofence> fullgeolist=null;

                    if (geo_regions_json.length()>0) {
		        	    fullgeolist= mLocSettings.getGeofencesFromJson(geo_regions_json);
                        addGeofencesForMonitoring(fullgeolist);

                        mLocSettings.saveGeoRegions(geo_regions_json);
                    }
		        	//clear transitions of geofences no longer monitored
                    mGeofenceTransitionsState.clearTransitionsNotPresentForMonitoring(fullgeolist);
		        	
		        	mLocSettings.setGeofenceRequestSuccessTime();
				} catch (JSONException ex) {
					Log.d(TAG,"Exception occured while parsing geo fence json data :"+ex.toString());
				}
	        }
	        
	        @Override
	        public void onFailure(Throwable e, JSONObject errorResponse) {
	        	Log.d(TAG,"Bad json response from geo fence request: "+errorResponse);
	        	//try again once
                if (isRetry) {
                    scheduleGeoFencesRequest(false);
                }
	        }
	        
	        @Override
	        public void onFailure(Throwable e, String response) {
	        	Log.d(TAG,"Bad response from geo fence request: "+response);
	        	//try again once
                if (isRetry) {
                    scheduleGeoFencesRequest(false);
                }
	        }

		});

	}
	
	
	void addGeofencesForMonitoring(Map<String,SimpleGeofence> geofences) {
		ArrayList<Geofence> geofencesList = new ArrayList<Geofence>(geofences.size());

		//construct the list from the geofences provided
		for(SimpleGeofence fence : geofences.values()) {
			geofencesList.add(fence.toGeofence());
		}
		
		//add the geofences for monitoring
		mGeofenceRequester.addGeofences(geofencesList);
	}
	
	
	
	public void requestGeoFeedQueue(Location currLoc, AsyncHttpResponseHandler responseHandler){
		JSONObject json = constructGeoFeedQueuePayloadObject(currLoc, mOLSettings.getTrackingId(), mOLSettings.getPrevTrackingId(), mOLSettings.getAppKey(), mOLSettings.getPhash(), mOLSettings.getPlatform());
		Log.i(TAG, "Full Payload is: " + json.toString());

	   	String url=OLSettings.serverUrl("https://api.vendor.example/1.0/feed-queue");
		
	   	makeJSONAsyncHttpCall(json, url, responseHandler);
	}
	
	
	private void makeJSONAsyncHttpCall(JSONObject json, String strUrl, AsyncHttpResponseHandler responseHandler)
	{
		try
		{
		    AsyncHttpClient client = new AsyncHttpClient();
			StringEntity se = new StringEntity(json.toString());
			client.post(null, strUrl, se, "application/json", responseHandler);
		}catch (Exception e)
		{
			Log.i(TAG,"OlAndroidLibrary: Exception Occurred During Async HTTP Call - ",e);
		}
	}
	

	public JSONObject constructGeoFeedQueuePayloadObject(Location location,String trackingId, String prev_trackingID, String appkey, String pHash, String platform) {
	    JSONObject payload = null;
	    JSONObject rootJson = new JSONObject();
	    try {
	    	//payload is the incoming Json sent as part of the payload
	      payload = new JSONObject();
	      payload.put("acc",location.getAccuracy());
	      payload.put("alt",location.getAltitude());
	      payload.put("lat",location.getLatitude());
	      payload.put("long",location.getLongitude());
	      payload.put("tracking_id",trackingId);
	      if (!prev_trackingID.equals("")) {
	    	  payload.put("prev_tracking_id",prev_trackingID);
	      }
	      payload.put("phash",pHash);
	      payload.put("platform",platform);
	      
	      //root contains the above payload json data 
	      rootJson.put("payload",payload);
	      mGuid = UUID.randomUUID().toString();
	      mGuid=mGuid.substring(0,32);
	      rootJson.put("geo_session_token",mGuid);
	      rootJson.put("group_id",appkey);
	    } catch (JSONException je) {
	      Log.d(TAG,"Exception occured whilst building the geofeed queue json:"+je.toString());
	    }
	    
	    return rootJson;
	  }	
}
