/*
 * Contract for a channel listener that produces TiledImageInfo frames and tells one listener about
 * new frames and resets.
 */
package unnamed;

public interface ImageProcessor extends ChannelListener, Observable<TiledImageInfo> {
    void clearListener();

    void setListener(final ProcessorListener listener);

    boolean hasPendingUpdates();

    public interface ProcessorListener {
        void onFrameReady();

        void onReset();
    }
}
