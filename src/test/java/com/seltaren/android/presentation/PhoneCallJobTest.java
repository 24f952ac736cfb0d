package com.seltaren.android.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.NativeLibraryLoader;
import com.seltaren.android.presentation.presession.HomeScreenActivityPhone;
import com.seltaren.android.revuu.G2MApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CallStateManager;

/**
 * A phone call during the meeting on a phone that can't talk and surf at once: the meeting's audio
 * pauses and the call screen opens; once the call ends it offers to rejoin or cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TelephonyManager phone;
    private PhoneCallActivity callScreen;

    @Before
    public void callDuringMeeting() throws Exception {
        NativeLibraryLoader.load();
        AppStart.launch();
        AppStart.next();
        CallStateManager.getInstance().register(); // as the controller does on joining
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(G2MApplication.MeetingStage.CallInProgress, G2MApplication.launcherActivity.getAppState());
        callScreen = (PhoneCallActivity) AppStart.next();
        assertEquals(View.GONE, callScreen.findViewById(R.id.phonecallbuttons).getVisibility());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, callScreen.findViewById(R.id.phonecallbuttons).getVisibility());
    }

    @Test
    public void rejoinReturnsToJoining() {
        callScreen.findViewById(R.id.rejoin).performClick();
        assertEquals(G2MApplication.JoinType.ReJoin, G2MApplication.joinType);
        assertEquals(HomeScreenActivityPhone.class.getName(), AppStart.nextStarted());
    }

    @Test
    public void cancelLeavesTheMeeting() {
        callScreen.findViewById(R.id.Cancel).performClick();
        assertEquals(G2MApplication.MeetingStage.PostMeeting, G2MApplication.launcherActivity.getAppState());
        assertEquals(PostMeetingActivity.class.getName(), AppStart.nextStarted());
    }
}
