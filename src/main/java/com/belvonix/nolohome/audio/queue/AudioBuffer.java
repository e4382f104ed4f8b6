/*
 * Holds one audio chunk as it moves through the pipeline: raw 16-bit samples from recording, then
 * the encoded bytes set later on the same object. Either field may be null.
 */
package com.belvonix.nolohome.audio.queue;

public class AudioBuffer {

    private short[] samples;
    private byte[] bytes;

    public AudioBuffer() {
    }

    public void setSamples(short[] samples) {
        this.samples = samples;
    }

    public short[] getSamples() {
        return samples;
    }

    public AudioBuffer(short[] samples) {
        this.samples = samples;
    }
    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
    public AudioBuffer(byte[] bytes) {
        this.bytes = bytes;
    }
}
