/*
 * Callback receiving an int result code and a response object, which may be null.
 */
package unnamed;

public interface ServiceResponseListener {
    void onResponse(int responseCode, Object response);
}
