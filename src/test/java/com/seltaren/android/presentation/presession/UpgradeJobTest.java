/*
 * Has AppStoreStandIn offer a mandatory upgrade, then joins and waits for a dialog whose title is
 * the mandatory-upgrade string. It then checks that the app is still pre-meeting and that
 * MCSConnector holds no session.
 */
package com.seltaren.android.presentation.presession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppStoreStandIn;
import unnamed.MCSConnector;

/** While the app store offers a mandatory newer version, a join shows the upgrade dialog and does not join. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest extends RunningMeetingJoin {
	@Test
	public void aMandatoryUpgradeStopsTheJoin() throws Exception {
		AppStoreStandIn.offer(2, true);
		join(null);
		String title = RuntimeEnvironment.getApplication().getString(R.string.Mandatory_Upgrade_Title);
		awaitDialog(null, dialog -> title.equals(String.valueOf(shadowOf(dialog).getTitle())));
		// Both checks hold only if the upgrade dialog stopped the join before any session was
		// created.
		assertEquals(MeetingStage.PreMeeting, launcher.get().getAppState());
		assertFalse(MCSConnector.getInstance().hasSession());
	}
}
