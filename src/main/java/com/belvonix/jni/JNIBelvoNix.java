/*
 * Loads the BelvoNixClient native library at class load and declares its native calls.
 */
package com.belvonix.jni;

public class JNIBelvoNix {
    static {
        System.loadLibrary("BelvoNixClient");
    }
    public static native void initSo();
    public static native void finishSo();
    public static native void setConnectedStatus(int index);

}
