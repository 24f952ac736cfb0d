package unnamed;

/**
 * Source of the current time, so callers can be given another clock.
 */
public interface TimeSource {
  /**
   * @return time in milliseconds since the epoch
   */
  long now();
}
