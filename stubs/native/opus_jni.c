/*
 * JNI glue for com.belvonix.nolohome.audio.opuslib.Opus over Debian's libopus (stand-in for the
 * app's own opusJni library). Opus only runs at 8, 12, 16, 24 or 48 kHz: any other rate (the
 * recorder's 44100) is coded as 48 kHz, sample for sample. One encode call codes one 20 ms frame
 * (OPUS_FRAME_SIZE samples per channel) starting at the given offset; outSize sets the encoder's
 * complexity (0..10). A destroyed encoder's handle stays valid and answers OPUS_BAD_ARG, and
 * encode and destroy exclude each other, since the service's encode worker can outlive its release.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <pthread.h>
#include <opus/opus.h>

#define OPUS_FRAME_MS 20

static int opus_rate(jint rate) {
    switch (rate) {
        case 8000: case 12000: case 16000: case 24000: case 48000: return rate;
        default: return 48000;
    }
}

static int frame_size(jint rate) { return opus_rate(rate) / 1000 * OPUS_FRAME_MS; }

typedef struct { OpusEncoder *enc; int channels; int frame; pthread_mutex_t lock; } Enc;
typedef struct { OpusDecoder *dec; int channels; int frame; } Dec;

JNIEXPORT jlong JNICALL Java_com_belvonix_nolohome_audio_opuslib_Opus_createEncoder(
        JNIEnv *env, jobject self, jint sampleRate, jint channels, jint outSize) {
    int err = 0;
    OpusEncoder *enc = opus_encoder_create(opus_rate(sampleRate), channels, OPUS_APPLICATION_VOIP, &err);
    if (err != OPUS_OK || enc == NULL) return 0;
    opus_encoder_ctl(enc, OPUS_SET_COMPLEXITY(outSize < 0 ? 0 : outSize > 10 ? 10 : outSize));
    Enc *e = (Enc *) malloc(sizeof(Enc));
    e->enc = enc; e->channels = channels; e->frame = frame_size(sampleRate);
    pthread_mutex_init(&e->lock, NULL);
    return (jlong) (intptr_t) e;
}

JNIEXPORT jint JNICALL Java_com_belvonix_nolohome_audio_opuslib_Opus_encode(
        JNIEnv *env, jobject self, jlong handle, jshortArray input, jint offset, jbyteArray output) {
    Enc *e = (Enc *) (intptr_t) handle;
    if (e == NULL) return OPUS_BAD_ARG;
    jsize inLen = (*env)->GetArrayLength(env, input);
    int need = e->frame * e->channels;
    if (offset < 0 || offset + need > inLen) return OPUS_BAD_ARG;
    jsize outLen = (*env)->GetArrayLength(env, output);
    jshort *in = (*env)->GetShortArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    pthread_mutex_lock(&e->lock);
    int n = e->enc == NULL ? OPUS_BAD_ARG : opus_encode(e->enc, in + offset, e->frame, (unsigned char *) out, outLen);
    pthread_mutex_unlock(&e->lock);
    (*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_belvonix_nolohome_audio_opuslib_Opus_destroyEncoder(
        JNIEnv *env, jobject self, jlong handle) {
    Enc *e = (Enc *) (intptr_t) handle;
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    if (e->enc != NULL) opus_encoder_destroy(e->enc);
    e->enc = NULL;
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT jlong JNICALL Java_com_belvonix_nolohome_audio_opuslib_Opus_createDecoder(
        JNIEnv *env, jobject self, jint sampleRate, jint channels) {
    int err = 0;
    OpusDecoder *dec = opus_decoder_create(opus_rate(sampleRate), channels, &err);
    if (err != OPUS_OK || dec == NULL) return 0;
    Dec *d = (Dec *) malloc(sizeof(Dec));
    d->dec = dec; d->channels = channels; d->frame = frame_size(sampleRate);
    return (jlong) (intptr_t) d;
}

/* Decodes one packet into output; returns the samples per channel, or a negative Opus error. */
JNIEXPORT jint JNICALL Java_com_belvonix_nolohome_audio_opuslib_Opus_decode(
        JNIEnv *env, jobject self, jlong handle, jbyteArray input, jshortArray output) {
    Dec *d = (Dec *) (intptr_t) handle;
    if (d == NULL) return OPUS_BAD_ARG;
    jsize inLen = (*env)->GetArrayLength(env, input);
    jsize outLen = (*env)->GetArrayLength(env, output);
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jshort *out = (*env)->GetShortArrayElements(env, output, NULL);
    int n = opus_decode(d->dec, (const unsigned char *) in, inLen, out, outLen / d->channels, 0);
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, output, out, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_belvonix_nolohome_audio_opuslib_Opus_destroyDecoder(
        JNIEnv *env, jobject self, jlong handle) {
    Dec *d = (Dec *) (intptr_t) handle;
    if (d == NULL) return;
    opus_decoder_destroy(d->dec);
    free(d);
}
