package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.seltaren.android.presentation.G2MDebugActivity;
import com.google.inject.Inject;

/**
 * used to detect the schema for launching a debugging activity
 * this is done by detecting that the meetingId is specific value
 */

public class DebugMeetingLauncher {

	@Inject private Activity activity;
	
	/**
	 * Returns true only when meetingId equals the literal exactly and the debug activity was
	 * started. A null id returns false.
	 */
	public boolean launchIfDebugMeeting(String meetingId) {

		boolean rtn = false;
		
		if("007007007".equals(meetingId))
		{
			Intent intent = new Intent(activity, G2MDebugActivity.class);
			activity.startActivity(intent);
			
			rtn = true;
		}
		
		return rtn;
	}
	
}
