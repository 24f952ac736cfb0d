/*
 * Contract for turning one parameter string into its encoded form.
 */
package unnamed;

public interface ParameterEncoder {
    String encodeParameter(String param);
}
