/*
 * Stand-in for the app's native library (libGoToMeetingJNI.so), which is not in the tree and can't
 * be had: library set-up, com.seltaren.android.gotomeeting.JNI._initJNI and
 * G2MDebugSetting._useLiveCert, which keep what they are given. The other natives are in the
 * files beside this one.
 */
#include <jni.h>
#include <string.h>

void crypto_init(void);

static char applicationPath[4096];
static jboolean useLiveCert = JNI_TRUE;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    crypto_init();
    return JNI_VERSION_1_6;
}

/* Keeps the files directory (with its trailing "/") that file names are appended to. */
JNIEXPORT void JNICALL Java_com_seltaren_android_gotomeeting_JNI__1initJNI(JNIEnv *env, jclass cls, jstring path) {
    const char *s = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    applicationPath[0] = 0;
    if (s) {
        strncat(applicationPath, s, sizeof(applicationPath) - 1);
        (*env)->ReleaseStringUTFChars(env, path, s);
    }
}

/* Keeps whether the live certificates are in use. */
JNIEXPORT void JNICALL Java_com_seltaren_android_gotomeeting_G2MDebugSetting__1useLiveCert(JNIEnv *env, jclass cls, jboolean yesNo) {
    useLiveCert = yesNo;
}
