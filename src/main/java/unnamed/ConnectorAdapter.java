/*
 * Implements every ConnectorListener callback as an empty method, so a subclass such as
 * ScreenSharingModel's listener can override only the events it needs and inherit no-ops for the
 * rest.
 */
package unnamed;

public class ConnectorAdapter implements ConnectorListener
{
  /**
   * May throw; MCSConnector's event handler catches and logs anything thrown from here, skipping
   * the remaining listeners for that event.
   */
  @Override
  public void onJoined() throws Exception
  {
  }

  @Override
  public void onJoinFailed(int errorCode)
  {
  }

  @Override
  public void onJoinTimeout()
  {
  }

  @Override
  public void onConnectionLost()
  {
  }

  @Override
  public void onSecurityError()
  {
  }

  @Override
  public void onPasswordRequired(MeetingPasswordHandler handler)
  {
  }

  @Override
  public void onPasswordInvalid(MeetingPasswordHandler handler)
  {
  }

  @Override
  public void onLeftSession()
  {
  }

  @Override
  public void onSessionShutdown()
  {
  }

  @Override
  public void onAnchorChanged()
  {
  }

  @Override
  public void onChannelAdvertised(int codecId, int channelId, int channelType, String state)
  {
  }

  @Override
  public void onGroupMembersChanged()
  {
  }

  @Override
  public void onParticipantStatus()
  {
  }

  @Override
  public void onPresenterChanged(int presenterId)
  {
  }

  @Override
  public void onDismissed()
  {
  }

  @Override
  public void onRejoined()
  {
  }

  @Override
  public void onReconnected()
  {
  }

  @Override
  public void onReconnectFailed()
  {
  }

}
