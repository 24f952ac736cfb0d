/*
 * Unchecked exception pairing a message with a JSONObject, stored apart from Throwable's
 * getCause() chain.
 */
package unnamed;

import org.json.JSONObject;

public class JsonCauseException extends RuntimeException
{
    private JSONObject cause = null;

    JsonCauseException(String message, JSONObject cause) 
    { 
        super(message); 
        this.cause = cause;
    }
}
