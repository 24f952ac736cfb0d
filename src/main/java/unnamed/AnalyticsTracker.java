package unnamed;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Sends the app's usage events, each with the properties every event carries (app version, OS,
 * device, form factor), to the analytics service. Without a service the events are only logged.
 */
public class AnalyticsTracker {

	/** The analytics service that receives the events. */
	public interface Service {
		void send(String event, JSONObject properties);
	}

	private static Service service;
	private static final JSONObject superProperties = new JSONObject();

	public static void setService(Service value) {
		service = value;
	}

	public static void init(Context context) {
		try {
			superProperties.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			superProperties.put("os_version", Build.VERSION.SDK_INT);
			superProperties.put("device", Build.MANUFACTURER + " " + Build.MODEL);
			superProperties.put("form_factor", context.getResources().getBoolean(com.citrix.saas.revuu.R.bool.isTablet) ? "tablet" : "phone");
		} catch (Exception e) {
			Logger2.error("AnalyticsTracker.init", e);
		}
	}

	public static void trackEvent(String event, JSONObject properties) {
		JSONObject all = new JSONObject();
		try {
			for (JSONObject source : new JSONObject[] { superProperties, properties }) {
				Iterator<String> keys = source.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					all.put(key, source.get(key));
				}
			}
			all.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			Logger2.error("AnalyticsTracker.trackEvent " + event, e);
		}
		Logger2.debug("Analytics event " + event + ": " + all);
		if (service != null) {
			service.send(event, all);
		}
	}
}
