/*
 * Reads the display metrics and the package version name once. From them it derives the size in
 * inches and dp, a screen size class and a density bucket, and keeps all of these in static
 * fields. init does the work only until it first succeeds; after that, calls return at once.
 * getScreenSizeName is the only accessor, and it returns null until init has succeeded.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Gathers screen and version information once from a Context and keeps it
 * available statically.
 */
public class ScreenInfo {
	private static float widthInches;
	private static float heightInches;
	private static int widthPixels;
	private static int heightPixels;
	private static int widthDp;
	private static int heightDp;
	private static int densityDpi;
	private static String densityBucket;
	private static String screenSizeName;
	@SuppressWarnings("unused")
	private static int sdkVersion;
	@SuppressWarnings("unused")
	private static String versionName;

	private static boolean initialized = false;
	
	public static void init(Context appContext, String pkgName, WindowManager winManager) {
		if (!initialized) {
			// Set before the work so later calls skip it; it is reset below if reading the metrics
			// fails, so a later call can try again.
			initialized = !initialized;
			
			// Save the version name of the given package
			try {
				PackageInfo appInfo = appContext.getPackageManager().getPackageInfo(pkgName, 0);
				versionName = appInfo.versionName; 
			}
			catch (Exception e) {
				// A missing package falls back to this marker instead of stopping init.
				versionName = "Err";
			}
			// The rest of the fetching of the screen information and such is
			// done here.
			try {
				DisplayMetrics dm = new DisplayMetrics();
				winManager.getDefaultDisplay().getMetrics(dm);

				// densityDpi also picks the bucket below by upper bounds; for example, 480 dpi
				// falls in XXHDPI (400 to 559).
				densityDpi = dm.densityDpi;
				widthPixels = dm.widthPixels;
				heightPixels = dm.heightPixels;

				// Pixels divided by dpi gives inches; for example, 1080 px at 480 dpi is 2.25 in.
				float lAxis = (float) widthPixels / densityDpi;
				float sAxis = (float) heightPixels / densityDpi;

				widthInches = lAxis;
				heightInches = sAxis;

				// Converted at the 160 dpi baseline and rounded to the nearest whole number, so
				// 2.25 in gives 360 dp.
				widthDp = (int) (widthInches * 160 + 0.5f);
				heightDp = (int) (heightInches * 160 + 0.5f);
				// The diagonal in inches picks the size class; for example, 2.25 in by 4.0 in
				// gives about 4.59, which is MEDIUM.
				double diagSize = Math.sqrt((widthInches * widthInches)
									      + (heightInches * heightInches));
				
				// Calculate the more generic sizes of the screen
				if      ( diagSize < 3.5 ) { screenSizeName = "SMALL"; }
				else if ( diagSize < 5.5 ) { screenSizeName = "MEDIUM"; }
				else if ( diagSize < 7.5 ) { screenSizeName = "LARGE"; }
				else                       { screenSizeName = "XLARGE"; }
				// Map the density to its density bucket
				if      ( densityDpi < 140 ) { densityBucket = "LDPI"; }
				else if ( densityDpi < 200 ) { densityBucket = "MDPI"; }
				else if ( densityDpi < 230 ) { densityBucket = "TVDPI"; }
				else if ( densityDpi < 280 ) { densityBucket = "HDPI"; }
				else if ( densityDpi < 400 ) { densityBucket = "XHDPI"; }
				else if ( densityDpi < 560 ) { densityBucket = "XXHDPI"; }
				else                         { densityBucket = "XXXHDPI"; }
				
				sdkVersion = android.os.Build.VERSION.SDK_INT;
			}
			catch (Exception ex) {
				// A failure leaves the earlier static fields partly set, but lets the next init
				// run again.
				initialized = false;
				ex.printStackTrace();
			}
		}
	}
	
	public static String getScreenSizeName() {
		return screenSizeName;
	}
}
