/*
 * Stand-in for the native half of com.seltaren.foundation.utils.DataBuffer in the app's native
 * library (libGoToMeetingJNI.so), which is not in the tree and can't be had.
 * Each Java handle (an int) indexes a table of growable byte blocks. Numbers are big-endian;
 * _writeBytes and the text of _writeUTF store the low byte of each char (_writeUTF after a u16
 * length), and _readUTF reads such a length and one char per byte.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    unsigned char *data;
    jint capacity;
    jint nextFree; /* next free handle while the slot is free */
} Block;

#define PAGE 1024
static Block *pages[PAGE]; /* handle h lives in pages[(h-1)/PAGE][(h-1)%PAGE]; pages never move */
static jint count = 0;     /* handles handed out so far */
static jint freeList = 0;  /* first released handle, 0 when none */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Block *block(jint h) {
    if (h < 1 || h > count) {
        return NULL;
    }
    Block *b = &pages[(h - 1) / PAGE][(h - 1) % PAGE];
    return b->data ? b : NULL;
}

/* Start of len bytes at offset in block h, or NULL when they don't all lie inside it. */
static unsigned char *at(jint h, jint offset, jint len) {
    Block *b = block(h);
    if (!b || offset < 0 || len < 0 || offset > b->capacity - len) {
        return NULL;
    }
    return b->data + offset;
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1init(JNIEnv *env, jobject self, jint capacity) {
    unsigned char *data = calloc(capacity > 0 ? capacity : 1, 1);
    jint h = 0;
    if (!data) {
        return 0;
    }
    pthread_mutex_lock(&lock);
    if (freeList) {
        h = freeList;
        freeList = pages[(h - 1) / PAGE][(h - 1) % PAGE].nextFree;
    } else if (count < PAGE * PAGE) {
        h = count + 1;
        if (!pages[(h - 1) / PAGE]) {
            pages[(h - 1) / PAGE] = calloc(PAGE, sizeof(Block));
        }
        if (pages[(h - 1) / PAGE]) {
            count = h;
        } else {
            h = 0;
        }
    }
    if (h) {
        Block *b = &pages[(h - 1) / PAGE][(h - 1) % PAGE];
        b->data = data;
        b->capacity = capacity;
    } else {
        free(data);
    }
    pthread_mutex_unlock(&lock);
    return h;
}

JNIEXPORT void JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1release(JNIEnv *env, jobject self, jint h, jint capacity) {
    pthread_mutex_lock(&lock);
    Block *b = block(h);
    if (b) {
        free(b->data);
        b->data = NULL;
        b->capacity = 0;
        b->nextFree = freeList;
        freeList = h;
    }
    pthread_mutex_unlock(&lock);
}

/* Keeps the data, zeroes the new part and returns the same handle; 0 when it can't grow. */
JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1expand(JNIEnv *env, jobject self, jint h, jint newCapacity, jint oldCapacity) {
    pthread_mutex_lock(&lock);
    Block *b = block(h);
    unsigned char *data = b && newCapacity > b->capacity ? realloc(b->data, newCapacity) : NULL;
    if (data) {
        memset(data + b->capacity, 0, newCapacity - b->capacity);
        b->data = data;
        b->capacity = newCapacity;
    } else if (!b || newCapacity > b->capacity) {
        h = 0;
    }
    pthread_mutex_unlock(&lock);
    return h;
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1append(JNIEnv *env, jobject self, jint dst, jint dstOffset, jint src, jint srcOffset, jint length) {
    unsigned char *to = at(dst, dstOffset, length);
    unsigned char *from = at(src, srcOffset, length);
    if (!to || !from) {
        return 0;
    }
    memmove(to, from, length);
    return length;
}

/* Copies length bytes from offset in the block to the start of bytes. */
JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1copy(JNIEnv *env, jobject self, jint h, jbyteArray bytes, jint offset, jint length) {
    unsigned char *p = at(h, offset, length);
    if (!p) {
        return 0;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) p);
    return length;
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1write__II_3BII(JNIEnv *env, jobject self, jint h, jint offset, jbyteArray bytes, jint bytesOffset, jint length) {
    unsigned char *p = at(h, offset, length);
    if (!p) {
        return 0;
    }
    (*env)->GetByteArrayRegion(env, bytes, bytesOffset, length, (jbyte *) p);
    return length;
}

static jint put(jint h, jint offset, unsigned long long v, int n) {
    unsigned char *p = at(h, offset, n);
    int i;
    if (!p) {
        return 0;
    }
    for (i = n - 1; i >= 0; i--) {
        p[i] = (unsigned char) v;
        v >>= 8;
    }
    return n;
}

static unsigned long long get(jint h, jint offset, int n) {
    unsigned char *p = at(h, offset, n);
    unsigned long long v = 0;
    int i;
    for (i = 0; p && i < n; i++) {
        v = (v << 8) | p[i];
    }
    return v;
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1write__III(JNIEnv *env, jobject self, jint h, jint offset, jint value) {
    return put(h, offset, (unsigned int) value, 4);
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1write__IID(JNIEnv *env, jobject self, jint h, jint offset, jdouble value) {
    unsigned long long bits;
    memcpy(&bits, &value, 8);
    return put(h, offset, bits, 8);
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1write__IIF(JNIEnv *env, jobject self, jint h, jint offset, jfloat value) {
    unsigned int bits;
    memcpy(&bits, &value, 4);
    return put(h, offset, bits, 4);
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1write__IIS(JNIEnv *env, jobject self, jint h, jint offset, jshort value) {
    return put(h, offset, (unsigned short) value, 2);
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1write__IIJ(JNIEnv *env, jobject self, jint h, jint offset, jlong value) {
    return put(h, offset, (unsigned long long) value, 8);
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1write__IIB(JNIEnv *env, jobject self, jint h, jint offset, jbyte value) {
    return put(h, offset, (unsigned char) value, 1);
}

/* The low byte of each char at p, which has room for them all. */
static void lowBytes(JNIEnv *env, jstring s, unsigned char *p, jint n) {
    const jchar *chars = (*env)->GetStringChars(env, s, NULL);
    jint i;
    if (!chars) {
        return;
    }
    for (i = 0; i < n; i++) {
        p[i] = (unsigned char) chars[i];
    }
    (*env)->ReleaseStringChars(env, s, chars);
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1writeBytes(JNIEnv *env, jobject self, jint h, jint offset, jstring s) {
    jint n = (*env)->GetStringLength(env, s);
    unsigned char *p = at(h, offset, n);
    if (!p) {
        return 0;
    }
    lowBytes(env, s, p, n);
    return n;
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1writeUTF(JNIEnv *env, jobject self, jint h, jint offset, jstring s) {
    jint n = (*env)->GetStringLength(env, s);
    unsigned char *p = at(h, offset, n + 2);
    if (!p || n > 0xFFFF) {
        return 0;
    }
    put(h, offset, n, 2);
    lowBytes(env, s, p + 2, n);
    return n + 2;
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1readFully(JNIEnv *env, jobject self, jint h, jint offset, jbyteArray buf, jint bufOffset, jint length) {
    unsigned char *p = at(h, offset, length);
    if (!p) {
        return 0;
    }
    (*env)->SetByteArrayRegion(env, buf, bufOffset, length, (const jbyte *) p);
    return length;
}

JNIEXPORT jbyte JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1read(JNIEnv *env, jobject self, jint h, jint offset) {
    return (jbyte) get(h, offset, 1);
}

JNIEXPORT jdouble JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1readDouble(JNIEnv *env, jobject self, jint h, jint offset) {
    unsigned long long bits = get(h, offset, 8);
    jdouble v;
    memcpy(&v, &bits, 8);
    return v;
}

JNIEXPORT jfloat JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1readFloat(JNIEnv *env, jobject self, jint h, jint offset) {
    unsigned int bits = (unsigned int) get(h, offset, 4);
    jfloat v;
    memcpy(&v, &bits, 4);
    return v;
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1readInt(JNIEnv *env, jobject self, jint h, jint offset) {
    return (jint) (unsigned int) get(h, offset, 4);
}

JNIEXPORT jlong JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1readLong(JNIEnv *env, jobject self, jint h, jint offset) {
    return (jlong) get(h, offset, 8);
}

JNIEXPORT jshort JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1readShort(JNIEnv *env, jobject self, jint h, jint offset) {
    return (jshort) get(h, offset, 2);
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1readUnsignedByte(JNIEnv *env, jobject self, jint h, jint offset) {
    return (jint) get(h, offset, 1);
}

JNIEXPORT jint JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1readUnsignedShort(JNIEnv *env, jobject self, jint h, jint offset) {
    return (jint) get(h, offset, 2);
}

JNIEXPORT jstring JNICALL Java_com_seltaren_foundation_utils_DataBuffer__1readUTF(JNIEnv *env, jobject self, jint h, jint offset) {
    jint n = (jint) get(h, offset, 2);
    unsigned char *p = at(h, offset + 2, n);
    jchar *chars;
    jstring s;
    jint i;
    if (!p) {
        return NULL;
    }
    chars = malloc((n + 1) * sizeof(jchar));
    if (!chars) {
        return NULL;
    }
    for (i = 0; i < n; i++) {
        chars[i] = p[i];
    }
    s = (*env)->NewString(env, chars, n);
    free(chars);
    return s;
}
