/*
 * Keeps home-screen calendar widgets filled with upcoming meetings and turns taps on their rows
 * into a description screen, a dial-in or a join link. A repeating alarm broadcasts to the inner
 * receiver about once a minute. The receiver rebuilds click actions and posts refreshTask.
 * refreshTask queries the calendar provider for instances from two hours back to one day ahead,
 * keeps only those whose description holds a join link, and redraws every widget when the list
 * changed or a meeting is near. The static instance, handler and tap fields are shared with static
 * entry points such as setWidgetCalendars, handleWidgetTap and findDialString. Readers and writers
 * of events synchronize on the list object.
 */
package com.seltaren.android.gotomeeting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.widget.WidgetDescriptionActivity;
import com.seltaren.android.presentation.widget.WidgetPreferencesActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Logger2;

public class G2MWidgetService extends Service
{
    /**
     * Set by onStartCommand and by the receiver, cleared in onDestroy; the static entry points
     * check it for null before touching service state.
     */
    static G2MWidgetService instance;
    /**
     * Taps counted on the current row action; reset to zero when the action changes, after a
     * second tap, or when the description opens.
     */
    static int clickCount = 0;
    static String lastAction = "";
    /**
     * System.nanoTime of the previous tap, compared with the next one to detect a double tap
     * within 300 ms.
     */
    static long lastClickTime = 0;
    /**
     * Created on the thread that loads the class; every delayed refresh, description and join is
     * posted here, so removeCallbacksAndMessages(null) on it cancels all of them at once.
     */
    private static Handler handler = new Handler();
    
    /**
     * Broadcast fired by the alarm and cancelled in onDestroy; saveWidgetCalendars replaces it
     * with one carrying the calendar selection under the same request code.
     */
    private PendingIntent alarmIntent;
    private boolean running = false;

    /**
     * Meetings found by the last refresh, each an Intent used only as a bag of extras (link,
     * title, descr, start, id, access, phone), in provider order per calendar.
     */
    private List<Intent> events = new ArrayList<Intent>();
    /**
     * Widget id to the calendar ids chosen for it; a widget with no entry or an empty list shows
     * no rows. Set to null on destroy, which makes refreshTask skip its work.
     */
    private HashMap<Integer, List<String>> selectedCalendars = new HashMap<Integer, List<String>>(); 
    WidgetReceiver widgetReceiver = new WidgetReceiver();
    private final IBinder binder = new LocalBinder();
    /**
     * Last number dialed, with the access code appended and spaces, dashes and parentheses
     * removed, so findDialString can recognise that outgoing call.
     */
    private static String pendingPhone = "";
    /**
     * Join link of the last row double-tapped; opened after the call, or directly when no call is
     * placed.
     */
    private static String pendingLink;
    /**
     * While false, dialOrJoin always opens the link instead of dialing.
     */
    private static boolean autoDialEnabled = false;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        // The first refresh runs one second after each start request, on the shared handler.
        handler.postDelayed(refreshTask, 1000);

