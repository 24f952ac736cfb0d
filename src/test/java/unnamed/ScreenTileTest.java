/*
 * Decodes three tile packets built by ScreenTiles, one solid, one two-colour and one carrying a
 * PNG image, with SMPCDecompressor into a 16x16 pixel array and checks sample pixels. Each decode
 * skips the packet's three leading bytes and hands the rest to the decompressor, which fills
 * pixels row by row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.seltaren.android.gotomeeting.NativeLibraryLoader;
import com.seltaren.foundation.utils.DataBuffer;
import com.seltaren.shared.smpc.SMPCDecompressor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A shared-screen tile decodes to the pixels the presenter sent, whichever way it was coded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenTileTest {
    private SMPCDecompressor decompressor;
    /**
     * Reused for every decode; a pixel at column x, row y is at index 16 * y + x.
     */
    private final int[] pixels = new int[16 * 16];

    @Before
    public void loadLibrary() throws Exception {
        NativeLibraryLoader.load();
        decompressor = new SMPCDecompressor();
    }

    @Test
    public void eachCodingDecodesToTheSentPixels() throws Exception {
        decode(ScreenTiles.solid(0, 0, 0x336699));
        // Decoded colours come back with full alpha, 0xFF above the sent RGB.
        assertEquals(0xFF336699, pixels[0]);
        assertEquals(0xFF336699, pixels[255]);

        decode(ScreenTiles.twoColours(0, 0, 0xFF0000, 0x00FF00));
        // In row 5, column 7 is the last of the left half and column 8 the first of the right.
        assertEquals(0xFFFF0000, pixels[16 * 5 + 7]);
        assertEquals(0xFF00FF00, pixels[16 * 5 + 8]);

        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF0000FF);
        picture.setPixel(4, 9, 0xFFFFFF00);
        decode(ScreenTiles.image(0, 0, picture));
        assertEquals(0xFF0000FF, pixels[0]);
        // setPixel(4, 9) sets x 4, y 9, so the pixel is at 16 * 9 + 4 = 148.
        assertEquals(0xFFFFFF00, pixels[16 * 9 + 4]);
    }

    /** The tile's SMPC payload follows its packet type, column and row. */
    private void decode(DataBuffer tilePacket) throws Exception {
        // ScreenTiles writes type, column and row as one byte each; the composition header byte
        // that follows is left for the decompressor.
        tilePacket.skipBytes(3);
        decompressor.decompress(pixels, tilePacket, 16, 16);
    }
}
