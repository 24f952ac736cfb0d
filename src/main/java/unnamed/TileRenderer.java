package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives the tiles that changed in each frame of the shared screen together with the whole
 * screen bitmap, and hands on the snapshots it makes to its TileListener.
 */
public interface TileRenderer {
    void renderTiles(ArrayList<TileInfo> tiles, Bitmap screenShot) throws TileException, IOException;

    void setViewport(int screenWidth, int screenHeight, int tileWidth, int tileHeight);

    void setTileListener(TileListener listener);

    /** Turns a screenshot into another bitmap, such as its thumbnail. */
    interface BitmapFilter {
        Bitmap apply(Bitmap bitmap);
    }

    /** Told of each snapshot that has been made. */
    interface TileListener {
        void onBitmapAvailable(BitmapSource bitmap);
    }

    /** Position of a changed tile in the tile grid. */
    class TileInfo {
        public final int row;
        public final int column;

        public TileInfo(int row, int column, int kind) {
            this.row = row;
            this.column = column;
        }
    }

    class TileException extends Exception {
    }
}
