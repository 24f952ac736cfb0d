/*
 * Shows the meeting's audio status and the options for joining or switching audio. The status is
 * an icon or spinner plus a message, and below it one of four option panels. When its view is
 * built, the fragment registers with the voice model, the AudioInfo2 instance and NetworkStatus.
 * Every change they report, and every onResume, calls refreshAudioState, which reads the current
 * audio mode, connection state and audio type and redraws everything from them. Button clicks go
 * back to the voice model or open the dialer dialog, and the listeners are removed in onDestroy.
 */
package com.seltaren.android.presentation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.gotomeeting.models.IVoiceModel;
import com.seltaren.gotomeeting.models.IVoiceModel.AudioType;
import com.seltaren.gotomeeting.models.IVoiceModel.ConnectionState;
import com.seltaren.gotomeeting.models.IVoiceModel.VoiceModelListener;

import unnamed.AudioInfo2;
import unnamed.AudioInfoSource.AudioInfoListener;
import unnamed.AudioInfoSource.AudioMode;
import unnamed.DialerDialog;
import unnamed.NetworkListener;
import unnamed.NetworkStatus;
import unnamed.VoiceModel;

public class AudioFragment extends Fragment implements View.OnClickListener, VoiceModelListener, NetworkListener, AudioInfoListener {

    private ImageView audioIcon;
    private ProgressBar connectingProgress;
    private TextView statusMessage;

    private LinearLayout disconnectedView;
    private LinearLayout cantSwitchView;
    private LinearLayout switchToPhoneView;
    private LinearLayout customAudioView;

    private TextView cantSwitchMessage;
    private TextView customAudioText;

    private Button connectByInternetButton;
    private Button connectByPhoneButton;
    private Button switchToPhoneButton;

    /**
     * Taken from VoiceModel.getInstance() at construction; the fragment reads connection state and
     * audio type from it and sends it connect and disconnect requests.
     */
    private IVoiceModel voiceModel;

