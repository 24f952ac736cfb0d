package unnamed;

/**
 * Listeners registered by event name.
 */
public interface Subscriptions {
  void addListener(String name, TypedListener listener);

  void removeListener(String name, TypedListener listener);
}
