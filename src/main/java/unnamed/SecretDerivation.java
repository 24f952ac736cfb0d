/*
 * Turns a password, a shared secret or both into key material and derives per-SPI encryption keys,
 * IV keys and a salt signature from it. The constructor builds the secret buffer once. Each derive
 * call passes that buffer to KeyDeriver with SHA1 and a salt from deriveSalt, asking for 16 bytes.
 * Failures while building the secret or salt are rethrown as SourcedException.
 */
package unnamed;

import com.seltaren.foundation.crypto.HMACSHA1;
import com.seltaren.foundation.crypto.PbKdf2SHA1;
import com.seltaren.foundation.crypto.SHA1;
import com.seltaren.foundation.utils.DataBuffer;

import java.io.IOException;

public class SecretDerivation {
    public byte[] salt;
    private DataBuffer secretBuffer;

    public SecretDerivation(final byte[] secret, final String password, final byte[] salt) {
        this.secretBuffer = new DataBuffer();
        this.salt = salt;
        try {
            // The secret is the 32-byte PBKDF2 result (4096 iterations) followed by the raw secret
            // bytes; either part is skipped when empty, so both empty leaves an empty buffer.
            if (password != null && password.length() != 0) {
                final byte[] key = new byte[32];
                // Password bytes are UTF-8 encoded.
                PbKdf2SHA1.derive(password.getBytes("UTF-8"), salt, key, 4096);
                this.secretBuffer.write(key);
            }
            if (secret != null && secret.length != 0) {
                this.secretBuffer.write(secret);
            }
        } catch (Exception ex) {
            throw new SourcedException(this, "Error creating secret.", ex);
        }
        this.secretBuffer.rewind();
    }

    public DataBuffer deriveEncryptionKey(final int spi) {
        final DataBuffer derive = new KeyDeriver().derive(this.secretBuffer.toByteArray(), this.deriveSalt(spi, 0), 16, new SHA1());
        derive.rewind();
        return derive;
    }

    public DataBuffer deriveIvKey(final int spi) {
        final DataBuffer derive = new KeyDeriver().derive(this.secretBuffer.toByteArray(), this.deriveSalt(spi, 1), 16, new SHA1());
        derive.rewind();
        return derive;
    }

    /**
     * The salt is the stored salt followed by the SPI and the type as single bytes, with type 0
     * for encryption keys and 1 for IV keys; an 8-byte salt gives a 10-byte result.
     */
    public byte[] deriveSalt(final int spi, final int type) {
        final DataBuffer dataBuffer = new DataBuffer();
        try {
            if (this.salt != null && this.salt.length != 0) {
                dataBuffer.write(this.salt);
            }
            dataBuffer.writeByte(spi);
            dataBuffer.writeByte(type);
            dataBuffer.rewind();
        } catch (Exception ex) {
            throw new SourcedException(this, "Error deriving Salt.", ex);
        }
        return dataBuffer.toByteArray();
    }

    public byte[] createSignature() {
        final DataBuffer[] saltBuffers = {new DataBuffer()};
        try {
            saltBuffers[0].write(this.salt);
            saltBuffers[0].rewind();
        } catch (IOException ex) {
            throw new SourcedException(this, "_createSignature() Failed to write salt into saltBuffer", ex);
        }
        // Uses the raw salt without SPI or type bytes, then keys HMAC-SHA1 with the 16 derived
        // bytes and signs the salt itself.
        final DataBuffer derive = new KeyDeriver().derive(this.secretBuffer.toByteArray(), this.salt, 16, new SHA1());
        derive.rewind();
        return new HMACSHA1(derive.toByteArray()).compute(saltBuffers);
    }
}
