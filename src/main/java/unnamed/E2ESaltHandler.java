package unnamed;

import java.util.Arrays;

/**
 * The salt exchange of an E2ESession. The publisher makes a random salt and publishes it with a
 * signature of the key material (the session key and, once submitted, the meeting password);
 * a subscriber checks that signature against its own material and tells the SecurityCallback.
 */
public class E2ESaltHandler extends TypedListener implements MeetingPasswordHandler {
  private SecurityCallback listener;
  private E2ESession session;
  private byte[] key;
  private String password;
  private E2ESession.SaltEvent received;

  public void setListener(SecurityCallback listener) {
    this.listener = listener;
  }

  public void publishSalt(E2ESession session, byte[] key, int spi) {
    this.session = session;
    this.key = key;
    byte[] salt = new byte[16];
    new StrongRandom().nextBytes(salt);
    session.publishSalt(salt, new SecretDerivation(key, password, salt).createSignature(), spi);
  }

  public void subscribeSalt(E2ESession session, byte[] key, int spi, int anchor) {
    this.session = session;
    this.key = key;
    session.addEventListener("salt", this);
    session.subscribeSalt(anchor, spi);
  }

  @Override
  public void handle(Event event) {
    received = (E2ESession.SaltEvent) event;
    verify();
  }

  /**
   * The password takes part in the key material from now on; a salt already received is checked
   * again with it.
   */
  @Override
  public void submitPassword(String password) {
    this.password = password;
    if (received != null) {
      verify();
    }
  }

  private void verify() {
    if (received.salt.length == 0) {
      listener.e2eSecurityFailed(1);
      return;
    }
    byte[] signature;
    try {
      signature = new SecretDerivation(key, password, received.salt).createSignature();
    } catch (RuntimeException e) {
      Logger.error("E2ESaltHandler: " + e);
      listener.e2eSecurityFailed(4);
      return;
    }
    if (!Arrays.equals(signature, received.signature)) {
      listener.e2eSecurityFailed(password == null ? 2 : 3);
      return;
    }
    try {
      listener.e2eSecuritySucceeded();
    } catch (Exception e) {
      Logger.error("E2ESaltHandler: completing the join failed: " + e);
    }
  }

  public void dispose() {
    if (session != null) {
      session.removeEventListener("salt", this);
    }
  }
}
