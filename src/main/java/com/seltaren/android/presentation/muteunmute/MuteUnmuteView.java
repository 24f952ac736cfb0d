/*
 * A mute toggle view that shows one of three images (muted, unmuted or disabled) based on the
 * shared voice model's mute and connection state, and changes the user's mute when clicked.
 * onFinishInflate looks up the images, sets the starting enabled state from the connection state,
 * registers for voice model events and hands a new AudioPromptDialog to CallStateManager. Voice
 * events do not change views directly. Instead they start small AsyncTasks whose onPostExecute
 * applies the enabled flag or redraws the images on the UI thread. setEnabled in SetEnabledTask
 * and the image redraw share one lock object.
 */
package com.seltaren.android.presentation.muteunmute;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.seltaren.gotomeeting.models.IVoiceModel;

import unnamed.AppContext;
import unnamed.AttendeeListModel;
import unnamed.AudioPromptDialog;
import unnamed.CallStateManager;
import unnamed.HeadsetMonitor;
import unnamed.Logger2;
import unnamed.Participant;
import unnamed.ParticipantModel;
import unnamed.VoiceModel;

public class MuteUnmuteView extends LinearLayout implements View.OnClickListener, IVoiceModel.VoiceModelListener {
	
	private ImageView mutedButton;
	private ImageView unmutedButton;
	private ImageView disabledButton;
	
	private IVoiceModel voiceModel;

	/**
	 * Static and shared by every instance; each onFinishInflate replaces it with a new centered,
	 * long-duration Toast built on the application context, and ToastRunnable installs toastLayout
	 * as its view.
	 */
	static Toast toast = null;
	LinearLayout toastLayout;
	
	/**
	 * Guards setEnabled in SetEnabledTask against the image redraw, which reads isEnabled inside
	 * the same lock.
	 */
	private Object lock = new Object();
	
	private AudioPromptDialog audioStateTracker;

	public MuteUnmuteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onFinishInflate() {

		super.onFinishInflate();

		// Create toast layout
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because it serves as a standalone toast view.
		toastLayout = (LinearLayout) inflater.inflate(R.layout.customtoast, null);
		mutedButton = (ImageView) findViewById(R.id.muted_image_button);
		unmutedButton = (ImageView) findViewById(R.id.unmuted_image_button);
		disabledButton = (ImageView) findViewById(R.id.disabled_image_button);

		audioStateTracker = new AudioPromptDialog(getContext());

		/* Hands the audio state tracker to the call state manager */
		CallStateManager.getInstance().setDialog(audioStateTracker);

		toast = new Toast(AppContext.getInstance().getContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);

		voiceModel = VoiceModel.getInstance();
		voiceModel.addListener(this);

		this.setOnClickListener(this);

		IVoiceModel.ConnectionState conState = voiceModel.getConnectionState();

		// Only CONNECTED enables the view; any other connection state starts it disabled, which
		// draws the disabled image.
		if (conState == IVoiceModel.ConnectionState.CONNECTED) {
			Logger2.debug("VoiceState is connected");
			setEnabled(true);
		} else {
			Logger2.debug("VoiceState is disconnected");
			setEnabled(false);
		}		

		// The first draw also goes through the async path, so it happens after this method
		// returns.
		updateImageAsync();
		Logger2.debug("In MuteUnmuteView.MuteUnmuteView(), end");

	}
	
	void setEnabledAsync(boolean enabled) {
		SetEnabledTask imageAccessor = new SetEnabledTask();
		imageAccessor.execute(enabled);
	}
	
	void updateImageAsync() {
		UpdateImageTask updateImage = new UpdateImageTask();
		updateImage.execute();
	}
	
