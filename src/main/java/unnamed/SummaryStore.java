/*
 * Keeps all summaries under the summaries folder of the app root directory, one subfolder per
 * summary, named by its creation timestamp, which also serves as its handle. getInstance builds
 * the single instance on first use, checks that the folder exists and deletes any summary missing
 * required files before returning it. listSummaries and getSummary open fresh StoredSummary
 * objects from disk on each call, while createSummary adds a new folder.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A media store for meeting summaries.
 *
 * This is a singleton-like class; its instance is created on the first call to getInstance.
 */
public class SummaryStore {
    public synchronized Summary[] listSummaries()
        throws IOException
    {
        File myDir = new File(storeRootPath);

        String[] summariesDirs = myDir.list();
        if (summariesDirs == null)
            throw new FileNotFoundException(storeRootPath);

        long[] summaryHandles = new long[summariesDirs.length];
        for (int i = 0; i < summariesDirs.length; i++) {
            // Folder names must be decimal numbers; any other name makes parseLong throw and the
            // whole listing fails.
            summaryHandles[i] = Long.parseLong(summariesDirs[i]);
        }

        Arrays.sort(summaryHandles);

        ArrayList<StoredSummary> summaries = new ArrayList<StoredSummary>(summaryHandles.length);

        for (int i = 0; i < summaryHandles.length; i++)
        {
            // A summary that fails to open is printed and left out, so the result can be shorter
            // than the folder list.
            try {
                summaries.add(
                    StoredSummary.open(storeRootPath + "/" + String.valueOf(summaryHandles[i]),
                        summaryHandles[i]));
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return summaries.toArray(new StoredSummary[0]);
    }

    public synchronized Summary getSummary(long handle)
        throws IOException
    {
        return StoredSummary.open(storeRootPath + "/" + String.valueOf(handle), handle);
    }

    public static synchronized SummaryStore getInstance()
        throws IOException
    {
        // instance is set only after both checks pass, so a thrown IOException leaves it null and
        // the next call retries.
        if (instance == null)
        {
            SummaryStore s = new SummaryStore(FileUtils.getRootDir() + "/summaries");
            s.ensureDirExists();
            s.removeInvalidSummaries();
            instance = s;
        }

        return instance;
    }

    protected StoredSummary createSummary(String meetingTitle, long timestampMs)
        throws IOException
    {
        ensureDirExists();

        // The timestamp serves as the handle, the start time and the folder name alike.
        StoredSummary summary = StoredSummary.create(timestampMs, meetingTitle, timestampMs, storeRootPath + "/" + String.valueOf(timestampMs));

        return summary;
    }

    private SummaryStore(String pathToDir) {
        this.storeRootPath = pathToDir;

        // ensure the dir exists
        File StoredSummariesDir = new File(pathToDir);
        // The mkdirs result is ignored here; ensureDirExists, called next by getInstance, throws
        // if the folder is still not there.
        StoredSummariesDir.mkdirs();
        
        Log.d(logTag, "Root dir for summaries: " + storeRootPath);
    }

    // Checks if the store folder exists, in which case it does nothing. Else, it throws
    private void ensureDirExists()
        throws IOException
    {
        File StoredSummariesDir = new File(storeRootPath);

        if (!StoredSummariesDir.isDirectory())
            throw new FileNotFoundException(storeRootPath);
    }

    private void removeInvalidSummaries() {
        File myDir = new File(storeRootPath);

        String[] summaries = myDir.list();
        if (summaries == null)
            return;

        for (String s : summaries)
        {
            StoredSummary.deleteIfInvalid(storeRootPath + "/" + s);
        }
    }

    private static String logTag = SummaryStore.class.getName();

    private String storeRootPath;

    private static SummaryStore instance = null;
}
