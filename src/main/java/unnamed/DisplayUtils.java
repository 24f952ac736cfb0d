package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Converts physical lengths to pixels.
 *
 */
public class DisplayUtils
{
    // Converts a length in inches to pixels; 1 dp = 1 pixel on a 160dpi screen
    public static int dpToPx(double inches)
    {
        // Requires init() first. Example: density 2.0 and 0.5 inch give 160 * 2 * 0.5 = 160 px;
        // adding 0.5 rounds to the nearest pixel before truncation.
        return (int)(160.0 * metrics.density * inches + 0.5);
    }

    /**
     * This needs to be called to initialize metrics parameter. It must be initialized with application context
     */
    public static void init(Context app)
    {
        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Converts pixels back to inches, e.g. 1600 px at density 2.0 is 1600 / 160 / 2 = 5
        // inches.
        heightInches = metrics.heightPixels / 160.0 / metrics.density;
        widthInches = metrics.widthPixels / 160.0 / metrics.density;
    }

    private static DisplayMetrics metrics;
    // default values, will be overridden in init
    private static double heightInches = 3;
    private static double widthInches = 4; 
}
