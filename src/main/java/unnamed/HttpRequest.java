package unnamed;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class to construct and send an HTTP request.
 *
 */
public class HttpRequest {
    /**
     * The method string is compared against these names to decide whether a request body is
     * written.
     */
    private static String METHOD_PUT = "PUT";
    private static String METHOD_POST = "POST";

    // map containing header values
    private Map<String, String> headers = new HashMap<>();
    // the url to send the request
    private String url = "";
    // the method of the request like GET, PUT, POST...
    private String method = "";
    // number of milliseconds to wait for response before timeout
    private int timeoutMillis = 20000;
    /**
     * When null, HTTPS connections keep the platform's default SSL settings.
     */
    private ConnectionConfigurer configurer = null;
    // This may be the body of a PUT, POST method
    private String body = "";
    /**
     * This counter is never reset, so one instance follows at most ten 302 redirects over all of
     * its send calls.
     */
    private int redirectCount = 0;
    /**
     * This charset applies only to decoding the response; the request body is encoded by
     * getBytes() with the platform default charset.
     */
    private String encoding = "UTF-8";

    public enum HttpMethod {
        PUT, DELETE, POST, GET, HEAD
    }

    enum HttpError {
        /**
         * 1000 lies outside the HTTP status range, so it cannot be confused with a real response
         * code.
         */
        UNKNOWN_HOST(1000);

        /**
         * The map is filled in the static block because enum constructors run before static fields
         * are initialised, so it would still be null inside the constructor.
         */
        private static Map<Integer, HttpError> errorCodes = new HashMap<>();
        private int code = -1;
        static {
            errorCodes.put(UNKNOWN_HOST.getCode(), UNKNOWN_HOST);
        }

        HttpError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns null for every code not in the map, which includes all real HTTP statuses.
         */
        public static HttpError fromCode(int code) {
            return errorCodes.get(code);
        }
    }

    /**
     * Constructor.
     *
     * @param url the end point for the request
     */
    public HttpRequest(String url) {
        this.url = url;
    }

    /**
     * Set the method of the request, GET, PUT, POST, etc.
     *
     * @param method The method
     */
    public void setMethod(HttpMethod method) {
        this.method = method.name();
    }

    /**
     * Add a header value to the request, this gets added by calling addRequestProperty() on the
     * connection http connection object.
     *
     * @param name The header name
     * @param value The header value
     */
    public void addHeader(String name, String value) {
        // A later value for the same name replaces the earlier one, so each header is sent with
        // one value.
        headers.put(name, value);
    }

    /**
     * Set the body for the request.
     *
     * @param body The body
     */
    public void setBody(String body) {
        this.body = body;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Set the ConnectionConfigurer for SSL.
     *
     * @param configurer The http configurer
     */
    public void setConfigurer(ConnectionConfigurer configurer) {
        this.configurer = configurer;
    }

    /**
     * Perform the request.
     *
     * @return RestResponse The http response
     */
    public RestResponse send() {
        Logger2.debug("HttpRequest to: " + url);

        HttpURLConnection conn = null;
        boolean do302 = false;
        // The caller receives 500 with an empty body if the request fails before a status code is
        // read.
        RestResponse response = new RestResponse(500, "");

        try {

            conn = openConnection(url);

            // getResponseCode sends the request and blocks for up to the read timeout.
            response.statusCode = conn.getResponseCode();
            readResponseBody(conn, response);

            // if 302 status code returned, retry with the new url if its host is allowed
            if ((response.statusCode == 302) && (redirectCount < 10)) {
                URI test1 = new URI(conn.getHeaderField("Location"));
                if (MeetingUrlParser.isAllowedHost(test1.getHost())) {
                    url = conn.getHeaderField("Location");
                    do302 = true;
                }
            }

        } catch (UnknownHostException uhe) {
            // Reported by the name UNKNOWN_HOST in the log below instead of as a number.
            response.statusCode = HttpRequest.HttpError.UNKNOWN_HOST.getCode();
        } catch (URISyntaxException use) {
            Logger2.error("Could not follow 302", use);
        } catch (Exception e) {
            String exMsg = e.getMessage();
            if (exMsg != null && (exMsg.equalsIgnoreCase
                    ("Received authentication challenge is null") || exMsg.equalsIgnoreCase
                    ("No authentication challenges found"))) {
                // Treat as authentication failure
                Logger2.debug("Http Response header fields : " + conn.getHeaderFields());
                // These messages are mapped to 401 so callers see an authentication failure
                // instead of the default 500.
                response.statusCode = 401;
            } else {
                Logger2.error("HttpRequest failed to execute properly.", e);
            }
        } finally {
            if (conn != null) {
                // The body has already been read into response, so disconnecting here loses
                // nothing.
                conn.disconnect();
            }
        }

        String responseStr = "";

        // For example, 1000 is logged as "UNKNOWN_HOST" and 404 as "404".
        if (HttpRequest.HttpError.fromCode(response.statusCode) == null) {
            responseStr = Integer.toString(response.statusCode);
        } else {
            responseStr = HttpRequest.HttpError.fromCode(response.statusCode).name();
        }

        Logger2.debug("HttpRequest response from: " +
                method + " " + url + " -> " + responseStr);
        Logger2.debug("HttpRequest response body: " +
                method + " " + url + " -> " + response.body);

        // The follow-up request runs after this connection is closed and reuses the same method,
        // headers and body; url now points at the new location for later sends too.
        if (do302) {
            // protect from infinite loop
            redirectCount++;
            response = send();
        }

        return response;
    }

    /**
     * Only 400, 404 and 500 are read from the error stream; for other error statuses
     * getInputStream throws, so send keeps the status code with an empty body.
     */
    private void readResponseBody(HttpURLConnection conn, RestResponse response) throws IOException {
        InputStream is = null;
        String responseBody = "";

        try {
            // if 400, the body will be an error stream
            if ((response.statusCode == 400) || (response.statusCode == 404) || (response.statusCode == 500)) {
                is = conn.getErrorStream();
            } else {
                is = conn.getInputStream();
            }

            responseBody = readStream(is);

        } catch (FileNotFoundException f) {
            // will get this if error stream is empty, so just ignore
            Logger2.debug("HttpRequest could not read response body");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger2.error("Unable to close inputStream", e);
                }
            }
        }

