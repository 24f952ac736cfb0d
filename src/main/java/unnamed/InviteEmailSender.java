/*
 * Builds an invitation email for a meeting and hands it to the system chooser. The two
 * constructors differ in where meeting and audio details come from; the list-item one may leave
 * audio details null. sendInvite then either sends at once, or shows a spinner and asks the
 * meeting service for the meeting; ResponseHandler stores the reply's audio details and calls
 * sendInvite again, which now takes the email path. buildEmailBody strings together the date, the
 * join line, audio instructions, phone numbers, the dashed meeting ID and closing text.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.citrix.saas.revuu.R;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class InviteEmailSender
{
	private Context context;
	private SessionSettings meeting;
	private AudioSettings audioSettings;
	
	private ProgressDialog progressDialog;
	private Activity activity;
	
	/**
	 * Static and shared by all instances; it must be injected before sendInvite or buildJoinLine
	 * runs, since both read its auth token.
	 */
	@Inject private static MeetingSession sessionService;
	
	/**
	 * Uses the meeting currently held by MeetingModelImpl. If its audio info has no type yet, the
	 * voip, pstn and private flags are derived from the phone's audio mode, and eHybrid sets both
	 * voip and pstn.
	 */
	public InviteEmailSender()
	{
		this.context = AppContext.getInstance().getContext();
		this.meeting = MeetingModelImpl.getInstance().getMeetingInfo();
		this.audioSettings = MeetingModelImpl.getInstance().getAudioInfo();
	
		if (this.audioSettings.getAudioType() != null)
		{
			return;
		}
		
		// All three flags are cleared first so only the current mode's flags end up true; a mode
		// the switch does not list leaves all three false.
		this.audioSettings.setVoip(false);
		this.audioSettings.setPstn(false);
		this.audioSettings.setPrivate(false);
		switch (AudioInfo2.getInstance().getAudioMode())
		{
	        case eVoip:
	        	this.audioSettings.setVoip(true);
	            break;
	        case ePstn:
	        	this.audioSettings.setPstn(true);
	            break;
	        case eHybrid:
	        	this.audioSettings.setVoip(true);
	        	this.audioSettings.setPstn(true);
	            break;
	        case eCustom:
	        	this.audioSettings.setPrivate(true);
	            break;
		}
	}
	
	public InviteEmailSender(Activity activity, MeetingListItem myMeetingsItem)
	{
		this.activity = activity;
		this.context = AppContext.getInstance().getContext();
		this.meeting = myMeetingsItem.getMeetingInfo();
		this.audioSettings = myMeetingsItem.getAudioInfo();
	}
	
	public void sendInvite()
	{
		// Audio details are unknown, so they are fetched; the reply handler re-enters this method
		// once they are stored.
		if (this.audioSettings == null)
		{
    		progressDialog = new ProgressDialog(activity);  
    		progressDialog.setMessage(activity.getString(R.string.InviteEmailProgressDialogMessage));  
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		// ResponseHandler dismisses this spinner and ignores any reply that arrives after it
    		// has stopped showing.
    		DialogManager.getInstance().enqueue(progressDialog, DialogManager.PRIORITY_HIGHEST, activity);
    		
    		MeetingRequestApi service = MeetingServiceImpl.getInstance();
    		service.getMeeting(sessionService.getAuthToken(), this.meeting.getMeetingId().toString(), new ResponseHandler());
		}
		else
		{
			String message = buildEmailBody();
			// The subject defaults to the MeetNow text and is replaced by the meeting's own
			// subject only when that is non-null and non-empty.
			String subject = String.format(this.context.getString(R.string.EmailSubject), this.context.getString(R.string.MeetNow));
			String strMeetingTitle = this.meeting.getSubject();
			if (strMeetingTitle != null && !strMeetingTitle.equals(""))
			{  
				subject = String.format(this.context.getString(R.string.EmailSubject), strMeetingTitle);
			}
			
			Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts("mailto","", null));
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			String title = this.context.getString(R.string.InviteOthers);
			Intent chooserIntent = Intent.createChooser(emailIntent, title);
			// Required because the chooser is started from the stored context rather than from an
			// Activity.
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(chooserIntent);
		}
	}

	private String buildEmailBody()
	{
		String strAccessCode = this.audioSettings.getAccessCode();
		StringBuilder msgBody = new StringBuilder();
		msgBody.append(this.context.getString(R.string.EmailMessage1));
		// The date line appears only for one-off scheduled meetings; a null start time adds
		// nothing before the period.
		if (!this.meeting.isRecurring() && !this.meeting.isImpromptu())
		{
			Date meetingStartTime = this.meeting.getStartTime();  
			msgBody.append(meetingStartTime != null ? ", " + DateFormatUtils.formatDate(meetingStartTime) + " " + this.context.getString(R.string.At) + " " + DateFormatUtils.formatTime(meetingStartTime) + " " + DateFormatUtils.getTimeZoneName() : ""); 
		}

		msgBody.append(".");
		msgBody.append(System.getProperty("line.separator"));
		msgBody.append(buildJoinLine());
		
		// The checks run in order, so a PSTN meeting never gets the VoIP text; a meeting with none
		// of the three flags, or a private one with an empty message, gets no audio paragraph.
		if (this.audioSettings.isPstn())
		{
			if (this.audioSettings.isHybrid())
			{
				msgBody.append(System.getProperty("line.separator"));
				msgBody.append(this.context.getString(R.string.EmailMessage2_Hybrid));
			}
			else
			{
				msgBody.append(System.getProperty("line.separator"));
				msgBody.append(this.context.getString(R.string.EmailMessage2_PSTN_Custom));
			}

			msgBody.append(System.getProperty("line.separator"));
			msgBody.append(System.getProperty("line.separator"));
			msgBody.append(buildPhoneNumbers());
			
			msgBody.append(System.getProperty("line.separator"));
			msgBody.append(String.format(this.context.getString(R.string.AccessCode), strAccessCode));
			msgBody.append(System.getProperty("line.separator"));
			msgBody.append(this.context.getString(R.string.AudioPIN));
		}
		else if (this.audioSettings.isVoip()) 
		{
			msgBody.append(System.getProperty("line.separator"));
			msgBody.append(this.context.getString(R.string.EmailMessage2_VoIP));
		} 
		else if (this.audioSettings.isPrivate() && !TextUtils.isEmpty(this.audioSettings.getPrivateMessage())) 
		{
			msgBody.append(System.getProperty("line.separator"));
			msgBody.append(this.context.getString(R.string.EmailMessage2_PSTN_Custom));
			msgBody.append(System.getProperty("line.separator"));
			msgBody.append(this.audioSettings.getPrivateMessage());			
		} 

		msgBody.append(System.getProperty("line.separator"));
		msgBody.append(System.getProperty("line.separator"));
		// For example, meeting ID 123456789 becomes 123-456-789.
		String strMeetingID = formatMeetingId(Long.toString(this.meeting.getMeetingId()));
		msgBody.append(String.format(this.context.getString(R.string.MeetingID), strMeetingID));
		msgBody.append(System.getProperty("line.separator"));
		msgBody.append(System.getProperty("line.separator"));
		msgBody.append(this.context.getString(R.string.G2MRegistered));
		msgBody.append("\u00AE");
		msgBody.append(System.getProperty("line.separator"));
		msgBody.append(this.context.getString(R.string.G2MTM));
		msgBody.append("\u00AE");		
		
		msgBody.append(System.getProperty("line.separator"));
		msgBody.append(System.getProperty("line.separator"));
		msgBody.append(this.context.getString(R.string.EmailJoinMessage));

		return msgBody.toString();
	}

	private String buildPhoneNumbers()
	{
		String strPhoneNumbers = "";
		List<com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber> phoneNumbers = this.audioSettings.getPhoneNumbers();
		// Sorts the returned list in place by PhoneNumber's natural ordering before the lines are
		// written.
		Collections.sort(phoneNumbers);
		for (com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber phoneNumber : phoneNumbers)
		{
			String country = phoneNumber.getCountryDisplayName();
			// Entries with an empty country name are left out; a country of "default" in any case
			// gets the Dial label instead, for example the Dial text followed by the number.
			if (!TextUtils.isEmpty(country))
			{
				if (country.equalsIgnoreCase("default"))
				{
					strPhoneNumbers += this.context.getString(R.string.Dial) + phoneNumber.getNumber() + "\n";
				}
				else
				{
					strPhoneNumbers += country + ": " + phoneNumber.getNumber() + "\n";	
				}
			}
		}

		return strPhoneNumbers;
	}
	
	/**
	 * An override from UserRoleManager (the meeting in progress) takes precedence over the account.
	 * Global meetings join on the meeting service's host, legacy ones on the broker's. The result
	 * is the URL, then joinString, then the ID, then a newline.
	 */
	private String buildJoinLine()
	{
    	String strJoinURL = "";
    	Long meetingID = this.meeting.getMeetingId();
    	if (UserRoleManager.getInstance().hasJoinUrlOverride())
    	{
    		// With an override present, only usePrimaryJoinUrl decides the host, and the token
    		// state is not checked.
    		if (UserRoleManager.getInstance().usePrimaryJoinUrl())
    		{
    			strJoinURL = ServiceUrls.getInstance().getGlobalMeetingUrl();
    		}
    		else
    		{
    			strJoinURL = ServiceUrls.getInstance().getBrokerUrl();
    		}
    	}
    	else
    	{
    		// Without an override, an unexpired auth token selects the global meeting host and an
    		// expired one the broker host.
    		if (!sessionService.getAuthToken().isExpired())
    		{
    			strJoinURL = ServiceUrls.getInstance().getGlobalMeetingUrl();
    		}
    		else
    		{
    			strJoinURL = ServiceUrls.getInstance().getBrokerUrl();
    		}
    	}
		
		return strJoinURL + this.context.getResources().getString(R.string.joinString) + meetingID + "\n";
	}
	
	/**
	 * Inserts at 3 and then at 7, where the second index already counts the first dash: 123456789
	 * gives 123-456789 and then 123-456-789. Inputs shorter than six characters throw.
	 */
	private String formatMeetingId(String strMeetingID)
	{
		StringBuffer sb = new StringBuffer(strMeetingID);
		sb.insert(3, '-');
		sb.insert(7, '-');

		return sb.toString();
	}
	
	/**
	 * Handles the getMeeting reply for the path that fetches audio details.
	 */
	class ResponseHandler implements ServiceResponseListener
	{
		private ResponseHandler()
		{
		}

		@Override
		public void onResponse(int nResponseCode, Object responseObject)
		{
			// A reply is dropped when the spinner was never created or is no longer showing.
			if (null == InviteEmailSender.this.progressDialog || !InviteEmailSender.this.progressDialog.isShowing())
			{
				return;
			}

			InviteEmailSender.this.progressDialog.dismiss();
    		switch (nResponseCode)
    		{
	            // Code 1 is success: the reply's audio details replace the null ones, so the
	            // recursive sendInvite now builds and sends the email.
	            case 1:
	            	MeetingListItem listItemResponse = (MeetingListItem)responseObject;
	            	InviteEmailSender.this.audioSettings = listItemResponse.getAudioInfo();
	            	sendInvite();
	            	break;
	            	
	            default:
	            	int nErrorMessage = R.string.Unexpected_error_try_again;
	            	// 0 maps to session expired and 3 to meeting missing; any other code shows the
	            	// generic error, after the meetings list is reloaded.
	            	if (0 == nResponseCode)
	            	{
	            		nErrorMessage = R.string.StartMeeting_SessionExpired;
	            	}
	            	else if (3 == nResponseCode)
	            	{
	            		nErrorMessage = R.string.Meeting_Does_Not_Exist;
	            	}
	            	
	            	InviteEmailSender.sessionService.loadMyMeetings();
	            	AlertDialog.Builder dialog = DialogHelper.buildDialogFromIds(InviteEmailSender.this.activity, 5, null, R.string.UnableToSendEmailTitle, nErrorMessage);
	            	DialogManager.getInstance().showDialog(dialog, InviteEmailSender.this.activity);
	            	break;
    		}	
		}
	}
}
