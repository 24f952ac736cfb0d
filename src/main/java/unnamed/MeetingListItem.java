/*
 * Pairs a meeting's session settings with its audio settings, and defines list order and equality
 * by meeting. Ordering puts in-session meetings first, then recurring ones by subject ignoring
 * case, then single meetings by start time with missing times last.
 */
package unnamed;

public class MeetingListItem implements Comparable {
    private SessionSettings meetingInfo;
    private AudioSettings audioInfo;

    @Override
    public int compareTo(Object another) {
        return compareMeetings((MeetingListItem) another);
    }

    public MeetingListItem(SessionSettings meetingInfo, AudioSettings audioInfo) {
        this.meetingInfo = meetingInfo;
        this.audioInfo = audioInfo;
    }

    public SessionSettings getMeetingInfo()
    {
        return this.meetingInfo;
    }

    public AudioSettings getAudioInfo()
    {
        return this.audioInfo;
    }

    public void setAudioInfo( AudioSettings audioInfo ){
        this.audioInfo = audioInfo;
    }

    /**
     * Compares two meetings.
     * @param another the meeting to compare to
     * @return -1: this meeting lower, 0: equal, 1: this meeting higher
     */
    public int compareMeetings( MeetingListItem another ){
        // Every branch below assigns result, so this initial -1 is never returned.
        int result = -1;
        SessionSettings leftMeeting = this.getMeetingInfo();
        SessionSettings rightMeeting = another.getMeetingInfo();
        if (another == null || this.equals(another)) {
            result = 0;
        } else if (leftMeeting.getInSession() && rightMeeting.getInSession()) {
            // Two in-session meetings compare equal, so Collections.sort, being stable, keeps
            // their existing order.
            result = 0;
        } else if (leftMeeting.getInSession()) {
            result = -1;
        } else if (rightMeeting.getInSession()) {
            result = 1;
        } else if (leftMeeting.isRecurring() && rightMeeting.isRecurring()) {
            result = leftMeeting.getSubject().compareToIgnoreCase(rightMeeting.getSubject());
        } else if (!leftMeeting.isRecurring() && !rightMeeting.isRecurring()) {
            // A missing start date sorts after any set one. Date.compareTo does not accept null.
            if (leftMeeting.getStartTime() == null || rightMeeting.getStartTime() == null) {
                // Example: a left time of null and a set right time give 1 - 0 = 1, so the left
                // meeting sorts after; both null give 0.
                result = (leftMeeting.getStartTime() == null ? 1 : 0) - (rightMeeting.getStartTime() == null ? 1 : 0);
            } else {
                result = leftMeeting.getStartTime().compareTo(rightMeeting.getStartTime());
            }
        } else if (leftMeeting.isRecurring() && !rightMeeting.isRecurring()) {
            result = -1;
        } else if (!leftMeeting.isRecurring() && rightMeeting.isRecurring()) {
            result = 1;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            MeetingListItem that = (MeetingListItem) o;
            // Equality depends only on the meeting ID, not on subject, time or audio settings.
            result = that.getMeetingInfo().getMeetingId().equals(getMeetingInfo().getMeetingId());
        }

        return result;
    }
}
