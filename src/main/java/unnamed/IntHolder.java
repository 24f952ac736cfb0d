package unnamed;

/**
 * An int key that compares by value, so ObjectMap finds it under its int too.
 */
public class IntHolder {
  public int value;

  public IntHolder(int value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof IntHolder && ((IntHolder) o).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return Integer.toString(value);
  }
}
