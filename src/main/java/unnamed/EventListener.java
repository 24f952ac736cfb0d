package unnamed;

/**
 * Hears a shared setting: a participant's own value, the session-wide value, or a reset of all.
 */
public interface EventListener {
  void onParticipantSettingChanged(String name, int participantId, DataContainer setting);

  void onGlobalSettingChanged(String name, DataContainer setting);

  void onReset();
}
