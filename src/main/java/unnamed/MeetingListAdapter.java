/*
 * Adapts a list of meetings to list rows showing each meeting's subject and a status line, and
 * keeps the list sorted when it is replaced through setMeetings. Rows reuse recycled views through
 * a view holder stored as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MeetingListAdapter extends ArrayAdapter<MeetingListItem> {

    private Context context;
    private List<MeetingListItem> meetings;
    private LayoutInflater inflater;

    public MeetingListAdapter(Context context, int textViewResourceId, List<MeetingListItem> objects) {
        super (context, textViewResourceId, objects);
        setNotifyOnChange(true);
        this.context = context;
        // The same list object is given to the superclass, so getView and the sort read the items
        // that clear and add change.
        this.meetings = objects;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetingViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters from the item layout's root are
            // not applied.
            convertView = this.inflater.inflate(R.layout.meetingitem, null);
            viewHolder = new MeetingViewHolder();
            viewHolder.subjectView = (TextView) convertView.findViewById(R.id.meetingSubject);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.meetingTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MeetingViewHolder) convertView.getTag();
        }

        MeetingListItem meeting = this.meetings.get(position);
        viewHolder.subjectView.setText(meeting.getMeetingInfo().getSubject());
        viewHolder.timeView.setText(formatMeetingStatus(meeting.getMeetingInfo()));
        return convertView;
    }

    public void setMeetings(List<MeetingListItem> myMeetings)
    {
        if(myMeetings == null) {
            throw new IllegalArgumentException("Meeting list cannot be null");
        }

        // With notify-on-change set, clear and each add notify the list view.
        clear();

        for (MeetingListItem myMeetingsItem : myMeetings) {
            add(myMeetingsItem);
        }
        
        // Orders the items with MeetingListItem.compareTo.
        Collections.sort(meetings);
    }

    /**
     * In-session takes precedence over recurring, which takes precedence over the start date; a
     * missing date gives an empty string.
     */
    public String formatMeetingStatus( SessionSettings meeting ){
        if (meeting.getInSession()) {
            return context.getString(R.string.Meeting_In_Session);
        } else if (meeting.isRecurring()) {
            return context.getString(R.string.Recurring);
        } else {
            return formatDate(meeting.getStartTime());
        }
    }

    private String formatDate( Date date ){
        if (date == null) {
            return "";
        } else {
            // The date pattern comes from a string resource, so it can differ by locale.
            SimpleDateFormat dateFormatter = new SimpleDateFormat(context.getString(R.string.MyMeetingsDateFormat));
            return dateFormatter.format(date);
        }
    }

    class MeetingViewHolder {
        TextView subjectView;
        TextView timeView;
    }
}
