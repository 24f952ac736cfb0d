/*
 * Sends the calendar notify broadcast straight to CalendarEventReceiver with a title and a join
 * link. It reads the first posted notification for its title and for the intent saved in its
 * content PendingIntent. That intent is used to build LauncherActivity. Afterwards the shared
 * meeting model must hold the link with video turned on, and the next started activity must be
 * UILauncherActivity.
 */
package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.seltaren.android.gotomeeting.UILauncherActivity;
import com.seltaren.android.presentation.LauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CloudConfig;
import unnamed.MeetingModelImpl;

/**
 * A calendar reminder for a meeting link becomes a notification; its tap opens the link in
 * LauncherActivity, which hands it to the launcher to join.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJoinJobTest {
	/**
	 * MeetingModelImpl is reached through getInstance and CloudConfig through static setters.
	 * These settings are put back after each run so they do not carry into other tests.
	 */
	@After
	public void tearDown() {
		MeetingModelImpl.getInstance().setJoinUrl("");
		MeetingModelImpl.getInstance().setVideoEnabled(false);
		CloudConfig.setNotifyBeforeSession(false);
	}

	@Test
	public void aReminderNotifiesAndItsTapHandsTheLinkToTheLauncher() {
		Context app = RuntimeEnvironment.getApplication();
		String link = "https://www.meetingservice.example/join/123456789";
		CloudConfig.setNotifyBeforeSession(true);
		app.sendBroadcast(new Intent("com.seltaren.android.gotomeeting.ACTION_NOTIFY")
				.setClass(app, CalendarEventReceiver.class)
				.putExtra("EXTRA_TITLE", "Weekly").putExtra("EXTRA_JOIN_URL", link));
		// The broadcast is delivered only when the main looper runs, so the notification manager
		// is read after idling.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Weekly", shadowOf(notification).getContentTitle().toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(link, tap.getDataString());

		Robolectric.buildActivity(LauncherActivity.class, tap).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(link, MeetingModelImpl.getInstance().getJoinUrl());
		assertTrue(MeetingModelImpl.getInstance().isVideoEnabled());
		assertEquals(UILauncherActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
