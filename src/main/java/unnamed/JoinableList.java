/*
 * Joins its stored items into one string, converting each item with StringUtils.valueToString and
 * placing the delimiter between items. An empty list gives an empty string.
 */
package unnamed;

import java.util.Vector;

/**
 * Utility class for joining Collections into
 * a delimited String
 */
public class JoinableList {

    private Vector items = new Vector();

    public String join(String delimiter)
            throws SerializationException {

        int len = this.size();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < len; ++i) {
            // If not the first, print the delimiter
            if (i > 0) {
                // The delimiter goes before every item except the first, so items a and b with ","
                // give "a,b" with no trailing comma.
                sb.append(delimiter);
            }

            Object o = items.elementAt(i);
            sb.append(StringUtils.valueToString(o));
        }

        return (sb.toString());
    }

    public int size() {
        return (items.size());
    }

    @Override
    public String toString() {
        String s = null;

        try {
            // If join throws, the exception is discarded and toString returns null rather than a
            // bracketed string.
            s = "[" + join(",") + "]";
        } catch (Exception e) {
        }

        return s;
    }
}
