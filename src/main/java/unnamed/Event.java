package unnamed;

/**
 * A named notification that a Session or a TopicRegistry hands to the TypedListeners registered
 * under its name.
 */
public class Event {
  private String name;

  public Event(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
