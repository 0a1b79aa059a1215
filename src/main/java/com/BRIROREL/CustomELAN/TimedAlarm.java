/*
 * Turns each alarm broadcast into a status-bar notification, reading the title, text, id, sound
 * and vibration flags and an activity class name from the extras. The class is loaded by name and
 * placed on top of its parent stack, so tapping the notification opens it with normal back
 * navigation.
 */
package com.BRIROREL.CustomELAN;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.facebook.android.R;

public class TimedAlarm extends BroadcastReceiver {
	
	
	NotificationManager nm; 
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		unityClass = intent.getStringExtra("unityClass");
		String message = intent.getStringExtra("message");
		String title = intent.getStringExtra("title");
		boolean useSound = intent.getBooleanExtra("useSound", false);
		boolean useVibration = intent.getBooleanExtra("useVibration", false);
		int id = intent.getIntExtra("id", 1);
		
		try {
			// If the name matches no loadable class, the exception is caught and no notification
			// is posted.
			Class<?> activityClass = Class.forName(unityClass);
			
			Intent resultIntent = new Intent (context, activityClass);
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(activityClass);
			stackBuilder.addNextIntent(resultIntent);
			
			PendingIntent contentIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
				
			NotificationCompat.Builder ncb = new NotificationCompat.Builder(context);
			ncb.setAutoCancel(true);
			ncb.setContentTitle(title);
			ncb.setContentText(message);
			ncb.setContentIntent(contentIntent);
			ncb.setSmallIcon(R.drawable.app_icon);
			if(useSound)
			{
				ncb.setSound (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION);
			}
			if(useVibration)
			{
				// Waits one second, then vibrates for one second.
				ncb.setVibrate(new long[] {1000,1000});
			}
			ncb.setLights(Color.GREEN, 3000, 3000);
			// The id is both the content intent's request code and the notification id, so a later
			// alarm with the same id replaces the notification shown.
			nm.notify(id, ncb.build());
				
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	private String unityClass;

}
