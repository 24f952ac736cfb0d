/*
 * Stand-in for the analytics service that AnalyticsTracker sends the app's events to: it keeps
 * each event in memory, in order, and sends nothing anywhere.
 */
package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsServiceStandIn implements AnalyticsTracker.Service {
	public final List<String> events = new ArrayList<String>();
	public final List<JSONObject> properties = new ArrayList<JSONObject>();

	@Override
	public synchronized void send(String event, JSONObject eventProperties) {
		events.add(event);
		properties.add(eventProperties);
	}

	/** The properties of the last event of that name, or null. */
	public synchronized JSONObject last(String event) {
		int i = events.lastIndexOf(event);
		return i < 0 ? null : properties.get(i);
	}
}
