package unnamed;

import java.security.SecureRandom;

/**
 * A plain extension of SecureRandom.
 */
public class StrongRandom extends SecureRandom {
}
