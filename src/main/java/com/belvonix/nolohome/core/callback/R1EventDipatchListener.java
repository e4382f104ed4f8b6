package com.belvonix.nolohome.core.callback;

import com.belvonix.nolohome.core.bean.R1Event;

/**
 * The screen that runs the router speed-up: it hears channel-change requests from the PC and
 * Unity, and the PC's answer to a channel change.
 */
public interface R1EventDipatchListener {
    void onPCQuest(R1Event event);

    void onUnityQuestChangeChannelAgain(R1Event event);

    void onResponseChangeChannel(R1Event event);
}
