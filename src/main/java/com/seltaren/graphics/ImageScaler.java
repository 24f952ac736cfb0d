package com.seltaren.graphics;

public class ImageScaler {
  /**
   * Static, so every instance sees whether the native setup has already run.
   */
  private static boolean initialized = false;

  /**
   * Constructor.
   */
  public ImageScaler() {
    initializeOnce();
  }

  /**
    * Initializes the C-level data structures.
    */
  private synchronized void initializeOnce() {
      // The flag is set only after initialize returns, so an exception from it leaves the flag
      // false and the next constructor tries again.
      synchronized (ImageScaler.class) {
          if (!initialized) {
              initialize();
              initialized = true;
          }
      }
  }

  /**
   * Initializes the C-level data structures.
   */
  protected native void initialize();

  /**
   * Scales the input image by 2x2 (divide width and height by 2). The input
   * image width and height must be a multiple of 2.
   *
   * @param in
   *       A in memory ARGB image that will be scaled.
   * @param inputWidth
   *       The input image width.
   * @param inputHeight
   *       The input image height.
   * @param out
   *       The output scaled in memory image. This array must at least be
   *       of size '(inputWidth/2) * (inputHeight/2)'
   * @throws IllegalArgumentException
   *       Throws if inputWidth or inputHeight is not a multiple of 2.
   */
  public void scale(int[] in, int inputWidth, int inputHeight, int[] out) {
    // Odd sizes are rejected before reaching native code. For example, 640x480 passes and needs
    // out to hold at least 320*240 = 76800 ints.
    if (inputWidth % 2 != 0 || inputHeight % 2 != 0) {
      throw new IllegalArgumentException("The input image must have an " +
                                         "even width and height.");
    }
    downSampleXRGBBy2(in, inputWidth, inputHeight, out);
  }

  /**
   * Scales the input image by 2x2 (divide width and height by 2).
   *
   * @param in
   *       A in memory ARGB image that will be scaled.
   * @param inputWidth
   *       The input image width.
   * @param inputHeight
   *       The input image height.
   * @param out
   *       The output scaled in memory image. This array must at least be of
   *       size '(inputWidth/2) * (inputHeight/2)'
   */
  protected native void downSampleXRGBBy2(int[] in,
                                          int inputWidth,
                                          int inputHeight,
                                          int[] out);
}
