package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.citrix.saas.revuu.R;
import com.seltaren.graphics.ImageScaler;
import com.seltaren.shared.smpc.SMPCDecompressor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Assembles tiled image frames into a composite bitmap, and provides access to it as additional
 * tiles are decoded.
 * 
 * Each tile is decoded into a bitmap, optionally scaled down to avoid running out of memory. This
 * class provides a Listener interface through which the application can receive notifications of
 * changes in the bitmap.
 */
public class TiledImageAssembler implements Observer<TiledImageInfo>
{
    /**
     * Tiles already drawn to the screen bitmap, so that each tile is rendered only once.
     */
    private TreeMap<Tile, Object> drawnTiles;

    /** Decompressor for tile data. */
    private SMPCDecompressor decompressor;

    /** Scaler for decompressed tiles. */
    private ImageScaler scaler;

    /** BitmapHolder that will be filled with pixel data as tiles arrive. */
    private BitmapHolder screenBitmap;

    /** Real dimensions of remote screen. */
    private int screenWidth, screenHeight;

    /** Scaled-down dimensions for actual rendered screen. */
    private int remoteWidth, remoteHeight;

    /** Actual dimensions of the tiles in this image. */
    private int tileWidth, tileHeight;

    /** Scaled-down tile dimensions. */
    private int virtualTileWidth, virtualTileHeight;

    /** Scaling factor used on virtual screen. */
    private int scaleFactor;

    /**
     * Weak reference, so the assembler never keeps a listener alive. The owner must hold its own
     * strong reference.
     */
    private WeakReference<Listener> listenerRef;

    /**
     * Temporary variable for src bounds of tile that had its decompressed pixels copied into the
     * bitmap.
     */
    private Rect tileRect;

    /** Temporary variable for dst bounds of tile that had its decompressed pixels copied into the bitmap. */
    private Rect screenRect;

    /** Buffer that will hold tile pixels after decompression (no scaling). */
    private int[] tilePixels;

    /** Buffer that will hold scaled-down tile pixels after decompression. */
    private int[] scaledPixels;

    /**
     * Cached copy of the holder's canvas. It must be fetched again after each reallocation because
     * reallocate() creates a new Canvas.
     */
    private Canvas canvas;

    /**
     * processFrame runs only while this is true. It becomes true after a tile-size or scale-factor
     * change and false after an out-of-memory failure.
     */
    private boolean needsRedraw = false;

    private TileRenderer summarizer;

    /**
     * Create an image assembler with default values.
     */
    public TiledImageAssembler(TileRenderer summarizer)
    {
        this.summarizer = summarizer;

        drawnTiles = new TreeMap<Tile, Object>();
        decompressor = new SMPCDecompressor();
        scaler = new ImageScaler();
        scaleFactor = 1;

        screenBitmap = new BitmapHolder();

        screenWidth = 0;
        screenHeight = 0;
        remoteWidth = 0;
        remoteHeight = 0;
        tileWidth = 0;
        tileHeight = 0;
        virtualTileWidth = 0;
        virtualTileHeight = 0;

        // Save our reusable drawing widgets
        tileRect = new Rect();
        screenRect = new Rect();

        // Create these now, but only allocate them once the tiles are actually known.
        tilePixels = null;
        scaledPixels = null;

        // The canvas will be owned by the BitmapHolder
        canvas = screenBitmap.getCanvas();
    }

    public interface Listener
    {
        /**
         * Called when the size of the remote screen changes.
         * 
         * @param oldScreenWidth
         *            oldScreenHeight
         * @param newScreenWidth
         *            newScreenHeight
         * @param newRemoteWidth
         *            newRemoteHeight: Dimensions to which the bitmap was scaled down.
         */
        public void onRemoteSizeChanged(int oldScreenWidth, int oldScreenHeight, int newScreenWidth,
                int newScreenHeight, int newRemoteWidth, int newRemoteHeight);

        /** Called when tiles are drawn to the screen bitmap. */
        public void onTilesUpdated();

