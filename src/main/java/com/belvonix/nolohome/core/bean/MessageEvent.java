package com.belvonix.nolohome.core.bean;

/**
 * A text message posted on the event bus to the stream screen.
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
