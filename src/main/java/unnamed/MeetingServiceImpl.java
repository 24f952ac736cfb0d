/*
 * Sends meeting requests to either a broker service or a global meeting service and turns each
 * HTTP status into a small integer result code for a ServiceResponseListener. Each public
 * operation builds a parameter map and initializes a RestResource against a URL from ServiceUrls.
 * It then executes the resource through a RestRequest and maps the reply inside an anonymous or
 * inner RestResponseListener. Successful join and start replies are parsed into the shared
 * MeetingModelImpl singleton through applyMeetingJson or applySessionData, so callers read the new
 * session from that model after a success code. For start, end and list operations, an expired
 * OrganizerToken selects the broker path with legacy resources; otherwise the global path is used.
 * Codes used throughout are 1 for success, 2 for general failure, 0 for authorization failures and
 * 3 for not found, with a few operation-specific extras.
 */
package unnamed;

import com.seltaren.android.gotomeeting.net.rest.meeting.audio.AudioInfoDataAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton implementation of MeetingRequestApi. All methods are asynchronous: they return once
 * the request is handed to a RestRequest, and results arrive only through the listener passed in.
 */
public class MeetingServiceImpl
	implements MeetingRequestApi
{
	/**
	 * Creates the single instance on first use; the method is synchronized so that concurrent
	 * first calls share one object.
	 */
	public static synchronized MeetingServiceImpl getInstance() {
		if(instance == null)
			instance = new MeetingServiceImpl();
		return instance;
	}

	private static MeetingServiceImpl instance;
	/**
	 * Factory for RestRequest objects; each operation asks it for a fresh request. The legacy join
	 * path builds its LegacyJsonResource directly instead.
	 */
	protected RestRequestFactory restRequestProvider = new DefaultRestRequestFactory();
	/**
	 * Builds resources from a class for create/update/delete, getMeeting, the meeting list and
	 * settings; the join, start and end paths instantiate their resources with new.
	 */
	protected RestResourceCreator resourceProvider = new RestResourceFactory();
	
	/**
	 * Private so that getInstance is the only way to obtain the service.
	 */
	private MeetingServiceImpl() {}
	
	@Override
	public void joinMeeting(WebinarRegistration joinSessionModel,
		ServiceResponseListener responseListener) 
	{
		// Joins without an organizer token, so the legacy path takes its unauthenticated branch
		// and the global path sends a null token for meetings that are not the user's own.
		this.joinMeetingForUser(null, joinSessionModel, responseListener);
	}

	@Override
	public void joinMeetingForUser(OrganizerToken authToken,
			WebinarRegistration joinSessionModel, ServiceResponseListener responseListener) 
	{ 
		// Build the resource param Map
		Map<String, String> params = buildJoinParams(joinSessionModel);
		
		// The registration's service decides the path. The legacy path posts to the broker URL
		// with the meeting id and phone info from buildJoinParams, while the global path sends
		// only the meeting id to the global meeting URL.
		if (joinSessionModel.getColService().isLegacy()) {
			// Create a new attendeeInfoResource to get the meeting
			Logger2.debug("MeetingService: Starting Meeting join on legacy...");
			LegacyMeetingInfoResource attendeeInfoResource = new LegacyMeetingInfoResource();
			attendeeInfoResource.initialize(ServiceUrls.getInstance().getBrokerUrl(), params);
			LegacyJsonResource request = new LegacyJsonResource();
			// Wraps the caller's listener; the wrapper parses the legacy body and fills
			// MeetingModelImpl through applySessionData before the caller is notified.
			LegacyJoinResponseListener legacyJoinMeetingResponseListener = new LegacyJoinResponseListener(responseListener);
			// Legacy requests go unauthenticated when no token is given, as they do from
			// joinMeeting.
			if (authToken == null) {
				request.execute(attendeeInfoResource, legacyJoinMeetingResponseListener);
			} else {
				request.execute(authToken, attendeeInfoResource, legacyJoinMeetingResponseListener);
			}
		} else { // GLOBAL
			// The global path builds its own map keyed by the MeetingId name, so the params built
			// above are not sent here.
			Map<String, String> resourceParams = new HashMap<String, String>();
			resourceParams.put(LegacyMeetingSessionResource.MeetingIdParam.MeetingId.name(), joinSessionModel.getMeetingId());
			// Create a new meetingInfoResource to get the meeting.
			RestResource globalJoinMeetingResource = new MeetingInfoResource();
			globalJoinMeetingResource.initialize(ServiceUrls.getInstance().getGlobalMeetingUrl(), resourceParams);
			
			RestRequest request = restRequestProvider.createRequest();
			// Only the user's own meetings carry the token; other meetings are joined with a null
			// token.
			if (joinSessionModel.isMyMeeting()) {
				request.execute(authToken, globalJoinMeetingResource, new GlobalJoinResponseListener(
					responseListener));
			} else {
				request.execute(null, globalJoinMeetingResource, new GlobalJoinResponseListener(
						responseListener));				
			}
		}
	}
	
	/**
	 * Parses the joined session through the given reader, then copies its meeting, audio and
	 * session info into the MeetingModelImpl singleton before reporting code 1. Any exception
	 * thrown while parsing or storing reports code 2 with no data instead.
	 */
	private void applySessionData(JoinResponseReader sessionDataAdapter, Object meetingSessionInfo, 
		ServiceResponseListener serviceResponseListener)
	{
		try {
			Logger2.debug("MeetingService: Got all required info to join meeting, done here.");
			sessionDataAdapter.parse(meetingSessionInfo);
			MeetingModel meetingModel = 
				MeetingModelImpl.getInstance();
			meetingModel.setMeetingInfo(sessionDataAdapter.getMeetingInfo());
			meetingModel.setAudioInfo(sessionDataAdapter.getAudioInfo());
			meetingModel.setSessionInfo(sessionDataAdapter.getSessionInfo());
			// The model's meeting id is updated only when the parsed meeting info carries one;
			// otherwise the earlier id stays in place.
			if (meetingModel.getMeetingInfo().getMeetingId() !=null )
				meetingModel.setMeetingId(meetingModel.getMeetingInfo().getMeetingId().toString());			
			serviceResponseListener.onResponse(1, null);
		}
		catch( Exception e) {
			Logger2.debug("Could not complete request to legacy JSON API", e);			
			serviceResponseListener.onResponse(2, null);
		}
	}

	@Override
	public void createImpromptuMeeting(OrganizerToken authToken,
		String subject, ServiceResponseListener responseListener) 
	{
		// Passing the comm and video protocol versions is what makes sendMeetingResource classify
		// the body as "impromptu". No times, audio or country lists are sent.
		sendMeetingResource(GlobalMeetingCreateResource.class, authToken, null, subject, null, null, null, null, null, null, 
				new Integer(BuildMappingFetcher.getInstance().getCommVersion()).toString(),
				new Integer(BuildMappingFetcher.getInstance().getVideoVersion()).toString(),
				responseListener);		
	}
	
	@Override
	public void scheduleMeeting(OrganizerToken authToken, String subject,
		String startTime, String endTime, String audioType, String customMessage,
		List<String> tollCountries, List<String> tollFreeCountries, 
		ServiceResponseListener responseListener) 
	{
		// No meeting id is sent on create. A non-null startTime yields type "scheduled", and a
		// null startTime yields "recurring".
		sendMeetingResource(GlobalMeetingCreateResource.class, authToken, null, subject, startTime,
			endTime, audioType, customMessage, tollCountries, tollFreeCountries, null, null,
			responseListener);
	}

	@Override
	public void updateMeeting(OrganizerToken authToken, String meetingId,
		String subject, String startTime, String endTime, String audioType, String customMessage, 
		List<String> tollCountries, List<String> tollFreeCountries,
		ServiceResponseListener responseListener) 
	{
		// Same body rules as scheduling, plus the meeting id, sent through the update resource.
		sendMeetingResource(GlobalMeetingUpdateResource.class, authToken, meetingId, subject,
			startTime, endTime, audioType, customMessage, tollCountries, tollFreeCountries, 
			null, null, responseListener);
	}	
	
	@Override
	public void deleteMeeting(OrganizerToken authToken, String meetingId,
		ServiceResponseListener responseListener)  
	{
		// Only the meeting id is sent; the delete resource class also suppresses the meeting type
		// field.
		sendMeetingResource(GlobalMeetingDeleteResource.class, authToken, meetingId, null, null, null, null, null, null, null,
				null, null, responseListener);
	}
	
	/**
	 * Shared builder for create, update and delete. It adds a body field to resourceParams only
	 * when its value is non-null, initializes the resource against the global URL, and maps the
	 * reply to a result code plus either the model's SessionInfo or the raw response body.
	 */
	private void sendMeetingResource(Class<? extends MeetingBaseResource> globalMeetingResourceClass,
		OrganizerToken authToken, String meetingId, String subject,
		String startTime, String endTime, String audioType, String customMessage,
		List<String> tollCountries, List<String> tollFreeCountries, 
		String commProtocolVersion, String videoProtocolVersion,
		ServiceResponseListener responseListener)
	{
		RestResource globalMeetingResource = 
			resourceProvider.createResource(globalMeetingResourceClass);
		Map<String, String> resourceParams = new HashMap<String, String>();

		String meetingType;
		// Chooses the type in order. Delete sends none, any commProtocolVersion means "impromptu",
		// any startTime means "scheduled", and anything else is "recurring". For example,
		// scheduleMeeting with startTime set and no versions yields "scheduled".
		if (globalMeetingResource instanceof GlobalMeetingDeleteResource) {
			meetingType = null;
		} else if (commProtocolVersion != null) {
			meetingType = "impromptu";
		} else if (startTime != null) {
			meetingType = "scheduled";
		} else {
			meetingType = "recurring";
		}

		if (meetingType != null) {
			resourceParams.put(MeetingBaseResource.MeetingBodyField.MEETINGTYPE.name(), meetingType);
		}
		if (meetingId != null) {
			resourceParams.put(MeetingBaseResource.MeetingBodyField.MEETINGID.name(), meetingId);
		}
		if (subject != null) {
			resourceParams.put(MeetingBaseResource.MeetingBodyField.SUBJECT.name(), subject);
		}
		// The audio type decides the extra fields. "private" with a custom message sends only
		// PRIVATEMESSAGE, and "voip" sends no country lists. Any other type, including "private"
		// without a message, sends each non-empty list as a JSON array string; ["US","GB"], for
		// example, becomes ["US","GB"] in text form.
		if (audioType != null) {
			resourceParams.put(MeetingBaseResource.MeetingBodyField.AUDIO.name(), audioType);
			if (customMessage != null && audioType.equals("private")) {
				resourceParams.put(MeetingBaseResource.MeetingBodyField.PRIVATEMESSAGE.name(), customMessage);
			} else if (!audioType.equals("voip")) {
				if (tollCountries != null && !tollCountries.isEmpty()) {
					resourceParams.put(MeetingBaseResource.MeetingBodyField.TOLLCOUNTRIES.name(), new JSONArray(tollCountries).toString());
				}
				if (tollFreeCountries != null && !tollFreeCountries.isEmpty()) {
					resourceParams.put(MeetingBaseResource.MeetingBodyField.TOLLFREECOUNTRIES.name(), new JSONArray(tollFreeCountries).toString());
				}
			}
		}
		// An end time is sent only together with a start time; an end time on its own is dropped.
		if (startTime != null) {
			resourceParams.put(MeetingBaseResource.MeetingBodyField.STARTTIME.name(), startTime);
			if (endTime != null) {
				resourceParams.put(MeetingBaseResource.MeetingBodyField.ENDTIME.name(), endTime);
			}
		}
		if (commProtocolVersion != null) {
			resourceParams.put(MeetingBaseResource.MeetingBodyField.CPV.name(), commProtocolVersion);
		}
		if (videoProtocolVersion != null) {
			resourceParams.put(MeetingBaseResource.MeetingBodyField.VPV.name(), videoProtocolVersion);
		}

		globalMeetingResource.initialize(ServiceUrls.getInstance().getGlobalMeetingUrl(), resourceParams);

		RestRequest request = restRequestProvider.createRequest();
		request.execute(authToken, globalMeetingResource, new RestResponseListener() {
			@Override
			public void onResponse(RestResponse restResponse) {
				JSONObject json = null;
				int responseCode;
				switch (restResponse.statusCode) {
					// 201 Created parses the body. Only an "impromptu" meeting is written into
					// MeetingModelImpl, and the listener then gets the model's SessionInfo and
					// returns early. Other created meetings reach the final callback with code 1
					// and the raw body, and an unparseable body gives code 2.
					case HttpStatus.SC_CREATED:
					{
						responseCode = 1;
						try {
							json = new JSONObject(restResponse.body);
						} catch (JSONException e) {
							responseCode = 2;
							Logger2.error("MeetingService: Could not unmarshall json response");
							break;
						}

						try {
							// get throws JSONException when meetingType is absent; the catch below
							// then turns the result into code 2.
							if (json.get("meetingType").equals("impromptu")) {
								applyMeetingJson(json);
								responseListener.onResponse(responseCode, MeetingModelImpl.getInstance().getSessionInfo());
								return;
							}
						} catch (Exception e) {
							responseCode = 2;
							Logger2.debug("MeetingService: Could not parse data from response", new Exception());
						}
						break;
					}
					// 204 No Content counts as success, and the final callback still passes
					// whatever body text was received.
					case HttpStatus.SC_NO_CONTENT:
					{
						responseCode = 1;
						break;
					}
					case HttpStatus.SC_BAD_REQUEST:
					{
						// A 400 response starts at 24 and is refined by each error's field: the
						// start or end time gives 25, subject gives 26 and audio.privateMessage
						// gives 27. The last recognized field wins, so errors for subject then
						// scheduledEndTime yield 25. A body that fails to parse keeps the code
						// reached so far.
						responseCode = 24;
						try {
							JSONObject body = new JSONObject(restResponse.body);
							JSONArray errors = body.getJSONArray("errors");
							for (int i = 0; i < errors.length(); i++) {
								JSONObject error = errors.getJSONObject(i);
								String field = error.getString("field");

								if(field != null && !field.equals("")) {
									if(field.equals("scheduledStartTime") || field.equals("scheduledEndTime")) {
										responseCode = 25;
									} else if(field.equals("subject")) {
										responseCode = 26;
									} else if(field.equals("audio.privateMessage")) {
										responseCode = 27;
									}
								}
							}
						} catch (JSONException e) {
							Logger2.error("MeetingService: Could not unmarshall json response");
						}
						break;
						}
					// 403 maps to 0, 404 to 3, 409 to 21, and any other status to 2.
					case HttpStatus.SC_FORBIDDEN:
						responseCode = 0;
						break;
					case HttpStatus.SC_NOT_FOUND:
						responseCode = 3;
						break;
					case HttpStatus.SC_CONFLICT:
						responseCode = 21;
						break;
					default:
						responseCode = 2;
						break;
					}
				// Every case that did not return early ends here with its code and the raw
				// response body as data.
				responseListener.onResponse(responseCode, restResponse.body);
			}
		});
	}
			
	@Override
	public void startMeeting( final OrganizerToken 
		authToken, String meetingId, final ServiceResponseListener responseListener) 
	{
		// A null token is rejected at once, before any request is made.
		if(authToken == null)
			throw new IllegalArgumentException("Argument authToken was null.");
		
		RestResource startMeetingRequest = null;
		Map<String, String> resourceParams = new HashMap<String, String>();		
		resourceParams.put(LegacyMeetingSessionResource.MeetingIdParam.MeetingId.name(), meetingId);

		ServiceUrls colServicesURL = ServiceUrls.getInstance();
		String url;
		
		RestRequest restRequest = restRequestProvider.createRequest();
		// An expired token selects the broker URL, the legacy session resource and ISO-8859-1
		// decoding. A valid token selects the global URL and adds the comm and video protocol
		// versions to the request.
		if(authToken.isExpired()) {
			url = colServicesURL.getBrokerUrl();
			startMeetingRequest = new LegacyMeetingSessionResource();
			restRequest.setCharEncoding("ISO-8859-1");
		}
		else {
			url = colServicesURL.getGlobalMeetingUrl();
			startMeetingRequest = new MeetingSessionResource();
			resourceParams.put(MeetingSessionResource.MeetingSessionField.CPV.name(), new Integer(BuildMappingFetcher.getInstance().getCommVersion()).toString());
			resourceParams.put(MeetingSessionResource.MeetingSessionField.VPV.name(), new Integer(BuildMappingFetcher.getInstance().getVideoVersion()).toString());	
		}

		startMeetingRequest.initialize(url, resourceParams);
		restRequest.execute(authToken, startMeetingRequest, new 
			RestResponseListener() 
		{
			@Override
			public void onResponse(RestResponse restResponse) {
				int responseCode;
				// Starts as an empty SessionInfoImpl, so every callback that reaches the end
				// receives a non-null session, even when nothing was parsed.
				SessionInfo sessionInfo = new SessionInfoImpl();
				JSONObject json = null;
				try {
					json = new JSONObject(restResponse.body);
					// On the broker path the payload sits under "session". The build mapping is
					// updated from nativeEPVersion before the session is parsed. A body that
					// cannot be parsed is only logged; the status code is still mapped, and an
					// empty SessionInfoImpl is sent.
					if(authToken.isExpired()){
						json = json.getJSONObject("session");
						// Adds isLegacy to the session object before it is parsed; the value is
						// always true here because this branch runs only for expired tokens.
						json.put("isLegacy", authToken.isExpired());
						BuildMappingFetcher.getInstance().updateBuildMapping(json.getInt("nativeEPVersion"));
						SessionInfoDataAdapter sessionDataAdapter = 
							new SessionInfoDataAdapter();
						sessionDataAdapter.parse(json);
						sessionInfo = sessionDataAdapter.getSessionInfo();
					}
				} 
				catch (Exception e) {
					Logger2.error("Could not unmarshall json response");
				}
				// The status is mapped even when the body failed to parse above.
				switch (restResponse.statusCode) {
					case HttpStatus.SC_OK:
						responseCode = 1;
						break;
					// 201 on the global path parses the whole reply into MeetingModelImpl and
					// returns that model's SessionInfo, with code 2 if parsing fails. On the
					// broker path, 201 falls through to code 1 with the session parsed above.
					case HttpStatus.SC_CREATED:
						responseCode = 1;
						if(!authToken.isExpired()) {							
							try {
								applyMeetingJson(json);
							}
							catch (Exception e) {
								Logger2.error("Could not unmarshall json response");
								responseCode = 2;
							}
							responseListener.onResponse(responseCode, MeetingModelImpl.getInstance().getSessionInfo());
							return;
						}
						break;
					// 303 maps to 5 and means the meeting is already running.
					case HttpStatus.SC_SEE_OTHER:
						responseCode = 5;
						Logger2.debug("Start meeting REST call made on a meeting already in progress.");
						break;
					// 401, 403 and 405 all map to 0.
					case HttpStatus.SC_UNAUTHORIZED:
					case HttpStatus.SC_FORBIDDEN:
					case HttpStatus.SC_METHOD_NOT_ALLOWED:
						responseCode = 0;
						Logger2.error("Error Starting a meeting - auth token invalid, httpResponse: " 
								+ restResponse.statusCode);
						break;
					case HttpStatus.SC_NOT_FOUND:
						responseCode = 3;
						Logger2.error("Error starting a meeting, httpResponse: " + restResponse.statusCode);
						break;
					// 409 maps to 6 here, which differs from the 21 that sendMeetingResource uses
					// for the same status.
					case HttpStatus.SC_CONFLICT:
						responseCode = 6;
						Logger2.debug("Error starting a meeting - another session,(may be a webinar or a g2m) is in progress, httpResponse: "
							+ restResponse.statusCode);
						break;
					default:
						responseCode = 2;
						Logger2.error("Error starting a meeting, httpResponse: " + restResponse.statusCode);
						break;
				}
				responseListener.onResponse(responseCode, sessionInfo);
			}
		});	
	}
	
	/**
	 * Fills MeetingModelImpl from one meeting JSON object. It stores the meeting info and id first
	 * and turns off role management in UserRoleManager. It then adds optional screenSharing, audio
	 * and video parts. It returns 1 on completion, and any parse failure propagates so that
	 * callers can map it to code 2.
	 */
	private int applyMeetingJson(JSONObject json)
		throws Exception
	{
		final MeetingModel meetingModel = 
			MeetingModelImpl.getInstance();
		MeetingInfoParser meetingInfoDataAdapter = new MeetingInfoParser();
		meetingInfoDataAdapter.parseMeetingInfo(json);
		SessionSettings meetingInfo = meetingInfoDataAdapter.getMeetingInfo();
		// Turn off role management
		UserRoleManager.getInstance().setAllowed(false);
		// Save meeting info in the model.
		meetingModel.setMeetingInfo(meetingInfo);
		// A missing meeting id makes this throw, which callers report as code 2.
		meetingModel.setMeetingId(meetingInfo.getMeetingId().toString());


		SessionInfoDataAdapter sessionDataAdapter = 
				new SessionInfoDataAdapter();
		// screenSharing is handled before audio because the audio correlation key reads the
		// session stored here. The session's native build number is recorded on the meeting info
		// with a compatibility flag from VersionCheck.
		if(json.has("screenSharing")){
			sessionDataAdapter.parse(json.getJSONObject("screenSharing"));
			SessionInfo sessionInfo = sessionDataAdapter.getSessionInfo();
			int nativeEPVersion = sessionInfo.getNativeEPVersion();
			
			meetingInfo.setBuild(Integer.valueOf(nativeEPVersion));
			boolean isCompatible = VersionCheck.getInstance().isNativeVersionCompatible(Integer.valueOf(nativeEPVersion));
			meetingInfo.setBuildCompatible(Boolean.valueOf(isCompatible));
			// Save the screenSharing session info in the model.
			meetingModel.setSessionInfo(sessionInfo);
		}
		if(json.has("audio")){
			AudioInfoDataAdapter audioInfoDataAdapter = new AudioInfoDataAdapter();
			audioInfoDataAdapter.setAudioInfo(json.getJSONObject("audio"),false);
			AudioSettings audioInfo = audioInfoDataAdapter.getAudioInfo();
			// When this reply had no screenSharing part, the session read here is whatever the
			// model already held, or null, in which case no correlation key is set.
			if(meetingModel.getSessionInfo() != null) {
				String sessionCorrelationKey = meetingModel.getSessionInfo().getSessionId();
				// The key is the session id, extended with an underscore and the billing id when
				// one exists; session "S1" with billing "B2" gives "S1_B2", and with no billing id
				// it gives "S1".
				if (audioInfo.getItfBillingId() != null) {
					sessionCorrelationKey += '_'+audioInfo.getItfBillingId();
				}
				audioInfo.setSessionCorrelationKey(sessionCorrelationKey);
			}
			// Save the audio session info in the model.
			meetingModel.setAudioInfo(audioInfo);
		}
		if(json.has("video") ){
			VideoSessionInfoDataAdapter videoSessionDataAdapter = new VideoSessionInfoDataAdapter();
			videoSessionDataAdapter.parse(json.getJSONObject("video"));			
			AuthorizedSession videoSession =  videoSessionDataAdapter.getVideoSessionInfo();
			meetingModel.setVideoSession(videoSession);
		}

		return 1;
	}

	@Override
	public void endMeeting(final OrganizerToken authToken, 
		final String meetingId, final ServiceResponseListener responseListener) 
	{
		// A null token is rejected before any request is made.
		if(authToken == null)
			throw new IllegalArgumentException("Argument authToken was null.");
		
		RestResource stopMeetingRequest = null;
		Map<String, String> resourceParams = new HashMap<String, String>();		
		resourceParams.put(AttendeeSessionDeleteResource.MeetingIdParam.MeetingId.name(), meetingId);
	
		String url;
		ServiceUrls colServicesURL = ServiceUrls.getInstance();
		// An expired token deletes the attendee session on the broker; a valid token deletes the
		// meeting session on the global service.
		if(authToken.isExpired()){
			url = colServicesURL.getBrokerUrl();
			stopMeetingRequest = new AttendeeSessionDeleteResource();
		}
		else{
			url = colServicesURL.getGlobalMeetingUrl();
			stopMeetingRequest = new MeetingSessionDeleteResource();		
		}
		stopMeetingRequest.initialize(url,resourceParams);
		RestRequest restRequest = restRequestProvider.createRequest();
		restRequest.execute(authToken,stopMeetingRequest, new 
				RestResponseListener() 
			{
				@Override
				public void onResponse(RestResponse restResponse) {
					int responseCode;
					switch (restResponse.statusCode) {
						// 200 and 202 both count as success, 401 and 403 map to 0, 404 maps to 3,
						// and other statuses map to 2. The listener never receives data.
						case HttpStatus.SC_OK:
							responseCode = 1;
							break;
						case HttpStatus.SC_ACCEPTED:
							responseCode = 1;
							break;
						case HttpStatus.SC_UNAUTHORIZED:
						case HttpStatus.SC_FORBIDDEN:
							responseCode = 0;
							Logger2.error("Error ending a meeting - auth token invalid, httpResponse: " + restResponse.statusCode);
							break;
						case HttpStatus.SC_NOT_FOUND:
							responseCode = 3;
							Logger2.error("Error ending a meeting, httpResponse: " + restResponse.statusCode);
							break;
						default:
							responseCode = 2;
							Logger2.error("Error ending a meeting, httpResponse: " + restResponse.statusCode);
							break;
					}
					responseListener.onResponse(responseCode, null);
				}
			});
	}

	@Override
	public void getMeeting(OrganizerToken authToken, String meetingId,
		ServiceResponseListener responseListener)
	{
		// Always uses the global service and the token exactly as given, whether or not it has
		// expired.
		RestRequest request = restRequestProvider.createRequest();
		RestResource getMeetingsResource = 
			resourceProvider.createResource(MeetingsV2Resource.class);
		String baseUrl = ServiceUrls.getInstance().getGlobalMeetingUrl();

		Map<String, String> resourceParams = new HashMap<String, String>();
		resourceParams.put(MeetingsV2Resource.MeetingV2Field.MeetingId.name(), meetingId);
		getMeetingsResource.initialize(baseUrl, resourceParams);

		request.execute(authToken, getMeetingsResource, new RestResponseListener() {
			@Override
			public void onResponse(RestResponse restResponse) {
				int responseCode;
				MeetingListItem myMeetingsItem = null;
				switch (restResponse.statusCode) {
					case HttpStatus.SC_OK:
						responseCode = 1;
						JSONObject meetingJSONObject;

						try {
							meetingJSONObject = new JSONObject(restResponse.body);
							MeetingInfoParser meetingInfoDataAdapter = new MeetingInfoParser();
							meetingInfoDataAdapter.parseMeetingInfo(meetingJSONObject);
							SessionSettings meetingInfo = meetingInfoDataAdapter.getMeetingInfo();

							AudioInfoDataAdapter audioInfoDataAdapter = new AudioInfoDataAdapter();
							// The audio object is required here; a body without it throws
							// JSONException, so the result is code 2 with a null item.
							audioInfoDataAdapter.setAudioInfo(meetingJSONObject.getJSONObject("audio"),false);
							AudioSettings audioInfo = audioInfoDataAdapter.getAudioInfo();

							myMeetingsItem = new MeetingListItem(meetingInfo, audioInfo);
						} catch (JSONException e) {
							responseCode = 2;
							Logger2.debug("MeetingService.getMeeting.processResponse: error creating JSON object from response body", e);
						} catch (IOException e) {
							responseCode = 2;
							Logger2.debug("MeetingService.getMeeting.processResponse: error parsing MeetingInfo and/or AudioInfo from response body", e);
							e.printStackTrace();
						}
						break;

					// 403 maps to 0, 404 maps to 3, and other statuses map to 2; on any failure
					// the item passed on is null.
					case HttpStatus.SC_FORBIDDEN:
						responseCode = 0;
						break;
					case HttpStatus.SC_NOT_FOUND:
						responseCode = 3;
						break;
					default:
						responseCode = 2;
						break;
				}
				responseListener.onResponse(responseCode, myMeetingsItem);
			}
		});
	}
	
	/**
	 * Gets all meetings for the user represented by the token
	 */
	@Override
	public void fetchMeetingList(OrganizerToken authToken, 
		ServiceResponseListener responseListener) 
	{
		Map<String, String> resourceParams = new HashMap<String, String>();
		// Only the broker path pages, starting at offset "0"; the global path sends no parameters.
		// One list is created here and shared by every page.
		if (authToken.isExpired()) {
			resourceParams.put(MeetingsResource.MeetingsField.Offset.name(), "0");
		}
		fetchMeetingsPage(authToken, resourceParams, new ArrayList<MeetingListItem>(), 
			responseListener);
	}
	
	/**
	 * Fetches one page and appends its meetings to meetingsList. On the broker path, it calls
	 * itself from inside the response callback while the server returns an offset, reusing and
	 * mutating the same resourceParams map. Only the last page, or the first failing page, calls
	 * the listener, which receives the whole list built so far.
	 */
	private void fetchMeetingsPage(final OrganizerToken authToken, 
		final Map<String, String> resourceParams, final List<MeetingListItem> meetingsList, 
		final ServiceResponseListener responseListener)
	{
		RestRequest request = restRequestProvider.createRequest();
		RestResource getMeetingsResource; 
		String baseUrl; 
		// Broker requests use the legacy meetings resource with ISO-8859-1 decoding; global
		// requests use the V2 resource.
		if (authToken.isExpired()) {
			baseUrl = ServiceUrls.getInstance().getBrokerUrl();
			getMeetingsResource = resourceProvider.createResource(MeetingsResource.class);
			request.setCharEncoding("ISO-8859-1");
		} else {
			baseUrl = ServiceUrls.getInstance().getGlobalMeetingUrl();
			getMeetingsResource = resourceProvider.createResource(MeetingsV2Resource.class);
		}
		getMeetingsResource.initialize(baseUrl, resourceParams);
		
		request.execute(authToken, getMeetingsResource, new RestResponseListener() {
			@Override
			public void onResponse(RestResponse restResponse) {
				int responseCode;
				
				switch (restResponse.statusCode) {
					case HttpStatus.SC_OK: 
						responseCode = 1;
						
						try {
							JSONObject meetingJSONObject;
							if (authToken.isExpired()) {
								// The broker body wraps the page in a "meetings" object that holds
								// both an "offset" string and a "meetings" array. Broker entries
								// carry no audio info.
								JSONObject meetingsJSONObject = new JSONObject(restResponse.body);
								meetingJSONObject = meetingsJSONObject.getJSONObject("meetings");
								Integer offset = null;
								if(meetingJSONObject.has("offset")){
									String offsetString = meetingJSONObject.getString("offset");
									// An empty string or the text "null" ends paging just like a
									// missing offset. A page reporting offset "50" makes the next
									// request send Offset=50.
									if(!offsetString.equals("") && !offsetString.equals("null"))
										offset = Integer.parseInt(offsetString);
								} 
								JSONArray jsonArray = meetingJSONObject.getJSONArray("meetings");
								for (int i = 0; i < jsonArray.length(); i++){
									MeetingInfoParser meetingInfoDataAdapter = new MeetingInfoParser();
									meetingInfoDataAdapter.parseMeetingInfo(jsonArray.getJSONObject(i));
									meetingsList.add(new MeetingListItem(meetingInfoDataAdapter.getMeetingInfo(), null));
								}	
								// Request the next page while the server reports an offset
								if (offset != null) {
									resourceParams.put(MeetingsResource.MeetingsField.Offset.name(), 
										Integer.toString(offset.intValue()));
									fetchMeetingsPage(authToken, resourceParams, meetingsList, 
										responseListener);
									return;
								}
							} else {
								// The global body is a plain JSON array holding all meetings at
								// once, so no paging is needed.
								JSONArray jsonArray = new JSONArray(restResponse.body);
								for(int i = 0; i < jsonArray.length(); i++) {
									meetingJSONObject = jsonArray.getJSONObject(i);
									MeetingInfoParser meetingInfoDataAdapter = new MeetingInfoParser();
									meetingInfoDataAdapter.parseMeetingInfo(meetingJSONObject);	
									SessionSettings meetingInfo = meetingInfoDataAdapter.getMeetingInfo();
									
									if(meetingJSONObject.has("screenSharing")) {
										final JSONObject sessionInfo = meetingJSONObject.getJSONObject("screenSharing");

										// A screenSharing delegation token is attached to the
										// meeting as a non-legacy BasicAuthToken with auth method
										// "Delegation".
										BasicAuthToken rsaToken = new BasicAuthToken();
										rsaToken.setLegacy(false);
										rsaToken.setAuthMethod("Delegation");
										rsaToken.setToken(sessionInfo.getString("delegationToken"));

										meetingInfo.setAuthToken(rsaToken);
									}
									
									// Meetings are listed unless they are webinars in which the
									// user is not a presenter.
									if(!meetingInfo.isWebinar() || 
										(meetingInfo.isWebinar() && meetingInfo.isPresenter()))
									{
										meetingsList.add(new MeetingListItem(meetingInfo, null));
									}
								}
							}
						} catch (JSONException e) {
							responseCode = 2;
							Logger2.debug("MeetingService.getGlobalMeetings.processResponse: error creating JSON object from response body", e);
						} catch (IOException e) {
							responseCode = 2;
							Logger2.debug("MeetingService.getGlobalMeetings.processResponse: error parsing MeetingInfo and/or AudioInfo from response body", e);
							e.printStackTrace();
						}
						break;
		
					// 403 and 401 both map to 0 and other non-200 statuses map to 2. The list is
					// still passed to the listener, holding any meetings gathered from earlier
					// pages.
					case HttpStatus.SC_FORBIDDEN:
						responseCode = 0;
						break;
					case HttpStatus.SC_UNAUTHORIZED:
						responseCode = 0;
						break;
					default:
						responseCode = 2;
						break;
				}

				responseListener.onResponse(responseCode, meetingsList);
			}
		});
	}
	
	/**
	 * Gets all organizer settings for the user represented by the token
	 */
	@Override
	public void fetchMeetingSettings(OrganizerToken authToken, 
		ServiceResponseListener responseListener) 
	{
		// Settings come from the global service with no resource parameters, whether or not the
		// token has expired.
		RestResource getOrganizerSettingsResource = 
			resourceProvider.createResource(SettingsResource.class);
		getOrganizerSettingsResource.initialize(
			ServiceUrls.getInstance().getGlobalMeetingUrl(), null);

		RestRequest request = restRequestProvider.createRequest();
		request.execute(authToken, getOrganizerSettingsResource, new 
			RestResponseListener()
		{
			@Override
			public void onResponse(RestResponse restResponse) {
				int responseCode;
				OrganizerSettings organizerSettingsInfo = null;
				
				switch (restResponse.statusCode) {
					case HttpStatus.SC_OK: 
						responseCode = 1;
						
						try {
							// A body that is not valid JSON gives code 2 and null settings; other
							// statuses also pass null.
							JSONObject organizerSettingsJSON = new JSONObject(restResponse.body);	
							OrganizerSettingsInfoDataAdapter organizerSettingsInfoDataAdapter = new OrganizerSettingsInfoDataAdapter();
						 	organizerSettingsInfo = organizerSettingsInfoDataAdapter.fromJson(organizerSettingsJSON);
						} catch (JSONException e) {
							responseCode = 2;
							Logger2.error("Error getting organizer settings: " + restResponse.statusCode);
						}
						break;
		
					case HttpStatus.SC_FORBIDDEN:
						responseCode = 0;
						Logger2.error("Error getting organizer settings: " + restResponse.statusCode);
						break;
					default:
						responseCode = 2;
						Logger2.error("Error getting organizer settings: " + restResponse.statusCode);
						break;
				}

				responseListener.onResponse(responseCode, organizerSettingsInfo);
			}
		});
	}
	
	/**
	 * Inner, non-static listener, so that it can call the enclosing service's applySessionData
	 * with the parsed legacy body.
	 */
	class LegacyJoinResponseListener 
		implements RestResponseListener 
	{
		private ServiceResponseListener responseListener;
		
		public LegacyJoinResponseListener (ServiceResponseListener responseListener) {
			this.responseListener = responseListener;
		}
		
		@Override
		public void onResponse(RestResponse restResponse) {
			switch (restResponse.statusCode) {
				// 200 parses the body into the model, and any failure to parse the legacy JSON
				// reports code 2.
				case HttpStatus.SC_OK:
					try {
						applySessionData(
							new JoinResponseParser(), 
							LegacyJsonResource.parseJson(restResponse.body), 
							responseListener);
					}
					catch (Exception e) {
						Logger2.debug("Could not complete request to legacy JSON API", e);
						responseListener.onResponse(2, null);
					}
					break;
				// 302 means the meeting lives on the global service, so the legacy join cannot
				// continue and reports code 2.
				case HttpStatus.SC_MOVED_TEMPORARILY:
					Logger2.error("Meeting is on global, but we are talking to legacy: " + restResponse.body);
					responseListener.onResponse(2, null);
					break;
				// 404 bodies go through the same parse as 200, so the result code depends on what
				// applySessionData can read from them.
				case HttpStatus.SC_NOT_FOUND:
					try {
						applySessionData(
							new JoinResponseParser(), 
							LegacyJsonResource.parseJson(restResponse.body), 
							responseListener);
					}
					catch (Exception e) {
						Logger2.debug("Could not complete request to legacy JSON API", e);
						responseListener.onResponse(2, null);
					}
					break;
				default:
					responseListener.onResponse(2, null);
					break;
			}			
		}
	}
	
	/**
	 * Inner listener for global joins. It fills MeetingModelImpl on success and always passes null
	 * data, so callers read the joined session from the model.
	 */
	class GlobalJoinResponseListener 
		implements RestResponseListener 
	{
		private ServiceResponseListener responseListener;
		
		public GlobalJoinResponseListener (ServiceResponseListener responseListener) {
			this.responseListener = responseListener;
		}
		
		@Override
		public void onResponse(RestResponse restResponse) {
			SessionInfo sessionInfo = new SessionInfoImpl();
			JSONObject json = null;
			try {
				// A parse failure leaves json null; for a 200 reply, applyMeetingJson then fails
				// and the result becomes code 2.
				json = new JSONObject(restResponse.body);
			} 
			catch (Exception e) {
				Logger2.error("Could not unmarshall json response");
			}
			int responseCode;
			// 200 maps to 1 unless filling the model fails, 403 maps to 0, 404 maps to 3, and
			// other statuses map to 2.
			switch (restResponse.statusCode) {
				case HttpStatus.SC_OK:
					responseCode = 1;
					try {
						applyMeetingJson(json);
					}
					catch (Exception e) {
						Logger2.error("Could not unmarshall json response");
						responseCode = 2;			
					}					
					break;
				case HttpStatus.SC_FORBIDDEN:
					responseCode = 0;
					Logger2.error("Error joining a meeting, httpResponse: " + restResponse.statusCode);
					break;
				case HttpStatus.SC_NOT_FOUND:
					responseCode = 3;
					Logger2.error("Error joining a meeting, httpResponse: " + restResponse.statusCode);
					break;
				default:
					responseCode = 2;
					Logger2.error("Error joining a meeting, httpResponse: " + restResponse.statusCode);
					break;
			}
			responseListener.onResponse(responseCode, null);
		}
	}
	
	
	/**
	 * Builds the legacy broker join parameters from the meeting id and phone info; only the legacy
	 * join path sends them.
	 */
	private Map<String, String> buildJoinParams(WebinarRegistration joinSessionModel) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LegacyMeetingInfoResource.AttendeeInfoParam.MeetingID.name(), joinSessionModel.getMeetingId());
		params.put(LegacyMeetingInfoResource.AttendeeInfoParam.PhoneInfo.name(), joinSessionModel.getPhoneInfo());
		return params;
	}
}
