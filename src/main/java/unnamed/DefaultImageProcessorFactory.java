/*
 * Factory that returns a new ImageEpochProcessor on every create call.
 */
package unnamed;

public class DefaultImageProcessorFactory implements ImageProcessorFactory {
    @Override
    public ImageProcessor create() {
        return new ImageEpochProcessor();
    }
}
