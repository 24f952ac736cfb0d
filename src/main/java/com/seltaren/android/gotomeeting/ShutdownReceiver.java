/*
 * Handles a shutdown broadcast. When a launcher activity exists, it records LEFT as the meeting
 * session's leave reason and then calls doOperation(0) on that activity. Otherwise it does
 * nothing.
 */
package com.seltaren.android.gotomeeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltaren.android.revuu.G2MApplication;

import unnamed.LeaveReasonProvider;
import unnamed.Logger2;
import unnamed.MeetingSessionState;

public class ShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (G2MApplication.launcherActivity != null) 
		{
			Logger2.debug("GoToMeeting ShutdownReceiver: device is shutting down");
			MeetingSessionState.getInstance().setLeaveReason(LeaveReasonProvider.LeaveReason.LEFT);
			G2MApplication.launcherActivity.doOperation(0);
		}
	}

}
