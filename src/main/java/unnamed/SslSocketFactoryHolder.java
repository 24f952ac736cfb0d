package unnamed;

import javax.net.ssl.SSLSocketFactory;

/**
 * Holder of the SSLSocketFactory instance. Should be set only once.
 */
public class SslSocketFactoryHolder {
  private static SSLSocketFactory factory = null;

  public static SSLSocketFactory getFactory() {
    return factory;
  }

  /**
   * Returns false and keeps the old factory once one is set; passing null leaves it unset, so a
   * later call can still set it.
   */
  public static boolean setFactoryOnce(SSLSocketFactory factory) {
    if (SslSocketFactoryHolder.factory != null) {
      return false;
    }

    SslSocketFactoryHolder.factory = factory;
    return true;
  }
}