        // The body stays empty if reading it failed.
        response.body = responseBody;
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        URL u = new URL(url);
        HttpURLConnection urlConn = null;

        try {
            // Disable keepAlive
            System.setProperty("http.keepAlive", "false");
            // NO_PROXY makes the connection ignore any system proxy settings.
            urlConn = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);

            if (urlConn instanceof HttpsURLConnection && this.configurer != null) {
                // configure SSL on the connection
                this.configurer.configure((HttpsURLConnection) urlConn);
            }

            urlConn.setConnectTimeout(this.timeoutMillis);
            urlConn.setReadTimeout(this.timeoutMillis);
            urlConn.setRequestMethod(this.method);
            // Redirects are disabled so that send can check the Location host before following a
            // 302.
            urlConn.setInstanceFollowRedirects(false);

            // add any headers
            for (String key : headers.keySet()) {
                setHeader(urlConn, key, headers.get(key));
            }

            // if the method is PUT or POST, need to set the body
            if (this.method.equals(METHOD_PUT) || this.method.equals(METHOD_POST)) {
                byte[] bodyBytes = body.getBytes();
                urlConn.setDoOutput(true);
                // A PUT or POST with an empty body enables output but writes nothing and sets no
                // fixed length.
                urlConn.setUseCaches(false);

                if (bodyBytes.length > 0) {
                    // The fixed length is the byte count of the encoded body, which can be larger
                    // than its character count.
                    urlConn.setFixedLengthStreamingMode(bodyBytes.length);
                    OutputStream outputStream = urlConn.getOutputStream();
                    outputStream.write(bodyBytes);
                    outputStream.flush();
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            // Setup errors are only logged; the connection is returned half-configured, or null if
            // it was never opened, and the failure shows up when send reads the status.
            Logger2.error("HttpRequest.getURLConnection failed.", e);
        }

        return urlConn;
    }

    private void setHeader(HttpURLConnection conn, String headerName, String headerValue) {
        // Using setRequestProperty when a value already exists replaces it instead of adding a
        // second value under the same name.
        if (conn.getRequestProperty(headerName) == null) {
            conn.addRequestProperty(headerName, headerValue);
        } else {
            conn.setRequestProperty(headerName, headerValue);
        }
    }

    // Reads the whole stream line by line into a string
    private String readStream(InputStream is) throws IOException {
        // readLine strips line endings and a "\n" is appended to each line, so "a\r\nb" is
        // returned as "a\nb\n".
        BufferedReader in = new BufferedReader(new InputStreamReader(is, this.encoding));
        StringBuffer sb = new StringBuffer();

        while (true) {
            String line = in.readLine();

            if (line == null) {
                break;
            }

            sb.append(line + "\n");
        }

        return sb.toString();
    }
}
