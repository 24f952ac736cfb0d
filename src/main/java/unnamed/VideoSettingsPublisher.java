/*
 * Publishes video session details, attendee-view and chat permissions, this participant's
 * capabilities and raised-hand state as shared settings. One lazily created instance injects its
 * fields through RoboGuice and registers itself with the VideoSessionController. Each publish
 * method wraps a value in a DataContainer over a new JsonDocument and sets it on the
 * SharedSettings from SharedSettingsHolder. Per-participant keys pass the MCS session's
 * participant ID, and meeting-wide keys omit it. Any IOException is logged and not rethrown.
 */
package unnamed;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.HashSet;

import roboguice.RoboGuice;
import unnamed.VideoSessionController.VideoSessionListener;

public class VideoSettingsPublisher implements VideoSessionListener, StatePublisher {

    /**
     * Lazily created; getInstance is synchronized, so only one instance registers as a video
     * session listener.
     */
    private static StatePublisher instance;

    @Inject
    private VideoSessionController videoSessionController;
    @Inject
    private MeetingSession featureState;

    /**
     * The first call runs the constructor, which needs AppContext's context for injection. Because
     * of the lock, concurrent first calls cannot build two instances that both register as
     * listeners.
     */
    public static synchronized StatePublisher getInstance() {
        if (instance == null) {
            instance = new VideoSettingsPublisher();
        }
        return instance;
    }

    private VideoSettingsPublisher() {
        // Injection must run before addListener, because videoSessionController is an injected field and is null
        // until then.
        RoboGuice.getInjector(AppContext.getInstance().getContext()).injectMembers(this);
        videoSessionController.addListener(this);
    }


    @Override
    public void publishVideoSettings() {
        try {
            AuthorizedSession videoSession;
            // Video session comes from the video session controller while an organizer is signed in,
            // otherwise from the meeting model.
            if (featureState.isLoggedIn()) {
                videoSession = videoSessionController.getVideoSession();
            } else {
                videoSession = MeetingModelImpl.getInstance().getVideoSession();
            }

            // This session's participant ID keys the two per-participant settings below. The later
            // settings use the set overload that takes no participant ID.
            Session session = MCSConnector.getInstance().getSession();
            SharedSettings sharedSettingsMgr = SharedSettingsHolder.getSharedSettings();

            //VcsPtCanShare always set to false.
            DataContainer vcsPtCanShare = new DataContainer(new JsonDocument());
            vcsPtCanShare.put("Value", false);
            sharedSettingsMgr.set("VcsPtCanShare", session.getParticipantId(), vcsPtCanShare);

            //VcsPtHasVideo always set to false.
            DataContainer vcsPtHasVideo = new DataContainer(new JsonDocument());
            vcsPtHasVideo.put("Value", false);
            sharedSettingsMgr.set("VcsPtHasVideo", session.getParticipantId(), vcsPtHasVideo);

            //VcsAllCanShare always set to true.
            DataContainer vcsAllCanShare = new DataContainer(new JsonDocument());
            vcsAllCanShare.put("Value", true);
            // Unlike the two settings above, this one is set without a participant ID.
            sharedSettingsMgr.set("VcsAllCanShare", vcsAllCanShare);

            DataContainer vcsSessionState = new DataContainer(new JsonDocument());
            vcsSessionState.put("Value", 2);
            sharedSettingsMgr.set("VcsSessionState", vcsSessionState);

            DataContainer vcsOrganizerSettingsContainer = new DataContainer(new JsonDocument());
            // The logon servers are copied into a HashSet, so duplicates collapse and their order
            // is not kept. The attendee settings below get their own separate set.
            vcsOrganizerSettingsContainer.put("serverList", new HashSet<>(videoSession.getLogonServers()));
            vcsOrganizerSettingsContainer.put("sessionId", videoSession.getVcsSessionId());
            // The organizer settings carry the moderator token. The attendee settings carry the
            // participant token, with the same servers and session ID.
            vcsOrganizerSettingsContainer.put("token", videoSession.getModeratorToken().getToken());
            sharedSettingsMgr.set("VcsOrganizerSettings", vcsOrganizerSettingsContainer);

            DataContainer vcsParticipantSettingsContainer = new DataContainer(new JsonDocument());
            vcsParticipantSettingsContainer.put("serverList", new HashSet<>(videoSession.getLogonServers()));
            vcsParticipantSettingsContainer.put("sessionId", videoSession.getVcsSessionId());
            vcsParticipantSettingsContainer.put("token", videoSession.getParticipantToken().getToken());
            sharedSettingsMgr.set("VcsAttendeeSettings", vcsParticipantSettingsContainer);
        }
        catch (IOException e) {
            // Sets run in order, so an IOException skips every setting after the one that failed,
            // while the earlier ones have already been made.
            Logger2.error("Error setting video session shared settings", e);
        }
    }

    /**
     * Always publishes a fixed true under a key with no participant ID. publishCanChat below works
     * the same way.
     */
    @Override
    public void publishCanViewAttendees() {
        try {
            DataContainer container = new DataContainer(new JsonDocument());
            container.put("Value", true);
            SharedSettingsHolder.getSharedSettings().set("CanViewAttendees", container);
        } catch (IOException e) {
            Logger2.error("Error publishing CanViewAttendees shared setting", e);
        }

    }

    @Override
    public void publishCanChat() {
        try {
            DataContainer container = new DataContainer(new JsonDocument());
            container.put("Value", true);
            SharedSettingsHolder.getSharedSettings().set("CanChat", container);
        } catch (IOException e) {
            Logger2.error("Error publishing CanChat shared setting", e);
        }
    }

    @Override
    public void publishCapabilities(Capabilities capabilities) {
        try {
            Session session = MCSConnector.getInstance().getSession();
            // The capabilities' own settings object is published directly under this participant's
            // ID, without a new DataContainer.
            SharedSettingsHolder.getSharedSettings().set("MachineSupports", session.getParticipantId(), capabilities.getSettings());
        } catch (IOException e) {
            Logger2.error("Error publishing my capabilities shared setting", e);
        }
    }

    @Override
    public void publishRaisedHand(boolean raised) {
        try {
            DataContainer container = new DataContainer(new JsonDocument());

            //Timestamp in seconds of when the hand got raised, 0 when lowered.
            int i = 0;
            if (raised) {
                // Integer division drops the milliseconds, so 5,250 ms gives 5. The int cast holds
                // epoch seconds up to 2,147,483,647.
                i = (int) (System.currentTimeMillis() / 1000L);
            }
            container.put("Value", i);

            Session session = MCSConnector.getInstance().getSession();
            // This is keyed by participant ID, so each participant's hand state is stored
            // separately.
            SharedSettingsHolder.getSharedSettings().set("RaisedHand", session.getParticipantId(), container);
        } catch (IOException e) {
            Logger2.error("Error publishing my capabilities shared setting", e);
        }
    }
}
