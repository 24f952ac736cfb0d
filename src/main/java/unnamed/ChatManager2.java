package unnamed;

import java.util.ArrayList;

import roboguice.RoboGuice;
import unnamed.ChatMessage.ChatRecipientGroup;

/**
 * Process-wide chat: one router carries private chat and RMP port messages, one retrying
 * subscription serves each recipient group, and shared-setting listeners handle the welcome
 * message and mute-all.
 */
public class ChatManager2 implements ChatService, ChannelManager.ChannelListener, EventListener, MessageRouter.PortListener {
    private static ChatService instance;
    private final ListenerCollection<ChatPortListener> chatListeners = new ListenerCollection<ChatPortListener>();
    private final ListenerCollection<ParticipantListener> participantListeners = new ListenerCollection<ParticipantListener>();
    private Session session;
    private MessageRouter chatTransport;
    private RetryingSubscription everyoneChannel;
    private RetryingSubscription organizersChannel;
    private RetryingSubscription presenterChannel;
    private RetryingSubscription panelistsChannel;
    private SessionRefreshTask sessionTask;
    private ChatModel chatController;
    private ParticipantRoster participantService;

    private ChatManager2() {
        // Injection runs before the singleton fields are set.
        RoboGuice.getInjector(AppContext.getInstance().getContext()).injectMembers(this);
        chatController = ChatManager.getInstance();
        participantService = ParticipantModel.getInstance();
    }

    public static synchronized ChatService getInstance() {
        if (instance == null) {
            instance = new ChatManager2();
        }
        return instance;
    }

    @Override
    public void start() {
        // One JSON document factory is shared by the router and all four subscriptions.
        JsonCodec documentBuilderFactory = new JsonDocument();
        session = MCSConnector.getInstance().getSession();
        sessionTask = new SessionRefreshTask();
        // On a session refresh, sessionTask calls restart and then re-announces the chat permission.
        MCSConnector.getInstance().addListener(sessionTask);
        
        // join router channels
        chatTransport = new MessageRouter2(this.session, documentBuilderFactory);
        // Both ports route to this object, and onPortMessage tells them apart by name.
        chatTransport.registerListener("Chat", this);
        chatTransport.registerListener("RMP", this);

        // join everyone channel
        everyoneChannel = new RetryingSubscription(this.session, ChatChannelMapping.channelForRecipient(ChatRecipientGroup.Everyone), 500, this, documentBuilderFactory);

        // join organizer channel
        organizersChannel = new RetryingSubscription(this.session, ChatChannelMapping.channelForRecipient(ChatRecipientGroup.Organizers), 500, this, documentBuilderFactory);

        // join presenter channel
        presenterChannel = new RetryingSubscription(this.session, ChatChannelMapping.channelForRecipient(ChatRecipientGroup.Presenter), 500, this, documentBuilderFactory);

        // join panelists channel
        panelistsChannel = new RetryingSubscription(this.session, ChatChannelMapping.channelForRecipient(ChatRecipientGroup.Panelists), 500, this, documentBuilderFactory);

        // register to listen to session events
        SharedSettingsHolder.getSharedSettings().addListener("WelcomeMsg", this);
        SharedSettingsHolder.getSharedSettings().addListener("CanChat", this);
    }

    /**
     * Reopens the router and restarts every subscription that exists, then resets the chat
     * controller. Fields still null because start never ran are skipped.
     */
    public void restart() {
        if (chatTransport != null) {
            chatTransport.open();
        }

        if (everyoneChannel != null) {
            everyoneChannel.start();
        }

        if (organizersChannel != null) {
            organizersChannel.start();
        }

        if (presenterChannel != null) {
            presenterChannel.start();
        }

        if (panelistsChannel != null) {
            panelistsChannel.start();
        }

        //announce reset
        chatController.reset();
    }

