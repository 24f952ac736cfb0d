/*
 * Holds one set of static counters for the current session, all guarded by the class lock:
 * markSessionStart clears the counters and starts the clock, the setters and recordAction fill
 * them in, and sendStats reports them as one JSON event along with the time since the start.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts what the user does in a meeting or a recording (the actions that the screens record by
 * number) and sends the totals to analytics when the screen is left.
 */
public class UsageStats {
	/**
	 * Holds one counter per action number; recordAction takes 0 to 9, and any other number throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] actions = new int[10];
	private static long sessionStart;
	private static long originalTime;
	private static int sessionType;
	private static String sessionId;
	private static String meetingName;
	private static int participants;
	private static int internalMeetingCount;
	private static boolean companionApp;

	public static synchronized void markSessionStart() {
		sessionStart = System.currentTimeMillis();
		// Session type, id, name and original time are not cleared here, so they carry over until
		// they are set again.
		java.util.Arrays.fill(actions, 0);
		participants = 0;
		internalMeetingCount = 0;
		companionApp = false;
	}

	public static synchronized void markOriginalTime() {
		originalTime = System.currentTimeMillis();
	}

	public static synchronized void setRecordedOriginalTime(long time) {
		originalTime = time;
	}

	public static synchronized void recordAction(int action) {
		actions[action]++;
	}

	public static synchronized void setSessionType(int type) {
		sessionType = type;
	}

	public static synchronized void setSessionId(String id) {
		sessionId = id;
	}

	public static synchronized void setMeetingName(String name) {
		meetingName = name;
	}

	public static synchronized void incrementParticipants() {
		participants++;
	}

	public static synchronized void setInternalMeetingCount(int count) {
		internalMeetingCount = count;
	}

	/**
	 * Another participant under the user's own name is the user's companion app.
	 */
	public static synchronized void checkCompanionApp(String name) {
		// The comparison is exact and case-sensitive, and nothing matches until setMeetingName has
		// given a non-null name.
		if (name != null && name.equals(meetingName)) {
			companionApp = true;
		}
	}

	public static synchronized void sendStats(String source) {
		JSONObject stats = new JSONObject();
		try {
			stats.put("session_id", sessionId);
			stats.put("session_type", sessionType);
			// If markSessionStart was never called, sessionStart is 0 and this duration becomes
			// the full current epoch time.
			stats.put("duration_ms", System.currentTimeMillis() - sessionStart);
			stats.put("original_time", originalTime);
			stats.put("participants", participants);
			stats.put("internal_meeting", internalMeetingCount);
			stats.put("companion_app", companionApp);
			for (int i = 0; i < actions.length; i++) {
				stats.put("action_" + i, actions[i]);
			}
		} catch (JSONException e) {
			Logger2.error("UsageStats.sendStats", e);
		}
		// A failed put is only logged, and the event is still sent with the keys added up to that
		// point.
		AnalyticsTracker.trackEvent(source, stats);
	}
}
