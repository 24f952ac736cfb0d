package unnamed;

import android.content.Context;
import android.support.v4.widget.SimpleCursorAdapter;

import com.citrix.saas.revuu.R;

/**
 * One row per recent meeting: its title, id and date (RecentMeetingsFragment shows recurring ones
 * by name).
 */
public class RecentMeetingsAdapter extends SimpleCursorAdapter {
	private static final String[] FROM = { "meeting_title", "meeting_id", "meeting_date" };
	private static final int[] TO = { R.id.recentMeetingsFragmentMeetingTitleTextView,
			R.id.recentMeetingsFragmentMeetingIdTextView, R.id.recentMeetingsFragmentMeetingDateTextView };

	public RecentMeetingsAdapter(Context context) {
		super(context, R.layout.recent_meetings_row, MeetingDatabase.getInstance().getRecentMeetings(), FROM, TO, 0);
	}
}
