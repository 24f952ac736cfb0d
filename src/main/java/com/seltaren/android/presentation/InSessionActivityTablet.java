/*
 * Runs the landscape tablet screen shown while a session is in progress. onCreate sets up the
 * action bar, picks the first body fragment from the meeting stage and registers this activity
 * with the singleton attendee-list, chat, Q&A, raise-hand and meeting models; onDestroy removes
 * those same registrations. Four side panels (settings, attendee list, chat, Q&A) are kept
 * mutually exclusive, because each toggle hides the other three before flipping its own. Model
 * callbacks later show or hide action bar items and restart pulse animations on the chat and Q&A
 * buttons, using the menu saved by onCreateOptionsMenu and the two pending-notification flags.
 */
package com.seltaren.android.presentation;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.G2MApplication.MeetingStage;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

import unnamed.ChatModel;
import unnamed.ChatModel.ChatMessageListener;
import unnamed.ChatModel.ChatPermissionListener;
import unnamed.ChatManager;
import unnamed.ConnectionLostDialog;
import unnamed.FaqEntry;
import unnamed.AttendeeListModel;
import unnamed.AudioInfo2;
import unnamed.InSessionBodyController;
import unnamed.InSessionBodyController.FullScreenToggleListener;
import unnamed.LeaveMeetingDialog;
import unnamed.MeetingModelImpl;
import unnamed.MeetingStateProvider;
import unnamed.MeetingStateProvider.ViewStateListener;
import unnamed.MessageHandler;
import unnamed.PollSession;
import unnamed.QAndAModel;
import unnamed.QuestionManager;
import unnamed.QuestionManager.QuestionAddedListener;
import unnamed.QuestionManager.QuestionListener;
import unnamed.RaiseHandController;
import unnamed.RaiseHandController.RaiseHandListener;
import unnamed.RaiseHandManager;
import unnamed.SessionLogger;
import unnamed.SessionLogger.SessionLogParams;
import unnamed.MeetingModel;
import unnamed.MeetingModel.SessionSettingsListener;
import unnamed.SettingsNavigator;
import unnamed.ChatMessage;
import unnamed.UserRoleManager;
import unnamed.VoiceModel;

/**
 * Callbacks from the implemented listener interfaces wrap their UI work in runOnUiThread, so they
 * can run whichever thread the models notify on. View clicks arrive through onClick.
 */
