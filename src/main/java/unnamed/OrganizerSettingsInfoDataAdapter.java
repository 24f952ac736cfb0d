package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every key is optional. An absent key leaves the matching field null, while an empty array gives
 * an empty list that getPhoneNumbers can iterate without failing.
 */
public class OrganizerSettingsInfoDataAdapter {
  
  public AudioSettings2 fromJson(JSONObject json) {

    final AudioSettings2 organizerSettingsInfo = new OrganizerSettingsInfo();
    
    // Only JSONException is caught. Fields set before a malformed value are kept and the rest stay
    // null, so the result is never null but may be partial. A null json throws
    // NullPointerException out of this method.
    try {

      if (json.has("nativeEPVersion")) {
        organizerSettingsInfo.setNumberCount(json.getInt("nativeEPVersion"));
      }

      if (json.has("historyRetentionDays")) {
        organizerSettingsInfo.setCountryCount(json.getInt("historyRetentionDays"));
      }

      if (json.has("locale")) {
        organizerSettingsInfo.addNumber(json.getString("locale"));
      }

      if (json.has("timeZone")) {
        organizerSettingsInfo.addCountry(json.getString("timeZone"));
      }

      if (json.has("audio")) {
        JSONObject audioJSON = json.getJSONObject("audio");

        if (audioJSON.has("defaultModes")) {
          JSONArray defaultAudioModesJSONArray = audioJSON.getJSONArray("defaultModes");

          List<String> defaultAudioModes = new ArrayList<>();

          for (int i = 0; i < defaultAudioModesJSONArray.length(); i++) {
            defaultAudioModes.add(defaultAudioModesJSONArray.getString(i));
          }

          // Default modes go through setNumbers and allowed modes through setCountries.
          // getPhoneNumbers reads the allowed modes to decide which number kinds to list.
          organizerSettingsInfo.setNumbers(defaultAudioModes);
        }

        if (audioJSON.has("allowedModes")) {
          JSONArray allowedAudioModesJSONArray = audioJSON.getJSONArray("allowedModes");

          List<String> allowedAudioModes = new ArrayList<>();

          for (int i = 0; i < allowedAudioModesJSONArray.length(); i++) {
            allowedAudioModes.add(allowedAudioModesJSONArray.getString(i));
          }

          organizerSettingsInfo.setCountries(allowedAudioModes);
        }

        if (audioJSON.has("defaultModeratorPrivateMessage")) {
          organizerSettingsInfo.addTollFreeCountry(audioJSON.getString("defaultModeratorPrivateMessage"));
        }

        if (audioJSON.has("defaultTollCountries")) {
          JSONArray defaultTollCountriesJSONArray = audioJSON.getJSONArray("defaultTollCountries");

          List<String> defaultTollCountries = new ArrayList<>();

          for (int i = 0; i < defaultTollCountriesJSONArray.length(); i++) {
            defaultTollCountries.add(defaultTollCountriesJSONArray.getString(i));
          }

          // The country lists use these setters: default toll via setTollFreeCountries, allowed
          // toll via setPhoneNumberList, default toll-free via setAudioCountries, allowed
          // toll-free via setTollCountries.
          organizerSettingsInfo.setTollFreeCountries(defaultTollCountries);
        }

        if (audioJSON.has("allowedTollCountries")) {
          JSONArray allowedTollCountriesJSONArray = audioJSON.getJSONArray("allowedTollCountries");

          List<String> allowedTollCountries = new ArrayList<>();

          for (int i = 0; i < allowedTollCountriesJSONArray.length(); i++) {
            allowedTollCountries.add(allowedTollCountriesJSONArray.getString(i));
          }

          organizerSettingsInfo.setPhoneNumberList(allowedTollCountries);
        }

        if (audioJSON.has("defaultTollFreeCountries")) {
          JSONArray defaultTollFreeCountriesJSONArray = audioJSON.getJSONArray("defaultTollFreeCountries");

          List<String> defaultTollFreeCountries = new ArrayList<>();

          for (int i = 0; i < defaultTollFreeCountriesJSONArray.length(); i++) {
            defaultTollFreeCountries.add(defaultTollFreeCountriesJSONArray.getString(i));
          }

          organizerSettingsInfo.setAudioCountries(defaultTollFreeCountries);
        }

        if (audioJSON.has("allowedTollFreeCountries")) {
          JSONArray allowedTollFreeCountriesJSONArray = audioJSON.getJSONArray("allowedTollFreeCountries");

          List<String> allowedTollFreeCountries = new ArrayList<>();

          for (int i = 0; i < allowedTollFreeCountriesJSONArray.length(); i++) {
            allowedTollFreeCountries.add(allowedTollFreeCountriesJSONArray.getString(i));
          }

          organizerSettingsInfo.setTollCountries(allowedTollFreeCountries);
        }

        if (audioJSON.has("preferredCountry")) {
          organizerSettingsInfo.addPhoneNumber(audioJSON.getString("preferredCountry"));
        }
      }
    }
    catch (JSONException ex) {
      Logger2.error ("OrganizerSettingsInfoDataAdapter.getOrganizerSettingsInfo: Error parsing JSON", ex);
    }

    return organizerSettingsInfo;
  }
}
