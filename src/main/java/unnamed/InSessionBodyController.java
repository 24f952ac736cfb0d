/*
 * Keeps the in-session body showing one of four fragments (hallway, waiting room, screen sharing,
 * poll) and switches between them as events arrive from the connector, screen-sharing model,
 * attendee list, chat, Q&A and poll service. The constructor subscribes to all six sources, and
 * unregisterListeners detaches them again. Handlers choose a fragment under the object lock
 * through showFragment, which stores it in currentFragment and posts the actual fragment
 * transaction to the UI thread. Full-screen changes and a ten-second auto-hide timer for screen
 * sharing go through a FullScreenToggleListener set by the host view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.HallwayFragment;
import com.seltaren.android.presentation.ScreenSharingFragment;
import com.seltaren.android.presentation.WaitingRoomFragment;
import com.seltaren.android.presentation.insession.WebinarPollFragment;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;
import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class InSessionBodyController implements
        ScreenSharingFragment.SnapshotListener, ObservableImageSource.ExtendedProcessorListener,
        MeetingStateProvider.ParticipantListener, ChatModel.ChatMessageListener,
        QuestionManager.QuestionAddedListener, PollManager.PollStateListener
{

    public interface FullScreenToggleListener {
        void setFullScreen(boolean isFullScreen);
        boolean isFullScreen();
    }

    @Inject private FragmentManager fragmentManager;
    @Inject private HallwayFragment hallwayFragment;
    @Inject private WaitingRoomFragment waitingRoomFragment;
    @Inject
    private ScreenSharingFragment screenSharingFragment;
    @Inject private WebinarPollFragment webinarPollFragment;

    /**
     * Read later on the UI thread when a posted transaction runs, so whatever value it holds at
     * that moment is the fragment committed.
     */
    private Fragment currentFragment;

    @Inject private Context context;
    private OrganizerToastListener organizerListener = new OrganizerToastListener();
    private FullScreenToggleListener fullScreenToggleListener;

    private Timer hallwayTimer;

    /**
     * Runs on the Timer thread, so it moves to the UI thread before touching views. It acts only
     * if screen sharing is still the body fragment and the body is visible (on tablets always, on
     * phones only with the screen footer tab selected). setFullScreen(false) then calls
     * listener.setFullScreen(true).
     */
    class FooterAutoHideTask extends TimerTask {
        private FooterAutoHideTask() {}

        @Override
        public void run() {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isATablet = AppContext.getInstance().isTablet();
                    if (currentFragment == screenSharingFragment &&
                            (isATablet ||
                             ((Activity)context).findViewById(R.id.insession_footer_screen).isSelected())) {
                        setFullScreen(false);
                    }
                }
            });

        }
    }

    /**
     * The screen-sharing model takes a single listener through setListener, so unregisterListeners
     * clears that slot instead of removing this object.
     */
    public InSessionBodyController() {
        MCSConnector.getInstance().addListener(organizerListener);
        AttendeeListModel.getInstance().addParticipantListener(this);
        ScreenSharingModel.getInstance().setListener(this);
        ChatManager.getInstance().addMessageListener(this);
        QAndAModel.getInstance().addMessageListener(this);
        WebinarPollService.getInstance().addListener(this);
    }

    class  OrganizerToastListener extends ConnectorAdapter {
        private OrganizerToastListener() {}

        @Override
        public void onJoined() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MeetingDialogs.dismissProgressDialog();
                    showFragment(1);

                    if (UserRoleManager.getInstance().getRole() != UserRoleController.UserRole.ORGANIZER) {
                        Toast toast = new Toast(context);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        LayoutInflater li = (LayoutInflater)
                                context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        LinearLayout lv =
                                (LinearLayout) li.inflate(R.layout.organizertoast, null);
                        toast.setView(lv);
                        toast.show();

                    }
                }
            });

        }
    }

    /**
     * Select the body fragment: 0 hallway, 1 waiting room, 2 screen sharing, 3 poll.
     */
    public synchronized void showFragment(int fragment) {
        // An unknown value keeps the current fragment but still posts a replace, which then does
        // nothing because that fragment is already added. Choosing the poll (3) also calls
        // setFullScreen(true), which passes false to the listener.
        switch (fragment) {
        case 0:
            currentFragment = hallwayFragment;
            break;
        case 1:
            currentFragment = waitingRoomFragment;
            break;
        case 2:
            currentFragment = screenSharingFragment;
            break;
        case 3:
            currentFragment = webinarPollFragment;
            setFullScreen(true);
            break;
        default:
            break;
        }
        replaceBodyFragment();
    }

    /**
     * Get the fragment which is to be shown to the attendee
     */
    public synchronized Fragment getCurrentFragment() {
        // Chosen lazily on the first request: an active poll wins, then the waiting-room stage,
        // else the hallway. The stage check reads G2MApplication.launcherActivity, so it must be
        // set whenever no poll is active here.
        if (currentFragment == null) {
            if (PollSession.getInstance().isPollActive()) {
                currentFragment = webinarPollFragment;
            } else if (G2MApplication.launcherActivity.getAppState() == MeetingStage.WaitingRoom) {
                currentFragment = waitingRoomFragment;
            } else {
                currentFragment = hallwayFragment;
            }
        }
        return currentFragment;
    }

    /*
     * Puts the current fragment into the in-session body, using commitAllowingStateLoss
     */
    private synchronized void replaceBodyFragment() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs outside this object's lock, so it locks the fragment manager instead. On
                // phones the body is swapped only while the screen footer tab is selected;
                // otherwise the choice is only remembered in currentFragment. A fragment that is
                // already added is skipped.
                synchronized (fragmentManager) {
                    boolean isATablet = AppContext.getInstance().isTablet();
                    if (isATablet ||
                            ((Activity)context).findViewById(R.id.insession_footer_screen).isSelected()) {
                        if (!currentFragment.isAdded()) {
                            try {
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.insession_body, currentFragment);
                                // commitAllowingStateLoss lets the swap go through after the
                                // activity has saved its state, and executePendingTransactions
                                // applies it at once. An IllegalStateException from a destroyed
                                // activity is logged and dropped.
                                fragmentTransaction.commitAllowingStateLoss();
                                fragmentManager.executePendingTransactions();
                            } catch (IllegalStateException  ignore) {
                                // Log it and move on
                                Logger2.debug("Ignore.. Fragment is changing, when activity has been destroyed.");
                                Logger2.error("", ignore);
                                ignore.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public synchronized void onFrameReady() {
        // Ignored when sharing is already shown or a poll holds the body, so repeated frames do
        // not restart the timer. Otherwise it subscribes to snapshot changes, starts the auto-hide
        // timer and switches to screen sharing (2).
        if (currentFragment == screenSharingFragment || PollSession.getInstance().isPollActive()) {
            return;
        }
        screenSharingFragment.addListener(this);
        startHallwayTimer();

        showFragment(2);
    }

    @Override
    public synchronized void onReset() {
        // Ignored when the body is already the waiting room or a poll is active. Otherwise it goes
        // back to the waiting room, stops snapshot updates and calls the listener with false.
        if (currentFragment == waitingRoomFragment || PollSession.getInstance().isPollActive()) {
            return;
        }
        showFragment(1);
        screenSharingFragment.removeListener(this);
        setFullScreen(true);
    }

    @Override
    public synchronized void onParticipantChanged(Participant participant) {
        // Only the presenter leaving (presence eGone) matters; the body returns to the waiting
        // room and the listener is called with false.
        if (participant.isPresenter() &&
            Participant.PresenceState.eGone.equals(participant.getPresence())) {
            showFragment(1);
            setFullScreen(true);
        }
    }

    @Override
    public synchronized void onParticipantVisibilityChanged(int id, boolean isVisible) {
    }

    public void unregisterListeners() {
        MCSConnector.getInstance().removeListener(organizerListener);
        AttendeeListModel.getInstance().removeParticipantListener(this);
        ScreenSharingModel.getInstance().clearListener();
        ChatManager.getInstance().removeMessageListener(this);
        QAndAModel.getInstance().removeMessageListener(this);
        WebinarPollService.getInstance().removeListener(this);
    }

    @Override
    public synchronized void onPollOpened() {
        showFragment(3);
    }

    @Override
    public synchronized void onPollClosed() {
        // While screen sharing is ready, closing the poll changes nothing here; only without
        // sharing does the body return to the waiting room.
        if (!ScreenSharingModel.getInstance().isReady()) {
            showFragment(1);
        }
    }

    @Override
    public synchronized void onPollResult() {
        showFragment(3);
    }

    @Override
    public synchronized void onPollHidden() {
        if (!ScreenSharingModel.getInstance().isReady()) {
            showFragment(1);
        }
    }

    @Override
    public synchronized void onSnapshotChanged() {
        // Hands the listener its own current state, which setFullScreen negates. A listener
        // reporting true is told false, so each snapshot change flips it.
        if (fullScreenToggleListener != null) {
            setFullScreen(fullScreenToggleListener.isFullScreen());
        }
    }

    private void startHallwayTimer() {
        // The old timer is cancelled first so that only one auto-hide task is pending. A new Timer
        // is needed because a cancelled java.util.Timer cannot schedule again. The delay is 10000
        // ms, ten seconds.
        cancelHallwayTimer();
        hallwayTimer = new Timer();
        hallwayTimer.schedule(new FooterAutoHideTask(), 10000);
    }

    private void cancelHallwayTimer() {
        if (hallwayTimer != null) {
            hallwayTimer.cancel();
            hallwayTimer.purge();
            hallwayTimer = null;
        }
    }

    /**
     * The listener is checked on the UI thread, since it may be cleared before the post runs. It
     * always receives the negated flag: setFullScreen(true) calls listener.setFullScreen(false).
     */
    private void setFullScreen(final boolean fullScreen) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fullScreenToggleListener != null) {
                    fullScreenToggleListener.setFullScreen(!fullScreen);
                }
            }
        });
    }

    @Override
    public synchronized void onChatMessage(ChatMessage message) {
        // Each new chat message or question calls the listener with false, as onReset does.
        setFullScreen(true);
    }

    @Override
    public synchronized void onQuestionAdded(FaqEntry msg) {
        setFullScreen(true);
    }

    // Stops the auto-hide timer while the sharing view is shown; restarts it when hidden during screen sharing.
    public void onSharingShownChanged(boolean isVisible) {
        if (isVisible) {
            cancelHallwayTimer();
        }
        else if (currentFragment == screenSharingFragment) {
            startHallwayTimer();
        }
    }

    public void setFullScreenToggleListener(FullScreenToggleListener listener) {
        fullScreenToggleListener = listener;
    }

    public void clearFullScreenToggleListener() {
        fullScreenToggleListener = null;
    }

}
