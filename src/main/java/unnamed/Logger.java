/*
 * Static logging front end: the level methods pass a number (5 for verbose up to 50 for fatal) to
 * log, which drops null messages and levels below minLevel, formats once with thread name, elapsed
 * milliseconds and level tag, and calls each registered LogListener.
 */
package unnamed;

import java.util.Vector;

public abstract class Logger {
  public static final long startTime = System.currentTimeMillis();
  private static final Thread mainThread = Thread.currentThread();
  private static int minLevel = Integer.MAX_VALUE;
  private static Vector listeners = new Vector();
  private static final String[] levelNames;

  private static String[] buildLevelNames() {
    // Indexed by level, so getLevelName only accepts levels 0 to 50; other numbers throw
    // ArrayIndexOutOfBoundsException.
    String[] levelNames = new String[51];
    levelNames[1] = " a: ";
    levelNames[5] = " v: ";
    levelNames[10] = " d: ";
    levelNames[20] = " i: ";
    levelNames[30] = " w: ";
    levelNames[40] = " e: ";
    levelNames[50] = " f: ";
    return levelNames;
  }

  static {
    levelNames = buildLevelNames();
  }


  public Logger() {}

  public static final String getLevelName(int level) {
    String s = levelNames[level];
    // Unnamed levels fall back to the number: level 15 gives " 15: ".
    return s != null ? s : " " + level + ": ";
  }

  public static final String formatMessage(int level, String message) {
    long elapsed = System.currentTimeMillis() - startTime;
    Thread current = Thread.currentThread();
    String threadName = current == mainThread ? "main" : current.getName();
    // Example: "main @ 1520 i: started" for an info call 1520 ms after class load on the thread
    // that loaded Logger.
    return threadName + " @ " + elapsed + getLevelName(level) + message;
  }

  public static final boolean isLoggable(int level) {
    return minLevel <= level;
  }

  public static final void verbose(String message) {
    log(5, message);
  }

  public static final void debug(String message) {
    log(10, message);
  }

  public static final void info(String message) {
    log(20, message);
  }

  public static final void warn(String message) {
    log(30, message);
  }

  public static final void error(String message) {
    log(40, message);
  }

  public static final void fatal(String message) {
    log(50, message);
  }

  private static final void log(int level, String message) {
    if (message != null && minLevel <= level) {
      // The listener count is read once, and an empty listener list skips formatting.
      int count = listeners.size();
      if (count >= 1) {
        String formattedMessage = formatMessage(level, message);
        for (int i = 0; i < count; i++) {
          ((LogListener) listeners.elementAt(i)).onLog(level, formattedMessage);
        }

      }
    }
  }
}
