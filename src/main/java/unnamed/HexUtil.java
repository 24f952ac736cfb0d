package unnamed;

public class HexUtil {
  /**
   * Two hex digits per byte of data[offset..offset+length), with separator between bytes.
   */
  public static String toHexSeparated(byte[] data, int offset, int length, String separator) {
    StringBuilder sb = new StringBuilder();
    for (int i = offset; i < offset + length; i++) {
      if (i > offset) {
        sb.append(separator);
      }
      sb.append(String.format("%02X", data[i] & 0xff));
    }
    return sb.toString();
  }
}
