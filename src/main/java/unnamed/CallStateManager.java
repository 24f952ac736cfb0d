package unnamed;

import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;
import com.seltaren.gotomeeting.models.IVoiceModel;

import unnamed.MeetingNotificationManager.NotificationState;

/**
 * This class is used to manage and dispatch phone updates  to meetings components
 */
public class CallStateManager implements CallStateListener {
	
	/**
	 * Lazily created singleton. getInstance is synchronized so only one instance is built.
	 */
	private static CallStateManager instance = null;
	
	private AudioPromptDialog dialog = null;
	
	/**
	 * Constructor
	 */
	private CallStateManager() {
	}
	
	/**
	 * Return singleton object
	 */
	public static synchronized CallStateManager getInstance() {
		
		if (instance == null) {
			
			instance = new CallStateManager();
		}
		return instance;
	}
	
	/**
	 * Register with the phone state monitor
	 */
	public void register() {
		
		PhoneStateMonitor.getInstance().addListener(this);
	}
	
	/**
	 * Unregister from the phone state monitor
	 */
	public void unregister() {
		
		PhoneStateMonitor.getInstance().removeListener(this);
	}
	
	public void setDialog(AudioPromptDialog dlg) {
		
		dialog = dlg;
	}
	
	/**
	 * Implement CallStateListener
	 */
	@Override
	public void onCallStateChanged(CallState phoneState) {
		
		boolean bNetworkAvailable = NetworkStatus.getInstance().isNetworkAvailable();
		if(bNetworkAvailable){
		     handleWithNetwork(phoneState);
		}else{
		     handleWithoutNetwork(phoneState);
		}
	}
	
	private void handleWithNetwork(CallState phoneState) {
		
		IVoiceModel voiceModel = VoiceModel.getInstance();
		IVoiceModel.ConnectionState voiceState = voiceModel.getConnectionState();
		IVoiceModel.MuteState muteState = voiceModel.getMuteState();
		boolean bVoipAvailable = AudioInfo2.getInstance().isVoipAvailable();
		
		// With PSTN audio, returning to IDLE while connecting or connected disconnects.
		if (voiceModel.isPstn() && phoneState == CallState.IDLE && 
				(voiceState == IVoiceModel.ConnectionState.CONNECTING
				|| voiceState == IVoiceModel.ConnectionState.CONNECTED ) ) {
			
			voiceModel.disconnect();
		} else {
			
			if (!voiceModel.isPstn()) {
				
				if (phoneState == CallState.IDLE) {
					
					if (voiceState == IVoiceModel.ConnectionState.DISCONNECTED) {
						
						MeetingNotificationManager notificationObject = MeetingNotificationManager.getInstance(AppContext.getInstance().getContext());
						notificationObject.setState(NotificationState.INSESSION);
						voiceModel.joinAudio();
					}
				} else if (phoneState == CallState.RINGING) {
					
					// Ringing mutes only if currently unmuted and VoIP is available.
					if (muteState == IVoiceModel.MuteState.UNMUTED && bVoipAvailable) {
						
						voiceModel.setMuted(true);
					}
				}  else if (phoneState == CallState.OFFHOOK) {
					// Off-hook with VoIP available disconnects and switches the notification to a call
					// in progress.
					if( bVoipAvailable){
						voiceModel.disconnect();
						
						/*
						 * Show a notification that a phone call is in progress
						 */
						MeetingNotificationManager notificationObject = MeetingNotificationManager.getInstance(AppContext.getInstance().getContext());
			            notificationObject.setState(NotificationState.GSM_CALL_IN_PROGRESS);
					}
				}
			}
		}
	}
	
	private void handleWithoutNetwork(CallState phoneState) {
		
		IVoiceModel voiceModel = VoiceModel.getInstance();
		IVoiceModel.ConnectionState voiceState = voiceModel.getConnectionState();
		
		// Without network, the same IDLE-with-PSTN case disconnects. Any other non-IDLE state enters
		// the call-in-progress stage.
		if (voiceModel.isPstn() && phoneState == CallState.IDLE && 
				(voiceState == IVoiceModel.ConnectionState.CONNECTING
				|| voiceState == IVoiceModel.ConnectionState.CONNECTED ))
		{
			voiceModel.disconnect();
		}else{
		   //No network mark it as in call
			if(phoneState ==  CallState.IDLE){
		MeetingNotificationManager notificationObject = MeetingNotificationManager.getInstance(AppContext.getInstance().getContext());
		notificationObject.setState(NotificationState.INSESSION);
			voiceModel.joinAudio();
			}else {
			setCallInProgress();
			}

		}
	}
	
	/**
	 * Does nothing without a launcher activity. It skips setStage when the stage is already
	 * CallInProgress, so repeated ringing or off-hook events do not re-enter it.
	 */
	private synchronized void setCallInProgress()
	{		
		if (G2MApplication.launcherActivity != null) {
			
			MeetingStage applicationState = G2MApplication.launcherActivity.getAppState();
			
			if (applicationState != MeetingStage.CallInProgress) {
			
				G2MApplication.launcherActivity.doOperation(10);	
			}
		}
	}
}
