/*
 * Tests, under Robolectric, that each ELANManager call starts ELANAlarmCreator, which runService
 * runs by hand, and that the service's work then shows up as alarms in the shadow AlarmManager.
 * Sending an alarm's PendingIntent and idling the main looper yields the notification that was
 * posted under the given id. The service's extraIds is static, so setUp clears it before each
 * test, and every ELANManager call is followed by runService before alarms are read.
 */
package com.BRIROREL.CustomELAN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.android.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ELANManagerTest {

	private static final String UNITY = UnityPlayerActivity.class.getName();
	private Application app;
	private AlarmManager am;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The static set outlives a single test in the same JVM, and ids left from an earlier test
		// would change what a cancel finds.
		ELANAlarmCreator.extraIds.clear();
	}

	// The OS runs the service that ELANManager started.
	private void runService() {
		Intent i = shadowOf(app).getNextStartedService();
		// getNextStartedService takes the intent off Robolectric's list, so each runService
		// handles exactly one start.
		assertEquals(ELANAlarmCreator.class.getName(), i.getComponent().getClassName());
		// Calling onHandleIntent directly runs the service's work synchronously on the test
		// thread.
		Robolectric.buildService(ELANAlarmCreator.class, i).create().get().onHandleIntent(i);
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(am).getScheduledAlarms();
	}

	// The alarm fires: its broadcast reaches TimedAlarm.
	private Notification fire(ScheduledAlarm alarm, int id) throws Exception {
		alarm.operation.send();
		// The broadcast is only handled once the main looper runs, so the notification exists only
		// after idle.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void oneTimeNotificationIsPostedWhenTheAlarmFires() throws Exception {
		long before = System.currentTimeMillis();
		ELANManager.FireNotification(app, "Title", "Message", 60, 7, UNITY, true, true, 0);
		runService();
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(1, alarms().size());
		// A delay of 60 seconds is 60 × 1000 = 60000 ms, so the trigger must lie between the time
		// read before the call plus 60000 and now plus 60000.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

		Notification n = fire(alarm, 7);
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.app_icon, n.icon);
		assertNotNull(n.sound);
		assertArrayEquals(new long[] {1000, 1000}, n.vibrate);
		Intent opened = shadowOf(n.contentIntent).getSavedIntents()[0];
		assertEquals(UNITY, opened.getComponent().getClassName());
	}

	@Test
	public void deprecatedNotificationHasNeitherSoundNorVibration() throws Exception {
		// This shorter overload gives no sound, vibrate or repeat arguments.
		ELANManager.FireNotification(app, "Old", "Plain", 5, 3, UNITY);
		runService();
		Notification n = fire(alarms().get(0), 3);
		assertEquals("Old", n.extras.getString(Notification.EXTRA_TITLE));
		assertNull(n.sound);
		assertNull(n.vibrate);
	}

	@Test
	public void repeatingNotificationsScheduleOneRepeatingAlarm() {
		ELANManager.FireNotification(app, "T", "M", 10, 1, UNITY, false, false, 30);
		runService();
		ELANManager.ScheduleRepeatingNotification(app, "T", "M", 10, 30, UNITY);
		runService();
		// Scheduling twice leaves one alarm, and the interval argument 30 comes back as 30000 ms.
		assertEquals(1, alarms().size());
		assertEquals(30000, alarms().get(0).getIntervalMs());

		ELANManager.CancelRepeatingNotification(app);
		runService();
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void cancelRemovesEveryAlarmOfThatIdOnly() {
		ELANManager.FireNotification(app, "A", "1", 60, 7, UNITY, false, false, 0);
		runService();
		ELANManager.FireNotification(app, "A", "2", 90, 7, UNITY, false, false, 0);
		runService();
		ELANManager.FireNotification(app, "B", "3", 60, 8, UNITY, false, false, 0);
		runService();
		// Two alarms share id 7, and one has id 8.
		assertEquals(3, alarms().size());

		ELANManager.CancelNotification(app, 7);
		runService();
		// Cancelling id 7 removes both of its alarms; the one left is B's, checked through the
		// title extra of its saved intent.
		assertEquals(1, alarms().size());
		assertEquals("B", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("title"));
		// With extraIds emptied, cancelling id 8 must still find its alarm through AlarmManager.
		ELANAlarmCreator.extraIds.clear(); // the app's process restarted
		ELANManager.CancelNotification(app, 8);
		runService();
		assertTrue(alarms().isEmpty());
	}
}
