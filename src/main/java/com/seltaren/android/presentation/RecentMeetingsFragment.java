/*
 * Lists recent meetings from MeetingDatabase in a ListView through RecentMeetingsAdapter. The
 * fragment itself acts as the adapter's view binder and as the list's click listeners. A tap
 * passes the row's meeting_id to MeetingDatabase.notifyMeetingSelected, whose listeners, such as
 * the phone activity, act on it. A long press asks for confirmation, and DeleteConfirmListener
 * then deletes the meeting. The owner calls reloadMeetings to swap in a fresh cursor, and
 * onDestroyView swaps in null.
 */
package com.seltaren.android.presentation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import unnamed.DialogManager;
import unnamed.MeetingDatabase;
import unnamed.RecentMeetingsAdapter;

public class RecentMeetingsFragment extends Fragment implements SimpleCursorAdapter.ViewBinder, View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private RecentMeetingsAdapter meetingsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.recent_meetings_fragment, container, false);

        FrameLayout recentMeetingsHeader = (FrameLayout) view.findViewById(R.id.recentMeetingsHeader);
        // The header consumes its own touches through onTouch, which always returns true.
        recentMeetingsHeader.setOnTouchListener(this);

        ListView recentMeetingsListView = (ListView) view.findViewById(R.id.recentMeetingsFragmentListView);
        // The empty view is shown in place of the list whenever the adapter has no rows.
        recentMeetingsListView.setEmptyView(view.findViewById(R.id.recentMeetingsFragmentEmptyListView));
        
        meetingsAdapter = new RecentMeetingsAdapter(getActivity());
        // This fragment's setViewValue gets the first chance to bind each row's views.
        meetingsAdapter.setViewBinder(this);
        recentMeetingsListView.setAdapter(meetingsAdapter);
        recentMeetingsListView.setOnItemClickListener(this);
        recentMeetingsListView.setOnItemLongClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // User selected a meeting. Notify listeners.
        Cursor cursor = (Cursor) meetingsAdapter.getItem(i);
        // The adapter's getItem returns its cursor moved to row i, so this reads the id of the
        // tapped row.
        String meetingId = cursor.getString(cursor.getColumnIndex("meeting_id"));

        // The database singleton hands the id to its registered listeners; this fragment does not
        // act on the selection itself.
        MeetingDatabase.getInstance().notifyMeetingSelected(meetingId);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        Cursor cursor = (Cursor) meetingsAdapter.getItem(i);
        String meetingId = cursor.getString(cursor.getColumnIndex("meeting_id"));
        String meetingTitle = cursor.getString(cursor.getColumnIndex("meeting_title"));

        // Let the user decide if this recent meeting should be removed.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setNegativeButton(R.string.Cancel_Button, null);
        // The listener keeps the id read now; Cancel has no listener and only closes the dialog.
        dialog.setPositiveButton(R.string.Remove_Button, new DeleteConfirmListener(meetingId));
        dialog.setCancelable(true);
        dialog.setTitle(R.string.Recent_Meetings_Delete_Dialog_Title);

        String format = getString(R.string.Recent_Meetings_Delete_Dialog_Message);
        // The meeting title fills the placeholder in the localized message.
        dialog.setMessage(String.format(format, meetingTitle));
        
        DialogManager.getInstance().enqueueDefault(dialog.create(), getActivity());
        
        return true;
    }

    @Override
    public boolean onTouch(View touchedView, MotionEvent arg1)
    {
        // This method returns "true" to indicate that the ListView header should *not* handle tap events.
        return true;
    }

    public void reloadMeetings()
    {
        // changeCursor swaps in a fresh query result and closes the previous cursor.
        meetingsAdapter.changeCursor(MeetingDatabase.getInstance().getRecentMeetings());
    }

    @Override
    public void onDestroyView()
    {
        // changeCursor closes the current cursor.
        meetingsAdapter.changeCursor(null);
        super.onDestroyView();
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener
    {
        private String meetingId;

        public DeleteConfirmListener(String meetingId)
        {
            this.meetingId = meetingId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // Deletion happens only on the positive button, and the dialog is dismissed
                    // afterwards.
                    MeetingDatabase.getInstance().deleteMeeting(meetingId);
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    }

    /**
     * Binder hook called for each row view. Only the date view is handled, and only when its
     * meeting_date value is the literal "RECURRING": it then shows the localized Recurring text
     * and returns true to report the view as bound. Every other view and any other date value
     * return false, so the adapter binds the raw column value itself.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex)
    {
        boolean retValue = false;
        
        int col = cursor.getColumnIndex("meeting_date");
        
        if( view.getId() == R.id.recentMeetingsFragmentMeetingDateTextView )
        {
            if( cursor.getString(col).equals("RECURRING") )
            {
                final TextView textView = (TextView) view;
                textView.setText( getString(R.string.Recurring) );
                retValue = true;
            }
        }
        
        return retValue;
    }
}
