/*
 * Drives first-run setup from the launcher. With the stored user name cleared, the launch leads to
 * the setup screen. A malformed email leaves the model unchanged and starts nothing, and a valid
 * one stores the name and email and starts the phone home screen.
 */
package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.UILauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.MeetingModelImpl;

/** First-run setup: a name and a valid email are saved and the home screen opens; a bad email is refused. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobTest {
	/**
	 * Kept in a field so tearDown can destroy the activity this test launched.
	 */
	private ActivityController<UILauncherActivity> launcher;

	@After
	public void tearDown() {
		launcher.destroy();
	}

	@Test
	public void setupSavesTheUserAndOpensHome() throws Exception {
		// Clears the stored name so the launch starts from first run, and the next started
		// activity can be cast to SetupActivity.
		MeetingModelImpl.getInstance().setUserName("");
		launcher = AppStart.launch();
		SetupActivity setup = (SetupActivity) AppStart.next();
		EditText name = (EditText) setup.findViewById(R.id.SetupName);
		EditText email = (EditText) setup.findViewById(R.id.SetupEmail);

		name.setText("Ann Lee");
		// "ann@lee" counts as malformed, so Save must refuse it: the name stays empty and no
		// activity is queued.
		email.setText("ann@lee");
		setup.findViewById(R.id.SaveInformationButton).performClick();
		assertEquals("", MeetingModelImpl.getInstance().getUserName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Only the email changes; the name typed earlier is still in its field when Save is
		// pressed again.
		email.setText("ann@example.com");
		setup.findViewById(R.id.SaveInformationButton).performClick();
		assertEquals("Ann Lee", MeetingModelImpl.getInstance().getUserName());
		assertEquals("ann@example.com", MeetingModelImpl.getInstance().getUserEmail());
		assertEquals(HomeScreenActivityPhone.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
