/*
 * Holds the local user's participant id, name and email behind synchronized accessors. The first
 * getInstance() registers the new instance with MeetingModelImpl so name and email follow session
 * setting changes, while MCSConnector sets the id when a join is acknowledged.
 */
package unnamed;

public class UserInfo implements MeetingModel.SessionSettingsListener
{
  /**
   * Stays -1 until the "joined" event sets it.
   */
  private int id = -1;
  private String name = "";
  private String email = "";
  private static UserInfo instance;

  public static synchronized UserInfo getInstance()
  {
    if(instance == null)
    {
      instance = new UserInfo();
      MeetingModelImpl.getInstance().addListener(instance);
    }
    return instance;
  }

  public synchronized int getId()
  {
    return id;
  }

  public synchronized void setId(int id)
  {
    this.id = id;
  }

  public synchronized String getName()
  {
    return name;
  }

  public synchronized void setName(String name)
  {
    this.name = name;
  }

  public synchronized String getEmail()
  {
    return email;
  }

  public synchronized void setEmail(String email)
  {
    this.email = email;
  }

  @Override
  public void onUserEmailChanged(String newEmail)
  {
    email = newEmail;
  }

  @Override
  public void onUserNameChanged(String newUserName)
  {
    name = newUserName;
  }

  @Override
  public void onMeetingIdChanged(String newMeetingId)
  {
  }

  @Override
  public void onSubjectChanged(String newSubject)
  {
  }

  @Override
  public void onPresenterChanged(String newPresenter)
  {
  }

}
