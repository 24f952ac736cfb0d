/*
 * Encrypts or decrypts a DataBuffer in counter mode through native code. The constructor has
 * native setKey expand the key into the 60-int schedule and keeps the round count it returns.
 * process copies the buffer's bytes out, lets native aes transform them in place with the IV, and
 * writes them back with position reset to 0.
 */
package com.seltaren.foundation.crypto;

import com.seltaren.foundation.utils.DataBuffer;

import javax.crypto.Cipher;

import unnamed.CtrMode;
import unnamed.SourcedException;

public class CipherAESCTRNoPadding extends CtrMode{

    private int[] expandedKey = new int[60];
    private int rounds = 0;
    private Cipher cipher = null;

    public CipherAESCTRNoPadding(byte[] key) {
        rounds = setKey(key, key.length, expandedKey);
    }

    @Override
    protected byte[] encryptBlock(byte[] input, byte[] inputOffset) throws Exception{
        return cipher.doFinal(input);
    }

    @Override
    protected void process(DataBuffer data, DataBuffer iv) {
        // The IV must be exactly blockSize bytes; any other length raises SourcedException before
        // any data is touched.
        if (iv.getSize() != blockSize) {
            throw new SourcedException(this, "invalid IV length");
        }
        data.setPosition(0);
        byte[] inputData = data.copyToArray();

        int length = data.getSize();
        aes(inputData, length, iv.toByteArray(), iv.getSize(), expandedKey, rounds);
        data.assign(inputData, 0, length);
    }

    private native int setKey(byte [] key, int keySize, int[] expandedKey);
    private native void aes(byte [] data, int dataSize, byte[] initVector, int vectorSize, int[] expandedKey, int rounds);
}
