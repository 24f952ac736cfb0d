package unnamed;

/**
 * The servers that may carry a participant's connection.
 */
public class ServerGroup {
  public int participantId;
  public int flags;
  public ServerAddress[] servers;

  public ServerGroup(int participantId, int flags) {
    this.participantId = participantId;
    this.flags = flags;
  }
}
