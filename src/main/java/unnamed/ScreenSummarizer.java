package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Generates a set of snapshots and writes them out to a meeting summary
 */

public class ScreenSummarizer extends Thread implements TileRenderer {

    /**
     * Creates the stored summary and starts the worker thread before returning. If the store or
     * summary cannot be created, the IOException escapes and no thread is started.
     */
    public static TileRenderer create (String meetingTitle, BitmapFilter thumbnailMaker)
        throws IOException
    {
        ScreenSummarizer s = new ScreenSummarizer();
        s.startSummary(meetingTitle, thumbnailMaker);
        return s;
    }

    /**
     * Replaces the retained copy of the latest screenshot after recycling the previous one. Falls
     * back to 1/2, 1/4 and then 1/8 size on OutOfMemoryError, and returns false only when all of
     * them fail.
     */
    private boolean copyScreenshot(Bitmap screenShot) {
        try {
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            Log.e(logTag, "Error recycling bitmap", e);
        }

        try {
            // ARGB_4444 uses half the memory of ARGB_8888, at reduced colour depth.
            bitmap = screenShot.copy(Bitmap.Config.ARGB_4444, false);
        } catch (OutOfMemoryError e) {
            try {
                // Halving each side quarters the pixel count, e.g. 1280x800 becomes 640x400.
                bitmap = Bitmap.createScaledBitmap(screenShot, screenShot.getWidth() / 2, screenShot.getHeight() / 2, false);
            } catch (OutOfMemoryError e1) {
                try {
                    bitmap = Bitmap.createScaledBitmap(screenShot, screenShot.getWidth() / 4, screenShot.getHeight() / 4, false);
                } catch (OutOfMemoryError e2) {
                    try {
                        bitmap = Bitmap.createScaledBitmap(screenShot, screenShot.getWidth() / 8, screenShot.getHeight() / 8, false);
                    } catch (OutOfMemoryError e3) {
                        Log.e(logTag, "Unable to take a snapshot", e3);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private void addChangedTiles(ArrayList<TileInfo> tiles) {
        int len = tiles.size();
        for (int i = 0; i < len; i++) {
            TileInfo t = tiles.get(i);
            // The set de-duplicates tiles that change repeatedly, so computeChange counts each
            // tile once per snapshot interval.
            changedTiles.add(new Point(t.row, t.column));
        }
    }

    /**
     * Returns the percentage of the screen that one tile covers. The index numRegularTileColumns
     * or numRegularTileRows marks the partial last column or row, which gets a reduced share.
     */
    private double tileWeight(int tileRow, int tileColumn) {
        double percentVal;
        if (tileColumn < numRegularTileColumns) {
            if (tileRow < numRegularTileRows)
                percentVal = percentPerRegularTile;
            else
                percentVal = percentPerLastRowTile;
        } else {
            if (tileRow < numRegularTileRows)
                percentVal = percentPerLastColumnTile;
            else
                percentVal = percentPerLastRowAndColumnTile;
        }

        return percentVal;
    }

    /**
     * Sums only this batch. A tile listed twice counts twice here, unlike in computeChange, which
     * works on the set.
     */
    private double totalChange(ArrayList<TileInfo> tiles) {
        double change = 0;

        // Compute the %change
        for (TileInfo t : tiles) {
            change += tileWeight(t.row, t.column);
        }

        return change;
    }

    @Override
    public void renderTiles(ArrayList<TileInfo> tiles, Bitmap screenShot)
            throws TileException, IOException {

        // tileWidth stays -1 until setViewport runs, so tile updates that arrive earlier are
        // dropped.
        if (tileWidth == -1) {
            // Invalid state
            Log.e(logTag, "onScreenUpdated() called before the screen and tile sizes are set");
            return;
        }

        long currTimestamp = System.currentTimeMillis();

        int len = tiles.size();
        // An empty batch means nothing changed: no copy is made and the lock is not taken.
        boolean someChange = (len > 0);

        if (someChange) {
            // The lock guards bitmap, changedTiles and both timestamps, which run() reads on the
            // worker thread.
            lock.lock();
            // The newest frame is kept even for changes below MIN_PERCENT_CHANGE, so a later
            // snapshot shows the latest picture.
            copyScreenshot(screenShot);

            addChangedTiles(tiles);

            double change = totalChange(tiles);
            // The threshold here applies to this batch alone; small batches still add up in
            // changedTiles for run().
            boolean thereWasActivity = (change >= MIN_PERCENT_CHANGE);
            if (thereWasActivity) {
                // If there was no activity for more than W2 ms,
                //   Then, start the delay from now.
                if (currTimestamp - lastChangeTime > W2) {
                    // After a long idle period this also restarts the W1/W2 clocks, so the burst
                    // does not trigger an immediate "waited too long" snapshot.
                    lastSnapshotTime = currTimestamp;
                }
                Log.d(logTag, "thereWasActivity -- D_tiles = " + len
                        + ". D_snapshot = " + String.valueOf(currTimestamp - lastSnapshotTime)
                        + ". D_activity = " + String.valueOf(currTimestamp - lastChangeTime)
                        + ". TotTiles = " + changedTiles.size()
                        + ". percentChange = " + change);
                // Only significant batches move lastChangeTime, so minor flicker does not postpone
                // the snapshot that waits for a stable screen.
                lastChangeTime = currTimestamp;
            } else {
                // there was some change, but not much.
                Log.d(logTag, "someChange -- updated the screenshot! D_tiles = " + len
                        + ". D_snapshot = " + String.valueOf(currTimestamp - lastSnapshotTime)
                        + ". D_activity = " + String.valueOf(currTimestamp - lastChangeTime)
                        + ". TotTiles = " + changedTiles.size()
                        + ". percentChange = " + change);
            }
            lock.unlock();
        }
    }

    // Recomputes the share of the screen covered by each tile when the screen or tile size changes
    @Override
    public void setViewport(int newScreenWidth, int newScreenHeight, int newTileWidth, int newTileHeight) {
        // Values are recomputed only when a size differs, so repeated calls with the same sizes
        // change nothing. All four sizes must be positive; a zero tile size makes the integer
        // division throw ArithmeticException.
        if (this.screenWidth != newScreenWidth
                || this.screenHeight != newScreenHeight
                || this.tileWidth != newTileWidth
                || this.tileHeight != newTileHeight) {
            // there has been a change in screen or tile sizes, update all member variables
            this.screenWidth = newScreenWidth;
            this.screenHeight = newScreenHeight;

            this.tileWidth = newTileWidth;
            this.tileHeight = newTileHeight;

            // Percentage of the screen covered by one full tile
            this.percentPerRegularTile = 100.0 * this.tileWidth * this.tileHeight / this.screenWidth / this.screenHeight;

            // The tiles sides might not be integral multiples of screen sides and so we could have a tile with height < tileHeight
            this.numRegularTileColumns = this.screenWidth / this.tileWidth;
            // Integer division counts only full tiles: a height of 800 with 256-pixel tiles gives
            // 3 regular rows.
            this.numRegularTileRows = this.screenHeight / this.tileHeight;

            // These are the fractions of a regular tile that the last column and last row tiles occupy.
            double fractionLastColumnTile = (double) this.screenWidth / newTileWidth - numRegularTileColumns;
            // Example with a 1280x800 screen and 256x256 tiles: a regular tile covers 6.4%, there
            // are 5 columns with fraction 0, and 3 rows with a last-row fraction of 0.125. A
            // last-row tile therefore covers 0.8%, and 15*6.4 + 5*0.8 = 100.
            double fractionLastRowTile = (double) this.screenHeight / newTileHeight - numRegularTileRows;

            // These indicate the parameters for the >row, for the >column and for the >last row and column tile
            this.percentPerLastColumnTile = this.percentPerRegularTile * fractionLastColumnTile;
            this.percentPerLastRowTile = this.percentPerRegularTile * fractionLastRowTile;
            this.percentPerLastRowAndColumnTile = fractionLastColumnTile * fractionLastRowTile * this.percentPerRegularTile;

            Log.d(logTag, "onSizeChanged() -- screenWidth = " + newScreenWidth
                    + ". screenHeight = " + newScreenHeight
                    + ". tileWidth = " + newTileWidth
                    + ". tileHeight = " + newTileHeight);
            Log.d(logTag, "onSizeChanged() -- numRegularTileRows = " + this.numRegularTileRows
                    + ". numRegularTileColumns = " + this.numRegularTileColumns
                    + ". percentOfScreenPerRegularTile = " + this.percentPerRegularTile
                    + ". percentOfScreenPerLastRowTile = " + this.percentPerLastRowTile
                    + ". percentOfScreenPerLastColumnTile = " + this.percentPerLastColumnTile
                    + ". percentOfScreenPerLastRowAndColumnTile = " + this.percentPerLastRowAndColumnTile);
        }
    }

    @Override
    public synchronized void setTileListener(TileListener listener) {
        this.listener = listener;
    }

    private ScreenSummarizer() {}

    private Bitmap bitmap;

    private int screenWidth = -1;
    private int screenHeight = -1;

    private int tileWidth = -1, tileHeight = -1;

    private int numRegularTileRows = -1;
    private int numRegularTileColumns = -1;
    private double percentPerRegularTile = 0;
    private double percentPerLastRowTile = 0;
    private double percentPerLastColumnTile = 0;
    private double percentPerLastRowAndColumnTile = 0;

    private StoredSummary storedSummary;

    /**
     * The summary and changedTiles must both exist before start(), because run() uses them from
     * its first iteration.
     */
    private void startSummary(String meetingTitle, BitmapFilter thumbnailMaker)
        throws IOException
    {
        long currTimestamp = System.currentTimeMillis();

        this.thumbnailMaker = thumbnailMaker;

        // create the StoredSummary. TODO: make sure it is not going to be overwritten
        // we use the init timestamp as a unique identifier for this storedSummary
        storedSummary = SummaryStore.getInstance().createSummary(meetingTitle, currTimestamp);
        // With WAIT_MS at 4000, lastSnapshotTime ends up 3999 ms in the past, so the W1 gap of
        // 2000 ms is already met on the first check.
        lastChangeTime = currTimestamp;
        // Make sure that the first measurement will be taken as soon as possible
        lastSnapshotTime = lastChangeTime - WAIT_MS + 1;

        changedTiles = new HashSet<Point>();

        // Take snapshots on the worker thread
        start();
    }

    /**
     * Sums over every distinct tile changed since the last snapshot, so the result measures
     * cumulative change rather than a single batch.
     */
    private double computeChange(HashSet<Point> tiles) {
        double change = 0;

        // Compute the %change
        for (Point p : tiles) {
            change += tileWeight(p.x, p.y);
        }

        return change;
    }

    // Wait this many ms after the last activity before snapshotting
    private int WAIT_MS = 4000;
    // Minimum % to decide that there has been meaningful activity, trigger recorder
    private double MIN_PERCENT_CHANGE = 3;
    // ms. Check rate to see if the picture is stable and it is time to check for context change, when done.
    private double CHECK_RATE = 100;
    // Take a snapshot atmost once every W1 ms
    private long W1 = 2000;
    // Wake up recorder at least once every W2 ms
    private long W2 = 30000;

    /**
     * Polls every CHECK_RATE (100) ms. The loop ends only on interrupt; any other exception is
     * logged and polling continues.
     */
    @Override
    public void run() {
        // Periodically check the queue to see if a bitmap should be dumped
        while (true) {
            try {
                Thread.sleep((long) CHECK_RATE);
            } catch (InterruptedException e) {
                Log.e(logTag, "Snapshotting Thread Interrupted", e);
                return;
            }

            try {
                // this will be set if we want to save the snapshot to file/db
                ByteArrayOutputStream snapshotToSave = new ByteArrayOutputStream();
                boolean haveSnapshotToSave = false;
                Bitmap thumbnail = null;

                double change;
                boolean enoughChangeSinceLastSnapshot;
                boolean enoughTimeSinceLastSnapshot;
                boolean waitedTooLongForSnapshot;
                // no activity for more than WAIT_MS
                boolean enoughChangeRecently;

                // The decision and PNG encoding happen under the lock so renderTiles cannot
                // replace or recycle the bitmap mid-encode. The file write happens after unlocking
                // so disk I/O does not block renderTiles.
                lock.lock();
                long currTimestamp = System.currentTimeMillis();

                // Consider a snapshot only when there was enough change and at least W1 ms passed since the last one
                change = computeChange(changedTiles);
                enoughChangeSinceLastSnapshot = (change >= MIN_PERCENT_CHANGE);
                // W1 caps the rate: at most one snapshot every 2000 ms, however much changes.
                enoughTimeSinceLastSnapshot = (currTimestamp - lastSnapshotTime >= W1);

                if (enoughChangeSinceLastSnapshot && enoughTimeSinceLastSnapshot) {
                    waitedTooLongForSnapshot = (currTimestamp - lastSnapshotTime > W2);
                    // True when the last significant change is more than WAIT_MS (4000 ms) old,
                    // i.e. the screen has settled. The W2 branch forces a snapshot after 30000 ms
                    // of continuous change.
                    enoughChangeRecently = (currTimestamp - lastChangeTime > WAIT_MS);

                    if (enoughChangeRecently || waitedTooLongForSnapshot) {
                        if (enoughChangeRecently) {
                            Log.d(logTag, "Summarizer.run() -- Taking snapshot since it has been stable for long enough");
                        }

                        if (waitedTooLongForSnapshot) {
                            Log.d(logTag, "Summarizer.run() -- Taking snapshot since it has been too long since the last snapshot");
                        }

                        Log.d(logTag, "Summarizer.run() -- D_snapshot = " + String.valueOf(currTimestamp - lastSnapshotTime)
                                + ". D_activity = " + String.valueOf(currTimestamp - lastChangeTime)
                                + ". TotTiles = " + changedTiles.size()
                                + ". percentChange = " + change);
                        lastSnapshotTime = currTimestamp;

                        // Flag for resetting state
                        haveSnapshotToSave = true;

                        // Clearing the set means the next snapshot needs at least
                        // MIN_PERCENT_CHANGE of fresh change.
                        changedTiles.clear();
                        // get a bitmap from this screenshot (of a reduced resolution)
                        thumbnail = thumbnailMaker.apply(this.bitmap);

                        // The screenshot is encoded into memory here so that storing it can run
                        // outside the lock; the PNG quality value is ignored.
                        this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, snapshotToSave);
                        Log.d(logTag, "Summarizer.run() -- copied snapshot to save");

                    }

                }
                lock.unlock();

                if (haveSnapshotToSave) {
                    try {
                        // currTimestamp names the snapshot directory. Because of W1, consecutive
                        // snapshots are at least 2000 ms apart, so their names differ.
                        BitmapSource snapshot = storedSummary.addSnapshot(snapshotToSave.toByteArray(), thumbnail, currTimestamp);
                        Log.d(logTag, "Summarizer.run() -- saved snapshot to file");
                        // pass the saved snapshot to the listener
                        listener.onBitmapAvailable(snapshot);
                    } catch (IOException e) {
                        Log.e(logTag, "Error saving snapshot", e);
                    }
                }

            }
            catch (Exception e) {
                Log.e(logTag, "Some error in snapshotting thread", e);
            }
            finally {
                // A thumbnail or encoding failure skips the unlock above; renderTiles must not
                // wait on it for ever.
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * Both timestamps stay 0 until startSummary sets them.
     */
    private long lastChangeTime = 0;
    private long lastSnapshotTime = 0;

    // store which tiles were updated since the last snapshot
    private HashSet<Point> changedTiles;

    private TileListener listener;
    private ReentrantLock lock = new ReentrantLock();
    private BitmapFilter thumbnailMaker;

    private static boolean initialized = false;
    private static String logTag = ScreenSummarizer.class.getName();
}
