/*
 * Feeds screen-sharing epochs from a fake presenter channel through ImageEpochProcessor into
 * TiledImageAssembler, whose TileRenderer here only records which tiles it is asked to draw. The
 * first epoch carries a 32x32 display of 16x16 tiles and three solid tiles. The second keeps three
 * of the first epoch's packets and adds one new tile, and only that tile must be rendered.
 * PresenterChannel numbers packets from 1 across epochs and serves them by id through getPacket.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.seltaren.android.gotomeeting.NativeLibraryLoader;
import com.seltaren.foundation.utils.DataBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A screen-sharing epoch that keeps the last one's packets draws only the tile that changed again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenSharingTest {
    /**
     * Holds each rendered tile as "row,column"; it is sorted after every renderTiles call, so the
     * assertion does not depend on render order.
     */
    private final List<String> renderedTiles = new ArrayList<String>();

    @Test
    public void onlyTheChangedTileIsDrawnAgain() throws Exception {
        NativeLibraryLoader.load();
        FileUtils.setApplication(RuntimeEnvironment.getApplication());
        ImageEpochProcessor channelReader = new ImageEpochProcessor();
        channelReader.addObserver(new TiledImageAssembler(renderer));
        PresenterChannel presenter = new PresenterChannel();
        presenter.epoch(channelReader, ScreenTiles.display(32, 32, 16), ScreenTiles.solid(0, 0, 0xFF0000),
                ScreenTiles.solid(1, 0, 0x00FF00), ScreenTiles.solid(0, 1, 0x0000FF));

        // Cleared so that only the second epoch's renders are counted.
        renderedTiles.clear();
        // keep adds 1 to each index, so this keeps ids 1 to 3: the display packet and the tiles at
        // columns 0 and 1 of row 0; id 4, the tile at column 0 of row 1, is not kept.
        presenter.keep(0, 1, 2);
        // The new tile gets id 5, so this epoch's ids are 1, 2, 3 and 5.
        presenter.epoch(channelReader, ScreenTiles.solid(1, 1, 0xFFFF00));
        // solid takes column then row while the renderer records row then column; for this tile
        // both are 1, giving "[1,1]".
        assertEquals("[1,1]", renderedTiles.toString());
    }

    private final TileRenderer renderer = new TileRenderer() {
        public void renderTiles(ArrayList<TileInfo> tiles, android.graphics.Bitmap screenShot) {
            for (TileInfo tile : tiles) {
                renderedTiles.add(tile.row + "," + tile.column);
            }
            java.util.Collections.sort(renderedTiles);
        }

        public void setViewport(int screenWidth, int screenHeight, int tileWidth, int tileHeight) {
        }

        public void setTileListener(TileListener listener) {
        }
    };

    /** The presenter's packets on channel 15 as the viewer's session holds them. */
    static class PresenterChannel implements Channel {
        /**
         * Every packet ever sent, by id; kept packets are looked up here again in later epochs.
         */
        private final HashMap<Integer, DataBuffer> packets = new HashMap<Integer, DataBuffer>();
        private final IntSet current = new IntSet();
        /**
         * Ids keep counting across epochs, so the first epoch's packets are 1 to 4 and the next
         * new one is 5.
         */
        private int nextId = 1;

        /** Packets of the last epoch that stand in the next one. */
        void keep(int... indexes) {
            // current is replaced, not added to, and epoch clears it again, so a keep applies to
            // the next epoch only.
            current.clear();
            for (int i : indexes) {
                current.add(i + 1);
            }
        }

        void epoch(ChannelListener reader, DataBuffer... newPackets) {
            IntSet ids = new IntSet(current);
            for (DataBuffer data : newPackets) {
                packets.put(nextId, data);
                ids.add(nextId++);
            }
            current.clear();
            reader.handleEpoch(this, new Epoch(7, ids));
        }

        public Packet getPacket(int source, int packetId) {
            DataBuffer data = packets.get(packetId);
            // Rewound so a buffer already read in an earlier epoch is read from its start again;
            // an id never put would leave data null here.
            data.rewind();
            return new Packet(packetId, 0, data);
        }

        public void setListener(ChannelListener listener) {
        }

        public void close() {
        }

        public String getName() {
            return "7:15";
        }

        public int getNumber() {
            return 15;
        }

        /**
         * The sending side of the channel does nothing or returns null; the test only reads from
         * it.
         */
        public Epoch newEpoch() {
            return null;
        }

        public Packet createPacket(Epoch epoch, DataBuffer data) {
            return null;
        }

        public void sendEpoch(Epoch epoch) {
        }

        public void sendPacket(Packet packet) {
        }

        public void send(Vector payload) {
        }
    }
}
