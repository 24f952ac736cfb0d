/*
 * Before each test, sets up a meeting's audio info with one Speex codec, one phone number and one
 * gateway, creates an MCS session, publishes the user's business card and binds VoiceService
 * through Robolectric; leaveAudio disconnects and resets the shared singletons afterwards. Tests
 * connect by Internet and poll the model's connection state, which the voice engine updates from
 * its own thread; dial in by phone through the dialer dialog and a call intent; and check that an
 * organizer mute outlasts the attendee's unmute. State lives in singletons such as VoiceModel,
 * MeetingModelImpl and MCSConnector, so each test depends on that teardown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.AbsSpinner;
import android.widget.Spinner;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.gotomeeting.NativeLibraryLoader;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.AudioInfo;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.Codec;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.VGW;
import com.seltaren.android.revuu.VoiceService;
import com.seltaren.gotomeeting.models.IVoiceModel;
import com.seltaren.gotomeeting.models.IVoiceModel.ConnectionState;
import com.seltaren.revuu.IVoiceSession;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/** Meeting audio through the voice service and the voice engine (the native stand-in). */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobTest {
    /**
     * The VoiceModel singleton, seen through IVoiceModel; it outlives each test, so leaveAudio
     * disconnects it.
     */
    private final IVoiceModel voice = VoiceModel.getInstance();
    private Application app;

    @Before
    public void joinAudio() throws Exception {
        // The native library is loaded before any session or voice engine is used.
        NativeLibraryLoader.load();
        app = RuntimeEnvironment.getApplication();
        LocaleManager.setLocale(Locale.US);
        AudioInfo audio = new AudioInfo();
        audio.setVCBIP("127.0.0.1");
        audio.setVCBPort(5062);
        // The access code appears in the call URI that dialInByPhone expects.
        audio.setAccessCode("987654321");
        audio.setAudioPin(42);
        audio.setSpeakerAuthToken("c3BlYWtlcg==");
        audio.setSessionCorrelationKey("corr-1");
        audio.setSupportedModes("Hybrid");
        audio.setInitialMode("Hybrid");
        // One codec: Speex, payload type 107, 20 ms frames, 16000 Hz sampling, 24000 bit/s, mono.
        Codec speex = new Codec();
        speex.setName("SPEEX");
        speex.setPayloadType(107);
        speex.setFrameLength(20);
        speex.setSamplingRate(16000);
        speex.setBitrate(24000);
        speex.setChannels(1);
        PhoneNumber number = new PhoneNumber();
        // The only phone number; dialInByPhone expects it as the spinner's selection and at the
        // start of the call URI.
        number.setNumber("+1 555 0100");
        number.setTollFree(false);
        audio.setCodecs(Arrays.asList(speex));
        audio.setPhoneNumbers(Arrays.asList(number));
        VGW gateway = new VGW();
        gateway.setIp("127.0.0.1");
        gateway.setName("isp-1");
        audio.setVgws(Arrays.asList(gateway));
        // One port for the one gateway; connectByInternetWithoutGatewayPorts sets this list to
        // null to connect without it.
        audio.setVgwPorts(Arrays.asList(5060));
        SessionInfoImpl session = new SessionInfoImpl();
        session.setUserId("501");
        session.setAuthToken("dXNlcg==");
        session.setSessionSecret("c2VjcmV0");
        session.setPresenterId(0);
        MeetingModelImpl.getInstance().setAudioInfo(audio);
        MeetingModelImpl.getInstance().setSessionInfo(session);
        MeetingModelImpl.getInstance().setMeetingInfo(new MeetingInfoImpl());
        // The session must exist before publishMyCard reads its participant id.
        MCSConnector.getInstance().createSession();
        // Published with VoIP connection id 0 since audio is not yet connected;
        // organizerMuteHoldsAgainstTheAttendee republishes it with the live id.
        publishMyCard(0);

        VoiceService service = Robolectric.setupService(VoiceService.class);
        // Robolectric binds nothing by itself, so an IVoiceSession intent for this package is
        // mapped to the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IVoiceSession.class.getName()).setPackage(app.getPackageName()),
                new ComponentName(app, VoiceService.class), service.onBind(null));
        assertTrue(voice.bindVoiceService());
        // Robolectric delivers the service connection on the main looper, so it is idled before
        // any test uses the voice model.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void leaveAudio() throws Exception {
        voice.disconnect();
        // The participant model is disposed and the connector destroyed only when a session still
        // exists.
        if (MCSConnector.getInstance().hasSession()) {
            ParticipantModel.getInstance().dispose();
            MCSConnector.destroy();
        }
        // The card store and both settings holders are reset so state set in one test does not
        // carry into the next.
        BusinessCardStore.reset();
        SharedSettingsHolder.reset();
        SettingsStoreHolder.reset();
    }

    /** My business card as the session hands it to the roster. */
    private void publishMyCard(int voipConnectionId) {
        BusinessCard card = new BusinessCard();
        // Uses the session's own participant id, so this card is for the local participant.
        card.setParticipantId(MCSConnector.getInstance().getSession().getParticipantId());
        card.setName("Ann");
        card.setVoipConnectionId(voipConnectionId);
        card.setConnectionType(1);
        ((ParticipantModel) ParticipantModel.getInstance()).handle(
                new BusinessCardChangeEvent(BusinessCardChangeEvent.TYPE, card.getId(), card));
    }

    /** The voice engine reports from a thread of its own. */
    private void awaitAudio(ConnectionState state) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts so a timeout fails
        // showing the last state.
        for (int i = 0; i < 100 && voice.getConnectionState() != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, voice.getConnectionState());
    }

    /** The audio panel's "Connect by Internet": the engine connects and reports the VoIP leg. */
    @Test
    public void connectByInternetThenDisconnect() throws Exception {
        // Starts from a disconnected model whatever state the setup's binding left.
        voice.disconnect();
        voice.setAudioType(IVoiceModel.AudioType.VOIP);
        voice.connect();
        awaitAudio(ConnectionState.CONNECTED);
        // A nonzero VoIP connection id shows the engine reported the VoIP leg; after disconnect it
        // is 0 again.
        assertNotEquals(0, voice.getVoipConnectionId());

        voice.disconnect();
        assertEquals(ConnectionState.DISCONNECTED, voice.getConnectionState());
        assertEquals(0, voice.getVoipConnectionId());
    }

    /** A meeting whose audio names no gateway ports still connects by Internet. */
    @Test
    public void connectByInternetWithoutGatewayPorts() throws Exception {
        // joinAudio set port 5060; this clears the list before connecting.
        MeetingModelImpl.getInstance().getAudioInfo().setVgwPorts(null);
        voice.disconnect();
        voice.setAudioType(IVoiceModel.AudioType.VOIP);
        voice.connect();
        awaitAudio(ConnectionState.CONNECTED);
    }

    /** As on a device, a spinner reports a selection once laid out, not within setSelection. */
    @Implements(AbsSpinner.class)
    public static class ShadowLaidOutSpinner extends ShadowAbsSpinner {
        /**
         * The spinner this shadow is attached to, injected by Robolectric.
         */
        @RealObject private AbsSpinner spinner;

        @Implementation
        @Override
        protected void setSelection(int position) {
            // Calls AbsSpinner's own setSelection through the reflector's direct method, bypassing
            // ShadowAbsSpinner's override, so the selection is reported once laid out.
            Reflector.reflector(SpinnerReflector.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface SpinnerReflector {
            /**
             * Direct sends the call to the real method rather than back into this shadow.
             */
            @Direct
            void setSelection(int position);
        }
    }

    /** The dialer lists the meeting's numbers; Dial calls the number with access code and PIN. */
    @Test
    @Config(shadows = ShadowLaidOutSpinner.class)
    public void dialInByPhone() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        // The telephony manager is given a GSM phone type and an in-service state before the
        // dialer is shown.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(phone).setServiceState(inService);
        // The expected call URI: the meeting's number, two commas, the access code, then further
        // digits with %23, the URL encoding of #.
        String tel = "tel:+1 555 0100,,987654321%23142%23";
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        // Registers an activity for ACTION_CALL on exactly this URI so the call intent resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse(tel)), dialer);
        AppStart.launch();
        AudioInfo2.getInstance().refresh(); // as the join flow does
        // The dialog is shown on this activity, and the call intent is later read from it.
        Activity screen = AppStart.next();

        DialerDialog.getInstance().show(screen);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The spinner holds PhoneNumber items; with a single number it is the selection.
        Spinner numbers = dialog.findViewById(R.id.dialer_dialog_spinner);
        assertEquals("+1 555 0100", ((PhoneNumber) numbers.getSelectedItem()).getNumber());
        // The positive button is Dial.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals(tel, started.getDataString());
        // Dialing also switches the model's audio to the phone.
        assertTrue(voice.isPstn());
    }

    /** An organizer's mute, reported back by the engine, can't be lifted by the attendee. */
    @Test
    public void organizerMuteHoldsAgainstTheAttendee() throws Exception {
        voice.setAudioType(IVoiceModel.AudioType.VOIP);
        voice.connect();
        awaitAudio(ConnectionState.CONNECTED);
        // Republished with the live VoIP id so the local card matches the connection that the
        // forced mute names.
        publishMyCard(voice.getVoipConnectionId());
        // This first unmute takes effect because no organizer mute has been set yet.
        voice.setMuted(false);
        assertEquals(IVoiceModel.MuteState.UNMUTED, voice.getMuteState());
        // The forced mute goes to the engine, which reports it back from its own thread, so the
        // state is polled below.
        voice.forceMute(true, voice.getVoipConnectionId());
        for (int i = 0; i < 100 && voice.getMuteState() != IVoiceModel.MuteState.ORGANIZER_MUTED; i++) {
            Thread.sleep(50);
        }
        assertEquals(IVoiceModel.MuteState.ORGANIZER_MUTED, voice.getMuteState());
        // A second unmute attempt leaves ORGANIZER_MUTED in place.
        voice.setMuted(false);
        assertEquals(IVoiceModel.MuteState.ORGANIZER_MUTED, voice.getMuteState());
        voice.disconnect();
    }
}
