package unnamed;

/**
 * Turns a DataContainer's content into bytes and back.
 */
public interface JsonCodec {
  byte[] encode(org.json.JSONObject content);

  org.json.JSONObject decode(byte[] bytes) throws org.json.JSONException;
}
