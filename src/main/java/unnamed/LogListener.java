/*
 * Callback that Logger's dispatch hands each level and its already formatted message.
 */
package unnamed;

public interface LogListener {
  public void onLog(int level, String message);
}