        Logger2.debug("Quillmark.Widget onStartCommand");
        instance = this;
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(alarmIntent);
        // Stops the minute alarm and the receiver so neither keeps firing into a destroyed
        // service.
        unregisterReceiver(widgetReceiver);
        Logger2.debug("G2M Widget service onDestroy()");
        instance = null;
        // A refreshTask still queued on the static handler sees the null map and does nothing.
        selectedCalendars = null;
        super.onDestroy();
    }

    @Override
    public void onCreate()
    {
        Logger2.debug("G2M calendar widget onCreate");
        super.onCreate();
        // Registers the receiver and starts the one-minute alarm once per service creation.
        scheduleAlarm();
    }

    /**
     * Rebuilds click actions, captions and rows for every placed widget of the G2MWidgetProvider
     * component.
     */
    private void updateConfigActions()
    {
        Logger2.debug("G2M widget updateConfigActions");
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        ComponentName calendarWidget = new ComponentName(this, G2MWidgetProvider.class);
        int[] allWidgetIds = widgetManager.getAppWidgetIds(calendarWidget);
        createConfigActions(this, allWidgetIds);
    }

    /**
     * Receives a widget's new calendar selection, stores it, empties the event list and schedules
     * a refresh 50 ms later; does nothing while the service is not running.
     */
    public static void setWidgetCalendars(int widgetId, List<String> selected)
    {
        if (instance != null)
        {
            instance.saveWidgetCalendars(widgetId, selected);

            if (instance != null)
            {
                // Emptying events makes refreshTask see a different list size, or an empty list,
                // so it always redraws.
                synchronized (instance.events)
                {
                    instance.events.clear();
                }
            }

            handler.postDelayed(instance.refreshTask, 50);
        }
    }

    /**
     * Records the selection, rebuilds the alarm broadcast so it carries the whole map, and pushes
     * a layout holding only this widget's caption.
     */
    private void saveWidgetCalendars(int widgetId, List<String> selected)
    {
        selectedCalendars.put(widgetId, selected);
        Intent intent = registerWidgetReceivers();
        intent.putExtra("selected calendars", selectedCalendars);
        
        // Same action and request code with FLAG_UPDATE_CURRENT replace the extras of the alarm's
        // PendingIntent, so later alarm broadcasts deliver the map to the receiver.
        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 234325243, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);
        updateCalendarCaption(widgetId, remoteViews);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
        widgetManager.updateAppWidget(widgetId, remoteViews);
    }


    /**
     * When the calendars cannot be read, for example with no cursor or no visible calendar, only
     * the rows are cleared. Captions and rows are filled only while the service instance exists.
     */
    public static void createConfigActions(Context context, int[] allWidgetIds)
    {
        Logger2.debug("G2M widget createConfigAction");
        
        // When this is null, the else branch uses partiallyUpdateAppWidget, which keeps the click
        // actions set by an earlier full update.
        HashMap<String, String> calendarIds = queryCalendars(context);
        if (calendarIds != null)
        {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            
            for (int widgetId : allWidgetIds)
            {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                Intent calendarAction = new Intent(context, WidgetPreferencesActivity.class);
                calendarAction.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Every widget uses request code 0, and extras alone don't tell PendingIntents
                // apart, so the widget id goes into the action: widget 7 gets an action ending in
                // config7.
                calendarAction.setAction("com.alanco.CalendarEvent.config" + String.valueOf(widgetId));
                calendarAction.putExtra("widgetId", widgetId);
                calendarAction.putExtra("calendars", calendarIds);
                // FLAG_UPDATE_CURRENT refreshes the calendar map carried by an existing intent for
                // this widget.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, calendarAction, PendingIntent.FLAG_UPDATE_CURRENT);
    
                remoteViews.setOnClickPendingIntent(R.id.header, pendingIntent);
                if (instance != null)
                {
                    instance.updateCalendarCaption(widgetId, remoteViews);
                    instance.updateEventRows(widgetId, remoteViews);
                }
                
                // The caption opens the same preferences screen as the header.
                remoteViews.setOnClickPendingIntent(R.id.calendarList, pendingIntent);
                widgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
        else if (instance != null)
        {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            for (int widgetId : allWidgetIds)
            {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                instance.updateEventRows(widgetId, remoteViews);
                widgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
            }
        }
    }

    /**
     * Builds the caption from widget_active followed by SendToEveryone in opaque green when the
     * widget selects as many calendars as are visible, or else each selected calendar's name in
     * quotes, e.g. 'Work' 'Home'. The caption is left unchanged when calendars can't be read or
     * the widget has no selection.
     */
    private void updateCalendarCaption(int widgetId, RemoteViews remoteViews)
    {
        Logger2.debug("G2M widget updateCalendarListCaption");

        HashMap<String, String> calendarIds = queryCalendars(this.getBaseContext());
        if (calendarIds != null)
        {
            String text = getText(R.string.widget_active).toString();
            
            List<String> ids = selectedCalendars.get(widgetId);
            if (ids != null)
            {
                if (calendarIds.size() == ids.size())
                {
                    text = text + getText(R.string.SendToEveryone);
                    remoteViews.setTextColor(R.id.calendarList, 0xFF00ff00);
                }
                else for (String id : ids)
                {
                    String tmp = calendarIds.get(id);
                    text = text + '\'' + tmp + "' ";
                }
                remoteViews.setTextViewText(R.id.calendarList, text);
            }
        }
    }

    private void refreshAllWidgets()
    {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        ComponentName calendarWidget = new ComponentName(this, G2MWidgetProvider.class);
        int[] allWidgetIds = widgetManager.getAppWidgetIds(calendarWidget);
        createConfigActions(getApplicationContext(), allWidgetIds);
    }

    /**
     * Returns this widget's share of the events, in their stored order, dropping events that began
     * more than two hours ago; empty when the widget has no selection.
     */
    private List<Intent> getWidgetEvents(long now, int widgetId)
    {
        List<Intent> tmpEvents = new ArrayList<Intent>();
        
        if (selectedCalendars.size() == 0 || !selectedCalendars.containsKey(widgetId) || selectedCalendars.get(widgetId).size() == 0)
            return tmpEvents;
            
        synchronized (events)
        {
            for (int idx = 0; idx < events.size(); idx++)
            {
                Intent G2Mevent = events.get(idx);
                String calId = G2Mevent.getStringExtra("id");
                if (!selectedCalendars.get(widgetId).contains(calId))
                    continue;
                
                // A missing start reads as 0, which makes now - start huge, so the event is
                // dropped; future events give a negative difference and always pass.
                long start = G2Mevent.getLongExtra("start", 0);
                // Don't show events that started more than 2 hours ago
                if (now - start <= 7200000)
                    tmpEvents.add(G2Mevent);
            }
        }
        return tmpEvents;
    }

    /**
     * Fills four rows. Each row has four stacked views: a normal one and the _5_away, _10_away and
     * _15_away variants. Exactly one is made visible with title and time and gets the click
     * action; the other three are hidden, and rows beyond the event count are blanked.
     */
    private void updateEventRows(int widgetId, RemoteViews remoteViews)
    {
        final int[] rowIds = {R.id.row1, R.id.row1_5_away, R.id.row1_10_away, R.id.row1_15_away };
        final int[] rowIds2 = {R.id.row2, R.id.row2_5_away, R.id.row2_10_away, R.id.row2_15_away };
        final int[] rowIds3 = {R.id.row3, R.id.row3_5_away, R.id.row3_10_away, R.id.row3_15_away };
        final int[] rowIds4 = {R.id.row4, R.id.row4_5_away, R.id.row4_10_away, R.id.row4_15_away };
        final int[][] RowsIds = {rowIds, rowIds2, rowIds3, rowIds4};

        long now = new Date().getTime();
        List<Intent> tmpEvents = getWidgetEvents(now, widgetId);
        
        // Add rows of widget info
        for (int idx = 0; idx < RowsIds[0].length; idx++)
        {
            int[] viewIdRow = RowsIds[idx];
            int viewId = viewIdRow[0];

            if (idx < tmpEvents.size())
            {
                Intent G2Mevent = tmpEvents.get(idx);
                
                long start = G2Mevent.getLongExtra("start", 0);
                String title = G2Mevent.getStringExtra("title");
                
                // abs makes a meeting 3 minutes past pick the same view as one 3 minutes ahead.
                long timeDiff = Math.abs(now - start);

                // Determine if meeting is less than 15 minutes away
                if (timeDiff < 900000)
                {
                    // For example 7 minutes is 420000 ms, and 420000 / 300000 = 1, so
                    // viewIdRow[2], the _10_away view, is used; differences below 900000 give
                    // index 0 to 2.
                    int pinkIdx = (int) (timeDiff / 300000);
                    viewId = viewIdRow[pinkIdx + 1];
                }
                
                for (int v : viewIdRow)
                {
                    if (v == viewId)
                    {
                        remoteViews.setViewVisibility(v, View.VISIBLE);
                        // formatSameDayTime shows only the time when start falls on today,
                        // otherwise the date.
                        String rowText = title + '\n' + DateUtils.formatSameDayTime(start, now, DateFormat.SHORT, DateFormat.SHORT);
                        remoteViews.setTextViewText(v, rowText);
                    }
                    else
                    {
                        remoteViews.setViewVisibility(v, View.INVISIBLE);
                    }
                }

                // Only the visible view gets the click action.
                PendingIntent pendingIntent = createRowClickIntent(G2Mevent, idx, widgetId);
                remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
            }
            else
            {
                // Show empty rows
                for (int rowViewId : viewIdRow)
                {
                    remoteViews.setTextViewText(rowViewId, "");
                    remoteViews.setViewVisibility(rowViewId, View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Builds the row's click broadcast to the widget provider, carrying the event's extras. The
     * action encodes row and widget, e.g. row 2 of widget 15 gives com.alanco.widget.row2widget15,
     * so each slot keeps its own PendingIntent despite request code 0. FLAG_UPDATE_CURRENT swaps
     * in whichever event now holds the slot. handleWidgetTap reads the action from the extra.
     */
    private PendingIntent createRowClickIntent(Intent G2Mevent, int idx, int widgetId)
    {
        Intent clickIntent = new Intent(this, G2MWidgetProvider.class);
        String action = "com.alanco.widget.row" + idx + "widget" + widgetId;
        clickIntent.setAction(action);
        clickIntent.putExtra("action", action);
        clickIntent.putExtra("link", G2Mevent.getStringExtra("link"));
        clickIntent.putExtra("descr", G2Mevent.getStringExtra("descr"));
        clickIntent.putExtra("title", G2Mevent.getStringExtra("title"));
        clickIntent.putExtra("access", G2Mevent.getStringExtra("access"));
        clickIntent.putExtra("phone",  G2Mevent.getStringExtra("phone"));
        
        return PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void scheduleAlarm()
    {
        // Schedule the repeating update alarm
        Intent intent = registerWidgetReceivers();

        // Flags 0 return an existing PendingIntent for this action and request code unchanged,
        // keeping any selection extras set earlier.
        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 234325243, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The trigger time of 500 ms after boot has already passed, so the first broadcast fires
        // at once, then every 60000 ms; ELAPSED_REALTIME doesn't wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 500, 60000, alarmIntent); // every minute
    }


    /**
     * Registers the receiver for the alarm action and the row0 action, and returns a fresh Intent
     * with the alarm action for building the alarm broadcast.
     */
    private Intent registerWidgetReceivers()
    {
        IntentFilter intentFilter = new IntentFilter("com.alanco.G2Mwidget");
        registerReceiver(widgetReceiver, intentFilter);

        intentFilter = new IntentFilter("com.alanco.widget.row0");
        registerReceiver(widgetReceiver, intentFilter);

        return new Intent("com.alanco.G2Mwidget");
    }

    /**
     * On each broadcast it publishes the service as instance, rebuilds every widget's click
     * actions, adopts the calendar map carried by the broadcast if there is one, and schedules a
     * refresh one second later.
     */
    class WidgetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Logger2.debug("Quillmark.Widget onReceive " + action);

            synchronized (G2MWidgetService.this)
            {
                G2MWidgetService.instance = G2MWidgetService.this;
                updateConfigActions();
                
                HashMap<Integer, List<String>> tmp = (HashMap<Integer, List<String>>) intent.getSerializableExtra("selected calendars");
                // Broadcasts without this extra, such as row0 ones or an alarm set before any
                // selection, keep the current map.
                if (tmp != null)
                    selectedCalendars = tmp;

                handler.postDelayed(refreshTask, 1000);
            }
        }
    }

    /**
     * Runs on the handler's thread. It queries fresh events into a new list, then swaps that list
     * in and redraws all widgets unless nothing changed. A query that throws leaves the old events
     * and widgets as they are.
     */
    private Runnable refreshTask = new Runnable()
    {
        public void run()
        {
            if (selectedCalendars != null)
            {
                List<Intent> newEvents = new ArrayList<Intent>();
                boolean inInterval;
                try
                {
                    // CalendarContract exists from API level 14; older devices use the raw
                    // provider URIs.
                    if (Build.VERSION.SDK_INT >= 14)
                        inInterval = queryEventsModern(G2MWidgetService.this.getBaseContext(), newEvents);
                    else
                        inInterval = queryEventsLegacy(G2MWidgetService.this.getBaseContext(), newEvents);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
                
                synchronized (events)
                {
                    // A redraw is skipped only when no meeting is within 16 minutes and the new
                    // list is non-empty, the same length as before and equal item by item. Near a
                    // meeting it redraws on every run so the 5-minute views move on.
                    if (!inInterval && newEvents.size() == events.size() && newEvents.size() != 0)
                    {
                        for (int idx = 0; idx < events.size(); idx++)
                        {
                            Bundle newEvent = newEvents.get(idx).getExtras();
                            Bundle oldEvent = events.get(idx).getExtras();
    
                            // Compares the text forms of the two extras bundles pair by pair; the
                            // first difference swaps in the new list and redraws.
                            if (!newEvent.toString().equals(oldEvent.toString()))
                            {
                                events = newEvents;
                                refreshAllWidgets();
                                break;
                            }
                        }
                    }
                    else
                    {
                        events = newEvents;
                        refreshAllWidgets();
                    }
                }
            }
        }

        // Queries each calendar's instances from two hours ago to one day ahead through the
        // instances/when URI and appends them through collectEvents. Returns whether any meeting
        // starts within 16 minutes. A null cursor stops the loop and returns false, keeping the
        // events already appended.
        private boolean queryEventsLegacy(Context context, List<Intent> newEvents)
        {
            ContentResolver contentResolver = getContentResolver();
            boolean inInterval = false;
            long now = new Date().getTime();

            // Query each calendar separately
            HashMap<String, String> calendarIds = queryCalendars(getBaseContext());
            if (calendarIds == null)
                return inInterval;
            for (String id : calendarIds.keySet())
            {
                Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();
                // The two appended ids are the start and end of the window in milliseconds.
                ContentUris.appendId(builder, now - DateUtils.HOUR_IN_MILLIS * 2);
                ContentUris.appendId(builder, now + DateUtils.DAY_IN_MILLIS);
    
                // Submit the query
                Cursor eventCursor = contentResolver.query(builder.build(),
                        new String[]
                        { "title", "begin", "end", "description" }, "calendar_id = " + id, null,
                        "startDay ASC, startMinute ASC");
                
                if (eventCursor == null)
                {
                    Logger2.debug("no event cursor");
                    inInterval = false;
                    break;
                }

                inInterval |= collectEvents(eventCursor, newEvents, id);
                eventCursor.close();
            }
            return inInterval;
        }

        // Same window and per-calendar loop through CalendarContract.Instances; the window URI is
        // built once and reused for every calendar.
        private boolean queryEventsModern(Context context, List<Intent> newEvents)
        {
            ContentResolver contentResolver = getContentResolver();
            boolean inInterval = false;

            // Construct the query
            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            long now = new Date().getTime();
            ContentUris.appendId(builder, now - DateUtils.HOUR_IN_MILLIS * 2);
            ContentUris.appendId(builder, now + DateUtils.DAY_IN_MILLIS);

            // Query each calendar separately
            HashMap<String, String> calendarIds = queryCalendars(getBaseContext());
            if (calendarIds == null)
                return inInterval;
            for (String id : calendarIds.keySet())
            {
                String selection = CalendarContract.Instances.CALENDAR_ID + '=' + id;
                String[] PROJECTION = { CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN,
                                        CalendarContract.Instances.END, CalendarContract.Instances.DESCRIPTION };

                Cursor eventCursor;
                // Submit the query
                Uri uri = builder.build();
                eventCursor = contentResolver.query(uri,
                        PROJECTION, selection, null, "startDay ASC, startMinute ASC");

                if (eventCursor == null)
                {
                    Logger2.debug("no event cursor");
                    inInterval = false;
                    break;
                }

                inInterval |= collectEvents(eventCursor, newEvents, id);
                eventCursor.close();
            }
            return inInterval;
        }

        // Reads title, begin and description. Only rows whose description holds a matching join
        // URL become events, each with the phone number and access code cut from the description.
        // Returns true if any row, with or without a link, begins within 16 minutes either side of
        // now.
        private boolean collectEvents(Cursor eventCursor, List<Intent> newEvents, String id)
        {
            boolean inInterval = false;
            long now = new Date().getTime();
            
            // Rewinds to before the first row so moveToNext starts at row 0.
            eventCursor.moveToPosition(-1);
            while (eventCursor.moveToNext())
            {
                String title = eventCursor.getString(0);
                Date start = new Date(eventCursor.getLong(1));
                // Mark whether a meeting starts within 16 minutes of now
                if (Math.abs(start.getTime() - now) <= 16 * DateUtils.MINUTE_IN_MILLIS)
                    inInterval = true;
                
                String descr = eventCursor.getString(3);
                
                String link = "";
                // Requires exactly nine digits after /join/; the first match in the trimmed
                // description is used.
                Pattern urlPattern = Pattern.compile("https?://\\w*.meetingservice.example/join/\\d{9}");
                Matcher urlMatcher = urlPattern.matcher(descr == null ? "" : descr.trim());
                if (urlMatcher.find())
                    link = urlMatcher.group(0);
                
                if (link.length() != 0)
                {
                    // The phone text is the description line from Dial, or else from United
                    // States:, up to the line end.
                    String phone = extractSection(descr, "Dial");
                    if (phone.length() == 0)
                        phone = extractSection(descr, "United States: ");
                    // Narrows that line to its first phone-like number, e.g. 555-123-4567, with an
                    // optional x or ext extension. With no match, the line from its first 1 is
                    // used, or empty if there is none.
                    Pattern usPhone = Pattern.compile("((\\+\\d{1,3}(-| )?\\(?\\d\\)?(-| )?\\d{1,5})|(\\(?\\d{2,6}\\)?))(-| )?(\\d{3,4})(-| )?(\\d{4})(( x| ext)\\d{1,5}){0,1}");
                    Matcher usMatcher = usPhone.matcher(phone);
                    if (usMatcher.find())
                        phone = usMatcher.group(0);
                    else
                        phone = extractSection(phone, "1");
    
                    // The access code comes from the Access Code: line, or else the Meeting ID:
                    // line. It is narrowed to a group like 123-456-789 when one is present,
                    // otherwise the whole line is kept.
                    String accessCode = extractSection(descr, "Access Code:");
                    if (accessCode.length() == 0)
                        accessCode = extractSection(descr, "Meeting ID:");
                    
                    Pattern accessCodePattern = Pattern.compile("\\d{3}-\\d{3}-\\d{3}");
                    Matcher accessCodeMatcher = accessCodePattern.matcher(accessCode);
                    if (accessCodeMatcher.find())
                        accessCode = accessCodeMatcher.group(0);

                    Intent G2Mevent = new Intent();
                    G2Mevent.putExtra("link", link);
                    G2Mevent.putExtra("title", title);
                    G2Mevent.putExtra("descr", descr);
                    G2Mevent.putExtra("start", start.getTime());
                    G2Mevent.putExtra("id", id);
                    G2Mevent.putExtra("access", accessCode);
                    G2Mevent.putExtra("phone", phone);
                    
                    newEvents.add(G2Mevent);
                }
            }
            return inInterval;
        }

        // Returns body from the first occurrence of toFind up to the next newline or the end, with
        // toFind included, e.g. Dial 555-123-4567. Empty when body is null or toFind is absent.
        private String extractSection(String body, String toFind)
        {
            if (body == null)
                return "";
            String section = "";
            
            int startIdx = body.indexOf(toFind);
            if (startIdx != -1)
            {
                int endIdx = body.indexOf("\n", startIdx);
                if (endIdx == -1)
                    endIdx = body.length();
                if (endIdx != -1)
                    section = body.substring(startIdx, endIdx);
            }
            return section;
        }
    };

    public class LocalBinder extends Binder
    {
    }

    /**
     * Every bind gets the same empty LocalBinder.
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        return binder;
    }

    /**
     * Maps each visible calendar's id, as a decimal string, to its display name. Returns null when
     * the query throws, returns no cursor or finds no rows, so callers treat having no visible
     * calendar like an unreadable provider.
     */
    public static HashMap<String, String> queryCalendarsModern(Context context)
    {
        HashMap<String, String> calendarIds = null;
        
        ContentResolver contentResolver = context.getContentResolver();

        // Fetch the visible calendars with their display names
        Cursor cursor = null;
        try
        {
            String[] PROJECTION = new String[]
            { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
            cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, PROJECTION, "visible=1", null, null);
            if (cursor == null || !cursor.moveToFirst())
                return null;
            calendarIds = new HashMap<String, String>();
            do
            {
               String id = String.valueOf(cursor.getLong(0));
               String displayName = cursor.getString(1);
               calendarIds.put(id, displayName);
            }
            while (cursor.moveToNext());
            cursor.close();
            return calendarIds;
        }
        catch (Exception e)
        {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Maps every calendar row, visible or not, from id to displayName. A failing query is
     * swallowed and gives null, while an empty table gives an empty map rather than null.
     */
    public static HashMap<String, String> queryCalendarsLegacy(Context context)
    {
        HashMap<String, String> calendarIds = null;
        
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;

        String calendarUrl = "content://com.android.calendar/calendars";

        // Fetch all calendars with their display names
        try
        {
            cursor = contentResolver.query(Uri.parse(calendarUrl), new String[]
            { "_id", "displayName", "selected"}, null, null, null);
        }
        catch(Exception e)
        {}
        
        if (cursor == null)
            Logger2.debug("no calendar cursor");
        else
        {
            calendarIds = new HashMap<String, String>();
            while (cursor.moveToNext())
            {
                String id = cursor.getString(0);
                String displayName = cursor.getString(1);
                calendarIds.put(id, displayName);
            }
            cursor.close();
        }
        return calendarIds;
    }

    public static HashMap<String, String> queryCalendars(Context context)
    {
        HashMap<String, String> calendarIds = null;
        
        if (Build.VERSION.SDK_INT >= 14)
            calendarIds = queryCalendarsModern(context);
        else
            calendarIds = queryCalendarsLegacy(context);
        
        return calendarIds;
    }

    /**
     * Tells single taps from double taps per row action. A tap on a different row cancels
     * everything pending and restarts the count. The first tap schedules the description 300 ms
     * later, and DescriptionLauncher resets the count when it runs; a second tap within 300 ms
     * cancels it and joins or dials.
     */
    public static void handleWidgetTap(Context context, Intent intent)
    {
        // A single tap shows the event description, a quick double tap joins the meeting
        String action = intent.getStringExtra("action");
        if (!lastAction.equals(action))
        {
            // This also drops any queued refreshTask or join on the shared handler.
            handler.removeCallbacksAndMessages(null);
            lastAction = action;
            clickCount = 0;
        }

        long now = System.nanoTime();
        clickCount++;
        
        if (instance == null)
            Logger2.debug("Quillmark.Widget _instance is null!");
        else
        {
            if (clickCount == 1)
            {
                DescriptionLauncher displayDescription = instance.new DescriptionLauncher(intent, context);
                handler.postDelayed(displayDescription, 300);
            }
            else
            {
                // 300000000 ns is 300 ms, the same as the description delay.
                if (now - lastClickTime < 300000000)
                {
                    handler.removeCallbacksAndMessages(null);
                    instance.handleRowClick(intent, context);
                }
                clickCount = 0;
            }
            lastClickTime = now;
        }
    }
    
    class JoinLauncher implements Runnable
    {
        String url;
        final Context context;

        public JoinLauncher(String linkUrl, Context context)
        {
            url = linkUrl;
            this.context = context;
        }
        
        public void run()
        {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("WidgetJoin", true);
            context.startActivity(intent);
        }
    }
  
    /**
     * Opens WidgetDescriptionActivity with the tapped row's extras, then resets the tap count so
     * the next tap starts a new sequence.
     */
    class DescriptionLauncher implements Runnable
    {
        Intent intent;
        Context context;

        public DescriptionLauncher(Intent data, Context context)
        {
            intent = data;
            this.context = context;
        }
        
        public void run()
        {
            Intent descrAction = new Intent(context, WidgetDescriptionActivity.class);
            descrAction.putExtra("action", intent.getStringExtra("action"));
            descrAction.putExtra("descr", intent.getStringExtra("descr"));
            descrAction.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            descrAction.putExtra("link", intent.getStringExtra("link"));
            descrAction.putExtra("title", intent.getStringExtra("title"));
            descrAction.putExtra("phone", intent.getStringExtra("phone"));
            descrAction.putExtra("access", intent.getStringExtra("access"));
            context.startActivity(descrAction);
            
            clickCount = 0;
        }
    }

    /**
     * Stores the link in pendingLink so a join can follow the call, then dials or joins.
     */
    public void handleRowClick(Intent data, Context context)
    {
        String link = data.getStringExtra("link");
        pendingLink = link;
        dialOrJoin(data, context);
    }

    /**
     * Without auto-dial or a phone number, opens the link after 50 ms. Otherwise it calls the
     * number with pauses and the access code appended. The tel URI encodes each # as %23, while
     * pendingPhone keeps a literal # and is stripped for findDialString. E.g. 555-123-4567 with
     * 123-456-789 dials 555-123-4567,,123-456-789%23,1%23 and stores 5551234567,,123456789#,1#.
     */
    private void dialOrJoin(Intent data, Context context)
    {
        String phone = data.getStringExtra("phone");
        if (!autoDialEnabled || phone == null || phone.length() == 0)
        {
            handler.postDelayed(instance.new JoinLauncher(pendingLink, instance), 50);
            return;
        }
        pendingPhone = phone;

        String accessCode = data.getStringExtra("access");
        if (accessCode.length() != 0)
        {
            phone += ",,"+accessCode+"%23,1%23";
            pendingPhone += ",,"+accessCode+"#,1#";
        }
        pendingPhone = pendingPhone.replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "");

        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialIntent);
    }

    /**
     * Decides what to add to an outgoing number. If the number equals pendingPhone, it schedules
     * the join 3 s later and returns empty. Otherwise, if an event's phone without spaces, dashes
     * and parentheses matches, it schedules that event's join 4 s later and returns the dial
     * suffix. In every other case it returns empty.
     */
    public static String findDialString(String dialString)
    {
        if (pendingPhone.equals(dialString) && instance != null)
        {
            handler.postDelayed(instance.new JoinLauncher(pendingLink, instance), 3000);
            return "";
        }

        if (instance == null)
            return "";

        synchronized (instance.events)
        {
            for (Intent event : instance.events)
            {
                String phone = event.getStringExtra("phone").replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "");
                if (phone.equals(dialString))
                {
                    String link = event.getStringExtra("link");
                    handler.postDelayed(instance.new JoinLauncher(link, instance), 4000);
                    String accessCode = event.getStringExtra("access");
                    // For example 5551234567 with access 123-456-789 returns
                    // 5551234567;123-456-789#,1#.
                    return phone + ';' + accessCode + "#,1#";
                }
            }
        }
        return "";
    }        
}
