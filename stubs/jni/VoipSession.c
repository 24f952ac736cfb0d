/*
 * Stand-in for the voice engine and audio device behind com.seltaren.gotomeeting.VoipSession in
 * the app's native library (libGoToMeetingJNI.so), which is not in the tree and can't be had. It
 * plays and records no sound and opens no connection: it reads the ecxml connect parameters and
 * reports back through IJNIDispatchHandler.handleDispatch, with ecxml struct arguments, as the
 * engine would: 11 (connected) and 3 (VoIP association) on connect, 6 on each mute change, 12 on
 * disconnect. As from the engine, the reports come in order from a thread of its own, after the call
 * that caused them has returned. Result codes: 2000 success, 2002 bad parameters or unknown
 * connection.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define OK 2000
#define BAD_ARGS 2002

static jobject handler;        /* global ref to the IJNIDispatchHandler of the open connection */
static int connId = 0;         /* VoIP connection id of the open connection, 0 when none */
static int nextConnId = 1;
static int selfState = 0, orgState = 0;
static jboolean echoCancellation = JNI_FALSE;

/* Copies the text of the first member called name (<name>name</name><value><type>text</type>)
 * into out; 0 when there is none. */
static int member(const char *xml, const char *name, char *out, size_t size) {
    char key[64];
    const char *p, *end;
    snprintf(key, sizeof(key), "<name>%s</name><value><", name);
    p = strstr(xml, key);
    if (!p || !(p = strchr(p + strlen(key), '>')) || !(end = strchr(++p, '<')) || (size_t) (end - p) >= size) {
        return 0;
    }
    memcpy(out, p, end - p);
    out[end - p] = 0;
    return 1;
}

/* A report waiting for the engine's thread. */
struct report {
    jobject handler;
    int id;
    char xml[1024];
    struct report *next;
};

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t queued = PTHREAD_COND_INITIALIZER;
static struct report *first, *last;

/* The engine's thread: calls handler.handleDispatch(id, xml) for each report, in order. */
static void *deliver(void *unused) {
    JNIEnv *env;
    struct report *r;
    jmethodID m;
    jstring s;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    for (;;) {
        pthread_mutex_lock(&lock);
        while (!first) {
            pthread_cond_wait(&queued, &lock);
        }
        r = first;
        first = r->next;
        pthread_mutex_unlock(&lock);
        m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r->handler), "handleDispatch", "(ILjava/lang/String;)I");
        s = (*env)->NewStringUTF(env, r->xml);
        if (m && s) {
            (*env)->CallIntMethod(env, r->handler, m, r->id, s);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
        if (s) {
            (*env)->DeleteLocalRef(env, s);
        }
        (*env)->DeleteGlobalRef(env, r->handler);
        free(r);
    }
    return NULL;
}

/* Queues handler.handleDispatch(id, xml) with an ecxml struct of int members. */
static void dispatch(JNIEnv *env, int id, const char **names, const int *values, int n) {
    struct report *r;
    size_t len;
    int i;
    pthread_t thread;
    if (!handler || !(r = calloc(1, sizeof(*r)))) {
        return;
    }
    len = (size_t) snprintf(r->xml, sizeof(r->xml), "<?xml version=\"1.0\"?><ecxml><struct>");
    for (i = 0; i < n; i++) {
        len += (size_t) snprintf(r->xml + len, sizeof(r->xml) - len,
                "<member><name>%s</name><value><int>%d</int></value></member>", names[i], values[i]);
    }
    snprintf(r->xml + len, sizeof(r->xml) - len, "</struct></ecxml>");
    r->id = id;
    r->handler = (*env)->NewGlobalRef(env, handler);
    pthread_mutex_lock(&lock);
    if (!vm && (*env)->GetJavaVM(env, &vm) == 0) {
        pthread_create(&thread, NULL, deliver, NULL);
        pthread_detach(thread);
    }
    if (first) {
        last->next = r;
    } else {
        first = r;
    }
    last = r;
    pthread_cond_signal(&queued);
    pthread_mutex_unlock(&lock);
}

static void reportMute(JNIEnv *env, int conn, int org, int self) {
    const char *names[] = {"connId", "orgState", "selfState"};
    int values[] = {conn, org, self};
    dispatch(env, 6, names, values, 3);
}

/* Needs the VCB address and port; the Options' send flag gives the starting self-mute state. */
JNIEXPORT jint JNICALL Java_com_seltaren_gotomeeting_VoipSession__1connect(JNIEnv *env, jobject self, jstring params, jobject dh) {
    const char *xml;
    char ip[256], port[16], send[8];
    int valid;
    if (!params || !dh) {
        return BAD_ARGS;
    }
    xml = (*env)->GetStringUTFChars(env, params, NULL);
    if (!xml) {
        return BAD_ARGS;
    }
    valid = strstr(xml, "<ecxml>") && member(xml, "ipAddr", ip, sizeof(ip)) && member(xml, "port", port, sizeof(port));
    selfState = member(xml, "send", send, sizeof(send)) && strcmp(send, "0") == 0;
    (*env)->ReleaseStringUTFChars(env, params, xml);
    if (!valid) {
        return BAD_ARGS;
    }
    if (handler) {
        (*env)->DeleteGlobalRef(env, handler);
    }
    handler = (*env)->NewGlobalRef(env, dh);
    connId = nextConnId++;
    orgState = 0;
    {
        const char *names[] = {"currentState", "channelId"};
        int values[] = {1, connId};
        dispatch(env, 11, names, values, 2);
    }
    {
        const char *names[] = {"VoIPConnID", "PSTNConnID", "type", "orgState", "selfState"};
        int values[] = {connId, 0, 1, orgState, selfState};
        dispatch(env, 3, names, values, 5);
    }
    return OK;
}

JNIEXPORT jint JNICALL Java_com_seltaren_gotomeeting_VoipSession__1disconnect(JNIEnv *env, jobject self) {
    if (handler) {
        const char *names[] = {"currentState", "channelId"};
        int values[] = {0, connId};
        dispatch(env, 12, names, values, 2);
        (*env)->DeleteGlobalRef(env, handler);
        handler = NULL;
    }
    connId = 0;
    return OK;
}

/* Self mute applies to this connection; an organizer's mute may name any connection. */
JNIEXPORT jint JNICALL Java_com_seltaren_gotomeeting_VoipSession__1mute(JNIEnv *env, jobject self, jboolean mute, jint phoneId, jboolean isSelf, jint transId) {
    if (!handler || phoneId == 0 || (isSelf && phoneId != connId)) {
        return BAD_ARGS;
    }
    if (phoneId != connId) {
        reportMute(env, phoneId, mute ? 1 : 0, 0);
        return OK;
    }
    if (isSelf) {
        selfState = mute ? 1 : 0;
    } else {
        orgState = mute ? 1 : 0;
    }
    reportMute(env, connId, orgState, selfState);
    return OK;
}

JNIEXPORT jint JNICALL Java_com_seltaren_gotomeeting_VoipSession__1enableEchoCancellation(JNIEnv *env, jobject self, jboolean enable) {
    echoCancellation = enable;
    return OK;
}
