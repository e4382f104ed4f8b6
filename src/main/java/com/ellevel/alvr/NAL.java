/*
 * Plain holder of a byte buffer, its used length and a frame index.
 */
package com.ellevel.alvr;

class NAL {
    public byte[] buf;
    public int length;
    public long frameIndex;
}
