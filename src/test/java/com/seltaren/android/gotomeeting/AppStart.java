package com.seltaren.android.gotomeeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MService;
import com.seltaren.android.revuu.IG2MController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.WebServices;
import stubs.MeetingServer;
import unnamed.CloudConfig;
import unnamed.KeyStoreLoader;
import unnamed.ServiceUrls;

/**
 * Starts the app as Android does, under Robolectric: G2MApplication, then the launcher
 * UILauncherActivity, which starts and binds G2MService and opens the first screen, with the
 * stand-in web services and meeting server up on 127.0.0.1 and the app's server settings pointing
 * at them. The tests start the app through here.
 */
public class AppStart {
	public static WebServices services;
	public static MeetingServer meetingServer;

	/** Starts the stand-ins and points the app's server settings at them. */
	public static void startStandIns() throws Exception {
		meetingServer = new MeetingServer(0);
		services = new WebServices("127.0.0.1", meetingServer.getPort());
		services.meetingServer = meetingServer;
		String url = services.start();
		CloudConfig.setDefaultBroker(url);
		CloudConfig.setDefaultGlobalAuth(url);
		CloudConfig.setDefaultGlobalMeetingServiceKey(url);
		CloudConfig.setDefaultGlobalWebinarServiceKey(url);
		CloudConfig.setDefaultVideoServiceKey(url);
		CloudConfig.setDefaultLoggingService(url);
		CloudConfig.setDefaultMobileServiceKey(url);
		ServiceUrls urls = ServiceUrls.getInstance();
		urls.setBrokerUrl(url);
		urls.setAuthUrl(url);
		urls.setGlobalMeetingUrl(url);
		urls.setGlobalWebinarUrl(url);
		urls.setVideoUrl(url);
		urls.setLoggingUrl(url);
		urls.setMobileUrl(url);
		// The stand-in web services are plain http, so no https request loads the app's trust
		// stores; they are loaded as that request would, and the test certificate, which signs the
		// stand-in meeting server, is selected as the debug settings select it.
		KeyStoreLoader.load(R.raw.keystore_test, R.raw.keystore_live, R.raw.keystore_properties);
		G2MDebugSetting.initCertificate(CloudConfig.CertType.TEST.toString());
	}

	public static void stopStandIns() throws Exception {
		services.stop();
		meetingServer.close();
	}

	/** Starts the launcher, which binds the controller service and starts the first screen. */
	public static ActivityController<UILauncherActivity> launch() {
		// As in a fresh process, no launcher of an earlier test is running.
		G2MApplication.launcherActivity = null;
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(IG2MController.class.getName()).setClass(app, G2MService.class);
		G2MService service = Robolectric.buildService(G2MService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, G2MService.class), service.onBind(bind));
		ActivityController<UILauncherActivity> launcher = Robolectric.buildActivity(UILauncherActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return launcher;
	}

	/** The class name of the screen that the app started next. */
	public static String nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	/** Runs the main looper until the app starts a screen, for at most 20 s; null if none. */
	public static Intent awaitStarted() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Opens the screen that the app started next. */
	@SuppressWarnings("unchecked")
	public static Activity next() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The user types the meeting id into the shown id field and taps the shown join control (phone: the join bar). */
	public static void joinById(Activity home, String id) {
		boolean phone = home.findViewById(R.id.JoinMeetingId_Phone).isShown();
		TextView field = (TextView) home.findViewById(phone ? R.id.JoinMeetingId_Phone : R.id.JoinMeetingId);
		View join = home.findViewById(phone ? R.id.JoinMeetingButton_Phone_Bar : R.id.JoinMeetingButton);
		if (!field.isShown() || !join.isShown()) {
			throw new AssertionError("the meeting id field and the join control show");
		}
		for (char key : id.toCharArray()) {
			field.append(String.valueOf(key));
		}
		if (!join.isEnabled()) {
			throw new AssertionError("the join control is disabled");
		}
		join.performClick();
	}

	/** The texts that a view shows, one a line. */
	public static String shownText(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					out.append(shownText(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return out.toString();
	}
}
