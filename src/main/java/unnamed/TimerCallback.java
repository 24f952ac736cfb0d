/*
 * A single callback, onTimeout, to be run when a timeout passes.
 */
package unnamed;

public interface TimerCallback {
  void onTimeout();
}
