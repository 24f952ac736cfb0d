/*
 * Holds connection settings; its only field, the protocol options, is public and null until
 * assigned.
 */
package unnamed;

public class ConnectionOptions {
  public ProtocolOptions protocolOptions;
}
