/*
 * Stores one meeting summary as a directory holding title.txt, start_time.txt and a snapshots
 * folder. Each subfolder of snapshots is named by a millisecond timestamp and is a StoredSnapshot
 * directory. Objects keep only the path and handle and read the disk on every call, so listings
 * reflect the current folder contents. Snapshot order is the numeric order of those folder names,
 * recomputed on each getSnapshot or getSnapshots call. The synchronized methods serialize only
 * calls on the same object, and each open creates a new one.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

// TODO: MUST be constructed via the ::create or ::open methods from SummaryStore
// Convention:
// All methods should be able to handle the case when another thread is deleting this StoredSummary
public class StoredSummary implements Summary {
    private static String logTag = StoredSummary.class.getName();

    // TODO: this should check the timestamp of the most recent summary. If it is less than 10 mins old,
    // then it should resume the meeting.
    protected static StoredSummary open(String pathToSummaryDir, long handle)
        throws IOException
    {
        StoredSummary s = new StoredSummary(pathToSummaryDir, handle);
        // validateFiles must pass first: it confirms that snapshots exists, which
        // deleteInvalidSnapshots relies on when it lists that folder.
        validateFiles(pathToSummaryDir);
        // If any snapshots are partial, remove them
        s.deleteInvalidSnapshots();
        return s;
    }

    protected static StoredSummary create(long handle, String title, long startTimeTimestampMs, String pathToSummaryDir)
        throws IOException
    {
        // mark the start of the summary
        UsageStats.markOriginalTime();

        StoredSummary s = new StoredSummary(pathToSummaryDir, handle);

        File summaryDir = new File(pathToSummaryDir);
        // Only the summary folder is made here. The snapshots folder first appears when
        // addSnapshot creates a directory beneath it, so until then validateFiles rejects this
        // summary.
        summaryDir.mkdirs();

        try {
            // Create the title file
            FileUtils.writeString(title, pathToSummaryDir + "/title.txt");
            // Create the timestamp file
            FileUtils.writeString(Long.toString(startTimeTimestampMs), pathToSummaryDir + "/start_time.txt");
            return s;
        }
        catch (IOException e) {
            // A failed write removes the partial summary so that it is not listed later.
            FileUtils.deleteRecursively(summaryDir);
            throw e;
        }

    }

    protected static void deleteIfInvalid(String pathToSummaryDir) {
        try {
            validateFiles(pathToSummaryDir);
        }
        catch (FileNotFoundException e) {
            FileUtils.deleteRecursively(new File(pathToSummaryDir));
        }
    }

    @Override
    public long getHandle()
    {
        return handle;
    }

    @Override
    public String getTitle() // synchronous file IO
        throws IOException
    {
        return FileUtils.readString(path + "/title.txt");
    }

    @Override
    public long getStartTime() // synchronous file IO
        throws IOException
    {
        String str = FileUtils.readString(path + "/start_time.txt");
        // The file holds the decimal form written by create; any other contents make parseLong
        // throw NumberFormatException.
        return Long.parseLong(str);
    }

    @Override
    public synchronized int getSnapshotCount()
        throws IOException
    {
        File summaryDir = new File(path + "/snapshots");

        // list() returns null when the folder is absent or unreadable, and that case is reported
        // as FileNotFoundException.
        String[] snapshotDirs = summaryDir.list();
        if (snapshotDirs == null)
            throw new FileNotFoundException(path);

        return snapshotDirs.length;
    }

    private long[] getSnapshotHandles()
            throws IOException
    {
        File summaryDir = new File(path + "/snapshots");

        String[] snapshotDirs = summaryDir.list();
        if (snapshotDirs == null)
            throw new FileNotFoundException(path + "/snapshots");

        long[] snapshotHandles = new long[snapshotDirs.length];
        for (int i = 0; i < snapshotDirs.length; i++) {
            // Every entry must be a decimal number, as addSnapshot names them. Sorting then puts
            // the oldest snapshot at index 0: folders 1700, 1200 and 1500 give [1200, 1500, 1700].
            snapshotHandles[i] = Long.parseLong(snapshotDirs[i]);
        }

        Arrays.sort(snapshotHandles);

        return snapshotHandles;
    }

    @Override
    public synchronized BitmapSource getSnapshot(int i)
        throws IOException
    {
        // The folder is listed again on each call; an index outside 0 to count-1 throws
        // ArrayIndexOutOfBoundsException.
        return StoredSnapshot.open(path + "/snapshots/" + String.valueOf(getSnapshotHandles()[i]));
    }

    @Override
    public synchronized BitmapSource[] getSnapshots()
            throws IOException
    {
        long[] snapshotHandles = getSnapshotHandles();
        StoredSnapshot[] snapshots = new StoredSnapshot[snapshotHandles.length];
        for (int i = 0; i < snapshotHandles.length; i++) {
            snapshots[i] = StoredSnapshot.open(path + "/snapshots/" + String.valueOf(snapshotHandles[i]));
        }

        return snapshots;
    }

    public synchronized BitmapSource addSnapshot(byte[] screenshotPNG, Bitmap thumbnail, long timestampMs) throws IOException {
        // The timestamp is the folder name, so two snapshots added in the same millisecond share
        // one folder and the second overwrites the files of the first.
        return StoredSnapshot.create(screenshotPNG, thumbnail,
            timestampMs,
            path + "/snapshots/" + String.valueOf(timestampMs)
        );
    }

    @Override
    public synchronized void delete() {
        // Removes the whole tree, snapshots included; later calls on this object find no files.
        FileUtils.deleteRecursively(new File(path));
    }


    private StoredSummary(String pathToSummaryDir, long handle) {
        this.handle = handle;
        this.path = pathToSummaryDir;
    }

    private long handle;

    private String path;

    private static void validateFiles(String pathToSummaryDir)
            throws FileNotFoundException
    {
        if (!new File(pathToSummaryDir).exists())
            throw new FileNotFoundException(pathToSummaryDir);

        if (!new File(pathToSummaryDir + "/title.txt").exists())
            throw new FileNotFoundException(pathToSummaryDir + "/title.txt");

        if (!new File(pathToSummaryDir + "/start_time.txt").exists())
            throw new FileNotFoundException(pathToSummaryDir + "/start_time.txt");

        if (!new File(pathToSummaryDir + "/snapshots").exists())
            throw new FileNotFoundException(pathToSummaryDir + "/snapshots");

    }

    private void deleteInvalidSnapshots() {
        File summaryDir = new File(path + "/snapshots");

        String[] snapshotDirs = summaryDir.list();
        for (String s : snapshotDirs) {
            StoredSnapshot.deleteIfInvalid(path + "/snapshots/" + s);
        }
    }
}
