package com.seltaren.android.gotomeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.seltaren.android.presentation.presession.HomeScreenActivityPhone;
import com.seltaren.android.presentation.presession.SetupActivity;
import com.seltaren.android.revuu.G2MApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.G2MControllerBinder;
import unnamed.MeetingModelImpl;

/**
 * The app's start: the launcher binds the controller service and opens setup on a first run, or
 * the home screen for a user whose name is stored. It prints what the first screen shows (the
 * README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private ActivityController<UILauncherActivity> launcher;

	@After
	public void tearDown() throws Exception {
		launcher.destroy();
		AppStart.stopStandIns();
	}

	@Test
	public void firstStartOpensSetupAndANamedUserTheHomeScreen() throws Exception {
		AppStart.startStandIns();
		MeetingModelImpl.getInstance().setUserName("");
		launcher = AppStart.launch();
		assertTrue(G2MApplication.getController() instanceof G2MControllerBinder);
		Activity first = AppStart.next();
		String shown = AppStart.shownText(first.getWindow().getDecorView());
		System.out.print("First screen: " + first.getClass().getSimpleName() + "\n" + shown);
		assertEquals(SetupActivity.class, first.getClass());
		assertTrue(shown.contains(first.getString(com.citrix.saas.revuu.R.string.Get_Started_Button)));

		launcher.destroy();
		MeetingModelImpl.getInstance().setUserName("Ann Lee");
		launcher = AppStart.launch();
		assertEquals(HomeScreenActivityPhone.class.getName(), AppStart.nextStarted());
	}
}
