/*
 * Turns an organizer settings JSON object into an OrganizerSettingsInfo. It copies top-level
 * numbers and strings and, from the nested audio object, the mode and country arrays as string
 * lists. Every key is optional, and an absent key leaves its field at 0 or null. Parsing stops at
 * the first JSONException, which is logged, and the object is returned with whatever was set
 * before that point.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizerSettingsInfoDataAdapter {
  
  /**
   * The returned object is never null, but a caller can't tell a partial parse from a complete
   * one. A null json throws NullPointerException at the first has call, which the JSONException
   * handler does not catch.
   */
  public OrganizerSettings fromJson(JSONObject json) {

    final OrganizerSettings organizerSettingsInfo = new OrganizerSettingsInfo();
    
    try {

      if (json.has("nativeEPVersion")) {
        organizerSettingsInfo.setNativeEPVersion(json.getInt("nativeEPVersion"));
      }

      if (json.has("historyRetentionDays")) {
        organizerSettingsInfo.setHistoryRetentionDays(json.getInt("historyRetentionDays"));
      }

      if (json.has("locale")) {
        organizerSettingsInfo.setLocale(json.getString("locale"));
      }

      if (json.has("timeZone")) {
        organizerSettingsInfo.setTimeZone(json.getString("timeZone"));
      }

      // If audio is present but is not an object, getJSONObject throws, so none of the audio
      // fields are set while the top-level fields read above are kept.
      if (json.has("audio")) {
        JSONObject audioJSON = json.getJSONObject("audio");

        if (audioJSON.has("defaultModes")) {
          JSONArray defaultAudioModesJSONArray = audioJSON.getJSONArray("defaultModes");

          List<String> defaultAudioModes = new ArrayList<>();

          // Each array keeps its element order: defaultModes ["TOLL", "TOLLFREE"] becomes a
          // two-element list in that order. An empty array yields an empty list, not null.
          for (int i = 0; i < defaultAudioModesJSONArray.length(); i++) {
            defaultAudioModes.add(defaultAudioModesJSONArray.getString(i));
          }

          // Default modes go through setDefaultAudioModes and allowed modes through
          // setAllowedAudioModes.
          // getPhoneNumbers reads the allowed modes to decide which number kinds to list.
          organizerSettingsInfo.setDefaultAudioModes(defaultAudioModes);
        }

        // Without allowedModes the allowed modes stay null, and getPhoneNumbers on the result then
        // throws NullPointerException.
        if (audioJSON.has("allowedModes")) {
          JSONArray allowedAudioModesJSONArray = audioJSON.getJSONArray("allowedModes");

          List<String> allowedAudioModes = new ArrayList<>();

          for (int i = 0; i < allowedAudioModesJSONArray.length(); i++) {
            allowedAudioModes.add(allowedAudioModesJSONArray.getString(i));
          }

          organizerSettingsInfo.setAllowedAudioModes(allowedAudioModes);
        }

        if (audioJSON.has("defaultModeratorPrivateMessage")) {
          organizerSettingsInfo.setDefaultModeratorPrivateMessage(audioJSON.getString("defaultModeratorPrivateMessage"));
        }

        if (audioJSON.has("defaultTollCountries")) {
          JSONArray defaultTollCountriesJSONArray = audioJSON.getJSONArray("defaultTollCountries");

          List<String> defaultTollCountries = new ArrayList<>();

          for (int i = 0; i < defaultTollCountriesJSONArray.length(); i++) {
            defaultTollCountries.add(defaultTollCountriesJSONArray.getString(i));
          }

          // The country lists use these setters: default toll via setDefaultTollCountries,
          // allowed toll via setAllowedTollCountries, default toll-free via
          // setDefaultTollFreeCountries, allowed toll-free via setAllowedTollFreeCountries.
          organizerSettingsInfo.setDefaultTollCountries(defaultTollCountries);
        }

        if (audioJSON.has("allowedTollCountries")) {
          JSONArray allowedTollCountriesJSONArray = audioJSON.getJSONArray("allowedTollCountries");

          List<String> allowedTollCountries = new ArrayList<>();

          for (int i = 0; i < allowedTollCountriesJSONArray.length(); i++) {
            allowedTollCountries.add(allowedTollCountriesJSONArray.getString(i));
          }

          organizerSettingsInfo.setAllowedTollCountries(allowedTollCountries);
        }

        if (audioJSON.has("defaultTollFreeCountries")) {
          JSONArray defaultTollFreeCountriesJSONArray = audioJSON.getJSONArray("defaultTollFreeCountries");

          List<String> defaultTollFreeCountries = new ArrayList<>();

          for (int i = 0; i < defaultTollFreeCountriesJSONArray.length(); i++) {
            defaultTollFreeCountries.add(defaultTollFreeCountriesJSONArray.getString(i));
          }

          organizerSettingsInfo.setDefaultTollFreeCountries(defaultTollFreeCountries);
        }

        if (audioJSON.has("allowedTollFreeCountries")) {
          JSONArray allowedTollFreeCountriesJSONArray = audioJSON.getJSONArray("allowedTollFreeCountries");

          List<String> allowedTollFreeCountries = new ArrayList<>();

          for (int i = 0; i < allowedTollFreeCountriesJSONArray.length(); i++) {
            allowedTollFreeCountries.add(allowedTollFreeCountriesJSONArray.getString(i));
          }

          organizerSettingsInfo.setAllowedTollFreeCountries(allowedTollFreeCountries);
        }

        // preferredCountry is read from inside audio, unlike locale and timeZone, which come from
        // the top level.
        if (audioJSON.has("preferredCountry")) {
          organizerSettingsInfo.setPreferredCountry(audioJSON.getString("preferredCountry"));
        }
      }
    }
    catch (JSONException ex) {
      // The handler covers the whole body, so one malformed key discards every key after it,
      // including keys that would have parsed.
      Logger2.error ("OrganizerSettingsInfoDataAdapter.getOrganizerSettingsInfo: Error parsing JSON", ex);
    }

    return organizerSettingsInfo;
  }
}