        /**
         * Called by TiledImageAssembler to report user-relevant messages.
         * 
         * @param messageResId
         *            String resource that contains the localized message.
         * @param messageType
         *            Indicates type of message.
         */
        public void onMessage(int messageResId, int messageType);
    }

    /**
     * Synchronized with setListener so a listener set on another thread is seen here.
     */
    private synchronized Listener getListener()
    {
        Listener listener = null;
        if (listenerRef != null)
        {
            listener = listenerRef.get();
        }

        return listener;
    }

    public synchronized void setListener(Listener listener)
    {
        // Passing null clears notifications, because get() then returns null.
        this.listenerRef = new WeakReference<Listener>(listener);
    }

    /**
     * Get a reference to the BitmapHolder, containing the bitmap and necessary functions.
     * 
     * @return screenBitmap
     */
    public BitmapHolder getBitmapHolder()
    {
        return screenBitmap;
    }

    /** Called when a new frame arrives. */
    @Override
    public void update(Observable<TiledImageInfo> observable, TiledImageInfo frame)
    {
        // The listener hears onTilesUpdated for every call, even when nothing was drawn.
        this.onFrame(frame);

        // Notify the listener that tiles were drawn
        Listener listener = getListener();
        if (listener != null)
        {
            listener.onTilesUpdated();
        }
    }

    /**
     * This function calculates an integer scaling factor so the provided screen will be able to be
     * fully represented without resulting in an out-of-memory error. The scaling factor will be
     * incrementally increased until an acceptable factor is settled on.
     * 
     * @param screenWidth
     *            Dimensions of the screen to be shared.
     * @param screenHeight
     *            Dimensions of the screen to be shared.
     * @param scaleFactorTry
     *            The candidate value to test. For proper results, this should be an integer power of
     *            2.
     * @return Result scaling factor
     * @throws OutOfMemoryError
     *             If a remote screen this large would never work
     */
    private int calculateScaleFactor(int screenWidth, int screenHeight, int scaleFactorTry)
        throws OutOfMemoryError
    {
        // Only 1, 2 and 4 are accepted. Doubling past 4 to 8 gives up with OutOfMemoryError.
        if (scaleFactorTry > 4)
        {
            Logger2.info("TiledImageAssembler::calculateScaleFactor - Proposed scale factor exceeds scale limit, giving up.");
            throw new OutOfMemoryError("Proposed scale factor exceeds scale limit.");
        }

        // Integer division truncates, so for example 1367 / 2 = 683 and the odd pixel column is
        // dropped.
        int width = screenWidth / scaleFactorTry;
        int height = screenHeight / scaleFactorTry;

        Logger2.info(String.format(
                "TiledImageAssembler::calculateScaleFactor - Trying %dx%d @ %dx (~%.2fMB)...", screenWidth,
                screenHeight, scaleFactorTry,
                MemoryManager.estimateBitmapBytes(width, height, Bitmap.Config.ARGB_8888) / (1024f * 1024f)));
        MemoryManager.logCurrentStats();

        boolean isRecommended = MemoryManager.isBitmapRecommended(width, height, Bitmap.Config.ARGB_8888);
        if (!isRecommended)
        {
            Logger2.info("TiledImageAssembler::calculateScaleFactor - Proposed scale factor exceeds recommended memory threshold, trying again...");
            // Each rejection doubles the factor and tests again, for example 1, then 2, then 4.
            scaleFactorTry = calculateScaleFactor(screenWidth, screenHeight, scaleFactorTry * 2);
        }

        return scaleFactorTry;
    }

