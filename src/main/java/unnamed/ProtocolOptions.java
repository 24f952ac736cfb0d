/*
 * Holds the retransmit settings that go with a protocol run.
 */
package unnamed;

public class ProtocolOptions {
  public RetransmitConfig retransmitConfig;
}
