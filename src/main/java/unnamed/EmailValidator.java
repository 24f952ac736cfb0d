/*
 * Classifies an e-mail address by checks run in order (one '@', user-part characters, then domain
 * shape) and returns the first failure; also holds digit-only pattern tests for meeting, user and
 * webinar identifiers.
 */
package unnamed;

import java.util.regex.Pattern;

public class EmailValidator {
  public enum EmailValidationResult {
    VALID,
    INVALID_DOMAIN,
    ILLEGAL_CHARS,
    ILLEGAL_FORMAT
  }

  public static EmailValidationResult validateEmail(String email) {
    // Null or blank input counts as VALID.
    if (email == null || "".equals(email.trim())) {
      return EmailValidationResult.VALID;
    }

    // Exactly one '@' is required (user@host).
    email = email.trim();
    if (!(email.indexOf('@') != -1 && email.indexOf('@') == email.lastIndexOf('@'))) {
      return EmailValidationResult.ILLEGAL_FORMAT;
    }

    // Check the characters of the user part.
    if (!email.matches("^[_-]*[A-Za-z0-9]+[_A-Za-z0-9-]*(\\.[A-Za-z0-9]+[_A-Za-z0-9-]*)*@.*$")) {
      return EmailValidationResult.ILLEGAL_CHARS;
    }

    // Valid TLDs are at least 2 characters long.
    if (!email.matches("^.*@[A-Za-z0-9][A-Za-z0-9-]*(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
      return EmailValidationResult.INVALID_DOMAIN;
    }

    return EmailValidationResult.VALID;
  }

  public static boolean isFullName(String userName) {
    if (userName != null) {
      String name = userName.trim();
      // "Ann Lee" splits into two words; a single word or a blank string gives one.
      return name.split("\\s+").length >= 2;
    }
    return false;
  }

  public static boolean isMeetingId(String meetingID) {
    // Exactly nine digits; isUserId accepts nine or more and isWebinarKey ten or more.
    return Pattern.matches("^\\d{9}$", meetingID);
  }

  public static boolean isUserId(String userID) {
    return Pattern.matches("^\\d{9,}$", userID);
  }

  public static boolean isWebinarKey(String webinarKey) {
    return Pattern.matches("^\\d{10,}$", webinarKey);
  }
}
