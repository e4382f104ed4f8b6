/*
 * Holds the parsed nolo_config.json. Gson fills the private fields by reflection from the JSON
 * keys, so each field name must match its key exactly, including the snake_case ones. The outer
 * bean carries the top-level switches and the host choice, and host_config nests the settings for
 * each host.
 */
package com.belvonix.nolohome.core.bean;

/**
 * The app's config file (nolo_config.json), read with Gson:
 * {"monitor":"on","host":"cloud","directHome":"on",
 *  "host_config":{"cloud":{"simulator":"on","target_ip":"...","target_port":"...","target_stb":"..."}}}
 */
public class NoloConfigBean {
    private String monitor;
    private String host;
    private String directHome;
    /**
     * The underscore lets Gson's default field naming match the host_config key; renaming the
     * field would leave it null.
     */
    private HostConfigBean host_config;

    public String getMonitor() {
        return monitor;
    }

    public String getHost() {
        return host;
    }

    public String getDirectHome() {
        return directHome;
    }

    /**
     * Returns null when the file has no host_config object, so check it before calling getCloud.
     */
    public HostConfigBean getHost_config() {
        return host_config;
    }

    public static class HostConfigBean {
        private CloudBean cloud;

        public CloudBean getCloud() {
            return cloud;
        }

        public static class CloudBean {
            private String simulator;
            /**
             * Every value is kept as a string, the port included, so callers convert target_port
             * themselves.
             */
            private String target_ip;
            private String target_port;
            private String target_stb;

            public String getSimulator() {
                return simulator;
            }

            public String getTarget_ip() {
                return target_ip;
            }

            public String getTarget_port() {
                return target_port;
            }

            public String getTarget_stb() {
                return target_stb;
            }
        }
    }
}