    /**
     * Handles state changes required when the entire screen changes size.
     * 
     * @param newWidth
     *            newHeight Actual remote screen size.
     */
    private void handleScreenSizeChange(int newWidth, int newHeight)
        throws OutOfMemoryError
    {
        // Calculate the new "virtual" screen size using the scale factor;
        newWidth = newWidth / scaleFactor;
        newHeight = newHeight / scaleFactor;

        Logger2.info(String.format(
                "TiledImageAssembler::handleScreenSizeChange - Using scale factor of %d, virtual remote screen size changing from (%dx%d) to (%dx%d).\n",
                scaleFactor, remoteWidth, remoteHeight, newWidth, newHeight));
        // Only factor 4 reaches this warning. That factor uses the slower temporary-Bitmap scaling
        // path in processTile.
        if (scaleFactor > 2)
        {
            Logger2.warn(String.format(
                    "TiledImageAssembler::handleSizeChanges - Chose slow scaling factor of %d!",
                    scaleFactor));
        }

        // Try to allocate the new bitmap.
        try
        {
            screenBitmap.reallocate(newWidth, newHeight);
            // Fetched after reallocate() has released the lock, since getCanvas() refuses a caller
            // holding it. processTile later draws through this cached reference while the lock is
            // held.
            canvas = screenBitmap.getCanvas();
        }
        catch (OutOfMemoryError ex)
        {
            Logger2.warn("TiledImageAssembler::handleScreenSizeChange - Failed to allocate bitmap; not enough memory: " + ex.toString());
            throw ex;
        }
        catch (InterruptedException e)
        {
            Logger2.error("TiledImageAssembler::handleScreenSizeChange - Interrupted while waiting for lock (setSize)");
            // remoteWidth and remoteHeight are left at their old values when the allocation does
            // not complete.
            throw new RuntimeException(
                    "TiledImageAssembler::handleScreenSizeChange - Interrupted while waiting for lock!");
        }

        // Updated only after a successful allocation, so the reported remote size always matches
        // the bitmap.
        remoteWidth = newWidth;
        remoteHeight = newHeight;
    }

    /**
     * Handles state changes required when the size of a tile changes.
     * 
     * @param newTileWidth
     *            newTileHeight
     */
    private void handleTileSizeChange(int newTileWidth, int newTileHeight)
    {
        int newVirtualTileWidth, newVirtualTileHeight;
        // For example, a 64x64 tile at factor 2 becomes 32x32. That size is used to place tiles on
        // the grid.
        newVirtualTileWidth = newTileWidth / scaleFactor;
        newVirtualTileHeight = newTileHeight / scaleFactor;

        Logger2.debug(String.format(
                "TiledImageAssembler::handleSizeChanges - Actual tile size changed from (%dx%d) to (%dx%d); using scale factor of %d, virtual remote tile size changing from (%dx%d) to (%dx%d).\n",
                tileWidth, tileHeight, newTileWidth, newTileHeight, scaleFactor, virtualTileWidth,
                virtualTileHeight, newVirtualTileWidth, newVirtualTileHeight));

        tileWidth = newTileWidth;
        tileHeight = newTileHeight;
        virtualTileWidth = newVirtualTileWidth;
        virtualTileHeight = newVirtualTileHeight;

        // Tiles have changed size -- reallocate the int buffers.
        tilePixels = new int[tileWidth * tileHeight];
        // The scaled buffer is only read when scaling, so it stays null at factor 1.
        if (scaleFactor != 1)
        {
            scaledPixels = new int[virtualTileWidth * virtualTileHeight];
        }
        else
        {
            scaledPixels = null;
        }

        // Forget which tiles we had drawn
        drawnTiles.clear();
    }

