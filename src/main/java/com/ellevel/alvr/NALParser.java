/*
 * Declares operations for waiting on, taking, recycling, flushing and counting NAL objects.
 */
package com.ellevel.alvr;

public interface NALParser {
    NAL waitNal();
    void flushNALList();
    NAL getNal();
    void recycleNal(NAL nal);
    int getNalListSize();
    void clearStopped();

    void notifyWaitingThread();
}
