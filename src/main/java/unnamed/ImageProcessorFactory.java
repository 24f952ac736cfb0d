/*
 * Creates a new ImageProcessor for each caller that needs one.
 */
package unnamed;

public interface ImageProcessorFactory {
    public ImageProcessor create();
}
