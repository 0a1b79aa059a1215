/*
 * Schedules and cancels notification alarms from command intents sent to this service, where the
 * extras choose between setting a one-time alarm, setting the repeating alarm, or cancelling one
 * of them. Each alarm broadcasts to TimedAlarm, carrying the text, target activity class and sound
 * and vibration flags. The static extraIds map is shared across calls so several one-time alarms
 * under one id can coexist and be cancelled together.
 */
package com.BRIROREL.CustomELAN;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ELANAlarmCreator extends IntentService {
	
	/**
	 * Holds, for each notification id, the highest extraId used so far: 0 on first scheduling,
	 * plus one each time after, removed on cancel.
	 */
	static Map<Integer, Integer> extraIds = new HashMap<Integer, Integer>();

	public ELANAlarmCreator() {
		super("ELANAlarmCreator");	
	}
	AlarmManager am = null;

	@Override
	public void onHandleIntent(Intent i) {

		if (am == null) {

			am = (AlarmManager) getSystemService(ALARM_SERVICE);
		}

		boolean isCancel = i.getExtras().getBoolean("isCancel");

		if (isCancel) {
			boolean isRep = i.getExtras().getBoolean("isRepeating");
			//Cancel a repeating
			if (isRep) {
				cancelRepeatingAlarm();
			} else {
				//Cancel a single
				int id = i.getIntExtra("id", 1);
				cancelAlarm(id);
			}
		} else {
			//Schedula a new one
			boolean isRepeating = i.getExtras().getBoolean("isRepeating");
			long time = i.getLongExtra("time", 0);
			
			String message = i.getStringExtra("message");
			String title = i.getStringExtra("title");
			String unityClass = i.getStringExtra("unityClass");
			boolean useSound = i.getBooleanExtra("useSound", false);
			boolean useVibration = i.getBooleanExtra("useVibration", false);
			if (isRepeating) {
				long rep = i.getLongExtra("repeat", 0);
				setRepeatingAlarm(title, message, time, rep, unityClass, useSound, useVibration );
			} else {
				int id = i.getIntExtra("id", 1);
				setOneTimeAlarm(title, message, time, id, unityClass, useSound, useVibration );
			}
		}

	}

	//Schedules a single notification
	public void setOneTimeAlarm(String title, String message, long time, int id, String unityClass, boolean useSound, boolean useVibration) {
		// For example, the third alarm scheduled for id 5 gets extraId 2, and 2 is stored under
		// key 5.
		int extraId = 0;
		if(extraIds.containsKey(id))
			extraId = extraIds.get(id) + 1;
		extraIds.put(id, extraId);
		// The extraId data URI makes this intent differ from earlier ones under the same id, since
		// PendingIntent matching compares data but not extras; without it the new alarm would take
		// over the earlier one.
		Intent intent = new Intent(TimedAlarm.class.getName(), Uri.parse("extraId:" + extraId), this, TimedAlarm.class);
		intent.putExtra("unityClass", unityClass);
		intent.putExtra("useVibration", useVibration);
		intent.putExtra("useSound", useSound);
		intent.putExtra("message", message);
		intent.putExtra("title", title);
		intent.putExtra("id", id);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
		// The delay arrives in seconds and is added to wall-clock time, so time 60 fires about
		// 60000 ms from now and wakes the device.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 1000),  pendingIntent);
	}

	//Schedules a repeating alarm
	public void setRepeatingAlarm(String title, String message, long time, long rep, String unityClass, boolean useSound, boolean useVibration) {
		Intent intent = new Intent(this, TimedAlarm.class);
		intent.putExtra("unityClass", unityClass);
		intent.putExtra("useVibration", useVibration);
		intent.putExtra("useSound", useSound);
		intent.putExtra("message", message);
		intent.putExtra("title", title);
		intent.putExtra("id", 0);

		// Request code 0 and a plain intent give every repeating alarm the same identity, which
		// cancelRepeatingAlarm rebuilds to cancel it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.setRepeating(
				AlarmManager.RTC_WAKEUP, 
				System.currentTimeMillis() + (time * 1000),
				(rep * 1000),
				pendingIntent);
	}


	public void cancelRepeatingAlarm() {
		Intent intent = new Intent(this, TimedAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(sender);

	}

	//Cancels an alarm with an id of "id"
	//Cancels all alarms scheduled under that id
	public void cancelAlarm(int id) {
		// A known id has each extraId from 0 up to the stored maximum rebuilt with the same
		// request code, so stored 2 cancels extraIds 0, 1 and 2. The entry is then removed so the
		// next scheduling restarts at 0.
		if(extraIds.containsKey(id))
		{
			int maxNotifications = extraIds.get(id);
			for(int i =0;i <=maxNotifications;i++)
			{
				Intent intent = new Intent(TimedAlarm.class.getName(), Uri.parse("extraId:" + i), this, TimedAlarm.class);
				PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmManager.cancel(sender);
			}
			extraIds.remove(id);
		}
		else
		{
			// An id not in the map only targets its extraId 0 alarm.
			Intent intent = new Intent(TimedAlarm.class.getName(), Uri.parse("extraId:" + 0), this, TimedAlarm.class);
			PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmManager.cancel(sender);
		}
		
	}

}
