package unnamed;

/**
 * The session's store of named objects, one per owner.
 */
public interface SharedSpace {
  void addListener(String name, SharedSettingsListener listener);

  void removeListener(String name, SharedSettingsListener listener);

  /**
   * Publishes this participant's object under name.
   */
  void publish(String name, DataContainer data);

  /**
   * Publishes the object that owner (0 for the session) holds under name.
   */
  void publish(String name, int owner, DataContainer data);

  void initialize();

  void clear();
}
