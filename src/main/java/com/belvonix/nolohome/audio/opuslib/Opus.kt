/*
 * Exposes a native audio codec library through one shared object whose construction loads that
 * library, so every external call works only after getInstance returns. Encoders and decoders are
 * opaque Long handles: a create call returns one, encode or decode takes it, and the matching
 * destroy call releases it.
 */
package com.belvonix.nolohome.audio.opuslib

class Opus {

    companion object Companion {
        private var instance: Opus? = null

        // Lazily creates the shared instance with double-checked locking
        fun getInstance(): Opus {
            if (instance == null) {
                synchronized(Opus::class.java) {
                    if (instance == null) {
                        instance = Opus()
                    }
                }
            }
            return instance!!
        }
    }

    init {
        // Runs once per constructed instance, so going through getInstance loads the library a
        // single time.
        System.loadLibrary("opusJni")
    }

    external fun createEncoder(
        sampleRate: Int,
        channels: Int,
        outSize: Int
    ): Long

    external fun encode(
        encoder: Long,
        input: ShortArray,
        offset: Int,
        output: ByteArray
    ): Int

    external fun destroyEncoder(encoder: Long)

    external fun createDecoder(
        sampleRate: Int,
        channels: Int
    ): Long

    external fun decode(
        decoder: Long,
        input: ByteArray,
        output: ShortArray
    ): Int

    external fun destroyDecoder(decoder: Long)
}
