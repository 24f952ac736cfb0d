package unnamed;

/**
 * <code>SequenceWindow</code> provides a sliding window
 * logic for use in reliable connection layers.
 */
public class SequenceWindow {
  /**
   * Constructs SequenceWindow with the specified modulus value.
   * @param modulus sliding window size
   */
  public SequenceWindow(int modulus) {
    this.rangeStart = 0;
    this.rangeEnd = 0;
    this.cursor = 0;
    // modulus limits how many sequences the window spans. Sequence numbers themselves always wrap
    // after Short.MAX_VALUE.
    this.modulus = modulus;
  }

  /**
   * Returns the next accepted sequence number after the specified one.
   * @param currentSeq sequence number
   * @return next sequence number
   */
  public static int nextSeq(int currentSeq) {
    // Sequences run from 0 to 32767 and then wrap to 0, so 0xFFFF is never produced.
    return currentSeq == Short.MAX_VALUE ? 0 : currentSeq + 1 ;
  }

  /**
   * Computes the distance in the sequence space between
   * the end point and the starting point.
   */
  public static int distance(int endPoint, int startPoint) {
    // Forward distance with wrap-around. For example, distance(3, 32766) = 32768+3-32766 = 5.
    return endPoint >= startPoint ?  endPoint - startPoint :  Short.MAX_VALUE + 1  +  endPoint - startPoint;
  }

  /**
   * Checks if the specified sequence number
   * in the range defined by its beginning and end.
   * @param sequence sequence number to check
   * @param rangeStart range starts at this sequence number
   * @param rangeEnd range ends at this sequence number
   * @return <code>true</code> if the sequence is in the range and
   * <code>false</code> otherwise
   */
  public static boolean isInRange(int sequence, int rangeStart, int rangeEnd) {
    boolean result = true;

    // A start above the end means the range wraps past 32767 back to 0.
    if (rangeStart <= rangeEnd) {
      result = ((sequence <= rangeEnd) && (sequence >= rangeStart));
    } else {
      result = ((sequence <= rangeEnd) || (sequence >= rangeStart));
    }

    return result;
  }

  /**
   * Gets the sliding window size.
   */
  public int getModulus() {
    return modulus;
  }

  /**
   * Gets the end of the range.
   */
  public int getRangeEnd() {
    return rangeEnd;
  }

  /**
   * Gets the size of the sliding window.
   * @return the size of the sliding window
   */
  public int getRangeLength() {
    return distance(rangeEnd, rangeStart);
  }

  /**
   * Checks whether the specified sequence falls within the accepted
   * range of the sequence window
   */
  public boolean containsSeq(int sequence) {
    return isInRange(sequence, rangeStart, rangeEnd);
  }

  /**
   * Sets the pointer into the sequence space.
   * @param cursor pointer into the sequence space
   */
  public void setCursor(int cursor) {
    this.cursor = cursor;
  }

  /**
   * Checks if the sliding window has empty room for accepting the sequence.
   */
  public boolean hasRoom() {
    // There is room while the range is shorter than modulus, or fewer than modulus sequences lie
    // past the cursor. For example, modulus 128, rangeEnd 300 and cursor 200 give a distance of
    // 100, so there is room.
    return ((getRangeLength() < modulus) || (distance(rangeEnd, cursor) < modulus));
  }

  /**
   * Slides the send window.
   */
  public void advance() {
    // Once the window is full, the start moves along with the end, so the length stays at modulus.
    if (getRangeLength() >= modulus) {	// if at the max length, slip out the low end of the buffer
      rangeStart = nextSeq(rangeStart);
    }

    rangeEnd = nextSeq(rangeEnd);		// increment the high end of the window
  }

  @Override
  public String toString() {
    return "range: " + rangeStart + "-" + rangeEnd + " cursor=" + cursor;
  }

  /**
   * Start of the range.
   */
  private int rangeStart;

  /**
   * End of the range.
   */
  private int rangeEnd;

  /**
   * Maximum window size.
   */
  private int modulus;

  /**
   * Pointer into the sequence space.
   */
  private int cursor;
}
