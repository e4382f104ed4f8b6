/*
 * JNI glue for com.belvonix.nolohome.audio.speexlib.Speex over Debian's libspeex (stand-in for
 * the app's own Speex library): one narrowband encoder per process, one frame per encode call.
 */
#include <jni.h>
#include <speex/speex.h>

static void *encoder = NULL;
static SpeexBits bits;
static int frameSize = 0;

JNIEXPORT jint JNICALL Java_com_belvonix_nolohome_audio_speexlib_Speex_open(JNIEnv *env, jobject self, jint quality) {
    if (encoder != NULL) return frameSize;
    encoder = speex_encoder_init(&speex_nb_mode);
    speex_encoder_ctl(encoder, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(encoder, SPEEX_GET_FRAME_SIZE, &frameSize);
    speex_bits_init(&bits);
    return frameSize;
}

JNIEXPORT jint JNICALL Java_com_belvonix_nolohome_audio_speexlib_Speex_encode(
        JNIEnv *env, jobject self, jshortArray input, jint offset, jbyteArray output) {
    if (encoder == NULL) return -1;
    if (offset < 0 || offset + frameSize > (*env)->GetArrayLength(env, input)) return -1;
    jshort *in = (*env)->GetShortArrayElements(env, input, NULL);
    speex_bits_reset(&bits);
    speex_encode_int(encoder, in + offset, &bits);
    (*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
    jsize outLen = (*env)->GetArrayLength(env, output);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    int n = speex_bits_write(&bits, (char *) out, outLen);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_belvonix_nolohome_audio_speexlib_Speex_close(JNIEnv *env, jobject self) {
    if (encoder == NULL) return;
    speex_bits_destroy(&bits);
    speex_encoder_destroy(encoder);
    encoder = NULL;
}
