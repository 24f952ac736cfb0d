package unnamed;

import java.io.IOException;

/**
 * The session's store of named objects, one per owner.
 */
public interface SharedSpace {
  void addListener(String name, SharedSettingsListener listener);

  void removeListener(String name, SharedSettingsListener listener);

  /**
   * Publishes this participant's object under name.
   */
  void publish(String name, DataContainer data) throws IOException;

  /**
   * Publishes the object that owner (0 for the session) holds under name; an unconnected session
   * throws IOException.
   */
  void publish(String name, int owner, DataContainer data) throws IOException;

  void initialize();

  void clear();
}
