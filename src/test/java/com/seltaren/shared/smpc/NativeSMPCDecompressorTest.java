package com.seltaren.shared.smpc;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.seltaren.android.gotomeeting.NativeLibraryLoader;
import com.seltaren.foundation.utils.DataBuffer;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A screen-sharing tile that holds only a palette-indexed layer, decoded into ARGB pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeSMPCDecompressorTest {
    @Before
    public void loadLibrary() throws Exception {
        NativeLibraryLoader.load();
    }

    @Test
    public void indexedLayerGivesItsPaletteColours() throws Exception {
        int width = 32, height = 16;
        int[] palette = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        // Each row: one leading byte, then 2-bit indices, first pixel in the high bits.
        ByteArrayOutputStream indices = new ByteArrayOutputStream();
        DeflaterOutputStream zip = new DeflaterOutputStream(indices);
        for (int y = 0; y < height; y++) {
            zip.write(0);
            for (int x = 0; x < width; x += 4) {
                int b = 0;
                for (int i = 0; i < 4; i++) {
                    b = (b << 2) | ((x + i + y) % 3);
                }
                zip.write(b);
            }
        }
        zip.close();
        DataBuffer in = new DataBuffer();
        in.writeByte(2 << 5); // synthetic layer only
        in.writeByte(palette.length - 1);
        for (int c : palette) {
            in.writeByte(c >> 16);
            in.writeByte(c >> 8);
            in.writeByte(c);
        }
        in.writeShort(indices.size());
        in.write(indices.toByteArray());
        in.rewind();

        int[] out = new int[width * height];
        new SMPCDecompressor().decompress(out, in, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                assertEquals("pixel " + x + "," + y, palette[(x + y) % 3], out[y * width + x]);
            }
        }
    }
}
