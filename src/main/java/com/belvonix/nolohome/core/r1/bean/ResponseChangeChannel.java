/*
 * Gson target for the router's changeChannel reply. getChangeChannel returns null when the JSON
 * lacks that object, and result holds the outcome string, e.g. "success".
 */
package com.belvonix.nolohome.core.r1.bean;

/**
 * The router's answer to changeChannel: {"changeChannel":{"result":"success"}}.
 */
public class ResponseChangeChannel {
    private ChangeChannel changeChannel;

    public ChangeChannel getChangeChannel() {
        return changeChannel;
    }

    public static class ChangeChannel {
        private String result;

        public String getResult() {
            return result;
        }
    }
}
