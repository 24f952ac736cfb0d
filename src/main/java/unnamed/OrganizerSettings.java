/*
 * Declares an organizer's account settings: allowed and default audio modes, toll and toll-free
 * countries, preferred country, locale, time zone, history retention days, a default moderator
 * private message and NativeEPVersion. Only NativeEPVersion, the two audio mode lists and the
 * phone numbers can be read back. The other values have setters only.
 */
package unnamed;

import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public interface OrganizerSettings
{
	public int getNativeEPVersion();
	public void setNativeEPVersion(int nativeEPVersion);
	public void setLocale(String locale);
	public void setDefaultAudioModes(List<String> defaultAudioModes);
	public List<String> getDefaultAudioModes();
	public void setHistoryRetentionDays(int historyRetentionDays);
	public void setTimeZone(String timeZone);
	public void setAllowedAudioModes(List<String> allowedAudioModes);
	public List<String> getAllowedAudioModes();
	public void setDefaultModeratorPrivateMessage(String defaultModeratorPrivateMessage);
	public void setDefaultTollCountries(List<String> defaultTollCountries);
	public ArrayList<PhoneNumber> getPhoneNumbers();
	public void setPreferredCountry(String preferredCountry);
	public void setAllowedTollCountries(List<String> allowedTollCountries);
	public void setDefaultTollFreeCountries(List<String> defaultTollFreeCountries);
	public void setAllowedTollFreeCountries(List<String> allowedTollFreeCountries);
}
