package unnamed;

import java.util.TreeSet;

/**
 * An ordered set of ints (participant ids, packet ids, group ids).
 */
public class IntSet {
  private TreeSet<Integer> values = new TreeSet<Integer>();

  public IntSet() {
  }

  public IntSet(IntSet other) {
    values.addAll(other.values);
  }

  public void add(int value) {
    values.add(value);
  }

  public boolean contains(int value) {
    return values.contains(value);
  }

  public void removeAll(IntSet other) {
    values.removeAll(other.values);
  }

  public void clear() {
    values.clear();
  }

  public int first() {
    return values.first();
  }

  public int size() {
    return values.size();
  }

  public boolean isEmpty() {
    return values.isEmpty();
  }

  /**
   * The members of this set that are not in other, which callers take as what is new in this set.
   * Neither set is changed.
   */
  public IntSet minus(IntSet other) {
    IntSet result = new IntSet(this);
    result.removeAll(other);
    return result;
  }

  public IntSetIterator iterator() {
    return new IntSetIterator(values.iterator());
  }

  @Override
  public String toString() {
    return values.toString();
  }

  public static class IntSetIterator {
    private java.util.Iterator<Integer> it;

    IntSetIterator(java.util.Iterator<Integer> it) {
      this.it = it;
    }

    public boolean hasNext() {
      return it.hasNext();
    }

    public int next() {
      return it.next();
    }
  }
}
