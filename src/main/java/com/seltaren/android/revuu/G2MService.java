package com.seltaren.android.revuu;

import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;

import roboguice.service.RoboService;

/**
 * The controller service that UILauncherActivity starts and binds: its binder is the injected
 * IG2MController. Started as well as bound, it outlives the screens while a meeting runs, and
 * stops once the meeting has ended and no screen is bound.
 */
public class G2MService extends RoboService {
	@Inject private IG2MController controller;
	private boolean inSession;
	private boolean bound;

	@Override
	public IBinder onBind(Intent intent) {
		bound = true;
		controller.setService(this);
		return (IBinder) controller;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;
		if (!inSession) {
			stopSelf();
		}
		return false;
	}

	public void sessionStarted() {
		inSession = true;
	}

	public void sessionEnded() {
		inSession = false;
		if (!bound) {
			stopSelf();
		}
	}
}
