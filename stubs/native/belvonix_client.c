/*
 * Stand-in for BelvoNixClient, the tracking client's native library (a device link, not rebuilt).
 * It keeps whether it was started and the last connected status it was given.
 */
#include <jni.h>

static int started = 0;
static jint connectedStatus = -1;

JNIEXPORT void JNICALL Java_com_belvonix_jni_JNIBelvoNix_initSo(JNIEnv *env, jclass cls) { started = 1; }

JNIEXPORT void JNICALL Java_com_belvonix_jni_JNIBelvoNix_finishSo(JNIEnv *env, jclass cls) { started = 0; connectedStatus = -1; }

JNIEXPORT void JNICALL Java_com_belvonix_jni_JNIBelvoNix_setConnectedStatus(JNIEnv *env, jclass cls, jint index) {
    if (started) connectedStatus = index;
}
