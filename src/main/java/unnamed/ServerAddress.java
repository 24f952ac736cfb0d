package unnamed;

/**
 * A meeting server's host and port.
 */
public class ServerAddress {
  public int type;
  public String host;
  public int port;

  public ServerAddress(int type, String host, int port) {
    this.type = type;
    this.host = host;
    this.port = port;
  }
}
