/*
 * Stand-in for the native halves of com.seltaren.foundation.crypto.SHA1 (SHA-1, FIPS 180) and
 * com.seltaren.foundation.crypto.CipherAESCTRNoPadding (AES key expansion and AES in counter mode,
 * FIPS 197) in the app's native library (libGoToMeetingJNI.so), which is not in the tree and
 * can't be had. The expanded key is kept in the Java int[60] as big-endian words.
 */
#include <jni.h>
#include <string.h>

static unsigned char sbox[256];

#define ROTL8(x, n) ((unsigned char) (((x) << (n)) | ((x) >> (8 - (n)))))

/* Builds the AES S-box from the multiplicative inverse in GF(2^8) and the affine map. */
void crypto_init(void) {
    unsigned char p = 1, q = 1;
    do {
        p = p ^ (unsigned char) (p << 1) ^ (p & 0x80 ? 0x1B : 0);   /* p *= 3 */
        q ^= q << 1;                                                /* q /= 3 */
        q ^= q << 2;
        q ^= q << 4;
        if (q & 0x80) {
            q ^= 0x09;
        }
        sbox[p] = q ^ ROTL8(q, 1) ^ ROTL8(q, 2) ^ ROTL8(q, 3) ^ ROTL8(q, 4) ^ 0x63;
    } while (p != 1);
    sbox[0] = 0x63;
}

/* ---- SHA-1 ---- */

#define ROTL32(x, n) (((x) << (n)) | ((x) >> (32 - (n))))

static void sha1Block(unsigned int h[5], const unsigned char *p) {
    unsigned int w[80], a, b, c, d, e, f, k, t;
    int i;
    for (i = 0; i < 16; i++) {
        w[i] = (unsigned int) p[4 * i] << 24 | (unsigned int) p[4 * i + 1] << 16 | (unsigned int) p[4 * i + 2] << 8 | p[4 * i + 3];
    }
    for (i = 16; i < 80; i++) {
        t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
        w[i] = ROTL32(t, 1);
    }
    a = h[0]; b = h[1]; c = h[2]; d = h[3]; e = h[4];
    for (i = 0; i < 80; i++) {
        if (i < 20) {
            f = (b & c) | (~b & d); k = 0x5A827999;
        } else if (i < 40) {
            f = b ^ c ^ d; k = 0x6ED9EBA1;
        } else if (i < 60) {
            f = (b & c) | (b & d) | (c & d); k = 0x8F1BBCDC;
        } else {
            f = b ^ c ^ d; k = 0xCA62C1D6;
        }
        t = ROTL32(a, 5) + f + e + k + w[i];
        e = d; d = c; c = ROTL32(b, 30); b = a; a = t;
    }
    h[0] += a; h[1] += b; h[2] += c; h[3] += d; h[4] += e;
}

