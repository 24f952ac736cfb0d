package unnamed;

import java.util.Hashtable;

/**
 * A Hashtable keyed by participant or channel ids; an int and an IntHolder of the same value are
 * the same key, and keys() enumerates IntHolders.
 */
public class ObjectMap extends Hashtable<IntHolder, Object> {
  public Object get(int key) {
    return get(new IntHolder(key));
  }

  public Object put(int key, Object value) {
    return put(new IntHolder(key), value);
  }

  public Object remove(int key) {
    return remove(new IntHolder(key));
  }
}
