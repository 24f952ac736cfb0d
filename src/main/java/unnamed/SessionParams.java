package unnamed;

/**
 * What a Session needs to join: where, which session, and as whom.
 */
public class SessionParams {
  public ServerGroup[] serverGroups;
  public long sessionId;
  public boolean useE2e;
  public TransportType transport;
  public int participantRole;
  public int groupFlags;
  public String trackingId;
}
