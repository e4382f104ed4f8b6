/*
 * Stand-in for native-log, the app's native log writer (not rebuilt): LogInit only makes sure the
 * log file exists by opening it for append; nothing is written to it.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_belvonix_nolohome_lib_log_ExpUtils_LogInit(
        JNIEnv *env, jclass cls, jstring appFullPath, jstring hexEncryptKey, jint maxSizeMB, jint flushSecond) {
    const char *path = (*env)->GetStringUTFChars(env, appFullPath, NULL);
    FILE *f = fopen(path, "a");
    if (f != NULL) fclose(f);
    (*env)->ReleaseStringUTFChars(env, appFullPath, path);
}
