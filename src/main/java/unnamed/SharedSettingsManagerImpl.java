package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Shared settings kept in a SharedSpace: the session-wide value of a setting is the session's
 * object, a participant's value that participant's object.
 */
public class SharedSettingsManagerImpl implements SharedSettings {
  private SharedSpace space;
  private Hashtable<String, SettingListener> listeners = new Hashtable<String, SettingListener>();

  /**
   * @param factory kept as given; the space decodes the settings
   * @param enabled kept as given
   */
  public SharedSettingsManagerImpl(Session session, SharedSpace space, JsonCodec factory, boolean enabled) {
    this.space = space;
  }

  @Override
  public void addListener(String name, EventListener listener) {
    SettingListener setting = new SettingListener(listener);
    listeners.put(name, setting);
    space.addListener(name, setting);
  }

  @Override
  public void removeListener(String name) {
    SettingListener setting = listeners.remove(name);
    if (setting != null) {
      space.removeListener(name, setting);
    }
  }

  @Override
  public void set(String name, DataContainer value) throws IOException {
    space.publish(name, 0, value);
  }

  @Override
  public void set(String name, int participantId, DataContainer value) throws IOException {
    space.publish(name, participantId, value);
  }

  @Override
  public void publish(String name, int participantId, DataContainer value) throws IOException {
    set(name, participantId, value);
  }

  /**
   * Drops every listener after telling it that the settings are reset.
   */
  @Override
  public void clear() {
    for (String name : listeners.keySet().toArray(new String[0])) {
      SettingListener setting = listeners.get(name);
      removeListener(name);
      setting.listener.onReset();
    }
  }

  private static class SettingListener implements SharedSettingsListener {
    final EventListener listener;

    SettingListener(EventListener listener) {
      this.listener = listener;
    }

    @Override
    public void createSharedObjectEvent(String name, int context, DataContainer data) {
      changeSharedObjectEvent(name, context, data);
    }

    @Override
    public void changeSharedObjectEvent(String name, int context, DataContainer data) {
      if (context == 0) {
        listener.onGlobalSettingChanged(name, data);
      } else {
        listener.onParticipantSettingChanged(name, context, data);
      }
    }

    @Override
    public void deleteSharedObjectEvent(String name, int context) {
    }

    @Override
    public void sharedSpaceEnabled() {
    }
  }
}
