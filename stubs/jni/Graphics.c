/*
 * Stand-in for the native halves of com.seltaren.shared.smpc.SMPCDecompressor and
 * com.seltaren.graphics.ImageScaler in the app's native library (libGoToMeetingJNI.so), which is
 * not in the tree and can't be had.
 * Indexed layer: per row one leading byte (written 0, skipped), then width*bits/8 bytes of palette
 * indices packed first pixel in the high bits; that is SMPCDecompressor's row size
 * width/(8/bits)+1. Merged layers: the k-th 16x16 block set in the block map shows the k-th 16x16
 * block of the natural strip wherever its index is the background index.
 */
#include <jni.h>

static int badArgs(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException");
    if (c) {
        (*env)->ThrowNew(env, c, "array too small for the requested area");
    }
    return 1;
}

/* True when an int[] of length len holds rows of width at offset + y*stride, y < height. */
static int fits(jint len, jint offset, jint stride, jint width, jint height) {
    return offset >= 0 && width >= 0 && height >= 0 && stride >= width
            && (height == 0 || (long long) offset + (long long) (height - 1) * stride + width <= len);
}

/* The index of pixel x in a packed row. */
static int indexAt(const unsigned char *row, int x, int bits) {
    int bit = x * bits;
    return (row[bit >> 3] >> (8 - bits - (bit & 7))) & ((1 << bits) - 1);
}

static int rowBytes(jint width, jint bits) {
    return width / (8 / bits) + 1;
}

/* Fills width x height pixels at offset with rows stride apart (called as (out, 0, outWidth,
 * outWidth, outHeight, c)). */
JNIEXPORT void JNICALL Java_com_seltaren_shared_smpc_SMPCDecompressor_drawARGB(JNIEnv *env, jobject self, jintArray out, jint offset, jint stride, jint width, jint height, jint c) {
    jint *px, x, y;
    if (!fits((*env)->GetArrayLength(env, out), offset, stride, width, height)) {
        badArgs(env);
        return;
    }
    px = (*env)->GetIntArrayElements(env, out, NULL);
    if (!px) {
        return;
    }
    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            px[offset + y * stride + x] = c;
        }
    }
    (*env)->ReleaseIntArrayElements(env, out, px, 0);
}

JNIEXPORT void JNICALL Java_com_seltaren_shared_smpc_SMPCDecompressor_decompressIndexedLayer(JNIEnv *env, jobject self, jintArray out, jint offset, jint stride, jbyteArray pixelIndices, jint width, jint height, jintArray palette, jint bits) {
    jint *px, *pal, x, y, palLen, v;
    jbyte *idx;
    int rb;
    if (bits != 1 && bits != 2 && bits != 4 && bits != 8) {
        return;
    }
    rb = rowBytes(width, bits);
    palLen = (*env)->GetArrayLength(env, palette);
    if (!fits((*env)->GetArrayLength(env, out), offset, stride, width, height)
            || (long long) rb * height > (*env)->GetArrayLength(env, pixelIndices)) {
        badArgs(env);
        return;
    }
    px = (*env)->GetIntArrayElements(env, out, NULL);
    idx = (*env)->GetByteArrayElements(env, pixelIndices, NULL);
    pal = (*env)->GetIntArrayElements(env, palette, NULL);
    if (px && idx && pal) {
        for (y = 0; y < height; y++) {
            const unsigned char *row = (const unsigned char *) idx + (long long) y * rb + 1;
            for (x = 0; x < width; x++) {
                v = indexAt(row, x, bits);
                px[offset + y * stride + x] = v < palLen ? pal[v] : 0;
            }
        }
    }
    if (pal) (*env)->ReleaseIntArrayElements(env, palette, pal, JNI_ABORT);
    if (idx) (*env)->ReleaseByteArrayElements(env, pixelIndices, idx, JNI_ABORT);
    if (px) (*env)->ReleaseIntArrayElements(env, out, px, 0);
}

/* Called as (out, 0, outWidth, natural pixels, outWidth, outHeight, natural row stride,
 * background index, block map, indices, palette, bits). */
