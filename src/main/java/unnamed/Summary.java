package unnamed;

import java.io.IOException;

/**
 * Represents a meeting.
 * @TODO: Change to MeetingSummary?
 */
public interface Summary {
    /**
     * Returns the unique id of this summary within its parent SummaryStore, which is the timestamp
     * when it was created
     */
    public long getHandle();

    /**
     * Returns a bitmap available for this meeting for the i'th snapshot.
     * @throws java.io.IOException
     */
    public BitmapSource getSnapshot(int i) throws IOException;

    /**
     * Returns the title of the meeting.
     * @throws java.io.IOException
     */
    public String getTitle() throws IOException;

    /**
     * Returns a timestamp of when the meeing started.
     * @throws java.io.IOException
     */
    public long getStartTime() throws IOException;

    /**
     * Returns the number of snapshots available in the meeting.
     * @throws java.io.IOException
     */
    public int getSnapshotCount() throws IOException;

    /**
     * Returns a list of all snapshots for this summary
     * @throws IOException
     */
    public BitmapSource[] getSnapshots() throws IOException;

    /**
     * Delete all snapshots and metadata associated with this summary.
     * NOTE: you should never have a MeetingsSummary object that derives from a MeetingSummary you
     * have just deleted.
     */
    public void delete();

}
