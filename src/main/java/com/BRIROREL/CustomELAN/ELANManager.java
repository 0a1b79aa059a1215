package com.BRIROREL.CustomELAN;

import android.content.Context;
import android.content.Intent;

/**
 * Static entry points. Each one packs extras and starts ELANAlarmCreator, which schedules or
 * cancels on its own worker thread.
 */
public class ELANManager {


	//Creating a notification
	/*
		@title is the title of the notification
		@message is the message of the notification
		@time is the number of seconds from now unti the notification
		@id is an identifier used when handle notification intents (or cancelling a notification)
		@unityClass is the name of the Unity Activity Class 
		@useSound / useVibration is if the notification should play a sound or vibrate
		@rep is the repeat interval in seconds, 0 for a single notification
	*/
	public static void FireNotification(Context c,
			String title,
			String message,
			long time,
			int id,
			String unityClass,
			boolean useSound, 
			boolean useVibration,
			long rep

			){
		Intent i = new Intent(c, ELANAlarmCreator.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("unityClass",unityClass);
		i.putExtra("useSound", useSound);
		i.putExtra("useVibration", useVibration);
		i.putExtra("repeat", rep);
		// A rep above 0 makes the alarm repeating. The id is then not used, because every
		// repeating alarm shares one slot.
		i.putExtra("isRepeating", rep > 0);
		i.putExtra("isCancel", false);
		i.putExtra("message", message);
		i.putExtra("title", title);
		i.putExtra("time", time);
		i.putExtra("id", id);
		c.startService(i);
	}

	/**
	 * No sound or vibration extras are sent, so ELANAlarmCreator reads both as false.
	 */
	@Deprecated
	public static void FireNotification(Context c,
			String title,
			String message, 
			long time,
			int id,
			String unityClass
			){
		
		Intent i = new Intent(c, ELANAlarmCreator.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("unityClass",unityClass);
		i.putExtra("isRepeating", false);
		i.putExtra("isCancel", false);
		i.putExtra("message", message);
		i.putExtra("title", title);
		i.putExtra("time", time);
		i.putExtra("id", id);
		c.startService(i);
	}

	/**
	 * No id is sent. Any earlier repeating notification is replaced by this one.
	 */
	@Deprecated
	public static void ScheduleRepeatingNotification(Context c,
			String title,
			String message,
			long time,
			long rep, 
			String unityClass
			){
		Intent i = new Intent(c,ELANAlarmCreator.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("unityClass",unityClass);
		i.putExtra("isRepeating", true);
		i.putExtra("isCancel", false);
		i.putExtra("message", message);
		i.putExtra("title", title);
		i.putExtra("repeat", rep);
		i.putExtra("time", time);
		c.startService(i);

	}


	// Cancles the repeating notification
	public static void CancelRepeatingNotification(Context c){
		
		Intent i = new Intent(c, ELANAlarmCreator.class);
		i.putExtra("isCancel", true);
		// isRepeating true routes to cancelRepeatingAlarm, which needs no id.
		i.putExtra("isRepeating", true);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startService(i);
	}
 
    // Cancels the notification(s) scheduled with the given id
	public static void CancelNotification(Context c, int id){

		Intent i = new Intent(c, ELANAlarmCreator.class);
		i.putExtra("isCancel", true);
		i.putExtra("isRepeating", false);
		// This cancels every one-shot alarm recorded under this id in the current process.
		i.putExtra("id",id);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startService(i);
	}

}
