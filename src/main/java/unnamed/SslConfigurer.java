/*
 * Configures HTTPS connections for HttpRequest. The first time configure finds no key stores
 * loaded, it chooses live or test certificates from CloudConfig's cert type, hands that choice to
 * G2MDebugSetting and loads three raw key store resources through KeyStoreLoader. Each connection
 * passed to configure then gets the socket factory from SslSocketFactories and the platform
 * default hostname verifier.
 */
package unnamed;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.G2MDebugSetting;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

public class SslConfigurer implements ConnectionConfigurer {

    /**
     * Returns false only when KeyStoreLoader.load throws; a failure to read the cert type is just
     * logged and keeps the live choice.
     */
    private boolean loadKeyStores() {
        boolean success = true;
        boolean liveCert = true;
    
        try {
            String certType = CloudConfig.getCertType();
            String liveCertType = CloudConfig.CertType.LIVE.toString();
    
            // An empty cert type counts as live, so only a non-empty value other than LIVE selects
            // test certificates.
            if (certType.equals("") || certType.equals(liveCertType)) {
                liveCert = true;
            } else {
                liveCert = false;
            }
    
            Logger2.info("certType = " + certType + " liveCert = " + liveCertType + " useLive = " + liveCert);
        } catch (Exception ex) {
            Logger2.warn("Unable to determine certificate type for native code: " + ex.getMessage());
        }
    
        G2MDebugSetting.applyLiveCert(liveCert);
        try {
            KeyStoreLoader.load(R.raw.keystore_test, R.raw.keystore_live, R.raw.keystore_properties);
        } catch (Exception e) {
            Logger2.error("Unable to initialize KeyStoreLoader, will not be able to authenticate ssl connections. KeyStore loaded=" + KeyStoreLoader.isLoaded(), e);
            success = false;
        }
    
        return success;
    }

    @Override
    public void configure(HttpsURLConnection conn) {
        // If loading leaves isLoaded false, the next configure call tries to load again.
        if (!KeyStoreLoader.isLoaded()) {
            loadKeyStores();
        }

        try {
            conn.setSSLSocketFactory(SslSocketFactories.getSocketFactory());
        } catch (IOException ex) {
            Logger2.error("Unable to configure SSL.", ex);
        }

        // Hostname verification uses the platform default for every certificate type
        conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
}
