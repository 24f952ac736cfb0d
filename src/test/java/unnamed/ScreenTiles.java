package unnamed;

import android.graphics.Bitmap;

import com.seltaren.foundation.utils.DataBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/** The presenter's side of screen sharing in the tests: the packets it sends on channel 15. */
class ScreenTiles {
    /** Display info: width, height, epoch 3, tile size, then fields the viewer skips. */
    static DataBuffer display(int width, int height, int tileSize) throws IOException {
        DataBuffer b = packet(200);
        for (int v : new int[] {width, height, 3, tileSize, tileSize}) {
            b.writeInt(v);
        }
        b.writeByte(0);
        for (int i = 0; i < 4; i++) {
            b.writeInt(0);
        }
        return done(b);
    }

    /** A tile of one colour (SMPC composition 0). */
    static DataBuffer solid(int column, int row, int rgb) throws IOException {
        DataBuffer b = tile(column, row, 0x00);
        rgb(b, rgb);
        return done(b);
    }

    /** A tile carried as an image (SMPC composition 1). */
    static DataBuffer image(int column, int row, Bitmap picture) throws IOException {
        DataBuffer b = tile(column, row, 0x20);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        b.write(png.toByteArray());
        return done(b);
    }

    /** A 16x16 two-colour tile (SMPC composition 2): left half left, right half right. */
    static DataBuffer twoColours(int column, int row, int left, int right) throws IOException {
        DataBuffer b = tile(column, row, 0x40);
        b.writeByte(1);
        rgb(b, left);
        rgb(b, right);
        ByteArrayOutputStream indices = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(indices);
        for (int y = 0; y < 16; y++) {
            z.write(new byte[] {0, 0x00, (byte) 0xFF});
        }
        z.close();
        b.writeShort(indices.size());
        b.write(indices.toByteArray());
        return done(b);
    }

    static DataBuffer cursor(int x, int y) throws IOException {
        DataBuffer b = packet(202);
        b.writeShort(x);
        b.writeShort(y);
        b.writeByte(1);
        return done(b);
    }

    private static DataBuffer tile(int column, int row, int header) throws IOException {
        DataBuffer b = packet(201);
        b.writeByte(column);
        b.writeByte(row);
        b.writeByte(header);
        return b;
    }

    private static DataBuffer packet(int type) throws IOException {
        DataBuffer b = new DataBuffer();
        b.writeByte(type);
        return b;
    }

    private static void rgb(DataBuffer b, int rgb) throws IOException {
        b.writeByte(rgb >> 16);
        b.writeByte(rgb >> 8);
        b.writeByte(rgb);
    }

    private static DataBuffer done(DataBuffer b) {
        b.rewind();
        return b;
    }
}