    /**
     * Reacts to dimensional changes in the frame. When the remote screen size changes, a scale
     * factor is chosen and the screen bitmap is reallocated; when the tile size or the scale factor
     * changes, the tile buffers are reallocated.
     * 
     * @param frame
     *            the received frame
     */
    protected void handleSizeChanges(TiledImageInfo frame)
    {
        boolean recalculateScaleFactor = false;

        // The fields start at 0, so the first frame with a real size always passes this test.
        if ((frame.getImageWidth() != screenWidth) || (frame.getImageHeight() != screenHeight))
        {
            // Remember old value, so we can report it if the bitmap resize succeeds
            int oldScreenWidth = screenWidth;
            int oldScreenHeight = screenHeight;

            Logger2.info(String.format(
                    "TiledImageAssembler::handleSizeChanges - Actual remote screen size changed from (%dx%d) to (%dx%d).\n",
                    oldScreenWidth, oldScreenHeight, frame.getImageWidth(), frame.getImageHeight()));

            // Change the raw remote desktop dimensions
            screenWidth = frame.getImageWidth();
            screenHeight = frame.getImageHeight();

            // Destroy the existing bitmap, to give us the most chance at allocating a new one
            try
            {
                // Releasing the old pixels first leaves more memory for the new allocation. An
                // interrupt is only logged and the resize continues.
                screenBitmap.recycle();
            }
            catch (InterruptedException e)
            {
                Logger2.warn("TiledImageAssembler::handleSizeChanges - Interrupted while recycling Bitmap");
            }

            MemoryManager.requestGc();

            int oldScaleFactor = scaleFactor;
            // The first pass tries 1. Each retry after an allocation failure doubles the factor
            // that was just chosen.
            for (int tryScaleFactor = 1; ; tryScaleFactor = scaleFactor * 2)
            {
                try
                {
                    // Assigned before allocating so handleScreenSizeChange divides by the
                    // candidate factor.
                    scaleFactor = calculateScaleFactor(frame.getImageWidth(), frame.getImageHeight(),
                            tryScaleFactor); // 1 or 2 or 4
                }
                catch (OutOfMemoryError e)
                {
                    Logger2.warn("TiledImageAssembler::handleSizeChanges - Unable to get a usable scale factor!  Remote screen will not be shown.");

                    Listener listener = getListener();
                    if (listener != null)
                    {
                        listener.onMessage(R.string.Out_Of_Memory_RemoteScreen, 1);
                    }

                    needsRedraw = false;
                    return;
                }

                try
                {
                    handleScreenSizeChange(frame.getImageWidth(), frame.getImageHeight());
                }
                catch (OutOfMemoryError ex)
                {
                    Logger2.error(String.format(
                            "TiledImageAssembler::handleSizeChanges - Unexpectedly exceeded VM budget, retrying with higher scale factor...  (%s)", ex.toString()));

                    // Try again using a larger scale factor
                    continue;
                }

                // Report memory usage as of the change
                Logger2.info("TiledImageAssembler::handleSizeChanges - Screen change complete, reporting new memory usage:");
                MemoryManager.logCurrentStats();

                // Report the remote size change
                Listener listener = getListener();
                if (listener != null)
                {
                    listener.onRemoteSizeChanged(oldScreenWidth, oldScreenHeight,
                            screenWidth, screenHeight, remoteWidth, remoteHeight);
                }

                // Calculation successful
                break;
            }

            // Tile buffer sizes depend on the scale factor, so a factor change forces them to be
            // rebuilt.
            if (oldScaleFactor != scaleFactor)
            {
                // Force us to recalculate the tile size if the scale factor changed
                recalculateScaleFactor = true;
            }
        }

        // Size of our tiles have now changed?
        if (recalculateScaleFactor || (frame.getTileWidth() != tileWidth)
                || (frame.getTileHeight() != tileHeight))
        {
            handleTileSizeChange(frame.getTileWidth(), frame.getTileHeight());
            // Buffers were rebuilt and drawnTiles cleared, so every tile must be drawn again.
            needsRedraw = true;
        }

        // The renderer always gets the unscaled image and tile sizes. Without one (its summary
        // could not be created) the screen is still drawn.
        if (summarizer != null) {
            summarizer.setViewport(frame.getImageWidth(), frame.getImageHeight(), frame.getTileWidth(),
                    frame.getTileHeight());
        }
    }

    /**
     * Handles a received frame: reacts to size changes, then draws its tiles.
     */
    protected void onFrame(TiledImageInfo frame)
    {
        // A null frame changes nothing, but update() still notifies the listener.
        if (frame != null)
        {
            // Anything that changes the Canvas/Bitmap or tile buffer sizes is reported here
            handleSizeChanges(frame);

            if (needsRedraw)
            {
                processFrame(frame);
            }
        }
    }

