/*
 * Turns a webinar JSON object into a WebinarInfo. parse reads required fields with throwing
 * JSONObject getters, copies description and registrationUrl only when present, derives status
 * from inSession and picks start and end times from the "times" array. Any failure is logged and
 * rethrown as IOException. parse must run before getWebinarInfo, which otherwise returns null;
 * after a failed parse it returns the partly filled object, since the field is assigned before any
 * value is read.
 */
package unnamed;

import com.seltaren.android.gotomeeting.net.rest.webinar.WebinarTime;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for WebinarRestResource data
 */
public class WebinarInfoParser {

    /**
     * Replaced by each call to parse.
     */
    private WebinarInfo webinarInfo;

    /**
     * Parses json data for webinar info
     *
     * @param json json data
     * @throws java.io.IOException if the webinar info cannot be built
     */
    public void parse(JSONObject json) throws IOException {
        try {
            Logger2.error("*********************** WebinarInfo JSON "+json.toString());
            webinarInfo = new WebinarInfo();
            // Marking the object as a webinar also updates MeetingSessionState through
            // setWebinar.
            webinarInfo.setWebinar(true);
            webinarInfo.setWebinarKey(json.getString("webinarKey"));
            webinarInfo.setSubject(json.getString("subject"));
            if (json.has("description")) {
                webinarInfo.setDescription(json.getString("description"));  
            }
            webinarInfo.setOrganizerKey(json.getLong("organizerKey"));
            if (json.has("registrationUrl")) {
                webinarInfo.setRegistrationUrl(json.getString("registrationUrl"));
            }
            webinarInfo.setInSession(json.getBoolean("inSession"));
            // status code depends on whether the webinar is in session
            if (webinarInfo.getInSession()) {
                // In session gives status 6, otherwise 7.
                webinarInfo.setStatus(6);
            } else {
                webinarInfo.setStatus(7);
            }
            // Forced false whatever the JSON holds.
            webinarInfo.setRecurring(false);
            webinarInfo.setImpromptu(json.getBoolean("impromptu"));
            // Organizer
            webinarInfo.setOrganizerName(json.getString("organizerName"));
            // password
            webinarInfo.setPasswordRequired(json.getBoolean("isPasswordProtected"));
            // webinarID
            webinarInfo.setWebinarId(json.getString("webinarID"));

            // times
            JSONArray datesJSON = json.getJSONArray("times");
            // The pattern has no zone field, so the zone is fixed to GMT and every time string is
            // read as GMT.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            LinkedList<WebinarTime> webinarTimes = new LinkedList<>();
            // An empty "times" array leaves the list empty, so getFirst throws
            // NoSuchElementException and parse fails with IOException.
            for (int index = 0; index < datesJSON.length(); index++) {
                JSONObject dateJSON = datesJSON.getJSONObject(index);
                WebinarTime webinarDate =
                        new WebinarTime(dateFormat.parse(dateJSON.getString("startTime")),
                                        dateFormat.parse(dateJSON.getString("endTime")));
                webinarTimes.add(webinarDate);
            }

            // After sorting by WebinarTime's own ordering, the first entry gives the fallback
            // start and the last entry gives the end time.
            Collections.sort(webinarTimes);
            Date startTime = webinarTimes.getFirst().getStartTime();

            // default to the earliest session, prefer the first one that has not ended yet
            long currentTimeInMillisec = new Date().getTime();

            // Example with three sorted sessions A, B and C where A has ended and B has not: start
            // becomes B's start while the end is still C's end. If all have ended, start stays A's
            // start.
            for (WebinarTime webinarTime : webinarTimes) {
                //Set the scheduled datetime
                long webinarTimeInMillisec = webinarTime.getEndTime().getTime();
                // The comparison is <=, so a session ending at this exact millisecond still counts
                // as not ended.
                if (currentTimeInMillisec <= webinarTimeInMillisec) {
                    startTime = webinarTime.getStartTime();
                    break;
                }
            }
            webinarInfo.setStartTime(startTime);
            webinarInfo.setEndTime(webinarTimes.getLast().getEndTime());

        } catch (Exception e) {
            Logger2.error("Could not construct WebinarInfo object", e);
            // The cause is logged above but not attached to this exception.
            throw new IOException("Could not construct Domain objects");
        }
    }

    public WebinarInfo getWebinarInfo() {
        return webinarInfo;
    }
}
