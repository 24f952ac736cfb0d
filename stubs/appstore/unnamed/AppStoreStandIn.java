/*
 * Stand-in for the app store that VersionCheck asks for a newer version (no store can be had
 * here); the app's start (G2MApplication) hands it to VersionCheck. It offers no update unless a
 * test's own call offers one.
 */
package unnamed;

public class AppStoreStandIn implements VersionCheck.Store {
	private static int latestVersionCode;
	private static boolean mandatory;

	/** A test offers a version; until then the store has no update. */
	public static void offer(int versionCode, boolean isMandatory) {
		latestVersionCode = versionCode;
		mandatory = isMandatory;
	}

	@Override
	public int getLatestVersionCode(String packageName) {
		return latestVersionCode;
	}

	@Override
	public boolean isUpdateMandatory(String packageName) {
		return mandatory;
	}
}
