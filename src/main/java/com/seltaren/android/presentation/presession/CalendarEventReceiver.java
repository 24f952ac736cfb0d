/*
 * Turns upcoming calendar events that carry a join URL into notifications a minute before they
 * start, but only when the cloud config enables notifying before a session. A reminder or
 * provider-changed broadcast makes scheduleReminders cancel the earlier alarms and query upcoming
 * calendar instances. It sets one wake-up alarm per qualifying event. Each alarm comes back to
 * onReceive as the notify action with title, URL and start-time extras, and showNotification posts
 * a notification that opens the URL. The number of alarms set is kept in shared preferences so the
 * next run can cancel them by request codes 0 to count minus one.
 */
package com.seltaren.android.presentation.presession;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.citrix.saas.revuu.R;

import unnamed.CalendarQuickJoin;
import unnamed.CloudConfig;
import unnamed.Logger2;

public class CalendarEventReceiver extends BroadcastReceiver {
	private static final String ALARM_PREFS = "CalendarEventReceiverAlarms";
	private static final String ALARM_COUNT = "alarm_count";

	@Override
	public void onReceive(Context context, Intent intent) {
		// When notifying before a session is off, every broadcast is ignored, including calendar
		// changes, so no new alarms are scheduled.
		if (CloudConfig.isNotifyBeforeSession()) {
			if ("android.intent.action.EVENT_REMINDER".equals(intent.getAction())
					|| Intent.ACTION_PROVIDER_CHANGED
							.equals(intent.getAction())) {
				scheduleReminders(context);
			} else if ("com.seltaren.android.gotomeeting.ACTION_NOTIFY".equals(intent
					.getAction())) {
				String title = intent.getStringExtra("EXTRA_TITLE");
				String joinUrl = intent
						.getStringExtra("EXTRA_JOIN_URL");
				// Without a start-time extra the notification uses the current time.
				long startTime = intent.getLongExtra("EXTRA_START_TIME", System.currentTimeMillis());
				showNotification(context, title, joinUrl,
						startTime);
			}
		}
	}
	
	/**
	 * Rebuilds an intent with the same component and action as the scheduled ones for each request
	 * code from 0 below the stored count, so each earlier alarm is matched and cancelled; extras
	 * play no part in that matching.
	 */
	public synchronized static void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent notifyIntent = new Intent(context, CalendarEventReceiver.class);
		notifyIntent.setAction("com.seltaren.android.gotomeeting.ACTION_NOTIFY");
		
		SharedPreferences prefs = context.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE);
		int count = prefs.getInt(ALARM_COUNT, 0);
		for (int i = 0; i < count; i++) {
			PendingIntent oldIntent = PendingIntent.getBroadcast(context, i, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel(oldIntent);
		}
	}
	
	// Cancel any existing alarm before scheduling new ones
	public synchronized static void scheduleReminders(final Context context) {
		// Both methods are static synchronized on the class, so one cancel-and-reschedule finishes
		// before another starts.
		cancelAlarm(context);
		
		long timeNow = System.currentTimeMillis();
		Uri.Builder builder = CalendarQuickJoin.getCalendarUri().buildUpon();
		// Only look at events beginning at least one minute from now
		ContentUris.appendId(builder, timeNow + 60000);
		// The URI carries a begin-to-end window from one minute ahead to one reminder window
		// ahead, e.g. now + 60000 to now + 86400000 ms on API 14 and later.
		ContentUris.appendId(builder, timeNow + reminderWindow());
		String[] projection = new String[] { "title", "begin",
				"end", "description" };
		// Repeats the one-minute lower bound on begin; on API 14 and later it also keeps only
		// visible events with the given access level.
		String selection = "begin >= " + (timeNow + 60000);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			selection += " AND visible = 1 AND calendar_access_level = 700";
		}
		
		// count is both the next request code and the number stored in finally, so even after a
		// failed query the stored count matches the alarms actually set.
		int count = 0;
		try {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			ContentResolver resolver = context.getContentResolver();
			Cursor cur = resolver.query(builder.build(), projection, selection, null, "startDay ASC, startMinute ASC");

			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						String title = cur.getString(0);
						long startTime = cur.getLong(1);
						long endTime = cur.getLong(2);
						String description = cur.getString(3);
						String joinUrl = CalendarQuickJoin.extractJoinUrl(description);
						// Events with no join URL in their description, or already over, are
						// skipped and use no request code.
						if (!TextUtils.isEmpty(joinUrl) && endTime > timeNow) {
							Intent intent = new Intent(context,
									CalendarEventReceiver.class);
							intent.setAction("com.seltaren.android.gotomeeting.ACTION_NOTIFY");
							intent.putExtra("EXTRA_TITLE", title);
							intent.putExtra("EXTRA_JOIN_URL", joinUrl);
							intent.putExtra("EXTRA_START_TIME", startTime);
							
							// A sequential request code keeps each event's PendingIntent distinct, so
							// FLAG_CANCEL_CURRENT does not replace another event's alarm.
							PendingIntent notifyIntent = PendingIntent.getBroadcast(context, count++, intent, PendingIntent.FLAG_CANCEL_CURRENT);
							// Example: an event beginning at 10:00:00 wakes the device at 09:59:00
							// and delivers the notify broadcast to this receiver.
							alarmManager.set(AlarmManager.RTC_WAKEUP, startTime - 60000, notifyIntent);
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}
		} catch (Exception e) {
			Logger2.error("CalendarEventReceiver: failed to schedule calendar reminders", e);
		} finally {
			context.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE).edit()
					.putInt(ALARM_COUNT, count).apply();
		}
	}
	
	// One day on API 14 and later, one week before that
	private static long reminderWindow() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return 86400000L;
		return 604800000L;
	}

	private void showNotification(Context context, String title,
			String joinUrl, long startTime) {
		Intent joinIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(joinUrl));
		// A receiver's context has no activity task, so the view intent needs the new-task flag.
		joinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		joinIntent.putExtra("NotificationJoin", true);
		
		PendingIntent notifyResultIntent = PendingIntent.getActivity(context,
				50000, joinIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification.Builder builder = new Notification.Builder(
				context)
				.setSmallIcon(
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.g2m_notification
								: R.drawable.icon_g2m_notify)
				.setAutoCancel(true).setContentTitle(title)
				.setContentText(context.getString(R.string.Tap_Notification_To_Join_Session))
				.setContentIntent(notifyResultIntent)
				.setTicker(context.getString(R.string.Notification_Session_About_To_Start))
				.setOngoing(false).setPriority(Notification.PRIORITY_HIGH)
				.setWhen(startTime).setDefaults(
						Notification.DEFAULT_SOUND
								| Notification.DEFAULT_LIGHTS);

		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag joins URL and start time, so different events keep separate notifications while
		// a repeat for the same event replaces its earlier one.
		notificationManager.notify(joinUrl + " " + startTime, 50000,
				notification);
	}
}
