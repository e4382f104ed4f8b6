/*
 * Carries one router speed-up message: event names its kind and is compared against the two
 * constants below, and result holds an outcome.
 */
package com.belvonix.nolohome.core.bean;

/**
 * A router speed-up event from the PC or Unity, e.g. {"event":"CHANGE_CHANNEL_QUEST"}.
 */
public class R1Event {
    public static final String CHANGE_CHANNEL_QUEST = "CHANGE_CHANNEL_QUEST";
    public static final String CHANGE_CHANNEL_RESPONSE = "CHANGE_CHANNEL_RESPONSE";

    private String event;
    /**
     * Null when the event is built by Gson from JSON without a result key, e.g.
     * {"event":"CHANGE_CHANNEL_QUEST"}.
     */
    private String result;

    public R1Event(String event, String result) {
        this.event = event;
        this.result = result;
    }

    public String getEvent() {
        return event;
    }

    public String getResult() {
        return result;
    }
}
