package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * A picture that is loaded on demand: the full bitmap, or a smaller fallback such as a thumbnail.
 */
public interface BitmapSource {
    Bitmap getBitmap() throws IOException;

    Bitmap getFallbackBitmap() throws IOException;
}
