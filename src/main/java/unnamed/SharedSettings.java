package unnamed;

import java.io.IOException;

/**
 * Named settings shared by the session: a session-wide value and one value per participant.
 */
public interface SharedSettings {
  void addListener(String name, EventListener listener);

  void removeListener(String name);

  void set(String name, DataContainer value) throws IOException;

  void set(String name, int participantId, DataContainer value) throws IOException;

  void publish(String name, int participantId, DataContainer value) throws IOException;

  void clear();
}
