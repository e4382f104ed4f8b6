package com.belvonix.nolohome.core.bean;

/**
 * The flow config file (flow_config.json): {"flowConfig":{"targetIp":"..."}} starts the stream
 * with that PC at once.
 */
public class FlowCommandBean {
    private FlowConfig flowConfig;

    public FlowConfig getFlowConfig() {
        return flowConfig;
    }

    public static class FlowConfig {
        private String targetIp;

        public String getTargetIp() {
            return targetIp;
        }
    }
}
