/*
 * Lets the user choose which calendars a home-screen widget shows, stored as checkbox flags in a
 * preferences file named after the widget ID. onCreate takes the calendar map from the intent, or
 * queries the widget service, and then finds the widget ID. It seeds each calendar's flag and
 * lists one checkbox per calendar above an OK button. OK triggers applyWidgetSelection, which
 * restarts the service for all of this provider's widgets. For a known widget it also maps the
 * checked entries back to calendar keys via getSelectedCalendarIds, then returns the ID as the
 * activity result.
 */
package com.seltaren.android.presentation.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.G2MWidgetProvider;
import com.seltaren.android.gotomeeting.G2MWidgetService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WidgetPreferencesActivity extends PreferenceActivity 
{
	
	/**
	 * Stays INVALID_APPWIDGET_ID unless an extra supplies it; applyWidgetSelection skips the
	 * calendar update while it is invalid.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Its values serve as preference keys and checkbox titles; its keys are what the service
	 * receives as selected calendars.
	 */
	HashMap<String, String> calendars = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A map passed in the intent is used first; the service query is only the fallback.
		calendars = (HashMap<String, String>)this.getIntent().getSerializableExtra("calendars");
		if(calendars == null)
		{
			calendars = G2MWidgetService.queryCalendars(this);
		}
		// If neither source gives a map, no preference screen is built.
		if(calendars != null)
		{	
			// Get the widget that needs to be configured
			widgetId = getIntent().getIntExtra("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
			// The custom "widgetId" extra is read first, then the standard appwidget extra.
			if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				// Maybe the ID is hiding somewhere else
				widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}
			
			// Load preferences for the widget
			PreferenceManager prefsMan = getPreferenceManager();
			// Each widget gets its own file named by its bare ID, so widget 42 uses "42" and
			// widgets keep separate selections; mode 0 is private.
			prefsMan.setSharedPreferencesName(String.valueOf(widgetId));
			prefsMan.setSharedPreferencesMode(0);
			PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences prefs = prefsMan.getSharedPreferences();
			SharedPreferences.Editor ed = prefs.edit();
			
			// Make list of calendars for the selected account
			PreferenceScreen screen = prefsMan.createPreferenceScreen(this);
			screen.setTitle(R.string.widget_select_calendars);
			screen.setKey(getPreferencesName(this, widgetId));
			buildLayout(screen);
			setPreferenceScreen(screen);
			for(String id : calendars.values())
			{
				// Calendars never seen before default to checked; writing each value back stores
				// every calendar, so getAll later sees all of them.
				boolean value = prefs.getBoolean(id, true);
				ed.putBoolean(id, value);
				CheckBoxPreference ckbox = new CheckBoxPreference(this);
				ckbox.setKey(id);
				ckbox.setTitle(id);
				ckbox.setChecked(value);
				
				screen.addPreference(ckbox);
			}
			// commit writes synchronously, so the file is complete before any checkbox is toggled.
			ed.commit();
		}
	}
	
	private void buildLayout(PreferenceScreen screen)
	{
		// Build the button bar
		LinearLayout buttonView = new LinearLayout(this);
		buttonView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0.8f));
		buttonView.setOrientation(LinearLayout.HORIZONTAL);
		buttonView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		Button buttonOK = new Button(this);
		buttonOK.setText(R.string.Ok_Button);
		buttonOK.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View view)
            {
            	applyWidgetSelection();

                // Handle the calling intent
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The OK button is half the display width.
		buttonOK.setLayoutParams(new LinearLayout.LayoutParams(display.getWidth()/2, ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonView.addView(buttonOK);
		
		// Build the preferences view
		ListView preferenceView = new ListView(this);
		preferenceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0.2f));
		
		// android.R.id.list is the list ID PreferenceActivity looks for.
		preferenceView.setId(android.R.id.list);	
		
		
		// Load the view
		screen.bind(preferenceView);
		preferenceView.setAdapter(screen.getRootAdapter());
		
		// Bind the views together and set the content view
		LinearLayout rootView = new LinearLayout(this);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		rootView.addView(preferenceView);
		rootView.addView(buttonView);
		// Replaces PreferenceActivity's default content with the list above the button bar.
		setContentView(rootView);
	}

	private void applyWidgetSelection()
	{
		// Apply the update
		ComponentName thisWidget = new ComponentName(this, G2MWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// Every widget of this provider is passed, so all instances refresh, not only the one
		// being configured.
		int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);
		Intent intent = new Intent(this, G2MWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		startService(intent);
		
		if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID && calendars != null)
		{
			List<String> retVal = getSelectedCalendarIds(this, calendars, widgetId);
			G2MWidgetService.setWidgetCalendars(widgetId, retVal);
		}
	}
	/**
	 * Reads the widget's flags; for each key set to true it finds the first inputIds entry whose
	 * value equals that key and returns the entry's key. For example, {"a1"→"Work"} with Work
	 * checked yields ["a1"]. Checked keys with no matching value are dropped.
	 */
	public List<String> getSelectedCalendarIds(Context context, HashMap<String, String> inputIds, int widgetId)
	{
		// Points the manager at the same file name onCreate used, so getAll returns this widget's
		// flags.
		PreferenceManager prefsMan = getPreferenceManager();	
		prefsMan.setSharedPreferencesName(String.valueOf(widgetId));
		prefsMan.setSharedPreferencesMode(0);
		SharedPreferences prefs = prefsMan.getSharedPreferences();
		Map<String, ?> all = prefs.getAll();
		List<String> retVal = new ArrayList<String>();
		
		Iterator it = all.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry pairs = (Map.Entry)it.next();
			Boolean value = (Boolean)pairs.getValue();
			
			if(value)
			{
				String displName = (String) pairs.getKey();
				
				Iterator inputIt = inputIds.entrySet().iterator();
				while (inputIt.hasNext())
				{
					Map.Entry inputPairs = (Map.Entry)inputIt.next();
					
					if(inputPairs.getValue().equals(displName))
					{
						retVal.add((String)inputPairs.getKey());
						// Stops at the first match, so when two keys share a value only one is
						// returned.
						break;
					}
				}
			}	
		}
		return retVal;
	}
	
	/**
	 * Gives "<package>_preferences_<id>", which is used as the screen's key; the flags themselves
	 * live in the file named by the bare ID.
	 */
	public static String getPreferencesName(Context context, int widgetId)
	{
		return context.getPackageName() + "_preferences_" + widgetId;
	}	
}
