/*
 * Holds one integer error code, which subclasses can reach through the protected field.
 */
package unnamed;

public class ErrorCode {
  protected int code;

  public ErrorCode(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
