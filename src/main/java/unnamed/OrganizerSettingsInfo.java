/*
 * Stores an organizer's meeting settings as plain fields and derives the dial-in list from them.
 * OrganizerSettingsInfoDataAdapter fills the fields through the setters. getPhoneNumbers then
 * reads the allowed audio modes and the allowed and default country lists to build one PhoneNumber
 * per allowed country and number kind. equals works from whatever the public getters return, while
 * hashCode lists its fields by hand, so adding a getter changes equality at once but needs the
 * matching field added to hashCode.
 */
package unnamed;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each OrganizerSettings accessor reads or writes the field its name gives.
 * OrganizerSettingsInfoDataAdapter pairs JSON keys with these accessors, so the two classes must
 * change together.
 */
public class OrganizerSettingsInfo implements OrganizerSettings
{
    private int nativeEPVersion;
    /**
     * historyRetentionDays, locale, timeZone, defaultModeratorPrivateMessage and preferredCountry
     * have setters only, so they take no part in equals or hashCode. Two objects that differ only
     * in these fields compare equal.
     */
    private int historyRetentionDays;
    private String locale;
    private String timeZone;
    private List<String> defaultAudioModes;
    private List<String> allowedAudioModes;
    private String defaultModeratorPrivateMessage;
    private List<String> defaultTollCountries;
    private List<String> allowedTollCountries;
    private List<String> defaultTollFreeCountries;
    private List<String> allowedTollFreeCountries;
    private String preferredCountry;

    @Override
    public int getNativeEPVersion()
    {
      return this.nativeEPVersion;
    }

    @Override
    public void setNativeEPVersion(int nativeEPVersion) {
      this.nativeEPVersion = nativeEPVersion;
    }

    @Override
    public void setHistoryRetentionDays(int historyRetentionDays) {
      this.historyRetentionDays = historyRetentionDays;
    }

    @Override
    public void setLocale(String locale) {
      this.locale = locale;
    }

    @Override
    public void setTimeZone(String timeZone) {
      this.timeZone = timeZone;
    }

    @Override
    public List<String> getDefaultAudioModes() {
      return this.defaultAudioModes;
    }

    @Override
    public void setDefaultAudioModes(List<String> defaultAudioModes) {
      this.defaultAudioModes = defaultAudioModes;
    }

    @Override
    public List<String> getAllowedAudioModes() {
      return this.allowedAudioModes;
    }

    @Override
    public void setAllowedAudioModes(List<String> allowedAudioModes) {
      this.allowedAudioModes = allowedAudioModes;
    }

    @Override
    public void setDefaultModeratorPrivateMessage(String defaultModeratorPrivateMessage) {
      this.defaultModeratorPrivateMessage = defaultModeratorPrivateMessage;
    }

    public List<String> getDefaultTollCountries() {
      return this.defaultTollCountries;
    }

    @Override
    public void setDefaultTollCountries(List<String> defaultTollCountries) {
      this.defaultTollCountries = defaultTollCountries;
    }

    public List<String> getAllowedTollCountries() {
      return this.allowedTollCountries;
    }

    @Override
    public void setAllowedTollCountries(List<String> allowedTollCountries) {
      this.allowedTollCountries = allowedTollCountries;
    }

    public List<String> getDefaultTollFreeCountries() {
      return this.defaultTollFreeCountries;
    }

    @Override
    public void setDefaultTollFreeCountries(List<String> defaultTollFreeCountries) {
      this.defaultTollFreeCountries = defaultTollFreeCountries;
    }

    public List<String> getAllowedTollFreeCountries() {
      return this.allowedTollFreeCountries;
    }

    @Override
    public void setAllowedTollFreeCountries(List<String> allowedTollFreeCountries) {
      this.allowedTollFreeCountries = allowedTollFreeCountries;
    }

    @Override
    public void setPreferredCountry(String _preferredCountry) {
      this.preferredCountry = _preferredCountry;
    }