    /**
     * Draws every new tile of the frame into the screen bitmap while holding its lock, passes the
     * changed tiles to the renderer, and remembers the drawn tiles.
     */
    private void processFrame(TiledImageInfo frame)
    {
        // drawnTiles is replaced only after the whole frame has been drawn under the lock.
        ArrayList<Tile> tilesInThisUpdateList = new ArrayList<Tile>(drawnTiles.size());
        ArrayList<TileRenderer.TileInfo> changedTiles = new ArrayList<TileRenderer.TileInfo>();

        ArrayList<Tile> tileList = frame.getTiles();
        int len = tileList.size();
        try
        {
            // The cursor position is set while holding the lock so it matches the drawn tiles.
            screenBitmap.lockBitmap();
            screenBitmap.setCursorX(frame.getOriginX());
            screenBitmap.setCursorY(frame.getOriginY());
            try
            {
                for (int i = 0; i < len; i++)
                {
                    Tile tileUpdate = tileList.get(i);
                    // drawnTiles is a TreeMap with no comparator, so lookups use Tile's natural
                    // ordering.
                    if (!tileUpdate.hasNoData() && !drawnTiles.containsKey(tileUpdate))
                    {
                        // Record the new tile for the renderer.
                        changedTiles.add(
                                new TileRenderer.TileInfo(tileUpdate.getRow(), tileUpdate
                                        .getColumn(), 0));
                    }

                    // Take the dimension of the actual tile
                    int tileWidth = frame.getColumnWidth(tileUpdate.getColumn());
                    int tileHeight = frame.getRowHeight(tileUpdate.getRow());
                    // The decompressor writes rows at the aligned width. That width is the stride
                    // used when reading tilePixels.
                    int alignWidth = SMPCDecompressor.alignWidth(tileWidth);
                    int alignHeight = SMPCDecompressor.alignHeight(tileHeight);
                    // These locals shadow the fields of the same names. Placement uses the fields,
                    // and pixel counts use these per-tile values.
                    int virtualTileWidth = tileWidth / scaleFactor;
                    int virtualTileHeight = tileHeight / scaleFactor;

                    processTile(tileUpdate, tileWidth, tileHeight, alignWidth, alignHeight,
                            virtualTileWidth, virtualTileHeight);
                    // Every tile of the frame is recorded, including empty ones and ones that
                    // failed to decode.
                    tilesInThisUpdateList.add(tileUpdate);
                }

                try
                {
                    // The lock is still held here, as getBitmap() requires. Renderer failures are
                    // logged so the lock is released and the tiles are recorded.
                    summarizer.renderTiles(changedTiles, screenBitmap.getBitmap());
                }
                catch (Exception exi)
                {
                    Logger2.error("Problem saving screenshot", exi);
                }
            }
            finally
            {
                screenBitmap.unlockBitmap();
            }
        }
        catch (InterruptedException ex)
        {
            Logger2.error("TiledImageAssembler unable to set lock on _screenBitmap", ex);
            return; // Don't update "drawn list" on failure...
        }

        // Remember the tiles drawn in this update.
        drawnTiles.clear();

        // drawnTiles holds only the latest frame's tiles. A tile missing from one frame is drawn
        // again when it reappears.
        len = tilesInThisUpdateList.size();
        for (int i = 0; i < len; i++)
        {
            drawnTiles.put(tilesInThisUpdateList.get(i), null);
        }
    }

