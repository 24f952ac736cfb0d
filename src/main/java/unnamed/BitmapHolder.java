package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the shared screen bitmap behind one ReentrantLock. Drawing threads take the lock with
 * lockBitmap() and read the bitmap with getBitmap(). The cursor fields are not guarded by the
 * lock.
 */
public class BitmapHolder
{
    /** Lock preventing access to the bitmap while it's being worked on. */
    private ReentrantLock lock = new ReentrantLock();

    private Bitmap bitmap;

    private Canvas canvas = new Canvas();

    private boolean isBitmapReady;

    private int cursorX, cursorY;

    /**
     * Does the canvas currently contain a valid bitmap?
     * @return isReady
     */
    public boolean isReady()
    {
        boolean isReady;
        try
        {
            // An interrupted wait reports "not ready" instead of propagating the interrupt.
            lock.lockInterruptibly();
            try
            {
                isReady = isBitmapReady;
            }
            finally
            {
                lock.unlock();
            }
        }
        catch (InterruptedException e)
        {
            isReady = false;
        }

        return isReady;
    }

    /**
     * Set the boundaries of the rectangle argument to be equal to the boundaries of the bitmap.
     * If the bitmap holder currently has no bitmap obtained, set the rectangle to be empty.
     * @param bounds
     */
    public void copyBounds(Rect bounds)
    {
        if (bounds == null)
        {
            // The argument is checked before the lock is taken, so a null never waits on the lock.
            throw new NullPointerException("The rect argument cannot be null.");
        }

        try
        {
            lock.lockInterruptibly();
            try
            {
                if (isBitmapReady)
                {
                    bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
                else
                {
                    bounds.setEmpty();
                }
            }
            finally
            {
                lock.unlock();
            }
        }
        catch (InterruptedException e)
        {
            // An interrupted wait leaves the rectangle empty, the same as having no bitmap.
            bounds.setEmpty();
        }
    }

    /**
     * Releases resources associated with the currently held bitmap.
     */
    public void recycle()
    throws InterruptedException
    {
        // The lock is reentrant, so reallocate() can call this while it already holds the lock.
        lock.lockInterruptibly();
        try
        {
            isBitmapReady = false;

            if (bitmap != null)
            {
                bitmap.recycle();
                bitmap = null;
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Request that the holder create a new bitmap to draw to;
     * @param newWidth
     * @param newHeight
     * @throws OutOfMemoryError
     */
    public void reallocate(int newWidth, int newHeight)
    throws InterruptedException, OutOfMemoryError
    {
        // The nested recycle() takes the held lock again without blocking. Its unlock only lowers
        // the hold count back to one.
        lock.lockInterruptibly();
        try
        {
            // Release the old bitmap and create a new Bitmap/Canvas pair
            recycle();

            canvas = new Canvas();

            // If this throws OutOfMemoryError, the finally block still unlocks. isBitmapReady
            // stays false and the new canvas has no bitmap.
            bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            // Starts the bitmap fully opaque black until tiles cover it.
            bitmap.eraseColor(0xFF000000);

            // Associate the Canvas with the new Bitmap
            canvas.setBitmap(bitmap);

            isBitmapReady = true;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Acquires the lock held on the bitmap object. 
     * @throws InterruptedException
     */
    public void lockBitmap()
    throws InterruptedException
    {
        lock.lockInterruptibly();
    }

    /**
     * Releases the lock held on the bitmap object.
     */
    public void unlockBitmap()
    {
        // Throws IllegalMonitorStateException if the current thread does not hold the lock.
        lock.unlock();
    }

    /**
     * Get a reference to the bitmap being drawn on.
     * A lock must be held on the bitmap object through the lockBitmap() method before interacting
     * with the drawn bitmap. Otherwise, an IllegalMonitorStateException is thrown.
     * @return Bitmap
     */
    public Bitmap getBitmap()
    {
        if (!lock.isHeldByCurrentThread())
        {
            throw new IllegalMonitorStateException("The current thread does not hold the lock.");
        }

        return bitmap;
    }

    /**
     * Get a reference to the drawing surface.
     * Calls to this method while a lock is held will throw an {@link IllegalMonitorStateException}.
     * @return
     */
    public Canvas getCanvas()
    {
        // The canvas is replaced on every reallocate(), so callers must fetch it again afterwards.
        if (lock.isHeldByCurrentThread())
        {
            throw new IllegalMonitorStateException(
                    "The current thread holds the lock but asked for the bitmap canvas.");
        }

        return this.canvas;
    }

    /**
     * Set the horizontal coordinate of the remote cursor.
     * @param cursorX Coordinate of the remote cursor.
     */
    public void setCursorX(int cursorX)
    {
        this.cursorX = cursorX;
    }

    /**
     * Set the vertical coordinate of the remote cursor.
     * @param cursorY Coordinate of the remote cursor.
     */
    public void setCursorY(int cursorY)
    {
        this.cursorY = cursorY;
    }

    /**
     * @return Horizontal coordinate of the remote cursor.
     */
    public int getCursorX()
    {
        return cursorX;
    }

    /**
     * @return Vertical coordinate of the remote cursor.
     */
    public int getCursorY()
    {
        return cursorY;
    }
}
