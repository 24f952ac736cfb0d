/*
 * Shows the current meeting's ID, start date and time, subject, organizer, presenter, and dial-in
 * number and PIN, reading them from the MeetingModelImpl and AudioInfo2 singletons. onCreateView
 * binds the views and fills them once through refreshMeetingInfo. It registers the fragment with
 * AudioInfo2 in every stage, but with the meeting model at once only in the waiting room. It also
 * registers an AudioRefreshListener with MCSConnector, which adds the meeting-model listener when
 * onJoined arrives. Each callback posts its view update through runOnUiThread, and onDestroy
 * removes all three registrations. The meeting stage (WaitingRoom or Hallway) decides whether the
 * PIN and presenter rows are shown.
 */
package com.seltaren.android.presentation.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;

import java.util.Date;

import roboguice.inject.ContextSingleton;

import unnamed.AudioInfo2;
import unnamed.AudioInfoSource;
import unnamed.ConnectorAdapter;
import unnamed.DateFormatUtils;
import unnamed.MCSConnector;
import unnamed.MeetingModelImpl;
import unnamed.SessionSettings;
import unnamed.MeetingModel;

/**
 * Fragment for viewing meeting information such as start time, organizer and dial in.
 *
 */
@ContextSingleton
public class MeetingInfoFragment extends BaseSettingsFragment implements AudioInfoSource.AudioInfoListener, MeetingModel.SessionSettingsListener {
    /**
     * View references bound in onCreateView. The LinearLayout fields are the rows whose visibility
     * is switched, and the TextView fields hold the values shown in them.
     */
    private TextView      timeView;
    private TextView      dateView;
    private LinearLayout  dateLayout;
    private LinearLayout  timeLayout;
    private TextView      meetingIdView;
    private TextView      dialView;
    private TextView      pinView;
    private LinearLayout  pinLayout;
    private LinearLayout  dialLayout;
    private TextView      presenterView;
    private LinearLayout  presenterLayout;
    private TextView      organizerView;
    private TextView      subjectView;

