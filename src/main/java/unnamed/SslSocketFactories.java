package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory built on the trust managers of KeyStoreLoader (the certificate type
 * chosen in CloudConfig); init builds it again after that choice changes.
 */
public class SslSocketFactories {
    private static SSLSocketFactory factory;

    public static synchronized void init() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, KeyStoreLoader.getTrustManagers(), null);
            factory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to create the SSL socket factory", e);
        }
    }

    public static synchronized SSLSocketFactory getSocketFactory() throws IOException {
        if (factory == null) {
            init();
        }
        return factory;
    }

    public static SSLSocketFactory getDefaultFactory() throws IOException {
        return getSocketFactory();
    }
}
