package unnamed;

/**
 * Outcome of building or parsing engine parameters; compared by identity with ResultCode.
 */
public interface Result {
}
