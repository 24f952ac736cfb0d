/*
 * Builds a transport stack over a connection, and the settings that configure it.
 */
package unnamed;

public interface StackFactory {
  Stack2 createStack(Connection transport, ScheduleSet context);

  Settings2 createSettings();
}
