package unnamed;

import android.content.Context;

/**
 * The application-wide state that AppContext holds: the Context, the form factor and the app's
 * own flags.
 */
public interface AppContextProvider {
	void setContext(Context context);

	Context getContext();

	boolean isTablet();

	boolean isRestrictedMode();

	boolean isHelpBubbleEnabled();

	boolean isLoggedIn();

	boolean isCellularDisabled();

	void setIgnoreNewEPVersions(boolean ignoreNewEPVersion);

	boolean isIgnoreNewEPVersions();
}
