/*
 * Shows the meeting's participants in a list under a count header and offers actions on each
 * participant through a context menu. onCreateView fills the adapter from ParticipantModel,
 * leaving out gone participants, and registers with AttendeeListModel for participant and
 * view-state callbacks, which onDestroyView removes. Tapping a row opens the context menu.
 * onCreateContextMenu decides which items are visible and records selectedParticipant, pendingMute
 * and unmuteBlocked; onContextItemSelected and the three dialog listeners later read these fields.
 * Participant changes arrive through onParticipantChanged and are applied on the UI thread,
 * updating both the adapter and the header count.
 */
package com.seltaren.android.presentation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.gotomeeting.models.IVoiceModel;

import java.util.ArrayList;
import java.util.Collections;

import roboguice.fragment.RoboFragment;

import unnamed.ParticipantAdapter;
import unnamed.InviteEmailSender;
import unnamed.DialogHelper;
import unnamed.ClipboardHelper;
import unnamed.DialogManager;
import unnamed.AttendeeListModel;
import unnamed.MeetingStateProvider;
import unnamed.Participant;
import unnamed.Participant.ConnectionMode;
import unnamed.Participant.MuteState;
import unnamed.Participant.PresenceState;
import unnamed.ParticipantModel;
import unnamed.VoiceModel;
import unnamed.Logger2;

