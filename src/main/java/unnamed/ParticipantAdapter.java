/*
 * Renders the participant list. Each row shows a name, a comma-joined role line and an audio icon
 * chosen from connection mode and mute state. notifyDataSetChanged sorts the backing list by
 * Participant's natural order before refreshing, so refreshes from addParticipant are sorted too.
 * Rows are recycled through a ViewHolder tag unless the screen orientation has changed since the
 * row was built.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.Participant.MuteState;

/**
 * List adapter showing the meeting participants with their roles and audio state.
 */
public class ParticipantAdapter extends ArrayAdapter<Participant> {
	
	private LayoutInflater inflater;
	private Context        context;
	/**
	 * The same list handed to the ArrayAdapter superclass, so sorting it in notifyDataSetChanged
	 * reorders what the adapter shows.
	 */
	private ArrayList<Participant>  participants;
	
	public ParticipantAdapter(Context myContext, ArrayList<Participant> parts) {
		
		super(myContext, R.layout.participant , parts);
		context = myContext;
		participants = parts;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	class ViewHolder {
		/**
		 * The orientation the row was inflated in, so a row built in portrait is not reused in
		 * landscape.
		 */
		int orientation;
		ImageView icon;
		TextView  nameView;
		TextView  roleView;

		private ViewHolder() {}
	}
	
	@Override
	public void notifyDataSetChanged() {
	
		Collections.sort(participants);	
		super.notifyDataSetChanged();
	}
	
	/**
	 * Create a view for the given participant
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		int orientation = context.getResources().getConfiguration().orientation;
		
		// A recycled view is reused only if it was built in the current orientation; otherwise a
		// fresh row is inflated and tagged with its holder.
		if (convertView == null || orientation != ((ViewHolder)convertView.getTag()).orientation) {
			
			convertView = inflater.inflate(R.layout.participant , null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ParticipantAudioIcon);
			holder.nameView = (TextView) convertView.findViewById(R.id.ParticipantName);
			holder.roleView = (TextView) convertView.findViewById(R.id.ParticipantRole);
			holder.orientation = orientation;
			convertView.setTag(holder);
		}
		
		holder = (ViewHolder)convertView.getTag();
		Participant participant = getItem(position);
		
		// Without a participant or a local user, the row is returned as it is.
		if (participant == null || ParticipantModel.getInstance().getMe() == null)
			return convertView;
		
		String role = "";
		
		// Builds the role line. For example, an organizer who is presenting and is the local user
		// gets the organizer, presenter and me strings joined by ", ". Roles other than organizer
		// and panelist add nothing.
		switch (participant.getRole()) {
			
			case eOrganizer:
				role += context.getString(R.string.organizer_role_string); break;
			case ePanelist:
				role += context.getString(R.string.panelist_role_string); break;
		}
		
		if (participant.isPresenter()) {
			
			if (role.length() > 0) {
				
				role += ", ";	
			}
			
			role += context.getString(R.string.presenter_role_string);	
		}
		
		if (participant.isMe()) {
			
			if (role.length() > 0) {
				
				role += ", ";	
			}
			
			role +=context.getString(R.string.attendee_me);
		}
		
		// Visibility is decided before the landscape wrap, so an empty role that becomes "()" on a
		// phone in landscape stays hidden.
		if (role.length() > 0) {
			
			holder.roleView.setVisibility(View.VISIBLE);
		} else {
			
			holder.roleView.setVisibility(View.GONE);
		}
		
		if (holder.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			if (!AppContext.getInstance().isTablet()) {
				role = "(" + role+ ")";
			}
		}
		
		// Idle presence takes precedence over presenter styling.
		if (participant.getPresence() == Participant.PresenceState.eIdle) {
			
			holder.nameView.setTextAppearance(context, R.style.AttendeeList_AttendeeNameOfflineTextStyle);
			holder.roleView.setTextAppearance(context, R.style.AttendeeList_AttendeeRoleOfflineTextStyle);	
		} else if (participant.isPresenter()) {
			
			holder.nameView.setTextAppearance(context, R.style.AttendeeList_PresenterNameTextStyle);
			holder.roleView.setTextAppearance(context, R.style.AttendeeList_PresenterRoleTextStyle);	
		} else {
			
			holder.nameView.setTextAppearance(context, R.style.AttendeeList_AttendeeNameTextStyle);
			holder.roleView.setTextAppearance(context, R.style.AttendeeList_AttendeeRoleTextStyle);			
		}
		
		holder.nameView.setText(participant.getName());
		holder.roleView.setText(role);
		holder.icon.setVisibility(View.VISIBLE);
		
		boolean iAmOrganizer = ParticipantModel.getInstance().getMe().isOrganizer();
		
		Participant.MuteState muteState = participant.getMuteState();

		// In a webinar, plain attendees other than the local user get no audio icon.
		if (MeetingModelImpl.getInstance().getMeetingInfo().isWebinar() && 
			!participant.isOrganizer() && !participant.isPresenter() &&
			participant.getRole() != Participant.Role.ePanelist &&
			!participant.isMe())
		{
			holder.icon.setVisibility(View.INVISIBLE);
		} else {
			
			Participant.ConnectionMode connectionMode = participant.getConnectionMode();

			// VoIP and PSTN follow one rule. Forced mute, or the local user self-muted, shows the
			// force-muted icon. Unmuted shows the unmuted icon, and so does any other participant
			// when the local user is not organizer. Example: another participant who is self-muted
			// appears unmuted to a non-organizer but with the self-muted icon to an organizer.
			switch (connectionMode) {
				case eModeVoip:
					if (muteState == MuteState.eForced ||
							(muteState == MuteState.eSelf && participant.isMe())) {

						holder.icon.setImageResource(R.drawable.icon_voip_connected_force_muted);

					} else if (muteState == MuteState.eUnmuted || !participant.isMe() && !iAmOrganizer) {	
						holder.icon.setImageResource(R.drawable.icon_voip_connected_unmuted);
					} else {

						if (muteState == MuteState.eSelf) {
							holder.icon.setImageResource(R.drawable.icon_voip_connected_self_muted);
						}
					}
					break;

				case eModePstn:
					if (muteState == MuteState.eForced || 
							(muteState == MuteState.eSelf && participant.isMe())) {

						holder.icon.setImageResource(R.drawable.icon_pstn_connected_force_muted);
					} else if (muteState == MuteState.eUnmuted || !participant.isMe() && !iAmOrganizer) {
						holder.icon.setImageResource(R.drawable.icon_pstn_connected_unmuted);
					} else {

						if (muteState == MuteState.eSelf) {
							holder.icon.setImageResource(R.drawable.icon_pstn_connected_self_muted);
						}
					}
					break;

				case eModePstnWaiting:
					if (muteState == MuteState.eUnmuted) {
						holder.icon.setImageResource(R.drawable.icon_pstn_nopin_unmuted);
					} else {
						holder.icon.setImageResource(R.drawable.icon_pstn_nopin_unmuted);
					}
					break;
				// Any other connection mode hides the icon.
				default:
					holder.icon.setVisibility(View.INVISIBLE);
					break;
			}
		}
						
		return convertView;
	}
	
	/**
	 * contains compares with equals. A duplicate is not added again; the list is only re-sorted
	 * and refreshed.
	 */
	public void addParticipant(Participant p) {
		
		if (!participants.contains(p)) {
			
			super.add(p);
		} else {
			
			//resort
			this.notifyDataSetChanged();
		}
		
		
	}
}
