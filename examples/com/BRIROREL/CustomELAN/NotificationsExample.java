/*
 * Drives the notification flow under Robolectric, acting as both Unity and the OS. Each
 * ELANManager call is followed by osRunsService, which takes the next started-service intent and
 * hands it to an ELANAlarmCreator's onHandleIntent. The test then finds the alarm whose intent
 * carries id 1, fires it and runs the main looper, then prints every posted notification. Finally
 * it cancels id 2 and prints the alarms that remain, with any repeat interval in seconds.
 */
package com.BRIROREL.CustomELAN;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Plays Unity (the ELANManager calls) and the OS (the service start, the alarm) for the notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsExample {

	private final Application app = RuntimeEnvironment.getApplication();

	private void osRunsService() {
		// getNextStartedService consumes one intent per call in start order, so each ELANManager
		// call must be matched by exactly one osRunsService before the next call.
		Intent i = shadowOf(app).getNextStartedService();
		// create runs the service's lifecycle first, so onHandleIntent then runs synchronously on
		// the test thread with the same intent.
		Robolectric.buildService(ELANAlarmCreator.class, i).create().get().onHandleIntent(i);
	}

	@Test
	public void run() throws Exception {
		String unity = "com.unity3d.player.UnityPlayerActivity";
		// The fifth argument of the first two calls, 1 and 2, matches the id extra searched for
		// below and the id cancelled at the end.
		ELANManager.FireNotification(app, "Your energy is full", "Come back and play!", 60, 1, unity, true, true, 0);
		osRunsService();
		ELANManager.FireNotification(app, "Daily bonus", "Collect it now", 3600, 2, unity, false, false, 0);
		osRunsService();
		ELANManager.ScheduleRepeatingNotification(app, "Reminder", "Every day", 10, 86400, unity);
		osRunsService();

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Stays null if no scheduled alarm's intent has id 1.
		ScheduledAlarm first = null;
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// getIntExtra returns 0 when the intent has no id extra, so such alarms never match;
			// if several match, the last one is kept.
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("id", 0) == 1) {
				first = a;
			}
		}
		shadowOf(am).fireAlarm(first); // the OS fires the first alarm
		// Runs the main looper's queued work so that whatever the fired alarm delivers is handled
		// before the notifications are read.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Sound and vibration are printed as present or absent, and the opened activity is the
			// component of the content PendingIntent's first saved intent.
			System.out.println("posted: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", sound=" + (n.sound != null)
					+ ", vibrate=" + (n.vibrate != null) + ", opens "
					+ shadowOf(n.contentIntent).getSavedIntents()[0].getComponent().getClassName());
		}

		ELANManager.CancelNotification(app, 2);
		osRunsService();
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// The interval is in milliseconds, so a 86400000 ms repeat prints "every 86400 s";
			// one-shot alarms have interval 0 and print no suffix.
			System.out.println("alarm left: " + shadowOf(a.operation).getSavedIntent().getStringExtra("title")
					+ (a.interval > 0 ? ", every " + a.interval / 1000 + " s" : ""));
		}
	}
}
