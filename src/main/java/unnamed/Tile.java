package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

public class Tile implements Comparable {
  private int column;
  private int row;
  private DataBuffer data;

  public Tile(int col, int row, DataBuffer data) {
    this.column = col;
    this.row = row;
    this.data = data;
  }

  public boolean hasNoData() {
    return data == null;
  }

  public DataBuffer getData() {
    return data;
  }

  public int getColumn() {
    return column;
  }

  public int getRow() {
    return row;
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }

    if(!(o instanceof Tile)) {
      return false;
    }

    Tile other = (Tile) o;

    // Tiles with the same position are equal when both have null data or their data buffers are
    // equal.
    return (this.column == other.column) && (this.row == other.row)
            && (((this.data == null) && (other.data == null)) || ((this.data != null) && this.data.equals(other.data)));
  }

  private boolean hashDirty = true;
  private int hashValue;

  @Override
  public int hashCode() {
    // The hash is computed once and cached. The fields are never reassigned after construction.
    if(hashDirty) {
      int hash = column + 1083;

      final int fieldmix = 19;

      // For example, column 0 and row 0 with no data give 1083*19 + 0 = 20577.
      hash = (hash * fieldmix) + row;

      if(this.data != null) {
        hash = (hash * fieldmix) + this.data.hashCode();
      }

      hashValue = hash;
      hashDirty = false;
    }

    return hashValue;
  }

  /**
   * Compares this tile with the specified tile.
   * @param o tile to be compared
   * @return 0 if tiles are equal,
   * -1 if hash for this tile is less than hash
   * of the specified tile and 1 otherwise.
   */
  @Override
  public int compareTo(Object o) {
    return compareByHash((Tile) o);
  }

  public int compareByHash(Tile other) {
    int thisValue = hashCode();
    int otherValue = other.hashCode();

    // Unequal tiles can share a hash, so compareTo can return 0 for tiles that are not equal.
    return thisValue == otherValue ? 0 : (thisValue < otherValue ? -1 : 1);
  }
}
