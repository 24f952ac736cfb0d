package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the items that JoinableList joins into text: strings quoted, numbers in their shortest form,
 * null as "null", anything else by its toString().
 */
public class StringUtils {

    public static String valueToString(Object value) throws SerializationException {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        if (value instanceof Number) {
            try {
                return JSONObject.numberToString((Number) value);
            } catch (JSONException e) {
                throw new SerializationException(e);
            }
        }
        return value.toString();
    }
}
