package com.belvonix.nolohome.core.r1.bean;

/**
 * The router's answer to queryWifiInfo:
 * {"connectedInfo":{"result":"yes","currentSSID":"...","currentSSIDPwd":"...","currentChannel":"..."}};
 * result is "yes" when the asking device is connected to the router.
 */
public class ResponseQueryWifiInfo {
    private ConnectedInfo connectedInfo;

    public ConnectedInfo getConnectedInfo() {
        return connectedInfo;
    }

    public static class ConnectedInfo {
        private String result;
        private String currentSSID;
        private String currentSSIDPwd;
        private String currentChannel;

        public String getResult() {
            return result;
        }

        public String getCurrentSSID() {
            return currentSSID;
        }

        public String getCurrentSSIDPwd() {
            return currentSSIDPwd;
        }

        public String getCurrentChannel() {
            return currentChannel;
        }
    }
}
