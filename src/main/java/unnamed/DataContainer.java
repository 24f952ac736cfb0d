/*
 * Every put goes through putValue into one JSONObject, and every get reads it back with the
 * lenient opt methods of org.json. getContainer and getContainerSet wrap the stored inner objects
 * themselves and pass on the same codec, so writes through them land in this container. load swaps
 * in a whole new object, and toBytes hands the current one to the codec.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Named values (numbers, booleans, strings, int sets and nested containers) that go over the
 * session as bytes made by its JsonCodec. A missing name reads as 0, false or null.
 */
public class DataContainer {
  /**
   * The codec is handed to every container read out of this one, so nested containers encode and
   * decode the same way.
   */
  private JsonCodec factory;
  private JSONObject content;

  public DataContainer(JsonCodec factory) {
    this(factory, new JSONObject());
  }

  /**
   * Wraps the given object as it is, without copying it; getContainer and getContainerSet build
   * their results this way.
   */
  DataContainer(JsonCodec factory, JSONObject content) {
    this.factory = factory;
    this.content = content;
  }

  JSONObject getContent() {
    return content;
  }

  public void put(String name, int value) {
    putValue(name, value);
  }

  public void put(String name, long value) {
    putValue(name, value);
  }

  public void put(String name, double value) {
    putValue(name, value);
  }

  public void put(String name, boolean value) {
    putValue(name, value);
  }

  public void put(String name, String value) {
    // A null is stored as JSONObject.NULL, so the name stays present: put("a", null) leaves
    // containsKey("a") true and getString("a") null. putOptionalString leaves the name out
    // instead.
    putValue(name, value == null ? JSONObject.NULL : value);
  }

  /**
   * IntSet iterates in ascending order, so {5, 2} is written as [2, 5].
   */
  public void put(String name, IntSet value) {
    JSONArray array = new JSONArray();
    for (IntSet.IntSetIterator it = value.iterator(); it.hasNext(); ) {
      array.put(it.next());
    }
    putValue(name, array);
  }

  public void put(String name, Collection<?> values) {
    putValue(name, new JSONArray(values));
  }

  public void put(String name, DataContainer value) {
    // The other container's object itself is stored, so later puts on value also show up under
    // name here.
    putValue(name, value.content);
  }

  public void put(String name, Set<DataContainer> value) {
    JSONArray array = new JSONArray();
    for (DataContainer container : value) {
      array.put(container.content);
    }
    putValue(name, array);
  }

  /**
   * A null value leaves the name out.
   */
  public void putOptionalString(String name, String value) {
    if (value != null) {
      putValue(name, value);
    }
  }

  /**
   * Every put funnels through here, and a JSONException (for example a NaN or infinite double) is
   * rethrown unchecked as a SourcedException.
   */
  private void putValue(String name, Object value) {
    try {
      content.put(name, value);
    } catch (JSONException e) {
      throw new SourcedException(this, "put " + name, e);
    }
  }

  public boolean containsKey(String name) {
    return content.has(name);
  }

  public void remove(String name) {
    content.remove(name);
  }

  public int getInt(String name) {
    // optInt coerces its value: a stored "12" reads as 12, and a value that is not numeric reads
    // as 0.
    return content.optInt(name);
  }

  public long getLong(String name) {
    return content.optLong(name);
  }

  public double getDouble(String name) {
    // The explicit 0 replaces optDouble's default of NaN for a missing or non-numeric name.
    return content.optDouble(name, 0);
  }

  public boolean getBoolean(String name) {
    return content.optBoolean(name);
  }

  public String getString(String name) {
    // isNull is true both for a missing name and for JSONObject.NULL, so both give null. Other
    // values come back as text, so 5 reads as "5".
    return content.isNull(name) ? null : content.optString(name);
  }

  /**
   * Null when the name is missing.
   */
  public String getOptionalString(String name) {
    return getString(name);
  }

  /**
   * Never null: a missing name or a value that is not an array gives an empty set. Elements that
   * are not numeric become 0, and repeated values collapse.
   */
  public IntSet getIntSet(String name) {
    IntSet result = new IntSet();
    JSONArray array = content.optJSONArray(name);
    for (int i = 0; array != null && i < array.length(); i++) {
      result.add(array.optInt(i));
    }
    return result;
  }

  public DataContainer getContainer(String name) {
    JSONObject value = content.optJSONObject(name);
    return value == null ? null : new DataContainer(factory, value);
  }

  /**
   * Elements that are not objects are skipped. The LinkedHashSet keeps array order, and since
   * DataContainer does not override equals, every element is kept.
   */
  public Set<DataContainer> getContainerSet(String name) {
    Set<DataContainer> result = new LinkedHashSet<DataContainer>();
    JSONArray array = content.optJSONArray(name);
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject value = array.optJSONObject(i);
      if (value != null) {
        result.add(new DataContainer(factory, value));
      }
    }
    return result;
  }

  /**
   * Replaces the content with the decoded bytes.
   */
  public void load(byte[] bytes) throws JSONException {
    // content is replaced only if decode returns; on a JSONException the old content stays.
    // Containers taken earlier still wrap the old objects.
    content = factory.decode(bytes);
  }

  public byte[] toBytes() {
    return factory.encode(content);
  }

  public String toText() {
    return content.toString();
  }

  public String toDebugString() {
    StringBuilder text = new StringBuilder();
    // One "name = value" line per entry, each ending in a newline.
    for (Iterator<String> names = content.keys(); names.hasNext(); ) {
      String name = names.next();
      text.append(name).append(" = ").append(content.opt(name)).append('\n');
    }
    return text.toString();
  }

  @Override
  public String toString() {
    return toText();
  }
}
