package unnamed;

/**
 * A session without end-to-end keys.
 */
public class LegacySession extends Session {
  public LegacySession(ScheduleSet schedules) {
    super(schedules);
  }
}
