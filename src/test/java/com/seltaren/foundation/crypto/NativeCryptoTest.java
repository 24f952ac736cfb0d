package com.seltaren.foundation.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.seltaren.android.gotomeeting.NativeLibraryLoader;
import com.seltaren.foundation.utils.DataBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CtrMode;

/** Known-answer vectors through the Java classes that the session's key derivation and cipher use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeCryptoTest {
    @Before
    public void loadLibrary() throws Exception {
        NativeLibraryLoader.load();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** FIPS 180 examples: one block, two blocks (padding spills over), and a long message. */
    @Test
    public void sha1KnownAnswers() {
        SHA1 sha1 = new SHA1();
        assertEquals(20, sha1.getDigestSize());
        byte[] abc = "abc".getBytes();
        assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"), sha1.hash(abc, 0, abc.length));
        byte[] two = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes();
        assertArrayEquals(hex("84983e441c3bd26ebaae4aa1f95129e5e54670f1"), sha1.hash(two, 0, two.length));
        byte[] million = new byte[1000000];
        java.util.Arrays.fill(million, (byte) 'a');
        assertArrayEquals(hex("34aa973cd4c4daa4f61eeb2bdbad27316534016f"), sha1.hash(million, 0, million.length));
    }

    /** SP 800-38A F.5.1 (CTR-AES128.Encrypt). CtrMode increments before each block, so the IV is the
     * initial counter less one; the last block is cut short to check a partial block. */
    @Test
    public void aesCtrKnownAnswer() throws Exception {
        CtrMode cipher = new CipherAESCTRNoPadding(hex("2b7e151628aed2a6abf7158809cf4f3c"));
        String plain = "6bc1bee22e409f96e93d7e117393172a" + "ae2d8a571e03ac9c9eb76fac45af8e51"
                + "30c81c46a35ce411e5fbc1191a0a52ef" + "f69f2445df4f9b17ad2b417be66c3710";
        String encrypted = "874d6191b620e3261bef6864990db6ce" + "9806f66b7970fdff8617187bb9fffdff"
                + "5ae4df3edbd5d35e5b4f09020db03eab" + "1e031dda2fbe03d1792170a0f3009cee";
        DataBuffer data = new DataBuffer();
        data.write(hex(plain.substring(0, 120)));
        DataBuffer iv = new DataBuffer();
        iv.write(hex("f0f1f2f3f4f5f6f7f8f9fafbfcfdfefe"));
        cipher.encrypt(data, iv);
        assertArrayEquals(hex(encrypted.substring(0, 120)), data.toByteArray());
        cipher.decrypt(data, iv);
        assertArrayEquals(hex(plain.substring(0, 120)), data.toByteArray());
    }
}
