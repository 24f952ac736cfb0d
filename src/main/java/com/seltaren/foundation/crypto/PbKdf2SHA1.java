package com.seltaren.foundation.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 (RFC 2898) with HMAC-SHA1, over the password's bytes as given.
 */
public class PbKdf2SHA1 {
  /**
   * Fills out with the key derived from password and salt in the given number of iterations.
   */
  public static void derive(byte[] password, byte[] salt, byte[] out, int iterations) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(password, "HmacSHA1"));
    for (int block = 1, offset = 0; offset < out.length; block++) {
      mac.update(salt);
      byte[] u = mac.doFinal(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
      byte[] t = u.clone();
      for (int i = 1; i < iterations; i++) {
        u = mac.doFinal(u);
        for (int j = 0; j < t.length; j++) {
          t[j] ^= u[j];
        }
      }
      int n = Math.min(t.length, out.length - offset);
      System.arraycopy(t, 0, out, offset, n);
      offset += n;
    }
  }
}
