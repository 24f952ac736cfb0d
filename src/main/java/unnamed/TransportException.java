/*
 * Checked exception that carries only a message, with no cause.
 */
package unnamed;

public class TransportException extends Exception {
  public TransportException(String message) {
    super(message);
  }
}
