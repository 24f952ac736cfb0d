/*
 * Builds a MeetingInfoImpl from a meeting-info JSON object in which meetingId is the only required
 * key. Start and end times come either from ISO 8601 strings or from epoch numbers that may be in
 * seconds or milliseconds. The recurring and impromptu flags come either from a meetingType string
 * or from separate booleans. The status ends as 6 when the meeting is in session and 7 otherwise.
 * Any failure is logged and rethrown as IOException, and getMeetingInfo returns the last object
 * built.
 */
package unnamed;

import com.citrix.saas.revuu.R;

import java.io.IOException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONObject;

public class MeetingInfoParser {

    private SessionSettings meetingInfo;

    public void parseMeetingInfo(JSONObject meetingSessionInfo) throws IOException{

        try {

            // Initialize domain objects.
            this.meetingInfo = new MeetingInfoImpl();

            // This first status is always replaced further down, once inSession is known.
            if(meetingSessionInfo.has("screenSharing")){
                this.meetingInfo.setStatus(6);
            }
            else{
                this.meetingInfo.setStatus(7);
            }

            JSONObject json = (JSONObject) meetingSessionInfo;

            if (json.has("subject"))
                this.meetingInfo.setSubject(meetingSessionInfo.getString("subject"));

            this.meetingInfo.setMeetingId(json.getLong("meetingId"));

            if(json.has("scheduledStartTime")){
                String start = json.getString("scheduledStartTime");
                // An empty string or the text "null" leaves the time unset, and a non-ISO string
                // throws and fails the whole parse. The epoch key is read only when the ISO key is
                // absent, not when it is empty.
                if(start != null && !start.equals("") && !start.equals("null"))
                {
                    DateTimeFormatter dtp = ISODateTimeFormat.dateTimeParser();
                    DateTime dateTime = dtp.parseDateTime(start);
                    this.meetingInfo.setStartTime(dateTime.toDate());
                }
            }
            else if(json.has("startTime")){
                this.meetingInfo.setStartTime(new Date(toEpochMillis(json.getLong("startTime"))));
            }


            if(json.has("scheduledEndTime")){
                String end = json.getString("scheduledEndTime");
                if(end != null && !end.equals("") && !end.equals("null"))
                {
                    DateTimeFormatter dtp = ISODateTimeFormat.dateTimeParser();
                    DateTime dateTime = dtp.parseDateTime(end);
                    this.meetingInfo.setEndTime(dateTime.toDate());
                }
            }
            else if(json.has("endTime")){
                this.meetingInfo.setEndTime(new Date(toEpochMillis(json.getLong("endTime"))));
            }

            this.meetingInfo.setRecurring(false);
            this.meetingInfo.setImpromptu(false);
            // meetingType takes priority, and the separate impromptu and recurring keys are then
            // ignored. Substring tests decide, so a type containing both words sets both flags.
            if(json.has("meetingType")){
                String meetingType = json.getString("meetingType");
                if(meetingType.contains("recurring"))
                    this.meetingInfo.setRecurring(true);
                if(meetingType.contains("impromptu"))
                    this.meetingInfo.setImpromptu(true);
            }
            else{
                if (json.has("impromptu")){
                    this.meetingInfo.setImpromptu(json.getBoolean("impromptu"));
                    // An impromptu key set to true replaces the subject with the MeetNow
                    // string.
                    if (json.getBoolean("impromptu"))
                        this.meetingInfo.setSubject(AppContext.getInstance().getContext().getString(R.string.MeetNow));
                }
                if (json.has("recurring"))
                    this.meetingInfo.setRecurring(json.getBoolean("recurring"));
            }

            // Without an inSession key, the presence of screenSharing decides, just as it did for
            // the first status.
            if(json.has("inSession"))
                this.meetingInfo.setInSession(json.getBoolean("inSession"));
            else
                this.meetingInfo.setInSession(json.has("screenSharing"));

            if(this.meetingInfo.getInSession())
                this.meetingInfo.setStatus(6);
            else
                this.meetingInfo.setStatus(7);

            if (json.has("organizerKey"))
                this.meetingInfo.setOrganizerKey(json.getLong("organizerKey"));

            if (json.has("organizerName"))
                this.meetingInfo.setOrganizerName(json.getString("organizerName"));
            else if(json.has("organizer")){
                JSONObject organizerJsonObj = json.getJSONObject("organizer");
                this.meetingInfo.setOrganizerName(organizerJsonObj.getString("firstName")+ " " +
                                                  organizerJsonObj.getString("lastName"));
            }

            if(json.has("passwordRequired"))
                this.meetingInfo.setPasswordRequired(json.getBoolean("passwordRequired"));

            if(json.has("registrationRequired"))
                this.meetingInfo.setRegistrationUrl(json.getString("registrationRequired"));

            // Always non-webinar, and the setter also writes false into the shared
            // MeetingSessionState.
            this.meetingInfo.setWebinar(false);
        }
        catch (Exception jse) {
            Logger2.error("Could not construct MeetingInfo object", jse);
            throw new IOException("Could not construct Domain objects");
        }
        return;
    }

    /**
     * null before the first parseMeetingInfo call.
     */
    public SessionSettings getMeetingInfo(){
        return this.meetingInfo;
    }

    // Values that look like seconds since the epoch are converted to milliseconds.
    private Long toEpochMillis(Long epoch) {
        // A value whose thousandth is under one billion is treated as seconds. 1500000000 gives
        // 1500000 and is multiplied to 1500000000000, while 1500000000000 gives 1500000000 and is
        // returned unchanged.
        return (epoch / 1000 < 1000000000)?(epoch * 1000):epoch;
    }
}