    /**
     * Builds the toll and toll-free phone numbers for the allowed countries, sorted.
     *    
     * @return type ArrayList<PhoneNumber>
     */
    @Override
    public ArrayList<PhoneNumber> getPhoneNumbers() {
      ArrayList<PhoneNumber> availablePhoneNumbers = new ArrayList<>();

      // getAllowedAudioModes returns the allowed audio modes. Toll numbers are listed only when
      // those modes contain the exact string TOLL, and a null modes list throws
      // NullPointerException here.
      if (this.getAllowedAudioModes().contains("TOLL"))
      {
        // Once TOLL is allowed, the allowed and default toll country lists must both be non-null,
        // and the same holds for the toll-free lists when TOLLFREE is allowed. A null list throws
        // NullPointerException in the loop or in the contains call.
        for (String s : this.getAllowedTollCountries()) {
          PhoneNumber phoneNumber = new PhoneNumber();
          phoneNumber.setCountryCode(s);

          String countryDisplayName = LocaleManager.getCountryName(s); 
          phoneNumber.setCountryDisplayName(countryDisplayName);
          phoneNumber.setTollFree(false);

          // Example: allowed toll [US, DE] with default toll [US] gives two toll entries, and only
          // the US one is marked default. A default country missing from the allowed list yields
          // no entry at all.
          if (this.getDefaultTollCountries().contains(s)) {
            phoneNumber.setDefault();
          }

          availablePhoneNumbers.add(phoneNumber);
        }
      }

      if (this.getAllowedAudioModes().contains("TOLLFREE"))
      {
        for (String s : this.getAllowedTollFreeCountries()) {
          PhoneNumber phoneNumber = new PhoneNumber();
          phoneNumber.setCountryCode(s);

          // Toll-free entries get the country name, a space and the Audio_Toll_Free string
          // resource, read through the Android context held by AppContext. The same country can
          // therefore appear twice in the result, once per number kind.
          String countryDisplayName = 
            LocaleManager.getCountryName(s) + " " + 
                AppContext.getInstance().getContext().getString(R.string.Audio_Toll_Free);
          phoneNumber.setCountryDisplayName(countryDisplayName); 
          phoneNumber.setTollFree(true);

          if (this.getDefaultTollFreeCountries().contains(s)) {
            phoneNumber.setDefault();
          }

          availablePhoneNumbers.add(phoneNumber);
        }
      }

      // Collections.sort uses PhoneNumber's own compareTo, so the final order is whatever that
      // comparison defines rather than toll entries first and then toll-free ones.
      Collections.sort(availablePhoneNumbers);

      return availablePhoneNumbers;
    }

    //
    // Compares the results of all public "get" methods via reflection.
    //
    @Override
    public boolean equals(Object obj) {
      boolean result = false;

      if (obj != null && obj instanceof OrganizerSettingsInfo) {
        if (this == obj) {
          result = true;
        }
        else {
          OrganizerSettingsInfo objOrganizerSettingsInfo = (OrganizerSettingsInfo)obj;

          try {
            // getMethods also returns getClass and getPhoneNumbers, since both start with get.
            // getPhoneNumbers builds fresh lists on each call, so those lists are compared element
            // by element through ArrayList.equals.
            Method[] methods = this.getClass().getMethods();
            for (Method method:methods) {
              if (method.getName().startsWith("get")) {
                // An exception thrown inside a getter arrives here wrapped in
                // InvocationTargetException, is logged, and makes equals return false. One such
                // case is the NullPointerException that getPhoneNumbers raises when no allowed
                // modes are set.
                Object thisReturnValue = method.invoke(this);
                Object objReturnValue = method.invoke(objOrganizerSettingsInfo);
                
                // Two nulls count as a match, and the first getter whose results differ ends the
                // comparison with false.
                if (thisReturnValue == null) {
                  if (objReturnValue != null) {
                    return result;
                  }
                }
                else if (!thisReturnValue.equals(objReturnValue)) {
                  return result;
                }
              }
            }
            
            result = true;
          }
          catch (IllegalAccessException ex) {
            Logger2.error("OrganizerSettingsInfo.equal() unable to access a getter", ex);
          }
          catch (InvocationTargetException ex) {
            Logger2.error("OrganizerSettingsInfo.equal() unable to invoke a getter", ex);
          }
        }
      }

      return result;
    }

    //
    // Hashes only the fields that the public "get" methods expose, so equal objects hash alike.
    //
    @Override
    public int hashCode() {
      // Arrays.hashCode boxes the int and calls each list's hashCode, so lists that are equal
      // element by element hash alike, and a null list contributes 0.
      return Arrays.hashCode(new Object[] {
          this.nativeEPVersion,
          this.defaultAudioModes,
          this.allowedAudioModes,
          this.defaultTollCountries,
          this.allowedTollCountries,
          this.defaultTollFreeCountries,
          this.allowedTollFreeCountries
      });
    }

}
