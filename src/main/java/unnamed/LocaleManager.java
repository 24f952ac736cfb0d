/*
 * Keeps the locale the app chose (currentLocale) apart from the last system configuration locale,
 * and pushes the chosen language and country into the app's resources. setLocale must run before
 * getCountryName or onConfigurationChanged, because both dereference currentLocale. When the
 * system configuration switches to a different language or country, the chosen locale is applied
 * again through the app context's resources.
 */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/*
 * This class is to set the locale according to the application selection
 */

public abstract class LocaleManager {

	private static Locale configLocale, currentLocale; //locale - last changed configuration, current applied configuration
		
	public static void setLocale(Locale locale) {
		currentLocale = locale;
	}

	public static Locale getLocale() {
		return currentLocale;
	}
	
	public static String getCountryName(String countryIntlCode) {
		// Pairs the chosen language with the given country code, such as es with DE. The name is
		// rendered in the JVM default locale, which applyLocale sets.
		Locale locale = new Locale(currentLocale.getLanguage(), countryIntlCode);
		return locale.getDisplayCountry();
	}

	/**
	 * Re-applies the last system locale, not currentLocale, and does nothing before any
	 * configuration change.
	 */
	public static void reapplyConfig() {
		if (configLocale != null) {
			applyLocale(configLocale);
		}
	}
	
	public static void onConfigurationChanged(Configuration newConfig) {
		configLocale = newConfig.locale;
		
		if ( ! currentLocale.getLanguage().equalsIgnoreCase(configLocale.getLanguage()) || 
			 ! currentLocale.getCountry().equalsIgnoreCase(configLocale.getCountry())) {
			
			// Rebuilt from language and country only, so any variant is dropped.
			currentLocale = new Locale(currentLocale.getLanguage(), currentLocale.getCountry());
			Locale.setDefault(currentLocale);
			
			applyLocale(currentLocale);
		}
	}	
	
    private static void applyLocale(Locale paramLocale) {
    	AppContextProvider appContext = AppContext.getInstance();
    	
        Resources lResource = appContext.getContext().getResources();
        Configuration lConfiguration = lResource.getConfiguration();
        // The same trim applies here: only language and country are copied into the configuration.
        Locale lNewLocale = new Locale(paramLocale.getLanguage(), paramLocale.getCountry());
        
        Locale.setDefault(lNewLocale);
        lConfiguration.locale = lNewLocale;
        lResource.updateConfiguration(lConfiguration, lResource.getDisplayMetrics());
    }	
}
