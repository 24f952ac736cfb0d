/*
 * Drives the home-screen widget under Robolectric against a fake calendar provider registered
 * under the authority com.android.calendar. Before each test the widget is created, its service is
 * started, and its preferences screen is opened and confirmed so that the one calendar is
 * selected. One test checks that the widget's first row names the upcoming meeting and that a
 * single tap opens its description screen carrying the join link. The other checks that two quick
 * taps open that link for viewing, flagged as a widget join.
 */
package com.seltaren.android.gotomeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.widget.WidgetDescriptionActivity;
import com.seltaren.android.presentation.widget.WidgetPreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home-screen widget: calendar choice, upcoming meetings, tap and double tap. */
@RunWith(RobolectricTestRunner.class)
public class G2MWidgetTest {

    /** The device's calendar: one visible calendar holding one meeting an hour from now. */
    public static class Calendar extends ContentProvider {
        /**
         * Set one hour after the class loads, so the meeting stays in the future while the tests
         * run: loaded at t, it starts at t + 3,600,000 ms and ends an hour after that.
         */
        static final long START = System.currentTimeMillis() + 3600000;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Calendar queries get one row (id 7, name Work), and every other query, events
            // included, gets the single meeting. Values are placed by position in the caller's
            // projection, so they assume the widget asks for its columns in that order.
            if (uri.getPath().startsWith("/calendars")) {
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[] {7L, "Work"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"Budget review", START, START + 3600000,
                    "Join: https://www.meetingservice.example/join/123456789\nDial +1 555 123 4567\nAccess Code: 123-456-789"});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(Calendar.class).create("com.android.calendar");
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(G2MWidgetProvider.class, R.layout.widget_layout);
        Robolectric.buildService(G2MWidgetService.class).create().startCommand(0, 1);

        // The widget's configuration: the calendar is kept checked and saved.
        Intent config = new Intent(app, WidgetPreferencesActivity.class).putExtra("widgetId", widgetId);
        ActivityController<WidgetPreferencesActivity> prefs = Robolectric.buildActivity(WidgetPreferencesActivity.class, config).setup();
        // The calendar is already checked when the screen opens, stored under its name in a
        // preferences file named after the widget id.
        assertTrue(app.getSharedPreferences(String.valueOf(widgetId), 0).getBoolean("Work", false));
        clickOk(prefs.get());
        // Runs the main looper's queued work, including tasks delayed up to two seconds, before
        // the tests read the widget's views.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void clickOk(WidgetPreferencesActivity activity) {
        View root = activity.getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // Finds the confirm control by its shown text and clicks the first match.
        root.findViewsWithText(found, activity.getString(R.string.Ok_Button), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void showsTheUpcomingMeetingAndOpensItsDescription() {
        TextView row = (TextView) widgets.getViewFor(widgetId).findViewById(R.id.row1);
        assertTrue(row.getText().toString().startsWith("Budget review\n"));

        tapRow();
        // Advances the looper 400 ms so that the work the tap scheduled runs before the started
        // screen is read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetDescriptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.meetingservice.example/join/123456789", next.getStringExtra("link"));
    }

    @Test
    public void doubleTapJoinsTheMeeting() {
        tapRow();
        // A second tap before the looper runs counts as a double tap, which opens the join link
        // directly instead of the description screen.
        tapRow();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://www.meetingservice.example/join/123456789", join.getDataString());
        assertTrue(join.getBooleanExtra("WidgetJoin", false));
    }

    private void tapRow() {
        View row = widgets.getViewFor(widgetId).findViewById(R.id.row1);
        row.performClick();
    }
}
