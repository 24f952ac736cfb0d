package unnamed;

/**
 * Hears the objects published under one name in a SharedSpace; context is the id of the
 * participant that owns the object, 0 for the session's own.
 */
public interface SharedSettingsListener {
  void createSharedObjectEvent(String name, int context, DataContainer data);

  void changeSharedObjectEvent(String name, int context, DataContainer data);

  void deleteSharedObjectEvent(String name, int context);

  void sharedSpaceEnabled();
}