public class AttendeeListFragment extends RoboFragment implements View.OnClickListener, View.OnTouchListener,
			AdapterView.OnItemClickListener, MeetingStateProvider.ParticipantListener, MeetingStateProvider.ViewStateListener
{
	private ListView participantList;
	private TextView headerText;
	private ImageButton inviteButton;
	/**
	 * Holds the displayed participants; the header count is always read from its getCount, so the
	 * header and the list stay in step.
	 */
	private ParticipantAdapter adapter;
	
	// Transient value - used to hold selected participant for a context-menu selection.
	private Participant selectedParticipant;
	// Transient value - mute state to apply when the 'Mute'/'Unmute' menu option is selected.
	private boolean pendingMute;
	// Transient value - true when the 'Unmute' option is shown to a force-muted non-organizer me.
	private boolean unmuteBlocked;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View theView = inflater.inflate(R.layout.attendeelist, container, false);
		
		headerText = (TextView) theView.findViewById(R.id.AttendeeListHeaderText);
		theView.findViewById(R.id.AttendeeListHeaderLayout).setOnTouchListener(this);
		
		inviteButton = (ImageButton) theView.findViewById(R.id.AttendeeListInviteButton);
		inviteButton.setOnClickListener(this);

        G2MApplication.MeetingStage meetingStage = G2MApplication.launcherActivity.getAppState();
        if(meetingStage == G2MApplication.MeetingStage.Hallway || !ParticipantModel.getInstance().getMe().isOrganizer()) {
        	inviteButton.setVisibility(View.GONE);
        }
		
		participantList = (ListView) theView.findViewById(R.id.AttendeeListParticipantList);
		
		ArrayList<Participant> participants = new ArrayList<Participant>();
		
		// Every participant whose state is not eGone is kept, including eUninitialized ones, which
		// onParticipantChanged would not add.
		for (Participant p : ParticipantModel.getInstance().getParticipants()) {
			if(p.getPresence() != PresenceState.eGone) participants.add(p);
		}
		
		// Sorted by Participant's own natural ordering before being handed to the adapter.
		Collections.sort(participants);
		
		adapter = new ParticipantAdapter(getActivity(), participants);
		participantList.setAdapter(adapter);
		participantList.setOnItemClickListener(this);

		// The header shows the initial count, e.g. four non-gone participants format the header
		// string with 4.
		headerText.setText(String.format(getString(R.string.attendee_list_header_string), adapter.getCount()));
		
		// These registrations are undone in onDestroyView, so the model stops calling into this
		// fragment once its views are gone.
		AttendeeListModel.getInstance().addParticipantListener(this);
		AttendeeListModel.getInstance().addViewStateListener(this);
		// Registering the list lets onItemClick open the same context menu that a long press
		// would.
		registerForContextMenu(participantList);
		
		return theView;
	}
	
	public void onDestroyView()
	{
		super.onDestroyView();
		
		AttendeeListModel.getInstance().removeParticipantListener(this);
		AttendeeListModel.getInstance().removeViewStateListener(this);
	}

	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.AttendeeListInviteButton:
			InviteEmailSender sender = new InviteEmailSender();
			sender.sendInvite();
			break;
		}
	}

	/**
	 * Returning true consumes every touch on the header layout, so touches there never reach the
	 * views underneath.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
    	// Only a row still attached to a parent opens the context menu for that row.
    	if(view.getParent() != null)
    	{
    		getActivity().openContextMenu(view);
    	}
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu info's position selects the participant in adapter order.
        Participant member = adapter.getItem(info.position);
    	if (member == null) {
    		Logger2.error("Unable to get participant for the given location.");
    	} else {
    		selectedParticipant = member;
    		// Cleared on every menu build, so a blocked state from an earlier menu cannot carry
    		// into this one.
    		unmuteBlocked = false;
            // Validate current user/participant condition(s).
    		boolean bIamOrganizer = ParticipantModel.getInstance().getMe().isOrganizer();
    		boolean bParticipantSupportsOrganizer = selectedParticipant.canBeOrganizer();
    		boolean bParticipantSupportsPresenter = selectedParticipant.canBePresenter();
    		boolean bParticipantIsOrganizer = ParticipantModel.getInstance().isOrganizer(selectedParticipant.getId());
    		boolean bParticipantIsActive = (selectedParticipant.getPresence() == PresenceState.eActive);
    		boolean bParticipantHasValidEmail = !TextUtils.isEmpty(selectedParticipant.getEmail());

    		// Show menu only if participant is active and current user is the 'organizer',
    		//  or participant email is valid, or the participant is me.
    		if( (bParticipantIsActive && bIamOrganizer) 
    			|| bParticipantHasValidEmail
    			|| member.isMe() ) {
	    		
	            menu.setHeaderTitle(selectedParticipant.getName());
	            MenuInflater menuInflater = getActivity().getMenuInflater();
	            menuInflater.inflate(R.menu.attendee_options, menu);

	            // Show MuteUser menu item only if voice is connected and participant's
	            //  connection mode is neither 'none' nor 'PSTN waiting'.
	            if (VoiceModel.getInstance().getConnectionState() != IVoiceModel.ConnectionState.CONNECTED 
	            	|| selectedParticipant.getConnectionMode() == ConnectionMode.eModeNone
	            	|| selectedParticipant.getConnectionMode() == ConnectionMode.eModePstnWaiting  
	            	) {	            	
	            	menu.findItem(R.id.MuteUser).setVisible(false);
	            } else {
	            	// Handle Mute/Unmute menu-item text.
	            	if( (member.getMuteState() == MuteState.eUnmuted) ||  
	            		(!member.isMe() && member.getMuteState() == MuteState.eSelf)
	            	) {
	            		// Un-muted or everyone-else (when-i'm self-muted) state -> 'Mute'.
		                menu.findItem(R.id.MuteUser).setTitle(
		            		String.format(getString(R.string.MuteUser), 
		            		member.isMe() ? getString(R.string.attendee_me) : member.getName()));
		                pendingMute = true;
		            } else if( (member.getMuteState() == MuteState.eForced) || 
		            		   (member.isMe() && member.getMuteState() == MuteState.eSelf)
		            ) {
		            	// Forced or self (when-i'm self-muted) state -> 'Unmute'.
		            	menu.findItem(R.id.MuteUser).setTitle(
	            		    String.format(getString(R.string.UnmuteUser),
	            		    member.isMe() ? getString(R.string.attendee_me) : member.getName()));
		            	pendingMute = false;
		            } else {
		            	// Default - don't show menu-item.
	            		menu.findItem(R.id.MuteUser).setVisible(false);
		            }
	            }
                       
	            // If me is organizer (enable/disable)...
	            if(bIamOrganizer && bParticipantIsActive) {
	            	// Add support for make-organizer/presenter if participant is audio/video allowed
	            	//  and not already organizer/presenter themselves.
	            	if(!bParticipantSupportsOrganizer || bParticipantIsOrganizer) {
	            		menu.findItem(R.id.MakeOrganizer).setVisible(false);
	            	}
	            	
	            	if (!bParticipantSupportsPresenter || selectedParticipant.isPresenter()) {
	                	menu.findItem(R.id.MakePresenter).setVisible(false);
	            	}
	            } else {
	            	// Mute option only for me; if I am force-muted it only explains why unmute is blocked.
	            	if(!member.isMe()) {
                		menu.findItem(R.id.MuteUser).setVisible(false);
	            	} else if(member.getMuteState() == MuteState.eForced) {
	            		// Kept selectable rather than hidden, so that selecting it shows the "unmute not
	            		// possible" dialog in onContextItemSelected.
	            		unmuteBlocked = true;
	            	}
	            	// Don't show organizer, presenter options if I'm non-organizer.
	            	menu.findItem(R.id.MakeOrganizer).setVisible(false);
	        		menu.findItem(R.id.MakePresenter).setVisible(false);   
	            	// Don't allow dismiss if I'm non-organizer.
	        		menu.findItem(R.id.DismissAttendee).setVisible(false);
	            }
	        
	           	// Do not show Dismiss button for "Me".
	            if (member.isMe())
	            {
					menu.findItem(R.id.DismissAttendee).setVisible(false);
	            }
	            
	            // Without an email there is nothing to copy, so CopyEmail is hidden.
	            if(!bParticipantHasValidEmail) {
					menu.findItem(R.id.CopyEmail).setVisible(false);
	            }
    		}
    	}
    }

    /**
     * Acts on the item chosen from the menu built above, using the fields recorded then; items
     * outside GroupAttendee, or a missing selectedParticipant, fall back to the default handling.
     */
    public boolean onContextItemSelected(MenuItem item) 
    {
    	boolean bHandled = false;
    	
    	if (item.getGroupId() != R.id.GroupAttendee) {
    		bHandled = super.onContextItemSelected(item);
    	} else {
    		// The menu is closed before any action, so the dialog queued below is not shown on top
    		// of it.
    		getActivity().closeContextMenu();
    		
    		if (selectedParticipant == null) {
    			bHandled = super.onContextItemSelected(item);
    		} else {
	            AlertDialog.Builder alertBuilder = null;
	            
	    		switch(item.getItemId()) {
		            // Cancel clears the selection and consumes the item without opening a dialog.
		            case R.id.Cancel:
		            	selectedParticipant = null;
		            	return true;
		
		            case R.id.MuteUser:
				        // Blocked item (I am force-muted): show a hint that unmuting is not possible.
				        if(unmuteBlocked) {		
				            alertBuilder = DialogHelper.buildDialogFromIds(
				            	getActivity(), 3, null, 
				            	R.string.Unmute_Not_Possible_Title, R.string.Unmute_Not_Possible);
				        } else {
				        	if(selectedParticipant.getMuteState() == MuteState.eForced ||
				        	   !selectedParticipant.isMe()) {		
				        		// Handle forced mute-state for VOIP connection.
				        		if(selectedParticipant.getVoipConnectionId() != 0) {
				        			VoiceModel.getInstance().forceMute(
				        				pendingMute, 
				        				selectedParticipant.getVoipConnectionId());
				        		}
				        		// Handle forced mute-state for PSTN (telephony) connection.
				        		if(selectedParticipant.getPstnConnectionId() != 0) {
				        			VoiceModel.getInstance().forceMute(
				        				pendingMute, 
				        				selectedParticipant.getPstnConnectionId());
				        		}
				        		
				        		// Also toggle my own mute state.
				        		if(selectedParticipant.isMe()) {
				        			VoiceModel.getInstance().setMuted(pendingMute);
				        		}
					        } else {
		        			    // Me, not force-muted: only the local mute state is changed, to
		        			    // pendingMute.
		        			    VoiceModel.getInstance().setMuted(pendingMute);
		        		    }
		        	        // Returns before the dialog queue. Only the blocked-item path falls
		        	        // through to break with a dialog.
		        	        return true;
		        	    }
		                break;

		            // The confirm dialogs do not act themselves; their listeners read
		            // selectedParticipant when the button is pressed, so it must still hold this
		            // participant then.
		            case R.id.MakeOrganizer:
		            	alertBuilder = DialogHelper.buildTwoButtonDialogWithTitleId(getActivity(),
		            		2, 
		            		R.string.make_organizer_button, 
		            		new MakeOrganizerListener(), 
		            		R.string.are_you_sure,
		            		String.format(getString(R.string.make_organizer_dialog_msg), 
		            	    selectedParticipant.getName()));
		                break;
		
		            case R.id.MakePresenter:
		            	alertBuilder = DialogHelper.buildTwoButtonDialogWithTitleId(getActivity(),
		            		2,
		            		R.string.make_presenter_button,
		            	    new MakePresenterListener(),
		                	R.string.are_you_sure,
	                	    String.format(getString(R.string.make_presenter_dialog_msg), 
            	            selectedParticipant.getName()));
		                break;
		
		            case R.id.DismissAttendee:
		            	alertBuilder = DialogHelper.buildTwoButtonDialogWithTitleId(getActivity(),
		            		2,
		            		R.string.dismiss_attendee_button,
		            	    new DismissDialogListener(),
		                	R.string.are_you_sure,
	                	    String.format(getString(R.string.dismiss_attendee_dialog_msg), 
	                	    selectedParticipant.getName()));
		                break;
		        
		            case R.id.CopyEmail:
		            	// Copying the email needs no confirmation, so it returns true without
		            	// queuing a dialog.
		            	ClipboardHelper clipboardHelper = new ClipboardHelper(getActivity());
		            	clipboardHelper.copyToClipboard(getString(R.string.copy_email), 
		            		selectedParticipant.getEmail());
		            	Toast.makeText(getActivity(), R.string.EmailCopied, Toast.LENGTH_SHORT).show();
		            	return true;
		        
		            default:
		            	return super.onContextItemSelected(item);
	    		}
	    		
	    		// If any alert-prompts are created - enqueue for display.
	    		if(alertBuilder != null) {
	    			// Dialogs go through the DialogManager queue rather than being shown directly.
	    			DialogManager.getInstance().enqueueDefault(alertBuilder.create(), getActivity());
	    			bHandled = true;
	    		} else {
	    			bHandled = super.onContextItemSelected(item);
	    		}
    		}
    	}
		
    	return bHandled;
	}
    
    /**
     * Positive button makes the currently selected participant organizer; negative only dismisses.
     * The private constructor is still usable from the enclosing fragment.
     */
    class MakeOrganizerListener implements DialogInterface.OnClickListener {
		private MakeOrganizerListener() {
			super();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {	
			case DialogInterface.BUTTON_POSITIVE:
				AttendeeListModel.getInstance().makeOrganizer(
	    			selectedParticipant.getId());
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
    }
    
    /**
     * Same pattern as MakeOrganizerListener, but calls makePresenter for the selected participant.
     */
    class MakePresenterListener implements DialogInterface.OnClickListener {
		private MakePresenterListener() {
			super();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {	
			case DialogInterface.BUTTON_POSITIVE:
				AttendeeListModel.getInstance().makePresenter(
	    			selectedParticipant.getId());
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
    }
    
    /**
     * Same pattern again; the positive button removes the selected participant from the meeting
     * through the model.
     */
    class DismissDialogListener implements DialogInterface.OnClickListener {
		private DismissDialogListener() {
			super();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {	
			case DialogInterface.BUTTON_POSITIVE:
				AttendeeListModel.getInstance().removeParticipant(
	    			selectedParticipant.getId());
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
    }

	public void onParticipantChanged(final Participant p)
	{
		// The adapter and the header TextView are changed only inside this Runnable, which
		// runOnUiThread runs on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run()
			{
				PresenceState newState = p.getPresence();
				// eGone removes the row, eUninitialized changes nothing, and every other state
				// goes to addParticipant; the header is recounted in all three cases.
				if (newState == PresenceState.eGone)
				{
					adapter.remove(p);
				}
				else if (newState != PresenceState.eUninitialized)
				{
					adapter.addParticipant(p);
				}
				headerText.setText(String.format(getString(R.string.attendee_list_header_string), adapter.getCount()));
			}
		});
	}

	/**
	 * View-visibility callbacks need no action in this list.
	 */
	public void onVisibilityChanged(boolean newVisibility) {}
	
	public void onParticipantVisibilityChanged(int participantId, boolean newVisibility) {}

	public void onOrganizerChanged(boolean newCanViewValue)
	{
		// Only the true case is handled: the button is shown, and a false value leaves its
		// visibility as it is.
		if (newCanViewValue) {
			getActivity().runOnUiThread(new Runnable() {
				public void run()
				{
					inviteButton.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
