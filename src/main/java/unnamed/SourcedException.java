/*
 * Unchecked exception tagged with its origin: a String source is kept as is, and any other object
 * contributes its class name. The optional cause sits in its own field, and toString prints it
 * first, then "source: message".
 */
package unnamed;

public class SourcedException extends RuntimeException {
  private String source;
  private Exception cause = null;

  public SourcedException(Object source, String message) {
    super(message);
    this.source = source instanceof String ? (String) source : source
        .getClass().getName();
  }

  public SourcedException(Object source, String message, Exception cause) {
    this(source, message);
    this.cause = cause;
  }

  @Override
  public String toString() {
    String msg = source + ": " + getMessage();
    return cause == null ? msg : cause.toString() + "\n" + msg;
  }
}