/* Hashes the first dataSize bytes of data into res[0..20). */
JNIEXPORT void JNICALL Java_com_seltaren_foundation_crypto_SHA1_sha1(JNIEnv *env, jobject self, jbyteArray data, jint dataSize, jbyteArray res) {
    unsigned int h[5] = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
    unsigned char tail[128], out[20];
    unsigned long long bits = (unsigned long long) dataSize * 8;
    jint i, rest, tailLen;
    jbyte *bytes;
    if (dataSize < 0 || dataSize > (*env)->GetArrayLength(env, data)) {
        return;
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (!bytes) {
        return;
    }
    for (i = 0; i + 64 <= dataSize; i += 64) {
        sha1Block(h, (const unsigned char *) bytes + i);
    }
    rest = dataSize - i;
    memcpy(tail, bytes + i, rest);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    tail[rest] = 0x80;
    tailLen = rest + 9 <= 64 ? 64 : 128;
    memset(tail + rest + 1, 0, tailLen - rest - 1);
    for (i = 0; i < 8; i++) {
        tail[tailLen - 1 - i] = (unsigned char) (bits >> (8 * i));
    }
    for (i = 0; i < tailLen; i += 64) {
        sha1Block(h, tail + i);
    }
    for (i = 0; i < 20; i++) {
        out[i] = (unsigned char) (h[i / 4] >> (24 - 8 * (i % 4)));
    }
    (*env)->SetByteArrayRegion(env, res, 0, 20, (const jbyte *) out);
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_crypto_SHA1_hashSize(JNIEnv *env, jobject self) {
    return 20;
}

/* ---- AES ---- */

static unsigned int subWord(unsigned int w) {
    return (unsigned int) sbox[w >> 24] << 24 | (unsigned int) sbox[(w >> 16) & 0xFF] << 16
            | (unsigned int) sbox[(w >> 8) & 0xFF] << 8 | sbox[w & 0xFF];
}

/* Expands a 16, 24 or 32 byte key into expandedKey and returns the rounds (10, 12, 14); 0 for
 * any other key size. */
JNIEXPORT jint JNICALL Java_com_seltaren_foundation_crypto_CipherAESCTRNoPadding_setKey(JNIEnv *env, jobject self, jbyteArray key, jint keySize, jintArray expandedKey) {
    unsigned char k[32];
    jint w[60];
    unsigned int t, rcon = 0x01;
    int nk = keySize / 4, total, i;
    if ((keySize != 16 && keySize != 24 && keySize != 32) || (*env)->GetArrayLength(env, expandedKey) < 60) {
        return 0;
    }
    (*env)->GetByteArrayRegion(env, key, 0, keySize, (jbyte *) k);
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    total = 4 * (nk + 7);
    for (i = 0; i < nk; i++) {
        w[i] = (jint) ((unsigned int) k[4 * i] << 24 | (unsigned int) k[4 * i + 1] << 16 | (unsigned int) k[4 * i + 2] << 8 | k[4 * i + 3]);
    }
    for (i = nk; i < total; i++) {
        t = (unsigned int) w[i - 1];
        if (i % nk == 0) {
            t = subWord((t << 8) | (t >> 24)) ^ (rcon << 24);
            rcon = (rcon << 1) ^ (rcon & 0x80 ? 0x11B : 0);
        } else if (nk > 6 && i % nk == 4) {
            t = subWord(t);
        }
        w[i] = (jint) ((unsigned int) w[i - nk] ^ t);
    }
    for (; i < 60; i++) {
        w[i] = 0;
    }
    (*env)->SetIntArrayRegion(env, expandedKey, 0, 60, w);
    return nk + 6;
}

static unsigned char xtime(unsigned char x) {
    return (unsigned char) ((x << 1) ^ (x & 0x80 ? 0x1B : 0));
}

/* Encrypts one 16-byte block in place (FIPS 197 Cipher). */
static void aesEncrypt(unsigned char s[16], const jint *w, int rounds) {
    unsigned char t[16], a, b, c, d, all;
    int r, i, col;
    for (r = 0; r <= rounds; r++) {
        if (r > 0) {
            for (i = 0; i < 16; i++) {          /* SubBytes and ShiftRows */
                t[i] = sbox[s[(i + 4 * (i % 4)) % 16]];
            }
            for (col = 0; col < 4; col++) {     /* MixColumns, not in the last round */
                a = t[4 * col]; b = t[4 * col + 1]; c = t[4 * col + 2]; d = t[4 * col + 3];
                if (r < rounds) {
                    all = a ^ b ^ c ^ d;
                    t[4 * col] ^= all ^ xtime(a ^ b);
                    t[4 * col + 1] ^= all ^ xtime(b ^ c);
                    t[4 * col + 2] ^= all ^ xtime(c ^ d);
                    t[4 * col + 3] ^= all ^ xtime(d ^ a);
                }
            }
            memcpy(s, t, 16);
        }
        for (i = 0; i < 16; i++) {              /* AddRoundKey */
            s[i] ^= (unsigned char) ((unsigned int) w[4 * r + i / 4] >> (24 - 8 * (i % 4)));
        }
    }
}

/* AES-CTR in place over data[0..dataSize): as CtrMode, the big-endian counter (a copy of the IV)
 * is incremented before each block, so the first block uses IV + 1. */
JNIEXPORT void JNICALL Java_com_seltaren_foundation_crypto_CipherAESCTRNoPadding_aes(JNIEnv *env, jobject self, jbyteArray data, jint dataSize, jbyteArray initVector, jint vectorSize, jintArray expandedKey, jint rounds) {
    unsigned char counter[16], stream[16];
    jint w[60], off, i;
    jbyte *bytes;
    if (vectorSize != 16 || (rounds != 10 && rounds != 12 && rounds != 14)
            || dataSize < 0 || dataSize > (*env)->GetArrayLength(env, data)) {
        return;
    }
    (*env)->GetByteArrayRegion(env, initVector, 0, 16, (jbyte *) counter);
    (*env)->GetIntArrayRegion(env, expandedKey, 0, 60, w);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (!bytes) {
        return;
    }
    for (off = 0; off < dataSize; off += 16) {
        for (i = 15; i >= 0 && ++counter[i] == 0; i--) {
        }
        memcpy(stream, counter, 16);
        aesEncrypt(stream, w, rounds);
        for (i = 0; i < 16 && off + i < dataSize; i++) {
            bytes[off + i] ^= (jbyte) stream[i];
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, 0);
}