public class InSessionActivityTablet extends G2MBaseActivity implements View.OnClickListener, MessageHandler, FullScreenToggleListener, ViewStateListener, ChatMessageListener, ChatPermissionListener, RaiseHandListener, SessionSettingsListener,
        QuestionListener, QuestionAddedListener{
    
    /**
     * Collaborators injected by Guice. Their field names differ from their types:
     * overlayController is the ConnectionLostDialog used for room state, reconnect messages and
     * hiding the soft keyboard.
     */
    @Inject private FragmentManager fragmentManager;
    @Inject private InSessionBodyController panelManager;
    @Inject private SettingsNavigator sessionStarter;
    @Inject private LeaveMeetingDialog sessionLeaver;
    @Inject private ConnectionLostDialog overlayController;
    
    @InjectView(R.id.insession_body) private View insessionBody;
    @InjectView(R.id.settings_container) private View settingsContainer;
    @InjectView(R.id.attendeelist_container) private View attendeeListContainer;
    @InjectView(R.id.chat_container) private View chatContainer;
    @InjectView(R.id.qanda_container) private View qAndAContainer;
    
    /**
     * Stays null until onCreateOptionsMenu runs, so every callback that touches menu items checks
     * it first.
     */
    private Menu menu;
    /**
     * Both animations are loaded from the same resource, but as separate instances so that
     * hasStarted and hasEnded are tracked per button.
     */
    private Animation chatAnimation;
    private Animation qAndAAnimation;
    /**
     * Set when a message or question arrives while its panel is GONE. Cleared when the user taps
     * that button. restoreChatAnimation and restoreQAndAAnimation restart the pulse only while the
     * flag is set.
     */
    private boolean chatNotificationPending = false;
    private boolean qAndANotificationPending = false;
    
    private MeetingStateProvider attendeeListManager;
    private ChatModel chatManager;
    private QuestionManager qAndAManager;
    private RaiseHandController handRaiseManager;
    /**
     * Builder for the single join-flow log entry posted in onCreate.
     */
    private SessionLogParams joinFlowTracker = new SessionLogParams();
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // For the logger
        joinFlowTracker.source("InSessionActivity");
        // Records the current audio mode label with the log entry, then posts the built entry with
        // a null second argument.
        joinFlowTracker.message("Join session flow finished");
        joinFlowTracker.availableAudio(AudioInfo2.getInstance().getAudioMode().getLabel());
        SessionLogger.getInstance().postLog(joinFlowTracker.build(), null);
        
        setContentView(R.layout.insession);

        // Assumes the theme provides an action bar, since getActionBar() is dereferenced here and
        // in setFullScreen without a null check.
        ActionBar actionBar = getActionBar();
        Drawable d = getResources().getDrawable(R.drawable.actionbar_backgroundrepeat);
        actionBar.setBackgroundDrawable(d);
        
        // Pick the initial body fragment for the current stage:
        MeetingStage appState = G2MApplication.launcherActivity.getAppState();
        // Hallway shows fragment 0. WaitingRoom shows fragment 3 if a poll is active, else
        // fragment 1, unless screen sharing is already the current fragment. Any other stage
        // leaves the body controller as it is.
        if (appState == MeetingStage.Hallway) {
            panelManager.showFragment(0);
        } else if (appState == MeetingStage.WaitingRoom) {
            // keep screen sharing if it is already showing
            if (!(panelManager.getCurrentFragment() instanceof ScreenSharingFragment)) {
                if (PollSession.getInstance().isPollActive()) {
                    panelManager.showFragment(3);
                } else {
                    panelManager.showFragment(1);
                }
            }
        }

        // Puts the settings container back at its root page each time the activity is created.
        sessionStarter.showRoot();
        
        // Lets the body controller call setFullScreen and isFullScreen on this activity.
        panelManager.setFullScreenToggleListener(this);
        
        attendeeListManager = AttendeeListModel.getInstance();
        attendeeListManager.addViewStateListener(this);
        
        // hide attendee list as it disappears by default
        attendeeListContainer.setVisibility(View.GONE);
        
        // The chat model delivers both new messages (onChatMessage) and permission changes
        // (onChatPermissionChanged).
        chatManager = ChatManager.getInstance();
        chatManager.addMessageListener(this);
        chatManager.addPermissionListener(this);
        
        qAndAManager = QAndAModel.getInstance();
        qAndAManager.addMessageListener(this);
        qAndAManager.addCanQAndAListener(this);
        
        handRaiseManager = RaiseHandManager.getInstance();
        handRaiseManager.addListener(this);
        
        //when creating hide both liists so nothing is shown
        chatContainer.setVisibility(View.GONE);
        qAndAContainer.setVisibility(View.GONE);
        
        // Both the voice model and the room-state check are tied to this activity instance as it
        // is created.
        VoiceModel.getInstance().init(this);
        overlayController.handleRoomState();
        
        // setup listener for info
        final MeetingModel meetingModel = MeetingModelImpl.getInstance();
        // Registered for the SessionSettingsListener callbacks (organizer, subject and so on). The
        // current subject becomes the initial action bar title.
        meetingModel.addListener(this);
        final String title = meetingModel.getMeetingInfo().getSubject();
        setActionBarTitle(title);
        
        // Apply the initial attendee list visibility in case no notification follows
        onVisibilityChanged(attendeeListManager.canView());
        
        chatAnimation = AnimationUtils.loadAnimation(this, R.animator.new_chat_message_actionbar); 
        qAndAAnimation = AnimationUtils.loadAnimation(this, R.animator.new_chat_message_actionbar); 
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Register this activity with the app state
        G2MApplication.launcherActivity.setCurrentActivity(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Saved so that later model callbacks can change item visibility.
        this.menu = menu;
        
        this.getMenuInflater().inflate(R.menu.tablet_actionbar_menu, menu);
                
        // Every item here needs the WaitingRoom stage. Chat also needs chat allowed and a
        // non-webinar meeting, while Q&A needs asking allowed and a webinar, so chat and Q&A are
        // never both visible from this method.
        menu.findItem(R.id.attendee_menu_item).setVisible(G2MApplication.launcherActivity.getAppState() == MeetingStage.WaitingRoom && attendeeListManager.canView());
        MenuItem chatItem = menu.findItem(R.id.chat_menu_item);
        chatItem.setVisible(G2MApplication.launcherActivity.getAppState() == MeetingStage.WaitingRoom && chatManager.isChatAllowed() && !MeetingModelImpl.getInstance().getMeetingInfo().isWebinar());
        
        MenuItem qAndAItem = menu.findItem(R.id.qanda_menu_item);
        qAndAItem.setVisible(G2MApplication.launcherActivity.getAppState() == MeetingStage.WaitingRoom && QAndAModel.getInstance().isCanQAndA() && MeetingModelImpl.getInstance().getMeetingInfo().isWebinar());

        MenuItem handRaiseItem = menu.findItem(R.id.hand_menu_item);
        // The hand item follows the same rule as Q&A: WaitingRoom, every attendee allowed to raise
        // a hand, and a webinar.
        handRaiseItem.setVisible(G2MApplication.launcherActivity.getAppState() == MeetingStage.WaitingRoom
                && RaiseHandManager.getInstance().isAllCanRaiseHand() && MeetingModelImpl.getInstance().getMeetingInfo().isWebinar());
        
        // These items use custom action views, whose clicks reach onClick by view id. That is why
        // onClick repeats the behaviour of onOptionsItemSelected for the same actions.
        menu.findItem(R.id.leave_menu_item).getActionView().setOnClickListener(this);
        menu.findItem(R.id.settings_menu_item).getActionView().setOnClickListener(this);
        menu.findItem(R.id.attendee_menu_item).getActionView().setOnClickListener(this);
        
        menu.findItem(R.id.chat_menu_item).getActionView().setOnClickListener(this);
        menu.findItem(R.id.qanda_menu_item).getActionView().setOnClickListener(this);
        menu.findItem(R.id.hand_menu_item).getActionView().setOnClickListener(this);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items go to the superclass. Every handled case returns true so the event is
        // consumed.
        boolean res = false;
        switch (item.getItemId()) {
            case R.id.leave_menu_item:
                sessionLeaver.showLeaveDialog(this);
                res = true;
                break;
            case R.id.settings_menu_item:
            	toggleSettings();
                res = true;
                break;
            case R.id.attendee_menu_item:
                toggleAttendeeList();
                res = true;
                break;
            case R.id.chat_menu_item:
                // The pulse and its pending flag are cleared before toggling. Opening chat
                // therefore counts as reading the notification, and so does closing it.
                clearContainerAnimation(R.id.insession_titlebar_chat_button);
                chatNotificationPending = false;
                toggleChat();
                res = true;
                break;
            case R.id.qanda_menu_item:
                clearContainerAnimation(R.id.insession_titlebar_qanda_button);
                qAndANotificationPending= false;
                toggleQAndA();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }
    
    @Override
    public void onClick(View view) {
    	// Mirrors onOptionsItemSelected for the action views and adds the raise-hand toggle. Ids
    	// not listed here are ignored.
    	switch(view.getId()) {
    	case R.id.insession_titlebar_leave_button:
    	    sessionLeaver.showLeaveDialog(this);
            break;
    	case R.id.insession_titlebar_settings_button:
    	    toggleSettings();
    		break;
    	case R.id.insession_titlebar_attendees_button:
    	    toggleAttendeeList();
    	    break;
    	case R.id.insession_titlebar_chat_button:
    	    clearContainerAnimation(R.id.insession_titlebar_chat_button);
            chatNotificationPending = false;
            toggleChat();
            break;
    	case R.id.insession_titlebar_qanda_button:
    	    clearContainerAnimation(R.id.insession_titlebar_qanda_button);
            qAndANotificationPending = false;
            toggleQAndA();
            break;
    	case R.id.insession_titlebar_hand_button:
    	    // Only flips the state in the hand manager. The icon and toast follow when the manager
    	    // calls onRaisedHandChanged.
    	    handRaiseManager.toggleRaisedHand();
    	    break;
    	default:
    	    break;
    	}
    }
    
    @Override
    public boolean onTouchEvent (MotionEvent _event) {
    	// A touch that no child view consumed closes all four panels. Unlike the toggles, these
    	// hide calls do not tell the body controller.
    	hideAttendeeList();
    	hideSettings();
    	hideChat();
    	hideQAndA();
        
        // Don't consume
    	return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean res;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: 
            G2MApplication.launcherActivity.getAppState();
            // Only organizers get the leave dialog on Back. Everyone else falls through to the
            // default key handling.
            if (UserRoleManager.getInstance().isOrganizer()) {
                // handle back button ourselves to show leave session dialog 
                sessionLeaver.showLeaveDialog(this);
                res = true;
                break;
            }
            // otherwise fall through to the default handling
        default:
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
    
    @Override
    public boolean handleMessage2(Message msg) {
    	// The reconnect overlay gets the first chance at each message. The base class sees it only
    	// when the overlay returns false.
    	return overlayController.handleReconnectMessage(msg) || super.handleMessage2(msg);
    }
    
    // Show/Hide functions
    
    private void toggleChat() {
    	// The other three panels are closed first, so at most one panel is open after any toggle.
    	hideSettings();
    	hideAttendeeList();
    	hideQAndA();

    	// isShown also needs every ancestor to be visible, so a chat view inside a hidden parent
    	// counts as closed and is made VISIBLE. Example: with chat open, a tap sets it to GONE and
    	// calls onSharingShownChanged(false).
    	if (chatContainer.isShown()) {
            chatContainer.setVisibility(View.GONE);
            panelManager.onSharingShownChanged(false);
        } else {
            chatContainer.setVisibility(View.VISIBLE);
            panelManager.onSharingShownChanged(true);
        }
    }
    
    private void hideChat() {
        // The keyboard is dismissed first because focus may still sit in an input inside the panel
        // that is about to disappear.
        overlayController.hideKeyboard(this, chatContainer);
        chatContainer.setVisibility(View.GONE);
    }
    
    private void toggleQAndA() {
        hideSettings();
        hideAttendeeList();
        hideChat();
        
        // Same flow as toggleChat: the body controller learns true on open and false on close.
        if (qAndAContainer.isShown()) {
            qAndAContainer.setVisibility(View.GONE);
            panelManager.onSharingShownChanged(false);
        } else {
            qAndAContainer.setVisibility(View.VISIBLE);
            panelManager.onSharingShownChanged(true);
        }
    }
    
    private void hideQAndA() {
        overlayController.hideKeyboard(this, qAndAContainer);
        qAndAContainer.setVisibility(View.GONE);
    }
    
    private void toggleAttendeeList() {
        hideSettings();
        hideChat();
        hideQAndA();
        
        // Same open and close flow as the chat panel, applied to the attendee list.
        if (attendeeListContainer.isShown()) {
            attendeeListContainer.setVisibility(View.GONE);
            panelManager.onSharingShownChanged(false);
        } else {
            attendeeListContainer.setVisibility(View.VISIBLE);
            panelManager.onSharingShownChanged(true);
        }
    }
    
    private void hideAttendeeList() {
        // intentionally not notifying panelManager
        attendeeListContainer.setVisibility(View.GONE);
    }
    
    private void toggleSettings() {
        hideAttendeeList();
        hideChat();
        hideQAndA();
        
        // The close path goes through hideSettings, so the keyboard is dismissed as well as the
        // panel hidden.
        if (settingsContainer.isShown()) {
            hideSettings();
            panelManager.onSharingShownChanged(false);
        } else {
            settingsContainer.setVisibility(View.VISIBLE);
            panelManager.onSharingShownChanged(true);
        }
    }
    
    private void hideSettings() {
        overlayController.hideKeyboard(this, settingsContainer);
        settingsContainer.setVisibility(View.GONE);
    }

    // Methods for full screen
    @SuppressWarnings("deprecation")
    @Override
	public void setFullScreen(boolean switchToFullScreen) {
    	// The action bar is the only record of full-screen state, because isFullScreen reads it
    	// back.
    	if (switchToFullScreen) {
    		getActionBar().hide();
    	} else {
    		getActionBar().show();
    	}

        // Below API 19 the opposite window flag is cleared and the matching one added. Going full
        // screen clears FORCE_NOT_FULLSCREEN, adds FULLSCREEN and only dims the navigation bar
        // with low profile. API 19 and later instead hide the navigation and status bars in
        // immersive mode.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            getWindow().clearFlags(
                    switchToFullScreen ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                            : WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(
                    !switchToFullScreen ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                            : WindowManager.LayoutParams.FLAG_FULLSCREEN);
            insessionBody
                    .setSystemUiVisibility(switchToFullScreen ? View.SYSTEM_UI_FLAG_LOW_PROFILE
                            : View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            insessionBody
            .setSystemUiVisibility(switchToFullScreen ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                    : View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
    
    @Override
    public boolean isFullScreen() {
        // True exactly when the action bar is hidden, which matches how setFullScreen toggles it.
        return !(getActionBar().isShowing());
    }
    
    private void setActionBarTitle(final String newTitle) {
        getActionBar().setTitle(newTitle);
    }

    @Override
    protected void onDestroy() {
        // Undoes each listener registration made in onCreate, so the long-lived singletons stop
        // calling into a destroyed activity.
        attendeeListManager.removeViewStateListener(this);
        chatManager.removeMessageListener(this);
        chatManager.removePermissionListener(this);
        qAndAManager.removeMessageListener(this);
        qAndAManager.removeCanQAndAListener(this);
        handRaiseManager.removeListener(this);
        MeetingModelImpl.getInstance().removeListener(this);
        
        // The body controller's listeners are released before super.onDestroy.
        panelManager.clearFullScreenToggleListener();
        panelManager.unregisterListeners();
        
        super.onDestroy();
    }
    
    private void restoreChatAnimation() {
        // Does nothing unless a notification is still unread, so restoring after a visibility
        // change never starts a pulse the user already dismissed.
        if (chatNotificationPending) {
            startContainerAnimation(R.id.insession_titlebar_chat_button, chatAnimation);
        }
    }
    
    private void restoreQAndAAnimation() {
        if (qAndANotificationPending) {
            startContainerAnimation(R.id.insession_titlebar_qanda_button, qAndAAnimation);
        }
    }
    
    private void startContainerAnimation(final int resourceId, final Animation animation) {
        // Posted to the UI thread and looked up by id at run time. findViewById returns null while
        // the button's action view is not attached, for example when its item is hidden, and the
        // pulse is then skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(resourceId);
                if (v != null) {
                    v.startAnimation(animation);
                }
            }
        });
    }
    
    private void clearContainerAnimation(final int resourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(resourceId);
                if (v != null) {
                    v.clearAnimation();
                }
            }
        });
    }
    
    /**
     * Returns true only for an animation that has started and not yet ended. The view is cleared
     * but the pending flag stays set, so the caller can restart the pulse.
     */
    private boolean clearInProgressAnimation(Animation notification, int resourceId) {
        boolean clearInProgressAnimation = false;
        if (notification.hasStarted() && !notification.hasEnded()) {
            // Remove from UI, but maintain pending notification status
            clearContainerAnimation(resourceId);
            clearInProgressAnimation = true;
        }
        return clearInProgressAnimation;
    }
    
    @Override
    public void onChatMessage(ChatMessage chatMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A pulse is only needed when the chat panel is GONE. If chat is open the user
                // sees the message directly, so the flag stays untouched.
                if (chatContainer != null && chatContainer.getVisibility() == View.GONE) {
                    chatNotificationPending = true;
                    restoreChatAnimation();
                }
            }
        });
    }
    
    @Override
    public void onChatPermissionChanged(final boolean allowed) {
        // Chat permission matters only outside webinars, and only once the menu exists to hold the
        // item.
        if (!MeetingModelImpl.getInstance().getMeetingInfo().isWebinar() && menu != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When chat is revoked, the pulse, the panel, any visible recipient-selection
                    // dialog found by its tag and an open context menu are all closed. The pending
                    // flag is kept, so the pulse comes back if chat is allowed again.
                    if (!allowed) {
                        clearContainerAnimation(R.id.insession_titlebar_chat_button);
                        hideChat();
                        DialogFragment dlg = (DialogFragment)fragmentManager.findFragmentByTag(getString(R.string.SelectRecipientPrompt));
                        if (dlg != null && dlg.isVisible()) {
                            dlg.dismiss();
                        }
                        closeContextMenu();
                    }
            
                    MenuItem menuItem = menu.findItem(R.id.chat_menu_item);
                    menuItem.setVisible(allowed);
                    // A restored permission restarts the pulse only if a notification was still
                    // pending.
                    if (allowed) {
                        restoreChatAnimation();
                    }
                }
            });
        }
    }
    
    @Override
    public void onQuestionAdded(FaqEntry qAndAMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same rule as chat: an unread marker and pulse only while the Q&A panel is GONE.
                if (qAndAContainer != null && qAndAContainer.getVisibility() == View.GONE) {
                    qAndANotificationPending = true;
                    restoreQAndAAnimation();
                }
            }
        });
    }
    
    @Override
    public void onCanAskChanged(final boolean allowed) {
        // The reverse of the chat rule: the ability to ask questions is honoured only for
        // webinars.
        if (MeetingModelImpl.getInstance().getMeetingInfo().isWebinar() && menu != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Losing the right to ask stops the pulse and closes the panel and any context
                    // menu. The pending flag survives for when asking is allowed again.
                    if (!allowed) {
                        clearContainerAnimation(R.id.insession_titlebar_qanda_button);
                        hideQAndA();
                        closeContextMenu();
                    }
            
                    MenuItem qAndAItem = menu.findItem(R.id.qanda_menu_item);
                    qAndAItem.setVisible(allowed);
                    if (allowed) {
                        restoreQAndAAnimation();
                    }
                }
            });
        }
    }
    
    @Override
    public void onVisibilityChanged(final boolean visible) {
        if (menu != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Restart animations when viewer is reset
                    boolean clearedOngoingChatNotification = 
                            clearInProgressAnimation(chatAnimation, R.id.insession_titlebar_chat_button);
                    boolean clearedOngoingQAndANotification = 
                            clearInProgressAnimation(qAndAAnimation, R.id.insession_titlebar_qanda_button);
                    
                    MenuItem attendeeListItem = menu.findItem(R.id.attendee_menu_item);
                    attendeeListItem.setVisible(visible);
                    // Hiding the item also closes the attendee panel, so no open panel is left
                    // without its button.
                    if (!visible) {
                        hideAttendeeList();
                        closeContextMenu();
                    }
                    
                    if (clearedOngoingChatNotification) {
                        restoreChatAnimation();
                    }
                    
                    if (clearedOngoingQAndANotification) {
                        restoreQAndAAnimation();
                    }
                }
            });
        }
    }
    
    @Override
    public void onAllCanRaiseHandChanged(final boolean canRaiseHand) {
        if (menu != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MenuItem handRaiseItem = menu.findItem(R.id.hand_menu_item);
                    // Unlike onCreateOptionsMenu, this check needs a webinar and the flag but not
                    // the WaitingRoom stage.
                    handRaiseItem.setVisible(canRaiseHand && MeetingModelImpl.getInstance().getMeetingInfo().isWebinar());
                }
            });
        }
    }
    
    @Override
    public void onRaisedHandChanged(final boolean handRaised) {
        
        // Set icon
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The menu is checked inside the runnable, so a hand change that arrives before
                // the menu exists updates neither the icon nor the toast.
                if (menu != null) {
                    ImageView handButton = (ImageView)menu.findItem(R.id.hand_menu_item).getActionView().findViewById(R.id.insession_titlebar_hand_button);
                    handButton.setImageResource((handRaised) ? R.drawable.icon_tablet_raise_hand_active : R.drawable.icon_tablet_raise_hand_inactive);              
                    
                    // A short centred toast confirms the new hand state alongside the swapped
                    // icon.
                    Toast toast = Toast.makeText(InSessionActivityTablet.this, (handRaised)? R.string.Hand_Raised_Toast : R.string.Hand_Lowered_Toast, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }
    
    @Override
    public void onOrganizerChanged(final boolean value) {
        runOnUiThread(new Runnable() {
            @Override 
            public void run() {
                // A toast appears only on becoming an organizer. Losing the role is not announced.
                if (value) {
                    Toast toast = Toast.makeText(InSessionActivityTablet.this, R.string.Now_an_Organizer, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * These settings changes have no effect on this screen.
     */
    @Override
    public void onPresenterChanged(String presenter) { }

    @Override
    public void onUserNameChanged(String userName) { }

    @Override
    public void onUserEmailChanged(String userEmail) { }

    @Override
    public void onSubjectChanged(String newSubject) {
        // The subject is copied into a final local so the anonymous Runnable can capture it.
        final String newMeetingTitle = newSubject;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActionBarTitle(newMeetingTitle);
            }
        });

    }

    @Override
    public void onMeetingIdChanged(String meetingId) { }

}
