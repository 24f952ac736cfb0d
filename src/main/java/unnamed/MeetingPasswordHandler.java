package unnamed;

/**
 * Takes the meeting password that the user typed.
 */
public interface MeetingPasswordHandler {
  void submitPassword(String password);
}
