/*
 * Singleton implementation of WebinarRequestApi that talks to the global webinar REST service and
 * to a legacy broker. Each request method fills a parameter map, initializes a resource with a
 * base URL, executes it, and turns the HTTP status into a numeric response code plus, on success,
 * a parsed model object for the listener. The global join hands control to WebinarJoinFlow, which
 * calls back into the request methods here, and then copies the results into the shared
 * MeetingModel; the legacy join makes one request and copies its parsed result straight into the
 * model.
 */
package unnamed;

import android.text.TextUtils;

import com.seltaren.android.gotomeeting.net.rest.meeting.audio.AudioInfoDataAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WebinarService implements WebinarRequestApi
{
	private static WebinarRequestApi instance;

	private WebinarService()
	{

	}

	/**
	 * Synchronized so concurrent first calls create only one instance; with the private
	 * constructor this is the only way to obtain one.
	 */
	public static synchronized WebinarRequestApi getInstance()
	{
		if (instance == null)
		{
			instance = new WebinarService();
		}
		return instance;
	}

	@Override
	public void joinWebinar(final WebinarRegistration joinSessionModel, ServiceResponseListener responseListener)
	{
		// The registration model's service decides: legacy goes through one broker request,
		// otherwise through WebinarJoinFlow.
		if (joinSessionModel.getColService().isLegacy())
		{
			joinOnLegacy(joinSessionModel, responseListener);
		}
		else
		{
			joinOnGlobal(joinSessionModel, responseListener);
		}
	}

	@Override
	public void getWebinarInfoById(String sessionId, ServiceResponseListener serviceResponseListener)
	{
		fetchWebinarInfo(sessionId, null, serviceResponseListener);
	}

	@Override
	public void getWebinarInfoByKey(String sessionKey, ServiceResponseListener serviceResponseListener)
	{
		fetchWebinarInfo(null, sessionKey, serviceResponseListener);
	}

	/**
	 * Both keys are put even though one value is null; the two public wrappers pass exactly one of
	 * id or key. A parsed 200 gives 1 with a WebinarInfo; a parse failure gives 2; 404 gives 7;
	 * any other status gives 2, every failure with a null object.
	 */
	private void fetchWebinarInfo(String sessionId, String sessionKey, final ServiceResponseListener responseListener)
	{
		WebinarInfoResource webinarInfoResource = new WebinarInfoResource();
		RestRequest request = new RestRequest();
		Map<String, String> params = new HashMap<String, String>();
		params.put(WebinarInfoResource.WebinarInfoParam.WebinarKey.toString(), sessionKey);
		params.put(WebinarInfoResource.WebinarInfoParam.WebinarId.toString(), sessionId);
		webinarInfoResource.initialize(ServiceUrls.getInstance().getGlobalWebinarUrl(), params);

		request.execute(webinarInfoResource, new RestResponseListener()
		{
			@Override
			public void onResponse(RestResponse restResponse)
			{
				switch (restResponse.statusCode)
				{
				case 200:
					JSONObject jsonObject;
					try
					{
						WebinarInfoParser dataAdapter = new WebinarInfoParser();
						jsonObject = new JSONObject(restResponse.body);
						dataAdapter.parse(jsonObject);
						WebinarInfo webinarInfo = dataAdapter.getWebinarInfo();
						responseListener.onResponse(1, webinarInfo);
					}
					catch (Exception ex)
					{
						Logger2.error("Could not complete request to legacy JSON API", ex);
						responseListener.onResponse(2, null);
					}
					break;
				case 404:
					responseListener.onResponse(7, null);
					break;
				default:
					responseListener.onResponse(2, null);
					break;
				}
			}
		});
	}

	/**
	 * 201 gives 1, 404 gives 4, 409 gives 8 (a duplicate attendee to WebinarJoinFlow), anything
	 * else 2; no body is parsed and the object is always null.
	 */
	@Override
	public void registerMachineId(String webinarKey, String attendeeId, String machineId, final ServiceResponseListener responseListener)
	{
		RegisterMachineIdResource registerMachineIdResource = new RegisterMachineIdResource();
		RestRequest request = new RestRequest();
		Map<String, String> params = new HashMap<String, String>();
		params.put(RegisterMachineIdResource.RegisterMachineParam.WebinarKey.toString(), webinarKey);
		params.put(RegisterMachineIdResource.RegisterMachineParam.AttendeeId.toString(), attendeeId);
		params.put(RegisterMachineIdResource.RegisterMachineParam.MachineId.toString(), machineId);
		registerMachineIdResource.initialize(ServiceUrls.getInstance().getGlobalWebinarUrl(), params);

		request.execute(registerMachineIdResource, new RestResponseListener()
		{
			@Override
			public void onResponse(RestResponse restResponse)
			{
				switch (restResponse.statusCode)
				{
				case 201:
					responseListener.onResponse(1, null);
					break;
				case 404:
					responseListener.onResponse(4, null);
					break;
				case 409:
					responseListener.onResponse(8, null);
					break;
				default:
					responseListener.onResponse(2, null);
					break;
				}
			}
		});
	}

	/**
	 * 200 is parsed into a SessionInfo and sent as 1; 404 gives 4, and any other status or a parse
	 * failure gives 2.
	 */
	@Override
	public void getWebinarSessionInfo(String sessionKey, String sourceIpAddress, ServiceResponseListener responseListener)
	{
		WebinarSessionInfoResource webinarSessionInfoResource = new WebinarSessionInfoResource();
		RestRequest request = new RestRequest();
		Map<String, String> params = new HashMap<String, String>();
		params.put(WebinarSessionInfoResource.WebinarSessionParam.WebinarKey.toString(), sessionKey);
		params.put(WebinarSessionInfoResource.WebinarSessionParam.SourceIpAddress.toString(), sourceIpAddress);
		webinarSessionInfoResource.initialize(ServiceUrls.getInstance().getGlobalWebinarUrl(), params);

		request.execute(webinarSessionInfoResource, new RestResponseListener()
		{
			@Override
			public void onResponse(RestResponse restResponse)
			{
				switch (restResponse.statusCode)
				{
				case 200:
					JSONObject jsonObject;
					try
					{
						SessionInfoDataAdapter sessionDataAdapter = new SessionInfoDataAdapter();
						jsonObject = new JSONObject(restResponse.body);
						sessionDataAdapter.parse(jsonObject);
						SessionInfo sessionInfo = sessionDataAdapter.getSessionInfo();
						responseListener.onResponse(1, sessionInfo);
					}
					catch (Exception ex)
					{
						Logger2.error("Could not complete request to legacy JSON API", ex);
						responseListener.onResponse(2, null);
					}
					break;
				case 404:
					responseListener.onResponse(4, null);
					break;
				default:
					responseListener.onResponse(2, null);
					break;
				}
			}
		});
	}

	/**
	 * Same pattern with AudioSettings, except a 404 gives 3, which joinOnGlobal passes on as 3
	 * when the flow ends without a session.
	 */
	@Override
	public void getAudioConnection(String sessionKey, ServiceResponseListener responseListener)
	{
		AudioConnectionResource webinarAudioInfoResource = new AudioConnectionResource();
		RestRequest request = new RestRequest();
		Map<String, String> params = new HashMap<String, String>();
		params.put(AudioConnectionResource.AudioConnectionParam.WebinarKey.toString(), sessionKey);
		webinarAudioInfoResource.initialize(ServiceUrls.getInstance().getGlobalWebinarUrl(), params);

		request.execute(webinarAudioInfoResource, new RestResponseListener()
		{
			@Override
			public void onResponse(RestResponse restResponse)
			{
				switch (restResponse.statusCode)
				{
				case 200:
					JSONObject jsonObject;
					try
					{
						AudioInfoDataAdapter audioInfoDataAdapter = new AudioInfoDataAdapter();
						jsonObject = new JSONObject(restResponse.body);
						audioInfoDataAdapter.setAudioInfo(jsonObject, true);
						AudioSettings audioInfo = audioInfoDataAdapter.getAudioInfo();
						responseListener.onResponse(1, audioInfo);
					}
					catch (Exception ex)
					{
						Logger2.error("Could not complete request to legacy JSON API", ex);
						responseListener.onResponse(2, null);
					}
					break;
				case 404:
					responseListener.onResponse(3, null);
					break;
				default:
					responseListener.onResponse(2, null);
					break;
				}
			}
		});
	}

	@Override
	public void getRegistrantByEmail(String webinarKey, String email, ServiceResponseListener responseListener)
	{
		fetchRegistrantDetails(webinarKey, null, email, responseListener);
	}

	@Override
	public void getRegistrantByUserId(String webinarKey, String userId, ServiceResponseListener serviceResponseListener)
	{
		fetchRegistrantDetails(webinarKey, userId, null, serviceResponseListener);
	}
	
	/**
	 * The two wrappers leave exactly one of userId and email non-null. A 404 is reported as 16 for
	 * a user-id lookup and 15 for an email lookup; userId is final so the callback can tell which
	 * lookup ran.
	 */
	private void fetchRegistrantDetails(String webinarKey, final String userId, String email, final ServiceResponseListener serviceResponseListener)
	{
		WebinarRegistrantsResource registrantDetailsResource = new WebinarRegistrantsResource();
		RestRequest request = new RestRequest();
		Map<String, String> params = new HashMap<String, String>();
		params.put(WebinarRegistrantsResource.WebinarRegistrantsParam.WebinarKey.toString(), webinarKey);
		params.put(WebinarRegistrantsResource.WebinarRegistrantsParam.Email.toString(), email);
		params.put(WebinarRegistrantsResource.WebinarRegistrantsParam.UserId.toString(), userId);
		registrantDetailsResource.initialize(ServiceUrls.getInstance().getGlobalWebinarUrl(), params);
		request.execute(registrantDetailsResource, new RestResponseListener()
		{
			@Override
			public void onResponse(RestResponse restResponse)
			{
				switch (restResponse.statusCode)
				{
				case 200:
					JSONObject jsonObject;
					try
					{
						RegistrantDetailsParser rdDataAdapter = new RegistrantDetailsParser();
						jsonObject = new JSONObject(restResponse.body);
						rdDataAdapter.parse(jsonObject);
						Registrant registrant = rdDataAdapter.getRegistrant();
						serviceResponseListener.onResponse(1, registrant);
					}
					catch (Exception ex)
					{
						Logger2.error("Could not complete request to legacy JSON API", ex);
						serviceResponseListener.onResponse(2, null);
					}
					break;
				case 404:
					if (userId != null)
					{
						serviceResponseListener.onResponse(16, null);
					}
					else
					{
						serviceResponseListener.onResponse(15, null);
					}
					break;
				default:
					serviceResponseListener.onResponse(2, null);
					break;
				}
			}
		});
	}
	
	private void joinOnGlobal(final WebinarRegistration joinSessionModel, final ServiceResponseListener responseListener)
	{
		Logger2.debug("WebinarService: Starting Webinar join on global...");
		WebinarJoinFlow globalJoinWebinarFlowController = new WebinarJoinFlow();
		globalJoinWebinarFlowController.join(joinSessionModel, new ServiceResponseListener()
		{
			@Override
			public void onResponse(int responseCode, Object object)
			{
				// Runs before any branch, so every outcome of the flow, success or failure, sets
				// joining back to false.
				UserRoleManager.getInstance().setJoining(false);
				WebinarJoinFlow.WebinarJoinSession joinWebinarSession = (WebinarJoinFlow.WebinarJoinSession) object;
				// A null object means a step passed on the service's null rather than the session:
				// 3 (audio 404) and 7 (webinar info 404) both become 3, every other code becomes
				// 2. For example, a machine-registration 404 arrives as 4 with null and leaves as
				// 2.
				if (joinWebinarSession == null)
				{
					int processResponseCode;
					switch (responseCode)
					{
					case 3:
					case 7:
						processResponseCode = 3;
						break;
					default:
						processResponseCode = 2;
					}
					responseListener.onResponse(processResponseCode, null);
					return;
				}
				// This continues on success, on 4 (registration closed) and whenever join errors
				// were recorded (hasJoinErrors). In all these cases
				// the caller gets 1 and the model carries any errors.
				if (responseCode == 1 || responseCode == 4 || joinWebinarSession.hasJoinErrors())
				{
					// Got all the info but errors may have occurred
					SessionSettings webinarInfo = joinWebinarSession.getWebinarInfo();
					AudioSettings audioInfo = joinWebinarSession.getAudioInfo();
					SessionInfo sessionInfo = joinWebinarSession.getSessionInfo();

					// Update device info and meeting model with registrant details
					applyRegistrantDetails(joinWebinarSession);

					if (joinWebinarSession.hasJoinErrors())
					{
						// When no webinar info was fetched a new WebinarInfo is created so the
						// join errors can be written onto it and stored in the model.
						if (webinarInfo == null)
						{
							webinarInfo = new WebinarInfo();
						}
						applyJoinErrors(joinWebinarSession, webinarInfo);
					}

					// Session info exists only when the flow reached its last step, after audio
					// info was fetched, so audioInfo is non-null here. The correlation key is the
					// session id, plus "_" and the billing id when there is one: session "S" with
					// billing "B" gives "S_B", and with no billing just "S".
					if (sessionInfo != null)
					{
						int nativeEPVersion = sessionInfo.getNativeEPVersion();
						webinarInfo.setBuild(nativeEPVersion);
						webinarInfo.setBuildCompatible(VersionCheck.getInstance().isNativeVersionCompatible(nativeEPVersion));
						
						// When a billing id is present it becomes part of the session correlation key
						String key = sessionInfo.getSessionId();
						if (audioInfo.getItfBillingId() != null)
						{
							key += "_" + audioInfo.getItfBillingId();
						}
						audioInfo.setSessionCorrelationKey(key);
					}

					// Store all important things in the shared model
					MeetingModel meetingModel = MeetingModelImpl.getInstance();
					// After code 4 or an error stop, sessionInfo, and audioInfo if the audio step
					// was not reached, are null and are stored as null.
					meetingModel.setMeetingInfo(webinarInfo);
					meetingModel.setAudioInfo(audioInfo);
					meetingModel.setSessionInfo(sessionInfo);
					// G2MControllerBinder.onJoined registers the attendee under this key.
					meetingModel.setWebinarKey(joinWebinarSession.getWebinarKey());

					responseListener.onResponse(1, null);
				}
				else
				{
					// Codes reaching here carry the session but no join error, for example 2 after
					// an unexpected registrant status; the session object is passed on unchanged.
					Logger2.error("WebinarService: Could not join global webinar, reason: " + responseCode);
					responseListener.onResponse(responseCode, object);
				}
			}
		});
	}

	/**
	 * A legacy join is one request to the broker URL. 200 is parsed and handed to
	 * handleLegacySession, with any parse failure giving 2; 302 is logged and, like every other
	 * status, reported as 2.
	 */
	private void joinOnLegacy(final WebinarRegistration joinSessionModel, final ServiceResponseListener responseListener)
	{
		Logger2.debug("WebinarService: Starting Webinar join on legacy...");
		LegacyMeetingInfoResource legacyResource = new LegacyMeetingInfoResource();
		legacyResource.initialize(ServiceUrls.getInstance().getBrokerUrl(), buildLegacyParams(joinSessionModel));

		LegacyJsonResource request = new LegacyJsonResource();
		request.execute(legacyResource, new RestResponseListener()
		{
			@Override
			public void onResponse(RestResponse restResponse)
			{
				switch (restResponse.statusCode)
				{
					case 200:
					{
						try
						{
							JoinResponseParser connection = new JoinResponseParser();
							JSONObject response = LegacyJsonResource.parseJson(restResponse.body);
							handleLegacySession(connection, response, responseListener);
						}
						catch (Exception ex)
						{
							Logger2.error("WebinarService: Could not complete request to legacy JSON API", ex);
							responseListener.onResponse(2, null);
						}
						break;
					}
					case 302:
					{
						Logger2.error("WebinarService: Webinar is on global, but we are talking to legacy: " + restResponse.body);
						responseListener.onResponse(2, null);
						break;
					}
					default:
						responseListener.onResponse(2, null);
						break;
				}
			}
		});
	}

	/**
	 * Machine id, meeting id and phone info are always put, even when null; user id, first name,
	 * last name and email only when non-empty, so blank values are left out of the request.
	 */
	private Map<String, String> buildLegacyParams(WebinarRegistration joinSessionModel)
	{
		Map<String, String> params = new HashMap<String, String>();
		String userID = joinSessionModel.getUserId();
		if (!TextUtils.isEmpty(userID))
		{
			params.put(LegacyMeetingInfoResource.AttendeeInfoParam.UserID.name(), userID);
		}
		params.put(LegacyMeetingInfoResource.AttendeeInfoParam.MachineID.name(), joinSessionModel.getMachineId());
		params.put(LegacyMeetingInfoResource.AttendeeInfoParam.MeetingID.name(), joinSessionModel.getMeetingId());
		params.put(LegacyMeetingInfoResource.AttendeeInfoParam.PhoneInfo.name(), joinSessionModel.getPhoneInfo());
		String firstName = joinSessionModel.getFirstName();
		String lastName = joinSessionModel.getLastName();
		String email = joinSessionModel.getEmail();
		if (!TextUtils.isEmpty(firstName))
		{
			params.put(LegacyMeetingInfoResource.AttendeeInfoParam.First.name(), firstName);
		}
		if (!TextUtils.isEmpty(lastName))
		{
			params.put(LegacyMeetingInfoResource.AttendeeInfoParam.Last.name(), lastName);
		}
		if (!TextUtils.isEmpty(email))
		{
			params.put(LegacyMeetingInfoResource.AttendeeInfoParam.Email.name(), email);
		}
		return params;
	}

	/**
	 * Any exception from parse or from copying into the model is reported as 2; on success the
	 * three results are stored and the caller gets 1 with no object.
	 */
	private void handleLegacySession(JoinResponseReader connection, Object webinarSessionInfo, ServiceResponseListener serviceResponseListener)
	{
		try
		{
			//update model with information
			Logger2.debug("WebinarService: Got all required info to join webinar, done here.");

			// The parsed map goes through parse before its meeting info, audio info and session
			// info are copied into the model.
			connection.parse(webinarSessionInfo);

			// Store relevant data in model
			MeetingModel meetingModel = MeetingModelImpl.getInstance();
			meetingModel.setMeetingInfo(connection.getMeetingInfo());
			meetingModel.setAudioInfo(connection.getAudioInfo());
			meetingModel.setSessionInfo(connection.getSessionInfo());

			serviceResponseListener.onResponse(1, null);
		}
		catch (Exception ex)
		{
			Logger2.error("WebinarService: Could not complete request to legacy JSON API", ex);
			serviceResponseListener.onResponse(2, null);
		}
	}

	/**
	 * Does nothing when the flow stopped before an approved registrant was stored. Otherwise the
	 * display name is first and last name joined by one space, so "A" and "B" give "A B", and it
	 * goes to both UserInfo and the meeting model along with the email and meeting id.
	 */
	private void applyRegistrantDetails(WebinarJoinFlow.WebinarJoinSession joinWebinarSession)
	{
		Registrant registrant = joinWebinarSession.getRegistrantDetails();
		if (registrant != null)
		{
			String userName = registrant.getFirstName() + " " + registrant.getLastName();
			String email = registrant.getEmail();

			UserInfo deviceInfo = UserInfo.getInstance();
			deviceInfo.setName(userName);
			deviceInfo.setEmail(email);

			MeetingModel meetingModel = MeetingModelImpl.getInstance();
			meetingModel.setMeetingId(joinWebinarSession.getMeetingId());
			meetingModel.setUserName(userName);
			meetingModel.setUserEmail(email);
		}
	}

	/**
	 * Every recorded join error is handed to setJoinError in list order. Only the five
	 * missing-field errors add to missingParams, each followed by a space: WebinarMissingFirstName
	 * then WebinarMissingEmail gives "FirstName Email ". missingParams is set only when at least
	 * one of those appeared.
	 */
	private void applyJoinErrors(WebinarJoinFlow.WebinarJoinSession joinWebinarSession, SessionSettings webinarInfo)
	{
		webinarInfo.setErrorsPresent(true);
		webinarInfo.setStatus(44);

		String missingParams = "";
		List<WebinarRegistration.WebinarJoinError> joinErrors = joinWebinarSession.getJoinSessionModel().getJoinErrors();
		for (WebinarRegistration.WebinarJoinError joinError : joinErrors)
		{
			webinarInfo.setJoinError(joinError);
			switch (joinError)
			{
			case WebinarMissingFirstName:
				missingParams += "FirstName ";
				break;
			case WebinarMissingLastName:
				missingParams += "LastName ";
				break;
			case WebinarMissingEmail:
				missingParams += "Email ";
				break;
			case WebinarMissingUserId:
				missingParams += "UserID ";
				break;
			case WebinarMissingMachineId:
				missingParams += "MachineID ";
				break;
			default:
				break;
			}
		}
		if (!TextUtils.isEmpty(missingParams))
		{
			webinarInfo.setMissingParams(missingParams);
		}
	}
}
