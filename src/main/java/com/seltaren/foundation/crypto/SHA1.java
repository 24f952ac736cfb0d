/*
 * Computes a SHA-1 digest of a byte range in one of two ways. With offset 0, the array and length
 * go to native sha1, which fills a result sized by native hashSize. Any other offset goes through
 * a lazily created JDK MessageDigest, whose digest() call also resets it for the next hash.
 */
package com.seltaren.foundation.crypto;

import java.security.MessageDigest;

import unnamed.SourcedException;

public class SHA1 {

    private final int digestSize = hashSize();
    private MessageDigest digest = null;

    public int getDigestSize() {
        return digestSize;
    }

    public byte[] hash(byte[] data, int offset, int length) {
        byte[] result;

        if (offset == 0) {
            result = new byte[digestSize];
            sha1(data, length, result);
        } else {
            ensureDigest();
            digest.update(data, offset, length);
            result = digest.digest();
        }

        return result;
    }


    /**
     * Creates the digest on first use only; if SHA-1 cannot be obtained, the cause is rethrown
     * wrapped in a SourcedException.
     */
    private void ensureDigest() {
        if (digest == null) {
            try {
                digest = java.security.MessageDigest.getInstance("SHA-1");
            } catch (Exception e) {
                throw new SourcedException(this, "Cannot create sha1 message digest", e);
            }
        }
    }

    private native void sha1(byte[] data, int dataSize, byte[] res);
    private native int hashSize();
}
