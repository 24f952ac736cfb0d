/*
 * Shared TimeSource that reports wall-clock time from System.currentTimeMillis.
 */
package unnamed;

public class SystemTimeSource implements TimeSource {
  private static TimeSource INSTANCE = new SystemTimeSource();

  public static TimeSource getInstance() {
    return INSTANCE;
  }

  @Override
  public long now() {
    return System.currentTimeMillis();
  }
}
