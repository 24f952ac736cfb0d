/*
 * Drives a home-screen widget backed by G2MWidgetService. Each update starts the service with
 * every widget id of this provider and sets up configuration actions. onReceive routes row taps to
 * the service and can rewrite outgoing call numbers, and removing the last widget stops the
 * service.
 */
package com.seltaren.android.gotomeeting;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger2;

public class G2MWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Logger2.debug("G2M Widget provider onUpdate()");
		ComponentName thisWidget = new ComponentName(context,
				G2MWidgetProvider.class);

		// Get all ids
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		// Build the intent to call the service
		Intent intent = new Intent(context.getApplicationContext(),
				G2MWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

		// Update the widgets via the service
		context.startService(intent);

		G2MWidgetService.createConfigActions(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts without an action fall back to an "action" string extra.
		if (action == null)
			action = intent.getStringExtra("action");
		
		// Any action containing the substring "row" goes to handleWidgetTap before the other
		// checks.
		if (action.contains("row")) { // there was a tap
			G2MWidgetService.handleWidgetTap(context, intent);
		} 
		else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL))
		{
			String origNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER); 
			String newNumber = G2MWidgetService.findDialString(origNumber);
			
			// An empty dial string leaves the outgoing number unchanged; otherwise setResultData
			// replaces the number the call broadcast will dial.
			if (newNumber.length() != 0)
				setResultData(newNumber);
		}
		else
			// Let the default implementation handle the action
			super.onReceive(context, intent);
	}
	
	@Override
	public void onDisabled (Context context)
	{
		// Stop the widget update service
		Intent intent = new Intent(context.getApplicationContext(), G2MWidgetService.class);
		context.stopService(intent);
	}
}