    /**
     * The background step only returns the flag it was given; the task exists so that setEnabled
     * runs in onPostExecute on the UI thread.
     */
    private class SetEnabledTask extends AsyncTask<Boolean, Boolean, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... params) {
			return readEnabled(params);
		}
		
		@Override
		protected void onPostExecute(Boolean value) {
			applyEnabled(value);
		}
		
		protected Boolean readEnabled(Boolean... params){
			return params[0];			
		}
		
		protected void applyEnabled(Boolean value){
			synchronized(lock) {
				setEnabled(value.booleanValue());
			}
			super.onPostExecute(value);
		}
	}
    
    /**
     * Does no background work; it only moves updateMuteImages into onPostExecute on the UI thread.
     */
    class UpdateImageTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return runInBackground(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			applyResult(result);
		}
		
		protected Void runInBackground(Void... params){
			return null;			
		}
		
		protected void applyResult(Void result){
			updateMuteImages();
			super.onPostExecute(result);
		}
	}
	
	private void updateMuteImages() {
		Logger2.debug("In MuteUnmuteView.updateUI()");
		
		boolean muted = false;
		synchronized(lock) {
			IVoiceModel.MuteState muteState = voiceModel.getMuteState();
			// Self-muted and organizer-muted both draw the muted image, and any other state draws
			// unmuted, but a disabled view shows only the disabled image whatever the mute state.
			if(muteState == IVoiceModel.MuteState.SELF_MUTED || muteState == IVoiceModel.MuteState.ORGANIZER_MUTED)
				muted = true;
			
			Logger2.debug("MuteState is "+muteState);

			if (isEnabled()) {
				if (muted) {
					disabledButton.setVisibility(View.GONE);
					unmutedButton.setVisibility(View.GONE);
					mutedButton.setVisibility(View.VISIBLE);
				} else {
					disabledButton.setVisibility(View.GONE);
					mutedButton.setVisibility(View.GONE);
					unmutedButton.setVisibility(View.VISIBLE);
				}
			} else { // button is disabled
				disabledButton.setVisibility(View.VISIBLE);
				mutedButton.setVisibility(View.GONE);
				unmutedButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Self-muted and unmuted toggle directly. When organizer-muted, any open audio prompt is
		// dismissed, and only an organizer goes on to clear the forced mute on each connection and
		// unmute; for anyone else the click does nothing more. Any other state is ignored.
		IVoiceModel.MuteState muteState = voiceModel.getMuteState();
		switch(muteState) {
		case SELF_MUTED:
			voiceModel.setMuted(false);
			break;
		case UNMUTED:
			voiceModel.setMuted(true);
			break;
		case ORGANIZER_MUTED:
			if(audioStateTracker.isDialogShowing())
				audioStateTracker.dismissDialog();
			
			if (ParticipantModel.getInstance().getMe().isOrganizer()) {
				
				AttendeeListModel roster = AttendeeListModel.getInstance();
				Participant me = ParticipantModel.getInstance().getParticipant(roster.getMyParticipantId());

				// A zero connection id is treated as no connection of that kind and skipped.
				if (me.getVoipConnectionId() != 0) {
					voiceModel.forceMute(false, me.getVoipConnectionId());
				}
				if (me.getPstnConnectionId() != 0) {
					voiceModel.forceMute(false, me.getPstnConnectionId());
				}
				voiceModel.setMuted(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before adding keeps a single registration when the view is attached after
		// onFinishInflate has already added it.
		voiceModel.removeListener(this);
		voiceModel.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		voiceModel.removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onServiceBound() {
		// required by interface; no action	
	}

	@Override
	public void onConnectionChanged() {
		updateImageAsync();
	}

	@Override
	public void onConnected() {
		setEnabledAsync(true);
	}

	@Override
	public void onDisconnected() {
		
		// A disconnect closes any open audio prompt, then disables the view and redraws it through
		// the async tasks.
		if(audioStateTracker.isDialogShowing())
			audioStateTracker.dismissDialog();
		
		setEnabledAsync(false);
		updateImageAsync();
	}

	@Override
	public void onOrganizerMuteChanged() {
		
		if(audioStateTracker.isDialogShowing())
			audioStateTracker.dismissDialog();
		
		// After an organizer mute change, becoming unmuted asks HeadsetMonitor to update its
		// state; the images are redrawn in every case.
		switch(VoiceModel.getInstance().getMuteState()) {
		case UNMUTED:
			HeadsetMonitor.getInstance().updateState();
			break;
		case SELF_MUTED:
			if ( ! ParticipantModel.getInstance().getMe().isOrganizer()) {
			}
			break;
		default:
			break;
		}
		updateImageAsync();
	}

	@Override
	public void onMuteChanged(boolean selfMute, boolean isFirstVoiceConnection) {
		Logger2.debug("In MuteUnmuteView.onSelfMuted()");
		updateImageAsync();
		// HeadsetMonitor is refreshed only on an unmute that is not the first voice connection.
		if ( ! selfMute && ! isFirstVoiceConnection ) {
			HeadsetMonitor.getInstance().updateState();
		}	
	}
	
}
