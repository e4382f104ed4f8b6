/*
 * Stand-in for flow-lib, the stream decoder's native library (not rebuilt). It only lets the
 * library load and keeps the event and class that NLibUpdateClient hands to it.
 */
#include <jni.h>

static jint lastEvent = -1;
static jlong lastEventArgs[2];
static jobject classes[16];

JNIEXPORT void JNICALL Java_com_huawei_hvr_NLibUpdateClient_setEvent(JNIEnv *env, jclass cls, jint i, jlong j1, jlong j2) {
    lastEvent = i;
    lastEventArgs[0] = j1;
    lastEventArgs[1] = j2;
}

JNIEXPORT void JNICALL Java_com_huawei_hvr_NLibUpdateClient_setClass(JNIEnv *env, jclass cls, jint i, jobject clazz) {
    if (i < 0 || i >= 16) return;
    if (classes[i] != NULL) (*env)->DeleteGlobalRef(env, classes[i]);
    classes[i] = clazz == NULL ? NULL : (*env)->NewGlobalRef(env, clazz);
}