    /**
     * The connector listener this fragment currently has registered with MCSConnector. It is kept
     * so it can be removed before a new one is added and again in onDestroy.
     */
    private AudioRefreshListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.meetinginformation, container, false);

        this.dateView = (TextView)v.findViewById(R.id.date);
        this.timeView = (TextView)v.findViewById(R.id.time);
        this.dateLayout = (LinearLayout)v.findViewById(R.id.date_layout);
        this.timeLayout = (LinearLayout)v.findViewById(R.id.time_layout);
        this.meetingIdView = (TextView)v.findViewById(R.id.meeting_id);
        this.dialView = (TextView)v.findViewById(R.id.dial);
        this.pinView = (TextView)v.findViewById(R.id.pin);
        this.pinLayout = (LinearLayout)v.findViewById(R.id.pinLayout);
        this.dialLayout = (LinearLayout)v.findViewById(R.id.dialLayout);
        this.organizerView = (TextView)v.findViewById(R.id.organizername);
        this.presenterView = (TextView)v.findViewById(R.id.presentername);
        this.presenterLayout = (LinearLayout)v.findViewById(R.id.presenter_layout);
        this.subjectView = (TextView)v.findViewById(R.id.meeting_subject);

        TextView settingsTitle = (TextView)v.findViewById(R.id.settings_title);
        settingsTitle.setText(R.string.Session_Info_Title);

        // The meeting ID can be null before it is known. In that case the view keeps its layout
        // text, and it is not updated later because onMeetingIdChanged is empty.
        Long meetingID = MeetingModelImpl.getInstance().getMeetingInfo().getMeetingId();
        if (meetingID != null) {
            String formattedMeetingId = MeetingModelImpl.formatMeetingId(meetingID.toString());
            meetingIdView.setText(formattedMeetingId);
        }

        // Registration and the first refresh run under the fragment's monitor. refreshMeetingInfo
        // takes the same lock again, which Java allows because monitors are reentrant.
        synchronized (this) {
            MeetingStage eAppstate = G2MApplication.launcherActivity.getAppState();
            // The meeting model listener is only added here in the waiting room. In other stages
            // it is added when the connector reports onJoined.
            if (eAppstate == MeetingStage.WaitingRoom) {
                MeetingModelImpl.getInstance().addListener(this);
            }
            // Registered in every stage, so any later audio-mode change reaches
            // onAudioInfoChanged.
            AudioInfo2.getInstance().addListener(this);
            refreshMeetingInfo();
        }

        // If onCreateView runs again on the same instance, the previous connector listener is
        // removed first. This keeps exactly one AudioRefreshListener registered.
        if (this.listener != null) {
            MCSConnector.getInstance().removeListener(this.listener);
        }
        this.listener = new AudioRefreshListener();
        MCSConnector.getInstance().addListener(this.listener);

        return v;
    }

    /**
     * A null or empty presenter hides the whole presenter row rather than showing a blank name.
     */
    private void showPresenter(String presenter)
    {
        if (presenter != null && !presenter.equals("")) {
            presenterLayout.setVisibility(View.VISIBLE);
            presenterView.setText(presenter);
        } else {
            presenterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh the voip / dialin uis to reflect the currently selected audio types
     */
    private void updateAudioViews() {
        // The audio mode sets the first row visibility: eVoip hides both rows, and eCustom shows
        // only the dial row. Any other mode shows the dial row and shows the PIN row only in the
        // waiting room, leaving it unchanged in other stages. The dial-info check below can still
        // hide both rows.
        AudioInfoSource.AudioMode mode = AudioInfo2.getInstance().getAudioMode();
        if (mode == AudioInfoSource.AudioMode.eVoip) {
            this.pinLayout.setVisibility(View.GONE);
            this.dialLayout.setVisibility(View.GONE);
        } else if (mode == AudioInfoSource.AudioMode.eCustom) {
            this.pinLayout.setVisibility(View.GONE);
            this.dialLayout.setVisibility(View.VISIBLE);
        } else {
            this.dialLayout.setVisibility(View.VISIBLE);
            //the pin is shown in the waiting room; it is hidden later if dial is not going to be shown.
            if (G2MApplication.launcherActivity.getAppState() == MeetingStage.WaitingRoom) {
                this.pinLayout.setVisibility(View.VISIBLE);
            }
        }

        // If getDialInfo returns null or "", both rows are hidden whatever the mode. For example,
        // a non-custom mode with no dial number ends with neither row visible.
        String dial = getDialInfo();
        if (dial != null && !dial.equals("")) {
            this.dialView.setText(dial);
            //only set the pin in the waiting room; hide it in the hallway
            MeetingStage applicationState = G2MApplication.launcherActivity.getAppState();
            if ( applicationState == MeetingStage.WaitingRoom) {
                // A PIN of 0 is treated as no PIN, so the view keeps whatever text it had before.
                int pin = MeetingModelImpl.getInstance().getAudioInfo().getAudioPin();
                if (pin != 0) {
                    this.pinView.setText(Integer.toString(pin));
                }

            } else if (applicationState == MeetingStage.Hallway) {
                // In the hallway the PIN row is hidden even though the dial number stays visible.
                // Other stages leave the PIN row as the mode branch left it.
                this.pinLayout.setVisibility(View.GONE);
            }
        } else {
            this.pinLayout.setVisibility(View.GONE);
            this.dialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh the info for the meeting page -- subject, organizer, start time.
     * This method ensures that this information is set when needed.
     */
    private void refreshMeetingInfo() {
        // The date and time rows are only ever made visible here, never hidden, so their
        // visibility without a start time comes from the layout.
        synchronized (this) {
            MeetingStage eAppstate = G2MApplication.launcherActivity.getAppState();
            SessionSettings settings = MeetingModelImpl.getInstance().getMeetingInfo();
            Date startTime = settings.getStartTime();
            if (startTime != null) {
                this.dateLayout.setVisibility(View.VISIBLE);
                this.timeLayout.setVisibility(View.VISIBLE);

                String dateStr = DateFormatUtils.formatDate(startTime);
                this.dateView.setText(dateStr);
                this.timeView.setText(DateFormatUtils.formatTime(startTime));
            }

            updateAudioViews();

            // The presenter is shown only in the waiting room and hidden in the hallway. Any other
            // stage leaves the presenter row as it was.
            if (eAppstate == MeetingStage.WaitingRoom) {
                showPresenter(MeetingModelImpl.getInstance().getPresenterSubject());
            } else if (eAppstate == MeetingStage.Hallway) {
                presenterLayout.setVisibility(View.GONE);
            }
            // The subject and organizer are written in every stage, using whatever values the
            // session settings hold.
            this.subjectView.setText(settings.getSubject());
            this.organizerView.setText(settings.getOrganizerName());
        }
    }

    /**
     * For custom audio this returns the custom message, or a fallback string resource when the
     * message is null or empty. Otherwise it returns the dial number, which may be null or empty;
     * updateAudioViews then hides both rows.
     */
    private String getDialInfo()
    {
        AudioInfoSource audioModel = AudioInfo2.getInstance();
        String dialInfo;
        if (audioModel.isCustomAudio()) {
            String customInfo = audioModel.getCustomMessage();
            if (customInfo != null && customInfo.length() != 0) {
                dialInfo = audioModel.getCustomMessage();
            } else {
                dialInfo = getActivity().getString(R.string.custom_conference_call_info_empty);
            }
        } else {
            dialInfo = audioModel.getDialNumber();
        }
        return dialInfo;
    }

    /**
     * Removes the listeners added in onCreateView and onJoined, so these singletons stop
     * calling into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MeetingModelImpl.getInstance().removeListener(this);
        AudioInfo2.getInstance().removeListener(this);

        MCSConnector.getInstance().removeListener(this.listener);
    }

    @Override
    public void onAudioInfoChanged() {
        // Only the audio rows are refreshed; the subject, organizer and start time are left
        // untouched.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                synchronized (this) {
                    updateAudioViews();
                }
            }
        });
    }

    /**
     * Name, email and meeting-ID changes are ignored. The meeting ID view is set only once, in
     * onCreateView.
     */
    @Override
    public void onUserNameChanged(String newName) {
    }

    @Override
    public void onUserEmailChanged(String newEmail) {
    }

    @Override
    public void onMeetingIdChanged(String newMeetingId) {
    }

    @Override
    public void onSubjectChanged(final String newSubject) {
        // Only the subject view changes. The text is captured as final so the posted Runnable can
        // read it on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                synchronized (this) {
                    subjectView.setText(newSubject);
                }
            }
        });
    }

    @Override
    public void onPresenterChanged(final String presenter) {
        // Unlike refreshMeetingInfo, this path does not check the meeting stage, so a non-empty
        // presenter is shown in any stage.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                synchronized (this) {
                    showPresenter(presenter);
                }
            }
        });
    }

    /**
     * Only onJoined matters here. The adapter supplies empty versions of the other connector
     * callbacks.
     */
    class AudioRefreshListener extends ConnectorAdapter {
        /**
         * The constructor is private, so only the enclosing fragment creates instances.
         */
        private AudioRefreshListener() {
        }

        @Override
        public void onJoined() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is where the fragment starts receiving meeting-model callbacks in
                    // stages other than the waiting room.
                    MeetingModelImpl.getInstance().addListener(MeetingInfoFragment.this);
                    int pin = MeetingModelImpl.getInstance().getAudioInfo().getAudioPin();
                    if (pin != 0) {
                        pinView.setText(Integer.toString(pin));
                    }
                    // The rows are revealed only when PSTN is available and the dial view holds
                    // non-blank text written earlier by updateAudioViews. For example, a dial view
                    // holding "  " trims to "" and leaves both rows as they were.
                    if (AudioInfo2.getInstance().isPstnAvailable() && !dialView.getText().toString().trim().equals("")) {
                        pinLayout.setVisibility(View.VISIBLE);
                        dialLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
