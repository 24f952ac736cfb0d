/*
 * Drives the in-session tab bar, where six of its seven image buttons swap a fragment into the
 * insession_body container and the hand button toggles a raised hand instead. Injected fragments
 * and controllers arrive through RoboGuice at construction. onFinishInflate then stores the
 * buttons in footerButtons, syncs tab visibility with the singleton models when a session already
 * exists, registers this view and a SessionAudioListener as listeners, and clicks the screen tab
 * so a pane is showing. Model callbacks post their view changes through runOnUiThread. The
 * chatPending and qAndAPending flags remember unseen messages so a tab can blink again after it
 * reappears, and detachListeners undoes the registrations.
 */
package com.seltaren.android.presentation;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.insession.ChatFragment;
import com.seltaren.android.presentation.insession.QAndAFragment;
import com.google.inject.Inject;

import java.util.HashMap;

import roboguice.RoboGuice;

import unnamed.AttendeeListModel;
import unnamed.MeetingStateProvider.ViewStateListener;
import unnamed.ChatModel;
import unnamed.ChatModel.ChatMessageListener;
import unnamed.ChatModel.ChatPermissionListener;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.ConnectorAdapter;
import unnamed.FaqEntry;
import unnamed.InSessionBodyController;
import unnamed.Logger2;
import unnamed.MCSConnector;
import unnamed.MeetingModelImpl;
import unnamed.QAndAModel;
import unnamed.QuestionManager;
import unnamed.QuestionManager.QuestionAddedListener;
import unnamed.QuestionManager.QuestionListener;
import unnamed.RaiseHandController;
import unnamed.RaiseHandController.RaiseHandListener;
import unnamed.RaiseHandManager;
import unnamed.SettingsNavigator;

/**
 * Each listener callback below implements one of these interfaces. The callbacks assume
 * onFinishInflate has already filled footerButtons, because every tab is looked up there by
 * resource id.
 */
