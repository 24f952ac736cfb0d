/*
 * Declares the callbacks for joining, password prompts, connection loss and reconnection, leaving
 * and shutdown, and changes to anchors, channels, group members and the presenter.
 */
package unnamed;

/**
 * The meeting events that MCSConnector hands on; ConnectorAdapter implements each as nothing.
 */
public interface ConnectorListener {
  /**
   * The only callback declared to throw, so whoever calls it must handle a checked Exception.
   */
  void onJoined() throws Exception;

  void onJoinFailed(int errorCode);

  void onJoinTimeout();

  void onConnectionLost();

  void onSecurityError();

  void onPasswordRequired(MeetingPasswordHandler handler);

  void onPasswordInvalid(MeetingPasswordHandler handler);

  void onLeftSession();

  void onSessionShutdown();

  void onAnchorChanged();

  void onChannelAdvertised(int codecId, int channelId, int channelType, String state);

  void onGroupMembersChanged();

  void onParticipantStatus();

  void onPresenterChanged(int presenterId);

  void onDismissed();

  void onRejoined();

  void onReconnected();

  void onReconnectFailed();
}
