/*
 * Asks the user about audio and turns the choice into the voice model's mute state. The
 * constructor registers with AudioInfo2, so the prompt is closed through DialogManager as soon as
 * VoIP becomes unavailable. A non-null dialog field is what counts as showing, and the button and
 * back-key paths that close the prompt clear it. The positive button unmutes, the negative button
 * and the back key mute, and the neutral button leaves mute alone.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.seltaren.gotomeeting.models.IVoiceModel;

public class AudioPromptDialog implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener, AudioInfoSource.AudioInfoListener
{
	/**
	 * Starts true and nothing here changes it, so positive unmutes and back mutes.
	 */
	private boolean muteOnDismiss = true;
	AlertDialog dialog = null;
	private Context thiscon; 

	public AudioPromptDialog(Context context)
	{
		// Saving the context in instance (won't hook up anything here)
		this.thiscon = context;
		
		// Hooking up for any audio-model change notifications
		AudioInfo2.getInstance().addListener(this);
	}
	
	public void dismissDialog()
	{
		// Calling this twice, or after a button already cleared the field, does nothing.
		if (dialog != null)
		{
			DialogManager.getInstance().dismiss(dialog);
			dialog = null;
		}
	}
	
	public boolean isDialogShowing()
	{
		return (dialog != null);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
        switch (keyCode) 
        {
        case KeyEvent.KEYCODE_SEARCH:
    		// Consumes the search key so it has no effect while the prompt is up.
    		return true;

        case KeyEvent.KEYCODE_BACK:
            if (muteOnDismiss)
            {
                IVoiceModel vm = VoiceModel.getInstance();
                vm.setMuted(true);
            }
        	
            this.dialog = null;
    		break;
            
        }
        
        // Returning false leaves the key to the dialog's default handling, so back still closes
        // it.
        return false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			if (muteOnDismiss)
			{
			    VoiceModel.getInstance().setMuted(false);
			}
		    this.dialog = null;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// Mutes regardless of muteOnDismiss, unlike the positive button and the back key.
			VoiceModel.getInstance().setMuted(true);
			this.dialog = null;
		    break;
		case DialogInterface.BUTTON_NEUTRAL:
			this.dialog = null;
			break;
		default:
			Logger2.error("Unexpectedly reached default switch statement case.", new Exception());
			break;
		}
	}

	@Override
    public void onAudioInfoChanged()
    {
		// Dismiss the prompt once VoIP is no longer available.
		if (AudioInfo2.getInstance().isVoipAvailable() == false)
		{
			this.dismissDialog();
		}
    }
}
