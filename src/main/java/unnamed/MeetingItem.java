/*
 * Models one meeting in a list and sets the order of such lists. compareTo hands off to
 * compareBySchedule, which puts underway meetings first, then other scheduled ones by start time,
 * then recurring ones by how recently they were joined. Scheduled items carry start and end times;
 * recurring items carry only the time since the last join. getSubtitle builds a display line from
 * the same fields, and equals and hashCode use the session id alone.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import com.citrix.saas.revuu.R;

import java.text.DateFormat;
import java.util.Calendar;

public class MeetingItem implements Comparable<Object> {

    /**
     * An argument of any other type fails the cast with a ClassCastException, and a null argument
     * fails in compareBySchedule when isUnderway is called on it.
     */
    public int compareTo(Object another) {
        return this.compareBySchedule((MeetingItem) another);
    }

    private MeetingItem() {

    }

    public MeetingItem(String sessionId, String title, boolean isAllDay, long startTime, long endTime) {
        this.sessionId = sessionId;
        this.title = title;
        this.isRecurring = false;
        this.isAllDay = isAllDay;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Recurring items get no start, end or all-day values, so those fields keep their defaults of
     * zero and false.
     */
    public MeetingItem(String sessionId, String title, long millisSinceLastJoin) {
        this.sessionId = sessionId;
        this.title = title;
        this.isRecurring = true;
        this.millisSinceLastJoin = millisSinceLastJoin;
    }

    public String getMeetingId() {
        return sessionId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle(Context context) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
        StringBuilder subTitleStringBuilder = new StringBuilder();
        // 86400000 ms is one day, so the prefix appears when the start falls tomorrow; a recurring
        // item's start of 0 shifts to the day before the epoch and never matches.
        if (DateUtils.isToday(startTime - 86400000)) {
            subTitleStringBuilder.append(context.getString(R.string.Tomorrow) + ", ");
        }
        if (isRecurring) {
            subTitleStringBuilder.append(context.getString(R.string.Recurring));
        } else if (isAllDay) {
            subTitleStringBuilder.append(context.getString(R.string.All_Day_Event));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            subTitleStringBuilder.append(dateFormat.format(calendar.getTime()));
            subTitleStringBuilder.append(" - ");
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endTime);
            subTitleStringBuilder.append(dateFormat.format(calendar.getTime()));
        }
        return subTitleStringBuilder.toString();
    }

    private boolean isUnderway() {
        if (isRecurring) {
            return false;
        } else if (isAllDay && (DateUtils.isToday(this.startTime) || DateUtils.isToday(this.endTime))) {
            return true;
        } else {
            // A scheduled item that is not all-day counts as underway once the clock passes
            // startTime; endTime is not checked.
            return System.currentTimeMillis() > this.startTime;
        }
    }

    private int getInterestIndex() {
        int interestIndex = 0;
        // priority by days since last join: < 3 days (1), 7 days (2), 14 days (3), 30 or 31 days (4),
        // otherwise days + 4
        int days = (int) (((millisSinceLastJoin / 1000.0) / 60.0) / 60.0 / 24.0);
        // Days are truncated, so 2.9 days gives 2 and index 1; exactly 7, 14, 30 or 31 days give 2
        // to 4, and any other count maps to days + 4, e.g. 3 days gives 7 and 10 days gives 14.
        if (days < 3) {
            interestIndex = 1;
        } else if (days == 7) {
            interestIndex = 2;
        } else if (days == 14) {
            interestIndex = 3;
        } else if ((days == 30) || (days == 31)) {
            interestIndex = 4;
        } else {
            interestIndex = days + 4;
        }
        return interestIndex;
    }

    public int compareBySchedule(MeetingItem otherItem) {
        // The initial -1 stays when only this item is underway, because that branch is empty, so
        // this item sorts first.
        int result = -1;
        boolean underway = isUnderway();
        boolean otherUnderway = otherItem.isUnderway();

        // order: in session, then by start time, then recurring by priority
        if (underway && !otherUnderway) {
        } else if (underway && otherUnderway) {
            if (this.startTime < otherItem.startTime) {
                result = -1;
            } else if (this.startTime == otherItem.startTime) {
                result = 0;
            } else {
                result = 1;
            }
        } else if (!underway && otherUnderway) {
            result = 1;
        } else if (!isRecurring && otherItem.isRecurring) {
            result = -1;
        } else if (!isRecurring && !otherItem.isRecurring) {
            if (this.startTime < otherItem.startTime) {
                result = -1;
            } else if (this.startTime == otherItem.startTime) {
                result = 0;
            } else {
                result = 1;
            }
        } else if (isRecurring && !otherItem.isRecurring) {
            result = 1;
        } else if (isRecurring && otherItem.isRecurring) {
            int thisInterestIndex = this.getInterestIndex();
            int otherInterestIndex = otherItem.getInterestIndex();
            // Equal indexes, such as 1 day against 2 days (both index 1), fall back to the raw
            // elapsed time, so the more recently joined item sorts first.
            if (thisInterestIndex == otherInterestIndex) {
                return new Long(this.millisSinceLastJoin)
                        .compareTo(new Long(otherItem.millisSinceLastJoin));
            }
            result = this.getInterestIndex() - otherItem.getInterestIndex();

        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o != null) {
            if (o instanceof MeetingItem) {
                MeetingItem other = (MeetingItem) o;
                equal = this.getMeetingId().equals(other.getMeetingId());
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, which compares only the session id; a null id makes both methods
        // throw a NullPointerException.
        return sessionId.hashCode();
    }

    private String sessionId;
    private String title;
    private boolean isRecurring;
    private boolean isAllDay;
    private long startTime;
    private long endTime;
    private long millisSinceLastJoin;
}
