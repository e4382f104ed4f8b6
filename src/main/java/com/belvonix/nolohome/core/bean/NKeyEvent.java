package com.belvonix.nolohome.core.bean;

/**
 * A key command posted on the event bus; the stream screen exits on it.
 */
public class NKeyEvent {
    private final int keyCode;

    public NKeyEvent(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
