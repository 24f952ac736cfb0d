package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Snapshots of the shared screen are kept only once enough of it has changed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenSnapshotTest {
    /**
     * A 1050x1000 screen of 100x100 tiles: a tile covers 0.95%, one in the narrow last column
     * 0.48%. Three tiles stay under the 3% threshold; one more in the last column passes it.
     */
    @Test
    public void snapshotIsTakenOnlyPastTheChangeThreshold() throws Exception {
        FileUtils.setApplication(RuntimeEnvironment.getApplication());
        TileRenderer summarizer = ScreenSummarizer.create("Design review", bitmap -> bitmap);
        List<BitmapSource> kept = new CopyOnWriteArrayList<BitmapSource>();
        summarizer.setTileListener(kept::add);
        summarizer.setViewport(1050, 1000, 100, 100);
        Bitmap screen = Bitmap.createBitmap(105, 100, Bitmap.Config.ARGB_8888);

        summarizer.renderTiles(tiles(0, 0, 0, 1, 0, 2), screen);
        Thread.sleep(4500);
        assertEquals(0, kept.size());

        summarizer.renderTiles(tiles(3, 10), screen);
        for (int i = 0; i < 100 && kept.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, kept.size());
        assertEquals(105, kept.get(0).getBitmap().getWidth());
    }

    /** Changed tiles as (row, column) pairs. */
    private static ArrayList<TileRenderer.TileInfo> tiles(int... rowsAndColumns) {
        ArrayList<TileRenderer.TileInfo> tiles = new ArrayList<TileRenderer.TileInfo>();
        for (int i = 0; i < rowsAndColumns.length; i += 2) {
            tiles.add(new TileRenderer.TileInfo(rowsAndColumns[i], rowsAndColumns[i + 1], 0));
        }
        return tiles;
    }
}
