/*
 * Formats dates, times and the default time zone name for display. It uses the locale held by
 * LocaleManager when that locale's language is one of six listed, and English (US) otherwise. Each
 * formatter starts from an empty string, so any exception, such as a null date, is logged and an
 * empty string is returned.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateFormatUtils {
	private final static String logTag = DateFormatUtils.class.getName();
	
	public static String formatDate(Date date) {
		// The one-argument forms fix the style: FULL for dates and SHORT for times.
		return formatDate(date, DateFormat.FULL);
	}
	
	public static String formatDate(Date date, int style) {
		String strDate = "";
		
		try {
			DateFormat dateFormat = DateFormat.getDateInstance(style, getLocale());
			strDate += dateFormat.format(date);
		} catch (Exception e) {
    		Logger2.error(logTag + ": Exception in getFormattedDate() " + e.getMessage());
		}
		
		return strDate;
	}
	
	public static String formatTime(Date date) {
		return formatTime(date, DateFormat.SHORT);
	}

	public static String formatTime(Date date, int timeStyle) {
		String strDate = "";
		
		try {
			DateFormat dateFormat = DateFormat.getTimeInstance(timeStyle, getLocale());
			strDate += dateFormat.format(date);
		} catch (Exception e) {
    		Logger2.error(logTag + ": Exception in getFormattedTime() " + e.getMessage());
		}
		
		return strDate;
	}
	
	public static String getTimeZoneName() {
		String tzDisplayName = "";
		
		try {
			tzDisplayName = TimeZone.getDefault().getDisplayName(getLocale());
		} catch (Exception e) {
    		Logger2.error(logTag + ": Exception in getTimezoneDisplayName() " + e.getMessage());
		}

		return tzDisplayName;
	}
	
    private static Locale getLocale() {
        // Only the language is compared, ignoring case, so fr_CA is kept as it is, while pt_BR
        // falls back to en_US.
        String[] supportedLanguageList = {"en", "es", "fr", "it", "de", "zh"};
        
    	// A null locale from LocaleManager throws here, and the callers' catch blocks turn that
    	// into an empty result.
    	Locale locale = LocaleManager.getLocale();
		String language = locale.getLanguage();
		
		for (int i = 0; i < supportedLanguageList.length; i++) {
	        if (language.equalsIgnoreCase(supportedLanguageList[i])) {
	            return locale; // currently selected Locale is supported
	        }
		}
        
        locale = new Locale("en", "US"); // default 
        
        return locale;
    }
}