JNIEXPORT void JNICALL Java_com_seltaren_shared_smpc_SMPCDecompressor_decompressIndexedLayerMergeLayers(JNIEnv *env, jobject self, jintArray out, jint offset, jint stride, jintArray image, jint width, jint height, jint natStride, jint bgIndex, jbooleanArray blockMap, jbyteArray pixelIndices, jintArray palette, jint bits) {
    jint *px, *nat, *pal, x, y, palLen, v, blocksAcross = width / 16, natBlocks = 0, b;
    jboolean *map;
    jbyte *idx;
    int rb;
    if (bits != 1 && bits != 2 && bits != 4 && bits != 8) {
        return;
    }
    rb = rowBytes(width, bits);
    palLen = (*env)->GetArrayLength(env, palette);
    if (!fits((*env)->GetArrayLength(env, out), offset, stride, width, height)
            || (long long) rb * height > (*env)->GetArrayLength(env, pixelIndices)
            || (long long) blocksAcross * (height / 16) > (*env)->GetArrayLength(env, blockMap)) {
        badArgs(env);
        return;
    }
    map = (*env)->GetBooleanArrayElements(env, blockMap, NULL);
    if (!map) {
        return;
    }
    for (b = 0; b < blocksAcross * (height / 16); b++) {
        natBlocks += map[b] ? 1 : 0;
    }
    if (natBlocks > 0 && !fits((*env)->GetArrayLength(env, image), 0, natStride, natBlocks * 16, 16)) {
        (*env)->ReleaseBooleanArrayElements(env, blockMap, map, JNI_ABORT);
        badArgs(env);
        return;
    }
    px = (*env)->GetIntArrayElements(env, out, NULL);
    nat = (*env)->GetIntArrayElements(env, image, NULL);
    idx = (*env)->GetByteArrayElements(env, pixelIndices, NULL);
    pal = (*env)->GetIntArrayElements(env, palette, NULL);
    if (px && nat && idx && pal) {
        int by, bx, k = 0;
        for (by = 0; by < height / 16; by++) {
            for (bx = 0; bx < blocksAcross; bx++) {
                int natural = map[by * blocksAcross + bx];
                for (y = by * 16; y < by * 16 + 16; y++) {
                    const unsigned char *row = (const unsigned char *) idx + (long long) y * rb + 1;
                    for (x = bx * 16; x < bx * 16 + 16; x++) {
                        v = indexAt(row, x, bits);
                        px[offset + y * stride + x] = natural && v == bgIndex
                                ? nat[(y - by * 16) * natStride + k * 16 + (x - bx * 16)]
                                : (v < palLen ? pal[v] : 0);
                    }
                }
                k += natural ? 1 : 0;
            }
        }
    }
    if (pal) (*env)->ReleaseIntArrayElements(env, palette, pal, JNI_ABORT);
    if (idx) (*env)->ReleaseByteArrayElements(env, pixelIndices, idx, JNI_ABORT);
    if (nat) (*env)->ReleaseIntArrayElements(env, image, nat, JNI_ABORT);
    if (px) (*env)->ReleaseIntArrayElements(env, out, px, 0);
    (*env)->ReleaseBooleanArrayElements(env, blockMap, map, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_seltaren_graphics_ImageScaler_initialize(JNIEnv *env, jobject self) {
    /* Nothing to set up: down-sampling needs no tables. */
}

/* Each output pixel is the per-byte average (rounded) of a 2x2 input square; the output rows are
 * inputWidth/2 apart. */
JNIEXPORT void JNICALL Java_com_seltaren_graphics_ImageScaler_downSampleXRGBBy2(JNIEnv *env, jobject self, jintArray in, jint width, jint height, jintArray out) {
    jint *src, *dst, x, y;
    int shift;
    if (width < 0 || height < 0 || (long long) width * height > (*env)->GetArrayLength(env, in)
            || (long long) (width / 2) * (height / 2) > (*env)->GetArrayLength(env, out)) {
        badArgs(env);
        return;
    }
    src = (*env)->GetIntArrayElements(env, in, NULL);
    dst = (*env)->GetIntArrayElements(env, out, NULL);
    if (src && dst) {
        for (y = 0; y < height / 2; y++) {
            for (x = 0; x < width / 2; x++) {
                const jint *p = src + (2 * y) * width + 2 * x;
                unsigned int r = 0;
                for (shift = 0; shift < 32; shift += 8) {
                    unsigned int sum = (((unsigned int) p[0] >> shift) & 0xFF) + (((unsigned int) p[1] >> shift) & 0xFF)
                            + (((unsigned int) p[width] >> shift) & 0xFF) + (((unsigned int) p[width + 1] >> shift) & 0xFF);
                    r |= ((sum + 2) >> 2) << shift;
                }
                dst[y * (width / 2) + x] = (jint) r;
            }
        }
    }
    if (dst) (*env)->ReleaseIntArrayElements(env, out, dst, 0);
    if (src) (*env)->ReleaseIntArrayElements(env, in, src, JNI_ABORT);
}
