package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import com.seltaren.android.presentation.ScreenSharingFragment;

import java.util.ArrayList;

/**
 * SnapshotHistory keeps track of the screenshots shown by a ScreenSharingFragment.
 */
public class SnapshotHistory implements TileRenderer.TileListener {
    private static final String TAG = SnapshotHistory.class.getName();

    // Snapshots.  Index 0 contains the oldest bitmap.
    private ArrayList<BitmapSource> snapshots = new ArrayList();

    private int capacity = 0;

    private ScreenSharingFragment fragment = null;

    // Show the live bitmap (instead of snapshots).
    private boolean showingLive = true;
    // Position of the currently-displayed snapshot, or -1 if live.
    private int currentIndex = -1;

    public SnapshotHistory(ScreenSharingFragment screenSharingFragment, int thumbnailHeightPx) {
        fragment = screenSharingFragment;
        UsageStats.setSessionType(-1);
    }

    @Override
    public synchronized void onBitmapAvailable(BitmapSource bitmap) {
        try {
            snapshots.add(bitmap);
            fragment.addSnapshot(snapshots.size()-1, bitmap.getFallbackBitmap());
        }
        catch(Exception e){
            Logger2.error("Error loading the thumbnail", e);
        }
    }

    public synchronized boolean isShowingLive() {
        return (showingLive);
    }

    /**
     * Requests outside 0..size-1, or for the index already shown, are ignored. The usage action is
     * recorded only on a real change.
     */
    public synchronized void showSnapshot(int snapshotIndex) {
        if (snapshotIndex != currentIndex && snapshotIndex < snapshots.size() && snapshotIndex > -1) {
            currentIndex = snapshotIndex;
            fragment.showSelection(currentIndex);
            showingLive = false;
            UsageStats.recordAction(7);
        }
        Log.d(TAG,
                "setCurrentSnapshotIndex() -- snapshotIndex=" + snapshotIndex +  "displayPosition=" + currentIndex
                        + ". _numSnapshots=" + snapshots.size() + "._showingLiveBitmap=" + showingLive + ".");
    }

    /**
     * Switch back to the live bitmap.
     */
    public synchronized void goToLive() {
        // If already showing the live bitmap, then moot.
        if (!showingLive) {
            UsageStats.recordAction(6);
            showingLive = true;
            currentIndex = -1;
            fragment.clearSelection();
        }
        Log.d(TAG, "goToLive() -- displayPosition=" + currentIndex + ". _numSnapshots=" + snapshots.size() + "._showingLiveBitmap=" + showingLive
                + ".");
    }

    /**
     * Move to next screen (or 'live' if at last snapshot).  Moot if showing live bitmap.
     */
    public synchronized void nextSnapshot() {

        // If nothing to do, then moot.
        if (!showingLive) {

            // If the next position number is greater than the last position, then display the 'live' bitmap.
            if (currentIndex + 1 >= snapshots.size()) {
                UsageStats.recordAction(6);
                showingLive = true;
                currentIndex = -1;
                fragment.clearSelection();
            }
            // Just display the next position.
            else {
                currentIndex++;
                fragment.showSelection(currentIndex);
            }
            Log.d(TAG, "nextSnapshot() -- displayPosition=" + currentIndex + ". _snapshots.size()=" + snapshots.size() + "._showingLiveBitmap=" + showingLive + ".");
        }

    }

    /**
     * Move to previous screen.  If currently showing live bitmap, skip to last snapshot.  Moot if at first position.
     */
    public synchronized void previousSnapshot() {
        if (showingLive) {
            // With no snapshots this is false and the view stays live.
            if (selectLatestSnapshot()) {
                UsageStats.recordAction(7);
                showingLive = false;
                fragment.showSelection(currentIndex);
            }
        }
        // If there is nothing to do, then moot.
        else if (currentIndex - 1 >= 0 && snapshots.size() > 0) {
            currentIndex--;
            fragment.showSelection(currentIndex);
        }
        Log.d(TAG, "previousSnapshot() -- displayPosition=" + currentIndex + ". _numSnapshots=" + snapshots.size() + "._showingLiveBitmap=" + showingLive
                + ".");

    }

    /**
     * Position to the most recent snapshot, the last position.
     *
     * @return <code>true</code> if there is a snapshot to select
     */
    public synchronized boolean selectLatestSnapshot() {
        boolean snapshotSelected = false;

        if (snapshots.isEmpty()) {
            snapshotSelected = false;
        } else {
            currentIndex = snapshots.size() - 1;
            snapshotSelected = true;
        }

        return snapshotSelected;
    }


    /**
     * Returns null when the index is -1 (live) or loading throws; the exception is logged.
     */
    public synchronized Bitmap currentBitmap() {
        Bitmap current = null;
        try {
            current = snapshots.get(currentIndex).getBitmap();
        } catch (Exception e) {
            Logger2.error("Problem loading in the current screenshot", e);
            e.printStackTrace();
        }
        return current;
    }
}
