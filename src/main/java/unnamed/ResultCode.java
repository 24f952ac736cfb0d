/*
 * The two plain outcomes, success and failure, as Result values.
 */
package unnamed;

public enum ResultCode implements Result {
    SUCCESS,
    FAILURE
}
