/*
 * Encodes content as its compact JSON text in UTF-8, and decodes by parsing UTF-8 text into a
 * JSONObject. Bytes that are not a JSON object throw a JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * DataContainers as UTF-8 JSON objects.
 */
public class JsonDocument implements JsonCodec {
  private static final Charset UTF8 = Charset.forName("UTF-8");

  @Override
  public byte[] encode(JSONObject content) {
    return content.toString().getBytes(UTF8);
  }

  @Override
  public JSONObject decode(byte[] bytes) throws JSONException {
    return new JSONObject(new String(bytes, UTF8));
  }
}
