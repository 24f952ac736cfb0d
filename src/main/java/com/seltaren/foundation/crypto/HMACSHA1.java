package com.seltaren.foundation.crypto;

import com.seltaren.foundation.utils.DataBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 with a fixed key, through javax.crypto.
 */
public class HMACSHA1 {
  private byte[] key;

  public HMACSHA1(byte[] key) {
    this.key = key;
  }

  /**
   * The MAC of the buffers' contents, one after the other.
   */
  public byte[] compute(DataBuffer[] buffers) {
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(key, "HmacSHA1"));
      for (DataBuffer buffer : buffers) {
        mac.update(buffer.copyToArray());
      }
      return mac.doFinal();
    } catch (Exception e) {
      throw new IllegalStateException("HMACSHA1", e);
    }
  }
}
