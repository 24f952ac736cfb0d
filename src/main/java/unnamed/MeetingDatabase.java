package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * This class is the data model for handling recent meetings.
 */

public class MeetingDatabase {
	/**
	 * Lazily created singleton. Lookup and creation both hold lock, so only one instance is ever
	 * built.
	 */
	private static MeetingDatabase instance;
	private static Object lock = new Object();

	/**
	 * Both notify methods iterate while holding this collection's monitor; null entries are
	 * skipped.
	 */
	private ListenerCollection<MeetingListener> listeners = new ListenerCollection<MeetingListener>();

	/**
	 * This interface provides the callback interfaces for receiving meeting
	 * changed events.
	 */
	public interface   MeetingListener  {
		/**
		 * This function is when a meeting is selected from the database.
		 */
		public void onMeetingSelected(String meetingId);

		/**
		 * This function is when the database is changed (i.e. a new meeting or
		 * delete).
		 */
		public void onMeetingsChanged();
	}

	/**
	 * Get the single instance of this class.
	 * 
	 * @return The MeetingDatabase instance.
	 */
	public static MeetingDatabase getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new MeetingDatabase();
			}
			return instance;
		}
	}

	/**
	 * Construct a new MeetingDatabase instance.
	 */
	private MeetingDatabase() {
	}

 	/**
	 * Add a MeetingListener to this class.
	 * 
	 * @param listener
	 *            The listener to attach
	 */
	public void addListener(MeetingListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a MeetingListener.
	 * 
	 * @param listener
	 *            The listener to detach/remove
	 */
	public void removeListener(MeetingListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Save the meeting to the database, updating if the meeting ID is already included.
	 * 
	 * @param title
	 *            The meeting title.
	 * @param id
	 *            The meeting ID to store.
	 * @param date
	 *            The date of the meeting.
	 */
	public void saveMeeting(String title, String id, String date, String organizer ) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		
		String str = "SELECT _id FROM meeting WHERE meeting_id = ?";
		String[] selectionArgs = new String[] { id };
		
		// Matches meeting_id exactly as given. deleteMeeting formats its ID first, so saved IDs
		// must already be in that form for delete to find them.
		Cursor cursor = db.rawQuery(str, selectionArgs);
		
		long rowId = -1;
		
		// Updates only when exactly one row matches. Zero or several matches lead to an insert, so
		// existing duplicates gain another row.
		if (cursor.getCount() == 1) {
            cursor.moveToNext();
            
            rowId = cursor.getLong(0);
        }
        
        cursor.close();
        
		String table = "meeting";

		ContentValues values = new ContentValues();
		values.put("meeting_title", title);
		values.put("meeting_id", id);
		values.put("meeting_date", date);
		values.put("meeting_organizer", organizer);
		// Last-saved time in ms drives recent ordering, expiry and the quick-launch elapsed time.
		values.put("time", System.currentTimeMillis());
		
		if (rowId >= 0)
		{
			String where = "_id = ?";
		    String[] whereArgs = new String[1];
		    whereArgs[0] = Long.toString(rowId);
			
			db.update(table, values, where, whereArgs);
		}
		else 
		{
			// Like deleteMeeting, saving a new meeting notifies listeners. The save runs on the
			// request's thread, and listeners reload views, so they hear it on the main thread.
			db.insert(table, null, values);

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					notifyMeetingsChanged();
				}
			});
		}
	}

	/**
	 * Delete a meeting by meeting ID.
	 * 
	 * @param id
	 *            The meeting ID
	 */
	public void deleteMeeting(String id) {
		//The database stores the meeting ID in its formatted form.
		String formatID = MeetingModelImpl.formatMeetingId(id);
		
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		
		String str = "meeting_id = ?";
		
		db.delete("meeting", str,  new String[] { formatID });

		// Listeners are notified after the delete, even if no row matched.
		notifyMeetingsChanged();
	}

	private void notifyMeetingsChanged() {
		synchronized (listeners) {
			for (MeetingListener listener : listeners) {
				if (listener != null) {
					listener.onMeetingsChanged();
				}
			}
		}
	}


	/**
	 * Return a cursor for the recent meetings. It will sort them most recent
	 * first. The caller is responsible for closing the cursor.
	 * 
	 * @return A cursor for the recent meetings.
	 */
	public Cursor getRecentMeetings() {
		// Expired one-off meetings are purged first, so they never appear in the returned cursor.
		deleteExpiredMeetings();

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		String query = "SELECT * FROM meeting ORDER BY time DESC";
		Cursor cursor = db.rawQuery(query, null);

		return cursor;
	}
	
   /**
     * Return an ArrayList of meeting items for quick launch.
     *
     * @return An ArrayList of meeting items.
     */
    public ArrayList<MeetingItem> getRecurringMeetings() {
        String[] projection = {
                "meeting_title",
                "meeting_id",
                "time"
        };

        // The literal "RECURRING" in meeting_date marks recurring rows; expiry skips them.
        String selection = "meeting_date == ? ";
        String[] selectionArgs = {"RECURRING"};

        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        
        Cursor cursor = db.query(
                "meeting",                                  // The table to query
                projection,                                 // The array of columns to return
                selection,                                  // The columns for the WHERE clause
                selectionArgs,                              // The values for the WHERE clause
                null,                                       // Don't group the rows
                null,                                       // Don't filter by row groups
                null                                        // The sort order
        );

        ArrayList<MeetingItem> quickJoinItems = new ArrayList<MeetingItem>();
        if (cursor != null) {
            // An empty result leaves moveToFirst false and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(0);
                    String id = cursor.getString(1);
                    // Elapsed ms since the last save, not a meeting length; a row saved 5000 ms
                    // ago gives 5000.
                    long duration = System.currentTimeMillis() - cursor.getLong(2);
                    quickJoinItems.add(new MeetingItem(id, title, duration));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return quickJoinItems;
    }

	private void deleteExpiredMeetings() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		String where = "meeting_date != ? AND time < ?";
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int. Older rows not marked RECURRING
		// are deleted.
		long oneDayOld = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
		String[] whereArgs = new String[]{"RECURRING", String.valueOf(oneDayOld)};

		db.delete("meeting", where, whereArgs);
	}

	/**
	 * Notifies the listeners that a meeting was selected.
	 * 
	 * @param meetingId
	 *            The selected meeting ID
	 */
	public void notifyMeetingSelected(String meetingId) {
		// Callbacks run while this lock is held, so a slow listener delays the others.
		synchronized (listeners) {
			for (MeetingListener listener : listeners) {
				if (listener != null) {
					listener.onMeetingSelected(meetingId);
				}
			}
		}
	}
}
