/*
 * getInstance keeps one static helper and rebuilds it whenever AppContext's application context is
 * not the one it was made with. SQLiteOpenHelper runs onCreate on the first open and onUpgrade
 * when DATABASE_VERSION rises.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, which holds the recent meetings (table meeting).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "meetings.db";
	/**
	 * Raising this runs onUpgrade, which drops the meeting table and all its rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper instance;
	private final Context context;

	/** The helper of the application that AppContext holds now. */
	public static synchronized DatabaseHelper getInstance() {
		Context context = AppContext.getInstance().getContext().getApplicationContext();
		// The contexts are compared by identity, not with equals.
		if (instance == null || instance.context != context) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE meeting (_id INTEGER PRIMARY KEY AUTOINCREMENT, meeting_title TEXT, "
				+ "meeting_id TEXT, meeting_date TEXT, meeting_organizer TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS meeting");
		onCreate(db);
	}
}