    public AudioFragment() {
        voiceModel = VoiceModel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and looked up first because the listener callbacks registered below,
        // and the refresh that follows, all write into these fields.
        View view = inflater.inflate(R.layout.audio, container, false);

        audioIcon = (ImageView) view.findViewById(R.id.Audio_Large_Icon);
        connectingProgress = (ProgressBar) view.findViewById(R.id.Audio_Connecting_Progress_Cicle);
        statusMessage = (TextView) view.findViewById(R.id.Audio_Connection_Status_Message);

        disconnectedView = (LinearLayout) view.findViewById(R.id.Audio_Disconnected_View);
        cantSwitchView = (LinearLayout) view.findViewById(R.id.Audio_Cant_Switch_View);
        switchToPhoneView = (LinearLayout) view.findViewById(R.id.Audio_Switch_To_Phone_View);
        customAudioView = (LinearLayout) view.findViewById(R.id.Audio_Custom_Audio_View);

        connectByPhoneButton = (Button) view.findViewById(R.id.Audio_Connect_By_Phone_Button);
        connectByPhoneButton.setOnClickListener(this);

        connectByInternetButton = (Button) view.findViewById(R.id.Audio_Connect_By_Internet_Button);
        connectByInternetButton.setOnClickListener(this);

        cantSwitchMessage = (TextView) view.findViewById(R.id.Audio_Cant_Switch_Message);

        switchToPhoneButton = (Button) view.findViewById(R.id.Audio_Switch_To_Phone_Button);
        switchToPhoneButton.setOnClickListener(this);

        customAudioText = (TextView) view.findViewById(R.id.Audio_Custom_Audio_Text);

        // Listeners are added only after every view field is set, since any callback runs
        // refreshAudioState, which writes to those views; they are removed again in onDestroy.
        voiceModel.addListener(this);
        AudioInfo2.getInstance().addListener(this);
        NetworkStatus.getInstance().addListener(this);

        // Draws the initial state instead of waiting for the first callback.
        refreshAudioState();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws again each time the fragment comes back to the foreground.
        refreshAudioState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same three sources added in onCreateView, so they stop calling back
        // into this fragment's views.
        voiceModel.removeListener(this);
        NetworkStatus.getInstance().removeListener(this);
        AudioInfo2.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.Audio_Connect_By_Internet_Button:
            // Keep this order. The type is switched to VOIP between disconnect and connect, and the
            // connect call comes last.
            voiceModel.disconnect();
            voiceModel.setAudioType(AudioType.VOIP);
            voiceModel.connect();
            break;
        case R.id.Audio_Connect_By_Phone_Button:
        case R.id.Audio_Switch_To_Phone_Button:
            // The connect-by-phone button and the switch-to-phone button both open the same dialer
            // dialog; no phone connection is started directly from this method.
            DialerDialog.getInstance().show(getActivity());
            break;
        default:
            break;
        }
    }

    private void refreshAudioState() {
        // All view updates are posted with runOnUiThread, so any listener callback may call this
        // method; when already on the UI thread the runnable runs at once.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The three inputs are read once, and both decision chains below use these same
                // values, so the header and the panel are chosen from one reading.
                AudioMode audioMode = AudioInfo2.getInstance().getAudioMode();
                ConnectionState voiceState = voiceModel.getConnectionState();
                AudioType connectionType = voiceModel.getAudioType();

                // Header first: custom audio mode overrides any connection state, so even a
                // connected call under eCustom shows the custom icon and title.
                if (audioMode == AudioMode.eCustom) {
                    connectingProgress.setVisibility(View.GONE);
                    audioIcon.setImageResource(R.drawable.status_custom);
                    audioIcon.setVisibility(View.VISIBLE);
                    statusMessage.setText(R.string.Audio_Custom_Audio_Title);
                } else if (voiceState == ConnectionState.DISCONNECTED) {
                    connectingProgress.setVisibility(View.GONE);
                    audioIcon.setImageResource(R.drawable.status_disconnected);
                    audioIcon.setVisibility(View.VISIBLE);
                    statusMessage.setText(R.string.Audio_Not_Connected_Message);
                } else if (voiceState == ConnectionState.CONNECTING) {
                    audioIcon.setVisibility(View.GONE);
                    connectingProgress.setVisibility(View.VISIBLE);
                    if (connectionType == AudioType.VOIP) {
                        statusMessage.setText(R.string.Audio_Connecting_To_Internet_Message);
                    } else if (connectionType == AudioType.PSTN) {
                        statusMessage.setText(R.string.Audio_Connecting_To_Phone_Message);
                    }
                } else if (voiceState == ConnectionState.CONNECTED) {
                    connectingProgress.setVisibility(View.GONE);
                    if (connectionType == AudioType.VOIP) {
                        audioIcon.setImageResource(R.drawable.status_internet);
                        statusMessage.setText(R.string.Audio_Connected_To_Internet_Message);
                    } else if (connectionType == AudioType.PSTN) {
                        audioIcon.setImageResource(R.drawable.status_phone);
                        statusMessage.setText(R.string.Audio_Connected_To_Phone_Message);
                    }
                    audioIcon.setVisibility(View.VISIBLE);
                }

                // Panel second, in the same priority: custom mode, then disconnected, then by
                // audio type. CONNECTING also reaches the type branches, so an internet call still
                // being set up already gets the switch-to-phone or cant-switch panel.
                if (audioMode == AudioMode.eCustom) {
                    String customInfo = AudioInfo2.getInstance().getCustomMessage();
                    // A null or empty custom message is replaced by a fallback string; Linkify
                    // then turns any phone numbers in the shown text into tappable links.
                    customAudioText.setText(TextUtils.isEmpty(customInfo) ? getString(R.string.custom_conference_call_info_empty) : customInfo);
                    Linkify.addLinks(customAudioText, Linkify.PHONE_NUMBERS);
                    showOnlyView(customAudioView);
                } else if (voiceState == ConnectionState.DISCONNECTED) {
                    // When NetworkStatus reports a call in progress, the cant-switch panel
                    // replaces both connect buttons.
                    if (NetworkStatus.getInstance().isInCall()) {
                        cantSwitchMessage.setText(R.string.Audio_End_Personal_Call_Message);
                        showOnlyView(cantSwitchView);
                    } else {
                        // Each button is decided on its own. Example: mode eVoip gives a disabled
                        // phone button labelled with the VOIP-only message and an enabled internet
                        // button. Mode ePstn gives the reverse, and its phone button is also
                        // disabled if isInService() returns false.
                        if (audioMode == AudioMode.eVoip) {
                            connectByPhoneButton.setText(R.string.Audio_VOIP_Only_Message);
                            styleDisabledButton(connectByPhoneButton);
                        } else if (!NetworkStatus.getInstance().isInService()) {
                            connectByPhoneButton.setText(R.string.Audio_No_Mobile_Connection);
                            styleDisabledButton(connectByPhoneButton);
                        } else {
                            connectByPhoneButton.setText(R.string.Audio_Connect_By_Phone_Button);
                            styleEnabledButton(connectByPhoneButton);
                        }
                        if (audioMode == AudioMode.ePstn) {
                            connectByInternetButton.setText(R.string.Audio_PSTN_Only_Message);
                            styleDisabledButton(connectByInternetButton);
                        } else {
                            connectByInternetButton.setText(R.string.Audio_Connect_By_Internet_Button);
                            styleEnabledButton(connectByInternetButton);
                        }
                        showOnlyView(disconnectedView);
                    }
                } else if (connectionType == AudioType.VOIP) {
                    if (audioMode == AudioMode.eVoip) {
                        // In VOIP-only mode any open dialer dialog is dismissed, because this
                        // branch never offers the switch-to-phone panel.
                        DialerDialog.getInstance().dismiss();
                        cantSwitchMessage.setText(R.string.Audio_VOIP_Only_Message);
                        showOnlyView(cantSwitchView);
                    } else if (!NetworkStatus.getInstance().isInService()) {
                        cantSwitchMessage.setText(R.string.Audio_No_Mobile_Connection);
                        showOnlyView(cantSwitchView);
                    } else {
                        showOnlyView(switchToPhoneView);
                    }
                } else if (connectionType == AudioType.PSTN) {
                    // A phone connection is never offered a switch back to internet; only the
                    // explanation differs between PSTN-only mode and other modes.
                    if (audioMode == AudioMode.ePstn) {
                        cantSwitchMessage.setText(R.string.Audio_PSTN_Only_Message);
                    } else {
                        cantSwitchMessage.setText(R.string.Audio_End_PSTN_Call_Message);
                    }
                    showOnlyView(cantSwitchView);
                }
            }
        });
    }

    /**
     * Hides all four panels before showing the one passed in, so at most one panel is visible
     * after each refresh; the argument is expected to be one of those four.
     */
    private void showOnlyView(View viewToShow) {
        disconnectedView.setVisibility(View.GONE);
        cantSwitchView.setVisibility(View.GONE);
        switchToPhoneView.setVisibility(View.GONE);
        customAudioView.setVisibility(View.GONE);
        viewToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Enabled buttons get 16sp bold text with 1.2 line spacing, and disabled ones 13sp normal text
     * with 1.38 spacing. Each style also sets the enabled state, so the look and the clickability
     * always change together.
     */
    private void styleEnabledButton(Button button) {
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        button.setLineSpacing(0, 1.2f);
        button.setEnabled(true);
    }

    private void styleDisabledButton(Button button) {
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        button.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        button.setLineSpacing(0, 1.38f);
        button.setEnabled(false);
    }

    @Override
    public void onNetworkStateChanged() {
        // The in-call and in-service checks read NetworkStatus, so a network change redraws the
        // panel.
        refreshAudioState();
    }

    /* ***************************** */
    /* IVoiceModel Method Overrides  */
    /* ***************************** */
    @Override public void onConnected()     {}
    /**
     * Of the voice callbacks, disconnect, service bound, connection change and organizer mute
     * change trigger a redraw.
     */
    @Override public void onDisconnected()   {refreshAudioState();}
    @Override public void onServiceBound()    {refreshAudioState();}
    @Override public void onConnectionChanged()      {refreshAudioState();}
    @Override public void onOrganizerMuteChanged() {refreshAudioState();}
    /**
     * Nothing shown here depends on the local mute state, so both parameters are ignored.
     */
    @Override public void onMuteChanged(boolean muted, boolean firstVoiceEverMuteChange) {}

    /* ********************************** */
    /* AudioInfoListener Method Overrides */
    /* ********************************** */
    @Override
    public void onAudioInfoChanged() {
        // Audio mode and custom message come from the AudioInfo2 instance, so any change there
        // redraws both header and panel.
        refreshAudioState();
    }
}