    /**
     * Decompresses a tile that has data and was not drawn yet, scales it by the scale factor and
     * draws it onto the screen canvas. On running out of memory, the bitmap is released and the
     * listener is notified.
     */
    private void processTile(Tile tile, int tileWidth, int tileHeight, int alignWidth,
            int alignHeight, int virtualTileWidth, int virtualTileHeight)
    {
        // Empty tiles, tiles drawn in the previous frame, and all tiles after an out-of-memory
        // failure are skipped.
        if (needsRedraw && !tile.hasNoData() && !drawnTiles.containsKey(tile))
        {
            // Frames may arrive before our buffers are ready - just ignore them.
            if (tilePixels == null)
            {
                Logger2.debug(String.format(
                        "TiledImageAssembler::processTile( ?, %d, %d, %d, %d ) - Image buffer was unavailable",
                        tileWidth, tileHeight, virtualTileWidth, virtualTileHeight));
                return;
            }

            try
            {
                // Decompress the tile into tilePixels.
                decompressor.decompress(tilePixels, tile.getData(), tileWidth, tileHeight);
            }
            catch (OutOfMemoryError ex)
            {
                Logger2.error("TiledImageAssembler::processTile - Ran out of memory!  Remote screen will not be shown.");

                // Destroy the bitmap and request a GC to give us the best chance of recovering
                try
                {
                    screenBitmap.recycle();
                }
                catch (InterruptedException e)
                {
                    Logger2.info("TiledImageAssembler::processTile - Interrupted while waiting for lock (recycle)");
                }
                MemoryManager.requestGc();

                // Report it to the user via the listener
                Listener listener = getListener();
                if (listener != null)
                {
                    listener.onMessage(R.string.Out_Of_Memory_RemoteScreen, 1);
                }

                // Stops drawing until the next tile-size or scale-factor change sets the flag
                // again.
                needsRedraw = false;
                return;
            }
            catch (Exception e)
            {
                Logger2.error("TiledImageAssembler.processTile()", e);
                Logger2.debug(String.format(
                        "TiledImageAssembler::processTile( ?, %d, %d, %d, %d ) - failed to decode tile: %s\n",
                        tileWidth, tileHeight, virtualTileWidth, virtualTileHeight, e.toString()));
                // Only this tile is skipped. processFrame still records it as drawn.
                return;
            }

            int[] finalBuffer;
            int finalBufferStride;
            if (scaleFactor == 1)
            {
                // No scaling needed; draw the decompressed pixels directly
                finalBuffer = tilePixels;
                finalBufferStride = alignWidth;
                tileRect.set(0, 0, tileWidth, tileHeight);
            }
            else if (scaleFactor == 2)
            {
                // At factor 2 the scaler writes rows alignWidth / 2 pixels wide, which becomes the
                // stride.
                scaler.scale(tilePixels, alignWidth, alignHeight, scaledPixels);
                finalBuffer = scaledPixels;
                finalBufferStride = alignWidth / 2;
                tileRect.set(0, 0, virtualTileWidth, virtualTileHeight);
            }
            else
            {
                // Scale through a temporary Bitmap, sacrificing quality.
                int scaledWidth = tileWidth / scaleFactor;
                int scaledHeight = tileHeight / scaleFactor;
                // Factor 4 goes through two temporary bitmaps per tile. Filtering is off, so
                // scaling picks the nearest pixels.
                Bitmap fullSizeBmp = Bitmap.createBitmap(tilePixels, 0, alignWidth, tileWidth,
                        tileHeight, Bitmap.Config.ARGB_8888);
                Bitmap bmp = Bitmap.createScaledBitmap(fullSizeBmp, scaledWidth, scaledHeight, false);
                fullSizeBmp.recycle();
                bmp.getPixels(scaledPixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
                finalBuffer = scaledPixels;
                finalBufferStride = scaledWidth;
                tileRect.set(0, 0, scaledWidth, scaledHeight);
            }

            // Place the tile at its position on the scaled screen
            screenRect.set(tileRect);
            // Uses the uniform virtual tile size from the fields. For example, column 3 with
            // 64-pixel tiles at factor 2 lands at x = 3 * 32 = 96.
            screenRect.offsetTo((tile.getColumn() * this.virtualTileWidth),
                    (tile.getRow() * this.virtualTileHeight));

            // hasAlpha is false, so the tile pixels are drawn as opaque.
            canvas.drawBitmap(finalBuffer, 0, finalBufferStride, screenRect.left, screenRect.top,
                    screenRect.width(), screenRect.height(), false, null);
        }
    }
}
