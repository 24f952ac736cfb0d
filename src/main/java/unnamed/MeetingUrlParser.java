package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.UserRoleController.UserRole;

/**
 * MeetingUrlParser is a class that, given a URL, will attempt to parse out the
 * relevant contents.
 */

public class MeetingUrlParser {
    /**
     * A host passes if it equals an entry or ends with "." plus an entry. An entry without a dot
     * admits a single-label host.
     */
    private static final List<String> allowedDomains = Arrays.asList(new String[]{"conference-a.example",
            "conference-b.example", "conference-c.example", "conference-d.example", "meetingservice.example", "brlaunch"});
    private String meetingId;
    private String host;
    private String userId;
    private String name;
    private String email;
    private String webinarKey;
    private String sessionTrackingId;
    /**
     * Role defaults to attendee unless the path word or a userrole parameter says otherwise.
     */
    private UserRole role = UserRole.ATTENDEE;

    /**
     * This is the main function to call for parsing a given URL
     * <p/>
     * Returns true if the URL was parsed, false otherwise
     */
    public boolean parseUrl(String joinMeetingUrl) {
        Boolean hasParsedUrl;

        Logger2.debug("ParseURL parsing URL: " + joinMeetingUrl);

        // Reset every output first so a reused parser never reports values from an earlier URL.
        // userId and sessionTrackingId start as null, the others as "".
        meetingId = "";
        host = "";
        userId = null;
        webinarKey = "";
        name = "";
        email = "";
        role = UserRole.ATTENDEE;
        sessionTrackingId = null;

        // We handle col-g2m and col-g2m-2 in the parsing,
        // but the java URL class doesn't support that
        // so we need to replace them with HTTP.
        String httpJoinMeetingUrl = joinMeetingUrl.replaceFirst("(?i)col-g2m-2", "http");
        // The longer scheme is replaced first; otherwise "col-g2m" would match inside "col-g2m-2"
        // and leave "-2" behind.
        httpJoinMeetingUrl = httpJoinMeetingUrl.replaceFirst("(?i)col-g2m", "http");

        URL meetingURL;
        try {
            // Parse the URL
            meetingURL = new URL(httpJoinMeetingUrl);
        } catch (MalformedURLException e) {
            // Return here since we are unable to parse the URL after substitution
            return false;
        }

        // A real valid URL is going to have a TLD, path, and protocol
        if (meetingURL.getAuthority() != null && meetingURL.getPath() != null
                && meetingURL.getFile() != null && isAllowedHost(meetingURL.getHost())) {
            // Authority keeps any port, e.g. "conference-a.example:8080".
            host = meetingURL.getAuthority();
        } else {
            // If it didn't have a TLD, path, or protocol, it is invalid
            return false;
        }

        // Split the URL up into the full path and full parameter list
        String urlPath = meetingURL.getPath();
        // getFile is path plus query, so "/join/123456789?name=a" leaves "?name=a". The leading
        // '?' is stripped from the first key below.
        String urlParams = meetingURL.getFile().substring(urlPath.length());

        // Build our Regex Pattern
        Pattern pattern;
        // Matches ".example", an optional port, an optional "/android", then join, ojoin or pjoin
        // followed by '?', '/' or ';'. It runs on the unmodified URL. Matching ignores case, but
        // the role comparisons below do not, so "OJoin" takes the invalid-role branch.
        Matcher matcher;

        // Find the host extension (.example) and first forward slashes
        pattern = Pattern.compile("\\.example(:\\d{2,5})?(\\/android)?\\/([op]?join)[\\?\\/\\;]",
                Pattern.CASE_INSENSITIVE);

        // Run it on the whole URL
        matcher = pattern.matcher(joinMeetingUrl);

        // Do we have a match?
        if (matcher.find()) {
            String userRole = matcher.group(3);

            // See if we have a valid user role in the URL, if we do we
            // set it and continue parsing the rest of the URL
            if (!userRole.equals("join")) {
                // ojoin and pjoin set the role, then go on to parameter parsing, the meeting ID
                // lookup and all format checks like plain join.
                if (userRole.equals("ojoin")) {
                    role = UserRole.ORGANIZER;
                } else if (userRole.equals("pjoin")) {
                    role = UserRole.PANELIST;
                } else {
                    // If I have found a role, and it is not valid, I should return false
                    Logger2.error("ParseURL.parseURL() found an invalid user role: " + userRole,
                            new Exception());
                    return false;
                }
                Logger2.debug("ParseURL found Join Type: " + role);
            } else {
                role = UserRole.ATTENDEE;
                Logger2.debug("ParseURL found Join Type: " + role);
            }
        } else {
            // If the URL DOESN'T start with col-g2m-2, we are pretty screwed
            // if we don't have a join type
            if (!joinMeetingUrl.toLowerCase().startsWith("col-g2m-2")) {
                // Without a role word, only the col-g2m-2 scheme may continue.
                Logger2.error("ParseURL.parseURL() was unable to find a User Role", new Exception());
                return false;
            } else {
                // If we don't have a domain, and we have already made it here without an error
                // I am going to safely assume the whole thing is a parameter, so I am going to
                // clear the value here to avoid someone putting in a totally bogus domain name
                // and still having it pass validation.  This allows for moving forward in the
                // parsing of the parameter's value.
                host = null;
            }
        }

        // If we found parameters, break them out
        if (urlParams != null && !urlParams.equals("")) {
            // Begin breaking up the parameters by the '&' character
            String[] params = urlParams.split("&");

            // Collect the parameters into a map
            HashMap<String, String> paramMap = new HashMap<String, String>();

            for (String param : params) {
                String key, value;
                // split drops trailing empty strings, so "key=" has one element and is skipped.
                // "a=b=c" keeps only "b" as the value.
                String[] keyValue = param.split("=");

                try {
                    // Drop off any lingering '?' characters
                    key = keyValue[0].replace("?", "").toLowerCase();

                    // Drop off any lingering '/' characters
                    value = keyValue[1].replace("/", "");
                } catch (IndexOutOfBoundsException e) {
                    // A parameter without a value is skipped rather than failing the whole parse.
                    Logger2.warn("ParseURL.parseURL(): malformed url parameters" + e);
                    continue;
                }

                // Add to the map
                paramMap.put(key, value);
            }

            // Load the param values from the map
            meetingId = paramMap.get("meetingid");
            // Keys are lowercased, so names ignore case; for a repeated key the last one wins.
            // Missing keys yield null and replace the reset defaults.
            userId = paramMap.get("userid");
            name = paramMap.get("name");
            email = paramMap.get("email");
            sessionTrackingId = paramMap.get("sessiontrackingid");
            String userRole = paramMap.get("userrole");

            // A userrole parameter overrides the role taken from the path; unknown values leave it
            // unchanged.
            if ("attendee".equals(userRole))
                role = UserRole.ATTENDEE;
            else if ("organizer".equals(userRole))
                role = UserRole.ORGANIZER;
            else if ("panelist".equals(userRole))
                role = UserRole.PANELIST;

            Logger2.debug("ParseURL param values found -- MeetingID: " + meetingId + " UserId: " + userId +
                    " Name: " + name + " Email: " + email + " UserRole: " + role);
        }

        // Fallback if we didn't find a meeting ID in the URL parameters
        if (meetingId == null || meetingId.equals("")) {
            // RegEx pattern for meeting ID in url path
            pattern = Pattern.compile("\\/[op]?join\\/(\\d{9,})(\\/(\\d{9,}))?(\\?|\\/?$)",
                    Pattern.CASE_INSENSITIVE);

            // Does this pattern match?
            matcher = pattern.matcher(urlPath);

            // Path fallback: "/join/123456789/987654321" gives meeting ID 123456789 and user ID
            // 987654321.
            if (matcher.find()) {
                // group(1) should contain the meeting ID. We should also make sure
                // that this is the right length in case someone puts something weird
                // in the URL
                String meetingIdOrWebinarKey = matcher.group(1);
                // Exactly nine digits is a meeting ID; a longer run is a webinar key.
                if (meetingIdOrWebinarKey.length() == 9) {
                    meetingId = meetingIdOrWebinarKey;

                    Logger2.debug("ParseURL Got MeetingID from path: " + meetingId);
                } else if (meetingIdOrWebinarKey.length() > 9) {
                    webinarKey = meetingIdOrWebinarKey;

                    Logger2.debug("ParseURL Got Webinar Key from path: " + webinarKey);
                } else {
                    // The value is too short to be a meeting ID or webinar key
                    Logger2.error("ParseURL.parseURL() found an invalid value for /join/XXX/: " + meetingIdOrWebinarKey,
                            new Exception());
                    return false;
                }

                // group(3) should contain the user ID
                String userId = matcher.group(3);

                // This local shadows the field, so the field is set explicitly.
                if (userId != null && !userId.equals("")) {
                    this.userId = userId;

                    Logger2.debug("ParseURL Got UserID from path: " + this.userId);
                }
            } else {
                Logger2.error("ParseURL.parseURL() could not find a Meeting ID in the URL: " + joinMeetingUrl,
                        new Exception());
                return false;
            }
        }

        // URL-decode the values
        meetingId = decodeParam(meetingId);
        // Decoding runs only after splitting on '&' and '=', so encoded separators stay inside
        // values. Null stays null.
        webinarKey = decodeParam(webinarKey);
        userId = decodeParam(userId);
        name = decodeParam(name);
        email = decodeParam(email);
        sessionTrackingId = decodeParam(sessionTrackingId);

        // See if the Meeting ID was in a valid format
        if (meetingId != null && !meetingId.equals("")
                && !EmailValidator.isMeetingId(meetingId)) {
            // Fields are checked in order and empty ones are skipped; the first invalid field
            // makes the result false.
            Logger2.error("ParseURL.parseURL() found an invalid Meeting ID: " + meetingId, new Exception());
            hasParsedUrl = false;
        }
        // See if the Webinar Key was in a valid format
        else if (webinarKey != null && !webinarKey.equals("")
                && !EmailValidator.isWebinarKey(webinarKey)) {
            Logger2.error("ParseURL.parseURL() found an invalid  Webinar Key: " + webinarKey, new Exception());
            hasParsedUrl = false;
        } else if (userId != null && !userId.equals("") && !EmailValidator.isUserId(userId)) {
            Logger2.error("ParseURL.parseURL() found an invalid User ID: " + userId, new Exception());
            hasParsedUrl = false;
        } else hasParsedUrl = true;

        return hasParsedUrl;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getUserId() {
        return userId;
    }

    public UserRole getRole() {
        return role;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getWebinarKey() {
        return webinarKey;
    }

    public String getSessionTrackingId() {
        return sessionTrackingId;
    }

    public static boolean isAllowedHost(String host) {
        // Host must be non-null. The "." prefix keeps "xconference-a.example" from matching
        // "conference-a.example".
        String lowerHost = host.toLowerCase();
        for (String allowed : allowedDomains) {
            if (lowerHost.equals(allowed) || lowerHost.endsWith("." + allowed))
                return true;
        }
        return false;
    }

    /**
     * Decodes escapes one byte per character as ISO-8859-1, with '+' as a space, e.g. "a+b%26c"
     * gives "a b&c". If that charset is unsupported, it falls back to the platform default.
     */
    private String decodeParam(String param) {
        try {
            return param == null ? null : URLDecoder.decode(param, "ISO-8859-1");
        } catch (UnsupportedEncodingException | UnsupportedCharsetException ex) {
            return URLDecoder.decode(param);
        }
    }
}
