package unnamed;

/**
 * Exception wrap class
 */
public class SerializationException extends Exception {

    // Object to wrap
    private Throwable cause;


    /**
     * Constructor message
     *
     * @param message Error message
     */
    public SerializationException(String message) {
        super(message);
    }

    /**
     * Constructor wrapping exception
     */
    public SerializationException(Throwable t) {
        // t must be non-null, because its message is read before it is stored.
        super(t.getMessage());
        cause = t;
    }

    @Override
    public Throwable getCause() {
        // Null when built from a message only.
        return cause;
    }
}