public class InSessionFooter extends LinearLayout implements View.OnClickListener, ViewStateListener,
        ChatMessageListener, ChatPermissionListener, RaiseHandListener, QuestionAddedListener,
        QuestionListener {

    /**
     * Also serves as the lock in showFragment, so fragment transactions started through this view
     * run one at a time.
     */
    @Inject
    private FragmentManager fragmentManager;
    
    @Inject
    private InSessionBodyController bodyController;

    @Inject
    private SettingsNavigator settingsNavigator;
    
    @Inject
    private AudioFragment audioFragment;
    
    @Inject
    private AttendeeListFragment attendeeListFragment;
    
    @Inject
    private ChatFragment chatFragment;
    
    @Inject
    private QAndAFragment qAndAFragment;
    
    /**
     * Kept so that detachListeners can remove the exact instance that was registered with the
     * connector.
     */
    private SessionAudioListener sessionListener;
    
    private AttendeeListModel attendeeModel;
    
    private ChatModel chatModel;
    
    /**
     * Holds QAndAModel.getInstance() under the QuestionManager type, which supplies both the
     * can-ask and the question-added registrations.
     */
    private QuestionManager qAndAModel; 
    
    private RaiseHandController handRaiseModel;

    /**
     * Maps each tab's resource id to its button. It is filled once in onFinishInflate and read by
     * onClick and by every callback.
     */
    private HashMap<Integer, ImageButton> footerButtons;
    /**
     * Set when a chat message arrives while the chat tab is not selected, and cleared when the
     * chat tab is clicked. Both happen on the UI thread.
     */
    private boolean chatPending = false;
    private boolean qAndAPending = false;

    public InSessionFooter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Injection has to happen here, before onFinishInflate and onClick use the injected
        // fragments and controllers.
        RoboGuice.getInjector(context).injectMembers(this);
        
        footerButtons = new HashMap<Integer, ImageButton>();

        attendeeModel = AttendeeListModel.getInstance();
        chatModel = ChatManager.getInstance();
        qAndAModel = QAndAModel.getInstance();
        handRaiseModel = RaiseHandManager.getInstance();
        // ViewGroups skip their own drawing by default, and this call turns drawing back on for
        // the footer.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each tab gets this view as its click listener and is stored under its id, so later
        // lookups and the deselect loop in onClick can reach it.
        ImageButton screenButton = (ImageButton) findViewById(R.id.insession_footer_screen);
        screenButton.setOnClickListener(this);
        footerButtons.put(R.id.insession_footer_screen, screenButton);
        
        ImageButton audioButton = (ImageButton) findViewById(R.id.insession_footer_audio);
        audioButton.setOnClickListener(this);
        footerButtons.put(R.id.insession_footer_audio, audioButton);
        
        ImageButton attendeesButton = (ImageButton) findViewById(R.id.insession_footer_attendees);
        attendeesButton.setOnClickListener(this);
        footerButtons.put(R.id.insession_footer_attendees, attendeesButton);
        
        ImageButton chatButton = (ImageButton) findViewById(R.id.insession_footer_chat);
        chatButton.setOnClickListener(this);
        footerButtons.put(R.id.insession_footer_chat, chatButton);
        
        ImageButton qAndAButton = (ImageButton) findViewById(R.id.insession_footer_qanda);
        qAndAButton.setOnClickListener(this);
        footerButtons.put(R.id.insession_footer_qanda, qAndAButton);
        
        ImageButton handButton = (ImageButton) findViewById(R.id.insession_footer_hand);
        handButton.setOnClickListener(this);
        footerButtons.put(R.id.insession_footer_hand, handButton);
        
        ImageButton settingsButton = (ImageButton) findViewById(R.id.insession_footer_settings);
        settingsButton.setOnClickListener(this);
        footerButtons.put(R.id.insession_footer_settings, settingsButton);
        
        // Before a session exists the models have nothing to report, so the tabs keep their layout
        // visibility. Once the session is joined, SessionAudioListener reveals the audio tab.
        if (MCSConnector.getInstance().hasSession()) {
            // Only make these calls if we are actually in the session.
            this.onVisibilityChanged(attendeeModel.canView());
            this.onChatPermissionChanged(chatModel.isChatAllowed());
            this.onCanAskChanged(qAndAModel.isCanQAndA());
            this.onAllCanRaiseHandChanged(handRaiseModel.isAllCanRaiseHand());
            audioButton.setVisibility(View.VISIBLE);
        }
        
        // Registration comes after the initial sync, so later changes arrive through the same
        // callbacks used just above.
        MCSConnector.getInstance().addListener(sessionListener = new SessionAudioListener());
        attendeeModel.addViewStateListener(this);
        chatModel.addMessageListener(this);
        chatModel.addPermissionListener(this);
        qAndAModel.addCanQAndAListener(this);
        qAndAModel.addMessageListener(this);
        handRaiseModel.addListener(this);
        
        // Runs onClick for the screen tab, which selects it and shows the body controller's
        // current fragment, so the footer never starts without an active pane. If the footer is
        // GONE at this point, onClick only logs.
        screenButton.performClick();
    }
    
    /**
     * Picks the fragment for the clicked tab, then deselects every tab except the hand tab and
     * selects the clicked one. An id that is not one of the seven tabs throws.
     */
    public void onClick(View v) {
        if (getVisibility() == View.GONE) {
            // No point in letting them toggle UI if the footer is not showing
            Logger2.debug("InSessionFooter.onClick(): since visibility is gone, returning ");
        }
        else {
            switch (v.getId()) {
                case R.id.insession_footer_screen:
                    showFragment(bodyController.getCurrentFragment());
                    break;
                case R.id.insession_footer_audio:
                    showFragment(audioFragment);
                    break;
                case R.id.insession_footer_attendees:
                    showFragment(attendeeListFragment);
                    break;
                case R.id.insession_footer_chat:
                    // Opening chat counts as reading it, so the blink stops and the pending flag
                    // is cleared. Otherwise the tab would blink again the next time it is shown.
                    v.clearAnimation();
                    chatPending = false;
                    showFragment(chatFragment);
                    break;
                case R.id.insession_footer_qanda:
                    v.clearAnimation();
                    qAndAPending = false;
                    showFragment(qAndAFragment);
                    break;
                case R.id.insession_footer_hand:
                    handRaiseModel.toggleRaisedHand();
                    // The hand tab's selected state follows onRaisedHandChanged, not the click. It
                    // is therefore also left out of the deselect loop below.
                    return; // without setSelected(true) or showFragment()
                case R.id.insession_footer_settings:
                    showFragment(settingsNavigator.getCurrentFragment()); 
                    break;
                default:
                    throw new RuntimeException("InSessionFooter.onClick() event for unknown view.");
            }
            
            // Clearing all selections before selecting v keeps exactly one pane tab selected.
            for (ImageButton button : footerButtons.values()) {
                if (button.getId() != R.id.insession_footer_hand) {
                    button.setSelected(false);
                }
            }
            v.setSelected(true);
        }
    }
    
    /**
     * Skips fragments that are already added, so clicking the active tab again does nothing.
     * replace swaps out whatever currently fills insession_body. executePendingTransactions runs
     * the commit at once, so isAdded is already true when the next call checks it.
     */
    private void showFragment(Fragment fragment) {
        synchronized (fragmentManager) {
            if (!fragment.isAdded()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.insession_body, fragment);

                // Commit even if the activity state has already been saved.
                transaction.commitAllowingStateLoss();

                fragmentManager.executePendingTransactions();
            }
        }
    }
    
    /**
     * Called from onChatMessage and whenever the chat tab becomes visible again, so an unseen
     * message blinks the tab in both cases.
     */
    private void showPendingChatTab() {
        if (chatPending) {
            blinkTab(R.id.insession_footer_chat);
        }
    }

    private void showPendingQAndATab() {
        if (qAndAPending) {
            blinkTab(R.id.insession_footer_qanda);
        }
    }

    /**
     * The visibility check runs inside the posted Runnable, because the tab may be hidden between
     * posting and running. A hidden tab is not animated, but its pending flag stays set, so it
     * blinks once it is shown again.
     */
    private void blinkTab(final int resourceId) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageButton tab = footerButtons.get(resourceId);
                // verify the button is still visible before animating
                if (tab.getVisibility() == View.VISIBLE) {
                    Animation blinkAnimation = AnimationUtils.loadAnimation(getContext(),
                            R.animator.new_chat_message_footer);
                    tab.startAnimation(blinkAnimation);
                }
            }
        });
    }
    
    
    /**
     * In webinars this returns without touching the chat tab. Otherwise the tab's visibility
     * follows allowed, a pending blink resumes when the tab reappears, and hiding a selected chat
     * tab sends the user to the screen pane.
     */
    @Override
    public void onChatPermissionChanged(final boolean allowed) {
        //Only hide or show the chat tab if the meeting is not a webinar
        if (!MeetingModelImpl.getInstance().getMeetingInfo().isWebinar()) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageButton chatTab = footerButtons.get(R.id.insession_footer_chat);
                    // Stops any running blink before the visibility change, so an animation does
                    // not carry over onto a hidden or reshown tab.
                    chatTab.clearAnimation();  // Make sure all animations are stopped
                    chatTab.setVisibility(allowed ? View.VISIBLE : View.GONE);
                    if(allowed){
                        showPendingChatTab();
                    }
                    // move the user to the screen pane if the chat tab is
                    // hidden while it is selected
                    if(chatTab.isSelected() && !allowed){
                        // performClick goes through onClick, which moves the selection and shows
                        // the body fragment in place of chat.
                        footerButtons.get(R.id.insession_footer_screen).performClick();
                    }
                }
            });
        }
    }

    /**
     * Marks chat as pending only while its tab is not selected. A message that arrives while the
     * user is viewing chat does not blink the tab.
     */
    @Override
    public void onChatMessage(ChatMessage chatMessage) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageButton chatTab = footerButtons.get(R.id.insession_footer_chat);
                if (!chatTab.isSelected()) {
                    chatPending = true;
                    showPendingChatTab();
                }
            }
        });
    }
    
    /**
     * Mirrors onChatPermissionChanged for the Q&A tab, with the webinar test inverted: outside
     * webinars the tab keeps its layout visibility.
     */
    @Override
    public void onCanAskChanged(final boolean allowed) {
    	//Only show the qanda tab if the meeting is a webinar
    	if (MeetingModelImpl.getInstance().getMeetingInfo().isWebinar()) {
	        ((Activity) getContext()).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                ImageButton qandaTab = footerButtons.get(R.id.insession_footer_qanda);
	                qandaTab.clearAnimation(); // Make sure all animations are stopped
	                qandaTab.setVisibility(allowed ? View.VISIBLE : View.GONE);
	                if(allowed){
	                    showPendingQAndATab();
	                }
	                // move the user to the screen pane if the Q&A tab is
	                // hidden while it is selected
	                if(qandaTab.isSelected() && !allowed){
	                    footerButtons.get(R.id.insession_footer_screen).performClick();
	                }
	            }
	        });
    	}
    }
    
    
    /**
     * Visible only when everyone may raise a hand and the meeting is a webinar. For example,
     * canRaiseHand true in a non-webinar meeting gives GONE.
     */
    @Override
    public void onAllCanRaiseHandChanged(final boolean canRaiseHand) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only visibility changes here. The selected state is left to onRaisedHandChanged.
                footerButtons.get(R.id.insession_footer_hand).setVisibility(
                        canRaiseHand && MeetingModelImpl.getInstance().getMeetingInfo().isWebinar() ? View.VISIBLE
                        : View.GONE);
            }
        });
    }

    /**
     * The hand tab's selected state mirrors the reported state rather than the click, and a
     * centered short toast reports whether the hand went up or down.
     */
    @Override
    public void onRaisedHandChanged(final boolean handRaised) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerButtons.get(R.id.insession_footer_hand).setSelected(handRaised);
                Toast toast = Toast.makeText(getContext(),
                        handRaised ? R.string.Hand_Raised_Toast : R.string.Hand_Lowered_Toast,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    
    
    /**
     * Mirrors onChatMessage: a new question sets qAndAPending and blinks the tab only while the
     * Q&A tab is not selected.
     */
    @Override
    public void onQuestionAdded(FaqEntry qAndAMessage) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageButton qandaTab = footerButtons.get(R.id.insession_footer_qanda);
                if (!qandaTab.isSelected()) {
                    qAndAPending = true;
                    showPendingQAndATab();
                }
            }
        });
    }
    

    /**
     * Shows or hides the attendees tab. If that tab disappears while selected, the screen tab is
     * clicked so the body does not keep an unreachable pane.
     */
    @Override
    public void onVisibilityChanged(final boolean visible) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageButton attendeesTab = footerButtons.get(R.id.insession_footer_attendees);
                attendeesTab.setVisibility(visible ? View.VISIBLE : View.GONE);
                if(attendeesTab.isSelected() && !visible){
                    // force us into a different pane if the tab is disappearing
                    footerButtons.get(R.id.insession_footer_screen).performClick();
                }
            }
        });
    }

    /**
     * Only a change to organizer shows the long toast, and a value of false is ignored.
     */
    @Override
    public void onOrganizerChanged(boolean value) {
        if (value) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast toast = Toast.makeText(getContext(), R.string.Now_an_Organizer,
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }
    
    /**
     * Removes the seven registrations made in onFinishInflate, the connector listener included.
     */
    public void detachListeners() {
        MCSConnector.getInstance().removeListener(sessionListener);
        attendeeModel.removeViewStateListener(this);
        chatModel.removeMessageListener(this);
        chatModel.removePermissionListener(this);
        qAndAModel.removeCanQAndAListener(this);
        qAndAModel.removeMessageListener(this);
        handRaiseModel.removeListener(this);
    }

    /**
     * The audio button starts out visible only when a session already exists at inflation.
     * Otherwise it appears when the connector calls onJoined.
     */
    class SessionAudioListener extends ConnectorAdapter {
        /**
         * Posts to the UI thread because the connector's callback thread is not guaranteed to be
         * the UI thread.
         */
        @Override
        public void onJoined() {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    footerButtons.get(R.id.insession_footer_audio).setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
