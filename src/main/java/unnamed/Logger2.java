/*
 * Static logging helpers that forward to android.util.Log at debug, error, info or warn level.
 * Each call catches and discards any Exception from Log, so a logging failure never reaches the
 * caller.
 */
package unnamed;

import android.util.Log;

public class Logger2 {

    /**
     * All of these methods log under this one tag, so filtering the log on it shows their whole
     * output.
     */
    private static String TAG = "G2M";

    public static void debug(String message) {
        try {
            Log.d(TAG, message);
        } catch (Exception e) {
        }
    }

    public static void debug(String message, Throwable e) {
        try {
            Log.d(TAG, message, e);
        } catch (Exception e2) {
        }
    }

    public static void error(String message) {
        try {
            Log.e(TAG, message);
        } catch (Exception e) {
        }
    }


    public static void error(String message, Throwable e) {
        try {
            Log.e(TAG, message, e);
        } catch (Exception e2) {
        }
    }

    public static void info(String message) {
        try {
            Log.i(TAG, message);
        } catch (Exception e) {
        }
    }

    public static void warn(String message) {
        try {
            Log.w(TAG, message);
        } catch (Exception e) {
        }
    }

}
