/*
 * Counter-mode transform: for each block the IV copy is incremented as a big-endian counter,
 * encrypted by the subclass's encryptBlock, and XORed into the data, so encrypt and decrypt run
 * the same code. The IV must be exactly blockSize bytes.
 */
package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

public abstract class CtrMode {
  protected int blockSize = 16;
  protected byte[] counter = null;
  protected int offset = 0;

  public void encrypt(DataBuffer data, DataBuffer iv) {
    process(data, iv);
  }

  public void decrypt(DataBuffer data, DataBuffer iv) {
    process(data, iv);
  }

  protected void process(DataBuffer data, DataBuffer iv) {
    if (iv.getSize() != blockSize) {
      throw new SourcedException(this, "invalid IV length");
    }
    data.setPosition(0);
    int n = data.getSize();
    byte[] dataArr = data.toByteArray();
    int ivLen = iv.getSize();
    byte[] ivArr = iv.toByteArray();
    byte[] outArr = null;
    for (int offset = 0; offset < n; offset += ivLen) {
      // Carry runs from the last byte: ...00 FF becomes ...01 00, so the first data block already
      // uses IV plus one.
      for (int i = ivLen - 1; i >= 0; i--) {
        ivArr[i]++;
        if (ivArr[i] != 0) {
          break;
        }
      }

      try {
        outArr = encryptBlock(ivArr, outArr);
      } catch (Exception e) {
        throw new SourcedException(this, "Could not encrypt/decrypt buffer", e);
      }

      // Only the last block may be short: 20 bytes with a 16-byte IV are XORed as 16 and then 4,
      // and the rest of that keystream block is unused.
      int chunkLen = Math.min(n - offset, ivLen);
      for (int i = 0; i < chunkLen; i++) {
        dataArr[offset + i] ^= outArr[i];
      }
    }
    // toByteArray gave a copy, so the result is written back; size stays and the position is 0.
    data.assign(dataArr, 0, n);
  }

  protected abstract byte[] encryptBlock(byte[] in, byte[] out) throws Exception;
}
