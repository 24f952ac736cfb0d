/*
 * Runs the global webinar join as a chain of asynchronous service calls driven by one
 * WebinarJoinSession. join builds the session from the registration model and calls runFlow, which
 * looks at what the session still lacks and either starts one step or ends the flow. On success
 * each step's callback stores its result or sets a check flag and re-enters runFlow. The flow ends
 * when a step or runFlow calls the caller's listener, with 1 after every step succeeds or another
 * code carrying the session, null or the service's object; several failures also record a join
 * error on the registration model.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Date;

public class WebinarJoinFlow
{
	/**
	 * If the model has no meeting id (null or empty per TextUtils.isEmpty) the webinar is looked
	 * up by key, otherwise by id; the missing one stays null until setWebinarInfo fills it from
	 * the server reply.
	 */
	public void join(WebinarRegistration joinSessionModel, ServiceResponseListener responseListener)
	{
		// Create info object to accumulate arguments needed through the flow
		WebinarJoinSession joinWebinarSession;
		String meetingId = joinSessionModel.getMeetingId();
		if (TextUtils.isEmpty(meetingId))
		{
			joinWebinarSession = new WebinarJoinSession(null, joinSessionModel.getWebinarKey());
		}
		else
		{
			joinWebinarSession = new WebinarJoinSession(joinSessionModel.getMeetingId(), null);
		}
		// The model must be attached before runFlow, because the session's email, user id, machine
		// id and source IP getters read it.
		joinWebinarSession.setJoinSessionModel(joinSessionModel);
		runFlow(joinWebinarSession, responseListener);
	}

	/**
	 * Each branch tests the first missing result in fixed order: webinar info, expiry,
	 * registration, audio, in-session state, machine registration, session info. Later steps read
	 * earlier results: isExpired and the in-session test need webinarInfo, and registerMachine
	 * needs the registrant stored by an approved registration check. Because every success
	 * callback re-enters here, a session holding everything falls through to the final branch and
	 * reports 1.
	 */
	private void runFlow(WebinarJoinSession joinWebinarSession, final ServiceResponseListener responseListener)
	{
		WebinarRequestApi webinarService = WebinarService.getInstance();
		if (joinWebinarSession.getWebinarInfo() == null)
		{	
			Logger2.debug("WebinarGlobalFlow: Getting Webinar basic info");
			fetchWebinarInfo(webinarService, joinWebinarSession, responseListener);
		}
		else if(!joinWebinarSession.isExpiredChecked())
		{
			checkExpired(joinWebinarSession,responseListener);
		}
		else if (!joinWebinarSession.isRegistrationChecked())
		{
			Logger2.debug("WebinarGlobalFlow: Checking if user is registered");
			checkRegistration(webinarService, joinWebinarSession, responseListener);
		}
		else if (joinWebinarSession.getAudioInfo() == null)
		{
			fetchAudioInfo(webinarService, joinWebinarSession, responseListener);
		}
		else if (!joinWebinarSession.getWebinarInfo().getInSession())
		{
			// A webinar not in session stops here with 4 and the session, after audio info is
			// fetched but before machine registration and session info, so those stay unset.
			responseListener.onResponse(4, joinWebinarSession);
		}
		else if (!joinWebinarSession.isDuplicateAttendeeChecked())
		{
			registerMachine(webinarService, joinWebinarSession, responseListener);
		}
		else if (joinWebinarSession.getSessionInfo() == null) 
		{
			fetchSessionInfo(webinarService, joinWebinarSession, responseListener);
		}
		else
		{
			responseListener.onResponse(1, joinWebinarSession);
		}
	}

	/**
	 * Code 1 stores the info and re-enters the flow; 7, the service's code for a 404, is passed on
	 * with a null object; any other code is passed on with whatever object the service supplied.
	 */
	private void fetchWebinarInfo(final WebinarRequestApi webinarService, final WebinarJoinSession joinWebinarSession, final ServiceResponseListener responseListener)
	{
		ServiceResponseListener serviceResponseListener = new ServiceResponseListener() 
		{
			@Override
			public void onResponse(int responseCode, Object responseObject)
			{
				switch (responseCode)
				{
				case 1:
					joinWebinarSession.setWebinarInfo((WebinarInfo) responseObject);
					runFlow(joinWebinarSession, responseListener);
					break;
				case 7:
					responseListener.onResponse(responseCode, null);
					break;
				default:
					responseListener.onResponse(responseCode, responseObject);
					break;
				}
			}
		};
		// The id is used when known; join leaves it null only when the model had no meeting id.
		if (joinWebinarSession.getWebinarId() != null)
		{
			webinarService.getWebinarInfoById(joinWebinarSession.getWebinarId(), serviceResponseListener);
		}
		else
		{
			webinarService.getWebinarInfoByKey(joinWebinarSession.getWebinarKey(), serviceResponseListener);
		}
		
	}

	/**
	 * Synchronous step: an expired webinar gets the WebinarExpired join error and ends with 19;
	 * otherwise the flag is set so the next runFlow pass moves on to the registration check.
	 */
	private void checkExpired(WebinarJoinSession joinWebinarSession, ServiceResponseListener responseListener)
	{
		if (joinWebinarSession.isExpired())
		{
			joinWebinarSession.getJoinSessionModel().addJoinError(WebinarRegistration.WebinarJoinError.WebinarExpired);
			responseListener.onResponse(19, joinWebinarSession);
		}
		else
		{
			joinWebinarSession.setExpiredChecked(true);
			runFlow(joinWebinarSession, responseListener);
		}
	}
	
	/**
	 * Only status APPROVED continues, storing the registrant that registerMachine later needs.
	 * WAITING ends with 17 and DENIED with 16, each after recording a join error; any other status
	 * is logged and ends with 2 and the session. Codes 15 and 16 come from the service's 404
	 * handling: an email lookup that finds nothing gives 15 (not registered), while a user-id
	 * lookup gives 16 and is recorded as denied.
	 */
	private void checkRegistration(final WebinarRequestApi webinarService, final WebinarJoinSession joinWebinarSession, final ServiceResponseListener responseListener)
	{
		ServiceResponseListener localResponseListener = new ServiceResponseListener() 
		{
			@Override
			public void onResponse(int responseCode, Object responseObject)
			{
				switch(responseCode) 
				{
				case 1:
					Registrant registrant = (Registrant)responseObject;
					if(registrant.getStatus().equals("APPROVED"))
					{
						joinWebinarSession.setRegistrationChecked(true);
						joinWebinarSession.setRegistrantDetails(registrant);
						runFlow(joinWebinarSession, responseListener);
					}
					else if(registrant.getStatus().equals("WAITING"))
					{
						joinWebinarSession.getJoinSessionModel().addJoinError(WebinarRegistration.WebinarJoinError.WebinarRegistrantRegistrationAwaitingApproval);
						responseListener.onResponse(17, joinWebinarSession);
					}
					else if(registrant.getStatus().equals("DENIED"))
					{
						joinWebinarSession.getJoinSessionModel().addJoinError(WebinarRegistration.WebinarJoinError.WebinarRegistrantRegistrationDenied);
						responseListener.onResponse(16, joinWebinarSession);
					}
					else
					{
						Logger2.error("Unexpected status for webinar registrant: ["+registrant.getStatus()+"]");
						responseListener.onResponse(2, joinWebinarSession);
					}
					break;
					
				case 15:
					joinWebinarSession.getJoinSessionModel().addJoinError(WebinarRegistration.WebinarJoinError.WebinarNotRegistered);
					responseListener.onResponse(15, joinWebinarSession);
					break;
				case 16:
					joinWebinarSession.getJoinSessionModel().addJoinError(WebinarRegistration.WebinarJoinError.WebinarRegistrantRegistrationDenied);
					responseListener.onResponse(16, joinWebinarSession);
					break;
				// Other codes are reported as 2 with the service's object, which
				// fetchRegistrantDetails sends as null on failure, so the caller gets no session.
				default:
					responseListener.onResponse(2, responseObject);
					break;
				}
			}
		};
		
		// A non-empty user id takes precedence; otherwise the lookup uses the model's email as it
		// stands.
		if(joinWebinarSession.getUserId() != null && !joinWebinarSession.getUserId().equals(""))
		{
			webinarService.getRegistrantByUserId(joinWebinarSession.getWebinarKey(), joinWebinarSession.getUserId(), localResponseListener);
		}
		else
		{
			webinarService.getRegistrantByEmail(joinWebinarSession.getWebinarKey(), joinWebinarSession.getEmail(), localResponseListener);
		}
	}

	/**
	 * Registers the device's machine id against the approved attendee. 1 marks the duplicate check
	 * done and continues; 8, which the service returns for an HTTP 409, records
	 * WebinarDuplicateAttendee and ends with the session; other codes pass through with the
	 * service's object.
	 */
	private void registerMachine(final WebinarRequestApi webinarService, final WebinarJoinSession joinWebinarSession, final ServiceResponseListener responseListener)
	{
		webinarService.registerMachineId(joinWebinarSession.getWebinarKey(), joinWebinarSession.getRegistrantDetails().getAttendeeId(), joinWebinarSession.getMachineId(),
				new ServiceResponseListener()
				{
					@Override
					public void onResponse(int responseCode, Object responseObject)
					{
						switch (responseCode)
						{
						case 1:
							joinWebinarSession.setDuplicateAttendeeChecked(true);
							runFlow(joinWebinarSession, responseListener);
							break;
						case 8:
							joinWebinarSession.getJoinSessionModel().addJoinError(WebinarRegistration.WebinarJoinError.WebinarDuplicateAttendee);
							responseListener.onResponse(responseCode, joinWebinarSession);
							break;
						default:
							responseListener.onResponse(responseCode, responseObject);
							break;
						}
					}
				});
	}

	/**
	 * getPhoneInfo supplies the model's source IP, which the service sends as its source IP
	 * address parameter. Success stores the session info and re-enters, which then reaches the
	 * final branch.
	 */
	private void fetchSessionInfo(WebinarRequestApi webinarService, final WebinarJoinSession joinWebinarSession, final ServiceResponseListener responseListener)
	{
		webinarService.getWebinarSessionInfo(joinWebinarSession.getWebinarKey(), joinWebinarSession.getPhoneInfo(), new ServiceResponseListener()
		{
			@Override
			public void onResponse(int responseCode, Object responseObject)
			{
				switch (responseCode)
				{
				case 1:
					joinWebinarSession.setSessionInfo((SessionInfo)responseObject);
					runFlow(joinWebinarSession, responseListener);
					break;
				default:
					responseListener.onResponse(responseCode, responseObject);
				}
			}
		});
	}

	/**
	 * Success stores the audio settings and re-enters; failures, including 3 for a 404, pass
	 * through unchanged.
	 */
	private void fetchAudioInfo(WebinarRequestApi webinarService, final WebinarJoinSession joinWebinarSession, final ServiceResponseListener responseListener)
	{
		webinarService.getAudioConnection(joinWebinarSession.getWebinarKey(), new ServiceResponseListener()
		{
			@Override
			public void onResponse(int responseCode, Object responseObject)
			{
				switch (responseCode)
				{
				case 1:
					joinWebinarSession.setAudioInfo((AudioSettings)responseObject);
					runFlow(joinWebinarSession, responseListener);
					break;
				default:
					responseListener.onResponse(responseCode, responseObject);
				}
			}
		});
	}

	/**
	 * Mutable state for one join attempt, shared by every step callback. A null result field or a
	 * false check flag means that step has not succeeded yet, and runFlow reads exactly these to
	 * choose the next step.
	 */
	public static class WebinarJoinSession
	{
		private WebinarRegistration joinSessionModel;
		private String webinarId;
		private String webinarKey;
		private WebinarInfo webinarInfo;
		private SessionInfo sessionInfo;
		private AudioSettings audioInfo;
		private boolean expiredChecked = false;
		private boolean registrationChecked = false;
		private boolean duplicateAttendeeChecked = false;
		private Registrant registrantDetails;

		public WebinarJoinSession(String webinarId, String webinarKey)
		{
			this.webinarId = webinarId;
			this.webinarKey = webinarKey;
		}

		public String getWebinarId()
		{
			return webinarId;
		}

		public String getWebinarKey()
		{
			return webinarKey;
		}

		public String getMeetingId()
		{
			return webinarId;
		}

		public WebinarInfo getWebinarInfo()
		{
			return webinarInfo;
		}

		/**
		 * Overwrites key and id with the server's values so a join started from only an id or only
		 * a key has both for later calls, and pushes the id into the registration model as its
		 * meeting id.
		 */
		public void setWebinarInfo(WebinarInfo webinarInfo)
		{
			this.webinarInfo = webinarInfo;
			// update with information we don't have locally
			this.webinarKey = webinarInfo.getWebinarKey();
			this.webinarId = webinarInfo.getWebinarId();
			if (joinSessionModel != null)
			{
				joinSessionModel.setMeetingId(this.webinarId);
			}
		}

		public SessionInfo getSessionInfo()
		{
			return sessionInfo;
		}

		public void setSessionInfo(SessionInfo sessionInfo)
		{
			this.sessionInfo = sessionInfo;
		}
		
		public AudioSettings getAudioInfo()
		{
			return audioInfo;
		}

		public void setAudioInfo(AudioSettings audioInfo)
		{
			this.audioInfo = audioInfo;
		}

		public String getEmail()
		{
			return joinSessionModel.getEmail();
		}

		public boolean hasJoinErrors()
		{
			return joinSessionModel.hasJoinErrors();
		}
		
		public boolean isExpiredChecked()
		{
			return expiredChecked;
		}

		public void setExpiredChecked(boolean expiredChecked)
		{
			this.expiredChecked = expiredChecked;
		}
		
		/**
		 * Needs webinarInfo set. Expired means the end time is before now and the webinar is not
		 * in session: an end time an hour ago with no live session is expired, while a session
		 * still running past its end time is not.
		 */
		public boolean isExpired()
		{
			 return getWebinarInfo().getEndTime().before(new Date()) && !getWebinarInfo().getInSession();
		}
		
		public boolean isRegistrationChecked()
		{
			return registrationChecked;
		}

		public void setRegistrationChecked(boolean registrationChecked)
		{
			this.registrationChecked = registrationChecked;
		}

		public boolean isDuplicateAttendeeChecked()
		{
			return duplicateAttendeeChecked;
		}

		public void setDuplicateAttendeeChecked(boolean duplicateAttendeeChecked)
		{
			this.duplicateAttendeeChecked = duplicateAttendeeChecked;
		}

		public String getUserId()
		{
			return joinSessionModel.getUserId();
		}

		public String getMachineId()
		{
			return joinSessionModel.getMachineId();
		}

		public Registrant getRegistrantDetails()
		{
			return registrantDetails;
		}

		public void setRegistrantDetails(Registrant registrantDetails)
		{
			this.registrantDetails = registrantDetails;
		}

		/**
		 * Returns the model's source IP rather than anything named phone info; fetchSessionInfo
		 * sends it as the source IP address.
		 */
		public String getPhoneInfo()
		{
			return joinSessionModel.getSourceIp();
		}

		public WebinarRegistration getJoinSessionModel()
		{
			return joinSessionModel;
		}

		/**
		 * Dereferences the model, so a null model throws. A non-empty meeting id replaces
		 * webinarId; a null or empty one keeps the constructor's value.
		 */
		public void setJoinSessionModel(WebinarRegistration joinSessionModel)
		{
			this.joinSessionModel = joinSessionModel;
			String meetingId = this.joinSessionModel.getMeetingId();
			if (meetingId != null && !meetingId.equals(""))
			{
				this.webinarId = meetingId;
			}
		}
	}
}
