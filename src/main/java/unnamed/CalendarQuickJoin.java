package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class handles queries for upcoming meetings in the device calendar. 
 * Any calendar instances that contain a meeting join URL, fall in the span 
 * from current time minus 2 hours to current time plus 24 hours and have not 
 * yet ended are returned.
 */
public class CalendarQuickJoin
{
	/**
	 * Stays -1 until a query succeeds, then holds the number of items found. A failed query keeps
	 * the earlier value.
	 */
	private static int quickJoinCount = -1;
	
	/*
	 *  Projection for content resolver query
	 */
	private static final String[] projection =
	{		
		CalendarContract.Events.TITLE,
		CalendarContract.Instances.BEGIN,
		CalendarContract.Instances.END,
		CalendarContract.Events.ALL_DAY,
		CalendarContract.Events.DESCRIPTION
	};

	/*
	 * The indices for the projection array above.
	 */
	private static final int PROJECTION_TITLE_INDEX = 0;
	/**
	 * These indices must match the order of the projection array.
	 */
	private static final int PROJECTION_BEGIN_INDEX = 1;
	private static final int PROJECTION_END_INDEX = 2;
	private static final int PROJECTION_IS_ALL_DAY_INDEX = 3;
	private static final int PROJECTION_DESCRIPTION_INDEX = 4;
	
	/*
	 * How far before the current time to look for Calendar instances
	 */
	private static final long timeDelta = DateUtils.HOUR_IN_MILLIS * 2;

	public static ArrayList<MeetingItem> getUpcomingMeetings()
	{
		long now = (new Date()).getTime();

		Uri.Builder uriBuilder = CalendarQuickJoin.getCalendarUri().buildUpon();
		// The instances URI takes begin and end as path IDs, giving a window from two hours ago to
		// 24 hours ahead.
		ContentUris.appendId(uriBuilder, now - timeDelta);
		ContentUris.appendId(uriBuilder, now + DateUtils.DAY_IN_MILLIS);

		// Get only events that are visible in calendar and only get owned events 
		// on versions of android that support calendar ACL (Ice Cream Sandwich and higher)
		String selection = null;
		// Only visible calendars owned by the user are included. The value 700 is the owner access
		// level.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			selection = "visible = 1 AND calendar_access_level = 700";  //700 is CalendarContract.CalendarEntity.CAL_ACCESS_OWNER in API 14
		}

		// Send the query
		Cursor instancesCursor = null;
		ArrayList<MeetingItem> items = new ArrayList<MeetingItem>(); 
		try
		{
			ContentResolver cr = AppContext.getInstance().getContext().getContentResolver();
			instancesCursor = cr.query(uriBuilder.build(), CalendarQuickJoin.projection, selection, null,
					"startDay" + " ASC, " + "startMinute" + " ASC");
			if (instancesCursor != null)
			{
				if (instancesCursor.moveToFirst())
				{
					do
					{
						String title = instancesCursor.getString(CalendarQuickJoin.PROJECTION_TITLE_INDEX);
						long begin = instancesCursor.getLong(CalendarQuickJoin.PROJECTION_BEGIN_INDEX);
						long end = instancesCursor.getLong(CalendarQuickJoin.PROJECTION_END_INDEX);
						boolean isAllDay = instancesCursor.getInt(CalendarQuickJoin.PROJECTION_IS_ALL_DAY_INDEX) > 0;
						String description = instancesCursor.getString(CalendarQuickJoin.PROJECTION_DESCRIPTION_INDEX);
						String joinUrl = CalendarQuickJoin.extractJoinUrl(description);
						// Entries without a join URL, or that have already ended, are skipped. An
						// instance that began up to two hours ago still appears while it runs.
						if (joinUrl != null && end > now)
						{ 
							// The URL ends in nine digits, which are split 3-3-3, so
							// ".../join/123456789" gives "123-456-789".
							String meetingId = joinUrl.substring(joinUrl.length() - 9, joinUrl.length() - 6) + "-" +
							joinUrl.substring(joinUrl.length() - 6, joinUrl.length() - 3) + "-" +
							joinUrl.substring(joinUrl.length() - 3);
							items.add(new MeetingItem(meetingId, title, isAllDay, begin, end));
						}
					}
					while (instancesCursor.moveToNext());
				}
				instancesCursor.close();
			}
			
			CalendarQuickJoin.quickJoinCount = items.size();
		}
		catch (Exception ex)
		{
		}

		// Any exception during the query returns the items gathered so far, possibly none, and
		// leaves quickJoinCount unchanged.
		return items;
	}
	
	public static int getQuickJoinCount()
	{
		return CalendarQuickJoin.quickJoinCount;
	}

	public static Uri getCalendarUri()
	{
		Uri uri;
  		// Older releases lack CalendarContract.Instances, so the provider URI is given directly.
  		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  		{
  			uri = CalendarContract.Instances.CONTENT_URI;
  		}
  		else
  		{
  			uri = Uri.parse("content://com.android.calendar/instances/when");
  		}
  		return uri;
	}
	
	public static String extractJoinUrl(String calenderDescription)
	{
		if (calenderDescription == null) 
		{
			return null;
		}

		// Accepts http or https followed by a nine-digit ID. Only the first match in the
		// description is returned.
		Pattern p = Pattern.compile("https?://\\w*.meetingservice.example/join/\\d{9}");
		Matcher m = p.matcher(calenderDescription.trim());
		if (m.find())
		{
		    return m.group(0);
		}
		
		return null;
	}
}
