/*
 * readLine gathers characters up to a line break, treats any run of CR and LF characters as one
 * break, and returns what it has at end of data; readAsString hands the buffer's bytes to
 * HexUtil.toHexSeparated with an empty separator.
 */
package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.io.EOFException;
import java.io.IOException;

public class BufferUtils {
  public BufferUtils() {
    super();
  }

  public static String readLine(DataBuffer in) throws IOException {
    StringBuffer line = new StringBuffer();
    boolean hadEolChars = false;
    char c;
    try {
      for (;;) {
        c = in.readChar();
        if (c == '\r' || c == '\n') {
          hadEolChars = true;
          continue;
        }
        // Breaks before any text end the call too, so "\n\nab" returns an empty string and leaves
        // "ab" unread.
        if (hadEolChars) {
          // Step back over the first character of the next line.
          in.setPosition(in.getPosition() - 2);
          break;
        }
        line.append(c);
      }
    } catch (EOFException e) {
    }

    return line.toString();
  }

  public static String readAsString(DataBuffer data) {
    return HexUtil.toHexSeparated(data.toByteArray(), 0, data.getSize(), "");
  }
}
