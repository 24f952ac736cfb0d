/*
 * A hook that receives an HttpsURLConnection so it can be adjusted in place.
 */
package unnamed;

import javax.net.ssl.HttpsURLConnection;

public interface ConnectionConfigurer {
    void configure(HttpsURLConnection conn);
}
