/*
 * Creates and deletes a video session for the meeting through VideoService, using an injected
 * organizer token. startVideoSession acts only for the first organizer: it gathers the meeting id,
 * session id and server address, and startSession sends them with two fresh random auth keys. On
 * success the returned session gets those keys as moderator and participant tokens, is stored, and
 * listeners are told to publish video settings. stopVideoSession uses the stored session's
 * moderator token and id, and endSession clears the stored session when the response arrives.
 */
package unnamed;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VideoSessionModel implements VideoSessionController
{
    /**
     * Field-injected by Guice, so it must be injected before startVideoSession runs.
     */
    @Inject
    private MeetingSession tokenProvider;

    /**
     * Null until a create callback succeeds, and null again after any delete callback.
     */
    private AuthorizedSession videoSession;

    private ListenerCollection <VideoSessionController.VideoSessionListener> listeners = new ListenerCollection<>();

    @Override
    public void startVideoSession()
    {
        if ( UserRoleManager.getInstance().isFirstOrganizer() )
        {
            MeetingModel settings = MeetingModelImpl.getInstance() ;
            String meetingId = settings.getMeetingId();
            OrganizerToken organizerToken = tokenProvider.getAuthToken();
            String sessionId = settings.getSessionInfo().getSessionId();
            String vcbIP = settings.getSessionInfo().getServerIP();

            startSession(meetingId, organizerToken, sessionId, vcbIP);
        }
        else
        {
            Logger2.debug("Not starting Video Session because we are not the first organizer.");
        }
    }

    @Override
    public void stopVideoSession()
    {
        // Requires a stored session from a successful start; the token and id come from that
        // session.
        String meetingId = MeetingModelImpl.getInstance().getMeetingId();
        OrganizerToken moderatorToken = videoSession.getModeratorToken();
        String sessionId = videoSession.getVcsSessionId();

        endSession(meetingId, moderatorToken, sessionId);
    }

    private void startSession(String meetingId, OrganizerToken organizerToken, String sessionId, String vcbIP)
    {
        Map<String, String> videoSessionOptionalParams = new HashMap<String, String>();
        // Optional parameters are keyed by the enum constant names and sent as strings, including
        // the video protocol version.
        videoSessionOptionalParams.put(VideoSessionResource.VideoSessionParam.ReferenceId.name(), "Android");
        videoSessionOptionalParams.put(VideoSessionResource.VideoSessionParam.SessionId.name(), sessionId);
        videoSessionOptionalParams.put(VideoSessionResource.VideoSessionParam.VideoProtocolVersion.name(), new Integer(
                BuildMappingFetcher.getInstance().getVideoVersion()).toString());
        videoSessionOptionalParams.put(VideoSessionResource.VideoSessionParam.SessionType.name(), "MEETING");

        // Both keys are made locally and sent with the create request. The callback captures them
        // to attach the matching tokens to the returned session.
        final String moderatorAuthKey = UUID.randomUUID().toString();
        final String participantAuthKey = UUID.randomUUID().toString();
        VideoService.getInstance().createVideoSession(meetingId, organizerToken, moderatorAuthKey, participantAuthKey,
                6, vcbIP, videoSessionOptionalParams,
                new ServiceResponseListener() {

                    @Override
                    public void onResponse(int status, Object response)
                    {
                        // Only status 1 is treated as success; any other value is logged and the
                        // stored session stays unchanged.
                        if (status == 1)
                        {
                            AuthorizedSession videoSession = (AuthorizedSession) response;
                            videoSession.setModeratorToken(new VcsModeratorAuth(moderatorAuthKey));
                            videoSession.setParticipantToken(new VcsParticipantAuth(participantAuthKey));

                            VideoSessionModel.this.videoSession = videoSession;

                            for(VideoSessionController.VideoSessionListener listener : listeners)
                            {
                                if(listener!=null)
                                    listener.publishVideoSettings();
                            }
                        }
                        else
                        {
                            Logger2.error("VideoSessionModel: Could not start videoSession.");
                        }
                    }
                });
    }

    private void endSession( String meetingId, OrganizerToken moderatorToken, final String videoSessionId)
    {
        VideoService.getInstance().deleteVideoSession(meetingId, moderatorToken, videoSessionId, new ServiceResponseListener() {

            @Override
            public void onResponse(int status, Object response)
            {
                if (status != 1)
                {
                    Logger2.error("VideoSessionModel: Could not end videoSession [" + videoSessionId + "]");
                }

                // Cleared whatever the status, so a failed delete also forgets the session
                // locally.
                videoSession = null;
            }
        });
    }

    @Override
    public AuthorizedSession getVideoSession()
    {
        return videoSession;
    }

    @Override
    public void addListener(VideoSessionListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Lets other code make listeners publish the video settings again, without creating a new
     * session.
     */
    @Override
    public void notifyListeners()
    {
        for ( VideoSessionController.VideoSessionListener listener : listeners )
        {
            if ( listener != null )
                listener.publishVideoSettings();
        }
    }
}
