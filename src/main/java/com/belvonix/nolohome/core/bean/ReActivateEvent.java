package com.belvonix.nolohome.core.bean;

/**
 * Sticky event that asks the launcher already on screen to take over again; type tells why.
 */
public class ReActivateEvent {
    private final int type;

    public ReActivateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
