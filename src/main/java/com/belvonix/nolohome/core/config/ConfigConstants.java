package com.belvonix.nolohome.core.config;

/**
 * Names and values the launcher screens route on: platform and manufacturer names, broadcast
 * actions, the components of the other programs the app commands, and where the config files are.
 */
public final class ConfigConstants {
    private ConfigConstants() {
    }

    /** The vendor platform (Deepoon headsets) that gets lights, network checks and direct flow. */
    public static final String VENDER_PLATFORM = "DP";
    /** Build.MANUFACTURER of the devices that skip the Android 8.0 orientation fix. */
    public static final String MANUFACTURER = "HUAWEI";
    /** Upper-cased Build.MANUFACTURER of iQOO phones. */
    public static final String IQOO_MANUFACTURER = "VIVO";

    public static final String LAUNCH_ACTION = "com.belvonix.nolohome.flow.NOLO";
    public static final String ACTION_DO_FINISH = "com.belvonix.nolohome.action.DO_FINISH";
    public static final String ACTION_HW_NOLO_DATA_ENABLED = "com.belvonix.nolohome.action.HW_NOLO_DATA_ENABLED";
    public static final String ACTION_HW_NOLO_DATA_DISABLED = "com.belvonix.nolohome.action.HW_NOLO_DATA_DISABLED";
    public static final String ACTION_NOLO_DATA_OPEN = "com.belvonix.nolohome.action.NOLO_DATA_OPEN";
    public static final String ACTION_NOLO_DATA_CLOSE = "com.belvonix.nolohome.action.NOLO_DATA_CLOSE";
    public static final String ACTION_UDP_RESUME = "com.belvonix.nolohome.action.UDP_RESUME";
    public static final String ACTION_UDP_PAUSE = "com.belvonix.nolohome.action.UDP_PAUSE";
    public static final String ACTION_PROCESS_SHARED_DATA = "com.belvonix.nolohome.action.PROCESS_SHARED_DATA";
    public static final String ACTION_STOP_FLOW = "com.belvonix.nolohome.flow.letin.INTENT_ACTION_STOP_FLOW";
    public static final String ACTION_DP_LIGHT = "com.deepoon.action.LIGHT";

    /** Light values sent with ACTION_DP_LIGHT. */
    public static final int DP_LIGHT_ON = 23;
    public static final int DP_LIGHT_OFF = 0;

    /** Services of the other programs: NOLO location, the HUAWEI VR service, the NOLO server. */
    public static final String LOCATION_PACKAGE = "com.belvonix.nolohome.location";
    public static final String LOCATION_SERVICE = "com.belvonix.nolohome.location.NoloLocationService";
    public static final String HUAWEI_PACKAGE = "com.huawei.vrservice";
    public static final String HUAWEI_SERVICE = "com.huawei.vrservice.VRService";
    public static final String SERVER_PACKAGE = "com.belvonix.nolohome.server";
    public static final String SERVER_SERVICE = "com.belvonix.nolohome.server.NoloServerService";

    /** Port of the stream server when none is given. */
    public static final String DEFAULT_FLOW_PORT = "6124";

    /** System property naming the folder the config files are read from; else SD card/NoloHome. */
    public static final String CONFIG_DIR_PROPERTY = "nolo.config.dir";
    public static final String CONFIG_FILE = "nolo_config.json";
    public static final String FLOW_CONFIG_FILE = "flow_config.json";
}
