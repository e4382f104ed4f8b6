/* Stand-in for AVProLocal, the video plug-in's native renderer (not rebuilt): it only loads. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
