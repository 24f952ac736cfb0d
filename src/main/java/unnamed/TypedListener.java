package unnamed;

/**
 * Receives the events registered for under a name.
 */
public abstract class TypedListener {
  public abstract void handle(Event event);
}
