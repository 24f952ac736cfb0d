package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * The installed version, the store it came from, and whether that store offers a newer one.
 * The store is asked through {@link Store}; with no store set there is never an update.
 */
public class VersionCheck {

	public enum MarketplaceType {
		PLAY, AMAZON, UNKNOWN
	}

	/** The app store that the app was installed from. */
	public interface Store {
		/** The newest version code the store offers for the package, or 0 for none. */
		int getLatestVersionCode(String packageName);

		/** Whether the store requires that version. */
		boolean isUpdateMandatory(String packageName);
	}

	private static VersionCheck instance;
	private static Store store;

	private String packageName = "";
	private String installedVersion = "";
	private int installedVersionCode;
	private boolean releaseBuild = true;
	private MarketplaceType marketplace = MarketplaceType.UNKNOWN;
	private boolean disabled;
	private Boolean newVersionAvailable;

	public static synchronized VersionCheck getInstance() {
		if (instance == null) {
			instance = new VersionCheck();
		}
		return instance;
	}

	public static void setStore(Store value) {
		store = value;
	}

	public void init(Context context) {
		packageName = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			installedVersion = info.versionName;
			installedVersionCode = info.versionCode;
			releaseBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
			String installer = context.getPackageManager().getInstallerPackageName(packageName);
			if ("com.android.vending".equals(installer)) {
				marketplace = MarketplaceType.PLAY;
			} else if ("com.amazon.venezia".equals(installer)) {
				marketplace = MarketplaceType.AMAZON;
			}
		} catch (Exception e) {
			Logger2.error("VersionCheck.init", e);
		}
	}

	public void setDisabled(boolean value) {
		disabled = value;
	}

	public void logVersion() {
		Logger2.info("Version " + installedVersion + " (" + installedVersionCode + "), "
				+ (releaseBuild ? "release" : "development") + " build from " + marketplace);
	}

	public String getInstalledVersion() {
		return installedVersion;
	}

	public String getBuildInfo() {
		return BuildInfo.getBuildInfo();
	}

	public boolean isReleaseBuild() {
		return releaseBuild;
	}

	public MarketplaceType getMarketplace() {
		return marketplace;
	}

	public String getMarketplaceUrl() {
		if (marketplace == MarketplaceType.AMAZON) {
			return "amzn://apps/android?p=" + packageName;
		}
		return "market://details?id=" + packageName;
	}

	/** Asks the store again at the next isNewVersionAvailable. */
	public synchronized void reset() {
		newVersionAvailable = null;
	}

	public synchronized boolean isNewVersionAvailable() {
		if (disabled || store == null) {
			return false;
		}
		if (newVersionAvailable == null) {
			newVersionAvailable = store.getLatestVersionCode(packageName) > installedVersionCode;
		}
		return newVersionAvailable;
	}

	public boolean isForceUpgrade() {
		return isNewVersionAvailable() && store.isUpdateMandatory(packageName);
	}

	/** A meeting whose native endpoint reports no build (a negative one) is not supported. */
	public boolean isNativeVersionCompatible(int nativeVersion) {
		return nativeVersion >= 0;
	}
}
