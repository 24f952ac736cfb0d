package unnamed;

import android.content.Context;

import android.text.TextUtils;

import com.citrix.saas.revuu.R;

/**
 * Singleton holding the application Context. setContext must be called before isTablet, since
 * context starts as null.
 */
public class AppContext implements AppContextProvider {
  // Application specific data
	private Context context;
	
  private boolean ignoreNewEPVersions;

  // Nothing in the app turns these on: they keep their defaults.
  private boolean restrictedMode;
  private boolean cellularDisabled;

  private AppContext() {}

	private static AppContextProvider instance;

	public static synchronized AppContextProvider getInstance() {

		if (instance == null) {
			instance = new AppContext();
		}

		return instance;
	}


	public void setContext(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}


	/**
	 * Detects when the UI is running on a tablet vs a phone.
	 * @return boolean
	 */
	public boolean isTablet() {
        // Reads a boolean resource, so the result follows the resource qualifiers Android selects
        // for the device configuration.
        return context.getResources().getBoolean(R.bool.isTablet);
	}

	
	public boolean isRestrictedMode() {
		return restrictedMode;
	}

	public boolean isCellularDisabled() {
		return cellularDisabled;
	}

	/**
	 * The organizer help bubble exists only in the tablet layout.
	 */
	public boolean isHelpBubbleEnabled() {
		return isTablet();
	}

	/**
	 * An organizer is signed in while a refresh token is stored.
	 */
	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(CloudConfig.getOrganizerAuthToken());
	}

	/**
	 * Sets whether newer EP versions are to be ignored.
	 */
	public void setIgnoreNewEPVersions(boolean ignoreNewEPVersion) {
		this.ignoreNewEPVersions = ignoreNewEPVersion;
	}

	/**
	 * Returns whether newer EP versions are to be ignored.
	 */
	public boolean isIgnoreNewEPVersions() {
		return ignoreNewEPVersions;
	}
}
