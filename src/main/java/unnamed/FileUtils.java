/*
 * Static helpers that read and write the files a stored summary is made of: text, raw bytes and
 * PNG images. They also load bitmaps back with progressive downsampling and delete whole directory
 * trees. setApplication must run before getRootDir, which reads the stored Application to find the
 * app-private "revuu" directory.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static Application application;

    public static void setApplication(Application application) {
        FileUtils.application = application;
    }


    public static String getRecorderTitleSuffix() {
        return "'s Screencap Recorder";
    }
    public static String getRootDir() {
        // TODO: choose either external or internal memory to store the files upto some size (say 100MB)
        // Return the corresponding path
        File rootDir = application.getDir("revuu", Context.MODE_PRIVATE);
        // Application.getDir creates the folder if it is absent, so callers get the path of an
        // existing directory.
        return rootDir.getAbsolutePath();
    }

    /**
     * Depth-first: children are deleted before their parent, since File.delete fails on a
     * non-empty directory. Plain files skip the loop and are deleted directly.
     */
    public static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                deleteRecursively(new File(dir, child));
            }
        }

        dir.delete();
    }

    private static String logTag = FileUtils.class.getName();

    public static void saveBitmapAsPng(Bitmap bitmap, String toFile) throws IOException {
        // warn if the file already exists
        File file = new File(toFile);
        // An existing file is only logged; the stream below then truncates and overwrites it.
        if (file.exists())
            Log.w(logTag, "File already exists! -- " + toFile);

        FileOutputStream out = new FileOutputStream(file);
        try
        {
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        finally {
            out.close();
        }
    }

    public static void writeBytes(byte[] arr, String toFile) throws IOException {
        // warn if the file already exists
        File file = new File(toFile);
        if (file.exists())
            Log.w(logTag, "File already exists! -- " + toFile);
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            out.write(arr);
        }
        finally {
            out.close();
        }
    }

    public static Bitmap loadBitmap(String fromFile) throws IOException {
        Bitmap bitmap;

        // Each OutOfMemoryError retries with a larger inSampleSize, which divides both dimensions:
        // a 1600x1200 image becomes 800x600, then 400x300, then 200x150. An OutOfMemoryError at
        // factor 8 propagates to the caller.
        try {
            bitmap = BitmapFactory.decodeFile(fromFile);
        } catch (OutOfMemoryError e) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = 2;
            try {
                bitmap = BitmapFactory.decodeFile(fromFile, op);
            } catch (OutOfMemoryError e1) {
                op.inSampleSize = 4;
                try {
                    bitmap = BitmapFactory.decodeFile(fromFile, op);
                } catch (OutOfMemoryError e2) {
                    op.inSampleSize = 8;
                    bitmap = BitmapFactory.decodeFile(fromFile, op);
                }
            }
        }

        return bitmap;
    }

    public static Bitmap createThumbnail(Bitmap bitmap, int thumbnailHeightPx) {
        // resize image to have the given height and proportional width
        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        int dstHeight = thumbnailHeightPx;
        int dstWidth  = (int) (dstHeight * aspectRatio);
        return ThumbnailUtils.extractThumbnail(bitmap, dstWidth, dstHeight);
    }

    public static void writeString(String strToSave, String toFile) throws IOException {
        // warn if the file already exists
        File file = new File(toFile);
        if (file.exists())
            Log.w(logTag, "File already exists! -- " + toFile);
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            // getBytes uses the platform default charset, the same one readString decodes with, so
            // the two round-trip.
            out.write(strToSave.getBytes());
        }
        finally {
            out.close();
        }
    }

    public static String readString(String fromFile) throws IOException {
        File file = new File(fromFile);
        // The whole file is read into one array sized from File.length(), cast to int.
        int length = (int) file.length();

        byte[] bytes = new byte[length];

        FileInputStream in = new FileInputStream(file);
        try {
            in.read(bytes);
        }
        finally {
            in.close();
        }

        return new String(bytes);
    }
}
