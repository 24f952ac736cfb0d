package unnamed;

/**
 * The settings a stack is wired with.
 */
public interface Settings2 {
  ProtocolConfig getProtocolConfig();
}
