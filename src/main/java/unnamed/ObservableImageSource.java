/*
 * Contract for an image source that is started and stopped, reports readiness, and delivers
 * TiledImageInfo frames to observers and a listener.
 */
package unnamed;

public interface ObservableImageSource {
    public void start();

    void setListener(ExtendedProcessorListener listener);

    void addObserver(Observer<TiledImageInfo> observer);

    void removeObserver(Observer<TiledImageInfo> observer);

    public boolean isReady();

    void stop();

    void clearListener();

    public interface ExtendedProcessorListener extends ImageProcessor.ProcessorListener {
    }
}
