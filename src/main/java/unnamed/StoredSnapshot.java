/*
 * Stores one snapshot as a directory holding screenshot.png, thumbnail.png and timestamp.txt, and
 * returns objects that load those images on demand. create writes all three files and removes the
 * directory if any write fails. open and deleteIfInvalid check that all of them exist. Instances
 * keep only the directory path.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

// TODO: MUST be constructed via the ::create or ::open methods from StoredSummary
public class StoredSnapshot implements BitmapSource {
    private static String logTag = StoredSnapshot.class.getName();

    protected static StoredSnapshot open(String pathToSnapshotDir)
            throws IOException
    {
        StoredSnapshot s = new StoredSnapshot(pathToSnapshotDir);
        s.validateFiles();
        return s;
    }

    // timestampMs: the time when the snapshot was taken
    protected static StoredSnapshot create(byte[] screenshotPNG, Bitmap thumbnail, long timestampMs, String pathToSnapshotDir)
            throws IOException
    {
        StoredSnapshot s = new StoredSnapshot(pathToSnapshotDir);

        // The folder containing the snapshot
        File snapshotDir = new File(pathToSnapshotDir);
        // The mkdirs result is not checked; if the folder is absent, the first write throws and
        // the catch below cleans up.
        snapshotDir.mkdirs();
        try {
            // Dump the screenshot to a file
            FileUtils.writeBytes(screenshotPNG, pathToSnapshotDir + "/screenshot.png");
            // Now create and dump the thumbnail
            FileUtils.saveBitmapAsPng(thumbnail, pathToSnapshotDir + "/thumbnail.png");
            // Create the timestamp file
            FileUtils.writeString(Long.toString(timestampMs), pathToSnapshotDir + "/timestamp.txt");
            return s;
        }
        catch (IOException e) {
            // Deleting before rethrowing leaves no half-written snapshot for validateFiles to find
            // later.
            FileUtils.deleteRecursively(snapshotDir);
            throw e;
        }
    }

    // Checks for consistency of the snapshot files
    protected static void deleteIfInvalid(String pathToSnapshotDir) {
        try {
            StoredSnapshot s = new StoredSnapshot(pathToSnapshotDir);
            s.validateFiles();
        }
        catch (FileNotFoundException e) {
            // Only a missing directory or file leads here; validateFiles checks existence, not
            // whether the files decode.
            Log.w(logTag, "Found problem with a snapshot. Deleting it...", e);
            FileUtils.deleteRecursively(new File(pathToSnapshotDir));
        }
    }

    @Override
    public Bitmap getBitmap() throws IOException {
        // Each call decodes the file again; nothing is cached in this object.
        return FileUtils.loadBitmap(path + "/screenshot.png");
    }

    @Override
    public Bitmap getFallbackBitmap() throws IOException {
        return FileUtils.loadBitmap(path + "/thumbnail.png");
    }

    private StoredSnapshot(String pathToSnapshotDir) {
        path = pathToSnapshotDir;
    }

    private String path;

    private void validateFiles()
        throws FileNotFoundException
    {
        // The checks run in order and stop at the first missing entry, whose path becomes the
        // exception message.
        if (!new File(path).exists())
            throw new FileNotFoundException(path);

        if (!new File(path + "/screenshot.png").exists())
            throw new FileNotFoundException(path + "/screenshot.png");

        if (!new File(path + "/thumbnail.png").exists())
            throw new FileNotFoundException(path + "/thumbnail.png");

        if (!new File(path + "/timestamp.txt").exists())
            throw new FileNotFoundException(path + "/timestamp.txt");
    }
}
