/* Stand-in for PluginProxy, the stream renderer's plug-in loader (not rebuilt): it only loads. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
