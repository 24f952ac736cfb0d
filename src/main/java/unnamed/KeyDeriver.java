/*
 * Builds keyLength bytes by hashing keyData, a counter starting at 1, and algHash in each round,
 * appending digests until enough bytes exist.
 */
package unnamed;

import com.seltaren.foundation.crypto.SHA1;
import com.seltaren.foundation.utils.DataBuffer;

public class KeyDeriver {
  public KeyDeriver() {
    super();
  }

  public DataBuffer derive(byte[] keyData, byte[] algHash, int keyLength,
      SHA1 sha1) {
    DataBuffer key = new DataBuffer();
    DataBuffer derivedData = new DataBuffer();
    int n = 1;
    int hashSize = sha1.getDigestSize();
    while (keyLength > 0) {
      try {
        derivedData.clear();
        derivedData.write(keyData);
        derivedData.writeInt(n);
        derivedData.write(algHash);
        byte[] hash = sha1.hash(derivedData.toByteArray(), 0, derivedData.getSize());
        // With digest size 20 and keyLength 32, round one adds 20 bytes and round two the first
        // 12; a keyLength of 0 or less returns an empty buffer.
        key.write(hash, 0, hashSize < keyLength ? hashSize : keyLength);
        keyLength -= hashSize;
        n++;
      } catch (Exception e) {
        throw new SourcedException(this, "Cannot derive", e);
      }
    }
    return key;
  }
}
