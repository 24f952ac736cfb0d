package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.io.IOException;

/**
 * Turns the natural (image) layer of an SMPC tile into bytes that BitmapFactory decodes. The
 * layer carries a complete PNG or JPEG image of width x height pixels, which is copied through.
 */
public class BitmapDecoder {
    public static void decode(DataBuffer out, byte[] in, int width, int height) throws IOException {
        out.write(in, 0, in.length);
        out.rewind();
    }
}