    @Override
    public void stop() {

        MCSConnector.getInstance().removeListener(sessionTask);
        // unregister to receive session state events
        SharedSettingsHolder.getSharedSettings().removeListener("WelcomeMsg");
        SharedSettingsHolder.getSharedSettings().removeListener("CanChat");

        // leave router channels
        if (chatTransport != null) {
            chatTransport.close();
        }

        // leave everyone channel
        if (everyoneChannel != null) {
            everyoneChannel.stop();
        }

        // leave organizer channel
        if (organizersChannel != null) {
            organizersChannel.stop();
        }

        // leave presenter channel
        if (presenterChannel != null) {
            presenterChannel.stop();
        }

        // leave panelists channel
        if (panelistsChannel != null) {
            panelistsChannel.stop();
        }
    }

    @Override
    public void addChatListener(ChatPortListener listener) {
        chatListeners.add(listener);
    }

    @Override
    public void addParticipantListener(ParticipantListener listener) {
        participantListeners.add(listener);
    }

    @Override
    public void removeParticipantListener(ParticipantListener listener) {
        participantListeners.remove(listener);
    }

    /**
     * Handles a port message: private chat messages go to the chat log, RMP messages to the chat port listeners.
     */
    @Override
    public void onPortMessage(int senderId, String port, DataContainer container) {

        // chat transport operations
        if ("Chat".equalsIgnoreCase(port) && participantService.getMe() != null && participantService.getMe().isChatAllowed()) {
            // exchange data container for chat message
            ChatMessage chatMessage = new ChatMessage(container);
            chatMessage.setSenderId(senderId);
            // Messages on the Chat port are always private. Group messages come through
            // onPublicAnswer.
            chatMessage.setGroup(ChatRecipientGroup.Private);

            // update chat log
            chatController.addMessage(chatMessage);
        } // notify port listeners
        else if ("RMP".equalsIgnoreCase(port)) {
            // Listeners are called while the chatListeners lock is held.
            synchronized (chatListeners) {
                for (ChatPortListener listener : chatListeners) {
                    if (listener != null) {
                        listener.onPortMessage(senderId, port, container);
                    }
                }
            }
        }
    }

    /**
     * Handles a chat message received on a group channel.
     */
    @Override
    public void onPublicAnswer(int senderId, int channelNumber, DataContainer ecContainer) {
        if (participantService.getMe() != null && participantService.getMe().isChatAllowed()) {
            ChatMessage chatMessage = new ChatMessage(ecContainer);
            chatMessage.setSenderId(senderId);
            // An unknown channel number maps to Everyone.
            chatMessage.setGroup(ChatService.ChatChannelMapping.recipientForChannel(channelNumber));

            // update chat log
            chatController.addMessage(chatMessage);
        }
    }

    /**
     * Sends a private message directly to its recipient through the router, any other message
     * over the channel of its recipient group.
     */
    @Override
    public synchronized void sendChatMessage(ChatMessage chatMessage) {
        DataContainer container = buildChatContainer(chatMessage);

        switch (chatMessage.getGroup()) {
            case Private:
                chatTransport.deliverMessage(chatMessage.getRecipientId(), "Chat", container);
                break;
            case Everyone:
                everyoneChannel.sendMessage(container);
                break;
            case Organizers:
                organizersChannel.sendMessage(container);
                break;
            case Presenter:
                // Only presenter messages also carry the presenter id.
                container.put("CHAT_PRESENTERID", participantService.getPresenterId());
                presenterChannel.sendMessage(container);
                break;
            case Panelists:
                panelistsChannel.sendMessage(container);
                break;

            // Groups without a case here are dropped without sending.
            default:
                break;
        }
    }

    @Override
    public void sendPortMessage(int recipientId, String port, DataContainer container) {
        // Only RMP goes out here. The Chat port throws to point callers to sendChatMessage, and
        // any other port is ignored.
        if ("RMP".equalsIgnoreCase(port)) {
            // deliver message through router
            chatTransport.deliverMessage(recipientId, port, container);
        } else if ("Chat".equalsIgnoreCase(port)) {
            throw (new IllegalAccessError("ERROR: Please use sendChat(ChatMessage) to send Chat Messages to private Chat channel"));
        }
    }

