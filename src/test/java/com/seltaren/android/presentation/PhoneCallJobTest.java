package com.seltaren.android.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.gotomeeting.models.IVoiceModel;
import com.seltaren.gotomeeting.models.IVoiceModel.ConnectionState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ParticipantModel;
import unnamed.VoiceModel;

/**
 * A phone call during a meeting joined from the app's start, whose audio is connected by internet
 * as the in-session screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallJobTest extends RunningMeetingJoin {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IVoiceModel voice = VoiceModel.getInstance();
    private TelephonyManager phone;

    private Activity meeting;

    @Before
    public void inMeetingWithAudio() throws Exception {
        voiceServiceBound();
        joinById(runningMeeting(null, new JSONObject("{audioType:'voip,pstn',accessCode:'111222333',"
                + "phoneNumbers:[{country:'US',tollFree:false,number:'+1 555 0100'}],"
                + "connectionParameters:{audioPin:42,voiceConferenceBridge:{activeSpeakerUpdates:true,"
                + "realTimeUpdates:true,discontinuousTransmission:false,frontEndProcessors:[{ipAddress:'127.0.0.1',ports:[5062]}],"
                + "codecs:[{name:'SPEEX',payloadType:107,frameLength:20,samplingRate:16000,bitrate:24000,channels:1}]}},"
                + "voiceGateway:{udpEnabled:true,servers:[{ipAddress:'127.0.0.1',name:'isp-1',ports:[5060]}]}}")).id);
        Intent inSession = AppStart.awaitStarted();
        // The screen reads my own roster entry, which comes back from the meeting server.
        for (int i = 0; i < 100 && ParticipantModel.getInstance().getMe() == null; i++) {
            Thread.sleep(100);
        }
        meeting = Robolectric.buildActivity(InSessionActivityPhone.class, inSession).setup().get();
        awaitAudio(ConnectionState.CONNECTED);
        phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The voice engine reports from a thread of its own. */
    private void awaitAudio(ConnectionState state) throws InterruptedException {
        for (int i = 0; i < 100 && voice.getConnectionState() != state; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(state, voice.getConnectionState());
    }

    /** The user taps a view that is shown. */
    private static void tap(View view) {
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void callState(int state) {
        shadowOf(phone).setCallState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With the network up, audio mutes as the phone rings, drops for the call and comes back by internet after it. */
    @Test
    public void audioPausesForTheCall() throws Exception {
        tap((View) meeting.findViewById(R.id.muted_image_button).getParent()); // the user unmutes
        View unmuted = meeting.findViewById(R.id.unmuted_image_button);
        for (int i = 0; i < 100 && !unmuted.isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(unmuted.isShown());
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(IVoiceModel.MuteState.SELF_MUTED, voice.getMuteState());
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(ConnectionState.DISCONNECTED, voice.getConnectionState());
        callState(TelephonyManager.CALL_STATE_IDLE);
        awaitAudio(ConnectionState.CONNECTED);
    }

    /**
     * Without the network during the call (a phone that can't talk and surf at once), the meeting
     * and its audio are left and the call screen opens; once the call ends it offers to rejoin or
     * cancel.
     */
    private PhoneCallActivity callWithoutNetwork() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(G2MApplication.MeetingStage.CallInProgress, G2MApplication.launcherActivity.getAppState());
        assertEquals(ConnectionState.DISCONNECTED, voice.getConnectionState());
        PhoneCallActivity callScreen = (PhoneCallActivity) AppStart.next();
        assertEquals(View.GONE, callScreen.findViewById(R.id.phonecallbuttons).getVisibility());
        shadowOf(network).setActiveNetworkInfo(up);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(View.VISIBLE, callScreen.findViewById(R.id.phonecallbuttons).getVisibility());
        return callScreen;
    }

    @Test
    public void rejoinAfterTheCallJoinsTheMeetingAgain() throws Exception {
        tap(callWithoutNetwork().findViewById(R.id.rejoin));
        assertEquals(G2MApplication.JoinType.ReJoin, G2MApplication.joinType);
        AppStart.next();
        assertEquals(InSessionActivityPhone.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
        assertEquals(G2MApplication.MeetingStage.WaitingRoom, G2MApplication.launcherActivity.getAppState());
    }

    @Test
    public void cancelAfterTheCallEndsTheMeeting() throws Exception {
        tap(callWithoutNetwork().findViewById(R.id.Cancel));
        assertEquals(G2MApplication.MeetingStage.PostMeeting, G2MApplication.launcherActivity.getAppState());
        assertEquals(PostMeetingActivity.class.getName(), AppStart.nextStarted());
    }

    /** Leaving the meeting from its title bar ends its audio and lets the voice service go. */
    @Test
    public void audioEndsWithTheMeeting() throws Exception {
        tap(meeting.findViewById(R.id.insession_titlebar_leave_button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PostMeetingActivity.class.getName(), AppStart.nextStarted());
        assertEquals(ConnectionState.DISCONNECTED, voice.getConnectionState());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
