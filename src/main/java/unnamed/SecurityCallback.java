package unnamed;

/**
 * Told by an E2ESaltHandler how the salt exchange ended: e2eSecuritySucceeded() when it succeeded,
 * e2eSecurityFailed() with 1 (no salt), 2 (password required), 3 (password invalid) or
 * 4 (bad salt record) otherwise.
 */
public interface SecurityCallback {
  void e2eSecuritySucceeded() throws Exception;

  void e2eSecurityFailed(int reason);
}