    @Override
    public void onGlobalSettingChanged(String name, DataContainer container) {
        if ("WelcomeMsg".equalsIgnoreCase(name)) {
            // unregister to not receive anymore pushed updates to this event
            SharedSettingsHolder.getSharedSettings().removeListener("WelcomeMsg");

            // fire welcome message if enabled
            if (container.getBoolean("IsValid")) {
                // determine if welcome is enabled
                boolean enabled = container.getBoolean("WelcomeMsgEnabled");

                // fire message if welcome is enabled
                if (enabled) {
                    // create chat message
                    ChatMessage message = new ChatMessage();
                    message.setText(container.getString("WelcomeMsgText"));

                    // update chat log
                    chatController.addWelcomeMessage(message);
                }
            }
        } // handle mute all chat
        else if ("CanChat".equalsIgnoreCase(name)) {
            // update chat permission for chat roster
            boolean isEnable = container.getBoolean("Value");
            ArrayList<Participant> participants = ParticipantModel.getInstance().getParticipants();
            Session session = MCSConnector.getInstance().getSession();
            for (Participant p : participants) {
                // only change attendee chat permission
                if (p.getRole() != Participant.Role.eAttendee) {
                    continue;
                }
                p.setChatAllowed(isEnable);

                // notify listeners
                for (ChatService.ParticipantListener listener : participantListeners) {
                    // The local participant is skipped here. Its change arrives through
                    // onAllChatChanged below.
                    if ((listener != null) && (p.getId() != session.getParticipantId())) {
                        listener.onParticipantChatChanged(p, isEnable);
                    }
                }
            }
            // notify listeners
            for (ChatService.ParticipantListener listener : participantListeners) {
                if (listener != null) {
                    listener.onAllChatChanged(isEnable);
                }
            }
        }
    }

    /**
     * Receipt indicator for chat state changes from the server
     */
    @Override
    public void onParticipantSettingChanged(String name, int participantId, DataContainer container) {
        // This match is case-sensitive while onGlobalSettingChanged ignores case, so a differently cased
        // CanChat is handled there as mute-all.
        if ("CanChat".equals(name)) {
            // get participant object from roster
            Participant participant = ParticipantModel.getInstance().getParticipant(participantId);
            Session session = MCSConnector.getInstance().getSession();

            // set this participant's chat state
            boolean isEnabled = container.getBoolean("Value");
            if (participant != null)
                participant.setChatAllowed(isEnabled);

            // announce if this is the device participation
            for (ChatService.ParticipantListener listener : participantListeners) {
                if (listener != null) {
                    // The local participant is announced with onAllChatChanged, anyone else with
                    // onParticipantChatChanged.
                    if (participantId == session.getParticipantId()) {
                        listener.onAllChatChanged(isEnabled);
                    } else {
                        listener.onParticipantChatChanged(participant, isEnabled);
                    }
                }
            }
        } // otherwise handle as a session event
        else {
            onGlobalSettingChanged(name, container);
        }
    }

    @Override
    public void onReset() {
    }

    /**
     * Send time comes from the server clock. Private messages carry no group id. Recipients is
     * always a one-element set, even for group messages.
     */
    public DataContainer buildChatContainer(ChatMessage chatMessage) {
        DataContainer container = new DataContainer(new JsonDocument());
        container.put("CHAT_AUTHOR", chatMessage.getSenderId());
        container.put("CHAT_SENDTIME", session.getServerTime());
        container.put("CHAT_MESSAGE", chatMessage.getText());

        // set recipient group
        if (!chatMessage.getGroup().equals(ChatRecipientGroup.Private)) {
            container.put("CHAT_GROUP", chatMessage.getGroup().getGroupId());
        }

        // set recipient list
        IntSet recipients = new IntSet();
        recipients.add(chatMessage.getRecipientId());
        container.put("CHAT_RECIPIENTS", recipients);

        // return container
        return container;
    }

    /**
     * Connector callback that restarts chat after a session refresh and re-announces the current
     * chat permission.
     */
    class SessionRefreshTask extends ConnectorAdapter {

        private SessionRefreshTask() {
        }

        @Override
        public void onJoined() throws Exception {
            ChatManager2.this.restart();

            for (ChatService.ParticipantListener participantListener : participantListeners) {
                if (participantListener != null) {
                    participantListener.onAllChatChanged(chatController.isChatAllowed());
                }
            }
        }
    }
}
